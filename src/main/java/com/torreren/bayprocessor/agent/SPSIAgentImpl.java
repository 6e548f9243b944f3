package com.torreren.bayprocessor.agent;

import BayProcessor.BpSlee.SPSIAgentPOA;
import BayProcessor.EnumServiceState;
import BayProcessor.Reject;
import BayProcessor.RuleDescription;
import BayProcessor.StructuredService;
import BayProcessor.StructuredServiceProfile;
import BayProcessor.StructuredSubscriberProfileInfo;
import BayProcessor.StructuredUsageParam;

import com.torreren.bayprocessor.rulesengine.reRuleManager;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.SPSIDeploymentManager;
import com.torreren.bayprocessor.slee.common.SPSIServiceDescriptor;
import com.torreren.bayprocessor.slee.common.SPSIServiceEntry;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.Tripplet;
import com.torreren.bayprocessor.slee.common.UnrecognisedServiceException;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.UsageService;

import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementation of the SPSI Agent.
 * This class is nothing but an adapter to the SLEE, i.e. it simply invokes 
 * the different functions on the SLEE to serve the SPSI client request.
 */

public class SPSIAgentImpl extends SPSIAgentPOA {

	/**
	 * These fields are set only by initialize(), not by the constructor, so initialize() has to
	 * run before any operation is served. Every method except the filter placeholders and the
	 * attribute methods dereferences at least one of them.
	 */
	private SPSIDeploymentManager srvDployMgr;
	private reRuleManager ruleManager;
	private UsageService serviceUsage;
	
	
	private TraceService traceService;
	/**
	 * Default Constructor for SPSI Agent Implementation
	 */

	public SPSIAgentImpl() {

	}

