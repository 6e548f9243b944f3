/*
 * Thrown by SubscriptionManager.changeState on a disallowed transition or failed initialization;
 * constructors forward message and optional error type to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class UnableToChangeStateException extends SleeException{

   /**
	* Creates UnableToChangeStateException instance.
    */ 
   public UnableToChangeStateException(String errorMessage, int errorType){
       super(errorMessage, errorType);
   }

   public UnableToChangeStateException(String errorMessage){
       super(errorMessage);
   }

}// End of Class UnableToChangeStateException
