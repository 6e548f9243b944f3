package com.torreren.bayprocessor.slee.internalservices;

/**
Trace levels used by the tracing service.
*/
public class TraceLevel 
{
	/**
	 * PRINT lies below TRACE; TraceServiceImpl prints its own exceptions to System.err only when
	 * the current level is at or below it. CALLTRACE and SERVICETRACE share 4. TraceServiceImpl
	 * starts at UNKNOWN_LEVEL and always writes ERROR and ALARM, so before initialize only those
	 * two pass.
	 */
	public final static int PRINT = -1;

    /**Level indicating high verbosity messages intended for the developer such as kicking in
       a call processor instance.
    */   
	public final static int TRACE = 0;

	/**Level indicating significant detail such as extensive dependency on another entity like
	   a connection to a database.
	*/
	public final static int VERBOSE = 1;

	/**Level indicating possible error conditions and cautionary messages that may require user
	   attention such as a credit threshold nearing its end.
	*/
	public final static int WARNING = 2;

	/**Level indicating predetermined/expected error conditions best analyzed with post processing tools
	   such as call performance degradation etc
	*/
	public final static int PERFORMANCE = 3;

	/**Level indicating basic control flow detail regarding signalling such as SIP call flow with which 
	   operators and administrators keep themselves posted about call dependencies and connections        
	*/
	public final static int CALLTRACE = 4;

	/**Level indicating basic control flow detail regarding services such as service execution flow with   
	   which operators and administrators keep themselves posted  
	*/
	public final static int SERVICETRACE = 4;

    /**Level indicating fatal/unforeseen error conditions which may have to be brought to the 
   	   notice of the system owner.
    */
	public final static int ERROR = 5;

    /**Level indicating messages pertaining to the core slee internals which may threaten system 
       stability or scalability.
    */
	public final static int ALARM = 6;
    
	/** Level placed at the beginning of an invalid level used**/
	public final static int UNKNOWN_LEVEL = 7;
}
