/*
 * Wraps one int component state that callers may change through setValue. The constants 0 to 11
 * are the named values, but neither the constructor nor setValue checks that a value is among
 * them.
 */
package com.torreren.bayprocessor.agent;

public class MComponentState
{
         public static final int LOADED = 0;
	 public static final int RUNNING = 1;
	 public static final int STOPPED = 2;

	 public static final int PARTIALLYDEGRADED = 3;
	 public static final int UNKNOWN = 4;
	 public static final int ERROR = 5;

	 public static final int USAGE_IDLE = 6;
	 public static final int USAGE_ACTIVE = 7;
	 public static final int USAGE_BUSY = 8;

	 public static final int OPERATION_ENABLED = 9;
	 public static final int OPERATION_DISABLED = 10;

	 public static final int SOFT_STOP = 11;

	 private int compState;

   public MComponentState(int componentState)
   {
     compState = componentState;
   }

   public void setValue(int newState)
   {
     compState = newState;
   }

   public int getValue()
   {
     return compState;
   }
 
}
