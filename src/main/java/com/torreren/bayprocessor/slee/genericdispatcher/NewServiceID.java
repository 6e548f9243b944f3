package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.NewService;

import java.io.Serializable;

 public class NewServiceID implements Serializable {
	private int newServiceType;
	private int minorVersion;  
	private int majorVersion;
	/**
	 * Transient: the instance is not serialized, so it is null after deserialization.
	 */
	private transient NewService newServiceInstance;


	public NewServiceID(){

	}

/**
*	The parameterized constructor is used to create a new service id object 
**/
	public NewServiceID(int _newServiceType, int _majorVersion, int _minorVersion, NewService _newServiceInstance){
		// Arguments come major before minor; CustomEventID passes 0 for both.
		newServiceType = _newServiceType;
		minorVersion = _minorVersion;
		majorVersion = _majorVersion;
		newServiceInstance = _newServiceInstance;
	}

/**
*	Returns the new service type associated with this new service id.
*/
	public int getNewServiceType(){
		return newServiceType;
	}

/**
*	Returns the new service minor version associated with this new service id.
*/
	public int getNewServiceMinorVersion(){
		return minorVersion;
	}

/**
*	Returns the new service major version associated with this new service id.
*/
	public int getNewServiceMajorVersion(){
		return majorVersion;
	}

/**
*	Returns the new service instance associated with this new service id.
*/
	public NewService getNewServiceInstance(){
		return newServiceInstance;
	}

/**
*	Returns the hash value associated with this new service id.
*/
	public int getNewServiceHashValue(){
		int newServiceHashValue = 0;

		// Matches bits 16 to 30 of CustomEventID.getEventHashValue, with event type and flag bits
		// zero: type 5 gives 0x00050000. Versions are not included, so IDs differing only in
		// version hash alike.
		newServiceHashValue  = (newServiceType & 0x00007FFF) << 16;

		return newServiceHashValue;
	}

/**
*	Sets the new service type associated with the new service id to the given value.
*/
	public void setNewServiceType(int _newServiceType){
		newServiceType = _newServiceType;
	}

/**
*	Sets the new service minor version associated with the new service id to the given value.
*/
	public void setNewServiceMinorVersion(int _minorVersion){
		minorVersion = _minorVersion;
	}

/**
*	Sets the new service major version associated with the new service id to the given value.
*/
	public void setNewServiceMajorVersion(int _majorVersion){
		majorVersion = _majorVersion;
	}

/**
*	Sets the new service instance associated with the new service id to the given value.
*/
	public void setNewServiceInstance(NewService _newServiceInstance){
		newServiceInstance = _newServiceInstance;
	}

}
