/*
 * Signals an invalid record spec; passes the message and optional error code to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class InvalidRecordSpecException extends SleeException {

    // Constructor

    public InvalidRecordSpecException(String message, int errorCode) {
        super(message, errorCode);
    }

    public InvalidRecordSpecException(String message) {
        super(message);
    }
}
