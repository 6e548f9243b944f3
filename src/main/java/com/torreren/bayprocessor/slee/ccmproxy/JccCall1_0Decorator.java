package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.IVRConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.genericdispatcher.Session;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import jain.application.services.jcc.IvrAddress;
import jain.application.services.jcc.JccConnection;
import jain.application.services.jcc.RoutingInfo;

import java.util.Vector;

/**
 * Decorator that presents a JccCallImpl through the 1.x call interface. Almost every method traces
 * and then forwards to the wrapped call unchanged. Connection lookups are the exception: they go
 * through the inherited methods over JccConnections, which hold JccConnection1_0Decorator objects
 * rather than the wrapped call's own connections.
 */
public class JccCall1_0Decorator  extends JccCallImpl {
  
    /**
     * The wrapped call, set once in the constructor. Every forwarding method relies on it being
     * non-null.
     */
    private JccCallImpl call;

	public JccCall1_0Decorator(Session s){
		// traceService must be assigned before the first trace below, or that call fails with a
		// NullPointerException.
		traceService = BaseContext.getTraceService();
		// Tracing runs only when the current level is 0 or below. Every trace in this class sits
		// behind the same test.
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
              traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "Call Constructor");
        }

        // The session must be a JccCallImpl. Any other type throws ClassCastException here, before
        // the connection list exists.
        call = (JccCallImpl)s;
		// A fresh list: the decorator starts with only the connections wrapped below. Later ones
		// are added through decorateConnection.
		JccConnections = new Vector() ;
		// wrap every existing connection of the call in a 1.0 decorator
		try
        {
           Vector connVector = call.getConnection();
           int size = connVector.size();
           // Order is kept. A wrapped call with three connections gives three decorators at
           // indexes 0, 1 and 2.
           for(int i = 0 ; i < size; i++)
           {
             JccConnections.add(new JccConnection1_0Decorator((JccConnectionImpl)connVector.get(i)));
           }
        }catch(Exception exp){
        	// Any failure while wrapping is only printed, and the constructor still completes.
        	// JccConnections keeps whatever was added before the failure, which may be nothing.
        	exp.printStackTrace();
        }

        // These version numbers are fixed for this decorator, whatever the wrapped call reports.
        majorVersion = 1;
    	minorVersion = 2;
					
	}
	
  /**
   *
   * This method requests the creation of an outgoing leg for the call.
   *<p>
   *
   * @return the result of the wrapped call.<BR>
   *
   */

    public  Object createConnection(String tgtAddress, String originatingAddress, String originalCalledAddress, String redirectingAddress)
    {
    	if (0 >= TraceServiceImpl.getCurrentLevel()) {
              traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "createConnection IN");
        }
       // The wrapped call's result is returned as is. Nothing is added to JccConnections here.
       return call.createConnection(tgtAddress,originatingAddress,originalCalledAddress,redirectingAddress);

    }

  /**
   *
   * The method drops the leg represented by the connection ID.
   *<p>
   *
   * @param connId is the connection ID of the connection being dropped.<br>
   * @return the result of the wrapped call, or 1 if dropping fails.<br>
   */

    public  synchronized int dropConnection(int connId)
    {
   		// The method is synchronized on this decorator, not on the wrapped call. Calls made
   		// straight on the wrapped call do not take this lock. The same holds for abort, resyncCall
   		// and getStatus.
   		if (0 >= TraceServiceImpl.getCurrentLevel()) {
               traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "dropConnection IN");
          	}

   		// Any exception from the wrapped call is printed and turned into a return value of 1.
   		try{
   				return call.dropConnection(connId);
   		}catch(Exception exp)
   		{
   			exp.printStackTrace();
   		}

        // This trace is reached only when the wrapped call threw.
        if (0 >= TraceServiceImpl.getCurrentLevel()) { 
              traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "dropConnection OUT");
        }
        return 1;
    }


    /**
    *
    * @return the Call ID for this call.
    *<p>
    */

    public  String getCallId()
    {
    	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getCallId");
    	}
         return call.getCallId();
    }

    /**
    *
    * @return the transfer mode for this call.
    *<p>
    */

    public int getCallTransferMode()
    {
    	if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getCallTransferMode");
    	}
    	
        return call.getCallTransferMode();

    }

   /**
   * @return the Array of connection objects associated with the call
   */
     public  JccConnection[] getConnections()
     {
    	 if (0 >= TraceServiceImpl.getCurrentLevel()) {
             traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getConnections");
     	}
          JccConnection[] conns = null;
		try {
			// This reads this decorator's inherited connection list, not the wrapped call's, so
			// callers get decorators.
			conns = super.getConnections();			
		} catch (ConnectionNotExistException exp) {
			exp.printStackTrace();
		    // An empty array instead of null, so callers can iterate without a null check.
		    conns = new JccConnectionImpl[0];
		}
          return conns;
     }
 	 
  	/**
	 * The method returns the existing IVR leg.
	 * 
	 * <p>
	 * 
	 * @return JccConnection
	 *             the existing IVR leg, or null if there is none
	 */
  	
  	public JccConnection getExistingIVRConnection()
  	{
  		if (0 >= TraceServiceImpl.getCurrentLevel()) 
  		{
  			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getExistingIVRConnection()");  		  
  		}
  		try 
  		{
  			// The wrapped call identifies the IVR leg, and its id is then looked up through super.
  			// The caller therefore gets this decorator's own connection object for that leg.
  			return super.getConnection(call.getExistingIVRConnection().getConnId());  			
  		
  		}catch(IVRConnectionNotExistException  exp)
  		{
  			exp.printStackTrace();
  		}catch (bpInvalidConnectionIdException myexp)
  		{
  			myexp.printStackTrace();
  		}
  		// Returned both when there is no IVR leg and when its id is not in this decorator's list.
  		return null;
  	} 
  	/**
  	 * The method returns the last leg created
  	 */
  	
  	public JccConnection getLastConnection() throws NullPointerException
  	{
  		if (0 >= TraceServiceImpl.getCurrentLevel()) 
  		{
  			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getLastConnection()");  		  
  		}
 	 	try{
  	 		// A missing connection is turned into an unchecked NullPointerException. Callers must
  	 		// catch that exception; this method never returns null to signal absence.
  	 		return super.getLastConnection();
  	 	}catch(ConnectionNotExistException exp){
  	 			exp.printStackTrace();
  	 			throw new NullPointerException();
  	 	}
  	}	
  	/**
	 *
	 * The method returns the call nature.
	 *<p>
	 *
	 * @return the nature of the wrapped call.<br>
	 *
	 */

	  public int getNature()
	  {
	  	if (0 >= TraceServiceImpl.getCurrentLevel()) 
		{
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getNature");     		  
		}
		return call.getNature();
	  }
  	/**
	 * The method returns the no reply timer value
	 *<p>
	 * @return no reply timer value<br>
	 */
	 public int getNoAnswerTimerValue()
	 {
	 	 if (0 >= TraceServiceImpl.getCurrentLevel()) 
	 	 {
	 	 	traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getNoAnswerTimerValue()");    		  
	 	 }
	 	 return call.getNoAnswerTimerValue();
	 }
  	
  /**
   * @param tag input tag for the parameter
   * @return boolean value of parameter
   */
     public boolean getOptionalBooleanParameter(int tag)
     {
   	 	if (0 >= TraceServiceImpl.getCurrentLevel()) 
		{
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getOptionalBooleanParameter");     		  
		}
		return call.getOptionalBooleanParameter(tag);
     }
  /**
   * @param tag input tag for the parameter
   * @return integer value of parameter
   */
     public int getOptionalIntParameter(int tag)
     {
   	 	if (0 >= TraceServiceImpl.getCurrentLevel()) 
		{
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getOptionalIntParameter");     		  
		}
		return call.getOptionalIntParameter(tag);
     }
  /**
   * @param tag input tag for the parameter
   * @return long value of parameter
   */
     public long getOptionalLongParameter(int tag)
     {
   	 	if (0 >= TraceServiceImpl.getCurrentLevel()) 
		{
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getOptionalLongParameter");     		  
		}
		return call.getOptionalLongParameter(tag);
     }
  /**
   * @param tag input tag for the parameter
   * @return string value of parameter
   */
     public String getOptionalStringParameter(int tag)
     {
   	 	if (0 >= TraceServiceImpl.getCurrentLevel()) 
		{
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getOptionalStringParameter");     		  
		}
		return call.getOptionalStringParameter(tag);
     }
	
	/**
	 * @return RTP tunneling indicator associated with the call
	 */
	public int getRTPTunnelingIndicator(){
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
		{
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getRTPTunnelingIndicator()");
		}
		return call.getRTPTunnelingIndicator();
	}

  	/**
   * 	To get the selective logging indicator that is associated with the call
   */
     public int getSelectiveLoggingIndicator()
     {
   	     if (0 >= TraceServiceImpl.getCurrentLevel()) 
	     {
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "getSelectiveLoggingIndicator()");
		 }
		 return call.getSelectiveLoggingIndicator();
     }
     

  /**
	 *
	 * This method holds the connection.
	 *<p>
	 *
	 * @param connId is the connection to be held.<br>
	 * @return the result of the wrapped call.<br>
	 */

	public int holdCall(int connId)
	{
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
	    {
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "holdCall");
		}
		return call.holdCall(connId);

	}
	 /**
	  * checks whether the abort mask is set or not 
	  * @return true if flag set , false otherwise
	  */
	  
	 public boolean isAbortMaskSet()
	 {
		 if (0 >= TraceServiceImpl.getCurrentLevel()) 
	     {
			 traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "isAbortMaskSet()");
		 }
		 return call.isAbortMaskSet();
	 }
	  
   /**
	 *
	 * Returns the last operation flag of the wrapped call.
	 *
	 * @return boolean last operation flag. <br>
	 */

	public boolean isLastOperation()
	{
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
	    {
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "isLastOperation()");
		}
		return call.isLastOperation();
	}

	/**
	  * checks whether this call is a replayed call or not
	  * @return true if replayed , false otherwise
	  */
    public boolean isReplayedCall()
    {
    	if (0 >= TraceServiceImpl.getCurrentLevel()) 
	    {
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "isReplayedCall");
		}
		return call.isReplayedCall();
    }
  
  /**
  * The method requests a 3-way call with the peer call.
  *
  * @param peerCallId the call ID of the call to do the 3-way calling
  * @param peerCallingAddress  calling line address of the two-way call
  *
  */

  public Object mergeCall(String peerCallId, String peerCallingAddress)
  {
  	if (0 >= TraceServiceImpl.getCurrentLevel()) 
	{
		traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "mergeCall");
	}
	return call.mergeCall(peerCallId,peerCallingAddress);
  }
   /**
   * The method aborts the wrapped call.
   *<p>
   *
   */

