/*
 * Names nine address categories as distinct int constants numbered 1 through 9, with ADDRESS_OTHER
 * as the highest value.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

public class AddressCategory {
    public static final int ADDRESS_E164 = 1;
    public static final int ADDRESS_SMTP = 2;
    public static final int ADDRESS_MSMAIL = 3;
    public static final int ADDRESS_IP = 4;
    public static final int ADDRESS_IPV6 = 5;
    public static final int ADDRESS_URL = 6;
    public static final int ADDRESS_SIP = 7;
    public static final int ADDRESS_H323 = 8;
    public static final int ADDRESS_OTHER = 9;
}
