/*
 * Worker thread that takes one event at a time from a shared EventQueue and passes it to
 * DispatcherImpl.handleEvent with a null second argument and false, until its monitored state
 * becomes Stopped. It sets its state to Idle before blocking on the queue and to Running once an
 * event arrives, and updates its timestamp on each event. getThreadOwner reports the ThreadPool
 * given at construction.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

public class EventHandlerThread extends MonitoredThread{

	private ThreadPool threadPool;
	private EventQueue eventQueue;
	private DispatcherImpl dispImpl;
	private int threadNumber;
	
	public EventHandlerThread(DispatcherImpl _dispImpl, ThreadPool _threadPool,EventQueue _eventQueue,String _threadName, int _threadNumber, long _timeoutTime)
	{
		super(_threadName, _timeoutTime, BaseContext.getTraceService());
		threadPool = _threadPool;
		eventQueue = _eventQueue;
		dispImpl=_dispImpl;
		threadNumber = _threadNumber;
	}

	public ThreadOwner getThreadOwner(){
			return threadPool;
		}
		
	public void run()
	{
		//Update timestamp
        	updateTimeStamp();

		// The Stopped state is checked only between events, so a thread blocked in dequeue leaves
		// the loop only after dequeue returns or throws.
		while(getThreadState() != MonitoredThreadState.Stopped)
		{
			try{
				//Update state of thread to idle, set when it is waiting
				setThreadState(MonitoredThreadState.Idle);

				Event obj = (Event)eventQueue.dequeue();
				//Update timestamp
       			updateTimeStamp();
				//Update status of thread to running
				setThreadState(MonitoredThreadState.Running);
				
			dispImpl.handleEvent(obj,null,false);
		
			}catch(Exception e){
				// Exceptions raised while the state is Stopped are dropped without a trace;
				// continue then re-tests the loop condition, which ends the loop.
				if(getThreadState() == MonitoredThreadState.Stopped)
					continue;
		    	e.printStackTrace();
		    	if(2>= TraceServiceImpl.getCurrentLevel())
		    		BaseContext.getTraceService().trace(2,0,"EventHandlerThread","run()","Exception in handling Async Event, Exception = "+e.getMessage());
			}catch(Error er){
				er.printStackTrace();
				if(5>=TraceServiceImpl.getCurrentLevel())
					BaseContext.getTraceService().trace(5,-1,"EventHandlerThread","run()","Error in handling Async Event. Quitting Deliberately");
				// Any Error ends the whole JVM with status 1 after it is traced at level 5.
				System.exit(1);
			}

		}
		if(-1>=TraceServiceImpl.getCurrentLevel())
			System.out.println("EventHandler/Dispatcher Thread Shutting down, Thread Number ="+threadNumber);
		
	}

}
