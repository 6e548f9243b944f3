/*
 * Signals an invalid operation; passes the message and optional error code to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class OperationInvalidException extends SleeException {

    // Constructor

    public OperationInvalidException(String message, int errorCode) {
        super(message, errorCode);
    }

    public OperationInvalidException(String message) {
        super(message);
    }
}
