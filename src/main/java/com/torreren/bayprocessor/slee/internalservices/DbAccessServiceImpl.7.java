package com.torreren.bayprocessor.slee.internalservices;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import com.torreren.bayprocessor.slee.common.Subscriber;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import java.sql.Connection;
import java.sql.SQLException;

// Call methods that run database stored procedures and queries, retrying through a reconnect
// when a call fails.
public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface {
    
    public static boolean dataGuardConfig = false;

    private static DbConnectionManager[] cmgArray;

    protected static TraceService traceService = null;
    	
	@Override
	public int CallDoVpnRestoreQuery(String strarr[], int[] intarr, String subsId) throws DbException {
        
        DbConnectionManager cmg = null;
        
		int currentIndex = 0;
       
        cmg = cmgArray[currentIndex]; 

        if (cmg == null) {
			
            traceService.trace(5, 0, "DbAccessServiceImpl.java", 
                               "CallDoTfRestoreQuery", 
                               "None of the dbs are active");
			throw new DbException("None of the dbs are active");
			
		}

		Object thdid= cmg.getOciThreadMap().get(Thread.currentThread().getName());

		if (thdid == null) {
			
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, 0, "DbAccessServiceImpl.java", 
                                   "CallDoTfRestoreQuery", 
                                   "Could not find a connection id for thread " + 
                                   Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread " +
						  Thread.currentThread().getName());
		}
		
		String[] errarr = new String[1];
		errarr[0] = new String("");

		int connid = ( (Integer) thdid ).intValue();
		
		int ret=0;
		
		try {
			ret = doVpnRestoreQuery(strarr, intarr, connid, cmg.getSid(), subsId, errarr);
		} catch (Exception ex) {
			
			try
			{
				tryReconnect(cmg);
                cmg = cmgArray[currentIndex];
                if (cmg == null) {
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", 
                                       "CallDoTfRestoreQuery", 
                                       "None of the dbs are active");
					throw new DbException("None of the dbs are active");
                }
				ret = doVpnRestoreQuery(strarr, intarr, connid, cmg.getSid(), subsId, errarr);
			}
			catch(Exception e)
			{
				tryReconnect(cmg);
				if (5 >= TraceServiceImpl.getCurrentLevel())
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", 
                                       "doVpnRestoreQuery", 
                                       "Error calling doVpnRestoreQuery after reconnect attempt.");
				throw new DbException("Error calling doVpnRestoreQuery ");
			}
		}

		if (ret != 0) {
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, 0, "DbAccessServiceImpl.java", 
                                   "CallDoVpnRestoreQuery", 
                                   "Error executing the query.");
			throw new DbException("Error executing the vpn restore query: " + errarr[0]);
		}

	
		return ret;


	}
		
	@Override
	public String callTollFreeTwoLevelSP(String dialedAddress, String subscriberId,
				String servProvId, String cgpn, int followMeStatus,
				int dndStatus, int inBWListStatus, int outBWListStatus, 
				int orgRoutingStatus, int abbrDialStatus, int pnpStatus,
				int cugStatus, String timeZoneString, int serviceState, boolean remoteFlag,
				boolean isTollFreeAccess, boolean abbrDialFlag, 
				String callerPNP, int callLegFlag) throws ResourceNotAvailableException, DbException
	{

		DbConnectionManager cmg = null;
        
		int currentIndex = 0;
		
        cmg = cmgArray[currentIndex];
        
		if (cmg == null) {
			
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery",
				"None of the dbs are active");
			throw new DbException("None of the dbs are active");
			
		}

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "callTollFreeTwoLevelSP", 
					"The input parameters are " +
					"dialedAddress=" + dialedAddress + " "+
					"subscriberId=" + subscriberId + " "+
					"serviceProviderId=" + servProvId + " "+
					"cgpn=" + cgpn + " "+
					"followMeStatus=" + followMeStatus + " "+
					"dndStatus=" + dndStatus + " "+
					"inBWListStatus=" + inBWListStatus + " "+
					"outBWListStatus=" + outBWListStatus + " "+
					"orgRoutingStatus=" + orgRoutingStatus + " "+
					"abbrDialStatus=" + abbrDialStatus + " "+
					"pnpStatus=" + pnpStatus + " "+
					"cugStatus=" + cugStatus + " "+
					"timeZoneString=" + timeZoneString + " "+
					"serviceState=" + serviceState + " "+
					"remoteFlag=" + remoteFlag + " "+
					"isTollFreeAccess=" + isTollFreeAccess + " "+
					 "abbrDialFlag=" + abbrDialFlag + " "+
					"callerPNP=" + callerPNP +" "+
					"callLegFlag="+ callLegFlag  );
		}
		int rflag = 0;
		int istfaccess = 0;
		int abbdiflag = 0;
		if(remoteFlag)
			rflag = 1;
		if(isTollFreeAccess)
			istfaccess = 1;
		if(abbrDialFlag)
			abbdiflag = 1;
		
		Object thdid= cmg.getOciThreadMap().get(Thread.currentThread().getName());
		
		if(thdid == null){
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "callTollFreeTwoLevelSP", 
				"Could not find a connection id for thread " + 
				Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread" + 
					Thread.currentThread().getName());
		}
		
		int connid = ((Integer)thdid).intValue();
		String retValstr = null;
		
		try {
			retValstr = doTollFreeTwoLevel(dialedAddress, subscriberId, servProvId, cgpn,
			followMeStatus,	dndStatus, inBWListStatus, outBWListStatus, orgRoutingStatus,
			abbrDialStatus,	pnpStatus, cugStatus, timeZoneString, serviceState, rflag,
			istfaccess, abbdiflag, callerPNP, connid,cmg.getSid(), callLegFlag);
		}
		catch (Exception ex) {
			try {
				tryReconnect(cmg);
                cmg = cmgArray[currentIndex];
                if (cmg == null) {
            		
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery",
            					"None of the dbs are active");
                    throw new DbException("None of the dbs are active");
                    
                }
				retValstr = doTollFreeTwoLevel(dialedAddress, subscriberId, servProvId, cgpn,
               		followMeStatus,	dndStatus, inBWListStatus, outBWListStatus, orgRoutingStatus,
                	abbrDialStatus,	pnpStatus, cugStatus, timeZoneString, serviceState, rflag,
                	istfaccess, abbdiflag, callerPNP, connid,cmg.getSid(), callLegFlag);
			}
			catch (Exception ex1) {
				tryReconnect(cmg);
				if (5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "doTollFreeTwoLevel",
						"Error calling doTollFreeTwoLevel after reconnect attempt.");			
				throw new DbException("Error calling doTollFreeTwoLevel ");
			}
		}
		return retValstr;
	}

	@Override
	public String callTollFreeEnter(String tfNumber, String subscriberId, String cli, 
									int odrStatus, int tdrStatus,
									int percentBasedStatus, int ivrMenuStatus, int payPhoneStatus, 
									int simpleTranslationStatus, int alternateRoutingStatus,
									String timeZoneString, String oliIndicator)
	throws ResourceNotAvailableException, DbException{
		
		int currentIndex;
		
		currentIndex = 0;
		DbConnectionManager cmg = cmgArray[currentIndex];
        
		if (cmg == null) {
			
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery",
				"None of the dbs are active");
			throw new DbException("None of the dbs are active");
			
		}

		Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
		
		if (thdid == null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "callTollFreeEnter",
							   "Could not find a connection id for thread " + 
							   Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread " +
								  Thread.currentThread().getName());
		}

		int connid = ((Integer)thdid).intValue();
		String retValstr = null;
		try {
			retValstr = callDoTollFreeEnter(tfNumber, subscriberId, cli, odrStatus, tdrStatus,
											percentBasedStatus, ivrMenuStatus, payPhoneStatus,
											simpleTranslationStatus, alternateRoutingStatus,
											timeZoneString, oliIndicator, connid, cmg.getSid());
		}
		catch (Exception ex) {
			try {
				tryReconnect(cmg);
                cmg = cmgArray[currentIndex];
                if (cmg == null) {
            		
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery",
            					"None of the dbs are active");
                    throw new DbException("None of the dbs are active");
                    
                }
				retValstr = callDoTollFreeEnter(tfNumber, subscriberId, cli, odrStatus, tdrStatus,
												percentBasedStatus, ivrMenuStatus, payPhoneStatus,
												simpleTranslationStatus, alternateRoutingStatus,
												timeZoneString, oliIndicator, connid, cmg.getSid());
			}
			catch (Exception ex1) {
				tryReconnect(cmg);
				if (5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "doTollFreeTwoLevel",
									   "Error calling doTollFreeTwoLevel after reconnect attempt.");
				throw new DbException("Error calling doTollFreeTwoLevel ");
			}
		}
		return retValstr;
		
	}
		
	@Override
	public Object[] callGetSubsProfile(String[] addrArray, int serviceId) 
		throws ResourceNotAvailableException, DbException {
		int[] partialTrigArr = new int[4];
		for(int i=0; i<4; i++){
			partialTrigArr[i]=1;
		}
		return callGetSubsProfile(addrArray, partialTrigArr, serviceId);
	}

	@Override
	public Object[] callGetSubsProfile(String[] addrArray, int[] partialTrigArr, 
										   int serviceId) 
		throws ResourceNotAvailableException, DbException {
	
		serviceId=VersionTranslator.getActualServiceID(serviceId);
	
		DbConnectionManager cmg = null ;
        
		int currentIndex = 0;

		cmg = cmgArray[currentIndex];
		
		if (cmg == null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",
							   "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		
		}
		
        // State 2 is the connected state; in a DataGuard configuration reconnect before use.
        if ((true == DbAccessServiceImpl.dataGuardConfig) && (cmg.getState() != 2)){
            traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",
                         "ConnectionManager[0]: [" + cmg.getSid() + "] not in connected state. DataGuard configuration. Invoking tryReconnect");
            setIsUsingDbConnection(Thread.currentThread().getName(), true);
            tryReconnect(cmg);
            setIsUsingDbConnection(Thread.currentThread().getName(), false);
            if(cmg.getState() != 2){
                if(5 >= TraceServiceImpl.getCurrentLevel()){
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",                                 
                         "ConnMgr[" + cmg.getSid() + "] NOT_CONNECTED even after tryReconnect. Throwing DbException[Only present Database not in connected state]");
                }
                throw new DbException("Only present Database not in connected state");
            }else{
                if(5 >= TraceServiceImpl.getCurrentLevel()){
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",                                 
                         "After tryReconnect ConnMgr[" + cmg.getSid() + "] is CONNECTED");
                }
            }
            
        }
        
        if(0 >= TraceServiceImpl.getCurrentLevel()){      
            traceService.trace(0, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",                                 
            "API Called, Setting pingReqd false in : " + cmg.getSid());
        }

        cmg.setPingReqd(false);
		
		Object thdid= cmg.getOciThreadMap().get(Thread.currentThread().getName());
		
		if(thdid == null){
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",
								   "Could not find a connection id for thread " + 
								   Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread " + 
						  Thread.currentThread().getName());
		}
		
		int connid = ( (Integer) thdid ).intValue();
		int[] intarr = new int[2];
		String[] strarr = new String[1];
		strarr[0] = new String("");
		String[] errarr = new String[1];
		errarr[0] = new String("");

		int ret=0;

		try {
            if(0 >= TraceServiceImpl.getCurrentLevel()){      
            	traceService.trace(0, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",                     
                                "Calling getOciSubsProfile() with sid " + cmg.getSid());
            }
			ret = getOciSubsProfile(addrArray[0], addrArray[1], addrArray[2], addrArray[3],
									partialTrigArr[0], partialTrigArr[1], partialTrigArr[2], 
									partialTrigArr[3], serviceId,
									connid, cmg.getSid(), intarr, strarr, errarr);
		} catch (Exception ex) {
			try {
				ex.printStackTrace();
				
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
                                "Exception encountered. Msg[" + ex.getMessage() + "].");
				
				setIsUsingDbConnection(Thread.currentThread().getName(), true);
				if(dataGuardConfig){
                    if( ex instanceof java.sql.SQLException )
					{
						int errcode = ((java.sql.SQLException)ex).getErrorCode();
						if(checkErr(errcode))
						{
							tryReconnect(cmg);
						}
						else{
                            traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
                                            "NonFatal SQLException encountered. Msg[" + ex.getMessage() + "].");
						}
					}
                }
                else
				{
					tryReconnect(cmg);
				}
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
		
                cmg = cmgArray[currentIndex];
                if (cmg == null) {
            		
                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile()",
            					"called getOciSubsProfile. cmg is NULL. Throwing DbException [None of the dbs are active]");
                    throw new DbException("None of the dbs are active");
                    
                }

                if(0 >= TraceServiceImpl.getCurrentLevel()){      
                	traceService.trace(0, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",                     
                                    "Calling getOciSubsProfile() with sid " + cmg.getSid());
                    
                }
				ret = getOciSubsProfile(addrArray[0], addrArray[1], addrArray[2], addrArray[3], 
										partialTrigArr[0], partialTrigArr[1], partialTrigArr[2], 
										partialTrigArr[3], serviceId,
										connid, cmg.getSid(), intarr, strarr, errarr);
			}
			catch (Exception e) {
				e.printStackTrace();
				
                traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
                                "Exception encountered in second retry also. Msg[" + e.getMessage() + "].");
				
                setIsUsingDbConnection(Thread.currentThread().getName(), true);
				if(dataGuardConfig){
					if(e instanceof java.sql.SQLException)
					{
						int errcode = ((java.sql.SQLException)e).getErrorCode();
						if(checkErr(errcode))
						{
							tryReconnect(cmg);
						}
						else
						{
                            traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
                                            "NonFatal SQLException encountered in second retry also. Msg[" + e.getMessage() + "].");
							
						}
					}
				}
				else
				{
					tryReconnect(cmg);
				}
				setIsUsingDbConnection(Thread.currentThread().getName(), false);
				if (5 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
									   "Error retrieving subscriber profile after reconnect attempt.Throwing DbException [Error retrieving subscriber profile]");			
				throw new DbException("Error retrieving subscriber profile ");
			}
		}
		int subsId = intarr[0];
		int entryFound = intarr[1];
        
		String subsName = strarr[0];
		
		if (ret != 0) {
			if (5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
								   "Error retrieving subscriber profile. ret=" + ret);			
			throw new DbException("Error retrieving subscriber profile: " + errarr[0]);
		}

		if (1 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
							   "Retrieved entryFound = " +
							   Integer.toString(entryFound) + ", subsId = " + Integer.toString(subsId) +
							   ",  subscriber name = " + subsName); 
			
		Object[] retVal = new Object[2];
		if (entryFound != 1) {
			if (1 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace( 1, 0, "DbAccessServiceImpl.java", "callGetSubsProfile",
									"Could not find the subscriber profile.");
			return null;
		}
		Subscriber sub = new Subscriber(subsId, subsName);
		retVal[1] = (Object)sub;
		return retVal;
	}

	@Override
	public String callIsVpnCallSP(String cgpn, String subscriberId, String servProvId, 
			       				  String dialedAddress, int followMeStatus,
			       				  int dndStatus, int inBWListStatus, int outBWListStatus, 
								  int orgRoutingStatus, int abbrDialStatus, int pnpStatus,
								  int cugStatus, String timeZoneString, int serviceState, 
								  boolean remoteFlag, boolean isTollFreeAccess, 
								  boolean abbrDialFlag, boolean exitPNFlag, 
								  String callerPNP) 
			    		throws ResourceNotAvailableException, DbException
	{
		DbConnectionManager cmg = null;
        
		int currentIndex = 0;

		cmg = cmgArray[currentIndex];	
		
		if (cmg == null) {
			traceService.trace(5, 0, "DbAccessServiceImpl.java", "callIsVpnCallSP()",
							   "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		
		}
		
		Connection con = cmg.checkOut(0); 
		String returnResult = null;
		
        try {
        	returnResult = _callIsVpnCallSP(cgpn, subscriberId, servProvId, dialedAddress, followMeStatus, 
            						 		dndStatus, inBWListStatus, outBWListStatus, orgRoutingStatus, 
            						 		abbrDialStatus, pnpStatus, cugStatus, timeZoneString, serviceState, 
            						 		remoteFlag, isTollFreeAccess, abbrDialFlag, exitPNFlag, callerPNP, con, cmg.getSid());		
        } catch(SQLException e) {
			e.printStackTrace();
			
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "callIsVpnCallSP()",
							   "SID [" + cmg.getSid() +"]. SQLException : " + e.getMessage());  
			
			int errcode = e.getErrorCode();
			
			if(checkErr(errcode)) {
				try {
					tryReconnect(cmg);
	                cmg = cmgArray[currentIndex];
	                if (cmg == null) {
	            		
	                    traceService.trace(5, 0, "DbAccessServiceImpl.java", "CallDoTfRestoreQuery",
	            					"None of the dbs are active");
	                    throw new DbException("None of the dbs are active");
	                    
	                }
					con = cmg.checkOut(0);
					returnResult = _callIsVpnCallSP(cgpn, subscriberId, servProvId, dialedAddress, followMeStatus, 
                            						 		dndStatus, inBWListStatus, outBWListStatus, orgRoutingStatus, 
                            						 		abbrDialStatus, pnpStatus, cugStatus, timeZoneString, serviceState, 
															remoteFlag, isTollFreeAccess, abbrDialFlag, exitPNFlag, callerPNP, con, cmg.getSid());
				} 
				catch(Exception ex) {
					ex.printStackTrace();
					if (5 >= TraceServiceImpl.getCurrentLevel())
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "callIsVpnSP",
										   "Error calling SP after reconnect attempt.");			
					throw new DbException("Error calling SP");                            
		        }
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "callIsVpnSP",
							   "Unknown error in calling SP " + ex.getMessage());
		} finally {
			cmg.checkIn(con);
		}
            
		if (returnResult != null) {
			return returnResult;
		}
		else {
			throw new DbException("Error calling SP");
		}
	}
}
