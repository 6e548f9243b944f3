/*
 * Single-method listener that DbStatusCallbackRepository calls for each database status update.
 */
package com.torreren.bayprocessor.slee.internalservices;

public interface DbStatusCallback 
{
	
   public void notifyDbStatusCallback(DbStatusCallbackInfo info);
   
}
