/*
 * Abstract carrier of a rule's result: action type, target address, and announcement set and id,
 * all zero or null until a rule fills them.
 */
package com.torreren.bayprocessor.rulesengine;

public abstract class reRuleOutputParam 
{
  public int    actionType;
  public String targetAddress;
  public int    announcementSet;
  public int    announcementId;
  
  public reRuleOutputParam()
  {
    actionType      = 0;
    targetAddress   = null;
    announcementSet = 0;
    announcementId  = 0;
  }
}
