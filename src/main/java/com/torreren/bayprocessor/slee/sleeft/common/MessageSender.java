/*
 * Singleton that owns a pool of MessageThread workers and a shared queue of outbound PeerMessages.
 * Producers call submitMessage; each worker blocks in getMessage until a message arrives or
 * shutdownFlag is set, then processMessage sends control messages over the control channel to all
 * subsystems and checkpoint messages over the data channel to standby subsystems. initialize sizes
 * the pool from configuration before activate starts and registers the threads; deactivate wakes,
 * stops and joins them and clears initFlag so the next activate rebuilds the pool. waitObject and
 * two in-progress flags keep activate and deactivate from overlapping.
 */
package com.torreren.bayprocessor.slee.sleeft.common;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.sleeft.channel.JGroupsControlChannelProvider;
import com.torreren.bayprocessor.slee.sleeft.channel.JGroupsDataChannelProvider;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointMessage;
import com.torreren.bayprocessor.slee.sleeft.control.ControlContext;
import com.torreren.bayprocessor.slee.sleeft.control.ControlMessage;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

import java.net.InetAddress;
import java.util.Iterator;

public class MessageSender implements ThreadOwner, MessageManager {
	private TraceService ts = BaseContext.getTraceService();
	/**
	 * Created during class initialization; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static MessageSender self = new MessageSender();

	/**
	 * Read by getMessage under the queue lock; once true, waiting workers wake and get null.
	 * activate clears it, while deactivate and shutdown set it.
	 */
	private boolean shutdownFlag = false;
	/**
	 * Set at the end of initialize and cleared at the end of deactivate, because deactivate nulls
	 * the pool slots and they must be rebuilt.
	 */
	private boolean initFlag = false;
	private boolean activateFlag = false;

	/**
	 * One slot per sender thread, filled by initialize and set to null by deactivate after that
	 * thread is joined.
	 */
	private MonitoredThread[] threadPool = null;
	/**
	 * Its monitor is also the wait/notify lock for workers, the same monitor that
	 * MessageDataStore's synchronized methods take.
	 */
	private MessageDataStore cpMessageQ = new MessageDataStore();

	/**
	 * Defaults only; initialize replaces the configured ones.
	 */
	private int senderThreadNum = 1;
	/**
	 * Incremented per thread started, decremented per thread joined or expired; threadExpired
	 * compares it with senderThreadMinActive.
	 */
	private int senderThreadActive = 0;
	private int senderThreadMaxNum = 2;
	private int senderThreadMinActive = 1;
	private int senderThreadTimeout = 120;
	private int senderThreadMinPercent = 50;
	
	/**
	 * Guarded by waitObject; each one stays true from the first to the last synchronized block of
	 * its method.
	 */
	private boolean activationInProgress = false;
	private boolean deactivationInProgress = false;
	private Object waitObject = new Object();
	
	private MessageSender() {
		//Perform no operation here.
	}

	public static MessageSender getInstance() {
		return self;
	}

	public void initialize() {
		ts.trace(0, -1, "MessageSender.java", "initialize", "Enter. Initialization Started.");

		//Initialize configurations.
		ConfigRepository cfgRep = BaseContext.getConfigRepository();
		// parseInt throws if a value is missing or not numeric, and initFlag then stays false.
		senderThreadMaxNum = Integer.parseInt(cfgRep.getValue(ParameterName.MAX_NUM_CHECKPOINT_SENDER_THREADS));
		senderThreadMinPercent = Integer.parseInt(cfgRep.getValue(ParameterName.MIN_PERCENT_CHECKPOINT_SENDER_THREADS));
		// The pool size is the configured maximum, raised to 1 if that is zero or negative.
		senderThreadNum = senderThreadMaxNum;
		if (senderThreadNum < 1) {
			senderThreadNum = 1;
		}
		// Integer division truncates: 3 threads at 50 percent give 150/100 = 1; a percent above
		// 100 is capped at the pool size.
		senderThreadMinActive = ((senderThreadNum*senderThreadMinPercent)/100);
		if (senderThreadMinActive > senderThreadNum) {
			senderThreadMinActive = senderThreadNum;
		}
		senderThreadTimeout = Integer.parseInt(cfgRep.getValue(ParameterName.THREAD_TIMEOUT_TIME));

		// Threads are only constructed here and started later by activate; each call builds fresh
		// thread objects.
		threadPool = new MonitoredThread[senderThreadNum];
		for(int i=0; i<senderThreadNum; i++) {
			String threadName = new String("MessageSenderThread[" + i + "]");
			// This sender is both the owner told about timeouts and the manager the thread pulls
			// messages from.
			threadPool[i] = new MessageThread(this, threadName, i, senderThreadTimeout, this);
			threadPool[i].setTimeoutTime(senderThreadTimeout);
		}

		ts.trace(0, -1, "MessageSender.java", "initialize",
			"MaxNumSenderThread: "+senderThreadMaxNum+" MinPercentSenderThread: "+senderThreadMinPercent+
			" MinActiveSenderThread: "+senderThreadMinActive+" NumSenderThread: "+senderThreadNum+
			" TimeoutSenderThread: "+senderThreadTimeout);
		// Set only after every slot is filled.
		initFlag = true;
		ts.trace(0, -1, "MessageSender.java", "initialize", "Exit. Initialization Over.");
	}

