/*
 * Pairs a decoded header, created eagerly, with the message payload bytes.
 */
package com.torreren.bayprocessor.baytalk;

public class BTkReceivedMsg {
	public BTkMesgHeader header;
	public byte[] messageBuf;

	public BTkReceivedMsg() {
		header = new BTkMesgHeader();
	}
}
