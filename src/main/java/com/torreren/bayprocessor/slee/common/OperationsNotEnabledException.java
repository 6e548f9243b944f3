/*
 * Unchecked exception with an optional error code. The message-only constructor leaves errorCode
 * at 0, which getErrorCode then returns.
 */
package com.torreren.bayprocessor.slee.common;

public class OperationsNotEnabledException extends RuntimeException {
	
	protected int errorCode;
	
    // Constructor
    public OperationsNotEnabledException(String message, int errorCode) {
        super(message);
        this.errorCode=errorCode;
    }

    public OperationsNotEnabledException(String message) {
        super(message);
    }
    
    public int getErrorCode(){return errorCode;}
}
