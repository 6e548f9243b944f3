package com.torreren.bayprocessor.slee.sleeft.common;

/**
 * This class defines all the sub types of messages passed between JGroups'
 * channels.
 */ 
public class MessageTypeDefs {
    /** 
     * The type field of a message determines whether it is a control or
     * checkpoint related message.
     */ 
    public static final int PEER_MSGTYP_CONTROL_MESSAGE      = 1;
    /**
     * Control subtypes use the 100s and checkpoint subtypes the 200s, so a subtype value alone
     * shows which family it belongs to.
     */
    public static final int PEER_MSGTYP_CHECKPOINT_MESSAGE   = 2;

    /**
     *  CONTROL MESSAGES
     */ 
    public static final int CTRL_MSGTYP_NOTDEF               = 100;
    // Process's StartUp msg.
    public static final int CTRL_MSGTYP_PROCESSUP            = 101;
    // Proces going down Message.
    public static final int CTRL_MSGTYP_PROCESSDOWN          = 102;
    // Process's Role Change msg.
    public static final int CTRL_MSGTYP_ROLECHANGED          = 103;
    // Response to a incoming Process StartUp message.
    public static final int CTRL_MSGTYP_UPRESPONSE           = 104;
    // Service UPGRADE msg.
    public static final int CTRL_MSGTYP_SERVICEUPGRADED      = 105;

    /**
     * CHECKPOINT MESSAGES 
     */ 
    public static final int CHCK_MSGTYP_NOTDEF               = 200;
    /**
     * Call checkpoint subtypes; keep new ones in the 200 range next to CHCK_MSGTYP_NOTDEF.
     */
    public static final int CHCK_MSGTYP_CALL_CREATE          = 201;
    public static final int CHCK_MSGTYP_CALL_UPDATE          = 202; 
    public static final int CHCK_MSGTYP_CALL_DELETE          = 203;
}
