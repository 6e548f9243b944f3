/*
 * Popup identifier constant and its major and minor version numbers.
 */
package com.torreren.bayprocessor.slee.popupra;

public class PopupRAConst {

    public static final int POPUPRA = 3;

    public static final int POPUPRA_MAJOR_VERSION = 1;

    public static final int POPUPRA_MINOR_VERSION = 0;

}
