/*
 * Keeps one connection record per configured CCM id, each holding a BayTalk handle plus a send
 * version and a receive version, and guards all records with one lock. The constructor registers
 * this object as the version handler under 4000 and registers a message receiver for its own id.
 * start then opens connections only for ids whose component state is 1. addNewCCMConnection opens
 * a link, stores its handle and records the negotiated send version, while the negotiateVersion
 * callback records the receive version. Sends go out only when the send version is 1, and shutdown
 * deregisters the receiver and then closes every connection.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.baytalk.BTkConnHandle;
import com.torreren.bayprocessor.baytalk.BTkConnHandlerInf;
import com.torreren.bayprocessor.baytalk.BTkInterface;
import com.torreren.bayprocessor.baytalk.BTkReceiverQueue;
import com.torreren.bayprocessor.baytalk.BTkVersionHandlerInf;
import com.torreren.bayprocessor.baytalk.ObjectId;
import com.torreren.bayprocessor.baytalk.VersionSet;
import com.torreren.bayprocessor.baytalk.btMessage;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.VersionMgr;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.util.Calendar;

class bpFTClient implements BTkVersionHandlerInf {

 
     /**
      * Per-id state; both versions start at 0, so isVersionNegotiated stays false until both
      * negotiation directions have stored 1, and handle stays null until a connection is opened.
      */
     private class HandleHolder {
	   public int ccmId;
	   public BTkConnHandle handle;
	   public int recvVersion,sendVersion;
	 
	 public HandleHolder(int inCCMId) {
	      ccmId   = inCCMId;
	      handle  = null;
	      sendVersion=0;
	      recvVersion = 0;
	  }
	}

	 /**
	  * Holds only version 1 once the constructor runs; it is offered in both directions, to peers
	  * through _bayTalk.negotiateVersion and against peer offers in negotiateVersion.
	  */
	 private VersionSet _versionSet = new VersionSet();
	public TraceService traceService;
	 
	private ObjectId _selfId;
	private BTkInterface _bayTalk;
	private BTkReceiverQueue _eventQueue;
	private BTkConnHandlerInf _connHandlerInf;
	private HandleHolder _handles[];
	/**
	 * Every read and write of a holder's fields goes through this one monitor; the _handles array
	 * itself is filled once in the constructor and never resized.
	 */
	private Object _lock = new Object();
	
	/**
	 * The length of ccmId fixes how many holders exist; any id not in that array is later rejected
	 * by the setters and getHandle with IllegalAccessException.
	 */
	bpFTClient(bpCCMP ccmp, int ccmpId, int[] ccmId,
			BTkInterface bayTalk,TraceService traceService)
	{
		_versionSet.addVersion(1);
		VersionMgr.getInstance().register(4000, this);
		this.traceService=traceService;
		// Own endpoint id is the CCMP id followed by ".10", for example ccmpId 7 gives "7.10";
		// peers are addressed in the same form.
		_selfId = new ObjectId(""+ccmpId+".10");
		_bayTalk = bayTalk;
		_connHandlerInf = new btConnHandlerImpl(ccmp,traceService);

		_handles = new HandleHolder[ccmId.length];
		for (int idx = 0; idx < ccmId.length; idx++) {
			_handles[idx] = new HandleHolder(ccmId[idx]);
		}
		// The queue returned here is the one receiveEvent reads from and shutdown deregisters.
		_eventQueue = _bayTalk.registerMessageReceiver(_selfId);
	}
	
	/**
	 * Linear scan, so with duplicate ids in the array the first match wins. Returns null for an id
	 * that is configured but not connected and throws only for an unknown id, a difference callers
	 * rely on.
	 */
	BTkConnHandle getHandle(int ccmId) throws IllegalAccessException{
		synchronized (_lock) {
			for (int idx = 0; idx < _handles.length; idx++) {
				if (ccmId == _handles[idx].ccmId)
					return _handles[idx].handle;
			}
			throw new IllegalAccessException(
				"CCMID " + ccmId + " Not configured");
		}
	}
	
	void setHandle(int ccmId, BTkConnHandle handle) throws IllegalAccessException{
		synchronized (_lock) {
			for (int idx = 0; idx < _handles.length; idx++) {
				if (ccmId == _handles[idx].ccmId) {
					_handles[idx].handle = handle;
					return;
				}
			}
			throw new IllegalAccessException(
				"CCMID " + ccmId + " Not configured");
		}
	}
	
	void setSendVersion(int ccmId, int version) throws IllegalAccessException{
		traceService.trace(1,1,
				   "bpFTClient.java","setSendVersion","IN: CCMID = "+
				   ccmId+" Version = "+version);
		synchronized (_lock) {
			for (int idx = 0; idx < _handles.length; idx++) {
				if (ccmId == _handles[idx].ccmId) {
					_handles[idx].sendVersion = version;
					return;
				}
			}
			throw new IllegalAccessException(
				"CCMID " + ccmId + " Not configured");
		}
	}
	
	/**
	 * Unlike the setters, an unknown id yields 0 rather than an exception, so sendToCCM and
	 * isVersionNegotiated treat it the same as an id whose version was never negotiated.
	 */
	int getSendVersion(int ccmId) throws IllegalAccessException {
		synchronized (_lock) {
			for (int idx = 0; idx < _handles.length; idx++) {
				if (ccmId == _handles[idx].ccmId) {
					return _handles[idx].sendVersion;
				}
			}
			return 0;
		}
	}
	
	void setRecvVersion(int ccmId, int version) throws IllegalAccessException{
		traceService.trace(1,1,
			   "bpFTClient.java","setRecvVersion","IN: CCMID = "+
				   ccmId+" Version = "+version);
		synchronized (_lock) {
			for (int idx = 0; idx < _handles.length; idx++) {
				if (ccmId == _handles[idx].ccmId) {
					_handles[idx].recvVersion = version;
					return;
				}
			}
			throw new IllegalAccessException(
				"CCMID " + ccmId + " Not configured");
		}
	}
	
	int getRecvVersion(int ccmId) throws IllegalAccessException {
		synchronized (_lock) {
			for (int idx = 0; idx < _handles.length; idx++) {
				if (ccmId == _handles[idx].ccmId) {
					return _handles[idx].recvVersion;
				}
			}
			return 0;
		}
	}
	



    public void start()
    {
	traceService.trace( 5,1,
			    "bpFTClient.java"," start()"," number of CCMId's whose component state is looked up in SleeProvider is : " +_handles.length );
	for (int idx = 0; idx < _handles.length; idx++)
	    {

		    // The SleeProvider is queried with the id as a decimal string, so id 5 is looked up as
		    // "5"; only a state of exactly 1 opens a connection.
		    if(SleeInternalContext.getSleeProvider().getComponentState(""+_handles[idx].ccmId) == 1)
		        {
 			    addNewCCMConnection(_handles[idx].ccmId);
			    // The incoming watcher is registered whether or not addNewCCMConnection returned 0
			    // or -1.
			    _bayTalk.registerIncomingWatcher(_handles[idx].ccmId,_connHandlerInf);
 		        }
	     }
    }
    /*****************************************************
     *  BTkVersionHandlerInf methods
     *****************************************************/

    public int negotiateVersion(ObjectId peer,VersionSet versions){
	        // Called by BayTalk when a peer negotiates with us; the peer's component id selects
	        // the holder whose receive version is stored. If the peer is not configured,
	        // setRecvVersion throws, nothing is stored and 0 is returned.
	        int ret;
	       traceService.trace(1,1,
			   "bpFTClient.java","negotiateVersion","IN");
               try{
	         ret = versions.findVersion(_versionSet);
		 setRecvVersion(peer.getComponentId(),ret);
		 traceService.trace(1,1,
				   "bpFTClient.java","negotiateVersion","OUT");
                 return ret;
               }catch(Exception exp) {
		 exp.printStackTrace();
		  return 0;
	       }

      }
	
   	/**
   	 * Returns -1 when an existing handle already reports link state 2 or when opening fails, and 0
   	 * on success. An unknown id is not rejected up front because the getHandle exception is
   	 * swallowed; setHandle then throws, which takes the failure path below.
   	 */
   	public int addNewCCMConnection(int inccmId) {

        	traceService.trace( 5,1,
				    "bpFTClient.java","addNewCCMConnection()" ,
				    "Attempting to add a connection with ccm with id "+inccmId );

                BTkConnHandle handle = null;
		try{
		  handle = getHandle(inccmId);
		} catch(Exception e){}


	    	if(handle != null && 
	           handle.getConnState().getLinkState() == 2){
                   traceService.trace(5,1,
                                      "bpFTClient.java","addNewCCMConnection",
                                       "Handle for CCMId "+inccmId+" already exists!! So ignoring");
                  return -1;
                }

                // Peer endpoint is built like our own, so id 5 gives "5.10".
                ObjectId peerId = new ObjectId(""+inccmId+".10");

		// Try opening a new connection
		handle = _bayTalk.openConnection(_selfId, peerId);
                try {
			// Turning a null handle into an exception sends it through the same failure path as
			// every other opening error.
			if (handle == null) throw new java.net.ConnectException("No BayTalk connection to " + peerId);
	        	handle.setConnectionHandler(_connHandlerInf);
                        setHandle(inccmId,handle);

                        // 4000 matches the number this object registered under with VersionMgr in
                        // the constructor.
                        ObjectId id = new ObjectId(inccmId,4000);
                        traceService.trace(1,1,
                                   "bpFTClient.java","addNewCCMConnection",
                  	           "Going to negotiateVersion with CCMID = "+inccmId);

                        int ret = _bayTalk.negotiateVersion(id,_versionSet);

                      traceService.trace(1,1,
				   "bpFTClient.java","addNewCCMConnection",
                  	           "Received negotiateVersion with CCMID = "+inccmId+" as Version = "+ret);
		      	// sendToCCM refuses to send unless the value stored here is 1.
		      	setSendVersion(inccmId,ret);
		} catch(Exception exp) {
                        exp.printStackTrace();
			traceService.trace(5,1,
					   "bpFTClient.java","addNewConnection()",
					   "Error opening conn to "+inccmId+" "+exp);
			// On any failure link state 3 is reported through the same handler BayTalk calls,
			// which forwards it to bpCCMP.btConnectionUpdate.
			_connHandlerInf.connectionUpdate(inccmId,3);

                        return -1;
		}
	       return 0;
	}

   	/**
   	 * Closes and then clears the handle; if closeConnection or the lookup throws, the exception is
   	 * only traced and the stored handle is left unchanged.
   	 */
   	void removeCCMConnection(int ccmId) {

           traceService.trace(5,1,
				"bpFTClient.java","removeCCMConnection()" ,
				"Attempting to remove connection with ccm with id "+ccmId );

	   try {

          	BTkConnHandle handle = getHandle(ccmId);

		_bayTalk.closeConnection( handle);

         	setHandle(ccmId,null);
         }catch(Exception exp) {
		exp.printStackTrace();
           	traceService.trace(5,1,
				"bpFTClient.java","removeCCMConnection()","Exception while removing "+ccmId+" "+exp);
         }

	}

        /**
         * Only checks that a handle is stored, not its link state; an unknown id returns false.
         */
        public boolean isCCMAlive(int ccmId) {

	 boolean isAlive=true;

	 try {

          	BTkConnHandle handle = getHandle(ccmId);

                if(handle == null)
                  isAlive=false;

          } catch(Exception ex) {

 			 isAlive=false;

          }

          return isAlive; 	       	
       }

	/**
	 * Errors never reach the caller: the NullPointerException thrown for a missing handle is
	 * caught by this method's own catch block and only traced, like a failed send.
	 */
	void sendToCCM(byte[] packet, int msglen, int ccmId)
	{

	    try {
			// Checking the level first avoids building the trace string when level 3 tracing is
			// off.
			if(3 >= TraceServiceImpl.getCurrentLevel())
		        traceService.trace( 3,0,
					    "bpFTClient.java","sendToCCM()"," PERF: name: MsgFrom-CCMP-to-FTLOGGER start " );
		BTkConnHandle handle = getHandle(ccmId);

		if(handle == null) {

 			traceService.trace(5,-1,
					   "FTClient.java","sendToCCM()","Null connection handle for ccmId="+ccmId +". Throwing NullPointer Exception");
			throw new NullPointerException("Null connection handle");
		}				

		int sendVersion=getSendVersion(ccmId);

		// Any send version other than 1, including the 0 left when negotiation never ran, drops
		// the packet silently apart from the trace.
		if (sendVersion != 1){

	   		if(0 >= TraceServiceImpl.getCurrentLevel())
	   			traceService.trace( 0,-1, 
                                    "FTClient.java",Thread.currentThread().getName()+"sendToCCM()","Incompatible version for "+ccmId	);
		return;
		}

		// Sends msglen bytes of packet starting at offset 0, tagged with the negotiated send
		// version.
		_bayTalk.sendMessage(handle,(short)1,
                          (short) 3,msglen,packet,0,sendVersion);

		if(0 >= TraceServiceImpl.getCurrentLevel())
	   			traceService.trace( 0,-1, 
                                    "FTClient.java",Thread.currentThread().getName()+"sendToCCM()","sent succesfully to CCMId "+ccmId	);
	    } catch(Exception e) {
			e.printStackTrace();
			traceService.trace( 5,-1, 
					    "FTClient.java","sendToCCM()","send failure to CCMId="+ccmId+" exception="+e.getMessage());
	    }

		       
	}

	/**
	 * Sends to each configured id in array order; because sendToCCM swallows its own errors, one
	 * failing id does not stop the rest.
	 */
	void sendToAllCCM(byte[] packet, int msglen)
	{

		if(0 >= TraceServiceImpl.getCurrentLevel())
	      		 traceService.trace( 0,-1,
                            "FTClient.java","sendToAllCCM()","IN. # of CCM's to send to is :"+_handles.length);

	    for (int idx = 0; idx < _handles.length; idx++) {
		sendToCCM(packet, msglen, _handles[idx].ccmId);
	    }
	}


	/**
	 * Fills the given array from the receiver queue and passes back the queue's return value
	 * unchanged.
	 */
	int receiveEvent(btMessage[] message)
	{
		return _eventQueue.receive(message);
	}

	void shutdown()
	{
	    traceService.trace( 5,-1, "FTClient.java",
                            "shutdown()","ShutDown Called" );

	    System.out.println("bpFTClient.java:shutdown() called at=" +
                               Calendar.getInstance().getTime().toString());
		Throwable itr = new Throwable();
		itr.printStackTrace();
	    // The receiver is deregistered before any connection is closed; each close then runs
	    // through removeCCMConnection, so one failure does not stop the others.
	    _bayTalk.deregisterMessageReceiver(_eventQueue);
	    for (int idx = 0; idx < _handles.length; idx++) {
		removeCCMConnection(_handles[idx].ccmId);
		
	    }
	}
	
	/**
	 * True only when both the send and the receive version equal 1; an unknown id reads as 0 in
	 * both and gives false.
	 */
	boolean isVersionNegotiated(int ccmID) {
		traceService.trace(0,1,
						   "bpFTClient.java","isVersionNegotiated",
						   "IN: ccmID = "+ccmID);
		boolean verNego = false;
		try {
			int sendVer = getSendVersion(ccmID);
			int recvVer = getRecvVersion(ccmID);

			traceService.trace(0,1,
					   "bpFTClient.java","isVersionNegotiated",
							   "SendVer = "+sendVer+" RecvVer = "+recvVer);
			
			if((1 == sendVer)
				&& 
			   (1 == recvVer)) {
				verNego = true;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		traceService.trace(0,1,
						   "bpFTClient.java","isVersionNegotiated",
						   "OUT: verNego = "+verNego);
		
		return verNego;

	}


}
