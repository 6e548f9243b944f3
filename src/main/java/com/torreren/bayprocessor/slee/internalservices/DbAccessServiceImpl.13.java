package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface {

	private boolean OPS;
	public static int NUMBER_OF_DBS = 2;
	public static boolean dataGuardConfig = false;
	private static DbConnectionManager[] cmgArray;
    private TraceContext traceContext = null;
	protected static TraceService traceService = null;
	
	@Override
	public ResultSet executeIParamQuery(String query, Object[] params, int[] 
		paramTypes,DbTransactionContext transContext) throws DbException {
			
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","Entering");
		}
		
		DbConnectionManager cmg=null;
		
		for(int j=0; j<NUMBER_OF_DBS; j++){
			if(cmgArray[j].getState() == 2){
				cmg = cmgArray[j];
				break;
			}
			
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,-1,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","NOT CONNECTED :: DB index "+j);
			}
		}
		
		if(cmg==null) {
			if (dataGuardConfig) {
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","Throwing DbException [Please try after sometime.]");
				throw new DbException(20799, "Please try after sometime.");
			} else {
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","cmg is NULL. Throwing DbException [None of the dbs are active]");
				throw new DbException("None of the dbs are active");
			}
		}
		
		ResultSet rs = null;
		Connection con = null;
		PreparedStatement ps = null;
		String valueString = null;
		try {
			con = transContext.getConnection();
			
			valueString = query;
			setIsUsingDbConnection(Thread.currentThread().getName(),true);
			ps = con.prepareStatement(valueString);
			if(params != null && paramTypes != null && params.length > 0 && paramTypes.length>0) {
				for(int i=0; i<params.length; i++) {
					ps.setObject(i+1, params[i], paramTypes[i]);
				}
			}
			rs = ps.executeQuery();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
		}
		catch(SQLException e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","SQLException="+e.getMessage(),traceContext);
			}
			int errcode = e.getErrorCode();
			if(checkErr(errcode)){
				try{
					setIsUsingDbConnection(Thread.currentThread().getName(),true);
					tryReconnect(transContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(),false);
				}
				catch (Exception ex){
					ex.printStackTrace();
					if (ex instanceof InterruptedException) {
						if (5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","Continuing after InterruptedException="+ex.getMessage(),traceContext);
						}
						if (dataGuardConfig) {
							if (5 >= TraceServiceImpl.getCurrentLevel()) {
								traceService.trace(5,0,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","Error calling executeQuery after reconnect attempt. InterruptedException ["+ex.getMessage()+"]. Throwing DbException [Please try again.]");
							}
							throw new DbException(20799, "Please try again.");
						}
					}
					else if (5 >= TraceServiceImpl.getCurrentLevel()) {
					  traceService.trace(5,0,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","Encountered Exception ["+ex.getMessage()+"] in executeQuery reconnect. Throwing DbException [Error calling executeQuery]",traceContext);
					}
					throw new DbException("Error calling executeQuery");
				}
			
				if (dataGuardConfig) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799, "Please try again.");
				}
			}
			else if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","Encountered Non-Fatal SQLException="+e.getMessage()+"Throwing DbException [Statement String wrong]",traceContext);
			}
			throw new DbException("Statement String wrong");
		}
		catch(Exception e) {
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
			if (e instanceof InterruptedException) {
                if (5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","SID ["+transContext.getConnectionManager(con).getSid()+"]. Continuing after InterruptedException="+e.getMessage(),traceContext);
                }
                if (dataGuardConfig) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","throwing DbException [Please try again]",traceContext);
                    throw new DbException(20799, "Please try again.");
                }
            }
            else {
                traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","SID ["+transContext.getConnectionManager(con).getSid()+"]. Encountered Exception="+e.getMessage()+" executing executeQuery",traceContext);
            }
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","Encountered Exception="+e.getMessage()+"Throwing DbException [Statement String wrong]",traceContext);
			throw new DbException("Statement String wrong");
		}
		
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","Exiting");
		}
		return rs;
	}

	
	@Override
	public int executeBlobUpdate(String query, Object[] params, int[] paramTypes,DbTransactionContext transactionContext) throws DbException 
	{
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Entering");
		}
		
		DbConnectionManager cmg=null;
		
		for(int j=0; j<NUMBER_OF_DBS; j++){
			if(cmgArray[j].getState() == 2){
				cmg= cmgArray[j];
				break;
			}
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","NOT CONNECTED :: DB index "+j);
			}
		}
		
		if(cmg==null) {
			if (dataGuardConfig) {
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Please try after sometime.]");
				throw new DbException(20799, "Please try after sometime.");
			} else {
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","cmg is NULL. Throwing DbException [None of the dbs are active]");
				throw new DbException("None of the dbs are active");
			}
		}
		
		Connection con =null;
		PreparedStatement ps = null;
		String valueString = null;
		int retValue = 0;
		
			try {
				con = transactionContext.getConnection();
			 
			 setIsUsingDbConnection(Thread.currentThread().getName(),true);
		 	 ps = con.prepareStatement(query);
			 if(checkWriteStatus(con,transactionContext.getConnectionManager(con).getSid())) {
					incrementWriters();
				 } else {
					 setIsUsingDbConnection(Thread.currentThread().getName(),false);
					 if (dataGuardConfig) {
						 traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Database not writable at this time]");
						 throw new DbException("Database not writable at this time");
					 }
					 traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Please try after sometime.]");
					 throw new DbException("Database not writable at this time, try after some time ....");
				 }
		 
		 	if(params != null && paramTypes != null && params.length > 0 && paramTypes.length>0) {
		 		for(int i=0; i<params.length; i++) {
		 			if(params[i] != null) {
						//Blob values are passed as raw byte arrays.
		 				if(paramTypes[i] == java.sql.Types.BLOB) {
		 					ps.setObject(i+1, (byte[])params[i]);
						}
						else{
		 					ps.setObject(i+1, params[i], paramTypes[i]);
		 				}
					}
				}
		 	
		 	}
		 

		 	retValue = ps.executeUpdate();
		 	setIsUsingDbConnection(Thread.currentThread().getName(),false);
 		} catch(SQLException e) {
 			if (5 >= TraceServiceImpl.getCurrentLevel()) {
 				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SQLException="+e.getMessage(),traceContext);
 			}
 			int errcode = e.getErrorCode();
 			if(checkErr(errcode)){
 				try{
 					setIsUsingDbConnection(Thread.currentThread().getName(),true);
 					tryReconnect(transactionContext.getConnectionManager(con));
 					setIsUsingDbConnection(Thread.currentThread().getName(),false);
 				}
 				catch (Exception ex) {
					if (ex instanceof InterruptedException) {
						if (5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Continuing after InterruptedException="+ex.getMessage(),traceContext);
						}
						if (dataGuardConfig) {
							traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","DataGuard Configuration. Throwing DbException [Please try again]");
							throw new DbException(20799, "Please try again.");
						}
					}
					else if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Exception ["+ex.getMessage()+"] encountered while performing Reconnect");
					}
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Error calling executeBlobUpdate]");
					}
					throw new DbException("Error calling executeBlobUpdate");
 				}
 				
 				if (dataGuardConfig) {
 					traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","DataGuard Configuration. Throwing DbException [Please try again]");
 					throw new DbException(20799, "Please try again.");
 				}
 			}
 			else {
 				traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Encountered Non-Fatal SQLException ["+e.getMessage()+"] calling ps.executeUpdate");
 			}
 			traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Statement String wrong], to roll back Xaction");
 			throw new DbException("Statement String wrong");
 		}
 		catch(DbException dbe){
			dbe.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
			traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException ["+dbe.getMessage()+"]");
			throw dbe;
		}
 		catch(Exception e){
			e.printStackTrace();
            setIsUsingDbConnection(Thread.currentThread().getName(),false);
            if (e instanceof InterruptedException) {
                if (5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SID ["+transactionContext.getConnectionManager(con).getSid()+"]. Continuing after InterruptedException="+e.getMessage(),traceContext);
                }
                if (dataGuardConfig) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","throwing DbException [Please try again]",traceContext);
                    throw new DbException(20799, "Please try again.");
                }
            }
            else {
                traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SID ["+transactionContext.getConnectionManager(con).getSid()+"]. Encountered Exception="+e.getMessage(),traceContext);
            }
            if (5 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Statement String Wrong]",traceContext);
            }
            throw new DbException("Statement String Wrong");
 		} finally {
 			decrementWriters();
 			releaseStatement(ps);
 		}
 		if(OPS) {

	 		if (0 >= TraceServiceImpl.getCurrentLevel()) {
	 			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Exiting");
	 		}
 			return retValue;
 		}
 		// Without OPS, the update is applied to the next database as well.
 		if(NUMBER_OF_DBS > 1) {
 	
		 try {

			 con = transactionContext.getNextConnection();
			 if(con == null)
			 {
			 
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Exiting");
				}
				 return retValue;
			 }

			setIsUsingDbConnection(Thread.currentThread().getName(),true);
			ps = con.prepareStatement(query);
			if(checkWriteStatus(con,transactionContext.getConnectionManager(con).getSid())) {
				incrementWriters();
			} else {
				setIsUsingDbConnection(Thread.currentThread().getName(),false);
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Database not writable at this time, try after some time ....]",traceContext);
				throw new DbException("Database not writable at this time, try after some time ....");
			}

			if(params != null && paramTypes != null && params.length > 0 && paramTypes.length>0) {
				for(int i=0; i<params.length; i++) {
					if(params[i] != null){
						//Blob values are passed as raw byte arrays.
						if(paramTypes[i] == java.sql.Types.BLOB) {
							ps.setObject(i+1, (byte[])params[i]);
						}
						else{
							ps.setObject(i+1, params[i], paramTypes[i]);
						}
					}
					
				}
			
			}
		

		retValue = ps.executeUpdate();
		setIsUsingDbConnection(Thread.currentThread().getName(),false);
 		} catch(SQLException e) {
 			if (5 >= TraceServiceImpl.getCurrentLevel()) {
 				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SID ["+transactionContext.getConnectionManager(con).getSid()+"]. SQLException="+e.getMessage(),traceContext);
 			}
 			int errcode = e.getErrorCode();
 			if(checkErr(errcode)){
 				try{
 					setIsUsingDbConnection(Thread.currentThread().getName(),true);
 					tryReconnect(transactionContext.getConnectionManager(con));
 					setIsUsingDbConnection(Thread.currentThread().getName(),false);
 				}
 				catch (Exception ex){
 					if (5 >= TraceServiceImpl.getCurrentLevel()) {
 						traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Error calling executeBlobUpdate reconnect attempt. Throwing DbException [Error calling executeBlobUpdate]");
 					}
 					throw new DbException("Error calling executeBlobUpdate");
 				}
 			}
 			traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Error calling executeBlobUpdate reconnect attempt. Throwing DbException [Statement String wrong]");
 			throw new DbException("Statement String wrong");
 		}
 		catch(DbException dbe){
			dbe.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
 			if (5 >= TraceServiceImpl.getCurrentLevel()) {
 				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Encountered DbException ["+dbe.getMessage()+"]. Throwing DbException",traceContext);
 			}
			throw dbe;
		}
 		catch(Exception e){
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
            if (e instanceof InterruptedException) {
                if (5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SID ["+transactionContext.getConnectionManager(con).getSid()+"]. Continuing after InterruptedException="+e.getMessage(),traceContext);
                }
                if (dataGuardConfig) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","throwing DbException [Please try again]",traceContext);
                    throw new DbException(20799, "Please try again.");
                }
            }
            else {
                traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SID ["+transactionContext.getConnectionManager(con).getSid()+"]. Encountered Exception="+e.getMessage(),traceContext);
            }
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Encountered Exception="+e.getMessage()+"Throwing DbException [Statement String Wrong]",traceContext);
			}
			throw new DbException("Statement String Wrong");
		} finally {
			decrementWriters();
			releaseStatement(ps);
		}
		}
 	
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Exiting");
		}
 		return retValue;
	}

	
	@Override
	public int executeBlobUpdate(String query, Object[] params, int[] paramTypes) throws ResourceNotAvailableException, DbException
	{
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[])","Entering");
		}
		
		int retValue =  this.executeBlobUpdate(query,params,paramTypes,0);
		
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[])","Exiting");
		}
			
		return retValue;
	}

	
}
