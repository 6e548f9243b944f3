package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorAdapter;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;
import com.torreren.utils.telnetprobe.ProbeUser;
import jain.application.services.jcc.RoutingInfo;

public class bpCCMP extends ResourceAdaptorAdapter implements ResourceAdaptorSLEEInterface, bpEventTypeDef, bpMessageTypeDef, ProbeUser, ThreadOwner
{
	TraceService traceService = null;
	bpFTClient ftClient;
	BPCounter dropConnectionCounter = new BPCounter("-> DropConnection");
	BPCounter selectIvrCounter = new BPCounter("-> SelectIVR");
	BPCounter billingInfoCounter = new BPCounter("-> BillingInfo");
	BPCounter continueProcessingCounter = new BPCounter("-> ContinueProcessing");
	BPCounter playMessageCounter = new BPCounter("-> PlayMessage");
	BPCounter playAndCollectCounter = new BPCounter("-> Play & Collect");
	BPCounter playAndRecordCounter = new BPCounter("-> Play & Record");
	BPCounter ivrCancelCounter = new BPCounter("-> IVRCancel");
	BPCounter manageAudioCounter = new BPCounter("-> ManageAudio");
	BPCounter selectRouteCounter = new BPCounter("-> SelectRoute");
    BPCounter startTimerCounter = new BPCounter("-> StartTimer");

