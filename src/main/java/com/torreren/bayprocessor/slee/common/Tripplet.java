/*
 * Extends Pair with a third Object slot, read by getThird and written by setThird.
 */
package com.torreren.bayprocessor.slee.common;

public interface Tripplet extends Pair{
	Object getThird();
	void setThird(Object third);
}
