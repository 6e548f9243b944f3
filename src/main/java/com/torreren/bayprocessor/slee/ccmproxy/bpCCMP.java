/*
 * Bridges CCM connections and the SLEE generic dispatcher as a single call resource adaptor. A
 * pool of bpEventThread workers reads batches of messages through bpFTClient, turns each into a
 * bpEvent with bpMsgBufHandler and routes it by message type. The handlers create, advance,
 * replay, reconcile or delete JccCallImpl objects kept in the static CallReferenceTable. Outgoing
 * operations go through the preparePacketFor* methods, which stamp the call's major and minor
 * sequence numbers and then either send at once or, for logged calls, queue the packet until
 * dispatchComposite sends one combined packet. ccmProxyState enforces the lifecycle order:
 * initialize needs state 3 and leaves 1, start needs 1 and leaves 2, stop needs 2 and returns to
 * 1, and shutdown needs 1 and returns to 3. Checkpoint messages to a standby, role changes through
 * SleeFaultManager, and a telnet probe feeding inputString complete the fault-tolerance and
 * diagnostic paths.
 */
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
import RSIEmsTypes.ComponentSubType;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptor;
import com.torreren.bayprocessor.slee.sleeft.common.SleeFaultManager;
import com.torreren.bayprocessor.slee.util.ThreadMonitor;
import com.torreren.utils.telnetprobe.TelnetProbe;
import java.util.TreeSet;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.FTScenario;
import com.torreren.bayprocessor.slee.common.ServiceData;
import com.torreren.bayprocessor.slee.common.SleeDescriptor;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionController;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionControllerImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.Session;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionData;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointContext;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointMessage;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactory;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactoryImpl;
import com.torreren.bayprocessor.slee.sleeft.common.MessageSender;
import java.sql.SQLException;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.baytalk.btMessage;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState;
import java.util.Calendar;
import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorEventDeregInfo;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorEventRegInfo;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;
import com.torreren.bayprocessor.slee.genericdispatcher.EventProcInfo;
import jain.application.services.jcc.JccCall;
import jain.application.services.jcc.RoutingInfo;
import com.torreren.bayprocessor.slee.sleeft.common.MessageThread;

