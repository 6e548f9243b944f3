/*
 * Checked exception with a message; its package-private constructor means only this package can
 * create it.
 */
package com.torreren.bayprocessor.rulesengine;

public class reInvalidRuleInvocationException extends Exception
{
  reInvalidRuleInvocationException(String errString)
  {
    super(errString);
  }
}
