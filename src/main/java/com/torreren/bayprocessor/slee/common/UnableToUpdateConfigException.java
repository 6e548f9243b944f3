/*
 * Declared by SubscriptionManager.updateConfiguration; both constructors forward the message, and
 * optionally an error type code, to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class UnableToUpdateConfigException extends SleeException{

   /**
	* Creates UnableToUpdateConfigException instance.
    */ 
   public UnableToUpdateConfigException(String errorMessage, int errorType){
       super(errorMessage, errorType);
   }

   public UnableToUpdateConfigException(String errorMessage){
       super(errorMessage);
   }

}// End of Class UnableToUpdateConfigException
