/*
 * Holds one event type with blocking and init flags; all fields are public, set by the constructor
 * and writable afterwards.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

public class ResourceAdaptorEventRegInfo{
	public int 		eventType;
	public boolean 	isBlocking;
	public boolean	isInitEvent;

	public ResourceAdaptorEventRegInfo(int _eventType, boolean _isBlocking, boolean _isInitEvent){
		eventType = _eventType;
		isBlocking= _isBlocking;
		isInitEvent = _isInitEvent;
	}
	
}
