/*
 * Single shared registry mapping constraint id strings to constraints, with a global tracing flag
 * and change listeners. Adds notify listeners after the map changes; removals notify first, so
 * listeners still receive the stored constraint.
 */
package com.torreren.utils.calltracing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallTraceManager {

	private static CallTraceManager _instance = new CallTraceManager();

	private Map _constraints;
	private boolean _enabled = true;
	private List<CallConstraintChangeListener> listeners = new ArrayList();

	public static CallTraceManager getInstance() {
		return _instance;
	}

	private CallTraceManager() {
	}
	
	/**
	 * Looks up the int id as its decimal string; null if the map is missing, empty or lacks it.
	 */
	public CallConstraint getCallConstraint(int id) {
		// constraints are keyed by their string id
		return (_constraints != null && !_constraints.isEmpty() ? (CallConstraint)_constraints.get(String.valueOf(id)) : null);
	}

	/**
	 * Null, not an empty collection, when nothing is stored; otherwise the map's live values view.
	 */
	public Collection getCallConstraints() {
		return (_constraints != null && !_constraints.isEmpty() ? _constraints.values() : null);
	}

	public void addCallConstraint(CallConstraint constraint) {
		if (_constraints == null) {
			_constraints = new HashMap();
		}
		// A duplicate id replaces the old entry.
		_constraints.put(constraint.getConstraintID(),constraint); 
		for (CallConstraintChangeListener listener : listeners) {
			listener.callConstraintAdded(constraint);
		}
		
	}
	
	public void removeCallConstraint(String constraintID) {
		if (_constraints != null) {
			for (CallConstraintChangeListener listener : listeners) {
				// A non-numeric id throws NumberFormatException here, before anything is removed.
				listener.callConstraintRemoved(getCallConstraint(new Integer(constraintID)));
			}
			_constraints.remove(constraintID);
		}
	}

	public boolean isTracingEnabled() {
		return _enabled;
	}
	
	public void enableCallTracing() {
		_enabled = true;
	}
	
	public void disableCallTracing() {
		_enabled = false;
	}
	
	
	/**
	 * Sets one limit on every stored constraint, which also restarts each one's rejection trace
	 * count.
	 */
	public void updateMaxCounter(int maxCount) {
		Collection constraints = getCallConstraints();
		if (constraints != null) {
			Iterator itr = constraints.iterator();
			while (itr.hasNext()) {
				CallConstraint constraint = (CallConstraint) itr.next();
				constraint.setMaxCallCount(maxCount);
			}
		}
	}
	
	public void registerConstraintChangeListener(CallConstraintChangeListener listener) {
		listeners.add(listener);
	}
	
}
