/*
 * Exercises SleeUsageService counters. Each test gets a new service taken to LOADED, with the
 * SLEE's descriptor from config/slee.xml and one service registered, so no counts carry over
 * between tests. Values are changed by service id and parameter name, then read one at a time, per
 * service and over all services, and reset.
 */
package com.torreren.bayprocessor.slee.internalservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.EntityAlreadyExistsException;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeDescriptor;
import com.torreren.bayprocessor.slee.common.Tripplet;
import com.torreren.bayprocessor.slee.common.UsageDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UsageServiceTest {

	static final int SERVICE_ID = 20001;

	SleeUsageService usage;

	@BeforeEach
	void loadUsageServiceWithSleeAndOneService() throws Exception {
		BaseContext.setTraceService(new TraceServiceImpl());
		usage = new SleeUsageService(null);
		usage.changeState(new MComponentState(MComponentState.LOADED));
		SleeDescriptor sleeDescriptor = new SleeDescriptor(null);
		sleeDescriptor.initialize("config/slee.xml");
		usage.registerService(sleeDescriptor);
		usage.registerService(service(SERVICE_ID, "CALLS", "FAILS"));
	}

	/**
	 * An anonymous descriptor for the given id whose parameters are the given names, in order.
	 * Each call to getUsageParamList builds new parameter descriptors.
	 */
	static UsageDescriptor service(int id, String... names) {
		return new UsageDescriptor() {
			public int getServiceId() {
				return id;
			}

			public UsageParamDescriptor[] getUsageParamList() {
				UsageParamDescriptor[] params = new UsageParamDescriptor[names.length];
				for (int i = 0; i < names.length; i++) {
					params[i] = new UsageParamDescriptor();
					params[i].initialize(names[i]);
				}
				return params;
			}
		};
	}

	@Test
	void countsPerServiceAndResets() throws Exception {
		int slee = SleeDescriptor.SLEE_SERVICE_ID;
		usage.increment(slee, ParameterName.PR_SLEE_CALL_COUNT, 2);
		usage.decrement(slee, ParameterName.PR_SLEE_CALL_COUNT, 1);
		usage.increment(SERVICE_ID, "CALLS", 3);
		// the dispatcher sets the service instance count of every service it makes ready
		usage.setValue(SERVICE_ID, "SERV_INST_COUNT", 0L);

		// 2 - 1 leaves 1 for the SLEE. The service holds three values: CALLS, FAILS and
		// SERV_INST_COUNT.
		assertEquals(1, usage.getValue(slee, ParameterName.PR_SLEE_CALL_COUNT));
		assertEquals(3, usage.getAllValues(SERVICE_ID, false).length);
		List<String> all = new ArrayList<>();
		// With true, only non-zero values are listed: the SLEE count of 1 and CALLS at 3. FAILS
		// and SERV_INST_COUNT, both 0, are left out, and the SLEE's id shows as 0.
		for (Tripplet t : usage.getAllValues(true))
			all.add(t.getFirst() + ":" + t.getSecond() + "=" + t.getThird());
		assertEquals(List.of("0:" + ParameterName.PR_SLEE_CALL_COUNT + "=1", SERVICE_ID + ":CALLS=3"), all);

		// Resetting CALLS leaves only the SLEE count non-zero, and resetAll then clears that too.
		usage.reset(SERVICE_ID, "CALLS");
		assertEquals(1, usage.getAllValues(true).length);
		usage.resetAll();
		assertEquals(0, usage.getAllValues(true).length);
	}

	@Test
	void rejectsUnknownServicesParametersAndDoubleRegistration() throws Exception {
		assertThrows(EntityNotFoundException.class, () -> usage.increment(SERVICE_ID + 1, "CALLS", 1));
		assertThrows(EntityNotFoundException.class, () -> usage.getValue(SERVICE_ID, "NO_SUCH_PARAM"));
		// A second registration with the same id is refused even with other parameters. After
		// unregistering, the service's parameters are no longer found.
		assertThrows(EntityAlreadyExistsException.class, () -> usage.registerService(service(SERVICE_ID, "OTHER")));
		usage.unregisterService(SERVICE_ID);
		assertThrows(EntityNotFoundException.class, () -> usage.getValue(SERVICE_ID, "CALLS"));
	}
}
