/*
 * Static holder for the timer service and the resource adaptor manager, and the private
 * constructor prevents instances. Each getter returns null until its setter has run, so startup
 * code must set both before they are used.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.TimerService;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.ResourceAdaptorManager;

/**
* Holds static handles to internal objects.
*/
public class SleeContext
{
	private SleeContext () 
	{
	}

	public static TimerService getTimerService()
	{
		return timerService;
	}
	
	public static void setTimerService(TimerService ts)
	{
		timerService = ts;
	}
	
	public static ResourceAdaptorManager getResourceAdaptorManager()
	{
		return resourceAdaptorManager;
	}
	
	public static void setResourceAdaptorManager(ResourceAdaptorManager _resourceAdaptorManager) 
	{
		resourceAdaptorManager = _resourceAdaptorManager;
	}
	
	/**
	 * Plain static field with no synchronization; every caller shares the one value set last.
	 */
	private static TimerService timerService = null;
	
    private static ResourceAdaptorManager resourceAdaptorManager;

	
}
