/*
 * Wraps an existing connection object and presents it as a JccConnectionImpl, forwarding every
 * call to the wrapped instance. Most methods first write a level-0 trace record and then delegate.
 * Getters go to the same-named method on the wrapped object, while playback, release, continue and
 * most routing calls go to its 2_0-suffixed variants. The only state is the wrapped reference, set
 * once in the constructor, plus the inherited trace service fetched from BaseContext, so every
 * result and exception a caller sees comes from the wrapped object.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.InvalidCollectSpecException;
import com.torreren.bayprocessor.slee.common.InvalidLangCodeException;
import com.torreren.bayprocessor.slee.common.InvalidMessageSpecException;
import com.torreren.bayprocessor.slee.common.InvalidRecordSpecException;
import com.torreren.bayprocessor.slee.common.OperationInvalidException;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import jain.application.services.jcc.JccCall;
import jain.application.services.jcc.JccConnection;
import jain.application.services.jcc.RoutingInfo;

/**
 * Holds no connection data of its own: each overridden method reads from, or acts on, the wrapped
 * instance, so changes to that object show up here at once.
 */
public class JccConnection2_0Decorator extends JccConnectionImpl{

	/**
	 * Target of every call below, typed as the concrete JccConnection1_0Impl, so the constructor
	 * must be handed an instance of that class.
	 */
	private JccConnection1_0Impl connection;

	/**
	 * The parameter is declared as JccConnection but cast to JccConnection1_0Impl, so any other
	 * implementation fails with ClassCastException at construction rather than on first use. A
	 * null argument passes the cast and is stored, so each later call would throw
	 * NullPointerException.
	 */
	public JccConnection2_0Decorator(JccConnection connection) {
		// traceService is an inherited field with no local declaration; it must be assigned before
		// the trace check below, because the trace call uses it.
		this.traceService = BaseContext.getTraceService();
		// A record is written only when the global trace level is 0 or less, the most verbose
		// setting; at level 1, for example, 0 >= 1 is false and nothing is logged. Every guarded
		// method below repeats this check before delegating.
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","constructor");
		this.connection = (JccConnection1_0Impl) connection;
	}

	public JccCall getCall() {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getCall");
		// Returns the wrapped connection's call object directly; no wrapper is put around it here.
		return connection.getCall();
	}

