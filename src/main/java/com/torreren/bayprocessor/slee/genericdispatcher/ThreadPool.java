/*
 * Creates a fixed set of event-handler threads that share one event queue and one dispatcher,
 * tracks how many are still alive, and asks for a system restart when too few remain. initialize
 * must run first: for each thread it registers a database connection under the thread's name,
 * starts the thread, keeps it in the list and registers it with the thread monitor. When the
 * monitor reports that a thread has expired, threadExpired unregisters and stops it, then compares
 * the remaining count with a percentage of the original count. shutdown stops every listed thread
 * and empties the list but leaves the counters unchanged.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.ThreadAlreadyRegisteredException;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

import java.util.Vector;

/** 
* <br><br><b>Description</b>: 
*	THIS CLASS MANAGES THREAD POOL. 
**/

public class ThreadPool implements ThreadOwner
{
	private EventQueue	eventQueue;
	private DispatcherImpl dispImpl;
	/**
	 * Every started handler thread, in the order they were created; shutdown walks this list.
	 */
	private Vector threadArr;
	/**
	 * The thread count given to initialize, used as the base for the minimum-thread percentage.
	 */
	private int numOfThreads;
	/**
	 * Set equal to the total count by initialize; only threadExpired changes it afterwards,
	 * lowering it by one on each call.
	 */
	private int numOfActiveThreads;
	

	/**
	 * Creates only the empty list; initialize must be called before the pool handles events.
	 */
	ThreadPool()
	{
		threadArr = new Vector();
	}

	/**
		THIS METHOD STARTS THREADPOOL AND THREAD POOL STARTS PROCESSING
		EVENTS. numOfThreads must be greater than zero.
	*/
	void initialize(DispatcherImpl _dispImpl, EventQueue _eventQueue, int _numOfThreads, long _threadTimeoutTime, int _percentageMinCommonThreadsRequired) throws InitializationFailedException
	{
		
		// A zero or negative count throws before any field is set or any thread is started.
		if (  _numOfThreads > 0  )
		{
			eventQueue = _eventQueue;
			dispImpl = _dispImpl; 
			for( int i = 0 ; i < _numOfThreads ; i++ )
			{
				 // These console messages appear only when the current trace level is -1 or lower.
				 if  (-1 >= TraceServiceImpl.getCurrentLevel())
								System.out.println("About to create Thread Number ="+i);
                                String threadName = "COMMONTHREAD " + i;
                                // A failure to register the connection is only reported, and the
                                // thread is still created under the same name.
                                try{
                                    BaseContext.getDbAccessService().registerThdConnection(threadName);
                                }catch(Exception sqle)
                                {
                                
                                   if  (-1 >= TraceServiceImpl.getCurrentLevel())
								System.out.println("ERROR in registering thread name with DbAccessservice");
                                }
				MonitoredThread eventHandlerThread = new EventHandlerThread( dispImpl, this, eventQueue, threadName, i, _threadTimeoutTime );
				eventHandlerThread.start();	
				threadArr.add( eventHandlerThread );
				try
				{
                                   // A thread the monitor already knows is ignored, so the loop
                                   // goes on and still creates every requested thread.
                                   SleeInternalContext.getThreadMonitor().registerThread( eventHandlerThread );
				}
				catch( ThreadAlreadyRegisteredException e )
				{
				}

			}
			numOfThreads = _numOfThreads;
			numOfActiveThreads = _numOfThreads;
			// Replaces the default of 50 with the caller's value.
			percentageMinCommonThreadsRequired = _percentageMinCommonThreadsRequired;
		}
		else
		{
			throw new InitializationFailedException( "Number of Threads for the ThreadPool should be greater than zero" ); 
		}
	}

	void shutdown()
	{
		// An empty list makes this a no-op, so a second shutdown call does nothing because the
		// first one cleared the list.
		if (threadArr.size () > 0 )
		{
			if (-1 >= TraceServiceImpl.getCurrentLevel())
								System.out.println("The value of size  =" +  threadArr.size()  );
					
			for( int i = 0 ; i < threadArr.size() ; i++ )
			{
				// The cast holds because initialize adds only EventHandlerThread instances to the
				// list.
				EventHandlerThread eventHandlerThread = (EventHandlerThread)threadArr.get(i);
				eventHandlerThread.shutdown();
			}
			threadArr.removeAllElements();
			if (-1 >= TraceServiceImpl.getCurrentLevel())
								System.out.println("After removing all elements"  );
			
		}
	}

	/**
 	* THE EXPIRED THREAD IS SHUTDOWN AND REMOVED FROM THE THREADMONITOR.
	* RETURNS 1 WHEN THE ACTIVE THREADS FALL TO THE MINIMUM, OTHERWISE 0.
	*/
	// ThreadOwner interface
	@Override
	public int threadExpired( MonitoredThread monitoredThread )
	{
		BaseContext.getTraceService().trace(5, 0, "ThreadPool.java", "threadExpired()",  "threadExpired request received ,THREAD = "+monitoredThread.getName() );
		boolean isSystemRestartRequired = false;
		// The count is lowered before the check, so the thread being expired is no longer counted.
		numOfActiveThreads--;
		// Integer division rounds down: 10 threads at 50 percent give a minimum of 5, so the fifth
		// expiry leaves 5 active and requests a restart; 7 threads at 50 percent give a minimum of
		// 3.
		int minNumberOfActiveThreadsReq = (numOfThreads * percentageMinCommonThreadsRequired)/100;
		if (numOfActiveThreads <= minNumberOfActiveThreadsReq)
		{
			BaseContext.getTraceService().trace(5, 0, "ThreadPool.java", "threadExpired()",  "numOfActiveThreads <"+ numOfActiveThreads+">, minNumberOfActiveThreadsReq <"+minNumberOfActiveThreadsReq+">. Number of Event Threads reach below the minimum, so sending system RESTART REQUIRED" );
			isSystemRestartRequired = true;
		}
		
		// A failure to unregister or stop the thread is only logged; it does not change the count
		// or the return value.
		try 
		{
     		        SleeInternalContext.getThreadMonitor().unregisterThread( monitoredThread );
			monitoredThread.shutdown();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			BaseContext.getTraceService().trace(5, 0, "ThreadPool.java", "threadExpired()",  "Could not stop the expired thread ,Exception = "+e.getMessage() );	
		}
		BaseContext.getTraceService().trace(5, 0, "ThreadPool.java", "threadExpired()",  "threadExpired OUT,THREAD = "+monitoredThread.getName() );
		if (isSystemRestartRequired)
		{
			return 1;	
		}
		else
		{
			return 0;
		}
		
		
	}
	/**
	 * Used until initialize stores the caller's percentage.
	 */
	private int percentageMinCommonThreadsRequired = 50;
} // end ThreadPool class
