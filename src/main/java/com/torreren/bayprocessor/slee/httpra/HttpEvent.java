package com.torreren.bayprocessor.slee.httpra;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.genericdispatcher.EventID;
import com.torreren.bayprocessor.slee.genericdispatcher.Session;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionEvent;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionEventID;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.util.HashMap;

import sdk.http.HttpSession;

/**
 * Event raised by the Http RA for one Http session; it carries a type, a replay flag, two
 * processing flags and byte-array attributes.
 */
public class HttpEvent implements SessionEvent {
    //////////////////////////////////////////////////////////////////////////
    //  Class Variables
    //////////////////////////////////////////////////////////////////////////
    /**
     * Type of the Http Event.
     */
    int m_eventType;
    /**
     * Http Session in which this event occured.
     */
    HttpSession m_httpSess;
    /**
     * Http Event Id associated with this event.
     */
    EventID m_httpEvtId;
    /**
     * Identifies a Replayed event or not
     */
    boolean m_isReplay;
    /**
     * variable to keep track, whether this event is consumed or not
     */
    boolean m_consumed = false;
    /**
     * this variable is used to keep track of, whether the event or message is handled by any service or not
     */
    boolean m_handledByService = false;
    /**
     * this variable hold all atributes of the event
     */
    HashMap AttributesMap;
    /**
     * Trace Service instance
     */
    TraceService traceService = null;
    //////////////////////////////////////////////////////////////////////////
    //  Constructors
    //////////////////////////////////////////////////////////////////////////
    /** 
     * Contructor for the HttpEvent. This will create and intialize
     * the SessionEventID instance corressponding to the event type for a sspecific 
     * HttpEvent object.
     */
    public HttpEvent(int p_eventType, HttpSession p_sessId, boolean p_isReplay) {
        m_eventType = p_eventType;
        m_httpSess = p_sessId;
        m_isReplay = p_isReplay;
        // p_sessId must not be null, because its resource adaptor id and the event type together
        // form the event id.
        m_httpEvtId = new SessionEventID(m_httpSess.getResourceAdaptorID(), m_eventType);
        traceService = (TraceService) BaseContext.getTraceService();
        // Traces only when the current trace level is 0 or lower.
        if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0, -1, "HttpEvent.java", Thread.currentThread().getName() + "" , "m_httpEvtId.getEventHashValue() is : " + m_httpEvtId.getEventHashValue());
	}
        m_httpEvtId.getEventHashValue();
        AttributesMap = new HashMap();
    }
   
    //////////////////////////////////////////////////////////////////////////
    //  Interface Methods
    //////////////////////////////////////////////////////////////////////////
    /** 
     * An API to obtain the EventId Object associated with this event.
     *
     * @return The event Id of this HttpEvent.
     */
    public EventID getEventID() {
        return m_httpEvtId;
    }

    /**
     * An API to obtain the event typ of the Event.
     *
     * @return The Event Type.
     */
    public int getEventType() {
        return m_eventType;
    }
   
    /**
     * An API to obtain the array of address that may be used to identify the 
     * resource associted with this event.
     *
     * @return An array holding a single unset Address entry.
     */
    public Address[] getAllAddresses() {
        // The array always has length 1 and its only element is null, so callers get no usable
        // address from it.
        Address[] addrArr=new Address[1];
        return addrArr;
    }
   
    /**
     * This method will return the status of this event. Is it a replayed event 
     * or newly recieved one.
     *
     * @return A boolean value indicating if this event is a replayed event or a
     *         fresh one.
     */
    public boolean isReplayed() {
        return m_isReplay;
    }
   
    /**
     * An API to obtain the status of this event. Whether this event was 
     * consumed by a service or not.
     *
     * @return Status of the event processing.
     */
    public boolean isConsumed() {
        return m_consumed;
    }
   
    /**
     * An API to update whether this event is consumed or not.
     */
    public void setConsumed(boolean p_value) {
        // Consumed and handled-by-service are independent flags; setting one never changes the
        // other.
        m_consumed = p_value;
    }
   
    /**
     * An API to obtain the status of this event. Whether this event was 
     * handled by service or not.
     *
     * @return Status of the event processing.
     */
    public boolean isHandledByService() {
        return m_handledByService;
    }
   
    /**
     * An API to update whether this event is handled by service or not.
     */
    public void setHandledByService(boolean p_value) {
        m_handledByService = p_value;
    }
   
    /**
     * An API to obtain the associated Http Session with the event.
     *
     * @return Instance of the Http Session object associated with the event.
     */
    public Session getSession() {
        return m_httpSess;
    }
   
    /**
     * Does nothing; the session is fixed when the event is created.
     */
    public void setSession(Session session){}
   
	/**
	 * A repeated attribute id replaces the earlier value. The byte array is stored as given, so
	 * later changes by the caller show through.
	 */
	public void addAttribute(String p_AttrId, byte[] p_AttrValue) {
		AttributesMap.put(p_AttrId, p_AttrValue);
	}
	
	/**
	 * Returns the live map, not a copy; changes made through it change this event's attributes.
	 */
	public HashMap getAttributes() {
		return AttributesMap;
	}

    /**
     * After this, getEventID returns null, while the map stays usable and the session and flags
     * keep their values.
     */
    public void deleteAll(){
	this.m_httpEvtId = null;
	this.AttributesMap.clear();
	
    }
} //end of class
