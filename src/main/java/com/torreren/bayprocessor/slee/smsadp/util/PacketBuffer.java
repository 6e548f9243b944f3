/*
 * Serializes primitive values, strings and arrays into a growable byte array and reads them back
 * in the same order. Each scalar is stored big-endian through to_bytes and decoded by to_number;
 * chars take four bytes, booleans two, and each string or array is a four-byte count followed by
 * its elements. Writes append at writeIndex and reads consume from readIndex, two separate cursors
 * over one shared array, so a reader must call the get methods in exactly the order the add
 * methods were called. The addObject and getObject pairs choose one of these same encoders from a
 * runtime class or an SmsType id.
 */
package com.torreren.bayprocessor.slee.smsadp.util;

public class PacketBuffer {

	public static final int DEFAULT_INITIAL_SIZE = 1000;
	public static final int DEFAULT_INCREMENT = 500;

	public static final int BYTE_LENGTH = 1;
	public static final int SHORT_LENGTH = 2;
	public static final int CHAR_LENGTH = 2;
	public static final int INT_LENGTH = 4;
	public static final int LONG_LENGTH = 8;
	public static final int FLOAT_LENGTH = 4;
	public static final int DOUBLE_LENGTH = 8;

	/**
	 * The capacity grows by adding increment to the current length each time, not by multiplying
	 * it.
	 */
	int initialSize = 0;
	int increment =0;
	/**
	 * writeIndex is both the next free slot and the count of bytes written; readIndex is the next
	 * byte to decode. Growing the array leaves both unchanged.
	 */
	int writeIndex =0;
	int readIndex =0;
	
	byte buffer [] = null;
	
	public PacketBuffer() {
		this(DEFAULT_INITIAL_SIZE,DEFAULT_INCREMENT);
	}

	public PacketBuffer(int initialSize) {
		this(initialSize,DEFAULT_INCREMENT);
	}

	public PacketBuffer(int initialSize,int increment) {
		this.initialSize=initialSize;
		this.increment=increment;
		buffer = new byte[this.initialSize];
	}

	/**
	 * Starts from an empty default-sized buffer and appends data, so writeIndex ends at
	 * data.length and readIndex stays 0, ready to decode the packet from its first byte.
	 */
	public PacketBuffer(byte data[]) {
		this();
		add(data);
	}
	
	/**
	 * Copies only the written bytes, from 0 up to writeIndex, and not the spare capacity, so later
	 * writes do not change the returned packet.
	 */
	public byte[] getPacket(){
		byte data[] = new byte[writeIndex];
		System.arraycopy(buffer,0,data,0,writeIndex);
		return data;
	}
	
	/**
	 * Replaces the array with one longer by the increment and copies the old contents across; with
	 * the defaults, 1000 bytes become 1500.
	 */
	protected void increment(){
		byte temp[]=buffer;
		buffer=new byte[temp.length+this.increment];
		System.arraycopy(temp,0,buffer,0,temp.length);
	}

	/**
	 * Grows one increment at a time and retries until the data fits, so adding 1200 bytes to a
	 * fresh 1000-byte buffer grows it once to 1500 and then copies.
	 */
	protected void add(byte data[]){
		if(writeIndex+data.length>buffer.length){
			increment();
			add(data);
		}else{
			System.arraycopy(data,0,buffer,writeIndex,data.length);
			writeIndex+=data.length;
		}
	}
	
	/**
	 * Copies length bytes from readIndex and advances it. The bound is the array length, not
	 * writeIndex, so reads past the written data return the zero bytes of spare capacity; if the
	 * array itself would be overrun it returns null and leaves readIndex unchanged, and to_number
	 * decodes that null as 0.
	 */
	protected byte[] get(int length){
		byte data[]=null;
		if(readIndex+length<=buffer.length){
			data= new byte[length];
			System.arraycopy(buffer,readIndex,data,0,length);
			readIndex+=length;
		}
		return data;	
	}

	
	public void addBytes(byte[] data) {
		add(data);
	}
	
	/**
	 * Folds bytes big-endian: each byte is masked to 0..255 so a negative byte does not
	 * sign-extend, then shifted left 8 bits for every byte after it. For 0xFB, 0x18 the result is
	 * 0xFB18 = 64280; callers cast down to get the sign back. Null or empty input gives 0.
	 */
	public long to_number(byte data[]) {
		long value = 0L;
		for(int i=0;data!=null&&i<data.length;i++) {
			value |= (0x00000000000000FF & (long)data[i]) << ((data.length - i-1) * 8);
		}
		return value;
	}

