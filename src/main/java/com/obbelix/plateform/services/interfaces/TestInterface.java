/*
 * Declares a single no-argument method that returns a greeting string.
 */
package com.obbelix.plateform.services.interfaces;

public interface TestInterface {
    String getHelloWorld();
}
