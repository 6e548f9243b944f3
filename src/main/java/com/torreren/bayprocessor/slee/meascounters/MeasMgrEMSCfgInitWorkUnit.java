/*
 * Work unit holding EMS configuration initialisation text, reported as type code 6.
 */
package com.torreren.bayprocessor.slee.meascounters;

public class MeasMgrEMSCfgInitWorkUnit implements MeasMgrWorkUnit
{
	String emsCfgInitData;
	
	public int getType()
	{
		return MeasMgrWorkUnit.WORK_UNIT_EMS_CFG_INIT;
	}		
}
