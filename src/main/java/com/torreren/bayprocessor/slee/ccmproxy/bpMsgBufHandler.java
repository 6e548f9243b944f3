/*
 * Encodes outgoing call-control requests into fixed-layout byte buffers and decodes incoming
 * messages into bpEvent objects. Each builder first calls prepareHeader to write an 18-byte
 * header. It then appends its body field by field, moving a running offset, and returns that
 * offset as the message length; the caller supplies a buffer large enough for it. Most type-4
 * builders share a preamble of call id, connection id, sub-message type, operation source, flags,
 * provider type and two masks, and end with a TLV block and any pending SIP attributes.
 * depacketize mirrors the header, branches on the message type and recurses for composite
 * messages, which prepareCompositePacket assembles. The static sleeID and traceService are set
 * once through their setters.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import jain.application.services.jcc.JccConnection;
import jain.application.services.jcc.RoutingInfo;

import java.util.ListIterator;

/**
 * Holds only static state and static, package-private methods, so it is used without instances.
 * Every builder except prepareCompositePacket writes into a buffer the caller owns instead of
 * allocating one.
 */
public class bpMsgBufHandler implements bpMessageTypeDef {

	/**
	 * Sender id written into the second header slot of every outgoing message. It stays 0 until
	 * setSleeID is called, so set it before building any packet.
	 */
	static int sleeID=0;
	/**
	 * Shared trace sink. Level-checked traces dereference it only when their level passes, but
	 * some route traces run at every level, so it must be set through setTraceService before the
	 * builders or the parser are used.
	 */
	static TraceService traceService;

	static void setSleeID(int sleeid) {
		sleeID =sleeid;
	}

	/**
	 * Plain assignment with no synchronization; later calls on any thread read whatever was stored
	 * last.
	 */
	static void setTraceService(TraceService traceservice) {
		traceService = traceservice;
	}

	/**
	 * Writes the header at offset 0 and returns 18, the offset where every body starts. The layout
	 * is a 2-byte type, 2-byte sleeID, 2-byte peer id, 2-byte major and minor sequence, 4-byte
	 * timestamp and 4-byte event value. Because it always starts at 0, it cannot place a header
	 * deeper inside a buffer; composite messages get their nested headers from separately built
	 * packets.
	 */
	static int prepareHeader(short msgType, int srcid, int majorSeq, int minorSeq, int eventId, byte[] packet) {   // Packet Header
		int index = 0;
		Utilities.convertIntToByteArray(msgType, packet, index, 2);
		index += 2;
		// The sender id comes from the static field, not a parameter. depacketize reads this same
		// slot into srcId and the next one into destId.
		Utilities.convertIntToByteArray(sleeID, packet, index, 2);
		index += 2;
		Utilities.convertIntToByteArray(srcid, packet, index, 2);
		index += 2;
		Utilities.convertIntToByteArray(majorSeq, packet, index, 2);
		index += 2;
		Utilities.convertIntToByteArray(minorSeq, packet, index, 2);
		index += 2;

		// Seconds since the epoch, narrowed to int, so the 4-byte slot holds whole seconds; for
		// example, 1700000000123 ms becomes 1700000000.
		int timeStamp = (int)(System.currentTimeMillis()/1000);
		Utilities.convertIntToByteArray(timeStamp, packet, index, 4);
		index += 4;
		// Type-4 builders pass call.getEventBitSet() here, while acks and control messages pass 0.
		// depacketize reads the slot back as eventBitSet.
		Utilities.convertIntToByteArray(eventId, packet, index, 4);

		index += 4;

		return index;
	}

    /**
     * Builds a type-53 message with a zeroed peer id and sequences, followed by a 2-byte flag and
     * a 4-byte reason code, giving 18 + 2 + 4 = 24 bytes. It neither validates nor traces, so it
     * works before traceService is set.
     */
    static int preparePacketForBlockNewCalls(boolean flag, int reasonCode, byte[] packet) {
        int index = prepareHeader((short)53, 0, 0, 0, 0, packet);

		// The boolean is widened to a 2-byte 1 for true or 0 for false.
		Utilities.convertIntToByteArray((flag?1:0), packet, index, 2);
        index += 2;

		Utilities.convertIntToByteArray(reasonCode, packet, index, 4);
        index += 4;

		return index;
    }

	/**
	 * Builds a type-51 message: a 2-byte register marker slot, then an event map written by
	 * Utilities.convertToEventMap. Registration needs non-empty eventId, eventType and eventInit
	 * arrays and uses the three-array overload; unregistration needs only a non-empty eventId. The
	 * returned length is fixed at 18 + 2 + 12 = 32 bytes whatever the array sizes, so anything the
	 * map writes past offset 32 lies outside the returned length.
	 */
	static int preparePacketForEventFilter(int[] eventId, boolean[] eventType, boolean[] eventInit, byte[] packet, boolean regFlag) throws bpCreatePacketFailedException {
		int index = prepareHeader((short)51, 0, 0, 0, 0, packet);

		packet[index] = (byte)0;

		// Only the first byte of the 2-byte marker slot is written: 0 when registering, 1 when
		// unregistering. The second byte keeps whatever the caller's buffer held.
		packet[index] = (byte)(regFlag ? 0 : 1);
		index += 2;

		if(regFlag) {
			// The length checks run after the header and marker are already in the buffer, so on
			// failure the buffer holds a partial message. A null array throws NullPointerException
			// instead of the packet exception.
			if(eventId.length == 0 || eventType.length == 0 || eventInit.length == 0) {
				// Every trace in this class is guarded by comparing its level with
				// TraceServiceImpl.getCurrentLevel(). Level-0 traces like this one are produced
				// only when the current level is 0 or lower.
				if (0>= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForEventFilter()", "Invalid input parmaeters (eventId or eventType)");
				throw new bpCreatePacketFailedException();
			}

			// The three arrays are handed to the helper as parallel lists of id, type flag and
			// init flag. This method checks only that none of them is empty, not that their
			// lengths agree.
			Utilities.convertToEventMap(eventId, eventType, eventInit, packet, index);
		} else {
			if(eventId.length == 0) {
				if (0>= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForEventFilter()", "Invalid input parmaeters (eventId)");
				throw new bpCreatePacketFailedException();
			}

			// Unregistration sends event ids only, through the single-array overload.
			Utilities.convertToEventMap(eventId, packet, index);
		}

		// Three 4-byte words are skipped as one 12-byte region, whichever overload filled it.
		index += 4;
		index += 4;
		index += 4;

		return index;
	}

	/**
	 * Builds a type-52 message holding only a 2-byte load factor after the zeroed header,
	 * returning 20. Like the block-calls message, it neither validates nor traces.
	 */
	static int preparePacketForLoadFactor(int loadfactor, byte[] packet) {
		int index = prepareHeader((short)52, 0, 0, 0, 0, packet);

		Utilities.convertIntToByteArray(loadfactor, packet, index, 2);
		index += 2;

		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 6. Unlike the other call builders, it puts the
	 * call's TLV block right after the header, with the preamble after it. Then come originating,
	 * routed, target and redirect addresses in 128-byte slots and an optional request buffer.
	 * callId and the first three addresses must be non-empty, or bpCreatePacketFailedException is
	 * thrown after earlier fields are written. Without TLV, request or SIP attributes the length
	 * is 18 + 2 + 2 + callIdLength + 8 + 512 + 4, e.g. 556 for a 10-byte call id.
	 */
	static int preparePacketForCreateConnection(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, String tgtAddress, String originatingAddress, String routedAddress, String redirectAddress, byte[] packet, int opSource, int requestLen, byte[] requestBuffer, boolean requestSent, JccCallImpl call) throws bpCreatePacketFailedException {

		// The header's event slot receives the call's event bit set rather than a single event id.
		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber, call.getEventBitSet(), packet);
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForCreateConnection()", "MsgType = 4 SubMsgType = 6");

		// The 2-byte length comes from getTLVPacketLength, while the copy loop uses the array's
		// own length. The two must agree for a reader to find the fields after the TLV block.
		Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
		index += 2;
		if (call.getTLVPacketLength() > 0) {
			// This builder and preparePacketForBillingInfo take the block with getTLVPacket; the
			// other call builders use popTLVPacket.
			byte[] tlvPacket = call.getTLVPacket();
			for (int a =0; a<tlvPacket.length; a++) {
				packet[index + a] = tlvPacket[a];
			}
			index+= tlvPacket.length;
		}

		// callIdLength, not callId.length(), sets both the written length and how far index moves,
		// so the caller keeps the two consistent. The emptiness check runs only after this length
		// is already in the buffer.
		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForCreateConnection()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		Utilities.convertIntToByteArray(0, packet, index, 2); // connection Id
		index += 2;

		Utilities.convertIntToByteArray(6, packet, index, 2);  // SubMsgType
		index += 2;

		// A fixed 2-byte zero sits between the sub-message type and the operation source in every
		// type-4 preamble in this class.
		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);
		index += 2;

		// Each address occupies a fixed 128-byte slot, so the next field always starts 128 bytes
		// further on whatever the string length. Only the originating, routed and target addresses
		// are checked for emptiness.
		if(originatingAddress.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForCreateConnection()", "Create Packet Failed (invalid originating address)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(originatingAddress, packet, index, 128);
		index += 128;

		if(routedAddress.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForCreateConnection()", "Create Packet Failed (invalid originalCalled address)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(routedAddress, packet, index, 128);
		index += 128;

		if(tgtAddress.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForCreateConnection()", "Create Packet Failed (invalid target address)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(tgtAddress, packet, index, 128);
		index += 128;

		// redirectAddress has no emptiness check, so an empty redirect still receives its full
		// 128-byte slot.
		Utilities.convertStringToByteArray(redirectAddress, packet, index, 128);
		index += 128;

		// When the request has not been sent yet, a 4-byte length and requestLen bytes of
		// requestBuffer follow; for requestLen 50, index moves 54. Otherwise only a zero length is
		// written. requestBuffer must hold at least requestLen bytes.
		if (!requestSent) {
			Utilities.convertIntToByteArray(requestLen, packet, index, 4);  // request length
			index += 4;

			for(int a = 0; a < requestLen; a++)
				packet[index + a] = requestBuffer[a]; // request buffer

			index += requestLen;
		} else {
			Utilities.convertIntToByteArray(0, packet, index, 4);  // request length
			index += 4;
		}
		// Pending SIP attributes are appended last and cleared from the call, so they travel with
		// this message only.
		index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 1. It carries three 190-byte address blocks, a
	 * 344-byte primary route, numOfExtraRoutes more 344-byte routes, a 190-byte outpulse slot,
	 * billing fields, timers, the TLV block and pending SIP attributes. Only callId is validated;
	 * the address and route objects are dereferenced directly. With no extra routes, TLV or SIP
	 * attributes the length is 1194 plus callIdLength, e.g. 1204 for a 10-byte call id, and each
	 * extra route adds 344.
	 */
	static int preparePacketForRouteCall(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, RoutingInfo routingInfo, int numOfExtraRoutes, RoutingInfo[] extraTargets, Address originatingAddress, Address originalCalledAddress, Address redirectingAddress, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber, call.getEventBitSet(), packet);
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForRouteCall()", "MsgType = 4 SubMsgType = 1");

		// CALL ID
		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);  // callIdLength
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForRouteCall()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);  // call id
		index += callIdLength;

		Utilities.convertIntToByteArray(0, packet, index, 2);   // connection Id not known for this message
		index += 2;

		Utilities.convertIntToByteArray(1, packet, index, 2);   // SubMsg Type
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);  // operation source
		index += 2;
		
		// FLAG INFORMATION
		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);
		index += 4;

		// PROVIDER TYPE
		int providerType=0;
		// If reading the provider type from connection 0 fails, including when that connection is
		// missing, the exception is caught and printed and the slot carries 0.
		// preparePacketForReleaseCall and preparePacketForCancelRoute fall back to 2 instead.
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) { e.printStackTrace(); }

