/*
 * Deploys one service that is packaged as a jar. It opens the jar through a jar URL, reads a
 * deployment descriptor, copies out an optional native library, loads the service's classes
 * through a custom class loader, and caches resource, stylesheet and static files as strings keyed
 * by entry name. initialize must run before the other methods, because they rely on the
 * descriptor, classes and objects it sets up. A small state value gates start, stop and shutdown,
 * and each transition is forwarded to the service's deployment object. After deployment the class
 * builds service instances, subscriber profiles and service state data from the loaded classes by
 * reflection.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.UsageParamDescriptor;
import com.torreren.bayprocessor.slee.meascounters.MeasMgr;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * serviceState goes from 0 to 1 in initialize, from 1 to 2 in start, from 2 back to 1 in stop, and
 * from 1 to 0 in shutdown, so an active service has to be stopped before it can be shut down.
 */
public class ServiceJar {


	/**
	 * Package-private, so instances are created from within this package. traceService is already
	 * set when this body runs, because field initializers execute before the constructor body.
	 * Until initialize fills them, the maps are empty, so lookups return null instead of failing.
	 */
	ServiceJar() {
		// A message is emitted only when the current trace level is at or below the message's
		// level, so lower current levels let more messages through.
		if(1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1 ,"ServiceJar.java", "ServiceJar()", "");	
		resourceFileMap = new HashMap();
		staticFileMap = new HashMap();
		stylesheetsFileMap = new HashMap();
		serviceProfileParamMap = new HashMap();
	}


	/**
	 * The URL must use the jar scheme, for example jar:file:...!/, because the connection is cast
	 * to JarURLConnection; any other scheme fails that cast. Any exception in any step is printed,
	 * traced and rethrown as a DeploymentException that carries only its message. serviceState
	 * then stays 0, so start and shutdown will refuse to run.
	 */
	public void initialize(String jarFileURL) throws DeploymentException {
	
		traceService.trace(1,-1 ,"ServiceJar.java", "initialize()", "Initializing the Service Jar ..." );

		try {

			URL url = new URL(jarFileURL);
			jarURL = jarFileURL;
			JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
			// With caching off the connection opens its own JarFile, so a jar replaced at the same
			// URL is read fresh and not taken from the URL cache.
			jarConnection.setUseCaches(false);
			jarFile = jarConnection.getJarFile();
			String xmlFileName = null;
			
			boolean readSSDD = true;
        	String toReadManifest = BaseContext.getConfigRepository().getValue(ParameterName.READ_MANIFEST);
        	// Manifest mode is chosen only when READ_MANIFEST trims to "yes" in any letter case.
        	// For example, " YES " selects the manifest, while null, "no" or "true" select
        	// slee-ssdd.xml.
        	if( null != toReadManifest && 0 == toReadManifest.trim().compareToIgnoreCase("yes") ) {
            	readSSDD = false;
        	}					
			if ( true == readSSDD ) {
				//This is an extended service descriptor for SLEE.
				JarEntry ssddEntry = jarFile.getJarEntry("slee-ssdd.xml");
				SSDD ssdd = new SSDD();
				// The SSDD supplies two names: the main descriptor entry and the optional native
				// library.
				ssdd.initialize(jarFile.getInputStream(ssddEntry),traceService);				
				xmlFileName = ssdd.getServiceDDName();
				dynamicLibraryName = ssdd.getDynamicLibraryName();
			} else {
				// In manifest mode the same two names come from the main attributes; a missing
				// attribute gives null.
				Attributes attributes = jarConnection.getMainAttributes();
				xmlFileName = attributes.getValue("Xml-File-Name");
				dynamicLibraryName  = attributes.getValue("Dynamic-Library-Name");
			}	
			// The descriptor has to be built before the steps below, because class loading,
			// profile parameters and file loading all read their names from it.
			JarEntry jarEntry =	jarFile.getJarEntry(xmlFileName);
			//create the Service Descriptor	
			
			createServiceDeploymentDescriptor(jarEntry);

			//create the dynamic library before loading the service
			//by downloading the shared library to the service deployment directory
			
			createDynamicLibrary();
				
			//create the custom classloaders here
			//and registers it with the common context	
			loadClasses(url);	
			// Publishes the loader that loadClasses just created to the shared internal context.
			SleeInternalContext.setJarClassLoader(urlClassLoader);
			
			loadResourceFiles(url);
			
			// Populate the Service Profile Params
			this.loadServiceProfileParams();
			
			// load the stylesheet files
			this.loadStylesheets(url);
			
			// load the static files
			this.loadStaticFiles(url);
			
			//Load measurement information into Meas Manager
			MeasMgr.instance().loadMeasDataFromServiceDeploymentDescriptor(this.serviceDeploymentDescriptor.getServiceNameFromSDD(), 
										this.serviceDeploymentDescriptor.getDocumentRef(), this.urlClassLoader);

			// installed() is called before started(), and only after every earlier step has
			// succeeded. If the descriptor named no deployment class, serviceDeploymentObject is
			// null, and the resulting NullPointerException becomes a DeploymentException.
			serviceDeploymentObject.installed();	
			serviceDeploymentObject.started();
			this.serviceState = 1;
			
		}catch(Exception e) {
			e.printStackTrace();
			traceService.trace(5,-1 ,"ServiceJar.java", "initialize()", e.getMessage());
			throw new DeploymentException(e.getMessage());
		}

	}


