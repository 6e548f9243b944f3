package com.torreren.bayprocessor.slee.internalservices;

import RSIEmsTypes.ConnectionState;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import java.util.ArrayList;
import java.util.HashMap;

public class DbAccessServiceImpl implements DbAccessService,Runnable, DbControllerInterface{
    
    private ArrayList thdNameArrList;
    private ArrayList jdbcSPList;
    private ArrayList jdbcSPModeList;
    private String db_sid;
    private String db_sid_sec;
    private String driverName;
    private String url;
    private String url_sec;
    private static String userName;
    private static String password;
    private int maxNoOfConnections;     
    private int incrementConnectionPercentage ;
    private int minThresholdConnections;
   
    
     private static int dbMonitorWaitTime;
     private boolean OPS;
 
     public static int NUMBER_OF_DBS=2;
     private  String subsysId;
     private static String unixUserName;
     private static String unixPassword;

     private  Thread hbThread;

     private static boolean isStartUp = false;
     private static String failedSid = null;
     public static boolean dataGuardConfig = false;
     private static int dgReconnInitialWait = 20;
     private static int dgReconnWait = 10;  //in seconds
     private static int dgReconnMaxRetries = 36;
     private static int dgDbUsingThrdWait = 240;
     private static String tmp_db_sid=null;
     private static String tmp_db_sid_sec=null;


    private boolean writeOverride =false;
    public int writeToPeer =1;

    
    private HashMap queryMap = null;  
    
    private  static DbConnectionManager[] cmgArray;
       private static  DbConnectionManager designatedPrimary = null;
       private static  DbConnectionManager designatedSecondary = null;
    private  TraceContext traceContext = null;
    protected static TraceService traceService =null;
    private AlarmService alarmService;
    private DbStatusCallbackRepository _statusCallbackRepository = null;
   
    public void initialize(String[] thdNameArr,
                           String db_sid, 
                           String db_sid_sec, 
                           String driverName, 
                           String url,  
                           String url_sec,
                           String userName,
                           String password,
                           int maxNoOfConnections, 
                           int incrementConnectionPercentage,
                           int minThresholdConnections,
                           int dbMonitorWaitTime,
                           boolean OPS,
                           String subsysId,
                           String dbIp,
                           String dbIp_sec,
                           String unixUserName,
                           String unixPassword,
                           TraceService traceService, boolean writeOverride,
                           String dbConfigType, 
			   int dgInitialWait,
			   int dgWait,
			   int dgMaxRetry,
			   int dgThrdWait ) throws InitializationFailedException {


	traceService.trace(5,
			0,
			"DbAccessServiceImpl.java",
			"initialize -- DG2THD_CHANGES NEW", 
			"db_sid = " + db_sid
			+ " db_sid_sec = " + db_sid_sec
			+ " driverName = " + driverName 
			+ " url = " + url
			+ " url_sec = " + url_sec
			+ " userName = " + userName
			+ " password = ********"
			+ " maxNoOfConnections = " + maxNoOfConnections
			+ " incrementConnectionPercentage = " + incrementConnectionPercentage
			+ " minThresholdConnections = " + minThresholdConnections
			+ " dbMonitorWaitTime = " + dbMonitorWaitTime
			+ " OPS = " + OPS
			+ " subsysId = " + subsysId
			+ " dbIp = " + dbIp
			+ " dbIp_sec = " + dbIp_sec
			+ " unixUserName = " + unixUserName
			+ " unixPassword = ********"
			+ " writeOverride = " + writeOverride
			+ " dbConfigType = " + dbConfigType
			); 

	
    	    this.dbMonitorWaitTime = dbMonitorWaitTime;
            this.OPS = OPS;
            this.subsysId = subsysId;
    	    this.writeOverride = writeOverride;
            this.unixUserName = unixUserName;
            this.unixPassword = unixPassword;
	    this.dgReconnInitialWait = dgInitialWait;
	    this.dgReconnWait = dgWait;
	    this.dgReconnMaxRetries = dgMaxRetry;
	    this.dgDbUsingThrdWait = dgThrdWait;

	    if(dbConfigType.equals("DATA_GUARD"))
	    {
		    dataGuardConfig=true;

	    traceService.trace(5,
			    0,
			    "DbAccessServiceImpl.java",
			    "initialize", 
			    " dbConfigType = " + dbConfigType
			    + " dgReconnInitialWait = " + dgReconnInitialWait
			    + " dgReconnWait = " + dgReconnWait
			    + " dgReconnMaxRetries = " + dgReconnMaxRetries
			    + " dgDbUsingThrdWait = " + dgDbUsingThrdWait
			    );

	    }
	    else
	    {
		    dataGuardConfig=false;
	    }

        initialize(thdNameArr, 
                   db_sid, 
                   db_sid_sec, 
                   driverName, 
                   url, 
                   url_sec,
                   userName,
                   password,
                   maxNoOfConnections, 
                   incrementConnectionPercentage,
                   minThresholdConnections,
                   dbIp,
                   dbIp_sec,
                   traceService
                   );
    }



