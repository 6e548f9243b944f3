/*
 * Signals an invalid message spec; passes the message and optional error code to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class InvalidMessageSpecException extends SleeException {

    // Constructor

    public InvalidMessageSpecException(String message, int errorCode) {
        super(message, errorCode);
    }

    public InvalidMessageSpecException(String message) {
        super(message);
    }
}
