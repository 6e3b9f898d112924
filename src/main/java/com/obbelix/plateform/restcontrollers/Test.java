/*
 * Returns the constant string Hello World and holds no state.
 */
package com.obbelix.plateform.restcontrollers;

public class Test {

	public String getHelloWorld() {

		return "Hello World";
	}

}
