package com.torreren.bayprocessor.slee.common;

/**
 * Signals a missing entity. The constructors differ only in whether a subsystem error code reaches
 * SleeException.
 */
public class EntityNotFoundException extends SleeException {

    
    /**
     * Constructs an EntityNotFoundException with the specified detail message and 
     * sub system error code.
     *
     * @param   errorCode subsystem error code.
     * @param   desc a detail message.
     */
    public EntityNotFoundException( String desc,int errorCode ) {
        super( desc , errorCode );
    }
    
    /**
     * Constructs an EntityNotFoundException with the specified detail message.
     *
     * @param   desc a detail message.
     */
    public EntityNotFoundException( String desc ) {
        super( desc );
    }

}
