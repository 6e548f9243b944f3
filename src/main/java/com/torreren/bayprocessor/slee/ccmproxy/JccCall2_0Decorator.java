/*
 * Presents a version 1.0 call session (JccCall1_0Impl) as a version 2.0 call by wrapping it and
 * forwarding almost every operation to it unchanged. Most methods first write a trace entry,
 * guarded by the same trace-level check, and then return whatever the wrapped call returns. The
 * decorator keeps its own inherited JccConnections vector of connection decorators: the
 * constructor fills it from the wrapped call's connections, decorateConnection reuses an entry or
 * appends one by connection id, and sessionComplete removes the entry whose id the wrapped call
 * has recorded as removed. Dropping and resynchronising a connection go to the wrapped call's 2_0
 * variants rather than its plain methods.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.genericdispatcher.Session;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import jain.application.services.jcc.IvrAddress;
import jain.application.services.jcc.RoutingInfo;

import java.util.Vector;

/**
 * Inherits traceService, JccConnections, majorVersion, minorVersion and removeConnection from
 * JccCallImpl; this class assigns or calls them but does not declare them.
 */
public class JccCall2_0Decorator extends JccCallImpl{

    /**
     * The wrapped 1.0 call that every forwarding method reads; it is set once in the constructor
     * and never reassigned, so all calls on this decorator reach the same underlying session.
     */
    private JccCall1_0Impl call;

    /**
     * The session passed in must really be a JccCall1_0Impl, because the cast below sits outside
     * the try block and any other Session type makes construction fail with a ClassCastException.
     */
    public JccCall2_0Decorator(Session session){
		// The trace service is fetched before anything else because the trace call just below, and
		// every method's trace call, go through this field.
		traceService = BaseContext.getTraceService();
	    // Trace entries are written only when the current trace level is 0 or lower; every method
	    // here repeats this check, so raising the level above 0 silences all of them at once.
	    if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","Call Constructor");

        // The cast result is kept rather than the Session reference so that the 1.0-specific
        // methods such as dropConnection2_0 and resyncCall2_0 can be called directly.
        call = (JccCall1_0Impl)session;
        // A new vector replaces whatever the inherited field held, so the list of connection
        // decorators always starts empty and holds only entries made for this call.
        JccConnections = new Vector<JccConnectionImpl>();
        // Any exception from reading or casting the connections is printed and swallowed;
        // construction still finishes, and the vector keeps only the decorators added before the
        // failure.
        try
        {
            // The raw Vector's elements are cast to JccConnection1_0Impl one by one; each is
            // wrapped in a 2.0 connection decorator in the same order, so index i here matches
            // index i in JccConnections.
            Vector connVector = call.getConnection();
            int size = connVector.size();
            for (int i = 0; i < size; i++)
            {
                JccConnections.add(new JccConnection2_0Decorator((JccConnection1_0Impl)connVector.get(i)));
            }
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        // The version numbers are set last, after the connection list is built, and are what make
        // this object report itself as a 2.0 call.
        this.majorVersion = 2;
        this.minorVersion = 0;
    }

    /**
     * Forwards to the wrapped call and returns its result as is; the returned object is not passed
     * through decorateConnection here.
     */
    public Object createConnection(String tgtAddress, String originatingAddress, String originalCalledAddress, String redirectingAddress) {

		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","createConnection IN");

        return call.createConnection(tgtAddress, originatingAddress, originalCalledAddress, redirectingAddress);

    }
  
    /**
     * Synchronized on this decorator, not on the wrapped call, so it serialises only against the
     * other synchronized methods of this decorator (abort, resyncCall, getStatus).
     */
    public synchronized int dropConnection (int connId) 
            throws ConnectionNotExistException
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","dropConnection");

        // Uses the wrapped call's dropConnection2_0 variant; a ConnectionNotExistException thrown
        // there reaches the caller unchanged.
        return call.dropConnection2_0(connId);
    }

    public String getCallId()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getCallId");

