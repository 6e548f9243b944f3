// Output of the example rule PrefixRouteRule: actionType (PrefixRouteRule.ACTION_ROUTE or ACTION_CONTINUE) and
// the targetAddress of a routed call.
package com.torreren.examples.rule;

import com.torreren.bayprocessor.rulesengine.reRuleOutputParam;

public class PrefixRouteOutput extends reRuleOutputParam
{
}
