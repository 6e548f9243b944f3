package com.torreren.bayprocessor.slee.common;

/**
 * Implemented by a service instance that wants to be told when its call is dropped.
 */
public interface ServiceCleanupHandler {
	public void callDropped(String callId);
}
