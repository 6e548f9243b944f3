package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DbAccessServiceImpl implements DbAccessService, Runnable,DbControllerInterface{
	
	private boolean OPS = false;
	
	public static int NUMBER_OF_DBS=2;
	public static boolean dataGuardConfig=false;
	
	private  Object reconFlagLock;
	private  boolean failedSidReconThd = true;
	private  boolean failovSidReconThd = true;
	private  int reconnThdRefCount = 0;
	
	private static DbConnectionManager cmgArray[] = null;
	
	private TraceContext traceContext = null;
	
	protected static TraceService traceService = null;
	
	static class DbReconnectThread extends Thread{
		static HashMap threadCmgMap = new HashMap();
		ThreadLocal localCmg = new ThreadLocal();

		private static DbControllerInterface dbcif; 

		private synchronized void takeMeOut() {
			Map.Entry mEntry = null;
			DbConnectionManager cmg = null;
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "takeMeOut()", "Preparing to take out this thread from the map." + this.getName());
			if(dataGuardConfig) {
				synchronized(((DbAccessServiceImpl)dbcif).reconFlagLock) {

					if(((DbAccessServiceImpl)dbcif).reconnThdRefCount > 1) {
						((DbAccessServiceImpl)dbcif).reconnThdRefCount--;
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "takeMeOut()", " Re-check DbReconnectThread ref count is " + ((DbAccessServiceImpl)dbcif).reconnThdRefCount);
					} else {
						((DbAccessServiceImpl)dbcif).reconnThdRefCount--;
						((DbAccessServiceImpl)dbcif).failedSidReconThd = true;
						((DbAccessServiceImpl)dbcif).failovSidReconThd = true;
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "takeMeOut()", " Re-set DbReconnectThread flags failedSidReconThd as " + ((DbAccessServiceImpl)dbcif).failedSidReconThd + " and failovSidReconThd as " + ((DbAccessServiceImpl)dbcif).failovSidReconThd + " and DbReconnectThread ref count is " + ((DbAccessServiceImpl)dbcif).reconnThdRefCount);
					}
				}
			}
			cmg = null;
			if((cmg = (DbConnectionManager)localCmg.get()) != null) {
				threadCmgMap.remove(cmg);
			} else {

				Iterator it = threadCmgMap.entrySet().iterator();
				mEntry = null;
				while(it.hasNext()) {
					mEntry = (Map.Entry)it.next();
					if(((DbReconnectThread)mEntry.getValue()).equals(this)) {
						it.remove();
					}	

				}

			}

		}

	}

	public ResultSet fetchAllRTNodeTypes()  throws DbException {

		
		DbConnectionManager cmg = null;
		int currentIndex = -1;
		
		for(int j=0;j<this.NUMBER_OF_DBS;j++){
			
			if(cmgArray[j].getState() == 2){
				
				cmg = this.cmgArray[j];
				currentIndex = j;
				break;
				
			}else{
				
				if(isBulkOn() && !OPS)
				   if (DbAccessServiceImpl.dataGuardConfig) {
					   traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchAllRTNodeTypes()", "Bulk on and OPS is false. DataGuardConfig is trueThrowing DbException [Please try after sometime.]");
					   throw new DbException(20799,"Please try after sometime.");
				   } else {
					   throw new DbException("At least one db down, bulk cannot proceed");
				   }
			}
		}

		if(cmg==null){
			
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchAllRTNodeTypes()", "None of the dbs are active"); 
			if (DbAccessServiceImpl.dataGuardConfig) {
				throw new DbException(20799, "Please try after sometime.");
			} else {
				throw new DbException("None of the dbs are active");
			}
		}
		
		Connection conn = null;
        PreparedStatement prepsqlrtntype=null;
		ResultSet rset = null;
		String sql = "select * from ROUTING_TREE_NODE_TYPES";
		try{
			 conn = cmg.checkOut(0);
		}catch(Exception e){
			e.printStackTrace();
			throw new DbException(e.getMessage());
		}
		try{
			try{
				
	            prepsqlrtntype = conn.prepareStatement(sql);
	           rset = prepsqlrtntype.executeQuery();
				
			}catch(SQLException e){
				
				if(5 >= TraceServiceImpl.getCurrentLevel())
	                traceService.trace(5, -1, "DbAccessServiceImpl.java", "fetchAllRTNodeTypes()", "SQLException="+ e.getMessage(), traceContext);
				
				int errcode = e.getErrorCode();
				
				if(checkErr(errcode)){
					
					try{
						
						this.tryReconnect(cmg);
						
						cmg = this.cmgArray[currentIndex];

						if(cmg==null){
							
							traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchAllRTNodeTypes()", "None of the dbs are active"); 
							
							throw new DbException("None of the dbs are active");
						}
						
						conn = cmg.checkOut(0);
						
	                    prepsqlrtntype = conn.prepareStatement(sql);
						rset = prepsqlrtntype.executeQuery();
						
						
					}catch(Exception ex){
						  if(5 >= TraceServiceImpl.getCurrentLevel())
							  traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchAllRTNodeTypes", "Error calling fetchAllRTNodeTypes after reconnect attempt.");
							throw new DbException("Error calling fetchAllRTNodeTypes");	
							
					}
					
				}else{
					throw new DbException(e.getMessage());
				}
	                    
				
			}
		// also catches the DbExceptions raised while handling the SQLException
		}catch(Exception e){
			if(5 >= TraceServiceImpl.getCurrentLevel())
               traceService.trace(5, -1, "DbAccessServiceImpl.java", "fetchAllRTNodeType()", "Exception="+ e.getMessage(), traceContext);
			throw new DbException(e.getMessage());
		}
		finally{
			try{
				cmg.checkIn(conn);
			}catch(Exception ex){
				ex.printStackTrace();
				throw new DbException(ex.getMessage());
			}
		}
		return rset;
	}


	public ResultSet fetchTerminatingDetails(String fetchDestination) throws DbException {

		DbConnectionManager cmg = null;
		int currentIndex = -1;
		
		for(int j=0;j<this.NUMBER_OF_DBS;j++){
			
			if(cmgArray[j].getState() == 2){
				
				cmg = this.cmgArray[j];
				currentIndex = j;
				break;
				
			}else{
				
				if(isBulkOn() && !OPS)
				   if (DbAccessServiceImpl.dataGuardConfig) {
					   traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchTerminatingDetails(String )", "Bulk on and OPS is false. DataGuardConfig is trueThrowing DbException [Please try after sometime.]");
					   throw new DbException(20799,"Please try after sometime.");
				   } else {
					   throw new DbException("At least one db down, bulk cannot proceed");
				   }
			}
		}

		
		if(cmg==null){
			
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchTerminatingDetails(String )", "None of the dbs are active"); 
			if (DbAccessServiceImpl.dataGuardConfig) {
				throw new DbException(20799, "Please try after sometime.");
			} else {
				throw new DbException("None of the dbs are active");
			}
		}
		
		Connection conn = null;
        PreparedStatement prepsqlterminatingdetails=null;
		ResultSet rset = null;

        try{
			 conn = cmg.checkOut(0);
		}catch(Exception e){
			e.printStackTrace();
			throw new DbException(e.getMessage());
		}
		try{
			try{
	            prepsqlterminatingdetails = conn.prepareStatement(fetchDestination);
				rset = prepsqlterminatingdetails.executeQuery();
				
			}catch(SQLException e){
				
				if(5 >= TraceServiceImpl.getCurrentLevel())
	                traceService.trace(5, -1, "DbAccessServiceImpl.java", "fetchTerminatingDetails()", "SQLException="+ e.getMessage(), traceContext);
				
				int errcode = e.getErrorCode();
				
				if(checkErr(errcode)){
					
					try{
						
						this.tryReconnect(cmg);
						
						cmg = this.cmgArray[currentIndex];

						if(cmg==null){
							
							traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchTerminatingDetails()", "None of the dbs are active"); 
							
							throw new DbException("None of the dbs are active");
						}
						
						conn = cmg.checkOut(0);
						
	                    prepsqlterminatingdetails = conn.prepareStatement(fetchDestination);
						rset =  prepsqlterminatingdetails.executeQuery();
						
						
					}catch(Exception ex){
						  if(5 >= TraceServiceImpl.getCurrentLevel())
							  traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchTerminatingDetails", "Error calling fetchTerminatingDetails after reconnect attempt.");
							throw new DbException("Error calling fetchTerminatingDetails");	
							
					}
					
				}else{
					throw new DbException(e.getMessage());
				}
	                    
				
			}
		// also catches the DbExceptions raised while handling the SQLException
		}catch(Exception e){
			if(5 >= TraceServiceImpl.getCurrentLevel())
               traceService.trace(5, -1, "DbAccessServiceImpl.java", "fetchTerminatingDetails()", "Exception="+ e.getMessage(), traceContext);
			throw new DbException(e.getMessage());
		}
		finally{
			try{
				cmg.checkIn(conn);
			}catch(Exception ex){
				ex.printStackTrace();
				throw new DbException(ex.getMessage());
			}
		}
		return rset;
	}
	
	public HashMap fetchSBFUserData(int serviceId, String snsNumber, int extension, String cgpn, String dstFlag) throws DbException {

        serviceId = VersionTranslator.getActualServiceID(serviceId);
		DbConnectionManager cmg = null;
		int currentIndex = 0;		
		cmg = this.cmgArray[currentIndex];

		if(cmg==null){
			
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "callIsVpnCallIVRSP()", "None of the dbs are active"); 
			throw new DbException("None of the dbs are active");
		}

		Connection con = null;
		HashMap returnResult = null;
		try{
			con = cmg.checkOut(0);
		}catch(Exception e){
			e.printStackTrace();
			return null;	
		}

		try{
			try{
				
				returnResult = this._fetchSBFUserData(serviceId, snsNumber, extension, cgpn, dstFlag, con, cmg.getSid());
					
			}catch (SQLException e){
					e.printStackTrace();
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "callIsVpnCallIVRSP()", "SQLException : " + e.getMessage());
					
					int errcode = e.getErrorCode();
				
			    if(checkErr(errcode)){
				   
				   try{
					
					this.tryReconnect(cmg);
					
					cmg = this.cmgArray[currentIndex];

					if(cmg==null){
						
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "callIsVpnCallIVRSP", "None of the dbs are active");
						throw new DbException("None of the dbs are active");
					}
					
					con = cmg.checkOut(0);
					
					
					returnResult = this._fetchSBFUserData(serviceId, snsNumber, extension, cgpn, dstFlag, con, cmg.getSid());
				
					
				}catch(Exception ex){
					ex.printStackTrace();
					  if(5 >= TraceServiceImpl.getCurrentLevel())
						  traceService.trace(5, 0, "DbAccessServiceImpl.java", "callIsVpnIVRSP", "Error calling SP after reconnect attempt.");
						throw new DbException("Error calling SP");	
						
				    }
					
				}
			}
		// also catches the DbExceptions raised while handling the SQLException
		}catch (Exception e){
			e.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "callIsVpnIVRSP", "Unknown error in calling SP " + e.getMessage());
		}finally{
			 try{
				 cmg.checkIn(con);
		   }catch(Exception e){}
		}
		
		if(returnResult != null)
			return returnResult;
		else
			throw new DbException("Error calling SP");
	}
	
	private HashMap _fetchSBFUserData(int serviceId, String snsNumber, int extension, String cgpn, String dstFlag, Connection con, String sid) throws SQLException {
			HashMap dataMap = new HashMap();
		try{
			CallableStatement callStmt = 
				con.prepareCall("{ call ReadSnsSubsProfileSBF(?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) }");

			callStmt.setString(1, snsNumber);
			callStmt.setInt(2, extension);
			callStmt.setInt(3,serviceId);
			callStmt.setInt(4, 0);
			callStmt.setString(5,cgpn);
			callStmt.setString(6,dstFlag);

			callStmt.registerOutParameter(7,Types.VARCHAR);	// Get the PIN
			callStmt.registerOutParameter(8,Types.NUMERIC);	// Get the MOHTYPE
			callStmt.registerOutParameter(9,Types.VARCHAR);	// Get the PhoneTagData
			callStmt.registerOutParameter(10,Types.VARCHAR);	// Get the AnnPath
			callStmt.registerOutParameter(11,Types.VARCHAR);	// Get the GreetPath
			callStmt.registerOutParameter(12,Types.NUMERIC);	// Get the IsMOHrecorded
			callStmt.registerOutParameter(13,Types.VARCHAR);	// Get the PreferredLang
			callStmt.registerOutParameter(14,Types.NUMERIC);	// Get the IsGroupAdmin
			callStmt.registerOutParameter(15,Types.NUMERIC);	// Get the SUbscriper ID
			callStmt.registerOutParameter(16,Types.NUMERIC);

			callStmt.registerOutParameter(17,Types.DATE);	// Get the ActivateDate
			callStmt.registerOutParameter(18,Types.DATE);	// Get the DeacDate
			callStmt.registerOutParameter(19,Types.NUMERIC);// Get the Status
			callStmt.registerOutParameter(20,Types.VARCHAR);// Get the userid
			callStmt.registerOutParameter(21,Types.NUMERIC);	// Get the NOANSTIMER
			callStmt.registerOutParameter(22,Types.NUMERIC);	// Get the SETUP
			callStmt.registerOutParameter(23,Types.NUMERIC);	// Get the ISENBL
			callStmt.registerOutParameter(24,Types.VARCHAR);	// Get the ACTION_TAG
			callStmt.registerOutParameter(25,Types.VARCHAR);	// Get the R_TREE

			callStmt.execute();

			//Store the values in the map
			dataMap.put("TuiPassword",callStmt.getString(7));
			dataMap.put("MohType",new Integer(callStmt.getInt(8)));
			dataMap.put("PhoneTagData",callStmt.getString(9));
			dataMap.put("AnnPath",callStmt.getString(10));
			dataMap.put("GreetPath",callStmt.getString(11));
			dataMap.put("IsMOHRecorded",new Integer(callStmt.getInt(12)));
			dataMap.put("PreferredLanguage",callStmt.getString(13));
			dataMap.put("IsNameRecorded",new Integer(callStmt.getInt(15)));
			dataMap.put("ActivationDate", callStmt.getDate(17));
			dataMap.put("ExpirationDate", callStmt.getDate(18));
			dataMap.put("Status", new Integer(callStmt.getInt(19)));
			dataMap.put("UserId", callStmt.getString(20));
			dataMap.put("IsGroupAdmin", new Integer(callStmt.getInt(14)));
			dataMap.put("SubscriberId", new Integer(callStmt.getInt(15)));
			dataMap.put("NoAnswerTimer",new Integer(callStmt.getInt(21)));
			dataMap.put("IsSetup",new Integer(callStmt.getInt(22)));
			dataMap.put("isEnabled",new Integer(callStmt.getInt(23)));
			dataMap.put("ActionTAG",callStmt.getString(24));
			dataMap.put("R_TREE",callStmt.getString(25));

			callStmt.close();
		}catch(SQLException e){
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1, "DbAccessServiceImpl.java", " _fetchSBFUserDataSNS()", "SQLException="+ e.getMessage(), traceContext);
			throw e;
		}catch(Exception ex){
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchSBFUserData", "Error happened while executing SP: "+ex);
			ex.printStackTrace();
		}
		
		return(dataMap); 
	}





	/** This method restores the information corresponding to 
	 *  serviceID and subscriberID from SNS database in memory 
	 */
	public HashMap snsRestoreSubscriberProfile(int serviceId, int subscriberId, String cgpn, String dstFlag) throws DbException{

        serviceId = VersionTranslator.getActualServiceID(serviceId);		
		DbConnectionManager cmg = null;
		int currentIndex = 0;
		cmg = this.cmgArray[currentIndex];

		if(cmg==null){
			
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "snsRestoreSubscriberProfile()", "None of the dbs are active"); 
			throw new DbException("None of the dbs are active");
		}
		
		Connection con = null;
		HashMap returnResult = null;
		try{
			con = cmg.checkOut(0);
		}catch(Exception e){
			e.printStackTrace();
			return null;	
		}

		try{
			try{
				
				returnResult = this._snsRestoreSubscriberProfile(serviceId, subscriberId, cgpn, dstFlag, con, cmg.getSid());				
			}catch (SQLException e){
				e.printStackTrace();
				traceService.trace(5, -1, "DbAccessServiceImpl.java", "snsRestoreSubscriberProfile()", "SQLException : " + e.getMessage());
					
				int errcode = e.getErrorCode();
				
				if(checkErr(errcode)){
				   
				   try{
					
					this.tryReconnect(cmg);
					
					cmg = this.cmgArray[currentIndex];

					if(cmg==null){
						
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "snsRestoreSubscriberProfile", "None of the dbs are active");
						throw new DbException("None of the dbs are active");
					}
					
					con = cmg.checkOut(0);
					
					
					returnResult = this._snsRestoreSubscriberProfile(serviceId, subscriberId, cgpn, dstFlag, con, cmg.getSid());				
				
					
				}catch(Exception ex){
					ex.printStackTrace();
					  if(5 >= TraceServiceImpl.getCurrentLevel())
						  traceService.trace(5, 0, "DbAccessServiceImpl.java", "snsRestoreSubscriberProfile", "Error calling SP after reconnect attempt.");
						throw new DbException("Error calling SP");	
						
				    }
					
				}
			}
		// also catches the DbExceptions raised while handling the SQLException
		}catch (Exception e){
			e.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "snsRestoreSubscriberProfile", "Unknown error in calling SP " + e.getMessage());
		}finally{
			 try{
				 cmg.checkIn(con);
		   }catch(Exception e){}
		}
		
		if(returnResult != null)
			return returnResult;
		else
			throw new DbException("Error calling SP");

	}


}
