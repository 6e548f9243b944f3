/*
 * Manages the BayTalk links from the HTTP resource adapter to a primary HTTP resource server and
 * an optional secondary one. The constructors register a receive queue for the adapter's own
 * object id. start() then opens each link, records links whose link state is 2 in
 * m_HttpResConnMap, sends each a role query, and picks the first one up as currConnHandle.
 * removeConnection, reconnectWithHttpResource and setPrimaryHttpServer keep the map,
 * primConnHandle, secConnHandle and currConnHandle consistent as peers go down, come back or
 * report their role. sendToHttpRes writes to the current link only, while sendToAllHttpRes writes
 * to every configured link.
 */
package com.torreren.bayprocessor.slee.httpra;

import com.torreren.bayprocessor.baytalk.BTkConnHandle;
import com.torreren.bayprocessor.baytalk.BTkInterface;
import com.torreren.bayprocessor.baytalk.BTkReceiverQueue;
import com.torreren.bayprocessor.baytalk.ObjectId;
import com.torreren.bayprocessor.baytalk.btMessage;
import com.torreren.bayprocessor.slee.ccmproxy.Utilities;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.util.HashMap;

public class HttpBayTalk {

   String m_httpRAId;
   String m_primHttpResId;
   String m_secHttpResId;

   /**
    * The owning adapter, passed to each btConnHandlerImpl so that connection events for a server
    * reach it.
    */
   HttpRA m_httpRA;
   BTkReceiverQueue m_httpRAEventQueue;
   BTkInterface m_BayTalk;
   /**
    * primConnHandle and secConnHandle are non-null only while that server's link is recorded in
    * m_HttpResConnMap. currConnHandle is one of them, or null, and is the only link sendToHttpRes
    * uses.
    */
   BTkConnHandle  primConnHandle;
   BTkConnHandle  secConnHandle;
   BTkConnHandle  currConnHandle;

   btConnHandlerImpl m_primHttpResHandler;
   btConnHandlerImpl m_secHttpResHandler;

   ObjectId m_selfId;
   ObjectId m_primObjId;
   ObjectId m_secObjId;

   //For traces
   TraceService m_traceService;

   //Map which maps the connection handle for each http Server
   //HttpResId = key and BTkConnHandle = value
   private HashMap m_HttpResConnMap;
   /**
    * True in single-server mode. Only sendToAllHttpRes reads it, to decide whether both links must
    * be up.
    */
   boolean non_ft;

