/*
 * Defines a fixed set of 26 type descriptors, each pairing an integer id with the Java class it
 * stands for, and turns text into values of those types. Each constant registers itself in a
 * static map as it is built, and getSmsTypeById looks ids up in that map. getObject parses a
 * string for a given id; for array ids the string is split on a delimiter, each piece is parsed as
 * the element type, and the array is built by writing the pieces into a PacketBuffer and decoding
 * them as the array id.
 */
package com.torreren.bayprocessor.slee.smsadp.util;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * This class defines the common Type set to be used 
 * to transfer parameters to SmsAdp.
 * 
 */
public class SmsType{

	/**
	 * Declared before the constants because static fields initialize in textual order and each
	 * constructor puts itself into this map; placed below them, it would still be null and class
	 * initialization would fail.
	 */
	private static final HashMap typeMap = new HashMap();
	
	/**
	 * These are the constants for different types
	 * which can be passed to the SmsAdp when using API.
	 */
	
	public static final int ID_BYTE 		= 1;
	public static final int ID_SHORT 		= 2;
	public static final int ID_CHAR 		= 3;
	public static final int ID_BOOLEAN 		= 4;
	public static final int ID_INT 			= 5;
	public static final int ID_LONG 		= 6;
	public static final int ID_FLOAT 		= 7;
	public static final int ID_DOUBLE 		= 8;
	public static final int ID_BYTE_OBJ 	= 9;
	public static final int ID_SHORT_OBJ 	= 10;
	public static final int ID_CHAR_OBJ 	= 11;
	public static final int ID_BOOLEAN_OBJ = 12;
	public static final int ID_INT_OBJ 	= 13;
	public static final int ID_LONG_OBJ 	= 14;
	public static final int ID_FLOAT_OBJ 	= 15;
	public static final int ID_DOUBLE_OBJ 	= 16;
	public static final int ID_STRING 		= 17;
	public static final int ID_BYTE_ARRAY 	= 18;
	public static final int ID_SHORT_ARRAY = 19;
	public static final int ID_CHAR_ARRAY 	= 20;
	public static final int ID_BOOLEAN_ARRAY = 21;
	public static final int ID_INT_ARRAY 	= 22;
	public static final int ID_LONG_ARRAY 	= 23;
	public static final int ID_FLOAT_ARRAY = 24;
	public static final int ID_DOUBLE_ARRAY = 25;
	public static final int ID_STRING_ARRAY = 26;

	/**
	 * Scalar ids map to primitive class tokens and the _OBJ ids to wrapper classes, although
	 * PacketBuffer encodes both the same way.
	 */
	public static final SmsType BYTE 		= new SmsType(ID_BYTE,byte.class);
	public static final SmsType SHORT 		= new SmsType(ID_SHORT,short.class);
	public static final SmsType CHAR 		= new SmsType(ID_CHAR,char.class);
	public static final SmsType BOOLEAN 	= new SmsType(ID_BOOLEAN,boolean.class);
	public static final SmsType INT 		= new SmsType(ID_INT,int.class);
	public static final SmsType LONG 		= new SmsType(ID_LONG,long.class);
	public static final SmsType FLOAT 		= new SmsType(ID_FLOAT,float.class);
	public static final SmsType DOUBLE 		= new SmsType(ID_DOUBLE,double.class);
	public static final SmsType BYTE_OBJ 	= new SmsType(ID_BYTE_OBJ,Byte.class);
	public static final SmsType SHORT_OBJ 	= new SmsType(ID_SHORT_OBJ,Short.class);
	public static final SmsType CHAR_OBJ 	= new SmsType(ID_CHAR_OBJ,Character.class);
	public static final SmsType BOOLEAN_OBJ= new SmsType(ID_BOOLEAN_OBJ,Boolean.class);
	public static final SmsType INT_OBJ 	= new SmsType(ID_INT_OBJ,Integer.class);
	public static final SmsType LONG_OBJ 	= new SmsType(ID_LONG_OBJ,Long.class);
	public static final SmsType FLOAT_OBJ 	= new SmsType(ID_FLOAT_OBJ,Float.class);
	public static final SmsType DOUBLE_OBJ = new SmsType(ID_DOUBLE_OBJ,Double.class);
	public static final SmsType STRING 	= new SmsType(ID_STRING,String.class);
	public static final SmsType BYTE_ARRAY = new SmsType(ID_BYTE_ARRAY,byte[].class);
	public static final SmsType SHORT_ARRAY= new SmsType(ID_SHORT_ARRAY,short[].class);
	public static final SmsType CHAR_ARRAY = new SmsType(ID_CHAR_ARRAY,char[].class);
	public static final SmsType BOOLEAN_ARRAY= new SmsType(ID_BOOLEAN_ARRAY,boolean[].class);
	public static final SmsType INT_ARRAY 	 = new SmsType(ID_INT_ARRAY,int[].class);
	public static final SmsType LONG_ARRAY 	 = new SmsType(ID_LONG_ARRAY,long[].class);
	public static final SmsType FLOAT_ARRAY = new SmsType(ID_FLOAT_ARRAY,float[].class);
	public static final SmsType DOUBLE_ARRAY= new SmsType(ID_DOUBLE_ARRAY,double[].class);
	public static final SmsType STRING_ARRAY	= new SmsType(ID_STRING_ARRAY,String[].class);
	
