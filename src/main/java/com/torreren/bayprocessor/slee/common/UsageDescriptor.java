package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.UsageParamDescriptor;

/**
 * This interface has to be implemented by each service.
 */ 

public interface UsageDescriptor  {
	/**
	 * Pairs a service ID with the usage parameters that service declares.
	 */
	int getServiceId();
      UsageParamDescriptor[] getUsageParamList(); 
}
