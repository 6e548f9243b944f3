package com.torreren.bayprocessor.slee.internalservices;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface {

	private String db_sid;
	private String db_sid_sec;
	private String url;
	private String url_sec;
	private static String userName;
	private static String password;
	
	private static int dbMonitorWaitTime; //seconds

	/**
	 * Tells if the SLEE is in startup mode
	 */
	private static boolean isStartUp 						= false; 	
	/**
	 * failedSid : to check which db is down SID1 or SID2
	 */
	private static String failedSid = null;
	
	/**
	 * dataGuardConfig : To enable the 'Oracle DataGuard' config related functionality
	 */
	public static boolean dataGuardConfig 					= false;	
	/**
	 * dgReconnInitialWait : Total sleep duration in seconds before the reconnection threads starts trying for reconnection
	 * to database(standby) after a switchover/failover	 
	 */
	private static int dgReconnInitialWait  				= 20;		//seconds
	/**
	 * dgReconnWait : Time duration in seconds after which a re-connection is attempted after a failed attempt to connect to newly
	 * switched db
	 */
	private static int dgReconnWait  						= 10;		//seconds	
	/**
	 * dgReconnMaxRetries :The maximum number of re-tries possible before the SLEE exits indicating that the freshly switched
	 * read/write database is not able to be connected
	 */
	private static int dgReconnMaxRetries  					= 36;

	/**
	 * Guards the two reconnect thread flags below
	 */
	private Object reconFlagLock;
	/**
	 * Once false, the reconnect thread of the failed SID stops
	 */
	private boolean failedSidReconThd = true;
	/**
	 * Once false, the reconnect thread of the other SID stops
	 */
	private boolean failovSidReconThd = true;
	private int reconnThdRefCount = 0;
	protected static TraceService traceService = null;

	static class DbReconnectThread extends Thread {

		//Maps each connection manager to its reconnect thread
		static HashMap threadCmgMap = new HashMap();

		//Holds the connection manager this thread reconnects
		ThreadLocal localCmg = new ThreadLocal();

		// The reconnect loop keeps polling the database while this is true
		private volatile boolean okToContinue = true;
		
		// Controller told about the progress of the reconnection
		private static DbControllerInterface dbcif;

		public void run(){
			try{
				String thName = null;
				Thread th = Thread.currentThread();				
				thName = th.getName();

				if(5 >= TraceServiceImpl.getCurrentLevel())

					traceService.trace(5,// Level
									   0, // Category
									   "DbReconnectThread",          // Application Identifier
									   "run()",                // Method
									   "DBReconnect thread going to RUN for "+thName+ " with FAILEDSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failedSidReconThd+ " and with FAILOVSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failovSidReconThd +" having threadCmgMap count as "+threadCmgMap.size()+" and DbReconnectThread ref count is "+((DbAccessServiceImpl)dbcif).reconnThdRefCount);          // Message

				Iterator it = threadCmgMap.entrySet().iterator();

				Map.Entry mEntry = null;					
				int numOfRetries = 0;

				while(it.hasNext())
				{
					mEntry = (Map.Entry)it.next();
					if( ((DbReconnectThread)mEntry.getValue()).equals(this) )
					{
						this.localCmg.set(mEntry.getKey());
					}				
				}
				
				if(this.localCmg.get() == null){
					takeMeOut();
					return;
				}

				dbcif.reconnectStarted(((DbConnectionManager)localCmg.get()));

				if(dataGuardConfig && !isStartUp){
					//Sleep for global variable dgReconnInitialWait
					if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, // Level
												0, // Category
												"DbReconnectThread", // Application Identifier
												"run()", // Method
												"DBReconnect thread going to sleep for "+dgReconnInitialWait+"sec");
					   	  		sleep(dgReconnInitialWait * 1000);
				}

				Connection con = null;					
				for(long l = 0; l < 1000000 && okToContinue == true; l ++){

					if(dataGuardConfig == true) {
						if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5,// Level
									   0, // Category
									   "DbReconnectThread",          // Application Identifier
									   "run()",                // Method
									   "DBReconnect thread in connection loop "+thName+ " with FAILEDSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failedSidReconThd+ " and with FAILOVSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failovSidReconThd +" having threadCmgMap count as "+threadCmgMap.size()+ " loop no "+l);
						synchronized(((DbAccessServiceImpl)dbcif).reconFlagLock){
							if((failedSid!=null &&thName.endsWith(failedSid)) && ((DbAccessServiceImpl)dbcif).failedSidReconThd == false){

								if(5 >= TraceServiceImpl.getCurrentLevel())
									traceService.trace(5,// Level
											   0, // Category
											   "DbReconnectThread",          // Application Identifier
											   "run()",                // Method
											   "DBReconnect thread going to break RUN for "+thName+ " with FAILEDSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failedSidReconThd+ " and with FAILOVSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failovSidReconThd +" having failedSid "+failedSid +" check TRUE");
								return;
							}else if((failedSid!=null &&!thName.endsWith(failedSid)) && ((DbAccessServiceImpl)dbcif).failovSidReconThd == false){
								
								if(5 >= TraceServiceImpl.getCurrentLevel())
									traceService.trace(5,// Level
											   0, // Category
											   "DbReconnectThread",          // Application Identifier
											   "run()",                // Method
											   "DBReconnect thread going to break RUN for "+thName+ " with FAILEDSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failedSidReconThd+ " and with FAILOVSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failovSidReconThd +" having failedSid "+failedSid+" check FALSE");
								return;
							}
						}
					}
					try{	
						//Without DataGuard, wait before each poll
						if(dataGuardConfig == false){
							//Sleep for global variable dbMonitorWaitTime
							if(5 >= TraceServiceImpl.getCurrentLevel())
								traceService.trace(5, // Level
										0, // Category
										"DbReconnectThread", // Application Identifier
										"run()", // Method
										"DBReconnect thread going to sleep for "+dbMonitorWaitTime+" s");
							sleep(dbMonitorWaitTime * 1000);
						}
						
						if(0 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(0,
									0,
									"DbReconnectThread",
									"run()",
									"ReconnectThread going to poll database "+((DbConnectionManager)localCmg.get()).getSid());
						
						//With DataGuard, the thread of the failed SID connects to that SID's database directly
						if(dataGuardConfig == true && failedSid!=null && thName.endsWith(failedSid)){																	
						    if(failedSid.equals(((DbAccessServiceImpl)dbcif).db_sid)){
						    	if(5 >= TraceServiceImpl.getCurrentLevel())
									traceService.trace(5,// Level
											   0, // Category
											   "DbReconnectThread",          // Application Identifier
											   "run()",                // Method
											   "SID["+((DbAccessServiceImpl)dbcif).db_sid+"] URL["+((DbAccessServiceImpl)dbcif).url+"] Username["+userName+"] Passwd[****] failedSid equals["+failedSid);
						    	con = ((DbConnectionManager)localCmg.get()).getConnection(((DbAccessServiceImpl)dbcif).url, userName, password, ((DbAccessServiceImpl)dbcif).db_sid);
						    }	
						    else{
						    	if(5 >= TraceServiceImpl.getCurrentLevel())
									traceService.trace(5,// Level
											   0, // Category
											   "DbReconnectThread",          // Application Identifier
											   "run()",                // Method
											   "SID["+((DbAccessServiceImpl)dbcif).db_sid+"] URL["+((DbAccessServiceImpl)dbcif).url+"] Username["+userName+"] Passwd[****] failedSid not equals["+failedSid);
						    	con = ((DbConnectionManager)localCmg.get()).getConnection(((DbAccessServiceImpl)dbcif).url_sec, userName, password, ((DbAccessServiceImpl)dbcif).db_sid_sec);
						    }
							
							if(5 >= TraceServiceImpl.getCurrentLevel())
								traceService.trace(5,
											 0,
											 "DbReconnectThread",
											 "run()",
									"ReconnectThread got a conn to database to failed SID"+failedSid);												
							 //Do the functionality check of the database to find if it's in Read-Write mode
							if(con!=null){
								checkReadWriteMode(con); 
								// Point the connection manager at the failed SID
								if(failedSid.equals(((DbAccessServiceImpl)dbcif).db_sid)){
									((DbConnectionManager)localCmg.get()).setUrl(((DbAccessServiceImpl)dbcif).url);
								}
								else{
									((DbConnectionManager)localCmg.get()).setUrl(((DbAccessServiceImpl)dbcif).url_sec);
								}	
								((DbConnectionManager)localCmg.get()).setSid(failedSid);
							}	
							
							if(5 >= TraceServiceImpl.getCurrentLevel())
								traceService.trace(5, 
										0,
										"DbAccessServiceImpl.java", 
										"tryReconnect(DbConnectionManager, boolean, boolean)",
										"Reverting DB reconnect SID <"+failedSid+"> " +
										"Hence, New DB reconnect SID <"+
										((DbConnectionManager)localCmg.get()).getSid()+
										"> and the New reconnect URL <"+
										((DbConnectionManager)localCmg.get()).getURL()+ ">");
						}
						else{
						  //Poll the connection manager's own database
						  con = ((DbConnectionManager)localCmg.get()).getConnection();
						  if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5,
										 0,
										 "DbReconnectThread",
										 "run()",
									"ReconnectThread got a conn to database "+((DbConnectionManager)localCmg.get()).getSid());												
						  //Do the functionality check of the database to find if it's in Read-Write mode						
						  checkReadWriteMode(con);
						}	
						
						if(con != null)
							con.close();
						
						DbConnectionManager tmpCmg = null;

						// References to old Hashtables which will be closed
						HashMap close_threadJDBCStoredProcedureMap = null;
						Hashtable close_thdConnTable = null;
						ArrayList close_connectionPool = null;
						
						traceService.trace(5,
										 0,
										 "DbReconnectThread",
										 "reconnect.run()",
					      				 " will close the JDBCConnections after reinitialization of connections localCmg["+((DbConnectionManager)localCmg.get())+"]");
						
						//Save the tables to be closed later.
						close_threadJDBCStoredProcedureMap = new HashMap(((DbConnectionManager)localCmg.get()).getThreadJDBCStoredProcedureMap());	
						close_thdConnTable = new Hashtable(((DbConnectionManager)localCmg.get()).getThdConnTable());	
						close_connectionPool = new ArrayList(((DbConnectionManager)localCmg.get()).getConnectionPool());
						
				        if (((DbConnectionManager)localCmg.get()).reInit() != 0){
						    traceService.trace(5,
								0,
								"DbReconnectThread",
								"reconnect.run()",
								"ReconnectThread reInit failed for "+((DbConnectionManager)localCmg.get()).getSid());
				            throw new SQLException("reInit failed for unknown reasons...");
				        }else{
							if(5 >= TraceServiceImpl.getCurrentLevel())
							   traceService.trace(5,0,"DbReconnectThread","reconnect.run()","reInit call succesful for "+((DbConnectionManager)localCmg.get()).getSid());

				        }
				        //Tell the reconnect thread of the other SID to stop
				        if(dataGuardConfig == true){
				        	synchronized(((DbAccessServiceImpl)dbcif).reconFlagLock){
					        	if(failedSid!=null && thName.endsWith(failedSid)){
					        		((DbAccessServiceImpl)dbcif).failovSidReconThd = false;
					        		if(5 >= TraceServiceImpl.getCurrentLevel())
										traceService.trace(5,// Level
												   0, // Category
												   "DbReconnectThread",          // Application Identifier
												   "run()",                // Method
												   "DBReconnect thread going to set break RUN flag for "+thName+ " with FAILEDSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failedSidReconThd+ " and with FAILOVSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failovSidReconThd +" having failedSid "+failedSid +" check TRUE");				        		
					        	}
					        	if(failedSid!=null && !thName.endsWith(failedSid)){
					        		((DbAccessServiceImpl)dbcif).failedSidReconThd = false;
					        		if(5 >= TraceServiceImpl.getCurrentLevel())
										traceService.trace(5,// Level
												   0, // Category
												   "DbReconnectThread",          // Application Identifier
												   "run()",                // Method
												   "DBReconnect thread going to set break RUN flag for "+thName+ " with FAILEDSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failedSidReconThd+ " and with FAILOVSIDRECONTHD flag value as "+((DbAccessServiceImpl)dbcif).failovSidReconThd +" having failedSid "+failedSid +" check FALSE");
					        	}
					        }
				        }
				           			        
				        dbcif.reconnectSuccessful(((DbConnectionManager)localCmg.get()));
				        
						try
						{
							traceService.trace(5, 0, "DbReconnectThread", "run()", "Closing all open OCI connections.");
							//Close any OCI connections still left open.
							dbcif.closeOCIConnections(((DbConnectionManager)localCmg.get()));
							traceService.trace(5, 0, "DbReconnectThread", "run()", "All open OCI connections closed.");
						}catch(Exception e) {
							e.printStackTrace();
							traceService.trace(5, 0, "DbReconnectThread", "run()", "Unknown exception occured while " +
									"closing OCI connections "+e.getMessage());
							
						}				
						
						traceService.trace(5, 
											0,
											"DbConnectionManager.java", 
											"run()", 
											"Closing old JDBC connections.");			
		
				        //Clear local variables used to manage JDBC connections
						close_threadJDBCStoredProcedureMap.clear();
						
						if (!close_thdConnTable.isEmpty()) {
							traceService.trace(5, 
											   0,
											   "DbConnectionManager.java", 
											   "reconnect.run()",
											   "Open JDBC connections found, closing them");
							Object[] connObjArray = close_thdConnTable.keySet().toArray();
							for (int i = 0; i < connObjArray.length; i++) {
								traceService.trace(5, 
												   0,
												   "DbConnectionManager.java", 
												   "reconnect.run()",
												   "Closing connection for Thread = "
												   + (String) connObjArray[i]);
								Connection conn =
										(Connection) close_thdConnTable.get(
											connObjArray[i]);
								if (conn != null) {
									if(5 >= TraceServiceImpl.getCurrentLevel()){
										traceService.trace(5, 
														0,
														"DbConnectionManager.java", 
														"reconnect.run()",
														"Old connection is open for this thread, "+
														"hence closing the connection - "+ conn);	
									}
									try {
										conn.close();
										if (5 >= TraceServiceImpl.getCurrentLevel())
											traceService.trace(5,
													   0,
													   "DbConnectionManager.java",
													   "reconnect.run()",
													   "Connection closed");
									}
									catch (SQLException e) {
										e.printStackTrace();
										traceService.trace(5,
													   0,
													   "DbConnectionManager.java",
													   "reconnect.run()",
													   "Exception: " + e.getMessage());
									}
									catch (Exception exp) {
										exp.printStackTrace();
										traceService.trace(5,
												0,
												"DbConnectionManager.java",
												"reconnect.run()",
												"Exception: " + exp.getMessage());
									}
								}
								else if (5 >= TraceServiceImpl.getCurrentLevel())
									traceService.trace(5,
													   0,
													   "DbConnectionManager.java",
													   "reconnect.run()",
													   "Old connection " + conn +
													   " is already NULL");
							}
							
						} 
						else {
							traceService.trace(5, 
											   0,
											   "DbConnectionManager.java", 
											   "reconnect.run()",
							                   "JDBC connections table is empty");
						}
						close_thdConnTable.clear();
		
		
						//The JDBC connections in the connection pool also must be released as they will never be reused.
						if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5,
									0,
									"DbConnectionManager.java", 
									"reconnect.run()",
									"Closing the connections present in the connection pool. Size of connection pool = "+close_connectionPool.size());
						for (int i = 0; i < close_connectionPool.size(); i++) {
							Connection conn =
									((DbConnectionHolder) close_connectionPool.
									 get(i)).getConnection();
							if (conn != null) {
								traceService.trace(5,
										0,
										"DbConnectionManager.java", 
										"reconnect.run()",
										"Closing connection pool's unused connection - "+conn);
								try{
									conn.close();	
									if(5 >= TraceServiceImpl.getCurrentLevel())
										traceService.trace(5,
												0,
												"DbConnectionManager.java", 
												"reconnect.run()",
												"Connection closed");
								}catch(SQLException e){
									if(5 >= TraceServiceImpl.getCurrentLevel()){
										e.printStackTrace();
										traceService.trace(5, 
												0,
												"DbConnectionManager.java", 
												"reconnect.run()",
												"Exception"+e.getMessage());
									}
								}catch(Exception exp){
									if(5 >= TraceServiceImpl.getCurrentLevel()){
										exp.printStackTrace();
										traceService.trace(5, 
												0,
												"DbConnectionManager.java", 
												"reconnect.run()",
												"Exception"+exp.getMessage());
									}
								}
							}
						}
						close_connectionPool.clear();
						
						traceService.trace(5,
								0,
								"DbConnectionManager.java",
								"run()",
								"Old JDBC connections closed.");
						return;
					}catch(SQLException sqe){
						sqe.printStackTrace();
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5,
									0,
									"DbReconnectThread",
									"reconnect.run()",
									"ReconnectThread faced SQLException, will retry for "+((DbConnectionManager)localCmg.get()).getSid());
						}
						
						if(dataGuardConfig == true){
							//Global variable dgReconnMaxRetries should exit the SLEE if the determined dgReconnMaxRetries number is reached.
							if(numOfRetries < dgReconnMaxRetries){
								numOfRetries++;
							}else{
								traceService.trace(5,
										0,
										"DbAccessServiceImpl.java", 
										"reconnect.run()",
										"ReconnectThread retried ["+numOfRetries+"] times, but failed to get connection to standby database ["+((DbConnectionManager)localCmg.get()).getSid()+"]. SLEE is EXITING as no DB is available");									
								System.exit(1);
							}
							//Sleep for dgReconnWait duration and retry again!!
							if(5 >= TraceServiceImpl.getCurrentLevel())
								traceService.trace(5, // Level
										0, // Category
										"DbReconnectThread", // Application Identifier
										"reconnect.run()", // Method
										"DBReconnect thread going to sleep for "+dgReconnWait+"sec. NumOfRetries ["+numOfRetries+"]");
							sleep(dgReconnWait * 1000); 
						}
					}
				}
			}catch(InterruptedException ie){
				ie.printStackTrace();
                if(5 >= TraceServiceImpl.getCurrentLevel())
                {
                    traceService.trace(5,
									 0,
									 "DbAccessServiceImpl.java",
									 "reconnect.run",
									"InterruptedException occured in run()"+ie.getMessage());
                }
				return;
			}
			catch(Exception e){
				e.printStackTrace();
				if(5 >= TraceServiceImpl.getCurrentLevel())
					{
						traceService.trace(5,
									 0,
									 "DbAccessServiceImpl.java",
									 "reconnect.run",
									"Unknown exception occured in run() exiting thread."+e.getMessage());
					}
				takeMeOut();
				return;
			}finally{

				traceService.trace(5,
									 0,
									 "DbAccessServiceImpl.java",
									 "reconnect.run",
				      				 "Getting out of run(), from finally clause ");				
				takeMeOut();
			}
		}

		public void checkReadWriteMode(Connection con) throws SQLException{
			traceService.trace(0,
				0,
				"DbAccessServiceImpl.java",
				"checkReadWriteMode()",
				"Entering");
			String query;
			Statement stmt = null;
			int retVal=0;
			try{
				stmt = con.createStatement();			

				query = "insert into SERVICEPROVIDER values(-9,'dummy')";
				retVal = stmt.executeUpdate(query);	
				traceService.trace(0,
					0,
					"DbAccessServiceImpl.java",
					"checkReadWriteMode()",
					"ADG insert query return value="+retVal);
				query = "delete from SERVICEPROVIDER where SERVICEPROVIDER_ID='-9'";
				retVal = stmt.executeUpdate(query);
				traceService.trace(0,
					0,
					"DbAccessServiceImpl.java",
					"checkReadWriteMode()",
					"ADG delete query return value="+retVal);				
			}catch(SQLException sqle){				
				retVal = -1;				
				traceService.trace(5,
					0,
					"DbAccessServiceImpl.java",
					"checkReadWriteMode()",
					"SQLException : " + sqle.getMessage());				
			}finally{
				if(stmt != null)
					stmt.close();
			}
			
			if(-1 == retVal){
				con.close();
				throw(new SQLException("Database not in READ WRITE mode."));
			}
			traceService.trace(0,
				0,
				"DbAccessServiceImpl.java",
				"checkReadWriteMode()",
				"Exiting");				
		}			
	}
}
