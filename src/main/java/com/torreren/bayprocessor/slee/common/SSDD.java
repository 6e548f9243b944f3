package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.TraceService;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reader of the SLEE service deployment descriptor, the entry slee-ssdd.xml of an EMS service jar:
 * <pre>
 * &lt;slee-ssdd&gt;
 *   &lt;service-dd-name&gt;the service deployment descriptor entry of the jar&lt;/service-dd-name&gt;
 *   &lt;dynamic-library-name&gt;optional native library entry of the jar&lt;/dynamic-library-name&gt;
 * &lt;/slee-ssdd&gt;
 * </pre>
 */
public class SSDD {

	private String serviceDDName = null;
	private String dynamicLibraryName = null;

	public void initialize(InputStream ssddStream, TraceService traceService) throws DeploymentException {
		Document document = null;
		try {
			DocumentBuilderFactory docBuildFactory = DocumentBuilderFactory.newInstance();
			docBuildFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuildFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docBuildFactory.newDocumentBuilder();
			document = docBuilder.parse(ssddStream);
			ssddStream.close();
		} catch (Exception e) {
			traceService.trace(5, -1, "SSDD.java", "initialize()", "ERROR IN PARSING slee-ssdd.xml::" + e.getMessage());
			throw new DeploymentException("Error in Parsing slee-ssdd.xml: " + e.getMessage());
		}
		serviceDDName = getText(document, "service-dd-name");
		dynamicLibraryName = getText(document, "dynamic-library-name");
		if (serviceDDName == null) {
			traceService.trace(5, -1, "SSDD.java", "initialize()", "Mandatory Tag <service-dd-name> Not Specified");
			throw new DeploymentException("Mandatory Tag <service-dd-name> Not Specified in slee-ssdd.xml");
		}
		traceService.trace(1, -1, "SSDD.java", "initialize()", "Service DD = " + serviceDDName + " Dynamic Library = " + dynamicLibraryName);
	}

	/**
	 * Returns the name of the jar entry holding the service deployment descriptor.
	 */
	public String getServiceDDName() {
		return serviceDDName;
	}

	/**
	 * Returns the name of the jar entry holding the native library of the service, or null.
	 */
	public String getDynamicLibraryName() {
		return dynamicLibraryName;
	}

	private static String getText(Document document, String tagName) {
		NodeList nodeList = document.getElementsByTagName(tagName);
		String text = (nodeList.getLength() == 0) ? null : nodeList.item(0).getTextContent().trim();
		return (text == null || text.length() == 0) ? null : text;
	}
}
