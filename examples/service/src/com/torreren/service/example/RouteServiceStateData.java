package com.torreren.service.example;

import com.torreren.bayprocessor.slee.common.ServiceStateData;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * State of a call of the example service: the initial addresses that the SLEE keeps (and checkpoints) for it.
 */
public class RouteServiceStateData extends ServiceStateData {

	public ServiceStateData restoreObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		return (ServiceStateData) ois.readObject();
	}
}
