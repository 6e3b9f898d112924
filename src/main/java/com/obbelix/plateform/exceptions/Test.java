/*
 * Holds one method that returns the constant string "Hello World".
 */
package com.obbelix.plateform.exceptions;

public class Test {

    public String getHelloWorld() {
        return "Hello World";
    }

}
