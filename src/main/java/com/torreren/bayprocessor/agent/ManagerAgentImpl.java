/*
 * Acts as the bay processor's EMS agent for a SLEE subsystem. It creates, publishes, connects and
 * withdraws the remote agents the node needs, and it forwards deployment, licence, component and
 * service-list requests to the BayManager agent session. State change 1 decides from the subsystem
 * type and the service deployment mode which agents are needed. It records that choice in three
 * flags, which later steer subsysSpecific_orb_run and subsysSpecificShutdown, so state change 1
 * must run before either of them. Service-state outcomes reported by the deployment side go back
 * to the BayManager through serviceStateChanged, with integer versions converted by
 * VersionTranslator.
 */
package com.torreren.bayprocessor.agent;

import BayProcessor.BpSlee.ResourceAdaptorDeploymentAgent;
import BayProcessor.BpSlee.ResourceAdaptorDeploymentAgentHelper;
import BayProcessor.BpSlee.SPSIAgent;
import BayProcessor.BpSlee.SPSIAgentHelper;

import ImMediateTypes.Reject;

import RSIEms.ServiceMgmtSession;

import RSIEmsTypes.AvailableServiceInfo;
import RSIEmsTypes.AvailableServiceInfoListHolder;
import RSIEmsTypes.ComponentDetail;
import RSIEmsTypes.ComponentSubType;
import RSIEmsTypes.LicenseAttrib;
import RSIEmsTypes.NewOid;
import RSIEmsTypes.OidName;
import RSIEmsTypes.ServiceDataStreamHolder;
import RSIEmsTypes.ServiceStateInfo;
import RSIEmsTypes.ServiceStates;

import ServiceMgmtModule.ServiceMgmt;
import ServiceMgmtModule.ServiceMgmtHelper;
import ServiceMgmtModule.ServiceMgmtPOA;

import com.torreren.bayprocessor.slee.common.DeploymentException;
import com.torreren.bayprocessor.slee.common.DeploymentManager;
import com.torreren.bayprocessor.slee.common.EMSDeploymentManager;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.ObjectPairImpl;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.ServiceEntry;
import com.torreren.bayprocessor.slee.common.ServiceJar;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import com.torreren.bayprocessor.slee.internalservices.BpSubsysTypeCode;
import com.torreren.bayprocessor.slee.internalservices.UsageParamDescriptor;
import com.torreren.emsagent.EmsAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.omg.CORBA.StringHolder;

/**
 * Builds on EmsAgent and uses the bp_subsystem, configRepository, traceService, _poa, orb and
 * bayManager members that it does not declare itself.
 */
public class ManagerAgentImpl extends EmsAgent{

	/**
	 * Passed as the source-file tag in most trace calls; a few methods pass "ManagerAgent.java"
	 * instead.
	 */
	private static String SRC_FILE = "ManagerAgentImpl.java";

	/**
	 * Servant object, created and initialized during state change 1 only when SPSI deployment mode
	 * is in use.
	 */
	private SPSIAgentImpl spsiAgent;

	/**
	 * Narrowed CORBA reference to spsiAgent; its stringified form is bound in the naming service,
	 * and it is connected and disconnected on the ORB.
	 */
	private SPSIAgent spsiAgentObj;

	/**
	 * Servant kept by registerServiceManagement only after the BayManager session was obtained;
	 * stays null until then.
	 */
	private ServiceMgmtPOA serviceManagement = null;

	/**
	 * Reference produced by registerServiceManagement; the ORB connect and disconnect calls use it
	 * when isServiceManagementReqd is set.
	 */
	private ServiceMgmt serviceManagementObj = null;

	/**
	 * This flag and the two below are set only when state change 1 sees a Slee subsystem;
	 * otherwise they keep their default false and no agent is connected or removed.
	 */
	private boolean isSPSIAgentReqd;

	private boolean isServiceManagementReqd;

	private boolean isResourceAdaptorDeploymentAgentReqd;
   
	private ResourceAdaptorDeploymentAgentImpl resourceAdaptorDeploymentAgent;

	private ResourceAdaptorDeploymentAgent resourceAdaptorDeploymentAgentObj;

