/*
 * Contract for installing, upgrading and uninstalling a service by id, each reporting failure
 * through its own checked exception; install and upgrade also take tenant names.
 */
package com.torreren.emsagent;

public interface ServiceInstallHandler
{
	public void installService(int serviceId, String serviceName, String[] tenantNames)
			throws ServiceInstallException;
	
	public void upgradeService(int serviceId, String serviceNameAndVersion, String[] tenantNames)
			throws ServiceUpgradeException; 

	public void uninstallService(int serviceId, String serviceName)
			throws ServiceUninstallException;

}
