/*
 * Wraps the inherited usage service as a managed component with a fixed cycle: 2 to 0 calls the
 * inherited initialize, while 0 to 1 and 1 to 2 only record the new state. Every other requested
 * move, and any InitializationFailedException from initialize, becomes an error text that is
 * traced at level 5 and thrown as UnableToChangeStateException. Progress messages are traced at
 * level 1.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;

public class SleeUsageService extends UsageServiceImpl implements MComponent {

    private ConfigRepository configReposit;
    private String SRC_FILE = "SleeUsageService.java";

    /**
     * Set to 2 in the constructor, the only state from which initialize is called.
     */
    private int state;

	public SleeUsageService(ConfigRepository p_configReposit){
		configReposit = p_configReposit;
		state = 2;
    }

    public void changeState(MComponentState componentState) throws com.torreren.bayprocessor.slee.common.UnableToChangeStateException {
		
		int newState = componentState.getValue();
		String errString = null;
			
        if(1 >= TraceServiceImpl.getCurrentLevel())
			BaseContext.getTraceService().trace(1, 0, this.SRC_FILE, "changeState()", "Attempting to change state from " + this.state + " to " + newState, new TraceContext("Usage Service"));
        
	try{
			// Values other than 0, 1, 2 and 5 leave errString null, so the call returns quietly
			// with the state unchanged.
			switch(newState){
			case 0:
				// Because 2 is reached again from 1, a stopped service can be initialised once
				// more, while a repeated move to 0 from 0 is refused.
				if(this.state == 2){
					this.initialize();
                    // The state changes only after initialize returns, so a failure leaves it at 2
                    // and a retry runs initialize again.
                    this.state = newState;
                    if(1 >= TraceServiceImpl.getCurrentLevel())
						BaseContext.getTraceService().trace(1, 0, this.SRC_FILE, "changeState()", "Usage Service state is now LOADED", new TraceContext("Usage Service"));
				}
				else {
					errString = new String("Illegal state transition : from " + this.state + " to " + newState);
				}
				break;
			case 1:
				if(this.state == 0){
					this.state = newState;
					if(1 >= TraceServiceImpl.getCurrentLevel())
						BaseContext.getTraceService().trace(1, 0, this.SRC_FILE, "changeState()", "Usage Service state is now RUNNING", new TraceContext("Usage Service"));
				}
				else {
					errString = new String("Illegal state transition : from " + this.state + " to " + newState);
				}
				break;
			case 2:
				if(this.state == 1){
					this.state = newState;
					if(1 >= TraceServiceImpl.getCurrentLevel())
						BaseContext.getTraceService().trace(1, 0, this.SRC_FILE, "changeState()", "Usage Service state is now STOPPED", new TraceContext("Usage Service"));
				}
				else {
					errString = new String("Illegal state transition : from " + this.state + " to " + newState);
				}
				break;
			case 5:
				errString = new String("Illegal state transition : from " + this.state + " to " + newState);
				break;
			}
			
		}catch(InitializationFailedException ife){
			errString = new String("InitializationFailedException: " + ife.getMessage());
		}
		// The same error text is traced at level 5 and then thrown.
		if(errString != null){
			if(5 >= TraceServiceImpl.getCurrentLevel())
					BaseContext.getTraceService().trace(5, 0, this.SRC_FILE, "changeState()", errString, new TraceContext("Usage Service"));
				throw new UnableToChangeStateException(errString);
		}
	}
	
	/** Not used currently.
	 *
	 * */
	public void updateConfiguration(Pair[] configData, OperationType opType) throws UnableToUpdateConfigException{
		
	}
}
