/*
 * Holds one event registration: a hash that identifies the event, the owning service id, a
 * priority, a processing value and whether the event is initial. Two constructors turn an event
 * name into a numeric type through a static name-to-number table, then take the hash from a
 * session or custom event ID built on that type. The third constructor copies the hash from an
 * existing EventID. dump writes the fields to the trace service when the trace level allows it.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.genericdispatcher.CustomEventID;
import com.torreren.bayprocessor.slee.genericdispatcher.EventID;
import com.torreren.bayprocessor.slee.genericdispatcher.NewServiceID;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionEventID;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.util.Hashtable;

/**
 * This class used for storing the event info.
  */

public class EventEntry {
   public static final int SUSPEND_CALL=1;
   public static final int CONTINUE_CALL=2;

   /**
    * Blocks construction without event data; each public constructor sets every field.
    */
   private EventEntry() {
	}

	/**
	 * Maps event names to numeric event types. The static block below fills it once, and the class
	 * only reads it after that. Several names share a number: CONNECTION_IDLE, SNS2VPN_CUST_EVENT
	 * and CONNECTION_CREATED all give 1, so they yield the same event type.
	 */
	private static final Hashtable eventTable = new Hashtable();

   static {
		try {
			eventTable.put("CONNECTION_IDLE", new Integer(1));
			eventTable.put("CALL_ATTEMPT", new Integer(2));
			eventTable.put("ADDRESS_COLLECT", new Integer(4));
			eventTable.put("ADDRESS_ANALYZE", new Integer(8));
			eventTable.put("CALL_DELIVERY", new Integer(16));
			eventTable.put("CONNECTION_CONNECTED", new Integer(64));
			eventTable.put("CONNECTION_ALERTING", new Integer(32));
			eventTable.put("CONNECTION_DISCONNECTED", new Integer(128));
			eventTable.put("CONNECTION_FAILED", new Integer(256));
			eventTable.put("ABORT_EVENT", new Integer(4096));
			eventTable.put("CONNECTION_SUSPENDED", new Integer(512));
			eventTable.put("IVR_EVENT", new Integer(16384));
			eventTable.put("INFO_EVENT", new Integer(32768));
			eventTable.put("OPERATION_EVENT", new Integer(8192));
			eventTable.put("SNS2VPN_CUST_EVENT", new Integer(1));
			eventTable.put("CUST_EVENT_1", new Integer(10));
			eventTable.put("CUST_EVENT_2", new Integer(20));
			eventTable.put("CONNECTION_CREATED", new Integer(1));
			eventTable.put("CONNECTION_INPROGRESS", new Integer(1024));
			eventTable.put("CONNECTION_UNKNOWN", new Integer(2048));
			eventTable.put("CAUSE_BUSY", new Integer(4096));
			eventTable.put("CAUSE_NOANSWER", new Integer(8192));
			eventTable.put("UC_TRIGGER_EVENT", new Integer(5));
			eventTable.put("SNS_TRIGGER_EVENT", new Integer(6));
			eventTable.put("CLC_TRIGGER_EVENT", new Integer(7));
			eventTable.put("TRIGGER_EVENT", new Integer(15));
			eventTable.put("TRIGGER_EVENT_FF", new Integer(16));
			eventTable.put("NOTIFICATION_RESPONSE", new Integer(50));
			eventTable.put("NOTIFICATION_EXPIRED", new Integer(51));
			eventTable.put("USER_NOT_AVAILABLE", new Integer(52));
			eventTable.put("USER_STATUS_OFFLINE", new Integer(53));
			eventTable.put("MM_BASE_EVENT", new Integer(70));
			eventTable.put("MM_MBOX_EVENT", new Integer(71));
			eventTable.put("MM_MESSAGE_HEADER_EVENT", new Integer(72));
			eventTable.put("MM_MESSAGE_URL", new Integer(73));
			eventTable.put("INFO_COLLECTED", new Integer(60));
			eventTable.put("INFO_REQUESTED", new Integer(61));
			eventTable.put("TIMEOUT", new Integer(62));
			eventTable.put("SESSION_INITIATE", new Integer(65));
			eventTable.put("UDP_TIMER_EXPIRED", new Integer(160));
			eventTable.put("UDP_MESSAGE_RECEIVED", new Integer(161));
        }catch(Exception e){}
    }

