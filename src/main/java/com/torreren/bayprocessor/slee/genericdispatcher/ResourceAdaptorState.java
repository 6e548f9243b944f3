/*
 * Integer codes 1 to 4 for the states of a resource adaptor.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

public class ResourceAdaptorState
{
	public static  final int		READY 		= 1;
	public static  final int		ACTIVE 		= 2;
	public static  final int		STOPPED 	= 3;
	public static  final int		FAULTY 	= 4;
}
