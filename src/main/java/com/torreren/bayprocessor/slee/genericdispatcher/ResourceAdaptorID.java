/*
 * Identifies a resource adaptor by type, major version, minor version and instance ID, and packs
 * these four into one int: instance ID in bits 0-15, minor version in bits 16-19, major version in
 * bits 20-23 and type in bits 24-30. The one-int constructor unpacks that same layout, and
 * hashCode returns the packed value, so IDs that are equal under equals share a hash code. A table
 * of supported major/minor pairs is held apart from the identity; only supportsVersion reads it,
 * and equals and hashCode ignore it.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import java.io.Serializable;

public class ResourceAdaptorID implements Serializable
{
	private int resourceAdaptorType;
	private int resourceAdaptorMinorVersion;
	private int resourceAdaptorMajorVersion;
	private int resourceAdaptorInstanceID;
	/**
	 * Each row holds a major version at index 0 and a minor version at index 1, as supportsVersion
	 * reads them.
	 */
	private int [][] supportedVersions;

	public ResourceAdaptorID()
             {
             }

        /**
         * Arguments come in the order type, major, minor, instance, which differs from the field
         * order; SessionEventID calls this constructor in that order.
         */
        public ResourceAdaptorID(int _resourceAdaptorType, int _resourceAdaptorMajorVersion, int _resourceAdaptorMinorVersion, int _resourceAdaptorInstanceID)
             {
                resourceAdaptorType     = _resourceAdaptorType;
                resourceAdaptorMinorVersion     = _resourceAdaptorMinorVersion;
	        resourceAdaptorMajorVersion	= _resourceAdaptorMajorVersion;
                resourceAdaptorInstanceID       = _resourceAdaptorInstanceID;
             }

        public ResourceAdaptorID(int _resourceAdaptorType, int _resourceAdaptorMajorVersion, int _resourceAdaptorMinorVersion, int _resourceAdaptorInstanceID, int [][]_supportedVersions)
        {
                resourceAdaptorType             = _resourceAdaptorType;
                resourceAdaptorMinorVersion     = _resourceAdaptorMinorVersion;
                resourceAdaptorMajorVersion     = _resourceAdaptorMajorVersion;
                resourceAdaptorInstanceID       = _resourceAdaptorInstanceID;
                supportedVersions 		= _supportedVersions;
        }

	/**
	 * Reverses getResourceAdaptorHashValue, for example 0x05320007 gives type 5, major 3, minor 2
	 * and instance 7; the supported-versions table stays null.
	 */
	public ResourceAdaptorID(int _resourceAdaptorIDHashVal)
	{
		resourceAdaptorType = ( _resourceAdaptorIDHashVal & 0x7f000000 ) >> 24; 
		resourceAdaptorMinorVersion = ( _resourceAdaptorIDHashVal & 0x000f0000 ) >> 16;
		resourceAdaptorMajorVersion = ( _resourceAdaptorIDHashVal & 0x00f00000 ) >> 20;
		resourceAdaptorInstanceID = _resourceAdaptorIDHashVal & 0x0000ffff;
	}
	
	public int getResourceAdaptorType()
        { 
              return resourceAdaptorType;
        }

	public int getResourceAdaptorMinorVersion()
        { 
              return resourceAdaptorMinorVersion;
        }

	public int getResourceAdaptorMajorVersion()
        { 
              return resourceAdaptorMajorVersion;
        }

	public int getResourceAdaptorInstanceID()
        { 
              return resourceAdaptorInstanceID;
        }

	public int[][] getSupportedVersions()
	{
		return supportedVersions;
	}

	public int getResourceAdaptorHashValue()
	{
		int resAdptHashVal = 0;
 		// Each field is masked to its bit range first, so a minor version of 17 packs as 1 and a
 		// type of 200 packs as 72; bit 31 is never set, so the result is never negative.
 		resAdptHashVal = 	(resourceAdaptorInstanceID & 0x0000ffff) |
					((resourceAdaptorMinorVersion & 0x0f)<<16) |
					((resourceAdaptorMajorVersion & 0x0f)<<20) |
					((resourceAdaptorType & 0x7f)<<24) ;
						
		return resAdptHashVal;
	}

        /**
         * The setters change the fields that hashCode and equals use, so an ID must not be changed
         * while it is a key in a hash-based collection.
         */
        public void setResourceAdaptorType( int _resourceAdaptorType )
        { 
               resourceAdaptorType = _resourceAdaptorType;
        }
 
	public void setResourceAdaptorMinorVersion( int _resourceAdaptorMinorVersion )
        { 
               resourceAdaptorMinorVersion= _resourceAdaptorMinorVersion ;
        }

	public void setResourceAdaptorMajorVersion( int _resourceAdaptorMajorVersion )
        { 
               resourceAdaptorMajorVersion = _resourceAdaptorMajorVersion;
        }

	public void setSupportedVersions(int [][] _supportedVersions)
	{	
		supportedVersions = _supportedVersions;
	}

/**
	@param 	majorVersion current ResourceAdapter's major version
	@param 	minorVersion current ResourceAdapter's minor version

	@return true if majorVersion and minorVersion match one of the
		supported versions of the resource adapter.
 	*/
	public boolean  supportsVersion(int majorVersion, int minorVersion )
	{
		// With no table set, every version is reported as unsupported.
		if (null != supportedVersions)
		{
			for (int i = 0; i < supportedVersions.length; i++)
			{
				if ((majorVersion == supportedVersions[i][0])&&(minorVersion ==supportedVersions[i][1] ))
					return true;
			}
		}
		return false;
	}

	public void setResourceAdaptorInstanceID( int _resourceAdaptorInstanceID )
        { 
               resourceAdaptorInstanceID = _resourceAdaptorInstanceID;
        }
 

	@Override
	public int hashCode()
	{	
		return getResourceAdaptorHashValue();
	}

	@Override
	public boolean equals(Object _other)
	{
		// The instanceof test rejects null and other types before the cast, so this overload
		// returns false for them.
		return (_other instanceof ResourceAdaptorID) && equals((ResourceAdaptorID) _other);
	}

	public boolean equals(ResourceAdaptorID _otherRAId)
	{
		// Compares the four identity fields unmasked, so two IDs can share a hash code yet differ
		// here; the argument must not be null because its getters are called.
		if((resourceAdaptorType == _otherRAId.getResourceAdaptorType()) && 
			(resourceAdaptorMajorVersion== _otherRAId.getResourceAdaptorMajorVersion()) && 
			(resourceAdaptorMinorVersion== _otherRAId.getResourceAdaptorMinorVersion()) &&
			(resourceAdaptorInstanceID== _otherRAId.getResourceAdaptorInstanceID()))
		{

		 	return true;
		}
		else
		{
			return false;
		}
	}

}
