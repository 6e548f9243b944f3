/*
 * Operations a service uses to report that a service or session has completed, keep keyed
 * attributes, read session and service data, and check the SLEE context and its active-transition
 * time.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.ServiceData;

import java.util.Date;

public interface ServiceExecutionController 
{
	public void serviceComplete(Object tag);
	public boolean sessionComplete(String SessionID);
	public void setAttribute(String key, Object value);
	public Object getAttribute(String key);
	public void deleteAttribute(String key);
	public void deleteAllAttributes();
	public SessionData[] getSessionData();
	public ServiceData[] getServiceData();
	public String getSleeContext();
	public boolean checkSleeContext(String inpSleeContext);
	public Date getSleeActiveTransitionTime(); 
} // end ServiceExecutionController
