package com.torreren.bayprocessor.slee.common;

/**
 * Describes the basic operations on a pair of objects.
 */

public interface Pair {
	/**
	 * Both members are untyped Objects, so callers must cast what they get back.
	 */
	public Object getFirst();
	public void setFirst(Object first);
	public Object getSecond();
	public void setSecond(Object second);
}
