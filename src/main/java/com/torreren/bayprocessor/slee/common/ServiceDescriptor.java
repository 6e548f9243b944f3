package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.UsageParamDescriptor;

/**
 * This interface provides methods to retrieve the details of a service.
 */
public interface ServiceDescriptor extends UsageDescriptor{	

	/**
	 * Codes for call fields, numbered 0 to 4. Keep each value distinct and unchanged, since
	 * callers compare plain ints.
	 */
	public static final int CALLING_PARTY_NUMBER = 0;
	public static final int CALLED_PARTY_NUMBER = 1;
	public static final int TRUNK_ID = 2;
	public static final int REDIRECTING_ADDR = 3;
	public static final int TARGET_ADDR = 4;	
	
	/**
	 * Completeness codes: PARTIAL is 0 and COMPLETE is 1.
	 */
	public static final int PARTIAL = 0;
	public static final int COMPLETE = 1;

	/**
     * This method gives the object of ResourceAdaptorUsed for
     * the raIndex value.
     * @param raIndex
     * @return ResourceAdaptorUsed
     */
    public ResourceAdaptorUsed getRAUsed(int raIndex) throws Exception;

    /**
     * This method gives the serviceid from service descriptor.
     * @return int
     */
    public int getServiceIdFromDescriptor();
     
    /**
     * This method gives the service name
     * @return String
     */
    public String getServiceName();
     
	
    /**
     * A separate accessor from getServiceIdFromDescriptor; this interface does not require both to
     * return the same value.
     */
    public int getServiceId();
    
	/**
	 * Returns the object of ServiceJar associated with this service descriptor object
	 * @return com.torreren.bayprocessor.slee.common.ServiceJar
	 */
	public ServiceJar getServiceJar();	

	/**
	 * Returns the name of Sle architecture class.  
	 * @return java.lang.String
	 */
	public String getSleeArchitectureType();
	
	/**
	 * Returns the name of the service vendor.
	 * @return java.lang.String
	 */
	public String getServiceVendor();

	/**
	 * Returns the name of subscriber profile class.
	 * @return java.lang.String
	 */
	public String getSubscriberProfileClassName();
    
	/*
	 * Returns the array of UsageParamDescriptor objects.
	 * @return com.torreren.bayprocessor.slee.internalservices.UsageParamDescriptor[]
	 */
	public UsageParamDescriptor[] getUsageParamList();
	
	/**
	 * Returns the name of alarm description file.
	 * @return java.lang.String
	 */
	public String getAlarmDescriptionFile();
	
	/**
	 * Returns the array of alarms list.
	 * @return com.torreren.bayprocessor.slee.common.AlarmDescriptor[]
	 */
	public AlarmDescriptor[] getAlarmsList();

	/**
	 * Returns the array of Service parameters.
	 * @return com.torreren.bayprocessor.slee.common.ServiceParamEntry[]
	 */
	public ServiceParamEntry[] getServiceParamEntries();

	/**
	 * Returns the array of EventEntry.
	 * @return com.torreren.bayprocessor.slee.common.EventEntry[]
	 */
	public EventEntry[] getEventEntries();

	/**
	 * Gives the array of style sheets list. 
	 * @return java.lang.String[]
	 */
	public String[] getStyleSheetsList();
	
	/**
	 * returns the array of static files list.
	 * @return java.lang.String[]
	 */
	public String[] getStaticFilesList();
	
	/**
	 * returns the array of trigger criterion.
	 * @return int[]
	 */
	public int[] getTriggerCriterion();

	/**
	 * Return the array of partial-trigger criterion values
	 * @return int[]
	 */
	public int[] getPartialTriggerCriterion();

	/**
	 * Returns the oid base to be used for this service.
	 * 
	 * @return java.lang.String
	 */
	public String getOidBase();

	/**
	 * Sets the oid base for this service.
	 * @param oidBase java.lang.String
	 */
	public void setOidBase(String oidBase);
	
	/**
	 * Returns the name of usage parameter description file.
	 * @return java.lang.String
	 */
	public String getUsageParamDescriptionFile();
	
	/**
	 * Returns the description of the service
	 * @return java.lang.String
	 */
	public String getServiceDescription();

	/**
	 * The version comes back as a String, while ServiceData and ServiceDeploymentThread carry
	 * versions as ints.
	 */
	public String getServiceVersion();
	
}
