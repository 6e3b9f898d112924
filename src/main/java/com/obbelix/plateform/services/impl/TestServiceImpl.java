/*
 * A plain class with no Spring annotation whose single method returns a fixed greeting.
 */
package com.obbelix.plateform.services.impl;

public class TestServiceImpl {

    public String getHelloWorld(){
        return "Hello World";
    }
}
