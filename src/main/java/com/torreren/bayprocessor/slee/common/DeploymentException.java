package com.torreren.bayprocessor.slee.common;

/**
*
* This exception should  be thrown to indicate the failure of executing 
* operations during servcie deployment phase 
*/
public class DeploymentException extends SleeException {
    
    /**
     * Constructs a new DeploymentException with the specified detail message and 
     * sub system error code..
     *
     * @param   errorCode subsystem error code.
     * @param   desc a detail message.
     */
    public DeploymentException(String desc,int errorCode ) {
        // Both constructors just forward to SleeException. Use this form when a subsystem error
        // code is known.
        super( desc , errorCode );
    }
    
    /**
     * Constructs a new DeploymentException with the specified detail message.
     *
     * @param   desc a detail message.
     */
    public DeploymentException( String desc ) {
        super( desc );
    }
}
