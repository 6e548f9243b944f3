package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.Tripplet;

/**
This is the general tripplet with ServiceId,NameString and value.
*/
public class UsageIdNameValueTripplet implements Tripplet 
{
	/**
	Constructor with parameter values provided
	@param serviceId Identifies the service id.
	@param paramName Specifies the name of the parameter whose value has to be incremented/changed.
	@param value Provides the actual value of the parameter specified with the name.
	*/
	public UsageIdNameValueTripplet(int serviceId, String paramName, long value)
	{
		this.serviceId = serviceId;
		// new String throws NullPointerException on a null name, so paramName is never null.
		this.paramName = new String(paramName);
		this.value = value;
	}

	/**
	Default constructor
	*/
	public UsageIdNameValueTripplet()
	{
		serviceId = 0;
		paramName = new String("");
		value = 0;
	}

    /**
       @return returns the serviceId related to the level of usage
    */
    public Object getFirst()
	{
		// Each call boxes a new Integer. setFirst accepts only an Integer; other types throw
		// ClassCastException.
		return new Integer(serviceId);	
	}


    /**
       Changes the serviceId related to the level of usage with the parameter serviceId.
	   @param serviceId specifes the new service id.
	*/
    public void setFirst(Object serviceId)
	{
		this.serviceId = ((Integer)serviceId).intValue();
	}

    
    /**
       @return returns the parameter name
    */
    public Object getSecond()
	{
		return paramName;
	}

    /**
	   Changes the parameter name with that specifed in the parameter paramName.
	   @param paramName specifes the new parameter name.
	*/
    public void setSecond(Object paramName)
	{
		// Only a String is accepted; null throws NullPointerException.
		this.paramName = new String(((String)paramName));
	}

    /**
       @return returns the numeric value related to the level of usage 
    */
	public Object getThird()
	{
		return new Long(value);
	}
    
    /**
	   Changes the numeric value of the parameter with that specifed in the parameter value.
	   @param value specifes the new numeric value of the parameter.
	*/
	public void setThird(Object value)
	{
		// Only a Long is accepted. The value is stored as a primitive, so getThird returns a new
		// Long each time.
		this.value = ((Long)value).longValue();
	}

	private int serviceId;
    private String paramName;
	private long value;
}
