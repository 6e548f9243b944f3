/*
 * Answers membership queries on the control channel from the peer maps held by
 * JGroupsChannelProvider. The state transfer and unblock callbacks do nothing.
 */
package com.torreren.bayprocessor.slee.sleeft.channel;

import com.torreren.bayprocessor.slee.sleeft.common.PeerSubsystem;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class JGroupsControlChannelProvider extends JGroupsChannelProvider implements ControlChannelProvider{

	public synchronized Vector getConnectedSubsystems() {
		// A new Vector is made on each call, so later channel changes don't alter it.
		return new Vector(_subsystems.values());
	}

	public synchronized boolean isConnected(PeerSubsystem peer) {
		return _addressLookup.containsKey(peer.getHost());
	}

	public void getState(OutputStream ostream) throws Exception{}
	public void setState(InputStream istream)  throws Exception{}
	public void unblock() {}
}
