package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DbAccessServiceImpl implements DbAccessService, Runnable , DbControllerInterface{

    private boolean OPS;
    public static  int NUMBER_OF_DBS = 2;
    private long dbReconnectTime;
    public static boolean dataGuardConfig = false;
    private static DbConnectionManager[] cmgArray ;
    private TraceContext traceContext = null;
    protected static TraceService traceService = null;

	@Override
	public int executeUpdate(String query,int timeOut) throws ResourceNotAvailableException, DbException{
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Entering");
		 
		DbConnectionManager cmg = null;
		int currentIndex = -1; 
		Connection con = null;
		Statement stmt = null;
		int retValue = 0;
		int checkValue = -1;
		boolean fatalSqlError = false;
		for(int j=0;j<NUMBER_OF_DBS;j++){
		// state 2 marks an active database
		if(cmgArray[j].getState() != 2){
			if(isBulkOn() && !OPS ){
				if(dataGuardConfig){
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Bulk on and OPS is false. DataGuardConfig is trueThrowing DbException [Please try after sometime.]");
					throw new DbException(20799 , "Please try after sometime.");
				}
				else{
					if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Bulk operation and OPS is false. Throwing DbException [At least one db down, bulk cannot proceed]");
				throw new DbException("At least one db down, bulk cannot proceed");
				}
			}
			continue;
		}else{
			cmg = cmgArray[j];
			currentIndex =j ; 
		    con = cmg.checkOut(timeOut);
		    try {
			    setIsUsingDbConnection(Thread.currentThread().getName(), true);
		    	stmt = con.createStatement();
		    	if(!checkWriteStatus(con , cmg.getSid())){
			    	setIsUsingDbConnection(Thread.currentThread().getName(), false);
		    		if(isBulkOn()){
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Bulk operation. Throwing DbException [At least one db down, bulk cannot proceed]");
		    		throw new DbException("At least one db down, bulk cannot proceed");}
		    		else{
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Not a Bulk operation. Throwing DbException [Database not writable at this time, try after some time]");
		    		throw new DbException("Database not writable at this time, try after some time ....");
		    		}
		    	}
            	incrementWriters();
				retValue = stmt.executeUpdate(query);
				checkValue = 0;
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			}catch (SQLException e) {
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","SQLException=" + e.getMessage(), traceContext);
				int errcode = e.getErrorCode() ;
				if(checkErr(errcode))
				{
					
					fatalSqlError = true;
					try {
						setIsUsingDbConnection(Thread.currentThread().getName(), true);
						 tryReconnect(cmg);
						 setIsUsingDbConnection(Thread.currentThread().getName(), false);
					} catch (Exception ex) {
						ex.printStackTrace();
						if(ex instanceof InterruptedException){
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","Continuing after InterruptedException=" + ex.getMessage(), traceContext);
							if(dataGuardConfig && fatalSqlError){
									traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","Continuing after InterruptedException=" + ex.getMessage(), traceContext);
									throw new DbException(20799 , "Please try again.");
							}
						}else{
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String,int)","Exception in executeUpdate reconnect. Exception [" + ex.getMessage() +"]");
						}
					}
					if(dataGuardConfig && fatalSqlError){
							traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","DataGuard configuration. Throwing DBException[Please try again]");
							throw new DbException(20799 , "Please try again.");
					}
				}else{
		    		if(0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String,int)","Non-Fatal SQLException in executeUpdate reconnect. SQLException [" + e.getMessage() + "]");
				}
					
			}catch(DbException dbe){
				dbe.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","Encountered DbException. ReThrowing DbException [" + dbe.getMessage() + "]" , traceContext);
				throw dbe;
			}catch (Exception e) {
					e.printStackTrace();
					setIsUsingDbConnection(Thread.currentThread().getName(), false);
					if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","Encountered Exception=" + e.getMessage(), traceContext);
			}finally{
				decrementWriters();
				cmg.checkIn(con);
				releaseStatement(stmt);
			}
			if(OPS){break ;}
			}
		}
			if(checkValue==-1){
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","executeUpdate failed. Throwing DbException [Error occured while executeUpdate]", traceContext);
				throw new DbException("Error occured while executeUpdate.");
		}
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Exiting");
		return retValue;
	}

	@Override
	public int executeUpdate(String query) throws ResourceNotAvailableException, DbException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String)","Entering");
		int retValue = executeUpdate(query,0);
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String)","Exiting");
		return retValue ;
	}

	@Override
	public int executeUpdate(String query, DbTransactionContext transactionContext) throws DbException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Entering");
		Statement stmt = null;
		
		int retValue = 0 ;
		Connection con = null;
		DbConnectionManager cmg = null;
		for(int j=0;j<NUMBER_OF_DBS;j++){
		// state 2 marks an active database
		if(cmgArray[j].getState() != 2){
			if(isBulkOn() && !OPS ){
			if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Bulk operation and OPS is false. Throwing DbException [At least one db down, bulk cannot proceed]");
			if(dataGuardConfig){
			traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Bulk on and OPS is false. DataGuardConfig is trueThrowing DbException [Please try after sometime.]");	
			throw new DbException(20799 , "Please try after sometime.");}
			else{
			traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Bulk on and OPS is false. Throwing DbException [Please try after sometime.]");	
			throw new DbException("At least one db down, bulk cannot proceed");}
			}
			continue;
			}else{
				cmg = cmgArray[j];
				break;
			}
		}	
		if(cmg == null){
			if(dataGuardConfig)
			traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Throwing DbException [Please try after sometime.]");
			else
			traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Throwing DbException [None of the dbs are active]");
			if(dataGuardConfig)
			throw new DbException(20799 , "Please try after sometime.");
			else
			throw new DbException("None of the dbs are active");
		}else{
		try {
			con = transactionContext.getConnection();
			if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Got the connection for db " + transactionContext.getConnectionManager(con).getSid());
			setIsUsingDbConnection(Thread.currentThread().getName(), true);
			stmt = con.createStatement();
			if(!checkWriteStatus(con , transactionContext.getConnectionManager(con).getSid()))
			{
		    	setIsUsingDbConnection(Thread.currentThread().getName(), false);
		    	if(isBulkOn())
		    	{
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Bulk operation. Throwing DbException [At least one db down, bulk cannot proceed]");
		    		throw new DbException("At least one db down, bulk cannot proceed");
		    	}
		    	else
		    	{
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Not a Bulk operation. Throwing DbException [Database not writable at this time, try after some time]");
		    		throw new DbException("Database not writable at this time, try after some time ....");
		    	}
		 	}
			if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","calling executeUpdate for db " + transactionContext.getConnectionManager(con).getSid());				
			incrementWriters();
			retValue = stmt.executeUpdate(query);
	    	setIsUsingDbConnection(Thread.currentThread().getName(), false);
		} catch (SQLException e) {
				e.printStackTrace();
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","SID [" + transactionContext.getConnectionManager(con).getSid() + "]. SQLException=" + e.getMessage() , traceContext);
				int errcode = e.getErrorCode();
				
				if(checkErr(errcode))
				{
					try {
			    	setIsUsingDbConnection(Thread.currentThread().getName(), true);
					 tryReconnect(transactionContext.getConnectionManager(con));
	           		 setIsUsingDbConnection(Thread.currentThread().getName(), false);
					} catch (Exception ex) {
						ex.printStackTrace();
						if(ex instanceof InterruptedException){
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Continuing after InterruptedException=" + ex.getMessage(), traceContext);
							if(dataGuardConfig){
								traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","DG config. Throwing DBException[Please try again]");
								throw new DbException(20799 , "Please try again.");
							}
						}else{
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Exception in executeUpdate reconnect. Exception [" + ex.getMessage() + "]");
						}
						if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, 0,"DbAccessServiceImpl.java","exceuteUpdate(String, DbTransactionContext)","Exception encountered calling executeUpdate reconnect. Throwing DbException [Error calling executeUpdate]");
						throw new DbException("Error calling executeUpdate");
					}
		    		if(dataGuardConfig){
		    			traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","DG config. Throwing DBException[Please try again]");
						throw new DbException(20799 , "Please try again.");
		    		}
				}
				else
				{
		    	if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Encountered Non-Fatal SQLException=" + e.getMessage() + " Throwing DbException [Statement String Wrong], to roll back Xaction", traceContext);
				}
				
				throw new DbException("Statement String wrong");
	    }catch(DbException dbe){
				dbe.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			   	if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","SID [" + transactionContext.getConnectionManager(con).getSid() + "]. Encountered DbException. ReThrowing DbException [" + dbe.getMessage() , traceContext);
				throw dbe;
	    }catch (Exception e) {
				e.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			   	if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","SID [" + transactionContext.getConnectionManager(con).getSid() + "]. Encountered Exception=" + e.getMessage() + " Throwing DbException [Statement String Wrong]", traceContext);
				throw new DbException("Statement String Wrong");
				
	    }
		finally
				{
					decrementWriters();
					releaseStatement(stmt);
				}
		if(OPS){
    		if (0 >= TraceServiceImpl.getCurrentLevel())
    		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","OPS is true, So not required to perform on second conn. Exiting");
    		return retValue;
		}	
        try{
		con= transactionContext.getNextConnection();
    	if(con==null){
			if(!dataGuardConfig){
			if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","getNextConnection() returned NULL. Exiting");
			}
			else{
			if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","DataGuardConfig is true. Exiting");
			}
			return retValue;
    	}	
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Got the connection for db " + transactionContext.getConnectionManager(con).getSid());				
		setIsUsingDbConnection(Thread.currentThread().getName(), true);
			stmt = con.createStatement();
			if(!checkWriteStatus(con , transactionContext.getConnectionManager(con).getSid()))
			{
		    	setIsUsingDbConnection(Thread.currentThread().getName(), false);
		    	if(isBulkOn())
		    	{
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Bulk operation. Throwing DbException [At least one db down, bulk cannot proceed]");
		    		throw new DbException("At least one db down, bulk cannot proceed");
		    	}
		    	else
		    	{
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Not aBulk operation. Throwing DbException [Database not writable at this time, try after some time]");
		    		throw new DbException("Database not writable at this time, try after some time ....");
		    	}
		 	}
			if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","calling executeUpdate for db " + transactionContext.getConnectionManager(con).getSid());				
			incrementWriters();
			retValue = stmt.executeUpdate(query);
	    	setIsUsingDbConnection(Thread.currentThread().getName(), false);
		}catch (SQLException e) {
				e.printStackTrace();
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","SID [" + transactionContext.getConnectionManager(con).getSid() + "]. SQLException=" + e.getMessage() , traceContext);
				int errcode = e.getErrorCode() ;
				if(checkErr(errcode))
				{
					try {
			    	setIsUsingDbConnection(Thread.currentThread().getName(), true);
					 tryReconnect(transactionContext.getConnectionManager(con));
	           		 setIsUsingDbConnection(Thread.currentThread().getName(), false);
					} catch (Exception ex) {
						ex.printStackTrace();
						if(ex instanceof InterruptedException){
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Continuing after InterruptedException=" + ex.getMessage(), traceContext);
							if(dataGuardConfig){
								traceService.trace(5, -1,"DbAccessServiceImpl.java","exceuteUpdate(String, DbTransactionContext)","DG config. Throwing DBException[Please try again]");
								throw new DbException(20799 , "Please try again.");
							}
						}else{
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Exception in executeUpdate reconnect. Exception [" + ex.getMessage() +"]");
						}
						if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, 0,"DbAccessServiceImpl.java","exceuteUpdate(String, DbTransactionContext)","Encountered Exception [" + ex.getMessage() +"] calling executeUpdate reconnect. Throwing DbException [Error calling executeUpdate]");
						throw new DbException("Error calling executeUpdate");
					}
		    		if(dataGuardConfig){
		    			traceService.trace(5, -1,"DbAccessServiceImpl.java","exceuteUpdate(String, DbTransactionContext)","DG config. Throwing DBException[Please try again]");
						throw new DbException(20799 , "Please try again.");
		    		}
		    	}else{
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Encountered Non-Fatal SQLException. Throwing DbException [Statement String wrong], to roll back Xaction", traceContext);
				}
				throw new DbException("Statement String wrong");
	    }catch(DbException dbe){
				dbe.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			   	if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Encountered DbException=" + dbe.getMessage() + "Encountered DbException. Throwing DbException", traceContext);
				throw dbe;
	    }catch (Exception e) {
				e.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			   	if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","SID [" + transactionContext.getConnectionManager(con).getSid() + "]. Encountered Exception=" + e.getMessage() + ". Throwing DbException [Statement String Wrong]", traceContext);
				throw new DbException("Statement String Wrong");
	    }finally{
		    decrementWriters();
			releaseStatement(stmt);
		}
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Exiting");
		return retValue ;
		}
	}

private void updateReconnectTime(String sid,DbConnectionManager dbcmg) throws InitializationFailedException {
    dbReconnectTime = System.currentTimeMillis();
    if(5 >= TraceServiceImpl.getCurrentLevel())
    traceService.trace(5, -1,"DbAccessServiceImpl.java","updateReconnectTime()","Updated [" + sid +"] database ReconnectTimeStamp [" + dbReconnectTime +"]");
}
}
