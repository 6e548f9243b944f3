/*
 * Static helpers that move values between Java types and packet bytes. Ints are big-endian over a
 * given byte width. Strings are one byte per char and end at a zero byte. Event id lists are
 * summed into 4-byte masks. There are also CSV splitting, array growing and a small test main.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import java.util.StringTokenizer;

/**
*		Utility methods for CCM Proxy
*/
public class Utilities implements bpMessageTypeDef{


	public static final boolean DBG = false;

	/**
	*		Parser for input data
	*/
	public static int convertToInt(byte[] packet, int start, int length) {
		// Builds the value big-endian from length bytes read as unsigned. Example: 0x00 0x80 gives
		// 128. With 4 bytes and a first byte of 0x80 or more, the result is negative, and past 4
		// bytes the high bytes shift out.
		int retInt = 0;
		int temp[] = new int[length];

		// Treat each byte as unsigned
		for (int i = start; i < start+length; i++)
		{
			int charIndex = i - start;
			if(packet[i] < 0)
				temp[charIndex] = (int) packet[i] + 256;
			else
				temp[charIndex] = (int)packet[i];

			retInt = retInt << 8;
			retInt = retInt | temp[charIndex];
		}

		return retInt;
	}

	public static void convertIntToByteArray(int value, byte[] packet, int start, int length) {

		for (int i = 0; i < length; i++) {
			int index = start+length-i-1;
			// Fills from the last byte backwards, so 0x0929 over 4 bytes becomes 00 00 09 29; a
			// width under 4 drops the high bytes.
			packet[index] = (byte)(value & 0xff);
			value = value >> 8;
		}
	}

	/**
	*		Parser for input data
	*/
	public static String convertToString(byte[] packet, int start, int length) {

		// Stops at the first zero byte, so "abcd" followed by 0 and read with length 6 gives
		// length 4. Each byte is cast straight to char, so bytes 0x80 and up are sign-extended.
		char[] retStr = new char[length];
		int num = 0;

		for (int i = start; i < start+length; i++) {
			if(packet[i]==0)
			{
				break;
			}
			retStr[i - start] = (char) (packet[i]) ;
			num++;
		}
        return new String(retStr,0,num);
	}

	/**
	*		Parser for input data
	*/
	public static byte[] convertToByteArray(byte[] packet, int start, int length) {
		byte retByteArray[] = new byte[length];
		int num = 0;

		System.arraycopy(packet, start, retByteArray, 0, length);
		
		return retByteArray;
	}

	public static void convertStringToByteArray(String value, byte[] packet, int start, int length) {

		if (value != null) {
			char temp[] = value.toCharArray();
			for (int i = 0; i < temp.length && i < length; i++) {
				packet[start + i] = (byte) temp[i];
			}
			// A terminating zero is written only when the string is shorter than length, and it
			// needs one spare byte.
			if (temp.length < length) {
				packet[start + temp.length] = 0;
			}
		} else {
			packet[start] = 0;
		}
	}	
			
	public static void copyByteArrayToByteArray(byte[] value, byte[] packet, int start, int length) {

		System.arraycopy(value, 0, packet, start, length);
	}

	public static void convertToEventMap(int[] eventIds, boolean[] type, boolean[] init, byte[] packet, int start) {

		for (int x = 0; x < 12; x++) {
			packet[start+x] = 0;
		}

		int eventInteger = 0;
		int eventTypeInteger = 0;
		int eventInitInteger = 0;

		for (int i = 0; i < eventIds.length; i++) {
			// Ids are added, not ORed, so the mask is correct only for distinct single-bit ids.
			// main's ids give 3333 (0x0D05), printed as bytes 0, 0, 13, 5.
			eventInteger += eventIds[i];
			if (type[i])
				eventTypeInteger += eventIds[i];
			if (init[i])
				eventInitInteger += eventIds[i];
		}

		convertIntToByteArray(eventInteger, packet, start, 4); start+=4;
		convertIntToByteArray(eventTypeInteger, packet, start, 4); start+=4;
		convertIntToByteArray(eventInitInteger, packet, start, 4); start+=4;
		
	}
	
	public static void convertToEventMap(int[] eventIds, byte[] packet, int start) {

		for (int x=0; x<4; x++) {
			packet[start+x] = 0;
		}

		int eventInteger = 0;

		for (int i=0; i<eventIds.length; i++) {
			eventInteger += eventIds[i];
		}

		convertIntToByteArray(eventInteger, packet, start, 4);
		
	}
	
	public static String[] parseCSVString(String csvString) {
		// StringTokenizer drops empty fields, so "a,,b" yields two values.
		StringTokenizer stk = new StringTokenizer(csvString,",");
		String[] values = new String[stk.countTokens()];
		int i = 0;
		while(stk.hasMoreTokens())
			values[i++] = stk.nextToken();
		return values;
	}
	

    public static byte[] expandArray(byte[] array, int increaseInSize) {

        // Callers must use the returned array; the array passed in keeps its old size.
        byte[] temp = new byte[array.length + increaseInSize];
        System.arraycopy(array, 0, temp, 0, array.length);
        array = temp;
		return temp;
    }

	
/**
	Test Code
*/		
	

	public static void main(String args[]) {
		// Testing
		byte packet[] = new byte[12];
		packet[0] = 'a';
		packet[1] = 'b';
		packet[2] = 'c';
		packet[3] = 'd';
		packet[4] = 0;

		String x = Utilities.convertToString(packet, 0, 6);

		int x_length = x.length();
		System.out.println(x_length);

		int eventIds [] = {1, 256, 2048, 1024, 4};
		boolean eventType[] = {false, true, true, true, true};
		boolean eventInit [] = {false, true, true, true, true};
		Utilities.convertToEventMap(eventIds, eventType, eventInit, packet,0);

		for (int i = 0; i<4;i++) {
			System.out.println("Packet byte "+i+" "  + packet[i]);
		}

		packet[0] = 0;
		packet[1] = (byte)0x80;
		System.out.println("The result = " + Utilities.convertToInt(packet, 0, 2));
	}

}
