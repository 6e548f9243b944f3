/*
 * Follows the standard JMX MBean pattern, with EmsLiteCoordinatorMBean as its management
 * interface, and passes each operation to the EmsLiteAgent taken from BaseContext. initialize must
 * run first, because every method uses the agent or trace service it stores. stopProcessing,
 * updateConfigParam and reconfigureMeasurementMgr catch failures and trace them at level 5. The
 * service and call-trace operations let exceptions reach the caller.
 */
package com.torreren.bayprocessor.agent;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.emsliteagent.EmsLiteAgent;
import com.torreren.emsliteagent.EmsLiteCallTracingCriteria;

import java.util.ArrayList;
import java.util.HashMap;

public class EmsLiteCoordinator implements EmsLiteCoordinatorMBean
{
	protected TraceService traceService;
	private EmsLiteAgent emsLiteAgent;

	/**
	 * Reads the agent and trace service once; later changes in BaseContext are not seen, and
	 * before this call every method throws NullPointerException.
	 */
	public void initialize()
	{
		this.emsLiteAgent = BaseContext.getEmslagent();
		this.traceService = BaseContext.getTraceService();		
	}

	@Override
	public boolean stopProcessing()
	{
		try
		{
			return this.emsLiteAgent.stopProcessing();
		}
		catch(Exception e)
		{
			//log the exception message here 
			this.traceService.trace(5, 0, "EmsLiteCoordinator.java", "stopProcessing()",
					"Not able to stop processing" + e);
			// A failure looks the same to the caller as the agent returning false.
			return false;
		}
	}

	@Override
	public void updateConfigParam(String paramOid, String paramValue,int opTypeValue)
	{
		try
		{
			this.emsLiteAgent.updateConfiguration(paramOid,paramValue,opTypeValue);
		}
		catch(Exception e)
		{
			this.traceService.trace(5, 0, "EmsLiteCoordinator.java", "updateConfigParam()",
					"Not able to update configuration" + e);	
		}
	}

	@Override
	public void reconfigureMeasurementMgr(String astrXMLFile)
	{
		try
		{
			this.emsLiteAgent.reconfigureMeasurementMgr(astrXMLFile);
		}
		catch(Exception e)
		{
			this.traceService.trace(5, 0, "EmsLiteCoordinator.java", "reconfigureMeasurementMgr()",
					"Not able to reconfigure measurement data" + e);
		}
	}

	/**
	 * The service operations have no catch, so agent exceptions go straight to the caller.
	 */
	@Override
	public boolean activateService(String serviceName, String version)
	{
		return this.emsLiteAgent.activateService(serviceName,version);
	}

	@Override
	public boolean deactivateService(String serviceName, String version)
	{
		return this.emsLiteAgent.deactivateService(serviceName,version);
	}

	@Override
	public boolean deployService(String serviceName, String version, String prority, String contextPath, HashMap parameters)
	{
		return this.emsLiteAgent.deployService(serviceName, version, prority, contextPath, parameters);	
	}

	@Override
	public boolean startService(String serviceName, String version)
	{
		return this.emsLiteAgent.startService(serviceName, version);
	}

	@Override
	public boolean stopService(String serviceName, String version)
	{
		return this.emsLiteAgent.stopService(serviceName, version);
	}

	@Override
	public boolean undeployService(String serviceName, String version)
	{
		return this.emsLiteAgent.undeployService(serviceName, version);
	}

	@Override
	public boolean markCallForTrace(long criteriaID, int opTypeValue, boolean testCallFlag, boolean isSelectAll, ArrayList<EmsLiteCallTracingCriteria> criteria)
	{
		return this.emsLiteAgent.markCallForTrace(criteriaID, opTypeValue, testCallFlag, isSelectAll, criteria);
	}

	@Override
	public String updateComponentVersion()
	{
		return this.emsLiteAgent.getComponentVersion();
	}
}