	/**
	 * Allowed only from state 1. The state is reset to 0 before the callbacks run, so if stopped()
	 * or uninstalled() throws, the jar is already at 0.
	 */
	public void shutdown() throws DeploymentException {

		traceService.trace(1,-1 ,"ServiceJar.java", "shutdown()", "shutdown IN");
		if (serviceState == 1) {
			this.serviceState = 0;
			serviceDeploymentObject.stopped();
			serviceDeploymentObject.uninstalled();
			traceService.trace(1,-1 ,"ServiceJar.java", "shutdown()", "shutdown OUT");
		}else {
			traceService.trace(1,-1 ,"ServiceJar.java", "shutdown()", "Service Not in Ready State");
			throw new DeploymentException("Service Not in Ready State");
		}

	}

	
	/**
	 * Allowed only from state 1. activated() runs before the state becomes 2, so an exception
	 * thrown from it leaves the state at 1.
	 */
	public void start() throws DeploymentException {

		traceService.trace(1,-1 ,"ServiceJar.java", "start()", "start IN");
		if (serviceState == 1) {
			serviceDeploymentObject.activated();
			this.serviceState = 2;
			traceService.trace(1,-1 ,"ServiceJar.java", "start()", "start OUT");
		} else {
			traceService.trace(1,-1 ,"ServiceJar.java", "start()", "Service Not in Ready State");
			throw new DeploymentException("Service Not in Ready State");
		}

	}


	/**
	 * Allowed only from state 2. The state drops to 1 before deactivated() is called, so an
	 * exception from that callback still leaves the state at 1.
	 */
	public void stop() throws DeploymentException {

		traceService.trace(1,-1 ,"ServiceJar.java", "stop()", "stop IN");
		if (serviceState == 2) {
			this.serviceState = 1;
			serviceDeploymentObject.deactivated();
			traceService.trace(1,-1 ,"ServiceJar.java", "stop()", "stop OUT");
		} else {
			traceService.trace(1,-1 ,"ServiceJar.java", "stop()", "Service Not in Active State");
			throw new DeploymentException("Service Not in Active State");
		}

	}

	public String getServiceName() {
		return this.serviceName;
	}

	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setCompleteJarName(String completeJarName) {
		this.completeJarName = completeJarName;
	}


	public int getServiceID() {
		return this.serviceId;
	}

	
	public void setServiceID(int id) {
		System.out.println("Setting service id of service jar " + id);
		this.serviceId = id;
	}

	public void setServiceVersion(int serviceVer) {
		this.serviceVersion = serviceVer;
	}


	public int getIntegerServiceVersion() {
		return this.serviceVersion;
	}

	/**
	 * Converts the stored integer version into its display form through VersionTranslator;
	 * getIntegerServiceVersion returns the raw integer.
	 */
	public String getServiceVersion() {
		return VersionTranslator.getActualVersion(this.serviceVersion);
	}


	/**
	 * Combines id and version into one int through VersionTranslator. This is also the id stamped
	 * on each object returned by createServiceStateData.
	 */
	public int getIntServiceID() {
		return VersionTranslator.getIntServiceID(serviceId,serviceVersion);

	}

	public ServiceDeployment getServiceDeployment() {
		return this.serviceDeploymentObject;
	}

	public ServiceManagement getServiceManagement() {
		return this.serviceManagementObject;
	}

	public ServiceSubscription getServiceSubscription() {
		return this.serviceSubscriptionObject;
	}

	public ServiceProfile getServiceProfile() {
		return this.serviceProfileObject;
	}
	
	public HashMap getStaticFileMap() {
		return this.staticFileMap;
	}
	
