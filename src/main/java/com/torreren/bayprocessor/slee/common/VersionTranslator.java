/*
 * Turns per-service version strings into integers and back, and packs a service ID and an integer
 * version into one int and back. Every integer version comes from one counter shared by all
 * services, so the same string under two services gets two different numbers. A reverse table maps
 * each number back to its string. The packing multiplies the service ID by 10000 and adds the
 * version, so a version only decodes correctly while it stays below 10000.
 */
package com.torreren.bayprocessor.slee.common;

import java.util.Hashtable;

public class VersionTranslator {
    
    private VersionTranslator(){
        
    }
    
    /**
     * Looks up the service's table first and reuses a stored number. Otherwise it takes the next
     * counter value and records it in both tables. In main, 700/"NSP490B11" gives 1 and gives 1
     * again on repeat, 700/"NSP490B11P01" gives 2, and 704/"NSP490B11" gives 3.
     */
    public static int getIntegerVersion(int serviceID, String version)
    {
        int intVersion = 0;
        boolean addInVerMap = false;
        Hashtable versions = (Hashtable) m_versionMap.get(new Integer(serviceID));
        if(null != versions){
            Integer tmpVersion = (Integer)versions.get(version);
            if(null != tmpVersion){
                intVersion = tmpVersion.intValue();
            } else {
                // Unknown version for this service: assign the next counter value
                intVersion = getNextCounter();
                versions.put(version, new Integer(intVersion));
                addInVerMap = true;
            }
        } else {
            versions = new Hashtable();
            intVersion = getNextCounter();
            versions.put(version, new Integer(intVersion));
            m_versionMap.put(new Integer(serviceID), versions);
            addInVerMap = true;
        }
        // Entries are added to the reverse table only for newly assigned numbers, so each number
        // keeps the first string it was given.
        if(true == addInVerMap)
        	m_intVersionMap.put(new Integer(intVersion), version);
        return intVersion;
    }
    
    /**
     * Returns null for any number this class never handed out.
     */
    public static String getActualVersion(int version){   	
    	Integer key = new Integer(version);
    	String strVersion = null;
    	if(m_intVersionMap.containsKey(key))
    		strVersion = (String)m_intVersionMap.get(key);
        return strVersion; 
    }
    
    /**
     * For example, service 700 with version 1 becomes 700*10000+1 = 7000001. The result can
     * overflow int once serviceID*10000+version passes Integer.MAX_VALUE.
     */
    public static int getIntServiceID(int serviceID, int version)
    {
        int intServiceID = 0;
        intServiceID = (serviceID * m_multiplier) + version;
        return intServiceID;
    }
    
    /**
     * 7000001/10000 gives 700. A nonzero input below 10000 gives quotient 0 and is returned
     * unchanged, so an unpacked ID such as 10 maps to 10.
     */
    public static int getActualServiceID(int intServiceID)
    {
        int serviceID = 0;
        serviceID = intServiceID / m_multiplier;
        if((0 == serviceID) && (0 != intServiceID)){
            serviceID = intServiceID;
        }
        return serviceID;
    }

    /**
     * 7000001%10000 gives 1. A non-negative input below 10000 has a remainder equal to itself and
     * is treated as carrying no version, so the result is 0.
     */
    public static int getIntegerVersion(int intServiceID)
    {
        int version = 0;
        version = intServiceID % m_multiplier;
        if(version == intServiceID)
            version = 0;
        return version;
    }

    /**
     * Pre-increment makes the first number 1, which leaves 0 for "no version".
     */
    private static synchronized int getNextCounter()
    {
        return ++m_counter;
    }

    /**
     * Service ID to a table of version string to assigned number.
     */
    private static Hashtable m_versionMap = new Hashtable();
    /**
     * Assigned number back to its version string.
     */
    private static Hashtable m_intVersionMap = new Hashtable();
    private static int m_counter=0;
    private static final int m_multiplier=10000;
    public static final int INVALID_NUMBER=-1;

    /**
     * Prints a sample trace of the mappings and the packing, including the pass-through case for
     * 10.
     */
    public static void main(String[] args) {
        System.out.println("Class Test! :-)");
        int serviceID = 700;
        int serviceID2 = 704;
        String version = "NSP490B11";
        String version2 = "NSP490B11P01";
        int intVersion = getIntegerVersion(serviceID, version);
        System.out.println(serviceID + " : " + version + " = " + intVersion);
        intVersion = getIntegerVersion(serviceID, version);
        System.out.println(serviceID + " : " + version + " = " + intVersion);
        int intVersion2 = getIntegerVersion(serviceID, version2);
        System.out.println(serviceID + " : " + version2 + " = " + intVersion2);
        intVersion = getIntegerVersion(serviceID, version);
        System.out.println(serviceID + " : " + version + " = " + intVersion);
        int intVersion3 = getIntegerVersion(serviceID2, version);
        System.out.println(serviceID2 + " : " + version + " = " + intVersion3);
        intVersion = getIntegerVersion(serviceID, version);
        System.out.println(serviceID + " : " + version + " = " + intVersion);
        System.out.println("ver[" + intVersion + "] = " + getActualVersion(intVersion));
        System.out.println("ver[" + intVersion2 + "] = " + getActualVersion(intVersion2));
        System.out.println("ver[" + intVersion3 + "] = " + getActualVersion(intVersion3));
        int intSrvID = getIntServiceID(serviceID, intVersion);
        System.out.println("int[" + serviceID + ", " + intVersion + "] = " + intSrvID);
        int intSrvID2 = getIntServiceID(serviceID, intVersion2);
        System.out.println("int[" + serviceID + ", " + intVersion2 + "] = " + intSrvID2);
        int intSrvID3 = getIntServiceID(serviceID2, intVersion3);
        System.out.println("int[" + serviceID2 + ", " + intVersion3 + "] = " + intSrvID3);
        System.out.println("srv[" + intSrvID + "] = " + getActualServiceID(intSrvID));
        System.out.println("srv[" + intSrvID2 + "] = " + getActualServiceID(intSrvID2));
        System.out.println("srv[" + intSrvID3 + "] = " + getActualServiceID(intSrvID3));
        System.out.println("srv[10] = " + getActualServiceID(10));
    }
}
