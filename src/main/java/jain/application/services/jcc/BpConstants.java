package jain.application.services.jcc;

/**
 * Shared numeric constants. The OP_ATTR_TAG_* and other tag values are single bits, so several can
 * be ORed into one int mask and tested with &.
 */
public class BpConstants {

	/**
	 * Sentinel for "no valid value". It is negative, so it cannot be mistaken for a bit mask or a
	 * count.
	 */
	public final static int BP_INVALID_INT       =  -99;
 	/**
 	 * Declared int, not long. It widens to -99L when compared with a long result.
 	 */
 	public final static int BP_INVALID_LONG      =  -99;
 	public final static String BP_INVALID_STRING  =  "INVALID_STRING";


    // Vendor specific constants
    
	public final static int TAG_BILLING_DATA     =        1;  // Billing Data particular tag
	/**
	 * TAG_BILLING_DATA through TAG_BP_DUMMY_STRING are 1, 2, 4 and 8. These equal JccCall
	 * BILLING_DATA_MASK through BP_DUMMY_STRING_MASK, so either name selects the same parameter.
	 */
	public final static int TAG_BP_DUMMY_INT     =        2;
	public final static int TAG_BP_DUMMY_LONG    =        4;
	public final static int TAG_BP_DUMMY_STRING  =        8;

	// Resource management tags used by JCC which are provided by NAM
	// application
	public final static int OLI = 				     (0x0010|0x0000);     // Originating Line 
	public final static int MERGE_CALL_ID = 		     0x0020;     // Call id information 
	public final static int OP_ATTR_TAG_VXML_URL =               0x0040;
	public final static int ACCOUNT_CODE_MASK = 	             0x0080;     // Account code    
	public final static int OP_ATTR_TAG_CALL_REDIR =	     0x0100;
	public final static int OP_ATTR_TAG_LNP_QUERY_IND = 	     0x0200;
	public final static int OP_ATTR_TAG_CONTEXT_IND =	     0x0400;
	public final static int OP_ATTR_TAG_MEDIA_SESSION_STATUS =   0x0800;
	public final static int OP_ATTR_TAG_ROUTE_INDEX =	     0x1000;

	// TODO:Move these into the Call Processor interface
	public final static int PROVIDER_TYPE_SIP		= 2;
	/**
	 * Provider types are plain codes, not bits, so compare them with ==.
	 */
	public final static int PROVIDER_TYPE_AIN		= 3;
	public final static int PROVIDER_TYPE_MGCP	        = 100;

	// ******************************************************************
	// *************** ******** Start of Demo Media Mask****************
	// ******************************************************************
	
	public final static int BP_MSMODE_SENDONLY         = 0x0001;  // Send Only media session mode
	/**
	 * Media session modes form a separate bit set whose values overlap the tag values above. Test
	 * a mode mask only against BP_MSMODE_* constants.
	 */
	public final static int BP_MSMODE_RECVONLY         = 0x0002;  // Receive Only media session mode
	public final static int BP_MSMODE_SENDRECV         = 0x0004;  // Send Receive media session mode
	public final static int BP_MSMODE_CONFRNCE         = 0x0008;  // Conference media session mode
	public final static int BP_MSMODE_INACTIVE         = 0x0010;  // Inactive media session mode
	public final static int BP_MSMODE_LOOPBACK         = 0x0020;  // Loopback media session mode
	public final static int BP_MSMODE_CONTTEST         = 0x0040;  // Continuity Test-Receive media session mode
	public final static int BP_MSMODE_NETWLOOP         = 0x0080;  // Network Loopback media session mode
	public final static int BP_MSMODE_NETWTEST         = 0x0100;  // Network Test-Xmit media session mode
	public final static int BP_MSMODE_DATA             = 0x0200;  // Data media session mode

	// *** ENDPOINT for media Server ****
	public final static int OP_ATTR_TAG_MEDIA_SERVER_ENDPOINT    = 0x2000;
	public final static int OP_ATTR_TAG_MEDIA_SERVER_MODE        = 0x4000;
	public final static int OP_ATTR_TAG_SSN                      = 0x8000;
	/**
	 * The tags keep doubling past 0x8000, so every new tag must take the next unused bit.
	 */
	public final static int OP_ATTR_TAG_EXT_PARAM_TREATMENT_CODE = 0x10000;

	/**
	 * Treatment codes are consecutive byte codes, not bits, and 0 means none. Passing one of these
	 * byte constants to JccCall.setTreatmentCode binds to the byte overload.
	 */
	public final static byte CALL_TRTMNT_NOT_USED                 =            0;
  public final static byte CALL_TRTMNT_NO_OVRFLW_NO_RET         =            1;
  public final static byte CALL_TRTMNT_OVRFLW                   =            2;
  public final static byte CALL_TRTMNT_OFFHOOKQ_NO_OVRFLW_NO_RET=            3;
  public final static byte CALL_TRTMNT_OFFHOOKQ_OVRFLW          =            4;
  public final static byte CALL_TRTMNT_RINGBACKQ_NO_OVRFLW_NO_RET =          5;
  public final static byte CALL_TRTMNT_RINGBACKQ_OVRFLW         =            6;
  public final static byte CALL_TRTMNT_RET                      =            7;
  public final static byte CALL_TRTMNT_OFFHOOKQ_RET             =            8;
  public final static byte CALL_TRTMNT_RINGBACKQ_RET            =            9;

  public final static int OP_ATTR_TAG_SSP_POINT_CODE            = 0x20000;

	public final static int OP_ATTR_DESTINATION_ADDRESS           = 0x40000;
	public final static int OP_ATTR_SRV_TRANSLATION_SCHEME        = 0x80000;
	public final static int OP_ATTR_SRV_ANSWER_INDICATOR          = 0x100000;
	public final static int OP_ATTR_AMAMEASURE                    = 0x200000;

	public final static int OP_ATTR_TAG_CONN_CALL_ID              = 0x400000;

    //****SIP Optional Attributes******

   public final static int OP_ATTR_TAG_INGRESS_IP  = 0x800000;
   public final static int OP_ATTR_TAG_INGRESS_PORT = 0x1000000;
   public final static int OP_ATTR_TAG_EGRESS_IP = 0x2000000;
   public final static int OP_ATTR_TAG_EGRESS_PORT = 0x4000000;

   /**
    * This is bit 27. Bits up to 0x40000000 are left; 0x80000000 is the int sign bit and would make
    * the tag negative.
    */
   public final static int OP_ATTR_TAG_IVR_ID = 0x8000000;

}
