package com.torreren.bayprocessor.slee.internalservices;

/**
The class provides the means to relate a trace message to a call, service etc so that post analysis
of traces is possible
*/
public class TraceContext
{
    /**
    Constructs a context given the callID and service Id with a message
    @param callId indicates the callId for which the trace is being generated
    @param serviceId indicates the service id with in the callId processed the trace message
    @param message provides a considerably simple message relating to the trace
    */
    public TraceContext(String callId, int serviceId, String message)
    {
        this.callId = callId;
        this.serviceId = serviceId;
        this.message = message;
    }

    /**
    Constructs a context providing only a simple message indicating a pointer to a location of trace
    @param message indicates a considerable simple message indicating a location of the trace
    */
    public TraceContext(String message)
    {
        // "" and -1 mark a trace with no call or service; toString then prints "SID#-1::CID#::"
        // before the message.
        this.callId = ""; //null callId
        this.serviceId = -1; //null serviceId
        this.message = message;
    }

    public String toString()
    {
        // Example: callId "c1", serviceId 7 and message "start" give "SID#7::CID#c1::start".
        return ("SID#" + serviceId + "::CID#" + callId + "::" + message);
    }

    private String callId;
    private int serviceId;
    private String message;
}
