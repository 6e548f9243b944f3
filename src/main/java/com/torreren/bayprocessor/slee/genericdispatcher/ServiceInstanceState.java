/*
 * Integer codes marking a service instance as alive (1) or dead (2).
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

public class ServiceInstanceState
{
	public static final int 	ALIVE = 1;
	public static final int 	DEAD = 2;
}
