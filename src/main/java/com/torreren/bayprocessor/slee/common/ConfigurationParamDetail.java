package com.torreren.bayprocessor.slee.common;

/**
 * A plain OID and value pair. Both are null until set, and neither setter checks its input.
 */
public class ConfigurationParamDetail {
	
	private String paramOid;
	
	private String paramValue;
	
	/**
	 * @return the paramOid
	 */
	public String getParamOid() {
		return paramOid;
	}
	/**
	 * @param paramOid the paramOid to set
	 */
	public void setParamOid(String paramOid) {
		this.paramOid = paramOid;
	}
	/**
	 * @return the paramValue
	 */
	public String getParamValue() {
		return paramValue;
	}
	/**
	 * @param paramValue the paramValue to set
	 */
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
	
	

}
