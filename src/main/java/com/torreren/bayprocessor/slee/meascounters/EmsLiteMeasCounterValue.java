/*
 * Plain data holder for one value of an EmsLiteMeasCounter: an int of flags, a value ID string and
 * the int value itself, with getters, setters and a toString that prints all three.
 */
package com.torreren.bayprocessor.slee.meascounters;

public class EmsLiteMeasCounterValue {
	protected int heldDataFlags;
	protected String ValueID;
	protected int heldValue;	

    public int getHeldDataFlags() {
		return heldDataFlags;
	}
	public void setHeldDataFlags(int heldDataFlags) {
		this.heldDataFlags = heldDataFlags;
	}
	public String getValueID() {
		return ValueID;
	}
	public void setValueID(String valueId) {
		this.ValueID = valueId;
	}
	public int getHeldValue() {
		return heldValue;
	}
	public void setHeldValue(int heldValue) {
		this.heldValue = heldValue;
	}
    
	@Override
	public String toString() {
		return "EmsLiteMeasCounterValue{" +
			"heldDataFlags=" + heldDataFlags +
			", ValueID='" + ValueID + '\'' +
			", heldValue=" + heldValue +
			'}';
	}
}
