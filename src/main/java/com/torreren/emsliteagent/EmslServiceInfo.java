package com.torreren.emsliteagent;

/**
 * A service deployed through the wEMS, as listed (in JSON) by its getDeployedService request.
 */
public class EmslServiceInfo {

	public String serviceName;

	public String serviceVersion;

	@Override
	public String toString() {
		return "EmslServiceInfo{serviceName='" + serviceName + "', serviceVersion='" + serviceVersion + "'}";
	}
}