	/**
	 * Maps numeric target states to work: 1 builds and publishes the agents, 14 runs a soft
	 * shutdown, and any other value only writes a trace. In state 1 every exception, including the
	 * Reject codes thrown below, ends as an UnableToChangeStateException carrying the original
	 * message.
	 */
	protected void subsysSpecificChangeState(int newState)
		throws com.torreren.bayprocessor.slee.common.UnableToChangeStateException{
		final String METHOD_NAME = "SubsysSpecificChangeState";
		switch(newState)
		{
			case 1:
				{
					try
					{
						// In EMS deployment mode service management replaces the SPSI agent, so
						// exactly one of the two is chosen, while the resource adaptor deployment
						// agent is always needed for a Slee.
						if( bp_subsystem.getsubSystemTypeCode() == BpSubsysTypeCode.SubsysTypeCode_Slee )
						{
							if( SleeInternalContext.EMS_SERVICE_DEPLOYMENT == 
									  SleeInternalContext.getServiceDeploymentMode() )
							{
								isSPSIAgentReqd = false;
								isServiceManagementReqd = true; 
							}
							else
							{
								isSPSIAgentReqd = true;
								isServiceManagementReqd = false;
							}

							isResourceAdaptorDeploymentAgentReqd = true;
						}

						if( isSPSIAgentReqd )
						{
							traceService.trace( 1, 1, SRC_FILE, 
									"changeComponentState()","SPSI Agent is required");

							// Context and numeric id come from configuration; a non-numeric name
							// makes parseInt throw, and the outer catch turns that into
							// UnableToChangeStateException.
							bp_subsystem.setspsiAgentContext( 
							configRepository.getValue(ParameterName.SPSI_AGENT_CONTEXT) );

							bp_subsystem.setspsiAgentId( Integer.parseInt(
							configRepository.getValue(ParameterName.SPSI_AGENT_NAME)) );

							// The servant is first activated in the POA to get a reference, then
							// initialized, before anything is published.
							spsiAgent = new SPSIAgentImpl();
							spsiAgentObj = SPSIAgentHelper.narrow(_poa.servant_to_reference(spsiAgent));
							spsiAgent.initialize();
							traceService.trace( 0, 1, SRC_FILE, 
										"changeComponentState()","Initialized SPSI Agent");

							// The combined context and name are saved so that
							// subsysSpecificShutdown can later remove exactly this naming entry.
							bp_subsystem.setspsiAgentContextName(
								parseContextandName( bp_subsystem.getspsiAgentContext(), 
									java.lang.Integer.toString(
									bp_subsystem.getspsiAgentId()) ) );
							System.out.println("jjjjjjjjjjj spsi agent context = "
									+bp_subsystem.getspsiAgentContext());
							System.out.println("jjjjjjjjjjj spsi agent name    = "
									+bp_subsystem.getspsiAgentId());

							try
							{
								// A failed ping and any failure while binding both become Reject
								// code 4035, because the inner catch also catches the Reject
								// thrown here.
								if(false == pingBayManager())
								{
									traceService.trace( 5, -1, SRC_FILE, 
										"changeComponentState()","Slee State change to LOADED failed: " + 
										"Failed to ping BayManager at [" + mCurBayMgrIp + "]");
									throw new Reject( 4035 );
								}

								// Publishes the agent under its context with the id as name, using
								// the ORB's stringified object reference.
								bayManager.getbayMgrAdmin().bindRef(bp_subsystem.getspsiAgentContext(),
									Integer.toString(bp_subsystem.getspsiAgentId()), 
									orb.object_to_string(spsiAgentObj) );


							}catch(Exception e)
							{
								traceService.trace( 5, -1, SRC_FILE, 
									"changeComponentState()","Slee State change to LOADED failed: " + 
									e.getMessage());

								throw new Reject( 4035 );

							}

							traceService.trace( 0, 1, SRC_FILE, 
									"changeComponentState()","Publised SPSI Agent reference in Naming Service");

						}  

							// Repeats the SPSI steps for the resource adaptor deployment agent:
							// read config, activate, initialize, store the context name, ping,
							// bind; failures here become a Reject built from a message and code 1.
							if(isResourceAdaptorDeploymentAgentReqd)
                        	{
								traceService.trace( 1, 1, SRC_FILE, 
									"changeResourceAdaptorState()","ResourceAdaptor Deployment Agent is required");

                        	    bp_subsystem.setResourceAdaptorDeploymentAgentContext(
									configRepository.getValue(ParameterName.RESOURCEADAPTOR_DEPLOYMENT_AGENT_CONTEXT) );

                            	bp_subsystem.setResourceAdaptorDeploymentAgentID( Integer.parseInt(
										configRepository.getValue(ParameterName.RESOURCEADAPTOR_DEPLOYMENT_AGENT_NAME)) );

                            	resourceAdaptorDeploymentAgent = new ResourceAdaptorDeploymentAgentImpl();
                            
								resourceAdaptorDeploymentAgentObj = ResourceAdaptorDeploymentAgentHelper.narrow
										(_poa.servant_to_reference(resourceAdaptorDeploymentAgent));
                            	resourceAdaptorDeploymentAgent.initialize();
                            
								traceService.trace( 0, 1, SRC_FILE, 
									"changeResourceAdaptorState()","Initialized ResourceAdaptor Deployment Agent");

                               	bp_subsystem.setResourceAdaptorDeploymentAgentContextName(
									parseContextandName( bp_subsystem.getResourceAdaptorDeploymentAgentContext(), 
										java.lang.Integer.toString( bp_subsystem.getResourceAdaptorDeploymentAgentID() ) ) );

                            	System.out.println("ResourceAdaptor agent context = "
										+bp_subsystem.getResourceAdaptorDeploymentAgentContext());
                            	System.out.println("ResourceAdaptor agent name    = "
           								+bp_subsystem.getResourceAdaptorDeploymentAgentID());

							 	 try{
					   				 	if( false == pingBayManager() )
										{
							 				traceService.trace( 5, -1, SRC_FILE, 
												"changeResourceAdaptorState()","Slee State change to RUNNING failed: " + 
												"Failed to ping BayManager at [" + mCurBayMgrIp + "]");

											throw new Reject( "Slee State change to RUNNING failed: Ping failure", 1);
										}
                           
                            		bayManager.getbayMgrAdmin().bindRef( bp_subsystem.getResourceAdaptorDeploymentAgentContext(),
											Integer.toString(bp_subsystem.getResourceAdaptorDeploymentAgentID()), 
				   							(orb.object_to_string( resourceAdaptorDeploymentAgentObj )) );

					     		}catch(Exception e ){
								 	traceService.trace( 5, -1, SRC_FILE, 
								 		"changeResourceAdaptorState()","Slee State change to RUNNING failed: " + e.getMessage());

									throw new Reject( "Slee State change to RUNNING failed: " + e.getMessage(), 1);
					        		}

								traceService.trace( 0, 1, SRC_FILE, "changeResourceAdaptorState()",
									"Publised ResourceAdaptor Deployment  Agent reference in Naming Service");

					        
							}//if
				
						  // The deployment manager is cast to the EMS type only in EMS mode;
						  // installServiceNK relies on this field, which stays null in SPSI mode.
						  if( isServiceManagementReqd ) deployMgr = (EMSDeploymentManager)SleeInternalContext.getDeploymentManager();					
					}
					catch(Exception e)
					{
						// The stack trace and a trace line are written before conversion, because
						// only the message survives in the new exception.
						e.printStackTrace();
						traceService.trace(5, 1, SRC_FILE, METHOD_NAME,
								"Exception handler, throwing UnableToChState.");

						throw new UnableToChangeStateException( e.getMessage());
					}

				break;
			}

			case 14:
				{
					traceService.trace( 5, 1, SRC_FILE, METHOD_NAME,
							"Soft-Shutdown: Request Received.");

					// Soft shutdown is handed to the SLEE provider; the method returns only after
					// that call does.
					SleeInternalContext.getSleeProvider().handleSoftShutdown();

					traceService.trace( 5, 1, SRC_FILE, METHOD_NAME,
							"Soft-Shutdown: Request is processed. Call Count reduced to 0.");

				break;
			}

			// Every other state code needs no subsystem-specific work here.
			default:
				{
					traceService.trace( 0, 1, SRC_FILE, METHOD_NAME,
							"Change State. Default handler");
				break;
			}

		}//switch
	}

