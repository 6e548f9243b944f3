/*
 * Servant, built on a POA skeleton, for deploying resource adaptors. Install and uninstall go to
 * the deployer; start, stop and upgrade go to the resource adaptor manager. Each operation traces
 * its outcome and turns any exception into a Reject that carries the exception's message and code
 * 1. initialize must run first, because it fills the three fields that every operation uses.
 * startResourceAdaptor returns the hash value that identifies the running adaptor, and
 * stopResourceAdaptor and upgradeInstance take that value as their resourceAdaptorID.
 */
package com.torreren.bayprocessor.agent;

import BayProcessor.BpSlee.ResourceAdaptorDeploymentAgentPOA;
import BayProcessor.Reject;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.SleeContext;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.ResourceAdaptorDeployer;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.ResourceAdaptorManagerImpl;

import java.net.URL;

public class ResourceAdaptorDeploymentAgentImpl extends ResourceAdaptorDeploymentAgentPOA {
	
	/**
	 * Looks up the trace service, deployer and resource adaptor manager.
	 */
	public void initialize(){
		traceService=BaseContext.getTraceService();
		resAdptDeployer=SleeInternalContext.getResourceAdaptorDeployer();
		// The cast ties this class to ResourceAdaptorManagerImpl. Any other manager implementation
		// throws ClassCastException out of initialize, since nothing here catches it.
		resAdptManager=(ResourceAdaptorManagerImpl)SleeContext.getResourceAdaptorManager();
	}
	
	/* (non-Javadoc)
	 * @see BayProcessor.BpSlee.ResourceAdaptorDeploymentAgentOperations#installResourceAdaptor(java.lang.String, java.lang.String)
	 */
	public void installResourceAdaptor(String resourceAdaptorName,String url) throws Reject {
		try
		{
			// new URL is built inside the try, so a malformed URL string is reported as a Reject,
			// the same as any other install failure.
			resAdptDeployer.install(new URL(url),resourceAdaptorName);
		}catch(Exception e)
		{
			traceService.trace(5,1,"ResourceAdaptorDeploymentAgentImpl",
							   "installResourceAdaptor()","Installation of ResourceAdaptor "+resourceAdaptorName
							   +" failed :"+e.getMessage()); 
			// Only install puts text in front of the exception message; the other operations pass
			// e.getMessage() through unchanged.
			throw new Reject("Installation Failed :Exception ="+e.getMessage(),1);
		}
		//Event that Resource Adaptor has been installed scuccessfully 
		traceService.trace(0,1,"ResourceAdaptorDeploymentAgentImpl",
				   "installResourceAdaptor()","Installed ResourceAdaptor "+resourceAdaptorName+" from URL "+url);
	}
   
	/* (non-Javadoc)
	 * @see BayProcessor.BpSlee.ResourceAdaptorDeploymentAgentOperations#uninstallResourceAdaptor(int, int, int)
	 */
	public void uninstallResourceAdaptor(int resAdptType, int resAdptMajorVersion,
			int resAdptMinorVersion) throws Reject{
		try
		{
			resAdptDeployer.uninstall(resAdptType,resAdptMajorVersion,resAdptMinorVersion);
		}catch(Exception e)
		{
			traceService.trace(5,1,"ResourceAdaptorDeploymentAgentImpl",
					   "uninstallResourceAdaptor()","UnInstallation of ResourceAdaptor TYPE"+resAdptType
					   +" MAJOR VERSION "+resAdptMajorVersion
					   +" MINOR VERSION "+resAdptMinorVersion
					   +" failed :"+e.getMessage());
			throw new Reject(e.getMessage(),1);
		}
		//Event that Resource Adaptor has been uninstalled scuccessfully 
		traceService.trace(5,1,"ResourceAdaptorDeploymentAgentImpl",
				   "uninstallResourceAdaptor()","UnInstallation of ResourceAdaptor TYPE"+resAdptType
				   +" MAJOR VERSION "+resAdptMajorVersion
				   +" MINOR VERSION "+resAdptMinorVersion
				   +" successfull ");
	}
	/* (non-Javadoc)
	 * @see BayProcessor.BpSlee.ResourceAdaptorDeploymentAgentOperations#startResourceAdaptor(int, int, int)
	 */
	public int startResourceAdaptor(int resAdptType, int resAdptMajorVersion,
			int resAdptMinorVersion) throws Reject {
		ResourceAdaptorID resAdptID=null;
		try
		{
			// The steps run in order: create yields the ID, then initialize and start both address
			// the adaptor by its hash value. If a later step throws, nothing here rolls back the
			// earlier ones before the Reject is raised.
			resAdptID=resAdptManager.createResourceAdaptor(resAdptType,resAdptMajorVersion,resAdptMinorVersion);
			resAdptManager.initializeResourceAdaptor(resAdptID.getResourceAdaptorHashValue());
			resAdptManager.startResourceAdaptor(resAdptID.getResourceAdaptorHashValue());
		}catch(Exception e)
		{
			traceService.trace(5,1,"ResourceAdaptorDeploymentAgentImpl",
					   "startResourceAdaptor()","Starting of ResourceAdaptor TYPE"+resAdptType
					   +" MAJOR VERSION "+resAdptMajorVersion
					   +" MINOR VERSION "+resAdptMinorVersion
					   +" failed :"+e.getMessage());
			throw new Reject(e.getMessage(),1);
		}
		//Event that Resource Adaptor has been Activated scuccessfully 
		traceService.trace(5,1,"ResourceAdaptorDeploymentAgentImpl",
				   "startResourceAdaptor()","Starting of ResourceAdaptor TYPE"+resAdptType
				   +" MAJOR VERSION "+resAdptMajorVersion
				   +" MINOR VERSION "+resAdptMinorVersion
				   +" successfull ");
		
		// resAdptID is non-null here, because any failure before this point has already thrown
		// Reject.
		return (resAdptID.getResourceAdaptorHashValue());
	}

