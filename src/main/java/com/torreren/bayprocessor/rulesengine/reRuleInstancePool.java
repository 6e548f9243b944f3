package com.torreren.bayprocessor.rulesengine;

/**
 * Each getInstance should be paired with a returnInstance. initialize must return true before the
 * manager registers the pool.
 */
abstract class reRuleInstancePool 
{
  abstract reRule getInstance() 
  throws reRuleInstanceNotAvailableException, reInvalidRuleException;

  abstract void returnInstance(reRule ruleInst);

  /**
   * Used to initialize the instance pool. Used for certain types of instance pools
   * where it is not possible to create the rule instances on the fly.
   */
  abstract boolean initialize();
}
