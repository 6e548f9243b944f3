package com.torreren.bayprocessor.slee.resourceadaptordeployment;

import com.torreren.bayprocessor.slee.common.SleeException;

/**
 * Exception to be thrown when ResourceAdaptor type is not recognised
 */
public class UnrecognisedResourceAdaptorTypeException extends SleeException {
    /**
     * The errorCode is passed through to SleeException unchanged.
     */
    public UnrecognisedResourceAdaptorTypeException(String message, int errorCode) {
        super(message, errorCode);
    }

    /**
     * Thrown by ResourceAdaptorManagerImpl.getResourceAdaptor when no instance matches the
     * requested type and version.
     */
    public UnrecognisedResourceAdaptorTypeException(String message) {
        super(message);
    }
}
