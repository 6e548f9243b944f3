package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface

{
	private boolean	OPS;

	public static int NUMBER_OF_DBS = 2;
	public static boolean dataGuardConfig = false;
	private HashMap queryMap = null;
	private static DbConnectionManager[] cmgArray;
	private TraceContext traceContext = null;
	protected static TraceService traceService = null;
		
	@Override
	public int executeBlobUpdate(String query, Object[] params, int[] paramTypes,int timeOut)
	throws ResourceNotAvailableException, DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[], int)","Entering"); 	
		DbConnectionManager cmg = null;
		int currentIndex = -1;
		Connection con = null;
		int retValue = 0;
		int checkValue = -1;
		PreparedStatement ps = null;
		for(int j=0;j < NUMBER_OF_DBS; j++)
		{
		// state 2: connection manager is connected
		if(cmgArray[j].getState() != 2)
		{
			if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[], int)","NOT CONNECTED :: DB index "+ j); 	
			continue;
		}

		  cmg = cmgArray[j];
		  currentIndex = j;
		  con = cmg.checkOut(timeOut);
		  try
		 {
			if(!checkWriteStatus(con, cmg.getSid())) {
			   traceService.trace(5,0,"DbAccessServiceImpl.java", "executeBlobUpdate(String,Object[],int[],int)","Write status is false. Throwing DbException [Database not writable at this time, try after some time]");
			   throw new DbException("Database not writable at this time, try after some time ....");
			}

			incrementWriters();
		   ps = con.prepareStatement(query);
		    if(params !=null && paramTypes!=null) {
			if(params.length >0 && paramTypes.length > 0) {
			for ( int i = 0; i < params.length; i++) {
			   if(params[i] == null) 
				continue;
			   if(paramTypes[i] == Types.BLOB) {
				  ps.setObject(i+1,(byte[])params[i]);
				} else {
		   		  ps.setObject(i+1,params[i],paramTypes[i]);
				}
				  } // end for loop for number of parameters
				}
			}

			retValue = ps.executeUpdate();
			checkValue = 0;
		} catch(SQLException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],int)","SQLException="+e.getMessage(),traceContext);
		int errcode = e.getErrorCode();
		if(checkErr(errcode)) {
		try {
			setIsUsingDbConnection(Thread.currentThread().getName(), true);	
			tryReconnect(cmg);
			setIsUsingDbConnection(Thread.currentThread().getName(), false);	
		} catch (Exception ex) {
			ex.printStackTrace();
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],int)","Exception in executeBlobUpdate reconnect "+ex.getMessage());
		}
		if(DbAccessServiceImpl.dataGuardConfig) {
		traceService.trace(5,0,"DbAccessServiceImpl.java", "executeBlobUpdate(String,Object[],int[],int)","DataGuard Configuration. Throwing DbException [Please try again]");
		throw new DbException(20799,"Please try again.");
		}
		} else {
		traceService.trace(5,0,"DbAccessServiceImpl.java", "executeBlobUpdate(String,Object[],int[],int)","NonFatal DBException encountered");
		}

		} catch(DbException dbe) {
	               if(5 >= TraceServiceImpl.getCurrentLevel())
		        traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String, Object[],int [],int)","Encountered DbException. Throwing DbException [Error occured while updating]",traceContext);
                	throw dbe;
		} catch(Exception e) {
		if(5 >= TraceServiceImpl.getCurrentLevel()) {
		 	e.printStackTrace();
		 	traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String, Object[],int [],int)","Exception="+e.getMessage(),traceContext);
		}
		} finally {
		decrementWriters();		
		cmg.checkIn(con);
		releaseStatement(ps);
		}
		if(OPS) break;
		} // for loop

		if(checkValue == -1) {
				if(5 >= TraceServiceImpl.getCurrentLevel())
		        	traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String, Object[],int [],int)","Throwing DbException [Error occured while updating]",traceContext);
			throw new DbException("Error occured while updating.");
		}
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[], int)","Entering"); 	
		return retValue;
	} 

	@Override
	public int executeParamUpdate(String queryID,Object[] params,int[] paramTypes,int timeOut)
	throws ResourceNotAvailableException, DbException	
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],int)","Entering"); 	
		DbConnectionManager cmg = null;
		int currentIndex = -1;
		Connection con = null;
		int retValue = 0;
		int checkValue = -1;
		String valueString = null;
		PreparedStatement ps = null;
		for(int j=0;j<NUMBER_OF_DBS;j++)
		{
		if(cmgArray[j].getState() != 2)
		{
			if(0 >= TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],int)","NOT CONNECTED :: DB index "+ j); 	
			continue;
		}

	 	cmg = cmgArray[j];
		currentIndex = j;
		con = cmg.checkOut(timeOut);
		  try
		 {
			if(!checkWriteStatus(con, cmg.getSid())) {
			   traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],int)","Write status is false. Throwing DbException [Database not writable at this time, try after some time]");
			   throw new DbException("Database not writable at this time, try after some time ....");
			}
			incrementWriters();
			if(!queryMap.containsKey(queryID)) {
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],int)","Throwing DbException [Query string Key "+queryID+" not found]");
				throw new DbException("Query string Key not found");
			}
			valueString =(String) queryMap.get(queryID);
			ps = con.prepareStatement(valueString);
		       if(params != null && paramTypes != null) {	
			  if(params.length > 0 && paramTypes.length > 0) {
				   for ( int i = 0; i < params.length; i++) {
					  if(params[i] == null) 
						continue;
				 	  if(paramTypes[i] == Types.VARBINARY) {
				   		ps.setBytes(i+1,(byte[])params[i]);
				 	  } else {
		   		  	  ps.setObject(i+1,params[i],paramTypes[i]);
					 }
				  }//end of for loop
			     }
			}

			retValue = ps.executeUpdate();
			checkValue = 0;
		} catch(SQLException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String, Object[],int [],int)","SQLException="+e.getMessage(),traceContext);
		int errcode = e.getErrorCode();
		if(checkErr(errcode)) {
		try {
			setIsUsingDbConnection(Thread.currentThread().getName(), true);	
			tryReconnect(cmg);
			setIsUsingDbConnection(Thread.currentThread().getName(), false);	
		} catch (Exception ex) {
			ex.printStackTrace();
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String, Object[],int [],int)","Exception in executeUpdate reconnect "+ex.getMessage());
		}
		if(DbAccessServiceImpl.dataGuardConfig) {
		traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String, Object[],int [],int)","DataGuard Configuration. Throwing DbException [Please try again]");
		throw new DbException(20799,"Please try again.");
		}
		} else {
		traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String, Object[],int [],int)","NonFatal DBException encountered");
		}

		} catch(DbException dbe) {
		if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String, Object[],int [],int)","Encountered DbException="+dbe.getMessage() +"Throwing DbException",traceContext);
		throw dbe;
		} catch(Exception e) {
		 	e.printStackTrace();
		if(5 >= TraceServiceImpl.getCurrentLevel())
		 	traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String, Object[],int [],int)","Exception="+e.getMessage(),traceContext);
		} finally {
			decrementWriters();		
			cmg.checkIn(con);
			releaseStatement(ps);
		}
		 if(OPS) break;
		}//for loop

		if(checkValue == -1) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String, Object[],int [],int)","Throwing DbException [Error occured while updating]",traceContext);
			throw new DbException("Error occured while updating.");
		} 
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],int)","Exiting"); 	
		return retValue;
	}

	@Override
	public int executeParamUpdate(String queryID,Object[] params,int[] paramTypes)
	throws ResourceNotAvailableException, DbException	
	{

		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[])","Exiting"); 	
		int retValue = executeParamUpdate(queryID,params,paramTypes,0);
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[])","Exiting"); 	
		return retValue;

	}

	@Override
	public int executeParamUpdate(String queryID,Object[] params,int[] paramTypes,DbTransactionContext transactionContext)
	throws DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Entering"); 	
		Connection con = null;
		PreparedStatement ps = null;
		String valueString = null;
		int retValue = 0;
		DbConnectionManager cmg = null;
		for(int j=0; j<NUMBER_OF_DBS; j++)
		{
		if(cmgArray[j].getState() == 2)
		{
			cmg = cmgArray[j];
			break;
		}
		else 
			if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","NOT CONNECTED :: DB index "+ j); 	
		}

		if(cmg == null)	
		{
			traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],DbTransactionContext)","cmg is NULL. Throwing DbException [None of the dbs are active]");
			throw new DbException("None of the dbs are active");
		}
		 if(!queryMap.containsKey(queryID))
		   {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Query string Key "+queryID+" not found]");
           		throw new DbException("Query string Key not found");
		   }
		  try
		  {
			con = transactionContext.getConnection();
			valueString = (String) queryMap.get(queryID);
			if(!checkWriteStatus(con, transactionContext.getConnectionManager(con).getSid())) {
			   traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],DbTransactionContext)","Write status is false. Throwing DbException [Database not writable at this time, try after some time]");
			   throw new DbException("Database not writable at this time, try after some time ....");
			}
			incrementWriters();
			ps = con.prepareStatement(valueString);
			if(params != null && paramTypes != null) {
			  if(params.length > 0 && paramTypes.length > 0) {
				   for ( int i = 0; i < params.length; i++) {
					  if(params[i] == null) 
					 	continue;
		   		  	  ps.setObject(i+1,params[i],paramTypes[i]);
				  }
			     }
			}

			retValue = ps.executeUpdate();
		} catch(SQLException e) 
		{
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","SQLException="+e.getMessage(),traceContext);
		int errcode = e.getErrorCode();
		if(checkErr(errcode)) {
		try {
			setIsUsingDbConnection(Thread.currentThread().getName(), true);	
			tryReconnect(transactionContext.getConnectionManager(con));
			setIsUsingDbConnection(Thread.currentThread().getName(), false);	

		} catch(Exception ex) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Error calling executeParamUpdate after reconnect attempt. Throwing DbException [Error calling executeParamUpdate]");
			throw new DbException("Error calling executeParamUpdate");
		}
		if(DbAccessServiceImpl.dataGuardConfig) {
		traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],DbTransactionContext)","DataGuard Configuration. Throwing DbException [Please try again]");
		throw new DbException(20799,"Please try again.");
		}
		} 
		if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Encountered SQLException="+e.getMessage()+"Throwing DbException[Statement String Wrong]",traceContext);
			throw new DbException("Statement String wrong");
		} catch(DbException dbe) {
		if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Encountered DbException="+dbe.getMessage()+"ReThrowing DbException",traceContext);
		throw dbe;
		} catch(Exception e) {
		if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Encountered Exception="+e.getMessage()+"Throwing DbException[Statement String Wrong]",traceContext);
			throw new DbException("Statement String Wrong");
		} finally {
			decrementWriters();
			releaseStatement(ps);
		}
		 if(OPS)
		  {
			return retValue;
		  }

	        if(NUMBER_OF_DBS > 1) {
				try {
					con = transactionContext.getNextConnection();
					if(con == null) 
					return retValue;
					valueString = (String) queryMap.get(queryID);
					if(!checkWriteStatus(con, transactionContext.getConnectionManager(con).getSid())) {
			   			traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],DbTransactionContext)","Write status is false. Throwing DbException [Database not writable at this time, try after some time]");
						throw new DbException("Database not writable at this time, try after some time ....");
					}
					incrementWriters();
					ps = con.prepareStatement(valueString);
					if(params !=null && paramTypes!=null) {
			  			if(params.length > 0 && paramTypes.length > 0) {
				   			for ( int i = 0; i < params.length; i++) {
					  			if(params[i] == null) 
					 			continue;
		   		  	  			ps.setObject(i+1,params[i],paramTypes[i]);
				  			}
			     			}
					}
					retValue = ps.executeUpdate();
				} catch(SQLException e) 
				{
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","SQLException="+e.getMessage(),traceContext);
				int errcode = e.getErrorCode();
				if(checkErr(errcode)) {
				try {
					setIsUsingDbConnection(Thread.currentThread().getName(), true);	
					tryReconnect(transactionContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(), false);	
				} catch(Exception ex) {
					if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Error calling executeUpdate after reconnect attempt. Throwing DbException [Error calling executeUpdate]");
					throw new DbException("Error calling executeUpdate");
				}
				if(DbAccessServiceImpl.dataGuardConfig) {
				traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],DbTransactionContext)","DataGuard Configuration. Throwing DbException [Please try again]");
				throw new DbException(20799,"Please try again.");
				}
				} 
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5,0,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Statement String wrong]");
				throw new DbException("Statement String wrong");
				} catch(DbException dbe) {
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Encountered DbException="+dbe.getMessage()+"Throwing DbException",traceContext);
				throw dbe;
				} catch(Exception e) {
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Encountered Exception="+e.getMessage()+"Throwing DbException [Statement String Wrong]",traceContext);
					throw new DbException("Statement String Wrong");
				} finally {
				decrementWriters();
				releaseStatement(ps);
				}
			}
			if(0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Exiting"); 	
		return retValue;
	}

}
