package com.torreren.bayprocessor.slee.common;

/**
 * Minimal view of a service: its jar, its name, and dump() for diagnostics.
 */
public interface ServiceEntry{
	
	   /**
		 * Returns the object of ServiceJar associated with this service entry object
		 * @return com.torreren.bayprocessor.slee.common.ServiceJar
		 */
		public ServiceJar getServiceJar();
	    
		/**
		 * Returns the name of the service for which this object  entry is created
		 * @return java.lang.String
		 */
		public String getServiceName();

		
		/**
		 * Output target and format are left to the implementation.
		 */
		public void dump();
		
	
}
