/*
 * Describes one call or return of a named method on a named bean, with typed arguments, and
 * converts it to a byte packet and back through PacketBuffer. getPacket writes the fields in a
 * fixed order and parse reads them in exactly that order, so the two must change together.
 * Arguments are held as parallel types and values arrays, and each value is encoded by its type
 * id.
 */
package com.torreren.bayprocessor.slee.smsadp.util;

public class MethodInfo {
	
	public static final int METHOD_INVOCATION	= 1;
	public static final int METHOD_RETURN		= 2;
	
	private String 		beanName		= "";
	private String 		methodName		= "";
	private long   		userId;
	private long   		uowId;
	private int	   		clusterId;
	private int	   		sleeId;
	private int	   		serviceId;
	private int	   		action			= METHOD_INVOCATION;
	/**
	 * Entry i gives the type used to encode values[i]. The array may be null, which the readers
	 * treat as zero arguments.
	 */
	private SmsType []	types;
	private Object []	values;
	
	public MethodInfo() {
		super();
	}
	/**
	 * clusterId and sleeId are left at 0 and action at METHOD_INVOCATION; the arrays are stored by
	 * reference, not copied.
	 */
	public MethodInfo(long userId,  int serviceId, long uowId, 
					  String beanName, String methodName,
					  SmsType types[], Object	values[]) {
		this.userId			= userId;
		this.serviceId		= serviceId;
		this.uowId	   		= uowId;
		this.beanName 		= beanName;
		this.methodName 	= methodName;
		this.types 			= types;
		this.values			= values;
	}
	
	/**
	 * Fills every field from a packet laid out by getPacket.
	 */
	public MethodInfo(byte data[]) throws TypeNotSupportedException {
		this.parse(data);
	}
	/**
	 * @return Returns the methodName.
	 */
	public String getMethodName() {
		return methodName;
	}
	/**
	 * @return Returns the userId.
	 */
	public long getUserId() {
		return userId;
	}
	/**
	 * @param methodName The methodName to set.
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	/**
	 * @param userId The userId to set.
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public int getAction() {
		return this.action;
	}
	public String getBeanName() {
		return beanName;
	}
	
	public void setAction(int action) {
		this.action = action;
	}
	
	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
	
	public int getNoOfArguments() {
		return this.types != null ? this.types.length : 0;
	}
	
	public SmsType[] getTypes() {
		return this.types;
	}
	
	/**
	 * Returns one Class per argument, in order; a null types array gives an empty result.
	 */
	public Class[] getClassTypes() {
		Class[] values = new Class[(this.types == null ? 0 : this.types.length)];
		for(int i=0; i<values.length; i++) {
			values[i] = this.types[i].getTypeClass();
		}
		return values;
	} 
	
	public int[] getIntTypes() {
		int values[] = new int[(this.types == null ? 0 : this.types.length)];
		for(int i=0; i<values.length; i++) {
			values[i] = this.types[i].getId();
		}
		return values;
	} 
	
	public Object[] getValues() {
		return values;
	}
	
	/**
	 * Layout: clusterId, sleeId and serviceId as ints, then userId and uowId as longs, action as
	 * an int, beanName and methodName as strings, and the argument count; each argument follows as
	 * its type id and then its value.
	 */
	public byte[] getPacket() {
		PacketBuffer buffer = new PacketBuffer();
		buffer.addInt(this.clusterId);
		buffer.addInt(this.sleeId);
		buffer.addInt(this.serviceId);
		buffer.addLong(this.userId);
		buffer.addLong(this.uowId);
		buffer.addInt(this.action);
		buffer.addString(this.beanName);
		buffer.addString(this.methodName);
		buffer.addInt(this.types == null ? 0 : this.types.length);
		for(int i=0; this.types != null && i<this.types.length; i++) {
			buffer.addInt(this.types[i].getId());
			// values must have at least as many entries as types, since values[i] is read for
			// every type.
			buffer.addObject(this.types[i].getId(), this.values[i]);
		}
		return buffer.getPacket();
	}
	
	public void parse(byte[] data) throws TypeNotSupportedException {
		PacketBuffer buffer = new PacketBuffer(data);
		this.clusterId = buffer.getInt();
		this.sleeId = buffer.getInt();
		this.serviceId 	 = buffer.getInt();
		this.userId 	 = buffer.getLong();
		this.uowId 		 = buffer.getLong();
		this.action		 = buffer.getInt();
		this.beanName 	 = buffer.getString();
		this.methodName  = buffer.getString();
		
		int noOfParams 	 = buffer.getInt();
		// The count is checked before the arrays are allocated. A negative count, or one larger
		// than the packet's byte length, is rejected, so a corrupt packet cannot size huge arrays.
		if(noOfParams < 0 || noOfParams > data.length) {
			throw new IllegalArgumentException("Invalid number of parameters :"+noOfParams);
		}
		this.types		 = new SmsType[noOfParams];
		this.values		 = new Object[noOfParams];
		for(int i=0; i<noOfParams; i++) {
			this.types[i]  	= SmsType.getSmsTypeById(buffer.getInt());
			// Each value is decoded with the type id read just before it, matching the
			// per-argument order in getPacket.
			this.values[i] 	= buffer.getObject(this.types[i].getId());
		}
	}
	
	/**
	 * clusterId, sleeId and action are left out of the text.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("User Id :"+this.userId+"\n");
		buffer.append("Service Id :"+this.serviceId+"\n");
		buffer.append("UOW Id :"+this.uowId+"\n");
		buffer.append("Bean Name :"+this.beanName+"\n");
		buffer.append("Method Name :"+this.methodName+"\n");
		for(int i=0; this.types != null && i<this.types.length; i++) {
			buffer.append("Type :"+this.types[i].getId()+", Value :"+this.values[i]+"\n"); 
		}
		return buffer.toString();
	}
	
	/**
	 * Round-trip demo: builds a call with four arguments and prints it, then encodes it with
	 * getPacket, decodes the bytes with the byte-array constructor and prints again, so the two
	 * printouts can be compared.
	 */
	public static void main(String args[]) {
		try {
			SmsType types[] = new SmsType[4];
			Object values[] = new Object[4];
			
			types[0] = SmsType.INT;
			values[0] = new Integer(23034);
			
			types[1] = SmsType.STRING;
			values[1] = "This is a test string message";
			
			types[2] = SmsType.STRING_ARRAY;
			values[2] = new String[]{"test1", "test stest 2"};
			
			types[3] = SmsType.FLOAT_ARRAY;
			values[3] = new float[]{14244.76f, 165355.73f};
			
			MethodInfo method = new MethodInfo(1L, 2, 123L,
											   "ejb/CommonSessionBean", "changePIN",
											   types, values);
			System.out.println(method.toString());
			byte[] packet = method.getPacket();
			method = new MethodInfo(packet);
			System.out.println(method.toString());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @return Returns the uowId.
	 */
	public long getUowId() {
		return uowId;
	}
	/**
	 * @param uowId The uowId to set.
	 */
	public void setUowId(long uowId) {
		this.uowId = uowId;
	}
	public int getClusterId() {
		return clusterId;
	}
	public int getSleeId() {
		return sleeId;
	}
	
	public void setClusterId(int clusterId) {
		this.clusterId = clusterId;
	}
	
	public void setSleeId(int sleeId) {
		this.sleeId = sleeId;
	}
	
	public int getServiceId() {
		return this.serviceId;
	}
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	
}