public synchronized int abort()
{
	if (0 >= TraceServiceImpl.getCurrentLevel()) 
	{
		traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "abort");
	}

	return call.abort();

}

   /**
   * The method releases the wrapped call.
   *<p>
   *
   *
   */

public int release()
{
	if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "release");	
			}
	return call.release();
}

/**
 * The cause code is passed through unchanged. The trace label matches release(), so trace output
 * does not tell the two overloads apart.
 */
public int release(int causeCode)
{
	if (0 >= TraceServiceImpl.getCurrentLevel())
	{
		traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "release");
	}
	return call.release(causeCode);
}

/**
* This method requests the creation of an outgoing leg for the call.
*<p>
*
* @return the result of the wrapped call.<BR>
*
*/

public Object routeCall(String tgtAddress, String originatingAddress, String originalCalledAddress,
                String redirectingAddress, int noAnswerTimer, int transferMode, String accountCode)
{
	if (0 >= TraceServiceImpl.getCurrentLevel())
	{
	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "routeCall");
	}
	return call.routeCall(tgtAddress,originatingAddress,originalCalledAddress,redirectingAddress,noAnswerTimer,transferMode,accountCode);

}
	
/**
* The method releases the call through the wrapped call.
*<p>
*/

public int releaseCall()
{
	if (0 >= TraceServiceImpl.getCurrentLevel())
	{
		traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "releaseCall");
	}
	return call.releaseCall();
}

