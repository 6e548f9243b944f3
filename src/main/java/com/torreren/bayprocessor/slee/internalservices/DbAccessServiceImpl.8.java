package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class DbAccessServiceImpl implements DbAccessService,Runnable,DbControllerInterface {
	private static final String pipeStr = new String("|");

	private static DbConnectionManager[] cmgArray;
	private static final String isVpnSPStr="{call VPN_PACKAGE.IS_VPN_CALL(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	private TraceContext traceContext = null;
	protected static TraceService traceService = null;
	
	private String _callIsVpnCallSP(String cgpn, String subscriberId, String servProvId, String dialedAddress,
									int followMeStatus, int dndStatus, int inBWListStatus, int outBWListStatus,
									int orgRoutingStatus, int abbrDialStatus, int pnpStatus,int cugStatus, String timeZoneString, 
									int serviceState, boolean remoteFlag, boolean isTollFreeAccess,boolean abbrDialFlag, boolean exitPNFlag,
                                    String callerPNP, Connection con, String sid) throws SQLException
	{
		String result=null;
		if(0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "callIsVpnCallSP",new StringBuilder("The parameters are ").append("cgpn=").append
			(cgpn).append(" subscriberId=").append
			(subscriberId).append(" serviceProviderId=").append(servProvId).append(" dialedAddress=").append(dialedAddress)
			.append(" followMeStatus=").append(followMeStatus).append(	" dndStatus=").append(dndStatus).append(" inBWListStatus=")
			.append(inBWListStatus).append(" outBWListStatus=").append(outBWListStatus).append(	" orgRoutingStatus=").append
			(orgRoutingStatus).append(" abbrDialStatus=").append(abbrDialStatus).append(" pnpStatus=").append(pnpStatus).append(" cugStatus=").append   
			(cugStatus).append(" timeZoneString=").append(timeZoneString).append(" serviceState=").append(serviceState).append(" remoteFlag=").append
			(remoteFlag).append(" isTollFreeAccess=").append(isTollFreeAccess).append(" abbrDialFlag=").append(abbrDialFlag).append(" exitPNFlag=").append (exitPNFlag).append(" callerPNP=").append (callerPNP).toString());
		} 
		try
		{

					CallableStatement cs = con.prepareCall(isVpnSPStr);
					
					cs.setString(1,cgpn); 	// CALLING PARTY NUMBER
					cs.setString(2,subscriberId); 	// TAS_DIALEDPHONENUMBER
					cs.setString(3,servProvId);		// SERVICEPROVIDERIDM
					cs.setString(4,dialedAddress);  //DIALEDADDRESS 
					cs.setInt(5,followMeStatus);	 //VPN_FMSTATUS
					cs.setInt(6, dndStatus); 	//VPN_DNDSTATUS
					cs.setInt(7,inBWListStatus); 	//VPN_INBOUNDBWLISTSTATUS

					cs.setInt(8,outBWListStatus); 	//VPN_OUTBOUNDBWLISTSTATUS
					cs.setInt(9,orgRoutingStatus);	//VPN_ORIGINATINGROUTINGSTATUS
					cs.setInt(10,abbrDialStatus); 	//VPN_ABBREVIATEDDIALSTATUS
					cs.setInt(11,pnpStatus);			//VPN_PNPSTATUS
					cs.setInt(12,cugStatus);  //VPN_CUGSTATUS 

					cs.setString(13,timeZoneString);	//TIMEZONE 
					cs.setInt(14,serviceState);	//SERVICESTATE
					cs.setInt(15,remoteFlag ? 1:0);	//REMOTEFLAG
					cs.setInt(16,isTollFreeAccess ? 1:0);	//ISTOLLFREEACCESS
					cs.setInt(17,abbrDialFlag ? 1:0);	//ABBRDIALFLAG
					cs.setInt(18,exitPNFlag ? 1:0);	//EXITPNFLAG
					cs.setString(19,callerPNP);	//CALLERPNP

					cs.registerOutParameter(20,java.sql.Types.INTEGER);
					cs.registerOutParameter(21,java.sql.Types.VARCHAR);
					cs.registerOutParameter(22,java.sql.Types.INTEGER);
					cs.execute();

					StringBuffer sb = new StringBuffer();
					sb.append(cs.getInt(20));
					sb.append(pipeStr);
					sb.append(cs.getString(21));
					sb.append(pipeStr);
					sb.append(cs.getInt(22));
					cs.close();
					result=sb.toString();

		}//end of try
			catch (SQLException e) {
				e.printStackTrace();
				
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "_isVPNCall()",
							"SID [" + sid + "]. SQLException=" + e.getMessage(),
							traceContext);
				}
				throw e;
			}catch(Exception e){
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callIsVpnCallSP()","Exception occured while calling SP "+e.toString());
			}
			e.printStackTrace();
		}if(0 >= TraceServiceImpl.getCurrentLevel())
	{ 
		traceService.trace(0,1,"DbAccessServiceImpl.java","callIsVpnCallSP()","SP executed Succesfully ");
		traceService.trace(0,1,"DbAccessServiceImpl.java","callIsVpnCallSP()","The return result is "+result);
	}
	return result;
	}
	
	@Override
	public String callTollFreeMenuSP(String tfNumber,String subscriberId, String cli, int odrStatus,
		int tdrStatus, int percentStatus, int ivrMenuStatus) throws ResourceNotAvailableException, DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"callTollFreeMenuSP", "The input parameters are Toll Free Number = "+tfNumber+
		":: Subscriber Id = "+subscriberId+":: CLI = "+cli+":: odrStatus = "+odrStatus+":: tdrStatus = "+tdrStatus+ 
		":: percentStatus = "+percentStatus+"::"
		+" ivrMenuStatus = "+ivrMenuStatus);
		}
		DbConnectionManager cmg = null;
		
		int currentIndex = 0;

		// Select the active db
		cmg = cmgArray[currentIndex];
		
		// If there is no active db, then raise exception
		if(cmg==null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callTollFreeMenuSP()", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}
		// Check if the db connection exists for the current thread
		Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
		if(thdid == null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
	                "callTollFreeMenuSP",
	                "Could not find a connection id for thread "+Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread "
		                +Thread.currentThread().getName());
		}

		int connId = ((Integer)thdid).intValue();
		String retValstr = null;
		try	{
			retValstr = callDoTfMenu(tfNumber, subscriberId, cli, odrStatus, tdrStatus, percentStatus, ivrMenuStatus, connId, cmg.getSid());
		}
		catch(Exception ex) {

		try
		{
				tryReconnect(cmg);
				cmg = cmgArray[currentIndex];
				if(cmg==null)
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
									"callTollFreeMenuSP()", "None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				retValstr = callDoTfMenu(tfNumber, subscriberId, cli, odrStatus, tdrStatus, percentStatus, ivrMenuStatus, connId, cmg.getSid());			
			}
			catch(Exception e)
			{
				tryReconnect(cmg);
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callTollFreeMenuSP", "Error calling callDoTfMenu after reconnect attempt.");
				}
				throw new DbException("Error calling callTollFreeMenuSP");
			}
			
		}
		return retValstr;
	}	

	@Override
	public String callTollFreeTranslationSP(String tfNumber,String subscriberId, String cli, int odrStatus,
		int tdrStatus, int percentStatus, String ivrDigits, int altStatus, String timezoneString) throws ResourceNotAvailableException, DbException
	{
		if(0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0, 0, "DbAccessServiceImpl.java",
					"callTollFreeTranslationSP", "The input parameters are Toll Free Number = "+tfNumber+
		":: Subscriber Id = "+subscriberId+":: CLI = "+cli+":: odrStatus = "+odrStatus+":: tdrStatus = "+tdrStatus+ 
		":: percentStatus = "+percentStatus
		+":: ivrDigits = "+ivrDigits+":: altStatus = "+altStatus+":: timezoneString = "+timezoneString);
		}
		DbConnectionManager cmg = null;
		
		int currentIndex = 0;

		// Select the active db
		cmg = cmgArray[currentIndex];
		
		// If there is no active db, then raise exception
		if(cmg==null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callTollFreeTranslationSP", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}
		// Check if the db connection exists for the current thread
		Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
		if(thdid == null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
	                "callTollFreeTranslationSP",
	                "Could not find a connection id for thread "+Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread "
		                +Thread.currentThread().getName());
		}

		int connId = ((Integer)thdid).intValue();
		String retValstr = null;
		try	{
			retValstr = callDoTfTranslation(tfNumber, subscriberId, cli, odrStatus, tdrStatus, percentStatus, ivrDigits, altStatus, timezoneString, connId, cmg.getSid());					}
		catch(Exception ex) {
			try
			{
				tryReconnect(cmg);
				cmg = cmgArray[currentIndex];
				if(cmg==null)
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
									"callTollFreeTranslationSP", "None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}
				retValstr = callDoTfTranslation(tfNumber, subscriberId, cli, odrStatus, tdrStatus, percentStatus, ivrDigits, altStatus, timezoneString, connId, cmg.getSid());			
			}
			catch(Exception e)
			{
				tryReconnect(cmg);
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callTollFreeTranslationSP", "Error calling callDoTfTranslation after reconnect attempt.");
				}
				throw new DbException("Error calling callTollFreeTranslationSP");
			}
			
		}
		return retValstr;
	}		

	@Override
	public String callIsVpnCallIVRSP(String cgpn,
                                    	String subscriberId,
                                    	String servProvId,
                                    	String userId,
                                    	String cdpn,
                                    	String dialedAddress, 
                                    	int followMeStatus,
                                    	int dndStatus,
                                    	int inBWListStatus,
                                    	int outBWListStatus,
                                    	int orgRoutingStatus,
                                    	int abbrDialStatus,
                                    	int pnpStatus,
                                    	int cugStatus,
                                    	String timeZoneString,
                                    	int serviceState,
                                    	boolean remoteFlag,
                                    	boolean isTollFreeAccess,
                                    	boolean abbrDialFlag,
										boolean exitPNFlag,
                                    	String  callerPNP) throws ResourceNotAvailableException, DbException {
		DbConnectionManager cmg = null;
		
		int currentIndex = 0;
	
		// Select the active db
		cmg = cmgArray[currentIndex];
		
		// If there is no active db, then raise exception
		if(cmg==null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callIsVpnCallIVRSP()", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}
                Connection con=cmg.checkOut(0);
                String returnResult=null;
		try {
	
                	returnResult=_callIsVpnCallIVRSP( cgpn,
                                            	subscriberId,
                                            	servProvId,
                                            	userId,
                                            	cdpn,
                                            	dialedAddress,
                                            	followMeStatus,
                                            	dndStatus,
                                            	inBWListStatus,
                                            	outBWListStatus,
                                            	orgRoutingStatus,
                                            	abbrDialStatus,
                                            	pnpStatus,
                                            	cugStatus,
                                            	timeZoneString,
                                            	serviceState,
                                            	remoteFlag,
                                            	isTollFreeAccess,
                                            	abbrDialFlag,
												exitPNFlag,
                                            	callerPNP,
                                            	con, cmg.getSid());
		}//end of try
		
		catch (SQLException e) {
			e.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "callIsVpnCallIVRSP()","SID [" + cmg.getSid() + "].SQLException : " + e.getMessage());
			int errcode = e.getErrorCode(); 
			if (checkErr(errcode))
			{
				// Something wrong in the connection.
				try	{
					// Try reconnecting
					tryReconnect(cmg);
					cmg = cmgArray[currentIndex];

					// If there is no active db, then raise exception
					if(cmg==null)
					{
						traceService.trace(5, 0, "DbAccessServiceImpl.java",
										"callIsVpnCallIVRSP", "None of the dbs are active");
						throw new DbException("None of the dbs are active");
					}
					
					con=cmg.checkOut(0);
                			returnResult=_callIsVpnCallIVRSP( cgpn,
                                        	        subscriberId,
                                        		servProvId,
                                        	        userId,
                                            		cdpn,
                                            		dialedAddress,
                                            		followMeStatus,
                                            		dndStatus,
                                            		inBWListStatus,
                                            		outBWListStatus,
                                            		orgRoutingStatus,
                                            		abbrDialStatus,
                                            		pnpStatus,
                                            		cugStatus,
                                            		timeZoneString,
                                            		serviceState,
                                            		remoteFlag,
                                            		isTollFreeAccess,
                                            		abbrDialFlag,
													exitPNFlag,
                                            		callerPNP,
                                            		con, cmg.getSid());
				}
				catch(Exception ex)	{
					ex.printStackTrace();
					if(5 >= TraceServiceImpl.getCurrentLevel()) {
						traceService.trace(5, 0, "DbAccessServiceImpl.java", "callIsVpnIVRSP", "Error calling SP after reconnect attempt.");
					}
					throw new DbException("Error calling SP");
				}			
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			traceService.trace(5, -1, "DbAccessServiceImpl.java", "callIsVpnIVRSP","Unknown error in calling SP " + ex.getMessage());
		}
		finally {
			cmg.checkIn(con);
		}
		if(returnResult!=null) {
			return returnResult;
		}
		else {
			throw new DbException("Error calling SP");
		}
	}

	private String _callIsVpnCallIVRSP(String cgpn,
                                    	String subscriberId,
                                    	String servProvId,
                                    	String userId,
                                    	String cdpn,
                                    	String dialedAddress, 
                                    	int followMeStatus,
                                    	int dndStatus,
                                    	int inBWListStatus,
                                    	int outBWListStatus,
                                    	int orgRoutingStatus,
                                    	int abbrDialStatus,
                                    	int pnpStatus,
                                    	int cugStatus,
                                    	String timeZoneString,
                                    	int serviceState, 
                                    	boolean remoteFlag,
                                    	boolean isTollFreeAccess,
                                    	boolean abbrDialFlag,
										boolean exitPNFlag,
                                    	String callerPNP, Connection con, String sid) throws SQLException {

		String result=null;
		String isVpnSPIVRStr="{call VPN_PACKAGE.IS_VPN_CALL_IVR(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}"; 
		if(0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, 0, "DbAccessServiceImpl.java", "callIsVpnCallIVRSP",new StringBuilder("The parameters are ").append("cgpn=").append
			(cgpn).append(" subscriberId=").append
			(subscriberId).append(" serviceProviderId=").append(servProvId).append(" userId=").append(userId).append(" cdpn=").append(cdpn).
			append(" dialedAddress=").append(dialedAddress).append(" followMeStatus=").append(followMeStatus).append(" dndStatus=").append(dndStatus).
			append(" inBWListStatus=").append(inBWListStatus).append(" outBWListStatus=").append(outBWListStatus).append(" orgRoutingStatus=").
			append(orgRoutingStatus).append(" abbrDialStatus=").append(abbrDialStatus).append(" pnpStatus=").append(pnpStatus).append(" cugStatus=").   
			append(cugStatus).append(" timeZoneString=").append(timeZoneString).append(" serviceState=").append(serviceState).append(" remoteFlag=").append
			(remoteFlag).append(" isTollFreeAccess=").append(isTollFreeAccess).append(" abbrDialFlag=").append(abbrDialFlag).append(" ExitPNFlag=").append(exitPNFlag).append(" callerPNP=").append (callerPNP).toString());
		}
		try
		{
			CallableStatement cs = con.prepareCall(isVpnSPIVRStr);
					cs.setString(1,cgpn); 		// CALLING PARTY NUMBER
					cs.setString(2,subscriberId); 	// TAS_DIALEDPHONENUMBER
					cs.setString(3,servProvId);		// SERVICEPROVIDERIDM
					cs.setString(4,userId);			// USERID VALUE 
					cs.setString(5,cdpn);			// CALLED PARTY NUMBER 
					cs.setString(6,dialedAddress);  	//DIALEDADDRESS 
					
					cs.setInt(7,followMeStatus);		 //VPN_FMSTATUS
					cs.setInt(8,dndStatus);			//VPN_DNDSTATUS
					cs.setInt(9,inBWListStatus);	 	//VPN_INBOUNDBWLISTSTATUS		
					cs.setInt(10,outBWListStatus); 		//VPN_OUTBOUNDBWLISTSTATUS	
					cs.setInt(11,orgRoutingStatus);		//VPN_ORIGINATINGROUTINGSTATUS	
					cs.setInt(12,abbrDialStatus); 		//VPN_ABBREVIATEDDIALSTATUS
					cs.setInt(13,pnpStatus);			//VPN_PNPSTATUS
					cs.setInt(14,cugStatus);  			//VPN_CUGSTATUS 
					
					cs.setString(15,timeZoneString);		//TIMEZONE 
					cs.setInt(16,serviceState);			//SERVICESTATE	
					cs.setInt(17,remoteFlag ? 1:0);		//REMOTEFLAG		
					cs.setInt(18,isTollFreeAccess ? 1:0);				//ISTOLLFREEACCESS				
					cs.setInt(19,abbrDialFlag ? 1:0);		//ABBRDIALFLAG
					cs.setInt(20,exitPNFlag ? 1:0);		//EXITPNFLAG
					cs.setString(21,callerPNP);			//CALLERPNP

					cs.registerOutParameter(22,java.sql.Types.INTEGER);
					cs.registerOutParameter(23,java.sql.Types.VARCHAR);
					cs.registerOutParameter(24,java.sql.Types.INTEGER);
					
					cs.execute();

					StringBuffer sb = new StringBuffer();
					sb.append(cs.getInt(22));
					sb.append(pipeStr);
					sb.append(cs.getString(23));
					sb.append(pipeStr);
					sb.append(cs.getInt(24));
					cs.close();
					result=sb.toString();
		 }//end of try
	
			catch (SQLException e) {
				e.printStackTrace();
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, -1, "DbAccessServiceImpl.java", "_callIsVPNIVRSP()","SID [" + sid + "]. SQLException=" + e.getMessage(),traceContext);
				}
				throw e;
			}
			catch(Exception e){
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callIsVpnCallIVRSP()","Exception occured while calling SP "+e.toString());
				}
				e.printStackTrace();
			}
			if(0 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(0,1,"DbAccessServiceImpl.java","callIsVpnCallIVRSP()","SP executed Succesfully ");
					traceService.trace(0,1,"DbAccessServiceImpl.java","callIsVpnCallIVRSP()","The return result is "+result);
			}
		return result;
	}

	@Override
	public String callApplyOrigFeatures(String clgPtyPnp,
                                    	String cldPty,
                                    	String subsId,
                                    	String servProvId,
                                    	int outBWListStatus,
                                    	int cugStatus,
                                    	String timeZoneString,
                                    	int natOfCallLegA,
                                    	String CCOfAParty) throws ResourceNotAvailableException, DbException {
		DbConnectionManager cmg = null;
		
		int currentIndex = 0;

		// Select the active db
		cmg = cmgArray[currentIndex];
		
		// If there is no active db, then raise exception
		if(cmg==null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"CallApplyOrigFeatures", "None of the dbs are active");
			throw new DbException("None of the dbs are active");
		}
		String result=null;
		if(0 >= TraceServiceImpl.getCurrentLevel()) {
		traceService.trace(0, 1, "DbAccessServiceImpl.java", "callApplyOrigFeatures()",new StringBuilder("The parameters are ").append("clgPtyPnp=").append
		(clgPtyPnp).append(" cldPty=").append
		(cldPty).append(" subsId=").append(subsId).append(" servProvId=").append
		(servProvId).append(" outBWListStatus=").append(outBWListStatus).append(" cugStatus=").append(cugStatus).append(" timeZoneString=")
		.append(timeZoneString).append(" Nature Of Call for leg A=").append(natOfCallLegA).append(" CC of A Party=").append(CCOfAParty).toString());
		}
		
		// CHECK FOR Database CONNECTION ID
		Object thdid = cmg.getOciThreadMap().get(Thread.currentThread().getName());
		if(thdid == null)
		{
			traceService.trace(5, 0, "DbAccessServiceImpl.java",
	                "callApplyOrigFeatures()",
	                "Could not find a connection id for thread "+Thread.currentThread().getName());
			throw new DbException("Error getting db connection id for thread "
		                +Thread.currentThread().getName());
		}
		int connId = ((Integer)thdid).intValue();
		try {	
			result = callOCIApplyOrigFeatures(clgPtyPnp, cldPty, subsId, servProvId,outBWListStatus,
                                                    cugStatus,timeZoneString, natOfCallLegA,CCOfAParty ,connId, cmg.getSid());
		}
		catch(Exception ex) {
			try
			{
				tryReconnect(cmg);
				
				// Select the active db
				cmg = cmgArray[currentIndex];
				
				// If there is no active db, then raise exception
				if(cmg==null)
				{
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
									"callApplyOrigFeatures", "None of the dbs are active");
					throw new DbException("None of the dbs are active");
				}

				result = callOCIApplyOrigFeatures(clgPtyPnp, cldPty, subsId, servProvId,outBWListStatus,
                                                    cugStatus,timeZoneString, natOfCallLegA,CCOfAParty ,connId, cmg.getSid());
			}
			catch(Exception e) {
				tryReconnect(cmg);
				if(5 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(5, 0, "DbAccessServiceImpl.java",
							"callApplyOrigFeatures()", "Error calling callApplyOrigFeatures() after reconnect attempt");
				}
				throw new DbException("Error calling callApplyOrigFeatures");
			}
		}
		return result;
	}
}
