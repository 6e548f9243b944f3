package com.torreren.bayprocessor.slee.sleeft.channel;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.sleeft.common.MessageDataStore;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactory;
import com.torreren.bayprocessor.slee.sleeft.common.PeerMessage;
import com.torreren.bayprocessor.slee.sleeft.common.PeerSubsystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public abstract class JGroupsChannelProvider implements ChannelProvider{

	protected Properties _props;
	protected MessageFactory _factory;
	protected ChannelManager _channelManager;
	protected Collection _members = new ArrayList();
	protected MessageDataStore _msgQueue = null;

	protected Map _subsystems = new HashMap();
	protected Map _subsystemLookup = new HashMap();
	protected Map _addressLookup = new HashMap();

	protected String _localhostname = null;
	protected int    _localportnumb = -1;

    private TraceService ts = BaseContext.getTraceService();


	public static void main(String args[]) throws Exception{

		 ChannelProviderFactory factory =ChannelProviderFactory.getInstance();

			System.out.println("got ChannelProviderFactory: " + factory);

			ChannelProvider provider = factory.getControlChannelProvider();

			System.out.println("got instance of ControlChannelProvider: " + provider);

			provider.connect();

			System.out.println("successfully called connect() on ControlChannelProvider");

			boolean connected = provider.isConnected();

			System.out.println("successfully called isConnected on ControlChannelProvider.  Return value was: " + connected);


			provider.disconnect();

			System.out.println("successfully called disconnect() on ControlChannelProvider");

			connected = provider.isConnected();

			System.out.println("successfully called isConnected() on ControlChannelProvider.  Return value was: " + connected);

			provider = factory.getDataChannelProvider();

			System.out.println("got instance of DataChannelProvider: " + provider);

			provider.connect();

			System.out.println("successfully called connect() on DataChannelProvider");

			connected = provider.isConnected();

			System.out.println("successfully called isConnected() on DataChannelProvider.  Return value was: " + connected);

			provider.disconnect();

			System.out.println("successfully called disconnect() on DataChannelProvider");

			connected = provider.isConnected();

			System.out.println("successfully called isConnected() on DataChannelProvider.  Return value was: " + connected);

	}


	public void intialize() {}

	public void initialize(Properties props) {
		ts.trace(0, -1, "JGroupsChannelProvider.java", "initialize", "Enter.");
	}

	public void registerMessageQueue(MessageDataStore queue) 
	{
		_msgQueue = queue;
	}

	public void connect() {
        ts.trace(0, -1, "JGroupsChannelProvider.java", "connect", "IN");
	}

	public void disconnect() {
        ts.trace(0, -1, "JGroupsChannelProvider.java", "disconnect", "IN");
	}

	public boolean isConnected() {
		return false;
	}

	public void flush() throws Exception {
	}

	public PeerMessage receive() throws Exception {
		return null;
	}

	public void send(PeerSubsystem subsystem, PeerMessage msg) throws Exception{
	}

	public void send(PeerSubsystem[] subsystems, PeerMessage message) throws Exception {
		for(int i=0; i<subsystems.length; i++){
			send(subsystems[i], message);
		}
	}

	public void send(PeerMessage message) {
	}

	public void setChannelManager(ChannelManager channelManager) {
		_channelManager = channelManager;
	}

	public ChannelManager getChannelManager() {
		return _channelManager;
	}

	public void setMessageFactory(MessageFactory factory)
    {
        this._factory = factory;
    }

    public MessageFactory getMessageFactory()
    {
        return this._factory;
    }

	public void setSubsystem(PeerSubsystem subsystem) {
		this._subsystems.put(subsystem.getId(), subsystem);
		this._subsystemLookup.put(subsystem.getHost(), subsystem);
	}

	public PeerSubsystem getSubsystem(String subsystemId) {
		return (PeerSubsystem) this._subsystems.get(subsystemId);
	}

	public Iterator getAllSubsystems(){
		return null;
	}

	public void removeSubsystem(String subsystemId) {
		PeerSubsystem subsystem = (PeerSubsystem) this._subsystems.remove(subsystemId);
		if(subsystem != null) {
			this._subsystemLookup.remove(subsystem.getHost());
			this._addressLookup.remove(subsystem.getHost());
		}
	}

	public short getChannelType() {
		return (short) 0;
	}

	public String getChannelLocalHost(){
		return _localhostname;
	}

	public short getChannelLocalPort(){
		return (short) _localportnumb;
	}

	public void refreshView() {}

	public void block(){}

	public byte[] getState(){
		return null;
	}

	public void setState(byte[] state){}


}
