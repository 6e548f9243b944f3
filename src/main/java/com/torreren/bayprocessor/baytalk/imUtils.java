package com.torreren.bayprocessor.baytalk;

import com.torreren.bayprocessor.slee.ccmproxy.Utilities;
import com.torreren.bayprocessor.slee.internalservices.MMUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Conversions used by the BayTalk framing: ints and shorts to and from bytes
 * (big-endian, as ccmproxy.Utilities) and IPv4 addresses to and from ints.
 */
class imUtils {

	static int bytesToInt(byte[] buf, int offset, int length) {
		return Utilities.convertToInt(buf, offset, length);
	}

	static int bytesToInt(byte[] buf) {
		return bytesToInt(buf, 0, 4);
	}

	static short bytesToShort(byte[] buf, int offset) {
		return (short)Utilities.convertToInt(buf, offset, 2);
	}

	static void intToBytes(byte[] buf, int offset, int value) {
		Utilities.convertIntToByteArray(value, buf, offset, 4);
	}

	static byte[] intToBytes(int value) {
		return MMUtils.intToBytes(value);
	}

	static void shortToBytes(byte[] buf, int offset, short value) {
		Utilities.convertIntToByteArray(value, buf, offset, 2);
	}

	static void bpmemcpy(byte[] dest, int destOffset, byte[] src, int length) {
		Utilities.copyByteArrayToByteArray(src, dest, destOffset, length);
	}

	/**
	 * @return the IPv4 address as an int, or -1 when it is not a valid address
	 */
	static int ipToInt(String ip) {
		try {
			byte[] addr = InetAddress.getByName(ip.trim()).getAddress();
			return addr.length == 4 ? bytesToInt(addr) : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	static InetAddress ipToInet(int ip) throws UnknownHostException {
		return InetAddress.getByAddress(intToBytes(ip));
	}

	static String ipToStr(int ip) {
		return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
	}
}
