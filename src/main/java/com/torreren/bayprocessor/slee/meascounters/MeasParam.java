package com.torreren.bayprocessor.slee.meascounters;

/**
 * A parameter (value) of a MeasCounter, referred to by its name or by its
 * index in the counter's parameter list. Each MeasSet holding the counter
 * keeps one MeasParamValue per parameter.
 */
public class MeasParam {

	private String name;
	private int index;

	public MeasParam(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public String getName() {
		return this.name;
	}

	public int getIndex() {
		return this.index;
	}

	@Override
	public String toString() {
		return "MeasParam{name='" + name + "', index=" + index + '}';
	}
}
