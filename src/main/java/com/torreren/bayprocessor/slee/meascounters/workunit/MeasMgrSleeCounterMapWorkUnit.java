/*
 * Work unit of type WORK_UNIT_SLEE_COUNTER_MAP_LOAD that carries a two-level map of counters keyed
 * by strings.
 */
package com.torreren.bayprocessor.slee.meascounters.workunit;

import com.torreren.bayprocessor.slee.meascounters.SleeMeasurementCounter;

import java.util.HashMap;
import java.util.Map;

public class MeasMgrSleeCounterMapWorkUnit implements MeasMgrWorkUnit{
	/**
	 * Outer string key maps to an inner map of counter name strings to counters. The setter stores
	 * the given reference without copying, so the getter returns that same map and later changes
	 * by its holder show through. It stays null until set.
	 */
	private Map<String,HashMap<String,SleeMeasurementCounter>> sleeMeasurementCounterMap;
	
	public int getType(){
      return WORK_UNIT_SLEE_COUNTER_MAP_LOAD;
   }

	public Map<String, HashMap<String, SleeMeasurementCounter>> getSleeMeasurementCounterMap() {
		return sleeMeasurementCounterMap;
	}

	public void setSleeMeasurementCounterMap(
			Map<String, HashMap<String, SleeMeasurementCounter>> sleeMeasurementCounterMap) {
		this.sleeMeasurementCounterMap = sleeMeasurementCounterMap;
	}
   public String toString(){
      return "MeasMgrSleeCounterMapWorkUnit{" +
    		  "sleeMeasurementCounterMap=" + sleeMeasurementCounterMap +'}';
   }
	
}
