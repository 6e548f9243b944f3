/*
 * Servant that lets a manager drive services. Each service operation converts the string version
 * to an integer with VersionTranslator and forwards the call to the EMS deployment manager. It
 * traces entry and exit, and turns any failure into a Reject with a per-operation code. initialize
 * must run first: it looks up the trace service and deployment manager and registers this object
 * with the agent, which returns a session that setSession later replaces. getServicesList
 * translates the deployment manager's records into the RSIEmsTypes form, and ping only traces, so
 * a normal return shows the process answers.
 */
package com.torreren.bayprocessor.agent;

import ImMediateTypes.Reject;

import RSIEms.AdminManager;
import RSIEms.ServiceMgmtSession;
import RSIEms.ServiceMgmtSessionHelper;
import RSIEms.Session;

import RSIEmsTypes.SoftwareStatus;

import ServiceMgmtModule.ServiceMgmtPOA;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.EMSDeploymentManager;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

public class ServiceManagement extends ServiceMgmtPOA
{
    public void initialize() throws InitializationFailedException{
	try {
	    traceService = BaseContext.getTraceService();
	    deploymentManager=(EMSDeploymentManager)SleeInternalContext.getDeploymentManager();
	    //Register yourself with the Agent.  
	    serviceManagementSession=SleeInternalContext.getAgent().registerServiceManagement(this);
	}catch(Exception e) {
	    e.printStackTrace();
	    // The stack trace is printed and the error is rethrown as InitializationFailedException
	    // with the same message. Fields set before the failure keep their values.
	    throw new InitializationFailedException(e.getMessage());
	}
    }
    
 
    /**
     * Start the Service.
     * @param serviceID - Unique id identifying the Service
     * @param serviceVersion - Version specifying the Service
     * @exception Reject
     */
    public void startService(int serviceID,String serviceVersion) throws Reject {

	traceService.trace(0,0,"ServiceManagement.java","startService()","startService IN");
	try {
	    //Get the Subsystem State.
	    int seletonState=SleeInternalContext.getAgent().getSubsystemState();
	    //No service can be started while the subsystem is still in LOADED state.
	    if(0==seletonState) {
		// Whether this Reject escapes directly or is caught and replaced below, the caller sees
		// Reject(5000), the same code as any other start failure.
		throw new Reject(5000);
	    }
	    // Unlike the other operations, start translates the version inside the try, so translation
	    // errors also become Reject(5000).
	    int intServiceVersion=VersionTranslator.getIntegerVersion(serviceID,serviceVersion);
	    deploymentManager.start(serviceID,intServiceVersion);

	}catch(Exception e){
	    e.printStackTrace();
	    traceService.trace(5,0,"ServiceManagement.java","startService()","Exception ="+e.getMessage());
	    throw new Reject(5000);
	}
	traceService.trace(0,0,"ServiceManagement.java","startService()","startService OUT");
    }
    
    /**
     * Stop the Service
     * @exception Reject
     */
    public void stopService(int serviceID,String serviceVersion) throws Reject {

	traceService.trace(0,0,"ServiceManagement.java","stopService()","stopService IN");
	// Stop, activate, deactivate and upgrade translate versions outside their try blocks. An
	// exception from VersionTranslator in those methods therefore reaches the caller unchanged
	// rather than as their Reject code.
	int intServiceVersion=VersionTranslator.getIntegerVersion(serviceID,serviceVersion);
	try {
	    deploymentManager.stop(serviceID,intServiceVersion);
	}catch(Exception e){
	    e.printStackTrace();
	    traceService.trace(5,0,"ServiceManagement.java","stopService()","Exception ="+e.getMessage());
	    // Start, stop, activate, deactivate and upgrade reject with codes 5000 to 5004 in that
	    // order; setSession reuses 5002.
	    throw new Reject(5001);
	}
	traceService.trace(0,0,"ServiceManagement.java","stopService()","stopService OUT");

    }

    /**
     * Activate the Service
     * @param serviceID - Unique id identifying the Service
     * @param serviceVersion - Version specifying the Service
     * @exception Reject
     */
    public void activateService(int serviceID,String serviceVersion) throws Reject {
	
	traceService.trace(0,0,"ServiceManagement.java","activateService()","activateService IN");
	int intServiceVersion=VersionTranslator.getIntegerVersion(serviceID,serviceVersion);
	try {
	    deploymentManager.activate(serviceID,intServiceVersion);
	}catch(Exception e){
	    e.printStackTrace();
	    traceService.trace(5,0,"ServiceManagement.java","activateService()","Exception ="+e.getMessage());
	    throw new Reject(5002);
	}
	traceService.trace(0,0,"ServiceManagement.java","activateService()","activateService OUT");

    }

    /**
     * Deactivate the Service
     * @param serviceID - Unique id identifying the Service
     * @param serviceVersion - Version specifying the Service
     * @exception Reject
     */
    public void deactivateService(int serviceID,String serviceVersion) throws Reject {

	traceService.trace(0,0,"ServiceManagement.java","deactivateService()","deactivateService IN");	
	int intServiceVersion=VersionTranslator.getIntegerVersion(serviceID,serviceVersion);
	try{
	    deploymentManager.deactivate(serviceID,intServiceVersion);
	}catch(Exception e){
	    e.printStackTrace();
	    traceService.trace(5,0,"ServiceManagement.java","deactivateService()","Exception ="+e.getMessage());
	    throw new Reject(5003);
	}
	traceService.trace(0,0,"ServiceManagement.java","deactivateService()","deactivateService OUT");
    }

