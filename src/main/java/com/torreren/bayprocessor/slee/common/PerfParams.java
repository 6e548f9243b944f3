/*
 * A daemon thread, started by the constructor, sleeps timePeriod milliseconds and then traces
 * three SLEE usage counters at level 3. It repeats until stopPerfThread clears perfThread. Both
 * fields are volatile, so the loop sees a period or stop set from another thread on its next pass.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.UsageService;

/**
 * Performance parameters of the SLEE. Its thread traces, once per time period
 * (milliseconds), the SLEE usage counters: active calls, total calls and
 * service instances.
 */
public class PerfParams implements Runnable {

	private volatile int timePeriod;
	private volatile Thread perfThread;

	public PerfParams(int timePeriod) {
		this.timePeriod = timePeriod;
		perfThread = new Thread(this, "PerfParams");
		perfThread.setDaemon(true);
		perfThread.start();
	}

	public void setTimePeriod(int timePeriod) {
		this.timePeriod = timePeriod;
	}

	public void stopPerfThread() {
		Thread t = perfThread;
		perfThread = null;
		if (t != null)
			t.interrupt();
	}

	public void run() {
		// The loop ends once perfThread is no longer this thread. The interrupt from
		// stopPerfThread cuts the sleep short, and continue goes straight back to this test.
		while (perfThread == Thread.currentThread()) {
			try {
				Thread.sleep(timePeriod);
			} catch (InterruptedException e) {
				continue;
			}
			UsageService usageService = BaseContext.getUsageService();
			try {
				BaseContext.getTraceService().trace(3, 0, "PerfParams.java", "run()", "PERF: active calls = "
					+ usageService.getValue(SleeDescriptor.SLEE_SERVICE_ID, ParameterName.PR_SLEE_CALL_COUNT)
					+ ", total calls = " + usageService.getValue(SleeDescriptor.SLEE_SERVICE_ID, ParameterName.PR_SLEE_TOTAL_CALL_COUNT)
					+ ", service instances = " + usageService.getValue(SleeDescriptor.SLEE_SERVICE_ID, ParameterName.PR_SLEE_SERVICE_INSTANCE_COUNT));
			} catch (EntityNotFoundException e) {
				BaseContext.getTraceService().trace(3, 0, "PerfParams.java", "run()", "PERF: SLEE usage counters not registered: " + e.getMessage());
			}
		}
	}
}
