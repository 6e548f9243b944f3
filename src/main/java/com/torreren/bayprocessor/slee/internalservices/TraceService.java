package com.torreren.bayprocessor.slee.internalservices;

/**
This interface is used by the tracing service to deliver the messages into a logging mechanism.
*/
public interface TraceService
{
	/**
	Provides the means to trace a trace message with a trace level , id and message with out trace context
	parameter. PLEASE DO NOT USE THIS INTERFACE METHOD WITHOUT context
	*/
	public void trace(int traceLevel, int traceId, String fileName, String methodName, String traceMessage);

	/**
	Provides the means to trace a trace message with a trace level , id, message and the context
	which provides the tracing with additional context such as the callId, serviceId etc etc.
	*/
	public void trace(int traceLevel, int traceId, String fileName, String methodName, String traceMessage, TraceContext traceContext);

	/**This method will be used to send the monitoring info to agent .
	*/
	public void reportCallHistoryInfo(String callId,String message,int criteriaId,int testOrTraceIndicator);
}
