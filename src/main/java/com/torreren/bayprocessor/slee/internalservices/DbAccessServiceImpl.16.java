package com.torreren.bayprocessor.slee.internalservices;

import RSIEmsTypes.ConnectionState;
import com.torreren.bayprocessor.slee.ccmproxy.bpCCMP;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface {
	private ArrayList thdNameArrList = null;
	private ArrayList jdbcSPList = null;
	private ArrayList jdbcSPModeList = null;
	private static String userName =null;
	private static String password =null;
	public static int NUMBER_OF_DBS = 2;
	private Vector jniStoredProcedureList = null;
	private static String failedSid = null;
	public static boolean dataGuardConfig = false;
	public int writeToPeer = 1;
	private static DbConnectionManager[] cmgArray;
	private int currentIndex = 0;
	protected static TraceService traceService = null;
	private AlarmService alarmService = null;
	private DbStatusCallbackRepository _statusCallbackRepository = null;


	/**
	 * Returns a stored procedure from the first connected database
	 * that can be used for executing the stored procedure.
	 *
	 * @param storedProcedureCall - String objects containing the procedure to call.
	 * @return jdbcStoredProcedure - stored procedure can be used to execute the stored procedure.
	 * @throws ResourceNotAvailableException
	 */
	public JDBCStoredProcedure getStoredProcedure(String storedProcedureCall) throws ResourceNotAvailableException {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"getStoredProcedure()", "IN");
		}


		DbConnectionManager cmg = null;

		for (int j = 0; j < NUMBER_OF_DBS; j++) {
			if (cmgArray[j].getState() == 2) {
				cmg = cmgArray[j];
				currentIndex = j;
				break;
			} else {
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"getStoredProcedure()", "SID[" + cmgArray[j].getSid() + "] NOT CONNECTED. Number of DBs["
								+ NUMBER_OF_DBS + "]");
			}
		}

		if (cmg == null) {

			// trying to reconnect

			setIsUsingDbConnection(Thread.currentThread().getName(), true);
			tryReconnect(cmgArray[0]);
			setIsUsingDbConnection(Thread.currentThread().getName(), false);

			if (dataGuardConfig) {
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"getStoredProcedure()", "DG configuration. SO again trying to getStoredProcedure after Reconnection");

				for (int j = 0; j < NUMBER_OF_DBS; j++) {
					if (cmgArray[j].getState() == 2) {
						cmg = cmgArray[j];
						currentIndex = j;
						break;
					} else {
						traceService.trace(5, 0,
								"DbAccessServiceImpl.java",
								"getStoredProcedure()",
								"SID[" + cmgArray[j].getSid() + "] NOT CONNECTED. Number of DBs[" + NUMBER_OF_DBS
										+ "]");
					}
				}

				if (cmg != null) {// if found
					JDBCStoredProcedure storedProcedure = cmg.getStoredProcedure(storedProcedureCall);
					storedProcedure.resetInternalState();

					if (0 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(0, 0,
								"DbAccessServiceImpl.java",
								"getStoredProcedure()", "OUT");
					}

					return storedProcedure;
				} else {
					// throw the exception
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, 0,
								"DbAccessServiceImpl.java",
								"getStoredProcedure()",
								"Throwing ResourceNotAvailableException  Even after DB reconnect");
					}

					throw new ResourceNotAvailableException(
							"Throwing ResourceNotAvailableException, Even after DB reconnect");
				}

			} else {

				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"getStoredProcedure()", "Throwing ResourceNotAvailableException [None of the dbs are active]");
				}

				throw new ResourceNotAvailableException("None of the dbs are active");
			}
		}

		JDBCStoredProcedure storedProcedure = cmg.getStoredProcedure(storedProcedureCall);
		storedProcedure.resetInternalState();

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"getStoredProcedure()", "OUT");
		}

		return storedProcedure;
	}

	JDBCStoredProcedure getOtherStoredProcedure(String _storedProcedureCall, DbConnectionManager _dbConnectionManager)
			throws ResourceNotAvailableException {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"getOtherStoredProcedure()", "IN");
		}

		if (NUMBER_OF_DBS == 2)
		{
			for (int i = 0; i < NUMBER_OF_DBS; i++) {
				if (cmgArray[i].getState() == 2) {
					if (cmgArray[i] != _dbConnectionManager) {
						JDBCStoredProcedure storedProcedure = cmgArray[i].getStoredProcedure(_storedProcedureCall);
						storedProcedure.resetInternalState();

						if (0 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(0, 0,
									"DbAccessServiceImpl.java",
									"getOtherStoredProcedure()", "OUT");
						}

						return storedProcedure;
					}
				}
			}
		}

		if (5 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"getOtherStoredProcedure()", "ResourceNotAvailableException [Other Stored Procedure Could not be found]");
		}

		throw new ResourceNotAvailableException("Other Stored Procedure Could not be found");
	}

	/**
	 * Initializes and registers a JNI stored procedure.
	 *
	 * @param _storedProcedure - The object containing the procedure to call.
	 * @throws InitializationFailedException
	 */
	public void initializeJNIStoredProcedure(JNIStoredProcedure _storedProcedure)
			throws InitializationFailedException {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"initializeJNIStoredProcedure()", "IN");
		}

		// Create an array for the parameter entries.
		DbParameterEntry[] dbParameterArr = new DbParameterEntry[NUMBER_OF_DBS];

		if (jniStoredProcedureList.contains(_storedProcedure))
		{	
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"initializeJNIStoredProcedure()", "JNI Stored Procedure already registered");
			throw new InitializationFailedException("JNI Stored Procedure already registered");
		}
		
		try {

			for (int j = 0; j < NUMBER_OF_DBS; j++) {
				if (cmgArray[j].getState() == 2) {
					dbParameterArr[j] = new DbParameterEntry(cmgArray[j], thdNameArrList.size() + 1, cmgArray[j].getSid());
				} else {
					traceService.trace(2, 0, "DbAccessServiceImpl.java",
							"initializeJNIStoredProcedure()", "All the DBs are not active");
				}
			}

			// Call the initialize function of procedure.
			_storedProcedure.initialize(dbParameterArr);
			jniStoredProcedureList.add(_storedProcedure);
		} catch (Exception e) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"initializeJNIStoredProcedure()", "Exception =" + e.getMessage());
			e.printStackTrace();
			throw new InitializationFailedException("Exception in Initializing the Stored Procedure");
		}

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"initializeJNIStoredProcedure()", "OUT");
		}
	}

	/**
	 * Shuts down the specified JNI stored procedure.
	 *
	 * @param _storedProcedure - The object containing the procedure to call.
	 */
	public void shutdownJNIStoredProcedure(JNIStoredProcedure _storedProcedure) {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"shutdownJNIStoredProcedure()", "IN");
		}

		try {
			jniStoredProcedureList.remove(_storedProcedure);
			_storedProcedure.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"shutdownJNIStoredProcedure()", "OUT");
		}
	}

	/**
	 * Returns a connection for use with OCI for a specific thread
	 *
	 * @return jniConnection An object containing the connection for JNI calls.
	 */
	public JNIConnection getJNIConnection() throws DbException {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"getJNIConnection()", "IN");
		}

		DbConnectionManager cmg = null;

		for (int j = 0; j < NUMBER_OF_DBS; j++) {
			if (cmgArray[j].getState() == 2) {
				cmg = cmgArray[j];
				break;
			}
		}

		if (cmg == null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"getJNIConnection()", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}

		Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());

		if (thdid == null) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"getJNIConnection()",
						"Could not find a connection id for thread " + Thread.currentThread().getName());
			}

			throw new DbException("Error getting db connection id for thread " + Thread.currentThread().getName());
		}

		int connid = ((Integer) thdid).intValue();
		JNIConnection jniConnection = new JNIConnection(connid, cmg);

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"getJNIConnection()", "OUT");
		}

		return (jniConnection);
	}

	public int getNumberOfDBs() {
		return (NUMBER_OF_DBS);
	}

	public void readFailed(String sid) {
	}

	public void writeFailed(String sid) {
	}

	/**
	 * @param dbcmg
	 */
	public void reconnectStarted(DbConnectionManager dbcmg) {

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"reconnectStarted()", "IN");
		}

		boolean atLeastOneUp = false;

		for (int j = 0; j < NUMBER_OF_DBS; j++) {
			if (cmgArray[j].getState() == 2) {
				atLeastOneUp = true;
				break;
			}
		}

		if (atLeastOneUp == false && !dataGuardConfig) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"reconnectStarted()", "SLEE is EXITING as no DB is available");
			System.exit(1);
		}

		try {
			alarmService.sendAlarm(702, "Database connection failed " + failedSid + ".  Attempting a reconnection.\n");

			if (SleeInternalContext.getAgent() != null) {
				SleeInternalContext.getAgent().notifyDBConnection(failedSid,
						ConnectionState.ConnectionState_DOWN);
			} else {
				BaseContext.getAgent().notifyDBConnection(failedSid, ConnectionState.ConnectionState_DOWN);

			}
		} catch (Exception e) {
			e.printStackTrace();
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"reconnectStarted()", "Some exception occurred in reconnectStarted() sending alarm " + e.getMessage());
		}

		dbcmg.setState(1);

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"reconnectStarted()", "OUT");
		}

	}

	/**
	 * @param dbcmg
	 * @throws SQLException
	 */
	public void reconnectSuccessful(DbConnectionManager dbcmg) throws SQLException {

		traceService.trace(5, 0, "DbAccessServiceImpl.java",
				"reconnectSuccesful()", "In reconnectSuccessful() function.");

		initConnections(dbcmg);

		int primaryStatus = 1;

		synchronized (this.getClass()) {
			if (dbcmg.equals(cmgArray[1]) && cmgArray[0].getState() != 2) {
				traceService.trace(5, 0, "DbAccessServiceImpl",
						"reconnectSuccesful()", "On reconnecting changing the index 0 pointer with this db");
				DbConnectionManager tempDbcmg = cmgArray[0];
				cmgArray[0] = cmgArray[1];
				cmgArray[1] = tempDbcmg;
				primaryStatus = 0;
			}
		}

		try {
			updateReconnectTime(dbcmg.getSid(), dbcmg);

			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"reconnectSuccesful()", "Reconnect time updated successfully for " + dbcmg.getSid());
		} catch (Exception e) {
			e.printStackTrace();
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"reconnectSuccesful()", "Failure occured in updating reconnecttime for db " + dbcmg.getSid());
			throw new SQLException("reconnectTime failure for " + dbcmg.getSid());
		}

		dbcmg.setState(2);

		if (dataGuardConfig) {
			if (null != thdNameArrList && thdNameArrList.size() > 0) {

				for (int i = 0; i < thdNameArrList.size(); i++) {
					String threadName = "";
					threadName = (String) thdNameArrList.get(i);

					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"reconnectSuccesful()",
							"Thread[" + i + "] in thdNameArrList is (" + threadName + ")");
				}

				Thread[] threadsInThreadGroup = new Thread[100];
				(Thread.currentThread()).enumerate(threadsInThreadGroup);

				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"reconnectSuccesful()",
						"Number of threads in ThreadGroup(" + Thread.currentThread().getThreadGroup().getName() + ") is ["
								+ Thread.currentThread().getThreadGroup().activeCount() + "]");
				for (int i = 0; i < Thread.currentThread().getThreadGroup().activeCount(); i++) {
					if (threadsInThreadGroup[i] != null) {
						traceService.trace(5, 0,
								"DbAccessServiceImpl.java",
								"reconnectSuccesful()",
								"Thread[" + i + "] in ThreadGroup is (" + threadsInThreadGroup[i].getName() + ")");
					} else {
						traceService.trace(5, 0,
								"DbAccessServiceImpl.java",
								"reconnectSuccesful()", "Thread Object at index [" + i + "] is NULL");
					}
				}

				// Interrupt the other registered threads that are currently using a DB connection.
				for (int i = 0; i < Thread.currentThread().getThreadGroup().activeCount(); i++) {
					if (threadsInThreadGroup[i] != null) {
						traceService.trace(5, 0,
								"DbAccessServiceImpl.java",
								"reconnectSuccesful()",
								"Thread[" + i + "] in ThreadGroup is (" + threadsInThreadGroup[i].getName() + ")");

						if (thdNameArrList.contains(threadsInThreadGroup[i].getName())
								|| threadsInThreadGroup[i].getName().compareTo("main") == 0) {
							if (!(Thread.currentThread().getName()
									.compareTo(threadsInThreadGroup[i].getName()) == 0)) {
								if (getIsUsingDbConnection(threadsInThreadGroup[i].getName())) {
									traceService.trace(5, 0,
											"DbAccessServiceImpl.java",
											"reconnectSuccesful()",
											"Interrupting Thread (" + threadsInThreadGroup[i].getName() + ")");
									threadsInThreadGroup[i].interrupt();
								} else {
									traceService.trace(5, 0,
											"DbAccessServiceImpl.java",
											"reconnectSuccesful()",
											"Not Interrupting Thread (" + threadsInThreadGroup[i].getName()
													+ "), since it is not Using DbConnection");
								}
							} else {
								traceService.trace(5, 0,
										"DbAccessServiceImpl.java",
										"reconnectSuccesful()", "Not interrupting self ("
												+ Thread.currentThread().getName() + ") Thread");
							}
						} else {
							traceService.trace(5, 0,
									"DbAccessServiceImpl.java",
									"reconnectSuccesful()", "For Thread[" + i + "] - ("
											+ threadsInThreadGroup[i].getName() + "), Not performing Interrupt check");
						}
					} else {
						traceService.trace(5, 0,
								"DbAccessServiceImpl.java",
								"reconnectSuccesful()", "Thread Object at index [" + i + "] is NULL");
					}
				}

			} else {
				if (null == thdNameArrList) {
					traceService.trace(5, 0,
							"DbAccessServiceImpl.java",
							"reconnectSuccesful()", "thdNameArrList is NULL");
				} else {
					traceService.trace(5, 0,
							"DbAccessServiceImpl.java",
							"reconnectSuccesful()", "size of thdNameArrList is [" + thdNameArrList.size() + "]");
				}

			}
		}

		if (NUMBER_OF_DBS == 2)
			writeToPeer = 1;

		traceService.trace(5, 0, "DbAccessServiceImpl.java",
				"reconnectSuccesful()", "since the reconnect is  Succesful... we can continue to write to the db...");

		try {
			alarmService.sendAlarm(703, "Database connection succeeded with " + dbcmg.getSid() + "\n");

			if (SleeInternalContext.getAgent() != null) {
				SleeInternalContext.getAgent().notifyDBConnection(dbcmg.getSid(),
						ConnectionState.ConnectionState_UP);
			} else {
				BaseContext.getAgent().notifyDBConnection(dbcmg.getSid(),
						ConnectionState.ConnectionState_UP);
			}

			_statusCallbackRepository.notifyDbStatus(new DbStatusCallbackInfo(dbcmg.getSid(),0,primaryStatus));			   

		} catch (Exception e) {
			e.printStackTrace();
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"reconnectSuccesful()", "exception in  sending success alarm " + e.getMessage());
		}

		boolean firstConnection = false;

		for (int j = 0; j < NUMBER_OF_DBS; j++) {
			if (cmgArray[j].getState() != 2) {
				firstConnection = true;
				break;
			}
		}

		bpCCMP ccmp = SleeInternalContext.getCCMProxy();
		if (null != ccmp) {
			ccmp.blockNewCalls(false, 2);
		}

	}

	/**
	 * @param dbcmg
	 */
	public void closeOCIConnections(DbConnectionManager dbcmg) {
		traceService.trace(5, 0, "DbAccessServiceImpl.java",
				"closeOCIConnections()", "IN closeOCIConnections");

		shutdownOciIface(dbcmg.getSid());
		traceService.trace(5, 0, "DbAccessServiceImpl.java",
				"closeOCIConnections()", "OUT closeOCIConnections");
	}

	/**
	 * @param dbcmg
	 * @throws SQLException
	 */
	private synchronized void initConnections(DbConnectionManager dbcmg) throws SQLException {
		int i;

		traceService.trace(5, 0, "DbAccessServiceImpl.java",
				"initConnections", "IN: SID = " + dbcmg.getSid() + " Caller Stack Trace:");
		new Throwable().printStackTrace();

		try {
			String result = "failure";

			if (null != thdNameArrList && thdNameArrList.size() > 0) {
				if (dbcmg.getState() != 2) {
					traceService.trace(0, 0, "DbAccessServiceImpl.java",
							"initConnections()", "Initializing JNI-OCI connections for " + dbcmg.getSid());
					result = initJniOci(thdNameArrList.size() + 1, userName, password, dbcmg.getSid());
				} else {
					result = new String("success");
					traceService.trace(0, 0, "DbAccessServiceImpl.java",
							"initConnections()", "Not initializing JNI-OCI connections for " + dbcmg.getSid()
									+ " since DB already in connected state.");
				}

				if (result.compareTo(new String("success")) == 0) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"initConnections()", "Calling initializeJDBCStoredProcedure()");

					for (int j = 0; j < jdbcSPList.size(); j++) {
						dbcmg.initializeJDBCStoredProcedure((String)jdbcSPList.get(j), (Integer)jdbcSPModeList.get(j));
					}

					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"initConnections()", "Calling registerThdConnection()");

					for (i = 0; i < thdNameArrList.size(); i++) {
						dbcmg.getOciThreadMap().put(thdNameArrList.get(i), new Integer(i));
						dbcmg.registerThdConnection((String) thdNameArrList.get(i));
					}

					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"initConnections()", "Registering DBHB(OCI) Thread");

					dbcmg.getOciThreadMap().put("DBHB", new Integer(thdNameArrList.size()));
					dbcmg.registerThdConnection("DBHB");

					if (jniStoredProcedureList.size() > 0) {
						DbParameterEntry dbParameterEntry = new DbParameterEntry(dbcmg, thdNameArrList.size() + 1,
								dbcmg.getSid());
						for (int j = 0; j < jniStoredProcedureList.size(); j++) {
							JNIStoredProcedure storedProcedure = (JNIStoredProcedure) jniStoredProcedureList.get(j);

							storedProcedure.reInitialize(dbParameterEntry);
						}
					}
				} else {

					if (null != traceService) {
						traceService.trace(5, 0,
								"DbAccessServiceImpl.java",
								"initConnections()",
								"Error re-initializing the jni-oci interface for " + dbcmg.getSid() + result);
					}

					throw new SQLException("JNI-OCI interface could not be initialized for " + dbcmg.getSid() + result);
				}
			} else {
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"initConnections", "IN: SID = " + dbcmg.getSid()
								+ "Either (null != thdNameArrList)  OR (thdNameArrList.size() <= 0)");
				throw new SQLException(
						"JNI-OCI interface could not be initialized for SID [" + dbcmg.getSid() + "], Result - " + result);
			}

		} catch (Exception e) {
			e.printStackTrace();
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"initConnections()", "Some exception occured initializing JNI-OCI for " + dbcmg.getSid() + " " + e.getMessage());
			throw new SQLException("Error in initializing JNI-OCI for " + dbcmg.getSid() + " " + e.getMessage());
		}

		traceService.trace(5, 0, "DbAccessServiceImpl.java",
				"initConnections", "OUT: SID = " + dbcmg.getSid());
	}

	public void synchCompleted(String sid) {
	}
	
	static class DbReconnectThread extends Thread {
		// Maps a connection manager to its reconnect thread.
		static HashMap threadCmgMap = new HashMap();

		ThreadLocal localCmg = new ThreadLocal();

		private volatile boolean okToContinue = true;

		// Stops further reconnect attempts of this thread.
		public void abortAttempt() {
			okToContinue = false;
		}

		public static synchronized boolean isReconnectThreadFor(DbConnectionManager dbcmg) {
			if (dbcmg != null) {
				if (threadCmgMap.get(dbcmg) == null) {
					return false;
				} else {
					return true;
				}
			}
			return false;
		}

		private static DbControllerInterface dbcif;

		private static boolean flipped = false; // States whether the configuration is flipped.

		private DbReconnectThread(DbConnectionManager dbcmg) {
			super("ReconnectThread for " + dbcmg.getSid());
		}
	}
}
