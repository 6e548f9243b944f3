/*
 * Manages messaging links between one SMS adapter and a fixed list of SMS agents over BayTalk. The
 * constructor creates one HandleHolder per configured agent id and registers a receive queue for
 * the adapter's own ObjectId. start then opens connections to the agents whose component state is
 * 1, and later calls look up the stored handle to send, to test liveness or to close. Handle slots
 * are read and written only through getHandle and setHandle, which share one lock. Link failures
 * come back through btConnHandlerImpl, which calls removeSMSAgentConnection to close the link and
 * clear the handle.
 */
package com.torreren.bayprocessor.slee.smsadp;

import com.torreren.bayprocessor.baytalk.BTkConnHandle;
import com.torreren.bayprocessor.baytalk.BTkConnHandlerInf;
import com.torreren.bayprocessor.baytalk.BTkInterface;
import com.torreren.bayprocessor.baytalk.BTkReceiverQueue;
import com.torreren.bayprocessor.baytalk.ObjectId;
import com.torreren.bayprocessor.baytalk.btMessage;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.smsadp.util.SmsAdpException;

class SmsAdpBayTalk {

	/**
	 * Pairs a configured agent id with its current connection handle; the handle stays null until
	 * a connection is stored and goes back to null after removal, and isSMSAgentAlive reads that
	 * null as down.
	 */
	private class HandleHolder {
		public int 			smsAgentId;
		public BTkConnHandle handle;

		public HandleHolder(int smsAgentId) {
			this.smsAgentId = smsAgentId;
			this.handle = null;
		}
	}

	public TraceService traceService;

	private Object 				_lock = new Object();
	private BTkReceiverQueue 	_eventQueue;
	private HandleHolder[] 		_handles;
	private ObjectId 			_selfId;
	private BTkInterface 		_bayTalk;
	private BTkConnHandlerInf 	_connHandlerInf;


	SmsAdpBayTalk(int smsAdpId, int[] smsAgentIds, BTkInterface bayTalk, TraceService traceService) {
		this.traceService = traceService; 
		// The adapter's own address is the adapter id plus a fixed suffix, so id 12 gives "12.15";
		// peer addresses use the same form with a different suffix.
		_selfId  = new ObjectId(""+smsAdpId+"."+"15");
		_bayTalk = bayTalk;
		_connHandlerInf = new btConnHandlerImpl(this);

		_handles = new HandleHolder[smsAgentIds.length];
		for (int idx=0; idx<smsAgentIds.length; idx++) {
			_handles[idx] = new HandleHolder(smsAgentIds[idx]);
		}
	
		// receiveEvent reads from this queue, and shutdown deregisters it.
		_eventQueue = _bayTalk.registerMessageReceiver(_selfId);
	}

	/**
	 * Linear search over the configured agents. A configured agent with no open connection gives
	 * null; the method throws only when the id is not configured. With duplicate ids, the first
	 * entry wins.
	 */
	BTkConnHandle getHandle(int smsAgentId) throws IllegalAccessException {
		synchronized (_lock) {
			for (int idx=0; idx<_handles.length; idx++) {
				if (smsAgentId == _handles[idx].smsAgentId) {
					return _handles[idx].handle;
				}
			}
			throw new IllegalAccessException("smsAgentId "+smsAgentId+" Not configured");
		}
	}

	/**
	 * Uses the same lookup as getHandle, so storing a handle for an unknown id throws instead of
	 * adding a slot.
	 */
	void setHandle(int smsAgentId, BTkConnHandle handle) throws IllegalAccessException {
		synchronized (_lock) {
			for (int idx=0; idx<_handles.length; idx++) {
				if (smsAgentId == _handles[idx].smsAgentId) {
					_handles[idx].handle = handle;
					return;
				}
			}
			throw new IllegalAccessException("SMS Agent ID "+smsAgentId+" Not configured");
		}
	}

	public void start() {
		if(1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace (1, 1,
					"SmsAdpBayTalk.java", " start()",
					" number of SMS AgentId's whose component state is looked up in SleeProvider is : "+_handles.length);
		}
		// Agents whose state is anything other than 1 are skipped, and their handles stay null
		// until addNewSMSAgentConnection is called for them.
		for (int idx=0; idx<_handles.length; idx++) {
			if(SleeInternalContext.getSleeProvider().getComponentState(_handles[idx].smsAgentId + "") == 1) {
				addNewSMSAgentConnection(_handles[idx].smsAgentId);
			}
		}
	}

	/**
	 * Returns 0 once the handle is stored and the incoming watcher is registered, or -1 if any of
	 * these steps throws.
	 */
	public int addNewSMSAgentConnection(int smsAgentId) {

		if(1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, 1,
					"SmsAdpBayTalk.java",
					"addNewSMS AgentConnection()", 
					"Attempting to add a connection with SMS Agent with id " + smsAgentId);
		}

		ObjectId peerId;
		peerId = new ObjectId(""+smsAgentId+"."+"67");
		BTkConnHandle handle = _bayTalk.openConnection( _selfId, peerId );
		
