/*
 * Contract for a source that hands out PeerMessages and a handler that processes each one.
 */
package com.torreren.bayprocessor.slee.sleeft.common;

public interface MessageManager  {
    public PeerMessage getMessage();
	public void processMessage(PeerMessage msg);
}
