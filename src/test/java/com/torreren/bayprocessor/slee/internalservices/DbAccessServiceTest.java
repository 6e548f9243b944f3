/*
 * Builds one SleeDbAccessService for the whole class and tests it against a live database, sharing
 * the service and the agent's record of UP reports through static fields. start fills BaseContext
 * with the trace service, the configuration and an agent stub, then takes the service through
 * LOADED and RUNNING. stop takes it to STOPPED and waits for its heartbeat thread. The tests give
 * back every result set and transaction they open, because the pool holds only two connections.
 */
package com.torreren.bayprocessor.slee.internalservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import RSIEmsTypes.ConnectionState;

import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.ManagerAgentImpl;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigDb;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ParameterName;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The DB access service as SleeProvider creates and configures it, against MariaDB (Oracle mode) loaded with
 * config/slee-schema.sql (.ci/run loads it).
 */
class DbAccessServiceTest {

	/**
	 * sessionVariables makes the driver set sql_mode=ORACLE on the connections it opens. The same
	 * URL serves as both primary and secondary.
	 */
	static final String URL = "jdbc:mariadb://127.0.0.1/slee?user=root&sessionVariables=sql_mode=ORACLE";
	/**
	 * The subscriber id the test inserts and deletes again. addresses() expects to find only the
	 * address rows this test leaves for it.
	 */
	static final int SUBSCRIBER = 990001;
	static final int[] INT = { Types.INTEGER };

	static final List<String> dbUp = new CopyOnWriteArrayList<>();
	static SleeDbAccessService db;

	@BeforeAll
	static void start() throws Exception {
		BaseContext.setTraceService(new TraceServiceImpl());
		ConfigDb config = new ConfigDb();
		config.setValue(ParameterName.SUBSYSTEM_ID, "3");
		config.setValue(ParameterName.SUBSYSTEM_NAME, "SLEE_3");
		config.setValue(ParameterName.DB_DRIVER_NAME, "org.mariadb.jdbc.Driver");
		config.setValue(ParameterName.DB_URL, URL);
		config.setValue(ParameterName.DB_URL_SEC, URL);
		config.setValue(ParameterName.DB_SID, "slee");
		config.setValue(ParameterName.DB_SID_SEC, "_NOT_USED_");
		config.setValue(ParameterName.DB_IP_ADDRESS, "127.0.0.1");
		config.setValue(ParameterName.DB_USER_NAME, "root");
		config.setValue(ParameterName.DB_PASSWORD, "");
		// At most two connections. refusesAnUnknownKeyAndKeepsItsConnections fails six calls, so
		// failed calls that kept their connections would soon leave none.
		config.setValue(ParameterName.DB_MAX_CON_COUNT, "2");
		config.setValue(ParameterName.DB_INC_CON_PERCENT, "10");
		config.setValue(ParameterName.DB_MIN_CON_THRESHOLD, "1");
		config.setValue(ParameterName.DB_HBTHREAD_DELAY, "60");
		config.setValue(ParameterName.DB_WRITE_STATUS, "1");
		BaseContext.setConfigRepository(config);
		// the SLEE's agent, its BayManager side replaced: records the DB connections reported to it
		BaseContext.setAgent(new ManagerAgentImpl() {
			// Only UP reports are recorded and other states are dropped, so dbUp lists just the
			// SIDs that came up.
			public void notifyDBConnection(String dbSid, ConnectionState state) {
				if (state == ConnectionState.ConnectionState_UP)
					dbUp.add(dbSid);
			}
		});
		db = new SleeDbAccessService(config);
		BaseContext.setDbAccessService(db);
		db.changeState(new MComponentState(MComponentState.LOADED));
		db.changeState(new MComponentState(MComponentState.RUNNING));
	}

