// Example rule for the rules engine (reRuleManager), packed by the build into target/rules/PrefixRouteRule.jar.
// It routes a call whose dialed number begins with the prefix in the rule's first parameter to the address in its
// second parameter; any other call continues. It keeps no state, so every caller shares one instance.
package com.torreren.examples.rule;

import com.torreren.bayprocessor.rulesengine.reRule;
import com.torreren.bayprocessor.rulesengine.reRuleInputParam;
import com.torreren.bayprocessor.rulesengine.reRuleOutputParam;

public class PrefixRouteRule implements reRule
{
	public static final int ACTION_CONTINUE = 0;
	public static final int ACTION_ROUTE = 1;

	public void invoke(int actId, reRuleInputParam inputParam, reRuleOutputParam outputParam)
	{
		outputParam.actionType = ACTION_CONTINUE;
		if ((inputParam.numParams >= 2) && (null != inputParam.dialedNumber)
				&& inputParam.dialedNumber.startsWith(inputParam.ruleParameters[0]))
		{
			outputParam.actionType = ACTION_ROUTE;
			outputParam.targetAddress = inputParam.ruleParameters[1];
		}
	}

	public boolean hasState()
	{
		return false;
	}
}
