/*
 * Wraps one JDBC CallableStatement for a stored-procedure call and records every IN value and OUT
 * registration in per-type maps keyed by parameter index. Those maps let the same bindings be
 * replayed onto a temporary statement on another connection, or onto a second JDBCStoredProcedure
 * supplied by DbAccessServiceImpl for the other database. Callers construct it with a call string
 * and a mode, call initialize, bind parameters, run one of the public execute methods and then
 * read OUT values through the getters, which follow isOtherConnectionActive to whichever instance
 * actually answered. QUERY_MODE, WRITE_MODE and WRITE_PEER_MODE each have their own execution
 * method with its own retry and failover rules, while the execute overloads decide who owns
 * auto-commit and commit. resetInternalState clears the recorded state between uses.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides facility to call a Stored Procedure on the database and to read its OUT parameters.
 * Every parameter that is set is also recorded, so that the call can be repeated on a new statement
 * or on the second database.
 *
 * @see java.sql.CallableStatement
 * @see java.sql.Connection
 */
public class JDBCStoredProcedure {

	/** Creates a new instance of JDBCStoredProcedure */
	public JDBCStoredProcedure(String _storedProcedureCall,int _mode) {
        // Only the call text and mode are stored here, and no database work is done. Until
        // initialize runs, stmt, the maps and both services are still null, so setters, execute
        // and getters all fail.
        this.storedProcedureCall = _storedProcedureCall;
                // mode is final, so the branch that execute(boolean) takes is fixed for the
                // object's whole life. A value other than QUERY_MODE, WRITE_MODE or
                // WRITE_PEER_MODE matches no branch there, and the call returns without running
                // the procedure.
                this.mode = _mode;
	}


	/**
	 * Prepares the callable statement on the given connection and initializes the parameter maps.
	 */
	public void initialize(DbConnectionManager _dbConnectionManager, Connection _con) throws InitializationFailedException {
		try {
            // The cast to DbAccessServiceImpl is needed because later code uses members that only
            // the implementation offers: writeToPeer, checkWriteStatus, the writer counters and
            // the static dataGuardConfig. If the cast fails, the catch below reports it as
            // InitializationFailedException.
            this.dbAccessService = (DbAccessServiceImpl)BaseContext.getDbAccessService();
            this.traceService = BaseContext.getTraceService();

            // The manager identifies this database in SID traces and reconnect requests. It is
            // also passed to getOtherStoredProcedure and getPeerDb, so the access service can
            // choose the other database relative to this one.
            dbConnectionManager = _dbConnectionManager;
			// con is the connection whose auto-commit flag the non-transactional paths switch and
			// restore. It is also the reference isNotRegisteredThread compares a transaction's
			// connection against, to decide whether stmt can be reused.
			con = _con;
			// stmt is prepared once here and reused by every execution on this object. Only
			// transactional calls that run on a different connection prepare a temporary txStmt
			// instead.
			stmt = con.prepareCall(storedProcedureCall);	
			    
			// Fresh maps are created on every initialize, so parameters recorded before a second
			// initialize are no longer replayed. These maps, one per setter type and keyed by
			// boxed parameter index, are the only record that copyParamsToNewStatement and
			// applyParametersInSecondaryDB replay from.
			setIntHashMap = new HashMap();
			setStringHashMap = new HashMap();
			setLongHashMap = new HashMap();
			setFloatHashMap = new HashMap();
			setDoubleHashMap = new HashMap();
			setShortHashMap = new HashMap();
			setBooleanHashMap = new HashMap();
			setByteHashMap = new HashMap();
			setBytesHashMap = new HashMap();
			setObjectHashMap = new HashMap();
			setDateHashMap = new HashMap();
			setTimeHashMap = new HashMap();
			setTimestampHashMap = new HashMap();
			setBigDecimalHashMap = new HashMap();
			setURLHashMap = new HashMap();
			// Maps each OUT index to its java.sql.Types code. Besides replay, getPeerParam reads
			// this map to find the peer parameter, so in WRITE_PEER_MODE every OUT registration
			// must be made before execute.
			registerOutParameterHashMap = new HashMap();
			
		} catch (Exception e) {
            // Fields assigned before the failing step keep their new values, and if prepareCall
            // failed the maps stay null. An object whose initialize threw therefore cannot take
            // parameters afterwards.
            e.printStackTrace();
			throw new InitializationFailedException("Exception =" + e.getMessage());
		}	
	}


	/**
	 * This method sets the String value for the argument specified by parameterIndex.
	 */
	public void setString(int parameterIndex, String _str) throws DbException{
		try {
			 // The statement is bound before the value is recorded, so a bind the driver rejects
			 // leaves no map entry behind. Setting the same index again overwrites its entry, so
			 // only the last value is replayed. A null string is recorded as null and replayed
			 // through setString as null.
			 stmt.setString(parameterIndex,_str);
			 setStringHashMap.put( new Integer(parameterIndex), _str );
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());
		}

