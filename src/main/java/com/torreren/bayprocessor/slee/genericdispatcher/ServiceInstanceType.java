/*
 * Integer codes marking a service instance as new (1) or old (2).
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

public class ServiceInstanceType
{
	public static final int    NEW = 1;
	public static final int    OLD = 2;
}
