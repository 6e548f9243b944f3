/*
 * Defines the shared constants of a type-length-value attribute layout for messages: field sizes
 * and offsets, operation codes, attribute type codes, fixed attribute sizes, and the coded values
 * that attributes carry. The offsets place an attribute's type first, then its length, then its
 * value.
 */
package com.torreren.bayprocessor.slee.internalservices;

public interface MMService {

	/**
	 * The offsets follow from the sizes. The type takes 2 from offset 0, so the length starts at 0
	 * + 2 = 2. With a length size of 4, the value starts at 2 + 4 = 6. Changing a size without the
	 * offsets after it breaks that layout.
	 */
	public static final int ATTR_TYPE_SIZE           			= 2;
	public static final int ATTR_LEN_SIZE            			= 4;
	public static final int ATTR_TYPE_OFFSET         			= 0;
	public static final int ATTR_LEN_OFFSET          			= 2;
	public static final int ATTR_VAL_OFFSET          			= 6;
	/**
	 * Attribute type codes 1 to 3 sit below the 11 to 36 range defined further down, so no two
	 * attribute type codes in this interface share a value.
	 */
	public static final int ATTR_OPCODE              			= 1;
	public static final int ATTR_CALLID              			= 2;
	public static final int ATTR_SUBID 			     			= 3;
	public static final int ATTR_OPCODE_SIZE         			= 2;
	public static final int ATTR_SUBID_SIZE          			= 4;

	// MMI Operational codes
	public static final int GET_BASIC_PROFILE_OP_CODE 			= 1;
	/**
	 * Operation codes run from 1 to 6 and reuse values of the attribute type codes: 1 is both
	 * GET_BASIC_PROFILE_OP_CODE and ATTR_OPCODE. An integer therefore only has meaning within its
	 * own field.
	 */
	public static final int SEND_MESSAGE_OP_CODE      			= 2;
	public static final int USER_LOGON_OP_CODE        			= 3;
	public static final int GET_NEXT_MESSAGE_OP_CODE  			= 4;
	public static final int USER_LOGOUT_OP_CODE	      			= 5;
	public static final int MODIFY_PARAM_OP_CODE	    		= 6;

	// MMI Attribute Types
	public static final int ATTR_STATUS              			= 11;
	public static final int ATTR_GREETING_TYPE       			= 12;
	public static final int ATTR_GREETING_URI_TYPE   			= 13;
	public static final int ATTR_GREETING_URI        			= 14;
	public static final int ATTR_MESSAGE_PRIORITY    			= 15;
	public static final int ATTR_MESSAGE_URI_TYPE    			= 16;
	public static final int ATTR_MESSAGE_URI         			= 17;
	public static final int ATTR_CDPN                			= 18;
	public static final int ATTR_PIN                 			= 19;
	public static final int ATTR_LOGIN_STATUS        			= 20;
	public static final int ATTR_TOTAL_MSGS          			= 21;
	public static final int ATTR_RECENT_MSGS         			= 22;
	public static final int ATTR_MESSAGE_STATUS      			= 23;
	public static final int ATTR_MESSAGE_DATE        			= 24;
	public static final int ATTR_MESSAGE_TIME        			= 25;
	public static final int ATTR_MESSAGE_OP          			= 26;
	public static final int ATTR_OP_RESULT           			= 27;
	public static final int ATTR_MESSAGE_CONTENT_STATUS 		= 28;
	public static final int ATTR_NEW_MSGS           			= 29;
	public static final int ATTR_VOICE_MSGS          			= 30;
	public static final int ATTR_MESSAGE_SUBJECT     			= 31;
	public static final int ATTR_MODIFY_OP           			= 32;
	public static final int ATTR_STRING              			= 33;
	public static final int ATTR_INTEGER             			= 34;
	public static final int ATTR_NAME_URI            			= 35;
	public static final int ATTR_CUST_GREETING1_URI  			= 36;

