package com.torreren.bayprocessor.slee.internalservices;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import RSIEmsTypes.ConnectionState;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import java.sql.Connection;
import com.torreren.bayprocessor.slee.common.ParameterName;
import java.util.Map;
import java.sql.Statement;
import com.torreren.bayprocessor.slee.common.Subscriber;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Types;
import com.torreren.bayprocessor.slee.ccmproxy.bpCCMP;
import java.util.Hashtable;
import java.util.Iterator;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.BLOB;
import java.sql.Date;
import com.torreren.bayprocessor.slee.ChargingRA.chrgFetchInfo;
import java.io.InputStream;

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
   
    public void initialize(String[] thdNameArr,
                           String db_sid, 
                           String db_sid_sec, 
                           String driverName, 
                           String url,  
                           String url_sec,
                           String userName,
                           String password,
                           int maxNoOfConnections, 
                           int incrementConnectionPercentage,
                           int minThresholdConnections,
                           int dbMonitorWaitTime,
                           boolean OPS,
                           String subsysId,
                           String dbIp,
                           String dbIp_sec,
                           String unixUserName,
                           String unixPassword,
                           TraceService traceService, boolean writeOverride,
                           String dbConfigType, 
			   int dgInitialWait,
			   int dgWait,
			   int dgMaxRetry,
			   int dgThrdWait ) throws InitializationFailedException {


	traceService.trace(5,
			0,
			"DbAccessServiceImpl.java",
			"initialize -- DG2THD_CHANGES NEW", 
			"db_sid = " + db_sid
			+ " db_sid_sec = " + db_sid_sec
			+ " driverName = " + driverName 
			+ " url = " + url
			+ " url_sec = " + url_sec
			+ " userName = " + userName
			+ " password = ********"
			+ " maxNoOfConnections = " + maxNoOfConnections
			+ " incrementConnectionPercentage = " + incrementConnectionPercentage
			+ " minThresholdConnections = " + minThresholdConnections
			+ " dbMonitorWaitTime = " + dbMonitorWaitTime
			+ " OPS = " + OPS
			+ " subsysId = " + subsysId
			+ " dbIp = " + dbIp
			+ " dbIp_sec = " + dbIp_sec
			+ " unixUserName = " + unixUserName
			+ " unixPassword = ********"
			+ " writeOverride = " + writeOverride
			+ " dbConfigType = " + dbConfigType
			); 

	
    	    this.dbMonitorWaitTime = dbMonitorWaitTime;
            this.OPS = OPS;
            this.subsysId = subsysId;
    	    this.writeOverride = writeOverride;
            this.unixUserName = unixUserName;
            this.unixPassword = unixPassword;
	    this.dgReconnInitialWait = dgInitialWait;
	    this.dgReconnWait = dgWait;
	    this.dgReconnMaxRetries = dgMaxRetry;
	    this.dgDbUsingThrdWait = dgThrdWait;

	    if(dbConfigType.equals("DATA_GUARD"))
	    {
		    dataGuardConfig=true;

	    traceService.trace(5,
			    0,
			    "DbAccessServiceImpl.java",
			    "initialize", 
			    " dbConfigType = " + dbConfigType
			    + " dgReconnInitialWait = " + dgReconnInitialWait
			    + " dgReconnWait = " + dgReconnWait
			    + " dgReconnMaxRetries = " + dgReconnMaxRetries
			    + " dgDbUsingThrdWait = " + dgDbUsingThrdWait
			    );

	    }
	    else
	    {
		    dataGuardConfig=false;
	    }

        initialize(thdNameArr, 
                   db_sid, 
                   db_sid_sec, 
                   driverName, 
                   url, 
                   url_sec,
                   userName,
                   password,
                   maxNoOfConnections, 
                   incrementConnectionPercentage,
                   minThresholdConnections,
                   dbIp,
                   dbIp_sec,
                   traceService
                   );
    }



    public void initialize(String[] thdNameArr,
                           String db_sid, 
                           String db_sid_sec, 
                           String driverName, 
                           String url,  
                           String url_sec,
                           String userName,
                           String password,
                           int maxNoOfConnections, 
                           int incrementConnectionPercentage,
                           int minThresholdConnections,
                           int dbMonitorWaitTime,
                           boolean OPS,
                           String subsysId,
                           String dbIp,
                           String dbIp_sec,
                           String unixUserName,
                           String unixPassword,
                           TraceService traceService, boolean writeOverride) throws InitializationFailedException {
        

	traceService.trace(5,
			0,
			"DbAccessServiceImpl.java",
			"initialize", 
			"db_sid = " + db_sid
			+ " db_sid_sec = " + db_sid_sec
			+ " driverName = " + driverName 
			+ " url = " + url
			+ " url_sec = " + url_sec
			+ " userName = " + userName
			+ " password = ********"
			+ " maxNoOfConnections = " + maxNoOfConnections
			+ " incrementConnectionPercentage = " + incrementConnectionPercentage
			+ " minThresholdConnections = " + minThresholdConnections
			+ " dbMonitorWaitTime = " + dbMonitorWaitTime
			+ " OPS = " + OPS
			+ " subsysId = " + subsysId
			+ " dbIp = " + dbIp
			+ " dbIp_sec = " + dbIp_sec
			+ " unixUserName = " + unixUserName
			+ " unixPassword = ********"
			+ " writeOverride = " + writeOverride 
			); 
    	    this.dbMonitorWaitTime = dbMonitorWaitTime;
            this.OPS = OPS;
            this.subsysId = subsysId;
    	    this.writeOverride = writeOverride;
            this.unixUserName = unixUserName;
            this.unixPassword = unixPassword;

	    //As dbConfigType is not defined its not a DATA_GUARD configuration
	    dataGuardConfig=false;
            initialize(thdNameArr, 
                   db_sid, 
                   db_sid_sec, 
                   driverName, 
                   url, 
                   url_sec,
                   userName,
                   password,
                   maxNoOfConnections, 
                   incrementConnectionPercentage,
                   minThresholdConnections,
                   dbIp,
                   dbIp_sec,
                   traceService
                   );   
    }

       
 private void initialize(String[] thdNameArr,
                         String db_sid, 
                         String db_sid_sec, 
                         String driverName, 
                         String url,  
                         String url_sec,
                         String userName,
                         String password,
                         int maxNoOfConnections, 
                         int incrementConnectionPercentage,
                         int minThresholdConnections,
                         String dbIp,
                         String dbIp_sec,
                         TraceService traceService) throws InitializationFailedException {
       
        boolean firstTimeInit=false;
        this.isStartUp = true;


        thdNameArrList = new ArrayList(20);
        for(int i=0; i  < thdNameArr.length; i++)
        {
          thdNameArrList.add(thdNameArr[i]);
        }
        jdbcSPList = new ArrayList(20);
        jdbcSPModeList = new ArrayList(20);
        this.db_sid = db_sid;
        this.db_sid_sec = db_sid_sec;
	    tmp_db_sid=db_sid;
	    tmp_db_sid_sec=db_sid_sec;
        this.driverName = driverName;
        this.url = url;
        this.url_sec = url_sec;
        this.userName = userName;
        this.password = password;
        this.maxNoOfConnections = maxNoOfConnections;
        this.incrementConnectionPercentage = incrementConnectionPercentage;
        this.minThresholdConnections = minThresholdConnections;
	    traceService.trace(5,
			    0,
			    "DbAccessServiceImpl.java",
			    "initialize()",
			    "dataGuardConfig : " + dataGuardConfig
			    );
	    if(db_sid_sec.equals("_NOT_USED_") || dataGuardConfig ) {
		    NUMBER_OF_DBS = 1;
		    writeToPeer = 0;
		    if(dataGuardConfig) {
			    if (db_sid_sec.equals("_NOT_USED_") ) {
				    traceService.trace(5,
						    0,
						    "DbAccessServiceImpl.java",
						    "initialize()",
						    "SLEE is EXITING since the STANDBY DATABASE SID is not defined for the DATA_GUARD configuration"
				    );
				    System.exit(1);
			    }
			    else {
				    traceService.trace(5,
						    0,
						    "DbAccessServiceImpl.java",
						    "initialize", 
						    "The NUMBER_OF_DBS set to 1, writeToPeer set to 0. DBFT mode DATA_GUARD configuration"
				    ); 
			    }
		    }
		    else {
                	traceService.trace(5,
				    0,
				    "DbAccessServiceImpl.java",
				    "initialize", 
				    "The NUMBER_OF_DBS is set to 1, writeToPeer set to 0. Non DBFT mode"
			    ); 
		    }
	    }
	    else
	    {
		    traceService.trace(5,
				    0,
				    "DbAccessServiceImpl.java",
				    "initialize",
				    "The NUMBER_OF_DBS is set to 2, writeToPeer set to 1. DBFT Mode TWO_DB Non DataGuard configuration");

	    }    
        
        cmgArray = new DbConnectionManager[2];
	
        alarmService = BaseContext.getAlarmService();
             
        if(TraceServiceImpl.getCurrentLevel() <= -1 )
        {
            System.out.println("DbAccessService Initialize called ");
            System.out.println("thdNameArrSize="+thdNameArrList.size());
            System.out.println("db_sid="+db_sid);
            System.out.println("db_sid_sec="+db_sid_sec);
            System.out.println("driverName="+driverName);
            System.out.println("url="+url);
            System.out.println("url_sec="+url_sec);
            System.out.println("userName="+userName);
            System.out.println("password=********");
            System.out.println("maxNoOfConnections="+maxNoOfConnections);
            System.out.println("incrementConnectionPercentage="+incrementConnectionPercentage);
            System.out.println("minThresholdConnections="+minThresholdConnections);
            System.out.println("dbIp="+dbIp);
            System.out.println("dbIp_sec="+dbIp_sec);
            System.out.println("dbMonitorWaitTime ="+dbMonitorWaitTime);
            System.out.println("OPS="+OPS);
            System.out.println("subsysId="+subsysId);
            System.out.println("unixUserName="+unixUserName);
            System.out.println("unixPassword=********");
        }
        
        if(traceService != null)
        {
          this.traceService = traceService;
          if(TraceServiceImpl.getCurrentLevel() <= -1 )
          {  
            System.out.println("Before loading library");
          }
          System.loadLibrary("ociiface");  
          if(TraceServiceImpl.getCurrentLevel() <= -1 )
          {  
            System.out.println("After loading library");
          }


          System.out.println("PID : is "+ getPid());

	  boolean bPrimaryDown=false;
	  try{
         
              cmgArray[0] = new DbConnectionManager(); 
	      designatedPrimary = cmgArray[0];
              traceService.trace(5, 0, "DbAccessServiceImpl.java", "initialize", "cmg0["+cmgArray[0]+"]",traceContext);
              int retValue = cmgArray[0].init(driverName, 
                                               url, 
                                               db_sid,  
                                               dbIp, 
                                               userName,
                                               password,
                                               maxNoOfConnections, 
                                               incrementConnectionPercentage,
                                               minThresholdConnections,
                                               traceService,
                                               traceContext);   
              if(retValue != 0)
              {
                if (traceService != null && TraceServiceImpl.getCurrentLevel() <= 0) {
                        String traceMsg = "For db 0 RetValue is "+ retValue;
                        traceService.trace(0, 0, "DbAccessServiceImpl.java", "initialize", traceMsg, traceContext);
                }
                throw new Exception("JDBC init failed for db0 ");
              }

              queryMap = prepareHashMap(0);
              

                if(null != thdNameArrList)
                {  
                      if(thdNameArrList.size() > 0)
                     {
                            String result  = initJniOci(thdNameArrList.size()+1, userName, password, db_sid);

                             if(result.compareTo(new String("success")) != 0)
                             {
                               if(traceService != null && TraceServiceImpl.getCurrentLevel() <= 5)
                               {
                                 traceService.trace(5, 0,
                                                       "DbAccessServiceImpl.java",
                                                       "initialize", 
                                                       "Error initializing the jni-oci interface for db0: " + result);

                               }

                               throw new InitializationFailedException("JNI-OCI interface could not be initialized for db0: " + result);
                             }

                             if(TraceServiceImpl.getCurrentLevel() <= -1 )
                             {
                               System.out.println("Creating "+Integer.toString(thdNameArrList.size()+1)+" jni oci connections at db0.");
                             }
                              
                              for(int i =0; i < thdNameArrList.size(); i++)
                              {
                                 if(TraceServiceImpl.getCurrentLevel() <= -1 )
                                 {
                                 System.out.println("Adding map entry: "+(String)(thdNameArrList.get(i))+", "+Integer.toString(i));
                                 }                 
                                 (cmgArray[0].getOciThreadMap()).put((String)(thdNameArrList.get(i)), new Integer(i));
                              } 
                                  (cmgArray[0].getOciThreadMap()).put("DBHB", new Integer(thdNameArrList.size()));
                              cmgArray[0].registerThdConnection("DBHB");
                     
                      }
                 }  

                updateReconnectTime(db_sid,cmgArray[0]);


                cmgArray[0].setState(2);
                if ( SleeInternalContext.getAgent() != null ){
                 SleeInternalContext.getAgent().notifyDBConnection(db_sid,ConnectionState.ConnectionState_UP );
                }
                else {
                 BaseContext.getAgent().notifyDBConnection(db_sid, ConnectionState.ConnectionState_UP );
                }
		_statusCallbackRepository.notifyDbStatus(new DbStatusCallbackInfo(db_sid, 0, 0));
             }
            catch(Exception e) {
		    e.printStackTrace();
		        if(TraceServiceImpl.getCurrentLevel() <= 5 )
                        {
			    traceService.trace(5, 
					    0,
					    "DbAccessServiceImpl.java", 
					    "initialize", 
					    "Error in connecting to db0 "+e.getMessage()); 
			 }   

                bPrimaryDown=true;

                cmgArray[0].setState(0);
               }

	      if(NUMBER_OF_DBS==2)
	      {
		      try {
			      designatedSecondary = new DbConnectionManager();	
			      if(DbReconnectThread.isFlipped())
			      {
				      traceService.trace(5,
						      0,
						      "DbAccessServiceImpl.java",
						      "initialize",
						      "Flip status was set, setting " + designatedSecondary.getSid() + " at index[0]");
				      cmgArray[0] = designatedSecondary;
			      }
			      else
			      {
				      cmgArray[1] = designatedSecondary;
			      }
			      int retValue = designatedSecondary.init(driverName,
					      url_sec,
					      db_sid_sec,
					      dbIp_sec,
					      userName,
					      password,
					      maxNoOfConnections,
					      incrementConnectionPercentage,
					      minThresholdConnections,
					      traceService,
					      traceContext);
			      if(retValue != 0)
			      {
				      if (traceService != null && TraceServiceImpl.getCurrentLevel() <= 0) {
					      String traceMsg = "RetValue for db1 is "+ retValue;
					      traceService.trace(0, 0, "DbAccessServiceImpl.java", "initialize", traceMsg, traceContext);
				      }
				      throw new Exception("JDBC  init failed for db1 ");
			      }

			      if(DbReconnectThread.isFlipped())
			      {
				      queryMap = prepareHashMap(0);
			      } else
			      {
				      queryMap = prepareHashMap(1);
			      }

			      if(null != thdNameArrList)
			      {
				      if(thdNameArrList.size() > 0)
				      {
					      String result  = initJniOci(thdNameArrList.size()+1, userName, password, db_sid_sec);

					      if(result.compareTo(new String("success")) != 0)
					      {
						      if(traceService != null && TraceServiceImpl.getCurrentLevel() <= 5)
						      {
							      traceService.trace(5, 0,
									      "DbAccessServiceImpl.java",
									      "initialize",
									      "Error initializing the jni-oci interface for db2: " + result);

						      }
						      throw new InitializationFailedException("JNI-OCI interface could not be initialized for db2: " + result);
					      }

					      if(TraceServiceImpl.getCurrentLevel() <= -1 )
					      {
						      System.out.println("Creating "+Integer.toString(thdNameArrList.size()+1)+" jni oci connections for db2.");
					      }
					      for(int i =0; i < thdNameArrList.size(); i++)
					      {
						      if(TraceServiceImpl.getCurrentLevel() <= -1 )
						      {
							      System.out.println("Adding map entry: "+(String)(thdNameArrList.get(i))+", "+Integer.toString(i));
						      }
						      (designatedSecondary.getOciThreadMap()).put((String)(thdNameArrList.get(i)),
								      new Integer(i));
					      }
					      (designatedSecondary.getOciThreadMap()).put("DBHB", new Integer(thdNameArrList.size()));
					      designatedSecondary.registerThdConnection("DBHB");
				      }
			      }
			      updateReconnectTime(db_sid_sec,designatedSecondary);

			      if(dataGuardConfig) {
				      cmgArray[0].setState(2);
			      } else {
				      cmgArray[1].setState(2);
			      }

			      if ( SleeInternalContext.getAgent() != null ){
				      SleeInternalContext.getAgent().notifyDBConnection(db_sid_sec,ConnectionState.ConnectionState_UP );
			      }
			      else {
				      BaseContext.getAgent().notifyDBConnection(db_sid_sec, ConnectionState.ConnectionState_UP );
			      }
			      _statusCallbackRepository.notifyDbStatus(new DbStatusCallbackInfo(db_sid_sec, 0, 1));
		      }
		      catch(Exception e) {
			      e.printStackTrace();
			      if(TraceServiceImpl.getCurrentLevel() <= 5 )
			      {
				      traceService.trace(5,
						      0,
						      "DbAccessServiceImpl.java",
						      "initialize",
						      "Error in connecting with db1 " + e.getMessage());
			      }
			      if(dataGuardConfig) {
				      cmgArray[0].setState(0);
			      } else {
				      cmgArray[1].setState(0);
			      }
			      tryReconnect(designatedSecondary, false, true);              
		      }
	      }
	      else  {
                // not DBFT mode: no db at index 1
                cmgArray[1] = null;

	      } 

	    // if primary db was down, try to reconnect to it now	    
              if ( bPrimaryDown) {
                    setIsUsingDbConnection(Thread.currentThread().getName(),true);
                    tryReconnect(designatedPrimary,false,true);
                    setIsUsingDbConnection(Thread.currentThread().getName(),false);
              }

            if(TraceServiceImpl.getCurrentLevel() <= 0 )
            {
              traceService.trace(0, 
                                 0,
                                 "DbAccessServiceImpl.java", 
                                 "initialize", 
                                 "DbAccessService Initialized successfully");
            } 
        hbThread.start();
        if(TraceServiceImpl.getCurrentLevel() <= 0 )
        {
         traceService.trace(0, 
                                 0,
                                 "DbAccessServiceImpl.java", 
                                 "initialize", 
                                 "DBHB Thread started ..");
        }   
    // Wait up to dgReconnMaxRetries times, dgReconnWait sec each, for a connected db so the reconnect thread gets a chance to connect.
        DbConnectionManager cmg = null;
        int i=0;
        for (i=0;i<dgReconnMaxRetries + 1;i++) {
            for ( int j=0; j < NUMBER_OF_DBS ; j++) {
                if ( cmgArray[j].getState() == 2 ) {
                    cmg = cmgArray[j];
                    break;
                }
            }

            if (cmg != null ) {
                traceService.trace(5,
                        0,
                        "DbAccessServiceImpl.java",
                        "initialize()",
                        "Connection established to DB <"+cmg.getSid() + "> after <" + i + "> retries");
                break;
            }
            else if ( cmg==null) {
                traceService.trace(5,
                        0,
                        "DbAccessServiceImpl.java",
                        "initialize()",
                        "Connection not established to DB. Waiting for " + dgReconnWait + "sec. So that if ReconnectThread could connect to DB" );
            try {
                    Thread.sleep(dgReconnWait * 1000);
                } catch (InterruptedException ie){
                    ie.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        }
        if ( cmg==null) {
                traceService.trace(5,
                        0,
                        "DbAccessServiceImpl.java",
                        "initialize()",
                        "Connection not established to any DB after <" +i + "> retries."
                        );
        }
        this.isStartUp = false;
           
           return;
     }
     else
     {
         throw new InitializationFailedException("Trace Service passed as null in initialize method");
     }
   }

    public void registerDbStatusCallback(String clientId, DbStatusCallback callbackObj) throws SleeException {
	_statusCallbackRepository.registerDbStatusCallback(clientId, callbackObj);
    }

    public void deregisterDbStatusCallback(String clientId) throws SleeException {
	_statusCallbackRepository.deregisterDbStatusCallback(clientId);
    }

    @Override
    public int getPrimaryDbState() throws DbException {

        if(TraceServiceImpl.getCurrentLevel() <= 0) {

            traceService.trace(0,
                        0,
                        "DbAccessServiceImpl.java",
                        "getPrimaryDbState()",
                        "IN");
        }

	if ( !dataGuardConfig ) {
		if ( ( designatedPrimary != null ) ) {
	
		        if(TraceServiceImpl.getCurrentLevel() <= 0) {  
	        	    traceService.trace(0,  
        		                0,
                        	        "DbAccessServiceImpl.java",
        	        	    "getPrimaryDbState()",
        	        	    "Primary database State : [" + designatedPrimary.getState() + "]. OUT"
        		    	);
		        }
		        return designatedPrimary.getState();
		}
		else {
	    	        throw new DbException("Primary db not active");
		}
	}
	else {
		if ( failedSid == null ) { 
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
	        	    traceService.trace(0, 
	                            0,
                	            "DbAccessServiceImpl.java",
		                    "getPrimaryDbState()",
	        	            "Primary database State : [" + designatedPrimary.getState() + "]. OUT"
        		    );
			}
			return designatedPrimary.getState();
		}
		else if ( failedSid.equals(tmp_db_sid) ) {
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
        		    traceService.trace(0, 
        		                    0,
        	                	"DbAccessServiceImpl.java", 
		                	"getPrimaryDbState()", 
					"Primary database State : NOT_CONNECTED[0] . OUT" 
		            );
			}
			return  0;
		}
		else if ( failedSid.equals(tmp_db_sid_sec) ) {
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
	        	    traceService.trace(0,
        	                    0,
                        	    "DbAccessServiceImpl.java",
	                    	    "getPrimaryDbState()",
        	            	    "Primary database State : [" + designatedPrimary.getState() + "]. OUT"
		            );
			}
			return designatedPrimary.getState();
		}
		else {
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
                	traceService.trace(0,
                                    0,
                                "DbAccessServiceImpl.java",
                            "getPrimaryDbState()",
                            "Primary database State : NOT_CONNECTED[0] . OUT"
			    );
			}
			return 0;
		}
	}
    }
	
	@Override
	public int getSecondaryDbState() throws DbException {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()","IN");
		}
		if (!dataGuardConfig) {
			if (designatedSecondary != null) {
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()","Secondary database State : ["
						 	+ designatedSecondary.getState() + "]. OUT");
				}
				return (designatedSecondary.getState());
			} else {
				throw new DbException("Secondary db not active");
			}
		} else if (failedSid == null) {
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()",
						"Secondary database State : [NOT_CONNECTED[0] . OUT");
			}
			return 0;
		} else if (failedSid.equals(tmp_db_sid_sec)) {				
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()",
						"Secondary database State : NOT_CONNECTED[0] . OUT");
			}
			return 0;				
		} else if (failedSid.equals(tmp_db_sid)) {				
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()","Secondary database State : ["
						+ designatedPrimary.getState() + "]. OUT");
			}
			return designatedPrimary.getState();
		} else {
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getSecondaryDbState()",
						"Secondary database State : [NOT_CONNECTED[0] . OUT");
			}
			return 0;
		}
	}
	
	//===================================================================================
	// Checks out a connection from the connection manager of the given db.
	// Write procedures are counted as writers; a non-critical write is refused
	// while the db is not writable.
	//===================================================================================
	public Connection getJDBCConnection(boolean isWriteProc, boolean isCritical,int theDb){

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","getJDBCConnection", "Trying to get the connection id for  " +
			"(isWriteProc,isCritical,theDb) = (" + isWriteProc +"," + isCritical +"," + theDb +")");
		}	
		DbConnectionManager cmg = cmgArray[theDb];
		
        if (cmg != null && cmg.getState() == 2 ) {
        	// update
			if (isWriteProc) {
				if (!isCritical && (checkWriteStatus() == false)) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"DbAccessServiceImpl.java","getJDBCConnection",
							"The db is not writable and the op is non-critical");
					}
					return (null);
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,0,"DbAccessServiceImpl.java","getJDBCConnection", "Incrementing the writers");
				}
				incrementWriters();
			} // end check for isWriteProc before incrementing the writers
			Connection conn = null;
			try {
				conn = cmg.checkOut(0);
			} catch (ResourceNotAvailableException r) {
				r.printStackTrace();
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","getJDBCConnection", "ResourceNotAvailableException = " + r.getMessage());
				}
			} // end try/catch block
			
			if (conn == null) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","getJDBCConnection", "conn null");
				}
				return (null);
			}
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getJDBCConnection", "Setting Ping Reqd FALSE for : " + cmg.getSid());
			}
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","getJDBCConnection", "Returning connection = " + conn);
			}
			return (conn);
		}
		else {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				if (cmg == null) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","getJDBCConnection", "cmg null");
				} else {
					traceService.trace(5,0,"DbAccessServiceImpl.java","getJDBCConnection", cmg.getSid() + " not CONNECTED");
				}
			}
			return (null);
		}
	}
	
	@Override
	public JNIStoredProcedure getJNIStoredProcedure(String className)throws DbException{
		JNIStoredProcedure jniStoredProcedure = null;
		
		for(int i=0;i < jniStoredProcedureList.size();i++){
			JNIStoredProcedure jsp = (JNIStoredProcedure)jniStoredProcedureList.elementAt(i);
			if(jsp.getClass().getName().equals(className)){
				jniStoredProcedure = jsp;
				break;
			}
		}
		
		if(null == jniStoredProcedure){
			throw new DbException("JNI Stored Procedure not found");
		}
		
		return jniStoredProcedure;
	}
	
	//===================================================================================
	// Takes the lock on the first active db and, unless OPS is set, also on the
	// next connection of the transaction context. In a data guard configuration
	// retryable failures are reported with DbException code 20799.
	//===================================================================================
	@Override
	public synchronized String callBPLOCKSP (String netProvId, String servProvId, String subsId, String groupId,
		String userId, String lockRequestor, String lockRequest, String bulkOperation, DbTransactionContext transactionContext) 
		throws ResourceNotAvailableException, DbException {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
		  traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)", "Entering");
		}
		Connection con = null;
		DbConnectionManager cmg = null;
		String lockResult = "";

      	// Code to check if any db is active.
      	for (int j = 0; j< NUMBER_OF_DBS; j++) {
			if (cmgArray[j].getState() == 2) {
				cmg = cmgArray[j];
				break;
			} else if ((isBulkOn()) && (OPS == false)){
				if (dataGuardConfig) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"Bulk on and OPS is false. DataGuardConfig is true" 
						+ "Throwing DbException [" + "Please try after sometime." + "]");
					throw new DbException(20799, "Please try after sometime.");
				} else {
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"Bulk on and OPS is false. Throwing DbException [At least one db down, bulk cannot proceed]");
					throw new DbException("At least one db down, bulk cannot proceed");
				}
			}
		}
	
		if (cmg == null) {
			if (dataGuardConfig) {
				traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"Throwing DbException [" + "Please try after sometime." + "]");
				throw new DbException(20799, "Please try after sometime.");
			} else {
				traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    				"Throwing DbException [None of the dbs are active]");
	    		throw new DbException("None of the dbs are active");
			}	
		}
		
		try {
			con = transactionContext.getConnection();
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"Got the connection for db " + transactionContext.getConnectionManager(con).getSid());
			}
	 		if (checkWriteStatus (con, transactionContext.getConnectionManager(con).getSid()) == false) {
	 			if (isBulkOn()) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    				"isBulkOn is true. Throwing DbException [At least one db down, bulk cannot proceed]");
	    			throw new DbException("At least one db down, bulk cannot proceed");
		 		} else {
		 			traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
			   			"Throwing DbException [Database not writable at this time, try after some time ....]");
			   		throw new DbException("Database not writable at this time, try after some time ....");
		 		} // end check for isBulkOn
			} // end of check for checkWriteStatus
							
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"calling _callBPLOCKSP update for db " + transactionContext.getConnectionManager(con).getSid());
			}
			incrementWriters();
			setIsUsingDbConnection(Thread.currentThread().getName(), true);
			lockResult = lockResult + _callBPLOCKSP(netProvId,servProvId,subsId, groupId, userId, lockRequestor, lockRequest, bulkOperation, con,cmg.getSid());
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			// an 'F', 'I' or 'B' in the result marks the lock on the first db as unsuccessful
			if (lockResult != null) {
				char[] charArray = lockResult.toCharArray();
				for (int i = 0; i < charArray.length; i++) {
					if (charArray[i] == 'F' || charArray[i] == 'I' || charArray[i] == 'B') {
						decrementWriters();
						traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
							"First DB lock result unsuccessful");
						return lockResult;
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"StackTrace above. SQLException=" + e.getMessage(),traceContext);	
	   		}
	   		int errcode = e.getErrorCode();
	    	if (checkErr(errcode) == true) {		
				try {
					setIsUsingDbConnection(Thread.currentThread().getName(), true);
					tryReconnect(transactionContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(), false);
				}
				catch (Exception ex) {
					ex.printStackTrace();
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    					"Error calling callBPLOCKSP after reconnect attempt. Exception = " + ex.getMessage() +
	    					"Throwing DbException [Error calling callBPLOCKSP(..., bulkOperation, transactionContext)");
					}
	   				throw new DbException("Error calling callBPLOCKSP(..., bulkOperation, transactionContext)");
				}
				if(dataGuardConfig) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799,"Please try again.");
				}
	    	} else {
				traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"Non-Fatal SQLException calling _callBPLOCKSP");
			} // end of check for checkErr
			traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
				"Throwing DbException [Statement String wrong]");
			throw new DbException("Statement String wrong");
		} catch (DbException dbe) {
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"Throwing DbException=" + dbe.getMessage(),traceContext);	
	   		}
			throw dbe;
		} catch (Exception e) {
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"Exception=" + e.getMessage() + " Throwing DbException [Statement String Wrong]",traceContext);	
	   		}
			throw new DbException("Statement String Wrong"); 
		} finally {
			decrementWriters();
		}
		
		if(OPS) {
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
			    traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"OPS is true. Exiting");
			}			
			return(lockResult);
		}
		
		try {
			con = transactionContext.getNextConnection();
			if (con == null) {
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"nextConn is NULL. Exiting");
				}
				return(lockResult);
			} // end of nextConn null check       


			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"Got the connection for db " + transactionContext.getConnectionManager(con).getSid());
			}
			if (checkWriteStatus (con, transactionContext.getConnectionManager(con).getSid()) == false) {
       		if (isBulkOn()) {
            		traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	        			"Throwing DbException [At least one db down, bulk cannot proceed]",traceContext);
         		throw new DbException("At least one db down, bulk cannot proceed");
				} else {					
	     			traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	            		"Throwing DbException [Database not writable at this time,, try after some time ....]",traceContext);
	         		throw new DbException("Database not writable at this time, try after some time ....");
   			} // end of check for isBulkOn  
	    	} // end of check for checkWriteStatus 

	
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"calling _callBPLOCKSP update for db " + transactionContext.getConnectionManager(con).getSid());
			}
			incrementWriters();
			setIsUsingDbConnection(Thread.currentThread().getName(), true);
			lockResult = lockResult + _callBPLOCKSP(netProvId,servProvId,subsId, groupId, userId, lockRequestor, lockRequest, bulkOperation, con,cmg.getSid());
			setIsUsingDbConnection(Thread.currentThread().getName(), false);	
		} catch (SQLException e) {
		   	if (5 >= TraceServiceImpl.getCurrentLevel()) {
		   		traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"SID [" + transactionContext.getConnectionManager(con).getSid() + "]. SQLException="+e.getMessage(),traceContext);	
	   		}
	 		int errcode = e.getErrorCode();
	    	if (checkErr(errcode) == true) {
				try {
					setIsUsingDbConnection(Thread.currentThread().getName(), true);
					tryReconnect(transactionContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(), false);
				} catch (Exception ex) {
					ex.printStackTrace();
					setIsUsingDbConnection(Thread.currentThread().getName(), false);
	 				if (ex instanceof InterruptedException) {
						if (5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
		    					"Continuing after InterruptedException=" + ex.getMessage(),traceContext);	
		   				}
						if (dataGuardConfig) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
		    					"Throwing DbException [Please try again.]");
							throw new DbException(20799,"Please try again.");
						}
					} else if (5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
							"Exception [" +ex.getMessage()+ "] encountered while performing Reconnect");
					}
	    			if (5 >= TraceServiceImpl.getCurrentLevel()) {
  						traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
							"Error calling callBPLOCKSP after reconnect attempt.  ");
					}
	   				throw new DbException("Error calling callBPLOCKSP(..., bulkOperation, transactionContext)");
				}
				if(dataGuardConfig) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799,"Please try again.");
				}
	    	} else {
				traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
					"Non-Fatal SQLExcption calling callBPLOCKSP(..., bulkOperation, transactionContext)");
			} // end of check for checkErr
			traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
				"Throwing DbException [Statement String wrong]");
			throw new DbException("Statement String wrong");
		} catch (DbException dbe) {
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"Throwing DbException=" + dbe.getMessage(),traceContext);	
	   		}
			throw dbe;
		} catch (Exception e) {
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			if (e instanceof InterruptedException) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
		    			"Continuing after InterruptedException=" + e.getMessage(),traceContext);	
		   		}
				if (dataGuardConfig) {
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
						"throwing DbException [" + "Please try again" + "]",traceContext);
					throw new DbException(20799,"Please try again.");
				}
			} else {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"SID [" + transactionContext.getConnectionManager(con).getSid() + "]. Encountered Exception="+e.getMessage(),traceContext);	
	   		}
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)",
	    			"Exception=" + e.getMessage() + " Throwing DbException [Statement String Wrong]",traceContext);	
	   		}
			throw new DbException("Statement String Wrong"); 
		} finally {
			decrementWriters();
		}
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
		    traceService.trace(0,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., bulkOperation, transactionContext)", "Exiting");
		}			
		return(lockResult);
	}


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

	/**
	 * Tries to get a connection from each connected DB.
	 * If it gets at least one connection it continues with those.
	 * In a DataGuard configuration a failure throws a DbException asking to try again.
	 *  
	 */
	@Override
	public DbTransactionContext startTransaction(int timeOut) throws DbException {

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,-1,"DbAccessServiceImpl.java","startTransaction(int)","Entering");
		}

		Connection con [] = new Connection[NUMBER_OF_DBS];
		Connection _con = null;
		int k=0;
		int j=0;

		for(j=0; j<NUMBER_OF_DBS; j++){
			// state 2: connected
			if(cmgArray[j].getState() != 2){
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,-1,"DbAccessServiceImpl.java","startTransaction(int)","NOT CONNECTED :: DB index "+j);
				}
				continue;
			}
			try
			{
				_con = cmgArray[j].checkOut(timeOut);
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,-1,"DbAccessServiceImpl.java","startTransaction(int)","Got a con from "+cmgArray[j].getSid()+". Setting AutoCommit to FALSE");
				}
				setIsUsingDbConnection((Thread.currentThread()).getName(),true);
				_con.setAutoCommit(false);
				setIsUsingDbConnection((Thread.currentThread()).getName(),false);
				con [k++] = _con;
			}
			catch(java.sql.SQLException e){
				e.printStackTrace();
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,-1,"DbAccessServiceImpl.java","startTransaction(int)","SQLException=" + e.getMessage(),traceContext);
				}

				int errcode = e.getErrorCode();
				if(checkErr(errcode)){
					try{
						setIsUsingDbConnection((Thread.currentThread()).getName(),true);
						tryReconnect(cmgArray[j]);
						setIsUsingDbConnection((Thread.currentThread()).getName(),false);
					}catch(Exception ex){
						ex.printStackTrace();
						if (ex instanceof InterruptedException){
							if (5 >= TraceServiceImpl.getCurrentLevel()) {
								traceService.trace(5,-1,"DbAccessServiceImpl.java","startTransaction(int)","Continuing after InterruptedException=" + ex.getMessage(), traceContext);
							}
							if(dataGuardConfig){
								traceService.trace(5,-1,"DbAccessServiceImpl.java","startTransaction(int)","Throwing DbException [Please try again.]");
								throw new DbException(20799,"Please try again.");
							}
						} else {
							if (5 >= TraceServiceImpl.getCurrentLevel()) {
								traceService.trace(5,0,"DbAccessServiceImpl.java","startTransaction(int)","Exception ["+ ex.getMessage()+"] encountered while performing Reconnect");
							}
						}
					}
					if(dataGuardConfig){
						traceService.trace(5,0,"DbAccessServiceImpl.java","startTransaction(int)","DataGuard Configuration. Throwing DbException [Please try again]");
						throw new DbException(20799,"Please try again.");
					}
				} else {
					traceService.trace(5,0,"DbAccessServiceImpl.java","startTransaction(int)","NonFatal SQLException encountered.");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				setIsUsingDbConnection((Thread.currentThread()).getName(),false);
				if(con != null)
				{
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,-1,"DbAccessServiceImpl.java","startTransaction(int )","SID ["+cmgArray[j].getSid()+"]. Exception=" + e.getMessage()+" calling rollback on firstConn",traceContext);
					}
				}
				else
				{
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,-1,"DbAccessServiceImpl.java","startTransaction(int )","firstCnn (con) is NULL. Exception=" + e.getMessage()+" calling rollback on firstConn",traceContext);
					}
				}
				if (e instanceof InterruptedException){
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,-1,"DbAccessServiceImpl.java","startTransaction(int)","Continuing after InterruptedException=" + e.getMessage(), traceContext);
					}
					if(dataGuardConfig){
						traceService.trace(5,-1,"DbAccessServiceImpl.java","startTransaction(int)","throwing DbException [Please try again]", traceContext);
						throw new DbException(20799,"Please try again.");
					}
				} else {
					traceService.trace(5,-1,"DbAccessServiceImpl.java","startTransaction(int)","SID ["+cmgArray[j].getSid()+"]. Encountered Exception=" + e.getMessage(),traceContext);
				}
			}
		}
		//check for success.
		int checkValue = -1;
		for(int i=0 ; i< con.length ; i++){
			if( con [i] != null){
				checkValue = 0;
			}
		}

		//if there is at least one Connection the transaction context is created.
		if (checkValue == 0) {
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,-1,"DbAccessServiceImpl.java","startTransaction(int)","Successfully Exiting");
			}
			return new DbTransactionContext(con);
		}
		else if (dataGuardConfig) {
			traceService.trace(5,-1,"DbAccessServiceImpl.java","startTransaction(int)","DataGuard Configuration. Throwing DbException [Please try again]", traceContext);
			throw new DbException(20799,"Please try again.");
		}
		else {
			if (5 >=  TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","startTransaction(int)","startTransaction Failed Throwing DbException [Cannot create transactionContext]");
			}
			throw new DbException("Cannot create transactionContext");
		}
	}

	@Override
	public DbTransactionContext startTransaction() throws DbException {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,-1,"DbAccessServiceImpl.java","startTransaction()","Entering. Calling startTransaction with timeout 0");
		}
		DbTransactionContext transContext = startTransaction(0);
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace( 0,-1,"DbAccessServiceImpl.java","startTransaction()","Exiting");
		}
		return transContext;
	}

	@Override
	public void rollbackTransaction(DbTransactionContext transactionContext) throws DbException {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","Entering");
		}
		Connection con = null ;
		DbConnectionManager cmg = null;
		int checkVal = -1;

		for(int i=0; i<2 ; i++){

			try {
				con = transactionContext.getConnection();	//get the first con from indexMap
				if(con != null){
					cmg = transactionContext.getConnectionManager(con); //get the corres cmg
					setIsUsingDbConnection((Thread.currentThread()).getName(),true);
					con.rollback();
					setIsUsingDbConnection((Thread.currentThread()).getName(),false);
					checkVal = 0;	// if successful roll back then only set checkVal to zero
				}
				else {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","firstConn is NULL. Unable to rollback transaction on firstConn");
					}
				}
			}
			catch(SQLException e) {
				e.printStackTrace();
				traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","SID ["+cmg.getSid()+"]. Encountered SQLException=" + e.getMessage());

				int errcode = e.getErrorCode();
				if(checkErr(errcode)){

					try{
						setIsUsingDbConnection((Thread.currentThread()).getName(),true);
						tryReconnect(cmg);
						setIsUsingDbConnection((Thread.currentThread()).getName(),false);
					}catch(Exception ex){
						ex.printStackTrace();
						if (ex instanceof InterruptedException){
							if (5 >= TraceServiceImpl.getCurrentLevel()) {
								traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","Continuing after InterruptedException=" + ex.getMessage(), traceContext);
							}
							if(dataGuardConfig){
								traceService.trace(5,0,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","DataGuard Configuration. Throwing DbException [Please try again]");
								throw new DbException(20799,"Please try again.");								
							}
						} else {
							if (5 >= TraceServiceImpl.getCurrentLevel()) {
								traceService.trace(5,0,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","Exception ["+ ex.getMessage()+"] encountered while performing Reconnect");
							}
						}
					}
					if(dataGuardConfig){
						traceService.trace(5,0,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","DataGuard Configuration. Throwing DbException [Please try again]");
						throw new DbException(20799,"Please try again.");								
					}
				} else {
					traceService.trace(5,0,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","Nonfatal SQLException encountered");
				}
			}
			catch(Exception e){
				e.printStackTrace();
				setIsUsingDbConnection((Thread.currentThread()).getName(),false);
				if( con != null)
				{
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","SID ["+cmg.getSid()+"]. Exception=" + e.getMessage()+" calling rollback on firstConn",traceContext);
					}
				}
				else
				{
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","firstCnn (con) is NULL. Exception=" + e.getMessage()+" calling rollback on firstConn",traceContext);
					}
				}
				if (e instanceof InterruptedException){
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext)","Continuing after InterruptedException=" + e.getMessage(), traceContext);
					}
					if(dataGuardConfig){
						traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext)","throwing DbException [Please try again]", traceContext);
						throw new DbException(20799,"Please try again.");
					}
				} else {
					traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","Encountered Exception ["+e.getMessage()+"] calling rollback on firstConn",traceContext);
				}
			}

			if(checkVal != 0 && NUMBER_OF_DBS == 1){
				if(dataGuardConfig){
					traceService.trace(5,0,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799,"Please try again.");
				}
				traceService.trace(5,0,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","Only SingleDB, failed to rollback on it. Throwing DbException [Unable to rollback transaction on the only available DB].");
				throw new DbException("Unable to rollback transaction on the only available DB");				
			}

			if(NUMBER_OF_DBS > 1) {
				try
				{
					con = transactionContext.getNextConnection();		//check in the index map for next availble con
					if(con != null)
					{
						cmg = transactionContext.getConnectionManager(con);    //get the corres cmg
						setIsUsingDbConnection((Thread.currentThread()).getName(),true);
						con.rollback();
						setIsUsingDbConnection((Thread.currentThread()).getName(),false);
						checkVal = 0;	// if successful roll back then only set checkVal to zero
					}
					else
						if (5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","nextConn is NULL. Unable to rollback transaction on nextConn");
						}
				}
				catch(SQLException e) {
					e.printStackTrace();
						traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","SID ["+cmg.getSid()+"]. SQLException=" + e.getMessage());


					int errcode = e.getErrorCode();
					if(checkErr(errcode)){
						
						try{
							setIsUsingDbConnection((Thread.currentThread()).getName(),true);
							tryReconnect(cmg);
							setIsUsingDbConnection((Thread.currentThread()).getName(),false);
						}catch(Exception ex){
							ex.printStackTrace();
							if (ex instanceof InterruptedException){
								if (5 >= TraceServiceImpl.getCurrentLevel()) {
									traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","Continuing after InterruptedException=" + ex.getMessage(), traceContext);
								}
								if(dataGuardConfig){
									traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","DataGuard configuration. Throwing DbException [Please try again]");
									throw new DbException(20799,"Please try again.");								
								}
							} else {
								if (5 >= TraceServiceImpl.getCurrentLevel()) {
									traceService.trace(5,0,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","Exception ["+ ex.getMessage()+"] encountered while performing Reconnect");
								}
							}
						}
						if(dataGuardConfig){
							traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","DataGuard configuration. Throwing DbException [Please try again]");
							throw new DbException(20799,"Please try again.");								
						}
					} else {
						traceService.trace(5,0,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","NonFatal SQLException encountered");
					}
				}
				catch(Exception e) {
					e.printStackTrace();
					setIsUsingDbConnection((Thread.currentThread()).getName(),false);
					if( con != null)
					{
						if (5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","SID ["+cmg.getSid()+"]. Exception=" + e.getMessage()+" calling rollback on nextConn",traceContext);
						}
					}
					else
					{
						if (5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","nextConn (con) is NULL. Exception=" + e.getMessage()+" calling rollback on nextConn",traceContext);
						}
					}
					if (e instanceof InterruptedException){
						if (5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext)","Continuing after InterruptedException=" + e.getMessage(), traceContext);
						}
						if(dataGuardConfig){
							traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext)","throwing DbException [Please try again]", traceContext);
							throw new DbException(20799,"Please try again.");
						}
					} else {
						traceService.trace(5,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","Encountered Exception ["+e.getMessage()+"] calling rollback on nextConn",traceContext);
					}
				}
				if(checkVal != 0)
				{
					traceService.trace(5,0,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","Throwing DbException [Unable to rollback transaction on both first and nextConn].");
					throw new DbException("Unable to rollback transaction on both first and nextConn");
				}
			}
		}
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,-1,"DbAccessServiceImpl.java","rollbackTransaction(DbTransactionContext )","Exiting");
				
		}
	}

    /**
     * Commits the transaction on the first connection and, when more than
     * one database is configured, on the next connection.
     *
     * @param an object that encapsulates context data associated 
     * with a database Transaction
     * @throws DbException 		 
     */
    @Override
    public void commitTransaction(DbTransactionContext transactionContext)
      throws DbException {
	  if (0 >= TraceServiceImpl.getCurrentLevel()) {
		this.traceService.trace(0, -1, "DbAccessServiceImpl.java", "commitTransaction(DbTransactionContext )", "Entering");
	  }
      Connection con = null;
      int checkValue = -1;
      DbConnectionManager cmg = null;
      try {
        con = transactionContext.getConnection();
        cmg = transactionContext.getConnectionManager(con);
        if(con != null) {
		  this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
          createDummyStatement(con);  
          con.commit();
		  this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
		  
		  checkValue = 0;
        } else {
			traceService.trace(5, -1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","FirstConn is NULL");
		}
      } catch( SQLException e ) {
		e.printStackTrace();
		traceService.trace(5, -1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","SID ["+cmg.getSid()+"]. While commiting on firstConn, SQLException="+e.getMessage());
		int errcode = e.getErrorCode();
		if( this.checkErr(errcode) ) {
			try {
				this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
				this.tryReconnect(cmg);
				this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
			} catch( Exception ex ) {
				ex.printStackTrace();
				if(ex instanceof InterruptedException){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
						this.traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","Continuing after InterruptedException="+ex.getMessage(),traceContext);
					}
					if(dataGuardConfig){
						this.traceService.trace(5,0,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","Throwing DbException [Please try again]");
						throw new DbException(20799,"Please try again.");
					}
				} else if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,0,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","Exception ["+ex.getMessage()+"] encountered while performing Reconnect");
				}				
			} //end catch
			if(dataGuardConfig){
				this.traceService.trace(5,0,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","Throwing DbException [Please try again]");
				throw new DbException(20799,"Please try again.");
			}
		}else{
			this.traceService.trace(5,0,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","NonFatal Exception encountered while commiting on firstConn"); 
		}
      } catch( Exception e ) {			
			e.printStackTrace();
			this.setIsUsingDbConnection(Thread.currentThread().getName(), false);

			if(con != null){
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","SID ["+cmg.getSid()+"]. Exception="+e.getMessage(),traceContext);
				}
			}else{
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","firstConn (con) is NULL. Exception="+e.getMessage(),traceContext);
				}
			}
			if(e instanceof InterruptedException){
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					this.traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext)","Continuing after InterruptedException="+e.getMessage(),traceContext);
				}
				if(dataGuardConfig){
					this.traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext)","throwing DbException [Please try again]",traceContext);
					throw new DbException(20799,"Please try again.");
				}
			}else{
				traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","Encountered Exception ["+e.getMessage()+"] calling commit on firstConn",traceContext);
			}
	   } //end big catch
	   if(checkValue != 0 && NUMBER_OF_DBS == 1) {
		   if(dataGuardConfig){
			   traceService.trace(5,0,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","DataGuard Configuration. Throwing DbException [Please try again]");
			   throw new DbException(20799,"Please try again.");
		   }
		   traceService.trace(5,0,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","Only SingleDB, failed to commit on it. Throwing DbException [Unable to commit transaction on firstConn].");
		   throw new DbException("Unable to commit transaction on firstConn");
	   }
	
	//Call commit on NextConn
	if(NUMBER_OF_DBS > 1){ // Call commit for nextConn when nodes > 1 
		try{
			con = transactionContext.getNextConnection();
			if(con != null){// If connection is obtained, commit calls are executed on nextConn
				cmg = transactionContext.getConnectionManager(con);
				this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
				createDummyStatement(con);
				con.commit();
				this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
				
				checkValue = 0;
			} else {
				  traceService.trace(5, -1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","NextConn is NULL");
			}
		} catch( SQLException e ) {			
			e.printStackTrace();
			traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","SID ["+cmg.getSid()+"]. While commiting on nextConn, SQLException="+e.getMessage());
			//Getting DB specific error code to cross check if it is fatal or not...
			int errcode = e.getErrorCode();
			if( this.checkErr(errcode) ){
				try {
					this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
					this.tryReconnect(cmg);
					this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
				} catch( Exception ex ) {
					ex.printStackTrace();
					if(ex instanceof InterruptedException){
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							this.traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","Continuing after InterruptedException="+ex.getMessage(),traceContext);
						}
						if(dataGuardConfig){
							this.traceService.trace(5,0,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","DataGuard Configuration. Throwing DbException [Please try again]");
							throw new DbException(20799,"Please try again.");
						}
					} else if(5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5,0,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","Exception ["+ex.getMessage()+"] encountered while performing Reconnect");
					}				
				} //end catch
				if(dataGuardConfig){
					this.traceService.trace(5,0,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799,"Please try again.");
				}
			}else{
				this.traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","NonFatal SQLException encountered",traceContext);
			}
		} catch( Exception e ) {			
			e.printStackTrace();
			this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
			
			if(con != null){
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","SID ["+cmg.getSid()+"]. While commiting on nextConn encountered Exception="+e.getMessage(),traceContext);
				}
			}else{
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","nextConn (con) is NULL. While commiting on nextConn encountered Exception="+e.getMessage(),traceContext);
				}
			}
			if(e instanceof InterruptedException){
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					this.traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext)","Continuing after InterruptedException="+e.getMessage(),traceContext);
				}
				if(dataGuardConfig){
					this.traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext)","throwing DbException [Please try again]",traceContext);
					throw new DbException(20799,"Please try again.");
				}
			}else{
				traceService.trace(5,-1,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","Encountered Exception ["+e.getMessage()+"] calling commit on nextConn",traceContext);
			}
		} //end big catch

		if(checkValue != 0) {
			traceService.trace(5,0,"DbAccessServiceImpl.java","commitTransaction(DbTransactionContext )","Throwing DbException [Unable to commit transaction on both first and nextConn].");
			throw new DbException("Unable to commit transaction on both first and nextConn");
		}
	  } //end check for NUMBER_OF_DBS
	  if(0 >= TraceServiceImpl.getCurrentLevel()){
		  this.traceService.trace(0, -1, "DbAccessServiceImpl.java", "commitTransaction(DbTransactionContext )", "Exiting");
	  }
    } //end commitTransaction

    /**
     * Commits the transaction, restores auto-commit and checks the
     * connections back in, on the first connection and, when more than
     * one database is configured, on the next connection.
     *
     * @param an object that encapsulates context data associated 
     * with a database Transaction
     * @throws DbException
	 * @throws ResourceNotAvailableException
     */
    @Override
    public void stopTransaction(DbTransactionContext transactionContext)
      throws DbException, ResourceNotAvailableException {
      if(0 >= TraceServiceImpl.getCurrentLevel()){
		  this.traceService.trace(0, -1, "DbAccessServiceImpl.java", "stopTransaction(DbTransactionContext )", "Entering");
	  }
		int checkValue = -1;
		Connection _con = null;
		DbConnectionManager cmg = null;
		try{
			_con = transactionContext.getConnection();
			if(_con != null){
				cmg = transactionContext.getConnectionManager(_con);
				this.setIsUsingDbConnection(Thread.currentThread().getName(), true);

				createDummyStatement(_con);
				_con.commit();
				_con.setAutoCommit(true);

				this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
				checkValue = 0;
			} else{
				traceService.trace(5, -1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","FirstConn is NULL");
			}
		}catch(SQLException e){			
			e.printStackTrace();
			if(5 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","SID ["+cmg.getSid()+"]. SQLException="+e.getMessage(),traceContext);
			}
			//Getting DB specific error code to cross check if it is fatal or not...
			int errcode = e.getErrorCode();
			if(this.checkErr(errcode)){
				try{
					this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
					this.tryReconnect(cmg);
					this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
				}catch(Exception ex){
					ex.printStackTrace();
					if(ex instanceof InterruptedException){
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							this.traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","Continuing after InterruptedException="+ex.getMessage(),traceContext);
						}
						if(dataGuardConfig){
							this.traceService.trace(5,0,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","DataGuard Configuration. Throwing DbException [Please try again]");
							throw new DbException(20799,"Please try again.");
						}
					}else if(5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5,0,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","Exception ["+ex.getMessage()+"] encountered while performing Reconnect for firstConn");
					}				
				}
				if(dataGuardConfig){
					this.traceService.trace(5,0,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799,"Please try again.");
				}
			}else{
				this.traceService.trace(5,0,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","Non-Fatal SQLException encountered in commit/setautocommit"); 
			}
		}catch(Exception e){			
			e.printStackTrace();
			this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
			
			if(e instanceof InterruptedException){
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					this.traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext)","Continuing after InterruptedException="+e.getMessage(),traceContext);
				}
				if(dataGuardConfig){
					this.traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext)","throwing DbException [Please try again]",traceContext);
					throw new DbException(20799,"Please try again.");
				}
			}else{
				traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","Encountered Exception ["+e.getMessage()+"] calling commit on firstConn",traceContext);
			}
		}finally{
			if(_con != null){
				cmg.checkIn(_con);
			}
		}  //end big catch

		if(checkValue != 0 && NUMBER_OF_DBS == 1){
			if(dataGuardConfig){
				traceService.trace(5,0,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","DataGuard Configuration. failed to commit/setautocommit. Throwing DbException [Please try again]");
				throw new DbException(20799,"Please try again.");
			}
			traceService.trace(5,0,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","Only SingleDB, failed to commit/setautocommit on it. Throwing DbException [Unable to commit transaction on firstConn].");
			throw new DbException("Unable to commit/setautocommit transaction on firstConn");
		}
		
		//Call commit/setautocommit on NextConn
		if(NUMBER_OF_DBS > 1){
			try{
				_con = transactionContext.getNextConnection();
				if(_con != null){
					cmg = transactionContext.getConnectionManager(_con);
					this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
					createDummyStatement(_con);
					_con.commit();
					_con.setAutoCommit(true);
					this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
					checkValue = 0;
				} else{
					traceService.trace(5, -1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","NextConn is NULL");
				}
			}catch(SQLException e){			
				e.printStackTrace();
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","SID ["+cmg.getSid()+"]. SQLException="+e.getMessage(),traceContext);
				}
				//Getting DB specific error code to cross check if it is fatal or not...
				int errcode = e.getErrorCode();
				if(this.checkErr(errcode)){
					try{
						this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
						this.tryReconnect(cmg);
						this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
					}catch(Exception ex){
						ex.printStackTrace();
						if(ex instanceof InterruptedException){
							if(5 >= TraceServiceImpl.getCurrentLevel()){
								this.traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","Continuing after InterruptedException="+ex.getMessage(),traceContext);
							}
							if(dataGuardConfig){
								throw new DbException(20799,"Please try again.");
							}
						}else if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5,0,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","Exception ["+ex.getMessage()+"] encountered while performing Reconnect for nextConn");
						}				
					}
				} 
			}catch(Exception e){			
				e.printStackTrace();
				this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
				
				if(_con != null){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","SID ["+cmg.getSid()+"]. Exception="+e.getMessage(),traceContext);
					}
				}else{
					if(5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","nextConn (_con) is NULL. Exception="+e.getMessage(),traceContext);
					}
				}
				if(e instanceof InterruptedException){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
						this.traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext)","Continuing after InterruptedException="+e.getMessage(),traceContext);
					}
					if(dataGuardConfig){
						this.traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext)","throwing DbException [Please try again]",traceContext);
						throw new DbException(20799,"Please try again.");
					}
				}else{
					traceService.trace(5,-1,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","Encountered Exception ["+e.getMessage()+"] calling commit on nextConn",traceContext);
				}
			}finally{
				if(_con != null){
					cmg.checkIn(_con);
				}
			}  //end big catch

			if(checkValue == -1){
				traceService.trace(5,0,"DbAccessServiceImpl.java","stopTransaction(DbTransactionContext )","Throwing DbException [Unable to stop transaction on both first and nextConn].");
				throw new DbException("Unable to stop transaction on both first and nextConn");
			}
		} //end big if (check if NUMBER_OF_DBS > 1)
	  if(0 >= TraceServiceImpl.getCurrentLevel()){
		  this.traceService.trace(0, -1, "DbAccessServiceImpl.java", "stopTransaction(DbTransactionContext )", "Exiting");
	  }
    } //end stopTransaction

	// create and close a dummy statement on the connection before using it
	private void createDummyStatement(Connection con){
		try{
			Statement stmt = con.createStatement();
			stmt.close();
		}catch(Exception e){
			//we dont care
		}
	}


    
	@Override
	public int CallDoTfRestoreQuery(String[] queryStrings, int [] queryInts, String subsId) throws DbException{
  	    DbConnectionManager cmg = null;
		int currentIndex = 0;
		cmg = cmgArray[currentIndex];
		if(cmg == null){
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}	
        //Get Connid from map
		Object threadId = cmg.getOciThreadMap().get(Thread.currentThread().getName());	
		if(threadId == null){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
			    this.traceService.trace(5,0,"DbAccessServiceImpl.java", "CallDoTfRestoreQuery", "Could not find a connection id for thread " + Thread.currentThread().getName());
			}
				throw new DbException("Error getting db connection id for thread " + Thread.currentThread().getName());
		}

		String[] errorHolder = new String[1];
		errorHolder[0] = new String("");
		int connid = (Integer)threadId;
		int ret = 0;
		

		try {
		    ret = doTfRestoreQuery(queryStrings, queryInts, connid, cmg.getSid(), subsId, errorHolder);
			 
		} catch (Exception ex) {
			//Try reconnecting the DB, then run the query once more.
                try {
					this.tryReconnect(cmg);
					cmg = cmgArray[currentIndex];
					if(cmg == null){
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery", "None of the dbs are active");
						throw new DbException("None of the dbs are active");
					}	
					//may throw exception.
					ret = doTfRestoreQuery(queryStrings, queryInts, connid, cmg.getSid(), subsId, errorHolder);
                } catch( Exception e ) {

						tryReconnect( cmg );
                		if( 5 >= TraceServiceImpl.getCurrentLevel() ) {
			        		this.traceService.trace(5, 0, "DbAccessServiceImpl.java", "doTfRestoreQuery", "Error calling doTfRestoreQuery after reconnect attempt.");
           		 
						}
						//Ultimately throw the exception to higher layers
						throw new DbException("Error calling doTfRestoreQuery ");
				} //end catch
		} //end big catch
	
		if(ret != 0 ){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
			    this.traceService.trace(5,0,"DbAccessServiceImpl.java","CallDoTfRestoreQuery", "Error executing the query.");
			}
			throw new DbException("Error executing the TF restore query: " + errorHolder[0]);
		}
		return ret;
	}
    	
	@Override
	public int CallDoVpnRestoreQuery(String strarr[], int[] intarr, String subsId) throws DbException {
        
        DbConnectionManager cmg = null;
        
		int currentIndex = 0;
       
        cmg = cmgArray[currentIndex]; 

        if (cmg == null) {
			
            traceService.trace(5, 0, "DbAccessServiceImpl.java", 
                               "CallDoTfRestoreQuery", 
                               "None of the dbs are active");
			throw new DbException("None of the dbs are active");
			
		}

		Object thdid= cmg.getOciThreadMap().get(Thread.currentThread().getName());

		if (thdid == null) {
			
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, 0, "DbAccessServiceImpl.java", 
                                   "CallDoTfRestoreQuery", 
                                   "Could not find a connection id for thread " + 
                                   Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread " +
						  Thread.currentThread().getName());
		}
		
		String[] errarr = new String[1];
		errarr[0] = new String("");

		int connid = ( (Integer) thdid ).intValue();
		
		int ret=0;
		
		try {
			ret = doVpnRestoreQuery(strarr, intarr, connid, cmg.getSid(), subsId, errarr);
		} catch (Exception ex) {
			
			try
			{
				tryReconnect(cmg);
                cmg = cmgArray[currentIndex];
                if (cmg == null) {
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", 
                                       "CallDoTfRestoreQuery", 
                                       "None of the dbs are active");
					throw new DbException("None of the dbs are active");
                }
				ret = doVpnRestoreQuery(strarr, intarr, connid, cmg.getSid(), subsId, errarr);
			}
			catch(Exception e)
			{
				tryReconnect(cmg);
				if (5 >= TraceServiceImpl.getCurrentLevel())
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", 
                                       "doVpnRestoreQuery", 
                                       "Error calling doVpnRestoreQuery after reconnect attempt.");
				throw new DbException("Error calling doVpnRestoreQuery ");
			}
		}

		if (ret != 0) {
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, 0, "DbAccessServiceImpl.java", 
                                   "CallDoVpnRestoreQuery", 
                                   "Error executing the query.");
			throw new DbException("Error executing the vpn restore query: " + errarr[0]);
		}

	
		return ret;


	}
		
	@Override
	public String callTollFreeTwoLevelSP(String dialedAddress, String subscriberId,
				String servProvId, String cgpn, int followMeStatus,
				int dndStatus, int inBWListStatus, int outBWListStatus, 
				int orgRoutingStatus, int abbrDialStatus, int pnpStatus,
				int cugStatus, String timeZoneString, int serviceState, boolean remoteFlag,
				boolean isTollFreeAccess, boolean abbrDialFlag, 
				String callerPNP, int callLegFlag) throws ResourceNotAvailableException, DbException
	{

		DbConnectionManager cmg = null;
        
		int currentIndex = 0;
		
        cmg = cmgArray[currentIndex];
        
		if (cmg == null) {
			
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery",
				"None of the dbs are active");
			throw new DbException("None of the dbs are active");
			
		}

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "callTollFreeTwoLevelSP", 
					"The input parameters are " +
					"dialedAddress=" + dialedAddress + " "+
					"subscriberId=" + subscriberId + " "+
					"serviceProviderId=" + servProvId + " "+
					"cgpn=" + cgpn + " "+
					"followMeStatus=" + followMeStatus + " "+
					"dndStatus=" + dndStatus + " "+
					"inBWListStatus=" + inBWListStatus + " "+
					"outBWListStatus=" + outBWListStatus + " "+
					"orgRoutingStatus=" + orgRoutingStatus + " "+
					"abbrDialStatus=" + abbrDialStatus + " "+
					"pnpStatus=" + pnpStatus + " "+
					"cugStatus=" + cugStatus + " "+
					"timeZoneString=" + timeZoneString + " "+
					"serviceState=" + serviceState + " "+
					"remoteFlag=" + remoteFlag + " "+
					"isTollFreeAccess=" + isTollFreeAccess + " "+
					 "abbrDialFlag=" + abbrDialFlag + " "+
					"callerPNP=" + callerPNP +" "+
					"callLegFlag="+ callLegFlag  );
		}
		int rflag = 0;
		int istfaccess = 0;
		int abbdiflag = 0;
		if(remoteFlag)
			rflag = 1;
		if(isTollFreeAccess)
			istfaccess = 1;
		if(abbrDialFlag)
			abbdiflag = 1;
		
		Object thdid= cmg.getOciThreadMap().get(Thread.currentThread().getName());
		
		if(thdid == null){
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "callTollFreeTwoLevelSP", 
				"Could not find a connection id for thread " + 
				Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread" + 
					Thread.currentThread().getName());
		}
		
		int connid = ((Integer)thdid).intValue();
		String retValstr = null;
		
		try {
			retValstr = doTollFreeTwoLevel(dialedAddress, subscriberId, servProvId, cgpn,
			followMeStatus,	dndStatus, inBWListStatus, outBWListStatus, orgRoutingStatus,
			abbrDialStatus,	pnpStatus, cugStatus, timeZoneString, serviceState, rflag,
			istfaccess, abbdiflag, callerPNP, connid,cmg.getSid(), callLegFlag);
		}
		catch (Exception ex) {
			try {
				tryReconnect(cmg);
                cmg = cmgArray[currentIndex];
                if (cmg == null) {
            		
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery",
            					"None of the dbs are active");
                    throw new DbException("None of the dbs are active");
                    
                }
				retValstr = doTollFreeTwoLevel(dialedAddress, subscriberId, servProvId, cgpn,
               		followMeStatus,	dndStatus, inBWListStatus, outBWListStatus, orgRoutingStatus,
                	abbrDialStatus,	pnpStatus, cugStatus, timeZoneString, serviceState, rflag,
                	istfaccess, abbdiflag, callerPNP, connid,cmg.getSid(), callLegFlag);
			}
			catch (Exception ex1) {
				tryReconnect(cmg);
				if (5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "doTollFreeTwoLevel",
						"Error calling doTollFreeTwoLevel after reconnect attempt.");			
				throw new DbException("Error calling doTollFreeTwoLevel ");
			}
		}
		return retValstr;
	}

	@Override
	public String callTollFreeEnter(String tfNumber, String subscriberId, String cli, 
									int odrStatus, int tdrStatus,
									int percentBasedStatus, int ivrMenuStatus, int payPhoneStatus, 
									int simpleTranslationStatus, int alternateRoutingStatus,
									String timeZoneString, String oliIndicator)
	throws ResourceNotAvailableException, DbException{
		
		int currentIndex;
		
		currentIndex = 0;
		DbConnectionManager cmg = cmgArray[currentIndex];
        
		if (cmg == null) {
			
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery",
				"None of the dbs are active");
			throw new DbException("None of the dbs are active");
			
		}

		Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
		
		if (thdid == null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "callTollFreeEnter",
							   "Could not find a connection id for thread " + 
							   Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread " +
								  Thread.currentThread().getName());
		}

		int connid = ((Integer)thdid).intValue();
		String retValstr = null;
		try {
			retValstr = callDoTollFreeEnter(tfNumber, subscriberId, cli, odrStatus, tdrStatus,
											percentBasedStatus, ivrMenuStatus, payPhoneStatus,
											simpleTranslationStatus, alternateRoutingStatus,
											timeZoneString, oliIndicator, connid, cmg.getSid());
		}
		catch (Exception ex) {
			try {
				tryReconnect(cmg);
                cmg = cmgArray[currentIndex];
                if (cmg == null) {
            		
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery",
            					"None of the dbs are active");
                    throw new DbException("None of the dbs are active");
                    
                }
				retValstr = callDoTollFreeEnter(tfNumber, subscriberId, cli, odrStatus, tdrStatus,
												percentBasedStatus, ivrMenuStatus, payPhoneStatus,
												simpleTranslationStatus, alternateRoutingStatus,
												timeZoneString, oliIndicator, connid, cmg.getSid());
			}
			catch (Exception ex1) {
				tryReconnect(cmg);
				if (5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "doTollFreeTwoLevel",
									   "Error calling doTollFreeTwoLevel after reconnect attempt.");
				throw new DbException("Error calling doTollFreeTwoLevel ");
			}
		}
		return retValstr;
		
	}
		
	@Override
	public Object[] callGetSubsProfile(String[] addrArray, int serviceId) 
		throws ResourceNotAvailableException, DbException {
		int[] partialTrigArr = new int[4];
		for(int i=0; i<4; i++){
			partialTrigArr[i]=1;
		}
		return callGetSubsProfile(addrArray, partialTrigArr, serviceId);
	}

	@Override
	public Object[] callGetSubsProfile(String[] addrArray, int[] partialTrigArr, 
										   int serviceId) 
		throws ResourceNotAvailableException, DbException {
	
		serviceId=VersionTranslator.getActualServiceID(serviceId);
	
		DbConnectionManager cmg = null ;
        
		int currentIndex = 0;

		cmg = cmgArray[currentIndex];
		
		if (cmg == null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",
							   "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		
		}
		
        // State 2 is the connected state; in a DataGuard configuration reconnect before use.
        if ((true == DbAccessServiceImpl.dataGuardConfig) && (cmg.getState() != 2)){
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",
                         "ConnectionManager[0]: [" + cmg.getSid() + "] not in connected state. DataGuard configuration. Invoking tryReconnect");
            setIsUsingDbConnection(Thread.currentThread().getName(), true);
            tryReconnect(cmg);
            setIsUsingDbConnection(Thread.currentThread().getName(), false);
            if(cmg.getState() != 2){
                if(5 >= TraceServiceImpl.getCurrentLevel()){
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",                                 
                         "ConnMgr[" + cmg.getSid() + "] NOT_CONNECTED even after tryReconnect. Throwing DbException[Only present Database not in connected state]");
                }
                throw new DbException("Only present Database not in connected state");
            }else{
                if(5 >= TraceServiceImpl.getCurrentLevel()){
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",                                 
                         "After tryReconnect ConnMgr[" + cmg.getSid() + "] is CONNECTED");
                }
            }
            
        }
        
        if(0 >= TraceServiceImpl.getCurrentLevel()){      
            traceService.trace(0, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",                                 
            "API Called, Setting pingReqd false in : " + cmg.getSid());
        }

        cmg.setPingReqd(false);
		
		Object thdid= cmg.getOciThreadMap().get(Thread.currentThread().getName());
		
		if(thdid == null){
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",
								   "Could not find a connection id for thread " + 
								   Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread " + 
						  Thread.currentThread().getName());
		}
		
		int connid = ( (Integer) thdid ).intValue();
		int[] intarr = new int[2];
		String[] strarr = new String[1];
		strarr[0] = new String("");
		String[] errarr = new String[1];
		errarr[0] = new String("");

		int ret=0;

		try {
            if(0 >= TraceServiceImpl.getCurrentLevel()){      
            	traceService.trace(0, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",                     
                                "Calling getOciSubsProfile() with sid " + cmg.getSid());
            }
			ret = getOciSubsProfile(addrArray[0], addrArray[1], addrArray[2], addrArray[3],
									partialTrigArr[0], partialTrigArr[1], partialTrigArr[2], 
									partialTrigArr[3], serviceId,
									connid, cmg.getSid(), intarr, strarr, errarr);
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
				
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
                                "Exception encountered. Msg[" + ex.getMessage() + "].");
				
				setIsUsingDbConnection(Thread.currentThread().getName(), true);
				if(dataGuardConfig){
                    if( ex instanceof java.sql.SQLException )
					{
						int errcode = ((java.sql.SQLException)ex).getErrorCode();
						if(checkErr(errcode))
						{
							tryReconnect(cmg);
						}
						else{
                            traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
                                            "NonFatal SQLException encountered. Msg[" + ex.getMessage() + "].");
						}
					}
                }
                else
				{
					tryReconnect(cmg);
				}
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
		
                cmg = cmgArray[currentIndex];
                if (cmg == null) {
            		
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",
            					"called getOciSubsProfile. cmg is NULL. Throwing DbException [None of the dbs are active]");
                    throw new DbException("None of the dbs are active");
                    
                }

                if(0 >= TraceServiceImpl.getCurrentLevel()){      
                	traceService.trace(0, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",                     
                                    "Calling getOciSubsProfile() with sid " + cmg.getSid());
                    
                }
				ret = getOciSubsProfile(addrArray[0], addrArray[1], addrArray[2], addrArray[3], 
										partialTrigArr[0], partialTrigArr[1], partialTrigArr[2], 
										partialTrigArr[3], serviceId,
										connid, cmg.getSid(), intarr, strarr, errarr);
			}
			catch (Exception e) {
				e.printStackTrace();
				
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
                                "Exception encountered in second retry also. Msg[" + e.getMessage() + "].");
				
                setIsUsingDbConnection(Thread.currentThread().getName(), true);
				if(dataGuardConfig){
					if(e instanceof java.sql.SQLException)
					{
						int errcode = ((java.sql.SQLException)e).getErrorCode();
						if(checkErr(errcode))
						{
							tryReconnect(cmg);
						}
						else
						{
                            traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
                                            "NonFatal SQLException encountered in second retry also. Msg[" + e.getMessage() + "].");
							
						}
					}
				}
				else
				{
					tryReconnect(cmg);
				}
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
				if (5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
									   "Error retrieving subscriber profile after reconnect attempt.Throwing DbException [Error retrieving subscriber profile]");			
				throw new DbException("Error retrieving subscriber profile ");
			}
		}
		int subsId = intarr[0];
		int entryFound = intarr[1];
        
		String subsName = strarr[0];
		
		if (ret != 0) {
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
								   "Error retrieving subscriber profile. ret=" + ret);			
			throw new DbException("Error retrieving subscriber profile: " + errarr[0]);
		}

		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
							   "Retrieved entryFound = " +
							   Integer.toString(entryFound) + ", subsId = " + Integer.toString(subsId) +
							   ",  subscriber name = " + subsName); 
			
		Object[] retVal = new Object[2];
		if (entryFound != 1) {
			if (1 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace( 1, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
									"Could not find the subscriber profile.");
			return null;
		}
		Subscriber sub = new Subscriber(subsId, subsName);
		retVal[1] = (Object)sub;
		return retVal;
	}

	@Override
	public String callIsVpnCallSP(String cgpn, String subscriberId, String servProvId, 
			       				  String dialedAddress, int followMeStatus,
			       				  int dndStatus, int inBWListStatus, int outBWListStatus, 
								  int orgRoutingStatus, int abbrDialStatus, int pnpStatus,
								  int cugStatus, String timeZoneString, int serviceState, 
								  boolean remoteFlag, boolean isTollFreeAccess, 
								  boolean abbrDialFlag, boolean exitPNFlag, 
								  String callerPNP) 
			    		throws ResourceNotAvailableException, DbException
	{
		DbConnectionManager cmg = null;
        
		int currentIndex = 0;

		cmg = cmgArray[currentIndex];	
		
		if (cmg == null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "callIsVpnCallSP()",
							   "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		
		}
		
		Connection con = cmg.checkOut(0); 
		String returnResult = null;
		
        try {
        	returnResult = _callIsVpnCallSP(cgpn, subscriberId, servProvId, dialedAddress, followMeStatus, 
            						 		dndStatus, inBWListStatus, outBWListStatus, orgRoutingStatus, 
            						 		abbrDialStatus, pnpStatus, cugStatus, timeZoneString, serviceState, 
            						 		remoteFlag, isTollFreeAccess, abbrDialFlag, exitPNFlag, callerPNP, con, cmg.getSid());		
        } catch(SQLException e) {
			e.printStackTrace();
			
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "callIsVpnCallSP()",
							   "SID [" + cmg.getSid() +"]. SQLException : " + e.getMessage());  
			
			int errcode = e.getErrorCode();
			
			if(checkErr(errcode)) {
				try {
					tryReconnect(cmg);
	                cmg = cmgArray[currentIndex];
	                if (cmg == null) {
	            		
	                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery",
	            					"None of the dbs are active");
	                    throw new DbException("None of the dbs are active");
	                    
	                }
					con = cmg.checkOut(0);
					returnResult = _callIsVpnCallSP(cgpn, subscriberId, servProvId, dialedAddress, followMeStatus, 
                            						 		dndStatus, inBWListStatus, outBWListStatus, orgRoutingStatus, 
                            						 		abbrDialStatus, pnpStatus, cugStatus, timeZoneString, serviceState, 
															remoteFlag, isTollFreeAccess, abbrDialFlag, exitPNFlag, callerPNP, con, cmg.getSid());
				} 
				catch(Exception ex) {
					ex.printStackTrace();
					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "callIsVpnSP",
										   "Error calling SP after reconnect attempt.");			
					throw new DbException("Error calling SP");                            
		        }
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "callIsVpnSP",
							   "Unknown error in calling SP " + ex.getMessage());
		} finally {
			cmg.checkIn(con);
		}
            
		if (returnResult != null) {
			return returnResult;
		}
		else {
			throw new DbException("Error calling SP");
		}
	}
	
	private String _callIsVpnCallSP(String cgpn, String subscriberId, String servProvId, String dialedAddress,
									int followMeStatus, int dndStatus, int inBWListStatus, int outBWListStatus,
									int orgRoutingStatus, int abbrDialStatus, int pnpStatus,int cugStatus, String timeZoneString, 
									int serviceState, boolean remoteFlag, boolean isTollFreeAccess,boolean abbrDialFlag, boolean exitPNFlag,
                                    String callerPNP, Connection con, String sid) throws SQLException
	{
		String result=null;
		if(0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "callIsVpnCallSP",new StringBuilder("The parameters are ").append("cgpn=").append
			(cgpn).append(" subscriberId=").append
			(subscriberId).append(" serviceProviderId=").append(servProvId).append(" dialedAddress=").append(dialedAddress)
			.append(" followMeStatus=").append(followMeStatus).append(	" dndStatus=").append(dndStatus).append(" inBWListStatus=")
			.append(inBWListStatus).append(" outBWListStatus=").append(outBWListStatus).append(	" orgRoutingStatus=").append
			(orgRoutingStatus).append(" abbrDialStatus=").append(abbrDialStatus).append(" pnpStatus=").append(pnpStatus).append(" cugStatus=").append   
			(cugStatus).append(" timeZoneString=").append(timeZoneString).append(" serviceState=").append(serviceState).append(" remoteFlag=").append
			(remoteFlag).append(" isTollFreeAccess=").append(isTollFreeAccess).append(" abbrDialFlag=").append(abbrDialFlag).append(" exitPNFlag=").append (exitPNFlag).append(" callerPNP=").append (callerPNP).toString());
		} 
		try
		{

					CallableStatement cs = con.prepareCall(isVpnSPStr);
					
					cs.setString(1,cgpn); 	// CALLING PARTY NUMBER
					cs.setString(2,subscriberId); 	// TAS_DIALEDPHONENUMBER
					cs.setString(3,servProvId);		// SERVICEPROVIDERIDM
					cs.setString(4,dialedAddress);  //DIALEDADDRESS 
					cs.setInt(5,followMeStatus);	 //VPN_FMSTATUS
					cs.setInt(6, dndStatus); 	//VPN_DNDSTATUS
					cs.setInt(7,inBWListStatus); 	//VPN_INBOUNDBWLISTSTATUS

					cs.setInt(8,outBWListStatus); 	//VPN_OUTBOUNDBWLISTSTATUS
					cs.setInt(9,orgRoutingStatus);	//VPN_ORIGINATINGROUTINGSTATUS
					cs.setInt(10,abbrDialStatus); 	//VPN_ABBREVIATEDDIALSTATUS
					cs.setInt(11,pnpStatus);			//VPN_PNPSTATUS
					cs.setInt(12,cugStatus);  //VPN_CUGSTATUS 

					cs.setString(13,timeZoneString);	//TIMEZONE 
					cs.setInt(14,serviceState);	//SERVICESTATE
					cs.setInt(15,remoteFlag ? 1:0);	//REMOTEFLAG
					cs.setInt(16,isTollFreeAccess ? 1:0);	//ISTOLLFREEACCESS
					cs.setInt(17,abbrDialFlag ? 1:0);	//ABBRDIALFLAG
					cs.setInt(18,exitPNFlag ? 1:0);	//EXITPNFLAG
					cs.setString(19,callerPNP);	//CALLERPNP

					cs.registerOutParameter(20,java.sql.Types.INTEGER);
					cs.registerOutParameter(21,java.sql.Types.VARCHAR);
					cs.registerOutParameter(22,java.sql.Types.INTEGER);
					cs.execute();

					StringBuffer sb = new StringBuffer();
					sb.append(cs.getInt(20));
					sb.append(pipeStr);
					sb.append(cs.getString(21));
					sb.append(pipeStr);
					sb.append(cs.getInt(22));
					cs.close();
					result=sb.toString();

		}//end of try
			catch (SQLException e) {
				e.printStackTrace();
				
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "_isVPNCall()",
							"SID [" + sid + "]. SQLException=" + e.getMessage(),
							traceContext);
				}
				throw e;
			}catch(Exception e){
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callIsVpnCallSP()","Exception occured while calling SP "+e.toString());
			}
			e.printStackTrace();
		}if(0 >= TraceServiceImpl.getCurrentLevel())
	{ 
		traceService.trace(0,1,"DbAccessServiceImpl.java","callIsVpnCallSP()","SP executed Succesfully ");
		traceService.trace(0,1,"DbAccessServiceImpl.java","callIsVpnCallSP()","The return result is "+result);
	}
	return result;
	}
	
	@Override
	public String callTollFreeMenuSP(String tfNumber,String subscriberId, String cli, int odrStatus,
		int tdrStatus, int percentStatus, int ivrMenuStatus) throws ResourceNotAvailableException, DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"callTollFreeMenuSP", "The input parameters are Toll Free Number = "+tfNumber+
		":: Subscriber Id = "+subscriberId+":: CLI = "+cli+":: odrStatus = "+odrStatus+":: tdrStatus = "+tdrStatus+ 
		":: percentStatus = "+percentStatus+"::"
		+" ivrMenuStatus = "+ivrMenuStatus);
		}
		DbConnectionManager cmg = null;
		
		int currentIndex = 0;

		// Select the active db
		cmg = cmgArray[currentIndex];
		
		// If there is no active db, then raise exception
		if(cmg==null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callTollFreeMenuSP()", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}
		// Check if the db connection exists for the current thread
		Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
		if(thdid == null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
	                "callTollFreeMenuSP",
	                "Could not find a connection id for thread "+Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread "
		                +Thread.currentThread().getName());
		}

		int connId = ((Integer)thdid).intValue();
		String retValstr = null;
		try	{
			retValstr = callDoTfMenu(tfNumber, subscriberId, cli, odrStatus, tdrStatus, percentStatus, ivrMenuStatus, connId, cmg.getSid());
		}
		catch(Exception ex) {

		try
		{
				tryReconnect(cmg);
				cmg = cmgArray[currentIndex];
				if(cmg==null)
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
									"callTollFreeMenuSP()", "None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				retValstr = callDoTfMenu(tfNumber, subscriberId, cli, odrStatus, tdrStatus, percentStatus, ivrMenuStatus, connId, cmg.getSid());			
			}
			catch(Exception e)
			{
				tryReconnect(cmg);
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callTollFreeMenuSP", "Error calling callDoTfMenu after reconnect attempt.");
				}
				throw new DbException("Error calling callTollFreeMenuSP");
			}
			
		}
		return retValstr;
	}	

	@Override
	public String callTollFreeTranslationSP(String tfNumber,String subscriberId, String cli, int odrStatus,
		int tdrStatus, int percentStatus, String ivrDigits, int altStatus, String timezoneString) throws ResourceNotAvailableException, DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"callTollFreeTranslationSP", "The input parameters are Toll Free Number = "+tfNumber+
		":: Subscriber Id = "+subscriberId+":: CLI = "+cli+":: odrStatus = "+odrStatus+":: tdrStatus = "+tdrStatus+ 
		":: percentStatus = "+percentStatus
		+":: ivrDigits = "+ivrDigits+":: altStatus = "+altStatus+":: timezoneString = "+timezoneString);
		}
		DbConnectionManager cmg = null;
		
		int currentIndex = 0;

		// Select the active db
		cmg = cmgArray[currentIndex];
		
		// If there is no active db, then raise exception
		if(cmg==null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callTollFreeTranslationSP", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}
		// Check if the db connection exists for the current thread
		Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
		if(thdid == null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
	                "callTollFreeTranslationSP",
	                "Could not find a connection id for thread "+Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread "
		                +Thread.currentThread().getName());
		}

		int connId = ((Integer)thdid).intValue();
		String retValstr = null;
		try	{
			retValstr = callDoTfTranslation(tfNumber, subscriberId, cli, odrStatus, tdrStatus, percentStatus, ivrDigits, altStatus, timezoneString, connId, cmg.getSid());					}
		catch(Exception ex) {
			try
			{
				tryReconnect(cmg);
				cmg = cmgArray[currentIndex];
				if(cmg==null)
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
									"callTollFreeTranslationSP", "None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				retValstr = callDoTfTranslation(tfNumber, subscriberId, cli, odrStatus, tdrStatus, percentStatus, ivrDigits, altStatus, timezoneString, connId, cmg.getSid());			
			}
			catch(Exception e)
			{
				tryReconnect(cmg);
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callTollFreeTranslationSP", "Error calling callDoTfTranslation after reconnect attempt.");
				}
				throw new DbException("Error calling callTollFreeTranslationSP");
			}
			
		}
		return retValstr;
	}		

	@Override
	public String callIsVpnCallIVRSP(String cgpn,
                                    	String subscriberId,
                                    	String servProvId,
                                    	String userId,
                                    	String cdpn,
                                    	String dialedAddress, 
                                    	int followMeStatus,
                                    	int dndStatus,
                                    	int inBWListStatus,
                                    	int outBWListStatus,
                                    	int orgRoutingStatus,
                                    	int abbrDialStatus,
                                    	int pnpStatus,
                                    	int cugStatus,
                                    	String timeZoneString,
                                    	int serviceState,
                                    	boolean remoteFlag,
                                    	boolean isTollFreeAccess,
                                    	boolean abbrDialFlag,
										boolean exitPNFlag,
                                    	String  callerPNP) throws ResourceNotAvailableException, DbException {
		DbConnectionManager cmg = null;
		
		int currentIndex = 0;
	
		// Select the active db
		cmg = cmgArray[currentIndex];
		
		// If there is no active db, then raise exception
		if(cmg==null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callIsVpnCallIVRSP()", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}
                Connection con=cmg.checkOut(0);
                String returnResult=null;
		try {
	
                	returnResult=_callIsVpnCallIVRSP( cgpn,
                                            	subscriberId,
                                            	servProvId,
                                            	userId,
                                            	cdpn,
                                            	dialedAddress,
                                            	followMeStatus,
                                            	dndStatus,
                                            	inBWListStatus,
                                            	outBWListStatus,
                                            	orgRoutingStatus,
                                            	abbrDialStatus,
                                            	pnpStatus,
                                            	cugStatus,
                                            	timeZoneString,
                                            	serviceState,
                                            	remoteFlag,
                                            	isTollFreeAccess,
                                            	abbrDialFlag,
												exitPNFlag,
                                            	callerPNP,
                                            	con, cmg.getSid());
		}//end of try
		
		catch (SQLException e) {
			e.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "callIsVpnCallIVRSP()","SID [" + cmg.getSid() + "].SQLException : " + e.getMessage());
			int errcode = e.getErrorCode(); 
			if (checkErr(errcode))
			{
				// Something wrong in the connection.
				try	{
					// Try reconnecting
					tryReconnect(cmg);
					cmg = cmgArray[currentIndex];

					// If there is no active db, then raise exception
					if(cmg==null)
					{
						traceService.trace(5, 0, "DbAccessServiceImpl.java",
										"callIsVpnCallIVRSP", "None of the dbs are active");
						throw new DbException("None of the dbs are active");
					}
					
					con=cmg.checkOut(0);
                			returnResult=_callIsVpnCallIVRSP( cgpn,
                                        	        subscriberId,
                                        		servProvId,
                                        	        userId,
                                            		cdpn,
                                            		dialedAddress,
                                            		followMeStatus,
                                            		dndStatus,
                                            		inBWListStatus,
                                            		outBWListStatus,
                                            		orgRoutingStatus,
                                            		abbrDialStatus,
                                            		pnpStatus,
                                            		cugStatus,
                                            		timeZoneString,
                                            		serviceState,
                                            		remoteFlag,
                                            		isTollFreeAccess,
                                            		abbrDialFlag,
													exitPNFlag,
                                            		callerPNP,
                                            		con, cmg.getSid());
				}
				catch(Exception ex)	{
					ex.printStackTrace();
					if(5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "callIsVpnIVRSP", "Error calling SP after reconnect attempt.");
					}
					throw new DbException("Error calling SP");
				}			
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "callIsVpnIVRSP","Unknown error in calling SP " + ex.getMessage());
		}
		finally {
			cmg.checkIn(con);
		}
		if(returnResult!=null) {
			return returnResult;
		}
		else {
			throw new DbException("Error calling SP");
		}
	}

	private String _callIsVpnCallIVRSP(String cgpn,
                                    	String subscriberId,
                                    	String servProvId,
                                    	String userId,
                                    	String cdpn,
                                    	String dialedAddress, 
                                    	int followMeStatus,
                                    	int dndStatus,
                                    	int inBWListStatus,
                                    	int outBWListStatus,
                                    	int orgRoutingStatus,
                                    	int abbrDialStatus,
                                    	int pnpStatus,
                                    	int cugStatus,
                                    	String timeZoneString,
                                    	int serviceState, 
                                    	boolean remoteFlag,
                                    	boolean isTollFreeAccess,
                                    	boolean abbrDialFlag,
										boolean exitPNFlag,
                                    	String callerPNP, Connection con, String sid) throws SQLException {

		String result=null;
		String isVpnSPIVRStr="{call VPN_PACKAGE.IS_VPN_CALL_IVR(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		if(0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "callIsVpnCallIVRSP",new StringBuilder("The parameters are ").append("cgpn=").append
			(cgpn).append(" subscriberId=").append
			(subscriberId).append(" serviceProviderId=").append(servProvId).append(" userId=").append(userId).append(" cdpn=").append(cdpn).
			append(" dialedAddress=").append(dialedAddress).append(" followMeStatus=").append(followMeStatus).append(" dndStatus=").append(dndStatus).
			append(" inBWListStatus=").append(inBWListStatus).append(" outBWListStatus=").append(outBWListStatus).append(" orgRoutingStatus=").
			append(orgRoutingStatus).append(" abbrDialStatus=").append(abbrDialStatus).append(" pnpStatus=").append(pnpStatus).append(" cugStatus=").   
			append(cugStatus).append(" timeZoneString=").append(timeZoneString).append(" serviceState=").append(serviceState).append(" remoteFlag=").append
			(remoteFlag).append(" isTollFreeAccess=").append(isTollFreeAccess).append(" abbrDialFlag=").append(abbrDialFlag).append(" ExitPNFlag=").append(exitPNFlag).append(" callerPNP=").append (callerPNP).toString());
		}
		try
		{
			CallableStatement cs = con.prepareCall(isVpnSPIVRStr);
					cs.setString(1,cgpn); 		// CALLING PARTY NUMBER
					cs.setString(2,subscriberId); 	// TAS_DIALEDPHONENUMBER
					cs.setString(3,servProvId);		// SERVICEPROVIDERIDM
					cs.setString(4,userId);			// USERID VALUE 
					cs.setString(5,cdpn);			// CALLED PARTY NUMBER 
					cs.setString(6,dialedAddress);  	//DIALEDADDRESS 
					
					cs.setInt(7,followMeStatus);		 //VPN_FMSTATUS
					cs.setInt(8,dndStatus);			//VPN_DNDSTATUS
					cs.setInt(9,inBWListStatus);	 	//VPN_INBOUNDBWLISTSTATUS		
					cs.setInt(10,outBWListStatus); 		//VPN_OUTBOUNDBWLISTSTATUS	
					cs.setInt(11,orgRoutingStatus);		//VPN_ORIGINATINGROUTINGSTATUS	
					cs.setInt(12,abbrDialStatus); 		//VPN_ABBREVIATEDDIALSTATUS
					cs.setInt(13,pnpStatus);			//VPN_PNPSTATUS
					cs.setInt(14,cugStatus);  			//VPN_CUGSTATUS 
					
					cs.setString(15,timeZoneString);		//TIMEZONE 
					cs.setInt(16,serviceState);			//SERVICESTATE	
					cs.setInt(17,remoteFlag ? 1:0);		//REMOTEFLAG		
					cs.setInt(18,isTollFreeAccess ? 1:0);				//ISTOLLFREEACCESS				
					cs.setInt(19,abbrDialFlag ? 1:0);		//ABBRDIALFLAG
					cs.setInt(20,exitPNFlag ? 1:0);		//EXITPNFLAG
					cs.setString(21,callerPNP);			//CALLERPNP

					cs.registerOutParameter(22,java.sql.Types.INTEGER);
					cs.registerOutParameter(23,java.sql.Types.VARCHAR);
					cs.registerOutParameter(24,java.sql.Types.INTEGER);
					
					cs.execute();

					StringBuffer sb = new StringBuffer();
					sb.append(cs.getInt(22));
					sb.append(pipeStr);
					sb.append(cs.getString(23));
					sb.append(pipeStr);
					sb.append(cs.getInt(24));
					cs.close();
					result=sb.toString();
		 }//end of try
	
			catch (SQLException e) {
				e.printStackTrace();
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "_callIsVPNIVRSP()","SID [" + sid + "]. SQLException=" + e.getMessage(),traceContext);
				}
				throw e;
			}
			catch(Exception e){
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callIsVpnCallIVRSP()","Exception occured while calling SP "+e.toString());
				}
				e.printStackTrace();
			}
			if(0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,1,"DbAccessServiceImpl.java","callIsVpnCallIVRSP()","SP executed Succesfully ");
					traceService.trace(0,1,"DbAccessServiceImpl.java","callIsVpnCallIVRSP()","The return result is "+result);
			}
		return result;
	}

	@Override
	public String callApplyOrigFeatures(String clgPtyPnp,
                                    	String cldPty,
                                    	String subsId,
                                    	String servProvId,
                                    	int outBWListStatus,
                                    	int cugStatus,
                                    	String timeZoneString,
                                    	int natOfCallLegA,
                                    	String CCOfAParty) throws ResourceNotAvailableException, DbException {
		DbConnectionManager cmg = null;
		
		int currentIndex = 0;

		// Select the active db
		cmg = cmgArray[currentIndex];
		
		// If there is no active db, then raise exception
		if(cmg==null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"CallApplyOrigFeatures", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}
		String result=null;
		if(0 >= TraceServiceImpl.getCurrentLevel()) {
		traceService.trace(0, 1, "DbAccessServiceImpl.java", "callApplyOrigFeatures()",new StringBuilder("The parameters are ").append("clgPtyPnp=").append
		(clgPtyPnp).append(" cldPty=").append
		(cldPty).append(" subsId=").append(subsId).append(" servProvId=").append
		(servProvId).append(" outBWListStatus=").append(outBWListStatus).append(" cugStatus=").append(cugStatus).append(" timeZoneString=")
		.append(timeZoneString).append(" Nature Of Call for leg A=").append(natOfCallLegA).append(" CC of A Party=").append(CCOfAParty).toString());
		}
		
		// CHECK FOR Database CONNECTION ID
		Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
		if(thdid == null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
	                "callApplyOrigFeatures()",
	                "Could not find a connection id for thread "+Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread "
		                +Thread.currentThread().getName());
		}
		int connId = ((Integer)thdid).intValue();
		try {	
			result = callOCIApplyOrigFeatures(clgPtyPnp, cldPty, subsId, servProvId,outBWListStatus,
                                                    cugStatus,timeZoneString, natOfCallLegA,CCOfAParty ,connId, cmg.getSid());
		}
		catch(Exception ex) {
			try
			{
				tryReconnect(cmg);
				
				// Select the active db
				cmg = cmgArray[currentIndex];
				
				// If there is no active db, then raise exception
				if(cmg==null)
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
									"callApplyOrigFeatures", "None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}

				result = callOCIApplyOrigFeatures(clgPtyPnp, cldPty, subsId, servProvId,outBWListStatus,
                                                    cugStatus,timeZoneString, natOfCallLegA,CCOfAParty ,connId, cmg.getSid());
			}
			catch(Exception e) {
				tryReconnect(cmg);
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callApplyOrigFeatures()", "Error calling callApplyOrigFeatures() after reconnect attempt");
				}
				throw new DbException("Error calling callApplyOrigFeatures");
			}
		}
		return result;
	}
    
   
    @Override 
    public String callBPLOCKSP(String netProvId,String servProvId,String subsId,
    							String groupId,String userId,String lockRequestor,
    							String lockRequest) 
    					throws ResourceNotAvailableException,DbException{
    	if(0 >= TraceServiceImpl.getCurrentLevel())
    		traceService.trace(0,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Entering");
    	
 		DbConnectionManager cmg = null;
  		int currentIndex = -1;
     	Connection con = null;
     	String lockResult= "";
     	boolean fatalSqlError= false;
     	
		for (int j=0; j< NUMBER_OF_DBS; j++){
			if (cmgArray[j].getState() != 2){
				if(0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","NOT CONNECTED :: DB index "+j);

				continue;
			}
			
			cmg = cmgArray[j];
			currentIndex = j;
			con = cmg.checkOut(0);
			try{
				// check state of con
				if(checkWriteStatus(con, cmg.getSid())){
				}else{
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Throwing DbException[Database not writable at this time, try after some time ....");
					throw new DbException("Database not writable at this time, try after some time ....");
				};
				incrementWriters();
				lockResult=lockResult+ _callBPLOCKSP( netProvId, servProvId, subsId, groupId, userId, lockRequestor, lockRequest, con, cmg.getSid());
				
			}catch(SQLException sqe){
				sqe.printStackTrace();
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","SID ["+ cmg.getSid()+ "]. SQLException="+sqe.getMessage(),traceContext);
				
				int errcode = sqe.getErrorCode();
				if (checkErr(errcode)){
					fatalSqlError=true;
					//Try to reconnect this DB
                    try{
    			  		setIsUsingDbConnection(Thread.currentThread().getName(),true);
                    	this.tryReconnect(cmg);
                    	this.setIsUsingDbConnection(Thread.currentThread().getName(),false);	
                    }catch(Exception ex){
    			  		ex.printStackTrace();
    			  		if(!(ex instanceof InterruptedException)){
    			  			if(5 >= TraceServiceImpl.getCurrentLevel())
    			  				traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Error calling _callBPLOCKSP. Exception ["+ex.getMessage()+"]");
    			  		}else{
			  				if(5 >= TraceServiceImpl.getCurrentLevel())
			  					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Continuing after InterruptedException="+ex.getMessage(),traceContext);
    			  		}
						if(dataGuardConfig){
							traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","DataGuard configuration. Throwing DBException[Please try again]");
				  			throw new DbException(20799,"Please try again.");
						}else{
							traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Error calling _callBPLOCKSP. ");
							throw new DbException("Exception ["+ex.getMessage()+ "], while reconnect calling _callBPLOCKSP ");
						}//if(dataGuardConfig)
    			  	}
						
					if(dataGuardConfig){
						traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","DataGuard configuration. Throwing DBException[Please try again]");
			  			throw new DbException(20799,"Please try again.");
					}//if(dataGuardConfig)		
				}else{
					// If nonfatal error
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","NonFatal Exception encountered in calling _callBPLOCKSP.");
				}
			}catch(DbException dbe){//try block
				if(5 >= TraceServiceImpl.getCurrentLevel()) 
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","DbException caught..rethrown");
				
				throw dbe;
			}catch(Exception e){
				e.printStackTrace();
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Unknown exception occured in bpLockSP "+e.getMessage());
			}finally{
				this.decrementWriters();
				cmg.checkIn(con);
				if(5 >= TraceServiceImpl.getCurrentLevel()) 
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","In finally, after checkIn and decrWr");
			}
			
			// With OPS one database is enough, so stop after the first one.
			if (OPS && lockResult!=null){
				break;
			}
		}//for
		
		if(lockResult!=null){
			char[] charArray = lockResult.toCharArray();
			for(int i=0;i<charArray.length;i++){
				if(0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","IN RETURN BPLOCK index "+i+" IS :"+charArray[i]+":");
				if(charArray[i]=='F'){
					return "F";
				}else if(charArray[i]=='I'){
					return "I";
				}else if(charArray[i]==' '){
					// blank entry: go on to the next one
				}else{
					return "F";
				}//if(charArray[i]):
			}//for(int i=0;i<charArray.length;i++)
			if(0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Returning empty string. Exiting.");
			return " ";
		}else{
			if(dataGuardConfig){
				if(0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Returning empty string. Exiting.");
				return " ";
			}//if(dataGuardConfig)
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Could not get lock. Throwing DbException to client");
			throw new DbException("Could not get lock. ");
		}//if(lockResult!=null)
    }//callBPLOCKSP(..., lockRequest)

    /**
	 * Calls the BPLOCKSPPREPAID procedure, which also takes the bulk operation value.
	 */
    private String _callBPLOCKSP(String netProvId, String servProvId, 
			String subsId, String groupId, String userId, 
			String lockRequestor, String lockRequest, String bulkOperation, Connection con, String sid) throws SQLException{
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","Entering");
		CallableStatement cs =null;
		String result=null;
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","The parameters are netProvId="+netProvId+" servProvId="+servProvId+" GroupId="+groupId+ " subsId="+subsId+ " userId="+userId+ " bulkOperation"+ bulkOperation+ " lockRequestor="+ lockRequestor+ " lockRequest="+ lockRequest);
			
		}

		try{
			cs = con.prepareCall("{call BPLOCKSPPREPAID(?,?,?,?,?,?,?,?,?)}");
			cs.setString(1,netProvId);
			cs.setString(2,servProvId);
			cs.setString(3,subsId);
			cs.setString(4,groupId);
			cs.setString(5,userId);
	        cs.setString(6,bulkOperation); 
			cs.setString(7,lockRequestor);
			cs.setString(8,lockRequest);
			cs.registerOutParameter(9, java.sql.Types.VARCHAR);
			cs.execute();
			result=cs.getString(9);
			cs.close();		
		}catch(SQLException e) {
			e.printStackTrace();
			if(5 >= TraceServiceImpl.getCurrentLevel()) 
				traceService.trace(5,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","SID ["+ sid+ "]. SQLException="+ e.getMessage(),traceContext);
			
			throw e;
		}catch(Exception e){
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","Exception occured while calling SP "+e.toString());
				e.printStackTrace();
			}
		}
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","SP executed Succesfully ");
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","The return result is "+result);
		}

		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","Exiting");
		return result;
	}//_callBPLOCKSP(..., bulkOperation, con, sid)

    /**
	 * Calls the BPLOCKSP procedure.
	 */

	private String _callBPLOCKSP(String netProvId, String servProvId, String subsId, String groupId, String userId, String lockRequestor, String lockRequest,Connection con, String sid ) throws SQLException{
		String result = null;
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","The parameters are netProvId="+netProvId+" servProvId="+servProvId+" GroupId="+groupId+ " subsId="+subsId+ " userId="+userId+ " lockRequestor="+ lockRequestor+ " lockRequest="+ lockRequest);
			traceService.trace(0,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","Entering");
		}

		CallableStatement cs =null;

		try{
			cs = con.prepareCall("{call BPLOCKSP(?,?,?,?,?,?,?,?)}");
			cs.setString(1,netProvId);
			cs.setString(2,servProvId);
			cs.setString(3,subsId);
			cs.setString(4,groupId);
			cs.setString(5,userId);
			cs.setString(6,lockRequestor);
			cs.setString(7,lockRequest);
			cs.registerOutParameter(8, java.sql.Types.VARCHAR);
			cs.execute();
			result=cs.getString(8);
			cs.close();
		}catch(SQLException e) {
			e.printStackTrace();
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","SID ["+sid+"]. Encountered SQLException="+e.getMessage()+". Rethrowing SQLException",traceContext);
			}
			throw e;
		}catch(Exception e){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(5,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","Exception occured while calling SP "+e.toString());
				e.printStackTrace();
			}
		}
		if(0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","SP executed Succesfully ");
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","The return result is "+result);
			traceService.trace(0,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","Exiting");
		}

		return result;

	}//_callBPLOCKSP(..., con, sid)
    /**
     * Executes the given query on the first connected database and returns
     * its ResultSet. The timeout is passed on to the connection checkout.
     */
    @Override
    public ResultSet executeQuery(String query, int timeOut) throws ResourceNotAvailableException,DbException {
    if(0 >= TraceServiceImpl.getCurrentLevel()) 
    	traceService.trace(0,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Entering");
        
  		
  		// Select one connection
  		DbConnectionManager cmg = null;
  		int currentIndex = -1;
     	boolean fatalSqlError = false;
		for (int j=0; j< NUMBER_OF_DBS; j++){
			if(cmgArray[j].getState() == 2){
				cmg = cmgArray[j];
				currentIndex = j;
				break;
			}else if(isBulkOn()&&(!OPS)){
				//if Bulk is on but OPS is false then throw an exception
				if(dataGuardConfig){
					traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Bulk on and OPS is false. DataGuardConfig is trueThrowing DbException [Please try after sometime.]");
				  	throw new DbException(20799,"Please try after sometime.");
				}else{
				  	traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Bulk on and OPS is false. Throwing DbException [At least one db down, bulk cannot proceed]");
				  	throw new DbException("At least one db down, bulk cannot proceed");
				}//if(dataGuardConfig)
			}
		}//for
		
		if(cmg==null){
			if(dataGuardConfig){
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Throwing DbException [Please try after sometime.]");
			  	throw new DbException(20799,"Please try after sometime.");
			}else{
			   	traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Throwing DbException [None of the dbs are active]");
			 	throw new DbException("None of the dbs are active");
			}//if(dataGuardConfig)
		}//if(cmg==null)
	    	
	    Connection con = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    con = cmg.checkOut(timeOut);
	    int checkValue=0;
		try {//Outer try
			try {//Inner try
                this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
                stmt = con.createStatement();
				rs = stmt.executeQuery( query );
				this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
				checkValue=0;
			}catch(SQLException e) {
				if(5 >= TraceServiceImpl.getCurrentLevel()) 
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeQuery(String,int)","SID [ "+cmgArray[currentIndex].getSid() + "]. SQLException="+e.getMessage(),traceContext);
				
				int errcode = e.getErrorCode();
				if (checkErr(errcode)){
					fatalSqlError=true;
					//Try to reconnect this DB
                    try{
    			  		this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
                    	this.tryReconnect(cmg);
                        this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                        cmg = cmgArray[currentIndex];
                        if(cmg != null){
                        	fatalSqlError=false; // reset the value as there is second attempt
                        	con = cmg.checkOut(timeOut);
        			  		this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
    						stmt = con.createStatement();
    						rs = stmt.executeQuery( query );
    						this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                        	
                        } else {
    						if(dataGuardConfig){
    							traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","CMG["+currentIndex+"] is NULL. DataGuard configuration. Throwing DbException [Please try again]");
    				  			throw new DbException(20799,"Please try again.");
    			            } else {
        			            traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","cmg["+currentIndex+"] is NULL in second attempt after reconnect. Throwing DbException [None of the dbs are active]");
                            	throw new DbException("None of the dbs are active");
                            }
    			                        				
                        }

                    }catch(SQLException sqe) {
                    	this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                    	if(5 >= TraceServiceImpl.getCurrentLevel()) 
    			  			traceService.trace(5,0,"DbAccessServiceImpl.java","exceuteQuery(String, int)","Encountered SQLException ["+sqe.getMessage()+"] second time while calling stmt.executeQuery after reconnect attempt. Not performing a reconnect attempt again");
    		
    			  		if (checkErr(sqe.getErrorCode()))
    						fatalSqlError=true;

    					if(dataGuardConfig && fatalSqlError==true){
    						traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","DataGuard configuration. Failed in second attempt. Throwing DbException [Please try again]");
    						throw new DbException(20799,"Please try again.");
    					}//if(dataGuardConfig)
						    					
                    	traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Failed in second attempt. Throwing DbException [SQLException ["+sqe.getMessage()+"], calling stmt.executeQuery");
                        throw new DbException("SQLException ["+sqe.getMessage()+"], calling stmt.executeQuery");
                        
                    } catch(Exception ex) {
                    	ex.printStackTrace();
                    	this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
 
         
    			  		if(!(ex instanceof InterruptedException)){
    			  			if(5 >= TraceServiceImpl.getCurrentLevel())
    			  				traceService.trace(5,0,"DbAccessServiceImpl.java","exceuteQuery(String, int)","SID [ "+cmgArray[currentIndex].getSid() + "]. Error calling executeQuery after reconnect attempt. Exception ["+ex.getMessage()+"]");
    			  		}else{
			  				if(5 >= TraceServiceImpl.getCurrentLevel())
			  					traceService.trace(5,-1,"DbAccessServiceImpl.java","exceuteQuery(String, int)","SID [ "+cmgArray[currentIndex].getSid() + "]. Continuing after InterruptedException="+ex.getMessage(),traceContext);
    						
    						if(dataGuardConfig && fatalSqlError==true){
    							traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","DataGuard configuration. Throwing DbException [Please try again]");
    							throw new DbException(20799,"Please try again.");
    						}
    			  		}
        			    traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Throwing DbException [Exception ["+ex.getMessage()+"], calling executeQuery]");
                        throw new DbException("Exception ["+ex.getMessage()+ "], calling executeQuery");
                        
                    }
                    
					if(dataGuardConfig && fatalSqlError==true){
						traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","DataGuard configuration. Throwing DbException [Please try again]");
						throw new DbException(20799,"Please try again.");
					}
				} else {
                    checkValue=-1;
					traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","NonFatal SQLException encountered.");	
				}
			}catch(Exception e) {
            	e.printStackTrace();
            	this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
				if(5 >= TraceServiceImpl.getCurrentLevel()) 
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeQuery(String,int)","While performing stmt.executeQuery(), Encountered Exception="+e.getMessage(),traceContext);
	   
				checkValue=-1;
			}//end of Inner catch
		}catch(Throwable e) { // Outer catch
			cmg.checkIn(con);
			// errors raised while handling a failure go on to the caller
			if(e instanceof DbException)
				throw (DbException) e;
		    if(checkValue==-1){
			  releaseStatement(stmt);
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeQuery(String,int)","executeQuery failed calling releaseStatement, Throwing DbException [Either NON-Fatal SQLException Or General Exception encountered]",traceContext);
		  
				throw new DbException("Either \"NON-Fatal SQLException\"/\"General Exception\" encountered");
			} else{
			  if(0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Exiting");
			 
			  return rs;
			}//if(checkValue)
		}
    	cmg.checkIn(con);
		if(checkValue==-1){
		  releaseStatement(stmt);
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeQuery(String,int)","executeQuery failed calling releaseStatement, Throwing DbException [Either NON-Fatal SQLException Or General Exception encountered]",traceContext);
			
			throw new DbException("Either \"NON-Fatal SQLException\"/\"General Exception\" encountered");
		} else{
		  if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Exiting");
	    
		  return rs;
		}//if(checkValue)

}
	  
	
	@Override
	public ResultSet executeQuery(String query) 
	  throws ResourceNotAvailableException, DbException
	{
	   
		ResultSet rs=executeQuery(query,0);
		return rs;
	}

	@Override
	public ResultSet executeQuery(String query, DbTransactionContext transContext) 
	throws DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0, 0,
					   				   "DbAccessServiceImpl.java", "executeQuery(String, DbTransactionContext)",
					   				   "Entering");
		}
		
		boolean fatal=false;

			
		DbConnectionManager cmg= null;
		for(int j = 0; j < NUMBER_OF_DBS; j++)
		{
			if(cmgArray[j].getState() == 2)
			{
				cmg = cmgArray[j];
				break;
			}
			else if(isBulkOn() && !OPS){
				if(dataGuardConfig)
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"executeQuery(String, DbTransactionContext)", 
							"Bulk on and OPS is false. DataGuardConfig is true" +
							"Throwing DbException [Please try after sometime.]");
					throw new DbException(20799,"Please try after sometime.");
				}
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"executeQuery(String, DbTransactionContext)", 
						"Bulk on and OPS is false. Throwing DbException [At least one db down, bulk cannot proceed]");
				throw new DbException("At least one db down, bulk cannot proceed");
			}
		}
		
		if(cmg == null)
		{
			if(dataGuardConfig)
			{
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"executeQuery(String, DbTransactionContext)", 
						"cmg is NULL. DataGuardConfig is true" +
						"Throwing DbException [Please try after sometime.]");
				throw new DbException(20799,"Please try after sometime.");
			}
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"executeQuery(String, DbTransactionContext)", 
					"cmg is NULL. Throwing DbException [None of the dbs are active]");

			throw new DbException("None of the dbs are active");
		}	
		
		Statement stmt = null;
		ResultSet rs = null;
		Connection con= null;
	
		try {
			con = transContext.getConnection();
			setIsUsingDbConnection(Thread.currentThread().getName(),true);
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
		}
		catch (SQLException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			{
				traceService.trace(5, -1, "DbAccessServiceImpl.java",
						"executeQuery(String,DbTransactionContext)", 
						"SQLException=" + e.getMessage(), traceContext);
			}
			 
			int errcode = e.getErrorCode();
			if(checkErr(errcode)){
				fatal=true;
				try
				{
					setIsUsingDbConnection(Thread.currentThread().getName(),true);
					tryReconnect(transContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(),false);
				}
				catch(Exception ex){
					ex.printStackTrace();
					setIsUsingDbConnection(Thread.currentThread().getName(),false);
					if(ex instanceof InterruptedException){
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5,-1,
									"DbAccessServiceImpl.java", "executeQuery(String,DbTransactionContext)",
									"Continuing after InterruptedException="+ex.getMessage(),traceContext);
						}
						if(dataGuardConfig){


							if(5 >= TraceServiceImpl.getCurrentLevel()){
								traceService.trace(5, 0, "DbAccessServiceImpl.java",
										"exceuteQuery(String,DbTransactionContext)", 
										"Error calling executeQuery after reconnect attempt. Exception [" +
										ex.getMessage()+"]");
							}
							throw new DbException(20799,"Please try again.");


						}
					}
					else{
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5, 0, "DbAccessServiceImpl.java",
									"exceuteQuery(String,DbTransactionContext)", 
									"Error calling executeQuery after reconnect attempt. Exception [" +
									ex.getMessage()+"]");
						}
					}

					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"exceuteQuery(String,DbTransactionContext)", 
							"Error calling executeQuery after reconnect attempt.");
					throw new DbException("Exception [" +
							ex.getMessage()+"], calling executeQuery");
				}

				if(dataGuardConfig){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5, 0, "DbAccessServiceImpl.java",
								"exceuteQuery(String,DbTransactionContext)", 
								"Error calling executeQuery. DG config. Throwing DbException[Please try again.]");
					}
					throw new DbException(20799,"Please try again.");


				}
				
				
			}else{
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"exceuteQuery(String,DbTransactionContext)", 
							"executeQuery Failed. Non-Fatal SQLException ["+ e.getMessage()+
							"], to roll back Xaction");
				}
			}
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"exceuteQuery(String,DbTransactionContext)", 
					"Throwing DbException [executeQuery Failed. SQLException ["+e.getMessage()+"]]");
			throw new DbException("executeQuery Failed. SQLException ["+e.getMessage()+"]");

		}
		catch(Exception e)
		{
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
			
			if(5 >= TraceServiceImpl.getCurrentLevel())
			{
				if(con != null){
					traceService.trace(5, -1, "DbAccessServiceImpl.java",
							"executeQuery(String,DbTransactionContext)", 
							"SID ["+transContext.getConnectionManager(con).getSid()+"]. Encountered Exception ["+
							e.getMessage()+"]. Throwing DbException [ExecuteQuery Failed]", traceContext);
				}
				else{
					traceService.trace(5, -1, "DbAccessServiceImpl.java",
							"executeQuery(String,DbTransactionContext)", 
							"con is NULL. Encountered Exception ["+e.getMessage()+"]. Throwing DbException [ExecuteQuery Failed. Exception ["+
							e.getMessage()+"]]", traceContext);
				}
			}
			
			if(e instanceof InterruptedException){
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,-1,
							"DbAccessServiceImpl.java", "executeQuery(String,DbTransactionContext)",
							"Continuing after InterruptedException="+e.getMessage(),traceContext);
				}
				if(dataGuardConfig){
					traceService.trace(5,-1,
							"DbAccessServiceImpl.java", "executeQuery(String,DbTransactionContext)",
							"throwing DbException [Please try again]",traceContext);
					throw new DbException(20799,"Please try again.");
				}
			}else{
				traceService.trace(5, -1, "DbAccessServiceImpl.java",
						"executeQuery(String,DbTransactionContext)", 
						"Encountered Exception="+e.getMessage(), traceContext);
			}
			
			traceService.trace(5, -1, "DbAccessServiceImpl.java",
					"executeQuery(String,DbTransactionContext)", 
					"Throwing DbException [ExecuteQuery Failed. Exception ["+
					e.getMessage()+"]]", traceContext);
			throw new DbException("ExecuteQuery Failed. Exception ["+e.getMessage()+"]");

		}
		
		
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,0,
					   				   "DbAccessServiceImpl.java", "executeQuery(String, DbTransactionContext)",
					   				   "Exiting");
		}
		
		
		return rs;

	}	

	@Override
	public ResultSet executeScrollQuery(String query, DbTransactionContext transContext) 
	throws DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0, 0,
					   				   "DbAccessServiceImpl.java", "executeScrollQuery(String, DbTransactionContext)",
					   				   "Entering");
		}
		
					
		DbConnectionManager cmg= null;
		for(int j = 0; j < NUMBER_OF_DBS; j++)
		{
			if(cmgArray[j].getState() == 2)
			{
				cmg = cmgArray[j];
				break;
			}
			else if(isBulkOn() && !OPS){
				if(dataGuardConfig){
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"executeScrollQuery(String,DbTransactionContext)", 
							"Bulk on and OPS is false. DataGuardConfig is true" +
							"Throwing DbException [Please try after sometime.]");
					throw new DbException(20799,"Please try after sometime.");
				}	
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"executeScrollQuery(String,DbTransactionContext)", 
						"Bulk on and OPS is false. DataGuardConfig is true" +
						"Throwing DbException [At least one db down, bulk cannot proceed]");
				throw new DbException("At least one db down, bulk cannot proceed");


			}
		}
		
		if(cmg == null)
		{
			if(dataGuardConfig){
				traceService.trace(5, 0, "DbAccessServiceImpl.java",
						"executeScrollQuery(String,DbTransactionContext)", 
						"None of the dbs are active. Throwing DbException [Please try after sometime.]");
				throw new DbException(20799,"Please try after sometime.");


			}	
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"executeScrollQuery(String,DbTransactionContext)", 
					"None of the dbs are active" + 
					"Throwing DbException [None of the dbs are active]"								
							);
			throw new DbException("None of the dbs are active");
		}	
		
		Statement stmt = null;
		ResultSet rs = null;
		Connection con= null;

		try {
			con = transContext.getConnection();
			setIsUsingDbConnection(Thread.currentThread().getName(),true);
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, 
					ResultSet.CONCUR_READ_ONLY);
			rs = stmt.executeQuery(query);
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
		} catch (SQLException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
			{
				traceService.trace(5, -1, "DbAccessServiceImpl.java",
						"executeScrollQuery(String,DbTransactionContext)", 
						"SQLException=" + e.getMessage(), traceContext);
			}

			int errcode = e.getErrorCode();

			if(checkErr(errcode)){
				try{
					setIsUsingDbConnection(Thread.currentThread().getName(),true);
					tryReconnect(transContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(),false);
				}catch(Exception ex){
					ex.printStackTrace();
					if(ex instanceof InterruptedException){
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5,-1,
									"DbAccessServiceImpl.java", "exceuteScrollQuery(String,DbTransactionContext)",
									"Continuing after InterruptedException="+ex.getMessage(),traceContext);
						}
						if(dataGuardConfig){
							if(5 >= TraceServiceImpl.getCurrentLevel()){
								traceService.trace(5, 0, "DbAccessServiceImpl.java",
										"exceuteScrollQuery(String,DbTransactionContext)", 
										"Error calling executeQuery after reconnect attempt." +
										" InterruptedException ["+ex.getMessage()+"]. DG Config, "+
										"Throwing DbException [Please try again.]");
							}

							throw new DbException(20799,"Please try again.");

						}
					}
					else{
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5, 0, "DbAccessServiceImpl.java",
									"exceuteScrollQuery(String,DbTransactionContext)", 
									"Error calling executeScrollQuery after reconnect attempt. Exception ["+
									ex.getMessage()+"]. Throwing DbException [Error calling executeScrollQuery]");
						}
					}

					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"exceuteScrollQuery(String,DbTransactionContext)", 
							"Throwing DbException[Error calling executeScrollQuery]");
					throw new DbException("Error calling executeScrollQuery");
				}
				
				if(dataGuardConfig){
					if(5 >= TraceServiceImpl.getCurrentLevel())
					{
						traceService.trace(5, 0, "DbAccessServiceImpl.java",	
								"exceuteScrollQuery(String,DbTransactionContext)", 
								"Error calling executeQuery after reconnect attempt. DG Config, "+
								"Throwing DbException [Please try again.]");
					}

					throw new DbException(20799,"Please try again.");

				}

			}else{
				if(5 >= TraceServiceImpl.getCurrentLevel())
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"exceuteScrollQuery(String,DbTransactionContext)", 
							"Error calling executeScrollQuery. Non-Fatal SQLException ["+ e.getMessage()+
							"]. Throwing DbException [Execute Scroll Query Failed], to roll back Xaction");
				}

			}

			traceService.trace(5, 0, "DbAccessServiceImpl.java",
					"exceuteScrollQuery(String,DbTransactionContext)", 
					"Execute Scroll Query Failed. SQLException.["+e.getMessage()+"]");
			throw new DbException("Execute Scroll Query Failed. SQLException ["+e.getMessage()+"]");

		}
		catch(Exception e)
		{
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
			
			if(5 >= TraceServiceImpl.getCurrentLevel()){
				if(con != null){

					traceService.trace(5, -1, "DbAccessServiceImpl.java",
							"executeScrollQuery(String,DbTransactionContext)", 
							"SID ["+transContext.getConnectionManager(con).getSid()+
							"]. Exception="+e.getMessage()+"Throwing DbException [Execute Scroll Query Failed]", traceContext);
				}
				else{
					traceService.trace(5, -1, "DbAccessServiceImpl.java",
							"executeScrollQuery(String,DbTransactionContext)", 
							"con is NULL. Exception="+e.getMessage()+
							"Throwing DbException [Execute Scroll Query Failed]", traceContext);
				}
			}

			if(e instanceof InterruptedException){
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,-1,
							"DbAccessServiceImpl.java", "executeScrollQuery(String,DbTransactionContext)",
							"Continuing after InterruptedException="+e.getMessage(),traceContext);
				}
				if(dataGuardConfig){
					traceService.trace(5,-1,
							"DbAccessServiceImpl.java", "executeScrollQuery(String,DbTransactionContext)",
							"throwing DbException [Please try again]",traceContext);
					throw new DbException(20799,"Please try again.");
				}
			}else{
				traceService.trace(5, -1, "DbAccessServiceImpl.java",
						"executeScrollQuery(String,DbTransactionContext)", 
						"SID ["+transContext.getConnectionManager(con).getSid()+"]. Encountered Exception="+e.getMessage(), traceContext);
			}
			traceService.trace(5, -1, "DbAccessServiceImpl.java",
					"executeScrollQuery(String,DbTransactionContext)", 
					"SID ["+transContext.getConnectionManager(con).getSid()+
					"]. Throwing DbException [ExecuteScrollQuery Failed. Exception ["+e.getMessage()+"]]", traceContext);
			throw new DbException("ExecuteScrollQuery Failed. Exception="+e.getMessage());
		}
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0, 0,
					   				   "DbAccessServiceImpl.java", "executeScrollQuery(String, DbTransactionContext)",
					   				   "Exiting");
		}
		return rs;

	}	

	public void doHeartBeatQuery() 
	throws ResourceNotAvailableException
	{

		String query = "select 'dummy' from dual";
		DbConnectionManager cmg= null;
		int currentIndex = -1;
		Connection con= null;
		Statement stmt= null;
		int retValue = 0;
		int checkValue = -1;
		ResultSet rst = null;

		
		for(int j = 0; j < NUMBER_OF_DBS; j++)
		{
			if(cmgArray[j].getState() != 2){
				if(0 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(0, -1, 
							"DbAccessServiceImpl.java", "doHeartBeatQuery()",
							"NOT CONNECTED :: DB index "+j);
				}
			}
			else
			{
				cmg = cmgArray[j];
				currentIndex = j;
				if(-1 >= TraceServiceImpl.getCurrentLevel())
				{
					traceService.trace(-1,
							-1, "DbAccessServiceImpl.java",
							"doHeartBeatQuery()", "The index is "+currentIndex +" and SID is "+cmg.getSid(), traceContext); 						
				}

				try 
				{
					if(!cmg.getPingReqd()){
						// No ping required this round; re-arm the flag for the next check
						if(-1 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(-1, -1, 
									"DbAccessServiceImpl.java", "doHeartBeatQuery()",
									"Dummy Query Ping Not Reqd For : "+cmg.getSid());
						}
						cmg.setPingReqd(true);
						continue;
					}
					
					
						if(-1 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(-1, -1, 
									"DbAccessServiceImpl.java", "doHeartBeatQuery()",
									"Dummy Query Ping Reqd For : "+cmg.getSid());
						}

					con = cmg.checkOut(0);
					stmt = con.createStatement();
					
					rst = stmt.executeQuery(query); 
				}
				catch(SQLException e)
				{			
					if(5 >= TraceServiceImpl.getCurrentLevel())	{
						traceService.trace(5, -1,
								"DbAccessServiceImpl.java", "doHeartBeatQuery()",
								"SQLException=" + e.getMessage(),traceContext);
					}
					int errcode = e.getErrorCode();
					if(checkErr(errcode)){
				    	try {
				    		tryReconnect(cmg);
						} catch (Exception ex) {
							ex.printStackTrace();
							traceService.trace(5, -1, "DbAccessServiceImpl.java",
									"", 
									"Exception in doHeartBeatQuery reconnect " + ex.getMessage());
						} 
				    }
				}
				catch(Exception e) 
				{
					if(5 >= TraceServiceImpl.getCurrentLevel())
		            {
						traceService.trace(5, -1, "DbAccessServiceImpl.java",
									"doHeartBeatQuery()", 
									"Exception=" + e.getMessage(), traceContext);
					}
				} 
				finally
				{
					cmg.checkIn(con);
					releaseResultSet(rst);
				}
			}
		}
		
		
	}

	@Override
	public int executeUpdate(String query,int timeOut) throws ResourceNotAvailableException, DbException{
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Entering");
		 
		DbConnectionManager cmg = null;
		int currentIndex = -1; 
		Connection con = null;
		Statement stmt = null;
		int retValue = 0;
		int checkValue = -1;
		boolean fatalSqlError = false;
		for(int j=0;j<NUMBER_OF_DBS;j++){
		// state 2 marks an active database
		if(cmgArray[j].getState() != 2){
			if(isBulkOn() && !OPS ){
				if(dataGuardConfig){
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Bulk on and OPS is false. DataGuardConfig is trueThrowing DbException [Please try after sometime.]");
					throw new DbException(20799 , "Please try after sometime.");
				}
				else{
					if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Bulk operation and OPS is false. Throwing DbException [At least one db down, bulk cannot proceed]");
				throw new DbException("At least one db down, bulk cannot proceed");
				}
			}
			continue;
		}else{
			cmg = cmgArray[j];
			currentIndex =j ; 
		    con = cmg.checkOut(timeOut);
		    try {
			    setIsUsingDbConnection(Thread.currentThread().getName(), true);
		    	stmt = con.createStatement();
		    	if(!checkWriteStatus(con , cmg.getSid())){
			    	setIsUsingDbConnection(Thread.currentThread().getName(), false);
		    		if(isBulkOn()){
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Bulk operation. Throwing DbException [At least one db down, bulk cannot proceed]");
		    		throw new DbException("At least one db down, bulk cannot proceed");}
		    		else{
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Not a Bulk operation. Throwing DbException [Database not writable at this time, try after some time]");
		    		throw new DbException("Database not writable at this time, try after some time ....");
		    		}
		    	}
            	incrementWriters();
				retValue = stmt.executeUpdate(query);
				checkValue = 0;
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			}catch (SQLException e) {
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","SQLException=" + e.getMessage(), traceContext);
				int errcode = e.getErrorCode() ;
				if(checkErr(errcode))
				{
					
					fatalSqlError = true;
					try {
						setIsUsingDbConnection(Thread.currentThread().getName(), true);
						 tryReconnect(cmg);
						 setIsUsingDbConnection(Thread.currentThread().getName(), false);
					} catch (Exception ex) {
						ex.printStackTrace();
						if(ex instanceof InterruptedException){
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","Continuing after InterruptedException=" + ex.getMessage(), traceContext);
							if(dataGuardConfig && fatalSqlError){
									traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","Continuing after InterruptedException=" + ex.getMessage(), traceContext);
									throw new DbException(20799 , "Please try again.");
							}
						}else{
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String,int)","Exception in executeUpdate reconnect. Exception [" + ex.getMessage() +"]");
						}
					}
					if(dataGuardConfig && fatalSqlError){
							traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","DataGuard configuration. Throwing DBException[Please try again]");
							throw new DbException(20799 , "Please try again.");
					}
				}else{
		    		if(0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String,int)","Non-Fatal SQLException in executeUpdate reconnect. SQLException [" + e.getMessage() + "]");
				}
					
			}catch(DbException dbe){
				dbe.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","Encountered DbException. ReThrowing DbException [" + dbe.getMessage() + "]" , traceContext);
				throw dbe;
			}catch (Exception e) {
					e.printStackTrace();
					setIsUsingDbConnection(Thread.currentThread().getName(), false);
					if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","Encountered Exception=" + e.getMessage(), traceContext);
			}finally{
				decrementWriters();
				cmg.checkIn(con);
				releaseStatement(stmt);
			}
			if(OPS){break ;}
			}
		}
			if(checkValue==-1){
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,int)","executeUpdate failed. Throwing DbException [Error occured while executeUpdate]", traceContext);
				throw new DbException("Error occured while executeUpdate.");
		}
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, int)","Exiting");
		return retValue;
	}

	@Override
	public int executeUpdate(String query) throws ResourceNotAvailableException, DbException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String)","Entering");
		int retValue = executeUpdate(query,0);
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String)","Exiting");
		return retValue ;
	}

	@Override
	public int executeUpdate(String query, DbTransactionContext transactionContext) throws DbException {
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Entering");
		Statement stmt = null;
		
		int retValue = 0 ;
		Connection con = null;
		DbConnectionManager cmg = null;
		for(int j=0;j<NUMBER_OF_DBS;j++){
		// state 2 marks an active database
		if(cmgArray[j].getState() != 2){
			if(isBulkOn() && !OPS ){
			if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Bulk operation and OPS is false. Throwing DbException [At least one db down, bulk cannot proceed]");
			if(dataGuardConfig){
			traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Bulk on and OPS is false. DataGuardConfig is trueThrowing DbException [Please try after sometime.]");	
			throw new DbException(20799 , "Please try after sometime.");}
			else{
			traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Bulk on and OPS is false. Throwing DbException [Please try after sometime.]");	
			throw new DbException("At least one db down, bulk cannot proceed");}
			}
			continue;
			}else{
				cmg = cmgArray[j];
				break;
			}
		}	
		if(cmg == null){
			if(dataGuardConfig)
			traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Throwing DbException [Please try after sometime.]");
			else
			traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Throwing DbException [None of the dbs are active]");
			if(dataGuardConfig)
			throw new DbException(20799 , "Please try after sometime.");
			else
			throw new DbException("None of the dbs are active");
		}else{
		try {
			con = transactionContext.getConnection();
			if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Got the connection for db " + transactionContext.getConnectionManager(con).getSid());
			setIsUsingDbConnection(Thread.currentThread().getName(), true);
			stmt = con.createStatement();
			if(!checkWriteStatus(con , transactionContext.getConnectionManager(con).getSid()))
			{
		    	setIsUsingDbConnection(Thread.currentThread().getName(), false);
		    	if(isBulkOn())
		    	{
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Bulk operation. Throwing DbException [At least one db down, bulk cannot proceed]");
		    		throw new DbException("At least one db down, bulk cannot proceed");
		    	}
		    	else
		    	{
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Not a Bulk operation. Throwing DbException [Database not writable at this time, try after some time]");
		    		throw new DbException("Database not writable at this time, try after some time ....");
		    	}
		 	}
			if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","calling executeUpdate for db " + transactionContext.getConnectionManager(con).getSid());				
			incrementWriters();
			retValue = stmt.executeUpdate(query);
	    	setIsUsingDbConnection(Thread.currentThread().getName(), false);
		} catch (SQLException e) {
				e.printStackTrace();
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","SID [" + transactionContext.getConnectionManager(con).getSid() + "]. SQLException=" + e.getMessage() , traceContext);
				int errcode = e.getErrorCode();
				
				if(checkErr(errcode))
				{
					try {
			    	setIsUsingDbConnection(Thread.currentThread().getName(), true);
					 tryReconnect(transactionContext.getConnectionManager(con));
	           		 setIsUsingDbConnection(Thread.currentThread().getName(), false);
					} catch (Exception ex) {
						ex.printStackTrace();
						if(ex instanceof InterruptedException){
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Continuing after InterruptedException=" + ex.getMessage(), traceContext);
							if(dataGuardConfig){
								traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","DG config. Throwing DBException[Please try again]");
								throw new DbException(20799 , "Please try again.");
							}
						}else{
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Exception in executeUpdate reconnect. Exception [" + ex.getMessage() + "]");
						}
						if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, 0,"DbAccessServiceImpl.java","exceuteUpdate(String, DbTransactionContext)","Exception encountered calling executeUpdate reconnect. Throwing DbException [Error calling executeUpdate]");
						throw new DbException("Error calling executeUpdate");
					}
		    		if(dataGuardConfig){
		    			traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","DG config. Throwing DBException[Please try again]");
						throw new DbException(20799 , "Please try again.");
		    		}
				}
				else
				{
		    	if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Encountered Non-Fatal SQLException=" + e.getMessage() + " Throwing DbException [Statement String Wrong], to roll back Xaction", traceContext);
				}
				
				throw new DbException("Statement String wrong");
	    }catch(DbException dbe){
				dbe.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			   	if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","SID [" + transactionContext.getConnectionManager(con).getSid() + "]. Encountered DbException. ReThrowing DbException [" + dbe.getMessage() , traceContext);
				throw dbe;
	    }catch (Exception e) {
				e.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			   	if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","SID [" + transactionContext.getConnectionManager(con).getSid() + "]. Encountered Exception=" + e.getMessage() + " Throwing DbException [Statement String Wrong]", traceContext);
				throw new DbException("Statement String Wrong");
				
	    }
		finally
				{
					decrementWriters();
					releaseStatement(stmt);
				}
		if(OPS){
    		if (0 >= TraceServiceImpl.getCurrentLevel())
    		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","OPS is true, So not required to perform on second conn. Exiting");
    		return retValue;
		}	
        try{
		con= transactionContext.getNextConnection();
    	if(con==null){
			if(!dataGuardConfig){
			if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","getNextConnection() returned NULL. Exiting");
			}
			else{
			if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","DataGuardConfig is true. Exiting");
			}
			return retValue;
    	}	
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Got the connection for db " + transactionContext.getConnectionManager(con).getSid());				
		setIsUsingDbConnection(Thread.currentThread().getName(), true);
			stmt = con.createStatement();
			if(!checkWriteStatus(con , transactionContext.getConnectionManager(con).getSid()))
			{
		    	setIsUsingDbConnection(Thread.currentThread().getName(), false);
		    	if(isBulkOn())
		    	{
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Bulk operation. Throwing DbException [At least one db down, bulk cannot proceed]");
		    		throw new DbException("At least one db down, bulk cannot proceed");
		    	}
		    	else
		    	{
		    		if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Not aBulk operation. Throwing DbException [Database not writable at this time, try after some time]");
		    		throw new DbException("Database not writable at this time, try after some time ....");
		    	}
		 	}
			if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","calling executeUpdate for db " + transactionContext.getConnectionManager(con).getSid());				
			incrementWriters();
			retValue = stmt.executeUpdate(query);
	    	setIsUsingDbConnection(Thread.currentThread().getName(), false);
		}catch (SQLException e) {
				e.printStackTrace();
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","SID [" + transactionContext.getConnectionManager(con).getSid() + "]. SQLException=" + e.getMessage() , traceContext);
				int errcode = e.getErrorCode() ;
				if(checkErr(errcode))
				{
					try {
			    	setIsUsingDbConnection(Thread.currentThread().getName(), true);
					 tryReconnect(transactionContext.getConnectionManager(con));
	           		 setIsUsingDbConnection(Thread.currentThread().getName(), false);
					} catch (Exception ex) {
						ex.printStackTrace();
						if(ex instanceof InterruptedException){
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Continuing after InterruptedException=" + ex.getMessage(), traceContext);
							if(dataGuardConfig){
								traceService.trace(5, -1,"DbAccessServiceImpl.java","exceuteUpdate(String, DbTransactionContext)","DG config. Throwing DBException[Please try again]");
								throw new DbException(20799 , "Please try again.");
							}
						}else{
							if(5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, 0,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Exception in executeUpdate reconnect. Exception [" + ex.getMessage() +"]");
						}
						if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, 0,"DbAccessServiceImpl.java","exceuteUpdate(String, DbTransactionContext)","Encountered Exception [" + ex.getMessage() +"] calling executeUpdate reconnect. Throwing DbException [Error calling executeUpdate]");
						throw new DbException("Error calling executeUpdate");
					}
		    		if(dataGuardConfig){
		    			traceService.trace(5, -1,"DbAccessServiceImpl.java","exceuteUpdate(String, DbTransactionContext)","DG config. Throwing DBException[Please try again]");
						throw new DbException(20799 , "Please try again.");
		    		}
		    	}else{
				if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Encountered Non-Fatal SQLException. Throwing DbException [Statement String wrong], to roll back Xaction", traceContext);
				}
				throw new DbException("Statement String wrong");
	    }catch(DbException dbe){
				dbe.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			   	if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","Encountered DbException=" + dbe.getMessage() + "Encountered DbException. Throwing DbException", traceContext);
				throw dbe;
	    }catch (Exception e) {
				e.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			   	if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1,"DbAccessServiceImpl.java","executeUpdate(String,DbTransactionContext)","SID [" + transactionContext.getConnectionManager(con).getSid() + "]. Encountered Exception=" + e.getMessage() + ". Throwing DbException [Statement String Wrong]", traceContext);
				throw new DbException("Statement String Wrong");
	    }finally{
		    decrementWriters();
			releaseStatement(stmt);
		}
		if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,"DbAccessServiceImpl.java","executeUpdate(String, DbTransactionContext)","Exiting");
		return retValue ;
		}
	}

