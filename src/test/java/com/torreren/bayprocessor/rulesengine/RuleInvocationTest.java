/*
 * Builds an in-memory configuration and brings the database service and the rule engine up. It
 * loads the prefix rule from the built jar, checks its result for a matching and a non-matching
 * number, then tears everything down.
 */
package com.torreren.bayprocessor.rulesengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import RSIEmsTypes.ConnectionState;

import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.ManagerAgentImpl;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigDb;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.internalservices.SleeDbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A rule invoked as a service invokes it: the engine as SleeProvider sets it (SleeInternalContext.getRuleEngine),
 * the example rule of the build loaded into it, its parameters from a rule definition, the parameter classes of the
 * rule's jar; by instance (getRuleInstance / invokeRule / returnRuleInstance) and by rule id.
 */
class RuleInvocationTest {

	/**
	 * The jar is read from the build's target/rules directory, so it must be built before the test
	 * runs.
	 */
	static final String JAR = "file:" + new File("target/rules/PrefixRouteRule.jar").getAbsolutePath();

	@Test
	void serviceInvokesALoadedRule(@TempDir File dir) throws Exception {
		BaseContext.setTraceService(new TraceServiceImpl());
		ConfigDb config = new ConfigDb();
		// The rules repository lies in the test's temporary directory. The database URL points at
		// a local server that must be running.
		String[][] values = { { ParameterName.SUBSYSTEM_ID, "3" }, { ParameterName.SUBSYSTEM_NAME, "SLEE_3" },
				{ ParameterName.DB_DRIVER_NAME, "org.mariadb.jdbc.Driver" },
				{ ParameterName.DB_URL, "jdbc:mariadb://127.0.0.1/slee?user=root&sessionVariables=sql_mode=ORACLE" },
				{ ParameterName.DB_SID, "slee" }, { ParameterName.DB_SID_SEC, "_NOT_USED_" },
				{ ParameterName.DB_IP_ADDRESS, "127.0.0.1" }, { ParameterName.DB_USER_NAME, "root" },
				{ ParameterName.DB_PASSWORD, "" }, { ParameterName.DB_MAX_CON_COUNT, "1" },
				{ ParameterName.DB_INC_CON_PERCENT, "10" }, { ParameterName.DB_MIN_CON_THRESHOLD, "1" },
				{ ParameterName.DB_HBTHREAD_DELAY, "60" }, { ParameterName.DB_WRITE_STATUS, "1" },
				{ ParameterName.SLEE_RULES_REPOSITORY, new File(dir, "rules").getPath() },
				{ ParameterName.SLEE_MAX_RULE_INSTANCES, "10" } };
		for (String[] v : values)
			config.setValue(v[0], v[1]);
		BaseContext.setConfigRepository(config);
		// notifyDBConnection is made a no-op, as this agent is never initialized and has no
		// BayManager to report to.
		BaseContext.setAgent(new ManagerAgentImpl() {
			public void notifyDBConnection(String dbSid, ConnectionState state) {
			}
		});
		SleeDbAccessService db = new SleeDbAccessService(config);
		BaseContext.setDbAccessService(db);
		// Both services go to LOADED first, then RUNNING, and the finally block stops them in the
		// reverse order.
		db.changeState(new MComponentState(MComponentState.LOADED));
		db.changeState(new MComponentState(MComponentState.RUNNING));
		reRuleManager engine = new reRuleManager(config);
		engine.changeState(new MComponentState(MComponentState.LOADED));
		engine.changeState(new MComponentState(MComponentState.RUNNING));
		SleeInternalContext.setRuleEngine(engine);
		engine.loadRule("admin", "invoketest", "route8", "com.torreren.examples.rule.PrefixRouteRule", JAR, "routingRule", "", 2);
		// The test's class loader is the parent, so the jar's input and output classes extend the
		// same reRuleInputParam and reRuleOutputParam that the casts name.
		try (URLClassLoader jar = new URLClassLoader(new URL[] { new URL(JAR) }, getClass().getClassLoader())) {
			reRuleDefinition definition = new reRuleDefinition();
			// The count 2 matches the last argument given to loadRule above.
			definition.alloc(2);
			// With parameters 8 and 5558888, the asserts expect 8123 to give action 1 with target
			// 5558888, and 9123 to give action 0.
			definition.ruleParameters[0] = "8";
			definition.ruleParameters[1] = "5558888";
			reRuleInputParam in = (reRuleInputParam) jar.loadClass("com.torreren.examples.rule.PrefixRouteInput")
					.getDeclaredConstructor().newInstance();
			reRuleOutputParam out = (reRuleOutputParam) jar.loadClass("com.torreren.examples.rule.PrefixRouteOutput")
					.getDeclaredConstructor().newInstance();
			in.initialize(definition);

			in.dialedNumber = "8123";
			// The instance taken here is handed back after the call. The second invocation below
			// passes only the rule id.
			reRuleManager.reRuleInstance rule = SleeInternalContext.getRuleEngine().getRuleInstance("route8");
			SleeInternalContext.getRuleEngine().invokeRule(rule, 0, in, out);
			SleeInternalContext.getRuleEngine().returnRuleInstance(rule);
			assertEquals(1, out.actionType);
			assertEquals("5558888", out.targetAddress);

			in.dialedNumber = "9123";
			// The same output object is reused, so action 0 must be written by this call and not
			// left over from the first, which set 1.
			SleeInternalContext.getRuleEngine().invokeRule("route8", 0, in, out);
			assertEquals(0, out.actionType);
		} finally {
			engine.deleteRule("admin", "invoketest", "route8");
			engine.changeState(new MComponentState(MComponentState.STOPPED));
			// The static contexts are cleared so later tests do not find this engine, database
			// service or agent.
			SleeInternalContext.setRuleEngine(null);
			db.changeState(new MComponentState(MComponentState.STOPPED));
			BaseContext.setDbAccessService(null);
			BaseContext.setAgent(null);
		}
	}
}
