package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DbAccessServiceImpl implements DbAccessService, Runnable,DbControllerInterface {

	private boolean OPS;
	public static int NUMBER_OF_DBS=2;
	public static boolean dataGuardConfig = false;
	private static DbConnectionManager[] cmgArray;
	private TraceContext traceContext = null;
	protected static TraceService traceService = null;

	static private final String purchaseCardForCliStr=new String("{call PREPAID_PACKAGE.PURCHASE_CARD_FOR_CLI (?,?,?,?,?)}");
	static private final String recordInvalidPinAtmptStr=new String("{call PREPAID_PACKAGE.RECORD_INVALID_PIN_ATTEMPTS (?,?,?,?,?,?)}");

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
}//end of DbAccessServiceImpl