	/**
	 * Connects all required agents to the ORB for remote access.
	 */
	protected void subsysSpecific_orb_run()
	{

		// Connects only the references chosen during state change 1; if that change never ran, all
		// flags are false and nothing is connected.
		if(isSPSIAgentReqd)
		{
			orb.connect( spsiAgentObj );
		}

		if(isServiceManagementReqd)
		{
			orb.connect( serviceManagementObj );
		}
                   
		if(isResourceAdaptorDeploymentAgentReqd)
        {
			orb.connect( resourceAdaptorDeploymentAgentObj );
		}
	}

	/**
	 * Disconnects the agents from the ORB and removes their references
	 * from the Naming Service.
	 */
	protected void subsysSpecificShutdown() 
		throws com.torreren.bayprocessor.slee.common.UnableToChangeStateException{
		final String METHOD_NAME = "ShutDown.run()";
		try {
			// References are disconnected before their naming entries are removed, so no new
			// remote request arrives while names are withdrawn.
			if( isSPSIAgentReqd ) {
				orb.disconnect( spsiAgentObj );
			}

			if(isServiceManagementReqd) {
				orb.disconnect( serviceManagementObj );
			}
                
			if(isResourceAdaptorDeploymentAgentReqd) {
				orb.disconnect( resourceAdaptorDeploymentAgentObj );
			}
                
			traceService.trace( 0, 1, SRC_FILE, "changeComponentState()",
					"Disconnected Agent from the ORB: " + 
					"No further requests from the Bay Manager , SPSI,Component " + 
					"Deployment  will be processed ");
           
			// The service management reference is only disconnected, because this class never
			// binds it by name; it reaches the BayManager through obtainServiceMgmtSession.
			if( isSPSIAgentReqd ) {
				removeRef( bp_subsystem.getspsiAgentContextName() );
			}

			traceService.trace( 0, 1, SRC_FILE, METHOD_NAME,
				"Removed reference of SPSI Agent from the Naming Service");
            
			if(isResourceAdaptorDeploymentAgentReqd) {
				removeRef( bp_subsystem.getResourceAdaptorDeploymentAgentContextName() );
			}

			traceService.trace( 0, 1, SRC_FILE, METHOD_NAME,
					"Removed reference of ResourceAdaptor Deployment  Agent from the Naming Service");
		} catch(Exception e) {
			traceService.trace( 5, 1, SRC_FILE, METHOD_NAME,
				"Change Slee State to STOPPED failed:" + e.getMessage());

			throw new UnableToChangeStateException( "Slee could not be  stopped gracefully.");
		}
    }

