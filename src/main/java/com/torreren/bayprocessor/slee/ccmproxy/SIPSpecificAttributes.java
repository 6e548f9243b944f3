/*
 * Holds the optional SIP header data of one call and converts it to and from a tag-length-value
 * byte layout. serialize first writes a 4-byte total from size(), and that total counts itself. It
 * then writes each non-null field as a 4-byte tag, a 4-byte length and the value. deserialize
 * reads the same total, subtracts its own 4 bytes and walks the entries, handing nested blocks to
 * the BpSip objects. size() and serialize must add up the same parts, or the written total will
 * not match the bytes. Setters create nested blocks on first use, so any set call makes that block
 * appear in the next serialize.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import java.util.LinkedList;

/**
* Class that encapsulates the SIP specific header information
*/
public class SIPSpecificAttributes {

	/**
	 * Tag ids written ahead of each value by serialize; deserialize accepts only these twelve and
	 * throws on any other tag.
	 */
	public static final int BILLING_INF0_TAG =		0x00000929;
	public static final int REASON_INFO_TAG =		0x0000092A;
	public static final int CONTENT_TYPE_TAG =		0x0000092B;
	public static final int CONTENT_BODY_TAG =		0x0000092C;
	public static final int CONTACT_TAG =			0x0000092D;
	public static final int ASSERTED_LEN_TAG =		0X0000092E;
	public static final int ASSERTED_TAG =			0x0000092F;
	public static final int MEDIA_SERVER_IP_TAG =	0x00000930;
	public static final int ORIG_DATA_TAG =			0x00000931;
	public static final int DIALED_DATA_TAG =		0X00000932;
	public static final int TARGET_DATA_TAG =		0x00000933;
	public static final int CONTACT_DATA_TAG =		0x00000934;

	/**
	 * Byte width of every tag, length and count field; each entry header is two of these, which is
	 * the 8 that size() adds per field.
	 */
	public static final int SIZEOF_INT = 4;
	
	/**
	 * Each field stays null (or zero) until it is set or read from a packet, and serialize skips
	 * null fields, so a missing field means the entry is not sent.
	 */
	private BpSipBillingInfo _billingInfo = null;
	private BpSipReasonInfo _reasonInfo = null;
	private String _contentType = null;
	private String _contentBody = null;
	private String _contact = null;
	/**
	 * Number of used slots in _asserted; the array can hold spare null slots past this, so loops
	 * run to this count and not to the array length.
	 */
	private int _assertedLen = 0;
	private String[] _asserted = null;
	private String _mediaServerIP = null;
	private BpSipAddrInfo _origData = null;
	private BpSipAddrInfo _dialedData = null;
	private BpSipAddrInfo _targetData = null;
	private BpSipAddrInfo _contactData = null;


	public SIPSpecificAttributes() {}

   	/**
   	 * Prints each set field after a leading newline; unset fields are left out, and the content
   	 * body is shown only by its length.
   	 */
   	public void toLog() {
       
        System.out.print("\nSipSpecAttr:");
		
		if (_billingInfo != null)   _billingInfo.toLog();
		if (_reasonInfo != null)   _reasonInfo.toLog();
		if (_contentType != null) System.out.print(" ContentType :[" + _contentType + "]");
		if (_contentBody != null) System.out.print(" ContentLen :[" + _contentBody.length() + "]");
		if (_contact != null) System.out.print(" Contact :[" + _contact + "]");
		if (_asserted != null) {
			 System.out.print(" NumAsserted :[" + _assertedLen + "]");
			for (int idx = 0; idx < _assertedLen; idx++) {
				System.out.print(" Asserted" + idx + " :[" + _asserted[idx] + "]");
			}
		}
		if (_mediaServerIP != null) System.out.print(" MediaIP :[" + _mediaServerIP + "]");
		if (_origData != null) {
			System.out.print(" OrigData :");
			_origData.toLog();
		}
		if (_dialedData != null) {
			System.out.print(" DialedData :");
			_dialedData.toLog();
		}
		if (_targetData != null) {
			System.out.print(" TargetData :");
			_targetData.toLog();
		}
		if (_contactData != null) {
			System.out.print(" ContactData :");
			_contactData.toLog();
		}
	}


