package com.torreren.bayprocessor.slee.ccmproxy;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.FTScenario;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.PerfParams;
import com.torreren.bayprocessor.slee.common.ServiceData;
import com.torreren.bayprocessor.slee.common.SleeDescriptor;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorAdapter;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionController;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionControllerImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.Session;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionData;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.UsageService;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointContext;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointMessage;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactory;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactoryImpl;
import com.torreren.bayprocessor.slee.sleeft.common.MessageReceiver;
import com.torreren.bayprocessor.slee.sleeft.common.MessageSender;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;
import com.torreren.utils.telnetprobe.ProbeUser;
import java.sql.SQLException;
import java.util.Hashtable;

public class bpCCMP extends ResourceAdaptorAdapter
                    implements ResourceAdaptorSLEEInterface, bpEventTypeDef,bpMessageTypeDef,ProbeUser, ThreadOwner {

  /*********************************************************************/
  /* Member variables.                                                 */
  /*********************************************************************/

  /* No. of threads to process events and their timeout time */
  private int  numOfThreads = 2;
  private long eventAckThreadsTimeoutTime = 120;

  // trace service interface
  TraceService traceService = null;
  UsageService usageService;

  // "Current state" of the CCMproxy (1 = READY, 2 = ACTIVE).
  private int ccmProxyState;

  // Thread pool for processing messages
  MonitoredThread eventThreadPool[];

  // FT client
  bpFTClient ftClient;

  // DB access service interface
  DbAccessService dbaccessService;

  // Performance parameters
  PerfParams perfParams;
  volatile boolean shutdownFlag = false;

  // Calls keyed by call id / session id
  private static Hashtable CallReferenceTable;

  /*Reference to Dispatcher*/
  DispatcherImpl dispRef;

  
  /*
   * Delete history acknowledgement
   */

  void processDeleteHistoryAck(bpEvent event) {
    int major = event.majSeq; 
    JccCallImpl callObj = null;
    if(null == (callObj = (JccCallImpl)CallReferenceTable.get(event.callId)))
      return;
    //Set the call to be non-transient 
    synchronized (callObj) {
      //Compare the acknowledged major with the major waiting ack for the call
      if( callObj.compositeMsgMajor == major) {
        //Delete history acknowledged
        callObj.setNonTransient();
      }
      if(callObj.getSessionCompleteStatus()) { 
        postServiceCompleteCleanup(event.callId);
        synchronized(callObj.seqNumUpdateSerializer) {
        callObj.minorSequenceNumber = 0;
        callObj.majorSequenceNumber = 0;
        }//synchronized
      } //if session-complete
      if ((SleeInternalContext.getMyRole() != 1) || 
        (SleeInternalContext.isCheckpointEnable() != true)) {
        traceService.trace(0,0,
      		"JccCallImpl.java","FT_ACK",
      		"Cannot Checkpoint Data, Either I am not ACTIVE or "+
                "Checkpoint is not enabled.");
        return;
      }    
      try 
      {
        CheckpointContext cpCtxt = null; 
        synchronized(callObj.cpContext)
        {
          cpCtxt = new CheckpointContext(callObj.cpContext);
        }

        if ((MessageReceiver.getInstance().isStandbyAvailable() == true) &&
            ((callObj.getSessionCompleteStatus() == true) || 
            (cpCtxt.isCheckpointTriggerred()==true))) {
          if(major == cpCtxt.getMajorSequence())
          {
            MessageFactory factory = MessageFactoryImpl.getInstance();
            CheckpointMessage cpMsg = null;
            cpMsg = (CheckpointMessage)factory.createMessage(
                   (short)2,
                   (short)2);
            cpMsg.setSenderId(new String(""+event.srcId));
            if(callObj.getSessionCompleteStatus() == true) { 
              //Session complete Checkpoint.
              if(callObj.getDeleteCallSentToStandby() != false) {
                //Deletion of this call was already sent to the standby.
                return; 
              } 
              cpMsg.setCheckpointMessageType(203);
              cpCtxt.setCallStabilityStatus(3);
            } else {
              //Session in-complete Checkpoint. This sends the remembered
              //(sensed) data to the standby.
              cpMsg.setCheckpointMessageType(202); 
              cpCtxt.markCallStability();
              //Get generic session data and sent to Standby
              //Get service data and sent to Standby
              ServiceExecutionController sec = 
                              dispRef.getServiceExecutionController(
                              event.callId);
              SessionData [] sessionData = sec.getSessionData();
	      traceService.trace(0,0,
                                 "bpCCMP.java","FT_ACK",
                                 "Number of SessionData: "+sessionData.length);
	      for(int i=0;i<sessionData.length;i++) {
                cpMsg.setCheckpointData(1, sessionData[i]);	      }
              ServiceData [] svcData = sec.getServiceData();
	      traceService.trace(0,0,
                                 "bpCCMP.java","FT_ACK",
                                 "Number of ServiceData: "+svcData.length);
	      for(int i=0;i<svcData.length;i++)
              {
                cpMsg.setCheckpointData(2, 
                                        svcData[i]);
                int integSvcId = svcData[i].getServiceId();
                int actualSvcId = 
                  VersionTranslator.getActualServiceID(integSvcId);
                int integSvcVer = 
                  VersionTranslator.getIntegerVersion(integSvcId);
                String actualSvcVer = 
                  VersionTranslator.getActualVersion(integSvcVer);
                cpCtxt.addServiceInvolved(new String(actualSvcId+":"+
                                          actualSvcVer));
              } 
            }
            cpCtxt.markTimeStamp();
            synchronized(callObj.seqNumUpdateSerializer) {
            cpCtxt.setMajorSequence(callObj.majorSequenceNumber);
            cpCtxt.setMinorSequence(callObj.minorSequenceNumber);
            }
            traceService.trace(0,0,"bpCCMP.java","FT_ACK",
                    "Going to Checkpoint. CallStability = "+
                               cpCtxt.getCallStabilityStatus());
            //Set checkpoint context
            cpMsg.setCheckpointContext(cpCtxt);
            MessageSender.getInstance().submitMessage(cpMsg);
          }//if major matches
        } else 
        {
          traceService.trace(0,0,
              "JccCallImpl.java","FT_ACK",
              "Cannot Checkpoint Data, Either Checkpoint is not triggered "+
          "or the Standby is not available.");  
        }    
      } catch(Exception ex) { 
        ex.printStackTrace();
        traceService.trace(0,0,"bpCCMP.java","FT_ACK","Couldn't sent Checkpoint"+
            " Data for CallId: "+ event.callId); 
      }
    }//END synchronized(callObj)
  
  }
  /**
   * Asynchronous Replay dispatch(request) by the new active.
   */
  
  void processReplayInitiator(bpEvent event) {
    if (event.msgType != 104) {
      return;
    }

    byte[] packet = new byte[32+event.callIdLen];
    int len = 0;
    System.out.println("D### Replay packet event received DCallId="+
                       event.callId);
    try{
      len = preparePacketForFTAck(event.srcId, 0, 0, event.callIdLen, 
                                         event.callId, 0, 1, 0, 
                                         1, 
                                         packet); 
      System.out.println("D### FT Ack for replay sent DCallId="
        +event.callId+
        " NOTE: For Verz work RFw does not support SLEE chkpting");
    }
    catch(Exception e) {
      e.printStackTrace();
      traceService.trace(0,-1,"bpCCMP.java",
                         Thread.currentThread().getName()+"sendingFTAck()",
                         "Sending Packet Failed.."+e.getMessage());
    }

  }
 void processBulkReplay(bpEvent event) {
    /* First get the call, if it is absent, return failure. */
    JccCallImpl call = getCall(event.callId, event.srcId);
    byte[] packet = new byte[30+event.callId.length()];
    if (call == null) {
      preparePacketForAck(event.srcId, 0,0,
                                event.callId.length(), 
                                event.callId, 0, packet);

      return;
    }
    call.setDispatch(false);
    for (int idx = 0; idx < event.events.length && call.isAbortMaskSet() == false; idx++)
    {
      processEventMsg(event.events[idx]);
    }
    call.setDispatch(true);
    if (call.isAbortMaskSet())
    {
      preparePacketForAck(event.srcId, 0,0,
                                event.callId.length(),
                                event.callId, 0, packet);
      cleanCallInSLEE(call.getCallId());
    }
    else
    {
      preparePacketForAck(event.srcId, 0,0,
                                event.callId.length(),
                                event.callId, 1, packet);
    }

  }

void processEventMsg(bpEvent event) {

    if (event.msgType != 1) {
      return; 
    }
    FTScenario.createScene(1);  

    /* Find the call instance. */
    JccCallImpl Call = getCall (event.callId, event.srcId);

    if (null == Call) {
      if (2 >= TraceServiceImpl.getCurrentLevel()){
        traceService.trace(2,-1,"bpCCMP.java",
                           Thread.currentThread().getName()+"run()",
                           "Event id " + Integer.toString(event.eventId) +
                           " came from ccm id " + Integer.toString(event.srcId) +
                           " which is not alive.  Not creating this call with id " +
                           event.callId);
      }
      return;
    }

    if ((Call.majorSequenceNumber > event.majSeq ) | ((Call.majorSequenceNumber == event.majSeq) & (Call.minorSequenceNumber >= event.minSeq)))
    {
      if (-1 >= TraceServiceImpl.getCurrentLevel())
      {
         System.out.println("D### Event rejected as call state and event state are out of sync "+
                            Call.majorSequenceNumber+","+
                            Call.minorSequenceNumber+"|"+
                            event.majSeq+","+
                            event.minSeq+ " DCallId="+event.callId);
      }  
      return;
    }

    synchronized(Call) 
    {
      Call.setNonTransient();
      Call.resetFTSafeFlag();
    }
    Call.lastInMsg = event;

      /* At this point, I must have a Call instance to continue. */
      boolean retval = Call.enqueue(event);

      try {
        FTScenario.createScene(2);
      }
      catch (Exception e) {
        if (0 >= TraceServiceImpl.getCurrentLevel())
          traceService.trace(0,-1,"bpCCMP.java",
                             Thread.currentThread().getName()+"run()",
                             "Send Ack Failed");



      }
      if (retval) {
        synchronized(Call.seqNumUpdateSerializer) {
        Call.majorSequenceNumber = event.majSeq;
        Call.minorSequenceNumber = event.minSeq;
        }
        Call.processEvent(event);
        
         if (-1 >= TraceServiceImpl.getCurrentLevel())
      {
         System.out.println("D### Process event returned for DCallId="+event.callId+" EventId="+event.eventId);
      } 

        if (3 >= TraceServiceImpl.getCurrentLevel())
    	    traceService.trace(3,  
		       0,
		       "bpCCMP.java",
		       "handleEvent()",
		       " PERF: name: CCMP-dequeue-call  start ");


          
        event = Call.dequeue();


    	if (3 >= TraceServiceImpl.getCurrentLevel()) 
    	    traceService.trace(3,  
			       0, 
			       "bpCCMP.java",
			       "handleEvent()",
                               " PERF: name: CCMP-dequeue-call  end ");
          
         while (event != null && shutdownFlag == false)
         {
            synchronized(Call.seqNumUpdateSerializer) 
            {
            Call.majorSequenceNumber = event.majSeq;
            Call.minorSequenceNumber = event.minSeq;
            }
           if (-1 >= TraceServiceImpl.getCurrentLevel())
           {
              System.out.println("D### Calling process event for DCallId="+event.callId+" EventId="+event.eventId);
           }
           Call.processEvent(event);
           if (-1 >= TraceServiceImpl.getCurrentLevel())
           {
             System.out.println("D### Process event returned for DCallId="+event.callId+" EventId="+event.eventId);
           }
           event = Call.dequeue(); 
         }

      }

    } 

  /**
   * This is the starting point for all further processing. This
   * spawns the threads which process events coming from the CCM.
   */

  @Override
  public void start() throws SleeException {
    
    traceService.trace(5,-1,"bpCCMP.java",Thread.currentThread().getName()+"start()","Entering start()....");
    
    // Check and change state.
    if (ccmProxyState == 1) {
      traceService.trace(5,-1,"bpCCMP.java","start()","starting threads..");
      // Start up the FT client
      ftClient.start();
      
      // Start up the pre-defined number of threads.
      for (int i=0;i<numOfThreads;i++) {
        
	      eventThreadPool[i] = new bpEventThread (this, "[Thread " + Integer.toString(i) + "]", i);
        try {
          BaseContext.getDbAccessService().registerThdConnection(eventThreadPool[i].getName());
        } catch (SQLException sqle) {
          traceService.trace(5,0,"bpCCMP.java","start()","ERROR registering thread name with DB Access service: " + sqle.getMessage());
        }
	      eventThreadPool[i].start();
	      eventThreadPool[i].setTimeoutTime(eventAckThreadsTimeoutTime);
	      SleeInternalContext.getThreadMonitor().registerThread (eventThreadPool[i]);
      }

      //Try to register with CCMs
      tryEventRegistrationWithCCM();      

      // Now change our state
      ccmProxyState = 2;
      traceService.trace(5,-1,"bpCCMP.java","start()","CCMP state changed from READY->ACTIVE");
    } 
    else {
      throw new SleeException("Cannot change CCMP state as only legal transition is READY->ACTIVE");
    }

    traceService.trace(5,-1,"bpCCMP.java",Thread.currentThread().getName()+"start()","Exiting start()....");
  } // End start()
  
  public void reRegisterThreadConnections() throws SQLException {
    traceService.trace(5, 0, "bpCCMP.java",
                       "reRegisterThreadConnections()", "Re-regsitering threads.");
    for (int i=0; i<eventThreadPool.length; i++) {      
      try {
        BaseContext.getDbAccessService().registerThdConnection(eventThreadPool[i].getName());
      }
      catch (SQLException sqle) {
        if (5 >= TraceServiceImpl.getCurrentLevel())
          traceService.trace(5, 0, "bpCCMP.java",
                             "reRegisterThreadConnections()", "ERROR registering thread : " +
                             eventThreadPool[i].getName() +  sqle.getMessage());
        throw sqle;
      }
            
    }    
  }



  /** Session Manager code START ***/
  @Override
  public Session createSession(String p_CallId,ServiceExecutionController p_SrvExecCtrl) {
    if (0 >= TraceServiceImpl.getCurrentLevel()) 
      traceService.trace (0,-1,"bpCCMP.java",
		       Thread.currentThread().getName()+"createSession()",
		       "createSession() called, with callid "+p_CallId);
    JccCallImpl jcccall = getCall(p_CallId,99999);
    if(jcccall != null) {
      if (0 >= TraceServiceImpl.getCurrentLevel()) 
        traceService.trace (0,-1,"bpCCMP.java",
		       Thread.currentThread().getName()+"createSession()",
		       "adding session to servexeccontroller");
      try {
        dispRef.addSession((ServiceExecutionControllerImpl)p_SrvExecCtrl,
	  	         jcccall);
      } catch(Exception e) {
        if (2 >= TraceServiceImpl.getCurrentLevel()) 
          traceService.trace (2,-1,"bpCCMP.java",
		         Thread.currentThread().getName()+"createSession()",
		         "Error adding servexeccontroller");
        jcccall = null;
      }
    } else {
      if (2 >= TraceServiceImpl.getCurrentLevel()) 
        traceService.trace (2,-1,"bpCCMP.java",
		         Thread.currentThread().getName()+"createSession()",
		         "Could not get a call object");
    }

    return(jcccall);
  }

  public void destroySession(String sessId) {
      if (0 >= TraceServiceImpl.getCurrentLevel()) 
        traceService.trace (0,-1,"bpCCMP.java",
		       Thread.currentThread().getName()+"destroySession()",
		       "Entering... destroySession(Sting...)");
    if(CallReferenceTable.containsKey(sessId))
	{
      //Is SLEE running in failure tolerance mode. 
      if(SleeInternalContext.getSleeFTMode() == 3) {
        sendDeleteCallToStandby(sessId);
      } 
      CallReferenceTable.remove(sessId);
	  try {
        usageService.decrement(SleeDescriptor.SLEE_SERVICE_ID,ParameterName.PR_SLEE_CALL_COUNT,1);
        BaseContext.getMfwInterface().decrementEventParam("SLEE", "Number of Active Calls", "Number of Active Calls", 1);
        if (0 >= TraceServiceImpl.getCurrentLevel()) 
          traceService.trace (0,-1,"bpCCMP.java",
		  		  Thread.currentThread().getName()+"destroySession()",
                           "Decrementing active calls to "+
	                   usageService.getValue(SleeDescriptor.SLEE_SERVICE_ID,ParameterName.PR_SLEE_CALL_COUNT)+
                           "...due to callId/sessionId="+sessId);
      } catch (EntityNotFoundException e) {
        if (0 >= TraceServiceImpl.getCurrentLevel()) 
          traceService.trace (0,-1,"bpCCMP.java",
		  		  Thread.currentThread().getName()+"destroySession()",
                           "Failure in active call decrement");
      }
    }
  }

  @Override
  public void destroySession(Session _session) {
      if (0 >= TraceServiceImpl.getCurrentLevel()) 
        traceService.trace (0,-1,"bpCCMP.java",
		       Thread.currentThread().getName()+"destroySession()",
		       "Entering... destroySession(Session)");
    destroySession(_session.getSessionID());
      if (0 >= TraceServiceImpl.getCurrentLevel()) 
        traceService.trace (0,-1,"bpCCMP.java",
		     Thread.currentThread().getName()+"destroySession()",
		     "Exiting... destroySession()");
  }

  /**
    * <P>
    * Restores the <B>Session</B> in checkpoint during FAILOVER.
    * </P>
    * @param _session <B>Session</B> reference to be restored 
    * @see         Session
*/
@Override
public void restoreSession(Session _session) {
      traceService.trace (0,-1,"bpCCMP.java","restoreSession()","IN");
     /**
      * Getting the instances of the Trace, Dbaccess and usage services
      */
      traceService = BaseContext.getTraceService();
      usageService = BaseContext.getUsageService();
      dbaccessService = BaseContext.getDbAccessService();
      perfParams = SleeInternalContext.getPerfParams();

    if(null == _session.getSessionID()) {
      traceService.trace (0,-1,"bpCCMP.java","restoreSession","SessionId to restore is NULL.");
      return;
    }
    if (2 != _session.getSessionType()) {
      traceService.trace (0,-1,"bpCCMP.java","restoreSession()",
                          "Invalid SessionType = "+_session.getSessionType()+
                          " received to restore for the SessionID = "+          
                          _session.getSessionID());
      return;
    }
    ((JccCallImpl)_session).setCallRecoveredFlag(true);
    //Key is the SessionID()
    CallReferenceTable.put(_session.getSessionID(),_session);

   /**
      * Increment the usage service parameters used in calculation of the total calls
      * handled for profiling purpose
    */

      try
    {
        usageService.increment(SleeDescriptor.SLEE_SERVICE_ID,ParameterName.PR_SLEE_TOTAL_CALL_COUNT,1);
        BaseContext.getMfwInterface().incrementEventParam("SLEE", "Number of Total Calls", "Number of Total Calls", 1);
        usageService.increment(SleeDescriptor.SLEE_SERVICE_ID,ParameterName.PR_SLEE_CALL_COUNT,1);
        BaseContext.getMfwInterface().incrementEventParam("SLEE", "Number of Active Calls", "Number of Active Calls", 1);
      } catch(EntityNotFoundException ex)
      {
        traceService.trace (0,-1,"bpCCMP.java","restoreSession()",
	  	      "Failure in incrementing the call count in usage service: "+ex.getMessage());
      }

      traceService.trace (0,-1,"bpCCMP.java","restoreSession()","OUT");
}

}
