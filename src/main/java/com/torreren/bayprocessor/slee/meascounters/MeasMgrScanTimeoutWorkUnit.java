/*
 * Work unit for a counter scan timeout, with timer id and fire time; type code 2.
 */
package com.torreren.bayprocessor.slee.meascounters;

import java.util.Date;

public class MeasMgrScanTimeoutWorkUnit implements MeasMgrWorkUnit
{
	int timerId;
	MeasCounter counter;
	Date dateFire;
	
	public int getType()
	{
		return MeasMgrWorkUnit.WORK_UNIT_COUNTER_SCAN_TIMEOUT;
	}	
}
