/*
 * Keeps a table of loaded service jars, keyed by an integrated id that VersionTranslator derives
 * from a service id and a version, and moves services through install, start, activate,
 * deactivate, stop, upgrade and undeploy. The public lifecycle methods only hand each request to a
 * new ServiceDeploymentThread. The package-level methods named ...Synchronously do the work: they
 * check the current state with StateTransition, fetch the jar from EMS or the database, write it
 * under the service directory, and register it with the dispatcher, the manager agent, and the
 * usage and alarm services. Each outcome is reported back to ManagerAgentImpl rather than thrown,
 * and a failed start or upgrade is undone by stopInSteps from a boolean array of completed steps.
 * changeState must reach 0, which runs initialize and creates the table, before 1, which restores
 * services from EMS.
 */
package com.torreren.bayprocessor.slee.common;

import ImMediateTypes.Reject;

import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.ManagerAgentImpl;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.agent.ServiceInfo;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.internalservices.AlarmService;
import com.torreren.bayprocessor.slee.internalservices.AlarmServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.UsageService;
import com.torreren.bayprocessor.slee.sleeft.common.SleeFaultManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * serviceTable and state are static, so every instance of this class sees and changes the same
 * table and the same lifecycle state.
 */
public class EMSDeploymentManager implements DeploymentManager {

	/**
	 * Only the repository is stored here. serviceTable, the dispatcher and the service directory
	 * stay unset until changeState(0) runs initialize, so table lookups need that step first.
	 * subsysId holds -1 until initialize parses it.
	 */
	public EMSDeploymentManager(ConfigRepository configReposit) {
		this.configReposit = configReposit;
        // The level check keeps the message string from being built when tracing at level 1 is
        // switched off. The same guard pattern appears throughout the class, with the level in the
        // guard matching the level passed to trace.
        if (1 >= TraceServiceImpl.getCurrentLevel()){
        traceService.trace(1, -1, sourceClass, "EMSDeploymentManager()", "Creating Deployment Manager .........");
        }
        this.subsysId=-1;
	}

	/**
	 * Delegates to the dispatcher reference that initialize fetched from SleeInternalContext.
	 */
	public void reloadTree() throws SleeException {
		this.dispatcher.reloadTree();
	}

	/**
	 * Looks up the ACTIVE version of a service in the internal service table.
	 * @param serviceID The non-integrated service id.
	 * @returns The integer version of the service which is in ACTIVE state or -1 if no such service exists.
	 */
	public int getActiveServiceIntVersion(int serviceID) {
		// Scans every table key, because the keys are integrated ids that mix the version in with
		// the plain id.
		traceService.trace(0, -1, sourceClass,
				"getActiveServiceIntVersion",
				"IN: ServiceID - Non-Integrated = " + serviceID);

		int activeServiceIntVersion = -1;
		Hashtable serviceVersions= null;

		// The enumeration order of a Hashtable is not defined. If more than one version of the
		// same id were in state 2, whichever comes first wins.
		Enumeration keySet = serviceTable.keys();
		while (keySet.hasMoreElements()) {
			Integer key = (Integer) keySet.nextElement();
			// Reduces the integrated key back to the plain id so that it can be compared with the
			// argument. For example, the keys for versions 1 and 2 of service 7 both reduce to 7.
			int actualServiceID = VersionTranslator.getActualServiceID(key);

			if (serviceID != actualServiceID){

				continue;
			} else {
				ServiceJar svcJar = (ServiceJar) serviceTable.get(key);
				// State 2 is the value the javadoc calls ACTIVE. The loop stops at the first
				// match; otherwise the result keeps its starting value of -1.
				if (2 == svcJar.getServiceState()) {
					activeServiceIntVersion = svcJar.getIntegerServiceVersion();
					break;
				}
			}
		}

		traceService.trace(0, -1, sourceClass,
					"getActiveServiceIntVersion",
					"OUT: ServiceID - Non-Integrated = " + serviceID + " Active Int Version = " + activeServiceIntVersion );
		return activeServiceIntVersion;
	}



	/**
	 * Gets the service jar object from the internal service table offered by it
	 * @param serviceId The integer version of the service id for which ServiceJar object is needed.
	 * @returns The service jar corresponding to the given service id.
	 * @exception UnrecognisedServiceException
	 */
	public ServiceJar getService(int serviceId)
			throws UnrecognisedServiceException {
		// The key is boxed to Integer to match the table's keys. The caller passes the integrated
		// id, not the plain one. A missing entry raises an exception instead of returning null.
		ServiceJar svcJar = (ServiceJar) serviceTable.get(new Integer(serviceId));
		if (null == svcJar) {
			throw new UnrecognisedServiceException("UNKNOWN SERVICE ID");
		}
		return svcJar;
	}

	/**
	 * 
	 * @returns The collection of services jars
	 */
	@Override
	public Enumeration getAllServices() {
		// Returns the Hashtable's own enumeration of ServiceJar values, not a snapshot.
		return serviceTable.elements();
	}

