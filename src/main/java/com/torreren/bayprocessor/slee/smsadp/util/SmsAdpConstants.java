package com.torreren.bayprocessor.slee.smsadp.util;

/**
 * Interface fields are implicitly public static final, so implementers can use these names
 * unqualified.
 */
public interface SmsAdpConstants  {

	/**
	 * This is the opcode to identify a lock request from SmsAgent to SmsAdp.
	 */
	public final static short OPCODE_ACQUIRE_LOCK 		= 0X0001;


	/**
	 * This is the opcode to identify an API invocation from SmsAgent to SmsAdp.
	 */
	public final static short OPCODE_INVOKE_API 		= 0X0064;
	
	/**
	 * Negative, so it never equals the status values below, which run from 1 to 6.
	 */
	public final static int NOT_KNOWN 				= -1; 
	
	/**
	 *  State when SmsAgent receives the request from API.
	 */
	public final static int STATUS_UOW_REQUESTED 		= 1;
	/**
	 * State when SmsAgent creates the UnitOfWork.
	 */
	public final static int STATUS_UOW_CREATED 		= 2;

	/**
	 * State when SmsAgent fails to create the UnitOfWork.
	 */
	public final static int STATUS_UOW_FAILED  		= 3;

	/**
	 * State when SmsAgent sends the OperationRequest to SmsAdp.
	 */
	public final static int STATUS_OP_REQ_SENT 		= 4;
	/**
	 * State when SmsAdp completes the OperationRequest sent by SmsAgent
	 */
	public final static int STATUS_OP_REQ_COMPLETED 	= 5;

	/**
	 * State when SmsAdp fails to complete the OperationRequest sent by SmsAgent
	 */
	public final static int STATUS_OP_REQ_FAILED 		= 6;

	public final static String UOW_BEAN		="ejb/UnitOfWorkSessionBean";

	public final static String CANCEL_METHOD = "cancelUnitOfWork";

	public final static String SMSAGENT_ID_LIST = "7.15.1";
	public final static String SMSADP_RECV_THREAD_COUNT = "7.15.2";
	public final static String SMSADP_LOCK_TIMEOUT = "7.15.3";
	public final static String SMSAGENT_BT_SUBCOMPONENT_ID = "67";
	public final static String SMSADP_BT_SUBCOMPONENT_ID = "15";
}
