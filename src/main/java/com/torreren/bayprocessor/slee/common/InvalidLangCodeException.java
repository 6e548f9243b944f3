/*
 * Signals an invalid language code; passes the message and optional error code to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class InvalidLangCodeException extends SleeException {

    // Constructor

    public InvalidLangCodeException(String message, int errorCode) {
        super(message, errorCode);
    }

    public InvalidLangCodeException(String message) {
        super(message);
    }
}