    /**
     * Upgrade the Service to the new version .
     * @param serviceID - Unique id identifying the Service
     * @param oldServiceVersion - this parameter specifies the old version of Service
     * @param newServiceVersion - this parameter specifies the new  version of Service
     * @exception Reject
     */
    public void upgradeService(int serviceID,String oldServiceVersion,String newServiceVersion) throws Reject {
	
	traceService.trace(0,0,"ServiceManagement.java","upgradeService()","upgradeService IN");	
	int intOldServiceVersion=VersionTranslator.getIntegerVersion(serviceID,oldServiceVersion);
	// Both versions are translated with the same serviceID before the upgrade is requested.
	int intNewServiceVersion=VersionTranslator.getIntegerVersion(serviceID,newServiceVersion);
	try{
	    deploymentManager.upgrade(serviceID,intOldServiceVersion,intNewServiceVersion);
	}catch(Exception e)
	{
	    e.printStackTrace();
	    traceService.trace(5,0,"ServiceManagement.java","upgradeService()","Exception ="+e.getMessage());
	    throw new Reject(5004);
	}
	traceService.trace(0,0,"ServiceManagement.java","upgradeService()","upgradeService OUT");
    }

    public RSIEmsTypes.ServiceInfo[] getServicesList() throws Reject {
	traceService.trace(0,0,"ServiceManagement.java","getServicesList()","getServicesList IN");
	//get the service infos from deployment manager
	ServiceInfo[] serviceInfoList=deploymentManager.getServicesList();
	RSIEmsTypes.ServiceInfo[] servicesInfoArr=new RSIEmsTypes.ServiceInfo[serviceInfoList.length];
	for(int i=0;i < serviceInfoList.length;++i) { 	    
	    // Faulty is the default, so any state outside 0 to 4 also reports as faulty. For example,
	    // state 2 becomes ServiceState_Active and state 7 becomes ServiceState_Faulty.
	    SoftwareStatus serviceState=SoftwareStatus.ServiceState_Faulty;
	    if(serviceInfoList[i].getServiceState()==0) {	
		serviceState=SoftwareStatus.Installed;
	    }
	    else if(serviceInfoList[i].getServiceState()==1) {
		serviceState=SoftwareStatus.ServiceState_Ready;
	    }
	    else if(serviceInfoList[i].getServiceState()==2) {
		serviceState=SoftwareStatus.ServiceState_Active;
	    }
	    else if(serviceInfoList[i].getServiceState()==3) {
		serviceState=SoftwareStatus.ServiceState_Suspended;
	    }
	    else if(serviceInfoList[i].getServiceState()==4) {
		serviceState=SoftwareStatus.ServiceState_Faulty;
	    }

	    servicesInfoArr[i]= new RSIEmsTypes.ServiceInfo(serviceInfoList[i].getServiceID(),serviceInfoList[i].getServiceVersion(),serviceState);
	}
	traceService.trace(0,0,"ServiceManagement.java","getServicesList()","getServicesList OUT");
	return servicesInfoArr;
    }

    public void setAdmin(AdminManager p_admin,String bayMgrHostName) throws Reject
    {
	// Delegates straight to the agent; nothing is traced or caught here, so any exception from the
	// agent reaches the caller as it is.
	SleeInternalContext.getAgent().setAdmin(p_admin,bayMgrHostName);
    }
    
    public void setSession(Session p_session) throws Reject {
	traceService.trace(0,1,"ServiceManagement.java","setSession()","setSession() IN");
	try {

	    // narrow throws BAD_PARAM if the session is not a ServiceMgmtSession. That runtime
	    // exception is caught below and reported as Reject(5002).
	    serviceManagementSession = ServiceMgmtSessionHelper.narrow(p_session) ;
	    traceService.trace(5,1,"ServiceManagement.java","setSession()","Waking up any thread waiting");
	    // notifyAll must hold this object's monitor; it wakes every thread blocked in wait() on
	    // this servant.
	    synchronized(this){			
		notifyAll();
	    }
	}catch(Exception e) {
	    traceService.trace(5,1,"ServiceManagement.java","setSession()","Exception ="+e.getMessage());
	    throw new Reject(5002);
	}
	traceService.trace(0,1,"ServiceManagement.java","setSession()","setSession() OUT");
    }

    /**
     * 
     * Pings Bayprocessor to check whether it is alive.
     */
    public void ping() {

	traceService.trace(0,1,"ServiceManagement.java","ping()","BayManager Pinging ServiceManagement.");

    }

    /**
     * Set by initialize from the agent's registration and replaced in setSession.
     */
    private ServiceMgmtSession serviceManagementSession=null;
    private EMSDeploymentManager deploymentManager=null;
    private TraceService traceService=null;

}
