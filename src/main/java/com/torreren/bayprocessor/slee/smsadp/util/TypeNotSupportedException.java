package com.torreren.bayprocessor.slee.smsadp.util;

/*
 * Thrown when a type id is not supported; the message names the id.
 */
public class TypeNotSupportedException extends Exception {

    /**
     * Only a message is kept, and no cause is chained.
     */
    public TypeNotSupportedException(String message) {
        super(message);
    }
}
