/*
 * Wraps ResourceAdaptorDeployer as a managed component whose state moves from STOPPED to LOADED to
 * RUNNING. The LOADED step reads the deployment directory and subsystem ID from the config
 * repository, then calls the inherited initialize with the database, trace and manager services;
 * the state changes only after that succeeds. STOPPED can be set from any state, ERROR can never
 * be requested, and other values are ignored.
 */
package com.torreren.bayprocessor.slee.resourceadaptordeployment;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeContext;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;

public class SleeResourceAdaptorDeployer  extends ResourceAdaptorDeployer implements MComponent {
	// component states: 0 = LOADED, 1 = RUNNING, 2 = STOPPED, 5 = ERROR
	private int componentState= 2;
	/**
	 * Source of the deployment directory and subsystem ID read in changeState.
	 */
	private ConfigRepository configRepository;

	public SleeResourceAdaptorDeployer(ConfigRepository _configRepository) {
		this.configRepository = _configRepository;
	}

	public void changeState(MComponentState mcomponentState) throws UnableToChangeStateException {
		int newState = mcomponentState.getValue();
		if ( newState == 0) {
			if ( componentState != 2)
				throw new UnableToChangeStateException("Only  Change  of State from STOPPED to LOADED Allowed");
			String resAdptDir = configRepository.getValue(ParameterName.RESOURCEADAPTOR_DEPLOYMENT_DIR);
			if ( resAdptDir == null)
				throw new UnableToChangeStateException("ResourceAdaptor Installation Directory Parameter not found");
			String subsysIdStr = configRepository.getValue(ParameterName.SUBSYSTEM_ID);
			try {
				// A missing or non-numeric SUBSYSTEM_ID fails here and, like a failing initialize,
				// is reported as UnableToChangeStateException, with componentState still 2.
				int subsysId = Integer.parseInt(subsysIdStr);
				initialize(BaseContext.getDbAccessService(),BaseContext.getTraceService(),
						   SleeContext.getResourceAdaptorManager(),resAdptDir,subsysId);
			} catch (Exception e) {
				e.printStackTrace();
				throw new UnableToChangeStateException("Initialization of ResourceAdaptor Deployer failed");
			}
			componentState = 0;
		}
		else if ( newState == 1) {
			if ( componentState != 0)
				throw new UnableToChangeStateException("Only state Change from LOADED to RUNNING Allowed");
			componentState = 1;
		}
		else if ( newState == 2) {
			// Accepted from any current state.
			componentState = 2;
		}
		else if ( newState == 5) {
			throw new UnableToChangeStateException("Cannot externally Change state to ERROR");
		}
	}

	public void updateConfiguration(Pair configData[], OperationType optype) throws UnableToUpdateConfigException {
	}
}
