/*
 * Signals a missing IVR connection; passes the message, and optionally an error code, up to
 * SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class IVRConnectionNotExistException extends SleeException {

    // Constructor

    public IVRConnectionNotExistException(String message, int errorCode) {
        super(message, errorCode);
    }

    public IVRConnectionNotExistException(String message) {
        super(message);
    }
}
