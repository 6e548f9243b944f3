/*
 * Worker that repeatedly pulls a message from its MessageManager and processes it, marking itself
 * Idle while it waits and Running, with a fresh timestamp, while it works. A null message just
 * starts the next pass. The loop ends when the monitored state is Stopped or shutdown has been
 * called. Exceptions are traced and the loop goes on, but any Error ends the whole JVM with exit
 * code 1.
 */
package com.torreren.bayprocessor.slee.sleeft.common;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

public class MessageThread extends MonitoredThread  {
	private int threadNumber = -1;
	private String threadName = null;
	private ThreadOwner owner = null;
	private MessageManager msgMgr = null;
	private boolean shutdownFlag = false;
	private TraceService ts = BaseContext.getTraceService();
	
	MessageThread(ThreadOwner owner, String name, int number, int timeout, MessageManager mgr)  {
		super(name, timeout, BaseContext.getTraceService());
		this.owner = owner;
		threadName = name;
		threadNumber = number;
		msgMgr = mgr;
	}

	public ThreadOwner getThreadOwner() {return owner; }

	public int getThreadNumber() {return threadNumber;}

	public String getThreadName() {return threadName;}

	public void shutdown() {
		super.shutdown();
		// The flag stops the loop only after the current getMessage returns, which is why
		// MessageSender.deactivate wakes the queue before calling this.
		shutdownFlag = true;
	}

	public void run() {
		ts.trace(0, -1, "MessageThread.java", "run()", "Enter - Message Thread " + threadName + "is started.");
		super.updateTimeStamp();
		shutdownFlag = false;
		while ( (super.getThreadState() != MonitoredThreadState.Stopped ) && (!shutdownFlag))
		{
			try {
				// Idle is set before the possibly long blocking wait in getMessage.
				super.setThreadState(MonitoredThreadState.Idle);
				PeerMessage peerMessage = null;

				peerMessage = msgMgr.getMessage();
				if(null!=peerMessage)
				{
					ts.trace(0, -1, "MessageThread.java", "run", "Got a message, going to call processMessage.");
					// The timestamp is refreshed only once a message is in hand, marking the start
					// of the processing the monitor times.
					super.updateTimeStamp();
					super.setThreadState(MonitoredThreadState.Running);

					msgMgr.processMessage(peerMessage);
				}
			}
			catch (Exception ex) {
				ts.trace(5, -1, "MessageThread.java", "run", "Exception caught in MessageThread.java::RUN");
				ex.printStackTrace();
			}
			catch (Error er) {
				er.printStackTrace();
				ts.trace(5, -1, "MessageThread.java", "run", "Error caught in MessageThread.java::RUN. Quitting Deliberately");
				System.exit(1);
			}
		}
		ts.trace(0, -1, "MessageThread.java", "run()", "Exit - Message Thread " + threadName + "is stopped.");
	}

}//end of class
