/*
 * Serializable pair of a numeric parameter type and its string value, forming one entry in a
 * call-trace criteria list.
 */
package com.torreren.emsliteagent;

import java.io.Serializable;

public class EmsLiteCallTracingCriteria implements Serializable {
	/**
	 * Pinned so serialized instances stay compatible while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * parameter type to define parameter.
	 */
	private long parameterType;
	/**
	 *  value for the parameter type.
	 */
	private String paramValue;
	
	public long getParameterType() {
		return parameterType;
	}
	public void setParameterType(long parameterType) {
		this.parameterType = parameterType;
	}
	public String getParamValue() {
		return paramValue;
	}
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
	

}
