package com.torreren.bayprocessor.slee.resourceadaptordeployment;

import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptor;

/**
 * The resource adaptor manager as SleeContext hands it out: gives access to a running resource adaptor.
 * ResourceAdaptorManagerImpl is the implementation.
 */
public interface ResourceAdaptorManager {

	/**
	 * Returns the resource adaptor of a created instance of the given type and version.
	 */
	public ResourceAdaptor getResourceAdaptor(int resourceAdaptorType,
			int resourceAdaptorMajorVersionNumber,
			int resourceAdaptorMinorVersionNumber)
			throws UnrecognisedResourceAdaptorTypeException;
}
