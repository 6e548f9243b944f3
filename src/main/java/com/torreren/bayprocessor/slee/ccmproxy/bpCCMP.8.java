package com.torreren.bayprocessor.slee.ccmproxy;
import com.torreren.bayprocessor.slee.common.ServiceData;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorAdapter;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionController;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionData;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointContext;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointMessage;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactory;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactoryImpl;
import com.torreren.bayprocessor.slee.sleeft.common.MessageReceiver;
import com.torreren.bayprocessor.slee.sleeft.common.MessageSender;
import com.torreren.bayprocessor.slee.sleeft.common.MessageThread;
import com.torreren.bayprocessor.slee.sleeft.common.SleeFaultManager;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;
import com.torreren.utils.telnetprobe.ProbeUser;

import jain.application.services.jcc.JccCall;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * CCM proxy resource adaptor: packet preparation for call operations,
 * session id creation, bulk checkpointing, soft shutdown and shutdown
 * handling.
 */
public class bpCCMP extends ResourceAdaptorAdapter implements ResourceAdaptorSLEEInterface, bpEventTypeDef, bpMessageTypeDef, ProbeUser, ThreadOwner
{

	/**
	 * Used to specify whether BulkCheckPointing is Enabled or Not.
	 */
	private boolean isBulkCheckpotingEnabled = false;

	/**
	 * Used to specify the time to wait before starting BulkCheckpointing.
	 * This time is specified in terms of "Seconds"
	 */
	private int bulkCPWaitTime = 0;

	/**
	 * Used to specify whether the BulkCheckPointing is in Progress or NOT.
	 */
	private boolean bulkCPInProgress = false;

	/**
	 * Used to specify whether Soft Shutdown procedure for SLEE is in Progress or NOT.
	 */
    private boolean isSoftShutdownInProgress = false;

    TraceService traceService=null;
	bpFTClient ftClient;
	volatile boolean shutdownFlag = false;

	String nwIpAddress = null;

	private static int seqnum  = 0 ;
	private static Object seqnumSyncObj = new Object();
	private static Hashtable CallReferenceTable;
	DispatcherImpl dispRef;
	BPCounter deleteHistoryCounter = new BPCounter("-> DeleteHistory");
	BPCounter compositeOperationCounter = new BPCounter("-> CompositeOperation");
	BPCounter holdCallCounter = new BPCounter("-> HoldCall");
	BPCounter resyncCallCounter = new BPCounter("-> ResyncCall");
	BPCounter cancelRouteCounter = new BPCounter("-> CancelRoute");

	public int preparePacketForHoldCall(int iCCMId, int connId, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}
		
