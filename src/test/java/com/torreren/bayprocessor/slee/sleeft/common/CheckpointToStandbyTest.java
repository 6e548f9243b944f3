/*
 * Builds SLEE fault-tolerance pairs inside one JVM by wiring singletons through
 * SleeInternalContext and BaseContext. configure sets the standby SLEE_102's settings, and connect
 * attaches each channel provider to a receiver and a queue, recording it for cleanup. The first
 * test sends messages from the active's channels straight to the standby's MessageReceiver and
 * checks the stored checkpoints. The second test starts becomeStandby on another thread before
 * SleeFaultManager.initialize and expects the standby's announcement on an active control channel.
 * The @AfterEach method undoes the shared singleton state so that the next test starts fresh.
 */
package com.torreren.bayprocessor.slee.sleeft.common;

import static com.torreren.bayprocessor.slee.sleeft.channel.JGroupsChannelProviderTest.freePortPair;
import static com.torreren.bayprocessor.slee.sleeft.channel.JGroupsChannelProviderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigDb;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.SleeTestContext;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.sleeft.channel.ChannelProvider;
import com.torreren.bayprocessor.slee.sleeft.channel.ChannelProviderFactory;
import com.torreren.bayprocessor.slee.sleeft.channel.JGroupsControlChannelProvider;
import com.torreren.bayprocessor.slee.sleeft.channel.JGroupsDataChannelProvider;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointContext;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointMessage;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointPolicyManager;
import com.torreren.bayprocessor.slee.sleeft.control.ControlContext;
import com.torreren.bayprocessor.slee.sleeft.control.ControlMessage;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The standby SLEE of a pair on one host (its MessageReceiver on the JGroups control and data channels that
 * ChannelProviderFactory builds from config/) and an active SLEE on the same address (its own two channels, in
 * this JVM): the active's PROCESSUP is answered with the standby's UPRESPONSE, its checkpoint of a call is stored
 * by the standby and its delete (203) removes it.
 */
class CheckpointToStandbyTest {

	/**
	 * Every provider connect has made, so close can disconnect each one even when a test fails
	 * partway.
	 */
	private final List<ChannelProvider> channels = new ArrayList<>();

	@AfterEach
	void close() {
		// The receiver and sender are process-wide singletons; they are deactivated and the
		// context channels and dispatcher are reset so that no state leaks into the next test.
		MessageReceiver.getInstance().deactivate();
		MessageSender.getInstance().deactivate();
		for (ChannelProvider channel : channels)
			channel.disconnect();
		SleeInternalContext.setControlChannel(null);
		SleeInternalContext.setDataChannel(null);
		SleeInternalContext.setGenericDispatcher(null);
	}

