package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.baytalk.btMessage;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.FTScenario;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.PerfParams;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorAdapter;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.genericdispatcher.Session;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;
import com.torreren.utils.telnetprobe.ProbeUser;
import java.util.Calendar;

public class bpCCMP extends ResourceAdaptorAdapter implements ResourceAdaptorSLEEInterface,bpEventTypeDef,bpMessageTypeDef, ProbeUser, ThreadOwner {

    private int numOfThreads = 2;   // Default value is 2
    private int numOfActiveEventThreads = 2;

    private long eventAckThreadsTimeoutTime = 120L;

    private int percentageMinEventAckThreads = 50;

    //It is a dynamically changable parameter.
    private boolean sleeCheckpointing;

    //It is a dynamically changable parameter.
    private boolean iscRequired;

    //Number of event threads still running.
    volatile int activeThreadCount;

    TraceService traceService = null;

    //Holds the current CCMP state.
    private int ccmProxyState;

    bpFTClient ftClient;

    PerfParams perfParams;

    /* Total time span, which could be utilized by bpCCMP
     * for the shutdown procedure.
     * By default set the value to 3 mins
     */
    long TOTAL_WAIT_TIME_FOR_SHUTDOWN= 3 * 60 * 1000L;

    //The below flag will be used for controlling threads shutdown.
    volatile boolean shutdownFlag = false;


    BPCounter eventCounter = new BPCounter("<- Events");
    BPCounter deleteHistoryAckCounter = new BPCounter("<- DeleteHistoryAck");
    BPCounter changeCCMCounter = new BPCounter("<- ChangeCCM");
    BPCounter replayCallCounter = new BPCounter("<- ReplayCall");
    BPCounter compositeEventMsgCounter = new BPCounter("<- CompositeEvent");
    BPCounter dropCallCounter = new BPCounter("<- DropCall");


