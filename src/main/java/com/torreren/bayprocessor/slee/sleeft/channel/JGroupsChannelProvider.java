/*
 * JGroups-backed base for both channel providers. connect() builds a JChannel from the
 * channelProperties stack, moves its ports to defaultPort, joins the group named channelName and
 * registers itself as receiver. Incoming packets are rebuilt by the message factory and queued for
 * receive(). Outgoing packets go to the member mapped to a peer's host, or to the whole group.
 * Each view change updates three maps guarded by this object's lock and reports joins and leaves
 * to the ChannelManager.
 */
package com.torreren.bayprocessor.slee.sleeft.channel;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigDb;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.sleeft.common.MessageDataStore;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactory;
import com.torreren.bayprocessor.slee.sleeft.common.PeerMessage;
import com.torreren.bayprocessor.slee.sleeft.common.PeerSubsystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jgroups.Address;
import org.jgroups.Event;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.Receiver;
import org.jgroups.View;
import org.jgroups.protocols.TCPPING;
import org.jgroups.protocols.TP;
import org.jgroups.stack.IpAddress;

public abstract class JGroupsChannelProvider implements ChannelProvider, Receiver{

	protected Properties _props;
	protected MessageFactory _factory;
	protected ChannelManager _channelManager;
	/**
	 * Member list of the last accepted view, replaced on each view.
	 */
	protected Collection _members = new ArrayList();
	/**
	 * Shared with the consuming threads and guarded by its own monitor; both receive methods lock
	 * it, so it must be registered before messages arrive.
	 */
	protected MessageDataStore _msgQueue = null;

	/**
	 * Subsystem id to PeerSubsystem.
	 */
	protected Map _subsystems = new HashMap();
	/**
	 * Host IP text to PeerSubsystem.
	 */
	protected Map _subsystemLookup = new HashMap();
	/**
	 * Host IP text to the JGroups Address used as send destination; a peer whose host has no entry
	 * here cannot be sent to.
	 */
	protected Map _addressLookup = new HashMap();

	/**
	 * Set by a successful connect(); null and -1 before that.
	 */
	protected String _localhostname = null;
	protected int    _localportnumb = -1;

	protected JChannel _channel = null;

    /**
     * Read from BaseContext when the provider is constructed, so the trace service must be set
     * first, as main does.
     */
    private TraceService ts = BaseContext.getTraceService();


