/*
 * Loads a measurement configuration of two event counters on entity SLEE, grouped in set Calls,
 * and counts events through the MfwInterface taken from BaseContext. The test then checks the
 * reports MeasMgr hands to the callback given at initialize. The callback turns each report into
 * the set id followed by name=value for each counter's first parameter and queues it for the test
 * thread, which waits on the queue.
 */
package com.torreren.bayprocessor.slee.meascounters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.SleeTestContext;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MeasMgrTest {

	/**
	 * Two event-mode counters, each with one parameter of its own name, are both listed in set
	 * Calls with accumulation-interval 1 and reset true.
	 */
	private static final String CONFIG = "<meas-config>"
			+ "<meas-counter id='Number of Total Calls' entity-id='SLEE' mode='event'><meas-param name='Number of Total Calls'/></meas-counter>"
			+ "<meas-counter id='Number of Active Calls' entity-id='SLEE' mode='event'><meas-param name='Number of Active Calls'/></meas-counter>"
			+ "<meas-set id='Calls' accumulation-interval='1' reset='true'>"
			+ "<set-counter entity-id='SLEE' counter-id='Number of Total Calls'/><set-counter entity-id='SLEE' counter-id='Number of Active Calls'/>"
			+ "</meas-set></meas-config>";

	@Test
	void eventsCountedThroughTheMfwInterfaceAreReportedAtTheEndOfTheInterval() throws Exception {
		TraceServiceImpl ts = new TraceServiceImpl();
		BaseContext.setTraceService(ts);
		SleeTestContext.setThreadMonitor(new ThreadMonitor(ts));
		BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
		MeasMgr.initialize(ts, (set, counters, scanTime) -> {
			StringBuilder report = new StringBuilder(set.getId());
			for (MeasCounter counter : counters) {
				MeasParam param = (MeasParam) counter.params().get(0);
				report.append(' ').append(param.getName()).append('=').append(set.getParamValue(param).getValue());
			}
			reports.add(report.toString());
		}, null);
		try {
			MeasMgr.instance().loadEmsCfgInitData(CONFIG);
			MfwInterface mfw = BaseContext.getMfwInterface();
			// Total Calls is raised once by parameter name and once by index 0, giving 2. Active
			// Calls goes 2 - 1 = 1. The unknown counter changes neither report.
			mfw.incrementEventParam("SLEE", "Number of Total Calls", "Number of Total Calls", 1);
			mfw.incrementEventParam("SLEE", "Number of Total Calls", 0, 1);
			mfw.incrementEventParam("SLEE", "Number of Active Calls", "Number of Active Calls", 2);
			mfw.decrementEventParam("SLEE", "Number of Active Calls", "Number of Active Calls", 1);
			mfw.incrementEventParam("SLEE", "Unknown Counter", "Unknown Counter", 1);

			assertEquals("Calls Number of Total Calls=2 Number of Active Calls=1", reports.poll(5, TimeUnit.SECONDS));
			// the set resets its values at the end of each interval
			assertEquals("Calls Number of Total Calls=0 Number of Active Calls=0", reports.poll(5, TimeUnit.SECONDS));
		} finally {
			// The worker and timer threads are stopped first and then joined for up to 5 seconds
			// each, so they do not outlive the test.
			MeasMgr.instance().worker.shutdown();
			MeasMgr.instance().timerSvc.stopTimer();
			MeasMgr.instance().worker.join(5000);
			MeasMgr.instance().timerSvc.join(5000);
		}
	}
}