	/** 
	 * Collects the usage values of every deployed service from the
	 * Usage Service into the given vector.
	 */
	protected void subsysSpecificPerformance(Vector performancePairs) 
		throws EntityNotFoundException{
        
		// Gathers the usage values of each deployed service into the caller's vector, one Pair[]
		// element per service; for example, three deployed services add three array elements.
		traceService.trace(  0, 1, SRC_FILE, "getPerformanceStatistics()", 
			"getPerformanceStatistics IN");

		DeploymentManager deploymentManager = SleeInternalContext.getDeploymentManager();
		Enumeration deployedServices = deploymentManager.getAllServices();
        
		int svcDplyMode = SleeInternalContext.SPSI_SERVICE_DEPLOYMENT;
		while ( deployedServices.hasMoreElements() ) {

			// The enumeration's element type depends on the deployment mode: EMS mode yields
			// ServiceJar objects, other modes yield ServiceEntry objects wrapping a ServiceJar.
			svcDplyMode = SleeInternalContext.getServiceDeploymentMode();

			int serviceId=0;
			if( SleeInternalContext.EMS_SERVICE_DEPLOYMENT == svcDplyMode )
			{
				ServiceJar svcJar = (ServiceJar)deployedServices.nextElement();
				serviceId = svcJar.getIntServiceID();
			}
			else
			{
				ServiceEntry svcEntry = (ServiceEntry)deployedServices.nextElement();
				serviceId = svcEntry.getServiceJar().getIntServiceID();
			}

			// The false argument is passed straight to the usage service; the returned array is
			// stored as a single element, not flattened.
			Pair[] servicePerformancePair = usageService.getAllValues(serviceId,false);
			performancePairs.addElement(servicePerformancePair);
	   }    
    }

	/**
	* Register ServiceManagment imp with the BayManager.
	* @param serviceManagement.
	* @return the service management session obtained from the BayManager
	* @throws SleeException if the registration fails
	*/
	public ServiceMgmtSession registerServiceManagement(ServiceMgmtPOA serviceManagement)
		throws SleeException {	
		// Activates the servant in the POA, reads the subsystem id from configuration, and asks
		// the BayManager for a session, passing the new reference; the session is read from the cs
		// field of the reply.
		traceService.trace( 5, 0, SRC_FILE, "registerServiceManagement()", 
			"registerServiceManagement IN");
    
		ServiceMgmtSession serviceManagementSession = null;
		try{
			serviceManagementObj = ServiceMgmtHelper.narrow(_poa.servant_to_reference( serviceManagement ));

			traceService.trace( 5, 0, SRC_FILE, "registerServiceManagement()", 
				"After registering with POA");

			int subsystemID = Integer.parseInt( configRepository.getValue(ParameterName.SUBSYSTEM_ID) );

			traceService.trace( 5, 0, SRC_FILE, "registerServiceManagement()", 
				"After Getting Subsystem ID");

			serviceManagementSession= bayManager.getbayMgrAdmin().obtainServiceMgmtSession(subsystemID, 
						serviceManagementObj).cs;
		}catch(Exception e){
			// Any failure, including a non-numeric subsystem id, is rethrown as SleeException;
			// serviceManagementObj may already hold the new reference even though the servant is
			// not stored.
			e.printStackTrace();
			traceService.trace( 5, 0, SRC_FILE, "registerServiceManagement()", 
				"Exception =" + e.getMessage());

			throw new SleeException("Exception = " + e.getMessage());
		}

		this.serviceManagement = serviceManagement;		

		traceService.trace( 5, 0, SRC_FILE, "registerServiceManagement()", 
			"registerServiceManagement OUT");

		return serviceManagementSession;
	}    

	/**
	 * Returns null until registerServiceManagement has succeeded.
	 */
	public ServiceMgmtPOA getServiceManagement(){
		return serviceManagement;
	}

