package com.torreren.bayprocessor.slee.threadmonitor;

/**
 * State of a MonitoredThread: Idle while waiting for work, Running while
 * working (its time stamp is then watched), Stopped once shut down.
 */
public enum MonitoredThreadState
{
	Idle, Running, Stopped
}
