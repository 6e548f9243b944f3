package com.torreren.bayprocessor.slee.internalservices;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public class DbAccessServiceImpl implements DbAccessService,Runnable,DbControllerInterface {
	
	private boolean OPS;
	
	public static int NUMBER_OF_DBS = 2 ;
	
	private Vector jniStoredProcedureList;
	private static String failedSid = null;
	public static boolean dataGuardConfig = false;
	
	// temporary sids used in case of dataGuardConfig
	private static String tmp_db_sid;
	private static String tmp_db_sid_sec;
	
	private static DbConnectionManager[] cmgArray ;
	private static DbConnectionManager designatedPrimary ;
	private static DbConnectionManager designatedSecondary;
	
	private TraceContext traceContext = null;
	protected static TraceService traceService = null;
	
	@Override
	public int getSecondaryDbState() throws DbException {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()","IN");
		}
		if (!dataGuardConfig) {
			if (designatedSecondary != null) {
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()","Secondary database State : ["
						 	+ designatedSecondary.getState() + "]. OUT");
				}
				return (designatedSecondary.getState());
			} else {
				throw new DbException("Secondary db not active");
			}
		} else if (failedSid == null) {
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()",
						"Secondary database State : [NOT_CONNECTED[0] . OUT");
			}
			return 0;
		} else if (failedSid.equals(tmp_db_sid_sec)) {				
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()",
						"Secondary database State : NOT_CONNECTED[0] . OUT");
			}
			return 0;				
		} else if (failedSid.equals(tmp_db_sid)) {				
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()","Secondary database State : ["
						+ designatedPrimary.getState() + "]. OUT");
			}
			return designatedPrimary.getState();
		} else {
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()",
						"Secondary database State : [NOT_CONNECTED[0] . OUT");
			}
			return 0;
		}
	}
	
	//===================================================================================
	// Checks out a connection from the connection manager of the given db.
	// Write procedures are counted as writers; a non-critical write is refused
	// while the db is not writable.
	//===================================================================================
	public Connection getJDBCConnection(boolean isWriteProc, boolean isCritical,int theDb){

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","getJDBCConnection", "Trying to get the connection id for  " +
			"(isWriteProc,isCritical,theDb) = (" + isWriteProc +"," + isCritical +"," + theDb +")");
		}	
		DbConnectionManager cmg = cmgArray[theDb];
		
        if (cmg != null && cmg.getState() == 2 ) {
        	// update
			if (isWriteProc) {
				if (!isCritical && (checkWriteStatus() == false)) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"DbAccessServiceImpl.java","getJDBCConnection",
							"The db is not writable and the op is non-critical");
					}
					return (null);
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,0,"DbAccessServiceImpl.java","getJDBCConnection", "Incrementing the writers");
				}
				incrementWriters();
			} // end check for isWriteProc before incrementing the writers
			Connection conn = null;
			try {
				conn = cmg.checkOut(0);
			} catch (ResourceNotAvailableException r) {
				r.printStackTrace();
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","getJDBCConnection", "ResourceNotAvailableException = " + r.getMessage());
				}
			} // end try/catch block
			
			if (conn == null) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","getJDBCConnection", "conn null");
				}
				return (null);
			}
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getJDBCConnection", "Setting Ping Reqd FALSE for : " + cmg.getSid());
			}
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getJDBCConnection", "Returning connection = " + conn);
			}
			return (conn);
		}
		else {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				if (cmg == null) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","getJDBCConnection", "cmg null");
				} else {
					traceService.trace(5,0,"DbAccessServiceImpl.java","getJDBCConnection", cmg.getSid() + " not CONNECTED");
				}
			}
			return (null);
		}
	}
	
	@Override
	public JNIStoredProcedure getJNIStoredProcedure(String className)throws DbException{
		JNIStoredProcedure jniStoredProcedure = null;
		
		for(int i=0;i < jniStoredProcedureList.size();i++){
			JNIStoredProcedure jsp = (JNIStoredProcedure)jniStoredProcedureList.elementAt(i);
			if(jsp.getClass().getName().equals(className)){
				jniStoredProcedure = jsp;
				break;
			}
		}
		
		if(null == jniStoredProcedure){
			throw new DbException("JNI Stored Procedure not found");
		}
		
		return jniStoredProcedure;
	}
	
	//===================================================================================
	// Takes the lock on the first active db and, unless OPS is set, also on the
	// next connection of the transaction context. In a data guard configuration
	// retryable failures are reported with DbException code 20799.
	//===================================================================================
	@Override
	public synchronized String callBPLOCKSP (String netProvId, String servProvId, String subsId, String groupId,
		String userId, String lockRequestor, String lockRequest, String bulkOperation, DbTransactionContext transactionContext) 
		throws ResourceNotAvailableException, DbException {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
		  traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)", "Entering");
		}
		Connection con = null;
		DbConnectionManager cmg = null;
		String lockResult = "";

      	// Code to check if any db is active.
      	for (int j = 0; j< NUMBER_OF_DBS; j++) {
			if (cmgArray[j].getState() == 2) {
				cmg = cmgArray[j];
				break;
			} else if ((isBulkOn()) && (OPS == false)){
				if (dataGuardConfig) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"Bulk on and OPS is false. DataGuardConfig is true" 
						+ "Throwing DbException [" + "Please try after sometime." + "]");
					throw new DbException(20799, "Please try after sometime.");
				} else {
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"Bulk on and OPS is false. Throwing DbException [At least one db down, bulk cannot proceed]");
					throw new DbException("At least one db down, bulk cannot proceed");
				}
			}
		}
	
		if (cmg == null) {
			if (dataGuardConfig) {
				traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"Throwing DbException [" + "Please try after sometime." + "]");
				throw new DbException(20799, "Please try after sometime.");
			} else {
				traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    				"Throwing DbException [None of the dbs are active]");
	    		throw new DbException("None of the dbs are active");
			}	
		}
		
		try {
			con = transactionContext.getConnection();
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"Got the connection for db " + transactionContext.getConnectionManager(con).getSid());
			}
	 		if (checkWriteStatus (con, transactionContext.getConnectionManager(con).getSid()) == false) {
	 			if (isBulkOn()) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    				"isBulkOn is true. Throwing DbException [At least one db down, bulk cannot proceed]");
	    			throw new DbException("At least one db down, bulk cannot proceed");
		 		} else {
		 			traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
			   			"Throwing DbException [Database not writable at this time, try after some time ....]");
			   		throw new DbException("Database not writable at this time, try after some time ....");
		 		} // end check for isBulkOn
			} // end of check for checkWriteStatus
							
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"calling _callBPLOCKSP update for db " + transactionContext.getConnectionManager(con).getSid());
			}
			incrementWriters();
			setIsUsingDbConnection(Thread.currentThread().getName(), true);
			lockResult = lockResult + _callBPLOCKSP(netProvId,servProvId,subsId, groupId, userId, lockRequestor, lockRequest, bulkOperation, con,cmg.getSid());
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			// an 'F', 'I' or 'B' in the result marks the lock on the first db as unsuccessful
			if (lockResult != null) {
				char[] charArray = lockResult.toCharArray();
				for (int i = 0; i < charArray.length; i++) {
					if (charArray[i] == 'F' || charArray[i] == 'I' || charArray[i] == 'B') {
						decrementWriters();
						traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
							"First DB lock result unsuccessful");
						return lockResult;
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"StackTrace above. SQLException=" + e.getMessage(),traceContext);	
	   		}
	   		int errcode = e.getErrorCode();
	    	if (checkErr(errcode) == true) {		
				try {
					setIsUsingDbConnection(Thread.currentThread().getName(), true);
					tryReconnect(transactionContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(), false);
				}
				catch (Exception ex) {
					ex.printStackTrace();
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    					"Error calling callBPLOCKSP after reconnect attempt. Exception = " + ex.getMessage() +
	    					"Throwing DbException [Error calling callBPLOCKSP(..., bulkOperation, transactionContext)");
					}
	   				throw new DbException("Error calling callBPLOCKSP(..., bulkOperation, transactionContext)");
				}
				if(dataGuardConfig) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799,"Please try again.");
				}
	    	} else {
				traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"Non-Fatal SQLException calling _callBPLOCKSP");
			} // end of check for checkErr
			traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
				"Throwing DbException [Statement String wrong]");
			throw new DbException("Statement String wrong");
		} catch (DbException dbe) {
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"Throwing DbException=" + dbe.getMessage(),traceContext);	
	   		}
			throw dbe;
		} catch (Exception e) {
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"Exception=" + e.getMessage() + " Throwing DbException [Statement String Wrong]",traceContext);	
	   		}
			throw new DbException("Statement String Wrong"); 
		} finally {
			decrementWriters();
		}
		
		if(OPS) {
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
			    traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"OPS is true. Exiting");
			}			
			return(lockResult);
		}
		
		try {
			con = transactionContext.getNextConnection();
			if (con == null) {
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"nextConn is NULL. Exiting");
				}
				return(lockResult);
			} // end of nextConn null check       


			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"Got the connection for db " + transactionContext.getConnectionManager(con).getSid());
			}
			if (checkWriteStatus (con, transactionContext.getConnectionManager(con).getSid()) == false) {
       		if (isBulkOn()) {
            		traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	        			"Throwing DbException [At least one db down, bulk cannot proceed]",traceContext);
         		throw new DbException("At least one db down, bulk cannot proceed");
				} else {					
	     			traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	            		"Throwing DbException [Database not writable at this time,, try after some time ....]",traceContext);
	         		throw new DbException("Database not writable at this time, try after some time ....");
   			} // end of check for isBulkOn  
	    	} // end of check for checkWriteStatus 

	
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"calling _callBPLOCKSP update for db " + transactionContext.getConnectionManager(con).getSid());
			}
			incrementWriters();
			setIsUsingDbConnection(Thread.currentThread().getName(), true);
			lockResult = lockResult + _callBPLOCKSP(netProvId,servProvId,subsId, groupId, userId, lockRequestor, lockRequest, bulkOperation, con,cmg.getSid());
			setIsUsingDbConnection(Thread.currentThread().getName(), false);	
		} catch (SQLException e) {
		   	if (5 >= TraceServiceImpl.getCurrentLevel()) {
		   		traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"SID [" + transactionContext.getConnectionManager(con).getSid() + "]. SQLException="+e.getMessage(),traceContext);	
	   		}
	 		int errcode = e.getErrorCode();
	    	if (checkErr(errcode) == true) {
				try {
					setIsUsingDbConnection(Thread.currentThread().getName(), true);
					tryReconnect(transactionContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(), false);
				} catch (Exception ex) {
					ex.printStackTrace();
					setIsUsingDbConnection(Thread.currentThread().getName(), false);
	 				if (ex instanceof InterruptedException) {
						if (5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
		    					"Continuing after InterruptedException=" + ex.getMessage(),traceContext);	
		   				}
						if (dataGuardConfig) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
		    					"Throwing DbException [Please try again.]");
							throw new DbException(20799,"Please try again.");
						}
					} else if (5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
							"Exception [" +ex.getMessage()+ "] encountered while performing Reconnect");
					}
	    			if (5 >= TraceServiceImpl.getCurrentLevel()) {
  						traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
							"Error calling callBPLOCKSP after reconnect attempt.  ");
					}
	   				throw new DbException("Error calling callBPLOCKSP(..., bulkOperation, transactionContext)");
				}
				if(dataGuardConfig) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799,"Please try again.");
				}
	    	} else {
				traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"Non-Fatal SQLExcption calling callBPLOCKSP(..., bulkOperation, transactionContext)");
			} // end of check for checkErr
			traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
				"Throwing DbException [Statement String wrong]");
			throw new DbException("Statement String wrong");
		} catch (DbException dbe) {
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"Throwing DbException=" + dbe.getMessage(),traceContext);	
	   		}
			throw dbe;
		} catch (Exception e) {
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			if (e instanceof InterruptedException) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
		    			"Continuing after InterruptedException=" + e.getMessage(),traceContext);	
		   		}
				if (dataGuardConfig) {
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"throwing DbException [" + "Please try again" + "]",traceContext);
					throw new DbException(20799,"Please try again.");
				}
			} else {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"SID [" + transactionContext.getConnectionManager(con).getSid() + "]. Encountered Exception="+e.getMessage(),traceContext);	
	   		}
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"Exception=" + e.getMessage() + " Throwing DbException [Statement String Wrong]",traceContext);	
	   		}
			throw new DbException("Statement String Wrong"); 
		} finally {
			decrementWriters();
		}
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
		    traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)", "Exiting");
		}			
		return(lockResult);
	}

}
