package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DbAccessServiceImpl implements DbAccessService, Runnable , DbControllerInterface {

	private boolean OPS;

	public static int NUMBER_OF_DBS = 2;
	private ThreadLocal bulkStatus;
	private int writeFlag = 1;
	private Object writeFlagLock;
	private int numberOfActiveWriters;
	private Object numberOfActiveWritersLock;
	private HashMap thrdsUsingDbConn;
 	private long dbReconnectTime;
	public static boolean dataGuardConfig = false;
	private boolean writeOverride = false;
	private static DbConnectionManager[] cmgArray;
	
	private TraceContext traceContext = null;
	protected static TraceService traceService = null;


	@Override
	public synchronized String callBPLOCKSP(String netProvId, String servProvId, String subsId, String groupId, String userId, String lockRequestor, String lockRequest, DbTransactionContext transactionContext) throws ResourceNotAvailableException, DbException {
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Entering");

		Connection con= null;
		DbConnectionManager cmg = null;
		String returnValue = ""; 

		for(int j=0; j<NUMBER_OF_DBS; j++) {
			if (cmgArray[j].getState() == 2) {
				cmg = cmgArray[j];
				break;

			}else if(isBulkOn()&&!OPS) {
				if(dataGuardConfig){
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Bulk on and OPS is false. DataGuardConfig is trueThrowing DbException [Please try after sometime.]");
					throw new DbException(20799, "Please try after sometime.");
				}else{
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Bulk on and OPS is false. Throwing DbException [At least one db down, bulk cannot proceed]");
					throw new DbException("At least one db down, bulk cannot proceed");
				}
			} //end else
			
		} //end for loop	

		if (cmg == null) {
			if(dataGuardConfig){
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)" , "Throwing DbException [Please try after sometime.]");
				throw new DbException(20799, "Please try after sometime.");
			}else{
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)" , "None of the dbs are active");
				throw new DbException("None of the dbs are active");
			}

		} else {

            try {
				
				//getting connection and working on it!
		    	con = transactionContext.getConnection();

		      	if(0 >= TraceServiceImpl.getCurrentLevel())
		        	 traceService.trace(0, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Got the connection for db " + transactionContext.getConnectionManager(con).getSid());
		            	if (!checkWriteStatus(con, (transactionContext.getConnectionManager(con)).getSid())) {
		            		if(isBulkOn())
		              			throw new DbException("At least one db down, bulk cannot proceed");
		            		else
		              			throw new DbException("Database not writable at this time, try after some time ....");  
		          		}
	        		if (0 >= TraceServiceImpl.getCurrentLevel())
		          		traceService.trace(0, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "calling _callBPLOCKSP update for db " + (transactionContext.getConnectionManager(con)).getSid());

					incrementWriters();
					setIsUsingDbConnection(Thread.currentThread().getName(),true);
					returnValue += _callBPLOCKSP(netProvId, servProvId, subsId,
								 groupId, userId, lockRequestor, lockRequest, con, cmg.getSid());
					setIsUsingDbConnection(Thread.currentThread().getName(),false);
					if(returnValue != null) {
					   char[] chars = returnValue.toCharArray();
					   for(int i = 0; i < chars.length;i++) {
					      if(chars[i] == 'F' || chars[i] == 'I') { 
					         decrementWriters();
					         traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "First DB lock result unsuccessful");
					         return returnValue;
					      }
					   }
					}
	                 } catch (SQLException e) {
				    e.printStackTrace();
			    if (5 >= TraceServiceImpl.getCurrentLevel()) {
						 	traceService.trace(5, -1, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "SQLException=" + e.getMessage(), traceContext);
					}
				    int errcode = e.getErrorCode();
				    if (checkErr(errcode))
				    {
					      
					try {
					    setIsUsingDbConnection(Thread.currentThread().getName(),true);
						tryReconnect(transactionContext.getConnectionManager(con));
					    setIsUsingDbConnection(Thread.currentThread().getName(),false);
					} catch (Exception ex) {
						ex.printStackTrace();
						setIsUsingDbConnection(Thread.currentThread().getName(),false);
						if(ex instanceof InterruptedException) {
							if(5 >= TraceServiceImpl.getCurrentLevel()) {
								traceService.trace(5, -1, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Continuing after InterruptedException=" + ex.getMessage(), traceContext);
							}
							if(dataGuardConfig) {
								traceService.trace(5, -1, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Throwing DbException [Please try again.]");
								throw new DbException(20799, "Please try again.");
							}
						} else if(5 >= TraceServiceImpl.getCurrentLevel()) {
								traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Exception [" + ex.getMessage() + "] encountered while performing Reconnect" );
						}
						if(5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Throwing DbException [Error calling _callBPLOCKSP]" );
						}
						throw new DbException("Error calling _callBPLOCKSP");
					}
					if(dataGuardConfig){ 					
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "DataGuard Configuration. Throwing DbException [Please try again]");
						throw new DbException(20799, "Please try again.");	
					}
                                }
                	else if(5 >= TraceServiceImpl.getCurrentLevel()) {
                                   traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "NonFatal SQLException calling _callBPLOCKSP" );
                                }  
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
		                     traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Throwing DBException[Statement String wrong]" );
                                }
				throw new DbException("Statement String wrong");
			}catch (DbException dbe) {
				setIsUsingDbConnection(Thread.currentThread().getName(),false);
				throw dbe;
			}catch (Exception e) {
			     e.printStackTrace();
			     setIsUsingDbConnection(Thread.currentThread().getName(),false);
			     if(e instanceof InterruptedException) {
			        if(5 >= TraceServiceImpl.getCurrentLevel()) 
				      traceService.trace(5, -1, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Continuing after InterruptedException=" + e.getMessage(), traceContext);
			        if(dataGuardConfig) {
					 	traceService.trace(5, -1, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "throwing DbException [Please try again]", traceContext);
					 	throw new DbException(20799, "Please try again.");
				  }
			      } else {
			        traceService.trace(5, -1, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)",
					"SID [" + (transactionContext.getConnectionManager(con)).getSid() + "]. Encountered Exception=" + e.getMessage(), traceContext);
			      }
			      if(5 >= TraceServiceImpl.getCurrentLevel())
			        traceService.trace(5, -1, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Exception=" + e.getMessage(), traceContext);
			      throw new DbException("Statement String Wrong");
		
			} finally {
				decrementWriters();
			}
			
			if (OPS) {
				  return returnValue;
			}else {
				  try {
					//Creating Another Connection of Other DB
					con = transactionContext.getNextConnection();
					if(con == null) {
						return returnValue;
					}
					if(0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Got the connection for db " +
                           				(transactionContext.getConnectionManager(con)).getSid());
		
					if (!checkWriteStatus(con, (transactionContext.getConnectionManager(con)).getSid())) {
						if(isBulkOn()) {
							throw new DbException("At least one db down, bulk cannot proceed");
		                 }
						else {
					    	throw new DbException("Database not writable at this time, try after some time ....");
					    }	
					}
					if(0 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(0, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "calling _callBPLOCKSP update for db " + (transactionContext.getConnectionManager(con)).getSid());
					incrementWriters();
					returnValue += _callBPLOCKSP(netProvId, servProvId, subsId,
		                   		  groupId, userId, lockRequestor, lockRequest, con, cmg.getSid());
	
				  } catch (SQLException e) {
					if(5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, -1, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "SQLException=" + e.getMessage(), traceContext);
					}
					int errcode = e.getErrorCode();
					
					if (checkErr(errcode))
					{
					          
					try {
					    setIsUsingDbConnection(Thread.currentThread().getName(),true);
						tryReconnect(transactionContext.getConnectionManager(con));
					    setIsUsingDbConnection(Thread.currentThread().getName(),false);
					} catch (Exception ex) {
						if(5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Error calling _callBPLOCKSP after reconnect attempt.  ");
						}
						throw new DbException("Error calling callBPLOCKSP(..., transactionContext)");
					}
                        
					if(dataGuardConfig){ 
					   traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "DataGuard Configuration. Throwing DbException [Please try again]");
					   throw new DbException(20799, "Please try again.");
				      }
				   }
	        	   else
	              	  	traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "NonFatal SQLException encountered.");
	           	   traceService.trace(5, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Throwing DBException [Statement String wrong]" );
	           	   throw new DbException("Statement String wrong");

				  }catch (DbException dbe) {
					if(5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, -1, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "DbException=[" + dbe.getMessage() + "]. ReThrowing It.", traceContext);
               		  }
					throw dbe;
				  }catch (Exception e) {
			              if(5 >= TraceServiceImpl.getCurrentLevel())
				 	      traceService.trace(5, -1, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Exception=[" + e.getMessage() + "]. Throwing DbException[Statement String wrong]", traceContext);
				      throw new DbException("Statement String Wrong");
		
				 } finally {
					decrementWriters(); 
				 }
				
		}
	}
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "callBPLOCKSP(..., transactionContext)", "Exiting");

		return returnValue;

	    }//end callBPLOCKSP	


	@Override
   	public void startBulkOperation() {
		bulkStatus.set("true");
	}

	@Override
	public void stopBulkOperation() {
		 bulkStatus.set("false");
	}

	
	public void updateWriteFlag(int value) {
		if (5 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "updateWriteFlag", "Write flag request to change to "+value+" Existing val="+writeFlag);
		}
		if ((value == 1) && (writeFlag == 0)) {
			synchronized(writeFlagLock) {
				writeFlag = value;
			}
		} else if ((value == 2)) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "updateWriteFlag", "FLipping for Primary DB");
			DbReconnectThread.restoreFlipStatus();
		} else if ((value == 0) && writeOverride) {
			synchronized(writeFlagLock) {
				writeFlag = value;
			}
		} else if ((value == 0) && (!writeOverride)) {
			
			synchronized(numberOfActiveWritersLock) {
				synchronized(writeFlagLock) {
					writeFlag = value;
				}
				// wait until every active writer has finished
				while (numberOfActiveWriters != 0) {
					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, 0, "DbAccessServiceImpl.java", "updateWriteFlag", numberOfActiveWriters+" writers are active "  +" going for a cond wait");
					}
					try {
						numberOfActiveWritersLock.wait();
					} catch (InterruptedException ie) {
					}
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0, 0, "DbAccessServiceImpl.java", "updateWriteFlag", "Active writers have become 0, coming out.. ");
				
				}
			}
			
		} else {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "updateWriteFlag", "CurrentState was "+writeFlag+" Value req was "+value+" WriteOverride status is "+writeOverride+" ignoring request....");
	
		}
		if (5 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "updateWriteFlag", "After updateWriteFlag() Current value of Write flag is "+writeFlag);
		}
	}


	@Override
	public void incrementWriters() {
		synchronized(numberOfActiveWritersLock) {
 			numberOfActiveWriters++;
  		}
    }

	@Override
	public void decrementWriters() {
    		synchronized (numberOfActiveWritersLock) {
			numberOfActiveWriters--;
			if (numberOfActiveWriters < 0) {
				numberOfActiveWriters = 0;
			}
		    	numberOfActiveWritersLock.notifyAll();
        }
    }
     

	
   	public static void executeZapConnections(String ipAdd, String Uuser, String Upasswd,String dbUser, String dbPass, String sid) {
                 traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeZapConnections", "IN - dump stack trace.");
                 (new Throwable()).printStackTrace();
                 traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeZapConnections", "Current DB ["+sid+"], Peer Db available, So Executing ZAP on Currrent Db.");
		try{
	        	 	String cmdPath = System.getProperty("INSTALLROOT");
	        	 	String pltFrmDir = System.getProperty("PLTFRM_DIR");
				String zapPath = System.getProperty("ZAPSCRIPT");
				String componentID = SleeInternalContext.getConfigRepository().getValue(ParameterName.SUBSYSTEM_ID);
				String reason = "DB Error.";
				
				
				// Default Path
				if(zapPath == null){
					cmdPath += "/Common/"+pltFrmDir;
			        	cmdPath += "/scripts/zapConnections.expect"; 
				}
				else{
					cmdPath = zapPath;				
				}
			
				String[] cmd = {cmdPath , ipAdd, Uuser, Upasswd, dbUser, dbPass,sid,componentID,reason}; 
			
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeZapConnections", "Going to fire ZAP Script "+cmdPath+"|"+ipAdd+"|"+Uuser+"|****|"+componentID+"|"+reason);
                     	   	Runtime.getRuntime().exec(cmd);
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeZapConnections", "Succesfully executed "+cmdPath+"|"+ipAdd+"|"+Uuser+"|****|"+componentID+"|"+reason);

			
				// Send Alarm
				BaseContext.getAlarmService().sendAlarm(2704, "Zap is fired for the Database: "+sid+ " DBIpAddr: "+ipAdd+" DBUser/DBPasswd: "+dbUser+"/****"+" Fired by: "+componentID+" due to "+reason);
		 }
		 catch(Exception e){
				e.printStackTrace();
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeZapConnections", "Error occured in calling "+e.getMessage());
		 }
   	}
	
	boolean isBulkOn() {
		boolean retval = false;
		if(bulkStatus.get() != null) { 
			retval = (new Boolean((String)bulkStatus.get())).booleanValue();
		} 
		return retval; 
	}
	
	public boolean getIsUsingDbConnection(String thrdName) {
		boolean retval = false;
		Long timeStamp = new Long(0);
		long lTimeStamp = 0;
		synchronized(thrdsUsingDbConn) {
			timeStamp = (Long)thrdsUsingDbConn.get(thrdName);
		}
		if(timeStamp != null) {
			//Only a thread that registered before the last DB reconnection counts as using the
			//connection; an entry made after the reconnection returns false.
			lTimeStamp = timeStamp.longValue();
			if(lTimeStamp < dbReconnectTime) {
				retval = true;
				traceService.trace(5, -1, "DbAccessServiceImpl.java", "getInsideDbAccessFlag()", "Thread("+thrdName+") is USING DbConnection. Value TimeMillis["+ lTimeStamp+"]. IsUsingDbConnection["+retval+"]");
			} else {
				traceService.trace(5, -1, "DbAccessServiceImpl.java", "getInsideDbAccessFlag()", "Thread("+thrdName+") is USING DbConnection after Reconnection to DB. DbReconnectTimeStamp["+dbReconnectTime+"milsec] DbConnUseTimeStamp["+lTimeStamp+"milsec]. IsUsingDbConnection["+retval+"]");
			}
		} else {
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "getInsideDbAccessFlag()", "Thread("+thrdName+") is NOT USING DbConnection. IsUsingDbConnection["+retval+"]");
		}
		
		return retval;
	}
	
	public void setIsUsingDbConnection(String thrdName, boolean flag) {
		Long timeStamp = new Long(0);
		long lTimeStamp=0;
		//Add to the Map
		if(flag) {
			lTimeStamp = System.currentTimeMillis();
			traceService.trace(0, -1, "DbAccessServiceImpl.java", "setInsideDbAccessFlag()", "Adding Thread("+thrdName+") to Map ThrdsUsingDbConn");
			synchronized(thrdsUsingDbConn) {
				timeStamp = (Long)thrdsUsingDbConn.put(thrdName, new Long(lTimeStamp));
			}
			if(timeStamp != null) {
				traceService.trace(0, -1, "DbAccessServiceImpl.java", "setInsideDbAccessFlag()", "Entry for Thread("+thrdName+") already present  in Map ThrdsUsingDbConn. Value TimeMillis["+ timeStamp.longValue()+"]");
			} else {
				traceService.trace(0, -1, "DbAccessServiceImpl.java", "setInsideDbAccessFlag()", "Successfully Added Thread("+thrdName+") to Map ThrdsUsingDbConn. DbConnUseTimeStamp["+ lTimeStamp+"]");
			}
		} else if(!flag) {
			traceService.trace(0, -1, "DbAccessServiceImpl.java", "setInsideDbAccessFlag()", "Removing Thread("+thrdName+") from the Map ThrdsUsingDbConn");
		   	synchronized(thrdsUsingDbConn) {
				timeStamp = (Long)thrdsUsingDbConn.remove(Thread.currentThread().getName());
			}
			if(timeStamp == null) {
				traceService.trace(0, -1, "DbAccessServiceImpl.java", "setInsideDbAccessFlag()", "Entry for Thread("+thrdName+") not found  in the Map ThrdsUsingDbConn");
			} else {
				traceService.trace(0, -1, "DbAccessServiceImpl.java", "setInsideDbAccessFlag()", "Successfully Removed Thread("+thrdName+") from Map ThrdsUsingDbConn Value TimeMillis["+timeStamp.longValue()+"]");
			}
		}
	}
	
	public void printThrdsUsingDbConn() {
		synchronized(thrdsUsingDbConn) {
			Object[] entrySetArr = thrdsUsingDbConn.entrySet().toArray();
			for(int i=0;i<entrySetArr.length;i++) {
				Map.Entry entry = (Map.Entry)entrySetArr[i];
				String thrdName = (String)entry.getKey();
				Long timeStamp = (Long)entry.getValue();
				traceService.trace(0, -1, "DbAccessServiceImpl.java", "printThrdsUsingDbConn()", "MapKey ThreadName("+thrdName+"), MapValue TimeStamp("+timeStamp+" MiliSec)");
			}
		}
	}

} // end class
