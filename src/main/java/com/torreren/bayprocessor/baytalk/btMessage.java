/*
 * Caller-owned holder that BTkReceiverQueue.receive fills with one message's header fields and
 * payload.
 */
package com.torreren.bayprocessor.baytalk;

public class btMessage {

	public int version;
	public short instanceId;
	public short subComponentId;
	public short opCode;
	public short dataStructureId;
	public int msgLen;
	public byte[] msg;
}
