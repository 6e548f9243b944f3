package com.torreren.bayprocessor.slee.genericdispatcher;

/**
* This is a dispatcher interface
*/

public interface CustomEvent extends Event {

/**
* Returns true if a new service execution controller is to be created.
* False, otherwise.
*/
	public boolean isNewSECRequired();

/**
*	Returns the initial session type associated with this custom event.
*/
	public int getInitialSessionType();

/**
*	Sets the initial session type associated with this custom event to
*	the given value.
*/
	public void setInitialSessionType(int initialSessionType);

/**
*	Returns the initial session object.
*/
	public Session getInitialSession();

/**
*	Sets the initial session object to the given object.
*/
	public void setInitialSession(Session initialSession);


/**
* Returns the new service execution controller of the event
*/
	public ServiceExecutionController getServiceExecutionController();

/**
* Sets the new service execution controller to be associated
* with the received custom event.
*/
	public void setServiceExecutionController(ServiceExecutionController serviceExecutionController);

/**
* Sets the specified custom attribute to the specified value.
* @param key integer key
* @param attribute the value of the custom attribute
*/
	public void setAttribute(int key, Object attribute);

/**
* Retrieves the specified custom attribute.
* @param key integer key
* @return the custom attribute
*/
	public Object getAttribute(int key);
	
	
/**
* Sets the specified custom attribute to the specified value.
* @param key string key
* @param attribute the value of the custom attribute
*/	
	public void setAttribute(String key,Object attribute);
	
/**
* Retrieves the custom attribute based on key value.
* @param key a value using which attribute is stored.
* @return Object the value of attribute 
*/	
	public Object getAttribute(String key);
}
