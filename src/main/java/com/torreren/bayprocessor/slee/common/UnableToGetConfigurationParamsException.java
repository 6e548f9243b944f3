/*
 * SleeException subtype with no behaviour of its own; both constructors forward the message, and
 * optionally an error type code, to the superclass.
 */
package com.torreren.bayprocessor.slee.common;

public class UnableToGetConfigurationParamsException extends SleeException{

   /**
	* Creates UnableToGetConfigurationParamsException instance.
    */ 
   public UnableToGetConfigurationParamsException(String errorMessage, int errorType){
       super(errorMessage, errorType);
   }

   public UnableToGetConfigurationParamsException(String errorMessage){
       super(errorMessage);
   }

}// End of Class UnableToGetConfigurationParamsException
