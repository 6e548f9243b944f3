/*
 * Contract for a peer messaging channel. It is configured from properties and given a queue, a
 * message factory and a manager, then connected. It sends packets to one peer, a list of peers or
 * every peer, and incoming messages are taken with receive(). It also keeps a registry of peer
 * subsystems keyed by id and reports its local host and port.
 */
package com.torreren.bayprocessor.slee.sleeft.channel;

import com.torreren.bayprocessor.slee.sleeft.common.MessageDataStore;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactory;
import com.torreren.bayprocessor.slee.sleeft.common.PeerMessage;
import com.torreren.bayprocessor.slee.sleeft.common.PeerSubsystem;

import java.util.Iterator;
import java.util.Properties;

public interface ChannelProvider {
	
	public static final short CHANNEL_TYPE_NETWORK  = 1;
	public static final short CHANNEL_TYPE_FILE     = 2;
	public static final short CHANNEL_TYPE_DB       = 3;

	public void intialize();
	public void initialize(Properties props);
	public void registerMessageQueue(MessageDataStore queue);
	public void connect();
	public void disconnect();
	public boolean isConnected();
	public void flush() throws Exception;
	/**
	 * Returns the next queued incoming message; the JGroups provider returns null at once when the
	 * queue is empty rather than waiting.
	 */
	public PeerMessage receive() throws Exception;
	public void send(PeerSubsystem subsystem, PeerMessage msg) throws Exception;
	/**
	 * Sends to each listed peer; a peer that cannot be reached is reported through the
	 * ChannelManager.
	 */
	public void send(PeerSubsystem[] subsystems, PeerMessage msg) throws Exception;
	public void send(PeerMessage msg) throws Exception;
	public void setChannelManager(ChannelManager channelManager);
	public ChannelManager getChannelManager();
	public void setMessageFactory(MessageFactory factory);
	public MessageFactory getMessageFactory();
	public void setSubsystem(PeerSubsystem subsystem);
	/**
	 * Looks a peer up by its id, not by its host.
	 */
	public PeerSubsystem getSubsystem(String subsystemId);
	public Iterator getAllSubsystems();
	public void removeSubsystem(String subsystemId);
	public short getChannelType();

	public String getChannelLocalHost();
	public short getChannelLocalPort();
	public void refreshView();
}
