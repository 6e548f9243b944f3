/*
 * Keeps process-wide references to SLEE components and run-state values in private static fields,
 * with static getters and setters so any component can reach the others without passing them
 * around. Each setter replaces the stored value and each getter returns it. A getter therefore
 * yields null, zero or false until its setter has run, and the last setter call wins. Reads and
 * writes use no locking. A few setters are package-private, so only classes in this package can
 * replace the config repository, rule manager, manager agent and thread monitor.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.agent.ManagerAgentImpl;
import com.torreren.bayprocessor.baytalk.BTkInterface;
import com.torreren.bayprocessor.centpost.CPInterface;
import com.torreren.bayprocessor.rulesengine.reRuleManager;
import com.torreren.bayprocessor.slee.ccmproxy.bpCCMP;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.internalservices.MMService;
import com.torreren.bayprocessor.slee.internalservices.TimerService;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.ResourceAdaptorDeployer;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.ResourceAdaptorManager;
import com.torreren.bayprocessor.slee.sleeft.channel.JGroupsControlChannelProvider;
import com.torreren.bayprocessor.slee.sleeft.channel.JGroupsDataChannelProvider;
import com.torreren.bayprocessor.slee.smsadp.SmsAdaptor;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor;
import com.torreren.bayprocessor.slee.threscounters.ThresholdMgr;

/**
 * This class binds the SLEE components to conext.This allows other components to have reference to SLEE
 * component 
 */
public class SleeInternalContext 
{

  /**
   * Private so the class cannot be instantiated; all state and accessors are static.
   */
  private SleeInternalContext() {

  } // end of CONSTRUCTOR

  public static SubscriptionManager getSubscriptionManager() {
    return subscriptionManager;
  } // end of getSubscriptionManager()

  /**
   * Overwrites any manager set earlier; passing null clears it, and later getSubscriptionManager
   * calls then return null.
   */
  public static void setSubscriptionManager(SubscriptionManager givenSubscriptionManager) {
    subscriptionManager = givenSubscriptionManager;
  } // end of setSubscriptionManager()

  public static DeploymentManager getDeploymentManager() {
    return deploymentMgr ;
  } // end of getDeploymentManager()

  public static void setDeploymentManager(DeploymentManager givenDeploymentManager) {
    deploymentMgr = givenDeploymentManager;
  } // end of setDeploymentManager()

  
  public static SleeProvider getSleeProvider() {
    return sleeProvider ;
  } // end of getSleeProvider()

  public static void setSleeProvider(SleeProvider givenSleeProvider)  {
    sleeProvider = givenSleeProvider;
  } // end of setSleeProvider()

  
  /**
   * Returns the reference stored by setRuleEngine. That field is separate from the one behind
   * getRuleManager even though both hold a reRuleManager, so setting one does not change the
   * other.
   */
  public static reRuleManager getRuleEngine() {
    return rulesEngine;
  } // end of getRuleEngine()


  public static void setRuleEngine(reRuleManager ruleengine) {
    rulesEngine= ruleengine;
  } // end of setRuleEngine

  public static bpCCMP getCCMProxy() {
    return ccmProxy;
  } // end of getCCMProxy()

  public static void setCCMProxy(bpCCMP ccmp) {
    ccmProxy= ccmp;
  } // end of setCCMProxy()
  
  public static BTkInterface getBayTalk() {
    return bayTalk;
  } // end of getBayTalk()

  public static void setBayTalk(BTkInterface btInter) {
    bayTalk= btInter;
  } // end of setBayTalk()


  public static void setPerfParams(PerfParams perfParams_a) {
    perfParams = perfParams_a;
  } // end of setPerfParams()

  public static PerfParams getPerfParams() {
    return perfParams;
  } // end of getPerfParams()

  /**
   * 
   * @return ResourceAdaptorDeployer
   */
  public static ResourceAdaptorDeployer getResourceAdaptorDeployer() {
	  return resourceAdaptorDeployer;
  }

  /**
   * 
   * @param _resourceAdaptorDeployer
   */
  public static void setResourceAdaptorDeployer(ResourceAdaptorDeployer _resourceAdaptorDeployer) {
	  resourceAdaptorDeployer = _resourceAdaptorDeployer;
  }
  
  /** 
   * 
   * @return Generic Dispatcher
   */
  public static DispatcherImpl getGenericDispatcher()
  {
    return genDispatcher;
  }

  /**
   * 
   * @param _genDispatcher
   */
  public static void setGenericDispatcher(DispatcherImpl _genDispatcher)
  {
    genDispatcher = _genDispatcher;
  }
  
  /**
   * 
   * @return Subscriber Profile Factory.
   */
  public static SubscriberProfileFactory getSubscriberProfileFactory()
  {
    return subscriberProfileFactory;
  }

  /**
   * 
   * @param spf
   */
  public static void setSubscriberProfileFactory(SubscriberProfileFactory spf)
  {
    subscriberProfileFactory = spf;
  }
  