	/**
	 * Emits the low length bytes of data, most significant first. For -1256 with length 2,
	 * shifting by 8 and then by 0 gives 0xFB and then 0x18; any higher bytes are dropped.
	 */
	public byte [] to_bytes(long data,int length) {
		byte bytes[] = new byte[length];
		for(int i=0;i<length;i++) {
			bytes[i] = (byte)(0x00000000000000FF & (long)(data>>((length-i-1)*8)));
		}
		return bytes;
	}
	
	public void addLong(long value){
		byte data[] = to_bytes(value,LONG_LENGTH);
		add(data);
	}
	
	public long getLong(){
		byte data[] = get(LONG_LENGTH);
		return to_number(data);
	}

	public void addInt(int value){
		byte data[] = to_bytes(value,INT_LENGTH);
		add(data);
	}
	
	public int getInt(){
		byte data[] = get(INT_LENGTH);
		return (int)to_number(data);
	}
	
	public void addShort(short value){
		byte data[] = to_bytes(value,SHORT_LENGTH);
		add(data);
	}
	
	/**
	 * The cast keeps the low 16 bits, turning the decoded 64280 back into -1256.
	 */
	public short getShort(){
		byte data[] = get(SHORT_LENGTH);
		return (short)to_number(data);
	}
	
	/**
	 * Stores the IEEE 754 bit pattern instead of converting the number, so getFloat returns
	 * exactly the float that was written.
	 */
	public void addFloat(float value){
		int val = Float.floatToIntBits(value);
		byte data[] = to_bytes(val,FLOAT_LENGTH);
		add(data);
	}
	
	public float getFloat(){
		byte data[] = get(FLOAT_LENGTH);
		return Float.intBitsToFloat((int)to_number(data));
	}
	
	public void addDouble(double value){
		long val = Double.doubleToLongBits(value);
		byte data[] = to_bytes(val,DOUBLE_LENGTH);
		add(data);
	}
	
	public double getDouble(){
		byte data [] = get(DOUBLE_LENGTH);
		return Double.longBitsToDouble(to_number(data));
	}
	public void addByte(byte value){
		byte data[] = to_bytes(value,BYTE_LENGTH);
		add(data);
	}
	
	public byte getByte(){
		byte data [] = get(BYTE_LENGTH);
		return (byte)to_number(data);
	}
	
	// Characters are written as 4-byte ints.
	public void addChar(char value){
		addInt(value);
	}

	public char getChar(){
		return (char)getInt();
	}

	/**
	 * A boolean costs two bytes on the wire: 1 for true, 0 for false.
	 */
	public void addBoolean(boolean value){
		addShort((short)((value) ? 1 : 0 ));
	}
	
	/**
	 * Only the exact value 1 reads as true; any other short reads as false.
	 */
	public boolean getBoolean(){
		return (getShort()==1);
	}
	
	/**
	 * A string is sent as its char array: a four-byte count, then four bytes per char, so "test1"
	 * takes 4 + 5 * 4 = 24 bytes.
	 */
	public void addString(String value){
		addCharArray(value.toCharArray());
	}
	
	public String getString(){
		return (new String(getCharArray()));
	}
	
	/**
	 * A null array is written as count 0, so it reads back as an empty array rather than null;
	 * every add...Array method here does the same.
	 */
	public void addIntArray(int[] value){
		value= (value==null)? new int[0] : value;
		addInt(value.length);
		for(int i=0;i<value.length;i++){
			addInt(value[i]);	
		}
	}

	// Reads an array count and checks that the remaining packet data can hold that many elements.
	private int getArrayLength(int elementLength){
		int length = getInt();
		long remaining = Math.max(0, writeIndex - readIndex);
		// The product is computed in long so a count near Integer.MAX_VALUE times 8 cannot wrap
		// and pass the check; with 8-byte elements, a count of 3 needs at least 24 bytes left
		// after the count.
		if(length < 0 || (long)length * elementLength > remaining){
			throw new IllegalStateException("Invalid array length: " + length);
		}
		return length;
	}

	public int[] getIntArray(){
		int value[] = new int[getArrayLength(INT_LENGTH)];
		for(int i=0;i<value.length;i++){
			value[i]=getInt();	
		}
		return value;
	}

