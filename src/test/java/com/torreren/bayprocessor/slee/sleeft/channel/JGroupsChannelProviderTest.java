/*
 * Connects two sets of JGroups channel providers in one JVM over loopback. ChannelProviderFactory
 * is initialised again before each set, and before connect each provider gets a recording
 * ChannelManager, the shared MessageFactory and its own MessageDataStore. configure picks two
 * non-overlapping free port pairs per test, one for the control channel and one for the data
 * channel, and closeChannels disconnects every provider that was connected. One test sends a
 * control message and a checkpoint carrying service state across and reads them back. The other
 * makes a peer leave and checks the reports and the failed send. waitFor and freePortPair are
 * shared with CheckpointToStandbyTest.
 */
package com.torreren.bayprocessor.slee.sleeft.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigDb;
import com.torreren.bayprocessor.slee.common.JarClassLoader;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.ServiceData;
import com.torreren.bayprocessor.slee.common.ServiceStateData;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointContext;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointMessage;
import com.torreren.bayprocessor.slee.sleeft.common.MessageDataStore;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactory;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactoryImpl;
import com.torreren.bayprocessor.slee.sleeft.common.PeerMessage;
import com.torreren.bayprocessor.slee.sleeft.common.PeerSubsystem;
import com.torreren.bayprocessor.slee.sleeft.control.ControlContext;
import com.torreren.bayprocessor.slee.sleeft.control.ControlMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two SLEEs' channel providers in one JVM, on loopback, built by ChannelProviderFactory from config/. */
public class JGroupsChannelProviderTest {

	/** Call state of a service: holds an array, as a service's checkpointed state does. */
	static class CallState extends ServiceStateData {
		public ServiceStateData restoreObject(ObjectInputStream ois) {
			return this;
		}
	}

	/** Records what a channel reports to its ChannelManager. */
	static class Events implements ChannelManager {
		/**
		 * A copy-on-write list, as callbacks may arrive on channel threads while the test thread
		 * reads it.
		 */
		final List<String> events = new CopyOnWriteArrayList<>();

		public void peerDown(PeerSubsystem peer) {
			events.add("down " + peer.getHost());
		}

		public void peerUp(PeerSubsystem peer) {
			events.add("up " + peer.getHost());
		}

		/**
		 * Records only the host of the first peer the message failed for.
		 */
		public void messageDeliveryFailed(PeerMessage msg, PeerSubsystem[] peers) {
			events.add("failed " + peers[0].getHost());
		}
	}

	private MessageFactory messages;
	private final List<ChannelProvider> providers = new ArrayList<>();

	@BeforeEach
	void configure() throws Exception {
		BaseContext.setTraceService(new TraceServiceImpl());
		messages = MessageFactoryImpl.getInstance();
		ConfigDb config = new ConfigDb();
		// The data pair must not overlap the control pair. For example, if control uses 25000 and
		// 25001, data may not start at 24999, 25000 or 25001.
		int controlPort = freePortPair(-1);
		config.setValue(ParameterName.JGROUP_CONTROL_CHANNEL_PORT, String.valueOf(controlPort));
		config.setValue(ParameterName.JGROUP_DATA_CHANNEL_PORT, String.valueOf(freePortPair(controlPort)));
		BaseContext.setConfigRepository(config);
	}

	@AfterEach
	void closeChannels() {
		for (ChannelProvider provider : providers)
			provider.disconnect();
		SleeInternalContext.setJarClassLoader(null);
	}

