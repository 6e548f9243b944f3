package com.torreren.bayprocessor.slee.common;

import java.util.Hashtable;

/**
 * Describes another service this one interacts with, resolving its type from a readable name.
 */
public class ServiceInteractedWith {
	
	public int    serviceType = 0;
	public int    serviceMajorVersion = 0;
	public int    serviceMinorVersion = 0;
	public String serviceXRef = null;
	

	/**
	 * The name is trimmed before lookup. A null or unknown name leaves serviceType at 0, the same
	 * value "VPN" maps to.
	 */
	public ServiceInteractedWith ( String _serviceTypeStr,
	                               int _serviceMajorVersion,
	                               int _serviceMinorVersion,
	                               String _serviceXRef ) {
		
		//No exception is thrown if the service-type is not specified.
		Integer serviceTypeObj = null;

		//If the service-type is specified, look it up among the known types.
		if( _serviceTypeStr != null )
			serviceTypeObj = (Integer) serviceTypeTable.get( _serviceTypeStr.trim() );

		//Unknown or missing service types leave serviceType unchanged.
		if( serviceTypeObj != null ) 
			this.serviceType = serviceTypeObj.intValue();
		
		this.serviceMajorVersion = _serviceMajorVersion;
		this.serviceMinorVersion = _serviceMinorVersion;
		this.serviceXRef         = _serviceXRef;
	}//END: ServiceInteractedWith			

	//Hasttable used to maintain the service-type to service-name
	//mapping. Here the value is an Integer since we need the serviceType
	//to be used as an integer.
	private static final Hashtable serviceTypeTable = new Hashtable();
	

	static {
		// Filled once when the class loads. Lookups are case-sensitive, so "PrePaid" matches but
		// "PREPAID" does not.
		try {
			//Put the services with its related serviceDescriptorType in the static block
			//Currently using "readable" serviceName instead of serviceDescriptorType.
			serviceTypeTable.put( "VPN",              new Integer(0) );
			serviceTypeTable.put( "TESTSERVICE",      new Integer(1002) );
			serviceTypeTable.put( "TESTSERVICE2",     new Integer(1003) );
			serviceTypeTable.put( "SNS",              new Integer(1005) );
			serviceTypeTable.put( "AUTOA",            new Integer(1006) );
			serviceTypeTable.put( "UM",               new Integer(1004) );
			serviceTypeTable.put( "PrePaid",          new Integer(42) ); 
			serviceTypeTable.put( "NetNet",           new Integer(1015) );
			serviceTypeTable.put( "FamilyFriend",     new Integer(1016) ); 
		} catch(Exception exp) {}
	}//END: static block
}//END: class
