/*
 * Work unit holding reconfiguration XML text, reported as type code 4.
 */
package com.torreren.bayprocessor.slee.meascounters;

public class MeasMgrEmsReconfigWorkUnit implements MeasMgrWorkUnit
{
	String xmlData;
	
	public int getType()
	{
		return MeasMgrWorkUnit.WORK_UNIT_EMS_RECONFIGURATION;
	}	
}