	@AfterAll
	static void stop() throws Exception {
		// After STOPPED, waits up to 5 seconds for each thread named DBHB to end, so none outlives
		// the class. It then clears the context entries set in start.
		db.changeState(new MComponentState(MComponentState.STOPPED));
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("DBHB"))
				t.join(5000);
		BaseContext.setDbAccessService(null);
		BaseContext.setAgent(null);
	}

	@Test
	void goesLoadedAndRunningAgainstTheSchema() throws Exception {
		assertEquals(DbConnectionManager.CONNECTED, db.getPrimaryDbState());
		// Exactly one UP report, for DB_SID slee. The secondary SID is never reported up.
		assertEquals(List.of("slee"), dbUp);
	}

	@Test
	void runsKeyedStatementsUpdatesAndTransactions() throws Exception {
		assertEquals(1, db.executeParamUpdate("SUBSMGMT.11", new Object[] { "dbtest", SUBSCRIBER, -1 },
				new int[] { Types.VARCHAR, Types.INTEGER, Types.INTEGER }));
		// The finally block removes the subscriber's address rows and then the subscriber itself
		// through SUBSMGMT.4, even after a failed assertion, so a rerun can insert SUBSCRIBER
		// again.
		try {
			assertEquals(1, db.executeUpdate("UPDATE SUBSCRIBER SET SUBSCRIBER_NAME='renamed' WHERE SUBSCRIBER_ID=" + SUBSCRIBER));
			ResultSet rs = db.executeParamQuery("SUBSMGMT.1", new Object[] { SUBSCRIBER }, INT);
			assertTrue(rs.next());
			assertEquals("renamed", rs.getString("SUBSCRIBER_NAME"));
			db.releaseResultSet(rs);

			// The first address is rolled back and the second committed, and each transaction is
			// ended with stopTransaction, so only 5550002 remains.
			DbTransactionContext tx = db.startTransaction();
			db.executeParamUpdate("SUBSMGMT.14", address("5550001"), ADDRESS_TYPES, tx);
			db.rollbackTransaction(tx);
			db.stopTransaction(tx);
			tx = db.startTransaction();
			db.executeParamUpdate("SUBSMGMT.14", address("5550002"), ADDRESS_TYPES, tx);
			db.commitTransaction(tx);
			db.stopTransaction(tx);
			assertEquals(List.of("5550002"), addresses());
		} finally {
			db.executeUpdate("DELETE FROM ADDRESS WHERE SUBSCRIBER_ID=" + SUBSCRIBER);
			db.executeParamUpdate("SUBSMGMT.4", new Object[] { SUBSCRIBER }, INT);
		}
	}

	@Test
	@Timeout(30) // a connection not given back makes the pool wait for ever
	void refusesAnUnknownKeyAndKeepsItsConnections() throws Exception {
		// more failures than the pool has connections
		for (int i = 0; i < 3; i++) {
			assertThrows(DbException.class, () -> db.executeParamQuery("NO.SUCH.KEY", null, null));
			assertThrows(DbException.class, () -> db.executeParamUpdate("NO.SUCH.KEY", null, null));
		}
		// SUBSMGMT.3 takes no parameters, hence the nulls. It completes within the timeout only if
		// every failed call gave its connection back.
		ResultSet rs = db.executeParamQuery("SUBSMGMT.3", null, null);
		db.releaseResultSet(rs);
	}

	static final int[] ADDRESS_TYPES = { Types.VARCHAR, Types.CHAR, Types.INTEGER, Types.INTEGER };

	static Object[] address(String name) {
		return new Object[] { name, "E", SUBSCRIBER, 7 };
	}

	static List<String> addresses() throws Exception {
		// Uses the same subscriber and 7 that address() writes, collects ADDRESS_NAME in result
		// order, and releases the set before returning.
		ResultSet rs = db.executeParamQuery("SUBSMGMT.13", new Object[] { SUBSCRIBER, 7 }, new int[] { Types.INTEGER, Types.INTEGER });
		List<String> names = new ArrayList<>();
		while (rs.next())
			names.add(rs.getString("ADDRESS_NAME"));
		db.releaseResultSet(rs);
		return names;
	}
}
