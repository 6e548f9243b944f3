package com.torreren.bayprocessor.slee.common;

public class SleeException extends Exception {

	/**
	 * Stays 0 when the message-only constructor is used.
	 */
	protected int errorCode;
	
	public SleeException (String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;

	} // end of CONSTRUCTOR

	public SleeException (String msg) {
		super(msg);
	} // end of CONSTRUCTOR

	public int getErrorCode() {
		return errorCode;
	} // end of getErrorCode()
	
} // end of class SleeException
