/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.torreren.bayprocessor.slee.common;

public class InvalidArgumentException extends RuntimeException {

    // Constructor

    public InvalidArgumentException(String message) {
        super(message);
    }
}
