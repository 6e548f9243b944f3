package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class DbAccessServiceImpl implements DbAccessService, Runnable,DbControllerInterface
{    
    
    private ArrayList thdNameArrList;
    
    private ArrayList jdbcSPList;
    private ArrayList jdbcSPModeList;
    private Object arrayListLock;
    
    private String db_sid;
    
    private String db_sid_sec;
    
    private String url;
    
    private String url_sec;
    
    /** flag to stop the monitoring of the database in the case of cleanup */
    private boolean stopDBMonitor;
    
    /** when true, updates are executed on one database only; otherwise they are repeated on the next one */
    private boolean OPS;
    
    /** Number of databases to be used for replication */
    public static int NUMBER_OF_DBS = 2;

    private Thread hbThread;
    
    private int writeFlag = 1;
    private Object writeFlagLock;
    
    private static String failedSid=null;
    
    public static boolean dataGuardConfig=false;
    
    private static int dgDbUsingThrdWait = 240;
    
    private static int dgBetweenthrdWait = 2;
    
    /** Flag whether to write to the database or its peer database */
    public  int writeToPeer = 1;
    
    /** Map for Query */
    private HashMap queryMap = null;
    
    private static DbConnectionManager[] cmgArray = null;
    
    private TraceContext traceContext = null;
    
    protected static TraceService traceService = null;
    private DbStatusCallbackRepository _statusCallbackRepository = null;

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
	
	
	
}
