package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.ccmproxy.Utilities;

/**
 * Conversions for the messages exchanged with C peers (network byte order).
 */
public class MMUtils
{
	public static byte[] intToBytes(int value)
	{
		byte[] bytes = new byte[4];
		Utilities.convertIntToByteArray(value, bytes, 0, 4);
		return bytes;
	}
}
