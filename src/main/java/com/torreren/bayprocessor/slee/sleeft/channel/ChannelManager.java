/*
 * Callback contract a channel provider uses to report a peer joining or leaving, and a message it
 * could not deliver.
 */
package com.torreren.bayprocessor.slee.sleeft.channel;

import com.torreren.bayprocessor.slee.sleeft.common.PeerMessage;
import com.torreren.bayprocessor.slee.sleeft.common.PeerSubsystem;

public interface ChannelManager
{
	public void peerDown(PeerSubsystem peer);
	public void peerUp(PeerSubsystem peer);
	public void messageDeliveryFailed(PeerMessage msg, PeerSubsystem[] peers);
}
