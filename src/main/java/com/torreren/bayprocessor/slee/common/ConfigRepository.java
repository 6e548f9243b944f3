package com.torreren.bayprocessor.slee.common;

/**
 * The ConfigDb contains all the configuration
 * parameters defined in the properties file and 
 * those passed on the command line.
 * The SLEE System uses the ConfigDb
 * to access the configuration parameters.
 * During the initialzation phase, the configuration
 * parameters are set in the form of key, value pairs.
 *
 */
public interface ConfigRepository {



    
    /**
     * In ConfigDb, "$(name)" references in values are expanded and an unknown name gives null.
     */
    public String getValue(String paramName);

    void setValue(String paramName, String paramValue);


    public String getEnvVar(String varName);


    /**
     * ConfigDb writes its snapshot only at its most verbose trace level.
     */
    public void printProperties();



}
