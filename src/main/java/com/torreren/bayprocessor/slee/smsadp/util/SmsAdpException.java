package com.torreren.bayprocessor.slee.smsadp.util;

/*
 * Thrown when an SmsAdp operation fails; the message describes the failure.
 */

public class SmsAdpException extends Exception {

    /**
     * Only a message is kept, and no cause is chained.
     */
    public SmsAdpException(String message) {
        super(message);
    }
}
