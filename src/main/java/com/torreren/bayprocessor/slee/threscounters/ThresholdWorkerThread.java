/*
 * Runs a worker loop that takes threshold timer expiries off a queue and hands them to the
 * threshold manager. The constructor creates one EventQueue and gives it to a ThresholdTimer, so
 * timers started through startTimer post their data onto the same queue that proxyRun reads.
 * proxyRun blocks on that queue, marks the thread Idle while waiting and Running while handling,
 * and passes each item to ThresholdMgr.handleTimeout. shutdown clears the run flag before shutting
 * the queue, so the loop stops quietly.
 */
package com.torreren.bayprocessor.slee.threscounters;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.genericdispatcher.EventQueue;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

public class ThresholdWorkerThread extends ThresholdThread implements ThresholdThreadInterface
{
	/* Constructor */
	public ThresholdWorkerThread(ThreadOwner thOwner, ThreadMonitor thMonitor)
	{
		super(thOwner, thMonitor);

		// Tracing happens only when the current trace level is 0 or below; every trace call in
		// this class uses the same guard.
		if(TraceServiceImpl.getCurrentLevel() <=0)	
		    mTraceService.trace(0,-1,"ThresholdWorkerThread.java", " ThresholdWorkerThread() : "," Entering");

		// Create eventQueue and pass it to timer
		mEventQueue =  new EventQueue();
		mThresholdTimer =  new ThresholdTimer(mEventQueue, thOwner,thMonitor);
		if(TraceServiceImpl.getCurrentLevel() <=0)
		    mTraceService.trace(0,-1,"ThresholdWorkerThread.java", " ThresholdWorkerThread() : "," Exiting");
	}


	public int startTimer(Threshold aThreshold, int aiDuration, int aiTimerType)
	{
		int liRetVal = 0;

		if(TraceServiceImpl.getCurrentLevel() <=0)
		    mTraceService.trace(0,-1,"ThresholdWorkerThread.java", " startTimer() : "," Entering");

		// A return of 0 is traced as a failure and any other value as a success; either way the
		// value is returned unchanged.
		liRetVal = mThresholdTimer.startTimer(aThreshold, aiDuration, aiTimerType);

		if(liRetVal == 0)
		{
			if(TraceServiceImpl.getCurrentLevel() <=0)
			    mTraceService.trace(0,-1,"ThresholdWorkerThread.java", " startTimer() : "," Couldn't start Timer");
		}
		else
		{
			if(TraceServiceImpl.getCurrentLevel() <=0)
			    mTraceService.trace(0,-1,"ThresholdWorkerThread.java", " startTimer() : "," Timer started successfully");
		}

		if(TraceServiceImpl.getCurrentLevel() <=0)
		    mTraceService.trace(0,-1,"ThresholdWorkerThread.java", " startTimer() : "," Exiting");

		return liRetVal;
	}

	@Override
	public void shutdown()
	{
		// Order matters here: proxyRun ignores a dequeue exception only when mRunStatus is already
		// false.
		mRunStatus= false;
		mEventQueue.shutdown();	
	}


	@Override
	public void proxyRun() throws Exception
	{
		Object lObj = null;

		if(TraceServiceImpl.getCurrentLevel() <=0)
		    mTraceService.trace(0,-1,"ThresholdWorkerThread.java", " proxyRun() : "," Entering");

		while(mRunStatus)
		{
			lObj = null;
			ThresholdTimerData lThresholdTimerData=null;

			setThreadState( MonitoredThreadState.Idle );
			try
			{
				lObj = mEventQueue.dequeue();

				updateTimeStamp();
				setThreadState( MonitoredThreadState.Running );

				// An object that is not ThresholdTimerData fails here with ClassCastException, and
				// the catch below handles it like any other failure.
				lThresholdTimerData= (ThresholdTimerData) lObj;

				ThresholdMgr.getInstance().handleTimeout(lThresholdTimerData);
			}
			catch( Exception tempExp )
			{
				// While still running, a failure from dequeue, the cast or handleTimeout prints
				// its stack trace and ends proxyRun with a generic Exception. After shutdown the
				// failure is dropped, and the loop condition then ends the loop.
				if( mRunStatus )
				{
					tempExp.printStackTrace();
					throw new Exception("DEQUEUE RETURNED EXCEPTION while RunState == TRUE");
				}
			}
		}

		if(TraceServiceImpl.getCurrentLevel() <=0)
		    mTraceService.trace(0,-1,"ThresholdWorkerThread.java", " proxyRun() : "," Exiting");
	}

	protected EventQueue mEventQueue;
	protected ThresholdTimer mThresholdTimer;
	private static TraceService mTraceService =  BaseContext.getTraceService();
}
