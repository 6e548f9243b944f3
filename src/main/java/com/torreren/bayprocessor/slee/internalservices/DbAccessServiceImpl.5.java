package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Database access service. Starts and rolls back transactions over the
 * configured databases, with tracing and reconnect handling.
 */
public class DbAccessServiceImpl implements DbAccessService, Runnable,DbControllerInterface {
	
	// number of DataBases.
	public static int NUMBER_OF_DBS = 2;
	// whether a DataGuard configuration is used.
	public static boolean dataGuardConfig = false;

	/**
	 *
	 * Connection manager for all tables
	 */
	private static DbConnectionManager[] cmgArray;
	private TraceContext traceContext = null; 
	protected static TraceService traceService = null;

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
}