		call.ftSafeFlag=false;
        try
		{
			if(call.dispatchFlag)
			{
				holdCallCounter.increment();
			}

			int len = bpMsgBufHandler.preparePacketForHoldCall(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, packet, opSource, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
			{
				/**
				 * Mark Unstable Operation for this associated Call.
				 */
				call.getCheckpointContext().setUnstableOperationInvoked();
			}

			if(loggable)
			{
			    addPacket(call, packet, len);
			}
			else
			{
			    ftClient.sendToCCM(packet, len, iCCMId);
			}
			if(4>=TraceServiceImpl.getCurrentLevel()){
               traceService.trace(4,0,"bpCCMP.java","preparePacketForHoldCall()","CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
            }
			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
			{
				call.minorSequenceNumber--;
			}
			
            traceService.trace(5,0,"bpCCMP.java","preparePacketForHoldCall()",
                                               "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
			throw exp;
		}
	}

	public int preparePacketForCancelRoute(int iCCMId, int connId, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException
	{
		boolean loggable = false;
        if(call.isLoggedCall())
        {
            call.minorSequenceNumber++; 
			loggable = true;
        }
		
		call.ftSafeFlag=false;
		try
		{
			if(call.dispatchFlag)
			{
				cancelRouteCounter.increment();
			}

			int len = bpMsgBufHandler.preparePacketForCancelRoute(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, packet, opSource, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
			{
				/**
				* Mark Unstable Operation for this associated Call.
				*/
				call.getCheckpointContext().setUnstableOperationInvoked();
			}

			if(loggable)
			{
				addPacket(call, packet, len);
			}
			else
			{
				ftClient.sendToCCM(packet, len, iCCMId);
			}
			if(4>=TraceServiceImpl.getCurrentLevel()){
				traceService.trace(4,0,"bpCCMP.java","preparePacketForCancelRoute()","CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
			}
			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
			{
				call.minorSequenceNumber--;
			}

			traceService.trace(5,0,"bpCCMP.java","preparePacketForCancelRoute()",
                                               "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
			throw exp;
		}
	}

	public int preparePacketForResyncCall(int iCCMId, int connId, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}
		
		call.ftSafeFlag=false;
        try
		{
			if(call.dispatchFlag)
			{
				resyncCallCounter.increment();
			}

			int len = bpMsgBufHandler.preparePacketForResyncCall(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, packet, opSource, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
			{
				/**
				 * Mark Unstable Operation for this associated Call.
				 */
				call.getCheckpointContext().setUnstableOperationInvoked();
			}

			if(loggable)
			{
				addPacket(call, packet, len);
			}
			else
			{
				ftClient.sendToCCM(packet, len, iCCMId);
			}
			if(4>=TraceServiceImpl.getCurrentLevel()){
               traceService.trace(4,0,"bpCCMP.java","preparePacketForResyncCall()","CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
            }

			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
			{
				call.minorSequenceNumber--;
			}

            traceService.trace(5,0,"bpCCMP.java","preparePacketForResyncCall()",
                                               "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
			throw exp;
		}
	}

	public int preparePacketForDeleteHistory(JccCallImpl call)
	{
		if(!call.dispatchFlag)
		{
			call.compositeMsgList.clear();
			return 0;
		}

		if(call.dispatchFlag)
		{
			deleteHistoryCounter.increment();
		}
		
		dispatchComposite(call);
		return 0;
	}

	void addPacket(JccCallImpl call, byte[] packet, int len)
	{
		JccCallImpl.CompositeMsgHolder holder = call.getCompositeMsgHolder();
		holder.packet = packet;
		holder.length = len;
		call.compositeMsgList.add(holder);
	}

	void dispatchComposite(JccCallImpl call)
	{
		if(0>=TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"bpCCMP.java","dispatchComposite()", "Sending composite msg cnt "+call.compositeMsgList.size());
		}

		if(call.dispatchFlag)
		{
			compositeOperationCounter.increment();
		}

		call.compositeMsgMajor = call.majorSequenceNumber;
		call.compositeMsgPacket = bpMsgBufHandler.prepareCompositePacket(call, call.compositeMsgMajor);
		
		ftClient.sendToCCM(call.compositeMsgPacket,call.compositeMsgPacket.length,call.iCCMId);
		call.compositeMsgList.clear();
	}

	public String createSessionId()
	{
		int tmpSeqNum = 0;
		synchronized(seqnumSyncObj)
		{
			seqnum++;
			tmpSeqNum = seqnum;
		}
		String output = new String("");
		if(this.nwIpAddress != null)
		    output += this.nwIpAddress;
		output += "_DS1_2_";
		output += System.currentTimeMillis();
		output += "_";
		output += tmpSeqNum;
		if(0>=TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"bpCCMP.java","createSessionId()", "Rowan - CallId : "+output);
		}
		return output;
	}
    
    private void processCCMStatus(bpEvent event)
	{

            traceService.trace(5, -1, "bpCCMP.java", "processCCMStatus", "Enter. My Role = " + event.state);


            int role = event.state;
            SleeInternalContext.setMyRole(role);
            
            switch(role)
            {
                    case 1:
                        
                            //Inform Sleeft that I am active
	                         SleeFaultManager.getInstance().becomeActive();
                            break;
                    case 2:
	                    //Inform Sleeft that I am standby
	                    SleeFaultManager.getInstance().becomeStandby();
	                    break;
                    default:
	                    traceService.trace(0, -1, "bpCCMP.java", "processCCMStatus", "Wrong Role: " + role + " sent by CCM.");
                        break;
            }
 
	        traceService.trace(5, -1, "bpCCMP.java", "processCCMStatus", "EXit.");
            
	}

	public void loadCheckpointData(String callId, JccCall call)
	{
	    traceService.trace(0,-1,"bpCCMP.java","loadCheckpointData","IN");
	    CallReferenceTable.put(callId,call);
	    traceService.trace(0,-1,"bpCCMP.java","loadCheckpointData","OUT");
	}

	public int startBulkCheckpointing()
	{
	    traceService.trace(0,-1,"bpCCMP.java","startBulkCheckpointing","IN");

	    if(true == bulkCPInProgress)
	    {
	        traceService.trace(0,-1,"bpCCMP.java","startBulkCheckpointing","BulkCheckpointing is already in progress.");
	        return 0;
	    }

	    if(1 == SleeInternalContext.getMyRole() && true == SleeInternalContext.isCheckpointEnable())
	    {
	    	if(!this.isBulkCheckpotingEnabled)
	    	{
                traceService.trace(0,-1,"bpCCMP.java","startBulkCheckpointing","Cannot do BulkCheckpointing. BulkCheckpoiting is not Enabled.");
                return 0;
	    	}

	    	Object[] callIdList = null;
	    	callIdList = CallReferenceTable.keySet().toArray();

	    	if(callIdList == null || callIdList.length <= 0)
	    	{
	    	    traceService.trace(0,-1,"bpCCMP.java","startBulkCheckpointing","Cannot do BulkCheckpointing. No Calls in CCMP CallReference Table.");
	    	    return 0;
	    	}
	    	else
	    	{
	    	    /* Sleep for a given period of time (in seconds) */
	    	    MessageThread msgThread = null;
	    	    try
	    	    {
	    	        msgThread = (MessageThread)Thread.currentThread();
	    	        traceService.trace(0,-1,"bpCCMP.java","startBulkCheckpointing","I am " + msgThread.getName() + " going to sleep for " + bulkCPWaitTime + " seconds before starting the bulkcheckpointing for " + callIdList.length + " Calls.");
	    	        msgThread.updateTimeStamp();
					msgThread.setThreadState(MonitoredThreadState.Idle);
			        Thread.sleep(bulkCPWaitTime*1000);
					msgThread.updateTimeStamp();
					msgThread.setThreadState(MonitoredThreadState.Running);
	    	    }
	    	    catch(Exception ex)
	    	    {
	    	        ex.printStackTrace();
	    	    }

	    	    if(false == MessageReceiver.getInstance().isStandbyAvailable() || false == SleeInternalContext.isCheckpointEnable())
	    	    {
	    	    	traceService.trace(0,-1,"bpCCMP.java","startBulkCheckpointing","Cannot do BulkCheckpointing. Standby is not available.");
                    return 0;
	    	    }

	    	    //Set bulkCPInProgress
	    	    bulkCPInProgress = true;

	    	    int listSize = callIdList.length;
		    	for(int idx = 0; idx < listSize && bulkCPInProgress; idx++)
		    	{
		    	    JccCallImpl tmpCall = null;
		    	    tmpCall = (JccCallImpl)CallReferenceTable.get(callIdList[idx]);

		    	    if(null == tmpCall || true == tmpCall.getSessionCompleteStatus())
		    	    {
		    	        traceService.trace(0,-1,"bpCCMP.java","startBulkCheckpointing","Call " + callIdList[idx] + " is already Complete. No Checkpoint needed.");
		    	        //Don't checkpoint these calls.
		    	        continue;
		    	    }

		    	    try
		    	    {
		    	        msgThread.updateTimeStamp();

		    	        CheckpointContext cpCtxt = null;
		    	        synchronized(tmpCall.cpContext)
		    	        {
		    	            cpCtxt = new CheckpointContext(tmpCall.cpContext);
		    	        }
		    	        cpCtxt.markCallStability();
		    	        int stability = cpCtxt.getCallStabilityStatus();
		    	        traceService.trace(0,0,"bpCCMP.java","startBulkCheckpointing","CallStability  for Call " + callIdList[idx] + " = " + stability);

		    	        if(stability == 0)
		    	        {
		    	            traceService.trace(0,-1,"bpCCMP.java","startBulkCheckpointing","Call " + callIdList[idx] + " is UNDEFINED. No Checkpoint needed.");
		    	            // Do nothing. Don't checkpoint these calls.
		    	        }
		    	        else if(stability == 1)
		    	        {
		    	            traceService.trace(0,-1,"bpCCMP.java","startBulkCheckpointing","Call " + callIdList[idx] + " is UNSTABLE. No Checkpoint needed.");
		    	            // Do nothing. Don't checkpoint these calls.
		    	        }
		    	        else if(stability == 2)
		    	        {
		    	            traceService.trace(0,-1,"bpCCMP.java","startBulkCheckpointing","Call " + callIdList[idx] + " is STABLE. Checkpoint needed.");
		    	            //get the checkpoint data
		    	            MessageFactory factory = MessageFactoryImpl.getInstance();

		    	            CheckpointMessage cpMsg = null;
		    	            cpMsg = (CheckpointMessage)factory.createMessage((short)2, (short)2);
		    	            cpMsg.setSenderId(SleeInternalContext.getMyCCMComponentID());

		    	            cpMsg.setCheckpointMessageType(202);

		    	            ServiceExecutionController sec = this.dispRef.getServiceExecutionController((String)callIdList[idx]);

		    	            //Set Session Objects.
		    	            SessionData[] sessionData = sec.getSessionData();
		    	            traceService.trace(0,0,"bpCCMP.java","startBulkCheckpointing","Number of SessionData: " + sessionData.length);
		    	            for(int i=0; i<sessionData.length; i++){
                                cpMsg.setCheckpointData(1, sessionData[i]);
			    			}
		                    //Set Service Objects.
		    	            ServiceData[] svcData = sec.getServiceData();
		    	            traceService.trace(0,0,"bpCCMP.java","startBulkCheckpointing","Number of ServiceData: " + svcData.length);
			    			for(int i=0; i<svcData.length; i++){
                                cpMsg.setCheckpointData(2, svcData[i]);
								int integSvcId = svcData[i].getServiceId();
								int actualSvcId = VersionTranslator.getActualServiceID(integSvcId);
								int integSvcVer = VersionTranslator.getIntegerVersion(integSvcId);
								String actualSvcVer = VersionTranslator.getActualVersion(integSvcVer);
								cpCtxt.addServiceInvolved(new String(""+actualSvcId+":"+actualSvcVer));
							}

		    	            //Mark Time Stamp for this associated Call.
		    	            cpCtxt.markTimeStamp();

			                //Send CheckpointMessage to the remote system..
			                cpMsg.setCheckpointContext(cpCtxt);
					MessageSender.getInstance().submitMessage(cpMsg);
				}
			}
		    	    catch(Exception ex)
		    	    {
		    	        ex.printStackTrace();
		    	        traceService.trace(0,0,"bpCCMP.java","startBulkCheckpointing","Couldn't sent Checkpoint Data for CallId: "
		    	                + callIdList[idx]);
                    }
		    			}
		    	//Indicate that BulkCheckpointing is finished.
		    	bulkCPInProgress = false;
		    	traceService.trace(0,-1,"bpCCMP.java","startBulkCheckpointing","OUT");
		    	return 0;
             }
		    			}
	    else
	    {

			traceService.trace(0,0,
							   "JccCallImpl.java",
							   "doCheckpoint",
							   "Cannot Checkpoint Data, Either I am not ACTIVE or Checkpoint is not enabled.");
	    }

	    return 0;
	    		}

	public void stopBulkCheckpointing()
	{
	    traceService.trace(0,-1,"bpCCMP.java","stopBulkCheckpointing","IN");

	    if(!bulkCPInProgress)
	    {
	        traceService.trace(0,-1,"bpCCMP.java","stopBulkCheckpointing","BulkCheckpointing is not in progress.");
	    }
	    else
	    {
	    	traceService.trace(0,-1,"bpCCMP.java","stopBulkCheckpointing","BulkCheckpointing is in progress.  BulkCheckpoiting will be stopped now.");
	    	bulkCPInProgress = false;
	    }
	    traceService.trace(0,-1,"bpCCMP.java","stopBulkCheckpointing","OUT");
	    }

	public boolean isBulkCheckpointingInProgress()
	{
	    traceService.trace(0,-1,"bpCCMP.java","isBulkCheckpointingInProgress","IN");
	    traceService.trace(0,-1,"bpCCMP.java","isBulkCheckpointingInProgress","OUT BulkCheckpointingInProgress Flag = " + bulkCPInProgress);
	    return bulkCPInProgress;
	}

	/**
	* Set the variable, isSoftShutdownInProgress, as per the 'flag' received.
	*/

	public void setSoftShutdownInProgress(boolean flag)
	{
		this.isSoftShutdownInProgress = flag;
	}

	/**
	* Returns the value of isSoftShutdownInProgress.
	*/
	public boolean getSoftShutdownInProgress()
	{
		return this.isSoftShutdownInProgress;
	}

    public void processSoftShutdown()
    {
        traceService.trace(5, -1, "bpCCMP.java", "processSoftShutdown", "IN");

		Object[] callIdList = CallReferenceTable.keySet().toArray();
		if(callIdList == null) return;

		JccCallImpl call = null;
		int listSize = callIdList.length;
		for(int idx = 0; idx < listSize; idx++)
        {
			call = (JccCallImpl)CallReferenceTable.get(callIdList[idx]);
			if (call != null) {
				SleeInternalContext.getGenericDispatcher().notifySoftShutdown(call);
			}
		}

		traceService.trace(5, -1, "bpCCMP.java", "processSoftShutdown", "OUT");
	}

    private void sendDeleteCallToStandby(String callId)
	{
	    traceService.trace(0,-1,"bpCCMP.java","sendDeleteCallToStandby","IN: CallId = " + callId);

	    if(1 != SleeInternalContext.getMyRole())
	    {
		    traceService.trace(5,-1,"bpCCMP.java","sendDeleteCallToStandby","Illegal call flow. I am not ACTIVE.");
	        //Return from here. Trying to call this method when I am not ACTIVE.
	        return;
	    }

	    if(false == SleeInternalContext.isCheckpointEnable() || false == MessageReceiver.getInstance().isStandbyAvailable())
		{
	        traceService.trace(5,-1,"bpCCMP.java","sendDeleteCallToStandby","Either Checkpoint is not enabled or Standby not available. Can't send Call Delete for callid = "
						  + callId);
	        return;
		}

	    JccCallImpl callObj = null;
	    if((callObj = (JccCallImpl)CallReferenceTable.get(callId)) == null)
	    {
			traceService.trace(5,-1,"bpCCMP.java","sendDeleteCallToStandby","Can't send Call Delete to Standby. CallObject does not exist at Active for CallId = " + callId);
	        return;
		}

	    if(true == callObj.getDeleteCallSentToStandby())
		{
			traceService.trace(5,-1,"bpCCMP.java","sendDeleteCallToStandby","Call Delete is already sent to Standby.");
	        return;
		}
        try
        {
	        synchronized(callObj)
	        {
                CheckpointContext cpCtxt = null;
                synchronized(callObj.cpContext)
                {
                    cpCtxt = new CheckpointContext(callObj.cpContext);
                }
                //Create a message and send it to the Standby.
	            MessageFactory factory =  MessageFactoryImpl.getInstance();
	            CheckpointMessage msg = null;
	            msg = (CheckpointMessage) factory.createMessage(
	                                       (short) 2,
	                                       (short) 2);

	            msg.setSenderId(callObj.lastInMsg.srcId + "");
	            msg.setCheckpointMessageType(203);
                cpCtxt.setCallStabilityStatus(3);
                cpCtxt.markTimeStamp();

	            synchronized(callObj.seqNumUpdateSerializer)
                {
                    // Set the SeqNumber of the latest logged operation.
					cpCtxt.setMajorSequence(callObj.majorSequenceNumber);
					cpCtxt.setMinorSequence(callObj.minorSequenceNumber);
                }

	            traceService.trace(0,0,"bpCCMP.java","sendDeleteCallToStandby","Going to Checkpoint. CallStability = " + cpCtxt.getCallStabilityStatus());

	            msg.setCheckpointContext(cpCtxt);
				MessageSender.getInstance().submitMessage(msg);
	            //Set Call Delete Sent flag.
	            callObj.setDeleteCallSentToStandby(true);
	        }
        }
        catch(Exception ex)
	    {
        	ex.printStackTrace();
			traceService.trace(5,-1,"bpCCMP.java","sendDeleteCallToStandby","Couldn't send Call Delete to Standby.");
        }

	    traceService.trace(0,-1,"bpCCMP.java","sendDeleteCallToStandby","OUT");
	    return;
	}

	public void setShutdownFlag(boolean flag)
	{
		traceService.trace(5,0,"bpCCMP.java","setShutdownFlag","Setting shutdownFlag="+flag);
		System.out.println("bpCCMP.java:setShutdownFlag() called at="+Calendar.getInstance().getTime().toString());
		new Throwable().printStackTrace();
		this.shutdownFlag = flag;
	}

	public boolean getShutdownFlag()
	{
		return this.shutdownFlag;
	}
}
