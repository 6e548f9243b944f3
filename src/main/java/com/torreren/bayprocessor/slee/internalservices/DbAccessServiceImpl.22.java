package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public class DbAccessServiceImpl implements DbAccessService, Runnable,
        DbControllerInterface {


    public static int NUMBER_OF_DBS = 2;
    private static DbConnectionManager[] cmgArray;
    private TraceContext traceContext = null;
    protected static TraceService traceService = null;



	/**
	 * Analyzes the schema of every active database, e.g. after a bulk upload.
	 **/
	@Override
	public void analyzeAfterBulkUPLoad() throws ResourceNotAvailableException, DbException {

		DbConnectionManager cmg = null;
		int currentIndex = -1;
		Connection con = null;

		for (int i = 0; i < NUMBER_OF_DBS; i++) {
			// state 2: active
			if (cmgArray[i].getState() == 2) {
				cmg = cmgArray[i];
				currentIndex = i;
				con = cmg.checkOut(0);



				try {
					if (!checkWriteStatus(con, cmg.getSid())) {
						throw new DbException("Database not writable at this " + "time, try after some time ....");
					}

					incrementWriters();


					analyzeSchema(con.getMetaData().getUserName(), con);


				} catch (SQLException sqe) {
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "analyzeAfterBulkUPLoad()", "SQLException=" + sqe.getMessage(), traceContext);
					int errcode = sqe.getErrorCode();

					if (checkErr(errcode)) {
						try {
							tryReconnect(cmg);
						} catch (Exception ex) {
							ex.printStackTrace();
							traceService.trace(5, -1, "", "DbAccessServiceImpl.java", "Exception in  reconnect " + ex.getMessage());
						}
					}
				} catch (com.torreren.bayprocessor.slee.common.
						DbException dbe) {
					if (-1 >= TraceServiceImpl.getCurrentLevel())
						System.out.println("DbException caught..rethrown");
					throw dbe;
				} catch (Exception e) {
					e.printStackTrace();
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "", "Unknown exception occured in analyzeAfterBulkUPLoad " + e.getMessage());
				} finally {
					decrementWriters();
					cmg.checkIn(con);
					if (-1 >= TraceServiceImpl.getCurrentLevel())
						System.out.println("In finally, after checkIn and decrWr");
				}
			}

		}
	}


    @Override
    public HashMap autoaRestoreSubscriberProfile(String pstnAddr, Date date,
                                                 String timezone, int langId,
                                                 int
            appId, int subscriberId) throws DbException {


        appId = VersionTranslator.getActualServiceID(appId);

        // Get the first active db.
        DbConnectionManager cmg = null;
        int currentIndex = -1;

        for (int i = 0; i < NUMBER_OF_DBS; i++) {
            // state 2: active
            if (cmgArray[i].getState() == 2) {
                cmg = cmgArray[i];
                currentIndex = i;
                break;
            }
        }

        if (cmg == null) {
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "autoaRestoreSubscriberProfile()", "None of the dbs are active"
            );

            throw new DbException("None of the dbs are active");
        }

        Connection con = null;

        try {
            con = cmg.checkOut(0);
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }



        HashMap returnResult = null;

        try {
            returnResult =
                    this._autoaRestoreSubscriberProfile(
                            pstnAddr, date, timezone, langId, appId, subscriberId,
                            con, cmg.getSid());
        } catch (SQLException e) {
            e.printStackTrace();
            traceService.trace(5, -1, "DbAccessServiceImpl.java", "autoaRestoreSubscriberProfile()",
                    "SQLException : " + e.getMessage());
            int errcode = e.getErrorCode();

            if (checkErr(errcode)) {
                try {
                    tryReconnect(cmg);
                    if (currentIndex == 0)
                        currentIndex = 1;
                    else if (currentIndex == 1)
                        currentIndex = 0;
                    else {
                        throw new DbException("None of the dbs are active");
                    }

                    cmg = cmgArray[currentIndex];
                    if (cmg == null) {
                        traceService.trace(5, 0, "DbAccessServiceImpl.java", "autoaRestoreSubscriberProfile", "None of the dbs are active"
                        );

                        throw new DbException("None of the dbs are active");
                    }

                    con = cmg.checkOut(0);
                    returnResult =
                            _autoaRestoreSubscriberProfile(pstnAddr, date,
                                    timezone, langId, appId,
                                    subscriberId, con, cmg.getSid());
                } catch (Exception ex) {
                    ex.printStackTrace();

					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "autoaRestoreSubscriberProfile", "Error calling SP after reconnect attempt."
					);

					throw new DbException("Error calling SP");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "autoaRestoreSubscriberProfile", "Unknown error in calling SP " + ex.getMessage());
		} finally {
			try {
				cmg.checkIn(con);
			} catch (Exception ex) {
			}
		}

		if (returnResult != null) {
			return returnResult;
		} else {
			
			throw new DbException("Error calling SP");
		}
	}

