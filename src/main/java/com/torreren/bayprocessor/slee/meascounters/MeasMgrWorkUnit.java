/*
 * Shared contract for measurement-manager work units, each identified by an integer type code.
 */
package com.torreren.bayprocessor.slee.meascounters;

public interface MeasMgrWorkUnit 
{
	public static final int WORK_UNIT_SET_ACCUM_TIMEOUT = 1;	
	public static final int WORK_UNIT_COUNTER_SCAN_TIMEOUT = 2;	
	public static final int WORK_UNIT_SERVICE_DEPLOYMENT = 3;	
	public static final int WORK_UNIT_EMS_RECONFIGURATION = 4;	
	public static final int WORK_UNIT_EVENT_PARAM_SET = 5;
	public static final int WORK_UNIT_EMS_CFG_INIT = 6;	
	
	/**
	 * Each shown implementation returns a fixed constant from above.
	 */
	public int getType();
}
