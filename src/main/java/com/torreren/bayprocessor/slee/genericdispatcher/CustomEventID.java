package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.NewService;

public class CustomEventID extends EventID {
	private NewServiceID newServiceID;
	private int eventType;

	public CustomEventID(NewServiceID _newServiceID, int _eventType){
		newServiceID = _newServiceID;
		// Only the low 16 bits are kept, e.g. 0x12345 becomes 0x2345.
		eventType = (_eventType & 0x0000FFFF);
	}	

	public CustomEventID(){
		newServiceID = null;
		eventType = 0;
	}

/**
*	The constructor is used to create a custom event ID out of a eventHashValue 
**/
	public CustomEventID(int eventHashVal, NewService newServiceRef){
		eventType = (eventHashVal & 0x0000FFFF);
		int newServiceType = 0, newServiceMinorVersion = 0, newServiceMajorVersion = 0;

		// Masking drops the custom flag and any sign extension, leaving 15 bits: 0x80050003 gives
		// service type 5 and event type 3.
		newServiceType = eventHashVal >> 16;
		newServiceType = ( newServiceType & 0x00007FFF);		

/** 
* The major and minor versions are not used. Setting them to 0.
**/

		newServiceID = new NewServiceID(newServiceType, newServiceMajorVersion, newServiceMinorVersion, newServiceRef);
	}

/**
*  Returns the new service id associated with this custom event.
*/
	public NewServiceID getNewServiceID(){
		return newServiceID;
	}

/**
*  Returns the event type associated with this custom event.
*/
	public int getEventType(){
		return (eventType & 0x0000FFFF);
	}

/**
* Returns the hash value of the custom event: the event type in the
* low 16 bits, the new service type in the next 15 bits and the
* custom event flag in the MSB.
**/
	public int getEventHashValue(){
	
		int eventHashValue = 0;
		eventHashValue = (eventType & 0x0000FFFF);
		// newServiceID must be set first; the no-arg constructor leaves it null.
		int tempType = newServiceID.getNewServiceType();
		tempType = (tempType & 0x00007FFF);
		eventHashValue |= (tempType << 16);

		int bitMask = 0;
		bitMask = 0x80000000;
		// Bit 31 marks a custom event for EventID.isCustomEvent(int), so the result is always
		// negative: type 5, event 3 gives 0x80050003.
		eventHashValue = eventHashValue | bitMask;

		return eventHashValue;
	}

/**
*  Sets the new service type id to be associated with this custom event.
**/
	public void setNewServiceID(NewServiceID _newServiceID){
		newServiceID = _newServiceID;
	} 

/**
*  Sets the event type to be associated with this custom event.
*/
	public void setEventType(int _eventType){
		eventType = (_eventType & 0x0000FFFF);
	}
/**
* Returns true if this is a custom event. False, otherwise.
*/
	public boolean isCustomEvent(){
		return true;
	}
}
