/*
 * Protocol constants in four groups: short message types, int field widths, byte message IDs and
 * int base packet lengths. Implementing classes can use them without qualification. Because all
 * are compile-time constants, javac copies their values into each referencing class, so changing a
 * value here requires recompiling every class that uses it, or those classes keep the old number.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import java.io.Serializable;

public interface bpMessageTypeDef extends Serializable {
  /**
   * Message types are shorts and are not contiguous: they fall in the ranges 1 to 6, 51 to 53 and
   * 101 to 108, with 5 and 107 unassigned.
   */
  public static final short EVENT = 1;
  public static final short EVENT_FILTER =51;
  public static final short CCM_ACK = 2;
  public static final short CCMP_ACK = 3;
  public static final short CALL_PROCESS = 4;
  public static final short COMPOSITE_MSG = 6;
  public static final short LOAD_FACTOR = 52;
  public static final short CALL_BLOCK_UNBLOCK = 53;
  public static final short CCMP_FT_ACK = 101;
  public static final short DEL_HISTORY = 102;
  public static final short FT_ACK = 105;
  /**
   * Declared after FT_ACK (105) although its value is 103; only the values matter, not the order
   * of declaration.
   */
  public static final short CHANGE_CCMID = 103;
  public static final short REPLAY_PACKET = 104;
  public static final short DELETE_CALL = 106;
  public static final short CCM_STATUS = 108;
  // LENS
  public static final int COMP_MSG_CNT_LEN = 2;
  /**
   * Most widths in this group are 2 or 4; the larger ones are 10, 15, 20, 40, 128, 190 and 256.
   */
  public static final int COMP_MSG_IND_LEN = 2;
  public static final int CALL_ID_LEN_LEN = 2;
  public static final int MA_STRING_LEN_LEN = 2;
  public static final int EVENTID_MAP_LEN = 4;
  public static final int EVENTTYPE_MAP_LEN = 4;
  public static final int EVENTINIT_MAP_LEN = 4;
  public static final int IVRMSG_ID_LEN = 4;
  public static final int ADDR_LEN = 128;
  public static final int ANN_SET_LEN = 128;
  public static final int LANG_CODE_LEN = 2;
  public static final int EVENT_ID_LEN = 4;
  public static final int EVENT_TYPE_LEN = 2;
  public static final int STATE_LEN = 4;
  public static final int PROVIDER_TYPE_LEN = 4;
  public static final int SLI_LEN = 4;
  public static final int ESAM_LEN = 4;
  public static final int OAM_LEN = 4;
  public static final int OPSAM_LEN = 4;
  public static final int TYPE_OF_ADDRESS_LEN = 4;
  public static final int NATURE_OF_ADDRESS_LEN = 4;
  public static final int BGID_LEN = 10;
  public static final int BGTYPE_LEN = 4;
  public static final int DISPLAYNAME_LEN = 40;
  public static final int PRIVACYIN_LEN = 4;
  public static final int ADDRESS_STRUCT_LEN  = 190;
  public static final int RIM_LEN =4;
  public static final int CCM_STATUS_LEN = 4;
  public static final int STRUNK_ID_LEN = 40;
  public static final int TRUNK_ID_LEN = 4;
  public static final int SUBMSGTYPE_LEN =2;
  public static final int RETRANS_COUNT_LEN = 2;
  public static final int RESYNC_DIRECTION_LEN =4;
  public static final int OPERATION_SOURCE_LEN = 2;
  public static final int TIMER_VAL_LEN = 4;
  public static final int CONN_ID_LEN = 2;
  public static final int MSGTYPE_LEN = 2;
  public static final int PAY_LOAD_LEN_LEN = 2;
  public static final int CHARGEABLE_FLAG_LEN = 4;
  public static final int PAYLOAD_LEN = 4;
  public static final int NAT_LEN = 4;
  public static final int DNIS_LEN = 4;
  public static final int RTPTI_LEN = 4;
  public static final int TRANSFER_MODE_LEN = 4;
  public static final int LAST_OPERATION_INDICATOR_LEN = 4;
  public static final int BILLING_MASK_LEN  = 4;
  public static final int AMA_SLP_ID_LEN = 10;
  public static final int OVERFLOW_BILLING_IND_LEN = 10;
  public static final int SRCID_LEN = 2;
  public static final int DESTID_LEN = 2;
  public static final int SLEEID_LEN = 2;
  /**
   * These five lack the _LEN suffix but belong to the same group of widths; MAJOR_SEQ, MINOR_SEQ
   * and TIMESTAMP also feed MSG_HEADER_LEN below.
   */
  public static final int LFP_VALUE =2;
  public static final int TOTAL_CALLS =2;
  public static final int MAJOR_SEQ =2;
  public static final int MINOR_SEQ =2;
  public static final int TIMESTAMP =4;
  public static final int MSGSPEC_LEN = 2;
  public static final int COLLECT_SPEC_LEN = 2;
  public static final int RECORD_SPEC_LEN = 2;
  public static final int DEL_HIS_FLAG_LEN = 2;
  public static final int CAUSE_LEN = 4;
  public static final int STATUS_CODE_LEN = 4;
  public static final int RETURN_PARAM_LEN_LEN = 2;
  public static final int EVENT_BIT_SET_LEN = 4;
  public static final int REASON_CODE_LEN = 4;
  public static final int OPTIONAL_ATTR_LEN_LEN = 2;
  public static final int TLV_LEN_LEN = 2;
  public static final int IVR_FLAG_LEN = 2;
  public static final int RESPONSE_LEN = 256;
  public static final int STATUS_LEN = 2;
  public static final int PACKETID_LEN = 2;

  public static final int NUM_EXTRA_ROUTES_LEN = 4;
  public static final int FCI_LEN = 4;
  public static final int NATURECALL_LEN = 2;
  public static final int CHARGENUM_LEN = 20;
  public static final int CIC_LEN       = 10;
  public static final int OLI_LEN       = 4;

  public static final int LRN_LEN = 20;
  public static final int CAUSE_CODE_LEN = 4;
  public static final int IVR_ID_LEN = 4;

  public static final int SRCADDR_TYPE_LEN = 4;
  public static final int SRCADDR_PORT_LEN =4;
  public static final int SRCADDR_ADDR_LEN =15;

  public static final int BOOLFLAG_LEN = 2;
  public static final int CRITERIA_ID_LEN = 4;
  public static final int TESTCALL_FLAG_LEN = 2;
  /**
   * Sum of eight widths: SRCID 2 + DESTID 2 + SLEEID 2 + TIMESTAMP 4 + MINOR_SEQ 2 + MAJOR_SEQ 2 +
   * MSGTYPE 2 + CALL_ID_LEN 2 = 18. Changing any of these widths changes this total as well.
   */
  public static final int MSG_HEADER_LEN = SRCID_LEN + DESTID_LEN + SLEEID_LEN +
      TIMESTAMP + MINOR_SEQ +
      MAJOR_SEQ + MSGTYPE_LEN + CALL_ID_LEN_LEN;
  // Message ID's
  public static final byte ROUTE_CALL           =1;
  public static final byte CONTINUE_PROCESSING  =2;
  public static final byte DROP_CONNECTION      =3;
  public static final byte RELEASE_CALL         =4;
  public static final byte SERVICE_COMPLETE     =5;
  public static final byte CREATE_CONNECTION    =6;
  public static final byte SELECT_ROUTE         =7;
  public static final byte SELECT_IVR           =10;
  public static final byte PLAY_MSG             =11;
  public static final byte PLAY_AND_COLLECT     =12;
  public static final byte IVR_CANCEL           =13;
  public static final byte PLAY_AND_RECORD      =14;
  public static final byte MANAGE_AUDIO         =15;
  public static final byte BILLING_INFO         =16;
  public static final byte START_TIMER          =17;
  public static final byte HOLD_CALL            =18;
  public static final byte RESYNC_CALL          =19;
  public static final byte DIAL_OUT             =22;
  public static final byte CANCEL_ROUTE         =23;

  /**
   * From here on the packet lengths are plain literals rather than sums of the field widths above,
   * so changing a width does not update any of them.
   */
  public static final int EVENT_FILTER_PACK_LEN  = 34;
  public static final int ACK_PACK_LEN  = 36;

  public static final int BASE_ROUTING_INFO_LEN = 344;

  public static final int BASE_ROUTE_CALL_LEN = 1194;
  public static final int BASE_CONTINUE_PROCESSING_LEN = 58;
  public static final int BASE_DROP_CONNECTION_LEN = 46;
  public static final int BASE_RELEASE_CALL_LEN = 50;
  public static final int BASE_SERVICE_COMPLETE_LEN = 46;
  public static final int BASE_CREATE_CONNECTION_LEN = 0;
  public static final int BASE_SELECT_IVR_LEN = 190;

  public static final int BASE_PLAY_MSG_LEN = 50;
  public static final int BASE_PLAY_AND_COLLECT_LEN = 52;
  public static final int BASE_PLAY_AND_RECORD_LEN = 52;
  public static final int LOAD_FACTOR_PACK_LEN = 22;
  public static final int BLOCK_NEW_CALLS_PACK_LEN = 26;
  public static final int BASE_CCMP_ACK_PACK_LEN  =  30;
  public static final int BASE_CCMP_FT_ACK_PACK_LEN  =  32;
  public static final int BASE_SELECT_ROUTE_LEN = 620;
  public static final int BASE_RESYNC_CALL_LEN = 50;
  public static final int BASE_HOLD_CALL_LEN = 46;
  /**
   * Both aliases copy BASE_HOLD_CALL_LEN, so all three are 46 and change together if that value
   * changes.
   */
  public static final int BASE_CANCEL_ROUTE_LEN = BASE_HOLD_CALL_LEN;
  public static final int BASE_IVR_CANCEL_LEN = BASE_HOLD_CALL_LEN ;

  public static final int BASE_MANAGE_AUDIO_LEN =  48;

  public static final int BASE_DEL_HIS_PACK_LEN = 28;
  public static final int BASE_BILLING_INFO_LEN = 52;
  public static final int BASE_START_TIMER_LEN = 50;
  public static final int BASE_REPLAY_ALL_CALLS_PACK_LEN = 14;

}
