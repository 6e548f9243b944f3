/*
 * Tags an event with a type code: 1 for activity events and 2 for call events.
 */
package com.torreren.bayprocessor.slee.dispatcher;

public interface SleeEvent {
	final int ACTIVITY_EVENT = 1;
	final int SLEE_CALL_EVENT = 2;
	
	int getSleeEventType();
}
