/*
 * Checked exception for a failed service upgrade, with an optional message.
 */
package com.torreren.emsagent;

public class ServiceUpgradeException extends Exception
{
	public ServiceUpgradeException()
	{
	}
	

	public ServiceUpgradeException(String msg)
	{
		super(msg);
	}

}
