package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.TraceContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.UsageParamDescriptor;
import com.torreren.bayprocessor.slee.internalservices.UsageServiceImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is used to represent an object of SLEE descriptor, which is XML. 
 * It creates the descriptor object from the XML file and implements 
 * the interface UsageDescriptor.
 */
public class SleeDescriptor implements UsageDescriptor {

    /** Unique ID identifying the SLEE service.*/
    public static int SLEE_SERVICE_ID = 0;
    
    /** a PRIVATE variable used in traces.*/
    private static String SRC_FILE = "SleeDescriptor.java";

    /** trace service.*/
    private TraceService traceService;

    /** config repository.*/
    private ConfigRepository configReposit;

    /** usage parameters and corresponding data, read from the descriptor file, are put in this array.*/
    private UsageParamDescriptor[] usageParams;


    /**
     * Constructor, which obtains the traceService object and assigns the given object, which is
     * of class type ConfigRepository, to the private variable configReposit.
     *
     * @param givenConfigRepos the given config repository object.
     */
    public SleeDescriptor(ConfigRepository givenConfigRepos) {
	// givenConfigRepos is stored as given, null included; main passes null.
	this.configReposit = givenConfigRepos;
	// fall back to a local trace service when BaseContext has none
	this.traceService = BaseContext.getTraceService();
	if (this.traceService == null) {
	    // This goes to standard output because no trace service is available yet at this point.
	    System.out.println("ERROR: In SleeDescriptor, BaseContext returned the null trace service, using own trace service");
	    TraceServiceImpl traceServiceImpl = new TraceServiceImpl();
	    this.traceService = traceServiceImpl;
	}

    } // end of CONSTRUCTOR



