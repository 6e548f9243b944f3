package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.IVRConnectionNotExistException;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import jain.application.services.jcc.JccConnection;

/*
 * This class extends JccCallImpl and adds methods to support BPAMM1.0 
 * specific APIs.
 */
public class JccCall1_0Impl extends JccCallImpl {
   public JccCall1_0Impl(String callId, int size, bpCCMP CCMP, int iCCMId) {
	super(callId, size, CCMP, iCCMId);
	traceService = BaseContext.getTraceService();
        // Tracing happens only when the current level is 0 or lower. Every method below uses the
        // same guard.
        if (0 >= TraceServiceImpl.getCurrentLevel()) {
           traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "Call Constructor");
        }
	// These are set after the superclass constructor has run, so they replace whatever it
	// assigned.
	majorVersion = 1;
	minorVersion = 2;
   }

   /**
    * drop a JCC Connection.
    * This Method calls JccCallImpl dropConnection method with the supplied 
    * connection Identifier. 
    * @param connId - connection Id
    * @return int result of the drop, 1 on failure.
    * @exception None.
    **/

   public synchronized int dropConnection(int connId) {
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "dropConnection IN");
        }
        // Any exception from the drop becomes a return of 1, so callers of this method never see
        // an exception. The OUT trace is written only on this failure path.
        try {
	   return super.dropConnection(connId);
        } catch (Exception exp) {
	   exp.printStackTrace();
	   if (0 >= TraceServiceImpl.getCurrentLevel()) {
               traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "dropConnection OUT");
           }
	   return 1;
        }
   }

   /**
    * get All active connections associated with this call.  
    * This Method calls JccCallImpl.getConnections and returns the Array of 
    * JCC Connections.
    * @param None.
    * @return JccConnection Array of connections.
    * @exception None.
    **/
   public JccConnection[] getConnections() {
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "getConnections");
        }
	try {
	   return super.getConnections();
	} catch (ConnectionNotExistException exp) {
	   exp.printStackTrace();	
	   // When no connection exists, this returns an empty array rather than null, so callers can
	   // loop over the result directly.
	   return new JccConnectionImpl[0];
	}
   }

   /**
    * get the existing IVR connection associated with this call.
    * This Method calls JccCallImpl.getExistingIVRConnection 
    * @param None.
    * @return JccConnection connection Associated with the IVR Party, or null.
    * @exception None.
    **/
   public JccConnection getExistingIVRConnection() {
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "getExistingIVRConnection()");
        }
	try {
	   return super.getExistingIVRConnection();
        } catch (IVRConnectionNotExistException exp) {
		exp.printStackTrace();
		// When no IVR connection exists, this returns null.
		return null;
        }
   }

   /**
    * Get the Last Connection associated with this call.
    * This Method calls JccCallImpl.getLastConnection
    * @param None.
    * @return JccConnection Last Connection associated with the call
    * @exception NullPointerException if no connection exists.
    **/
   public JccConnection getLastConnection()
	throws NullPointerException {
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "getLastConnection()");
        }
	try {
	  return super.getLastConnection();
	} catch (ConnectionNotExistException exp) {
		exp.printStackTrace();
		// The checked exception is rethrown as an unchecked NullPointerException, so callers must
		// be ready for it even without a throws clause of their own.
		throw new NullPointerException();
        }
   }

   /**
    * This Method resyncs the AppServer and Application with an Existing 
    * Connection.
    * This Method calls JccCallImpl.resyncCall.
    * @param connId Connection for which the resync is supposed to happen.
    * @return int valid result or not, 1 on failure.
    * @exception None.
    **/
   public synchronized int resyncCall(int connId) {
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "resyncCall");
        }
	// Only ConnectionNotExistException becomes 1; any other exception still propagates, unlike in
	// dropConnection.
	try {
	     return super.resyncCall(connId);
	} catch (ConnectionNotExistException exp) {
		exp.printStackTrace();
		return 1;
	}
   }
   /*
    *
    *The Following APIs are for internal use
    *
    *
    */ 
    



   public synchronized int dropConnection2_0(int connId)
 throws ConnectionNotExistException {
	// The 2_0 methods make the same calls without the conversions above, so the checked exceptions
	// reach the caller.
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "dropConnection2_0");
        }
		
		return super.dropConnection(connId);
   }

   public JccConnection[] getConnections2_0() throws ConnectionNotExistException {
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "getConnections2_0");
        }
		return super.getConnections();
   }

   public JccConnection getExistingIVRConnection2_0() throws IVRConnectionNotExistException {
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "getExistingIVRConnection2_0");
        }
	
	return super.getExistingIVRConnection();
	
   }

   public JccConnection getLastConnection2_0()	throws ConnectionNotExistException {
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "getLastConnection2_0");
        }
	
	return super.getLastConnection();
	
   }

   public synchronized int resyncCall2_0(int connId)
	throws ConnectionNotExistException {
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Impl.java", "JccCall1_0Impl", "resyncCall2_0");
        }
		return super.resyncCall(connId);
   }

   


	/**
	 * This method initiates the check-pointing of call data.
	 * @param None.
	 * @return None
	 * @exception None.
	 */
public synchronized void doCheckpoint() {
	// Overridden only to add synchronized, so a checkpoint cannot run at the same time as the
	// synchronized drop or resync methods on the same call object.
	super.doCheckpoint();
}
}
