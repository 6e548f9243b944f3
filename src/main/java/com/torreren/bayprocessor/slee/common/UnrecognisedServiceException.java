/*
 * Declared by SubscriberProfileFactory's create methods; both constructors forward the message,
 * and optionally an error type code, to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class UnrecognisedServiceException extends SleeException{

   /**
	* Creates UnrecognisedServiceException instance.
    */ 
   public UnrecognisedServiceException(String errorMessage, int errorType){
       super(errorMessage, errorType);
   }

   public UnrecognisedServiceException(String errorMessage){
       super(errorMessage);
   }

}// End of Class UnrecognisedServiceException
