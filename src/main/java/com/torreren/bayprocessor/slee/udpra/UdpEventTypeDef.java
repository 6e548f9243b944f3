/*
 * Integer event type codes for UDP timer expiry and UDP message receipt.
 */
package com.torreren.bayprocessor.slee.udpra;

public class UdpEventTypeDef
{
	public static final int UDP_TIMER_EXPIRED=160;
	public static final int UDP_MESSAGE_RECEIVED=161;
};
