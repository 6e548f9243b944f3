package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.centpost.CPInterface;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * CentPost mail as a service sends it (SleeInternalContext.getCPInterface().sendCPMail), to the CentPost stand-in
 * started with the README's command bin/centpost (RMI registry on 127.0.0.1:1099).
 */
class CentPostTest {

	@Test
	void serviceMailReachesCentPost() throws Exception {
		List<String> centPostOut = new CopyOnWriteArrayList<>();
		Process centPost = SleeStartTest.start("", "", centPostOut, "bin/centpost");
		try {
			SleeStartTest.waitFor(centPostOut, "bound CPSimulator");
			// The trace service is set before the CPInterface is built.
			BaseContext.setTraceService(new TraceServiceImpl());
			CPInterface cpInterface = new CPInterface(new ConfigDb());
			// The interface is taken through LOADED to RUNNING before any mail is sent.
			cpInterface.changeState(new MComponentState(MComponentState.LOADED));
			cpInterface.changeState(new MComponentState(MComponentState.RUNNING));
			SleeInternalContext.setCPInterface(cpInterface);

			SleeInternalContext.getCPInterface().sendCPMail("sub7", "127.0.0.1", "trunk3", "127.0.0.1", "to@example.com",
					"from@example.com");
			SleeStartTest.waitFor(centPostOut, "CPSimulator: sendCPMail subscriberId=sub7 bpServerHost=127.0.0.1"
					+ " trunkId=trunk3 smtpHost=127.0.0.1 mailTo=to@example.com mailFrom=from@example.com");
		} finally {
			// Resets the static context so later tests in this JVM do not see this interface.
			SleeInternalContext.setCPInterface(null);
			centPost.destroy();
			// Waits up to 30 s; the result is not checked.
			centPost.waitFor(30, TimeUnit.SECONDS);
		}
	}
}