	/**
	 * Resets every field to its unset state. deserialize does not do this itself, and ASSERTED_TAG
	 * entries append, so an object read twice without a call here keeps earlier asserted addresses
	 * and any fields the second packet lacks.
	 */
	void _clear() {
		    
		_billingInfo = null;
		_reasonInfo = null;
		_contentType = null;
		_contentBody = null;
		_contact = null;
		_assertedLen = 0;
		_asserted = null;
		_mediaServerIP = null;
		_origData = null;
		_dialedData = null;
		_targetData = null;
		_contactData = null;
	}

	/**
	 * Writes the 8-byte entry header, tag then length, each big-endian, and returns the offset
	 * just past it, where the value must go.
	 */
	int _addTag(byte[] packet, int offset, int tag, int length) {
	
    	Utilities.convertIntToByteArray(tag, packet, offset, SIZEOF_INT);
        offset += SIZEOF_INT;
        Utilities.convertIntToByteArray(length, packet, offset, SIZEOF_INT);
        offset += SIZEOF_INT;
		return offset;
	}

	/**
	 * Reads a block written by serialize and returns its body length (the total minus its own 4
	 * bytes), not the new offset. Example: a block holding only content type "abc" has a total of
	 * 4+8+3=15. totalLen becomes 11, the single entry consumes 8+3=11, and the loop ends and
	 * returns 11.
	 */
	public int deserialize(byte[] packet, int offset) throws Exception {

	    int totalLen = Utilities.convertToInt(packet, offset, SIZEOF_INT);
		offset += SIZEOF_INT;
		// The stored total includes the 4 bytes just read, so only the rest is left for the loop
		// to consume.
		totalLen = totalLen - 4;
		int consumedLen = 0;

    	while (consumedLen < totalLen) {
			// Stops a short packet before the 8-byte entry header is read past the array end.
			if (offset < 0 || packet.length - offset < SIZEOF_INT + SIZEOF_INT) {
				throw new Exception("SipSpecAttr Truncated packet at offset " + offset);
			}
        	int tag = Utilities.convertToInt(packet, offset, SIZEOF_INT);
            offset += SIZEOF_INT;
        	int length = Utilities.convertToInt(packet, offset, SIZEOF_INT);
        	offset += SIZEOF_INT;
			// A negative or overrunning length is rejected before any value is parsed or passed to
			// a nested deserialize.
			if (length < 0 || length > packet.length - offset) {
				throw new Exception("SipSpecAttr Invalid length " + length + " for tag " + tag);
			}

			switch(tag) {

			case BILLING_INF0_TAG:
				_billingInfo = new BpSipBillingInfo();
				_billingInfo.deserialize(packet, offset, length);
				break;	
	 		case REASON_INFO_TAG:
				_reasonInfo = new BpSipReasonInfo();
				_reasonInfo.deserialize(packet, offset, length);
				break;
			case CONTENT_TYPE_TAG: 
				_contentType = Utilities.convertToString(packet, offset, length);
				break;
			case CONTENT_BODY_TAG: 
				_contentBody = Utilities.convertToString(packet, offset, length);
				break;
			case CONTACT_TAG:
				_contact = Utilities.convertToString(packet, offset, length);
				break;
			// The count written by serialize is skipped by the offset step below; _assertedLen is
			// rebuilt from one setAIAddr call per ASSERTED_TAG entry.
			case ASSERTED_LEN_TAG:
				break;
			case ASSERTED_TAG:
				setAIAddr(Utilities.convertToString(packet, offset, length));
				break;
			case MEDIA_SERVER_IP_TAG:
				_mediaServerIP = Utilities.convertToString(packet, offset, length);
				break;
			case ORIG_DATA_TAG:
				_origData = new BpSipAddrInfo();
				_origData.deserialize(packet, offset, length);
				break;
			case DIALED_DATA_TAG:
				_dialedData = new BpSipAddrInfo();
				_dialedData.deserialize(packet, offset, length);
				break;
			case TARGET_DATA_TAG:
				_targetData = new BpSipAddrInfo();
				_targetData.deserialize(packet, offset, length);
				break;
			case CONTACT_DATA_TAG:
				_contactData = new BpSipAddrInfo();
				_contactData.deserialize(packet, offset, length);
				break;

			default: throw new Exception("SipSpecAttr Unknown tag " + tag);
	
			} // end of switch
			
			// Each entry costs its 8-byte header plus its value, and the loop runs while this sum
			// is below totalLen.
			consumedLen = consumedLen + SIZEOF_INT + SIZEOF_INT + length;
            // The offset moves by the declared length whatever the nested deserialize actually
            // read, so each entry starts exactly where its header said.
            offset += length;

		} // end of while

		return totalLen;
	}

