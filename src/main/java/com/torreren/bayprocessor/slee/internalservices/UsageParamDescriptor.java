package com.torreren.bayprocessor.slee.internalservices;

/**
 * Describes one usage parameter: its name, optional min and max thresholds, description and OID
 * base. There is no constructor, so one of the initialize overloads must be called first.
 */
public class UsageParamDescriptor {

	private String paramName; // Name of the parameter
	private String uniqueParamName; // Name of the parameter, made unique per service
	private String description;
	private long minValue;
	private long maxValue;
	private boolean hasMinThreshold;
	private boolean hasMaxThreshold;
	private String paramOid;
	
	/**
	 * Initializes the descriptor.
	 */
	public void initialize(String name) {
		// This overload leaves description, uniqueParamName, minValue and maxValue untouched, so
		// on a fresh object getUniqueName() and getDescription() return null.
		this.paramName   = new String(name);
		this.hasMinThreshold = false;
		this.hasMaxThreshold = false;
		this.paramOid    = "";
	}//.. end of initialize() ..//

	
	/**
	 * Initializes the descriptor.
	 */
	public void initialize(String name, long threshold, boolean isMin) {
		this.paramName   = new String(name);
		// Only one threshold is set. The other value field keeps whatever it held before, with its
		// flag false.
		if(isMin) {
			this.hasMinThreshold = true;
			this.hasMaxThreshold = false;
			this.minValue        = threshold;
		}
		else {
			this.hasMinThreshold = false;
			this.hasMaxThreshold = true;
			this.maxValue        = threshold;
			
		}
		this.paramOid = "";
		this.description = "";
		this.uniqueParamName = this.paramName;
	}//.. end of initialize() ..//
	
	
	/**
	 * Initializes the descriptor.
	 */
	public void initialize(String name, long max, long min) {
		// Argument order is max before min, the reverse of the field order.
		this.paramName = new String(name);
		this.hasMinThreshold = true;
		this.hasMaxThreshold = true;
		this.minValue        = min;
		this.maxValue        = max;
		this.paramOid = "";
		this.description = "";
		this.uniqueParamName = this.paramName;
	}//.. end of initialize() ..//
	
	
	/**
	 * Initializes the descriptor.
	 */
	public void initialize(String name, boolean isMax, boolean isMin, long max, long min) {
		// Both values are stored even when their flag is false, so check hasMaxThreshold() or
		// hasMinThreshold() before trusting getMaximum() or getMinimum().
		this.paramName = new String(name);
		this.hasMinThreshold = isMin;
		this.hasMaxThreshold = isMax;
		this.minValue        = min;
		this.maxValue        = max;
		this.paramOid = "";
		this.description = "";
		this.uniqueParamName = this.paramName;
	}//.. end of initialize() ..//

	/**
	 * Initializes the descriptor.
	 */
	public void initialize(String name, String maxThresholdStr, String minThresholdStr) {
		this.paramName = new String(name);
		// A null string means no threshold. Otherwise the trimmed text must parse as a long; an
		// empty or non-numeric string throws NumberFormatException, with the fields set before
		// that point already assigned.
		if(maxThresholdStr == null){
			this.hasMaxThreshold = false;
		}else{
			this.hasMaxThreshold = true;
			this.maxValue        = Long.parseLong(  maxThresholdStr.trim()  );
		}
		if(minThresholdStr == null){
			this.hasMinThreshold = false;
		}else{
			this.hasMinThreshold = true;
			this.minValue        = Long.parseLong(  minThresholdStr.trim()  );
		}
		this.paramOid = "";
		this.description = "";
		this.uniqueParamName = this.paramName;
	}//.. end of initialize() ..//
	
	
	/**
	 * Initializes the descriptor.
	 */
	public void initialize(String name, String maxThresholdStr, String minThresholdStr, String  description, int serviceId) {
		this.paramName = new String(name);
		this.description = description;
		System.out.println("Param name : "+this.paramName);
		// The service id is appended as decimal text, so name "calls" with serviceId 12 gives
		// "calls12".
		this.uniqueParamName = this.paramName+serviceId;
		System.out.println("serviceId "+serviceId);
		System.out.println("Unique Param name : "+this.uniqueParamName);
		if(maxThresholdStr == null){
			this.hasMaxThreshold = false;
		}else{
			this.hasMaxThreshold = true;
			this.maxValue        = Long.parseLong(  maxThresholdStr.trim()  );
		}
		if(minThresholdStr == null){
			this.hasMinThreshold = false;
		}else{
			this.hasMinThreshold = true;
			this.minValue        = Long.parseLong(  minThresholdStr.trim()  );
		}
		// Every overload resets the OID to "", so call setParamOid only after initialize.
		this.paramOid = "";
	}//.. end of initialize() ..//
	
	
	/**
	 * Returns the name of the paramter.
	 */
	public String getName() {
		return this.paramName;
	}//.. end of getName() ..//
	
	/**
	 * Returns the unique name of the paramter.
	 */
	public String getUniqueName() {
		return this.uniqueParamName;
	}//.. end of getUniqueName() ..//
	
	
	/**
	 * Returns the description of the paramter.
	 */
	public String getDescription() {
		return this.description;
	}//.. end of getDescription() ..//
	
	/**
	 * Returns true if the parameter has a specified maximum threshold.
	 */
	public boolean hasMaxThreshold() {
		return this.hasMaxThreshold;
	}//.. end of hasMaxThreshold() ..//
	
	
	/**
	 * Returns true if the parameter has a specified minimum threshold.
	 */
	public boolean hasMinThreshold() {
		return this.hasMinThreshold;
	}//.. end of hasMinThreshold() ..//
	
	
	/**
	 * Returns the maximum value for parameter.
	 */
	public long getMaximum() {
		return this.maxValue;
	}//.. end of getMaximum() ..//
	
	
	/**
	 * Returns the minimum value for parameter.
	 */
	public long getMinimum() {
		return this.minValue;
	}//.. end of getMinimum() ..//

	
	/**
	 * Sets the OID base for this parameter.
	 */
	public void setParamOid(String oidBase) {
		this.paramOid = oidBase;
	}//.. end of setParamOid() ..//
	
	
	/**
	 * Returns the OID base of this parameter.
	 */
	public String getParamOid() {
		return this.paramOid;
	}//.. end of getParamOid() ..//
	
}//.. end of class UsageParamDescriptor ..//
