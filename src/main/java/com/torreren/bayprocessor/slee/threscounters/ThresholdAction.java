package com.torreren.bayprocessor.slee.threscounters;

/**
 * ThresholdAction defines the possible actions to be taken on a threshold
 */

public class ThresholdAction {

	/**
	 * Log the Threshold Condition.
	 */
	public static final int THRES_LOG = 0; 

	/**
	 * Raise an Alarm.
	 */
	public static final int THRES_ALARM = 1; 
}
