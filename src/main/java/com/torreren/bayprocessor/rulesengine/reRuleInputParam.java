/*
 * Abstract carrier of call details for a rule, plus its own copy of a rule definition's
 * parameters.
 */
package com.torreren.bayprocessor.rulesengine;

public abstract class reRuleInputParam 
{
  public String   calledPartyNumber ;
  public String   callingPartyNumber;
  public String   dialedNumber;
  public int      announcementId;
  public String   collectedDigits;
  public String   timeOfCall;
  public String   dateOfCall;
  public String[] ruleParameters;
  public int      numParams;
  

  /**
   * Copies into a new array, so later changes to the definition's array do not reach this object.
   * With zero parameters, ruleParameters keeps its old value, which is null on a new object.
   * ruleDef.ruleParameters must hold at least numParams entries.
   */
  public void initialize(reRuleDefinition ruleDef)
  {
    numParams = ruleDef.numParams;
    if ( 0 == numParams )
    {
      return;
    }

    ruleParameters = new String[numParams];
    for ( int r = 0 ; r < numParams ; ++r )
    {
      ruleParameters[r] = ruleDef.ruleParameters[r];
    }
  }

  public reRuleInputParam()
  {
     calledPartyNumber  = null;
     callingPartyNumber = null;
     dialedNumber       = null;
     announcementId     = 0;
     collectedDigits    = null;
     timeOfCall         = null;
     dateOfCall         = null;
  }
};
