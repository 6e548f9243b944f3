package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.DeploymentException;
import com.torreren.bayprocessor.slee.common.EntityAlreadyExistsException;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.Tripplet;
import com.torreren.bayprocessor.slee.common.UsageDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The usage counters of the SLEE and of every deployed service. A service registers with the
 * usage parameters of its descriptor (plus the service instance count SERV_INST_COUNT); each
 * counter starts at 0 and is incremented, decremented, set, read and reset by name.
 */
public class UsageServiceImpl implements UsageService {

	/** Counter that every registered service has, set by the dispatcher when the service becomes ready. */
	private static final String SERVICE_INSTANCE_COUNT = "SERV_INST_COUNT";

	private static final String SRC_FILE = "UsageServiceImpl.java";

	/** service id -> (parameter name -> long[1] value), in registration order of the parameters */
	private TreeMap serviceTable = new TreeMap();

	public void initialize() throws InitializationFailedException {
		if (1 >= TraceServiceImpl.getCurrentLevel())
			BaseContext.getTraceService().trace(1, 0, SRC_FILE, "initialize()", "Usage Service initialized");
	}

	public synchronized void increment(int serviceId, String name, long value) throws EntityNotFoundException {
		getCounter(serviceId, name)[0] += value;
	}

	public synchronized void decrement(int serviceId, String name, long value) throws EntityNotFoundException {
		getCounter(serviceId, name)[0] -= value;
	}

	public synchronized void setValue(int serviceId, String name, long value) throws EntityNotFoundException {
		getCounter(serviceId, name)[0] = value;
	}

	public synchronized long getValue(int serviceId, String name) throws EntityNotFoundException {
		return getCounter(serviceId, name)[0];
	}

	/**
	 * Returns the (name, Long value) pairs of a service; only the non-zero ones if onlyNonZero is set.
	 */
	public synchronized Pair[] getAllValues(int serviceId, boolean onlyNonZero) throws EntityNotFoundException {
		ArrayList pairs = new ArrayList();
		Iterator it = getCounters(serviceId).entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			long value = ((long[]) entry.getValue())[0];
			if (!onlyNonZero || value != 0)
				pairs.add(new UsageNameValuePair((String) entry.getKey(), value));
		}
		return (Pair[]) pairs.toArray(new Pair[pairs.size()]);
	}

	/**
	 * Returns the (service id, name, Long value) tripplets of all services; only the non-zero ones if onlyNonZero is set.
	 */
	public synchronized Tripplet[] getAllValues(boolean onlyNonZero) throws EntityNotFoundException {
		if (serviceTable.isEmpty())
			throw new EntityNotFoundException("No service is registered with the Usage Service");
		ArrayList tripplets = new ArrayList();
		Iterator services = serviceTable.keySet().iterator();
		while (services.hasNext()) {
			Integer serviceId = (Integer) services.next();
			Pair[] pairs = getAllValues(serviceId.intValue(), onlyNonZero);
			for (int i = 0; i < pairs.length; i++)
				tripplets.add(new UsageIdNameValueTripplet(serviceId.intValue(), (String) pairs[i].getFirst(),
						((Long) pairs[i].getSecond()).longValue()));
		}
		return (Tripplet[]) tripplets.toArray(new Tripplet[tripplets.size()]);
	}

	public synchronized void reset(int serviceId, String name) throws EntityNotFoundException {
		getCounter(serviceId, name)[0] = 0;
	}

	public synchronized void resetAll(int serviceId) throws EntityNotFoundException {
		Iterator it = getCounters(serviceId).values().iterator();
		while (it.hasNext())
			((long[]) it.next())[0] = 0;
	}

	public synchronized void resetAll() throws EntityNotFoundException {
		if (serviceTable.isEmpty())
			throw new EntityNotFoundException("No service is registered with the Usage Service");
		Iterator services = serviceTable.keySet().iterator();
		while (services.hasNext())
			resetAll(((Integer) services.next()).intValue());
	}

	/**
	 * Registers a service with a zero counter for each usage parameter of its descriptor.
	 */
	public synchronized void registerService(UsageDescriptor service) throws EntityAlreadyExistsException, DeploymentException {
		Integer serviceId = new Integer(service.getServiceId());
		if (serviceTable.containsKey(serviceId))
			throw new EntityAlreadyExistsException("Service " + serviceId + " is already registered with the Usage Service");
		LinkedHashMap counters = new LinkedHashMap();
		UsageParamDescriptor[] usageParams = service.getUsageParamList();
		if (usageParams != null) {
			for (int i = 0; i < usageParams.length; i++)
				counters.put(usageParams[i].getName(), new long[1]);
		}
		if (!counters.containsKey(SERVICE_INSTANCE_COUNT))
			counters.put(SERVICE_INSTANCE_COUNT, new long[1]);
		serviceTable.put(serviceId, counters);
		if (1 >= TraceServiceImpl.getCurrentLevel())
			BaseContext.getTraceService().trace(1, 0, SRC_FILE, "registerService()", "Registered service " + serviceId + " with " + counters.size() + " usage parameters");
	}

	public synchronized void unregisterService(int serviceId) {
		serviceTable.remove(new Integer(serviceId));
		if (1 >= TraceServiceImpl.getCurrentLevel())
			BaseContext.getTraceService().trace(1, 0, SRC_FILE, "unregisterService()", "Unregistered service " + serviceId);
	}

	/**
	 * Takes the current time as the SLEE start time (the counters have been reset).
	 */
	public void resetSleeStartTime() {
		SleeInternalContext.setSleeStartTime(System.currentTimeMillis());
	}

	/**
	 * Prints the usage parameters of all registered services.
	 */
	public synchronized void printAllServiceUsageParams() throws EntityNotFoundException {
		Tripplet[] tripplets = getAllValues(false);
		System.out.println("serviceId \t paramName \t value");
		for (int i = 0; i < tripplets.length; i++)
			System.out.println(tripplets[i].getFirst() + " \t " + tripplets[i].getSecond() + " \t " + tripplets[i].getThird());
	}

	private LinkedHashMap getCounters(int serviceId) throws EntityNotFoundException {
		LinkedHashMap counters = (LinkedHashMap) serviceTable.get(new Integer(serviceId));
		if (counters == null)
			throw new EntityNotFoundException("Service " + serviceId + " is not registered with the Usage Service");
		return counters;
	}

	private long[] getCounter(int serviceId, String name) throws EntityNotFoundException {
		long[] counter = (long[]) getCounters(serviceId).get(name);
		if (counter == null)
			throw new EntityNotFoundException("Usage parameter " + name + " not found for service " + serviceId);
		return counter;
	}
}