	@Test
	void pairExchangesControlAndCheckpointMessages(@TempDir Path dir) throws Exception {
		ChannelProviderFactory factory = ChannelProviderFactory.getInstance();
		factory.initialize("config/jgroups-channel.properties");
		Events eventsA = new Events();
		ChannelProvider controlA = connect(factory.getControlChannelProvider(), eventsA);
		ChannelProvider dataA = connect(factory.getDataChannelProvider(), new Events());
		// Initialising the factory again with the same file makes it hand out a second set of
		// providers, for SLEE B.
		factory.initialize("config/jgroups-channel.properties");
		ChannelProvider controlB = connect(factory.getControlChannelProvider(), new Events());
		ChannelProvider dataB = connect(factory.getDataChannelProvider(), new Events());
		assertTrue(controlA instanceof JGroupsControlChannelProvider && dataA instanceof JGroupsDataChannelProvider);
		// Waits until A's control channel sees one connected subsystem and its data channel at
		// least one. Only A's control events are checked, and they hold a single up.
		waitFor(() -> ((ControlChannelProvider) controlA).getConnectedSubsystems().size() == 1
				&& dataA.getAllSubsystems().hasNext());
		assertEquals(List.of("up 127.0.0.1"), eventsA.events);

		// control: PROCESSUP of the active SLEE A to the peer the control channel sees
		ControlMessage up = (ControlMessage) messages.createMessage((short) 1, PeerMessage.MESSAGE_OUT);
		up.setControlMessageType(101);
		ControlContext ctxt = new ControlContext("sleeA");
		ctxt.setProcessHost("127.0.0.1");
		ctxt.setProcessPort(controlA.getChannelLocalPort());
		ctxt.setNewRole(1);
		up.setControlContext(ctxt);
		PeerSubsystem peer = (PeerSubsystem) controlA.getAllSubsystems().next();
		assertTrue(((ControlChannelProvider) controlA).isConnected(peer));
		controlA.send(peer, up);
		ControlMessage gotUp = (ControlMessage) take(controlB);
		assertEquals(101, gotUp.getControlMessageType());
		assertEquals("sleeA", gotUp.getControlContext().getProcessContextId());
		assertEquals(controlA.getChannelLocalPort(), gotUp.getControlContext().getProcessPort());

		// checkpoint: to the standby as MessageReceiver knows it (from its control context); body holds an array
		File jar = dir.resolve("service.jar").toFile();
		// An empty jar gives SleeInternalContext a JarClassLoader before the checkpoint body is
		// written and read. closeChannels removes it again.
		new JarOutputStream(new FileOutputStream(jar)).close();
		SleeInternalContext.setJarClassLoader(new JarClassLoader(new URL("jar:" + jar.toURI() + "!/")));
		CallState state = new CallState();
		state.setInitialAddresses(new Address[] {new Address("5551000", 1, 2), new Address("5552000", 1, 2)});
		// Type 2 from the factory is a CheckpointMessage. The ServiceData with id 7 wrapping the
		// two addresses is stored under 2, and the body must be written before the message is
		// sent.
		CheckpointMessage cp = (CheckpointMessage) messages.createMessage((short) 2, PeerMessage.MESSAGE_OUT);
		cp.setCheckpointMessageType(201);
		cp.setCheckpointContext(new CheckpointContext("call-1", 1, 0, 2));
		cp.setSenderId("sleeA");
		cp.setCheckpointData(2, new ServiceData(7, 1, 0, state));
		cp.writeCheckpointMessageBody();
		// The peer is built by hand and addressed with B's control port, not its data port.
		dataA.send(new PeerSubsystem[] {new PeerSubsystem("sleeB", "127.0.0.1", controlB.getChannelLocalPort(), 2, 0)}, cp);
		CheckpointMessage gotCp = (CheckpointMessage) take(dataB);
		assertEquals(201, gotCp.getCheckpointMessageType());
		assertEquals("call-1", gotCp.getCheckpointContext().getCallId());
		assertEquals("sleeA", gotCp.getSenderId());
		// The body is read explicitly before the service data can be taken out. The second address
		// arriving intact shows that the array crossed.
		gotCp.readCheckpointMessageBody();
		ServiceData[] services = gotCp.getAllServiceData();
		assertEquals(7, services[0].getServiceId());
		assertEquals("5552000", services[0].getServiceStateData().getInitialAddresses()[1].getAddress());
	}

	@Test
	void peerLeavingIsReportedAndMessagesToItFail() throws Exception {
		ChannelProviderFactory factory = ChannelProviderFactory.getInstance();
		factory.initialize("config/jgroups-channel.properties");
		Events eventsA = new Events();
		ChannelProvider controlA = connect(factory.getControlChannelProvider(), eventsA);
		factory.initialize("config/jgroups-channel.properties");
		ChannelProvider controlB = connect(factory.getControlChannelProvider(), new Events());
		waitFor(() -> controlA.getAllSubsystems().hasNext());
		PeerSubsystem peer = (PeerSubsystem) controlA.getAllSubsystems().next();

		// Only control channels are used here. After B disconnects, A's view empties and its
		// events show up, then down.
		controlB.disconnect();
		assertFalse(controlB.isConnected());
		waitFor(() -> !controlA.getAllSubsystems().hasNext());
		assertEquals(List.of("up 127.0.0.1", "down 127.0.0.1"), eventsA.events);
		assertFalse(((ControlChannelProvider) controlA).isConnected(peer));

		ControlMessage down = (ControlMessage) messages.createMessage((short) 1, PeerMessage.MESSAGE_OUT);
		down.setControlContext(new ControlContext("sleeA"));
		// The failure is read right after send, so it must reach the ChannelManager, as the third
		// event, before send returns.
		controlA.send(peer, down);
		assertEquals("failed 127.0.0.1", eventsA.events.get(2));
	}

	/**
	 * Manager, message factory and queue are all set before connect, which must leave the provider
	 * connected. Each provider is kept so closeChannels can disconnect it.
	 */
	private ChannelProvider connect(ChannelProvider provider, ChannelManager manager) {
		providers.add(provider);
		provider.setChannelManager(manager);
		provider.setMessageFactory(messages);
		provider.registerMessageQueue(new MessageDataStore());
		provider.connect();
		assertTrue(provider.isConnected());
		return provider;
	}

	/**
	 * Polls receive every 50 ms for up to 10 seconds, and returns null if nothing arrived in that
	 * time.
	 */
	private static PeerMessage take(ChannelProvider provider) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		PeerMessage msg;
		while ((msg = provider.receive()) == null && System.currentTimeMillis() < end)
			Thread.sleep(50);
		return msg;
	}

	/**
	 * Polls every 50 ms for up to 15 seconds, then checks the condition once more inside an
	 * assertion, so a timeout fails the test.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/** A free port pair below 32768 (the channels' ports travel as short): a second member takes the next one. */
	public static int freePortPair(int avoid) throws Exception {
		// Draws a port from 20000 to 31999, so the pair ends at 32000 at most. A port within 1 of
		// avoid is skipped, so with avoid -1 nothing is skipped. Both ports must bind, and they
		// are released again before the method returns. Any bind failure just draws again.
		while (true) {
			int port = 20000 + new Random().nextInt(12000);
			if (Math.abs(port - avoid) < 2)
				continue;
			try (ServerSocket socket = new ServerSocket(port); ServerSocket next = new ServerSocket(port + 1)) {
				return port;
			} catch (Exception taken) {
			}
		}
	}
}
