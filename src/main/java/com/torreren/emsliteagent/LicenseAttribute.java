package com.torreren.emsliteagent;

/**
 * License attribute names used as string keys; renaming a value changes the key.
 */
public interface LicenseAttribute {

	/**
	 * Represents maximum number of sessions (calls) supported.
	 */
	String LICENSE_ATTRIB_BHCA = "bhca";

	/**
	 * Represents maximum number of voicemail default subscribers supported.
	 */
	String LICENSE_ATTRIB_VMTUIWEB_SUBSCRIBERS = "vmTuiSubscribers";
}
