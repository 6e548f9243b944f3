package com.torreren.bayprocessor.slee.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * Deploys the example service in EMS mode (JAVA_OPTS=-Dsvc.deply.mode=EMS bin/slee) as the README does: BayManager's
 * stand-in serves its jars (target/services/500-1.jar, 500-2.jar) and keeps the states the SLEE reports, the
 * operator command drives the SLEE's EMS agent and ServiceManagement, and a restarted SLEE restores the service.
 */
class EmsDeploymentTest {

	private final List<String> bayManagerOut = new CopyOnWriteArrayList<>();
	private String port;
	private Process slee;

	@Test
	void deploysUpgradesAndRestoresTheExampleService() throws Exception {
		clearServices();
		try (ServerSocket s = new ServerSocket(0)) {
			port = "" + s.getLocalPort();
		}
		// the CCM of the parameters at a port of its own (nobody listens there)
		File parameters = File.createTempFile("parameters", "");
		parameters.deleteOnExit();
		// A port nobody listens on, so bpCCMP's connection to the CCM fails and the test needs no
		// CCM.
		try (ServerSocket s = new ServerSocket(0)) {
			Files.writeString(parameters.toPath(), Files.readString(Paths.get("stubs/baymanager/parameters"))
					.replaceAll("(?m)^201 1\\.3\\.2 .*$", "201 1.3.2 " + s.getLocalPort()));
		}
		Process bayManager = SleeStartTest.start(port, "", bayManagerOut, "bin/baymanager", "-f", parameters.getPath());
		try {
			SleeStartTest.waitFor(bayManagerOut, "serving BayManager/Admin");
			startSlee();
			// the service's initial event is one of the CCM proxy's
			command("ra", "installResourceAdaptor", "bpCCMP", "file:target/ra/bpCCMP.jar");
			command("ra", "startResourceAdaptor", "2", "1", "2");
			command("agent", "installServiceNK", "500", "1", "bp.slee.service");
			waitFor("service 500 1 SRV_INSTALLED");
			command("svc", "startService", "500", "1");
			waitFor("service 500 1 SRV_READY");
			// The alarm is registered while the service is only READY, before activation.
			assertTrue(bayManagerOut.contains("BayManager: subsystem 101 added alarm ROUTE_NUMBER_MISSING5000001 = 10001"),
					bayManagerOut.toString());
			command("svc", "activateService", "500", "1");
			waitFor("service 500 1 SRV_ACTIVE");
			assertEquals("[{ServiceId=500, ServiceVersion=1, ServiceState=ServiceState_Active}]",
					command("svc", "getServicesList"));

			command("agent", "upgradeServiceNK", "500", "2", "bp.slee.service");
			waitFor("service 500 2 SRV_READY");
			command("svc", "activateService", "500", "2");
			waitFor("service 500 2 SRV_ACTIVE");
			assertTrue(bayManagerOut.contains("BayManager: subsystem 101 deleted alarms ROUTE_NUMBER_MISSING5000001"));
			assertTrue(bayManagerOut.contains("BayManager: subsystem 101 service 500 1 SRV_UNDEPLOYED"));
			// each result is reported once
			assertEquals(1, bayManagerOut.stream().filter(l -> l.endsWith("service 500 1 SRV_ACTIVE")).count());

			SleeStartTest.stop(slee);
			// Cleared so the waits after the restart match only new lines; an old "SRV_ACTIVE"
			// line would pass at once.
			bayManagerOut.clear();
			startSlee();
			waitFor("service 500 2 SRV_ACTIVE");
			assertTrue(command("svc", "getServicesList").contains("ServiceState=ServiceState_Active"));

			// a service BayManager has no jar for: the start is accepted and reported failed
			assertEquals("OK", command("svc", "startService", "999", "1"));
			waitFor("service 999 1 SRV_ERROR_IN_START");
			// Splitting on "ServiceId=" gives one piece more than there are services, e.g. 2
			// pieces for the single service 500, so 999 is not listed.
			assertEquals(1, command("svc", "getServicesList").split("ServiceId=").length - 1);
		} finally {
			SleeStartTest.stop(slee, bayManager);
			clearServices();
		}
	}

	private void startSlee() throws Exception {
		slee = SleeStartTest.start(port, "-Dsvc.deply.mode=EMS", new CopyOnWriteArrayList<>(), "bin/slee");
		// The text is prefixed with "BayManager: subsystem 101 " by waitFor.
		waitFor("state RUNNING");
	}

	private void waitFor(String text) throws Exception {
		SleeStartTest.waitFor(bayManagerOut, "BayManager: subsystem 101 " + text);
	}

	/** Calls the SLEE's EMS agent or ServiceManagement with the operator command; returns its output. */
	private String command(String... args) throws Exception {
		return SleeStartTest.operatorCommand(port, 0, args);
	}

	/** Services and the CCM proxy as the schema loads them: none. */
	private static void clearServices() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1/slee?user=root")) {
			c.createStatement().executeUpdate("DELETE FROM RESOURCEADAPTOR WHERE RESOURCEADAPTOR_NAME = 'bpCCMP'");
		}
		File ra = new File("target/slee/ra/bpCCMP");
		if (ra.exists()) {
			// Only files directly inside are removed; the directory delete succeeds only if it is
			// then empty.
			for (File f : ra.listFiles()) f.delete();
			ra.delete();
		}
		for (File version : new File[] { new File("target/slee/services/500/1"), new File("target/slee/services/500/2") }) {
			if (version.exists()) {
				for (File f : version.listFiles()) f.delete();
				version.delete();
			}
		}
		// Succeeds only once both version directories are gone.
		new File("target/slee/services/500").delete();
	}
}
