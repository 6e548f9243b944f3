package com.torreren.bayprocessor.slee.ccmproxy;

import static com.torreren.bayprocessor.slee.ccmproxy.CcmCallTest.freePort;
import static com.torreren.bayprocessor.slee.common.SleeStartTest.waitFor;

import ccm.CcmStandIn;
import com.torreren.bayprocessor.slee.common.SleeStartTest;
import com.torreren.bayprocessor.slee.common.SpsiDeploymentTest;
import httpserver.HttpServerStandIn;
import smsagent.SmsAgentStandIn;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * HttpRA and SmsAdaptor used by a deployed service (the test-only AdaptorTestService, started by a call from the
 * CCM stand-in) against the HTTP resource server and SMS agent stand-ins: BayManager's stand-in and the SLEE as the
 * README starts them, bpCCMP and HttpRA installed and started through the RA-deployment agent.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AdaptorsTest {

	/**
	 * BayManager's naming port, passed to each process as BM_PORT and to every operator command.
	 */
	String port;
	String webPort;
	Path dir;
	/**
	 * Thread-safe lists, because reader threads append output lines while waitFor streams over
	 * them.
	 */
	List<String> bayManagerOut = new CopyOnWriteArrayList<>();
	List<String> sleeOut = new CopyOnWriteArrayList<>();
	List<String> ccmOut = new CopyOnWriteArrayList<>();
	List<String> httpOut = new CopyOnWriteArrayList<>();
	List<String> smsOut = new CopyOnWriteArrayList<>();
	/**
	 * Output of the command that started HttpRA, passed back as-is to stopResourceAdaptor in
	 * stopAll.
	 */
	String httpRa;
	Process bayManager;
	Process slee;
	CcmStandIn ccm;
	HttpServerStandIn http;
	SmsAgentStandIn sms;

	@BeforeAll
	void startAll() throws Exception {
		port = freePort();
		String ccmPort = freePort(), httpPort = freePort(), smsPort = freePort();
		webPort = freePort();
		dir = Files.createTempDirectory("adaptors");
		Path parameters = dir.resolve("parameters");
		Files.writeString(parameters, Files.readString(Paths.get("stubs/baymanager/parameters"))
				.replaceAll("(?m)^201 1\\.3\\.2 .*$", "201 1.3.2 " + ccmPort)
				.replaceAll("(?m)^401 1\\.3\\.2 .*$", "401 1.3.2 " + httpPort)
				.replaceAll("(?m)^301 1\\.3\\.2 .*$", "301 1.3.2 " + smsPort)
				.replace(":5402/", ":" + webPort + "/") + "101 PERF_SUBSCRIBER_SWITCH enabled\n"
				+ "101 PERF_SERVICE_ID 600\n101 PERF_SUBSCRIBER_ID 1\n101 PERF_SUBSCRIBER_NAME adaptortest\n");
		ccm = new CcmStandIn(201, "127.0.0.1", Integer.parseInt(ccmPort)) {
			protected void out(String s) {
				ccmOut.add(s);
			}
		};
		http = new HttpServerStandIn(401, "127.0.0.1", Integer.parseInt(httpPort), Integer.parseInt(webPort)) {
			protected void out(String s) {
				httpOut.add(s);
			}
		};
		sms = new SmsAgentStandIn(301, "127.0.0.1", Integer.parseInt(smsPort)) {
			protected void out(String s) {
				smsOut.add(s);
			}
		};
		ccm.listen();
		http.listen();
		sms.listen();
		// Removes any installed adaptors, services and deployment directories left by an earlier
		// run before the SLEE reads the schema.
		clear();
		bayManager = SleeStartTest.start(port, "", bayManagerOut, "bin/baymanager", "-f", parameters.toString());
		waitFor(bayManagerOut, "serving BayManager/Admin");
		slee = SleeStartTest.start(port, "", sleeOut, "bin/slee");
		// BayManager's report that subsystem 101 is RUNNING is the signal that the SLEE is ready
		// for operator commands.
		waitFor(bayManagerOut, "subsystem 101 state RUNNING");
		waitFor(smsOut, "SLEE 101 connected");
		// Status 0 makes operatorCommand fail the setup if the install does not exit cleanly.
		SleeStartTest.operatorCommand(port, 0, "ra", "installResourceAdaptor", "bpCCMP", "file:target/ra/bpCCMP.jar");
		SleeStartTest.operatorCommand(port, 0, "ra", "startResourceAdaptor", "2", "1", "2");
		SleeStartTest.operatorCommand(port, 0, "ra", "installResourceAdaptor", "HttpRA", "file:target/ra/HttpRA.jar");
		httpRa = SleeStartTest.operatorCommand(port, 0, "ra", "startResourceAdaptor", "4", "1", "0");
		waitFor(httpOut, "<- SLEE 101 ROLE_QUERY from SLEE 101 -> primary");
		waitFor(ccmOut, "SLEE 101 negotiated version 1");

		String jar = serviceJar();
		SleeStartTest.operatorCommand(port, 0, "spsi", "install", "AdaptorTest", "file:" + jar);
		// menu.xsl is 26 bytes: 17 for "<xsl:stylesheet/>", 4 for "<!--", 2 for é in UTF-8 and 3
		// for "-->".
		waitFor(httpOut, "SUBMIT_STYLESHEETS service 6000001: menu.xsl (26 bytes)");
		waitFor(httpOut, "SUBMIT_STATIC_FILES service 6000001: logo.png (6 bytes)");
		// The service is started and then activated, in that order, under the id 6000001 the
		// install produced.
		SleeStartTest.operatorCommand(port, 0, "spsi", "start", "6000001");
		SleeStartTest.operatorCommand(port, 0, "spsi", "activate", "6000001");
	}

	@AfterAll
	void stopAll() throws Exception {
		try {
			// the operator stops HttpRA (stop, then shutdown)
			SleeStartTest.operatorCommand(port, 0, "ra", "stopResourceAdaptor", httpRa);
		} finally {
			ccm.close();
			http.close();
			sms.close();
			SleeStartTest.stop(slee, bayManager);
			clear();
		}
	}

	@Test
	void httpSessionOfAServiceGetsItsEvents() throws Exception {
		// The call id "http1" does not begin with "sms", so AdaptorTestService takes its HTTP
		// branch.
		ccm.command("call http1 5550001 5550600 5550600".split(" "));
		waitFor(httpOut, "<- SLEE 101 SUBMIT_XML session 1 service 600 xml <menu/> style sheets/presentation files:"
				+ " menu.xsl/menu.html -> ACK");
		// Shows that the first submit was acknowledged and that httpGet on the session URL
		// returned the submitted XML.
		waitFor(sleeOut, "AdaptorTestService: http session 1 acked true http://127.0.0.1:" + webPort + "/http/600/1 returns <menu/>");
		// The second submit carries é, sent as UTF-8 bytes.
		waitFor(httpOut, "</menu> style sheets/presentation files: menu.xsl/menu.html -> ACK");
		http.command("collected 1 digits=42".split(" "));
		waitFor(sleeOut, "AdaptorTestService: http event 60 session 1 digits 42");
		waitFor(httpOut, "<- SLEE 101 SESSION_COMPLETE session 1");
		waitFor(ccmOut, "<- SLEE 101 CALL_PROCESS SERVICE_COMPLETE call http1");
	}

	@Test
	void smsLockProvisioningAndCancelFromAService() throws Exception {
		// The call id "sms1" begins with "sms", so the service takes its SMS branch.
		ccm.command("call sms1 5550001 5550600 5550600".split(" "));
		waitFor(smsOut, "<- SLEE 101 lock request user 7 service 600 -> unit of work 1000 created");
		waitFor(smsOut, "<- SLEE 101 invoke ejb/CommonSessionBean changePIN [7, 1234] user 7 service 600 unit of work 1000 -> done");
		// The second lock after provisioning opens unit of work 1001, and that is the one the
		// cancel names.
		waitFor(smsOut, "<- SLEE 101 cancel: ejb/UnitOfWorkSessionBean cancelUnitOfWork [1001] user 7 service 600 unit of work 1001");
		// The service prints 1000, the unit of work taken right after the first lock, then -1,
		// which getUowForUser returns once the lock is cancelled.
		waitFor(sleeOut, "AdaptorTestService: sms unit of work 1000 provisioned, -1");

		// Marking agent 301 STOPPED makes the SLEE drop its SMS link; marking it RUNNING again
		// must bring the connection back.
		SleeStartTest.operatorCommand(port, 0, "agent", "notifyComponentStateChanged", "301", "Subsystem_SMSAgt", "ComponentState_STOPPED");
		waitFor(smsOut, "SLEE 101 link closed");
		SleeStartTest.operatorCommand(port, 0, "agent", "notifyComponentStateChanged", "301", "Subsystem_SMSAgt", "ComponentState_RUNNING");
		waitFor(smsOut, "SLEE 101 connected");
	}

	/** The example service's jar with AdaptorTestService, and its descriptor made the test service's (id 600). */
	String serviceJar() throws Exception {
		// The jar is written into the per-run temporary directory.
		Path jar = dir.resolve("AdaptorTest.jar");
		// Each String.replace acts on every occurrence, so the adaptor reference, INFO_COLLECTED
		// entry, stylesheet and static file go in before each "<event-entry>" the example
		// descriptor holds.
		try (JarOutputStream out = SpsiDeploymentTest.exampleJar(jar.toFile(), d -> d.replace("<service-id>500", "<service-id>600")
				.replace("com.torreren.service.example.RouteService<", "com.torreren.service.adaptortest.AdaptorTestService<")
				.replace("RouteService<", "AdaptorTest<")
				.replace("</service-classes>", "<service-statedata>com.torreren.service.adaptortest.AdaptorTestService$State"
						+ "</service-statedata></service-classes>")
				.replace("<event-entry>", "<resourceadaptor-used><resourceadaptor-type>HTTPRA</resourceadaptor-type>"
						+ "<resourceadaptor-major-version>1</resourceadaptor-major-version>"
						+ "<resourceadaptor-minor-version>0</resourceadaptor-minor-version>"
						+ "<used-resourceadaptor-xref>http</used-resourceadaptor-xref></resourceadaptor-used>"
						+ "<event-entry><event-name>INFO_COLLECTED</event-name><is-custom-event>no</is-custom-event>"
						+ "<resourceadaptor-xref>http</resourceadaptor-xref><event-proc>continue</event-proc>"
						+ "<event-priority>1</event-priority><initial-event>no</initial-event></event-entry>"
						+ "<stylesheets><stylesheet-filename>menu.xsl</stylesheet-filename></stylesheets>"
						+ "<static-files><static-filename>logo.png</static-filename></static-files>"
						+ "<event-entry>"))) {
			// The class files are copied from target/test-classes, so the test sources must be
			// compiled before this runs.
			for (String service : new String[] { "AdaptorTestService.class", "AdaptorTestService$State.class" }) {
				out.putNextEntry(new JarEntry("com/torreren/service/adaptortest/" + service));
				out.write(Files.readAllBytes(Paths.get("target/test-classes/com/torreren/service/adaptortest", service)));
			}
			out.putNextEntry(new JarEntry("menu.xsl"));
			out.write("<xsl:stylesheet/><!--\u00e9-->".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new JarEntry("logo.png"));
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', (byte) 0xC3, (byte) 0xA9 });
		}
		return jar.toString();
	}

	/** The schema as loaded: no services, bpCCMP and HttpRA not installed. */
	static void clear() throws Exception {
		// Clears persisted state: the installed CCM proxy, the HttpRA row and all SERVICE and
		// SERVICE_PROFILE rows in the MariaDB schema, then the adaptor and service directories.
		CcmCallTest.removeInstalledCcmProxy();
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1/slee?user=root")) {
			c.createStatement().executeUpdate("DELETE FROM RESOURCEADAPTOR WHERE RESOURCEADAPTOR_NAME = 'HttpRA'");
			c.createStatement().executeUpdate("DELETE FROM SERVICE");
			c.createStatement().executeUpdate("DELETE FROM SERVICE_PROFILE");
		}
		for (String d : new String[] { "target/slee/ra/HttpRA", "target/slee/services/AdaptorTest" }) {
			if (Files.exists(Paths.get(d))) {
				try (Stream<Path> files = Files.walk(Paths.get(d))) {
					// Files.walk lists a directory before its contents, so reverse order deletes
					// files before the directories holding them; File.delete failures are not
					// checked.
					files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
				}
			}
		}
	}
}
