/*
 * An event that carries the session it belongs to, and that session can be set after the event is
 * created.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

public interface SessionEvent extends Event
{
	public Session  getSession();
	public void setSession(Session session);
	
}
