/*
 * Lazily creates one shared instance on the first call to instance(). Each recovery request starts
 * a new FaultHandlerThread named [Thread 8] for the given SLEE id.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

public class PeerSLEEFaultHandler
{

	private static PeerSLEEFaultHandler peerSLEEFaultHandler = null;

	private PeerSLEEFaultHandler()
	{

	}

	public static PeerSLEEFaultHandler instance()
	{
		if(peerSLEEFaultHandler == null)
			peerSLEEFaultHandler = new PeerSLEEFaultHandler();
		
		return peerSLEEFaultHandler;

	}

	public void recoverPeerSLEEActivities(int _sleeID)
	{
		FaultHandlerThread faultHandlerThread = new FaultHandlerThread(_sleeID, "[Thread 8]");
		// start returns at once, and the thread's work runs separately from the caller.
		faultHandlerThread.start();
	}

}
