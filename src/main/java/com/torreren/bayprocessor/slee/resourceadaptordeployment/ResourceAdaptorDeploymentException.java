package com.torreren.bayprocessor.slee.resourceadaptordeployment;

import com.torreren.bayprocessor.slee.common.SleeException;

/**
 * Thrown to indicate that resource adaptor deployment or one of its sub components failed to perform its operation.
 **/

public class ResourceAdaptorDeploymentException extends SleeException
{
	/**
	 * Passes the description and error id to SleeException unchanged.
	 */
	public ResourceAdaptorDeploymentException( String exception_description, int errorId ) 
	{
		super( exception_description, errorId );
	}

	public ResourceAdaptorDeploymentException( String exception_description ) 
	{
		super( exception_description );
	}
}
