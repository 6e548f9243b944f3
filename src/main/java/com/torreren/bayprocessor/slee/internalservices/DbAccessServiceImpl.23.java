package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.ChargingRA.chrgFetchInfo;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface {

	private static DbConnectionManager[] cmgArray;
	private boolean OPS;
	public static int NUMBER_OF_DBS = 2;
	protected static TraceService traceService=null;
	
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
	
}