    /**
     * Looks up the trimmed name, so " CALL_DELIVERY " gives type 16, and a null or unknown name
     * leaves the type at 0. The type and the adaptor ID build a SessionEventID whose hash is
     * stored, and the other arguments are copied as given.
     */
    public  EventEntry(String eventNameStr,ResourceAdaptorID resourceAdaptorID,int serviceId,int eventPriority,boolean initEventFlag,int eventProc) {
		Integer eventIdObject=null;
		int eventType=0;
		if(null != eventNameStr)
         eventIdObject=(Integer)eventTable.get(eventNameStr.trim());

		if(null != eventIdObject)
			eventType= eventIdObject.intValue();

        this.eventHashValue=(new SessionEventID(resourceAdaptorID,eventType)).getEventHashValue();
		this.serviceId = serviceId;
		this.eventPriority = eventPriority;
        this.initEventFlag=initEventFlag;
		this.eventProc = eventProc;
	}
	
	/**
	 * Does the same name lookup as the adaptor constructor, but the hash comes from a
	 * CustomEventID built on the service ID. The chosen type and the resulting hash are printed to
	 * standard output.
	 */
	public  EventEntry(String eventNameStr,NewServiceID newServiceID,int serviceId,int eventPriority,boolean initEventFlag,int eventProc) {
		Integer eventIdObject=null;
		int eventType=0;
		if(null != eventNameStr)
         eventIdObject=(Integer)eventTable.get(eventNameStr.trim());
		
		if(null != eventIdObject)
			eventType= eventIdObject.intValue();
	
		System.out.println("Event Type has been Set as: "+eventType);
         this.eventHashValue=(new CustomEventID(newServiceID,eventType)).getEventHashValue();
	 System.out.println("Event Hash Value has been Set as: "+this.eventHashValue);
		this.serviceId = serviceId;
  		this.eventPriority = eventPriority;
         this.initEventFlag=initEventFlag;
         this.eventProc = eventProc;
	}

    /**
     * Copies the hash from an event ID that is already built instead of looking up a name; a null
     * _eventID throws NullPointerException.
     */
    public EventEntry(EventID _eventID ,int _serviceId,int _eventPriority,boolean _initEventFlag,int _eventProc) {
        this.eventHashValue=_eventID.getEventHashValue();
        this.serviceId=_serviceId;
        this.eventPriority=_eventPriority;
        this.initEventFlag=_initEventFlag;
        this.eventProc=_eventProc; 
    }

    /**
     * Writes all five fields as one trace line, but only when the current trace level is 0 or
     * lower; at higher levels nothing is built or sent.
     */
    public void dump() {
		TraceService traceService = BaseContext.getTraceService();

		if(0 >= TraceServiceImpl.getCurrentLevel()) {
			StringBuffer buff = new StringBuffer();
			buff.append(" Event Id: ");
			buff.append(this.eventHashValue);
			buff.append(" Service Id: ");
			buff.append(this.serviceId);
			buff.append(" Event Priority: ");
			buff.append(this.eventPriority);
        		buff.append(" Event Processing: ");
			buff.append(this.eventProc);
			buff.append(" Initial Event : ");
			buff.append(this.initEventFlag);
			traceService.trace(0, -1, "EventEntry.java", "dump()", buff.toString());
		}
	}

	/**
	 * Public, and assigned only by the constructors in this class.
	 */
	public int eventHashValue;
	public int serviceId;
	public int eventPriority;
	public int eventProc;
	public boolean initEventFlag;
}