     private int id;
     private Class clazz;
	
     /**
      * This function returns SmsType Object whose type matches to given type id
      */
	public static SmsType getSmsTypeById(int id) throws TypeNotSupportedException {
		SmsType type = null;
		// Only ids 1 through 26 are registered, so any other id, including 0 or a negative one,
		// finds no entry and throws.
		type = (SmsType)typeMap.get(new Integer(id));	
		if(type == null) 
			throw new TypeNotSupportedException("Type with Id :"+id+" not supported");
		return type;	
	}

	public static Object getObject(int type,String val) {
		return getObject(type,val,":");
	}

	/**
	 * A null val is treated as an empty string. Numeric ids parse through the wrapper
	 * constructors, so an empty or malformed string throws NumberFormatException; booleans are
	 * true only for "true" in any letter case, and an unknown id returns null.
	 */
	public static Object getObject(int type,String val,String delim) {
		Object obj = null;
		val = (val==null)? "" : val;
		switch(type) {
	
			case ID_INT: 
			case ID_INT_OBJ:
				obj = new Integer(val);
				break;

			case ID_SHORT :
			case ID_SHORT_OBJ:
				obj = new Short(val);
				break;	

			case ID_LONG :
			case ID_LONG_OBJ:			
				obj = new Long(val);		
				break;
		
			case ID_BYTE :
			case ID_BYTE_OBJ:
				obj = new Byte(val);
				break;

			case ID_CHAR :
			case ID_CHAR_OBJ:
				// An empty string becomes a space; otherwise only the first character is kept, so
				// "xyz" gives 'x'.
				obj = new Character((val.length()>0)?val.charAt(0):' ');
				break;

			case ID_BOOLEAN :
			case ID_BOOLEAN_OBJ:
				obj = new Boolean(val);
				break;

			case ID_FLOAT :
			case ID_FLOAT_OBJ:
				obj = new Float(val);
				break;

			case ID_DOUBLE :
			case ID_DOUBLE_OBJ:
				obj = new Double(val);
				break;	
			
			case ID_STRING :
				obj = val;
				break;

			case ID_BYTE_ARRAY :
				// Each array id passes its primitive element id, so elements are parsed as
				// primitives and never through the _OBJ ids.
				obj = getArrayObject(type,ID_BYTE,val,delim);
				break;
	
			case ID_SHORT_ARRAY :
				obj = getArrayObject(type,ID_SHORT,val,delim);
				break;

			case ID_CHAR_ARRAY :
				obj = getArrayObject(type,ID_CHAR,val,delim);
				break;

			case ID_BOOLEAN_ARRAY :
				obj = getArrayObject(type,ID_BOOLEAN,val,delim);
				break;

			case ID_INT_ARRAY :
				obj = getArrayObject(type,ID_INT,val,delim);
				break;

			case ID_LONG_ARRAY :
				obj = getArrayObject(type,ID_LONG,val,delim);
				break;

			case ID_FLOAT_ARRAY :
				obj = getArrayObject(type,ID_FLOAT,val,delim);
				break;

			case ID_DOUBLE_ARRAY :
				obj = getArrayObject(type,ID_DOUBLE,val,delim);
				break;
		
			case ID_STRING_ARRAY:
				obj = getArrayObject(type,ID_STRING,val,delim);
				break;
			default :

		}		

		return obj;
	}
	
	// Writes the count and each element, then reads them back as an array of the given type.
	private static Object getArrayObject(int type,int baseType,String val,String delim) {
		// For INT_ARRAY and "1:2:3" this writes a count of 3 and three ints, 16 bytes in all,
		// which getIntArray decodes to {1, 2, 3}.
		PacketBuffer buffer = new PacketBuffer();
		String tokens[] = getTokens(val,delim);
		buffer.addInt(tokens.length);
		for(int i=0;i<tokens.length;i++) {
			// Each token is parsed before it is written, so one malformed number throws before any
			// array is returned.
			buffer.addObject(baseType,getObject(baseType,tokens[i]));
		}
		// The read cursor is separate from the write cursor and still at 0, so this decodes from
		// the count written above.
		return buffer.getObject(type);
	}

	/**
	 * StringTokenizer treats each character of delim as a separator and drops empty tokens, so
	 * "1::2" yields two tokens and an empty string yields an empty array.
	 */
	public static String[] getTokens(String val,String delim) {
		val = (val==null)? "" : val;
		StringTokenizer tokenizer = new StringTokenizer(val,delim);
		String arrayStr[] = new String[tokenizer.countTokens()];
		int i=0;
		while(tokenizer.hasMoreTokens()) {
			arrayStr[i] = tokenizer.nextToken();
			i++;
		}
		return arrayStr;
	}

	/**
	 * Private, so the only instances are the constants above, each registered under its id as it
	 * is built.
	 */
	private SmsType(int id,Class clazz) {
		this.id = id;
		this.clazz = clazz;
		typeMap.put(new Integer(id),this);
	}

	public Class getTypeClass() {
		return this.clazz;
	}

	public int getId() {
		return this.id;
	}
}
