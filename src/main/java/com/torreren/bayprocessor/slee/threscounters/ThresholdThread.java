/*
 * Base class for threshold worker threads. run() registers the thread with the thread monitor, if
 * one was given, then runs the subclass's proxyRun(). It unregisters in a finally block, so the
 * monitor entry is removed even when proxyRun() throws. Failures to register or unregister are
 * only traced, so the work runs either way. mRunStatus is a volatile flag left to subclasses, so a
 * change made from another thread is seen by the running one.
 */
package com.torreren.bayprocessor.slee.threscounters;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ThreadAlreadyRegisteredException;
import com.torreren.bayprocessor.slee.common.ThreadNotRegisteredException;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

/**
 * A monitored thread of the threshold manager: registers with the thread
 * monitor, runs proxyRun() while mRunStatus holds, then unregisters.
 */
public abstract class ThresholdThread extends MonitoredThread implements ThresholdThreadInterface
{
	public ThresholdThread(ThreadOwner thOwner, ThreadMonitor thMonitor)
	{
		super("ThresholdThread", 20L, BaseContext.getTraceService());
		// Renames the thread to the concrete subclass's simple name, which the trace messages in
		// run() use.
		setName(getClass().getSimpleName());
		mThreadOwner = thOwner;
		mThreadMonitor = thMonitor;
	}

	@Override
	public ThreadOwner getThreadOwner()
	{
		return mThreadOwner;
	}

	@Override
	public void run()
	{
		try
		{
			// A null monitor skips registration; unregistration below is skipped the same way.
			if (mThreadMonitor != null)
				mThreadMonitor.registerThread(this);
		}
		catch (ThreadAlreadyRegisteredException exp)
		{
			BaseContext.getTraceService().trace(5, 0, "ThresholdThread.java", "run()", getName() + " is already registered with the Thread Monitor");
		}

		try
		{
			proxyRun();
		}
		catch (Exception exp)
		{
			// Any exception from proxyRun() ends the thread after this trace and is not rethrown.
			BaseContext.getTraceService().trace(5, 0, "ThresholdThread.java", "run()", getName() + " stopped: " + exp);
		}
		finally
		{
			try
			{
				if (mThreadMonitor != null)
					mThreadMonitor.unregisterThread(this);
			}
			catch (ThreadNotRegisteredException exp)
			{
				BaseContext.getTraceService().trace(5, 0, "ThresholdThread.java", "run()", getName() + " is not registered with the Thread Monitor");
			}
		}
	}

	protected volatile boolean mRunStatus = true;
	private ThreadOwner mThreadOwner;
	private ThreadMonitor mThreadMonitor;
}
