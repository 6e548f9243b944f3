/*
 * Contract for raising alarms, either by numeric code or by a name looked up in a service
 * descriptor, and for registering or removing a service's alarms; AlarmServiceImpl queues each
 * raised alarm and delivers it to a listener.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DeploymentException;
import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.common.UnableToSendAlarmException;

public interface AlarmService
{
	/**
	 * In AlarmServiceImpl, a non-null alarm list with no entry of this name throws
	 * UnableToSendAlarmException.
	 */
	public void sendAlarm(String  alarmName,ServiceDescriptor svcDesc,String desc) throws UnableToSendAlarmException;
	public void sendAlarm(int errorCode,String alarmString) throws UnableToSendAlarmException;
	public void sendAlarm(int alarmId,int troubleSubsystemID,String desc) throws UnableToSendAlarmException;
	public void registerService(ServiceDescriptor svcDesc) throws DeploymentException;
	public void unregisterService(ServiceDescriptor svcDesc) throws DeploymentException;

}
