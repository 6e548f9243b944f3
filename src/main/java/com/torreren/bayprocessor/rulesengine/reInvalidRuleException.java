/*
 * Checked exception with a message, raised when a rule id is unknown or a rule instance cannot be
 * made.
 */
package com.torreren.bayprocessor.rulesengine;

public class reInvalidRuleException extends java.lang.Exception 
{
  reInvalidRuleException(String errString)
  {
    super(errString);
  }
}
