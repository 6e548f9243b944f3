/*
 * Stand-in for the vendor's com.torreren.util.Logger (a logging library outside this
 * tree, used by the BayTalk classes). It writes through the SLEE's trace service,
 * whose levels it shares (0 trace .. 5 error); before the trace service exists it
 * writes to standard output.
 */
package com.torreren.util;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.util.ArrayList;

public class Logger {

	private String component;
	private ArrayList methodNames = new ArrayList();

	public Logger(String component) {
		this.component = component;
	}

	/**
	 * Registers a method name and returns the number logMsg() takes for it.
	 */
	public synchronized int getMethodNumber(String methodName) {
		methodNames.add(methodName);
		return methodNames.size() - 1;
	}

	public boolean isLoggable(int level, int methodNumber) {
		return level >= TraceServiceImpl.getCurrentLevel();
	}

	public void logMsg(int level, int methodNumber, int msgId, String msg) {
		String methodName;
		synchronized (this) {
			methodName = methodNumber >= 0 && methodNumber < methodNames.size() ? (String) methodNames.get(methodNumber) : "";
		}
		TraceService traceService = BaseContext.getTraceService();
		if (traceService != null)
			traceService.trace(level, msgId, component, methodName, msg);
		else if (isLoggable(level, methodNumber))
			System.out.println(component + "::" + methodName + "::" + msg);
	}
}
