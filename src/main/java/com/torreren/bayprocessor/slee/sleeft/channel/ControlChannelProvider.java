/*
 * Control channel contract: adds listing the connected subsystems and checking whether one given
 * peer is connected.
 */
package com.torreren.bayprocessor.slee.sleeft.channel;

import com.torreren.bayprocessor.slee.sleeft.common.PeerSubsystem;

import java.util.Vector;

public interface ControlChannelProvider extends ChannelProvider
{
	public Vector getConnectedSubsystems();
	public boolean isConnected(PeerSubsystem peer);
}