    public void initialize(String[] thdNameArr,
                           String db_sid, 
                           String db_sid_sec, 
                           String driverName, 
                           String url,  
                           String url_sec,
                           String userName,
                           String password,
                           int maxNoOfConnections, 
                           int incrementConnectionPercentage,
                           int minThresholdConnections,
                           int dbMonitorWaitTime,
                           boolean OPS,
                           String subsysId,
                           String dbIp,
                           String dbIp_sec,
                           String unixUserName,
                           String unixPassword,
                           TraceService traceService, boolean writeOverride) throws InitializationFailedException {
        

	traceService.trace(5,
			0,
			"DbAccessServiceImpl.java",
			"initialize", 
			"db_sid = " + db_sid
			+ " db_sid_sec = " + db_sid_sec
			+ " driverName = " + driverName 
			+ " url = " + url
			+ " url_sec = " + url_sec
			+ " userName = " + userName
			+ " password = ********"
			+ " maxNoOfConnections = " + maxNoOfConnections
			+ " incrementConnectionPercentage = " + incrementConnectionPercentage
			+ " minThresholdConnections = " + minThresholdConnections
			+ " dbMonitorWaitTime = " + dbMonitorWaitTime
			+ " OPS = " + OPS
			+ " subsysId = " + subsysId
			+ " dbIp = " + dbIp
			+ " dbIp_sec = " + dbIp_sec
			+ " unixUserName = " + unixUserName
			+ " unixPassword = ********"
			+ " writeOverride = " + writeOverride 
			); 
    	    this.dbMonitorWaitTime = dbMonitorWaitTime;
            this.OPS = OPS;
            this.subsysId = subsysId;
    	    this.writeOverride = writeOverride;
            this.unixUserName = unixUserName;
            this.unixPassword = unixPassword;

	    //As dbConfigType is not defined its not a DATA_GUARD configuration
	    dataGuardConfig=false;
            initialize(thdNameArr, 
                   db_sid, 
                   db_sid_sec, 
                   driverName, 
                   url, 
                   url_sec,
                   userName,
                   password,
                   maxNoOfConnections, 
                   incrementConnectionPercentage,
                   minThresholdConnections,
                   dbIp,
                   dbIp_sec,
                   traceService
                   );   
    }

       
 private void initialize(String[] thdNameArr,
                         String db_sid, 
                         String db_sid_sec, 
                         String driverName, 
                         String url,  
                         String url_sec,
                         String userName,
                         String password,
                         int maxNoOfConnections, 
                         int incrementConnectionPercentage,
                         int minThresholdConnections,
                         String dbIp,
                         String dbIp_sec,
                         TraceService traceService) throws InitializationFailedException {
       
        boolean firstTimeInit=false;
        this.isStartUp = true;


        thdNameArrList = new ArrayList(20);
        for(int i=0; i  < thdNameArr.length; i++)
        {
          thdNameArrList.add(thdNameArr[i]);
        }
        jdbcSPList = new ArrayList(20);
        jdbcSPModeList = new ArrayList(20);
        this.db_sid = db_sid;
        this.db_sid_sec = db_sid_sec;
	    tmp_db_sid=db_sid;
	    tmp_db_sid_sec=db_sid_sec;
        this.driverName = driverName;
        this.url = url;
        this.url_sec = url_sec;
        this.userName = userName;
        this.password = password;
        this.maxNoOfConnections = maxNoOfConnections;
        this.incrementConnectionPercentage = incrementConnectionPercentage;
        this.minThresholdConnections = minThresholdConnections;
	    traceService.trace(5,
			    0,
			    "DbAccessServiceImpl.java",
			    "initialize()",
			    "dataGuardConfig : " + dataGuardConfig
			    );
	    if(db_sid_sec.equals("_NOT_USED_") || dataGuardConfig ) {
		    NUMBER_OF_DBS = 1;
		    writeToPeer = 0;
		    if(dataGuardConfig) {
			    if (db_sid_sec.equals("_NOT_USED_") ) {
				    traceService.trace(5,
						    0,
						    "DbAccessServiceImpl.java",
						    "initialize()",
						    "SLEE is EXITING since the STANDBY DATABASE SID is not defined for the DATA_GUARD configuration"
				    );
				    System.exit(1);
			    }
			    else {
				    traceService.trace(5,
						    0,
						    "DbAccessServiceImpl.java",
						    "initialize", 
						    "The NUMBER_OF_DBS set to 1, writeToPeer set to 0. DBFT mode DATA_GUARD configuration"
				    ); 
			    }
		    }
		    else {
                	traceService.trace(5,
				    0,
				    "DbAccessServiceImpl.java",
				    "initialize", 
				    "The NUMBER_OF_DBS is set to 1, writeToPeer set to 0. Non DBFT mode"
			    ); 
		    }
	    }
	    else
	    {
		    traceService.trace(5,
				    0,
				    "DbAccessServiceImpl.java",
				    "initialize",
				    "The NUMBER_OF_DBS is set to 2, writeToPeer set to 1. DBFT Mode TWO_DB Non DataGuard configuration");

	    }    
        
        cmgArray = new DbConnectionManager[2];
	
        alarmService = BaseContext.getAlarmService();
             
        if(TraceServiceImpl.getCurrentLevel() <= -1 )
        {
            System.out.println("DbAccessService Initialize called ");
            System.out.println("thdNameArrSize="+thdNameArrList.size());
            System.out.println("db_sid="+db_sid);
            System.out.println("db_sid_sec="+db_sid_sec);
            System.out.println("driverName="+driverName);
            System.out.println("url="+url);
            System.out.println("url_sec="+url_sec);
            System.out.println("userName="+userName);
            System.out.println("password=********");
            System.out.println("maxNoOfConnections="+maxNoOfConnections);
            System.out.println("incrementConnectionPercentage="+incrementConnectionPercentage);
            System.out.println("minThresholdConnections="+minThresholdConnections);
            System.out.println("dbIp="+dbIp);
            System.out.println("dbIp_sec="+dbIp_sec);
            System.out.println("dbMonitorWaitTime ="+dbMonitorWaitTime);
            System.out.println("OPS="+OPS);
            System.out.println("subsysId="+subsysId);
            System.out.println("unixUserName="+unixUserName);
            System.out.println("unixPassword=********");
        }
        
        if(traceService != null)
        {
          this.traceService = traceService;
          if(TraceServiceImpl.getCurrentLevel() <= -1 )
          {  
            System.out.println("Before loading library");
          }
          System.loadLibrary("ociiface");  
          if(TraceServiceImpl.getCurrentLevel() <= -1 )
          {  
            System.out.println("After loading library");
          }


          System.out.println("PID : is "+ getPid());

	  boolean bPrimaryDown=false;
	  try{
         
              cmgArray[0] = new DbConnectionManager(); 
	      designatedPrimary = cmgArray[0];
              traceService.trace(5, 0, "DbAccessServiceImpl.java", "initialize", "cmg0["+cmgArray[0]+"]",traceContext);
              int retValue = cmgArray[0].init(driverName, 
                                               url, 
                                               db_sid,  
                                               dbIp, 
                                               userName,
                                               password,
                                               maxNoOfConnections, 
                                               incrementConnectionPercentage,
                                               minThresholdConnections,
                                               traceService,
                                               traceContext);   
              if(retValue != 0)
              {
                if (traceService != null && TraceServiceImpl.getCurrentLevel() <= 0) {
                        String traceMsg = "For db 0 RetValue is "+ retValue;
                        traceService.trace(0, 0, "DbAccessServiceImpl.java", "initialize", traceMsg, traceContext);
                }
                throw new Exception("JDBC init failed for db0 ");
              }

              queryMap = prepareHashMap(0);
              

                if(null != thdNameArrList)
                {  
                      if(thdNameArrList.size() > 0)
                     {
                            String result  = initJniOci(thdNameArrList.size()+1, userName, password, db_sid);

                             if(result.compareTo(new String("success")) != 0)
                             {
                               if(traceService != null && TraceServiceImpl.getCurrentLevel() <= 5)
                               {
                                 traceService.trace(5, 0,
                                                       "DbAccessServiceImpl.java",
                                                       "initialize", 
                                                       "Error initializing the jni-oci interface for db0: " + result);

                               }

                               throw new InitializationFailedException("JNI-OCI interface could not be initialized for db0: " + result);
                             }

                             if(TraceServiceImpl.getCurrentLevel() <= -1 )
                             {
                               System.out.println("Creating "+Integer.toString(thdNameArrList.size()+1)+" jni oci connections at db0.");
                             }
                              
                              for(int i =0; i < thdNameArrList.size(); i++)
                              {
                                 if(TraceServiceImpl.getCurrentLevel() <= -1 )
                                 {
                                 System.out.println("Adding map entry: "+(String)(thdNameArrList.get(i))+", "+Integer.toString(i));
                                 }                 
                                 (cmgArray[0].getOciThreadMap()).put((String)(thdNameArrList.get(i)), new Integer(i));
                              } 
                                  (cmgArray[0].getOciThreadMap()).put("DBHB", new Integer(thdNameArrList.size()));
                              cmgArray[0].registerThdConnection("DBHB");
                     
                      }
                 }  

                updateReconnectTime(db_sid,cmgArray[0]);


                cmgArray[0].setState(2);
                if ( SleeInternalContext.getAgent() != null ){
                 SleeInternalContext.getAgent().notifyDBConnection(db_sid,ConnectionState.ConnectionState_UP );
                }
                else {
                 BaseContext.getAgent().notifyDBConnection(db_sid, ConnectionState.ConnectionState_UP );
                }
		_statusCallbackRepository.notifyDbStatus(new DbStatusCallbackInfo(db_sid, 0, 0));
             }
            catch(Exception e) {
		    e.printStackTrace();
		        if(TraceServiceImpl.getCurrentLevel() <= 5 )
                        {
			    traceService.trace(5, 
					    0,
					    "DbAccessServiceImpl.java", 
					    "initialize", 
					    "Error in connecting to db0 "+e.getMessage()); 
			 }   

                bPrimaryDown=true;

                cmgArray[0].setState(0);
               }

	      if(NUMBER_OF_DBS==2)
	      {
		      try {
			      designatedSecondary = new DbConnectionManager();	
			      if(DbReconnectThread.isFlipped())
			      {
				      traceService.trace(5,
						      0,
						      "DbAccessServiceImpl.java",
						      "initialize",
						      "Flip status was set, setting " + designatedSecondary.getSid() + " at index[0]");
				      cmgArray[0] = designatedSecondary;
			      }
			      else
			      {
				      cmgArray[1] = designatedSecondary;
			      }
			      int retValue = designatedSecondary.init(driverName,
					      url_sec,
					      db_sid_sec,
					      dbIp_sec,
					      userName,
					      password,
					      maxNoOfConnections,
					      incrementConnectionPercentage,
					      minThresholdConnections,
					      traceService,
					      traceContext);
			      if(retValue != 0)
			      {
				      if (traceService != null && TraceServiceImpl.getCurrentLevel() <= 0) {
					      String traceMsg = "RetValue for db1 is "+ retValue;
					      traceService.trace(0, 0, "DbAccessServiceImpl.java", "initialize", traceMsg, traceContext);
				      }
				      throw new Exception("JDBC  init failed for db1 ");
			      }

			      if(DbReconnectThread.isFlipped())
			      {
				      queryMap = prepareHashMap(0);
			      } else
			      {
				      queryMap = prepareHashMap(1);
			      }

			      if(null != thdNameArrList)
			      {
				      if(thdNameArrList.size() > 0)
				      {
					      String result  = initJniOci(thdNameArrList.size()+1, userName, password, db_sid_sec);

					      if(result.compareTo(new String("success")) != 0)
					      {
						      if(traceService != null && TraceServiceImpl.getCurrentLevel() <= 5)
						      {
							      traceService.trace(5, 0,
									      "DbAccessServiceImpl.java",
									      "initialize",
									      "Error initializing the jni-oci interface for db2: " + result);

						      }
						      throw new InitializationFailedException("JNI-OCI interface could not be initialized for db2: " + result);
					      }

					      if(TraceServiceImpl.getCurrentLevel() <= -1 )
					      {
						      System.out.println("Creating "+Integer.toString(thdNameArrList.size()+1)+" jni oci connections for db2.");
					      }
					      for(int i =0; i < thdNameArrList.size(); i++)
					      {
						      if(TraceServiceImpl.getCurrentLevel() <= -1 )
						      {
							      System.out.println("Adding map entry: "+(String)(thdNameArrList.get(i))+", "+Integer.toString(i));
						      }
						      (designatedSecondary.getOciThreadMap()).put((String)(thdNameArrList.get(i)),
								      new Integer(i));
					      }
					      (designatedSecondary.getOciThreadMap()).put("DBHB", new Integer(thdNameArrList.size()));
					      designatedSecondary.registerThdConnection("DBHB");
				      }
			      }
			      updateReconnectTime(db_sid_sec,designatedSecondary);

			      if(dataGuardConfig) {
				      cmgArray[0].setState(2);
			      } else {
				      cmgArray[1].setState(2);
			      }

			      if ( SleeInternalContext.getAgent() != null ){
				      SleeInternalContext.getAgent().notifyDBConnection(db_sid_sec,ConnectionState.ConnectionState_UP );
			      }
			      else {
				      BaseContext.getAgent().notifyDBConnection(db_sid_sec, ConnectionState.ConnectionState_UP );
			      }
			      _statusCallbackRepository.notifyDbStatus(new DbStatusCallbackInfo(db_sid_sec, 0, 1));
		      }
		      catch(Exception e) {
			      e.printStackTrace();
			      if(TraceServiceImpl.getCurrentLevel() <= 5 )
			      {
				      traceService.trace(5,
						      0,
						      "DbAccessServiceImpl.java",
						      "initialize",
						      "Error in connecting with db1 " + e.getMessage());
			      }
			      if(dataGuardConfig) {
				      cmgArray[0].setState(0);
			      } else {
				      cmgArray[1].setState(0);
			      }
			      tryReconnect(designatedSecondary, false, true);              
		      }
	      }
	      else  {
                // not DBFT mode: no db at index 1
                cmgArray[1] = null;

	      } 

	    // if primary db was down, try to reconnect to it now	    
              if ( bPrimaryDown) {
                    setIsUsingDbConnection(Thread.currentThread().getName(),true);
                    tryReconnect(designatedPrimary,false,true);
                    setIsUsingDbConnection(Thread.currentThread().getName(),false);
              }

            if(TraceServiceImpl.getCurrentLevel() <= 0 )
            {
              traceService.trace(0, 
                                 0,
                                 "DbAccessServiceImpl.java", 
                                 "initialize", 
                                 "DbAccessService Initialized successfully");
            } 
        hbThread.start();
        if(TraceServiceImpl.getCurrentLevel() <= 0 )
        {
         traceService.trace(0, 
                                 0,
                                 "DbAccessServiceImpl.java", 
                                 "initialize", 
                                 "DBHB Thread started ..");
        }   
    // Wait up to dgReconnMaxRetries times, dgReconnWait sec each, for a connected db so the reconnect thread gets a chance to connect.
        DbConnectionManager cmg = null;
        int i=0;
        for (i=0;i<dgReconnMaxRetries + 1;i++) {
            for ( int j=0; j < NUMBER_OF_DBS ; j++) {
                if ( cmgArray[j].getState() == 2 ) {
                    cmg = cmgArray[j];
                    break;
                }
            }

            if (cmg != null ) {
                traceService.trace(5,
                        0,
                        "DbAccessServiceImpl.java",
                        "initialize()",
                        "Connection established to DB <"+cmg.getSid() + "> after <" + i + "> retries");
                break;
            }
            else if ( cmg==null) {
                traceService.trace(5,
                        0,
                        "DbAccessServiceImpl.java",
                        "initialize()",
                        "Connection not established to DB. Waiting for " + dgReconnWait + "sec. So that if ReconnectThread could connect to DB" );
            try {
                    Thread.sleep(dgReconnWait * 1000);
                } catch (InterruptedException ie){
                    ie.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        }
        if ( cmg==null) {
                traceService.trace(5,
                        0,
                        "DbAccessServiceImpl.java",
                        "initialize()",
                        "Connection not established to any DB after <" +i + "> retries."
                        );
        }
        this.isStartUp = false;
           
           return;
     }
     else
     {
         throw new InitializationFailedException("Trace Service passed as null in initialize method");
     }
   }

    public void registerDbStatusCallback(String clientId, DbStatusCallback callbackObj) throws SleeException {
	_statusCallbackRepository.registerDbStatusCallback(clientId, callbackObj);
    }

    public void deregisterDbStatusCallback(String clientId) throws SleeException {
	_statusCallbackRepository.deregisterDbStatusCallback(clientId);
    }

    @Override
    public int getPrimaryDbState() throws DbException {

        if(TraceServiceImpl.getCurrentLevel() <= 0) {

            traceService.trace(0,
                        0,
                        "DbAccessServiceImpl.java",
                        "getPrimaryDbState()",
                        "IN");
        }

	if ( !dataGuardConfig ) {
		if ( ( designatedPrimary != null ) ) {
	
		        if(TraceServiceImpl.getCurrentLevel() <= 0) {  
	        	    traceService.trace(0,  
        		                0,
                        	        "DbAccessServiceImpl.java",
        	        	    "getPrimaryDbState()",
        	        	    "Primary database State : [" + designatedPrimary.getState() + "]. OUT"
        		    	);
		        }
		        return designatedPrimary.getState();
		}
		else {
	    	        throw new DbException("Primary db not active");
		}
	}
	else {
		if ( failedSid == null ) { 
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
	        	    traceService.trace(0, 
	                            0,
                	            "DbAccessServiceImpl.java",
		                    "getPrimaryDbState()",
	        	            "Primary database State : [" + designatedPrimary.getState() + "]. OUT"
        		    );
			}
			return designatedPrimary.getState();
		}
		else if ( failedSid.equals(tmp_db_sid) ) {
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
        		    traceService.trace(0, 
        		                    0,
        	                	"DbAccessServiceImpl.java", 
		                	"getPrimaryDbState()", 
					"Primary database State : NOT_CONNECTED[0] . OUT" 
		            );
			}
			return  0;
		}
		else if ( failedSid.equals(tmp_db_sid_sec) ) {
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
	        	    traceService.trace(0,
        	                    0,
                        	    "DbAccessServiceImpl.java",
	                    	    "getPrimaryDbState()",
        	            	    "Primary database State : [" + designatedPrimary.getState() + "]. OUT"
		            );
			}
			return designatedPrimary.getState();
		}
		else {
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
                	traceService.trace(0,
                                    0,
                                "DbAccessServiceImpl.java",
                            "getPrimaryDbState()",
                            "Primary database State : NOT_CONNECTED[0] . OUT"
			    );
			}
			return 0;
		}
	}
    }


}
