/*
 * Checked exception that carries only a message.
 */
package com.torreren.bayprocessor.slee.smsadp.util;

public class LockNotAcquiredException extends Exception {
	
	public LockNotAcquiredException(String message) {
		super(message);
	}
}
