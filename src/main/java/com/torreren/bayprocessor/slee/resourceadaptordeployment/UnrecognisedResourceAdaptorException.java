/*
 * Checked SleeException signalling that no instance is registered under a given resource adaptor
 * ID.
 */
package com.torreren.bayprocessor.slee.resourceadaptordeployment;

import com.torreren.bayprocessor.slee.common.SleeException;

/**
 * Exception thrown when the ResourceAdaptorID does not exist
 */
public class UnrecognisedResourceAdaptorException extends SleeException {
    /**
     * The errorCode is passed unchanged to SleeException.
     */
    public UnrecognisedResourceAdaptorException(String message, int errorCode) {
        super(message, errorCode);
    }

    public UnrecognisedResourceAdaptorException(String message) {
        super(message);
    }
}