	/**
	 * Initializes the variables required for SPSI
	 */
	public void initialize() {
		traceService = BaseContext.getTraceService();
		// traceService is fetched first so that this catch can log. On a failed cast the method
		// returns before ruleManager and serviceUsage are assigned, so all three collaborators
		// stay null. Later calls that use any of them then throw NullPointerException.
		try {
			srvDployMgr = (SPSIDeploymentManager)SleeInternalContext.getDeploymentManager();	
		}catch( ClassCastException ex ) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "initialize()", " failed :" +ex.getMessage() );
			return;
		}
		
		ruleManager = SleeInternalContext.getRuleEngine();
		serviceUsage = BaseContext.getUsageService();
		
	}

	/**
	 * Installs a new service with the given name from the jar file at the
	 * given URL.
	 * 
	 * @exception Reject
	 *                on installation failure.
	 */
	public void install(String serviceName, String url) throws Reject {
		
		try {
			// new URL sits inside the try, so a malformed url is reported as a Reject with code 1,
			// just like an installation failure. Only the exception's message is passed on; its
			// type and stack are dropped.
			srvDployMgr.install(new URL(url),serviceName);
		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "install()", "Installation of Service " + serviceName
					                                               + " failed :" +e.getMessage() );
			throw new Reject(e.getMessage(), 1);
		}
		
		traceService.trace(0, 1, "SPSIAgentImpl.java", "install()",
				                            "Installed Service " + serviceName + " from URL " + url );
	}

	/**
	 * Asks the deployment manager to reload its tree; any exception becomes a Reject with code 1.
	 */
	public void reloadTree() throws Reject {
	
		try {
			srvDployMgr.reloadTree();
		} catch (Exception e) {
			// Unlike the other operations, this failure is written to standard error rather than
			// to the trace service. The Reject message puts a fixed prefix before the cause.
			e.printStackTrace();
			throw new Reject("Error in uploading data to tree : " + e.getMessage(), 1);
		}
	}	
	

	/**
	 * Allows an existing Service Version to be updated from the jar file at
	 * the given URL.
	 * 
	 * @exception Reject on update failure.
	 */
	public void update(int oldServiceId, String url, String serviceName ) throws Reject {

		try {
			// As in install, a malformed url ends in a Reject with code 1 carrying only the
			// exception's message.
			srvDployMgr.updateServiceVersion(
					oldServiceId, new URL(url),serviceName);
		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "update()","Update of service with Id " 
					                                        + oldServiceId + " failed :"+ e.getMessage() );
			throw new Reject(e.getMessage(), 1);
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "update()",	"Updated Service with ID " + oldServiceId );
	}

	
	/**
	 * Undoes an update of a service version, restoring the old version with
	 * the given state.
	 * 
	 * @exception Reject on failure.
	 */
	public void undoUpdate(int oldVersionID, int oldVersionState ) throws Reject {

		try {
			// The state value is passed through as given; no range check is made here.
			srvDployMgr.undoUpdateServiceVersion(
					oldVersionID, oldVersionState);
		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "undoUpdate()","undoUpdate of service with Id " 
					                                        + oldVersionID + " failed :"+ e.getMessage() );
			throw new Reject(e.getMessage(), 1);
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "undoUpdate()",	"Updated Service with ID " + oldVersionID );
	}

	
	/**
	 * Uninstalls the service with the given ID.
	 * 
	 * @exception Reject on uninstallation failure.
	 */
	public void uninstall(int serviceId) throws Reject {

		try {
			srvDployMgr.uninstall(serviceId);
		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "uninstall()", "Uninstallation of Service with Id " 
					                                                       + serviceId + " failed :" + e.getMessage() );
			throw new Reject(e.getMessage(), 1);
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "uninstall()", "Uninstalled Service with ID " + serviceId );
	}

	/**
	 * Allows a specified installed service to be started.
	 * 
	 * Throws --> Reject on failure to start service.
	 */
	public void start(int serviceId) throws Reject {

		try {
			srvDployMgr.start(serviceId);
		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "start()", "Start of Service with Id " 
					                                              + serviceId + " failed :"+ e.getMessage() );
			throw new Reject(e.getMessage(), 1);
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "start()",	"Started Service with ID " + serviceId );
	}

	/**
	 * Allows the specified service to be stopped. 
	 */
	public void stop(int serviceId) throws Reject {

		try {
			srvDployMgr.stop(serviceId);
		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "stop()", "Stop of Service with Id " 
					                                              + serviceId + " failed :" + e.getMessage() );
			throw new Reject(e.getMessage(), 1);
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "stop()", "Stopped Service with ID " +serviceId);
	}

	/**
	 * Makes a service available. 
	 */
	public void activate(int serviceId) throws Reject {

		try {
			srvDployMgr.activate(serviceId);
		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "activate()", "Activation of Service with Id " 
					                                                        + serviceId + " failed :" + e.getMessage());
			throw new Reject(e.getMessage(), 1);
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "activate()", "Activated Service with ID " +serviceId);
	}

	/**
	 * Makes the specified Service unavailable for use. 
	 */
	public void deactivate(int serviceId) throws Reject {

		try {
			srvDployMgr.deactivate(serviceId);
		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "deactivate()", "Deactivation of Service with Id " 
					                                                        + serviceId + " failed :" + e.getMessage());
			throw new Reject(e.getMessage(), 1);
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "deactivate()", "Deactivated Service with ID " + serviceId);
	}

	/**
	 * Allows the processing of the specified active service to be suspended.
	 */
	public void suspend(int serviceId) throws Reject {

		try {
			srvDployMgr.suspend(serviceId);
		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "suspend()", "Suspension of Service with Id " 
					                                                     + serviceId + " failed :" + e.getMessage());
			throw new Reject(e.getMessage(), 1);
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "suspend()", "Suspended Service with ID " + serviceId);
	}

	/**
	 * Allows the processing of the specified suspended service to be resumed.
	 * 
	 * Throws --> Reject on failure
	 */
	public void resume(int serviceId) throws Reject {

		try {
			srvDployMgr.resume(serviceId);
		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "resume()", "Resumption of Service with Id " 
					                                                      + serviceId + " failed :" + e.getMessage());
			throw new Reject(e.getMessage(), 1);
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "resume()", "Resumed Service with ID " + serviceId);
	}

	/**
	 * allows the SPSI Client to send keep-alive i.e. ping to the SPSI Agent
	 */
	public void ping() {
		// Only writes a trace and touches no SLEE state, so a successful return shows just that
		// the agent is reachable.
		traceService.trace(0, 1, "SPSIAgentImpl.java", "ping()", "SPSI pinging the SPSI Agent"); 
	}

	/**
	 * Allows the SPSI Client to retrieve a list of all installed services.
	 * 
	 * The StructuredService Struct (service object) consists of the following parameters –
     * Service Description: Service ID: Service Name: State: The state of this service i.e. ACTIVE, SUSPENDED, 
     * FAULTY 
	 * 
	 * @exception Reject
	 *                on failure to get the services.
	 */
	public StructuredService[] getAllServices() throws Reject {

		Vector allServiceVector = new Vector(1, 1);
		Enumeration serviceEntryEnumeration = null;
		StructuredService[] allServices = null;

		try {

			serviceEntryEnumeration = srvDployMgr.getAllServices();

			traceService.trace(0, 1, "SPSIAgentImpl.java", "getAllServices()",	
					                              "Extracted all services from Deployment Manager");

			// Enumeration offers no size, so the entries are first copied into the Vector, which
			// sizes the result array.
			while (serviceEntryEnumeration.hasMoreElements()) {

				allServiceVector.addElement(serviceEntryEnumeration.nextElement());
			}

			int count = allServiceVector.size();
			// With nothing installed, a zero-length array is returned rather than null.
			if (count <= 0) {

				traceService.trace(2, 1, "SPSIAgentImpl.java", "getAllServices()", "No Services installed in SLEE");

				allServices = new StructuredService[0];
				return allServices;
			}

			allServices = new StructuredService[count];

			for (int cc = 0; cc < count; cc++) {

				SPSIServiceEntry svcEntry = (SPSIServiceEntry) allServiceVector.get(cc);
				allServices[cc] = new StructuredService();
				allServices[cc].serviceName = svcEntry.getServiceName();
				allServices[cc].serviceDesc = svcEntry.getServiceDescriptor().getServiceDescription();
				allServices[cc].serviceId = svcEntry.getServiceDescriptor().getServiceId();
				int serviceState = svcEntry.getServiceState();
				allServices[cc].serviceState = getBpServiceState(serviceState);
			}

			traceService.trace(0, 1,
					           "SPSIAgentImpl.java", "getAllServices()","Returning the extracted parameters in SPSI format");

			return allServices;
		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "getAllServices()",
					"Failed to get the service entries from the Deployment Manager:" + e.getMessage());
			throw new Reject("Failed to get the service entries from the Deployment Manager:" + e.getMessage(), 1);
		}
	}

	/*
	 * This is a helper method for converting the numeric service state into
	 * corresponding SPSI EnumServiceState value.
	 */
	private EnumServiceState getBpServiceState(int serviceState) {

		// Only states 0 to 4 are mapped; any other value leaves this null, and the method returns
		// null without logging. getServiceState checks the range before calling, but
		// getAllServices does not, so there an out-of-range state reaches the client as a null
		// serviceState.
		EnumServiceState enumServiceState = null;

		if (serviceState == 0) {
			// The local is still null here, but INSTALLED and its siblings are static fields, so
			// Java resolves each access through the type EnumServiceState and the null value is
			// never dereferenced.
			enumServiceState = enumServiceState.INSTALLED;
		} else if (serviceState == 1) {
			enumServiceState = enumServiceState.READY;
		} else if (serviceState == 2) {
			enumServiceState = enumServiceState.ACTIVE;
		} else if (serviceState == 3) {
			enumServiceState = enumServiceState.SUSPENDED;
		} else if (serviceState == 4) {
			enumServiceState = enumServiceState.FAULTY;
		} 

		return enumServiceState;
	}

	/**
	 * Allows the SPSI client to retrieve the installed service state for a
	 * service with a particular service ID.
	 * 
	 * @exception Reject
	 *                if requested service not installed
	 */
	public EnumServiceState getServiceState(int serviceId) throws Reject {

		EnumServiceState svcState = null;
		int serviceState = -1;
		SPSIServiceEntry serviceEntry = null;

		// Only UnrecognisedServiceException is translated here; any other exception from
		// getServiceEntry propagates unwrapped to the caller.
		try {
			serviceEntry = srvDployMgr.getServiceEntry(serviceId);
		} catch (UnrecognisedServiceException e) {
			traceService.trace(5, 1,
					           "SPSIAgentImpl.java", "getServiceState()", 
					           "Failed to get the service entry from the Deployment Manager:" 
					           + e.getMessage());
			
			throw new Reject("Failed to get the service entry from the Deployment Manager:" 
					         + e.getMessage(), 1);		
		}
		
		traceService.trace(0, 1,
				           "SPSIAgentImpl.java", "getServiceState()",
                           "Extracted the Service Entry from Deployment Manager for service with id "
		                   + serviceId);
		
		try {

			// If the deployment manager hands back a null entry, it surfaces here as a
			// NullPointerException, and this catch turns it into a Reject with code 1.
			serviceState = serviceEntry.getServiceState();

		} catch (Exception e) {
			traceService.trace(5, 1, "SPSIAgentImpl.java", "getServiceState()",
					"Failed to get the service state from the Service Entry:" + e.getMessage());
			throw new Reject("Failed to get the service state from the Service Entry:" + e.getMessage(), 1);
		}
		
		// This range has to match the branches in getBpServiceState. While it does, svcState is
		// never null on return; if one is widened without the other, the client gets a null result
		// instead of a Reject.
		if (serviceState >= 0 && serviceState <= 4) { // test state to ensure it is in the possible values range.
			svcState = getBpServiceState(serviceState);
		}else  {
			traceService.trace(2, 1, "SPSIAgentImpl.java", "getServiceState()",
					"Service State not found for Service with id " + serviceId);
			throw new Reject("Service State not found for Service with id " + serviceId, 1);
		}
		
		traceService.trace(0, 1,	"SPSIAgentImpl.java", "getServiceState()",
						   "Returning the Service state in SPSI format");
		
		return svcState;
	}

	/**
	 * Allows the SPSI Client to retrieve Service profile information relating
	 * to a particular version of a service. The Service profile is constructed
	 * from the service entry and its service descriptor.
	 */

	public StructuredServiceProfile getServiceProfile(int serviceId) throws Reject {

		StructuredServiceProfile svcProfile = new StructuredServiceProfile();
		SPSIServiceEntry serviceEntry = null;
		SPSIServiceDescriptor serviceDescriptor = null;

		try {

			serviceEntry = srvDployMgr.getServiceEntry(serviceId);
			// A descriptor that is not an SPSIServiceDescriptor throws ClassCastException here,
			// and the catch below reports it as a Reject with code 1.
			serviceDescriptor = (SPSIServiceDescriptor) serviceEntry.getServiceDescriptor();
			
			traceService.trace(0, 1, "SPSIAgentImpl.java", "getServiceProfile()",
			                   "Extracted Service Entry and Service Descriptor for service with id "+ serviceId);
			
			svcProfile.serviceName = serviceEntry.getServiceName();
			svcProfile.serviceDesc = serviceDescriptor.getServiceDescription();
			svcProfile.vendor = serviceDescriptor.getServiceVendor();
			svcProfile.version = serviceDescriptor.getServiceVersion();
			svcProfile.installUrl = serviceEntry.getInstallationURL();
			svcProfile.installDate = serviceEntry.getServiceDeploymentDate();

		} catch (Exception e) {

			traceService.trace(5, 1, "SPSIAgentImpl.java", "getServiceProfile()",
					"Failed to get the service profile from the Deployment Manager:" + e.getMessage());
			
			throw new Reject("Failed to get the service profile from the Deployment Manager:" + e.getMessage(), 1);
		}

		traceService.trace(0, 1, "SPSIAgentImpl.java", "getServiceProfile()",
                "Constructed Service Profile for SPSI from Service Entry and Service Descriptor for service with id "
                + serviceId);

		return svcProfile;
	}

	/**
	 * Allows the SPSI Client to retrieve the value of the requested usage
	 * parameter for a particular service.
	 * 
	 * @param serviceId
	 *            the service Id for which the specified usage parameter value
	 *            needs to be extracted.
	 * @param paramName
	 *            name of the usage parameter.
	 * @exception Reject
	 *                if specified usage paramter name is incorrect or invalid
	 *                usage parameter name used.
	 */
	public StructuredUsageParam getUsageParam(int serviceId, String paramName) throws Reject {

		StructuredUsageParam tmpUsageParam = new StructuredUsageParam();
		tmpUsageParam.serviceId = serviceId;
		tmpUsageParam.paramName = paramName;

		try {
			// The cast narrows whatever getValue returns to int. Only EntityNotFoundException is
			// caught, and its own error code, not 1, goes into both the trace and the Reject.
			tmpUsageParam.paramValue = (int)serviceUsage.getValue(serviceId, paramName);   // only Int type usage param is allowed.
		} catch (EntityNotFoundException e) {
			traceService.trace(5, e.getErrorCode(), "SPSIAgentImpl.java", "getUsageParam()","Extraction of value of parameter " + paramName 
					                                  + " for Service with Id " + serviceId + " failed :" + e.getMessage() );
			throw new Reject(e.getMessage(), e.getErrorCode());
		}

		traceService.trace(0, 1, "SPSIAgentImpl.java", "getUsageParam()",		           
		                           "Extracted value of Usage Parameter " + paramName	+ " for service Id" + serviceId);

		return tmpUsageParam;
	}

	/**
	 * Allows the SPSI Client to retrieve the value of all usage parameters for
	 * a particular service.
	 * 
	 * @param serviceId
	 *            the service Id for which the usage parameters are required
	 * @param applyFilter
	 *            passed on to the usage service
	 * @exception Reject
	 *                if no usage parameters available.
	 */

	public StructuredUsageParam[] getServiceAllUsageParam(int serviceId, boolean applyFilter) throws Reject {
		
		System.out.println("IN SPSI Agent");
		
		Pair[] tmpPair;
		
		
		try {
			tmpPair = serviceUsage.getAllValues(serviceId, applyFilter);
		} catch (EntityNotFoundException e) {
			traceService.trace(5, e.getErrorCode(), "SPSIAgentImpl.java", "getServiceAllUsageParam()","Extraction of value of parameter for Service with Id "
					                                  + serviceId + " failed :" + e.getMessage());
			throw new Reject(e.getMessage(), e.getErrorCode());
		}

		traceService.trace(0, 1, "SPSIAgentImpl.java", "getAllUsageParam()",		           
		                           "Extracted values of all Usage Parameters for service Id" + serviceId); 
		
		System.out.println("Got values from Usage Service");			
		
		
		// An empty Pair array gives an empty result array. A null one throws NullPointerException
		// here, outside the try.
		int arrlen = tmpPair.length;
		
		StructuredUsageParam[] tmpStructuredUsageParam = new StructuredUsageParam[arrlen];
		
		System.out.println("Initialized StructuredUsageParam");		
		
		for (int bb = 0; bb < arrlen; bb++ ) {
			
			tmpStructuredUsageParam[bb] = new StructuredUsageParam();
			tmpStructuredUsageParam[bb].serviceId = serviceId;
						
			tmpStructuredUsageParam[bb].paramName = (String) tmpPair[bb].getFirst();		
			System.out.println("Value 2=" +tmpStructuredUsageParam[bb].paramName);			
			// Each Pair from the usage service must hold a String name and a Long value. Any other
			// type throws ClassCastException, which this method does not catch. intValue keeps
			// only the low 32 bits, so 4294967301 (2^32 + 5) is reported as 5, and 2147483648 as
			// -2147483648.
			Long ll = (Long) tmpPair[bb].getSecond();			
			tmpStructuredUsageParam[bb].paramValue = ll.intValue();		
			System.out.println("Value 3=" +ll.intValue());			
		
		}

	  traceService.trace(0, 1, "SPSIAgentImpl.java", "getServiceAllUsageParam()",  "Translated values of all Usage Parameters for service Id " + serviceId);

		
	  return tmpStructuredUsageParam;
	}

	
	
	
	/**
	 * Allows the SPSI Client to retrieve the value of all usage parameters for
	 * all services.
	 * 
	 * @param applyFilter
	 *            passed on to the usage service
	 * @exception Reject
	 *                if no usage parameters available.
	 */

	public StructuredUsageParam[] getAllUsageParam(boolean applyFilter) throws Reject {
		
		Tripplet[] tmpTripplet;
		
		
		try {
			tmpTripplet = serviceUsage.getAllValues(applyFilter);
		} catch (EntityNotFoundException e) {
			traceService.trace(5, e.getErrorCode(), "SPSIAgentImpl.java", "getAllUsageParam()","Extraction of value of parameter for all services failed :" 
					                                      + e.getMessage());
			throw new Reject(e.getMessage(), e.getErrorCode());
		}

		traceService.trace(0, 1, "SPSIAgentImpl.java", "getAllUsageParam()",		           
		                           "Extracted values of all Usage Parameters for all services"); 
		
		System.out.println("Got values from Usage Service");			
		
		
		// An empty Tripplet array gives an empty result array. A null one throws
		// NullPointerException here, outside the try.
		int arrlen = tmpTripplet.length;
		
		StructuredUsageParam[] tmpStructuredUsageParam = new StructuredUsageParam[arrlen];
		
		System.out.println("Initialized StructuredUsageParam");		
		
		for (int bb = 0; bb < arrlen; bb++ ) {
					
			// Each Tripplet must hold an Integer service id, a String name and a Long value. A
			// null id throws NullPointerException when it is unboxed into serviceId below, and a
			// wrong type throws ClassCastException; neither is caught here. The value is narrowed
			// to int as in getServiceAllUsageParam.
			Integer ii = (Integer) tmpTripplet[bb].getFirst();		
			System.out.println("Value 1=" +ii.intValue());			
			
			
			tmpStructuredUsageParam[bb] = new StructuredUsageParam();
			tmpStructuredUsageParam[bb].serviceId = ii;
			
			System.out.println("Value 1=" +ii.intValue());			
			
			tmpStructuredUsageParam[bb].paramName = (String) tmpTripplet[bb].getSecond();		
			System.out.println("Value 2=" +tmpStructuredUsageParam[bb].paramName);			
			Long ll = (Long) tmpTripplet[bb].getThird();			
			tmpStructuredUsageParam[bb].paramValue = ll.intValue();		
			System.out.println("Value 3=" +ll.intValue());			
		
		}

	  traceService.trace(0, 1, "SPSIAgentImpl.java", "getAllUsageParam()",  "Translated values of all Usage Parameters for all services");

		
	  return tmpStructuredUsageParam;
	}

	/**
	 * Allows the SPSI Client to reset an Usage Parameter.
	 * 
	 * @param serviceId
	 *            the service Id for which usage parameter is required
	 * @param paramName
	 *            the name of the usage parameter to be reset
	 * @exception Reject
	 *                if usage parameter does not exist OR no service with the
	 *                specified serviceId has been deployed.
	 */

	public void resetUsageParam(int serviceId, String paramName) throws Reject {
	
		try {
			// As in the other usage operations, the error code of EntityNotFoundException is
			// passed into the trace and the Reject instead of 1. Any other exception propagates
			// unwrapped.
			serviceUsage.reset(serviceId, paramName);
		} catch (EntityNotFoundException e) {
			traceService.trace(5, e.getErrorCode(), "SPSIAgentImpl.java", "resetUsageParam()", "Reset of value of parameter " + paramName 
					                       + "for service with Id " + serviceId + " failed :" + e.getMessage());
			throw new Reject(e.getMessage(), e.getErrorCode());
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "resetUsageParam()", 
				                        "Resetting value of Usage Parameter " + paramName + " for service with Id " + serviceId); 

	}

	
	/**
	 * Allows the SPSI Client to reset all Usage Parameters for a service.
	 * 
	 * @param serviceId
	 *            the service Id for which usage parameter is required
	 * @exception Reject
	 *                if no service with the specified serviceId has been
	 *                deployed.
	 */

	public void resetServiceUsageParam(int serviceId) throws Reject {	

		try {
			serviceUsage.resetAll(serviceId);
		} catch (EntityNotFoundException e) {
			traceService.trace(5, e.getErrorCode(), "SPSIAgentImpl.java", "resetServiceUsageParam()", "Reset of value of all parameters for service with Id " 
					                             + serviceId + " failed :" + e.getMessage());
			throw new Reject(e.getMessage(), e.getErrorCode());
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "resetserviceUsageParam()", 
				                        "Resetting values of all Usage Parameters for service Id " + serviceId); 

	}

	/**
	 * Allows the SPSI Client to reset all Usage Parameters for all services.
	 * 
	 * @exception Reject
	 *                if no service has been deployed.
	 */

	public void resetAllUsageParam() throws Reject {

		try {
			serviceUsage.resetAll();
		} catch (EntityNotFoundException e) {
			traceService.trace(5, e.getErrorCode(), "SPSIAgentImpl.java", "resetAllUsageParam()", "Reset of value of all parameters for all services failed :" 
					                   + e.getMessage());
			throw new Reject(e.getMessage(), e.getErrorCode());
		}
		traceService.trace(0, 1, "SPSIAgentImpl.java", "resetAllUsageParam()", "Resetting values of all Usage Parameters");

	}

	/**
	 * Placeholder for setting a usage parameter filter; only prints a message.
	 */
	public void setUsageParamFilter(int serviceId, String[] paramNames) throws Reject {
		
		System.out.println("Dummy setUsageParamFilter");
		
		
	}

	/**
	 * Placeholder for resetting a service's usage parameter filter; only
	 * prints a message.
	 */
	public void resetUsageParamFilter(int serviceId) throws Reject {	
		
		System.out.println("Dummy resetUsageParamFilter");
		
		
	}
	

	/**
	 * Does nothing but print to standard output; no filter state is kept.
	 */
	public void resetAllUsageParamFilter() throws Reject {	
		
		System.out.println("Dummy resetAllUsageParamFilter");
		
		
	}
	
	

	/**
	 * Allows the SPSI Client to retrieve information for a Subscriber Profile 
	 * Classes associated with particular version a service.
	 * 
	 * Throws --> Reject when cannot extract SubscribeProfile from deployment
	 * descriptor
	 */
	public StructuredSubscriberProfileInfo getSubscriberProfileInfo(
			int serviceId) throws Reject {

		StructuredSubscriberProfileInfo subsProfileInfo = new StructuredSubscriberProfileInfo();
		SPSIServiceEntry serviceEntry = null;

		try {

			serviceEntry = srvDployMgr.getServiceEntry(serviceId);
			
            traceService.trace(0, 1, 
            		"SPSIAgentImpl.java", "getSubscriberProfileInfo()", 
            		"Extracted Service Entry from Deployment Manager for service with Id "
            		+ serviceId);
			
			// Both values come straight from the service entry. A null entry or descriptor
			// surfaces as a Reject through the catch below.
			subsProfileInfo.URL = serviceEntry.getInstallationURL();
			subsProfileInfo.className = serviceEntry.getServiceDescriptor().
			                                getSubscriberProfileClassName();

		} catch (Exception e) {

			traceService.trace(5, 1,
					"SPSIAgentImpl.java", "getSubscriberProfileInfo()",
					"Failed to get the Subscriber Profile Info from the Deployment Manager:" + e.getMessage());
						
			throw new Reject("Failed to get the Subscriber Profile Info from the Deployment Manager:" 
					          + e.getMessage(), 1);
		}

		traceService.trace(0, 1, "SPSIAgentImpl.java", "getSubscriberProfileInfo()",
		                   "Extracted Subscriber Profile Info for service with Id "+ serviceId);
		
		return subsProfileInfo;
	}

	/**
	 * Setting attributes is currently disallowed; always rejects.
	 */
	public String[] setAttributes(String[][] attrs, int serviceID) throws Reject {
		throw new Reject("This operation is currently disallowed.", 1); 		
	}

	/**
	 * Getting attributes is currently disallowed; always rejects.
	 */
	public String[][] getAttributes(int serviceID) throws Reject {
		throw new Reject("This operation is currently disallowed.", 1); 
		
	}
	
	/**
	 * Passes the request straight to the rule engine. Every exception it raises becomes a Reject
	 * with code 1 carrying only that exception's message.
	 */
	public void loadRule(String login, String subscriberId, 
			              String ruleId, String fullyScopedRuleClassName,
			              String ruleJarFile, String ruleType,
                            String description, int numParams) throws Reject
	{
		traceService.trace(0, 0, "SPSIAgentImpl.java", "loadRule",
                    "Entering SPSIAgentImpl.loadRule");
		
		/*
		 * NOTE   /IMPORTANT- no client side authentication is done  
		 */
		  
		try {
			ruleManager.loadRule(login,subscriberId, ruleId, fullyScopedRuleClassName,
    			ruleJarFile, ruleType, description, numParams);
		} catch( Exception e ){
			String error = "Received exception while trying to load rule " + ruleId;
			traceService.trace(5, 0, "SPSIAgentImpl.java", "loadRule", error);
			// The leaving trace is written on the failure path as well, so each entering trace is
			// always paired with a leaving one.
			traceService.trace(0, 0, "SPSIAgentImpl.java", "loadRule",
                                  "Leaving SPSIAgentImpl.loadRule");
			throw new Reject( e.getMessage(), 1 ); 
		}

		traceService.trace(0, 0, "SPSIAgentImpl.java", "loadRule",
                                       "Leaving SPSIAgentImpl.loadRule");

	}
	
	/**
	 * Follows the same pattern as loadRule, but takes no ruleType. Any exception becomes a Reject
	 * with code 1, and the leaving trace is written on both paths.
	 */
	public void modifyRule(String login, String subscriberId, String ruleId, String fullyScopedRuleClassName,
					       String ruleJarFile, String description, int numParams ) throws Reject {

		traceService.trace(0, 0, "SPSIAgentImpl.java", "modifyRule",
                   "Entering SPSIAgentImpl.modifyRule");	

		try {
			ruleManager.modifyRule(login,subscriberId, ruleId, fullyScopedRuleClassName,
		    		ruleJarFile, description, numParams);

		} catch( Exception e ){
			String error = "Received exception while trying to modify rule " + ruleId;
			traceService.trace(5, 0, "SPSIAgentImpl.java", "modifyRule", error);
			traceService.trace(0, 0, "SPSIAgentImpl.java", "modifyRule",
                    "Leaving SPSIAgentImpl.modifyRule");
			throw new Reject( e.getMessage(), 1 );
		}	

		traceService.trace(0, 0, "SPSIAgentImpl.java", "modifyRule",
			"Leaving SPSIAgentImpl.modifyRule");
		
	}

	/**
	 * Follows the same pattern as loadRule: any exception becomes a Reject with code 1, and the
	 * leaving trace is written on both paths.
	 */
	public void deleteRule(String login, String subscriberId, String ruleId) throws Reject {

		traceService.trace(0, 0, "SPSIAgentImpl.java", "deleteRule",
                  "Entering SPSIAgentImpl.deleteRule");	
		
		try {
			ruleManager.deleteRule(login,subscriberId, ruleId);
		} catch( Exception e ){
			String error = "Received exception while trying to delete rule " + ruleId;
			traceService.trace(5, 0, "SPSIAgentImpl.java", "deleteRule", error);
			traceService.trace(0, 0, "SPSIAgentImpl.java", "deleteRule",
                    "Leaving SPSIAgentImpl.deleteRule");
			throw new Reject( e.getMessage(), 1 );
		}
		
		traceService.trace(0, 0, "SPSIAgentImpl.java", "deleteRule",
            "Leaving SPSIAgentImpl.deleteRule");
	}
	
	/**
	 * Follows the same pattern as loadRule. numParams and params are passed on as given; they are
	 * not compared with each other here.
	 */
	public void addRuleDefinition(String login, String subscriberId, String address, String ruleType,
			                       String ruleId, int numParams, String[] params) throws Reject {

		traceService.trace(0, 0, "SPSIAgentImpl.java", "addRuleDefinition",
                 "Entering SPSIAgentImpl.addRuleDefinition");	
		
		try {
			ruleManager.addRuleDefinition(login,subscriberId, address, ruleType, ruleId, numParams, params);
		}  catch( Exception e ){
			String error = "Received exception while ading rule definition for Subscriber " + subscriberId;
			traceService.trace(5, 0, "SPSIAgentImpl.java", "addRuleDefinition", error);
			traceService.trace(0, 0, "SPSIAgentImpl.java", "addRuleDefinition",
                "Leaving SPSIAgentImpl.addRuleDefinition");
			throw new Reject( e.getMessage(), 1 );
		}
		
		traceService.trace(0, 0, "SPSIAgentImpl.java", "addRuleDefinition", " leaving addRuleDefinition");
	}
	
	public RuleDescription[] queryRules(String login, String subscriberId, String ruleType, String ruleId) throws Reject {

		traceService.trace(0, 0, "SPSIAgentImpl.java", "queryRules",
                 "Entering SPSIAgentImpl.queryRules");	
		
		RuleDescription[] retVal = null;
		reRuleManager.reRuleDesc[] rules = null;
		try {
			rules = ruleManager.queryRules(login, subscriberId, ruleType, ruleId);
		} catch( Exception e ){
			String error = "Received exception while trying to query rules for Subscriber " + subscriberId;
			traceService.trace(5, 0, "SPSIAgentImpl.java", "queryRules", error);
			traceService.trace(0, 0, "SPSIAgentImpl.java", "queryRules",
                "Leaving SPSIAgentImpl.queryRules");
			throw new Reject( e.getMessage(), 1 );
		}
		
		// the engine answers null when the subscriber has no rules: an empty list then
		if (rules == null) rules = new reRuleManager.reRuleDesc[0];
		traceService.trace(0, 0, "SPSIAgentImpl.java", "queryRules", " assigning retVal size = " + rules.length);
		// Each field of reRuleDesc is copied by hand. A field added to RuleDescription stays unset
		// until a copy for it is added here.
		retVal = new RuleDescription[rules.length];
		for( int i = 0 ; i < rules.length; i ++){
			retVal[i] = new RuleDescription();
			retVal[i].ruleId = rules[i].ruleId;
			retVal[i].subscriberId = rules[i].subscriberId;
			retVal[i].ruleClassName = rules[i].ruleClassName;
			retVal[i].originalURL = rules[i].originalURL;
			retVal[i].ruleType = rules[i].ruleType;
			retVal[i].description = rules[i].description;
			retVal[i].numParams = rules[i].numParams;
		}
		
		traceService.trace(0, 0, "SPSIAgentImpl.java", "queryRules",
                 "Leaving SPSIAgentImpl.queryRules");
		
		return retVal;	
	}
	
}
