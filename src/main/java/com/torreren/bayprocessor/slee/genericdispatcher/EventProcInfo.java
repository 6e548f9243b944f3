/*
 * Mutable public holder for an event hash value, an eventProc int and two flags.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

public class EventProcInfo{
	
	public boolean registerEvent;
	public int eventHashValue,eventProc;
	public boolean initEvent;
	
}
