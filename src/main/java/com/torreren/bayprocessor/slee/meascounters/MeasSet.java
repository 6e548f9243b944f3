/*
 * Holds one measurement set's ID, accumulation interval, version, enabled and reset flags, its
 * per-parameter values and its accumulation timeout work unit. The fields are package-private and
 * set directly by package code; a new set starts enabled and not reset.
 */
package com.torreren.bayprocessor.slee.meascounters;

import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrSetAccumTimeoutWorkUnit;

import java.util.HashMap;

public class MeasSet {

	String id;
	int accumulationInterval;
	String version;
	boolean enabled;
	boolean reset;

	HashMap paramValueMap;

	MeasMgrSetAccumTimeoutWorkUnit setAccumWorkUnit;

	public MeasSet() {
		this.paramValueMap = new HashMap();
		this.enabled = true;
		this.reset = false;
	}

	/**
	 * Lookup goes by the MeasParam key's equals and hashCode, and a param with no stored value
	 * gives null.
	 */
	public MeasParamValue getParamValue(MeasParam param) {
		return (MeasParamValue) this.paramValueMap.get(param);
	}

	public String getId() {
		return this.id;
	}

	public String getVersion() {
		return (this.version);
	}

	@Override
	public String toString() {
		return "MeasSet{" +
			"id='" + id + '\'' +
			", accumulationInterval=" + accumulationInterval +
			", version='" + version + '\'' +
			", enabled=" + enabled +
			", reset=" + reset +
			'}';
	}
}
