package com.torreren.bayprocessor.slee.common;

/**
 * Thrown when the SLEE cannot provide a resource (a DB connection, a peer DB, a stored procedure).
 */
public class ResourceNotAvailableException extends SleeException {
    // Constructor
    public ResourceNotAvailableException(String message) {
        super(message);
    }
}
