/*
 * Installs resource adaptor jars built in a temporary directory through ResourceAdaptorDeployer,
 * and creates adaptors from them through ResourceAdaptorManagerImpl. Before each test the deployer
 * and the manager are given references to each other, deployer first. The deployer gets a proxy
 * DbAccessService that records the SQL of each executeUpdate and returns null from every other
 * method. A successful install copies the jar under ra/<name>/ and writes one INSERT. For the two
 * refused jars the test checks that no directory and no SQL are left.
 */
package com.torreren.bayprocessor.slee.resourceadaptordeployment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.httpra.HttpRA;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceAdaptorDeploymentTest {

	@TempDir
	Path dir;

	List<String> updates = new ArrayList<>();
	ResourceAdaptorDeployer deployer = new ResourceAdaptorDeployer();
	ResourceAdaptorManagerImpl manager = new ResourceAdaptorManagerImpl();

	@BeforeEach
	void initializeDeployerAndManager() throws Exception {
		BaseContext.setTraceService(new TraceServiceImpl());
		// the database only records the statements; it has no installed resource adaptors to restore
		DbAccessService db = (DbAccessService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { DbAccessService.class }, (proxy, method, args) -> {
					// Only executeUpdate is answered: its SQL string is recorded and one affected
					// row is returned.
					if (method.getName().equals("executeUpdate")) {
						updates.add((String) args[0]);
						return 1;
					}
					return null;
				});
		Files.createDirectories(dir.resolve("ra"));
		// The ra directory must exist first. Its path is passed as a string ending in a separator,
		// since installed jars land in ra/<name>/<jar>.
		deployer.initialize(db, BaseContext.getTraceService(), manager, dir.resolve("ra") + "/", 7);
		manager.initialize(deployer);
	}

	/**
	 * Writes a jar whose manifest attribute Xml-File-Name names its single entry,
	 * ra-descriptor.xml, which holds the given descriptor text in UTF-8.
	 */
	Path raJar(String name, String descriptor) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Xml-File-Name", "ra-descriptor.xml");
		Path jar = dir.resolve(name);
		try (OutputStream os = Files.newOutputStream(jar); JarOutputStream jos = new JarOutputStream(os, manifest)) {
			jos.putNextEntry(new JarEntry("ra-descriptor.xml"));
			jos.write(descriptor.getBytes(StandardCharsets.UTF_8));
			jos.closeEntry();
		}
		return jar;
	}

	/**
	 * A descriptor of type 4, version 1.0, supporting version 1.1. A null class name leaves out
	 * the resourceadaptor-class element.
	 */
	static String descriptor(String className) {
		return "<resourceadaptor-descriptor>"
				+ "<resourceadaptor-type>4</resourceadaptor-type>"
				+ "<resourceadaptor-major-version>1</resourceadaptor-major-version>"
				+ "<resourceadaptor-minor-version>0</resourceadaptor-minor-version>"
				+ (className == null ? "" : "<resourceadaptor-class>" + className + "</resourceadaptor-class>")
				+ "<supported-version><major-version>1</major-version><minor-version>1</minor-version></supported-version>"
				+ "</resourceadaptor-descriptor>";
	}

	@Test
	void installsParsesAndCreatesTheResourceAdaptor() throws Exception {
		Path jar = raJar("httpra.jar", descriptor(HttpRA.class.getName()));

		ResourceAdaptorDescriptor installed = deployer.install(jar.toUri().toURL(), "HttpRA");
		assertTrue(Files.exists(dir.resolve("ra/HttpRA/httpra.jar")));
		assertEquals(1, updates.size());
		// The single INSERT carries type, major version, minor version, name and source jar URL,
		// in that order.
		assertTrue(updates.get(0).startsWith("INSERT INTO RESOURCEADAPTOR VALUES(4,1,0,'HttpRA','" + jar.toUri().toURL()), updates.get(0));
		// the same name again is refused, and the installed adaptor keeps its jar
		assertThrows(ResourceAdaptorDeploymentException.class, () -> deployer.install(jar.toUri().toURL(), "HttpRA"));
		assertTrue(Files.exists(dir.resolve("ra/HttpRA/httpra.jar")));

		// its own version and the supported one are found; another is not
		assertSame(installed, deployer.getSupportedResourceAdaptorDescriptor(4, 1, 1));
		// Type 4 at version 2.0 matches neither the installed 1.0 nor the supported 1.1.
		assertThrows(UnrecognisedResourceAdaptorTypeException.class, () -> deployer.getSupportedResourceAdaptorDescriptor(4, 2, 0));

		// Two adaptors of the same type and version get distinct hash values. The first is found
		// by its hash, is an HttpRA bound to that same ID, and reports state 3.
		ResourceAdaptorID first = manager.createResourceAdaptor(4, 1, 0);
		ResourceAdaptorID second = manager.createResourceAdaptor(4, 1, 0);
		assertFalse(first.getResourceAdaptorHashValue() == second.getResourceAdaptorHashValue());
		ResourceAdaptorSLEEInterface ra = manager.getResourceAdaptor(first.getResourceAdaptorHashValue());
		assertTrue(ra instanceof HttpRA);
		assertSame(first, ra.getResourceAdaptorID());
		assertEquals(3, ra.getState());
		// Through the ResourceAdaptorManager interface the adaptor is also found by type and
		// version.
		assertTrue(((ResourceAdaptorManager) manager).getResourceAdaptor(4, 1, 0) instanceof HttpRA);
	}

	@Test
	void rejectsADescriptorWithoutAResourceAdaptorClassAndCleansUp() throws Exception {
		Path noClass = raJar("noclass.jar", descriptor(null));
		Path notAnRa = raJar("string.jar", descriptor(String.class.getName()));

		// Both jars are refused: one lacks a class, the other names String, which is not an
		// adaptor. The test then checks that no directory or SQL remains and that 4.1.0 cannot be
		// created.
		assertThrows(ResourceAdaptorDeploymentException.class, () -> deployer.install(noClass.toUri().toURL(), "NoClass"));
		assertThrows(ResourceAdaptorDeploymentException.class, () -> deployer.install(notAnRa.toUri().toURL(), "NotAnRa"));
		assertFalse(Files.exists(dir.resolve("ra/NoClass")));
		assertFalse(Files.exists(dir.resolve("ra/NotAnRa")));
		assertTrue(updates.isEmpty());
		assertThrows(UnrecognisedResourceAdaptorTypeException.class, () -> manager.createResourceAdaptor(4, 1, 0));
	}
}
