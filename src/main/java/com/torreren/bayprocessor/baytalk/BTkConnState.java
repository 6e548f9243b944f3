/*
 * Defines integer connection-state codes from 1 to 5. LinkState is a mutable holder starting at
 * DISCONNECTED, obtained through getLinkState because it is an inner class.
 */
package com.torreren.bayprocessor.baytalk;

public class BTkConnState {

	public static final int CONNECTING = 1;
	public static final int CONNECTED = 2;
	public static final int DISCONNECTED = 3;
	public static final int DISCONNECTING = 4;
	public static final int INVALID = 5;
		public class LinkState {
			private int state = DISCONNECTED;
			public void setState(int inState) { state = inState; }
			public int  state() { return state;}
		}
		public LinkState getLinkState() {
			return new LinkState();
		}
}
