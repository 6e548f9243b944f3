/*
 * Work unit for a measurement set accumulation timeout, with timer id and fire time; type code 1.
 */
package com.torreren.bayprocessor.slee.meascounters;

import java.util.Date;

public class MeasMgrSetAccumTimeoutWorkUnit implements MeasMgrWorkUnit
{
	int timerId;
	MeasSet set; 
	Date dateFire;
	
	public int getType()
	{
		return MeasMgrWorkUnit.WORK_UNIT_SET_ACCUM_TIMEOUT;
	}
}
