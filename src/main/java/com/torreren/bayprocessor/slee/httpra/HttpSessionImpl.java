/*
 * Holds one HTTP session between the service engine and the HTTP side, identified by a numeric id
 * string drawn from a counter shared by all instances. Incoming events go to the dispatcher
 * through processEvent. Outgoing commands are packed into byte packets that start with a 4-byte
 * opcode and a 4-byte session id, then handed to HttpRA.sendToHttpRes. submitXML and httpGet block
 * on this object's monitor for up to 120 seconds until a notify on it or a timeout. Other callers
 * set ack_received_from_peer, ack_ret_code and getResponseRxed through setAckRxedFlag,
 * setAckRetCode and setGetMsgResponse, and these are read once the wait returns.
 */
package com.torreren.bayprocessor.slee.httpra;

import com.torreren.bayprocessor.slee.ccmproxy.Utilities;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.InvalidArgumentException;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.Event;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptor;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionEvent;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.util.HashMap;

import sdk.http.HttpSession;

public class HttpSessionImpl implements HttpSession {
    
    /**
     * Decimal string of the counter value taken at construction; every packet builder parses it
     * back to an int for the 4-byte session id field.
     */
    private String m_serviceSessionId;
    /**
     * Static lock shared by all sessions so that reading and advancing running_counter in the
     * constructor happen as one step, giving concurrent constructors distinct ids.
     */
    private static Object seqnumSyncObj = new Object();    
    private boolean m_isActive = false;
    private String m_callId;
    private HttpRA m_httpRA;
    private static final int HTTP_SESSION_TYPE = 7;
    /**
     * Next id to hand out, shared across all instances and guarded by seqnumSyncObj.
     */
    private static int running_counter = 1;    
    DispatcherImpl m_disp;
    TraceService   traceService;
    /**
     * Outcome of the last acknowledged request; submitXML returns it and httpGet requires it to be
     * true before returning a response.
     */
    public boolean ack_ret_code = false;
    private boolean enableOperations = true;
    private boolean operationPerformed = false;
    
    public final transient int majorVersion = 1;
	public final transient int minorVersion = 0;
    
   /**
    * Set by setAckRxedFlag and cleared by the waiting code after each wait; it is guarded by this
    * object's monitor, the same one submitXML and httpGet wait on.
    */
   private  boolean ack_received_from_peer;
   /**
    * Response body for the httpGet in progress; httpGet clears it on entry and setGetMsgResponse
    * fills it.
    */
   private String getResponseRxed = null;
    
   /**
    * Synchronized so the flag is set under the monitor the waiters use; it sets the flag only and
    * does not notify, so a waiter still needs a notify or its timeout to wake.
    */
   synchronized public void setAckRxedFlag()
   {
        ack_received_from_peer = true;
        
        if(TraceServiceImpl.getCurrentLevel() <= 0)
        {
            traceService.trace(0,-1,"HttpSessionImpl.java","setAckRxedFlag()", "Ack Rxed from HttpServer, Setting flag");
        }
   }

    /**
     * The trace service and dispatcher are captured here, so the HttpRA must already hold its
     * dispatcher when a session is built.
     */
    public HttpSessionImpl(String p_callId, HttpRA p_httpRA) {
	    
        m_callId = p_callId;
        m_httpRA = p_httpRA;
        traceService = BaseContext.getTraceService();
        m_disp = m_httpRA.getDispRef();
        synchronized (seqnumSyncObj){
            m_serviceSessionId = ""+running_counter;//the counter wraps so the id always fits into an int
            
            // Ids run 1, 2, … 9999999; after 9999999 the counter reaches 10000000 and is reset to
            // 0, so the next session gets id "0" and numbering starts again.
            running_counter++;
            if (running_counter >= 10000000)
                running_counter = 0;
           
            
        }
        ack_received_from_peer = false;
        
        
        
	        
    }
    
