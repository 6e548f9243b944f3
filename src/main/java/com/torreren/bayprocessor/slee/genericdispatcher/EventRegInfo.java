/*
 * Records one service's registration for an event: the event hash value, service id and name,
 * priority, init flag, eventProc and trigger criteria. All are set once in the constructor and
 * read directly through the fields.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

public class EventRegInfo{
	
	public int   eventHashValue;
	public int   serviceID;
	public String serviceName;
	public int   eventPriority; 
	public boolean isInitEvent;
	public int 	 eventProc;
	int[]		 triggerCriterion;

	public EventRegInfo(int _eventHashValue, int _serviceID, String _serviceName, 
					int _eventPriority, boolean _initEventFlag, int _eventProc, int[] _triggerCriterion)
	{
		// Traces only when the current level is 0 or lower, and the message leaves out
		// triggerCriterion.
		if( 0 >= TraceServiceImpl.getCurrentLevel())
			BaseContext.getTraceService().trace(0, 0,
			"EventRegInfo", "c'tor", " invoked with evtHash:" + _eventHashValue
			+ " svcID:" + _serviceID + " svcName:" + _serviceName + " evtPriorty:" + _eventPriority
			+ " initFlag:" + _initEventFlag + " evtProc:" + _eventProc );

		eventHashValue = _eventHashValue;
		serviceID = _serviceID;
		serviceName = _serviceName;
		eventPriority = _eventPriority;
		isInitEvent = _initEventFlag;
		eventProc = _eventProc;
		// Stores the caller's array reference rather than a copy, so later changes to that array
		// show here.
		triggerCriterion = _triggerCriterion;
	}
}
