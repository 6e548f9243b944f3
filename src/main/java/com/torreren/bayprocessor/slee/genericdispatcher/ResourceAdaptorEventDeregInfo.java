/*
 * Carries one event type; its constructor is package-private.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

public class ResourceAdaptorEventDeregInfo{
	public int eventType;
	ResourceAdaptorEventDeregInfo(int _eventType){
		eventType = _eventType;
	}
}
