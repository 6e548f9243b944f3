/*
 * Reads a service's deployment descriptor XML, parsed with a shared static DOM builder, into
 * fields describing the service: descriptive text, class names, parameters, usage parameters,
 * alarms, trigger criteria, resource adaptors and services it depends on, event entries, file
 * lists and profile parameters. initialize runs the readers in a fixed order. Each reader queries
 * the document by tag name through getTextContentOfDescendantByTagName and records most problems
 * in sddWarnings or sddErrors rather than stopping. Event entries are resolved against the
 * resource-adaptor and interacted-service arrays, so those are built first.
 * validateDeploymentDescriptor then throws if any error was collected, and the getters expose the
 * results.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.genericdispatcher.NewServiceID;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.UsageParamDescriptor;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.ResourceAdaptorDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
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
 * Fields below stay null until initialize fills them. The getters return the stored arrays and map
 * themselves, so a caller that changes a returned array or map changes this descriptor's state.
 */
public class EMSServiceDescriptor implements ServiceDescriptor {

	/**
	 * The profile-parameter map is created here because populateServiceProfileParams only adds to
	 * it. The warning and error vectors are created at their declarations, so these three are the
	 * only instance collections that exist before initialize.
	 */
	public EMSServiceDescriptor() {
		serviceProfileParamMap = new HashMap();
	}

	/**
	 * Trigger criterion types
	 */
	public static final int CALLING_PARTY_NUMBER = 0;
	/**
	 * Consecutive codes stored in triggerCriterionArray: CALLING_PARTY_NUMBER is 0,
	 * CALLED_PARTY_NUMBER 1, TRUNK_ID 2, REDIRECTING_ADDR 3 and TARGET_ADDR 4. Each is the
	 * previous constant plus one, so inserting a constant shifts every code after it.
	 */
	public static final int CALLED_PARTY_NUMBER = CALLING_PARTY_NUMBER + 1;
	public static final int TRUNK_ID = CALLED_PARTY_NUMBER + 1;
	public static final int REDIRECTING_ADDR = TRUNK_ID + 1;
	public static final int TARGET_ADDR = REDIRECTING_ADDR + 1;

	/*
	 * Fields Required To Facilitate Parsing The Service Deployment Descriptor
	 * (XML) File
	 */
	private static final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	/**
	 * One builder serves all instances; it is created in the static block after the factory
	 * features are set. A DocumentBuilder is not required to be thread-safe, so initialize parses
	 * inside a block synchronized on it. It stays null if the static block could not create it.
	 */
	private static DocumentBuilder docBuilder = null;
	/**
	 * The parsed descriptor is kept after initialize. Every reader queries it, getDocumentRef
	 * returns it, and the threshold manager reads it once validation has passed.
	 */
	private Document DOMReference = null;

	/**
	 * Each result array is copied out of an ArrayList at the end of its reader. A reader that
	 * returns early because its tag is absent leaves its array null, so callers must handle null
	 * for optional sections such as service parameters, usage parameters, alarms and interacted
	 * services.
	 */
	private ServiceParamEntry serviceParamEntryArray[] = null;
	private UsageParamDescriptor usageParamDescriptors[] = null;
	private AlarmDescriptor alarmDescriptors[] = null;
	/**
	 * Parallel arrays indexed by the position of each <trigger-criterion> element. The first holds
	 * one of the trigger constants above; the second holds 0 for a partial criterion and 1 for a
	 * full one.
	 */
	private int triggerCriterionArray[] = null;
	private int partialTriggerCriterionArray[] = null;
	private EventEntry eventEntryArray[] = null;
	private ResourceAdaptorUsed resourceAdaptorsUsedArray[] = null;
	private ServiceInteractedWith servicesInteractedWithArray[] = null;
	private String serviceClassName = null;
	private String serviceProfileClassName = null;
	private String subscriberProfileClassName = null;
	private String serviceDeploymentClassName = null;
	private String serviceManagementClassName = null;
	private String serviceSubscriptionClassName = null;
	private String serviceStateDataClassName = null;

	/**
	 * Problems are gathered across all readers so that a bad descriptor reports every issue at
	 * once. Warnings are only traced, while any entry in sddErrors makes
	 * validateDeploymentDescriptor throw.
	 */
	private Vector sddWarnings = new Vector();
	private Vector sddErrors = new Vector();
	/**
	 * Each array is sized to the number of matching tags. A slot stays null where the filename tag
	 * is missing, and the array is empty rather than null when no tag exists.
	 */
	private String resourceFileNameArray[] = null;
	private String stylesheetsFileNameArray[] = null;
	private String staticFileNameArray[] = null;
	private String serviceDescription;
	private String serviceVendor;
	
	private TraceService traceService;
	private ServiceJar serviceJar;
	private String serviceName;

	/**
	 * Package-visible file names filled from the descriptor by readUsageParams and readAlarms.
	 * jarFile comes from the ServiceJar passed to initialize, and both property files are loaded
	 * from it.
	 */
	String alarmDescriptionFile = null;
	String usageParamDescriptionFile = null;
	JarFile jarFile = null;

	/**
	 * Maps <profile-param-name> to <profile-param-value>. A repeated name keeps the value of the
	 * later tag, and a missing tag is stored as a null key or value before validation fails.
	 */
	private HashMap serviceProfileParamMap = null;

	/**
	 * Performs the intialization tasks of this Service Descriptor
	 */
	public void initialize(InputStream serviceDescriptorStream, ServiceJar _serviceJar, TraceService _traceService)
			throws DeploymentException {

		// Every step below reads the same DOMReference. A SAXException from parsing gets its own
		// message; every other exception is traced and replaced by a DeploymentException with a
		// generic message, so the specific cause appears only in the trace and stack output.
		try {
			traceService = _traceService;
			serviceJar = _serviceJar;
			// Set before any reader runs, because readUsageParams and readAlarms load property
			// files through jarFile and getServiceId reads serviceJar.
			jarFile = _serviceJar.jarFile;

			traceService.trace(0, 0, "EMSServiceDescriptor.java", "initialize()", "initialize IN");
			// Parsing holds the shared builder's lock, so concurrent deployments parse one at a
			// time.
			synchronized (docBuilder) {
				DOMReference = docBuilder.parse(serviceDescriptorStream);
			}
			serviceDescriptorStream.close();
			// Normalizing merges adjacent text nodes. getTextContentOfDescendantByTagName returns
			// only the first text child, so this lets it see an element's whole text.
			DOMReference.getDocumentElement().normalize();
			DOMReference.getDocumentElement();
			// Order matters. The resource-adaptor and interacted-service arrays must exist before
			// populateGenericEventEntriesList looks up xrefs in them. validateDeploymentDescriptor
			// must follow all readers because it checks their fields and throws on the errors they
			// recorded.
			getServiceInfo();
			getServiceClasses();
			populateServiceParamsList();
			readUsageParams();
			readAlarms();
			populateTriggerCriterionList();
			populateResourceAdaptorsUsedList();
			populateServicesInteractedWithList();
			populateGenericEventEntriesList();
			getResourceFileList();
			populateStylesheetsList();
			populateStaticFilesList();
			populateServiceProfileParams();
			validateDeploymentDescriptor();
			// Reached only when validation found no errors, so threshold counters are registered
			// only for accepted descriptors.
			SleeInternalContext.getThresholdMgr().populateThresCounterListFromSDD(DOMReference);
		} catch (SAXException saxexp) {
			saxexp.printStackTrace();
			traceService.trace(5, -1, "EMSServiceDescriptor.java", "initialize()",
					"ERROR IN PARSING XML FILE::" + saxexp.getMessage());
			throw new DeploymentException("Error in Parsing XML File");
		} catch (Exception exp) {
			exp.printStackTrace();
			traceService.trace(5, -1, "EMSServiceDescriptor.java", "initialize()",
					"Exception = " + exp.getMessage());
			throw new DeploymentException("Initialization Failed");
		}
	}

	/**
	 * Scans from the last entry down, so when two <resourceadaptor-used> tags share a type, the
	 * one listed later wins. Throws a plain Exception when none matches, and works only after
	 * initialize has built resourceAdaptorsUsedArray.
	 */
	public ResourceAdaptorUsed getRAUsed(int _raType) throws Exception {
		for (int i = resourceAdaptorsUsedArray.length - 1; i >= 0; i--) {
			if (_raType == resourceAdaptorsUsedArray[i].resourceAdaptorType) {
				return resourceAdaptorsUsedArray[i];
			}
		}
		throw new Exception("ResourceAdaptor not found");
	}

	/**
	 * Returns the Service version, which is always "0".
	 */
	public String getServiceVersion() {
		serviceVersion = new String("0");
		return serviceVersion;
	}

	/**
	 * Returns the Service Description.
	 */
	public String getServiceDescription() {
		return serviceDescription;
	}

	/**
	 * Returns the Service Vendor
	 */
	public String getServiceVendor() {
		return serviceVendor;
	}

	public String getOidBase() {
		return oidBase;
	}

	public void setOidBase(String _oidBase) {
		oidBase = _oidBase;
	}