   public HttpBayTalk(HttpRA RARef,String RAId,String attHttpResId, BTkInterface BayTalk, TraceService traceService) {
      m_httpRAId = RAId;
      m_primHttpResId = attHttpResId;

      m_httpRA = RARef;
      m_BayTalk = BayTalk;
      m_traceService = traceService;
      m_HttpResConnMap = new HashMap();

      // Built from the adapter id plus the same suffix used for the peer ids. Every outgoing
      // message carries this component id as its source.
      m_selfId = new ObjectId(m_httpRAId + "." + 51);
      m_primObjId = new ObjectId(m_primHttpResId + "." + 51);
      currConnHandle = null;
      // The queue returned here is the one receiveEvent feeds and shutdown deregisters.
      m_httpRAEventQueue = m_BayTalk.registerMessageReceiver(m_selfId);
      // This constructor has no secondary, so m_secHttpResId stays null and start() never tries a
      // second link.
      non_ft = true;
      m_secHttpResId = null;
      secConnHandle = null;
   }
   public HttpBayTalk(HttpRA RARef,String RAId,String primHttpResId,String secHttpResId,
                      BTkInterface BayTalk, TraceService traceService) {
      m_httpRAId = RAId;
      m_primHttpResId = primHttpResId;
      m_secHttpResId = secHttpResId;
      m_httpRA = RARef;
      m_BayTalk = BayTalk;
      m_traceService = traceService;
      m_HttpResConnMap = new HashMap();

      m_selfId = new ObjectId(m_httpRAId + "." + 51);
      m_primObjId = new ObjectId(m_primHttpResId + "." + 51);
      m_secObjId = new ObjectId(m_secHttpResId + "." + 51);
      currConnHandle = null;
      m_httpRAEventQueue = m_BayTalk.registerMessageReceiver(m_selfId);
      // Only the literal "0" selects single-server mode. m_secHttpResId still holds "0", not null,
      // so start() and the reconnect and role methods still treat it as a secondary id.
      non_ft = ("0".equals(secHttpResId));
   }
   public void start() {
	  // Placeholder value; it is overwritten by getLinkState() before it is tested.
	  int connState = 3;
	  //Wait before opening the connections
	  try {
		  // Fixed five-second delay before any link is attempted. An interrupt only shortens the
		  // wait and is otherwise ignored.
		  Thread.sleep(5000);
	  }catch(InterruptedException e) {}
      /////Open  Connection with the Primary Httpup Server
      m_primHttpResHandler = new btConnHandlerImpl(m_primHttpResId, m_httpRA);
      // A null result means no handle at all. Only that case registers an incoming watcher (the
      // else branch) instead of recording a link.
      primConnHandle = m_BayTalk.openConnection(m_selfId, m_primObjId);
      if (primConnHandle != null) {
         primConnHandle.setConnectionHandler(m_primHttpResHandler);
         connState = primConnHandle.getConnState().getLinkState();
         // Only link state 2 counts as success. Any other state drops the handle without a map
         // entry or a watcher.
         if (connState == 2) {
            m_traceService.trace(1,0,
                                "HttpBayTalk.java","start()","Successfully opened connection with DSId: " + m_primHttpResId);
            //Put the connection handle for this httpResId
            m_HttpResConnMap.put(m_primHttpResId,primConnHandle);
            // The role query goes out only on links that are up, right after they are added to the
            // map.
            sendRoleQuery(primConnHandle);
            // The primary is opened first, so when both links come up the primary becomes current
            // and the secondary check below leaves it alone.
            if(currConnHandle == null) {
               currConnHandle = primConnHandle;
            }
         } else {
            primConnHandle = null;
            m_traceService.trace(5,0,
                                "HttpBayTalk.java","start()","OPEN CONNECTION FAILED WITH DSId: " + m_primHttpResId);
         }
      }
      else {
         m_BayTalk.registerIncomingWatcher(m_primObjId.getComponentId(), m_primHttpResHandler);
      }

      // Skipped only for the single-server constructor, where m_secHttpResId is null.
      if (m_secHttpResId != null) {
	     //Open  Connection with the Secondary Httpup Server
	     m_secHttpResHandler = new btConnHandlerImpl(m_secHttpResId, m_httpRA);
	     secConnHandle = m_BayTalk.openConnection(m_selfId, m_secObjId);

	     if (secConnHandle != null) {
	        secConnHandle.setConnectionHandler(m_secHttpResHandler);
	        connState = secConnHandle.getConnState().getLinkState();
	        if (connState == 2) {
	           m_traceService.trace(1,0,
	                                "HttpBayTalk.java","start()","Successfully opened connection with DSId: " + m_secHttpResId);
	           //Put the connection handle for this httpResId
	           m_HttpResConnMap.put(m_secHttpResId,secConnHandle);
	           sendRoleQuery(secConnHandle);
	           if(currConnHandle == null) {
	              // The secondary becomes current only when the primary link did not come up.
	              currConnHandle = secConnHandle;
	           }
	        } else {
	           secConnHandle = null;
	           m_traceService.trace(5,
	                                0,
	                                "HttpBayTalk.java","start()","OPEN CONNECTION FAILED WITH DSId: " + m_secHttpResId);
	        }
	     }
	     else {
	        m_BayTalk.registerIncomingWatcher(m_secObjId.getComponentId(), m_secHttpResHandler);
	     }
      }
   }
   /**
    * Forgets a server's link so sends stop using it, and moves the current link to the other
    * server. Ids not in the map are only traced.
    */
   public void removeConnection(String HttpResId){
      //Remove entry from the Map
      if ( 1 >= TraceServiceImpl.getCurrentLevel()) {
         m_traceService.trace(1,1,
                              "HttpBayTalk.java","removeHttpResConnection()","connection removed for HttpResId: " + HttpResId);
      }
      if(!m_HttpResConnMap.containsKey(HttpResId)){
         if ( 2 >= TraceServiceImpl.getCurrentLevel()) {
            m_traceService.trace(2,
                                1,
                                "HttpBayTalk.java","removeHttpResConnection()","Non-existent Entry for HttpResId: " + HttpResId);
         }
      } else {
         // Ids are matched by exact string comparison against the configured primary, then the
         // secondary.
         if(m_primHttpResId.compareTo(HttpResId) == 0) {
            if ( 2 >= TraceServiceImpl.getCurrentLevel()) {
               m_traceService.trace(2,
                                    1,
                                    "HttpBayTalk.java","removeHttpResConnection()","Primary HttpRes is down,HttpResId: " + HttpResId);
            }
            primConnHandle = null;
            //Set SecConnHandle as current
            currConnHandle = secConnHandle;
         } else if((m_secHttpResId != null) && (m_secHttpResId.compareTo(HttpResId) == 0)) {
            if ( 2 >= TraceServiceImpl.getCurrentLevel()) {
               m_traceService.trace(2,
                                    1,
                                    "HttpBayTalk.java","removeHttpResConnection()","Sec HttpRes is down,HttpResId: " + HttpResId);
            }
            secConnHandle = null;
            //Set primConnHandle as current
            currConnHandle = primConnHandle;
         }
         // The map entry is removed even when the id matches neither configured server.
         m_HttpResConnMap.remove(HttpResId);
      }
   }
   /**
    * Reopens the link to one configured server, but only when it has no map entry, so
    * removeConnection must have run for a server whose link was up. An id that already has an
    * entry is only traced, and an unknown id does nothing.
    */
   public void reconnectWithHttpResource(String httpServerId) {
      if ( 1 >= TraceServiceImpl.getCurrentLevel()) {
         m_traceService.trace(1,1,
                              "HttpBayTalk.java","reconnectWithHttpResource()","reconnect request for httpServerId:" + httpServerId);
      }
      BTkConnHandle tmpConnHandle;
      ObjectId tmpSelfId;
      ObjectId tmpPeerId;
      if(!m_HttpResConnMap.containsKey(httpServerId)){
         if ( 1 >= TraceServiceImpl.getCurrentLevel()) {
            m_traceService.trace(1,
                                 1,
                                 "HttpBayTalk.java","reconnectWithHttpRes()","Entry does not exist for httpServerId: " + httpServerId);
         }
         if(m_primHttpResId.compareTo(httpServerId) == 0){
            if ( 2 >= TraceServiceImpl.getCurrentLevel()) {
               m_traceService.trace(2,
                                    1,
                                    "HttpBayTalk.java","reconnectWithHttpRes()","Reconnecting with primary httpServer, httpServerId: " + httpServerId);
            }
            // The handler created in start() is reused when present, so the same handler object
            // serves the old and the new link.
            if(m_primHttpResHandler == null) {
               m_primHttpResHandler = new btConnHandlerImpl(m_primHttpResId, m_httpRA);
            }
            // Same id value as m_selfId, built again here.
            tmpSelfId = new ObjectId(m_httpRAId + "." + 51);
            tmpPeerId = new ObjectId(m_primHttpResId + "." + 51);
            tmpConnHandle = m_BayTalk.openConnection(tmpSelfId, tmpPeerId);
            // The old handle is cleared before the outcome is known. If this attempt fails,
            // primConnHandle stays null and the server stays out of the map, so a later call can
            // retry.
            primConnHandle = null;
            if ( tmpConnHandle != null) {
               tmpConnHandle.setConnectionHandler(m_primHttpResHandler);
               int connState = 3;
               connState = tmpConnHandle.getConnState().getLinkState();
               if (connState == 2) {
                  m_traceService.trace(1,
                                       0,
                                         "HttpBayTalk.java","reconnectWithHttpRes()",
                                                "Successfully opened connection with httpServerId: " + m_primHttpResId);
                  // On success only the primary handle and the map are restored. currConnHandle is
                  // left as removeConnection set it, and in this class only setPrimaryHttpServer
                  // moves it back.
                  primConnHandle = tmpConnHandle;
                  m_HttpResConnMap.put(m_primHttpResId, primConnHandle);
                  sendRoleQuery(primConnHandle);
                  if ( 1 >= TraceServiceImpl.getCurrentLevel()) {
                     m_traceService.trace(1,
                                          1,
                                         "HttpBayTalk.java","reconnectWithHttpResource()","currConnHandle is " + currConnHandle );
                   }
               } else {
                  tmpConnHandle = null;
                  m_traceService.trace(5,
                                       0,
                                       "HttpBayTalk.java","reconnectWithHttpRes()","OPEN CONNECTION FAILED WITH httpServerId: " + m_primHttpResId);
               }
            } else {
               // No handle was returned, so the handler is registered as the incoming watcher for
               // the primary's component id, as in start().
               m_BayTalk.registerIncomingWatcher(tmpPeerId.getComponentId(), m_primHttpResHandler);
            }
         } else if((m_secHttpResId != null) && m_secHttpResId.compareTo(httpServerId) == 0){
            if ( 2 >= TraceServiceImpl.getCurrentLevel()) {
               m_traceService.trace(2,
                                    1,
                                    "HttpBayTalk.java","reconnectWithHttpRes()","Reconnecting with Sec httpServer, httpServerId: " + httpServerId);
            }
            if (m_secHttpResHandler == null) {
               m_secHttpResHandler = new btConnHandlerImpl(m_secHttpResId, m_httpRA);
            }
            tmpSelfId = new ObjectId(m_httpRAId + "." + 51);
            tmpPeerId = new ObjectId(m_secHttpResId + "." + 51);
            tmpConnHandle = m_BayTalk.openConnection(tmpSelfId, tmpPeerId);
            // Mirrors the primary branch: the old secondary handle is cleared first and stays null
            // on any failure.
            secConnHandle = null;
            if (tmpConnHandle != null) {
               tmpConnHandle.setConnectionHandler(m_secHttpResHandler);
               int connState = 3;
                connState = tmpConnHandle.getConnState().getLinkState();
                if (connState == 2) {
                  m_traceService.trace(1,0,
                                       "HttpBayTalk.java","reconnectWithHttpRes()","Successfully opened connection with httpServerId: " + m_secHttpResId);
                  secConnHandle = tmpConnHandle;
                  m_HttpResConnMap.put(m_secHttpResId, secConnHandle);
                  sendRoleQuery(secConnHandle);
               } else {
                  tmpConnHandle = null;
                  m_traceService.trace(5,0,
                                       "HttpBayTalk.java","reconnectWithHttpRes()","OPEN CONNECTION FAILED WITH httpServerId: " + m_secHttpResId);
               }
            } else {
               m_BayTalk.registerIncomingWatcher(tmpPeerId.getComponentId(), m_secHttpResHandler);
            }
         }
      }  else {
         m_traceService.trace(2,1,
                              "HttpBayTalk.java","reconnectWithHttpRes()","ENTRY ALREADY EXISTS FOR httpServerId: " + httpServerId);
      }
   }
   /**
    * Sends one message on the current link. It returns true only when a current link exists and
    * sendMessage does not throw; every exception is caught, traced and reported as false.
    */
   public boolean sendToHttpRes(int opcode, byte[] mesg) {
      try{
    	  if ( 3 >= TraceServiceImpl.getCurrentLevel()) {
    	     m_traceService.trace(3,
				                   0,
				                   "HttpBayTalk.java","sendToHttpRes()","sending message to HttpRes message is " + new String(mesg));
    	  }
         if (currConnHandle != null) {
            int msglen = mesg.length;

            // The message length always equals the full array length, so the whole buffer is sent
            // from offset zero.
            m_BayTalk.sendMessage(currConnHandle, (short) 51, m_selfId.getComponentId(),
                                  msglen, mesg, 0, 0);
            if ( 3 >= TraceServiceImpl.getCurrentLevel()) {
               m_traceService.trace(3,
                                    0,
                                    "HttpBayTalk.java","sendToHttpRes()","Message sent to HttpRes: " + currConnHandle.getPeerID().getComponentId());
            }
            return true;
         }
         else{
        	 if ( 3 >= TraceServiceImpl.getCurrentLevel()) {
        	    m_traceService.trace(3,
        			              0,
				                   "HttpBayTalk.java","sendToHttpRes()","NO ACTIVE Httpup Server");
        	 }
         }
      }catch(Exception ex){
	     if ( 0 >= TraceServiceImpl.getCurrentLevel()) {
	        m_traceService.trace(0,
		                      -1,
			                  "HttpBayTalk.java","sendToHttpRes()","send Failed to HttpRes");
	     }
      }
      return false;
   }
   /**
    * Broadcasts a message to every configured server, and throws when a required link is down or a
    * send fails. The caller must handle the exception, since nothing is sent once a check fails.
    */
   public void sendToAllHttpRes(int opcode, byte[] mesg) throws Exception {
      try{
    	  if ( 3 >= TraceServiceImpl.getCurrentLevel()) {
    	     m_traceService.trace(3,
                                    0,
                                    "HttpBayTalk.java","sendToAllHttpRes()","sending message to HttpRes message is " + new String(mesg));
    	  }
             // In redundant mode both links must be up. If either handle is null, the exception is
             // thrown before anything is sent.
             if (false==non_ft){
                if( (null == primConnHandle) || (null==secConnHandle) ){
		    if ( 3 >= TraceServiceImpl.getCurrentLevel()) {
                        m_traceService.trace(0,
                                             0,
                                             "HttpBayTalk.java","sendToAllHttpRes()","All Http Server are not ACTIVE");
                    }
                    throw new Exception("All Http Servers are not ACTIVE");
                  }
            int msglen = mesg.length;
            // The primary is written first. If the secondary send then throws, the primary has
            // already received the message.
            m_BayTalk.sendMessage(primConnHandle, (short) 51, m_selfId.getComponentId(),
                                  msglen, mesg, 0, 0);
             if ( 3 >= TraceServiceImpl.getCurrentLevel()) {
                m_traceService.trace(0,
                                     0,
                                     "HttpBayTalk.java","sendToAllHttpRes()","Message sent to Primary HttpRes: " + primConnHandle.getPeerID().getComponentId());
            }
	    m_BayTalk.sendMessage(secConnHandle, (short) 51, m_selfId.getComponentId(),
                                  msglen, mesg, 0, 0);
             if ( 0 >= TraceServiceImpl.getCurrentLevel()) {
                m_traceService.trace(0,
                                     0,
                                     "HttpBayTalk.java","sendToAllHttpRes()","Message sent to Secondary HttpRes: " + secConnHandle.getPeerID().getComponentId());
            }

            }
            else {
                // In single-server mode only the primary link is checked and used.
                if(null == primConnHandle){
		    if ( 3 >= TraceServiceImpl.getCurrentLevel()) {
                        m_traceService.trace(0,
                                             0,
                                             "HttpBayTalk.java","sendToAllHttpRes()","Httpup Server is not ACTIVE");
                    }
                    throw new Exception("Http Server is not ACTIVE");
		}
           int msglen = mesg.length;
           m_BayTalk.sendMessage(primConnHandle, (short) 51, m_selfId.getComponentId(),
                                 msglen, mesg, 0, 0);
            if ( 3 >= TraceServiceImpl.getCurrentLevel()) {
               m_traceService.trace(0,
                                    0,
                                    "HttpBayTalk.java","sendToAllHttpRes()","Message sent to HttpRes: " + primConnHandle.getPeerID().getComponentId());
           }
            }
      }catch(Exception ex){
	      if ( 5 >= TraceServiceImpl.getCurrentLevel()) {
	         m_traceService.trace(0,
		                             -1,
			                         "HttpBayTalk.java","sendToAllHttpRes()","send Failed to HttpRes");
	      }
              // The exception is rethrown after tracing, so the caller sees both the "not ACTIVE"
              // cases and send failures.
              throw ex;
      }
   }

