/*
 * Tests the threshold manager, a singleton shared by both tests, which is initialized once after
 * BaseContext has received a trace service, a configuration with subsystem id 7, an alarm service
 * and an agent. The teardown stops and joins the manager's worker, timer and reporter threads. One
 * test drives a counter over its high threshold and reads the queued alarm. The other expects a
 * broken configuration to throw and leave no threshold behind.
 */
package com.torreren.bayprocessor.slee.threscounters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreren.bayprocessor.agent.ManagerAgentImpl;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigDb;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.internalservices.AlarmServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.BpAlarm;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class ThresholdMgrTest {

	private static AlarmServiceImpl alarms;

	@BeforeAll
	static void setUp() {
		TraceServiceImpl ts = new TraceServiceImpl();
		BaseContext.setTraceService(ts);
		ConfigDb config = new ConfigDb();
		// This id, 7, is what the first test expects back as the alarm's troubleSubsysId.
		config.setValue(ParameterName.SUBSYSTEM_ID, "7");
		BaseContext.setConfigRepository(config);
		// alarms stay queued: nothing delivers them to an agent
		alarms = new AlarmServiceImpl();
		alarms.initialize(10, 7, "SLEE", ts);
		BaseContext.setAlarmService(alarms);
		BaseContext.setAgent(new ManagerAgentImpl());
		ThresholdMgr.getInstance().initialize(null);
	}

	@AfterAll
	static void tearDown() throws Exception {
		BaseContext.setAgent(null);
		ThresholdMgr.mThresWorkerThread.shutdown();
		ThresholdMgr.mThresWorkerThread.mThresholdTimer.stopTimer();
		ThresholdMgr.getInstance().mReporterThread.shutdown();
		ThresholdMgr.mThresWorkerThread.join(5000);
		ThresholdMgr.mThresWorkerThread.mThresholdTimer.join(5000);
		ThresholdMgr.getInstance().mReporterThread.join(5000);
	}

	@Test
	void crossingTheHighThresholdQueuesOneAlarm() throws Exception {
		ThresholdMgr.getInstance().configureFromEMS("<meas-config><threshold id='Active Calls High' oid='20.1.2' low-threshold='1'"
				+ " high-threshold='2' action='1' alarm-id='720' alarm-msg='Too many active calls'/></meas-config>");
		ThresholdMap map = ThresholdMgr.getInstance().mThresholdMap;
		// With high-threshold 2, adding 2 brings the counter to 2 and is still reported as not
		// exceeded. The next +1 (3) crosses the threshold, and another +1 (4) is still reported as
		// exceeded.
		assertEquals(ThresholdIndication.NO_THRES_EXCEEDED, map.incrementThresholdValue("20.1.2", 2));
		assertEquals(ThresholdIndication.UPPER_THRES_EXCEEDED, map.incrementThresholdValue("20.1.2", 1));
		assertEquals(ThresholdIndication.UPPER_THRES_EXCEEDED, map.incrementThresholdValue("20.1.2", 1));

		// The test polls up to 50 times at 100 ms, five seconds in all, because the alarm need not
		// be queued by the time the increment returns.
		for (int i = 0; i < 50 && alarms.getQueueSize() == 0; i++)
			Thread.sleep(100);
		BpAlarm alarm = alarms.getAlarm();
		assertEquals(720, alarm.errorCode);
		assertEquals(7, alarm.troubleSubsysId);
		assertTrue(alarm.alarmContent.contains("Too many active calls"), alarm.alarmContent);
		// A second wait, so that an alarm raised for the later increment would also show in the
		// queue size.
		Thread.sleep(200);
		assertEquals(0, alarms.getQueueSize(), "one alarm per crossing");
	}

	@Test
	void aConfigurationWithAnErrorIsRejectedWhole() {
		ThresholdMgr mgr = ThresholdMgr.getInstance();
		// The first document is cut off and fails to parse. The second is well formed, but its
		// second threshold has a non-numeric high-threshold. Because the whole configuration is
		// rejected, the valid threshold for 30.1 must not be kept either, which the index of -1
		// confirms.
		assertThrows(SAXException.class, () -> mgr.configureFromEMS("<meas-config><threshold id='a' oid='30.1'"));
		assertThrows(NumberFormatException.class, () -> mgr.configureFromEMS("<meas-config><threshold id='a' oid='30.1' high-threshold='5'/>"
				+ "<threshold id='b' oid='30.2' high-threshold='many'/></meas-config>"));
		assertEquals(-1, mgr.getThresholdIndex("30.1"));
	}
}
