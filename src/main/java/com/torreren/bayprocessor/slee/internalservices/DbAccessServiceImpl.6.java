package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class DbAccessServiceImpl
implements DbAccessService, Runnable, DbControllerInterface {


	private TraceContext traceContext = null;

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

	public static int NUMBER_OF_DBS = 2;
    protected static TraceService traceService = null;
    public static boolean dataGuardConfig = false;
    private static DbConnectionManager[] cmgArray;

}
