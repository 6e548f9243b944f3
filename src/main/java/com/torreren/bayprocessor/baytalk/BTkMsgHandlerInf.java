/*
 * Callback contract receiving a delivered message with its connection, ids, length and bytes.
 */
package com.torreren.bayprocessor.baytalk;

public interface BTkMsgHandlerInf {
	public void messageDelivered(BTkConnHandle inConn, short instanceId,
			short subCompId, int msgLen, byte[] msgBuf);

}
