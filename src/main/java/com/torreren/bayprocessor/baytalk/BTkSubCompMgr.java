/*
 * Maps subcomponent ids 0 to 499 to their receiver queues in a fixed array. A queue is created on
 * first registration and stopped on unregistration, so blocked readers return. Ids of 500 or more
 * yield null or -1, and negative ids throw ArrayIndexOutOfBoundsException.
 */
package com.torreren.bayprocessor.baytalk;

public class BTkSubCompMgr {

	public static final int BTK_PRE_SUBCOMP_BUF = 500;

	private BTkReceiverQueue[] _receivers;

	public BTkSubCompMgr() {
		_receivers = new BTkReceiverQueue[BTK_PRE_SUBCOMP_BUF];
	}

	/**
	 * Registering an id twice returns the same queue rather than replacing it.
	 */
	BTkReceiverQueue registerMessageReceiver(int subComp) {
		if (subComp >= BTK_PRE_SUBCOMP_BUF) {
			return (null);
		}
		BTkReceiverQueue ret = null;
		if (_receivers[subComp] == null) {
			ret = new BTkReceiverQueue();
			_receivers[subComp] = ret;
		} else {
			ret = _receivers[subComp];
		}
		return (ret);
	}

	int unregisterMessageReceiver(int subComp) {
		if (subComp >= BTK_PRE_SUBCOMP_BUF) {
			return (-1);
		}
		if (_receivers[subComp] == null) {
			return (-1);
		}
		BTkReceiverQueue locQueue = _receivers[subComp];
		_receivers[subComp] = null;
		locQueue._msgQueue.stopQueue();
		return (0);
	}

	/**
	 * Matches by identity and clears only the first slot holding inQueue, returning -1 if no slot
	 * does.
	 */
	int unregisterMessageReceiver(BTkReceiverQueue inQueue) {
		for (int idx = 0; idx < BTK_PRE_SUBCOMP_BUF; idx++) {
			if (_receivers[idx] == inQueue) {
				_receivers[idx] = null;
				inQueue._msgQueue.stopQueue();
				return (0);
			}
		}
		return (-1);
	}

	BTkReceiverQueue getQueue(int subComp) {
		if (subComp >= BTK_PRE_SUBCOMP_BUF) {
			return (null);
		}
		return (_receivers[subComp]);
	}

	public String toString() {
		String ret = "SubComponentMgr\n";
		for (int idx = 0; idx < BTK_PRE_SUBCOMP_BUF; idx++) {
			if (_receivers[idx] != null) {
				ret = ret + "\t\tSubComp " + idx + ":" + _receivers[idx]
						+ "\n";
			}
		}
		return (ret);
	}

}
