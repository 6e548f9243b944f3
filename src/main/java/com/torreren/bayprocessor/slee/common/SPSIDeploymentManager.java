package com.torreren.bayprocessor.slee.common;

import ImMediateTypes.Reject;

import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.ManagerAgentImpl;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.httpra.HttpRA;
import com.torreren.bayprocessor.slee.internalservices.AlarmServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.UsageService;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.SleeResourceAdaptorManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Deploys services and drives their state: 0 installed, 1 ready, 2 active, 3 suspended, 4 faulty.
 * Entries are keyed by the integrated id built from the actual service id and the version, and are
 * stored per SLEE in the SERVICE table.
 */
public class SPSIDeploymentManager implements DeploymentManager {
	/**
	 * Constructor
	 */
	public SPSIDeploymentManager(ConfigRepository configReposit) {

		// subsysId stays -1 until initialize() reads it, and the services are obtained there too.
		this.configReposit = configReposit;
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, MODULE, "SPSIDeploymentManager()", "Creating Deployment Manager .........");
		}
		subsysId = -1;
	}

	/**
	 * This method is used to install a service.
	 *
	 * Local service directory entry is made.
	 * Jar file for the service located in the parameter service
	 * URL is copied to a sub-directory of the local service directory.
	 * Service deployment descriptor is created and deployment is done.
	 * Service is registered with the Usage Service.
	 * Service entry is made in Service Database and Service Table.
	 * Service in installed state.
	 *
	 */
	public SPSIServiceDescriptor install(URL url, String serviceName) throws DeploymentException {
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, MODULE, "install()", "Installing Service " + serviceName);
		}

		SPSIServiceEntry svcEntry = null;
		SPSIServiceDescriptor svcDesc = null;
		Integer svcId = null;
		int databaseAccessStatus = 0;
		try {
			// downloadService creates serviceDir + serviceName and fails if that path already
			// exists. A second install under the same name is therefore rejected before anything
			// is registered.
			String jarFileName = this.downloadService(url, serviceName);
			// Example: with serviceDir "/opt/svc/", serviceName "Foo" and jarFileName "/foo.jar",
			// the result is "jar:file:/opt/svc/Foo/foo.jar!/".
			String localURL = "jar:file:" + serviceDir + serviceName + jarFileName + "!/";
			svcDesc = new SPSIServiceDescriptor();
			svcDesc.setUserProvidedServiceName(serviceName);
			svcDesc.initialize(localURL);
			svcDesc.getServiceProfile().setServiceId(svcDesc.getServiceId());
			svcId = new Integer(svcDesc.getServiceId());
			svcEntry = new SPSIServiceEntry(svcDesc, serviceName, url.toString(), localURL, new Date().toString());
			// The entry is put into the table before the profile and database steps, so that
			// cleanupOnInstallationFailure can find and remove it.
			serviceTable.put(svcId, svcEntry);

			try {
				svcDesc.getServiceProfile().populateDb();
			}
			catch(SleeException se) {
			       throw new DeploymentException(se.getMessage());
			}

			// A new service always starts in installed state (0), and the row below stores the
			// same value.
			svcEntry.setServiceState(0);
			// SERVICE_ID holds the actual service id, not the integrated id. SLEE_ID ties the row
			// to this subsystem, and restoreServices reads rows back by these columns.
			String updateString = "INSERT INTO SERVICE VALUES (" +
									VersionTranslator.getActualServiceID(svcId.intValue()) + ", '" +
									escapeSql(serviceName) + "', " +
									Integer.toString(0) + ", '" +
									url.toString() + "', '" +
									escapeSql(localURL) + "', '" +
									new Date().toString() + "'," +
									Integer.toString(subsysId) + ")";

			// The cleanup deletes this row only when databaseAccessStatus is 1. It stays 0 when
			// the failure happens before this insert.
			databaseAccessStatus = dbAccessService.executeUpdate(updateString);
			System.out.println(" TESTING -----------------------");
                        // The OID recorded by addServiceInEms is what the cleanup checks before it
                        // unregisters from the usage, alarm and EMS services.
                        addServiceInEms(svcDesc);

			traceService.trace(1, -1, MODULE, "install()", "Before registering with usage and alarm service");
                        System.out.println(" TESTING -----------------------");

			usageService.registerService(svcDesc);
			alarmService.registerService(svcDesc);

			traceService.trace(1, -1, MODULE, "install()", "AFter registering  ");
                        System.out.println(" TESTING -----------------------");

			ResourceAdaptorSLEEInterface[] resAdptArr  = null;
			HttpRA httpRA = null;

			//HttpRA Descriptor
			try{
				// A missing HttpRA is only traced, and the install still succeeds without style
				// sheets or static files. The first adaptor of that type receives the files.
				resAdptArr = ((SleeResourceAdaptorManager)SleeContext.getResourceAdaptorManager()).getResourceAdaptorsByType(HttpRA.HTTPRA);
			}catch(Exception e){
				if(2 >= TraceServiceImpl.getCurrentLevel()) {
				   traceService.trace(1, 0, MODULE, "install()", "HttpRA descriptor is null ");
				}
				e.printStackTrace(); 
			}

			if(resAdptArr != null) {
				httpRA = (HttpRA)resAdptArr[0];

				String[] styleSheetsFiles = svcDesc.getStyleSheetsList();

				if(styleSheetsFiles != null) {
					httpRA.submitStyleSheets(svcDesc.getServiceId(), svcDesc.getStylesheetFileMap());
					if(1 >= TraceServiceImpl.getCurrentLevel()) 
						traceService.trace(1, 0, MODULE, "install()", "styleSheetsFiles is submited to HttpRA ");
				} else {
					if(1 >= TraceServiceImpl.getCurrentLevel())
					 traceService.trace(1, 0, MODULE, "install()", "PresentationFiles list is null ");
				}

				String[] staticFiles = svcDesc.getStaticFilesList();

				if(staticFiles != null) {
					httpRA.submitStaticFiles(svcDesc.getServiceId(), svcDesc.getStaticFileMap());
					if(1 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(1, 0, MODULE, "install()", "staticFiles is submited to HttpRA ");
				} else {
					if(1 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(1, 0, MODULE, "install()", "staticFiles list is null ");
				}
			}

		}
		catch(DeploymentException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5, -1, MODULE, "install()", e.getMessage());
			// When downloadService finds the directory already present, svcDesc is still null.
			// Skipping cleanup then leaves the existing service's directory untouched.
			if(null != svcDesc) {
				this.cleanupOnInstallationFailure(svcEntry, serviceName, databaseAccessStatus);
			}
			throw e;
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5, -1, MODULE, "install()", e.getMessage());
			// Any other failure, including the IOException from downloading, removes the directory
			// that this call created.
			this.cleanupOnInstallationFailure(svcEntry, serviceName, databaseAccessStatus);
			throw new DeploymentException(e.getMessage());
		}
		try	{
			// The dispatcher is told only after all registrations. If it refuses, the whole
			// install is rolled back.
			dispatcher.serviceStateChanged(svcDesc.getServiceId(), 0, svcDesc);
		}
		catch (Exception e) {
			this.cleanupOnInstallationFailure(svcEntry, serviceName, databaseAccessStatus);
			if(5 >= TraceServiceImpl.getCurrentLevel())
			    traceService.trace(5, -1, MODULE, "install()", e.getMessage());
			throw new DeploymentException(e.getMessage());
		}

		// installed() is called only after the dispatcher has accepted the service.
		ServiceDeployment svcDeployment = svcDesc.getServiceDeployment();
		if(null != svcDeployment) {
			svcDeployment.installed();
		}


		int serviceIntegratedId = svcDesc.getServiceId();
		if(1 >= TraceServiceImpl.getCurrentLevel())
		 traceService.trace(1, 0, MODULE, "install()", 
						"Installed service with integrated id = " + Integer.toString(serviceIntegratedId) + 
						", service id = " + Integer.toString(getActualServiceID(serviceIntegratedId)) + 
						", and service version id = " + Integer.toString(getServiceVersion(serviceIntegratedId)));

		return(svcDesc);
	}

	public void reloadTree() throws SleeException{
	   dispatcher.reloadTree();
	} 

	/**
	 * This method is used to update a service.
	 *
	 * This method is similar to install method.
	 * The new service version is installed and takes over the state
	 * of the old version.
	 *
	 */
	public SPSIServiceDescriptor updateServiceVersion(int oldVersionID, URL url, String serviceName) throws DeploymentException {
		if(1 >= TraceServiceImpl.getCurrentLevel())
		 traceService.trace(1, -1, MODULE, "updateServiceVersion()", "Updating service version to " + serviceName);

		int databaseAccessStatus = 0;

		SPSIServiceEntry svcEntry = null;
		SPSIServiceDescriptor svcDesc = null;
		
		int oldVerState;
				
		try {
			String jarFileName = this.downloadService(url, serviceName);
			String localURL = "jar:file:" + serviceDir + serviceName + jarFileName + "!/";
			svcDesc = new SPSIServiceDescriptor(); //Create new Service Descriptor 
			svcDesc.setUserProvidedServiceName(serviceName);
			svcDesc.initialize(localURL); //Initialize the Newly created service descriptor.

			int newServID = svcDesc.getActualServiceId(); //Get Actual Service Id.
			int newVersID = -1;
			try
			{
				// The version string must be a base-10 integer. For example, "3" gives 3, while
				// "1.2" is rejected before anything is registered.
				newVersID = Integer.parseInt(svcDesc.getServiceVersion(), 10);
			}
			catch( NumberFormatException nfe )
			{
				String errMsg = new String("Error getting the version number of the new service version.  Version numbers should be integers.: " + nfe.getMessage() + ".  Cannot update the service.");
				throw new DeploymentException( errMsg, 0 );
			}

			int newIntID = getIntServiceID(newServID, newVersID); //Integrated Id(using ActualServiceId and Version ID)
			
			int oldIntID = oldVersionID;
			int oldServID = getActualServiceID(oldIntID);
			int oldVersID = getServiceVersion(oldIntID);

			if(1 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(1, -1, MODULE, "updateServiceVersion()", 
								"Updating new service id = " + Integer.toString(newServID) + 
								", new version number = " + Integer.toString(newVersID) + 
								", and integrated id = " + Integer.toString(newIntID) + 
								" with old service id = " + Integer.toString(oldServID) + 
								", old version number = " + Integer.toString(oldVersID) + 
								", and integrated id = " + Integer.toString(oldIntID));
						
			svcDesc.setServiceId(newIntID); //Setting the ServiceID in the Descriptor
			svcDesc.setActualServiceId(newServID); //Setting Actual Service ID in the Descriptor
			svcDesc.getServiceProfile().setServiceId(newIntID); //getServiceProfile() from the dynamically loaded descriptor
			
			//store the service profile description file in the database with the the  services here
			
			try {
				// populateDb runs before the id and version checks below. When a check fails,
				// svcEntry is still null, so the cleanup only removes the downloaded directory.
				svcDesc.getServiceProfile().populateDb(); 
			}
			catch(SleeException se) {
			       throw new DeploymentException(se.getMessage());
			}

			
			//Update the version which means they should have same ServiceId, but different version Id
			if( newServID != oldServID )
			{
				String errMsg = new String("Error updating service version: new version and old version have different service ids: New id = " + Integer.toString(newServID) + " and Old id = " + Integer.toString(oldServID));
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, -1, MODULE, "updateServiceVersion()", errMsg);
				throw new SleeException( "Error updating service version: the two versions have different service IDs" );
			}

			//New version should be greater version in the version tree should be child node. 
			if( newVersID <= oldVersID )
			{
				String errMsg = new String("Error updating service version: new version has lower or equal version number as that of old version.  New version = " + Integer.toString(newVersID) + " and Old version = " + Integer.toString(oldVersID));
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, -1, MODULE, "updateServiceVersion()", errMsg);
				throw new SleeException( "Error updating service version: newer version number is lower than or same as the older version number." );
			}

			//Check if old service available in the Hashtable ServiceTable
			if( serviceTable.get(new Integer(oldIntID)) == null )
			{
				//Old service is not present in the SLEE, this should not happen
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, -1, MODULE, "updateServiceVersion()", "The older version of the service with id = " + Integer.toString(oldIntID) + " is not present in the SLEE.  Version update cannot be done." );
				throw new SleeException( "Error updating service version: older version not present in the SLEE" );
			}
			//Check is new version of the Service is available in the Slee. if yes then throw error.
			if( serviceTable.get(new Integer(newIntID)) != null )
			{
				//New version is already present in the SLEE
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, -1, MODULE, "updateServiceVersion()", "The newer version of the service with id = " + Integer.toString(newIntID) + " is already present in the slee.  Version update cannot be done." );
				throw new SleeException( "Error updating service version: newer version already present in SLEE" );
			}

			//At this point, we know versions are of same service and newer version is number greater than the older number.
			// So we can load the new version now.
			 
			svcEntry = new SPSIServiceEntry(svcDesc, serviceName, url.toString(), localURL, new Date().toString());
			//Now add the new Service deployment Entry with New Service Detail
			serviceTable.put(new Integer(newIntID), svcEntry);

			
			//Once the new version is loaded, set the state of the new version to the state of the old version.
			//Actual setting of the states will be done once the slee dispatcher has confirmed that the 
			//old version has been undeployed and the new version has been deployed.
			
			oldVerState = ( (SPSIServiceEntry)serviceTable.get(new Integer(oldIntID)) ).getServiceState();
			svcEntry.setServiceState(oldVerState);
			// The new row carries the inherited state, so a restart brings the new version back in
			// the old version's state. Both versions share the actual id in SERVICE_ID, so their
			// rows differ only by SERVICE_NAME.
			String updateString = "INSERT INTO SERVICE VALUES (" + VersionTranslator.getActualServiceID(newIntID) + ", '" +
																	escapeSql(serviceName) + "', " +
																	Integer.toString(oldVerState) + ", '" +
																	url.toString() + "', '" +
																	escapeSql(localURL) + "', '" +
																	new Date().toString() + "'," +
																	Integer.toString(subsysId) + ")";

			//Execute the above Insert Update and set the return value in databaseAccessStatus
			// which will be used in the Cleanup Class , in case of failure.
			databaseAccessStatus = dbAccessService.executeUpdate(updateString);

			usageService.registerService(svcDesc); // Register the new updated version.
			
		}
		catch (DeploymentException de) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(5, -1, MODULE, "updateServiceVersion()", de.getMessage());
			if( svcDesc != null )
			{
				cleanupOnInstallationFailure( svcEntry, serviceName, databaseAccessStatus );
			}
			throw de;
		}
		catch( Exception e )
		{
			if(5 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(5, -1, MODULE, "install()", e.getMessage());
			this.cleanupOnInstallationFailure(svcEntry, serviceName, databaseAccessStatus);
			throw new DeploymentException(e.getMessage());
		}
		
		try	{
			//Update old version with new version when dispatcher is updated.
			dispatcher.updateServiceVersion(svcDesc.getServiceId(), oldVersionID, svcDesc);
		}
		catch (Exception e) {
			// The new version was registered with the usage service in the try block. That
			// registration is undone here before the general cleanup.
			usageService.unregisterService(svcDesc.getServiceId());
			this.cleanupOnInstallationFailure(svcEntry, serviceName, databaseAccessStatus);
			if(5 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(5, -1, MODULE, "install()", e.getMessage());
			throw new DeploymentException(e.getMessage());
		}

		ServiceDeployment svcDeployment = svcDesc.getServiceDeployment();
		if( null != svcDeployment )
		{
			// The new version inherited the old version's state, so the deployment callbacks are
			// replayed in order: installed, then started for ready (1) or active (2), then
			// activated for active.
			int newState = svcEntry.getServiceState();
			svcDeployment.installed();
			if(newState == 1 || newState == 2)
			{
				svcDeployment.started();
				if( newState == 2 )
					svcDeployment.activated();
			}
		}

		//Update Database with old service state
		if( oldVerState == 2 )
		{
			SPSIServiceEntry oldSvcEntry =  ((SPSIServiceEntry)serviceTable.get(new Integer(oldVersionID)));
			SPSIServiceDescriptor oldSvcDesc = (SPSIServiceDescriptor)oldSvcEntry.getServiceDescriptor();

			if( setServiceState( oldVersionID, 1 ) == -1 )
			{
				if(5 >= TraceServiceImpl.getCurrentLevel())
				{
					traceService.trace(5, -1, MODULE, "updateServiceVersion()",
									"Error updating the state of the older service version in the database.  The services may be in an inconsistent state in the SLEE.");
				}
				throw new DeploymentException( "Error updating the state of the older service version in the database.  The services may be in an inconsistent state in the SLEE.",0 );
			}

			oldSvcEntry.setServiceState( 1 );
	
			ServiceDeployment oldSvcDeployment = oldSvcDesc.getServiceDeployment();
			if( oldSvcDeployment != null )
			{
			    oldSvcDeployment.deactivated();
			}
		}

		int newServiceIntegratedId = svcDesc.getServiceId();
		if(1 >= TraceServiceImpl.getCurrentLevel())
		 traceService.trace(1, 0, MODULE, "updateServiceVersion()", "Updated service to a newer integrated id = " + Integer.toString(newServiceIntegratedId) + 
						", service id = " + Integer.toString(getActualServiceID(newServiceIntegratedId)) + 
						", and service version id = " + Integer.toString(getServiceVersion(newServiceIntegratedId)));

		return(svcDesc);	
	}

	public void undoUpdateServiceVersion( int oldVersionId, int oldServiceState ) throws DeploymentException
	{
		if(-1 >= TraceServiceImpl.getCurrentLevel())
			System.out.println("Entering undoUpdateServiceVersion() ");

		SPSIServiceEntry oldSvcEntry = null;
		boolean okToRemoveNew = false;
		if( (oldSvcEntry = ((SPSIServiceEntry)serviceTable.get( new Integer( oldVersionId ) ) ) ) == null )
		{
			//This should not happen
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1, MODULE, "undoUpdateServiceVersion", "The older version does not exist in service table, cant help it");
			throw new DeploymentException( "Error undoing the update version, older version not in service table" );
		}
      
		int oldActualId = getActualServiceID( oldVersionId );
		SPSIServiceEntry newSvcEntry = null;
		int newVersionId = 0;
		//Get the newer version by going through the table
		for(  Enumeration enm = serviceTable.keys();
						enm.hasMoreElements();
			)
		{
			Integer key = (Integer)enm.nextElement();
			boolean isNewer = ( getActualServiceID( key.intValue() ) == oldActualId );
			isNewer = isNewer & ( key.intValue() > oldVersionId );
			
			if( isNewer )
			{
				newVersionId = key.intValue();
				if(-1 >= TraceServiceImpl.getCurrentLevel())
					System.out.println("The new and old service id are " + newVersionId + " " + oldVersionId);
				
				newSvcEntry = ( SPSIServiceEntry)serviceTable.get(key);
				okToRemoveNew = true; 
				break;
			}
		}
		if(okToRemoveNew)
		{
		   serviceTable.remove(new Integer(newVersionId));
		}
		// The old entry's state is reset in memory before the dispatcher swap. The database is
		// updated only after the dispatcher has succeeded.
		oldSvcEntry.setServiceState( oldServiceState ); 
		if(okToRemoveNew)
		{
			String updateString = null;
			// Failures while deleting the newer row or unregistering it are only traced, and the
			// undo goes on.
			try 
			{
				updateString = "DELETE FROM SERVICE WHERE SERVICE_ID = " + VersionTranslator.getActualServiceID( newVersionId ) + " AND SERVICE_NAME='" + escapeSql(newSvcEntry.getServiceName()) + "'";
				dbAccessService.executeUpdate(updateString); 
				usageService.unregisterService(newVersionId);
			} 
			catch( Exception e ) 
			{
				//Nothing to do here, not a serious error
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, -1, MODULE, "undoUpdateServiceVersion()", "Error deleting the row for undo operation");
			}
		}
		try
		{
			dispatcher.updateServiceVersion( oldVersionId, newVersionId, oldSvcEntry.getServiceDescriptor() );
		}
		catch( Exception e )
		{
			//This should not happen
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1, MODULE, "undoUpdateServiceVersion", "Unable to undo with dispatcher");
			throw new DeploymentException( "Error undoing the update version, " + e.getMessage());
		}

		if(setServiceState( oldVersionId, oldServiceState ) == -1)
		{
			if(5 >= TraceServiceImpl.getCurrentLevel())
			{
			    traceService.trace(5, -1, MODULE, "undoUpdateServiceVersion()",
							"Error undoing the state of the older service version in the database.  The services may be in an inconsistent state in the SLEE.");
			}
			throw new DeploymentException( "Error undoing the state of the older service version in the database.  The services may be in an inconsistent state in the SLEE.",0 );
		}

		// This is the same replay as in updateServiceVersion: installed, then started and
		// activated up to the restored state.
		ServiceDeployment svcDeployment = ((SPSIServiceDescriptor)oldSvcEntry.getServiceDescriptor()).getServiceDeployment();
		if( null != svcDeployment )
		{
			int newState = oldSvcEntry.getServiceState();
			svcDeployment.installed();
			if(newState == 1 || newState == 2)
			{
				svcDeployment.started();
				if( newState == 2 )
					svcDeployment.activated();
			}
		}
	}
		

		

	/**
	 * This method is used to uninstall a service.
	 *
	 * Service entry is deleted from Service Database and
	 * Service Table.
	 * Service state must be in installed state before uninstalling.
	 * Un-deployment of the service is done.
	 * Service is deleted from the Usage service table.
	 *
	 */
	public void uninstall(int serviceId) throws UnrecognisedServiceException,
											IllegalStateException,
											SleeException {

		String errString = null;
		if(1 >= TraceServiceImpl.getCurrentLevel())
		 traceService.trace(1, -1, MODULE, "uninstall()", "Uninstalling Service " + serviceId);

		Integer svcId = new Integer(serviceId);
		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(svcId);
		// Only a service in installed state (0) can be uninstalled, so a running service must be
		// stopped or deactivated first.
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("SERVICE NOT INSTALLED");
		}
		else if(0 != svcEntry.getServiceState()) {
			throw new IllegalStateException("SERVICE NOT IN INSTALLED STATE");
		}
		try {
			String updateString = "DELETE FROM SERVICE WHERE SERVICE_ID=" + VersionTranslator.getActualServiceID(svcId.intValue()) + " AND SLEE_ID=" + Integer.toString(subsysId) + " AND SERVICE_NAME='" + escapeSql(svcEntry.getServiceName()) + "'";
			int noOfRowsUpdated = dbAccessService.executeUpdate(updateString);
			// A missing row is traced as an inconsistency but does not stop the uninstall.
			if(0 == noOfRowsUpdated) {
			   if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1, MODULE, "uninstall()", "DATA INCOSISTENCY::The Service Id: " +
														serviceId + " does not exist in the Service Database");
			}
			usageService.unregisterService(serviceId);
                        alarmService.unregisterService(svcEntry.getServiceDescriptor());
                        deleteServiceFromEms(serviceId); 
			serviceTable.remove(svcId);

			File path = new File(serviceDir + svcEntry.getServiceName());
			if(path.exists()) {
				// Only direct children are deleted. A non-empty subdirectory makes path.delete()
				// fail, which produces the warning below.
				File fileArray[] = path.listFiles();
				for(int i = 0; i < fileArray.length; i++) {
					if(2 >= TraceServiceImpl.getCurrentLevel())
				        traceService.trace(2, -1, MODULE, "uninstall()", "DELETING FILE: " + fileArray[i].toString());
					fileArray[i].delete();
				}
				if(!path.delete()) {
					if(2 >= TraceServiceImpl.getCurrentLevel())
					 traceService.trace(2, -1, MODULE, "uninstall()", "Failed to delete the directory " + path);
					errString = new String("WARNING: Service uninstalled but the directory " + path + " could not be removed.");
				}
			}
			else {
				if(5 >= TraceServiceImpl.getCurrentLevel())
				 traceService.trace(5, -1, MODULE, "uninstall()", path + " DOES NOT EXIST");
			}
		}
		catch(DbException de) {
			throw new SleeException(de.getMessage());
		}
		catch(ResourceNotAvailableException re) {
			throw re;
		}
		catch (Exception rex) {
			System.out.println("Exception occured in deinstall ");
			throw new SleeException(rex.getMessage());
		}

		ServiceDeployment svcDeployment = ((SPSIServiceDescriptor)svcEntry.getServiceDescriptor()).getServiceDeployment();
		if(null != svcDeployment) {
			svcDeployment.uninstalled();
		}

		((SPSIServiceDescriptor)svcEntry.getServiceDescriptor()).getServiceProfile().removeFromDb();
		// The directory warning is thrown only after uninstalled() and removeFromDb(), so the
		// service is already gone by then. The HttpRA step below is skipped in that case.
		if (errString != null) {
			throw new DeploymentException(errString);
		}
		
		//Code to check if service has httpStylesheet attributes defined in any descriptor call  httpRA.delete stylesheets()

		ResourceAdaptorSLEEInterface[] resAdptArr  = null;
		HttpRA httpRA = null;

		SPSIServiceDescriptor srvDesc = (SPSIServiceDescriptor)svcEntry.getServiceDescriptor();

		//HttpRA Descriptor
		try{
			resAdptArr = ((SleeResourceAdaptorManager)SleeContext.getResourceAdaptorManager()).getResourceAdaptorsByType(HttpRA.HTTPRA);
		}catch(Exception e){
			if(2 >= TraceServiceImpl.getCurrentLevel()) {
			   traceService.trace(1, 0, MODULE, "uninstall()", "HttpRA descriptor is null ");
			}
			e.printStackTrace(); 
		}

		try {
			httpRA = (HttpRA)resAdptArr[0];
			if(resAdptArr != null) {
			 httpRA.deleteStyleSheets(srvDesc.getServiceId());
			 if(1 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(1, 0, MODULE, "uninstall()", "styleSheets delete called on HttpRA ");
			 httpRA.deleteStaticFiles(srvDesc.getServiceId());
			 if(1 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(1, 0, MODULE, "uninstall()", " delete staticFiles is called on  HttpRA ");
			}
		} catch(Exception e) {  //exception thrown when HttpRA is not exist/service doesn't have stylesheets 
			traceService.trace(5, 0, MODULE, "uninstall()", "Exception in deleting stylesheets or staticFiles ");
		}
	}

	/**
	 * This method is used to start a service.
	 *
	 * Service profile parameters are loaded from the database.
	 * Service must be in installed state.
	 * Deployment state is set as started.
	 * Service state is set as Ready in the database.
	 *
	 */
	public ServiceProfile start(int serviceId) throws UnrecognisedServiceException, IllegalStateException, UnableToChangeStateException {
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, MODULE, "start()", "Starting Service " + serviceId);
		}
		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("SERVICE NOT INSTALLED");
		}
		else if(0 != svcEntry.getServiceState()) {
			throw new IllegalStateException("SERVICE NOT IN INSTALLED STATE");
		}
		SPSIServiceDescriptor svcDesc = (SPSIServiceDescriptor)svcEntry.getServiceDescriptor();

		// The profile is loaded and initialized before any state change, so a failure here leaves
		// the service installed.
		try{ 
			svcDesc.getServiceProfile().loadFromDb();
			svcDesc.getServiceProfile().initialize(svcDesc);
		}
		catch (SleeException se ) {
                        throw new UnableToChangeStateException("Could not load service profile params from the database.");
                }

		// The database is written before the table, so a database failure leaves the in-memory
		// state unchanged. stop, activate and deactivate follow the same order.
		if(-1 == setServiceState(serviceId, 1)) {
			throw new UnableToChangeStateException("DATABASE ACCESS FAILURE");
		}
		svcEntry.setServiceState(1);

		try 
		{
			EventEntry[] eea = svcDesc.getEventEntries();
			for(int i=0; i<eea.length; i++)
				eea[i].dump();
			dispatcher.serviceStateChanged(serviceId, 1, svcDesc);
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
			 traceService.trace(5, -1, MODULE, "start()", e.getMessage());
			 e.printStackTrace();
			}
			throw new IllegalStateException(e.getMessage());
		}

		ServiceDeployment svcDeployment = svcDesc.getServiceDeployment();
		if(null != svcDeployment) {
			svcDeployment.started();
		}
		return(svcDesc.getServiceProfile());
	}

	/**
	 * This method is used to stop a service.
	 *
	 * Service state must be in ready state.
	 * Deployment state is set as stopped.
	 * Service state is set as installed in the database.
	 *
	 */
	public void stop(int serviceId) throws UnrecognisedServiceException, IllegalStateException, UnableToChangeStateException {
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
		 traceService.trace( 1, -1, MODULE, "stop()", "Stopping Service " + serviceId);
		}

		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("SERVICE NOT INSTALLED");
		}
		else if(1 != svcEntry.getServiceState()) {
			throw new IllegalStateException("SERVICE NOT IN READY STATE");
		}
		SPSIServiceDescriptor svcDesc = (SPSIServiceDescriptor)svcEntry.getServiceDescriptor();
		if(-1 == setServiceState(serviceId, 0)) {
			throw new UnableToChangeStateException("DATABASE ACCESS FAILURE");
		}
		svcEntry.setServiceState(0);

		try {
			dispatcher.serviceStateChanged(serviceId, 0, svcDesc);
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(5, -1, MODULE, "stop()", e.getMessage());
			throw new IllegalStateException(e.getMessage());
		}

		ServiceDeployment svcDeployment = svcDesc.getServiceDeployment();
		if(null != svcDeployment) {
			svcDeployment.stopped();
		}
	}

	/**
	 * This method is used to activate a service.
	 *
	 * Service state must be in ready state.
	 * Deployment state is set as activated.
	 * Service state is set as active in the database.
	 *
	 */
	public void activate(int serviceId) throws UnrecognisedServiceException, IllegalStateException, UnableToChangeStateException {
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
		 traceService.trace(1, -1, MODULE, "activate()", "Activating Service " + serviceId);
                }

		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("SERVICE NOT INSTALLED");
		}
		else if(1 != svcEntry.getServiceState()) {
			throw new IllegalStateException("SERVICE NOT IN READY STATE");
		}
		SPSIServiceDescriptor svcDesc = (SPSIServiceDescriptor)svcEntry.getServiceDescriptor();
		if(-1 == setServiceState(serviceId, 2)) {
			throw new UnableToChangeStateException("DATABASE ACCESS FAILURE");
		}
		svcEntry.setServiceState(2);

		try {
			dispatcher.serviceStateChanged(serviceId, 2, svcDesc);
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(5, -1, MODULE, "activate()", e.getMessage());
			throw new IllegalStateException(e.getMessage());
		}

		ServiceDeployment svcDeployment = svcDesc.getServiceDeployment();
		if(null != svcDeployment) {
			svcDeployment.activated();
		}
	}

	/**
	 * This method is used to deactivate a service.
	 *
	 * Service state must be in active or suspended state.
	 * Deployment state is set as deactivated.
	 * Service state is set as ready in the database.
	 *
	 */
	public void deactivate(int serviceId) throws UnrecognisedServiceException, IllegalStateException, UnableToChangeStateException {
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
		   traceService.trace(1, -1, MODULE, "deactivate()", "Deactivating Service " + serviceId);
                }

		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("SERVICE NOT INSTALLED");
		}
		else {
			int svcState = svcEntry.getServiceState();
			if(2 != svcState && 3 != svcState) {
				throw new IllegalStateException("SERVICE NOT IN ACTIVE OR SUSPENDED STATE");
			}
		}
		SPSIServiceDescriptor svcDesc = (SPSIServiceDescriptor)svcEntry.getServiceDescriptor();
		if(-1 == setServiceState(serviceId, 1)) {
			throw new UnableToChangeStateException("DATABASE ACCESS FAILURE");
		}
		svcEntry.setServiceState(1);

		try {
			dispatcher.serviceStateChanged(serviceId, 1, svcDesc);
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(5, -1, MODULE, "deactivate()", e.getMessage());
			throw new IllegalStateException(e.getMessage());
		}

		ServiceDeployment svcDeployment = svcDesc.getServiceDeployment();
		if(null != svcDeployment) {
			svcDeployment.deactivated();
		}
	}

	/**
	 * This method is used to suspend a service.
	 *
	 * Service state must be in active state.
	 * The service state is set as suspended and the service management
	 * is notified.
	 *
	 */
	public void suspend(int serviceId) throws UnrecognisedServiceException, IllegalStateException {
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
		 traceService.trace(1, -1, MODULE, "suspend()", "Suspending Service " + serviceId);
                }

		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("SERVICE NOT INSTALLED");
		}
		else if(2 != svcEntry.getServiceState()) {
			throw new IllegalStateException("SERVICE NOT IN ACTIVE STATE");
		}
		SPSIServiceDescriptor svcDesc = (SPSIServiceDescriptor)svcEntry.getServiceDescriptor();
		// Suspended (3) is kept only in memory and the database keeps active (2). After a restart
		// the service comes back active.
		svcEntry.setServiceState(3);
		
		try {
			dispatcher.serviceStateChanged(serviceId, 3, svcDesc);
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(5, -1, MODULE, "suspend()", e.getMessage());
			throw new IllegalStateException(e.getMessage());
		}

		ServiceManagement svcManagement = svcDesc.getServiceManagement();
		if(null != svcManagement) {
			svcManagement.suspended();
		}
	}

	/**
	 * This method is used to resume a service.
	 *
 	 * Service state must be in faulty  or suspended state.
	 * The service state is set as active and the service management
	 * is notified.
	 *
	 */
	public void resume(int serviceId) throws UnrecognisedServiceException, IllegalStateException {
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
		 traceService.trace(1, -1, MODULE, "resume()", "Resuming Service " + serviceId);
                }

		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("SERVICE NOT INSTALLED");
		}
		else {
			int svcState = svcEntry.getServiceState();
			if(3 != svcState && 4 != svcState) {
				throw new IllegalStateException("SERVICE NOT IN SUSPENDED OR FAULTY STATE");
			}
		}
		SPSIServiceDescriptor svcDesc = (SPSIServiceDescriptor)svcEntry.getServiceDescriptor();
		// Resume accepts suspended (3) or faulty (4). Neither is written to the database, which
		// already holds 2, so only the table and the dispatcher are updated.
		svcEntry.setServiceState(2);
		try {
			dispatcher.serviceStateChanged(serviceId, 2, svcDesc);
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(5, -1, MODULE, "resume()", e.getMessage());
			throw new IllegalStateException(e.getMessage());
		}

		ServiceManagement svcManagement = svcDesc.getServiceManagement();
		if(null != svcManagement) {
			svcManagement.resumed();
		}
	}

	/**
	 * This method is used to get the service entry of a service.
	 *
	 */
	public SPSIServiceEntry getServiceEntry(int serviceId) throws UnrecognisedServiceException {
		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("UNKNOWN SERVICE ID");
		}
		return(svcEntry);
	}

	/**
	 * This method is used to get all the service entries in the
	 * service table
	 *
	 */
	@Override
	public Enumeration getAllServices() {
		// The enumeration runs over the shared static table itself.
		return(serviceTable.elements());
	}
	/**
	 * This method is used to get the service names of all the services in the service table.
	 *
	 * @return Array of Service Names
	 */
	public String[] getAllServiceNames(){
		if(0 >= TraceServiceImpl.getCurrentLevel()){
		   traceService.trace(0, -1, MODULE, "getAllServiceNames()", "Number of Elements - " + serviceTable.size());
		}
		Collection serviceEntryCollection = serviceTable.values();
		Iterator iterator = serviceEntryCollection.iterator();
		String[] serviceNamesArray = new String[serviceTable.size()];
		SPSIServiceEntry svcEntry;
		int i=0;
		while(iterator.hasNext()){
			svcEntry = (SPSIServiceEntry)iterator.next();
			serviceNamesArray[i] = svcEntry.getServiceName();
			i++;
		}
		return serviceNamesArray;
	}

	/**
	 * This method is used to get the service state of a service.
	 *
	 */
	public int getServiceState(int serviceId) throws UnrecognisedServiceException {
		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("UNKNOWN SERVICE ID");
		}
		return(svcEntry.getServiceState());
	}

	/**
	 * This method is used to get the service profile of a service.
	 *
	 */
	public ServiceProfile getServiceProfile(int serviceId) throws UnrecognisedServiceException {
		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("UNKNOWN SERVICE ID");
		}
		return(((SPSIServiceDescriptor)svcEntry.getServiceDescriptor()).getServiceProfile());
	}

	/**
	 * This method is used to create a subscriber profile of a
	 * subscriber and a service.
	 *
	 */
	@Override
	public SubscriberProfile createSubscriberProfile(Subscriber subscriber, int serviceId) throws UnrecognisedServiceException {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
		   traceService.trace(0, -1, MODULE, "createSubscriberProfile()", "Service Id - " + serviceId);
		}
		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("UNKNOWN SERVICE ID");
		}
		SubscriberProfile subscriberProfile = ((SPSIServiceDescriptor)svcEntry.getServiceDescriptor()).createSubscriberProfile(subscriber, serviceId);
		return(subscriberProfile);
	}

	/**
	 * This method is used to create a subscriber profile of a
	 * service, if the service has a non-subscriber based
	 * profile.
	 *
	 */
	@Override
	public SubscriberProfile createSubscriberProfile(int serviceId) throws UnrecognisedServiceException {
		if(0 >= TraceServiceImpl.getCurrentLevel())
		 traceService.trace(0, -1, MODULE, "createSubscriberProfile()", "Service Id - " + serviceId);
		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		if(null == svcEntry) {
			throw new UnrecognisedServiceException("UNKNOWN SERVICE ID");
		}
		SubscriberProfile subscriberProfile = ((SPSIServiceDescriptor)svcEntry.getServiceDescriptor()).createSubscriberProfile(serviceId);
		return(subscriberProfile);
	}

	/**
	 * This method is used to change state of the deployment manager.
	 *
	 */
	@Override
	public void changeState(MComponentState componentState) throws UnableToChangeStateException {
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
		 traceService.trace(1, -1, MODULE, "changeState()", "New State - " + componentState.getValue());
                }

		// The values handled are 0 for loaded, 1 for running, 2, and 5 for error. Value 0 runs
		// initialize() only when the current state is 2, and that replaces the static service
		// table, dropping all entries. Value 1 is accepted only from loaded and restores services.
		// Value 2 just records the state. Any other value is ignored.
		switch(componentState.getValue()) {
			case 0:
				try {
					if(SPSIDeploymentManager.state == 2) {
						initialize();
						SPSIDeploymentManager.state = 0;
					}
				}
				catch(SleeException e) {
                                 	throw new UnableToChangeStateException("INITIALIZATION ERROR::"+e.getMessage());
                                }
				break;
			case 1:
				if(SPSIDeploymentManager.state == 0) {
					this.restoreServices();
					SPSIDeploymentManager.state = 1;
				}
				else  {
					throw new UnableToChangeStateException("ONLY STATE CHANGE FROM LOADED to RUNNING ALLOWED");
				}
				break;
			case 2:
				SPSIDeploymentManager.state = 2;
				break;
			case 5:
				throw new UnableToChangeStateException("CANNOT EXTERNALLY CHANGE STATE TO ERROR");
		}
	}

	/**
	 * This method is used to update the configuration data of the SPSIDeploymentManager service.
	 *
	 */
	@Override
	public void updateConfiguration(Pair configData[], OperationType opType) throws UnableToUpdateConfigException {
		String tmpParamName;
		String tmpParamValue;
		if(0 >= TraceServiceImpl.getCurrentLevel())
		 traceService.trace(0, -1, MODULE, "updateConfiguration()","");

		// No parameter is recognised here. Each pair is only traced and nothing is rejected.
		for(int i = 0; i < configData.length; i++) {
			tmpParamName = (String)(configData[i]).getFirst();
			tmpParamValue = (String)(configData[i]).getSecond();
			if(2 >= TraceServiceImpl.getCurrentLevel())
			    traceService.trace(2, -1, MODULE, "updateConfiguration()",
						tmpParamName + "::" + tmpParamValue + "IS NOT A CONFIG PARAMETER OF DEPLOYMENT MANAGER SERVICE");
		}
	}

	/**
	 * Combines the actual service id and the version into an
	 * integrated service id.
	 *
	 */
	private int getIntServiceID(int serviceID, int version) {
		return(VersionTranslator.getIntServiceID(serviceID, version));
	} 

	/**
	 * From the Service Id, this method return the Actual Service Id assigned
	 * to while developing the service.
	 *
	 */
	private int getActualServiceID(int intServID) {
		return(VersionTranslator.getActualServiceID(intServID));
	}

	/**
	 * From the Service Id, this method returns the system generated version
	 * ID for the service.
	 *
	 */
	private int getServiceVersion(int intServID) {
		return(VersionTranslator.getIntegerVersion(intServID));
	}

	/**
	 * Initialize method.
	 */
	private void initialize() throws SleeException {
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
		 traceService.trace(1, -1, MODULE, "initialize()", "Initializing Deployment Manager .........");
                }
		try {
			serviceDir = configReposit.getValue(ParameterName.SLEE_SERVICE_DIR);
			// Paths are built by plain concatenation, so the separator is appended. For example,
			// "/opt/svc" becomes "/opt/svc/", which with "Foo" gives "/opt/svc/Foo".
			if(!serviceDir.endsWith(File.separator)) {
				serviceDir = serviceDir + File.separator;
			}
			usageService = BaseContext.getUsageService();
			dbAccessService = BaseContext.getDbAccessService();
			dispatcher = SleeInternalContext.getGenericDispatcher();
                        alarmService = (AlarmServiceImpl)BaseContext.getAlarmService();

			serviceTable = new Hashtable();
			serviceOidTable =  new Hashtable();
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5, -1, MODULE, "initialize()", e.getMessage());
			throw new SleeException(e.getMessage());
		}

		String subsysIdStr = configReposit.getValue(ParameterName.SUBSYSTEM_ID);
		try {
			configReposit.getValue(ParameterName.SUBSYSTEM_ID);
			// A missing or non-numeric SUBSYSTEM_ID fails initialization, because
			// Integer.parseInt(null) also throws NumberFormatException. subsysId selects this
			// SLEE's rows in every query.
			subsysId = Integer.parseInt(subsysIdStr);
		}
		catch (NumberFormatException nfe) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1, MODULE, "initialize()",
						"Error fetching the subsystem id from the config repository.  Not initializing deployment manager" );
			throw new SleeException( "Error fetching susbystem id from the config repository." );
		}

		// This map is created only after the subsystem id has parsed.
		serviceOidMap = new Hashtable();
	}

	/**
	 * Restore Services method.
	 *
	 * When the deployment manager is restarted, either due to SLEE restart
	 * or due to deployment manager restart, the deployment manager can restore the
	 * services whose entry it finds in the service database.
	 */
	public void restoreServices() {
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
		 traceService.trace(1, -1, MODULE, "restoreServices()", "Restoring Services After SLEE Restart ...");
                }

		int nRows = 0;
		ResultSet rslt = null;
		ResultSet optRslt = null;
		ResultSet uniqueSleeIDSet = null;

		try {
			rslt = dbAccessService.executeQuery("SELECT * FROM SERVICE WHERE SLEE_ID = " + Integer.toString(subsysId));
			while(rslt.next()) {
				nRows++;
				try {
				String jarFileLocalUrl = rslt.getString("SERVICE_LOCAL_URL");
				String userProvServiceName = rslt.getString("SERVICE_NAME");
				SPSIServiceDescriptor svcDesc = new SPSIServiceDescriptor();
				svcDesc.setUserProvidedServiceName(userProvServiceName);
				// Restored services load from the local jar URL kept in the database and nothing
				// is downloaded again. The files under the service directory must still exist.
				svcDesc.initialize(jarFileLocalUrl);
				svcDesc.getServiceProfile().setServiceId(svcDesc.getServiceId());
				SPSIServiceEntry svcEntry = new SPSIServiceEntry(svcDesc,
																rslt.getString("SERVICE_NAME"),
																rslt.getString("SERVICE_INSTALLATION_URL"),
																jarFileLocalUrl,
																new Date().toString());
                                //creating Oidbase for every component 
                                addServiceInEms(svcDesc);

				Integer svcId = new Integer(svcDesc.getServiceId());
				serviceTable.put(svcId, svcEntry);
				// On -1 the entry is taken out of the table again, but its database row is kept.
				if(-1 != restoreState(svcDesc.getServiceId(), rslt.getInt("SERVICE_STATE"))) {
					if(1 >= TraceServiceImpl.getCurrentLevel())
					 traceService.trace(1, -1, MODULE, "restoreServices()", "Service " + svcDesc.getServiceName() +
							" with service id " + svcDesc.getServiceId() + " successfully Restored");
				}
				else {
					//Restoration of the service failed for some reason, remove this service from the service table
					//it should be restored next time when the slee is restarted if not corected.
					serviceTable.remove(svcId);
				}
				}
				catch (Exception re) {
					if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, -1, MODULE, "restoreServices()", "Restoration of a service failed " + re.getMessage());
				}
			}
			//Services of this slee were found and restored
			if(nRows != 0) {
				return;
			}

			if(1 >= TraceServiceImpl.getCurrentLevel())
			    traceService.trace(1, -1, MODULE, "restoreServices()", "Could not find any services for this slee.  " +
					"Fetching the entries of other slees to find a common minimum set of services to restore.");

			
			//in this case, we need to fetch the entries of the other slees to find which subsystems to start from.
		
			int nSleeIDs = 0;
			TreeMap sleeIDs = new TreeMap();
			uniqueSleeIDSet = dbAccessService.executeQuery("SELECT SLEE_ID FROM SERVICE GROUP BY SLEE_ID ORDER BY SLEE_ID");
			if(uniqueSleeIDSet != null) {
				while(uniqueSleeIDSet.next()) {
					nSleeIDs++;
					int sleeID = uniqueSleeIDSet.getInt("SLEE_ID");
					sleeIDs.put(new Integer(sleeID), null);
				}
			}
			if(1 >= TraceServiceImpl.getCurrentLevel())
			    traceService.trace(1, -1, MODULE, "restoreServices()", "Found " + nSleeIDs + " other slees which have service entries in the database.");

			if(nSleeIDs == 0 || uniqueSleeIDSet == null) {
				//There are no slees on this subsystem with any installed services on it.  Do nothing.
				if(1 >= TraceServiceImpl.getCurrentLevel())
				    traceService.trace(1, 0, MODULE, "restoreServices()", "Could not find any installed service entries for other slee too.  Not performing any service restoration.");
				return;
			}

			int numRows = 0;
			TreeMap serviceSleeIDList = new TreeMap(); //Used to store the slee ID list for a particular service ID.
			TreeMap remoteURLList = new TreeMap(); //Used to store the remote URL for a particular service ID.
			TreeMap serviceStateList = new TreeMap(); //Used to store the service state of a particular service ID.
			TreeMap serviNameList = new TreeMap(); //Used to store the serviceName of a particular service ID.
			int dbServiceID = -1;
			int servState = -1;
			String remoteURLStr = null;
			String servName = null;
			optRslt = dbAccessService.executeQuery("SELECT * FROM SERVICE ORDER BY SERVICE_ID, SERVICE_STATE");
			// Rows come ordered by SERVICE_ID, then SERVICE_STATE, so each service's rows sit
			// together and the first row of a group holds its lowest state. A group is kept only
			// if it has a row for every SLEE id found above. Example: service 7 has rows on SLEEs
			// 1 and 2 with states 2 and 1, and the SLEE ids are {1, 2}. Service 7 qualifies and is
			// restored here in state 1, with the URL and name from that first row.
			while(optRslt.next()) {
				numRows++;
				int serviceID = optRslt.getInt("SERVICE_ID");
				int sleeID = optRslt.getInt("SLEE_ID");

				// On the first row dbServiceID is still -1 and the id list is empty. sleeIDs holds
				// at least one id at this point, so the sizes differ and nothing is stored for -1.
				if(dbServiceID != serviceID) {
					//New service ID.  So store the current service ID into the list, depending upon the size of its serviceSleeIDList.
					if(serviceSleeIDList.size() == sleeIDs.size()) {
						//This service has entries for all the other slees, so it can be added to the list.
						//Put the URL as well when this service ID is added to the list.
						remoteURLList.put(new Integer(dbServiceID), remoteURLStr);
						serviceStateList.put(new Integer(dbServiceID), new Integer(servState));
						serviNameList.put(new Integer(dbServiceID), servName);
					}
					//next service ID.  Fetch the URL and then re-initialize the serviceIDList for this new service ID.
					remoteURLStr = optRslt.getString("SERVICE_INSTALLATION_URL");
					servState = optRslt.getInt("SERVICE_STATE");
					servName = optRslt.getString("SERVICE_NAME");
					serviceSleeIDList.clear();
					dbServiceID = serviceID;
				}

				//We are still on the same service ID.  So just add to its serviceSleeIDList
				serviceSleeIDList.put(new Integer(sleeID), null);
			}

			// A group is only checked when the next one starts, so the last group is checked here.
			if( numRows != 0 ) {
				if(serviceSleeIDList.size() == sleeIDs.size()) {
					//Need to add the last service entry as well after the loop has ended.
					//Put the correct URL before adding as well.
					remoteURLList.put(new Integer(dbServiceID), remoteURLStr);
					serviceStateList.put(new Integer(dbServiceID), new Integer(servState));
					serviNameList.put(new Integer(dbServiceID), servName);

				}

				//For all the services, install them and restore their corrent states in this slee.
				int size = remoteURLList.size();
				Set keySet = remoteURLList.keySet(); //Set of service IDs
				Object[] serviceIDArray  = keySet.toArray(); // returns and array of serviceID in the table

				for(int i = 0; i < size; i++) {
					String remoteURL = (String)remoteURLList.get(serviceIDArray[i]);
					String serviName = (String)serviNameList.get(serviceIDArray[i]);
					int serviState = ((Integer)serviceStateList.get(serviceIDArray[i])).intValue();
					if(1 >= TraceServiceImpl.getCurrentLevel())
					 traceService.trace(1, -1, MODULE, "restoreServices()",
								"Restoring service with name = " + serviName + " and state = " + serviState);

					try {
					// Services restored this way are downloaded again from their installation URL.
					// install() writes rows for this SLEE, so the next restart takes the first
					// branch instead of this fallback.
					SPSIServiceDescriptor restoredDesc = install(new URL(remoteURL), serviName);
					if(serviState == 1 | serviState == 2) {
						int serviceID = restoredDesc.getServiceId();
						start(serviceID);
						if(serviState == 2) 
							activate(serviceID);
					}
					}
					catch (Exception re) {
						if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, -1, MODULE, "restoreServices()", "Restoration of a service failed " + re.getMessage());
					}
				}
			}
			else {
				if(1 >= TraceServiceImpl.getCurrentLevel())
				 traceService.trace(1, -1, MODULE, "RestoreServices()", "There are no services installed on other SLEEs.  Not restoring any service on this slee.");
			}
		}
		catch (Exception e) {
                        e.printStackTrace();
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1, MODULE, "initialize()", "Restoration of Services Failed" + e.getMessage());
		}
		finally {
			if(rslt != null) {
				dbAccessService.releaseResultSet(rslt);
			}
			if(optRslt != null) {
				dbAccessService.releaseResultSet(optRslt);
			}
			dbAccessService.releaseResultSet(uniqueSleeIDSet);
		}
	}

	/**
	 * Called from restoring services method.
	 *
	 */
	private short restoreState(int serviceId, int serviceState) {
		if(1 >= TraceServiceImpl.getCurrentLevel())
		 traceService.trace(1, -1, MODULE, "restoreState()", "Service Id - " + serviceId + "::New State - " + serviceState);
		short errorCode = 0;
		try {
			// Only states 0, 1 and 2 are replayed. Any other stored value does nothing and still
			// returns 0, which leaves the entry in the table without dispatcher registration.
			// suspend() and resume() never write the database, so this class only stores states 0
			// to 2.
			switch(serviceState) {
				case 0:
					if(-1 == bringInInstalledState(serviceId)) {
						errorCode = -1;
					}
					break;
				case 1:
					if(-1 == bringInInstalledState(serviceId)) {
						errorCode = -1;
					}
					else {
						this.start(serviceId);
					}
					break;
				case 2:
					if(-1 == bringInInstalledState(serviceId)) {
						errorCode = -1;
					}
					else {
						this.start(serviceId);
						this.activate(serviceId);
					}
					break;
			}
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(5, -1, MODULE, "restoreState()", e.getMessage());
			errorCode = -1;
		}
		return(errorCode);
	}

	private short bringInInstalledState(int serviceId) {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
		 traceService.trace(0, -1, MODULE, "bringInInstalledState()", "Service Id - " + serviceId);
		}
		// The caller must have put the entry just before this call, since there is no null check.
		SPSIServiceEntry svcEntry = (SPSIServiceEntry)serviceTable.get(new Integer(serviceId));
		SPSIServiceDescriptor svcDesc = (SPSIServiceDescriptor)svcEntry.getServiceDescriptor();
		// State 0 is set in memory and in the database before any registration.
		svcEntry.setServiceState(0);
		if(-1 == setServiceState(serviceId, 0)) {
			return(-1);
		}
		try {
			usageService.registerService(svcDesc);
			alarmService.registerService(svcDesc);
			dispatcher.serviceStateChanged(serviceId, 0, svcDesc);
		}
		catch (EntityAlreadyExistsException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(5, -1, MODULE, "bringInInstalledState()", e.getMessage());
			return(-1);
		}
		catch (SleeException e) {
			//if added in usage table, simply remove from usage table
			usageService.unregisterService(serviceId);
			if(5 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(5, -1, MODULE, "bringInInstalledState()", e.getMessage());
			return(-1);
		}
		ServiceDeployment svcDeployment = svcDesc.getServiceDeployment();
		if(null != svcDeployment) {
			svcDeployment.installed();
		}
		return(0);
	}

	/**
	 * Returns 0 when a row was updated, and -1 when no row matched or anything failed, including a
	 * missing table entry. Rows are matched on actual id, SLEE_ID and name. Coexisting versions
	 * need different names because each gets its own directory.
	 */
	private short setServiceState(int serviceId, int serviceState) {
		if(1 >= TraceServiceImpl.getCurrentLevel())
		 traceService.trace(1, -1, MODULE, "setServiceState()", "Service Id - " + serviceId + "::New State - " + serviceState);
		short errorCode = 0;
		int noOfRowsUpdated = 0;
		try {
			String updateString = "UPDATE SERVICE SET SERVICE_STATE=" + (new Integer(serviceState)).toString() + " WHERE SERVICE_ID=" + VersionTranslator.getActualServiceID(serviceId) + " AND SLEE_ID=" + Integer.toString(subsysId) + " AND SERVICE_NAME='" + escapeSql(((SPSIServiceEntry)serviceTable.get(new Integer(serviceId))).getServiceName()) + "'";
			noOfRowsUpdated = dbAccessService.executeUpdate(updateString);
			if(0 >= TraceServiceImpl.getCurrentLevel())
			 traceService.trace(0, -1, MODULE, "setServiceState()","Number of Rows Updated: " + noOfRowsUpdated);
			if(0 == noOfRowsUpdated) {
				errorCode = -1;
			}
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			   traceService.trace(5, -1, MODULE, "setServiceState()", e.getMessage());
			errorCode = -1;
		}
		return(errorCode);
	}

	/**
	 * This is best effort: every failure is only traced.
	 */
	private void cleanupOnInstallationFailure(SPSIServiceEntry svcEntry, String serviceName, int databaseAccessStatus) {
		boolean dirDeleted = false;
		if(0 >= TraceServiceImpl.getCurrentLevel())
		 traceService.trace(0, -1, MODULE, "cleanupOnInstallationFailure()", "Service Name - " + serviceName);

		try {
			if(null != svcEntry) {
				Integer svcId = null;
				
				svcId = new Integer(svcEntry.getServiceDescriptor().getServiceId());
				// Unregistration happens only when an OID was recorded, which means
				// addServiceInEms succeeded.
				if(serviceOidMap.get(svcId)!=null){
				  usageService.unregisterService(svcEntry.getServiceDescriptor().getServiceId());
     			  alarmService.unregisterService(svcEntry.getServiceDescriptor());
                                  deleteServiceFromEms(svcEntry.getServiceDescriptor().getServiceId());
				}
				serviceTable.remove(svcId);
				if(1 == databaseAccessStatus) {
					String updateString = "DELETE FROM SERVICE WHERE SERVICE_ID=" + VersionTranslator.getActualServiceID(svcId.intValue()) + " AND SLEE_ID = " + Integer.toString(subsysId) + " AND SERVICE_NAME='" + escapeSql(serviceName) + "'";
					dbAccessService.executeUpdate(updateString);
				}
			}
			// The directory is removed even when svcEntry is null.
			File path = new File(serviceDir + serviceName);
			if(path.exists()) {
				File fileArray[] = path.listFiles();
				for(int i = 0; i < fileArray.length; i++) {
					if(2 >= TraceServiceImpl.getCurrentLevel())
					  traceService.trace(2, -1, MODULE, "cleanupOnInstallationFailure()", "DELETING FILE: " + fileArray[i].toString());
					fileArray[i].delete();
				}
				dirDeleted = path.delete();
			}
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			  traceService.trace(5, -1, MODULE, "cleanupOnInstallationFailure()", e.getMessage());
		}
	}

	/**
	 * Single quotes are doubled for SQL string literals, so "O'Hara" becomes "O''Hara". A null
	 * value throws NullPointerException.
	 */
	private String escapeSql(String value) {
		return value.replace("'", "''");
	}

	private String downloadService(URL url, String serviceName) throws DeploymentException, IOException {
		if(1 >= TraceServiceImpl.getCurrentLevel())
		 traceService.trace(1, -1, MODULE, "downloadService()", "Downloading Service " + serviceName);

		String jarFileName = null;
		File path = new File(serviceDir + serviceName);
		if(path.exists()) {
			throw new DeploymentException("DATA INCOSISTENCY::THE PATH " + serviceDir + serviceName + " ALREADY EXISTS");
		}
		boolean success = path.mkdirs();
		if(!success) {
			throw new DeploymentException("INSUFFICIENT WRITE PRIVILEGES::COULD NOT CREATE THE DIRECTORY " + serviceDir + serviceName);
		}
		try {
			String urlFileName = (url.getFile());
			jarFileName = urlFileName.substring(urlFileName.lastIndexOf("/"));
			BufferedOutputStream buffOutputStream = new BufferedOutputStream(new FileOutputStream(path+jarFileName));
			BufferedInputStream buffInputStream = new BufferedInputStream(url.openStream());
			int inputByte;
			while((inputByte = buffInputStream.read()) != -1) {
				buffOutputStream.write(inputByte);
			}
			buffInputStream.close();
			buffOutputStream.close();
		}
		catch (Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			  traceService.trace(5, -1, MODULE, "downloadService()", e.getMessage());
			// Every failure is reported as this IOException, and the created directory is left for
			// the caller's cleanup.
			throw new IOException(url.toString() + " IS NOT A VALID PATH OR FILE NAME");
		}
		return(jarFileName);
	}

	/* This method is used to get the path of the local Service Deployment Dir of the Service Deployer
	*
	* @return local service deployment dir
	*/
	@Override
	public String getServiceDeploymentDirectory(){
	   return serviceDir;
	}

	/* This method is used to get the Descriptor for the given serviceName
	 * @param serviceName The name of the Application
	 * @return The Descriptor for the Application
	 */

	public ServiceDescriptor getServiceDescriptorByServiceName(String serviceName){
		// Returns the first match in Hashtable order, or null when there is none.
		Collection serviceEntryCollection = serviceTable.values();
		Iterator iterator = serviceEntryCollection.iterator();
		SPSIServiceEntry svcEntry;
		int i=0;
		while(iterator.hasNext()){
			svcEntry = (SPSIServiceEntry)iterator.next();
		        if(((SPSIServiceDescriptor)svcEntry.getServiceDescriptor()).getServiceName().equals(serviceName)){	
				return svcEntry.getServiceDescriptor();
			}
			i++;
		}
	 return null;
	}

	/**
 	 * This method returns the OID base of the subcomponent
 	 *
 	 * @param intServiceId Integer Service Id
 	 * @return OID base of the subcomponent
 	 */	
	@Override
	public String getServiceOidBase(int intServiceId){
		// Returns null for unknown ids or when the EMS registration did not happen.
		return (String)serviceOidMap.get(new Integer(intServiceId));
	}

	/**
 	 * This method calls manager Agent add subcomponent to map to add Service as a subComponent in EMs
 	 *
 	 * @param svcDesc SPSIServiceDescriptor.
 	 */	
	private void addServiceInEms(SPSIServiceDescriptor svcDesc)throws DeploymentException{
	   try{ 
		traceService.trace(0, 
                            0,
                            MODULE, "addServiceInEms()", 
                                                        "Issuing call to manager agent ...... ");

		ManagerAgentImpl theManagerAgent = (ManagerAgentImpl)BaseContext.getAgent();
		String subCompOid=theManagerAgent.addSubComponent(svcDesc.getServiceId(),svcDesc.getServiceName(), svcDesc.getServiceVersion());
		serviceOidMap.put(new Integer(svcDesc.getServiceId()),subCompOid);
		traceService.trace(0, 
                            0,
                            MODULE, "install()", 
                                "Oid base is "+subCompOid+" for service id "+svcDesc.getServiceId());
	    }catch(Exception ex){
        	throw new DeploymentException(ex.getMessage());
           }
	}

	/**
	 * Only Reject is caught. It is traced and the caller goes on.
	 */
	private void deleteServiceFromEms(int serviceId){
	           try{ 
                        ManagerAgentImpl theManagerAgent = (ManagerAgentImpl)BaseContext.getAgent();
                        theManagerAgent.deleteSubComponent(serviceId);
                   }catch(Reject ex){
        		  traceService.trace(1, 
        			    0,
        			    MODULE, "deleteServiceFromEms()", 
                                                        "UnInstalling Service failed for service id "+serviceId);
        		
        	   }
	}

	private static final String MODULE = "SPSIDeploymentManager.java";
	private String serviceDir = null;
	private TraceService traceService = BaseContext.getTraceService();
	private UsageService usageService = null;
        private AlarmServiceImpl alarmService = null;
	private DbAccessService dbAccessService = null;
	private DispatcherImpl dispatcher = null;

	/**
	 * This table is static, so every instance shares it. It maps the integrated id (Integer) to an
	 * SPSIServiceEntry.
	 */
	private static Hashtable serviceTable;
	private ConfigRepository configReposit = null;
	/**
	 * This is static and starts at 2, so the first change to 0 runs initialize().
	 */
	private static int state = 2;
	private int subsysId;
	
	/**
	 * Maps the integrated id to the EMS OID base.
	 */
	private Hashtable serviceOidMap;
        private Hashtable serviceOidTable;
}
