/*
 * Runs the alarm service as a managed component whose worker thread hands queued alarms to the
 * alarm listener. changeState drives the lifecycle. Value 0 reads the queue size and subsystem
 * settings from the configuration repository, initializes the inherited service and creates the
 * worker. Value 1 starts the worker. Value 2 clears the reference to the worker and wakes any wait
 * on the alarm queue so the worker exits. The worker runs only while it is the object held in
 * report; it waits on the alarm queue until an alarm is present, registering with the thread
 * monitor on start and unregistering when it ends.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

/**
 * SLEE implementation of the AlarmService.
 */
public class SleeAlarmService extends com.torreren.bayprocessor.slee.internalservices.AlarmServiceImpl
						    implements MComponent, com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner{
	private ConfigRepository configRepository;
    private com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor threadMonitor = null;

    public SleeAlarmService(ConfigRepository configRepos){
		this.configRepository = configRepos;
	}

	public void initialize(com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor thMonitor){
		// Numeric settings go through Integer.parseInt, so a non-numeric value throws
		// NumberFormatException before anything is initialized.
		int mQSize = Integer.parseInt(this.configRepository.getValue(ParameterName.AL_MAX_QUEUE_SIZE));
		int subSysID = Integer.parseInt(this.configRepository.getValue(ParameterName.SUBSYSTEM_ID));
		String subSysName = this.configRepository.getValue(ParameterName.SUBSYSTEM_NAME);
		TraceService traceSrv = BaseContext.getTraceService();
		super.initialize(mQSize, subSysID, subSysName, traceSrv);
		this.threadMonitor = thMonitor;
		// The worker is created here but not started, since start waits for changeState(1).
		// setThreadTimeout also needs this object to exist.
		report = new AlarmServiceThread(this);
		if (1 >= TraceServiceImpl.getCurrentLevel()) 
			trace.trace(1, 1, "SleeAlarmService.java", "initialize()", "Initialization of Slee Alarm Service successful");
	}

	/**
	 * Changes the state of this component.
	 */
	@Override
	public void changeState(MComponentState componentState) throws UnableToChangeStateException{
		// Values other than 0, 1 and 2 fall through the switch with no effect. Because 2 sets
		// report to null, 0 has to run again before another 1.
		switch(componentState.getValue()){
			case 0 :
				initialize(com.torreren.bayprocessor.slee.common.SleeInternalContext.getThreadMonitor());
				if (1 >= TraceServiceImpl.getCurrentLevel()) 
					trace.trace(1, 1, "SleeAlarmService.java", "changeState()", "Slee Alarm Service Loaded");
				break;
			case 1 :
				report.start();
				if (1 >= TraceServiceImpl.getCurrentLevel()) 
					trace.trace(1, 1, "SleeAlarmService.java", "changeState()", "Slee Alarm Service Running");
				break;
			case 2 :
				report = null;
				// notifyAll must be called while holding alarmQueue's lock. Without it, a worker
				// blocked in wait() on an empty queue would not wake to see that report was
				// cleared.
				synchronized(alarmQueue){
					alarmQueue.notifyAll();
				}
				if (1 >= TraceServiceImpl.getCurrentLevel()) 
					trace.trace(1, 1, "SleeAlarmService.java", "changeState()", "Slee Alarm Service Stopped");
				break;
		}
	}

	/**
	 * Updates the configuration of this component based on user's changes.
	 */
	 @Override
	 public void updateConfiguration(Pair[] configData , OperationType optype) throws UnableToUpdateConfigException {
		 String tmpParamName;
		 int tmpParamValue;
		 int arrlen = configData.length;
		 // Parameters are handled in order, so an exception on one leaves the changes made before
		 // it in place. Names other than AL_MAX_QUEUE_SIZE are only traced.
		 for(int cc = 0; cc < arrlen; cc++){
			 tmpParamName = (String)configData[cc].getFirst();	
			 if(tmpParamName.equals(ParameterName.AL_MAX_QUEUE_SIZE)){
			 	tmpParamValue = Integer.parseInt((String)configData[cc].getSecond());
			 	// Accepted sizes are 1 to 999. Values outside that range are traced and ignored
			 	// without an exception, and a non-numeric value throws NumberFormatException.
			 	if((tmpParamValue > 0) && (tmpParamValue < 1000)){
					// The new size must exceed the number of alarms already queued. With 5 queued,
					// a size of 5 is refused with an exception and 6 is accepted.
					if(this.alarmQueue.size() >= tmpParamValue){
						if (5 >= TraceServiceImpl.getCurrentLevel()) 
							trace.trace(5, 1, "SleeAlarmService.java", "updateConfiguration()", "Unable to change Max Alarm Queue Size as the new size is less than the number of queued alarms");
						throw new com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException("Unable to change Max Alarm Queue Size as the new size is less than the number of queued alarms", 1);
					}
					this.maxQueueSize = tmpParamValue;
					if (1 >= TraceServiceImpl.getCurrentLevel()) 
						trace.trace(1, 1, "SleeAlarmService.java", "updateConfiguration()", "Max Queue Size changed");
			 	}else{
					if (5 >= TraceServiceImpl.getCurrentLevel()) 
						trace.trace(5, 1, "SleeAlarmService.java", "updateConfiguration()", "Unable to change Max Queue Size as new value is not in range");
				}
			 }else{
				 if (1 >= TraceServiceImpl.getCurrentLevel()) 
				 	trace.trace(1, 1, "SleeAlarmService.java", "updateConfiguration()", "Ignoring Configuration parameter :" + tmpParamName + " received from BayManager");
			 }
		 }
	 }

	 /**
	  * Traces the expired thread's name at level 5, without the level check used elsewhere, and
	  * returns 1 in every case.
	  */
	 @Override
	 public int threadExpired(com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread thread){
		trace.trace(5, 0, "SleeAlarmService.java", "threadExpired()", "Thread " + thread.getName() + " has expired");
		return 1;
	 }

	 public void setThreadTimeout(int tout){
		 this.report.setTimeoutTime(tout);
	 }

    /**
     * Timeout handed to each worker when it is built; setThreadTimeout can change it later for the
     * current worker.
     */
    private final int DEFAULT_TIMEOUT_TIME = 20;

	private class AlarmServiceThread extends com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread{
        ThreadOwner threadOwner = null;

		AlarmServiceThread(SleeAlarmService sas){
			super("AlarmService", DEFAULT_TIMEOUT_TIME, trace);
			this.threadOwner = sas;
		}

		@Override
		public void run(){
			// A registration failure is traced and printed, and the worker still goes on to
			// process alarms.
			try{
			   setThreadState(com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState.Idle);
			   threadMonitor.registerThread(this);
			}catch(com.torreren.bayprocessor.slee.common.ThreadAlreadyRegisteredException exp){
				if (5 >= TraceServiceImpl.getCurrentLevel()) 
					trace.trace(5, 0, "SleeAlarmService.java", "run()", "This thread is already registered with Thread Monitor");
				exp.printStackTrace();
			}
			try{
				// Comparing report with the running thread is the stop signal. Once changeState(2)
				// sets report to null, or report is replaced, both this loop and the wait loop
				// below end.
				while(report == Thread.currentThread()){
					try{
						setThreadState(com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState.Idle);
						synchronized(alarmQueue){
							// wait for alarms queued
							try{
								// The wait sits in a loop that rechecks both the queue and the
								// stop signal, so a wakeup with nothing queued just waits again.
								// An interrupt is printed and the outer loop continues.
								while(alarmQueue.size() == 0 && report == Thread.currentThread()){
									if (1 >= TraceServiceImpl.getCurrentLevel()) 
										trace.trace(1, 1, "SleeAlarmService.java", "run()", "Waiting on alarm queue");
									alarmQueue.wait();
								}
							}catch(InterruptedException e){
								e.printStackTrace();
							}
						}
						// Rechecked outside the lock because the wait loop also ends when the
						// service stops with alarms still queued; those alarms are left in the
						// queue.
						if(report != Thread.currentThread())
							break;
						// update timestamp
						updateTimeStamp();
						// The timestamp update and the Running state are set before work, and Idle
						// is set again at the top of each pass.
						setThreadState(com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState.Running);
						// Remove head of the queue
						com.torreren.bayprocessor.slee.internalservices.BpAlarm tmpAlarmTypeObj = getAlarm();
						// getAlarm runs outside the queue lock. If it throws
						// NoSuchElementException, the exception is printed and the loop carries on
						// with the next pass.
						if (1 >= TraceServiceImpl.getCurrentLevel()) 
							trace.trace(1, 1, "SleeAlarmService.java", "run()", tmpAlarmTypeObj.toString());
						// The listener runs on this worker thread, so a slow listener delays every
						// alarm queued behind it.
						alarmListener.reportAlarm(tmpAlarmTypeObj);
					}catch(java.util.NoSuchElementException e){
						e.printStackTrace();
					}
				}
			}finally{
				// Unregistration sits in finally so the thread leaves the monitor however the loop
				// ends. A thread found not to be registered is traced and printed.
				try{
					threadMonitor.unregisterThread(this);
				}catch(com.torreren.bayprocessor.slee.common.ThreadNotRegisteredException exp){
					if (5 >= TraceServiceImpl.getCurrentLevel()) 
						trace.trace(5, 0, "SleeAlarmService.java", "run()", "This thread is not registered with Thread Monitor");
					exp.printStackTrace();
				}
			}
		}
	  @Override
	  public com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner getThreadOwner(){
		  return this.threadOwner;
	  }
	}
}
