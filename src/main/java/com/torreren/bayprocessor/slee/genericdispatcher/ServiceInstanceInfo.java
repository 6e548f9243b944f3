/*
 * Public record of one service instance: its service ID, state and type codes, instance reference
 * and context. The constructor also caches the context's service state data, so a null context
 * fails during construction.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.ServiceStateData;
import com.torreren.bayprocessor.slee.dispatcher.ServiceContext;

public class ServiceInstanceInfo
{
	public int	serviceID;
	public int	serviceInstState;
	public int	serviceInstType;
	public Object servInstRef;
	public ServiceStateData serviceStateData;
	public ServiceContext serviceContext;
	
	public ServiceInstanceInfo(int servID, int servInstST, int servInstType, Object _servInstRef,
							ServiceContext _serviceContext)
	{
		this.serviceID = servID;
		this.serviceInstState = servInstST;
		this.serviceInstType = servInstType;
		this.servInstRef = _servInstRef;
		this.serviceStateData = _serviceContext.getServiceStateData();
		this.serviceContext = _serviceContext;
	}
}