private void updateReconnectTime(String sid,DbConnectionManager dbcmg) throws InitializationFailedException {
    dbReconnectTime = System.currentTimeMillis();
    if(5 >= TraceServiceImpl.getCurrentLevel())
    traceService.trace(5, -1,"DbAccessServiceImpl.java","updateReconnectTime()","Updated [" + sid +"] database ReconnectTimeStamp [" + dbReconnectTime +"]");
}

	public void run(){
			if(0 >= TraceServiceImpl.getCurrentLevel()){
                traceService.trace(0, 0, "DbAccessServiceImpl.java", "run()", "DBHB: starting" +
                                    " the thread", traceContext);
            }
			stopDBMonitor = false;
			while(1==1){
				if(-1 >= TraceServiceImpl.getCurrentLevel()){
                    traceService.trace(0, 0, "DbAccessServiceImpl.java", "run()", "DBHB: going into while loop", traceContext);
                }
				if(stopDBMonitor == true)
				{
					if(5 >= TraceServiceImpl.getCurrentLevel()){
                        traceService.trace(0, 0, "DbAccessServiceImpl.java", "run()", "DBHB: going out of while loop", traceContext);
                    }
					return;
				}
				
				// Loop to check DB connection status every 'dbMonitorWaitTime' seconds...
				try{
					if(-1 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(0, 0, "DbAccessServiceImpl.java", "run()", "DBHB: invoking doHeartBeatQuery with dummy data", traceContext);
					}
					this.setIsUsingDbConnection(Thread.currentThread().getName(),true);
					//Perform heart beat query
					this.doHeartBeatQuery();
					this.setIsUsingDbConnection(Thread.currentThread().getName(),false);
				}
				catch(Exception e){
					this.setIsUsingDbConnection(Thread.currentThread(	).getName(),false);
					e.printStackTrace();
					if(e instanceof InterruptedException){
						if(5 >= TraceServiceImpl.getCurrentLevel()){
                            traceService.trace(5, -1, "DbAccessServiceImpl.java", "run()", "DBHB: Continuing after" +
                                                 " InterruptedException="+e.getMessage(), traceContext);
                        }
					}else {
						if(5 >= TraceServiceImpl.getCurrentLevel()){
                            traceService.trace(5, -1, "DbAccessServiceImpl.java", "run()", "DBHB: Exception="+e.getMessage(), traceContext);
                        }
					}
				}
				
				try{
					if(-1 >= TraceServiceImpl.getCurrentLevel()){
                        traceService.trace(0, 0, "DbAccessServiceImpl.java", "run()", "DBHB: going to sleep for " + dbMonitorWaitTime +" s", traceContext);
                    }
					Thread.sleep(dbMonitorWaitTime*1000);
				}
				catch(Exception ax){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
                        ax.printStackTrace();
                        traceService.trace(5, -1, "DbAccessServiceImpl.java", "run()", "DBHB: Exception="+ax.getMessage(), traceContext);
                    }
				}//catch
				
			}//while
	}//run

	
	private HashMap prepareHashMap(int index) throws InitializationFailedException {
		if(this.queryMap!=null){
			return this.queryMap;
		}
		DbConnectionManager mgr = cmgArray[index];
		if( null == mgr)
		{
			throw new InitializationFailedException("Connection Manager is NULL");
		}
		Statement stmt = null;
		ResultSet rs = null;
		HashMap hashMap = new HashMap();

        Connection hashMapConnection=null;
		/*
		 * Prepare the query map 
		 */
		try{
			hashMapConnection = mgr.checkOut(0);
			stmt = hashMapConnection.createStatement();
			rs = stmt.executeQuery("SELECT * FROM PREPAREDSTATEMENT");
			while(rs.next()){
				String key = rs.getString("KEY_NAME");
				String value = rs.getString("VALUE_NAME");
				hashMap.put(key.trim(), value.trim());
			}
			stmt.close();
			mgr.checkIn(hashMapConnection);
		
		}catch(Exception sx){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
                sx.printStackTrace();
                if(traceService != null)
                {
                    traceService.trace(5, -1, "DbAccessServiceImpl.java", "prepareHashMap", "Exception="+sx.getMessage(), traceContext);
                }
            }
			throw new InitializationFailedException("HashMap could not be initialized");
		}finally{
			try{stmt.close();}catch(Exception ez){}
				try{
				mgr.checkIn(hashMapConnection);
			}catch(Exception ee){}
				
				
		} 
		return hashMap;
	}

	public ResultSet executeParamQuery(String queryID,Object[] parameters,int[] sqlTypes, 
										int timeOut) throws ResourceNotAvailableException,DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Entering");
		}
	 	DbConnectionManager cmg=null;
	 	int currentIndex = -1;
		for(int j=0;j<NUMBER_OF_DBS;j++)
		{
			if(cmgArray[j].getState() == 2)
			{
				cmg = cmgArray[j];
				currentIndex = j;
				break;
			}
			else if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "NOT CONNECTED :: DB index "+j );
			
		}
		if (cmg==null)  {
			if (this.dataGuardConfig) {
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Throwing DbException [Please try after sometime.]");
				throw new DbException(20799, "Please try after sometime.");
			} else {
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "cmg is NULL. Throwing DbException [None of the dbs are active]");
				throw new DbException("None of the dbs are active"); 
			}
		}
		Connection con 			= null;
		PreparedStatement ps 	= null;
		ResultSet rs 			=null;
		String valueString		=null;
		//To check for DB Querry success or failure
		//-1 == FAILED, 0 == PASSED
		int checkValue = 0;
	try {		
		con = cmg.checkOut(timeOut);
		
		if(queryMap.containsKey(queryID))
		{				
			valueString = (String)queryMap.get(queryID);
			this.setIsUsingDbConnection(Thread.currentThread().getName(),true);
			ps=con.prepareStatement(valueString);
			
			if((parameters!=null)&&(sqlTypes!=null))
			{
				if((parameters.length>0)&&(sqlTypes.length>0))
				{
					for(int i=0;i<parameters.length;i++)
					{
						if(parameters[i]!=null) ps.setObject(i+1, parameters[i], sqlTypes[i] );
					}
				}//if
			} //if
			
			rs=ps.executeQuery();						
			this.setIsUsingDbConnection(Thread.currentThread().getName(),false);
		}
		else
		{
			if(5 >= TraceServiceImpl.getCurrentLevel()){
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Throwing DbException [Query String Key " + queryID + " not found]");
            }
			throw new DbException("Query String Key not found");
		}
	}
	catch(SQLException e1)
	{
		if(5 >= TraceServiceImpl.getCurrentLevel()){
            traceService.trace(5, -1, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "SQLException="+e1.getMessage(), traceContext);
        }
		int errcode = e1.getErrorCode();
		if(checkErr(errcode))
		{
			try {
				this.setIsUsingDbConnection(Thread.currentThread().getName(),true);
				this.tryReconnect(cmg);					
				this.setIsUsingDbConnection(Thread.currentThread().getName(),false);
			
				cmg = cmgArray[currentIndex];
				
				if(cmg == null){
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				con = cmg.checkOut(timeOut);
				checkValue=0;
				if(queryMap.containsKey(queryID))
				{
					valueString = (String)queryMap.get(queryID);
					ps=con.prepareStatement(valueString);			
					if(parameters!=null&&sqlTypes!=null)
					{
						if(parameters.length>0&&sqlTypes.length>0)
						{
							for(int i=0;i<parameters.length;i++)
							{
								if(parameters[i]!=null) ps.setObject(i+1, parameters[i], sqlTypes[i] );
							}
						}//if
					} //if			
					rs=ps.executeQuery();						
					checkValue=0;				
				}
				else
				{
					if(5 >= TraceServiceImpl.getCurrentLevel()){
                        traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Throwing DbException [Query String Key " + queryID + " not found]");
                    }
					throw new DbException("Query String Key not found");
				}
			}
			catch(Exception x)
			{
				if(5 >= TraceServiceImpl.getCurrentLevel()){
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Encountered Exception ["+x.getMessage()+"] calling" +
                                         " executeParamQuery after reconnect attempt." +
                                         "Throwing DbException [Error calling executeParamQuery]");
                }
				throw new DbException("Error calling executeParamQuery");
			}
		}else checkValue=-1;
	}
	catch(Exception ex)
	{
		ex.printStackTrace();
		this.setIsUsingDbConnection(Thread.currentThread().getName(),false);
		if(5 >= TraceServiceImpl.getCurrentLevel()){
            ex.printStackTrace();
            traceService.trace(5, -1, "DbAccessServiceImpl.java", "executeParamQuery(String , Object[] ,int[],int)", "Exception="+ex.getMessage(), traceContext);
        }
		checkValue=-1;
	}
	finally
	{		
		cmg.checkIn(con);
		if(checkValue==-1)
		{
			releaseStatement(ps);
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "executeParamQuery(String , Object[] ,int[],int)", "Throwing DbException [Statement String wrong]", traceContext );
			throw new DbException("Statement String wrong");
		}
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],int)", "Exiting");
		}
		return rs;
	}//finally
}//executeParamQuery	
	
	
	
	public ResultSet executeParamQuery(String queryID,Object[] parameters,int[] sqlTypes) 
							throws ResourceNotAvailableException,DbException{
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[])", "Entering");
		}
		ResultSet rs = this.executeParamQuery(queryID,parameters,sqlTypes,0);
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[])", "Exiting");
		}
		return rs;
	}


	public ResultSet executeParamQuery(String queryID,Object[] parameters,int[] sqlTypes,DbTransactionContext trans) throws DbException{
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "Entering");
		}
		DbConnectionManager cmg = null;
		for(int j=0;j<NUMBER_OF_DBS;j++)
		{
			if(cmgArray[j].getState() == 2)
			{
				cmg = cmgArray[j];
				break;	
			}
			else if(0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "NOT CONNECTED :: DB index "+j );
				
		}
		if (cmg==null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "cmg is null. Throwing DbException [None of the dbs are active]");
			throw new DbException("None of the dbs are active");
		}
		ResultSet rs=null;
		Connection con = null;
		PreparedStatement ps = null;
		String valueString = null;
		try {
			con = trans.getConnection();
			if(queryMap.containsKey(queryID)){				
				valueString = (String)queryMap.get(queryID);
				ps=con.prepareStatement(valueString);							
				if(parameters!=null&&sqlTypes!=null)
				{
					if(parameters.length>0&&sqlTypes.length>0)
					{
						for(int i=0;i<parameters.length;i++)
						{
							ps.setObject(i+1, parameters[i], sqlTypes[i] );
						}
					}//if
				} //if			
				rs=ps.executeQuery();
			}
			else
			{
				if(5 >= TraceServiceImpl.getCurrentLevel()){
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "Throwing DbException [Query String Key " + queryID + " not found]");
                }
				throw new DbException("Query String Key not found");
			}
			
		}
		catch(SQLException e1){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
                traceService.trace(5, -1, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "SQLException="+e1.getMessage(), traceContext);
            }
			int errcode = e1.getErrorCode();
			if(checkErr(errcode)){
				try {
					this.setIsUsingDbConnection(Thread.currentThread().getName(),true);
					this.tryReconnect(trans.getConnectionManager(con));
					this.setIsUsingDbConnection(Thread.currentThread().getName(),false);
				}catch(Exception a){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "Exception encountered Msg[" + a.getMessage() + "]. " +
								"Error calling executeParamQuery.");
					}
					throw new DbException("Error calling executeParamQuery");
				}
				if (this.dataGuardConfig) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799, "Please try again.");
				}
				
			}
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "Throwing DbException [Statement String wrong]");
			throw new DbException("Statement String wrong");   
			
		}
		catch(Exception ex ){
			ex.printStackTrace();
			if(5 >= TraceServiceImpl.getCurrentLevel()){
                traceService.trace(5, -1, "DbAccessServiceImpl.java", "executeParamQuery(String,Object[],int[],DbTransactionContext)", "Exception="+ex.getMessage() + " Throwing DBException[Statement String wrong]", traceContext);
            }
			throw new DbException("Statement String wrong");   
		} 
		return rs;
	}
	
	@Override
	public ResultSet executeIParamQuery(String query, Object[] params, int[] 
		paramTypes,DbTransactionContext transContext) throws DbException {
			
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","Entering");
		}
		
		DbConnectionManager cmg=null;
		
		for(int j=0; j<NUMBER_OF_DBS; j++){
			if(cmgArray[j].getState() == 2){
				cmg = cmgArray[j];
				break;
			}
			
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,-1,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","NOT CONNECTED :: DB index "+j);
			}
		}
		
		if(cmg==null) {
			if (dataGuardConfig) {
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","Throwing DbException [Please try after sometime.]");
				throw new DbException(20799, "Please try after sometime.");
			} else {
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","cmg is NULL. Throwing DbException [None of the dbs are active]");
				throw new DbException("None of the dbs are active");
			}
		}
		
		ResultSet rs = null;
		Connection con = null;
		PreparedStatement ps = null;
		String valueString = null;
		try {
			con = transContext.getConnection();
			
			valueString = query;
			setIsUsingDbConnection(Thread.currentThread().getName(),true);
			ps = con.prepareStatement(valueString);
			if(params != null && paramTypes != null && params.length > 0 && paramTypes.length>0) {
				for(int i=0; i<params.length; i++) {
					ps.setObject(i+1, params[i], paramTypes[i]);
				}
			}
			rs = ps.executeQuery();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
		}
		catch(SQLException e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","SQLException="+e.getMessage(),traceContext);
			}
			int errcode = e.getErrorCode();
			if(checkErr(errcode)){
				try{
					setIsUsingDbConnection(Thread.currentThread().getName(),true);
					tryReconnect(transContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(),false);
				}
				catch (Exception ex){
					ex.printStackTrace();
					if (ex instanceof InterruptedException) {
						if (5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","Continuing after InterruptedException="+ex.getMessage(),traceContext);
						}
						if (dataGuardConfig) {
							if (5 >= TraceServiceImpl.getCurrentLevel()) {
								traceService.trace(5,0,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","Error calling executeQuery after reconnect attempt. InterruptedException ["+ex.getMessage()+"]. Throwing DbException [Please try again.]");
							}
							throw new DbException(20799, "Please try again.");
						}
					}
					else if (5 >= TraceServiceImpl.getCurrentLevel()) {
					  traceService.trace(5,0,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","Encountered Exception ["+ex.getMessage()+"] in executeQuery reconnect. Throwing DbException [Error calling executeQuery]",traceContext);
					}
					throw new DbException("Error calling executeQuery");
				}
			
				if (dataGuardConfig) {
					traceService.trace(5,0,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799, "Please try again.");
				}
			}
			else if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","Encountered Non-Fatal SQLException="+e.getMessage()+"Throwing DbException [Statement String wrong]",traceContext);
			}
			throw new DbException("Statement String wrong");
		}
		catch(Exception e) {
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
			if (e instanceof InterruptedException) {
                if (5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","SID ["+transContext.getConnectionManager(con).getSid()+"]. Continuing after InterruptedException="+e.getMessage(),traceContext);
                }
                if (dataGuardConfig) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","throwing DbException [Please try again]",traceContext);
                    throw new DbException(20799, "Please try again.");
                }
            }
            else {
                traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","SID ["+transContext.getConnectionManager(con).getSid()+"]. Encountered Exception="+e.getMessage()+" executing executeQuery",traceContext);
            }
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeIParamQuery(String, Object[], int[], DbTransactionContext)","Encountered Exception="+e.getMessage()+"Throwing DbException [Statement String wrong]",traceContext);
			throw new DbException("Statement String wrong");
		}
		
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeIParamQuery(String,Object[],int[],DbTransactionContext)","Exiting");
		}
		return rs;
	}

	
	@Override
	public int executeBlobUpdate(String query, Object[] params, int[] paramTypes,DbTransactionContext transactionContext) throws DbException 
	{
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Entering");
		}
		
		DbConnectionManager cmg=null;
		
		for(int j=0; j<NUMBER_OF_DBS; j++){
			if(cmgArray[j].getState() == 2){
				cmg= cmgArray[j];
				break;
			}
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","NOT CONNECTED :: DB index "+j);
			}
		}
		
		if(cmg==null) {
			if (dataGuardConfig) {
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Please try after sometime.]");
				throw new DbException(20799, "Please try after sometime.");
			} else {
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","cmg is NULL. Throwing DbException [None of the dbs are active]");
				throw new DbException("None of the dbs are active");
			}
		}
		
		Connection con =null;
		PreparedStatement ps = null;
		String valueString = null;
		int retValue = 0;
		
			try {
				con = transactionContext.getConnection();
			 
			 setIsUsingDbConnection(Thread.currentThread().getName(),true);
		 	 ps = con.prepareStatement(query);
			 if(checkWriteStatus(con,transactionContext.getConnectionManager(con).getSid())) {
					incrementWriters();
				 } else {
					 setIsUsingDbConnection(Thread.currentThread().getName(),false);
					 if (dataGuardConfig) {
						 traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Database not writable at this time]");
						 throw new DbException("Database not writable at this time");
					 }
					 traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Please try after sometime.]");
					 throw new DbException("Database not writable at this time, try after some time ....");
				 }
		 
		 	if(params != null && paramTypes != null && params.length > 0 && paramTypes.length>0) {
		 		for(int i=0; i<params.length; i++) {
		 			if(params[i] != null) {
						//Blob values are passed as raw byte arrays.
		 				if(paramTypes[i] == java.sql.Types.BLOB) {
		 					ps.setObject(i+1, (byte[])params[i]);
						}
						else{
		 					ps.setObject(i+1, params[i], paramTypes[i]);
		 				}
					}
				}
		 	
		 	}
		 

		 	retValue = ps.executeUpdate();
		 	setIsUsingDbConnection(Thread.currentThread().getName(),false);
 		} catch(SQLException e) {
 			if (5 >= TraceServiceImpl.getCurrentLevel()) {
 				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SQLException="+e.getMessage(),traceContext);
 			}
 			int errcode = e.getErrorCode();
 			if(checkErr(errcode)){
 				try{
 					setIsUsingDbConnection(Thread.currentThread().getName(),true);
 					tryReconnect(transactionContext.getConnectionManager(con));
 					setIsUsingDbConnection(Thread.currentThread().getName(),false);
 				}
 				catch (Exception ex) {
					if (ex instanceof InterruptedException) {
						if (5 >= TraceServiceImpl.getCurrentLevel()) {
							traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Continuing after InterruptedException="+ex.getMessage(),traceContext);
						}
						if (dataGuardConfig) {
							traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","DataGuard Configuration. Throwing DbException [Please try again]");
							throw new DbException(20799, "Please try again.");
						}
					}
					else if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Exception ["+ex.getMessage()+"] encountered while performing Reconnect");
					}
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Error calling executeBlobUpdate]");
					}
					throw new DbException("Error calling executeBlobUpdate");
 				}
 				
 				if (dataGuardConfig) {
 					traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","DataGuard Configuration. Throwing DbException [Please try again]");
 					throw new DbException(20799, "Please try again.");
 				}
 			}
 			else {
 				traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Encountered Non-Fatal SQLException ["+e.getMessage()+"] calling ps.executeUpdate");
 			}
 			traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Statement String wrong], to roll back Xaction");
 			throw new DbException("Statement String wrong");
 		}
 		catch(DbException dbe){
			dbe.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
			traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException ["+dbe.getMessage()+"]");
			throw dbe;
		}
 		catch(Exception e){
			e.printStackTrace();
            setIsUsingDbConnection(Thread.currentThread().getName(),false);
            if (e instanceof InterruptedException) {
                if (5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SID ["+transactionContext.getConnectionManager(con).getSid()+"]. Continuing after InterruptedException="+e.getMessage(),traceContext);
                }
                if (dataGuardConfig) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","throwing DbException [Please try again]",traceContext);
                    throw new DbException(20799, "Please try again.");
                }
            }
            else {
                traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SID ["+transactionContext.getConnectionManager(con).getSid()+"]. Encountered Exception="+e.getMessage(),traceContext);
            }
            if (5 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Statement String Wrong]",traceContext);
            }
            throw new DbException("Statement String Wrong");
 		} finally {
 			decrementWriters();
 			releaseStatement(ps);
 		}
 		if(OPS) {

	 		if (0 >= TraceServiceImpl.getCurrentLevel()) {
	 			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Exiting");
	 		}
 			return retValue;
 		}
 		// Without OPS, the update is applied to the next database as well.
 		if(NUMBER_OF_DBS > 1) {
 	
		 try {

			 con = transactionContext.getNextConnection();
			 if(con == null)
			 {
			 
				if (0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Exiting");
				}
				 return retValue;
			 }

			setIsUsingDbConnection(Thread.currentThread().getName(),true);
			ps = con.prepareStatement(query);
			if(checkWriteStatus(con,transactionContext.getConnectionManager(con).getSid())) {
				incrementWriters();
			} else {
				setIsUsingDbConnection(Thread.currentThread().getName(),false);
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Database not writable at this time, try after some time ....]",traceContext);
				throw new DbException("Database not writable at this time, try after some time ....");
			}

			if(params != null && paramTypes != null && params.length > 0 && paramTypes.length>0) {
				for(int i=0; i<params.length; i++) {
					if(params[i] != null){
						//Blob values are passed as raw byte arrays.
						if(paramTypes[i] == java.sql.Types.BLOB) {
							ps.setObject(i+1, (byte[])params[i]);
						}
						else{
							ps.setObject(i+1, params[i], paramTypes[i]);
						}
					}
					
				}
			
			}
		

		retValue = ps.executeUpdate();
		setIsUsingDbConnection(Thread.currentThread().getName(),false);
 		} catch(SQLException e) {
 			if (5 >= TraceServiceImpl.getCurrentLevel()) {
 				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SID ["+transactionContext.getConnectionManager(con).getSid()+"]. SQLException="+e.getMessage(),traceContext);
 			}
 			int errcode = e.getErrorCode();
 			if(checkErr(errcode)){
 				try{
 					setIsUsingDbConnection(Thread.currentThread().getName(),true);
 					tryReconnect(transactionContext.getConnectionManager(con));
 					setIsUsingDbConnection(Thread.currentThread().getName(),false);
 				}
 				catch (Exception ex){
 					if (5 >= TraceServiceImpl.getCurrentLevel()) {
 						traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Error calling executeBlobUpdate reconnect attempt. Throwing DbException [Error calling executeBlobUpdate]");
 					}
 					throw new DbException("Error calling executeBlobUpdate");
 				}
 			}
 			traceService.trace(5,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Error calling executeBlobUpdate reconnect attempt. Throwing DbException [Statement String wrong]");
 			throw new DbException("Statement String wrong");
 		}
 		catch(DbException dbe){
			dbe.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
 			if (5 >= TraceServiceImpl.getCurrentLevel()) {
 				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Encountered DbException ["+dbe.getMessage()+"]. Throwing DbException",traceContext);
 			}
			throw dbe;
		}
 		catch(Exception e){
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
            if (e instanceof InterruptedException) {
                if (5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SID ["+transactionContext.getConnectionManager(con).getSid()+"]. Continuing after InterruptedException="+e.getMessage(),traceContext);
                }
                if (dataGuardConfig) {
                    traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","throwing DbException [Please try again]",traceContext);
                    throw new DbException(20799, "Please try again.");
                }
            }
            else {
                traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","SID ["+transactionContext.getConnectionManager(con).getSid()+"]. Encountered Exception="+e.getMessage(),traceContext);
            }
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Encountered Exception="+e.getMessage()+"Throwing DbException [Statement String Wrong]",traceContext);
			}
			throw new DbException("Statement String Wrong");
		} finally {
			decrementWriters();
			releaseStatement(ps);
		}
		}
 	
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],DbTransactionContext)","Exiting");
		}
 		return retValue;
	}

	
	@Override
	public int executeBlobUpdate(String query, Object[] params, int[] paramTypes) throws ResourceNotAvailableException, DbException
	{
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[])","Entering");
		}
		
		int retValue =  this.executeBlobUpdate(query,params,paramTypes,0);
		
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[])","Exiting");
		}
			
		return retValue;
	}
		
	@Override
	public int executeBlobUpdate(String query, Object[] params, int[] paramTypes,int timeOut)
	throws ResourceNotAvailableException, DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[], int)","Entering"); 	
		DbConnectionManager cmg = null;
		int currentIndex = -1;
		Connection con = null;
		int retValue = 0;
		int checkValue = -1;
		PreparedStatement ps = null;
		for(int j=0;j < NUMBER_OF_DBS; j++)
		{
		// state 2: connection manager is connected
		if(cmgArray[j].getState() != 2)
		{
			if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[], int)","NOT CONNECTED :: DB index "+ j); 	
			continue;
		}

		  cmg = cmgArray[j];
		  currentIndex = j;
		  con = cmg.checkOut(timeOut);
		  try
		 {
			if(!checkWriteStatus(con, cmg.getSid())) {
			   traceService.trace(5,0,"DbAccessServiceImpl.java", "executeBlobUpdate(String,Object[],int[],int)","Write status is false. Throwing DbException [Database not writable at this time, try after some time]");
			   throw new DbException("Database not writable at this time, try after some time ....");
			}

			incrementWriters();
		   ps = con.prepareStatement(query);
		    if(params !=null && paramTypes!=null) {
			if(params.length >0 && paramTypes.length > 0) {
			for ( int i = 0; i < params.length; i++) {
			   if(params[i] == null) 
				continue;
			   if(paramTypes[i] == Types.BLOB) {
				  ps.setObject(i+1,(byte[])params[i]);
				} else {
		   		  ps.setObject(i+1,params[i],paramTypes[i]);
				}
				  } // end for loop for number of parameters
				}
			}

			retValue = ps.executeUpdate();
			checkValue = 0;
		} catch(SQLException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],int)","SQLException="+e.getMessage(),traceContext);
		int errcode = e.getErrorCode();
		if(checkErr(errcode)) {
		try {
			setIsUsingDbConnection(Thread.currentThread().getName(), true);	
			tryReconnect(cmg);
			setIsUsingDbConnection(Thread.currentThread().getName(), false);	
		} catch (Exception ex) {
			ex.printStackTrace();
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[],int)","Exception in executeBlobUpdate reconnect "+ex.getMessage());
		}
		if(DbAccessServiceImpl.dataGuardConfig) {
		traceService.trace(5,0,"DbAccessServiceImpl.java", "executeBlobUpdate(String,Object[],int[],int)","DataGuard Configuration. Throwing DbException [Please try again]");
		throw new DbException(20799,"Please try again.");
		}
		} else {
		traceService.trace(5,0,"DbAccessServiceImpl.java", "executeBlobUpdate(String,Object[],int[],int)","NonFatal DBException encountered");
		}

		} catch(DbException dbe) {
	               if(5 >= TraceServiceImpl.getCurrentLevel())
		        traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String, Object[],int [],int)","Encountered DbException. Throwing DbException [Error occured while updating]",traceContext);
                	throw dbe;
		} catch(Exception e) {
		if(5 >= TraceServiceImpl.getCurrentLevel()) {
		 	e.printStackTrace();
		 	traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String, Object[],int [],int)","Exception="+e.getMessage(),traceContext);
		}
		} finally {
		decrementWriters();		
		cmg.checkIn(con);
		releaseStatement(ps);
		}
		if(OPS) break;
		} // for loop

		if(checkValue == -1) {
				if(5 >= TraceServiceImpl.getCurrentLevel())
		        	traceService.trace(5,-1,"DbAccessServiceImpl.java","executeBlobUpdate(String, Object[],int [],int)","Throwing DbException [Error occured while updating]",traceContext);
			throw new DbException("Error occured while updating.");
		}
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeBlobUpdate(String,Object[],int[], int)","Entering"); 	
		return retValue;
	} 

	@Override
	public int executeParamUpdate(String queryID,Object[] params,int[] paramTypes,int timeOut)
	throws ResourceNotAvailableException, DbException	
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],int)","Entering"); 	
		DbConnectionManager cmg = null;
		int currentIndex = -1;
		Connection con = null;
		int retValue = 0;
		int checkValue = -1;
		String valueString = null;
		PreparedStatement ps = null;
		for(int j=0;j<NUMBER_OF_DBS;j++)
		{
		if(cmgArray[j].getState() != 2)
		{
			if(0 >= TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],int)","NOT CONNECTED :: DB index "+ j); 	
			continue;
		}

	 	cmg = cmgArray[j];
		currentIndex = j;
		con = cmg.checkOut(timeOut);
		  try
		 {
			if(!checkWriteStatus(con, cmg.getSid())) {
			   traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],int)","Write status is false. Throwing DbException [Database not writable at this time, try after some time]");
			   throw new DbException("Database not writable at this time, try after some time ....");
			}
			incrementWriters();
			if(!queryMap.containsKey(queryID)) {
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],int)","Throwing DbException [Query string Key "+queryID+" not found]");
				throw new DbException("Query string Key not found");
			}
			valueString =(String) queryMap.get(queryID);
			ps = con.prepareStatement(valueString);
		       if(params != null && paramTypes != null) {	
			  if(params.length > 0 && paramTypes.length > 0) {
				   for ( int i = 0; i < params.length; i++) {
					  if(params[i] == null) 
						continue;
				 	  if(paramTypes[i] == Types.VARBINARY) {
				   		ps.setBytes(i+1,(byte[])params[i]);
				 	  } else {
		   		  	  ps.setObject(i+1,params[i],paramTypes[i]);
					 }
				  }//end of for loop
			     }
			}

			retValue = ps.executeUpdate();
			checkValue = 0;
		} catch(SQLException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String, Object[],int [],int)","SQLException="+e.getMessage(),traceContext);
		int errcode = e.getErrorCode();
		if(checkErr(errcode)) {
		try {
			setIsUsingDbConnection(Thread.currentThread().getName(), true);	
			tryReconnect(cmg);
			setIsUsingDbConnection(Thread.currentThread().getName(), false);	
		} catch (Exception ex) {
			ex.printStackTrace();
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String, Object[],int [],int)","Exception in executeUpdate reconnect "+ex.getMessage());
		}
		if(DbAccessServiceImpl.dataGuardConfig) {
		traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String, Object[],int [],int)","DataGuard Configuration. Throwing DbException [Please try again]");
		throw new DbException(20799,"Please try again.");
		}
		} else {
		traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String, Object[],int [],int)","NonFatal DBException encountered");
		}

		} catch(DbException dbe) {
		if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String, Object[],int [],int)","Encountered DbException="+dbe.getMessage() +"Throwing DbException",traceContext);
		throw dbe;
		} catch(Exception e) {
		 	e.printStackTrace();
		if(5 >= TraceServiceImpl.getCurrentLevel())
		 	traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String, Object[],int [],int)","Exception="+e.getMessage(),traceContext);
		} finally {
			decrementWriters();		
			cmg.checkIn(con);
			releaseStatement(ps);
		}
		 if(OPS) break;
		}//for loop

		if(checkValue == -1) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String, Object[],int [],int)","Throwing DbException [Error occured while updating]",traceContext);
			throw new DbException("Error occured while updating.");
		} 
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],int)","Exiting"); 	
		return retValue;
	}

	@Override
	public int executeParamUpdate(String queryID,Object[] params,int[] paramTypes)
	throws ResourceNotAvailableException, DbException	
	{

		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[])","Exiting"); 	
		int retValue = executeParamUpdate(queryID,params,paramTypes,0);
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[])","Exiting"); 	
		return retValue;

	}

	@Override
	public int executeParamUpdate(String queryID,Object[] params,int[] paramTypes,DbTransactionContext transactionContext)
	throws DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Entering"); 	
		Connection con = null;
		PreparedStatement ps = null;
		String valueString = null;
		int retValue = 0;
		DbConnectionManager cmg = null;
		for(int j=0; j<NUMBER_OF_DBS; j++)
		{
		if(cmgArray[j].getState() == 2)
		{
			cmg = cmgArray[j];
			break;
		}
		else 
			if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","NOT CONNECTED :: DB index "+ j); 	
		}

		if(cmg == null)	
		{
			traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],DbTransactionContext)","cmg is NULL. Throwing DbException [None of the dbs are active]");
			throw new DbException("None of the dbs are active");
		}
		 if(!queryMap.containsKey(queryID))
		   {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Query string Key "+queryID+" not found]");
           		throw new DbException("Query string Key not found");
		   }
		  try
		  {
			con = transactionContext.getConnection();
			valueString = (String) queryMap.get(queryID);
			if(!checkWriteStatus(con, transactionContext.getConnectionManager(con).getSid())) {
			   traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],DbTransactionContext)","Write status is false. Throwing DbException [Database not writable at this time, try after some time]");
			   throw new DbException("Database not writable at this time, try after some time ....");
			}
			incrementWriters();
			ps = con.prepareStatement(valueString);
			if(params != null && paramTypes != null) {
			  if(params.length > 0 && paramTypes.length > 0) {
				   for ( int i = 0; i < params.length; i++) {
					  if(params[i] == null) 
					 	continue;
		   		  	  ps.setObject(i+1,params[i],paramTypes[i]);
				  }
			     }
			}

			retValue = ps.executeUpdate();
		} catch(SQLException e) 
		{
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","SQLException="+e.getMessage(),traceContext);
		int errcode = e.getErrorCode();
		if(checkErr(errcode)) {
		try {
			setIsUsingDbConnection(Thread.currentThread().getName(), true);	
			tryReconnect(transactionContext.getConnectionManager(con));
			setIsUsingDbConnection(Thread.currentThread().getName(), false);	

		} catch(Exception ex) {
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Error calling executeParamUpdate after reconnect attempt. Throwing DbException [Error calling executeParamUpdate]");
			throw new DbException("Error calling executeParamUpdate");
		}
		if(DbAccessServiceImpl.dataGuardConfig) {
		traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],DbTransactionContext)","DataGuard Configuration. Throwing DbException [Please try again]");
		throw new DbException(20799,"Please try again.");
		}
		} 
		if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Encountered SQLException="+e.getMessage()+"Throwing DbException[Statement String Wrong]",traceContext);
			throw new DbException("Statement String wrong");
		} catch(DbException dbe) {
		if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Encountered DbException="+dbe.getMessage()+"ReThrowing DbException",traceContext);
		throw dbe;
		} catch(Exception e) {
		if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Encountered Exception="+e.getMessage()+"Throwing DbException[Statement String Wrong]",traceContext);
			throw new DbException("Statement String Wrong");
		} finally {
			decrementWriters();
			releaseStatement(ps);
		}
		 if(OPS)
		  {
			return retValue;
		  }

	        if(NUMBER_OF_DBS > 1) {
				try {
					con = transactionContext.getNextConnection();
					if(con == null) 
					return retValue;
					valueString = (String) queryMap.get(queryID);
					if(!checkWriteStatus(con, transactionContext.getConnectionManager(con).getSid())) {
			   			traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],DbTransactionContext)","Write status is false. Throwing DbException [Database not writable at this time, try after some time]");
						throw new DbException("Database not writable at this time, try after some time ....");
					}
					incrementWriters();
					ps = con.prepareStatement(valueString);
					if(params !=null && paramTypes!=null) {
			  			if(params.length > 0 && paramTypes.length > 0) {
				   			for ( int i = 0; i < params.length; i++) {
					  			if(params[i] == null) 
					 			continue;
		   		  	  			ps.setObject(i+1,params[i],paramTypes[i]);
				  			}
			     			}
					}
					retValue = ps.executeUpdate();
				} catch(SQLException e) 
				{
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","SQLException="+e.getMessage(),traceContext);
				int errcode = e.getErrorCode();
				if(checkErr(errcode)) {
				try {
					setIsUsingDbConnection(Thread.currentThread().getName(), true);	
					tryReconnect(transactionContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(), false);	
				} catch(Exception ex) {
					if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Error calling executeUpdate after reconnect attempt. Throwing DbException [Error calling executeUpdate]");
					throw new DbException("Error calling executeUpdate");
				}
				if(DbAccessServiceImpl.dataGuardConfig) {
				traceService.trace(5,0,"DbAccessServiceImpl.java", "executeParamUpdate(String,Object[],int[],DbTransactionContext)","DataGuard Configuration. Throwing DbException [Please try again]");
				throw new DbException(20799,"Please try again.");
				}
				} 
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5,0,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Throwing DbException [Statement String wrong]");
				throw new DbException("Statement String wrong");
				} catch(DbException dbe) {
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Encountered DbException="+dbe.getMessage()+"Throwing DbException",traceContext);
				throw dbe;
				} catch(Exception e) {
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Encountered Exception="+e.getMessage()+"Throwing DbException [Statement String Wrong]",traceContext);
					throw new DbException("Statement String Wrong");
				} finally {
				decrementWriters();
				releaseStatement(ps);
				}
			}
			if(0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0,-1,"DbAccessServiceImpl.java","executeParamUpdate(String,Object[],int[],DbTransactionContext)","Exiting"); 	
		return retValue;
	}

	// Prepared statement
    @Override
    @SuppressWarnings("resource")
	public int executeIParamUpdate(String query, Object[] params, int[] paramTypes, DbTransactionContext transactionContext) throws DbException {			
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "DbAccessServiceImpl.java", "executeIParamUpdate(String,Object[],int[],DbTransactionContext)", "Entering");
		
		int j;
		Connection con = null;
		PreparedStatement ps = null;
		int retValue = 0;
		String valueString = null;
		DbConnectionManager cmg=null;
		
		for(j=0; j<NUMBER_OF_DBS; j++)
		{
			if( cmgArray[j].getState() == 2 )
			{
				cmg=cmgArray[j];
				break;
			}
			if(0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "DbAccessServiceImpl.java", "executeIParamUpdate(String,Object[],int[],DbTransactionContext)","NOT CONNECTED :: DB index "+j);	
		}

		if( cmg == null )
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeIParamUpdate(String,Object[],int[],DbTransactionContext)","None of the dbs are active");

			throw new DbException("None of the dbs are active");
		}
    
		try {
			con = transactionContext.getConnection();
			valueString = query;
			
			if (checkWriteStatus(con, transactionContext.getConnectionManager(con).getSid()) == true) 
			{
				incrementWriters();
				setIsUsingDbConnection(Thread.currentThread().getName(), true);
				
				ps = con.prepareStatement(valueString);
			
				if((params != null && paramTypes != null) && (params.length > 0) && (paramTypes.length > 0))
				{
					for(int i = 0; i < params.length; i++)
					{
						ps.setObject(i+1, params[i], paramTypes[i]);
					}
				}
				
				retValue = ps.executeUpdate();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			} 
			else 
			{
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeIParamUpdate(String,Object[],int[],DbTransactionContext)","Write status is false. Throwing DbException [Database not writable at this time, try after some time]");
				throw new DbException("Database not writable at this time, try after some time ....");
			}
				
		} catch (SQLException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5, -1, "DbAccessServiceImpl.java","executeIParamUpdate(String,Object[],int[],DbTransactionContext)", "SQLException="+e.getMessage(), traceContext);
			}
			int errcode = e.getErrorCode();
			 
			if (checkErr(errcode)) {
				try {
					setIsUsingDbConnection(Thread.currentThread().getName(), true);
					tryReconnect(transactionContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(), false);
				} 
				catch(Exception ex) 
				{
					if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, 0, "DbAccessServiceImpl.java","executeIParamUpdate(String,Object[],int[],DbTransactionContext)","Encountered Exception ["+ex.getMessage()+"] calling executeParamUpdate after reconnect attempt. Throwing DbException [Error calling executeUpdate]");
					throw new DbException("Error calling executeParamUpdate");
				}

				if( dataGuardConfig )
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java","executeIParamUpdate(String,Object[],int[],DbTransactionContext)", "DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799,"Please try again.");
				}
			}
			
			throw new DbException("Statement String wrong");
		} catch( DbException dbe ){
			dbe.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(), false);			
			if(5 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(5, -1, "DbAccessServiceImpl.java","executeIParamUpdate(String,Object[],int[],DbTransactionContext)", "Encountered DbException="+dbe.getMessage()+"Throwing DbException", traceContext);			
			}
			throw dbe;			
		} catch( Exception e ) {
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			if(5 >= TraceServiceImpl.getCurrentLevel()) 
			{
				traceService.trace(5, -1, "DbAccessServiceImpl.java","executeIParamUpdate(String,Object[],int[],DbTransactionContext)", "Encountered Exception="+e.getMessage()+"Throwing DbException [Statement String Wrong]", traceContext);
			}
			throw new DbException("Statement String Wrong");
		}
		finally 
		{
			decrementWriters();
			releaseStatement(ps);
		}

		if( OPS )
		{
			if(0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "DbAccessServiceImpl.java", "executeIParamUpdate(String,Object[],int[],DbTransactionContext)","OPS is true. Exiting");

			return retValue;
		}
		
		// Without OPS, repeat the update on the next database
		try {
			con = transactionContext.getNextConnection();			
			if (con == null) 
			{
				if(5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, -1, "DbAccessServiceImpl.java","executeIParamUpdate(String,Object[],int[],DbTransactionContext)","getNextConnection() returned NULL. Exiting");
				return retValue;
			}

			valueString = query;
			if (checkWriteStatus(con, transactionContext.getConnectionManager(con).getSid()) == true) 
			{
				incrementWriters();
				setIsUsingDbConnection(Thread.currentThread().getName(), true);
				ps = con.prepareStatement(valueString);
			
				if((params != null && paramTypes != null) && (params.length > 0) && (paramTypes.length > 0))
				{
					for(int i = 0; i < params.length; i++)
					{
						ps.setObject(i+1, params[i], paramTypes[i]);
					}
				}
				
				retValue = ps.executeUpdate();
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
			} 
			else 
			{
			    setIsUsingDbConnection(Thread.currentThread().getName(), false);
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeIParamUpdate(String,Object[],int[],DbTransactionContext)","Write status is false. Throwing DbException [Database not writable at this time, try after some time]");
				throw new DbException("Database not writable at this time, try after some time ....");
			}
			
		} catch (SQLException e) {
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5, -1, "DbAccessServiceImpl.java","executeIParamUpdate(String,Object[],int[],DbTransactionContext)", "SQLException="+e.getMessage(), traceContext);
			}
			int errcode = e.getErrorCode();
			if (checkErr(errcode)) {
				try {
					setIsUsingDbConnection(Thread.currentThread().getName(), true);
					tryReconnect(transactionContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(), false);
				} 
				catch(Exception ex) 
				{
					if(5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, 0, "DbAccessServiceImpl.java","executeIParamUpdate(String,Object[],int[],DbTransactionContext)","Exception encountered calling executeUpdate after reconnect attempt. Throwing DbException [Error calling executeUpdate]");
					throw new DbException("Error calling executeUpdate");
				}

				if( dataGuardConfig )
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java","executeIParamUpdate(String,Object[],int[],DbTransactionContext)", "DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799,"Please try again.");
				}
			}
			throw new DbException("Statement String wrong");
		} catch( DbException dbe ){
			dbe.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			throw dbe;
		} catch( Exception e ) {
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			if(5 >= TraceServiceImpl.getCurrentLevel()) 
			{
				traceService.trace(5, -1, "DbAccessServiceImpl.java","executeIParamUpdate(String,Object[],int[],DbTransactionContext)", "Encountered Exception="+e.getMessage()+"Throwing DbException [Statement String Wrong]", traceContext);
			}
			throw new DbException("Statement String Wrong");
		}
		finally 
		{
			decrementWriters();
			releaseStatement(ps);
		}
		
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "DbAccessServiceImpl.java", "executeIParamUpdate(String,Object[],int[],DbTransactionContext)","Exiting");
		return retValue;
	}

	@Override
	public void releaseResultSet(ResultSet rs) 
    {
        setIsUsingDbConnection(Thread.currentThread().getName(), true);
		try 
		{
			if (rs != null) 
			{
			    rs.getStatement().close();
			    rs.close();
            }
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(), false);
			traceService.trace(5, -1, "DbAccessServiceImpl.java","releaseResultSet", "Error in releasing ResultSet object Exception ="+e.getMessage(), traceContext);
        }
    }
    
    @Override
    public void releaseStatement(Statement stmt) 
    {
            setIsUsingDbConnection(Thread.currentThread().getName(), true);
    		try {
    			if (stmt != null) {
    			    stmt.close();
                }
                setIsUsingDbConnection(Thread.currentThread().getName(), false);
    		} catch (Exception e) 
    		{
                setIsUsingDbConnection(Thread.currentThread().getName(), false);
				e.printStackTrace();	 
                traceService.trace(5, -1, "DbAccessServiceImpl.java","releaseStatement", "Error in releasing Statement object Exception ="+e.getMessage(), traceContext);			
            }
    }    
    
    
    
    public void cleanAllResources() {

        stopDBMonitor = true;
            
        try {
            hbThread.interrupt();
        } catch(Exception e) {
			e.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java","cleanAllResources", "Exception while interrupting the DBHB thread. Exception ="+e.getMessage(), traceContext);	
        }

        int primaryStatus = 0;
        
        for(int j=0;j<NUMBER_OF_DBS;j++)
        {
            cmgArray[j].cleanAllResources();    
            queryMap = null;
        
            if(0 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(0, 0, "DbAccessServiceImpl.java","cleanAllResources", "Calling shutdown on Oci Iface");
            }
        
            //notify
            _statusCallbackRepository.notifyDbStatus(new DbStatusCallbackInfo(cmgArray[j].getSid(),1,primaryStatus));
            primaryStatus = 1;
            cmgArray[j] = null;
        }
    }

    
    public synchronized void tryReconnect(DbConnectionManager cmg, boolean zapFlag) {
        this.tryReconnect(cmg,zapFlag,false);
    }
    
    public synchronized void tryReconnect(DbConnectionManager cmg, boolean zapFlag, boolean startupFlag) {
        
        traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","IN : SID = "+cmg.getSid()+", ZAP Flag = "+zapFlag+" startUpFlag="+startupFlag+" Caller Stack Trace = ");
        new Throwable().printStackTrace();
                
        writeToPeer = 0;
        
        //Continue only if there is no DbReconnectThread running for this DbConnectionManager AND
        //the thread calling this method is NOT USING a Database connection.
        //A thread that is using a DB resource should not be the one to re-establish the connection.
        
        if (DbReconnectThread.isReconnectThreadFor(cmg) == false && getIsUsingDbConnection(Thread.currentThread().getName()) == false) {
            
            String failoverSid = null;
            failedSid = cmg.getSid();
            
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","Failed Database SID ["+failedSid+"]");
            if( cmg.getState() != 1 ) cmg.setState(0);
            
            if( dataGuardConfig == true )
            {
                
                if( db_sid_sec.equals("_NOT_USED_") )
                {

                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","SLEE is EXITING since the PRIMARY database became unavailable and STANDBY DATABASE SID for the DATA_GUARD configuration is not defined to perform the FAILOVER");
                    System.exit(1);
                }
                else
                {
                    if( cmg.getSid().equals(db_sid_sec) )
                    {
                        failoverSid = new String(db_sid);
                        cmg.setUrl(url);
                    }
                    else
                    {
                        failoverSid = new String(db_sid_sec);
                        cmg.setUrl(url_sec);
                    }
                    cmg.setSid(failoverSid);
                }
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","New DB reconnect SID <"+cmg.getSid()+"> and New reconnect URL <"+cmg.getURL()+">");
            }
            else
            {
                try
                {
                    // getPeerDb() throws ResourceNotAvailableException
                    // if the Peer DB is not available. Outside startup
                    // no DB is left then, and the SLEE exits.
                    getPeerDb(cmg);
                }
                catch( ResourceNotAvailableException rnex)
                {
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","Current DB="+cmg.getSid()+".Peer DB not available");
                    if( !startupFlag )
                    {
                        traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","ONLY Surviving DB "+cmg.getSid()+" left. Not firing ZAP or Reconnect on it.");					            	
                        traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","SLEE is EXITING as no DB is available");
                        System.exit(1);					            
                    }
                    else
                    {
                        traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","DB Startup case. Seems No DB available. Trying reconnect for "+cmg.getSid());					            
                    }
                }
            }
            
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","going for FIRST instanceFor New DB reconnect SID <"+cmg.getSid()+"> and New reconnect URL <"+cmg.getURL()+">");				
            DbReconnectThread.instanceFor(cmg, this, zapFlag);
            
            try
            {
                if( dataGuardConfig == true )
                {
                    Thread.sleep(dgBetweenthrdWait*1000);
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","going for SECOND instanceFor in case of DATAGUARD New DB reconnect SID <"+cmg.getSid()+"> and New reconnect URL <"+cmg.getURL()+">");				
                    DbReconnectThread.instanceFor(cmg, this, zapFlag);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                if(5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5, 0, "DbAccessServiceImpl.java","tryReconnect(DbConnectionManager, boolean, boolean)", "Exception in dgBetweenthrdWait wait condition ["+e.getMessage()+"]");					
                }
            }
            
        } else if (DbReconnectThread.isReconnectThreadFor(cmg) == true) {
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","ReconnectThread already launched for <"+cmg.getSid()+">");			
        } else if (cmg.getState() == 2) {
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","DB <"+cmg.getSid()+"> is already connected. No need to launch TryReconnect Thread.");			
        } else {
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","Some other unknown error for DB <"+cmg.getSid()+">. DB state <"+cmg.getState()+">");			
        }    
        
        if( dataGuardConfig == true )
        {
            try
            {
                if(5 >= TraceServiceImpl.getCurrentLevel())
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect(DbConnectionManager, boolean, boolean)","wait for "+dgDbUsingThrdWait+" sec");	
                wait(dgDbUsingThrdWait*1000);
            }
            catch(InterruptedException ie)
            {
                ie.printStackTrace();	
                if(5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5, 0, "DbAccessServiceImpl.java","tryReconnect(DbConnectionManager, boolean, boolean)", "Interrupted in wait condition. Message["+ie.getMessage()+"]");	
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                if(5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5, 0, "DbAccessServiceImpl.java","tryReconnect(DbConnectionManager, boolean, boolean)", "Exception in wait condition ["+e.getMessage()+"]");					
                }
            }
        }
        traceService.trace(5, 0, "DbAccessServiceImpl.java", "tryReconnect","OUT.");			        
    }

    /**
     * Default zap flag is true. To selectively disable call tryReconnect(DbConnectionManager, boolean)
     *
     */
    
    public synchronized void tryReconnect(DbConnectionManager cmg) {
        this.tryReconnect(cmg, true);
    }

    @Override
    public boolean checkWriteStatus() 
    {
    	return checkWriteStatus(null, null);
    }
           
    private boolean checkWriteStatus(Connection con, String sid) {
        synchronized(writeFlagLock) {
            if(writeFlag==1) 
                return true;
            return false;
	    }	
    }

    /**
     * Checks the error returned for Database errcodes
    */
    boolean checkErr(int errcode) {

        traceService.trace(0, 0, "DbAccessServiceImpl.java","checkErr()","IN. Error Code = "+errcode);

        // Oracle / JDBC error codes after which a reconnect is attempted

        if( (errcode == 12541) || 
            (errcode == 1034) || 
            (errcode==27101) || 
            (errcode == 24324) || 
            (errcode == 1089)  || 
            (errcode == 3113)  ||
            (errcode == 3114)  ||
            (errcode == 12154) ||
            (errcode == 28575) ||
            (errcode == 28)    ||
            (errcode == 17002) ||
            (errcode == 1688) ||
            (errcode == 17008) ||
            (errcode == 1033)  ||
            (errcode == 3135)  ||
            (errcode == 17410) ||
            (errcode == 1012) )                
        {
                traceService.trace(5, 0, "DbAccessServiceImpl.java","checkErr()", "Error Code = "+errcode+" Check Result = true");
                return true;
        }
        traceService.trace(0, 0, "DbAccessServiceImpl.java","checkErr()", "OUT. Check result = false");
        return false;
    }

	@Override
	public void registerThdConnection(String thdName) throws SQLException
	{
		traceService.trace(0, 0, "DbAccessServiceImpl.java","registerThdConnection()","IN");
		int j=0;			  
		for(j=0;j<NUMBER_OF_DBS;j++)
		{
			if(cmgArray[j].getState() == 2)
				cmgArray[j].registerThdConnection(thdName );
		}
		if( !thdNameArrList.contains(thdName) ) thdNameArrList.add(thdName);
		traceService.trace(0, 0, "DbAccessServiceImpl.java","registerThdConnection()","Out");
	}
	
	/**
	 * Method for initialization of the Stored Procedure.
	 * This will add the available Stored Procedure to the list of jdbcSPList if the SP is not already present
	 * @param storedProcedureCall - Actual StoredProcedure call of the format "{call MyProc(?,?)}"
	 * @param mode - passed to each active connection manager and recorded in jdbcSPModeList
	 */
	
	@Override
	public void initializeStoredProcedure(String storedProcedureCall, int mode) throws InitializationFailedException
	{
		traceService.trace(0, 0, "DbAccessServiceImpl.java","initializeStoredProcedure()","IN");
		
		if(!jdbcSPList.contains(storedProcedureCall)) 
		{
			boolean spPresent = false;
			for(int i=0;i<NUMBER_OF_DBS;i++)
			{
				if(cmgArray[i].getState() != 2)					
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java","initializeStoredProcedure()","The DB ["+cmgArray[i].getSid()+"] is not active");
					continue;
				}
				cmgArray[i].initializeJDBCStoredProcedure(storedProcedureCall, mode);
				// If this throws, the exception is propagated and jdbcSPList is not updated,
				// so this SP request will be processed again.
				
				if(spPresent == false) 
				{
					synchronized(arrayListLock) {

						jdbcSPList.add(storedProcedureCall);
						traceService.trace(0, 0, "DbAccessServiceImpl.java","initializeStoredProcedure()","Added the Stored Procedure ["+storedProcedureCall+"] to global List jdbcSPList Size of List is "+jdbcSPList.size());						
 						jdbcSPModeList.add(new Integer(mode));
						traceService.trace(0, 0, "DbAccessServiceImpl.java","initializeStoredProcedure()","Added the Mode ["+mode+"] to global List jdbcSPModeList Size of List is "+jdbcSPModeList.size());						
						
					}
					spPresent = true;
				}					
			}
		}
		traceService.trace(0, 0, "DbAccessServiceImpl.java","initializeStoredProcedure()","OUT");
	}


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
		} // Need to be static because it is used in static methods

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
	
	public int callValidateAccountCode(String tfNumber, String countryCode,
			String areaCode, int vacPattern, String accountCode)throws DbException{
			
			DbConnectionManager cmg = null;
			int cmindex =-1;
			for(int i=0;i<NUMBER_OF_DBS;i++){
				if( cmgArray[i].getState()==2){
						cmg = cmgArray[i];
						cmindex=i;
						break;
					} 
					
			}
			if(cmg == null){
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "callValidateAccountCode()", "None of the dbs are active");
	        	throw new DbException ("None of the dbs are active");
			}
			Connection con =null;
			try
			{
				con = cmg.checkOut(0);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return -1;
			}
			int result = -1;
			try{
				result = _callValidateAccountCode(tfNumber,countryCode,areaCode,vacPattern,accountCode, con,cmg.getSid());
			
       		}catch (SQLException e){
       			e.printStackTrace();
       			traceService.trace(5, -1, "DbAccessServiceImpl.java", "callValidateAccountCode()",
       				"SQLException : "+e.getMessage());
       			int errcode=e.getErrorCode();
				if( checkErr(errcode) ){
					try{
						tryReconnect(cmg);
						// fail over to the other database
						if(cmindex==0)
							cmindex=1;
						else if(cmindex==1)
							cmindex=0;
						else
							throw new DbException ("None of the dbs are active");
						
						cmg = cmgArray[cmindex];
						if(cmg == null){
							traceService.trace(5, 0, "DbAccessServiceImpl.java", "callValidateAccountCode", "None of the dbs are active");
				        	throw new DbException ("None of the dbs are active");
						}
						con = cmg.checkOut(0);
						result = _callValidateAccountCode(tfNumber,countryCode,areaCode,vacPattern,
								accountCode, con,cmg.getSid());
					   }
					catch (Exception ex){
						ex.printStackTrace();
						if (5 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(5, 0, "DbAccessServiceImpl.java", "callValidateAccountCode", "Error calling SP after reconnect attempt.");
						throw new DbException ("Error calling SP");
					}
				}
	        }
	        catch (Exception e){
	        	e.printStackTrace();
	        	traceService.trace(5, -1, "DbAccessServiceImpl.java", "fetchTFProfileAndRoutingTree",
	        		"Unknown error in calling SP "+e.getMessage());
	        }
	        finally{
	        	try{
	        		cmg.checkIn(con);
	        	}catch(Exception e){
	        	}
	        }
			if(result != -1){
				return result;
			}
			else{
				throw new DbException ("Error calling SP");
			}
      }
	
	private int _callValidateAccountCode(
			String tfNumber, String countryCode, String areaCode, int vacPattern,
			String accountCode, Connection conn, String sid) throws SQLException {

			CallableStatement callStmt = null;
	   
			try {
		    	callStmt = conn.prepareCall("{ call TF_PKG.VALIDATE_ACCOUNT_CODE(?,?,?,?,?,?,?) }");
			    callStmt.setString(1, tfNumber);
			    callStmt.setString(2, countryCode);
			    callStmt.setString(3, areaCode);
			    callStmt.setInt(4, vacPattern);
			    callStmt.setString(5, accountCode);
			    callStmt.registerOutParameter(6,Types.INTEGER);
			    callStmt.setInt(7,1);
			    callStmt.execute();
				int returnResult = callStmt.getInt(6);
				return returnResult;
		       	
		    }catch (SQLException ex){
		         throw ex;
		    }
	        
	}
	public String executeRoutingTree(String fetchType, String serviceId,String originatingAddress,String dialledAddress,String  countryCode, String timeZone, String dstFlag, String treeId, String rootNodeId,
							String rootNodetypeId, String nextNodeId, String nextNodeTypeId, int debugFlag,
							String NatureOfAdd, String ChargeNumbers,String OrigPointCode, String OliInd )throws ResourceNotAvailableException, DbException{
        String retValstr = null;	
	if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeRoutingTree", "Entering");

	DbConnectionManager cmg = null;
	int cmindex =-1;
	for(int i=0;i<NUMBER_OF_DBS;i++){
		if( cmgArray[i].getState()==2){
			cmg = cmgArray[i];
			cmindex=i;
			break;
		} 
	}
	if(cmg == null){
		traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeRoutingTree", "None of the dbs are active");
	    throw new DbException ("None of the dbs are active");
	}
	
        Object thdid = (Object) cmg.getOciThreadMap().get(Thread.currentThread().getName());
        if(thdid == null){
        	traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeRoutingTree", "Could not find a connection id for thread "+Thread.currentThread().getName());	
	        throw new DbException ("Error getting db connection id for thread "+Thread.currentThread().getName());
        }
        
       
	int connid = ((Integer)thdid).intValue();
	
        
	try{  
		
		retValstr = callExecuteRoutingTree(fetchType,serviceId,originatingAddress,dialledAddress,countryCode,timeZone,dstFlag,treeId,rootNodeId,rootNodetypeId,nextNodeId,nextNodeTypeId,debugFlag,NatureOfAdd,ChargeNumbers,OrigPointCode,OliInd,connid,cmg.getSid());
       	
        }
	catch (Exception ex){
	 
		try{
		tryReconnect(cmg);
		if(cmindex==0)
			cmindex=1;
		else if(cmindex==1)
			cmindex=0;
		else
			throw new DbException ("None of the dbs are active");
		cmg = cmgArray[cmindex];
	
		if(cmg == null){
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeRoutingTree", "None of the dbs are active");
            throw new DbException ("None of the dbs are active");
		}
	
		
		retValstr = callExecuteRoutingTree(fetchType,serviceId,originatingAddress,dialledAddress,countryCode,timeZone,dstFlag,treeId,rootNodeId,rootNodetypeId,nextNodeId,nextNodeTypeId,debugFlag,NatureOfAdd,ChargeNumbers,OrigPointCode,OliInd, connid,cmg.getSid());
		   }
		catch (Exception e){
				tryReconnect(cmg);
				if (5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "executeRoutingTree", "Error calling callExecuteRoutingTree after reconnect attempt.");
				throw new DbException ("Error calling callExecuteRoutingTree ");
			}
        }
        
	if (0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0, "DbAccessServiceImpl.java", "executeRoutingTree", "Exiting");
	
	return retValstr;
	} 

	public String callAcValidateAccountCode(String ani,String accountCode)throws ResourceNotAvailableException,
																						DbException{
			        String retValstr = null;	
			
				DbConnectionManager cmg = null;
				int cmindex =-1;
				for(int i=0;i<NUMBER_OF_DBS;i++){
					if( cmgArray[i].getState()==2){
						cmg = cmgArray[i];
						cmindex=i;
						break;
					} 
				}
				if(cmg == null){
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "callAcValidateAccountCode", "None of the dbs are active");
				    throw new DbException ("None of the dbs are active");
				}
				
			        Object thdid = (Object) cmg.getOciThreadMap().get(Thread.currentThread().getName());
			        if(thdid == null){
			        	traceService.trace(5, 0, "DbAccessServiceImpl.java", "callAcValidateAccountCode", "Could not find a connection id for thread "+Thread.currentThread().getName());	
				        throw new DbException ("Error getting db connection id for thread "+Thread.currentThread().getName());
			        }
			        
			       
				int connid = ((Integer)thdid).intValue();
				
			        
				try{  
					
					retValstr = ociCallAcValidateAccountCode( ani,accountCode,connid,cmg.getSid());
			       	
			        }
				catch (Exception ex){
				 
					try{
					tryReconnect(cmg);
					if(cmindex==0)
						cmindex=1;
					else if(cmindex==1)
						cmindex=0;
					else
						throw new DbException ("None of the dbs are active");
					cmg = cmgArray[cmindex];
				
					if(cmg == null){
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "callAcValidateAccountCode", "None of the dbs are active");
			                  throw new DbException ("None of the dbs are active");
					}
				
					retValstr = ociCallAcValidateAccountCode(ani,accountCode,connid,cmg.getSid());
						   }
					catch (Exception e){
							tryReconnect(cmg);
							if (5 >= TraceServiceImpl.getCurrentLevel())
								traceService.trace(5, 0, "DbAccessServiceImpl.java", "callAcValidateAccountCode", "Error calling callAcValidateAccountCode after reconnect attempt.");
							throw new DbException ("Error calling callAcValidateAccountCode ");
						}
			        }
			      
				return retValstr;
			} 

	public String callAcIvrQuery(String ani,int maxCodesToBeReturned)throws ResourceNotAvailableException,
																						DbException{
			        String retValstr = null;	
		
				DbConnectionManager cmg = null;
				int cmindex =-1;
				for(int i=0;i<NUMBER_OF_DBS;i++){
					if( cmgArray[i].getState()==2){
						cmg = cmgArray[i];
						cmindex=i;
						break;
					} 
				}
				if(cmg == null){
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "callAcIvrQuery", "None of the dbs are active");
				    throw new DbException ("None of the dbs are active");
				}
				
			        Object thdid = (Object) cmg.getOciThreadMap().get(Thread.currentThread().getName());
			        if(thdid == null){
			        	traceService.trace(5, 0, "DbAccessServiceImpl.java", "callAcIvrQuery", "Could not find a connection id for thread "+Thread.currentThread().getName());	
				        throw new DbException ("Error getting db connection id for thread "+Thread.currentThread().getName());
			        }
			        
			       
				int connid = ((Integer)thdid).intValue();
				
			        
				try{  
					
					retValstr = ociCallAcIvrQuery( ani,maxCodesToBeReturned,connid,cmg.getSid());
			       	
			        }
				catch (Exception ex){
				 
					try{
					tryReconnect(cmg);
					if(cmindex==0)
						cmindex=1;
					else if(cmindex==1)
						cmindex=0;
					else
						throw new DbException ("None of the dbs are active");
					cmg = cmgArray[cmindex];
				
					if(cmg == null){
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "callAcIvrQuery", "None of the dbs are active");
			                  throw new DbException ("None of the dbs are active");
					}
				
					retValstr = ociCallAcIvrQuery( ani,maxCodesToBeReturned,connid,cmg.getSid());
						   }
					catch (Exception e){
							tryReconnect(cmg);
							if (5 >= TraceServiceImpl.getCurrentLevel())
								traceService.trace(5, 0, "DbAccessServiceImpl.java", "callAcIvrQuery", "Error calling callAcIvrQuery after reconnect attempt.");
							throw new DbException ("Error calling callAcIvrQuery ");
						}
			        }
			      
				return retValstr;
			} 

	private native int authenticate(String PIN,int MerchantId, int SvcType,int SvcId, int ExpiryDaysAfterFirstUse,String AcctAlias,
	chrgFetchInfo chrg,int connId, String sid,String[] errStrArray)throws Exception;
	private native float reserveAmount( int AcctId, float reserveAmt,int correlationId, int merchant_id, int service_type,
				int service_id, int chrg_evt_type , int rating_unit , int currency_code , int time_bands_used , String txn_acct, int connId, String sid,String[] errStrArray)throws Exception;
	private native int debitAmount( int AcctId,float debitAmt,int correlationId, int merchant_id, int service_type, int service_id,
				int chrg_evt_type , int rating_unit , int currency_code , int time_bands_used,String txn_acct , int connId, String sid,String[] errStrArray)throws Exception;				
	private native int directTransaction( int AcctId,int ChrgOper,float debitAmt, int merchant_id, int service_type, int service_id,
				int chrg_evt_type , int rating_unit , int currency_code , int time_bands_used,int correlationId, String txn_acct, int connId, String sid,String[] errStrArray)throws Exception;				
	private native float getTransactionHistory( int AcctId, int noOfDays, int connId, String sid,String[] errStrArray)throws Exception;
	private native float fetchAmountLeft( int AcctId, int connId, String sid,String[] errStrArray)throws Exception;				
	private native String purchaseCard(int acctId, String cardNumber, int othSvcTypeFlg, int expiry, int connId, String sid,String[] errStrArray)throws Exception;
	private native String resetChargingCallState(int acctId, int connId, String sid,String[] errStrArray)throws Exception;
	private native int fetchLUSeqLot(String txn_acct, int status, int connId, String sid,String[] errStrArray)throws Exception;
	private native int aggregateBalance(int AcctId,int merchant_id, int service_type, int service_id, int chrg_evt_type , int rating_unit	, int currency_code	, int time_bands_used,	int correlationId,		
							int noOfCurrency, String txnAccount, float[] balances,String[] retStr, int connId, String sid,String[] sqlErrStrArray)throws Exception;
	private native float getRatingInfo(String tree_id, int acct_id, String txn_acct, float credit_limit, float current_balance, 
				float charge_amount,int merchant_id,int service_id, String number_dialed, String MIN,String RU,int dur,
				int dst_flag, String NOA, String CHARGE_NUMBER,int time_bands_used, 
				int connId, String sid, int service_type,String origPointCode,String[] errStrArray) throws Exception;
	private native float getRatingInfo(String tree_id, int acct_id, String txn_acct, float credit_limit, float current_balance, 
				float charge_amount, float balance_inc_amt, float balance_inc_threshold, int merchant_id,
				int service_id, String number_dialed, String MIN,String RU,int dur,
				int dst_flag, String NOA, String CHARGE_NUMBER,int time_bands_used, 
				int connId, String sid, int service_type,String origPointCode,String[] errStrArray) throws Exception;
	private native int getRatePlanDetails(String txn_acct,int time_bands_used,  int[] planIds, 
				float[] planRates,int connId, String sid,String[] errStrArray) throws Exception;
	private native String resetRatingCallState(int acctid, int connId, String sid,String[] errStrArray) throws Exception;


