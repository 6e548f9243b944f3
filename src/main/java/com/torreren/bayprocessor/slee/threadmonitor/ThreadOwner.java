package com.torreren.bayprocessor.slee.threadmonitor;

/**
 * Implemented by the owner of MonitoredThreads. The ThreadMonitor calls
 * threadExpired() when one of the owner's threads has not updated its time
 * stamp within its timeout, or has died while running.
 */
public interface ThreadOwner
{
	/**
	 * @param thread the expired thread
	 * @return 1 when a system restart is required, otherwise 0
	 */
	public int threadExpired(MonitoredThread thread);
}
