package com.torreren.bayprocessor.slee.threscounters;

import java.util.Date;

/**
 * Timer data of a threshold: the ids and expiry dates of its scan and mode
 * timers. When a timer fires, a copy naming the timer type is queued to the
 * ThresholdWorkerThread.
 */
public class ThresholdTimerData
{
	public Threshold mThreshold;
	public int miTimerType;
	public int miScanTimerId;
	public Date mDateScanTimer;
	public int miModeTimerId;
	public Date mDateModeTimer;
}