		return;		
	}


	/**
	 * This method sets the Integer value for the argument specified by parameterIndex.
	 */

	public void setInt(int parameterIndex, int intVar) throws DbException{
		try {
			stmt.setInt(parameterIndex,intVar);
			// Every setter follows this pattern: bind, then store the boxed value under the boxed
			// index. If one index is set through two different setters, both maps keep an entry,
			// and a replay applies them in the fixed type order of the replay methods.
			setIntHashMap.put( new Integer(parameterIndex), new Integer(intVar) );
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());		
		}
		return;		 
	}


	/**
	 * This method sets the Long value for the argument specified by parameterIndex.
	 */
	public void setLong(int parameterIndex, long longVar) throws DbException{
		try {
			stmt.setLong(parameterIndex, longVar);	
			// The long is boxed to Long so it can be stored. copyParamsToNewStatement and
			// applyParametersInSecondaryDB unbox it with longValue before binding it again.
			setLongHashMap.put( new Integer(parameterIndex), new Long(longVar) );
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

		return;		
	}


	/**
	 * This method sets the Short value for the argument specified by parameterIndex.
	 */
    public void setShort(int parameterIndex, short shortVar) throws DbException{		
		try {
			stmt.setShort(parameterIndex,shortVar);
			// The value is stored as Short and bound again with setShort, so it keeps its Java
			// type through replay and is never widened to int.
			setShortHashMap.put(new Integer(parameterIndex), new Short(shortVar));
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}			
		return;		
	}


		
	/**
	 * This method sets the Float value for the argument specified by parameterIndex.
	 */
	public void setFloat(int parameterIndex, float floatVar) throws DbException{
		try {
			stmt.setFloat(parameterIndex,floatVar);
			// The boxed Float holds exactly the bound float, so a replay binds the same value
			// again without going through double.
			setFloatHashMap.put(new Integer(parameterIndex), new Float(floatVar) );
		}catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}
		return;		 
	}


	/**
	 * This method sets the Double value for the argument specified by parameterIndex.
	 */
	public void setDouble(int parameterIndex, double dblVar) throws DbException{
		try {
			stmt.setDouble(parameterIndex,dblVar);
			// On failover this Double is bound again through setDouble on the other instance,
			// which records it once more in that instance's own map.
			setDoubleHashMap.put(new Integer(parameterIndex), new Double(dblVar));
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

		return;		
	}	


	/**
	 * This method sets the Boolean value for the argument specified by parameterIndex.
	 */
	public void setBoolean(int parameterIndex, boolean bVar) throws DbException{
		try {
			stmt.setBoolean(parameterIndex,bVar);
			// A replay unboxes the value and calls setBoolean again. How the value maps to a
			// database type is left to the driver, both here and on the replayed statement.
			setBooleanHashMap.put(new Integer(parameterIndex), new Boolean(bVar));
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

		return;		
	}


	/**
	 * This method sets the Byte value for the argument specified by parameterIndex.
	 */
	public void setByte(int parameterIndex, byte byVar) throws DbException{
		try {
			stmt.setByte(parameterIndex,byVar);
			// A single byte goes into its own map, separate from the byte arrays that setBytes
			// records.
			setByteHashMap.put(new Integer(parameterIndex), new Byte(byVar));
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

		return;		
	}


	/**
	 * This method sets the Byte Array value for the argument specified by parameterIndex.
	 */
	public void setBytes(int parameterIndex, byte[] barrVar) throws DbException{
		try {
			stmt.setBytes(parameterIndex,barrVar);
			// The array is stored as the same reference that was bound, with no copy in this code.
			// Changes the caller makes to it after this call appear in any later replay onto
			// txStmt or the other database.
			setBytesHashMap.put(new Integer(parameterIndex), barrVar);
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

		return;		
	}


	/**
	 * This method sets the Object value for the argument specified by parameterIndex.
	 */
	public void setObject(int parameterIndex, Object objVar) throws DbException{
		try {
			stmt.setObject(parameterIndex,objVar);
			// A replay also uses the two-argument setObject, so the driver infers the SQL type
			// from the object's class again on each new statement.
			setObjectHashMap.put(new Integer(parameterIndex), objVar);
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

		return;		
	}


	/**
	 * This method sets the Date value for the argument specified by parameterIndex.
	 */
	public void setDate(int parameterIndex, java.sql.Date dateVar) throws DbException{
		try {
			stmt.setDate(parameterIndex,dateVar);
			// The Date is stored as the reference the caller passed and is bound again unchanged
			// on replay.
			setDateHashMap.put(new Integer(parameterIndex), dateVar);
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

		return;		
	}


	/**
	 * This method sets the BigDecimal value for the argument specified by parameterIndex.
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal bdVar) throws DbException{
		try {
			stmt.setBigDecimal(parameterIndex,bdVar);
			// BigDecimal is immutable, so the stored reference replays exactly the value bound
			// here.
			setBigDecimalHashMap.put(new Integer(parameterIndex), bdVar);
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

		return;		
	}


	/**
	 * This method sets the Time value for the argument specified by parameterIndex.
	 */
	public void setTime(int parameterIndex, java.sql.Time timeVar) throws DbException{
		try {
			stmt.setTime(parameterIndex,timeVar);
			// The Time is stored by reference, like Date, and bound again through setTime on
			// replay.
			setTimeHashMap.put(new Integer(parameterIndex), timeVar);
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

		return;		
	}



	/**
	 * This method sets the Timestamp value for the argument specified by parameterIndex.
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp tsVar) throws DbException{
		try {
			stmt.setTimestamp(parameterIndex,tsVar);
			// The Timestamp is kept as the caller's reference. Because Timestamp is mutable,
			// changes the caller makes after this call reach any later replay.
			setTimestampHashMap.put(new Integer(parameterIndex), tsVar);
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

		return;		
	}



	/**
	 * This method sets the URL value for the argument specified by parameterIndex.
	 */
	public void setURL(int parameterIndex, java.net.URL urlVar) throws DbException{
		try {
			// If the driver rejects setURL, the failure is wrapped in DbException and nothing is
			// recorded, so a replay never tries this index as a URL.
			stmt.setURL(parameterIndex,urlVar);
			setURLHashMap.put(new Integer(parameterIndex), urlVar);
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

		return;		
	}


	/**
	 * This method registers an OUT parameter of the type sqlType for position parameterIndex 
	 * in the Stored Procedure.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws DbException{
		try {
			stmt.registerOutParameter(parameterIndex, sqlType);
			// The recorded type drives two things: replay onto new statements, and getPeerParam.
			// getPeerParam treats the highest recorded index as the peer slot only when its type
			// is INTEGER or NUMERIC.
			registerOutParameterHashMap.put(new Integer(parameterIndex), new Integer(sqlType) );
		} catch(Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
        }

		return;
	}

	/**
	 * This method calls the Stored Procedure. Without a transaction context auto-commit is switched off
	 * for the call, the connection is committed (except in QUERY_MODE) and auto-commit is restored afterwards.
	 * With a transaction context the call runs on the transaction's connection and the commit is left to the caller.
	 * @param dbTxCtxt DbTransactionContext Transaction details 
	 * @param critical boolean passing <code>true</code> lets a write go ahead even when the
	 * databases are in read-only mode.
	 */
	public void execute(DbTransactionContext dbTxCtxt, boolean critical) throws DbException{
        this.traceService.trace(0,0,FILE_NAME,"execute(Tx, critical="+critical+" ): ","IN");
        // The thread is marked as using a database connection for the whole call. Every exit path
        // below, normal or exceptional, resets the mark to false. The finally block briefly sets
        // it back to true while commit and auto-commit restore run.
        this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), true);
        // These four flags start pessimistic and are cleared step by step, so the finally block
        // can tell how far the call got. getAutoCommitFailed gates commit and restore,
        // executeSuccess gates the commit, and commitFailed and setAutoCommitFailed only choose
        // which failure message gets traced.
        boolean getAutoCommitFailed = true;
        boolean executeSuccess = false;
        boolean commitFailed = true;
        boolean setAutoCommitFailed = true;
        // errcode stays 0 unless the SQLException handler below stores a driver code. The finally
        // block passes it to checkErr before deciding whether to commit.
        int errcode = 0;

        // Messages guarded by a level check are only built when the current trace level is at most
        // that message's level. This skips string concatenation when tracing is set above it.
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"execute(DbTransactionContext, boolean)","IN : for SP = " +this.storedProcedureCall);
        }

        // A null context means this object owns the unit of work: it switches auto-commit off,
        // runs the procedure, and commits and restores the previous flag in the finally block.
        // With a non-null context, handled further down, commit is left to the context's owner.
        if (dbTxCtxt == null) {
            boolean autoCommitVal = false;
            try {
                // The prior value is saved first so the finally block can restore it exactly.
                // getAutoCommitFailed is cleared only after both the read and the switch succeed.
                autoCommitVal = this.con.getAutoCommit();
                this.con.setAutoCommit(false);
                getAutoCommitFailed = false;
                if(0 >= TraceServiceImpl.getCurrentLevel()) {
                    this.traceService.trace(0,0,FILE_NAME,"execute(DbTransactionContext, boolean)","Prior Autocommit value " + autoCommitVal + " current autocommit value : false");
                }
                // This runs the mode-specific dispatch. The path does not set useNewStmt, so it
                // relies on the field being false, which every transactional path ensures in its
                // own finally block.
                this.execute(critical);
				executeSuccess = true;
            }catch (SQLException sx) {
				errcode = sx.getErrorCode();
                this.traceService.trace(5,0,FILE_NAME,"execute(DbTransactionContext, boolean)","SID : "+this.dbConnectionManager.getSid()+
				"StackTrace below. SQLException in getting commit flag Error code : "+errcode+" SQLException : "+sx.getMessage());
                sx.printStackTrace();
				// checkErr decides from the driver code whether this database needs a reconnect.
				// When it does, the request goes to this object's own manager before the exception
				// is thrown.
				boolean tryReconnect = this.dbAccessService.checkErr(errcode);
				if(tryReconnect) {
					this.makeReconnectionRequest(this.dbConnectionManager);
				}
                this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                // Under the data-guard setting, the caller gets the fixed code and retry message
                // instead of the driver's code, whether or not a reconnect was requested.
                if (DbAccessServiceImpl.dataGuardConfig) {
                    this.traceService.trace(5,0,FILE_NAME,"execute(DbTransactionContext, boolean) ","DataGuard Configuration. So throwing DbException  [Please try after sometime.]");
					throw new DbException(20799,"Please try after sometime.");
		        }
				throw new DbException(errcode,"SQLException in getting commit flag Error code : "+errcode);
			}catch (DbException x) {
                this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                x.printStackTrace();
                this.traceService.trace(5,0,FILE_NAME,"execute(DbTransactionContext, boolean)"," DbException in call execute("+critical+")");
                throw x;
            }
			catch (Exception e) {
                this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                e.printStackTrace();
                if (e instanceof InterruptedException) {
                    if(5 >= TraceServiceImpl.getCurrentLevel()) {
                        this.traceService.trace(5,-1,FILE_NAME,"execute(DbTransactionContext, boolean)","Continuing after InterruptedException="+e.getMessage());
                    }
					throw new DbException("Interrupted Exception in getting or setting commit flag. Exception="+e.getMessage());
                } else {
                    if(5 >= TraceServiceImpl.getCurrentLevel()) {
                        this.traceService.trace(5,-1,FILE_NAME,"execute(DbTransactionContext, boolean)","Exception="+e.getMessage());
                    }
					throw new DbException("Exception in getting or setting commit flag. Exception="+e.getMessage());
                }
            }
            finally {
                // The finally block runs after success and after a throw alike. Its own exceptions
                // are caught inside it, so an exception already leaving the try keeps propagating
                // unchanged.
                this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), true);
                try {
					// If switching auto-commit never succeeded, nothing is committed or restored,
					// and con keeps whatever state the failed step left.
					if(!getAutoCommitFailed) {
						// Commit and restore run only when checkErr asks for no reconnect for
						// errcode. When it does ask for one, auto-commit stays switched off on
						// con.
						boolean tryReconnect = this.dbAccessService.checkErr(errcode);
						if(!tryReconnect) {
							if (executeSuccess) {
                                // QUERY_MODE calls are not committed. WRITE_MODE and
                                // WRITE_PEER_MODE commit here after a successful call, and only on
                                // con: a replay on the second database was already committed by
                                // the other instance on its own connection.
                                if(this.mode != QUERY_MODE) {
                                    this.con.commit();
                                    if(0 >= TraceServiceImpl.getCurrentLevel()) {
                                        this.traceService.trace(0,0,FILE_NAME,"execute(DbTransactionContext, boolean)"," Commit done successfully");
                                    }
                                }else {
                                    this.traceService.trace(0,0,FILE_NAME,"execute(DbTransactionContext, boolean)"," READ_MODE mode.");
                                }
                            } else {
                                // A failed execution gets neither a commit nor a rollback here.
                                // The method moves straight on to restoring auto-commit.
                                this.traceService.trace(5,0,FILE_NAME,"execute(Tx, critical="+critical+" ): "," Since execute FAILED, so no need to COMMIT");
                            }
                            // commitFailed is cleared once the commit step, or its skip, is over.
                            // For example, if commit succeeds but setAutoCommit then throws,
                            // commitFailed is false and setAutoCommitFailed true, so in WRITE_MODE
                            // only the restore message is traced.
                            commitFailed = false;
                            // This restores exactly the value read before the call, so a
                            // connection that had auto-commit on gets it back.
                            this.con.setAutoCommit(autoCommitVal);
                            setAutoCommitFailed = false;
                            this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                            if(0 >= TraceServiceImpl.getCurrentLevel()) {
                                this.traceService.trace(0,0,FILE_NAME,"execute(DbTransactionContext, boolean)"," current autocommit value : " +this.con.getAutoCommit());
                            }
						}
					}else {
						this.traceService.trace(5,0,FILE_NAME,"execute(Tx, critical="+critical+" ): "," Since getting AutoCommit FAILED, and it is Fatal ErrorCode[ " +errcode+"]. It was not executed, So no need to check to do Commit and Restoration of AutoCommit flag.");
					}
				}catch (SQLException sx) {
                    this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
					sx.printStackTrace();
                    errcode = sx.getErrorCode();
                    this.traceService.trace(5,0,FILE_NAME,"execute(DbTransactionContext, boolean)","StackTrace below. Error code "+errcode+"SQLException : Message["+ sx.getMessage()+"]");
                    boolean currAutoCommitVal= false;
					if(this.mode == QUERY_MODE) {
                        this.traceService.trace(5,0,FILE_NAME,"execute(DbTransactionContext, boolean)"," SQL Exception in restoring the AutoCommit value in QUERY_MODE. Error code : "+errcode+", AutoCommit value current : " + currAutoCommitVal + ", Conn actual AutoCommit value : "+ autoCommitVal);
					}else if(this.mode == WRITE_MODE) {
						if(commitFailed) {
                            this.traceService.trace(5,0,FILE_NAME,"execute(DbTransactionContext, boolean)"," Commit failed for WRITE_MODE mode. Error code : "+errcode+", AutoCommit value current : " + currAutoCommitVal + ", Conn actual AutoCommit value : "+ autoCommitVal);
						}
						if(setAutoCommitFailed) {
                            this.traceService.trace(5,0,FILE_NAME,"execute(DbTransactionContext, boolean)"," SQL Exception in restoring the AutoCommit value in WRITE_MODE mode. Error code : "+errcode+", AutoCommit value current : " + currAutoCommitVal + ", Conn actual AutoCommit value : "+ autoCommitVal);
						}
					}else if(this.mode == WRITE_PEER_MODE) {
						if(commitFailed) {
                            this.traceService.trace(5,0,FILE_NAME,"execute(DbTransactionContext, boolean)"," Commit failed for WRITE_PEER_MODE mode.  Commit must have been done from within SP. Error code : "+errcode+", AutoCommit value current : " + currAutoCommitVal + ", Conn actual AutoCommit value : "+ autoCommitVal);
						}
						if(setAutoCommitFailed) {
                            this.traceService.trace(5,0,FILE_NAME,"execute(DbTransactionContext, boolean)"," SQL Exception in restoring the AutoCommit value in WRITE_PEER_MODE mode. Error code : "+errcode+", AutoCommit value current : " + currAutoCommitVal + ", Conn actual AutoCommit value : "+ autoCommitVal);
						}
					}
				}catch (Exception x) {
				
					// Any other exception from commit or restore is also only traced and never
					// reaches the caller.
					x.printStackTrace();
                    this.traceService.trace(5,0,FILE_NAME,"execute(Tx, critical="+critical+" ): ","Exception : "+ x.getMessage());
                }
                finally {
                    // The inner finally makes sure the in-use mark ends as false, whichever of the
                    // branches above ran.
                    this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                }
            }

            // This is reached only when the try completed without throwing. The method returns
            // here so the transactional code below never runs for a null context.
            this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
            this.traceService.trace(0,0,FILE_NAME,"execute(Tx, critical="+critical+" ): ","OUT=>Tx==NULL");
            return;
        } // end of if(dbTxCtxt==null)

        // The context owner handles commit and rollback here, so this path never touches
        // auto-commit.
        if(0 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(0,0,FILE_NAME,"execute(DbTransactionContext, boolean)","Transaction based execute called. Commit to be done by client");
        }
        // useNewStmt is reset because the object may be reused. It becomes true only if the
        // transaction's connection turns out to differ from con.
        useNewStmt =false;
        // Storing the context makes the failover code in all three execution methods pass it to
        // the other instance. It also makes executeInWriteMode rethrow second-database failures
        // instead of only tracing them.
        this.transactionContext = dbTxCtxt;

        try {
            Connection txCon = this.transactionContext.getConnection();
            // A statement belongs to the connection it was prepared on, so when the transaction
            // runs elsewhere, a temporary statement is prepared on txCon and every recorded
            // binding is copied onto it. With useNewStmt true, the execution methods then run
            // txStmt instead of stmt.
            if(isNotRegisteredThread(txCon)) {
                this.traceService.trace(0,0,FILE_NAME,"execute(Tx, critical="+critical+"): ","Not a Registered Thread !!");
                useNewStmt =true;
                txStmt = txCon.prepareCall(this.storedProcedureCall);
                this.copyParamsToNewStatement(txStmt);
            }

            // This uses the same mode dispatch as the non-transactional path, with no auto-commit
            // switching around it.
            this.execute(critical);
            this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
        }catch (DbException ex) {
            this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
            ex.printStackTrace();
            if(5 >= TraceServiceImpl.getCurrentLevel()) {
                this.traceService.trace(5,-1,FILE_NAME,"execute(DbTransactionContext, boolean)","DbException="+ex.getMessage()+" in Transactional execute. Throwing DbException to client");
            }
            throw ex;

        }catch (Exception ex) {
            this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
            ex.printStackTrace();
            if (ex instanceof InterruptedException) {
                if(5 >= TraceServiceImpl.getCurrentLevel()) {
                    this.traceService.trace(5,-1,FILE_NAME,"execute(DbTransactionContext, boolean)","InterruptedException="+ex.getMessage()+" in Transactional execute");
                }
                throw new DbException("InterruptedException. Exception="+ex.getMessage()+" in Transactional execute");
            } else {
                if(5 >= TraceServiceImpl.getCurrentLevel()) {
                    this.traceService.trace(5,-1,FILE_NAME,"execute(DbTransactionContext, boolean)","Exception="+ex.getMessage());
                }
                throw new DbException("Exception in Transactional execute. Exception="+ex.getMessage());
            }
        } finally {
            // The finally block clears the transactional state so a later call on this object sees
            // no context and useNewStmt false. releaseStatement is called with txStmt whether or
            // not one was prepared on this call, and the field is then dropped.
            this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
            useNewStmt =false;
            this.dbAccessService.releaseStatement(txStmt);
            this.txStmt = null;
            this.transactionContext = null;
        }
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
           this.traceService.trace(4,0,FILE_NAME,"execute(DbTransactionContext, boolean)","OUT : Tx!=NULL : for SP="+this.storedProcedureCall);
        }
        this.traceService.trace(0,0,FILE_NAME,"execute(Tx, critical="+critical+"): ","OUT==> Tx!=NULL");
    }


    /**
     * Returns false only when newCon equals con, meaning stmt was prepared on that same connection
     * and can be reused directly. Any other connection returns true, which makes the caller
     * prepare a new statement.
     */
    private boolean isNotRegisteredThread(Connection newCon) {
        if(this.con.equals(newCon)) {
            if(0 >= TraceServiceImpl.getCurrentLevel()) {
                this.traceService.trace(0,-1,FILE_NAME,"isNotRegisteredThread(Connection )","Thread <"+ Thread.currentThread().getName()+"> is a Registered thread");
            }
            return false;
        } else {
            if(5 >= TraceServiceImpl.getCurrentLevel()) {
                this.traceService.trace(5,-1,FILE_NAME,"isNotRegisteredThread(Connection )","Thread <"+ Thread.currentThread().getName()+"> is NOT a Registered thread");
            }

            return true;
        }
    }

    private void copyParamsToNewStatement(CallableStatement newStmt) throws DbException {

        // Replays every recorded binding onto newStmt, one map after another in a fixed type
        // order, and finally the OUT registrations, so newStmt gets the same IN values and OUT
        // types as stmt. HashMap iteration order within one map is unspecified, which does not
        // matter because each entry there targets its own index. The first failure stops the copy
        // and becomes a DbException with a fixed message, leaving newStmt partly bound.
        try {
            if(this.setIntHashMap.size() > 0 ) {
                // The entries are copied into an array before iteration, and empty maps are
                // skipped by the size check. Each block below repeats this: cast the key to
                // Integer and the value to the boxed type its setter stored, then unbox and bind.
                Object[] entrySetArr = this.setIntHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Integer valueInt = (java.lang.Integer)entry.getValue();
                    newStmt.setInt(keyInt.intValue(),valueInt.intValue());
                }
            }

            if(this.setStringHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setStringHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    String valueString = (java.lang.String)entry.getValue();
                    newStmt.setString(keyInt.intValue(),valueString);
                }
            }

            if(this.setLongHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setLongHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Long valueLong = (java.lang.Long)entry.getValue();
                    newStmt.setLong(keyInt.intValue(),valueLong.longValue());
                }
            }


            if(this.setFloatHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setFloatHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Float valueFloat = (java.lang.Float)entry.getValue();
                    newStmt.setFloat(keyInt.intValue(),valueFloat.floatValue());
                }
            }

            if(this.setDoubleHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setDoubleHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Double valueDouble = (java.lang.Double)entry.getValue();
                    newStmt.setDouble(keyInt.intValue(),valueDouble.doubleValue());
                }
            }

            if(this.setShortHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setShortHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Short valueShort = (java.lang.Short)entry.getValue();
                    newStmt.setShort(keyInt.intValue(),valueShort.shortValue());
                }
            }

            if(this.setBooleanHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setBooleanHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Boolean valueBool = (java.lang.Boolean)entry.getValue();
                    newStmt.setBoolean(keyInt.intValue(),valueBool.booleanValue());
                }
            }

            if(this.setByteHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setByteHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Byte valueByte = (java.lang.Byte)entry.getValue();
                    newStmt.setByte(keyInt.intValue(),valueByte.byteValue());
                }
            }

            if(this.setBytesHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setBytesHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    // The array is bound again by reference, so the new statement receives the
                    // same array object the caller originally passed.
                    byte[] valueByte = (byte[])(byte[])entry.getValue();
                    newStmt.setBytes(keyInt.intValue(),valueByte);
                }
            }

            if(this.setObjectHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setObjectHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    // The object replays through setObject without a target type, as it was first
                    // bound.
                    Object valueObject = (Object)entry.getValue();
                    newStmt.setObject(keyInt.intValue(),valueObject);
                }
            }

            if(this.setDateHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setDateHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    java.sql.Date valueDate = (java.sql.Date)entry.getValue();
                    newStmt.setDate(keyInt.intValue(),valueDate);
                }
            }

            if(this.setTimeHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setTimeHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Time valueTime = (java.sql.Time)entry.getValue();
                    newStmt.setTime(keyInt.intValue(),valueTime);
                }
            }

            if(this.setTimestampHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setTimestampHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    java.sql.Timestamp valueTimestamp = (java.sql.Timestamp)entry.getValue();
                    newStmt.setTimestamp(keyInt.intValue(),valueTimestamp);
                }
            }

            if(this.setBigDecimalHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setBigDecimalHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    BigDecimal valueBigDecimal = (java.math.BigDecimal)entry.getValue();
                    newStmt.setBigDecimal(keyInt.intValue(),valueBigDecimal);
                }
            }

            if(this.setURLHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setURLHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    java.net.URL valueURL = (java.net.URL)entry.getValue();
                    newStmt.setURL(keyInt.intValue(),valueURL);
                }
            }

            if(this.registerOutParameterHashMap.size() > 0 ) {
                Object[] entrySetArr = this.registerOutParameterHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Integer valueInt = (java.lang.Integer)entry.getValue();
                    // OUT registrations are copied last, so the OUT slots on newStmt have the same
                    // SQL types they had on stmt.
                    newStmt.registerOutParameter(keyInt.intValue(),valueInt.intValue());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
           // The original exception text is printed but does not reach the caller, who gets only
           // this fixed message.
           throw new DbException("Could not create a new statement for Transaction");
        }
        return;
    }


	private void execute(boolean critical) throws DbException {
        // Dispatches on mode. Reads go straight to executeInReadMode. Both write modes first call
        // checkWriteStatus, and while it reports false, a non-critical call is refused before any
        // database work. Example: WRITE_MODE with checkWriteStatus false and critical true goes
        // ahead and is counted as a writer.
        this.traceService.trace(0,0,FILE_NAME,"execute(boolean): ","IN");
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"execute(boolean)","IN : for SP="+this.storedProcedureCall);
        }

        // The thread is marked as using a connection for the duration of the dispatch. Each branch
        // resets the mark itself, and the line after the branches resets it again.
        this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), true);
        if(mode == QUERY_MODE) {
            this.executeInReadMode();
            this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
        } else if(mode == WRITE_PEER_MODE) {
            boolean writeStatus = this.dbAccessService.checkWriteStatus();
            // The refusal happens before incrementWriters, so a rejected call never changes the
            // writer count.
            if( (writeStatus == false) && (critical == false)) {
                this.traceService.trace( 5,
                        0,
                        FILE_NAME,
                        "execute(boolean): ",
                        "Databases in Read-Only mode and SP is non-Critical. Try again later.");
                if(4 >= TraceServiceImpl.getCurrentLevel()) {
                    this.traceService.trace(4,0,FILE_NAME,"execute(boolean)","OUT : Databases in Read-Only mode and SP is non-Critical. Try again later.");
                }
                this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                throw new DbException("Databases in Read-Only mode and SP is non-Critical. Try again later.");
            }
            // incrementWriters is paired with decrementWriters in the finally block below, so the
            // count stays balanced whether executeInWritePeerMode succeeds or throws.
            this.dbAccessService.incrementWriters();
            try {
                this.executeInWritePeerMode();
            }catch (DbException ex) {
                // The DbException is rethrown unchanged. The catch exists only so the finally
                // block can decrement the writers.
                throw ex;
            }finally {
                this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                this.dbAccessService.decrementWriters();
            }
        } else if(mode == WRITE_MODE) {
            boolean writeStatus = this.dbAccessService.checkWriteStatus();
            if( (writeStatus == false) && (critical == false)) {
                this.traceService.trace( 5,
                        0,
                        FILE_NAME,
                        "execute(boolean): ",
                        "Databases in Read-Only mode and SP is non-Critical. Try again later.");
                if(4 >= TraceServiceImpl.getCurrentLevel()) {
                    this.traceService.trace(4,0,FILE_NAME,"execute(boolean)","OUT : Databases in Read-Only mode and SP is non-Critical. Try again later.");
                }
                this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                throw new DbException("Databases in Read-Only mode and SP is non-Critical. Try again later.");
            }
            // WRITE_MODE uses the same read-only check and writer counting as WRITE_PEER_MODE,
            // around executeInWriteMode.
            this.dbAccessService.incrementWriters();
            try {
                this.executeInWriteMode();
            }catch (DbException ex) {
                throw ex;
            }finally {
                this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                this.dbAccessService.decrementWriters();
            }
        }
        this.dbAccessService.setIsUsingDbConnection(Thread.currentThread().getName(), false);
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"execute(boolean)","OUT");
        }
        this.traceService.trace(0,0,FILE_NAME,"execute(boolean): ","OUT");
    } // end of execute(boolean critical)


    public void execute(DbTransactionContext dbTxCtxt) throws DbException{
        // Delegates with critical false, so a write on this path is refused while checkWriteStatus
        // reports false. A null context selects the self-committing path of the two-argument
        // overload.
        this.traceService.trace(0,0,FILE_NAME,"execute(DbTransactionContext): ","IN");
        this.execute(dbTxCtxt,false);
        this.traceService.trace(0,0,FILE_NAME,"execute(DbTransactionContext): ","OUT");
        return;
    }
    /**
     * This method calls the Stored Procedure. This method dispatches call
     * differently in case of QUERY or WRITE mode.
     */
    public void execute() throws DbException{
        // Calls execute(false) directly, bypassing the auto-commit switch and commit done by
        // execute(DbTransactionContext, boolean). Whether the work is committed depends on con's
        // own auto-commit setting and on the caller. transactionContext is not set here, so any
        // failover runs the other instance without a context.
        this.traceService.trace(0,0,FILE_NAME,"execute(): ","IN");
        this.execute(false);
        this.traceService.trace(0,0,FILE_NAME,"execute(): ","OUT");
    } // end of execute()


    private void executeInReadMode() throws DbException {
        // Runs the selected statement, retries once on the same statement for the two codes named
        // below, and otherwise chooses between failing and moving to the other database. With two
        // databases configured, any SQLException that survives the retry moves the call to the
        // other instance, fatal or not, unless a fatal error under the data-guard setting stops it
        // first. With any other number of databases, the call ends in a DbException that carries
        // the driver code.
        this.traceService.trace(0,0,FILE_NAME,"executeInReadMode(): ","IN");
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"executeInReadMode()","IN");
        }
        try {
            if(0 >= TraceServiceImpl.getCurrentLevel()) {
                this.traceService.trace( 0,
                        0,
                        FILE_NAME,
                        "executeInReadMode(): ",
                        "Calling execute on SID : "+this.dbConnectionManager.getSid());
            }
            // txStmt is used only while a transactional call has prepared one for a connection
            // other than con.
            if(!useNewStmt) {
                this.stmt.execute();
            }else {
                this.txStmt.execute();
            }
        } catch (SQLException e) {
            this.traceService.trace(5,0,FILE_NAME,"executeInReadMode(): ","SID : "+this.dbConnectionManager.getSid()+"Stack trace below. SQLException : "+e.getMessage());
            e.printStackTrace();
            int errcode = e.getErrorCode();

            // ORA-04068 / ORA-04061: retry once on the same connection
            if(errcode == 4068 || errcode == 4061) {
                // The retry re-executes the same statement with all its bound values, on the same
                // connection.
                try {
                    if(0 >= TraceServiceImpl.getCurrentLevel()) {
                        this.traceService.trace( 0,
                                0,
                                FILE_NAME,
                                "executeInReadMode(): ",
                                "ORA-04068/ORA-4061 received,  ReTrying on the same SID : "+this.dbConnectionManager.getSid());
                    }
                    if(!useNewStmt) {
                        this.stmt.execute();
                    }else {
                        this.txStmt.execute();
                    }
                    // A successful retry returns at once, skipping the exit traces at the end of
                    // the method.
                    return;
                }catch (SQLException ex) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInReadMode(): ","SID : "+this.dbConnectionManager.getSid()+"Stack trace below. SQLException : "+ex.getMessage());
                    ex.printStackTrace();
                    // errcode switches to the retry's code, so checkErr and any thrown DbException
                    // report the second failure. Example: first 4068, then the retry fails with
                    // some other code, and that other code is what gets used.
                    errcode = ex.getErrorCode();
                    if(errcode == 4068 || errcode == 4061) {
                        this.traceService.trace(5,0,FILE_NAME,"executeInReadMode(): ","ORA-04068/ORA-04061 Encountered twice.  for SID : "+this.dbConnectionManager.getSid()+". Will Try on Scond DB");
                    }
                }
            }

            // A code that checkErr treats as needing a reconnect triggers a reconnect request for
            // this database before any failover.
            boolean tryReconnect = this.dbAccessService.checkErr(errcode);
            if(tryReconnect) {
                this.makeReconnectionRequest(this.dbConnectionManager);
                // The data-guard stop applies only after a reconnect request. A non-fatal error
                // under data-guard still reaches the database-count check below.
                if(DbAccessServiceImpl.dataGuardConfig) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInReadMode(): ","DataGuard Configuration. So throwing DbException  [Please try after sometime.]");
                    throw new DbException(20799,"Please try after sometime.");
                }
            }else {
                this.traceService.trace( 5,
                        0,
                        FILE_NAME,
                        "executeInReadMode(): ",
                        "Non-Fatal SQLException encountered "+" for SID : "+this.dbConnectionManager.getSid());
            }
            // With anything other than two databases the call fails with the driver code, even
            // when a reconnect was just requested.
            if(this.dbAccessService.getNumberOfDBs() != 2) {
                this.traceService.trace( 5,
                        0,
                        FILE_NAME,
                        "executeInReadMode(): ",
                        "Non-Fatal SQLException encountered "+" for SID : "+this.dbConnectionManager.getSid());
                throw new DbException(errcode,"Non-Fatal SQLException encountered");
            }else {
                //Retry on next DB.
                try {
                    // Failover obtains the other instance from the access service by call text and
                    // this database's manager. The parameters are replayed through that instance's
                    // public setters, so they are both bound and recorded there.
                    this.otherJDBCStoredProcedure =this.dbAccessService.getOtherStoredProcedure(this.storedProcedureCall, this.dbConnectionManager);
                    this.applyParametersInSecondaryDB(otherJDBCStoredProcedure);
                    // From here on every getter delegates to the other instance. The flag is set
                    // before that instance runs, so it stays set if the run throws, until
                    // resetInternalState clears it.
                    this.isOtherConnectionActive = true;
                    if(0 >= TraceServiceImpl.getCurrentLevel()) {
                        this.traceService.trace( 0,
                                0,
                                FILE_NAME,
                                "executeInReadMode(): ",
                                "Going to call Other Stored Procedure,  It is on the SID : "+this.otherJDBCStoredProcedure.dbConnectionManager.getSid());
                    }
                    // With a context, the other instance runs on the context's next connection and
                    // leaves commit to the owner. Without one, it commits or rolls back on its own
                    // connection.
                    if(this.transactionContext != null) {
                        this.otherJDBCStoredProcedure.executeInSlaveMode(this.transactionContext);
                    }else {
                        this.otherJDBCStoredProcedure.executeInSlaveMode();
                    }
                }catch (Exception ddbEx) {
                    // Any failure on the other database is reported with the first database's
                    // errcode and a fixed message.
                    ddbEx.printStackTrace();
                    this.traceService.trace(5,0,FILE_NAME,"executeInReadMode(): ","None of the DBs are active");
                    throw new DbException(errcode,"None of the DBs are active");
                }

            }
        }catch (Exception e) {
            // This catch sits beside the SQLException handler, so DbExceptions thrown from that
            // handler pass straight out. It only sees non-SQL exceptions from the first execute
            // and turns them into a DbException without an error code.
            this.traceService.trace(5,0,FILE_NAME,"executeInReadMode(): ","SID : "+this.dbConnectionManager.getSid()+ " Exception= "+e.getMessage());
            e.printStackTrace();
            String logMesg = null;
            if (e instanceof InterruptedException) {
                logMesg = "SID : "+this.dbConnectionManager.getSid()+ " Interrupted Exception= "+e.getMessage();
            } else {
                logMesg = "SID : "+this.dbConnectionManager.getSid()+ " Exception= "+e.getMessage();
            }
            this.traceService.trace( 5,0,FILE_NAME,"executeInReadMode(): ",logMesg);
            throw new DbException("Unknown Exception ="+e.getMessage());
        }

        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"executeInReadMode()","OUT");
        }
        this.traceService.trace(0,0,FILE_NAME,"executeInReadMode(): ","OUT");
    } // end of executeInReadMode()


    private void executeInWritePeerMode() throws DbException {

        // Wraps the execute between setWritePeerMode, which binds writeToPeer into the peer
        // parameter, and checkPeerFailure, which reads the code the procedure left there. Unlike
        // the read path, a non-fatal SQLException ends the call at once. Only an error that
        // checkErr flags for reconnect leads to a reconnect request and, with two databases, to
        // running the other instance.
        this.traceService.trace(0,0,FILE_NAME,"executeInWritePeerMode(): ","IN");
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"executeInWritePeerMode()","IN");
        }
        try {
            if(0 >= TraceServiceImpl.getCurrentLevel()) {
                this.traceService.trace( 0,
                        0,
                        FILE_NAME,
                        "executeInWritePeerMode(): ",
                        "Calling execute on SID : "+this.dbConnectionManager.getSid());
            }
            // The peer value must be bound before execute and read after it. Both helpers swallow
            // their own exceptions, so a procedure without a suitable peer parameter simply runs
            // as a plain call.
            if(!useNewStmt) {
                this.setWritePeerMode(this.stmt);
                this.stmt.execute();
                this.traceService.trace(0,0,FILE_NAME,"executeInWritePeerMode(): ","Executed. Getting Peer Code ");
                this.checkPeerFailure(this.stmt);
            }else {
                this.setWritePeerMode(this.txStmt);
                this.txStmt.execute();
                this.traceService.trace(0,0,FILE_NAME,"executeInWritePeerMode(): ","Executed. Getting Peer Code ");
                this.checkPeerFailure(this.txStmt);
            }
        } catch (SQLException e) {
            this.traceService.trace(5,0,FILE_NAME,"executeInWritePeerMode(): ","SID : "+this.dbConnectionManager.getSid()+"Stack trace below. SQLException : "+e.getMessage());
            e.printStackTrace();
            // This inner try wraps the whole recovery: DbExceptions raised here are traced and
            // rethrown, and any other failover exception becomes a DbException. The outer catch
            // beside the SQLException handler never sees them.
            try {
                // ORA-04068 / ORA-04061: retry once on the same connection
                int errcode = e.getErrorCode();
                if(errcode == 4068 || errcode == 4061) {
                    try {
                        if(0 >= TraceServiceImpl.getCurrentLevel()) {
                            this.traceService.trace( 0,
                                    0,
                                    FILE_NAME,
                                    "executeInWritePeerMode(): ",
                                    "ORA-04068/ORA-4061 received,  ReTrying on the same SID : "+this.dbConnectionManager.getSid());
                        }
                        // The retry re-executes with the values already bound, including the peer
                        // value. After a successful retry, checkPeerFailure is not called.
                        if(!useNewStmt) {
                            this.stmt.execute();
                        }else {
                            this.txStmt.execute();
                        }
                        return;
                    }catch (SQLException ex) {
                        this.traceService.trace( 5,
                                0,
                                FILE_NAME,
                                "executeInWritePeerMode(): ",
                                "SID : "+this.dbConnectionManager.getSid()+"Stack trace below. SQLException : "+e.getMessage());
                        ex.printStackTrace();
                        // Later decisions and any thrown DbException use the retry's error code.
                        errcode = ex.getErrorCode();
                        if(errcode == 4068 || errcode == 4061) {
                            this.traceService.trace( 5,
                                    0,
                                    FILE_NAME,
                                    "executeInWritePeerMode(): ",
                                    "ORA-04068/ORA-04061 Encountered twice. Will throw DbException for SID : "+this.dbConnectionManager.getSid());
                        }
                    }
                }
                
                // A non-fatal code is thrown at once with the first SQLException's message and no
                // failover.
                boolean tryReconnect = this.dbAccessService.checkErr(errcode);
                if(!tryReconnect) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInWritePeerMode(): ","Non-Fatal SQLException encountered. Throwing DbException= "+e.getMessage());
                    throw new DbException(errcode,"DbException ="+e.getMessage());
                }
                // For a fatal code, the order is: reconnect request, then the data-guard stop,
                // then the database count.
                this.makeReconnectionRequest(this.dbConnectionManager);
                if(DbAccessServiceImpl.dataGuardConfig) {
                    this.traceService.trace( 5,
                            0,
                            FILE_NAME,
                            "executeInWritePeerMode(): ",
                            "DataGuard Configuration. So throwing DbException  [Please try after sometime.]");
                    throw new DbException(20799,"Please try after sometime.");
                }
                if(this.dbAccessService.getNumberOfDBs() != 2) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInWritePeerMode(): ","None of the DBs are active");
                    throw new DbException(errcode,"None of the DBs are active");
                }else {
                    //Retry on next DB.
                    this.traceService.trace(0,0,FILE_NAME,"executeInWritePeerMode(): ","Going to call Other Stored Procedure");
                    
                    // Failover works as in the read path: parameters are replayed onto the other
                    // instance, getters are routed to it, and it runs in slave mode with the
                    // context, if any.
                    this.otherJDBCStoredProcedure =this.dbAccessService.getOtherStoredProcedure(this.storedProcedureCall, this.dbConnectionManager);
                    this.applyParametersInSecondaryDB(otherJDBCStoredProcedure);
                    this.isOtherConnectionActive = true;
                    if(0 >= TraceServiceImpl.getCurrentLevel()) {
                        this.traceService.trace( 0,
                                0,
                                FILE_NAME,
                                "executeInWritePeerMode(): ",
                                "Going to call Other Stored Procedure,  It is on the SID : "+this.otherJDBCStoredProcedure.dbConnectionManager.getSid());
                    }
                    if(this.transactionContext != null) {
                        this.otherJDBCStoredProcedure.executeInSlaveMode(this.transactionContext);
                    }else {
                        this.otherJDBCStoredProcedure.executeInSlaveMode();
                    }
                }
            }catch (DbException dbx) {
                this.traceService.trace(5,0,FILE_NAME,"executeInWritePeerMode(): ","ReThrowing Exception= "+dbx.getMessage());
                throw dbx;
            } catch (Exception ex) {
                this.traceService.trace(5,0,FILE_NAME,"executeInWritePeerMode(): ","Exception= "+ex.getMessage());
                ex.printStackTrace();
                throw new DbException("Exception ="+ex.getMessage());
            }
        }catch (Exception e) {
            // Only non-SQL exceptions from the first attempt arrive here, and they become a
            // DbException without an error code.
            this.traceService.trace(5,0,FILE_NAME,"executeInWritePeerMode(): ","Exception= "+e.getMessage());
            e.printStackTrace();
            String logMesg = null;
            if (e instanceof InterruptedException) {
                logMesg = "InterruptedException= "+e.getMessage();
            } else {
                logMesg = "Exception= "+e.getMessage();
            }
            this.traceService.trace( 5,0,FILE_NAME,"executeInWritePeerMode(): ",logMesg);
            throw new DbException("Unknown Exception ="+e.getMessage());
        }

        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"executeInWritePeerMode()","OUT");
        }
        this.traceService.trace(0,0,FILE_NAME,"executeInWritePeerMode(): ","OUT");
    } // end of executeInWritePeerMode


    /** 
     * This method sets the write-to-peer value into the peer parameter of the stored procedure call. 
     */
    public void setWritePeerMode(CallableStatement st) {
        // A peerParamIdx of 0 means the peer slot has not been looked up yet. getPeerParam stores
        // its answer in the field, and nothing in this class sets it back to 0, so the lookup
        // normally runs once per object. Only the value 0 triggers the lookup. A negative result
        // returns without binding, and any exception from setInt is traced and dropped, so binding
        // the peer value never fails a call.
        this.traceService.trace( 0,
                0,
                FILE_NAME,
                "setWritePeerMode() : ",
                "IN -- Write Peer = " + this.dbAccessService.writeToPeer);
        if( this.peerParamIdx == 0 ) {
            int paramIdx = this.getPeerParam(st);
            if(paramIdx < 1) {
                return;
            }
        }
        try {
            // The value is read from the access service's writeToPeer field at each call, not
            // cached here.
            st.setInt(this.peerParamIdx, this.dbAccessService.writeToPeer);
        }catch (Exception ex) {
            this.traceService.trace(5,-1,FILE_NAME,"setWritePeerMode() : ","Exception Occured = "+ ex.getMessage());
        }
    }

    /**
     * This method gets the output Peer nofication Code type paarameter of the SP
     */

    public int getPeerParam(CallableStatement st) {
        // Locates the peer parameter from the recorded OUT registrations. The highest registered
        // index qualifies only if its type is INTEGER or NUMERIC and the same index was also bound
        // with setInt, which makes it an IN OUT int. Example: OUT at 2 as VARCHAR and at 5 as
        // INTEGER, with setInt(5, ...) done, gives 5; without setInt(5, ...) it gives -1. The
        // result is also left in peerParamIdx.
        int paramIdx = 0;
        int paramCnt = 0;
        // The field is set to -1 up front, so every early return below leaves "no peer parameter"
        // stored.
        this.peerParamIdx = (-1);
        this.traceService.trace(0,0,FILE_NAME,"getPeerParam(): ","IN for SP = " +this.storedProcedureCall);
        Integer key = null;
        paramCnt = this.registerOutParameterHashMap.size();
        // A procedure with no OUT registrations has no peer slot. The statement argument is not
        // consulted.
        if(paramCnt == 0) {
            this.traceService.trace(5,-1,FILE_NAME,"getPeerParam(): ","Error = No Registered Output Parameter for SP " +this.storedProcedureCall);
            return (-1);
        }
        this.traceService.trace(0,0,FILE_NAME,"getPeerParam(): ","Number of Output params = "+paramCnt);
        Object[] keyArr = this.registerOutParameterHashMap.keySet().toArray();

        //Get the last Output Parameter index.
        paramIdx = (-1); // the default value
        // Finds the largest key. A key that is not an Integer aborts the lookup with -1.
        for( int i=0; i<keyArr.length; i++ ) {
            try {
                key = (Integer)keyArr[i];
                if( paramIdx < key.intValue() ) {
                    paramIdx = key.intValue();
                }
                this.traceService.trace(0,0,FILE_NAME,"getPeerParam(): ","Processing the Key value = "+key.intValue());
            }catch (Exception ex) {
                this.traceService.trace( 5,
                        -1,
                        FILE_NAME,
                        "getPeerParam(): ",
                        "Exception in Key conversion for key = " +keyArr[i]+", Msg = "+ex.getMessage());
                return (-1);
            }
        }
        this.traceService.trace(0,0,FILE_NAME,"getPeerParam(): ","The index for last out param = " + paramIdx);
        this.peerParamIdx = paramIdx;
        if(this.peerParamIdx < 0) {
            return (-1);
        }

        //Now check if the last Output Param is of Type Integer.
        Integer paramType = (Integer)this.registerOutParameterHashMap.get( new Integer(this.peerParamIdx));
        if( (paramType != null) &&
                ( ((paramType).intValue() == java.sql.Types.INTEGER) ||
                ((paramType).intValue() == java.sql.Types.NUMERIC) )
                ) {
            this.traceService.trace(0,0,FILE_NAME,"getPeerParam(): ","The output parameter is Integer Type. Check IN/OUT type ");

            //Now check if the same parameter is existing in the Input Paameter
            paramType = (Integer)this.setIntHashMap.get( new Integer(this.peerParamIdx) );
            if(paramType != null) {
                this.traceService.trace(0,0,FILE_NAME,"getPeerParam(): ","The peer Parameter Index = " +this.peerParamIdx);
                return (this.peerParamIdx);
            }
            else {
                this.traceService.trace( 5,
                        -1,
                        FILE_NAME,
                        "getPeerParam(): ",
                        "The input peer parameter does not Exists " + paramType);
                this.peerParamIdx = (-1);
                return (-1);
            }
        }else {
            this.traceService.trace( 5,
                    -1,
                    FILE_NAME,
                    "getPeerParam(): ",
                    "The output parameter not Integer/exists " + paramType);
            this.peerParamIdx = (-1);
            return (-1);
        }
    } // end of getPeerParam()

    /**
     * Reports a failure of the peer database to the access service and sets the peer parameter again.
     */
    public void  handlePeerDbFailure() {
        // With more than one database, asks the access service for this database's peer. If one
        // exists, it calls handlePeerFailure with this database's own manager; failures in that
        // step are only traced. Afterwards, whatever the number of databases, the peer value is
        // bound again on stmt, even when the call that reported the failure ran on txStmt.
        this.traceService.trace(5,-1,FILE_NAME,"handlePeerDbFailure(): "," From DB = " +this.dbConnectionManager.getSid() + ", for SP = " + this.storedProcedureCall);
        if( this.dbAccessService.getNumberOfDBs() > 1 ) {
            this.traceService.trace(0,0,FILE_NAME,"handlePeerDbFailure(): ","In DBFT Mode ");
            try {
                //Now get the peer Connection
                DbConnectionManager peerDb = this.dbAccessService.getPeerDb(this.dbConnectionManager);
                if( peerDb != null ) {
                    this.traceService.trace(5,-1,FILE_NAME,"handlePeerDbFailure(): ","Calling Peer Failure on Connection "+peerDb.getSid());
                    this.dbAccessService.handlePeerFailure( this.dbConnectionManager);
                }
            }catch (Exception ex) {
                this.traceService.trace( 0, 0, FILE_NAME, "handlePeerDbFailure(): ", "Exception = " + ex.getMessage());
            }
        }
        // stmt has already executed by this point, so the new binding only affects later
        // executions of stmt.
        this.setWritePeerMode(this.stmt);
    } // end of handlePeerDbFailure

    /**
     * Reads the peer code from the peer OUT parameter and handles a peer database failure when the SP reports one.
     */
    public void checkPeerFailure(CallableStatement st) {
        // Reads the code the procedure placed in its peer parameter after execution. Only the
        // value 1005 leads to handlePeerDbFailure; any other value is just traced. Every exception
        // is caught and traced, so a call that already succeeded never fails here.
        this.traceService.trace( 0,
                0,
                FILE_NAME,
                "checkPeerFailure(): ",
                "IN for SP = " + this.storedProcedureCall);
        try {
            // This check uses the static NUMBER_OF_DBS, not getNumberOfDBs as the execution
            // methods do, and returns when fewer than two databases are configured.
            if( DbAccessServiceImpl.NUMBER_OF_DBS < 2 ) {
                this.traceService.trace( 0,
                        0,
                        FILE_NAME,
                        "checkPeerFailure(): ",
                        "Non DBFT Mode. No Peer there.");
                return;
            }

            // The lazy lookup is the same as in setWritePeerMode, so whichever helper runs first
            // fills peerParamIdx for both.
            if( this.peerParamIdx == 0 ) {
                int peerIdx = this.getPeerParam(st);
                //Not a HA-SP: so return quietly.
                if( peerIdx < 1 ) {
                    return;
                }
            }
            int errCode = st.getInt(this.peerParamIdx);
            this.traceService.trace( 0,
                    0,
                    FILE_NAME,
                    "checkPeerFailure(): ",
                    "The Peer output code from SP = " + errCode);
            if( errCode == 1005 ) {
                this.handlePeerDbFailure();
            }
        }catch (Exception ex) {
            this.traceService.trace(5,-1,FILE_NAME,"checkPeerFailure(): ","Exception occured = " + ex.getMessage());
        }
    }

    private void executeInWriteMode() throws DbException{
        // With two databases the write goes to both: tryOnSecondDB starts true, and after success
        // on the first database the same call is replayed on the other instance while the getters
        // keep reading from this one. If the first database fails with a code checkErr flags for
        // reconnect, the second database becomes the only attempt and the getters switch to it. A
        // non-fatal failure never reaches the second database.
        this.traceService.trace(0,0,FILE_NAME,"executeInWriteMode(): ","IN");
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"executeInWriteMode()","IN");
        }
        boolean tryOnSecondDB =false;
        boolean succcessInFirstDB =false;
        // Example: two databases and a first execute that succeeds leave tryOnSecondDB true and
        // succcessInFirstDB true, so the replay below runs and isOtherConnectionActive ends up
        // false.
        if(this.dbAccessService.getNumberOfDBs() == 2) {
            tryOnSecondDB =true;
        }
        try {
            if(0 >= TraceServiceImpl.getCurrentLevel()) {
                this.traceService.trace( 0,
                        0,
                        FILE_NAME,
                        "executeInWriteMode(): ",
                        "Calling execute on SID : "+this.dbConnectionManager.getSid());
            }
            if(!useNewStmt) {
                this.stmt.execute();
            }else {
                this.txStmt.execute();
            }
            // This is only reached when the first execute returns without throwing; it tells the
            // second-database phase whether this database already holds the write.
            succcessInFirstDB =true;
        } catch (SQLException e) {
            this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ","SID : "+this.dbConnectionManager.getSid()+"Stack trace below. SQLException= "+e.getMessage());
            e.printStackTrace();
            int errcode = e.getErrorCode();
            // ORA-04068 / ORA-04061: retry once on the same connection
            if(errcode == 4068 || errcode == 4061) {
                try {
                    if(0 >= TraceServiceImpl.getCurrentLevel()) {
                        this.traceService.trace( 0,
                                0,
                                FILE_NAME,
                                "executeInWriteMode(): ",
                                "ORA-04068/ORA-4061 received,  ReTrying on the same SID : "+this.dbConnectionManager.getSid());
                    }
                    // The retry reuses the same statement and bound values on the same connection.
                    if(!useNewStmt) {
                        this.stmt.execute();
                    }else {
                        this.txStmt.execute();
                    }
                    // A successful retry counts as success on the first database.
                    succcessInFirstDB =true;
                }catch (SQLException ex) {
                    this.traceService.trace( 5,
                            0,
                            FILE_NAME,
                            "executeInWriteMode(): ",
                            "SID : "+this.dbConnectionManager.getSid()+"Stack trace below. SQLException : "+e.getMessage());
                    ex.printStackTrace();
                    // If the retry fails, errcode switches to the retry's code for checkErr and
                    // any thrown DbException.
                    errcode = ex.getErrorCode();
                    if(errcode == 4068 || errcode == 4061) {
                        this.traceService.trace( 5,
                                0,
                                FILE_NAME,
                                "executeInWriteMode(): ",
                                "ORA-04068/ORA-04061 Encountered twice. Will throw DbException for SID : "+this.dbConnectionManager.getSid());
                    }
                }
            }

            // After a successful retry, errcode still holds the first code, so checkErr is
            // consulted with it. If that code is non-fatal, nothing more happens here because
            // succcessInFirstDB is true.
            boolean tryReconnect = this.dbAccessService.checkErr(errcode);
            if(tryReconnect) {
                this.makeReconnectionRequest(this.dbConnectionManager);
                // With two databases, the data-guard stop is not consulted; control falls through
                // to the second-database phase.
                if(this.dbAccessService.getNumberOfDBs() == 2) {
                    //Retrying on second DB.
                    tryOnSecondDB =true;
                }else if(DbAccessServiceImpl.dataGuardConfig) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ","DataGuard Configuration. So throwing DbException  [Please try after sometime.]");
                    throw new DbException(20799,"Please try after sometime.");
                }else if(!succcessInFirstDB) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ","None of the DBs are active");
                    throw new DbException(errcode,"None of the DBs are active");
                }
            }else if(!succcessInFirstDB) {
                //Could not succeed on first DB for sure.
                tryOnSecondDB =false; // skipping on Second DB.
                String logMesg = "Non-Fatal DB Error in DB "+this.dbConnectionManager.getSid()+", must have Failed due to Data problem. It may fail in other DB or Even if it succeeds then the two databases would be out of sync. So not trying on second DB. Returning DbException";
                this.traceService.trace(0,0,FILE_NAME,"executeInWriteMode(): ",logMesg);
                // The DbException carries the driver code and the first SQLException's message.
                // The reason for not trying the second database is traced just above.
                throw new DbException(errcode,"Non-Fatal DB Error in StoredProcedure execution."+e.getMessage());
            }
        } catch (Exception e) {
            // This catch sits beside the SQLException handler, so DbExceptions from that handler
            // pass straight out. Only non-SQL exceptions from the first execute arrive here.
            this.traceService.trace(0,0,FILE_NAME,"executeInWriteMode(): ","Exception= "+e.getMessage());
            e.printStackTrace();
            String logMesg = null;
            if (e instanceof InterruptedException) {
                logMesg = "InterruptedException= "+e.getMessage();
            } else {
                logMesg = "Exception= "+e.getMessage();
            }
            this.traceService.trace( 5,0,FILE_NAME,"executeInWriteMode(): ",logMesg);
            throw new DbException("DbException ="+e.getMessage());
        }

        // The second-database phase runs after success with two databases, or after a fatal
        // failure on the first database when two are configured.
        if(tryOnSecondDB) {
            this.traceService.trace(0,0,FILE_NAME,"executeInWriteMode(): ","Trying on Second DB..");
            try {
                this.otherJDBCStoredProcedure =this.dbAccessService.getOtherStoredProcedure(this.storedProcedureCall, this.dbConnectionManager);
                this.applyParametersInSecondaryDB(otherJDBCStoredProcedure);
                // Getters are routed to the other instance only when it is the sole database that
                // ran the call. Example: first failed, so the flag is !false, which is true.
                this.isOtherConnectionActive = !succcessInFirstDB;
                if(0 >= TraceServiceImpl.getCurrentLevel()) {
                    this.traceService.trace( 0,
                            0,
                            FILE_NAME,
                            "executeInWriteMode(): ",
                            "isOtherConnectionActive="+this.isOtherConnectionActive);
                }
                if(0 >= TraceServiceImpl.getCurrentLevel()) {
                    this.traceService.trace( 0,
                            0,
                            FILE_NAME,
                            "executeInWriteMode(): ",
                            "Going to call Other Stored Procedure,  It is on the SID : "+this.otherJDBCStoredProcedure.dbConnectionManager.getSid());
                }

                // With a context, the other instance runs on the context's next connection and
                // does not commit.
                if(this.transactionContext != null) {
                    this.otherJDBCStoredProcedure.executeInSlaveMode(this.transactionContext);
                }else {
                    this.otherJDBCStoredProcedure.executeInSlaveMode();
                }
            }catch (ResourceNotAvailableException rnae) {
                // When the second database is reported unavailable, the outcome rests on the first
                // database: success returns normally, and failure throws without an error code.
                this.traceService.trace( 0,
                        0,
                        FILE_NAME,
                        "executeInWriteMode(): ",
                        "ResourceNotAvailableException= "+rnae.getMessage());
                if(succcessInFirstDB) {
                    this.traceService.trace( 0,
                            0,
                            FILE_NAME,
                            "executeInWriteMode(): ",
                            "Success on First DB, second Db not available.Returning Success to Service");
                    return;
                }else {
                    this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ","Second Db not available. Could not succeed on any of DB. Returning DbException");
                    throw new DbException("Could not succeed on any of DBs");
                }
            }catch (DbException e) {
                // A DbException from the second database is rethrown when the first also failed,
                // or when running inside a transaction. Otherwise it leads only to a reconnect
                // follow-up, and the method returns normally with the first database's result.
                this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ","Exception= "+e.getMessage());
                if(!succcessInFirstDB) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ","Exception in Applying on Second DB. Could not succeed in any of the DBs");
                    throw e;
                }else {
                    String logMesg = "Success on first DB("+this.dbConnectionManager.getSid()+") Failed on second DB("+this.otherJDBCStoredProcedure.dbConnectionManager.getSid()+"). Error code : "+e.getErrorCode();
                    this.traceService.trace(0,0,FILE_NAME,"executeInWriteMode(): ",logMesg);
                }
                // Inside a transaction the failure is rethrown, so the context owner learns that
                // the second database did not apply it.
                if(transactionContext != null) {
                    this.traceService.trace(0,0,FILE_NAME,"executeInWriteMode(): ","Transaction!=null, not firing zap on seoncd Db.");
                    throw e;
                }
                //Try Reconnect on Second DB as it may be down.
                if(this.otherJDBCStoredProcedure != null) {
                    // checkErr on the second database's code decides whether that database's
                    // manager gets a reconnect request.
                    boolean doReconnectOnSecondDB = this.dbAccessService.checkErr(e.getErrorCode());
                    if(doReconnectOnSecondDB) {
                        String str = "Calling tryReconnect on "+this.otherJDBCStoredProcedure.dbConnectionManager.getSid()+" on FATAL DB ERROR="+e.getErrorCode();
                        this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ",str);
                        this.makeReconnectionRequest(this.otherJDBCStoredProcedure.dbConnectionManager);
                    }else {
                        String str = "As Required by service No Need for tryReconnect ="+ e.getErrorCode();
                        this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ",str);
                    }
                }else {
                    this.traceService.trace( 0,
                            0,
                            FILE_NAME,
                            "executeInWriteMode(): ",
                            "Skipping tryReconnect on Second DB, its already down.");
                }
                if(transactionContext != null && this.dbAccessService.checkErr(e.getErrorCode())) {
                    this.traceService.trace(0,0,FILE_NAME,"executeInWriteMode(): ","Transaction!=null, not firing zap on seoncd Db.");
                    throw e;
                }
                // For a fatal code, the second database's manager is also passed to tryReconnect
                // directly here.
                if(this.otherJDBCStoredProcedure != null) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ","Calling tryReconnect on "+this.otherJDBCStoredProcedure.dbConnectionManager.getSid());
                    if(this.dbAccessService.checkErr(e.getErrorCode())) {
                        this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ","Calling tryReconnect on FATAL DB ERROR="+e.getErrorCode());
                        this.dbAccessService.tryReconnect(this.otherJDBCStoredProcedure.dbConnectionManager);
                    }else {
                        this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ","No Need for tryReconnect ="+e.getErrorCode());
                    }
                }else {
                    this.traceService.trace( 0,
                            0,
                            FILE_NAME,
                            "executeInWriteMode(): ",
                            "Skipping tryReconnect on Second DB, its already down.");
                }
            }catch (Exception x) {
                // Any other exception from the second phase follows the same rules: rethrown if
                // the first database failed or a transaction is running. Otherwise only warnings
                // are traced, no reconnect is requested, and the call returns normally.
                x.printStackTrace();
                if(!succcessInFirstDB) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ","Exception in Applying on Second DB. Could not succeed in any of the DBs");
                    throw new DbException("Exception in Applying on Second DB, Could not succeed in any of the DBs,Exception ="+x.getMessage());
                }else {
                    String logMesg = "Success on first DB("+this.dbConnectionManager.getSid()+") Failed on second DB. e.getMessage()="+x.getMessage();
                    this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ",logMesg);
                }
                if(this.transactionContext != null) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ","Transaction!=null, not firing zap on seoncd Db.");
                    throw new DbException("Exception in Applying on Second DB, Transaction!=null, not firing zap on seoncd Db.,Exception ="+x.getMessage());
                }
                
                if(this.otherJDBCStoredProcedure != null) {
                    String str = "Skipping tryReconnect on second DB "+this.otherJDBCStoredProcedure.dbConnectionManager.getSid();
                     this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ",str);
                    String strerr = "WARNING: NSP DB Could be inconsistent="+this.otherJDBCStoredProcedure.dbConnectionManager.getSid();
                    this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ",strerr);
                }else {
                    this.traceService.trace( 0,
                            0,
                            FILE_NAME,
                            "executeInWriteMode(): ",
                            "Skipping tryReconnect on Second DB, its already down.");
                    String str = "No need for tryReconnect APP exp="+ x.getMessage();
                    this.traceService.trace(5,0,FILE_NAME,"executeInWriteMode(): ",str);
                }
            }
        }
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"executeInWriteMode()","OUT");
        }
        this.traceService.trace(0,0,FILE_NAME,"executeInWriteMode(): ","OUT");
    } // end of executeInWriteMode()


    void executeInSlaveMode(DbTransactionContext txContext) throws DbException {
        // Runs on the other instance during failover or replay. The connection comes from the
        // context's getNextConnection. When it is null, a QUERY_MODE call still runs on this
        // instance's own stmt, while a write mode returns without executing and without error.
        // When it is present but differs from con, a temporary statement is prepared and the
        // replayed parameters are copied onto it.
        this.traceService.trace(0,0,FILE_NAME,"executeInSlaveMode(Tx): ","IN");
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"executeInSlaveMode(DbTransactionContext)","IN");
        }

        this.useNewStmt = false;
        // The context stays set during the inner call, so executeInSlaveMode() skips its own
        // commit and leaves that to the context owner.
        this.transactionContext = txContext;
        try {
            Connection nextCon = txContext.getNextConnection();
            if(null == nextCon) {
                if(this.mode == this.QUERY_MODE) {
                    this.useNewStmt = false;
                }else if(this.mode == this.WRITE_MODE || this.mode == this.WRITE_PEER_MODE) {
                    this.traceService.trace(0,0,FILE_NAME,"executeInSlaveMode(Tx): ","Returning quietly as second connection is Null.");
                    return;
                }
            }else {
                if(isNotRegisteredThread(nextCon)) {
                    this.traceService.trace(0,0,FILE_NAME,"executeInSlaveMode(Tx): ","Not a Registered Thread !!");
                    this.useNewStmt =true;
                    txStmt = nextCon.prepareCall(this.storedProcedureCall);
                    this.copyParamsToNewStatement(txStmt);
                }
            }
            // In QUERY_MODE with no next connection, useNewStmt stays false, so the inner call
            // runs stmt on con even though a context is set.
            this.executeInSlaveMode();
        } catch (DbException ex) {
            this.traceService.trace(5,0,FILE_NAME,"executeInSlaveMode(Tx): ","DbException= "+ex.getMessage());
            throw ex;
        }catch (Exception ex) {
            this.traceService.trace(5,0,FILE_NAME,"executeInSlaveMode(Tx): ","Exception= "+ex.getMessage());
            ex.printStackTrace();
            throw new DbException("Unable to execute Stored Procedure: "+ex.getMessage());
        } finally {
            // The finally block clears the transactional state and releases txStmt whether or not
            // one was prepared, so the next use of this instance starts clean.
            this.useNewStmt = false;
            this.transactionContext = null;
            this.traceService.trace(0,0,FILE_NAME,"executeInSlaveMode(Tx): ","finally= transactionContext== NULL");
            //Release the Statement.
            this.dbAccessService.releaseStatement(this.txStmt);
            this.txStmt = null;
        }
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"executeInSlaveMode(DbTransactionContext)","OUT");
        }
        this.traceService.trace(0,0,FILE_NAME,"executeInSlaveMode(Tx): ","OUT");
    } // end of executeInSlaveMode(DbTransactionContext txContext)


    void executeInSlaveMode() throws DbException {
        // Without a transaction context, this method owns the commit on con: auto-commit off,
        // execute, then commit on success or rollback on failure, then restore the saved flag.
        // With a context it only executes. Failures become DbException carrying the driver code,
        // and the retry for the two named codes happens once.
        this.traceService.trace(0,0,FILE_NAME,"executeInSlaveMode(): ","IN");
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"executeInSlaveMode()","IN");
        }
        boolean autoCommitVal = false;
        boolean executeInSlaveSuccess = false;
        try {
            if(this.transactionContext == null) {
                // The prior value is saved before switching, so the finally block can restore it
                // after commit or rollback.
                autoCommitVal = this.con.getAutoCommit();
                this.con.setAutoCommit(false);
                if(0 >= TraceServiceImpl.getCurrentLevel()) {
                    this.traceService.trace(0,0,FILE_NAME,"executeInSlaveMode()","Prior Autocommit value " + autoCommitVal + " current autocommit value : false");
                }
            }
            if(0 >= TraceServiceImpl.getCurrentLevel()) {
                this.traceService.trace(0,0,FILE_NAME,"executeInSlaveMode(): ","Calling execute on SID : "+this.dbConnectionManager.getSid());
            }
            if(!useNewStmt) {
                this.stmt.execute();
            }else {
                this.txStmt.execute();
            }
            executeInSlaveSuccess = true;
        } catch (SQLException e) {
            this.traceService.trace(5,0,FILE_NAME,"executeInSlaveMode(): ","SID : "+this.dbConnectionManager.getSid()+"Stack trace below. SQLException= "+e.getMessage());
            e.printStackTrace();
            int errcode = e.getErrorCode();
            // ORA-04068 / ORA-04061: retry once on the same connection
            if(errcode == 4068 || errcode == 4061) {
                try {
                    if(0 >= TraceServiceImpl.getCurrentLevel()) {
                        this.traceService.trace( 0,
                                0,
                                FILE_NAME,
                                "executeInSlaveMode(): ",
                                "ORA-04068/ORA-4061 received,  ReTrying on the same SID : "+this.dbConnectionManager.getSid());
                    }
                    if(!useNewStmt) {
                        this.stmt.execute();
                    }else {
                        this.txStmt.execute();
                    }
                    executeInSlaveSuccess = true;
                    // The early return still passes through the finally block, which commits
                    // because executeInSlaveSuccess is already true.
                    return;
                }catch (SQLException ex) {
                    this.traceService.trace( 5,
                            0,
                            FILE_NAME,
                            "executeInSlaveMode(): ",
                            "SID : "+this.dbConnectionManager.getSid()+"Stack trace below. SQLException= "+ex.getMessage());
                    ex.printStackTrace();
                    errcode = ex.getErrorCode();
                    if(errcode == 4068 || errcode == 4061) {
                        this.traceService.trace( 5,
                                0,
                                FILE_NAME,
                                "executeInSlaveMode(): ",
                                "ORA-04068/ORA-04061 Encountered twice. Will throw DbException for SID " +this.dbConnectionManager.getSid());
                    }
                    // A failed retry is reported with the retry's code; under the same condition
                    // the finally block rolls back.
                    throw new DbException(errcode,"DBException in Applying on Second DB,Exception ="+ex.getMessage());
                }
            }else {
                // Codes other than the two retried ones are thrown straight away with the driver
                // code. The finally block then rolls back the non-transactional connection.
                throw new DbException(errcode,"DBException in Applying on Second DB,Exception ="+e.getMessage());
            }
        }catch (Exception e) {
            // This catch sits beside the SQLException handler, so the DbExceptions thrown there
            // pass straight out. Only non-SQL exceptions arrive here.
            this.traceService.trace( 5,
                    0,
                    FILE_NAME,
                    "executeInSlaveMode(): ",
                    "SID : "+this.dbConnectionManager.getSid()+"Exception= "+e.getMessage());
            e.printStackTrace();
            throw new DbException("Exception ="+e.getMessage());
        }finally {
            // A DbException thrown in this finally block replaces any exception already leaving
            // the try. So in a write mode, a failed commit, rollback or restore is what the caller
            // sees. In QUERY_MODE, such an SQLException is only traced.
            try {
                if(this.transactionContext == null) {
                    if(executeInSlaveSuccess) {
                        this.con.commit();
                    } else {
                        this.traceService.trace(5,0,FILE_NAME,"executeInSlaveMode()"," Calling Rollback on non-transaction based second DB connection");
                        // Unlike the primary path in execute(DbTransactionContext, boolean), a
                        // failure here is rolled back explicitly before auto-commit is restored.
                        this.con.rollback();
                    }
                    this.con.setAutoCommit(autoCommitVal);
                    if(0 >= TraceServiceImpl.getCurrentLevel()) {
                        this.traceService.trace(0,0,FILE_NAME,"executeInSlaveMode(): "," current autocommit value : " +this.con.getAutoCommit()+" SID : "+this.dbConnectionManager.getSid());
                    }
                }
            }catch (SQLException sx) {
                this.traceService.trace( 5,
                        0,
                        FILE_NAME,
                        "executeInSlaveMode(): ",
                        "SID : "+this.dbConnectionManager.getSid()+"Stack trace below. SQLException= "+sx.getMessage());
                sx.printStackTrace();
                int errcode = sx.getErrorCode();
                if(this.mode == this.WRITE_MODE) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInSlaveMode(): "," Commit/Rollback/RestoreAutoCommitValue failed for WRITE_MODE mode. Error code : "+errcode+" SID : "+this.dbConnectionManager.getSid());
                    throw new DbException(errcode, "exception in doing commit in WRITE_MODE. Error code : "+errcode);
                }else if(this.mode == this.WRITE_PEER_MODE) {
                    this.traceService.trace(5,0,FILE_NAME,"executeInSlaveMode(): "," Commit failed for WRITE_PEER_MODE mode.  Commit/Rollback must have been done from within SP. Error code : "+errcode+" SID : "+this.dbConnectionManager.getSid());
                    sx.printStackTrace();
                    throw new DbException(errcode,"Exception ="+sx.getMessage());
                }
            } catch (Exception x) {
                // Any non-SQL exception during commit or restore is always rethrown as
                // DbException, whatever the mode.
                x.printStackTrace();
                this.traceService.trace(5,0,FILE_NAME,"executeInSlaveMode(): ","Exception in commit on SID " +this.dbConnectionManager.getSid()+ " Exception="+ x.getMessage());
                throw new DbException("Exception in commit on SID " +this.dbConnectionManager.getSid() + " Exception ="+ x.getMessage());
            }
        }
        if(4 >= TraceServiceImpl.getCurrentLevel()) {
            this.traceService.trace(4,0,FILE_NAME,"executeInSlaveMode()","OUT");
        }
        this.traceService.trace(0,0,FILE_NAME,"executeInSlaveMode(): ","OUT");
    } // end of executeInSlaveMode()


    private void applyParametersInSecondaryDB( JDBCStoredProcedure _jdbcStoredProcedure ) throws DbException {
        // Replays through the target's public setters, so each value is bound on the target's stmt
        // and also recorded in its maps. The target's own copyParamsToNewStatement and
        // getPeerParam later depend on those maps. The first failure stops the replay, which can
        // leave the target partly bound, and becomes a DbException with a fixed message.
        try {    

            if(this.setIntHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setIntHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Integer valueInt = (java.lang.Integer)entry.getValue();
                    // Each setter on the target can throw its own DbException. The catch at the
                    // end turns it into the fixed message and drops the original text.
                    _jdbcStoredProcedure.setInt(keyInt.intValue(),valueInt.intValue());
                }
            }


            if(this.setStringHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setStringHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    String valueString = (java.lang.String)entry.getValue();
                    _jdbcStoredProcedure.setString(keyInt.intValue(),valueString);
                }
            } 
    

            if(this.setDateHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setDateHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    java.sql.Date valueDate = (java.sql.Date)entry.getValue();
                    _jdbcStoredProcedure.setDate(keyInt.intValue(),valueDate);
                }
            }


            if(this.setLongHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setLongHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Long valueLong = (java.lang.Long)entry.getValue();
                    _jdbcStoredProcedure.setLong(keyInt.intValue(),valueLong.longValue());
                }
            }
    


            if(this.setFloatHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setFloatHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Float valueFloat = (java.lang.Float)entry.getValue();
                    _jdbcStoredProcedure.setFloat(keyInt.intValue(),valueFloat.floatValue());
                }
            }
    

            if(this.setDoubleHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setDoubleHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Double valueDouble = (java.lang.Double)entry.getValue();
                    _jdbcStoredProcedure.setDouble(keyInt.intValue(),valueDouble.doubleValue());
                }
            }


            if(this.setShortHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setShortHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Short valueShort = (java.lang.Short)entry.getValue();
                    _jdbcStoredProcedure.setShort(keyInt.intValue(),valueShort.shortValue());
                }
            }


            if(this.setBooleanHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setBooleanHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Boolean valueBool = (java.lang.Boolean)entry.getValue();
                    _jdbcStoredProcedure.setBoolean(keyInt.intValue(),valueBool.booleanValue());
                }
            }

    
            if(this.setByteHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setByteHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Byte valueByte = (java.lang.Byte)entry.getValue();
                    _jdbcStoredProcedure.setByte(keyInt.intValue(),valueByte.byteValue());
                }
            }

        
            if(this.setBytesHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setBytesHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    byte[] valueByte = (byte[])(byte[])entry.getValue();
                    // The byte array is handed over by reference, so both instances hold the same
                    // array object.
                    _jdbcStoredProcedure.setBytes(keyInt.intValue(),valueByte);
                }
            }
        

            if(this.setObjectHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setObjectHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Object valueObject = (Object)entry.getValue();
                    _jdbcStoredProcedure.setObject(keyInt.intValue(),valueObject);
                }
            }
        

            if(this.setDateHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setDateHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    java.sql.Date valueDate = (java.sql.Date)entry.getValue();
                    _jdbcStoredProcedure.setDate(keyInt.intValue(),valueDate);
                }
            }


            if(this.setTimeHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setTimeHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Time valueTime = (java.sql.Time)entry.getValue();
                    _jdbcStoredProcedure.setTime(keyInt.intValue(),valueTime);
                }
            }


            if(this.setTimestampHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setTimestampHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    java.sql.Timestamp valueTimestamp = (java.sql.Timestamp)entry.getValue();
                    _jdbcStoredProcedure.setTimestamp(keyInt.intValue(),valueTimestamp);
                }
            }


            if(this.setBigDecimalHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setBigDecimalHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    BigDecimal valueBigDecimal = (java.math.BigDecimal)entry.getValue();
                    _jdbcStoredProcedure.setBigDecimal(keyInt.intValue(),valueBigDecimal);
                }
            }


            if(this.setURLHashMap.size() > 0 ) {
                Object[] entrySetArr = this.setURLHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    java.net.URL valueURL = (java.net.URL)entry.getValue();
                    _jdbcStoredProcedure.setURL(keyInt.intValue(),valueURL);
                }
            }

            if(this.registerOutParameterHashMap.size() > 0 ) {
                Object[] entrySetArr = this.registerOutParameterHashMap.entrySet().toArray();
                for( int i =0; i<entrySetArr.length; i++ ) {
                    Map.Entry entry = (java.util.Map.Entry)entrySetArr[i];
                    Integer keyInt = (java.lang.Integer)entry.getKey();
                    Integer valueInt = (java.lang.Integer)entry.getValue();
                    // OUT registrations are replayed too, so the target's getters can read the OUT
                    // values and its getPeerParam sees the same registrations.
                    _jdbcStoredProcedure.registerOutParameter(keyInt.intValue(),valueInt.intValue());
                }
            }
    
        }catch (Exception e) {
            e.printStackTrace();
           // The caller gets only this fixed message; the failing type and index are visible only
           // in the printed stack trace.
           throw new DbException("Could not apply changes on to Secondary DB");
        }
        return;
    }


	/**
	 * This method returns data of type Integer value for the parameterIndex of the executed statement.
	 * This method must be called only after procedure has been called. 
	 */
	public int getInt(int parameterIndex) throws DbException{
		// Reads from stmt unless a failover set isOtherConnectionActive, in which case the call is
		// delegated to the other instance, which applies the same rule to its own flag. Reading
		// before execute, or from an index not registered as OUT, makes the driver throw, and that
		// is wrapped into a DbException.
		try {
            int result;
            if(!this.isOtherConnectionActive) {
			    result = stmt.getInt(parameterIndex);
            }else {
                result = this.otherJDBCStoredProcedure.getInt(parameterIndex);
            }

            return result;
		}catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}	
	}


	/**
	 * This method returns data of type String value for the parameterIndex of the executed statement.
	 * This method must be called only after the Stored Procedure has been called. 
	 */
	public String getString(int paramIndex) throws DbException{
		// A SQL NULL comes back as a null String, from whichever instance answered the call.
		try {
            String result;
            if(!this.isOtherConnectionActive) {
			    result =  stmt.getString(paramIndex);
            }else {
                result =  this.otherJDBCStoredProcedure.getString(paramIndex);
            }
            return result;

		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

	}


	/**
	 * This method returns data of type Long value for the parameterIndex of the executed statement.
	 * This method must be called only after the Stored Procedure has been called.
	 */
	public long getLong(int parameterIndex) throws DbException{
		// JDBC returns 0 for a SQL NULL here, so a caller cannot tell NULL from zero without
		// asking the driver separately.
		try {
            long result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getLong(parameterIndex);
            }else {
                result = this.otherJDBCStoredProcedure.getLong(parameterIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}	
	}


	/**
	 * This method returns data of type Short value for the parameterIndex of the executed statement.
	 * This method must be called only after the Stored Procedure has been called.
	 */
	public short getShort(int paramIndex) throws DbException{
		// The value read depends on the flag at the time of this call, so it reflects the most
		// recent execution that set or left the flag.
		try {
            short result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getShort(paramIndex);
            }else {
                result = this.otherJDBCStoredProcedure.getShort(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}	
	}


	/**
	 * This method returns data of type Double value for the parameterIndex of the executed statement.
	 * This method must be called only after the Stored Procedure has been called.
	 */
	public double getDouble(int parameterIndex) throws DbException{
		// This delegates the same way as getInt; a SQL NULL reads as 0.0 under JDBC rules.
		try {
            double result;
            if(!this.isOtherConnectionActive) {
                result =  stmt.getDouble(parameterIndex);
            }else {
                result =  this.otherJDBCStoredProcedure.getDouble(parameterIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}
	}


	/**
	 * This method returns data of type Float value for the parameterIndex of the executed statement.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public float getFloat(int paramIndex) throws DbException{
		// Routing is the same as for the other getters; a SQL NULL reads as 0 under JDBC rules.
		try {
            float result;
		    if(!this.isOtherConnectionActive) {
                result = stmt.getFloat(paramIndex);
            } else {
                result = this.otherJDBCStoredProcedure.getFloat(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}	
	}


	/**
	 * This method returns data of type Boolean value for the parameterIndex of the executed statement.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public boolean getBoolean(int paramIndex) throws DbException{
		// A SQL NULL reads as false under JDBC rules, whichever instance answers.
		try {
            boolean result;
		    if(!this.isOtherConnectionActive) {
                result = stmt.getBoolean(paramIndex);
            } else {
                result = this.otherJDBCStoredProcedure.getBoolean(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}	
	}


	/**
	 * This method returns data of type Byte value for the parameterIndex of the executed statement.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public byte getByte(int paramIndex) throws DbException{
		// This reads a single byte OUT value; byte arrays use getBytes.
		try {
            byte result;
		    if(!this.isOtherConnectionActive) {
                result = stmt.getByte(paramIndex);
            }else {
                result = this.otherJDBCStoredProcedure.getByte(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}	
	}


	/**
	 * This method returns data of type Byte Array value for the parameterIndex of the executed statement.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public byte[] getBytes(int paramIndex) throws DbException{
		// A SQL NULL gives a null array.
		try {
            byte[] result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getBytes(paramIndex);
            }else {
                result = this.otherJDBCStoredProcedure.getBytes(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}	
	}


	/**
	 * This method returns data of type java.sql.Date for the parameterIndex of the executed statement.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public Date getDate(int paramIndex) throws DbException{
		// This returns java.sql.Date, matching setDate's parameter type.
		try {
            Date result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getDate(paramIndex);
            }else {
                result = this.otherJDBCStoredProcedure.getDate(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}
	}


	/**
	 * This method returns data of type java.sql.CLOB for the parameterIndex of the object.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public Clob getClob(int paramIndex) throws DbException{
		// The Clob comes from whichever statement answered, so it belongs to that instance's
		// connection.
		try {
            Clob result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getClob(paramIndex);
            }else {
                result = this.otherJDBCStoredProcedure.getClob(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}
	}


	/**
	 * This method returns data of type java.sql.BLOB for the parameterIndex of the object.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public Blob getBlob(int paramIndex) throws DbException{
		// The Blob, like the Clob, comes from the statement of whichever instance answered the
		// call.
		try {
            Blob result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getBlob(paramIndex);
            }
            else {
                result = this.otherJDBCStoredProcedure.getBlob(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

	}

		
	/**
	 * This method returns data of type BigDecimal for the parameterIndex of the object.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public BigDecimal getBigDecimal(int paramIndex) throws DbException{
		// This returns the driver's BigDecimal unchanged, with the scale the database supplied.
		try {
            BigDecimal result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getBigDecimal(paramIndex);
            } else {
                result = this.otherJDBCStoredProcedure.getBigDecimal(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

	}

		
	/**
	 * This method returns data of type <code>java.sql.Array</code> for the parameterIndex of the object.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public Array getArray(int paramIndex) throws DbException{
		// The Array comes from whichever instance's statement answered the call.
		try {
            Array result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getArray(paramIndex);
            }else {
                result = this.otherJDBCStoredProcedure.getArray(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}

	}

		
	/**
	 * This method returns data of type Object for the parameterIndex of the object.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public Object getObject(int paramIndex) throws DbException{
		// The object's class is chosen by the driver from the OUT parameter's SQL type.
		try {
            Object result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getObject(paramIndex);
            }else {
                result = this.otherJDBCStoredProcedure.getObject(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}	
	}


	/**
	 * This method returns data of type Time for the parameterIndex of the object.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public Time getTime(int paramIndex) throws DbException{
		// Routing is the same as for the other getters: stmt unless isOtherConnectionActive points
		// elsewhere.
		try {
            Time result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getTime(paramIndex);
            }else {
                result = this.otherJDBCStoredProcedure.getTime(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}	
	}


	/**
	 * This method returns data of type Timestamp for the parameterIndex of the object.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public Timestamp getTimestamp(int paramIndex) throws DbException{
		// This delegates like getTime, and a failure is wrapped into a DbException.
		try {
            Timestamp result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getTimestamp(paramIndex);
            } else {
                result = this.otherJDBCStoredProcedure.getTimestamp(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}	
	}


	/**
	 * This method returns data of type URL for the parameterIndex of the object.
	 * This method must be called only after the Stored Procedure has been called.   
	 */
	public URL getURL(int paramIndex) throws DbException{
		// The URL is read from whichever instance answered the call.
		try {
            URL result;
            if(!this.isOtherConnectionActive) {
                result = stmt.getURL(paramIndex);
            }else {
                result = this.otherJDBCStoredProcedure.getURL(paramIndex);
            }
            return result;
		} catch (Exception e) {
            e.printStackTrace();
			throw new DbException("Exception =" + e.getMessage());				
		}	
	}


	/**
	 * Clears the recorded parameters and the transaction state of this stored procedure.
	 */
	void resetInternalState() {
        // Clears everything recorded for replay and failover: the maps, the link to the other
        // instance, the flag that routes getters to it, and the transaction state. It does not
        // clear values already bound on stmt, and it keeps peerParamIdx, so a peer index that was
        // looked up survives between uses. The maps must already exist, so initialize must have
        // run.
        this.otherJDBCStoredProcedure = null;
		this.setIntHashMap.clear();
		this.setStringHashMap.clear();
		this.setLongHashMap.clear();
		this.setFloatHashMap.clear();
		this.setDoubleHashMap.clear();
		this.setShortHashMap.clear();
		this.setBooleanHashMap.clear();
		this.setByteHashMap.clear();
		this.setBytesHashMap.clear();
		this.setObjectHashMap.clear();
		this.setDateHashMap.clear();
		this.setTimeHashMap.clear();
		this.setTimestampHashMap.clear();
		this.setBigDecimalHashMap.clear();
		this.setURLHashMap.clear();
		this.registerOutParameterHashMap.clear();
    	// Resetting this flag sends the getters back to this object's own stmt.
    	this.isOtherConnectionActive = false;
        this.transactionContext = null;
        this.useNewStmt = false;
        // txStmt is dropped without being passed to releaseStatement here.
        txStmt = null;
	}

    private void makeReconnectionRequest() {
        // Asks the access service to reconnect this object's own database manager.
        this.traceService.trace(5,0,FILE_NAME,"makeReconnectionRequest()","Entering");
        this.dbAccessService.tryReconnect(this.dbConnectionManager);
        this.traceService.trace(5,0,FILE_NAME,"makeReconnectionRequest()","Exiting");
        return;
    }

    private void makeReconnectionRequest(DbConnectionManager aDbConnMngr) {
        // The explicit manager lets executeInWriteMode target the second database's manager rather
        // than this one.
        this.traceService.trace(5,0,FILE_NAME,"makeReconnectionRequest(DbConnectionManager )","Entering");
        this.dbAccessService.tryReconnect(aDbConnMngr);
        this.traceService.trace(5,0,FILE_NAME,"makeReconnectionRequest(DbConnectionManager )","Exiting");
    }

    ////////////////////////////////Private Members//////////////////////////
    private String storedProcedureCall;
	/**
	 * Prepared once in initialize on con and used by every execution that does not need a
	 * temporary statement.
	 */
	private CallableStatement stmt;
    /**
     * This connection has its auto-commit switched and restored on the non-transactional paths,
     * and is the identity isNotRegisteredThread compares against.
     */
    private Connection con;
	/**
	 * The field is public, and the code reads it on the other instance for SID traces and
	 * second-database reconnect requests.
	 */
	public DbConnectionManager dbConnectionManager;
    private DbAccessServiceImpl dbAccessService;
    /**
     * Selects the execution method in execute(boolean) and the mode-specific messages and throws
     * in the commit handling.
     */
    private final int mode;
    /**
     * These three values are the only modes execute(boolean) dispatches on.
     */
    public static final int QUERY_MODE =0;
    public static final int WRITE_MODE =1;
    public static final int WRITE_PEER_MODE =2; 
    /**
     * 0 means not looked up yet, -1 means no usable peer parameter, and a positive value is the
     * peer index. The field is public and resetInternalState does not reset it.
     */
    public int peerParamIdx = 0;

    /**
     * True only while a transactional call runs txStmt. The finally blocks set it back to false.
     */
    private boolean useNewStmt =false;
    private TraceService traceService;
    /**
     * This is the file tag passed to every trace call.
     */
    private static String FILE_NAME = new String("JDBCStoredProcedure.java");
    /**
     * Set on failover or second-database replay. Getters delegate to it while
     * isOtherConnectionActive is true.
     */
    JDBCStoredProcedure otherJDBCStoredProcedure;
    /**
     * The maps are raw HashMaps keyed by boxed parameter index, each holding the boxed value of
     * one setter type. They are created in initialize and cleared by resetInternalState.
     */
    HashMap setIntHashMap;
	HashMap setStringHashMap;
	HashMap setLongHashMap;
	HashMap setFloatHashMap;
    HashMap setDoubleHashMap;
    HashMap setShortHashMap;
    HashMap setBooleanHashMap;
	HashMap setByteHashMap;
	HashMap setBytesHashMap;
	HashMap setObjectHashMap;
	HashMap setDateHashMap;
	HashMap setTimeHashMap;
	HashMap setTimestampHashMap;
	HashMap setBigDecimalHashMap;
	HashMap setURLHashMap;
	HashMap registerOutParameterHashMap;

	/**
	 * When true, every getter reads from otherJDBCStoredProcedure instead of stmt.
	 */
	boolean isOtherConnectionActive =false;
	/**
	 * Non-null only during a transactional call. The execution methods use it to pass the context
	 * on and to skip commits.
	 */
	private DbTransactionContext transactionContext = null;

    /**
     * A statement prepared on a transaction's connection when it differs from con. It is released
     * and cleared in the transactional finally blocks.
     */
    private CallableStatement txStmt;

}