    /**
     * Writes the block at offset and returns the offset just past it; the array must already have
     * size() bytes free from offset, since nothing here grows it.
     */
    public int serialize(byte[] packet, int offset) {

		Utilities.convertIntToByteArray(size(), packet, offset, SIZEOF_INT);
		offset += SIZEOF_INT;
		 
 		if (_billingInfo != null) {
			offset = _addTag(packet, offset, BILLING_INF0_TAG, _billingInfo.getLen());
			offset = _billingInfo.serialize(packet, offset); 
		} 
 		if (_reasonInfo != null) {
			offset = _addTag(packet, offset, REASON_INFO_TAG, _reasonInfo.getLen());
			offset = _reasonInfo.serialize(packet, offset); 
		} 
		if (_contentType != null) {
			// Strings are written one byte per char, with the char count as the length. No
			// terminator is written when the length equals the string length, so the length field
			// alone marks the end.
			offset = _addTag(packet, offset, CONTENT_TYPE_TAG, _contentType.length());
			Utilities.convertStringToByteArray(_contentType, packet, offset, _contentType.length());
			offset += _contentType.length();
		}
		if (_contentBody != null) {
			offset = _addTag(packet, offset, CONTENT_BODY_TAG, _contentBody.length());
			Utilities.convertStringToByteArray(_contentBody, packet, offset, _contentBody.length());
			offset += _contentBody.length();
		}
		if (_contact != null) {
			offset = _addTag(packet, offset, CONTACT_TAG, _contact.length());
			Utilities.convertStringToByteArray(_contact, packet, offset, _contact.length());
			offset += _contact.length();
		}
		// The count entry comes first, with length 4 and value _assertedLen, followed by one
		// ASSERTED_TAG entry per used slot.
		if (_asserted != null) {
			offset = _addTag(packet, offset, ASSERTED_LEN_TAG, SIZEOF_INT);
			Utilities.convertIntToByteArray(_assertedLen, packet, offset, SIZEOF_INT);
			offset += SIZEOF_INT;
			for (int idx = 0; idx < _assertedLen; idx++) {
				offset = _addTag(packet, offset, ASSERTED_TAG, _asserted[idx].length());
				Utilities.convertStringToByteArray(_asserted[idx], packet, offset, _asserted[idx].length());
				offset += _asserted[idx].length();
			}
		}
		if (_mediaServerIP != null) {
			offset = _addTag(packet, offset, MEDIA_SERVER_IP_TAG, _mediaServerIP.length());
			Utilities.convertStringToByteArray(_mediaServerIP, packet, offset, _mediaServerIP.length());
			offset += _mediaServerIP.length();
		}
		if (_origData != null) {
			offset = _addTag(packet, offset, ORIG_DATA_TAG, _origData.getLen());
			offset = _origData.serialize(packet, offset); 
		} 
		if (_dialedData != null) {
			offset = _addTag(packet, offset, DIALED_DATA_TAG, _dialedData.getLen());
			offset = _dialedData.serialize(packet, offset); 
		} 
		if (_targetData != null) {
			offset = _addTag(packet, offset, TARGET_DATA_TAG, _targetData.getLen());
			offset = _targetData.serialize(packet, offset); 
		} 
		if (_contactData != null) {
			offset = _addTag(packet, offset, CONTACT_DATA_TAG, _contactData.getLen());
			offset = _contactData.serialize(packet, offset); 
		} 

		return offset;
	}

