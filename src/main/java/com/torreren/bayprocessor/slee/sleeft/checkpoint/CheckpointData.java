/*
 * Marker type for serializable checkpoint payloads, with int codes for session and service data.
 */
package com.torreren.bayprocessor.slee.sleeft.checkpoint;

import java.io.Serializable;

public interface CheckpointData extends Serializable
{
	public static final int CPDATA_SESSION = 1;
	public static final int CPDATA_SERVICE = 2;
}
