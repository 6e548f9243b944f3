package com.torreren.bayprocessor.slee.internalservices;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.VersionTranslator;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.BLOB;

public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface {

	private boolean OPS;

	public static int NUMBER_OF_DBS = 2;

	private static DbConnectionManager[] cmgArray;

	private TraceContext traceContext = null;

	protected static TraceService traceService = null;

	/*
	 * Restores SNS subscriber profile information in a single DB call by
	 * executing the "ReadSnsSubsProfile" stored procedure and returns the
	 * output values in a HashMap.
	 */
	private HashMap _snsRestoreSubscriberProfile(int serviceId,
			int subscriberId, String cgpn, String dstFlag, Connection con,
			String sid) throws SQLException {

		HashMap dataMap = new HashMap();
		try {

			CallableStatement callStmt = con
					.prepareCall("{ call ReadSnsSubsProfile(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) }");
			callStmt.setInt(1, serviceId);
			callStmt.setInt(2, subscriberId);
			callStmt.setInt(3, 0); // line 0 of SNS_TREE
			callStmt.setString(4, cgpn);
			callStmt.setString(5, dstFlag);
			callStmt.registerOutParameter(6, Types.VARCHAR); // SNS_NUMBER
			callStmt.registerOutParameter(7, Types.NUMERIC); // SNS_TREE_ID
			callStmt.registerOutParameter(8, Types.VARCHAR); // SNS_SUBS_TYPE
			callStmt.registerOutParameter(9, Types.VARCHAR); // TUI_PASSWORD
			callStmt.registerOutParameter(10, Types.NUMERIC); // MOH_TYPE
			callStmt.registerOutParameter(11, Types.VARCHAR); // PHONE_TAG_DATA
			callStmt.registerOutParameter(12, Types.VARCHAR); // ANNOUNCEMENT FILE
			callStmt.registerOutParameter(13, Types.VARCHAR); // AUTORD_GREETING_FILES
			callStmt.registerOutParameter(14, Types.NUMERIC); // IS_MOH_RECORDED
			callStmt.registerOutParameter(15, Types.VARCHAR); // PRIMARY_LANGUAGE_PREF
			callStmt.registerOutParameter(16, Types.VARCHAR); // PARENT_LANGUAGE_PREF1
			callStmt.registerOutParameter(17, Types.VARCHAR); // PARENT_LANGUAGE_PREF2
			callStmt.registerOutParameter(18, Types.NUMERIC); // IS_GROUP_ADMIN
			callStmt.registerOutParameter(19, Types.NUMERIC); // IS_NAME_RECORDED
			callStmt.registerOutParameter(20, Types.NUMERIC); // IS_SBF_MENU_RECORDED
			callStmt.registerOutParameter(21, Types.DATE); // ACTIVATION_DATE
			callStmt.registerOutParameter(22, Types.DATE); // EXPIRATION_DATE
			callStmt.registerOutParameter(23, Types.NUMERIC); // STATUS
			callStmt.registerOutParameter(24, Types.VARCHAR); // USER_ID
			callStmt.registerOutParameter(25, Types.NUMERIC); // NO_ANSWER_TIMER
			callStmt.registerOutParameter(26, Types.NUMERIC); // IS_SETUP
			callStmt.registerOutParameter(27, Types.NUMERIC); // IS_ENABLED
			callStmt.registerOutParameter(28, Types.VARCHAR);
			callStmt.registerOutParameter(29, Types.VARCHAR);
			callStmt.execute();

			String subsType = callStmt.getString(8);
			dataMap.put("SubsType", subsType);
			dataMap.put("SnsNumber", callStmt.getString(6));
			dataMap.put("TreeId", new Integer(callStmt.getInt(7))); // tree_id
			dataMap.put("ParentPrimLang", callStmt.getString(16)); // parent_language_pref1
			dataMap.put("ParentSecLang", callStmt.getString(15)); // primary_language_pref

			if (subsType.equals("USR")) {
				dataMap.put("TuiPassword", callStmt.getString(9));
				dataMap.put("MohType", new Integer(callStmt.getInt(10)));
				dataMap.put("PhoneTagData", callStmt.getString(11));
				dataMap.put("AnnPath", callStmt.getString(12));
				dataMap.put("GreetPath", callStmt.getString(13));
				dataMap.put("IsMOHRecorded", new Integer(callStmt.getInt(14)));
				dataMap.put("PreferredLanguage", callStmt.getString(15));
				dataMap.put("IsGroupAdmin", new Integer(callStmt.getInt(18)));
				dataMap.put("IsNameRecorded", new Integer(callStmt.getInt(19)));
				dataMap.put("ActivationDate", callStmt.getDate(21));
				dataMap.put("ExpirationDate", callStmt.getDate(22));
				dataMap.put("Status", new Integer(callStmt.getInt(23)));
				dataMap.put("UserId", callStmt.getString(24));
				dataMap.put("NoAnswerTimer", new Integer(callStmt.getInt(25)));
				dataMap.put("IsSetup", new Integer(callStmt.getInt(26)));
				dataMap.put("isEnabled", new Integer(callStmt.getInt(27)));
				dataMap.put("ActionTAG", callStmt.getString(28));
				dataMap.put("R_TREE", callStmt.getString(29));
			} else {
				dataMap.put("IsSBFMenuRecorded", new Integer(callStmt
						.getInt(20)));
				dataMap.put("AnnPath", callStmt.getString(12));
				dataMap.put("GreetPath", callStmt.getString(13));
				dataMap.put("PreferredLanguage", callStmt.getString(15));
				dataMap.put("Status", new Integer(callStmt.getInt(23)));
				dataMap.put("ActivationDate", callStmt.getDate(21));
				dataMap.put("ExpirationDate", callStmt.getDate(22));
				dataMap.put("R_TREE", callStmt.getString(29));
			}

			callStmt.close();
		}
		/* SQL exception is only traced here because it is thrown again */
		catch (SQLException e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService
				.trace(5,
						-1,
						"DbAccessServiceImpl.java",
						" _snsRestoreSubscriberProfile()",
						"SQLException=" + e.getMessage(), traceContext);
			}
			throw e;
		}

		catch (Exception ex) {
			traceService
			.trace(5, 0,
					"DbAccessServiceImpl.java",
					"_snsRestoreSubscriberProfile",
					"Error happened while executing SP: " + ex);
			ex.printStackTrace();
		}
		return dataMap;
	}

	/*
	 * Stores the greeting file as a BLOB in COMMON_ACCOUNT_GREETINGS
	 * (tableType 0) or AUTOA_ATTENDANT_GREETINGS (tableType 1).
	 */
	@Override
	public int storeGreeting(long accountNumber, int serviceID,
			int greetingType, int languageCode, long greetFileTime, File file,
			int opCode, int tableType, DbTransactionContext transactionContext)
					throws DbException {

		// map to the actual service ID
		serviceID = VersionTranslator.getActualServiceID(serviceID);

		DbConnectionManager cmg = null;

		for (int j = 0; j < NUMBER_OF_DBS; j++) {
			if (cmgArray[j].getState() == 2) {
				cmg = cmgArray[j];
				break;
			}
		}

		// if none of the dbs is up then just throw DbException
		if (cmg == null) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,
						0,
						"DbAccessServiceImpl.java", "storeGreeting()",
						"None of the dbs are active");
			}
			throw new DbException("None of the dbs are active");
		}

		Connection con = null;
		OracleCallableStatement cstmt = null;
		OutputStream os = null;
		FileInputStream inStream = null;
		String valueString = null;
		int retValue = 0;

		try {
			con = transactionContext.getConnection();
			if ( !checkWriteStatus(con,transactionContext.getConnectionManager(con).getSid()) )
				throw new DbException("Database not writable at this time, try after some time ....");

			incrementWriters();

			if (tableType == 0) {

				if (opCode == 1) {
					cstmt = (OracleCallableStatement)con
							.prepareCall(" BEGIN "
									+ "INSERT INTO COMMON_ACCOUNT_GREETINGS "
									+ "(ACCOUNT_NUMBER,SERVICE_ID, GREETING_TYPE_ID,LANGUAGE_CODE,GREET_FILE_TIME,GREET_FILE) VALUES ("
									+ accountNumber + "," + serviceID + ","
									+ greetingType + "," + languageCode + ","
									+ greetFileTime
									+ ",empty_blob()) returning GREET_FILE into"
									+ " ?;end;");
				}

				else {
					cstmt = (OracleCallableStatement)con
							.prepareCall(" BEGIN "
									+ "UPDATE COMMON_ACCOUNT_GREETINGS SET GREET_FILE=EMPTY_BLOB() "
									+ " WHERE ACCOUNT_NUMBER = "
									+ accountNumber
									+ " AND SERVICE_ID = "
									+ serviceID
									+ " AND GREETING_TYPE_ID = "
									+ greetingType
									+ " AND LANGUAGE_CODE = "
									+ languageCode + " ;end;");

					retValue = cstmt.executeUpdate();

					cstmt = (OracleCallableStatement)con
							.prepareCall(" BEGIN "
									+ "SELECT GREET_FILE INTO ? FROM COMMON_ACCOUNT_GREETINGS "
									+ " WHERE ACCOUNT_NUMBER = "
									+ accountNumber
									+ " AND SERVICE_ID = "
									+ serviceID
									+ " AND GREETING_TYPE_ID = "
									+ greetingType
									+ " AND LANGUAGE_CODE = "
									+ languageCode + " FOR UPDATE ;end;");

				}
			}

			else if (tableType == 1) {
				if (opCode == 1) {
					cstmt = (OracleCallableStatement)con
							.prepareCall(" BEGIN "
									+ "INSERT INTO AUTOA_ATTENDANT_GREETINGS "
									+ "(ATTENDANT_ID, GREETING_TYPE_ID,LANGUAGE_CODE,GREET_FILE_TIME,GREET_FILE) VALUES ("
									+ accountNumber
									+ ","
									+ greetingType
									+ ","
									+ languageCode
									+ ","
									+ greetFileTime
									+ ",empty_blob()) returning GREET_FILE into"
									+ " ?;end;");
				}

				else {
					cstmt = (OracleCallableStatement)con
							.prepareCall(" BEGIN "
									+ "SELECT GREET_FILE INTO ? FROM AUTOA_ATTENDANT_GREETINGS "
									+ " WHERE ATTENDANT_ID = "
									+ accountNumber
									+ " AND GREETING_TYPE_ID = "
									+ greetingType
									+ " AND LANGUAGE_CODE = "
									+ languageCode + " FOR UPDATE ;end;");
				}
			}

			cstmt.registerOutParameter(1, 2004);

			retValue = cstmt.executeUpdate();
			BLOB blob = cstmt.getBLOB(1);
			inStream = new FileInputStream(file);
			os = blob.getBinaryOutputStream();
			byte[] buffer = new byte[64000];
			int nread = 0;
			while ((nread = inStream.read(buffer)) != -1) {
				os.write(buffer, 0, nread);
			}
			os.flush();

		} catch (SQLException e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,
						-1,
						"DbAccessServiceImpl.java", "storeGreeting()",
						"SQLException=" + e.getMessage(), traceContext);
			}

			// reconnect on connection errors
			int errcode = e.getErrorCode();

			if(checkErr(errcode)) {
				try {
					tryReconnect(transactionContext.getConnectionManager(con));
				}		
				catch(Exception ex) { 
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, 0, "DbAccessServiceImpl.java","storeGreeting()","Error calling storeGreeting after reconnect attempt.");
					}
					throw new DbException("Error calling storeGreeting()");
				}
			}

			throw new DbException("Statement String wrong");
		} catch (DbException dbe) {
			throw dbe;
		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,
						-1,
						"DbAccessServiceImpl.java", "storeGreeting()",
						"Exception=" + e.getMessage(), traceContext);
			}
			throw new DbException("Statement String Wrong");
		} finally {
			decrementWriters();
			if (cstmt != null) {
				try {
					cstmt.close();
				} catch (Exception e) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,
								-1,
								"DbAccessServiceImpl.java", "storeGreeting",
								"Error in releasing Callable statement.Exception ="
										+ e.getMessage(), traceContext);
					}
				}
			}
			if (os != null) {
				try {
					os.close();
					os = null;
				} catch (Exception e) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,
								-1,
								"DbAccessServiceImpl.java", "storeGreeting",
								"Error in releasing BLOB output stream.Exception ="
										+ e.getMessage(), traceContext);
					}
				}
			}

			if (inStream != null) {
				try {
					inStream.close();
					inStream = null;
				} catch (Exception e) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,
								-1,
								"DbAccessServiceImpl.java", "storeGreeting",
								"Error in releasing Input stream.Exception ="
										+ e.getMessage(), traceContext);
					}
				}
			}

		}

		// without OPS, the greeting is stored on the next db as well
		if(OPS)
			return retValue;

		try {
			con = transactionContext.getNextConnection();
			if(con == null)
				return retValue;

			if ( !checkWriteStatus(con,transactionContext.getConnectionManager(con).getSid()) )
				throw new DbException("Database not writable at this time, try after some time ....");

			incrementWriters();

			if (tableType == 0) {

				if (opCode == 1) {
					cstmt = (OracleCallableStatement)con
							.prepareCall(" BEGIN "
									+ "INSERT INTO COMMON_ACCOUNT_GREETINGS "
									+ "(ACCOUNT_NUMBER,SERVICE_ID, GREETING_TYPE_ID,LANGUAGE_CODE,GREET_FILE_TIME,GREET_FILE) VALUES ("
									+ accountNumber + "," + serviceID + ","
									+ greetingType + "," + languageCode + ","
									+ greetFileTime
									+ ",empty_blob()) returning GREET_FILE into"
									+ " ?;end;");
				}

				else {
					cstmt = (OracleCallableStatement)con
							.prepareCall(" BEGIN "
									+ "UPDATE COMMON_ACCOUNT_GREETINGS SET GREET_FILE=EMPTY_BLOB() "
									+ " WHERE ACCOUNT_NUMBER = "
									+ accountNumber
									+ " AND SERVICE_ID = "
									+ serviceID
									+ " AND GREETING_TYPE_ID = "
									+ greetingType
									+ " AND LANGUAGE_CODE = "
									+ languageCode + " ;end;");

					retValue = cstmt.executeUpdate();

					cstmt = (OracleCallableStatement)con
							.prepareCall(" BEGIN "
									+ "SELECT GREET_FILE INTO ? FROM COMMON_ACCOUNT_GREETINGS "
									+ " WHERE ACCOUNT_NUMBER = "
									+ accountNumber
									+ " AND SERVICE_ID = "
									+ serviceID
									+ " AND GREETING_TYPE_ID = "
									+ greetingType
									+ " AND LANGUAGE_CODE = "
									+ languageCode + " FOR UPDATE ;end;");

				}
			}

			else if (tableType == 1) {
				if (opCode == 1) {
					cstmt = (OracleCallableStatement)con
							.prepareCall(" BEGIN "
									+ "INSERT INTO AUTOA_ATTENDANT_GREETINGS "
									+ "(ATTENDANT_ID, GREETING_TYPE_ID,LANGUAGE_CODE,GREET_FILE_TIME,GREET_FILE) VALUES ("
									+ accountNumber
									+ ","
									+ greetingType
									+ ","
									+ languageCode
									+ ","
									+ greetFileTime
									+ ",empty_blob()) returning GREET_FILE into"
									+ " ?;end;");
				}

				else {
					cstmt = (OracleCallableStatement)con
							.prepareCall(" BEGIN "
									+ "SELECT GREET_FILE INTO ? FROM AUTOA_ATTENDANT_GREETINGS "
									+ " WHERE ATTENDANT_ID = "
									+ accountNumber
									+ " AND GREETING_TYPE_ID = "
									+ greetingType
									+ " AND LANGUAGE_CODE = "
									+ languageCode + " FOR UPDATE ;end;");
				}
			}

			cstmt.registerOutParameter(1, 2004);

			retValue = cstmt.executeUpdate();
			BLOB blob = cstmt.getBLOB(1);
			inStream = new FileInputStream(file);
			os = blob.getBinaryOutputStream();
			byte[] buffer = new byte[64000];
			int nread = 0;
			while ((nread = inStream.read(buffer)) != -1) {
				os.write(buffer, 0, nread);
			}
			os.flush();

		} catch (SQLException e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,
						-1,
						"DbAccessServiceImpl.java", "storeGreeting()",
						"SQLException=" + e.getMessage(), traceContext);
			}

			// reconnect on connection errors
			int errcode = e.getErrorCode();

			if(checkErr(errcode)) {
				try {
					tryReconnect(transactionContext.getConnectionManager(con));
				} catch(Exception ex) { 
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, 0, "DbAccessServiceImpl.java","storeGreeting()","Error calling storeGreeting after reconnect attempt.");
					}
					throw new DbException("Error calling storeGreeting()");
				}
			} 

			throw new DbException("Statement String wrong");
		} catch (DbException dbe) {
			throw dbe;
		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,
						-1,
						"DbAccessServiceImpl.java", "storeGreeting()",
						"Exception=" + e.getMessage(), traceContext);
			}
			throw new DbException("Statement String Wrong");
		} finally {
			decrementWriters();
			if (cstmt != null) {
				try {
					cstmt.close();
				} catch (Exception e) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,
								-1,
								"DbAccessServiceImpl.java", "storeGreeting",
								"Error in releasing Callable statement.Exception ="
										+ e.getMessage(), traceContext);
					}
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,
								-1,
								"DbAccessServiceImpl.java", "storeGreeting",
								"Error in releasing BLOB output stream.Exception ="
										+ e.getMessage(), traceContext);
					}
				}
			}

			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,
								-1,
								"DbAccessServiceImpl.java", "storeGreeting",
								"Error in releasing Input stream.Exception ="
										+ e.getMessage(), traceContext);
					}
				}
			}

		}

		return retValue;
	}

	public void addInDB() throws DbException {

		DbConnectionManager cmg = null;

		for (int j = 0; j < NUMBER_OF_DBS; j++) {
			if (cmgArray[j].getState() == 2) {
				cmg = cmgArray[j];
				break;
			}
		}

		// if none of the dbs is up then just throw DbException
		if (cmg == null) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,
						0,
						"DbAccessServiceImpl.java", "storeGreeting()",
						"None of the dbs are active");
			}
			throw new DbException("None of the dbs are active");
		}

		Connection con = null;
		OracleCallableStatement cstmt = null;
		OutputStream os = null;
		FileInputStream inStream = null;
		String valueString = null;
		int retValue = 0;
		DbTransactionContext context = this.startTransaction();
		try {
			con = context.getConnection();
			if(!checkWriteStatus(con, cmg.getSid()))
				throw new DbException(
				"Database not writable at this time, try after some time ....");
			incrementWriters();
			Statement stmt1 = null;
			try {
				stmt1 = con.createStatement();
				String query = "delete from COMMON_NSP_SERVICE where NSP_APPLICATION_ID="
						+ 1234 + " and NSP_APPLICATION_VERSION=" + 1;
				stmt1.executeUpdate(query);
			}
			catch (Exception ex1) {
				traceService.trace(5,
						-1,
						"DbAccessServiceImpl.java",
						"addInDB()",
						"SQLException=" + ex1.getMessage(), traceContext);
				ex1.printStackTrace();
			}
			cstmt = (OracleCallableStatement)con
					.prepareCall(" BEGIN "
							+ "INSERT INTO COMMON_NSP_SERVICE "
							+ "(SERVICE_ID,SERVICE_VERSION,SERVICE_NAME,SERVICE_DEPLOYMENT_DATE,NSP_APPLICATION_ID,NSP_APPLICATION_VERSION, SCP_SERVICE_BUNDLE_FNAME,SCP_SERVICE_BUNDLE)  VALUES (1234,'1','tollfree',sysdate,1234,1,"
							+ "'tollfree.jar',empty_blob()) returning SCP_SERVICE_BUNDLE into"
							+ " ?;end;");

			cstmt.registerOutParameter(1, 2004);

			retValue = cstmt.executeUpdate();
			BLOB blob = cstmt.getBLOB(1);
			inStream = new FileInputStream(
			 "/home/appuser/RSI480/RSIINSTALL/RSIPro8000/redhat80g/service/tollfree/tollfree.jar"
			);
			os = blob.getBinaryOutputStream();
			byte[] buffer = new byte[64000];
			int nread = 0;
			while ((nread = inStream.read(buffer)) != -1) {
				os.write(buffer, 0, nread);
			}
			os.flush();
		} catch (SQLException e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,
						-1,
						"DbAccessServiceImpl.java", "storeGreeting()",
						"SQLException=" + e.getMessage(), traceContext);
			}
			e.printStackTrace();
			throw new DbException("Statement String wrong");
		} catch (DbException dbe) {
			dbe.printStackTrace();
			throw dbe;
		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,
						-1,
						"DbAccessServiceImpl.java", "storeGreeting()",
						"Exception=" + e.getMessage(), traceContext);
			}
			e.printStackTrace();
			throw new DbException("Statement String Wrong");
		} finally {
			decrementWriters();
			if (cstmt != null) {
				try {
					cstmt.close();
				} catch (Exception e) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,
								-1,
								"DbAccessServiceImpl.java", "storeGreeting",
								"Error in releasing Callable statement.Exception ="
										+ e.getMessage(), traceContext);
					}
				}
			}
			if (os != null) {
				try {
					os.close();
					os = null;
				} catch (Exception e) {
					e.printStackTrace();
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,
								-1,
								"DbAccessServiceImpl.java", "storeGreeting",
								"Error in releasing BLOB output stream.Exception ="
										+ e.getMessage(), traceContext);
					}
				}
			}
			if (inStream != null) {
				try {
					inStream.close();
					inStream = null;
				} catch (Exception e) {
					e.printStackTrace();
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,
								-1,
								"DbAccessServiceImpl.java", "storeGreeting",
								"Error in releasing Input stream.Exception ="
										+ e.getMessage(), traceContext);
					}
				}
			}
			try {
				this.stopTransaction(context);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

}
