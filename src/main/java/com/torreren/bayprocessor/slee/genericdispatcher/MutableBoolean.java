package com.torreren.bayprocessor.slee.genericdispatcher;

public class MutableBoolean{
/**
	*Used to simulate boolean reference parameter.
	*/
	public MutableBoolean(boolean value_a){
		boolvalue = value_a;
	}
	/**
	 * Public and mutable so a callee can set a result the caller reads back.
	 */
	public boolean boolvalue;
}
