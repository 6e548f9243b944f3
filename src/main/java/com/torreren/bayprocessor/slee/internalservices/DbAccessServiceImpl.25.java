package com.torreren.bayprocessor.slee.internalservices;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class DbAccessServiceImpl
	implements DbAccessService,Runnable,DbControllerInterface
{

	private static final String pipeStr = new String("|");
    /** Oracle sp call to add speed dial numbers in Prepaid ...
	 */
	private static final String addPrepaidSpeedDialNumStr = new String("{call PREPAID_PACKAGE.ADD_SPEED_DIAL_NUMBER (?,?,?,?,?,?)}");

	private boolean OPS;

	public static int NUMBER_OF_DBS = 2;
	private static DbConnectionManager[] cmgArray;

    private TraceContext traceContext = null;
	protected static TraceService traceService = null;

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

}
