package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.baytalk.BTkInterface;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeDescriptor;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.EventRegMgr;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorAdapter;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorEventDeregInfo;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorEventRegInfo;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.UsageService;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;
import com.torreren.utils.telnetprobe.ProbeUser;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TreeMap;

public class bpCCMP extends ResourceAdaptorAdapter implements ResourceAdaptorSLEEInterface,bpEventTypeDef,bpMessageTypeDef,ProbeUser, ThreadOwner{

	private boolean isSoftShutdownInProgress=false;
	String CCMId;
	private int callEventQSize = 20;
	TraceService traceService = null;
	UsageService usageService;
	BTkInterface BayTalk;
	private int ccmProxyState;
	MonitoredThread[] eventThreadPool;
	bpFTClient ftClient;
	DbAccessService dbaccessService;
	long TOTAL_WAIT_TIME_FOR_SHUTDOWN = 180000;// in milli
	volatile boolean shutdownFlag = false;
	static int CALL_API_VERSION = 0;
	private static Hashtable CallReferenceTable;
	DispatcherImpl dispRef;
	EventRegMgr eventRegMgrRef;

	@Override
	public void stop() throws SleeException{
		traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"stop()", "Entering stop()....");
                System.out.println("bpCCMP.java:stop() called at=" + Calendar.getInstance().getTime().toString());
                (new Throwable()).printStackTrace();
		if(ccmProxyState == 2){
			// wait for all call objects to be released
			long timeToSleep = TOTAL_WAIT_TIME_FOR_SHUTDOWN;
			long timeToWait = 3000;// milli
			while((CallReferenceTable.size())!=0 &&(timeToWait<timeToSleep) ){
				synchronized(this){
					try{
						this.wait(3000);
					}catch (InterruptedException e) {
						if (TraceServiceImpl.getCurrentLevel() <= 0)
							traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"stop()", "Wait interrupted....");
					} catch (Exception e) {
						e.printStackTrace();
					}
					timeToWait = timeToWait+(3000);
				}
			}
			unRegisterFilter();
			if(CallReferenceTable.size()!=0){
				try{
					traceService.trace(5, 0, "bpCCMP.java", "stop()", "DbAccessService component state changing to Stopped" );
					((MComponent)dbaccessService).changeState(new MComponentState(2));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				throw new RuntimeException (" Abort after time out");
			}
			traceService.trace(5, 0, "bpCCMP.java", "stop()", "Setting shutdown=true");
			shutdownFlag = true;
			ftClient.shutdown();
			BayTalk = null;
			CallReferenceTable = null;
			eventThreadPool = null;
			ccmProxyState =  1;
			traceService.trace(5, -1, "bpCCMP.java", "stop()", "CCMP state changed from ACTIVE->READY" );

			traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"stop()", "Exiting stop()....");
		}else{
			throw new SleeException("Cannot stop because only legal transition is ACTIVE->READY");
		}
	}

	@Override
	public void shutdown() throws SleeException{
		traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"shutdown()", "Entering shutdown()....");
		if(ccmProxyState == 2){
			ccmProxyState = 3;
			traceService.trace(5, -1, "bpCCMP.java", "shutdown()", "CCMP state changed from READY->STOPPED" );
			traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"shutdown()", "Exiting shutdown()....");
		}else{
			throw new SleeException("Cannot shutdown because only legal transition is READY->STOPPED");
		}
	}
	@Override
	public void registerEventRegInfo(ResourceAdaptorEventRegInfo[] _resourceAdaptorEventRegInfo) {
		if (TraceServiceImpl.getCurrentLevel() <= 0)
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"registerEventRegInfo()", "Entering registerEventRegInfo().... for "+_resourceAdaptorEventRegInfo.length+" events.");
		int arrayLength = _resourceAdaptorEventRegInfo.length;

		int[] eventIdArr = new int[arrayLength];
		boolean[] eventTypeArr = new boolean[arrayLength];
		boolean[] eventInit = new boolean[arrayLength];
		for(int i=0;i<arrayLength;i++)
		{
			eventIdArr[i]=_resourceAdaptorEventRegInfo[i].eventType;
			eventTypeArr[i]=_resourceAdaptorEventRegInfo[i].isBlocking;
			eventInit[i]=_resourceAdaptorEventRegInfo[i].isInitEvent;
		}
		registerFilter(eventIdArr, eventTypeArr, eventInit);
		blockNewCalls(false,1 );
		if (TraceServiceImpl.getCurrentLevel() <= 0)
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"registerEventRegInfo()", "Exiting registerEventRegInfo()....");
	}
	@Override
	public void deregisterEventRegInfo(ResourceAdaptorEventDeregInfo[] _resourceAdaptorEventDeregInfo) {
		if (TraceServiceImpl.getCurrentLevel() <= 0)
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"deregisterEventRegInfo()", "Entering deregisterEventRegInfo().... for "+_resourceAdaptorEventDeregInfo.length+" events.");
		int arrayLength = _resourceAdaptorEventDeregInfo.length;
		int[] eventIdArr = new int[arrayLength];
		for(int i=0;i<arrayLength;i++)
		eventIdArr[i]=_resourceAdaptorEventDeregInfo[i].eventType;
		deregisterFilter(eventIdArr);
		if (TraceServiceImpl.getCurrentLevel() <= 0)
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"deregisterEventRegInfo()", "Entering deregisterEventRegInfo()....");

	}

	public void registerFilter(int[] eventId,boolean[] eventType,boolean[] eventInit)
	{
		byte packet[] = new byte[34];
		int len=0;
		if (TraceServiceImpl.getCurrentLevel() <= 0)
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"registerFilter()", "");
		String msg = "";
		for (int i=0;i<eventId.length;i++)
		{
			msg += " Event Id = "+eventId[i]+" eventType = "+new Boolean(eventType[i]).toString()+" eventInit = "+new Boolean(eventInit[i]).toString()+"\n";
		}

		if (TraceServiceImpl.getCurrentLevel() <= 0)
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"registerFilter()",msg);

		try{
			len = preparePacketForEventFilter(eventId,eventType,eventInit,packet,true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if (TraceServiceImpl.getCurrentLevel() <= 0)
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"registerFilter()","Exception..."+e.getMessage());
		}
	}

	public void deregisterFilter(int[] eventId){
		byte packet[] = new byte[34];
		int len=0;

		if (TraceServiceImpl.getCurrentLevel() <= 0)
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"deregisterFilter()", "");
		try{
			len = preparePacketForEventFilter(eventId,null,null,packet,false);
		}
		catch(Exception e)
		{
			if (TraceServiceImpl.getCurrentLevel() <= 0)
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"deregisterFilter()","Exception.."+e.getMessage());
		}
	}

	public void sendLoadFactor(int load)
	{
		int servInstCount = 0;
		int loadFactor = 0;

		//get the current number of service instances and calculate the current load
		//as percentage of max sessions supported
		try {
			servInstCount = (int)usageService.getValue(SleeDescriptor.SLEE_SERVICE_ID, ParameterName.PR_SLEE_SERVICE_INSTANCE_COUNT);
		}
		catch(EntityNotFoundException enf) {
			if (TraceServiceImpl.getCurrentLevel() <= 5)
				traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"sendLoadFactor()", "Error getting the number of service instances from the usage service: "+enf.getMessage());
			return;
		}


		int maxServInstCount = dispRef.getMaxServInstCount();
		int percentage = ((servInstCount*100) / maxServInstCount);


		loadFactor = (2*load + percentage)/3;

		byte packet[] = new byte[22];
		int len=0;
		try{
			len = preparePacketForLoadFactor(loadFactor,packet);
		}
		catch(Exception e)
		{
			if (TraceServiceImpl.getCurrentLevel() <= 0)
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"sendLoadFactor()","Exception.."+e.getMessage());
		}
		if (TraceServiceImpl.getCurrentLevel() <= 0)
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"sendLoadFactor()"," Sent loadFactor = "+loadFactor);
	}
	public void setDispRef(DispatcherImpl dispref)
	{
		dispRef = dispref;
	}

	public DispatcherImpl getDispRef()
	{
		return dispRef;
	}
	public void blockNewCalls(boolean flag, int reasonCode){
                System.out.println("bpCCMP.java:blockNewCalls() called at=" + Calendar.getInstance().getTime().toString());
                (new Throwable()).printStackTrace();
		String s;
		if(flag)
		s = "blockNewCalls(TRUE, "+reasonCode+")";
		else
		s = "blockNewCalls(FALSE, "+reasonCode+")";

		traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+s, "");
		byte packet[] = new byte[26];
		int len=0;
		try{
			len = preparePacketForBlockNewCalls(flag,reasonCode,0,packet);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"blockNewCalls()","Exception.."+e.getMessage());
		}
	}

	public void blockNewCalls(boolean flag, int reasonCode, int ccmId){
		traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"blockNewCalls()", "Entering block new calls method");
                System.out.println("bpCCMP.java:blockNewCalls() called at=" + Calendar.getInstance().getTime().toString());
                (new Throwable()).printStackTrace();
		byte packet[] = new byte[26];
		int len=0;
		try{
			len = preparePacketForBlockNewCalls(flag,reasonCode,ccmId,packet);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"blockNewCalls()","Exception.."+e.getMessage());
		}

		String trStr;

		if(flag)
			trStr = new String("Blocked new calls with ccm id ");
		else
			trStr = new String("Unblocked new calls with ccm id ");

		traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"blockNewCalls()",
		trStr+ccmId+" reason code "+reasonCode );

	}
	JccCallImpl getCall(String callId,int CCMId){
		if (TraceServiceImpl.getCurrentLevel() <= 0){
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"getCall()", "");
		}
		JccCallImpl Call = (JccCallImpl)CallReferenceTable.get(callId);

		if(Call == null)
		{
			if ((CCMId == 99999) || (ftClient.isCCMAlive(CCMId))){
				if (CALL_API_VERSION == 1){
					Call = new JccCall1_0Impl(callId,callEventQSize,this,CCMId);
				}
				else{
					Call = new JccCallImpl(callId,callEventQSize,this,CCMId);
				}
				//during soft shutdown the new call object is not put in the call table
				if(true == isSoftShutdownInProgress){
					traceService.trace(5, -1, "bpCCMP.java", "getCall:OUT", "Soft Shutdown is in progress cannot take up new Calls." +
							" No need to put the Call Object in CallReferenceTable.");
					Call.setSoftShutdownInProgress(true);
					Call.unsetLogMask();
					return Call;
				}

				if(TraceServiceImpl.getCurrentLevel() < 0){
					System.out.println("D### Creating a new call DCallId="+callId);
				}
				
				CallReferenceTable.put(callId,Call);
				
				if (TraceServiceImpl.getCurrentLevel() <= 0)
				{
					traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"getCall()","Creating new Call"+callId);
				}
				try
				{
					usageService.increment(SleeDescriptor.SLEE_SERVICE_ID, ParameterName.PR_SLEE_CALL_COUNT,1L);
                                        BaseContext.getMfwInterface().incrementEventParam("SLEE", "Number of Active Calls", "Number of Active Calls", 1);
					usageService.increment(SleeDescriptor.SLEE_SERVICE_ID, ParameterName.PR_SLEE_TOTAL_CALL_COUNT,1L);
                                        BaseContext.getMfwInterface().incrementEventParam("SLEE", "Number of Total Calls", "Number of Total Calls", 1);
					if (TraceServiceImpl.getCurrentLevel() <= 0){
						traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"getCall()", "Incrementing active calls to "+(usageService.getValue(SleeDescriptor.SLEE_SERVICE_ID, ParameterName.PR_SLEE_CALL_COUNT))+" and total calls to "+(usageService.getValue(SleeDescriptor.SLEE_SERVICE_ID, ParameterName.PR_SLEE_TOTAL_CALL_COUNT)));
					}
				}
				catch(EntityNotFoundException e)
				{
					if (TraceServiceImpl.getCurrentLevel() <= 0)
					{
						traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"getCall()", "Failure in incrementing calls number");
					}
				}
			}
			else
			{
				Call = null;
			}

		}else{
			if(TraceServiceImpl.getCurrentLevel() <0){
				System.out.println("D### Call was found in callTable DCallId="+callId);
			}
			if(Call.iCCMId == 99999)
			{
				Call.setCCMId(CCMId);
			}
		}
		return Call;
	}
	boolean isCallExist(String callId){
		return CallReferenceTable.containsKey(callId);
	}
	public void postServiceCompleteCleanup(String CallId){
		if (TraceServiceImpl.getCurrentLevel() <= 0)
		{
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"postServiceCompleteCleanup()", " calling destroySession(string) ");
		}
		destroySession(CallId);
	}
	public void updatePacketForResend(int newDestId, byte packet[],int count)
	{
		int index = 4;
		Utilities.convertIntToByteArray(newDestId,packet,index,2);

		int msgtype = Utilities.convertToInt(packet,0,2);
		if(msgtype == 4)
		{
			int tlvLength = Utilities.convertToInt(packet,18,2);
			int callidlen = Utilities.convertToInt(packet,20+tlvLength,2);

			int retransCount = Utilities.convertToInt(packet,20+tlvLength+2+callidlen+2+2,2);
			int msgType = Utilities.convertToInt(packet,0,2);
			int connId = Utilities.convertToInt(packet,20+tlvLength+2+callidlen,2);
			int subMsg = Utilities.convertToInt(packet,20+tlvLength+2+callidlen+2,2);

			if (TraceServiceImpl.getCurrentLevel() <= 0)
				traceService.trace(0, 0, "bpCCMP.java", "updatePacketForResend()", "Found a call processing pac" +
						" ket with retransmission count = "+Integer.toString(retransCount)+
						", MSG : "                       +Integer.toString(msgType) +
						", CONN_ID : "                   +Integer.toString(connId) +
						", SUBMSG : "                    +Integer.toString(subMsg)
						);


			if(count == 99)
			{
				retransCount = 99;
			}
			else
			{
				retransCount++;
			}
			// clear the lowest bit of the resend status
			int resendMsgStatus = Utilities.convertToInt(packet,14,4);
			resendMsgStatus &= 0xFFFFFFFE;
			Utilities.convertIntToByteArray(resendMsgStatus,packet,14,4);
			Utilities.convertIntToByteArray(retransCount,packet,20+tlvLength+2+callidlen+2+2,2);

			retransCount = Utilities.convertToInt(packet,20+tlvLength+2+callidlen+2+2,2);
			if (TraceServiceImpl.getCurrentLevel() <= 0)
				traceService.trace(0, 0, "bpCCMP.java", "updatePacketForResend()", "Setting the retransmission count in the packet to "+Integer.toString(retransCount));

		}else{
			if (TraceServiceImpl.getCurrentLevel() <= 0)
				traceService.trace(0, 0, "bpCCMP.java", "updatePacketForResend()", "Got a non-call processing p" +
						" acket with MSG : "
						+Integer.toString(msgtype)
						+".  Not changing the retransmis" +
								" sion count."
								);
		}
	}

	public void dumpContents(String valueStr, boolean all){
	}
	public void dumpContents(String filename, String callid){
	}
	
	
	public void dumpCallContents(TreeMap servInfoTable, String callid, FileWriter fw) throws IOException, Exception{
	}

	public void btConnectionUpdate(int ccmId, int linkState)
	{
		traceService.trace(5, 0, "bpCCMP.java", "btConnectionUpdate()",
		"Received a connection update for ccm id " + ccmId + " with link state = "
		+ Integer.toString(linkState) );
                System.out.println("bpCCMP.java:btConnectionUpdate() called at=" + Calendar.getInstance().getTime().toString());
                (new Throwable()).printStackTrace();
		
		//In this FT mode only updates for this component's own CCM id are accepted.
		if(SleeInternalContext.getSleeFTMode() == 3) {
			String CCMId = SleeInternalContext.getMyCCMComponentID();
			if(null == CCMId){
				traceService.trace(5, 0, "bpCCMP.java", "btConnectionUpdate",
						"Rejecting btConnectionUpdate becuase myCCMId = " + CCMId + " do not matches with the reported CCMId = " + ccmId );
				return;
			}
			int myCCMId = Integer.parseInt(CCMId);

			if(myCCMId != ccmId) {
				traceService.trace(5, 0, "bpCCMP.java", "btConnectionUpdate", 
						"Rejecting btConnectionUpdate becuase myCCMId = " + myCCMId + " do not matches with the reported CCMId = " + ccmId );
				return;
			}
		}
		if( linkState == 3 ){
			traceService.trace(5, 0, "bpCCMP.java", "btConnectionUpdate", 
					"Got linkState Disconnected.Calling removeCCMConnection for ccmId=" + ccmId );
			ftClient.removeCCMConnection(ccmId);
			resourceStateChangedToStopped( new String(ccmId+"") );
		}else{
			traceService.trace(5, 0, "FTClient.java", "btConnectionUpdate()", 
					"Ignoring the connection update with link state = " + Integer.toString(linkState) );
		}
	}

	private int getCurrentTimeInSecs(){
		return (int)(System.currentTimeMillis()/1000L);
	}
	public Object[] getEventRegInfo()
	{
		ArrayList eventRegInfo = eventRegMgrRef.getEventReg();
		Object[] eventRegArray = formatEventRegInfo(eventRegInfo);
		return eventRegArray;

	}
	@Override
	public void triggerResourceAdaptorServerForSLEERecovery(int sleeID,boolean sleeCheckPointing)
	{

	}
}
