/*
 * Pairs a service name with a DOM document as a work unit of type code 3.
 */
package com.torreren.bayprocessor.slee.meascounters;

import org.w3c.dom.Document;

public class MeasMgrSDDWorkUnit implements MeasMgrWorkUnit 
{
	ClassLoader classLoader;
	String serviceName;
	Document doc;

	/**
	 * Leaves every field null.
	 */
	MeasMgrSDDWorkUnit() 
	{
	}
	
	/**
	 * Leaves classLoader null.
	 */
	public MeasMgrSDDWorkUnit(String serviceName, Document doc)
	{
		this.serviceName = serviceName;
		this.doc = doc;
	}
	
	public int getType()
	{
		return MeasMgrWorkUnit.WORK_UNIT_SERVICE_DEPLOYMENT;
	}
}