	/**
	 * This method prepares packet for Continue Processing and sends it to the CCM
	 * (or queues it for a logged call).
	 *
	 * @return	len of the packet copied in the byte buffer.
	 */
	public int preparePacketForContinueProcessing(int iCCMId, int connId, byte[] packet, int opSource, int noAnswerTimer, JccCallImpl call)
								throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		int len=0;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}
		try{
			if(call.dispatchFlag)
				continueProcessingCounter.increment();
			len = bpMsgBufHandler.preparePacketForContinueProcessing(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, packet, opSource, noAnswerTimer, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
				call.getCheckpointContext().setStableOperationInvoked();

			if(loggable)
				addPacket(call, packet, len);
			else
				ftClient.sendToCCM(packet, len, iCCMId);

			if(4 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(4, 0, "bpCCMP.java",
					"preparePacketForContinueProcessing()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
				call.minorSequenceNumber--;

			traceService.trace(5, 0, "bpCCMP.java",
				"preparePacketForContinueProcessing()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
			throw exp;
		}
	}


	/**
	 * This method prepares packet for dropping a connection. It takes following parameters
	 * and creates a byte packet that can be sent to the CCM to DropConnection.
	 *
	 * @param	iCCMId CCMId that uniquely identifies one CCM from another.
	 * @param	connId Connection Id of the connection to be dropped.
	 * @param	packet byte buffer that will have the created packet.
	 * @param	opSource Operation Source
	 *
	 * @return	len of the packet copied in the byte buffer.
	 */
	public int preparePacketForDropConnection(int iCCMId, int connId, byte[] packet, int opSource, JccCallImpl call)
								throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		int len;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}

		call.ftSafeFlag=false;
		try{
			if(call.dispatchFlag)
				dropConnectionCounter.increment();
			len = bpMsgBufHandler.preparePacketForDropConnection(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, packet, opSource, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
				call.getCheckpointContext().setUnstableOperationInvoked();

			if(loggable)
				addPacket(call, packet, len);
			else
				ftClient.sendToCCM(packet, len, iCCMId);

			if(4 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(4, 0, "bpCCMP.java",
					"preparePacketForDropConnection()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
				call.minorSequenceNumber--;

			traceService.trace(5, 0, "bpCCMP.java",
				"preparePacketForDropConnection()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
			throw exp;
		}

	}

	/**
	 * This method prepares packet for Play Message request. It takes following parameters
	 * and constructs a byte packet that can be sent to the platform.
	 *
	 * @param	iCCMId CCMId that uniquely identifies one CCM from another.
	 * @param	connId Connection Id of the related call.
	 * @param	msgSpecLength Len of msgSpec string
	 * @param	msgSpec Message specification
	 * @param	langCode Language code
	 * @param	packet byte buffer that will have the created packet for the action.
	 * @param	opSource Operation Source
	 *
	 * @return	len of the packet copied in the byte buffer.
	 */
	public int preparePacketForPlayMsg(int iCCMId, int connId,
				int msgSpecLength, String msgSpec, int langCode,
				byte[] packet, int opSource, JccCallImpl call)
				throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		int len;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}

		call.ftSafeFlag=false;
		try{
			if(call.dispatchFlag)
				playMessageCounter.increment();
			len = bpMsgBufHandler.preparePacketForPlayMsg(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, msgSpecLength, msgSpec, langCode, packet, opSource, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
				call.getCheckpointContext().setUnstableOperationInvoked();

			if(loggable)
				addPacket(call, packet, len);
			else
				ftClient.sendToCCM(packet, len, iCCMId);

			if(4 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(4, 0, "bpCCMP.java",
					"preparePacketForPlayMsg()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":msgSpecLength="+msgSpecLength+":msgSpec="+msgSpec+":callId="+call.getCallId());
			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
				call.minorSequenceNumber--;

			traceService.trace(5, 0, "bpCCMP.java",
				"preparePacketForPlayMsg()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":msgSpecLength="+msgSpecLength+":msgSpec="+msgSpec+":callId="+call.getCallId());
			throw exp;
		}
	}

	/**
	 * This method prepares packet for Play Message & Collect request. It takes following
	 * parameters and constructs a byte packet that can be sent to the platform.
	 *
	 * @param	iCCMId CCMId that uniquely identifies one CCM from another.
	 * @param	connId Connection Id of the related call.
	 * @param	msgSpecLength Len of msgSpec string
	 * @param	msgSpec Message specification
	 * @param	collectSpecLength Len of collectSpec string
	 * @param	collectSpec Collect specification
	 * @param	langCode Language code
	 * @param	packet byte buffer that will have the created packet for the action.
	 * @param	opSource Operation Source
	 *
	 * @return	len of the packet copied in the byte buffer.
	 */
	public int preparePacketForPlayAndCollect(int iCCMId, int connId,
		int msgSpecLength, String msgSpec,
		int collectSpecLength, String collectSpec,
		int langCode, byte[] packet, int opSource, JccCallImpl call)
				throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		int len;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}

		call.ftSafeFlag=false;
		try{
			if(call.dispatchFlag)
				playAndCollectCounter.increment();

			len = bpMsgBufHandler.preparePacketForPlayAndCollect(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, msgSpecLength, msgSpec, collectSpecLength, collectSpec, langCode, packet, opSource, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
				call.getCheckpointContext().setUnstableOperationInvoked();

			if(loggable)
				addPacket(call, packet, len);
			else
				ftClient.sendToCCM(packet, len, iCCMId);

			if(4 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(4, 0, "bpCCMP.java",
					"preparePacketForPlayAndCollect()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":msgSpecLength="+msgSpecLength+":msgSpec="+msgSpec+":callId="+call.getCallId());
			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
				call.minorSequenceNumber--;

			traceService.trace(5, 0, "bpCCMP.java",
				"preparePacketForPlayAndCollect()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":msgSpecLength="+msgSpecLength+":msgSpec="+msgSpec+":callId="+call.getCallId());
			throw exp;
		}

	}

	/**
	 * This method prepares packet for Play Message & Record request. It takes following parameters
	 * and constructs a byte packet that can be sent to the platform.
	 *
	 * @param	iCCMId CCMId that uniquely identifies one CCM from another.
	 * @param	connId Connection Id of the related call.
	 * @param	msgSpecLength Len of msgSpec string
	 * @param	msgSpec Message specification
	 * @param	recordSpecLength Len of recordSpec string
	 * @param	recordSpec Record specification
	 * @param	langCode Language code
	 * @param	packet byte buffer that will have the created packet for the action.
	 * @param	opSource Operation Source
	 *
	 * @return	len of the packet copied in the byte buffer.
	 */
	public int preparePacketForPlayAndRecord(int iCCMId, int connId,
		int msgSpecLength, String msgSpec,
		int recordSpecLength, String recordSpec,
		int langCode, byte[] packet, int opSource, JccCallImpl call)
				throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		int len;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}

		call.ftSafeFlag=false;
		try{
			if(call.dispatchFlag)
				playAndRecordCounter.increment();
			len = bpMsgBufHandler.preparePacketForPlayAndRecord(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, msgSpecLength, msgSpec, recordSpecLength, recordSpec, langCode, packet, opSource, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
				call.getCheckpointContext().setUnstableOperationInvoked();

			if(loggable)
				addPacket(call, packet, len);
			else
				ftClient.sendToCCM(packet, len, iCCMId);

			if(4 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(4, 0, "bpCCMP.java",
					"preparePacketForPlayAndRecord()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":msgSpecLength="+msgSpecLength+":msgSpec="+msgSpec+":callId="+call.getCallId());
			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
				call.minorSequenceNumber--;

			traceService.trace(5, 0, "bpCCMP.java",
				"preparePacketForPlayAndRecord()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":msgSpecLength="+msgSpecLength+":msgSpec="+msgSpec+":callId="+call.getCallId());
			throw exp;
		}
	}

	/**
	 * This method prepares packet for Ivr Cancel. It takes following parameters
	 * and constructs a byte packet that can be sent to the CCM to cancel an Ivr operation.
	 *
	 * @param	iCCMId CCMId that uniquely identifies one CCM from another.
	 * @param	connId Connection Id of the connection.
	 * @param	packet byte buffer that will have the created packet for the action.
	 * @param	opSource Operation Source
	 *
	 * @return	len of the packet copied in the byte buffer.
	 */
	public int preparePacketForIvrCancel(int iCCMId, int connId, byte[] packet, int opSource, JccCallImpl call)
									throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		int len;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}

		call.ftSafeFlag=false;
		try{
			if(call.dispatchFlag)
				ivrCancelCounter.increment();
			len = bpMsgBufHandler.preparePacketForIvrCancel(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, packet, opSource, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
				call.getCheckpointContext().setUnstableOperationInvoked();

			if(loggable)
				addPacket(call, packet, len);
			else
				ftClient.sendToCCM(packet, len, iCCMId);

			if(4 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(4, 0, "bpCCMP.java",
					"preparePacketForIvrCancel()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
				call.minorSequenceNumber--;

			traceService.trace(5, 0, "bpCCMP.java",
				"preparePacketForIvrCancel()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":callId="+call.getCallId());
			throw exp;
		}
	}

	/**
	 * This method prepares packet for Manage Audio operation.
	 * It takes the following parameters and
	 * creates a byte packet that can be sent to the CCM to execute the manage audio request.
	 *
	 * @param	iCCMId CCMId that uniquely identifies one CCM from another.
	 * @param	connId Connection Id of the IVR connection.
	 * @param	maString Manage Audio Specification
	 * @param	packet byte buffer that will have the created packet.
	 * @param	opSource Operation Source
	 *
	 * @return	len of the packet copied in the byte buffer.
	 */
	public int preparePacketForManageAudio(int iCCMId, int connId, String maString, byte[] packet, int opSource, JccCallImpl call)
								throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		int len;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}

		call.ftSafeFlag=false;
		try{
			if(call.dispatchFlag)
				manageAudioCounter.increment();
			len = bpMsgBufHandler.preparePacketForManageAudio(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, maString, packet, opSource, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
				call.getCheckpointContext().setUnstableOperationInvoked();

			if(loggable)
				addPacket(call, packet, len);
			else
				ftClient.sendToCCM(packet, len, iCCMId);

			if(4 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(4, 0, "bpCCMP.java",
					"preparePacketForManageAudio()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":maString="+maString+":callId="+call.getCallId());

			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
				call.minorSequenceNumber--;

			traceService.trace(5, 0, "bpCCMP.java",
				"preparePacketForManageAudio()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":maString="+maString+":callId="+call.getCallId());
			throw exp;
		}
	}

	/**
	 * This method prepares packet for SelectIVR action that can be sent to the CCM to
	 * action this event. It takes following parameters to create the packet to be sent to
	 * the CCM.
	 *
	 * @param	iCCMId CCMId that uniquely identifies one CCM from another.
	 * @param	annSet Announcement specification.
	 * @param	packet byte buffer that will have the created packet for the action.
	 * @param	opSource Operation Source
	 * @param	chargeFlag ChargeFlag representing if the IVR connection is to be charged with this connection or not.
	 * @param	noAnswerTimer No Answer Timer
	 *
	 * @return	len of the packet copied in the byte buffer.
	 */
	public int preparePacketForSelectIVR(int iCCMId, String annSet, byte[] packet, int opSource, int chargeFlag, int noAnswerTimer, JccCallImpl call)
								throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		int len;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}

		call.ftSafeFlag=false;
		try{
			if(call.dispatchFlag)
				selectIvrCounter.increment();
			len = bpMsgBufHandler.preparePacketForSelectIVR(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, annSet, packet, opSource, chargeFlag, noAnswerTimer, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
				call.getCheckpointContext().setUnstableOperationInvoked();

			if(loggable)
				addPacket(call, packet, len);
			else
				ftClient.sendToCCM(packet, len, iCCMId);

			if(4 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(4, 0, "bpCCMP.java",
					"preparePacketForSelectIvr()", "CCMId="+iCCMId+":opSource="+opSource+":annSet="+annSet+":callId="+call.getCallId());
			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
				call.minorSequenceNumber--;

			traceService.trace(5, 0, "bpCCMP.java",
				"preparePacketForSelectIvr()", "CCMId="+iCCMId+":opSource="+opSource+":annSet="+annSet+":callId="+call.getCallId());
			throw exp;
		}
	}

	/**
	 * This method prepares packet for Billing Information event
	 * that can be sent to the CCM.
	 *
	 * @param	iCCMId CCMId that uniquely identifies one CCM from another.
	 * @param	billingMask Billing mask
	 * @param	payloadLen Len of the payload
	 * @param	payload Logging payload
	 * @param	packet byte buffer that will have the created packet for the event.
	 * @param	opSource Operation Source
	 *
	 * @return	len of the packet copied in the byte buffer.
	 */
	public int preparePacketForBillingInfo(int iCCMId, int billingMask,
								int payloadLen, byte[] payload, byte[] packet, int opSource, JccCallImpl call)
								throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		int len = 0;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}

		try{
			if(call.dispatchFlag)
				billingInfoCounter.increment();
			len = bpMsgBufHandler.preparePacketForBillingInfo(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, billingMask, payloadLen, payload, packet, opSource, call);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
				call.getCheckpointContext().setStableOperationInvoked();

			if(loggable)
				addPacket(call, packet, len);
			else
				ftClient.sendToCCM(packet, len, iCCMId);

			if(4 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(4, 0, "bpCCMP.java",
					"preparePacketForBillingInfo()", "CCMId="+iCCMId+":opSource="+opSource+":billingMask="+billingMask+":callId="+call.getCallId());
			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
				call.minorSequenceNumber--;

			traceService.trace(5, 0, "bpCCMP.java",
				"preparePacketForBillingInfo()", "CCMId="+iCCMId+":opSource="+opSource+":billingMask="+billingMask+":callId="+call.getCallId());
			throw exp;
		}
	}
	/**
	 * This method prepares Packet for Select/Switch Route operation.
	 * It takes following parameters and constructs a packet that can
	 * be sent to the CCM.
	 *
	 * @param	iCCMId CCMId that uniquely identifies one CCM from another.
	 * @param	connId Connection Id of the A-Leg
	 * @param	routingInfo Routing information of the route.
	 * @param	numOfExtraRoutes Number of extra routes
	 * @param	extraRoutes Extra routes, for hunting purpose.
	 * @param	packet byte buffer that will have the created packet for the event.
	 * @param	opSource Operation Source
	 * @param	routingInfoBitMask Routing Mask
	 * @param	noAnswerTimer No Answer Timer
	 *
	 * @return	len of the packet copied in the byte buffer.
	 */
	public int preparePacketForSelectRoute(int iCCMId, int connId,
												RoutingInfo routingInfo,
												int numOfExtraRoutes,
												RoutingInfo[] extraRoutes,
												byte[] packet, int opSource,
												int routingInfoBitMask,
												int noAnswerTimer,
												JccCallImpl call,
												boolean isRedirection)
												throws bpCreatePacketFailedException
	{
		boolean loggable = false;
		int len;
		if(call.isLoggedCall())
		{
			call.minorSequenceNumber++;
			loggable = true;
		}

		call.ftSafeFlag=false;
		try{
			if(call.dispatchFlag)
				selectRouteCounter.increment();
			len = bpMsgBufHandler.preparePacketForSelectRoute(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, routingInfo, numOfExtraRoutes, extraRoutes, packet, opSource, routingInfoBitMask, noAnswerTimer, call, isRedirection);

			if(true == call.getCheckpointContext().isCheckpointTriggerred())
				call.getCheckpointContext().setUnstableOperationInvoked();

			if(loggable)
				addPacket(call, packet, len);
			else
				ftClient.sendToCCM(packet, len, iCCMId);

			if(4 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(4, 0, "bpCCMP.java",
					"preparePacketForSelectRoute()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":routingInfoBitMask="+routingInfoBitMask+":callId="+call.getCallId());
			return len;
		}
		catch(bpCreatePacketFailedException exp)
		{
			if(loggable)
				call.minorSequenceNumber--;

			traceService.trace(5, 0, "bpCCMP.java",
				"preparePacketForSelectRoute()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":routingInfoBitMask="+routingInfoBitMask+":callId="+call.getCallId());
			throw exp;
		}
	}
/**
     * This method prepares Packet for Start Timer operation.
     * It takes following parameters and constructs a packet that can
     * be sent to the CCM.
     *
     * @param   iCCMId CCMId that uniquely identifies one CCM from another.
     * @param   connId the connection Id with which this action is associated.
     * @param   packet byte buffer that will have the created packet for the event.
     * @param   opSource Operation Source
     * @param   timerVal the timer value
     * @param   call the call this request belongs to
     *
     * @return  len of the packet copied in the byte buffer.
     */
    public int preparePacketForStartTimer(int iCCMId, int connId, byte[] packet, int opSource, int timerVal, JccCallImpl call)
                                                throws bpCreatePacketFailedException
    {
        boolean loggable = false;
        int len;
        if(call.isLoggedCall())
        {
            call.minorSequenceNumber++;
            loggable = true;
        }

        try{
            if(call.dispatchFlag)
                startTimerCounter.increment();
            len = bpMsgBufHandler.preparePacketForStartTimer(iCCMId, call.majorSequenceNumber, call.minorSequenceNumber, call.callId.length(), call.callId, connId, packet, opSource, timerVal,call);

            if(true == call.getCheckpointContext().isCheckpointTriggerred())
                call.getCheckpointContext().setStableOperationInvoked();

            if(loggable)
                addPacket(call, packet, len);
            else
                ftClient.sendToCCM(packet, len, iCCMId);

            if(4 >= TraceServiceImpl.getCurrentLevel())
                traceService.trace(4, 0, "bpCCMP.java",
                    "preparePacketForStartTimer()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":timerVal="+timerVal+":callId="+call.getCallId());
            return len;
        }
        catch(bpCreatePacketFailedException exp)
        {
            if(loggable)
                call.minorSequenceNumber--;

            traceService.trace(5, 0, "bpCCMP.java",
                "preparePacketForStartTimer()", "CCMId="+iCCMId+":opSource="+opSource+":connId="+connId+":timerVal="+timerVal+":callId="+call.getCallId());
            throw exp;
        }
    }

	}