// CCM proxy resource adaptor.
public class bpCCMP
        extends    ResourceAdaptorAdapter
        implements ResourceAdaptorSLEEInterface,
                   bpEventTypeDef,
                   bpMessageTypeDef ,
                   ProbeUser,
		   ThreadOwner {
	 /**
	  * Set in initialize only when SLEE_BULKCHECKPOINT_ENABLED parses to exactly 1; a failure in
	  * either bulk checkpoint parse resets it to false. While false, startBulkCheckpointing
	  * returns without touching any call.
	  */
	 private boolean isBulkCheckpotingEnabled = false;
	 /**
	  * Number of seconds startBulkCheckpointing sleeps on its calling thread before it walks the
	  * call table. initialize turns a configured 0, or any parse failure, into 180.
	  */
	 private int bulkCPWaitTime = 0;
	 /**
	  * Serves as both the overlap guard and the stop signal for bulk checkpointing.
	  * startBulkCheckpointing sets it before its loop, tests it before each call and clears it at
	  * the end; stopBulkCheckpointing clears it to end the loop early.
	  */
	 private boolean bulkCPInProgress = false;
	 /**
	  * While true, getCall still builds objects for unknown call IDs but marks them for soft
	  * shutdown and leaves them out of CallReferenceTable, so the active-call counters are not
	  * incremented for them.
	  */
	 private boolean isSoftShutdownInProgress = false;
    public static final int CCM = 2;
	 /**
	  * Same value that getCall and createSession use to mean that no CCM is assigned yet. A call
	  * created with it takes its CCM id from the first later getCall that names a different id.
	  */
	 public static final int INVALID_CCM_ID = (int)99999L;
	 
	 /**
	  * Holds the configuration key, not the thread count itself; initialize passes it to
	  * configRepository.getValue to read the worker pool size. CallEventQSize and CCMId below work
	  * the same way.
	  */
	 String MaxNoOfThreads;
	 String CallEventQSize;
	 /**
	  * CCM ids this proxy connects to, in configuration order. In FT mode 3 the array holds one id
	  * from the agent; otherwise it comes from the comma-separated value stored under CCMId.
	  */
	 String [] CCMIds;
	 String CCMId;
    /**
     * Subsystem id as read from SUBSYSTEM_ID. Its int form in iCCMPId goes to
     * bpMsgBufHandler.setSleeID and to the bpFTClient constructor.
     */
    String CCMPId;
	 int iCCMPId;
	 /**
	  * Read from PERF_TIME_PERIOD in initialize; keeps 5000 when the value is missing or not
	  * numeric. Runtime changes go to perfParams through updateConfiguration, not to this field.
	  */
	 int perfTimePeriod = 5000;
    /**
     * Size of the event thread pool. initialize raises configured values below 2 to 2, and
     * threadExpired uses this value as the base of the minimum-alive calculation.
     */
    private int numOfThreads = 2;
    /**
     * Starts equal to numOfThreads. threadExpired decrements it for each expired bpEventThread and
     * compares it with numOfThreads * percentageMinEventAckThreads / 100.
     */
    private int numOfActiveEventThreads = 2;
	 /**
	  * Timeout handed to every bpEventThread, both through its constructor and through
	  * setTimeoutTime after the thread starts.
	  */
	 private long eventAckThreadsTimeoutTime = 120;
    /**
     * Percentage of the pool that must stay alive. For example, with 4 threads and 50 percent the
     * minimum is 2, so threadExpired asks for a restart once expiries bring the active count down
     * to 2.
     */
    private int percentageMinEventAckThreads = 50;
    /**
     * Event queue size given to every new call object in getCall. initialize raises configured
     * values below 20 to 20 and falls back to 20 when the value is not numeric.
     */
    private int callEventQSize = 20;
    /**
     * Read as a Boolean string in initialize and updateConfiguration; any text other than "true",
     * ignoring case, gives false. It is exposed through isSleeCheckpointing.
     */
    private boolean sleeCheckpointing;
    /**
     * Parsed the same way as sleeCheckpointing from ISC_REQUIRED and exposed through
     * isIscRequired.
     */
    private boolean iscRequired;

    /**
     * Number of currently active event threads.
     */
    volatile int activeThreadCount;

    /**
     * Must be set through setConfigRepository before initialize, because every parameter read in
     * initialize goes through it.
     */
    ConfigRepository configRepository;
    /**
     * Taken from BaseContext in the constructor and taken again in restoreSession; every trace
     * call in this class goes through it.
     */
    TraceService traceService=null;
	 UsageService   usageService;	 
    /**
     * Obtained from SleeInternalContext in initialize and passed to bpFTClient. stop sets it to
     * null, so the get-baytalk-params probe then prints "null".
     */
    BTkInterface BayTalk;

    bpMsgBufHandler  msgBufHandler = new bpMsgBufHandler();
    
    /**
     * Lifecycle state: 3 before initialize and after shutdown, 1 after initialize and after stop,
     * and 2 after start. Each lifecycle method throws SleeException when called in any other
     * state.
     */
    private int      ccmProxyState;
	
	/**
	 * Set through setResourceAdaptorID. formatEventRegInfo compares its type and its major and
	 * minor versions with each registration's adaptor id, so it must be set before any
	 * registration is formatted.
	 */
	private ResourceAdaptorID resourceAdaptorId;
	/**
	 * Created with numOfThreads slots in initialize, filled and started in start, and set to null
	 * by stop.
	 */
	MonitoredThread [] eventThreadPool;
	/**
	 * Every outgoing packet and every incoming message batch passes through this client. It is
	 * built in initialize, started in start and shut down in stop.
	 */
	bpFTClient	ftClient;
	/**
	 * Used by stop to move the database access component to state 2 when calls remain after the
	 * shutdown wait.
	 */
	DbAccessService dbaccessService;
	PerfParams perfParams;
	final long ONE_STEP_WAIT_TIME_FOR_SHUTDOWN = 3000;
	/**
	 * Upper bound in milliseconds that stop waits for CallReferenceTable to empty, checked in 3000
	 * ms steps. SHUTDOWN_TIME can override it in initialize and in updateConfiguration.
	 */
	long TOTAL_WAIT_TIME_FOR_SHUTDOWN = 180000; // 3 min
	/**
	 * Declared volatile so the worker threads see stop's write. It is checked after each receive
	 * and in the drain loop of processEventMsg, and initialize clears it so a re-initialized
	 * proxy's new threads do not exit at once.
	 */
	volatile boolean shutdownFlag = false;
    
    /**
     * Prefix of the IDs built by createSessionId; it is also published as the signalling address
     * in initialize. When it is null, the prefix is left out.
     */
    String nwIpAddress = null;
	
	/**
	 * Static counter shared by every createSessionId call. It is incremented under seqnumSyncObj
	 * so that two IDs made in the same millisecond still differ.
	 */
	private static int seqnum = 0;
	private static Object seqnumSyncObj = new Object();
	
	/**
	 * getCall builds a JccCall1_0Impl when this is 1 and a JccCallImpl otherwise. It is set from
	 * DEFAULT_CALL_API_VERSION and keeps its previous value when that parameter does not parse.
	 */
	static int CALL_API_VERSION = 0;	// API version for Call objects...
    
    // Call reference table, keyed by call ID.
    private static Hashtable CallReferenceTable;
    
    /* Reference to Dispatcher Impl and EventReg mgr*/
    DispatcherImpl dispRef;
    /**
     * Taken from the dispatcher in initialize. getEventRegInfo reads the current event
     * registrations from it.
     */
    EventRegMgr eventRegMgrRef;

    /**
     * The only instance. The constructor ends the JVM when this is already set.
     */
    public static bpCCMP selfRef = null;

    /**
     * Counters marked "<-" count messages received from the CCM and are incremented by
     * bpEventThread.run. Those marked "->" count packets this proxy builds and are incremented in
     * the matching prepare methods.
     */
    BPCounter eventCounter                 = new BPCounter( "<- Events"             );
    BPCounter deleteHistoryAckCounter      = new BPCounter( "<- DeleteHistoryAck"   );
    BPCounter changeCCMCounter             = new BPCounter( "<- ChangeCCM"          );
    BPCounter replayCallCounter            = new BPCounter( "<- ReplayCall"         );
    BPCounter compositeEventMsgCounter     = new BPCounter( "<- CompositeEvent"     );
    BPCounter dropCallCounter              = new BPCounter( "<- DropCall"           );
    /**
     * Incremented by preparePacketForFTAck for every FT acknowledgement, including those sent
     * during change-CCM reconciliation and replay requests.
     */
    BPCounter ftAuditAckCounter            = new BPCounter( "-> FT Audit reply"     );
    /**
     * Incremented by preparePacketForAck, the acknowledgement sent after each bulk replay.
     */
    BPCounter bulkEventProcessedCounter    = new BPCounter( "-> Bulk Event Processed" );
    /**
     * Incremented by preparePacketForBlockNewCalls even when the FT mode 3 negotiation check then
     * returns without sending.
     */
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
   
   /**
    * Builds a multi-line snapshot of the session count and the counters, each counter rendered
    * through its own toString. It reads CallReferenceTable, so it needs initialize to have run.
    */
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
        // State 3 is the only state initialize accepts, so a fresh proxy has to be initialized
        // before anything else.
        ccmProxyState=3;

        // Only the parameter keys are stored here; initialize looks up their values.
        MaxNoOfThreads = new String( ParameterName.SLEE_MAX_CCMP_THREAD_COUNT );
        CallEventQSize = new String( ParameterName.SLEE_MAX_CALL_EVENT_QUEUE_SIZE ) ;
		  CCMId = new String ( ParameterName.CCM_ID ) ;
        traceService = BaseContext.getTraceService();
	     usageService = BaseContext.getUsageService();
		  dbaccessService = BaseContext.getDbAccessService();
        perfParams = SleeInternalContext.getPerfParams();
        // Allows a single instance: a second construction prints a stack trace and ends the JVM
        // with status 1, so selfRef always refers to the first proxy.
        if ( selfRef == null )
            selfRef = this;
        else{
            System.out.println("Multiple CCMP creation.\nStack:\n");
            (new Throwable()).printStackTrace();
            System.exit(1);
        }
        // The message buffer handler's methods are used statically, so it receives the trace
        // service once, here.
        bpMsgBufHandler.setTraceService(traceService);
    }
    
    public void setConfigRepository(ConfigRepository configRepository) {
        this.configRepository = configRepository;
    }
    
    /**
     * Reads the static call table, so it needs initialize to have run.
     */
    public int getCallTableSize() {
        return CallReferenceTable.size();
    }
	/**
	 * Exact-key lookup in CallReferenceTable; both outcomes are traced, and only the lookup result
	 * is returned.
	 */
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
		// Telnet probe entry. Commands are matched by substring in a fixed order, so input
		// containing several command words runs only the first matching branch; anything unmatched
		// returns the usage text.
		if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "inputString()", "Entering with " + aString);
		// The later branches append to this string, so it has to start empty rather than null.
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
			// The reply has the form "count | epoch-millis", for example "12 | 1700000000000", so
			// successive polls can be lined up in time.
			output1 = CallReferenceTable.size() + " | " + System.currentTimeMillis() + "\n";
		} else if (aString.indexOf("get-call-ids") >= 0) {
			// The full ID list can be large, so it goes to standard output and the telnet client
			// gets only a short notice.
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
         // Renames the telnet handler thread, so traces from the synthetic call below carry the
         // name telnetiface.
         Thread.currentThread().setName("telnetiface");
		   if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "inputString()", "dialout... Creating new bpEvent");
			// Builds a synthetic incoming call event with a fixed call ID and target address
			// 35007, then fires it synchronously through the dispatcher as if a CCM had offered
			// that call.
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

			// Blocking events map to 1 and non-blocking ones to 2, the same mapping
			// formatEventRegInfo uses when it reads eventProc == 1 as blocking.
			int eventProc = 2;
			if ( event.eventType )
				eventProc = 1;
			
			if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "inputString()", "dialout... Creating new sleeCallEvent");
			SleeCallEventImpl sleeCallEvent = null;
			try {
				// The test call is given INVALID_CCM_ID and is never put in CallReferenceTable.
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
				// The event hash combines this adaptor's id with event id 32768, so the dispatcher
				// routes the event as one of this adaptor's event types.
				sleeCallEvent = new SleeCallEventImpl( new SessionEventID( getResourceAdaptorID(), event.eventId ).getEventHashValue(), eventProc, event.connId, event.cause, dummyCall, null, dummyConn, 
																				event.returnParam, event.statusCode, false, event.timestamp );
	    	} catch ( Exception e ) { e.printStackTrace(); }
			try {
	    		if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "inputString()", "dialout... calling fireSyncEvent on dispatcher");
				// An AddressNotSubscribedException is reported as address 35007 having no
				// subscription; any other failure is traced as a firing error. In both cases the
				// probe still returns its (empty) output.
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
         // Prints the sizes of the dispatcher's service execution controller map and service
         // information map.
         output1 += "\tSECInstanceMap\t\t" + dispRef.getSECInstanceMap().size() + "\n";
         output1 += "\tServiceInfoMap\t\t" + dispRef.getServiceInformationMap().size() + "\n";		
		} else if (aString.indexOf("get-checkpoint-message-count") >= 0) {
        output1 = "Checkpoint Message Total Count = "+MessageReceiver.getInstance().getCheckpointMessageCount();
      } else if (aString.indexOf("get-checkpoint-message-sender-id") >= 0) {
         // The checkpoint message map is keyed by sender ID; each value is itself a Hashtable
         // keyed by call ID.
         Hashtable cpMsgMap = MessageReceiver.getInstance().getCheckpointMessageMap();
         output1 += "\nCheckpoint Messages are received from following Senders:\n";
         Object[] senderId = (Object[])cpMsgMap.keySet().toArray();
         for(int i=0; i<senderId.length; i++){
           output1 += i+".\t"+(String)senderId[i]+"\n";
         }
      } else if (aString.indexOf("get-checkpoint-message-from-sender") >= 0) {         
         Hashtable cpMsgMap = MessageReceiver.getInstance().getCheckpointMessageMap();
         // The command must be followed by a sender ID as its second whitespace-separated token;
         // the first token, the command itself, is skipped.
         StringTokenizer st = new StringTokenizer(aString);
         st.nextToken(); //ignore the command
         String sender = (String)st.nextToken(); //sender-id
         Hashtable senderMap = (Hashtable)cpMsgMap.get(sender) ;
         // An unknown sender gives a one-line notice instead of a listing.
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
         // Lists every sender's call IDs in one string, which is also printed to standard output.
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
			// Returned for any input that matches none of the command substrings above.
			output1 = "Usage : get-call-ids | get-call-count | get-event-message | get-baytalk-params | get-detail-count | get-map-counts | get-checkpoint-message-count | get-checkpoint-message-sender-id | get-checkpoint-message-from-sender <sender-id>| get-checkpoint-message-from-all | help (for more commands)" + "\n";
		}
		if ( 0 >= TraceServiceImpl.getCurrentLevel())	traceService.trace(0, -1, "bpCCMP.java", "inputString()", "Leaving");
		return output1;
	}
		
	/**
	*Initializes the ccm proxy module
	*/
	public void initialize() throws SleeException {
        
		// Reads configuration, builds the call table, the thread pool array and the FT client,
		// links to the dispatcher and opens the telnet probe. It runs only from state 3 and leaves
		// state 1. Each optional parameter is parsed in its own try block, so one bad value only
		// leaves its own field at the default.
		traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"initialize()","Entering initialize()....");
        // Registration with SleeInternalContext happens before the state check, so even a rejected
        // call replaces the registered proxy.
        SleeInternalContext.setCCMProxy(this);
		if ( ccmProxyState == 3) {
			// stop leaves shutdownFlag true, so clearing it here keeps the threads started after a
			// re-initialization from exiting at once.
			shutdownFlag = false;  
            try {
                // new Boolean(String) yields true only for "true", ignoring case, so an unexpected
                // text silently disables checkpointing. The catch covers failures of the
                // repository lookup itself.
                sleeCheckpointing = new Boolean(configRepository.getValue(ParameterName.IS_SLEE_CHECKPOINTING)).booleanValue();
            }
            catch (Exception e){
                if (2 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for parameter "
	                        +ParameterName.IS_SLEE_CHECKPOINTING);
       	        }
					sleeCheckpointing = false;
            }
			try {
                iscRequired = new Boolean(configRepository.getValue(ParameterName.ISC_REQUIRED)).booleanValue();
            }
            catch (Exception e){
                if (2 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for parameter "
	                        +ParameterName.ISC_REQUIRED);
                }
                    iscRequired = false;
            }
		
			try{
				// On failure the previous value stays, 5000 on first initialization.
				perfTimePeriod = Integer.parseInt(configRepository.getValue(ParameterName.PERF_TIME_PERIOD));
			} catch(Exception e) {
                if (2 >= TraceServiceImpl.getCurrentLevel()) {
                	traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for parameter "
                        +ParameterName.PERF_TIME_PERIOD);
                }
			}
		
			try{
				// A non-numeric value keeps the default of 120 and is traced unconditionally at
				// level 2.
				this.eventAckThreadsTimeoutTime = Long.parseLong(configRepository.getValue(ParameterName.EVENT_ACK_THREADS_TIMEOUT_TIME));
		    	traceService.trace(2, -1, "bpCCMP.java", "initialize()","Parameter EVENT_ACK_THREADS_TIMEOUT_TIME =" +eventAckThreadsTimeoutTime);
			} catch(Exception e) {
	            traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for parameter "
	                        +ParameterName.EVENT_ACK_THREADS_TIMEOUT_TIME);
			}
 			
			try{
				// Kept at 50 when unparsable. threadExpired divides by 100 using integer
				// arithmetic.
				this.percentageMinEventAckThreads = Integer.parseInt(configRepository.getValue(ParameterName.PERCENTAGE_MIN_EVENT_ACK_THREADS_REQUIRED));
		    	traceService.trace(2, -1, "bpCCMP.java", "initialize()","Parameter PERCENTAGE_MIN_EVENT_ACK_THREADS_REQUIRED ="
						+percentageMinEventAckThreads);
			} catch(Exception e) {
                    traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for parameter "
	                        +ParameterName.PERCENTAGE_MIN_EVENT_ACK_THREADS_REQUIRED);
			}

			try{
				// Replaces the default stop wait of 180000 ms when the parameter parses as a long.
				TOTAL_WAIT_TIME_FOR_SHUTDOWN = Long.parseLong(configRepository.getValue(ParameterName.SHUTDOWN_TIME));
			} catch(Exception e) {
                    if (2 >= TraceServiceImpl.getCurrentLevel()) {
                    	traceService.trace(2, -1, "bpCCMP.java" , "initialize()", "Unrecognized value  received for parameter " +
	                        ParameterName.SHUTDOWN_TIME);
                    }
			}

			try{
				// For example, a configured 1 becomes 2 and a configured 8 stays 8.
				String valStr = configRepository.getValue(this.MaxNoOfThreads);
				this.numOfThreads = Integer.parseInt(valStr);		
				if( numOfThreads < 2)
					numOfThreads = 2;			
			} catch(NumberFormatException nfe) {
			if (2 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for OID "
							+this.MaxNoOfThreads);
			}
            // Runs only on a parse failure: the thread monitor's maximum is set from numOfThreads,
            // which still holds its previous value (2 on first initialization) because the failed
            // assignment did not run, and the pool size becomes 2.
            ThreadMonitor.setMaxThreadCount(numOfThreads);
			numOfThreads = 2;
			}
			try{
				// Values below 20 are raised to 20; for example, 5 becomes 20 and 50 stays 50.
				String valStr = configRepository.getValue(this.CallEventQSize);
				this.callEventQSize = Integer.parseInt(valStr);		
				if( callEventQSize < 20)
					callEventQSize = 20;	
			System.out.println("Call Q Size "+this.callEventQSize);
			} catch(NumberFormatException nfe) {
				this.callEventQSize = 20;
				if (2 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value received for OID "
						+this.CallEventQSize);
				}
		    
			}
            if (0 >= TraceServiceImpl.getCurrentLevel()) {
               traceService.trace(0, -1, "bpCCMP.java","initialize()","configRepository.getValue(CCMId: "+CCMId+" ) is "+configRepository.getValue(CCMId));
		    }
            try {
	            // The field is static, so this value also governs which call class getCall builds
	            // for every later call.
	            CALL_API_VERSION = Integer.parseInt(configRepository.getValue(ParameterName.DEFAULT_CALL_API_VERSION));
            }
            catch (Exception e){
                if (2 >= TraceServiceImpl.getCurrentLevel()) {
                       traceService.trace(2, -1, "bpCCMP.java","initialize()",
							"Unrecognized value received for parameter "+ParameterName.DEFAULT_CALL_API_VERSION);
                }
            }
            if (2 >= TraceServiceImpl.getCurrentLevel()) {
                   traceService.trace(2, -1, "bpCCMP.java","initialize()","CALL_API_VERSION  is "+CALL_API_VERSION);
            }
			// In FT mode 3 the single CCM id is the CMM component the agent reports for this host,
			// queried with an empty host name. It is also stored as this SLEE's own CCM id, which
			// resourceStateChangedToRunning, resourceStateChangedToStopped and btConnectionUpdate
			// compare against.
			if ( SleeInternalContext.getSleeFTMode() == 3) {
                String hostName = "";
                long myCCMId = SleeInternalContext.getAgent().getComponentsOnHost(hostName,ComponentSubType.Subsystem_CMM);
                CCMIds = new String[1];
                CCMIds[0]=""+myCCMId;
         	    SleeInternalContext.setMyCCMComponentID(""+myCCMId);
            }else{
			    // Outside FT mode 3 the CCM_ID value is split as a comma-separated list; each
			    // entry is checked as an int further down.
			    CCMIds = Utilities.parseCSVString(configRepository.getValue(CCMId));
            }
            
            for(int i=0;i<CCMIds.length;i++){
             traceService.trace(0, -1, "bpCCMP.java","initialize","CCM IDs to connect with : "+CCMIds[i]);
            }
            try{
            	// Bulk checkpointing is enabled only when the flag is exactly 1. A wait time of 0
            	// becomes 180 seconds, and any exception in either parse disables the feature and
            	// sets the wait to 180.
            	int bulkCPAllowed = Integer.parseInt(configRepository.getValue(ParameterName.SLEE_BULKCHECKPOINT_ENABLED));
             	isBulkCheckpotingEnabled = (bulkCPAllowed == 1) ? true : false;
        		bulkCPWaitTime = Integer.parseInt(configRepository.getValue(ParameterName.SLEE_BULKCHECKPOINT_WAITTIME));
				if(0 == bulkCPWaitTime){
					bulkCPWaitTime = 180; 
				}
				traceService.trace(0, -1, "bpCCMP.java","initialize","BulkCheckpoint Flag = "+isBulkCheckpotingEnabled+ " BulkCheckpoint Wait Time = "+bulkCPWaitTime);
			}catch(Exception ex){
            	ex.printStackTrace();
            	isBulkCheckpotingEnabled = false;
            	bulkCPWaitTime = 180;
            }
			// No try block here: a missing or non-numeric SUBSYSTEM_ID throws out of initialize
			// while the state is still 3, so initialize can be retried.
			CCMPId = configRepository.getValue(ParameterName.SUBSYSTEM_ID);
			this.iCCMPId = Integer.parseInt(CCMPId);

			bpMsgBufHandler.setSleeID(this.iCCMPId);
			nwIpAddress = configRepository.getValue(ParameterName.NW_IP_ADDRESS);
			// A missing address is only traced; it is still published, and createSessionId then
			// builds IDs without a prefix.
			if (nwIpAddress == null || nwIpAddress.length() == 0)
			if (2 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(2, -1, "bpCCMP.java","initialize()","SLEE nw ip address unavailable");
			}
			SleeInternalContext.setSignalingIPAddress(nwIpAddress);

			// A new table is created on every initialize, so entries left from an earlier run are
			// dropped. The capacity of 100000 avoids rehashing under heavy call load.
			CallReferenceTable = (Hashtable)new Hashtable(100000);
			eventThreadPool = new MonitoredThread[numOfThreads];         
            
            // Both active-thread counters restart at the pool size, so threadExpired's minimum
            // check starts from a full pool.
            numOfActiveEventThreads = numOfThreads;
            
            //setting active thread count to numOfThreads
            activeThreadCount  = numOfThreads;
			
            BayTalk = SleeInternalContext.getBayTalk();	
			
            // Every CCM id must parse as an int. The first bad one throws SleeException before
            // bpFTClient is built, leaving the state at 3.
            int ccmids[] = new int[CCMIds.length];
        for(int idx=0;idx<CCMIds.length;idx++) {
        try {
			ccmids[idx] = Integer.parseInt(CCMIds[idx]);
		}catch(Exception exp){
			traceService.trace(0, -1, "bpCCMP.java", "initialize()", "Invalid CCMID " + CCMIds[idx]);
		throw new SleeException("Invalid CCMID "+ CCMIds[idx]); 
		}
		}
			// The client is created here but is not started until start().
			ftClient = new bpFTClient(this, iCCMPId, ccmids , BayTalk, traceService);
            
		
			// State 1 is set before the dispatcher lookup and the telnet probe. If either of those
			// throws, initialize cannot be repeated; only start or shutdown are accepted.
			ccmProxyState = 1;

			//
			// Setup reference to generic dispatcher.
			//
			dispRef = SleeInternalContext.getGenericDispatcher();
            // Requires the generic dispatcher to be registered in SleeInternalContext before
            // initialize runs.
            eventRegMgrRef = dispRef.getEventRegMgrRef();
		
			// The telnet probe listens on fixed port 23233 with the prompt "SLEE> ", and its
			// commands arrive in inputString.
			int port = 23233;
   
           		if(0 >= TraceServiceImpl.getCurrentLevel())
            	traceService.trace(0, -1, "bpCCMP.java","initialize()","LOADED->RUNNING : Creating telnet probe");
            	TelnetProbe tp = new TelnetProbe(this);
            	tp.initialize(port, new String("SLEE> "));
            	if(0 >= TraceServiceImpl.getCurrentLevel())
            	traceService.trace(0, -1, "bpCCMP.java","initialize()","Created telnet probe");

            	if(0 >= TraceServiceImpl.getCurrentLevel())
            	traceService.trace(0, -1, "bpCCMP.java","initialize()","CCMP state changed from STOPPED->READY");
	
			if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java" , Thread.currentThread().getName()+"initialize()","Exiting initialize()....");
		} else {
			throw new SleeException("this CCMP state change request in inappropriate state");		
		}		
	}
    /**
     * Null until setResourceAdaptorID is called; the dialout probe and formatEventRegInfo both
     * depend on it being set.
     */
    public ResourceAdaptorID getResourceAdaptorID(){
			return resourceAdaptorId;
		}

    /**
     * The adaptor is its own ResourceAdaptor, so callers get this instance.
     */
    public ResourceAdaptor getRA(){
			return this;
		}

	public void setResourceAdaptorID(ResourceAdaptorID resAdaptorId)
    {
        resourceAdaptorId = resAdaptorId;
    }
 
	/**
	 * Returns 1, 2 or 3, as described on ccmProxyState.
	 */
	public int getState() {
    	return  this.ccmProxyState;
  	}

	public void setState(int state){
		
	}

    /**
     * Tears down one call. It marks the call invalid, completes its service execution controller
     * if that has not happened, sends the deletion to the standby in FT mode 3, and removes the
     * call from the table. An unknown ID does nothing.
     */
    public void cleanCallInSLEE(String callId){
        JccCallImpl tmpCall = (JccCallImpl )CallReferenceTable.get(callId);
        if(tmpCall == null) return;
        // The call is marked invalid before any other teardown step.
        tmpCall.setCallInvalid(true);

        try{
            // The isCompleteCalled check keeps complete from running twice. Services are told of
            // the deletion before the controller is completed. An exception is printed and cleanup
            // continues, so the call still leaves the table.
            if( dispRef.getServiceExecutionController(callId).isCompleteCalled() == false){
                traceService.trace(5, 0, "bpCCMP.java", Thread.currentThread().getName()+"ChangeCCMPacket()",
                "Call ID: "+callId+" isCompleteCalled() was not true so calling sec.complete");
                dispRef.getServiceExecutionController(callId).notifyServicesOfCallDeletion(callId);
                dispRef.serviceExecutionControllerComplete( dispRef.getServiceExecutionController(callId));
            }
        }catch(Exception  e){
            e.printStackTrace();
        }

        // send delete call to standby
        if( SleeInternalContext.getSleeFTMode() == 3 ){
            // Must run before the remove below, because sendDeleteCallToStandby looks the call up
            // in CallReferenceTable and returns when it is absent.
            sendDeleteCallToStandby(callId); 
        }

        CallReferenceTable.remove(callId);
    }

    /**
     * Handles type 103 (counted as ChangeCCM): event.callIdArray lists the calls the reporting CCM
     * holds. Unknown IDs get an FT ack with status 0; known stable calls are moved to event.srcId
     * and acked with their sequence numbers and status 1; transient or unstable calls are dropped.
     * A second pass then cleans calls of event.oldCCMId that the list omits.
     */
    public void processChangeCCM( bpEvent event){
         if(event.msgType != 103) {
             return;
         }
       traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "IN");
         
       int ftMode = SleeInternalContext.getSleeFTMode();
       int connectMode = SleeInternalContext.getSleeConnectMode();
       // Checkpoint data is loaded only when connect mode is 0, FT mode is 2 or 3, this SLEE has
       // role 2 (the role processCCMStatus maps to becomeStandby) and checkpointing is enabled. In
       // that case the fault manager changes role and the data stored under the old CCM id is
       // loaded.
       if( (connectMode == 0) && (ftMode == 3 || ftMode == 2) ) {
           if( SleeInternalContext.getMyRole()== 2 && SleeInternalContext.isCheckpointEnable() == true) {
                traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "CHANGE_CCMID received. Checkpointing is enabled. Going to load Checkpoint Data for the failed CCMID = " + event.oldCCMId + " My CCMID = " + event.srcId);
                SleeFaultManager.getInstance().changeRole();
                MessageReceiver.getInstance().loadCheckpointData( new String( event.oldCCMId + ""));
            }else {
                traceService.trace(5, 0, "bpCCMP.java" , Thread.currentThread().getName()+"processChangeCCM","CHANGE_CCMID received. Checkpoint data cannot be loaded. Either Checkpointing is not  enabled "+SleeInternalContext.isCheckpointEnable() + "OR My Role is not STANDBY "+ SleeInternalContext.getMyRole() );
            }
        }


         String []callIdArray = event.callIdArray;

         if(1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, 0, "bpCCMP.java" , Thread.currentThread().getName()+"run()","Change CCM Id packet is received");
		 }

         traceService.trace(5, 0, "bpCCMP.java" ,Thread.currentThread().getName()+"processChangeCCM","Size of the Call set Received from CCM = "+ callIdArray.length );
         // Keeps every ID from the CCM's list so the second pass can check membership quickly.
         TreeSet ccmCallSet = new TreeSet();
         int callsNotInSlee = 0;
         int unstableCallCount = 0;
         int stableCallCount = 0;
         for ( int i = 0; i < callIdArray.length; i++ ){
                 ccmCallSet.add(callIdArray[i]);
                 JccCallImpl changedCall = null;
                 if( ( changedCall = (JccCallImpl)CallReferenceTable.get( callIdArray[i] ) ) == null ) {
         	  			if(1 >= TraceServiceImpl.getCurrentLevel()) {
                    		traceService.trace(1, 0, "bpCCMP.java" , Thread.currentThread().getName()+"run()","Call id "+callIdArray[i]+" not found in SLEE");
         	  			}  				
            	
                        // Each FT ack buffer is 32 bytes plus the call ID length.
                        byte[] packet = new byte[32 + callIdArray[i].length() ];
                        int len = 0;
		               	try {
		               		// Status 0, the same status processBulkReplay sends for an absent
		               		// call, tells the CCM the call is not held here.
		               		len = preparePacketForFTAck(event.srcId, 0, 0, callIdArray[i].length() , 
                        callIdArray[i], 0, 0, 0, 0, packet);
		               	} catch(Exception e) {
		               		e.printStackTrace();
		               		traceService.trace(5, -1, "bpCCMP.java" , Thread.currentThread().getName()+"sendingFTAck()",
		               		"Sending Packet Failed for call not found.." + e.getMessage() );
		               	}
                        callsNotInSlee++;
                } else {
                        if(1 >= TraceServiceImpl.getCurrentLevel()) {
                            traceService.trace(1, -1, "bpCCMP.java", Thread.currentThread().getName()+"sendingFTAck()",  "Re-transmitting outstanding"+
									     " packet for call id "+changedCall.getCallId()+" in CHANGE_CCM processing.");
                        }
        			// The call now belongs to the reporting CCM, so all later packets for it go to
        			// event.srcId.
        			changedCall.setCCMId(event.srcId);
               
                        // The last billing packet is resent to the new CCM before the ack, but
                        // only when makeLastBillingInfo reports one exists.
                        if( changedCall.makeLastBillingInfo() == true){
                        ftClient.sendToCCM(changedCall.lastBillingPacket, changedCall.lastBillingPacket.length, event.srcId);
                        }
                        int callIdLength = changedCall.getCallId().length();
            		    byte[] packet = new byte[32 + callIdLength];
                        int len = 0;
			
			           	try {
			           		String callid = changedCall.getCallId();
                          traceService.trace(1, -1, "bpCCMP.java", "processChangeCCM", "CallId = "+callid+
                                             " Call Transient Status = "+changedCall.isTransient() + " Call Stability = "+changedCall.getCallStabilityStatus());
							// Calls that are transient or have stability status 1 (the value bulk
							// checkpointing treats as UNSTABLE) are dropped instead of acked. The
							// worker's timestamp is refreshed so a long reconciliation is not
							// taken as a hung thread; this cast requires the caller to be a
							// MonitoredThread, which bpEventThread is.
							if(changedCall.isTransient() || 1 == changedCall.getCallStabilityStatus()) {
				                unstableCallCount++; 	
                            ((MonitoredThread) (Thread.currentThread())).updateTimeStamp();
                     
			                   	traceService.trace(1, -1, "bpCCMP.java", "processChangeCCM", "Call = "+callid+" will be dropped.") ;
		                  	// Zeroing the sequence numbers before notifying the dispatcher means
		                  	// any event still arriving for the call fails processEventMsg's
		                  	// ordering check unless it has a higher number.
		                  	changedCall.majorSequenceNumber = 0;
		                   	changedCall.minorSequenceNumber = 0;
		                   	dispRef.notifyCallUnstable(changedCall);
		                   	cleanCallInSLEE(changedCall.getCallId());		                   	
						} else {
                    	stableCallCount++;
                    	// The ack carries the call's current major and minor numbers so the new
                    	// CCM can line up its own state; status 1 marks the call as kept.
                    	len = preparePacketForFTAck(event.srcId, changedCall.majorSequenceNumber, 
                        changedCall.minorSequenceNumber, callIdLength, callid, 0, 0, 0, 1, packet);
                    }
			         } catch(Exception e) {
			             	e.printStackTrace();
			             	traceService.trace(0, -1, "bpCCMP.java" , Thread.currentThread().getName()+"sendingFTAck()",
			             	"Sending Packet Failed for call found with no OBM.." + e.getMessage());
			        }
                } 
        }
        Object []callIdList;
        // A snapshot of the keys lets cleanCallInSLEE remove entries while this loop runs.
        if( (callIdList = (Object [] )CallReferenceTable.keySet().toArray()) == null ) {
			return;
        }
        int listSize = callIdList.length;
		traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "No of calls in CallReference Table of Slee = "+listSize);
        
        int extraCallsInSlee = 0;
 
        for ( int idx = 0 ; idx < listSize ; idx++ ) {
  		JccCallImpl tmpCall = (JccCallImpl )CallReferenceTable.get(callIdList[idx]);
		// An entry can already be gone, for example removed by the first pass, so null is skipped.
		if(tmpCall == null ) continue;
		((MonitoredThread) (Thread.currentThread())).updateTimeStamp();
		// Only calls owned by the old CCM and missing from its list are removed. For example, with
		// A and B on the old CCM, C on another and the list {A}, B is cleaned while A and C stay.
		if(ccmCallSet.contains( tmpCall.getCallId() ) == false && tmpCall.iCCMId == event.oldCCMId ){
			extraCallsInSlee++;	
			cleanCallInSLEE((String )callIdList[idx]);
		}
	}
     traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "Count of calls present in SLEE but not in CCM = "+extraCallsInSlee);    
     traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "Count of calls present in CCM but not in SLEE = "+callsNotInSlee);    
     traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "Count of calls present in SLEE but in unstable state = "+unstableCallCount);    
     traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "Count of calls present in SLEE in stable state = "+stableCallCount);
     traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "OUT");
 }

   /**
    * Handles type 106 (counted as DropCall) by removing the named call through cleanCallInSLEE; an
    * unknown call ID has no effect.
    */
   void processDropCallMsg(bpEvent event){
        if(event.msgType != 106) {
			return;
		}
        if(0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0, "bpCCMP.java", "DeleteCall", "Received a DELETE_CALL indication from CCM for call id " + event.callId);
    				
		cleanCallInSLEE(event.callId);
  }

  
  /*
   * Delete history acknowledgement
   */

  void processDeleteHistoryAck(bpEvent event) {
    // Handles type 105, the CCM's acknowledgement of a composite packet from dispatchComposite.
    // The call becomes non-transient when the acked major matches compositeMsgMajor, is cleaned up
    // if its session is complete, and when this SLEE is active with checkpointing on, a checkpoint
    // may go to the standby. All of this runs under the call object's lock.
    int major = event.majSeq; 
    JccCallImpl callObj = null;
    // Acks for calls that are no longer in the table are ignored.
    if(null == (callObj = (JccCallImpl)CallReferenceTable.get(event.callId)))
      return;
    //Set the call to be non-transient 
    synchronized (callObj) {
      //Compare the acknowledged major with the major waiting ack for the call
      if( callObj.compositeMsgMajor == major) {
        //Delete history acknowledged
        callObj.setNonTransient();
      }
      // A completed session is destroyed here. Since destroySession in FT mode 3 may already have
      // sent the deletion to the standby, the checkpoint branch below returns when
      // getDeleteCallSentToStandby is set. The sequence numbers are zeroed under
      // seqNumUpdateSerializer, the lock used wherever both are written together.
      if(callObj.getSessionCompleteStatus()) { 
        postServiceCompleteCleanup(event.callId);
        synchronized(callObj.seqNumUpdateSerializer) {
        callObj.minorSequenceNumber = 0;
        callObj.majorSequenceNumber = 0;
        }//synchronized
      } //if session-complete
      // Checkpointing continues only when the role is 1 (active) and checkpointing is enabled.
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
        // The checkpoint context is copied under its own lock, so the message is built from a
        // consistent snapshot while other threads may still change the original.
        synchronized(callObj.cpContext)
        {
          cpCtxt = new CheckpointContext(callObj.cpContext);
        }

        // A message is sent only when a standby is available and the session is complete or a
        // checkpoint has been triggered.
        if ((MessageReceiver.getInstance().isStandbyAvailable() == true) &&
            ((callObj.getSessionCompleteStatus() == true) || 
            (cpCtxt.isCheckpointTriggerred()==true))) {
          // Nothing is sent unless the acked major equals the major recorded in the context
          // snapshot.
          if(major == cpCtxt.getMajorSequence())
          {
            MessageFactory factory = MessageFactoryImpl.getInstance();
            CheckpointMessage cpMsg = null;
            cpMsg = (CheckpointMessage)factory.createMessage(
                   (short)2,
                   (short)2);
            cpMsg.setSenderId(new String(""+event.srcId));
            // A completed session is sent as message type 203 with stability 3, the same form
            // sendDeleteCallToStandby uses. An incomplete one is sent as type 202 carrying the
            // session data and the service data.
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
              // Stability is recomputed before the session and service data are attached.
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
                // Each service is recorded in the context as "actualId:actualVersion", translated
                // from the packed integer service ID.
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
            // Major and minor are read under the serializer so both come from the same update.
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
        // Any failure is printed and traced for this call only; the lock on the call is released
        // on the way out.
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
    // Handles type 104 (counted as ReplayCall) by answering with an FT ack carrying zero sequence
    // numbers, sub-message type 1 and status 1. The call table is not touched.
    if (event.msgType != 104) {
      return;
    }

    // The buffer holds 32 bytes plus the call ID length reported in the event.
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
 /**
  * Handles type 6 (counted as CompositeEvent): the event holds a batch of inner events for one
  * call. getCall may create the call if its CCM is alive; otherwise status 0 is acked. Inner
  * events run through processEventMsg until the abort mask is set; an aborted call is acked with
  * status 0 and cleaned, and a completed replay is acked with status 1.
  */
 void processBulkReplay(bpEvent event) {
    /* First get the call, if it is absent, return failure. */
    JccCallImpl call = getCall(event.callId, event.srcId);
    // The 30-byte header plus the call ID length is enough for the single ack sent on each path.
    byte[] packet = new byte[30+event.callId.length()];
    if (call == null) {
      preparePacketForAck(event.srcId, 0,0,
                                event.callId.length(), 
                                event.callId, 0, packet);

      return;
    }
    // With dispatch turned off, the prepare methods skip their counters and
    // preparePacketForDeleteHistory discards queued packets instead of sending them, so replayed
    // operations are not sent to the CCM again.
    call.setDispatch(false);
    for (int idx = 0; idx < event.events.length && call.isAbortMaskSet() == false; idx++)
    {
      processEventMsg(event.events[idx]);
    }
    // Dispatch is restored before the ack so later live operations go out normally.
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

/**
 * Handles type 1, a call event. It finds or creates the call, rejects events that are not newer
 * than the call's sequence state, and enqueues the event. If enqueue accepts it, this thread
 * processes it and then drains the call's queue.
 */
void processEventMsg(bpEvent event) {

    if (event.msgType != 1) {
      return; 
    }
    FTScenario.createScene(1);  

    /* Find the call instance. */
    JccCallImpl Call = getCall (event.callId, event.srcId);

    // getCall returns null when the event's CCM is not alive, and the event is then dropped.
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

    // An event must be strictly newer than the call's state: a greater major, or the same major
    // with a greater minor. For example, with the call at (3,5), events (3,5) and (2,9) are
    // rejected while (3,6) and (4,0) are accepted.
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

    // Under the call lock the call is marked non-transient and its ftSafeFlag is reset before the
    // event is queued.
    synchronized(Call) 
    {
      Call.setNonTransient();
      Call.resetFTSafeFlag();
    }
    // sendDeleteCallToStandby later reads the sender ID from this last incoming message.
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
      // The call's sequence numbers take the event's values before processEvent runs. Logged
      // operations built during processing take this major and increment the minor, so event (3,6)
      // followed by one logged operation sends (3,7).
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


          
        // The drain loop repeats the same steps for every queued event and stops when the queue is
        // empty or shutdownFlag is set; events still queued at shutdown stay in the call's queue.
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
    
    // Runs only from state 1. It starts the FT client, starts numOfThreads workers and registers
    // each with the DB access service and the thread monitor, sends the event registrations and an
    // unblock to the CCMs, and then moves to state 2.
    traceService.trace(5,-1,"bpCCMP.java",Thread.currentThread().getName()+"start()","Entering start()....");
    
    // Check and change state.
    if (ccmProxyState == 1) {
      traceService.trace(5,-1,"bpCCMP.java","start()","starting threads..");
      // Start up the FT client
      ftClient.start();
      
      // Start up the pre-defined number of threads.
      for (int i=0;i<numOfThreads;i++) {
        
	      // The thread name "[Thread i]" is also the key registered with the DB access service,
	      // which reRegisterThreadConnections uses again later.
	      eventThreadPool[i] = new bpEventThread (this, "[Thread " + Integer.toString(i) + "]", i);
        try {
          BaseContext.getDbAccessService().registerThdConnection(eventThreadPool[i].getName());
        } catch (SQLException sqle) {
          // A registration failure is only traced, and the thread still starts.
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
      // A second start, or a start before initialize, lands here.
      throw new SleeException("Cannot change CCMP state as only legal transition is READY->ACTIVE");
    }

    traceService.trace(5,-1,"bpCCMP.java",Thread.currentThread().getName()+"start()","Exiting start()....");
  } // End start()
  
  /**
   * Re-registers every pool thread's name with the DB access service. The first failure is traced
   * and rethrown, so later threads stay unregistered; start must have filled the pool first.
   */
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
    // Dispatcher callback that creates the session object for a call. Passing 99999 makes getCall
    // create the call whether or not any CCM is alive. The call is attached to the given
    // controller, and null is returned when no call is available or attaching fails.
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

  /**
   * Removes a call by ID and decrements the active-call count in the usage service and in the MFW
   * interface. In FT mode 3 the standby is told first, because sendDeleteCallToStandby needs the
   * table entry. An unknown ID does nothing, so repeated calls do not decrement twice.
   */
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

  /**
   * Delegates to destroySession(String) with the session's ID, so both entry points share the same
   * removal and counter rules.
   */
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
      // Restores a session checkpointed on another SLEE. It refreshes the service handles, accepts
      // only session type 2 with a non-null ID, flags the call as recovered, stores it in the
      // table and increments both the total and the active call counts.
      traceService.trace (0,-1,"bpCCMP.java","restoreSession()","IN");
     /**
      * Getting the instances of the Trace, Dbaccess and usage services
      */
      traceService = BaseContext.getTraceService();
      usageService = BaseContext.getUsageService();
      dbaccessService = BaseContext.getDbAccessService();
      perfParams = SleeInternalContext.getPerfParams();

    // A null ID would become a null Hashtable key, so the session is rejected before the put.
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


    /**
     * Accepted only in states 1 and 2. Keys are compared as exact strings and unknown keys are
     * ignored. A CCM_ID pair with operation type 0 adds that connection, resends the registrations
     * and unblocks new calls on that CCM alone. The fixed 98.x keys trigger counter resets or
     * dumps, and the 90.x keys are passed to FTScenario.
     */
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
				// A non-numeric value throws NumberFormatException out of this method, and pairs
				// after it are not applied.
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
					// The value is the new CCM id and must be an integer.
					int ccmId = Integer.parseInt(valueStr);
					
					ftClient.addNewCCMConnection(ccmId);
			
					Object[] eventFilterArray = getEventRegInfo();
			
					// Returning here ends the whole update, so pairs later in configData are not
					// applied when this adaptor has no registrations.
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
					
					// Unblocking is sent only to the newly added CCM, not to every connected CCM.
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
				// Key 98.99.99 zeroes the SLEE performance counters; the value is ignored.
				resetPerfParams();
			} else if (oidStr.compareTo(new String("98.99.98")) == 0) {
				System.out.println("Recd 98.99.98");
				// Keys 98.99.98 and 98.99.97 both pass the value to dumpContents, with false and
				// true respectively.
				dumpContents(valueStr, false);
			} else if (oidStr.compareTo(new String("98.99.97")) == 0) {
				System.out.println("Recd 98.99.97");
				dumpContents(valueStr, true);
			} else if (oidStr.compareTo(new String("90.90.90")) == 0) {
				// The three 90.x keys are forwarded with their value to FTScenario.updateConfig.
				FTScenario.updateConfig(oidStr, valueStr);
			} else if (oidStr.compareTo(new String("90.91.00")) == 0) {
				FTScenario.updateConfig(oidStr, valueStr);
			} else if (oidStr.compareTo(new String("90.91.01")) == 0) {
				FTScenario.updateConfig(oidStr, valueStr);
			}
		}
	}
	
	
	/**
	 * Sends the dispatcher's current registrations for this adaptor to all CCMs, deregistrations
	 * before registrations, then unblocks new calls on every CCM. Nothing is sent, not even the
	 * unblock, when no entry belongs to this adaptor. Errors from sending the filters are
	 * swallowed.
	 */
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


    /**
     * Wraps a session according to the call API version, using the value modulo 10000. For
     * example, 10102 becomes 102 and gets JccCall1_0Decorator, 200 gets JccCall2_0Decorator, and
     * any other value returns the session unchanged.
     */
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


    /**
     * Reacts to a CCM reaching running state. In FT mode 3 only this SLEE's own CCM is accepted.
     * Only in state 2, and only when addNewCCMConnection returns zero or more, it waits once for
     * version negotiation, resends the registrations and unblocks new calls on that CCM.
     */
    @Override
    public void resourceStateChangedToRunning(String ccmIdStr)
    {
	traceService.trace(5, 0, "bpCCMP.java",
			"resourceStateChangedToRunning", "IN: CCMid = " + ccmIdStr);

        // In FT mode 3 only the CCM this SLEE belongs to is handled.
        if ( SleeInternalContext.getSleeFTMode() == 3 ) {
                          
            String myCCMId = SleeInternalContext.getMyCCMComponentID(); 
            // A missing own id, or any id that differs from it, rejects the notification.
            if ( null == myCCMId || ccmIdStr.compareTo(myCCMId) != 0) {
                traceService.trace(5, 0, "bpCCMP.java", "resourceStateChangedToRunning",
                                                "Rejecting resourceStateChangedToRunning becuase myCCMId = " + myCCMId
                                                        + " do not matches with the reported CCMId = " + ccmIdStr);
                       return;
           }
       }

		// The ID text must be numeric, or NumberFormatException leaves this method.
		int ccmId = Integer.parseInt(ccmIdStr);
		
		if (ccmProxyState == 2) {
			if ( ftClient.addNewCCMConnection(ccmId) >=0 ) {
				try {
				  // There is a single wait of 2000 ms; registration and unblocking follow whether
				  // or not negotiation has finished by then.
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

    /**
     * Reacts to a subsystem stopping. In FT mode 3, when the stopped ID equals this SLEE's own CCM
     * id, the agent sets its component state to 2 and stops processing. In other modes the call
     * only prints and traces.
     */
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
        // Zeroes the service instance, active call and total call counts in both the usage service
        // and the MFW interface, then resets the SLEE start time. An EntityNotFoundException stops
        // the sequence at the failing step.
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

    /**
     * Returns the value read in initialize or set later by updateConfiguration.
     */
    public boolean isSleeCheckpointing(){
	return sleeCheckpointing;
    } 

    /**
     * Same sources as isSleeCheckpointing, for ISC_REQUIRED.
     */
    public boolean isIscRequired(){
	return iscRequired;
    }


    /**
     * Event worker. Each pass receives up to 10 messages into reused buffers, depacketizes each
     * one and dispatches it by message type. It exits on shutdownFlag or when the monitor sets the
     * Stopped state, and an Error ends the JVM.
     */
    class bpEventThread extends MonitoredThread {
        /**
         * Returned by getThreadOwner, so the thread monitor calls threadExpired on this proxy when
         * the worker times out.
         */
        bpCCMP CCMPInstance;
        bpEvent event = null;
        /*
         * Added threadNumber to help identify threads in the log files. 
         */
        int threadNumber;

        /**
         * As an inner class, the worker reads eventAckThreadsTimeoutTime and traceService from the
         * enclosing proxy at construction time.
         */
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
            // Ten buffers are allocated once per thread and reused on every receive. receiveEvent
            // reports how many were filled, starting at index 0.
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
		
        // The flag is checked right after the receive returns, so a batch that arrives after stop
        // has set the flag is not processed.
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

			// A message that fails to depacketize is skipped, and the rest of the batch continues.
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
			// An Error in any worker terminates the whole JVM with status 1.
			System.exit(1);
                }
		}
		
        // The active count drops by one as each worker leaves run.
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
        // Called by the thread monitor when a thread misses its timeout. For an event worker it
        // decrements the active count and returns 1, a restart request, when the count reaches
        // numOfThreads * percentageMinEventAckThreads / 100. For example, 5 threads at 50 percent
        // give 2, so the third expiry asks for a restart. The thread is always unregistered and
        // shut down.
        traceService.trace(5, 0,"bpCCMP.java","threadExpired()", "threadExpired request received ," + "THREAD = " + monitoredThread.getName());
        traceService.trace(5, 0,"bpCCMP.java","threadExpired","Debugging Information: ThreadName = " + monitoredThread.getName() + "toString = " + monitoredThread.toString());

        MonitoredThread.dumpStack();
        boolean isSystemRestartRequired = false;
        //if it is an Event Thread
        if(monitoredThread instanceof bpEventThread) {
            numOfActiveEventThreads--;

            // Integer division rounds the minimum down; for 2 threads at 50 percent it is 1, so
            // the first expiry already requests a restart.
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
        // Unregistering comes before the shutdown so the monitor does not report the same thread
        // again; a failure in either step is only traced.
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

	/**
	 * Runs only from state 2. It waits for calls to finish, deregisters the filters, and, when
	 * calls remain, moves the DB access service to state 2 and throws RuntimeException while still
	 * in state 2. Otherwise it stops the workers and the FT client, drops references and returns
	 * to state 1.
	 */
	@Override
	public void stop() throws SleeException{
		traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"stop()", "Entering stop()....");
                System.out.println("bpCCMP.java:stop() called at=" + Calendar.getInstance().getTime().toString());
                (new Throwable()).printStackTrace();
		if(ccmProxyState == 2){
			// wait for all call objects to be released
			long timeToSleep = TOTAL_WAIT_TIME_FOR_SHUTDOWN;
			long timeToWait = 3000;// milli
			// timeToWait starts at 3000 and grows by 3000 per pass, so with the default 180000 the
			// loop runs at most 59 times, about 177 seconds; a notify on this object ends a pass
			// early.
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
			// The filters are removed with the CCMs before the leftover-call check, so it happens
			// whether or not the stop succeeds.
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
			// Workers read this volatile flag after their current receive returns and then leave
			// run.
			shutdownFlag = true;
			ftClient.shutdown();
			BayTalk = null;
			// With the table set to null, table access fails until initialize creates a new one.
			CallReferenceTable = null;
			eventThreadPool = null;
			ccmProxyState =  1;
			traceService.trace(5, -1, "bpCCMP.java", "stop()", "CCMP state changed from ACTIVE->READY" );

			traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"stop()", "Exiting stop()....");
		}else{
			throw new SleeException("Cannot stop because only legal transition is ACTIVE->READY");
		}
	}

	/**
	 * Runs only from state 1 and leaves state 3; nothing is released here, since stop has already
	 * let the threads and the FT client go.
	 */
	@Override
	public void shutdown() throws SleeException{
		traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"shutdown()", "Entering shutdown()....");
		if(ccmProxyState == 1){
			ccmProxyState = 3;
			traceService.trace(5, -1, "bpCCMP.java", "shutdown()", "CCMP state changed from READY->STOPPED" );
			traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"shutdown()", "Exiting shutdown()....");
		}else{
			throw new SleeException("Cannot shutdown because only legal transition is READY->STOPPED");
		}
	}
	/**
	 * Copies the registration entries into parallel arrays of event type, blocking flag and
	 * initiating flag, sends them to all CCMs and then unblocks new calls on every CCM.
	 */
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
	/**
	 * Copies the event types into one array and sends a deregistration filter to all CCMs; no
	 * unblock or block follows.
	 */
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

	/**
	 * eventType and eventInit must be at least as long as eventId, since both are indexed by its
	 * positions. Packet build or send failures are printed and traced, not thrown.
	 */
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

	/**
	 * Sends the same filter packet as registerFilter, with the register flag false and no blocking
	 * or initiating arrays.
	 */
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

	/**
	 * Sends a weighted load to all CCMs: (2 * load + instance percentage) / 3, where the
	 * percentage is current instances * 100 / the dispatcher's maximum. For example, load 60 with
	 * 50 of 200 instances gives 25 percent and (120 + 25) / 3 = 48. A usage service failure
	 * returns without sending anything.
	 */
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
	/**
	 * A ccmId of 0 makes preparePacketForBlockNewCalls send to every connected CCM.
	 */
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

	/**
	 * Blocks or unblocks new calls on one CCM only, since a non-zero ccmId selects sendToCCM.
	 */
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
	/**
	 * Returns the call for an ID, creating it when absent. Creation needs CCMId 99999 or a live
	 * CCM, the API version picks the class, and during soft shutdown the object is returned
	 * without being stored. Otherwise it is stored and the active and total counts are
	 * incremented. The method is synchronized so two threads asking for the same new ID cannot
	 * both create it.
	 */
	synchronized JccCallImpl getCall(String callId,int CCMId){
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
				// The event's CCM is not alive, so no call is created and the caller gets null.
				Call = null;
			}

		}else{
			if(TraceServiceImpl.getCurrentLevel() <0){
				System.out.println("D### Call was found in callTable DCallId="+callId);
			}
			// A call created without a CCM takes the first real id a later lookup supplies; an id
			// already assigned is never changed here.
			if(Call.iCCMId == 99999)
			{
				Call.setCCMId(CCMId);
			}
		}
		return Call;
	}
	/**
	 * Same check as doesCallExist, without tracing.
	 */
	boolean isCallExist(String callId){
		return CallReferenceTable.containsKey(callId);
	}
	/**
	 * Session completion goes through destroySession(String), so the same counter and standby
	 * rules apply.
	 */
	public void postServiceCompleteCleanup(String CallId){
		if (TraceServiceImpl.getCurrentLevel() <= 0)
		{
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName()+"postServiceCompleteCleanup()", " calling destroySession(string) ");
		}
		destroySession(CallId);
	}
	/**
	 * Prepares a queued packet to go to another CCM by writing newDestId into the 2 bytes at
	 * offset 4. For message type 4 it also finds the retransmission count after the variable TLV
	 * and call ID fields. For example, with TLV length 0 and call ID length 10, the call ID length
	 * sits at 20, the connection ID at 32, the sub-message at 34 and the count at 36.
	 */
	public void updatePacketForResend(int newDestId, byte packet[],int count)
	{
		int index = 4;
		Utilities.convertIntToByteArray(newDestId,packet,index,2);

		int msgtype = Utilities.convertToInt(packet,0,2);
		if(msgtype == 4)
		{
			int tlvLength = Utilities.convertToInt(packet,18,2);
			int callidlen = Utilities.convertToInt(packet,20+tlvLength,2);

			// The retransmission count follows the call ID, the connection ID and the sub-message
			// fields.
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


			// A count of 99 is written as 99, while any other count goes up by one; for example, 2
			// becomes 3.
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
			// Only bit 0 of the 4-byte status word at offset 14 is cleared; the other 31 bits are
			// kept.
			resendMsgStatus &= 0xFFFFFFFE;
			Utilities.convertIntToByteArray(resendMsgStatus,packet,14,4);
			Utilities.convertIntToByteArray(retransCount,packet,20+tlvLength+2+callidlen+2+2,2);

			// The count is read back from the packet so the trace shows what was actually written.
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

	/**
	 * Handles a link-state change for one CCM. In FT mode 3 only this SLEE's own CCM is accepted.
	 * Link state 3 removes the connection and then runs resourceStateChangedToStopped, which in FT
	 * mode 3 stops the agent for its own CCM; any other state is ignored.
	 */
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
			// The stored own id must be numeric, or NumberFormatException leaves this method.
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

	/**
	 * Whole seconds since the epoch, cut to an int.
	 */
	private int getCurrentTimeInSecs(){
		return (int)(System.currentTimeMillis()/1000L);
	}
	/**
	 * Returns the formatted registration arrays, or null when the dispatcher holds no entry for
	 * this adaptor.
	 */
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


    /**
     * Reduces the dispatcher's registration list to this adaptor's entries in two passes: one
     * counts them, one fills arrays of exact size. An entry matches when type, major and minor
     * version equal resourceAdaptorId. The result holds deregistration IDs, registration IDs,
     * blocking flags and initiating flags; a slot is null when it has no entries, and the whole
     * result is null when none match.
     */
    private Object[] formatEventRegInfo(ArrayList eventProcArray)
        {
        // Count the registrations and deregistrations that belong to this resource adaptor
        int arrayLength = eventProcArray.size();
        
        int numOfRegistrations = 0;
        int numOfDeregistrations = 0;

        SessionEventID tempEventID = null;
        ResourceAdaptorID tempResAdaptorID = null;

        for(int i=0; i<arrayLength; i++)
        {
          EventProcInfo eventProc = (EventProcInfo)eventProcArray.get(i);
          tempEventID = new SessionEventID(eventProc.eventHashValue);
          tempResAdaptorID = tempEventID.getResourceAdaptorID();
          if ( tempResAdaptorID.getResourceAdaptorMinorVersion() ==
               resourceAdaptorId.getResourceAdaptorMinorVersion() &&
               tempResAdaptorID.getResourceAdaptorMajorVersion() ==
               resourceAdaptorId.getResourceAdaptorMajorVersion() &&
               tempResAdaptorID.getResourceAdaptorType() ==
               resourceAdaptorId.getResourceAdaptorType() ) {
              if(eventProc.registerEvent) {
                  numOfRegistrations++;
              }
              else {
                  numOfDeregistrations++;
              }
          }
        }

        if ( (0 == numOfRegistrations ) && (0 == numOfDeregistrations) ) {
            return null;
        }

        int registerEventId[] = null;
        int deregisterEventId[] = null;
        boolean registerEventType[] = null;
        boolean registerEventInit[] = null;
        if(numOfRegistrations > 0) {
            registerEventId = new int[numOfRegistrations];
            registerEventType = new boolean[numOfRegistrations];
            registerEventInit = new boolean[numOfRegistrations];
        }

        if(numOfDeregistrations > 0) {
            deregisterEventId = new int[numOfDeregistrations];
        }

        int indexInRegisterArray = 0;
        int indexInDeregisterArray = 0;
        for(int j=0; j<arrayLength; j++) {
          EventProcInfo eventProc = (EventProcInfo)eventProcArray.get(j);
          tempEventID = new SessionEventID(eventProc.eventHashValue);
          tempResAdaptorID = tempEventID.getResourceAdaptorID();

          if (tempResAdaptorID.getResourceAdaptorMinorVersion() ==
                  resourceAdaptorId.getResourceAdaptorMinorVersion() &&
                  tempResAdaptorID.getResourceAdaptorMajorVersion() ==
                  resourceAdaptorId.getResourceAdaptorMajorVersion() &&
                  tempResAdaptorID.getResourceAdaptorType() ==
                  resourceAdaptorId.getResourceAdaptorType() ) {
              if(eventProc.registerEvent) {

                  boolean isBlocking = false;
                  // eventProc value 1 means blocking, the same mapping the dialout probe uses when
                  // it builds its test event.
                  if ( eventProc.eventProc == 1 ) {
                      isBlocking = true;
                  }

                  // Only the event type part of the hash is sent to the CCM; the adaptor part was
                  // used only for the match.
                  registerEventId[indexInRegisterArray] = tempEventID.getEventType();
                  registerEventType[indexInRegisterArray] = isBlocking;
                  registerEventInit[indexInRegisterArray] = eventProc.initEvent;
                  indexInRegisterArray++;
              }
              else {
                  deregisterEventId[indexInDeregisterArray] = tempEventID.getEventType();
                  indexInDeregisterArray++;
              }
          }
        }


        if( (deregisterEventId != null) ) {
            for(int a=0; a<deregisterEventId.length; a++) {

                    if(1>=TraceServiceImpl.getCurrentLevel()) {
                        traceService.trace(1,
                                           0,
                                           "bpCCMP.java",
                                           "formatEventRegInfo()",
                                           "Deregistering event ID "+
                                           Integer.toString(deregisterEventId[a])+
                                           "."
                                           );
                    }

            }
        }

        if( (registerEventId != null)  ) {
            for(int b=0; b<registerEventId.length; b++) {
                    String eventProcStr = new String("Blocking");
                    if ( registerEventType[b] == false ) {
                        eventProcStr = new String("Non-blocking");
                    }

                    if(1>=TraceServiceImpl.getCurrentLevel()) {
                        traceService.trace(1,
                                           0,
                                           "bpCCMP.java",
                                           "formatEventRegInfo()",
                                           "Registering event ID "+
                                           Integer.toString(registerEventId[b])+
                                           " as  "+
                                           eventProcStr
                                           );

                    }

            }
        }



        // Callers read the four slots in this order: deregistration IDs, registration IDs,
        // blocking flags, initiating flags.
        Object[] eventRegArrays = new Object[4];
        eventRegArrays[0] =  deregisterEventId;
        eventRegArrays[1] =  registerEventId;
        eventRegArrays[2] =  registerEventType;
        eventRegArrays[3] =  registerEventInit;
        return eventRegArrays;
   }


   /**
    * Removes every filter this adaptor holds: the registered event IDs are also sent as
    * deregistrations, so the CCMs drop both kinds. Nothing is sent when no entry belongs to this
    * adaptor, and errors are swallowed.
    */
   private void unRegisterFilter()
   {
       if(1>=TraceServiceImpl.getCurrentLevel()) {
           traceService.trace(1,
                              0,
                              "bpCCMP.java",
                              "unRegisterFilter()",
                              "Unregistering Event-Filter with CCM, registered by this ResourceAdaptor"
                              );
       }

       Object eventFilterArray[] = null;

       eventFilterArray = getEventRegInfo();

       if ( (eventFilterArray == null) ) {
           return;
       }
    
       int[] deregisterEventId = (int[])(int[])eventFilterArray[0];
       int[] registerEventId   = (int[])(int[])eventFilterArray[1];

       try {
           if( deregisterEventId != null ) {
               deregisterFilter( deregisterEventId );
           }

           if( registerEventId != null ) {
               deregisterFilter( registerEventId );
           }
       } catch(Exception exp) {
       }
   }


    /**
     * Builds a block or unblock packet, then in FT mode 3 checks version negotiation with this
     * SLEE's own CCM. If negotiation has not happened and the CCM component state is not 1, it
     * returns 0 without sending. If the state is 1, it sleeps one second once and sends anyway. A
     * ccmId of 0 sends to all CCMs, any other value to that CCM alone.
     */
    int preparePacketForBlockNewCalls(boolean newCalls, int numCause,
                                       int ccmId,
                                       byte packet[]) throws bpCreatePacketFailedException
    {
        // The counter is incremented even when the negotiation check then returns without sending.
        flowControlCounter.increment();

        int len = bpMsgBufHandler.preparePacketForBlockNewCalls(newCalls,
                                                                 numCause,
                                                                 packet);

        //If its ft mode and not ha mode then make sure that
    	//handshake is successfully completed before sending the BLOCK_EVENT. 
    	if (SleeInternalContext.getSleeFTMode() == 3) {
    		try {
    			String host="";
    			int myCCMId = (int)SleeInternalContext.getAgent().getComponentsOnHost(host,ComponentSubType.Subsystem_CMM);
    			if (false == ftClient.isVersionNegotiated(myCCMId)) {
    				//If the version negotiation has not happened. Then check
    				//the CCM state. If its not RUNNING then stop sending the BLOCK_EVENT.
    				//If CCM state is RUNNING that means the BP has just come up and version negotiation will happen soon.
    				//Wait for sometime.
    				if (SleeInternalContext.getSleeProvider().getComponentState(""+myCCMId) != 1) {
    					traceService.trace(0,
    							0,
    							"bpCCMP.java",
    							"preparePacketForBlockNewCalls",
    							"Version has not been  negotiated. Will not send UNBLOCK_EVENT.");
    					return 0;
    				} 
    				traceService.trace(0,
    						0,
    						"bpCCMP.java",
    						"preparePacketForBlockNewCalls",
    						"CCM is RUNINNG State. But version is not negotiated. Waiting for a sec.");
    				Thread.sleep(1000);
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    		traceService.trace(0,
    				0,
    				"bpCCMP.java",
    				"preparePacketForBlockNewCalls",
    				"Version Negotiation is successful.");
    	}

        if (ccmId == 0) {
        	ftClient.sendToAllCCM(packet, len);
        } else {
        	ftClient.sendToCCM(packet, len, ccmId);
        }

        return len;
    }

    /**
     * Same negotiation gate as preparePacketForBlockNewCalls, but the filter always goes to every
     * connected CCM.
     */
    int preparePacketForEventFilter(int eventId[], boolean eventProc[],
                                     boolean initiatingEvent[], byte packet[],
                                     boolean registerEvent) throws bpCreatePacketFailedException
    {
        eventFilterCounter.increment();

        int len = bpMsgBufHandler.preparePacketForEventFilter (eventId,
                                                                eventProc,
                                                                initiatingEvent,
                                                                packet,
                                                                registerEvent);

        //If its ft mode and not ha mode then make sure that
    	//handshake is successfully completed before sending the EVENT_FILTER. 
    	if (SleeInternalContext.getSleeFTMode() == 3) {
    		try {
    			String host="";
    			int myCCMId = (int)SleeInternalContext.getAgent().getComponentsOnHost(host,ComponentSubType.Subsystem_CMM);
    			if (false == ftClient.isVersionNegotiated(myCCMId)) {
    				//If the version negotiation has not happened. Then check
    				//the CCM state. If its not RUNNING then stop sending the EVENT_FILTER.
    				//If CCM state is RUNNING that means the BP has just come up and version negotiation will happen soon.
    				//Wait for sometime.
    				if (SleeInternalContext.getSleeProvider().getComponentState(""+myCCMId) != 1) {
    					traceService.trace(0,
    							0,
    							"bpCCMP.java",
    							"preparePacketForBlockNewCalls",
    							"Version has not been  negotiated. Will not send EVENT_FILTER.");
    					return 0;
    				} 
    				traceService.trace(0,
    						0,
    						"bpCCMP.java",
    						"preparePacketForBlockNewCalls",
    						"CCM is RUNINNG State. But version is not negotiated. Waiting for a sec.");
    				Thread.sleep(1000);
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    		traceService.trace(0,
    				0,
    				"bpCCMP.java",
    				"preparePacketForBlockNewCalls",
    				"Version Negotiation is successful.");
    	}

    	ftClient.sendToAllCCM(packet, len);    	
        return len;
    }

    /**
     * Builds the load packet and sends it to every connected CCM; build failures propagate to
     * sendLoadFactor.
     */
    int preparePacketForLoadFactor(int factor, byte packet[]) throws bpCreatePacketFailedException
    {
        loadFactorCounter.increment();

        int len = bpMsgBufHandler.preparePacketForLoadFactor(factor, packet);
        ftClient.sendToAllCCM(packet, len);

        return len;
    }



    /**
     * Sends the per-call result of a bulk replay to one CCM. A packet build failure is printed and
     * gives 0 instead of being thrown, so processBulkReplay always continues.
     */
    int preparePacketForAck(int iCCMId,
                            int majorSequenceNumber,
                            int minorSequenceNumber,
                            int callIdLength,
                            String callId,
                            int status,
                            byte packet[] )
    {
        try
        {
            bulkEventProcessedCounter.increment();

            int len = bpMsgBufHandler.preparePacketForAck( iCCMId,
                                                           majorSequenceNumber,
                                                           minorSequenceNumber,
                                                           callIdLength,
                                                           callId,
                                                           status,
                                                           packet);
            ftClient.sendToCCM(packet, len, iCCMId);

            return len;
        } 
        catch(bpCreatePacketFailedException exp ) 
        {
            System.out.println("Exception creation packet " + exp.getMessage());
            exp.printStackTrace();
        }
        return 0;
    }

    /**
     * Sends an FT acknowledgement to one CCM. Unlike preparePacketForAck, build failures propagate
     * to the caller.
     */
    int preparePacketForFTAck(int iCCMId, 
                                   int majorSequenceNumber,
                                   int minorSequenceNumber,
                                   int callIdLength, 
                                   String callId,
                                   int connId,
                                   int subMessageType,
                                   int eventId,
                                   int status,
                                   byte[] packet)  throws bpCreatePacketFailedException 
  {

    ftAuditAckCounter.increment();

    int len = bpMsgBufHandler.preparePacketForFTAck( iCCMId, 
                                                     majorSequenceNumber,
                                                     minorSequenceNumber, 
                                                     callIdLength, 
                                                     callId,
                                                     connId, 
                                                     subMessageType, 
                                                     eventId, 
                                                     status, 
                                                     packet);

    ftClient.sendToCCM(packet, len, iCCMId);

    return len;
    }


    /**
     * All per-call operations share this pattern. For a logged call the minor number goes up
     * before the build and the packet is queued by addPacket rather than sent. A build failure
     * rolls the minor back so numbering has no gaps. ftSafeFlag is cleared, the counter counts
     * only while dispatching, and a triggered checkpoint context is marked as having an unstable
     * operation. For example, a logged call at (3,6) sends (3,7) and returns to 6 on failure.
     */
    public int preparePacketForCreateConnection(int iCCMId,
                                                 String tgtAddress,
                                                 String originatingAddress,
                                                 String originalCalledAddress,
                                                 String redirectingAddress,
                                                 byte[] packet, int opSource,
                                                 int payloadLength,
                                                 byte[] payload,
                                                 boolean piggySent,
                                                 JccCallImpl call)  throws bpCreatePacketFailedException 
    {
        boolean loggable = false;
        if (call.isLoggedCall()) {  
        	call.minorSequenceNumber++;
        	loggable = true;
        } 
        // Cleared before the build, so the flag stays false even if the build fails.
        call.ftSafeFlag = false;

        try {	if(call.dispatchFlag)
         			{createConnectionCounter.increment(); }

            int len = bpMsgBufHandler.preparePacketForCreateConnection(iCCMId,
                                                                        call.majorSequenceNumber,
                                                                        call.minorSequenceNumber, 
                                                                        call.callId.length(),
                                                                        call.callId, 
                                                                        tgtAddress,
                                                                        originatingAddress,
                                                                        originalCalledAddress,
                                                                        redirectingAddress, 
                                                                        packet, 
                                                                        opSource,
                                                                        payloadLength, 
                                                                        payload, 
                                                                        piggySent,
                                                                        call);

            if(true == call.getCheckpointContext().isCheckpointTriggerred()) {
        	call.getCheckpointContext().setUnstableOperationInvoked();
            }

            if (loggable) {
                // For a logged call the packet waits in the composite list until dispatchComposite
                // sends it with the others.
                addPacket(call, packet, len);
            } else {
                ftClient.sendToCCM(packet, len, iCCMId);
            }

            if ( 4 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(4,
                                   0,
                                   "bpCCMP.java",
                                   "preparePacketForCreateConnection()",
                                   "CCMId="+iCCMId+":tgtAddress="+tgtAddress
                                   +":origAddress="+originatingAddress+":origCalledAddress="
                                   +originalCalledAddress+":redirectingAddress="+
                                   redirectingAddress+":callId="+call.getCallId() );
            }




            return len;
        } catch(bpCreatePacketFailedException exp ) {
            if (loggable) {
                // Undoes the increment above, so the next operation reuses the same minor number.
                call.minorSequenceNumber--;
            }
            traceService.trace(5,
                               0,
                               "bpCCMP.java",
                               "preparePacketForCreateConnection()",
                               "CCMId="+iCCMId+":tgtAddress="+tgtAddress+":origAddress="+originatingAddress
                               +":origCalledAddress="+originalCalledAddress+":redirectingAddress="+
                               redirectingAddress+":callId="+call.getCallId()
                               );
            throw exp;
        }

    }

    /**
     * Same pattern as preparePacketForCreateConnection for a route request with optional extra
     * routes; a triggered checkpoint context is marked unstable.
     */
    public int preparePacketForRouteCall(int iCCMId, 
                                          RoutingInfo routingInfo,
                                          int numExtraRoutes,
                                          RoutingInfo[] extraRoutes,
                                          Address origAddr,
                                          Address calledAddr,
                                          Address redirAddr, 
                                          byte[] packet,
                                          int opSource,
                                          JccCallImpl call)  throws bpCreatePacketFailedException 
    {
        boolean loggable = false;
        if (call.isLoggedCall()) {
            call.minorSequenceNumber++;
            loggable = true;
        } 
        call.ftSafeFlag = false;

        try {	if(call.dispatchFlag)
         			{routeCallCounter.increment(); }


            int len = bpMsgBufHandler.preparePacketForRouteCall(iCCMId,
                                                                 call.majorSequenceNumber,
                                                                 call.minorSequenceNumber, 
                                                                 call.callId.length(),
                                                                 call.callId,
                                                                 routingInfo,
                                                                 numExtraRoutes,
                                                                 extraRoutes, 
                                                                 origAddr,
                                                                 calledAddr,
                                                                 redirAddr,
                                                                 packet,
                                                                 opSource,
                                                                 call);

            if(true == call.getCheckpointContext().isCheckpointTriggerred()) {
        	call.getCheckpointContext().setUnstableOperationInvoked();
            }

            if (loggable) {
                addPacket(call, packet, len);
            } else {
                ftClient.sendToCCM(packet, len, iCCMId);
            }

            if ( 4 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(4,
                                   0,
                                   "bpCCMP.java",
                                   "preparePacketForRouteCall()",
                                   "CCMId="+iCCMId+":origAddr="+origAddr.getAddress()
                                   +":calledAddr="+calledAddr.getAddress()+":redirAddr="
                                   +redirAddr.getAddress()+":callId="+call.getCallId()
                                   );
            }

            return len;
        } catch(bpCreatePacketFailedException exp ) {
            if (loggable) {
                call.minorSequenceNumber--;
            }
            traceService.trace(5,
                               0,
                               "bpCCMP.java",
                               "preparePacketForRouteCall()",
                               "CCMId="+iCCMId+":origAddr="+origAddr.getAddress()+
                               ":calledAddr="+calledAddr.getAddress()+":redirAddr="
                               +redirAddr.getAddress()+":callId="+call.getCallId()
                               );
            throw exp;
        }
    }

    /**
     * Same pattern for a dial-out, with three differences: ftSafeFlag is not cleared, no counter
     * is kept, and an unlogged packet goes to every connected CCM rather than only to iCCMId.
     */
    public int preparePacketForDialout(int iCCMId,
                                        RoutingInfo routingInfo,
                                        Address origAddr,
                                        Address calledAddr,
                                        Address redirAddr,
                                        byte packet[],
                                        int opSource,
                                        JccCall call) throws bpCreatePacketFailedException {

        boolean loggable = false;
        // The JccCall parameter must be a JccCallImpl, since the sequence fields are read through
        // this cast.
        JccCallImpl callImpl = ((JccCallImpl)call);
        if (callImpl.isLoggedCall()) {
            callImpl.minorSequenceNumber++;
            loggable = true;
        }

        try {
            int len = bpMsgBufHandler.preparePacketForDialout(iCCMId,
                                                               callImpl.majorSequenceNumber,
                                                               callImpl.minorSequenceNumber, 
                                                               callImpl.callId.length(),
                                                               callImpl.callId,
                                                               routingInfo,
                                                               origAddr,
                                                               calledAddr,
                                                               redirAddr, packet, opSource,
                                                               (JccCallImpl)call);

            if(true == callImpl.getCheckpointContext().isCheckpointTriggerred()) {
        	callImpl.getCheckpointContext().setUnstableOperationInvoked();
            }

            if(loggable) {
                addPacket(callImpl, packet, len);
            } else {
                ftClient.sendToAllCCM(packet, len);
            }       

            if ( 4 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(4,
                                   0,
                                   "bpCCMP.java",
                                   "preparePacketForDialout()",
                                   "CCMId="+iCCMId+":origAddr="+origAddr.getAddress()
                                   +":calledAddr="+calledAddr.getAddress()+":redirAddr="
                                   +redirAddr.getAddress()+":callId="
                                   +((JccCallImpl)call).getCallId()
                                   );
            }


            return len;
        } catch(bpCreatePacketFailedException exp ) {
            if (loggable) {
                callImpl.minorSequenceNumber--;
            }
            traceService.trace(5,
                               0,
                               "bpCCMP.java",
                               "preparePacketForDialout()",
                               "CCMId="+iCCMId+":origAddr="+origAddr.getAddress()+
                               ":calledAddr="+calledAddr.getAddress()+":redirAddr="
                               +redirAddr.getAddress()+":callId="
                               +((JccCallImpl)call).getCallId()
                               );
            throw exp;
        }
    }

    /**
     * Same pattern for releasing a call, except that a triggered checkpoint context is marked as
     * having a stable operation, not an unstable one.
     */
    public int preparePacketForReleaseCall(int iCCMId, 
                                            byte[] packet, 
                                            int opSource,
                                            int causeCode, 
                                            JccCallImpl call) throws bpCreatePacketFailedException {
        boolean loggable = false;
        if (call.isLoggedCall()) {
            call.minorSequenceNumber++;
            loggable = true;
        } 
        call.ftSafeFlag = false;
    
        try {       if(call.dispatchFlag)
                        {releaseCallCounter.increment(); }                      

            int len = bpMsgBufHandler.preparePacketForReleaseCall(iCCMId,
                                                                   call.majorSequenceNumber,
                                                                   call.minorSequenceNumber, 
                                                                   call.callId.length(),
                                                                   call.callId,
                                                                   packet,
                                                                   opSource,
                                                                   causeCode,
                                                                   call);

            if(true == call.getCheckpointContext().isCheckpointTriggerred()) {
        	call.getCheckpointContext().setStableOperationInvoked();
            }

            if (loggable) {
                addPacket(call, packet, len);
            } else {
                ftClient.sendToCCM(packet, len, iCCMId);
            }

            if ( 4 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(4,
                                   0,
                                   "bpCCMP.java",
                                   "preparePacketForReleaseCall()",
                                   "CCMId="+iCCMId+":opSource="+opSource+
                                   ":causeCode="+causeCode+":callId="+
                                   call.getCallId() 
                                   );
            }

            return len;
        } catch(bpCreatePacketFailedException exp ) {
            if (loggable) {
                call.minorSequenceNumber--;
            }
            traceService.trace(5,
                               0,
                               "bpCCMP.java",
                               "preparePacketForReleaseCall()",
                               "CCMId="+iCCMId+":opSource="+opSource+":causeCode="+causeCode+":callId="+
                               call.getCallId() 
                               );
            throw exp;
        }
    }


    /**
     * Same pattern for service completion, marked stable. For a logged call the queued packets are
     * sent at once through dispatchComposite, so the completion and everything queued before it
     * reach the CCM together.
     */
    public int preparePacketForServiceComplete(int iCCMId, 
                                                byte[]packet, 
                                                int opSource, 
                                                JccCallImpl call) throws bpCreatePacketFailedException {
        boolean loggable = false;
        if (call.isLoggedCall()) {
            call.minorSequenceNumber++;
            loggable = true;
        } 
        call.ftSafeFlag = false;


        try {	if(call.dispatchFlag)
                    serviceCompleteCounter.increment(); 



            int len = bpMsgBufHandler.preparePacketForServiceComplete(iCCMId,
                                                                       call.majorSequenceNumber,
                                                                       call.minorSequenceNumber, 
                                                                       call.callId.length(),
                                                                       call.callId, 
                                                                       packet, 
                                                                       opSource,
                                                                       call);

            if(true == call.getCheckpointContext().isCheckpointTriggerred()) {
        	call.getCheckpointContext().setStableOperationInvoked();
            }
            if (loggable) {
                addPacket(call, packet, len);
                dispatchComposite(call);
            } else {
                ftClient.sendToCCM(packet, len, iCCMId);
            }




            if ( 4 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(4,
                                   0,
                                   "bpCCMP.java",
                                   "preparePacketForServiceComplete()",
                                   "CCMId="+iCCMId+":opSource="+opSource
                                   +":callId="+call.getCallId() 
                                   );
            }

            return len;
        } catch(bpCreatePacketFailedException exp ) {
            if (loggable) {
              	// Rolling back after a failed build matters here too, since dispatchComposite
              	// would otherwise have numbered the composite from the failed attempt.
              	call.minorSequenceNumber -= 1;
            }
            traceService.trace(5,
                               0,
                               "bpCCMP.java",
                               "preparePacketForServiceComplete()",
                               "CCMId="+iCCMId+":opSource="+opSource+
                               ":callId="+call.getCallId() 
                               );
            throw exp;
        }

    }

	/**
	 * This method prepares packet for Continue Processing and sends it to the CCM
	 * (or queues it for a logged call).
	 *
	 * @return	len of the packet copied in the byte buffer.
	 */
	public int preparePacketForContinueProcessing(int iCCMId, int connId, byte[] packet, int opSource, int noAnswerTimer, JccCallImpl call)
								throws bpCreatePacketFailedException
	{
		// Same pattern for continuing call processing, except that ftSafeFlag is left unchanged
		// and a triggered checkpoint context is marked stable.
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
		// Same pattern for dropping one connection, with ftSafeFlag cleared and the checkpoint
		// context marked unstable.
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
		// Same pattern for a play-message request; the message spec is passed through unchanged
		// and the checkpoint context is marked unstable.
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
		// Same pattern for play-and-collect; the checkpoint context is marked unstable and the
		// counter runs only while dispatching.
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
		// Same pattern for play-and-record, with ftSafeFlag cleared and the checkpoint context
		// marked unstable.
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
		// Same pattern for cancelling an IVR operation, with ftSafeFlag cleared and the checkpoint
		// context marked unstable.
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
		// Same pattern for an audio management request; the maString text is passed to the buffer
		// handler unchanged.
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
		// Same pattern for selecting an IVR; the charge flag and the no-answer timer are passed
		// through unchanged.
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
		// Same pattern for billing information, except that ftSafeFlag is left unchanged and a
		// triggered checkpoint context is marked stable.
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
		// Same pattern for select or switch route; isRedirection and the routing mask are passed
		// to the buffer handler as given, and the checkpoint context is marked unstable.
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
        // Same pattern for starting a timer, except that ftSafeFlag is left unchanged and a
        // triggered checkpoint context is marked stable.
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

	/**
	 * Same pattern for holding a call, with ftSafeFlag cleared and the checkpoint context marked
	 * unstable. Its counter is kept but is not printed by toLog or the probe.
	 */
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

	/**
	 * Same pattern for cancelling a route, with ftSafeFlag cleared and the checkpoint context
	 * marked unstable.
	 */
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

	/**
	 * Same pattern for resynchronizing a call, with ftSafeFlag cleared and the checkpoint context
	 * marked unstable.
	 */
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

	/**
	 * Ends a logged step. While dispatch is off, as during a bulk replay, the queued packets are
	 * thrown away; otherwise they go out as one composite packet. It returns 0 in both cases.
	 */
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

	/**
	 * Queues a built packet on the call. The array is stored by reference, not copied, so the
	 * caller must not reuse that buffer until dispatchComposite has sent it.
	 */
	void addPacket(JccCallImpl call, byte[] packet, int len)
	{
		JccCallImpl.CompositeMsgHolder holder = call.getCompositeMsgHolder();
		holder.packet = packet;
		holder.length = len;
		call.compositeMsgList.add(holder);
	}

	/**
	 * Records the current major as compositeMsgMajor, builds one packet from the queued list,
	 * sends it to the call's CCM and empties the list. processDeleteHistoryAck later compares the
	 * acked major with compositeMsgMajor; for example, packets queued at major 4 are cleared from
	 * the transient state only by an ack carrying 4.
	 */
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
		// The list is cleared only after the send, so packets queued by another thread in between
		// would be cleared without being sent.
		call.compositeMsgList.clear();
	}

	/**
	 * Builds an ID of the form "<address>_DS1_2_<millis>_<seq>", leaving out the address when it
	 * is null. For example, with no address, the third ID made at time 1000 is "_DS1_2_1000_3".
	 */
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
    
    /**
     * Handles type 108. The role from event.state is stored in SleeInternalContext; 1 makes the
     * fault manager become active and 2 makes it become standby. Any other value is still stored
     * and is traced as wrong.
     */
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

	/**
	 * Stores a call rebuilt from checkpoint data. Unlike restoreSession it changes no usage
	 * counters and does not check the session type.
	 */
	public void loadCheckpointData(String callId, JccCall call)
	{
	    traceService.trace(0,-1,"bpCCMP.java","loadCheckpointData","IN");
	    CallReferenceTable.put(callId,call);
	    traceService.trace(0,-1,"bpCCMP.java","loadCheckpointData","OUT");
	}

	/**
	 * Sends a checkpoint for every stable call to the standby and always returns 0. It needs no
	 * run already in progress, role 1 with checkpointing enabled, bulk checkpointing enabled and a
	 * non-empty table. It sleeps bulkCPWaitTime seconds on the calling thread, which must be a
	 * MessageThread, then checks the standby again before starting.
	 */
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
	    	// The key snapshot is taken before the sleep, so calls removed meanwhile come back
	    	// null below and are skipped.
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
					// The thread is marked Idle for the sleep and Running again afterwards, so the
					// monitor does not count the wait as a hang.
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
		    	// bulkCPInProgress is tested before each call, so stopBulkCheckpointing ends the
		    	// run between two calls rather than partway through one.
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
		    	        // Only stability 2 produces a message; 0 and 1 are skipped, and a sending
		    	        // failure affects only that call.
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
		    	            // The sender ID is the call's own CCM id, unlike
		    	            // processDeleteHistoryAck, which uses the acknowledging event's
		    	            // source.
		    	            cpMsg.setSenderId("" + tmpCall.iCCMId);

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

	/**
	 * Clears the in-progress flag; a running bulk loop then stops before its next call.
	 */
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

	/**
	 * Reports the flag that startBulkCheckpointing sets and clears.
	 */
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
		// Takes effect on the next getCall that has to create a call.
		this.isSoftShutdownInProgress = flag;
	}

	/**
	* Returns the value of isSoftShutdownInProgress.
	*/
	public boolean getSoftShutdownInProgress()
	{
		return this.isSoftShutdownInProgress;
	}

    /**
     * Notifies the dispatcher of soft shutdown once for each call, working from a key snapshot so
     * calls removed meanwhile are skipped.
     */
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

    /**
     * Sends a type 203 checkpoint, with stability 3 and the call's current sequence numbers,
     * telling the standby a call is gone. Only an active SLEE with checkpointing enabled and a
     * standby available sends it, for a call still in the table and not already reported. The sent
     * flag makes later calls return early.
     */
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
	        // Locks are taken in the order call, then checkpoint context, then sequence
	        // serializer, the same order processDeleteHistoryAck uses.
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

	            // The sender ID comes from the last incoming message, so the call must have
	            // received an event through processEventMsg first.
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

	/**
	 * Workers read the new value after their current receive returns or between queued events in
	 * processEventMsg.
	 */
	public void setShutdownFlag(boolean flag)
	{
		traceService.trace(5,0,"bpCCMP.java","setShutdownFlag","Setting shutdownFlag="+flag);
		System.out.println("bpCCMP.java:setShutdownFlag() called at="+Calendar.getInstance().getTime().toString());
		new Throwable().printStackTrace();
		this.shutdownFlag = flag;
	}

	/**
	 * Returns the flag set by stop or setShutdownFlag and cleared by initialize.
	 */
	public boolean getShutdownFlag()
	{
		return this.shutdownFlag;
	}
}