    /**
     * This method is used to initialize the SLEE descriptor object from the XML file. It parses the
     * XML and stores the information in the private variable of this class - usageParams.
     *
     * @param xmlFileName the name of the XML file that contains SLEE descriptor information.
     */
    public void initialize(String xmlFileName) throws InitializationFailedException {

	// set the doc builder factory info and errorhandler
	DocumentBuilderFactory docBuildFactory = DocumentBuilderFactory.newInstance();
	DocumentBuilder docBuilder = null;
	// setFeature throws ParserConfigurationException when the factory cannot support a feature.
	// With such a parser, initialize fails here instead of parsing with external entities
	// resolved.
	try {
	    // do not resolve external entities
	    docBuildFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    docBuildFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // Entity references stay as separate nodes instead of being replaced by their text.
	    // getTextContentOfDescendantByTagName therefore reads only the text before the first such
	    // reference.
	    docBuildFactory.setExpandEntityReferences(false);
	    docBuilder = docBuildFactory.newDocumentBuilder();
	}
	catch (ParserConfigurationException pce) {
	    // Every trace call is guarded this way: the message is built and sent only when the call's
	    // level is at or above the current level. Failures use 5 and the success note below uses
	    // 0.
	    if (5 >= TraceServiceImpl.getCurrentLevel()) {
		this.traceService.trace(5,
		    0, SRC_FILE, "initialize()",
		    Thread.currentThread().getName() + "ParserConfigurationException: " + pce.getMessage(),
		    new TraceContext("SLEE"));
	    }
	    throw new InitializationFailedException(pce.getMessage());
	}
	// Both error and fatalError in this handler throw, so any reported parse error ends parse()
	// with a SAXException that is handled below. Warnings are only traced, and parsing goes on.
	docBuilder.setErrorHandler(new SleeDescErrorHandler(this.traceService));

	// parse XML file and get the 'document' element
	Document document = null;
	// Any failure from here on leaves usageParams as it was: null after a first failed call, the
	// earlier list after a later one.
	try {
	    // A relative name resolves against the process working directory; main defaults to
	    // ./slee.xml.
	    document = docBuilder.parse(new File(xmlFileName));
	}
	catch (SAXException se) {
	    if (5 >= TraceServiceImpl.getCurrentLevel()) {
		this.traceService.trace(5,
		    0, SRC_FILE, "initialize()",
		    Thread.currentThread().getName() + "SAXException: " + se.getMessage(),
		    new TraceContext("SLEE"));
	    }
	    throw new InitializationFailedException(se.getMessage());
	}
	catch (IOException ioe) {
	    if (5 >= TraceServiceImpl.getCurrentLevel()) {
		this.traceService.trace(5,
		    0, SRC_FILE, "initialize()",
		    Thread.currentThread().getName() + "IOException: " + ioe.getMessage(),
		    new TraceContext("SLEE"));
	    }
	    throw new InitializationFailedException(ioe.getMessage());
	}

	// populate usage param list
	populateUsageParamList(document);

	// This is not an error. this is logged only to confirm that SleeDescriptor is initiliazed properly.
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
	    // Level 0 is traced only when the current level is 0 or lower.
	    this.traceService.trace(0, 0,
		SRC_FILE, "initialize()",
		Thread.currentThread().getName() + "SleeDescriptor is initialized.....",
		new TraceContext("SLEE"));
	}

    } // end of initialize()


    /**
     * Returns the internal array itself, not a copy. It is null until initialize has completed,
     * and zero-length when the file has no usable usage-param.
     */
    public UsageParamDescriptor[] getUsageParamList() {
	return this.usageParams;
    } // end of getUsageParamList()

    /**
     * SLEE_SERVICE_ID is a non-final public static shared by every instance, so a change made
     * anywhere is seen by all descriptors.
     */
    public int getServiceId() {
	return SLEE_SERVICE_ID;
    } // end of getServiceId()

    /**
     * populates the usage param array whose object type is UsageParamDescriptor.
     * @param givenDocument the XML document object that contains the descriptor and is
     * parsed by the XML parser.
     */
    private void populateUsageParamList(Document givenDocument) throws InitializationFailedException {
	NodeList usageParamNodeList = null;

	if (givenDocument == null) {
	    if (5 >= TraceServiceImpl.getCurrentLevel()) {
		this.traceService.trace(5,
		    0, SRC_FILE,
		    "populateUsageParamLisT()",
		    Thread.currentThread().getName() + "document is null", new TraceContext("SLEE"));
	    }
	    throw new InitializationFailedException("document is null");
	}

	// Matches usage-param elements at any depth, in document order. Nested ones are therefore
	// counted too, and the outer one's lookups below also search inside the inner one.
	usageParamNodeList = givenDocument.getElementsByTagName("usage-param");
	if (usageParamNodeList == null) {
	    if (5 >= TraceServiceImpl.getCurrentLevel()) {
		this.traceService.trace(5,
		    0, SRC_FILE,
		    "populateUsageParamList()",
		    Thread.currentThread().getName() + "usageParamNodeLisT is null", new TraceContext("SLEE"));
	    }
	    throw new InitializationFailedException("usageParamNodeList is null");
	}

	// create the arraylist object with the size of the NodeList object and start parsing the document
	int numOfUsageParam = usageParamNodeList.getLength();
	// A document without usage-param yields an empty list rather than null, which ends in a
	// zero-length usageParams array.
	ArrayList usageParamArrList = new ArrayList(numOfUsageParam);
	Node curNode = null;
	Element curUsageParamElemNode = null;
	String paramName = null;
	String minThresholdStr = null;
	String maxThresholdStr = null;
	UsageParamDescriptor usageParamDesc;

	for (int i = 0; i < numOfUsageParam; i++) {
	    curNode = usageParamNodeList.item(i);
	    curUsageParamElemNode = null;
	    paramName = null;
	    minThresholdStr = null;
	    maxThresholdStr = null;
	    if (curNode.getNodeType() == Node.ELEMENT_NODE) {
		curUsageParamElemNode = (Element)curNode;
		// A usage-param whose param-name is absent or has no text child is dropped without a
		// trace, so usageParams can be shorter than the node list.
		paramName = getTextContentOfDescendantByTagName(curUsageParamElemNode, "param-name");
		if (paramName != null) {
		    // Missing thresholds come back null and are passed on as null.
		    minThresholdStr = getTextContentOfDescendantByTagName(curUsageParamElemNode, "min-threshold");
		    maxThresholdStr = getTextContentOfDescendantByTagName(curUsageParamElemNode, "max-threshold");
		    usageParamDesc = new UsageParamDescriptor();
		    // The max string is passed before the min string.
		    usageParamDesc.initialize(paramName, maxThresholdStr, minThresholdStr);
		    usageParamArrList.add(usageParamDesc);
		}
	    }
	}

	// create the usage param by converting arraylist of UsageParamDescriptor object to array
	int actualNumOfUsageParam = usageParamArrList.size();
	// Sized to the entries actually kept, not to numOfUsageParam.
	this.usageParams = new UsageParamDescriptor[actualNumOfUsageParam];
	for (int i = 0; i < actualNumOfUsageParam; i++) {
	    this.usageParams[i] = (UsageParamDescriptor)usageParamArrList.get(i);
	}
    } // end of populateUsageParamList()


    /**
     * Returns the value of the first text child of the first matching descendant that has one, or
     * null if there is none. The value is not trimmed, and comments, CDATA sections and child
     * elements are skipped. For <min-threshold><!-- x -->10</min-threshold> the result is "10";
     * for <min-threshold> 10 </min-threshold> it is " 10 ".
     */
    private String getTextContentOfDescendantByTagName(Element givenElement, String givenTagName) {
	if (givenElement == null || givenTagName == null) {
	    return null;
	}
	NodeList nodeList = null;
	nodeList = givenElement.getElementsByTagName(givenTagName);
	if (nodeList == null) {
	    if (2 >= TraceServiceImpl.getCurrentLevel()) {
		this.traceService.trace(2,
		    0, SRC_FILE,
		    "getTextContentOfDescendantByTagName()",
		    Thread.currentThread().getName() + "couldn't find any descendant node of the element: " + 
		    givenElement.getTagName() + ", which has tag name: " + givenTagName, new TraceContext("SLEE"));
	    }
	    return null;
	}
	else if (nodeList.getLength() >= 1) {
	    Node node = null;
	    Node child = null;
	    // A match with no text child is passed over and the next match is tried.
	    for (int i = 0; i < nodeList.getLength(); i++) {
		node = nodeList.item(i);
		child = node.getFirstChild();
		while (child != null) {
		    // there could be two situations we have to consider. either the child is TEXT node or not.
		    if (child.getNodeType() == Node.TEXT_NODE) {
			return child.getNodeValue();
		    }
		    child = child.getNextSibling();
		}
	    }
	}
	else {
	    // Reached when no descendant has the tag name; unlike the null case above, this is traced
	    // at level 5.
	    if (5 >= TraceServiceImpl.getCurrentLevel()) {
		this.traceService.trace(5,
		    0, SRC_FILE,
		    "getTextContentOfDescendantByTagName()",
		    Thread.currentThread().getName() + "Less than one descendant nodes found" + 
		    " for element: " + givenElement.getTagName() + ", which has tag name: " + 
		    givenTagName, new TraceContext("SLEE"));
	    }
	    return null;
	}
	// Reached when matches exist but none has a text child; nothing is traced.
	return null;
    } // end of getTextContentOfDescendantByTagName()


    /**
     * private static class which is used to handle the errors that can occur when parsing the
     * XML documnent - SLEE descriptor.
     */
    private static class SleeDescErrorHandler implements ErrorHandler {
	/** trace service used to report parse diagnostics.*/
	private TraceService handlerTraceService;

	SleeDescErrorHandler(TraceService givenTraceService) {
	    this.handlerTraceService = givenTraceService;
	}

	private String getParseExceptionInfo(SAXParseException spe) {
	    String systemId = spe.getSystemId();
	    if (systemId == null) {
		systemId = "null";
	    }
	    String info = "URI=" + systemId + " Line=" + spe.getLineNumber() + ": " + spe.getMessage();
	    return info;
	} // end of getParseExceptionInfo()

	/**
	 * Warnings are only traced; returning normally lets the parser continue.
	 */
	public void warning(SAXParseException spe) throws SAXException {
	    if (5 >= TraceServiceImpl.getCurrentLevel()) {
		this.handlerTraceService.trace(5,
		    0, SRC_FILE, "SleeDescErrorHandler::warning()",
		    Thread.currentThread().getName() + "Warning: " + getParseExceptionInfo(spe),
		    new TraceContext("SLEE"));
	    }
	} // end of warning()

	public void error(SAXParseException spe) throws SAXException {
	    if (5 >= TraceServiceImpl.getCurrentLevel()) {
		this.handlerTraceService.trace(5,
		    0, SRC_FILE,
		    "SleeDescErrorHandler::error()",
		    Thread.currentThread().getName() + "Error: " + getParseExceptionInfo(spe),
		    new TraceContext("SLEE"));
	    }
	    // The thrown message carries the URI and line number, and it becomes the
	    // InitializationFailedException message in initialize.
	    throw new SAXException(getParseExceptionInfo(spe));
	} // end of error()

	public void fatalError(SAXParseException spe) throws SAXException {
	    if (5 >= TraceServiceImpl.getCurrentLevel()) {
		this.handlerTraceService.trace(5,
		    0, SRC_FILE,
		    "SleeDescErrorHandler::fatalError()",
		    Thread.currentThread().getName() + "Fatal Error: " + getParseExceptionInfo(spe),
		    new TraceContext("SLEE"));
	    }
	    throw new SAXException(getParseExceptionInfo(spe));
	} // end of fatalError()

    } // end of static private class SleeDescErrorHandler


    /**
     * this method is used for testing both UsageParamDescriptor and SleeDescriptor objects.
     */
    public void print() {
	UsageParamDescriptor[] usageParamDesc = getUsageParamList();
	System.out.println("Service ID = "+Integer.toString(getServiceId()));
	System.out.println("----------");
	if (usageParamDesc != null) {

	    System.out.println("paramName \t hasMin \t min \t hasMax \t max");
	    System.out.println("--------- \t ------ \t --- \t ------ \t ---");
	    for (int i = 0; i < usageParamDesc.length; i++) {
		System.out.print(usageParamDesc[i].getName());
		if (usageParamDesc[i].hasMinThreshold()) {
		    System.out.print(" \t\t true \t\t ");
		    System.out.print(usageParamDesc[i].getMinimum());
		}
		else {
		    System.out.print(" \t\t false \t\t ");
		    System.out.print("-");
		}
		if (usageParamDesc[i].hasMaxThreshold()) {
		    System.out.print("\t true \t\t ");
		    System.out.println(usageParamDesc[i].getMaximum());
		}
		else {
		    System.out.print("\t false \t\t ");
		    System.out.println("-");
		}
	    }
	}
	else {
	    System.out.println("usageParamDesc is null");
	}
    }



    /**
     * main method for testing both UsageParamDescriptor and SleeDescriptor objects.
     * @param args since no parameter is mandatory, args[0] might not exist.
     */
    public static void main(String args[]) {
	SleeDescriptor sleeDesc = new SleeDescriptor(null);
	try {
	    if (args.length == 0) {
		sleeDesc.initialize("./slee.xml");
	    }
	    else {
		sleeDesc.initialize(args[0]);
	    }
	}
	catch (InitializationFailedException ife) {
	    System.out.println(ife.getMessage());
	    ife.printStackTrace();
	    // Exits with status 0 on failure as well.
	    System.exit(0);
	}
	catch (Exception e) {
	    System.out.println(e.getMessage());
	    e.printStackTrace();
	    System.exit(0);
	}
	sleeDesc.print();
	// test with UsageServiceImpl
	UsageServiceImpl usageService = new UsageServiceImpl();
	try {
	    usageService.initialize();
	}
	catch (InitializationFailedException ife) {
	    System.out.println("InitializationFailedException caught : " + ife.getMessage());
	    System.exit(0);
	}

	try {
	    // Registration errors are printed, and main then returns normally.
	    usageService.registerService(sleeDesc);
	    usageService.printAllServiceUsageParams();
	}
	catch(EntityAlreadyExistsException eaee) {
	    System.out.println("Entity already exists exception is caught : " + eaee.getMessage());
	}
	catch(EntityNotFoundException enfe) {
	    System.out.println("Entity not found exception is caught : " + enfe.getMessage());
	}
	catch(DeploymentException dex) {
	    System.out.println("Deployment exception found : " + dex.getMessage());
	}
    }

}
