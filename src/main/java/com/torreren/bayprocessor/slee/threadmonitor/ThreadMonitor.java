/*
 * Runs a daemon scanner thread that wakes once per second and checks every registered
 * MonitoredThread. The registry maps each thread to the time stamp for which it was last reported,
 * so a stalled thread is not reported again at each scan. A new stall after a fresh stamp is
 * reported again. Each report writes a trace, raises an alarm and calls the thread's owner, and a
 * restart alarm follows when the owner answers 1.
 */
package com.torreren.bayprocessor.slee.threadmonitor;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ThreadAlreadyRegisteredException;
import com.torreren.bayprocessor.slee.common.ThreadNotRegisteredException;
import com.torreren.bayprocessor.slee.internalservices.AlarmService;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

import java.util.Hashtable;

/**
 * Watches the registered MonitoredThreads. Once per scan period it reports to the
 * thread's owner (with a trace and an alarm) every thread that has stayed Running
 * longer than its timeout without updating its time stamp, and every thread that
 * has died while Running. A thread that ended while Idle or Stopped is dropped.
 */
public class ThreadMonitor implements Runnable
{
	private static final int THREAD_EXPIRED_ALARM = 710;
	private static final int RESTART_REQUIRED_ALARM = 711;
	/**
	 * Milliseconds between scans.
	 */
	private static final long SCAN_PERIOD = 1000;

	/* registered thread -> time stamp for which it was last reported */
	private Hashtable registry = new Hashtable();
	/**
	 * Volatile so the scan loop sees the change made by stopMonitor without taking the lock.
	 */
	private volatile Thread scanner = null;
	protected TraceService traceService;

	public ThreadMonitor(TraceService traceService)
	{
		this.traceService = traceService;
	}

	public void registerThread(MonitoredThread thread) throws ThreadAlreadyRegisteredException
	{
		// Check and insert run under one lock so two registrations of the same thread cannot both
		// succeed.
		synchronized(registry) {
			if (registry.containsKey(thread))
				throw new ThreadAlreadyRegisteredException("Thread " + thread.getName() + " is already registered");
			// 0 stands for no report yet.
			registry.put(thread, Long.valueOf(0));
		}
	}

	public void unregisterThread(MonitoredThread thread) throws ThreadNotRegisteredException
	{
		if (registry.remove(thread) == null)
			throw new ThreadNotRegisteredException("Thread " + thread.getName() + " is not registered");
	}

	/**
	 * Starts the thread that scans the registered threads.
	 */
	public synchronized void startMonitor()
	{
		// A second call while scanning starts no extra thread; daemon status keeps the scanner
		// from holding the JVM open.
		if (scanner == null) {
			scanner = new Thread(this, "ThreadMonitor");
			scanner.setDaemon(true);
			scanner.start();
		}
	}

	public synchronized void stopMonitor()
	{
		Thread t = scanner;
		// Cleared before the interrupt so the woken loop sees it is no longer the scanner and
		// exits.
		scanner = null;
		if (t != null)
			t.interrupt();
	}

	public void run()
	{
		while (scanner == Thread.currentThread()) {
			try {
				Thread.sleep(SCAN_PERIOD);
			} catch (InterruptedException e) {
				// An interrupt skips the scan and rechecks the loop condition, which ends the loop
				// after stopMonitor.
				continue;
			}
			checkThreads();
		}
	}

	private void checkThreads()
	{
		// A copy of the keys, so threads registered or removed during the scan don't disturb the
		// loop.
		Object[] threads = registry.keySet().toArray();
		long now = System.currentTimeMillis();
		for (int i = 0; i < threads.length; i++) {
			MonitoredThread thread = (MonitoredThread)threads[i];
			boolean running = thread.getThreadState() == MonitoredThreadState.Running;
			boolean died = thread.getState() == Thread.State.TERMINATED;
			long stamp = thread.getTimeStamp();
			synchronized(registry) {
				Long reported = (Long)registry.get(thread);
				// Null means the thread was unregistered after the copy was taken.
				if (reported == null || (died && !running)) {
					registry.remove(thread);
					continue;
				}
				// Example with timeout 5: the stamp is at 0 ms and the scan at 7000 ms. Since 7000
				// > 5000 and the stored value differs, the thread is reported and the stamp
				// stored. At 8000 ms the stamp is unchanged, so the thread is skipped.
				if (!died && (!running || now - stamp <= thread.getTimeoutTime() * 1000 || reported.longValue() == stamp))
					continue;
				registry.put(thread, Long.valueOf(stamp));
			}
			// Called outside the registry lock so owner callbacks and alarms don't block
			// registration.
			report(thread, died ? "Thread " + thread.getName() + " has died while running"
				: "Thread " + thread.getName() + " has not updated its time stamp for " + (now - stamp) / 1000 + " seconds (timeout " + thread.getTimeoutTime() + ")");
			// A dead thread is reported once and then forgotten.
			if (died)
				registry.remove(thread);
		}
	}

	private void report(MonitoredThread thread, String msg)
	{
		traceService.trace(5, 0, "ThreadMonitor.java", "report()", msg);
		sendAlarm(THREAD_EXPIRED_ALARM, msg);
		try {
			// Exceptions from the owner are traced so the scan goes on with the next thread.
			if (thread.getThreadOwner().threadExpired(thread) == 1) {
				traceService.trace(5, 0, "ThreadMonitor.java", "report()", "Owner of thread " + thread.getName() + " requires a system restart");
				sendAlarm(RESTART_REQUIRED_ALARM, "System restart required after expiry of thread " + thread.getName());
			}
		} catch (Exception e) {
			traceService.trace(5, 0, "ThreadMonitor.java", "report()", "Owner of thread " + thread.getName() + " failed: " + e);
		}
	}

	private void sendAlarm(int alarmId, String msg)
	{
		AlarmService alarmService = BaseContext.getAlarmService();
		// Without an alarm service, only the trace is left.
		if (alarmService == null)
			return;
		try {
			alarmService.sendAlarm(alarmId, msg);
		} catch (Exception e) {
			traceService.trace(5, 0, "ThreadMonitor.java", "sendAlarm()", "Unable to send alarm " + alarmId + ": " + e.getMessage());
		}
	}
}