	public void addShortArray(short[] value){
		value = (value == null)? new short[0] : value;
		addInt(value.length);
		for(int i=0;i<value.length;i++){
			addShort(value[i]);	
		}
	}

	public short[] getShortArray(){
		short value[] = new short[getArrayLength(SHORT_LENGTH)];
		for(int i=0;i<value.length;i++){
			value[i]=getShort();	
		}
		return value;
	}

	public void addLongArray(long[] value){
		value = (value == null)? new long[0] : value;
		addInt(value.length);
		for(int i=0;i<value.length;i++){
			addLong(value[i]);
		}
	}

	public long[] getLongArray(){
		long value[] = new long[getArrayLength(LONG_LENGTH)];
		for(int i=0;i<value.length;i++){
			value[i]=getLong();	
		}
		return value;
	}

	public void addBooleanArray(boolean[] value){
		value = (value == null)? new boolean[0] : value;
		addInt(value.length);
		for(int i=0;i<value.length;i++){
			addBoolean(value[i]);
		}
	}

	public boolean[] getBooleanArray(){
		// Checked against SHORT_LENGTH because addBoolean writes each element as a two-byte short.
		boolean value[] = new boolean[getArrayLength(SHORT_LENGTH)];
		for(int i=0;i<value.length;i++){
			value[i]=getBoolean();	
		}
		return value;
	}

	public void addByteArray(byte[] value){
		value = (value == null)? new byte[0] : value;
		addInt(value.length);
		for(int i=0;i<value.length;i++){
			addByte(value[i]);
		}
	}

	public byte[] getByteArray(){
		byte value[] = new byte[getArrayLength(BYTE_LENGTH)];
		for(int i=0;i<value.length;i++){
			value[i]=getByte();	
		}
		return value;
	}


	public void addCharArray(char[] value){
		value = (value == null)? new char[0] : value;
		addInt(value.length);
		for(int i=0;i<value.length;i++){
			addChar(value[i]);
		}
	}

	public char[] getCharArray(){
		// Each char was written as a four-byte int, hence INT_LENGTH per element.
		char value[] = new char[getArrayLength(INT_LENGTH)];
		for(int i=0;i<value.length;i++){
			value[i]=getChar();
		}
		return value;
	}

	public void addFloatArray(float[] value){
		value = (value == null)? new float[0] : value;
		addInt(value.length);
		for(int i=0;i<value.length;i++){
			addFloat(value[i]);
		}
	}

	public float[] getFloatArray(){
		float value[] = new float[getArrayLength(FLOAT_LENGTH)];
		for(int i=0;i<value.length;i++){
			value[i]=getFloat();	
		}
		return value;
	}

	public void addDoubleArray(double[] value){
		value = (value == null)? new double[0] : value;
		addInt(value.length);
		for(int i=0;i<value.length;i++){
			addDouble(value[i]);
		}
	}

	public double[] getDoubleArray(){
		double value[] = new double[getArrayLength(DOUBLE_LENGTH)];
		for(int i=0;i<value.length;i++){
			value[i]=getDouble();	
		}
		return value;
	}
	
	public void addStringArray(String[] value){
		value= (value==null)? new String[0] : value;
		addInt(value.length);
		for(int i=0;i<value.length;i++){
			addString(value[i]);	
		}
	}

	public String[] getStringArray(){
		// Every string needs at least its own four-byte count, so INT_LENGTH is the smallest
		// per-element size that can be checked here.
		String value[] = new String[getArrayLength(INT_LENGTH)];
		for(int i=0;i<value.length;i++){
			value[i]=getString();	
		}
		return value;
	}

	/**
	 * Writes the value with no type tag; a null or an unlisted class writes nothing, so the reader
	 * must already know the sequence of types.
	 */
	public void addObject(Object obj) {
		if(obj==null)
			return;

		if(obj instanceof Integer)
			addInt(((Integer)obj).intValue());
		else if(obj instanceof Short)
			addShort(((Short)obj).shortValue());
		else if(obj instanceof Long)
			addLong(((Long)obj).longValue());
		else if(obj instanceof Byte)
			addByte(((Byte)obj).byteValue());
		else if(obj instanceof Character)
			addChar(((Character)obj).charValue());
		else if(obj instanceof Boolean)
			addBoolean(((Boolean)obj).booleanValue());
		else if(obj instanceof Float)
			addFloat(((Float)obj).floatValue());
		else if(obj instanceof Double)
			addDouble(((Double)obj).doubleValue());
		else if(obj instanceof String)
			addString(((String)obj));
		else if(obj instanceof int[])
			addIntArray((int[])obj);
		else if(obj instanceof short[])
			addShortArray((short[])obj);
		else if(obj instanceof long[])
			addLongArray((long[])obj);
		else if(obj instanceof byte[])
			addByteArray((byte[])obj);
		else if(obj instanceof char[])
			addCharArray((char[])obj);
		else if(obj instanceof boolean[])
			addBooleanArray((boolean[])obj);
		else if(obj instanceof float[])
			addFloatArray((float[])obj);
		else if(obj instanceof double[])
			addDoubleArray((double[])obj);
		else if(obj instanceof String[])
			addStringArray((String[])obj);

	}

