/*
 * Shared constants: three byte event codes and two int result codes, inherited by any implementing
 * class.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import java.io.Serializable;

public interface bpEventTypeDef extends Serializable {
    public static final byte EVENT_DISCARD= 0;
    public static final byte EVENT_BLOCK= 1;
    public static final byte EVENT_NONBLOCK= 2;

    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

}
