package com.torreren.bayprocessor.slee.common;

/**
 * Signals a missing connection. The two constructors differ only in whether a subsystem error code
 * reaches SleeException.
 */
public class ConnectionNotExistException extends SleeException {
    
    
    /**
     * Constructs an ConnectionNotExistException with the specified detail message and 
     * sub system error code.
     *
     * @param   errorCode subsystem error code.
     * @param   desc a detail message.
     */
    public ConnectionNotExistException( String desc,int errorCode ) {
        super( desc , errorCode );
    }
    
    /**
     * Constructs an ConnectionNotExistException with the specified detail message.
     *
     * @param   desc a detail message.
     */
    public ConnectionNotExistException( String desc ) {
        super( desc );
    }

}
