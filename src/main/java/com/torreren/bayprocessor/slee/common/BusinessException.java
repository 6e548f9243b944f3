package com.torreren.bayprocessor.slee.common;

/**
 * This exception should be thrown by application to indicate 
 * some business error.
 */
public class BusinessException extends SleeException {

    /**
     * No constructor here assigns this field, so getDbMessage returns null unless code in the
     * package sets it.
     */
    String dbMessage;
    
    /**
     * Constructs a new BusinessException with the specified detail message.
     *
     * @param   desc a detail message.
     */
    public BusinessException( String desc, int errorCode ) {
        super( desc , errorCode );
    }
    
    public String getDbMessage() {
        return dbMessage;
    }
    
}
