package com.torreren.bayprocessor.slee.sleeft.common;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.sleeft.channel.ChannelManager;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointMessage;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointPolicyManager;
import com.torreren.bayprocessor.slee.sleeft.control.ControlContext;
import com.torreren.bayprocessor.slee.sleeft.control.ControlMessage;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class MessageReceiver implements ThreadOwner,
						ChannelManager,
						MessageManager {

	/**
	 * reference to TraceService
	 */
	private TraceService ts = BaseContext.getTraceService();

	/**
	 * Set on shutdown/deactivation so that receiver threads waiting on the
	 * message queue stop waiting.
	 */
	private boolean shutdownFlag = false;
	
	private boolean initFlag = false;
	private boolean activateFlag = false;
	
	/**
	 * Number of receiver threads to be used by this layer. 
	 */
	private int receiverThreadNum = 1;
	
	private int receiverThreadMaxNum = 2;
	
	/**
	 * Number of Active Receiver Thread
	 */
	private int receiverThreadActive = 0;
	private int receiverThreadMinActive = 1;
	
	/** Thread Timeout interval time. */
	private int receiverThreadTimeout = 120;
	
	/**
	 * Percentage of receiver threads used to compute the minimum number of
	 * active receiver threads, below which a system restart is requested.
	 */
	private int receiverThreadMinPercent = 50;
		
	/** reference to pool of receiver threads. */
	private MonitoredThread [] threadPool;
		
	/**
	 * queue for the data-store to be used for the incoming messages. 
	 * Receiver MonitiredThreads acts as a consumer for this queue. 
	 */
	private MessageDataStore msgQueue = new MessageDataStore();
	
	/**
	 * list to store the active process contexts 
	 */
	private Vector activeProcessContext = new Vector();
	
	/** 
	 * data-store for checkpoint objects based upon sender id. 
	 */
	private Hashtable senderDataStore = new Hashtable();
	
	/**
	 * list for the active subsystems
	 */
	private Hashtable activeSubsystems = new Hashtable();
	
	/**
	 * list for the standby subsystems.
	 */
	private Hashtable standbySubsystems = new Hashtable();
	
	private Hashtable activeHostContext = new Hashtable();
	
	/**
	 * Constructor
	 */
	private MessageReceiver() {}
	
	/**
	 * Single reference to the MessageReceiver.
	 */
	private static MessageReceiver self = new MessageReceiver();
	
	/**
	 * As only one MessageReceiver can run inside a SLEE Process,
	 * so MessageReceiver is Singleton.
	 * @return    		instance of this MessageReceiver.
	 */		
	public static MessageReceiver getInstance() {
		return self;
	}
	
	/**
	 * Performs Initialization operations for the MessageReceiver.
	 */
	public void initialize() {
		ts.trace(0, -1, "MessageReceiver.java", "initialize", "Enter. Initialization Started.");
		ConfigRepository cfgRep = SleeInternalContext.getConfigRepository();
		
		// parseInt throws on a missing or non-numeric value. initialize then stops before initFlag
		// is set, and activate gives up.
		receiverThreadMaxNum = Integer.parseInt( cfgRep.getValue(ParameterName.MAX_NUM_CHECKPOINT_RECEIVER_THREADS));
		receiverThreadMinPercent = Integer.parseInt(cfgRep.getValue(ParameterName.MIN_PERCENT_CHECKPOINT_RECEIVER_THREADS));
		
		// The pool size is taken from the maximum setting and raised to at least one thread.
		receiverThreadNum = receiverThreadMaxNum;
		if (receiverThreadNum < 1) {
			receiverThreadNum = 1;
		}
		
		// Integer division truncates. With 4 threads at 50 percent the minimum is 2, but with 3
		// threads it is 1 and with 1 thread it is 0. A minimum of 0 means threadExpired never
		// requests a restart. The clamp below only matters when the percentage exceeds 100.
		receiverThreadMinActive = (receiverThreadNum * receiverThreadMinPercent)/100;
		if (receiverThreadMinActive > receiverThreadNum) {
			receiverThreadMinActive = receiverThreadNum;
		}
		
		receiverThreadTimeout = Integer.parseInt(cfgRep.getValue(ParameterName.THREAD_TIMEOUT_TIME));
		/**
		 * Initialize the threadPool.
		 */
		threadPool = new MonitoredThread[receiverThreadNum];
		String threadName = null;
		for (int i =0; i < receiverThreadNum ; i++) {
			threadName = new String ("MessageReceiverThread["+i+"]");
			// This instance is passed both as the thread owner for expiry callbacks and as the
			// message manager that supplies and processes messages.
			threadPool[i] = new MessageThread(this,threadName,i,receiverThreadTimeout,this);
			threadPool[i].setTimeoutTime(receiverThreadTimeout);
		}
		
		ts.trace(0, -1, "MessageReceiver.java", "initialize", 
			"MaxNumReceiverThread: "+receiverThreadMaxNum +
			" MinPercentReceiverThread: " + receiverThreadMinPercent +
			" MinActiveReceiverThread: " + receiverThreadMinActive +
			" NumReceiverThread: " + receiverThreadNum +
			" TimeoutReceiverThread: "+receiverThreadTimeout);
		
		initFlag = true;
		ts.trace(0, -1, "MessageReceiver.java", "initialize", "Exit. Initialization Over.");
	}

	/**
	 * Performs Shutdown operations for the MessageReceiver.
	 */
	public void shutdown() {
		ts.trace(0, -1, "MessageReceiver.java", "shutdown", "Enter. Shutdown Started.");
		shutdownFlag = true;
		deactivate();
		
		ts.trace(0, -1, "MessageReceiver.java", "shutdown", "Exit. Shutdown Over.");
	}

	/**
	 * Starts the receiver threads and registers them with the thread monitor.
	 */
	public void activate() {
		ts.trace(0, -1, "MessageReceiver.java", "activate", "Enter. Receiver Threads Activation Started.");
		shutdownFlag = false;
		
		// A Thread can be started only once, so this guard keeps a second activate from calling
		// start again. shutdownFlag is still cleared above first.
		if(true == activateFlag) {
			ts.trace(0,-1,"MessageReceiver.java", "activate", 
			"MessageReceiver is already activated. Number of active threads: "+receiverThreadActive);
			return;
		}
		
		// Initialization is waited for once, for five seconds, and is not retried after that.
		if ( false == initFlag) {
			try {
				Thread.sleep(5000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
				
		if (false == initFlag) {
			ts.trace(0,-1,"MessageReceiver.java", "activate","Couldn't activate MessageReceiver. It is not Initialized yet.");
			return;
		}
		
		String threadName = null;
		for (int i =0; i < receiverThreadNum; i++) {
			
			try {
				threadName = threadPool[i].getName();
				/**
				 * Starts the MessageThreads.
				 */
				threadPool[i].start();
				/**
				 * Register the MessageThread to ThreadMonitor.
				 */
				SleeInternalContext.getThreadMonitor().registerThread(threadPool[i]);
				
				receiverThreadActive++;
			} catch (Exception ex) {
				ex.printStackTrace();
				ts.trace(0,-1,"MessageReceiver.java", "activate","Exception caught. Couldn't activate Receiver Thread: "+threadName);
			}
			
			// The flag is set after each attempt, including a failed one, so the receiver counts
			// as activated if any attempt was made.
			activateFlag =true;
		}
				
		ts.trace(0,-1,"MessageReceiver.java", "activate","Exit. Number of Active Receiver Thread: "+receiverThreadActive);

	}

	/**
	 * Wakes up waiting receiver threads, unregisters and stops them.
	 */
	public void deactivate() {
		ts.trace(0, -1, "MessageReceiver.java", "deactivate", "Enter. Receiver Threads De-Activation Started.");
		// The flag is set and notifyAll is called while holding the queue's monitor, the same lock
		// getMessage waits on. A receiver thread therefore cannot test the flag and then start
		// waiting just after the wake-up was sent. Without this, join below could block forever.
		synchronized (msgQueue){
			shutdownFlag =true;
			msgQueue.notifyAll();
		}
		

		if(false == activateFlag) {
			ts.trace(0,-1,"MessageReceiver.java", "activate", 
				"MessageReceiver is already de-activated. Number of active threads: " + receiverThreadActive );
			return;
		}
		
		String threadName = null;
		for (int i =0; i < receiverThreadNum; i++) {
			
			try {
				threadName = threadPool[i].getName();
				SleeInternalContext.getThreadMonitor().unregisterThread(threadPool[i]);
				threadPool[i].shutdown();
				// join blocks until the thread has left its loop, which relies on the notifyAll
				// above having released it from getMessage.
				threadPool[i].join();
	
				// The count drops only for threads that were unregistered, shut down and joined
				// without an exception.
				receiverThreadActive--;
			} catch (Exception ex) {
				ex.printStackTrace();
				ts.trace(0,-1,"MessageReceiver.java", "activate","Exception caught. Couldn't de-activate Receiver Thread: "+threadName);
			}
			activateFlag = false;
		}
				
		ts.trace(0,-1,"MessageReceiver.java", "deactivate","Exit. Number of Active Receiver Thread: "+receiverThreadActive);
	}
	
	/**
	 * getMessageQueue method.
	 * @return      messageQueue
	 */
	public MessageDataStore getMessageQueue(){
		return msgQueue;
	}

	/**
	 * isStandbyAvailable method.
	 * @return      true/false
	 */
	public boolean isStandbyAvailable() {
		// Returns true as soon as any standby peer is registered.
		return !(standbySubsystems.isEmpty());
	}
	
	/** Returns the count of checkpoint data held in senderDataStore.
	 * a) Get the whole set of senderId's. 
	 * b) For each senderId, Get the checkpoing data and return the overall
	 * count.
	 * @return 		number of checkpoint messages.
	 */
	public synchronized int getCheckpointMessageCount() {
		ts.trace(0,-1,"MessageReceiver.java", "getCheckpointMessageCount","IN");		
		int count = 0; 
		String senderId = null;
		// Iteration runs over a snapshot of the sender ids taken while holding this object's lock.
		Object [] senderIdList =senderDataStore.keySet().toArray();
		Hashtable checkpointList = null;
		
		for(int i=0; i < senderIdList.length; i++) {
			senderId = (String)senderIdList[i];
			checkpointList = (Hashtable)senderDataStore.get(senderId);
			int size = checkpointList.size();
			ts.trace(0,-1,"MessageReceiver.java", "getCheckpointMessageCount",
				"SenderId = "+senderId+ " Checkpoint Message Count = "+size);
			count+=size;
		}

		ts.trace(0,-1,"MessageReceiver.java", "getCheckpointMessageCount","OUT: Total Count = "+count);
		return count;
	}
	
	/** Returns the collection of Checkpoint Messages, keyed by sender id. */

	public Hashtable getCheckpointMessageMap() {
		// The live table is returned, so callers see later additions and the clears made by
		// loadCheckpointData.
		return senderDataStore;
	}
	
	/////////////////////////////////////////////////////////////////////
	//  Methods for Control Message Processing
	/////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////
	
	/** 
	 * This method receives the new ControlMessage and depending on the ControlMessageType, will process
	 * that message properly and form the ControMessageResponse.
	*/
	private void processControlMessage (ControlMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "processControlMessage", "IN");
		try {
			/* Check whether this Message is coming from myself or not. For that compare the ProcessHost to
			its own host name. If host name is same then return without processing the message. */
			/*ControlContext for the received ControlMessage */
			ControlContext ctxt = msg.getControlContext();
			
			// Get my signaling address
			String myHost = SleeInternalContext.getSignalingIPAddress();			
			// Messages that this process sent itself are dropped, matched by both signaling
			// address and control channel port. If the context or address cannot be read, the
			// message is dropped as well.
			if (myHost.compareTo(ctxt.getProcessHost()) == 0 && ctxt.getProcessPort() == SleeInternalContext.getControlChannel().getChannelLocalPort()) {
				ts.trace(0, -1, "MessageReceiver.java", "processControlMessage", "OUT");				
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		try {
			int ctrlType = msg.getControlMessageType();
			switch(ctrlType) {
				case 101: // up
					processUp(msg, false); // Response is required
					break;
				case 102: // down
					processDown(msg);
					break;
				case 103: // role changed
					processRoleChanged(msg);
					break;
				case 104: // response
					// A response goes through the same role handling as an Up, but responseMsg is
					// true, so no reply is sent back. Without this, two peers would keep answering
					// each other's responses.
					processUp(msg, true);   // No response for a response message
					break;
				case 105: // service upgrade
					processServiceUpgrade(msg);
					break;
				default :
					ts.trace(5, -1,"MessageReceiver.java", "processControlMessage",
						"Wrong Control Message Type: "+ctrlType+ " is received.");
					break;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			ts.trace(5,-1,"MessageReceiver.java", "processControlMessage",
				"Exception ecountered in processing the Control Message.");
		}
		ts.trace(0, -1, "MessageReceiver.java", "processControlMessage", "OUT");
	}
	
	/** This method processes the Up Control Message depending on the role of the Process and
	 * respond accordingly with SUCCESS/FAILURE and notifies other processes if required.
	 */
	private void processUp(ControlMessage msg, boolean responseMsg) {
		ts.trace(0, -1, "MessageReceiver.java", "processUp", "IN");
		ControlContext ctxt = msg.getControlContext();
		switch(ctxt.getNewRole()) {
			case 1: // active
				handleActiveProcessAvailable(msg, responseMsg);
				break;
			case 2: // standby
				handleStandbyProcessAvailable(msg, responseMsg);
				break;
			default:
				ts.trace(0, -1,"MessageReceiver.java", "processUp",
					"PROCESS ROLE IS NOT DEFINED: "+ctxt.getNewRole());
				// The exception is caught in processControlMessage, so an unknown role is traced
				// there.
				throw new RuntimeException("PROCESS ROLE IS NOT DEFINED.");
		}
		ts.trace(0, -1, "MessageReceiver.java", "processUp", "OUT");
	}
	
	/** This method will handle if Active process is available.
	*/
	private synchronized void handleActiveProcessAvailable(ControlMessage msg, boolean responseMsg) {
		ts.trace(0, -1, "MessageReceiver.java", "handleActiveProcessAvailable", "IN");
		PeerSubsystem subsys = null;
		ControlContext ctxt = msg.getControlContext();
		
		String subsysKey = ctxt.getProcessHost();     
		
		/**To ensure that the information of an active peer is updated to be freshest one, remove any entry for this 
		active peer from standby list.
		*/
		standbySubsystems.remove(subsysKey);
		
		subsys =(PeerSubsystem) activeSubsystems.get(subsysKey);
		// A reply is sent only the first time a host is seen as active. A repeated Up from a known
		// active host keeps the existing entry and gets no response.
		if (null == subsys) {
			subsys = new PeerSubsystem(ctxt.getProcessContextId(), ctxt.getProcessHost(),
										ctxt.getProcessPort(), 1, ctxt.getProcessStartTime());
			activeSubsystems.put(subsysKey, subsys);
			activeProcessContext.add(ctxt.getProcessContextId());
			activeHostContext.put(subsysKey, ctxt.getProcessContextId());

			if (false == responseMsg) { // send response to peer only if this message is not a response message
				MessageSender.getInstance().createAndSendResponse(msg);
			}			
		}		
		ts.trace(0, -1, "MessageReceiver.java", "handleActiveProcessAvailable", "OUT");
	}
	
	/** This method will handle if Standby process is available. If any entry is already available in activeSubsystems
	 * then it is purged before placing it in standbySubsystems.
	 */
	private synchronized void handleStandbyProcessAvailable(ControlMessage msg, boolean responseMsg) {
		ts.trace(0, -1, "MessageReceiver.java", "handleStandbyProcessAvailable", "IN");
		PeerSubsystem subsys = null;
		
		ControlContext ctxt = msg.getControlContext();
		
		String subsysKey = ctxt.getProcessHost();     
		
		/**To ensure that the information of an standby peer is updated to be freshest one, remove any entry for this 
		standby peer from active list and active context.
		*/
		
		activeSubsystems.remove(subsysKey);
		
		// The context id Vector and the host-to-context table are cleared separately. The Vector
		// is matched by context id, the table by host.
		activeProcessContext.remove(ctxt.getProcessContextId());
		activeHostContext.remove(subsysKey);			
		
		subsys =(PeerSubsystem) standbySubsystems.get(subsysKey);
		if (null == subsys) {
			subsys = new PeerSubsystem(ctxt.getProcessContextId(), ctxt.getProcessHost(),
							ctxt.getProcessPort(), 2, ctxt.getProcessStartTime());
			
			standbySubsystems.put(subsysKey, subsys);
			
			if (false == responseMsg) { // send response to peer only if this message is not a response message			
				MessageSender.getInstance().createAndSendResponse(msg);
			}									
		}
		// On an active process this runs for every standby Up or response, not just the first one
		// for a host. Each one starts checkpointing again and resets the service criteria from the
		// peer's list.
		int myrole = SleeInternalContext.getMyRole();
		if (1 == myrole) { // this process is active
			// Here Start the Checkpointing, that is Signal the MessageSender to start the checkpointing.
			MessageSender.getInstance().activate();
			SleeInternalContext.setCheckpointFlag(true);
			
			// Ask CCM to start the Bulk Checkpointing.
			SleeInternalContext.getCCMProxy().startBulkCheckpointing();
						
			ArrayList activeServices = ctxt.getActiveServices();
			// Each entry must be a String, or the cast throws and the whole control message fails
			// in processControlMessage.
			String [] actServices = new String [activeServices.size()];
			Object [] objArr = activeServices.toArray();
			for (int i=0; i < activeServices.size(); i++) {
				actServices[i] = new String((String)objArr[i]);
			}
			ts.trace(0, -1, "MessageReceiver.java", "handleStandbyProcessAvailable",
				"Active Service At Standby = "+actServices);
			// Set at CheckpointPolicyManager, which is the store of serviceIds for which checkpointing is supported.
			CheckpointPolicyManager.getInstance().setServiceCriteria(actServices);
			
		}
		ts.trace(0, -1, "MessageReceiver.java", "handleStandbyProcessAvailable", "OUT");
	}
		
	/** This method processes the Down Control Message depending on the role of the Process and
	responds accordingly and notifies other processes if required.
	 */
	private void processDown(ControlMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "processDown", "IN");		
		ControlContext ctxt = msg.getControlContext();
		switch(ctxt.getNewRole()) {
			case 1: // active
				handleActiveProcessDown(msg);
				break;
			case 2: // standby
				handleStandbyProcessDown(msg);
				break;
			default:
				ts.trace(0, -1,"MessageReceiver.java", "processDown",
					"PROCESS ROLE IS NOT DEFINED: "+ctxt.getNewRole());
				break;
		}
		ts.trace(0, -1, "MessageReceiver.java", "processDown", "OUT");
	}
	
	/** This method will handle if Active process is down.
	 */
	private synchronized void handleActiveProcessDown(ControlMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "handleActiveProcessDown", "IN");
		ControlContext ctxt = msg.getControlContext();
		String subsysKey = ctxt.getProcessHost();
		activeSubsystems.remove(subsysKey);
		activeProcessContext.remove(ctxt.getProcessContextId());
		activeHostContext.remove(subsysKey);
		ts.trace(0, -1, "MessageReceiver.java", "handleActiveProcessDown", "OUT");
	}

	/** This method will handle if standby process is down.
	*/
	private synchronized void handleStandbyProcessDown(ControlMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "handleStandbyProcessDown", "IN");		
		ControlContext ctxt = msg.getControlContext();
		
		String subsysKey = ctxt.getProcessHost();
		standbySubsystems.remove(subsysKey);
		int myrole = SleeInternalContext.getMyRole();
		if (1 == myrole) { // this process is active
			// Here Stop the Checkpointing, that is Signal the MessageSender to stop the checkpointing.
			SleeInternalContext.setCheckpointFlag(false);
			MessageSender.getInstance().deactivate();
			
			// Ask CCM to stop the Bulk Checkpointing.
			SleeInternalContext.getCCMProxy().stopBulkCheckpointing();
		}
		ts.trace(0, -1, "MessageReceiver.java", "handleStandbyProcessDown", "IN");
	}
	
	/** This method processes the Role Changed Control Message depending on the role of the Process and
	 * notifies other processes if required.
	 */
	private synchronized void processRoleChanged(ControlMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "processRoleChanged", "IN");
		ControlContext ctxt = msg.getControlContext();
		int changedRole = ctxt.getNewRole();
		// Only a change to active is handled. A change to standby is traced and ignored.
		if (1 == changedRole) { // became active
			handleStandbySwithOver(msg);
		} else if (2 == changedRole) { // became standby
			ts.trace(0, -1,"MessageReceiver.java", "processRoleChanged",
				"This roleChange FROM ACTIVE TO STANDBY is not supported.");
			return;
		} else {
			ts.trace(0, -1,"MessageReceiver.java", "processRoleChanged",
				"CANNOT PROCESS CHANGED ROLE. NEW ROLE IS NOT DEFINED: "+changedRole);
		}
		ts.trace(0, -1, "MessageReceiver.java", "processRoleChanged", "OUT");
	}
	
	/** This method will handle if standby becomes active (switchover). The peer is moved to the
	active list and, if this process is active, checkpointing is stopped.
	 */
	private synchronized void handleStandbySwithOver(ControlMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "handleStandbySwithOver", "IN");
		PeerSubsystem subsys = null;
		
		ControlContext ctxt = msg.getControlContext();
		
		String subsysKey = ctxt.getProcessHost();		
		standbySubsystems.remove(subsysKey);
		
		// Unlike an Up, a switchover always replaces any existing active entry for the host. A
		// Vector accepts duplicates, so a context id already present is added again, and remove
		// takes out only one occurrence.
		subsys = new PeerSubsystem(ctxt.getProcessContextId(), ctxt.getProcessHost(),
							ctxt.getProcessPort(), 1, ctxt.getProcessStartTime());
		activeSubsystems.put(subsysKey, subsys);
		activeProcessContext.add(ctxt.getProcessContextId());
		activeHostContext.put(subsysKey, ctxt.getProcessContextId());
		
		int myrole = SleeInternalContext.getMyRole();
		if (1 == myrole) { // this process is active
			// Here Stop the Checkpointing, that is Signal the MessageSender to stop the checkpointing.
			SleeInternalContext.setCheckpointFlag(false);
			MessageSender.getInstance().deactivate();
			// Ask CCM to stop the Bulk Checkpointing.
			SleeInternalContext.getCCMProxy().stopBulkCheckpointing();
		}
		ts.trace(0, -1, "MessageReceiver.java", "handleStandbySwithOver", "OUT");
	}

	/** This method processes the Service Upgrade Control Message depending on the role of the Process and
	 * respond accordingly with SUCCESS/FAILURE and notifies other processes if required.
	 */
	private void processServiceUpgrade(ControlMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "processServiceUpgrade", "IN");
		ControlContext ctxt = msg.getControlContext();
		switch(ctxt.getNewRole()) {
			case 1: // active
				handleActiveServiceUpgrade(msg);
				break;
			case 2: // standby
				handleStandbyServiceUpgrade(msg);
				break;
			default:
				ts.trace(0, -1,"MessageReceiver.java", "processUp",
					"PROCESS ROLE IS NOT DEFINED: "+ctxt.getNewRole());
				throw new RuntimeException("PROCESS ROLE IS NOT DEFINED.");
		}
		ts.trace(0, -1, "MessageReceiver.java", "processServiceUpgrade", "OUT");
	}
	
	/** This method will handle at Active.
	*/
	private synchronized void handleActiveServiceUpgrade(ControlMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "handleActiveServiceUpgrade", "IN");
		ts.trace(0, -1, "MessageReceiver.java", "handleActiveServiceUpgrade",
			"Wrong Message Broadcast. Service Upgrade at Active Node is not expected to be broadcaseted.");		
		
		ts.trace(0, -1, "MessageReceiver.java", "handleActiveServiceUpgrade", "OUT");
	}
	
	/** This method will handle at StandbySystem.
	*/
	private synchronized void handleStandbyServiceUpgrade(ControlMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "handleStandbyServiceUpgrade", "IN");
		int myrole = SleeInternalContext.getMyRole();
		if (1 == myrole) { // this process is active
			// Bulk checkpoint only if all services at the standby are supported here.
			boolean match = true;
			ArrayList svcList = msg.getControlContext().getActiveServices();
			String svc = null;
			for(int i=0; i < svcList.size(); i++) {
				svc = (String)svcList.get(i);
				match = CheckpointPolicyManager.getInstance().isServiceSupported(svc);
				if (false == match) {
					break;
				}
			}
			if (true == match) {
				ts.trace(0, -1,"MessageReceiver.java", "handleStandbyServiceUpgrade", 
					"Going for BulkCheckpoint as Service  at Standby is upgraded later than me. New Service = "+svcList);
				SleeInternalContext.getCCMProxy().startBulkCheckpointing();
			} else {
				ts.trace(0, -1,"MessageReceiver.java", "handleStandbyServiceUpgrade",
					"Do not BulkCheckpoint as Service  at Standby is upgraded later than me, but version does not "+
					" matches to my active versions. Standby Version = "+
					svcList+" My Version = "+SleeInternalContext.getGenericDispatcher().getActiveServices() );
			}
		}
		
		ts.trace(0, -1, "MessageReceiver.java", "handleStandbyServiceUpgrade", "OUT");
	}
	
	
	//////////////////////////////////////////////////////////////////////
	// End of Methods for Control Message Processing
	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
			
	
	//////////////////////////////////////////////////////////////////////
	// Methods for Checkpoint Message Processing
	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	
	/**
	 * method for Checkpoint Message Processing.
	 */
	 private void processCheckpointMessage (CheckpointMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "processCheckpointMessage", "IN");
		try {
			int chckType = msg.getCheckpointMessageType();
			
			switch(chckType) {
				case 201: // checkpoint data
				case 202: // bulk checkpoint data
					addCheckpointData(msg);
					break;
				case 203: // checkpoint data removal
					removeCheckpointData(msg);
					break;	
				default :
					ts.trace(5, -1,"MessageReceiver.java", "processCheckpointMessage",
						"Wrong Checkpoint Message Type: "+chckType+ " is received.");
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ts.trace(5,-1,"MessageReceiver.java", "processCheckpointMessage",
				"Exception caught in processing the Checkpoint Message.");
		}
		ts.trace(0, -1, "MessageReceiver.java", "processCheckpointMessage", "OUT");
	}
	
	/** This method is for pupulating senderDataStore with the related checkpoint 
	 * data. senderDataStore is hashtable with : senderKey, chckKey, chckData.	 
	 * a) it will check whether entry exist for this senderKey or not. If yes, update the chckDataStore,
	 * otherwise create a new hashtable and store it.  
	 */
	 	 
	private synchronized void addCheckpointData(CheckpointMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "addCheckpointData", "IN");		
		String senderKey = msg.getSenderId();
		String chckDataKey = msg.getCheckpointContext().getCallId();

		ts.trace(0, -1, "MessageReceiver.java", "addCheckpointData", 
			"Checkpoint Message senderKey is: "+senderKey+
			" Checkpoint Data chckKey is: "+chckDataKey+
			" Checkpoint Context is: "+msg.getCheckpointContext().toString());
						
		// The exception is caught in processCheckpointMessage, so a message without a sender or
		// call id is only traced.
		if ((null == senderKey) || (null == chckDataKey)) {			
			throw new RuntimeException("Either SenderId or CallId is null.");
		}
		
		Vector svcInvolved = msg.getCheckpointContext().getServiceInvolved();
		//Reject the Checkpoint message, if service versions do not matches.
		boolean match = false;
		String svcID = null;
		for (int i=0; i<svcInvolved.size(); i++) {
			svcID = (String) svcInvolved.get(i);
			match =	CheckpointPolicyManager.getInstance().isServiceSupported(svcID);
			if (true == match) {
				break;
			} 
		}		
		if (false == match) {
			ts.trace(0, -1, "MessageReceiver.java", "addCheckpointData", 
				"Checkpoint Message is Rejected, Service Version does not matches. Checkpoint Message senderKey is: "+senderKey+
				" Checkpoint Data chckKey is: "+chckDataKey);
			return;
		}
		
		ts.trace(0, -1, "MessageReceiver.java", "addCheckpointData", 
			"Checkpoint Message is Accepted, Service Version matches. Checkpoint Message senderKey is: "+senderKey+
			" Checkpoint Data chckKey is: "+chckDataKey);
				
		Hashtable senderEntry = null;
		senderEntry = (Hashtable)senderDataStore.get(senderKey);
		if(null == senderEntry) {			
			ts.trace(0, -1, "MessageReceiver.java", "addCheckpointData",
				"No entry exist for the senderKey: "+senderKey+" Creating a new host entry in senderDataStore.");
			senderEntry = new Hashtable();
		} else {
			ts.trace(0, -1, "MessageReceiver.java", "addCheckpointData", "Entry exist for the senderKey: "+senderKey);
		}

		// A later checkpoint for the same call id replaces the earlier one, so only the latest
		// state per call is kept. Message type 202 is stored the same way as 201.
		senderEntry.put(chckDataKey, msg);
		senderDataStore.put(senderKey, senderEntry);

		ts.trace(0, -1, "MessageReceiver.java", "addCheckpointData", "OUT");
	}
	
	/** This method is for removing the related checkpoint data from senderDataStore.
	 * a) It will check whether entry exist for this senderKey or not. If yes, and then entry for this chckDataKey is
	 * deleted.
	 * 
	 */
	private synchronized void removeCheckpointData(CheckpointMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "removeCheckpointData", "IN");		
		String senderKey = msg.getSenderId();
		String chckDataKey = msg.getCheckpointContext().getCallId();

		ts.trace(0, -1, "MessageReceiver.java", "removeCheckpointData", "Checkpoint Message senderKey is: "+senderKey+
			" Checkpoint Data chckKey is: "+chckDataKey);
		
		if ((null == senderKey) || (null == chckDataKey)) {
			throw new RuntimeException("Either SenderId or CallId is null.");
		}
		
		Hashtable senderEntry = null;
		senderEntry = (Hashtable)senderDataStore.get(senderKey);
		if(null == senderEntry) {			
			ts.trace(0, -1, "MessageReceiver.java", "removeCheckpointData",
					"No entry exist in the senderDataStore for the senderKey: "+senderKey+
					" and so entry of checkpoint data for chckKey: "+chckDataKey);	
		} else {
			ts.trace(0, -1, "MessageReceiver.java", "removeCheckpointData", "Entry exist for the HostKey: "+senderKey);
			// The per-sender table is kept even when it becomes empty. It then counts as zero in
			// getCheckpointMessageCount.
			senderEntry.remove(chckDataKey);
		}

		ts.trace(0, -1, "MessageReceiver.java", "removeCheckpointData", "OUT");
	}		

	/** This method is for loading checkpoint data from senderDataStore.
	 * a) Loads all the checkpoint data of the failed sender whose services are supported,
	 * then clears the whole senderDataStore.
	 */ 
	
	public synchronized void loadCheckpointData(String failedSenderId) {
			ts.trace(0, -1, "MessageReceiver.java", "loadCheckpointData", "IN");		
			String failedKey = failedSenderId;
			ts.trace(5, -1,"MessageReceiver.java", "loadCheckpointData",
				"Checkpoint Message FailedSenderKey is: "+failedKey);
			try {
				Hashtable failedSenderData = null;
				failedSenderData = (Hashtable)senderDataStore.get(failedKey);
				if(null == failedSenderData) {
					ts.trace(5, -1,"MessageReceiver.java", "loadCheckpointData",
						"No entry exist in the senderDataStore for the failedKey: "+failedKey);
					// When the failed sender has no entry, the data of all other senders is
					// discarded too.
					senderDataStore.clear();		
					return;
				} else {
					ts.trace(5, -1,"MessageReceiver.java", "loadCheckpointData",
						" "+failedSenderData.size()+" Calls will be loaded for the failed sender = "+failedKey);
				}
				CheckpointMessage msg = null;
				// Here Get each element from failedSenderData and load it on RAM.
				Enumeration key = failedSenderData.keys();
				while (key.hasMoreElements())	{
					String callID = (String)key.nextElement();
					try {
						// keep the current thread from being reported as expired
						((MonitoredThread)Thread.currentThread()).updateTimeStamp();						
						
						msg = (CheckpointMessage)failedSenderData.get(callID);
						
						Vector svcInvolved = msg.getCheckpointContext().getServiceInvolved();
						boolean match = false; // Load the data only if it matches with svciD
						String svcID = null;
						for (int i=0; i<svcInvolved.size(); i++) {
							svcID = (String) svcInvolved.get(i);
							match =	CheckpointPolicyManager.getInstance().isServiceSupported(svcID);
							if (true == match) {
								break;
							} 
						}
						if (match) {
							ts.trace(5, -1,"MessageReceiver.java", "loadCheckpointData",
								"Service Version matches. Checkpoint Data will be loaded for CallId: "+callID);
							
							// read the checkpoint Message body from ByteStream and put it in checkpointContext
							msg.readCheckpointMessageBody();
							// sending checkpointMessage to generic dispatcher for loadChkptData
							SleeInternalContext.getGenericDispatcher().loadCheckpointData(msg);
							ts.trace(5, -1,"MessageReceiver.java", "loadCheckpointData",
								"Checkpoint Data has been be loaded  successfully for the CallId = "+callID);
						} else {
							ts.trace(5, -1,"MessageReceiver.java", "loadCheckpointData",
								"Service Version does not match. Checkpoint Data will not be loaded for CallId: "+callID);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						ts.trace(0, -1,"MessageReceiver.java", "loadCheckpointData",
							"Exception has been caught in loading the Checkpoint Data for CallId: "+callID);
					}				
				}
				// Now clear the whole SenderDataStore
				senderDataStore.clear();
				
			} catch (Exception ex) {
				ex.printStackTrace();
				senderDataStore.clear(); // clear the SenderDataStore, in future the same instance will be populated again.
			}

			ts.trace(0, -1, "MessageReceiver.java", "loadCheckpointData", "OUT");
	}
		
	//////////////////////////////////////////////////////////////////////
	// End of Methods for Checkpoint Message Processing
	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////	
	
	/**
	 * Method will provide the standby subsystem.
	 */
	public PeerSubsystem[] getStandbySubsystems () {
		ts.trace(0, -1, "MessageReceiver.java", "getStandbySubsystems", "IN");
		int size = standbySubsystems.size();
		PeerSubsystem [] peerSubsys = new PeerSubsystem[size];
		// The table can shrink after size is read. The hasNext check then ends the loop early, and
		// the remaining slots stay null.
		Iterator it = standbySubsystems.keySet().iterator();
		
		for (int i=0; i < size; i++) {
			if (it.hasNext()) {
				peerSubsys[i] = (PeerSubsystem)standbySubsystems.get(it.next());
			} else {
				break;
			}
		}
		ts.trace(0, -1, "MessageReceiver.java", "getStandbySubsystems",
			"Number of Standby Systems: "+peerSubsys.length);
		ts.trace(0, -1, "MessageReceiver.java", "getStandbySubsystems", "OUT");
		return peerSubsys;
	}
	
	/**
	 * Method will provide the active subsystem.
	 */
	public PeerSubsystem[] getActiveSubsystems() {
		ts.trace(0, -1, "MessageReceiver.java", "getActiveSubsystems", "IN");
		
		int size = activeSubsystems.size();
		PeerSubsystem [] peerSubsys = new PeerSubsystem [size];
		Iterator it = activeSubsystems.keySet().iterator();
		
		for (int i=0; i <size; i++) {
			if (it.hasNext()) {
				peerSubsys[i] = (PeerSubsystem)activeSubsystems.get(it.next());
			} else {
				break;
			}
		}
		ts.trace(0, -1, "MessageReceiver.java", "getActiveSubsystems",
			"Number of Active Systems: "+peerSubsys.length);
		ts.trace(0, -1, "MessageReceiver.java", "getActiveSubsystems", "OUT");
		return peerSubsys;
	}
	
	/**
	 * Method will provide all the subsystem.
	 */
	public synchronized PeerSubsystem[] getAllSubsystems() {
		ts.trace(0, -1, "MessageReceiver.java", "getAllSubsystems", "IN");
		int size = standbySubsystems.size()+ activeSubsystems.size();
		PeerSubsystem [] peerSubsys = new PeerSubsystem [size];
		Iterator it = standbySubsystems.keySet().iterator();
		
		for (int i=0; i <standbySubsystems.size(); i++) {
			if (it.hasNext()) {
				peerSubsys[i] = (PeerSubsystem)standbySubsystems.get(it.next());
			} else {
				break;
			}
		}
		
		ts.trace(0, -1, "MessageReceiver.java", "getAllSubsystems",
			"Number of Standby Systems: "+standbySubsystems.size());
		
		it = activeSubsystems.keySet().iterator();
		
		// active subsystems follow the standby ones
		int offset = standbySubsystems.size();
		for (int i=0; i <activeSubsystems.size(); i++) {
			if (it.hasNext()) {
				peerSubsys[offset + i] = (PeerSubsystem)activeSubsystems.get(it.next());
			} else {
				break;
			}
		}
		
		ts.trace(0, -1, "MessageReceiver.java", "getAllSubsystems",
			"Number of Active Systems: "+activeSubsystems.size());
		ts.trace(0, -1, "MessageReceiver.java", "getAllSubsystems",
			"Number of Total Systems: "+peerSubsys.length);
		ts.trace(0, -1, "MessageReceiver.java", "getAllSubsystems", "OUT");
		return peerSubsys;
	}
	
	public synchronized boolean doesActiveContextExist(String context) {
		ts.trace(0, -1, "MessageReceiver.java", "doesActiveContextExist", "IN. Context = "+context);
		boolean result = false;
		try {
			// contains compares with equals, so any String with the same characters matches.
			result = activeProcessContext.contains(context);
		} catch (Exception ex) {
			result = false;
		}
		ts.trace(0, -1, "MessageReceiver.java", "doesActiveContextExist", "OUT. Result = "+result);
		return result;
	}

	/////////////////////////////////////////////////////////////////////
	// Methods for MessageManager.
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////	
	/**
	 * Waits for a message in the MessageDataStore and returns it; returns null
	 * once shutdown is signalled.
	 */
	@Override
	public PeerMessage getMessage() {
		try {		
			synchronized (msgQueue){
					// The flag is re-checked after every wake-up, so a spurious wake-up or a plain
					// enqueue notification never returns early. Once shutdown is signalled, null
					// is returned even if messages are still queued. An interrupt during wait also
					// ends in null through the empty catch.
					while( false == shutdownFlag) {
						if(! (msgQueue.isEmpty())) {
							// The message is dequeued while holding the queue's monitor, so two
							// receiver threads cannot take the same message.
							return (PeerMessage)msgQueue.dequeue();
						}
						msgQueue.wait();						
					} // end of while()					
				} //end of synchronized.
		} catch (Exception ex) {
		}
		return null;		
	}

	/**
	 * This method will select the messageType and then process accordingly.
	 */
	@Override
	public void processMessage(PeerMessage msg) {
		ts.trace(0, -1, "MessageReceiver.java", "processMessage", "IN");		
		try {
			int msgType = msg.getType();
			
			// Type 1 is a control message and type 2 a checkpoint message. Any other type is
			// traced and dropped.
			if (1 == msgType) { // control message
				ts.trace(0, -1, "MessageReceiver.java", "processMessage", "ControlMessage received.");
				processControlMessage((ControlMessage)msg);
			} else if (2 == msgType) { // checkpoint message
				ts.trace(0, -1, "MessageReceiver.java", "processMessage", "CheckpointMessage received.");
				processCheckpointMessage((CheckpointMessage)msg);
			} else {
				ts.trace(5, -1,"MessageReceiver.java", "processMessage",
					"Wrong Message Type: "+msgType+ " is received.");
			}
		}  catch(Exception ex) {
			ex.printStackTrace();
			ts.trace(5, -1,"MessageReceiver.java", "processMessage", "Exception caught in preocessing the message.");
		}
		ts.trace(0, -1, "MessageReceiver.java", "processMessage", "OUT");
	}
	
	////////////////////////////////////////////////////////////////////////
	// End of Methods for MessageManager.
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////	
	
	/**
     * Called by a MonitoredThread when it has expired and needs to be
     * replaced.
     * Decrements the active receiver thread count, unregisters and shuts down
     * the expired thread, and requests a system restart (1) if the count falls
     * below the minimum, otherwise no action (0).
     * @param monitoredThread MonitoredThread that expired.
     */
    @Override
    public int threadExpired(MonitoredThread monitoredThread) {
		ts.trace(0, -1, "MessageReceiver.java", "threadExpired", 
			"Enter. "+monitoredThread.getName() + " has expired.");				
		int retAction =  0;
		
		MonitoredThread.dumpStack();

		if (monitoredThread instanceof MessageThread){
			// Only receiver threads change the count. With 4 threads and a minimum of 2, the first
			// two expiries leave 3 and 2 and return 0. The third leaves 1, which is below 2, and
			// returns 1.
			receiverThreadActive=receiverThreadActive-1;
			if (receiverThreadActive < receiverThreadMinActive){			
				ts.trace(5, -1,"MessageReceiver.java", "threadExpired()","receiverThreadActive <"+
					receiverThreadActive+">, receiverThreadMinActive <"+receiverThreadMinActive+
					">. Number active checkpoint receiver threads has reached below the minimum, "+
					"so sending system RESTART REQUIRED");
				retAction = 1;
			}
		} else {
			ts.trace(0, -1,"MessageReceiver.java", "threadExpired",
				"False trigger received for threadExpiry. Expired thread does not belong to MessageSender threadPool.");
		}
		try {
			// Stop the thread monitor from polling this thread again.
			SleeInternalContext.getThreadMonitor().unregisterThread(monitoredThread);
			monitoredThread.shutdown();		
		} catch (Exception ex) {
			ex.printStackTrace();
			ts.trace(0, -1, "MessageReceiver.java", "threadExpired", 
				"Couldn't shutdown the expired thread.");
		}
		ts.trace(0, -1, "MessageReceiver.java", "initialize", "Exit. Thread expiry has been handled.");
		return retAction;
    }
	
	/** 
	 * This method is invoked by the listener upon receiving the peerDown event.  
	 * Subsystem that has gone down will be removed from activeList or standbyList depending upon 
 	 * the corresponding role.
	 */
	@Override
	public void peerDown (PeerSubsystem subsystem) {
		ts.trace(0, -1, "MessageReceiver.java", "peerDown", "IN. JGroup Peer = "+subsystem.getHost());
		String peer = subsystem.getHost();
		// Active peers are checked first. The context id is found through the host table, because
		// the PeerSubsystem from the listener is looked up only by host.
		PeerSubsystem subsys = (PeerSubsystem) activeSubsystems.get(peer);
		
		if (null != subsys ) {
			activeSubsystems.remove(peer);
			
			String context = (String)activeHostContext.get(peer);
			// An active host without a recorded context is still removed from the active table.
			if (null != context) {
				activeHostContext.remove(peer);
				activeProcessContext.remove(context);
			}    		
			ts.trace(0, -1, "MessageReceiver.java", "peerDown",
				"OUT:Active Peer "+peer+" has gone down and its process context "+context+
				" has been removed from active list.");
			return;
		} 
		
		PeerSubsystem subsys1 = (PeerSubsystem) standbySubsystems.get(subsystem.getHost());		
		if (null != subsys1 ) {
			standbySubsystems.remove(peer);
			ts.trace(0, -1, "MessageReceiver.java", "peerDown", 
				"OUT:Standby Peer "+peer+" has gone down and is removed from standbyList.");
			return;
		}
		ts.trace(0, -1, "MessageReceiver.java", "peerDown",
			"OUT: Down JGroup peer has not been found in either activeList or standbyList.");
	}
	  
	/** 
	 * This method is invoked by the listener upon receiving the peerUp event.
	 * Right now, we have implemented this as dummy method that only logs the event.
	 */
	@Override
	public void peerUp (PeerSubsystem subsystem) {
		ts.trace(0, -1, "MessageReceiver.java", "peerUp", "IN");
		String host = subsystem.getHost();
    		  	
		ts.trace(0, -1, "MessageReceiver.java", "peerUp", "Peer Host "+ host +" has joined the group.");            
	    	  
		ts.trace(0, -1, "MessageReceiver.java", "peerUp", "OUT");
	}
	  
	/** 
	 * Delivery failures are not handled.
	 */
	@Override
	public void messageDeliveryFailed (PeerMessage msg, PeerSubsystem [] subsystem) {
	}
}
