/*
 * Contract for a rule: invoke with an action id and parameter objects, while hasState decides
 * which pool holds it.
 */
package com.torreren.bayprocessor.rulesengine;

public interface reRule 
{
   public void invoke(int actId, reRuleInputParam inputParam, reRuleOutputParam outputParam);

   public boolean hasState();
}
