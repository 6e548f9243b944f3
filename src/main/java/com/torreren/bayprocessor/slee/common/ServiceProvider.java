/*
 * Serializable pair of a provider id and name; the constructor sets both, the two getters return
 * them, and the class has no setters.
 */
package com.torreren.bayprocessor.slee.common;

import java.io.Serializable;

public class ServiceProvider implements Serializable
{
	public ServiceProvider(int serviceProviderID, String serviceProviderName) 
	{
		this.serviceProviderName = serviceProviderName;
		this.serviceProviderID = serviceProviderID;
	}
	
	public String getName() {
		return serviceProviderName;
	}
	
	public int getID() {
		return serviceProviderID;
	}
	
	private String serviceProviderName = null;
	private int serviceProviderID = 0;
}
