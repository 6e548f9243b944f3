/*
 * Test harness that loads a properties file into the system properties, then wires a trace
 * service, a test manager agent, a DB access service and a configuration repository into
 * BaseContext and SleeInternalContext. The constructor runs initProps first to copy the properties
 * into static fields, then initialise, which builds the services from those fields. initialise
 * creates the trace service before the DB service because db.initialize is given it. It names the
 * threads before db.initialize and registers the current thread last. Any exception is printed and
 * setup stops at that point.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.agent.TestManagerAgentImpl;
import com.torreren.bayprocessor.slee.internalservices.DbAccessServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.io.FileInputStream;
import java.util.Properties;

public class TestProvider {

    /**
     * Count of thread names to create; initThreads needs at least 1 because it names the current
     * thread after element 0.
     */
    static int nThreads = 1;
    static String thdNameArr[] = null;
    static WorkerThread ths[] = null;
    static String  db_sid    = null;
    static String  db_sid_sec= null;
    static String  driverName="oracle.jdbc.driver.OracleDriver";
    static String  url    = null;
    static String  url_sec    = null;
    static String  userName   = null;
    static String  password   = null;
    static int    maxNoOfConnections=1;
    static int incrementConnectionPercentage=0;
    static int  minThresholdConnections=4;
    static int  dbMonitorWaitTime=5;
    static boolean   OPS=false;
    static String  subsysId  = null;
    static String  dbIp      = null;
    static String  dbIp_sec      = null;
    static String  unixUserName = null;
    static String  unixPassword = null;
    static TraceServiceImpl traceService = null ;
    static TestManagerAgentImpl managerAgent = null;
    static boolean writeOverride = false;
    static DbAccessServiceImpl db = null;
    
    static String traceFile = "/tmp/devuser/LOGS";
	static int traceLevel = 0;
	static boolean isStdOut = false;
	static boolean isFileOut = true;
	static boolean isTimeStamp = true;
	static boolean isDateStamp = true;

	private static TestProvider instance = null;

	public static void init(String file) {
		// Only the first call builds the provider. Later calls, even with another file, do
		// nothing, and instance is set even when setup failed inside the constructor.
		if (instance == null) {
			instance = new TestProvider(file);
		}
	}

    private TestProvider(String file) {
        try{
            FileInputStream propFile=new FileInputStream(file);
            // Current system properties become defaults, so keys from the file override them while
            // other keys still resolve; setProperties then makes the merged set what
            // System.getProperty returns.
            Properties p=new Properties(System.getProperties());
            p.load(propFile);
            System.setProperties(p);
            // initProps must run before initialise, which reads the fields it fills; a non-numeric
            // number property throws NumberFormatException into the catch below, so initialise
            // never runs.
            initProps();
			initialise();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	private void initialise(){
		try {
            // Set the Trace Service
			traceService = new TraceServiceImpl();
            traceService.initialize(traceFile, traceLevel, isStdOut, isFileOut, isTimeStamp, isDateStamp);
            BaseContext.setTraceService(traceService);
            

            // Set the Manager Agent Instance
            managerAgent = new TestManagerAgentImpl();
            SleeInternalContext.setAgent(managerAgent);

            // Set the database service
            db = new DbAccessServiceImpl();
            BaseContext.setDbAccessService(db);

            // Set the Configuration Repository.
            SleeInternalContext.setConfigRepository(new TestConfigRepository());

            // Must come before db.initialize, which takes thdNameArr.
            initThreads();

            // Initialise the startup thread connections.
            db.initialize(thdNameArr,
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
                    dbMonitorWaitTime,
                    OPS,
                    subsysId,
                    dbIp,
                    dbIp_sec,
                    unixUserName,
                    unixPassword,
                    traceService,
                    writeOverride);

            // Registers the calling thread under the first name, the name initThreads gave it.
            db.registerThdConnection(thdNameArr[0]);
       } catch(Exception e){
            e.printStackTrace();
       }
	}

    private void initThreads(){
    
        // With nThreads 0 the arrays are empty and setName below throws
        // ArrayIndexOutOfBoundsException, which initialise's catch prints, skipping DB setup.
        thdNameArr = new String[nThreads];
        ths = new WorkerThread[nThreads];

        for(int i = 0; i < nThreads; i++){
            // nThreads 3 gives the names Thread - 0, Thread - 1 and Thread - 2.
            thdNameArr[i] = "Thread - " + i;
        }

        Thread.currentThread().setName(thdNameArr[0]);
    }

    private void initProps(){
        nThreads = Integer.parseInt(System.getProperty("nThreads","1"));
        db_sid      = System.getProperty("db_sid");
        db_sid_sec  = System.getProperty("db_sid_sec");
        driverName  = System.getProperty("driverName","oracle.jdbc.driver.OracleDriver");
        url         = System.getProperty("url");
        url_sec     = System.getProperty("url_sec");
        userName    = System.getProperty("userName");
        password    = System.getProperty("password");
        maxNoOfConnections=Integer.parseInt(System.getProperty("maxNoOfConnections","1"));
        // Defaults to 50 here; the field initializers only hold if initProps never runs.
        incrementConnectionPercentage=Integer.parseInt(System.getProperty("incrementConnectionPercentage","50"));
        minThresholdConnections=Integer.parseInt(System.getProperty("minThresholdConnections","4"));
        dbMonitorWaitTime=Integer.parseInt(System.getProperty("dbMonitorWaitTime","5"));
        // Only the exact, case-sensitive text true enables it; TRUE or an absent key gives false.
        OPS=((System.getProperty("OPS")==null)?false:System.getProperty("OPS").equals("true"));
        subsysId    = System.getProperty("subsysId");
        dbIp        = System.getProperty("dbIp");
        dbIp_sec    = System.getProperty("dbIp_sec");
        unixUserName= System.getProperty("unixUserName");
        unixPassword= System.getProperty("unixPassword");
        writeOverride = ((System.getProperty("writeOverride") ==
                                          null) ? false :
                (System.getProperty("writeOverride").equals("true") ?
                 true : false ));
        traceFile = System.getProperty("traceFile","/tmp/devuser/LOGS");
        traceLevel = Integer.parseInt(System.getProperty("traceLevel","0"));
        isStdOut = ((System.getProperty("isStdOut") ==
                                          null) ? false :
                (System.getProperty("isStdOut").equals("true") ?
                 true : false ));
        // An absent key gives false, so file output is off unless the property is set to true,
        // even though the field starts true.
        isFileOut = ((System.getProperty("isFileOut") ==
                                          null) ? false :
                (System.getProperty("isFileOut").equals("true") ?
                 true : false ));
        isTimeStamp = ((System.getProperty("isTimeStamp") ==
                                          null) ? false :
                (System.getProperty("isTimeStamp").equals("true") ?
                 true : false ));
        isDateStamp = ((System.getProperty("isDateStamp") ==
                                          null) ? false :
                (System.getProperty("isDateStamp").equals("true") ?
                 true : false ));
            
            
    }

    private static class WorkerThread extends Thread{
        private String thName;

        WorkerThread(String thName){
            this.thName = thName;
        }
        /**
         * Renames itself, then calls callApplyUserFeatures with fixed arguments in an endless
         * loop, printing each exception and carrying on.
         */
        public void run(){
            Thread.currentThread().setName(thName);
            while(true){
                try{
                    TestProvider.db.callApplyUserFeatures("+15555550100", 4, 0, "555000012",
                        1024, 1, -1, 23);
                } catch(Exception e) {
                    e.printStackTrace();
                } 
            }
        }
    }
    
	/**
	 * Serves configuration straight from system properties, so values from the loaded file are
	 * visible; getValue and getEnvVar return the same value and setValue stores nothing.
	 */
	private class TestConfigRepository implements ConfigRepository{
		public String getValue(String key){
			return getEnvVar(key);
		}
	
		public String getEnvVar(String key){
			return System.getProperty(key);
		}
		public void setValue(String key, String value){
		}
        public void printProperties() {
            System.getProperties().list(System.out);
        }
	}
}// End of Class TestProvider
