package com.torreren.bayprocessor.slee.ccmproxy;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class handles the Reason Info fields in the Sip Packets.  The fields
 * are extracted from the packets and saved in this class.
 * 
 * Each field is formatted the following:  Field Id: 4 Bytes (int),
 * Value Length: 4 Bytes (int), Value: (Variable bytes).
 * Unknown fields are followed by NameLen: 4 bytes and Name: (Variable bytes).
 */

class BpSipReasonInfo 
{
		// Field Types for Tag/Len/Value Triplets
	public	static final	int	PROTOCOL_TAG		= 500; 
	public	static final	int	CAUSE_TAG			= 501;
	public	static final	int	REASON_TEXT_TAG		= 502;
	/**
	 * These tag numbers are written on the wire. Deserialize rejects any tag not listed here, so
	 * renumbering one breaks decoding of packets written with the old number.
	 */
	public	static final	int UNKNOWN_TAG			= 503;

	public	static final	int	SIZEOF_INT			= 4;

		// SIP Reason Fields stored as Strings...  
	public	String				protocol	= null;				// TODO: Need to validate the values.
	public	String				cause		= null;		
	public	String				reason		= null;

		// Other Params Unknown to BayNet...
		// The name, value pairs are stored in the
		// otherParams below.
	public	LinkedList			otherParams	= null;


	/**
	 * Resets to the empty state. A null field counts as absent: it is neither counted by getLen
	 * nor written by serialize.
	 */
	private	void	_clear()
	{
		this.protocol	= null;
		this.cause		= null;
		this.reason		= null;
		this.otherParams= null;
	}

	/**
 	 * This function prints the SIP Reason Info with all the fields in it to 
 	 * standard output.
 	 * @param	None.
 	 * @return	void.
 	*/
	protected	void toLog()
	{
		System.out.print("Reason: ");
		if ( this.protocol != null ) {
			System.out.print(" PROTOCOL: [" + this.protocol + "]");
		}
		if ( this.cause != null ) {
			System.out.print(" CAUSE: [" + this.cause + "]");
		}
		if ( this.reason != null ) {
			System.out.print(" TEXT: [" + this.reason + "]");
		}
		if ( this.otherParams != null ) {
			ListIterator	iterator = this.otherParams.listIterator();
			while( iterator.hasNext() ) {
				String	name = (String) iterator.next();
				String	value = (String) iterator.next();
				System.out.print(" Unknown: [" + name + "][" + value + "]");
			}
		}
	}