    @Override
    public void updateConfiguration(Pair[] configData, OperationType opType) throws UnableToUpdateConfigException {

        // Only the LOADED (1) and RUNNING (2) states accept updates
        if ((ccmProxyState != 1)  &&
                    (ccmProxyState != 2)) {
            throw new UnableToUpdateConfigException("CCMP is not in LOADED or RUNNING state.", 0);
        }

        for(int i=0; i<configData.length; i++) {
            String oidStr = (String)configData[i].getFirst();
            String valueStr = (String)configData[i].getSecond();
            traceService.trace(5, -1, "bpCCMP.java", "updateConfiguration()", "Receiving configuration update with oid = "+oidStr+" and value = "+valueStr );
            
            if (oidStr.compareTo(ParameterName.PERF_TIME_PERIOD) == 0) {
				perfParams.setTimePeriod(Integer.parseInt(valueStr));
				System.out.println("Paramater " + oidStr + " changed to "+ valueStr);
			} else if (oidStr.compareTo(ParameterName.IS_SLEE_CHECKPOINTING) == 0) {
		                sleeCheckpointing = new Boolean(valueStr).booleanValue();
				System.out.println("Paramater " + oidStr + " changed to "+ valueStr);
			} else if (oidStr.compareTo(ParameterName.ISC_REQUIRED) == 0) {
		                iscRequired = new Boolean(valueStr).booleanValue();
				System.out.println("Paramater " + oidStr + " changed to "+ valueStr);
			} else if (oidStr.compareTo(ParameterName.SHUTDOWN_TIME) == 0) {
				TOTAL_WAIT_TIME_FOR_SHUTDOWN = Long.parseLong(valueStr);
				System.out.println("Paramater " + oidStr + " changed to "+ valueStr);
			} else if (oidStr.compareTo(ParameterName.CCM_ID) == 0) {
				// Operation type 0 adds a new CCM connection
				if ( opType.getValue() == 0 ) {
					traceService.trace(5, 0, "bpCCMP.java",
					                   "updateConfiguration()",
					                   "Attempting to establish a new connection with CCM with id " + valueStr);
					int ccmId = Integer.parseInt(valueStr);
					
					ftClient.addNewCCMConnection(ccmId);
			
					Object[] eventFilterArray = getEventRegInfo();
			
					if (eventFilterArray == null)
					  return;
					
					int[] deregisterEventId = (int[])eventFilterArray[0];
					int[] registerEventId = (int[])eventFilterArray[1];
					boolean[] registerEventType = (boolean[])eventFilterArray[2];
					boolean[] registerEventInit = (boolean[])eventFilterArray[3];
					
					
					try {
						if (deregisterEventId != null)
							deregisterFilter(deregisterEventId);
			
						if (registerEventId != null)
							registerFilter(registerEventId, registerEventType, registerEventInit);
					} catch (Exception ex) {}
					
					blockNewCalls(false, 1, Integer.parseInt(valueStr));
					
						
				} else {
					if (2 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(2, -1,
						                   "bpCCMP.java",
						                   "updateConfiguration()",
						                   "For Parameter CCM_ID, received an invalid operation type " + opType
								+ ".  Ignoring the update.");
					}
				}
			} else if (oidStr.compareTo(new String("98.99.99")) == 0) {
				System.out.println("Recd 98.99.99");
				resetPerfParams();
			} else if (oidStr.compareTo(new String("98.99.98")) == 0) {
				System.out.println("Recd 98.99.98");
				dumpContents(valueStr, false);
			} else if (oidStr.compareTo(new String("98.99.97")) == 0) {
				System.out.println("Recd 98.99.97");
				dumpContents(valueStr, true);
			} else if (oidStr.compareTo(new String("90.90.90")) == 0) {
				FTScenario.updateConfig(oidStr, valueStr);
			} else if (oidStr.compareTo(new String("90.91.00")) == 0) {
				FTScenario.updateConfig(oidStr, valueStr);
			} else if (oidStr.compareTo(new String("90.91.01")) == 0) {
				FTScenario.updateConfig(oidStr, valueStr);
			}
		}
	}
	
	
	private void tryEventRegistrationWithCCM() {

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "bpCCMP.java",
			                   "IN tryEventRegistrationWithCCM()", "");
		}
	
		Object[] eventFilterArray = getEventRegInfo();
	
		if (eventFilterArray == null)
		  return;
	
		int[] deregisterEventId = (int[])eventFilterArray[0];
		int[] registerEventId = (int[])eventFilterArray[1];
		boolean[] registerEventType = (boolean[])eventFilterArray[2];
		boolean[] registerEventInit = (boolean[])eventFilterArray[3];
		
		
		try {
			if (deregisterEventId != null)
				deregisterFilter(deregisterEventId);

			if (registerEventId != null)
				registerFilter(registerEventId, registerEventType, registerEventInit);
		} catch (Exception ex) {}
		
		blockNewCalls(false, 1);
	
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "bpCCMP.java",
			                   "OUT tryEventRegistrationWithCCM()", "");
		}
	}


    @Override
    public Session decorateSession(Session session, int version) {
	    if(0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "bpCCMP.java", "decorateSession()",
                                          "IN");
        }
        version %= 10000;
        switch(version) {
        case 102:   session = new JccCall1_0Decorator(session);
                    break;

        case 200:   session = new JccCall2_0Decorator(session);
                    break;

        }
        return session;
    }


    @Override
    public void resourceStateChangedToRunning(String ccmIdStr)
    {
	traceService.trace(5, 0, "bpCCMP.java",
			"resourceStateChangedToRunning", "IN: CCMid = " + ccmIdStr);

        // In FT mode 3 only the CCM this SLEE belongs to is handled.
        if ( SleeInternalContext.getSleeFTMode() == 3 ) {
                          
            String myCCMId = SleeInternalContext.getMyCCMComponentID(); 
            if ( null == myCCMId || ccmIdStr.compareTo(myCCMId) != 0) {
                traceService.trace(5, 0, "bpCCMP.java", "resourceStateChangedToRunning",
                                                "Rejecting resourceStateChangedToRunning becuase myCCMId = " + myCCMId
                                                        + " do not matches with the reported CCMId = " + ccmIdStr);
                       return;
           }
       }

		int ccmId = Integer.parseInt(ccmIdStr);
		
		if (ccmProxyState == 2) {
			if ( ftClient.addNewCCMConnection(ccmId) >=0 ) {
				try {
				  if ( false == ftClient.isVersionNegotiated(ccmId)) 
 {
				    traceService.trace(0, 0, "bpCCMP.java", "resourceStateChangedToRunning",
				      "Waiting for Version Negotiation to get completed.");
				    Thread.sleep(2000);
				   }
				}catch( Exception ex ) {
				    ex.printStackTrace();
				}
				
				Object[] eventFilterArray = getEventRegInfo();
		
				if (eventFilterArray == null)
				  return;
				
				int[] deregisterEventId = (int[])eventFilterArray[0];
				int[] registerEventId = (int[])eventFilterArray[1];
				boolean[] registerEventType = (boolean[])eventFilterArray[2];
				boolean[] registerEventInit = (boolean[])eventFilterArray[3];
				
				
				try {
					if (deregisterEventId != null)
						deregisterFilter(deregisterEventId);
		
					if (registerEventId != null)
						registerFilter(registerEventId, registerEventType, registerEventInit);
				} catch (Exception ex) {}
				
				blockNewCalls(false, 1, ccmId);
				traceService.trace(5, 0, "bpCCMP.java", 
				                  "resourceStateChangedToRunning()",
				                  "Added new CCM conn and unblocked calls to " + ccmId);
			}	
		} else {
			traceService.trace(5, 0, "bpCCMP.java",
			                   "resourceStateChangedToRunning()",
			                   "The CCMP state is " + ccmProxyState + 
			                   " not adding connection to " + ccmId);
		}
        traceService.trace(5, 0, "bpCCMP.java", "resourceStateChangedToRunning","OUT");
    }

    @Override
    public void resourceStateChangedToStopped(String subSysId) {
        traceService.trace(5, 0, "bpCCMP.java", "resourceStateChangedToStopped", "IN: Stopped ResourceId = " + subSysId);
        System.out.println("bpCCMP.java:resourceStateChangedToStopped() called at="+Calendar.getInstance().getTime().toString());
        new Throwable().printStackTrace();


        if (  SleeInternalContext.getSleeFTMode() == 3 ) {
            String myCCMId = SleeInternalContext.getMyCCMComponentID();               

            if (null == myCCMId) {                     
                traceService.trace(5, 0, "bpCCMP.java", "resourceStateChangedToStopped", "My CCM is NULL. Cannot SUICIDE.");
            }else if (subSysId.compareTo(myCCMId) == 0) {
                 traceService.trace(5, 0, "bpCCMP.java", "resourceStateChangedToStopped", "My CCM is killed. Going to SUICIDE.");
                 try {
                     SleeInternalContext.getAgent().changeComponentState(2);
                     SleeInternalContext.getAgent().stopProcessing();
                 }catch(Exception ex) {
                    ex.printStackTrace();
                 }
            }else {
                traceService.trace(5, 0, "bpCCMP.java", "resourceStateChangedToStopped", "My CCM " + myCCMId + " does not matches to Killed CCM " +subSysId+ ". Cannot SUICIDE.");
            }
       }

       traceService.trace(5, 0, "bpCCMP.java", "resourceStateChangedToStopped", "OUT");
    }

    //Resets the SLEE performance counters and the SLEE start time.

    private void resetPerfParams() {
        try {
            BaseContext.getUsageService().setValue(0, 
                                             ParameterName.PR_SLEE_SERVICE_INSTANCE_COUNT, 
                                             0L);

            BaseContext.getMfwInterface().setEventParam("SLEE",
			    			    "Number of Service Instances",
                                                  "Number of Service Instances",0);

            BaseContext.getUsageService().setValue(0, ParameterName.PR_SLEE_CALL_COUNT, 0L);
            BaseContext.getMfwInterface().setEventParam("SLEE",
			    			    "Number of Active Calls",
                                                  "Number of Active Calls",0);

             BaseContext.getUsageService().setValue(0, ParameterName.PR_SLEE_TOTAL_CALL_COUNT, 0L);
             BaseContext.getMfwInterface().setEventParam("SLEE",
			    			    "Number of Total Calls",
                                                  "Number of Total Calls",0);
              BaseContext.getUsageService().resetSleeStartTime();
        } catch(EntityNotFoundException enfe) {
              if (5 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(5, 0, "bpCCMP.java", "resetPerfParams",
 		                       "Error resetting slee performance parameters: " + enfe.getMessage());
               }
       }
    }

    public boolean isSleeCheckpointing(){
	return sleeCheckpointing;
    } 

    public boolean isIscRequired(){
	return iscRequired;
    }


    class bpEventThread extends MonitoredThread {
        bpCCMP CCMPInstance;
        bpEvent event = null;
        /*
         * Added threadNumber to help identify threads in the log files. 
         */
        int threadNumber;

        bpEventThread(bpCCMP CCMPInstance, String threadName, int _threadNumber) {
            super(threadName, eventAckThreadsTimeoutTime, traceService);
            this.CCMPInstance = CCMPInstance;
            threadNumber = _threadNumber;
        }
        

        @Override
        public ThreadOwner getThreadOwner() {
                return CCMPInstance;
        }


        public int getThreadNumber() {
            return threadNumber;
        }

        @Override
        public void run() {
            traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"run()", "");

            event = null;
            btMessage[] bulkMessage = new btMessage[10];
				
		for(int idx=0; idx < 10; idx++)
		{
			bulkMessage[idx] = new btMessage();
		}

	    updateTimeStamp();
            while(!shutdownFlag && getThreadState() != MonitoredThreadState.Stopped) {
		try {
			boolean retval = false;
		    if(0 >= TraceServiceImpl.getCurrentLevel()) 
            {
						traceService.trace(0, -1, "bpCCMP.java",
						                             Thread.currentThread().getName() + "run()",
                            "Entering in dequeing....");
                    }

                    if(3 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(3, 0,"bpCCMP.java","handleEvent()"," PERF: name: BayTalk.receive()  start ");
                     }
                    
                    //Set to idle state before going into blcoking read
                    setThreadState(MonitoredThreadState.Idle);

			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()," : Updated the thread state to IDLE");
			}

		int msgCount = ftClient.receiveEvent(bulkMessage);
		
        if(shutdownFlag == true) {
                traceService.trace(5, -1,
                                    "bpCCMP.java",
                                    Thread.currentThread().getName(),
                                    " shutdownFlag==true..Exiting this thread.");
            break;
        }

        // Update the thread timestamp
        updateTimeStamp();
        // Set the state to Running
        setThreadState(MonitoredThreadState.Running);

		for(int idx = 0; idx < msgCount; idx++) {
			btMessage message = bulkMessage[idx];
		
	            if(3 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(3, 0,"bpCCMP.java","handleEvent()"," PERF: name: CCMP-depacketize  start ");
			}

			try {
				event = bpMsgBufHandler.depacketize(message.msg);
			}catch(Exception exp) { //stray message
				exp.printStackTrace();
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, 0, 
					                   "bpCCMP.java", "handleEvent()",
									  			   "Exception while depacketizing msg " + exp.getMessage() );
				}
				continue;
			}
			if(3 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(3, 0,"bpCCMP.java","handleEvent()"," PERF: name: CCMP-depacketize  end ");
			
			if( event == null) {
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, -1, "bpCCMP.java", 
					Thread.currentThread().getName() + "run()", 
					"Ignoring invalid event");
				}
							continue;
						}else if (event.msgType == 105) {
                            deleteHistoryAckCounter.increment();
							processDeleteHistoryAck(event);
						}else if(event.msgType == 103) {
                            changeCCMCounter.increment();
							processChangeCCM(event);
						}else if(event.msgType == 106) {
                            dropCallCounter.increment();
			  	                    processDropCallMsg(event);
						}else if(event.msgType == 6) {
                            compositeEventMsgCounter.increment();
		                    //iterate through the inner events
		                    processBulkReplay(event);
		                }else if(event.msgType == 104) {
                            replayCallCounter.increment();
							processReplayInitiator(event);
						}else if (event.msgType == 108)
			  				processCCMStatus(event);
						else if(event.msgType == 1) {
					    	eventCounter.increment();
				            processEventMsg(event);
						}else {
							if(0 >= TraceServiceImpl.getCurrentLevel())
								 traceService.trace(0, -1,"bpCCMP.java", Thread.currentThread().getName() + "bpEventThread.run()","Event received was unrecognizable...." + event.msgType);
						}
					}
			}
            catch(Exception ex) {
                ex.printStackTrace();
				if(0 >= TraceServiceImpl.getCurrentLevel()) {
									traceService.trace(0, -1,
										"bpCCMP.java", Thread.currentThread().getName() + "bpEventThread.run()", 
										" Excetion caught in bpCCMP thread while processing the event.");	
				}

            }catch(Error er) {
                    er.printStackTrace();
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, -1,
					"bpCCMP.java", Thread.currentThread().getName() + "bpEventThread.run()",
							" Error caught in bpCCMP thread while processing the event. Quitting Deliberately");	
			}
			System.exit(1);
                }
		}
		
        activeThreadCount--;
		String vmsg = "Coming out of run (EXITING). New active thread count is " + Integer.toString(activeThreadCount) + " TS : " + System.currentTimeMillis();
		if (5 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"run()", vmsg);
		}
	}
    
    }

    /**
     * Called when a monitored thread has expired. Returns 1 when a system
     * restart is required, otherwise 0.
     */
    @Override
    public int threadExpired(MonitoredThread monitoredThread) {
        traceService.trace(5, 0,"bpCCMP.java","threadExpired()", "threadExpired request received ," + "THREAD = " + monitoredThread.getName());
        traceService.trace(5, 0,"bpCCMP.java","threadExpired","Debugging Information: ThreadName = " + monitoredThread.getName() + "toString = " + monitoredThread.toString());

        MonitoredThread.dumpStack();
        boolean isSystemRestartRequired = false;
        //if it is an Event Thread
        if(monitoredThread instanceof bpEventThread) {
            numOfActiveEventThreads--;

            int minActiveThreadsReq = (numOfThreads * percentageMinEventAckThreads/100);
            if (numOfActiveEventThreads <= minActiveThreadsReq) {
                traceService.trace(5, 0,"bpCCMP.java","threadExpired()", "numOfActiveEventThreads <" + numOfActiveEventThreads + 
                        ">, minActiveThreadsReq <" + minActiveThreadsReq + ">. Number of Event Threads reach below the minimum, so sending system RESTART REQUIRED");
                isSystemRestartRequired = true;
            }
        }
        else {
            traceService.trace(5, 0,"bpCCMP.java","threadExpired()", "False trigger received for thread Expiry");
        }
        traceService.trace(5, 0,"bpCCMP.java","threadExpired()", "About to shutdown the expired thread ");
        try {
            // Unregister from the threa monitor
            SleeInternalContext.getThreadMonitor().unregisterThread(monitoredThread);
            // Stop the thread 
            monitoredThread.shutdown();
        }
        catch(Exception e) {
            e.printStackTrace();
            traceService.trace(5, 0,"bpCCMP.java","threadExpired()", "Could not stop the expired thread ,Exception = " + e.getMessage());
        }
        traceService.trace(5, 0,"bpCCMP.java","threadExpired()", "threadExpired OUT");

        if(isSystemRestartRequired)
            return 1;
        else
            return 0;
    }

}
