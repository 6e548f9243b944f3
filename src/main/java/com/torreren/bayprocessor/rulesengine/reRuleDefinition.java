/*
 * Serializable holder for a rule id and its string parameters, with alloc setting the array size.
 */
package com.torreren.bayprocessor.rulesengine;

import java.io.Serializable;

/** Encapsulates the rule id and the rule parameters 
 */
public class reRuleDefinition implements Serializable
{
  private static final int MAX_RULE_PARAMS = 10;

  /**
   * Replaces any earlier array with nParams empty slots and keeps numParams in step, so parameters
   * set before are lost.
   */
  public void alloc(int nParams)
  {
    ruleParameters = new String[nParams];
    numParams = nParams;
  }

  public String[] ruleParameters = null;
  public int      numParams = 0;
  public String   ruleId = null;
}
