/*
 * Wraps one BTkQueue of BTkReceivedMsg items and unpacks each into caller-supplied btMessage
 * objects. It copies the header fields and shares the payload array by reference. Both receive
 * forms block while the queue is empty.
 */
package com.torreren.bayprocessor.baytalk;

import com.torreren.util.Logger;

public class BTkReceiverQueue {
	static final Logger logger = new Logger("BayTalk");
    static final int _mtdReceive = logger.getMethodNumber("receive");

    BTkQueue _msgQueue;

    public BTkReceiverQueue() {
	_msgQueue = new BTkQueue();
    }

    /**
     * Always returns 0; the message is delivered by filling inmsg, which must be non-null.
     */
    public int receive(btMessage inmsg) {
        BTkReceivedMsg qMsg = null;
        qMsg = (BTkReceivedMsg)_msgQueue.get();
        inmsg.version = qMsg.header.version;
        inmsg.instanceId = qMsg.header.instanceID;
        inmsg.subComponentId = qMsg.header.subComponentID;
        inmsg.opCode = qMsg.header.opCode;
        inmsg.dataStructureId = qMsg.header.dataStructureID;
        inmsg.msgLen = qMsg.header.msgLen;
        inmsg.msg = qMsg.messageBuf;
        if (logger.isLoggable (0, _mtdReceive)) {
	        logger.logMsg (0, _mtdReceive, 0,
             	 "BayTalk::BTkReceiverQueue: Recevied Msg: " + qMsg.header);
        }

        return (0); 
    }

    /**
     * Fills inAry from index 0 with at most inAry.length messages and returns the count; the first
     * count entries must already be allocated, and the entries after them are left untouched.
     */
    public int receive(btMessage[] inAry) {
        // Scratch array sized to inAry, so getBulk can never return more messages than there are
        // slots.
        Object[] outAry = new Object[inAry.length];
        BTkReceivedMsg qMsg = null;
	int ret;
	ret = _msgQueue.getBulk(outAry);
	for (int idx = 0; idx < ret; idx++) { 
        	qMsg = (BTkReceivedMsg)outAry[idx];
		btMessage inmsg = inAry[idx];
        	inmsg.version = qMsg.header.version;
        	inmsg.instanceId = qMsg.header.instanceID;
        	inmsg.subComponentId = qMsg.header.subComponentID;
        	inmsg.opCode = qMsg.header.opCode;
        	inmsg.dataStructureId = qMsg.header.dataStructureID;
        	inmsg.msgLen = qMsg.header.msgLen;
        	inmsg.msg = qMsg.messageBuf;
        	if (logger.isLoggable (0, _mtdReceive)) {
	        	logger.logMsg (0, _mtdReceive, 0,
             	 	"BayTalk::BTkReceiverQueue: Recevied Msg: " + qMsg.header);
        	}
	}
        return (ret);
    }

    public String toString() {
	return(_msgQueue.toString());
    }
}