private HashMap _autoaRestoreSubscriberProfile(String pstnAddr, Date date,
                                               String timezone, int langId,
                                               int appId, int subscriberId,
                                               Connection con, String sid)
        throws SQLException {
    CallableStatement callStmt = null;
    HashMap dataMap = new HashMap();

    try {
		if (0 == TraceServiceImpl.getCurrentLevel())
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "_autoaRestoreSubscriberProfile", "accessNumber=" + pstnAddr + " srvId=" + appId + " subscriberId=" + subscriberId
		);



		callStmt =
				con.prepareCall("{ call ReadAutoaSubsProfile(?, ?, ?, ?, " +
										"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" +
										", ?, ?, ?, ?, ?,?,?,?,?,?,?) }");
		callStmt.setString(1, pstnAddr); //PSTNAddress
		callStmt.setDate(2, date); //Date
		callStmt.setString(3, timezone); //Timezone
		callStmt.setInt(4, appId); //applicationID
		callStmt.setInt(5, subscriberId); //SubscriberAppNo
		callStmt.setInt(6, langId); //LanguageId
		callStmt.setInt(7, 0); //SubscribrIndex

		//Results.
		callStmt.registerOutParameter(8, Types.NUMERIC); //Status
		callStmt.registerOutParameter(9, Types.NUMERIC); //AttendantId
		callStmt.registerOutParameter(10, Types.VARCHAR); //OperatorDigit
		callStmt.registerOutParameter(11, Types.VARCHAR); //OperatorExtension
		callStmt.registerOutParameter(12, Types.NUMERIC); //OpExtnLength
		callStmt.registerOutParameter(13, Types.NUMERIC); //SearchType
		callStmt.registerOutParameter(14, Types.NUMERIC); //RoutingTreeID
		callStmt.registerOutParameter(15, Types.NUMERIC); //DirectoryId
		callStmt.registerOutParameter(16, Types.NUMERIC); //IsAdminNumber
		callStmt.registerOutParameter(17, Types.VARCHAR); //Subsc Ann Path
		callStmt.registerOutParameter(18, Types.VARCHAR); //Subscriber Greeting Path
		callStmt.registerOutParameter(19, Types.VARCHAR); //Common Greeting Path
		callStmt.registerOutParameter(20, Types.VARCHAR); //Primary Language
		callStmt.registerOutParameter(21, Types.VARCHAR); //Secondary Language
		callStmt.registerOutParameter(22, Types.INTEGER); //Work Hrs Time
		callStmt.registerOutParameter(23, Types.INTEGER); //After Hrs Time
		callStmt.registerOutParameter(24, Types.INTEGER); //Holiday Time
		callStmt.registerOutParameter(25, Types.VARCHAR); //Direct Number
        callStmt.registerOutParameter(26, Types.INTEGER); //Operator Mailbox Id

		callStmt.execute();

		int status = callStmt.getInt(8);

		dataMap.put("Status", new Integer(status));

		int isAdminNumber = callStmt.getInt(16);
		dataMap.put("IsAdminNumber", new Integer(isAdminNumber));

		dataMap.put("SubscriberAnnPath", callStmt.getString(17));
		dataMap.put("SubscriberGreetPath", callStmt.getString(18));
		dataMap.put("SubscriberCommonGreetPath", callStmt.getString(19));
		dataMap.put("SubscriberPrimLang", callStmt.getString(20));
		dataMap.put("SubscriberSecLang", callStmt.getString(21));

		if (status < 0) {

			if (0 == TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "DbAccessServiceImpl.java", "_autoaRestoreSubscriberProfile", "Not a valid status"
		  );
			

		} else if (isAdminNumber == 0) {

			dataMap.put("AttendantId", new Long(callStmt.getLong(9)));
			dataMap.put("OperatorDigit", callStmt.getString(10));
			dataMap.put("OperatorExtn", callStmt.getString(11));
			dataMap.put("ExtnLength", new Integer(callStmt.getInt(12)));
			dataMap.put("SrchType", new Integer(callStmt.getInt(13)));
			dataMap.put("RoutingTreeId", new Long(callStmt.getLong(14)));
			dataMap.put("DirectoryId", new Long(callStmt.getLong(15)));
			dataMap.put("WorkHrsGreetingRecordTime",
					new Long(callStmt.getLong(22)));
			dataMap.put("AfterHrsGreetingRecordTime",
					new Long(callStmt.getLong(23)));
			dataMap.put("HolidayGreetingRecordTime",
					new Long(callStmt.getLong(24)));
			
			dataMap.put("OperatorDirectNumber", callStmt.getString(25));
            dataMap.put("OperatorMailBoxId", new Long(callStmt.getLong(26)));
		}


		callStmt.close();
	} catch (SQLException e) {
		if (5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5, -1, "DbAccessServiceImpl.java", " _autoaRestoreSubscriberProfile()", "SQLException=" + e.getMessage(), traceContext
		);
		throw e;
	} catch (Exception ex) {
		traceService.trace(5, 0, "DbAccessServiceImpl.java", "_autoaRestoreSubscriberProfile", "Error happened while executing SP: " + ex);
	}
	if (0 == TraceServiceImpl.getCurrentLevel())
		traceService.trace(5, -1, "DbAccessServiceImpl.java", "_autoaRestoreSubscriberProfile", "_autoaRestoreSubscriberProfile exited"
	  );
	
	return dataMap;
}


    @Override
    public HashMap autoaRestoreAdminProfile(String dialedNumber,
                                                                        String
                                                                                accessNumber,
                                                                        String
                                                                                pin,
                                                                        Date date,
                                                                        String
                                                                                timezone,
                                                                        int langId,
                                                                        int
            appId, int subscriberId) throws DbException {

		appId = VersionTranslator.getActualServiceID(appId);

		// Get the first active db.
		DbConnectionManager cmg = null;
		int currentIndex = -1;

		for (int i = 0; i < NUMBER_OF_DBS; i++) {
			// state 2: active
			if (cmgArray[i].getState() == 2) {
				cmg = cmgArray[i];
				currentIndex = i;
				break;
			}
		}

		if (cmg == null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "autoaRestoreAdminProfile()", "None of the dbs are active");

			throw new DbException("None of the dbs are active");
		}

		Connection con = null;

		try {
			con = cmg.checkOut(0);
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}

		HashMap returnResult = null;

		try {
			returnResult =
					this._autoaRestoreAdminProfile(
							dialedNumber, accessNumber, pin, date, timezone,
							langId, appId, subscriberId, con, cmg.getSid());
		} catch (SQLException e) {
			e.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "autoaRestoreAdminProfile()",
				   "SQLException : " + e.getMessage()
			);

			int errcode = e.getErrorCode();

			if (checkErr(errcode)) {
				try {
					tryReconnect(cmg);
					if (currentIndex == 0)
						currentIndex = 1;
					else if (currentIndex == 1)
						currentIndex = 0;
					else {
						throw new DbException("None of the dbs are active");
					}

					cmg = cmgArray[currentIndex];
					if (cmg == null) {
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "autoaRestoreAdminProfile", "None of the dbs are active");

						throw new DbException("None of the dbs are active");
					}

					con = cmg.checkOut(0);
					returnResult =
							_autoaRestoreAdminProfile(dialedNumber, accessNumber,
									pin, date, timezone,
									langId, appId,
									subscriberId, con, cmg.getSid());
				} catch (Exception ex) {
					ex.printStackTrace();

					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "autoaRestoreAdminProfile", "Error calling SP after reconnect attempt."
					);

					throw new DbException("Error calling SP");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "autoaRestoreAdminProfile", "Unknown error in calling SP " + ex.getMessage());
		} finally {
			try {
				cmg.checkIn(con);
			} catch (Exception ex) {
			}
		}

		if (returnResult != null) {
			return returnResult;
		} else {
			throw new DbException("Error calling SP");
		}
	}

    private HashMap
            _autoaRestoreAdminProfile(String dialedNumber, String accessNumber,
                                      String pin, Date date, String timezone,
                                      int langId, int appId, int subscriberId,
                                      Connection con, String sid) throws
            SQLException {
        CallableStatement callStmt = null;
        HashMap dataMap = new HashMap();

        try {
            if (0 == TraceServiceImpl.getCurrentLevel())
                traceService.trace(5, -1,
                                    "DbAccessServiceImpl.java", "_autoaRestoreAdminProfile", " dialedNumber = " +
                                   dialedNumber + " accessNumber=" + accessNumber +
                                   " pin=****" + " srvId=" + appId +
                                   " subscriberId=" + subscriberId
                );

            callStmt = con.prepareCall(
                    "{ call ReadAutoaAdminProfile(?,?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?,? ,?,?) }");
            callStmt.setString(1, dialedNumber); // DialedNumber
            callStmt.setString(2, accessNumber); //PSTNAddress
            callStmt.setString(3, pin); //Pin
            callStmt.setDate(4, date); //Date
            callStmt.setString(5, timezone); //Timezone
            callStmt.setInt(6, appId); //applicationID
            callStmt.setInt(7, subscriberId); //SubscriberAppNo
            callStmt.setInt(8, langId); //LanguageId
            callStmt.setInt(9, 0); //SubscribrIndex

            //Results.
            callStmt.registerOutParameter(10, Types.NUMERIC); //Status
            callStmt.registerOutParameter(11, Types.NUMERIC); //AttendantId
            callStmt.registerOutParameter(12, Types.INTEGER); //Work Hrs Time
            callStmt.registerOutParameter(13, Types.INTEGER); //After Hrs Time
            callStmt.registerOutParameter(14, Types.INTEGER); //Holiday Time
            callStmt.execute();

            int status = callStmt.getInt(10);
            dataMap.put("Status", new Integer(status));

            if (status < 0) {
                traceService.trace(5, -1, "DbAccessServiceImpl.java", "_autoaRestoreAdminProfile", "Not a valid status");


            } else {
                dataMap.put("AttendantId", new Long(callStmt.getLong(11)));
                dataMap.put("WorkHrsGreetingRecordTime",
                            new Long(callStmt.getLong(12)));
                dataMap.put("AfterHrsGreetingRecordTime",
                            new Long(callStmt.getLong(13)));
                dataMap.put("HolidayGreetingRecordTime",
                            new Long(callStmt.getLong(14)));
            }

            callStmt.close();
        } catch (SQLException e) {
            if (5 >= TraceServiceImpl.getCurrentLevel())
                traceService.trace(5, -1, "DbAccessServiceImpl.java", " _autoaRestoreAdminProfile()", "SQLException=" + e.getMessage(), traceContext
            );
            throw e;
        } catch (Exception ex) {
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "_autoaRestoreAdminProfile", "Error happened while executing SP: " + ex);
        }
        if (0 == TraceServiceImpl.getCurrentLevel())
            traceService.trace(5, -1, "DbAccessServiceImpl.java", "_autoaRestoreAdminProfile", "_autoaRestoreAdminProfile exited"
      );
        
        return dataMap;
    }


 @Override
 public String fetchTFProfileAndRoutingTree(String opCode,
                                            String serviceId,
                        String originatingAddress,
                        String dialledNo,
                                                   String countryCode,
                        String timezone, String dstFlag, String OlIndicator, String originPtCode, String rootUID, String rootScreenDate, String rnUID, String rnScreenDate, int taskId, String originatingNatureAdd, String chargeNumber, String originPointCode) throws ResourceNotAvailableException,DbException {
       String retVal= null;

        // Get the first active db.
        DbConnectionManager cmg = null;
        int currentIndex = -1;

        for (int i = 0; i < NUMBER_OF_DBS; i++) {
            // state 2: active
            if (cmgArray[i].getState() == 2) {
                cmg = cmgArray[i];
                currentIndex = i;
                break;
            }
        }

			if (cmg == null) {
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchTFProfileAndRoutingTree", "None of the dbs are active"
			);

			throw new DbException("None of the dbs are active");
		}

        // Get connection id assigned to this thread

        Object thdid =
                cmg.getOciThreadMap().get(Thread.currentThread().getName());
        if (thdid == null) {
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchTFProfileAndRoutingTree", "Could not find a connection id for thread " +
                               Thread.currentThread().getName()
            );

            throw new DbException(
                    "Error getting db connection id for thread " +
                    Thread.currentThread().getName());

        }

        int connid = ((Integer) thdid).intValue();


        try {
            retVal = this.callFetchTFProfileAndRoutingTree(opCode,  serviceId,													originatingAddress,
														   dialledNo,												   countryCode,
														   timezone, dstFlag, OlIndicator,originPtCode,rootUID,rootScreenDate,rnUID,
                rnScreenDate, taskId, originatingNatureAdd, chargeNumber, originPointCode,connid,
                cmg.getSid());
        }catch (Exception ex) {
            try {
                tryReconnect(cmg);
                if (currentIndex == 0)
                    currentIndex = 1;
                else if (currentIndex == 1)
                    currentIndex = 0;
                else {
                    throw new DbException("None of the dbs are active");
                }

                cmg = cmgArray[currentIndex];
                if (cmg == null) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchTFProfileAndRoutingTree", "None of the dbs are active");

						throw new DbException("None of the dbs are active");
				}



				retVal = callFetchTFProfileAndRoutingTree(opCode,  serviceId,originatingAddress,dialledNo,
														  countryCode,
														  timezone, dstFlag, OlIndicator,originPtCode,rootUID,rootScreenDate,rnUID,
					rnScreenDate, taskId, originatingNatureAdd, chargeNumber, originPointCode,connid,cmg.getSid());
			} catch (Exception e) {
				tryReconnect(cmg);
				if (5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchTFProfileAndRoutingTree", "Error calling callFetchTFProfileAndRoutingTree after reconnect attempt.");

				throw new DbException("Error calling callFetchTFProfileAndRoutingTree ");
			}
		}
		return retVal;
	}
    }