	public HashMap getStylesheetFileMap() {
		return this.stylesheetsFileMap;
	}
	
	
	/**
	 * Each call builds a new object with the no-arg constructor. The method returns null on any
	 * failure: no service class was loaded, instantiation threw, or the class is not a Service.
	 */
	public Service createServiceInstance() {
		if(1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1 ,"ServiceJar.java", "createServiceInstance()", "");
		Service serviceInstance = null;
		try {
			serviceInstance = (Service)serviceClassObject.newInstance();
		}catch(Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1 ,"ServiceJar.java", "createServiceInstance()", e.getMessage());
		}
		return serviceInstance;
	}

	
	/**
	 * Uses the same service class as createServiceInstance but casts to NewService, so the class
	 * must implement NewService or null is returned. Failures are traced under the
	 * createServiceInstance name.
	 */
	public NewService createNewServiceInstance() {
		if(1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1 ,"ServiceJar.java", "createNewServiceInstance()", "createNewServiceInstance called ....");
		NewService newServiceInstance = null;
		try {
			newServiceInstance = (NewService)serviceClassObject.newInstance();
		}catch(Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1 ,"ServiceJar.java", "createServiceInstance()", e.getMessage());
		}
		return newServiceInstance;

	}


	/**
	 * Looks up a public constructor taking (Subscriber, int), calls it, applies platform settings
	 * from the config repository, then calls restore(). Any failure is traced and printed, and the
	 * method returns whatever subscriberProfile holds at that point.
	 */
	public SubscriberProfile createSubscriberProfile(Subscriber subscriber , int serviceId) {
		if(1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1 ,"ServiceJar.java", "createSubscriberProfile()", "Creating Subscriber Profile for the subscriber "+subscriber.getName() +" for service id "+serviceId);
		SubscriberProfile subscriberProfile =  null;
		try {

			Object[] subscriberProfileArgs = new Object[2];
			subscriberProfileArgs[0] = subscriber;
			// Boxed here; reflection unboxes the Integer to match the primitive int parameter
			// declared in subscriberProfileArgsClass.
			subscriberProfileArgs[1] = new Integer(serviceId);
			Constructor subscriberProfileArgsConstructor = subscriberProfileClassObject.getConstructor(subscriberProfileArgsClass);
                       		
			// Printed only at trace level -1 or lower.
			if(-1 >= TraceServiceImpl.getCurrentLevel())
				System.out.println("subscriberProfile constructor got calling new instance");
				        
			subscriberProfile = (SubscriberProfile)subscriberProfileArgsConstructor.newInstance(subscriberProfileArgs);
			subscriberProfile.setPlatformTimezone(BaseContext.getConfigRepository().getValue(ParameterName.PLATFORM_TIMEZONE));
			// Integer.parseInt throws NumberFormatException if the value is missing or not
			// numeric. Because subscriberProfile is already assigned, the catch still returns that
			// object, without the indicator set and without restore() having run.
			subscriberProfile.setMcProcessingIndicator(Integer.parseInt(BaseContext.getConfigRepository().getValue(ParameterName.MC_PROCESSING_INDICATOR)));
			subscriberProfile.restore();
		}catch(Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1 ,"ServiceJar.java", "createSubscriberProfile()", e.getMessage());
				e.printStackTrace();
			}
		}

		return subscriberProfile;
	}


		 /**
		  * Builds a profile with no subscriber, through the (int) constructor. Unlike the
		  * two-argument overload it does not call restore(). A failure after construction likewise
		  * returns the object already created.
		  */
		 public SubscriberProfile createSubscriberProfile(int serviceId) {
               if(1 >= TraceServiceImpl.getCurrentLevel())
                       traceService.trace(1,-1 ,"ServiceJar.java", "createSubscriberProfile()", "Creating a generic Subscriber profile for service id " + serviceId);
               SubscriberProfile subscriberProfile =  null;
			   try {
                	   Object[] subscriberProfileArgs = new Object[1]; 
              		   subscriberProfileArgs[0] = new Integer(serviceId);
               		   Constructor subscriberProfileArgsConstructor = subscriberProfileClassObject.getConstructor(subscriberProfileArgumentClass); 
                	   subscriberProfile = (SubscriberProfile)subscriberProfileArgsConstructor.newInstance(subscriberProfileArgs);
					   subscriberProfile.setPlatformTimezone(BaseContext.getConfigRepository().getValue(ParameterName.PLATFORM_TIMEZONE));
					   subscriberProfile.setMcProcessingIndicator(Integer.parseInt(BaseContext.getConfigRepository().getValue(ParameterName.MC_PROCESSING_INDICATOR)));
               } catch(Exception e) {
						if(5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5,-1 ,"ServiceJar.java", "createSubscriberProfile()", e.getMessage());
							e.printStackTrace();
						}
               } 
    		   return subscriberProfile;
     	}


	/**
	 * Creates a fresh instance with the no-arg constructor and stamps it with the combined id from
	 * getIntServiceID. Returns null on failure, including when no state data class was loaded.
	 */
	public ServiceStateData createServiceStateData() {
		try {
			ServiceStateData serviceStateData = (ServiceStateData)this.serviceStateDataClassObject.newInstance();
			serviceStateData.setServiceID(this.getIntServiceID());
			return serviceStateData;
		}catch(Exception e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1 ,"ServiceJar.java", "createServiceStateData()", e.getMessage());
		}
		return null;
	}


	/**
	 * Deserialization is delegated to the instance created in loadClasses, which reads from an
	 * ObjectInputStream over the bytes. A null array throws NullPointerException in the
	 * ByteArrayInputStream constructor, which sits outside the try, so it is not wrapped.
	 */
	public ServiceStateData restoreServiceStateData(byte[] serData) throws SleeException{
		if(-1 >= TraceServiceImpl.getCurrentLevel())
			System.out.println("In ServiceJar.restoreServiceStateData() ");
		ByteArrayInputStream binstream = new ByteArrayInputStream(serData);
		ObjectInputStream oistream = null;
		try {
			// The ObjectInputStream constructor reads the stream header, so an empty or
			// non-serialized array fails here. That failure is rethrown as SleeException with code
			// 0.
			oistream  = new ObjectInputStream(binstream);
			return this.serviceStateDataObject.restoreObject(oistream);
		}catch(Exception e) {
			e.printStackTrace();
			throw new SleeException(e.getMessage(), 0);
		}
			
	}


	//gets the resource file of the given name
	public String getResource(String resName){
		 // Returns the text cached by loadResourceFiles under the jar entry name. Returns null
		 // when the name was not listed or initialize has not loaded it yet.
		 java.lang.Object resObj = resourceFileMap.get(resName);
		 if(resObj != null){
			 return (String)resObj;
		 }else {
			 return null;  
		 }
	}

	//gets the static file of the given name
	public String getStaticFile(String staticFileName){
		 // Returns text cached by loadStaticFiles; the ISO-8859-1 decoding keeps one character per
		 // original byte.
		 java.lang.Object staticFileObj = this.staticFileMap.get(staticFileName);
		 if(staticFileObj != null){
			 return (String)staticFileObj;
		 }else {
			 return null;  
		 }
	}	
		
	//gets the stylesheet of the given name
	public String getStyleSheet(String styleSheetName){
		// Returns text cached by loadStylesheets, or null for a name that was not loaded.
		java.lang.Object stylesheetObj = this.stylesheetsFileMap.get(styleSheetName);
		if(stylesheetObj != null){
			return (String)stylesheetObj;
		}else {
			return null;  
		}
	}
	
	/**
	 * The descriptor is parsed from the given jar entry and is handed this ServiceJar together
	 * with the trace service. Any failure is traced and rethrown as a DeploymentException with the
	 * original message.
	 */
	private void createServiceDeploymentDescriptor(JarEntry jarEntry) throws DeploymentException{
		if(1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1 ,"ServiceJar.java", "createServiceDeploymentDescriptor()", "Creating  the Service Deployment Descriptor");  
		try {
			
			serviceDeploymentDescriptor = new EMSServiceDescriptor(); 
			serviceDeploymentDescriptor.initialize(jarFile.getInputStream(jarEntry),this,traceService);
			
		}catch(Exception e) {
			traceService.trace(5,-1 ,"ServiceJar.java","createServiceDeploymentDescriptor()","Exception = "+e.getMessage());
			e.printStackTrace();
			throw new DeploymentException(e.getMessage());
		}

	}
	


	/**
	 * When a library name is set, copies that jar entry to a file. For example, deployment
	 * directory D/, id 6004, version string V and name libx.so give D/6004/V/libx.so, because no
	 * separator is added after the directory here. Parent directories are not created, so a
	 * missing directory makes FileOutputStream fail, and that is reported as a
	 * DeploymentException. A null name only traces and returns.
	 */
	void createDynamicLibrary() throws DeploymentException {
		//Library is downloaded to <service deployment directory>serviceid/serviceversion/<library name>
		traceService.trace(5,-1 ,"ServiceJar.java", "createDynamicLibrary()", "IN");
		if (dynamicLibraryName != null) {
			try {

			JarEntry jarEntry = jarFile.getJarEntry(dynamicLibraryName);
			InputStream inputStream = jarFile.getInputStream(jarEntry);

			String dynamicLibraryDownloadPath = 
			SleeInternalContext.getDeploymentManager().getServiceDeploymentDirectory() 
			+ serviceId + "/" + VersionTranslator.getActualVersion(serviceVersion) + 
			"/" + dynamicLibraryName;
	
			traceService.trace(5,-1 ,"ServiceJar.java", "createDynamicLibrary()","Dynamic Library Path = "+dynamicLibraryDownloadPath);
			// The buffer absorbs the single-byte writes of the copy loop, so the file is not
			// written one byte per system call.
			BufferedOutputStream buffOutputStream = new BufferedOutputStream (new FileOutputStream(dynamicLibraryDownloadPath));
			int inputByte;
			while((inputByte = inputStream.read()) != -1) {
				buffOutputStream.write(inputByte);
			}
			buffOutputStream.close();
			inputStream.close();
		}catch(Exception e) {
			e.printStackTrace();
			traceService.trace(5,-1 ,"ServiceJar.java", "createDynamicLibrary()", "Exception ="+e.getMessage());
			throw new DeploymentException("Could not download Dynamic Library");

			}
		}
		else {
			traceService.trace(5,-1 ,"ServiceJar.java", "createDynamicLibrary()", "dynamicLibrary not specified");  
		}
	}	

	/**
	 * Returns the full path of the dynamic library for the service
	 */
	public String getDynamicLibraryName() {
		// Inserts "/" after the directory. For example, directory D, id 6004, version string V and
		// name libx.so give D/6004/V/libx.so. If no library was named, string concatenation makes
		// the path end in "null".
		String fullDynamicLibraryName = SleeInternalContext.getDeploymentManager().getServiceDeploymentDirectory() 
			+ "/" + serviceId + "/" + VersionTranslator.getActualVersion(serviceVersion) + 
			"/" + dynamicLibraryName;

		return fullDynamicLibraryName; 
	}

	/**
	 * Returns jar file URL for the service
	 */
	public String getJarFileURL() {
		return jarURL;
	}
	
	/**
	 * For each resource adaptor listed in the descriptor, looks up its deployed descriptor by type
	 * and major and minor version, then passes that adaptor's jar resources to the service's
	 * loader. This lets service classes resolve adaptor classes. A failure for one adaptor is
	 * printed and traced, then skipped, so deployment continues without that adaptor's classes.
	 * The method reads the static loader, so it must run after loadClasses creates it.
	 */
	void registerResourceAdaptorsClassLoader()throws DeploymentException {
		traceService.trace(0,0 ,"ServiceJar","registerResourceAdaptorsClassLoader", "registerResourceAdaptorsClassLoader IN" );
		ResourceAdaptorUsed[] resourceAdaptorsUsedArray = serviceDeploymentDescriptor.getResourceAdaptorsUsedList();
		if(resourceAdaptorsUsedArray != null && resourceAdaptorsUsedArray.length > 0) {
				for (int i=0;i< resourceAdaptorsUsedArray.length ;i++){
					try {
						JarClassLoader compClassLoader =  
					SleeInternalContext.getResourceAdaptorDeployer().getResourceAdaptorDescriptor(
						resourceAdaptorsUsedArray[i].resourceAdaptorType,
						resourceAdaptorsUsedArray[i].resourceAdaptorMajorVersion,
						resourceAdaptorsUsedArray[i].resourceAdaptorMinorVersion).getJarClassLoader();	
					urlClassLoader.setExternalJarResources(compClassLoader.getJarResources());
					traceService.trace(0,0,"ServiceJar", "registerResourceAdaptorsClassLoader", "Successfully Registered ResourceAdaptor = " + 
								 					i + "with the Service Class Loader");
					}catch(Exception e) {
						e.printStackTrace();
						traceService.trace(0,0 ,"ServiceJar", "registerResourceAdaptorsClassLoader", "Registeration of  ResourceAdaptor = " +
			 					 i + "with the Service Class Loader unsuccessfull,Exception =" + e.getMessage());
					} 	
			}	
		}
			traceService.trace(0,0 ,"ServiceJar", "registerResourceAdaptorsClassLoader", "registerResourceAdaptorsClassLoader OUT" );
	}
	

	/**
	 * Each call creates a new JarClassLoader and stores it in the static field, which replaces the
	 * loader seen by every ServiceJar.
	 */
	private void loadClasses(URL url)throws DeploymentException {

		traceService.trace(1,-1 ,"ServiceJar.java", "loadClasses()", "Loading service classes into JVM .....");
		String excpMessage = "COULD NOT CREATE A NEW INSTANCE OF THE URL CLASS LOADER";
		try {
			urlClassLoader = new JarClassLoader (url);	
			//ResourceAdaptors used by the service deployment descriptor
			//will be registered with the service's custom class loader as external jar 
			//resources.This is so that service can load class of ResourceAdaptor's jars
			//before creating an activity or before calling any method of that Resource Adaptor

			registerResourceAdaptorsClassLoader();	


			// excpMessage is reassigned before each stage so that a failure names the stage. For
			// example, a bad state data class yields "FAILED TO LOAD THE SERVICE STATE DATA CLASS
			// FROM THE SERVICE JAR FILE::" followed by the cause.
			excpMessage = "SERVICE";	
			traceService.trace(1,-1 ,"ServiceJar.java", "loadClasses()", "Trying to load serviceClassObject " + serviceClassName + " .....");
			// Each class name is optional. A null name leaves the matching field null, so the
			// matching accessor returns null and the matching factory fails.
			if (null != serviceDeploymentDescriptor.getServiceClassName()) {
				serviceClassObject = urlClassLoader.loadClass(serviceDeploymentDescriptor.getServiceClassName());
				
			}
			traceService.trace(1,-1 ,"ServiceJar.java", "loadClasses()", "serviceClassObject loaded is " + serviceClassObject + " .....");
			  
			excpMessage = "SUBSCRIBER PROFILE";
			if (null != serviceDeploymentDescriptor.getSubscriberProfileClassName()) {
				subscriberProfileClassObject = urlClassLoader.loadClass(serviceDeploymentDescriptor.getSubscriberProfileClassName());
			}
			excpMessage = "SERVICE PROFILE";
			if (null != serviceDeploymentDescriptor.getServiceProfileClassName()) {
				Class serviceProfileClassObject = urlClassLoader.loadClass(serviceDeploymentDescriptor.getServiceProfileClassName());
				// The profile, deployment, management, subscription and state data classes are
				// instantiated once here through their no-arg constructors. The service,
				// subscriber profile and state data Class objects are kept so later calls can
				// create new instances.
				serviceProfileObject = (ServiceProfile) serviceProfileClassObject.newInstance();
			}
			excpMessage = "SERVICE DEPLOYMENT";
			if (null != serviceDeploymentDescriptor.getServiceDeploymentClassName()) {
				Class serviceDeploymentClassObject =  urlClassLoader.loadClass(serviceDeploymentDescriptor.getServiceDeploymentClassName());
				serviceDeploymentObject = (ServiceDeployment) serviceDeploymentClassObject.newInstance();
			}
			excpMessage = "SERVICE MANAGEMENT";
			if (null != serviceDeploymentDescriptor.getServiceManagementClassName()) {
				Class serviceManagementClassObject = urlClassLoader.loadClass(serviceDeploymentDescriptor.getServiceManagementClassName());
				serviceManagementObject = (ServiceManagement) serviceManagementClassObject.newInstance();
			}
			excpMessage = "SERVICE SUBSCRIPTION";
			if (null != serviceDeploymentDescriptor.getServiceSubscriptionClassName()) {
				Class serviceSubscriptionClassObject  = urlClassLoader.loadClass(serviceDeploymentDescriptor.getServiceSubscriptionClassName());
				serviceSubscriptionObject = (ServiceSubscription)serviceSubscriptionClassObject.newInstance();
			}
			excpMessage = "SERVICE STATE DATA";
			if (null != serviceDeploymentDescriptor.getServiceStateDataClassName()) {
				serviceStateDataClassObject = urlClassLoader.loadClass(serviceDeploymentDescriptor.getServiceStateDataClassName());
				serviceStateDataObject = (ServiceStateData)serviceStateDataClassObject.newInstance();
			}
		}catch (Exception e) {
			traceService.trace(5,-1 ,"ServiceJar.java", "loadClasses()", "FAILED TO LOAD THE " + excpMessage + " CLASS FROM THE SERVICE JAR FILE::" + e.getMessage());
			 throw new DeploymentException("FAILED TO LOAD THE " + excpMessage + " CLASS FROM THE SERVICE JAR FILE::" + e.getMessage());
		}
	}


	/**
	 * Reads each listed jar entry completely into a String keyed by its entry name. A listed name
	 * that is missing from the jar aborts deployment with a DeploymentException.
	 */
	private void loadResourceFiles(URL url) throws DeploymentException {
		String [] resourceFileNameArray		= this.serviceDeploymentDescriptor.getResourceFilesNames();

		if(resourceFileNameArray == null || resourceFileNameArray.length == 0){
			traceService.trace(1,0,"ServiceJar.java", "loadResourceFiles()", "There are no resource file names supplied for loading.  Not loading any resource files.");
			return;
		}

		traceService.trace(0,0,"ServiceJar.java", "loadResourceFiles()", "In loadResourceFiles method.   Trying to load "+Integer.toString(resourceFileNameArray.length)+" resource files.");

		for(int i =0; i < resourceFileNameArray.length; i++){
			traceService.trace(0,0,"ServiceJar.java", "loadResourceFiles()", "Trying to load the resource " + resourceFileNameArray[i]);
			JarEntry je = jarFile.getJarEntry(resourceFileNameArray[i]);
			if (je == null){
				traceService.trace(5,-1,"ServiceJar.java", "loadResourceFiles()", "The resource " + resourceFileNameArray[i] + " could not be found in the jar file.");
				throw new DeploymentException("cannot find resource file in jar");
			}

			// getSize returns -1 when the size is unknown; in that case the read loop does not run
			// and an empty string is stored. The int cast truncates entries larger than
			// Integer.MAX_VALUE bytes.
			int resSize = (int)je.getSize();
			traceService.trace(0,0,"ServiceJar.java", "loadResourceFiles()", "The size of resource " + resourceFileNameArray[i] + " is " + resSize);
			InputStream is;
			try {
				is = this.jarFile.getInputStream(je);
			}catch (IOException ioe) {
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5,0,"ServiceJar.java", "loadResourceFiles()", "Input stream for resource " + resourceFileNameArray[i] + " could not be retrieved: "+ioe.getMessage());
				throw new DeploymentException("Unable to get input stream for resource.");
			}

			int bytesRead = 0;
			String resStr = new String("");
			// For example, with resSize 10 the first read asks for up to 10 bytes into an 11-byte
			// buffer. If it returns 6, those 6 bytes are appended and bytesRead becomes 6. The
			// next read asks for 4. A read returning 0 or -1 ends the loop, keeping the partial
			// text.
			while(bytesRead < resSize){
				byte [] bytearray = new byte[(resSize-bytesRead)+1];
				int actualRead =0;
				try {
					actualRead = is.read(bytearray, 0, (resSize-bytesRead) );
				}catch (IOException ioe) {
					if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"ServiceJar.java", "loadResourceFiles()", "Error reading the resource " + resourceFileNameArray[i] + ": "+ioe.getMessage());
					throw new DeploymentException("Unable to read input stream for resource.");
				}

				bytesRead += actualRead;
				if (actualRead <= 0){
					break;
				}
				byte [] newbytearr = new byte[actualRead];
				System.arraycopy(bytearray,0,newbytearr,0,actualRead);
				// Each chunk is decoded on its own using the platform default charset.
				resStr+= new String(newbytearr);
			}
			this.resourceFileMap.put(resourceFileNameArray[i],resStr);
		}

		//Debug output of the loaded resources
		for(int j=0; j < resourceFileNameArray.length; j++){
			// tmpStr is set only at trace level -1 or lower, where the inner "-1 <" check is
			// false, so the entry is just printed. At any other level tmpStr stays null and the
			// loop does nothing.
			String tmpStr = null;
			if(-1 >= TraceServiceImpl.getCurrentLevel()) {
				tmpStr = this.getResource(resourceFileNameArray[j]);
			}
			if(tmpStr != null){
				if(-1 < TraceServiceImpl.getCurrentLevel()) {
					if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"ServiceJar.java", "loadResourceFiles()", "Error reading the resource " + resourceFileNameArray[j] + " back from the service descriptor.");
					throw new DeploymentException("Error reading back resource from service descriptor."); 
				}
				System.out.println("Added resource: " + tmpStr);
			}
		}

	}

	/**
	 * Uses the same read loop as loadResourceFiles but fills stylesheetsFileMap. A listed name
	 * that is missing from the jar, or a read error, aborts deployment.
	 */
	private void loadStylesheets(URL url) throws DeploymentException {
		String [] stylesheetsFileNameArray		= this.serviceDeploymentDescriptor.getStyleSheetsList();

		if((stylesheetsFileNameArray == null || stylesheetsFileNameArray.length == 0)) {
			if(1 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(1,0,"ServiceJar.java", "loadStylesheets()", "There are no stylesheets file names supplied for loading." +
																	"  Not loading any stylesheets files.");
			return;
		}

		if(0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"ServiceJar.java", "loadStylesheets()", "In loadStylesheets method.   Trying to load "+
															Integer.toString(stylesheetsFileNameArray.length)+" stylesheets files.");
		}

		for(int i =0; i < stylesheetsFileNameArray.length; i++) {
			if(0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"ServiceJar.java", "loadStylesheets()", "Trying to load the stylesheet " + 
																		stylesheetsFileNameArray[i]);
			}

			JarEntry je = this.jarFile.getJarEntry(stylesheetsFileNameArray[i]);

			if (je == null){
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,-1,"ServiceJar.java", "loadStylesheets()", "The stylesheet " + stylesheetsFileNameArray[i] +
																" could not be found in the jar file.");
				}

				throw new DeploymentException("cannot find stylesheet file in jar");
			}

			int resSize = (int)je.getSize();
			if(0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"ServiceJar.java", "loadStylesheets()", "The size of stylesheet " + stylesheetsFileNameArray[i] + " is " + resSize);
			}

			if(0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"ServiceJar.java", "loadStylesheets()", "calling getInputStream");
			}

			InputStream is;
			try {
				is = this.jarFile.getInputStream(je);
			} catch (IOException ioe) {
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,0,"ServiceJar.java", "loadStylesheets()", "Input stream for stylesheet " + stylesheetsFileNameArray[i] + 
																	" could not be retrieved: "+ioe.getMessage());
				}

				throw new DeploymentException("Unable to get input stream for stylesheet.");
			}

			if(0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"ServiceJar.java", "loadStylesheets()", "reading bytes");
			}

			int bytesRead = 0;
			String resStr = new String("");

			while(bytesRead < resSize) {
				byte [] bytearray = new byte[(resSize-bytesRead)+1];
				int actualRead = 0;

				try {
					actualRead = is.read(bytearray, 0, (resSize-bytesRead) );
				} catch (IOException ioe) {
					if(5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"ServiceJar.java", "loadStylesheets()", "Error reading the stylesheet " + stylesheetsFileNameArray[i] + ": "+ioe.getMessage());
					}

					throw new DeploymentException("Unable to read input stream for stylesheet.");
				}

				bytesRead += actualRead;
				if (actualRead <= 0){
					break;
				}
				byte [] newbytearr = new byte[actualRead];
				System.arraycopy(bytearray,0,newbytearr,0,actualRead);
				resStr+= new String(newbytearr);
			}
			if(0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"ServiceJar.java", "loadStylesheets()", "bytes read "+ bytesRead);
			}

			this.stylesheetsFileMap.put(stylesheetsFileNameArray[i],resStr);
		}

		//Debug output of the loaded stylesheets
		for(int j=0; j < stylesheetsFileNameArray.length; j++){
			// The read-back uses getResource, which looks in the resource map, so it prints only
			// stylesheet names that were also loaded as resources.
			String tmpStr = null;
			if(-1 >= TraceServiceImpl.getCurrentLevel()) {
				tmpStr = this.getResource(stylesheetsFileNameArray[j]);
			}

			if(tmpStr != null){
				if(-1 < TraceServiceImpl.getCurrentLevel()) {
					if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"ServiceJar.java", "loadStylesheets()", 
								"Error reading the stylesheet " + stylesheetsFileNameArray[j] + " back from the service descriptor.");
					throw new DeploymentException("Error reading back stylesheets from service Jar."); 
				}
				System.out.println("Added resource: " + tmpStr);
			}
		}
	}

	/**
	 * Uses the same read loop as loadResourceFiles, but decodes with ISO-8859-1, which maps each
	 * byte to one character. This lets the stored string be turned back into the exact original
	 * bytes with getBytes(ISO_8859_1).
	 */
	private void loadStaticFiles(URL url) throws DeploymentException {
		String [] staticFileNameArray		= this.serviceDeploymentDescriptor.getStaticFilesList();
		
		if((staticFileNameArray == null || staticFileNameArray.length == 0)) {
			if(1 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(1,0,"ServiceJar.java", "loadStaticFiles()", 
								"There are no static file names supplied for loading.  Not loading any static files.");
			}
			return;
		}

		if(0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"ServiceJar.java", "loadStaticFiles()", "In loadStaticFiles method.   Trying to load "+
															Integer.toString(staticFileNameArray.length)+" static files.");
		}

		for(int i =0; i < staticFileNameArray.length; i++) {
			if(0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"ServiceJar.java", "loadStaticFiles()", "Trying to load the static " + 
														staticFileNameArray[i]);
			}

			JarEntry je = this.jarFile.getJarEntry(staticFileNameArray[i]);
			
			if (je == null){
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,-1,"ServiceJar.java", "loadStaticFiles()", "The static file " + staticFileNameArray[i] +
																" could not be found in the jar file.");
				}

				throw new DeploymentException("cannot find static file in jar");
			}

			int resSize = (int)je.getSize();
			if(0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"ServiceJar.java", "loadStaticFiles()", "The size of static file " + staticFileNameArray[i] + 
																							" is " + resSize);
			}

			if(0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"ServiceJar.java", "loadStaticFiles()", "calling getInputStream");
			}

			InputStream is;
			try {
				is = this.jarFile.getInputStream(je);
			} catch (IOException ioe) {
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,0,"ServiceJar.java", "loadStaticFiles()", "Input stream for resource " + staticFileNameArray[i] + 
																" could not be retrieved: "+ioe.getMessage());
				}
				
				throw new DeploymentException("Unable to get input stream for static file.");
			}
			
			if(0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"ServiceJar.java", "loadStaticFiles()", "reading bytes");
			}

			int bytesRead = 0;
			String resStr = new String("");
			
			while(bytesRead < resSize) {
				byte [] bytearray = new byte[(resSize-bytesRead)+1];
				int actualRead = 0;

				try {
					actualRead = is.read(bytearray, 0, (resSize-bytesRead) );
				} catch (IOException ioe) {
					if(5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"ServiceJar.java", "loadStaticFiles()", "Error reading the static " + staticFileNameArray[i] + ": "+ioe.getMessage());
					}

					throw new DeploymentException("Unable to read input stream for static.");
				}

				bytesRead += actualRead;
				if (actualRead <= 0){
					break;
				}
				byte [] newbytearr = new byte[actualRead];
				System.arraycopy(bytearray,0,newbytearr,0,actualRead);
				resStr+= new String(newbytearr, StandardCharsets.ISO_8859_1);
			}
			// Traced unconditionally at level 0, giving the byte count per file for comparison
			// with the entry size.
			traceService.trace(0,0,"ServiceJar.java", "loadStaticFiles()", " file is " + staticFileNameArray[i] + " byte read "+ bytesRead);

			this.staticFileMap.put(staticFileNameArray[i], resStr);
		}

		//Debug output of the loaded static files
		for(int j=0; j < staticFileNameArray.length; j++){
			String tmpStr = null;
			if(-1 >= TraceServiceImpl.getCurrentLevel()) {
				// As for stylesheets, the read-back uses the resource map, not staticFileMap.
				tmpStr = this.getResource(staticFileNameArray[j]);
			}

			if(tmpStr != null){
				if(-1 < TraceServiceImpl.getCurrentLevel()) {
					if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"ServiceJar.java", "loadStaticFiles()", 
									"Error reading the static file " + staticFileNameArray[j] + " back from the service descriptor.");
					throw new DeploymentException("Error reading back static file from service descriptor."); 
				}
				System.out.println("Added static file: " + tmpStr);
			}
		}
	}
	
		
	/**
	 * Replaces the constructor's empty map with the descriptor's map. serviceProfileObject must
	 * already exist, because loadClasses creates it. A null map or a null profile object throws
	 * NullPointerException here, which initialize turns into a DeploymentException.
	 */
	private void loadServiceProfileParams() {
		// Pushes the service profile parameters of the descriptor
		// into the service profile object.
		this.serviceProfileParamMap			= this.serviceDeploymentDescriptor.getServiceProfileParams();
		Object [] keyArray 					= this.serviceProfileParamMap.keySet().toArray();
		
		for(int i=0; i < keyArray.length; i++) {
			String key 						= (String) keyArray[i];
			String value 					= (String) this.serviceProfileParamMap.get(key);
			this.serviceProfileObject.setAttrib(key, value);
		}
	}

	/**
	 * Returns the EMSServiceDescriptor under its ServiceDescriptor type; main casts it back to
	 * reach the class-name getters.
	 */
	public ServiceDescriptor getServiceDescriptor(){
		return this.serviceDeploymentDescriptor;
	}

	public int getServiceState(){
		return this.serviceState;
	}


	/**
	 * Standalone harness. It sets up a file trace service in BaseContext before constructing,
	 * deploys and starts a fixed jar URL, and traces the descriptor contents. Any exception is
	 * only printed.
	 */
	public static void main(String[] args) {
		try{		
			TraceServiceImpl traceService = new TraceServiceImpl();
			traceService.initialize("/tmp/testuser.txt",0,true,true,true,true);
			BaseContext.setTraceService(traceService);
			String jarFileName = new String("jar:file:/user/devuser/testuser/INSTALLAIP/RSIINSTALL/RSIPro8000/tmp/Services/6004/PREPAID/prepaid.jar!/");
			ServiceJar serviceJar = new ServiceJar();
			serviceJar.initialize(jarFileName);
			serviceJar.start();
			traceService.trace(0,0 ,"ServiceJar.java", "main()", "Printing Service Descriptor Contents");
			traceService.trace(0,0 ,"ServiceJar.java", "main()"," ServiceID =" + serviceJar.getServiceID() 
						 + "  ServiceVersion = " + VersionTranslator.getActualVersion(serviceJar.getIntegerServiceVersion()) + 
						 "Service Vendor =" + serviceJar.getServiceDescriptor().getServiceVendor());
			UsageParamDescriptor[] usageParamArr = serviceJar.getServiceDescriptor().getUsageParamList();
			traceService.trace(0,0 ,"ServiceJar.java", "main()"," Getting the Usage Parameters");
			for (int i=0; i < usageParamArr.length; i++) {
				traceService.trace(0,0 ,"ServiceJar.java", "main()", " USAGE PARAM , NAME =" + usageParamArr[i].getName()
												+ "MINIMUM VALUE = " + usageParamArr[i].getMinimum() +
												"MAXIMUM VALUE = " + usageParamArr[i].getMaximum());
			}
			traceService.trace(0,0 ,"ServiceJar.java", "main()", " Getting the Service Class Names");
			EMSServiceDescriptor serviceDesc = (EMSServiceDescriptor)serviceJar.getServiceDescriptor();
			traceService.trace(0,0 ,"ServiceJar.java", "main()", "SuscriberProfile =" + serviceDesc.getSubscriberProfileClassName()
							+ "Service =" + serviceDesc.getServiceClassName() +
							   "Service Profile = " + serviceDesc.getServiceProfileClassName() + 
							   "Service Deployment ="+ serviceDesc.getServiceDeploymentClassName() +
							   " Service Management = " + serviceDesc.getServiceManagementClassName() + 
							   " Service Subscription = " + serviceDesc.getServiceSubscriptionClassName() +
							   " Servie State Data = " + serviceDesc.getServiceStateDataClassName());
			
		}catch(Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns a string representation of this object
	 */
	@Override
	public String toString() {
		// For example, name svc, id 6004, version string V and state 2 give "[ServicejJar: [svc]
		// [6004] [V] [2] ]".
		String ret = "[ServicejJar: [" + serviceName + "] [" + serviceId + "] [" +
				 VersionTranslator.getActualVersion(this.serviceVersion) + 
					"] [" + serviceState + "] ]";

		return ret;
	}

	
		
	/**
	 * Set during initialize and null before that. Most later steps read class names and file lists
	 * from it.
	 */
	private  EMSServiceDescriptor serviceDeploymentDescriptor = null;
	private String serviceName;
	private String completeJarName;
	private int serviceId;
	private int serviceVersion;
	/**
	 * 0 means not deployed or shut down, 1 means installed and started, and 2 means activated.
	 */
	private int serviceState = 0;
	/**
	 * Static, so one loader slot is shared by all instances and is overwritten by each loadClasses
	 * call.
	 */
	private static JarClassLoader urlClassLoader ;

	/**
	 * Captured from BaseContext when the object is created, so BaseContext's trace service has to
	 * be set before a ServiceJar is constructed.
	 */
	private TraceService traceService = BaseContext.getTraceService();

	private String serviceClassName;

	/**
	 * Constructor parameter types for the two subscriber profile overloads; Integer.TYPE means a
	 * primitive int parameter.
	 */
	private final static Class [] subscriberProfileArgsClass = {Subscriber.class, Integer.TYPE};
	private final static Class [] subscriberProfileArgumentClass = {Integer.TYPE};

	/**
	 * Class objects kept so that each factory call can create a new instance.
	 */
	private Class serviceClassObject;
	private Class subscriberProfileClassObject;
	private Class serviceStateDataClassObject;

	/**
	 * Single instances created in loadClasses and returned by the accessors; each is null when the
	 * descriptor named no class for it.
	 */
	private ServiceProfile serviceProfileObject;
	private ServiceDeployment serviceDeploymentObject;
	private ServiceManagement serviceManagementObject;
	private ServiceSubscription serviceSubscriptionObject;
	/**
	 * Instance used only as the receiver of restoreObject when state data is deserialized.
	 */
	private ServiceStateData serviceStateDataObject;
	private HashMap resourceFileMap = null;
	private HashMap stylesheetsFileMap = null;
	private HashMap staticFileMap = null;
	private HashMap serviceProfileParamMap = null;
							  
	/**
	 * Set in initialize from either the SSDD or the manifest; null means no library is copied.
	 */
	String dynamicLibraryName = null;
	/**
	 * Opened in initialize and kept open so the load methods can read its entries afterwards.
	 */
	JarFile jarFile = null;
	private String jarURL = null;
}
