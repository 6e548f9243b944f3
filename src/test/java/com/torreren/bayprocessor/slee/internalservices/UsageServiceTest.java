package com.torreren.bayprocessor.slee.internalservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.EntityAlreadyExistsException;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeDescriptor;
import com.torreren.bayprocessor.slee.common.Tripplet;
import com.torreren.bayprocessor.slee.common.UsageDescriptor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UsageServiceTest {

	static final int SERVICE_ID = 20001;

	SleeUsageService usage;

	@BeforeEach
	void loadUsageServiceWithSleeAndOneService(@TempDir Path dir) throws Exception {
		BaseContext.setTraceService(new TraceServiceImpl());
		usage = new SleeUsageService(null);
		usage.changeState(new MComponentState(MComponentState.LOADED));

		Path sleeXml = dir.resolve("slee.xml");
		Files.writeString(sleeXml, "<slee-descriptor>"
				+ "<usage-param><param-name>" + ParameterName.PR_SLEE_CALL_COUNT + "</param-name></usage-param>"
				+ "<usage-param><param-name>" + ParameterName.PR_SLEE_TOTAL_CALL_COUNT + "</param-name>"
				+ "<max-threshold>1000</max-threshold></usage-param>"
				+ "</slee-descriptor>");
		SleeDescriptor sleeDescriptor = new SleeDescriptor(null);
		sleeDescriptor.initialize(sleeXml.toString());
		usage.registerService(sleeDescriptor);
		usage.registerService(service(SERVICE_ID, "CALLS", "FAILS"));
	}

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
		usage.increment(slee, ParameterName.PR_SLEE_CALL_COUNT, 1);
		usage.increment(slee, ParameterName.PR_SLEE_CALL_COUNT, 1);
		usage.decrement(slee, ParameterName.PR_SLEE_CALL_COUNT, 1);
		usage.increment(slee, ParameterName.PR_SLEE_TOTAL_CALL_COUNT, 2);
		usage.increment(SERVICE_ID, "CALLS", 3);
		usage.setValue(SERVICE_ID, "SERV_INST_COUNT", 0L);

		assertEquals(1, usage.getValue(slee, ParameterName.PR_SLEE_CALL_COUNT));
		assertEquals(3, usage.getValue(SERVICE_ID, "CALLS"));
		assertEquals(0, usage.getValue(SERVICE_ID, "FAILS"));

		Pair[] nonZero = usage.getAllValues(SERVICE_ID, true);
		assertEquals(1, nonZero.length);
		assertEquals("CALLS", nonZero[0].getFirst());
		assertEquals(3L, nonZero[0].getSecond());
		assertEquals(3, usage.getAllValues(SERVICE_ID, false).length);

		List<String> all = new ArrayList<>();
		for (Tripplet t : usage.getAllValues(true))
			all.add(t.getFirst() + ":" + t.getSecond() + "=" + t.getThird());
		assertEquals(List.of("0:" + ParameterName.PR_SLEE_CALL_COUNT + "=1", "0:" + ParameterName.PR_SLEE_TOTAL_CALL_COUNT + "=2",
				SERVICE_ID + ":CALLS=3"), all);

		usage.reset(SERVICE_ID, "CALLS");
		assertEquals(0, usage.getValue(SERVICE_ID, "CALLS"));
		assertEquals(1, usage.getValue(slee, ParameterName.PR_SLEE_CALL_COUNT));
		usage.resetAll(slee);
		assertEquals(0, usage.getAllValues(true).length);

		usage.increment(SERVICE_ID, "FAILS", 5);
		usage.resetAll();
		assertEquals(0, usage.getValue(SERVICE_ID, "FAILS"));
	}

	@Test
	void rejectsUnknownServicesParametersAndDoubleRegistration() throws Exception {
		assertThrows(EntityNotFoundException.class, () -> usage.increment(SERVICE_ID + 1, "CALLS", 1));
		assertThrows(EntityNotFoundException.class, () -> usage.getAllValues(SERVICE_ID + 1, false));
		assertThrows(EntityNotFoundException.class, () -> usage.getValue(SERVICE_ID, "NO_SUCH_PARAM"));
		assertThrows(EntityAlreadyExistsException.class, () -> usage.registerService(service(SERVICE_ID, "OTHER")));

		usage.unregisterService(SERVICE_ID);
		assertThrows(EntityNotFoundException.class, () -> usage.getValue(SERVICE_ID, "CALLS"));
		usage.registerService(service(SERVICE_ID, "OTHER"));
		assertEquals(0, usage.getValue(SERVICE_ID, "OTHER"));
	}
}
