/*
 * Carries one call-related event: its IDs, cause code, event data, IVR cause details, connection
 * and owning call. Its event ID is built from the call's resource adaptor ID and the event hash
 * value. Dispatch state lives in mutable fields: the consumed and handled-by-service flags, and a
 * counter that services and last operations move in opposite directions.
 */
package com.torreren.bayprocessor.slee.dispatcher;

import com.torreren.bayprocessor.slee.ccmproxy.JccCallImpl;
import com.torreren.bayprocessor.slee.ccmproxy.JccConnectionImpl;
import com.torreren.bayprocessor.slee.ccmproxy.SIPSpecificAttributes;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.genericdispatcher.EventID;
import com.torreren.bayprocessor.slee.genericdispatcher.Session;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionEvent;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionEventID;

import jain.application.services.jcc.JccCall;
import jain.application.services.jcc.JccConnection;

public class SleeCallEventImpl implements SleeCallEvent, SessionEvent {
	SIPSpecificAttributes sipSpecificAttributes;
	JccCallImpl associatedCall;
	int eventHashValue;
	int eventProc;
	int connID;
	int cause;
	String eventData;
	JccConnectionImpl connection;
	String ivrCauseInfo;
   	int ivrCauseCode;
	String oliIndicator;
        EventID              oiEventID;
        private boolean isReplayed;
	/**
	 * call must be non-null because the event ID is built from it. connection may be null here,
	 * and the OLI indicator then becomes an empty string.
	 */
	public SleeCallEventImpl(
			int eventHashValue, int eventProc, int connID, int cause,
			JccCallImpl call, String eventData, JccConnectionImpl connection, 
			String ivrCauseInfo, int ivrCauseCode, boolean isReplayed, long timestamp) {
		this.eventHashValue = eventHashValue;
		this.eventProc = eventProc;
		this.connID = connID;
		this.associatedCall = call;
		this.cause = cause;
		this.eventData = eventData;
		this.connection = connection;
		this.ivrCauseInfo = ivrCauseInfo;
		this.ivrCauseCode = ivrCauseCode;
		this.isReplayed = isReplayed;
		this.timestamp = timestamp;
		if(null != connection)
			this.oliIndicator = Integer.toString(connection.oli);
		else
		    this.oliIndicator = "";
            // The hash value becomes the event type, which getID later reads back.
            oiEventID           = new SessionEventID(call.getResourceAdaptorID(), (int) eventHashValue);
	}

        public EventID getEventID(){
            return oiEventID;
        }

	public long getTimestamp(){
		return timestamp;
	}

        public Session getSession(){
            return(associatedCall);
        }

        /**
         * The session must be a JccCallImpl or the cast throws. The stored connection is swapped
         * for the version that the new call decorates, so later getters return that decorated
         * connection.
         */
        public void setSession(Session session){
            this.associatedCall = (JccCallImpl)session;
            
            connection = (JccConnectionImpl)associatedCall.decorateConnection(associatedCall, connection); 
        }	

	/**
	 * Always five entries in this fixed order: originating, dialled, trunk ID, redirecting,
	 * target.
	 */
	public Address[] getAllAddresses() {
		Address[] addrArr = new Address[5];
		addrArr[0] = connection.getOriginatingAddressStruct();
		addrArr[1] = connection.getDialledAddressStruct();
		addrArr[2] = connection.getTrunkIdStruct();
		addrArr[3] = connection.getRedirectingAddressStruct();
		addrArr[4] = connection.getTargetAddressStruct();
		return addrArr;
	}


	public JccCall getCall() {
		return associatedCall;
	}

	public int getEventHashValue() {
		return eventHashValue;
	}

	public int getID() {
		return oiEventID.getEventType();
	}

	public int getSleeEventType() {
		return SLEE_CALL_EVENT;
	}

	public String getCallId() {
		return associatedCall.getCallId();
	}

	public int getConnectionId() {
		return connID;
	}

	public int getEventProc() {
		return eventProc;
	}

	public int getCause() {
		return cause;
	}

	public String getEventData() {
		return eventData;
	}
		
	public String getIvrCauseInfo() {
		return this.ivrCauseInfo;
	}
		
	public int getIvrCauseCode() {
		return this.ivrCauseCode;
	}

	public JccConnection getConnection() {
		return connection;
	}

	public String getOliIndicator() {
		return this.oliIndicator;
	}

	public boolean isReplayed() {
		return this.isReplayed;
	}

	public boolean isConsumed() {
		return this.consumed;
	}

	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}
	
	public boolean isHandledByService() {
		return this.handledByService;
	}

	public void setHandledByService(boolean handledByService) {
		this.handledByService = handledByService;
	}

    /**
     * Each service counted on the event lowers the counter, while each last operation raises it.
     */
    public void incrementServiceCountOnEvent(){
        loFlagCounter--;
    }
    public void incrementLastOperationCountOnEvent(){
        loFlagCounter++;
    }
    /**
     * True while last operations at least balance the counted services. It starts true at 0,
     * becomes false after two services (-2) and one last operation (-1), and turns true again
     * after a second last operation (0).
     */
    public boolean isLastOperationFlagSet(){
        if(loFlagCounter >= 0){
            return true;
        }
        else
            return false;
    }



	public void setSpecificAttributes(SIPSpecificAttributes attr){
		this.sipSpecificAttributes = attr;
	}

	public SIPSpecificAttributes getSpecificAttributes(){
        return this.sipSpecificAttributes;
	}

    public boolean getRecoveredCallFlag(){
        return this.recoveredCall;
    }

    public void setRecoveredCallFlag(boolean flag){
        this.recoveredCall = flag;
    }

	/**
	 * The event starts neither consumed nor handled.
	 */
	private boolean consumed = false;
	private boolean handledByService = false;
	private long timestamp;
	private int loFlagCounter = 0;
    private boolean recoveredCall = false;
}
