/*
 * Contract for building a PeerMessage from a type code and a mode code.
 */
package com.torreren.bayprocessor.slee.sleeft.common;

public interface MessageFactory {
	public PeerMessage createMessage(short type, short mode) throws Exception;
}//end of interface
