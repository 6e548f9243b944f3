package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.BLOB;

/**  
* Implementation of DbAccessService.
* 
* Exposes methods to be used by the 
* nodes to persist and retrieve database context information.
*/
public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface {

	private boolean OPS;
	public static int NUMBER_OF_DBS=2;
	private static DbConnectionManager[] cmgArray;
	private TraceContext traceContext = null;
	protected static TraceService traceService = null;
	

	@Override
	public int storeGreetingContent(  long accountNumber, 
									  int serviceID, 
									  int greetingType, 
									  int languageCode, 
									  long greetFileTime,
									  byte[] greetingContent,
									  int opCode,
									  int tableType,
									  DbTransactionContext transactionContext) throws DbException {
		serviceID = VersionTranslator.getActualServiceID(serviceID);
		DbConnectionManager cmg = null;	
		int j = 0;
		
		for (j=0;j<NUMBER_OF_DBS;j++){
			if(cmgArray[j].getState() == 2){
				cmg = cmgArray[j];
				break;
			}
		}
		if(cmg == null){
			if (5 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(5, 0, "DbAccessServiceImpl.java", "storeGreetingContent()", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}
		Connection con = null;
		OracleCallableStatement cstmt=null;
		OutputStream os = null;
		FileInputStream inStream = null;
		
		String valueString = null;
		int errcode = 0;
		int retValue=0;
		try {
			con = transactionContext.getConnection();
			if (!this.checkWriteStatus(con, transactionContext.getConnectionManager(con).getSid())) {
				throw new DbException("Database not writable at this time, try after some time ....");
			}
			this.incrementWriters();
			
			if (tableType == 0){
				if(opCode == 1){
					cstmt = (OracleCallableStatement) con.prepareCall(" BEGIN INSERT INTO COMMON_ACCOUNT_GREETINGS (ACCOUNT_NUMBER,SERVICE_ID, GREETING_TYPE_ID,LANGUAGE_CODE,GREET_FILE_TIME,GREET_FILE) VALUES (" + accountNumber + "," + serviceID + ","+greetingType+","+languageCode+","+greetFileTime+",empty_blob()) returning GREET_FILE into ?;end;" );
				}else{
					cstmt = (OracleCallableStatement) con.prepareCall(" BEGIN SELECT GREET_FILE INTO ? FROM COMMON_ACCOUNT_GREETINGS  WHERE ACCOUNT_NUMBER = " + accountNumber + " AND SERVICE_ID = " + serviceID + " AND GREETING_TYPE_ID = "+greetingType + " AND LANGUAGE_CODE = "+ languageCode +" FOR UPDATE ;end;" );
				}
			
			}else if(tableType == 1){
				if(opCode == 1){
					cstmt = (OracleCallableStatement) con.prepareCall(" BEGIN INSERT INTO AUTOA_ATTENDANT_GREETINGS (ATTENDANT_ID, GREETING_TYPE_ID,LANGUAGE_CODE,GREET_FILE_TIME,GREET_FILE) VALUES (" + accountNumber + ","+ greetingType+","+languageCode+","+greetFileTime+",empty_blob()) returning GREET_FILE into ?;end;" );							
				}else{
					cstmt = (OracleCallableStatement) con.prepareCall(" BEGIN SELECT GREET_FILE INTO ? FROM AUTOA_ATTENDANT_GREETINGS  WHERE ATTENDANT_ID = " + accountNumber + " AND GREETING_TYPE_ID = "+greetingType + " AND LANGUAGE_CODE = "+ languageCode +" FOR UPDATE ;end;" );							
				}
			}
			
			cstmt.registerOutParameter(1, Types.BLOB);
			
			retValue     = cstmt.executeUpdate();
			BLOB blob = cstmt.getBLOB(1);
			os = blob.getBinaryOutputStream();
			os.write(greetingContent,0,greetingContent.length);
			os.flush();	
		} catch(SQLException e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) 
				traceService.trace(5, -1, "DbAccessServiceImpl.java", "storeGreeting()", "SQLException=" + e.getMessage(), traceContext);
			   
			errcode = e.getErrorCode();
			if (checkErr(errcode)){
				try{
					this.tryReconnect(transactionContext.getConnectionManager(con));
				}catch(Exception ex){
					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"DbAccessServiceImpl.java", "storeGreeting()", "Error calling storeGreeting after reconnect attempt.");
					throw new DbException("Error calling storeGreeting()");
				}
			}       
			throw new DbException("Statement String wrong");
		} catch(DbException dbe){
			throw dbe;
		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) 
				traceService.trace(5, -1, "DbAccessServiceImpl.java", "storeGreeting()", "Exception=" + e.getMessage(), traceContext);
			throw new DbException("Statement String Wrong");
		} finally {
			this.decrementWriters();
			if (cstmt != null) {
				try {
					cstmt.close();
				}
				catch(Exception e){
					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, -1, "DbAccessServiceImpl.java", "storeGreeting", "Error in releasing Callable statement.Exception ="+e.getMessage(), traceContext);
				}
			}

			if(os!=null){
				try {
					os.close();
					os = null;
				}
				catch(Exception e){
					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, -1, "DbAccessServiceImpl.java", "storeGreeting", "Error in releasing BLOB output stream.Exception ="+e.getMessage(), traceContext);
				}
			}
		    
			if(inStream!=null){
				try {
					inStream.close();
					inStream = null;
				}catch(Exception e){
					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, -1, "DbAccessServiceImpl.java", "storeGreeting", "Error in releasing Input stream.Exception ="+e.getMessage(), traceContext);
				}
			}
		}

		if(OPS){
			return retValue;
		}else{
			// Without OPS the greeting is also written through the next connection of the transaction
			try{
				con = transactionContext.getNextConnection();
				if (con == null){
					return retValue;
				}
				if(!this.checkWriteStatus(con, transactionContext.getConnectionManager(con).getSid())){
					throw new DbException("Database not writable at this time, try after some time ....");
				}
				this.incrementWriters();

				if (tableType == 0){
					if(opCode == 1){
						cstmt = (OracleCallableStatement) con.prepareCall(" BEGIN INSERT INTO COMMON_ACCOUNT_GREETINGS (ACCOUNT_NUMBER,SERVICE_ID, GREETING_TYPE_ID,LANGUAGE_CODE,GREET_FILE_TIME,GREET_FILE) VALUES (" + accountNumber + "," + serviceID + ","+greetingType+","+languageCode+","+greetFileTime+",empty_blob()) returning GREET_FILE into ?;end;" );
					}else{
						cstmt = (OracleCallableStatement) con.prepareCall(" BEGIN SELECT GREET_FILE INTO ? FROM COMMON_ACCOUNT_GREETINGS  WHERE ACCOUNT_NUMBER = " + accountNumber + " AND SERVICE_ID = " + serviceID + " AND GREETING_TYPE_ID = "+greetingType + " AND LANGUAGE_CODE = "+ languageCode +" FOR UPDATE ;end;" );
					}

				}else if(tableType == 1){
					if(opCode == 1){
						cstmt = (OracleCallableStatement) con.prepareCall(" BEGIN INSERT INTO AUTOA_ATTENDANT_GREETINGS (ATTENDANT_ID, GREETING_TYPE_ID,LANGUAGE_CODE,GREET_FILE_TIME,GREET_FILE) VALUES (" + accountNumber + ","+ greetingType+","+languageCode+","+greetFileTime+",empty_blob()) returning GREET_FILE into ?;end;" );
					}else{
						cstmt = (OracleCallableStatement) con.prepareCall(" BEGIN SELECT GREET_FILE INTO ? FROM AUTOA_ATTENDANT_GREETINGS  WHERE ATTENDANT_ID = " + accountNumber + " AND GREETING_TYPE_ID = "+greetingType + " AND LANGUAGE_CODE = "+ languageCode +" FOR UPDATE ;end;" );
					}
				}

				cstmt.registerOutParameter(1, Types.BLOB);
				retValue     = cstmt.executeUpdate();
				BLOB blob = cstmt.getBLOB(1);

				os = blob.getBinaryOutputStream();
				os.write(greetingContent,0,greetingContent.length);
				os.flush();
			} catch(SQLException e) {
				if (5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "storeGreeting()", "SQLException=" + e.getMessage(), traceContext);
				errcode = e.getErrorCode();
				if (checkErr(errcode)) {
					try{
						this.tryReconnect(transactionContext.getConnectionManager(con));
					}catch(Exception ex){
						if (5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5,0,"DbAccessServiceImpl.java", "storeGreeting()", "Error calling storeGreeting after reconnect attempt.");
						throw new DbException("Error calling storeGreeting()");
					}
				}
				throw new DbException("Statement String wrong");
			} catch(DbException dbe){
				throw dbe;
			} catch (Exception e) {
				if (5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "storeGreeting()", "Exception=" + e.getMessage(), traceContext);
				throw new DbException("Statement String Wrong");
			} finally {
				this.decrementWriters();
				if (cstmt != null) {
					try{
						cstmt.close();
					}catch(Exception e){
						if (5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, -1, "DbAccessServiceImpl.java", "storeGreeting", "Error in releasing Callable statement.Exception ="+e.getMessage(), traceContext);
					}
				}

				if(os!=null){
					try {
						os.close();
					}catch(Exception e){
						if (5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, -1, "DbAccessServiceImpl.java", "storeGreeting", "Error in releasing BLOB output stream.Exception ="+e.getMessage(), traceContext);
					}
				}

				if(inStream!=null){
					try {
						inStream.close();
					}catch(Exception e){
						if (5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, -1, "DbAccessServiceImpl.java", "storeGreeting", "Error in releasing Input stream.Exception ="+e.getMessage(), traceContext);
					}
				}
			}
		}

		return retValue;

	}

	@Override
	public HashMap umFetchMemberProfile (String userId, int serviceId, int mode, String loginPin) throws DbException {

		serviceId = VersionTranslator.getActualServiceID(serviceId);
		DbConnectionManager cmg = null;	
		int j = 0;
		Connection con = null;
		int currentIndex = -1;
		
		for (j=0;j<NUMBER_OF_DBS;j++){
			if(cmgArray[j].getState() == 2){
				cmg = cmgArray[j];
				currentIndex = j;
				break;
			}
		}
		if(cmg == null){
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "umFetchMemberProfile()", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}
		HashMap returnResult = null;
		try {
			con = cmg.checkOut(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			returnResult = _umFetchMemberProfile( userId,  serviceId, mode, loginPin, con, cmg.getSid() );
		} catch(SQLException e) {
			e.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "_umFetchMemberProfile()", "SQLException : " + e.getMessage());
				
			int errcode = e.getErrorCode();
				
			if (checkErr(errcode)){
				try {
					this.tryReconnect(cmg);
					
					// retry once on the other database
					if (currentIndex==0)
						currentIndex=1;
					else if (currentIndex==1)
						currentIndex=0;
					else
						throw new DbException("None of the dbs are active");
					
					cmg = cmgArray[currentIndex];
					if(cmg == null){
						traceService.trace(5,0,"DbAccessServiceImpl.java", "_umFetchMemberProfile", "None of the dbs are active");
						throw new DbException("None of the dbs are active");
					}
					con = cmg.checkOut(0);
				
					returnResult = _umFetchMemberProfile(userId, serviceId,mode,loginPin,con,cmg.getSid());
						
				} catch(Exception ex1){
					ex1.printStackTrace();
					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"DbAccessServiceImpl.java", "umFetchMemberProfile", "Error calling SP after reconnect attempt.");
					throw new DbException("Error calling SP");
				}
			}

		} catch(Exception ex) {
			ex.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "umFetchMemberProfile", "Unknown error in calling SP " + ex.getMessage());
		}finally{
			try{
				cmg.checkIn(con);
			}catch (Exception e) {}
		}
					
		if (returnResult != null) {
			return returnResult;
		} else {
			throw new DbException("Error calling SP");
		}

	}



	private HashMap _umFetchMemberProfile ( String userId, int serviceId,int mode, String loginPin, Connection con ,String sid) throws SQLException {

		HashMap dataMap = new HashMap();
		CallableStatement callStmt;


		try {
			if (0 == TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java", "_umFetchMemberProfile", " userId = "+userId + " srvId="+serviceId );

			callStmt = con.prepareCall("{ call ReadMailboxOwnerProfile(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) }");
			
			callStmt.setString(1, userId);
			callStmt.setInt(2, serviceId);
			callStmt.setInt(3, mode);
			callStmt.setString(4, loginPin);
			callStmt.setInt(5, 1);

			callStmt.registerOutParameter(6, Types.INTEGER);
			callStmt.registerOutParameter(7, Types.VARCHAR);
			callStmt.registerOutParameter(8, Types.VARCHAR);
			callStmt.registerOutParameter(9, Types.VARCHAR);
			callStmt.registerOutParameter(10, Types.NUMERIC);
			callStmt.registerOutParameter(11, Types.VARCHAR);
			callStmt.registerOutParameter(12, Types.VARCHAR);
			callStmt.registerOutParameter(13, Types.DATE);
			callStmt.registerOutParameter(14, Types.DATE);
			callStmt.registerOutParameter(15, Types.INTEGER);
			callStmt.registerOutParameter(16, Types.INTEGER);
			callStmt.registerOutParameter(17, Types.INTEGER);
			callStmt.registerOutParameter(18, Types.INTEGER);
			callStmt.registerOutParameter(19, Types.VARCHAR);
			callStmt.registerOutParameter(20, Types.VARCHAR);
			callStmt.registerOutParameter(21, Types.VARCHAR);
			callStmt.registerOutParameter(22, Types.INTEGER);
			callStmt.registerOutParameter(23, Types.VARCHAR);
			callStmt.registerOutParameter(24, Types.VARCHAR);
			callStmt.registerOutParameter(25, Types.VARCHAR);
			callStmt.registerOutParameter(26, Types.INTEGER);
			callStmt.registerOutParameter(27, Types.INTEGER);
			callStmt.registerOutParameter(28, Types.INTEGER);
			callStmt.registerOutParameter(29, Types.INTEGER);
			callStmt.registerOutParameter(30, Types.INTEGER);
			callStmt.registerOutParameter(31, Types.INTEGER);
			callStmt.registerOutParameter(32, Types.INTEGER);
			callStmt.registerOutParameter(33, Types.INTEGER);
			callStmt.registerOutParameter(34, Types.INTEGER);
			callStmt.registerOutParameter(35, Types.INTEGER);
			callStmt.registerOutParameter(36, Types.VARCHAR);
			callStmt.registerOutParameter(37, Types.INTEGER);
			callStmt.registerOutParameter(38, Types.INTEGER);
			callStmt.registerOutParameter(39, Types.INTEGER);
			callStmt.registerOutParameter(40, Types.INTEGER);
			callStmt.registerOutParameter(41, Types.INTEGER);

			callStmt.execute();
      
			dataMap.put("MId", callStmt.getString(7));
			dataMap.put("ActivationDate", callStmt.getDate(13));
			dataMap.put("ExpirationDate", callStmt.getDate(14));
			dataMap.put("Status", new Integer(callStmt.getInt(10)));
	

			// mode 0 reads the full profile and falls through to the fields shared with mode 1
			switch(mode){

				case 0: 
					dataMap.put("Pin", callStmt.getString(25));
					dataMap.put("SortOrder", String.valueOf(callStmt.getInt(26)));
					dataMap.put("ProfileId", String.valueOf(callStmt.getInt(27)));
					dataMap.put("Pager", String.valueOf(callStmt.getInt(28)));
					dataMap.put("Email", String.valueOf(callStmt.getString(29)));
					dataMap.put("Cell", String.valueOf(callStmt.getString(30)));
					dataMap.put("Mwi", String.valueOf(callStmt.getString(31)));
					dataMap.put("Smpp", String.valueOf(callStmt.getString(32)));
					dataMap.put("Admin", String.valueOf(callStmt.getInt(35)));
					dataMap.put("TimeZone", callStmt.getString(36));
					dataMap.put("Tutorial", String.valueOf(callStmt.getInt(37)));
					dataMap.put("DateTime", String.valueOf(callStmt.getInt(38)));
					dataMap.put("MsgControl", String.valueOf(callStmt.getInt(39)));
					dataMap.put("AutoPlay", String.valueOf(callStmt.getInt(40)));

				case 1:
					dataMap.put("LanguageId",String.valueOf(callStmt.getInt(6)));
					dataMap.put("FirstName",callStmt.getString(8));
					dataMap.put("LastName", callStmt.getString(9));
					dataMap.put("ChargeNumber", callStmt.getString(11));
					dataMap.put("ProfileName", callStmt.getString(12));
					dataMap.put("Greeting1RecordTime", new Long(callStmt.getLong(15)));
					dataMap.put("Greeting2RecordTime", new Long(callStmt.getLong(16)));
					dataMap.put("NameRecordTime", new Long(callStmt.getLong(17)));
					dataMap.put("FamilyGreetingRecordTime", new Long(callStmt.getLong(18)));
					dataMap.put("UserCommonGreetPath",callStmt.getString(19));
					dataMap.put("ParentGreetPath",callStmt.getString(20));
					dataMap.put("ParentAnnPath",callStmt.getString(21));
					dataMap.put("ParentId", new Long(callStmt.getLong(22)));
					dataMap.put("UserAnnPath",callStmt.getString(23));
					dataMap.put("UserGreetPath",callStmt.getString(24));
					dataMap.put("GreetNoAnswer", String.valueOf(callStmt.getInt(33)));
					dataMap.put("GreetBusy", String.valueOf(callStmt.getInt(34)));
					dataMap.put("ActiveGreeting", String.valueOf(callStmt.getInt(41)));
					break;

				default:
					break;
			} // end of switch
			callStmt.close();
		}
		catch(SQLException e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) 
				traceService.trace(5, -1, "DbAccessServiceImpl.java", " _umFetchMemberProfile()", "SQLException=" + e.getMessage(), traceContext);
			throw e;
		}
		catch(Exception ex) {
			traceService.trace(5,0,"DbAccessServiceImpl.java", "_umFetchMemberProfile", "Error happened while executing SP: " + ex);
		}
		if(0 == TraceServiceImpl.getCurrentLevel())
			traceService.trace(5,-1,"DbAccessServiceImpl.java", "_umFetchMemberProfile", "_umFetchMemberProfile exited");
		return dataMap;
	}
 
 
	private void analyzeSchema(String dbUser , Connection con) throws SQLException
	{
		try{
			CallableStatement cs = con.prepareCall("{call dbms_stats.gather_schema_stats(?,25)}");
			cs.setString(1,dbUser);
			cs.execute();
			cs.close();
		}catch(SQLException e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) 
				traceService.trace(5, -1, "DbAccessServiceImpl.java", "analyzeSchema", "SQLException=" + e.getMessage(), traceContext);	           
			throw e;
		}catch(Exception e){
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5, -1, "DbAccessServiceImpl.java", "analyzeSchema", "Exception occured while calling SP "+e.toString());
				e.printStackTrace();
			}
		}
	}
 

}
