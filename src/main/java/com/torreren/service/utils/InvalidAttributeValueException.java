package com.torreren.service.utils;

/**
 * This exception indicates that the value of an attribute was invalid.
 */
public class InvalidAttributeValueException extends Exception {

	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public InvalidAttributeValueException() {
		super();
	}
	
	public InvalidAttributeValueException( String message ) {
		super(message);
	}
}
