/*
 * Work unit of type WORK_UNIT_EMS_RECONFIGURATION that carries reconfiguration XML as a raw
 * string.
 */
package com.torreren.bayprocessor.slee.meascounters.workunit;

public class MeasMgrEmsReconfigWorkUnit implements  MeasMgrWorkUnit{
	
	public String xmlData;

	public int getType() {
		return MeasMgrWorkUnit.WORK_UNIT_EMS_RECONFIGURATION;
	}

	public String toString() {
		return "MeasMgrEmsReconfigWorkUnit{" +
			"xmlData='" + xmlData + '\'' +
		'}';
	}

}
