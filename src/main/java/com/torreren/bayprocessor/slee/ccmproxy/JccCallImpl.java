/*
 * Represents one call session between the bpCCMP protocol adaptor and the services run by the
 * dispatcher. processEvent copies an incoming bpEvent onto the matching JccConnectionImpl, wraps
 * it in a SleeCallEventImpl and fires it synchronously. Afterwards it releases the call, continues
 * processing or completes the session. Service-facing operations (routeCall, selectIVR,
 * releaseCall, dropConnection, holdCall, startTimer, billing and others) size a byte packet, hand
 * it to a bpCCMP preparePacketFor... method and record it in lastOutMsg. Outgoing optional
 * attributes build up in tlvPacket, while incoming ones are parsed lazily from
 * optionalAttributeBuffer. Sequence numbers, the log/replay/abort bit set and a CheckpointContext
 * link the call to checkpointing on a standby, and writeObject/readObject fix the serialized field
 * order.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.slee.common.AddressNotSubscribedException;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.FTScenario;
import com.torreren.bayprocessor.slee.common.IVRConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.InvalidArgumentException;
import com.torreren.bayprocessor.slee.common.OperationFailedException;
import com.torreren.bayprocessor.slee.common.OperationsNotEnabledException;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.ServiceData;
import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.common.ServiceExecutionControllerNotFoundException;
import com.torreren.bayprocessor.slee.common.SleeContext;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import com.torreren.bayprocessor.slee.dispatcher.SleeCallEvent;
import com.torreren.bayprocessor.slee.dispatcher.SleeCallEventImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.Event;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptor;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionController;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionControllerImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.Session;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionData;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionEvent;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionEventID;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointContext;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointMessage;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointPolicyManager;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactory;
import com.torreren.bayprocessor.slee.sleeft.common.MessageFactoryImpl;
import com.torreren.bayprocessor.slee.sleeft.common.MessageReceiver;
import com.torreren.bayprocessor.slee.sleeft.common.MessageSender;
import com.torreren.bayprocessor.slee.util.DigitAnalyzer;

import jain.application.services.jcc.IvrAddress;
import jain.application.services.jcc.JccCall;
import jain.application.services.jcc.JccConnection;
import jain.application.services.jcc.RoutingInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

//---------------------------------------------------------------------------
//	
/**
	<BR>JccCallImpl is an implementation of JccCall interface, used by the user
	for invoking techology independent methods. This class has be no info
	about the technology and as far as the base architecture is
	concerned any call will be translated into a sequence of these
	calls
*/