public void restore()
{
	if (0 >= TraceServiceImpl.getCurrentLevel())
	{
		traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "restore()");
	}
	call.restore();
}

/**
* Resynchronizes the call for the given connection.
*
* @return the result of the wrapped call, or 1 if the connection does not exist.
*/

public synchronized int resyncCall(int connId)
{
	if (0 >= TraceServiceImpl.getCurrentLevel())
	{
		traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "resyncCall");
	}
	try {
		// A missing connection gives 1. Other exceptions from the wrapped call propagate to the
		// caller.
		return call.resyncCall(connId);
	} catch (ConnectionNotExistException exp) {
		exp.printStackTrace();
		return 1;
	}
}

   /**
	 * The method creates a leg for an ordinary call.
	 * 
	 * <p>
	 * 
	 * @return the result of the wrapped call.
	 */  
	 
	public Object routeCall(RoutingInfo targetAddress, Address originatingAddress, Address originalCalledAddress, Address redirectingAddress)
	{
		if (0 >= TraceServiceImpl.getCurrentLevel())
		{
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "routeCall");
		}
		return call.routeCall(targetAddress,originatingAddress,originalCalledAddress,redirectingAddress);

  }  
  	
  /**
  * The method creates a leg for an ordinary call.
  *
  * @return the result of the wrapped call.<br>
  *
  */


   public Object routeCall(RoutingInfo[] targetAddress, Address originatingAddress, Address originalCalledAddress, Address redirectingAddress)
   {
 	   if (0 >= TraceServiceImpl.getCurrentLevel())
 	   {
 		   traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "routeCall");
 	   }
 	   	
	  return call.routeCall(targetAddress,originatingAddress,originalCalledAddress,redirectingAddress);

  	}
    public Object routeCall(String tgtAddress, String originatingAddress, String originalCalledAddress, String redirectingAddress)
    {
    	if (0 >= TraceServiceImpl.getCurrentLevel())
    	{
    	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "routeCall");
    	}
    	return call.routeCall(tgtAddress,originatingAddress,originalCalledAddress,redirectingAddress);

    }
  	public Object routeCall(String tgtAddress, String originatingAddress, String originalCalledAddress,
  	                String redirectingAddress, int noAnswerTimer)
  	{
  	
  		if (0 >= TraceServiceImpl.getCurrentLevel()) {
  			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "routeCall");	
  		}
  		return call.routeCall(tgtAddress,originatingAddress,originalCalledAddress,redirectingAddress,noAnswerTimer);
  	}
  	public Object routeCall(String tgtAddress, String originatingAddress, String originalCalledAddress,
  	                String redirectingAddress, int noAnswerTimer, int transferMode)
  	{
  		if (0 >= TraceServiceImpl.getCurrentLevel())
  		{
  		    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "routeCall");
  		}
  		return call.routeCall(tgtAddress,originatingAddress,originalCalledAddress,redirectingAddress,noAnswerTimer,transferMode);

  	}

  /**
   * This method escalates the call to an IVR leg.
   *<p>
   *
   * @param ivrAddr the IVR address.<br>
   *
   * @return the result of the wrapped call.<br>
   */

  public Object selectIVR( IvrAddress ivrAddr)
  {
  	if (0 >= TraceServiceImpl.getCurrentLevel())
  	{
  	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "selectIVR");
  	}
  	return call.selectIVR(ivrAddr);

  }

  /**
   * Forwards the announcement set alone, so the wrapped call's own handling of charge flag and
   * timer applies.
   */
  public Object selectIVR(String annSet)
  {
 	if (0 >= TraceServiceImpl.getCurrentLevel())
 	{
 	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "selectIVR");
 	}
 	return call.selectIVR(annSet);
  }


  /**
   * This method escalates the call to an IVR leg.
   *
   * @param annSet identifies an announcement set to be played.<br>
   * @param chargeFlag the charge flag.<br>
   * @param noAnswerTimer is the noReplyTimer value.<br>
   * @return the result of the wrapped call.<br>
   */

   public Object selectIVR(String annSet, int chargeFlag, int noAnswerTimer)
   {
	   if (0 >= TraceServiceImpl.getCurrentLevel())
	   {
		   traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "selectIVR");
	   }
	   	
	   return call.selectIVR(annSet,chargeFlag,noAnswerTimer);
	   
   }
   
  /**
   * This method escalates the call to an IVR leg.
   *<p>
   *
   * @param annSet identifies an announcement set to be played.<br>
   *
   * @param noAnswerTimer is the noReplyTimer value.<br>
   *
   */

   public Object selectIVR(String annSet, int noAnswerTimer)
   {
	  	  
	   if (0 >= TraceServiceImpl.getCurrentLevel())
	 	{
	 	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "selectIVR");
	 	}
	 	return call.selectIVR(annSet,noAnswerTimer);
  }


  /**
   * This method escalates the call to an IVR leg.
   *<p>
   *
   * @param annSet identifies an announcement set.<br>
   *
   * @param endPoint identifies the call endpoint.<br>
   *
   * @param mediaServerMode the media server mode.<br>
   *
   */

  public Object selectIVR(String annSet, String endPoint, int mediaServerMode)
  {
	  if (0 >= TraceServiceImpl.getCurrentLevel())
	  {
	      traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "selectIVR");
	  }
	  return call.selectIVR(annSet,endPoint,mediaServerMode);

  }


  /**
   * This method escalates the call to a VXML enabled IVR leg.
   *<p>
   *
   * @param url the VXML url.<br>
   *
   * @return the result of the wrapped call.<br>
   *
   */
    public Object selectVXMLEnabledIVR(String url)
    {
  		 if (0 >= TraceServiceImpl.getCurrentLevel())
  		 {
  		      traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "selectVXMLEnabledIVR");
  		 }
		  return call.selectVXMLEnabledIVR(url);

  }


  /**
   * The method sets the abort mask flag.
   *<p>
   *
   *
   */

  public void setAbortMask()
  {
  	if (0 >= TraceServiceImpl.getCurrentLevel())
  	{
  	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setAbortMask()");
  	}
  	call.setAbortMask();

  }

  /**
   * The transfer mode for this call.
   *<p>
   *
   */

  public void setCallTransferMode(int transferMode )
  {
  	if (0 >= TraceServiceImpl.getCurrentLevel())
  	{
  	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setCallTransferMode");
  	}
  	call.setCallTransferMode(transferMode);

  }

  /**
   * The method sets the chargeParty indicator
   * value of the call
   *<p>
   */
  public void setChargeIndicator(int chargeIndicator)
  {
  	if (0 >= TraceServiceImpl.getCurrentLevel())
  	{
  	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setChargeIndicator");
  	}
  	call.setChargeIndicator(chargeIndicator);

  }
    /**
     * The method sets the DNIS flag
     *
     * @param  value  the DNIS flag value
     */
    public void setDNISFlag(boolean value)
    {
     	if (0 >= TraceServiceImpl.getCurrentLevel())
     	{
     	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setDNISFlag");
     	}
     	call.setDNISFlag(value);

     }
      /**
       * The method sets the FCI
       *
       * @param  val  the FCI value
       */
      public void setFCI(int val)
      {
       	if (0 >= TraceServiceImpl.getCurrentLevel())
       	{
       	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setFCI");
       	}
       	call.setFCI(val);

       }
  /**
   * Method to set the last operation flag.
   * @param tmpVal sets the last operation flag.
   */

  public void setLastOperation(boolean tmpVal)
  {
  	if (0 >= TraceServiceImpl.getCurrentLevel())
  	{
  	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setLastOperation");
  	}
  	call.setLastOperation(tmpVal);

  }

  /**
   * The method sets the last operation flag.
   *<p>
   *
   *
   */
  public void setLastOperationFlag()
  {
  	if (0 >= TraceServiceImpl.getCurrentLevel())
  	{
  	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setLastOperation");
  	}
  	call.setLastOperationFlag();

  }

  /**
   * This method sets the OLI
   *<p>
   *
   * @param  val  the OLI value
   */
  public void setOLI(int val)
  {
  	if (0 >= TraceServiceImpl.getCurrentLevel())
  	{
  	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setOLI");
  	}
  	call.setOLI(val);

  }

  /**
   * Set nature value for the call object
   *
   *<p>
   *
   * @param nature the call nature
   */

  public void setNature(int nature)
  {
   	if (0 >= TraceServiceImpl.getCurrentLevel())
	{
	    traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setNature");
	}
	call.setNature(nature);

  }

   /**
	 *
	 * The method is used to set the value of the no reply timer.
	 *<p>
	 *
	 * @param noAnswerTimer no reply timer value.<br>
	 */

	public void setNoAnswerTimerValue(int noAnswerTimer)
	{
      	if (0 >= TraceServiceImpl.getCurrentLevel())
  	    {
  		     traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setNoAnswerTimerValue");
  	    }
  	    call.setNoAnswerTimerValue(noAnswerTimer);

	}

  /**
   * The method is used to set the value for an optional parameter.
   *<p>
   *
   * @param tag
   * @param value is the value of the parameter.<br>
   */

  public void setOptionalBooleanParameter(int tag,boolean value)
  {
  	if (0 >= TraceServiceImpl.getCurrentLevel())
  	{
		traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setOptionalBooleanParameter");
  	}
  	call.setOptionalBooleanParameter(tag,value);

  }

  /**
   * The method is used to set the value for an optional parameter.
   *<p>
   *
   * @param tag
   * @param value is the value of the parameter.<br>
   */

  public void setOptionalIntParameter(int tag,int value)
  {
  	if (0 >= TraceServiceImpl.getCurrentLevel())
  	{
		traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setOptionalIntParameter");
  	}
  	call.setOptionalIntParameter(tag,value);

  }


  /**
   * The method is used to set the value for an optional parameter.
   *<p>
   *
   * @param tag
   * @param value is the value of the parameter.<br>
   */

  public void setOptionalLongParameter(int tag,long value)
  {
	if (0 >= TraceServiceImpl.getCurrentLevel())
  	{
		traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setOptionalLongParameter");
  	}
  	call.setOptionalLongParameter(tag,value);

  }

  /**
   * The method is used to set the value for an optional parameter.
   *<p>
   *
   * @param tag indicates the unique identifier for the parameter.<br>
   * @param value is the value of the parameter.<br>
   */

  public void setOptionalStringParameter(int tag,String value)
  {
  	if (0 >= TraceServiceImpl.getCurrentLevel())
  	{
		traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setOptionalStringParameter");
  	}
  	call.setOptionalStringParameter(tag,value);
  }
  /**
   * sets RTP tunneling indicator for the call
   * @param rtpTunnelingIndicator the RTP tunneling indicator value
   */
   public void setRTPTunnelingIndicator(int rtpTunnelingIndicator){
		if (0 >= TraceServiceImpl.getCurrentLevel()) 
		{
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setRTPTunnelingIndicator");
		}
		 call.setRTPTunnelingIndicator(rtpTunnelingIndicator);
	} 

  /**
   * To set selective logging indicator for the call
   * @param selectiveLoggingIndicator - int value for this indicator
   */
 	public void setSelectiveLoggingIndicator(int selectiveLoggingIndicator)
 	{
 	 	if (0 >= TraceServiceImpl.getCurrentLevel()) 
		{
			traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "setSelectiveLoggingIndicator");
		}
		call.setSelectiveLoggingIndicator(selectiveLoggingIndicator);
 	}
 	
 	/**
	 * This method is used to start a timer against the call.
	 * 
	 * @param timerVal
	 *            is the timeout value for this timer
	 * @return the result of the wrapped call
	 */
	public int startTimer(int timerVal) {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "startTimer");
		}
		return call.startTimer(timerVal);
	}

	  /**
	 *
	 * The method is used to unset the abort mask flag.
	 *<p>
	 *
	 *
	 */

	public void unsetAbortMask()
	{
	   if (0 >= TraceServiceImpl.getCurrentLevel())
	   {
		   traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "unsetAbortMask()");
	   }
	   call.unsetAbortMask();

	}

  	/**
	 *
	 * The method is used to unset the log mask flag.
	 *<p>
	 *
	 *
	 */

	public void unsetLogMask()
	{
		if (0 >= TraceServiceImpl.getCurrentLevel())
	    {
	    	traceService.trace(0, -1, "JccCall1_0Decorator.java", "JccCall1_0Decorator", "unsetLogMask()");
	    }
	    call.unsetLogMask();

	}
 	 /**
	 * Method to get the criteria id
	 * 
	 * @return (int)returns the criteria id
	 */
	public int getCriteriaId() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "getCriteriaId()");
		}
		return call.getCriteriaId();
	}

	/**
	 * Method to get the test trace flag
	 * 
	 * @return boolean.
	 */
	public boolean isTraceTestCall() {
		 if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "isTraceTestCall()");
		}
		return call.isTraceTestCall();
	}

	/**
	 * Method to get the trace call flag
	 * 
	 * @return (int) the trace call flag
	 */
	public int getTraceCallFlag() {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "getTraceCallFlag()");
		}
		return call.getTraceCallFlag();
	}

	/**
	 * returns the status of this Routed Call
	 * 
	 * @return status of the routing instance
	 */
	public synchronized short getStatus() {
		 if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "getStatus()");
		}
		return call.getStatus();
	}

	/**
	 * sends the billing information for the call.
	 * 
	 * @param  bInfo - The information to be send across.
	 * **/
	public void sendBillingInfo(String bInfo) {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "sendBillingInfo");
		}
		call.sendBillingInfo(bInfo);
	}

	/**
	 * API to be used in case of immediate billing
	 * 
	 * @param bInfo
	 *            - Billing information to be provided
	 * @param immediate
	 *            - immediate billing flag
	 */
	public void sendBillingInfo(String bInfo, boolean immediate) {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "sendBillingInfo");
		}
		call.sendBillingInfo(bInfo, immediate);
	}

	/**
	 * Sends the freeformat billing information for the call.
	 * 
	 * @param serviceDescriptor -
	 *            Service Descriptor
	 */
	public void sendFreeFormatBillingInfo(String billingInfo,
			ServiceDescriptor serviceDescriptor) {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "sendFreeFormatBillingInfo");
		}
		call.sendFreeFormatBillingInfo(billingInfo, serviceDescriptor);
	}

	/**
	 * Removes the connection that the wrapped call has marked as removed.
	 * 
	 * @param _billingData - not used
	 */

	public void sessionComplete(String _billingData) {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "sessionComplete");
		}

		// -1 means the wrapped call has no removed connection. Otherwise the entry with that id is
		// removed from this decorator's list, keeping it in step with the wrapped call.
		// _billingData is not used.
		if (-1 != call.removedConn)
			removeConnection(call.removedConn);
	}

	/**
	 * Delegates to the wrapped call's deleteHistory.
	 * 
	 * @param _billingData - 
	 */

	public void deleteHistory(String _billingData) {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "deleteHistory");
		}
		call.deleteHistory(_billingData);
	}


	/**
	 * Returns the wrapped call's int result unchanged. No connection decorator is created here.
	 */
	public int dialOut(RoutingInfo targetAddress,
			Address originatingAddress, Address originalCalledAddress,
			Address redirectingAddress) {
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "dialOut");
		}
		return call
				.dialOut(targetAddress, originatingAddress, originalCalledAddress, redirectingAddress);
	}
	
	
	/**
	 * Returns the existing decorator for the connection, creating and storing a new one if none exists.
	 */
	public JccConnectionImpl decorateConnection(JccCallImpl call, JccConnectionImpl cnn){
		
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"JccCall1_0Decorator", "decorateConnection");
		}
		// Keeps at most one decorator per connection id. Example: with decorators for ids 3 and 5,
		// a connection with id 5 returns the second one. A connection with id 7 is wrapped and
		// appended, and the list grows to 3.
		int size = JccConnections.size();
		cnn.getConnId();
		for(int i = 0; i < size ; i++)
		{
			if (0 >= TraceServiceImpl.getCurrentLevel()) {
				traceService.trace(0, -1, "JccCall1_0Decorator.java",
						"decorateConnection", "temp ConnectionID is " + ((JccConnectionImpl)JccConnections.elementAt(i)).getConnId());
			}
			// The match is by id, not by object. A different JccConnectionImpl carrying an
			// existing id gets the stored decorator, and cnn itself is not wrapped again.
			if(cnn.connId == ((JccConnectionImpl)JccConnections.elementAt(i)).getConnId())
			{
				return ((JccConnectionImpl)JccConnections.elementAt(i));
			}
		} 
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(0, -1, "JccCall1_0Decorator.java",
					"decorateConnection", "creating new connection decorator");
		}
		
		// The call parameter is not used. The new decorator wraps cnn directly and is stored so
		// later lookups for the same id reuse it.
		JccConnectionImpl conn = new JccConnection1_0Decorator(cnn);
		JccConnections.add(conn);
		
		return conn;
	}
	
	/**
	 * This and the remaining methods forward without any tracing.
	 */
	public int cancelRoute() {
		return call.cancelRoute();
	}
	
	public  SIPSpecificAttributes getNextOperationAttributes()
 	{
 		return call.getNextOperationAttributes();
 	}
	
 	public void setNextOperationAttributes (SIPSpecificAttributes mesg)
 	{
 		call.setNextOperationAttributes(mesg);
 	}     

  
    public void setPrivacy(boolean flag){
    	call.setPrivacy(flag);
    }
    
    public void doCheckpoint(){
    	call.doCheckpoint();
    }
}