	/**
	 * Returns the byte count serialize will write, including the 4-byte total itself. Example:
	 * with only content type "text" set, this is 4 + (8 + 4) = 16.
	 */
	int size() {
		int retLen = 0;
		int len = 0;
		

        retLen = retLen + SIZEOF_INT;

 		if (_billingInfo != null) {
			retLen += _billingInfo.getLen();
			retLen += 8;
        }
		if (_reasonInfo != null) {
			retLen += _reasonInfo.getLen();
			retLen += 8;
		}
		if (_contentType != null) {
			retLen += _contentType.length();
			retLen += 8;
		}
		if (_contentBody != null) {
			retLen += _contentBody.length();
			retLen += 8;
		}
		if (_contact != null) {
			retLen += _contact.length();
			retLen += 8;
		}
		if (_asserted != null) {
			// The count entry is an 8-byte header plus its 4-byte value, matching what serialize
			// writes.
			retLen += 8 + SIZEOF_INT;
			for (int idx = 0; idx < _assertedLen; idx++) {
				retLen += _asserted[idx].length();
				retLen += 8;
			}
		}
		if (_mediaServerIP != null) {
			retLen += _mediaServerIP.length();
			retLen += 8;
		}
		if (_origData != null) {
			retLen += _origData.getLen();
			retLen += 8;
        }
		if (_dialedData != null) {
			retLen += _dialedData.getLen();
			retLen += 8;
        }
		if (_targetData != null) {
			retLen += _targetData.getLen();
			retLen += 8;
        }
		if (_contactData != null) {
			retLen += _contactData.getLen();
			retLen += 8;
        }
		return retLen;
    }

	//======================================================================
	// various public 'set' and 'get' methods follow here
	//======================================================================

	public String getBillingCorrelationId() {

		// Every billing getter returns null when no billing block exists. Every billing setter
		// creates that block first, so setting any one field makes the whole block be serialized.
		if (_billingInfo != null) {
			return _billingInfo.bcID;
		} else {
			return null;
		}
	}
	public void setBillingCorrelationId(String inbcID) {
	
		if (_billingInfo == null) { _billingInfo = new BpSipBillingInfo(); }
		_billingInfo.bcID = inbcID;

	}

	public String getFEId() {

        if (_billingInfo != null) {
            return _billingInfo.feID;
        } else {
            return null;
        }
	}
	public void setFEId(String infeID) {

		if (_billingInfo == null) { _billingInfo = new BpSipBillingInfo(); }
		_billingInfo.feID = infeID;
	}

	public String getRKSGroupId() {

        if (_billingInfo != null) {
            return _billingInfo.rksGroup;
        } else {
            return null;
        }
	}
	public void setRKSGroupId(String inRksGroup) {

		if (_billingInfo == null) {_billingInfo = new BpSipBillingInfo();}
		_billingInfo.rksGroup = inRksGroup;
	
	}

	public String getChargeParameter() {

        if (_billingInfo != null) {
            return _billingInfo.charge;
        } else {
            return null;
        }
    }
	public void setChargeParameter(String inCharge) {

		if (_billingInfo == null) { _billingInfo = new BpSipBillingInfo(); }
		_billingInfo.charge = inCharge;
	}

	public String getCallingParameter() {

        if (_billingInfo != null) {
            return _billingInfo.calling;
        } else {
            return null;
        }
    }
	public void setCallingParameter(String inCalling) {

		if (_billingInfo == null) { _billingInfo = new BpSipBillingInfo(); }
		_billingInfo.calling = inCalling;
    }

