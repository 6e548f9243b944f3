/*
 * Checked exception, built with or without a detail message.
 */
package com.torreren.emsliteagent;

public class UnableToGetServiceException extends Exception {
	
	public UnableToGetServiceException(){
		super();
	}

	public UnableToGetServiceException(String message){
		super(message);
	}
}