	/**
	 * Not read from the descriptor; it stays null until setOidBase is called.
	 */
	private String oidBase;
	/**
	 * Assigned only by getServiceVersion.
	 */
	private String serviceVersion;

	/**
	 * Each <service-info> element overwrites the three fields, so with several such elements the
	 * last one in document order wins. A missing child tag leaves its field null.
	 * validateDeploymentDescriptor then warns for a missing description or vendor, while the name
	 * is not checked.
	 */
	private void getServiceInfo() {
		traceService.trace(1, -1, "EMSServiceDescriptor.java", "getServiceInfo()",
				"Getting Service Info from the Deployment Descriptor");
		// Searched over the whole document, not just the root's children, so a <service-info>
		// nested anywhere counts.
		NodeList serviceInfoList = DOMReference.getElementsByTagName("service-info");
		if (serviceInfoList.getLength() == 0) {
			sddErrors.add("Mandatory Tag <service-info> Not Specified");
			return;
		}
		for (int i = 0; i < serviceInfoList.getLength(); i++) {
			Node currentNode = serviceInfoList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;
				serviceDescription = getTextContentOfDescendantByTagName(currentElement, "description");
				traceService.trace(0, -1, "EMSServiceDescriptor.java", "getServiceInfo()",
						"Service Description: " + serviceDescription);
				serviceVendor = getTextContentOfDescendantByTagName(currentElement, "service-vendor");
				traceService.trace(0, -1, "EMSServiceDescriptor.java", "getServiceInfo()",
						"Service Vendor: " + serviceVendor);
				// Kept apart from getServiceName, which asks the ServiceJar, so the name in the
				// descriptor and the jar's name can differ and both stay available.
				serviceName = getTextContentOfDescendantByTagName(currentElement, "service-name");
				traceService.trace(0, -1, "EMSServiceDescriptor.java", "getServiceInfo()",
						"Service Name: " + serviceName);
			}
		}
	}

	/**
	 * Taken from the ServiceJar, not the descriptor. The usage-parameter and alarm readers compare
	 * it to SleeDescriptor.SLEE_SERVICE_ID to decide where descriptions come from.
	 */
	public int getServiceId() {
		return serviceJar.getIntServiceID();
	}
  
	/**
	 * Passes the jar's numeric id through VersionTranslator.getActualServiceID.
	 */
	public int getServiceIdFromDescriptor() {
		return VersionTranslator.getActualServiceID(serviceJar.getIntServiceID());
	}
	
	public String getServiceName() {
		return serviceJar.getServiceName();
	}

	public ServiceJar getServiceJar(){
		return serviceJar;
	}

	public String getServiceNameFromSDD() {
		return serviceName;
	}

	public Document getDocumentRef() {
		return DOMReference;
	}

	/**
	 * As in getServiceInfo, the last <service-classes> element wins and absent children leave
	 * null. Validation treats missing service, service-profile and subscriber-profile classes as
	 * errors and missing deployment, management and subscription classes as warnings; it does not
	 * check the state-data class.
	 */
	private void getServiceClasses() {

		traceService.trace(1, -1, "EMSServiceDescriptor.java", "getServiceClasses()",
				"Getting Service Classes from the Deployment Descriptor");

		NodeList serviceClassesList = DOMReference.getElementsByTagName("service-classes");

		if (serviceClassesList.getLength() == 0) {
			sddErrors.add("Mandatory Tag <service-classes> Not Specified");
			return;
		}

		for (int i = 0; i < serviceClassesList.getLength(); i++) {
			Node currentNode = serviceClassesList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;
				serviceClassName = getTextContentOfDescendantByTagName(currentElement, "service");
				traceService.trace(0, -1, "EMSServiceDescriptor.java", "getServiceClasses()",
						"Service Class: " + serviceClassName);
				serviceProfileClassName = getTextContentOfDescendantByTagName(currentElement, "service-profile");
				traceService.trace(0, -1, "EMSServiceDescriptor.java", "getServiceClasses()",
						"Service Profile Class: " + serviceProfileClassName);
				subscriberProfileClassName = getTextContentOfDescendantByTagName(currentElement, "subscriber-profile");
				traceService.trace(0, -1, "EMSServiceDescriptor.java", "getServiceClasses()",
						"Subscriber Profile Class: " + subscriberProfileClassName);
				serviceDeploymentClassName = getTextContentOfDescendantByTagName(currentElement, "service-deployment");
				traceService.trace(0, -1, "EMSServiceDescriptor.java", "getServiceClasses()",
						"Service Deployment Class: " + serviceDeploymentClassName);
				serviceManagementClassName = getTextContentOfDescendantByTagName(currentElement, "service-management");
				traceService.trace(0, -1, "EMSServiceDescriptor.java", "getServiceClasses()",
						"Service Management Class: " + serviceManagementClassName);
				serviceSubscriptionClassName = getTextContentOfDescendantByTagName(currentElement,
						"service-subscription");
				traceService.trace(0, -1, "EMSServiceDescriptor.java", "getServiceClasses()",
						"Service Subscription Class: " + serviceSubscriptionClassName);
				serviceStateDataClassName = getTextContentOfDescendantByTagName(currentElement, "service-statedata");
				traceService.trace(0, -1, "EMSServiceDescriptor.java", "getServiceClasses()",
						"Service State Data Class: " + serviceStateDataClassName);
			}
		}

	}

	/**
	 * Returns the Service Implementation Class Name specified in the Service
	 * Deployment Descriptor XML File
	 */
	public String getServiceClassName() {
		return serviceClassName;
	}

	/**
	 * Returns the Service Configuration Profile Class Name specified in the
	 * Service Deployment Descriptor XML File
	 */
	public String getServiceProfileClassName() {
		return serviceProfileClassName;
	}

	/**
	 * Returns the Name of the Service-Deployment Class.
	 */
	public String getServiceDeploymentClassName() {
		return serviceDeploymentClassName;
	}

	public String getServiceManagementClassName() {
		return serviceManagementClassName;
	}

	/**
	 * Returns the Name of the Service-Subscription Class.
	 */
	public String getServiceSubscriptionClassName() {
		return serviceSubscriptionClassName;
	}

	public String getServiceStateDataClassName() {
		return serviceStateDataClassName;
	}

	/**
	 * Returns the map of Service Profile Parameters present in the Service
	 * Deployment Descriptor XML File
	 */
	public HashMap getServiceProfileParams() {
		return serviceProfileParamMap;
	}

	/**
	 * Returns the array of Resource Adaptors Used by this Service.
	 */
	public ResourceAdaptorUsed[] getResourceAdaptorsUsedList() {
		return resourceAdaptorsUsedArray;
	}

	/**
	 * Returns the Service Architecture type - to check for resource framework
	 * compliance.
	 */
	public String getSleeArchitectureType() {
		return "resourceframework";
	}

	/**
	 * Each element child of each <service-param> becomes one entry named by its own tag. Example:
	 * <service-param><timeout>30</timeout><retries>3</retries></service-param> yields (timeout,
	 * "30") and (retries, "3"). Values are not trimmed here, and validation later flags null or
	 * blank ones as errors.
	 */
	private void populateServiceParamsList() {

		traceService.trace(1, -1, "EMSServiceDescriptor.", "populateServiceParamsList()",
				"Populating Service Params from the Deployment Descriptor");

		ArrayList serviceParamArrayList = new ArrayList();
		NodeList serviceParamsList = DOMReference.getElementsByTagName("service-param");

		if (serviceParamsList.getLength() == 0) {
			// Service parameters are optional: only a warning is added, and serviceParamEntryArray
			// stays null, which validateDeploymentDescriptor skips.
			sddWarnings.add("No Optional Service Parameters Specified");
			return;
		}
		for (int i = 0; i < serviceParamsList.getLength(); i++) {
			Node currentNode = serviceParamsList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				NodeList childNodes = currentNode.getChildNodes();
				int numberOfElements = 0;
				for (int j = 0; j < childNodes.getLength(); j++) {
					Node child = childNodes.item(j);
					if (child.getNodeType() == Node.ELEMENT_NODE)
						numberOfElements++;
				}
				for (int k = 0; k < childNodes.getLength(); k++) {
					Node child = childNodes.item(k);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						Element childElement = (Element) child;
						String serviceParamTagName = childElement.getTagName();
						String serviceParamValue = null;
						traceService.trace(0, -1, "EMSServiceDescriptor.", "populateServiceParamsList()",
								"Service Param Name: " + serviceParamTagName);
						// Walks every child of the parameter element and keeps the last one's
						// value. For plain text content the value is that text, while a last child
						// that is an element gives null because elements have no node value.
						for (Node grandChild = child.getFirstChild(); grandChild != null; grandChild = grandChild
								.getNextSibling()) {
							serviceParamValue = grandChild.getNodeValue();
							traceService.trace(0, -1, "EMSServiceDescriptor.", "populateServiceParamsList()",
									"Service Param Value: " + serviceParamValue);
						}
						ServiceParamEntry serviceParamEntry = new ServiceParamEntry(serviceParamTagName,
								serviceParamValue);
						serviceParamArrayList.add(serviceParamEntry);
					}
				}
			}
		}
		int numberOfServiceParams = serviceParamArrayList.size();
		serviceParamEntryArray = new ServiceParamEntry[numberOfServiceParams];
		for (int i = 0; i < numberOfServiceParams; i++) {
			serviceParamEntryArray[i] = (ServiceParamEntry) serviceParamArrayList.get(i);
		}
	}

	/**
	 * Builds usage descriptors from the name and thresholds only, with no description. Unlike
	 * readUsageParams, an entry whose name or thresholds were rejected is still added to the
	 * array.
	 */
	private void populateUsageParamsList() throws DeploymentException {

		// A trace message at level n is built only when n >= TraceServiceImpl.getCurrentLevel().
		// Raising the current level therefore silences lower-level output and skips the string
		// concatenation.
		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateUsageParamsList()",
					"Populating Usage Params from the Deployment Descriptor");

		}
		NodeList usageParamsList = DOMReference.getElementsByTagName("usage-param");

		if (usageParamsList.getLength() == 0) {
			sddWarnings.add("No Optional Usage Parameters Specified");
			return;
		}
		ArrayList usageParamArrayList = new ArrayList(usageParamsList.getLength());
		for (int i = 0; i < usageParamsList.getLength(); i++) {
			Node currentNode = usageParamsList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;

				String paramName = getTextContentOfDescendantByTagName(currentElement, "param-name");

				// A missing or empty name is recorded, but processing of the tag continues.
				if (paramName == null || paramName.equals("")) {
					sddErrors.add("Invalid or No Value Specified For The Tag <param-name> Under The Tag#" + (i + 1)
							+ " <usage-param>");
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateUsageParamsList()",
							"Usage Param: " + paramName);
				}
				String minThresholdStr = getTextContentOfDescendantByTagName(currentElement, "min-threshold");
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateUsageParamsList()",
							"Min threshold: " + minThresholdStr);
				}
				String maxThresholdStr = getTextContentOfDescendantByTagName(currentElement, "max-threshold");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateUsageParamsList()",
							"Max threshold: " + maxThresholdStr);

				UsageParamDescriptor usageParamDesc = new UsageParamDescriptor();
				try {
					usageParamDesc.initialize(paramName, maxThresholdStr, minThresholdStr);
				} catch (Exception exp) {
					sddErrors
							.add("Invalid Value Specified For The Tag <min-threshold> or <max-threshold> Under The Tag#"
									+ (i + 1) + " <usage-param>");
				}
				usageParamArrayList.add(usageParamDesc);
			}
		}
		int numberOfUsageParams = usageParamArrayList.size();
		usageParamDescriptors = new UsageParamDescriptor[numberOfUsageParams];
		for (int i = 0; i < numberOfUsageParams; i++) {
			usageParamDescriptors[i] = (UsageParamDescriptor) usageParamArrayList.get(i);
		}
	}

	/**
	 * Builds usageParamDescriptors with a description for each parameter. For a non-SLEE service
	 * that names a <usage-param-description-file>, the description is the value in that jar
	 * property file keyed by <param-name>. For the SLEE service, or when no file tag exists, it is
	 * the <description> tag. Entries with any error are left out.
	 */
	private void readUsageParams() throws DeploymentException {
		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateUsageParamsList()",
					"Populating Usage Params from the Deployment Descriptor");

		}
		// Stays true for the SLEE service as well, but the service-id test at the description
		// lookup excludes that case again.
		boolean dynamicUsageParamsUsed = true;

		// get the usage parameter description file name
		Properties theDescFile = null;
		if (getServiceId() != SleeDescriptor.SLEE_SERVICE_ID) {
			NodeList usageParamsFile = DOMReference.getElementsByTagName("usage-param-description-file");
			// A missing file tag is only a warning. The reader then falls back to each parameter's
			// <description> tag instead of returning.
			if (usageParamsFile == null || usageParamsFile.getLength() == 0) {
				sddWarnings.add("No Usage Parameter description file specified");
				// don't return here; descriptions are then taken from the usage params themselves
				dynamicUsageParamsUsed = false;
			}

			// get usage parameter file and its description
			if (dynamicUsageParamsUsed) {
				// Uses only the first element node, and only when its first child is text.
				// Otherwise the field stays null and the check below throws.
				for (int i = 0; i < usageParamsFile.getLength(); i++) {
					Node currentNode = usageParamsFile.item(i);
					if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
						Node child = currentNode.getFirstChild();
						if (child.getNodeType() == Node.TEXT_NODE) {
							usageParamDescriptionFile = child.getNodeValue().trim();
						}
						break;
					}
				}

				// Unlike most problems, a present but empty file tag aborts at once with a
				// DeploymentException instead of adding to sddErrors.
				if (usageParamDescriptionFile == null || usageParamDescriptionFile.equals("")) {
					throw new DeploymentException("No Usage Parameter description file specified");
				}

				System.out.println("Usage desc file is " + usageParamDescriptionFile);

				InputStream usageStream = null;
				try {
					// The entry name is looked up inside the service jar itself. An IOException
					// while opening or loading is reported with the file name.
					usageStream = jarFile.getInputStream(jarFile.getJarEntry(usageParamDescriptionFile.trim()));
					theDescFile = new Properties();
					// Uses the standard java.util.Properties format with one key=value line per
					// parameter, so the line callsAttempted=Number of call attempts gives that
					// parameter its description.
					theDescFile.load(usageStream);
					usageStream.close();
				} catch (IOException iex) {
					throw new DeploymentException(
							"Service jar file does not contain the property file " + usageParamDescriptionFile);
				}
			}
		}
		// collect description for all usage parameters:
		// from the description file for non-SLEE services using one,
		// otherwise from the <description> tag
		NodeList usageParamsList = DOMReference.getElementsByTagName("usage-param");

		if (usageParamsList.getLength() == 0) {
			sddWarnings.add("No Optional Usage Parameters Specified");
			return;
		}
		ArrayList usageParamArrayList = new ArrayList(usageParamsList.getLength());
		for (int i = 0; i < usageParamsList.getLength(); i++) {
			// Reset for each tag. Any failed check sets it, and the descriptor is then not added,
			// though every error for the tag is still recorded.
			boolean invalidInput = false;
			Node currentNode = usageParamsList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;

				String paramName = getTextContentOfDescendantByTagName(currentElement, "param-name");

				if (paramName == null || paramName.equals("")) {
					sddErrors.add("Invalid or No Value Specified For The Tag <param-name> Under The Tag#" + (i + 1)
							+ " <usage-param>");
					invalidInput = true;
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateUsageParamsList()",
							"Usage Param: " + paramName);
				}
				String description = null;
				// Chooses the description source: the properties file for a non-SLEE service with
				// a description file, otherwise the tag. A name absent from the file gives null
				// and is reported as a missing <description>.
				if (getServiceId() != SleeDescriptor.SLEE_SERVICE_ID && dynamicUsageParamsUsed) {
					description = theDescFile.getProperty(paramName);
				} else {
					description = getTextContentOfDescendantByTagName(currentElement, "description");
				}
				if (description == null || description.equals("")) {
					sddErrors.add("Invalid or No Value Specified For The Tag <description> Under The Tag#" + (i + 1)
							+ " <usage-param>");
					invalidInput = true;
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateUsageParamsList()",
							"description: " + description);
				}
				String minThresholdStr = getTextContentOfDescendantByTagName(currentElement, "min-threshold");
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateUsageParamsList()",
							"Min threshold: " + minThresholdStr);
				}
				String maxThresholdStr = getTextContentOfDescendantByTagName(currentElement, "max-threshold");
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateUsageParamsList()",
							"Max threshold: " + maxThresholdStr);

				UsageParamDescriptor usageParamDesc = new UsageParamDescriptor();
				try {
					System.out.println(" Service id before init of usage param " + getServiceId());
					// Thresholds are still strings here. Any exception from initialize is reported
					// as a bad min or max threshold, whatever its cause.
					usageParamDesc.initialize(paramName, maxThresholdStr, minThresholdStr, description, getServiceId());
				} catch (Exception exp) {
					sddErrors
							.add("Invalid Value Specified For The Tag <min-threshold> or <max-threshold> Under The Tag#"
									+ (i + 1) + " <usage-param>");
					invalidInput = true;
				}
				// Only valid entries are kept, so the array can be shorter than the number of
				// tags. Its indexes need not match the tag numbers (i + 1) used in error messages.
				if (!invalidInput)
					usageParamArrayList.add(usageParamDesc);
			}
		}
		// Unlike the alarm reader, this creates the array even when every entry was rejected,
		// giving an empty array; validation then fails on the recorded errors anyway.
		int numberOfUsageParams = usageParamArrayList.size();
		usageParamDescriptors = new UsageParamDescriptor[numberOfUsageParams];
		for (int i = 0; i < numberOfUsageParams; i++) {
			usageParamDescriptors[i] = (UsageParamDescriptor) usageParamArrayList.get(i);
		}
	}

	/**
	 * Applies the same alarm rules as readAlarms; the steps are commented there.
	 */
	private void populateAlarmsList() throws DeploymentException {

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateAlarmsList()",
					"Populating Alarms from the Deployment Descriptor");
		}
		// get the alarm description file name
		NodeList alarmDescFile = DOMReference.getElementsByTagName("alarm-description-file");
		if (alarmDescFile.getLength() == 0) {
			sddWarnings.add("No alarm parameter description file specified");
			return;
		}
		for (int i = 0; i < alarmDescFile.getLength(); i++) {
			Node currentNode = alarmDescFile.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Node child = currentNode.getFirstChild();
				if (child.getNodeType() == Node.TEXT_NODE) {
					alarmDescriptionFile = child.getNodeValue().trim();
				}
				break;
			}
		}
		if (alarmDescriptionFile == null || alarmDescriptionFile.equals("")) {
			throw new DeploymentException("No alarm parameter description file specified");
		}
		InputStream usageStream = null;
		Properties theDescFile = null;
		try {
			usageStream = jarFile.getInputStream(jarFile.getJarEntry(alarmDescriptionFile.trim()));
			theDescFile = new Properties();
			theDescFile.load(usageStream);
			usageStream.close();
		} catch (IOException iex) {
			throw new DeploymentException(
					"Service jar file does not contain the property file " + alarmDescriptionFile);
		}

		// collect description for all alarm parameters
		NodeList alarmParamsList = DOMReference.getElementsByTagName("alarm-info");

		if (alarmParamsList.getLength() == 0) {
			sddWarnings.add("No Alarms Specified");
			return;
		}
		ArrayList alarmParamArrayList = new ArrayList(alarmParamsList.getLength());
		System.out.println("Number of alarms " + alarmParamsList.getLength());
		for (int i = 0; i < alarmParamsList.getLength(); i++) {
			String alarmSevStr;
			String autoClearStr = "";
			int alarmSeverity = -1;
			int trapCategory = -1;
			int autoClearCode = -1;
			boolean invalidInput = false;
			Node currentNode = alarmParamsList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;

				String alarmName = getTextContentOfDescendantByTagName(currentElement, "alarm-name");

				if (alarmName == null || alarmName.equals("")) {
					sddErrors.add("Invalid or No Value Specified For The Tag <alarm-name> Under The Tag#" + (i + 1)
							+ " <alarm-info>");
					invalidInput = true;
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateAlarmList()",
							"Alarm name: " + alarmName);
				}
				String alarmDescription = null;
				if (getServiceId() == SleeDescriptor.SLEE_SERVICE_ID) {
					alarmDescription = getTextContentOfDescendantByTagName(currentElement, "description");
				} else
					alarmDescription = theDescFile.getProperty(alarmName);
				if (alarmDescription == null || alarmDescription.trim().equals("")) {
					sddErrors.add("Invalid or No Value Specified For The Tag <description> Under The Tag#" + (i + 1)
							+ " <alarm-info>");
					invalidInput = true;
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateAlarmList()",
							"Alarm description: " + alarmDescription);
				}
				try {
					alarmSevStr = getTextContentOfDescendantByTagName(currentElement, "severity");
					if (alarmSevStr == null || alarmSevStr.trim().equals("")) {
						throw new Exception();
					}
					alarmSeverity = Integer.parseInt(alarmSevStr);
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateAlarmList()",
								"AlarmSeverity: " + alarmSeverity);
					}
				} catch (Exception exp) {
					sddErrors.add("Invalid or No Value Specified For The Tag <severity> Under The Tag#" + (i + 1)
							+ " <alarm-info>");
					invalidInput = true;
				}

				try {
					String trapCategoryStr = getTextContentOfDescendantByTagName(currentElement, "trap-category");
					if (trapCategoryStr == null || trapCategoryStr.trim().equals("")) {
						throw new Exception();
					}
					trapCategory = Integer.parseInt(trapCategoryStr);
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateAlarmList()",
								"trap-category: " + trapCategory);
					}
				} catch (Exception exp) {
					sddErrors.add("Invalid or No Value Specified For The Tag <trap-category> Under The Tag#" + (i + 1)
							+ " <alarm-info>");
					invalidInput = true;
				}

				try {
					autoClearStr = getTextContentOfDescendantByTagName(currentElement, "auto-clear");
					autoClearStr = (autoClearStr == null || autoClearStr.trim().equals("")) ? "0" : autoClearStr;
					if (autoClearStr.equals("0")) {
						autoClearCode = 0;
						autoClearStr = "";
					} else {
						autoClearCode = -1;
					}
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateAlarmList()",
								"auto-clear: " + autoClearStr);
					}

				} catch (Exception exp) {
					sddErrors.add("Invalid or No Value Specified For The Tag <auto-clear> Under The Tag#" + (i + 1)
							+ " <alarm-info>");
				}
				if (!invalidInput) {
					AlarmDescriptor alarmDesc = new AlarmDescriptor(alarmName, alarmDescription, alarmSeverity,
							trapCategory, autoClearCode, autoClearStr, getServiceId());
					alarmParamArrayList.add(alarmDesc);
				}
			}
		}
		int numberOfAlarms = alarmParamArrayList.size();
		if (numberOfAlarms == 0)
			return;
		alarmDescriptors = new AlarmDescriptor[numberOfAlarms];
		for (int i = 0; i < numberOfAlarms; i++) {
			alarmDescriptors[i] = (AlarmDescriptor) alarmParamArrayList.get(i);
		}
	}

	/**
	 * Builds alarmDescriptors from the <alarm-info> tags. A description file tag is required
	 * before any alarm is read, even for the SLEE service, whose descriptions still come from each
	 * alarm's <description> tag. Other services take descriptions from the properties file keyed
	 * by <alarm-name>.
	 */
	private void readAlarms() throws DeploymentException {

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateAlarmsList()",
					"Populating Alarms from the Deployment Descriptor");
		}
		// get the alarm description file name
		NodeList alarmDescFile = DOMReference.getElementsByTagName("alarm-description-file");
		// Without a file tag the reader returns before looking at <alarm-info>, so no alarms are
		// read and alarmDescriptors stays null.
		if (alarmDescFile.getLength() == 0) {
			sddWarnings.add("No alarm parameter description file specified");
			return;
		}
		// Only the first element node is used, and only when its first child is text. A comment or
		// element in that position leaves the name null, and the next check throws.
		for (int i = 0; i < alarmDescFile.getLength(); i++) {
			Node currentNode = alarmDescFile.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Node child = currentNode.getFirstChild();
				if (child.getNodeType() == Node.TEXT_NODE) {
					alarmDescriptionFile = child.getNodeValue().trim();
				}
				break;
			}
		}
		if (alarmDescriptionFile == null || alarmDescriptionFile.equals("")) {
			throw new DeploymentException("No alarm parameter description file specified");
		}
		InputStream usageStream = null;
		Properties theDescFile = null;
		try {
			// Loaded even for the SLEE service, although its descriptions come from tags, so an
			// IOException here fails deployment for that service too.
			usageStream = jarFile.getInputStream(jarFile.getJarEntry(alarmDescriptionFile.trim()));
			theDescFile = new Properties();
			theDescFile.load(usageStream);
			usageStream.close();
		} catch (IOException iex) {
			throw new DeploymentException(
					"Service jar file does not contain the property file " + alarmDescriptionFile);
		}

		// collect description for all alarm parameters
		NodeList alarmParamsList = DOMReference.getElementsByTagName("alarm-info");

		// Once the file exists, alarms are optional: having no <alarm-info> tags only adds a
		// warning.
		if (alarmParamsList.getLength() == 0) {
			sddWarnings.add("No Alarms Specified");
			return;
		}
		ArrayList alarmParamArrayList = new ArrayList(alarmParamsList.getLength());
		System.out.println("Number of alarms " + alarmParamsList.getLength());
		for (int i = 0; i < alarmParamsList.getLength(); i++) {
			String alarmSevStr;
			String autoClearStr = "";
			// Defaults used when a value is missing or invalid. Such alarms are dropped, so a -1
			// left by a failed parse does not reach an AlarmDescriptor.
			int alarmSeverity = -1;
			int trapCategory = -1;
			int autoClearCode = -1;
			boolean invalidInput = false;
			Node currentNode = alarmParamsList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;

				String alarmName = getTextContentOfDescendantByTagName(currentElement, "alarm-name");

				if (alarmName == null || alarmName.equals("")) {
					sddErrors.add("Invalid or No Value Specified For The Tag <alarm-name> Under The Tag#" + (i + 1)
							+ " <alarm-info>");
					invalidInput = true;
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateAlarmList()",
							"Alarm name: " + alarmName);
				}
				String alarmDescription = null;
				// The service id decides the description source. A properties lookup returns null
				// for an absent name, which the next check reports.
				if (getServiceId() == SleeDescriptor.SLEE_SERVICE_ID)
					alarmDescription = getTextContentOfDescendantByTagName(currentElement, "description");
				else
					alarmDescription = theDescFile.getProperty(alarmName);
				// Whitespace-only descriptions count as missing because the value is trimmed
				// before the comparison.
				if (alarmDescription == null || alarmDescription.trim().equals("")) {
					sddErrors.add("Invalid or No Value Specified For The Tag <description> Under The Tag#" + (i + 1)
							+ " <alarm-info>");
					invalidInput = true;
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateAlarmList()",
							"Alarm description: " + alarmDescription);
				}
				try {
					alarmSevStr = getTextContentOfDescendantByTagName(currentElement, "severity");
					// An absent or blank severity is thrown into the catch so that it gets the
					// same error as non-numeric text. Example: "3" gives 3, while "high" makes
					// parseInt throw and marks the alarm invalid.
					if (alarmSevStr == null || alarmSevStr.trim().equals("")) {
						throw new Exception();
					}
					alarmSeverity = Integer.parseInt(alarmSevStr);
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateAlarmList()",
								"AlarmSeverity: " + alarmSeverity);
					}
				} catch (Exception exp) {
					sddErrors.add("Invalid or No Value Specified For The Tag <severity> Under The Tag#" + (i + 1)
							+ " <alarm-info>");
					invalidInput = true;
				}

				try {
					// Follows the same rule as severity: the value must be a parseable integer
					// such as "2".
					String trapCategoryStr = getTextContentOfDescendantByTagName(currentElement, "trap-category");
					if (trapCategoryStr == null || trapCategoryStr.trim().equals("")) {
						throw new Exception();
					}
					trapCategory = Integer.parseInt(trapCategoryStr);
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateAlarmList()",
								"trap-category: " + trapCategory);
					}
				} catch (Exception exp) {
					sddErrors.add("Invalid or No Value Specified For The Tag <trap-category> Under The Tag#" + (i + 1)
							+ " <alarm-info>");
					invalidInput = true;
				}

				try {
					autoClearStr = getTextContentOfDescendantByTagName(currentElement, "auto-clear");
					// Auto-clear is optional. Absent, blank or "0" gives code 0 with an empty
					// string; any other text gives code -1 and keeps the text, so
					// <auto-clear>CLR</auto-clear> yields (-1, "CLR"). A problem here does not set
					// invalidInput.
					autoClearStr = (autoClearStr == null || autoClearStr.trim().equals("")) ? "0" : autoClearStr;
					if (autoClearStr.equals("0")) {
						autoClearCode = 0;
						autoClearStr = "";
					} else {
						autoClearCode = -1;
					}
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateAlarmList()",
								"auto-clear: " + autoClearStr);
					}

				} catch (Exception exp) {
					sddErrors.add("Invalid or No Value Specified For The Tag <auto-clear> Under The Tag#" + (i + 1)
							+ " <alarm-info>");
				}
				// The AlarmDescriptor is built only when name, description, severity and trap
				// category all passed, and it is tagged with the jar's service id.
				if (!invalidInput) {
					AlarmDescriptor alarmDesc = new AlarmDescriptor(alarmName, alarmDescription, alarmSeverity,
							trapCategory, autoClearCode, autoClearStr, getServiceId());
					alarmParamArrayList.add(alarmDesc);
				}
			}
		}
		// When every alarm was rejected, alarmDescriptors stays null rather than becoming an empty
		// array.
		int numberOfAlarms = alarmParamArrayList.size();
		if (numberOfAlarms == 0)
			return;
		alarmDescriptors = new AlarmDescriptor[numberOfAlarms];
		for (int i = 0; i < numberOfAlarms; i++) {
			alarmDescriptors[i] = (AlarmDescriptor) alarmParamArrayList.get(i);
		}
	}

	/**
	 * Fills the two parallel arrays, sized to the tag count, at each tag's own index. Example:
	 * <trigger-type>trunk_id</trigger-type><trigger-mode>partial</trigger-mode> as the second tag
	 * sets triggerCriterionArray[1] = 2 and partialTriggerCriterionArray[1] = 0. Matching ignores
	 * case.
	 */
	private void populateTriggerCriterionList() {

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateTriggerCriterionList()",
					"Populating Trigger Criterion from the Deployment Descriptor");
		}
		NodeList triggerCriterionList = DOMReference.getElementsByTagName("trigger-criterion");

		// At least one criterion is mandatory. Without one, both arrays stay null and validation
		// fails.
		if (triggerCriterionList.getLength() == 0) {
			sddErrors.add("Minimum One Required Tag <trigger-criterion> Not Specified");
			return;
		}

		triggerCriterionArray = new int[triggerCriterionList.getLength()];
		partialTriggerCriterionArray = new int[triggerCriterionList.getLength()];

		for (int i = 0; i < triggerCriterionList.getLength(); i++) {
			Node currentNode = triggerCriterionList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;
				String triggerTypeStr = getTextContentOfDescendantByTagName(currentElement, "trigger-type");
				// When the type is missing, the mode is not read either, so both slots keep 0; the
				// recorded error makes initialize fail.
				if (triggerTypeStr == null) {
					sddErrors.add("Tag <trigger-type> Not Found Under The Tag#" + (i + 1) + " <trigger-criterion>");
				} else {
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateTriggerCriterionList()",
								"Trigger Type: " + triggerTypeStr);
					}
					if (triggerTypeStr.equalsIgnoreCase("CALLING_PARTY_NUMBER")) {
						triggerCriterionArray[i] = EMSServiceDescriptor.CALLING_PARTY_NUMBER;
					} else if (triggerTypeStr.equalsIgnoreCase("CALLED_PARTY_NUMBER")) {
						triggerCriterionArray[i] = EMSServiceDescriptor.CALLED_PARTY_NUMBER;
					} else if (triggerTypeStr.equalsIgnoreCase("TRUNK_ID")) {
						triggerCriterionArray[i] = EMSServiceDescriptor.TRUNK_ID;
					} else if (triggerTypeStr.equalsIgnoreCase("REDIRECTING_ADDRESS")) {
						// The descriptor spells this value REDIRECTING_ADDRESS, unlike the
						// constant name.
						triggerCriterionArray[i] = EMSServiceDescriptor.REDIRECTING_ADDR;
					} else if (triggerTypeStr.equalsIgnoreCase("TARGET_ADDR")) {
						triggerCriterionArray[i] = EMSServiceDescriptor.TARGET_ADDR;
					} else {
						sddErrors.add("Invalid Value Specified For The Tag <trigger-type>  Under The Tag#" + (i + 1)
								+ " <trigger-criterion>");
					}

					// 0 = partial trigger criterion, 1 = full trigger criterion
					String partialTriggerModeStr = getTextContentOfDescendantByTagName(currentElement, "trigger-mode");
					// A missing mode, or any text other than PARTIAL, means a full criterion (1).
					if (partialTriggerModeStr == null) {
						partialTriggerCriterionArray[i] = 1;
					} else {
						if (0 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(0, -1, "EMSServiceDescriptor.java",
									"populateTriggerCriterionList()", "Trigger Mode: " + partialTriggerModeStr);
						}
						if (partialTriggerModeStr.equalsIgnoreCase("PARTIAL")) {
							partialTriggerCriterionArray[i] = 0;
						} else {
							partialTriggerCriterionArray[i] = 1;
						}
					}
				}
			}
		}
	}

	/**
	 * Each <resourceadaptor-used> needs a type, a major and a minor version, and an xref. A
	 * missing tag or non-numeric version records an error, but the entry is still built with null
	 * text or version 0, and the recorded error then fails validation.
	 */
	private void populateResourceAdaptorsUsedList() {

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateResourceAdaptorsUsedList()",
					"Populating ResourceAdaptors Used from the Deployment Descriptor");
		}
		NodeList resourceAdaptorsUsedList = DOMReference.getElementsByTagName("resourceadaptor-used");

		if (resourceAdaptorsUsedList.getLength() == 0) {
			sddErrors.add("Minimum One Required Tag <resourceadaptor-used> Not Specified");
			return;
		}

		ArrayList resourceAdaptorsUsedArrayList = new ArrayList(resourceAdaptorsUsedList.getLength());
		for (int i = 0; i < resourceAdaptorsUsedList.getLength(); i++) {
			Node currentNode = resourceAdaptorsUsedList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;
				String resourceAdaptorTypeStr = getTextContentOfDescendantByTagName(currentElement,
						"resourceadaptor-type");
				if (resourceAdaptorTypeStr == null) {
					sddErrors.add(
							"Mandatory Tag resourceadaptor-type not found Under The Tag#" + (i + 1) + "resourceadaptor-used");
				}
				String resourceAdaptorMajorVerStr = getTextContentOfDescendantByTagName(currentElement,
						"resourceadaptor-major-version");
				if (resourceAdaptorMajorVerStr == null) {
					sddErrors.add("Mandatory Tag resourceadaptor-major-version not found Under The Tag#" + (i + 1)
							+ "resourceadaptor-used");
				}
				int resourceAdaptorMajorVer = 0;
				try {
					// parseInt throws for null as well as for text such as "1a", leaving the
					// version at 0.
					resourceAdaptorMajorVer = Integer.parseInt(resourceAdaptorMajorVerStr);
				} catch (Exception exp) {
					sddErrors.add("Invalid Value Specified For The Tag <resourceadaptor-major-version> Under The Tag#"
							+ (i + 1) + " <resourceadaptor-used>");
				}

				String resourceAdaptorMinorVerStr = getTextContentOfDescendantByTagName(currentElement,
						"resourceadaptor-minor-version");
				if (resourceAdaptorMinorVerStr == null) {
					sddErrors.add("Mandatory Tag resourceadaptor-minor-version not found Under The Tag#" + (i + 1)
							+ "resourceadaptor-used");
				}

				int resourceAdaptorMinorVer = 0;
				try {
					resourceAdaptorMinorVer = Integer.parseInt(resourceAdaptorMinorVerStr);
				} catch (Exception exp) {
					sddErrors.add("Invalid Value Specified For The Tag <resourceadaptor-minor-version> Under The Tag#"
							+ (i + 1) + " <resourceadaptor-used>");
				}
				String resourceAdaptorXRefStr = getTextContentOfDescendantByTagName(currentElement,
						"used-resourceadaptor-xref");
				if (resourceAdaptorXRefStr == null) {
					sddErrors.add(
							"Mandatory Tag used-resourceadaptor-xref not found Under The Tag#" + (i + 1) + "resourceadaptor-used");
				}

				ResourceAdaptorUsed compUsed = new ResourceAdaptorUsed(resourceAdaptorTypeStr, resourceAdaptorMajorVer,
						resourceAdaptorMinorVer, resourceAdaptorXRefStr);
				resourceAdaptorsUsedArrayList.add(compUsed);
			}
		}
		int numberOfResourceAdaptorsUsedEntries = resourceAdaptorsUsedArrayList.size();
		resourceAdaptorsUsedArray = new ResourceAdaptorUsed[numberOfResourceAdaptorsUsedEntries];
		for (int i = 0; i < numberOfResourceAdaptorsUsedEntries; i++) {
			resourceAdaptorsUsedArray[i] = (ResourceAdaptorUsed) resourceAdaptorsUsedArrayList.get(i);
		}
	}

	/**
	 * Interacted services are optional. With no tags the method returns without a warning and
	 * servicesInteractedWithArray stays null.
	 */
	private void populateServicesInteractedWithList() {

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateServicesInteractedWithList()",
					"Populating Services Interacted With from the Deployment Descriptor");
		}
		NodeList servicesInteractedWithList = DOMReference.getElementsByTagName("service-interacted-with");

		if (servicesInteractedWithList.getLength() == 0) {
			return;
		}

		ArrayList servicesInteractedWithArrayList = new ArrayList(servicesInteractedWithList.getLength());
		for (int i = 0; i < servicesInteractedWithList.getLength(); i++) {
			Node currentNode = servicesInteractedWithList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;
				String otherServiceIdStr = getTextContentOfDescendantByTagName(currentElement, "other-service-id");
				if (otherServiceIdStr == null) {
					sddErrors.add("Mandatory Tag other-service-id not found Under The Tag#" + (i + 1)
							+ "service-interacted-with");
				}

				// The version tag fills the major version only. The minor version is not read and
				// is set to 0 for every entry.
				String serviceMajorVerStr = getTextContentOfDescendantByTagName(currentElement,
						"other-service-version");
				if (serviceMajorVerStr == null) {
					sddErrors.add("Mandatory Tag other-service-version not found Under The Tag#" + (i + 1)
							+ "service-interacted-with");
				}
				int serviceMajorVer = 0;
				try {
					serviceMajorVer = Integer.parseInt(serviceMajorVerStr);
				} catch (Exception exp) {
					sddErrors.add("Invalid Value Specified For The Tag <service-major-version> Under The Tag#" + (i + 1)
							+ " <service-interacted-with>");
				}

				int serviceMinorVer = 0;
				String serviceXRefStr = getTextContentOfDescendantByTagName(currentElement, "other-service-xref");
				if (serviceXRefStr == null) {
					sddErrors.add("Mandatory Tag other-service-xref not found Under The Tag#" + (i + 1)
							+ "service-interacted-with");
				}

				ServiceInteractedWith compUsed = new ServiceInteractedWith(otherServiceIdStr, serviceMajorVer,
						serviceMinorVer, serviceXRefStr);
				servicesInteractedWithArrayList.add(compUsed);
			}
		}
		int numberOfServicesInteractedWithEntries = servicesInteractedWithArrayList.size();
		servicesInteractedWithArray = new ServiceInteractedWith[numberOfServicesInteractedWithEntries];
		for (int i = 0; i < numberOfServicesInteractedWithEntries; i++) {
			servicesInteractedWithArray[i] = (ServiceInteractedWith) servicesInteractedWithArrayList.get(i);
		}
	}

	/**
	 * Builds one EventEntry per <event-entry>. <is-custom-event> picks the source: yes resolves
	 * <service-xref> against the interacted services into a NewServiceID; no resolves
	 * <resourceadaptor-xref> against the adaptors used and asks the resource adaptor deployer for
	 * a supported descriptor. <event-proc> maps suspend to 1 and continue to 2, <event-priority>
	 * is an integer, and <initial-event> is yes or no.
	 */
	private void populateGenericEventEntriesList() {

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateGenericEventEntriesList()",
					"Populating Event Entries from the Deployment Descriptor");
		}
		NodeList eventEntriesList = DOMReference.getElementsByTagName("event-entry");

		if (eventEntriesList.getLength() == 0) {
			sddErrors.add("Minimum One Required Tag <event-entry> Not Specified");
			return;
		}

		ArrayList eventEntriesArrayList = new ArrayList(eventEntriesList.getLength());
		for (int i = 0; i < eventEntriesList.getLength(); i++) {
			Node currentNode = eventEntriesList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;
				String eventNameStr = getTextContentOfDescendantByTagName(currentElement, "event-name");
				if (eventNameStr == null) {
					sddErrors.add("Mandatory Tag <event-name> Not Found Under The Tag#" + (i + 1) + " <event-entry>");
				}

				String customEventStr = getTextContentOfDescendantByTagName(currentElement, "is-custom-event");
				// An absent or unrecognised value leaves the flag false, so after the error is
				// recorded the entry follows the resource-adaptor path.
				boolean customEventFlag = false;
				if (customEventStr == null) {
					sddErrors
							.add("Mandatory Tag <is-custom-event> Not Found Under The Tag#" + (i + 1) + " <event-entry>");
				} else if (customEventStr.equalsIgnoreCase("yes")) {
					customEventFlag = true;
				} else if (customEventStr.equalsIgnoreCase("no")) {
					customEventFlag = false;
				} else {
					sddErrors.add("Invalid Value Specified For The Tag <custom-event>  Under The Tag#" + (i + 1)
							+ " <event-entry>");
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateGenericEventEntriesList()",
							"Initial event: " + customEventStr);
				}

				String serviceXRefStr = null;
				String resourceAdaptorXRefStr = null;
				if (customEventFlag) {
					serviceXRefStr = getTextContentOfDescendantByTagName(currentElement, "service-xref");
					if (serviceXRefStr == null) {
						sddErrors.add("Mandatory Tag <service-xref> Not Found Under The Tag#" + (i + 1) + " <event-entry>");
					}
				} else {
					resourceAdaptorXRefStr = getTextContentOfDescendantByTagName(currentElement, "resourceadaptor-xref");
					if (resourceAdaptorXRefStr == null) {
						sddErrors.add("Mandatory Tag <resourceadaptor-xref> Not Found Under The Tag#" + (i + 1)
								+ " <event-entry>");
					}
				}

				// 0 = undefined, 1 = suspend, 2 = continue
				String eventProcStr = getTextContentOfDescendantByTagName(currentElement, "event-proc");
				// Stays 0 (undefined) when the tag is missing or unrecognised; both cases also
				// record an error.
				int eventProc = 0;
				if (eventProcStr == null) {
					sddErrors.add("Mandatory Tag <event-proc> Not Found Under The Tag#" + (i + 1) + " <event-entry>");
				} else if (eventProcStr.equalsIgnoreCase("suspend")) {
					eventProc = 1;
				} else if (eventProcStr.equalsIgnoreCase("continue")) {
					eventProc = 2;
				} else {
					sddErrors.add("Invalid Value Specified For The Tag <event-proc>  Under The Tag#" + (i + 1)
							+ " <event-entry>");
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateGenericEventEntriesList()",
							"Event Proc: " + eventProc);
				}

				String eventPriorityStr = getTextContentOfDescendantByTagName(currentElement, "event-priority");
				// Stays 0 if the tag is missing or not an integer.
				int eventPriority = 0;
				if (eventPriorityStr == null) {
					sddErrors.add("Mandatory Tag <event-priority> Not Found Under The Tag#" + (i + 1) + " <event-entry>");
				} else {
					if (0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateGenericEventEntriesList()",
								"Event Priority: " + eventPriorityStr);
					try {
						eventPriority = Integer.parseInt(eventPriorityStr.trim());
					} catch (Exception ex) {
						sddErrors.add("Invalid Value Specified For The Tag <event-priority> Under The Tag#" + (i + 1)
								+ " <event-entry>");
					}
				}

				String initialEventStr = getTextContentOfDescendantByTagName(currentElement, "initial-event");
				boolean initialEventFlag = false;
				if (initialEventStr == null) {
					sddErrors.add("Mandatory Tag <initial-event> Not Found Under The Tag#" + (i + 1) + " <event-entry>");
				} else if (initialEventStr.equalsIgnoreCase("yes")) {
					initialEventFlag = true;
				} else if (initialEventStr.equalsIgnoreCase("no")) {
					initialEventFlag = false;
				} else {
					sddErrors.add("Invalid Value Specified For The Tag <initial-event>  Under The Tag#" + (i + 1)
							+ " <event-entry>");
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateGenericEventEntriesList()",
							"Initial event: " + initialEventStr);
				}

				EventEntry eventEntry = null;
				if (customEventFlag) {
					// The xref must name a <service-interacted-with> entry, whose type and
					// versions become the NewServiceID. Its minor version is 0 because that list
					// does not read one.
					ServiceInteractedWith sIW = lookUpServiceInteractedWith(serviceXRefStr);
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateGenericEventEntriesList()",
							"prepre EventEntry for CustomEvent <" + eventNameStr + "> for serviceType:" + sIW.serviceType
									+ " serviceMajVer:" + sIW.serviceMajorVersion + " serviceMinVer:"
									+ sIW.serviceMinorVersion + " initialEvent:" + initialEventFlag);

					eventEntry = new EventEntry(eventNameStr, new NewServiceID(sIW.serviceType, sIW.serviceMajorVersion,
							sIW.serviceMinorVersion, null), getServiceId(), eventPriority, initialEventFlag, eventProc);
				} else {
					ResourceAdaptorUsed rAU = lookUpResourceAdaptorUsed(resourceAdaptorXRefStr);
					traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateGenericEventEntriesList()",
							"prepre EventEntry for SessionEvent <" + eventNameStr + "> for ResAdptType:"
									+ rAU.resourceAdaptorType + " ResAdptMajVer:" + rAU.resourceAdaptorMajorVersion
									+ " ResAdptMinVer:" + rAU.resourceAdaptorMinorVersion + " initialEvent:"
									+ initialEventFlag);
					ResourceAdaptorDescriptor supportedRA = null;

					// The event targets the adaptor version that the deployer reports as supported
					// for the requested type and versions.
					try {
						supportedRA = SleeInternalContext.getResourceAdaptorDeployer()
								.getSupportedResourceAdaptorDescriptor(rAU.resourceAdaptorType,
										rAU.resourceAdaptorMajorVersion, rAU.resourceAdaptorMinorVersion);
					} catch (Exception exp) {
						exp.printStackTrace();
						traceService.trace(0, 0, "EMSServiceDescriptor", "populateGenericEventEntriesList",
								"Registeration of  ResourceAdaptor = " + i
										+ "with the Service Class Loader unsuccessfull,Exception =" + exp.getMessage());
						// When the deployer lookup throws, this event entry is skipped after
						// tracing and no sddErrors entry is added, so validation does not fail
						// because of it.
						continue;
					}

					// The ResourceAdaptorID is built from the supported descriptor's type and
					// versions, not the values written in the service descriptor, with 0 as its
					// last argument.
					eventEntry = new EventEntry(eventNameStr,
							new ResourceAdaptorID(
									supportedRA.getResourceAdaptorType(), supportedRA.getResourceAdaptorMajorVersion(),
									supportedRA.getResourceAdaptorMinorVersion(), 0),
							getServiceId(), eventPriority, initialEventFlag, eventProc);
				}

				eventEntriesArrayList.add(eventEntry);
			}
		}
		// Array order follows descriptor order, minus any skipped entries. eventHashValue, traced
		// here, is the value validation checks against 0.
		int numberOfeventEntries = eventEntriesArrayList.size();
		eventEntryArray = new EventEntry[numberOfeventEntries];
		for (int i = 0; i < numberOfeventEntries; i++) {
			eventEntryArray[i] = (EventEntry) eventEntriesArrayList.get(i);
			traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateGenericEventEntriesList()",
					"copying EventEntry to array[" + i + "] --> eventHashVal:" + eventEntryArray[i].eventHashValue
							+ " svcId:" + eventEntryArray[i].serviceId + " priority:" + eventEntryArray[i].eventPriority
							+ " initial:" + eventEntryArray[i].initEventFlag + " proc:" + eventEntryArray[i].eventProc);
		}
	}

	/**
	 * A linear search in descriptor order returns the first entry whose serviceXRef equals the
	 * given text, or null when none matches. Because the comparison starts from the entry side, a
	 * null argument simply matches nothing.
	 */
	private ServiceInteractedWith lookUpServiceInteractedWith(String _serviceXRefStr) {
		for (int i = 0; i < servicesInteractedWithArray.length; i++) {
			ServiceInteractedWith temp = servicesInteractedWithArray[i];
			if ((temp.serviceXRef).equals(_serviceXRefStr)) {
				return temp;
			}
		}
		traceService.trace(0, -1, "EMSServiceDescriptor.java", "lookUpServiceInteractedWith()",
				"could not find the Service-Interacted-With-Entry");
		return null;
	}

	/**
	 * Performs the same search over resourceAdaptorsUsedArray, by resourceAdaptorXRef.
	 */
	private ResourceAdaptorUsed lookUpResourceAdaptorUsed(String _resourceAdaptorXRefStr) {
		for (int i = 0; i < resourceAdaptorsUsedArray.length; i++) {
			ResourceAdaptorUsed temp = resourceAdaptorsUsedArray[i];
			if ((temp.resourceAdaptorXRef).equals(_resourceAdaptorXRefStr)) {
				return temp;
			}
		}
		traceService.trace(0, -1, "EMSServiceDescriptor.java", "lookUpResourceAdaptorUsed()",
				"could not find the ResourceAdaptor-Used-Entry");
		return null;
	}

	/**
	 * Collects the <resource-filename> value of each <resource-param> at the tag's index; with no
	 * tags the array is empty. getResourceFilesNames returns it.
	 */
	private void getResourceFileList() {

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "getResourceFileList()",
					"Populating Resource File from the Deployment Descriptor");
		}
		NodeList resourceFileList = DOMReference.getElementsByTagName("resource-param");
		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "getResourceFileList()",
					"Found " + Integer.toString(resourceFileList.getLength()) + " resource file entries in the service xml.");
		}

		resourceFileNameArray = new String[resourceFileList.getLength()];
		for (int i = 0; i < resourceFileList.getLength(); i++) {
			Node currentNode = resourceFileList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;
				String resFileNameStr = getTextContentOfDescendantByTagName(currentElement, "resource-filename");
				if (resFileNameStr == null) {
					sddErrors.add("Tag <resource-filename> Not Found Under The Tag#" + (i + 1) + " <resource-param>");
				} else {
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "getResourceFileList()",
								"Found resource file name: " + resFileNameStr);
					}
					resourceFileNameArray[i] = resFileNameStr;
				}
			}
		}
	}

	/**
	 * Follows the same pattern for <stylesheet-filename> under <stylesheets>.
	 */
	private void populateStylesheetsList() {

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateStylesheetsList()",
					"Populating stylesheets File from the Deployment Descriptor");
		}
		NodeList stylesheetList = DOMReference.getElementsByTagName("stylesheets");
		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateStylesheetsList()",
					"Found " + Integer.toString(stylesheetList.getLength()) + " stylesheets entries in the service xml.");
		}

		stylesheetsFileNameArray = new String[stylesheetList.getLength()];
		for (int i = 0; i < stylesheetList.getLength(); i++) {
			Node currentNode = stylesheetList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;
				String stylesheetFileNameStr = getTextContentOfDescendantByTagName(currentElement,
						"stylesheet-filename");
				if (stylesheetFileNameStr == null) {
					sddErrors.add("Tag <stylesheet-filename> Not Found Under The Tag#" + (i + 1) + " <stylesheets>");
				} else {
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "stylesheetList()",
								"Found stylesheet file name: " + stylesheetFileNameStr);
					}
					stylesheetsFileNameArray[i] = stylesheetFileNameStr;
				}
			}
		}
	}

	/**
	 * Follows the same pattern for <static-filename> under <static-files>.
	 */
	private void populateStaticFilesList() {

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateStaticFilesList()",
					"Populating static File from the Deployment Descriptor");
		}
		NodeList staticFileList = DOMReference.getElementsByTagName("static-files");
		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateStaticFilesList()",
					"Found " + Integer.toString(staticFileList.getLength()) + " static file entries in the service xml.");
		}

		staticFileNameArray = new String[staticFileList.getLength()];
		for (int i = 0; i < staticFileList.getLength(); i++) {
			Node currentNode = staticFileList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;
				String staticFileNameStr = getTextContentOfDescendantByTagName(currentElement, "static-filename");
				if (staticFileNameStr == null) {
					sddErrors.add("Tag <static-filename> Not Found Under The Tag#" + (i + 1) + " <static-files>");
				} else {
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateStaticFilesList()",
								"Found static file name: " + staticFileNameStr);
					}
					staticFileNameArray[i] = staticFileNameStr;
				}
			}
		}
	}

	public String[] getResourceFilesNames() {
		return resourceFileNameArray;
	}

	/**
	 * Profile parameters are optional, and each tag adds its name and value to
	 * serviceProfileParamMap. Example: two tags named maxCalls with values 10 then 20 leave
	 * maxCalls mapped to "20". The entry is put even when a tag is missing, after the error is
	 * recorded.
	 */
	private void populateServiceProfileParams() {

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateServiceProfileParams()",
					"Getting service profile parameters from the Deployment Descriptor");
		}
		NodeList serviceProfileParamList = DOMReference.getElementsByTagName("service-profile-param");
		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "populateServiceProfileParams()",
					"Found " + Integer.toString(serviceProfileParamList.getLength())
							+ " service profile parameter entries in the service xml.");
		}

		for (int i = 0; i < serviceProfileParamList.getLength(); i++) {
			Node currentNode = serviceProfileParamList.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;
				String servProfileParamName = getTextContentOfDescendantByTagName(currentElement, "profile-param-name");
				if (servProfileParamName == null) {
					sddErrors.add("Tag <profile-param-name> Not Found Under The Tag#" + (i + 1)
							+ " <service-profile-param>");
				} else {
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateServiceProfileParams()",
								"Found service profile parameter: " + servProfileParamName);
					}
				}
				String servProfileParamValue = getTextContentOfDescendantByTagName(currentElement,
						"profile-param-value");
				if (servProfileParamValue == null) {
					sddErrors.add(
							"Tag <profile-param-value> Not Found Under The Tag#" + (i + 1) + " <service-profile-param>");
				} else {
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "EMSServiceDescriptor.java", "populateServiceProfileParams()",
								"Found service profile parameter value: " + servProfileParamValue);
					}
				}
				serviceProfileParamMap.put(servProfileParamName, servProfileParamValue);
			}
		}
	}

	/**
	 * Final check run by initialize. Missing descriptive text and optional classes only warn,
	 * while missing mandatory classes, blank service parameter values and event entries whose
	 * eventHashValue is 0 add errors. Warnings and errors are traced, and if any error exists from
	 * this or an earlier reader, a DeploymentException reports their count.
	 */
	private void validateDeploymentDescriptor() throws DeploymentException {

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, -1, "EMSServiceDescriptor.java", "validateDeploymentDescriptor()",
					"Validating Deployment Descriptor ");
		}

		if (serviceDescription == null || serviceDescription.equals("")) {
			sddWarnings.add("Invalid or No Value Specified For The Tag <description> Under The Tag <service-info>");
		}

		if (serviceVendor == null || serviceVendor.equals("")) {
			sddWarnings.add("Invalid or No Value Specified For The Tag <service-vendor> Under The Tag <service-info>");
		}

		if (serviceClassName == null || serviceClassName.equals("")) {
			sddErrors.add("No Service Class Specified For The Mandatory Tag <service>");
		}

		if (serviceProfileClassName == null || serviceProfileClassName.equals("")) {
			sddErrors.add("No Service Profile Class Specified For The Mandatory Tag <service-profile>");
		}

		if (subscriberProfileClassName == null || subscriberProfileClassName.equals("")) {
			sddErrors.add("No Subscriber Profile Class Specified For The Mandatory Tag <subscriber-profile>");
		}

		if (serviceDeploymentClassName == null || serviceDeploymentClassName.equals("")) {
			sddWarnings.add("No Service Deployment Class Specified For The Optional Tag <service-deployment>");
		}

		if (serviceManagementClassName == null || serviceManagementClassName.equals("")) {
			sddWarnings.add("No Service Management Class Specified For The Optional Tag <service-management>");
		}

		if (serviceSubscriptionClassName == null || serviceSubscriptionClassName.equals("")) {
			sddWarnings.add("No Service Subscription Class Specified For The Optional Tag <service-subscription>");
		}

		// Null only when no <service-param> exists, which is allowed.
		if (serviceParamEntryArray != null) {
			for (int i = 0; i < serviceParamEntryArray.length; i++) {
				if (serviceParamEntryArray[i].getValue() == null
						|| serviceParamEntryArray[i].getValue().trim().equals("")) {
					sddErrors.add("Invalid or No Value Specified For The Service Parameter Under The Tag#" + (i + 1)
							+ " <service-param>");
				}
			}
		}

		if (eventEntryArray != null) {
			for (int i = 0; i < eventEntryArray.length; i++) {
				if (eventEntryArray[i].eventHashValue == 0) {
					sddErrors.add("Invalid Value Specified For The Tag <event-name> Under The Tag#" + (i + 1)
							+ " <event-entry>");
				}
			}
		}

		if (2 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(2, -1, "EMSServiceDescriptor.java", "validateDeploymentDescriptor()",
					"SERVICE DEPLOYMENT DESCRIPTOR - " + sddWarnings.size() + " WARNINGS");
		}
		if (!sddWarnings.isEmpty()) {
			for (int i = 0; i < sddWarnings.size(); i++) {
				if (2 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(2, -1, "EMSServiceDescriptor.java",
							"validateDeploymentDescriptor()", sddWarnings.elementAt(i).toString());
				}
			}
		}
		if (5 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(5, -1, "EMSServiceDescriptor.java", "validateDeploymentDescriptor()",
					"SERVICE DEPLOYMENT DESCRIPTOR - " + sddErrors.size() + " ERRORS");
		}
		// Declared outside the loop so that afterwards i equals sddErrors.size(); three errors
		// give "...FAILED DUE TO 3 ERRORS...".
		int i = 0;
		if (!sddErrors.isEmpty()) {
			for (; i < sddErrors.size(); i++) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, -1, "EMSServiceDescriptor.java", "validateDeploymentDescriptor()",
							sddErrors.elementAt(i).toString());
				}
			}
			throw new DeploymentException(
					"SERVICE INSTALLATION FAILED DUE TO " + i + " ERRORS IN THE SERVICE DEPLOYMENT DESCRIPTOR");
		}
	}

	public String getSubscriberProfileClassName() {
		return subscriberProfileClassName;
	}

	public String getUsageParamDescriptionFile() {
		return usageParamDescriptionFile;
	}

	/**
	 * Null when the descriptor has no <usage-param> tag.
	 */
	public UsageParamDescriptor[] getUsageParamList() {
		return usageParamDescriptors;
	}

	public String getAlarmDescriptionFile() {
		return alarmDescriptionFile;
	}

	/**
	 * Null when there is no alarm description file tag, no <alarm-info> tag, or no alarm that
	 * passed its checks.
	 */
	public AlarmDescriptor[] getAlarmsList() {
		return alarmDescriptors;
	}

	/**
	 * Null when the descriptor has no <service-param> tag.
	 */
	public ServiceParamEntry[] getServiceParamEntries() {
		return serviceParamEntryArray;
	}

	public EventEntry[] getEventEntries() {
		return eventEntryArray;
	}

	public String[] getStyleSheetsList() {
		return stylesheetsFileNameArray;
	}

	public String[] getStaticFilesList() {
		return staticFileNameArray;
	}

	public int[] getTriggerCriterion() {
		return triggerCriterionArray;
	}

	public int[] getPartialTriggerCriterion() {
		return partialTriggerCriterionArray;
	}

	/**
	 * Finds descendants of element named tagName, at any depth and in document order, and returns
	 * the trimmed value of the first text child of the first match that has one. Returns null for
	 * a null element, for no match, or when no match has a text child. Example:
	 * <service-info><description> Call barring </description></service-info> gives "Call barring".
	 */
	private String getTextContentOfDescendantByTagName(Element element, String tagName) {

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "EMSServiceDescriptor.java", "getTextContentOfDescendantByTagName()",
					"Tag Name:" + tagName);
		}

		if (element == null)
			return null;

		// Matching is by exact name, so "service" does not match <service-profile>. A same-named
		// tag nested deeper can match, and with several matches the first in document order is
		// used.
		NodeList nodeList = element.getElementsByTagName(tagName);
		// Absence is traced at level 5, the same level as errors, even for optional tags.
		if (0 == nodeList.getLength()) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5, -1, "EMSServiceDescriptor.java",
						"getTextContentOfDescendantByTagName()",
						"Could not find any descendant node of the Element <" + element.getTagName()
								+ ">, with the Tag Name <" + tagName + ">");
			}
			return null;
		}

		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// Only TEXT_NODE children count, so a CDATA section, which has its own node type,
				// is passed over. Whitespace before a nested element is text, so <a>\n<b>x</b></a>
				// returns an empty string rather than null.
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE) {
						return child.getNodeValue().trim();
					}
				}
			}
		}
		return null;
	}

	static {
		// keep the parser from resolving external entities
		try {
			// All three features are set in one try. If the parser rejects one with
			// ParserConfigurationException, the features after it are not set, though the builder
			// is still created below.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name belongs to Apache Xerces-based parsers and stops them from loading
			// an external DTD even when they are not validating.
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException pcex) {
			pcex.printStackTrace();
		}
		try {
			// Created after the features are set so that the builder takes them on. On failure
			// docBuilder stays null and only a stack trace is printed.
			docBuilder = docBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException pcex) {
			pcex.printStackTrace();
		}
	}
}