	/**
	 *	Registers new performance oids for the given usage parameters
	 *	with the BayManager and returns the assigned oid names.
	 */
	public Pair[] addNewPerformanceOid(UsageParamDescriptor[] paramList, String serviceOid,int serviceID) 
		throws Reject{
		// Reachability is checked first, so an unreachable BayManager gives Reject -999 before the
		// list is examined.
		if(!pingBayManager()) {
			traceService.trace( 5, 1, "ManagerAgent.java", "addNewPerformanceOid()", 
				"BayMgr not reachable...");
			throw new Reject("BayMgr not reachable!",-999);
		}
		try {
			
			int numOfOids = paramList.length;
			// An empty parameter list returns null, not an empty array, and the BayManager is not
			// called.
			if(numOfOids == 0) return null;
			
			NewOid[] oidList = new NewOid[numOfOids];

			for(int i=0;i < numOfOids;++i) {
				UsageParamDescriptor usageParam  = (UsageParamDescriptor)paramList[i];
				// Each descriptor becomes a NewOid with id 0, its unique name, minimum and maximum
				// as decimal strings (minimum 0 and maximum 1000 give "0" and "1000"), fixed "0"
				// and "RTS" fields, the service oid, "0" again, and its description.
				NewOid newOid = new NewOid(0,usageParam.getUniqueName(),
										   new Long(usageParam.getMinimum()).toString(),
										   new Long(usageParam.getMaximum()).toString(),
										   new String("0"),
										   new String("RTS"),
										   serviceOid,
										   new String("0"),
										   usageParam.getDescription());
		
				oidList[i] = newOid;
			}
			traceService.trace( 0, 1, "ManagerAgent.java", "addNewPerformanceOid()", 
				"Adding new ooids " + numOfOids);
			
			System.out.println("Calling bay manager");
			// The BayManager assigns the oids for this subsystem and service id.
			OidName[] oidNameList = bp_subsystem.getbayMgrAgentSession().addNewOid(oidList,
												bp_subsystem.getsubSystemId(), serviceID);
			
			
			traceService.trace( 0, 1, "ManagerAgent.java", "addNewOid()", 
				"Returned oid array has length " + oidNameList.length);
			// The result length follows the BayManager reply, not the input; each reply entry is
			// paired as English name to new oid.
			ObjectPairImpl[] oidNameValuePairArray = new ObjectPairImpl[oidNameList.length];
			
			for(int i=0;i < oidNameList.length;++i) {
				ObjectPairImpl oidNameValue = new com.torreren.bayprocessor.slee.common.ObjectPairImpl(
					oidNameList[i].englishName,oidNameList[i].newOid);
				oidNameValuePairArray[i]= oidNameValue;
			}
			return oidNameValuePairArray;	
		}catch(Exception ex) {
			ex.printStackTrace();
			throw (Reject)ex;
		}
	}//end of method addNewPerformanceOid()

	/**
	 * Fetches one service archive as bytes plus a file name. A version that VersionTranslator
	 * cannot map to a string returns null without contacting the EMS, and a Reject from the
	 * BayManager becomes a DeploymentException.
	 */
	public EMSServiceElementInfo  retrieveJarFromEMS(int serviceID, int version, String archiveLabel)
		throws DeploymentException{
    	final String METHOD_NAME="retrieveJarFromEMS";
    	traceService.trace(0, 0, SRC_FILE, METHOD_NAME, METHOD_NAME + " IN");
		EMSServiceElementInfo jarInfo = null;
		String serviceVersion = VersionTranslator.getActualVersion(version);
		if(null == serviceVersion)
			return null;
    	// CORBA holders act as out-parameters; getServiceElementNK fills in the archive name and
    	// the data stream.
    	StringHolder archiveName          = new StringHolder();
    	ServiceDataStreamHolder serviceDataStream = new ServiceDataStreamHolder();
    	
		try {
			bp_subsystem.getbayMgrAgentSession().getServiceElementNK( serviceID, serviceVersion, archiveLabel,
																archiveName, serviceDataStream);
		} catch(Reject rej) {
			rej.printStackTrace();
			throw new DeploymentException("FAILED IN FETCHING FROM EMS::" + rej.getMessage());
		}
		try {
			//ServiceDataStreamHolder holds the jar.
    		byte[] fileData = serviceDataStream.value;
    		String fileName = archiveName.value;

    		// The archive stays in memory; callers get a stream over the fetched byte array
    		// instead of a file.
    		InputStream fileInputStream = new ByteArrayInputStream(fileData);
    		jarInfo= new EMSServiceElementInfo(fileInputStream, fileName);
		} catch(Exception e) {
			e.printStackTrace();
			throw new DeploymentException(e.getMessage());
		}
    	traceService.trace(0, 0, SRC_FILE, METHOD_NAME, METHOD_NAME + " OUT");
    	return jarInfo;
	}
    
	/**
	 * Converts the version string to the integer form used by the deployment manager and hands the
	 * archive labels to deployMgr, which is set only by state change 1 in EMS mode.
	 */
	public void installServiceNK( int serviceID, String serviceVersion, String[] archiveLabelList) 
			throws Reject{
		final String METHOD_NAME="installServiceNK";
		traceService.trace(0, 0, SRC_FILE, METHOD_NAME, METHOD_NAME + " IN");
		//convert serviceVersion from String to int
		
		int  intVersion= VersionTranslator.getIntegerVersion( serviceID, serviceVersion);
		
		deployMgr.install(serviceID, intVersion, archiveLabelList);
		
		traceService.trace(0, 0, SRC_FILE, METHOD_NAME, METHOD_NAME + " OUT");
	}
    
