package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.baytalk.BTkInterface;
import com.torreren.bayprocessor.slee.common.AddressNotSubscribedException;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.PerfParams;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.dispatcher.SleeCallEventImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.EventRegMgr;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorAdapter;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionEventID;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.UsageService;
import com.torreren.bayprocessor.slee.sleeft.common.MessageReceiver;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;
import com.torreren.utils.telnetprobe.ProbeUser;
import java.util.Hashtable;
import java.util.StringTokenizer;

// CCM proxy resource adaptor.
public class bpCCMP
        extends    ResourceAdaptorAdapter
        implements ResourceAdaptorSLEEInterface,
                   bpEventTypeDef,
                   bpMessageTypeDef ,
                   ProbeUser,
		   ThreadOwner {
	 private boolean isBulkCheckpotingEnabled = false;
	 private int bulkCPWaitTime = 0;
	 private boolean bulkCPInProgress = false;
	 private boolean isSoftShutdownInProgress = false;
    public static final int CCM = 2;
	 public static final int INVALID_CCM_ID = (int)99999L;
	 
	 String MaxNoOfThreads;
	 String CallEventQSize;
	 String [] CCMIds;
	 String CCMId;
    String CCMPId;
	 int iCCMPId;
	 int perfTimePeriod = 5000;
    private int numOfThreads = 2;
    private int numOfActiveEventThreads = 2;
	 private long eventAckThreadsTimeoutTime = 120;
    private int percentageMinEventAckThreads = 50;
    private int callEventQSize = 20;
    private boolean sleeCheckpointing;
    private boolean iscRequired;

    /**
     * Number of currently active event threads.
     */
    volatile int activeThreadCount;

    ConfigRepository configRepository;
    TraceService traceService=null;
	 UsageService   usageService;	 
    BTkInterface BayTalk;

    bpMsgBufHandler  msgBufHandler = new bpMsgBufHandler();
    
    private int      ccmProxyState;
	
	private ResourceAdaptorID resourceAdaptorId;
	MonitoredThread [] eventThreadPool;
	bpFTClient	ftClient;
	DbAccessService dbaccessService;
	PerfParams perfParams;
	final long ONE_STEP_WAIT_TIME_FOR_SHUTDOWN = 3000;
	long TOTAL_WAIT_TIME_FOR_SHUTDOWN = 180000; // 3 min
	volatile boolean shutdownFlag = false;
    
    String nwIpAddress = null;
	
	private static int seqnum = 0;
	private static Object seqnumSyncObj = new Object();
	
	static int CALL_API_VERSION = 0;	// API version for Call objects...
    
    // Call reference table, keyed by call ID.
    private static Hashtable CallReferenceTable;
    
    /* Reference to Dispatcher Impl and EventReg mgr*/
    DispatcherImpl dispRef;
    EventRegMgr eventRegMgrRef;

    public static bpCCMP selfRef = null;

    BPCounter eventCounter                 = new BPCounter( "<- Events"             );
    BPCounter deleteHistoryAckCounter      = new BPCounter( "<- DeleteHistoryAck"   );
    BPCounter changeCCMCounter             = new BPCounter( "<- ChangeCCM"          );
    BPCounter replayCallCounter            = new BPCounter( "<- ReplayCall"         );
    BPCounter compositeEventMsgCounter     = new BPCounter( "<- CompositeEvent"     );
    BPCounter dropCallCounter              = new BPCounter( "<- DropCall"           );
    BPCounter ftAuditAckCounter            = new BPCounter( "-> FT Audit reply"     );
    BPCounter bulkEventProcessedCounter    = new BPCounter( "-> Bulk Event Processed" );
    BPCounter flowControlCounter           = new BPCounter( "-> Block/Unblock"      );
    BPCounter eventFilterCounter           = new BPCounter( "-> EventFilter"        );
    BPCounter loadFactorCounter            = new BPCounter( "-> LoadFactor"         );
    BPCounter deleteHistoryCounter         = new BPCounter( "-> DeleteHistory"      );
    BPCounter serviceCompleteCounter       = new BPCounter( "-> ServiceComplete"    );
    BPCounter compositeOperationCounter    = new BPCounter( "-> CompositeOperation" );
    BPCounter createConnectionCounter      = new BPCounter( "-> CreateConnection"   );
    BPCounter routeCallCounter             = new BPCounter( "-> RouteCall"          );
    BPCounter releaseCallCounter           = new BPCounter( "-> ReleaseCall"        );
    BPCounter dropConnectionCounter        = new BPCounter( "-> DropConnection"     );
    BPCounter selectIvrCounter             = new BPCounter( "-> SelectIVR"          );
    BPCounter billingInfoCounter           = new BPCounter( "-> BillingInfo"        );
    BPCounter continueProcessingCounter    = new BPCounter( "-> ContinueProcessing" );
    BPCounter playMessageCounter           = new BPCounter( "-> PlayMessage"        );
    BPCounter playAndCollectCounter        = new BPCounter( "-> Play & Collect"     );
    BPCounter playAndRecordCounter         = new BPCounter( "-> Play & Record"      );
    BPCounter ivrCancelCounter             = new BPCounter( "-> IVRCancel"          );
    BPCounter manageAudioCounter           = new BPCounter( "-> ManageAudio"        );
    BPCounter selectRouteCounter           = new BPCounter( "-> SelectRoute"        );
    BPCounter holdCallCounter              = new BPCounter( "-> HoldCall"           );
    BPCounter resyncCallCounter            = new BPCounter( "-> ResyncCall"         );
    BPCounter startTimerCounter            = new BPCounter( "-> StartTimer"         );
    BPCounter cancelRouteCounter            = new BPCounter( "-> CancelRoute"       );
   
   public String toLog() {
      return "----" + "\n" +
             "\t" + "CCMProxy" + "\n" +
             "\t" + "SessionCount = " + CallReferenceTable.size() + "\n" +
             "\t" + "Call counters:" + "\n" +
             "\t\t" + eventCounter + "\n" +
             "\t\t" + compositeOperationCounter + "\n" +
             "\t\t" + deleteHistoryAckCounter + "\n" +
             "\t\t" + createConnectionCounter + "\n" +
             "\t\t" + deleteHistoryCounter  + "\n" +
             "\t\t" + routeCallCounter + "\n" +
             "\t\t" + releaseCallCounter + "\n" +
             "\t\t" + serviceCompleteCounter + "\n" +
             "\t\t" + dropConnectionCounter + "\n" +
             "\t\t" + selectIvrCounter + "\n" +
             "\t\t" + billingInfoCounter + "\n" + 
             "\t\t" + continueProcessingCounter + "\n" +
             "\t\t" + playMessageCounter + "\n" + 
             "\t\t" + playAndCollectCounter + "\n" + 
             "\t\t" + playAndRecordCounter + "\n" +
             "\t\t" + ivrCancelCounter + "\n" +
             "\t\t" + manageAudioCounter + "\n" +
             "\t\t" + selectRouteCounter + "\n" +
             "\t\t" + cancelRouteCounter + "\n" +
             "\t\t" + startTimerCounter + "\n" +
             "\t" + "FT Counters:" + "\n" +
             "\t\t" + changeCCMCounter + "\n" +
             "\t\t" + replayCallCounter + "\n" +
             "\t\t" + ftAuditAckCounter + "\n" +
             "\t\t" + compositeEventMsgCounter + "\n" +
             "\t\t" + bulkEventProcessedCounter + "\n" +
             "\t" + "Forced drop call Counter: " + "\n" +
             "\t\t" + dropCallCounter + "\n" +
             "\t" + "Admin Messages: " + "\n" +
             "\t\t" + flowControlCounter + "\n" +
             "\t\t" + eventFilterCounter + "\n" +
             "\t\t" + loadFactorCounter  + "\n" +
             "----" + "\n";
   }
    
    /**
     * Constructor. Sets the trace handle.
     */
    public bpCCMP() throws Exception {
        ccmProxyState=3;

        MaxNoOfThreads = new String( ParameterName.SLEE_MAX_CCMP_THREAD_COUNT );
        CallEventQSize = new String( ParameterName.SLEE_MAX_CALL_EVENT_QUEUE_SIZE ) ;
		  CCMId = new String ( ParameterName.CCM_ID ) ;
        traceService = BaseContext.getTraceService();
	     usageService = BaseContext.getUsageService();
		  dbaccessService = BaseContext.getDbAccessService();
        perfParams = SleeInternalContext.getPerfParams();
        if ( selfRef == null )
            selfRef = this;
        else{
            System.out.println("Multiple CCMP creation.\nStack:\n");
            (new Throwable()).printStackTrace();
            System.exit(1);
        }
        bpMsgBufHandler.setTraceService(traceService);
    }
    
    public void setConfigRepository(ConfigRepository configRepository) {
        this.configRepository = configRepository;
    }
    
    public int getCallTableSize() {
        return CallReferenceTable.size();
    }
	public boolean doesCallExist( String callId ) {
	    if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "doesCallExist()", "Entering with call ID = " + callId);
		boolean retval = CallReferenceTable.containsKey( callId );
		if ( !retval ) {
	    	if ( 2 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(2, -1, "bpCCMP.java", "doesCallExist()", " -- it DOES NOT");
		} else {
	    	if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "doesCallExist()", " -- DOES exist. call ID = " + callId);
		}
		return retval;
	}

	// Part of ProbeUser interface
	public String inputString(String aString) {
		if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "inputString()", "Entering with " + aString);
		String output1 = new String("");
		if (aString.indexOf("get-event-message") >= 0) {
			String out = output1;
			out += "Call counters: \n\n";
			out += eventCounter + "\n" +
					 compositeOperationCounter + "\n" +
					 deleteHistoryAckCounter + "\n" +
					 "\n" +
					 createConnectionCounter + "\n" + 
					 deleteHistoryCounter + "\n" + 
					 routeCallCounter + "\n" + 
					 releaseCallCounter + "\n" + 
					 serviceCompleteCounter + "\n" + 
					 dropConnectionCounter + "\n" +
					 selectIvrCounter + "\n" +
					 billingInfoCounter + "\n" +
					 continueProcessingCounter + "\n" +
					 playMessageCounter + "\n" +
					 playAndCollectCounter + "\n" +
					 playAndRecordCounter + "\n" +
					 ivrCancelCounter + "\n" +
					 manageAudioCounter + "\n" +
					 selectRouteCounter + "\n" +
					 cancelRouteCounter + "\n" +
					 startTimerCounter + "\n";
			out += "\n\nFT Counters: \n\n";
			out += changeCCMCounter + "\n" +
					 replayCallCounter + "\n" +
					 ftAuditAckCounter + "\n" +
					 "\n" +
					 compositeEventMsgCounter + "\n" +
					 bulkEventProcessedCounter;
			out += "\n\nForced drop call Counter: \n\n";
			out += dropCallCounter + "\n";
			out += "\n\nAdmin Messages: \n\n";
			out += flowControlCounter + "\n" +
					 eventFilterCounter + "\n" +
					 loadFactorCounter;
			out += "\n";
			output1 = out;
		} else if (aString.indexOf("get-call-count") >= 0) {
			output1 = CallReferenceTable.size() + " | " + System.currentTimeMillis() + "\n";
		} else if (aString.indexOf("get-call-ids") >= 0) {
			output1 = "CALL ID LIST DUMP FROM TELNET PROBE START\n";
			output1 += ""+CallReferenceTable.keySet();
			output1 += "CALL ID LIST DUMP FROM TELNET PROBE END\n";
			System.out.println(output1);
			output1 = "The Call Ids are printed rexec file\n";
		} else if ( aString.indexOf("get-baytalk-params") >= 0 ) {
    		output1 = "" + BayTalk;
			System.out.println( output1 );
		} else if ( aString.indexOf("get-detail-count") >= 0 ) {
			output1 = ResourceAdaptorAdapter.getLogDetails();
		} else if ( aString.indexOf("dialout") >= 0 ) {
         Thread.currentThread().setName("telnetiface");
		   if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "inputString()", "dialout... Creating new bpEvent");
			bpEvent event = new bpEvent();
			event.msgType = 1;
			event.srcId = -1;
			event.destId = -1;
			event.majSeq = 1;
			event.minSeq = 1;
			event.timestamp = 0;
			event.eventBitSet = 0;
			event.callId = new String("dummy_dialout_test_call");
			event.callIdLen = (short)event.callId.length();
			event.connId = -1;
			event.ivrFlag = false;
			event.eventId = 32768;
			event.eventType = true;
			event.cause = 0;
			event.providerType = 2;
			event.selectiveLoggingIndicator = 0;
			event.criteriaId = 0; 
			event.testTraceCallFlag = 0;
			event.eventSpecificAttributeMask = 0;
			event.optionalAttributeMask = 0;
			event.targetAddress = "35007";
			event.typeOfTAddress = 2;
			event.natureOfTAddress = 1;

			int eventProc = 2;
			if ( event.eventType )
				eventProc = 1;
			
			if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "inputString()", "dialout... Creating new sleeCallEvent");
			SleeCallEventImpl sleeCallEvent = null;
			try {
				JccCallImpl dummyCall = new JccCallImpl( new String("dummy_dialout_test_call"), 0, this, INVALID_CCM_ID );
				JccConnectionImpl dummyConn = new JccConnectionImpl(false);
	    		dummyConn.restoreTransients( this, traceService, getDispRef() );
				dummyConn.setOriginatingAddressStruct( new Address() );
				dummyConn.setDialledAddressStruct( new Address() );
				dummyConn.setTargetAddressStruct( new Address() );
				dummyConn.setRedirectingAddressStruct( new Address() );
				dummyConn.setOriginatingAddress( new String("") );
				dummyConn.setTargetAddress( new String("35007") );
				dummyConn.setDialledAddress( new String("") );
				dummyConn.setRedirectingAddress( new String("") );
				dummyConn.setTrunkId( 0 );
				sleeCallEvent = new SleeCallEventImpl( new SessionEventID( getResourceAdaptorID(), event.eventId ).getEventHashValue(), eventProc, event.connId, event.cause, dummyCall, null, dummyConn, 
																				event.returnParam, event.statusCode, false, event.timestamp );
	    	} catch ( Exception e ) { e.printStackTrace(); }
			try {
	    		if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "inputString()", "dialout... calling fireSyncEvent on dispatcher");
				dispRef.fireSynchronousEvent( sleeCallEvent );
			} catch ( AddressNotSubscribedException e ) {
				e.printStackTrace();
	    		if ( 1 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(1, -1, "bpCCMP.java", "inputString()", "Address 35007 not subscribed");
			} catch ( Exception e ) {
				e.printStackTrace();
	    		if ( 1 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(1, -1, "bpCCMP.java", "inputString()", "Error firing synchronouse event");
			}
		} else if (aString.indexOf("get-map-counts") >= 0) {
			output1 = "\tMAP-NAME\t|\tCOUNT\n";
			output1 += "\t--------------------------------\n";
         output1 += "\tSECInstanceMap\t\t" + dispRef.getSECInstanceMap().size() + "\n";
         output1 += "\tServiceInfoMap\t\t" + dispRef.getServiceInformationMap().size() + "\n";		
		} else if (aString.indexOf("get-checkpoint-message-count") >= 0) {
        output1 = "Checkpoint Message Total Count = "+MessageReceiver.getInstance().getCheckpointMessageCount();
      } else if (aString.indexOf("get-checkpoint-message-sender-id") >= 0) {
         Hashtable cpMsgMap = MessageReceiver.getInstance().getCheckpointMessageMap();
         output1 += "\nCheckpoint Messages are received from following Senders:\n";
         Object[] senderId = (Object[])cpMsgMap.keySet().toArray();
         for(int i=0; i<senderId.length; i++){
           output1 += i+".\t"+(String)senderId[i]+"\n";
         }
      } else if (aString.indexOf("get-checkpoint-message-from-sender") >= 0) {         
         Hashtable cpMsgMap = MessageReceiver.getInstance().getCheckpointMessageMap();
         StringTokenizer st = new StringTokenizer(aString);
         st.nextToken(); //ignore the command
         String sender = (String)st.nextToken(); //sender-id
         Hashtable senderMap = (Hashtable)cpMsgMap.get(sender) ;
         if(null == senderMap){
						output1 = "Sender "+sender+" does not exist.";
         }
         else{
            output1 += "\nCall-ID of the Checkpoint Messages from the Sender "+sender+" is as follows:\n";
            Object[] callId = senderMap.keySet().toArray();
            for(int i=0; i<callId.length; i++){
               output1 += (i)+".\t"+(String)callId[i]+"\n";
            }
            System.out.println(output1);
         }
      } else if (aString.indexOf("get-checkpoint-message-from-all") >= 0) {
         Hashtable cpMsgMap = MessageReceiver.getInstance().getCheckpointMessageMap();
         Object[] senderId = cpMsgMap.keySet().toArray();
         for(int i=0; i<senderId.length; i++){
            output1 += "\n\nCall-ID of the Checkpoint Messages from the Sender "+(String)senderId[i]+" is as follows:\n";
            Hashtable senderMap = (Hashtable)cpMsgMap.get((String)senderId[i]) ;
            Object[] callId = senderMap.keySet().toArray();
            for(int j=0; j<callId.length; j++){
               output1 += (j)+".\t"+(String)callId[j]+"\n";
            }
         }
         System.out.println(output1);
      }else {
			output1 = "Usage : get-call-ids | get-call-count | get-event-message | get-baytalk-params | get-detail-count | get-map-counts | get-checkpoint-message-count | get-checkpoint-message-sender-id | get-checkpoint-message-from-sender <sender-id>| get-checkpoint-message-from-all | help (for more commands)" + "\n";
		}
		if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "inputString()", "Leaving");
		return output1;
	}
}
