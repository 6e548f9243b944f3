/*
 * Plain data holder at the top of the EMS-lite hierarchy: a set ID, version, flags and entity ID,
 * plus a list of EmsLiteMeasCounter objects, each holding its own list of values. toString prints
 * the whole tree through the nested toString calls.
 */
package com.torreren.bayprocessor.slee.meascounters;

import java.util.List;

public class EmsLiteMeasSet {
	protected String measurementSetID;
	protected String version;
	protected int heldDataFlags;
	protected String entityId;
	/**
	 * Having no access modifier, this list can be read or replaced directly by code in this
	 * package without going through the setter.
	 */
	List<EmsLiteMeasCounter> measCounterList ;
	
	public String getMeasurementSetID() {
		return measurementSetID;
	}
	public void setMeasurementSetID(String measurementSetId) {
		this.measurementSetID = measurementSetId;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getHeldDataFlags() {
		return heldDataFlags;
	}
	public void setHeldDataFlags(int heldDataFlags) {
		this.heldDataFlags = heldDataFlags;
	}
    public String getEntityId() {
		return entityId;
	}
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	public List<EmsLiteMeasCounter> getMeasCounterList() {
		return measCounterList;
	}
	public void setMeasCounterList(List<EmsLiteMeasCounter> measCounterList) {
		this.measCounterList = measCounterList;
	}

	@Override
	public String toString() {
		return "EmsLiteMeasSet{" +
			"measurementSetID='" + measurementSetID + '\'' +
			", version='" + version + '\'' +
			", heldDataFlags=" + heldDataFlags +
			", entityId='" + entityId + '\'' +
			", measCounterList=" + measCounterList +
			'}';
	}
}
