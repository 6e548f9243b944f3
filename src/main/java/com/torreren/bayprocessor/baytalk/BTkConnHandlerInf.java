/*
 * Callback that receives a subsystem id and one of the BTkConnState values; the channel manager
 * sends it CONNECTED when a connection is accepted.
 */
package com.torreren.bayprocessor.baytalk;

public interface BTkConnHandlerInf {
	public void connectionUpdate(int subsysID, int connState);
}
