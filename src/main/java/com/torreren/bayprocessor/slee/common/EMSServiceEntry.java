/*
 * Pairs a service jar with a service name as a ServiceEntry, and can trace both along with the
 * jar's service id.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

public class EMSServiceEntry implements ServiceEntry {

    public ServiceJar getServiceJar() {
        return serviceJar;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Package-private, so only classes in this package can create entries.
     */
    EMSServiceEntry(ServiceJar serviceJar, String serviceName){
        this.serviceJar = serviceJar;
        this.serviceName = serviceName;
    }

    private ServiceJar serviceJar;
    private String serviceName;
    
    public void dump() {
        TraceService traceService = BaseContext.getTraceService();
            
        // Traces only when the current level is 0 or lower; it then needs BaseContext's trace
        // service and serviceJar to be non-null.
        if(0 >= TraceServiceImpl.getCurrentLevel())
            traceService.trace( 
            0,
            -1,
            "EMSServiceEntry.java",
            "dump()",
            " Service Id: " + serviceJar.getServiceID() + 
            " Service Name: " + serviceName
            );
     }

}
