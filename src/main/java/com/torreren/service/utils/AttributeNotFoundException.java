package com.torreren.service.utils;

/**
 * This exception indicates that an attribute was not found.
 */
public class AttributeNotFoundException extends Exception {

	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public AttributeNotFoundException() {
		super();
	}
	
	public AttributeNotFoundException( String message ) {
		super(message);
	}
}
