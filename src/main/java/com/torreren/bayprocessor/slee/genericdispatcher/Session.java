package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointData;

/**
 * Extends CheckpointData so that sessions can take part in checkpointing.
 */
public interface Session extends CheckpointData
{
	/**
	 * Session type codes, one per resource adaptor kind. New codes must not reuse existing values,
	 * because types are compared as ints.
	 */
	final static int SESSION_TYPE_CCMPRA = 2;
	final static int SESSION_TYPE_POPUPRA = 3;
	final static int SESSION_TYPE_HTTPRA = 4;
	final static int SESSION_TYPE_MMRA   = 5;
	final static int SESSION_TYPE_CHARGINGRA   = 6;
	final static int SESSION_TYPE_RATINGRA   = 7;
	final static int SESSION_TYPE_UDPRA   = 9;

	public String getSessionID();
	public int getSessionType();
	public ResourceAdaptorID getResourceAdaptorID();
	public void processEvent(SessionEvent se);
	public void deleteHistory(String key);
	public void sessionComplete(String key);
	public void abort(String key);
	public void sendBillingInfo(String key);
	public void restore();

	/**
		RESOURCEADAPTOR/NETWORK STACK CALLS THIS METHOD ONCE THE 
		ASYNC EVENT HAS BEEN PROCESSED OR MAKE A CALL TO
		asyncEventNotHandled.
	*/
	public void asyncEventHandled(SessionEvent se);
	/**
	 * Alternative to asyncEventHandled when the event could not be handled.
	 */
	public void asyncEventNotHandled(SessionEvent se);

	/**
		RESOURCEADAPTOR/NETWORK STACK CALLS THIS METHOD ONCE THE 
		CHAINED EVENT HAS BEEN PROCESSED OR MAKE A CALL TO
		chainedEventNotHandled. THIS IS IMPLICITLY INVOKKED IF
		ANY OF THE PROCESSEVENT LEAD TO FORWARDING  OR INITIATION OF
		NEW/EXISTISNG EVENT.
	*/
	public void chainedEventHandled(Event event);
	/**
	 * Alternative to chainedEventHandled when the chained event could not be handled.
	 */
	public void chainedEventNotHandled(Event event);

	public void operationsEnabled();
	public void operationsDisabled();
	public void  resetOperationPerformed();
	public boolean isOperationPerformed();
	public int getVersion() ;
	public int getMajorVersion();
	public int getMinorVersion();

} // end Session
