/*
 * Defines three int codes naming threshold modes: reset, leak and none.
 */
package com.torreren.bayprocessor.slee.threscounters;

public class ThresholdMode
{

	public static final int THRES_RESET = 0;
	public static final int THRES_LEAK	= 1;
	public static final int THRES_NONE	= 2;

}
