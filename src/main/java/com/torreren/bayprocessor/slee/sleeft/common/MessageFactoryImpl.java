/*
 * Singleton factory that turns a type code into a concrete PeerMessage, passing both type and mode
 * to its constructor: 1 builds a ControlMessage, 2 a CheckpointMessage, and any other code throws.
 */
package com.torreren.bayprocessor.slee.sleeft.common;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointMessage;
import com.torreren.bayprocessor.slee.sleeft.control.ControlMessage;

public class MessageFactoryImpl implements MessageFactory {
	/**
	 * Read when the static singleton is built during class initialization, so BaseContext must
	 * already supply a trace service when this class first loads.
	 */
	private TraceService ts = BaseContext.getTraceService();

	private static MessageFactoryImpl self = new MessageFactoryImpl();
	
	private MessageFactoryImpl() {
	}

	public static MessageFactory getInstance() {
		return self;
	}

	public PeerMessage createMessage(short type, short mode) throws Exception {

		ts.trace(0, -1, "MessageFactoryImpl.java", "createMessage",
			"Enter. Type: " + type + " Mode: "+ mode);

		PeerMessage msg = null;
		// 1 = control message, 2 = checkpoint message
		if(type == 1) {
			msg = new ControlMessage(type, mode);
		} else if (type == 2) {
			msg = new CheckpointMessage(type, mode);
		} else {
			// For example, type 3 ends here, so callers get an exception rather than a null
			// message.
			throw new Exception("Cannot create message of type: " + type);
		}

		ts.trace(0, -1, "MessageFactoryImpl.java", "createMessag",
			"Exit. Message created successfully.");
		return msg;
	}
} //end of class