	/* (non-Javadoc)
	 * @see BayProcessor.BpSlee.ResourceAdaptorDeploymentAgentOperations#stopResourceAdaptor(int)
	 */
	public void stopResourceAdaptor(int resourceAdaptorID) throws Reject {
		try
		{
			ResourceAdaptorSLEEInterface resourceAdaptor= resAdptManager.getResourceAdaptor(resourceAdaptorID);
			// Only an active resource adaptor needs to be stopped before shutdown
			if(resourceAdaptor.getState()==2)
			{
				resAdptManager.stopResourceAdaptor(resourceAdaptorID);
			}
			// Shutdown runs for every adaptor that is looked up, whatever its state; only the stop
			// step depends on state 2.
			resAdptManager.shutdownResourceAdaptor(resourceAdaptorID);
			
		}catch(Exception e)
		{
			traceService.trace(5,1,"ResourceAdaptorDeploymentAgentImpl",
					   "stopResourceAdaptor()","stop of ResourceAdaptor ID="+resourceAdaptorID
					   +" failed :"+e.getMessage());
			throw new Reject(e.getMessage(),1);
		}
		//Event that Resource Adaptor has been stopped scuccessfully 
		traceService.trace(5,1,"ResourceAdaptorDeploymentAgentImpl",
				   "stopResourceAdaptor()","stop of ResourceAdaptor ID "+resourceAdaptorID
				   +" successfull");
	}

	/* (non-Javadoc)
	 * @see BayProcessor.BpSlee.ResourceAdaptorDeploymentAgentOperations#upgradeInstance(int, int, int)
	 */
	public void upgradeInstance(int resourceAdaptorID, int newCompMajorVersion,
			int newCompMinorVersion) throws Reject {
		try{
			// The new major and minor versions are passed straight through. The instance to
			// upgrade is picked by the hash value that startResourceAdaptor returned.
			resAdptManager.upgradeInstance(resourceAdaptorID,newCompMajorVersion,newCompMinorVersion);
		}catch(Exception e)
		{
			traceService.trace(5,1,"ResourceAdaptorDeploymentAgentImpl",
					   "upgradeInstance()","upgradeInstance ResourceAdaptor ID ="+resourceAdaptorID
					   +"Major Version ="+newCompMajorVersion
					   +"Minor Version="+newCompMinorVersion
					   +" failed :"+e.getMessage());
			throw new Reject(e.getMessage(),1);
		}
		//Event that Resource Adaptor has been upgradeInstance scuccessfully 
		traceService.trace(5,1,"ResourceAdaptorDeploymentAgentImpl",
				   "upgradeInstance()","upgradeInstance ResourceAdaptor ID ="+resourceAdaptorID
				   +"Major Version ="+newCompMajorVersion
				   +"Minor Version="+newCompMinorVersion
				   +" successfull");
	}

  /**
   * All three stay null until initialize runs, and only initialize sets them.
   */
  private TraceService traceService = null;
  private ResourceAdaptorDeployer resAdptDeployer=null;
  private ResourceAdaptorManagerImpl resAdptManager=null;

}
