/*
 * Represents one connection leg of a JCC call: it holds the leg's addresses and signalling values
 * and turns routing and media requests into byte packets for the call-control proxy. Each address
 * is kept twice, once as a plain string field and once in an Address struct with its own type
 * code, and most getters read the struct. Every outgoing operation follows the same path: check
 * that operations are enabled, mark the call as operated on, lock the owning JccCallImpl, size a
 * packet from fixed bytes plus the call id, TLV and SIP lengths, and have bpCCMP fill it. The
 * filled packet is stored as the call's lastOutMsg and piggySent is set. When ISC is required and
 * the current event id is 8, selectRoute is deferred by firing a chained event, and the next
 * continueProcessing carries it out. Custom writeObject/readObject carry a fixed subset of fields,
 * and readObject or restoreTransients re-attach the proxy, trace service and dispatcher.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.FTScenario;
import com.torreren.bayprocessor.slee.common.InvalidArgumentException;
import com.torreren.bayprocessor.slee.common.InvalidCollectSpecException;
import com.torreren.bayprocessor.slee.common.InvalidLangCodeException;
import com.torreren.bayprocessor.slee.common.InvalidMessageSpecException;
import com.torreren.bayprocessor.slee.common.InvalidRecordSpecException;
import com.torreren.bayprocessor.slee.common.OperationFailedException;
import com.torreren.bayprocessor.slee.common.OperationInvalidException;
import com.torreren.bayprocessor.slee.common.OperationsNotEnabledException;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.dispatcher.SleeCallEvent;
import com.torreren.bayprocessor.slee.dispatcher.SleeCallEventImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.Event;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionEventID;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import jain.application.services.jcc.JccCall;
import jain.application.services.jcc.JccConnection;
import jain.application.services.jcc.RoutingInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * JccConnection implementation
 */
public class JccConnectionImpl implements JccConnection,bpMessageTypeDef,bpEventTypeDef,Serializable {
    
	private static final long serialVersionUID = -929410904L;
    //
    // APPLICATION ACCESSIBLE (VISIBLE) DATA
    //
    
    public int state;
    /**
     * Identifies this leg inside its JccCallImpl; it is passed to dropConnection, removeConnection
     * and every packet builder.
     */
    public int connId;
    public String targetAddress;
    public String dialledAddress;
    public String originatingAddress;
    public String redirectingAddress;
    public int trunkId;
    /**
     * Only a string form kept next to trunkId; writeObject does not write it, so it is null after
     * deserialization.
     */
    private String strunkId;    
    public String originalTargetAddress;
    public short natureOfCall;
    public int fci;
    public int oli;
    public String cic;
    public String lrn;
    public String chargeNum;
    public boolean isNewCall;
    /**
     * Timer copied into the continue-processing packet; selectRouteImpl sets it when it defers a
     * route, so the deferred route later runs with the same timer.
     */
    public int noAnswerTimer;	 
    /**
     * Gates playMsg, playAndRecord and ivrCancel through validateConnectionValidAndOfIVRType;
     * playAndCollect and manageAudio do not check it.
     */
    private boolean ivrConnectionFlag;
    /**
     * A value of 3 makes selectRouteImpl skip the fixed target prefix.
     */
    private int providerType;
    
    /**
     * Lazy cache of language codes loaded by validateLangCode; if the query returns no rows it
     * stays empty and the next call queries the database again.
     */
    private Vector langCodeArr = new Vector();
    
	/**
	 * Count of entries in extraTargets that the select-route packet carries; 344 bytes of packet
	 * are reserved for each.
	 */
	private int numOfExtraRoutes = 0;
	/**
	 * Ten slots, so selectRoute(RoutingInfo[]) fits one primary target plus at most ten extras.
	 */
	private RoutingInfo[] extraTargets = new RoutingInfo[10];
	/**
	 * -1 until set through setMediaServerMode or restored by readObject.
	 */
	public int mediaServerMode = -1;
	public String mediaServerEndPoint = null;
    
    public String sspPc = null; 
    public String connCallId = null; 
	public String ingressIp = null; 
	public int ingressPort = -1;
	public String egressIp = null; 
	public int egressPort = -1;
    
    /**
     * These structs stay null on the no-arg constructor until the *Struct setters or readObject
     * supply them; the string setters and getters below dereference them.
     */
    public Address addr_targetAddress;
    public Address addr_dialledAddress; 
    public Address addr_originatingAddress;
    public Address addr_redirectingAddress;
    public Address addr_trunkId;
    
    private JccCallImpl jccCall;
    /**
     * The transient references are not serialized; readObject looks them up again and
     * restoreTransients lets a caller supply them.
     */
    private transient bpCCMP CCMP;
    protected transient TraceService traceService;
    private transient DispatcherImpl dispatcher;

    /**
     * Working routing target for the select-route packet; its address is rewritten several times
     * inside selectRouteImpl before the packet is built.
     */
    private transient RoutingInfo routingInfo = new RoutingInfo();
    /**
     * Holds the real target of a deferred redirection so continueProcessing can replay it; being
     * transient and not rebuilt by readObject, it is null after deserialization, and the replay
     * then uses the target struct instead.
     */
    private transient String deferredRedirectTarget = null;
    
    /**
     * Read once at class load and shared by all instances; it turns spec validation on for the
     * play operations.
     */
    private static boolean specValidation=false;
    static{
    	try{
    		// Boolean parses true only from "true" in any case; any other text gives false, and
    		// any exception leaves the default false.
    		specValidation=new Boolean(BaseContext.getConfigRepository().getValue(ParameterName.SPEC_VALIDATION)).booleanValue();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    /**
     * Leaves all transients and address structs null, so callers must supply them before using
     * traces or address setters.
     */
    public JccConnectionImpl(){    	
    }
    
    /**
     * Creates only the trunk Address; the flag's value is never read.
     */
    public JccConnectionImpl(boolean createAddres){
    	this.addr_trunkId = new Address();
    }
    
    public int getConnId() {
        return (int)connId;
    }
    
    public void setConnId(int connid){connId=connid;}

    /**
     * JccConnectionImpl constructor.
     */
    JccConnectionImpl(JccCallImpl jccCall,bpCCMP CCMP,TraceService traceService) {    
        this.jccCall = jccCall;
        this.CCMP = CCMP;
        this.traceService = traceService;
        this.addr_trunkId = new Address();
        this.dispatcher = CCMP.getDispRef();   
        // Every trace in this class is guarded the same way: level 0 output appears only while the
        // current trace level is 0 or lower.
        if(0 >= TraceServiceImpl.getCurrentLevel()){
        	traceService.trace(0,-1,"JccConnection.java","JccConnection()"," c'tor called");
        }
    }

    public int getProviderType(){
    	return this.providerType;
    }
    
    public void setProviderType(int providerType){
    	this.providerType = providerType;
    }
    
    void setIVRConnection(boolean conType){
    	this.ivrConnectionFlag = conType;
    }
    
    public boolean isIVRConnection(){
    	return this.ivrConnectionFlag;
    }
    
    /**
     * Re-attaches the three transient collaborators after an instance was restored by some route
     * other than readObject.
     */
    public void restoreTransients(bpCCMP CCMP,TraceService traceService,DispatcherImpl dispatcher){
    	
    	this.CCMP = CCMP;
    	this.traceService = traceService;
    	this.dispatcher = dispatcher;
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","restoreTransients()","");
    	}
    }

    /**
     * A null address is ignored, so the previous string and struct stay; otherwise the string is
     * mirrored into the struct with type code 0 and category 1.
     */
    public void setOriginatingAddress(String _address){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","setOriginatingAddress()"," address: "+_address);	
    	}
        if(_address != null){
            this.originatingAddress = _address;
            this.addr_originatingAddress.setAddress(this.originatingAddress);
            this.addr_originatingAddress.setAddressType(0);
            this.addr_originatingAddress.setAddressCategory(1);
        }
    }
    
