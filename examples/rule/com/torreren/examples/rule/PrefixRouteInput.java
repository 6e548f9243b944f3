// Input of the example rule PrefixRouteRule: the dialed number, and the rule's parameters (prefix, target address)
// taken from its definition with initialize(reRuleDefinition).
package com.torreren.examples.rule;

import com.torreren.bayprocessor.rulesengine.reRuleInputParam;

public class PrefixRouteInput extends reRuleInputParam
{
}
