/*
 * Holds the configuration of one measurement counter: its ID, its mode and reference type (each
 * kept as the given string and as an int code), OID, maximum value, parameter list, scan interval,
 * enable flag, supplier and owning MeasEntity. The scanWorkUnit field is package-visible, so other
 * classes in this package can attach the scan timeout unit to the counter directly.
 */
package com.torreren.bayprocessor.slee.meascounters;

import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrScanTimeoutWorkUnit;

import java.util.ArrayList;

public class MeasCounter {

	public static final int REF_TYPE_NAMED = 0;
	public static final int REF_TYPE_INDEXED = 1;
	public static final int MODE_EVENT = 1;
	public static final int MODE_USAGE = 2;

	private String id;
	private String modeStr;
	private int modeInt;
	private String refTypeStr;
	private int refTypeInt;
	private String oid;
	private int maxValue;
	private ArrayList params;
	private int scanInterval;
	private boolean enable;
	private UsageParamSupplier supplier;
	private MeasEntity entity;
	MeasMgrScanTimeoutWorkUnit scanWorkUnit;

	/**
	 * A new counter starts enabled, with no params and a scan interval of -1.
	 */
	public MeasCounter() {
		params = new ArrayList();
		scanInterval = -1;
		enable = true;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	/**
	 * Only "event", in any case, gives MODE_EVENT; every other string, such as "usage" or a typo,
	 * gives MODE_USAGE. A null mode leaves modeStr null and then throws NullPointerException.
	 */
	public void setMode(String mode) {
		this.modeStr = mode;
		if(mode.equalsIgnoreCase("event"))
			this.modeInt = MODE_EVENT;
		else
			this.modeInt = MODE_USAGE;
	}

	public int getModeInt() {
		return this.modeInt;
	}

	public String getModeStr() {
		return this.modeStr;
	}

	/**
	 * Same rule as setMode: "name" in any case gives REF_TYPE_NAMED (0), anything else gives
	 * REF_TYPE_INDEXED (1).
	 */
	public void setRefType(String refType) {
		this.refTypeStr = refType;
		if(refType.equalsIgnoreCase("name"))
			this.refTypeInt = REF_TYPE_NAMED;
		else
			this.refTypeInt = REF_TYPE_INDEXED;
	}

	public int getRefTypeInt() {
		return(this.refTypeInt);
	}

	public String getRefType() {
		return this.refTypeStr;
	}

	public int getMaxValue() {
		return this.maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getOid() {
		return this.oid;
	}

	public void addParam(MeasParam param) {
		this.params.add(param);
	}

	/**
	 * Returns the live list, so a caller's changes alter this counter's params.
	 */
	public ArrayList params() {
		return this.params;
	}

	public void setEntity(MeasEntity entity) {
		this.entity = entity;
	}

	public MeasEntity getEntity() {
		return this.entity;
	}

	public void setSupplier(UsageParamSupplier supplier) {
		this.supplier = supplier;
	}

	public UsageParamSupplier getSupplier() {
		return this.supplier;
	}

	public void setScanInterval(int scanInterval) {
		this.scanInterval = scanInterval;
	}

	public int getScanInterval() {
		return this.scanInterval;
	}

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Equality goes by id alone, so two counters with the same id but different settings compare
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
		MeasCounter obj2 = (MeasCounter) obj;
		return obj2.id.equals(this.getId());
	}

	@Override
	public String toString() {
		return "MeasCounter{" +
			"id='" + id + '\'' +
			", modeStr='" + modeStr + '\'' +
			", modeInt=" + modeInt +
			", refTypeStr='" + refTypeStr + '\'' +
			", refTypeInt=" + refTypeInt +
			", oid='" + oid + '\'' +
			", maxValue=" + maxValue +
			", params=" + params +
			", scanInterval=" + scanInterval +
			", enable=" + enable +
			", supplier=" + supplier +
			", entity=" + entity +
			'}';
	}
}
