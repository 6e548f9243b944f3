package com.torreren.bayprocessor.slee.genericdispatcher;

/**
 * Base contract for dispatched events; CustomEvent adds sessions, a controller and keyed
 * attributes.
 */
public interface Event {
	/**
	*  Returns an event id object which unique to this event.
	*/
	public EventID getEventID();

/**
*	Returns an array of all destination addresses associated
*  with this event.
* @return Address[] Returns an array of all destination addresses.
*/
	public Address[] getAllAddresses();

/**
*	Returns true if this event is replayed.
*/
	public boolean isReplayed();

	public boolean isConsumed();
	public void setConsumed(boolean consumed);

	public boolean isHandledByService();
	public void setHandledByService(boolean handledByService);
}