        return call.getCallId();
    }

    public int getCallTransferMode()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getCallTransferMode");

        return call.getCallTransferMode();
    }

    public int getNature()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getNature");

        return call.getNature();
    }

    public int getNoAnswerTimerValue()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getNoAnswerTimerValue()");

        return call.getNoAnswerTimerValue();
    }
    
    /**
     * The four getOptional...Parameter methods look up a value by its integer tag in the wrapped
     * call; what an unknown tag returns is decided there.
     */
    public boolean getOptionalBooleanParameter(int tag)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getOptionalBooleanParameter");

        return call.getOptionalBooleanParameter(tag);
    }
    
    public int getOptionalIntParameter(int tag)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getOptionalIntParameter");

        return call.getOptionalIntParameter(tag);
    }
    
    public long getOptionalLongParameter(int tag)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getOptionalLongParameter");

        return call.getOptionalLongParameter(tag);
    }
  
    public String getOptionalStringParameter(int tag)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getOptionalStringParameter");

        return call.getOptionalStringParameter( tag);
    }

    public int getRTPTunnelingIndicator()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getRTPTunnelingIndicator()");

        return call.getRTPTunnelingIndicator();
    }
    
    public int getSelectiveLoggingIndicator()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getSelectiveLoggingIndicator()");

        return call.getSelectiveLoggingIndicator();
    }
    
    /**
     * Forwards the connection id to the wrapped call and returns its int result without checking
     * it.
     */
    public int holdCall (int connid)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                                "JccCall2_0Decorator","holdCall");
        return call.holdCall(connid);
    }

    /**
     * Reports the abort mask state held in the wrapped call, which setAbortMask and unsetAbortMask
     * below change.
     */
    public boolean isAbortMaskSet()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","isAbortMaskSet()");

        return call.isAbortMaskSet();
    }

    public boolean isLastOperation()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","isLastOperation()");

        return call.isLastOperation();
    }

    public boolean isReplayedCall()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","isReplayedCall");

        return call.isReplayedCall();
    }

    /**
     * Passes the peer call's id and calling address straight through and returns the wrapped
     * call's result.
     */
    public Object mergeCall(String peerCallId, String peerCallingAddress)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","mergeCall");

        return call.mergeCall(peerCallId, peerCallingAddress);
    }
    
    
    /**
     * Synchronized like dropConnection and resyncCall, so an abort cannot run on this decorator at
     * the same time as those.
     */
    public synchronized int  abort() 
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","abort");

		return call.abort();
    }
    
    /**
     * Both release overloads forward to the matching overload of the wrapped call; the second also
     * passes the cause code.
     */
    public int release() 
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","release");

        return call.release();
    }
    
    /**
     * The cause code is passed on as given, without any range check here.
     */
    public int release(int causeCode)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","release");

        return call.release(causeCode);
    }	
    
    /**
     * The fullest string-based routeCall overload; the shorter overloads below drop the account
     * code, transfer mode and no-answer timer in turn, each reaching the matching overload of the
     * wrapped call.
     */
    public Object routeCall(String tgtAddress, String originatingAddress,
                            String originalCalledAddress, String redirectingAddress,
                            int noAnswerTimer, int transferMode, String accountCode)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","routeCall");

        return call.routeCall(tgtAddress, originatingAddress, originalCalledAddress,
                              redirectingAddress, noAnswerTimer, transferMode, accountCode);
    }

    public int releaseCall()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","releaseCall");

        return call.releaseCall();
    }
    
    public void restore()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","restore()");

        call.restore();
    }
    
    /**
     * Synchronized and routed to resyncCall2_0 in the same way that dropConnection is routed to
     * dropConnection2_0.
     */
    public synchronized int resyncCall(int connId)
            throws ConnectionNotExistException
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","resyncCall");

        return call.resyncCall2_0(connId);
    }

    /**
     * Routing overload taking a single RoutingInfo plus Address objects instead of strings.
     */
    public Object routeCall(RoutingInfo targetAddress, Address originatingAddress,
                         Address originalCalledAddress, Address redirectingAddress)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","routeCall");

        return call.routeCall(targetAddress, originatingAddress,
                              originalCalledAddress, redirectingAddress);
    }
    
    /**
     * Takes an array of routing targets; the array is handed to the wrapped call without copying
     * or checking it.
     */
    public Object routeCall(RoutingInfo targetAddress[], Address originatingAddress,
                         Address originalCalledAddress, Address redirectingAddress)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall1_0Decorator.java",
                         "JccCall1_0Decorator","routeCall");

        return call.routeCall( targetAddress, originatingAddress,
                               originalCalledAddress, redirectingAddress);
    }
    
    /**
     * Four-string form, with no timer, mode or account code.
     */
    public Object routeCall(String targetAddress, String originatingAddress,
                            String originalCalledAddress, String redirectingAddress)
    {

		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","routeCall");

        return call.routeCall( targetAddress, originatingAddress,
                               originalCalledAddress, redirectingAddress);
    }
    
    /**
     * Adds only the no-answer timer to the four-string form.
     */
    public Object routeCall(String targetAddress, String originatingAddress,
                            String originalCalledAddress, String redirectingAddress,
                                int noAnswerTimer)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","routeCall");

        return call.routeCall(  targetAddress, originatingAddress,
                                originalCalledAddress, redirectingAddress, noAnswerTimer);
    }
    
    /**
     * Adds the no-answer timer and transfer mode, but no account code.
     */
    public Object routeCall(String targetAddress, String originatingAddress,
                            String originalCalledAddress, String redirectingAddress,
                                int noAnswerTimer, int mode)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","routeCall");

        return call.routeCall(  targetAddress, originatingAddress, originalCalledAddress,
                                redirectingAddress, noAnswerTimer, mode);
    }

    /**
     * First of five selectIVR overloads; each forwards to the wrapped call's overload with the
     * same parameters and returns its result.
     */
    public Object selectIVR (IvrAddress ivrAddress)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","selectIVR");

        return call.selectIVR(ivrAddress);
    }

    public Object selectIVR (String annSet)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","selectIVR");

        return call.selectIVR(annSet);
    }
     
    /**
     * The charge flag and no-answer timer are forwarded together with the announcement set.
     */
    public Object selectIVR (String annSet, int chargeFlag, int noAnswerTimer)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","selectIVR");

        return call.selectIVR(annSet, chargeFlag, noAnswerTimer);
    }
    
    public Object selectIVR ( String annSet, int noAnswerTimer)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","selectIVR");

        return call.selectIVR(annSet, noAnswerTimer);
    }
    
    /**
     * Forwards the announcement set, end point and media server mode as given.
     */
    public Object selectIVR ( String annSet, String endPoint, int mediaServerMode)
    {

		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall1_0Decorator.java",
                    "JccCall1_0Decorator","selectIVR");

        return call.selectIVR( annSet,  endPoint,  mediaServerMode);
    }
    
    /**
     * Forwards the URL string without validating it.
     */
    public Object selectVXMLEnabledIVR(String url)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","selectVXMLEnabledIVR");

        return call.selectVXMLEnabledIVR(url);
    }
    
    /**
     * Sets the flag that isAbortMaskSet reports; unsetAbortMask clears it.
     */
    public void setAbortMask()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setAbortMask()");

        call.setAbortMask();
    }
    
    /**
     * Stored in the wrapped call, where getCallTransferMode reads it back.
     */
    public void setCallTransferMode(int mode)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setCallTransferMode");

        call.setCallTransferMode(mode);
    }

    public void setChargeIndicator(int chargeIndicator)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setChargeIndicator");

        call.setChargeIndicator(chargeIndicator);
    }
    
    public void setDNISFlag(boolean value)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setDNISFlag");

        call.setDNISFlag(value);
    }
    
    public void setFCI(int val)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setFCI");

        call.setFCI(val);
    }

    /**
     * Sets the wrapped call's last-operation value explicitly, where setLastOperationFlag below
     * takes no argument; isLastOperation reads it back.
     */
    public void setLastOperation(boolean tmpVal)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setLastOperation");

        call.setLastOperation(tmpVal);
    }
    
    public void setLastOperationFlag()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setLastOperation");

        call.setLastOperationFlag();
    }

    public void setNature(int natureOfAddress)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setNature");

        call.setNature(natureOfAddress);
    }				

    /**
     * Stored in the wrapped call and read back by getNoAnswerTimerValue.
     */
    public void setNoAnswerTimerValue(int noAnswerTimer)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setNoAnswerTimerValue");

        call.setNoAnswerTimerValue(noAnswerTimer);
    }
    
    public void setOLI(int val)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setOLI");

        call.setOLI(val);
    }
    
    /**
     * The four setOptional...Parameter methods pair with the getters above by tag, storing the
     * value in the wrapped call.
     */
    public void setOptionalBooleanParameter( int tag, boolean value)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setOptionalBooleanParameter");

        call.setOptionalBooleanParameter(tag, value);
    }
    
    public void setOptionalIntParameter ( int tag, int value)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setOptionalIntParameter");

        call.setOptionalIntParameter(tag, value);
    }
    
    public void setOptionalLongParameter(int tag, long value)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setOptionalLongParameter");

        call.setOptionalLongParameter( tag, value);
    }
    
    public void setOptionalStringParameter (int tag, String value)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setOptionalStringParameter");

        call.setOptionalStringParameter( tag, value);
    }
    
    public void setRTPTunnelingIndicator(int rtpTunnelingIndicator)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setRTPTunnelingIndicator");

        call.setRTPTunnelingIndicator(rtpTunnelingIndicator);
    }
    
    public void setSelectiveLoggingIndicator(int selectiveLoggingIndicator)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","setSelectiveLoggingIndicator");

        call.setSelectiveLoggingIndicator(selectiveLoggingIndicator);
    }

    /**
     * Returns the wrapped call's int result for the timer request.
     */
    public int startTimer(int timerVal)
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","startTimer");

        return call.startTimer(timerVal);
    }

    public void unsetAbortMask()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","unsetAbortMask()");

        call.unsetAbortMask();
    }

    public void unsetLogMask()
    {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","unsetLogMask()");

        call.unsetLogMask();
    }

	public int getCriteriaId() {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getCriteriaId()");

		return call.getCriteriaId();
	}

	public boolean isTraceTestCall() {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","isTraceTestCall()");

		return call.isTraceTestCall();
	}

	public int getTraceCallFlag() {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getTraceCallFlag()");

		return call.getTraceCallFlag();
	}

	/**
	 * Synchronized, so a status read waits for any drop, resync or abort running on this decorator
	 * to finish.
	 */
	public synchronized short getStatus() {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","getStatus()");

		return call.getStatus();
	}
	/**
	 * This method is used to send billing info
	 * @param bInfo
	 */
	public void sendBillingInfo(String bInfo) {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","sendBillingInfo");

		call.sendBillingInfo(bInfo);
	}

	/**
	 * This method is used to send billing info for the session
	 * @param bInfo
	 * @param immediate
	 */
	public void sendBillingInfo(String bInfo, boolean immediate){
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","sendBillingInfo");

		call.sendBillingInfo(bInfo, immediate);
	}
	
	/**
	 * Sends a Free Format Billing Info request along with the ServiceDescriptor
	 * @param billingInfo
	 * @param serviceDescriptor
	 */
	public void sendFreeFormatBillingInfo(String billingInfo, ServiceDescriptor serviceDescriptor) {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","sendFreeFormatBillingInfo");

		call.sendFreeFormatBillingInfo(billingInfo, serviceDescriptor);
	}

	/**
	 * Does not forward to the wrapped call; it only keeps this decorator's connection list in step
	 * with the wrapped call after a connection has gone.
	 */
	public void sessionComplete(String _billingData) {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","sessionComplete");

		// removedConn holds -1 when no connection is recorded as removed; otherwise it is the id
		// passed to the inherited removeConnection, e.g. removedConn 5 removes the decorator for
		// connection 5.
		if (-1 != this.call.removedConn) /* Remove the reference from the call object's vector */ { 
			this.removeConnection(this.call.removedConn);
	    }
	}

	/**
	 * Unlike sessionComplete, this forwards the billing data to the wrapped call.
	 */
	public void deleteHistory(String _billingData) {
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","deleteHistory");

		call.deleteHistory(_billingData);
	} 
	
	/**
	 * Returns the wrapped call's int result for the dial-out request.
	 */
	public int dialOut(RoutingInfo targetAddress, Address origAddress, Address originalCalledAddress, Address redirectingAddress){
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","dialOut");

		return call.dialOut(targetAddress,origAddress,originalCalledAddress,redirectingAddress);
	}

    // Override the method defined in super class to create decorator.

	public JccConnectionImpl decorateConnection(JccCallImpl call, JccConnectionImpl connection)
    {
		// Returns one decorator per connection id: a linear search of JccConnections finds an
		// existing one, else a new one is made and appended; e.g. with decorators for ids 3 and 7,
		// id 7 returns the second entry, while id 9 creates and appends one that later calls with
		// id 9 reuse.
		if(0 >= TraceServiceImpl.getCurrentLevel() )
	    traceService.trace(0,-1,"JccCall2_0Decorator.java",
                    "JccCall2_0Decorator","decorateConnection");

        JccConnectionImpl conn;

        // The size is read once, which holds because the vector is only appended to after the loop
        // ends.
        int size = this.JccConnections.size();
        connection.getConnId();
        for (int i = 0; i < size; i++)
		{
			if(0 >= TraceServiceImpl.getCurrentLevel() )
			    traceService.trace(0,-1,"JccCall2_0Decorator.java","decorateConnection","temp ConnectionID is "+
				((JccConnectionImpl)this.JccConnections.elementAt(i)).getConnId());
           // The incoming connection's id is read from its connId field and compared with each
           // stored decorator's getConnId(); the first match wins.
           if(connection.connId == ((JccConnectionImpl)this.JccConnections.elementAt(i)).getConnId())
           {
               /* Reuse the existing decorator for this connection */
               return (JccConnectionImpl)this.JccConnections.elementAt(i);
           }
        }

		if(0 >= TraceServiceImpl.getCurrentLevel() )
		traceService.trace(0,-1,"JccCall2_0Decorator.java","decorateConnection","creating new connection decorator");

        // Only reached when no stored decorator has the same id, so the vector gains at most one
        // entry per id through this method.
        conn = new JccConnection2_0Decorator(connection);

        // Appending here is what lets later lookups and sessionComplete's removeConnection find
        // this decorator.
        JccConnections.add(conn);

        return conn;

    }
    /**
     * This method and the ones below it forward without writing a trace entry.
     */
    public int cancelRoute()
    {
        return call.cancelRoute();
    }
    /**
     * Returns the SIP attributes object stored in the wrapped call for its next operation.
     */
    public SIPSpecificAttributes getNextOperationAttributes()
    {
        return call.getNextOperationAttributes();
    }
    /**
     * Stores the given SIP attributes in the wrapped call, where getNextOperationAttributes reads
     * them.
     */
    public void setNextOperationAttributes(SIPSpecificAttributes mesg){
        call.setNextOperationAttributes(mesg);
    }

    /**
     * Forwards the privacy flag to the wrapped call without tracing.
     */
    public void setPrivacy(boolean flag)
   {
     call.setPrivacy(flag);
   }
	/**
	 * Checkpointing is done by the wrapped call; this decorator's own connection list is not part
	 * of that call.
	 */
	public void doCheckpoint(){
	    call.doCheckpoint();
	}       
}
