/*
 * Immutable record of a service's id, integer version and integer state.
 * ServiceManagement.getServicesList maps state values 0 to 4 onto SoftwareStatus codes.
 */
package com.torreren.bayprocessor.agent;

public class ServiceInfo 
{
	private int serviceID;
	private int serviceVersion;
	private int serviceState;

	public ServiceInfo(int serviceID, int serviceVersion, int serviceState)
	{
		this.serviceID = serviceID;
		this.serviceVersion = serviceVersion;
		this.serviceState = serviceState;
	}

	public int getServiceID()
	{
		return serviceID;
	}
	
	public int getServiceVersion()
	{
		return serviceVersion;
	}

	public int getServiceState()
	{
		return serviceState;
	}
}
