/*
 * Plain bean recording one call-history entry: a call id, a timestamp, the subsystem, call state,
 * a message, trace id, a test flag, and the caller and called parties. Every setter stores its
 * argument as given, with no checks, so null strings and any int values pass through; unset ints
 * read as 0, strings as null and the flag as false.
 */
package com.torreren.emsliteagent;

public class EmsliteCallHistoryInfo {
	
	private String callId;
	/**
	 * Seconds and microseconds are separate fields set independently; nothing here combines them
	 * or keeps the microsecond part in range.
	 */
	private int timeInSecs;
	private int timeInMicroSecs;
	private  String subsystemId;
	private int callState;
	private  String message;
	private int traceId;
	private boolean testFlag;
	private String caller;
	private String called; 
	
	
	public String getCallId() {
		return callId;
	}
	public void setCallId(String callId) {
		this.callId = callId;
	}
	public int getTimeInSecs() {
		return timeInSecs;
	}
	public void setTimeInSecs(int timeInSecs) {
		this.timeInSecs = timeInSecs;
	}
	public int getTimeInMicroSecs() {
		return timeInMicroSecs;
	}
	public void setTimeInMicroSecs(int timeInMicroSecs) {
		this.timeInMicroSecs = timeInMicroSecs;
	}
	public String getSubsystemId() {
		return subsystemId;
	}
	public void setSubsystemId(String subsystemId) {
		this.subsystemId = subsystemId;
	}
	public int getCallState() {
		return callState;
	}
	public void setCallState(int callState) {
		this.callState = callState;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getTraceId() {
		return traceId;
	}
	public void setTraceId(int traceId) {
		this.traceId = traceId;
	}
	public boolean isTestFlag() {
		return testFlag;
	}
	public void setTestFlag(boolean testFlag) {
		this.testFlag = testFlag;
	}
	public String getCaller() {
		return caller;
	}
	public void setCaller(String caller) {
		this.caller = caller;
	}
	public String getCalled() {
		return called;
	}
	public void setCalled(String called) {
		this.called = called;
	}
	
	
}
