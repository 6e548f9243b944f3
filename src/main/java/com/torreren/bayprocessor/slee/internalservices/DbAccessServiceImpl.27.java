package com.torreren.bayprocessor.slee.internalservices;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Service methods that run stored procedures on a connected DB manager, with
 * reconnect, writer counting and trace logging around each call.
 */
public class DbAccessServiceImpl implements DbAccessService, Runnable,
		DbControllerInterface {

	private boolean OPS;

	public static int NUMBER_OF_DBS = 2;

	private static DbConnectionManager[] cmgArray;

	private TraceContext traceContext = null;

    protected static TraceService traceService = null;

	/*
	 * Interface method: resetSrvCallState
	 */

	@Override
	public java.lang.String resetSrvCallState(String resetCallId)
			throws ResourceNotAvailableException, DbException {

		StringBuffer returnValue = new StringBuffer();

		int returnResult = -1;

		
		DbConnectionManager cmg = null;

		int currentIndex = -1;

		Connection con = null;

		int retVal = 0;


		for (int j = 0; j < NUMBER_OF_DBS; j++) {

			if (cmgArray[j].getState() == 2) {

				/* Proceed with the query execution on this database */
				cmg = cmgArray[j];

				currentIndex = j;

				con = cmg.checkOut(0);

				Object thdid = cmg.getOciThreadMap().get(
						Thread.currentThread().getName());

				if (thdid == null) {

					if (5 >= TraceServiceImpl.getCurrentLevel()) {

						this.traceService.trace(
								5, 0,
								"DbAccessServiceImpl.java",
								"resetSrvCallState",
								"Could not find a connection id for thread "
										+ Thread.currentThread().getName());
					}

					throw new DbException(
							"Error getting db connection id for thread "
									+ Thread.currentThread().getName());

				}

				try {

					//check if this database is writable
					if (!checkWriteStatus(con, cmg.getSid())) {
						throw new DbException(
								"Database not writable at this time, try after some time ....");
					}

					incrementWriters();
					int connId = ((Integer) thdid).intValue();

					if (0 >= TraceServiceImpl.getCurrentLevel()) {

						this.traceService.trace(0, 0, "DbAccessServiceImpl.java",
								"resetSrvCallState",
								"Resetting service call state in database "
										+ cmg.getSid() + " with connId "
										+ connId);
					}

					StringBuffer temp = new StringBuffer();

					retVal = _resetSrvCallState(resetCallId, temp, connId, cmg
							.getSid());

					returnValue = temp;

				} catch (DbException dbe) {

					if (-1 >= TraceServiceImpl.getCurrentLevel())
						System.out.println("DbException caught..rethrown");

					throw dbe;

				} catch (Exception sqe) {

					traceService.trace(5, -1,
							"DbAccessServiceImpl.java", "resetSrvCallState()",
							"SQLException=" + sqe.getMessage(), traceContext);

					try {
						/*
						 * try to re-establish connection
						 */

						tryReconnect(cmg);

					} catch (Exception ex) {
						ex.printStackTrace();
						this.traceService
								.trace(
										5, -1,
										"",
										"DbAccessServiceImpl.java",
										"Exception in resetSrvCallState reconnect "
												+ ex.getMessage());

					}
				} finally {

					/* Decrement the writer count and return the connection */
					decrementWriters();

					cmg.checkIn(con);

				}

				/* Break out of the loop if you encounter a success case  in case of OPS*/

				/**
				 * @todo How do we detect a DB Fault i.e a failure , what type of execution code for that?
				 */
				if (OPS && (retVal != -1))
					break;
			} // End if

		} // End for loop

		/* Now based on the return code in retVal , you can declare failure or success */

		if (retVal == -1) {
			traceService.trace(5, 1,
					"DbAccessServiceImpl.java",
					"resetSrvCallState()", "SP failed to execute Succesfully ");
			throw new DbException("Reset Service Call state in Db failed ..");
		}

		else {

			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0, 1,
						"DbAccessServiceImpl.java",
						"resetSrvCallState()", "SP executed Succesfully ");

			}

			return (returnValue.toString());
		}

	} // End fn resetSrvCallState

	private int _resetSrvCallState(String resetCallId, StringBuffer returnValue,
			int connId, String sid) throws Exception {
		int retVal = 0;

		try {

			retVal = ociResetSrvCallState(resetCallId, returnValue, connId, sid);

			returnValue = returnValue.insert(0, '|');
			returnValue = returnValue.insert(0, retVal);

			return retVal;

		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel())

				traceService.trace(5, -1,
						"DbAccessServiceImpl.java",
						"_resetSrvCallState()", "SQLException=" + e.getMessage(),
						traceContext);
			retVal = -1;

			throw e;
		}

	} // end fn _resetSrvCallState
	
	/*
	 * Interface method: callLockPinInDb
	 */

	@Override
	public java.lang.String callLockPinInDb(int chargeAccountId,
			int serviceTypeId, int serviceClass, int lockCorrId,
			String lockCallId, String lockStartDate)
			throws ResourceNotAvailableException, DbException {

		if (-1 >= TraceServiceImpl.getCurrentLevel())
			System.out.println("DbAccessServiceImpl.callLockPinInDb IN");
		StringBuffer returnValue = new StringBuffer();

		int returnResult = -1;

		
		DbConnectionManager cmg = null;

		int currentIndex = -1;

		Connection con = null;

		int retVal = 0;

		if (-1 >= TraceServiceImpl.getCurrentLevel())
			System.out
					.println("DbAccessServiceImpl.callLockPinInDb NUMBER_OF_DBS"
							+ NUMBER_OF_DBS);
		for (int j = 0; j < NUMBER_OF_DBS; j++) {

			if (cmgArray[j].getState() == 2) {

				/* Proceed with the query execution on this database */
				if (-1 >= TraceServiceImpl.getCurrentLevel())
					System.out.println("DbAccessServiceImpl.callLockPinInDb DB "
							+ j + " connected");

				cmg = cmgArray[j];

				currentIndex = j;

				if (-1 >= TraceServiceImpl.getCurrentLevel())
					System.out
							.println("DbAccessServiceImpl.callLockPinInDb Thread Name = "
									+ Thread.currentThread().getName());

				con = cmg.checkOut(0);

				Object thdid = cmg.getOciThreadMap().get(
						Thread.currentThread().getName());

				if (-1 >= TraceServiceImpl.getCurrentLevel())
					System.out.println("DbAccessServiceImpl.callLockPinInDb ThreadId " + thdid);
					

				if (thdid == null) {

					if (5 >= TraceServiceImpl.getCurrentLevel()) {

						this.traceService.trace(
								5, 0,
								"DbAccessServiceImpl.java",
								"callLockPinInDb",
								"Could not find a connection id for thread "
										+ Thread.currentThread().getName());
					}

					throw new DbException(
							"Error getting db connection id for thread "
									+ Thread.currentThread().getName());

				}

				try {

					//check if this database is writable
					if (-1 >= TraceServiceImpl.getCurrentLevel())
						System.out
								.println("DbAccessServiceImpl.callLockPinInDb  Checking write status");
					if (!checkWriteStatus(con, cmg.getSid())) {
						throw new DbException(
								"Database not writable at this time, try after some time ....");
					}
					if (-1 >= TraceServiceImpl.getCurrentLevel())
						System.out
								.println("DbAccessServiceImpl.callLockPinInDb  Write status true");

					incrementWriters();
					if (-1 >= TraceServiceImpl.getCurrentLevel())
						System.out
								.println("DbAccessServiceImpl.callLockPinInDb  Writer incremented");

					int connId = ((Integer) thdid).intValue();

					if (0 >= TraceServiceImpl.getCurrentLevel()) {

						this.traceService.trace(0, 0, "DbAccessServiceImpl.java",
								"callLockPinInDb",
								"Locking pin in database " + cmg.getSid()
										+ " with connId " + connId);
					}

					StringBuffer temp = new StringBuffer();

					retVal = _callLockPinInDb(chargeAccountId,
							serviceTypeId, serviceClass, lockCorrId,
							lockCallId, lockStartDate, temp, connId, cmg
									.getSid());

					returnValue = temp;

				} catch (DbException dbe) {

					if (-1 >= TraceServiceImpl.getCurrentLevel())
						System.out.println("DbException caught..rethrown");

					throw dbe;

				} catch (Exception sqe) {

					traceService.trace(5, -1,
							"DbAccessServiceImpl.java", "callLockPinInDb()",
							"SQLException=" + sqe.getMessage(), traceContext);

					try {

						tryReconnect(cmg);

					} catch (Exception ex) {
						ex.printStackTrace();
						this.traceService
								.trace(
										5, -1,
										"",
										"DbAccessServiceImpl.java",
										"Exception in callLockPinInDb reconnect "
												+ ex.getMessage());

					}
				} finally {

					/* Decrement the writer count and return the connection */
					decrementWriters();

					cmg.checkIn(con);

				}

				/* Break out of the loop if you encounter a success case  in case of OPS*/

				/**
				 * @todo How do we detect a DB Fault i.e a failure , what type of execution code for that?
				 */
				if (OPS && (retVal != -1))
					break;
			} else {
				if (-1 >= TraceServiceImpl.getCurrentLevel())
					System.out.println("DbAccessServiceImpl.callLockPinInDb DB "
							+ j + " not connected");
			} // End if

		} // End for loop

		/* Now based on the return code in retVal , you can declare failure or success */

		if (retVal == -1) {
			traceService.trace(5, 1,
					"DbAccessServiceImpl.java", "callLockPinInDb()",
					"SP failed to execute Succesfully ");
			throw new DbException("Lock Pin in Db failed ..");
		}

		else {

			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0, 1,
						"DbAccessServiceImpl.java", "callLockPinInDb()",
						"SP executed Succesfully ");

			}

			return (returnValue.toString());
		}

	} // End fn callLockPinInDb

	private int _callLockPinInDb(int chargeAccountId, int serviceTypeId,
			int serviceClass, int lockCorrId, String lockCallId,
			String lockStartDate, StringBuffer returnValue, int connId, String sid) 
			throws Exception {

		int retVal = 0;

		try {

			retVal =
			        ociLockPinInDb( chargeAccountId, serviceTypeId, serviceClass,
			                        lockCorrId, lockCallId, lockStartDate,
			                        returnValue, connId,  sid);

			returnValue = returnValue.insert(0, '|');
			returnValue = returnValue.insert(0, retVal);

			return retVal;
		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel())

				traceService.trace(5, -1,
						"DbAccessServiceImpl.java",
						"_callLockPinInDb()", "SQLException=" + e.getMessage(),
						traceContext);
			retVal = -1;

			throw e;
		}

	} // end fn _callLockPinInDb

	/*
	 * Interface method: callGetInfoForCli
	 */

	@Override
	public java.lang.String callGetInfoForCli(int chargeAccountId,
			int serviceTypeId, int serviceClass, String cgpn, int ownAccount,
			int parentAccount, String destination, short isReplayed,
			int callTypeId, int thisCorrId, String thisCallId,
			String thisStartDate) throws ResourceNotAvailableException,
			DbException {

		StringBuffer returnValue = new StringBuffer();

		int returnResult = -1;

	
		DbConnectionManager cmg = null;

		int currentIndex = -1;

		Connection con = null;

		int retVal = 0;

		for (int j = 0; j < NUMBER_OF_DBS; j++) {

			if (cmgArray[j].getState() == 2) {

				/* Proceed with the query execution on this database */
				cmg = cmgArray[j];

				currentIndex = j;

				con = cmg.checkOut(0);

				Object thdid = cmg.getOciThreadMap().get(
						Thread.currentThread().getName());

				if (thdid == null) {

					if (5 >= TraceServiceImpl.getCurrentLevel()) {

						this.traceService.trace(
								5, 0,
								"DbAccessServiceImpl.java",
								"callGetInfoForCli",
								"Could not find a connection id for thread "
										+ Thread.currentThread().getName());
					}

					throw new DbException(
							"Error getting db connection id for thread "
									+ Thread.currentThread().getName());

				}

				try {

					//check if this database is writable
					if (!checkWriteStatus(con, cmg.getSid())) {
						throw new DbException(
								"Database not writable at this time, try after some time ....");
					}

					incrementWriters();
					int connId = ((Integer) thdid).intValue();

					if (0 >= TraceServiceImpl.getCurrentLevel()) {

						this.traceService.trace(0, 0, "DbAccessServiceImpl.java",
								"callGetInfoForCli",
								"calling _callGetInfoForCli " + cmg.getSid()
										+ " with connId " + connId);
					}

					StringBuffer temp = new StringBuffer();

					retVal =
					        _callGetInfoForCli(chargeAccountId, serviceTypeId,
					                serviceClass, cgpn, ownAccount,
					                parentAccount, destination, isReplayed,
					                callTypeId, thisCorrId, thisCallId,
					                thisStartDate, temp, connId, cmg.getSid());

					returnValue = temp;

					this.traceService.trace(0, 0, "DbAccessServiceImpl.java",
							"callGetInfoForCli",
							" Return Value form SP = " + returnValue);

				} catch (DbException dbe) {

					if (-1 >= TraceServiceImpl.getCurrentLevel())
						System.out.println("DbException caught..rethrown");

					throw dbe;

				} catch (Exception sqe) {

					traceService.trace(5, -1,
							"DbAccessServiceImpl.java",
							"callVerifyPinAndMinBalance()",
							"Exception=" + sqe.getMessage(), traceContext);

					try {
						tryReconnect(cmg);

					} catch (Exception ex) {
						ex.printStackTrace();
						this.traceService
								.trace(
										5, -1,
										"",
										"DbAccessServiceImpl.java",
										"Exception in callGetInfoForCli reconnect "
												+ ex.getMessage());

					}
				} finally {

					/* Decrement the writer count and return the connection */
					decrementWriters();

					cmg.checkIn(con);

				}

				/* Break out of the loop if you encounter a success case  in case of OPS*/

				/**
				 * @todo How do we detect a DB Fault i.e a failure , what type of execution code for that?
				 */
				if (OPS && (retVal != -1))
					break;
			} // End if

		} // End for loop

		/* Now based on the return code in retVal , you can declare failure or success */

		if (retVal == -1) {
			traceService.trace(5, 1,
					"DbAccessServiceImpl.java", "callGetInfoForCli()",
					"SP failed to execute Succesfully ");
			throw new DbException("getInfoForCli failed ..");
		}

		else {

			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0, 1,
						"DbAccessServiceImpl.java", "callGetInfoForCli()",
						"SP executed Succesfully ");

			}

			return (returnValue.toString());
		}

	}

	public int _callGetInfoForCli(int chargeAccountId, int serviceTypeId,
			int serviceClass, String cgpn, int ownAccount, int parentAccount,
			String destination, short isReplayed, int callTypeId,
			int thisCorrId, String thisCallId, String thisStartDate,
			StringBuffer returnValue, int connId, String sid) throws Exception {

		int retResult = 0;

		try {

			retResult =
			        CallGetOciInfoForCli(chargeAccountId, serviceTypeId,
			                serviceClass, cgpn, ownAccount,
			                parentAccount, destination, isReplayed, callTypeId,
			                thisCorrId, thisCallId, thisStartDate, returnValue,
			                connId, sid);


			returnValue = returnValue.insert(0, '|');
			returnValue = returnValue.insert(0, retResult);

		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel())

				traceService.trace(5, -1,
						"DbAccessServiceImpl.java",
						"_callGetInfoForCli()",
						"SQLException=" + e.getMessage(), traceContext);
			retResult = -1;

			throw e;
		}

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(5, -1,
					"DbAccessServiceImpl.java",
					"_callGetInfoForCli()", "SP Exceuted successfully");
			
		}

		return retResult;
	} // END fn _callGetInfoForCli

	/*
	 * Interface method: callGetAnnsAndOffer
	 */

	@Override
	public java.lang.String callGetAnnsAndOffer(String tgtAddress,
			int subsId, int bypassPinFlag, short isReplayed,
			int chargeAccountId, int serviceTypeId, int serviceClass,
			String origAddress) throws ResourceNotAvailableException,
			DbException {

		StringBuffer returnValue = new StringBuffer();

		int returnResult = -1; 

		
		DbConnectionManager cmg = null;

		int currentIndex = -1;

		Connection con = null;

		int retVal = 0;

		for (int j = 0; j < NUMBER_OF_DBS; j++) {

			if (cmgArray[j].getState() == 2) {

				/* Proceed with the query execution on this database */
				cmg = cmgArray[j];

				currentIndex = j;

				con = cmg.checkOut(0);
				if (-1 >= TraceServiceImpl.getCurrentLevel())
					System.out
							.println("DbAccessServiceImpl.callGetAnnsAndOffer Thread Name = "
									+ Thread.currentThread().getName());
				Object thdid = cmg.getOciThreadMap().get(
						Thread.currentThread().getName());

				if (thdid == null) {

					if (5 >= TraceServiceImpl.getCurrentLevel()) {

						this.traceService.trace(
								5, 0,
								"DbAccessServiceImpl.java",
								"callGetAnnsAndOffer",
								"Could not find a connection id for thread "
										+ Thread.currentThread().getName());
					}

					throw new DbException(
							"Error getting db connection id for thread "
									+ Thread.currentThread().getName());

				}

				try {

					//check if this database is writable
					if (!checkWriteStatus(con, cmg.getSid())) {
						throw new DbException(
								"Database not writable at this time, try after some time ....");
					}

					incrementWriters();
					int connId = ((Integer) thdid).intValue();

					if (0 >= TraceServiceImpl.getCurrentLevel()) {

						this.traceService.trace(0, 0, "DbAccessServiceImpl.java",
								"callGetAnnsAndOffer",
								"calling _callGetAnnsAndOffer"
										+ cmg.getSid() + " with connId "
										+ connId);
					}

					StringBuffer temp = new StringBuffer();

					_callGetAnnsAndOffer(tgtAddress,
					                subsId, bypassPinFlag, isReplayed,
					                chargeAccountId, serviceTypeId,
					                serviceClass, origAddress, temp, connId,
					                cmg.getSid());

					returnValue = temp;

					this.traceService.trace(0, 0, "DbAccessServiceImpl.java",
							"callGetAnnsAndOffer",
							" Return Value from SP = " + returnValue);

				} catch (DbException dbe) {

					if (-1 >= TraceServiceImpl.getCurrentLevel())
						System.out.println("DbException caught..rethrown");

					throw dbe;

				} catch (Exception sqe) {

					traceService.trace(5, -1,
							"DbAccessServiceImpl.java",
							"callGetAnnsAndOffer()",
							"SQLException=" + sqe.getMessage(), traceContext);

					try {
						/*
						 * try to re-establish connection
						 */

						tryReconnect(cmg);

					} catch (Exception ex) {
						ex.printStackTrace();
						this.traceService
								.trace(
										5, -1,
										"",
										"DbAccessServiceImpl.java",
										"Exception in callGetAnnsAndOffer reconnect "
												+ ex.getMessage());

					}
				} finally {

					/* Decrement the writer count and return the connection */
					decrementWriters();

					cmg.checkIn(con);

				}

				/* Break out of the loop if you encounter a success case  in case of OPS*/

				/**
				 * @todo How do we detect a DB Fault i.e a failure , what type of execution code for that?
				 */
				if (OPS && (retVal != -1))
					break;
			} // End if

		} // End for loop

		/* Now based on the return code in retVal , you can declare failure or success */

		if (retVal == -1) {
			traceService.trace(5,
					1,
					"DbAccessServiceImpl.java",
					"callGetAnnsAndOffer()",
					"SP failed to execute Succesfully ");
			throw new DbException("callGetAnnsAndOffer failed ..");
		}

		else {

			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0, 1,
						"DbAccessServiceImpl.java",
						"callGetAnnsAndOffer()",
						"SP executed Succesfully ");

			}

			return (returnValue.toString());
		}
	}

	
	
	public int _callGetAnnsAndOffer(String tgtAddress,	int subsId, int bypassPinFlag, short isReplayed,
			int chargeAccountId, int serviceTypeId, int serviceClass,String origAddress, StringBuffer returnValue, int connId, String sid)
	throws ResourceNotAvailableException, DbException, Exception 
	{

		int retResult = 0;

		try {

			returnValue.append(CallGetOciAnnAndOffer(tgtAddress,
					subsId, bypassPinFlag, isReplayed,
					chargeAccountId, serviceTypeId,
					serviceClass, origAddress, connId, sid));


		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel())

				traceService.trace(5, -1,
						"DbAccessServiceImpl.java",
						"_callGetAnnsAndOffer()", "SQLException="
						+ e.getMessage(), traceContext);
			retResult = -1;

			throw e;
		}

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(5, -1,
					"DbAccessServiceImpl.java",
					"_callGetAnnsAndOffer()", "SP Exceuted successfully");
		

		}
		return retResult;
	}


    	
	@Override
	public int recordInvalidPinAttempts( String cgpn,
			int a_parentAccountNum,
			int offerId,
			short invalidPinThreshold)
	throws SQLException, DbException, ResourceNotAvailableException {

		
		DbConnectionManager cmg = null;

		int currentIndex = -1;

		Connection con = null;

		int retVal = 0;

		for (int j = 0; j < NUMBER_OF_DBS; j++) {

			if (cmgArray[j].getState() == 2) {

				/* Proceed with the query execution on this database */
				cmg = cmgArray[j];

				currentIndex = j;

				con = cmg.checkOut(0);

				Object thdid = cmg.getOciThreadMap().get(
						Thread.currentThread().getName());

				if (thdid == null) {

					if (5 >= TraceServiceImpl.getCurrentLevel()) {

						this.traceService.trace(
								5, 0,
								"DbAccessServiceImpl.java",
								"recordInvalidPinAttempts",
								"Could not find a connection id for thread "
										+ Thread.currentThread().getName());
					}

					throw new DbException(
							"Error getting db connection id for thread "
									+ Thread.currentThread().getName());

				}

				try {

					//check if this database is writable
					if (!checkWriteStatus(con, cmg.getSid())) {
						throw new DbException(
						"Database not writable at this time, try after some time ....");
					}

					incrementWriters();
					
					int connId = ((Integer) thdid).intValue();

					if (0 >= TraceServiceImpl.getCurrentLevel()) {

						this.traceService.trace(0, 0, "DbAccessServiceImpl.java",
								"recordInvalidPinAttempts",
								"Record invalid PIN"								
										+ cmg.getSid() + " with connId "
										+ connId);
					}

					retVal = _callrecordInvalidPinAttempts(cgpn, a_parentAccountNum, offerId, invalidPinThreshold, con, cmg.getSid());

				} catch (DbException dbe) {

					if (-1 >= TraceServiceImpl.getCurrentLevel())
						System.out.println("DbException caught..rethrown");

					throw dbe;

				} catch (Exception sqe) {

					traceService.trace(5, -1,
							"DbAccessServiceImpl.java", "recordInvalidPinAttempts()",
							"SQLException=" + sqe.getMessage(), traceContext);

					try {
						/*
						 * try to re-establish connection
						 */

						tryReconnect(cmg);

					} catch (Exception ex) {
						ex.printStackTrace();
						this.traceService
						.trace(
								5, -1,
								"",
								"DbAccessServiceImpl.java",
								"Exception in recordInvalidPinAttempts reconnect "
								+ ex.getMessage());

					}
				} finally {

					/* Decrement the writer count and return the connection */
					decrementWriters();

					cmg.checkIn(con);

				}

				/* Break out of the loop if you encounter a success case  in case of OPS*/

				/**
				 * @todo How do we detect a DB Fault i.e a failure , what type of execution code for that?
				 */
				if (OPS && (retVal != -1))
					break;
			} // End if

		} // End for loop

		/* Now based on the return code in retVal , you can declare failure or success */

		if (retVal == -1) {
			traceService.trace(5, 1,
					"DbAccessServiceImpl.java",
					 "recordInvalidPinAttempts()", "SP failed to execute Succesfully ");
			throw new DbException("recordInvalidPinAttempts failed ..");
		}

		else {

			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0, 1,
						"DbAccessServiceImpl.java",
						"recordInvalidPinAttempts()",
						"SP executed Succesfully ");

			}

			return (retVal);
		}

	}
}
