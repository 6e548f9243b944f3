package com.torreren.bayprocessor.slee.common;

/**
 * Callbacks for suspend and resume, SLEE shutdown and restart, and exceptions thrown by the
 * service.
 */
public interface ServiceManagement
{    	      
   public void resumed();	//Invoked when service is resumed.
   public void suspended();	    //Invoked when service is suspended.
   public void sleeShutDown();  //Invoked when the SLEE shuts down.
   public void sleeRestarted();    //Invoked when the SLEE restarts.
   public void serviceExceptionThrown(Exception e); //Invoked when the service throws an exception.
}
