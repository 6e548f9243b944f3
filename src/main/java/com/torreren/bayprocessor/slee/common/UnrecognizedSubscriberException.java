/*
 * SleeException subtype with no behaviour of its own; both constructors forward the message, and
 * optionally an error type code, to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class UnrecognizedSubscriberException extends SleeException{

   /**
	* Creates UnrecognizedSubscriberException instance.
    */ 
   public UnrecognizedSubscriberException(String errorMessage, int errorType){
       super(errorMessage, errorType);
   }

   public UnrecognizedSubscriberException(String errorMessage){
       super(errorMessage);
   }

}// End of Class UnrecognizedSubscriberException
