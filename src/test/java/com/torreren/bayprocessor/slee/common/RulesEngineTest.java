package com.torreren.bayprocessor.slee.common;

import static com.torreren.bayprocessor.slee.common.SleeStartTest.spsi;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * The rules engine that SleeProvider creates, driven with the README's commands: bin/baymanager and bin/slee, the
 * SPSI rule operations through BayManager's operator command with the example rule of the build
 * (target/rules/PrefixRouteRule.jar); after a restart the SLEE has loaded the rule again from its repository.
 */
class RulesEngineTest {

	static final String SUB = "ruletest";
	static final String RULE = "com.torreren.examples.rule.PrefixRouteRule";
	/**
	 * Absolute, so it equals the originalURL that queryRules returns in the comparison below.
	 */
	static final String JAR = "file:" + new File("target/rules/PrefixRouteRule.jar").getAbsolutePath();

	@Test
	void spsiRuleOperationsAndReloadAfterRestart() throws Exception {
		String port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = "" + s.getLocalPort();
		}
		// Rows of a failed earlier run are removed first, or the SLEE would load that rule at its
		// start.
		deleteRows();
		List<String> bayManagerOut = new CopyOnWriteArrayList<>();
		Process bayManager = SleeStartTest.start(port, "", bayManagerOut, "bin/baymanager");
		Process slee = null;
		try {
			SleeStartTest.waitFor(bayManagerOut, "serving BayManager/Admin");
			slee = SleeStartTest.start(port, "", new CopyOnWriteArrayList<>(), "bin/slee");
			SleeStartTest.waitFor(bayManagerOut, "subsystem 101 state RUNNING");

			// Empty type and filter arguments match all rules of the subscriber.
			assertEquals("[]", spsi(port, 0, "queryRules", "admin", SUB, "", ""));
			assertEquals("OK", spsi(port, 0, "loadRule", "admin", SUB, "route9", RULE, JAR, "routingRule", "route 9", "2"));
			assertEquals("OK", spsi(port, 0, "addRuleDefinition", "admin", SUB, "5550000", "routingRule", "route9", "2", "9,5551234"));
			assertEquals("OK", spsi(port, 0, "modifyRule", "admin", SUB, "route9", RULE, JAR, "route 9 to 5551234", "2"));
			assertEquals("[{ruleId=route9, subscriberId=" + SUB + ", ruleClassName=" + RULE + ", originalURL=" + JAR
					+ ", ruleType=routingRule, description=route 9 to 5551234, numParams=2}]",
					spsi(port, 0, "queryRules", "admin", SUB, "routingRule", ""));
			// a class of the jar that is no reRule
			assertEquals("Reject errorCode=1 (BayProcessor.Reject)", spsi(port, 1, "loadRule", "admin", SUB, "input",
					"com.torreren.examples.rule.PrefixRouteInput", JAR, "routingRule", "not a rule", "0"));

			SleeStartTest.stop(slee);
			// Cleared so the RUNNING wait matches the new start, not the first one.
			bayManagerOut.clear();
			slee = SleeStartTest.start(port, "", new CopyOnWriteArrayList<>(), "bin/slee");
			SleeStartTest.waitFor(bayManagerOut, "subsystem 101 state RUNNING");
			// loaded again at the start: it cannot be loaded twice, and it can be deleted
			assertEquals("Reject errorCode=1 (BayProcessor.Reject)",
					spsi(port, 1, "loadRule", "admin", SUB, "route9", RULE, JAR, "routingRule", "again", "2"));
			assertEquals("OK", spsi(port, 0, "deleteRule", "admin", SUB, "route9"));
			assertEquals("[]", spsi(port, 0, "queryRules", "admin", SUB, "", ""));
		} finally {
			SleeStartTest.stop(slee, bayManager);
			deleteRows();
		}
	}

	/** The rows a run of this test leaves (the rule definition, or all of a failed run). */
	static void deleteRows() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1/slee?user=root");
				Statement s = c.createStatement()) {
			// Only rows of SUB are removed; other subscribers' rows are kept.
			s.executeUpdate("DELETE FROM ruleIdTable WHERE SUBSCRIBERID='" + SUB + "'");
			s.executeUpdate("DELETE FROM ruleDefinitionsTable WHERE SUBSCRIBERID='" + SUB + "'");
		}
	}
}
