package com.torreren.bayprocessor.slee.threscounters;

/**
 * ThresholdIndication defines the possible results of threshold condition being
 * checked.
 */

public class ThresholdIndication {

	/**
	 * Threshold Counter is less than the Lower Threshold.
	 */
	public static final int NO_THRES_EXCEEDED = 0; 

	/**
	 * Threshold Counter is more than the Higher Threshold.
	 */
	public static final int UPPER_THRES_EXCEEDED = 1; 

	/**
	 * Threshold Counter is less than the Lower Threshold
	 * after Upper Threshold Exceeded.
	 */
	public static final int LOWER_THRES_EXCEEDED = 2; 

	/**
	 * Invalid result of threshold checking.
	 */
	public static final int INVALID_THRES_INDICATION = 3; 
}