  /**
   * Setters and getters for Configuration Repository
   */
  public static ConfigRepository getConfigRepository()
  {
    return configRepository;
  } // end of getConfigRepository().

  /**
   * @param cr
   */
  static void setConfigRepository(ConfigRepository cr)
  {
    // Package-private setter: only classes in com.torreren.bayprocessor.slee.common can replace
    // the repository that getConfigRepository hands out.
    configRepository = cr;
  }

  /**
   * Setters ...Getters
   * For Rule Manager for Rule Engine.
   * @return ruleMgr
   */
  public static reRuleManager getRuleManager()
  {
   return ruleMgr;
  }
  /**
   * @param rr
   */
  static void setRuleManager(reRuleManager rr)
  {
    // Package-private, like setConfigRepository. It fills ruleMgr, not the rulesEngine field
    // behind getRuleEngine.
    ruleMgr = rr;
  }
  
  /** 
   * Getter/Setter for MMService
   */
  public static MMService getMMService() {
	 return mms; 
  }
  
  public static void setMMService(MMService aMms) {
	  mms = aMms;
  }
  /** 
   * Getter/Setter for Centpost Interface
   */
  public static CPInterface getCPInterface() {
	  // Calls setCPSimultor on a non-null interface before returning it, so every call to this
	  // getter triggers that call again. A null interface is returned as is, without the call.
	  if (cpInterface != null) {
		  cpInterface.setCPSimultor();
	  }
	  return cpInterface; 
  }

  public static void setCPInterface(CPInterface cpif) {
	  cpInterface = cpif;
  }
  /**
   * Setter for the manager agent
   */
  static void setAgent(ManagerAgentImpl a_agent) {
      // Package-private, so only classes in this package can install the agent returned by
      // getAgent.
      agent = a_agent;

  }

  /**
   * @return ManagerAgentImpl
   */
  public static ManagerAgentImpl getAgent() {
          return agent;
  }

  /**
  * Setter for the thread monitor
  */
  static void setThreadMonitor(ThreadMonitor a_threadMonitor) {
      threadMonitor = a_threadMonitor;
  }

  /**
  * Getter for the thread monitor
  */
  public static ThreadMonitor getThreadMonitor() {
          return threadMonitor;
  }
  /**
   * Codes for serviceDeploymentMode. That field has no initializer and starts at 0, the same as
   * this constant's initial value.
   */
  public static int EMS_SERVICE_DEPLOYMENT = 0;
  public static int SPSI_SERVICE_DEPLOYMENT = 1;
  
  public static int getServiceDeploymentMode() {
	  return serviceDeploymentMode;
  }
  
  /**
   * Stores the mode without comparing it to EMS_SERVICE_DEPLOYMENT or SPSI_SERVICE_DEPLOYMENT, so
   * any int is kept.
   */
  public static void setServiceDeploymentMode(int mode) {
	  serviceDeploymentMode = mode;
  }

  public static void setThresholdMgr(ThresholdMgr aThresholdMgr){
	  mfwThresholdMgr = aThresholdMgr;
  }
  public static ThresholdMgr getThresholdMgr(){
	  return mfwThresholdMgr;
  }
  
  public static SmsAdaptor getSmsAdaptor(){
	  return smsAdaptor;
  }  
  
  public static void setSmsAdaptor(SmsAdaptor smsAdp){
	  smsAdaptor= smsAdp;
  }

  public static int getMyRole() {
	  return myRole;
  } // end of getMyRole()
  
  /**
   * The MYROLE_ constants give 1 for active and 2 for standby. No range check is made, so any int
   * is kept and returned by getMyRole.
   */
  public static void setMyRole(int role) {
	  myRole = role;
  } // end of setMyRole()

  public static String getSleeContext() {

	  return sleeContext;
  } // end of getSleeContext()
  
  public static void setSleeContext(String ctxt) {
	  
	  sleeContext = ctxt;
  } // end of setSleeContext()

  public static boolean isCheckpointEnable() {
	  
	  return checkpointEnable;
  } // end of isCheckpointEnable()

  public static void setCheckpointFlag(boolean cpFlag) {
	  
	  checkpointEnable = cpFlag;
  } // end of setCheckpointFlag()

  public static int getSleeFTMode() {
	  return sleeFTMode;
  } // end of getSleeFTMode()

  /**
   * Any int is stored. The field starts at 0, which matches none of the SLEEFT_MODE_ constants (1
   * to 3).
   */
  public static void setSleeFTMode(int mode) {
	  sleeFTMode = mode;
  } // end of setSleeFTMode()

  public static int getSleeConnectMode() {
	  return sleeConnectMode;
  } // end of getSleeConnectMode()

  /**
   * Stored unchecked. The default 0 equals SLEE_CCM_PARALEL_CONNECT, so getSleeConnectMode reports
   * that mode before any setter call.
   */
  public static void setSleeConnectMode(int mode) {
	  sleeConnectMode = mode;
  } // end of setSleeConnectMode()

  public static long getSleeStartTime() {
	  return sleeStartTime;
  } // end of getSleeStartTime()

