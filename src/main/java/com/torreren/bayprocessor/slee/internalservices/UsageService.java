/*
 * Declares operations on long values addressed by an int service id and a String name, plus
 * registration of a service from a UsageDescriptor; most calls declare EntityNotFoundException for
 * an unknown entry.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DeploymentException;
import com.torreren.bayprocessor.slee.common.EntityAlreadyExistsException;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.Tripplet;
import com.torreren.bayprocessor.slee.common.UsageDescriptor;

public interface UsageService {

	public void increment(int serviceId, String name, long value) throws EntityNotFoundException;
	public void decrement(int serviceId, String name, long value) throws EntityNotFoundException;
	public void setValue(int serviceId, String name, long value) throws EntityNotFoundException;
	public long getValue(int serviceId, String name) throws EntityNotFoundException;
	/**
	 * This overload takes a service id and returns Pair entries, while the next takes no id and
	 * returns Tripplet entries.
	 */
	public Pair[] getAllValues(int serviceId, boolean onlyNonZero) throws EntityNotFoundException;
	public Tripplet[] getAllValues(boolean onlyNonZero) throws EntityNotFoundException;
	public void reset(int serviceId, String name) throws EntityNotFoundException;
	public void resetAll(int serviceId) throws EntityNotFoundException;
	public void resetAll() throws EntityNotFoundException;
	/**
	 * Callers must handle both EntityAlreadyExistsException and DeploymentException here.
	 */
	public void registerService(UsageDescriptor service) throws EntityAlreadyExistsException, DeploymentException;
	/**
	 * Unlike the other per-service calls, this declares no exception.
	 */
	public void unregisterService(int serviceId);
	public void resetSleeStartTime();

}//.. end of interface UsageService ..//