		try {
			handle.setConnectionHandler(_connHandlerInf);
			setHandle(smsAgentId, handle);
			ObjectId peerHA = new ObjectId( smsAgentId, 4000 );
			_bayTalk.registerIncomingWatcher( smsAgentId, _connHandlerInf );
		} catch (Exception exp) {
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(5,
                                        1,
                                        "SmsAdpBayTalk.java",
                                        "addNewConnection()",
                                        "Error opening conn to " + smsAgentId + " " + exp);
            }
            // report the link as failed so the connection gets cleaned up
            _connHandlerInf.connectionUpdate( smsAgentId, 3 );
            return -1;
        }
		return 0;
	}

	void removeSMSAgentConnection( int smsAgentId ) {

		if(1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, 1,
					"SmsAdpBayTalk.java",
					"removeSMSAgentConnection()", 
					"Attempting to remove connection with SMS Agent with id " + smsAgentId);
		}

		BTkConnHandle handle;
        // Any failure, such as an unknown id or a close error, is traced and swallowed, so
        // shutdown and the connection handler can call this for any agent id.
        try {
                handle = getHandle(smsAgentId);
                _bayTalk.closeConnection(handle);
                setHandle(smsAgentId, null);
        } catch (Exception exp) {
        		if(5 >= TraceServiceImpl.getCurrentLevel()) {
                	traceService.trace(5,
    						1,
    						"SmsAdpBayTalk.java",
    						"removeSMSAgentConnection()",
    						"Exception while removing "+ smsAgentId + " " + exp);
        		}
        }
	}

	/**
	 * Reports only whether a handle is stored for the agent; an unconfigured id gives false rather
	 * than an exception.
	 */
	public boolean isSMSAgentAlive(int smsAgentId) {
		try {
			BTkConnHandle handle = getHandle(smsAgentId);
			
			if(handle == null) {
				return false;
			}else{
				return true;
			}
		} catch (Exception exp) {
			return false;
		}
	}
	


	/**
	 * Returns true only if a handle exists and sendMessage returned without throwing. A missing
	 * handle, an unconfigured id or a send error all give false, and errors are traced at level 5.
	 */
	boolean sendToSMSAgent(short smsType, byte[] packet, int msglen, int smsAgentId) {

		boolean sent = false;
		try{

			if(3 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(3,
										0,
										"SmsAdpBayTalk.java",
                                        "sendToSMSAgent()",
                                        "Sending BayTalk message to SMS Agent:"+smsAgentId);
			}

			BTkConnHandle handle = getHandle(smsAgentId);
			if (handle != null) {
				_bayTalk.sendMessage(handle, smsType, (short) 3, 
						msglen, packet, 0,
						1);
				sent = true;

				if(0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,
											-1,
											"SmsAdpBayTalk.java",
											Thread.currentThread().getName() + "sendToSMSAgent()",
											"sent succesfully to SMSAgentId "+smsAgentId);
				}
			}

		}catch(Exception exp){
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,
										-1,
										"SmsAdpBayTalk.java",
                                        "sendToSMSAgent()",
                                        "send failure to SMSAgentId="+smsAgentId+" exception="+exp.getMessage());
			}
		}

		return sent;
	}


	/**
	 * Failover send that tries agents in configured order and stops at the first success. For
	 * example, with agents [7, 9] where 7 is unconnected, 7 returns false, the message goes to 9,
	 * and the loop ends. With no configured agents, it throws at once.
	 */
	boolean sendToSMSAgent(short smsType, byte[] packet,int msglen) throws SmsAdpException{

		boolean sent = false;
		for( int i=0; i<_handles.length && !sent; i++ ){
			if(0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,
										-1,
										"SmsAdpBayTalk.java",
			                            "sendToAllSMSAgent()",
										"Sending Message to Agent  :"+this._handles[i].smsAgentId);
			}

			sent = this.sendToSMSAgent(smsType, packet, msglen, _handles[i].smsAgentId);
		}
		if(!sent){ // no configured agent accepted the message
			throw new SmsAdpException("Unable to send the message to SMS Agent");	
		}
		
		return sent;
	}

	/**
	 * Broadcasts to every configured agent and ignores each result, so agents that are unconnected
	 * or fail are passed over with only a trace.
	 */
	void sendToAllSMSAgents(short smsType, byte[] packet, int msglen) {
		if(0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,
									-1,
									"SmsAdpBayTalk.java",
                                    "sendToAllSMSAgent()",
									"IN. # of SMSAgent's to send to is :"+this._handles.length);
		}
		for( int i=0; i<_handles.length; i++ ){
			sendToSMSAgent(smsType, packet, msglen, _handles[i].smsAgentId);
		}
	}

	/**
	 * Takes the next event from the queue registered in the constructor and returns the queue's
	 * result code.
	 */
	int receiveEvent(btMessage message) {
		return _eventQueue.receive(message);
	}

	void shutdown() {
		_bayTalk.deregisterMessageReceiver(_eventQueue);
		// removeSMSAgentConnection swallows its own errors, so one failed close does not stop the
		// remaining agents from being closed.
		for( int i=0; i<_handles.length; i++ ) {
			removeSMSAgentConnection(_handles[i].smsAgentId);
		}
	}
}
