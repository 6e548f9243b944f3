/*
 * Callbacks the trace manager fires when constraints are added or removed.
 */
package com.torreren.utils.calltracing;

public interface CallConstraintChangeListener {

	public void callConstraintAdded(CallConstraint constraint);
	
	public void callConstraintRemoved(CallConstraint constraint);
	
}
