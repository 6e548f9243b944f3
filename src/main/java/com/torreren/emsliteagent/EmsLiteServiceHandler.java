package com.torreren.emsliteagent;

import java.util.HashMap;

/**
 * Lifecycle operations on a service, each addressed by name and version and reporting success as a
 * boolean rather than by throwing.
 */
public interface EmsLiteServiceHandler {

	/**
	 * Returns true if the specified service is successfully deployed.
	 * 
	 * @param serviceName
	 * 						- Name of the service to be deployed
	 * @param serviceVersion
	 * 						- Version of the service to be deployed
	 * @param fileStorePath
	 * 						- Path where the file of the service is stored
	 * @param contextPath
	 * 						- Context path to deploy the service
	 * @param parameters
	 * 						- Any deployment time parameters to be passed to the service
	 * @return
	 * 						- true
	 * 							- If deployed, otherwise false
	 */
	boolean deployService(String serviceName, String serviceVersion, String fileStorePath, String contextPath, HashMap parameters);

	/**
	 * Returns true if the specified service is successfully un-deployed.
	 * 
	 * @param serviceName
	 * 						- Name of the service
	 * @param serviceVersion
	 * 						- Version of the service
	 * @return
	 * 						- true
	 * 							- if un-deployed, otherwise false
	 */
	boolean undeployService(String serviceName, String serviceVersion);

	/**
	 * Returns true if the specified service is successfully started. 
	 * 
	 * @param serviceName
	 * 						- Name of the service
	 * @param serviceVersion
	 * 						- Version of the service
	 * @return
	 * 						- true 
	 * 							- If started, otherwise false
	 */
	boolean startService(String serviceName, String serviceVersion);

	/**
	 * Returns true if the specified service is successfully stopped. 
	 * 
	 * @param serviceName
	 * 						- Name of the service
	 * @param serviceVersion
	 * 						- Version of the service
	 * @return
	 * 						- true
	 * 							- If stopped, otherwise false
	 */
	boolean stopService(String serviceName, String serviceVersion);

	/**
	 * Returns true if the specified service is successfully activated.
	 * 
	 * @param serviceName
	 * 						- Name of the service
	 * @param serviceVersion
	 * 						- Version of the service
	 * @return
	 * 						- true
	 * 							- If activated, otherwise false
	 */
	boolean activateService(String serviceName, String serviceVersion);

	/**
	 * Returns true if the specified service is successfully de-activated. 
	 * 
	 * @param serviceName
	 * 						- Name of the service
	 * @param serviceVersion
	 * 						- Version of the service
	 * @return
	 * 						- true
	 * 							- If de-activated, otherwise false
	 */
	boolean deactivateService(String serviceName, String serviceVersion);
}
