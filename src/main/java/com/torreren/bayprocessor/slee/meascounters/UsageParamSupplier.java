package com.torreren.bayprocessor.slee.meascounters;

import com.torreren.bayprocessor.slee.common.EntityNotFoundException;

/**
 * This is interface to be implemented by the application to provide the measuring data.
 *
 */
public interface UsageParamSupplier {

	/**
	 * Initializes the supplier.
	 */
	public void initialize();
	
	/**
	 * This method returns the current value of the counter to MeasMgr.
	 * @param counter Event counter/parameter name specified in schema.
	 * @return Value of event counter
	 */
	public int getUsageParam(String counter) throws EntityNotFoundException;
	
	/**
	 * This method returns the current value of the counter to MeasMgr.
	 * @param codeEntityId Identifier of the event counter/parameter.
	 * @return Value of event counter
	 */
	public int getUsageParam(int codeEntityId) throws EntityNotFoundException;

}
