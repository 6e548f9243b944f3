/*
 * Schedules one-shot scan and mode timers for thresholds on the inherited timer service. When a
 * timer fires, it queues a copy of the threshold's timer data to the event queue given at
 * construction. startTimer() raises the id of the chosen timer type and stores its expiry in the
 * threshold's shared ThresholdTimerData before setting the timer. fireAsynchronousEvent() then
 * copies the ids and dates current at firing time into a new object, tagged with the timer type
 * that fired.
 */
package com.torreren.bayprocessor.slee.threscounters;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.genericdispatcher.EventQueue;
import com.torreren.bayprocessor.slee.internalservices.TimerListener;
import com.torreren.bayprocessor.slee.internalservices.TimerServiceImpl;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

import java.util.Date;

/**
 * Timer service of the thresholds: runs their scan and mode timers (one shot,
 * in seconds) and queues a ThresholdTimerData to the worker's queue when one fires.
 */
public class ThresholdTimer extends TimerServiceImpl implements TimerListener
{
	public ThresholdTimer(EventQueue aEventQueue, ThreadOwner thOwner, ThreadMonitor thMonitor)
	{
		super("ThresholdTimer");
		mEventQueue = aEventQueue;
		mThreadOwner = thOwner;
		// Passes this object as the listener, so expired timers arrive at fireAsynchronousEvent().
		initialize(this, thMonitor);
	}

	@Override
	public ThreadOwner getThreadOwner()
	{
		return mThreadOwner;
	}

	@Override
	public void start()
	{
		this.timerServiceState = 1;
		super.start();
	}

	public int startTimer(Threshold aThreshold, int aiDuration, int aiTimerType)
	{
		// Expiry is now plus aiDuration seconds; for example, 5 gives now + 5000 ms. Multiplying
		// by 1000L keeps the product long, so large durations do not overflow int.
		Date lDate = new Date(System.currentTimeMillis() + aiDuration * 1000L);
		ThresholdTimerData lData = aThreshold.mThresholdTimerData;
		lData.mThreshold = aThreshold;
		// Any type other than SCAN_TIMER is treated as a mode timer.
		if (aiTimerType == ThresholdMap.SCAN_TIMER)
		{
			lData.miScanTimerId++;
			lData.mDateScanTimer = lDate;
		}
		else
		{
			lData.miModeTimerId++;
			lData.mDateModeTimer = lDate;
		}
		try
		{
			setTimer(aiTimerType, aThreshold, lDate);
			return 1;
		}
		catch (SleeException exp)
		{
			BaseContext.getTraceService().trace(5, 0, "ThresholdTimer.java", "startTimer()", "Could not start the timer of " + aThreshold.mstrId + ": " + exp.getMessage());
			// Returns 1 on success and 0 on failure; the id and date above are already changed
			// either way.
			return 0;
		}
	}

	public int restartTimer(Threshold aThreshold, int aiDuration, int aiTimerType)
	{
		// Identical to startTimer(); it cancels nothing itself.
		return startTimer(aThreshold, aiDuration, aiTimerType);
	}

	@Override
	public void fireAsynchronousEvent(int aiTimerType, Object aActivity)
	{
		// The cast holds because startTimer() passes the Threshold as the activity to setTimer().
		Threshold lThreshold = (Threshold) aActivity;
		// A fresh object per firing keeps the queued data from being changed by a later
		// startTimer() on the shared instance.
		ThresholdTimerData lData = new ThresholdTimerData();
		lData.mThreshold = lThreshold;
		lData.miTimerType = aiTimerType;
		lData.miScanTimerId = lThreshold.mThresholdTimerData.miScanTimerId;
		lData.mDateScanTimer = lThreshold.mThresholdTimerData.mDateScanTimer;
		lData.miModeTimerId = lThreshold.mThresholdTimerData.miModeTimerId;
		lData.mDateModeTimer = lThreshold.mThresholdTimerData.mDateModeTimer;
		mEventQueue.enqueue(lData);
	}

	private EventQueue mEventQueue;
	private ThreadOwner mThreadOwner;
}
