/*
 * Checked exception for a failed service install, with an optional message.
 */
package com.torreren.emsagent;

public class ServiceInstallException extends Exception
{
	public ServiceInstallException()
	{
	}

	public ServiceInstallException(String msg)
	{
		super(msg);
	}

}
