package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import jain.application.services.jcc.JccCall;
import jain.application.services.jcc.JccConnection;
import jain.application.services.jcc.RoutingInfo;

/**
 * Wraps another JccConnectionImpl and forwards every call to it, tracing each call at level 0
 * first. Getters, manageAudio and ivrCancel let exceptions from the wrapped connection reach the
 * caller. The play, release, continueProcessing and selectRoute methods catch any Exception, print
 * its stack trace and return normally, so the caller does not see those failures.
 */
public class JccConnection1_0Decorator extends JccConnectionImpl {

	/**
	 * The connection that every method forwards to. Only the constructor sets it, so all behaviour
	 * here depends on the value passed there.
	 */
	private JccConnectionImpl connection;
	
	
	public JccConnection1_0Decorator(JccConnection connection) {
		// The trace service is fetched before the trace call below uses it.
		traceService = BaseContext.getTraceService();
		// The trace is written only when the current level is 0 or lower. The same guard comes
		// before each forwarded call except the media server methods.
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "constructor");
		}	
		// The argument must be a JccConnectionImpl, or this cast throws ClassCastException. A null
		// passes the cast, and every later forwarded call then throws NullPointerException.
		this.connection = (JccConnectionImpl)connection;
	}
	
	public JccCall getCall(){
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getCall");
		}	
		// The getters have no try block, so any exception from the wrapped connection reaches the
		// caller unchanged.
		return this.connection.getCall();
	}

    public String getChargeNumber() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getChargeNumber()");
		}
		return this.connection.getChargeNumber();
	}
    
    public int getConnId() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getConnId()");
		}
		return this.connection.getConnId();
	}
    
    public String getDestinationAddress() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getDestinationAddress()");
		}
    	return this.connection.getDestinationAddress();   	
    }

    public String getDialledAddress() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getDialledAddress()");
		}
		return this.connection.getDialledAddress();
	}
 
    public Address getDialledAddressStruct() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getDialledAddressStruct()");
		}
		return this.connection.getDialledAddressStruct();
	}

    public String getLastAddress() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getLastAddress()");
		}
		return this.connection.getLastAddress();
	}

    public String getOriginalAddress() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getOriginalAddress()");
		}
		return this.connection.getOriginalAddress();
	}

    public String getOriginatingAddress() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getOriginatingAddress()");
		}
		return this.connection.getOriginatingAddress();
	}

    public Address getOriginatingAddressStruct() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getOriginatingAddressStruct()");
		}
		return this.connection.getOriginatingAddressStruct();
	}

    public int getProviderType() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getProviderType()");
		}
		return this.connection.getProviderType();
	}

    public String getRedirectingAddress() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getRedirectingAddress()");
		}
		return this.connection.getRedirectingAddress();
	}
    
    public Address getRedirectingAddressStruct() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getRedirectingAddressStruct()");
		}
		return this.connection.getRedirectingAddressStruct();
	}

    public String getTargetAddress() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getTargetAddress()");
		}
		return this.connection.getTargetAddress();
	}

    public Address getTargetAddressStruct() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getTargetAddressStruct()");
		}
		return this.connection.getTargetAddressStruct();
	}
    
    public int getTrunkId() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getTrunkId()");
		}
		return this.connection.getTrunkId();
	}

    public Address getTrunkIdStruct() {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getTrunkIdStruct()");
		}
		return this.connection.getTrunkIdStruct();
	}

	public String getOriginalTargetAddress(){
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getOriginalTargetAddress()");
		}
		return this.connection.getOriginalTargetAddress();
	}
	
	public short getNatureOfCall() {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getNatureOfCall()");
		}
		return this.connection.getNatureOfCall();
	}
	
	public int getFCI() {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getFCI()");
		}
		return this.connection.getFCI();
	}
	
	public String getCIC() {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
            traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getCIC()");
        }
		return this.connection.getCIC();
	}
	
	public String getLRN() {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getLRN()");
		}
		return this.connection.getLRN();
	}
	
	public int getNoAnswerTimer() {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "getNoAnswerTimer()");
		}
		return this.connection.getNoAnswerTimer();
	}

	public int ivrCancel() {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "ivrCancel()");
		}
		return this.connection.ivrCancel();
	}
	
	public boolean isIVRConnection() {
		if(0 >= TraceServiceImpl.getCurrentLevel()){ 
			traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "isIVRConnection()");
		}
		return this.connection.isIVRConnection();
		
	}
	
	/**
	 * No try block here either, unlike the play methods below. Exceptions from the wrapped
	 * manageAudio reach the caller.
	 */
	public int manageAudio(String maString){
		if(0 >= TraceServiceImpl.getCurrentLevel()){
            traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "manageAudio");
        }
		return this.connection.manageAudio(maString);
	}
	
	public int playAndCollect(String msgSpec, String collectSpec, int langCode) {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
            traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "playAndCollect");
        }
		// 1 is the result if the wrapped call throws. A caller that gets 1 cannot tell whether the
		// wrapped connection returned 1 or failed.
		int result = 1;
		try {
			result = this.connection.playAndCollect(msgSpec ,collectSpec, langCode);
		} catch (Exception exp){
			exp.printStackTrace();
		}		
		return result;
	}
	
	public int playAndRecord(String msgSpec ,String recordSpec, int langCode) {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
            traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "playAndRecord");
        }
		// As in playAndCollect, 1 is returned if the wrapped call throws, and the exception is
		// only printed.
		int result = 1;
		try {
			result = this.connection.playAndRecord(msgSpec, recordSpec, langCode);
		} catch(Exception exp){
			exp.printStackTrace();
		}
		return result;		
	}
	
	public int playMsg(String msgSpec, int langCode) {
		 if(0 >= TraceServiceImpl.getCurrentLevel()){
		 traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "playMsg");
		 }
		 // Same fallback: 1 is returned if the wrapped playMsg throws.
		 int result = 1;
		 try {
			result = this.connection.playMsg(msgSpec,  langCode);
		 } catch (Exception exp){
			 exp.printStackTrace();
		 }
		return result;
	}
	   
    /**
     * Releases the wrapped connection.
     */
    public void release() {
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "release()");
	}
    // Any exception from the wrapped release is printed and dropped. The caller carries on as if
    // the connection had been released.
    try{
            this.connection.release();
    }
    catch(Exception exp){
        exp.printStackTrace();
    }
    }



	/**
	* This method is used by the application to instruct its associated 
	* JCC Facility to continue processing of the JCC Connection using 
	* default behaviour (i.e. behaviour that was predetermined as a 
	* result of what triggered the model). 
	* i.e. instruct the JCC Facility to proceed with normal processing 
	* of the call after event detection point processing has occurred.
	*/

	public void continueProcessing() {
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "continueProcessing()");
	}
	// A failure to continue processing is printed and not rethrown, so the caller gets no sign
	// that processing did not continue.
	try{
    	this.connection.continueProcessing();
    }
    catch(Exception exp){
        exp.printStackTrace();
    }
	}
	/**
	* This method overloads the continueProcessing method, allowing the 
	* application to indicate which JCC method resulted in 
	* EVENT_REPORT_BLE or EVENT_NOTIFY_BLE being reported to the application.
	* Exceptions from the wrapped connection are printed and not rethrown.
	* @param opSource The operation code that was being processed when the 
	* EVENT_REPORT_BLE or EVENT_NOTIFY_BLE was reported to the application.
	*/

	public void continueProcessing(int opSource) {
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "continueProcessing()");
	}
	// The operation code is passed through unchanged. Exceptions are handled as in the no-argument
	// version.
	try{
            this.connection.continueProcessing(opSource);
    }
    catch(Exception exp){
        exp.printStackTrace();
    }
	}

    /**
     * This method is used by the JCC application to request the JCC Facility
     * to connect the specified JCC party to a new destination address ie.
     * make-call-plus. If a call requires a sequence of routes to be attempted
     * then multiple calls to this method for multiple routes are utilised. All
     * targets should be released by subsequent calls to release() whenever they
     * are no longer monitored.
     * The first call to selectRoute(RoutingInfo[]...) should contain the first
     * list of routing information. A subsequent call to selectRoute(RoutingInfo
     * []... ) should contain the second list of routing informations. And so on.
     */
    public void selectRoute(RoutingInfo[] targetAddress){
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "selectRoute");
	}
    // Each selectRoute overload handles exceptions this way. A failed route request returns
    // normally, and the caller gets no sign of the failure.
    try{
            this.connection.selectRoute(targetAddress);
    }
    catch(Exception exp){
        exp.printStackTrace();
    }
    }

    /**
     * This method is used by the JCC application to request the JCC Facility
     * to connect the specified JCC party to a new destination address ie.
     * make-call-plus. If a call requires a sequence of routes to be attempted
     * then multiple calls to this method for multiple routes are utilised.
     * All targets should be released by subsequent calls to release() whenever
     * they are no longer monitored.
     * The first call to selectRoute(RoutingInfo...) should contain the first
     * list of routing information. A subsequent call to selectRoute(RoutingInfo
     * ...) should contain the second list of routing informations. And so on.
     */
    public void selectRoute(RoutingInfo targetAddress) {
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "selectRoute");
	}
	// Exceptions are printed and dropped, as in the array overload.
	try{
            this.connection.selectRoute(targetAddress);
    }
    catch(Exception exp){
        exp.printStackTrace();
    }
        }

   /**
    * This method is used by the JCC application to request the JCC Facility
    * to connect the specified JCC party to a new destination address ie.
    * make-call-plus. If a call requires a sequence of routes to be attempted
    * then multiple calls to this method for multiple routes are utilised.
    * All targets should be released by subsequent calls to
    * release() whenever they are no longer monitored.
    * The first call to selectRoute(String...) should contain the first list of
    * string addresses, while a second call to selectRoute(String...) should
    * contain a second list of string addresses... and so on.
    * Note that the addresses are held in decreasing order of preference
    * (i.e. the first address is the most preferred, the second address
    * is the next preferred, and so on).
    */
    public void selectRoute(String tgtaddress){
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "selectRoute");
	}
    // Exceptions are printed and dropped, as in the other selectRoute overloads.
    try{
            this.connection.selectRoute(tgtaddress);
    }
    catch(Exception exp){
        exp.printStackTrace();
    }
	}

    /**
     * This method is used by the JCC application to request the JCC Facility
     * to connect the specified JCC party to a new destination address ie.
     * make-call-plus. If a call requires a sequence of routes to be attempted
     * then multiple calls to this method for multiple routes are utilised. All
     * targets should be released by subsequent calls to release() whenever they
     * are no longer monitored.
     * The first call to selectRoute(String...) should contain the first list of
     * string addresses, while a second call to selectRoute(String...) should
     * contain a second list of string addresses... and so on.
     * Note that the addresses are held in decreasing order of preference
     * (i.e. the first address is the most preferred, the second address is
     * the next preferred, and so on).
     */
    public void selectRoute(String tgtaddress, int noAnswerTimer) {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "selectRoute");
    	}
    	// noAnswerTimer is passed to the wrapped connection unchanged. No range check is made
    	// here.
    	try{
    		this.connection.selectRoute(tgtaddress, noAnswerTimer);
    	}
    	catch(Exception exp){
    		exp.printStackTrace();
    	}

	}

    /**
     * This method is used by the JCC application to request the JCC Facility
     * to connect the specified JCC party to a new destination address ie.
     * make-call-plus. If a call requires a sequence of routes to be attempted
     * then multiple calls to this method for multiple routes are utilised.
     * All targets should be released by subsequent calls to release()
     * whenever they are no longer monitored.
     * The first call to selectRoute(String... ) should contain the first list
     * of string addresses, while a second call to selectRoute(String...) should
     * contain a second list of string addresses... and so on.
     * Note that the addresses are held in decreasing order of preference (i.e.
     * the first address is the most preferred, the second address is the next
     * preferred, and so on).
     */
    public void selectRoute(String tgtaddress,
                     int noAnswerTimer,
                     boolean isRedirection){                     
    if(0 >= TraceServiceImpl.getCurrentLevel()){
    	traceService.trace(0, -1, "JccConnection1_0Decorator.java", "JccConnection1_0Decorator", "selectRoute");
    }
    // The redirection flag and timer are passed through unchanged. Exceptions are printed and
    // dropped.
    try{
            this.connection.selectRoute(tgtaddress, noAnswerTimer, isRedirection);
    }
    catch(Exception exp){
        exp.printStackTrace();
    }

    }

	// for media server
	public int getMediaServerMode(){
        // The media server methods trace on every call, without the level check used elsewhere.
        // They have no try block, so exceptions from the wrapped connection reach the caller.
        this.traceService.trace(0, -1, "JccConnection1_0Decorator.java", "getMediaServerMode", "Decorator call the JccConnection API.");	
        return connection.getMediaServerMode();
	}	
	public void setMediaServerMode(int mode){
        this.traceService.trace(0, -1, "JccConnection1_0Decorator.java", "getMediaServerMode", "Decorator call the JccConnection API.");	
        connection.setMediaServerMode(mode);
	}	
	public String getMediaServerEndPoint(){
        this.traceService.trace(0, -1, "JccConnection1_0Decorator.java", "getMediaServerEndPoint", "Decorator call the JccConnection API.");	
		return connection.getMediaServerEndPoint();
	}
	public void setMediaServerEndPoint(String endPoint){
        this.traceService.trace(0, -1, "JccConnection1_0Decorator.java", "getMediaServerEndPoint", "Decorator call the JccConnection API.");	
		connection.setMediaServerEndPoint(endPoint);
	}
    
    /**
     * Reads the field of the wrapped connection directly, not the copy this decorator inherits,
     * and writes no trace. A null field is returned as null.
     */
    public String getConnectionCallId() {
    	return connection.connCallId;    	
    }

	/**
	 * The ingress and egress values also come straight from the wrapped connection's fields. Under
	 * Java defaults, a port field that was never assigned reads as 0, and an address that was
	 * never assigned reads as null.
	 */
	public String getIngressIpAddress(){
		return connection.ingressIp;
	}
	public int getIngressPort(){
		return connection.ingressPort;
	}
	public String getEgressIpAddress(){
		return connection.egressIp;
	}
	public int getEgressPort(){
		return connection.egressPort;
	}

}
