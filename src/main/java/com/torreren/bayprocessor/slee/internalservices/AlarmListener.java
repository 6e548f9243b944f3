package com.torreren.bayprocessor.slee.internalservices;

/**
 * This interface is used by local objects interested in sending alarms emitted by JSLEE 
 * components.It ought to be implemented by the client object.
 */
public interface AlarmListener{
	
	/**
	 * Method called to deliver an alarm taken from the alarm queue
	 * @param alarmInfo BpALarm object to be sent
	 */
	public void reportAlarm(BpAlarm alarmInfo);
}
