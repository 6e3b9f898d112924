/*
 * Unchecked exception with a caller-supplied message, so methods need not declare it.
 */
package com.obbelix.plateform.exceptions;

public class ResourceNotFoundException extends RuntimeException {

	public ResourceNotFoundException(String message) {
        super(message);
    }
}
