/*
 * Checked exception raised when a rule pool has no instance it may hand out.
 */
package com.torreren.bayprocessor.rulesengine;

public class reRuleInstanceNotAvailableException extends Exception
{
  reRuleInstanceNotAvailableException(String errString)
  {
    super(errString);
  }
}
