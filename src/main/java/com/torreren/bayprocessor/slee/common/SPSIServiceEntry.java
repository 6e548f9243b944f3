/*
 * Holds the descriptor, name, source URLs and deployment date of one installed service exactly as
 * passed in; only the state can change later. The getters return these fields, and getServiceJar
 * asks the descriptor for its jar. The constructor is package-private, so entries are created only
 * within this package.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

/**
 * Entry of the SPSI deployment manager's service table: the service descriptor of an
 * installed service, the name it was installed under, where it came from and its state.
 */
public class SPSIServiceEntry implements ServiceEntry {

    SPSIServiceEntry(SPSIServiceDescriptor serviceDescriptor, String serviceName, String installationURL,
                     String localURL, String serviceDeploymentDate) {
        this.serviceDescriptor = serviceDescriptor;
        this.serviceName = serviceName;
        this.installationURL = installationURL;
        this.localURL = localURL;
        this.serviceDeploymentDate = serviceDeploymentDate;
    }

    public ServiceJar getServiceJar() {
        return serviceDescriptor.getServiceJar();
    }

    public String getServiceName() {
        return serviceName;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    public String getInstallationURL() {
        return installationURL;
    }

    public String getServiceDeploymentDate() {
        return serviceDeploymentDate;
    }

    /**
     * serviceState is not set by the constructor, so it reads 0 until setServiceState is called.
     */
    public int getServiceState() {
        return serviceState;
    }

    public void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }

    private SPSIServiceDescriptor serviceDescriptor;
    private String serviceName;
    private String installationURL;
    private String localURL;
    private String serviceDeploymentDate;
    private int serviceState;

    public void dump() {
        TraceService traceService = BaseContext.getTraceService();

        // The level check runs before the message is built, so at any trace level above 0, dump
        // concatenates nothing and calls no descriptor method.
        if(0 >= TraceServiceImpl.getCurrentLevel())
            traceService.trace(
            0,
            -1,
            "SPSIServiceEntry.java",
            "dump()",
            " Service Id: " + serviceDescriptor.getServiceId() +
            " Service Name: " + serviceName +
            " Service State: " + serviceState +
            " Local URL: " + localURL
            );
     }

}
