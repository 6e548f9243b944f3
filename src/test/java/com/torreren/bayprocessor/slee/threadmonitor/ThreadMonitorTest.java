/*
 * Checks that the thread monitor reports a registered thread whose time stamp stops advancing and
 * leaves alone one that keeps refreshing it. Both workers share an owner callback that records
 * each reported thread's name. The test waits up to five seconds for a first report, waits a while
 * longer and then expects exactly "stuck".
 */
package com.torreren.bayprocessor.slee.threadmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class ThreadMonitorTest {

	/** Running worker that updates its time stamp every 100 ms, or never after starting. */
	static class Worker extends MonitoredThread {
		final ThreadOwner owner;
		final boolean updating;
		/**
		 * Volatile so that the worker's loop sees the stop request written by the test thread in
		 * the finally block before it joins.
		 */
		volatile boolean stop;

		Worker(String name, ThreadOwner owner, boolean updating) {
			super(name, 1, null);
			this.owner = owner;
			this.updating = updating;
			setDaemon(true);
		}

		public ThreadOwner getThreadOwner() {
			return owner;
		}

		public void run() {
			updateTimeStamp();
			setThreadState(MonitoredThreadState.Running);
			while (!stop) {
				if (updating)
					updateTimeStamp();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Test
	void reportsOnlyTheThreadThatStopsUpdatingItsTimeStamp() throws Exception {
		List<String> expired = new CopyOnWriteArrayList<>();
		ThreadOwner owner = thread -> {
			expired.add(thread.getName());
			return 0;
		};
		ThreadMonitor monitor = new ThreadMonitor(new TraceServiceImpl());
		Worker stuck = new Worker("stuck", owner, false);
		Worker alive = new Worker("alive", owner, true);
		stuck.start();
		alive.start();
		monitor.registerThread(stuck);
		monitor.registerThread(alive);
		monitor.startMonitor();
		try {
			long end = System.currentTimeMillis() + 5000;
			while (expired.isEmpty() && System.currentTimeMillis() < end)
				Thread.sleep(100);
			// This extra wait after the first report gives a later, wrongful report of the
			// refreshing worker time to reach the list before the check.
			Thread.sleep(1500);
			assertEquals(List.of("stuck"), expired);
		} finally {
			monitor.stopMonitor();
			stuck.stop = true;
			alive.stop = true;
			stuck.join(2000);
			alive.join(2000);
		}
	}
}
