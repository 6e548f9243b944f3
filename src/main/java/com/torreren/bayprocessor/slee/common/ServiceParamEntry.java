package com.torreren.bayprocessor.slee.common;

/**
 * One service parameter of the service deployment descriptor: the tag name of a child
 * of <service-param> and its text value.
 */
public class ServiceParamEntry {

	private String name;
	private String value;

	public ServiceParamEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Returns the value of the service parameter.
	 * @return java.lang.String
	 */
	public String getValue() {
		return value;
	}
}
