/*
 * Signals an invalid collect spec; passes the message and optional error code to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class InvalidCollectSpecException extends SleeException {

    // Constructor

    public InvalidCollectSpecException(String message, int errorCode) {
        super(message, errorCode);
    }

    public InvalidCollectSpecException(String message) {
        super(message);
    }
}
