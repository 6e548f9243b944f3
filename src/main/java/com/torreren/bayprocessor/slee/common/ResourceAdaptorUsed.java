package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.genericdispatcher.Session;

import java.util.Hashtable;

/**
 * A <resourceadaptor-used> entry of a service deployment descriptor: the resource adaptor
 * type (given by name), its version and the cross reference that the event entries use.
 */
public class ResourceAdaptorUsed {

	public int    resourceAdaptorType = 0;
	public int    resourceAdaptorMajorVersion = 0;
	public int    resourceAdaptorMinorVersion = 0;
	public String resourceAdaptorXRef = null;

	public ResourceAdaptorUsed ( String _resourceAdaptorTypeStr,
	                             int _resourceAdaptorMajorVersion,
	                             int _resourceAdaptorMinorVersion,
	                             String _resourceAdaptorXRef ) {

		Integer resourceAdaptorTypeObj = null;
		if( _resourceAdaptorTypeStr != null )
			resourceAdaptorTypeObj = (Integer) resourceAdaptorTypeTable.get( _resourceAdaptorTypeStr.trim() );

		//Unknown or missing types leave resourceAdaptorType unchanged.
		if( resourceAdaptorTypeObj != null )
			this.resourceAdaptorType = resourceAdaptorTypeObj.intValue();

		this.resourceAdaptorMajorVersion = _resourceAdaptorMajorVersion;
		this.resourceAdaptorMinorVersion = _resourceAdaptorMinorVersion;
		this.resourceAdaptorXRef         = _resourceAdaptorXRef;
	}

	/**
	 * Returns the version in the form that sessions report it: type * 10000 + major * 100 + minor.
	 */
	public int getVersion() {
		return resourceAdaptorType * 10000 + resourceAdaptorMajorVersion * 100 + resourceAdaptorMinorVersion;
	}

	//Resource adaptor name to resource adaptor type (the session types of the resource adaptors).
	private static final Hashtable resourceAdaptorTypeTable = new Hashtable();

	static {
		resourceAdaptorTypeTable.put( "CCMP",       new Integer(Session.SESSION_TYPE_CCMPRA) );
		resourceAdaptorTypeTable.put( "POPUPRA",    new Integer(Session.SESSION_TYPE_POPUPRA) );
		resourceAdaptorTypeTable.put( "HTTPRA",     new Integer(Session.SESSION_TYPE_HTTPRA) );
		resourceAdaptorTypeTable.put( "MMRA",       new Integer(Session.SESSION_TYPE_MMRA) );
		resourceAdaptorTypeTable.put( "CHARGINGRA", new Integer(Session.SESSION_TYPE_CHARGINGRA) );
		resourceAdaptorTypeTable.put( "RATINGRA",   new Integer(Session.SESSION_TYPE_RATINGRA) );
		resourceAdaptorTypeTable.put( "UDPRA",      new Integer(Session.SESSION_TYPE_UDPRA) );
	}
}
