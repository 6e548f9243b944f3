package com.torreren.bayprocessor.slee.common;

/**
 * Thrown when a call control operation could not be carried out.
 */
public class OperationFailedException extends RuntimeException {
    // Constructor
    public OperationFailedException(String message) {
        super(message);
    }
}
