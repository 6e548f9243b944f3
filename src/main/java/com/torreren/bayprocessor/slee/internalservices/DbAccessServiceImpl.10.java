package com.torreren.bayprocessor.slee.internalservices;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface 
{
	  private boolean OPS;
	  
	  //Number of DB's
   public  static int NUMBER_OF_DBS=2;
   public  static boolean dataGuardConfig=false;
	  
	  //Connection Managers associcated with connected DB's
	  private static DbConnectionManager [] cmgArray;
	  
	  //Tracing variables
	  private TraceContext traceContext = null;
	  protected static TraceService traceService = null;
	  
	
	@Override
	public ResultSet executeQuery(String query) 
	  throws ResourceNotAvailableException, DbException
	{
	   
		ResultSet rs=executeQuery(query,0);
		return rs;
	}

	@Override
	public ResultSet executeQuery(String query, DbTransactionContext transContext) 
	throws DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0, 0,
					   				   "DbAccessServiceImpl.java", "executeQuery(String, DbTransactionContext)",
					   				   "Entering");
		}
		
		boolean fatal=false;

			
		DbConnectionManager cmg= null;
		for(int j = 0; j < NUMBER_OF_DBS; j++)
		{
			if(cmgArray[j].getState() == 2)
			{
				cmg = cmgArray[j];
				break;
			}
			else if(isBulkOn() && !OPS){
				if(dataGuardConfig)
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"executeQuery(String, DbTransactionContext)", 
							"Bulk on and OPS is false. DataGuardConfig is true" +
							"Throwing DbException [Please try after sometime.]");
					throw new DbException(20799,"Please try after sometime.");
				}
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"executeQuery(String, DbTransactionContext)", 
						"Bulk on and OPS is false. Throwing DbException [At least one db down, bulk cannot proceed]");
				throw new DbException("At least one db down, bulk cannot proceed");
			}
		}
		
		if(cmg == null)
		{
			if(dataGuardConfig)
			{
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"executeQuery(String, DbTransactionContext)", 
						"cmg is NULL. DataGuardConfig is true" +
						"Throwing DbException [Please try after sometime.]");
				throw new DbException(20799,"Please try after sometime.");
			}
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"executeQuery(String, DbTransactionContext)", 
					"cmg is NULL. Throwing DbException [None of the dbs are active]");

			throw new DbException("None of the dbs are active");
		}	
		
		Statement stmt = null;
		ResultSet rs = null;
		Connection con= null;
	
		try {
			con = transContext.getConnection();
			setIsUsingDbConnection(Thread.currentThread().getName(),true);
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
		}
		catch (SQLException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			{
				traceService.trace(5, -1, "DbAccessServiceImpl.java",
						"executeQuery(String,DbTransactionContext)", 
						"SQLException=" + e.getMessage(), traceContext);
			}
			 
			int errcode = e.getErrorCode();
			if(checkErr(errcode)){
				fatal=true;
				try
				{
					setIsUsingDbConnection(Thread.currentThread().getName(),true);
					tryReconnect(transContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(),false);
				}
				catch(Exception ex){
					ex.printStackTrace();
					setIsUsingDbConnection(Thread.currentThread().getName(),false);
					if(ex instanceof InterruptedException){
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5,-1,
									"DbAccessServiceImpl.java", "executeQuery(String,DbTransactionContext)",
									"Continuing after InterruptedException="+ex.getMessage(),traceContext);
						}
						if(dataGuardConfig){


							if(5 >= TraceServiceImpl.getCurrentLevel()){
								traceService.trace(5, 0, "DbAccessServiceImpl.java",
										"exceuteQuery(String,DbTransactionContext)", 
										"Error calling executeQuery after reconnect attempt. Exception [" +
										ex.getMessage()+"]");
							}
							throw new DbException(20799,"Please try again.");


						}
					}
					else{
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5, 0, "DbAccessServiceImpl.java",
									"exceuteQuery(String,DbTransactionContext)", 
									"Error calling executeQuery after reconnect attempt. Exception [" +
									ex.getMessage()+"]");
						}
					}

					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"exceuteQuery(String,DbTransactionContext)", 
							"Error calling executeQuery after reconnect attempt.");
					throw new DbException("Exception [" +
							ex.getMessage()+"], calling executeQuery");
				}

				if(dataGuardConfig){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5, 0, "DbAccessServiceImpl.java",
								"exceuteQuery(String,DbTransactionContext)", 
								"Error calling executeQuery. DG config. Throwing DbException[Please try again.]");
					}
					throw new DbException(20799,"Please try again.");


				}
				
				
			}else{
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"exceuteQuery(String,DbTransactionContext)", 
							"executeQuery Failed. Non-Fatal SQLException ["+ e.getMessage()+
							"], to roll back Xaction");
				}
			}
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"exceuteQuery(String,DbTransactionContext)", 
					"Throwing DbException [executeQuery Failed. SQLException ["+e.getMessage()+"]]");
			throw new DbException("executeQuery Failed. SQLException ["+e.getMessage()+"]");

		}
		catch(Exception e)
		{
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
			
			if(5 >= TraceServiceImpl.getCurrentLevel())
			{
				if(con != null){
					traceService.trace(5, -1, "DbAccessServiceImpl.java",
							"executeQuery(String,DbTransactionContext)", 
							"SID ["+transContext.getConnectionManager(con).getSid()+"]. Encountered Exception ["+
							e.getMessage()+"]. Throwing DbException [ExecuteQuery Failed]", traceContext);
				}
				else{
					traceService.trace(5, -1, "DbAccessServiceImpl.java",
							"executeQuery(String,DbTransactionContext)", 
							"con is NULL. Encountered Exception ["+e.getMessage()+"]. Throwing DbException [ExecuteQuery Failed. Exception ["+
							e.getMessage()+"]]", traceContext);
				}
			}
			
			if(e instanceof InterruptedException){
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,-1,
							"DbAccessServiceImpl.java", "executeQuery(String,DbTransactionContext)",
							"Continuing after InterruptedException="+e.getMessage(),traceContext);
				}
				if(dataGuardConfig){
					traceService.trace(5,-1,
							"DbAccessServiceImpl.java", "executeQuery(String,DbTransactionContext)",
							"throwing DbException [Please try again]",traceContext);
					throw new DbException(20799,"Please try again.");
				}
			}else{
				traceService.trace(5, -1, "DbAccessServiceImpl.java",
						"executeQuery(String,DbTransactionContext)", 
						"Encountered Exception="+e.getMessage(), traceContext);
			}
			
			traceService.trace(5, -1, "DbAccessServiceImpl.java",
					"executeQuery(String,DbTransactionContext)", 
					"Throwing DbException [ExecuteQuery Failed. Exception ["+
					e.getMessage()+"]]", traceContext);
			throw new DbException("ExecuteQuery Failed. Exception ["+e.getMessage()+"]");

		}
		
		
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,0,
					   				   "DbAccessServiceImpl.java", "executeQuery(String, DbTransactionContext)",
					   				   "Exiting");
		}
		
		
		return rs;

	}	

	@Override
	public ResultSet executeScrollQuery(String query, DbTransactionContext transContext) 
	throws DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0, 0,
					   				   "DbAccessServiceImpl.java", "executeScrollQuery(String, DbTransactionContext)",
					   				   "Entering");
		}
		
					
		DbConnectionManager cmg= null;
		for(int j = 0; j < NUMBER_OF_DBS; j++)
		{
			if(cmgArray[j].getState() == 2)
			{
				cmg = cmgArray[j];
				break;
			}
			else if(isBulkOn() && !OPS){
				if(dataGuardConfig){
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"executeScrollQuery(String,DbTransactionContext)", 
							"Bulk on and OPS is false. DataGuardConfig is true" +
							"Throwing DbException [Please try after sometime.]");
					throw new DbException(20799,"Please try after sometime.");
				}	
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"executeScrollQuery(String,DbTransactionContext)", 
						"Bulk on and OPS is false. DataGuardConfig is true" +
						"Throwing DbException [At least one db down, bulk cannot proceed]");
				throw new DbException("At least one db down, bulk cannot proceed");


			}
		}
		
		if(cmg == null)
		{
			if(dataGuardConfig){
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"executeScrollQuery(String,DbTransactionContext)", 
						"None of the dbs are active. Throwing DbException [Please try after sometime.]");
				throw new DbException(20799,"Please try after sometime.");


			}	
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"executeScrollQuery(String,DbTransactionContext)", 
					"None of the dbs are active" + 
					"Throwing DbException [None of the dbs are active]"								
							);
			throw new DbException("None of the dbs are active");
		}	
		
		Statement stmt = null;
		ResultSet rs = null;
		Connection con= null;

		try {
			con = transContext.getConnection();
			setIsUsingDbConnection(Thread.currentThread().getName(),true);
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, 
					ResultSet.CONCUR_READ_ONLY);
			rs = stmt.executeQuery(query);
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
		} catch (SQLException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			{
				traceService.trace(5, -1, "DbAccessServiceImpl.java",
						"executeScrollQuery(String,DbTransactionContext)", 
						"SQLException=" + e.getMessage(), traceContext);
			}

			int errcode = e.getErrorCode();

			if(checkErr(errcode)){
				try{
					setIsUsingDbConnection(Thread.currentThread().getName(),true);
					tryReconnect(transContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(),false);
				}catch(Exception ex){
					ex.printStackTrace();
					if(ex instanceof InterruptedException){
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5,-1,
									"DbAccessServiceImpl.java", "exceuteScrollQuery(String,DbTransactionContext)",
									"Continuing after InterruptedException="+ex.getMessage(),traceContext);
						}
						if(dataGuardConfig){
							if(5 >= TraceServiceImpl.getCurrentLevel()){
								traceService.trace(5, 0, "DbAccessServiceImpl.java",
										"exceuteScrollQuery(String,DbTransactionContext)", 
										"Error calling executeQuery after reconnect attempt." +
										" InterruptedException ["+ex.getMessage()+"]. DG Config, "+
										"Throwing DbException [Please try again.]");
							}

							throw new DbException(20799,"Please try again.");

						}
					}
					else{
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5, 0, "DbAccessServiceImpl.java",
									"exceuteScrollQuery(String,DbTransactionContext)", 
									"Error calling executeScrollQuery after reconnect attempt. Exception ["+
									ex.getMessage()+"]. Throwing DbException [Error calling executeScrollQuery]");
						}
					}

					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"exceuteScrollQuery(String,DbTransactionContext)", 
							"Throwing DbException[Error calling executeScrollQuery]");
					throw new DbException("Error calling executeScrollQuery");
				}
				
				if(dataGuardConfig){
					if(5 >= TraceServiceImpl.getCurrentLevel())
					{
						traceService.trace(5, 0, "DbAccessServiceImpl.java",	
								"exceuteScrollQuery(String,DbTransactionContext)", 
								"Error calling executeQuery after reconnect attempt. DG Config, "+
								"Throwing DbException [Please try again.]");
					}

					throw new DbException(20799,"Please try again.");

				}

			}else{
				if(5 >= TraceServiceImpl.getCurrentLevel())
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"exceuteScrollQuery(String,DbTransactionContext)", 
							"Error calling executeScrollQuery. Non-Fatal SQLException ["+ e.getMessage()+
							"]. Throwing DbException [Execute Scroll Query Failed], to roll back Xaction");
				}

			}

			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"exceuteScrollQuery(String,DbTransactionContext)", 
					"Execute Scroll Query Failed. SQLException.["+e.getMessage()+"]");
			throw new DbException("Execute Scroll Query Failed. SQLException ["+e.getMessage()+"]");

		}
		catch(Exception e)
		{
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
			
			if(5 >= TraceServiceImpl.getCurrentLevel()){
				if(con != null){

					traceService.trace(5, -1, "DbAccessServiceImpl.java",
							"executeScrollQuery(String,DbTransactionContext)", 
							"SID ["+transContext.getConnectionManager(con).getSid()+
							"]. Exception="+e.getMessage()+"Throwing DbException [Execute Scroll Query Failed]", traceContext);
				}
				else{
					traceService.trace(5, -1, "DbAccessServiceImpl.java",
							"executeScrollQuery(String,DbTransactionContext)", 
							"con is NULL. Exception="+e.getMessage()+
							"Throwing DbException [Execute Scroll Query Failed]", traceContext);
				}
			}

			if(e instanceof InterruptedException){
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,-1,
							"DbAccessServiceImpl.java", "executeScrollQuery(String,DbTransactionContext)",
							"Continuing after InterruptedException="+e.getMessage(),traceContext);
				}
				if(dataGuardConfig){
					traceService.trace(5,-1,
							"DbAccessServiceImpl.java", "executeScrollQuery(String,DbTransactionContext)",
							"throwing DbException [Please try again]",traceContext);
					throw new DbException(20799,"Please try again.");
				}
			}else{
				traceService.trace(5, -1, "DbAccessServiceImpl.java",
						"executeScrollQuery(String,DbTransactionContext)", 
						"SID ["+transContext.getConnectionManager(con).getSid()+"]. Encountered Exception="+e.getMessage(), traceContext);
			}
			traceService.trace(5, -1, "DbAccessServiceImpl.java",
					"executeScrollQuery(String,DbTransactionContext)", 
					"SID ["+transContext.getConnectionManager(con).getSid()+
					"]. Throwing DbException [ExecuteScrollQuery Failed. Exception ["+e.getMessage()+"]]", traceContext);
			throw new DbException("ExecuteScrollQuery Failed. Exception="+e.getMessage());
		}
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0, 0,
					   				   "DbAccessServiceImpl.java", "executeScrollQuery(String, DbTransactionContext)",
					   				   "Exiting");
		}
		return rs;

	}	

	public void doHeartBeatQuery() 
	throws ResourceNotAvailableException
	{

		String query = "select 'dummy' from dual";
		DbConnectionManager cmg= null;
		int currentIndex = -1;
		Connection con= null;
		Statement stmt= null;
		int retValue = 0;
		int checkValue = -1;
		ResultSet rst = null;

		
		for(int j = 0; j < NUMBER_OF_DBS; j++)
		{
			if(cmgArray[j].getState() != 2){
				if(0 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(0, -1, 
							"DbAccessServiceImpl.java", "doHeartBeatQuery()",
							"NOT CONNECTED :: DB index "+j);
				}
			}
			else
			{
				cmg = cmgArray[j];
				currentIndex = j;
				if(-1 >= TraceServiceImpl.getCurrentLevel())
				{
					traceService.trace(-1,
							-1, "DbAccessServiceImpl.java",
							"doHeartBeatQuery()", "The index is "+currentIndex +" and SID is "+cmg.getSid(), traceContext); 						
				}

				try 
				{
					if(!cmg.getPingReqd()){
						// No ping required this round; re-arm the flag for the next check
						if(-1 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(-1, -1, 
									"DbAccessServiceImpl.java", "doHeartBeatQuery()",
									"Dummy Query Ping Not Reqd For : "+cmg.getSid());
						}
						cmg.setPingReqd(true);
						continue;
					}
					
					
						if(-1 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(-1, -1, 
									"DbAccessServiceImpl.java", "doHeartBeatQuery()",
									"Dummy Query Ping Reqd For : "+cmg.getSid());
						}

					con = cmg.checkOut(0);
					stmt = con.createStatement();
					
					rst = stmt.executeQuery(query); 
				}
				catch(SQLException e)
				{			
					if(5 >= TraceServiceImpl.getCurrentLevel())	{
						traceService.trace(5, -1,
								"DbAccessServiceImpl.java", "doHeartBeatQuery()",
								"SQLException=" + e.getMessage(),traceContext);
					}
					int errcode = e.getErrorCode();
					if(checkErr(errcode)){
				    	try {
				    		tryReconnect(cmg);
						} catch (Exception ex) {
							ex.printStackTrace();
							traceService.trace(5, -1, "DbAccessServiceImpl.java",
									"", 
									"Exception in doHeartBeatQuery reconnect " + ex.getMessage());
						} 
				    }
				}
				catch(Exception e) 
				{
					if(5 >= TraceServiceImpl.getCurrentLevel())
		            {
						traceService.trace(5, -1, "DbAccessServiceImpl.java",
									"doHeartBeatQuery()", 
									"Exception=" + e.getMessage(), traceContext);
					}
				} 
				finally
				{
					cmg.checkIn(con);
					releaseResultSet(rst);
				}
			}
		}
		
		
	}
  
}