	public String getCalledParameter() {

        if (_billingInfo != null) {
            return _billingInfo.called;
        } else {
            return null;
        }
    }
	public void setCalledParameter(String inCalled) {

		if (_billingInfo == null) { _billingInfo = new BpSipBillingInfo(); }
		_billingInfo.called = inCalled;
    }

	public String getRoutingParameter() {

        if (_billingInfo != null) {
            return _billingInfo.routing;
        } else {
            return null;
        }
    }
	public void setRoutingParameter(String inRouting) {

		if (_billingInfo == null) { _billingInfo = new BpSipBillingInfo(); }
		_billingInfo.routing = inRouting;
    }

	public String getLocRouteParameter() {

        if (_billingInfo != null) {
            return _billingInfo.locRoute;
        } else {
            return null;
        }
    }
	public void setLocRouteParameter(String inLocRoute) {

		if (_billingInfo == null) { _billingInfo = new BpSipBillingInfo(); }
		_billingInfo.locRoute = inLocRoute;
    }

	/**
	 * Returns the block's own list, so changes made through it land in the stored billing block;
	 * returns null when there is no billing block.
	 */
	public LinkedList getBillingUnknownParam() {

        if (_billingInfo != null) {
            return _billingInfo.otherParams;
        } else {
            return null;
        }
    }
		
	public void setBillingUnknownParam(String name, String value) {
		
		if (_billingInfo == null) { _billingInfo = new BpSipBillingInfo(); }
		_billingInfo.addParam(name, value);
	}

	/**
	 * The reason accessors follow the billing pattern: a setter creates the reason block on first
	 * use, and a getter returns null when there is none.
	 */
	public void setReasonProtocol(String protocol) {

		if (_reasonInfo == null) { _reasonInfo = new BpSipReasonInfo(); }
		_reasonInfo.protocol = protocol;
	}

	public String getReasonProtocol() {

		if (_reasonInfo == null) {
			return null;
		} else {
			return _reasonInfo.protocol;
		}
	}

	public void setReasonCause(String cause) {

		if (_reasonInfo == null) { _reasonInfo = new BpSipReasonInfo(); }
		_reasonInfo.cause = cause;
	}

	public String getReasonCause() {

		if (_reasonInfo == null) {
			return null;
		} else {
			return _reasonInfo.cause;
		}
	}

	public void setReasonText(String reason) {

		if (_reasonInfo == null) { _reasonInfo = new BpSipReasonInfo(); }
		_reasonInfo.reason = reason;
	}

	public String getReasonText() {

		if (_reasonInfo == null) {
			return null;
		} else {
			return _reasonInfo.reason;
		}
	}

	public void setReasonUnknownParam(String name, String value) {

		if (_reasonInfo == null) { _reasonInfo = new BpSipReasonInfo(); }
		_reasonInfo.addParam(name, value);
	}

	public LinkedList getReasonUnknownParam() {

		if (_reasonInfo == null) {
			return null;
		} else {
			return _reasonInfo.otherParams;
		}
	}

	/**
	 * Sets type and body together; a null for either one drops that entry from serialize and size.
	 */
	public void setContent(String type, String body) {

		_contentBody = body;
		_contentType = type;
	}

	public String getContentType() {
		return _contentType;
	}

	public String getContent() {
		return _contentBody;
	}

	public String getContactAddr() {
		return _contact;
	}
	public void setContactAddr(String addr) {
		_contact = addr;
	}