   /**
    * Asks the peer on the given link for its role with a fixed 8-byte message. Any failure,
    * including a non-numeric adapter id, is traced and swallowed, so the caller cannot tell it
    * failed.
    */
   public void sendRoleQuery(BTkConnHandle p_ConnHandle) {
      try {
         if ( 1 >= TraceServiceImpl.getCurrentLevel()) {
            m_traceService.trace(1,
                                 0,
                                 "HttpBayTalk.java","sendRoleQuery()","role query HttpRes Server");
         }
         // Layout: bytes 0 to 3 hold HTTP_SERVER_ROLE_QUERY_MSG, bytes 4 to 7 hold the adapter id
         // parsed as an int.
         byte[] roleBuff = new byte[8];
         int msgLen = 8;
         // Throws NumberFormatException when m_httpRAId is not a decimal integer. The catch below
         // absorbs it, and no query is sent.
         int sleeId = new Integer(m_httpRAId).intValue();
         Utilities.convertIntToByteArray(HttpMsg.HTTP_SERVER_ROLE_QUERY_MSG,roleBuff,0,4);
         Utilities.convertIntToByteArray(sleeId,roleBuff,4,4);
         m_traceService.trace(1,
                              0,
                              "HttpBayTalk.java","sendRoleQuery()","Sending roleQuery to HttpServer: " + p_ConnHandle.getPeerID().getComponentId());
         m_BayTalk.sendMessage(p_ConnHandle, (short) 51, m_selfId.getComponentId(),
                               msgLen, roleBuff, 0, 0);
      }catch(Exception ex) {
         if ( 0 >= TraceServiceImpl.getCurrentLevel()) {
            m_traceService.trace(0,
                                 -1,
                                 "HttpBayTalk.java","sendRoleQuery()","send Failed to HttpServer");
         }
      }
   }