	@Test
	void checkpointOfTheActiveIsStoredByTheStandbyUntilItsDelete() throws Exception {
		configure();

		// the standby: as SleeFaultManager.initialize connects it
		MessageReceiver receiver = MessageReceiver.getInstance();
		MessageFactory messages = MessageFactoryImpl.getInstance();
		// The receiver and the checkpoint policy manager are initialized before any channel
		// connects, matching the order the comment above refers to.
		receiver.initialize();
		CheckpointPolicyManager.getInstance().initialize();
		ChannelProviderFactory factory = ChannelProviderFactory.getInstance();
		factory.initialize("config/jgroups-channel.properties");
		// The standby's channels both feed the receiver's message queue, with the receiver as
		// their channel manager.
		ChannelProvider control = connect(factory.getControlChannelProvider(), receiver, receiver.getMessageQueue());
		ChannelProvider data = connect(factory.getDataChannelProvider(), receiver, receiver.getMessageQueue());
		SleeInternalContext.setControlChannel((JGroupsControlChannelProvider) control);
		SleeInternalContext.setDataChannel((JGroupsDataChannelProvider) data);
		// The receiver is activated only after both channels are connected and placed in the
		// context.
		receiver.activate();

		// the active, on the same host: its channels take the next ports
		factory.initialize("config/jgroups-channel.properties");
		MessageDataStore activeIn = new MessageDataStore();
		// The active side has no receiver, so control replies just collect in activeIn for the
		// test to dequeue.
		ChannelProvider activeControl = connect(factory.getControlChannelProvider(), null, activeIn);
		ChannelProvider activeData = connect(factory.getDataChannelProvider(), null, new MessageDataStore());
		// Polls until each active channel lists a peer; the standby is the only other member, so
		// the first subsystem is the standby.
		waitFor(() -> activeControl.getAllSubsystems().hasNext() && activeData.getAllSubsystems().hasNext());
		PeerSubsystem standby = (PeerSubsystem) activeControl.getAllSubsystems().next();

		// Message kind 1 is cast to ControlMessage here, and kind 2 to CheckpointMessage in
		// checkpoint.
		ControlMessage up = (ControlMessage) messages.createMessage((short) 1, PeerMessage.MESSAGE_OUT);
		up.setControlMessageType(MessageTypeDefs.CTRL_MSGTYP_PROCESSUP);
		ControlContext ctxt = new ControlContext("SLEE_101");
		ctxt.setProcessHost("127.0.0.1");
		// The active's own control port and host go into the context so that the standby can
		// address its reply.
		ctxt.setProcessPort(activeControl.getChannelLocalPort());
		ctxt.setNewRole(1);
		up.setControlContext(ctxt);
		activeControl.send(standby, up);
		waitFor(() -> !activeIn.isEmpty());
		ControlMessage response = (ControlMessage) activeIn.dequeue();
		assertEquals(104, response.getControlMessageType());
		// The reply names the standby's context and role as configure set them, SLEE_102 and 2.
		assertEquals("SLEE_102", response.getControlContext().getProcessContextId());
		assertEquals(2, response.getControlContext().getNewRole());
		assertTrue(receiver.doesActiveContextExist("SLEE_101"));

		// The checkpoint travels on the data channel, addressed to the standby alone.
		activeData.send(new PeerSubsystem[] {standby}, checkpoint(messages, 202));
		Hashtable store = receiver.getCheckpointMessageMap();
		// The store is keyed first by sender id ("201") and then by call id ("call-1"), which is
		// why it is read as nested Hashtables.
		waitFor(() -> store.get("201") != null && ((Hashtable) store.get("201")).containsKey("call-1"));
		assertEquals(202, ((CheckpointMessage) ((Hashtable) store.get("201")).get("call-1")).getCheckpointMessageType());

		activeData.send(new PeerSubsystem[] {standby}, checkpoint(messages, 203));
		// After the delete of type 203 the inner table for sender 201 must still be there but
		// empty; this wait reads it without a null check.
		waitFor(() -> ((Hashtable) store.get("201")).isEmpty());
	}

	/**
	 * The CCM's role for the standby (becomeStandby) that comes while its fault manager is still connecting the
	 * channels waits for them, then the standby announces itself (PROCESSUP) to the active.
	 */
	@Test
	void roleThatComesBeforeTheChannelsAreConnectedWaitsForThem() throws Exception {
		ConfigDb config = configure();
		// The fault-tolerance, checkpointing and sender-thread settings the fault manager reads
		// are added on top of the standby configuration.
		config.setValue(ParameterName.SLEE_FT_MODE, "2");
		config.setValue(ParameterName.SLEE_CCM_CONNECT_MODE, "0");
		config.setValue(ParameterName.IS_SLEE_CHECKPOINTING, "true");
		config.setValue(ParameterName.JGROUP_CHANNEL_CONFIG, "config/jgroups-channel.properties");
		config.setValue(ParameterName.MAX_NUM_CHECKPOINT_SENDER_THREADS, "1");
		config.setValue(ParameterName.MIN_PERCENT_CHECKPOINT_SENDER_THREADS, "50");
		ChannelProviderFactory factory = ChannelProviderFactory.getInstance();
		factory.initialize("config/jgroups-channel.properties");
		MessageDataStore activeIn = new MessageDataStore();
		// Only an active control channel exists here, to catch the standby's announcement; no
		// receiver is attached to it.
		connect(factory.getControlChannelProvider(), null, activeIn);

		List<Throwable> failures = new CopyOnWriteArrayList<>();
		// becomeStandby runs on its own thread because it has to wait for channels that initialize
		// has not yet connected.
		Thread ccmStatus = new Thread(() -> {
			try {
				SleeFaultManager.getInstance().becomeStandby();
			} catch (Throwable e) {
				failures.add(e);
			}
		});
		ccmStatus.start();
		// The pause lets the role arrive before initialize starts connecting.
		Thread.sleep(500);
		SleeFaultManager.getInstance().initialize();
		// The channels that initialize created are recorded so that close disconnects them.
		channels.add(SleeInternalContext.getControlChannel());
		channels.add(SleeInternalContext.getDataChannel());
		// The join is bounded at 10 seconds, and any exception the thread caught fails the
		// assertion below.
		ccmStatus.join(10000);
		assertEquals(List.of(), failures);
		waitFor(() -> !activeIn.isEmpty());
		ControlMessage up = (ControlMessage) activeIn.dequeue();
		assertEquals(MessageTypeDefs.CTRL_MSGTYP_PROCESSUP, up.getControlMessageType());
		assertEquals("SLEE_102", up.getControlContext().getProcessContextId());
		assertEquals(2, up.getControlContext().getNewRole());
	}

