package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.agent.MComponent;

import java.util.Enumeration;

/**
 * Extends SubscriberProfileFactory and MComponent, adding lookups for the deployment directory,
 * service OID bases and the deployed services.
 */
public interface DeploymentManager 
    extends SubscriberProfileFactory,
        MComponent {
        
        
    /**
     * Method to get the deployment directory.
     *
     *@return  directorypath to where we deploy our service.
     */
    public String getServiceDeploymentDirectory();
    
    /**
     * Method to get the base oid of the services..
     *
     *@param serviceId The service id of the service.
     */
    public String getServiceOidBase( int serviceId );
    
    /**
     * Method to get all deployed services.
     *
     *@return An Enumeration of deployed services.
     */
    public Enumeration getAllServices();       
  
}
