package com.torreren.bayprocessor.slee.httpra;

/**
 * This class defines all the HTTP Event Type defines
 */
public class HttpEventTypeDef {

    ///////////////////////////////////////////////////////////////////////////
    //  Interface Variables
    ///////////////////////////////////////////////////////////////////////////
    public static final int INFO_COLLECTED = 0x3c;
    public static final int INFO_REQUESTED = 0x3d;
    public static final int TIMEOUT        = 0x3e;

    /**
     * HttpMsg.parseCmd compares opcodes against ROLE_QUERY_REPLY, ACKNOWLEDGEMENT and
     * HTTP_GET_RESPONSE, so changing these values changes parsing.
     */
    public static final int ACKNOWLEDGEMENT   = 0x3f;
    public static final int ROLE_QUERY_REPLY  = 0x40;
    public static final int SESSION_INITIATE  = 0x41;
    public static final int HTTP_GET_RESPONSE = 0x42;

} //end of class
