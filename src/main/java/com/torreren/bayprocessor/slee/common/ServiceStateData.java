package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointData;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;

/**
* Base class for service state data.
*/
public abstract class ServiceStateData implements CheckpointData,Serializable {
	/**
	 * @param servID
	 *            the servID to set
	 */
	public void setServiceID(int servID) {
		serviceID = servID;

	}

	/**
	 * @return the servID
	 */
	public int getServiceID() {
		return serviceID;
	}

	/**
	 * Subclasses rebuild their own state from the stream and return the restored object.
	 */
	public abstract ServiceStateData restoreObject(ObjectInputStream ois)
			throws ClassNotFoundException, InvalidClassException,
			StreamCorruptedException, OptionalDataException, IOException;

	private int serviceID;

	/**
	 * Returns the initial addresses.
	 * 
	 * @return the initial addresses
	 */
	public com.torreren.bayprocessor.slee.genericdispatcher.Address[] getInitialAddresses() {
		return addressArr;
	}

	/**
	 * Sets the initial addresses.
	 */
	public void setInitialAddresses(
			com.torreren.bayprocessor.slee.genericdispatcher.Address[] addrArr) {
		this.addressArr = addrArr;
	}

	/**
	 * The array is stored and returned as given, without a copy, so all holders of it see each
	 * other's changes.
	 */
	private com.torreren.bayprocessor.slee.genericdispatcher.Address[] addressArr;

}