	// MMI Attribute sizes
	public static final int ATTR_STATUS_SIZE         			= 4;
	/**
	 * Every size given is 4, the same as the length field. Types 14, 17, 18, 19, 24, 25, 31, 33,
	 * 35 and 36 have no size constant here, so this interface fixes no value length for them.
	 */
	public static final int ATTR_GREETING_TYPE_SIZE  			= 4;
	public static final int ATTR_GREETING_URI_TYPE_SIZE 		= 4;
	public static final int ATTR_MESSAGE_PRIORITY_SIZE 			= 4;
	public static final int ATTR_MESSAGE_URI_TYPE_SIZE 			= 4;
	public static final int ATTR_LOGIN_STATUS_SIZE   			= 4;
	public static final int ATTR_TOTAL_MSGS_SIZE     			= 4;
	public static final int ATTR_RECENT_MSGS_SIZE    			= 4;
	public static final int ATTR_MESSAGE_STATUS_SIZE 			= 4;
	public static final int ATTR_MESSAGE_OP_SIZE     			= 4;
	public static final int ATTR_OP_RESULT_SIZE      			= 4;
	public static final int ATTR_MESSAGE_CONTENT_STATUS_SIZE 	= 4;
	public static final int ATTR_NEW_MSGS_SIZE       			= 4;
	public static final int ATTR_VOICE_MSGS_SIZE     			= 4;
	public static final int ATTR_MODIFY_OP_SIZE      			= 4;
	public static final int ATTR_INTEGER_SIZE        			= 4;


	// Default values for attributes
	public static final int DEFAULT_INT_VAL  					= 0;
	/**
	 * The string default is the literal NILL, not null or an empty string, so a test for an unset
	 * string value has to compare against this constant.
	 */
	public static final String DEFAULT_STRING_VAL                    = "NILL";

	/**
	 * Success is 1 and failure is 0, so a success test must compare with MMSUCCESS rather than
	 * treat 0 as success.
	 */
	public static final int MMSUCCESS = 1;
	public static final int MMFAILURE = 0;

	// User Profile states
	public static final int STATUS_INACTIVE = 0;
	public static final int STATUS_EXPIRED =  1;
	public static final int STATUS_ACTIVE =   2;

	// Greeting Types
	public static final int GREETING_STANDARD =  1;
	public static final int GREETING_NAMEBASED = 2;
	public static final int GREETING_CUSTOMIZED1 = 3;
	public static final int GREETING_CUSTOMIZED2 = 4;

	// URI types
	public static final int URI_VOICE_MESSAGE_ID =  1;
	/**
	 * URI types start at 1, so 0 is not a valid URI type value.
	 */
	public static final int URI_VOICE_FILE_NFS =    2;
	public static final int URI_TEXT_FILE_NFS =     3;
	public static final int URI_TEXT_STRING =       4;

	// Message Priority
	public static final int PRIORITY_NORMAL =  1;
	public static final int PRIORITY_URGENT =  2;
	public static final int PRIORITY_PRIVATE =  3;

	// Login status results
	public static final int LOGIN_FAILED = 0;
	/**
	 * LOGIN_FIRST_TIME (2) is a result separate from LOGIN_SUCCESS (1), so a check against 1 alone
	 * does not match a first-time login.
	 */
	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_FIRST_TIME = 2;

	// Message status
	public static final int MESSAGE_NULL        = 0;
	/**
	 * Values in these groups overlap: 0 is MESSAGE_NULL, MESSAGE_NOACTION, LOGIN_FAILED and
	 * STATUS_INACTIVE. A value can only be read together with the attribute type it came with.
	 */
	public static final int MESSAGE_RECENT      = 1;
	public static final int MESSAGE_UNREAD      = 2;
	public static final int MESSAGE_READ        = 3;
	public static final int MESSAGE_ANSWERED    = 4;
	public static final int MESSAGE_NOMORE      = 5;

	// Message content status
	public static final int MESSAGE_READABLE 		 = 1;
	public static final int MESSAGE_SUBJECTONLY      = 2;
	public static final int MESSAGE_UNREADABLE       = 3;

	// Message Operation results
	public static final int MESSAGE_NOACTION        = 0;
	public static final int MESSAGE_SAVE            = 1;
	public static final int MESSAGE_DELETE          = 2;
	public static final int MESSAGE_SKIP            = 3;

	// modify parameter option values
	public static final int MODIFY_PASSWD        			= 1;
	public static final int MODIFY_GREETING_TYPE        	= 2;
	public static final int MODIFY_NAME_URI        			= 3;
	public static final int MODIFY_CUST_GREETING1_URI       = 4;




} // end of interface MMService
