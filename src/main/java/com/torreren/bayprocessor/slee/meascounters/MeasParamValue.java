package com.torreren.bayprocessor.slee.meascounters;

/**
 * The value a MeasSet holds for one MeasParam during its accumulation interval.
 */
public class MeasParamValue {

	int value;

	public int getValue() {
		return this.value;
	}
}
