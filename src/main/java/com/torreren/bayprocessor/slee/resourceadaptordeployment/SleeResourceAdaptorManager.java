/*
 * Adds a component lifecycle to ResourceAdaptorManagerImpl. LOADED hands it the deployer from
 * SleeInternalContext, and RUNNING then creates and starts every adaptor recorded for this
 * subsystem. Configuration updates are passed to each tracked instance. A STOPPED request changes
 * nothing, so the component state stays where it was, and a later LOADED request is refused unless
 * the state is still 2.
 */
package com.torreren.bayprocessor.slee.resourceadaptordeployment;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

public class SleeResourceAdaptorManager  extends ResourceAdaptorManagerImpl
                                         implements MComponent {
	// component states: 0 = LOADED, 1 = RUNNING, 2 = STOPPED, 5 = ERROR
	private int componentState= 2;

	/**
	 * Sets the inherited field that initializeResourceAdaptor passes to each instance.
	 */
	public SleeResourceAdaptorManager (ConfigRepository _configRepository) {
		this.configRepository = _configRepository;
	}

	public void changeState(MComponentState mcomponentState) throws UnableToChangeStateException {
		int newState = mcomponentState.getValue();
		if ( newState == 0) {
			if ( componentState != 2)
				throw new UnableToChangeStateException("Only  Change  of State from STOPPED to LOADED Allowed");

			try {
			    // The deployer is read from SleeInternalContext at this point and stored for later
			    // createResourceAdaptor calls.
			    initialize(SleeInternalContext.getResourceAdaptorDeployer());
			} catch (Exception e) {
				e.printStackTrace();
				throw new UnableToChangeStateException("Initialization of ResourceAdaptor Manager Failed");
			}
			componentState = 0;
		}
		else if ( newState == 1) {
			if ( componentState != 0)
				throw new UnableToChangeStateException("Only state Change from LOADED to RUNNING Allowed");
			// startInstalledResourceAdaptors handles per-row errors itself, so the state becomes
			// RUNNING even if some adaptors fail to start. Only an unchecked exception from it,
			// such as one from a bad SUBSYSTEM_ID, leaves the state at LOADED.
			startInstalledResourceAdaptors();
			componentState = 1;
		}
		else if ( newState == 2) {
			// the component state is left unchanged on STOPPED
		}
		else if ( newState == 5) {
			throw new UnableToChangeStateException("Cannot externally Change state to ERROR");
		}
	}

	public void updateConfiguration(Pair configData[], OperationType optype) throws UnableToUpdateConfigException {
		if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("updateConfiguration IN ");

        // An empty manager yields null, so the loop is skipped; otherwise each instance gets the
        // same data and operation type, in map order.
        ResourceAdaptorSLEEInterface[] resourceAdaptorArr = getAllResourceAdaptors();
		if(resourceAdaptorArr != null && resourceAdaptorArr.length > 0) {
			for(int i=0; i< resourceAdaptorArr.length; i++) {
			    resourceAdaptorArr[i].updateConfiguration(configData,optype);
			}
		}
		if(TraceServiceImpl.getCurrentLevel() <= -1) System.out.println("updateConfiguration OUT ");
	}
}
