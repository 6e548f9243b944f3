/*
 * SleeException subtype with no behaviour of its own; constructors forward the message and an
 * optional error type code to SleeException.
 */
package com.torreren.bayprocessor.slee.common;

public class UnableToSendAlarmException extends SleeException{

   /**
	* Creates UnableToSendAlarmException instance.
    */ 
   public UnableToSendAlarmException(String errorMessage, int errorType){
       super(errorMessage, errorType);
   }

   public UnableToSendAlarmException(String errorMessage){
       super(errorMessage);
   }

}// End of Class UnableToSendAlarmException
