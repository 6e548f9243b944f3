package com.torreren.bayprocessor.slee.common;

/**
 * Thrown by a service when it cannot recover a resource it handles an event with.
 */
public class ResourceRecoveryException extends SleeException {
    // Constructor
    public ResourceRecoveryException(String message) {
        super(message);
    }
}
