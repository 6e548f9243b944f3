package com.torreren.bayprocessor.slee.common;

/**
 *
 * This exception should be thrown to indicate that the Address is not added to 
 * the subscriber list
 */
public class AddressNotSubscribedException extends SleeException {

    /**
     * Constructs an AddressNotSubscribedException with the specified detail message and 
     * sub system error code..
     *
     * @param   errorCode subsystem error code.
     * @param   desc a detail message.
     */
    public AddressNotSubscribedException(String desc,int errorCode) {
        // Description and error code go to SleeException unchanged; use this form when a subsystem
        // error code is known.
        super( desc , errorCode );
    }
    
    /**
     * Constructs an AddressNotSubscribedException with the specified detail message .
     *
     * @param   desc a detail message.
     */
    public AddressNotSubscribedException(String desc ) {
        // Only the description is passed on; no error code is supplied.
        super( desc );
    }

}