	/**
	 * Scalars are matched against primitive class tokens such as int.class; wrapper classes like
	 * Integer.class match no branch and return null without reading. A null or unlisted class also
	 * returns null.
	 */
	public Object getObject(Class clazz) {
		Object obj = null;
		if(clazz==null)
			return obj;
		
		if(clazz.equals(Integer.TYPE))
			obj = new Integer(getInt());
		else if(clazz.equals(Short.TYPE))
			obj = new Short(getShort());
		else if(clazz.equals(Long.TYPE))
			obj = new Long(getLong());
		else if(clazz.equals(Byte.TYPE))
			obj = new Byte(getByte());
		else if(clazz.equals(Character.TYPE))
			obj = new Character(getChar());
		else if(clazz.equals(Boolean.TYPE))
			obj = new Boolean(getBoolean());
		else if(clazz.equals(Float.TYPE))
			obj = new Float(getFloat());
		else if(clazz.equals(Double.TYPE))
			obj = new Double(getDouble());
		else if(clazz.equals(String.class))
			obj = getString();
		else if(clazz.equals(int[].class))
			obj = getIntArray();
		else if(clazz.equals(short[].class))
			obj = getShortArray();
		else if(clazz.equals(long[].class))
			obj = getLongArray();
		else if(clazz.equals(byte[].class))
			obj = getByteArray();
		else if(clazz.equals(char[].class))
			obj = getCharArray();
		else if(clazz.equals(boolean[].class))
			obj = getBooleanArray();
		else if(clazz.equals(float[].class))
			obj = getFloatArray();
		else if(clazz.equals(double[].class))
			obj = getDoubleArray();
		else if(clazz.equals(String[].class))
			obj = getStringArray();

		return obj;
	}
	
	/**
	 * The zero value is produced by decoding a fresh all-zero 1000-byte buffer: scalars come out
	 * as 0 or false, and strings and arrays read a count of 0 and come back empty. Otherwise obj
	 * must be an instance of the class the id names, or the cast throws ClassCastException; an
	 * unknown id writes nothing.
	 */
	public void addObject(int type, Object obj) {
		// A null value is written as the zero value of its type.
		if(obj == null)
			obj = new PacketBuffer().getObject(type);

	  switch(type) {
	
			// Primitive and wrapper ids share one encoding, so the bytes do not record which of
			// the two was sent.
			case SmsType.ID_INT: 
			case SmsType.ID_INT_OBJ:
				addInt(((Integer)obj).intValue());
				break;

			case SmsType.ID_SHORT :
			case SmsType.ID_SHORT_OBJ:
				addShort(((Short)obj).shortValue());
				break;	

			case SmsType.ID_LONG :
			case SmsType.ID_LONG_OBJ:			
				addLong(((Long)obj).longValue());		
				break;
		
			case SmsType.ID_BYTE :
			case SmsType.ID_BYTE_OBJ:
				addByte(((Byte)obj).byteValue());
				break;

			case SmsType.ID_CHAR :
			case SmsType.ID_CHAR_OBJ:
				addChar(((Character)obj).charValue());
				break;


			case SmsType.ID_BOOLEAN :
			case SmsType.ID_BOOLEAN_OBJ:
				addBoolean(((Boolean)obj).booleanValue());
				break;

			case SmsType.ID_FLOAT :
			case SmsType.ID_FLOAT_OBJ:
				addFloat(((Float)obj).floatValue());
				break;

			case SmsType.ID_DOUBLE :
			case SmsType.ID_DOUBLE_OBJ:
				addDouble(((Double)obj).doubleValue());
				break;	
			
			case SmsType.ID_STRING :
				addString(((String)obj));
				break;

			case SmsType.ID_BYTE_ARRAY :
				addByteArray((byte[])obj);
				break;
	
			case SmsType.ID_INT_ARRAY :
				addIntArray((int[])obj);
				break;

			case SmsType.ID_SHORT_ARRAY :
				addShortArray((short[])obj);
				break;

			case SmsType.ID_LONG_ARRAY :
				addLongArray((long[])obj);
				break;
	
			case SmsType.ID_CHAR_ARRAY :
				addCharArray((char[])obj);
				break;

			case SmsType.ID_BOOLEAN_ARRAY :
				addBooleanArray((boolean[])obj);
				break;

			case SmsType.ID_FLOAT_ARRAY :
				addFloatArray((float[])obj);
				break;

			case SmsType.ID_DOUBLE_ARRAY :
				addDoubleArray((double[])obj);
				break;
		
			case SmsType.ID_STRING_ARRAY:
				addStringArray((String[])obj);
				break;
			default :

		}		
	}

