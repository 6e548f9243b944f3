/*
 * Holds an integer link state fixed at construction.
 */
package com.torreren.bayprocessor.baytalk;

public class BTkTempLink {

	private int _state;

	public BTkTempLink(int inState) {
		_state = inState;
	}

	public int getLinkState() {
		return (_state);
	}
}
