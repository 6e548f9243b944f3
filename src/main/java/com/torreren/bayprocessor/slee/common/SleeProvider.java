/*
 * Boots the SLEE process and provides its soft-shutdown routine. main builds a SleeProvider, then
 * runs initialize and goToRunState in that order while holding the VersionMgr lock, and exits with
 * status 1 if either throws. initialize sets up the component manager and config repository,
 * registers the trace service first, and applies the agent's config pairs. It then has
 * createComponents build and register the other components, moves the component manager and agent
 * to state 0, and starts a thread for the agent's orb loop. goToRunState moves the agent to state
 * 1 and records the SLEE context. handleSoftShutdown uses the trace field set in initialize, so it
 * needs initialize to have run.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.agent.ComponentManagerImpl;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.ManagerAgentImpl;
import com.torreren.bayprocessor.baytalk.BTkInterface;
import com.torreren.bayprocessor.baytalk.ObjectId;
import com.torreren.bayprocessor.centpost.CPInterface;
import com.torreren.bayprocessor.rulesengine.reRuleManager;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.internalservices.BpSubsysTypeCode;
import com.torreren.bayprocessor.slee.internalservices.SleeAlarmService;
import com.torreren.bayprocessor.slee.internalservices.SleeDbAccessService;
import com.torreren.bayprocessor.slee.internalservices.SleeTimerService;
import com.torreren.bayprocessor.slee.internalservices.SleeTraceService;
import com.torreren.bayprocessor.slee.internalservices.SleeUsageService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.meascounters.MeasMgr;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.SleeResourceAdaptorDeployer;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.SleeResourceAdaptorManager;
import com.torreren.bayprocessor.slee.sleeft.common.SleeFaultManager;
import com.torreren.bayprocessor.slee.threadmonitor.SleeThreadMonitor;

import java.rmi.RemoteException;

public class SleeProvider {

    /**
     * Priority values passed to registerComponent with each component; DBACCESS and USAGE share 5.
     */
    public static final int TRACE_SERVICE_PRIORITY = 1;
    public static final int ALARM_SERVICE_PRIORITY = 2;
    public static final int THREAD_MONITOR_PRIORITY = 3;
    public static final int TIMER_SERVICE_PRIORITY = 4;
    public static final int DBACCESS_SERVICE_PRIORITY = 5;
    public static final int USAGE_SERVICE_PRIORITY = 5;
    public static final int RESOURCEADAPTOR_DEPLOYER_PRIORITY = 6;
    public static final int RESOURCEADAPTOR_MANAGER_PRIORITY = 7;
    public static final int BAYTALK_PRIORITY = 8;
    public static final int GENERIC_DISPATCHER_PRIORITY = 9;
    public static final int DEPLOYMENT_MANAGER_PRIORITY = 10;
    public static final int SUBSCRIPTION_MANAGER_PRIORITY = 11;
    public static final int RULES_ENGINE_PRIORITY = 12;
    public static final int CENTPOST_PRIORITY = 13;
    public static final int MM_SERVICE_PRIORITY = 14;
    public static final int SMSAGENT_PRIORITY = 15;
    public static final int SLEEFT_MANAGER_PRIORITY = 16;

    /**
     * Assigned in initialize; goToRunState and handleSoftShutdown call trace on it directly, so
     * they rely on initialize having run first.
     */
    private SleeTraceService ts = null;


    private SleeDescriptor sleeDescriptor;
    private ManagerAgentImpl managerAgentImpl;
    private ComponentManagerImpl componentMgr = new ComponentManagerImpl();

    /**
     * Creates the manager agent.
     */
    public SleeProvider(){ 
	// The agent is only constructed here; its initialize call comes later, after the component
	// manager and trace service are set up.
	managerAgentImpl = new ManagerAgentImpl();
    }

    /**
     * Entry start for the JVM of SLEE
     */
    public static void main(String[] args) {
        SleeProvider sleeProvider = new SleeProvider();

        try {
            // Initialization and start run while holding the VersionMgr lock
            synchronized(VersionMgr.getInstance()){  
              sleeProvider.initialize(args);
              sleeProvider.goToRunState();
            }
        }
        catch(Exception e) {
             e.printStackTrace();
	     // Reached for InitializationFailedException from initialize and for the RuntimeException
	     // that goToRunState throws on failure.
	     System.exit(1);
        }
    }


    private void initialize(String[] args) throws InitializationFailedException {
	try {
            System.out.println("No. of command arguments passed = " + args.length + " ...... ");

	    // The agent is published to BaseContext before any component is created.
	    BaseContext.setAgent(managerAgentImpl);

	    // Initialize ComponentManager
	    componentMgr.initialize(args);
	    // Read only after componentMgr.initialize(args), then published so that later components
	    // and SleeInternalContext lookups share the same repository.
	    ConfigRepository cfgRep = componentMgr.getConfigRepository();
	    SleeInternalContext.setConfigRepository(cfgRep);
            System.out.println(".ComponentManager initialisation Successful ...... ");
	    // Register Trace Service
	    ts = new SleeTraceService(cfgRep);
            ts.changeState(new MComponentState(0));
	    BaseContext.setTraceService(ts);
            componentMgr.registerComponent(ts, TRACE_SERVICE_PRIORITY);
            // Sets the initial trace level
            ts.setTraceLevel(-1);
            System.out.println("TraceService initialisation Successful");
	    if(-1 >= TraceServiceImpl.getCurrentLevel()){
                ts.trace(0, 0,
                                "SleeProvider.java", "initialize()", "TraceService initialisation Successful ...... ");
	    }

	    managerAgentImpl.initialize(componentMgr, cfgRep, null, args, BpSubsysTypeCode.SubsysTypeCode_Slee, 30);

	    // If getConfigParams returned null, the length read below would throw, and the outer catch
	    // turns that into InitializationFailedException.
	    Pair []pairs = managerAgentImpl.getConfigParams();

            System.out.println("No. of parameters retrieved from BayManager = " + pairs.length);
	    if(0 >= TraceServiceImpl.getCurrentLevel()){
                ts.trace(0, 0,
                                "SleeProvider.java", "initialize()", "No. of parameters retrieved from BayManager = " + pairs.length + " ...... ");
	    }

	    // The retrieved pairs are applied to the component manager before the repository is
	    // printed and before any component below reads its config.
	    componentMgr.setValue(pairs);
	    	
	    cfgRep.printProperties();
	    if(0 >= TraceServiceImpl.getCurrentLevel()){
                ts.trace(0, 0,
                                 "SleeProvider.java", "initialize()", "ConfigRepository updation Successful ...... ");
	    }

	    createComponents();
	    if(0 >= TraceServiceImpl.getCurrentLevel()){
		ts.trace(0, 0,
				"SleeProvider.java", "initialize()", "Component creation Successful ...... ");
	    }

	    // State 0 is the LOADED state, per the trace text below.
	    componentMgr.changeState(new MComponentState(0));
	    if(1 >= TraceServiceImpl.getCurrentLevel()){
		ts.trace(1, 0,
				"SleeProvider.java", "initialize()", "ChangeState to LOADED on ComponentManager Successful ...... ");
	    }

            sleeDescriptor = new SleeDescriptor(cfgRep);
            String xmlFileName = cfgRep.getValue(ParameterName.SLEE_SLEE_DESC_FILE_NAME);
            // The descriptor XML file name comes from the repository entry
            // SLEE_SLEE_DESC_FILE_NAME.
            sleeDescriptor.initialize(xmlFileName);
            BaseContext.getUsageService().registerService(sleeDescriptor);
	    if(1 >= TraceServiceImpl.getCurrentLevel()){
                ts.trace(1, 0,
                                 "SleeProvider.java", "initialize()", "Slee registration with UsageService Successful ...... ");
	    }

	    // 0 is the LOADED component state
	    managerAgentImpl.changeComponentState(0);
	    if(1 >= TraceServiceImpl.getCurrentLevel()){
		ts.trace(1, 0,
				"SleeProvider.java", "initialize()", "ChangeState to LOADED on ManagerAgentImpl Successful ...... ");
	    }

            // Initialize the ServiceManagement  Interface
            if (SleeInternalContext.EMS_SERVICE_DEPLOYMENT
                    == SleeInternalContext.getServiceDeploymentMode()){

	      if(1 >= TraceServiceImpl.getCurrentLevel()){
                    ts.trace(1, 0,
                                    "SleeProvider.java", "initialize()", "Service Management Interface being initialized .....");
	      }
              // Service Management is built only in EMS deployment mode, which createComponents
              // chose from the svc.deply.mode system property.
              com.torreren.bayprocessor.agent.ServiceManagement serviceManagement = 
                    new com.torreren.bayprocessor.agent.ServiceManagement();

              serviceManagement.initialize();
            }
	    // This trace runs whether or not the EMS branch above was taken.
	    if(1 >= TraceServiceImpl.getCurrentLevel()){
                ts.trace(1, 0,
                                    "SleeProvider.java", "initialize()", "Service Management Interface initialized .....");
	    }
	    // orb_run runs on its own thread, so initialize does not wait on it; check_shutdown is
	    // called only after orb_run returns.
	    new Thread(){
		public void run(){
        		managerAgentImpl.orb_run();
			if(1 >= TraceServiceImpl.getCurrentLevel()){
		        	ts.trace(1, 0,
                		                 	"SleeProvider.java", "initialize()", "SleeProvider coming out of orb_run() ...... ");
			}
			managerAgentImpl.check_shutdown();
			if(1 >= TraceServiceImpl.getCurrentLevel()){
		        	ts.trace(1, 0,
                		                 	"SleeProvider.java", "initialize()", "SleeProvider coming out of check_shutdown() ...... ");
			}
 
		}
	    }.start();


            //Initialize ThresholdMgr
	    com.torreren.bayprocessor.slee.threscounters.ThresholdMgr mfwThresholdMgr = com.torreren.bayprocessor.slee.threscounters.ThresholdMgr.getInstance();
			
	    // A ThresholdMgr failure is printed and traced but does not abort startup; in that case
	    // setThresholdMgr is never reached.
	    try{
		mfwThresholdMgr.initialize(null);
		SleeInternalContext.setThresholdMgr(mfwThresholdMgr);
	if(0 >= TraceServiceImpl.getCurrentLevel()){
                ts.trace(0, 0,
                                 "SleeProvider.java", "initialize()", "ThresholdMgr Initialization is Successful.");
		}               

	    }catch(Exception ex){
		ex.printStackTrace();
	if(0 >= TraceServiceImpl.getCurrentLevel()){
                ts.trace(0, 0,
                                 "SleeProvider.java", "initialize()", "Exception caught in ThresholdMgr Initialization.");
		}               

	    }
                      	
            //Initiliaze MeasMgr
            MeasMgr.initialize(ts, managerAgentImpl, null);

            try {
		// EMS measurement data feeds both MeasMgr and ThresholdMgr only when it is non-null and
		// non-empty, even if ThresholdMgr failed to initialize above. Usage-service parameters are
		// loaded in either case, and exceptions here are printed and swallowed.
		String measAndThreshMgrConfigData = managerAgentImpl.getMeasurementMgrConfig();
                if(measAndThreshMgrConfigData!=null && !measAndThreshMgrConfigData.equals("")){
                MeasMgr.instance().loadEmsCfgInitData(measAndThreshMgrConfigData);
		mfwThresholdMgr.configureFromEMS(measAndThreshMgrConfigData);
                }
                MeasMgr.instance().loadUsageServiceParameters();
            }catch (Exception e){
                e.printStackTrace();
            }

            
	} catch (Exception e){
	    e.printStackTrace();
	    // The new exception carries no cause, so the original failure appears only in the stack
	    // trace printed above.
	    throw new InitializationFailedException("Could not initialize the SleeProvider");
	}

    }


    private void goToRunState() {
    
	if(0 >= TraceServiceImpl.getCurrentLevel()){
            ts.trace(0, 0,
                             "SleeProvider.java", "goToRunState()", "Calling ChangeState to RUNNING on ManagerAgentImpl ...... ");
	}
	try {
	    // State 1 is RUNNING, per the trace messages in this method.
	    managerAgentImpl.changeComponentState(1);
		/***  <sleeContext> <sleeStartTime> *****/	
             long startTime = System.currentTimeMillis();
             String subsysId = SleeInternalContext.getConfigRepository().getValue(ParameterName.SUBSYSTEM_ID);
                // The context is the subsystem id and start time in milliseconds joined by a
                // colon; for example, id "7" at time 1000 gives "7:1000".
                String ctxt = new String(subsysId+":"+startTime);
                SleeInternalContext.setSleeContext(ctxt);
                SleeInternalContext.setSleeStartTime(startTime);
		// Unlike the other traces, this one is not guarded by a level check.
		ts.trace(0, 0,
                                 "SleeProvider.java", "initialize()", "sleeContext = "+SleeInternalContext.getSleeContext()+" sleeStartTime = "+SleeInternalContext.getSleeStartTime());
        } catch (Exception e) {
			e.printStackTrace();
			// Wrapped unchecked so that main's catch prints it and exits with status 1.
			throw new RuntimeException(e);
	}


	if(0 >= TraceServiceImpl.getCurrentLevel()){
        	ts.trace(0, 0,
                 		"SleeProvider.java", "goToRunState()", "ChangeState to RUNNING on ManagerAgentImpl succesful...... ");
	}
    }


    public int getComponentState(String ssid) {
	return managerAgentImpl.getComponentState(ssid);
    }
    
    /**  private method to create all the components **/
     private void createComponents(){
     
      // The provider publishes itself before any component is built. Each component below is
      // constructed with the shared config repository, registered with its priority, and mostly
      // published to a context holder.
      SleeInternalContext.setSleeProvider(this);
      SleeThreadMonitor sleeThreadMonitor =  new SleeThreadMonitor(componentMgr.getConfigRepository());
      componentMgr.registerComponent(sleeThreadMonitor,THREAD_MONITOR_PRIORITY);
      SleeInternalContext.setThreadMonitor(sleeThreadMonitor); 

      SleeDbAccessService sleeDbAccessService = new SleeDbAccessService(componentMgr.getConfigRepository());
      componentMgr.registerComponent(sleeDbAccessService,DBACCESS_SERVICE_PRIORITY);
      BaseContext.setDbAccessService(sleeDbAccessService);

      SleeUsageService sleeUsageService = new SleeUsageService(componentMgr.getConfigRepository());
      componentMgr.registerComponent(sleeUsageService,USAGE_SERVICE_PRIORITY);
      BaseContext.setUsageService(sleeUsageService);
      
      SleeTimerService sleeTimerService = new SleeTimerService(componentMgr.getConfigRepository());
      componentMgr.registerComponent(sleeTimerService,TIMER_SERVICE_PRIORITY);
      SleeContext.setTimerService(sleeTimerService);

      SleeAlarmService sleeAlarmService = new SleeAlarmService(componentMgr.getConfigRepository());
      componentMgr.registerComponent(sleeAlarmService,ALARM_SERVICE_PRIORITY);
      // Alarms raised by this service are delivered to the manager agent.
      sleeAlarmService.setAlarmListener(managerAgentImpl);
      BaseContext.setAlarmService(sleeAlarmService);
      
        // create subscriber manager
      SubscriptionManager subscriptionManager = new SubscriptionManager(componentMgr.getConfigRepository());
      componentMgr.registerComponent(subscriptionManager,SUBSCRIPTION_MANAGER_PRIORITY);
      SleeInternalContext.setSubscriptionManager(subscriptionManager);
        
	// Deployment Manager, chosen by the service deployment mode
	int svcDplyMode = SleeInternalContext.SPSI_SERVICE_DEPLOYMENT;
        // The property defaults to "SPSI"; any value equal to "EMS" ignoring case selects EMS
        // mode, and every other value selects SPSI mode.
        String strSvcMode = System.getProperty("svc.deply.mode", "SPSI");
	if ( 0 == strSvcMode.compareToIgnoreCase("EMS")){

            svcDplyMode = SleeInternalContext.EMS_SERVICE_DEPLOYMENT;
	}else{
            svcDplyMode = SleeInternalContext.SPSI_SERVICE_DEPLOYMENT;
	}
        // Stored here so that initialize can later check it when deciding whether to build Service
        // Management.
        SleeInternalContext.setServiceDeploymentMode(svcDplyMode);
            DeploymentManager deploymentManager = null;
        if( svcDplyMode == SleeInternalContext.SPSI_SERVICE_DEPLOYMENT)
        	deploymentManager = new SPSIDeploymentManager
                                        (componentMgr.getConfigRepository());
	else
        	deploymentManager = new EMSDeploymentManager
                                        (componentMgr.getConfigRepository());
	componentMgr.registerComponent(deploymentManager, DEPLOYMENT_MANAGER_PRIORITY);
              SleeInternalContext.setDeploymentManager(deploymentManager);
              // The same deployment manager object also serves as the subscriber profile factory.
              SleeInternalContext.setSubscriberProfileFactory(deploymentManager);

      PerfParams perfParams = new PerfParams(10000);
      SleeInternalContext.setPerfParams(perfParams);
      // The perf thread is stopped right after the params object is created, leaving only the
      // published PerfParams instance.
      perfParams.stopPerfThread();
	  
                // create and initilalise BayTalk
      String strSelfId = componentMgr.getConfigRepository().getValue(ParameterName.SUBSYSTEM_ID);
      // Short.parseShort throws NumberFormatException if SUBSYSTEM_ID is not a valid short (for
      // example "40000"), which aborts createComponents and therefore initialize.
      new ObjectId(Short.parseShort(strSelfId));
      String btFileName = componentMgr.getConfigRepository().getValue("BAYTALK_CONFIG_FILE");
	// System.setProperty throws NullPointerException if BAYTALK_CONFIG_FILE is missing from the
	// repository; the property must be set before BTkInterface.instance is called.
	System.setProperty("BAYTALK_CONFIG_FILE", btFileName);
        BTkInterface baytalk = BTkInterface.instance(VersionMgr.getInstance());
        SleeInternalContext.setBayTalk(baytalk);
        // create resourceAdaptorDeployer and resourceAdaptorManager
       SleeResourceAdaptorDeployer resourceAdaptorDeployer = new SleeResourceAdaptorDeployer(componentMgr.getConfigRepository());

       componentMgr.registerComponent(resourceAdaptorDeployer,RESOURCEADAPTOR_DEPLOYER_PRIORITY);
       SleeInternalContext.setResourceAdaptorDeployer(resourceAdaptorDeployer);
       SleeResourceAdaptorManager resourceAdaptorManager = new SleeResourceAdaptorManager(componentMgr.getConfigRepository());
       componentMgr.registerComponent(resourceAdaptorManager, RESOURCEADAPTOR_MANAGER_PRIORITY);
       SleeContext.setResourceAdaptorManager(resourceAdaptorManager);

       // create and register generic dispatcher
       DispatcherImpl genDispatcher = new DispatcherImpl(componentMgr.getConfigRepository());
       componentMgr.registerComponent(genDispatcher, GENERIC_DISPATCHER_PRIORITY);
       SleeInternalContext.setGenericDispatcher(genDispatcher);

       // create and register the rules engine
       reRuleManager ruleEngine = new reRuleManager(componentMgr.getConfigRepository());
       componentMgr.registerComponent(ruleEngine, RULES_ENGINE_PRIORITY);
       SleeInternalContext.setRuleEngine(ruleEngine);

       // CentPost initialization
       CPInterface cpInterface = null;
	// On RemoteException only the message is printed; cpInterface stays null, and that value is
	// what gets registered and published below.
	try{
       	cpInterface = new CPInterface(componentMgr.getConfigRepository());
		//flag for centpost simulator mode
		cpInterface.setCPSimultor();
	} catch(RemoteException e){
	       System.out.println("SleeProvider.javacreateComponents():Error creating CPInterface: "+ e.getMessage());
       }

       componentMgr.registerComponent(cpInterface, CENTPOST_PRIORITY);
       SleeInternalContext.setCPInterface(cpInterface);
       //Init SMS Adaptor
       com.torreren.bayprocessor.slee.smsadp.SmsAdaptor smsAdp =
                new com.torreren.bayprocessor.slee.smsadp.SmsAdaptor();
       componentMgr.registerComponent(smsAdp, SMSAGENT_PRIORITY);
       SleeInternalContext.setSmsAdaptor(smsAdp);

       // The fault manager is a shared singleton; it is registered with the component manager but
       // not stored in a context holder.
       SleeFaultManager sleeftMgr = SleeFaultManager.getInstance();
       componentMgr.registerComponent(sleeftMgr, SLEEFT_MANAGER_PRIORITY);
     }

    /**
     * Handles soft shutdown.
     */
    public void handleSoftShutdown() {

	ts.trace(5, 0, "SleeProvider.java", "handleSoftShutdown", "IN"); 

	boolean cont = true;
	int activeCalls;
	// The wait time is read in seconds; a non-numeric value throws NumberFormatException out of
	// this method, since this line is outside both try blocks.
	int softShtDnWtTimeInSec = Integer.parseInt(SleeInternalContext.getConfigRepository().getValue(ParameterName.SOFT_SHUTDOWN_WAITTIME));
	
	// The active-call count is the size of the CCM proxy's call table.
	activeCalls = SleeInternalContext.getCCMProxy().getCallTableSize();

	ts.trace(5, 0, "SleeProvider.java", "handleSoftShutdown", "Current Active Calls = " + activeCalls);
	ts.trace(5, 0, "SleeProvider.java", "handleSoftShutdown", "SoftShutDown wait time (in secs) = " + softShtDnWtTimeInSec);


	// Nothing to wait for
	if ((softShtDnWtTimeInSec <= 0) || (activeCalls <= 0)) {
		// This early return skips setting the soft-shutdown flag and skips the "OUT" trace.
		return;
	}

	// The flag is set before waiting begins, so the CCM proxy knows a soft shutdown is in progress
	// while calls drain.
	SleeInternalContext.getCCMProxy().setSoftShutdownInProgress(true);

    	try {
	    // Each pass sleeps one second, decrements the remaining time and rereads the call count.
	    // For example, with a wait of 3 and calls stuck at 2, the loop ends after three passes
	    // with 2 calls left, which are then cleared below.
	    while (cont) {
		Thread.sleep(1000);
		softShtDnWtTimeInSec--;
		activeCalls = SleeInternalContext.getCCMProxy().getCallTableSize();

		if ((softShtDnWtTimeInSec <= 0) || (activeCalls <= 0)) {
			cont = false;
		}

		ts.trace(5, 0, "SleeProvider.java", "handleSoftShutdown", "Current Active Calls = " + activeCalls);
		ts.trace(5, 0, "SleeProvider.java", "handleSoftShutdown", "Remaining SoftShutDown wait time (in secs) = " + softShtDnWtTimeInSec);
	    }
	} catch (Exception ex) {
		// An interrupted sleep ends the wait early; activeCalls keeps the last count read.
		ex.printStackTrace();
	}

    	try {
	    // processSoftShutdown runs only when calls remain after the wait.
	    if (activeCalls > 0) {
		ts.trace(5, 0, "SleeProvider.java", "handleSoftShutdown", "There are <" + activeCalls + "> Active Calls after the  SoftShutDown wait time. These Calls will be cleared now.");
		SleeInternalContext.getCCMProxy().processSoftShutdown();  
	    }
	} catch (Exception ex) {
		// A failure while clearing calls returns without the "OUT" trace.
		return;
	}

	ts.trace(5, 0, "SleeProvider.java", "handleSoftShutdown", "OUT"); 

    } // End of handleSoftShutdown()


    /**
     * Returns the sleeDescriptor.
     */
    public SleeDescriptor getSleeDescriptor() {
        return sleeDescriptor;
    }

    /**
     * Returns the managerAgentImpl.
     */
    public ManagerAgentImpl getManagerAgentImpl() {
        return managerAgentImpl;
    }

}