	/**
	 * Gets all the names of the services 
	 * @returns A array of strings of names of the service in the service jars.
	 */
	public String[] getAllServiceNames() {
        if (0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, sourceClass,
				"getAllServiceNames()", "Number of Elements - "
						+ this.serviceTable.size());
        }
		Collection serviceJarCollection = this.serviceTable.values();
		Iterator iterator = serviceJarCollection.iterator();
		// The array is sized from the table before iterating, and it is filled in the table's
		// iteration order, which is unspecified.
		String[] serviceNamesArray = new String[this.serviceTable.size()];
		int i = 0;
		while (iterator.hasNext()) {
			ServiceJar serviceJar = (ServiceJar) iterator.next();
			serviceNamesArray[i] = serviceJar.getServiceName();
			i++;
		}
		return serviceNamesArray;
	}

    /**
     * Gets the services list. This includes the service Id, version ,state of the services.
     * @return The ServiceInfo array which contains the services list and its state.
     */
    public ServiceInfo[] getServicesList()
    {
    	traceService.trace(0, -1,
                           "EMSDeploymentManager.java", "getServicesList()", "IN");
		Collection serviceJarCollection = this.serviceTable.values();
		Iterator iterator = serviceJarCollection.iterator();
		ServiceInfo[] serviceInfoList = new ServiceInfo[this.serviceTable.size()];
		int i = 0;
		while (iterator.hasNext()) {
			ServiceJar serviceJar = (ServiceJar) iterator.next();
			// Each entry pairs the plain service id with the integer version and the current state
			// number of the jar.
			serviceInfoList[i] = new ServiceInfo(serviceJar.getServiceID() , serviceJar.getIntegerServiceVersion(), serviceJar.getServiceState()) ;
			i++;
		}
		traceService.trace(0, -1,
                          "EMSDeploymentManager.java", "getServicesList()", "OUT");
		return serviceInfoList;
    }

	/**
	 * Gets the service jar state of the service jar object for the given id.
	 * @param serviceId
	 * @exception UnrecognisedServiceException
	 */
	public int getServiceState(int serviceId)
			throws UnrecognisedServiceException {
		// Same lookup-or-throw pattern as getService, keyed by the integrated id.
		ServiceJar serviceJar = (ServiceJar) serviceTable.get(new Integer(serviceId));
		if (null == serviceJar) {
			throw new UnrecognisedServiceException("UNKNOWN SERVICE ID");
		}
		return serviceJar.getServiceState();
	}

	/**
	 * Gets the service profile of the service jar object for the given id.
	 * @param serviceId
	 * @exception UnrecognisedServiceException
	 */
	public ServiceProfile getServiceProfile(int serviceId)
			throws UnrecognisedServiceException {
		// Same lookup-or-throw pattern. The profile returned is the one that startSynchronously or
		// upgradeSynchronously loaded from the database.
		ServiceJar serviceJar = (ServiceJar) serviceTable.get(new Integer(serviceId));
		if (null == serviceJar) {
			throw new UnrecognisedServiceException("UNKNOWN SERVICE ID");
		}
		return serviceJar.getServiceProfile();
	}

	/**
	 * Creates a subscriber profile
	 * @param subscriber Subscriber object for getting profile parameters.
	 * @param serviceId Service id for which the profile to be created.
	 * @return The created profile.
	 * @exception UnrecognisedServiceException
	 */
	@Override
	public SubscriberProfile createSubscriberProfile(Subscriber subscriber,
			int serviceId) throws UnrecognisedServiceException {
		
        if (0 >= TraceServiceImpl.getCurrentLevel()){
            traceService.trace(0, -1, sourceClass, "createSubscriberProfile()", "Service Id - "+serviceId);
        }
		ServiceJar serviceJar = (ServiceJar) serviceTable.get(new Integer(serviceId));
		if (null == serviceJar) {
			throw new UnrecognisedServiceException("UNKNOWN SERVICE ID");
		}
		// The jar builds the profile. The id is passed through unchanged.
		SubscriberProfile subscriberProfile = serviceJar.createSubscriberProfile(subscriber,
				serviceId);
		return subscriberProfile;
	}

	/**
	 * Creates a subscriber profile
	 * @param serviceId Service id for which the profile to be created.
	 * @return The created profile.
	 * @exception UnrecognisedServiceException
	 */
	@Override
	public SubscriberProfile createSubscriberProfile(int serviceId)
			throws UnrecognisedServiceException {
        if (0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0, -1, sourceClass,
    				"createSubscriberProfile()","Service Id - "+serviceId);
        }		
		ServiceJar serviceJar = (ServiceJar) serviceTable.get(new Integer(serviceId));
		if (null == serviceJar) {
			throw new UnrecognisedServiceException("UNKNOWN SERVICE ID");
		}
		// Same as the two-argument overload, but without subscriber data.
		SubscriberProfile subscriberProfile = serviceJar.createSubscriberProfile(serviceId);
		return subscriberProfile;
	}

	/** 
	 *  This method changes the internal state of the DeploymentManager
	 *  into the new state provided as parameter 
	 *  @param newState The new state to change to.
	 */
	@Override
	public void changeState(MComponentState newState)
			throws UnableToChangeStateException {
		
        if (1 >= TraceServiceImpl.getCurrentLevel()){
            traceService.trace(1, -1, sourceClass,
    				"changeState()","New State - "+newState.getValue());
        }		
		// Handles the values 0, 1, 2 and 5. Any other value falls out of the switch silently and
		// leaves state unchanged.
		switch (newState.getValue()
					) {
			case 0:
				try {
					// initialize runs only when the manager is in state 2, which is the starting
					// value. A second request for 0 while already loaded does nothing.
					if (2 == state) {
						initialize();
						// state is updated only after initialize returns. A failure leaves state
						// at 2, and the cause is wrapped in UnableToChangeStateException.
						state = 0;
					}
				} catch (SleeException e) {
					throw new UnableToChangeStateException(
							"INITIALIZATION ERROR::" + e.getMessage());
				}
				break;
			case 1:
				// obtain the services from EMS and register with dispatcher.
				if (state == 0) {
					// restoreServices catches its own errors, so state becomes 1 even when some
					// services could not be restored.
					restoreServices();
					state = 1;
				} else {
					throw new UnableToChangeStateException(
							"ONLY STATE CHANGE FROM LOADED to RUNNING ALLOWED");
				}
				break;
            // Moving to 2 neither unloads services nor clears the table. The next request for 0
            // runs initialize again, and that replaces serviceTable with an empty one.
            case 2 : 

                state = 2 ; 
                break ; 

			// State 5 can be reached only internally; an external request for it is refused.
			case 5:
				throw new UnableToChangeStateException(
						"CANNOT EXTERNALLY CHANGE STATE TO ERROR");
		}
	}

	/** 
	 *  Traces every given parameter as not being a configuration parameter
	 *  of the deployment manager.
	 *  @param opType Type of operation which made this method to be called.
	 */
	@Override
	public void updateConfiguration(Pair configData[], OperationType opType)
			throws UnableToUpdateConfigException {
        if (0 >= TraceServiceImpl.getCurrentLevel())        
    		traceService.trace(0, -1, sourceClass,
    				"updateConfiguration()","");
		// No parameter is accepted. Each pair is traced at level 2 and skipped, and nothing is
		// thrown, so an empty array just produces the entry trace.
		for (int i = 0; i < configData.length; i++) {
			// Both halves of the pair are cast to String, so a pair holding any other type raises
			// ClassCastException here.
			String tmpParamName = (String) configData[i].getFirst();
			String tmpParamValue = (String) configData[i].getSecond();
            if (2 >= TraceServiceImpl.getCurrentLevel())            
			traceService.trace(2, -1, sourceClass, "updateConfiguration()", tmpParamName
							+ "::"
							+ tmpParamValue
							+ "IS NOT A CONFIG PARAMETER OF DEPLOYMENT MANAGER SERVICE");
		}
	}

	/**
	 * Thin wrappers over VersionTranslator. They translate between a plain id plus version and the
	 * integrated id that keys serviceTable, serviceOidMap and the dispatcher calls.
	 */
	private int getIntServiceID(int serviceID, int version) {
		return VersionTranslator.getIntServiceID(serviceID, version);
	}

	private int getActualServiceID(int intServID) {
		return VersionTranslator.getActualServiceID(intServID);
	}

	private int getServiceVersion(int intServID) {
		return VersionTranslator.getIntegerVersion(intServID);
	}

	/**
	 * Loads the settings and collaborators that every later operation depends on. Its order
	 * matters: the table and the dispatcher must exist before restoreServices runs.
	 */
	private void initialize() throws SleeException {
        if (1 >= TraceServiceImpl.getCurrentLevel())        
		traceService.trace(1, -1, sourceClass,
                "initialize()","Initializing Deployment Manager .........");
		try {
			// A missing directory setting makes endsWith throw. The catch below turns that into a
			// SleeException.
			this.serviceDir = configReposit.getValue(ParameterName.SLEE_SERVICE_DIR);
			// Appending the separator lets later code write serviceDir + serviceID directly. For
			// example, "/srv/svc" becomes "/srv/svc/" before "12" is added.
			if (!serviceDir.endsWith(File.separator)) {
				serviceDir += File.separator;
			}
			this.usageService = BaseContext.getUsageService();
			this.dbAccessService = BaseContext.getDbAccessService();
			//get Dispatchers reference
			this.dispatcher = SleeInternalContext.getGenericDispatcher();
			// Creating a new table here discards any jars loaded before an earlier move to state
			// 2.
			serviceTable = new Hashtable();
		} catch (Exception e) {
            // Any failure while fetching the directory or the services is traced at level 5 and
            // rethrown with only its message.
            if (5 >= TraceServiceImpl.getCurrentLevel())            
			traceService.trace(5, -1, sourceClass, "initialize()", e.getMessage());
			throw new SleeException(e.getMessage());
		}
        String subsysIdStr = configReposit.getValue(ParameterName.SUBSYSTEM_ID);
        try
        {
        configReposit.getValue(ParameterName.SUBSYSTEM_ID);
        // Integer.parseInt throws NumberFormatException for a null or non-numeric value. Both
        // cases end initialization with a SleeException, and serviceOidMap is left as it was.
        this.subsysId = Integer.parseInt(subsysIdStr);
        }
        catch (NumberFormatException nfe){
            
            if (5 >= TraceServiceImpl.getCurrentLevel())            
            traceService.trace(5, -1, sourceClass,
            "initialize()","Error fetching the subsystem id from the config repository.  Not initializing deployment manager");
            throw new SleeException("Error fetching susbystem id from the config repository.");
        }
        // The OID map is created only after every earlier step has succeeded.
        this.serviceOidMap = new Hashtable() ; 
	}

	/**
	 * Rebuilds the in-memory state from EMS in three passes, by state value 0, 1 and 2. The inline
	 * comments name these INSTALLED, READY and ACTIVE. Each pass has its own try, so failing to
	 * fetch one list does not skip the others.
	 */
	public void restoreServices() {
        
		traceService.trace(0, 0, sourceClass,
				"restoreServices()", "restoreServices IN");
 
 	try {
        traceService.trace(0, 0, sourceClass,
                "restoreServices()", "restoreServices IN try");
    	// Get List of Installed services
    	ServiceInfo[] serviceInfoArr = SleeInternalContext.getAgent().getServicesListFromEMS(0) ;
        traceService.trace(0, 0, sourceClass,
                "restoreServices()", "SERVICES IN INSTALLED STATE =" + serviceInfoArr.length );
        String[] labels = new String[1];
        // This is the same label string that retrieveJarFromEMS passes to the agent.
        labels[0] = "bp.slee.service";
        // Each service gets its own try, so one bad service does not stop the others from being
        // restored.
        for (int i = 0; i< serviceInfoArr.length; i++) {
        	try {
			this.installSynchronously(serviceInfoArr[i].getServiceID(), serviceInfoArr[i].getServiceVersion(), labels) ;
        	}catch (Exception e) {
			e.printStackTrace() ; 
            traceService.trace(5, 1, sourceClass,
                "restoreServices()", "Exception in restoring service with ServiceID  =" + 
					serviceInfoArr[i].getServiceID() + "Service Version =" +serviceInfoArr[i].getServiceVersion() );
        	}
        }
    }catch (Exception e) {
            e.printStackTrace() ; 
            traceService.trace(0, 0, sourceClass,
                "restoreServices()", "Exception =" + e.getMessage() );
    }
	try {
        traceService.trace(0, 0, sourceClass,
                "restoreServices()", "restoreServices IN try");
    	// Get List of READY services
    	ServiceInfo[] serviceInfoArr = SleeInternalContext.getAgent().getServicesListFromEMS(1) ;
        traceService.trace(0, 0, sourceClass,
                "restoreServices()", "SERVICES IN READY STATE =" + serviceInfoArr.length );
        for (int i = 0; i< serviceInfoArr.length; i++) {
        	try {
			this.startSynchronously(serviceInfoArr[i].getServiceID(), serviceInfoArr[i].getServiceVersion()) ;
        	}catch (Exception e) {
			e.printStackTrace() ; 
            traceService.trace(5, 1, sourceClass,
                "restoreServices()", "Exception in restoring service with ServiceID  =" + 
					serviceInfoArr[i].getServiceID() + "Service Version =" +serviceInfoArr[i].getServiceVersion() );
        	}
        }
    }catch (Exception e) {
            e.printStackTrace() ; 
            traceService.trace(0, 0, sourceClass,
                "restoreServices()", "Exception =" + e.getMessage() );
    }
	// Services recorded as ACTIVE need both steps run in order.
	try {
    	// Get List of Active services
    	ServiceInfo[] serviceInfoArr = SleeInternalContext.getAgent().getServicesListFromEMS(2) ;
        traceService.trace(0, 0, sourceClass,
                "restoreServices()", "SERVICES IN ACTIVE STATE =" + serviceInfoArr.length );
        for (int i = 0; i< serviceInfoArr.length; i++) {
        	try {
			// Start must come first: it puts the jar into serviceTable. Without the jar,
			// activateSynchronously keeps its default transition code of 2 and rejects the
			// request.
			this.startSynchronously(serviceInfoArr[i].getServiceID(), serviceInfoArr[i].getServiceVersion() ) ;
			this.activateSynchronously(serviceInfoArr[i].getServiceID(), serviceInfoArr[i].getServiceVersion()) ;
        	}catch (Exception e) {
			e.printStackTrace() ; 
            traceService.trace(5, 1, sourceClass,
                "restoreServices()", "Exception in restoring service with ServiceID  =" + 
					serviceInfoArr[i].getServiceID() + "Service Version =" +serviceInfoArr[i].getServiceVersion() );
        	}
        }
    }catch (Exception e) {
            e.printStackTrace() ; 
            traceService.trace(0, 0, sourceClass,
                "restoreServices()", "Exception =" + e.getMessage() );
    }
		traceService.trace(0, 0, sourceClass,
				"restoreServices()", "restoreServices OUT");
    }

	/**
	 * Delete the service directory of a given service on the server
	 * @param jarPath The directory holding the service jar.
	 */
	  private void deleteJar(String jarPath) {
		 // Deletes only the direct children of the directory, then the directory itself. A child
		 // directory that still holds files fails to delete, and so does the parent.
		 boolean dirDeleted = false;
		
       traceService.trace(0, -1, sourceClass, "deleteJar()",
   		           "Jar Path ="+jarPath);
		  
		  try {
  			File path = new File(jarPath);
  			// A path that does not exist is a no-op.
  			if (path.exists()) {
  				// listFiles returns null when the path is not a directory. The resulting exception
  				// is caught and traced below.
  				File[] fileArray = path.listFiles();
  				for (int i = 0; i < fileArray.length; i++) {
  				   traceService.trace(2, -1, sourceClass, "deleteJar()", "DELETING FILE: " + fileArray[i].toString());
  				   fileArray[i].delete(); 
  				}
  				dirDeleted = path.delete();									
  			}	
    
		  }
		  catch (Exception e) {
				// Errors are traced and never rethrown, so callers continue whether or not the
				// files are gone.
				e.printStackTrace();
				traceService.trace(5, -1, sourceClass,
				           "deleteJar()",e.getMessage());
		  }
	  }

	/**
	 * Writes the jar stream to serviceDir/serviceID/actualVersion/jarName and returns that path.
	 * For example, with serviceDir "/srv/", id 12, an actual version string of "2.1" and jar
	 * "a.jar", the result is "/srv/12/2.1/a.jar".
	 */
	public String downloadService(ServiceJarInfo serviceJarInfo)
			throws DeploymentException {
        traceService.trace(0, 0, sourceClass,
            "downloadService()", "Downloading Service =" + serviceJarInfo.serviceJarName );
        traceService.trace(0, -1, sourceClass, "downloadService",
                   "OUT "+"Service Jar Info "+"is: Jar Name = "+serviceJarInfo.serviceJarName+ " Service " +
                   "ID = " + serviceJarInfo.serviceID + " ServiceVersion = " + serviceJarInfo.serviceVersion);
		try {
            
    		// Uses the plain service id and the version string from VersionTranslator, not the
    		// integrated id. deleteJar callers rebuild this same directory path.
    		String pathName = this.serviceDir + serviceJarInfo.serviceID + "/" +
    					VersionTranslator.getActualVersion(serviceJarInfo.serviceVersion);
            traceService.trace(0, 0, sourceClass,
                "downloadService()", "Path Name = " + pathName ); 
    		File path = new File(pathName);
    		// Missing parent directories are created as needed. An existing directory is reused.
    		if (!path.exists()) {
    			boolean success = path.mkdirs();
    			// mkdirs returns false when it cannot create the tree. The DeploymentException
    			// thrown here is caught below and rethrown with the same message.
    			if (!success) {
    				throw new DeploymentException(
    						"INSUFFICIENT WRITE PRIVILEGES::COULD NOT CREATE THE DIRECTORY "
    								+ path);
    			}
    		}
			// FileOutputStream replaces any existing file of the same name, so a repeated download
			// overwrites the earlier jar.
			BufferedOutputStream buffOutputStream = new BufferedOutputStream(
					new FileOutputStream(path + "/" + serviceJarInfo.serviceJarName));
			// Rebuilt from the same parts as the file written above, so the returned name matches
			// the file on disk.
			String completeJarName = this.serviceDir + serviceJarInfo.serviceID + "/" +
					VersionTranslator.getActualVersion(serviceJarInfo.serviceVersion) + "/" +
					serviceJarInfo.serviceJarName;
			BufferedInputStream buffInputStream = new BufferedInputStream(serviceJarInfo.jarInputStream);
			int inputByte;
			// Copies one byte at a time until read returns -1 at end of stream. The buffered
			// wrappers keep this from being one system call per byte.
			while ((inputByte = buffInputStream.read()) != -1) {
				buffOutputStream.write(inputByte);
			}
			// Closes the caller's input stream as well as the new file.
			buffInputStream.close();
			buffOutputStream.close();
			return completeJarName;
		} catch (Exception e) {
            e.printStackTrace() ; 
            traceService.trace(0, 0, sourceClass,
                "downloadService()", "Exception in Downloading ,Exception =" + e.getMessage() );
			throw new DeploymentException(e.getMessage());
		}
	}

	/**
	 * Gets the  directory where services are deployed.
	 * @returns The String(note that this may return null). 
	 */
	@Override
	public String getServiceDeploymentDirectory() {
		// Returns null before initialize has run. Once set, the value ends with the file
		// separator.
		return this.serviceDir;
	}

    /**
     * The lookup compares names exactly and is case-sensitive. It returns the descriptor of the
     * first match in table order, or null when no jar has that name. The name is the jar file name
     * that startSynchronously set.
     */
    public ServiceDescriptor getServiceDescriptorByServiceName(String serviceName) {
		
        Collection serviceJarCollection = this.serviceTable.values();
		Iterator iterator = serviceJarCollection.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			ServiceJar svcJar = (ServiceJar)iterator.next();
			if (svcJar.getServiceName().equals(serviceName)){
                return svcJar.getServiceDescriptor();
            }
			i++;
		}
		return null;
	}

	/**
	 * Install the service.
	 */
	public void install(int serviceID, int serviceVersion, String [] labels) {
		// Returns as soon as the thread has started. The result reaches the manager agent later,
		// through the callbacks made by installSynchronously.
		traceService.trace(0, 0, sourceClass,
				"install()", "install IN serviceID " + serviceID + " serviceVersion " + serviceVersion );

		ServiceDeploymentThread serviceDeploymentThread = new ServiceDeploymentThread() ; 
		// The install request goes through its own setter so that it can carry the label array.
		serviceDeploymentThread.setInstallContext(serviceID, serviceVersion, labels) ; 
		serviceDeploymentThread.start() ; 

		traceService.trace(0, 0, sourceClass,
				"install()", "install OUT");
	}

	/**
	 * Starts the service.
	 */
	public void start(int serviceID, int serviceVersion) {
		traceService.trace(0, 0, sourceClass,
				"start()", "start IN serviceID " + serviceID + " serviceVersion " + serviceVersion);
		ServiceDeploymentThread serviceDeploymentThread = new ServiceDeploymentThread() ; 
		// The third argument, the old version, is 0 for every operation except an upgrade.
		serviceDeploymentThread.setContext(serviceID, serviceVersion, 0, ServiceDeploymentThread.START) ; 
		serviceDeploymentThread.start() ; 
        traceService.trace(0, 0, sourceClass,
                "start()", "start OUT");
	}

	/**
	 * Activate the service.
	 */
	public void activate(int serviceID, int serviceVersion) {
		traceService.trace(0, 0, sourceClass,
				"activate()", "activate IN");
		ServiceDeploymentThread serviceDeploymentThread = new ServiceDeploymentThread() ; 
		// The thread carries the request to the synchronous activate step; this call does not wait
		// for it.
		serviceDeploymentThread.setContext(serviceID, serviceVersion, 0, ServiceDeploymentThread.ACTIVATE) ; 
		serviceDeploymentThread.start() ; 
        traceService.trace(0, 0, sourceClass,
                "activate()", "activate OUT");
	}

	/**
	 * Deactivate the service.
	 */
	public void deactivate(int serviceID, int serviceVersion) {
		traceService.trace(0, 0, sourceClass,
				"deactivate()", "deactivate IN");
		ServiceDeploymentThread serviceDeploymentThread = new ServiceDeploymentThread() ; 
		// The thread carries the request to the synchronous deactivate step.
		serviceDeploymentThread.setContext(serviceID, serviceVersion, 0, ServiceDeploymentThread.DEACTIVATE) ; 
		serviceDeploymentThread.start() ; 
        traceService.trace(0, 0, sourceClass,
                "deactivate()", "deactivate OUT");
	}

	/**
	 * Stop the service.
	 */
	public void stop(int serviceID, int serviceVersion) {
		traceService.trace(0, 0, sourceClass,
				"stop()", "stop IN");
		ServiceDeploymentThread serviceDeploymentThread = new ServiceDeploymentThread() ; 
		// The thread carries the request to the synchronous stop step.
		serviceDeploymentThread.setContext(serviceID, serviceVersion, 0, ServiceDeploymentThread.STOP) ; 
		serviceDeploymentThread.start() ; 
        traceService.trace(0, 0, sourceClass,
                "stop()", "stop OUT");
	}

	/**
	 * Upgrades the service from oldServiceVersion to newServiceVersion
	 * on a separate deployment thread.
	 */
	public void upgrade(int serviceID, int oldServiceVersion, int newServiceVersion) {
		traceService.trace(0, 0, sourceClass,
				"upgrade()", "upgrade IN");
		ServiceDeploymentThread serviceDeploymentThread = new ServiceDeploymentThread() ; 
		// The new version takes the usual version slot and the old version goes in the extra slot,
		// the opposite of this method's parameter order.
		serviceDeploymentThread.setContext(serviceID, newServiceVersion, oldServiceVersion, ServiceDeploymentThread.UPGRADE) ; 
		serviceDeploymentThread.start() ; 
        traceService.trace(0, 0, sourceClass,
                "upgrade()", "upgrade OUT");
	}

	/**
	 * Undeploy the service.
	 */
	public void undeploy(int serviceID, int serviceVersion) {
		traceService.trace(0, 0, sourceClass,
				"undeploy", "IN: serviceID = " + serviceID + " serviceVersion = " + serviceVersion  );
		ServiceDeploymentThread serviceDeploymentThread = new ServiceDeploymentThread() ; 
		// Like the others, this only queues the work on a new thread.
		serviceDeploymentThread.setContext(serviceID, serviceVersion, 0, ServiceDeploymentThread.UNDEPLOY) ; 
		serviceDeploymentThread.start() ; 
        traceService.trace(0, 0, sourceClass,
                "undeploy", "OUT");
	}

	/**
	 * Only writes the jar to disk and reports the service as installed. No ServiceJar is built and
	 * nothing is added to serviceTable, so any later start downloads the jar again.
	 */
	void installSynchronously(int serviceID, int serviceVersion, String [] labels) {
		traceService.trace(0, 0, sourceClass,
				"installSynchronously()", "installSynchronously IN serviceID " + serviceID + " serviceVersion " + serviceVersion );
		// No step is ever flagged here, so the rollback in the catch block undoes nothing.
		boolean [] bSteps = new boolean [7] ; 
		ServiceJar serviceJar  = null ; 
		try {
			int intServiceID = getIntServiceID(serviceID, serviceVersion);
			// With no jar in the table, the code defaults to 1, meaning go ahead with the install.
			int transitionCode = 1;
			
			serviceJar = (ServiceJar) serviceTable.get(new Integer(intServiceID));

			if ( serviceJar != null ) { 
     			traceService.trace(0, 0, sourceClass,
						"installSynchronously()", "Repeated start attempt for serviceId : IntServiceID " + serviceID + " : " + intServiceID );
				//Same Service ID (either new or included) and version.
				transitionCode = StateTransition.verifyStateTransition(serviceJar.getServiceState(), 1, 1);
			}

			switch (transitionCode) {
				case 0:
					break;

				case 1:
					String serviceInDB = configReposit
							.getValue(ParameterName.DB_SERVICE_REPOSITORY);
					boolean getServiceJarFromEMS = true;
					// The database is used only when the setting, trimmed, equals "yes" in any
					// case. A null or any other value selects EMS.
					if (null != serviceInDB && 0 == serviceInDB.trim().compareToIgnoreCase("yes"))
						getServiceJarFromEMS = false ; 
					ServiceJarInfo serviceJarInfo = null;
	
					if ( true == getServiceJarFromEMS ) 
						serviceJarInfo = retrieveJarFromEMS(serviceID,serviceVersion);
					else { 
						// get from the database.
						serviceJarInfo = retrieveJarFromDB(serviceID, serviceVersion) ; 
					}
					// The returned path is not needed here, because nothing is loaded from it.
					downloadService(serviceJarInfo);
					break ; 
				
			
				case 2:
					throw new DeploymentException("Service Not in INSTALLED/READY State");
	
				default:
					throw new DeploymentException("Service Not in INSTALLED/READY State");
			}
			((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceInstalled(serviceID, serviceVersion   ) ; 
		} catch (Exception e) {
			traceService.trace(5, -1, sourceClass,
		                "installSynchronously()", e.getMessage() );
			e.printStackTrace() ; 
			try {
				// Gets here with serviceJar either null or unchanged from the table, and with no
				// flagged steps.
				stopInSteps(serviceJar, bSteps) ; 
			}catch(Exception ex) { ex.printStackTrace() ; }
			((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceNotInstalled(serviceID, serviceVersion ) ; 
		}
		traceService.trace(0, 0, sourceClass,
				"installSynchronously()", "installSynchronously OUT: " + this.serviceTable );
	}

	/**
	 * Builds and registers a running ServiceJar. The steps run in a fixed order, and each one sets
	 * its bSteps flag once it succeeds, so a failure undoes only the work already done.
	 */
	void startSynchronously(int serviceID, int serviceVersion) {
		traceService.trace(0, 0, sourceClass,
				"startSynchronously()", "startSynchronously IN serviceID " + serviceID + " serviceVersion " + serviceVersion);
		boolean [] bSteps = new boolean [7] ; 
		ServiceJar serviceJar  = null ; 
		try {
			int intServiceID = getIntServiceID(serviceID, serviceVersion);
			int transitionCode = 1;
			
			boolean serviceAlreadyInstalled = false ; 
			
			// Looked up by the integrated id. When there is no entry, the transition code stays 1
			// and the service is loaded from scratch.
			serviceJar = (ServiceJar) serviceTable.get(new Integer(intServiceID));

			if ( serviceJar != null ) { 
     			traceService.trace(0, 0, sourceClass,
						"startSynchronously()", "Repeated start attempt for serviceId : IntServiceID " + serviceID + " : " + intServiceID );
				// Uses the same transition check as installSynchronously, so a jar already in the
				// table either skips the work (0) or is rejected.
				transitionCode = StateTransition.verifyStateTransition(serviceJar.getServiceState(), 1, 1);
				if ( 0 == serviceJar.getServiceState() ) { 
     				traceService.trace(0, 0, sourceClass,
						"startSynchronously()", "Should not come here.");
					serviceAlreadyInstalled = true ; 
				}
			}

			switch (transitionCode) {
				case 0:
					break;

				case 1:
					String serviceInDB = configReposit
							.getValue(ParameterName.DB_SERVICE_REPOSITORY);
					boolean getServiceJarFromEMS = true;
					if (null != serviceInDB && 0 == serviceInDB.trim().compareToIgnoreCase("yes"))
						getServiceJarFromEMS = false ; 
					ServiceJarInfo serviceJarInfo = null;
	
					if ( true == getServiceJarFromEMS ) 
						serviceJarInfo = retrieveJarFromEMS(serviceID,serviceVersion);
					else { 
						// get from the database.
						serviceJarInfo = retrieveJarFromDB(serviceID, serviceVersion) ; 
					}
					// downloadService returns the absolute jar path, which is turned into a jar
					// URL below.
					String completeJarName = downloadService(serviceJarInfo);
					// The jar:file:...!/ form addresses the root of the archive's contents. For
					// example, "/srv/12/2.1/a.jar" becomes "jar:file:/srv/12/2.1/a.jar!/".
					String localURL = "jar:file:" + completeJarName + "!/";

					serviceJar = new ServiceJar();
					serviceJar.setServiceID(serviceID);
					serviceJar.setServiceVersion(serviceVersion);
					// The jar file name becomes the service name that the name-based lookups match
					// against.
					serviceJar.setServiceName(serviceJarInfo.serviceJarName);
					serviceJar.initialize(localURL);
					bSteps[SERVICE_JAR_INIT] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"startSynchronously()", "SERVICE_JAR_INIT");
	
					// The profile is keyed by the integrated id, not the plain id.
					serviceJar.getServiceProfile().setServiceId(
							getIntServiceID(serviceID, serviceVersion));
					try {
					    serviceJar.getServiceProfile().loadFromDb();
					    serviceJar.getServiceProfile().initialize(serviceJar.getServiceDescriptor());
					} catch (SleeException se) {
					    throw new UnableToChangeStateException("Could not load service profile params from db.");
					}
	
					// The table entry goes in before the EMS and registry steps, so those steps
					// and the rollback can both find the jar.
					this.serviceTable.put(new Integer(getIntServiceID(
							serviceID, serviceVersion)), serviceJar);
					bSteps[SERVICE_TABLE_PUT] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"startSynchronously()", "SERVICE_TABLE_PUT");
					System.out.println(" Call to dispatcher.serviceStateChanged");
					// The dispatcher first gets state 0, the value the upgrade path's trace calls
					// INSTALLED. No flag records this call; rollback resets the dispatcher to 0
					// only when DISPATCHER_STATE_CHANGED is set.
					this.dispatcher.serviceStateChanged(serviceJar.getIntServiceID(),
							0, serviceJar.getServiceDescriptor());
	
					System.out.println("Before calling addServiceInEms");
					// Creates the EMS sub-component and stores its OID in serviceOidMap under the
					// integrated id.
					this.addServiceInEms(serviceJar);
					System.out.println("After calling addServiceInEms");
					bSteps[ADD_IN_EMS] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"startSynchronously()", "ADD_IN_EMS");
	
					this.usageService.registerService(serviceJar.getServiceDescriptor());
					bSteps[USAGE_SERVICE_REGISTER] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"startSynchronously()", "USAGE_SERVICE_REGISTER");
					// The cast expects BaseContext to return an AlarmServiceImpl. A
					// ClassCastException would be caught below and rolled back like any other
					// failure.
					AlarmService alarmService = (AlarmServiceImpl) BaseContext.getAlarmService();
					alarmService.registerService(serviceJar.getServiceDescriptor());
					bSteps[ALARM_SERVICE_REGISTER] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"startSynchronously()", "ALARM_SERVICE_REGISTER");
					// State 1 is reported last, so the dispatcher sees the service as started only
					// after every registration has succeeded.
					this.dispatcher.serviceStateChanged(serviceJar.getIntServiceID(), 1,
											   serviceJar.getServiceDescriptor()) ; 
					bSteps[DISPATCHER_STATE_CHANGED] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"startSynchronously()", "DISPATCHER_STATE_CHANGED");
		
					break ; 
				
			
				case 2:
					throw new DeploymentException("Service Not in INSTALLED/READY State");
	
				default:
					throw new DeploymentException("Service Not in INSTALLED/READY State");
			}
			((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceStarted(serviceID, serviceVersion   ) ; 
		} catch (Exception e) {
			traceService.trace(5, -1, sourceClass,
		                "startSynchronously()", e.getMessage() );
			e.printStackTrace() ; 
			try {
				// Any exception from the rollback is printed and ignored. The agent is still told
				// that the start failed.
				stopInSteps(serviceJar, bSteps) ; 
			}catch(Exception ex) { ex.printStackTrace() ; }
			((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceNotStarted(serviceID, serviceVersion ) ; 
		}
		traceService.trace(0, 0, sourceClass,
				"startSynchronously()", "startSynchronously OUT: " + this.serviceTable );
	}

	
	/**
	 * Moves a started jar to state 2. If UpgradeRegistrar has an upgrade pending for this version,
	 * it also retires the old version first.
	 */
	void activateSynchronously(int serviceID, int serviceVersion) {
		traceService.trace(0, 0, sourceClass,
				"activateSynchronously()", "activateSynchronously IN: [serviceId] : [version] "+serviceID+ " : "+serviceVersion);
		ServiceJar serviceJar = null;
		boolean bJarStart = false ; 
		
		try {
			int intServiceID = getIntServiceID(serviceID, serviceVersion);
			
			serviceJar = (ServiceJar) serviceTable.get(new Integer(intServiceID));
			
			traceService.trace(0, 0, sourceClass,
				 	   "activateSynchronously()", "IntServiceId : serviceJar "+intServiceID+ " : " + serviceJar);			
			
			// Defaults to 2, so a version that was never started is rejected with a
			// DeploymentException.
			int transitionCode = 2;

			if ( serviceJar != null ) { 
     			traceService.trace(0, 0, sourceClass,
						"activateSynchronously()", "Repeated start attempt for serviceId : IntServiceID " + serviceID + " : " + intServiceID );
				// Checks the transition with the arguments 2 and 2. As elsewhere, 0 means nothing
				// to do and 1 means proceed.
				transitionCode = StateTransition.verifyStateTransition(serviceJar.getServiceState(), 2, 2);
			}

			switch (transitionCode) {
				case 0:
					break;

				case 1:
					serviceJar.start();
					// Records that the jar was started, so the catch block knows it must shut the
					// jar down on a later failure.
					bJarStart = true ;
					int oldVersion = -100; // -100 as default invalid value.
					boolean serviceUpgradedAtStandby = false ; 
					
					try {
                       	// Per the comment below, this throws IllegalArgumentException when no
                       	// upgrade is pending. That exception is the branch to plain activation.
                       	oldVersion = UpgradeRegistrar.getCurrentVersion(serviceID, serviceVersion);
                       	
                        traceService.trace(0, 0, sourceClass, "activateSynchronously", "Old Version in ACTIVE State = " + oldVersion);
                        // The above call throws an exception if no Upgrade is in progress.
                    	
                        if(oldVersion == -1){ 
                        	/* No old version: this call to activate was the result of an upgrade operation
                        	 * and not an activation.
                        	 */
                            traceService.trace(0, 0, sourceClass, "activateSynchronously", "Upgrade was in progress with NO ACTIVE Service Version.");
                    	}else {
                            traceService.trace(0, 0, sourceClass, "activateSynchronously", "Upgrade was in progress with ACTIVE Service Version.");
                    		/* Upgrade was in progress and there is an old version (in ACTIVE State) that needs to be DEACTIVATED .*/
                    		deactivateSynchronously(serviceID, oldVersion);
                    		traceService.trace(0, 0, sourceClass, "activateSynchronously", "Older Version " + oldVersion + " has been deactivated.");
                    		
                    		//Now to stop the older Version.
                    		boolean[] bSteps = new boolean[7] ;
                    		for( int i = 0 ; i< 7 ; i++){
                    			bSteps[i] = true;
                    		}
                    		bSteps[DISPATCHER_STATE_CHANGED] = false ;	
                    		
                    		// If the old version is not in the table, stopInSteps returns at once
                    		// on its null check.
                    		ServiceJar oldServiceJar = (ServiceJar) serviceTable.get(new Integer(this.getIntServiceID(serviceID, oldVersion)));
                    		this.stopInSteps( oldServiceJar , bSteps );
                    		traceService.trace(0, 0, sourceClass, "activateSynchronously", "Older Version " + oldVersion + " has been stopped.");

                            ((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceStopped(serviceID, oldVersion);
                            // Delete old service jar from the server.
                            deleteJar(serviceDir+serviceID + "/"+VersionTranslator.getActualVersion(oldVersion));
                    	}
                    	
                    	// At this point either Older version deactivated or UPGRADE was in progress and no older version was active. 
					    // Replace the old version by the new version in the dispatcher.
						
						int oldIntServiceID = getIntServiceID(serviceID, oldVersion);
						this.dispatcher.updateServiceVersion(intServiceID, oldIntServiceID, serviceJar.getServiceDescriptor()) ;
						UpgradeRegistrar.upgradeComplete(serviceID, serviceVersion);	
				        // When both the fault-tolerance mode and the role have these values, the
				        // flag is set so that notifyServiceUpgrade runs after the dispatcher
				        // update.
				        if ( (SleeInternalContext.getSleeFTMode() == 3) && 
				                (SleeInternalContext.getMyRole() == 2) ) {
				            serviceUpgradedAtStandby = true ;
				        }
                        ((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceUndeployed(serviceID, oldVersion);
                    } 
                    catch(IllegalArgumentException ex){
                        /* No Upgrade in progress. This is a normal service Activation case */
                        traceService.trace(0, 0, sourceClass, "activateSynchronously", "No Upgrade in progress. Activation for normal service.");
                    }
                    
                    // Both the plain path and the upgrade path end by reporting state 2 to the
                    // dispatcher.
                    this.dispatcher.serviceStateChanged(intServiceID, 2, 
                                          serviceJar.getServiceDescriptor()) ; 
		
                    
                    if ( serviceUpgradedAtStandby ) { 
                        SleeFaultManager.getInstance().notifyServiceUpgrade() ; 
                    } 
					break ; 
					
				case 2:
					throw new DeploymentException("Service Not in READY/ACTIVE State");
	
				default:
					throw new DeploymentException("Service Not in READY/ACTIVE State");
			}
			((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceActivated(serviceID, serviceVersion   ) ; 
		} catch (Exception e) {
			traceService.trace(5, -1, sourceClass,
		                "activateSynchronously()", e.getMessage() );
			e.printStackTrace() ;
			// Only a jar this call started is shut down. Its table entry is left in place.
			if ( bJarStart ) {
			   try {
			       serviceJar.shutdown() ; 
    			}catch(Exception ex) { ex.printStackTrace() ; }
			}
			((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceNotActivated(serviceID, serviceVersion ) ; 
		}
		traceService.trace(0, 0, sourceClass,
				"activateSynchronously()", "activateSynchronously OUT" + this.serviceTable );
	}

	/**
	 * Stops the jar and drops the dispatcher back to state 1. The jar stays in serviceTable, so it
	 * can be activated again without a reload.
	 */
	void deactivateSynchronously(int serviceID, int serviceVersion) {
		traceService.trace(0, 0, sourceClass,
				"deactivateSynchronously()", "deactivateSynchronously IN");
		try {
			int intServiceID = getIntServiceID(serviceID, serviceVersion);
			
			ServiceJar serviceJar = (ServiceJar) serviceTable.get(
			                                                new Integer(intServiceID));
			
			// A version missing from the table keeps code 2 and is reported as not deactivated.
			int transitionCode = 2;

			if ( serviceJar != null ) { 
     			traceService.trace(0, 0, sourceClass,
						"deactivateSynchronously()", "Repeated start attempt for serviceId : IntServiceID " + serviceID + " : " + intServiceID );
				// The transition is checked against the arguments 1 and 3.
				transitionCode = StateTransition.verifyStateTransition(serviceJar.getServiceState(), 1, 3);
			}

			switch (transitionCode) {
				case 0:
					break;

				case 1:
					// The jar is stopped before the dispatcher is told, so the dispatcher never
					// reports a READY service whose jar is still running.
					serviceJar.stop();
					this.dispatcher.serviceStateChanged(serviceJar.getIntServiceID(), 1, 
										serviceJar.getServiceDescriptor()) ; 
		
					break ; 
			
				case 2:
					throw new DeploymentException("Service Not in READY/ACTIVE State");
	
				default:
					throw new DeploymentException("Service Not in READY/ACTIVE State");
			}
			((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceDeactivated(serviceID, serviceVersion   ) ; 
		} catch (Exception e) {
			traceService.trace(5, -1, sourceClass,
		                "deactivateSynchronously()", e.getMessage() );
			e.printStackTrace() ; 
			((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceNotDeactivated(serviceID, serviceVersion ) ; 
		}
		traceService.trace(0, 0, sourceClass,
				"deactivateSynchronously()", "deactivateSynchronously OUT" + this.serviceTable );
	}

	/**
	 * Unloads a service by running every teardown step. A version missing from the table defaults
	 * to code 0 and is reported as stopped.
	 */
	void stopSynchronously(int serviceID, int serviceVersion)
	{
		traceService.trace(0, 0, sourceClass, "stopSynchronously()",
			"stopSynchronously IN");
		try
		{
			
			ServiceJar serviceJar = (ServiceJar) serviceTable.get(
			                                                new Integer(getIntServiceID(
								serviceID, serviceVersion)));			
			int transitionCode = 0;

			if(serviceJar != null)
				transitionCode = StateTransition.verifyStateTransition(
										   	serviceJar.getServiceState(),
												0, 
												4);

			switch (transitionCode) 
			{
				case 0:
					break;

				case 1:
					// Every step is flagged, including the dispatcher reset, so the service fully
					// leaves the dispatcher, EMS, the registries and the table.
					boolean[] bSteps = new boolean [7] ; 
					for ( int i = 0 ; i< 7 ; i++)
						bSteps[i] = true ; 
					// If any step fails, stopInSteps throws after finishing the rest, and the
					// agent is then told the stop failed.
					this.stopInSteps(serviceJar, bSteps) ;

					break ; 
			
				case 2:
					throw new DeploymentException("Service Not in READY/INSTALLED State");
	
				default:
					throw new DeploymentException("Service Not in READY/INSTALLED State");
			}
			((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceStopped(serviceID, serviceVersion   ) ; 
		} catch (Exception e) {
			e.printStackTrace() ; 
			traceService.trace(0, 0, sourceClass,
                                "stopSynchronously()", "Exception =" + e.getMessage() );
			((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceNotStopped(serviceID, serviceVersion ) ; 
		}
		traceService.trace(0, 0, sourceClass,
				"stopSynchronously()", "stopSynchronously OUT" + this.serviceTable );
	}

	/**
	 * Undoes start steps in a fixed order: jar shutdown, usage, alarm, EMS, dispatcher reset to 0,
	 * and table removal last, so the jar stays in the table until the other steps are done. Each
	 * step has its own try, so one failure does not skip the rest.
	 */
	private void stopInSteps(ServiceJar serviceJar, boolean[] bSteps ) throws DeploymentException{
		// A null jar, a null array or an empty array makes rollback a no-op. Otherwise the array
		// must hold at least six slots. Every caller allocates seven.
		if (null == serviceJar || null == bSteps || 0 == bSteps.length)
			return ; 
		boolean bException = false ; 
		traceService.trace(0, 0, sourceClass,
				"stopInSteps()", "stopInSteps IN");
		if ( bSteps[SERVICE_JAR_INIT] ) { 
			try { 
         		traceService.trace(0, 0, sourceClass,
						"stopInSteps()", "SERVICE_JAR_INIT IN");
				serviceJar.shutdown() ; 
			}catch(Exception ex) { ex.printStackTrace(); bException = true ; }
		}
		if ( bSteps[USAGE_SERVICE_REGISTER] ) {	
            try { 
         		traceService.trace(0, 0, sourceClass,
						"stopInSteps()", "USAGE_SERVICE_REGISTER IN");
				// Usage and alarm registrations are released using the same jar data they were
				// registered with.
				this.usageService.unregisterService(serviceJar.getIntServiceID()) ;
			}catch(Exception ex) { ex.printStackTrace(); bException = true ; }
		}
		if ( bSteps[ALARM_SERVICE_REGISTER] ) {	
            try { 
         		traceService.trace(0, 0, sourceClass,
						"stopInSteps()", "ALARM_SERVICE_REGISTER IN");
				AlarmService alarmService = (AlarmServiceImpl) BaseContext.getAlarmService();
				alarmService.unregisterService(serviceJar.getServiceDescriptor()) ;
			}catch(Exception ex) { ex.printStackTrace(); bException = true ; }
		}
		if ( bSteps[ADD_IN_EMS] ) {	
            try { 
         		traceService.trace(0, 0, sourceClass,
						"stopInSteps()", "ADD_IN_EMS IN");
				// deleteServiceFromEms traces and swallows a Reject itself, so only other
				// exceptions set the failure flag here.
				this.deleteServiceFromEms(serviceJar.getIntServiceID()) ; 
			}catch(Exception ex) { ex.printStackTrace(); bException = true ; }
		}
		if ( bSteps[DISPATCHER_STATE_CHANGED] ){ 
			try { 
         		traceService.trace(0, 0, sourceClass,
						"stopInSteps()", "DISPATCHER_STATE_CHANGED IN");
				// Resets the dispatcher to state 0, the state it gets first during a start.
				this.dispatcher.serviceStateChanged(serviceJar.getIntServiceID(), 
								0, serviceJar.getServiceDescriptor()) ;
			}catch(Exception ex) { ex.printStackTrace(); bException = true ; }
		}	
		if ( bSteps[SERVICE_TABLE_PUT] ){ 
			try { 
         		traceService.trace(0, 0, sourceClass,
						"stopInSteps()", "SERVICE_TABLE_PUT IN");
				// Removed by integrated id. The OID recorded in serviceOidMap is not removed here.
				this.serviceTable.remove(new Integer(serviceJar.getIntServiceID())) ; 
			}catch(Exception ex) { ex.printStackTrace(); bException = true ; }
    	}
		// Thrown only after every flagged step has been attempted. The message does not say which
		// step failed.
		if ( bException )
			throw new DeploymentException(" Exception during Stopping Steps.");
	}
	
	/**
	 * This will upgrade the version of the service from oldServiceVersion to newServiceVersion
	 * @param serviceID ID of the Service to be upgraded.
	 * @param oldServiceVersion Version which is currently in use for the service.	
	 * @param newServiceVersion Version to which the service is to be upgraded.
	 */
	public void upgradeSynchronously(int serviceID, int oldServiceVersion, int newServiceVersion)  {

        traceService.trace(0, 0, sourceClass, "upgradeSynchronously",
        "IN: ServiceID = " + serviceID + 
        " oldServiceVersion =  " + oldServiceVersion + " newServiceVersion = " + newServiceVersion  );

		String oldActualVersion = VersionTranslator.getActualVersion(oldServiceVersion);
		String newActualVersion = VersionTranslator.getActualVersion(newServiceVersion);

		// The new version's integrated id keys the table entry, the profile and the dispatcher
		// calls in this method.
		int intNewServiceID = this.getIntServiceID(serviceID, newServiceVersion);

        traceService.trace(0, 0, sourceClass, "upgradeSynchronously",
        "IN: ServiceID = " + serviceID + " oldActualVersion = " + oldActualVersion +
        " newActualVersion = " + newActualVersion + 
        " Integrated Service ID: = " + intNewServiceID );
		
		ServiceJar serviceJar = null ;
		boolean [] bSteps = new boolean [7] ; 

		try {
			int transitionCode = 1;

			// Look up the new version of the service in the service table.
			serviceJar = (ServiceJar) this.serviceTable.get(new Integer(intNewServiceID));
			
			if( serviceJar != null){
				/* There exists a service id of the upgrade version. 
				 * This can happen either if the upgrade is already in progress (or cancelled midway)
				 * or if an upgrade to the intNewServiceID (Version) has been done.
				 */
                		traceService.trace(0, 0, sourceClass,
                    			   "upgradeSynchronously", "Repeated upgrade attempt for serviceId: " + 
				    		serviceID + ", version: " + newActualVersion 
						+" Service Current State = " + serviceJar.getServiceState());
				// Uses the same check as installSynchronously. A result of 0 means the new version
				// is already loaded and is reported as started again.
				transitionCode = StateTransition.verifyStateTransition(serviceJar.getServiceState(), 1, 1);
			}
			
			switch (transitionCode) {
				case 0:
					((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceStarted(serviceID, newServiceVersion);
					break;

				case 1:
					// Add upgrade entry here.
					UpgradeRegistrar.addUpgradeEntry(serviceID, newServiceVersion, oldServiceVersion);
					
					boolean getServiceJarFromEMS = true;
					String serviceInDB = configReposit
							.getValue(ParameterName.DB_SERVICE_REPOSITORY);
					if (null != serviceInDB && 0 == serviceInDB.trim().compareToIgnoreCase("yes"))
						getServiceJarFromEMS = false ; 
					ServiceJarInfo serviceJarInfo = null;
	
					if ( true == getServiceJarFromEMS ) 
						serviceJarInfo = retrieveJarFromEMS(serviceID,newServiceVersion);
					else
					    serviceJarInfo = retrieveJarFromDB(serviceID, newServiceVersion) ; 
					    
					((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceInstalled(serviceID, newServiceVersion);
					String completeJarName = downloadService(serviceJarInfo);
					String localURL = "jar:file:" + completeJarName + "!/";

					serviceJar = new ServiceJar();
					serviceJar.setServiceID(serviceID);
					serviceJar.setServiceVersion(newServiceVersion);
					serviceJar.setServiceName(serviceJarInfo.serviceJarName);
					serviceJar.initialize(localURL);
					bSteps[SERVICE_JAR_INIT] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"upgradeSynchronously", "SERVICE_JAR_INIT");
	
					serviceJar.getServiceProfile().setServiceId(intNewServiceID);
					// Unlike startSynchronously, a profile failure here is not rewrapped. Every
					// exception reaches the same catch block.
					serviceJar.getServiceProfile().loadFromDb();
					serviceJar.getServiceProfile().initialize(serviceJar.getServiceDescriptor());
					
					//add in the service table
					this.serviceTable.put(new Integer(intNewServiceID), serviceJar);
					bSteps[SERVICE_TABLE_PUT] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"upgradeSynchronously", "SERVICE_TABLE_PUT");
					
					// This state-0 report is not flagged, so rollback resets the dispatcher only
					// after the final state-1 report has gone out.
					this.dispatcher.serviceStateChanged(intNewServiceID, 0,
											   serviceJar.getServiceDescriptor()) ;
     				traceService.trace(0, 0, sourceClass,
								"upgradeSynchronously", "Dispatcher reported for INSTALLED state.");
                    
                    this.addServiceInEms(serviceJar);
                    bSteps[ADD_IN_EMS] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"upgradeSynchronously", "ADD_IN_EMS");
	
					//register with usage and alarm service.
					this.usageService.registerService(serviceJar.getServiceDescriptor());
					bSteps[USAGE_SERVICE_REGISTER] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"upgradeSynchronously", "USAGE_SERVICE_REGISTER");

					AlarmService alarmService = (AlarmServiceImpl) BaseContext.getAlarmService();
					alarmService.registerService(serviceJar.getServiceDescriptor());
					bSteps[ALARM_SERVICE_REGISTER] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"upgradeSynchronously", "ALARM_SERVICE_REGISTER");
						
					//tell dispatcher
					this.dispatcher.serviceStateChanged(intNewServiceID, 
									1, serviceJar.getServiceDescriptor());
					bSteps[DISPATCHER_STATE_CHANGED] = true ; 
     				traceService.trace(0, 0, sourceClass,
								"upgradeSynchronously", "DISPATCHER_STATE_CHANGED");
	
					// Notify that the service has been started.
					((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceStarted(serviceID, newServiceVersion   ) ; 
					break ; 
				
				case 2:
					throw new DeploymentException("Service Not in INSTALLED/READY State");
	
				default:
					throw new DeploymentException("Service Not in INSTALLED/READY State");
			}

		}catch(Exception ex){
			ex.printStackTrace() ; 
			// Called for every failure, including a rejected transition that happened before any
			// upgrade entry was added.
			UpgradeRegistrar.upgradeFailed(serviceID, newServiceVersion);
			try {
				this.stopInSteps(serviceJar, bSteps) ; 
			} catch ( Exception exp) { 
				exp.printStackTrace() ; 
			}
			((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceNotStarted(serviceID, newServiceVersion ) ; 
		}
		
        traceService.trace(0, 0, sourceClass, "upgradeSynchronously",
                               "OUT: " + this.serviceTable);
	}
	
	/**
	 * Undeploy the service.
	 */
	  public void undeploySynchronously(int serviceID, int serviceVersion) {
		  traceService.trace(0, 0, sourceClass,
				  "undeploySynchronously", "IN: ServiceID = " + serviceID + 
						  " ServiceVersion =  " + serviceVersion  );
		  try {
			  /* Repeated undeploy attempts are rejected at EMS level,
			   * so the transition is always treated as successful here.
			   */
			  int transitionCode = 1;
				          
			  switch (transitionCode){

				case 0:
					((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceUndeployed(serviceID, serviceVersion);
					break;

				case 1:
					// Delete the service jar on server side.
					deleteJar(serviceDir + serviceID + "/"+ VersionTranslator.getActualVersion(serviceVersion));
					((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceUndeployed(serviceID, serviceVersion);
					break;

				case 2:
					throw new DeploymentException("Service is not in INSTALLED State.");

				default:
					throw new DeploymentException("Service is not in INSTALLED State.");
			  }
		  } catch (Exception e) { 
		      e.printStackTrace() ; 
		      traceService.trace(0, 0, sourceClass,
				            "undeploySynchronously", "Exception = " + e.getMessage() );
		      ((ManagerAgentImpl)SleeInternalContext.getAgent()).serviceNotUndeployed(serviceID, serviceVersion ) ; 
		  }
		  traceService.trace(0, 0, sourceClass,
				  "undeploySynchronously", "OUT: Service Table = " + this.serviceTable  );
	  }
	
    /**
     * Reads the jar bytes and the file name from the first row matching the plain service id and
     * the actual version string.
     */
    private ServiceJarInfo retrieveJarFromDB( int serviceID, int serviceVersion) throws DeploymentException {
        
        traceService.trace(5, -1, sourceClass, "retrieveJarFromDB", "retrieveJarFromDB IN" );
    	
    	ServiceJarInfo serviceJarInfo = null ; 
		String strServiceVersion = VersionTranslator.getActualVersion(serviceVersion) ; 
        try{
            
            String queryString = "SELECT SCP_SERVICE_BUNDLE,SCP_SERVICE_BUNDLE_FNAME " +
                                 "FROM COMMON_NSP_SERVICE WHERE NSP_APPLICATION_ID = " + VersionTranslator.getActualServiceID(serviceID)  +
                                 " AND NSP_APPLICATION_VERSION = '" + strServiceVersion + "'" 
                                 ; 
            traceService.trace(5, -1, sourceClass, "retrieveJarFromDB", "Query string  = " + queryString);
            ResultSet rs = dbAccessService.executeQuery(queryString);
			// An empty result is an error. Only the first matching row is read.
			if (!rs.next() ) {
                traceService.trace(5, -1, sourceClass, "retrieveJarFromDB", "Blob for Service ID= " + serviceID + " And Service Version = " +
                             serviceVersion + "does not exist" );
				throw new DeploymentException("Service Does not exist in DB") ; 
			} 
        	// The byte array is read only to trace its length. The stream read next is what
        	// downloadService copies.
        	byte [] byteArr = rs.getBytes("SCP_SERVICE_BUNDLE") ; 
            InputStream stream = rs.getBinaryStream("SCP_SERVICE_BUNDLE") ;
            traceService.trace(5, -1, sourceClass, "retrieveJarFromDB", "Length = " + byteArr.length );
            String jarFileName = rs.getString("SCP_SERVICE_BUNDLE_FNAME") ; 
    		serviceJarInfo = new ServiceJarInfo(stream, jarFileName, serviceID, serviceVersion ) ; 
		} catch (Exception e) { 
		    // Every failure, including the missing-row case, is rethrown with an "Exception = "
		    // prefix before its message.
		    e.printStackTrace() ; 
		    throw new DeploymentException("Exception = " +e.getMessage()) ; 
		}
		traceService.trace(5, -1, sourceClass, "retrieveJarFromDB", "retrieveJarFromDB OUT" );
		
		return serviceJarInfo ; 
	}
	
	
	/**
	 * Asks the manager agent for the jar stored under the "bp.slee.service" label and wraps its
	 * stream and element name. The element name becomes the jar file name.
	 */
	private ServiceJarInfo retrieveJarFromEMS(int serviceID, int serviceVersion) throws DeploymentException{
    	ManagerAgentImpl theManagerAgent = (ManagerAgentImpl)SleeInternalContext.getAgent();
    	ServiceJarInfo jarInfo = null ; 
    	ManagerAgentImpl.EMSServiceElementInfo emsInfo = theManagerAgent.retrieveJarFromEMS(serviceID,serviceVersion,"bp.slee.service");
    	jarInfo = new ServiceJarInfo(emsInfo.getInputStream(), emsInfo.getElementName(), 
									 serviceID, serviceVersion) ; 
        traceService.trace(0, -1, sourceClass, "retrieveJarFromEMS",
               "OUT "+"Service Jar Info "+"is: Jar Name = "+jarInfo.serviceJarName+ " Service " +
              "ID = " + jarInfo.serviceID + " ServiceVersion = " + jarInfo.serviceVersion);
    	
    	return jarInfo ; 
    }
    
	@Override
	public String getServiceOidBase(int intServiceId) {
		// Returns the OID that addServiceInEms stored for this integrated id, or null if none was
		// stored.
		return (String)serviceOidMap.get(new Integer(intServiceId));
	}

	private void addServiceInEms(ServiceJar svcJar) throws DeploymentException{
		try {
			traceService.trace(0, 0, sourceClass,
					"addServiceInEms()", "Issuing call to manager agent ...... " );
			
            ManagerAgentImpl theManagerAgent = (ManagerAgentImpl)SleeInternalContext.getAgent();
			// The integer version is sent to the agent as a decimal string.
			String svcVersion = "" + svcJar.getIntegerServiceVersion();
            String subCompOid = theManagerAgent.addSubComponent(svcJar.getIntServiceID(),svcJar.getServiceName(), svcVersion );
			// The OID the agent returns is kept for getServiceOidBase, keyed by the integrated id.
			serviceOidMap.put(new Integer(svcJar.getIntServiceID()), subCompOid);
            traceService.trace(0, 0, sourceClass,
					"install()", "Oid base is "+subCompOid + " for service id " + svcJar.getServiceID());
      }
		catch (Exception ex) { 
            // Any failure becomes a DeploymentException. This happens before ADD_IN_EMS is
            // flagged, so rollback does not try to delete a sub-component that was never added.
            throw new DeploymentException(ex.getMessage()) ; 
        }
	}

	private void deleteServiceFromEms(int serviceId){
     	try { 
            ManagerAgentImpl theManagerAgent = (ManagerAgentImpl)SleeInternalContext.getAgent();
    	    // A Reject from the agent is traced at level 1 and not rethrown. Other exceptions
    	    // still reach the caller.
    	    theManagerAgent.deleteSubComponent(serviceId);
 	   	} catch (Reject ex) {
            traceService.trace(1, 0, sourceClass, "deleteServiceFromEms()",
"UnInstalling Service failed for service id " + serviceId);
  		}
	}

	/**
	 * Holds the configured directory with a trailing separator once initialize has run.
	 */
	private String serviceDir = null;
	/**
	 * Field initializers run before the constructor body, so the constructor can already trace
	 * through this.
	 */
	private TraceService traceService = BaseContext.getTraceService();
	private UsageService usageService = null ; 
	/**
	 * Maps Integer integrated ids to ServiceJar objects. It is created by initialize and shared by
	 * every instance, because it is static.
	 */
	private static Hashtable serviceTable;
	private DbAccessService dbAccessService = null;
	private DispatcherImpl dispatcher = null;
	private ConfigRepository configReposit = null;
	/**
	 * Starts at 2, the only state from which changeState(0) runs initialize.
	 */
	private static int state = 2;
	private static final String sourceClass = "EMSDeploymentManager.java";
	private int subsysId;
        /**
         * Maps Integer integrated ids to the EMS OID strings returned by addSubComponent.
         */
        private Hashtable serviceOidMap;


	/**
	 * Slot indexes into the seven-slot step arrays. A start sets a slot once the matching step
	 * succeeds, and stopInSteps undoes the flagged ones.
	 */
	private final int SERVICE_JAR_INIT = 0 ; 
	private final int SERVICE_TABLE_PUT = 1 ; 	
	private final int ADD_IN_EMS = 2 ; 
	private final int USAGE_SERVICE_REGISTER = 3 ; 
	private final int ALARM_SERVICE_REGISTER = 4 ; 
	private final int DISPATCHER_STATE_CHANGED = 5 ; 
	private final int REGISTER_STYLE_SHEETS = 6 ; 
	private final int MAX_STEPS = 7 ; 

	/**
	 * Carries a jar's stream and file name, with the plain service id and integer version, from
	 * either retrieval method to downloadService and the ServiceJar setup.
	 */
	public class ServiceJarInfo{
		
		InputStream jarInputStream ; 
		String serviceJarName ; 
		int serviceID ; 
		int serviceVersion ; 
		
		ServiceJarInfo(InputStream jarInputStream, String serviceJarName, int serviceID, int serviceVersion){

			// The stream is read and closed by downloadService.
			this.jarInputStream = jarInputStream ; 
			this.serviceJarName = serviceJarName ; 
			this.serviceID = serviceID ; 
			this.serviceVersion = serviceVersion ; 			
		}
	} 
}
