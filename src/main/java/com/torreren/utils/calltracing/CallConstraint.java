/*
 * Match rules for tracing calls (URI, gateway and diversion-header patterns, an IP:port string,
 * OPC and service key, match-all and test flags) plus an active-call limit. isCallAllowed only
 * reads the counter; callers move it through incrementCurrentCall and decrementCurrentCall, so the
 * limit holds only if each admitted call is counted up and later down. The trace context is
 * static, shared by every instance.
 */
package com.torreren.utils.calltracing;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceContext;

import java.io.Serializable;
import java.util.regex.Pattern;

public class CallConstraint implements Serializable {
	
	
	/**
	 * Counts rejections since the last setMaxCallCount, used only to thin out trace output.
	 */
	private int noOfCallCountForLogs = 0;
	protected static TraceContext traceContext = new TraceContext("Call Constraint");
	
	private String constraintID;
  
	private Pattern 	requestURI;

   
	private Pattern 	fromURI;

 
	private Pattern 	toURI;

   
	private Pattern 	originGateway;

  
	private Pattern 	diversionHeader;

	private String iPAddressPort;
	
	private String opc;
	private String serviceKey;
	private boolean matchAll;
	private boolean isTest;
	
	
	/**
	 * Default -1 makes isCallAllowed reject calls from the start, since the counter begins at 0,
	 * which is not below -1, until a limit is set.
	 */
	private int maxCallCount = -1;
	private int currentActiveCall = 0;
	
	public void resetCurrentActiveCall()
	{
		this.currentActiveCall = 0;
	}
	
	public int getCurrentCall()
	{
		return this.currentActiveCall;
	}
	
	public void incrementCurrentCall()
	{
		this.currentActiveCall++;
	}
	
	public void decrementCurrentCall()
	{
		this.currentActiveCall--;
	}
	
	
	/**
	 * Strict comparison: with maxCallCount 2, counts 0 and 1 are allowed and 2 is rejected. A
	 * rejection traces only when a trace service exists, at level 5, and the counter then
	 * advances, so traces fire on rejections 1, 5001, 10001 and so on.
	 */
	public boolean isCallAllowed()
	{
		if (this.currentActiveCall < maxCallCount)
		{
			return true;
		}
		else
		{  // Trace the limit only on the first rejection and then every 5000th one.
			
			if((noOfCallCountForLogs == 0) || ((noOfCallCountForLogs % 5000)==0)){  
				String traceMsg = " max active call count reached for constraint : "+getConstraintID();
				if(BaseContext.getTraceService()!=null)
					BaseContext.getTraceService().trace(5,0,"CallConstraint.java"," isCallAllowed ",traceMsg,traceContext);
			}
		
			noOfCallCountForLogs++;
			
		}
		return false;
	}
	
	public int getMaxCallCount() {
		return maxCallCount;
	}
	public void setMaxCallCount(int maxCallCount) {
		this.maxCallCount = maxCallCount;
		this.noOfCallCountForLogs = 0;  //when we change max count we again need to print the logs.
	}


	public Pattern getRequestURI()
	{
		return requestURI;
	}
	public void setRequestURI(Pattern requestURI)
	{
		this.requestURI = requestURI;
	}


	public Pattern getFromURI()
	{
		return fromURI;
	}
	public void setFromURI(Pattern fromURI)
	{
		this.fromURI = fromURI;
	}


	public Pattern getToURI()
	{
		return toURI;
	}
	public void setToURI(Pattern toURI)
	{
		this.toURI = toURI;
	}


	public Pattern getOriginGateway()
	{
		return originGateway;
	}
	public void setOriginGateway(Pattern originGateway)
	{
		this.originGateway = originGateway;
	}


	public Pattern getDiversionHeader()
	{
		return diversionHeader;
	}
	public void setDiversionHeader(Pattern diversionHeader)
	{
		this.diversionHeader = diversionHeader;
	}
	
	public String getIPAddressPort()
	{
		return iPAddressPort;
	}
	public void setIPAddressPort(String iPAddressPort)
	{
		this.iPAddressPort = iPAddressPort;
	}
        /**
         * Joins the two parts with a colon, for example opc 12 and key 5 give 12:5; an unset part
         * appears as the text null.
         */
        public String getOpcServiceKey()
	{
		return opc+":"+serviceKey;
	}
	public void setOpc(String opc)
	{
		this.opc = opc;
	}       
	public void setServiceKey(String serviceKey)
	{
		this.serviceKey = serviceKey;
	}
	public boolean getMatchAll()
	{
		return matchAll;
	}
	public void setMatchAll(boolean matchAll)
	{
		this.matchAll = matchAll;
	}

	
	public String getConstraintID()
	{
		return constraintID;
	}
	public void setConstraintID(String constraintID)
	{
		this.constraintID = constraintID;
	}
	public boolean isTest() {
		return isTest;
	}
	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}
}
