/*
 * SleeException subtype with no behaviour of its own; both constructors forward the message, and
 * optionally an error type code, straight to the superclass.
 */
package com.torreren.bayprocessor.slee.common;

public class UnableToModifyConfigurationParamsException extends SleeException{

   /**
	* Creates UnableToModifyConfigurationParamsException instance.
    */ 
   public UnableToModifyConfigurationParamsException(String errorMessage, int errorType){
       super(errorMessage, errorType);
   }

   public UnableToModifyConfigurationParamsException(String errorMessage){
       super(errorMessage);
   }

}// End of Class UnableToModifyConfigurationParamsException
