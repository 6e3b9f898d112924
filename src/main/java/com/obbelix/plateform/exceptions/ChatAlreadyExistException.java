/*
 * Checked signal without a message, and a catch of Exception does not catch it.
 */
package com.obbelix.plateform.exceptions;

public class ChatAlreadyExistException extends Throwable {
    
}
