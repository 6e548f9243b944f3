package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor;

/**
 * Lets the tests of other packages set what SleeProvider sets in the SleeInternalContext.
 */
public class SleeTestContext {

	/**
	 * Takes null as is and adds no checks of its own.
	 */
	public static void setThreadMonitor(ThreadMonitor threadMonitor) {
		SleeInternalContext.setThreadMonitor(threadMonitor);
	}
}