    /**
     * Replaces the struct object itself, so later getters read this object and not the string
     * field.
     */
    public void setOriginatingAddressStruct(Address originatingAddress){
        this.addr_originatingAddress = originatingAddress;
    }
    
    public void setDialledAddressStruct(Address dialedAddress){
        this.addr_dialledAddress = dialedAddress;
    }
    
    public void setTargetAddressStruct(Address targetAddress){
        this.addr_targetAddress = targetAddress;
    }
    public void setRedirectingAddressStruct(Address redirectingAddress){
        this.addr_redirectingAddress = redirectingAddress;
    }

    public Address getOriginatingAddressStruct(){
        return this.addr_originatingAddress;
    }
    
    public Address getDialledAddressStruct(){
        return this.addr_dialledAddress;
    }
    public Address getTargetAddressStruct(){
        return this.addr_targetAddress;
    }
    public Address getRedirectingAddressStruct(){
        return this.addr_redirectingAddress;
    }
	
	public String getChargeNumber(){
		return this.chargeNum; 
	}
	public String getOriginalTargetAddress(){		
		return this.originalTargetAddress;	
	}
	public short getNatureOfCall(){		
		return this.natureOfCall;	
	}
	public int getFCI(){		
		return this.fci;	
	}
	public int getOLI(){		
		return this.oli;	
	}
	public String getCIC(){		
		return this.cic;	
	}
	public String getLRN(){				
		return this.lrn;	
	}
	public int getNoAnswerTimer(){				
		return this.noAnswerTimer;	
	}
	public void setChargeNumber(String _chgNum){		
		this.chargeNum = _chgNum; 
	}   
    public void setFCI(int _fci){		
		this.fci = _fci;
	}
	public void setOLI(int _oli){		
		this.oli = _oli;
	}
    // the method should return the address of the originating side
    public String getOriginatingAddress(){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","getOriginatingAddress()","");
    	}
        return this.addr_originatingAddress.getAddress();
    }

    /**
     * Null is ignored; a non-null target is copied into the struct with type code 4 and category
     * 1.
     */
    public void setTargetAddress(String _address){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","setTargetAddress()"," address: "+_address);
    	}
        if(_address != null){
            this.targetAddress = _address;
            this.addr_targetAddress.setAddress(this.targetAddress);
            this.addr_targetAddress.setAddressType(4);
            this.addr_targetAddress.setAddressCategory(1);
        }
    }
    // the method should return the address of the terminating side
    public String getTargetAddress(){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","getTargetAddress()","");
    	}
        return this.addr_targetAddress.getAddress();
    }
    
    // the method should return the address of the terminating side
    public String getDestinationAddress(){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","getDestinationAddress()","");
    	}
        return this.addr_targetAddress.getAddress();
    }
    
    /**
     * Null is ignored; a non-null value goes into the dialled struct with type code 1 and category
     * 1.
     */
    public void setDialledAddress(String _address){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","setDialledAddress()"," address: "+_address);
    	}
        if(_address != null){
            this.dialledAddress = _address;
            this.addr_dialledAddress.setAddress(this.dialledAddress);
            this.addr_dialledAddress.setAddressType(1);
            this.addr_dialledAddress.setAddressCategory(1);
        }
    }
    // the method should return the dialled address
    public String getDialledAddress(){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","getDialledAddress()","");
    	}
	return this.addr_dialledAddress.getAddress();
    }

    /**
     * Null is ignored; a non-null value goes into the redirecting struct with type code 3 and
     * category 1.
     */
    public void setRedirectingAddress(String _address){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","setRedirectingAddress()"," address: "+_address);
    	}
        if(_address != null){
        	this.redirectingAddress = _address;
	     	this.addr_redirectingAddress.setAddress(this.redirectingAddress);
 	    	this.addr_redirectingAddress.setAddressType(3);
	    	this.addr_redirectingAddress.setAddressCategory(1);
        }
    }
    // the method should return the redirecting address
    public String getRedirectingAddress(){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","getRedirectingAddress()","");
    	}
	return this.addr_redirectingAddress.getAddress();
    }
    
    /**
     * Stores the id both as an int and as its decimal text in the trunk struct, e.g. 42 becomes
     * "42" with type 2 and category 9.
     */
    public void setTrunkId(int newTrunkId){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","setTrunkId()"," trunkId: "+newTrunkId);
    	}
	this.trunkId = newTrunkId;
        this.addr_trunkId.setAddress(String.valueOf(newTrunkId));
        this.addr_trunkId.setAddressType(2);
        this.addr_trunkId.setAddressCategory(9);	
    }

    // the method should return the trunk id
      public  int getTrunkId(){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","getTrunkId()","");
    	}
	    return Integer.parseInt(this.addr_trunkId.getAddress());
    }
    
    // the method should return the trunk id address structure
    public Address getTrunkIdStruct(){
        return this.addr_trunkId;
    }
    
    public void setStrunkId(String strunkId){
          this.strunkId = strunkId;	
    }    
    
    public String getStrunkId(){
          return this.strunkId;	
    }

    public int getJccState(){
        return this.state;
    }
    
    public void setJccState(int state){
        this.state = state;
    }
    
    // the method returns the redirecting address
    public String getLastAddress(){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","getLastAddress()","");
    	}          
	return this.redirectingAddress;
    }
    
    // the method returns the dialled address
    public String getOriginalAddress(){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","getOriginatingAddress()","");
    	}
	return this.dialledAddress; 
    }
    
    // the method drops this connection from the call
    public void release() throws ConnectionNotExistException{
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","release()","");
    	}
        this.jccCall.setOperationPerformed();
        this.jccCall.dropConnection(this.connId);
    }


    public JccCall getCall(){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","getCall()","");
    	}
        return this.jccCall;
    }
    
    public void setCall(JccCall call){
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","setCall()","");
    	}
        this.jccCall = (JccCallImpl)call;
    }
    
    /**
     * Chooses the operation source: 2 when the call reports this as its last operation, otherwise
     * 1.
     */
    public void continueProcessing() throws OperationInvalidException{
       
        if(this.jccCall.isLastOperation() == true) {
            continueProcessing(2);
	    if(0 >= TraceServiceImpl.getCurrentLevel()){
	    	traceService.trace(0,-1,"JccConnection.java","continueProcessing()"," .. invoked by service, this is the Last-Operations ...");
	    }
        } else {    
            continueProcessing(1);
	    if(0 >= TraceServiceImpl.getCurrentLevel()){
	    	traceService.trace(0,-1,"JccConnection.java","continueProcessing()"," .. invoked by service, this is the Last-Operations ...");
	    }
        }
    }
    
    // the method sends the continue-processing request for this connection
    public void continueProcessing(int opSource) throws OperationInvalidException{	
        synchronized(this.jccCall) {
            // a select route deferred for the chained event is carried out now
            if(this.jccCall.getSelectRouteState() == 1) {
                this.jccCall.setSelectRouteState(2);
                if(this.deferredRedirectTarget != null) {
                    // A deferred redirection replays with its saved target and the redirection
                    // flag; otherwise the target stored in the target struct is used.
                    this.selectRouteImpl(this.deferredRedirectTarget, this.noAnswerTimer, true);
                } else {
                    this.selectRouteImpl(this.addr_targetAddress.getAddress(), this.noAnswerTimer, false);
                }
                return;
            }

            // From here on this is a plain continue: the select-route state is cleared back to 0.
            this.jccCall.setOperationPerformed();

            this.jccCall.checkAndUnsetLogMask();
	    this.jccCall.setSelectRouteState(0);
			
	    int callIdLength = this.jccCall.callId.length();
	    int tlvPacketLength = jccCall.getTLVPacketLength();
	    int sipSpecificLength = jccCall.getSipSpecificLength();
	    // 58 fixed bytes plus the variable parts, e.g. a 20-character call id with a 30-byte TLV
	    // block and no SIP data gives 108 bytes.
	    int looplength = 58 + callIdLength + tlvPacketLength + sipSpecificLength;
	    byte[]  packet = new byte[looplength];
	    if(0 >= TraceServiceImpl.getCurrentLevel()){
	    	traceService.trace(0,-1,"JccConnection.java",
	    			Thread.currentThread().getName()+"continueProcessing()"," callId "+ this.jccCall.callId + "Connection Id "+ this.connId );
	    }
	    try {
		// Any exception from building the packet is only traced; the method still returns normally
		// and goes on to the state check below.
		CCMP.preparePacketForContinueProcessing(this.jccCall.iCCMId, this.connId, packet, opSource,this.noAnswerTimer,this.jccCall);
	    	FTScenario.createScene(3);
	    	// The built packet is kept on the call and flagged as piggybacked so the call can send
	    	// it as its reply.
	    	this.jccCall.lastOutMsg = packet;
	    	this.jccCall.piggySent = true;

	    	if(0 >= TraceServiceImpl.getCurrentLevel()){
	    		traceService.trace(0,-1,"JccConnection.java",
	    				Thread.currentThread().getName()+"continueProcessing()"," Waiting for ack  callId " + this.jccCall.callId + " connection Id "+ this.connId);
	    	}
	    	if(-1 >= TraceServiceImpl.getCurrentLevel())
	    		System.out.println(" Waiting in continue call .... ");
	    	
	    	// Only emits a trace; it brackets the invalid-call check here and in every other
	    	// operation.
	    	this.handleShutdown();
	    	// An invalid call is recorded as status 1 on the call.
	    	if (this.jccCall.isCallInvalid()) { 
	    		this.jccCall.setStatus((short) 1); 
            	if(1 >= TraceServiceImpl.getCurrentLevel()){
            		traceService.trace(1,-1,"JccConnection.java",
            				Thread.currentThread().getName()+"continueCall","Since call is invalid, simply returning a false status.");
            	}
	    	}

	    	this.handleShutdown();

	    } catch(Exception e) {
			if(0 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(0,-1,"JccConnection.java",
						Thread.currentThread().getName()+"continueProcessing()","Sending Packet Failed.."+e.getMessage());
			}
	    }
	    if(-1 >= TraceServiceImpl.getCurrentLevel())
	    	System.out.println(" Coming out of continue  call.... ");
    
	    if(0 >= TraceServiceImpl.getCurrentLevel()){
	    	traceService.trace(0,-1,"JccConnection.java",
	    			Thread.currentThread().getName()+"continueProcessing()","Coming out of wait  callId " + this.jccCall.callId );
	    }
		
		// When the leg is in state 128 or 256 it is taken out of the call's connection set after
		// the continue.
		if ((128 == this.state) || (256 == this.state)){ 
			if(0 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(0,-1,"JccConnection.java",
						Thread.currentThread().getName()+"continueProcessing()","Removing connection from the connection vector" );
			}
			this.jccCall.removeConnection(this.connId);
		}
        }//synchronized
    }
    
    //Select the outgoing call address	
    public void selectRoute(RoutingInfo targetAddress) throws OperationInvalidException{
	  	this.routingInfo = targetAddress;
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java",
    				Thread.currentThread().getName()+"selectRoute(AAA)"," addrtype "+ this.routingInfo.getTypeofAddress() );
    		traceService.trace(0,-1,"JccConnection.java",
    				Thread.currentThread().getName()+"selectRoute(RI)"," callId " + this.jccCall.callId + "Connection Id "+ this.connId + " NAT=" + this.noAnswerTimer);
    	}

    	if(this.jccCall.isOperationEnabled() == false){
    		throw new OperationsNotEnabledException("Operations Not Enabled");
    	}
    	this.jccCall.setOperationPerformed();
    	// Uses the call's current no-answer timer, not this leg's field.
    	this.selectRoute(this.routingInfo.getAddress(), this.jccCall.getNoAnswerTimerValue());
    }
	
    // multiple address selectroute extra targets
    public void selectRoute(RoutingInfo[] targetAddress) throws OperationInvalidException {
   		for (int idx=1; idx < targetAddress.length ; idx++) {
   			this.extraTargets[idx - 1] = targetAddress[idx];
   		}
		this.numOfExtraRoutes = targetAddress.length - 1;
	  	this.routingInfo = targetAddress[0];
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java",
    				Thread.currentThread().getName()+"selectRoute(AAA)"," addrtype "+ targetAddress[0].getTypeofAddress() );
    		traceService.trace(0,-1,"JccConnection.java",Thread.currentThread().getName()+"selectRoute(RI)",
    				" callId " + this.jccCall.callId + "Connection Id "+ this.connId + " NAT=" + this.noAnswerTimer);
    	}
    	if(this.jccCall.isOperationEnabled() == false){
    		throw new OperationsNotEnabledException("Operations Not Enabled");
    	}
    	this.jccCall.setOperationPerformed();
    	// Goes straight to selectRouteImpl, bypassing the overload that would reset
    	// numOfExtraRoutes.
    	this.selectRouteImpl(this.routingInfo.getAddress(), this.jccCall.getNoAnswerTimerValue(), false);
    }
	
	//Select the outgoing call address
    public void selectRoute(String tgtaddress) throws OperationInvalidException{        	
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java",
    				Thread.currentThread().getName()+"selectRoute()","calling with NAT value 0" );
    	}
    	if(this.jccCall.isOperationEnabled() == false){
    		throw new OperationsNotEnabledException("Operations Not Enabled");
    	}
    	this.jccCall.setOperationPerformed();
        this.selectRoute(tgtaddress, this.jccCall.getNoAnswerTimerValue());
    }
    
    //Select the outgoing call address
    public void selectRoute(String tgtaddress, int noAnswerTimer) throws OperationInvalidException{	
		this.selectRoute(tgtaddress, noAnswerTimer, false);
	}
	
    //Select the outgoing call address
    public void selectRoute(String tgtaddress, int noAnswerTimer, boolean isRedirection) throws OperationInvalidException{	
    	// Clears extra routes left by an earlier array call so a single-target route never sends
    	// stale extras.
    	this.numOfExtraRoutes = 0;
		this.selectRouteImpl(tgtaddress, noAnswerTimer, isRedirection);
    }
    
    //Select the outgoing call address
    private void selectRouteImpl(String tgtaddress, int noAnswerTimer, boolean isRedirection) throws OperationInvalidException {
	    if(tgtaddress == null){
	    	throw new InvalidArgumentException("Target address is null");
	    }

	// The timer is stored on the call before the enabled check, so it stays even if that check
	// throws.
	this.jccCall.setNoAnswerTimerValue(noAnswerTimer);
	if(!isRedirection){
	  this.routingInfo.setAddress(tgtaddress);
	} else {
	  // For a redirection the routing address gets a fixed literal, and the real target goes into
	  // optional parameter 256 further down.
	  this.routingInfo.setAddress(new String("510610710"));
	}
    
	if(this.jccCall.isOperationEnabled() == false){
	    throw new OperationsNotEnabledException("Operations Not Enabled");
    }
	this.jccCall.setOperationPerformed();
	
        // The deferral decision and packet building run under the call's lock.
        synchronized(this.jccCall) {
	    if(this.CCMP.isIscRequired() == true) {
                if(-1 >= TraceServiceImpl.getCurrentLevel())
                    System.out.println("In JccConnection: ISC is required");
	    	// on the first select route for event 8 the current event is re-fired as a chained event instead
	    	if((this.jccCall.getSelectRouteState() != 2) && (this.jccCall.currentEvent.eventId == 8)) {
                    // State 1 tells the next continueProcessing to replay this route.
                    this.jccCall.setSelectRouteState(1);
					if(-1 >= TraceServiceImpl.getCurrentLevel())
						System.out.println("In selectRoute new target = " + tgtaddress + "old target = " + this.targetAddress + " for call id " + this.jccCall.callId);
		    			if(!isRedirection){
							// The target is saved on the leg so the replay can read it back from
							// the target struct.
							this.setTargetAddress(tgtaddress);
						} else {
			    			this.routingInfo.setAddress(new String("510610710"));
						}
		    			this.noAnswerTimer = noAnswerTimer;
		    			// A redirection keeps its target separately because the target struct is
		    			// not updated for it.
		    			this.deferredRedirectTarget = isRedirection ? tgtaddress : null;
            		  	// The event processing value is 1 when the current event's type flag is
            		  	// true, otherwise 2.
            		  	int eventProc = 2;
            		  	if(true == this.jccCall.currentEvent.eventType) eventProc = 1;
            		  
            		  	// Rebuilds the current event as a chained event bound to this call and
            		  	// this leg, keeping its id, cause, response data, status, replay flag and
            		  	// timestamp.
            		  	SleeCallEvent sleeCallEvent = new SleeCallEventImpl(
	               		new SessionEventID(this.CCMP.getResourceAdaptorID(),this.jccCall.currentEvent.eventId).getEventHashValue(),
	               		eventProc,this.jccCall.currentEvent.connId,this.jccCall.currentEvent.cause,this.jccCall,
	               		this.jccCall.parseIvrResponseString(this.jccCall.currentEvent.responseData),this,
						this.jccCall.currentEvent.responseData,this.jccCall.currentEvent.statusCode,this.jccCall.isReplayedCall(),
						this.jccCall.currentEvent.timestamp);
						try {
            	        	// Any failure to fire is only printed; the method still returns
            	        	// without sending a packet, and the state stays at 1.
            	        	this.dispatcher.fireChainedEvent((Event)sleeCallEvent);
							if(-1 >= TraceServiceImpl.getCurrentLevel())
								System.out.println("Chained event fired in lieu of selectRoute");
          	      		} catch (Exception se){
							se.printStackTrace(); 
                    	}
						return;
		}
	   }

	   // Past the deferral, the state is cleared and the route is sent now.
	   this.jccCall.setSelectRouteState(0);
    
	   this.jccCall.checkAndUnsetLogMask();
	   
	   if(isRedirection) {
                traceService.trace(0,-1,"JccConnection.java",
    				Thread.currentThread().getName()+"selectRoute()","Setting redir contact mask to " + tgtaddress);
        		// Parameter 256 carries the real redirection target while the routing address
        		// holds the fixed literal.
        		this.jccCall.setOptionalStringParameter(256, tgtaddress);
	   } else { 
                traceService.trace(0,-1,"JccConnection.java",
    				Thread.currentThread().getName()+"selectRoute()","Not Setting redir contact mask");
		}

		int callIdLength = this.jccCall.callId.length();
		int tlvPacketLength = jccCall.getTLVPacketLength();
		int sipSpecificLength = jccCall.getSipSpecificLength();
		// 344 bytes are reserved per extra route
		int looplength = 620 + 344*this.numOfExtraRoutes + callIdLength + tlvPacketLength + sipSpecificLength;
		byte[]  packet = new byte[looplength];
	
		int len = 0;

        if(0 >= TraceServiceImpl.getCurrentLevel()){
        	traceService.trace(0,-1,"JccConnection.java",
        			Thread.currentThread().getName()+"selectRoute()"," callId " + this.jccCall.callId + "Connection Id "+ this.connId + " NAT=" + noAnswerTimer);
        }

        // Digit post-processing applies only when the address type is not 1 and the dispatcher's
        // pattern is "USA" or "JAP".
        if(this.routingInfo.getTypeofAddress() != 1) {
                if ((dispatcher.getDigitAnalyzer().getPrePostProcPattern().equals("USA")) || (dispatcher.getDigitAnalyzer().getPrePostProcPattern().equals("JAP"))) {
                        // Both the originating string and the target must be non-empty; otherwise
                        // the target is left unchanged and a level-5 trace is written.
                        if(this.originatingAddress != null && 
                           this.originatingAddress.length() != 0 &&
                           tgtaddress != null &&
                           tgtaddress.length() != 0) {
                            String temp = dispatcher.getDigitAnalyzer().postProcessTarget(this.originatingAddress, tgtaddress);
                            if(0 >= TraceServiceImpl.getCurrentLevel())
                                traceService.trace(0,-1,"JccConnection.java",
                                        Thread.currentThread().getName()+"selectRoute()","postProcessTarget() called, callId:" + this.jccCall.callId + " returnValue:" + temp);
                            // A null or empty result from postProcessTarget keeps the original
                            // target.
                            if(null != temp && 0 !=temp.length()) {
                                tgtaddress = temp;
                            }
                        }
                        else {
                            traceService.trace(5,-1,"JccConnection.java",
                                    Thread.currentThread().getName()+"selectRoute()","Not calling postProcessTarget(), either cli or target is null " + this.jccCall.callId);
                        }
                    }
                else {
                    if(0 >= TraceServiceImpl.getCurrentLevel())
                        traceService.trace(0,-1,"JccConnection.java",
                                Thread.currentThread().getName()+"selectRoute()","Not calling postProcessor due to prePostPattern callId:" + this.jccCall.callId);
                }
            }
	
	 try {
	    // A configured fixed prefix is put in front of the target unless providerType is 3, e.g.
	    // prefix "12" and target "345" give "12345"; any exception here leaves the target
	    // unprefixed.
	    if(JccCallImpl.fixedTargetPrefix!=null && JccCallImpl.fixedTargetPrefix.length()!=0 && getProviderType()!= 3) {
	    	
	    	if(0 >= TraceServiceImpl.getCurrentLevel()){
	    		traceService.trace(0,-1,"JccConnection.java",
	    				Thread.currentThread().getName()+"routeCall()","Adding a prefix  callId:" + this.jccCall.callId);
	    	}
			tgtaddress=JccCallImpl.fixedTargetPrefix+tgtaddress;
	    }
      } catch(Exception e) {} 			
	
      // The final, possibly post-processed and prefixed target becomes the routing address used by
      // the packet.
      this.routingInfo.setAddress(tgtaddress);	
			
      try {
        int opSource = 1;
        // opSource is 2 for the call's last operation and 1 otherwise.
        if(this.jccCall.isLastOperation() == true) {
            opSource = 2;
        }

        // The packet carries the primary route, the extra routes, the routing bitmask and the
        // timer stored on the call above.
        len = CCMP.preparePacketForSelectRoute(this.jccCall.iCCMId, this.connId, this.routingInfo, this.numOfExtraRoutes, this.extraTargets, packet, opSource, this.routingInfo.getRoutingInfoBitMask(), this.jccCall.getNoAnswerTimerValue(),this.jccCall,false); 
        FTScenario.createScene(3);
        this.jccCall.lastOutMsg = packet;
        this.jccCall.piggySent = true;

		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,-1,"JccConnection.java",
					Thread.currentThread().getName()+"selectRoute()"," Waiting for ack  callId " + this.jccCall.callId + " connection Id "+ this.connId);
		}
		if(-1 >= TraceServiceImpl.getCurrentLevel())
			System.out.println(" Waiting in select route  .... ");
        
        // The invalid-call check sets status 1 but does not stop the method.
        this.handleShutdown();
        if (this.jccCall.isCallInvalid()) { 
            this.jccCall.setStatus((short) 1); 
    		if(1 >= TraceServiceImpl.getCurrentLevel()){
    			traceService.trace(1,-1,"JccConnection.java",
    					Thread.currentThread().getName()+"selectRoute","Since call is invalid, simply returning a false status.");
    		}
        }

        this.handleShutdown();
    
        } catch(Exception e) {
    		// A failed build is traced, with a stack trace only at trace level 0 or lower, and the
    		// method returns normally.
    		if(0 >= TraceServiceImpl.getCurrentLevel()){
    			traceService.trace(0,-1,"JccConnection.java",
    					Thread.currentThread().getName()+"selectRoute()","Sending Packet Failed.."+e.getMessage());
    			e.printStackTrace();
            }
        }
	
	    if(-1 >= TraceServiceImpl.getCurrentLevel())
                System.out.println(" Coming out of select route  .... ");
    
            if(0 >= TraceServiceImpl.getCurrentLevel()){
            	traceService.trace(0,-1,"JccConnection.java",
            			Thread.currentThread().getName()+"selectRoute()","Coming out of wait  callId " + this.jccCall.callId );
         	}
        }
    }

    // the method play the announcement messageSpec in language language_code
    public int playMsg(String msgSpec, int langCode) throws InvalidMessageSpecException,InvalidLangCodeException{
    	
	    if(this.jccCall.isOperationEnabled() == false){
	    	throw new OperationsNotEnabledException("Operations Not Enabled");
        }

	    //validate the approperiate connection
	    validateConnectionValidAndOfIVRType();
	    
	    //validate the messagespec....
	    if(specValidation)
	    	this.validateMessageSpec(msgSpec);

	    this.jccCall.setOperationPerformed();
	    
        this.jccCall.checkAndUnsetLogMask();
        
        synchronized(this.jccCall) {

		// Sizing uses msgSpec.length(), so a null msgSpec with validation off fails here with
		// NullPointerException.
		int callIdLength = this.jccCall.callId.length();
		
		int minPacketLength = 50; 	
		int msgSpecLength = msgSpec.length();
		int tlvPacketLength = jccCall.getTLVPacketLength();
		int sipSpecificLength = jccCall.getSipSpecificLength();
		// 50 fixed bytes plus the variable parts, e.g. call id 20 and spec 15 with no TLV or SIP
		// data give 85.
		int looplength = minPacketLength + callIdLength + msgSpecLength + tlvPacketLength + sipSpecificLength;
		
		byte[]  packet = new byte[looplength];
		int retval = 0;
	
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,-1,"JccConnection.java",
					Thread.currentThread().getName()+"playMsg()"," callId "+ this.jccCall.callId);
		}
		
		String msg = "MsgSpec = " + msgSpec + " Language Code = " + langCode;
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,-1,"JccConnection.java",
					Thread.currentThread().getName()+"playMsg()",msg);
		}
		
		try {
			int opSource = 1;
			if(this.jccCall.isLastOperation() == true) {
				opSource = 2;
			}

			 CCMP.preparePacketForPlayMsg(this.jccCall.iCCMId, this.connId, msgSpecLength, msgSpec, langCode, packet, opSource,jccCall);
			 FTScenario.createScene(3);
			 this.jccCall.lastOutMsg = packet;
			 this.jccCall.piggySent = true;	
    		
				
			if(0 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(0,-1,"JccCallImpl.java",
						Thread.currentThread().getName()+"playMsg()"," Waiting for ack  callId " + this.jccCall.callId);
			}
			if(-1 >= TraceServiceImpl.getCurrentLevel())
				System.out.println(" Waiting in playMsg.... ");
			
			this.handleShutdown();

			// An invalid call sets status 1, which getStatus then returns, so the method ends in
			// OperationFailedException.
			if (this.jccCall.isCallInvalid()) { 
				this.jccCall.setStatus((short) 1); 
				retval = 1;
				if(1 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(1,-1,"JccConnection.java",
							Thread.currentThread().getName()+"playMsg","Since call is invalid, simply returning a false status.");
				}
			}
			// The result comes from the call's status, so any status set elsewhere on the call
			// decides success.
			retval = this.jccCall.getStatus();
			
			this.handleShutdown();

		} catch(Exception e) {
			if(0 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(0,-1,"JccConnection.java",
						Thread.currentThread().getName()+"playMsg()","Sending Packet Failed..");
			}
			// A build failure counts as status 1 and so also ends in OperationFailedException.
			retval = 1;
		}
		if(-1 >= TraceServiceImpl.getCurrentLevel())
			System.out.println(" Coming out of playMsg.... ");
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,-1,"JccCallImpl.java",
					Thread.currentThread().getName()+"playMsg()","Coming out of wait callId " + this.jccCall.callId);
		}
		// Only 0 is ever returned; every nonzero result is turned into OperationFailedException.
		if (retval != 0){
			throw new OperationFailedException("Failed to playMsg");
		}
		return retval;
     
        }//synchronized
    }

    // the method gather digits with collect_spec while playing
    public int playAndCollect(String msgSpec, String collectSpec, int langCode) throws InvalidMessageSpecException,InvalidCollectSpecException,InvalidLangCodeException{
        
       if(this.jccCall.isOperationEnabled() == false){
	   	throw new OperationsNotEnabledException("Operations Not Enabled");
	   }
       
       if(specValidation){
       		//validate the messagespec....
       		this.validateMessageSpec(msgSpec);
       		//validate the collectspec....
       		this.validateCollectSpec(collectSpec);
       }

     this.jccCall.setOperationPerformed();
      
     this.jccCall.checkAndUnsetLogMask();

     synchronized(this.jccCall) {
 
	int callIdLength = this.jccCall.callId.length();
	int minPacketLength = 52; 
	int msgSpecLength = msgSpec.length();
	int collectSpecLength = collectSpec.length();
	int tlvPacketLength = jccCall.getTLVPacketLength();
	int sipSpecificLength = jccCall.getSipSpecificLength();
	// 52 fixed bytes plus the call id, both spec lengths, the TLV block and the SIP data.
	int looplength = minPacketLength + callIdLength + msgSpecLength + collectSpecLength + tlvPacketLength + sipSpecificLength;
	byte[]  packet = new byte[looplength];
	int retval = 0;
	
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0,-1,"JccConnection.java",
				Thread.currentThread().getName()+"playAndCollect()"," callId "+ this.jccCall.callId);
	}
		
	String msg = "MsgSpec = " + msgSpec + " CollectSpec = " + collectSpec +" Language Code = " + langCode;
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0,-1,"JccConnection.java",
				Thread.currentThread().getName()+"playAndCollect()",msg);
	}
    	try {
            int opSource = 1;
            if(this.jccCall.isLastOperation() == true) {
                opSource = 2;
            }
            
	    CCMP.preparePacketForPlayAndCollect(this.jccCall.iCCMId, this.connId, msgSpecLength, msgSpec, collectSpecLength, collectSpec, langCode, packet, opSource,jccCall);

            FTScenario.createScene(3);
            
            this.jccCall.lastOutMsg = packet;
	    this.jccCall.piggySent = true;	
    		
			
	    if(0 >= TraceServiceImpl.getCurrentLevel()){
	    	traceService.trace(0,-1,"JccCallImpl.java",
	    			Thread.currentThread().getName()+"playAndCollect()"," Waiting for ack  callId " + this.jccCall.callId);
	    }
	    if(-1 >= TraceServiceImpl.getCurrentLevel())
	    	System.out.println(" Waiting in playAndCollect.... ");
        
	    this.handleShutdown();

	    
	    if (this.jccCall.isCallInvalid()) { 
	    	this.jccCall.setStatus((short) 1); 
	    	retval = 1;
	    	if(1 >= TraceServiceImpl.getCurrentLevel()){
	    		traceService.trace(1,-1,"JccConnection.java",
	    				Thread.currentThread().getName()+"playAndCollect","Since call is invalid, simply returning a false status.");
	    	}
	    }
	    // The result comes from the call's status; an invalid call has just set it to 1.
	    retval = this.jccCall.getStatus();
        
        this.handleShutdown();

    	} catch(Exception e) {
		    e.printStackTrace();
    		if(0 >= TraceServiceImpl.getCurrentLevel()){
    			traceService.trace(0,-1,"JccConnection.java",
    					Thread.currentThread().getName()+"playAndCollect()","Sending Packet Failed..");
    		}
	    	retval = 1;
    	}
      	if(-1 >= TraceServiceImpl.getCurrentLevel())
      		System.out.println(" Coming out of playAndCollect.... ");
      	if(0 >= TraceServiceImpl.getCurrentLevel()){
      		traceService.trace(0,-1,"JccCallImpl.java",
      				Thread.currentThread().getName()+"playAndCollect()","Coming out of wait callId " + this.jccCall.callId);
      	}
	// Nonzero status becomes OperationFailedException, so 0 is the only value returned.
	if (retval != 0){
		throw new OperationFailedException("Failed to playAndCollect");
	}
      
	return retval;
     }//synchronized	
    }

    // the method play the announcement msg_spec in language lang_code and records data into RECORD_SPEC
    public int playAndRecord(String msgSpec, String recordSpec, int langCode) throws InvalidMessageSpecException,InvalidRecordSpecException,InvalidLangCodeException{

		if(this.jccCall.isOperationEnabled() == false){
			throw new OperationsNotEnabledException("Operations Not Enabled");
       }
       
		//validate the appropriate connection
		validateConnectionValidAndOfIVRType();		

    	if(specValidation){
    		//validate the messagespec....
    		this.validateMessageSpec(msgSpec);
    		//validate the recordspec....
    		this.validateRecordSpec(recordSpec);    		
    	}
	
		this.jccCall.setOperationPerformed();
      
		this.jccCall.checkAndUnsetLogMask();
      
		synchronized(this.jccCall) {
	 
	int callIdLength = this.jccCall.callId.length();
	int minPacketLength = 52; 
	int msgSpecLength = msgSpec.length();
	int recordSpecLength = recordSpec.length();
	int tlvPacketLength = jccCall.getTLVPacketLength();
	int sipSpecificLength = jccCall.getSipSpecificLength();
	// 52 fixed bytes plus the call id, message spec, record spec, TLV block and SIP data.
	int looplength = minPacketLength + callIdLength + msgSpecLength + recordSpecLength + tlvPacketLength + sipSpecificLength;
	byte[]  packet = new byte[looplength];
	int retval = 0;
	
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0,-1,"JccConnection.java",
				Thread.currentThread().getName()+"playAndRecord()"," callId "+ this.jccCall.callId);
	}
		
	String msg = "MsgSpec = " + msgSpec + " RecordSpec = " + recordSpec +" Language Code = " + langCode;
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0,-1,"JccConnection.java",
				Thread.currentThread().getName()+"playAndCollect()",msg);
	}
    	try {
            int opSource = 1;
            if(this.jccCall.isLastOperation() == true) {
                opSource = 2;
            }
            
	    CCMP.preparePacketForPlayAndRecord(this.jccCall.iCCMId, this.connId, msgSpecLength, msgSpec, recordSpecLength, recordSpec, langCode, packet, opSource,jccCall);
            
            FTScenario.createScene(3);
            this.jccCall.lastOutMsg = packet;
	    this.jccCall.piggySent = true;	
    		
			
	    if(0 >= TraceServiceImpl.getCurrentLevel()){
	    	traceService.trace(0,-1,"JccCallImpl.java",
	    			Thread.currentThread().getName()+"playAndRecord()"," Waiting for ack  callId " + this.jccCall.callId);
	    }
	    if(-1 >= TraceServiceImpl.getCurrentLevel())
	    	System.out.println(" Waiting in playAndRecord.... ");
        
	    this.handleShutdown();

	    
	    if (this.jccCall.isCallInvalid()) { 
	    	this.jccCall.setStatus((short) 1); 
	    	retval = 1;
	    	if(1 >= TraceServiceImpl.getCurrentLevel()){
	    		traceService.trace(1,-1,"JccConnection.java",
	    				Thread.currentThread().getName()+"playAndRecord","Since call is invalid, simply returning a false status.");
	    	}
	    }
	    // The call's status decides the outcome; the failure text shared with playAndCollect is
	    // kept unchanged.
	    retval = this.jccCall.getStatus();
        
	    this.handleShutdown();

    	} catch(Exception e) {
    		if(0 >= TraceServiceImpl.getCurrentLevel()){
    			traceService.trace(0,-1,"JccConnection.java",
    					Thread.currentThread().getName()+"playAndRecord()","Sending Packet Failed..");
    		}
	    	retval = 1;
    	}
      	if(-1 >= TraceServiceImpl.getCurrentLevel())
      		System.out.println(" Coming out of playAndRecord.... ");
      	if(0 >= TraceServiceImpl.getCurrentLevel()){
      		traceService.trace(0,-1,"JccCallImpl.java",
      				Thread.currentThread().getName()+"playAndRecord()","Coming out of wait callId " + this.jccCall.callId);
      	}
	if (retval != 0){
		throw new OperationFailedException("Failed to playAndCollect");
	}
      
	return retval;
     }//synchronized	
    }

    // the method sends a cancel request to the IVR provider
    public int ivrCancel(){
    	if(this.jccCall.isOperationEnabled() == false){
		throw new OperationsNotEnabledException("Operations Not Enabled");
    	}
	
	validateConnectionValidAndOfIVRType();

	this.jccCall.setOperationPerformed();
      
	this.jccCall.checkAndUnsetLogMask();
      
	synchronized(this.jccCall) {
 
	int callIdLength = this.jccCall.callId.length();
	// 4*9+6 gives 42 fixed bytes.
	int minPacketLength = 4*9+6; 
	int tlvPacketLength = jccCall.getTLVPacketLength();
	int sipSpecificLength = jccCall.getSipSpecificLength();
	// 42 + 4 + call id + the call's payloadLength + TLV + SIP, e.g. call id 20 and payload 10 with
	// no TLV or SIP data give 76.
	int looplength = minPacketLength + 4 + callIdLength + jccCall.payloadLength + tlvPacketLength + sipSpecificLength;
	byte[]  packet = new byte[looplength];
	int retval = 0;

	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0,-1,"JccConnection.java",
				Thread.currentThread().getName()+"cancelIVR()"," callId "+ this.jccCall.callId);
	}
    	try {
            int opSource = 1;
            if(this.jccCall.isLastOperation() == true) {
                opSource = 2;
            }
 
	    CCMP.preparePacketForIvrCancel(this.jccCall.iCCMId, this.connId, packet, opSource,jccCall);
            
            FTScenario.createScene(3);
            this.jccCall.lastOutMsg = packet;
	    this.jccCall.piggySent = true;	
	    if(0 >= TraceServiceImpl.getCurrentLevel()){
	    	traceService.trace(0,-1,"JccConnection.java",
	    			Thread.currentThread().getName()+"ivrCancel()"," Waiting for ack  callId " + this.jccCall.callId);
	    }
	    if(-1 >= TraceServiceImpl.getCurrentLevel())
	    	System.out.println(" Waiting in ivrCancel.... ");
        this.handleShutdown();
	    if (this.jccCall.isCallInvalid()) { 
	    	this.jccCall.setStatus((short) 1); 
	    	retval = 1;
	    	if(1 >= TraceServiceImpl.getCurrentLevel()){
	    		traceService.trace(1,-1,"JccConnection.java",
	    				Thread.currentThread().getName()+"ivrCancel","Since call is invalid, simply returning a false status.");
	    	}
	    }
	    // The call's status decides the outcome; nonzero throws below.
	    retval = this.jccCall.getStatus();
        
	    this.handleShutdown();

    	} catch(Exception e) {
    		if(0 >= TraceServiceImpl.getCurrentLevel()){
    			traceService.trace(0,-1,"JccConnection.java",
    					Thread.currentThread().getName()+"ivrCancel()","Sending Packet Failed.."+e.getMessage());
    		}
	    	retval = 1;
    	}
      	if(-1 >= TraceServiceImpl.getCurrentLevel())
      		System.out.println(" Coming out of ivrCancel.... ");
      	if(0 >= TraceServiceImpl.getCurrentLevel()){
      		traceService.trace(0,-1,"JccConnection.java",
      				Thread.currentThread().getName()+"ivrCancel)"," Coming out of ivrCancel");
      	}
      	if (retval != 0){
      		throw new OperationFailedException("Failed to cancel ivr");
      	}
	return retval;
    	}//synchronized
    } 

    // manage audio
    public int manageAudio(String maString){
		if(this.jccCall.isOperationEnabled() == false){
		   	throw new OperationsNotEnabledException("Operations Not Enabled");
		}
		
		if(maString == null){
			throw new InvalidArgumentException("Audio string is null");
		}
	
		this.jccCall.setOperationPerformed();
      
		this.jccCall.checkAndUnsetLogMask();
      
		synchronized(this.jccCall) {
		
			int callIdLength = this.jccCall.callId.length();
			int minPacketLength = 48; 
			int maStringLength = maString.length();
			int tlvPacketLength = jccCall.getTLVPacketLength();
			int sipSpecificLength = jccCall.getSipSpecificLength();
			// 48 fixed bytes plus the call id, the audio string's length, TLV and SIP data.
			int looplength = minPacketLength + callIdLength + maStringLength + tlvPacketLength + sipSpecificLength;
			byte[]  packet = new byte[looplength];
			int retval = 0;
	
			if(0 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(0,-1,"JccConnection.java",
						Thread.currentThread().getName()+"manageAudio()"," callId "+ this.jccCall.callId);
			}
    		
				try {
            	    int opSource = 1;
            	    if(this.jccCall.isLastOperation() == true) {
                		opSource = 2;
            	    }

					CCMP.preparePacketForManageAudio(this.jccCall.iCCMId, this.connId, maString, packet, opSource,jccCall);
					FTScenario.createScene(3);
					this.jccCall.lastOutMsg = packet;
					this.jccCall.piggySent = true;	
    			
					if(0 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(0,-1,"JccConnection.java",
							Thread.currentThread().getName()+"manageAudio()"," Waiting for ack  callId " + this.jccCall.callId);
					}
					if(-1 >= TraceServiceImpl.getCurrentLevel())
						System.out.println(" Waiting in manageAudio.... ");
					this.handleShutdown();

					if (this.jccCall.isCallInvalid()) { 
						this.jccCall.setStatus((short) 1); 
						retval = 1;
		    			if(1 >= TraceServiceImpl.getCurrentLevel()){
		    				traceService.trace(1,-1,"JccConnection.java",
		    						Thread.currentThread().getName()+"manageAudio","Since call is invalid, simply returning a false status.");
		    			}
					}
	    			// Success depends only on the call's status after the packet is stored.
	    			retval = this.jccCall.getStatus();

					this.handleShutdown();
		
    			} catch(Exception e) {
    				if(0 >= TraceServiceImpl.getCurrentLevel()){
    					traceService.trace(0,-1,"JccConnection.java",
    							Thread.currentThread().getName()+"manageAudio()","Sending Packet Failed.."+e.getMessage());
    				}
	    			retval = 1;
    			}	
	    		if(-1 >= TraceServiceImpl.getCurrentLevel())
	    			System.out.println(" Coming out of manageAudio.... ");
				if(0 >= TraceServiceImpl.getCurrentLevel()){ 
					traceService.trace(0,-1,"JccConnection.java",
						Thread.currentThread().getName()+"manageAudio()"," Coming out of manageAudio ");
				}
				if (retval != 0){
					throw new OperationFailedException("Failed to manage audio");
				}
			
				return retval;
		}//synchronized 
    }

    /**
     * Writes a trace and nothing else; every operation calls it before and after its invalid-call
     * check.
     */
    public void handleShutdown () {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0,-1,"JccConnection.java","handleShutdown()"," does not do anything, currently.");
    	}
    }	
	
    /**
     * Check if the connection is valid and it is IVR type
     */
    private void validateConnectionValidAndOfIVRType(){
    	if(this.ivrConnectionFlag == false){
    		throw new OperationsNotEnabledException("Operation is not of IVR Type");
    	}
    	if(this.jccCall.isCallInvalid()){
    		throw new OperationsNotEnabledException("Call State Invalid");
    	}
    }
    
    
    /**
     * Validates the string passed for messageSpec
     * Every space separated token of the messageSpec must contain '='.
     */
    private void validateMessageSpec(String messageSpec)throws InvalidMessageSpecException{
    	traceService.trace(0,0,"JccConnectionImpl.java","validateMessageSpec","validateMessageSpec IN");
    	    	
    	try{
    		boolean flag = validateTokens(messageSpec);
    		if(flag == false)
    			throw new InvalidMessageSpecException("messageSpec wrongly given1");
    	}catch(Exception e){
    		throw new InvalidMessageSpecException("messageSpec wrongly given2");
    	}
    }

    /**
     * Validates the string passed for collectSpec
     * Every space separated token of the collectSpec must contain '='.
     */
    private void validateCollectSpec(String collectSpec)throws InvalidCollectSpecException{
    	traceService.trace(0,0,"JccConnectionImpl.java","validateCollectSpec","validateCollectSpec IN");
    	
    	try{
    		boolean flag = validateTokens(collectSpec);
    		if(flag == false)
    			throw new InvalidCollectSpecException("messageSpec wrongly given1");
    	}catch(Exception e){
    		throw new InvalidCollectSpecException("messageSpec wrongly given2");
    	}
    }
	
    /**
     * Validates the string passed for recordSpec
     * Every space separated token of the recordSpec must contain '='.
     */
    private void validateRecordSpec(String recordSpec)throws InvalidRecordSpecException{
    	traceService.trace(0,0,"JccConnectionImpl.java","validateRecordSpec","validateRecordSpec IN");
    	
    	try{
    		boolean flag = validateTokens(recordSpec);
    		if(flag == false)
    			throw new InvalidRecordSpecException("recordSpec wrongly given1");
    	}catch(Exception e){
    		throw new InvalidRecordSpecException("recordSpec wrongly given2");
    	}
    }    
    
    
    /**
     * Validates the string passed for langCode
     * This method checks that the langCode string conforms to the DB values.
     */
    private void validateLangCode(String langCode) throws InvalidLangCodeException{
    	
    	if(langCodeArr.size() == 0){
	    	ResultSet rs = null;
	    	try {
	    		String query = "select LANG_CODE from LANGUAGE_CODE_MASTER";
	    		rs = BaseContext.getDbAccessService().executeQuery(query);
	    		while(rs.next()){
	    			langCodeArr.add(rs.getString(1));
	    		}
	    	} catch (Exception e) {
	    		e.toString();
	    		e.printStackTrace();
	    	}finally{
	    		BaseContext.getDbAccessService().releaseResultSet(rs);
	    	}
    	}
    	// The comparison uses Vector.contains, so it relies on String equality with the stored
    	// codes.
    	if(langCodeArr.contains(langCode) == false ){
	    	throw new InvalidLangCodeException("Language Code given is invalid");
	    }
    }
    
    /**
     * Splits the given string into tokens on ' '
     * and passes each token to validateSubString.
     * Returns false as soon as a token fails validation.
     */ 
    private boolean validateTokens(String spec){
    	traceService.trace(0,0,"JccConnectionImpl.java","validateTokens","validateTokens IN");
    	//if the argument is empty, return true
    	if(spec == ""){
    		return true;
    	}
    
    	int currentNode = 0;
    	int newIndex = 0;
    	boolean flag = true;
    	String subString = "";
    	
    	do{
    		newIndex = spec.indexOf(new String(" "),currentNode);
    		// With no further space, the rest of the string is the last token and decides the
    		// result.
    		if(newIndex == -1) {
    			subString = spec.substring(currentNode);   
    			traceService.trace(0,0,"JccConnectionImpl.java","validateTokens","SubString = ["+subString+"]");
    			flag = validateSubString(subString);
    			return flag;
    		}
    			
    		subString = spec.substring(currentNode,newIndex);
    		flag = validateSubString(subString);
    		// Steps past the space just found; the loop ends as soon as a token fails.
    		currentNode = newIndex+1;	
    		traceService.trace(0,0,"JccConnectionImpl.java","validateTokens","SubString = ["+subString+"]");
    	}while(flag);
    	
    	return false;		
    } 
    
    /**
     * Checks whether the token passed to it is empty or contains '='
     * Returns an boolean to the calling method 
     */
    private boolean validateSubString(String token){
    	traceService.trace(0,0,"JccConnectionImpl.java","validateSubString","validateSubString IN");
    	if((token == "") || (token.length() == 0)){
    		traceService.trace(0,0,"JccConnectionImpl.java","validateSubString","Substring with length =0");
    		return true; 
    	}
    
    	int index = token.indexOf(new String("="));
    	if(index < 0){
    		return false;
    	}
    	return true;		
    }

	public int getMediaServerMode(){ return this.mediaServerMode;}
   	public void setMediaServerMode(int mode){this.mediaServerMode = mode;}

	public String getMediaServerEndPoint(){ return this.mediaServerEndPoint;}
    public void setMediaServerEndPoint(String endPoint){this.mediaServerEndPoint = endPoint;} 

    /**
     * These values are exposed through public fields; writeObject omits sspPc, so it is null after
     * deserialization, while the others are restored.
     */
    public String getSSPPointCode(){return this.sspPc;}
    public String getConnectionCallId(){return this.connCallId; }  
  	public String getIngressIpAddress(){return this.ingressIp;}
  	public int getIngressPort(){return this.ingressPort;}
  	public String getEgressIpAddress(){return this.egressIp;}
  	public int getEgressPort(){return this.egressPort;}
    
    /**
     * No default serialization runs, so only the fields written here survive; the call reference,
     * address structs, extra routes, strunkId, sspPc, isNewCall and the language cache do not.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
    	traceService.trace(0,-1,"JccConnection.java","writeObject","Enter.");
        try{
            // The write order must match readObject exactly, since fields are read back by
            // position.
            out.writeInt(this.state);
 	        out.writeInt(this.connId);
 	        out.writeObject(this.targetAddress);
 	        out.writeObject(this.dialledAddress);
            out.writeObject(this.originatingAddress);
            out.writeObject(this.redirectingAddress);
            out.writeInt(this.trunkId);
	        out.writeObject(this.originalTargetAddress);
	        // natureOfCall is widened to int here, and readObject narrows it back to short.
	        out.writeInt(this.natureOfCall);
	        out.writeInt(this.fci);
	        out.writeInt(this.oli);
    	    out.writeObject(this.cic);
    	    out.writeObject(this.lrn);
    	    out.writeObject(this.chargeNum);
    	    out.writeInt(this.noAnswerTimer);
	     	// The boolean travels as 1 or 0.
	     	out.writeInt(this.ivrConnectionFlag ? 1 : 0);
	     	out.writeInt(this.providerType);
	     	out.writeInt(this.mediaServerMode);
	     	out.writeObject(this.mediaServerEndPoint);
	     	out.writeObject(this.connCallId);
	     	out.writeObject(this.ingressIp);
	     	out.writeInt(this.ingressPort);
	     	out.writeObject(this.egressIp);
	     	out.writeInt(this.egressPort);

	    } catch(Exception ex){
	    	ex.printStackTrace();
	    	// Any failure, including an IOException, is rethrown as RuntimeException.
	    	throw new RuntimeException("witeObject failed for JccConnection.");
	    }
    	traceService.trace(0,-1,"JccConnection.java","writeObject","Exit.");
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	   	// Transients and empty structs are set up before any field is read, because the trace call
	   	// and the address setters below depend on them.
	   	this.CCMP = SleeInternalContext.getCCMProxy();
        this.traceService = BaseContext.getTraceService();
    	this.dispatcher = this.CCMP.getDispRef();
    	this.addr_trunkId = new Address();
    	this.addr_targetAddress = new Address();
    	this.addr_dialledAddress = new Address();
    	this.addr_originatingAddress = new Address();
    	this.addr_redirectingAddress = new Address();
    	this.routingInfo = new RoutingInfo();
    	// The extra routes are not serialized, so a restored leg starts with ten empty slots;
    	// numOfExtraRoutes is not read either.
    	this.extraTargets = new RoutingInfo[10];
	
    	traceService.trace(0,-1,"JccConnection.java","readObject","Enter.");
    	try{
	        this.state = in.readInt();
	        this.connId = in.readInt();
	        // Strings are cast back in the same order writeObject wrote them; a mismatch throws
	        // and becomes RuntimeException.
	        this.targetAddress = (String)in.readObject();
	        this.dialledAddress = (String)in.readObject();
	        this.originatingAddress = (String)in.readObject();
	        this.redirectingAddress = (String)in.readObject();
			this.trunkId = in.readInt();
	        this.originalTargetAddress = (String)in.readObject();
	        this.natureOfCall = (short)in.readInt();
	        this.fci = in.readInt();
	        this.oli = in.readInt();
			this.cic = (String)in.readObject();
			this.lrn = (String)in.readObject();
			this.chargeNum = (String)in.readObject();
			this.noAnswerTimer = in.readInt();
			this.ivrConnectionFlag = in.readInt() != 0;
			this.providerType = in.readInt();
			this.mediaServerMode = in.readInt();
			this.mediaServerEndPoint = (String)in.readObject();
			this.connCallId = (String)in.readObject(); 
			this.ingressIp = (String)in.readObject();
			this.ingressPort = in.readInt();
			this.egressIp = (String)in.readObject();
			this.egressPort = in.readInt();
			
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    	// A failed read throws before the structs are rebuilt, so no partly restored leg is
	    	// returned.
	    	throw new RuntimeException("readObject failed for JccConnection.");
	    }
	    // The setters copy the restored strings into the fresh structs; a null string leaves its
	    // struct empty, while the trunk struct always gets the number's text.
	    this.setTrunkId(this.trunkId);
	    this.setTargetAddress(this.targetAddress);
	    this.setDialledAddress(this.dialledAddress);
	    this.setOriginatingAddress(this.originatingAddress);
	    this.setRedirectingAddress(this.redirectingAddress);
    	traceService.trace(0,-1,"JccConnection.java","readObject","Exit.");
    }
					
} //end of class
