package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;

/**
 * The SleeTimerService class exposes the timer service as an MComponent.
 */

public class SleeTimerService extends TimerServiceImpl implements MComponent 
{
    /**
     * Creates the timer service in the stopped state.
     */
    public SleeTimerService (ConfigRepository configRepository) 
    {
	// Let the super-class know what service we are providing. 
	super ("SleeTimerService");
	// Starts in STOPPED (2), so the first accepted change is a load to 0.
	timerServiceState = 2;
    }


    /**
     * This method is a callback method implementation for MComponent.
     * If it is trying a change that is not allowed
     * an UnableToChangeStateException will be thrown.
     */
    public void changeState (MComponentState componentState) throws UnableToChangeStateException 
    {
	int newState = componentState.getValue ();
	String errString = null;
	// 0 is LOADED, 1 is RUNNING, 2 is STOPPED and 5 is ERROR. Stop is accepted from any state.
	switch (newState) {

	case 2:
	    stopTimer ();
	    break;
	    
	case 0:
	    if (timerServiceState != 2) {
		errString = new String ("Timer can go to LOADED state only from STOPPED state.");
		break;
	    }
	    Object obj = null;
	    initialize(null, com.torreren.bayprocessor.slee.common.SleeInternalContext.getThreadMonitor());
	    break;
	    
	case 1:
	    if (timerServiceState != 0) {
		errString = new String ("Timer can go to RUNNING state only from LOADED state.");
		break;
	    }
	    start ();
	    break;
	    
	case 5:
	    errString = new String ("Cannot change state to ERROR");
	    break;
	    
	default:
	    errString = new String ("Unknown new state.  Cannot change state.");
	    break;
	    
	} // switch (newState)
	
	// A rejected change throws only after the switch, so timerServiceState keeps its previous
	// value.
	if (errString != null) {
	    throw new UnableToChangeStateException (errString);
	}

	// Recorded only after the action returns. If stopTimer, initialize or start throws, the old
	// state remains.
	timerServiceState = newState;

    } //changeState()


    /**
     * This method is a callback method implementation for MComponent.  
     * 
     */
    public void updateConfiguration (Pair configData[], OperationType optype) throws UnableToUpdateConfigException 
    {
    } //updateConfiguration ()

    @Override
	public ThreadOwner getThreadOwner() {
		return null;
	}
}
