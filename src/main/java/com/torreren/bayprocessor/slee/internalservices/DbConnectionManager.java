/*
 * Keeps a fixed pool of JDBC connections plus one dedicated connection per registered thread name,
 * and prepares stored procedures on those dedicated connections. init loads the driver class and
 * opens maxNoOfConnections pooled connections. checkOut and checkIn then hand these out, with
 * wait/notify on the availableConnections counter. registerThdConnection gives a thread its own
 * connection, which checkOut returns directly and checkIn ignores, and prepares every call
 * recorded by initializeJDBCStoredProcedure for that thread. traceService is set only by init, so
 * init must run before nearly every other method; closeJDBCConnections and reInit tear the state
 * down and rebuild it.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class DbConnectionManager  {


	/**
	 * Values for state; this class only stores them through setState and never moves between them
	 * itself.
	 */
	public static final int NOT_CONNECTED   = 0;

	public static final int CONNECTING = 1;

	public static final int CONNECTED   = 2;

	/**
	 * Volatile and read or written only through the synchronized accessors below.
	 */
	private volatile int state = NOT_CONNECTED;



	private int maxNoOfConnections;
	/**
	 * Thread name to that thread's dedicated Connection, filled by registerThdConnection and kept
	 * apart from connectionPool.
	 */
	private Hashtable thdConnTable;
	/**
	 * Created by init and reInit and only handed out through getOciThreadMap; nothing else in this
	 * class reads it.
	 */
	private HashMap ociThreadMap;
	/**
	 * Thread name to a HashMap from stored-procedure call string to the JDBCStoredProcedure
	 * prepared on that thread's dedicated connection.
	 */
	private HashMap threadJDBCStoredProcedureMap;
	/**
	 * Parallel to storedProcedureModeList: the mode at index i belongs to the call at index i, so
	 * both must always be appended together.
	 */
	private Vector storedProcedureList;
	private Vector storedProcedureModeList;

	/**
	 * Stored and exposed through accessors only; the pool size comes from maxNoOfConnections
	 * alone.
	 */
	private int incrementConnectionPercentage;
	private int minThresholdConnections;
	/**
	 * DbConnectionHolder entries created by makeXNewConnections; its size stays fixed until
	 * closeJDBCConnections, reInit or cleanAllResources.
	 */
	private ArrayList connectionPool;
	private String driverManager = null;
	private String url;
	private String userName = null;
	private String password;
	/**
	 * Only read and written through its accessors here.
	 */
	private boolean pingReqd = true;
	
    /**
     * Count of pool holders not in use: checkOut lowers it and checkIn raises it, both while
     * holding this object's monitor.
     */
    int availableConnections;
    private String dbIpAddress;
    private String sid;
    private TraceService traceService = null;
    private TraceContext traceContext = null;
    
    

    public void setPingReqd(boolean pingReqd){
     this.pingReqd = pingReqd;
    }
    public boolean getPingReqd(){
    return pingReqd;
    }

    public HashMap getOciThreadMap() {
        return ociThreadMap;
    }


    public synchronized int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }


    public String getSid() {
    	return sid;
    }

    public void setSid(String aSid) {
    	// Needs init to have run first, since traceService is null until then.
    	traceService.trace(5, 
				0,
				"DbConnectionManager.java",
				"setSid()",
				"New SID["+aSid+"] Old SID["+this.sid+"]");

    	this.sid = aSid;
    }


    public void setUrl(String aUrl) {
    	traceService.trace(5, 
				0,
				"DbConnectionManager.java",
				"setUrl()",
				"New URL["+aUrl+"] Old URL["+this.url+"]");
    	this.url = aUrl;
    } 

    String getDbIpAddress() {
        return dbIpAddress;
    }


	/**
	 * Returns 0 on success, -1 if the driver class cannot be loaded, -2 if opening a connection
	 * throws SQLException and -3 on any other exception. For example, maxNoOfConnections 5 leaves
	 * five free holders and availableConnections 5.
	 */
	public int init(String driverManager,String url,String sid,
			String dbIpAddress,String userName,String password,
			int maxNoOfConnections,int incrementConnectionPercentage,
			int minThresholdConnections, TraceService traceService, 
			TraceContext traceContext) {

		// The trace guard passes only when the current level is at or below the message level, so
		// a lower current level gives more output.
		if ( 0 >= TraceServiceImpl.getCurrentLevel() ) 
			traceService.trace(0, 
				0,
				"DbConnectionManager.java",
				"init",
				"Inside init",
				traceContext);

		// The maps are replaced before the driver is loaded, so even a failed init leaves empty
		// maps rather than null ones.
		thdConnTable = new Hashtable();
		ociThreadMap = new HashMap();
		threadJDBCStoredProcedureMap = new HashMap();
		storedProcedureList = new Vector();
		storedProcedureModeList = new Vector();
		ArrayList expandedArrList = null;
		this.driverManager = driverManager;
		this.url = url;
		this.dbIpAddress = dbIpAddress;
		this.userName = userName;
		this.password = password;
		this.maxNoOfConnections = maxNoOfConnections;
		this.incrementConnectionPercentage = incrementConnectionPercentage;
		this.minThresholdConnections = minThresholdConnections;
		this.sid  = sid;
		this.traceService = traceService;
		this.traceContext = traceContext;

		try {
			// Loading the driver class lets DriverManager find a driver for url in
			// makeXNewConnections.
			Class.forName(this.driverManager);
		} catch(ClassNotFoundException exp) {
			if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
		    	exp.printStackTrace();
		    	traceService.trace(5,
			    		-1,
			    		"DbConnectionManager.java",
			    		"init",
			    		"Exception" + exp.getMessage(),
			    		traceContext);
			}
			return -1;
		}
		connectionPool = new ArrayList();
		try {
			// makeXNewConnections either returns all requested connections or throws, so on
			// failure the pool stays empty and the counter keeps its old value.
			expandedArrList = makeXNewConnections(maxNoOfConnections);
			this.availableConnections = maxNoOfConnections;
			connectionPool.addAll(expandedArrList);
		}catch(SQLException sexp) {
			if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
		    	sexp.printStackTrace();
		    	traceService.trace(5,
			    		-1,
			    		"DbConnectionManager.java",
			    		"init",
			    		"Exception" + sexp.getMessage(),
			    		traceContext);
			}
			return -2;
		}catch(Exception exp) {
			if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
		    	exp.printStackTrace();
		    	traceService.trace(5,
			    		-1,
			    		"DbConnectionManager.java",
			    		"init",
			    		"Exception" + exp.getMessage(),
			    		traceContext);
			}
			return -3;
		}//end exception


		if ( 0 >= TraceServiceImpl.getCurrentLevel() ) {
			String traceString = "SIZEOFCONNECTIONPOOL=" +  connectionPool.size() + "AVAILABLECONNECTIONS=" + availableConnections;
			traceService.trace(0,
					0,
					"DbConnectionManager.java",
					"init",
					traceString,
					traceContext);
		}

		return 0;
	}


	/**
	 * Rebuilds the pool with the parameters from init without reloading the driver, and returns
	 * the same -2/-3 codes. It does not close the connections held before; closeJDBCConnections
	 * does that.
	 */
	public int reInit() {

		traceService.trace(5,
				0,
				"DbConnectionManager.java",
				"reInit()",
				"Entering");

		// The per-thread connection table is emptied, so every thread must call
		// registerThdConnection again.
		this.thdConnTable = new Hashtable();
		this.ociThreadMap = new HashMap();
		ArrayList expandedArrList = null;
		connectionPool = new ArrayList();
		try {
			expandedArrList = makeXNewConnections(maxNoOfConnections);
			this.availableConnections = maxNoOfConnections;
			connectionPool.addAll(expandedArrList);
		}catch(SQLException sexp) {

			if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
		    	sexp.printStackTrace();
		    	traceService.trace(5,
			    		-1,
			    		"DbConnectionManager.java",
			    		"reInit()",
			    		"Exception" + sexp.getMessage());
			}
			return -2;
		}catch(Exception exp) {
			if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
		    	exp.printStackTrace();
		    	traceService.trace(5,
			    		-1,
			    		"DbConnectionManager.java",
			    		"reInit()",
			    		"Exception" + exp.getMessage());
			}
			return -3;
		}//end exception

		// Reached only after the pool was rebuilt; on failure the old stored-procedure
		// registrations remain.
		this.threadJDBCStoredProcedureMap = new HashMap();
		this.storedProcedureList = new Vector();
		this.storedProcedureModeList = new Vector();

		traceService.trace(5,
				0,
				"DbConnectionManager.java",
				"reInit()",
				"Exiting");
		return 0;



	}

	/**
	 * Closes every dedicated and pooled connection, logging and carrying on past each failure,
	 * then empties both. storedProcedureList is kept, so threads registered later get the same
	 * calls prepared again.
	 */
	public void closeJDBCConnections()
	{
		traceService.trace(5,
				0,
				"DbConnectionManager.java",
				"closeJDBCConnections()",
				"IN closeJDBCConnections");

		// Clean map which is holding the JDBCStoredProcedure
		threadJDBCStoredProcedureMap.clear();

		// Check thdConnTable map is empty or not
		if (!thdConnTable.isEmpty())
		{
			traceService.trace(5,
					0,
					"DbConnectionManager.java",
					"closeJDBCConnections()",
					"Open JDBC connections found, closing them before creating new ones");

			// Works on a snapshot of the keys, so the table is not iterated while it is being
			// read.
			Object[] connObjArray = (Object[])thdConnTable.keySet().toArray();

			for (int i=0; i<connObjArray.length; i++)
			{
				traceService.trace(5,
						0,
						"DbConnectionManager.java",
						"closeJDBCConnections()",
						"Closing connection for Thread = "+(String)connObjArray[i]);

				Connection conn = (Connection)thdConnTable.get(connObjArray[i]);
				// close the Connections
				if (conn != null)
				{
					if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
						traceService.trace(5,
								0,
								"DbConnectionManager.java",
								"closeJDBCConnections()",
								"Old connection is open for this thread, hence closing the connection - "+conn);
					}

					try
					{
						conn.close();
						if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
							traceService.trace(5,
									0,
									"DbConnectionManager.java",
									"closeJDBCConnections()",
									"Connection closed");
						}
					}
					catch(SQLException sexp)
					{
						sexp.printStackTrace();
						traceService.trace(5,
								0,
								"DbConnectionManager.java",
								"closeJDBCConnections()",
								"Exception: "+sexp.getMessage());

					}
					catch(Exception exp) {
						exp.printStackTrace();
						traceService.trace(5,
								0,
								"DbConnectionManager.java",
								"closeJDBCConnections()",
								"Exception: "+exp.getMessage());
					}//end exception
				}// if
				else
				{
					if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
						traceService.trace(5,
								0,
								"DbConnectionManager.java",
								"closeJDBCConnections()",
								"Old connection "+conn+" is already NULL");
					}
				}
			}//for
		} //if (!thdConnTable.isEmpty());

		thdConnTable.clear();

		if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
			traceService.trace(5,
					0,
					"DbConnectionManager.java",
					"closeJDBCConnections()",
					"Closing the connections present in the connection pool. Size of connection pool = "+connectionPool.size());
		}

		// Closes every holder whether or not it is checked out, so connections still in callers'
		// hands are closed too.
		for (int i=0; i<connectionPool.size(); i++)
		{
			Connection conn = ((DbConnectionHolder)connectionPool.get(i)).getConnection();
			if (conn != null)
			{
				traceService.trace(5,
						0,
						"DbConnectionManager.java",
						"closeJDBCConnections()",
						"Closing connection pool's unused connection - "+conn);
				try
				{
					conn.close();
					if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
						traceService.trace(5,
								0,
								"DbConnectionManager.java",
								"closeJDBCConnections()",
								"Connection closed");
					}
				} catch(SQLException sexp) {
					if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
						sexp.printStackTrace();
						traceService.trace(5,
								0,
								"DbConnectionManager.java",
								"closeJDBCConnections()",
								"Exception" + sexp.getMessage());
					}
				}catch(Exception exp) {
					if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
						exp.printStackTrace();
						traceService.trace(5,
								0,
								"DbConnectionManager.java",
								"closeJDBCConnections()",
								"Exception" + exp.getMessage());
					}
				}//end exception
			}//if
		}// for
		connectionPool.clear();

		traceService.trace(5,
				0,
				"DbConnectionManager.java",
				"closeJDBCConnections()",
				"OUT closeJDBCConnections");
	}

	/**
	 * Returns only a thread's dedicated connection, never a pooled one, and is used to prepare
	 * stored procedures on it.
	 */
	private synchronized Connection getConnection(String threadName) throws ResourceNotAvailableException
	{
		if ( 0 >= TraceServiceImpl.getCurrentLevel() ) 
			traceService.trace(0,
				0,
				"DbConnectionManager.java",
				"getConnection(String)",
				"Entering");

		if ( this.thdConnTable.containsKey(threadName) ){
			if ( 0 >= TraceServiceImpl.getCurrentLevel() ) 
				traceService.trace(0,
					0,
					"DbConnectionManager.java",
					"getConnection(String)",
					"Exiting");

			return (Connection)thdConnTable.get(threadName);
		}else{
			if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
				traceService.trace(5,
					0,
					"DbConnectionManager.java",
					"getConnection(String)",
					"Throwing ResourceNotAvailableException");
			}			
			throw new ResourceNotAvailableException("Connection not Available for the Thread");
		}
	}

	/**
	 * Records a call once: a call string already in the list is ignored even if _mode differs. A
	 * new call is prepared on every thread already registered. The first failure throws, leaving
	 * the call in the list and earlier threads already holding it.
	 */
	synchronized void initializeJDBCStoredProcedure(String storedProcedureCall, int _mode) throws InitializationFailedException {

		// Thread names are snapshotted before the loop; registerThdConnection also synchronizes on
		// this object, so no thread can be added in between.
		Set threadNameSet = threadJDBCStoredProcedureMap.keySet();
		Object []  threadNameObjArray = threadNameSet.toArray();
		if(!this.storedProcedureList.contains(storedProcedureCall)) {
			this.storedProcedureList.add(storedProcedureCall);
			this.storedProcedureModeList.add(new Integer(_mode));

			if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
				traceService.trace(5,
						0,
						"DbConnectionManager.java",
						"initializeJDBCStoredProcedure",
						"Initializing SP: " + storedProcedureCall);
			}
			//initialzing storedProcedure into all threads
			if(threadNameObjArray.length>0) {
				for(int i=0;i<threadNameObjArray.length;++i) {
					String threadName = (String)threadNameObjArray[i];
					if(threadJDBCStoredProcedureMap.containsKey(threadName)) {
						try {
							HashMap storedProcedureMap = (HashMap)threadJDBCStoredProcedureMap.get(threadName);
							JDBCStoredProcedure storedProcedure = new JDBCStoredProcedure(storedProcedureCall,_mode);
							storedProcedure.initialize(this,this.getConnection(threadName));
							storedProcedureMap.put(storedProcedureCall,storedProcedure);
						}catch(Exception exp) {
							if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
								traceService.trace(5,
										0,
										"DbConnectionManager.java",
										"initializeJDBCStoredProcedure",
										"Initialization of SP " + storedProcedureCall + " failed. Exception encountered [" + exp.getMessage() + "]");
							}
							exp.printStackTrace();
							throw new InitializationFailedException("Initialization of Stored Procedure Failed");
						}
					}
				}//end for
			}
		}

	}

	/**
	 * Looks up by the current thread's name. A registered thread asking for an unknown call gets
	 * null, while an unregistered thread gets the exception after the registered names are traced.
	 */
	synchronized JDBCStoredProcedure getStoredProcedure(String storedProcedureCall) throws ResourceNotAvailableException
	{
		traceService.trace(0,
							0,
							"DbConnectionManager.java",
							"getStoredProcedure",
							"IN ,THREAD = " + Thread.currentThread().getName() + "SID="+sid);

		HashMap storedProcedureMap = (HashMap)threadJDBCStoredProcedureMap.get(Thread.currentThread().getName());
		if(storedProcedureMap!=null) {
			JDBCStoredProcedure storedProcedure = (JDBCStoredProcedure)storedProcedureMap.get(storedProcedureCall);
			return storedProcedure;
		}
		traceService.trace(5,
				0,
				"DbConnectionManager.java",
				"getStoredProcedure",
				"ResourceNotAvailableException = Thread not registered ,SIZE= " + threadJDBCStoredProcedureMap.size());
		if(threadJDBCStoredProcedureMap.size() > 0)
		{
			Object[] objArray = threadJDBCStoredProcedureMap.keySet().toArray();
			for(int i=0; i<objArray.length; i++)
			{
				traceService.trace(5,
						0,
						"DbConnectionManager.java",
						"getStoredProcedure",
						"Thread =" + (String)objArray[i]);
			}
		}
		throw new ResourceNotAvailableException("Thread not registered");
	}

	/**
	 * instructs the DbConnectionManager to check out a connection from the queue of available connections
	 */
	public synchronized Connection checkOut(int timeOut)
	throws ResourceNotAvailableException {
		if ( 0 >= TraceServiceImpl.getCurrentLevel() ) 
			traceService.trace(0,
				0,
				"DbConnectionManager.java",
				"checkOut(int)",
				"Entering",
				traceContext);

		// A thread with a dedicated connection gets that one back, and the pool counter is not
		// touched.
		String thrName = Thread.currentThread().getName();
		if (thdConnTable.containsKey(thrName)) {
			if ( 0 >= TraceServiceImpl.getCurrentLevel() ) 
				traceService.trace(0,
					0,
					"DbConnectionManager.java",
					"checkOut(int)",
					"1:Exiting",
					traceContext);

			return (Connection)thdConnTable.get(thrName);
		}

		DbConnectionHolder conHolder = null;
		Connection con = null;
		// timeOut is in milliseconds. With timeOut 2000 and no free holder, the loop waits until
		// about 2000 ms have passed, then breaks and the check below throws. A timeOut of zero or
		// less waits with no limit.
		long deadline = System.currentTimeMillis() + timeOut;
		while ( this.availableConnections <= 0 ) {
			long remaining = deadline - System.currentTimeMillis();
			if ( timeOut > 0 && remaining <= 0 ) {
				break;
			}
			// An interrupt or other exception is only traced and the loop keeps waiting.
			try {
				// waits until checkIn() releases a connection or the timeout elapses
				wait(timeOut > 0 ? remaining : 0);
			} catch(Exception exp) {
				if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
					exp.printStackTrace();
					traceService.trace(5,
							-1,
							"DbConnectionManager.java",
							"checkOut",
							"Exception=" + exp.getMessage(),
							traceContext);
				}
			}
		}
		if (this.availableConnections <= 0) {
			if ( 0 >= TraceServiceImpl.getCurrentLevel() ) {
				traceService.trace(0,
						0,
						"DbConnectionManager.java",
						"checkOut(int)",
						"1:Throwing ResourceNotAvailableException[Out of Connections Exception]",
						traceContext);
			}
			throw new ResourceNotAvailableException("Out of Connections Exception");
		}
		// Takes the first free holder in list order; the counter and the inUse flag change
		// together while the monitor is held.
		Iterator iterator = connectionPool.iterator();
		int i=0;
		while(iterator.hasNext()) {
			conHolder =  (DbConnectionHolder)iterator.next();
			if ( !conHolder.getinUse() ) {
				con = conHolder.getConnection();
				conHolder.setinUse(true);
				this.availableConnections--;
				if ( 0 >= TraceServiceImpl.getCurrentLevel() ) 
					traceService.trace(0,
						0,
						"DbConnectionManager.java",
						"checkOut(int)",
						"2:Exiting",
						traceContext);

				return con;
			}
			i++;
		}
		if ( 0 >= TraceServiceImpl.getCurrentLevel() ) {
			traceService.trace(0,
					0,
					"DbConnectionManager.java",
					"checkOut(int)",
					"2:Throwing ResourceNotAvailableException[Out of Connections Exception:Could not get from available Connections]",
					traceContext);
		}
		// Reached only when the counter shows a free connection but no holder is marked free.
		throw new ResourceNotAvailableException("Out of Connections Exception:Could not get from available Connections");
	}

	/**
	 * instructs the DbConnectionManager to check in the connection back to  the array of connections
	 */
	public void checkIn(Connection con)
	throws ResourceNotAvailableException {
		if ( 0 >= TraceServiceImpl.getCurrentLevel() ) 
			traceService.trace(0,
				0,
				"DbConnectionManager.java",
				"checkIn(Connection)",
				"Entering",
				traceContext);

		// Connections of threads with a dedicated connection are never pooled, so there is nothing
		// to return.
		String thrName = Thread.currentThread().getName();
		if (thdConnTable.containsKey(thrName)) {
			if ( 0 >= TraceServiceImpl.getCurrentLevel() ) 
				traceService.trace(0,
					0,
					"DbConnectionManager.java",
					"checkIn(Connection)",
					"Exiting",
					traceContext);

			return ;
		}

		Connection iterativeCon = null;
		DbConnectionHolder conHolder = null;
		Iterator iterator = connectionPool.iterator();
		int i = 0;

		while(iterator.hasNext()) {
			conHolder =  (DbConnectionHolder)iterator.next();
			iterativeCon = conHolder.getConnection();
			// Matches by equals against each pooled connection, so a connection opened by
			// getConnection() is never found and the method throws below.
			if ( iterativeCon.equals(con) ) {
				// opens and closes a statement on the returned connection
				this.createDummyStatement(con);
				if ( conHolder.getinUse() ) {
					// Only the flag and counter update takes the monitor; notify wakes one thread
					// waiting in checkOut.
					synchronized (this) {
						conHolder.setinUse(false);
						this.availableConnections++;

						try{
							notify();
						}catch(Exception exp){
							exp.printStackTrace();
						}
					}
				}
				else {
					if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
						traceService.trace(5,
								0,
								"DbConnectionManager.java",
								"checkIn(Connection)",
								"1:Throwing ResourceNotAvailableException[Connection already checked in cannot be checked again]",
								traceContext);
					}
					// A second checkIn of the same connection throws here, so the counter cannot
					// rise above the pool size.
					throw new ResourceNotAvailableException("Connection already checked in cannot be checked again");
				}
				return ;
			}
			i++;
		}
		if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
			traceService.trace(5,
					0,
					"DbConnectionManager.java",
					"checkIn(Connection)",
					"2:Throwing ResourceNotAvailableException[Connection already checked in cannot be checked again]",
					traceContext);
		}
		throw new ResourceNotAvailableException("Connection to be Checked in the Array List does not exist");
	}

	/**
	 * creates a statement on the passed connection and closes it again,
	 * ignoring any failure.
	 */
	private void createDummyStatement(Connection con) {
		try {
			java.sql.Statement stmt = con.createStatement();
			stmt.close();
		} catch(Exception exp) {
		}
	}

	/**
	 * opens nConnections new connections wrapped in DbConnectionHolder objects.
	 * With Active Data Guard enabled, the first connection is checked to be writable.
	 */
	ArrayList makeXNewConnections(int nConnections) throws SQLException {

		// Example: nConnections 3 returns three holders, all with inUse false; any SQLException
		// stops the loop and propagates.
		traceService.trace(5,
				0,
				"DbConnectionManager.java",
				"makeXNewConnections()",
				"Entering. NumberOfConnections required [" + nConnections + "]");

		ArrayList arrList = new ArrayList();
		DbConnectionHolder conHolder = null;
		Connection con = null;
		Statement stmt =null;
		boolean adgCheckDone = false;



		// The ACTIVE_DATA_GUARD parameter value "1" turns on a write test, done once on the first
		// connection only (adgCheckDone).
		String adgFlag = SleeInternalContext.getConfigRepository().getValue(ParameterName.ACTIVE_DATA_GUARD);

		for (int i = 0; i<nConnections ; i++){
			con = DriverManager.getConnection(this.url,userName,password);
			// Auto-commit is switched on for every pooled connection.
			con.setAutoCommit(true);

			if (  ("1".equals(adgFlag))  && !adgCheckDone ){
				int retVal = 0;
				stmt = con.createStatement();
				try{
					String query = "update SERVICEPROVIDER set SERVICEPROVIDER_NAME='dummy' where SERVICEPROVIDER_ID='-9'";
					// Only an SQLException counts as failure (retVal -1); an update that succeeds
					// but matches zero rows passes.
					retVal = stmt.executeUpdate(query);
					traceService.trace(0,
							0,
							"DbConnectionManager.java",
							"makeXNewConnections()",
							"ADG update query return value="+retVal);
				}catch(SQLException sqle){
					retVal = -1;
					traceService.trace(5,
							0,
							"DbConnectionManager.java",
							"makeXNewConnections()",
							"SQLException : "+sqle.getMessage());
				}finally{
					stmt.close();
				}
				// The tested connection is closed and the exception makes init return -2 or reInit
				// return -2.
				if(-1 == retVal){
					con.close();
					throw new SQLException("Database not in READ WRITE mode.");
				}
				adgCheckDone = true;
			}
			conHolder = new DbConnectionHolder(con,false);
			arrList.add(conHolder);
		}

		traceService.trace(5,
							0,
							"DbConnectionManager.java",
							"makeXNewConnections()",
							"Exiting. NumberOfConnections  [" + nConnections + "]");

		return arrList;
	}

    /**
     * Opens a new connection outside the pool on each call; it is not counted in
     * availableConnections, and the caller must close it.
     */
    public Connection getConnection() throws SQLException {
        if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
        	traceService.trace(5,
        			0,
        			"DbConnectionManager.java",
        			"getConnection()",
        			"SID["+this.sid+"] URL["+url+"] Username["+userName+"] Passwd[****]");
        }
        Connection con =  DriverManager.getConnection(this.url,userName,password);
        return con;
    }


    /**
     * mSid is used only in the trace; the connection is opened from mUrl, mUserName and mpassword.
     */
    public Connection getConnection(String mUrl,String mUserName,String mpassword,String mSid) throws SQLException {
        if ( 5 >= TraceServiceImpl.getCurrentLevel() ) {
        	traceService.trace(5,
        			0,
        			"DbConnectionManager.java",
        			"getConnection()",
        			"SID["+mSid+"] URL["+mUrl+"] Username["+mUserName+"] Passwd[****]");
        }
        Connection con =  DriverManager.getConnection(mUrl,mUserName,mpassword);
        return con;
    }

	/**
	 * getter method for property maxNoOfConnections
	 */
	public int getmaxNoOfConnections() { return maxNoOfConnections; }

	/**
	 * setter method for property maxNoOfConnections
	 */
	public void setmaxNoOfConnections(int mnc) {
		maxNoOfConnections = mnc;
	}

	/**
	 * getter method for property incrementConnectionPercentage
	 */
	public int getincrementConnectionPercentage() { return incrementConnectionPercentage; }

	/**
	 * setter method for property incrementConnectionPercentage
	 */
	public void setincrementConnectionPercentage(int icp) {
		incrementConnectionPercentage = icp;
	}

	/**
	 * getter method for property minThresholdConnections
	 */
	public int getminThresholdConnections() {return minThresholdConnections;}

	/**
	 * setter method for property minThresholdConnections
	 */
	public void setminThresholdConnections(int mtc) {
		minThresholdConnections = mtc;
	}

	/**
	 * getter method for property availableConnections
	 */
	public int getavailableConnections() {return availableConnections;}

	/**
	 * closes the pooled connections and deallocates the resources
	 */
	public void cleanAllResources() {

		// Closes the pooled connections and sets connectionPool to null, so init must run again
		// before checkOut, checkIn or closeJDBCConnections.
		DbConnectionHolder conHolder = null;
		Iterator iterator = connectionPool.iterator();
		while(iterator.hasNext()) {
			conHolder =  (DbConnectionHolder)iterator.next();
			try {
				if ( 0 >= TraceServiceImpl.getCurrentLevel() ) {
					traceService.trace(0,
							0,
							"DbConnectionManager",
							"cleanAllResources",
							"Closing the connection " + conHolder.getConnection());
				}
				conHolder.getConnection().close();
			} catch(Exception exp) {
				exp.printStackTrace();
			}
			conHolder = null;
		}
		connectionPool = null;
		driverManager = null;
		url = null;
		userName = null;
		password = null;
		dbIpAddress = null;
	}


	protected void finalize() throws java.lang.Throwable {
		// Prints only when the current trace level is -1 or lower.
		if ( -1 >= TraceServiceImpl.getCurrentLevel() ) {
			System.out.println("-----------------"+"In DbConnectionManager finalize method"+"---------");
		}
		connectionPool = null;
		driverManager = null;
		url = null;
		userName = null;
		password = null;
	}//end method finalize

	/**
	 * Opens one dedicated auto-commit connection per thread name, skipping names already present.
	 * It then prepares every recorded stored-procedure call for that thread. A call that fails is
	 * printed and skipped, so getStoredProcedure later returns null for it.
	 */
	public void registerThdConnection(String thdName) throws SQLException{
		if ( !this.thdConnTable.containsKey(thdName) ) {
			Connection con =  DriverManager.getConnection(this.url,userName,password);
			con.setAutoCommit(true);
			thdConnTable.put(thdName,con);
			if ( 0 >= TraceServiceImpl.getCurrentLevel() ) 
				traceService.trace(0,
					0,
					"DbConnectionManager.java",
					"registerThdConnection",
					"Registered a connection for thread \""+thdName+"\".Sid =" + this.sid);
		}
		synchronized (this) {
		HashMap storedProcedureMap = null;
		// A thread already in the map keeps its existing procedures and gets no new ones here.
		if(!this.threadJDBCStoredProcedureMap.containsKey(thdName)) {
			if ( 0 >= TraceServiceImpl.getCurrentLevel() ) 
			{
				traceService.trace(0,
									0,
									"DbConnectionManager.java",
									"registerThdConnection",
									"New thread Name \""+thdName+"\" in threadJDBCStoredProcedureMap");
			}
			storedProcedureMap = new HashMap();
			this.threadJDBCStoredProcedureMap.put(thdName,storedProcedureMap);

			if(this.storedProcedureList.size()>0) {
				for(int i=0;i<this.storedProcedureList.size();++i) {
					JDBCStoredProcedure storedProcedure;
					try {
						String storeProcedureCall = (String)this.storedProcedureList.get(i);
						if ( 0 >= TraceServiceImpl.getCurrentLevel() ) {
							traceService.trace(0,
									0,
									"DbConnectionManager.java",
									"registerThdConnection",
									"Registering StoredProcedure ="+storeProcedureCall);
						}
						int mode = ((Integer)this.storedProcedureModeList.get(i)).intValue();
						storedProcedure = new JDBCStoredProcedure(storeProcedureCall,mode);
						storedProcedure.initialize(this,this.getConnection(thdName));
						storedProcedureMap.put(storeProcedureCall,storedProcedure);
					}catch (Exception e){
						e.printStackTrace();
					}
				}//end for
			}
		}
		}
	}

	/**
	 * Returns null for a null connection or null metadata; it uses BaseContext's trace service
	 * because it is static and has no instance fields.
	 */
	public static String getDBURLFromConnection(Connection conn) throws SQLException {
		if (null == conn) {
			BaseContext.getTraceService().trace(0,
					0,
					"DbConnectionManager.java",
					"getDBURLFromConnection",
					"Connection is NULL");
			return null;
		}

		DatabaseMetaData dbMD = null;
			dbMD = conn.getMetaData();

		if (null == dbMD) {
			BaseContext.getTraceService().trace(0,
					0,
					"DbConnectionManager.java",
					"getDBURLFromConnection",
					"DatabaseMetaData is NULL");
			return null;
		}

		return dbMD.getURL();
	}

	public String getURL() {
			return url;
	}

	/**
	 * Compares url with the connection's metadata URL, ignoring case. A null metadata URL or any
	 * exception gives false.
	 */
	public boolean isMyConnection(Connection conn) {

		if ( 0 >= TraceServiceImpl.getCurrentLevel() ) {
			traceService.trace(0,
					0,
					"DbConnectionManager.java",
					"isMyConnection",
					"DB Connection Manager URL ="+getURL());
		}
		try {
			if ( 0 >= TraceServiceImpl.getCurrentLevel() ) {
				traceService.trace(0,
						0,
						"DbConnectionManager.java",
						"isMyConnection",
						"Extracted URL from connection="+getDBURLFromConnection(conn));
			}
			if(!this.url.equalsIgnoreCase(getDBURLFromConnection(conn))) {
				return false;
			}
		}catch(Exception exp) {
			exp.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the live map, not a copy, so changes by callers affect this manager.
	 */
	public HashMap getThreadJDBCStoredProcedureMap() {
		return threadJDBCStoredProcedureMap;
	}

	/**
	 * Returns the live table used by checkOut and checkIn.
	 */
	public Hashtable getThdConnTable() {
		return thdConnTable;
	}

	/**
	 * Returns the live pool list; it is null after cleanAllResources.
	 */
	public ArrayList getConnectionPool() {
		return connectionPool;
	}

} //end of class