	/**
	 * Upgrades from whatever version is active on this node to the requested one.
	 */
	public void upgradeServiceNK( int serviceID, String serviceVersion, String[] archiveLabelList) 
			throws Reject{
		final String METHOD_NAME="upgradeServiceNK";
		traceService.trace(0, 0, SRC_FILE, METHOD_NAME, "IN: ServiceID = " + serviceID + " Version = " + serviceVersion + " archiveLabelList = " + archiveLabelList);
		int intOldVersion = -1;
		int intNewVersion = VersionTranslator.getIntegerVersion( serviceID, serviceVersion);
		EMSDeploymentManager deployManager = (EMSDeploymentManager)(SleeInternalContext.getDeploymentManager());
		// -1 means no active version; it is still passed to upgrade, and the trace records that
		// the upgrade then acts as a plain install.
		intOldVersion = deployManager.getActiveServiceIntVersion(serviceID);
		if(intOldVersion == -1) {
			traceService.trace(0, 0, SRC_FILE, METHOD_NAME, "No Active Version for the Service = " + serviceID +
			" exist on this node. Proceeding as normal INSTALL.");
		}
		traceService.trace(0, 0, SRC_FILE, METHOD_NAME, "Going to upgrade the ServiceID = " + serviceID +
		" OldVersion = " + intOldVersion + " NewVersion = " + intNewVersion);
		deployManager.upgrade(serviceID, intOldVersion, intNewVersion);
		traceService.trace(0, 0, SRC_FILE, METHOD_NAME, "Upgrade Over.");
		traceService.trace(0, 0, SRC_FILE, METHOD_NAME, "OUT");
	}
    
	/**
	 * Unlike installServiceNK, this method looks up the deployment manager afresh instead of using
	 * the deployMgr field.
	 */
	public void undeployServiceNK( int serviceID, String serviceVersion) {
		final String METHOD_NAME="undeployServiceNK";
		traceService.trace(0, 0, SRC_FILE, METHOD_NAME, "IN");
		
		EMSDeploymentManager deployManager = (EMSDeploymentManager)(SleeInternalContext.getDeploymentManager());
		int intVersion= VersionTranslator.getIntegerVersion( serviceID, serviceVersion);
		
		deployManager.undeploy(serviceID, intVersion);
		traceService.trace(0, 0, SRC_FILE, METHOD_NAME, "OUT");
	}
	
	/**
     * Notifies the EMS agent that service has been successfully installed.
     */
    public void serviceInstalled(int serviceId, int serviceVersion) {
        serviceStateChanged(serviceId, serviceVersion,ServiceStates.SRV_INSTALLED);
    }

    /**
     * Notifies the EMS agent that service could not be installed.
     */
    public void  serviceNotInstalled(int serviceId, int serviceVersion) {
        serviceStateChanged(serviceId, serviceVersion,ServiceStates.SRV_ERROR_IN_INSTALL);
    }

    /**
     * Notifies the EMS agent that service has been successfully started.
     */
    public void serviceStarted(int serviceId, int serviceVersion) {
        serviceStateChanged(serviceId, serviceVersion,ServiceStates.SRV_READY );
    }

    /**
     * Notifies the EMS agent that service could not be started.
     */
    public void serviceNotStarted(int serviceId, int serviceVersion) {
        serviceStateChanged(serviceId, serviceVersion,ServiceStates.SRV_ERROR_IN_START );
    }

    /**
     * Notifies the EMS agent that service has been successfully activated.
     */
    public void serviceActivated(int serviceId, int serviceVersion) {
        serviceStateChanged(serviceId, serviceVersion, ServiceStates.SRV_ACTIVE );
    }

    /**
     * Notifies the EMS agent that service could not be activated.
     */
	public void serviceNotActivated(int serviceId, int serviceVersion) {
        serviceStateChanged(serviceId, serviceVersion,ServiceStates.SRV_ERROR_IN_ACTIVE);
    }

    /**
     * Notifies the EMS agent that service has been successfully stopped.
     */
    public void serviceStopped(int serviceId, int serviceVersion) {
        // A successful stop reports SRV_INSTALLED, the same state that serviceInstalled reports.
        serviceStateChanged(serviceId, serviceVersion,ServiceStates.SRV_INSTALLED );
    }

    /**
     * Notifies the EMS agent that service could not be stopped.
     */
    public void serviceNotStopped(int serviceId, int serviceVersion) {
        serviceStateChanged( serviceId, serviceVersion, ServiceStates.SRV_ERROR_IN_STOP );
    }

    /**
     * Notifies the EMS agent that service has been successfully deactivated.
     */
    public void serviceDeactivated(int serviceId, int serviceVersion) {
        // A successful deactivation reports SRV_READY, the same state that serviceStarted reports.
        serviceStateChanged( serviceId, serviceVersion, ServiceStates.SRV_READY );
    }

    /**
     * Notifies the EMS agent that service could not be deactivated.
     */
    public void serviceNotDeactivated(int serviceId, int serviceVersion) {
        serviceStateChanged( serviceId, serviceVersion, ServiceStates.SRV_ERROR_IN_DEACTIVE );
    }

    /**
     * Notifies the EMS agent that service is in error
     */
    void serviceInErrorState(int serviceId, int serviceVersion) {
        serviceStateChanged( serviceId, serviceVersion, ServiceStates.SRV_ERROR );
    }
    
	/**
	 * Reports removal of the service with SRV_UNDEPLOYED; serviceNotUndeployed reports the failure
	 * case.
	 */
	public void serviceUndeployed(int serviceId, int serviceVersion) {
		serviceStateChanged( serviceId, serviceVersion, ServiceStates.SRV_UNDEPLOYED );
	}

