/*
 * SleeException subtype with no behaviour of its own; both constructors forward the message, and
 * optionally an error type code, to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class ThreadNotRegisteredException extends SleeException{

   /**
	* Creates ThreadNotRegisteredException instance.
    */ 
   public ThreadNotRegisteredException(String errorMessage, int errorType){
       super(errorMessage, errorType);
   }

   public ThreadNotRegisteredException(String errorMessage){
       super(errorMessage);
   }

}// End of Class ThreadNotRegisteredException
