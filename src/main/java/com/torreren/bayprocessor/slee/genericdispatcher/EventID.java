package com.torreren.bayprocessor.slee.genericdispatcher;

public abstract class EventID 
{
	 //This bit mask would help in finding whether an event is a custom event
    private static final int CUSTOM_EVENT_BIT_MASK = 0x80000000;

/**
	* This is a general method which returns true if invoked
	* for an event of sub-class CustomEventID
*/
	public abstract boolean isCustomEvent();

/**
	*	This is a static method invoked externally by the framework
	* to know if the given event hash value is of a custom event
*/
	public static boolean isCustomEvent(int eventHashValue)
	{
		// True exactly when bit 31 is set, i.e. the value is negative; 0x80050003 is custom and
		// 0x00050003 is not.
		if((eventHashValue & CUSTOM_EVENT_BIT_MASK) == CUSTOM_EVENT_BIT_MASK)		
		return true;
		else
		return false;
	}

/**
	* This is a method which returns the event type.
	*/
	public abstract int getEventType();

/**
	* This is an abstract method which is used to reset the eventType.
	*/
	public abstract void setEventType(int eventType);
/**
	* This is a method which returns a unique event hash value associated 
	* with this event.
	*/
	public abstract int getEventHashValue();
/**
	* This is a dummy method.
	*/


public void setEventHashValue(){}


}
