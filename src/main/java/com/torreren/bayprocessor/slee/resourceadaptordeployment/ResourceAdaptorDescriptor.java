/*
 * Reads a resource adaptor jar's XML descriptor into a type, a version and a list of supported
 * versions, then loads the named class from the jar and checks that it implements
 * ResourceAdaptorSLEEInterface. initialize must succeed before any other method is used, since the
 * getters and createResourceAdaptor read the fields it sets. Afterwards callers match versions
 * with supportsVersion, create instances with createResourceAdaptor and number them with
 * getNextResourceAdaptorInstanceNumber. The name is set separately by the caller.
 */
package com.torreren.bayprocessor.slee.resourceadaptordeployment;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.JarClassLoader;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Descriptor of an installed resource adaptor jar. The jar's manifest names its descriptor entry
 * (attribute Xml-File-Name), which reads:
 * <pre>
 * &lt;resourceadaptor-descriptor&gt;
 *   &lt;resourceadaptor-type&gt;2&lt;/resourceadaptor-type&gt;
 *   &lt;resourceadaptor-major-version&gt;1&lt;/resourceadaptor-major-version&gt;
 *   &lt;resourceadaptor-minor-version&gt;2&lt;/resourceadaptor-minor-version&gt;
 *   &lt;resourceadaptor-class&gt;com.torreren.bayprocessor.slee.ccmproxy.bpCCMP&lt;/resourceadaptor-class&gt;
 *   &lt;supported-version&gt;&lt;major-version&gt;1&lt;/major-version&gt;&lt;minor-version&gt;1&lt;/minor-version&gt;&lt;/supported-version&gt;
 * &lt;/resourceadaptor-descriptor&gt;
 * </pre>
 * The resource adaptor supports its own version and those of its optional supported-version entries.
 * Its class is loaded through a JarClassLoader of the jar and must implement ResourceAdaptorSLEEInterface.
 */
public class ResourceAdaptorDescriptor {

	/**
	 * Not read from the descriptor; stays null until setResourceAdaptorName is called.
	 */
	private String resourceAdaptorName;
	private int resourceAdaptorType;
	private int resourceAdaptorMajorVersion;
	private int resourceAdaptorMinorVersion;
	/**
	 * One {major, minor} pair per row; row 0 is the adaptor's own version.
	 */
	private int[][] supportedVersions;
	private JarClassLoader jarClassLoader;
	private Class resourceAdaptorClass;
	/**
	 * Last instance number handed out; 0 means none has been handed out yet.
	 */
	private int resourceAdaptorInstanceNumber = 0;

	/**
	 * Reads the descriptor of the resource adaptor jar at the given jar URL and loads the resource adaptor class.
	 */
	public void initialize(String jarFileURL) throws ResourceAdaptorDeploymentException {
		if (1 >= TraceServiceImpl.getCurrentLevel())
			BaseContext.getTraceService().trace(1, -1, "ResourceAdaptorDescriptor.java", "initialize()", "Reading ResourceAdaptor descriptor of " + jarFileURL);

		Document document = null;
		URL url = null;
		JarFile jarFile = null;
		try {
			url = new URL(jarFileURL);
			JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
			// Turning caches off makes getJarFile return a JarFile owned by this call, so closing
			// it in the finally block does not close a copy shared with other users of the same
			// URL.
			jarConnection.setUseCaches(false);
			String xmlFileName = jarConnection.getMainAttributes().getValue("Xml-File-Name");
			jarFile = jarConnection.getJarFile();
			// A manifest without the Xml-File-Name attribute and a name with no matching entry
			// both lead to the same exception below.
			JarEntry jarEntry = (xmlFileName == null) ? null : jarFile.getJarEntry(xmlFileName);
			if (jarEntry == null) {
				throw new ResourceAdaptorDeploymentException("THE XML FILE " + xmlFileName + " DOES NOT EXIST IN THE JAR PACKAGE " + jarFileURL);
			}
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// External entities are not resolved, so parsing reads only what the descriptor entry
			// itself contains.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			InputStream inputStream = jarFile.getInputStream(jarEntry);
			document = docBuilder.parse(inputStream);
			inputStream.close();
		} catch (ResourceAdaptorDeploymentException e) {
			throw e;
		} catch (Exception e) {
			throw new ResourceAdaptorDeploymentException("ERROR IN READING THE RESOURCEADAPTOR DESCRIPTOR OF " + jarFileURL + "::" + e.getMessage());
		} finally {
			try {
				// Close failures are ignored, because by now either the document is parsed or an
				// exception is already on its way.
				if (jarFile != null) jarFile.close();
			} catch (Exception e) {
			}
		}

		// Reached only with a parsed document, since each failure above throws. getIntValue takes
		// the first matching descendant, so for the sample descriptor this gives type 2 and
		// version 1.2.
		resourceAdaptorType = getIntValue(document.getDocumentElement(), "resourceadaptor-type");
		resourceAdaptorMajorVersion = getIntValue(document.getDocumentElement(), "resourceadaptor-major-version");
		resourceAdaptorMinorVersion = getIntValue(document.getDocumentElement(), "resourceadaptor-minor-version");
		String className = getText(document.getDocumentElement(), "resourceadaptor-class");
		if (className == null) {
			throw new ResourceAdaptorDeploymentException("Mandatory Tag <resourceadaptor-class> Not Specified");
		}

		// For the sample descriptor the list ends as {{1,2},{1,1}}: the own version first, then
		// each supported-version element in document order.
		ArrayList versions = new ArrayList();
		versions.add(new int[] { resourceAdaptorMajorVersion, resourceAdaptorMinorVersion });
		NodeList supportedList = document.getElementsByTagName("supported-version");
		for (int i = 0; i < supportedList.getLength(); i++) {
			Element supported = (Element) supportedList.item(i);
			versions.add(new int[] { getIntValue(supported, "major-version"), getIntValue(supported, "minor-version") });
		}
		supportedVersions = (int[][]) versions.toArray(new int[versions.size()][]);

		// Built from the jar URL rather than the closed JarFile, so class loading does not depend
		// on the descriptor reading above.
		jarClassLoader = new JarClassLoader(url);
		try {
			resourceAdaptorClass = jarClassLoader.loadClass(className);
		} catch (Throwable e) {
			throw new ResourceAdaptorDeploymentException("FAILED TO LOAD THE RESOURCEADAPTOR CLASS " + className + "::" + e);
		}
		// Checked here so the cast in createResourceAdaptor cannot fail.
		if (!ResourceAdaptorSLEEInterface.class.isAssignableFrom(resourceAdaptorClass)) {
			throw new ResourceAdaptorDeploymentException("THE CLASS " + className + " IS NOT A ResourceAdaptorSLEEInterface");
		}

		if (1 >= TraceServiceImpl.getCurrentLevel())
			BaseContext.getTraceService().trace(1, -1, "ResourceAdaptorDescriptor.java", "initialize()", "ResourceAdaptor Type = " + resourceAdaptorType
					+ " Version = " + resourceAdaptorMajorVersion + "." + resourceAdaptorMinorVersion + " Class = " + className);
	}

