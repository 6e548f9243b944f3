/*
 * Popup event type codes, numbered 50 to 54.
 */
package com.torreren.bayprocessor.slee.popupra;

public class PopupEventTypeDef {

	public static final int NOTIFICATION_RESPONSE = 50;
	
	public static final int NOTIFICATION_EXPIRED = 51;
	
	public static final int USER_NOT_AVAILABLE = 52;
	
	public static final int USER_STATUS_OFFLINE = 53;
	
	public static final int LINK_FAILURE = 54;
    
}