	/**
 	 * This function calculates the size in bytes of all the fields in the Reason 
 	 * class fields.
 	 * @param	None.
 	 * @return	size in bytes of all the data fields including the Id/Values.
 	*/
	public	int	getLen()
	{
		// This must add up to exactly what serialize writes. For example, cause "16" and reason
		// "ok" give (4+4+2) + (4+4+2) = 20. A pair named "ab" with value "xyz" adds 4+4+4+2+3 =
		// 17.
		int	ret = 0;

		
		if ( this.protocol != null ) {
			ret += SIZEOF_INT + SIZEOF_INT;		// Add Tag/Len Size.
			ret += this.protocol.length();
		}

		if ( this.cause != null ) {
			ret += SIZEOF_INT + SIZEOF_INT;		// Add Tag/Len Size.
			ret += this.cause.length();
		}

		if ( this.reason != null ) {
			ret += SIZEOF_INT + SIZEOF_INT;		// Add Tag/Len Size.
			ret += this.reason.length();
		}

		if ( this.otherParams != null ) {
			ListIterator	iterator = this.otherParams.listIterator();
			while( iterator.hasNext() ) {
				String	name = (String) iterator.next();
				String	value = (String) iterator.next();
				ret += SIZEOF_INT + SIZEOF_INT + SIZEOF_INT; // Add Tag/NameLen/Len Size.
				ret += name.length();
				ret += value.length();
			}
		}
		return (ret);
	}


/**
 * Sets the bytes representing Tag and Value in the byte array.
 * @param 	packet - The pointer to the packet to which the field needs to be
 * added.
 * @param 	offset - The offset in the packet from where the field needs to be
 * added to the packet.
 * @param 	tag - The Id for the field.
 * @param   value - The value String that needs to be set
 * @return	The new packet offset, after setting the values into the packet.
*/
int	_addTag(byte [] packet,int offset,int tag,String value) 
{
	// Writes the tag, the length, then the value, and nothing checks the room left in the packet.
	// For "abc" this takes 4+4+3 bytes and returns offset + 11.
	Utilities.convertIntToByteArray(tag,packet,offset,SIZEOF_INT);
	offset += SIZEOF_INT;
	Utilities.convertIntToByteArray(value.length(),packet,offset,SIZEOF_INT);
	offset += SIZEOF_INT;
	Utilities.convertStringToByteArray(value,packet,offset,value.length());
	offset += value.length();
	return(offset);
}

/**
 * Add all the required data into a byte array starting from the given offset.
 * @param 	packet - The pointer to the packet to which the data needs the
 * to be added.
 * @param 	offset - The offset in the packet from which the data needs to be
 * addeded to the packet.
 * @return	the offset added after adding all the data to the packet.
 */
	public	int	 serialize(byte [] packet,int offset)
	{
			// The Order Needs to be Kept consistent Across all Info Classes.
			// 
			// Tags.

		if ( this.protocol != null ) {
			// Fields are always written in this fixed tag order, whatever order they were decoded
			// in.
			offset = this._addTag(packet,offset,PROTOCOL_TAG,this.protocol);
		}

		if ( this.cause != null ) {
			offset = this._addTag(packet,offset,CAUSE_TAG,this.cause);
		}

		if ( this.reason != null ) {
			offset = this._addTag(packet,offset,REASON_TEXT_TAG,this.reason);
		}

			// If we already stored thm Name Value Pairs.
		if ( this.otherParams != null ) {
			ListIterator	iterator = this.otherParams.listIterator();
			while( iterator.hasNext() ) {
				String	name = (String) iterator.next();
				String	value = (String) iterator.next();
				// On the wire the value comes before the name, the reverse of the list order;
				// deserialize reads exactly this layout.
				offset = this._addTag(packet,offset,UNKNOWN_TAG,value);
				Utilities.convertIntToByteArray(name.length(),packet,offset,SIZEOF_INT);
				offset += SIZEOF_INT;
				Utilities.convertStringToByteArray(name,packet,offset,name.length());
				offset += name.length();
			}
		}
		return(offset);
	}

/**
 * Verifies that a field of the given length starting at offset lies
 * within the region ending at endOffset.
 */
	private static void _checkLen(int len, int offset, int endOffset)
			throws Exception
	{
		// Comparing against the room left, instead of computing offset + len, keeps a huge length
		// read from the packet from overflowing int and passing the check.
		if ( len < 0 || len > endOffset - offset ) {
			throw new Exception("Reason Invalid Length : " + len);
		}
	}

/**
 * This method retrieves the Info data from the given byte array starting
 * from a given offset.
 * NOTE: Tlvs are of the format Id(TAG), Len(4), Value($Len).
 *       For UnKnown tags the value is followed by NameLen(4) and the name.
 *
 * @param 	packet - The pointer to the byte array from where the data needs
 * to be retreived.
 * @param 	offset - The offset in the byte array from where the data needs to
 * be retreived.
 * @param 	len - Remaining Len of the ByteArray (Excluding Tag/Len).
 */
@SuppressWarnings("unchecked")
	public	void	 deserialize(byte [] packet,int offset,int len)
			throws Exception
	{
		// Clearing first stops fields missing from this packet from keeping values from an earlier
		// decode.
		this._clear();	// INTERNAL.

		int endOffset = offset + len;
		while(offset < endOffset) {
			_checkLen(SIZEOF_INT + SIZEOF_INT,offset,endOffset);
			int	tag = Utilities.convertToInt(packet,offset,SIZEOF_INT);
			offset += SIZEOF_INT;
			int len2 = Utilities.convertToInt(packet,offset,SIZEOF_INT);
			offset += SIZEOF_INT;
			_checkLen(len2,offset,endOffset);

			switch(tag) {
				case	PROTOCOL_TAG:
					// If a known tag appears again, the later value replaces the earlier one.
					this.protocol = Utilities.convertToString(packet,offset,len2);
					break;

				case	CAUSE_TAG:
					this.cause = Utilities.convertToString(packet,offset,len2);
					break;

				case	REASON_TEXT_TAG:
					this.reason = Utilities.convertToString(packet,offset,len2);
					break;

				case	UNKNOWN_TAG:
				{
					String	value = Utilities.convertToString(packet,offset,len2);
					int nameOffset = offset + len2;
					_checkLen(SIZEOF_INT,nameOffset,endOffset);
					int nameLen = Utilities.convertToInt(packet,nameOffset,SIZEOF_INT);
					nameOffset += SIZEOF_INT;
					_checkLen(nameLen,nameOffset,endOffset);
					String	name = Utilities.convertToString(packet,nameOffset,nameLen);
					offset += SIZEOF_INT;
					// Skips the name length and the name here; the value length is added after the
					// switch. The whole entry therefore spans 8 + len2 + 4 + nameLen bytes.
					offset += nameLen;
					this.addParam(name,value);
					break;
				}
				
				default:
					// An unrecognised tag stops decoding, and the fields decoded before it stay
					// set.
					throw new Exception("Reason Unknown Tag : " + tag);
			}
			offset += len2;
		}
	}

	/**
	 * This function adds a generic name/param pair to the Reason info.
	 * @param	key - String representing the key of the param.
	 * @param	value - String representing the value of the param.
	 * @exception	None.
	 */
	public void addParam(String key, String value) 
	{
		if( otherParams == null ) {
			otherParams = new LinkedList();
		}

		// The name and value are stored as two consecutive entries, so the list always has an even
		// length. Every reader calls next() twice per pair and depends on this.
		otherParams.addLast(key);
		otherParams.addLast(value);
	}

	/**
	 * This function returns the list of all the other (undecoded from the packet) params
	 * stored in the BPAMM Reason class.
	 * @param	None.
	 * @return	The other parameters (key/value) pairs.
	 * @exception	None.
	 */
	public LinkedList getParams() 
	{
		return(otherParams);
	}
}
