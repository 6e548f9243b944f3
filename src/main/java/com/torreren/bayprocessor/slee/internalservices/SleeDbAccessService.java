/*
 * Wraps the database access service as a managed component that moves between STOPPED, LOADED and
 * RUNNING states. A constructor prepares the table of thread names that is later handed to
 * initialize. Loading reads the connection, pool, Data Guard and trace settings from the
 * ConfigRepository and initializes the service with them. Running applies DB_WRITE_STATUS, and
 * stopping releases all resources. componentState enforces the order: LOADED only from STOPPED,
 * RUNNING only from LOADED, and updateConfiguration can change the write flag at runtime.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;

public class SleeDbAccessService extends DbAccessServiceImpl implements MComponent
{
	/**
	 * Holds the current state code, using the values changeState compares against: 2 STOPPED, 0
	 * LOADED, 1 RUNNING. Starting at 2 is what lets the first load request pass its check.
	 */
	private int componentState=2;
	private ConfigRepository configRepository=null;

	/**
	 * One name per thread that will use the database, passed as-is to initialize when the
	 * component is loaded.
	 */
	private String[] thdNameArr	= null;

	public SleeDbAccessService(ConfigRepository configRepository)
	{
		this.configRepository=configRepository;
		// A missing thread count falls back to "0", but a non-numeric value makes parseInt throw
		// NumberFormatException out of the constructor.
		String nConn	= configRepository.getValue(ParameterName.SLEE_MAX_CCMP_THREAD_COUNT);
		if( nConn == null )
			nConn	= new String("0");

		int nConnVal	= Integer.parseInt(nConn);
		int ackThreadCount	= 0;

		// Acknowledgement threads are a tenth of the worker threads, with at least two whenever
		// there are any workers. For example, 25 workers give 25/10 = 2, and 50 give 5. A count of
		// 0 or less leaves it at 0.
		if( nConnVal > 0 ) {
			ackThreadCount	= nConnVal / 10;
			if( ackThreadCount < 2 )
				ackThreadCount = 2;
		}

		String threadPoolThreads = configRepository.getValue(ParameterName.SLEE_DISPT_THREAD_COUNT);
        if (threadPoolThreads == null)
            threadPoolThreads = new String ("0");

		int threadPoolThreadsVal = Integer.parseInt(threadPoolThreads);

		// The extra slot holds the telnet interface name. For example, 25 workers, 2 ack threads
		// and 4 dispatch threads give 32 slots: indices 0..24 are "[Thread n]", 25..26 are
		// "[AckThd n]", 27..30 are "COMMONTHREAD n", and 31 is "telnetiface".
		thdNameArr = new String [nConnVal + ackThreadCount + threadPoolThreadsVal + 1];	

		for(int i=0; i<nConnVal; i++)
			thdNameArr[i] = "[Thread " + i + "]";	

		//We need names for each thread handling Acknowledgements
		for(int i=nConnVal, j=0; i< nConnVal + ackThreadCount; i++, j++)
			thdNameArr[i] = "[AckThd " + j + "]";

		// Each group's suffix counter j restarts at 0, so names are numbered within their group
		// rather than by array index.
		for(int i=(nConnVal + ackThreadCount), j=0; i< (nConnVal + ackThreadCount + threadPoolThreadsVal); i++, j++)
			thdNameArr[i] = "COMMONTHREAD " + j;

		thdNameArr[nConnVal + ackThreadCount + threadPoolThreadsVal] = "telnetiface";
	}

	/**
	 * Stores the caller's array reference directly, so later changes the caller makes to that
	 * array are seen by initialize.
	 */
	public SleeDbAccessService(ConfigRepository configRepository, String [] threadNames)
	{
		this.configRepository = configRepository;
		this.thdNameArr = threadNames;		
	}

	public void changeState(MComponentState mcomponentState) throws UnableToChangeStateException
	{
		int newState=mcomponentState.getValue();
		// traceService stays null until it is fetched from BaseContext further down. Until then,
		// messages in this method go through the System.out branches or are only printed as stack
		// traces.
		TraceService traceService = 	null;
		if(newState==0)
		{
			// A load request from LOADED or RUNNING is refused, and componentState is left
			// unchanged.
			if(componentState!=2)
				throw new UnableToChangeStateException("Only  Change  of Statefrom STOPPED to LOADED Allowed");
			int dbWaitTime = 60;//default value if DB_HBTHREAD_DELAY value not set in properties
			try
			{
				// If DB_HBTHREAD_DELAY is missing, new Integer(null) throws NumberFormatException,
				// which is caught here so the 60 second default is kept.
				Integer DBWaitTime =  new Integer(configRepository.getValue(ParameterName.DB_HBTHREAD_DELAY));
				dbWaitTime = 	DBWaitTime.intValue();
			}
			catch(Exception e)
			{
				e.printStackTrace();	
				if(traceService!=null)
				{
					if(5 >= TraceServiceImpl.getCurrentLevel() )
						traceService.trace(5,-1,
							"SleeDbAccessService.java" ,"changeState()", 
							"Unable to get DB monitroing wait time. Setting it to default " + dbWaitTime + " s" );
				}				
			}
			try
			{
				String driverName=configRepository.getValue(ParameterName.DB_DRIVER_NAME);
				String url=configRepository.getValue(ParameterName.DB_URL);
				String url_sec=configRepository.getValue(ParameterName.DB_URL_SEC);
				String db_sid=configRepository.getValue(ParameterName.DB_SID);
				String db_sid_sec=configRepository.getValue(ParameterName.DB_SID_SEC);
				int dgReconnInitialWait = 20;//default value if DG_RECONN_INITIAL_WAIT value not set in properties
				int dgReconnWait = 10;
				// 36 retries with the default 10 second wait give 360 seconds, which is the six
				// minutes the note refers to.
				int dgReconnMaxRetries = 36;//default value is for 6 minutes time
				int dgDbUsingThrdWait = 240;//default value if DG_DB_USING_THRD_WAIT value not set in properties

				// Only the exact value "DATA_GUARD" reads the four Data Guard settings. A null or
				// unrecognised value is treated as NON_DATA_GUARD, and the Data Guard defaults
				// above are still passed to initialize.
				String db_config_type = configRepository.getValue("DB_CONFIG_TYPE");//DG/NON_DG config type
				if(db_config_type == null)
				{
					db_config_type = new String("NON_DATA_GUARD");//default type 
					if(traceService!=null)
					{
						if(5 >= TraceServiceImpl.getCurrentLevel() )
							traceService.trace(5,-1,
									"SleeDbAccessService.java" ,"changeState()",
									"Unable to get DB_CONFIG_TYPE value (NON_DATA_GUARD/DATA_GUARD) from properties file. Setting it to default value NON_DATA_GUARD");
						
					}
					else
					{
						System.out.println("SleeDbAccessService.java::changeState(): Unable to get DB_CONFIG_TYPE value (NON_DATA_GUARD/DATA_GUARD) from properties file. Setting it to default value NON_DATA_GUARD");
					}
				}
				else if((db_config_type.equals("NON_DATA_GUARD")))
				{
					if(traceService!=null)
					{
						if(5 >= TraceServiceImpl.getCurrentLevel() )
							traceService.trace(5,-1,
									"SleeDbAccessService.java" ,"changeState()",
									"NON_DATA_GUARD configuration.");
						
					}
					else
					{
						System.out.println("SleeDbAccessService.java::changeState(): NON_DATA_GUARD configuration.");
					}					
				}
				else if((db_config_type.equals("DATA_GUARD")))
				{
					if(traceService!=null)
					{
						if(5 >= TraceServiceImpl.getCurrentLevel() )
							traceService.trace(5,-1,
									"SleeDbAccessService.java" ,"changeState()",
									"DATA_GUARD configuration.");
						
					}
					else
					{
						System.out.println("SleeDbAccessService.java::changeState(): DATA_GUARD configuration.");
					}
					try
					{
						// Each Data Guard setting is parsed in its own try block, so one bad value
						// does not affect the others. For example, "abc" here keeps
						// dgReconnInitialWait at 20 while the later settings are still read.
						String strDGReconnInitialWait =  configRepository.getValue("DG_RECONN_INITIAL_WAIT");
						if(strDGReconnInitialWait != null)
						{
							Integer DGReconnInitialWait =  new Integer(strDGReconnInitialWait);
							dgReconnInitialWait = 	DGReconnInitialWait.intValue();
						}
						else
						{
							if(traceService!=null)
							{
								if(5 >= TraceServiceImpl.getCurrentLevel() )
									traceService.trace(5,-1,
										"SleeDbAccessService.java" ,"changeState()", 
										"Unable to get DG_RECONN_INITIAL_WAIT time from properties file. Setting it to default " + dgReconnInitialWait + "s" );
							}
							else
							{
								System.out.println("SleeDbAccessService.java::changeState(): Unable to get DG_RECONN_INITIAL_WAIT time from properties file. Setting it to default " + dgReconnInitialWait + "s" );
							}
								
						}						
					}
					catch(Exception e)
					{
						e.printStackTrace();	
						if(traceService!=null)
						{
							if(5 >= TraceServiceImpl.getCurrentLevel() )
								traceService.trace(5,-1,
									"SleeDbAccessService.java" ,"changeState()", 
									"Exception encountered in getting DG_RECONN_INITIAL_WAIT time from properties file. Setting it to default " + dgReconnInitialWait + "s" );
						}
						else
						{
							System.out.println("SleeDbAccessService.java::changeState(): Exception encountered in getting DG_RECONN_INITIAL_WAIT time from properties file. Setting it to default " + dgReconnInitialWait + "s" );
						}
						
					}

					try
					{
						String strDGReconnWait =  configRepository.getValue("DG_RECONN_WAIT");
						if(strDGReconnWait != null)
						{
							Integer DGReconnWait =  new Integer(strDGReconnWait);
							dgReconnWait = 	DGReconnWait.intValue();
						}
						else
						{
							if(traceService!=null)
							{
								if(5 >= TraceServiceImpl.getCurrentLevel() )
									traceService.trace(5,-1,
										"SleeDbAccessService.java" ,"changeState()", 
										"Unable to get DG_RECONN_WAIT time from properties file. Setting it to default " + dgReconnWait + "s" );
							}
							else
							{
								System.out.println("SleeDbAccessService.java::changeState(): Unable to get DG_RECONN_WAIT time from properties file. Setting it to default " + dgReconnWait + "s" );
							}
								
						}						
					}
					catch(Exception e)
					{
						e.printStackTrace();	
						if(traceService!=null)
						{
							if(5 >= TraceServiceImpl.getCurrentLevel() )
								traceService.trace(5,-1,
									"SleeDbAccessService.java" ,"changeState()", 
									"Exception encountered in getting DG_RECONN_WAIT time from properties file. Setting it to default " + dgReconnWait + "s" );
						}
						else
						{
							System.out.println("SleeDbAccessService.java::changeState(): Exception encountered in getting DG_RECONN_WAIT time from properties file. Setting it to default " + dgReconnWait + "s" );
						}
						
					}

					try
					{
						String strDGReconnMaxRetries =  configRepository.getValue("DG_RECONN_MAX_RETRIES");
						if(strDGReconnMaxRetries != null)
						{
							Integer DGReconnMaxRetries =  new Integer(strDGReconnMaxRetries);
							dgReconnMaxRetries = 	DGReconnMaxRetries.intValue();
						}
						else
						{
							if(traceService!=null)
							{
								if(5 >= TraceServiceImpl.getCurrentLevel() )
									traceService.trace(5,-1,
										"SleeDbAccessService.java" ,"changeState()", 
										"Unable to get DG_RECONN_MAX_RETRIES from properties file. Setting it to default " + dgReconnMaxRetries );
							}
							else
							{
								System.out.println("SleeDbAccessService.java::changeState(): Unable to get DG_RECONN_MAX_RETRIES from properties file. Setting it to default " + dgReconnMaxRetries );;
							}
								
						}						
					}
					catch(Exception e)
					{
						e.printStackTrace();	
						if(traceService!=null)
						{
							if(5 >= TraceServiceImpl.getCurrentLevel() )
								traceService.trace(5,-1,
									"SleeDbAccessService.java" ,"changeState()", 
									"Exception encountered in getting DG_RECONN_MAX_RETRIES from properties file. Setting it to default " + dgReconnMaxRetries );
						}
						else
						{
							System.out.println("SleeDbAccessService.java::changeState(): Exception encountered in getting DG_RECONN_MAX_RETRIES from properties file. Setting it to default " + dgReconnMaxRetries );
						}
						
					}

					try
					{
						String strDGDbUsingThrdWait =  configRepository.getValue("DG_DB_USING_THRD_WAIT");
						if(strDGDbUsingThrdWait != null)
						{
							Integer DGDbUsingThrdWait =  new Integer(strDGDbUsingThrdWait);
							dgDbUsingThrdWait = 	DGDbUsingThrdWait.intValue();
						}
						else
						{
							if(traceService!=null)
							{
								if(5 >= TraceServiceImpl.getCurrentLevel() )
									traceService.trace(5,-1,
										"SleeDbAccessService.java" ,"changeState()", 
										"Unable to get DG_DB_USING_THRD_WAIT time from properties file. Setting it to default " + dgDbUsingThrdWait );
							}
							else
							{
								System.out.println("SleeDbAccessService.java::changeState(): Unable to get DG_DB_USING_THRD_WAIT time from properties file. Setting it to default " + dgDbUsingThrdWait );
							}
								
						}						
					}
					catch(Exception e)
					{
						e.printStackTrace();	
						if(traceService!=null)
						{
							if(5 >= TraceServiceImpl.getCurrentLevel() )
								traceService.trace(5,-1,
									"SleeDbAccessService.java" ,"changeState()", 
									"Exception encountered in getting DG_DB_USING_THRD_WAIT from properties file. Setting it to default " + dgDbUsingThrdWait );
						}
						else
						{
							System.out.println("SleeDbAccessService.java::changeState(): Exception encountered in getting DG_DB_USING_THRD_WAIT from properties file. Setting it to default " + dgDbUsingThrdWait );
						}
						
					}
				}
				else
				{
					// The invalid value is replaced so that initialize only ever receives one of
					// the two known type names.
					db_config_type = new String("NON_DATA_GUARD");//default type 
					if(traceService!=null)
					{
						if(5 >= TraceServiceImpl.getCurrentLevel() )
							traceService.trace(5,-1,
									"SleeDbAccessService.java" ,"changeState()",
									"Invalid value for DB_CONFIG_TYPE (NON_DATA_GUARD/DATA_GUARD). Setting it to default value NON_DATA_GUARD");
						
					}
					else
					{
						System.out.println("SleeDbAccessService.java::changeState(): Invalid value for DB_CONFIG_TYPE (NON_DATA_GUARD/DATA_GUARD). Setting it to default value NON_DATA_GUARD");
					}
				}
				
				String userName=configRepository.getValue(ParameterName.DB_USER_NAME);
				String password=configRepository.getValue(ParameterName.DB_PASSWORD);
				// Unlike the Data Guard settings, these three have no default. A missing or
				// non-numeric value throws NumberFormatException, which reaches the outer catch
				// and fails the load.
				Integer intMaxNoOfConnections =new Integer(configRepository.getValue(ParameterName.DB_MAX_CON_COUNT));
				int maxNoOfConnections = intMaxNoOfConnections.intValue();
				Integer intIncrementConnectionPercentage =new Integer(configRepository.getValue(ParameterName.DB_INC_CON_PERCENT));
				int incrementConnectionPercentage= intIncrementConnectionPercentage.intValue();
				Integer intMinConThreshold =new Integer(configRepository.getValue(ParameterName.DB_MIN_CON_THRESHOLD));
				int minConThreshold= intMinConThreshold.intValue();
					
				traceService = BaseContext.getTraceService();
				boolean writeOverride = false;
				String subsysName = configRepository.getValue(ParameterName.SUBSYSTEM_NAME);
				// This trace and the one after it are emitted regardless of the current trace
				// level. Later messages are guarded by getCurrentLevel.
				traceService.trace(0, -1,
					"SleeDbAccessService.java",  "changeState()", "Subsystem name is " + subsysName);

				// Write override is turned on only for subsystem names starting with "SLEE". For
				// example, "SLEE_1" gives true, while "OAM" or a missing name gives false.
				if (subsysName != null && subsysName.startsWith("SLEE"))
					writeOverride = true;

				traceService.trace(0, -1,
					"SleeDbAccessService.java",  "changeState()", "writeOverride flag is set to " + writeOverride);


				if(0 >= TraceServiceImpl.getCurrentLevel() )
					traceService.trace(0,-1,
							"SleeDbAccessService.java" ,"changeState()", "Value for DB_MAX_CON_COUNT is " + intMaxNoOfConnections);	
				if(0 >= TraceServiceImpl.getCurrentLevel() )
					traceService.trace(0,-1,
							"SleeDbAccessService.java" ,"changeState()", "Value for DB_IP_ADDRESS is " + configRepository.getValue(ParameterName.DB_IP_ADDRESS));			
				boolean opsFlag = false;
				try
				{
					// new Boolean(String) yields true only for "true" (case ignored). Any other
					// value, including null, gives false without throwing.
					opsFlag = (new Boolean(configRepository.getValue(ParameterName.OPS))).booleanValue();
				}
				catch(Exception e)
				{
					traceService.trace(5,-1,"SleeDbAccessService.java","changeState",
							e.getMessage() + "No OPS value defined, assuming false");
					opsFlag = false;
				}
					traceService.trace(5,-1,"SleeDbAccessService.java","changeState",
							"OPS value being used is " + opsFlag);
	
				System.out.println("SUBSYSTEM: "+configRepository.getValue("Subsystem_Id"));	
				// Hands every collected setting, the thread-name table and the trace service to
				// the inherited initializer. Any exception from it is turned into
				// UnableToChangeStateException below.
				initialize(thdNameArr,db_sid,db_sid_sec,driverName,url,url_sec,userName,password,maxNoOfConnections,incrementConnectionPercentage,minConThreshold,dbWaitTime, opsFlag, 
					configRepository.getValue("Subsystem_Id"), configRepository.getValue(ParameterName.DB_IP_ADDRESS),
					configRepository.getValue(ParameterName.SEC_DB_IP_ADDRESS), 
					configRepository.getValue(ParameterName.DB_UNIX_USER),			
					configRepository.getValue(ParameterName.DB_UNIX_PASSWORD),traceService, writeOverride,
					db_config_type, dgReconnInitialWait, dgReconnWait, dgReconnMaxRetries,dgDbUsingThrdWait);
			}

			catch(Exception e)
			{
				e.printStackTrace();
				if(traceService!=null)
				{
					if(5 >= TraceServiceImpl.getCurrentLevel() )
						traceService.trace(5,-1,"SleeDbAccessService.java","changeState","Exception ="+ e.getMessage());
				}

				// Because componentState is only set after the try block, a failed load leaves the
				// component in STOPPED so loading can be retried.
				throw new UnableToChangeStateException("Initialization of DbAccessService Failed");
			}	
			componentState=0;
		}

		else if(newState==1)
		{
			// RUNNING is accepted only after a successful load.
			if(componentState!=0)
			{
				throw new UnableToChangeStateException("Only state Change from LOADED to RUNNING Allowed");
			}
			// A missing or non-numeric DB_WRITE_STATUS throws NumberFormatException out of this
			// method rather than UnableToChangeStateException, and the state stays LOADED.
			Integer writeFlag = new Integer(configRepository.getValue(ParameterName.DB_WRITE_STATUS));
			updateWriteFlag(writeFlag);
			componentState=1;			
			componentState=1;				
		}

		else if(newState==2)
		{
			// Stopping is accepted from any state and always releases resources first, even when
			// the component is already stopped.
			cleanAllResources();

			componentState=2;
		}

		else if(newState==5)
		{
			// ERROR can never be requested from outside. State values not matched by any branch
			// return without changing anything.
			throw new UnableToChangeStateException("Cannot externally Change state to ERROR");
		}

	}
	/**
	 * Applies only DB_WRITE_STATUS pairs whose value is "0", "1" or "2". Other keys, other values
	 * and pairs with a null side are skipped. Pairs are handled in array order, so the last valid
	 * DB_WRITE_STATUS in one call wins.
	 */
	public void updateConfiguration(Pair configData[] , OperationType optype) throws UnableToUpdateConfigException
	{
			// Applies DB write status changes received as configuration parameters.
	
			if(0 >= TraceServiceImpl.getCurrentLevel() )
				traceService.trace(0,0,"SleeDbAccessService.java" ,"updateConfiguration",""); 
			// A null or empty array changes nothing.
			if(configData!=null && configData.length>0)
			{
					for(int i=0; i<configData.length;i++)
					{
						// Keys and values are cast to String, so a pair holding another type
						// throws ClassCastException.
						String first=(String)configData[i].getFirst();
						String second= (String)configData[i].getSecond();
						if(first!=null && second!=null)
						{
							if(0 >= TraceServiceImpl.getCurrentLevel() )
								traceService.trace(0,0,"SleeDbAccessService.java" ,"updateConfiguration","Received Config Param key="+first+"value="+second); 					

							if(first.equals(ParameterName.DB_WRITE_STATUS))
							{
								traceService.trace(5,0,"SleeDbAccessService.java" ,"updateConfiguration","Received DBC Config Param ="+ first + " with value=" + second);
																				
								// Values are matched as exact strings, so input such as " 1" or
								// "01" is ignored rather than parsed.
								if(second.equals("1"))
									updateWriteFlag(1);
								else if(second.equals("0"))
									updateWriteFlag(0);
								else if(second.equals("2"))
									updateWriteFlag(2);
							}									

				                }
						
					
					}
			}

	}


}