	public void shutdown() {
		ts.trace(0, -1, "MessageSender.java", "shutdown", "Enter. Shutdown Started.");

		shutdownFlag = true;
		deactivate();

		ts.trace(0, -1, "MessageSender.java", "shutdown", "Exit. Shutdown Over.");
	}

	public void activate() {
		ts.trace(0, -1, "MessageSender.java", "activate", "Enter. Sender Threads Activation Started.");
		// Cleared before the workers start so getMessage blocks instead of returning null at once.
		shutdownFlag = false;
		synchronized(waitObject)
		{
			// A second concurrent activate returns here and leaves the first to finish.
			if(true == activationInProgress)
			{
				ts.trace(0, -1, "MessageSender.java", "activate", "MessageSender activation is already in progress.");
				return;
			}
			activationInProgress = true;
			ts.trace(0, -1, "MessageSender.java", "activate", "MessageSender activation will kick-start.");
			if(true == deactivationInProgress)
			{
				ts.trace(0, -1, "MessageSender.java", "activate", "MessageSender deactivation is in progress. So WAIT......");
				try
				{
					// Only a caller running on a MessageThread waits here, marked Idle with a
					// fresh timestamp until deactivate's closing notifyAll; for other callers the
					// cast throws and the catch skips the wait.
					MessageThread msgThread = (MessageThread)Thread.currentThread();
					msgThread.setThreadState(MonitoredThreadState.Idle);
					msgThread.updateTimeStamp();
					waitObject.wait();
					msgThread.setThreadState(MonitoredThreadState.Running);
					ts.trace(0, -1, "MessageSender.java", "activate", "WAIT is over......");
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		// Already active: clear the in-progress flag and wake waiters before returning, or every
		// later activate would stop at the check above.
		if(true == activateFlag){
			ts.trace(0, -1, "MessageSender.java", "activate", "MessageSender is already activated. Number of active threads: "+senderThreadActive);
			synchronized(waitObject)
			{
				activationInProgress = false;
				waitObject.notifyAll();
			}
			return;
		}

		// If not initialized, pause five seconds and check again before calling initialize here.
		if (false == initFlag)
		{
			try { Thread.sleep(5000); }catch(Exception ex){ ex.printStackTrace(); }
		}

		if (false == initFlag)
		{
			ts.trace(0, -1, "MessageSender.java", "activate", "Couldn't activate MessageSender. It is not initialized. Going to re-initialize the MessageSender threads.");
			initialize();
		}

		String threadName = null;
		// A failed start is printed and skipped, yet activateFlag is still set, so
		// senderThreadActive can end below senderThreadNum.
		for(int i=0; i<senderThreadNum; i++) {
			try {
				threadName = threadPool[i].getName();
				threadPool[i].start();
				// Registration is what lets the thread monitor later report this thread to
				// threadExpired.
				SleeInternalContext.getThreadMonitor().registerThread(threadPool[i]);
				++senderThreadActive;
			}
			catch(Exception ex) {
				ex.printStackTrace();
				ts.trace(0, -1, "MessageSender.java", "activate", "Exception caught. Couldn't activate Sender Thread: "+threadName);
			}
			activateFlag = true;
		}
		// Wakes a deactivate that was waiting for this activation to end.
		synchronized(waitObject)
		{
			ts.trace(0, -1, "MessageSender.java", "activate", "MessageSender activation is over.");
			waitObject.notifyAll();
			activationInProgress = false;
		}
		ts.trace(0, -1, "MessageSender.java", "activate", "Exit. Number of Active Sender Thread: "+senderThreadActive);
	}

	public void deactivate() {
		ts.trace(0, -1, "MessageSender.java", "deactivate", "Enter. Sender Threads De-Activation Started.");

		// Setting the flag and notifying under the queue's monitor wakes every worker blocked in
		// getMessage; this runs even when another deactivation is already under way.
		synchronized(cpMessageQ)
		{
			shutdownFlag = true;
			cpMessageQ.notifyAll();
		}

		synchronized(waitObject)
		{
			// A second concurrent deactivate returns here.
			if(true == deactivationInProgress)
			{
				ts.trace(0, -1, "MessageSender.java", "deactivate", "MessageSender deactivation is already in progress.");
				return;
			}
			deactivationInProgress = true;
			ts.trace(0, -1, "MessageSender.java", "deactivate", "MessageSender deactivation will kick-start.");

			// Same wait as in activate, here until activate's closing notifyAll.
			if(true == activationInProgress)
			{
				ts.trace(0, -1, "MessageSender.java", "deactivate", "MessageSender activation is in progress. So WAIT......");
				try
				{
					MessageThread msgThread = (MessageThread)Thread.currentThread();
					msgThread.setThreadState(MonitoredThreadState.Idle);
					msgThread.updateTimeStamp();
					waitObject.wait();
					msgThread.setThreadState(MonitoredThreadState.Running);
					ts.trace(0, -1, "MessageSender.java", "deactivate", "WAIT is over......");
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		// Nothing to stop; release the in-progress flag and wake waiters before returning.
		if(false == activateFlag){
			ts.trace(0, -1, "MessageSender.java", "deactivate", "MessageSender is already de-active. Number of active threads: "+senderThreadActive);
			synchronized(waitObject)
			{
				deactivationInProgress = false;
				waitObject.notifyAll();
			}
			return;
		}

		String threadName = null;
		// Each thread is unregistered, told to stop, then joined, which blocks until its run loop
		// exits; a failure is printed and the loop moves on.
		for(int i=0; i<senderThreadNum; i++) {
			try {
				threadName = threadPool[i].getName();
				SleeInternalContext.getThreadMonitor().unregisterThread(threadPool[i]);
				threadPool[i].shutdown();
				threadPool[i].join();
				--senderThreadActive;
				// Nulling the slot is why initFlag is cleared below and the next activate must run
				// initialize again.
				threadPool[i] = null;
			}
			catch(Exception ex) {
				ex.printStackTrace();
				ts.trace(0, -1, "MessageSender.java", "deactivate", "Exception caught. Couldn't de-activate Sender Thread: "+threadName);
			}
			activateFlag = false;
		}
		synchronized(waitObject)
		{
			ts.trace(0, -1, "MessageSender.java", "deactivate", "MessageSender deactivation is over.");
			waitObject.notifyAll();
			deactivationInProgress = false;
			initFlag = false;
		}
		ts.trace(0, -1, "MessageSender.java", "deactivate", "Exit. Number of Active Sender Thread: "+senderThreadActive);
	}

	public void submitMessage(PeerMessage msg) {
		try {
			// Enqueue and notifyAll happen in one hold of the queue's monitor, so a worker that
			// has just seen an empty queue and is about to wait cannot miss the wakeup.
			synchronized(cpMessageQ) {
				cpMessageQ.enqueue(msg);
				cpMessageQ.notifyAll();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			ts.trace(5, -1, "MessageSender.java", "submitMessage", "Exeption ecountered. Couldn't submit message.");
		}
	}

	/**
	 * Synchronized on the sender, so it runs one at a time with the other synchronized send
	 * methods.
	 */
	public synchronized void sendMessage(PeerMessage msg) {
		ts.trace(0, -1, "MessageSender.java", "sendMessage", "Enter. Going to send Control Message.");

		try {
			SleeInternalContext.getControlChannel().refreshView();
			String myHost = SleeInternalContext.getSignalingIPAddress();
			Iterator itr = SleeInternalContext.getControlChannel().getAllSubsystems();
			PeerSubsystem subsys = null;
			while(itr.hasNext()) {
				subsys = (PeerSubsystem)itr.next();
				// Skips the entry whose host equals this process's signaling address and whose
				// port equals the local control port; a process on the same host with another port
				// still gets the message.
				if(myHost.compareTo(subsys.getHost()) == 0 && subsys.getPort() == SleeInternalContext.getControlChannel().getChannelLocalPort())
					continue;

				ts.trace(0, -1, "MessageSender.java", "sendMessage", "Going to send to Subsystem: " + subsys.getId() + " On the Host: "+subsys.getHost());

				// An exception from one send ends the loop, so later subsystems in the view are
				// not sent to.
				SleeInternalContext.getControlChannel().send(subsys, msg);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			ts.trace(5, -1, "MessageSender.java", "sendMessage", "Exeption ecountered. Couldn't send message.");
		}

		ts.trace(0, -1, "MessageSender.java", "sendMessage", "Exit. Control Message sent.");
	}

	public synchronized void createAndSendResponse(ControlMessage msg) {
		ts.trace(0, -1, "MessageSender.java", "createAndSendResponse", "IN");
		ControlMessage ctrlMessage = null;
		ControlContext ctxt = null;
		
		try {
			MessageFactory factory = MessageFactoryImpl.getInstance();
			// Builds a ControlMessage through the factory with type 1 and mode 2.
			ctrlMessage = (ControlMessage) factory.createMessage((short) 1, (short) 2);
			ctrlMessage.setControlMessageType(104);
			
			ctxt = new ControlContext(SleeInternalContext.getSleeContext());

			ctxt.setProcessHost(SleeInternalContext.getSignalingIPAddress());
			short port = SleeInternalContext.getControlChannel().getChannelLocalPort();
			ctxt.setProcessPort(port);
		
			ctxt.setNewRole(SleeInternalContext.getMyRole());
			// Old and new role are both the current role, so the response reports no change of
			// role.
			ctxt.setOldRole(SleeInternalContext.getMyRole());
		
			ctxt.setProcessStartTime(SleeInternalContext.getSleeStartTime());

			// Active services are attached only when the role is 2.
			if(2 ==  SleeInternalContext.getMyRole())
			{
				ctxt.setActiveServices(SleeInternalContext.getGenericDispatcher().getActiveServices());
			}
			
			ctrlMessage.setControlContext(ctxt);
			
			SleeInternalContext.getControlChannel().refreshView();
			String senderHostAddress = msg.getControlContext().getProcessHost();
			// The request's sender address is reverse-resolved because the subsystem lookup below
			// takes a host name; if no subsystem matches, nothing is sent.
			String senderHost = InetAddress.getByName(senderHostAddress).getHostName();
			ts.trace(0, -1, "MessageSender.java", "createAndSendResponse", 	"SenderHostName = "+senderHost +" SenderHostAddress  = "+senderHostAddress);
			PeerSubsystem senderSubsys = SleeInternalContext.getControlChannel().getSubsystem(senderHost);

			if(senderSubsys != null)
			{
				ts.trace(0, -1, "MessageSender.java", "createAndSendResponse", "SenderHost = "+senderHostAddress+" SenderSubsysId = "+ senderSubsys.getId());
				SleeInternalContext.getControlChannel().send(senderSubsys, ctrlMessage);
			}

        } catch(Exception ex) {
			ex.printStackTrace();
			ts.trace(0, -1, "MessageSender.java", "createAndSendResponse", "Exception has been caught. Cannot send the RESPONSEUP.");
		}
		ts.trace(0, -1, "MessageSender.java", "createAndSendResponse", "OUT");
	}

	public PeerMessage getMessage() {
		try {
			synchronized(cpMessageQ) {
				// Re-checks after every wakeup: returns the head when the queue has items, waits
				// otherwise, and returns null once shutdownFlag is set; an interrupt or other
				// exception also gives null.
				while((false == shutdownFlag)) {
					if(!cpMessageQ.isEmpty()) return (PeerMessage)cpMessageQ.dequeue();
					cpMessageQ.wait();
				}
			}
		} catch(Exception e) {
		}
		return null;
	}
	
	public void processMessage(PeerMessage msg) {
		ts.trace(0, -1, "MessageSender.java", "processMessage", "IN");
		try {
			// Dispatches on the type codes MessageFactoryImpl assigns: 1 control, 2 checkpoint;
			// other codes are traced and dropped.
			int msgType = msg.getType();
			if(1 == msgType) {
				ts.trace(0, -1, "MessageSender.java", "processMessage", "ControlMessage received.");
				processControlMessage((ControlMessage)msg);
			} 
			else if(2 == msgType) {
				ts.trace(0, -1, "MessageSender.java", "processMessage", "CheckpointMessage received.");
				processCheckpointMessage((CheckpointMessage)msg);
			}
			else {
				ts.trace(5, -1, "MessageSender.java", "processMessage", "Wrong Message Type: " + msgType + " is received.");
			}
        }catch(Exception ex) {
			ex.printStackTrace();
			ts.trace(5, -1, "MessageSender.java", "processMessage", "Exception encountered in processing the message.");
		}
		ts.trace(0, -1, "MessageSender.java", "processMessage", "OUT");
	}

	public synchronized void processControlMessage(PeerMessage msg) {
		ts.trace(0, -1, "MessageSender.java", "processControlMessage", "IN");
        try {
			//Send data to all peer subsystems.
			PeerSubsystem[] peerSubsys = MessageReceiver.getInstance().getAllSubsystems();
			
			JGroupsControlChannelProvider controlChannel = SleeInternalContext.getControlChannel();
			controlChannel.send(peerSubsys, msg);
        }catch(Exception ex) {
			ex.printStackTrace();
			ts.trace(5, -1, "MessageSender.java", "processMessage", "Couldn't process ControlMessage.");
		}
		ts.trace(0, -1, "MessageSender.java", "processControlMessage", "OUT");
	}

	public synchronized void processCheckpointMessage(CheckpointMessage msg) {
		ts.trace(0, -1, "MessageSender.java", "processCheckpointMessage", "IN");
        try {
			// The body is written before sending, and only standby subsystems receive it, over the
			// data channel.
			msg.writeCheckpointMessageBody();

			//Send data to all "STANDBY" Peer Subsystems.
			PeerSubsystem[] peerSubsys = MessageReceiver.getInstance().getStandbySubsystems();

			JGroupsDataChannelProvider dataChannel = SleeInternalContext.getDataChannel();
			dataChannel.send(peerSubsys, msg);
        } catch(Exception ex) {
			ex.printStackTrace();
			ts.trace(5, -1, "MessageSender.java", "processMessage", "Couldn't process CheckpointMessage.");
		}
		ts.trace(0, -1, "MessageSender.java", "processCheckpointMessage", "OUT");
	}

	/**
	 * ThreadOwner callback for an expired MonitoredThread; returns 1 when too few sender threads
	 * remain, else 0. Example: 2 threads at 50 percent give a minimum of 1; the first expiry
	 * leaves 1 and returns 0, the second leaves 0 and returns 1.
	 */
	public int threadExpired(MonitoredThread monitoredThread) {
		ts.trace(0, -1, "MessageSender.java", "threadExpired", "Enter. "+monitoredThread.getName()+" has expired.");

		int retAction = 0;
		boolean isSystemRestartRequired = false;
		MonitoredThread.dumpStack();
		if(monitoredThread instanceof MessageThread) {
			--senderThreadActive;
			if (senderThreadActive < senderThreadMinActive) {
				ts.trace(5, 0, "MessageSender.java", "threadExpired()", 
					"senderThreadActive <"+senderThreadActive+">, senderThreadMinActive <"+senderThreadMinActive+
					">. Number active checkpoint sender threads has reached below the minimum, so sending system RESTART REQUIRED");
				retAction = 1;
			}
		} else {
			ts.trace(0, -1, "MessageSender.java", "threadExpired", 
				"False trigger received for threadExpiry. Expired thread does not belong to MessageSender threadPool.");
		}

		// The expired thread is unregistered and stopped whatever its type; it is not joined or
		// replaced here.
		try {
			SleeInternalContext.getThreadMonitor().unregisterThread(monitoredThread);
			monitoredThread.shutdown();
		} catch(Exception ex) {
			ex.printStackTrace();
			ts.trace(0, -1, "MessageSender.java", "threadExpired", "Couldn't shutdown the expired thread.");
		}

		ts.trace(0, -1, "MessageSender.java", "initialize", "Exit. Thread expiry has been handled.");

		return retAction;
	}

}//end of class