		/**
		 * Decodes one value in the layout addObject(int, Object) writes; scalar ids come back as
		 * wrapper objects, and an unknown id returns null without consuming bytes.
		 */
		public Object getObject(int type) {
			Object obj = null;

			switch(type) {
	
			case SmsType.ID_INT: 
			case SmsType.ID_INT_OBJ:
				obj = new Integer(getInt());
				break;

			case SmsType.ID_SHORT :
			case SmsType.ID_SHORT_OBJ:
				obj = new Short(getShort());
				break;	

			case SmsType.ID_LONG :
			case SmsType.ID_LONG_OBJ:			
				obj = new Long(getLong());		
				break;
		
			case SmsType.ID_BYTE :
			case SmsType.ID_BYTE_OBJ:
				obj = new Byte(getByte());
				break;

			case SmsType.ID_CHAR :
			case SmsType.ID_CHAR_OBJ:
				obj = new Character(getChar());
				break;

			case SmsType.ID_BOOLEAN :
			case SmsType.ID_BOOLEAN_OBJ:
				obj = new Boolean(getBoolean());
				break;

			case SmsType.ID_FLOAT :
			case SmsType.ID_FLOAT_OBJ:
				obj = new Float(getFloat());
				break;

			case SmsType.ID_DOUBLE :
			case SmsType.ID_DOUBLE_OBJ:
				obj = new Double(getDouble());
				break;	
	
			case SmsType.ID_STRING :
				obj = getString();
				break;

			case SmsType.ID_BYTE_ARRAY :
				obj = getByteArray();
				break;
	
			case SmsType.ID_INT_ARRAY :
				obj = getIntArray();
				break;

			case SmsType.ID_SHORT_ARRAY :
				obj = getShortArray();
				break;

			case SmsType.ID_LONG_ARRAY :
				obj = getLongArray();
				break;
	
			case SmsType.ID_CHAR_ARRAY :
				obj = getCharArray();
				break;

			case SmsType.ID_BOOLEAN_ARRAY :
				obj = getBooleanArray();
				break;

			case SmsType.ID_FLOAT_ARRAY :
				obj = getFloatArray();
				break;

			case SmsType.ID_DOUBLE_ARRAY :
				obj = getDoubleArray();
				break;
		
			case SmsType.ID_STRING_ARRAY:
				obj =  getStringArray();
				break;
			default :

	      }		

		  return obj;
	  }


	/**
	 * Round trip: the packet is copied into a new buffer whose readIndex starts at 0, and the
	 * values are read back in the order they were written.
	 */
	public static void main(String args[]) {
		PacketBuffer buffer = new PacketBuffer();

		buffer.addShort((short)-1256);
		buffer.addInt((int)8347729);
		buffer.addLong(74576878883L);
		buffer.addString("This is a test string");
		buffer.addStringArray(new String[]{"test1","test2"});
		buffer.addDoubleArray(new double[]{-1245.72664,177366.8457});
		
		byte[] packet = buffer.getPacket();
	
		buffer = new PacketBuffer(packet);
		System.out.println(buffer.getShort());
		System.out.println(buffer.getInt());
		System.out.println(buffer.getLong());
		System.out.println(buffer.getString());
		String[] tstr = buffer.getStringArray();
		for(int i=0;i<tstr.length;i++)
			System.out.println(tstr[i]);

		double[] tdouble = buffer.getDoubleArray();
		for(int i=0;i<tdouble.length;i++)
			System.out.println(tdouble[i]);	
	
	}
}
