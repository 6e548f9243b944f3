/*
 * Checked exception with no message; toString always returns the fixed text
 * CreatePacketFailedException.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import java.io.Serializable;

/**
*		CCM Proxy Exception class
*/
public class bpCreatePacketFailedException extends Exception implements Serializable
{
	public String toString()
	{
		return "CreatePacketFailedException";
	}
}
