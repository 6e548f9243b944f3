package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DbAccessServiceImpl implements DbAccessService, Runnable, DbControllerInterface {

	
    private boolean OPS;

  
    public static int NUMBER_OF_DBS = 2;
   
    public static boolean dataGuardConfig = false;

  
    private static DbConnectionManager [] cmgArray;

    
    private TraceContext traceContext = null;
    
   
    protected static TraceService traceService = null;
    
   
    @Override 
    public String callBPLOCKSP(String netProvId,String servProvId,String subsId,
    							String groupId,String userId,String lockRequestor,
    							String lockRequest) 
    					throws ResourceNotAvailableException,DbException{
    	if(0 >= TraceServiceImpl.getCurrentLevel())
    		traceService.trace(0,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Entering");
    	
 		DbConnectionManager cmg = null;
  		int currentIndex = -1;
     	Connection con = null;
     	String lockResult= "";
     	boolean fatalSqlError= false;
     	
		for (int j=0; j< NUMBER_OF_DBS; j++){
			if (cmgArray[j].getState() != 2){
				if(0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","NOT CONNECTED :: DB index "+j);

				continue;
			}
			
			cmg = cmgArray[j];
			currentIndex = j;
			con = cmg.checkOut(0);
			try{
				// check state of con
				if(checkWriteStatus(con, cmg.getSid())){
				}else{
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Throwing DbException[Database not writable at this time, try after some time ....");
					throw new DbException("Database not writable at this time, try after some time ....");
				};
				incrementWriters();
				lockResult=lockResult+ _callBPLOCKSP( netProvId, servProvId, subsId, groupId, userId, lockRequestor, lockRequest, con, cmg.getSid());
				
			}catch(SQLException sqe){
				sqe.printStackTrace();
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","SID ["+ cmg.getSid()+ "]. SQLException="+sqe.getMessage(),traceContext);
				
				int errcode = sqe.getErrorCode();
				if (checkErr(errcode)){
					fatalSqlError=true;
					//Try to reconnect this DB
                    try{
    			  		setIsUsingDbConnection(Thread.currentThread().getName(),true);
                    	this.tryReconnect(cmg);
                    	this.setIsUsingDbConnection(Thread.currentThread().getName(),false);	
                    }catch(Exception ex){
    			  		ex.printStackTrace();
    			  		if(!(ex instanceof InterruptedException)){
    			  			if(5 >= TraceServiceImpl.getCurrentLevel())
    			  				traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Error calling _callBPLOCKSP. Exception ["+ex.getMessage()+"]");
    			  		}else{
			  				if(5 >= TraceServiceImpl.getCurrentLevel())
			  					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Continuing after InterruptedException="+ex.getMessage(),traceContext);
    			  		}
						if(dataGuardConfig){
							traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","DataGuard configuration. Throwing DBException[Please try again]");
				  			throw new DbException(20799,"Please try again.");
						}else{
							traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Error calling _callBPLOCKSP. ");
							throw new DbException("Exception ["+ex.getMessage()+ "], while reconnect calling _callBPLOCKSP ");
						}//if(dataGuardConfig)
    			  	}
						
					if(dataGuardConfig){
						traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","DataGuard configuration. Throwing DBException[Please try again]");
			  			throw new DbException(20799,"Please try again.");
					}//if(dataGuardConfig)		
				}else{
					// If nonfatal error
					traceService.trace(5,0,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","NonFatal Exception encountered in calling _callBPLOCKSP.");
				}
			}catch(DbException dbe){//try block
				if(5 >= TraceServiceImpl.getCurrentLevel()) 
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","DbException caught..rethrown");
				
				throw dbe;
			}catch(Exception e){
				e.printStackTrace();
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Unknown exception occured in bpLockSP "+e.getMessage());
			}finally{
				this.decrementWriters();
				cmg.checkIn(con);
				if(5 >= TraceServiceImpl.getCurrentLevel()) 
					traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","In finally, after checkIn and decrWr");
			}
			
			// With OPS one database is enough, so stop after the first one.
			if (OPS && lockResult!=null){
				break;
			}
		}//for
		
		if(lockResult!=null){
			char[] charArray = lockResult.toCharArray();
			for(int i=0;i<charArray.length;i++){
				if(0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","IN RETURN BPLOCK index "+i+" IS :"+charArray[i]+":");
				if(charArray[i]=='F'){
					return "F";
				}else if(charArray[i]=='I'){
					return "I";
				}else if(charArray[i]==' '){
					// blank entry: go on to the next one
				}else{
					return "F";
				}//if(charArray[i]):
			}//for(int i=0;i<charArray.length;i++)
			if(0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Returning empty string. Exiting.");
			return " ";
		}else{
			if(dataGuardConfig){
				if(0 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Returning empty string. Exiting.");
				return " ";
			}//if(dataGuardConfig)
			if(5 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5,-1,"DbAccessServiceImpl.java","callBPLOCKSP(..., lockRequest)","Could not get lock. Throwing DbException to client");
			throw new DbException("Could not get lock. ");
		}//if(lockResult!=null)
    }//callBPLOCKSP(..., lockRequest)

    /**
	 * Calls the BPLOCKSPPREPAID procedure, which also takes the bulk operation value.
	 */
    private String _callBPLOCKSP(String netProvId, String servProvId, 
			String subsId, String groupId, String userId, 
			String lockRequestor, String lockRequest, String bulkOperation, Connection con, String sid) throws SQLException{
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","Entering");
		CallableStatement cs =null;
		String result=null;
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","The parameters are netProvId="+netProvId+" servProvId="+servProvId+" GroupId="+groupId+ " subsId="+subsId+ " userId="+userId+ " bulkOperation"+ bulkOperation+ " lockRequestor="+ lockRequestor+ " lockRequest="+ lockRequest);
			
		}

		try{
			cs = con.prepareCall("{call BPLOCKSPPREPAID(?,?,?,?,?,?,?,?,?)}");
			cs.setString(1,netProvId);
			cs.setString(2,servProvId);
			cs.setString(3,subsId);
			cs.setString(4,groupId);
			cs.setString(5,userId);
	        cs.setString(6,bulkOperation); 
			cs.setString(7,lockRequestor);
			cs.setString(8,lockRequest);
			cs.registerOutParameter(9, java.sql.Types.VARCHAR);
			cs.execute();
			result=cs.getString(9);
			cs.close();		
		}catch(SQLException e) {
			e.printStackTrace();
			if(5 >= TraceServiceImpl.getCurrentLevel()) 
				traceService.trace(5,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","SID ["+ sid+ "]. SQLException="+ e.getMessage(),traceContext);
			
			throw e;
		}catch(Exception e){
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","Exception occured while calling SP "+e.toString());
				e.printStackTrace();
			}
		}
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","SP executed Succesfully ");
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","The return result is "+result);
		}

		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., bulkOperation, con, sid)","Exiting");
		return result;
	}//_callBPLOCKSP(..., bulkOperation, con, sid)

    /**
	 * Calls the BPLOCKSP procedure.
	 */

	private String _callBPLOCKSP(String netProvId, String servProvId, String subsId, String groupId, String userId, String lockRequestor, String lockRequest,Connection con, String sid ) throws SQLException{
		String result = null;
		if(0 >= TraceServiceImpl.getCurrentLevel()){
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","The parameters are netProvId="+netProvId+" servProvId="+servProvId+" GroupId="+groupId+ " subsId="+subsId+ " userId="+userId+ " lockRequestor="+ lockRequestor+ " lockRequest="+ lockRequest);
			traceService.trace(0,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","Entering");
		}

		CallableStatement cs =null;

		try{
			cs = con.prepareCall("{call BPLOCKSP(?,?,?,?,?,?,?,?)}");
			cs.setString(1,netProvId);
			cs.setString(2,servProvId);
			cs.setString(3,subsId);
			cs.setString(4,groupId);
			cs.setString(5,userId);
			cs.setString(6,lockRequestor);
			cs.setString(7,lockRequest);
			cs.registerOutParameter(8, java.sql.Types.VARCHAR);
			cs.execute();
			result=cs.getString(8);
			cs.close();
		}catch(SQLException e) {
			e.printStackTrace();
			if(5 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(5,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","SID ["+sid+"]. Encountered SQLException="+e.getMessage()+". Rethrowing SQLException",traceContext);
			}
			throw e;
		}catch(Exception e){
			if(5 >= TraceServiceImpl.getCurrentLevel()){
				traceService.trace(5,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","Exception occured while calling SP "+e.toString());
				e.printStackTrace();
			}
		}
		if(0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","SP executed Succesfully ");
			traceService.trace(0,1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","The return result is "+result);
			traceService.trace(0,-1,"DbAccessServiceImpl.java","_callBPLOCKSP(..., con, sid)","Exiting");
		}

		return result;

	}//_callBPLOCKSP(..., con, sid)
    /**
     * Executes the given query on the first connected database and returns
     * its ResultSet. The timeout is passed on to the connection checkout.
     */
    @Override
    public ResultSet executeQuery(String query, int timeOut) throws ResourceNotAvailableException,DbException {
    if(0 >= TraceServiceImpl.getCurrentLevel()) 
    	traceService.trace(0,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Entering");
        
  		
  		// Select one connection
  		DbConnectionManager cmg = null;
  		int currentIndex = -1;
     	boolean fatalSqlError = false;
		for (int j=0; j< NUMBER_OF_DBS; j++){
			if(cmgArray[j].getState() == 2){
				cmg = cmgArray[j];
				currentIndex = j;
				break;
			}else if(isBulkOn()&&(!OPS)){
				//if Bulk is on but OPS is false then throw an exception
				if(dataGuardConfig){
					traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Bulk on and OPS is false. DataGuardConfig is trueThrowing DbException [Please try after sometime.]");
				  	throw new DbException(20799,"Please try after sometime.");
				}else{
				  	traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Bulk on and OPS is false. Throwing DbException [At least one db down, bulk cannot proceed]");
				  	throw new DbException("At least one db down, bulk cannot proceed");
				}//if(dataGuardConfig)
			}
		}//for
		
		if(cmg==null){
			if(dataGuardConfig){
				traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Throwing DbException [Please try after sometime.]");
			  	throw new DbException(20799,"Please try after sometime.");
			}else{
			   	traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Throwing DbException [None of the dbs are active]");
			 	throw new DbException("None of the dbs are active");
			}//if(dataGuardConfig)
		}//if(cmg==null)
	    	
	    Connection con = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    con = cmg.checkOut(timeOut);
	    int checkValue=0;
		try {//Outer try
			try {//Inner try
                this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
                stmt = con.createStatement();
				rs = stmt.executeQuery( query );
				this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
				checkValue=0;
			}catch(SQLException e) {
				if(5 >= TraceServiceImpl.getCurrentLevel()) 
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeQuery(String,int)","SID [ "+cmgArray[currentIndex].getSid() + "]. SQLException="+e.getMessage(),traceContext);
				
				int errcode = e.getErrorCode();
				if (checkErr(errcode)){
					fatalSqlError=true;
					//Try to reconnect this DB
                    try{
    			  		this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
                    	this.tryReconnect(cmg);
                        this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                        cmg = cmgArray[currentIndex];
                        if(cmg != null){
                        	fatalSqlError=false; // reset the value as there is second attempt
                        	con = cmg.checkOut(timeOut);
        			  		this.setIsUsingDbConnection(Thread.currentThread().getName(), true);
    						stmt = con.createStatement();
    						rs = stmt.executeQuery( query );
    						this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                        	
                        } else {
    						if(dataGuardConfig){
    							traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","CMG["+currentIndex+"] is NULL. DataGuard configuration. Throwing DbException [Please try again]");
    				  			throw new DbException(20799,"Please try again.");
    			            } else {
        			            traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","cmg["+currentIndex+"] is NULL in second attempt after reconnect. Throwing DbException [None of the dbs are active]");
                            	throw new DbException("None of the dbs are active");
                            }
    			                        				
                        }

                    }catch(SQLException sqe) {
                    	this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
                    	if(5 >= TraceServiceImpl.getCurrentLevel()) 
    			  			traceService.trace(5,0,"DbAccessServiceImpl.java","exceuteQuery(String, int)","Encountered SQLException ["+sqe.getMessage()+"] second time while calling stmt.executeQuery after reconnect attempt. Not performing a reconnect attempt again");
    		
    			  		if (checkErr(sqe.getErrorCode()))
    						fatalSqlError=true;

    					if(dataGuardConfig && fatalSqlError==true){
    						traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","DataGuard configuration. Failed in second attempt. Throwing DbException [Please try again]");
    						throw new DbException(20799,"Please try again.");
    					}//if(dataGuardConfig)
						    					
                    	traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Failed in second attempt. Throwing DbException [SQLException ["+sqe.getMessage()+"], calling stmt.executeQuery");
                        throw new DbException("SQLException ["+sqe.getMessage()+"], calling stmt.executeQuery");
                        
                    } catch(Exception ex) {
                    	ex.printStackTrace();
                    	this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
 
         
    			  		if(!(ex instanceof InterruptedException)){
    			  			if(5 >= TraceServiceImpl.getCurrentLevel())
    			  				traceService.trace(5,0,"DbAccessServiceImpl.java","exceuteQuery(String, int)","SID [ "+cmgArray[currentIndex].getSid() + "]. Error calling executeQuery after reconnect attempt. Exception ["+ex.getMessage()+"]");
    			  		}else{
			  				if(5 >= TraceServiceImpl.getCurrentLevel())
			  					traceService.trace(5,-1,"DbAccessServiceImpl.java","exceuteQuery(String, int)","SID [ "+cmgArray[currentIndex].getSid() + "]. Continuing after InterruptedException="+ex.getMessage(),traceContext);
    						
    						if(dataGuardConfig && fatalSqlError==true){
    							traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","DataGuard configuration. Throwing DbException [Please try again]");
    							throw new DbException(20799,"Please try again.");
    						}
    			  		}
        			    traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Throwing DbException [Exception ["+ex.getMessage()+"], calling executeQuery]");
                        throw new DbException("Exception ["+ex.getMessage()+ "], calling executeQuery");
                        
                    }
                    
					if(dataGuardConfig && fatalSqlError==true){
						traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","DataGuard configuration. Throwing DbException [Please try again]");
						throw new DbException(20799,"Please try again.");
					}
				} else {
                    checkValue=-1;
					traceService.trace(5,0,"DbAccessServiceImpl.java","executeQuery(String, int)","NonFatal SQLException encountered.");	
				}
			}catch(Exception e) {
            	e.printStackTrace();
            	this.setIsUsingDbConnection(Thread.currentThread().getName(), false);
				if(5 >= TraceServiceImpl.getCurrentLevel()) 
					traceService.trace(5,-1,"DbAccessServiceImpl.java","executeQuery(String,int)","While performing stmt.executeQuery(), Encountered Exception="+e.getMessage(),traceContext);
	   
				checkValue=-1;
			}//end of Inner catch
		}catch(Throwable e) { // Outer catch
			cmg.checkIn(con);
			// errors raised while handling a failure go on to the caller
			if(e instanceof DbException)
				throw (DbException) e;
		    if(checkValue==-1){
			  releaseStatement(stmt);
				traceService.trace(5,-1,"DbAccessServiceImpl.java","executeQuery(String,int)","executeQuery failed calling releaseStatement, Throwing DbException [Either NON-Fatal SQLException Or General Exception encountered]",traceContext);
		  
				throw new DbException("Either \"NON-Fatal SQLException\"/\"General Exception\" encountered");
			} else{
			  if(0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Exiting");
			 
			  return rs;
			}//if(checkValue)
		}
    	cmg.checkIn(con);
		if(checkValue==-1){
		  releaseStatement(stmt);
			traceService.trace(5,-1,"DbAccessServiceImpl.java","executeQuery(String,int)","executeQuery failed calling releaseStatement, Throwing DbException [Either NON-Fatal SQLException Or General Exception encountered]",traceContext);
			
			throw new DbException("Either \"NON-Fatal SQLException\"/\"General Exception\" encountered");
		} else{
		  if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0,0,"DbAccessServiceImpl.java","executeQuery(String, int)","Exiting");
	    
		  return rs;
		}//if(checkValue)

}//executeQuery(String query, int timeOut) 
}
