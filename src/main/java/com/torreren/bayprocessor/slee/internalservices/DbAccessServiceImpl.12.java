package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface {
	private static int dbMonitorWaitTime ;
	private boolean stopDBMonitor; 
	public static int NUMBER_OF_DBS = 2;
	public static boolean dataGuardConfig = false;
	private HashMap queryMap = null;
	private static DbConnectionManager[] cmgArray;
	private TraceContext traceContext = null;
	protected static TraceService traceService = null;

	public void run(){
			if(0 >= TraceServiceImpl.getCurrentLevel()){
                traceService.trace(0, 0, "DbAccessServiceImpl.java", "run()", "DBHB: starting" +
                                    " the thread", traceContext);
            }
			stopDBMonitor = false;
			while(1==1){
				if(-1 >= TraceServiceImpl.getCurrentLevel()){
                    traceService.trace(0, 0, "DbAccessServiceImpl.java", "run()", "DBHB: going into while loop", traceContext);
                }
				if(stopDBMonitor == true)
				{
					if(5 >= TraceServiceImpl.getCurrentLevel()){
                        traceService.trace(0, 0, "DbAccessServiceImpl.java", "run()", "DBHB: going out of while loop", traceContext);
                    }
					return;
				}
				
				// Loop to check DB connection status every 'dbMonitorWaitTime' seconds...
				try{
					if(-1 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(0, 0, "DbAccessServiceImpl.java", "run()", "DBHB: invoking doHeartBeatQuery with dummy data", traceContext);
					}
					this.setIsUsingDbConnection(Thread.currentThread().getName(),true);
					//Perform heart beat query
					this.doHeartBeatQuery();
					this.setIsUsingDbConnection(Thread.currentThread().getName(),false);
				}
				catch(Exception e){
					this.setIsUsingDbConnection(Thread.currentThread(	).getName(),false);
					e.printStackTrace();
					if(e instanceof InterruptedException){
						if(5 >= TraceServiceImpl.getCurrentLevel()){
                            traceService.trace(5, -1, "DbAccessServiceImpl.java", "run()", "DBHB: Continuing after" +
                                                 " InterruptedException="+e.getMessage(), traceContext);
                        }
					}else {
						if(5 >= TraceServiceImpl.getCurrentLevel()){
                            traceService.trace(5, -1, "DbAccessServiceImpl.java", "run()", "DBHB: Exception="+e.getMessage(), traceContext);
                        }
					}
				}
				
				try{
					if(-1 >= TraceServiceImpl.getCurrentLevel()){
                        traceService.trace(0, 0, "DbAccessServiceImpl.java", "run()", "DBHB: going to sleep for " + dbMonitorWaitTime +" s", traceContext);
                    }
					Thread.sleep(dbMonitorWaitTime*1000);
				}
				catch(Exception ax){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
                        ax.printStackTrace();
                        traceService.trace(5, -1, "DbAccessServiceImpl.java", "run()", "DBHB: Exception="+ax.getMessage(), traceContext);
                    }
				}//catch
				
			}//while
	}//run

	
	private HashMap prepareHashMap(int index) throws InitializationFailedException {
		if(this.queryMap!=null){
			return this.queryMap;
		}
		DbConnectionManager mgr = cmgArray[index];
		if( null == mgr)
		{
			throw new InitializationFailedException("Connection Manager is NULL");
		}
		Statement stmt = null;
		ResultSet rs = null;
		HashMap hashMap = new HashMap();

        Connection hashMapConnection=null;
		/*
		 * Prepare the query map 
		 */
		try{
			hashMapConnection = mgr.checkOut(0);
			stmt = hashMapConnection.createStatement();
			rs = stmt.executeQuery("SELECT * FROM PREPAREDSTATEMENT");
			while(rs.next()){
				String key = rs.getString("KEY_NAME");
				String value = rs.getString("VALUE_NAME");
				hashMap.put(key.trim(), value.trim());
			}
			stmt.close();
			mgr.checkIn(hashMapConnection);
		
		}catch(Exception sx){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
                sx.printStackTrace();
                if(traceService != null)
                {
                    traceService.trace(5, -1, "DbAccessServiceImpl.java", "prepareHashMap", "Exception="+sx.getMessage(), traceContext);
                }
            }
			throw new InitializationFailedException("HashMap could not be initialized");
		}finally{
			try{stmt.close();}catch(Exception ez){}
				try{
				mgr.checkIn(hashMapConnection);
			}catch(Exception ee){}
				
				
		} 
		return hashMap;
	}

	public ResultSet executeParamQuery(String queryID,Object[] parameters,int[] sqlTypes, 
										int timeOut) throws ResourceNotAvailableException,DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Entering");
		}
	 	DbConnectionManager cmg=null;
	 	int currentIndex = -1;
		for(int j=0;j<NUMBER_OF_DBS;j++)
		{
			if(cmgArray[j].getState() == 2)
			{
				cmg = cmgArray[j];
				currentIndex = j;
				break;
			}
			else if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "NOT CONNECTED :: DB index "+j );
			
		}
		if (cmg==null)  {
			if (this.dataGuardConfig) {
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Throwing DbException [Please try after sometime.]");
				throw new DbException(20799, "Please try after sometime.");
			} else {
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "cmg is NULL. Throwing DbException [None of the dbs are active]");
				throw new DbException("None of the dbs are active"); 
			}
		}
		Connection con 			= null;
		PreparedStatement ps 	= null;
		ResultSet rs 			=null;
		String valueString		=null;
		//To check for DB Querry success or failure
		//-1 == FAILED, 0 == PASSED
		int checkValue = 0;
	try {		
		con = cmg.checkOut(timeOut);
		
		if(queryMap.containsKey(queryID))
		{				
			valueString = (String)queryMap.get(queryID);
			this.setIsUsingDbConnection(Thread.currentThread().getName(),true);
			ps=con.prepareStatement(valueString);
			
			if((parameters!=null)&&(sqlTypes!=null))
			{
				if((parameters.length>0)&&(sqlTypes.length>0))
				{
					for(int i=0;i<parameters.length;i++)
					{
						if(parameters[i]!=null) ps.setObject(i+1, parameters[i], sqlTypes[i] );
					}
				}//if
			} //if
			
			rs=ps.executeQuery();						
			this.setIsUsingDbConnection(Thread.currentThread().getName(),false);
		}
		else
		{
			if(5 >= TraceServiceImpl.getCurrentLevel()){
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Throwing DbException [Query String Key " + queryID + " not found]");
            }
			throw new DbException("Query String Key not found");
		}
	}
	catch(SQLException e1)
	{
		if(5 >= TraceServiceImpl.getCurrentLevel()){
            traceService.trace(5, -1, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "SQLException="+e1.getMessage(), traceContext);
        }
		int errcode = e1.getErrorCode();
		if(checkErr(errcode))
		{
			try {
				this.setIsUsingDbConnection(Thread.currentThread().getName(),true);
				this.tryReconnect(cmg);					
				this.setIsUsingDbConnection(Thread.currentThread().getName(),false);
			
				cmg = cmgArray[currentIndex];
				
				if(cmg == null){
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				con = cmg.checkOut(timeOut);
				checkValue=0;
				if(queryMap.containsKey(queryID))
				{
					valueString = (String)queryMap.get(queryID);
					ps=con.prepareStatement(valueString);			
					if(parameters!=null&&sqlTypes!=null)
					{
						if(parameters.length>0&&sqlTypes.length>0)
						{
							for(int i=0;i<parameters.length;i++)
							{
								if(parameters[i]!=null) ps.setObject(i+1, parameters[i], sqlTypes[i] );
							}
						}//if
					} //if			
					rs=ps.executeQuery();						
					checkValue=0;				
				}
				else
				{
					if(5 >= TraceServiceImpl.getCurrentLevel()){
                        traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Throwing DbException [Query String Key " + queryID + " not found]");
                    }
					throw new DbException("Query String Key not found");
				}
			}
			catch(Exception x)
			{
				if(5 >= TraceServiceImpl.getCurrentLevel()){
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Encountered Exception ["+x.getMessage()+"] calling" +
                                         " executeParamQuery after reconnect attempt." +
                                         "Throwing DbException [Error calling executeParamQuery]");
                }
				throw new DbException("Error calling executeParamQuery");
			}
		}else checkValue=-1;
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
		this.setIsUsingDbConnection(Thread.currentThread().getName(),false);
		if(5 >= TraceServiceImpl.getCurrentLevel()){
            ex.printStackTrace();
            traceService.trace(5, -1, "DbAccessServiceImpl.java", "executeParamQuery(String , Object[] ,int[],int)", "Exception="+ex.getMessage(), traceContext);
        }
		checkValue=-1;
	}
	finally
	{		
		cmg.checkIn(con);
		if(checkValue==-1)
		{
			releaseStatement(ps);
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "executeParamQuery(String , Object[] ,int[],int)", "Throwing DbException [Statement String wrong]", traceContext );
			throw new DbException("Statement String wrong");
		}
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Exiting");
		}
		return rs;
	}//finally
}//executeParamQuery	
	
	
	
	public ResultSet executeParamQuery(String queryID,Object[] parameters,int[] sqlTypes) 
							throws ResourceNotAvailableException,DbException{
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[])", "Entering");
		}
		ResultSet rs = this.executeParamQuery(queryID,parameters,sqlTypes,0);
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[])", "Exiting");
		}
		return rs;
	}


	public ResultSet executeParamQuery(String queryID,Object[] parameters,int[] sqlTypes,DbTransactionContext trans) throws DbException{
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "Entering");
		}
		DbConnectionManager cmg = null;
		for(int j=0;j<NUMBER_OF_DBS;j++)
		{
			if(cmgArray[j].getState() == 2)
			{
				cmg = cmgArray[j];
				break;	
			}
			else if(0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "NOT CONNECTED :: DB index "+j );
				
		}
		if (cmg==null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "cmg is null. Throwing DbException [None of the dbs are active]");
			throw new DbException("None of the dbs are active");
		}
		ResultSet rs=null;
		Connection con = null;
		PreparedStatement ps = null;
		String valueString = null;
		try {
			con = trans.getConnection();
			if(queryMap.containsKey(queryID)){				
				valueString = (String)queryMap.get(queryID);
				ps=con.prepareStatement(valueString);							
				if(parameters!=null&&sqlTypes!=null)
				{
					if(parameters.length>0&&sqlTypes.length>0)
					{
						for(int i=0;i<parameters.length;i++)
						{
							ps.setObject(i+1, parameters[i], sqlTypes[i] );
						}
					}//if
				} //if			
				rs=ps.executeQuery();
			}
			else
			{
				if(5 >= TraceServiceImpl.getCurrentLevel()){
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "Throwing DbException [Query String Key " + queryID + " not found]");
                }
				throw new DbException("Query String Key not found");
			}
			
		}
		catch(SQLException e1){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
                traceService.trace(5, -1, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "SQLException="+e1.getMessage(), traceContext);
            }
			int errcode = e1.getErrorCode();
			if(checkErr(errcode)){
				try {
					this.setIsUsingDbConnection(Thread.currentThread().getName(),true);
					this.tryReconnect(trans.getConnectionManager(con));
					this.setIsUsingDbConnection(Thread.currentThread().getName(),false);
				}catch(Exception a){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "Exception encountered Msg[" + a.getMessage() + "]. " +
								"Error calling executeParamQuery.");
					}
					throw new DbException("Error calling executeParamQuery");
				}
				if (this.dataGuardConfig) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799, "Please try again.");
				}
				
			}
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "Throwing DbException [Statement String wrong]");
			throw new DbException("Statement String wrong");   
			
		}
		catch(Exception ex ){
			ex.printStackTrace();
			if(5 >= TraceServiceImpl.getCurrentLevel()){
                traceService.trace(5, -1, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "Exception="+ex.getMessage() + " Throwing DBException[Statement String wrong]", traceContext);
            }
			throw new DbException("Statement String wrong");   
		} 
		return rs;
	}
}
