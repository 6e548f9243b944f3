/*
 * Turns a service jar into a deployable service description and then acts as the factory for that
 * service's objects. initialize opens the jar through a jar: URL, reads the manifest and parses
 * the deployment descriptor it names into a shared DOM. It then runs a fixed series of parse steps
 * that fill fields and collect problems in the sddErrors and sddWarnings vectors.
 * validateDeploymentDescriptor turns any collected error into one DeploymentException. Only after
 * that are the service classes loaded, the resource files read into memory and the profile
 * parameters applied. The create and get methods, and the inner SPSIServiceJar that forwards to
 * them, depend on state that only a successful initialize leaves behind.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.genericdispatcher.NewServiceID;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.UsageParamDescriptor;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.SleeResourceAdaptorManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements methods that are required to initialize a service descriptor object.
 * The service information specified on the xml service deployment descriptor is 
 * read and the service descriptor object class attributes are initialized accordingly.
 */

public class SPSIServiceDescriptor implements ServiceDescriptor 
{
	/** 
	 * DOM objects are constructed by a DocumentBuilder obtained from the DocumentBuilderFactory object.
	 */
	private static final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	/**
	 * Shared by every descriptor in the JVM. It stays null when newDocumentBuilder fails in the
	 * static block, and createDOMObject checks for that before parsing.
	 */
	private static DocumentBuilder docBuilder;	
	/**
	 * Runs once, when the class loads. The features are set on the factory before
	 * newDocumentBuilder is called, so the builder it creates picks up those settings.
	 */
	static
	{
		// Do not resolve external entities of the deployment descriptor
		try
		{
			// setFeature throws ParserConfigurationException when the parser does not know a
			// feature. The catch below ignores this, so the factory keeps its default entity
			// handling and class loading goes on.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(ParserConfigurationException pce)
		{
			/* The parser does not support these features */
		}
  		// Get an instance of DocumentBuilder
  		try
  		{
			// If this throws, docBuilder stays null and each later createDOMObject call fails with
			// "UNABLE TO CREATE A DOCUMENT BUILDER OBJECT" instead of failing here.
			docBuilder = docBuilderFactory.newDocumentBuilder();
  		}
  		catch(ParserConfigurationException pce)
  		{
  			/* This is a fatal error */
  		}	
	}

	/** 
	 * Il the constructor method which instantiates a service descriptor object. 
	 */
	SPSIServiceDescriptor()       
   {
		// Every trace in this class sits behind a level check. A message at level n is written
		// only when the current level is n or lower, so level 0 and -1 messages appear only at the
		// most detailed settings.
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","SPSIServiceDescriptor()","");				
		// The three file maps and the profile parameter map are created here, not in initialize.
		// The lookup methods therefore return null for unknown names, rather than failing, before
		// anything has been loaded.
		resourceFileMap = new HashMap();
		staticFileMap = new HashMap();
		stylesheetsFileMap = new HashMap();
		serviceProfileParamMap = new HashMap();
   }
   
	/** 
	 * Builds the Partial Trigger Criterion. 
	 */
	public int[] getPartialTriggerCriterion()
	{
		// Returns a fresh array of four zeros on each call. Nothing in it comes from the
		// deployment descriptor.
		int[] arr = new int[4];
		return arr;
	}   

	/** 
	 * This method initializes a service descriptor object by reading the service information from the 
	 * xml deployment descriptor.  After the class attributes are initialized the class methods are used 
	 * to load the service classes and files (like stylesheets, images...) to memory.
	 */
	public void initialize(String jarFileURL) throws DeploymentException
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","initialize()","Initializing the Service Descriptor ...");
		
		// Declared outside the try so that the same URL can later be passed to loadStylesheets,
		// loadStaticFiles, loadClasses and loadResourceFiles.
		URL url = null;
		
		//Create a DOM object with the xml file specified on the Jar package.
		try
		{
			// The URL has to use the jar: scheme, such as "jar:file:/dir/svc.jar!/", because
			// createDOMObject casts the opened connection to JarURLConnection. Any other scheme
			// fails there and comes back as a DeploymentException.
			url = new URL(jarFileURL);
			createDOMObject(url);
		}
		catch(MalformedURLException e)
		{
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"SPSIServiceDescriptor.java","initialize()",e.getMessage());				

			// Only the message of the MalformedURLException is kept. The original stack trace does
			// not reach the caller.
			throw new DeploymentException(e.getMessage());
		}
		// getServiceInfo has to come first because later steps read serviceId: the usage and alarm
		// steps compare it to SleeDescriptor.SLEE_SERVICE_ID, and every EventEntry stores it. Most
		// parse steps only record problems. populateUsageParamsList, populateAlarmsList and
		// createDynamicLibrary can throw right away.
		try{
	    	//Retrieve information from the xml file and initialize the service descriptor class attributes accordingly
			getServiceInfo();
			getServiceClasses();
			populateServiceParamsList();
			populateUsageParamsList();
			// Reads the alarm description properties file from jarFile, which createDOMObject has
			// already opened.
			populateAlarmsList();
			populateTriggerCriterionList();

			// Copies the native library named in the manifest out of the jar. The same copy runs
			// again after the resource framework block, and each run rewrites the whole file.
			createDynamicLibrary();
			/* Resource framework services also declare the resource adaptors used, the services
			   interacted with, the stylesheets, the static files and the event entries.
			*/
			String architectureType = getSleeArchitectureType();
			// sleeArchitectureType is private and starts as "resourceframework". No method in this
			// class assigns it, so this block runs for each service.
			if (architectureType.equals("resourceframework")) {
				if (1 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(1,-1,"SPSIServiceDescriptor.java","initialize()","Service expects Resource Framework");				

				// The resource adaptors used and the services interacted with must be parsed
				// before populateGenericEventEntriesList. Its lookups scan those two arrays to
				// resolve each event's xref.
				populateResourceAdaptorsUsedList();
				populateServicesInteractedWithList();
				populateStylesheetsList();
				populateStaticFilesList();
				populateGenericEventEntriesList();
				
				// Stylesheets and static files are read into memory before
				// validateDeploymentDescriptor runs. A file that is missing from the jar therefore
				// fails deployment here, with its own message, before the collected errors are
				// reported.
				loadStylesheets(url);
				loadStaticFiles(url);				
			}
			createDynamicLibrary();
			// These two parse steps run for every architecture. Their errors still count because
			// validation comes after them.
			getResourceFileList();
			getServiceProfileParams();

			// Validation comes before class loading, so a descriptor with any recorded error never
			// has its classes loaded or instantiated. It also rejects a serviceId that is already
			// deployed.
			validateDeploymentDescriptor();
	    	// loadClasses must come before loadServiceProfileParams, because that step calls
	    	// setAttrib on serviceProfileObject, which loadClasses creates.
	    	loadClasses(url);
	    	loadResourceFiles(url);
	    	loadServiceProfileParams();
		}
		catch (Exception ex)
		{
			// Any failure in the chain, including a DeploymentException from an inner step, is
			// wrapped again with only its message. The stack trace is lost.
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"SPSIServiceDescriptor.java","initialize()",ex.getMessage());				
			throw new DeploymentException(ex.getMessage());			
		}
		// Created only after every step has succeeded. Until then getServiceJar returns null.
		dummyServiceJar = new SPSIServiceJar();
	}

	/**
	 * To return a specific ResourceAdaptor type from the resourceAdaptorsUsedArray array
	 */
	public ResourceAdaptorUsed getRAUsed(int raType) throws Exception {
		// Scans from the last entry down, so with duplicate types the last match wins. For
		// example, with types 1, 2, 1 and raType 1, index 2 is returned. When nothing matches, a
		// plain Exception is thrown.
		int i=resourceAdaptorsUsedArray.length-1;
		for (;i>=0;i--) {
			if (raType==resourceAdaptorsUsedArray[i].resourceAdaptorType)
				break;
		}
		if (i>=0)
			return resourceAdaptorsUsedArray[i];
		else
			throw new Exception("ResourceAdaptor not found");
	}

	/** 
	 * Returns a ServiceJar type object.
	 */
	public ServiceJar getServiceJar() 
	{
		// Returns null until initialize has finished without an exception.
		return this.dummyServiceJar;
	}

	/** 
	 * Returns the service description.
	 */
	public String getServiceDescription() 
	{
		return serviceDescription;
	}

	/** 
	 * Returns the service name.
	 */
	public String getServiceName() 
	{
		return serviceName;
	}

	/** 
	 * Returns the service id number used internally by the SPS.
	 */
	public int getServiceId() 
	{
		return serviceId;
	}

	public int getServiceIdFromDescriptor() {
		// Uses VersionTranslator to map the internal id, which holds both id and version, back to
		// the id given in the descriptor.
		return VersionTranslator.getActualServiceID(this.serviceId);
	}

	public void setServiceId(int id) {
		// Changes only the internal id. actualServiceId and the serviceId already stored in built
		// EventEntry objects keep their old values.
		this.serviceId = id;
	}

	/** 
	 * Sets the service ID
	 */
	public void setActualServiceId(int id)
	{
		this.actualServiceId = id;
	}

	/**
	 * Returns the service id specified in the deployment descriptor.
	 */
	public int getActualServiceId() {
		return this.actualServiceId;
	}

	/**
	 * Translates the actual service ID and version into the internal ID
	 */
	private int getIntServiceID(int serviceID, int version) {
		// Called by getServiceInfo to combine the descriptor's service-id and service-version into
		// the id that is used internally.
		return VersionTranslator.getIntServiceID(serviceID,version);
	}

	/** 
	 * Returns the service version specified in the deployment descriptor.
	 */
	public String getServiceVersion()							
	{
		return serviceVersion;
	}
	
	public String getServiceVendor()
	{
		return serviceVendor;
	}	

	/** 
	 * Returns the subscriber profile specification class name.
	 */
	public String getSubscriberProfileClassName() 
	{
		return subscriberProfileClassName;
	}

	/**
	 * Returns the architecture type of the service.
	 */
	public String getSleeArchitectureType() {
		return sleeArchitectureType;
	}

	/** 
	 * returns the DOM objectDOMReference
	 */
	public Document getDOMReference() 
	{
		return DOMReference;
	}

	/** 
	 * returns oidBase
	 */
	public String getOidBase() {
		return oidBase;
	}

	/** 
	 * sets oidBase
	 */
	public void setOidBase(String _oidBase) {
		oidBase = _oidBase;
	}
	
	/** 
	 * returns usage params description File
	 */
	public String getUsageParamDescriptionFile() {
		// Set by populateUsageParamsList. It stays null when the descriptor names no usage
		// description file or the service is the SLEE service.
		return usageParamDescriptionFile;
	}

	public String getAlarmDescriptionFile() {
		// Set by populateAlarmsList from the first alarm-description-file element that is an
		// element node. It stays null when the descriptor has no such tag.
		return alarmDescriptionFile;
	}
	

	/** 
	 * Returns the usage parameter descriptor array.
	 */
	public UsageParamDescriptor[] getUsageParamList() 
	{
		// Stays null when the descriptor has no usage-param elements, because the parse step
		// returns before it builds the array.
		return usageParamDescriptors;
	}

	/** 
	 * Returns the alarm Descriptor  array.
	 */
	public AlarmDescriptor[] getAlarmsList() {
		// Null when the descriptor has no alarm file tag, no alarm-info elements, or no alarm that
		// passed its checks.
		return alarmDescriptors;
	}
	
	

	/** 
	 * Returns the service parameter entry array.
	 */
	public ServiceParamEntry[] getServiceParamEntries() 
	{
		// Null when the descriptor has no service-param elements. Otherwise it holds one entry for
		// each child element, in document order.
		return serviceParamEntryArray;
	}

	/** 
	 * Returns the event entry array.
	 */
	public EventEntry[] getEventEntries() 
	{
		// Null when populateGenericEventEntriesList has not run or found no event-entry element.
		return eventEntryArray;
	}

	/** 
	 * Returns the service style sheets file name array.
	 */
	public String[] getStyleSheetsList() 
	{
		// Slots for stylesheets elements that lack a stylesheet-filename stay null. The array
		// length matches the number of stylesheets elements.
		return stylesheetsFileNameArray;
	}
	
	/** 
	 * Returns the service static file name array.
	 */
	public String[] getStaticFilesList() 
	{
		// Slots for static-files elements that lack a static-filename stay null.
		return staticFileNameArray;
	}

	/** 
	 * Returns the trigger_criterion array.
	 */
	public int[] getTriggerCriterion() 
	{
		// Holds the trigger constants declared at the end of the class. Null when the descriptor
		// has no trigger-criterion element.
		return triggerCriterionArray;
	}

	/** 
	 * Returns the Service Deployment object.
	 */
	public ServiceDeployment getServiceDeployment()
	{
		// Null when the descriptor names no service-deployment class. Otherwise it is the single
		// instance that loadClasses created.
		return serviceDeploymentObject;
	}

	/** 
	 * Returns the Service Management object.
	 */
	public ServiceManagement getServiceManagement()
	{
		return serviceManagementObject;
	}

	/** 
	 * Returns the Service Subscription object.
	 */
	public ServiceSubscription getServiceSubscription()
	{
		return serviceSubscriptionObject;
	}

	/** 
	 * Returns the Service Profile object.
	 */
	public ServiceProfile getServiceProfile()
	{
		// Never null after a successful initialize. Validation requires a service-profile class
		// name, and loadClasses either instantiates that class or throws.
		return serviceProfileObject;
	}

	/** 
	 * Creates and returns a new object of the service.
	 */
	public Service createServiceInstance() 
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","createServiceInstance()","");	

		// Each call builds a new object with the service class's no-argument constructor. Any
		// failure, including a null class object or a failed cast, is traced and gives null
		// instead of an exception.
		Service serviceInstance = null;
		try
		{
			serviceInstance = (Service)serviceClassObject.newInstance();
		}
		catch(Exception e)
		{
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"SPSIServiceDescriptor.java","createServiceInstance()",e.getMessage());				
		}	
		return(serviceInstance);
	}	
	
	public NewService createNewServiceInstance() {
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","createNewServiceInstance()","createNewServiceInstance called ....");

		NewService newServiceInstance = null;
		try
		{
			// Uses the same service class as createServiceInstance but casts to NewService. If the
			// class does not implement NewService, the cast fails and null is returned.
			newServiceInstance = (NewService)serviceClassObject.newInstance();
		}
		catch(Exception e)
		{
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"SPSIServiceDescriptor.java","createServiceInstance()",e.getMessage());				
		}	
		return(newServiceInstance);
	}

	/** 
	 * Creates and returns a new object of the service subscriber profile.
	 */
	public SubscriberProfile createSubscriberProfile(Subscriber subscriber, int serviceId) 
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","createSubscriberProfile()","Creating Subscriber Profile for the subscriber " + subscriber.getName() + " for service id " + serviceId);				
		SubscriberProfile subscriberProfile = null;
		try
		{
			// The int is boxed here. Constructor.newInstance unboxes it to match the (Subscriber,
			// int) signature held in subscriberProfileArgsClass.
			Object[] subscriberProfileArgs = new Object[]{subscriber, new Integer(serviceId)};
			Constructor subscriberProfileArgsConstructor = subscriberProfileClassObject.getConstructor(subscriberProfileArgsClass);
			if (-1 >= TraceServiceImpl.getCurrentLevel())
				System.out.println("subscriberProfile constructor got calling new instance");				
			subscriberProfile = (SubscriberProfile)subscriberProfileArgsConstructor.newInstance(subscriberProfileArgs);
			// Both settings come from the config repository. When the indicator value is missing
			// or not a whole number, parseInt throws and the method returns null.
			subscriberProfile.setPlatformTimezone(BaseContext.getConfigRepository().getValue(ParameterName.PLATFORM_TIMEZONE));
			subscriberProfile.setMcProcessingIndicator(Integer.parseInt(BaseContext.getConfigRepository().getValue(ParameterName.MC_PROCESSING_INDICATOR)));
			// restore runs only after the timezone and indicator have been set on the new profile.
			// Any failure up to this point is traced, with a stack trace, and null is returned.
			subscriberProfile.restore();	
		}
		catch(Exception e)
		{
			if (5 >= TraceServiceImpl.getCurrentLevel())
			{
				traceService.trace(5,-1,"SPSIServiceDescriptor.java","createSubscriberProfile()",e.getMessage());	
				e.printStackTrace();
			}				
		}	
		return subscriberProfile;
	}	
	
	/**
	 * Builds a profile that is not bound to a subscriber. It uses the int-only constructor and,
	 * unlike the two-argument version, never calls restore.
	 */
	public SubscriberProfile createSubscriberProfile(int serviceId) 
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","createSubscriberProfile()","Creating a generic Subscriber profile for service id " + serviceId);				
		SubscriberProfile subscriberProfile = null;
		try
		{
			Object[] subscriberProfileArgs = new Object[]{new Integer(serviceId)};
			Constructor subscriberProfileArgsConstructor = subscriberProfileClassObject.getConstructor(subscriberProfileArgumentClass);
			subscriberProfile = (SubscriberProfile)subscriberProfileArgsConstructor.newInstance(subscriberProfileArgs);	
			subscriberProfile.setPlatformTimezone(BaseContext.getConfigRepository().getValue(ParameterName.PLATFORM_TIMEZONE));
			subscriberProfile.setMcProcessingIndicator(Integer.parseInt(BaseContext.getConfigRepository().getValue(ParameterName.MC_PROCESSING_INDICATOR)));
		}
		catch(Exception e)
		{
			if (5 >= TraceServiceImpl.getCurrentLevel())
			{
				traceService.trace(5,-1,"SPSIServiceDescriptor.java","createSubscriberProfile()",e.getMessage());	
				e.printStackTrace();
			}				
		}	
		return subscriberProfile;
	}
	

	/** 
	 * Creates and returns the Service State Data for this service.
	 */
	public ServiceStateData createServiceStateData() 
	{
		try
		{
			// Each call returns a new instance. The id it is given is the internal serviceId, not
			// the id from the descriptor.
			ServiceStateData serviceStateData = (ServiceStateData)serviceStateDataClassObject.newInstance();
			serviceStateData.setServiceID(this.getServiceId());
			return serviceStateData;
		}
		catch(Exception e)
		{			
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"SPSIServiceDescriptor.java","createServiceStateData()",e.getMessage());

            // Any failure, such as a missing state data class or a failed cast, gives null instead
            // of an exception.
            return null;
		}		
	}	
	
	/** 
	 * Restore the Service State Data object from a byte array 
	 */
	public ServiceStateData restoreServiceStateData(byte[] serData) throws SleeException
	{
		if (-1 >= TraceServiceImpl.getCurrentLevel())
		{
			System.out.println("In SPSIServiceDescriptor.restoreServiceStateData() ");	
		}

		// ObjectInputStream reads the serialization header in its constructor. Empty or
		// non-serialized bytes therefore fail before restoreObject is reached, and the caller gets
		// a SleeException with code 0.
		ByteArrayInputStream binstream = new ByteArrayInputStream(serData);
		ObjectInputStream oistream = null;
		try
		{
			oistream = new ObjectInputStream(binstream);
			// Deserializing is delegated to the prototype instance that loadClasses created. It
			// must exist, so the descriptor needs a service-statedata class.
			return (this.serviceStateDataObject.restoreObject(oistream));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new SleeException(e.getMessage(), 0);
		}		
	}

	/** 
	 * Get a file usually an HTML file for displaying messages to the user. 
	 */
	public String getResource(String resName)
	{
		// The maps are raw, so the value is cast. Unknown names, and names looked up before
		// loadResourceFiles, give null.
		Object resObj = resourceFileMap.get(resName);
		if(resObj != null)
			return (String)resObj;
		else
			return null;
	}	

	/** 
	 * Get a static file usually images for displaying in HTML to the user. 
	 */
	public String getStaticFile(String staticFileName)
	{
		// Static file contents are held as ISO-8859-1 strings, one char per byte, so callers can
		// recover the raw bytes from them.
		Object staticFileObj = staticFileMap.get(staticFileName);
		if(staticFileObj != null)
			return (String)staticFileObj;
		else
			return null;
	}	

	/** 
	 * Get a stylesheet file usually XML file for displaying messages to the user. 
	 */
	public String getStyleSheet(String styleSheetName)
	{
		// Filled only by loadStylesheets, so a name that is not listed in the descriptor gives
		// null.
		Object stylesheetObj = stylesheetsFileMap.get(styleSheetName);
		if(stylesheetObj != null)
			return (String)stylesheetObj;
		else
			return null;
	}	

	/**
	 * Get the Hashmap containing the static files.
	 */
	public HashMap getStaticFileMap()
	{
		// Returns the map object this descriptor fills, not a copy, so changes made by callers are
		// seen here.
		return staticFileMap;
	}

	/**
	 * Get the Hashmap containing the stylesheets.
	 */
	public HashMap getStylesheetFileMap()
	{
		return stylesheetsFileMap;
	}

	
	/** 
	 * Creates and initializes a DOM representation of the service xml deployment descriptor.
	 */			
	private void createDOMObject(URL jarFileURL) throws DeploymentException
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","createDOMObject()","Creating DOM Object from the Deployment Descriptor specified in the Jar Package " + jarFileURL.toString());

		// docBuilder is null only if the static block could not create it.
		if(null == docBuilder)
			throw new DeploymentException("UNABLE TO CREATE A DOCUMENT BUILDER OBJECT");

		try
	 	{
	 		// The cast requires a jar: URL. Turning off caching stops the connection from
	 		// returning a cached JarFile that other users of the same URL share.
	 		JarURLConnection jarConnection = (JarURLConnection)jarFileURL.openConnection();
			jarConnection.setUseCaches(false);
			// Both names come from the manifest's main section. Xml-File-Name picks the descriptor
			// entry, and Dynamic-Library-Name may be absent.
			Attributes attributes = jarConnection.getMainAttributes();
			String xmlFileName = attributes.getValue("Xml-File-Name");
	 		// A null value here tells createDynamicLibrary that there is no native library to
	 		// copy.
	 		dynamicLibraryName = attributes.getValue("Dynamic-Library-Name");

	 		// Kept open as a field. createDynamicLibrary, the usage and alarm property loads,
	 		// loadStylesheets and loadStaticFiles all read entries from it later.
	 		jarFile = jarConnection.getJarFile();

	 		JarEntry jarEntry = jarFile.getJarEntry(xmlFileName);
	 		if(null == jarEntry)
	 		{
	 			String excpMesg  = "THE XML FILE "+xmlFileName+" DOES NOT EXIST IN THE JAR PACKAGE "+ jarFileURL.toString();
				if (5 >= TraceServiceImpl.getCurrentLevel())
		 			traceService.trace(5,-1,"SPSIServiceDescriptor.java","createDOMObject()",excpMesg);
	 			throw new DeploymentException(excpMesg);
	 		}
	 		InputStream inputStream = jarFile.getInputStream(jarEntry);
			// Parses with the shared static builder. The stream is closed only after a successful
			// parse.
			DOMReference = docBuilder.parse(inputStream);
			inputStream.close();	
			// Merge adjacent text nodes of the document
	 		DOMReference.getDocumentElement().normalize();
	 		DOMReference.getDocumentElement();
	 	}
	 	catch (SAXException e)
	 	{
	 		// A SAXException can wrap the exception that caused it, such as an I/O error. When it
	 		// does, the wrapped message is preferred because it is more specific.
	 		Exception x = e.getException();
			String excpMesg;
            if(x == null) 
            	excpMesg = e.getMessage();
            else 
            	excpMesg = x.getMessage();
				if (5 >= TraceServiceImpl.getCurrentLevel())
		 			traceService.trace(5,-1,"SPSIServiceDescriptor.java","createDOMObject()","ERROR IN PARSING XML FILE::"+excpMesg);
            throw new DeploymentException("ERROR IN PARSING XML FILE::"+excpMesg);
         }
	 	catch (Exception e)
	 	{
			if (5 >= TraceServiceImpl.getCurrentLevel())
	 		{
	 			traceService.trace(5,-1,"SPSIServiceDescriptor.java","createDOMObject()",e.getMessage());
	 			e.printStackTrace();
	 		}
            	throw new DeploymentException(e.getMessage());
	 	}

	}

	void createDynamicLibrary() throws DeploymentException
	{
        	// This trace has no level check, so it is written whenever level 5 output is on.
        	traceService.trace(5,-1,"SPSIServiceDescriptor.java","createDynamicLibrary()","IN");
		if (dynamicLibraryName != null)
		{
		try 
		{
	 		JarEntry jarEntry = jarFile.getJarEntry(dynamicLibraryName);
	 		InputStream inputStream = jarFile.getInputStream(jarEntry);
			// The target directory is the deployment manager's service directory joined with
			// userProvidedServiceName. That name must therefore be set with
			// setUserProvidedServiceName before initialize.
			String serviceDirectory = SleeInternalContext.getDeploymentManager().getServiceDeploymentDirectory() + userProvidedServiceName;
			String dynamicLibraryDownloadPath = serviceDirectory + "/" + dynamicLibraryName; 
			traceService.trace(5,-1,"SPSIServiceDescriptor.java","createDynamicLibrary()","Dynamic Library Path = " + dynamicLibraryDownloadPath);
			// Both paths are made canonical so that ".." parts and symbolic links are resolved
			// before the check. For example, with the directory "/d/svc" and the name "../x.so",
			// the file resolves to "/d/x.so", which does not start with "/d/svc/", so the copy is
			// refused.
			String basePath = new File(serviceDirectory).getCanonicalPath();
			// The trailing separator stops a sibling such as "/d/svc2/x.so" from passing the
			// prefix test for the base "/d/svc".
			if (!basePath.endsWith(File.separator))
				basePath += File.separator;
			File libraryFile = new File(dynamicLibraryDownloadPath).getCanonicalFile();
			if (!libraryFile.getPath().startsWith(basePath))
				throw new IOException("Dynamic library " + dynamicLibraryName + " lies outside the service deployment directory");
			// FileOutputStream truncates an existing file, so each call writes a complete new
			// copy. The buffer groups the single-byte writes of the loop below.
			BufferedOutputStream  buffOutputStream = new BufferedOutputStream(new FileOutputStream(libraryFile));
			int inputByte;
			while( (inputByte = inputStream.read()) != -1)
			{
				buffOutputStream.write(inputByte);
			}
			buffOutputStream.close();
			inputStream.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
        		traceService.trace(5,-1,"SPSIServiceDescriptor.java","createDynamicLibrary()","Exception =" + e.getMessage());
			// Any failure, including the path check above, reaches the caller only as this generic
			// message. The real cause goes to the trace and standard error.
			throw new DeploymentException ("Could not download Dynamic Library");
		}
		}
		else
		{
        		traceService.trace(5,-1,"SPSIServiceDescriptor.java","createDynamicLibrary()","dynamicLibrary not specified");
		}
	}

	void setUserProvidedServiceName(String _userProvidedServiceName)
	{
		userProvidedServiceName = _userProvidedServiceName;
	}
	
	public String getDynamicLibraryName() 
	{
		// Joins the parts with "/". For example, the directory "/opt/svc", the name "demo" and the
		// library "lib.so" give "/opt/svc/demo/lib.so". When no library is declared, the last part
		// is the text "null".
		String fullDynamicLibraryName = SleeInternalContext.getDeploymentManager().getServiceDeploymentDirectory() + "/" + userProvidedServiceName + "/" + dynamicLibraryName;
		return fullDynamicLibraryName;
	}

	/** 
	 * Gets from the xml deployment descriptor the service name, id, version and vendor.
	 */
	private void getServiceInfo()
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","getServiceInfo()","Getting Service Info from the Deployment Descriptor");
		// getElementsByTagName searches the whole document. If several service-info elements
		// exist, each one overwrites the fields set by the one before.
		NodeList thisNodeList = DOMReference.getElementsByTagName("service-info");
		if(thisNodeList.getLength() == 0)	
		{
			sddErrors.add("Mandatory Tag <service-info> Not Specified");
			return;
		}	
		for(int i = 0; i < thisNodeList.getLength(); i++)
		{
			Node currentNode = thisNodeList.item(i);
			if(currentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element currentElement = (Element)currentNode;
				//Get the service description
				serviceDescription = getTextContentOfDescendantByTagName(currentElement, "description");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceInfo()","Service Description: " + serviceDescription);
				//Get the name of the service
				serviceName = getTextContentOfDescendantByTagName(currentElement, "service-name");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceInfo()","Service Name: " + serviceName);
				//get service-id
				String svcIdStr = getTextContentOfDescendantByTagName(currentElement, "service-id");
				// When service-id is missing or is not a whole number, actualServiceId stays 0 and
				// only an error is recorded. Deployment then fails at validation.
				if (svcIdStr == null)
				{
					sddErrors.add("Mandatory Tag <service-id> Not Found Under The Tag <service-info>");
				}
				else
				{
					if (0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceInfo()","ServiceId: " + svcIdStr);
					// Get the service number
					try
					{
						actualServiceId = Integer.parseInt(svcIdStr); 
					}
					catch (Exception e)
					{
						sddErrors.add("Invalid Value Specified For The Tag <service-id> Under The Tag <service-info>");					
					}
				}	
				
				serviceVersion = getTextContentOfDescendantByTagName(currentElement, "service-version");
				// serviceId is computed only when a version is given. Without one it stays 0, and
				// validateDeploymentDescriptor checks 0 for uniqueness.
				if (serviceVersion != null)
				{
					if (0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceInfo()","Service Version: " + serviceVersion);

					try 
					{
						// The version text must be a plain integer such as "2". A value like "1.0"
						// makes parseInt throw, records an error and leaves serviceId unchanged.
						serviceId = getIntServiceID(actualServiceId,Integer.parseInt(serviceVersion));
					}
					catch(Exception e)
					{
						sddErrors.add("Invalid Value Specified For The Tag <service-version> Under The Tag <service-info>");
					}
				}
				//Get the service vendor
				serviceVendor = getTextContentOfDescendantByTagName(currentElement, "service-vendor");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceInfo()","Service Vendor: " + serviceVendor);
			}
		}
	}

	/** 
	 * Gets from the xml deployment descriptor the service classes names.
	 */
	private void getServiceClasses()
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","getServiceClasses()","Getting Service Classes from the Deployment Descriptor");				

		// Every class name is optional here. validateDeploymentDescriptor later decides that
		// service, service-profile and subscriber-profile are required, and the other three only
		// give warnings.
		NodeList thisNodeList = DOMReference.getElementsByTagName("service-classes");
		if(thisNodeList.getLength() == 0)	
		{
			sddErrors.add("Mandatory Tag <service-classes> Not Specified");
			return;
		}	
		for(int i = 0; i < thisNodeList.getLength(); i++)
		{
			Node currentNode = thisNodeList.item(i);
			if(currentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element currentElement = (Element)currentNode;
				//Get the service class name
				serviceClassName = getTextContentOfDescendantByTagName(currentElement, "service");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceClasses()","Service Class: " + serviceClassName);
				//Get the service profile class name
				serviceProfileClassName = getTextContentOfDescendantByTagName(currentElement, "service-profile");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceClasses()","Service Profile Class: " + serviceProfileClassName);
				//Get the subscriber profile class name
				subscriberProfileClassName = getTextContentOfDescendantByTagName(currentElement,"subscriber-profile");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceClasses()","Subscriber Profile Class: " + subscriberProfileClassName);
				//Get the service deployment class name
				serviceDeploymentClassName = getTextContentOfDescendantByTagName(currentElement, "service-deployment");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceClasses()","Service Deployment Class: " + serviceDeploymentClassName);
				//Get the service managemente class name
				serviceManagementClassName = getTextContentOfDescendantByTagName(currentElement, "service-management");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceClasses()","Service Management Class: " + serviceManagementClassName);
				// Get the service subscription class name
				serviceSubscriptionClassName = getTextContentOfDescendantByTagName(currentElement, "service-subscription");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceClasses()","Service Subscription Class: " + serviceSubscriptionClassName);
				//Get the service state data class name
				serviceStateDataClassName = getTextContentOfDescendantByTagName(currentElement, "service-statedata");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceClasses()","Service State Data Class: " + serviceStateDataClassName);
			}
		}
	}

	/** 
	 * Gets from the xml deployment descriptor the service parameter entries and initializes the 
	 * serviceParamEntryArray.
	 */
	private void populateServiceParamsList()
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.","populateServiceParamsList()","Populating Service Params from the Deployment Descriptor");				
		ArrayList serviceParamArrayList = new ArrayList();
		NodeList thisNodeList = DOMReference.getElementsByTagName("service-param");
		if(thisNodeList.getLength() == 0)	
		{
			// When there are no service params, serviceParamEntryArray stays null and validation
			// skips its value check.
			sddWarnings.add("No Optional Service Parameters Specified");
			return;
		}	
		for(int i = 0; i < thisNodeList.getLength(); i++)
		{
			Node currentNode = thisNodeList.item(i);
			//Ensure this is an element.
			if(currentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				// Each element child of a service-param becomes one entry named by its own tag.
				// For example, "<service-param><timeout>30</timeout></service-param>" gives the
				// entry ("timeout", "30").
				NodeList childNodes = currentNode.getChildNodes();
				int numberOfElements = 0;
				for(int j = 0; j < childNodes.getLength(); j++)
				{
					if(childNodes.item(j).getNodeType() == Node.ELEMENT_NODE)
					{
						++numberOfElements;						
					}
				}
				for(int k = 0; k < childNodes.getLength(); k++)
				{
					Node child = childNodes.item(k);
					if(child.getNodeType() == Node.ELEMENT_NODE)
					{
						String serviceParamTagName = ((Element)child).getTagName();
						String serviceParamValue = null;
						if (0 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(0,-1,"SPSIServiceDescriptor.","populateServiceParamsList()","Service Param Name: " + serviceParamTagName);												
						// The loop keeps overwriting, so the value is that of the last child node,
						// and it is not trimmed. An empty element gives null, which validation
						// reports as an error.
						for(Node grandChild=child.getFirstChild();grandChild!=null;grandChild=grandChild.getNextSibling())
						{
							serviceParamValue = grandChild.getNodeValue();
							if (0 >= TraceServiceImpl.getCurrentLevel())
								traceService.trace(0,-1,"SPSIServiceDescriptor.","populateServiceParamsList()","Service Param Value: " + serviceParamValue);												
						}
						ServiceParamEntry serviceParamEntry = new ServiceParamEntry(serviceParamTagName,serviceParamValue);
						serviceParamArrayList.add(serviceParamEntry);						
					}							
				}
			}
		}
		int numberOfServiceParams = serviceParamArrayList.size();
		serviceParamEntryArray = new ServiceParamEntry[numberOfServiceParams];
		for(int i = 0; i < numberOfServiceParams; i++)
		{
			serviceParamEntryArray[i] = (ServiceParamEntry)serviceParamArrayList.get(i);
		}
	}

	/** 
	 * Gets from the xml deployment descriptor the usage parameter entries and initializes the 
	 * usageParamDescriptors array of UsageParamDescriptor objects.
	 */
	private void populateUsageParamsList() throws DeploymentException
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateUsageParamsList()","Populating Usage Params from the Deployment Descriptor");				
		// Descriptions come either from a properties file in the jar or from description tags.
		// They come from tags only for the SLEE service or when no file tag exists.
		boolean dynamicUsageParamsUsed = true;
		Properties theDescFile = null;
		String description = null;
		int i = 0;
		// For the SLEE service id the file tag is not read at all, and each description comes from
		// the usage-param's own description tag.
		if (this.getServiceId() != SleeDescriptor.SLEE_SERVICE_ID) {
			NodeList usageParamsFile = DOMReference.getElementsByTagName("usage-param-description-file");
			if (usageParamsFile == null || usageParamsFile.getLength() == 0)	
			{
				sddWarnings.add("No Usage Parameter description file specified");
				dynamicUsageParamsUsed = false;
			}
			if ( dynamicUsageParamsUsed)
			{
				// Only the first element node is used. The loop exits after it, and the name is
				// trimmed before it is used as a jar entry.
				while(i < usageParamsFile.getLength()) {
					Node currentNode = usageParamsFile.item(i);
					if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
						i++;
						continue;
					}
					Node child = currentNode.getFirstChild(); 
					if(child.getNodeType() == Node.TEXT_NODE) {
						usageParamDescriptionFile = child.getNodeValue().trim();
					}
					break;
				}  

				// A file tag that is present but empty, or that holds no text, fails deployment
				// right away instead of being recorded as an error.
				if ( usageParamDescriptionFile == null || usageParamDescriptionFile.equals("")) 
					throw new DeploymentException("No Usage Parameter description file specified");


		
				System.out.println("Usage desc file is "+ usageParamDescriptionFile);

				InputStream usageStream = null;
				try {
					//Create a Hashtable with all the param def
					// and description obtained from the property file
					usageStream = jarFile.getInputStream(jarFile.getJarEntry(usageParamDescriptionFile.trim()));
					theDescFile = new Properties();
					theDescFile.load(usageStream);
					usageStream.close();
				} catch (IOException iex) {
					throw new DeploymentException("Service jar file does not contain the property file "+usageParamDescriptionFile);
				}
			}
		}

		// The usage parameters are read from the same document whichever source supplies the
		// descriptions.
		NodeList usageParamsList = DOMReference.getElementsByTagName("usage-param");
		if(usageParamsList.getLength() == 0)	
		{
			sddWarnings.add("No Optional Usage Parameters Specified");
			return;
		}	
		ArrayList usageParamArrayList = new ArrayList(usageParamsList.getLength());
		for(i = 0; i < usageParamsList.getLength(); i++)
		{
			boolean invalidInput = false;
			Node currentNode = usageParamsList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element currentElement = (Element)currentNode;
				//Get the usage param name
				String paramName = getTextContentOfDescendantByTagName(currentElement,"param-name");
				if ( paramName == null ||  paramName.equals(""))
				{
					sddErrors.add("Invalid or No Value Specified For The Tag <param-name> Under The Tag#"+(i+1)+" <usage-param>");
					invalidInput = true;
				}
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateUsageParamsList()","Usage Param: " + paramName);	
				// For example, if the properties file holds "calls=Number of calls" and param-name
				// is "calls", the description becomes "Number of calls". A name missing from the
				// file gives null and records an error.
				if (this.getServiceId() != SleeDescriptor.SLEE_SERVICE_ID && dynamicUsageParamsUsed) 
						description = theDescFile.getProperty(paramName);
				//get the description
				else description = getTextContentOfDescendantByTagName(currentElement, "description");
				if ( description == null ||  description.equals(""))
				{
					sddErrors.add("Invalid or No Value Specified For The Tag <description> Under The Tag#"+(i+1)+" <usage-param>");
					invalidInput = true;
				}
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateUsageParamsList()","description: " + description);				
				//Get the usage param minimum threshold value
				String minThresholdStr = getTextContentOfDescendantByTagName(currentElement, "min-threshold");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateUsageParamsList()","Min threshold: " + minThresholdStr);
				//Get the usage param maximum threshold value
				String maxThresholdStr = getTextContentOfDescendantByTagName(currentElement, "max-threshold");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateUsageParamsList()","Max threshold: " + maxThresholdStr);
				UsageParamDescriptor usageParamDesc = new UsageParamDescriptor();
				try
				{
					// The maximum is passed before the minimum. Any exception from parsing the
					// thresholds is recorded as a threshold error, and the parameter is dropped.
					usageParamDesc.initialize(paramName,maxThresholdStr,minThresholdStr,description, this.getServiceId());
				}
				catch(Exception e)
				{
					sddErrors.add("Invalid Value Specified For The Tag <min-threshold> or <max-threshold> Under The Tag#"+(i+1)+" <usage-param>");
					invalidInput = true;
				}
				// A parameter with any problem is left out of the list, but its error is still
				// recorded, so deployment still fails at validation.
				if(!invalidInput)
					usageParamArrayList.add(usageParamDesc);
			}									
		}
		int numberOfUsageParams = usageParamArrayList.size();
		usageParamDescriptors = new UsageParamDescriptor[numberOfUsageParams];
		for(i = 0; i < numberOfUsageParams; i++)
		{
			usageParamDescriptors[i] = (UsageParamDescriptor)usageParamArrayList.get(i);
		}
	}

	/** 
	 Gets the entries from the alarm description file
	 Also, gets other alarm attributes from deployment descriptor
	 */

	private void populateAlarmsList() throws DeploymentException {
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateAlarmsList()","Populating Alarms from the Deployment Descriptor");				
	
		NodeList alarmDescFile = DOMReference.getElementsByTagName("alarm-description-file");
		// Unlike usage parameters, alarms have no fallback when there is no file tag. The method
		// returns at once, and alarmDescriptors stays null.
		if (alarmDescFile.getLength() == 0) {
			sddWarnings.add("No alarm parameter description file specified");
			return;
		}
	
		int i = 0;
		while(i < alarmDescFile.getLength()) {
			Node currentNode = alarmDescFile.item(i);
			if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
				i++;
				continue;
			}
	
			Node child = currentNode.getFirstChild(); 
			if(child.getNodeType() == Node.TEXT_NODE) {
				alarmDescriptionFile = child.getNodeValue().trim();
			}
			break;
		}  
		// A tag that is present but empty fails deployment right away with a DeploymentException.
		if (alarmDescriptionFile == null || alarmDescriptionFile.equals("")) 
			throw new DeploymentException("No alarm parameter description file specified");
	
		// Load the alarm parameter file for the service
		InputStream usageStream = null;
		Properties theDescFile = null;
		try {
			// The properties file is loaded even for the SLEE service, although the descriptions
			// below then come from the tags.
			usageStream = jarFile.getInputStream(jarFile.getJarEntry(alarmDescriptionFile.trim()));
			theDescFile = new Properties();
			theDescFile.load(usageStream);
			usageStream.close();
		} catch (IOException iex) {
			throw new DeploymentException("Service jar file does not contain the property file "+alarmDescriptionFile);
		}
	
		NodeList alarmParamsList = DOMReference.getElementsByTagName("alarm-info");
		
		if(alarmParamsList.getLength() == 0) {	
			sddWarnings.add("No Alarms Specified");
			return;
		}
		
		ArrayList alarmParamArrayList = new ArrayList(alarmParamsList.getLength());
		
		// This line prints to standard output whatever the trace level.
		System.out.println("Number of alarms " + alarmParamsList.getLength());
		for(i = 0; i < alarmParamsList.getLength(); i++) {
			String alarmName;
			String alarmDescription;
			String alarmSevStr;
			String autoClearStr="";
			String trapCatStr;
			int alarmSeverity = -1;
			int trapCategory = -1;
			int autoClearCode = -1;
			boolean invalidInput = false;
			Node currentNode = alarmParamsList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element)currentNode;
				alarmName = getTextContentOfDescendantByTagName(currentElement,"alarm-name");
				if ( alarmName == null ||  alarmName.equals("")) {
					sddErrors.add("Invalid or No Value Specified For The Tag <alarm-name> Under The Tag#"+(i+1)+" <alarm-info>");
					invalidInput = true;
				}
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateAlarmList()","Alarm name: " + alarmName);	
	
				// The SLEE service takes its description from the alarm-info tag. Every other
				// service looks up the alarm name in the properties file, and a name that is
				// missing there records an error.
				if (getServiceId() == SleeDescriptor.SLEE_SERVICE_ID)
					alarmDescription = getTextContentOfDescendantByTagName(currentElement, "description");
				else 
					alarmDescription = theDescFile.getProperty(alarmName);
	
				if (alarmDescription == null || alarmDescription.trim().equals("")) {
					sddErrors.add("Invalid or No Value Specified For The Tag <description> Under The Tag#"+(i+1)+" <alarm-info>");
					invalidInput = true;
				}
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateAlarmList()","Alarm description: " + alarmDescription);				
				try {
					alarmSevStr = getTextContentOfDescendantByTagName(currentElement, "severity");
					// A missing or blank severity is forced into the catch block, so it is
					// reported the same way as text that is not a number.
					if (alarmSevStr == null || alarmSevStr.trim().equals(""))
						throw new Exception();
					alarmSeverity = Integer.parseInt(alarmSevStr);
					if (0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateAlarmList()","AlarmSeverity: " + alarmSeverity);
				} catch (Exception e) {
					sddErrors.add("Invalid or No Value Specified For The Tag <severity> Under The Tag#"+(i+1)+" <alarm-info>");
					invalidInput = true;
				}
				try {
					trapCatStr = getTextContentOfDescendantByTagName(currentElement, "trap-category");
					if (trapCatStr == null || trapCatStr.trim().equals(""))
						throw new Exception();
					trapCategory = Integer.parseInt(trapCatStr);
					if (0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateAlarmList()","trap-category: " + trapCategory);
				} catch (Exception e) {
					sddErrors.add("Invalid or No Value Specified For The Tag <trap-category> Under The Tag#"+(i+1)+" <alarm-info>");
					invalidInput = true;
				}
	
				try {
					autoClearStr = getTextContentOfDescendantByTagName(currentElement,"auto-clear");
					// A missing or blank auto-clear counts as "0". "0" gives code 0 and empty
					// text. Any other value, for example "yes", gives code -1 and keeps "yes" as
					// the text.
					autoClearStr = (autoClearStr == null || autoClearStr.trim().equals(""))? "0" : autoClearStr;
	
					if (autoClearStr.equals("0")) {
						autoClearCode = 0;
						autoClearStr = "";
					} else 
						autoClearCode = -1;
	
					if (0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateAlarmList()","auto-clear: " + autoClearStr);
				} catch (Exception e) {
					// A failure here records an error but does not mark the alarm invalid, so the
					// alarm is still added.
					sddErrors.add("Invalid or No Value Specified For The Tag <auto-clear> Under The Tag#"+(i+1)+" <alarm-info>");
				}
	
				if (!invalidInput) {
					// Alarms are keyed by actualServiceId, the id from the descriptor. Usage
					// parameters and event entries use the internal serviceId.
					AlarmDescriptor alarmDesc = new AlarmDescriptor(alarmName, alarmDescription, alarmSeverity,trapCategory,autoClearCode,autoClearStr,this.getActualServiceId());
					alarmParamArrayList.add(alarmDesc);
				}
			}
		}
		int numberOfAlarms = alarmParamArrayList.size();
		// When every alarm failed its checks, alarmDescriptors stays null. The errors already
		// recorded make validation fail.
		if (numberOfAlarms == 0)
			return;
	
		alarmDescriptors = new AlarmDescriptor[numberOfAlarms];
		for(i = 0; i < numberOfAlarms; i++) {
			alarmDescriptors[i] = (AlarmDescriptor)alarmParamArrayList.get(i);
		}
	}

	private void getResourceFileList()
	{
                if (1 >= TraceServiceImpl.getCurrentLevel())
                        traceService.trace(1,-1,"SPSIServiceDescriptor.java","getResourceFileList()","Populating Resource File from the Deployment Descriptor");                         

                NodeList resourceFileList = DOMReference.getElementsByTagName("resource-param");
	        if (1 >= TraceServiceImpl.getCurrentLevel())
                    traceService.trace(1,-1,"SPSIServiceDescriptor.java","getResourceFileList()","Found " + Integer.toString(resourceFileList.getLength()) + " resource file entries in the service xml.");				
		
                // The array is sized to the number of resource-param elements. A slot stays null
                // when its element lacks a resource-filename.
                resourceFileNameArray = new String[resourceFileList.getLength()];

                for(int i = 0; i < resourceFileList.getLength(); i++)
                {
                        Node currentNode = resourceFileList.item(i);
                        if(currentNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                                Element currentElement = (Element)currentNode;
                                String resFileNameStr = getTextContentOfDescendantByTagName(currentElement,"resource-filename");
                                if ( resFileNameStr == null)
                                {
                                        sddErrors.add("Tag <resource-filename> Not Found Under The Tag#"+(i+1)+" <resource-param>");
                                }
                                else
                                {
                                        if (0 >= TraceServiceImpl.getCurrentLevel())
                                                traceService.trace(0,-1,"SPSIServiceDescriptor.java","getResourceFileList()","Found resource file name: " + resFileNameStr);                                        
                                        resourceFileNameArray[i] = resFileNameStr;
                                }
                        }
                }
	}

	private void populateStylesheetsList()
	{
                if (1 >= TraceServiceImpl.getCurrentLevel())
                        traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateStylesheetsList()","Populating stylesheets File from the Deployment Descriptor");                         

                NodeList stylesheetList = DOMReference.getElementsByTagName("stylesheets");
	        if (1 >= TraceServiceImpl.getCurrentLevel())
                    traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateStylesheetsList()","Found " + Integer.toString(stylesheetList.getLength()) + " stylesheets entries in the service xml.");				
		
                // Same layout as the resource list: one slot per stylesheets element, in document
                // order.
                stylesheetsFileNameArray = new String[stylesheetList.getLength()];

                for(int i = 0; i < stylesheetList.getLength(); i++)
                {
                        Node currentNode = stylesheetList.item(i);
                        if(currentNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                                Element currentElement = (Element)currentNode;
                                String stylesheetFileNameStr = getTextContentOfDescendantByTagName(currentElement,"stylesheet-filename");
                                if (stylesheetFileNameStr == null)
                                {
                                        sddErrors.add("Tag <stylesheet-filename> Not Found Under The Tag#"+(i+1)+" <stylesheets>");
                                }
                                else
                                {
                                        if (0 >= TraceServiceImpl.getCurrentLevel())
                                                traceService.trace(0,-1,"SPSIServiceDescriptor.java","stylesheetList()","Found stylesheet file name: " + stylesheetFileNameStr);                                   
                                        stylesheetsFileNameArray[i] = stylesheetFileNameStr;
                                }
                        }
                }
	}	

	private void populateStaticFilesList()
	{
                if (1 >= TraceServiceImpl.getCurrentLevel())
                        traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateStaticFilesList()","Populating static File from the Deployment Descriptor");                         

                NodeList staticFileList = DOMReference.getElementsByTagName("static-files");
	        if (1 >= TraceServiceImpl.getCurrentLevel())
                    traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateStaticFilesList()","Found " + Integer.toString(staticFileList.getLength()) + " static file entries in the service xml.");				
		
                // One slot per static-files element. loadStaticFiles then reads each named entry
                // from the jar.
                staticFileNameArray = new String[staticFileList.getLength()];

                for(int i = 0; i < staticFileList.getLength(); i++)
                {
                        Node currentNode = staticFileList.item(i);
                        if(currentNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                                Element currentElement = (Element)currentNode;
                                String staticFileNameStr = getTextContentOfDescendantByTagName(currentElement,"static-filename");
                                if (staticFileNameStr == null)
                                {
                                        sddErrors.add("Tag <static-filename> Not Found Under The Tag#"+(i+1)+" <static-files>");
                                }
                                else
                                {
                                        if (0 >= TraceServiceImpl.getCurrentLevel())
                                                traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateStaticFilesList()","Found static file name: " + staticFileNameStr);                                     
                                        staticFileNameArray[i] = staticFileNameStr;
                                }
                        }
                }
	}	

	/** 
	 * Gets from the xml deployment descriptor the trigger parameter entries and initializes the 
	 * triggerCriterionArray.
	 */
	private void populateTriggerCriterionList()
	{
                if (1 >= TraceServiceImpl.getCurrentLevel())
                        traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateTriggerCriterionList()","Populating Trigger Criterion from the Deployment Descriptor");
		NodeList triggerCriterionList = DOMReference.getElementsByTagName("trigger-criterion");
		if(triggerCriterionList.getLength() == 0)	
		{
			sddErrors.add("Minimum One Required Tag <trigger-criterion> Not Specified");
			return;
		}	
		// Slots whose trigger-type is missing or unknown keep the default 0, which equals
		// CALLING_PARTY_NUMBER. An error is always recorded for them.
		triggerCriterionArray = new int[triggerCriterionList.getLength()];
		for(int i = 0; i < triggerCriterionList.getLength(); i++)
		{
			Node currentNode = triggerCriterionList.item(i);
			if(currentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element currentElement = (Element)currentNode;
				String triggerTypeStr = getTextContentOfDescendantByTagName(currentElement,"trigger-type");
				if ( triggerTypeStr == null)
				{
					sddErrors.add("Tag <trigger-type> Not Found Under The Tag#"+(i+1)+" <trigger-criterion>");
				}
				else
				{
					if (0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateTriggerCriterionList()","Trigger Type: " + triggerTypeStr);					

					// Matching ignores case, so "called_party_number" gives CALLED_PARTY_NUMBER,
					// which is 1. The text "REDIRECTING_ADDRESS" maps to the REDIRECTING_ADDR
					// constant.
					if (triggerTypeStr.equalsIgnoreCase("CALLING_PARTY_NUMBER"))
					{
						triggerCriterionArray[i] = CALLING_PARTY_NUMBER;
					}
					else if (triggerTypeStr.equalsIgnoreCase("CALLED_PARTY_NUMBER"))
					{
						triggerCriterionArray[i] = CALLED_PARTY_NUMBER;
					}
					else if (triggerTypeStr.equalsIgnoreCase("TRUNK_ID"))
					{
						triggerCriterionArray[i] = TRUNK_ID;
					}
					else if (triggerTypeStr.equalsIgnoreCase("REDIRECTING_ADDRESS"))
					{
						triggerCriterionArray[i] = REDIRECTING_ADDR;
					}
					else if (triggerTypeStr.equalsIgnoreCase("TARGET_ADDR"))
					{
						triggerCriterionArray[i] = TARGET_ADDR;
					}	
					else
					{
						sddErrors.add("Invalid Value Specified For The Tag <trigger-type>  Under The Tag#"+(i+1)+" <trigger-criterion>");					
					}
				}				
			}
                }
	}	

	/** 
	 * Gets from the xml deployment descriptor the EventEntry and initializes the 
	 * eventEntryArray. The is-custom-event tag decides whether an entry is a custom event,
	 * looked up by its ServiceXRef, or a session event, looked up by its ResourceadaptorXRef.
	 */

	private void populateGenericEventEntriesList() {
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateGenericEventEntriesList()","Populating Event Entries from the Deployment Descriptor");
		// Each event-entry becomes one EventEntry, even when some of its tags were missing or
		// invalid. The errors recorded for it stop deployment at validation.
		NodeList eventEntriesList = DOMReference.getElementsByTagName("event-entry");
		if(eventEntriesList.getLength() == 0)	{
			sddErrors.add("Minimum One Required Tag <event-entry> Not Specified");
			return;
		}
		ArrayList eventEntriesArrayList = new ArrayList(eventEntriesList.getLength());
		//Populate the array list with all event entries
		for(int i = 0; i < eventEntriesList.getLength(); i++){
			Node currentNode = eventEntriesList.item(i);
			if(currentNode.getNodeType() == Node.ELEMENT_NODE){
				Element currentElement = (Element)currentNode;
				// Get the event name & Identify whether it is custom or session event.
				String eventNameStr = getTextContentOfDescendantByTagName(currentElement,"event-name");
				if ( eventNameStr == null){
					sddErrors.add("Mandatory Tag <event-name> Not Found Under The Tag#"+(i+1)+" <event-entry>");
				}
				String customEventStr = getTextContentOfDescendantByTagName(currentElement,"is-custom-event");
				boolean customEventFlag=false;
				if ( customEventStr == null){
					sddErrors.add("Mandatory Tag <is-custom-event> Not Found Under The Tag#"+(i+1)+" <event-entry>");
				}else {
					// A value other than yes or no records an error and leaves the flag false, so
					// the entry is then handled as a session event.
					if (customEventStr.equalsIgnoreCase("yes")) customEventFlag=true;
					else if(customEventStr.equalsIgnoreCase("no")) customEventFlag=false;
					else{
						sddErrors.add("Invalid Value Specified For The Tag <custom-event>  Under The Tag#"+(i+1)+" <event-entry>");
					}
				}
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateGenericEventEntriesList()","Initial event: " + customEventStr);
				String serviceXRefStr=null, resourceAdaptorXRefStr=null;
				if(customEventFlag){
				// this means the events should be accessed with ServiceID and version.
					serviceXRefStr = getTextContentOfDescendantByTagName(currentElement,"service-xref");
					if ( serviceXRefStr == null){
						sddErrors.add("Mandatory Tag <service-xref> Not Found Under The Tag#"+(i+1)+" <event-entry>");
					}
				}else {
					// this means the events should be accessed with ResourceAdaptorID.
					resourceAdaptorXRefStr = getTextContentOfDescendantByTagName(currentElement,"resourceadaptor-xref");
					if (resourceAdaptorXRefStr == null){
						sddErrors.add("Mandatory Tag <resourceadaptor-xref> Not Found Under The Tag#"+(i+1)+" <event-entry>");
					}
				}
				// Now get the event-proc type
				String eventProcStr = getTextContentOfDescendantByTagName(currentElement,"event-proc");
				int eventProc=0;
				if (eventProcStr == null){
					sddErrors.add("Mandatory Tag <event-proc> Not Found Under The Tag#"+(i+1)+" <event-entry>");
				}else{
					// suspend maps to 1 and continue to 2. A missing or unknown value leaves 0 and
					// records an error.
					if (eventProcStr.equalsIgnoreCase("suspend")) eventProc=1;
					else if(eventProcStr.equalsIgnoreCase("continue")) eventProc=2;
					else{
						sddErrors.add("Invalid Value Specified For The Tag <event-proc>  Under The Tag#"+(i+1)+" <event-entry>");
					}
				}
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateGenericEventEntriesList()","Event Proc: " + eventProc);
				//Now get the event-priority for the event entry
				String eventPriorityStr = getTextContentOfDescendantByTagName(currentElement,"event-priority");
				int eventPriority=0;
				if (eventPriorityStr == null){
					sddErrors.add("Mandatory Tag <event-priority> Not Found Under The Tag#"+(i+1)+" <event-entry>");
				}else {
					if (0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateGenericEventEntriesList()","Event Priority: " + eventPriorityStr);
					// The priority text is trimmed before parsing, so " 5 " is accepted as 5. Text
					// that is not a number leaves 0 and records an error.
					try {eventPriority = Integer.parseInt(eventPriorityStr.trim());}catch (Exception e) {
						sddErrors.add("Invalid Value Specified For The Tag <event-priority> Under The Tag#"+(i+1)+" <event-entry>");
					}
				}
				// Now get whether this event is INITIAL or NOT INITIAL
				String initialEventStr = getTextContentOfDescendantByTagName(currentElement,"initial-event");
				boolean initialEventFlag=false;
				if (initialEventStr == null){
					sddErrors.add("Mandatory Tag <initial-event> Not Found Under The Tag#"+(i+1)+" <event-entry>");
				}else{
					if (initialEventStr.equalsIgnoreCase("yes")) initialEventFlag=true;
					else if(initialEventStr.equalsIgnoreCase("no")) initialEventFlag=false;
					else{
						sddErrors.add("Invalid Value Specified For The Tag <initial-event>  Under The Tag#"+(i+1)+" <event-entry>");
					}
				}
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateGenericEventEntriesList()","Initial event: " + initialEventStr);
				EventEntry eventEntry=null;
				if (customEventFlag){
					//this means we have an custom-event and hence lookup the serviceType, MajorVersion and MinorVersion from servxref
					ServiceInteractedWith sIW = lookUpServiceInteractedWith(serviceXRefStr);
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateGenericEventEntriesList()","prepre EventEntry for CustomEvent <"+eventNameStr+"> for serviceType:"+sIW.serviceType+" serviceMajVer:"+sIW.serviceMajorVersion+" serviceMinVer:"+sIW.serviceMinorVersion+" initialEvent:"+initialEventFlag);
					eventEntry = new EventEntry(eventNameStr, new NewServiceID(sIW.serviceType, sIW.serviceMajorVersion, sIW.serviceMinorVersion, null), serviceId, eventPriority, initialEventFlag, eventProc);
				}else{
					//we have session-event..hence lookup the resource adaptor type etc from the resource adaptor xref
					ResourceAdaptorUsed rAU = lookUpResourceAdaptorUsed(resourceAdaptorXRefStr);
					traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateGenericEventEntriesList()","prepre EventEntry for SessionEvent <"+eventNameStr+"> for ResAdptType:"+rAU.resourceAdaptorType+" ResAdptMajVer:"+rAU.resourceAdaptorMajorVersion+" ResAdptMinVer:"+rAU.resourceAdaptorMinorVersion+" initialEvent:"+initialEventFlag);
					eventEntry = new EventEntry(eventNameStr, new ResourceAdaptorID(rAU.resourceAdaptorType, rAU.resourceAdaptorMajorVersion, rAU.resourceAdaptorMinorVersion,0), serviceId, eventPriority, initialEventFlag, eventProc);
				}
				eventEntriesArrayList.add(eventEntry);
			}
		}
		int numberOfeventEntries = eventEntriesArrayList.size();    
		eventEntryArray = new EventEntry[numberOfeventEntries];
		for(int i = 0; i < numberOfeventEntries; i++){
			eventEntryArray[i] = (EventEntry)eventEntriesArrayList.get(i);
			// validateDeploymentDescriptor later treats an eventHashValue of 0 as an invalid
			// event-name.
			traceService.trace(0,-1,"SPSIServiceDescriptor.java","populateGenericEventEntriesList()","copying EventEntry to array["+i+"] --> eventHashVal:"+eventEntryArray[i].eventHashValue+" svcId:"+eventEntryArray[i].serviceId+" priority:"+eventEntryArray[i].eventPriority+" initial:"+eventEntryArray[i].initEventFlag+" proc:"+eventEntryArray[i].eventProc);
		}
	}		

	private ServiceInteractedWith lookUpServiceInteractedWith(String _serviceXRefStr){
		ServiceInteractedWith temp;
		// Linear search. The first entry whose xref equals the given string wins, and null is
		// returned when none does.
		for (int i=0;i<servicesInteractedWithArray.length;i++){
			temp = servicesInteractedWithArray[i]; 
			if (temp.serviceXRef.equals(_serviceXRefStr)) return temp;
		}
		traceService.trace(0,-1,"SPSIServiceDescriptor.java","lookUpServiceInteractedWith()","could not find the Service-Interacted-With-Entry");
		return null;
	}

	private ResourceAdaptorUsed lookUpResourceAdaptorUsed(String _resourceAdaptorXRefStr){
		ResourceAdaptorUsed temp;
		// Same search as above, run over the resource adaptor entries by their
		// used-resourceadaptor-xref.
		for (int i=0;i<resourceAdaptorsUsedArray.length;i++){
			temp = resourceAdaptorsUsedArray[i]; 
			if (temp.resourceAdaptorXRef.equals(_resourceAdaptorXRefStr)) return temp;
		}
		traceService.trace(0,-1,"SPSIServiceDescriptor.java","lookUpResourceAdaptorUsed()","could not find the ResourceAdaptor-Used-Entry");
		return null;
	}

	private void populateResourceAdaptorsUsedList(){
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateResourceAdaptorsUsedList()","Populating ResourceAdaptors Used from the Deployment Descriptor");				
		NodeList resourceAdaptorsUsedList = DOMReference.getElementsByTagName("resourceadaptor-used");
		if(resourceAdaptorsUsedList.getLength() == 0){
			sddErrors.add("Minimum One Required Tag <resourceadaptor-used> Not Specified");
			return;
		}
		ArrayList resourceAdaptorsUsedArrayList = new ArrayList(resourceAdaptorsUsedList.getLength());
		for(int i = 0; i < resourceAdaptorsUsedList.getLength(); i++){
			Node currentNode = resourceAdaptorsUsedList.item(i);
			if(currentNode.getNodeType() == Node.ELEMENT_NODE){
				Element currentElement = (Element)currentNode;
				//Get the ResourceAdaptor Type
				String resourceAdaptorTypeStr = getTextContentOfDescendantByTagName(currentElement, "resourceadaptor-type");
				// The type is kept as text. A missing tag gives null, and an entry is still
				// created after the error is recorded.
				if (resourceAdaptorTypeStr == null){
					sddErrors.add("Mandatory Tag resourceadaptor-type not found Under The Tag#"+(i+1)+"resourceadaptor-used");
				}
				//Get the ResourceAdaptor Major Version
				String resourceAdaptorMajorVerStr = getTextContentOfDescendantByTagName(currentElement, "resourceadaptor-major-version");
				if (resourceAdaptorMajorVerStr == null){
					sddErrors.add("Mandatory Tag resourceadaptor-major-version not found Under The Tag#"+(i+1)+"resourceadaptor-used");
				}
				int resourceAdaptorMajorVer = 0;
				try
				{
					// A missing or non-numeric version leaves 0 and records an error. parseInt
					// rejects null with a NumberFormatException, which is caught here.
					resourceAdaptorMajorVer = Integer.parseInt(resourceAdaptorMajorVerStr); 
				}
				catch(Exception e)
				{
					sddErrors.add("Invalid Value Specified For The Tag <resourceadaptor-major-version> Under The Tag#"+(i+1)+" <resourceadaptor-used>");
				}
				//Get the ResourceAdaptor Minor Version
				String resourceAdaptorMinorVerStr = getTextContentOfDescendantByTagName(currentElement, "resourceadaptor-minor-version");
				if (resourceAdaptorMinorVerStr == null){
					sddErrors.add("Mandatory Tag resourceadaptor-minor-version not found Under The Tag#"+(i+1)+"resourceadaptor-used");
				}
				int resourceAdaptorMinorVer = 0;
				try
				{
					resourceAdaptorMinorVer = Integer.parseInt(resourceAdaptorMinorVerStr); 
				}
				catch(Exception e)
				{
					sddErrors.add("Invalid Value Specified For The Tag <resourceadaptor-minor-version> Under The Tag#"+(i+1)+" <resourceadaptor-used>");
				}
				//Get the ResourceAdaptor XRef
				String resourceAdaptorXRefStr = getTextContentOfDescendantByTagName(currentElement, "used-resourceadaptor-xref");
				if (resourceAdaptorXRefStr == null){
					sddErrors.add("Mandatory Tag used-resourceadaptor-xref not found Under The Tag#"+(i+1)+"resourceadaptor-used");
				}
				// One entry per resourceadaptor-used element. Each keeps its xref so that event
				// entries can refer to it.
				ResourceAdaptorUsed compUsed = new ResourceAdaptorUsed(resourceAdaptorTypeStr, resourceAdaptorMajorVer, resourceAdaptorMinorVer, resourceAdaptorXRefStr);	
				resourceAdaptorsUsedArrayList.add(compUsed);
			}
		}
		int numberOfResourceAdaptorsUsedEntries = resourceAdaptorsUsedArrayList.size();    
		resourceAdaptorsUsedArray = new ResourceAdaptorUsed[numberOfResourceAdaptorsUsedEntries];
		for(int i = 0; i < numberOfResourceAdaptorsUsedEntries; i++){
			resourceAdaptorsUsedArray[i] = (ResourceAdaptorUsed)resourceAdaptorsUsedArrayList.get(i);
		}
	}

	/**
	Sets the CCMP resource adaptor as the only resource adaptor used.
	*/

	private void populateResourceAdaptorsUsedListWithCCMPResourceAdaptor(){
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateResourceAdaptorsUsedListWithCCMPResourceAdaptor()","Populating ResourceAdaptors Used With CCMP ResourceAdaptorDescriptor");
		ResourceAdaptorSLEEInterface[] resAdptArr = null;
		try	{
			resAdptArr = ((SleeResourceAdaptorManager)SleeContext.getResourceAdaptorManager()).getResourceAdaptorsByType(2);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Uses the first adaptor that the manager returns for type 2 and copies its major and
		// minor versions. The xref is empty, so only a lookup with an empty string would match it.
		ResourceAdaptorID ccmpCompID = resAdptArr[0].getResourceAdaptorID();
		resourceAdaptorsUsedArray = new ResourceAdaptorUsed[1];
		resourceAdaptorsUsedArray[0] = new ResourceAdaptorUsed(new String("CCMP"), ccmpCompID.getResourceAdaptorMajorVersion(), ccmpCompID.getResourceAdaptorMinorVersion(),new String(""));
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateResourceAdaptorsUsedList()","populateResourceAdaptorsUsedListWithCCMPResourceAdaptor OUT");
	}

	void registerResourceAdaptorsClassLoader() throws DeploymentException{
		traceService.trace(0, 0,
			"SPSIServiceDescriptor", "registerResourceAdaptorsClassLoader",
			"registerResourceAdaptorsClassLoader IN");
		// Does nothing when no adaptors were parsed. It must run after loadClasses has created
		// urlClassLoader, because each adaptor's jar resources are added to that loader.
		if (resourceAdaptorsUsedArray!=null && resourceAdaptorsUsedArray.length>0) {
			for(int i=0;i<resourceAdaptorsUsedArray.length;i++) {
				try {
					// Finds the deployed adaptor by type, major version and minor version, then
					// reads its jar class loader's resources.
					JarClassLoader compClassLoader = 
					SleeInternalContext.getResourceAdaptorDeployer().
					getResourceAdaptorDescriptor(resourceAdaptorsUsedArray[i].resourceAdaptorType, resourceAdaptorsUsedArray[i].resourceAdaptorMajorVersion, resourceAdaptorsUsedArray[i].resourceAdaptorMinorVersion).getJarClassLoader();
					urlClassLoader.setExternalJarResources(compClassLoader.getJarResources());
					traceService.trace(0, 0,
						"SPSIServiceDescriptor", "registerResourceAdaptorsClassLoader",
						"Successfully Registered ResourceAdaptor = " + i + "with the Service Class Loader");
				}catch (Exception e) {
					e.printStackTrace();
					traceService.trace(0, 0,
						"SPSIServiceDescriptor", "registerResourceAdaptorsClassLoader", "Registeration of  ResourceAdaptor = "+i+"with the Service Class Loader unsuccessfull,Exception ="+e.getMessage());
				}
			}
		}
		traceService.trace(0, 0,
				"SPSIServiceDescriptor", "registerResourceAdaptorsClassLoader",
				"registerResourceAdaptorsClassLoader OUT");
	}


	private void populateServicesInteractedWithList(){
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","populateServicesInteractedWithList()","Populating Services Interacted With from the Deployment Descriptor");				
		NodeList servicesInteractedWithList = DOMReference.getElementsByTagName("service-interacted-with");
		// This list is optional. With no elements, servicesInteractedWithArray is left as it was,
		// and no error is recorded.
		if(servicesInteractedWithList.getLength() == 0){
			return;
		}
		ArrayList servicesInteractedWithArrayList = new ArrayList(servicesInteractedWithList.getLength());
		for(int i = 0; i < servicesInteractedWithList.getLength(); i++){
			Node currentNode = servicesInteractedWithList.item(i);
			if(currentNode.getNodeType() == Node.ELEMENT_NODE){
				Element currentElement = (Element)currentNode;
				//Get the other service id
				String otherServiceIdStr = getTextContentOfDescendantByTagName(currentElement, "other-service-id");
				if (otherServiceIdStr == null){
					sddErrors.add("Mandatory Tag other-service-id not found Under The Tag#"+(i+1)+"service-interacted-with");
				}
				//Get the other service version
				String serviceMajorVerStr = getTextContentOfDescendantByTagName(currentElement, "other-service-version");
				if (serviceMajorVerStr == null){
					sddErrors.add("Mandatory Tag other-service-version not found Under The Tag#"+(i+1)+"service-interacted-with");
				}
				int serviceMajorVer = 0;
				try
				{
					serviceMajorVer = Integer.parseInt(serviceMajorVerStr); 
				}
				catch(Exception e)
				{
					sddErrors.add("Invalid Value Specified For The Tag <service-major-version> Under The Tag#"+(i+1)+" <service-interacted-with>");
				}

				//Get the other service XRef
				String serviceXRefStr = getTextContentOfDescendantByTagName(currentElement, "other-service-xref");
				if (serviceXRefStr == null){
					sddErrors.add("Mandatory Tag other-service-xref not found Under The Tag#"+(i+1)+"service-interacted-with");
				}
				// The minor version is always 0 because the descriptor carries only one version
				// per interacted service.
				ServiceInteractedWith compUsed = new ServiceInteractedWith(otherServiceIdStr, serviceMajorVer, 0, serviceXRefStr);	
				servicesInteractedWithArrayList.add(compUsed);
			}
		}
		int numberOfServicesInteractedWithEntries = servicesInteractedWithArrayList.size();    
		servicesInteractedWithArray = new ServiceInteractedWith[numberOfServicesInteractedWithEntries];
		for(int i = 0; i < numberOfServicesInteractedWithEntries; i++){
			servicesInteractedWithArray[i] = (ServiceInteractedWith)servicesInteractedWithArrayList.get(i);
		}
	}
/**
 * Returns the trimmed text of the first text child found under the descendants of 'element'
 * whose tag name is 'tagName', or null if there is none.
 * @param element an Element from the DOM source-tree whose descendants are searched
 * @param tagName the tag name of the descendants
 */
	private String getTextContentOfDescendantByTagName(Element element, String tagName)
	{
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"SPSIServiceDescriptor.java","getTextContentOfDescendantByTagName()","Tag Name:"+tagName);					
		if(element == null)
			return null;
		// getElementsByTagName on an element searches all its descendants in document order, not
		// only its direct children.
		NodeList nodeList = element.getElementsByTagName(tagName);
		if(0 == nodeList.getLength())
		{
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"SPSIServiceDescriptor.java","getTextContentOfDescendantByTagName()","Could not find any descendant node of the Element <"+element.getTagName()+">, with the Tag Name <"+tagName+">");					
			return null;
		}
		for(int i = 0; i < nodeList.getLength(); ++i)
		{
			Node node = nodeList.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE)
			{
				// Returns the first text child of the first matching element that has one,
				// trimmed. For example, "<service-name> Demo </service-name>" gives "Demo". CDATA
				// sections are a different node type and are skipped.
				for(Node child=node.getFirstChild();child!=null;child=child.getNextSibling())
				{
					if(child.getNodeType() == Node.TEXT_NODE) 
					{
						String retStr = child.getNodeValue().trim();
						return retStr;
					}
				}
			}
		}
		// Also reached when every match is empty or holds only child elements.
		return null;
	}	

	/** 
	 * Verifies the service xml deployment descriptor specifications.
	 */
	private void validateDeploymentDescriptor() throws DeploymentException
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","validateDeploymentDescriptor()","Validating Deployment Descriptor for " + serviceName);				

		//Verify uniqueness of Service ID
		boolean uniqueSvcId = false;
		SPSIDeploymentManager deploymentManager;
		try
		{
			// getServiceEntry throws UnrecognisedServiceException for an id that is not deployed.
			// Only that case proves the id is free. A normal return means the id is taken.
			deploymentManager = (SPSIDeploymentManager)SleeInternalContext.getDeploymentManager();
			deploymentManager.getServiceEntry(this.serviceId);
		}
		catch(UnrecognisedServiceException e)
		{
			uniqueSvcId = true;
		}
		if(uniqueSvcId == false)
		{
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"SPSIServiceDescriptor.java","validateDeploymentDescriptor()","THE SERVICE ID " + serviceId + " IS ALREADY IN USE");				

			// This check comes before the other checks, so a duplicate id fails with its own
			// message and the collected errors are not reported.
			throw new DeploymentException("THE SERVICE ID " + serviceId + " IS ALREADY IN USE");
		}
		

		// Missing description, version and vendor only give warnings. A missing service name is an
		// error.
		if(serviceDescription == null || serviceDescription.equals(""))
			sddWarnings.add("Invalid or No Value Specified For The Tag <description> Under The Tag <service-info>");
		if(serviceName == null || serviceName.equals(""))
			sddErrors.add("Invalid or No Value Specified For The Tag <service-name> Under The Tag <service-info>");
		if(serviceVersion == null || serviceVersion.equals(""))
			sddWarnings.add("Invalid or No Value Specified For The Tag <service-version> Under The Tag <service-info>");
		if(serviceVendor == null || serviceVendor.equals(""))
			sddWarnings.add("Invalid or No Value Specified For The Tag <service-vendor> Under The Tag <service-info>");
			
		//Validate Service Classes
		if(serviceClassName == null || serviceClassName.equals(""))
			sddErrors.add("No Service Class Specified For The Mandatory Tag <service>");
		if(serviceProfileClassName == null || serviceProfileClassName.equals(""))
			sddErrors.add("No Service Profile Class Specified For The Mandatory Tag <service-profile>");
		if(subscriberProfileClassName == null || subscriberProfileClassName.equals(""))
			sddErrors.add("No Subscriber Profile Class Specified For The Mandatory Tag <subscriber-profile>");
		if(serviceDeploymentClassName == null || serviceDeploymentClassName.equals(""))
			sddWarnings.add("No Service Deployment Class Specified For The Optional Tag <service-deployment>");
		if(serviceManagementClassName == null || serviceManagementClassName.equals(""))
			sddWarnings.add("No Service Management Class Specified For The Optional Tag <service-management>");
		if(serviceSubscriptionClassName == null || serviceSubscriptionClassName.equals(""))
			sddWarnings.add("No Service Subscription Class Specified For The Optional Tag <service-subscription>");	
		if(serviceParamEntryArray != null)
		{
			for(int i = 0; i < serviceParamEntryArray.length; i++)
			{
				// Values are trimmed only for this check, so a value of spaces alone counts as
				// missing.
				if(serviceParamEntryArray[i].getValue() == null || serviceParamEntryArray[i].getValue().trim().equals(""))
					sddErrors.add("Invalid or No Value Specified For The Service Parameter Under The Tag#"+(i+1)+" <service-param>");
			}
		}
		if(eventEntryArray != null)
		{
			for(int i = 0; i < eventEntryArray.length; i++)
			{
				if(eventEntryArray[i].eventHashValue == 0)
					sddErrors.add("Invalid Value Specified For The Tag <event-name> Under The Tag#"+(i+1)+" <event-entry>");
			}
		}
		if (2 >= TraceServiceImpl.getCurrentLevel())				
			traceService.trace(2,-1,"SPSIServiceDescriptor.java","validateDeploymentDescriptor()","SERVICE DEPLOYMENT DESCRIPTOR - "+sddWarnings.size()+" WARNINGS");				
		// Warnings are only traced at level 2 and never stop deployment.
		if(!sddWarnings.isEmpty())
		{
			for(int i = 0; i < sddWarnings.size(); i++)
			{
				if (2 >= TraceServiceImpl.getCurrentLevel())				
					traceService.trace(2,-1,"SPSIServiceDescriptor.java","validateDeploymentDescriptor()",sddWarnings.elementAt(i).toString());				
			}
		}
		if (5 >= TraceServiceImpl.getCurrentLevel())				
			traceService.trace(5,-1,"SPSIServiceDescriptor.java","validateDeploymentDescriptor()","SERVICE DEPLOYMENT DESCRIPTOR - "+sddErrors.size()+" ERRORS");				
		int i = 0;
		if(!sddErrors.isEmpty())
		{
			for(; i < sddErrors.size(); i++)
			{
				if (5 >= TraceServiceImpl.getCurrentLevel())				
					traceService.trace(5,-1,"SPSIServiceDescriptor.java","validateDeploymentDescriptor()",sddErrors.elementAt(i).toString());				
			}
			// i equals the number of errors after the loop. For example, three recorded errors
			// give "SERVICE INSTALLATION FAILED DUE TO 3 ERRORS ...".
			throw new DeploymentException("SERVICE INSTALLATION FAILED DUE TO "+i+" ERRORS IN THE SERVICE DEPLOYMENT DESCRIPTOR");
		}			
	}

	/** 
	 * Loads the classes specified in the xml deployment descriptor.
	 */
	private void loadClasses(URL url) throws DeploymentException
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","loadClasses()","Loading service classes into JVM .....");				
		// excpMessage names the current step, so a failure message says which class failed. For
		// example, a missing profile class gives "FAILED TO LOAD THE SERVICE PROFILE CLASS ...".
		String excpMessage = "COULD NOT CREATE A NEW INSTANCE OF THE URL CLASS LOADER";
		try 
		{
			// The new loader replaces the static urlClassLoader shared by all descriptors and is
			// also published through SleeInternalContext.
			this.urlClassLoader = new JarClassLoader(url);
			SleeInternalContext.setJarClassLoader(urlClassLoader);
			registerResourceAdaptorsClassLoader();
			excpMessage = "SERVICE";  
			if (1 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(1,-1,"SPSIServiceDescriptor.java","loadClasses()","Trying to load serviceClassObject "+serviceClassName+" .....");							
			if(null != serviceClassName) 
				serviceClassObject = urlClassLoader.loadClass(serviceClassName);			
			if (1 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(1,-1,"SPSIServiceDescriptor.java","loadClasses()","serviceClassObject loaded is "+serviceClassObject+" .....");							
			excpMessage = "SUBSCRIBER PROFILE";
			if(null != subscriberProfileClassName) 
				subscriberProfileClassObject = urlClassLoader.loadClass(subscriberProfileClassName);
			excpMessage = "SERVICE PROFILE";
			if(null != serviceProfileClassName)
			{
				Class serviceProfileClassObject = urlClassLoader.loadClass(serviceProfileClassName);
				serviceProfileObject = (ServiceProfile) serviceProfileClassObject.newInstance();
			}
			excpMessage = "SERVICE DEPLOYMENT";
			if(null != serviceDeploymentClassName)
			{
				Class serviceDeploymentClassObject = urlClassLoader.loadClass(serviceDeploymentClassName);
				serviceDeploymentObject = (ServiceDeployment) serviceDeploymentClassObject.newInstance();		
			}
			excpMessage = "SERVICE MANAGEMENT";
			if(null != serviceManagementClassName)
			{
				Class serviceManagementClassObject = urlClassLoader.loadClass(serviceManagementClassName);
				serviceManagementObject = (ServiceManagement) serviceManagementClassObject.newInstance();	
			}		
			excpMessage = "SERVICE SUBSCRIPTION";
			if(null != serviceSubscriptionClassName)
			{
				Class serviceSubscriptionClassObject = urlClassLoader.loadClass(serviceSubscriptionClassName);
				serviceSubscriptionObject = (ServiceSubscription) serviceSubscriptionClassObject.newInstance();	
			}		
			excpMessage = "SERVICE STATE DATA";
			if(null != serviceStateDataClassName)
			{
				this.serviceStateDataClassObject = urlClassLoader.loadClass(serviceStateDataClassName);
				// This instance serves as the prototype that restoreServiceStateData deserializes
				// through.
				this.serviceStateDataObject = (ServiceStateData)serviceStateDataClassObject.newInstance();
			}				
		}
		catch (Exception e)
		{
			if (5 >= TraceServiceImpl.getCurrentLevel())				
			{
				traceService.trace(5,-1,"SPSIServiceDescriptor.java","loadClasses()","FAILED TO LOAD THE "+excpMessage+ " CLASS FROM THE SERVICE JAR FILE::"+e.getMessage());				
			}
			throw new DeploymentException("FAILED TO LOAD THE "+excpMessage+ " CLASS FROM THE SERVICE JAR FILE::"+e.getMessage());	
		}
	}

	/** 
	 * Loads the resourcefiles specified in the xml deployment descriptor.
	 */
	private void loadResourceFiles (URL url) throws DeploymentException
	{
		if ((resourceFileNameArray == null) || (resourceFileNameArray.length == 0)) 
		{
			if (1 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(1,0,"SPSIServiceDescriptor.java","loadResourceFiles()","There are no resource file names supplied for loading.  Not loading any resource files.");				
			}
		}
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"SPSIServiceDescriptor.java","loadResourceFiles()","In loadResourceFiles method.   Trying to load " + Integer.toString(resourceFileNameArray.length) + " resource files.");				
		}

		JarFile jf = null;
		try {
			// Opens its own uncached connection instead of reusing the jarFile field.
			JarURLConnection jarConnection = (JarURLConnection)url.openConnection();
			jarConnection.setUseCaches(false);
			jf = jarConnection.getJarFile();	
		} catch (IOException ioe) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,0,"SPSIServiceDescriptor.java","loadResourceFiles()","The jar file could not be opened: " + ioe.getMessage());				
			}
			throw new DeploymentException("Unable to open jar file to read resources.");
		}

		for (int i = 0; i < resourceFileNameArray.length; i++)
		{
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"SPSIServiceDescriptor.java","loadResourceFiles()","Trying to load the resource " + resourceFileNameArray[i]);				
			}
			JarEntry resource = jf.getJarEntry(resourceFileNameArray[i]);

			if (resource == null) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,-1,"SPSIServiceDescriptor.java","loadResourceFiles()","The resource " + resourceFileNameArray[i] + " could not be found in the jar file.");				
				}
				throw new DeploymentException("cannot find resource file in jar"); 
			}

			// The loop below trusts the entry's recorded size. A size of -1, meaning unknown,
			// skips the loop and stores an empty string.
			int resSize = (int)resource.getSize();
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"SPSIServiceDescriptor.java","loadResourceFiles()","The size of resource " + resourceFileNameArray[i] + " is " + resSize);				
			}

			InputStream is;
			try {
	    	is = jf.getInputStream(resource);
			} catch (IOException ioe) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,0,"SPSIServiceDescriptor.java","loadResourceFiles()","Input stream for resource " + resourceFileNameArray[i] + " could not be retrieved: " + ioe.getMessage());				
				}
				throw new DeploymentException("Unable to get input stream for resource.");
			}

			int bytesRead = 0;
			String resStr = new String("");
			while (bytesRead < resSize)
			{
				// Each buffer holds what is left plus one byte, and a read asks for at most what
				// is left. For example, a size of 10 with a first read of 6 leaves a request of 4
				// from a buffer of 5.
				byte [] bytearray = new byte[resSize-bytesRead+1];

				int actualRead = 0;
				try {
		    	actualRead = is.read(bytearray, 0, resSize-bytesRead);
				} catch (IOException ioe) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"SPSIServiceDescriptor.java","loadResourceFiles()","Error reading the resource " + resourceFileNameArray[i] + ": " + ioe.getMessage());				
					}
					throw new DeploymentException("Unable to read input stream for resource.");

				}
				bytesRead += actualRead;
				// A read of 0 or -1 ends the loop early, and whatever was read so far is stored.
				if (actualRead <= 0) 
					break;
				else 
				{
					byte [] newbytearr = new byte[actualRead];
					System.arraycopy(bytearray,0,newbytearr,0,actualRead);
					// Decoded with the platform default charset. Stylesheets and static files use
					// ISO-8859-1 instead, which maps each byte to one char.
					resStr += new String(newbytearr);
				}
			}
			// Keyed by the entry name exactly as written in the descriptor, which is also the name
			// getResource expects.
			resourceFileMap.put(resourceFileNameArray[i], resStr);
		}
		
		// Now that we are done loading all the resource files, let's check to make sure 
		// we can get them back again using the getResource method.
		for (int j = 0; j < resourceFileNameArray.length; ++j)
		{
			String tmpStr = null;
			// At trace level -1 or lower, each loaded text is read back through getResource and
			// printed to standard output.
			if(-1 >= TraceServiceImpl.getCurrentLevel()) 
				tmpStr = getResource(resourceFileNameArray[j]);
			   
			if(tmpStr != null)
			{
				if(-1 < TraceServiceImpl.getCurrentLevel()) 
				{
					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"SPSIServiceDescriptor.java","loadResourceFiles()","Error reading the resource " + resourceFileNameArray[j] + " back from the service descriptor.");				
					throw new DeploymentException("Error reading back resource from service descriptor.");
				}
				System.out.println("Added resource: " + tmpStr);
			}		
		}
	}


	private void loadStylesheets(URL url) throws DeploymentException
	{
		if ((stylesheetsFileNameArray == null) || (stylesheetsFileNameArray.length == 0)) 
		{
			if (1 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(1,0,"SPSIServiceDescriptor.java","loadStylesheets()","There are no stylesheets file names supplied for loading.  Not loading any stylesheets files.");				
			}
		}
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStylesheets()","In loadStylesheets method.   Trying to load " + Integer.toString(stylesheetsFileNameArray.length) + " stylesheets files.");				
		}

		for (int i = 0; i < stylesheetsFileNameArray.length; i++)
		{
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStylesheets()","Trying to load the stylesheet " + stylesheetsFileNameArray[i]);				
			}
			// Reads from the jarFile field that createDOMObject opened. The url parameter is not
			// used for the entries.
			JarEntry resource = jarFile.getJarEntry(stylesheetsFileNameArray[i]);

			if (resource == null) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,-1,"SPSIServiceDescriptor.java","loadStylesheets()","The stylesheet " + stylesheetsFileNameArray[i] + " could not be found in the jar file.");				
				}
				throw new DeploymentException("cannot find stylesheet file in jar"); 
			}

			int resSize = (int)resource.getSize();
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStylesheets()","The size of stylesheet " + stylesheetsFileNameArray[i] + " is " + resSize);				
			}

			InputStream is;
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStylesheets()","calling getInputStream");				
			}
			try {
	    	is = jarFile.getInputStream(resource);
			} catch (IOException ioe) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,0,"SPSIServiceDescriptor.java","loadStylesheets()","Input stream for stylesheet " + stylesheetsFileNameArray[i] + " could not be retrieved: " + ioe.getMessage());				
				}
				throw new DeploymentException("Unable to get input stream for stylesheet.");
			}

			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStylesheets()","reading bytes");				
			}
			int bytesRead = 0;
			String resStr = new String("");
			while (bytesRead < resSize)
			{
				byte [] bytearray = new byte[resSize-bytesRead+1];

				int actualRead = 0;
				try {
		    	actualRead = is.read(bytearray, 0, resSize-bytesRead);
				} catch (IOException ioe) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"SPSIServiceDescriptor.java","loadStylesheets()","Error reading the stylesheet " + stylesheetsFileNameArray[i] + ": " + ioe.getMessage());				
					}
					throw new DeploymentException("Unable to read input stream for stylesheet.");

				}
				bytesRead += actualRead;
				if (actualRead <= 0) 
					break;
				else 
				{
					byte [] newbytearr = new byte[actualRead];
					System.arraycopy(bytearray,0,newbytearr,0,actualRead);
					// ISO-8859-1 turns each byte into one char, so the bytes survive even when the
					// file is not text.
					resStr += new String(newbytearr, StandardCharsets.ISO_8859_1);
				}
			}
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStylesheets()","bytes read " + bytesRead);				
			}
			stylesheetsFileMap.put(stylesheetsFileNameArray[i], resStr);
		}
		
		// Now that we are done loading all the stylesheets files, let's check
		// them against the resources using the getResource method.
		for (int j = 0; j < stylesheetsFileNameArray.length; ++j)
		{
			String tmpStr = null;
			if(-1 >= TraceServiceImpl.getCurrentLevel()) 
				tmpStr = getResource(stylesheetsFileNameArray[j]);
			   
			if(tmpStr != null)
			{
				if(-1 < TraceServiceImpl.getCurrentLevel()) 
				{
					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"SPSIServiceDescriptor.java","loadStylesheets()","Error reading the stylesheet " + stylesheetsFileNameArray[j] + " back from the service descriptor.");				
					throw new DeploymentException("Error reading back stylesheets from service descriptor.");
				}
				System.out.println("Added resource: " + tmpStr);
			}		
		}
	}		

	/** 
	 * Reads the static files specified in the xml deployment descriptor.
	 */
	private void loadStaticFiles (URL url) throws DeploymentException
	{
		if ((staticFileNameArray == null) || (staticFileNameArray.length == 0)) 
		{
			if (1 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(1,0,"SPSIServiceDescriptor.java","loadStaticFiles()","There are no static file names supplied for loading.  Not loading any static files.");				
			}
		}
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStaticFiles()","In loadStaticFiles method.   Trying to load " + Integer.toString(staticFileNameArray.length) + " static files.");				
		}

		for (int i = 0; i < staticFileNameArray.length; i++)
		{
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStaticFiles()","Trying to load the static " + staticFileNameArray[i]);				
			}
			// Static files are found by the exact name given in the descriptor's static-filename.
			JarEntry resource = jarFile.getJarEntry(staticFileNameArray[i]);

			if (resource == null) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,-1,"SPSIServiceDescriptor.java","loadStaticFiles()","The static file " + staticFileNameArray[i] + " could not be found in the jar file.");				
				}
				throw new DeploymentException("cannot find static file in jar"); 
			}

			int resSize = (int)resource.getSize();
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStaticFiles()","The size of static file " + staticFileNameArray[i] + " is " + resSize);				
			}

			InputStream is;
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStaticFiles()","calling getInputStream");				
			}
			try {
	    	is = jarFile.getInputStream(resource);
			} catch (IOException ioe) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,0,"SPSIServiceDescriptor.java","loadStaticFiles()","Input stream for resource " + staticFileNameArray[i] + " could not be retrieved: " + ioe.getMessage());				
				}
				throw new DeploymentException("Unable to get input stream for static file.");
			}

			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStaticFiles()","reading bytes");				
			}
			int bytesRead = 0;
			String resStr = new String("");
			while (bytesRead < resSize)
			{
				byte [] bytearray = new byte[resSize-bytesRead+1];

				int actualRead = 0;
				try {
		    	actualRead = is.read(bytearray, 0, resSize-bytesRead);
				} catch (IOException ioe) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"SPSIServiceDescriptor.java","loadStaticFiles()","Error reading the static " + staticFileNameArray[i] + ": " + ioe.getMessage());				
					}
					throw new DeploymentException("Unable to read input stream for static.");

				}
				bytesRead += actualRead;
				if (actualRead <= 0) 
					break;
				else 
				{
					byte [] newbytearr = new byte[actualRead];
					System.arraycopy(bytearray,0,newbytearr,0,actualRead);
					resStr += new String(newbytearr, StandardCharsets.ISO_8859_1);
				}
			}
			// Unlike the other traces in this method, this one has no level check.
			traceService.trace(0,0,"SPSIServiceDescriptor.java","loadStaticFiles()"," file is " +  staticFileNameArray[i]+ " byte read " + bytesRead);				
			staticFileMap.put(staticFileNameArray[i], resStr);
		}
		
		// Now that we are done loading all the static files, let's check
		// them against the resources using the getResource method.
		for (int j = 0; j < staticFileNameArray.length; ++j)
		{
			String tmpStr = null;
			if(-1 >= TraceServiceImpl.getCurrentLevel()) 
				tmpStr = getResource(staticFileNameArray[j]);
			   
			if(tmpStr != null)
			{
				if(-1 < TraceServiceImpl.getCurrentLevel()) 
				{
					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"SPSIServiceDescriptor.java","loadStaticFiles()","Error reading the static file " + staticFileNameArray[j] + " back from the service descriptor.");				
					throw new DeploymentException("Error reading back static file from service descriptor.");
				}
				System.out.println("Added static file: " + tmpStr);
			}		
		}
	}		


	/** 
	 * Gets from the xml deployment descriptor the service profile parameter entries and 
	 * initializes the serviceProfileParamsMap.
	 */
	HashMap getServiceProfileParams()
	{
		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","getServiceProfileParams()","Getting service profile parameters from the Deployment Descriptor");				

		// Runs for every architecture. The filled map is applied to the service profile only after
		// loadClasses.
		NodeList serviceProfileParamList = DOMReference.getElementsByTagName("service-profile-param");
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1,-1,"SPSIServiceDescriptor.java","getServiceProfileParams()","Found " + Integer.toString(serviceProfileParamList.getLength()) + " service profile parameter entries in the service xml.");				
		}

		for(int i = 0; i < serviceProfileParamList.getLength(); i++)
		{
			Node currentNode = serviceProfileParamList.item(i);
			if(currentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element currentElement = (Element)currentNode;
				String servProfileParamName = getTextContentOfDescendantByTagName(currentElement,"profile-param-name");
				if ( servProfileParamName == null)
				{
					sddErrors.add("Tag <profile-param-name> Not Found Under The Tag#"+(i+1)+" <service-profile-param>");
				}
				else
				{
					if (0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceProfileParams()","Found service profile parameter: " + servProfileParamName);					
				}

				String servProfileParamValue = getTextContentOfDescendantByTagName(currentElement,"profile-param-value");
				if ( servProfileParamValue == null)
				{
					sddErrors.add("Tag <profile-param-value> Not Found Under The Tag#"+(i+1)+" <service-profile-param>");
				}
				else
				{
					if (0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0,-1,"SPSIServiceDescriptor.java","getServiceProfileParams()","Found service profile parameter value: " + servProfileParamValue);					
				}

				// HashMap accepts null, so a missing name or value is still stored alongside its
				// recorded error. A repeated name keeps the last value.
				serviceProfileParamMap.put(servProfileParamName,servProfileParamValue);
			}
		}
		return serviceProfileParamMap;		
	}	

	/**
	 * Loads the service Profile with the Attribute Name and Value provided
	 * in the xml deployment descriptor.
	 */
	private void loadServiceProfileParams()
	{
		//Load service profile attributes with the attibute names and values provided in the xml file
		Object[] keyArray = serviceProfileParamMap.keySet().toArray();
		// HashMap order is unspecified, so attributes are set in no particular order.
		// serviceProfileObject is never null here because validation requires the profile class.
		for(int i = 0; i < keyArray.length; i++)
		{
			String key = (String)keyArray[i];
			String value = (String)serviceProfileParamMap.get(key);
			serviceProfileObject.setAttrib(key,value);
		}	
	}

	//------------------------------------------------------------------------
	// Private variables
	//------------------------------------------------------------------------	
   
	private String sleeArchitectureType = "resourceframework";

	/**
	 * Static, so it is shared by every descriptor. Each loadClasses call replaces it, and
	 * registerResourceAdaptorsClassLoader uses the latest one.
	 */
	private static JarClassLoader urlClassLoader;
   /**
    * Taken from BaseContext when each descriptor is constructed, so the constructor's first trace
    * already uses it.
    */
   private TraceService traceService = BaseContext.getTraceService();

	//------------------------------------------------------------------------
	// Service descriptor attributes.
	//------------------------------------------------------------------------
	/** 
	 * The DOMReference is the node at the top of the tree (Document node). 
	 */
	private Document DOMReference;
   /** 
	 * Service description.
	 */
    private String serviceDescription;
	/** 
	 * Service name.
	 */
	private String serviceName;
	/** 
	 * Service id number used internally by the SPS.
	 */
	private int serviceId;
	/** 
	 * Service id number assigned by the deployment descriptor.
	 */
	private int actualServiceId;
	/** 
	 * Service version specified in the deployment descriptor.
	 */
	private String serviceVersion;

	/**
	 * Service vendor.
	 */
	private String serviceVendor;
	/**
	 * Service parameter entries.
	 */
	private ServiceParamEntry[] serviceParamEntryArray;
	/** 
	 * Usage parameter descriptors.
	 */
	private UsageParamDescriptor[] usageParamDescriptors;

	/** 
	 * Alarm descriptors.
	 */
	private AlarmDescriptor[] alarmDescriptors;

	/** 
	 * Trigger criterion.
	 */
	private int[] triggerCriterionArray;
	/** 
	 * eventEntry entries.
	 */
	private EventEntry[] eventEntryArray;
	/**
	 * ResourceAdaptors used.
	 */
	private ResourceAdaptorUsed[] resourceAdaptorsUsedArray;
	/**
	 * Services Interacted With.
	 */
	private ServiceInteractedWith[] servicesInteractedWithArray;

	/** 
	 * Service class name.
	 */
	private String serviceClassName;
	/** 
	 * profile specification class name.
	 */
	private String serviceProfileClassName;
	/** 
	 * subscriber profile specification class name.
	 */
	private String subscriberProfileClassName;
	/** 
	 * subscriber profile argument class.
	 */
	private static final Class[] subscriberProfileArgsClass = new Class[]{Subscriber.class, int.class};

	/**
	 * Must match the arguments built in the one-argument createSubscriberProfile: a single Integer
	 * that reflection unboxes to int.
	 */
	private static final Class[] subscriberProfileArgumentClass = new Class[]{int.class};

	/** 
	 * ServiceDeployment class name.
	 */
	private String serviceDeploymentClassName;
	/** 
	 * management class name.
	 */
	private String serviceManagementClassName;
	/** 
	 * subscription class name.
	 */
	private String serviceSubscriptionClassName;
	/** 
	 * State Data class name 
	 */
	private String serviceStateDataClassName;
	/** 
	 * service class object.
	 */
	private Class serviceClassObject;
	/** 
	 * subscriber profile class object.
	 */
	private Class subscriberProfileClassObject;
	/** 
	 * State Data Class Object
	 */
	private Class serviceStateDataClassObject;
	/** 
	 * service profile object.
	 */
	private ServiceProfile serviceProfileObject;
	/** 
	 * ServiceDeployment object.
	 */
	private ServiceDeployment serviceDeploymentObject;
	/** 
	 * ServiceManagement object.
	 */
	private ServiceManagement serviceManagementObject;
	/** 
	 * ServiceSubscription object.
	 */
	private ServiceSubscription serviceSubscriptionObject;
	/** 
	 * ServiceStateData object.
	 */
	private ServiceStateData serviceStateDataObject;
	
	/** 
	 * Trigger criterion constants.
	 */
	public static final int CALLING_PARTY_NUMBER = 0;
	/**
	 * These values are stored in triggerCriterionArray. 0 is also the value a slot keeps when its
	 * trigger-type is missing or invalid.
	 */
	public static final int CALLED_PARTY_NUMBER  = 1;
	public static final int TRUNK_ID             = 2;
	public static final int REDIRECTING_ADDR     = 3;
	public static final int TARGET_ADDR          = 4;
	/** 
	 * Warnings and Error messages placeholders.
	 */
	private Vector sddWarnings = new Vector();
	/**
	 * Each parse step appends messages here. Any entry makes validateDeploymentDescriptor throw.
	 */
	private Vector sddErrors = new Vector();
	/** 
	 * OidBase String.
	 */
	private String oidBase;

   private String [] resourceFileNameArray = null;
   private String [] stylesheetsFileNameArray = null;
   private String [] staticFileNameArray = null;
   private HashMap resourceFileMap = null;
   private HashMap stylesheetsFileMap = null;
   private HashMap staticFileMap = null;
   private HashMap serviceProfileParamMap = null;
   /**
    * Read from the manifest by createDOMObject. Null means there is no native library to copy.
    */
   String dynamicLibraryName = null;
   /**
    * Opened by createDOMObject and used by every later read of the descriptor file, properties,
    * stylesheets and static files.
    */
   JarFile jarFile = null;
   /**
    * Set through setUserProvidedServiceName. It forms the service's own folder in both
    * createDynamicLibrary and getDynamicLibraryName.
    */
   String userProvidedServiceName = null;
   String usageParamDescriptionFile = null;
   String alarmDescriptionFile = null;

	/**
	 * A non-static inner class, so each instance is bound to the descriptor that created it and
	 * forwards every call to it.
	 */
	class SPSIServiceJar extends ServiceJar {

		private SPSIServiceDescriptor svcDesc;

		SPSIServiceJar() {

		 	// Captures the enclosing descriptor, so the jar object always reflects that
		 	// descriptor's current state.
		 	svcDesc = SPSIServiceDescriptor.this;
		}

		/** 
		 * Returns the service name.
		 */
		public String getServiceName() {
			return svcDesc.getServiceName();
		}

		public int getServiceID() {
			return svcDesc.getServiceId();
		}

		public void setServiceID(int id) {
			svcDesc.setServiceId(id);
		}

		public int getIntServiceID() {
			// Returns the same internal id as getServiceID.
			return svcDesc.getServiceId();
		}

		public String getServiceVersion() {
			// Integer.parseInt throws NumberFormatException when the descriptor's version is
			// missing or not a whole number, and that exception reaches the caller.
			return VersionTranslator.getActualVersion(Integer.parseInt(svcDesc.getServiceVersion()));
		}

		/** 
		 * Returns the ServiceDeployment object.
		 */
		public ServiceDeployment getServiceDeployment() {

			return svcDesc.getServiceDeployment();
		}

		/** 
		 * Returns the ServiceManagement object.
		 */
		public ServiceManagement getServiceManagement() {
			return svcDesc.getServiceManagement();
		}

		/** 
		 * Returns the ServiceSubscription object.
		 */
		public ServiceSubscription getServiceSubscription() {
			return svcDesc.getServiceSubscription();
		}

		/** 
		 * Returns the ServiceProfile object.
		 */
		public ServiceProfile getServiceProfile() {
			return svcDesc.getServiceProfile();
		}

		/**
		 * Get the Hashmap containing the static files.
		 */
		public HashMap getStaticFileMap() {
			return svcDesc.getStaticFileMap();
		}

		/**
		 * Get the Hashmap containing the stylesheets.
		 */
		public HashMap getStylesheetFileMap() {
			return svcDesc.getStylesheetFileMap();
		}

		/** 
		 * Creates and returns a new object of the class.
		 */
		public Service createServiceInstance() {
			return svcDesc.createServiceInstance();
		}
		public NewService createNewServiceInstance() {
			return svcDesc.createNewServiceInstance();
		}

		/** 
		 * Creates and returns the Subscriber Profile for this service.
		 */
		public SubscriberProfile createSubscriberProfile(Subscriber subscriber, int serviceId) {
			return svcDesc.createSubscriberProfile(subscriber,serviceId);
		}public SubscriberProfile createSubscriberProfile(int serviceId) {
			return svcDesc.createSubscriberProfile(serviceId);
		}

		/** 
		 * Creates and returns the Service State Data for this service.
		 */
		public ServiceStateData createServiceStateData() {
			return svcDesc.createServiceStateData();
		}

		/** 
		 * Restores the Service State Data for this service from a byte array.
		 */
		public ServiceStateData restoreServiceStateData(byte[] serData) throws SleeException {
			return svcDesc.restoreServiceStateData(serData);
		}

		/** 
		 * Gets a resource file usually an HTML file for displaying messages to the user. 
		 */
		public String getResource(String resName) {
			return svcDesc.getResource(resName);
		}

		/**
		 * Get a static file usually images for displaying in HTML to the user.
		 */
		public String getStaticFile(String staticFileName) {
			return svcDesc.getStaticFile(staticFileName);
		}

		/**
		 * Get a stylesheet file usually XML file for displaying messages to the user.
		 */
		public String getStyleSheet(String styleSheetName) {
			return svcDesc.getStyleSheet(styleSheetName);
		}

		public String getDynamicLibraryName() {
			return svcDesc.getDynamicLibraryName();
		}

		public ServiceDescriptor getServiceDescriptor()
		{
			// Gives callers the enclosing descriptor itself, not a copy.
			return this.svcDesc;
		}
	}
	

	/** 
	 * The dummy service Jar object.
	 */

	private SPSIServiceJar dummyServiceJar;
}