	/**
	 * This getter and the ones that follow, through getLRN, each trace and then return the wrapped
	 * value as it is, so null or empty values from the wrapped connection reach the caller
	 * unchanged.
	 */
	public String getChargeNumber() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getChargeNumber()");
		return connection.getChargeNumber();
	}

	public int getConnId() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getConnId()");
		return connection.getConnId();
	}

	public String getDestinationAddress() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getDestinationAddress()");
		return connection.getDestinationAddress();
	}

	public String getDialledAddress() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getDialledAddress()");
		return connection.getDialledAddress();
	}

	/**
	 * The Struct getters return the Address object produced by the wrapped connection rather than
	 * the plain string form returned by the matching getter above.
	 */
	public Address getDialledAddressStruct() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getDialledAddressStruct()");
		return connection.getDialledAddressStruct();
	}

	public String getLastAddress() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getLastAddress()");
		return connection.getLastAddress();
	}

	public String getOriginalAddress() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getOriginalAddress()");
		return connection.getOriginalAddress();
	}

	public String getOriginatingAddress() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getOriginatingAddress()");
		return connection.getOriginatingAddress();
	}

	public Address getOriginatingAddressStruct() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getOriginatingAddressStruct()");
		return connection.getOriginatingAddressStruct();
	}

	public int getProviderType() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getProviderType()");
		return connection.getProviderType();
	}

	public String getRedirectingAddress() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getRedirectingAddress()");
		return connection.getRedirectingAddress();
	}

	public Address getRedirectingAddressStruct() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getRedirectingAddressStruct()");
		return connection.getRedirectingAddressStruct();
	}

	public String getTargetAddress() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getTargetAddress()");
		return connection.getTargetAddress();
	}

	public Address getTargetAddressStruct() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getTargetAddressStruct()");
		return connection.getTargetAddressStruct();
	}

	public int getTrunkId() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getTrunkId()");
		return connection.getTrunkId();
	}

	public Address getTrunkIdStruct() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
				"JccConnection2_0Decorator","getTrunkIdStruct()");
		return connection.getTrunkIdStruct();
	}

    public String getOriginalTargetAddress() {
        if (0 >= TraceServiceImpl.getCurrentLevel())
            traceService.trace(0, -1,"JccConnection2_0Decorator.java",
            		"JccConnection2_0Decorator","getOriginalTargetAddress()");
        return this.connection.getOriginalTargetAddress();
    }

    public short getNatureOfCall() {
        if (0 >= TraceServiceImpl.getCurrentLevel())
            traceService.trace(0, -1,"JccConnection2_0Decorator.java",
            		"JccConnection2_0Decorator","getNatureOfCall()");
        return this.connection.getNatureOfCall();
    }
    
    public int getFCI() {
    	if(0 >= TraceServiceImpl.getCurrentLevel())
    		traceService.trace(0, -1,"JccConnection2_0Decorator.java",
    				"JccConnection2_0Decorator","getFCI()");
    	return this.connection.getFCI();
    }
    
    public String getCIC() {
    	if(0 >= TraceServiceImpl.getCurrentLevel())
    		traceService.trace(0, -1,"JccConnection2_0Decorator.java",
    				"JccConnection2_0Decorator","getCIC()");
    	return this.connection.getCIC();
    }
    
    public String getLRN() {
    	if(0 >= TraceServiceImpl.getCurrentLevel())
    		traceService.trace(0, -1,"JccConnection2_0Decorator.java",
    				"JccConnection2_0Decorator","getLRN()");
    	return this.connection.getLRN();
    }

	public int getNoAnswerTimer() {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","getNoAnswerTimer()");
		return this.connection.getNoAnswerTimer();
	}

	/**
	 * The int result comes from the wrapped connection; no code is interpreted or remapped here.
	 */
	public int ivrCancel() {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","ivrCancel()");
		return this.connection.ivrCancel();
	}

	public boolean isIVRConnection() {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","isIVRConnection()");
		return this.connection.isIVRConnection();
	}

	/**
	 * maString is passed through without any parsing or checking in this class.
	 */
	public int manageAudio(String maString) {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","manageAudio");
		return this.connection.manageAudio(maString);
	}

	/**
	 * The public name has no suffix, but the call goes to playAndCollect2_0 on the wrapped object,
	 * so the 2.0 handling applies. No catch is present, so any of the declared exceptions
	 * propagates to the caller unchanged.
	 */
	public int playAndCollect(String msgSpec, String collectSpec, int langCode) throws
    	    InvalidMessageSpecException, InvalidCollectSpecException, InvalidLangCodeException {
        	if (0 >= TraceServiceImpl.getCurrentLevel())
        		traceService.trace(0, -1,"JccConnection2_0Decorator.java",
        				"JccConnection2_0Decorator","playAndCollect");
        	return this.connection.playAndCollect2_0(msgSpec, collectSpec, langCode);
	}

	/**
	 * Routed to playAndRecord2_0 with the same three arguments. Exceptions propagate unchanged.
	 */
	public int playAndRecord(String msgSpec, String recordSpec, int langCode) throws
    	    InvalidMessageSpecException, InvalidRecordSpecException, InvalidLangCodeException {
        	if (0 >= TraceServiceImpl.getCurrentLevel())
        		traceService.trace(0, -1,"JccConnection2_0Decorator.java",
        				"JccConnection2_0Decorator","playAndRecord");
        	return this.connection.playAndRecord2_0(msgSpec, recordSpec, langCode);
	}

	/**
	 * Routed to playMsg2_0. The language code is forwarded as given, with no range check here.
	 */
	public int playMsg(String msgSpec, int langCode) throws
    	    InvalidMessageSpecException, InvalidLangCodeException {
        	if (0 >= TraceServiceImpl.getCurrentLevel())
        		traceService.trace(0, -1,"JccConnection2_0Decorator.java",
        				"JccConnection2_0Decorator","playMsg");
        	return this.connection.playMsg2_0(msgSpec, langCode);
	}

	/**
	 * Routed to release2_0. A ConnectionNotExistException thrown there reaches the caller
	 * directly.
	 */
	public void release() throws ConnectionNotExistException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","release()");
		this.connection.release2_0();
	}
	
	/**
	 * Both continueProcessing overloads go to continueProcessing2_0. They share the trace label
	 * "continueProcessing()", so the trace alone does not show which overload ran.
	 */
	public void continueProcessing() throws OperationInvalidException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","continueProcessing()");
		this.connection.continueProcessing2_0();
	}
	/**
	 * opSource is handed on untouched to the matching continueProcessing2_0 overload.
	 */
	public void continueProcessing(int opSource) throws OperationInvalidException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","continueProcessing()");
		this.connection.continueProcessing2_0(opSource);
	}
	/**
	 * Unlike the other selectRoute overloads, the array form goes to the wrapped object's plain
	 * selectRoute, not to a 2_0 variant.
	 */
	public void selectRoute(RoutingInfo[] targetAddress) throws OperationInvalidException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","selectRoute");
		this.connection.selectRoute(targetAddress);
	}
	/**
	 * This overload and the three after it all go to selectRoute2_0 with identical arguments. All
	 * five selectRoute overloads share the trace label "selectRoute", so they cannot be told apart
	 * in the trace.
	 */
	public void selectRoute(RoutingInfo targetAddress) throws OperationInvalidException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","selectRoute");
		this.connection.selectRoute2_0(targetAddress);
	}
	public void selectRoute(String tgtaddress) throws OperationInvalidException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","selectRoute");
		this.connection.selectRoute2_0(tgtaddress);
	}
	/**
	 * noAnswerTimer is forwarded as given; any default or range rule lives in the wrapped
	 * selectRoute2_0.
	 */
	public void selectRoute(String tgtaddress, int noAnswerTimer) throws OperationInvalidException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","selectRoute");
		this.connection.selectRoute2_0(tgtaddress, noAnswerTimer);
	}
	/**
	 * isRedirection is passed straight through, alongside the address and timer.
	 */
	public void selectRoute(String tgtaddress, int noAnswerTimer, boolean isRedirection) throws OperationInvalidException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1,"JccConnection2_0Decorator.java",
					"JccConnection2_0Decorator","selectRoute");
		this.connection.selectRoute2_0(tgtaddress, noAnswerTimer, isRedirection);
	}


    /**
     * The four media-server accessors trace without the level check, so they write a record at
     * every trace level, using the labels shown in their calls.
     */
    public int getMediaServerMode() {
		traceService.trace(0, -1, "JccConnection1_0Decorator.java",
				"getMediaServerMode", "Decorator call the JccConnection API.");
		return connection.getMediaServerMode();
	}

    /**
     * The mode is stored only through the wrapped connection. This class keeps no copy, so a later
     * getMediaServerMode reads whatever the wrapped object holds.
     */
    public void setMediaServerMode(int mode) {
		traceService.trace(0, -1, "JccConnection1_0Decorator.java",
				"getMediaServerMode", "Decorator call the JccConnection API.");
		connection.setMediaServerMode(mode);
	}

	/**
	 * Returns the endpoint string held by the wrapped connection, including null if none was set
	 * there.
	 */
	public String getMediaServerEndPoint() {
		traceService.trace(0, -1, "JccConnection1_0Decorator.java",
				"getMediaServerEndPoint", "Decorator call the JccConnection API.");
		return connection.getMediaServerEndPoint();
	}

	/**
	 * The endpoint, null included, is handed to the wrapped connection unchanged.
	 */
	public void setMediaServerEndPoint(String endPoint) {
		traceService.trace(0, -1, "JccConnection1_0Decorator.java",
				"getMediaServerEndPoint", "Decorator call the JccConnection API.");
		connection.setMediaServerEndPoint(endPoint);
	}
	/**
	 * The last five accessors neither trace nor check anything; each returns the wrapped
	 * connection's call id, ingress or egress address, or port directly.
	 */
	@Override
	public String getConnectionCallId() {
		return this.connection.getConnectionCallId();
	}

	@Override
	public String getIngressIpAddress() {
		return this.connection.getIngressIpAddress();
	}

	/**
	 * The ingress port is returned as the raw int from the wrapped connection.
	 */
	@Override
	public int getIngressPort() {
		return this.connection.getIngressPort();
	}

	@Override
	public String getEgressIpAddress() {
		return this.connection.getEgressIpAddress();
	}

	/**
	 * The egress port, like the ingress port, is returned as the wrapped connection reports it.
	 */
	@Override
	public int getEgressPort() {
		return this.connection.getEgressPort();
	}

}
