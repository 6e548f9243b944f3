/*
 * Subclass of SleeException whose two constructors pass a message, and optionally an error code,
 * unchanged to the superclass.
 */
package com.torreren.bayprocessor.slee.common;

public class ServiceExecutionControllerNotFoundException extends SleeException {
	public ServiceExecutionControllerNotFoundException (String errMessage, int errCode){
		super (errMessage, errCode);
	}
	public ServiceExecutionControllerNotFoundException (String errMessage){
		super (errMessage);
	}
}
