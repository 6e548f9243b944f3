package com.torreren.bayprocessor.slee.httpra;

/** 
 * This class enumerates all the Http RA Interface level constants. 
 */

public class HttpRAConst {
	// ///////////////////////////////////////////////////////////////////////////
	// Interface Variables
	// ///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Resource Adaptor Id for the Http RA Interface.
	 */
	public static final int HTTPRA = 0x00000004;

	/**
	 * Http Resource Adaptor Major Version
	 */
	public static final int HTTPRA_MAJOR_VERSION = 1;

	/**
	 * Http Resource Adaptor Minor Version
	 */
	public static final int HTTPRA_MINOR_VERSION = 0;
	
} //end of class
