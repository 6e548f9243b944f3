/*
 * Runs the MeasMgr processing loop: it takes work units off the EventQueue one at a time, reports
 * Idle while waiting and Running while handling, and passes each unit to the MeasMgr singleton
 * method chosen by its type code. It registers with the ThreadMonitor on start and unregisters
 * when the loop ends, so setThreadMonitor must be called before the thread starts. shutdown()
 * stops the loop by setting the flag and shutting the queue down.
 */
package com.torreren.bayprocessor.slee.meascounters;

import com.torreren.bayprocessor.slee.common.ThreadAlreadyRegisteredException;
import com.torreren.bayprocessor.slee.common.ThreadNotRegisteredException;
import com.torreren.bayprocessor.slee.genericdispatcher.EventQueue;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrEMSCfgInitWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrEmsReconfigWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrEventParamSetWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrRemoveDataWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrSDDWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrScanTimeoutWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrSetAccumTimeoutWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrSleeCounterMapWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrWorkUnit;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

/**
 * Worker thread of the MeasMgr: dequeues work units from the event queue
 * and dispatches them to the MeasMgr by type.
 */

class MeasMgrWorkerThread extends MonitoredThread {

    EventQueue eq;
    boolean shutdown;
    TraceService traceService;
	ThreadOwner threadOwner = null;
	ThreadMonitor threadMonitor = null;
    private static final int DEFAULT_TIMEOUT_TIME = 20;


    public MeasMgrWorkerThread(EventQueue eq, TraceService traceService, ThreadOwner thOwner) {
        super("MeasMgr", 20L, traceService);
        this.eq = eq;
        this.shutdown = false;
        this.traceService = traceService;
        this.threadOwner = thOwner;
    }

    @Override
    public void shutdown() {
        this.shutdown = true;
        // The loop reads the flag only between units, so a worker inside eq.dequeue() does not see
        // it until dequeue returns or throws.
        this.eq.shutdown();
    }

    @Override
    public void run() {

		System.out.println("MeasMgrWorkerThread STARTED");

        try {
            // Start in Idle state.
            this.setThreadState(MonitoredThreadState.Idle);
            this.setThreadPriority(3);
            // A ThreadAlreadyRegisteredException is only traced (when the trace level is 5 or
            // lower) and printed, and the thread still enters the loop; any other exception here,
            // such as a NullPointerException when no monitor was set, ends run() before the loop
            // and its finally.
            threadMonitor.registerThread(this);
        } catch (ThreadAlreadyRegisteredException exp) {
            if(5 >= TraceServiceImpl.getCurrentLevel())
               traceService.trace(5, 0,
                 "MeasMgrWorkerThread.java","run()", 
                 "This thread is already registered with Thread Monitor");
            exp.printStackTrace();
        }

		try
		{

			// The shutdown flag is set in shutdown(), which also shuts down
			// the event queue.
			while (!this.shutdown) 
			{
			    try {
	            	// Set thread state to Idle
	            	this.setThreadState(MonitoredThreadState.Idle);
					// The cast assumes every queued object is a MeasMgrWorkUnit; any other object
					// raises ClassCastException, which the catch below prints before the next
					// pass.
					MeasMgrWorkUnit workUnit = (MeasMgrWorkUnit)eq.dequeue();
					this.updateTimeStamp();
	            	// Set the Thread state to running
	            	this.setThreadState(MonitoredThreadState.Running);
					// Each case casts to the subclass its code belongs to, e.g. type 2 must be a
					// MeasMgrScanTimeoutWorkUnit, and a mismatch throws ClassCastException, caught
					// below; codes outside 1 to 8 are printed and skipped.
					switch (workUnit.getType())
					{
						case 1 :
							MeasMgr.instance().processSetAccumTimeout((MeasMgrSetAccumTimeoutWorkUnit) workUnit);
						break;
						case 2 :
							MeasMgr.instance().processScanTimeout((MeasMgrScanTimeoutWorkUnit) workUnit);
						break;
						case 3 :
							MeasMgr.instance().loadFromSDD((MeasMgrSDDWorkUnit) workUnit);
						break;
						case 4 :
							MeasMgr.instance().processEmsReconfig((MeasMgrEmsReconfigWorkUnit) workUnit);
						break;
						case 5 :
							MeasMgr.instance().processSetEventParam((MeasMgrEventParamSetWorkUnit) workUnit);
						break;
            case 6 :
               MeasMgr.instance().processEmsCfgInit((MeasMgrEMSCfgInitWorkUnit) workUnit);	
              break;
	          case 7 :
             MeasMgr.instance().processRemoveMeasData((MeasMgrRemoveDataWorkUnit) workUnit);	
            break;
	          case 8 :
             MeasMgr.instance().processSleeMeasurementCounterMap((MeasMgrSleeCounterMapWorkUnit) workUnit);	
            break;
            default :
                System.out.println("MeasWorkerThread: UNKNOWN WU " + workUnit.getType() + " Recvd");
                break;
            }
		    }
            catch (Exception e) {
                // After shutdown, exceptions are dropped silently, so whatever dequeue does once
                // the queue is shut down ends the loop without a stack trace; before shutdown,
                // each is printed and the loop goes on.
                if (!this.shutdown) {
                    e.printStackTrace();
                }
            }
		} 
		}
		finally 
		{
        	// Runs however the loop is left, including an Error escaping it, so the thread is
        	// always unregistered once the loop has started.
        	try {
            	// unregister from Thread Monitor
            	this.threadMonitor.unregisterThread(this);
        	} catch (ThreadNotRegisteredException exp) {
            	if(5 >= TraceServiceImpl.getCurrentLevel())
               		traceService.trace(5, 0,
					"MeasMgrWorkerThread.java", "run()",
                 	"This thread is not registered with Thread Monitor");
            	exp.printStackTrace();
        	}
		}

		System.out.println("MeasMgrWorkerThread : shutting down.");
    }

	@Override
	public ThreadOwner getThreadOwner() {
         return this.threadOwner;
     }

	public void setThreadMonitor(ThreadMonitor thMonitor) {
		this.threadMonitor = thMonitor;
	}
}