	public void serviceNotUndeployed(int serviceId, int serviceVersion) {
		serviceStateChanged( serviceId, serviceVersion, ServiceStates.SRV_ERROR_IN_UNDEPLOY );
	}

	/**
     * Does the actual work of informing the EMS agent about service state
     * change.
     */
    void serviceStateChanged(int serviceId, int serviceVersion, ServiceStates state) {
		// The message holds the configured subsystem id, the service id, the version converted
		// back to its string form, and the new state.
		ServiceStateInfo serviceInfo = new ServiceStateInfo();
        int subsystemId = Integer.parseInt(configRepository.getValue(ParameterName.SUBSYSTEM_ID));
		String version = VersionTranslator.getActualVersion(serviceVersion);
        serviceInfo.SubsytemId = subsystemId;
        serviceInfo.ServiceId = serviceId;
        serviceInfo.ServiceVersion = version;
        serviceInfo.ServiceState = state;
		// A Reject is only traced, so callers of the notification methods never learn that the
		// update failed; a non-numeric subsystem id would still throw from parseInt above.
		try{	    	
        	bp_subsystem.getbayMgrAgentSession().updateServiceStateInfoNK(serviceInfo);
		} catch(Reject rej) {
        	traceService.trace( 5, 0, SRC_FILE, "serviceStateChanged",
				"Unable to update service state for " + serviceId + " < " + version +
				" > [state: " + state + "]");
        }
    }
	
	/**
	 * Pings through the agent held by SleeInternalContext, then filters the BayManager's available
	 * services by a group code: 0 for installed or stopping states, 1 for ready, starting or
	 * deactivating states, 2 for active states.
	 */
	public ServiceInfo[] getServicesListFromEMS(int serviceState) throws SleeException {
		traceService.trace(0, 0, SRC_FILE, "getServicesListFromEMS()",
			"getServicesListFromEMS IN");

		//ping to BAY MANAGER
		boolean flag = SleeInternalContext.getAgent().pingBayManager();
		if(!flag) { //could not connect to BAY MANAGER
			traceService.trace(5, 0, SRC_FILE, "getServicesListFromEMS()",
				"BayMgr not accessible.");
			throw new SleeException("BayMgr not accessible.");
		}
        
		AvailableServiceInfoListHolder servInfoList = new AvailableServiceInfoListHolder();
		try {
			bp_subsystem.getbayMgrAgentSession().getAvailableServiceInfoNK( servInfoList );
		} catch ( Reject rej ) {
			traceService.trace( 5, 0, SRC_FILE, "getServicesListFromEMS()", "getServicesList IN");
            throw new SleeException("Exception encountered: " + rej.getMessage());
		}
        
		AvailableServiceInfo[] serviceList = servInfoList.value;
		int numRecd = serviceList.length;
        
		ArrayList tmpArray = new ArrayList();
		for(int i=0; i<numRecd; i++) {        	
			// For example, with filter 2, a service in SRV_ACTIVE is kept while one in SRV_READY
			// is skipped.
			ServiceStates state = serviceList[i].ServiceState;
			traceService.trace(0, 0, SRC_FILE, "getServicesListFromEMS()", "Service state info: "+
					serviceList[i].ServiceId + "[" + serviceList[i].ServiceVersion + "] state = " +
                	state.value());
			
			switch(serviceState){
			case 0:
				if (ServiceStates. SRV_TO_BE_INSTALLED == state ||
						ServiceStates.SRV_INSTALLED == state ||
						ServiceStates.SRV_INSTALL_IN_PROGRESS == state ||
						ServiceStates.SRV_TO_BE_STOP == state ||
						ServiceStates.SRV_ERROR_IN_STOP == state ||
						ServiceStates.SRV_STOP_IN_PROGRESS == state ) {
							int version = VersionTranslator.getIntegerVersion(serviceList[i].ServiceId,
                                                				serviceList[i].ServiceVersion);
							// Each kept entry gets its version converted to the integer form and a
							// fixed 0 as its third argument.
							ServiceInfo tmpInfo = new ServiceInfo(serviceList[i].ServiceId,version,
								0);
							tmpArray.add(tmpInfo);
				} 
			break;
				
			case 1:
				if(ServiceStates.SRV_READY == state ||
						ServiceStates.SRV_START_IN_PROGRESS == state  ||
						ServiceStates.SRV_TO_BE_DEACTIVE == state ||
						ServiceStates.SRV_DEACTIVE_IN_PROGRESS == state ||
						ServiceStates.SRV_TO_BE_START == state ||
						ServiceStates.SRV_ERROR_IN_START == state ||
						ServiceStates.SRV_ERROR_IN_DEACTIVE == state ) {
					int version  = VersionTranslator.getIntegerVersion( serviceList[i].ServiceId, 
                                               serviceList[i].ServiceVersion);
					ServiceInfo tmpInfo = new ServiceInfo( serviceList[i].ServiceId, version, 
						0);
					tmpArray.add(tmpInfo);
				}
				break;
					
			case 2:
				if(ServiceStates.SRV_ACTIVE == state ||
						ServiceStates.SRV_ACTIVE_IN_PROGRESS == state ||
						ServiceStates.SRV_TO_BE_ACTIVE == state || 
						ServiceStates.SRV_ERROR_IN_ACTIVE == state ) {
					int version  = VersionTranslator.getIntegerVersion(serviceList[i].ServiceId,
                                                   serviceList[i].ServiceVersion);
					ServiceInfo tmpInfo = new ServiceInfo(serviceList[i].ServiceId, version,
								0);
					tmpArray.add(tmpInfo);
				}
				break;
				
			// A filter code other than 0, 1 or 2 keeps nothing, so each service only produces this
			// trace line.
			default:
				traceService.trace(0, 0, SRC_FILE, "getServicesListFromEMS()",
					"Not INSTALLED/READY/ACTIVE (" + serviceList[i].ServiceId + ":" + 
					serviceList[i].ServiceVersion + ")" );
			}
		}
                

        
		// Copies the kept entries into an array of exact size; when nothing matches, the result is
		// a zero-length array, not null.
		int relevantData = tmpArray.size();
		ServiceInfo[] retArray = new ServiceInfo[relevantData];
		if( 0 < relevantData ) {
			Iterator iter = tmpArray.iterator();
			for(int i=0; i<relevantData; i++) {
				retArray[i] = (ServiceInfo)iter.next();
			}
		} 
		traceService.trace( 0, 0, SRC_FILE, "getServicesListFromEMS()", 
			"getServicesListFromEMS OUT");
		return retArray;
	}

	
	/**
	 * Queries the BayManager for the components of the given type.
	 * Returns null if the BayManager cannot be reached.
	 */
	public ComponentDetail[] getComponentsInDomain( int componentType, ComponentSubType componentSubType )
		throws Reject{
		// Returns null when the BayManager cannot be pinged; a Reject from the query is traced
		// with its error code and rethrown unchanged.
		traceService.trace(0, 0, SRC_FILE, "getComponentsInDomain",
			"getComponentsInDomain IN");

		//ping to BAY MANAGER
		boolean flag = pingBayManager();
        
		if(!flag) { //could not connect to BAY MANAGER
			traceService.trace(5, 1, SRC_FILE, "getComponentsInDomain",
				"Failed to connect to BayManager");
			return null; //we will return
		}
        
		try {
			return bp_subsystem.getbayMgrAgentSession().getComponentsInDomain( componentType, 
								componentSubType);	
		} catch ( Reject rej ) {
			traceService.trace( 5, rej.errorCode, SRC_FILE, "getComponentsInDomain()", 
								"" + rej.errorCode);
			throw rej;
		}
	}

