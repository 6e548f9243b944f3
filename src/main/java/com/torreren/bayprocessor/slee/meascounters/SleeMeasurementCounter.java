/*
 * Read-only view of a named, service-scoped counter and its value.
 */
package com.torreren.bayprocessor.slee.meascounters;

public interface SleeMeasurementCounter {
	public String getSleeMeasurementCounterName();
	public String getSleeMeasurementCounterServiceName();
	public long getSleeMeasurementCounterValue();
	
}
