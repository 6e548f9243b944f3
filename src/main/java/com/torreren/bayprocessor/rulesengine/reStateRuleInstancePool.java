package com.torreren.bayprocessor.rulesengine;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

import java.util.LinkedList;

/**
 * This class is used for rules that are associated with state. A new instance of this rule will be created
 * on the fly
 */
class reStateRuleInstancePool extends reRuleInstancePool
{
  /**
   * Used to get an instance of the rule from the instance pool
   */
  @Override
  public reRule getInstance() 
  throws reRuleInstanceNotAvailableException, reInvalidRuleException
  {
    ts.trace(0, 0, SRC_FILE, "getInstance", "Entering reStateRuleInstancePool.getInstance");

    reRule retVal = null;

    /* First try to see if a free instance is available */
    if ( freeInstances.size() > 0 )
    {
      // Returned instances are reused oldest first. They keep whatever state they held from
      // earlier use, since nothing resets them.
      retVal = (reRule)freeInstances.remove(0);
      usedInstances.add(retVal);
      ts.trace(0, 0, SRC_FILE, "getInstance",
    		  "Free Instance available. Returning it. Leaving reStateRuleInstancePool.getInstance");
      return retVal;
    }

    // The free list is empty here, so reaching the limit means every created instance is out. With
    // a limit of 0 every call throws, and a negative limit never matches, which leaves creation
    // unbounded.
    if ( maxInstances == numInstances )
    {
      String error = "All rule instances are in use";

      ts.trace(5, 0, SRC_FILE, "getInstance", error);
      ts.trace(0, 0, SRC_FILE, "getInstance", "Leaving reStateRuleInstancePool.getInstance");
      throw new reRuleInstanceNotAvailableException(error);
    }

    /* Need to create a new rule instance and return it */
    ts.trace(0, 0, SRC_FILE, "getInstance", "Creating a new rule instance");

    retVal = ruleInstance();
    if ( null == retVal )
    {
      String error = "Failed to instantiate a rule instance";
      ts.trace(5, 0, SRC_FILE, "getInstance", error);
      ts.trace(0, 0, SRC_FILE, "getInstance", "Leaving reStateRuleInstancePool.getInstance");
      throw new reInvalidRuleException(error);
    }
    // Counted only after a successful creation, so a failed creation does not use up the limit.
    numInstances++;
    usedInstances.add(retVal);
    ts.trace(0, 0, SRC_FILE, "getInstance",
    		"Returning the newly created rule instance. Leaving reStateRuleInstancePool.getInstance");
    return retVal;
  }

  @Override
  public void returnInstance(reRule ruleInst)
  {
    ts.trace(0, 0, SRC_FILE, "returnInstance", "Entering reStateRuleInstancePool.returnInstance");
    if ( null == ruleInst )
    {
      ts.trace(5, 0, SRC_FILE, "returnInstance", "Null ruleInst. Cannot return a null instance");
      ts.trace(0, 0, SRC_FILE, "returnInstance", "Leaving reStateRuleInstancePool.returnInstance");
      return;
    }

    // Only instances currently handed out go back to the free list. A second return of the same
    // instance, or an unknown one, is ignored.
    if ( true == usedInstances.remove(ruleInst) )
    {
      freeInstances.add(ruleInst);
    }
    ts.trace(0, 0, SRC_FILE, "returnInstance", "Leaving reStateRuleInstancePool.returnInstance");
  }

  private reRule ruleInstance()
  {
    ts.trace(0, 0, SRC_FILE, "ruleInstance", "Entering reStateRuleInstancePool.ruleInstance");
    try
    {
      // Needs an accessible no-argument constructor. Exceptions thrown by that constructor itself
      // are not caught here and reach the caller.
      reRule ruleInst = (reRule)ruleClass.newInstance();
      ts.trace(0, 0, SRC_FILE, "ruleInstance", "Leaving reStateRuleInstancePool.ruleInstance");
      return ruleInst;
    }
    catch (IllegalAccessException e)
    {
      ts.trace(5, 0, SRC_FILE, "ruleInstance", "Error creating an instance of the rule");
      e.printStackTrace();
      ts.trace(0, 0, SRC_FILE, "ruleInstance", "Leaving reStateRuleInstancePool.ruleInstance");
      return null;
    }
    catch (java.lang.InstantiationException e)
    {
      ts.trace(5, 0, SRC_FILE, "ruleInstance", "Error creating an instance of the rule");
      e.printStackTrace();
      ts.trace(0, 0, SRC_FILE, "ruleInstance", "Leaving reStateRuleInstancePool.ruleInstance");
      return null;
    }
  }

  /**
   * Used to initialize the instance pool. Used for certain types of instance pools
   * where it is not possible to create the rule instances on the fly.
   */
  @Override
  boolean initialize()
  {
    ts.trace(0, 0, SRC_FILE, "initialize", "Entering reStateRuleInstancePool.initialize");
    /*  Nothing to do here */
    ts.trace(0, 0, SRC_FILE, "initialize", "Leaving reStateRuleInstancePool.initialize");
    // Instances are created lazily in getInstance, so nothing can fail here.
    return true;
  }

  /**
   * numInstances counts every instance ever created. It always equals usedInstances.size() plus
   * freeInstances.size() and is never decremented.
   */
  reStateRuleInstancePool(Class rule, int max)
  {
    ruleClass      = rule;
    maxInstances   = max;
    numInstances   = 0;
    usedInstances  = new LinkedList();
    freeInstances  = new LinkedList();
    
    ts = BaseContext.getTraceService();
    ts.trace(0, 0, SRC_FILE, "constructor", "Inside reStateRuleInstancePool.reStateRuleInstancePool");
  }

  private Class      ruleClass     = null;
  private LinkedList usedInstances = null;
  private LinkedList freeInstances = null;
  private int        maxInstances  = 0;
  private int        numInstances  = 0;
  
  private TraceService ts = null;
  private static String SRC_FILE = "reStateRuleInstancePool.java";
}
