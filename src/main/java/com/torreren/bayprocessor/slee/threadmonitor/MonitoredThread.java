package com.torreren.bayprocessor.slee.threadmonitor;

import com.torreren.bayprocessor.slee.internalservices.TraceService;

/**
 * A thread watched by the ThreadMonitor. While its state is Running it must
 * update its time stamp at least once per timeout (in seconds), else it is
 * reported to its ThreadOwner.
 */
public abstract class MonitoredThread extends Thread
{
	private volatile long timeStamp;
	private volatile long timeoutTime;
	private volatile MonitoredThreadState threadState = MonitoredThreadState.Idle;
	private TraceService traceService;

	/**
	 * @param name name of the thread
	 * @param timeoutTime seconds the thread may stay Running without updating its time stamp
	 * @param traceService trace service
	 */
	public MonitoredThread(String name, long timeoutTime, TraceService traceService)
	{
		super(name);
		this.timeoutTime = timeoutTime;
		this.traceService = traceService;
		timeStamp = System.currentTimeMillis();
	}

	/**
	 * Returns the owner to which the expiry of this thread is reported.
	 */
	public abstract ThreadOwner getThreadOwner();

	public void updateTimeStamp()
	{
		timeStamp = System.currentTimeMillis();
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeoutTime(long timeoutTime)
	{
		this.timeoutTime = timeoutTime;
	}

	public long getTimeoutTime()
	{
		return timeoutTime;
	}

	public void setThreadState(MonitoredThreadState state)
	{
		threadState = state;
	}

	public MonitoredThreadState getThreadState()
	{
		return threadState;
	}

	public void setThreadPriority(int priority)
	{
		setPriority(priority);
	}

	/**
	 * Marks the thread Stopped and interrupts any wait it is blocked in.
	 */
	public void shutdown()
	{
		threadState = MonitoredThreadState.Stopped;
		if (traceService != null)
			traceService.trace(0, -1, "MonitoredThread.java", "shutdown()", "Stopping thread " + getName());
		interrupt();
	}
}