	/**
	 * Creates a new instance of the resource adaptor.
	 */
	public ResourceAdaptorSLEEInterface createResourceAdaptor() throws UnrecognisedResourceAdaptorTypeException {
		try {
			// Needs an accessible no-argument constructor; each call gives a new object.
			return (ResourceAdaptorSLEEInterface) resourceAdaptorClass.newInstance();
		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel())
				BaseContext.getTraceService().trace(5, -1, "ResourceAdaptorDescriptor.java", "createResourceAdaptor()", "Could not create the ResourceAdaptor " + resourceAdaptorClass.getName() + "::" + e);
			throw new UnrecognisedResourceAdaptorTypeException("Could not create the ResourceAdaptor " + resourceAdaptorClass.getName() + "::" + e);
		}
	}

	/**
	 * Returns the instance number for the next instance created of this resource adaptor.
	 */
	public synchronized int getNextResourceAdaptorInstanceNumber() {
		// Pre-increment under synchronization gives concurrent callers distinct numbers, starting
		// at 1.
		return ++resourceAdaptorInstanceNumber;
	}

	/**
	 * Both parts must match exactly; with {{1,2},{1,1}}, (1,1) is supported and (1,3) or (2,1) are
	 * not.
	 */
	public boolean supportsVersion(int majorVersion, int minorVersion) {
		for (int i = 0; i < supportedVersions.length; i++) {
			if (supportedVersions[i][0] == majorVersion && supportedVersions[i][1] == minorVersion)
				return true;
		}
		return false;
	}

	/**
	 * Returns the supported versions as {major, minor} pairs, the resource adaptor's own version first.
	 */
	public int[][] getSupportedVersions() {
		return supportedVersions;
	}

	public JarClassLoader getJarClassLoader() {
		return jarClassLoader;
	}

	public int getResourceAdaptorType() {
		return resourceAdaptorType;
	}

	public int getResourceAdaptorMajorVersion() {
		return resourceAdaptorMajorVersion;
	}

	public int getResourceAdaptorMinorVersion() {
		return resourceAdaptorMinorVersion;
	}

	public String getResourceAdaptorName() {
		return resourceAdaptorName;
	}

	public void setResourceAdaptorName(String resourceAdaptorName) {
		this.resourceAdaptorName = resourceAdaptorName;
	}

	/**
	 * Absent, empty or blank tag text raises the mandatory-tag error; text such as "1.2" raises
	 * the invalid-value error.
	 */
	private static int getIntValue(Element element, String tagName) throws ResourceAdaptorDeploymentException {
		String text = getText(element, tagName);
		if (text == null) {
			throw new ResourceAdaptorDeploymentException("Mandatory Tag <" + tagName + "> Not Specified");
		}
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new ResourceAdaptorDeploymentException("Invalid Value Specified For The Tag <" + tagName + ">: " + text);
		}
	}

	private static String getText(Element element, String tagName) {
		NodeList nodeList = element.getElementsByTagName(tagName);
		// Only the first matching descendant counts, and surrounding whitespace is trimmed, so " 7
		// " yields "7" and whitespace alone yields null.
		String text = (nodeList.getLength() == 0) ? null : nodeList.item(0).getTextContent().trim();
		return (text == null || text.length() == 0) ? null : text;
	}
}
