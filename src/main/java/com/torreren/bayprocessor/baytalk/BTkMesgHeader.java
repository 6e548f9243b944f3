/*
 * Maps a fixed 16-byte message header to and from fields: a 4-byte version at offset 0, four
 * 2-byte fields at offsets 4, 6, 8 and 10, and a 4-byte length at offset 12. Only header version 1
 * is accepted, and any other throws BTkUnsupportedVersion.
 */
package com.torreren.bayprocessor.baytalk;

class BTkMesgHeader {
	public int version;
	public short instanceID;
	public short subComponentID;
	public short opCode;
	public short dataStructureID;
	public int msgLen;

	/**
	 * buf must hold at least 16 bytes, since the last field is read from offsets 12 to 15.
	 */
	public void setBuf(byte[] buf, int hdrVersion) {
		if (hdrVersion != 1) {
			throw new BTkUnsupportedVersion("Version:" + hdrVersion
					+ " Not supported.");
		}
		version = imUtils.bytesToInt(buf, 0, 4);
		instanceID = imUtils.bytesToShort(buf, 4);
		subComponentID = imUtils.bytesToShort(buf, 6);
		opCode = imUtils.bytesToShort(buf, 8);
		dataStructureID = imUtils.bytesToShort(buf, 10);
		msgLen = imUtils.bytesToInt(buf, 12, 4);
	}

	/**
	 * Returns a new 16-byte array on each call, laid out exactly as setBuf reads it.
	 */
	public byte[] getBuf(int hdrVersion) {
		if (hdrVersion != 1) {
			throw new BTkUnsupportedVersion("Version:" + hdrVersion
					+ " Not supported.");
		}
		byte[] fullMsg = new byte[16];
		imUtils.intToBytes(fullMsg, 0, version);
		imUtils.shortToBytes(fullMsg, 4, instanceID);
		imUtils.shortToBytes(fullMsg, 6, subComponentID);
		imUtils.shortToBytes(fullMsg, 8, opCode);
		imUtils.shortToBytes(fullMsg, 10, dataStructureID);
		imUtils.intToBytes(fullMsg, 12, msgLen);

		return fullMsg;
	}

	public String toString() {
		return "Version [" + version + "] ID [" + instanceID + "-"
				+ subComponentID + "] opCode [" + opCode + "] dataStructID ["
				+ dataStructureID + "] Len [" + msgLen + "] ";
	}
}
