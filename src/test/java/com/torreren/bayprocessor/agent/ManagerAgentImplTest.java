/*
 * Starts a BayManager ORB from a parameter file on a free port and points a second ORB's
 * NameService at it. It then checks that the agent registers, reads its own parameters and another
 * component's parameter, and has its state changes recorded there.
 */
package com.torreren.bayprocessor.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import baymanager.BayManager;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.internalservices.BpSubsysTypeCode;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;

class ManagerAgentImplTest {

	@TempDir
	Path dir;

	@Test
	void registersAtBayManagerTakesItsParametersAndReportsItsState() throws Exception {
		// Each line is component, OID, value. The test expects component 101's type line to stay
		// out of getConfigParams, and component 202's value to come only from
		// getConfigurationParam.
		Path params = Files.write(dir.resolve("parameters"), List.of("# component OID value",
				"101 type Subsystem_SLEE", "101 1.3.1 127.0.0.1", "101 1.3.2 7001", "202 1.3.1 127.0.0.2"));
		Path props = Files.write(dir.resolve("properties"), List.of());
		int port;
		// The socket is closed right after its port is read, freeing that port for the BayManager
		// to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The BayManager and the agent are given the same -l and -b values, BM/Domain and
		// BayManager.
		ORB bayManager = BayManager.start(new String[] { "-port", "" + port, "-h", "127.0.0.1",
				"-l", "BM/Domain", "-b", "BayManager", "-f", params.toString() });
		String[] args = { "-a", "101", "-p", props.toString(), "-l", "BM/Domain", "-b", "BayManager",
				"-r", "1", "-ORBInitRef", "NameService=corbaloc::127.0.0.1:" + port + "/NameService" };
		ORB orb = ORB.init(args, null);
		try {
			BaseContext.setTraceService(new TraceServiceImpl());
			ComponentManagerImpl componentMgr = new ComponentManagerImpl();
			componentMgr.initialize(args);
			ManagerAgentImpl agent = new ManagerAgentImpl();
			agent.initialize(componentMgr, componentMgr.getConfigRepository(), orb, args,
					BpSubsysTypeCode.SubsysTypeCode_Slee, 1);

			Map<Object, Object> got = new HashMap<>();
			for (Pair pair : agent.getConfigParams()) {
				got.put(pair.getFirst(), pair.getSecond());
			}
			assertEquals(Map.of("1.3.1", "127.0.0.1", "1.3.2", "7001"), got);
			assertEquals("127.0.0.2", agent.getConfigurationParam(202, "1.3.1").paramValue);

			// Reading the state back by id checks that each change reached the BayManager.
			// check_shutdown is never called here, so STOPPED does not end the test's JVM.
			agent.changeComponentState(MComponentState.LOADED);
			assertEquals(MComponentState.LOADED, agent.getComponentState("101"));
			agent.changeComponentState(MComponentState.STOPPED);
			assertEquals(MComponentState.STOPPED, agent.getComponentState("101"));
		} finally {
			orb.destroy();
			bayManager.destroy();
		}
	}
}