    /**
     * 
     * @return The session's unique identifier assigned by the service provider 
     * at the time of the session's creation.
     */
    @Override
    public String getSessionID(){
		if(TraceServiceImpl.getCurrentLevel() <= 0) 
		traceService.trace(0,-1,"HttpSessionImpl.java","getSessionID() SessId=["+m_serviceSessionId,
			 "] Invoked");
       	return m_serviceSessionId;
    }

    /**
     *  Returns the SESSION type used by the SCE Engine for context driven session
     * identification
	 *
	 * NOTE: 
	 * 	 Value of the session type parameter should be equal to the HTTP's 
	 * session type in the Configuration Properties of the SCE Engine. 
     *
     * @exception None
     */
    @Override
    public int getSessionType()
    {
		if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0,
			-1,	"HttpSessionImpl.java","getSessionType() SessType=["+HTTP_SESSION_TYPE,
			 "] Invoked");
        return HTTP_SESSION_TYPE;
    }   //end getSessionType
    
    /**
     * Returns the Session's request URL on which 
     * the Http HttpMsg Client should send 
     * its requests
     * @return String  request URL made of the configured HTTP URL, 
     * the service id and the session id
     */
    @Override
    public String getSessionURL(int serviceId) {

        // Example: with a base URL U, serviceId 12 and session id "42", the result is "U/12/42".
        String httpUrl = new String(m_httpRA.HTTP_URL_VALUE);
        String sleeId  = ""+m_httpRA.getSleeId();
        String sessionUrl = httpUrl + "/" + serviceId + "/" + getSessionID();
        return sessionUrl;
    }

	
    /**
     * Returns the absolute path of the static contents directory 
     * configured in the HttpRA
     * @return String The path of the static contents directory
     */
    @Override
    public String getStaticContentPath() {
        // Returns a new String copy of the adaptor's configured static content path.
        String path = new String(m_httpRA.STATIC_CONTENT_PATH_VALUE);
        return path;
    }
    
    /**
     * Returns the record path configured in the HttpRA
     * @return String The configured record path
     */
    @Override
    public String getRecordPath() {
        // Read from the adaptor's config repository each call, so a changed configuration value
        // shows up without rebuilding the session.
        String path = m_httpRA.configRepository.getValue(HttpRA.RECORD_PATH_OID);
        return path;
    }

    
    /**
     *  Method returns the Resource Adaptor Object from 
     * the Session
     *
     * @return ResourceAdaptor class object
     * @exception None
     */
    public ResourceAdaptor getResourceAdaptor() {
		if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0,
			-1,	"HttpSessionImpl.java","getResourceAdaptor()", 
			" invoked");
	
       	return m_httpRA;
    }
    
    /**
     * Method returns the Resource Adaptor Class ID
     * Object from the Session
     *
     * @return ResourceAdaptorID object
     * @exception None
     */
    @Override
    public ResourceAdaptorID getResourceAdaptorID() {
		if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0,
			-1,	"HttpSessionImpl.java","getResourceAdaptor()", 
			" invoked");

        return m_httpRA.getResourceAdaptorID();
    }

    
    /**
     * This method is don't care for the Http Event
     * @param _event 
     */
    @Override
    public void asyncEventHandled(SessionEvent _event) {
    }
    
    /**
     * This method is don't care for the Http Event
     * @param _event 
     */
    @Override
    public void asyncEventNotHandled(SessionEvent _event) {
    }
    

    /**
     * This method is don't care for the Http Event
     * @param _event 
     */
    @Override
    public void chainedEventHandled(Event _event) {
    }
    
    /**
     * This method is don't care for the Http Event
     * @param _event 
     */
    @Override
    public void chainedEventNotHandled(Event _event) {
    }
    
    /**
     * Method process the event given by the Resource
     * Adaptor by calling synchrronous or asyncronous
     * call depending upon the implementation
     *
     * @param SessionEvent
     * @return None
     * @exception None
     */
    @Override
    public void processEvent(SessionEvent event) {
		if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0,
			-1,	"HttpSessionImpl.java","processEvent(HttpEvent event)", 
			" invoked");

        // The cast to HttpEvent is inside the try, so a non-HTTP event raises ClassCastException,
        // which is only traced and printed, and the event is not dispatched.
        try{
            
          // click-to-dial events are dispatched synchronously
          if( ((HttpEvent)event).getEventType()== 65){
				m_disp.fireSynchronousEvent( event, "click2Dial");
				if(TraceServiceImpl.getCurrentLevel() <= 0) 
					traceService.trace(0,
					-1, "HttpSessionImpl.java","processEvent()" , 
					"fireSynchronousEvent  invoked");
             
            }//end if
            else {
				// Every other event type is queued asynchronously, and the calling thread does not
				// wait for handling.
				m_disp.fireAsynchronousEvent( event);
				if(TraceServiceImpl.getCurrentLevel() <= 0) 
					traceService.trace(0,
					-1, "HttpSessionImpl.java","processEvent()", 
					" fireAsynchronousEvent invoked");
	   		}//end else
		
			if(TraceServiceImpl.getCurrentLevel() <= 0) 
				traceService.trace(0,
				-1, "HttpSessionImpl.java","processEvent()", " invoked");
		}//end try
		catch(Exception e){
			if(TraceServiceImpl.getCurrentLevel() <= 0)
				traceService.trace(0,
				-1, "HttpSessionImpl.java",
				"Exception thrown in processEvent()..",e.getMessage());
            e.printStackTrace();
		}
    }//end processEvent

    
    /**
     * This method is don't care for the DHls Resource Adaptor
     */
    @Override
    public void deleteHistory(String billingData) {
    }

    
    /**
     * This Method sends the HttpRequestResult Message to the HttpMsgClient connected with this session
     * @param result  True For Successfull completion
     * @param resultDesc The Reason of the Result
     */
    public void httpRequestResult(boolean result,String resultDesc){
        	
	   if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0, 0, 
			"HttpSessionImpl.java", "httpRequestResult()",  "httpRequestResult .."); 
	       
	    int opcode_len = 4;
	    int session_id_len = 4;
	    int service_id_len = 4;

   	    // The packet is 12 bytes: opcode at offset 0, session id at 4 and the constant 1004 at 8.
   	    int message_len =  opcode_len + session_id_len + service_id_len;

	    byte[] packet = new byte[message_len];	   	
	    int opcode = HttpMsg.SESSION_COMPLETE;
	    int ptr = 0;
	
   	    Utilities.convertIntToByteArray(opcode, packet, ptr, opcode_len);
	    ptr = 4;

		// Parsing the id string back to an int fails with NumberFormatException only if
		// m_serviceSessionId is not numeric; the constructor always stores a counter value.
		int serviceSessionId = new Integer(m_serviceSessionId);
 	    Utilities.convertIntToByteArray(serviceSessionId, packet, ptr, session_id_len);
	    ptr = 8;

	    Utilities.convertIntToByteArray(1004, packet, ptr, service_id_len);

	    m_httpRA.sendToHttpRes(HttpMsg.SESSION_COMPLETE, packet);
	    if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0, 0, 
			"HttpSessionImpl.java", "httpRequestResult()",
			 " Exitting httpRequestResult ..");
			 
        }
							    
    @Override
    public void sessionComplete(String billingData) {
        if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0, 0, 
			"HttpSessionImpl.java", "sessionComplete()",
			 " Entering sessionComplete ..");
        
    	
        int opcode_len = 4;
        int session_id_len = 4;
    	int service_id_len = 4;

   		// Builds the same 12-byte SESSION_COMPLETE packet as httpRequestResult; billingData is not
   		// sent.
   		int message_len =  opcode_len + session_id_len + service_id_len;

    	byte[] packet = new byte[message_len];	   	
    	int opcode = HttpMsg.SESSION_COMPLETE;
    	int ptr = 0;
		
		Utilities.convertIntToByteArray(opcode, packet, ptr, opcode_len);
		ptr = 4;

		int serviceSessionId = new Integer(m_serviceSessionId);	
     	Utilities.convertIntToByteArray(serviceSessionId, packet, ptr, session_id_len);
    	ptr = 8;

    	Utilities.convertIntToByteArray(1004, packet, ptr, service_id_len);
		
    	m_httpRA.sendToHttpRes(HttpMsg.SESSION_COMPLETE, packet);
		if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0, 0, 
			"HttpSessionImpl.java", "sessionComplete()", 
			" Exitting sessionComplete ..");
				
		
    }
    
    
    
    
    @Override
    public void abort(String billingData) {
    }

    @Override
    public void sendBillingInfo(String billingData) {
    }

    @Override
    public void restore() {
    }

    /**
     * Wakes every thread waiting on this object's monitor, which includes isActive callers and any
     * submitXML or httpGet wait in progress.
     */
    public synchronized void notifyThread() {
        m_isActive = true;
        notifyAll();
    }
    
    public synchronized boolean isActive() {
        
        // Waits at most 10 minutes (600000 ms). Because wait releases the monitor, notifyThread
        // can get in to set the flag. An interrupt is ignored, and after a timeout the method
        // returns false.
        if(m_isActive == false ){
            try {
                wait(1000 * 60 * 10);
            }
            catch (InterruptedException e) {
                
            }
        }
        return m_isActive;
    }

    
    
    
    @Override
    public boolean submitXML(int serviceId, String[] styleSheetNames, String[] presentationFileNames, byte[] xmlData) {
        
        
        if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0, 0, 
				"HttpSessionImpl.java", "submitXML()",   " for serviceId = " + serviceId + 
			"And total number of bytes in file are " + xmlData.length );
	 

	// styleSheetNames is not checked and must be non-null, and presentationFileNames must have at
	// least as many entries, because both are read by the same index.
	if( presentationFileNames == null )
	    throw new InvalidArgumentException("presentationFileNames is null");

	if( xmlData == null )
	    throw new InvalidArgumentException("xmlData is null");

	int opcode_len = 4;
    int session_id_len = 4;
    int service_id_len = 4;

   	int num_files = 4;
   	int lenStylesheetName = 4;
   	int lenPresentationFileName = 4;
   	int lenXMLData = 4;

   	int all_styleSheetNames_len = 0;
   	int all_presentationFileNames_len = 0;

   	// Name lengths come from String.length(), and the same counts are used both to size the packet
   	// and to advance ptr while writing.
   	for(int i=0; i<styleSheetNames.length; i++){
	    all_styleSheetNames_len+= styleSheetNames[i].length();
	    all_presentationFileNames_len+= presentationFileNames[i].length();
	}
	    
   	// Layout: 12-byte header, xml length (4) and xml bytes, pair count (4), then for each pair a
   	// stylesheet length (4) and name and a presentation length (4) and name. Example: one pair
   	// "a.xsl" (5) and "p.html" (6) with 100 xml bytes gives 12+4+100+4+4+5+4+6 = 139.
   	int message_len =  opcode_len + session_id_len + service_id_len + 
	    num_files + lenStylesheetName*styleSheetNames.length + all_styleSheetNames_len +
	    lenPresentationFileName*presentationFileNames.length + all_presentationFileNames_len + 
	    lenXMLData + xmlData.length ;

   	byte[] packet = new byte[message_len];	   	
   	int opcode = HttpMsg.SUBMIT_XML;
   	int ptr = 0;
	
	Utilities.convertIntToByteArray(opcode, packet, ptr, opcode_len);
	ptr = 4;

	int serviceSessionId = new Integer(m_serviceSessionId);
	Utilities.convertIntToByteArray(serviceSessionId, packet, ptr, session_id_len);
   	ptr = 8;

    Utilities.convertIntToByteArray(serviceId, packet, ptr, service_id_len);
	ptr = 12;

   	// The XML block is written before the file count and names, although the size sum lists them
   	// in another order; only the total matters for sizing.
   	Utilities.convertIntToByteArray(xmlData.length, packet, ptr, lenXMLData);
	ptr += lenXMLData;
	Utilities.copyByteArrayToByteArray(xmlData, packet, ptr, xmlData.length);
	ptr += xmlData.length;

    Utilities.convertIntToByteArray(styleSheetNames.length, packet, ptr, num_files);
	ptr += num_files;

   	for(int i=0; i<styleSheetNames.length; i++){
		Utilities.convertIntToByteArray(styleSheetNames[i].length(), packet,ptr,lenStylesheetName);
		ptr += lenStylesheetName;
		Utilities.convertStringToByteArray(styleSheetNames[i], packet, ptr, styleSheetNames[i].length());
		ptr += styleSheetNames[i].length();

	    Utilities.convertIntToByteArray(presentationFileNames[i].length(), packet,ptr,lenPresentationFileName);
		ptr += lenPresentationFileName;
		Utilities.convertStringToByteArray(presentationFileNames[i], packet, ptr, presentationFileNames[i].length());
		ptr += presentationFileNames[i].length();
   	}
   	
   	// Cleared before sending so that, unless setAckRetCode(true) arrives during this exchange, the
   	// method returns false, including after a timeout.
   	ack_ret_code = false;

   	 
    // A failed send returns right away without waiting, and any ack flag left from earlier stays
    // set.
    if( false == m_httpRA.sendToHttpRes(HttpMsg.SUBMIT_XML, packet) ) {

		return false;
 	}
   	if(TraceServiceImpl.getCurrentLevel() <= 0) 
		traceService.trace(0,
		0, "HttpSessionImpl.java", "submitXML()",
		 " Message Sent and now waiting for aknowldgement");

	synchronized(this){		
		try{
			// If the ack came in between the send and this block, the wait is skipped; otherwise
			// the wait ends on a notify or after 120 seconds, and the two cases are not told
			// apart.
			if ( ack_received_from_peer == false )
			{
				if(TraceServiceImpl.getCurrentLevel() <= 0) 
					traceService.trace(0,
					0, "HttpSessionImpl.java", "submitXML()",
					 " Waiting For an Ack from Http Server flag: " + ack_received_from_peer);				
			
	   			wait(120000);
			}
			
		 	// Cleared so the next submitXML or httpGet does not see this exchange's ack as its
		 	// own.
		 	ack_received_from_peer = false;
		}//end try
		catch(Exception e){
			
			if(TraceServiceImpl.getCurrentLevel() <= 0)
			{
				traceService.trace(0,
				0, "HttpSessionImpl.java", "submitXML()",
				 " Exception occurred in syncObject.wait()");
				e.printStackTrace();
			}
			// Only an exception from wait, such as InterruptedException, leads here; the trace and
			// stack print happen only at trace level 0.
			return false;
		}
	}//end synchronized
		
	    if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0,
			0, "HttpSessionImpl.java", "submitXML()",
			 " for serviceId = " + serviceId + "exitting......" +
			"return code is ");
		
	    return ack_ret_code;
	}//end submitXML

	
  /**
   * This function waits for 2 minutes for the response. 
   * If it does not receive the response within this time period 
   * then the function will return a null value.
   * @param p_url must contain the request URL under the key "URL".
   * @param p_data would contain query parameters etc.
   */
    @Override
    public String httpGet(HashMap p_url, HashMap p_data) {
    // p_url must map the key "URL" to a String; p_data is not read.
    String returnValue  = null;
	    getResponseRxed = null;
	    if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0,
			0, "HttpSessionImpl.java", "httpGet()",
			"Thread name [" + Thread.currentThread().getName() +"] ENTERED ");
	    String url = (String)p_url.get("URL");
	    if(url == null) {
			if(TraceServiceImpl.getCurrentLevel() <= 0) 
				traceService.trace(0,
				0, "HttpSessionImpl.java", "httpGet()",
				" URL IS NULL");
			throw new InvalidArgumentException("URL IS PASSED NULL");
	    }
	    try {
			// The client runs on its own thread and reports back through this session. If starting
			// it throws, the exception is only printed and the method still goes on to wait the
			// full timeout.
			HttpClient httpCli = new HttpClient(url,this);
			httpCli.start();
	    } 
	    catch (Exception ex) {
			ex.printStackTrace();
			if(TraceServiceImpl.getCurrentLevel() <= 0) 
				traceService.trace(0,
				0, "HttpSessionImpl.java", "HttpSessionImpl.httpGet()",
				"Exception is caught.");
		}

	    if(TraceServiceImpl.getCurrentLevel() <= 0) {
			traceService.trace(0,
				0, "HttpSessionImpl.java", "httpGet",
				" EXIT ");
		}
	
	    synchronized(this)
	    {		
			try{
				if ( ack_received_from_peer == false )
				{
					if(TraceServiceImpl.getCurrentLevel() <= 0) 
						traceService.trace(0, 
						0, "HttpSessionImpl.java", "httpGet()",
						 " Waiting For an Ack from Http Server flag: " + ack_received_from_peer);				
			
	   				// The trace and setAckRxedFlag below run whether the wait ended by notify or
	   				// by timeout; setAckRxedFlag re-enters the monitor this thread already holds,
	   				// and the flag is then cleared on the next line.
	   				wait(120000);
					
					if(TraceServiceImpl.getCurrentLevel() <= 5) 
						traceService.trace(5, 
						0, "HttpSessionImpl.java", "httpGet()", 
						" Timeout Waiting For an Ack from Http Server flag: " + ack_received_from_peer);
					
					setAckRxedFlag();
				}
		 		ack_received_from_peer = false;
			}//end try
			catch(Exception e)
			{		
				if(TraceServiceImpl.getCurrentLevel() <= 0)
				{ 
					traceService.trace(0, 0,
					 "HttpSessionImpl.java", "submitXML()", 
					" Exception occurred in syncObject.wait()");
					e.printStackTrace();
				}
				return null;
			}
		}//end synchronized
		
		// A response is returned only when setGetMsgResponse stored a body and ack_ret_code is
		// true; otherwise the method returns null, as it does on timeout with no response.
		if ( getResponseRxed != null && ack_ret_code == true )
		{
			returnValue = new String(getResponseRxed);
			if(TraceServiceImpl.getCurrentLevel() <= 0) 
						traceService.trace(0, 
						0, "HttpSessionImpl.java", "httpGet()"	,
						 " httpGet getResponseRxed: [" + returnValue + "]");
		}
		else 
		{
			if(TraceServiceImpl.getCurrentLevel() <= 0) 
			traceService.trace(0,0
			,"HttpSessionImpl.java","httpGet()",
			" httpGet getResponseRxed is NULL && ack_ret_code: "+ ack_ret_code);
		}

		// Returns a fresh String copy, or null.
		return 	returnValue == null ? null : new String(returnValue);
    }//end httpGet method

    /**
     * Stores a copy of the response, and null clears it. httpGet reads it only after its wait
     * ends, so it should be set before the waiting thread is notified.
     */
    public void setGetMsgResponse(String response)
    {
	   if ( response == null ) 
       {
   		  getResponseRxed = null;
       }
       else
       {
	   	getResponseRxed = new String(response);
       }
    }

    @Override
    public void redirectURL(int serviceId, String url)  {
        
	if(TraceServiceImpl.getCurrentLevel() <= 0) 
		traceService.trace(0,
		0, "HttpSessionImpl.java", "redirectURL()",
		 " for serviceId = " + serviceId + "And url is " + url );

	if( url == null )
	    throw new InvalidArgumentException("url is null");

	int opcode_len = 4;
    int session_id_len = 4;
    int service_id_len = 4;

   	int lenURL = 4;
   	
   	// Layout: 12-byte header, URL length (4), URL characters. Example: a 10-character URL gives
   	// 12+4+10 = 26 bytes.
   	int message_len =  opcode_len + session_id_len + service_id_len + lenURL + url.length() ;

   	byte[] packet = new byte[message_len];	   	
   	int opcode = HttpMsg.REDIRECT_URL;
   	int ptr = 0;
	
	Utilities.convertIntToByteArray(opcode, packet, ptr, opcode_len);
	ptr = 4;

	int serviceSessionId = new Integer(m_serviceSessionId);
	Utilities.convertIntToByteArray(serviceSessionId, packet, ptr, session_id_len);
   	ptr = 8;

    Utilities.convertIntToByteArray(serviceId, packet, ptr, service_id_len);
	ptr = 12;

	// The length field holds the character count from String.length(), the same count used for the
	// packet size and the copy.
	Utilities.convertIntToByteArray(url.length(), packet,ptr,lenURL);
	ptr += lenURL;
	Utilities.convertStringToByteArray(url, packet, ptr, url.length());

    // The send result is not checked, and nothing waits for an acknowledgement.
    m_httpRA.sendToHttpRes(opcode, packet);
	if(TraceServiceImpl.getCurrentLevel() <= 0) 
	    traceService.trace(0,
		0, "HttpSessionImpl.java", "redirectURL()",
		 " for serviceId = " + serviceId + "exitting......");
 
		}

    @Override
    public void submitData(int serviceId, byte[] data)  {
        
	if(TraceServiceImpl.getCurrentLevel() <= 0) 
		traceService.trace(0,
		0, "HttpSessionImpl.java", "submitData()",
		 " for serviceId = " + serviceId + "data length is " + data.length +"data is " + new String(data));

	if( data == null )
	    throw new InvalidArgumentException("data is null");

	int opcode_len = 4;
    int session_id_len = 4;
    int data_len = 4;

   	
   	
   	// Unlike the other commands, no service id is packed: opcode, session id, data length, data.
   	// Example: 5 data bytes gives 4+4+4+5 = 17 bytes.
   	int message_len =  opcode_len + session_id_len + data_len + data.length ;

   	byte[] packet = new byte[message_len];	   	
   	int opcode = HttpMsg.SUBMIT_DATA;
   	int ptr = 0;
	
	Utilities.convertIntToByteArray(opcode, packet, ptr, opcode_len);
	ptr = 4;

	int serviceSessionId = new Integer(m_serviceSessionId);
	Utilities.convertIntToByteArray(serviceSessionId, packet, ptr, session_id_len);
   	ptr = 8;

	Utilities.convertIntToByteArray(data.length, packet,ptr,data_len);
	// Offset 12 is fixed because the length field starts at 8 and is 4 bytes.
	ptr = 12;
	Utilities.copyByteArrayToByteArray(data, packet, ptr, data.length);

    m_httpRA.sendToHttpRes(opcode, packet);
	if(TraceServiceImpl.getCurrentLevel() <= 0) 
	    traceService.trace(0,
		0, "HttpSessionImpl.java", "submitData()",
		 " for serviceId = " + serviceId + "exitting......");
 
	}
	
	/**
	 * Read by submitXML and httpGet right after their wait returns, so it must be set before the
	 * waiting thread is woken to count for that request.
	 */
	public void setAckRetCode(boolean retcode)
	{
		ack_ret_code = retcode;
	}
	

@Override
public void operationsEnabled() {

       // Only toggles the enableOperations flag.
       enableOperations = true;
}
        
@Override
public void operationsDisabled() {

       enableOperations = false;
}
        
  
 @Override
 public void resetOperationPerformed() {

       // Clears the flag that records whether an operation was performed in this session.
       operationPerformed = false;
}
        

   
  @Override
  public boolean isOperationPerformed() {

     return false;
}
        

  
   
@Override
public int getVersion() {

	// Returns a fixed version number that does not depend on majorVersion or minorVersion.
	return 40100;
}
   
        @Override
        public int getMajorVersion() {
		
		// Returns the fixed major version field, which is 1.
		return majorVersion;
}
        
	 @Override
	 public int getMinorVersion() {
		
		 // Returns the fixed minor version field, which is 0.
		 return minorVersion;
	 }
}
