package com.torreren.bayprocessor.slee.internalservices;
import java.util.HashMap;

/**
 * Provides database access services.
 */
public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface{

	private static String userName;
	private static String password;
	public static int NUMBER_OF_DBS = 2;
	private static String unixUserName;
	private static String unixPassword;
	private static String failedSid = null;
	public static boolean dataGuardConfig = false;
	private int reconnThdRefCount = 0;
	private static DbConnectionManager[] cmgArray;
	private static DbConnectionManager designatedPrimary;
	private static DbConnectionManager designatedSecondary;
	protected static TraceService traceService = null;
	private DbStatusCallbackRepository _statusCallbackRepository = null;

	static class DbReconnectThread extends Thread {

		static HashMap threadCmgMap = new HashMap();
		private static DbControllerInterface dbcif;
		private static boolean flipped = false; // Need to be static because it is used in static methods

		/**
		 * Creates a <code>DbReconnectThread</code> to attempt reconnection when connection to the given
		 * <code>DbConnectionManager</code> is lost.
		 * @param dbcmg
		 * @param sidName
		 */
		private DbReconnectThread(DbConnectionManager dbcmg, String sidName) {
			super("ReconnectThread for " + sidName);
		}

		public static synchronized void  instanceFor(DbConnectionManager dbcmg, DbControllerInterface a_dbcif, boolean toZap) {
			if(threadCmgMap.get(dbcmg) == null) {
				if(dbcmg.equals(cmgArray[0]) && (NUMBER_OF_DBS == 2)) {	//Need to FLIP
					traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "Designated primary went down, need to FLIP");
					DbConnectionManager tempDbcmg = cmgArray[0];
					if(cmgArray[1] != null) {
						cmgArray[0] = cmgArray[1];
						cmgArray[1] = tempDbcmg;
						flipped = true;
						traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "FLIP Over succesful index [0] is now " + cmgArray[0].getSid());
					} else if (cmgArray[1] == null) {
					//This is the case where the DBs are being tried to connect while the Primary is "down".. and the secondary is NEVER initialized.. .means FLIPPING can still take place
						cmgArray[1] = cmgArray[0];
						flipped = true;
						traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "Partial FLIP done as the secondary dbcmg not yet initialized");
					} else {
						traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "FLIP Over not done because designated secondary is ALSO not connected");
					}
				} else {
					if (dataGuardConfig) {
						traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "Trying to connect to the other database of the DataGuard configuration");
					} else {
						traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "Either Designated secondary went down or NON DBFT, NO need to FLIP");
					}
				} 
				int primaryStatus = 0;
				if (NUMBER_OF_DBS == 2 && !flipped ) { //this means there are two dbs and no flip has takenplace right now
					primaryStatus = 1;
				} 
				DbStatusCallbackInfo statusCallbackInfo = new DbStatusCallbackInfo(failedSid, 1, primaryStatus);
				((DbAccessServiceImpl)a_dbcif)._statusCallbackRepository.notifyDbStatus(statusCallbackInfo);
				traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "Notify database [" + failedSid + "] DOWN status");	
				
				if (!dataGuardConfig) {
					traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "ZAP Script fire flag = " + toZap);
					if (toZap) {
						traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "executeZapConnections will be called.");
						executeZapConnections(dbcmg.getDbIpAddress(), unixUserName, unixPassword, userName, password, dbcmg.getSid());
						traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "executeZapConnections has been called successfully.");
					}
				}
				
				dbcif = a_dbcif;
				if(-1 >= TraceServiceImpl.getCurrentLevel()) {
					System.out.println("DBControllerInterface set is " + dbcif);
				}
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "Starting the reconnect thread for " + dbcmg.getSid());
				}
				DbReconnectThread dbrt = new DbReconnectThread(dbcmg);
				threadCmgMap.put(dbcmg, dbrt);
				dbrt.setPriority(Thread.MAX_PRIORITY);
				
				if (dataGuardConfig) {
					((DbAccessServiceImpl)dbcif).reconnThdRefCount = ((DbAccessServiceImpl)dbcif).reconnThdRefCount + 1; 
				}
				
				dbrt.start();
			} else {
				if (dataGuardConfig) {
					if(5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "Also in DG mode starting the reconnect thread for " + failedSid + " Where Failover SID is " + dbcmg.getSid());
					}
					DbReconnectThread dbrt = new DbReconnectThread(dbcmg, failedSid);
					threadCmgMap.put(dbcmg, dbrt);
					dbrt.setPriority(Thread.MAX_PRIORITY);
					
					((DbAccessServiceImpl)dbcif).reconnThdRefCount = ((DbAccessServiceImpl)dbcif).reconnThdRefCount + 1; 
					
					dbrt.start();
				} else {
					if(5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, 0, "DbReconnectThread", "DBReconnectThread.instanceFor()", "Not starting DBReconnect thread for " + dbcmg.getSid() + ", one already active !");
					}
				}
			}
		}

		public static synchronized boolean isFlipped() {
			return flipped;
		}

		public static synchronized void restoreFlipStatus() {
			// Both cmgs are set and the designated ones are swapped: we have a flip situation, so restore
			if (cmgArray[0] != null && cmgArray[1] != null
					&& (designatedPrimary == cmgArray[1]) && (designatedSecondary == cmgArray[0])) {
				traceService.trace(5, 0, "DbReconnectThread", "restoreFlipStatus()", "Flip happened earlier, restoring");
				DbConnectionManager tempDbc = cmgArray[0];
				cmgArray[0] = cmgArray[1];
				cmgArray[1] = tempDbc;
				flipped = false;
			} else {
				traceService.trace(5, 0, "DbReconnectThread", "restoreFlipStatus()", "Flip DID NOT happen earlier, not restoring");
			}
		}
	}
}
