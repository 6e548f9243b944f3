package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.Pair;

/**
This is the general pair with NameString and value.
*/
public class UsageNameValuePair implements Pair
{
	/**
	Constructor with parameter values provided
	@param paramName Specifies the name of the parameter whose value has to be incremented/changed.
	@param value Provides the actual value of the parameter specified with the name.
	*/
	public UsageNameValuePair(String paramName, long value)
	{
		// A null name throws NullPointerException, so getFirst never returns null.
		this.paramName = new String(paramName);
		this.value = value;
	}

	/**
	Default constructor
	*/
	public UsageNameValuePair()
	{
		paramName = new String("");
		value = 0;
	}

    /**
       @return returns the parameter name
    */
    public Object getFirst()
	{
		return paramName;
	}

    /**
	   Changes the parameter name with that specifed in the parameter paramName.
	   @param paramName specifes the new parameter name.
	*/
    public void setFirst(Object paramName)
	{
		// Only a String is accepted; other types throw ClassCastException and null throws
		// NullPointerException.
		this.paramName = new String(((String)paramName));
	}

    /**
       @return returns the numeric value related to the level of usage 
    */
	public Object getSecond()
	{
		return new Long(value);
	}
    
    /**
	   Changes the numeric value of the parameter with that specifed in the parameter value.
	   @param value specifes the new numeric value of the parameter.
	*/
	public void setSecond(Object value)
	{
		// Only a Long is accepted; getSecond boxes a new Long on each call.
		this.value = ((Long)value).longValue();
	}

    private String paramName;
	private long value;
}