	/**
	 * Reads the slot directly. With no asserted entries, _asserted is null and this throws
	 * NullPointerException. An index from _assertedLen up to the capacity returns null.
	 */
	public String getAIAddr(int idx) {
		return _asserted[idx];
	}
	/**
	 * Appends at the end, starting with capacity 10 and doubling when full; the 11th address grows
	 * the array to 20 and copies the first 10 over. deserialize also calls this for each
	 * ASSERTED_TAG entry.
	 */
	public void setAIAddr(String assertedURI) {

		if (_asserted == null) {_asserted = new String[10]; }
		if (_assertedLen >= _asserted.length) {
			String[] grown = new String[_asserted.length * 2];
			System.arraycopy(_asserted, 0, grown, 0, _assertedLen);
			_asserted = grown;
		}
		_asserted[_assertedLen] = assertedURI;
		_assertedLen++;
	}
	public int getAssertedLen() {
		return _assertedLen;
	}

	public String getMediaServerAddress() {
		return _mediaServerIP;
	}
	public void setMediaServerAddress(String inIP) {
		_mediaServerIP = inIP;
	}

	/**
	 * The origin, dialed (Dest), target (Appl) and contact address blocks all follow the same
	 * pattern: a setter creates the block, and a getter returns null without one.
	 */
	public void setOrigAddrScheme(String scheme) {

		if (_origData == null) { _origData = new BpSipAddrInfo(); }
		_origData.protocol = scheme;
	}
	public String getOrigAddrScheme() {

		if (_origData == null) {
			return null;
		} else {
			return _origData.protocol;
		}
	}
	public void setOrigUnknownParam(String name, String value) {

		if (_origData == null) { _origData = new BpSipAddrInfo(); }
		_origData.addParam(name, value);
	}
	public LinkedList getOrigUnknownParam() {

		if (_origData == null) {
			return null;
		} else {
			return _origData.otherParams;
		}
	}
	public void setDestAddrScheme(String scheme) {

		if (_dialedData == null) { _dialedData = new BpSipAddrInfo(); }
		_dialedData.protocol = scheme;
	}
	public String getDestAddrScheme() {

		if (_dialedData == null) {
			return null;
		} else {
			return _dialedData.protocol;
		}
	}
	public void setDestUnknownParam(String name, String value) {

		if (_dialedData== null) { _dialedData= new BpSipAddrInfo(); }
		_dialedData.addParam(name, value);
	}
	public LinkedList getDestUnknownParam() {

		if (_dialedData== null) {
			return null;
		} else {
			return _dialedData.otherParams;
		}
	}
	public void setApplAddrScheme(String scheme) {

		if (_targetData == null) { _targetData = new BpSipAddrInfo(); }
		_targetData.protocol = scheme;
	}
	public String getApplAddrScheme() {

		if (_targetData == null) {
			return null;
		} else {
			return _targetData.protocol;
		}
	}
	/**
	 * Route is a second name for the Appl accessors, and both read and write _targetData.
	 */
	public void setRouteAddrScheme(String scheme) {

		setApplAddrScheme(scheme);
	}
	public String getRouteAddrScheme() {

		return getApplAddrScheme();
	}
	public void setApplUnknownParam(String name, String value) {

		if (_targetData == null) { _targetData = new BpSipAddrInfo(); }
		_targetData.addParam(name, value);
	}
	public LinkedList getApplUnknownParam() {

		if (_targetData == null) {
			return null;
		} else {
			return _targetData.otherParams;
		}
	}
	public void setRouteUnknownParam(String name, String value) {

		setApplUnknownParam(name,value);
	}
	public LinkedList getRouteUnknownParam() {

		return getApplUnknownParam();
	}
	public void setContactAddrScheme(String scheme) {

		if (_contactData == null) { _contactData = new BpSipAddrInfo(); }
		_contactData.protocol = scheme;
	}
	public String getContactAddrScheme() {

		if (_contactData == null) {
			return null;
		} else {
			return _contactData.protocol;
		}
	}
	public void setContactUnknownParam(String name, String value) {

		if (_contactData == null) { _contactData = new BpSipAddrInfo(); }
		_contactData.addParam(name, value);
	}
	public LinkedList getContactUnknownParam() {

		if (_contactData == null) {
			return null;
		} else {
			return _contactData.otherParams;
		}
	}


} //end of class