  /**
   * Kept as given. It is 0 until set, so a reader cannot tell an unset start time from a stored 0.
   */
  public static void setSleeStartTime(long time) {
	  sleeStartTime = time;
  } // end of setSleeStartTime()

  public static JGroupsControlChannelProvider getControlChannel() {
	  return controlChannel;
  } // end of getControlChannel()

  public static void setControlChannel(JGroupsControlChannelProvider channel) {
	  controlChannel = channel;
  } // end of setControlChannel()

  public static JGroupsDataChannelProvider getDataChannel() {
	  return dataChannel;
  } // end of getDataChannel()

  public static void setDataChannel(JGroupsDataChannelProvider channel) {
	  dataChannel = channel;
  } // end of setDataChannel()
  

  public static String getMyCCMComponentID() {
	  return myCCMCompId;
  } // end of getMyCCMComponentID()

  public static void setMyCCMComponentID(String ccmId) {
	  myCCMCompId = ccmId;
  } // end of setMyCCMComponentID()

  public static JarClassLoader getJarClassLoader() {
	  return jarClassLoader;
  } // end of getJarClassLoader()

  public static void setJarClassLoader(JarClassLoader loader) {
	  jarClassLoader = loader;
  } // end of setJarClassLoader()

  /**
   * Reads sleeTransitionTime, the same field that setActiveTransitionTime writes.
   */
  public static long getActiveTransitionTime() {
	  return sleeTransitionTime;
  } // end of getActiveTransitionTime()

  public static void setActiveTransitionTime(long time) {
	  sleeTransitionTime = time;
  } // end of setActiveTransitionTime()

  /**
   * Stored as the given string with no format check; getSignalingIPAddress returns null until this
   * runs.
   */
  public static void setSignalingIPAddress(String ip) {
	  signalingIP = ip;
  } // end of setSignalingIPAddress()
  
  public static String getSignalingIPAddress() {
	  return signalingIP;
      }


  /**
   * Component references backing the accessors above. Every reference field starts null, whether
   * or not it has an explicit initializer.
   */
  private static ResourceAdaptorManager resourceAdaptorManager;
  private static ResourceAdaptorDeployer resourceAdaptorDeployer;
  private static DispatcherImpl genDispatcher;
  private static TimerService timerService = null;
  private static SubscriptionManager subscriptionManager = null;
  private static DeploymentManager deploymentMgr = null;
  private static reRuleManager rulesEngine = null;
  private static bpCCMP ccmProxy = null;
  private static BTkInterface bayTalk = null;
  private static PerfParams perfParams = null;
  private static SleeProvider sleeProvider = null;
  private static SubscriberProfileFactory  subscriberProfileFactory = null;
  private static ConfigRepository configRepository = null;
  private static reRuleManager ruleMgr = null;
  
  private static CPInterface cpInterface = null;
  
  private static MMService mms = null;

  private static ManagerAgentImpl agent = null;

  private static ThreadMonitor threadMonitor = null;

  private static SmsAdaptor smsAdaptor;

  /**
   * No initializer, so it starts at 0 like the other numeric fields below.
   */
  private static int serviceDeploymentMode;

  /**
   * Thresholds
   */
  private static ThresholdMgr mfwThresholdMgr = null;

  /**
   * Run-state values returned by the getters above, each at its default until its setter runs.
   */
  private static String sleeContext = null;
  private static String myCCMCompId = null;
  private static boolean checkpointEnable = false;
  /**
   * Starts at 0, which is MYROLE_NOTDEF, so a process that never calls setMyRole reports an
   * undefined role.
   */
  private static int myRole = 0;
  private static int sleeFTMode = 0;
  private static int sleeConnectMode = 0;
  private static long sleeStartTime = 0;
  private static long sleeTransitionTime = 0;

  /**
   * Role codes for setMyRole and getMyRole.
   */
  public static final int MYROLE_NOTDEF  = 0;
  public static final int MYROLE_ACTIVE  = 1;
  public static final int MYROLE_STANDBY = 2;

  /**
   * Fault-tolerance mode codes for setSleeFTMode. They start at 1, so the field's default 0 stays
   * distinct from every code.
   */
  public static final int SLEEFT_MODE_NONFT = 1;
  public static final int SLEEFT_MODE_1PLUS1 = 2;
  public static final int SLEEFT_MODE_NPLUS1 = 3;

  /**
   * Connection mode codes for setSleeConnectMode; the first one equals the field's default.
   */
  public static final int SLEE_CCM_PARALEL_CONNECT = 0;
  public static final int SLEE_CCM_CROSSED_CONNECT = 1;

  /**
   * Cluster channel providers; null until setDataChannel and setControlChannel run.
   */
  private static JGroupsDataChannelProvider dataChannel = null;
  private static JGroupsControlChannelProvider controlChannel = null;

  /**
   * Loader returned by getJarClassLoader; null until setJarClassLoader is called.
   */
  private static JarClassLoader jarClassLoader;

  private static String signalingIP = null;

}
