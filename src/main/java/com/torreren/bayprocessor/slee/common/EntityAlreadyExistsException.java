package com.torreren.bayprocessor.slee.common;

/**
 * Signals a duplicate entity. The constructors differ only in whether a subsystem error code
 * reaches SleeException.
 */
public class EntityAlreadyExistsException extends SleeException {
    
    
    /**
     * Constructs an EntityAlreadyExistsException with the specified detail message and 
     * sub system error code..
     *
     * @param   errorCode subsystem error code.
     * @param   desc a detail message.
     */
    public EntityAlreadyExistsException( String desc,int errorCode ) {
        super( desc , errorCode );
    }
    
    /**
     * Constructs an EntityAlreadyExistsException with the specified detail message.
     *
     * @param   desc a detail message.
     */
    public EntityAlreadyExistsException( String desc ) {
        super( desc );
    }

}
