package com.torreren.bayprocessor.slee.common;

import java.io.Serializable;

/**
 * A serializable subscriber record whose fields are set only by the constructors.
 */
public class Subscriber  implements Serializable {

    private String subscriberName = null;
    private int subscriberID = 0;
    /**
     * This stays 0 when the two-argument constructor is used.
     */
    private int  serviceProviderID = 0;

    public Subscriber(int subscriberID,  String subscriberName) {
        this.subscriberName=subscriberName;
        this.subscriberID=subscriberID;  
    }

    public Subscriber(int subscriberID,  String subscriberName, int serviceProviderID) {
	this(subscriberID,subscriberName);
	this.serviceProviderID = serviceProviderID;
    }

    /**
     * This method returns subscriber name as a String. 
     */
	
    public  String getName() {
        return subscriberName ;
    }
    	
	
    /**
     * This method returns subscriber id as an integer.
     */
    public  int  getID() {
        return  subscriberID;
    }

    /**
     * Returns the service provider ID.
     */
    public int getServiceProviderID(){
	return serviceProviderID;
    }
}
