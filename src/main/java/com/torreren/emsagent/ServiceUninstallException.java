/*
 * Checked exception for a failed service uninstall, with an optional message.
 */
package com.torreren.emsagent;

public class ServiceUninstallException extends Exception
{
	public ServiceUninstallException()
	{
	}

	public ServiceUninstallException(String msg)
	{
		super(msg);
	}

}
