/*
 * SleeException subclass whose constructors pass the message, with or without an error code, to
 * the superclass.
 */
package com.torreren.bayprocessor.slee.common;

public class SessionAlreadyExistsException extends SleeException {
	public SessionAlreadyExistsException (String errMessage, int errCode){
		super (errMessage, errCode);
	}
	public SessionAlreadyExistsException (String errMessage){
		super (errMessage);
	}
	
}
