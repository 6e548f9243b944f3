/*
 * SleeException subtype with no behaviour of its own; both constructors pass the message, and
 * optionally an error type code, to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class ThreadAlreadyRegisteredException extends SleeException{

   /**
	* Creates ThreadAlreadyRegisteredException instance.
    */ 
   public ThreadAlreadyRegisteredException(String errorMessage, int errorType){
       super(errorMessage, errorType);
   }

   public ThreadAlreadyRegisteredException(String errorMessage){
       super(errorMessage);
   }

}// End of Class ThreadAlreadyRegisteredException
