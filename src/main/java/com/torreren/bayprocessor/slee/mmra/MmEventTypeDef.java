/*
 * Event and operation codes for the mm package, together with a lookup from operation code to
 * readable name. The int constants 70 to 73 are not in the name table; only the nine short codes
 * are.
 */
package com.torreren.bayprocessor.slee.mmra;

import java.util.HashMap;

public class MmEventTypeDef {

	public static final int MM_BASE_EVENT = 70;

	public static final int MM_MBOX_EVENT = 71;
	
	public static final int MM_MESSAGE_HEADER_EVENT = 72;
	
	public static final int MM_MESSAGE_URL = 73;

	public static final short MM_CREATE_SESSION = 10;

	public static final short MM_DESTROY_SESSION = 11;

	public static final short MM_GET_MBOX_USAGE = 12;

	public static final short MM_CHANGE_PIN = 13;
	
	public static final short MM_GET_MESSAGE_H_LIST = 14;
	
	public static final short MM_ADD_MESSAGE = 15;
	
	public static final short MM_DELETE_MESSAGE = 16;
	
	public static final short MM_GET_MESSAGE_URL = 17;
	
	public static final short MM_SET_MESSAGE_STATUS = 18;

	/**
	 * Keys are the decimal strings of the short codes, so code 12 is stored under "12" and maps to
	 * GET_MBOX_USAGE.
	 */
	private static HashMap EventName = new HashMap(9);

	static {
		EventName.put(String.valueOf(MM_CREATE_SESSION), "CREATE_SESSION");
		EventName.put(String.valueOf(MM_DESTROY_SESSION), "DESTROY_SESSION");
		EventName.put(String.valueOf(MM_GET_MBOX_USAGE), "GET_MBOX_USAGE");
		EventName.put(String.valueOf(MM_CHANGE_PIN), "CHANGE_PIN");
		EventName.put(String.valueOf(MM_GET_MESSAGE_H_LIST), "GET_MESSAGE_H_LIST");
		EventName.put(String.valueOf(MM_ADD_MESSAGE), "ADD_MESSAGE");
		EventName.put(String.valueOf(MM_DELETE_MESSAGE), "DELETE_MESSAGE");
		EventName.put(String.valueOf(MM_GET_MESSAGE_URL), "GET_MESSAGE_URL");
		EventName.put(String.valueOf(MM_SET_MESSAGE_STATUS), "SET_MESSAGE_STATUS");
	}

	/**
	 * Converts the code to the same string key form; any code not put in the static block, such as
	 * 70, returns null.
	 */
	public static final String getEventName(short eventCode) {
		return (String)EventName.get(String.valueOf(eventCode));
	}
}