   /**
    * Makes the named server's link current, but only if it is in the map and its handle is
    * non-null. Unknown ids are traced and change nothing.
    */
   public void setPrimaryHttpServer(String httpServerId) {
      if ( 1 >= TraceServiceImpl.getCurrentLevel()) {
         m_traceService.trace(1,1,
                              "HttpBayTalk.java","setPrimaryHttpServer()","HttpServer In Primary Role:" + httpServerId);
      }
      if(!m_HttpResConnMap.containsKey(httpServerId)){
         m_traceService.trace(5,
                             1,
                             "HttpBayTalk.java","setPrimaryHttpServer()","NON-EXISTENT ENTRY FOR httpServerId: " + httpServerId);
      } else {
         if(m_primHttpResId.compareTo(httpServerId) == 0) {
            if(primConnHandle != null) {
               currConnHandle = primConnHandle;
            }
         } else if((m_secHttpResId != null) && (m_secHttpResId.compareTo(httpServerId) == 0)) {
            if(secConnHandle != null) {
               currConnHandle = secConnHandle;
            }
         }
      }
   }

   //Returns 1 when the server's connection is the current one, otherwise 0
   public int getHttpServerRole(String httpServerId) {
      // Stays 0 for ids missing from the map or matching neither configured server.
      int retVal = 0;
      if ( 1 >= TraceServiceImpl.getCurrentLevel()) {
         m_traceService.trace(1,1,
                              "HttpBayTalk.java","getHttpServerRole()","Get the HttpServer role for: " + httpServerId);
      }
      if(!m_HttpResConnMap.containsKey(httpServerId)){
         m_traceService.trace(2,
                             1,
                             "HttpBayTalk.java","getHttpServerRole()","NON-EXISTENT ENTRY FOR httpServerId: " + httpServerId);
      } else {
         if(m_primHttpResId.compareTo(httpServerId) == 0) {
            // Compares handle references, not ids, so the result is 1 only when this server's own
            // handle object is the current one.
            if(primConnHandle == currConnHandle) {
               retVal = 1;
            }
         } else if((m_secHttpResId != null) && (m_secHttpResId.compareTo(httpServerId) == 0)) {
            if(secConnHandle == currConnHandle) {
               retVal = 1;
            }
         }
      }
      return retVal;
   }

   /**
    * Passes an incoming message to the queue registered in the constructor.
    */
   public void receiveEvent(btMessage message) {
      m_httpRAEventQueue.receive(message);
   }

   /**
    * Leaves the queue null, so receiveEvent must not be called after this.
    */
   void shutdown() {
      m_BayTalk.deregisterMessageReceiver(m_httpRAEventQueue);
      m_httpRAEventQueue = null;
   }

}
