/*
 * Adapts the service layer to one or more HTTP servers reached over a BayTalk link, keeping a
 * table of HTTP sessions and turning server messages into session events. setConfigRepository must
 * come first, then initialize reads configuration, picks the attached server whose IP matches this
 * adaptor's own, and builds the HttpBayTalk helper and the public URLs. start launches that helper
 * and a receiver thread; the thread loops on receiveEvent and hands each message to
 * processRcvdEvent, which switches on the opcode and finds the target session in the shared static
 * session table. stop returns the state to ready and shutdown to stopped, so the legal cycle is
 * initialize, start, stop, shutdown.
 */
package com.torreren.bayprocessor.slee.httpra;

import ImMediateTypes.Reject;

import RSIEmsTypes.ComponentDetail;
import RSIEmsTypes.ComponentSubType;
import RSIEmsTypes.ConfigurationDetail;

import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.baytalk.BTkInterface;
import com.torreren.bayprocessor.baytalk.btMessage;
import com.torreren.bayprocessor.slee.ccmproxy.Utilities;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.InvalidArgumentException;
import com.torreren.bayprocessor.slee.common.OperationInvalidException;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.PerfParams;
import com.torreren.bayprocessor.slee.common.SessionAlreadyExistsException;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.UnableToGetConfigurationParamsException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.EventRegMgr;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptor;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorEventDeregInfo;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorEventRegInfo;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionController;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionControllerImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.Session;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import sdk.http.HttpSession;

public class HttpRA implements ResourceAdaptor,ResourceAdaptorSLEEInterface {
	public static int HTTPRA = 4;
	/**
	 * Configuration keys passed to configRepository.getValue; the primary and secondary server
	 * values must parse as integers because fetchHttpServerId feeds them to Integer.parseInt.
	 */
	public static final String PRIM_HTTP_SERVER_OID = new String("7.13.1");
	public static final String SEC_HTTP_SERVER_OID = new String("7.13.2");
	public static final String HTTP_URL_OID = new String("7.13.3");
	public static final String STATIC_CONTENT_PATH_OID = new String("7.13.4");
	public static final String RECORD_PATH_OID = new String("7.13.5");


	//Subcomponent id for HTTRA , AS DIFERENT FROM RAID
	public final static int HTTRA_SUBCOMPONENT_ID= 51 ;
	/**
	 * The primary and secondary IDs come from configuration; attHttpServerId is set by
	 * fetchHttpServerId to whichever of them has this adaptor's IP, and it stays null when neither
	 * matches.
	 */
	String primHttpServerId, secHttpServerId, attHttpServerId;
	/**
	 * Value of parameter "1.3.1" for this adaptor's own subsystem ID, used both to choose the
	 * attached server and as the host part of the two URLs.
	 */
	String myIpAddr;
	public String HTTP_URL_VALUE;
	public String STATIC_CONTENT_PATH_VALUE;
	/**
	 * Subsystem ID read from configuration; it must be numeric because fetchHttpServerId parses
	 * it.
	 */
	String httpRaId;
	ConfigRepository configRepository;
	/**
	 * Volatile so the receiver thread sees the true written by stop without extra locking.
	 */
	volatile boolean shutdownFlag = false;
	TraceService traceService =null;
	BTkInterface bayTalk;
	private boolean sleeCheckPointing;

	/**
	 * 3 means stopped, 1 ready and 2 active, matching the transitions named in the exception
	 * messages of start and shutdown.
	 */
	private int httpRaState;
	private ResourceAdaptorID resourceAdaptorId;
    /**
     * Static, so every instance shares one table; initialize replaces it and stop clears it. Keys
     * are session ID strings and values the session objects, read by the receiver thread and
     * changed by createSession and destroySession on other threads, which Hashtable's synchronized
     * methods allow.
     */
    private static Hashtable sessIdSessObjTable ;
    Thread receiverThread;
	volatile int activeThreadCount;
	public HttpBayTalk httpTalk;
	PerfParams perfParams;
	DispatcherImpl dispRef;
	EventRegMgr eventRegMgrRef;
    
	public Hashtable getSessIdSessObjTable() {
		return sessIdSessObjTable;
	}
	/**
	 * Starting in state 3 is what lets the first initialize call get past its state check.
	 */
	public HttpRA() {
		httpRaState = 3;
		traceService = BaseContext.getTraceService();
		perfParams = SleeInternalContext.getPerfParams();
		primHttpServerId = null;
		secHttpServerId = null;
		attHttpServerId = null;
		httpRaId = null;
	}

	public void setConfigRepository(ConfigRepository repository){
		configRepository = repository;
	}

	public void initialize()throws SleeException {
		if (0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,-1,"HttpRA.java","initialize()","Entering initialize()....");
		}

		// Any state but stopped makes initialize return quietly, so a repeated call leaves the
		// running setup untouched.
		if(httpRaState != 3)
			 return;

 		shutdownFlag = false;

		try {
			// new Boolean(String) yields true only for "true" in any letter case, so any other
			// text turns checkpointing off; the catch gives the same result when reading the value
			// fails.
			String tmp = configRepository.getValue(ParameterName.IS_SLEE_CHECKPOINTING);
			sleeCheckPointing = new Boolean (tmp);
		}
		catch(Exception exp){
			if(2 >= TraceServiceImpl.getCurrentLevel())traceService.trace(2,-1,"HttpRA.java","initialize()","Unrecognized value  received for parameter "+ParameterName.IS_SLEE_CHECKPOINTING);
			  sleeCheckPointing = false;
		}

