/*
 * Integer codes for service lifecycle states, numbered from 0 to 4 with no gaps.
 */
package com.torreren.bayprocessor.slee.common;

public interface ServiceState
{
	public static final int INSTALLED = 0;			
	public static final int READY = 1;
	public static final int ACTIVE = 2;
	public static final int SUSPENDED = 3;
	public static final int FAULTY = 4;
}
