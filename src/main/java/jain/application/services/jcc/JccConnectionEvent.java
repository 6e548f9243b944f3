package jain.application.services.jcc;

import java.io.Serializable;

/**
 * Events are Serializable, so implementations must keep every field serializable.
 */
public interface JccConnectionEvent extends Serializable{

	//Event ID and flags
	public static final int CONNECTION_CREATED			= 0x0001	;				  
	/**
	 * IDs 0x0001 to 0x0800 carry the same bits as the JccConnection states.
	 */
	public static final int CONNECTION_AUTHORIZE_CALL_ATTEMPT   = 0x0002	;				             
	public static final int CONNECTION_ADDRESS_COLLECT	        = 0x0004	;					  
	public static final int CONNECTION_ADDRESS_ANALYZE	        = 0x0008	;					  
	public static final int CONNECTION_CALL_DELIVERY	        = 0x0010	;					  
	public static final int CONNECTION_ALERTING		    = 0x0020	;					  
	public static final int CONNECTION_CONNECTED		    = 0x0040	;					  
	public static final int CONNECTION_DISCONNECTED	            = 0x0080	;				      
	public static final int CONNECTION_FAILED			= 0x0100	;					  
	public static final int CONNECTION_SUSPENDED		    = 0x0200	;					  
	public static final int CONNECTION_INPROGRESS		    = 0x0400	;					  
	public static final int CONNECTION_UNKNOWN			= 0x0800	;	


	
	/**
	 * Event kinds start at 0x1000, above the connection IDs, so one int can carry both kinds of
	 * flag.
	 */
	public static final int ABORT_EVENT			= 0x1000;	// Call has been aborted 
	public static final int OPERATION_EVENT		= 0x2000;	// Result of any operation ( including sum/split)
	public static final int IVR_EVENT			= 0x4000;    // Event from IVR
	public static final int INFO_EVENT			= 0x8000;   // info event like LRM,LAMA events


	// OPERATION EVENT
	public static final int CAUSE_BUSY                           = 0x1000;
	/**
	 * CAUSE_BUSY and CAUSE_NOANSWER share values with ABORT_EVENT and OPERATION_EVENT. They are
	 * cause codes for getCause, not IDs for getID.
	 */
	public static final int CAUSE_NOANSWER                       = 0x2000;
	// IVR EVENT			
	public static final int STATUS_IVR_OPERATION_COMPLETED = 1	;
	/**
	 * Completed is 1 and failed is 0.
	 */
	public static final int STATUS_IVR_OPERATION_FAILED = 0;

        /**
         * This constant value is used to indicate to restart processing that the call was
         * recovered using the CallServer pool and is unstable according to the call server
         * that recovered it.
         */
        public static final int OPCAUSE_CALL_RECOVERED_UNSTABLE = 4369;

        /**
         * This constant value is passed to the fire method of JccConnectionEvent when
         * the JCC is shutting down gracefully, and does not plan on replaying any more
         * events.
         */
        public static final int OPCAUSE_SOFT_SHUTDOWN = ABORT_EVENT;

	/**
	 * OPCAUSE_SOFT_SHUTDOWN and CAUSE_BUSY are both 0x1000, so the cause alone cannot tell them
	 * apart; check getID as well.
	 */
	public  int 		getCause();

	public  int			getID();

	public  JccCall 	getCall() ;

	public  JccConnection 	getConnection();
	
	public  String 		getCallId();
	public  int 		getConnectionId();

	public  String 		getEventData();	// raw action data, if any
	public  String      getIvrCauseInfo();
    public  int  getIvrCauseCode();

	public  String 		getOliIndicator();	// From service action
	public  long 		getTimestamp();
	
	public void incrementServiceCountOnEvent();
	public void incrementLastOperationCountOnEvent();

	public boolean isLastOperationFlagSet();

}
