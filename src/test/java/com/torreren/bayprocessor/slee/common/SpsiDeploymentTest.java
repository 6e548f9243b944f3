package com.torreren.bayprocessor.slee.common;

import static com.torreren.bayprocessor.slee.common.SleeStartTest.spsi;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Deploys the README's example service (target/services/RouteService.jar) through the SPSI agent of a SLEE started
 * with the README's commands, calling the agent with BayManager's operator command as the README does.
 */
public class SpsiDeploymentTest {

	/**
	 * Taken from a free local socket; both processes get it as BM_PORT and every operator command
	 * connects to it.
	 */
	private String port;
	/**
	 * The reader thread of the started process appends lines while the test thread scans them,
	 * hence the copy-on-write list.
	 */
	private final List<String> bayManagerOut = new CopyOnWriteArrayList<>();
	private Process bayManager;
	private Process slee;

	@BeforeEach
	void start() throws Exception {
		// Rows left by an earlier failed run would otherwise be restored when the SLEE starts.
		clearServices();
		try (ServerSocket s = new ServerSocket(0)) {
			port = "" + s.getLocalPort();
		}
		bayManager = SleeStartTest.start(port, "", bayManagerOut, "bin/baymanager");
		SleeStartTest.waitFor(bayManagerOut, "serving BayManager/Admin");
		startSlee();
	}

	@AfterEach
	void stop() throws Exception {
		SleeStartTest.stop(slee, bayManager);
		clearServices();
	}

	@Test
	void installsActivatesAndUninstallsTheExampleService() throws Exception {
		assertEquals("OK", spsi(port, 0, "install", "RouteService", "file:target/services/RouteService.jar"));
		assertTrue(bayManagerOut.contains("BayManager: subsystem 101 added alarm ROUTE_NUMBER_MISSING500 = 10001"),
				bayManagerOut.toString());
		assertTrue(spsi(port, 0, "getServiceAllUsageParam", "5000001", "false").contains("paramName=CALLS_ROUTED"));
		spsi(port, 0, "start", "5000001");
		spsi(port, 0, "activate", "5000001");
		assertEquals("ACTIVE", spsi(port, 0, "getServiceState", "5000001"));

		// Expected exit status 1: an active service cannot be uninstalled, so it is taken down by
		// deactivate, then stop, then uninstall.
		spsi(port, 1, "uninstall", "5000001");
		spsi(port, 0, "deactivate", "5000001");
		spsi(port, 0, "stop", "5000001");
		spsi(port, 0, "uninstall", "5000001");
		assertEquals("[]", spsi(port, 0, "getAllServices"));
		assertTrue(bayManagerOut.contains("BayManager: subsystem 101 deleted alarms ROUTE_NUMBER_MISSING500"));
		assertFalse(new File("target/slee/services/RouteService").exists());
	}

	@Test
	void failedInstallLeavesNothingAndUpdatedVersionsComeBackInTheirStates() throws Exception {
		// a stored service whose jar is gone fails at the restart, and the services after it are restored all the same
		try (Connection c = DriverManager.getConnection(
				"jdbc:mariadb://127.0.0.1/slee?user=root&sessionVariables=sql_mode=ORACLE")) {
			c.createStatement().executeUpdate("INSERT INTO SERVICE VALUES (499, 'Gone', 0, 'file:Gone.jar',"
					+ " 'jar:file:target/slee/services/Gone/Gone.jar!/', 'd', 101)");
		}
		// a descriptor without an auto-clear alarm fails after the service was registered with usage and BayManager
		File bad = badJar();
		// The install fails with status 1, and the checks below show its directory is gone and its
		// sub component withdrawn from BayManager again, which leaves that id for the RouteService
		// install that follows.
		spsi(port, 1, "install", "Bad", "file:" + bad.getPath());
		assertFalse(new File("target/slee/services/Bad").exists());
		assertTrue(bayManagerOut.contains("BayManager: subsystem 101 deleted sub component 5000001"));
		spsi(port, 1, "install", "Missing", "file:target/services/NoSuch.jar");
		assertFalse(new File("target/slee/services/Missing").exists());

		spsi(port, 0, "install", "RouteService", "file:target/services/RouteService.jar");
		spsi(port, 0, "start", "5000001");
		spsi(port, 0, "activate", "5000001");
		spsi(port, 0, "update", "5000001", "file:target/services/RouteService-2.jar", "RouteService_2");

		SleeStartTest.stop(slee);
		// Cleared so the RUNNING wait in startSlee matches the new SLEE's line, not the one from
		// before the restart.
		bayManagerOut.clear();
		startSlee();
		String services = spsi(port, 0, "getAllServices");
		// After the update the new version comes back ACTIVE and the replaced version READY, even
		// with the unloadable row read before them.
		assertTrue(services.contains("serviceId=5000002, serviceState=ACTIVE"), services);
		assertTrue(services.contains("serviceId=5000001, serviceState=READY"), services);
	}

	private void startSlee() throws Exception {
		slee = SleeStartTest.start(port, "", new CopyOnWriteArrayList<>(), "bin/slee");
		SleeStartTest.waitFor(bayManagerOut, "subsystem 101 state RUNNING");
	}

	private static File badJar() throws Exception {
		File bad = File.createTempFile("Bad", ".jar");
		bad.deleteOnExit();
		// The stream is closed at once because no entries are added beyond the copied ones.
		exampleJar(bad, d -> d.replace("</trap-category>", "</trap-category><auto-clear>1</auto-clear>")).close();
		return bad;
	}

	/** The example service's jar copied to jar with its descriptor changed, open for more entries (the caller closes it). */
	public static JarOutputStream exampleJar(File jar, UnaryOperator<String> descriptor) throws Exception {
		// Only the output stream outlives this block; the source jar is closed on return.
		try (JarFile in = new JarFile("target/services/RouteService.jar")) {
			JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), in.getManifest());
			for (Enumeration<JarEntry> e = in.entries(); e.hasMoreElements();) {
				JarEntry entry = e.nextElement();
				// The manifest is already written by the JarOutputStream constructor, so copying
				// META-INF entries again would duplicate it; signature files are dropped with it.
				if (entry.getName().startsWith("META-INF/")) continue;
				byte[] data = in.getInputStream(entry).readAllBytes();
				// Only the descriptor passes through the caller's function, decoded and re-encoded
				// with the platform charset; each entry is written as a new JarEntry so its size
				// and compression are worked out again.
				if (entry.getName().equals("route-service.xml")) data = descriptor.apply(new String(data)).getBytes();
				out.putNextEntry(new JarEntry(entry.getName()));
				out.write(data);
			}
			return out;
		}
	}

	/**
	 * Empties the four tables entirely, not just this test's rows, and removes the known service
	 * directories one level deep: their files first, then the directory itself.
	 */
	public static void clearServices() throws Exception {
		try (Connection c = DriverManager.getConnection(
				"jdbc:mariadb://127.0.0.1/slee?user=root&sessionVariables=sql_mode=ORACLE")) {
			c.createStatement().executeUpdate("DELETE FROM SERVICE");
			c.createStatement().executeUpdate("DELETE FROM SERVICE_PROFILE");
			c.createStatement().executeUpdate("DELETE FROM SUBSCRIPTION");
			c.createStatement().executeUpdate("DELETE FROM SUBSCRIBER");
		}
		for (String dir : new String[] { "RouteService", "RouteService_2", "RouteService600" }) {
			File d = new File("target/slee/services/" + dir);
			if (d.exists()) {
				for (File f : d.listFiles()) f.delete();
				d.delete();
			}
		}
	}
}