	/** 
	 * Method to get the license data.
	 * @param aLicAttrib license Attributes of the license to be retrieved
	 * @return the license data returned by the BayManager
	 */
	public String getLicenseInfo( LicenseAttrib aLicAttrib ) throws Reject,Exception {
		// An unreachable BayManager gives Reject -999; a Reject or any other exception from the
		// query is traced and rethrown as is.
		traceService.trace( 0,0, SRC_FILE,"getLicenseInfo", "getLicenseInfo IN.");
		//ping to BAY MANAGER
		if(!pingBayManager()) {
			traceService.trace( 5, 1, "ManagerAgent.java", "getLicenseInfo()", 
				"BayMgr not reachable...");
			throw new Reject("BayMgr not reachable!", -999);
		}
		String retVal = null;
		try {
			retVal = bp_subsystem.getbayMgrAgentSession().getLicenseInfo(aLicAttrib);
		} catch ( Reject e ) {
			e.printStackTrace();
			traceService.trace( 5, e.errorCode, SRC_FILE, "getLicenseInfo()", "" + e.errorCode);
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();
	      traceService.trace( 5,0,SRC_FILE, "getLicenseInfo()", 
			"Exception =" + ex.getMessage());
	       	throw ex;
	    }	    
		traceService.trace(0, 0, SRC_FILE, "getLicenseInfo", "getLicenseInfo OUT.");
		return retVal;
	}
	
	/**
	 * Holds a service element fetched from the EMS.
	 */
	public class EMSServiceElementInfo {
		
		/**
		 * constructor for EMSServiceElementInfo
		 * @param inputStream
		 * @param elementName
		 */
		public EMSServiceElementInfo( InputStream inputStream, String elementName ) {
			m_inputStream = inputStream;
			m_elementName = elementName;
		}
		
		/**
		 * When built by retrieveJarFromEMS this is a single in-memory stream, so every caller
		 * shares the same read position.
		 */
		public InputStream getInputStream()	{
			return m_inputStream;
		}
	
		public String getElementName() {
			return m_elementName;
		}
		
		private InputStream m_inputStream = null;
		private String m_elementName = null; 
	}
	
	/**
	 * Set only during state change 1 in EMS deployment mode, and used by installServiceNK.
	 */
	private EMSDeploymentManager deployMgr = null;
}
