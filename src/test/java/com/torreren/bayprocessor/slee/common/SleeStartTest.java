package com.torreren.bayprocessor.slee.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Starts the BayManager stand-in and the SLEE with the README's commands (bin/baymanager, bin/slee, against the
 * MariaDB schema that .ci/run loads), waits until the SLEE reports RUNNING, asks the SPSI agent through the
 * operator command, and stops the SLEE.
 */
public class SleeStartTest {

	@ParameterizedTest
	@CsvSource({ "SPSI, bound SLEE_101/1", "EMS, registered its service management" })
	void startsToRunningInEachDeploymentMode(String mode, String registration) throws Exception {
		String port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = "" + s.getLocalPort();
		}
		List<String> bayManagerOut = new CopyOnWriteArrayList<>();
		Process bayManager = start(port, "", bayManagerOut, "bin/baymanager");
		Process slee = null;
		try {
			waitFor(bayManagerOut, "serving BayManager/Admin");
			slee = start(port, "-Dsvc.deply.mode=" + mode, new CopyOnWriteArrayList<>(), "bin/slee");
			waitFor(bayManagerOut, "subsystem 101 state RUNNING");
			assertTrue(bayManagerOut.stream().anyMatch(l -> l.endsWith(registration)), bayManagerOut.toString());
			assertTrue(bayManagerOut.contains("BayManager: bound SLEE_101/2"), bayManagerOut.toString());
			assertTrue(bayManagerOut.stream().anyMatch(l -> l.startsWith("BayManager: subsystem 101 set 1.3.2 = ")));

			if (mode.equals("SPSI")) {
				String usage = spsi(port, 0, "getAllUsageParam", "false");
				assertTrue(usage.contains("paramName=PR_SLEE_CALL_COUNT"), usage);
			}
		} finally {
			stop(slee, bayManager);
		}
	}

	/** At debug level the start writes its configuration, passwords too, to /tmp/prop: for this user's eyes only. */
	@Test
	void configurationSnapshotIsReadableByItsOwnerAlone() throws Exception {
		TraceServiceImpl trace = new TraceServiceImpl();
		int level = TraceServiceImpl.getCurrentLevel();
		trace.setTraceLevel(-1);
		try {
			new ConfigDb().printProperties();
		} finally {
			trace.setTraceLevel(level);
		}
		assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(Paths.get("/tmp/prop")));
	}

	/** A value of the properties file that holds '=', such as a JDBC URL, is read whole. */
	@Test
	void propertiesValueKeepsItsEqualsSigns(@TempDir Path dir) throws Exception {
		String url = "jdbc:mariadb://127.0.0.1/slee?user=root&sessionVariables=sql_mode=ORACLE";
		Path properties = dir.resolve("slee.properties");
		Files.writeString(properties, "DB_URL=" + url + "\n");
		ConfigDb config = new ConfigDb();
		config.initialize(new String[] { "-p", properties.toString() });
		assertEquals(url, config.getValue("DB_URL"));
	}

	public static Process start(String port, String javaOpts, List<String> out, String... command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("BM_PORT", port);
		builder.environment().put("JAVA_OPTS", javaOpts);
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

	/**
	 * Runs BayManager's operator command (BayManagerCommand) against the naming port with the arguments; checks its
	 * exit status and returns its output.
	 */
	public static String operatorCommand(String port, int status, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"),
				"baymanager.BayManagerCommand", "127.0.0.1", port));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		assertEquals(status, p.waitFor(), String.join(" ", args) + ": " + out);
		return out;
	}

	/** BayManagerCommand ... spsi with the arguments (the SLEE's SPSI agent): operatorCommand. */
	public static String spsi(String port, int status, String... args) throws Exception {
		String[] all = new String[args.length + 1];
		all[0] = "spsi";
		System.arraycopy(args, 0, all, 1, args.length);
		return operatorCommand(port, status, all);
	}

	/** Ends the processes that were started (null: not started). */
	public static void stop(Process... processes) throws Exception {
		for (Process p : processes) {
			if (p == null) continue;
			p.destroy();
			p.waitFor(30, TimeUnit.SECONDS);
		}
	}

	public static void waitFor(List<String> out, String text) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (out.stream().anyMatch(l -> l.contains(text))) return;
			Thread.sleep(100);
		}
		throw new AssertionError("no \"" + text + "\" in " + out);
	}
}
