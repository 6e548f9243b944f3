package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.InvalidCollectSpecException;
import com.torreren.bayprocessor.slee.common.InvalidLangCodeException;
import com.torreren.bayprocessor.slee.common.InvalidMessageSpecException;
import com.torreren.bayprocessor.slee.common.InvalidRecordSpecException;
import com.torreren.bayprocessor.slee.common.OperationInvalidException;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import jain.application.services.jcc.RoutingInfo;

/**
 * Adds level-0 tracing over JccConnectionImpl. The overriding methods catch and print every
 * Exception from the superclass. The methods ending in 2_0 call the same superclass methods but
 * declare their checked exceptions and let them through to the caller. selectRoute(RoutingInfo[])
 * is not overridden, so the superclass version runs as is.
 */
public class JccConnection1_0Impl extends JccConnectionImpl {

	public JccConnection1_0Impl(JccCallImpl jccCall, bpCCMP CCMP, TraceService traceService) {
		// Java requires super(...) to come first, so the parameter reaches the superclass before
		// the reassignment below.
		super(jccCall, CCMP, traceService);
		// This assigns the parameter, not the field. Only the constructor trace below uses the
		// service from BaseContext; the other methods use the inherited field.
		traceService = BaseContext.getTraceService();
        if(0 >= TraceServiceImpl.getCurrentLevel()){
        	traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "constructor");
        }        
	}

	public int playAndCollect(String msgSpec, String collectSpec, int langCode) {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
            traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "playAndCollect");
        }
		// 1 is returned when the superclass throws one of its checked exceptions, such as
		// InvalidMessageSpecException, or any other Exception. A caller that needs the cause
		// should use playAndCollect2_0.
		int result = 1;
		try {
			result = super.playAndCollect(msgSpec, collectSpec, langCode);
		} catch (Exception exp){
			exp.printStackTrace();
		}		
		return result;
	}
	
	public int playAndRecord(String msgSpec, String recordSpec, int langCode) {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
            traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "playAndRecord");
        }
		// Same fallback of 1 as playAndCollect. playAndRecord2_0 rethrows instead.
		int result = 1;
		try {
			result = super.playAndRecord(msgSpec, recordSpec, langCode);
		} catch(Exception exp){
			exp.printStackTrace();
		}
		return result;		
	}
	
	public int playMsg(String msgSpec, int langCode) {
		 if(0 >= TraceServiceImpl.getCurrentLevel()){
            traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "playMsg");
        }
		 // Same fallback of 1. playMsg2_0 rethrows instead.
		 int result = 1;
		 try {
			result = super.playMsg(msgSpec,  langCode);
		 } catch (Exception exp){
			 exp.printStackTrace();
		 }
		return result;
	}
	
    /**
     * Releases this connection.
     */
    public void release() {
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "release()");
	}
    // A ConnectionNotExistException from the superclass is printed and dropped here. release2_0
    // passes it on.
    try{
           super.release();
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
		traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "continueProcessing()");
	}
	// OperationInvalidException and any other failure are printed and dropped.
	// continueProcessing2_0 passes OperationInvalidException on.
	try{
    	super.continueProcessing();
    }
    catch(Exception exp){
        exp.printStackTrace();
    }
	}

	/**
	* This method overloads the continueProcessing method, allowing the 
	* application to indicate which JCC method resulted in 
	* EVENT_REPORT_BLE or EVENT_NOTIFY_BLE being reported to the application.
	* Exceptions from the superclass are printed and not rethrown.
	* @param opSource The operation code that was being processed when the 
	* EVENT_REPORT_BLE or EVENT_NOTIFY_BLE was reported to the application.
	*/

	public void continueProcessing(int opSource) {
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "continueProcessing()");
	}
	// The operation code goes to the superclass unchanged. Failures are handled as in the
	// no-argument version.
	try{
            super.continueProcessing(opSource);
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
     * 
     * The first call to selectRoute(RoutingInfo...) should contain the first
     * list of routing information. A subsequent call to selectRoute(RoutingInfo
     * ...) should contain the second list of routing informations. And so on.
     */
    public void selectRoute(RoutingInfo targetAddress) {
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "selectRoute");
	}
	// Failures of the route request are printed and dropped here and in the String overloads
	// below. The selectRoute2_0 overloads rethrow OperationInvalidException instead.
	try{
           super.selectRoute(targetAddress);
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
    * 
    * The first call to selectRoute(String...) should contain the first list of
    * string addresses, while a second call to selectRoute(String...) should
    * contain a second list of string addresses... and so on.
    * 
    * Note that the addresses are held in decreasing order of preference
    * (i.e. the first address is the most preferred, the second address
    * is the next preferred, and so on).
    */
    public void selectRoute(String tgtaddress){
	if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "selectRoute");
	}
    try{
           super.selectRoute(tgtaddress);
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
     * 
     * The first call to selectRoute(String...) should contain the first list of
     * string addresses, while a second call to selectRoute(String...) should
     * contain a second list of string addresses... and so on.
     * 
     * Note that the addresses are held in decreasing order of preference
     * (i.e. the first address is the most preferred, the second address is
     * the next preferred, and so on).
     */
    public void selectRoute(String tgtaddress, int noAnswerTimer) {
    	if(0 >= TraceServiceImpl.getCurrentLevel()){
    		traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "selectRoute");
    	}
    	try{
    		// noAnswerTimer is passed to the superclass unchanged. No range check is made here.
    		super.selectRoute(tgtaddress, noAnswerTimer);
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
     * 
     * The first call to selectRoute(String... ) should contain the first list
     * of string addresses, while a second call to selectRoute(String...) should
     * contain a second list of string addresses... and so on.
     * 
     * Note that the addresses are held in decreasing order of preference (i.e.
     * the first address is the most preferred, the second address is the next
     * preferred, and so on).
     */
    public void selectRoute(String tgtaddress,
                     int noAnswerTimer,
                     boolean isRedirection){                     
    if(0 >= TraceServiceImpl.getCurrentLevel()){
    	traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "selectRoute");
    }
    try{
           super.selectRoute(tgtaddress, noAnswerTimer, isRedirection);
    }
    catch(Exception exp){
        exp.printStackTrace();
    }

    }

    /**
     * Variants that pass the superclass exceptions on to the caller.
	 */

    public int playAndCollect2_0(String msgSpec, String collectSpec, int langCode) 
			throws InvalidMessageSpecException, InvalidCollectSpecException, InvalidLangCodeException {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "playAndCollect2_0");
		}
		// Returns the superclass result unchanged, with no fallback value. Any exception reaches
		// the caller.
		return super.playAndCollect(msgSpec, collectSpec, langCode);
	}
		
	public int playAndRecord2_0(String msgSpec, String recordSpec, int langCode) 
			throws InvalidMessageSpecException, InvalidRecordSpecException, InvalidLangCodeException {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "playAndRecord2_0");
		}
		return super.playAndRecord(msgSpec, recordSpec, langCode);
	}
	
	public int playMsg2_0(String msgSpec, int langCode) 
			throws InvalidMessageSpecException,InvalidLangCodeException {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "playMsg2_0");
		}
		 return super.playMsg(msgSpec,  langCode);
	}
 
	/**
	 * Counterpart of release(), which catches and drops this same exception.
	 */
	public void release2_0() throws ConnectionNotExistException{
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "release2_0");
		}
		super.release();
	}

	public void continueProcessing2_0() throws OperationInvalidException {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "continueProcessing2_0");
		}
		// Counterpart of continueProcessing(). Here the exception is not caught.
		super.continueProcessing();
	}
	
	public void continueProcessing2_0(int opSource) throws OperationInvalidException {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "continueProcessing2_0");
		}
		super.continueProcessing(opSource);
	}
	
	/**
	 * Each selectRoute2_0 overload forwards its arguments unchanged and lets
	 * OperationInvalidException reach the caller.
	 */
	public void selectRoute2_0(RoutingInfo targetAddress) throws OperationInvalidException {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "selectRoute2_0");
		}
		super.selectRoute(targetAddress);
	}
	
	public void selectRoute2_0(String tgtaddress) throws OperationInvalidException {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "selectRoute2_0");
		}
		super.selectRoute(tgtaddress);
	}
	
	public void selectRoute2_0(String tgtaddress, int noAnswerTimer) throws OperationInvalidException {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "selectRoute2_0");
		}
		super.selectRoute(tgtaddress, noAnswerTimer);	
	}
 
	public void selectRoute2_0(String tgtaddress, int noAnswerTimer, boolean isRedirection) throws OperationInvalidException {
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, -1, "JccConnection1_0Impl.java", "JccConnection1_0Impl", "selectRoute2_0");
		}
		super.selectRoute(tgtaddress, noAnswerTimer, isRedirection);
	}

}