	/** A checkpoint of call-1 of CCM 201, of service 500 version 1, as the active's bpCCMP builds it. */
	private static CheckpointMessage checkpoint(MessageFactory messages, int type) throws Exception {
		// Kind 2 messages are checkpoints; type is 202 to store or 203 to delete, as the first
		// test uses them.
		CheckpointMessage cp = (CheckpointMessage) messages.createMessage((short) 2, PeerMessage.MESSAGE_OUT);
		cp.setCheckpointMessageType(type);
		CheckpointContext ctxt = new CheckpointContext("call-1", 2, 0, 2);
		// "500:1" is the same service the stubbed dispatcher in configure reports as active.
		ctxt.addServiceInvolved("500:1");
		cp.setCheckpointContext(ctxt);
		cp.setSenderId("201");
		// The body is written from the context before the message is returned for sending.
		cp.writeCheckpointMessageBody();
		return cp;
	}

	/** The configuration and context of SLEE 102, the standby, as SleeProvider sets them. */
	private ConfigDb configure() throws Exception {
		BaseContext.setTraceService(new TraceServiceImpl());
		ConfigDb config = new ConfigDb();
		// The data port pair is requested with the control port passed in, so the two channels get
		// separate ports.
		int controlPort = freePortPair(-1);
		config.setValue(ParameterName.JGROUP_CONTROL_CHANNEL_PORT, String.valueOf(controlPort));
		config.setValue(ParameterName.JGROUP_DATA_CHANNEL_PORT, String.valueOf(freePortPair(controlPort)));
		config.setValue(ParameterName.MAX_NUM_CHECKPOINT_RECEIVER_THREADS, "1");
		config.setValue(ParameterName.MIN_PERCENT_CHECKPOINT_RECEIVER_THREADS, "50");
		config.setValue(ParameterName.THREAD_TIMEOUT_TIME, "60");
		BaseContext.setConfigRepository(config);
		SleeTestContext.setThreadMonitor(new ThreadMonitor(new TraceServiceImpl()));
		// The dispatcher is subclassed so that getActiveServices always reports service 500
		// version 1.
		SleeInternalContext.setGenericDispatcher(new DispatcherImpl(config) {
			public ArrayList getActiveServices() {
				return new ArrayList(List.of("500:1"));
			}
		});
		SleeInternalContext.setSignalingIPAddress("127.0.0.1");
		SleeInternalContext.setSleeContext("SLEE_102");
		// Role 2 and context SLEE_102 are the values the tests expect to come back in the
		// standby's messages.
		SleeInternalContext.setMyRole(2);
		return config;
	}

	private ChannelProvider connect(ChannelProvider provider, MessageReceiver manager, MessageDataStore queue) {
		// The provider is recorded before connecting, so close disconnects it even if the
		// isConnected assertion fails.
		channels.add(provider);
		provider.setChannelManager(manager);
		provider.setMessageFactory(MessageFactoryImpl.getInstance());
		// The manager, message factory and queue are all set before connect is called.
		provider.registerMessageQueue(queue);
		provider.connect();
		assertTrue(provider.isConnected());
		return provider;
	}
}
