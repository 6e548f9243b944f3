/*
 * Keeps DbStatusCallback listeners keyed by client ID in a synchronized map and hands each status
 * update to all of them.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.SleeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 *  Holds the DB status callbacks registered by clients and notifies
 *  all of them of DB status changes.
 */

class DbStatusCallbackRepository
{
	 /**
	  * Registering an existing clientId replaces its earlier callback; a null argument throws
	  * SleeException instead.
	  */
	 public void registerDbStatusCallback(String clientId, DbStatusCallback callbackObj) throws SleeException
	{   
    	if( clientId != null && callbackObj != null )
		_clientMap.put( clientId, callbackObj );
		else
	     throw new SleeException("Invalid Parameter.");		

	}
	
	public void deregisterDbStatusCallback(String clientId) throws SleeException 
	{
		if( clientId == null)
      	throw new SleeException("Invalid Parameter.");

	    _clientMap.remove( clientId );
 	}
	
	public void notifyDbStatus(DbStatusCallbackInfo info)
	{

         if( null != info )
		{
		 // Copying the values under the map's lock lets listeners register or deregister during
		 // notification without a ConcurrentModificationException.
		 Iterator itrtr = new ArrayList( _clientMap.values() ).iterator();
		 DbStatusCallback client =null;

         while(itrtr.hasNext())
			{
	         client = (DbStatusCallback) itrtr.next();
              // An exception from one listener propagates out, and the remaining listeners are not
              // called for this update.
              client.notifyDbStatusCallback( info ); 
			}
 		}

	}
	
	private static String NAME = "DbStatusCallbackRepository";
    private Map _clientMap = Collections.synchronizedMap(new HashMap());
}
