package com.torreren.bayprocessor.slee.threscounters;

/**
 * The work loop of a threshold thread, run by ThresholdThread.run() between
 * its registration with the thread monitor and its unregistration.
 */
public interface ThresholdThreadInterface
{
	public void proxyRun() throws Exception;
}
