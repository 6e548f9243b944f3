package com.torreren.service.example;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ServiceDeployment;

/**
 * Deployment callbacks of the example service: it traces each state the SLEE moves it to.
 */
public class RouteServiceDeployment implements ServiceDeployment {

	public void installed() {
		trace("installed");
	}

	public void uninstalled() {
		trace("uninstalled");
	}

	public void activated() {
		trace("activated");
	}

	public void deactivated() {
		trace("deactivated");
	}

	public void started() {
		trace("started");
	}

	public void stopped() {
		trace("stopped");
	}

	private void trace(String state) {
		BaseContext.getTraceService().trace(2, 0, "RouteServiceDeployment.java", state + "()", "RouteService " + state);
	}
}
