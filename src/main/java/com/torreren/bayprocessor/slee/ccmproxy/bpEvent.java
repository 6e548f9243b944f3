/*
 * Plain mutable record of one proxy event, whose public fields other code reads and fills
 * directly. The constructor sets every String field declared before it to "", so these read as
 * empty and not null. Other numeric fields keep Java's zero defaults, and arrays and references
 * stay null. privacyIndicator is the one exception, starting at -1. Nested events, SIP attributes
 * and media server state are held in the fields after the constructor.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import java.io.Serializable;

/**
* Definitions of access method for bpEvent
*/
public class bpEvent implements Serializable
{
	public short msgType;
	public String callId;
	public short callIdLen;
	public boolean eventType;
	public short srcId;
	public short destId;
	public short majSeq;
	public short minSeq;
	public int eventId;
	public int cause;
	public int state;
	public short connId;
	public boolean ivrFlag;
	public short status;
	
	public int statusCode;
	
	public short returnLen;
	public String returnParam;
	
	public String originatingAddress;
	public String redirectingAddress;
	public String targetAddress;
	public String dialledAddress;
	
	public String originatingAddressDisplayName;
	public String redirectingAddressDisplayName;
	public String targetAddressDisplayName;
	public String dialledAddressDisplayName;
	
	public int privacyIndicator;
	
	public int oli;
	
	public int trunkId;
	public String strunkId;
	public String responseData;
	public String cic;
	public String lrn;
	public String chargeNum;
	public int fci;
	public short natureOfCall;
	public int callHash;
	
	public int eventBitSet;
	public int timestamp;
	public int tlvLength;
	public byte[] tlvPacket;
	
	public int reasonCode;
	public String versionNumber;
	public int providerType;
	public int selectiveLoggingIndicator;
	public int eventSpecificAttributeMask;
	public int optionalAttributeMask;
	
	public int typeOfOAddress;
	public int natureOfOAddress;
	public String oBgid;
	public int oBgtype;
	
	public int typeOfDAddress;
	public int natureOfDAddress;
	public String dBgid;
	public int dBgtype;
	
	public int typeOfTAddress;
	public int natureOfTAddress;
	public String tBgid;
	public int tBgtype;
	
	public int typeOfRAddress;
	public int natureOfRAddress;
	public String rBgid;
	public int rBgtype;

	public short optionalAttributeLength;
	public byte[] optionalAttributeBuffer;

	public short oldCCMId;

	public int criteriaId;
	public int testTraceCallFlag;


	public static final int SRCADDR_UNKNOWN = 0x00;
	public static final int SRCADDR_IP = 0x00;
	public static final int SRCADDR_SS7 = 0x00;

    public bpEvent() {

		// Initialize to known
		callId = "";
		returnParam = "";
		originatingAddress = "";
		redirectingAddress = "";
		targetAddress = "";
		dialledAddress = "";
		originatingAddressDisplayName = "";
		redirectingAddressDisplayName = "";
		targetAddressDisplayName = "";
		dialledAddressDisplayName = "";
		strunkId = "";
		responseData = "";
		cic = "";
		lrn = "";
		chargeNum = "";
		versionNumber = "";
		oBgid = "";
		dBgid = "";
		tBgid = "";
		rBgid = "";

		// Other Info
		optionalAttributeBuffer = null;

		// Starts at -1 instead of the default 0; it is the only numeric field the constructor
		// sets.
		privacyIndicator = -1;	

    }

	
	public int srcAddrType;
	public int srcAddrPort;
	/**
	 * Field initializers run before the constructor body, so srcAddr is already empty when
	 * construction finishes, even though it is declared below.
	 */
	public String srcAddr = "";

	public String[] callIdArray;
	public int num_of_events;
	/**
	 * The array and the count are separate public fields; nothing in this class keeps
	 * num_of_events equal to events.length.
	 */
	public bpEvent[] events;
	/**
	 * Package-private, unlike the other fields, so only code in this package can reach it; it is
	 * null until assigned.
	 */
	SIPSpecificAttributes sipAttr;

	/**
	 * -1 lies outside INACTIVE, ACTIVE and STANDBY (0 to 2), so a mode that was never assigned
	 * matches none of them.
	 */
	public int mediaServerMode = -1;
	public String mediaServerEndPoint = null;

	// Media Server resource Modes
	public static final int INACTIVE = 0;	
	public static final int ACTIVE = 1;
	public static final int STANDBY = 2;
}
