package com.torreren.bayprocessor.slee.ccmproxy;

/**
 * <code>BPCounter</code>
 * A named, thread-safe counter.
 */

public class BPCounter {

	// Member Variables...
	private int _value = 0;
	private String _name = null;

	/**
 	* Constructor
 	* @exception	None.
 	*/
	public BPCounter(String str) {
		_name = str;
	}

	/**
 	* Increments the counter.
 	* @exception	None.
 	*/
	public synchronized void increment() {
		// This is synchronized, as is toString, so concurrent increments are not lost and the
		// printed value is never read in the middle of an update.
		_value++;
	}

	/**
 	* Returns the counter name and its value.
 	* @exception	None.
 	*/
	public synchronized String toString(){
		return (_name + ": " + _value);
	}
}