public class JccCallImpl implements JccCall, bpEventTypeDef,
				bpMessageTypeDef, Serializable, Session
{
	/**
	 * Shared sentinel returned by createConnection, routeCallImpl and the selectIVR overloads on
	 * success. Callers only test it against null; on failure those methods throw
	 * OperationFailedException instead.
	 */
	static Object successObject = new Object();

	/**
	 * When false, most service operations throw OperationsNotEnabledException before building any
	 * packet. It is toggled by operationsEnabled/operationsDisabled and is written out in
	 * writeObject, so it survives deserialization.
	 */
	private boolean enableOperations = true;
	/**
	 * Set by service operations and by setOperationPerformed, and cleared only by
	 * resetOperationPerformed. A caller can therefore check whether a service acted on the call
	 * since the last reset.
	 */
	private boolean operationPerformed = false;
	/**
	Origination slee indicator i.e. that this operation is being initiated by 
	base architecture.
	*/
	public static  final int OP_ORG_SLEE=0;

	/**
	Origination service indicator i.e. that this operation is being initiated by 
	the service.
	*/
	public static  final int OP_ORG_SERVICE=1;
	
	/**
	 * Prefix added to the target address when routing
	 */
	public static String fixedTargetPrefix = SleeInternalContext.getConfigRepository().getValue(ParameterName.FIXED_TARGET_PREFIX);
    
	public static final transient boolean debug=true;
	
	/**
		If the operation has to be sent, this will have a 
		value pointing to the packet
	*/
	public transient byte[] lastOutMsg;
	/**
	 * Last bpEvent passed to processEvent. sessionComplete and routeCallImpl read its connId, and
	 * doCheckpoint reads its srcId, so those paths expect at least one event to have arrived.
	 */
	public transient bpEvent lastInMsg;
	/**
	 * Clone of the most recent billing packet. It is kept apart from lastOutMsg, which later
	 * operations overwrite, so makeLastBillingInfo can still update it for resending.
	 */
	public transient byte[] lastBillingPacket;

	/**
	   Store the value of last sent payload.
	*/
	public transient byte[] payload;
	/**
	 * Length of payload, the bytes last given to sendBillingInfo. createConnection adds it to its
	 * packet size and passes the payload along, so billing data sent earlier travels with the
	 * connection request.
	 */
	public transient int payloadLength;
	/**
	 * Set to true after an operation packet has been prepared. Its current value is passed into
	 * preparePacketForCreateConnection before being set again.
	 */
	public transient volatile boolean  piggySent;
	
	/**
	 * Only ever set to true, at the start of sessionComplete. doCheckpoint uses it to pick the
	 * completed-call checkpoint message type, and it is not part of the serialized state.
	 */
	private volatile boolean sessionCompleteCalled = false;

    /**
     * 1 when setPrivacy(true) was called, 0 otherwise. It is serialized together with the call.
     */
    int _privacyFlag=0; // privacy is not set 
    private transient int criteriaId;
    private transient int testTraceCallFlag;

	/**
		Set when the call is no longer valid
	*/

	boolean callInvalid;

	/**
		Flag indicating whether this is the last operation which turns
		the primitive call sequence to be actually logged
	*/
	transient boolean isLastOp;

	/**
		Vector of connections controlled by this call
	*/
	
	protected volatile Vector JccConnections;

	/** 
		call id as allocated by Base Architecture
	*/
	public String callId;

	/**
		CCMId assigned by upper layer to this CCM
	*/
	public transient String CCMId;
	/**
	 * Numeric CCM id passed to each preparePacketFor... call and written by writeObject. The
	 * transient string form CCMId is rebuilt from it by getCCMId, restore and setCCMId.
	 */
	public int iCCMId;

	/**
		Maximum queue size for queuing events
	*/
	private int maxQSize;

	/**
		Queue used for queuing events
	*/
	private transient bpQueue EventQueue=null;

	/**
		Busy flag
	*/
	private transient volatile boolean busyFlag=false;

	/*
		Status of DB write is being done or not. True --> DB Write Done
	*/
	private transient boolean dbWriteDone = false;

	/**
		This holds the response data received on this call
	*/
	private transient String responseData;

	/**
		Status of an operation at any given time
	*/
	public transient volatile short status;

	/**
		Set when the call is shut down
	*/
	transient volatile boolean shutdownFlag=false;

	/**
		Major and Minor sequnce numbers for the call
	*/
	public volatile short majorSequenceNumber;
	/**
	 * processEvent copies majSeq/minSeq from each event under seqNumUpdateSerializer, and
	 * deleteHistory increments the major number and zeroes the minor one. A minor number of 0
	 * makes checkAndUnsetLogMask and routeCallImpl clear LOG_MASK, so operations sent at that
	 * point are not logged.
	 */
	public volatile short minorSequenceNumber;

	/**
	 * While compositeMsgPacket is non-null, isTransient reports the call as not storable.
	 * setNonTransient resets both fields.
	 */
	public short compositeMsgMajor=0;
	public byte[] compositeMsgPacket = null;
	
	/**
	 * When false, isTransient reports the call as not storable; resetFTSafeFlag sets it back to
	 * true. It is serialized as 0/1.
	 */
	public boolean ftSafeFlag=true;	

    // setter for transients
    public void setNonTransient() {
        compositeMsgMajor=0;
        compositeMsgPacket=null;
    }

    // return whether the call instance is safe to store for FT
    public boolean isTransient() {
        // Returns true (not storable) when a multi-packet message is still held or ftSafeFlag has
        // been cleared, and false only when neither holds.
        return (!(compositeMsgPacket==null)||(ftSafeFlag==false));
    }

    public void resetFTSafeFlag() {
        ftSafeFlag=true;
    }
	
    /**
     * Written and read back by the custom serialization as 0/1, alongside the other call flags.
     */
    public boolean dispatchFlag=true;

    public void setDispatch(boolean flag) {
        dispatchFlag=flag;
    }
	
	/**
		Packets of messages that span more than one packet
	*/

	public List compositeMsgList=new LinkedList();
	
	/**
	 * Non-static inner class, so each holder is bound to a call instance. Code outside the class
	 * obtains one through getCompositeMsgHolder rather than constructing it directly.
	 */
	public class CompositeMsgHolder{
		public byte[] packet;
		public int length;
	}

	/**
	 * Returns a new, empty holder on each call: packet is null and length is 0.
	 */
	public CompositeMsgHolder getCompositeMsgHolder()
	{
	    return new CompositeMsgHolder();
	}
	
	/**
		Reference to the CCMP
	*/
	public transient bpCCMP CCMP;

	final transient int MAX_QUEUE_SIZE=10;
	protected transient TraceService traceService;
	/**
	 * Taken from CCMP.getDispRef() in the constructor, restore and readObject. processEvent,
	 * routeCallImpl, selectIVR and doCheckpoint all depend on it being set.
	 */
	transient DispatcherImpl dispatcher;

	/**
		Opaque data
	*/
	private Object  callTransientData;
	
	/**
		Call Control Session States
	*/
	public int state;
	
	/**
		Nature of the call
		@see setNature and getNature
	*/
	private transient int natureOfCall;

	/**
	Current Event being processed by this call
	*/
	public transient bpEvent currentEvent;
	//-------------------------------------------------------------
	public static  final transient int ACTIVE=0;
	public static  final transient int IDLE=1;
	/**
		Call state: invalid
	*/
    public static  final transient int INVALID=2;
	//-------------------------------------------------------------

    //-------------------------------------------------------------
    //              Optional Operation Attributes
    //-------------------------------------------------------------
    public int optionalOperAttrBitMask=0;
    /**
     * Bits OR-ed in by the setters: 1 for the no-answer timer, 2 for DNIS, 4 for transfer mode, 8
     * for the charge indicator, 0x10 for RTP tunnelling, 0x20 for privacy and 0x40 for SIP
     * next-operation attributes. Only 0x20 and 0x40 are ever cleared here, by setPrivacy(false)
     * and setNextOperationAttributes(null).
     */
    public int operationSpecificBitMask = 0;

    /**
     * Bits of eventBitSet. For example, a value of 3 means the call is logged and replayed but not
     * aborted.
     */
    public static final int ABORT_MASK=0x0004;
    public static final int REPLAYED_MASK=0x0002;
    public static final int LOG_MASK=0x0001;
    
    /**
     * Starts as LOG_MASK but is overwritten by each event's eventBitSet in processEvent. Mask
     * changes made during one event therefore do not carry over to the next.
     */
    public int eventBitSet=LOG_MASK;

    // Values for EventSpecificAttributeMask
    public static final int ES_REDIR_ADDR_MASK = 1;
    /**
     * processEvent tests these bits in eventSpecificAttributeMask. When a bit is absent, the
     * matching connection field is set to -99 or "INVALID_STRING" instead of the event's value.
     */
    public static final int ES_STRUNK_ID_MASK = 2;
    public static final int ES_CIC_MASK = 4;
    public static final int ES_OLI_MASK = 8;
    public static final int ES_LRN_MASK = 0x10;
    public static final int ES_CHARGE_NUMBER_MASK = 0x20;
    public static final int ES_FCI_MASK = 0x40;
    public static final int ES_SRCADDR_TYPE_MASk = 0x80;
    public static final int ES_SRCADDR_ADDR_MASk = 0x100;
    public static final int ES_SRCADDR_PORT_MASk = 0x200;
    public static final int ES_PRIVACY_INDICATOR_MASK = 0x400;
    
    public static final int ES_SIP_SPECIFIC_MASK = 0x800;
    
    // Possible values of PrivacyIndicator
    public static final int PRIVACY_INVALID=-1;
    /**
     * processEvent writes PRIVACY_INVALID into the event's privacyIndicator when
     * ES_PRIVACY_INDICATOR_MASK is missing.
     */
    public static final int PRIVACY_OFF=0;
    public static final int PRIVACY_ON=1;

    /**
     * Outgoing optional attributes, built as repeated tag(4 bytes), length(4 bytes), value entries
     * by the setOptional... methods. Its length is added to each operation's packet size. For
     * example, one int parameter adds 12 bytes and a three-character string adds 11.
     */
    public byte[] tlvPacket;
    public int tlvPacketLength=0;

    /**
     * Current operation defaults. The short routeCall and selectIVR overloads read these values,
     * and the setters validate their ranges before storing.
     */
    public int noAnswerTimer;
    public int transferMode;
    public int DNISFlag;
    public int chargeIndicator;
    public int rtpTunnelingIndicator;

    /**
     * Value reported by getSessionType for sessions of this class.
     */
    public static  final transient int CCMP_SESSION_TYPE = 2;

    
    // state of routeCall i.e. SELECT ROUTE Message
    public static final transient int SELECT_ROUTE_INIT_STATE = 0;
    public static final transient int SELECT_ROUTE_CALLED = 1;
    public static final transient int SELECT_ROUTE_DUE_TO_CP = 2;
    /**
     * Holds one of the SELECT_ROUTE_* constants, set and read only through the accessors. It is
     * serialized with the call.
     */
    private int selectRouteState = SELECT_ROUTE_INIT_STATE;

    /**
	Set by release(); the call is released once the service
	is done with the current event
    */
    private boolean markedForDropping;

    /**
	The cause code parameter of release call, sent with the
	release call packet.
    */
    private int causeCode;

    // Allow only single parrallel Sequence number update and
    // packet sending on a call so that Sequence number is
    // in sync with packet sending.
    public transient Boolean seqNumUpdateSerializer;
    
    // SleeCallEvent that will be passed into the service, if any
    private transient SleeCallEventImpl sleeCallEvent;
    
    /**
     * These five fields are copied from each event in processEvent, so they always describe the
     * latest event.
     */
    private transient int selectiveLoggingIndicator;
    private transient int eventSpecificAttributeMask;
    private transient int optionalAttributeMask;
    private transient String versionNumber;
    private transient int oliValue;
    
    /**
     * Raw optional-attribute bytes from the last event. oah parses them on the first
     * getOptional... call after processEvent resets its loaded flag.
     */
    private transient byte []optionalAttributeBuffer = null;
    
    // this is set in routeCall() and then used in routeCallImpl()
    private transient RoutingInfo routingInfo = new RoutingInfo();

    // used for multiple routing
    private transient RoutingInfo[] extraTargets = new RoutingInfo[10];
    /**
     * Number of extraTargets entries in use. routeCall(RoutingInfo[]) sets it to targets minus
     * one, and the single-target path resets it to 0. Each extra route adds 344 bytes to the route
     * packet; extraTargets holds 10, so at most 11 targets fit.
     */
    private transient int numOfExtraRoutes = 0;

    // this is set in routeCall() and then used in routeCallImpl()
    private transient Address originatingAddress_struct = new Address();

    // this is set in routeCall() and then used in routeCallImpl()
    private transient Address originalCalledAddress_struct = new Address();

    // this is set in routeCall() and then used in routeCallImpl()
    private transient Address redirectingAddress_struct = new Address();
 
    /**
     * Parser for optionalAttributeBuffer. It is shared by all getOptional... readers and recreated
     * in readObject.
     */
    OptionalAttributeHelper oah = new OptionalAttributeHelper();


    /**
     * getVersion combines these two values as 20000 + 100*major + minor, so the defaults give
     * 20200.
     */
    protected transient int majorVersion = 2;
    protected transient int minorVersion = 0;
    
    // holds connId of the connection that was removed last, during
    // processing of an cp action.
    protected transient int removedConn = -1;
	
    // Checkpoint context of this call.    
    public CheckpointContext cpContext = null;
	
    public CheckpointContext getCheckpointContext() {
		return cpContext;
	}
	
	/**
	 * ctxt must be non-null, since its toString is traced first. The call then stores a new
	 * CheckpointContext built from ctxt rather than ctxt itself.
	 */
	public void setCheckpointContext(CheckpointContext ctxt) {
		traceService.trace(0, -1, "JccCallImpl.java", "setCheckpointContext", "Before Set: " + ctxt.toString());
		cpContext = new CheckpointContext(ctxt);
		traceService.trace(0, -1, "JccCallImpl.java", "setCheckpointContext", "After Set: " + cpContext.toString());
	}
	
	/**
	 * When true, processEvent releases the call instead of dispatching the event to services.
	 * readObject resets it to false.
	 */
	private boolean isSoftShutdownInProgress = false;
	
	/**
	 * Used by deserialization. readObject rebuilds the transient collaborators itself, so this
	 * constructor leaves them unset.
	 */
	protected JccCallImpl()
	{
	/* This is for Serialization
	 */
	}

	
	/** Constructor
	@param	callId callId
	@param	size	Maximum Queue Size
	@param	CCMP	corresponding bpCCMP
	@param	ccmId	associated ccmId
	*/
	public JccCallImpl(String callId,int size,bpCCMP CCMP, int ccmId)
	{
		
		// A new call starts valid, with an empty connection list; connections are added later by
		// processEvent through addConnection.
		callInvalid=false;
		JccConnections = new Vector();
		shutdownFlag=false;
		// Reference to CCMP
		this.CCMP  = CCMP;

		// queue Size
		this.maxQSize = size;

		// Call Id
		this.callId = callId;

		// CCM Id
		this.CCMId = ""+ccmId;
		this.iCCMId = ccmId;
		
		// Both collaborators are transient. restore and readObject fetch them again after the call
		// has been stored and brought back.
		this.traceService =  (TraceService)BaseContext.getTraceService();
		this.dispatcher = CCMP.getDispRef();
	
		// Trace output is produced only when the current level is 0 or lower, and level -1 or
		// lower also prints to standard output. This same gating recurs throughout the class.
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,-1, "JccCallImpl.java",Thread.currentThread().getName()+"JccCallImpl()","Call Constructor");
		}

		if(-1 >= TraceServiceImpl.getCurrentLevel())
		{
			System.out.println( "D### Call is created DCallId=" + callId);
		}

		lastOutMsg = null;
		lastInMsg  = null;
		isLastOp   = false;
		// A distinct Boolean instance created with new serves purely as this call's lock for
		// sequence-number updates. It is never a shared constant, so calls do not contend on one
		// monitor.
		seqNumUpdateSerializer = new Boolean(true);
		// No SleeCallEvent created yet
		sleeCallEvent = null;
		// The checkpoint context is keyed by the call id. processEvent and doCheckpoint both lock
		// on it.
		cpContext = new CheckpointContext(this.callId);
	}

	public int getSelectiveLoggingIndicator() {
		return selectiveLoggingIndicator;
	}

	public void setSelectiveLoggingIndicator(int selectiveLoggingIndicator) {
		this.selectiveLoggingIndicator = selectiveLoggingIndicator;
	}
	/**
		Gets the sessionID of this session
	*/
	public String getSessionID()
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,-1, "JccCallImpl.java", "getSessionID() returned sessId="+callId," invoked");
		}

		return callId;
	}

	/**
		Gets the session Type
	*/
	public int  getSessionType() 
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,-1, "JccCallImpl.java", "getSessionType() returned sessType="+CCMP_SESSION_TYPE," invoked");
		}

	   	return CCMP_SESSION_TYPE; 
	}

	/**
		Gets one resource adaptor associated with this session
	*/
	public ResourceAdaptor  getResourceAdaptor()
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,-1, "JccCallImpl.java","getResourceAdaptor()"," invoked");
		}

		// The owning bpCCMP serves as this session's resource adaptor, and getResourceAdaptorID
		// delegates to it.
		return this.CCMP;
	}

	/**
		Gets one resource adaptor ID  associated with this session
	*/
	public ResourceAdaptorID  getResourceAdaptorID()
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,-1, "JccCallImpl.java","getResourceAdaptor()"," invoked");
		}

		return CCMP.getResourceAdaptorID();
	}

	/**
		Process event
		
	*/

    public void processEvent(SessionEvent event)  {
    }

    /**
     * Main inbound path: optional checkpoint arming, serialization on the call's service execution
     * controller, copying event fields onto the connection, building a SleeCallEventImpl,
     * synchronous dispatch, then releasing, completing or destroying the session depending on the
     * service's response.
     */
    public void processEvent(bpEvent event)  {
		
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,-1, "JccCallImpl.java","processEvent() IN. msgType="+event.msgType+ " callId="+ event.callId+ " connId="+ event.connId+ " srcId="+ event.srcId+ " destId="+ event.destId+ " majSeq#="+ event.majSeq + " minSeq#="+ event.minSeq+ " eventId="+event.eventId," isReplayed = "+JccCallImpl.this.isReplayedCall()+" invoked");
		}

		//
		// If we are Active and the call is not replayed,
		// check if call is to be logged for checkpoint
		//
		if ( (1 == SleeInternalContext.getMyRole()) && 
			(false == JccCallImpl.this.isReplayedCall()) ) {
			// Both invoked-operation flags are reset first so that they reflect only this event. A
			// match arms checkpointing with this event's sequence numbers and stability status 1;
			// a miss clears the trigger and stores -1 sequences and status 0.
			boolean match = CheckpointPolicyManager.getInstance().matchCheckpointCriteria(event);
			
			if(0 >= TraceServiceImpl.getCurrentLevel())
			{
				traceService.trace(0,-1, "JccCallImpl.java","processEvent","Event Checkpoint Match Status = " + match);
			}
			
			// Locked on cpContext because doCheckpoint copies the context under the same monitor.
			synchronized (cpContext) {
				cpContext.resetUnstableOperationInvoked();
				cpContext.resetStableOperationInvoked();
				if(true == match) {
					cpContext.setCheckpointTrigger(true);
					cpContext.setMajorSequence(event.majSeq);
					cpContext.setMinorSequence(event.minSeq);
					cpContext.setCallStabilityStatus(1);
				} else {
					cpContext.setCheckpointTrigger(false);
					cpContext.setMajorSequence(-1);
					cpContext.setMinorSequence(-1);
					cpContext.setCallStabilityStatus(0);
				}
			}
		} 
		
		// If the dispatcher has no controller for this callId, or the lookup throws, a new
		// controller is created. It serves only as this event's lock and as the holder of the IVR
		// id.
		ServiceExecutionControllerImpl lSec = null;
		
		try {
			// try to get SEC for this call
			if( (lSec = dispatcher.getServiceExecutionController(event.callId)) == null) {
				lSec = new ServiceExecutionControllerImpl();
			}
		}
		catch (ServiceExecutionControllerNotFoundException secNotFound) {
			lSec = new ServiceExecutionControllerImpl();
		}
		catch (Exception e) {
			lSec = new ServiceExecutionControllerImpl();
			e.printStackTrace();
		}
		
		// Event handling is serialized on the service execution controller
		synchronized(lSec) {

			//
			// Store the event in currentEvent
			//
			currentEvent = event;

			// The event's bit set replaces the call's, so log, replay and abort bits come from the
			// adaptor on each event.
			eventBitSet=event.eventBitSet;

			// following attributes may be used by the service
			// to filter the events
			this.setSelectiveLoggingIndicator(event.selectiveLoggingIndicator);
			this.eventSpecificAttributeMask = event.eventSpecificAttributeMask;
			this.optionalAttributeMask = event.optionalAttributeMask;
			this.versionNumber = event.versionNumber;
			this.criteriaId = event.criteriaId;
			this.testTraceCallFlag = event.testTraceCallFlag;

			// check is there is a connection with this id
			// get the connId and get the appropriate
			JccConnectionImpl conn = addConnection(event.connId);

			// addConnection returns the existing connection with this id or creates and registers
			// one, so the first event for a new connId creates its connection.
			conn.setIVRConnection( event.ivrFlag);

			String stmt = "Dialled Address = "
			+ event.dialledAddress + " "
			+ "Target Address = "
			+ event.targetAddress + " "
			+ "Originating Address = "
			+ event.originatingAddress + " "
			+ "Redirecting Address = "
			+ event.redirectingAddress + " "
			;
			if(0 >= TraceServiceImpl.getCurrentLevel())
			{
				traceService.trace(0,-1, "JccCallImpl.java",Thread.currentThread().getName()+"processNewEvent()",stmt);
			}

			// The dialled, target and originating address structs are rebuilt from the event's
			// type, nature, address, group id, group type and display name fields.
			conn.setDialledAddressStruct(new Address(event.typeOfDAddress,event.natureOfDAddress,
								event.dialledAddress,event.dBgid,event.dBgtype,
								event.dialledAddressDisplayName));
			conn.setTargetAddressStruct(new Address(event.typeOfTAddress,event.natureOfTAddress,
								event.targetAddress,event.tBgid,event.tBgtype,
								event.targetAddressDisplayName));
			conn.setOriginatingAddressStruct(new Address(event.typeOfOAddress,event.natureOfOAddress,
								event.originatingAddress,event.oBgid,event.oBgtype,
								event.originatingAddressDisplayName));
			
			// The event object itself is modified here. Later readers of this event, including
			// lastInMsg, see -1 when the privacy bit was not supplied.
			if((this.eventSpecificAttributeMask & ES_PRIVACY_INDICATOR_MASK) != ES_PRIVACY_INDICATOR_MASK){
				event.privacyIndicator = PRIVACY_INVALID;
			} 
			// The placeholder is written before the struct and the plain redirecting address are
			// set, so both carry "INVALID_STRING" when the bit is absent.
			if((this.eventSpecificAttributeMask & ES_REDIR_ADDR_MASK) != ES_REDIR_ADDR_MASK){
				event.redirectingAddress ="INVALID_STRING"; 
			}
			conn.setRedirectingAddressStruct(new Address(event.typeOfRAddress,event.natureOfRAddress,
								event.redirectingAddress,event.rBgid,event.rBgtype,
								event.redirectingAddressDisplayName));

			conn.setDialledAddress(event.dialledAddress);
			conn.setTargetAddress(event.targetAddress);
			conn.setOriginatingAddress(event.originatingAddress);
			// A non-zero numeric trunk id takes precedence. Otherwise a non-empty string trunk id
			// under ES_STRUNK_ID_MASK is stored and also parsed, so "123" sets trunkId 123. A
			// failed parse such as "T12" leaves trunkId unchanged but still stores the string.
			// With neither, trunkId is -99 and strunkId is "INVALID_STRING".
			if(event.trunkId!=0)
			{
				// the trunkId is set as an integer directly
				conn.setTrunkId(event.trunkId);
			}
			else{
				try{
					if(((this.eventSpecificAttributeMask & ES_STRUNK_ID_MASK) == ES_STRUNK_ID_MASK)
							&& event.strunkId!=null && event.strunkId.length()!=0){
						try{
							// the trunkId is a string, try to convert to integer form
							conn.setTrunkId(Integer.parseInt(event.strunkId));
						}
						catch(Exception e){
							e.printStackTrace();
						}
						conn.setStrunkId(event.strunkId);
					}else{
						// trunk id is not set
						conn.setTrunkId(-99);
						conn.setStrunkId("INVALID_STRING");
					}	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// OLI is kept both on the call, where getOLI reads it, and on the connection, with -99
			// when the event did not supply it.
			if((this.eventSpecificAttributeMask & ES_OLI_MASK) != ES_OLI_MASK){
				this.oliValue = -99;
				conn.oli =-99;
			}else{
				this.oliValue = event.oli;
				conn.oli = event.oli;
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace (0, -1, "JccCallImpl.java",
											"processEvent() "
												, "IN. msgType=" + event.msgType + " callId=" + event.callId
												+ " connId=" + event.connId + " oli="+conn.oli);
				}
			}
			conn.setRedirectingAddress(event.redirectingAddress);			
			conn.redirectingAddress=event.redirectingAddress;
			// originalTargetAddress keeps the target exactly as the event delivered it,
			// independent of later routing changes.
			conn.originalTargetAddress = event.targetAddress;
			conn.state=event.state;
			
			// FCI, LRN, charge number and CIC follow the same rule: the event value when its ES
			// bit is set, otherwise -99 or "INVALID_STRING".
			if((this.eventSpecificAttributeMask & ES_FCI_MASK) != ES_FCI_MASK)
				conn.fci = -99;
			else
				conn.fci = event.fci;
			
			if((this.eventSpecificAttributeMask & ES_LRN_MASK) != ES_LRN_MASK)
				conn.lrn = "INVALID_STRING";
			else
				conn.lrn = event.lrn;

			if((this.eventSpecificAttributeMask & ES_CHARGE_NUMBER_MASK) != ES_CHARGE_NUMBER_MASK)
				conn.chargeNum = "INVALID_STRING";
			else
				conn.chargeNum = event.chargeNum;
			
			if((this.eventSpecificAttributeMask & ES_CIC_MASK) != ES_CIC_MASK)
				conn.cic = "INVALID_STRING";
			else
				conn.cic = event.cic;
			
			conn.natureOfCall = event.natureOfCall;
			conn.setProviderType(event.providerType);

			// The buffer swap and the reset of the loaded flag must come before the getOptional...
			// calls below, or those calls would read the previous event's attributes.
			optionalAttributeBuffer = event.optionalAttributeBuffer;
			oah.setLoaded(false);
			
			// Each optional attribute is read only when its bit is set in optionalAttributeMask.
			// getOptionalIntParameter unboxes the stored value, and a tag absent from the buffer
			// would throw. Bit 0x08000000 equals tag 134217728, which the parser treats as an int;
			// its value is stored on the controller as the IVR id.
			if((this.optionalAttributeMask & 0x08000000) != 0x08000000) {
	            traceService.trace(0, -1, "JccCallImpl.java", "processEvent", " IVR ID NOT set for Call");
	        }
	        else {
	        	lSec.setIvrId(getOptionalIntParameter(0x08000000));
	            traceService.trace(0, -1, "JccCallImpl.java", "processEvent", " IVR ID [" + lSec.getIvrId() + "] set for Call");
	        }
			// Optional end point of the media server, prefixed with the IVR id
			if( (this.optionalAttributeMask & 0x00002000) != 0x00002000)
			{
			    traceService.trace(0,-1, "JccCallImpl.java","processEvent - Nimbus","Media Server End Point "+conn.mediaServerEndPoint+" is NOT set in JccConnection.");
			}
			else
			{
                // The end point is stored as "<ivrId>:<endPoint>". For example, IVR id 3 and
                // "ms/x" give "3:ms/x", the same form that selectIVR(annSet, endPoint, mode)
                // splits. Tag 0x2000 is 8192, which the parser stores as a string.
                conn.mediaServerEndPoint = getOptionalStringParameter(0x00002000);
                conn.mediaServerEndPoint = String.valueOf(lSec.getIvrId()) + ":" + conn.mediaServerEndPoint;
                traceService.trace(0, -1, "JccCallImpl.java", "processEvent - Nimbus", "Media Server End Point <" + conn.mediaServerEndPoint + "> is set in JccConnection.");
            }
			
			// Optional media server mode
			if( (this.optionalAttributeMask & 0x00004000) != 0x00004000)
			{
				traceService.trace(0,-1, "JccCallImpl.java","processEvent - Nimbus","Media Server Mode "+conn.mediaServerMode+" is NOT set in JccConnection.");
			}
			else
			{
				// 0x4000 equals 16384, one of the parser's int-valued tags, so the int getter
				// matches its stored type.
				conn.mediaServerMode = getOptionalIntParameter(0x00004000);
				traceService.trace(0,-1, "JccCallImpl.java","processEvent - Nimbus","Media Server Mode "+conn.mediaServerMode+" is set in JccConnection.");
			}
			
			// 0x20000 equals 131072, one of the parser's string-valued tags.
			if ((this.optionalAttributeMask & 0x00020000) == 0x00020000) {
				conn.sspPc = getOptionalStringParameter(0x00020000);
                traceService.trace(0,-1, "JccCallImpl.java","processEvent()","Optional SSP POint Code: [" + conn.sspPc + "]");

            }
			
			// Optional connection call id, ingress and egress addresses
			if( (this.optionalAttributeMask & 0x00400000) != 0x00400000)
			{
				traceService.trace(0,-1, "JccCallImpl.java","processEvent -VCG"," Connection Call Id NOT set for connection");
			}
			else
			{
				// Connection call id, ingress IP and egress IP use string tags 4194304, 8388608
				// and 33554432. Ingress and egress ports use int tags 16777216 and 67108864,
				// matching the types the parser stores.
				conn.connCallId = getOptionalStringParameter(0x00400000);
				traceService.trace(0,-1, "JccCallImpl.java","processEvent -VCG"," Connection Call Id [" + conn.connCallId + "]");
			}
			
			if( (this.optionalAttributeMask & 0x00800000) != 0x00800000)
			{
				traceService.trace(0,-1, "JccCallImpl.java","processEvent -VCG"," Ingress IP NOT set for connection");
			}
			else
			{
				conn.ingressIp=getOptionalStringParameter(0x00800000);
				traceService.trace(0,-1, "JccCallImpl.java","processEvent -VCG"," Ingress Ip [" + conn.ingressIp + "]");
			}
			
			if( (this.optionalAttributeMask & 0x01000000) != 0x01000000)
			{
				traceService.trace(0,-1, "JccCallImpl.java","processEvent -VCG"," Ingress Port NOT set for connection");
			}
			else
			{
				conn.ingressPort= getOptionalIntParameter(0x01000000);
				traceService.trace(0,-1, "JccCallImpl.java","processEvent -VCG"," Ingress Port [" + conn.ingressPort + "]");
			}
			
			if( (this.optionalAttributeMask & 0x02000000) != 0x02000000)
			{
				traceService.trace(0,-1, "JccCallImpl.java","processEvent -VCG"," Egress IP NOT set for connection");
			}
			else
			{
				conn.egressIp=getOptionalStringParameter(0x02000000);
				traceService.trace(0,-1, "JccCallImpl.java","processEvent -VCG"," Egress Ip [" + conn.egressIp + "]");
			}
			
			if( (this.optionalAttributeMask & 0x04000000) != 0x04000000)
			{
				traceService.trace(0,-1, "JccCallImpl.java","processEvent -VCG"," Egress Port NOT set for connection");
			}
			else
			{
				conn.egressPort= getOptionalIntParameter(0x04000000);
				traceService.trace(0,-1, "JccCallImpl.java","processEvent -VCG"," Egress Port [" + conn.egressPort + "]");
			}
			
			if(-1 >= TraceServiceImpl.getCurrentLevel())
			{
				System.out.println("conn.redirectingAddress = "+conn.redirectingAddress);
				System.out.println("event.redirectingAddress = "+event.redirectingAddress);
			}

			//
			// Store the return data of this event within this call.
			//
			if (event.eventId == 16384) {
				putResponseData(event.returnParam);
			}

			//
			// Now set SleeCallEvent so that the service can take decision
			// whether the event needs to be dispatched to it or not.
			//
			
			int eventProc = 2;

			// Events with eventType set get eventProc 1. sessionComplete, chainedEventHandled and
			// chainedEventNotHandled treat eventProc 1 as an event that still needs
			// continueProcessing; any other event gets 2.
			if ( event.eventType ) {
				eventProc = 1;
			}

			// Set before dispatch because service operations invoked during dispatch, such as
			// routeCallImpl adding a target prefix, read lastInMsg.connId.
			lastInMsg = event;
			
			try {
				// The event id is hashed together with the adaptor id. The return parameter is
				// passed both raw and as the digits extracted by parseIvrResponseString.
				sleeCallEvent = new SleeCallEventImpl(new SessionEventID(CCMP.getResourceAdaptorID(), event.eventId).getEventHashValue(), eventProc, event.connId,
				event.cause, this, parseIvrResponseString(event.returnParam), conn,event.returnParam,event.statusCode,isReplayedCall(),event.timestamp);
				if(sleeCallEvent == null)
					System.out.println("slee call event is NULL!!!");
				// for SIP service
				sleeCallEvent.setSpecificAttributes(event.sipAttr);
				// The recovered flag is attached to this event and cleared after dispatch, so only
				// the first event after recovery reports it.
				sleeCallEvent.setRecoveredCallFlag(callRecoveredFlag);

				// Update Sequence number.
				synchronized (seqNumUpdateSerializer) {
					// Sequence numbers are updated before dispatch, so operations the service
					// invokes see this event's numbers, and checkAndUnsetLogMask tests the new
					// minor value.
					majorSequenceNumber = event.majSeq;
					minorSequenceNumber = event.minSeq;
				}
				
				// Checking for Soft Shutdown exclusion.
				if(true == isSoftShutdownInProgress) {
					// During soft shutdown the event is not dispatched. The last-operation count
					// is incremented, the cause code is set to 0, logging is turned off and the
					// call is released before returning early.
					setLastOperationFlag();
					causeCode = 0;
					this.unsetLogMask();
					releaseCall();
					return;
				}
				
				// Runs the subscribed services in this thread. Any release(), routing or other
				// operation they invoke completes before the checks below.
				dispatcher.fireSynchronousEvent(sleeCallEvent);
				
				callRecoveredFlag = false;
				
				if(0 >= TraceServiceImpl.getCurrentLevel())
				{
				    traceService.trace(0,-1, "JccCallImpl.java", "processEvent()", " sleeCallEvent.isHandledByService() = " + 
		            			sleeCallEvent.isHandledByService()+" and flag markedForDropping = "+markedForDropping);
				}
				// A handled event only leads to a release here if the service called release() or
				// abort(). An unhandled one completes the session when no services remain active,
				// and then destroys it.
				if ( sleeCallEvent.isHandledByService() ) {
					if(markedForDropping) {
						// Drop the call
						releaseCall();
					}
				}else {
					//
					// So we are done with this call. We need to do a ContinueProcessing()
					//
					try {

						if(0 >= TraceServiceImpl.getCurrentLevel())
						{
							traceService.trace(0,-1, "JccCallImpl.java",Thread.currentThread().getName()+"processNewEvent()"," about to call continueProcessing() for connId="+event.connId);
						}
						// The controller lookup can throw the not-found exception. It is rethrown
						// below so the outer handler completes the session and, for a replayed
						// call, aborts it.
						if(dispatcher.getServiceExecutionController(event.callId).getNumberOfActiveServices() < 1 ) {
							sessionComplete(null);
						} 
						CCMP.destroySession(event.callId);
					}
					catch(ServiceExecutionControllerNotFoundException secNotFound) {
						throw secNotFound;
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}


			}
			catch(ServiceExecutionControllerNotFoundException secNF) {
				
				secNF.printStackTrace();
				
				if(0 >= TraceServiceImpl.getCurrentLevel())
				{
				    traceService.trace(0,-1, "JccCallImpl.java", "processEvent()", " ServiceExecutionControllerNotFoundException -- " + secNF.getMessage());
				}
				
				if(1 >= TraceServiceImpl.getCurrentLevel())
				{
					traceService.trace(1,-1,"JccCall.java","processEvent()","isReplayedCall() is "+isReplayedCall()); 
				}
				// For a replayed call without a controller, abort sets ABORT_MASK and marks the
				// call for dropping. sessionComplete then sends the release packet because
				// markedForDropping is set.
				if ( isReplayedCall() ) {
					abort();
				}
				
				sessionComplete(null);
			}
			catch(AddressNotSubscribedException e) {
				
				if(0 >= TraceServiceImpl.getCurrentLevel())
				{
				    traceService.trace(0,-1, "JccCallImpl.java", "processEvent()", " AddressNotSubscribedException -- " + e.getMessage());
				}
				
				sessionComplete(null);
			}
			catch(SleeException e) {
				
				if(0 >= TraceServiceImpl.getCurrentLevel())
				{
				    traceService.trace(0,-1, "JccCallImpl.java", "processEvent()", " SleeException -- " + e.getMessage());
				}
				
				// On any other SleeException the controller, if one exists, is completed. The
				// finally block ensures sessionComplete runs even when that lookup fails.
				try {
					ServiceExecutionControllerImpl _sec = null;
					if ( (_sec = dispatcher.getServiceExecutionController(event.callId)) != null ) {
						dispatcher.serviceExecutionControllerComplete(_sec);
					}
				}
				catch(ServiceExecutionControllerNotFoundException e1) {
				}
				finally {
					sessionComplete(null);
				}
					
			}
		}	
		
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,-1, "JccCallImpl.java","processEvent() OUT"," invoked");
		}

    }

	/**
		Sends the billing data, if any, and the delete history
		packet for this call
	*/
    public void deleteHistory(String _billingData)   {
    
		// Billing is sent with immediate set to true, then the delete-history packet is prepared.
		// The sequence bump happens after the packet is built, so the packet uses the numbers
		// current before the bump.
		synchronized(this) {
		
			if( _billingData != null) {
				
				if(0 >= TraceServiceImpl.getCurrentLevel())
				{
					traceService.trace(0,-1, "JccCallImpl.java", "deleteHistory()", "non NULL billing data, so sending it.");
				}
				
				sendBillingInfo(_billingData,true);
			}

			boolean delHist = false;

		
			if(0 >= TraceServiceImpl.getCurrentLevel())
			{
				traceService.trace(0,-1, "JccCallImpl.java", "deleteHistory() IN1", "");
			}

			if(! CCMP.isSleeCheckpointing())
			{
				delHist = true;
				if(0 >= TraceServiceImpl.getCurrentLevel())
				{
					traceService.trace(0,-1, "JccCallImpl.java", "deleteHistory()", " SLEE is not check-pointing");
				}

			}

			int len = 0;
		   
			int callIdLength=callId.length();
        
			//Modification of packet for FT purpose
			CCMP.preparePacketForDeleteHistory( this);

			// Example: 5/3 becomes 6/0. The zero minor number makes later operations on this call
			// unlogged through checkAndUnsetLogMask.
			synchronized(seqNumUpdateSerializer) {
				majorSequenceNumber++;
				minorSequenceNumber = 0;
			}
		}
		
			
			if(0 >= TraceServiceImpl.getCurrentLevel())
			{	
			traceService.trace(0,-1, "JccCallImpl.java", "deleteHistory() IN2", "Thd="+Thread.currentThread().getName());
			}
		
    }


	/**
		<P>Called when the service is done with this call. Continues
		processing of the pending event if required, sends the billing
		data if any, releases the call if it is marked for dropping
		and sends the service complete packet.
	*/
	public void sessionComplete(String _billingData)
    {		
		// Set before the early return, so even the test dial-out call counts as completed for
		// doCheckpoint.
		sessionCompleteCalled = true;
		
		// A call created under this fixed id skips the completion processing below entirely.
		if(callId.equals("dummy_dialout_test_call"))
			return;
		
		if(-1 >= TraceServiceImpl.getCurrentLevel()) {
            if(traceService == null ) {
                System.out.println("TraceService is null");
            }
            if(sleeCallEvent == null) {
                System.out.println("sleeCallEvent is null call id " + callId);
            }
            if(_billingData == null){
                System.out.println("_billingData is null");
            }
        }

        if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0,-1,"JccCallImpl.java",Thread.currentThread().getName()+"sessionComplete()","IN sessionComplete");
            if( _billingData != null) {
                traceService.trace(0,-1,"JccCallImpl.java",Thread.currentThread().getName()+"sessionComplete()","billingData:"+_billingData);
            }
            if(sleeCallEvent != null) {
                traceService.trace(0,-1,"JccCallImpl.java",Thread.currentThread().getName()+"sessionComplete()"," sleeCallEvent.isHandledByService():"+sleeCallEvent.isHandledByService()+" sleeCallEvent.isConsumed():"+sleeCallEvent.isConsumed());
            }
        }

        // A request event that the service handled but did not consume, on a call not being
        // dropped, gets a service-originated continueProcessing on the last event's connection.
        // Exceptions from this step are swallowed.
        if ( sleeCallEvent.isHandledByService() && !sleeCallEvent.isConsumed() &&  sleeCallEvent.getEventProc() == 1 && !markedForDropping) {
            try {
                if(0 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(0,-1,"JccCallImpl.java",Thread.currentThread().getName()+"sessionComplete()","going to call (fake) continueProcessing(OP_ORG_SERVICE) for connId:" + lastInMsg.connId);
                }
                JccConnectionImpl jccConn = (JccConnectionImpl)getConnection(lastInMsg.connId);
                //Also complete connection processing, as one might be expecting for an corr. conn. to be freed/activated
                jccConn.continueProcessing();
            }
            catch (Exception e) {
                if(0 >= TraceServiceImpl.getCurrentLevel()) {
                    e.printStackTrace();
                    traceService.trace(0,-1,"JccCallImpl.java","sessionComplete()","marking call to be dropped, as could not continue() as corr. conn not found");
                }
            }

        }  
      
        // A request event that no service handled is continued with OP_ORG_SLEE. If the connection
        // cannot be found, the call is marked for dropping so the release below takes effect.
        if (!sleeCallEvent.isHandledByService() && !sleeCallEvent.isConsumed() &&  sleeCallEvent.getEventProc() == 1) {
            try {      
                if(0 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(0,-1,"JccCallImpl.java",Thread.currentThread().getName()+"sessionComplete()","going to call continueProcessing(OP_ORG_SLEE) for connId:" + lastInMsg.connId);
                }
                JccConnectionImpl jccConn = (JccConnectionImpl)getConnection(lastInMsg.connId);
                //Also complete connection processing, as one might be expecting for an corr. conn. to be freed/activated
                jccConn.continueProcessing(OP_ORG_SLEE);
            }
            catch (Exception e) {
                if(0 >= TraceServiceImpl.getCurrentLevel()) {
                    e.printStackTrace();
                    traceService.trace(0,-1,"JccCallImpl.java","sessionComplete()","marking call to be dropped, as could not continue() as corr. conn not found");
                }
                markedForDropping = true;//drop following request for dispatching event!
            }
        }
		// Billing is queued with immediate set to false before any release, so it precedes the
		// release packet.
		if(_billingData != null) {

			if(0 >= TraceServiceImpl.getCurrentLevel())
			{
				traceService.trace(0,-1, "JccCallImpl.java", "sessionComplete()", "non NULL billing data, so sending it.");
			}

			sendBillingInfo(_billingData);
		}
		
		// The flag is reset after the release so that a later sessionComplete, asyncEventHandled
		// or chainedEventHandled does not release the call a second time.
		if(markedForDropping) {	
			releaseCall();
			//resetting flag now
			markedForDropping = false;
		}

		int callIdLength = callId.length();
		int len = 0;
		
		// Size is a 46-byte fixed part plus the call id, TLV and SIP attribute lengths. For
		// example, a 10-character call id with no attributes gives a 56-byte packet.
		byte[] packet = new byte[46 + callIdLength+getTLVPacketLength()+getSipSpecificLength()];

		try {
				// opSource is 1, or 2 when setLastOperation(true) preceded this call. Because
				// isLastOperation clears the flag, only the first packet built afterwards carries
				// 2. The other operations use the same pattern.
				int opSource=1;
				if(isLastOperation())
				{
					opSource=2;
				}
				//Modification of packet for FT purpose
				len = CCMP.preparePacketForServiceComplete(iCCMId,packet,opSource,this);

				synchronized (this) {
					lastOutMsg = packet;
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0,-1,"JccCallImpl.java",Thread.currentThread().getName()+"sessionComplete() : After sending pkt for ServiceComplete","Waiting for ack callId "+callId);
					}

					// An invalidated call records status 1 for readers of getStatus.
					if(isCallInvalid()) {
						status=1;
					}
				}

		} catch (Exception e) {
			e.printStackTrace();
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,-1,"JccCallImpl.java",Thread.currentThread().getName()+"sessionComplete : Exception while waiting for ack"+e.getMessage(),"");
			}
		}
    }
	
	public boolean getSessionCompleteStatus() {
		return sessionCompleteCalled;
	}

	/**
		<P>Sends the billing data, if any, and aborts the call.
	*/
	public void  abort(String _billingData)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,-1, "JccCallImpl.java", "abort()", "IN"+" with billingData:"+_billingData);
		}

		if(_billingData != null) {

			if(0 >= TraceServiceImpl.getCurrentLevel())
			{
				traceService.trace(0,-1, "JccCallImpl.java", "abort()", "non NULL billing data, so sending it.");
			}

			sendBillingInfo(_billingData);
		}
		// abort() sets ABORT_MASK and marks the call for dropping; the release itself happens
		// later.
		abort();

    }

    public void asyncEventHandled(SessionEvent event) {
		
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,-1, "JccCallImpl.java",Thread.currentThread().getName()+"asyncEventHandled()","");
		}

		// A release requested by the service during asynchronous handling is carried out here,
		// before the call is marked free.
		if(markedForDropping) {
			releaseCall();
		}
			
		// Clearing the busy flag lets the next enqueue take its event directly instead of queuing
		// it.
		setBusyFlag(false);
	}
	
    public void asyncEventNotHandled(SessionEvent event) {
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,-1, "JccCallImpl.java",Thread.currentThread().getName()+"asyncEventNotHandled()","");
		}

		try {
			// Connection 0 is continued with SLEE origin, since no service handled the
			// asynchronous event. Failures are only printed.
			JccConnectionImpl jccConn = (JccConnectionImpl)getConnection(0);
			jccConn.continueProcessing(OP_ORG_SLEE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	
		setBusyFlag(false);

    }


	/**
		Is this the last operation. Reading the flag resets it.

		@return	the last operation flag
		@see setLastOperation
		 
	*/

	public boolean isLastOperation()
	{
		// Read-and-clear: after setLastOperation(true), only the next reader sees true.
		boolean  tmpVal = isLastOp;
		isLastOp=false;
		return  tmpVal;
	}


	/**
		Set last operation

		@param tmpVal flag to tell if this can be the last operation
	*/
	public void setLastOperation(boolean tmpVal)
	{
		isLastOp = tmpVal;
	}

	/**
		Resume operation after an restore
	*/
	public void  restore()
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,-1, "JccCallImpl.java", "restore()", "IN");
		}

		// Reference to CCMP

		try {
			// Re-fetches the proxy from the resource adaptor manager; the previous CCMP reference
			// is not serialized.
			this.CCMP  = (bpCCMP) SleeContext.getResourceAdaptorManager().getResourceAdaptor(2, 1, 2);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Initialize the following
		this.traceService =  (TraceService)BaseContext.getTraceService();
		// The dispatcher and trace service are restored before the connections are visited,
		// because each connection receives them in restoreTransients.
		this.dispatcher = CCMP.getDispRef();
		// CCMId 
		this.CCMId = "" + iCCMId;

		// Transient Data
		Enumeration conns = JccConnections.elements();

		// Each connection is given the restored CCMP, trace service and dispatcher, since those
		// references are not serialized either.
		while(conns.hasMoreElements())
		{
			((JccConnectionImpl)conns.nextElement()).restoreTransients(this.CCMP,this.traceService,this.dispatcher);
		}
	}
	
	public String getCCMId() {
		// CCMId is transient, so it is rebuilt from the serialized iCCMId the first time it is
		// needed.
		if (null == CCMId) {
			CCMId = new String("" + iCCMId);
		}
		
		return CCMId;
	}
	
	public void setCCMId(int newCCMId) {
		iCCMId = newCCMId;
		CCMId = ""+newCCMId;
	}

	/**
		Destroy all the pending connections
	*/

	public void  finalize()
    {
		// Drops references to the connections, the proxy, the queue and the trace service.
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java", "finalize()", "Call (" + callId + ")");
		}

		
		// remove all connections
		JccConnections = null;
		
		// make the following null
		CCMP = null;
		EventQueue = null;
		traceService = null;
	}

	/**
		Get the  nature of the call, if the subscriber has selected
		anything to be set while making this call

		@return	the  nature of the call
		@see setNature
		 
	*/

	public int getNature()
	{
		return natureOfCall;

	}

	/**
		Set  the nature of the call, if the subscriber has selected
		any to be set while making this call

		@param nature Nature of call can have either of the
		following values
		<PRE>
				static  final int 	 	VOICE = 0;
				static  final int 	 	DATA = 	1;
		 </PRE>

	*/

	public void setNature(int nature)
	{
		// Only 0 and 1 are accepted; any other value throws InvalidArgumentException and leaves
		// the nature unchanged.
		if((nature==0) || (nature==1)) 
		{
			this.natureOfCall=nature;
		}
		else
		{
			throw new InvalidArgumentException("Invalid value of nature, should be either 0 or 1");
		}
	}
	
	public short getMajorSequenceNumber() {
	    return majorSequenceNumber;
	}

	public short getMinorSequenceNumber() {
	    return minorSequenceNumber;
	}

	public int getState()
	{
		return state;
	}

	public boolean isCallInvalid()
	{
	    return callInvalid;
	}

	public void setCallInvalid(boolean isInvalid)
	{
	    this.callInvalid =  isInvalid;
	}

	public void setState(int state)
	{
		this.state=state;
	}

	public String getCallId()
	{
		return callId;
	}

	public Object getCallTransientData() 
	{
		return callTransientData;
	}

	public void setCallTransientData(Object callTransientData) 
	{
		if(-1 >= (TraceServiceImpl.getCurrentLevel()))
		{
		    System.out.println( "D### call transient data is set for DCallId=" + callId);
		}
		this.callTransientData = callTransientData;
	}

	
	void handleShutdown()
	{
	}

	synchronized public void shutdown()
	{
		shutdownFlag = true;
		try
		{
		    notifyAll();
		}
		catch(Exception e)
		{
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"shutdown()", "Unable to notify threads "+e);
			}
		}
	}

	//Connectionless
	void removeConnection (int connId)
	{
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"removeConnection()","");
		}
		
		JccConnectionImpl conn=null;
		
		try
		{ 
			// An unknown connId is ignored without any effect, because the lookup exception is
			// caught.
			conn=(JccConnectionImpl)getConnection(connId);
			// Remove this connection from this call's connection list
			JccConnections.remove(conn);
			
			// Records which connection was removed last.
			removedConn = connId;
		}
		catch(bpInvalidConnectionIdException e)
		{
		}
	}	

	//Connectionless
	private JccConnectionImpl addConnection(int connId)
	{
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"addConnection()","");
		}

		JccConnectionImpl conn=null;
		// check if there is already a connection with this id
		// if it not present add the connection with connection Id
		try
		{
			// A missing connection surfaces as bpInvalidConnectionIdException, which is the signal
			// to create one.
			conn = (JccConnectionImpl) getConnection(connId);
		}
		catch(bpInvalidConnectionIdException e)
		{
			// createConnection() picks the connection class from bpCCMP.CALL_API_VERSION before it
			// is added to the list.
			conn = createConnection();

			// associate connection Id
			conn.connId=connId;

			// add connection to this call
			JccConnections.addElement(conn);

			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"addConnection()"," adding new connection "+" callId "+ callId +" connId "+ connId);
			}
		}

		return conn;
	}

	/** 
	Gets the connections controlled by this call 
	@return	 a vector of connections
	*/
	 public Vector getConnection() throws ConnectionNotExistException
	{
		// The live connection Vector is returned, not a copy, so changes made by the caller alter
		// the call's own list.
		if (JccConnections.size() == 0)
			throw new ConnectionNotExistException("Connection does not exist");

		return JccConnections;

	}

	public JccConnection[] getConnections() throws ConnectionNotExistException {

		if (JccConnections.size() == 0)
			throw new ConnectionNotExistException("Connection does not exist");
		
		// Unlike getConnection(), this builds a new array, so changing the array does not affect
		// the call's list.
		Object[] connObjArray = this.JccConnections.toArray();
		JccConnectionImpl[] connArray = new JccConnectionImpl[connObjArray.length];
	
		for (int i=0; i<connObjArray.length; i++) connArray[i] = (JccConnectionImpl)connObjArray[i];
			return connArray;

	}
	
	// for vxml/ivr connection (Session)
	public JccConnection getExistingIVRConnection() throws IVRConnectionNotExistException {
		JccConnectionImpl temp = null;
		Enumeration conns = JccConnections.elements();
		
		// Returns the first connection marked as IVR, in insertion order.
		while(conns.hasMoreElements()) {
			if ( (temp = (JccConnectionImpl)conns.nextElement()).isIVRConnection() )
				return temp;	
		}
		
		throw new IVRConnectionNotExistException("IVR connection does not exist");
	}


	/**
		Get the Connection with connId
	*/
	public JccConnection getConnection(int connId) throws bpInvalidConnectionIdException
	{
		JccConnectionImpl conn=null;
		int size = JccConnections.size();
		boolean found = false;
		int i;
		// Linear search that stops at the first connection with a matching id. If none matches,
		// bpInvalidConnectionIdException is thrown; addConnection and removeConnection rely on
		// that.
		for (i = 0; i < size; i++)
		{
			conn =(JccConnectionImpl) JccConnections.elementAt(i);

			if(conn.getConnId() == connId)
			{
				found = true;
				break;
			}
		}
		if(false == found)
		{
			conn=null;
			throw new bpInvalidConnectionIdException();
		}
		return conn;
	}

	/** 
	Gets the last connections controlled by this call 
	@return	connection
	*/
	 public JccConnection getLastConnection() throws ConnectionNotExistException
	{
		JccConnectionImpl conn;

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"getLastConnection()","");
		}
		try{
			// On an empty list, lastElement throws NoSuchElementException, which is mapped to
			// ConnectionNotExistException.
			conn= (JccConnectionImpl) JccConnections.lastElement();
			return conn;
		}
		catch(Exception e)
		{
			conn=null;
			throw new ConnectionNotExistException("Connection does not exist");
		}
	}

	/**
		Put the response data into this call object.
	*/
	synchronized private void putResponseData(String data) {
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0, -1, "JccCallImpl.java", Thread.currentThread().getName()+"putResponseData()","Putting the string..."+data);
		}
		this.responseData = data;
	}

	/**
		Get the response data associated with this call object.
	*/
	synchronized public String getResponseData() {
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0, -1, "JccCallImpl.java", Thread.currentThread().getName()+"getResponseData()","");
		}
		return responseData;
	}

	/**
		Check the status of the call
		@return call status
	*/

	synchronized public  short getStatus()
	{
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java",Thread.currentThread().getName()+"getStatus()","");
		}
		return status;
	}

	/** 
		set status for this call 
		@param stat status as received from remote end
	*/
	synchronized void setStatus(short stat)
	{
		status=stat;
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java",Thread.currentThread().getName()+"setStatus()","status = "+stat);
		}
	}

	/**
		Is the Call busy i.e. some operation is in progress
		@return 	busy flag
	*/
	boolean getBusyFlag()
	{
		return busyFlag;
	}

	/**
		Set the busy flag for this call
		@param	flag busy flag
	*/
	void setBusyFlag(boolean flag)
	{
		busyFlag=flag;
	}

	/**
		Enqueue if the call is busy i.e., some operation is in progress
		@param	event to be enqueued
		@return 	true if the call was free and is now marked busy,
				false if the event was queued
	*/
	public synchronized boolean  enqueue(bpEvent event)
	{
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0, -1, "JccCallImpl.java",Thread.currentThread().getName()+"enqueue()"," call Id "+callId+" busy flag: "+busyFlag);
		}

		// If an event is already in progress, the new event is queued and false is returned.
		// Otherwise the call is marked busy and true is returned, so the caller processes the
		// event immediately.
		if(getBusyFlag())
		{
			// call is busy
			// insert into queue
			try	{
				// The queue is created lazily: the first enqueue on a null queue hits the
				// NullPointerException and builds it.
				EventQueue.enqueue(event);
			}
			catch(NullPointerException e)
			{
				EventQueue = new bpQueue();
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
				    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"enqueue()","Creating call queue call Id "+callId);
				}
				EventQueue.enqueue(event);
			} 
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java",Thread.currentThread().getName()+"enqueue()","inserting event "+event.eventId+" in call queue call Id "+callId);
			}

			return false;

		}
		else
		{
			setBusyFlag(true);
			return true;
		}
	}

	/**
		De-nqueue if the call is busy i.e., some other operation is in progress
		@return 	event being dequed
	*/
	public synchronized bpEvent dequeue()
	{
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"dequeue()"," IN");
		}

		bpEvent event=null;
		try
		{
			// A null queue, a null result or any dequeue failure clears the busy flag and returns
			// null. Callers can therefore drain with dequeue until null, and the call is free
			// again afterwards.
			event=(bpEvent)EventQueue.dequeue();

			// Queue empty, the call is no longer busy
			if(null==event)
			{
				setBusyFlag(false);
			}
		}
		catch(NullPointerException e)
		{
			setBusyFlag(false);
			
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"dequeue()","Null Event Queue callId "+callId);
			}
		}
		catch(Exception e)
		{
			setBusyFlag(false);
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"dequeue()","Queue empty callId "+callId);
			}
		}

		return event;

	}



	/**
	  * Returns the log/replayed/abort bits of this call
	  */

	public int getEventBitSet()
	{
		return eventBitSet;
	}

	// sets the abort mask
	public void setAbortMask()
	{
		// The mask helpers change single bits. For example, eventBitSet 3 with unsetLogMask
		// becomes 2, after which isLoggedCall is false and isReplayedCall stays true.
		eventBitSet|=(ABORT_MASK);
	}

	public void setLogMask()
	{
		eventBitSet|=(LOG_MASK);
	}

	public void unsetAbortMask()
	{
		eventBitSet&=~(ABORT_MASK);
	}

	public void unsetLogMask()
	{
		eventBitSet&=~(LOG_MASK);
	}

	public boolean isLoggedCall()
	{
		return ((eventBitSet&LOG_MASK)==LOG_MASK);
	}

	public boolean isReplayedCall()
	{
		return ((eventBitSet&REPLAYED_MASK)==REPLAYED_MASK);
	}

	public boolean isAbortMaskSet()
	{
		return ((eventBitSet&ABORT_MASK)==ABORT_MASK);
	}
    
    public int getTLVPacketLength() {
		
		// The size is taken from the array itself, so it is 0 whenever tlvPacket is null.
		if (tlvPacket != null) {
	    	return tlvPacket.length;
		}
      	return 0;
    }

	public byte[] getTLVPacket() {
		return tlvPacket;
	}

	public byte[] popTLVPacket() {
		// Returns the pending attributes and clears them, so the next operation starts without
		// them.
		byte[] temp = getTLVPacket();
		unsetTLVPacket();
		return temp;
	}

	private void setTLVPacket(byte[] packet) {
		tlvPacket = packet;

		// A null packet raises NullPointerException here, which resets both the packet and the
		// length to empty.
		try	{
	    	tlvPacketLength = tlvPacket.length;
		}
        catch ( Exception e ) {
			tlvPacketLength = 0;
			tlvPacket = null;
        }
	}

	private void unsetTLVPacket() {
		tlvPacket = null;
		tlvPacketLength = 0;
	}

	public String parseIvrResponseString ( String ivrResponseString )
    {
		// Looks for "ri=" first and then "dc=", returning the text after it up to the first space.
		// Examples: "ri=1234 x" gives "1234", "dc=55" gives "55", and a string with neither marker
		// gives "".
		int startIndex = 0;

		// Look for the presence of return info in the response string.
		if ( ((startIndex = ivrResponseString.indexOf("ri=")) >= 0) ||
			 ((startIndex = ivrResponseString.indexOf("dc=")) >= 0) ) {
			ivrResponseString = ivrResponseString.substring(startIndex+3);

			int endIndex = 0;

			// check for digits collected.
			if ( (endIndex = ivrResponseString.indexOf(" ")) < 0 ) {
	    		return ivrResponseString;
			}

			return ivrResponseString.substring(0, endIndex);

		}

		return "";
    }
    
	/**
		<P>This method triggers the creation of a connection to the party
		being proposed.

		@param	tgtAddress	
		@param	originatingAddress
		@param	originalCalledAddress	
		@param	redirectingAddress
		@return a success handle
		@exception	OperationFailedException
	 */
	public synchronized Object createConnection(String tgtAddress, String originatingAddress, String originalCalledAddress, String redirectingAddress)
						
	{
		// The enable check and the null checks throw before anything is sent. The log-mask check
		// runs first, so a call at minor number 0 is unlogged even if validation then fails.
		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}
		operationPerformed=true;

		checkAndUnsetLogMask();

		if(tgtAddress == null)
		{
			throw new InvalidArgumentException("Target address is null");
		}
		else if(originatingAddress == null)
		{
			throw new InvalidArgumentException("Originating address is null");
		}
		else if(originalCalledAddress == null)
		{
			throw new InvalidArgumentException("Original called address is null");
		}
		else if(redirectingAddress == null)
		{
			throw new InvalidArgumentException("Redirecting address is null");
		}

		// NOT CHECKING connectionid

		int callIdLength=callId.length();
		// The size has no fixed header part: it is the call id, the pending billing payload, TLV
		// and SIP lengths.
		byte[] packet = new byte[callIdLength+payloadLength+getTLVPacketLength()+getSipSpecificLength()];

        /**
		Send a packet
		*/
		int len = 0;
		Object retval = null;

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"createConnection()","callId "+callId);
		  }

		try
		{
			// Any exception from packet preparation is caught and leaves retval null, which ends
			// in OperationFailedException below.
			int opSource= 1;
			
			// This is the last operation
			if(isLastOperation())
			{
				opSource= 2;
			}
			//Modification of packet for FT purpose
			len=CCMP.preparePacketForCreateConnection(iCCMId,tgtAddress,originatingAddress, originalCalledAddress, redirectingAddress,packet,opSource,payloadLength,payload,piggySent,this);

			FTScenario.createScene(3);

			// FT: Update the last out msg, pointing to this packet
			piggySent=true;
			lastOutMsg = packet;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"createConnection()","Sending Packet Failed.."+e.getMessage());
			}
			retval=null;
		}

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"createConnection()","Waiting for ack callId "+callId);
		}

		if(-1 >= (TraceServiceImpl.getCurrentLevel()))
		{
		    System.out.println( " Waiting in createConnection .... ");
		}

		try
		{
			handleShutdown();

			// An invalid call still returns the success object; only status is set to 1.
			if(isCallInvalid()) {
				status=1;

				if(1 >= (TraceServiceImpl.getCurrentLevel()))
				  {
				    traceService.trace(1,-1, "JccCallImpl.java", Thread.currentThread().getName()+"createConnection", "Since call is invalid, simply returning a false status.");
				  }
			}
			handleShutdown();

			retval=successObject;

		}
		catch(Exception e)
		{
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"createConnection()","Spurious wake up..");
			}
			retval = null;
		}

		if(-1 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    System.out.println( " Coming out of createconnection call.... ");
		  }

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"createConnection()","Coming out of createConnection call callId "+callId);
		}

		if(retval == null)
		{
			throw new OperationFailedException("Failed to create connection in call to createConnection ");
		}

	return retval;
	}
	
	
	public synchronized Object routeCall(RoutingInfo targetAddress,
                  Address originatingAddress, Address originalCalledAddress, Address redirectingAddress) {
		
		// The caller's objects themselves become the call's routing structures, so routeCallImpl
		// later updates them in place with setAddress. The six-argument routeCall also resets
		// numOfExtraRoutes to 0.
		routingInfo = targetAddress;
		originatingAddress_struct = originatingAddress;
		originalCalledAddress_struct = originalCalledAddress;
		redirectingAddress_struct = redirectingAddress;

		// we first update the global variables accordingly
		return routeCall(routingInfo.getAddress(), originatingAddress_struct.getValue(), originalCalledAddress_struct.getValue(),
				redirectingAddress_struct.getValue(), getNoAnswerTimerValue(), getCallTransferMode());

	}

	public synchronized Object routeCall(RoutingInfo[] targetAddress,
                  Address originatingAddress, Address originalCalledAddress, Address redirectingAddress) {
		
		// The first target is the primary route and the rest fill extraTargets from index 0. For
		// example, 3 targets give numOfExtraRoutes 2 and add 688 bytes to the packet.
		for (int idx=1; idx<targetAddress.length; idx++) {
			extraTargets[idx-1] = targetAddress[idx];
		}

		// routeCallImpl is called directly below, because the public six-argument routeCall would
		// reset this count to 0.
		numOfExtraRoutes = targetAddress.length-1;
	
		routingInfo = targetAddress[0];
		originatingAddress_struct = originatingAddress;
		originalCalledAddress_struct = originalCalledAddress;
		redirectingAddress_struct = redirectingAddress;

		// we do NOT set the global variables accordingly, we simply call the
		// impl method
		return routeCallImpl(routingInfo.getAddress(), originatingAddress_struct.getValue(), originalCalledAddress_struct.getValue(),
				redirectingAddress_struct.getValue(), getNoAnswerTimerValue(), getCallTransferMode());

	}
	
    /**
      * routeCall() with the current no answer timer and transfer mode
      */

    public synchronized Object routeCall(String tgtAddress, String originatingAddress, String originalCalledAddress,
							 String redirectingAddress)
	{
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"routeCall()","callId "+callId+" Calling routeCall with 0 NAT, 0 xfer mode");
		  }

		// The stored no-answer timer and transfer mode are passed explicitly. routeCallImpl writes
		// them back through the validating setters, which also sets their operationSpecificBitMask
		// bits.
		return routeCall(tgtAddress,  originatingAddress,
				  originalCalledAddress,  redirectingAddress,getNoAnswerTimerValue(),getCallTransferMode());
	}

	/**
      * routeCall() with the current transfer mode
      */

    public synchronized Object routeCall(String tgtAddress, String originatingAddress, String originalCalledAddress,
							 String redirectingAddress, int noAnswerTimer)
	{
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"routeCall()","callId "+callId+" Calling routeCall with 0 xfer mode");
		  }

		return routeCall(tgtAddress,  originatingAddress,
				  originalCalledAddress,  redirectingAddress,noAnswerTimer,getCallTransferMode());
	}

	 public synchronized Object mergeCall(String peerCallId, String peerCallingAddress)
	{
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+" mergeCall()","callId "+callId+" Calling mergeCall with peerCall:"+peerCallId+" peerCallingAddress:"+peerCallingAddress);
		  }
		
		// The enable check here comes before the null checks, and the TLV packet is replaced
		// rather than appended to.
		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}
		operationPerformed=true;

		if(peerCallId == null)
		{
			throw new InvalidArgumentException("Peer call id is null");
		}
		else if(peerCallingAddress == null)
		{
			throw new InvalidArgumentException("Peer calling address is null");
		}

		//strarting building the Optional parameter - Merge Info
		int aLen=peerCallId.length();

		// The peer call id alone becomes the raw optional-attribute payload, without a tag or
		// length header, because setTLVPacket stores the bytes as given.
		byte bArray[] = new byte[aLen];
		Utilities.convertStringToByteArray(peerCallId, bArray, 0, aLen);
		// Sent as a routeCall to the peer's calling address, with single-space placeholders for
		// the other addresses, no-answer timer 0 and transfer mode 3.
		setTLVPacket(bArray);
		
		// Merge is sent as a routeCall without no answer timer
		// and original called address
		return routeCall(peerCallingAddress, " ", " ", " ", 0, 3);
	}

    public synchronized Object routeCall(String tgtAddress, String originatingAddress, String originalCalledAddress,
							 String redirectingAddress, int noAnswerTimer, int transferMode, String accountCode) {
        // The account code travels as optional string tag 128 on the route packet.
        setOptionalStringParameter(128, accountCode);
        return routeCall(tgtAddress, originatingAddress, originalCalledAddress, redirectingAddress, noAnswerTimer, transferMode);
    		
    }
	

    /**
      * routeCall() to a single target
      *
      */

    public synchronized Object routeCall(String tgtAddress, String originatingAddress, String originalCalledAddress,
							 String redirectingAddress, int noAnswerTimer, int transferMode)
	{
		/* single routing only */
		numOfExtraRoutes = 0;
		// numOfExtraRoutes is reset just above, so the packet carries only this one target.
		return routeCallImpl(tgtAddress, originatingAddress, originalCalledAddress,
							 redirectingAddress, noAnswerTimer, transferMode);

	}

    private synchronized Object routeCallImpl(String tgtAddress, String originatingAddress, String originalCalledAddress,
							 String redirectingAddress, int noAnswerTimer, int transferMode) {
		// Fails when connection 0 is in the disconnected state, before any argument is checked.
		if(originalConnectionDisconnected()){
			throw new OperationFailedException("Original connection is disconnected, cannot perform routeCall");
		}
		
		if(tgtAddress == null)
		{
			throw new InvalidArgumentException("Target address is null");
		}
		else if(originatingAddress == null)
		{
			throw new InvalidArgumentException("Originating address is null");
		}
		else if(originalCalledAddress == null)
		{
			throw new InvalidArgumentException("Original called address is null");
		}
		else if(redirectingAddress == null)
		{
			throw new InvalidArgumentException("Redirecting address is null");
		}
        if(!enableOperations)
        {
            throw new OperationsNotEnabledException("Operations Not Enabled");
        }
		operationPerformed=true;

        // We make the call to Routecall not logged if the minorSequenceNumber is zero

		routingInfo.setAddress(tgtAddress);
		// Both setters validate: a negative timer, or a transfer mode outside 0 to 3, throws
		// InvalidArgumentException here, after the target address has already been stored.
		setNoAnswerTimerValue(noAnswerTimer);
		setCallTransferMode(transferMode);		
				
		originatingAddress_struct.setAddress(originatingAddress);
		originalCalledAddress_struct.setAddress(originalCalledAddress);
		redirectingAddress_struct.setAddress(redirectingAddress);

		// Same rule as checkAndUnsetLogMask: a route sent while the minor number is 0 goes out
		// unlogged.
		if(minorSequenceNumber==0)
		{
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"routeCall()","callId="+callId+" minor number is zero sending op unlogged");
			}
			unsetLogMask();
		}

        // The route packet has a 1194-byte fixed part, plus 344 bytes per extra route, plus the
        // call id, TLV and SIP lengths.
        int callIdLength=callId.length();

        /**
		Send a packet
		*/
		byte[] packet = new byte[1194 + (344*numOfExtraRoutes) + callIdLength+getTLVPacketLength()+getSipSpecificLength()];
		int len = 0;
		Object retval = null;

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"routeCall()","callId "+callId+" Target="+tgtAddress+" NAT="+noAnswerTimer+"xfer mode = "+transferMode);
		  }
			

		/*This is put to handle the post processing of targetAddress*/
		if(routingInfo.getTypeofAddress()!= 1) {
			// Post-processing applies only when the routing address type is not 1 and the digit
			// analyzer's pattern is "USA" or "JAP", and it needs both a non-empty originating
			// address and a non-empty target.
			dispatcher.getDigitAnalyzer();
			if(DigitAnalyzer.getPrePostProcPattern().equals("USA") ||
										DigitAnalyzer.getPrePostProcPattern().equals("JAP")) {
				if(originatingAddress!=null && originatingAddress.length()!=0 &&
					tgtAddress!=null && tgtAddress.length()!=0) {
					String temp = dispatcher.getDigitAnalyzer().postProcessTarget(originatingAddress,tgtAddress);

					if(0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, -1, "JccCallImpl.java", Thread.currentThread().getName()+"routeCall()","postProcessTarget() called, callId:"+callId+" returnValue:"+temp);
					}
					if (null != temp && 0 != temp.length()) {
						// If the original called address equalled the target before rewriting, it
						// follows the rewritten target, so both stay equal.
						if(originalCalledAddress.equals(tgtAddress))originalCalledAddress = temp;
						tgtAddress = temp;
					}
				}
				else {
					traceService.trace(5, -1, "JccCallImpl.java", Thread.currentThread().getName() + "routeCall()", "Not calling postProcessTarget(), either cli or target is null "+callId);
				}
			}
		}else{
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			  {
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"routeCall()","Not calling postProcessor due to prePostPatt callId:"+callId);
			  }
		}

		try{
			// The prefix is skipped for provider type 3 on the last event's connection. Any
			// exception, such as no matching connection, skips it without effect. Example: prefix
			// "9" and target "5551234", with the original called address equal to it, turns both
			// into "95551234".
			if(fixedTargetPrefix != null && fixedTargetPrefix.length() != 0
					&& getConnection(lastInMsg.connId).getProviderType()!=3){
				if(0 >= (TraceServiceImpl.getCurrentLevel())){
					traceService.trace(0, -1, "JccCallImpl.java", Thread.currentThread().getName()+"routeCall()", "Adding a prefix:"+fixedTargetPrefix+" callId:"+callId);
				}

				if(originalCalledAddress.equals(tgtAddress))originalCalledAddress = fixedTargetPrefix+tgtAddress;
				tgtAddress = fixedTargetPrefix+tgtAddress;

			}
		}
		catch(Exception e){}

		// The final target, after post-processing and prefixing, is what goes into the packet.
		routingInfo.setAddress(tgtAddress);

		// The original-called struct is only overwritten when it still equals the final target;
		// otherwise it keeps the value set at the start of this method.
		if(originalCalledAddress.equals(tgtAddress)) originalCalledAddress_struct.setAddress(originalCalledAddress);

        try
        {		
			int opSource= 1;
			if(isLastOperation())
			{
				opSource= 2;
			}
            // Exceptions from preparation leave retval null, which ends in
            // OperationFailedException below.
            len=CCMP.preparePacketForRouteCall(iCCMId,routingInfo,
					  numOfExtraRoutes, extraTargets,
					  originatingAddress_struct,
					  originalCalledAddress_struct,
					  redirectingAddress_struct,
                      packet,opSource,this);

			// FT: Update the last out msg, pointing to this packet
			FTScenario.createScene(3);
			lastOutMsg = packet;
			piggySent=true;

			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"routeCall()","Waiting for ack callId "+callId);
			}

			if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println( " Waiting in route call.... ");
			  }

			handleShutdown();
			if(isCallInvalid())
			{
				status=1;
				if(1 >= (TraceServiceImpl.getCurrentLevel()))
				  {
				    traceService.trace(1,-1, "JccCallImpl.java", Thread.currentThread().getName()+"routeCall", "Since call is invalid, simply returning a false status.");
				  }
			}
			retval=successObject;
			handleShutdown();
		}
		catch(Exception e)
		{
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"routeCall()","Sending Packet Failed.."+e.getMessage());
			}
			retval=null;
		}

		if(-1 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    System.out.println( " Coming out of route call.... ");
		  }

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"routeCall()","Coming out of route call callId "+callId);
		}

		if(retval == null)
		{
			throw new OperationFailedException("Failed to route call");
		}

	return retval;
	}

	public boolean isMarkedForDropping() {
		return markedForDropping;
	}

	public void setMarkedForDropping(boolean value) {
		markedForDropping = value;
	}

	/**
		<P>Marks the call to be dropped with the given cause code. The call
		is released once the service is done with the current event.
		@return 0
		@see releaseCall
	 */
	public synchronized int release(int causeCode)
    {
		// Only marks the call. The release packet is built later by releaseCall from processEvent,
		// sessionComplete, asyncEventHandled or chainedEventHandled.
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"release(causeCode="+causeCode+")","for callId "+callId+" -- calledmarkedForDropping flag was : " + markedForDropping);
		}

		// Now we let the Service logic control the release of the call
		// We just set the flag
		markedForDropping = true;
		this.causeCode = causeCode;
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"release()","set markedForDropping to true");
		}

		return 0;
    }

	/**
	  * A version of release() with the current cause code.
	  */
	public synchronized int release() {
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"release()"," with causeCode="+"0"+" called.");
		}

		// Reuses the stored cause code: 0 on a new call, otherwise the last value given to
		// release(int) or restored by readObject.
		return this.release(this.causeCode);
    }

	public synchronized int abort() {
		if(0 >= (TraceServiceImpl.getCurrentLevel())) {
			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"abortCall()","ABORT call is called for callId " + callId);
		}
		// The abort bit is set before marking for dropping, so the eventual release is flagged as
		// an abort.
		this.setAbortMask();
		return this.release(this.causeCode);
	}



	/**
		Release the call.
		@return	status of the call, 1 on failure
		@see dropConnection
	 */
     public synchronized int releaseCall()
	{
		// Unlike most operations, there is no enableOperations check, so processEvent and
		// sessionComplete can release calls that have operations disabled.
		checkAndUnsetLogMask();

		int callIdLength=callId.length();
        
		// A 50-byte fixed part plus the call id, TLV and SIP lengths. The stored cause code is
		// passed into the packet.
		byte[] packet = new byte[50 + callIdLength+getTLVPacketLength()+getSipSpecificLength()];
		int retval = 0;

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"releaseCall()"," callId "+callId);
		  }

        try	{
				int opSource= 1;
				if(isLastOperation())
				{
                    opSource= 2;
				}
				//Modification of packet for FT purpose
				CCMP.preparePacketForReleaseCall(iCCMId,packet,opSource ,this.causeCode, this);

				FTScenario.createScene(3);
				
				// FT: Update the last out msg, pointing to this packet
				lastOutMsg = packet;
				piggySent=true;
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
				    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"releaseCall()"," Waiting for ack  callId "+callId);
				}

				if(-1 >= (TraceServiceImpl.getCurrentLevel()))
				  {
				    System.out.println( " Waiting in release call .... ");
				  }

				handleShutdown();
				if(isCallInvalid())
				{
					status=1;
					retval=1;
					if(1 >= (TraceServiceImpl.getCurrentLevel()))
					  {
					    traceService.trace(1,-1, "JccCallImpl.java", Thread.currentThread().getName()+"releaseCall", "Since call is invalid, simply returning a false status.");
					  }

				}
				// getStatus() overrides the earlier assignment. An invalid call still yields 1,
				// because status was set to 1 just above. Otherwise the value last stored by
				// setStatus is returned.
				retval=getStatus();
				handleShutdown();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
					traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"releaseCall()","Sending Packet Failed.."+e.getMessage());
				}
				retval=1;
			}

			if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println( " Coming out of release call.... ");
			  }

			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"releaseCall()"," Coming out of wait  callId "+callId);
			}

			return retval;
    }


	/**
		<P>This method drop the connectionId specified and only the 
		specified connectionId connection. 
		</P>

		@param	connId
		@return	0 if successful
		@see	releaseCall
		@exception	OperationFailedException
		@exception	ConnectionNotExistException
	*/

    public synchronized int dropConnection(int connId) throws ConnectionNotExistException
    {

		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}
		operationPerformed=true;

		checkAndUnsetLogMask();

		boolean connectionExists=false;

		// Only connections known to this call can be dropped; an unknown id throws
		// ConnectionNotExistException before any packet is built.
		for(int i=0;i<JccConnections.size();i++)
		{
			JccConnectionImpl theConn=(JccConnectionImpl)JccConnections.elementAt(i);

			if(theConn.getConnId()==connId) {
				connectionExists=true;
				break;
			}
		}

		if(!connectionExists)
		{
			throw new ConnectionNotExistException("Connection does not exist");
		}

		int callIdLength=callId.length();

        // Status is not reset by these operations, so a value left by setStatus or by an earlier
        // invalid-call path decides whether this throws below.
        byte[] packet= new byte[46 + callIdLength+getTLVPacketLength()+getSipSpecificLength()];
		int retval = 0;

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"dropConnection()","callId "+callId);
		  }

        try	{				
				int opSource= 1;
				if(isLastOperation())
				{
					opSource= 2;

				}
				//Modification of packet for FT purpose
				CCMP.preparePacketForDropConnection(iCCMId,connId,packet,opSource,this);

				FTScenario.createScene(3);
				
				// FT: Update the last out msg, pointing to this packet
				lastOutMsg = packet;
				piggySent=true;
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
				    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"dropConnection()"," Waiting for ack  callId "+callId);
				}

				if(-1 >= (TraceServiceImpl.getCurrentLevel()))
				  {
				    System.out.println( " Waiting in dropConnection.... ");
				  }

				handleShutdown();
				if(isCallInvalid())
				{
					status=1;
					retval=1;
					if(1 >= (TraceServiceImpl.getCurrentLevel()))
					  {
					    traceService.trace(1,-1, "JccCallImpl.java", Thread.currentThread().getName()+"dropConnection", "Since call is invalid, simply returning a false status.");
					  }

				}
				retval=getStatus();
				handleShutdown();
			}
			catch(Exception e)
			{
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
					traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"dropConnection()","Sending Packet Failed.."+e.getMessage());
				}
				retval=1;
			}

			if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println( " Coming out of drop connection.... ");
			  }

			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"dropConnection()","Coming out of wait  callId "+callId);
			}

			// Any non-zero status, including 1 from an invalid call or a preparation failure,
			// becomes OperationFailedException.
			if(retval!=0)
			{
				throw new OperationFailedException("Failed to drop connection with connection id"+connId);
			}
			
			return retval;
    }
	
	
	
	
	/**
		<P>This method starts a timer for the specified time interval.
		</P>

		@param	timerVal
		@return	status of the call, 1 on failure
	*/

    public synchronized int startTimer(int timerVal)
    {

		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}
			
			// A negative timer value is rejected after the enable check, before the operation
			// counts as performed.
			if(timerVal<0)
			{
				throw new InvalidArgumentException("timerVal should have value >= 0");
			}
		
		operationPerformed=true;
		int callIdLength=callId.length();
        // The call id length is counted twice in the size; the packet is built for connection 0.
        byte[] packet= new byte[50 + callIdLength + callIdLength+getTLVPacketLength()+getSipSpecificLength()];

		int retval = 0;

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"startTimer()","callId "+callId);
		  }

        try	{
				int opSource= 1;
				if(isLastOperation())
				{
					opSource= 2;

				}
				//Modification of packet for FT purpose
				CCMP.preparePacketForStartTimer(iCCMId,0,packet,opSource,timerVal,this);

				FTScenario.createScene(3);
				
				// FT: Update the last out msg, pointing to this packet
				lastOutMsg = packet;
				piggySent=true;
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
				    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"startTimer()"," Waiting for ack  callId "+callId);
				}

				if(-1 >= (TraceServiceImpl.getCurrentLevel()))
				  {
				    System.out.println( " Waiting in startTimer.... ");
				  }

				handleShutdown();
				if(isCallInvalid())
				{
					status=1;
					retval=1;
					if(1 >= (TraceServiceImpl.getCurrentLevel()))
					  {
					    traceService.trace(1,-1, "JccCallImpl.java", Thread.currentThread().getName()+"startTimer", "Since call is invalid, simply returning a false status.");
					  }

				}
				retval=getStatus();
				handleShutdown();
			}
			catch(Exception e)
			{
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
					traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"holdCall()","Sending Packet Failed.."+e.getMessage());
				}
				retval=1;
			}

			if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println( " Coming out of startTimer .... ");
			  }

			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"startTimer()","Coming out of wait  callId "+callId);
			}

			return retval;


    }
	
	
	
	/**
		<P>This method triggers the holding of the call 
		for the specified connectionId connection. 
		</P>

		@param	connId
		@return	0 if successful
		@exception	OperationFailedException
	*/

    public synchronized int holdCall(int connId)
    {

		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}
		
		operationPerformed=true;

	    checkAndUnsetLogMask();

		int callIdLength=callId.length();
		// No local connection check is made here, unlike dropConnection; a non-zero resulting
		// status throws.
		byte[] packet= new byte[46 + callIdLength + callIdLength+getTLVPacketLength()+getSipSpecificLength()];
		
		int retval = 0;

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"holdCall()","callId "+callId);
		  }

            try	{
				int opSource= 1;
				if(isLastOperation())
				{
					opSource= 2;

				}
				//Modification of packet for FT purpose
				CCMP.preparePacketForHoldCall(iCCMId,connId,packet,opSource,this);

				FTScenario.createScene(3);

				// FT: Update the last out msg, pointing to this packet
				lastOutMsg = packet;
				piggySent=true;
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
				    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"holdCall()"," Waiting for ack  callId "+callId);
				}

				if(-1 >= (TraceServiceImpl.getCurrentLevel()))
				  {
				    System.out.println( " Waiting in holdCall.... ");
				  }

				handleShutdown();
				if(isCallInvalid())
				{
					status=1;
					retval=1;
					if(1 >= (TraceServiceImpl.getCurrentLevel()))
					  {
					    traceService.trace(1,-1, "JccCallImpl.java", Thread.currentThread().getName()+"holdCall", "Since call is invalid, simply returning a false status.");
					  }

				}
				retval=getStatus();
				handleShutdown();
			}
			catch(Exception e)
			{
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
					traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"holdCall()","Sending Packet Failed.."+e.getMessage());
				}
				retval=1;
			}

			if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println( " Coming out of holdCall .... ");
			  }

			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"holdCall()","Coming out of wait  callId "+callId);
			}

			if(retval!=0)
			{
				throw new OperationFailedException("Failed to hold call for connection id"+connId);
			}
			return retval;
    }


	
	
	
	/**
		<P>This method cancels the Route call request
		</P>

		@return	0 if successful
		@exception	OperationFailedException
	*/

    public synchronized int cancelRoute()
    {

		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}
		
		operationPerformed=true;

	    checkAndUnsetLogMask();

		int callIdLength=callId.length();
		byte[] packet= new byte[46 + callIdLength + callIdLength+getTLVPacketLength()+getSipSpecificLength()];
		int retval = 0;
		// The cancel request is always built for connection 0.
		int connId = 0;
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"cancelRoute()","callId "+callId);
		  }

            try	{				
				int opSource= 1;
				if(isLastOperation())
				{
					opSource= 2;

				}
				//Modification of packet for FT purpose
				CCMP.preparePacketForCancelRoute(iCCMId,connId,packet,opSource,this);

				FTScenario.createScene(3);
				
				// FT: Update the last out msg, pointing to this packet
				lastOutMsg = packet;
				piggySent=true;
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
				    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"cancelRoute()"," Waiting for ack  callId "+callId);
				}

				if(-1 >= (TraceServiceImpl.getCurrentLevel()))
				  {
				    System.out.println( " Waiting in cancelRoute.... ");
				  }

				handleShutdown();
				if(isCallInvalid())
				{
					status=1;
					retval=1;
					if(1 >= (TraceServiceImpl.getCurrentLevel()))
					  {
					    traceService.trace(1,-1, "JccCallImpl.java", Thread.currentThread().getName()+"cancelRoute", "Since call is invalid, simply returning a false status.");
					  }

				}
				retval=getStatus();
				handleShutdown();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
					traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"cancelRoute()","Sending Packet Failed.."+e.getMessage());
				}
			retval=1;
			}

			if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println( " Coming out of cancelRoute .... ");
			  }

			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"cancelRoute()","Coming out of wait  callId "+callId);
			}

			if(retval!=0)
			{
				throw new OperationFailedException("Failed to cancel route.");
			}
			return retval;
    }

	
	/**
		<P>Resyncs the call for the given connection.
		</P>

		@param	connId
		@return	status of the call, 1 on failure
		@exception	ConnectionNotExistException
	*/

    public synchronized int resyncCall(int connId) throws ConnectionNotExistException
    {

		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}
		
		operationPerformed=true;

		checkAndUnsetLogMask();
		
        boolean connectionExists=false;

		for(int i=0;i<JccConnections.size();i++)
		{
			JccConnectionImpl theConn=(JccConnectionImpl)JccConnections.elementAt(i);

			if(theConn.getConnId()==connId) 
			{
				connectionExists=true;
				break;
			}
		}

		if(!connectionExists)
		{
			throw new ConnectionNotExistException("Connection does not exist");
		}

		int callIdLength=callId.length();
        // Unlike dropConnection, a non-zero status is returned to the caller instead of being
        // thrown.
        byte[] packet= new byte[50 + callIdLength + getTLVPacketLength()+getSipSpecificLength()];
		int retval = 0;

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"resyncCall()","callId "+callId);
		  }

            try	{		
				int opSource= 1;
				if(isLastOperation())
				{
					opSource= 2;

				}
				//Modification of packet for FT purpose
				CCMP.preparePacketForResyncCall(iCCMId,connId,packet,opSource,this);
				FTScenario.createScene(3);
				
				// FT: Update the last out msg, pointing to this packet
				lastOutMsg = packet;
				piggySent=true;
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
				    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"resyncCall()"," Waiting for ack  callId "+callId);
				}

				if(-1 >= (TraceServiceImpl.getCurrentLevel()))
				  {
				    System.out.println( " Waiting in resyncCall.... ");
				  }

				handleShutdown();
				if(isCallInvalid())
				{
					status=1;
					retval=1;
					if(1 >= (TraceServiceImpl.getCurrentLevel()))
					  {
					    traceService.trace(1,-1, "JccCallImpl.java", Thread.currentThread().getName()+"resyncCall", "Since call is invalid, simply returning a false status.");
					  }

				}
				retval=getStatus();
				handleShutdown();
			}
			catch(Exception e)
			{
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
					traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"resyncCall()","Sending Packet Failed.."+e.getMessage());
				}
				retval=1;
			}

			if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println( " Coming out of resyncCall .... ");
			  }

			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"resyncCall()","Coming out of wait  callId "+callId);
			}
			return retval;    	
    }


	/**
		<P>This method triggers an Operation on a vxml enabled IVR.

		@param		url url for the IVR

		@return	a success handle
		@exception	OperationFailedException
		@exception InvalidArgumentException
	**/

    public synchronized Object selectVXMLEnabledIVR(String url)
    {
	traceService.trace(0, -1, "JccCallImpl.java", "selectVXMLEnabledIVR", "selectVXMLEnabledIVR IN");
		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}

	if(url == null)
		throw new InvalidArgumentException("url is null");

	// The URL goes out as optional string tag 64, and the announcement set is taken from an
	// IvrAddress built from "vxml".
	IvrAddress ivr = new IvrAddress("vxml");
	this.setOptionalStringParameter(64,url);

	return selectIVR(ivr);
    }


    /**
	<P>This method triggers an Operation on the IVR.

	@param		ivr  

	@return	a success handle
	@exception	OperationFailedException
	@exception InvalidArgumentException
	**/

    public synchronized Object selectIVR(IvrAddress ivr)
    {
		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}		
		
		operationPerformed=true;

		if(ivr == null)
			throw new InvalidArgumentException("IvrAddress is null");

        // Uses the call's current charge indicator and no-answer timer, so setChargeIndicator and
        // setNoAnswerTimerValue made beforehand take effect.
        return selectIVR(ivr.getAnnSet(),this.getChargeIndicator(),this.getNoAnswerTimerValue());
    }

    /**
	<P>This method triggers an Operation on the IVR.

	@param		annSet  Specify the logical announcement indicator
	@return	a success handle
	@exception	OperationFailedException
	@exception InvalidArgumentException
	**/

    public synchronized Object selectIVR(String annSet)
    {

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"selectIVR()","callId "+callId+" Calling with NAT 0 & CAnn 0");
		  }

		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}
		
		operationPerformed=true;

        // Delegates with the current charge indicator and no-answer timer, which the
        // three-argument overload validates.
        return selectIVR(annSet,this.getChargeIndicator(),this.getNoAnswerTimerValue());
    }


	/**
	<P>This method triggers an Operation on the IVR with charge flag 0.

	@param		annSet  Specify the logical announcement indicator
	@param		noAnswerTimer timer value for no answer
	@return	a success handle
	@throws	OperationFailedException
	@throws InvalidArgumentException
	**/

	public synchronized Object selectIVR(String annSet, int noAnswerTimer)
    {
		if(originalConnectionDisconnected()){
			throw new OperationFailedException("Original connection is disconnected, cannot perform selectIVR");
		}

		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}
		
		operationPerformed=true;

		checkAndUnsetLogMask();

		if(annSet == null)
		{
			throw new InvalidArgumentException("Announcement set is null");
		}
		else if(noAnswerTimer < 0)
		{
			throw new InvalidArgumentException("noAnswerTimer should be >=0 ");
		}
		
		int callIdLength=callId.length();
        byte[] packet = new byte[190 + callIdLength+getTLVPacketLength()+getSipSpecificLength()];

		Object retval = null;

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"selectIVR()","callId "+callId+ " NAT="+noAnswerTimer);
		}

		try
		{
			int opSource= 1;
			
			if(isLastOperation())
			{
				opSource= 2;
			}

			// The charge flag is passed as 0 here regardless of the call's charge indicator.
			CCMP.preparePacketForSelectIVR(iCCMId,annSet,packet,opSource,0,noAnswerTimer,this);
	
			FTScenario.createScene(3);		

			// FT: Update the last out msg, pointing to this packet
			lastOutMsg = packet;
			piggySent=true;

			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"selectIVR()"," Waiting for ack  callId "+callId);
			}

			if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println( " Waiting in select IVR.... ");
			  }

			handleShutdown();
			if(isCallInvalid())
			{
				status=1;

				if(1 >= (TraceServiceImpl.getCurrentLevel()))
				  {
				    traceService.trace(1,-1, "JccCallImpl.java", Thread.currentThread().getName()+"selectIVR", "Since call is invalid, simply returning a false status.");
				  }

			}
			retval=successObject;
			handleShutdown();
		}
		catch(Exception e){
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"selectIVR()","Create Packet Failed..");
			}
			retval=null;
		}
		
		if(-1 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    System.out.println( " Coming out of selectIVR.... ");
		  }

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"selectIVR()","Coming out of selectIVR");
		}

		if(retval == null)
		{
			throw new OperationFailedException("Failed to selectIVR");
		}
		
	return retval;
    }



	/**
	<P>This method triggers an Operation on the IVR.

    @param annSet  Specify the logical announcement indicator
    @param chargeFlag  : Charging indicator, 0 or 1
    @param noAnswerTimer : timer value for no answer
	@return	a success handle
	@throws	OperationFailedException
	@throws InvalidArgumentException
	**/

	public synchronized Object selectIVR(String annSet, int chargeFlag, int noAnswerTimer)
    {
		if(originalConnectionDisconnected()){
			throw new OperationFailedException("Original connection is disconnected, cannot perform selectIVR");
		}

		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}
		
		operationPerformed=true;

		checkAndUnsetLogMask();

		if(annSet == null)
		{
			throw new InvalidArgumentException("Announcement set is null");
		}
		else if(chargeFlag < 0 || chargeFlag > 1)
		{
			// chargeFlag must be 0 or 1 and noAnswerTimer non-negative; both are checked after the
			// log mask may already have been cleared.
			throw new InvalidArgumentException("chargeFlag can have value between 0-1");
		}
		else if(noAnswerTimer < 0)
		{
			throw new InvalidArgumentException("noAnswerTimer should be >=0 ");
		}
		
		int callIdLength=callId.length();
        byte[] packet = new byte[190 + callIdLength+getTLVPacketLength()+getSipSpecificLength()];

    	int len = 0;
		Object retval = null;

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"selectIVR()","callId "+callId+ " ChargeFlag="+chargeFlag+ " NAT="+noAnswerTimer);
		}

		try
		{
			int opSource= 1;
			
			if(isLastOperation())
			{
				opSource= 2;
			}

			len=CCMP.preparePacketForSelectIVR(iCCMId,annSet,packet,opSource,chargeFlag,noAnswerTimer,this);
	
			FTScenario.createScene(3);		

			
			// FT: Update the last out msg, pointing to this packet
			lastOutMsg = packet;
			piggySent=true;

			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"selectIVR()"," Waiting for ack  callId "+callId+ " ChargeFlag="+chargeFlag+ " NAT="+noAnswerTimer);
			}

			if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println( " Waiting in select IVR.... ");
			  }

			handleShutdown();
			if(isCallInvalid())
			{
				status=1;

				if(1 >= (TraceServiceImpl.getCurrentLevel()))
				  {
				    traceService.trace(1,-1, "JccCallImpl.java", Thread.currentThread().getName()+"selectIVR", "Since call is invalid, simply returning a false status.");
				  }

			}
			retval=successObject;
			handleShutdown();
		}
		catch(Exception e){
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"selectIVR()","Create Packet Failed..");
			}
			retval=null;
		}
		
		if(-1 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    System.out.println( " Coming out of selectIVR.... ");
		  }

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"selectIVR()","Coming out of selectIVR");
		}

		if(retval == null)
		{
			throw new OperationFailedException("Failed to selectIVR");
		}
		
	return retval;
    }




	/**
	<P>This method triggers an Operation on the IVR at the given
	media server end point.

	@param		annSet  Specify the logical announcement indicator
	@param		endPoint  media server end point, optionally prefixed with
				"ivrid:"
	@param		mediaServerMode  media server mode, ignored when negative

	@return	a success handle
	@exception	OperationFailedException
	@exception InvalidArgumentException
	**/

    public synchronized Object selectIVR(String annSet, String endPoint, int mediaServerMode )
    {
		traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"Nimbus - selectIVR","callId = "+callId + " endPoint = " + endPoint + " mediaServerMode = " + mediaServerMode);
		ServiceExecutionControllerImpl lSec = null;
		// The controller holds the IVR id that is read back and sent as tag 134217728 below.
		try {
            lSec = dispatcher.getServiceExecutionController(callId);
        }
        catch (ServiceExecutionControllerNotFoundException secNotFound) {
            secNotFound.printStackTrace();
            if(0 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(0,-1, "JccCallImpl.java", "processEvent()", " ServiceExecutionControllerNotFoundException : " + secNotFound.getMessage());
            }
        }
        
		if(originalConnectionDisconnected())
		{
			throw new OperationFailedException("Original Connection Disconnected. Nimbus-selectIVR Failed.");
		}

		if(!enableOperations)
		{
			throw new OperationsNotEnabledException("Operations Not Enabled. Nimbus-selectIVR Failed.");
		}

	    //Setting Operation Performed flag in JcCall
		operationPerformed=true;
		checkAndUnsetLogMask();

		if(annSet == null)
		{
			throw new InvalidArgumentException("Announcement Set is null. Nimbus-selectIVR Failed.");
		}

		
		if(endPoint!=null && !endPoint.equals(""))
        {
            // "12:ms/x" sets IVR id 12 on the controller and sends "ms/x" as the end point.
            // Without a colon the end point is sent unchanged and the controller keeps its IVR id.
            // A non-numeric prefix makes parseInt throw NumberFormatException out of this method.
            int idx =endPoint.indexOf(':');
            if(idx == -1)
            {
                    if(1 >= (TraceServiceImpl.getCurrentLevel()))
                    {
                        traceService.trace(0,-1, "JccCallImpl.java", "selectIVR() ", " Endpoint <" + endPoint + "> No IVR-ID(e.g ivrid:ms/cnf/xyz) Present in Endpoint String");
                    }
            }
            else
            {
                    String subStr= endPoint.substring (idx + 1);
                    String strIvrId =endPoint.substring(0, idx);
                    lSec.setIvrId( Integer.parseInt( strIvrId ) );
                    endPoint = subStr;
                    if(0 >= (TraceServiceImpl.getCurrentLevel()))
                    {
                            traceService.trace(0,-1, "JccCallImpl.java", "selectIVR() ", " EndPoint <" + endPoint + "> IvrId <" + lSec.getIvrId() + ">");
                    }
            }
        }
		
		if(endPoint!=null && !endPoint.equals(""))
		{
			
			// Tag 8192 for the end point, 16384 for the mode and 134217728 for the IVR id are the
			// same tags processEvent reads from incoming attributes.
			this.setOptionalStringParameter(8192,endPoint);
	        traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"Nimbus - selectIVR","End Point is set as " + endPoint);

		}

	    // A negative mode leaves the mode attribute out of the packet.
	    if(mediaServerMode>=0)
        {
            
            this.setOptionalIntParameter(16384,mediaServerMode);
            traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"Nimbus - selectIVR","MS Mode is set as " + mediaServerMode);
            
        }
	    
	    this.setOptionalIntParameter(134217728,lSec.getIvrId());
        traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"Nimbus - selectIVR"," IVR ID : [" +lSec.getIvrId()+ "]");

		Object retval = null;
		
		int callIdLength=callId.length();
        byte[] packet = new byte[190 + callIdLength+getTLVPacketLength()+getSipSpecificLength()];

    	try
    	{
    		    int opSource= 1;
    			
    			if(isLastOperation())
    			{
    				opSource= 2;
    			}
    			
    			// Unlike the other overloads, this one neither checks isCallInvalid nor waits on
    			// status; success only means the packet was prepared without an exception.
    			int len= CCMP.preparePacketForSelectIVR(iCCMId,annSet,packet,opSource,getChargeIndicator(),getNoAnswerTimerValue(),this);
    			FTScenario.createScene(3);		

    			// FT: Update the last out msg, pointing to this packet
    			lastOutMsg = packet;
    			
    			piggySent=true;

    			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"Nimbus - selectIVR","SelectIVR packet has been prepared and sent. Length is "+ len + ". Packet sent is " + new String(packet) + ". Waiting for ACK." );
    			retval= successObject;
        } 
    	catch ( Exception ex ) 
    	{
           retval = null;
        }

		if(retval == null)
		{
			throw new OperationFailedException("Could not sent Nimbus-selectIVR");
		}
		
	    return retval;
    }

    /*
        Send Billing Information, not immediately
    */
    public void sendBillingInfo(String bInfo) {
		// Billing through this overload is never immediate.
		sendBillingInfo(bInfo, false);
	}
	
	public void sendFreeFormatBillingInfo(String billingInfo, ServiceDescriptor serviceDescriptor) {
		// The service id and version from the descriptor are placed ahead of the caller's text.
		// For example, id 7, version 1.0 and "A=1" give
		// "106=6,SERVICE_ID=7,SERVICE_VERSION=1.0,A=1".
		String additionalBillingInfo = new String("106=6,SERVICE_ID=" + serviceDescriptor.getServiceJar().getServiceID() +
                                                  ",SERVICE_VERSION=" + serviceDescriptor.getServiceJar().getServiceVersion() + ","
                                                  + billingInfo);
                                          
		sendBillingInfo(additionalBillingInfo);
	}
	
    synchronized public void sendBillingInfo(String bInfo, boolean immediate) {
		// The byte array is sized from the string's character count.
		int aLen=bInfo.length();
        
        byte bArray[] = new byte[aLen];
        Utilities.convertStringToByteArray(bInfo, bArray, 0, aLen);
		
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		     traceService.trace(0,-1, "JccCallImpl.java", "sendBillingInfo()","IN (1 arg) with billingInfo:"+bInfo+"with sendImmediate flag:"+immediate);
		  }

		sendBillingInfo(bArray,bArray.length, immediate);
	}

	/*
		Send Billing Information as a raw payload
	*/
	synchronized public int  sendBillingInfo(byte[] payload, int payloadlen, boolean immediate)
    {
        int len = 0;
		int retval=0;
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		     traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"sendBillingInfo()","IN (2 args) with payloadlen:"+String.valueOf(payloadlen)+" sendImmediately: "+immediate);
		  }

		checkAndUnsetLogMask();

		int callIdLength=callId.length();

		// A 52-byte fixed part plus the call id, payload, TLV and SIP lengths.
		byte[] packet= new byte[52 + callIdLength +payloadlen+getTLVPacketLength()+getSipSpecificLength()];

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"sendBillingInfo()","callId "+callId);
		}

		try
		{
			int opSource= 1;
			if(isLastOperation())
			{
				opSource= 2;
			}

			//Modification of packet for FT purpose
			len = CCMP.preparePacketForBillingInfo(iCCMId,0, payloadlen, payload,packet,opSource,this);
			
			FTScenario.createScene(3);

			// FT: Update the last out msg, pointing to this packet
			lastOutMsg = packet;
			// The packet is cloned for resending, and the payload is kept so that createConnection
			// can carry it.
			lastBillingPacket = (byte[]) packet.clone();
			this.payload = payload;
			this.payloadLength=payloadlen;
			piggySent=true;
			
				handleShutdown();
				// Returns the current status, or 1 if preparation threw.
				retval=getStatus();
				handleShutdown();
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"sendBillingInfo()"," Payload copied, piggySent=false  callId "+callId);
			}

		
			if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println("Not Waiting in send Billing Info.... ");
			  }
		}
		catch(Exception e){
			e.printStackTrace();
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"sendBillingInfo()","Create Packet Failed..");
			}
				retval=1;
		}

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{	
		traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"sendBillingInfo()","Coming out of sendBillingInfo");
		}

		return retval;		
	}



	synchronized  public boolean makeLastBillingInfo()
    {
		boolean retval = false;			
		// With no earlier billing packet, nothing is done and false is returned.
		if (null != lastBillingPacket) {
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			     traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"resendLastBillingInfo()","callId "+callId);
			  }
		
			try	{
				//Modification of packet for FT purpose
				CCMP.updatePacketForResend(iCCMId,lastBillingPacket,99);
				// true means the stored packet was updated for resending with value 99 without an
				// exception.
				retval = true;
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
				    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"resendBillingInfo()"," Waiting for ack  callId "+callId);
				}


   	               if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println(" NOT Waiting in re-send Billing Info.... ");
			}
			} catch(Exception e) {
				if(0 >= (TraceServiceImpl.getCurrentLevel()))
				{
					traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"resendBillingInfo()","Sending Packet Failed..");
				}
			}
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{	
				traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"resendBillingInfo()","Coming out of resendBillingInfo");
			}
		}
		else {
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
			    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"resendLastBillingInfo()","Nothing to send for callId "+callId);
			}
		}
		
		return retval;
	}

	/**
	 * Called when the event took place on the chained call and
	 * was handled by some service.
	 */
	public void chainedEventHandled(Event _event) {
		/*
		 * We only need to respond to request-events thru a call to 
		 * continueProcessing().
		 */
		if ( ((SleeCallEventImpl)_event).getEventProc() == 1 ) {
			// Request events either release a call marked for dropping or continue the event's own
			// connection. For other events, a consumed event cancels a pending drop.
			if ( markedForDropping ) {
				releaseCall();
			}
			else {
				try {
					((JccConnectionImpl)getConnection(((SleeCallEventImpl)_event).getConnectionId())).continueProcessing();	
				}
				catch(Exception e) {
				}
			}
		}
		else if ( markedForDropping ) {
			// A consumed non-request event clears the drop mark, so the later release does not
			// happen.
			if(_event.isConsumed()) {
				markedForDropping=false;
			}	
		}
	}

	/**
	 * Called when the event took place on the chained call and
	 * was not handled by any service.
	 */
	public void chainedEventNotHandled(Event _event) {
		// Request events nobody handled are continued with SLEE origin on the event's connection,
		// and any failure is ignored.
		if ( ((SleeCallEventImpl)_event).getEventProc() == 1 ) {
			try {
				((JccConnectionImpl)getConnection(((SleeCallEventImpl)_event).getConnectionId())).continueProcessing(OP_ORG_SLEE);	
			}
			catch(Exception e) {
			}
		}
		else if ( markedForDropping ) {
			if(_event.isConsumed()) {
				markedForDropping=false;
			}	
		}
	}

	/** Gets the state of the routing mechanism, whether or not a previous 
 * routeCall is pending for response.
 *
 * Use public constant in this class for values.
 */
	 public int getSelectRouteState(){
		// Holds one of the SELECT_ROUTE_* constants.
		return selectRouteState;
	}

	public void setSelectRouteState(int value) {
		this.selectRouteState = value;
	}

	/**
	 * 	Increments the last operation count on the current event.
	 */
	public void setLastOperationFlag() {
		if ( 0 >= (TraceServiceImpl.getCurrentLevel()) ) {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"setLastOperationFlag()",
			"Incrementing LO count on JccConnectionImplEvent");
		}	
		// Needs a current sleeCallEvent, which processEvent or dialOut provides.
		sleeCallEvent.incrementLastOperationCountOnEvent();
	}
	/**
	 *	Returns 1 if the last operation flag is set on the current event, else 0.
	 */
	public int getLastOperationFlag() {
		if ( 0 >= (TraceServiceImpl.getCurrentLevel()) ) {
		    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"getLastOperationFlag()",
			"LastOperationFlag is " + (sleeCallEvent.isLastOperationFlagSet() ? 1 : 0 )	);
		}	
		// Reports 1 or 0 depending on the current event's last-operation flag.
		return ( sleeCallEvent.isLastOperationFlagSet() ? 1 : 0 ) ;
	}



   	 
	//Call Transfer Supplementary Service
	public  int getDNIS(){
		return  DNISFlag;
	}
	
	public int getNoAnswerTimerValue()
	{
		return noAnswerTimer;
	}

	public void setNoAnswerTimerValue(int noAnswerTimer) {
		// A negative timer throws InvalidArgumentException and leaves both the timer and bit 1
		// unchanged.
		if((noAnswerTimer <0))
		{
			throw new InvalidArgumentException("noAnswerTimer should have value >= 0");
		}
		else
		{
			this.noAnswerTimer=noAnswerTimer;
			operationSpecificBitMask |= 1;
		}
	}

	public void setCallTransferMode(int transferMode)
	{
		// Values 0 to 3 inclusive are accepted; a valid mode sets bit 4 of
		// operationSpecificBitMask.
		if((transferMode < 0 || transferMode >3))
		{
			throw new InvalidArgumentException("transferMode can have values between 1-3");
		}
		else
		{
			this.transferMode=transferMode;
			operationSpecificBitMask |= 4;
			traceService.trace(0,-1, "JccCall.java", Thread.currentThread().getName()+"JccCallImpl()","calltransfermode mask 4");
		}
	}

	public int getCallTransferMode() 
	{
		return transferMode;
	}

	public void setOLI(int val) {
		this.setOptionalIntParameter(16, val);
		return;
	}


	public void setDNISFlag(boolean value)
	{
		if(value)
		DNISFlag=1;
		else
		DNISFlag=0;
		// Bit 2 is set whether the flag is true or false, so the DNIS value goes out in either
		// case.
		operationSpecificBitMask |= 2;
	}


	public void setChargeIndicator(int chargeIndicator){
		// Only 0 or 1 is stored, together with bit 8; other values throw.
		if((chargeIndicator >= 0) && (chargeIndicator <= 1)) {
			this.chargeIndicator = chargeIndicator;
			operationSpecificBitMask |= 8;
		}
		else {
			throw new InvalidArgumentException("chargeIndicator can have value of either 0 or 1");
		}
	}



	public int getChargeIndicator() {
		return chargeIndicator;
	}
    	
	public void setRTPTunnelingIndicator(int rtpTunnelingIndicator) {
		// Only 0 or 1 is stored, together with bit 0x10; other values throw.
		if ( rtpTunnelingIndicator >= 0 && rtpTunnelingIndicator <= 1 ) {
		    this.rtpTunnelingIndicator = rtpTunnelingIndicator;
		    operationSpecificBitMask |= 0x10;
		}
		else {
		    throw new InvalidArgumentException("rtpTunnelingIndicator can have value of either 0 or 1");
		}
	}

	public int getRTPTunnelingIndicator() {
		return rtpTunnelingIndicator;
	}
		
	public int getOLI() {
		return oliValue;
	}
	
	public void setFCI(int val) 
	{
	}

	public int getFCI() 
	{
		return 0;
	}

    	
	/**
		Clears the optional parameters (TLV packet) to be sent
		with the next operation.
	*/

	public void resetOptionalParameters() {
		// Only the array is cleared. getTLVPacketLength reads the array, so it reports 0
		// afterwards, while optionalOperAttrBitMask keeps its bits.
		this.tlvPacket = null;
		return;
	}

	
	/**
	 *	Appends a string valued tag to the TLV packet sent
	 *	with the next operation.
	 */
	
	public void setOptionalStringParameter(int tag, String value) {
		
		// Tags are used as bit values, so OR-ing them records which attributes were sent. For
		// example, tag 128 sets bit 0x80.
		setOptionalAttributeOperationBitMask(tag);
		
		int index = 0; // Index to the next element of TLV packet to be filled.
		
		// In case of existing TLV packet, we need to expand its size.
		if ( tlvPacket == null ) {
		    // Each entry takes 8 header bytes plus the value's character count. For example, tag
		    // 128 with "AB" appends 10 bytes, with length field 2.
		    tlvPacket = new byte[8+value.length()];
		}
		else {
		    // Appending starts at the old end, so entries go out in the order they were set.
		    index = tlvPacket.length;
			tlvPacket = Utilities.expandArray(tlvPacket, 8+value.length());
		}

		Utilities.convertIntToByteArray(tag, tlvPacket, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(value.length(), tlvPacket, index, 4);
		index += 4;
		
		Utilities.convertStringToByteArray(value, tlvPacket, index, value.length());
	    return;
    }

	/**
		Get the optional Parameter
		@param tag
		@return String value
	*/
	public String getOptionalStringParameter(int tag) {

		// Parsing happens on the first read after processEvent reset the loaded flag. With a null
		// buffer, loadAttributes returns early and leaves the map as it was.
		if(!oah.isLoaded()) {
			oah.loadAttributes(this.optionalAttributeBuffer);
		}

        // Returns null when the tag was not supplied.
        return (String)oah.getTagValue(tag);
	}
    
	
	private void setOptionalAttributeOperationBitMask(int tag) {
		optionalOperAttrBitMask |= tag; 
	}
    /**
		Set the optional Parameter as an integer
		Convert to an byte array and then append the 
		packet which is sent to the CCM-Adaptor
		@param tag
		@param value
	*/
	public void setOptionalIntParameter(int tag, int value) {
		
		setOptionalAttributeOperationBitMask(tag);
		
		int index = 0; // Index to the next element of TLV packet to be filled.
		
		// In case of existing TLV packet, we need to expand its size.
		if ( tlvPacket == null ) {
		    // Integer entries are 12 bytes: the tag, a length field fixed at 4, and the value.
		    tlvPacket = new byte[12];
		}
		else {
		    index = tlvPacket.length;
			tlvPacket = Utilities.expandArray(tlvPacket, 12);
		}

		Utilities.convertIntToByteArray(tag, tlvPacket, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(4, tlvPacket, index, 4);
		index += 4;
		
		Utilities.convertIntToByteArray(value, tlvPacket, index, 4);
	    return;
	}

	
    /**
		Get the optional Parameter as an integer
		@param tag
		@return int value
	*/
	public int getOptionalIntParameter(int tag) {

		if(!oah.isLoaded()) {
			oah.loadAttributes(this.optionalAttributeBuffer);
		}

		// A tag missing from the map makes the unboxing throw, which is why processEvent checks
		// the mask bit first and getSSN catches exceptions.
		Integer val=(Integer)oah.getTagValue(tag);
        return val.intValue();
	}

	/**
		Set the optional Parameter as an long
		Convert to an byte array and then append the 
		packet which is sent to the CCM-Adaptor
		@param tag
		@param value
	*/
	public void setOptionalLongParameter(int tag, long value) {
		
		// The long is narrowed to int before sending; only its low 32 bits survive, so 2^32+5 is
		// sent as 5.
		setOptionalIntParameter(tag, (int)value);
	    return;
	}
    
	
    /**
		Get the optional Parameter as an long.
		@param tag
		@return long value
	*/
	public long getOptionalLongParameter(int tag) {

		if(!oah.isLoaded()) {
			oah.loadAttributes(this.optionalAttributeBuffer);
		}

		Integer val=(Integer)oah.getTagValue(tag);
        return (long) val.intValue();
	}

    /**
		Set the optional Parameter as an boolean
		Convert to an byte array and then append the 
		packet which is sent to the CCM-Adaptor
		@param tag
		@param value
	*/
	public void setOptionalBooleanParameter(int tag, boolean value) {
		// Booleans are sent as int parameters with value 1 or 0.
		if(value) {
	    	setOptionalIntParameter(tag, 1);		
		}
		else {
	    	setOptionalIntParameter(tag, 0);
		}
	}

    
    /**
		Get the optional Parameter as an boolean.
		@param tag
		@return always false
	*/
	public boolean getOptionalBooleanParameter(int tag) {
        return false;
	}

	public void operationsEnabled()
	{
		// Resume Operation
		enableOperations=true;
	}
	
	public void operationsDisabled()
	{
		// Stop Operation
		enableOperations=false;
	}

	public boolean isOperationEnabled()
	{
		return enableOperations;
	}

	public void resetOperationPerformed()
	{
		operationPerformed=false;
	}

	public boolean isOperationPerformed()
	{
		return operationPerformed;
	}

	public void setOperationPerformed()
	{
		operationPerformed=true;
	}

	void checkAndUnsetLogMask()
	{
		// Once cleared, LOG_MASK stays off until the next event's bit set replaces eventBitSet in
		// processEvent.
		if(minorSequenceNumber==0)
		{
			if(2 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(2,-1, "JccCallImpl.java", Thread.currentThread().getName()+"checkAndUnsetLogMask()","callId="+callId+" minor number is zero sending op unlogged from now onwards");
			}
			unsetLogMask();
		}
	}
	
	public String getVersionNumber(){
		return this.versionNumber;
	}
	
	public int getCriteriaId(){
		return this.criteriaId;
	}

	public boolean isTraceTestCall() {
		// Any non-zero criteria id from the last event marks the call as a trace test call.
		if (this.criteriaId!= 0)
			return true;
		else
			return false;
    }
	/**
	 *	Returns the trace test call flag to the Service.
	 */
	public int getTraceCallFlag(){
		return this.testTraceCallFlag;
	}

	// true if the connection with id 0 is in state 128
	private boolean originalConnectionDisconnected() {
		// Only the connection with id 0 is examined. If it is absent, the result is false.
		boolean retVal = false;
		for(int i=0; i<JccConnections.size(); i++) {
			JccConnectionImpl conn= (JccConnectionImpl)JccConnections.elementAt(i);
			if ( conn.getConnId() == 0 ) {
				if ( conn.getJccState() == 128 ) {
					retVal = true;
				}
				break;
			}
		}
		return retVal;
	}

	public static  class OptionalAttributeHelper {
		
		/**
		 * Maps Integer tags to Integer or String values, depending on which of the two tag lists
		 * the tag belongs to.
		 */
		HashMap OAMap = new HashMap();
		
		/**
		 * Set true only after a full parse without exception. processEvent sets it false for each
		 * new event.
		 */
		boolean loaded = false;
		
		public synchronized void loadAttributes(byte[] attrBuffer ) {
			
			if(attrBuffer == null) {
				return;
				}
			
			// Each parse starts with a fresh map, so attributes from an earlier event do not
			// remain.
			OAMap = new HashMap();
			
			int index = 0;
			int tag = 0;
			int length = 0;
			int iVal = -99;
			String sVal = "INVALID_STRING";
			try{
		
				while(index < attrBuffer.length) {
					
					// The buffer format is repeated tag(4), length(4), value(length). For example,
					// tag 2 with length 4 and a 4-byte value stores an Integer under 2.
					tag=Utilities.convertToInt(attrBuffer,index, 4);
					// Parsing stops as soon as a header would run past the end of the buffer.
					index +=4; if(index >= attrBuffer.length) break;
					length=Utilities.convertToInt(attrBuffer,index, 4);
					index +=4; if(index >= attrBuffer.length) break;
					
					// Only tags in these two lists are stored; other tags produce no map entry.
					switch(tag) {
					    // integer valued attributes
					    case 2 :
					    case 4 :
					    case 4096 :
					    case 16384 :
					    case 32768 :
					    case 65536 :
					    case 16777216 :
					    case 67108864 :
					    case 134217728 :
					         iVal = Utilities.convertToInt(attrBuffer,index,length);
					         OAMap.put( new Integer(tag), new Integer(iVal) );
					         index +=(length);
					         break;
					    // string valued attributes
					    case 8 :
					    case 128 :
					    case 2048 :
					    case 8192 :
					    case 131072 :
					    case 4194304 :
					    case 8388608 :
					    case 33554432 :
					         sVal = Utilities.convertToString(attrBuffer,index,length);
					         OAMap.put( new Integer(tag), sVal );
					         index +=(length);
					         break;
					}
			
				     }

				this.loaded = true;
			}
			catch(Exception e) {
				e.printStackTrace();
			}		}
		
		/**
		 * Reads the map without the helper's lock, so it relies on loadAttributes having finished.
		 */
		public Object getTagValue(int tag) {
			return OAMap.get( new Integer(tag) );
		}
		
		public synchronized boolean isLoaded() {
			return loaded;
		}
		
		synchronized void setLoaded(boolean value) {
			loaded = value;
		}
		
		}


	public synchronized int dialOut(RoutingInfo targetAddress,Address originatingAddress,Address originalCalledAddress,Address redirectingAddress)
	{
		if(!isOperationEnabled())
		{
			throw new OperationsNotEnabledException("Operations Not Enabled");
		}
		
		setOperationPerformed();
		
		int retval = 1;

		// The given RoutingInfo becomes the call's routing info. Null addresses are replaced by
		// empty strings in the call's own address structs.
		routingInfo=targetAddress;
		if(originatingAddress!=null)
		{
			originatingAddress_struct.setAddress((originatingAddress.getAddress()));
		}
		else
		{
			originatingAddress_struct.setAddress(new String(""));
		}

		if(originalCalledAddress!=null)
		{
			originalCalledAddress_struct.setAddress((originalCalledAddress.getAddress()));
		}
		else
		{
			originalCalledAddress_struct.setAddress(new String(""));
		}

		if(redirectingAddress!=null)
		{
			redirectingAddress_struct.setAddress(redirectingAddress.getAddress());
		}
		else
		{
			redirectingAddress_struct.setAddress(new String(""));
		}

		// Dial-out packets are always sent unlogged, regardless of the minor sequence number.
		unsetLogMask();
		int callIdLength=callId.length();
        
		// Same 1194-byte fixed part as routing, but with no extra-route space.
		byte[] packet = new byte[1194 +  callIdLength+getTLVPacketLength()+getSipSpecificLength()];
		int len = 0;
		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    traceService.trace(0,-1, "JccCall.java", Thread.currentThread().getName()+"dialOut","callId "+callId+" Target="+targetAddress.getAddress());
          	  }


        	try
		{
			int opSource= 1;
			// This is the last operation
			if(isLastOperation())
			{
				opSource= 2;
			}
			
			//Modification of packet for FT purpose
			len=CCMP.preparePacketForDialout(iCCMId,routingInfo,originatingAddress_struct,originalCalledAddress_struct,redirectingAddress_struct,packet,opSource,this);
			
			FTScenario.createScene(3);

			// FT: Update the last out msg, pointing to this packet				
			lastOutMsg = packet;
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCall.java", Thread.currentThread().getName()+"dialOut()","Waiting for ack callId "+callId);
			}

			if(-1 >= (TraceServiceImpl.getCurrentLevel()))
			  {
			    System.out.println( " Waiting in dial out .... ");
			  }

			handleShutdown();
			// An invalid call returns 1 at once, before the placeholder event below is created.
			if(isCallInvalid())
			{
				retval= 1;
				if(1 >= (TraceServiceImpl.getCurrentLevel()))
				  {
				    traceService.trace(1,-1, "JccCall.java", Thread.currentThread().getName()+"dialOut", "Since call is invalid, simply returning a false status.");
				  }

				return retval;
			}
			// 0 on success; an exception leaves retval at 1.
			retval=0;
			handleShutdown();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(0 >= (TraceServiceImpl.getCurrentLevel()))
			{
				traceService.trace(0,-1, "JccCall.java", Thread.currentThread().getName()+"dialOut()","Sending Packet Failed.."+e.getMessage());
			}
		}

		if(-1 >= (TraceServiceImpl.getCurrentLevel()))
		  {
		    System.out.println( " Coming out of dial out .... ");
		  }

		if(0 >= (TraceServiceImpl.getCurrentLevel()))
		{
			traceService.trace(0,-1, "JccCall.java", Thread.currentThread().getName()+"dialOut()","Coming out of route call callId "+callId);
        	}

		// A placeholder event with eventProc 2 and no connection is created when none exists, so
		// setLastOperationFlag and sessionComplete have an event to work with.
		if ( null == sleeCallEvent ) {
			sleeCallEvent = new SleeCallEventImpl(-1, 2, 0, 0, this, null, null, null, 0, false, 0L );
		}
        	return retval;
	}
	
    /*
    * Decorate a JccConnectionImpl instance.
    */
    public JccConnectionImpl decorateConnection(JccCallImpl call, JccConnectionImpl conn) {

        JccConnectionImpl retVal = null;

        // Returns conn itself, or null when conn is null.
        if ( conn instanceof JccConnectionImpl ) {
            retVal = conn;
        }

        return retVal;

    }

    public int getVersion() {
        // For example, major 2 and minor 0 give 20200.
        return (20000 + 100*majorVersion + minorVersion);
    }
	
	// 	This is a factory method to instantiate appropriate JccConnection
	// 	(ex.JccConnection1_0) depending on the JCc Api version.
	private JccConnectionImpl createConnection() {
		JccConnectionImpl conn = null;
		// API version 1 produces JccConnection1_0Impl; every other value produces the base
		// JccConnectionImpl.
		switch(bpCCMP.CALL_API_VERSION) {
	    case 1: //JCc 1.0 Connection
			conn  = new JccConnection1_0Impl(this,this.CCMP,traceService);
			break;
	    default:
			conn = new JccConnectionImpl(this,this.CCMP,traceService);
			break;
		}
		return conn;
	}

	/* Added for SIP support, impl of I-Call */
	private SIPSpecificAttributes nextOperAttr;

	/* Impl of I-Call method */
	public void setNextOperationAttributes(SIPSpecificAttributes mesg) {
		// Bit 0x40 tracks whether SIP attributes are pending; their size is added to each
		// operation packet through getSipSpecificLength.
		nextOperAttr = mesg;
		if ( nextOperAttr != null ) {
			operationSpecificBitMask |= 0x40;
		}
		else {
			operationSpecificBitMask &= ~0x40;
		}
	}

	/* Impl of I-Call method */
	public SIPSpecificAttributes getNextOperationAttributes() {
		return nextOperAttr;
	}

	public int getSipSpecificLength() {
	    int len=0;
	    if (nextOperAttr != null ) {
			len =  nextOperAttr.size();
		}
		return len; 
	}

	/* impl of I-Call */
	public void setPrivacy(boolean flag) {
		// Privacy sets or clears bit 0x20 and stores 1 or 0 in _privacyFlag.
		if(flag) {
			operationSpecificBitMask |= 0x20;
			_privacyFlag = 1;
		}
		else {
	    	operationSpecificBitMask &= ~0x20;
			_privacyFlag = 0;	
		}
	}

	/* impl of I-Call */
	public int getSSN() {
	    int val = 0;
	    try {
			// Tag 0x8000 is 32768, an int-valued tag. If it is missing, the resulting exception is
			// caught and 0 is returned.
			val = this.getOptionalIntParameter(0x8000);
	    }
	    catch(Exception ex) {
			ex.printStackTrace();
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
	    	    traceService.trace(0,-1, "JccCallImpl.java", Thread.currentThread().getName()+"getSSN()","SSN Not Found in Optional Attribute.");
			}
	    }

	    return val;
	}

	/* impl of I-Call */
	public void setTreatmentCode(byte treatmentCode) {
		// Both overloads send tag 0x10000 (65536) as an int; the byte version is widened with its
		// sign.
		this.setOptionalIntParameter(0x00010000, treatmentCode);
	}
	
	public void setTreatmentCode(int treatmentCode) {
		this.setOptionalIntParameter(0x00010000, treatmentCode);
	}

	/*Called by Translator to get Major Version set on this call*/
	public int getMajorVersion() {
		return this.majorVersion;
	}

	/*Called by Translator to get Minor Version set on this call*/
	public int getMinorVersion() {
		return this.minorVersion;
	}

	/**
	 * Separate from the cpContext stability status; it changes only through its setter.
	 */
	private transient int callStabilityStatus = -1;

	public int getCallStabilityStatus() {
		return callStabilityStatus;
	}

	public void setCallStabilityStatus(int callStable) {
		this.callStabilityStatus = callStable;
	}
	
	private void readObject( ObjectInputStream in )
        throws IOException, ClassNotFoundException {
        
		// The transient collaborators and helper objects are rebuilt before any field is read.
		// CCMP comes from the CCM proxy held by SleeInternalContext.
		this.CCMP  = (bpCCMP) SleeInternalContext.getCCMProxy();
		this.traceService =  (TraceService)BaseContext.getTraceService();
		this.dispatcher = CCMP.getDispRef();
		this.seqNumUpdateSerializer = new Boolean(true);
		this.oah = new OptionalAttributeHelper();
		this.compositeMsgList=new LinkedList();
		this.routingInfo = new RoutingInfo();
		this.extraTargets = new RoutingInfo[10];
		this.originatingAddress_struct = new Address();
		this.originalCalledAddress_struct = new Address();
		this.redirectingAddress_struct = new Address();
		
		traceService.trace(0,-1, "JccCallImpl.java", "readObject", "Enter.");
		
		try {
			
			// The read order must match writeObject exactly. Only the fields written there
			// survive; others such as state, callTransientData and the operation bit masks come
			// back as Java defaults.
			callId = (String)in.readObject();
			iCCMId = in.readInt();
			majorSequenceNumber = (short)in.readInt();
			minorSequenceNumber = (short)in.readInt();
			callInvalid = in.readInt() == 0 ? false : true;
			// The connection count written before the Vector is read and discarded; the Vector
			// itself carries the size.
			in.readInt(); // connection count, not needed
			JccConnections = (Vector)in.readObject();
			markedForDropping = in.readInt() == 0 ? false : true;
			causeCode = in.readInt();
			dispatchFlag = in.readInt() == 0 ? false : true;
			_privacyFlag = in.readInt();
			natureOfCall = in.readInt();
			responseData = (String)in.readObject();
			noAnswerTimer = in.readInt();
			transferMode = in.readInt();
			DNISFlag = in.readInt();
			chargeIndicator = in.readInt();
			rtpTunnelingIndicator = in.readInt();
			selectRouteState = in.readInt();
			oliValue = in.readInt();
			ftSafeFlag = in.readInt() == 0 ? false : true;
			majorVersion = in.readInt();
			minorVersion = in.readInt();
			eventBitSet = in.readInt();
			enableOperations = in.readBoolean();
			// Each restored connection is pointed back at this call instance.
			for(int i = 0; i < JccConnections.size(); i++)
				((JccConnectionImpl)JccConnections.get(i)).setCall(this);
			
			// checkpoint context is recreated for the restored call
			cpContext = new CheckpointContext(this.callId);
			// The checkpoint context is recreated from the call id, and the standby, recovery and
			// soft-shutdown flags restart as false.
			deleteCallSentToStandby = false;
			callRecoveredFlag = false;
			isSoftShutdownInProgress = false;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("readObject failed for JccCallImpl.");
		}
		
		traceService.trace(0,-1, "JccCallImpl.java", "readObject", "Exit.");
    }

	 private void writeObject( ObjectOutputStream out )
        throws IOException  {
		traceService.trace(0,-1, "JccCallImpl.java", "writeObject", "Enter.");
		
		try {
			out.writeObject(callId);
			out.writeInt(iCCMId);
			// Sequence numbers are widened to int and narrowed back to short in readObject.
			out.writeInt(majorSequenceNumber);
			out.writeInt(minorSequenceNumber);
			// Booleans are written as 0/1 ints, except enableOperations, which is written with
			// writeBoolean and read back with readBoolean.
			out.writeInt(callInvalid == false ? 0 : 1);
			out.writeInt(JccConnections.size());
			out.writeObject(JccConnections);
			out.writeInt(markedForDropping == false ? 0 : 1);
			out.writeInt(causeCode);
			out.writeInt(dispatchFlag == false ? 0 : 1);
			out.writeInt(_privacyFlag);
			out.writeInt(natureOfCall);
			out.writeObject(responseData);
			out.writeInt(noAnswerTimer);
			out.writeInt(transferMode);
			out.writeInt(DNISFlag);
			out.writeInt(chargeIndicator);
			out.writeInt(rtpTunnelingIndicator);
			out.writeInt(selectRouteState);
			out.writeInt(oliValue);
			out.writeInt(ftSafeFlag == false ? 0 : 1);
			out.writeInt(majorVersion);
			out.writeInt(minorVersion);
			out.writeInt(eventBitSet);
			out.writeBoolean(enableOperations);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("witeObject failed for JccCallImpl.");
		}
		
		traceService.trace(0,-1, "JccCallImpl.java", "writeObject", "Exit.");
	}
	
	public void setCallEvent(SleeCallEvent callEvent) {
		// The event is cast to SleeCallEventImpl, so any other SleeCallEvent implementation causes
		// a ClassCastException.
		this.sleeCallEvent = (SleeCallEventImpl)callEvent;
	}
	
	public SleeCallEvent getCallEvent() {
		return this.sleeCallEvent;
	}
	
	/* 
		To checkpoint the Call Data to the Standby Processor
	 */
	synchronized public void doCheckpoint() {
		
		traceService.trace(0,-1, "JccCallImpl.java", "doCheckpoint", "IN.");
		
		// Checkpointing runs only in role 1 with checkpointing enabled; otherwise only the entry
		// and exit traces appear.
		if(1 == SleeInternalContext.getMyRole() && 
			true == SleeInternalContext.isCheckpointEnable()) {
			
			try {
				
				CheckpointContext cpCtxt = null;
				
				// The context is copied under its own lock, so processEvent cannot change it
				// halfway through.
				synchronized(cpContext) {
					cpCtxt = new CheckpointContext(cpContext);
				}
				
				// The copy takes the call's current sequence numbers, not the ones saved when
				// checkpointing was armed.
				synchronized (seqNumUpdateSerializer) {
					cpCtxt.setMajorSequence(majorSequenceNumber);
					cpCtxt.setMinorSequence(minorSequenceNumber);
				}
				
				if ((true == MessageReceiver.getInstance().isStandbyAvailable()) &&
					(true == SleeInternalContext.isCheckpointEnable())) {
					
					MessageFactory factory = MessageFactoryImpl.getInstance();
					
					CheckpointMessage cpMsg = null;
					cpMsg = (CheckpointMessage)factory.createMessage((short) 2, (short) 2);
					cpMsg.setSenderId(new String("" + lastInMsg.srcId));
					// Once sessionComplete has run, message type 203 with stability status 3 is
					// sent. Otherwise type 202 carries the controller's session and service data.
					if(true == this.getSessionCompleteStatus()) {
						cpMsg.setCheckpointMessageType(203);
						cpCtxt.setCallStabilityStatus(3);
					} else {
						cpMsg.setCheckpointMessageType(202);
						
						cpCtxt.markCallStability();
						
						ServiceExecutionController sec = dispatcher.getServiceExecutionController(this.callId);
			
						SessionData[] sessionData = sec.getSessionData();
						traceService.trace(0, 0 ,"JccCallImpl.java", "doCheckpoint", "Number of SessionData: " + sessionData.length);
			
						for (int i = 0; i < sessionData.length; i++) {
							// Session data entries are added under kind 1 and service data entries
							// under kind 2.
							cpMsg.setCheckpointData(1, (SessionData)sessionData[i]);
						}
						
						ServiceData[] svcData = sec.getServiceData();
						traceService.trace(0, 0 ,"JccCallImpl.java", "doCheckpoint", "Number of ServiceData: " + svcData.length);
						for (int i = 0; i < svcData.length; i++) {
							cpMsg.setCheckpointData(2, (ServiceData)svcData[i]);
							
							// Add the involved Service in CheckpointContext
							int integSvcId = svcData[i].getServiceId();
							int actualSvcId = VersionTranslator.getActualServiceID(integSvcId);
							int integSvcVer = VersionTranslator.getIntegerVersion(integSvcId);
							String actualSvcVer = VersionTranslator.getActualVersion(integSvcVer);
							
							// Each service is recorded as "<id>:<version>". For example, service 5
							// at version "1.2" gives "5:1.2".
							cpCtxt.addServiceInvolved(new String("" + actualSvcId + ":" + actualSvcVer));
						}
					}
					cpCtxt.markTimeStamp();
					cpMsg.setCheckpointContext(cpCtxt);
					MessageSender.getInstance().submitMessage(cpMsg);
					
				} else {
					traceService.trace(0, 0 ,"JccCallImpl.java", "doCheckpoint", "Cannot Checkpoint Data, Either Checkpoint is not enabled or the Standby is not available.");
				}
			} catch(Exception ex){
				ex.printStackTrace();
				traceService.trace(0, 0 ,"JccCallImpl.java", "doCheckpoint", "Couldn't sent Checkpoint Data for CallId: " + this.callId);
			}
			
		}
		
		traceService.trace(0,-1, "JccCallImpl.java", "doCheckpoint", "OUT.");
	}

	/**
	 * processEvent passes this flag to the next event, then clears it after dispatch.
	 */
	boolean callRecoveredFlag = false;

	public void setCallRecoveredFlag(boolean flag) {
		callRecoveredFlag = flag;
	}

	public boolean getCallRecoveredFlag() {
		return callRecoveredFlag;
	}

	public void setSoftShutdownInProgress(boolean flag) {
		// While set, processEvent releases the call instead of dispatching.
		this.isSoftShutdownInProgress = flag;
	}

	public boolean getSoftShutdownInProgress() {
		return isSoftShutdownInProgress;
	}
	
	/**
	 * Read and written only through its accessors, and reset to false by readObject.
	 */
	private boolean deleteCallSentToStandby = false;
	public void setDeleteCallSentToStandby(boolean flag) {
		deleteCallSentToStandby = flag;
	}
	
	public boolean getDeleteCallSentToStandby() {
		return deleteCallSentToStandby;
	}
}
