package com.torreren.bayprocessor.slee.resourceadaptordeployment;

import com.torreren.bayprocessor.slee.common.SleeException;

/**
 * Thrown to indicate an operation that cannot be performed in the current Resource Adaptor state.
 **/

public class InvalidResourceAdaptorStateException extends SleeException
{
	/**
	 * Passes the description and error id to SleeException unchanged.
	 */
	public InvalidResourceAdaptorStateException( String exception_description, int errorId ) 
	{
		super( exception_description, errorId );
	}

	public InvalidResourceAdaptorStateException( String exception_description ) 
	{
		super( exception_description );
	}
}
