/*
 * Mutable wrapper for one int operation code, with ADD, MODIFY, DELETE and UNKNOWN as 0 to 3; any
 * int is accepted unchecked.
 */
package com.torreren.bayprocessor.agent;

public class OperationType 
{
	 public static final int ADD = 0;
	 public static final int MODIFY = 1;
	 public static final int DELETE = 2;
	 public static final int UNKNOWN = 3;

	 private int opvalue;
 
   public OperationType(int operationType)
   {
     opvalue = operationType;
   }

   public void setValue(int operationType)
   {
     opvalue = operationType;
   }

   public int getValue()
   {
     return opvalue;
   }
 
}
