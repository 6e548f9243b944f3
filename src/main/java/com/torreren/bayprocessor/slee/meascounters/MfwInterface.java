/*
 * Contract for changing event parameters per service and set, by name or by index. Each change
 * comes in increment, decrement and absolute-set forms, and each of these has a name overload and
 * an index overload.
 */
package com.torreren.bayprocessor.slee.meascounters;

public interface MfwInterface {
	/**
	 * The name and index overloads differ only in how the parameter is identified.
	 */
	public void incrementEventParam(String serviceName, String setId, String paramName, int incr);
	public void incrementEventParam(String serviceName, String setId, int paramIndex, int incr);
	public void decrementEventParam(String serviceName, String setId, String paramName, int dec);
	public void decrementEventParam(String serviceName, String setId, int paramIndex, int dec);
	public void setEventParam(String serviceName, String setId, String paramName, int valueToSet);
	public void setEventParam(String serviceName, String setId, int paramIndex, int valueToSet);
}
