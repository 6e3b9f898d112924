/*
 * Returns a fixed greeting string and holds no state.
 */
package com.obbelix.plateform.repositories;

public class Test {

    public String getHelloWorld(){
        return "Hello World";
    }
}
