/*
 * Keeps one instance pool per rule id and hands rule instances out and takes them back through
 * those pools. addRule picks the pool from the sample instance's hasState: stateful rules get a
 * pool that creates instances on demand up to maxInstances, and stateless rules share one instance
 * made when the pool initializes. A rule is registered only if its pool initializes.
 * getRuleInstance and returnRuleInstance then find the pool by id, so an instance should be
 * returned under the id it was taken with.
 */
package com.torreren.bayprocessor.rulesengine;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

import java.util.HashMap;

/**
 * Used to create instances of the rule classes
 */
class reRuleInstanceManager
{
  /* The ruleInstances are maintained on a per rule basis in a map. The rule id is used
   * to get the instances for a particular rule.
   */
  reRuleInstanceManager(int maxInstancesA)
  {
    ruleInstancePoolMap = new HashMap();
    maxInstances = maxInstancesA;
    
    ts = BaseContext.getTraceService();
    ts.trace(0, 0, SRC_FILE, "constructor", "Inside reRuleInstanceManager.reRuleInstanceManager");
  }

  /**
   * ruleInst is used only for hasState; the pools build their own instances from ruleClass. Adding
   * an id that already exists replaces its pool, and the old pool's handed-out instances are no
   * longer tracked.
   */
  boolean addRule(String ruleId, Class ruleClass, reRule ruleInst)
  {
    ts.trace(0, 0, SRC_FILE, "addRule", "Entering reRuleInstanceManager.addRule. RuleID = " + ruleId);
    reRuleInstancePool pool = null;

    if ( true == ruleInst.hasState() )
    {
      pool = new reStateRuleInstancePool(ruleClass,maxInstances);
    }
    else
    {
      pool = new reStatelessRuleInstancePool(ruleClass);
    }

    // For the stateless pool this creates the shared instance. If the class cannot be
    // instantiated, addRule returns false and the map is left unchanged.
    if ( false == pool.initialize() )
    {
      ts.trace(0, 0, SRC_FILE, "addRule", "Failed to initialize the rule instance pool");
      ts.trace(0, 0, SRC_FILE, "addRule", "Leaving reRuleInstanceManager.addRule");
      return false;
    }

    ruleInstancePoolMap.put(ruleId,pool);

    ts.trace(0, 0, SRC_FILE, "addRule", "Leaving reRuleInstanceManager.addRule");
    return true;
  }

  void deleteRule(String ruleId)
  {
    ts.trace(0, 0, SRC_FILE, "deleteRule", "Entering reRuleInstanceManager.deleteRule. RuleID = "+ruleId);
    // Removing an unknown id does nothing.
    ruleInstancePoolMap.remove(ruleId);
    ts.trace(0, 0, SRC_FILE, "deleteRule", "Leaving reRuleInstanceManager.deleteRule");
  }

  reRule getRuleInstance(String ruleId) 
  throws reInvalidRuleException, reRuleInstanceNotAvailableException
  {
    ts.trace(0, 0, SRC_FILE, "getRuleInstance",
    		"Entering reRuleInstanceManager.getRuleInstance. RuleID = "+ruleId);

    reRuleInstancePool pool = (reRuleInstancePool) ruleInstancePoolMap.get(ruleId);
    if ( null == pool )
    {
      String error = "RuleID = "+ruleId+" is not known to the reRuleInstanceManager";

      ts.trace(5, 0, SRC_FILE, "getRuleInstance", error);
      ts.trace(0, 0, SRC_FILE, "getRuleInstance", "Leaving reRuleInstanceManager.getRuleInstance");
      throw new reInvalidRuleException(error);
    }

    ts.trace(0, 0, SRC_FILE, "getRuleInstance", "Leaving reRuleInstanceManager.getRuleInstance");
    // A stateful pool may throw reRuleInstanceNotAvailableException here. For example, with
    // maxInstances 2 and two instances not yet returned, a third call throws.
    return pool.getInstance();
  }

  void returnRuleInstance(String ruleId, reRule ruleInstance)
  {
    ts.trace(0, 0, SRC_FILE, "returnRuleInstance",
    		"Entering reRuleInstanceManager.reRuleInstanceManager. RuleID = "+ruleId);
    reRuleInstancePool pool = (reRuleInstancePool) ruleInstancePoolMap.get(ruleId);
    // An unknown id is only traced, so an instance returned after deleteRule, or after its pool
    // was replaced, is simply dropped.
    if ( null == pool )
    {
      ts.trace(5, 0, SRC_FILE, "returnRuleInstance",
    		  "RuleID = "+ruleId+" is not known to the reRuleInstanceManager");
      ts.trace(0, 0, SRC_FILE, "returnRuleInstance", "Leaving reRuleInstanceManager.returnRuleInstance");
      return;
    }

    pool.returnInstance(ruleInstance);

    ts.trace(0, 0, SRC_FILE, "returnRuleInstance", "Leaving reRuleInstanceManager.returnRuleInstance");
  }


  /**
   * Maps a rule id String to its reRuleInstancePool; it is a raw type, so values are cast on
   * lookup.
   */
  private HashMap ruleInstancePoolMap = null;
  private int     maxInstances             = 0;
  private TraceService ts = null;
  private static String SRC_FILE = "reRuleInstanceManager.java";
}
