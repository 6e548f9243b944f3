/*
 * Management interface for EmsLiteCoordinator. Under the standard MBean naming rule, the class
 * name plus "MBean", JMX exposes these methods as the coordinator's operations. Only
 * stopProcessing, updateConfigParam and reconfigureMeasurementMgr are implemented to catch
 * failures.
 */
package com.torreren.bayprocessor.agent;

import com.torreren.emsliteagent.EmsLiteCallTracingCriteria;

import java.util.ArrayList;
import java.util.HashMap;

public interface EmsLiteCoordinatorMBean
{
	public boolean stopProcessing();
	public void updateConfigParam(String paramOid, String paramValue,int opTypeValue);
	public void reconfigureMeasurementMgr(String astrXMLFile);
	/**
	 * Raw HashMap: the parameter types are not fixed here and are handed to the agent as they are.
	 */
	public boolean deployService(String serviceName, String version, String prority, String contextPath, HashMap parameters);
	public boolean undeployService(String serviceName, String version);
	public boolean startService(String serviceName, String version);
	public boolean stopService(String serviceName, String version);
	public boolean activateService(String serviceName, String version);
	public boolean deactivateService(String serviceName, String version);
	public boolean markCallForTrace(long criteriaID, int opTypeValue, boolean testCallFlag, boolean isSelectAll, ArrayList<EmsLiteCallTracingCriteria> criteria);
	/**
	 * Returns the component version and changes nothing.
	 */
	public String updateComponentVersion();
}
