/*
 * Plain data holder for one counter inside an EMS-lite measurement set: a measurement ID, an int
 * counter type and the list of EmsLiteMeasCounterValue entries it carries. Setters store exactly
 * what they are given, the caller's list included, and toString prints each value through its own
 * toString.
 */
package com.torreren.bayprocessor.slee.meascounters;

import java.util.List;

public class EmsLiteMeasCounter {
	protected String measurementID;
	protected int counterType;
	protected List<EmsLiteMeasCounterValue> listOfCounterValues;
	
	public String getMeasurementID() {
		return measurementID;
	}
	public void setMeasurementID(String measurementId) {
		this.measurementID = measurementId;
	}
	public int getCounterType() {
		return counterType;
	}
	public void setCounterType(int counterType) {
		this.counterType = counterType;
	}
	public List<EmsLiteMeasCounterValue> getListOfCounterValues() {
		return listOfCounterValues;
	}
	public void setListOfCounterValues(List<EmsLiteMeasCounterValue> listOfCounterValues) {
		this.listOfCounterValues = listOfCounterValues;
	}
    
	@Override
	public String toString() {
		return "EmsLiteMeasCounter{" +
			"measurementID='" + measurementID + '\'' +
			", counterType=" + counterType +
			", listOfCounterValues=" + listOfCounterValues +
			'}';
	}
}
