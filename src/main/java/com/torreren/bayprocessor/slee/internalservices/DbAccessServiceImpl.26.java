package com.torreren.bayprocessor.slee.internalservices;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.Connection;

public class DbAccessServiceImpl 
			implements DbAccessService, Runnable, DbControllerInterface {
	
		/* When true (Oracle Parallel Server mode), write calls stop at the first database
		 * that succeeds; otherwise they are made on every active database.
		 */
		private boolean OPS;
		
		/** The number of database servers that we are connecting to within this container. */
		public static int NUMBER_OF_DBS = 2;

		private static DbConnectionManager[] cmgArray;
		
	    private TraceContext traceContext = null;
	    
	    protected static TraceService traceService = null;
	    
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
	
}
