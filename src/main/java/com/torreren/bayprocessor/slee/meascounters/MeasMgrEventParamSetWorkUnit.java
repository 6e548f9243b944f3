/*
 * Work unit carrying a counter parameter update for a service, reported as type code 5;
 * package-private fields are filled within this package.
 */
package com.torreren.bayprocessor.slee.meascounters;

public class MeasMgrEventParamSetWorkUnit implements MeasMgrWorkUnit
{
	String serviceName;
	String counterId;
	String paramName; 
	int paramIndex; 
	int incr;
	int valueToSet;
	int dec;
	boolean toIncrement, toSet, toDecrement;
	
	public int getType()
	{
		return MeasMgrWorkUnit.WORK_UNIT_EVENT_PARAM_SET;
	}	
}
