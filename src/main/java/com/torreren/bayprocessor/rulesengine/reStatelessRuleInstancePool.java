/*
 * Pool for stateless rules: initialize creates one instance through the class's no-argument
 * constructor, and every later getInstance hands that same object to all callers. Returning an
 * instance does nothing, so the count of users is never tracked.
 */
package com.torreren.bayprocessor.rulesengine;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

/**
 * This class is used for rules that are stateless.
 */
class reStatelessRuleInstancePool extends reRuleInstancePool
{
  @Override
  reRule getInstance()
  throws reRuleInstanceNotAvailableException, reInvalidRuleException
  {
    ts.trace(0, 0, SRC_FILE, "getInstance", "Entering reStatelessRuleInstancePool.getInstance");
    ts.trace(0, 0, SRC_FILE, "getInstance", "Leaving reStatelessRuleInstancePool.getInstance");
    // Returns null if initialize was never called or failed; neither declared exception is thrown
    // here.
    return ruleInstance;
  }

  @Override
  void returnInstance(reRule ruleInst)
  {
    ts.trace(0, 0, SRC_FILE, "returnInstance", "Entering reStatelessRuleInstancePool.returnInstance");

    /*  Nothing to do here */

    ts.trace(0, 0, SRC_FILE, "returnInstance", "Leaving reStatelessRuleInstancePool.returnInstance");
  }

  /**
   * Used to initialize the instance pool. Used for certain types of instance pools
   * where it is not possible to create the rule instances on the fly.
   */
  @Override
  boolean initialize()
  {
    ts.trace(0, 0, SRC_FILE, "initialize", "Entering reStatelessRuleInstancePool.initialize");
    try
    {
      // Needs an accessible no-argument constructor. If the class does not implement reRule, the
      // cast throws ClassCastException, which is not caught here.
      ruleInstance = (reRule)ruleClass.newInstance();
    }
    catch (IllegalAccessException e)
    {
      ts.trace(5, 0, SRC_FILE, "initialize", "Error creating an instance of the loaded rule");
      e.printStackTrace();
      ts.trace(0, 0, SRC_FILE, "initialize", "Leaving reStatelessRuleInstancePool.initialize");
      // A false result makes reRuleInstanceManager.addRule leave the rule unregistered.
      return false;
    }
    catch (java.lang.InstantiationException e)
    {
      ts.trace(5, 0, SRC_FILE, "initialize", "Error creating an instance of the loaded rule");
      e.printStackTrace();
      ts.trace(0, 0, SRC_FILE, "initialize", "Leaving reStatelessRuleInstancePool.initialize");
      return false;
    }
    ts.trace(0, 0, SRC_FILE, "initialize", "Leaving reStatelessRuleInstancePool.initialize");
    return true;
  }

  reStatelessRuleInstancePool(Class rule)
  {
    ruleClass    = rule;
    // Stays null until initialize succeeds.
    ruleInstance = null;
    
    ts = BaseContext.getTraceService();
    ts.trace(0, 0, SRC_FILE, "constructor", "Inside reStatelessRuleInstancePool.reStatelessRuleInstancePool");
  }

  private reRule ruleInstance = null;
  private Class  ruleClass    = null;
  
  private TraceService ts = null;
  private static String SRC_FILE = "reStatelessRuleInstancePool.java";
}
