/*
 * Holds the subscriber id and service id stored for a number pattern, plus pn, which is set after
 * a match. setPn returns the record, so a lookup can copy the record and fill in pn in one
 * expression.
 */
package com.torreren.bayprocessor.slee.util;

public class DataRecord implements Cloneable{

	private String subscriberId;
	private int serviceId;
	private String pn;
	

	public DataRecord(String subscriberId, int serviceId) {
		super();
		this.subscriberId = subscriberId;
		this.serviceId = serviceId;
	}
	
	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	
	public DataRecord setPn(String pn) {
		this.pn = pn;
		return this;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public int getServiceId() {
		return serviceId;
	}
	
	public String getPn() {
		return pn;
	}


	public String toString(){
	
		// No separators are added, so an unset pn gives text like
		// "SubscriberId=abcServiceId=7PN=null".
		return "SubscriberId=" + subscriberId + 
		       "ServiceId=" + serviceId + "PN=" + pn ;
		  
	}	
	
	/**
	 * Makes a shallow copy through Object.clone. Because the class is Cloneable, that call does
	 * not throw CloneNotSupportedException; the fallback would return this object itself.
	 */
	public Object clone(){
		try{
			return super.clone();
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return this;	
		
	}

}