		traceService.trace(0,-1,"HttpRA.java","initialize()","getting HTT_SERVER_IDs");
		// fetchHttpServerId reads these two values again, so both reads must agree.
		primHttpServerId = new String(configRepository.getValue(PRIM_HTTP_SERVER_OID));
		secHttpServerId = new String(configRepository.getValue(SEC_HTTP_SERVER_OID));
		httpRaId = new String(configRepository.getValue(ParameterName.SUBSYSTEM_ID));

		// A fresh table here drops any sessions left over from an earlier run.
		sessIdSessObjTable = new Hashtable();
		bayTalk = SleeInternalContext.getBayTalk();
		// Must run before HttpBayTalk is built, which takes attHttpServerId, and before the URLs
		// below, which need myIpAddr. Its 0 or 1 result is ignored, so the adaptor still reaches
		// ready with no attached server.
		fetchHttpServerId();
		httpTalk = new HttpBayTalk(this,httpRaId,attHttpServerId, bayTalk,traceService);

		String httpUrlValue = "http://"+myIpAddr+configRepository.getValue(HTTP_URL_OID);
		HTTP_URL_VALUE = new String(httpUrlValue);
		String staticUrlValue = "http://" + myIpAddr + configRepository.getValue(STATIC_CONTENT_PATH_OID);
		STATIC_CONTENT_PATH_VALUE = new String(staticUrlValue);
		traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"initialize()","Http URL: "+httpUrlValue+" Static URL Value: "+staticUrlValue);

		// Ready is set before the dispatcher reference is fetched, and createSession later uses
		// that reference to register sessions.
		httpRaState = 1;
		dispRef = SleeInternalContext.getGenericDispatcher();
		eventRegMgrRef = dispRef.getEventRegMgrRef();
	}


	/**
	 * Returns 1 after setting attHttpServerId to a configured server whose "1.3.1" value equals
	 * this adaptor's own, and 0 when none matches or a lookup fails.
	 */
	private int fetchHttpServerId() {
		primHttpServerId = new String(configRepository.getValue(PRIM_HTTP_SERVER_OID));
		secHttpServerId = new String(configRepository.getValue(SEC_HTTP_SERVER_OID));
		ConfigurationDetail ipDetail = null;
		Integer httpIdInt = new Integer(Integer.parseInt(httpRaId));


		//	Get the ip from the config agent.
		int decisionFlag = 1;
		if(decisionFlag ==1){
			//get the ip address from config agent using my ra id
			try {
				// Own IP first; both server checks below compare against it.
				ipDetail = SleeInternalContext.getAgent().getConfigurationParam(httpIdInt,new String("1.3.1"));
				myIpAddr = new String(ipDetail.paramValue);
				traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"start()","My IP Address received.."+myIpAddr);

				//get the primary http server address using primary http server id
				if(primHttpServerId != null){
					httpIdInt = null;
					ipDetail = null;
					httpIdInt = new Integer(Integer.parseInt(primHttpServerId));
					ipDetail = SleeInternalContext.getAgent().getConfigurationParam(httpIdInt,new String("1.3.1"));
					// The primary is tried first, so if both servers share this IP the primary
					// wins and the secondary is never queried.
					if(myIpAddr.equals(ipDetail.paramValue)){
      	                 attHttpServerId =  new String (primHttpServerId);
                          traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"start()","Primary HTTP Server ID :"+httpIdInt.intValue()+" Has Ip Addres: "+ipDetail.paramValue+", Connecting to it.");
						  return 1;
					}
				}

				//get the secondary http server address using secondary http server id
				if(secHttpServerId == null){
					return 0;
				}
				httpIdInt = null;
				ipDetail = null;
				httpIdInt = new Integer(Integer.parseInt(secHttpServerId));
				ipDetail = SleeInternalContext.getAgent().getConfigurationParam(httpIdInt,new String("1.3.1"));
				// A secondary on another IP returns 0 with attHttpServerId left unset.
				if(!myIpAddr.equals(ipDetail.paramValue)){
					return 0;
				}
				attHttpServerId =  new String (secHttpServerId);
				traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"start()","Secondary HTTP Server ID :"+httpIdInt.intValue()+" Has Ip Addres: "+ipDetail.paramValue+", Connecting to it.");
				return 1;
			} catch (UnableToGetConfigurationParamsException ex) {
				traceService.trace(5, -1, "HttpRA.java",
						Thread.currentThread().getName()+"start()","Exception, Unable to get IP Address 1.3.1 for Id: " + httpRaId);
				return 0;
			}
		}
		else{
			//	Get the ip from the list of http servers in the domain.
			//get ip address using own ra subsystem id
			ComponentDetail[] httpServerIds = null;
			try {
				ipDetail = SleeInternalContext.getAgent().getConfigurationParam(httpIdInt,new String("1.3.1"));
				myIpAddr = new String(ipDetail.paramValue);
				traceService.trace(0, -1, "HttpRA.java",
						Thread.currentThread().getName()+"start()","My IP Address received.."+myIpAddr);


				//get list of all http servers in the domain
				httpServerIds = SleeInternalContext.getAgent().getComponentsInDomain(1, ComponentSubType.System_Rsi8k);
			} catch (UnableToGetConfigurationParamsException ex) {
				traceService.trace(5, -1, "HttpRA.java",
						Thread.currentThread().getName()+"start()","Exception, Unable to get IP Address 1.3.1 for Id: " + httpRaId);
			}catch (Reject ex){
				traceService.trace(5, -1, "HttpRA.java",
						Thread.currentThread().getName()+"start()","Exception, Reject for fetching httpServId list for HTTP Res");
			}

			if(httpServerIds == null){
				traceService.trace(0, -1, "HttpRA.java",
						Thread.currentThread().getName()+"start()","NO HTTP SERVER ID AVAILABLE...ERROR");
				return 0;
			}

			int size = httpServerIds.length;
			traceService.trace(0, -1, "HttpRA.java",
					Thread.currentThread().getName()+"start()","Number of Http Resource Id rxed:[" + size + "]");

			for(int idx = 0; idx < size; idx++) {
				traceService.trace(0, -1, "HttpRA.java",
						Thread.currentThread().getName()+"start()","Component Id: " + httpServerIds[idx].componentID +
						" Component Name: " + httpServerIds[idx].componentName);
				try {
					ipDetail = SleeInternalContext.getAgent().getConfigurationParam(httpServerIds[idx].componentID, new String("1.3.1"));
				} catch (UnableToGetConfigurationParamsException ex) {
					traceService.trace(5, -1, "HttpRA.java",
							Thread.currentThread().getName()+"start()","Exception, Unable to get IP Address 1.3.1 for Id: " + httpServerIds[idx].componentID);
					continue;
				}
				if(myIpAddr.equals(ipDetail.paramValue)){
					attHttpServerId = new String(ipDetail.paramValue);
					traceService.trace(0, -1, "HttpRA.java",
							Thread.currentThread().getName()+"start()","HTTP SERVER ID TO CONNECT  iS: " + attHttpServerId);
					return 1;
				}
			}
		}
		return 1;
	}


	public ResourceAdaptorID getResourceAdaptorID() {
		return resourceAdaptorId;
	}

	public ResourceAdaptor getRA() {
		return this;
	}

	public String getSleeId(){
		return httpRaId;
	}

	public void setResourceAdaptorID(ResourceAdaptorID resAdaptorId) {
		resourceAdaptorId = resAdaptorId;
	}

	public int getState() {
		return httpRaState;
	}

	public  void setState(int state) {
	}

	/**
	 * Only legal from ready. httpTalk is started before the receiver thread because that thread's
	 * first action is httpTalk.receiveEvent.
	 */
	public void start()throws SleeException {
		if (0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"start()","Entering start()....");
		}

		if(httpRaState != 1)
			throw(new SleeException("Cannot change state as only legal transition is READY->ACTIVE"));
		else {
			if(0 >= TraceServiceImpl.getCurrentLevel())traceService.trace(0,-1,"HttpRA.java","start()","starting threads..");

			//start http bay talk
			httpTalk.start();

			//start receive thread
			receiverThread  = new ReceiverThread(this,"[Thread 1]");
			receiverThread.start();
			// Active is set only after both have started, and stop checks this value to decide
			// whether to raise shutdownFlag.
			httpRaState = 2;

			if (0 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"start()","Exiting start()....");
			}
			return;
		}
	}

	/**
	 * Creates an HttpSessionImpl for the call ID, rejects an ID already in the table, stores it,
	 * then registers it with the dispatcher when a controller is given.
	 */
	public Session createSession(String p_CallId,ServiceExecutionController p_SrvExecCtrl)
			throws SessionAlreadyExistsException {
		if (0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"createSession()","Entering createSession(), callId: "+p_CallId);
		}

        // The "CLICK_DIAL_CALLID" ID skips both null checks so handleSessionInitiate can create a
        // session with no controller.
        if("CLICK_DIAL_CALLID".equals(p_CallId)){
			traceService.trace(0, -1, "HttpRA.java",
                             Thread.currentThread().getName()+ "createSession()"," This is WEB SERVIVE ");
        }else{
           if(p_CallId == null) {
              throw new InvalidArgumentException("p_CallId is null");
           }

           if(p_SrvExecCtrl == null) {
              throw new InvalidArgumentException("p_SrvExecCtrl is null");
           }
        }
        HttpSessionImpl tmpSession = new HttpSessionImpl(p_CallId,this);

		// Duplicates are judged by the session ID HttpSessionImpl derives, not by the raw call ID.
		if(sessIdSessObjTable.get(tmpSession.getSessionID()) != null) {
	         traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"createSession()","Object exists already, callId: "+p_CallId);
	         throw new SessionAlreadyExistsException("Session already exists for callId: "+p_CallId);
		}

		// Stored before dispatcher registration so events for the session can be found as soon as
		// the dispatcher knows it.
		sessIdSessObjTable.put(tmpSession.getSessionID(),tmpSession);

		try{
			// A null controller, which is the click-dial case, means no dispatcher registration at
			// all.
			if(p_SrvExecCtrl != null){
				dispRef.addSession((ServiceExecutionControllerImpl)p_SrvExecCtrl, tmpSession);
			}
		} catch (SleeException e){
             if (0 >= TraceServiceImpl.getCurrentLevel()){
               traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"createSession()","Exception thrown while adding session in dispatcher");
            }
		    // On dispatcher failure the table entry is undone and the caller gets null rather than
		    // an exception.
		    sessIdSessObjTable.remove(tmpSession.getSessionID());
		    tmpSession = null;
		}
		return tmpSession;
	}


	/**
	 * Removes the session by its ID; a null argument throws InvalidArgumentException, and an ID no
	 * longer in the table throws OperationInvalidException, so destroying the same session twice
	 * fails the second time.
	 */
	public void destroySession(Session pSession) throws OperationInvalidException {
      if(0 >= TraceServiceImpl.getCurrentLevel()){
          traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"destroySession()","Entering... destroySession()");
      }

      if(pSession == null) {
           throw new InvalidArgumentException("pSession is null");
       }
      // The cast means any Session passed here must be an HttpSession.
      HttpSession p_Session = (HttpSession)pSession;
      String sessId = p_Session.getSessionID();

	  HttpSession theRemovedSession = (HttpSession)sessIdSessObjTable.remove(sessId);

       if(theRemovedSession == null)
         {
          //another thread must have removed it
	     traceService.trace(5,-1,"PopupRA.java",Thread.currentThread().getName()+"destroySession()","Session with the Session ID ="+sessId+"does not exist");
		 throw new OperationInvalidException("Session with the Session ID ="+sessId+"does not exist");
         }

	}


	public void restoreSession(Session _session) {
		if(0 >= TraceServiceImpl.getCurrentLevel())traceService.trace(0,-1,"HttpRA.java","restoreSession()","Entering... restoreSession()");
	}

	public Session decorateSession (Session session, int version){
		return session;
	}

	public void registerEventRegInfo(ResourceAdaptorEventRegInfo[] _resourceAdaptorEventRegInfo) {
	}

	public void deregisterEventRegInfo(ResourceAdaptorEventDeregInfo[] _resourceAdaptorEventDeregInfo) {
	}

	public void updateConfiguration(Pair[] configData,OperationType opType) throws UnableToUpdateConfigException {
	}

	/**
	 * Reconnects only when the server that came back is the attached one; others are logged and
	 * ignored.
	 */
	public void resourceStateChangedToRunning(String p_httpSrvId) {
	  if(0 >= TraceServiceImpl.getCurrentLevel())traceService.trace(0,0,"HttpRA.java","resourceStateChangedToRunning()"," for subSysId = " + p_httpSrvId + " AND my concern Http Server Id is: " + attHttpServerId);
	  if(true == attHttpServerId.equals(p_httpSrvId) ){
	       if(0 >= TraceServiceImpl.getCurrentLevel())traceService.trace(0,0,"HttpRA.java","resourceStateChangedToRunning()"," for subSysId = " + p_httpSrvId);
           httpTalk.reconnectWithHttpResource(p_httpSrvId);
	  }
	}


	/**
	 * Unlike the running case, the connection is removed for any server, attached or not; a role
	 * of 1 from httpTalk only adds a trace line saying the primary is down.
	 */
	public void resourceStateChangedToStopped(String p_httpSrvId) {
	  if(0 >= TraceServiceImpl.getCurrentLevel())traceService.trace(0,0,"HttpRA.java","resourceStateChangedToStopped()"," for subSysId = " + p_httpSrvId);
      int isPrimary = httpTalk.getHttpServerRole(p_httpSrvId);
      if(isPrimary == 1){
        traceService.trace(0,0,"HttpRA.java","resourceStateChangedToStopped()","Primary HttpResource:" +p_httpSrvId+" is down...");
      }
      httpTalk.removeConnection(p_httpSrvId);
	}

	public  boolean isSleeCheckpointing() {
			return sleeCheckPointing;
	}
	
	/**
	 * Each key of styleSheets is read as a file path and each value as the file's text; the packet
	 * from constructSubmitFileMsg is broadcast to every HTTP server.
	 */
	public void submitStyleSheets(int serviceId, HashMap styleSheets) throws Exception {
		traceService.trace(0, 0, "HttpRA.java", "submitStyleSheets()", " for serviceId = " + serviceId + "And total number of stylesheets are " + styleSheets.size());
		int opcode = HttpMsg.SUBMIT_STYLESHEETS;
		byte[] packet = constructSubmitFileMsg(opcode, serviceId, styleSheets);
		httpTalk.sendToAllHttpRes(HttpMsg.SUBMIT_STYLESHEETS, packet);
		traceService.trace(0, 0, "HttpRA.java", "submitStyleSheets()", " for serviceId = " + serviceId + "exitting......");
	}
	
	/**
	 * Sends only the 8-byte opcode and service ID packet, so the servers decide which files belong
	 * to the service.
	 */
	public void deleteStyleSheets(int serviceId) throws Exception {
		traceService.trace(0, 0, "HttpRA.java", "deleteStyleSheets()", " for serviceId = " + serviceId);
		int opcode = HttpMsg.DELETE_STYLESHEETS;
		byte[] packet = constructDeleteFilesMsg(opcode, serviceId);
		httpTalk.sendToAllHttpRes(opcode, packet);
		traceService.trace(0, 0, "HttpRA.java", "exitting ..deleteStyleSheets()", " for serviceId = " + serviceId);
	}
	
	/**
	 * Same packet layout as submitStyleSheets; only the opcode differs.
	 */
	public void submitStaticFiles(int serviceId, HashMap staticFiles) throws Exception {
		traceService.trace(0, 0, "HttpRA.java", "submitStaticFiles()", " for serviceId = " + serviceId + "And total number of staticFiles are " + staticFiles.size());
		int opcode = HttpMsg.SUBMIT_STATIC_FILES;
		byte[] packet = constructSubmitFileMsg(opcode, serviceId, staticFiles);
		httpTalk.sendToAllHttpRes(opcode, packet);
		traceService.trace(0, 0, "HttpRA.java", "submitStaticFiles()", " for serviceId = " + serviceId + "exitting......");
	}
	
	public void deleteStaticFiles(int serviceId) throws Exception {
		traceService.trace(0, 0, "HttpRA.java", "deleteStaticFiles()", " for serviceId = " + serviceId);
		int opcode = HttpMsg.DELETE_STATIC_FILES;
		byte[] packet = constructDeleteFilesMsg(opcode, serviceId);
		httpTalk.sendToAllHttpRes(opcode, packet);
		traceService.trace(0, 0, "HttpRA.java", "exitting ..deleteStaticFiles()", " for serviceId = " + serviceId);
	}

	/**
	 * Inner class so run can read the outer shutdownFlag, traceService and httpTalk directly.
	 */
	class ReceiverThread extends Thread {

		HttpRA httpRA;
		ReceiverThread(HttpRA p_HttpRA, String p_ThreadName) {
			super(p_ThreadName);
			httpRA = p_HttpRA;
		}

		public void run() {
			if (0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "HttpRA.java",
								   Thread.currentThread().getName() + "run()", "");

			// One btMessage is reused for every receive, so processRcvdEvent must finish with its
			// bytes before the next loop starts.
			btMessage message = new btMessage();
			// The flag is checked only between messages, so after stop sets it the loop ends once
			// the current receiveEvent returns and that message has been handled.
			while(!shutdownFlag) {
				boolean retval = false;
				if(shutdownFlag)
					break;

				httpTalk.receiveEvent(message);
				if (0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0, -1, "HttpRA.java",
									   Thread.currentThread().getName() + "stop()", "");

				httpRA.processRcvdEvent(message);
			}
		}
	}


	/**
	 * Parses the raw bytes into an HttpMsg and dispatches on its opcode; the return is true only
	 * when opcodes 60, 61 or 62 reach a known session, and opcodes 63 to 66 or any unlisted one
	 * give false.
	 */
	public boolean processRcvdEvent(btMessage p_Message){
		boolean retVal = false;

		//first create a HttpMsg object, then call the appropriate handler
		HttpMsg tmpMsg = new HttpMsg();
		byte[] inputMsg = p_Message.msg;

		if(0 >= TraceServiceImpl.getCurrentLevel()){
			// Decoding the bytes to text costs time, so it happens only at trace level 0.
			String logStr = new String(p_Message.msg);
			traceService.trace(0, -1, "HttpRA.java", Thread.currentThread().getName() + "processRcvdEvent()",
			"Rcvd data from HttpServer: "+logStr);
			logStr = null;
		}

		tmpMsg.parseCmd(inputMsg);

		// Opcodes outside 60 to 66 match no case and the message is dropped without a trace.
		switch(tmpMsg.getOpcode()) {
			case 60:
				retVal = handleInfoCollectedEvent(tmpMsg);
				break;

			case 61:
				retVal = handleInfoRequestedEvent(tmpMsg);
				break;

			case 62:
				retVal = handleTimeoutEvent(tmpMsg);
				break;

			case 63:
				handleAcknowledgement(tmpMsg);
				break;

			case 64:
				handleRoleQueryReply(tmpMsg);
				break;
								
			case 65:
				handleSessionInitiate(tmpMsg);
				break;

            case 66:
            	handleGetResponse(tmpMsg);
            	break;
		}

		tmpMsg = null;
		inputMsg = null;
		return retVal;
	}


   /**
    * Packet layout: opcode, service ID and file count as 4-byte ints, then for each file a 4-byte
    * name length, the name, a 4-byte content length and the content. For one entry "/tmp/a.xsl"
    * holding "abc", the name is "a.xsl", so the size is 12 + 4 + 5 + 4 + 3 = 28 bytes.
    */
   private byte[] constructSubmitFileMsg(int opcode,int serviceId,HashMap files){
		 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " for serviceId = " + serviceId + " Opcode is  " + opcode + "And total number of files are " + files.size());

		 // calculate the length of however many files needs to be written
		 Iterator ir = files.keySet().iterator();

		 int file_info_and_content_len = 0; //this will be the msg length of the total files

		 // First pass only totals the size; it walks the key set in the same order as the writing
		 // pass, which holds as long as the map is not changed between the passes.
		 for(int i = 0; i < files.size(); i++) {
		     String fileName = null;
		     try {
				 fileName = (String)ir.next();
				 File file = new File(fileName);
				 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " Reading files file " +  file.getName());

             // there will be a 4 bytes int for the length of filename
				 int lenFileName = 4;
				 file_info_and_content_len += lenFileName;
				 // there will be how ever many bytes the fileName is
				 file_info_and_content_len += file.getName().length();

				 // there will be a 4 byte int for the size of the file content
				 int fileSizeLen = 4;
				 file_info_and_content_len += fileSizeLen;
				 // and how big the file is
				 String fileContentStr = (String) files.get(fileName);
				 // Lengths are String.length char counts, and the writing pass advances ptr by the
				 // same counts, so both passes stay in step.
				 int fileSize = fileContentStr.length();
				 file_info_and_content_len += fileSize;
				 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " Reading files file " + fileName  + "content " + fileContentStr );

		     } catch (Exception e) {
				traceService.trace(2, -1, "HttpRA.java",fileName+" reading error ", "> Invoked");
		     }
		 }

		 // length of the opcode int
		 int opcode_len = 4;
		 // length of the service id int
		 int service_id_len = 4;
		 // length of the no of files int
		 int no_of_files_len = 4;

		 // get total amount of bytes the message will be here
		 int  message_len = opcode_len +service_id_len + no_of_files_len + file_info_and_content_len;
		 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " Message len is " + message_len);

		 // Size fixed from the first pass; writing past it in the second pass would throw
		 // ArrayIndexOutOfBoundsException, which that pass's catch would trace and skip.
		 byte[] packet = new byte[message_len];
		 int ptr = 0;
		 Utilities.convertIntToByteArray(opcode, packet, ptr, opcode_len);
		 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " opcode was put in message ");

		 // service id begins
		 ptr = 4;
		 Utilities.convertIntToByteArray(serviceId, packet, ptr, service_id_len);
		 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " serviceId was put in message ");

		 // no of files begins
		 ptr = 8;
		 int noOfFiles = files.size();
		 Utilities.convertIntToByteArray(noOfFiles, packet, ptr, no_of_files_len);
		 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " noOfFiles was put in message ");

		 // now start packing the file bytes
		 ptr = 12; // this will be the starting point

		 ir = files.keySet().iterator();

		 for(int i = 0; i < files.size(); i++) {
		     String fileName = "";
		     try {
				 fileName = (String)ir.next();
				 File file = new File(fileName);
				 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " Reading files file " + fileName);

		     // there will be a 4 bytes int for the length of filename
				 int lenFileName = 4;
				 Utilities.convertIntToByteArray(file.getName().length(), packet, ptr, lenFileName);
				 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " lenFileName is " + lenFileName);

				 // ptr always moves by the same amounts the first pass counted, so each field
				 // starts right after the last.
				 ptr += 4;

				 // there will be how ever many bytes the fileName is
				 Utilities.convertStringToByteArray(file.getName(), packet, ptr, file.getName().length());
				 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " fileName "  + file.getName());

				 ptr += file.getName().length();

				 // there will be a 4 byte int for the size of the file content
				 String fileContentStr = (String) files.get(fileName);
				 int fileSize = fileContentStr.length();
				 Utilities.convertIntToByteArray(fileSize, packet, ptr, 4);
				 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " fileName.length() " + fileName.length());

				 ptr += 4;

				 // and how big the file is
				 Utilities.convertStringToByteArray(fileContentStr, packet, ptr, fileContentStr.length());
				 ptr += fileContentStr.length();
				 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " fileContentStr is " + fileContentStr);
				 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " Reading files file " + fileName  + "content " + fileContentStr );
		     } catch (Exception e) {
				traceService.trace(2, -1, "HttpRA.java",fileName+" reading error ", "> Invoked");
		     }
		 }
		 traceService.trace(0, 0, "HttpRA.java", "constructSubmitFileMsg()", " returning constructed packet  " + new String(packet));
		 return packet;
	}
	/**
	 * Always 8 bytes: opcode at offset 0 and service ID at offset 4.
	 */
	private byte[] constructDeleteFilesMsg(int opcode, int serviceId) {
		    traceService.trace(0, 0, "HttpRA.java", "constructDeleteFilesMsg()", " for serviceId = " + serviceId + " Opcode is  " + opcode);
		    // length of the opcode int
		    int opcode_len = 4;
		    // length of the service id int
		    int service_id_len = 4;
		    // get total amount of bytes the message will be here
		    int message_len = opcode_len + service_id_len;
		    byte[] packet = new byte[message_len];
		    int ptr = 0;
		    Utilities.convertIntToByteArray(opcode, packet, ptr, opcode_len);

		    // service id begins
		    ptr = 4;
		    Utilities.convertIntToByteArray(serviceId, packet, ptr, service_id_len);
		    traceService.trace(0, 0, "HttpRA.java", "constructDeleteFilesMsg()", " returning constructed packet  " + new String(packet));
		    return packet;
	  }


	/**
	 * Finds the session named in the message, copies every attribute into an event of type 60 and
	 * hands it to that session's processEvent on the receiver thread; an unknown session ID gives
	 * false with nothing delivered.
	 */
	private boolean handleInfoCollectedEvent(HttpMsg p_Msg) {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java", Thread.currentThread().getName() + "handleInfoCollectedEvent()", "Entering handleInfoCollectedEvent()");

		boolean retVal = false;

		//GET THE SESSION ID AND MESSAGE STRING FIRST
		String sessId = p_Msg.getSessionId();
		String msgStr = p_Msg.getMessageString();
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
					Thread.currentThread().getName() + "handleDigitsCollectedEvent(): msgStr String", msgStr);

		//GET THE SESSION OBJECT FROM SESSIONID
		HttpSession tmpObj = (HttpSession) sessIdSessObjTable.get(sessId);
		if (tmpObj == null) {
			if (0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "HttpRA.java",
						Thread.currentThread().getName() + "No session Object for String", msgStr);
			return false;
		}

		int eventType = 60;
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
					Thread.currentThread().getName() + "", "Event Received from HttpResource: " + eventType);

		//UPDATE SESSION STATE AND CALL SESSION EVENT HANDLER
		HttpEvent httpEvt = new HttpEvent(eventType, tmpObj,false);
		// Name and value are read as a pair on each pass, so the name call must stay before the
		// value call.
		while(p_Msg.hasMoreAttrib() == true) {
		      httpEvt.addAttribute(p_Msg.getNextAttribName(),p_Msg.getNextAttribValue());
		}
 		tmpObj.processEvent(httpEvt);
       	httpEvt = null;
		retVal = true;
		return retVal;
	}
	
	
	/**
	 * Same flow as handleInfoCollectedEvent but with event type 61.
	 */
	private boolean handleInfoRequestedEvent(HttpMsg p_Msg) {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java", Thread.currentThread().getName() + "handleInfoRequestedEvent()", "Entering handleInfoRequestedEvent()");

		boolean retVal = false;

		//GET THE SESSION ID AND MESSAGE STRING FIRST
		String sessId = p_Msg.getSessionId();
		String msgStr = p_Msg.getMessageString();
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
					Thread.currentThread().getName() + "handleInfoRequestedEvent(): msgStr String", msgStr);

		//GET THE SESSION OBJECT FROM SESSIONID
		HttpSession tmpObj = (HttpSession) sessIdSessObjTable.get(sessId);
		if (tmpObj == null) {
			if (0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "HttpRA.java",
						Thread.currentThread().getName() + "No session Object for String", sessId);
			return false;
		}

		int eventType = 61;
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
					Thread.currentThread().getName() + "", "Event Received from HttpResource: " + eventType);

		//UPDATE SESSION STATE AND CALL SESSION EVENT HANDLER
		HttpEvent httpEvt = new HttpEvent(eventType, tmpObj,false);
		while(p_Msg.hasMoreAttrib() == true) {
		      httpEvt.addAttribute(p_Msg.getNextAttribName(),p_Msg.getNextAttribValue());
		}
 		tmpObj.processEvent(httpEvt);
       	httpEvt = null;
		retVal = true;
		return retVal;
	}

	
	/**
	 * Unlike the other event handlers, an unknown session ID does not end the call: a session is
	 * created with the "CLICK_DIAL_CALLID" ID and no controller, so it is never registered with
	 * the dispatcher, and then it gets a type 65 event with the message's attributes.
	 */
	private boolean handleSessionInitiate(HttpMsg p_Msg) {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java", Thread.currentThread().getName() + "handleSessionInitiate()", "Entering handleSessionInitiate()");

		boolean retVal = false;

		//GET THE SESSION ID AND MESSAGE STRING FIRST
		String sessId = p_Msg.getSessionId();
		String msgStr = p_Msg.getMessageString();
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
					Thread.currentThread().getName() + "handleSessionInitiate(): msgStr String", msgStr);

		//GET THE SESSION OBJECT FROM SESSIONID
		HttpSession tmpObj = (HttpSession) sessIdSessObjTable.get(sessId);
		// Construct a new HttpSession when none is known for this session ID
		if (tmpObj == null) {
			if (0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "HttpRA.java",
						Thread.currentThread().getName() + "No session Object for String", sessId);
			ServiceExecutionController tmp=null;	
			String callId = "CLICK_DIAL_CALLID";
			try {
				tmpObj = (HttpSession) createSession(callId,tmp);
			}catch (Exception e) {
				 if(0 >= TraceServiceImpl.getCurrentLevel()){
				      traceService.trace(0,0,"HttpSession.java","handleAcknowledgement()"," Exception occurred in notifying session");
				      e.printStackTrace();
				 }
				// A failed creation, such as SessionAlreadyExistsException for the click-dial ID,
				// drops the message and returns false.
				return false;
			}
		}

		int eventType = 65;
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
					Thread.currentThread().getName() + "", "Event Received from HttpResource: " + eventType);

		//UPDATE SESSION STATE AND CALL SESSION EVENT HANDLER
		HttpEvent httpEvt = new HttpEvent(eventType, tmpObj,false);
		while(p_Msg.hasMoreAttrib() == true) {
		      httpEvt.addAttribute(p_Msg.getNextAttribName(),p_Msg.getNextAttribValue());
		}
 		tmpObj.processEvent(httpEvt);
       	httpEvt = null;
		retVal = true;
		return retVal;
	}


	/**
	 * Delivers a type 62 event with no attributes, so any attributes carried in the message are
	 * never read.
	 */
	private boolean handleTimeoutEvent(HttpMsg p_Msg) {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
							   Thread.currentThread().getName() + "handleTimeoutEvent()", "Entering handleTimeoutEvent()");

		boolean retVal = false;

		//first get the session Id from p_Msg
		String sessId = p_Msg.getSessionId();
		String msgStr = p_Msg.getMessageString();
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
							   Thread.currentThread().getName() + "handleTimeoutEvent(): msgStr String", msgStr);

		HttpSession tmpObj = (HttpSession) sessIdSessObjTable.get(sessId);
		if (tmpObj == null) {
			if (0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "HttpRA.java",
								   Thread.currentThread().getName() + "No session Object for String", sessId);
			return false;
		}

		int eventType = 62;
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
							   Thread.currentThread().getName() + "", "Event Received from HttpResource: " + eventType);

		HttpEvent httpEvt = new HttpEvent(eventType, tmpObj,false);
		tmpObj.processEvent(httpEvt);
        httpEvt = null;
		retVal = true;
		return retVal;
	}



	/**
	 * A role of 1 makes the named server the new primary in httpTalk; any other role is only
	 * traced.
	 */
	private void handleRoleQueryReply(HttpMsg p_Msg) {
		  if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
							   Thread.currentThread().getName() + "handleRoleQueryEventEvent()", "Entering handleRoleQueryEventEvent()");

          int role =  p_Msg.getRole();
          String httpServerId =  p_Msg.getHttpServerId();
		  if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
							   Thread.currentThread().getName() + "handleRoleQueryEventEvent()",
							   "Role received is "  + role + " http serverId is " + httpServerId);

          if(role == 1) {
            //set as new primary server id
			httpTalk.setPrimaryHttpServer(httpServerId);

          }
	}

	
	/**
	 * Records the acknowledgement result on the session and wakes one thread waiting on that
	 * session object; unknown session IDs are ignored.
	 */
	private boolean handleAcknowledgement(HttpMsg p_Msg) {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
						   Thread.currentThread().getName() + "handleAcknowledgement()", "Entering handleAcknowledgement()");
		boolean retVal = false;
		int _msgPtr = 4;
		int length = 4;
		String sessId = p_Msg.getSessionId();
		boolean ack_return_code = p_Msg.getAckRetCode();
		HttpSessionImpl tmpObj = (HttpSessionImpl) sessIdSessObjTable.get(sessId);
		if (tmpObj == null) {
			return false;
		}
		// Both values are set before notify, so a thread waking from wait on this session finds
		// them already in place.
		tmpObj.setAckRetCode(ack_return_code);
		tmpObj.setAckRxedFlag();
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java",
							   Thread.currentThread().getName() + "handleAcknowledgement()",
							   "acknowledgement received for sessionId is " + sessId +
							   " acknowledgement retcode is " + ack_return_code);
		// notify may only be called while holding the object's monitor, which this block takes;
		// without it notify throws IllegalMonitorStateException.
		synchronized(tmpObj) {
		   try{
						tmpObj.notify();
		     }catch (Exception e) {
                    if(0 >= TraceServiceImpl.getCurrentLevel()){
				      traceService.trace(0,0,"HttpSession.java","handleAcknowledgement()"," Exception occurred in notifying session");
					  e.printStackTrace();
				    }
						return false;
          }
			
       }

		// retVal is never changed, so this method returns false on every path; processRcvdEvent
		// ignores the result for this opcode.
		return retVal;
	}

	
	/**
	 * Like handleAcknowledgement, but also stores the server's reply body on the session before
	 * waking the waiter.
	 */
	private boolean handleGetResponse(HttpMsg p_Msg) {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java", Thread.currentThread().getName() + "handleGetResponse()", "Entering handleGetResponse()");
		
		boolean retVal = false;
		
		// Get the Session ID and the status (i.e. success or failure)
		String sessId = p_Msg.getSessionId();
		boolean ack_return_code = p_Msg.getAckRetCode();
		
		// Retrive the session based on the session ID
		HttpSessionImpl tmpObj = (HttpSessionImpl) sessIdSessObjTable.get(sessId);
		if (null == tmpObj) {
			traceService.trace(5, -1, "HttpRA.java", Thread.currentThread().getName() + "Alex - No session Object for session ID: ", sessId);
			return false;
		}
		
		tmpObj.setAckRetCode(ack_return_code);
		tmpObj.setAckRxedFlag();
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "HttpRA.java", Thread.currentThread().getName() + "handleGetResponse()", "Session ID: " + sessId + " Status: " + ack_return_code );
		
		// Lock on the session object so that notify is called while holding its monitor
		synchronized(tmpObj) {
			try {
				// Set the response received from the HTTP server in the session
				tmpObj.setGetMsgResponse(p_Msg.getGetMsgResponse());
				
				// Notify the session that the response has been received
				tmpObj.notify();
			} catch (Exception e) {
				if(0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,0,"HttpSession.java","handleAcknowledgement()"," Exception occurred in notifying session");
					e.printStackTrace();
				}
				return false;
			}
		}
				
		return retVal;
	}

	/**
	 * Raises shutdownFlag only when active, then always shuts httpTalk, clears the shared session
	 * table and sets the state to ready, so shutdown can follow.
	 */
	public void stop() throws SleeException {
		if(0 >= TraceServiceImpl.getCurrentLevel())traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"stop()","Entering stop()....");

		if(httpRaState == 2) {
			shutdownFlag = true;
		}

        httpTalk.shutdown();

		bayTalk =  null;

		sessIdSessObjTable.clear();

		// The reference is dropped without a join; the thread ends on its own once it next checks
		// shutdownFlag.
		receiverThread =  null;

		httpRaState = 1;
		if(0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,-1,"HttpRA.java","stop()","HttpRA state changed from ACTIVE->READY");
			if (0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "HttpRA.java",
						Thread.currentThread().getName() + "stop()", "Exiting stop()....");
			return;
		}
		
	}

	/**
	 * Only legal from ready, so stop must be called first on an active adaptor; any other state
	 * throws SleeException.
	 */
	public void shutdown() throws SleeException {
		if(0 >= TraceServiceImpl.getCurrentLevel())traceService.trace(0,-1,"HttpRA.java",Thread.currentThread().getName()+"shutdown()","Entering shutdown()....");

		if(httpRaState == 1) {
			httpRaState = 3;
			if(0 >= TraceServiceImpl.getCurrentLevel())traceService.trace(0,-1,"HttpRA.java","shutdown()","HttpRA state changed from READY->STOPPED");
			if (0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "HttpRA.java",
						Thread.currentThread().getName() + "shutdown()", "Exiting shutdown()....");
			return;
		}
		else
			throw (new SleeException( "Cannot shutdown because only legal transition is READY->STOPPED"));
	}


	/**
	 * Delegates to httpTalk, so it needs initialize to have run first.
	 */
	public boolean sendToHttpRes(int msgType, byte[] msg) {
	   return httpTalk.sendToHttpRes(msgType,msg);
	}

	public void setDispRef(DispatcherImpl p_DispRef) {
          dispRef= p_DispRef;
    }

	public DispatcherImpl getDispRef() {
	   return dispRef;
    }

    public void triggerResourceAdaptorServerForSLEERecovery(int sleeID,
            boolean sleeCheckPointing) {
    }
    /**
     * Link state 3 drops the connection to that server, link state 2 reconnects only when it is
     * the attached server, and any other state is traced at level 2 and ignored.
     */
    public void connectionUpdate(String p_HttpSrvId, int p_LinkState) {
		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1,0,"HttpBayTalk.java","btConnectionUpdate()","Received a connection update for: " +
							   p_HttpSrvId  + " with link state = " + Integer.toString(p_LinkState));
		}

		if (p_LinkState == 3 ) {
			//The connection has failed. Remove it
			httpTalk.removeConnection(p_HttpSrvId);

		}
		else if (p_LinkState == 2 ){
		   //the connection has been re-established; reconnect if it is our http server
           if(true == attHttpServerId.equals(p_HttpSrvId) ){
	          if(0 >= TraceServiceImpl.getCurrentLevel())traceService.trace(0,0,"HttpRA.java","connectionUpdate()"," for subSysId = " + p_HttpSrvId);
              httpTalk.reconnectWithHttpResource(p_HttpSrvId);
		  }else{
	          if(0 >= TraceServiceImpl.getCurrentLevel())traceService.trace(0,0,"HttpRA.java","connectionUpdate()"," CONNECT FOR HTTP SERVER ID Rx: "+ p_HttpSrvId + " My Http Serve Id is: " + attHttpServerId);
		  }
		}
		else{
			if (2 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(2,0,"HttpBayTalk.java","btConnectionUpdate()","Ignoring the connection update with link state = " +  Integer.toString(p_LinkState));
			}

		}
	}
}