	/**
	 * Manual check: sets up trace and config from args, then connects, queries and disconnects the
	 * control provider and then the data provider, printing each result.
	 */
	public static void main(String args[]) throws Exception{

		BaseContext.setTraceService(new TraceServiceImpl());
		ConfigDb configDb = new ConfigDb();
		configDb.initialize(args);
		BaseContext.setConfigRepository(configDb);

		 ChannelProviderFactory factory =ChannelProviderFactory.getInstance();
		factory.initialize(configDb.getValue(ParameterName.JGROUP_CHANNEL_CONFIG));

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

	/**
	 * Only stores the reference; connect() later reads channelProperties, defaultPort and
	 * channelName from it.
	 */
	public void initialize(Properties props) {
		ts.trace(0, -1, "JGroupsChannelProvider.java", "initialize", "Enter.");
		_props = props;
	}

	public void registerMessageQueue(MessageDataStore queue) 
	{
		_msgQueue = queue;
	}

	/**
	 * Failures are traced, not thrown, so callers must check isConnected() afterwards.
	 */
	public void connect() {
        ts.trace(0, -1, "JGroupsChannelProvider.java", "connect", "IN");
		try {
			_channel = new JChannel(_props.getProperty("channelProperties"));
			String port = _props.getProperty("defaultPort");
			TP transport = _channel.getProtocolStack().getTransport();
			TCPPING ping = (TCPPING) _channel.getProtocolStack().findProtocol(TCPPING.class);
			if (port != null) {
				// the stack's ports are those of a channel on its bind_port: move them to this channel's port
				int shift = Integer.parseInt(port) - transport.getBindPort();
				// For example bind_port 7800 and defaultPort 7900 give a shift of 100, so initial
				// hosts on 7800 and 7801 become 7900 and 7901.
				transport.setBindPort(Integer.parseInt(port));
				List hosts = new ArrayList();
				for (Object host : ping.getInitialHosts()) {
					hosts.add(new IpAddress(((IpAddress) host).getIpAddress(), ((IpAddress) host).getPort() + shift));
				}
				ping.setInitialHosts(hosts);
			}
			// Own broadcasts are not delivered back to this receiver.
			_channel.setDiscardOwnMessages(true);
			_channel.setReceiver(this);
			_channel.connect(_props.getProperty("channelName"));
			// Asks the transport for this member's IP address and port, which back
			// getChannelLocalHost and getChannelLocalPort.
			IpAddress local = (IpAddress) _channel.down(new Event(Event.GET_PHYSICAL_ADDRESS, _channel.getAddress()));
			_localhostname = local.getIpAddress().getHostAddress();
			_localportnumb = local.getPort();
			ts.trace(0, -1, "JGroupsChannelProvider.java", "connect", "Connected to " + _props.getProperty("channelName") + " at " + local);
		} catch (Exception ex) {
			ex.printStackTrace();
			ts.trace(5, -1, "JGroupsChannelProvider.java", "connect", "Couldn't connect the channel: " + ex);
		}
	}

	/**
	 * The channel object is kept after close, so isConnected() reports false through it. The maps
	 * are cleared under the same lock viewAccepted uses, and no peerDown is reported for the
	 * cleared peers.
	 */
	public void disconnect() {
        ts.trace(0, -1, "JGroupsChannelProvider.java", "disconnect", "IN");
		if (_channel != null) {
			_channel.close();
		}
		synchronized (this) {
			_subsystems.clear();
			_subsystemLookup.clear();
			_addressLookup.clear();
		}
	}

	public boolean isConnected() {
		return _channel != null && _channel.isConnected();
	}

	public void flush() throws Exception {
	}

	public PeerMessage receive() throws Exception {
		// Locking the queue's monitor pairs with the notifyAll in receive(Message).
		synchronized (_msgQueue) {
			return _msgQueue.isEmpty() ? null : (PeerMessage) _msgQueue.dequeue();
		}
	}

	// A message from a peer: rebuilt with the registered MessageFactory and queued for the receiver threads.
	public void receive(Message message) {
		try {
			byte[] packet = message.getBuffer();
			// The int at byte offset 4 of the packet, narrowed to short, is what the factory
			// builds from; any exception here ends in the catch below, which traces it and drops
			// the message.
			PeerMessage msg = _factory.createMessage((short) PeerMessage.readInt(packet, 4), PeerMessage.MESSAGE_IN);
			msg.setPacket(packet);
			synchronized (_msgQueue) {
				_msgQueue.enqueue(msg);
				// Wakes threads waiting on the queue's monitor.
				_msgQueue.notifyAll();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ts.trace(5, -1, "JGroupsChannelProvider.java", "receive", "Couldn't read the message from " + message.getSrc() + ": " + ex);
		}
	}

	public void send(PeerSubsystem subsystem, PeerMessage msg) throws Exception{
		Address address;
		synchronized (this) {
			// The destination is found by the peer's host IP text, not by its id.
			address = (Address) _addressLookup.get(subsystem.getHost());
		}
		// Unmapped host: the failure goes to the ChannelManager if one is set, and the call
		// returns normally.
		if (address == null) {
			ts.trace(5, -1, "JGroupsChannelProvider.java", "send", "No channel member on host " + subsystem.getHost());
			if (_channelManager != null) {
				_channelManager.messageDeliveryFailed(msg, new PeerSubsystem[] {subsystem});
			}
			return;
		}
		_channel.send(new Message(address, msg.getPacket()));
	}

	public void send(PeerSubsystem[] subsystems, PeerMessage message) throws Exception {
		// Peers are tried in order; an unmapped one is reported and skipped, but an exception from
		// the channel stops the loop.
		for(int i=0; i<subsystems.length; i++){
			send(subsystems[i], message);
		}
	}

	public void send(PeerMessage message) throws Exception {
		// A null destination sends to every group member; with own messages discarded, this member
		// does not get it.
		_channel.send(new Message(null, message.getPacket()));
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

	/**
	 * Maps no Address, so send() to this subsystem fails until a view maps its host.
	 */
	public synchronized void setSubsystem(PeerSubsystem subsystem) {
		this._subsystems.put(subsystem.getId(), subsystem);
		this._subsystemLookup.put(subsystem.getHost(), subsystem);
	}

	public synchronized PeerSubsystem getSubsystem(String subsystemId) {
		return (PeerSubsystem) this._subsystems.get(subsystemId);
	}

	public synchronized Iterator getAllSubsystems(){
		// Returns an iterator over a copy, so callers can walk it while the maps change.
		return new ArrayList(_subsystems.values()).iterator();
	}

	/**
	 * Drops the peer from all three maps; an unknown id does nothing.
	 */
	public synchronized void removeSubsystem(String subsystemId) {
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
		// Narrowed to short, so ports above 32767 come out negative: 40000 gives -25536.
		return (short) _localportnumb;
	}

	/**
	 * Replays the current view to pick up members whose physical address was unknown before; does
	 * nothing when not connected.
	 */
	public synchronized void refreshView() {
		if (isConnected()) {
			viewAccepted(_channel.getView());
		}
	}

	// Keeps one PeerSubsystem per other member of the view (id: host name, host: IP address).
	public synchronized void viewAccepted(View view) {
		ts.trace(0, -1, "JGroupsChannelProvider.java", "viewAccepted", "View: " + view);
		// Iterates a copy because removeSubsystem edits _addressLookup inside the loop.
		Iterator hosts = new ArrayList(_addressLookup.keySet()).iterator();
		while (hosts.hasNext()) {
			String host = (String) hosts.next();
			if (!view.containsMember((Address) _addressLookup.get(host))) {
				PeerSubsystem subsystem = (PeerSubsystem) _subsystemLookup.get(host);
				// Removal happens before peerDown, so the peer can no longer be found by id when
				// the manager is told.
				removeSubsystem(subsystem.getId());
				if (_channelManager != null) {
					_channelManager.peerDown(subsystem);
				}
			}
		}
		Iterator members = view.getMembers().iterator();
		while (members.hasNext()) {
			Address member = (Address) members.next();
			// Skips this member itself and members already mapped.
			if (member.equals(_channel.getAddress()) || _addressLookup.containsValue(member)) {
				continue;
			}
			// A member whose physical address the transport does not know yet is skipped now and
			// can be added by a later view or refreshView().
			IpAddress physical = (IpAddress) _channel.down(new Event(Event.GET_PHYSICAL_ADDRESS, member));
			if (physical == null) {
				continue;
			}
			// getHostName may do a reverse name lookup while this lock is held; the port is
			// narrowed to short.
			PeerSubsystem subsystem = new PeerSubsystem(physical.getIpAddress().getHostName(),
					physical.getIpAddress().getHostAddress(), (short) physical.getPort(), 0, 0);
			setSubsystem(subsystem);
			// Two members on one IP share this key, so the later one replaces the earlier mapping.
			_addressLookup.put(subsystem.getHost(), member);
			if (_channelManager != null) {
				_channelManager.peerUp(subsystem);
			}
		}
		_members = view.getMembers();
	}

	/**
	 * The remaining Receiver callbacks do nothing; only view changes and messages are handled.
	 */
	public void suspect(Address member) {}

	public void block(){}

	public byte[] getState(){
		return null;
	}

	public void setState(byte[] state){}


}
