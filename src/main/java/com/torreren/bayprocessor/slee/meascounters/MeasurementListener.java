/*
 * Callback that receives a measurement set's counters and scan time.
 */
package com.torreren.bayprocessor.slee.meascounters;

public interface MeasurementListener {
	public void reportMeasurementSets(MeasSet set, MeasCounter[] counters, long scanTime);
}