		Utilities.convertIntToByteArray(providerType, packet, index, 4);
		index += 4;

		// OPERATION SPECIFIC BIT MASK
		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);
		index += 4;

		// OPERATION ATTRIBUTE BIT MASK
		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);
		index += 4;

		// Originating Address
		Utilities.convertStringToByteArray(originatingAddress.getValue(), packet, index, 128);
		// The value fills the first 128 bytes of a 190-byte address block, followed by 4 type, 4
		// nature, 10 bgid, 4 bgtype and 40 display-name bytes. The original called and redirecting
		// blocks repeat this layout, and depacketize reads incoming addresses the same way.
		index += 128;
		Utilities.convertIntToByteArray(originatingAddress.getTypeOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertIntToByteArray(originatingAddress.getNatureOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(originatingAddress.getBgid(), packet, index, 10);
		index += 10;
		Utilities.convertIntToByteArray(originatingAddress.getBgtype(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(originatingAddress.getDisplayName(), packet, index, 40);
		index += 40;

		// Original called Address
		Utilities.convertStringToByteArray(originalCalledAddress.getValue(), packet, index, 128);
		index += 128;
		Utilities.convertIntToByteArray(originalCalledAddress.getTypeOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertIntToByteArray(originalCalledAddress.getNatureOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(originalCalledAddress.getBgid(), packet, index, 10);
		index += 10;
		Utilities.convertIntToByteArray(originalCalledAddress.getBgtype(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(originalCalledAddress.getDisplayName(), packet, index, 40);
		index += 40;

		// Redirecting Address
		Utilities.convertStringToByteArray(redirectingAddress.getValue(), packet, index, 128);
		index += 128;
		Utilities.convertIntToByteArray(redirectingAddress.getTypeOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertIntToByteArray(redirectingAddress.getNatureOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(redirectingAddress.getBgid(), packet, index, 10);
		index += 10;
		Utilities.convertIntToByteArray(redirectingAddress.getBgtype(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(redirectingAddress.getDisplayName(), packet, index, 40);
		index += 40;

		// The primary route block is 344 bytes: a 4-byte mask, 190 bytes laid out like an address
		// block, three 40-byte trunk groups and three 10-byte CICs. Each extra route below uses
		// the same layout.
		Utilities.convertIntToByteArray(routingInfo.getRoutingInfoBitMask(), packet, index, 4);
		index += 4;

		Utilities.convertStringToByteArray(routingInfo.getAddress(), packet, index, 128);
		index += 128;

		Utilities.convertIntToByteArray(routingInfo.getTypeofAddress(), packet, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(routingInfo.getNatureOfAddress(), packet, index, 4);
		index += 4;

		Utilities.convertStringToByteArray(routingInfo.getBgid(), packet, index, 10);
		index += 10;

		Utilities.convertIntToByteArray(routingInfo.getBgtype(), packet, index, 4);
		index += 4;

		Utilities.convertStringToByteArray(routingInfo.getDisplayName(), packet, index, 40);
		index += 40;

		Utilities.convertStringToByteArray(routingInfo.getPrimaryTrunkGroup(), packet, index, 40);
		index += 40;
		Utilities.convertStringToByteArray(routingInfo.getFirstAlternateTrunkGroup(), packet, index, 40);
		index += 40;
		Utilities.convertStringToByteArray(routingInfo.getSecondAlternateTrunkGroup(), packet, index, 40);
		index += 40;

		Utilities.convertStringToByteArray(routingInfo.getPrimaryCIC(), packet, index, 10);
		index += 10;
		Utilities.convertStringToByteArray(routingInfo.getFirstAlternateCIC(), packet, index, 10);
		index += 10;
		Utilities.convertStringToByteArray(routingInfo.getSecondAlternateCIC(), packet, index, 10);
		index += 10;

		// The count comes before the routes so a reader knows how many 344-byte blocks follow.
		// extraTargets must hold at least numOfExtraRoutes entries, and a count of 0 writes none;
		// for two extra routes, index moves 4 + 688 bytes.
		Utilities.convertIntToByteArray(numOfExtraRoutes, packet, index, 4);
		index += 4;

		for (int idx = 0; idx<numOfExtraRoutes; idx++) {
			Utilities.convertIntToByteArray(extraTargets[idx].getRoutingInfoBitMask(), packet, index, 4);
			index += 4;

			Utilities.convertStringToByteArray(extraTargets[idx].getAddress(), packet, index, 128);
			index += 128;

			Utilities.convertIntToByteArray(extraTargets[idx].getTypeofAddress(), packet, index, 4);
			index += 4;

			Utilities.convertIntToByteArray(extraTargets[idx].getNatureOfAddress(), packet, index, 4);
			index += 4;

			Utilities.convertStringToByteArray(extraTargets[idx].getBgid(), packet, index, 10);
			index += 10;

			Utilities.convertIntToByteArray(extraTargets[idx].getBgtype(), packet, index, 4);
			index += 4;

			Utilities.convertStringToByteArray(extraTargets[idx].getDisplayName(), packet, index, 40);
			index += 40;

			Utilities.convertStringToByteArray(extraTargets[idx].getPrimaryTrunkGroup(), packet, index, 40);
			index += 40;
			Utilities.convertStringToByteArray(extraTargets[idx].getFirstAlternateTrunkGroup(), packet, index, 40);
			index += 40;
			Utilities.convertStringToByteArray(extraTargets[idx].getSecondAlternateTrunkGroup(), packet, index, 40);
			index += 40;

			Utilities.convertStringToByteArray(extraTargets[idx].getPrimaryCIC(), packet, index, 10);
			index += 10;
			Utilities.convertStringToByteArray(extraTargets[idx].getFirstAlternateCIC(), packet, index, 10);
			index += 10;
			Utilities.convertStringToByteArray(extraTargets[idx].getSecondAlternateCIC(), packet, index, 10);
			index += 10;
		}

		Utilities.convertIntToByteArray(call._privacyFlag, packet, index, 4);
		index += 4;

        // for outpulse number
        Address outpulse = (Address)routingInfo.getOutpulseNumber();
        // The outpulse slot is 190 bytes whether or not it is filled, which keeps the fields after
        // it at fixed offsets. For a null outpulse number the else branch skips exactly those 190
        // bytes without writing, leaving them as the buffer held them.
        if(outpulse != null) {
            Utilities.convertStringToByteArray(outpulse.getValue(), packet, index, 128);
            index += 128;

            Utilities.convertIntToByteArray(outpulse.getTypeOfAddress(), packet, index, 4);
            index += 4;

            Utilities.convertIntToByteArray(outpulse.getNatureOfAddress(), packet, index, 4);
            index += 4;

            Utilities.convertStringToByteArray(outpulse.getBgid(), packet, index, 10);
            index += 10;

            Utilities.convertIntToByteArray(outpulse.getBgtype(), packet, index, 4);
            index += 4;

            Utilities.convertStringToByteArray(outpulse.getDisplayName(), packet, index, 40);
            index += 40;

            // This trace and the two below it run at every trace level, without the usual level
            // check.
            traceService.trace(0, -1, "bpCCMP.java", "preparePacketForRouteCall()", "outpulse.address = " +outpulse.getValue()+
            "outpulse.addressType = "+outpulse.getTypeOfAddress()+ "outpulse.addressNature = "+outpulse.getNatureOfAddress()+
            "outpulse.BGID = "+outpulse.getBgid()+"outpulse.BGTYPE = "+outpulse.getBgtype()+"outpulse.DISPLAYNAME ="+outpulse.getDisplayName());
        } else {
            index += 190;
        }

        // The AMA SLP id and the overflow billing indicator take 10 bytes each, after the outpulse
        // slot.
        Utilities.convertStringToByteArray(routingInfo.getAMASlpId(),packet,index, 10);
        index += 10;
        Utilities.convertStringToByteArray(routingInfo.getOverflowBillingIndicator(),packet, index, 10); 
        index += 10;
        traceService.trace(0, -1, "bpMsgBufHandler.java", "preparePacketForRouteCall()", "AMASlpId = "+routingInfo.getAMASlpId()+
        "OverflowBillingIndicator = " + routingInfo.getOverflowBillingIndicator());

		// The no-answer timer and DNIS come from the call here. preparePacketForContinueProcessing
		// and preparePacketForSelectRoute take the timer as an argument instead.
		Utilities.convertIntToByteArray(call.getNoAnswerTimerValue(), packet, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(call.getDNIS(), packet, index, 4);
		index += 4;

        traceService.trace(0, -1, "bpCCMP.java", "preparePacketForRouteCall()", "calltransfermode: " + Integer.toString(call.getCallTransferMode()) + " offset " + Integer.toString(index));
        // Call transfer mode is written only by this builder, as 4 bytes, just before the RTP
        // tunneling indicator.
        Utilities.convertIntToByteArray(call.getCallTransferMode(), packet, index, 4);
            index += 4;

        Utilities.convertIntToByteArray(call.getRTPTunnelingIndicator(), packet, index, 4);
        index += 4;

		// The TLV length is read from the call before popTLVPacket is called for the bytes; a
		// length of 0 writes just these two bytes.
		Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
		index += 2;
		if (call.getTLVPacketLength() > 0) {
			byte[] tlvPacket = call.popTLVPacket();
			for (int a =0; a<tlvPacket.length; a++) {
				packet[index + a] = tlvPacket[a];
			}
			index+= tlvPacket.length;
		}

		index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 22, laid out like the route-call request with
	 * these differences: the flag slot is forced to 0 and the provider type is fixed at 2 without
	 * consulting a connection. There are no extra routes, no outpulse or billing fields, and no
	 * transfer-mode or RTP fields. Only callId is validated. Without TLV or SIP attributes the
	 * length is 972 plus callIdLength, e.g. 982 for a 10-byte call id.
	 */
	static int preparePacketForDialout(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, RoutingInfo routingInfo, Address originatingAddress, Address originalCalledAddress, Address redirectingAddress, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber, call.getEventBitSet(), packet);
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForDialout()", "MsgType = 4 SubMsgType = 22");

		// CALL ID
		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);  // callIdLength
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForDialout()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);  // call id
		index += callIdLength;

		Utilities.convertIntToByteArray(0, packet, index, 2);   // connection Id not known for this message
		index += 2;

		Utilities.convertIntToByteArray(22, packet, index, 2);   // SubMsg Type
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);  // operation source
		index += 2;

		// FLAG INFORMATION
		Utilities.convertIntToByteArray(0, packet, index, 4);
		index += 4;

		// PROVIDER TYPE
		int providerType=2;	// bydefault sip

		// Dialout always sends provider type 2, whatever connections the call has.
		Utilities.convertIntToByteArray(providerType, packet, index, 4);
		index += 4;

		// OPERATION SPECIFIC BIT MASK
		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);
		index += 4;

		// OPERATION ATTRIBUTE BIT MASK
		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);
		index += 4;

		// Originating Address
		Utilities.convertStringToByteArray(originatingAddress.getValue(), packet, index, 128);
		index += 128;
		Utilities.convertIntToByteArray(originatingAddress.getTypeOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertIntToByteArray(originatingAddress.getNatureOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(originatingAddress.getBgid(), packet, index, 10);
		index += 10;
		Utilities.convertIntToByteArray(originatingAddress.getBgtype(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(originatingAddress.getDisplayName(), packet, index, 40);
		index += 40;

		// Original called Address
		Utilities.convertStringToByteArray(originalCalledAddress.getValue(), packet, index, 128);
		index += 128;
		Utilities.convertIntToByteArray(originalCalledAddress.getTypeOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertIntToByteArray(originalCalledAddress.getNatureOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(originalCalledAddress.getBgid(), packet, index, 10);
		index += 10;
		Utilities.convertIntToByteArray(originalCalledAddress.getBgtype(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(originalCalledAddress.getDisplayName(), packet, index, 40);
		index += 40;

		// Redirecting Address
		Utilities.convertStringToByteArray(redirectingAddress.getValue(), packet, index, 128);
		index += 128;
		Utilities.convertIntToByteArray(redirectingAddress.getTypeOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertIntToByteArray(redirectingAddress.getNatureOfAddress(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(redirectingAddress.getBgid(), packet, index, 10);
		index += 10;
		Utilities.convertIntToByteArray(redirectingAddress.getBgtype(), packet, index, 4);
		index += 4;
		Utilities.convertStringToByteArray(redirectingAddress.getDisplayName(), packet, index, 40);
		index += 40;

		Utilities.convertIntToByteArray(routingInfo.getRoutingInfoBitMask(), packet, index, 4);
		index += 4;

		Utilities.convertStringToByteArray(routingInfo.getAddress(), packet, index, 128);
		index += 128;

		Utilities.convertIntToByteArray(routingInfo.getTypeofAddress(), packet, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(routingInfo.getNatureOfAddress(), packet, index, 4);
		index += 4;

		Utilities.convertStringToByteArray(routingInfo.getBgid(), packet, index, 10);
		index += 10;

		Utilities.convertIntToByteArray(routingInfo.getBgtype(), packet, index, 4);
		index += 4;

		Utilities.convertStringToByteArray(routingInfo.getDisplayName(), packet, index, 40);
		index += 40;

		Utilities.convertStringToByteArray(routingInfo.getPrimaryTrunkGroup(), packet, index, 40);
		index += 40;
		Utilities.convertStringToByteArray(routingInfo.getFirstAlternateTrunkGroup(), packet, index, 40);
		index += 40;
		Utilities.convertStringToByteArray(routingInfo.getSecondAlternateTrunkGroup(), packet, index, 40);
		index += 40;

		Utilities.convertStringToByteArray(routingInfo.getPrimaryCIC(), packet, index, 10);
		index += 10;
		Utilities.convertStringToByteArray(routingInfo.getFirstAlternateCIC(), packet, index, 10);
		index += 10;
		Utilities.convertStringToByteArray(routingInfo.getSecondAlternateCIC(), packet, index, 10);
		index += 10;

		// Privacy flag, no-answer timer and DNIS follow the single route directly, 4 bytes each.
		Utilities.convertIntToByteArray(call._privacyFlag, packet, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(call.getNoAnswerTimerValue(), packet, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(call.getDNIS(), packet, index, 4);
		index += 4;

		// As in every builder that ends with a TLV block, the 2-byte length comes first and the
		// bytes follow only when it is positive.
		Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
		index += 2;
		if (call.getTLVPacketLength() > 0) {
			byte[] tlvPacket = call.popTLVPacket();
			for (int a =0; a<tlvPacket.length; a++) {
				packet[index + a] = tlvPacket[a];
			}
			index+= tlvPacket.length;
		}

		index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 4. Its only body field after the common
	 * preamble is a 4-byte cause code, followed by the TLV block and SIP attributes. Without TLV
	 * or SIP attributes the length is 50 plus callIdLength.
	 */
	static int preparePacketForReleaseCall(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, byte[] packet, int opSource, int causeCode, JccCallImpl call) throws bpCreatePacketFailedException {
		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber,  call.getEventBitSet(), packet);
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForReleaseCall()", "MsgType = 4 SubMsgType = 4" +
				" Cause Code = "+ causeCode);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);	// length of callId
		index += 2;

		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForReleaseCall()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);	// callId
		index += callIdLength;

		Utilities.convertIntToByteArray(0, packet, index, 2); // connection id not known for this op
		index += 2;

		Utilities.convertIntToByteArray(4, packet, index, 2); // SubMsgType
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		// FLAG INFORMATION
		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);
		index += 4;

		// PROVIDER TYPE
		int providerType=2;	// bydefault SIP
		// Provider type starts at 2 and changes only when connection 0 can be read. If
		// getConnection throws or returns null, the failure inside the try is traced and 2 is
		// kept.
		JccConnection conn = null;
		try {
			conn = call.getConnection(0);
			providerType = conn.getProviderType();
		} catch(Exception e) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpMsgBufHandler.java", Thread.currentThread().getName() +  "preparePacketForReleaseCall()", "Connection(0) is null. Taking provider type SIP as default.");
		}

		Utilities.convertIntToByteArray(providerType, packet, index, 4);
		index += 4;

		// OPERATION SPECIFIC BIT MASK
		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);
		index += 4;

		// OPERATION ATTRIBUTE BIT MASK
		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);
		index += 4;

		// The cause code is written as given in 4 bytes, with no range check.
		Utilities.convertIntToByteArray(causeCode, packet, index, 4);
		index += 4;

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

				index = addSipSpecificAttr(call, packet, index);
		return index;   // no payload is required.
	}

	/**
	 * Builds a type-4 request with sub-message type 5 from constants: flag slot 1, provider type 0
	 * and both masks 0, closed by a 2-byte zero. It reads neither the call's TLV block nor its SIP
	 * attributes, so pending ones stay on the call for the next message. Its length is 46 plus
	 * callIdLength.
	 */
	static int preparePacketForServiceComplete(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber, call.getEventBitSet(), packet);
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() + "preparePacketForServiceComplete()", "MsgType = 4 SubMsgType = 5");

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);	// length of callId
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForAck()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);	// callId
		index += callIdLength;

		Utilities.convertIntToByteArray(0, packet, index, 2); // connection id not known for this op
		index += 2;

		Utilities.convertIntToByteArray(5, packet, index, 2); // SubMsgType
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		// The flag slot holds the constant 1 rather than the call's last operation flag.
		Utilities.convertIntToByteArray(1, packet, index, 4);
		index += 4;

		int providerType=0;	// NONE
		Utilities.convertIntToByteArray(providerType, packet, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(0, packet, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(0, packet, index, 4);
		index += 4;


        // This 2-byte zero sits where other builders put the TLV length, and no TLV bytes follow
        // it.
        Utilities.convertIntToByteArray(0, packet, index, 2);
        index += 2;

		return index;   // no payload is required.
	}

	/**
	 * Builds a type-4 request with sub-message type 2 for connection connId, adding the no-answer
	 * timer, DNIS and RTP tunneling indicator after the common preamble. callId must be non-empty
	 * and connId non-negative; connId 0 passes. Without TLV or SIP attributes the length is 58
	 * plus callIdLength.
	 */
	static int preparePacketForContinueProcessing(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, byte[] packet, int opSource, int noAnswerTimer, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForContinueProcessing()", "MsgType = 4 SubMsgType = 2");
		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber, call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForAck()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		// connId is checked only after the call id bytes are written. -1 fails, while 0 and
		// positive ids are accepted and written as 2 bytes.
		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForAck()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(2, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);   // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) { e.printStackTrace(); }
		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);    // optional operation attributes
		index += 4;

		// The timer comes from the argument, then DNIS and the RTP tunneling indicator from the
		// call, 4 bytes each.
		Utilities.convertIntToByteArray(noAnswerTimer, packet, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(call.getDNIS(), packet, index, 4);
		index += 4;

                Utilities.convertIntToByteArray(call.getRTPTunnelingIndicator(), packet, index, 4);
                index += 4;

		Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
		index += 2;
		if (call.getTLVPacketLength() > 0) {
			byte[] tlvPacket = call.popTLVPacket();
			for (int a =0; a<tlvPacket.length; a++) {
				packet[index + a] = tlvPacket[a];
			}
			index+= tlvPacket.length;
		}

		index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 3 for connection connId, with no body beyond
	 * the preamble, TLV block and SIP attributes. Validation matches
	 * preparePacketForContinueProcessing. Without TLV or SIP attributes the length is 46 plus
	 * callIdLength.
	 */
	static int preparePacketForDropConnection(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForDropConnection()", "MsgType = 4 SubMsgType = 3");

		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber, call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForAck()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForAck()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(3, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);   // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) { e.printStackTrace(); }
		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);    // optional operation attributes
		index += 4;

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

				index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 11: after the preamble come msgSpec with a
	 * 2-byte length prefix and a 2-byte language code. msgSpecLength sets both the prefix and the
	 * advance, so it must match the bytes of msgSpec meant to be sent; an empty msgSpec is not
	 * rejected. For msgSpecLength 20 and a 10-byte call id, the length without TLV or SIP
	 * attributes is 44 + 10 + 2 + 20 + 2 + 2 = 80.
	 */
	static int preparePacketForPlayMsg(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, int msgSpecLength, String msgSpec, int langCode, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForPlayMsg()", "MsgType = 4 SubMsgType = 11");

		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber, call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForPlayMsg()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForPlayMsg()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(11, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);   // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) { e.printStackTrace(); }
		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);    // optional operation attributes
		index += 4;

		Utilities.convertIntToByteArray(msgSpecLength, packet, index, 2);
		index += 2;

		Utilities.convertStringToByteArray(msgSpec, packet, index, msgSpecLength);
		index += msgSpecLength;

		Utilities.convertIntToByteArray(langCode, packet, index, 2);
		index += 2;

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

				index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Uses the play-message layout with sub-message type 12, plus a length-prefixed collectSpec
	 * between msgSpec and the language code; neither spec is checked for emptiness. For a 10-byte
	 * call id, a 20-byte message spec and a 6-byte collect spec, the length without TLV or SIP
	 * attributes is 44 + 10 + 22 + 8 + 2 + 2 = 88.
	 */
	static int preparePacketForPlayAndCollect(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, int msgSpecLength, String msgSpec, int collectSpecLength, String collectSpec, int langCode, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForPlayAndCollect()", "MsgType = 4 SubMsgType = 12");

		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber, call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForPlayAndCollect()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel()) traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForPlayAndCollect()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(12, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);   // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) { e.printStackTrace(); }
		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);    // optional operation attributes
		index += 4;

		Utilities.convertIntToByteArray(msgSpecLength, packet, index, 2);
		index += 2;

		Utilities.convertStringToByteArray(msgSpec, packet, index, msgSpecLength);
		index += msgSpecLength;

		Utilities.convertIntToByteArray(collectSpecLength, packet, index, 2);
		index += 2;

		Utilities.convertStringToByteArray(collectSpec, packet, index, collectSpecLength);
		index += collectSpecLength;

		Utilities.convertIntToByteArray(langCode, packet, index, 2);
		index += 2;

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

				index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Mirrors the play-and-collect layout with sub-message type 14, carrying a length-prefixed
	 * recordSpec where that request has the collect spec.
	 */
	static int preparePacketForPlayAndRecord(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, int msgSpecLength, String msgSpec, int recordSpecLength, String recordSpec, int langCode, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForPlayMsg()", "MsgType = 4 SubMsgType = 14");
		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber, call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForPlayAndCollect()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForPlayMsg()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(14, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);   // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) { e.printStackTrace(); }
		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);    // optional operation attributes
		index += 4;

		Utilities.convertIntToByteArray(msgSpecLength, packet, index, 2);
		index += 2;

		Utilities.convertStringToByteArray(msgSpec, packet, index, msgSpecLength);
		index += msgSpecLength;

		Utilities.convertIntToByteArray(recordSpecLength, packet, index, 2);
		index += 2;

		Utilities.convertStringToByteArray(recordSpec, packet, index, recordSpecLength);
		index += recordSpecLength;

		Utilities.convertIntToByteArray(langCode, packet, index, 2);
		index += 2;


                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

				index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 13 for connection connId, with no body beyond
	 * the preamble, TLV block and SIP attributes. It has the same base length as the
	 * drop-connection request, 46 plus callIdLength.
	 */
	static int preparePacketForIvrCancel(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForIvrCancel()", "MsgType = 4 SubMsgType = 13");

		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber, call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForIvrCancel()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForIvrCancel()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(13, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);  // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) { e.printStackTrace(); }
		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);    // optional operation attributes
		index += 4;


                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

				index = addSipSpecificAttr(call, packet, index);
		return index;	// no payload
	}

	/**
	 * Builds a type-4 request with sub-message type 15 that carries maString after a 2-byte
	 * length. The length is taken from maString.length() on entry, so a null string throws
	 * NullPointerException before any trace. For a 10-byte call id and a 12-character string, the
	 * length without TLV or SIP attributes is 44 + 10 + 2 + 12 + 2 = 70.
	 */
	static int preparePacketForManageAudio(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, String maString, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		int maStringLength = maString.length();

		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForManageAudio()", "MsgType = 4 SubMsgType = 15");

		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber, call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForManageAudio()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForManageAudio()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(15, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);  // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) { e.printStackTrace(); }

		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);    // optional operation attributes
		index += 4;

		Utilities.convertIntToByteArray(maStringLength, packet, index, 2);
		index += 2;

		// The zero length is already in the buffer when an empty string is rejected here.
		if(maString.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForManageAudio()", "Create Packet Failed (invalid MA String)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(maString, packet, index, maStringLength);
		index += maStringLength;

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

				index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 10, connection id fixed at 0. After the
	 * preamble come a 128-byte announcement set, the no-answer timer, the charge flag, the RTP
	 * tunneling indicator and an IVR id. Only callId is validated. Without TLV or SIP attributes
	 * the length is 44 + callIdLength + 128 + 16 + 2, i.e. 190 plus callIdLength.
	 */
	static int preparePacketForSelectIVR(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, String annSet, byte[] packet, int opSource, int chargeFlag, int noAnswerTimer, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForSelectIVR()", "MsgType = 4 SubMsgType = 10");

		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForSelectIVR()", "annSet = "+ annSet);

		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber,call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForAck()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		Utilities.convertIntToByteArray(0, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(10, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);   // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) {e.printStackTrace(); }

		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);    // optional operation attributes
		index += 4;

		// annSet gets a fixed 128-byte slot, like an address.
		Utilities.convertStringToByteArray(annSet, packet, index, 128);
		index += 128;

		Utilities.convertIntToByteArray(noAnswerTimer, packet, index, 4);
		index += 4;

		// The timer is written before the charge flag, the reverse of the parameter order.
		Utilities.convertIntToByteArray(chargeFlag, packet, index, 4);
		index += 4;

                Utilities.convertIntToByteArray(call.getRTPTunnelingIndicator(), packet, index, 4);
                index += 4;

		// The IVR id starts at -1 and keeps it if the dispatcher lookup, the controller for this
		// call or getIvrId throws, so a reader gets -1 whenever no id could be read.
		int iTmpIvrId = -1;
		try {
			iTmpIvrId=call.dispatcher.getServiceExecutionController(call.callId).getIvrId();
		} catch(Exception e) {
			e.printStackTrace();
		}
		Utilities.convertIntToByteArray(iTmpIvrId, packet, index, 4);
		index += 4;

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

				index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 16, carrying a 4-byte billing mask and a
	 * request buffer. requestBuffer must hold at least requestLen bytes. For a 10-byte call id and
	 * requestLen 30, the length without TLV or SIP attributes is 44 + 10 + 4 + 2 + 30 + 2 = 92.
	 */
	static int preparePacketForBillingInfo(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int billingMsgMask, int requestLen, byte[] requestBuffer, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForBillingInfo()", "MsgType = 4 SubMsgType = 16");

		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber,call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForBillingInfo()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		Utilities.convertIntToByteArray(0, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(16, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);  // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) { e.printStackTrace(); }

		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);    // optional operation attributes
		index += 4;

		Utilities.convertIntToByteArray(billingMsgMask, packet, index, 4);
		index += 4;

		// The request length is 2 bytes here, against 4 bytes in the create-connection request.
		Utilities.convertIntToByteArray(requestLen, packet, index, 2);
		index += 2;

		for(int a = 0; a < requestLen; a++)
			packet[index + a] = requestBuffer[a];

		index += requestLen;

		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForBillingInfo()", "Total PayLoad length = " + requestLen);

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0)
				{
					// the TLV packet is read without removing it from the call
     				byte[] tlvPacket = call.getTLVPacket(); 
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

		// The logged length is taken before the SIP attributes are appended, so it can be smaller
		// than the value returned.
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForBillingInfo()", "Total Billing length = " + index);
		index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Builds a short type-3 acknowledgement: the header with event slot 0, the call id with its
	 * 2-byte length, and a 2-byte status. Any non-zero status is sent as 1, so -2 and 7 both
	 * become 1 and the reader sees only 0 or 1. Its length is 22 plus callIdLength, and it touches
	 * no call state.
	 */
	static int preparePacketForAck(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int status, byte[] packet) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForAck()", "MsgType = 3 Status = "+ status);
		int index = prepareHeader((short)3, iCCMId, majorSequenceNumber, minorSequenceNumber,0, packet);
		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			// This failure is traced at level 5, so it is produced whenever the current level is 5
			// or lower, unlike the level-0 traces that need a level of 0 or lower.
			if (5>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForAck()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(status != 0)
			status = 1;

		Utilities.convertIntToByteArray(status, packet, index, 2);
		index += 2;
		return index;
	}

	/**
	 * Builds a type-101 acknowledgement carrying the call id, connection id, acknowledged
	 * sub-message type, a 4-byte event id and a 2-byte status. Unlike preparePacketForAck, it
	 * rejects any status other than 0 or 1 instead of folding it, and the check runs after the
	 * earlier fields are written. Its length is 30 plus callIdLength.
	 */
	static int preparePacketForFTAck(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, int subMessageType, int eventId, int status, byte[] packet) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForFTAck()", "MsgType = 101 SubMsg = "+ subMessageType);
		int index = prepareHeader((short)101, iCCMId, majorSequenceNumber, minorSequenceNumber,0, packet);
		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +   "preparePacketForAck()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForAck()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(subMessageType, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(eventId, packet, index, 4);
		index += 4;

		if(status != 0 && status != 1) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForAck()", "Create Packet Failed (invalid status value)");
			throw new bpCreatePacketFailedException();
		}

		Utilities.convertIntToByteArray(status, packet, index, 2);
		index += 2;
		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 7 for connection connId. The primary route's
	 * mask comes from the routingInfoBitMask argument, while each extra route uses its own. The
	 * rest follows the route-call layout without the three address blocks or the transfer-mode
	 * field. Without extra routes, TLV or SIP attributes the length is 44 + callIdLength + 344 + 4
	 * + 4 + 190 + 20 + 12 + 2, i.e. 620 plus callIdLength.
	 */
	static int preparePacketForSelectRoute(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, RoutingInfo routingInfo, int numOfExtraRoutes, RoutingInfo[] extraTargets, byte[] packet, int opSource, int routingInfoBitMask, int noAnswerTimer,  JccCallImpl call, boolean isRedirection) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForSelectRoute()", "MsgType = 4");
		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber,call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForSelectRoute()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForAck()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(7, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);   // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) {e.printStackTrace(); }

		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);    // optional operation attributes
		index += 4;

		Utilities.convertIntToByteArray(routingInfoBitMask, packet, index, 4);
		index += 4;

		Utilities.convertStringToByteArray(routingInfo.getAddress(), packet, index, 128);
		index += 128;

		Utilities.convertIntToByteArray(routingInfo.getTypeofAddress(), packet, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(routingInfo.getNatureOfAddress(), packet, index, 4);
		index += 4;

		Utilities.convertStringToByteArray(routingInfo.getBgid(), packet, index, 10);
		index += 10;

		Utilities.convertIntToByteArray(routingInfo.getBgtype(), packet, index, 4);
		index += 4;

		Utilities.convertStringToByteArray(routingInfo.getDisplayName(), packet, index, 40);
		index += 40;

		Utilities.convertStringToByteArray(routingInfo.getPrimaryTrunkGroup(), packet, index, 40);
		index += 40;
		Utilities.convertStringToByteArray(routingInfo.getFirstAlternateTrunkGroup(), packet, index, 40);
		index += 40;
		Utilities.convertStringToByteArray(routingInfo.getSecondAlternateTrunkGroup(), packet, index, 40);
		index += 40;

		Utilities.convertStringToByteArray(routingInfo.getPrimaryCIC(), packet, index, 10);
		index += 10;
		Utilities.convertStringToByteArray(routingInfo.getFirstAlternateCIC(), packet, index, 10);
		index += 10;
		Utilities.convertStringToByteArray(routingInfo.getSecondAlternateCIC(), packet, index, 10);
		index += 10;

		Utilities.convertIntToByteArray(numOfExtraRoutes, packet, index, 4);
		index += 4;

		for (int idx = 0; idx<numOfExtraRoutes; idx++) {
			Utilities.convertIntToByteArray(extraTargets[idx].getRoutingInfoBitMask(), packet, index, 4);
			index += 4;

			Utilities.convertStringToByteArray(extraTargets[idx].getAddress(), packet, index, 128);
			index += 128;

			Utilities.convertIntToByteArray(extraTargets[idx].getTypeofAddress(), packet, index, 4);
			index += 4;

			Utilities.convertIntToByteArray(extraTargets[idx].getNatureOfAddress(), packet, index, 4);
			index += 4;

			Utilities.convertStringToByteArray(extraTargets[idx].getBgid(), packet, index, 10);
			index += 10;

			Utilities.convertIntToByteArray(extraTargets[idx].getBgtype(), packet, index, 4);
			index += 4;

			Utilities.convertStringToByteArray(extraTargets[idx].getDisplayName(), packet, index, 40);
			index += 40;

			Utilities.convertStringToByteArray(extraTargets[idx].getPrimaryTrunkGroup(), packet, index, 40);
			index += 40;
			Utilities.convertStringToByteArray(extraTargets[idx].getFirstAlternateTrunkGroup(), packet, index, 40);
			index += 40;
			Utilities.convertStringToByteArray(extraTargets[idx].getSecondAlternateTrunkGroup(), packet, index, 40);
			index += 40;

			Utilities.convertStringToByteArray(extraTargets[idx].getPrimaryCIC(), packet, index, 10);
			index += 10;
			Utilities.convertStringToByteArray(extraTargets[idx].getFirstAlternateCIC(), packet, index, 10);
			index += 10;
			Utilities.convertStringToByteArray(extraTargets[idx].getSecondAlternateCIC(), packet, index, 10);
			index += 10;
		}

		Utilities.convertIntToByteArray(call._privacyFlag, packet, index, 4);
		index += 4;

        // for outpulse number
        Address outpulse = (Address)routingInfo.getOutpulseNumber();
        // This is the same fixed 190-byte outpulse slot as in the route-call request; a null
        // outpulse number leaves it unwritten but still skipped.
        if(outpulse != null) {
            Utilities.convertStringToByteArray(outpulse.getValue(), packet, index, 128);
            index += 128;

            Utilities.convertIntToByteArray(outpulse.getTypeOfAddress(), packet, index, 4);
            index += 4;

            Utilities.convertIntToByteArray(outpulse.getNatureOfAddress(), packet, index, 4);
            index += 4;

            Utilities.convertStringToByteArray(outpulse.getBgid(), packet, index, 10);
            index += 10;

            Utilities.convertIntToByteArray(outpulse.getBgtype(), packet, index, 4);
            index += 4;

            Utilities.convertStringToByteArray(outpulse.getDisplayName(), packet, index, 40);
            index += 40;

            traceService.trace(0, -1, "bpCCMP.java", "preparePacketForSelectRoute()", "outpulse.address = " +outpulse.getValue()+
            "outpulse.addressType = "+outpulse.getTypeOfAddress()+ "outpulse.addressNature = "+outpulse.getNatureOfAddress()+
            "outpulse.BGID = "+outpulse.getBgid()+"outpulse.BGTYPE = "+outpulse.getBgtype()+"outpulse.DISPLAY = "+outpulse.getDisplayName());
        } else {
            index += 190;
        }

        Utilities.convertStringToByteArray(routingInfo.getAMASlpId(),packet,index, 10);
        index += 10;
        Utilities.convertStringToByteArray(routingInfo.getOverflowBillingIndicator(),packet,index, 10);
        index += 10;
        traceService.trace(0, -1, "bpCCMP.java", "preparePacketForSelectRoute()", "AMASlpId = "+routingInfo.getAMASlpId()+
        "OverflowBillingIndicator = " + routingInfo.getOverflowBillingIndicator());

		// Unlike the route-call layout, no call transfer mode sits between DNIS and the RTP
		// tunneling indicator.
		Utilities.convertIntToByteArray(noAnswerTimer, packet, index, 4);
		index += 4;

		Utilities.convertIntToByteArray(call.getDNIS(), packet, index, 4);
		index += 4;

        Utilities.convertIntToByteArray(call.getRTPTunnelingIndicator(), packet, index, 4);
        index += 4;

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

				index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 17 that adds a 4-byte timer value after the
	 * preamble. Without TLV or SIP attributes the length is 50 plus callIdLength.
	 */
	static int preparePacketForStartTimer(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, byte[] packet, int opSource,  int timerVal, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForStartTimer()", "MsgType = 4");

		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber,call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;

		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForHoldCall()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForHoldCall()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(17, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);   // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) {e.printStackTrace(); }

		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);
		index += 4;

		// timerVal is written as given; zero and negative values are not rejected.
		Utilities.convertIntToByteArray(timerVal, packet, index, 4);
		index += 4;

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }
				index = addSipSpecificAttr(call, packet, index);
		return index;
	}

	/**
	 * Builds a type-4 request with sub-message type 18 with no body beyond the preamble, TLV block
	 * and SIP attributes. Without TLV or SIP attributes the length is 46 plus callIdLength.
	 */
	static int preparePacketForHoldCall(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForHoldCall()", "MsgType = 4");

		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber,call.getEventBitSet(), packet);
		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;
		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForHoldCall()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForHoldCall()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(18, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);   // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) {e.printStackTrace(); }

		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);
		index += 4;

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

				index = addSipSpecificAttr(call, packet, index);
		return index;	// no payload required
	}

	/**
	 * Builds a type-4 request with sub-message type 23 and no further body. Like the release
	 * request, it falls back to provider type 2 when connection 0 cannot be read. Without TLV or
	 * SIP attributes the length is 46 plus callIdLength.
	 */
	static int preparePacketForCancelRoute(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForCancelRoute()", "MsgType = 4");

		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber,call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;

		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForCancelRoute()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForCancelRoute()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(23, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);   // options bit-set
		index += 4;

		int providerType=2;	// BY DEFAULT SIP
		JccConnection conn = null;
		 try {
			 conn = call.getConnection(0);
			providerType = conn.getProviderType();
		} catch(Exception e) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpMsgBufHandler.java", Thread.currentThread().getName() +  "preparePacketForCancelRoute()", "Connection(0) is null. Taking provider type SIP as default.");
		}

		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);
		index += 4;

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

                index = addSipSpecificAttr(call, packet, index);
		return index;	// no payload required
	}

	/**
	 * Builds a type-4 request with sub-message type 19 whose body after the preamble is a single
	 * 4-byte zero. Without TLV or SIP attributes the length is 50 plus callIdLength.
	 */
	static int preparePacketForResyncCall(int iCCMId, int majorSequenceNumber, int minorSequenceNumber, int callIdLength, String callId, int connId, byte[] packet, int opSource, JccCallImpl call) throws bpCreatePacketFailedException {
		if (0>= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForResyncCall()", "MsgType = 4");

		int index = prepareHeader((short)4, iCCMId, majorSequenceNumber, minorSequenceNumber,call.getEventBitSet(), packet);

		Utilities.convertIntToByteArray(callIdLength, packet, index, 2);
		index += 2;

		if(callId.length() == 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForResyncCall()", "Create Packet Failed (invalid call id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertStringToByteArray(callId, packet, index, callIdLength);
		index += callIdLength;

		if(connId < 0) {
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "preparePacketForResyncCall()", "Create PAcket Failed (invalid conn id)");
			throw new bpCreatePacketFailedException();
		}
		Utilities.convertIntToByteArray(connId, packet, index, 2);    // connection id
		index += 2;

		Utilities.convertIntToByteArray(19, packet, index, 2);  // submsgtype
		index += 2;

		Utilities.convertIntToByteArray(0, packet, index, 2);
		index += 2;

		Utilities.convertIntToByteArray(opSource, packet, index, 2);   // operation source
		index += 2;

		Utilities.convertIntToByteArray(call.getLastOperationFlag(), packet, index, 4);   // options bit-set
		index += 4;

		int providerType=0;
		try {
			providerType = call.getConnection(0).getProviderType();
		} catch(Exception e) {e.printStackTrace(); }

		Utilities.convertIntToByteArray(providerType, packet, index, 4);      // provider type (sip, h323, etc)
		index += 4;

		Utilities.convertIntToByteArray(call.operationSpecificBitMask, packet, index, 4);    // operationSpecificFlag
		index += 4;

		Utilities.convertIntToByteArray(call.optionalOperAttrBitMask, packet, index, 4);
		index += 4;

		// This 4-byte zero occupies the position where the start-timer request puts its timer
		// value.
		Utilities.convertIntToByteArray(0, packet, index, 4);
		index += 4;

                Utilities.convertIntToByteArray(call.getTLVPacketLength(),packet,index, 2);
                index += 2;
                if (call.getTLVPacketLength() > 0) {
                        byte[] tlvPacket = call.popTLVPacket();
                        for (int a =0; a<tlvPacket.length; a++) {
                                packet[index + a] = tlvPacket[a];
                        }
                        index+= tlvPacket.length;
                }

				index = addSipSpecificAttr(call, packet, index);
		return index;	// no payload required
	}

	/**
	 * Parses one message starting at offset 0 into a new event. The end offset returned by the
	 * three-argument form is dropped, so trailing bytes are neither checked nor reported.
	 */
	static bpEvent depacketize(byte[] packet) throws Exception {
		bpEvent event = new bpEvent();

		depacketize(packet, 0, event);

		return event;
	}

	/**
	 * Reads the 18-byte header into event, then the body chosen by msgType, and returns the offset
	 * reached. Type 1 is a call event with a long fixed layout, types 103 to 106 and 108 carry
	 * control data, type 6 holds several messages parsed by recursion, and any other type throws.
	 * The header is filled before the type is checked, so an unknown type fails only after those
	 * fields are set.
	 */
	static int depacketize(byte[] packet, int index, bpEvent event) throws Exception {
		int msgType = 0;
		msgType = Utilities.convertToInt(packet, index, 2);

			if(0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", "");

		event.msgType = (short)msgType;
		index += 2;

		// The slot a sender fills with its own id is read as srcId, and the next slot as destId,
		// matching the order prepareHeader writes.
		event.srcId = (short)Utilities.convertToInt(packet, index, 2);	// ccm id
		index += 2;

		event.destId = (short)Utilities.convertToInt(packet, index, 2);
		index += 2;

		event.majSeq = (short)Utilities.convertToInt(packet, index, 2);
		index += 2;

		event.minSeq = (short)Utilities.convertToInt(packet, index, 2);
		index += 2;

		event.timestamp = Utilities.convertToInt(packet, index, 4);
		index += 4;

		// The event bit set is stored as read and plays no part in choosing the body layout.
		event.eventBitSet = Utilities.convertToInt(packet, index, 4);
		index += 4;

		// For a type-1 call event every field has a fixed width except the call id, the return
		// parameter, the optional attribute buffer and any SIP attributes, whose lengths come from
		// the packet.
		if(msgType == 1) {
			event.callIdLen = (short)Utilities.convertToInt(packet, index, 2);
			index += 2;

			event.callId = Utilities.convertToString(packet, index, event.callIdLen);
			index += event.callIdLen;

			event.connId = (short)Utilities.convertToInt(packet, index, 2);
			index += 2;
			//ivrFlag to indicate call to proxy through IVR link
			int temp = Utilities.convertToInt(packet, index, 2);
			// Any positive 2-byte value sets ivrFlag, and 0 or negative clears it, whereas
			// eventType below is true for any non-zero value.
			event.ivrFlag = (temp > 0) ? true : false;
			index += 2;

			event.eventId = Utilities.convertToInt(packet, index, 4);
			index += 4;

			temp = Utilities.convertToInt(packet, index, 2);

			event.eventType = (temp != 0) ? true : false;
			index += 2;

			event.cause = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.state = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.providerType = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.selectiveLoggingIndicator = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.criteriaId = Utilities.convertToInt(packet, index, 4);
			index += 4;

            event.testTraceCallFlag = Utilities.convertToInt(packet, index, 2);
			index += 2;

			event.eventSpecificAttributeMask = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.optionalAttributeMask = Utilities.convertToInt(packet, index, 4);
			index += 4;

			// The originating, dialled, target and redirecting addresses each use the 190-byte
			// block layout of the route-call builders, read in that order.
			event.originatingAddress = Utilities.convertToString(packet, index, 128);
			index += 128;

			event.typeOfOAddress = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.natureOfOAddress = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.oBgid = Utilities.convertToString(packet, index, 10);
			index += 10;

			event.oBgtype = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.originatingAddressDisplayName = Utilities.convertToString(packet, index, 40);
			index += 40;

			event.dialledAddress = Utilities.convertToString(packet, index, 128);
			index += 128;

			event.typeOfDAddress = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.natureOfDAddress = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.dBgid = Utilities.convertToString(packet, index, 10);
			index += 10;

			event.dBgtype = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.dialledAddressDisplayName = Utilities.convertToString(packet, index, 40);
			index += 40;

			// target address
			event.targetAddress = Utilities.convertToString(packet, index, 128);
			index += 128;

			event.typeOfTAddress = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.natureOfTAddress = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.tBgid = Utilities.convertToString(packet, index, 10);
			index += 10;

			event.tBgtype = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.targetAddressDisplayName = Utilities.convertToString(packet, index, 40);
			index += 40;

			event.redirectingAddress = Utilities.convertToString(packet, index, 128);
			index += 128;

			event.typeOfRAddress = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.natureOfRAddress = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.rBgid = Utilities.convertToString(packet, index, 10);
			index += 10;

			event.rBgtype = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.redirectingAddressDisplayName = Utilities.convertToString(packet, index, 40);
			index += 40;

			event.privacyIndicator = Utilities.convertToInt(packet, index, 4);
			index += 4;

			// Trunk id takes 40 bytes, CIC 10, then a 4-byte value and two 20-byte strings, all
			// fixed width so the offsets after them do not depend on content.
			event.strunkId = Utilities.convertToString(packet, index, 40);
			index += 40;

			event.cic = Utilities.convertToString(packet, index, 10);
			index += 10;

			event.oli = Utilities.convertToInt(packet, index, 4);
			index += 4;

			event.lrn = Utilities.convertToString(packet, index, 20);
			index += 20;

			event.chargeNum = Utilities.convertToString(packet, index, 20);
			index += 20;

            // FCI INDICATORS IN SS7
			event.fci = Utilities.convertToInt(packet, index, 4);
			index += 4;

            // Source Address
			event.srcAddrType = Utilities.convertToInt(packet, index, 4);
			index += 4;
			// port if domain, ssn if pc
			event.srcAddrPort = Utilities.convertToInt(packet, index, 4);
			index += 4;

			// The source address string is 15 bytes; together with its 4-byte type and 4-byte port
			// or SSN it forms a 23-byte group.
			event.srcAddr = Utilities.convertToString(packet, index, 15);
			index += 15;
			if(0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", "SRCADDR <"+event.srcAddr+">, SSN/PORT "+event.srcAddrPort);

			event.statusCode = Utilities.convertToInt(packet, index, 4);
			index += 4;

			// return param contains 2-byte len followed by data
			event.returnLen = (short)Utilities.convertToInt(packet, index, 2);
			index += 2;
			// returnLen bytes are read as the return string and then skipped, so a length of 0
			// moves index by nothing.
			event.returnParam = Utilities.convertToString(packet, index, event.returnLen);
			index += event.returnLen;

			event.optionalAttributeLength =  (short) Utilities.convertToInt(packet,index,2);
			index += 2;
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", "Received the optional attr length=" +event.optionalAttributeLength);
			// The optional attribute bytes are copied into a new array of exactly the announced
			// length only when it is positive. Otherwise optionalAttributeBuffer is left
			// unassigned here and index stays put.
			if (event.optionalAttributeLength > 0) {
				event.optionalAttributeBuffer = new byte[event.optionalAttributeLength];
				System.arraycopy(packet,index,event.optionalAttributeBuffer, 0, event.optionalAttributeLength);
				index += event.optionalAttributeLength;
			}
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", " Received an EVENT for CallId: "+event.callId+" with type: "+event.eventId);

			// SIP specific attributes follow when bit 0x800 is set
			int sipAttrFlag = event.eventSpecificAttributeMask;
			// Masking with 0x800 and comparing with 2048 tests that single bit. When it is set,
			// SIP attributes follow and deserialize's result is added to index as a byte count,
			// unlike serialize, whose result addSipSpecificAttr takes as the new offset.
			sipAttrFlag = sipAttrFlag & 0x800;
			if(sipAttrFlag == 2048) {
                        	event.sipAttr = new SIPSpecificAttributes();
                        	index += (event.sipAttr.deserialize(packet,index));
			}

		} else if(msgType == 105) {
			event.callIdLen = (short)Utilities.convertToInt(packet, index, 2);
			index += 2;

			event.callId = Utilities.convertToString(packet, index, event.callIdLen);
			index += event.callIdLen;

			// A type-105 ack carries only the call id, so eventId and status are set to 0 rather
			// than read.
			event.eventId = 0;
			event.status =0;

			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", " Received a FT_ACK for CallId: "+event.callId +" MajorNum: "+event.majSeq);
		} else if(msgType == 103) {
			event.oldCCMId = (short)Utilities.convertToInt(packet, index, 2);
			index += 2;
			// The 2-byte count sizes callIdArray, and each entry is its own 2-byte length followed
			// by the string. A count of 0 gives an empty array and reads nothing more.
			int totalCalls = Utilities.convertToInt(packet, index, 2);
			index += 2;
			event.callIdArray = new String[totalCalls];
			for(int i = 0; i<totalCalls; i++) {
				int callIdLength = Utilities.convertToInt(packet, index, 2);
				index += 2;
				event.callIdArray[i] =  Utilities.convertToString(packet, index, callIdLength);
				index += callIdLength;
			}
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpMsgBufHandler.java", Thread.currentThread().getName() +   "depacketize()", "Received a CHANGE_CCMID for "+totalCalls+" calls.");
		}else if(msgType  == 104) {
			// Types 104 and 106 carry only the call id after the header.
			event.callIdLen = (short)Utilities.convertToInt(packet, index, 2);
			index += 2;

			event.callId = Utilities.convertToString(packet, index, event.callIdLen);
			index += event.callIdLen;

			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", "Received a REPLAY_PACKET for call id: "+event.callId);
		}else if(msgType == 108) {
			// A type-108 message is a single 4-byte state. The name mapping below feeds only the
			// trace, and values other than 0, 1 and 2 show as Unknown.
			event.state = Utilities.convertToInt(packet, index, 4);
			index += 4;
			if (0>= TraceServiceImpl.getCurrentLevel()) {
				String stateStr = "Unknown";
				if (event.state == 0)
					stateStr = "Inactive";
				else if (event.state == 1)
					stateStr = "Active";
				else if (event.state == 2)
					stateStr = "StandBy";
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", "Received a CCM_STATUS: "+event.state+ " " + stateStr);
			}

		}else if(msgType  == 106) {
			event.callIdLen = (short)Utilities.convertToInt(packet, index, 2);
			index += 2;

			event.callId = Utilities.convertToString(packet, index, event.callIdLen);
			index += event.callIdLen;

			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", "Received a DELETE_CALL for call id:"+event.callId);
		} else  if(msgType == 6) {

			event.callIdLen = (short)Utilities.convertToInt(packet, index, 2);
			index += 2;

			event.callId = Utilities.convertToString(packet, index, event.callIdLen);
			index += event.callIdLen;
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", "Received COMPOSITE_MSG for "+event.callId);
			// Composite layout: a 2-byte count, a table of 2-byte sizes, then the messages back to
			// back right after the table, as prepareCompositePacket writes them.
			event.num_of_events = Utilities.convertToInt(packet, index, 2);
			index += 2;

			// dataOffset skips the size table: with index 25 and 2 messages, the first nested
			// message starts at 29.
			int dataOffset = index + 2 * event.num_of_events;
			event.events = new bpEvent[event.num_of_events];
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", "No of Msg: "+ event.num_of_events);
			for (int idx = 0; idx < event.num_of_events; idx++){
				int actualSize = Utilities.convertToInt(packet, index, 2);
				if (0>= TraceServiceImpl.getCurrentLevel())
					traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", "Packet "+idx+" Len: "+actualSize);
				index += 2;
				event.events[idx] = new bpEvent();
				// Each nested message is parsed in full from dataOffset, header included, and must
				// consume exactly its table size. A declared size of 100 starting at 29 requires
				// the recursive call to return 129; anything else stops parsing with an exception.
				int newDataOffset = depacketize(packet, dataOffset, event.events[idx]);
				if (newDataOffset - dataOffset != actualSize)
				{
					if (5>= TraceServiceImpl.getCurrentLevel())
						traceService.trace (5, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", "Size mismatch "+actualSize+" "+(newDataOffset - dataOffset));
					throw new Exception ("Packet format error.");
				}
				dataOffset = newDataOffset;
			}
		} else {
			// An unknown type is traced and then thrown, leaving the event with only its header
			// fields filled.
			if (0>= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, -1, "bpCCMP.java", Thread.currentThread().getName() +  "depacketize()", "Unknown message type "+msgType);
			throw new Exception ("Unknown message type "+msgType);
		}
		return index;
	}

	/**
	 * Packs every message queued in call.compositeMsgList into one type-6 message in a new buffer
	 * sized exactly for it. The list is walked twice, first to total the lengths and then to copy,
	 * so it must not change in between; it is not cleared here. The header uses the call's iCCMId
	 * and majorNum, with minor sequence and event value 0.
	 */
	static byte[] prepareCompositePacket(JccCallImpl call,int majorNum){

		int num_of_msg = call.compositeMsgList.size();
		ListIterator it = call.compositeMsgList.listIterator();
		int packetLen = 0;
		while(it.hasNext()) {
			JccCallImpl.CompositeMsgHolder obj = (JccCallImpl.CompositeMsgHolder)it.next();
			packetLen += obj.length;
		}
		int hdrIndex=0;
		// Data starts after the 18-byte header, the 2-byte call id length, the call id, the 2-byte
		// count and one 2-byte size per message: 20 + length + 2 + 2n. For call id "abc" and two
		// messages that is 20 + 3 + 2 + 4 = 29, the same offset depacketize computes for the first
		// nested message.
		int dataIndex = 20 + call.callId.length() + 2 + 2*num_of_msg;
		// The call id is counted as callId.length() bytes, the same width passed to
		// convertStringToByteArray below, and the buffer has no room beyond header, table and
		// data.
		byte[] packet = new byte[dataIndex+packetLen];
		hdrIndex = prepareHeader((short) 6, call.iCCMId, majorNum, 0, 0, packet);

		Utilities.convertIntToByteArray(call.callId.length(), packet, hdrIndex, 2);
		hdrIndex += 2;
		Utilities.convertStringToByteArray(call.callId, packet, hdrIndex, call.callId.length());
		hdrIndex += call.callId.length();

		Utilities.convertIntToByteArray(num_of_msg, packet, hdrIndex, 2);
		hdrIndex += 2;

		// A fresh iterator is needed because the first one was used up while summing. hdrIndex
		// fills the size table while dataIndex walks the data area, so each size entry lines up
		// with its message.
		it = call.compositeMsgList.listIterator();
		while(it.hasNext()) {
			JccCallImpl.CompositeMsgHolder obj = (JccCallImpl.CompositeMsgHolder)it.next();
			// Each stored length goes into 2 bytes and also sets how many bytes are copied from
			// obj.packet, which must hold at least that many.
			Utilities.convertIntToByteArray(obj.length, packet, hdrIndex, 2);  
			hdrIndex += 2;
			System.arraycopy(obj.packet,0, packet, dataIndex, obj.length);
			dataIndex += obj.length;

		}

		return packet;
	}
	
	/**
	 * Appends the call's pending next-operation attributes at offset and returns the offset after
	 * them, or the unchanged offset when there are none. Clearing them afterwards means they go
	 * out with exactly one message, so a second builder for the same call sends none. Every caller
	 * in this class invokes it last, so the attributes always close the message.
	 */
	static int addSipSpecificAttr(JccCallImpl call, byte[] packet, int offset) {
		if (call.getNextOperationAttributes() != null) {
			// serialize's return value is taken as the new offset itself, not as a byte count to
			// add.
			offset = call.getNextOperationAttributes().serialize(packet,offset);
			call.setNextOperationAttributes(null);
		}
		return offset;
	}


}
