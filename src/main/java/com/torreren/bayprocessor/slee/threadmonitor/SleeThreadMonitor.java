/*
 * Maps management state changes onto starting and stopping the inherited scan thread.
 */
package com.torreren.bayprocessor.slee.threadmonitor;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;

/**
 * The thread monitor of the SLEE, exposed as an MComponent: it scans the
 * registered threads while RUNNING.
 */
public class SleeThreadMonitor extends ThreadMonitor implements MComponent
{
	public SleeThreadMonitor(ConfigRepository configRepository)
	{
		// The configRepository argument is not used; tracing goes to the SLEE's trace service.
		super(BaseContext.getTraceService());
	}

	@Override
	public void changeState(MComponentState componentState) throws UnableToChangeStateException
	{
		// Value 1 starts scanning and 2 stops it. Any other value leaves the scanner as it is, but
		// it is still traced below. Starting twice, or stopping when already stopped, has no
		// effect.
		switch (componentState.getValue()) {
			case 1 :
				startMonitor();
				break;
			case 2 :
				stopMonitor();
				break;
		}
		traceService.trace(1, 1, "SleeThreadMonitor.java", "changeState()", "Slee Thread Monitor changed to state " + componentState.getValue());
	}

	/**
	 * Configuration updates are accepted and ignored.
	 */
	@Override
	public void updateConfiguration(Pair[] configData, OperationType optype) throws UnableToUpdateConfigException
	{
	}
}
