package com.torreren.bayprocessor.slee.ccmproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ccm.CcmStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A call from a CCM peer (the CCM stand-in on the BayTalk peer framing) through the SLEE's own bpCCMP and
 * dispatcher: BayManager's stand-in and the SLEE as the README starts them, bpCCMP installed and started while the
 * CCM is not up yet (its connection fails), then the CCM comes up and reports RUNNING, the SLEE connects, and a
 * call to a number nobody is subscribed for gets the SLEE's own CONTINUE_PROCESSING and SERVICE_COMPLETE.
 */
class CcmCallTest {

	@TempDir
	Path dir;

	List<String> ccmOut = new CopyOnWriteArrayList<>();

	@Test
	void callFromTheCcmGetsContinueProcessing() throws Exception {
		String port = freePort();
		String ccmPort = freePort();
		Path parameters = dir.resolve("parameters");
		Files.writeString(parameters, Files.readString(Paths.get("stubs/baymanager/parameters"))
				.replaceAll("(?m)^201 1\\.3\\.2 .*$", "201 1.3.2 " + ccmPort));
		List<String> bayManagerOut = new CopyOnWriteArrayList<>();
		Process bayManager = start(port, bayManagerOut, "bin/baymanager", "-f", parameters.toString());
		Process slee = null;
		CcmStandIn ccm = new CcmStandIn(201, "127.0.0.1", Integer.parseInt(ccmPort)) {
			protected void out(String s) {
				ccmOut.add(s);
			}
		};
		removeInstalledCcmProxy();
		try {
			waitFor(bayManagerOut, "serving BayManager/Admin");
			slee = start(port, new CopyOnWriteArrayList<>(), "bin/slee");
			waitFor(bayManagerOut, "subsystem 101 state RUNNING");
			assertEquals(0, command(port, "ra", "installResourceAdaptor", "bpCCMP", "file:target/ra/bpCCMP.jar"));
			assertEquals(0, command(port, "ra", "startResourceAdaptor", "2", "1", "2"));

			ccm.listen();
			assertEquals(0, command(port, "agent", "notifyComponentStateChanged", "201", "Subsystem_CMM", "ComponentState_RUNNING"));
			waitFor(ccmOut, "SLEE 101 negotiated version 1 for sub-component 4000");
			waitFor(bayManagerOut, "subsystem 101 link to 201 ConnectionState_UP");

			ccm.command("call t1 5550001 5550002 5550002".split(" "));
			waitFor(ccmOut, "<- SLEE 101 CALL_PROCESS CONTINUE_PROCESSING call t1 conn 0 seq 1.1 opSource 0 (SLEE)");
			waitFor(ccmOut, "<- SLEE 101 CALL_PROCESS SERVICE_COMPLETE call t1");
		} finally {
			ccm.close();
			if (slee != null) {
				slee.destroy();
				slee.waitFor(30, TimeUnit.SECONDS);
			}
			bayManager.destroy();
			bayManager.waitFor(30, TimeUnit.SECONDS);
			removeInstalledCcmProxy();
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
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	static String freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return "" + s.getLocalPort();
		}
	}

	static int command(String port, String... args) throws Exception {
		List<String> cmd = new java.util.ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"),
				"baymanager.BayManagerCommand", "127.0.0.1", port));
		cmd.addAll(List.of(args));
		Process command = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		command.getInputStream().readAllBytes();
		return command.waitFor();
	}

	static Process start(String port, List<String> out, String... command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("BM_PORT", port);
		Process process = builder.start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) out.add(line);
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		return process;
	}

	static void waitFor(List<String> out, String text) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (out.stream().anyMatch(l -> l.contains(text))) return;
			Thread.sleep(100);
		}
		throw new AssertionError("no \"" + text + "\" in " + out);
	}
}
