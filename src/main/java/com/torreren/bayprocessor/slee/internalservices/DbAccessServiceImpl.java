package com.torreren.bayprocessor.slee.internalservices;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface {
    private Object arrayListLock;
    private final static String pipeStr = new String("|");
    private final static String isVpnSPStr = new String("{call VPN_PACKAGE.IS_VPN_CALL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
    private final static String pP_RestoreQuery = new String("{call PREPAID_PACKAGE.DO_PREPAID_RESTORE_QUERY(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
    private final static String pUC_Mailboxquery = "{ call ReadMailboxOwnerProfile(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) }";
    private final static String purchaseCardForCliStr = new String("{call PREPAID_PACKAGE.PURCHASE_CARD_FOR_CLI (?,?,?,?,?)}");
    private final static String recordInvalidPinAtmptStr = new String("{call PREPAID_PACKAGE.RECORD_INVALID_PIN_ATTEMPTS (?,?,?,?,?,?)}");
    private final static String addPrepaidSpeedDialNumStr = new String("{call PREPAID_PACKAGE.ADD_SPEED_DIAL_NUMBER (?,?,?,?,?,?)}");
    private final static String quoteStr = new String("'");
    
    public final static int TRY_AGAIN_ERR_CODE = 20799;

    private static final int MAX_THREAD_COUNT = 20;
    private ArrayList thdNameArrList;
    
    private static final int MAX_JDBC_SP_COUNT = 20;
    private ArrayList jdbcSPList;
    private ArrayList jdbcSPModeList;
    
    private String db_sid;
    private String db_sid_sec;
    private String driverName;
    private String url;
    private String url_sec;
    private static String userName;
    private static String password;
    private int maxNoOfConnections;
    private int incrementConnectionPercentage;
    private int minThresholdConnections;
    private Object waitingObject = new Object();
    private int dbftDelayMsec;
    private static int dbMonitorWaitTime;
    private boolean stopDBMonitor;
    private boolean OPS;
    public static int NUMBER_OF_DBS = 2;
    private String subsysId;

    private static String unixUserName=null;
    private static String unixPassword=null;


    /**
     * Set to Thread Local
     */
    private ThreadLocal bulkStatus;

    /**
     * Heart beat thread object
     */
    private Thread hbThread;

    private int writeFlag = 1;
    private Object writeFlagLock;
    
    // To keep track of number of active writers. It should be decremented
    // after work is done.
    private int numberOfActiveWriters;
    private Object numberOfActiveWritersLock;
    
    
    private Vector jniStoredProcedureList;
    
    /** Start up flag **/
    private static boolean isStartUp = false;


    private static String failedSid = null;
    // This hash Map will keep track of Threads using a
    // Db Connection
    private HashMap thrdsUsingDbConn;
    private long dbReconnectTime;
    public static boolean dataGuardConfig = false;
    private static int dgReconnInitialWait = 20;
    private static int dgReconnWait = 10;
    private static int dgReconnMaxRetries = 36;
    private static int dgDbUsingThrdWait = 240;
    private static int dgBetweenthrdWait = 2;
    private static String tmp_db_sid;
    private static String tmp_db_sid_sec;

    private Object reconFlagLock;
    // Flags to indicate the reconnect threads  
    private boolean failedSidReconThd = true;
    private boolean failovSidReconThd = true;
    // Ref Counter for the reconnect thread
    private int reconnThdRefCount = 0;
    
    
    /**
     * writeOverride is used in case of  dataguard setup to Enable Race condition check 
     * for write operations during database failover.
     */    
    private boolean writeOverride = false;
    public int writeToPeer = 1;

    /*
     * This HashMap (key,value) = (querySimpleName, query) This will record
     * all the DB Queries set by any application, which are going to be 
     * executed on DB.
     * This has will be used to check, whether the Query being currently 
     * executed by Application is a write or read  
     */    
    private HashMap queryMap = null;

    /*
     * This array contains the CMG for all the databases
     */
    private static DbConnectionManager[] cmgArray;

    /*
     * This index will contain the current index of the cmgArrayIndex which contains 
     * the connection of the primary database at that instant.
     */    
    private int currentIndex = 0;  
    
    private static DbConnectionManager designatedPrimary;
    private static DbConnectionManager designatedSecondary;
    
    private TraceContext traceContext = null;
    protected static TraceService traceService = null;
    private AlarmService alarmService;
    private DbStatusCallbackRepository _statusCallbackRepository = null;

    public DbAccessServiceImpl() {
        hbThread = new Thread(this, "DBHB");
        traceContext = new TraceContext("DbAccessService");
        this.alarmService = BaseContext.getAlarmService();
        this.dbMonitorWaitTime = 60;

        // Initialize the thread-local
        this.bulkStatus = new ThreadLocal();

        this.writeFlagLock = new Object();
        this.arrayListLock = new Object();
        this.numberOfActiveWritersLock = new Object();
        this.jniStoredProcedureList = new Vector();

        this._statusCallbackRepository = new DbStatusCallbackRepository();
        this.thrdsUsingDbConn = new HashMap();

        this.dbReconnectTime = System.currentTimeMillis();
        this.reconFlagLock = new Object();
        this.reconnThdRefCount = 0;
        this.failedSidReconThd = true ;
        this.failovSidReconThd = true ;
    }
    

    /*
     * This method will Fire the Zap Killer Script.
     */
    private boolean killZAP() {
        try {
            String cmdPath = System.getProperty("INSTALLROOT");
            String pltFrmDir = System.getProperty("PLTFRM_DIR");         
            cmdPath = cmdPath + "/Common/" + pltFrmDir;
            cmdPath = cmdPath + "/scripts/killZap.sh";
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "killZAP()", "ZAP Script " + cmdPath + " will be fired now.");
            Process pr = Runtime.getRuntime().exec(cmdPath);
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "killZAP()", "ZAP Script " + cmdPath + " has been fired.");            
            pr.waitFor();
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "killZAP()", "ZAP Script " + cmdPath + " has been over.");
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "killZAP()", "Exception HERE : " + e.getMessage());
            return false;
        }
        
    }

    /*
     * This method returns the cmg object contained in array of cmgs
     * at the specified index.
     */
    @Override
    public DbConnectionManager getCMGArrayElement(int index) {
        return cmgArray[index];
    }

    /*
     * This method returns the connection id of the stored procedure being deployed. 
     */
    @Override
    public int getOciConnectionID(boolean isWriteProc, boolean isCritical, int theDb) {

        if(0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, 0, "DbAccessServiceImpl.java", "getOciConnectionID", "Trying to get the connection id for " + " (isWriteProc,isCritical,theDb) = (" + isWriteProc + "," + isCritical + "," + theDb + ")");
        }

        DbConnectionManager cmg = cmgArray[theDb];
        
        // State 2 means the connection manager is connected
        if(cmg == null || !(cmg.getState() == 2)) {
            if(2 >= TraceServiceImpl.getCurrentLevel()) {
                if (cmg == null) {
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "getOciConnectionID", "cmg null");
                } else {
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "getOciConnectionID", cmg.getSid() + " not CONNECTED");
                }
            }

            // Try to reconnect right away
            this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
            this.tryReconnect(cmgArray[0]);
            this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
            return -1;
        }
        else { // If cmg state is CONNECTED
            if(isWriteProc) {
                if(!isCritical && !checkWriteStatus()) {
                    if(5 >= TraceServiceImpl.getCurrentLevel()) {
                        traceService.trace(5, 0, "DbAccessServiceImpl.java", "getOciConnectionID", "The db is not writable and the op is non-critical");
                    }
                    // Try to reconnect right away
                    this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
                    this.tryReconnect(cmgArray[0]);
                    this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                    return -1;
                }

                // We are here since the operation may be a critical or a non critical write operation on a writable db.
                // At this point, we have to increment the writers and proceed to get the connection id.
                 
                if(0 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(0, 0, "DbAccessServiceImpl.java", "getOciConnectionID", "Incrementing the writers");
                }
                incrementWriters();
            }

            // retrieve connection id and return             
            Object connectionID = cmg.getOciThreadMap().get(Thread.currentThread().getName());

            if(connectionID == null) {
                if(5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "getOciConnectionID", "conn id null");
                }
                // Try to reconnect right away
                this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
                this.tryReconnect(cmgArray[0]);
                this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                return -1;
            } else {
                if(0 >= TraceServiceImpl.getCurrentLevel())
                    traceService.trace(0, 0, "DbAccessServiceImpl.java", "getOciConnectionID", "Setting Ping Reqd FALSE for : " + cmg.getSid());
                if(0 >= TraceServiceImpl.getCurrentLevel())
                    traceService.trace(0, 0, "DbAccessServiceImpl.java", "getOciConnectionID", "Returning connection id = " + (int) ((Integer) connectionID).intValue());
                return (int) ((Integer) connectionID).intValue();
            }
        }
    }

    @Override
    public int handleDbFailure(boolean hasRetried, int theDb, DbConnectionManager cmg) throws DbException {
        if(5 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager)", "handleDbFailure(hasRetried, theDb,cmg) = (" + hasRetried + ", " + theDb + ", " + cmg.getSid() + ")");
        }
        traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager)", "Stack Trace of the Caller is.");
        Throwable t = new Throwable();
        t.printStackTrace();
        this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
        this.tryReconnect(cmg);
        if(hasRetried) {
            this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
            if(5 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager)", "Has already retried on " + cmg);
            }
            throw new DbException("Has already retried on " + cmg);
        } else {
            hasRetried = true;

            if (theDb == 0) theDb = -1;

            this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager)", "OUT: theDb = " + theDb);
            return theDb;
        }
    }

    @Override
    public int handleDbFailure(boolean hasRetried, int theDb, DbConnectionManager cmg, int errCode) throws DbException {
        if(5 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", "handleDbFailure(hasRetried, theDb,cmg, errCode) = (" + hasRetried + ", " + theDb + ", " + cmg.getSid() + ", " + errCode + ")");
        }
        traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", "Stack Trace of the Caller is.");
        Throwable t = new Throwable();
        t.printStackTrace();
        
        // Set the flag, to convey that the current thread has begun using the db connection.
        this.setIsUsingDbConnection(Thread.currentThread().getName(), true);

        if(errCode == 4068 || errCode == 4061) {
            try {
                initConnections(cmg);
            }catch(SQLException ex) {
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", "SQLException is caught.");
            }catch(Exception ex) {
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", "Exception is caught.");
            }
            if(!hasRetried) {
                this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", "OUT: theDb = " + (theDb - 1));
                return --theDb;
            }
        }

	// Will not continue the procedure progress in this case. This method 
        // will thow the DbException from here itself.
	DbConnectionManager peerDb = null;
	boolean isTryReconnectReqd = true;
	    if(!dataGuardConfig) {
	        try {
		        peerDb = getPeerDb(cmg) ;
		} catch (ResourceNotAvailableException rnav) {
			rnav.printStackTrace();
			isTryReconnectReqd = false; 
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", 
		                              "Current Db [" + cmg.getSid() + "], peer DB not available.");
		} catch (Exception ex) {
		        ex.printStackTrace();
		        isTryReconnectReqd = false; 
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", 
		                              "Current Db [" + cmg.getSid() + "], peer DB not available.");
		}
	    }

	    if (isTryReconnectReqd) {
                if (checkErr(errCode)) {
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", 
                                        "Fatal Error encountered ERROR[" + errCode + "]. So calling tryReconnect");
            	    this.tryReconnect(cmg);
                } else {
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", 
                                        "Non Fatal Error encountered ERROR[" + errCode + "]. So not calling tryReconnect");
                }
	    } else {
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", 
		                    "Current Db [" + cmg.getSid() + "], Not calling tryReconnect since peer DB not available.");
	    }// if isTryReconnectReqd

            boolean isReconnectStartedForPeerDb = false;
            try {
                isReconnectStartedForPeerDb = DbReconnectThread.isReconnectThreadFor(peerDb);
            } catch (Exception ex) {
		ex.printStackTrace();
            }
    
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", 
                                "hasRetried [" + hasRetried + "], Current DB <" + cmg.getSid() + ">, Is Reconnect Started For Peer DB <" + isReconnectStartedForPeerDb + ">, isTryReconnectReqd <" + isTryReconnectReqd + ">.");
        if((hasRetried && isReconnectStartedForPeerDb) || (false == isTryReconnectReqd)) {
            this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
            if(5 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", "Has already retried on " + cmg.getSid());
            }
            throw new DbException("Has already retried on " + cmg.getSid());
        } else {
            hasRetried = true;

            if (theDb == 0) theDb = -1;

            this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "handleDbFailure(boolean, int, DbConnectionManager, int)", "OUT: theDb = " + theDb);
            return theDb;
        }
    }   

    /**
     * Returns the connection manager held at the given index of the cmgArray.
     */
    public  DbConnectionManager getConnectionManager(int theDb) {
        return cmgArray[theDb];
    }

    /*
     * This method will return the cmgArray to the caller.
     */
    @Override
    public DbConnectionManager[] getDbConnectionManagerArray() {
	return cmgArray;
    }

    @Override
    public void handlePeerFailure(DbConnectionManager cmg) throws DbException {
        if(5 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "handlePeerFailure", "handlePeerFailure(cmg) = (" + cmg.getSid() + ")");
        }

        DbConnectionManager peerCmg = cmgArray[0];
        if(peerCmg.getSid().equals(cmg.getSid())){
            peerCmg = cmgArray[1];
        }
        if(5 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "handlePeerFailure", "Failure of " + peerCmg.getSid() + " detected");
        }
        writeToPeer = 0;
        this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
        this.tryReconnect(peerCmg);
        this.setIsUsingDbConnection(Thread.currentThread().getName(), false);        
    }

    public DbConnectionManager getPeerDb(DbConnectionManager currDbMgr) throws ResourceNotAvailableException {
        traceService.trace(0, 0, "DbAccessServiceImpl.java", "getPeerDb() : ", "IN for " + currDbMgr.getSid());
        if(this.NUMBER_OF_DBS == 2) {
            for(int i=0; i<this.NUMBER_OF_DBS ; i++) {
                if( cmgArray[i].getState() == 2 && !cmgArray[i].getSid().equals(currDbMgr.getSid()) ) {
                    traceService.trace(0, 0, "DbAccessServiceImpl.java", "getPeerDb() : ", "Peer Db found = " + cmgArray[i].getSid());
                    return cmgArray[i];
                } // if
            }// for
        } // if
        traceService.trace(0, 0, "DbAccessServiceImpl.java", "getPeerDb() : ", "Peer Db Not found for DB " + currDbMgr.getSid());
        throw new ResourceNotAvailableException("Peer DB Could not be found");
    }

    public static DbConnectionManager getPeerDbFromSid(String sid) throws ResourceNotAvailableException {
        traceService.trace(0, 0, "DbAccessServiceImpl.java", "getPeerDbFromSid() : ", "IN for " + sid);     
        if(NUMBER_OF_DBS == 2) {
            for(int i=0; i<NUMBER_OF_DBS ; i++) {   
                if( cmgArray[i].getState() == 2 && !cmgArray[i].getSid().equals(sid) ) {
                    traceService.trace(0, 0, "DbAccessServiceImpl.java", "getPeerDbFromSid():" , "Peer DB found " + cmgArray[i].getSid());
                     return cmgArray[i];
                } // if
            }// for    
        }// if

        traceService.trace(5, 0, "DbAccessServiceImpl.java", "getPeerDbFromSid() : ", "Peer DB not found for SID <" + sid + ">");
        throw new ResourceNotAvailableException("Peer DB Could not be found for SID " + sid);
    }
    
 public native int getPid(); 

 synchronized private native String initJniOci(int connID, String propfile, String username, String password) throws Exception;

 private native int  getOciSubsProfile(String str, String in, String out, String out2, int resType, int calledNumberLen, int vpnStatusFlag, int numOfInputs, int src_len, int dstn_len, String ipaldnoptparms, int[] value , String[] bv0   , String[] bv1   ) throws Exception;

 private native String doTollFreeTwoLevel(String strfromss7, String allParts, String tollFreeNo, String separatorStr, int simNoparsedParts, int srcIspId, int srcIspOld, int clepLen, int cspTfGrExtLen, int actualTfNumberLength, int nccGrLen, int nccIspId, String nccIspName, int nodeFlag, int nodeId, int stepLen, int stepIndex, String bossDisplayName, int currentTime, String billingParams, int AddDestDigits_len) throws Exception;

 synchronized private native void shutdownOciIface(String conServerip);

 private native int doVpnRestoreQuery(String[] strParams, int[] intParams, int endpIndex, String ipsl, String euNo, String[] value) throws Exception;

 private native String callOCIApplyOrigFeatures(String inDn, String inSubscrProfile, String outDn, String outSubscrProfile, int addrRenumFlag, int clepLen, String routingDestDigits, int wtLen, String wtStr, int actualNestedCSLength, String cspName ) throws Exception;

 private native String callDoTfMenu(String san, String sp, String spModified_san, int wlFlag, int spNodeUsedFlag, int numofInputs, int isRoutingINSSp, int nodeCallFlowStrLen, String nodeCallFlowStr ) throws Exception;

 private native String callDoTfTranslation(String isdnno, String rInParams, String rOutParams, int sagLen, int bgfulen, int listLen, String allParts, int simNoParsedPartsLen, String ipaldnoptparms, int orgIspId, String strfromss7 ) throws Exception;

 private native String callDoTollFreeEnter(String san, String sp, String actualSAN_DB, int sagLen, int tfnPlanLen, int bgfulen, int srcIspId, int srcIspOld, int nccIspId, int nodeCallFlowStrLen, String nodeCallFlowStr, String strfromss7, int calledPartyNumCatType, String temp_pad_san ) throws Exception;

 private native int doTfRestoreQuery(String[] strParams, int[] intParams, int endpIndex, String ipsl, String euNo, String[] value) throws Exception;

 private native String callFetchTFProfileAndRoutingTree(String suidIsdnno, String suidModeOfNp, String suidNpi, String suidTonVal, String suidNai, String calledPartyNoModeOfNp, String calledPartyNoNpi, String calledPartyNoNatureOfAddval, String calledPartyNoIngBandVal, String calledPartyNoPresVal, String calledPartyNoScreVal, String calledPartyNoNadi, String calledPartyNoIsdnno, int mobileCalledNumSz, String rval, String callStartTime, String callSetupTime, int substate, String newLegs ) throws Exception;

 private native String callExecuteRoutingTree(String searchLeg, String callingPartyNoPhoneNumber, String callingPartyNoModeOfNp, String callingPartyNoNpi, String callingPartyNoNatureOfAddval, String callingPartyNoIngBandVal, String callingPartyNoPresVal, String callingPartyNoScreVal, String callingRest, String calledNumber, String calledRest, String otherWay, int otherWaySt, String currNodes, String visitedNodes, String callFlowStr, String skipOld, int oldLactStDBfr, String callTermStr ) throws Exception;

 private native String CallGetOciAnnAndOffer(String rulestr, int startId, int intercept, int customerId, int serviceId, int type, int AnnLength, String AnnStr, int OFLen, String OfStr) throws Exception;

 private native int CallGetOciInfoForCli(int connectionId, int customerId, int id, String cPhoneNo, int cPhoneNoLen, int currDateAndTime, String rule, int aniLen, int dnisLen, int ceLen, String ani, String dnis, StringBuffer sb, int rulesLen, String AidInfo) throws Exception;

 private native int ociApplyUserFeatures(String initState, int connID, int customerId, String stateInfo, int isUserMsgRecording, int type, int sourceIsp, int srvID, StringBuffer newStateInfo, int hasStateChanged, String ServiceData) throws Exception;

 private native void ociClearPinFromDb(int connID, int customerId, int  type, int cslen, String prepaidPin) throws Exception;

 private native void ociUpdateUsageRecord(int connID, int customerId, int  cslen, int sz, String userNameOrPhoneNumber) throws Exception;

 private native int  ociLockPinInDb(int connID, int customerId, int cslen, int sz, String userNameOrPhoneNumber, String prepaidPin, StringBuffer sb, int  eulen, String lastInvalidPinAttemtime);

 private native int ociResetSrvCallState(String stateInfo, StringBuffer newStateInfo, int hasStateChanged, String lastInvalidPinAttemptime);

 private native void OciWritePrepaidCDR(int connId, short sourceIspIdOrig, int  authorizingIsp, short dbms, String substateInfo, String sessionID, String bayId, String preBalance, String postBalance, String startTimeStr, int talkTime, String originApplNode, String postPaid, String cli, String currLocation,  String callResponseTime, long currentTime, String ainStr, long currentTime2, short invalidDateAttemptCnt, float postBalance1, int intPostBalance, float preReservatedBalance, float reservedAmount, int billPulse, int acctid, int isdnnolength,  String reservationId, int isStart, int isException, String currentPinId) throws Exception;

 private native void ociGetIspIdRanges(StringBuffer sb, int id, String subscriberId) throws Exception;

 private native int doPrepaidRestoreQuery(String[] strParams, int[] intParams, int endpIndex, int instanceId, String ipsl, String[] value)throws Exception;

 private native String ociCallAcValidateAccountCode(String isdnno, String rInParams, int cesrvlen, String stateinfo) throws Exception;

 private native String ociCallAcIvrQuery(String isdnno, int isdnnolen, int cesrvid, String cste) throws Exception;
}
