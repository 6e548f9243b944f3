package com.torreren.bayprocessor.slee.ccmproxy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ccm.CcmStandIn;
import com.torreren.bayprocessor.slee.common.SleeStartTest;
import com.torreren.bayprocessor.slee.common.SpsiDeploymentTest;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A call from a CCM peer (the CCM stand-in on the BayTalk peer framing) through the SLEE's own bpCCMP and
 * dispatcher: BayManager's stand-in and the SLEE as the README starts them, bpCCMP installed and started while the
 * CCM is not up yet (its connection fails), then the CCM comes up and reports RUNNING, the SLEE connects, and a
 * call to a number nobody is subscribed for gets the SLEE's own CONTINUE_PROCESSING and SERVICE_COMPLETE; with the
 * example service active and a subscriber for the dialled number, the service routes the call (ROUTE_CALL) and
 * completes when the call is disconnected.
 */
class CcmCallTest {

	@TempDir
	Path dir;

	List<String> ccmOut = new CopyOnWriteArrayList<>();

	@Test
	void callsFromTheCcmReachTheSubscribedServiceOrGetContinueProcessing() throws Exception {
		String port = freePort();
		String ccmPort = freePort();
		Path parameters = dir.resolve("parameters");
		Files.writeString(parameters, Files.readString(Paths.get("stubs/baymanager/parameters"))
				.replaceAll("(?m)^201 1\\.3\\.2 .*$", "201 1.3.2 " + ccmPort));
		List<String> bayManagerOut = new CopyOnWriteArrayList<>();
		Process bayManager = SleeStartTest.start(port, "", bayManagerOut, "bin/baymanager", "-f", parameters.toString());
		Process slee = null;
		CcmStandIn ccm = new CcmStandIn(201, "127.0.0.1", Integer.parseInt(ccmPort)) {
			protected void out(String s) {
				ccmOut.add(s);
			}
		};
		// Leftovers of an earlier run are removed before the SLEE starts, so the install of bpCCMP
		// below starts from the schema as loaded.
		removeInstalledCcmProxy();
		SpsiDeploymentTest.clearServices();
		try {
			SleeStartTest.waitFor(bayManagerOut, "serving BayManager/Admin");
			slee = SleeStartTest.start(port, "", new CopyOnWriteArrayList<>(), "bin/slee");
			SleeStartTest.waitFor(bayManagerOut, "subsystem 101 state RUNNING");
			SleeStartTest.operatorCommand(port, 0, "ra", "installResourceAdaptor", "bpCCMP", "file:target/ra/bpCCMP.jar");
			String ccmProxy = SleeStartTest.operatorCommand(port, 0, "ra", "startResourceAdaptor", "2", "1", "2");

			ccm.listen();
			SleeStartTest.operatorCommand(port, 0, "agent", "notifyComponentStateChanged", "201", "Subsystem_CMM", "ComponentState_RUNNING");
			SleeStartTest.waitFor(ccmOut, "SLEE 101 negotiated version 1 for sub-component 4000");
			SleeStartTest.waitFor(bayManagerOut, "subsystem 101 link to 201 ConnectionState_UP");

			// No service or subscriber exists yet, so the SLEE answers the call itself (opSource
			// 0).
			ccm.command("call t1 5550001 5550002 5550002".split(" "));
			SleeStartTest.waitFor(ccmOut, "<- SLEE 101 CALL_PROCESS CONTINUE_PROCESSING call t1 conn 0 seq 1.1 opSource 0 (SLEE)");
			SleeStartTest.waitFor(ccmOut, "<- SLEE 101 CALL_PROCESS SERVICE_COMPLETE call t1");

			// the example service and a copy of it as service 600 (routing to 7770100), both active, and a subscriber
			// for the numbers 555... of the example and one for 777... of 600: each call is routed by its own service
			File other = dir.resolve("RouteService600.jar").toFile();
			// The copy differs from the example only in id 600, name and route number; close()
			// ends the jar that exampleJar leaves open.
			SpsiDeploymentTest.exampleJar(other, d -> d.replace("<service-id>500", "<service-id>600")
					.replace("<service-name>RouteService<", "<service-name>RouteService600<").replace("5550100", "7770100")).close();
			SleeStartTest.operatorCommand(port, 0, "spsi", "install", "RouteService", "file:target/services/RouteService.jar");
			SleeStartTest.operatorCommand(port, 0, "spsi", "install", "RouteService600", "file:" + other);
			for (String id : new String[] { "5000001", "6000001" }) {
				SleeStartTest.operatorCommand(port, 0, "spsi", "start", id);
				SleeStartTest.operatorCommand(port, 0, "spsi", "activate", id);
			}
			try (Connection c = DriverManager.getConnection(
					"jdbc:mariadb://127.0.0.1/slee?user=root&sessionVariables=sql_mode=ORACLE")) {
				c.createStatement().executeUpdate("INSERT INTO SUBSCRIBER VALUES (1, 'sub1', 1), (2, 'sub2', 1)");
				c.createStatement().executeUpdate("INSERT INTO SUBSCRIPTION VALUES (1, 500, '[{\"prefix\":\"555\",\"status\":1}]'),"
						+ " (2, 600, '[{\"prefix\":\"777\",\"status\":1}]')");
			}
			// Runs after the inserts, so the reloaded tree holds both subscriptions.
			SleeStartTest.operatorCommand(port, 0, "spsi", "reloadTree");
			// The dialled 5550002 matches prefix 555 of service 500; 7770002 below matches 777 of
			// service 600.
			ccm.command("call t2 4441000 5550002 5550002".split(" "));
			SleeStartTest.waitFor(ccmOut, "CALL_PROCESS ROUTE_CALL call t2 conn 0 seq 1.1 opSource 1 (service) routed to 5550100");
			ccm.command("call t3 4441000 7770002 7770002".split(" "));
			SleeStartTest.waitFor(ccmOut, "CALL_PROCESS ROUTE_CALL call t3 conn 0 seq 1.1 opSource 1 (service) routed to 7770100");
			ccm.command("event t2 disconnected noblock".split(" "));
			SleeStartTest.waitFor(ccmOut, "<- SLEE 101 CALL_PROCESS SERVICE_COMPLETE call t2");

			// with every completed call forgotten by its FT_ACK, the operator stops bpCCMP
			ccm.command("event t3 disconnected noblock".split(" "));
			SleeStartTest.waitFor(ccmOut, "<- SLEE 101 CALL_PROCESS SERVICE_COMPLETE call t3");
			// Each FT_ACK lets the SLEE forget its call; the loop polls slee.log every 100 ms, for
			// up to about 10 s, until the active calls reach 0.
			for (String call : new String[] { "t1", "t2", "t3" }) ccm.command(new String[] { "ftack", call });
			for (int i = 0; !new String(Files.readAllBytes(Paths.get("target/slee/log/slee.log"))).contains("Decrementing active calls to 0"); i++) {
				assertTrue(i < 100, "calls left");
				Thread.sleep(100);
			}
			// bpCCMP is stopped only once no call is active.
			SleeStartTest.operatorCommand(port, 0, "ra", "stopResourceAdaptor", ccmProxy);
		} finally {
			// Cleanup runs after the processes are stopped, so nothing running holds the bpCCMP
			// row or files.
			ccm.close();
			SleeStartTest.stop(slee, bayManager);
			removeInstalledCcmProxy();
			SpsiDeploymentTest.clearServices();
		}
	}

	/** The schema as loaded: bpCCMP not installed (the agent's uninstall fails on a running bpCCMP). */
	static void removeInstalledCcmProxy() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1/slee?user=root")) {
			c.createStatement().executeUpdate("DELETE FROM RESOURCEADAPTOR WHERE RESOURCEADAPTOR_NAME = 'bpCCMP'");
		}
		Path dir = Paths.get("target/slee/ra/bpCCMP");
		if (Files.exists(dir)) {
			try (Stream<Path> files = Files.walk(dir)) {
				// Files.walk lists a directory before its contents; reverse order deletes children
				// first, so each directory is empty when deleted.
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	/**
	 * The socket is closed before returning, so the started process can bind the port.
	 */
	static String freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return "" + s.getLocalPort();
		}
	}
}
