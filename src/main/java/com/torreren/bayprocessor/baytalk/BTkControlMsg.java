/*
 * Defines the control-message action and result codes and a message holding five int fields. In
 * version 1, getBuf packs the fields into a 20-byte buffer with 4 bytes per field, and setBuf
 * reads them back from the same offsets. Any other version throws BTkUnsupportedVersion in both
 * directions.
 */
package com.torreren.bayprocessor.baytalk;

class BTkControlMsg {
	public static final int BTK_OPEN_CONNECTION = 0x0a;
	public static final int BTK_FAULT_MGR_QUERY = 0x0b;
	public static final int BTK_VERSION_NEGOTIATION = 0x0c;
	public static final int BTK_CLOSE_CONNECTION = 0x0d;
	public static final int BTK_MAX_ACTION = 0x01F4;
	public static final int BTK_CONN_ACCEPTED = 0x19;
	public static final int BTK_CONN_REJECT = 0x1a;
	public static final int BTK_RECONN_REJECT = 0x1b;
	public static final int BTK_SIMULTANEOUS_CONN = 0x1c;
	public static final int BTK_ACTION_ACCEPTED = 0x1d;
	public static final int BTK_QUERY_SUCCESS = 0x1e;
	
	public int peerID = 0;
	public BTkInstanceID instanceID = new BTkInstanceID();
	public BTkEndPointInfo listenDetail = new BTkEndPointInfo();
	public int action_result ;
	public BTkControlMsg() {
	}
	/**
	 * Builds new nested objects and copies their fields, so changes to the clone's instanceID or
	 * listenDetail do not touch this message.
	 */
	BTkControlMsg locClone() {
		BTkControlMsg ret = new BTkControlMsg();
		ret.peerID = peerID;
		ret.action_result = action_result;
		ret.instanceID.startTime = instanceID.startTime;
		ret.listenDetail.IP = listenDetail.IP;
		ret.listenDetail.port = listenDetail.port;
		return ret;
	}
	/**
	 * Offsets are 0 peerID, 4 startTime, 8 IP, 12 port and 16 action_result. setBuf must read in
	 * the same order.
	 */
	public byte[] getBuf(int version) {
		if(version != 1) {
			throw new BTkUnsupportedVersion("Version:" + version + " Not supported.");
		}
		//fieldNum*fieldSizeInByte + other_fields(start addr, IP, etc.)
		byte ret[] = new byte[5*4 + 0];
		imUtils.intToBytes(ret, 0, peerID);
		imUtils.intToBytes(ret, 4, instanceID.startTime);
		imUtils.intToBytes(ret, 8, listenDetail.IP);
		imUtils.intToBytes(ret, 12, listenDetail.port);
		imUtils.intToBytes(ret, 16, action_result);
		return ret;
	}
	public void setBuf(byte buf[], int version) {
		if(version != 1) {
			throw new BTkUnsupportedVersion("Version:" + version + " Not supported.");
		}
		peerID = imUtils.bytesToInt(buf, 0, 4);
		instanceID.startTime = imUtils.bytesToInt(buf, 4, 4);
		listenDetail.IP = imUtils.bytesToInt(buf, 8, 4);
		listenDetail.port = imUtils.bytesToInt(buf, 12, 4);
		action_result = imUtils.bytesToInt(buf, 16, 4);
	}
	public String toString() {
		return "SubsysID [" + peerID + "] NetID [" + listenDetail + "] InstID [" + instanceID.startTime + "] Act/Res [" + action_result + "]"; 
	}
}
