/*
 * Signals failed initialization; passes the message, and optionally an error code, up to
 * SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class InitializationFailedException extends SleeException {

    // Constructor

    public InitializationFailedException(String message, int errorCode) {
        super(message, errorCode);
    }

    public InitializationFailedException(String message) {
        super(message);
    }
}