/*******************************  Charging wrappers   ********************************/


	public int authenticateWrapper(String PIN,int MerchantId, int SvcType,int SvcId, int ExpiryDaysAfterFirstUse,String AcctAlias,
		chrgFetchInfo chrg)throws ResourceNotAvailableException, DbException {
		
		DbConnectionManager cmg = null;
		int cmindex =-1;
		int ret_val = 0;
		Connection con = null;
		for(int i=0;i<NUMBER_OF_DBS;i++){
			if( cmgArray[i].getState()==2){
				cmg = cmgArray[i];
				cmindex=i;
			
		
		if(cmg == null){
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "None of the dbs are active");
		    throw new DbException ("None of the dbs are active");
		}
		
		con = cmg.checkOut(0);
		Object thdId = (Object) cmg.getOciThreadMap().get(Thread.currentThread().getName());
        	if(thdId == null){
        		if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", 
				"Could not find a connection id for thread "+Thread.currentThread().getName());	
		    	throw new DbException ("Err getting db conn id for thread "+Thread.currentThread().getName());
		}        
			       
		try {
			if(checkWriteStatus(con, cmg.getSid())){
				incrementWriters();
				String errStrArray[]=new String[1];
				errStrArray[0] = new String("");
			        int connId = ((Integer)thdId).intValue();
				ret_val = authenticate( PIN,MerchantId, SvcType,SvcId,  ExpiryDaysAfterFirstUse, AcctAlias,
				chrg, connId,cmg.getSid(),errStrArray);
			}else{
				throw new DbException("Database not writable currently, try after some time ....");
			}
		}    
		catch (DbException dbe){
					traceService.trace(5, -1, 
						"DbAccessServiceImpl.java", "authenticateWrapper()",
						"DbException caught..rethrown");
					throw dbe;
				
		}
		catch (Exception ex){
				try {
					tryReconnect(cmg);
				} catch (Exception e) {
					traceService.trace(5, 0, 
					"DbAccessServiceImpl.java", "authenticate", "Error calling authenticateWrapper after reconnect attempt.");
					throw new DbException ("Error calling authenticate");
				}
		}
		finally{
			decrementWriters();
			// with OPS, stop at the first database that did not report a failure
			if(OPS && ret_val !=-1)
				break;
		     }

		}
		}
		if (ret_val==-1){
			 traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "SP failed for authenticateWrapper");
	            throw new DbException ("Error calling authenticate");
		}
		return ret_val;					
	}
	
	public float reserveAmountWrapper( int AcctId, float reserveAmt,int correlationId, int merchant_id, int service_type,
				int service_id, int chrg_evt_type , int rating_unit , int currency_code , int time_bands_used , String txn_acct )
				throws ResourceNotAvailableException, DbException {
		
		service_id =VersionTranslator.getActualServiceID(service_id);
	
		DbConnectionManager cmg = null;
		int cmindex =-1;
		float ret_val = 0;
		Connection con = null;
		for(int i=0;i<NUMBER_OF_DBS;i++){
			if( cmgArray[i].getState()==2){
				cmg = cmgArray[i];
				cmindex=i;
			
		
		if(cmg == null){
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "reserveAmountWrapper", "None of the dbs are active");
		    throw new DbException ("None of the dbs are active");
		}
		
		con = cmg.checkOut(0);
		Object thdId = (Object) cmg.getOciThreadMap().get(Thread.currentThread().getName());
        	if(thdId == null){
        		if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "reserveAmountWrapper", 
				"Could not find a connection id for thread "+Thread.currentThread().getName());	
		    	throw new DbException ("Err getting db conn id for thread "+Thread.currentThread().getName());
		}        
			       
		try {
			if(checkWriteStatus(con, cmg.getSid())){
				incrementWriters();
				String errStrArray[]=new String[1];
				errStrArray[0] = new String("");
			        int connId = ((Integer)thdId).intValue();
				ret_val = reserveAmount( AcctId,reserveAmt, correlationId,  merchant_id, service_type,		
				service_id,  chrg_evt_type,  rating_unit ,  currency_code ,  time_bands_used ,  txn_acct, connId,cmg.getSid(),errStrArray);
			}else{
				throw new DbException("Database not writable currently, try after some time ....");
			}
		}    
		catch (DbException dbe){
					traceService.trace(5, -1, 
						"DbAccessServiceImpl.java", "reserveAmountWrapper()",
						"DbException caught..rethrown");
					throw dbe;
				
		}
		catch (Exception ex){
				try {
					tryReconnect(cmg);
				} catch (Exception e) {
					traceService.trace(5, 0, 
					"DbAccessServiceImpl.java", "reserveAmountWrapper", "Error calling reserveAmountWrapper after reconnect attempt.");
					throw new DbException ("Error calling reserveAmount");
				}
		}
		finally{
			decrementWriters();
			if(OPS && ret_val !=-1)
				break;
		     }

		}
		}
		if (ret_val==-1){
			 traceService.trace(5, 0, 
			 "DbAccessServiceImpl.java", "reserveAmount", "SP failed for reserveAmount");
	       throw new DbException ("Error calling reserveAmount");
		}
		return ret_val;


	}

   /** Function wrapper for debitAmount() DB call */
   @Override
   public int debitAmountWrapper(int acctId, float revAmount, int correlationId, int merchantId, int serviceType, int serviceId, int chrgEvtType, int ratingUnit, int currencyCode, int timeRateUnit, String txnAccount)throws com.torreren.bayprocessor.slee.common.ResourceNotAvailableException,com.torreren.bayprocessor.slee.common.DbException {

      int vServiceId = VersionTranslator.getActualServiceID(serviceId);

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      int retVal = 0;
      Connection con = null;

      // Outside OPS mode the call is made on every active database
      for( int j=0; j < NUMBER_OF_DBS; j++) 
         if ((cmgArray[j].getState()) == 2) { 
          
            cmg = cmgArray[j];
            currentIndex = j;

            if (cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "debitAmountWrapper", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            con = cmg.checkOut(0);
            Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
            if (thdId == null) {

               if (5 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(5, 0, "DbAccessServiceImpl.java", "debitAmountWrapper", "Could not find a connection id for thread "+Thread.currentThread().getName());

               throw new com.torreren.bayprocessor.slee.common.DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
            }
		
            try {

               if (! (this.checkWriteStatus(con, cmg.getSid())) ) {
                     throw new com.torreren.bayprocessor.slee.common.DbException("Database not writable currently, try after some time ....");
               }

               incrementWriters();

               String errStrArray[] = new String[1];
               errStrArray[0] = new String("");

               int connId = ((Integer)thdId).intValue();

               retVal = debitAmount(acctId, revAmount, correlationId, merchantId, serviceType, vServiceId, chrgEvtType, ratingUnit, currencyCode, timeRateUnit, txnAccount, connId, cmg.getSid(), errStrArray);

            } catch (com.torreren.bayprocessor.slee.common.DbException dbe) {

               traceService.trace(5, -1, "DbAccessServiceImpl.java", "debitAmountWrapper()", "DbException caught..rethrown");

               throw dbe;
            } catch (Exception ex) {
               
               try {

                  this.tryReconnect(cmg);
               } catch (Exception e) {
               	
                  traceService.trace(5, 0, "DbAccessServiceImpl.java", "debitAmountWrapper", "Error calling debitAmountWrapper after reconnect attempt.");
                  throw new com.torreren.bayprocessor.slee.common.DbException("Error calling debitAmount");
               }		
            } finally {

               decrementWriters();
               if( OPS && (retVal != -1) ) {
                  break;
               }					
            }
         }

      if (retVal == -1) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "debitAmount", "SP failed for debitAmount");
         throw new com.torreren.bayprocessor.slee.common.DbException("Error calling debitAmount");
      }

      return retVal;
   }

   /** Function wrapper for directTransaction() DB call */
   @Override
   public int directTransactionWrapper(int AcctId, int actionFlag, float amount, int correlationId, int merchantId, int serviceType, int serviceId, int chrgEvtType, int ratingUnit, int currencyCode, int timeRateUnit, String txnAccount) throws com.torreren.bayprocessor.slee.common.ResourceNotAvailableException, com.torreren.bayprocessor.slee.common.DbException {

      int vServiceId = VersionTranslator.getActualServiceID(serviceId);

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      int retVal = 0;
      Connection con = null;

      // Outside OPS mode the call is made on every active database
      for( int j=0; j < NUMBER_OF_DBS; j++)   
         if ((cmgArray[j].getState()) == 2) { 

            cmg = cmgArray[j];
            currentIndex = j;

            if (cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "directTransactionWrapper", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            con = cmg.checkOut(0);
            Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
            if (thdId == null) {

               if ( 5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "directTransactionWrapper", "Could not find a connection id for thread "+Thread.currentThread().getName());
               throw new com.torreren.bayprocessor.slee.common.DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
            }

            try {

               if (! (this.checkWriteStatus(con, cmg.getSid())) ) {
                  throw new com.torreren.bayprocessor.slee.common.DbException("Database not writable currently, try after some time ....");
               }

               incrementWriters();
               String errStrArray[] = new String[1];
               errStrArray[0] = new String("");

               int connId = ((Integer)thdId).intValue();

               retVal = directTransaction(AcctId, actionFlag, amount, correlationId, merchantId, serviceType, vServiceId, chrgEvtType, ratingUnit, currencyCode, timeRateUnit, txnAccount, connId, cmg.getSid(), errStrArray);

            } catch (com.torreren.bayprocessor.slee.common.DbException dbe) {

               traceService.trace(5, -1, "DbAccessServiceImpl.java", "directTransactionWrapper()", "DbException caught..rethrown");

               throw dbe;
            } catch (Exception ex) {
               try {

                  this.tryReconnect(cmg);
               } catch (Exception e) {

                  traceService.trace(5, 0, "DbAccessServiceImpl.java", "directTransactionWrapper", "Err calling directTransactionWrapper after reconnect attempt.");
                  throw new com.torreren.bayprocessor.slee.common.DbException("Err calling directTransaction");
               }	
            }finally {

               decrementWriters();
               if( OPS && (retVal != -1) ) {
                  break;
               }					
            }
         }

      if (retVal == -1) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "directTransaction", "SP failed for directTransaction");
         throw new com.torreren.bayprocessor.slee.common.DbException("Error calling directTransaction");
      }

      return retVal;
   }

   /** Function wrapper for getTransactionHistory() DB call */
   @Override
   public float getTransactionHistoryWrapper(int param,int AcctId) throws com.torreren.bayprocessor.slee.common.DbException {

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      float retVal = -1;

      for( int j = 0; j < NUMBER_OF_DBS; j++)
         if ((cmgArray[j].getState()) == 2) { 
            cmg = cmgArray[j];
            currentIndex = j;
            break;
         }

      if (cmg == null) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "None of the dbs are active");
         throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
      }

      Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
      if (thdId == null) {

         if (5 >=  TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "Could not find a connection id for thread " + Thread.currentThread().getName());
         throw new com.torreren.bayprocessor.slee.common.DbException("Error getting db connection id for thread "+Thread.currentThread().getName());
      }

      String errStrArray[] = new String[1];
      errStrArray[0] = new String("");

      int connId = ((Integer)thdId).intValue();
      try {
         retVal = getTransactionHistory(param, AcctId, connId, cmg.getSid(), errStrArray);

      } catch (Exception ex) {
         try {

            this.tryReconnect(cmg);

            // Retry once on the other database
            if(currentIndex == 0) {

               currentIndex=1;
            } else if ( currentIndex == 1) {
               currentIndex=0;
            } else {

               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            cmg = cmgArray[currentIndex];
            if(cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }
            retVal = getTransactionHistory(param,AcctId, connId, cmg.getSid(), errStrArray);
   
         } catch (Exception e) {
            this.tryReconnect(cmg);

            if ( 5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "Error calling doTfRestoreQuery after reconnect attempt.");
            throw new com.torreren.bayprocessor.slee.common.DbException("Error calling reserveAmount ");
         }	
      }
      return retVal;
   }

   /** Function wrapper for fetchAmountLeft() DB call */
   @Override
   public float fetchAmountLeftWrapper(int accountId) throws com.torreren.bayprocessor.slee.common.DbException {

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      float retVal = -1;

      for( int j = 0; j < NUMBER_OF_DBS; j++) 
         if ((cmgArray[j].getState()) == 2) {

      	    cmg = cmgArray[j];
            currentIndex = j;
            break;
         }

      if (cmg == null) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "None of the dbs are active");
         throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
      }

      Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
      if (thdId == null) {

         if (5 >=  TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "Could not find a connection id for thread " + Thread.currentThread().getName());
         throw new com.torreren.bayprocessor.slee.common.DbException("Error getting db connection id for thread "+Thread.currentThread().getName());
      }

      String errStrArray[] = new String[1];
      errStrArray[0] = new String("");

      int connId = ((Integer)thdId).intValue();
      try {
         retVal = fetchAmountLeft(accountId, connId, cmg.getSid(), errStrArray);

      } catch (Exception ex) {
         try {
            this.tryReconnect(cmg);

            // Retry once on the other database
            if(currentIndex == 0) {
               currentIndex=1;
            } else if ( currentIndex == 1) {
               currentIndex=0;
            } else {
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            cmg = cmgArray[currentIndex];
            if(cmg == null) {   
               traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "None of the dbs are active");

               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            retVal = fetchAmountLeft(accountId, connId, cmg.getSid(), errStrArray);
  	} catch (Exception e) {

            this.tryReconnect(cmg);
            if ( 5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "authenticate", "Error calling doTfRestoreQuery after reconnect attempt.");
            throw new com.torreren.bayprocessor.slee.common.DbException("Error calling reserveAmount ");
         }	
      }

      return retVal;
   }

   /** Function wrapper for purchaseCard() DB call */
   @Override
   public String purchaseCardWrapper(int accountId, String lotIdAry, int quantity, int expiryDays) throws com.torreren.bayprocessor.slee.common.ResourceNotAvailableException, com.torreren.bayprocessor.slee.common.DbException {

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      String retVal = null;
      Connection con = null;

      // Outside OPS mode the call is made on every active database
      for( int j=0; j < NUMBER_OF_DBS; j++) {

         if ((cmgArray[j].getState()) == 2) {

            cmg = cmgArray[j];
            currentIndex = j;

            if (cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "pruchaseCardWrapper", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            con = cmg.checkOut(0);
            Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
            if (thdId == null) {

               if ( 5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "pruchaseCardWrapper", "Could not find a connection id for thread "+Thread.currentThread().getName());
               throw new com.torreren.bayprocessor.slee.common.DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
            }

            try {

               if (! (this.checkWriteStatus(con, cmg.getSid())) ) {

                  throw new com.torreren.bayprocessor.slee.common.DbException("Database not writable currently, try after some time ....");
               }

               incrementWriters();

               String errStrArray[] = new String[1];
               errStrArray[0] = new String("");
               int connId = ((Integer)thdId).intValue();

               retVal = purchaseCard(accountId, lotIdAry, quantity, expiryDays, connId, cmg.getSid(), errStrArray);
            } catch (com.torreren.bayprocessor.slee.common.DbException dbe) {

               traceService.trace(5, -1, "DbAccessServiceImpl.java", "pruchaseCardWrapper()", "DbException caught..rethrown");
               throw dbe;
            } catch (Exception ex) {

            try {

               this.tryReconnect(cmg);
            } catch (Exception e) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "pruchaseCardWrapper", "Error calling pruchaseCardWrapper after reconnect attempt.");
               throw new com.torreren.bayprocessor.slee.common.DbException("Error calling pruchaseCard");
            }	
            } finally {

               decrementWriters();
               if( OPS && (retVal != null) ) {
                  break;
               }					
            }
         }
      }

      if (retVal == null) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "pruchaseCard", "SP failed for pruchaseCard");
         throw new com.torreren.bayprocessor.slee.common.DbException("Error calling pruchaseCard");
      }

      return retVal;
   }

   /** Function wrapper for resetChargingCallState() DB call */
   @Override
   public int resetChargingCallStateWrapper(int correlationId, String[] p_errorCode) throws com.torreren.bayprocessor.slee.common.ResourceNotAvailableException, com.torreren.bayprocessor.slee.common.DbException {

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      int retVal = -1;
      Connection con = null;

      // Outside OPS mode the call is made on every active database
      for( int j = 0; j < NUMBER_OF_DBS; j++) 
         if ((cmgArray[j].getState()) == 2) { 

            cmg = cmgArray[j];
            currentIndex = j;

            if (cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "resetChargingCallStateWrapper", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            con = cmg.checkOut(0);
            Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
            if (thdId == null) {

               if (5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "resetChargingCallStateWrapper", "Could not find a connection id for thread "+Thread.currentThread().getName());
               throw new com.torreren.bayprocessor.slee.common.DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
            }

            try {

               if (! (this.checkWriteStatus(con, cmg.getSid())) ) {
                  throw new com.torreren.bayprocessor.slee.common.DbException("Database not writable currently, try after some time ....");
               }

               incrementWriters();
               int connId = ((Integer)thdId).intValue();

               String errStrArray[] = new String[1];
               errStrArray[0] = new String("");

               p_errorCode[0] = resetChargingCallState(correlationId, connId, cmg.getSid(), errStrArray);
               if(p_errorCode[0] != null) {
                  retVal = 1;
               } else if( errStrArray[0] != null) {
                  traceService.trace(5, -1, "DbAccessServiceImpl.java", "resetChargingCallStateWrapper()", "Reset Charging Call State : error Desc: "+errStrArray[0]);
               }           

            } catch (com.torreren.bayprocessor.slee.common.DbException dbe) {

               traceService.trace(5, -1, "DbAccessServiceImpl.java", "resetChargingCallStateWrapper()", "DbException caught..rethrown");
               throw dbe;
            } catch (Exception ex) {
               try {

                  this.tryReconnect(cmg);
               } catch (Exception e) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "resetChargingCallStateWrapper", "Error calling debitAmountWrapper after reconnect attempt.");
               throw new com.torreren.bayprocessor.slee.common.DbException("Error calling resetChargingCallState");
            }	
            } finally {

               decrementWriters();
               if( OPS && (retVal != -1) ) {
                  break;
               }
            }
         }

      if (retVal == -1) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "resetChargingCallState", "SP failed for resetChargingCallState");
         throw new com.torreren.bayprocessor.slee.common.DbException("Error calling resetChargingCallState");
      }

      return retVal;
   }

   /** Function wrapper for fetchLUSeqLot() DB call */
   @Override
   public int fetchSeqLotWrapper(String seqName, int lotSize) throws com.torreren.bayprocessor.slee.common.ResourceNotAvailableException, com.torreren.bayprocessor.slee.common.DbException {

      DbConnectionManager cmg = null;
      int currentIndex = -1;
      int retVal = -1;
      Connection con = null;

      // Outside OPS mode the call is made on every active database
      for(int j=0; j < NUMBER_OF_DBS; j++) {
   	    if ((cmgArray[j].getState()) == 2) { 
            cmg = cmgArray[j];
            currentIndex = j;

            if (cmg == null) {

               traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchSeqLotWrapper", "None of the dbs are active");
               throw new com.torreren.bayprocessor.slee.common.DbException("None of the dbs are active");
            }

            con = cmg.checkOut(0);
            if (-1 >= TraceServiceImpl.getCurrentLevel())
            System.out.println("DbAccessServiceImpl.fetchSeqLotWrapper Thread Name = "+Thread.currentThread().getName());
      
            Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());
            if (thdId == null) {

               if (5 >=  TraceServiceImpl.getCurrentLevel() ) traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchSeqLotWrapper", "Could not find a connection id for thread "+Thread.currentThread().getName());
               throw new com.torreren.bayprocessor.slee.common.DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
            }

            try {

               if (! (this.checkWriteStatus(con, cmg.getSid())) ) {

                  throw new com.torreren.bayprocessor.slee.common.DbException("Database not writable currently, try after some time ....");
               }

               incrementWriters();
               int connId = ((Integer)thdId).intValue();

               String errStrArray[] = new String[1];
               errStrArray[0] = new String("");
               retVal = fetchLUSeqLot(seqName, lotSize, connId, cmg.getSid(), errStrArray);

               if (retVal != -1 ) {
                  if( 5 >= TraceServiceImpl.getCurrentLevel() ) traceService.trace(0, -1, "DbAccessServiceImpl.java", "fetchSeqLotWrapper()", "LOT SEQ NUM: "+retVal + " LotSize: "+lotSize);
               } else {

                  traceService.trace(5, -1, "DbAccessServiceImpl.java", "fetchSeqLotWrapper()", "Error Desc :" +  errStrArray[0]);
               }

            } catch (com.torreren.bayprocessor.slee.common.DbException dbe) {

               traceService.trace(5, -1, "DbAccessServiceImpl.java", "fetchSeqLotWrapper()", "DbException caught..rethrown");
               throw dbe;
            } catch (Exception ex) {
               try {

                  this.tryReconnect(cmg);
               } catch (Exception e) {

                  traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchSeqLotWrapper", "Error calling fetchSeqLot after reconnect attempt.");
                  throw new com.torreren.bayprocessor.slee.common.DbException("Error calling fetchLUSeqLot");
               }	
            } finally {
      
               decrementWriters();

               cmg.checkIn(con);
            }					
            if( OPS && (retVal != -1) ) {
               break;
            }
         }
      }

      if (retVal == -1) {

         traceService.trace(5, 0, "DbAccessServiceImpl.java", "fetchLUSeqLot", "SP failed for fetchSeqLot");
         throw new com.torreren.bayprocessor.slee.common.DbException("Error calling fetchSeqLot");
      }

      return retVal;
   }

	@Override
	public int aggregateBalanceWrapper(int p_toChargeAcctId,
			int p_toCorrelatioId,
			int p_fromChargeAcctId,
			int p_fromCorrelatioId, 
			int p_merchantId, 
			int p_serviceType,
			int p_serviceId,
			int p_ratingUnit,
			int p_currencyCode,
			int p_timeRateUnit,
			String p_txnAccount,
			Object[] outParam,
			String[] errorCode) throws ResourceNotAvailableException, DbException 
	{
		p_serviceId = VersionTranslator.getActualServiceID(p_serviceId);
		DbConnectionManager cmg = null;
		int currentIndex = -1;
		int retVal=-1;
		Connection con;
		for (int j=0; j<NUMBER_OF_DBS; j++) 
		{
			if (cmgArray[j].getState() == 2) 
			{
				// this is our 'possible' active db
				cmg = cmgArray[j];
				currentIndex = j;
				
				if (cmg == null)
				{
					traceService.trace(5,0,"DbAccessServiceImpl.java","aggregateBalanceWrapper","None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				con = cmg.checkOut(0);

				Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());

				if (thdId == null)
				{
					if ( 5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"DbAccessServiceImpl.java","aggregateBalanceWrapper","Could not find a connection id for thread "+Thread.currentThread().getName());
					throw new DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
				}

				try {
					if (checkWriteStatus(con, cmg.getSid())) 
					{
						incrementWriters();
						int connId = ((Integer)thdId).intValue();
						float[] newBalance = new float[1];
						String[] expiryDate = new String[1];

						retVal = aggregateBalance(p_toChargeAcctId,
								p_toCorrelatioId,
								p_fromChargeAcctId,
								p_fromCorrelatioId, 
								p_merchantId, 
								p_serviceType,
								p_serviceId,
								p_ratingUnit,
								p_currencyCode,
								p_timeRateUnit,
								p_txnAccount,
								newBalance,expiryDate,connId,cmg.getSid(),errorCode);

						if (retVal != -1) 
						{
							outParam[0] = new Float(newBalance[0]);
							outParam[1] = new String(expiryDate[0]);
							if ( 5 >= TraceServiceImpl.getCurrentLevel() )
							{
								traceService.trace(0,-1,"DbAccessServiceImpl.java","aggregateBalanceWrapper()","NEW Balance: "+newBalance[0]); 
							}
						}
						else
						{
							traceService.trace(5,-1,"DbAccessServiceImpl.java","aggregateBalanceWrapper()","Error Desc :"+errorCode[0]); 
						}
					}
					else
					{
						throw new DbException("Database not writable currently, try after some time ....");
					}
				}
				catch(DbException dbe) 
				{
					traceService.trace(5,-1,"DbAccessServiceImpl.java","aggregateBalanceWrapper()","DbException caught..rethrown");
					throw dbe;
				}
				catch(Exception ex) 
				{
					try 
					{
						tryReconnect(cmg);
					}
					catch (Exception e)
					{
						traceService.trace(5,0,"DbAccessServiceImpl.java","aggregateBalanceWrapper","Error calling aggregateBalance after reconnect attempt.");
						throw new DbException("Error calling aggregateBalance");
					}
				}
				finally
				{
					decrementWriters();
					if (OPS && (retVal != -1) )
						break;
				}
			} //if state check 
		}

		if ((retVal == -1)) 
		{
			traceService.trace(5,0,"DbAccessServiceImpl.java","aggregateBalanceWrapper","SP failed for aggregateBalance");
			throw new DbException("Error calling aggregateBalance");
		}

		return retVal;
	}

	@Override
	public int resetRatingCallStateWrapper(int correlationId, String[] p_errorCode) throws ResourceNotAvailableException, DbException
	{    
		DbConnectionManager cmg = null;
		int currentIndex = -1;
		int retVal=-1;
		Connection con;
		for (int j=0; j<NUMBER_OF_DBS; j++) 
		{
			if (cmgArray[j].getState() == 2) 
			{
				// this is our 'possible' active db
				cmg = cmgArray[j];
				currentIndex = j;
				
				if (cmg == null)
				{
					traceService.trace(5,0,"DbAccessServiceImpl.java","resetRatingCallStateWrapper","None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				con = cmg.checkOut(0);

				Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());

				if (thdId == null)
				{
					if ( 5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"DbAccessServiceImpl.java","resetRatingCallStateWrapper","Could not find a connection id for thread "+Thread.currentThread().getName());
					throw new DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
				}

				try {
					if (checkWriteStatus(con, cmg.getSid())) 
					{
						incrementWriters();
						int connId = ((Integer)thdId).intValue();

						String [] errStrArray = new String[1];
						errStrArray[0]= new String("");

						p_errorCode[0] = resetRatingCallState(correlationId, connId, cmg.getSid(), errStrArray);

						if (p_errorCode[0] != null) 
						{
							retVal = 1;
						}
						else
						{
							if (errStrArray[0] !=null )
							{
								traceService.trace(5,-1,"DbAccessServiceImpl.java","resetChargingCallStateWrapper()", "Reset Charging Call State : error Desc: "+errStrArray[0]);
							}
						}
					}
					else
					{
						throw new DbException("Database not writable currently, try after some time ....");
					}
				}

				catch(DbException dbe) 
				{
					traceService.trace(5,-1,"DbAccessServiceImpl.java","resetRatingCallStateWrapper()","DbException caught..rethrown");
					throw dbe;
				}
				catch(Exception ex) 
				{
					try 
					{
						tryReconnect(cmg);
					}
					catch (Exception e)
					{
						traceService.trace(5,0,"DbAccessServiceImpl.java","resetRatingCallStateWrapper","Error calling debitAmountWrapper after reconnect attempt.");
						throw new DbException("Error calling resetRatingCallState");
					}
				}
				finally
				{
					decrementWriters();
					if (OPS && (retVal != -1) )
						break;
				}
			} //if state check 
		}

		if ((retVal == -1)) 
		{
			traceService.trace(5,0,"DbAccessServiceImpl.java","resetRatingCallState","SP failed for resetRatingCallState");
			throw new DbException("Error calling resetRatingCallState");
		}

		return retVal;
	}


	@Override
	public float getRatingInfoWrapper( String ratePlanName,
	        int merchantId,
		String startTime,
		float totalTime,
		float totalUsageInLastPeriod,
		float totalCallTypeUsage,
		int origNetworkType,
		int destNetworkType,
		String origNumber,
		String destNumber,
		String accountType,
		int origAccessDevice,
		int destAccessDevice,
		String origCarrierId,
		String destCarrierId,
		int callType,
		int correlationId,
		String timeZone
		) throws ResourceNotAvailableException, DbException {

		DbConnectionManager cmg = null;
		int currentIndex = -1;
		float retVal=0;
		Connection con;
		for (int j=0; j<NUMBER_OF_DBS; j++) 
		{
			if (cmgArray[j].getState() == 2) 
			{
				// this is our 'possible' active db
				cmg = cmgArray[j];
				currentIndex = j;
				
				if (cmg == null)
				{
					traceService.trace(5,0,"DbAccessServiceImpl.java","getRatingInfoWrapper","None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				con = cmg.checkOut(0);

				Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());

				if (thdId == null)
				{
					if ( 5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"DbAccessServiceImpl.java","getRatingInfoWrapper","Could not find a connection id for thread "+Thread.currentThread().getName());
					throw new DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
				}

				try {
					if (checkWriteStatus(con, cmg.getSid())) 
					{
						incrementWriters();
						String[] errStrArray = new String[1];
						errStrArray[0] = new String("");
						int connId = ((Integer)thdId).intValue();

						retVal = getRatingInfo(ratePlanName, 
						merchantId,
						startTime,
						totalTime,
						totalUsageInLastPeriod,
						totalCallTypeUsage,
						origNetworkType,
						destNetworkType,
						origNumber,
						destNumber,
						accountType,
						origAccessDevice,
						destAccessDevice,
						origCarrierId,
						destCarrierId,
						callType,
						correlationId,
						timeZone,
						connId,
						cmg.getSid(),
						errStrArray);

					}
					else
					{
						throw new DbException("Database not writable currently, try after some time ....");
					}
				}
				catch(DbException dbe) 
				{
					traceService.trace(5,-1,"DbAccessServiceImpl.java","getRatingInfoWrapper()","DbException caught..rethrown");
					throw dbe;
				}
				catch(Exception ex) 
				{
					try 
					{
						tryReconnect(cmg);
					}
					catch (Exception e)
					{
						traceService.trace(5,0,"DbAccessServiceImpl.java","getRatingInfoWrapper","Error calling getRatingInfoWrapper after reconnect attempt.");
						throw new DbException("Error calling getRatingInfo");
					}
				}
				finally
				{
					decrementWriters();
					if (OPS && (retVal != -1) )
						break;
				}
			} //if state check 
		}

		if ((retVal == -1)) 
		{
			traceService.trace(5,0,"DbAccessServiceImpl.java","getRatingInfo","SP failed for getRatingInfo");
			throw new DbException("Error calling getRatingInfo");
		}

		return retVal;

	}

	@Override
	public float getRatingInfoWrapper( String ratePlanName,
	        int merchantId,
		String startTime,
		float elapsedDuration,
		float amountUsed,
		float amountPassed,
		float totalUsageInLastPeriod,
		float totalCallTypeUsage,
		int origNetworkType,
		int destNetworkType,
		String origNumber,
		String destNumber,
		String accountType,
		int origAccessDevice,
		int destAccessDevice,
		String origCarrierId,
		String destCarrierId,
		int callType,
		int correlationId,
		String timeZone
		) throws ResourceNotAvailableException, DbException {

		DbConnectionManager cmg = null;
		int currentIndex = -1;
		float retVal=0;
		Connection con;
		for (int j=0; j<NUMBER_OF_DBS; j++) 
		{
			if (cmgArray[j].getState() == 2) 
			{
				// this is our 'possible' active db
				cmg = cmgArray[j];
				currentIndex = j;
				
				if (cmg == null)
				{
					traceService.trace(5,0,"DbAccessServiceImpl.java","getRatingInfoWrapper","None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				con = cmg.checkOut(0);

				Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());

				if (thdId == null)
				{
					if ( 5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5,0,"DbAccessServiceImpl.java","getRatingInfoWrapper","Could not find a connection id for thread "+Thread.currentThread().getName());
					throw new DbException("Err getting db conn id for thread "+Thread.currentThread().getName());
				}

				try {
					if (checkWriteStatus(con, cmg.getSid())) 
					{
						incrementWriters();
						String[] errStrArray = new String[1];
						errStrArray[0] = new String("");
						int connId = ((Integer)thdId).intValue();

						retVal = getRatingInfo(ratePlanName, 
						merchantId,
						startTime,
						elapsedDuration,
						amountUsed,
						amountPassed,
						totalUsageInLastPeriod,
						totalCallTypeUsage,
						origNetworkType,
						destNetworkType,
						origNumber,
						destNumber,
						accountType,
						origAccessDevice,
						destAccessDevice,
						origCarrierId,
						destCarrierId,
						callType,
						correlationId,
						timeZone,
						connId,
						cmg.getSid(),
						errStrArray);

					}
					else
					{
						throw new DbException("Database not writable currently, try after some time ....");
					}
				}
				catch(DbException dbe) 
				{
					traceService.trace(5,-1,"DbAccessServiceImpl.java","getRatingInfoWrapper()","DbException caught..rethrown");
					throw dbe;
				}
				catch(Exception ex) 
				{
					try 
					{
						tryReconnect(cmg);
					}
					catch (Exception e)
					{
						traceService.trace(5,0,"DbAccessServiceImpl.java","getRatingInfoWrapper","Error calling getRatingInfoWrapper after reconnect attempt.");
						throw new DbException("Error calling getRatingInfo");
					}
				}
				finally
				{
					decrementWriters();
					if (OPS && (retVal != -1) )
						break;
				}
			} //if state check 
		}

		if ((retVal == -1)) 
		{
			traceService.trace(5,0,"DbAccessServiceImpl.java","getRatingInfo","SP failed for getRatingInfo");
			throw new DbException("Error calling getRatingInfo");
		}

		return retVal;

	}


   @Override
   public int getRatePlanDetailsWrapper(String ratePlanName,
        int merchantId,
        int [] intArray, 
        float [] floatArray
        ) throws DbException
    {

	DbConnectionManager cmg = null;
	int currentIndex = -1;
	int retVal = -1;
	for (int j=0; j<NUMBER_OF_DBS; j++) {
	    if (cmgArray[j].getState() == 2) {
		// this is our 'possible' active db
		    cmg = cmgArray[j];
		    currentIndex = j;
                    break;
	    }
	}

	if (cmg == null)
	{
	    traceService.trace(5,0,"DbAccessServiceImpl.java","authenticate","None of the dbs are active");
	    throw new DbException("None of the dbs are active");
	}

        Object thdId = cmg.getOciThreadMap().get(Thread.currentThread().getName());

        if (thdId == null)
        {
            if ( 5 >= TraceServiceImpl.getCurrentLevel())
            traceService.trace(5,0,"DbAccessServiceImpl.java","authenticate","Could not find a connection id for thread "+Thread.currentThread().getName());

            throw new DbException("Error getting db connection id for thread "+Thread.currentThread().getName());
        }

	String [] errStrArray = new String[1];
	errStrArray[0]= new String("");
	int connId = ((Integer)thdId).intValue();

	try 
	{
	    retVal = getRatePlanDetails(ratePlanName,merchantId,intArray,floatArray,connId,cmg.getSid(),errStrArray);
	}
	catch(Exception ex) 
	{
	    try 
	    {
		tryReconnect(cmg);
		// switch over to the other db and retry once
		if(currentIndex == 0)
		{
			currentIndex = 1;
		}
		else if(currentIndex == 1)
		{
			currentIndex = 0; 
		}
		else
		{
			throw new DbException("None of the dbs are active");
		}
		cmg = cmgArray[currentIndex];
		if (cmg == null)
		{
		    traceService.trace(5,0,"DbAccessServiceImpl.java","authenticate","None of the dbs are active");
		    throw new DbException("None of the dbs are active");
		}

		retVal = getRatePlanDetails(ratePlanName,merchantId,intArray,floatArray,connId,cmg.getSid(),errStrArray); 
	    }
	    catch (Exception e)
	    {
		tryReconnect(cmg);
		if (5 >= TraceServiceImpl.getCurrentLevel()) {
		    traceService.trace(5,0,"DbAccessServiceImpl.java","authenticate","Error calling doTfRestoreQuery after reconnect attempt.");
		}
		throw new DbException("Error calling reserveAmount ");
	    }
	}                       

	return retVal;
    }

    @Override
    public String callAddPrepaidSpeedDialNumbers(int chargeAccountId, int serviceTypeId, String speedDialNumber, String translatedNumber) throws ResourceNotAvailableException, DbException 
	{
        DbConnectionManager cmg = null;
        int currentIndex = -1;
        Connection con=null;
        int retVal = 0;
		String retString = null;
       	for (int j=0; j<NUMBER_OF_DBS; j++) 
		{
            if (cmgArray[j].getState() == 2) 
			{
                // this is our 'possible' active db
                cmg = cmgArray[j];
                currentIndex = j;

                con = cmg.checkOut(0);
                Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());

                if (thdid == null)
				{
                    if ( 5 >= TraceServiceImpl.getCurrentLevel()) 
					{
                        traceService.trace(5,0,"DbAccessServiceImpl.java","callAddPrepaidSpeedDialNumbersr","Could not find a connection id for thread "+Thread.currentThread().getName());
                    }
                    throw new DbException("Error getting db connection id for thread "+Thread.currentThread().getName());
                }

				//Accessing procedure using conn id(thread id)
				try
				{
					if(checkWriteStatus(con,cmg.getSid()) == false)
					{
						throw new DbException("Database not writable at this time, try after some time ....");
					}
					incrementWriters();
					int connId = ((Integer)thdid).intValue();

					if ( 0 >= TraceServiceImpl.getCurrentLevel()) 
					{
						traceService.trace(0,0,"DbAccessServiceImpl.java","callAddPrepaidSpeedDialNumbers","Adding Speed dial number in db "+cmg.getSid()+ " with connId "+connId);
					}
					
					retString= _callAddPrepaidSpeedDialNumbers(chargeAccountId,
											serviceTypeId,
											speedDialNumber,
											translatedNumber,
											con,
											cmg.getSid());
										
				}
				catch(DbException dbe)
				{
					if ( -1 >= TraceServiceImpl.getCurrentLevel()) 
						System.out.println("DbException caught..rethrown");
					throw dbe;
				} 
				catch(Exception sqe) 
				{
					traceService.trace(5,-1,"DbAccessServiceImpl.java","addPrepaidSpeedDialNumStr()","SQLException="+sqe.getMessage(),traceContext);
					try 
					{
						tryReconnect(cmg);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						traceService.trace(5,-1,"","DbAccessServiceImpl.java","Exception in addPrepaidSpeedDialNumStr reconnect "+ex.getMessage());
					}
				} 
				finally
				{
					decrementWriters();
					cmg.checkIn(con);
				}
                if (OPS && (retVal !=-1) )
                    break;
            }
        }
        if(retVal == -1) {
            traceService.trace(5,1,"DbAccessServiceImpl.java","addPrepaidSpeedDialNumStr()","SP failed to execute Succesfully ");
            throw new DbException ("writeCDR failed ..");
        }
		if ( 0 >= TraceServiceImpl.getCurrentLevel())
		{
	        traceService.trace(0,1,"DbAccessServiceImpl.java","addPrepaidSpeedDialNumStr()","SP executed Succesfully ");
		}
		return retString;
    }
	
	private String _callAddPrepaidSpeedDialNumbers(int chargeAccountId, int serviceTypeId, String speedDialNumber,String translatedNumber, Connection con, String sid) throws SQLException
	{
		String result = null;
		if (0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,0, "DbAccessServiceImpl.java", "_callAddPrepaidSpeedDialNumbers", "The parameters are "
											+ "Charge account Number ="+chargeAccountId
											+ " Service Type Id ="+serviceTypeId
											+" Speed dial number ="+speedDialNumber
											+" Translated number = "+translatedNumber);
		}
		CallableStatement cs = null;
		try
		{
			cs = con.prepareCall( addPrepaidSpeedDialNumStr);
			cs.setInt(1, chargeAccountId);
			cs.setInt(2, serviceTypeId);
			cs.setString(3,speedDialNumber);
			cs.setString(4,translatedNumber);
			cs.registerOutParameter(5,java.sql.Types.INTEGER);
			cs.registerOutParameter(6,java.sql.Types.VARCHAR);
			
			cs.execute();
			
			// result is "<status code>|<text>"
			StringBuffer sb = new StringBuffer();
			sb.append( cs.getInt(5));
			sb.append(pipeStr);
			sb.append( cs.getString(6));

			cs.close();
			result = sb.toString();
		}
		catch( SQLException e)
		{
            if ( 5 >= TraceServiceImpl.getCurrentLevel())
            traceService.trace(5,-1,"DbAccessServiceImpl.java","_callAddPrepaidSpeedDialNumbers()","SQLException="+e.getMessage(),traceContext);

			throw e;
		}
		catch( Exception e)
		{
			 if ( 5 >= TraceServiceImpl.getCurrentLevel())
            traceService.trace(5,-1,"DbAccessServiceImpl.java","_callAddPrepaidSpeedDialNumbers()","Exception occured while calling SP "+e.toString());

			e.printStackTrace();
		}
		
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callAddPrepaidSpeedDialNumbers()","SP executed Succesfully ");
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callAddPrepaidSpeedDialNumbers()","The return result is " + result);
		}
		return result;		
	}
	    
	    public void CallDoPrePaidRestoreQuery(String[] strarr, int[] intarr, int subsId ) throws ResourceNotAvailableException,DbException {
	    DbConnectionManager cmg = null;   

	    int currentIndex = 0;
	    
	    cmg = cmgArray[currentIndex];
	    
	    if (cmg == null) {
	    	traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoPrePaidRestoreQuery", "None of the dbs are active");
	      throw new DbException("None of the dbs are active");
	    }

	    Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
	    if(thdid == null) {
	    	if (5 >= TraceServiceImpl.getCurrentLevel())  traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoPrePaidRestoreQuery", "Could not find a connection id for thread " + Thread.currentThread().getName());
	    	throw new DbException("Error getting db connection id for thread " + Thread.currentThread().getName());
	    }
	    String[] errarr = new String[1];
	    errarr[0] = new String("");
	    int connid = ((Integer)thdid).intValue();
	    int ret = 0;	    

	    try {
        // Invoke the Oracle Stored procedure 
       	ret = doPrepaidRestoreQuery(strarr,  intarr,  subsId, connid,cmg.getSid(),errarr);
    } catch(Exception ex) {
        try {
            tryReconnect(cmg);
            cmg = cmgArray[currentIndex];
            if (cmg == null) {
            	traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoPrePaidRestoreQuery", "None of the dbs are active");
              throw new DbException("None of the dbs are active");
            }
           	ret = doPrepaidRestoreQuery(strarr,  intarr,  subsId, connid,cmg.getSid(),errarr);
        } catch(Exception e) {
            tryReconnect(cmg);
            if (5 >= TraceServiceImpl.getCurrentLevel())  traceService.trace(5, 0, "DbAccessServiceImpl.java", "doPrepaidRestoreQuery", "Error calling doPrepaidRestoreQuery after reconnect attempt.");
            throw new DbException("Error calling doPrepaidRestoreQuery ");
        }
    }
	    
	    if( ret !=0)
	    {
	    	if (5 >= TraceServiceImpl.getCurrentLevel())  traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoPrepaidRestoreQuery", "Error executing the query.");
	    	throw new DbException("Error executing the Prepaid restore query: "+ errarr[0]);
	    }
	    return;
	}
	    
	    
	public String callApplyUserFeatures(String cgpn, int ownAccount, 
										int parentAccount, String destination, 
										int userAccountNumber, int serviceTypeId, 
										int callTypeId, int chargeAccountId)
			throws ResourceNotAvailableException, DbException{
		StringBuffer returnResult = new StringBuffer();
		int returnValue = -1;

		DbConnectionManager cmg = null;
		int currentIndex = 0;
		
		cmg = cmgArray[currentIndex];
		
		if (cmg == null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "callApplyUserFeatures", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}

		Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
		if(thdid == null) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "callApplyUserFeatures", "Could not find a connection id for thread " + Thread.currentThread().getName());
			}
			throw new DbException("Error getting db connection id for thread " + Thread.currentThread().getName());
		}
		
		int connId = ((Integer)thdid).intValue();
		int ret = 0;
		
		// Invoke the Oracle Stored procedure
		try{
			returnValue = ociApplyUserFeatures(cgpn, ownAccount, parentAccount, destination, userAccountNumber, serviceTypeId, callTypeId, chargeAccountId, returnResult,connId, cmg.getSid());
			returnResult.insert(0, '|');
			returnResult.insert(0, returnValue);
		}catch(Exception ex){
			try{
				tryReconnect(cmg);
				cmg = cmgArray[currentIndex];
				if (cmg == null) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "callApplyUserFeatures", "None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				
				returnValue = ociApplyUserFeatures(cgpn, ownAccount, parentAccount, destination, userAccountNumber, serviceTypeId, callTypeId, chargeAccountId, returnResult, connId, cmg.getSid());
				returnResult.insert(0, '|');
				returnResult.insert(0, returnValue);
			}catch(Exception e){
				tryReconnect(cmg);
				if (5 >= TraceServiceImpl.getCurrentLevel())  traceService.trace(5, 0, "DbAccessServiceImpl.java", "callApplyUserFeatures", "Error calling callApplyUserFeatures after reconnect attempt.");
				throw new DbException("Error calling callApplyUserFeatures ");
			}	
		}
		
		if (0 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 1, "DbAccessServiceImpl.java", "callApplyUserFeatures()", "SP executed Succesfully ");
		
		return returnResult.toString();
	}
	
	
	public String getIspIdRanges() throws ResourceNotAvailableException, DbException{
		StringBuffer returnValue = new StringBuffer();

		DbConnectionManager cmg = null;
		int currentIndex = 0;
		
		cmg = cmgArray[currentIndex];

		Connection con = null;
		
		if (cmg == null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "getIspIdRanges", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}

		Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
		if(thdid == null) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "getIspIdRanges", "Could not find a connection id for thread " + Thread.currentThread().getName());
			}
			throw new DbException("Error getting db connection id for thread " + Thread.currentThread().getName());
		}
		
		int connId = ((Integer)thdid).intValue();
		
		// Invoke the Oracle Stored procedure
		try{
			ociGetIspIdRanges(returnValue, connId, cmg.getSid());
		}catch(Exception ex){
			try{
				tryReconnect(cmg);
				cmg = cmgArray[currentIndex];
				if (cmg == null) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "getIspIdRanges", "None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				
				ociGetIspIdRanges(returnValue, connId, cmg.getSid());
			}catch(Exception e){
				tryReconnect(cmg);
				if (5 >= TraceServiceImpl.getCurrentLevel())  traceService.trace(5, 0, "DbAccessServiceImpl.java", "getIspIdRanges", "Error calling getIspIdRanges after reconnect attempt.");
				throw new DbException("Error calling getIspIdRanges ");
			}	
		}
		
		if (0 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 1, "DbAccessServiceImpl.java", "getIspIdRanges()", "SP executed Succesfully ");
		
		return returnValue.toString();
	}
	
	public void callUpdateUsageRecord(int userAccountNumber, int callTypeId, int callDuration) 
			throws ResourceNotAvailableException, DbException{
		DbConnectionManager cmg = null;
		int currentIndex = -1;
		Connection con = null;
		
		int retVal = 0;

		for(int j = 0;j < NUMBER_OF_DBS; j++) {
			if(cmgArray[j].getState() == 2){
				cmg = cmgArray[j];
				currentIndex = j;
				con = cmg.checkOut(0);
				Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
 
				if(thdid == null) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "callUpdateUsageRecord()", "Could not find a connection id for thread " + Thread.currentThread().getName());
					}
					cmg.checkIn(con);
					throw new DbException("Error getting db connection id for thread " + Thread.currentThread().getName());
				}

				try { 
					// query status of write-access
					if (!this.checkWriteStatus(con, cmg.getSid()))
						throw new DbException("Database not writable at this time, try after some time ....");
					
					this.incrementWriters();
		            // Invoke the Oracle Stored procedure
		            int connId = ((Integer)thdid).intValue();
		            retVal = _callUpdateUsageRecord(userAccountNumber, callTypeId, callDuration, connId, cmg.getSid());
				}
				catch(DbException dbe) {
					if (-1 >= TraceServiceImpl.getCurrentLevel()) System.out.println("DbException caught..rethrown");
					throw dbe;
				}
				catch(Exception sqe){
					retVal = -1;
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "callUpdateUsageRecord()", "SQLException=" + sqe.getMessage(), this.traceContext);
			  		try { 
			  			tryReconnect(cmg); 
			  		} catch (Exception ex) { 
			  			ex.printStackTrace(); 
						traceService.trace(5, -1, "", "DbAccessServiceImpl.java", "Exception in callUpdateUsageRecord reconnect " + ex.getMessage()); 
					}
				}finally {
					this.decrementWriters();
					cmg.checkIn(con);
				}
				if(OPS && retVal != -1) break;
			}
		}

		if( retVal == -1 ) {
			traceService.trace(5, 1, "DbAccessServiceImpl.java", "callUpdateUsageRecord()", "SP failed to execute Succesfully ");
			throw new DbException("callUpdateUsageRecord failed ..");
		}

		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 1, "DbAccessServiceImpl.java", "callUpdateUsageRecord()", "SP executed Succesfully ");

	}
	
	private int _callUpdateUsageRecord(int userAccountNumber, int callTypeId, int callDuration,int connId, String dbSID) throws Exception {
        int retVal = 0;
        
        try {
        	ociUpdateUsageRecord(userAccountNumber, callTypeId, callDuration,connId, dbSID);
        } catch(Exception e) {
        	if (5 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(5, -1, "DbAccessServiceImpl.java", "_callUpdateUsageRecord()", "SQLException=" + e.getMessage(), this.traceContext);

        	retVal=-1;
        	throw e;
        }
        
        if (0 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 1, "DbAccessServiceImpl.java", "_callUpdateUsageRecord()", "SP executed Succesfully ");
        return retVal;
    }
	
	public void callClearPinFromDb(int userAccountNumber, int serviceClass, int clearCorrId) 
			throws ResourceNotAvailableException, DbException{
		DbConnectionManager cmg = null;
		int currentIndex = -1;
		Connection con = null;
				
		int retVal = 0;

		for(int j = 0;j < NUMBER_OF_DBS; j++) {
			if(cmgArray[j].getState() == 2){
				cmg = cmgArray[j];
				currentIndex = j;
				con = cmg.checkOut(0);
				Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
 
				if(thdid == null) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "callClearPinFromDb", "Could not find a connection id for thread " + Thread.currentThread().getName());
					}
					cmg.checkIn(con);
					throw new DbException("Error getting db connection id for thread " + Thread.currentThread().getName());
				}

				try { 
					// query status of write-access
					if (!this.checkWriteStatus(con, cmg.getSid()))
						throw new DbException("Database not writable at this time, try after some time ....");
					
					this.incrementWriters();
					
					// Invoke the Oracle Stored procedure
					int connId = ((Integer)thdid).intValue();
					retVal = _callClearPinFromDb(userAccountNumber, serviceClass, clearCorrId, connId, cmg.getSid());
				}
				catch(DbException dbe) {
					if (-1 >= TraceServiceImpl.getCurrentLevel()) System.out.println("DbException caught..rethrown");
					throw dbe;
				}
				catch(Exception sqe){
					retVal = -1;
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "callClearPinFromDb()", "SQLException=" + sqe.getMessage(), this.traceContext);
			  		try { 
			  			tryReconnect(cmg); 
			  		} catch (Exception ex) { 
			  			ex.printStackTrace(); 
						traceService.trace(5, -1, "", "DbAccessServiceImpl.java", "Exception in callClearPinFromDb reconnect " + ex.getMessage()); 
					}
				}finally {
					this.decrementWriters();
					cmg.checkIn(con);
				}
				if(OPS && retVal != -1) break;
			}
		}

		if( retVal == -1 ) {
			traceService.trace(5, 1, "DbAccessServiceImpl.java", "callClearPinFromDb()", "SP failed to execute Succesfully ");
			throw new DbException("callClearPinFromDb failed ..");
		}

		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 1, "DbAccessServiceImpl.java", "callClearPinFromDb()", "SP executed Succesfully ");
	}
	
	private int _callClearPinFromDb(int userAccountNumber, int serviceClass, int clearCorrId, 
										int connId, String dbSID) throws Exception {
        int retVal = 0;
        
        try {
        	ociClearPinFromDb(userAccountNumber, serviceClass, clearCorrId, connId, dbSID);
        } catch(Exception e) {
        	if (5 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(5, -1, "DbAccessServiceImpl.java", "_callClearPinFromDb()", "SQLException=" + e.getMessage(), this.traceContext);

        	retVal=-1;
        	throw e;
        }
        
        if (0 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 1, "DbAccessServiceImpl.java", "_callClearPinFromDb()", "SP executed Succesfully ");
        return retVal;
    }
	
	public void writePrePaidCdr(int correlationId, short identifier,
			int versionId, short dataRecordId, String origSIPCallId, String termSIPCallId,
			String cgpn, String pp_AccessNumber, String pp_transAccessNumber, String cdpn, int chargeAccountId,
			String encryptedPin, String subStrPinText, String callTypeId, String startDateTime,
			String timeZoneStr, long callDurationSecs, String oliDigits,
			long billTimeSeconds, short payPhoneSurchargeApplied,
			float billedAmount, int currencyCodeId, float startBalance, float endBalance,
			int rateUnitTypeId, int offerId, int spAccountNumber, String causeCode, int cdrLuSeq)
			throws ResourceNotAvailableException, DbException{
		DbConnectionManager cmg = null;
		int currentIndex = -1;
		Connection con = null;
		
		int retVal = 0;

		for(int j = 0;j < NUMBER_OF_DBS; j++) {
			if(cmgArray[j].getState() == 2){
				cmg = cmgArray[j];
				currentIndex = j;
				con = cmg.checkOut(0);
				Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
 
				if(thdid == null) {
					if (5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "writePrePaidCdr", "Could not find a connection id for thread " + Thread.currentThread().getName());
					}
					cmg.checkIn(con);
					throw new DbException("Error getting db connection id for thread " + Thread.currentThread().getName());
				}

				try { 
					// query status of write-access
					if (!this.checkWriteStatus(con, cmg.getSid()))
						throw new DbException("Database not writable at this time, try after some time ....");
					
					this.incrementWriters();
					
					// Invoke the Oracle Stored procedure
					int connId = ((Integer)thdid).intValue();
					
					if (0 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 0, "DbAccessServiceImpl.java", "writePrePaidCdr", "Writing CDR in database " + cmg.getSid() + " with connId " + connId);
					
					retVal = _writePrePaidCdr(correlationId, identifier, 
							versionId, dataRecordId, origSIPCallId, termSIPCallId, 
							cgpn, pp_AccessNumber, pp_transAccessNumber, cdpn,
							chargeAccountId, encryptedPin, subStrPinText, callTypeId,
							startDateTime, timeZoneStr, callDurationSecs, oliDigits,
							billTimeSeconds, payPhoneSurchargeApplied, billedAmount, 
							currencyCodeId, startBalance, endBalance, rateUnitTypeId, 
							offerId, spAccountNumber, causeCode, cdrLuSeq,
							connId, cmg.getSid());
				}
				catch(DbException dbe) {
					if (-1 >= TraceServiceImpl.getCurrentLevel()) System.out.println("DbException caught..rethrown");
					throw dbe;
				}
				catch(Exception sqe){
					retVal = -1;
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "writePrePaidCdr()", "SQLException=" + sqe.getMessage(), this.traceContext);
			  		try { 
			  			tryReconnect(cmg); 
			  		} catch (Exception ex) { 
			  			ex.printStackTrace(); 
						traceService.trace(5, -1, "", "DbAccessServiceImpl.java", "Exception in writePrePaidCdr reconnect " + ex.getMessage()); 
					}
				}finally {
					this.decrementWriters();
					cmg.checkIn(con);
				}
				if(OPS && retVal != -1) break;
			}
		}

		if( retVal == -1 ) {
			traceService.trace(5, 1, "DbAccessServiceImpl.java", "writePrePaidCdr()", "SP failed to execute Succesfully ");
			throw new DbException("writeCDR failed ..");
		}

		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 1, "DbAccessServiceImpl.java", "writePrePaidCdr()", "SP executed Succesfully ");	
	}
	
	private int _writePrePaidCdr(int correlationId, short identifier,
			int versionId, short dataRecordId, String origSIPCallId, String termSIPCallId,
			String cgpn, String pp_AccessNumber, String pp_transAccessNumber, String cdpn, int chargeAccountId,
			String encryptedPin, String subStrPinText, String callTypeId, String startDateTime,
			String timeZoneStr, long callDurationSecs, String oliDigits,
			long billTimeSeconds, short payPhoneSurchargeApplied,
			float billedAmount, int currencyCodeId, float startBalance, float endBalance,
			int rateUnitTypeId, int offerId, int spAccountNumber, String causeCode, int cdrLuSeq, 
			int connId, String dbSID) throws Exception {
		int retVal = 0;
        
        try {
        	OciWritePrepaidCDR(correlationId, identifier, 
					versionId, dataRecordId, origSIPCallId, termSIPCallId, 
					cgpn, pp_AccessNumber, pp_transAccessNumber, cdpn,
					chargeAccountId, encryptedPin, subStrPinText, callTypeId,
					startDateTime, timeZoneStr, callDurationSecs, oliDigits,
					billTimeSeconds, payPhoneSurchargeApplied, billedAmount, 
					currencyCodeId, startBalance, endBalance, rateUnitTypeId, 
					offerId, spAccountNumber, causeCode, cdrLuSeq,
					connId, dbSID);
        } catch(Exception e) {
        	if (5 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(5, -1, "DbAccessServiceImpl.java", "_writePrePaidCdr()", "SQLException=" + e.getMessage(), this.traceContext);

        	retVal=-1;
        	throw e;
        }
        
        if (0 >= TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 1, "DbAccessServiceImpl.java", "_writePrePaidCdr()", "SP executed Succesfully ");
        return retVal;
	}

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

	private int _callrecordInvalidPinAttempts(String cgpn,int a_parentAccountNum,int offerId,short invalidPinThreshold,Connection con,String sid)throws SQLException{
		int result = 0;

		try{
			CallableStatement cs = con.prepareCall(recordInvalidPinAtmptStr);
			cs.setString(1,cgpn);
			cs.setInt(2,a_parentAccountNum);
			cs.setInt(3,offerId);
			cs.setShort(4,invalidPinThreshold);
			cs.registerOutParameter(5,java.sql.Types.INTEGER);
			cs.registerOutParameter(6,java.sql.Types.VARCHAR);
			cs.execute();
			result = cs.getInt(5);
			cs.close();
		}catch(SQLException e){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(5,-1,
				"DbAccessServiceImpl.java","_callrecordInvalidPinAttempts()","SQLException="+e.getMessage(),traceContext);
			}
			throw e;
		}catch(Exception e){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(5,-1,
					"DbAccessServiceImpl.java","_callrecordInvalidPinAttempts()","Exception occured while calling SP "+e.toString());
			}
			e.printStackTrace();
		}
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,1,
				"DbAccessServiceImpl.java","_callrecordInvalidPinAttempts()","SP executed Succesfully ");
			traceService.trace(0,1,
				"DbAccessServiceImpl.java","_callrecordInvalidPinAttempts()","The return result is "+result);
		}
		return result;
	}//end of _callrecordInvalidPinAttempts

	public int makePPEntriesForPurchaseCardForCli(
		int parentAccountNum,int userAccountNum,int offerId, int chargeAccountId)
		throws ResourceNotAvailableException,DbException{

		DbConnectionManager cmg = null;
		int currentIndex = -1;
		Connection con = null;

		int retVal = 0;

		for (int j=0;j<NUMBER_OF_DBS;j++) {
			if (cmgArray[j].getState() == 2) {
				cmg = cmgArray[j];
				currentIndex = j;
				con = cmg.checkOut(0);

				Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());

				if (thdid == null){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5,0,"DbAccessServiceImpl.java",
						"makePPEntriesForPurchaseCardForCli",
						"Could not find a connection id for thread "
						+ Thread.currentThread().getName());
					}
					throw new DbException("Error getting db connection id for thread "
						+ Thread.currentThread().getName());
					}

				try{
					if (!checkWriteStatus(con,cmg.getSid())){
						throw new DbException ("Database not writable at this time, try after some time ....");
					}
					incrementWriters();
					int connId = ((Integer)thdid).intValue();
					if(0 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(0,0,
							"DbAccessServiceImpl.java","makePPEntriesForPurchaseCardFroCli",
							"Adding PP entries for purchase Card in db "+cmg.getSid()+" with connId "+connId);
					}
					retVal = _callMakePPEntriesForPurchaseCardForCli(
						parentAccountNum,userAccountNum,offerId,chargeAccountId,con,cmg.getSid());
				}catch(DbException dbe){
					if(-1 >= TraceServiceImpl.getCurrentLevel()){
						System.out.println("DbException caught..rethrown");
					}
					throw dbe;
				}catch(Exception sqe){
					traceService.trace(5,-1,
						"DbAccessServiceImpl.java","makePPEntriesForPurchaseCardForCli()","SQLException="+sqe.getMessage(),traceContext);
					try{
						tryReconnect(cmg);
					}catch(Exception ex){
							ex.printStackTrace();
							traceService.trace(5,-1,
								"","DbAccessServiceImpl.java",
								"Exception in makePPEntriesForPurchaseCardForCli reconnect "+ ex.getMessage());
					}
				} finally {
					decrementWriters();
					cmg.checkIn(con);
				}

				if (OPS && retVal != -1)
					break;
				}
		}

		if (retVal == -1){
			traceService.trace(5,1,
				"DbAccessServiceImpl.java","makePPEntriesForPurchaseCardForCli()","SP failed to execute Succesfully ");
			throw new DbException ("writeCDR failed ..");
		}
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,1,
				"DbAccessServiceImpl.java","makePPEntriesForPurchaseCardForCli()","SP executed Succesfully ");
		}
		return retVal;
	}//end of makePPEntriesForPurchaseCardForCli

	private int _callMakePPEntriesForPurchaseCardForCli(
		int parentAccountNum,int userAccountNum,int offerId,int chargeAccountId,Connection con,String sid)throws SQLException{

		int result = 0;

		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,0,
				"DbAccessServiceImpl.java","_callMakePPEntriesForPurchaseCardForCli",
				"The parameters are Parent account number = "+parentAccountNum
				+" User account Number ="+userAccountNum
				+" Offer id = "+offerId
				+"\tCharge account Number ="+chargeAccountId);
		}
		try{
			CallableStatement cs = con.prepareCall(purchaseCardForCliStr);
			cs.setInt(1,parentAccountNum);
			cs.setInt(2,userAccountNum);
			cs.setInt(3,offerId);
			cs.setInt(4,chargeAccountId);
			cs.registerOutParameter(5,java.sql.Types.INTEGER);
			cs.execute();
			StringBuffer outString = new StringBuffer();
			result = cs.getInt(5);
			cs.close();
		}catch(SQLException e){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(5,-1,
					"DbAccessServiceImpl.java","_callMakePPEntriesForPurchaseCardForCli()","SQLException="+e.getMessage(),traceContext);
			}
			throw e;
		}catch(Exception e){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(5,-1,
					"DbAccessServiceImpl.java","_callMakePPEntriesForPurchaseCardForCli()","Exception occured while calling SP "+e.toString());
			}
			e.printStackTrace();
		}
		if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0,1,
			"DbAccessServiceImpl.java","_callMakePPEntriesForPurchaseCardForCli()","SP executed Succesfully ");
			traceService.trace(0,1,
			"DbAccessServiceImpl.java","_callMakePPEntriesForPurchaseCardForCli()","The return result is "+result);
		}
		return result;
	}//end of _callMakePPEntriesForPurchaseCardForCli

	public int executeBlobFileUpdate(String query, Object[] params,
			int paramTypes[],
			DbTransactionContext txnContext)
			throws DbException {

		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,1,
				"DbAccessServiceImpl.java","executeBlobFileUpdate()","Entering");
		}

		int retValue;
		DbConnectionManager cmg = null;
		for (int j=0;j<NUMBER_OF_DBS;j++){
			if (cmgArray[j].getState() == 2 ){
				cmg = cmgArray[j];
				break;
			}
		}
		if(cmg == null) {
			if(dataGuardConfig){
				traceService.trace(5,0,
					"DbAccessServiceImpl.java","executeBlobFileUpdate()",
					"Throwing DbException [Please try after sometime.]");
				throw new DbException(20799,
						"Please try after sometime.");
			} else {
				traceService.trace(5,0,
					"DbAccessServiceImpl.java","executeBlobFileUpdate()",
					"Throwing DbException [None of the dbs are active]");
				throw new DbException("None of the dbs are active");
			}
		}
		Connection con =null;
		PreparedStatement ps = null;
		String valueString = null;
		InputStream is = null;
		File tmpFile = null;

		retValue = 0;
		try{
			con = txnContext.getConnection();
			setIsUsingDbConnection(Thread.currentThread().getName(),true);
			ps = con.prepareStatement(query);
			if (!checkWriteStatus(con,txnContext.getConnectionManager(con).getSid())){
				setIsUsingDbConnection(Thread.currentThread().getName(),false);
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,0,
						"DbAccessServiceImpl.java","executeBlobFileUpdate()","throwing DbException [Database not writable at this time, try after some time ...]");
				}
				throw new DbException ("Database not writable at this time, try after some time ....");
			}
			incrementWriters();

			if (params != null && paramTypes != null &&
				params.length > 0 && paramTypes.length > 0){
				for (int i = 0 ; i < params.length; ++ i){
					if (params[i] != null){
						if (paramTypes[i] == java.sql.Types.BLOB){
							tmpFile = (File)params[i];
							int len = (int) tmpFile.length();
							is = new FileInputStream(tmpFile);
							ps.setBinaryStream(i+1,is,len);
						}
						else{
							ps.setObject(i+1,params[i],paramTypes[i]);
						}
					}
				}
			}
			retValue=ps.executeUpdate();

			setIsUsingDbConnection(Thread.currentThread().getName(),false);

		}catch (SQLException e){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(5,-1,
					"DbAccessServiceImpl.java","executeBlobFileUpdate()","SQLException="+e.getMessage(),traceContext);
			}
			int errcode  = ((SQLException)e).getErrorCode();
			if (checkErr(errcode)){
				try {
					setIsUsingDbConnection(Thread.currentThread().getName(),true);
					tryReconnect(txnContext.getConnectionManager(con));
					setIsUsingDbConnection(Thread.currentThread().getName(),false);
				}catch (Exception ex){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5,0,
							"DbAccessServiceImpl.java","executeBlobFileUpdate()","Error calling executeBlobFileUpdate() after reconnect attempt.  ");
					}
					throw new DbException ("Error calling executeBlobFileUpdate()");
				}
				if (dataGuardConfig){
					traceService.trace(5,0,
						"DbAccessServiceImpl.java","executeBlobFileUpdate()",
						"DataGuard Configuration. Throwing DbException [Please try again]");
					throw new DbException(20799,
							"Please try again.");
				}
			}
			if(5 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(5,0,
					"DbAccessServiceImpl.java","executeBlobFileUpdate()","throwing DbException [Statement String wrong], to roll back Xaction");
			}
			throw new DbException ("Statement String wrong");
		}catch (DbException dbe){
			dbe.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
			traceService.trace(5,0,
					"DbAccessServiceImpl.java","executeBlobFileUpdate()","throwing DbException [ "+dbe.getMessage()+"]");
			throw dbe;
		}catch (Exception e){
			e.printStackTrace();
			setIsUsingDbConnection(Thread.currentThread().getName(),false);
			if ((e instanceof InterruptedException)){
				if(5 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(5,-1,
					"DbAccessServiceImpl.java","executeBlobFileUpdate()","SID ["+txnContext.getConnectionManager(con).getSid()+"]. Continuing after InterruptedException="+e.getMessage(),traceContext);
				}
				if(dataGuardConfig){
					traceService.trace(5,-1,
						"DbAccessServiceImpl.java","executeBlobFileUpdate()","throwing DbException [Please try again]",traceContext);
					throw new DbException(20799,
							"Please try again.");
				}
			}
			else {
				traceService.trace(5,-1,
					"DbAccessServiceImpl.java","executeBlobFileUpdate()","SID ["+txnContext.getConnectionManager(con).getSid()+"]. Encountered Exception="+e.getMessage(),traceContext);
			}
			traceService.trace(5,0,
				"DbAccessServiceImpl.java","executeBlobFileUpdate()","throwing DbException [Statement String wrong]");
			throw new DbException("Statement String Wrong");
		}finally {
			decrementWriters();
			releaseStatement(ps);
		}
		if (OPS){
			if(0 >= TraceServiceImpl.getCurrentLevel()){
		        	traceService.trace(0,1,
				"DbAccessServiceImpl.java","executeBlobFileUpdate()","Exiting");
			}
			return retValue;
		}

		if (NUMBER_OF_DBS  >  1){
			try{
				con =txnContext.getNextConnection();
				if(con == null){
					if(0 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(0,1,
							"DbAccessServiceImpl.java","executeBlobFileUpdate()","nextConn is NULL. Exiting");
					}
					return retValue;
				}
				setIsUsingDbConnection(Thread.currentThread().getName(),true);
				ps = con.prepareStatement(query);
				if (!checkWriteStatus(con,txnContext.getConnectionManager(con).getSid())){
					setIsUsingDbConnection(Thread.currentThread().getName(),false);
					if(5 >= TraceServiceImpl.getCurrentLevel()){
						traceService.trace(5,0,
							"DbAccessServiceImpl.java","executeBlobFileUpdate()","throwing DbException [Database not writable at this time, try after some time ...]");
					}
					throw new DbException ("Database not writable at this time, try after some time ....");
				}
				incrementWriters();

				if (params != null && paramTypes != null &&
					params.length > 0 && paramTypes.length > 0){
					for (int i = 0 ; i < params.length; ++ i){
						if (params[i] != null){
							if (paramTypes[i] == java.sql.Types.BLOB){
								tmpFile = (File)params[i];
								int len = (int) tmpFile.length();
								is = new FileInputStream(tmpFile);
								ps.setBinaryStream(i+1,is,len);
							}
							else{
								ps.setObject(i+1,params[i],paramTypes[i]);
							}
						}
					}
				}
				retValue=ps.executeUpdate();
				setIsUsingDbConnection(Thread.currentThread().getName(),false);
			}catch (SQLException e){
				if(5 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(5,-1,
					"DbAccessServiceImpl.java","executeBlobFileUpdate()","SQLException="+e.getMessage(),traceContext);
				}
				int errcode  = ((SQLException)e).getErrorCode();
				if (checkErr(errcode)){
					try {
						setIsUsingDbConnection(Thread.currentThread().getName(),true);
						tryReconnect(txnContext.getConnectionManager(con));
						setIsUsingDbConnection(Thread.currentThread().getName(),false);
					}catch (Exception ex){
						if ((ex instanceof InterruptedException)){
							if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5,-1,
								"DbAccessServiceImpl.java","executeBlobFileUpdate()","SID ["+txnContext.getConnectionManager(con).getSid()+"]. Continuing after InterruptedException="+ex.getMessage(),traceContext);
							}
							if(dataGuardConfig){
								traceService.trace(5,0,
									"DbAccessServiceImpl.java","executeBlobFileUpdate()","Throwing DbException [Please try again.]");
								throw new DbException(20799,
										"Please try again.");
							}
						} else {
							if(5 >= TraceServiceImpl.getCurrentLevel()){
								traceService.trace(5,0,
									"DbAccessServiceImpl.java","executeBlobFileUpdate()","Exception ["+ex.getMessage()+"] encountered while performing Reconnect");
							}
						}
						if(5 >= TraceServiceImpl.getCurrentLevel()){
							traceService.trace(5,0,
							"DbAccessServiceImpl.java","executeBlobFileUpdate()","Throwing DbException [Error calling executeBlobStreamUpdate reconnect attempt]");
						}
						throw new DbException ("Error calling executeBlobStreamUpdate");
					}
					if (dataGuardConfig){
						traceService.trace(5,0,
							"DbAccessServiceImpl.java","executeBlobFileUpdate()",
							"DataGuard Configuration. Throwing DbException [Please try again]");
						throw new DbException(20799,
								"Please try again.");
					}
				}
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,0,
						"DbAccessServiceImpl.java","executeBlobFileUpdate()","throwing DbException [Statement String wrong], to roll back Xaction");
				}
				throw new DbException ("Statement String wrong");
			}catch (DbException dbe){
				dbe.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(),false);
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,0,
				"DbAccessServiceImpl.java","executeBlobFileUpdate()","throwing DbException");
				}
				throw dbe;
			}catch (Exception e){
				e.printStackTrace();
				setIsUsingDbConnection(Thread.currentThread().getName(),false);
				if ((e instanceof InterruptedException)){
					if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,-1,
					"DbAccessServiceImpl.java","executeBlobFileUpdate()","Continuing after InterruptedException="+e.getMessage(),traceContext);
					}
					if(dataGuardConfig){
						traceService.trace(5,-1,
							"DbAccessServiceImpl.java","executeBlobFileUpdate()","throwing DbException [Please try again]",traceContext);
						throw new DbException(20799,
							 	"Please try again.");
					 }
				}
				else {
					traceService.trace(5,-1,
					"DbAccessServiceImpl.java","executeBlobFileUpdate()","SID ["+txnContext.getConnectionManager(con).getSid()+"]. Encountered Exception="+e.getMessage(),traceContext);
				}
				if(5 >= TraceServiceImpl.getCurrentLevel()){
					traceService.trace(5,-1,
						"DbAccessServiceImpl.java","executeBlobFileUpdate()","Throwing DbException[Statement String Wrong]",traceContext);
				}
				throw new DbException ("Statement String Wrong");
			}finally {
				decrementWriters();
				releaseStatement(ps);
			}
		}
		if(0 >= TraceServiceImpl.getCurrentLevel()){
		traceService.trace(0,1,
			"DbAccessServiceImpl.java","executeBlobFileUpdate()","Exiting");
		}
		return retValue;
	}
}
