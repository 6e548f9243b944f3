/*
 * Gives a caller a handle to one peer whose operations each look up the peer's channel through the
 * communicator singleton's channel manager, using the slot index that setHandler stores in _locID.
 * Handler setters do nothing when that lookup fails, and getConnState reports DISCONNECTED in that
 * case. The peer id is copied into a fresh ObjectId both on construction and on read.
 */
package com.torreren.bayprocessor.baytalk;

public class BTkConnHandle {
		/**
		 * Index into the channel manager's slot table. It stays 0 until
		 * BTkChannelManager.setHandler assigns it.
		 */
		int _locID = 0;
		ObjectId _peerID = new ObjectId(0,0);
		public BTkConnHandle(ObjectId inPeerID) {
			_peerID = new ObjectId(inPeerID.getComponentId(), inPeerID.getSubComponentId());
		}
		public String toString() {
			return "LocationID: " + _locID + " Peer:" +  _peerID;
		}
	
	public void setConnectionHandler(BTkConnHandlerInf inf) {
		BTkChannel currChannel = BTkCommunicator.getInstance()._channelMgr.getChannel(this);
		if(currChannel == null) return;
		currChannel.setConnHandler(inf);
	}
	public void setMessageHandler(BTkMsgHandlerInf inf){
		BTkChannel currChannel = BTkCommunicator.getInstance()._channelMgr.getChannel(this);
		if(currChannel == null) return;
		currChannel.setMessageHandler(inf);
	}
	public ObjectId getPeerID() {
		return new ObjectId(_peerID.getComponentId(), _peerID.getSubComponentId());
	}
	
	/**
	 * Reports CONNECTED only when the handle still resolves to a channel and that channel says it
	 * is valid.
	 */
	public BTkTempLink getConnState() {
		BTkChannel currChannel = BTkCommunicator.getInstance()._channelMgr.getChannel(this);
		if(currChannel == null) {
			return new BTkTempLink(BTkConnState.DISCONNECTED);
		}
		if(currChannel.isChannelValid()) {
			return new BTkTempLink(BTkConnState.CONNECTED);
		} else {
			return new BTkTempLink(BTkConnState.DISCONNECTED);
		}
	}
}
