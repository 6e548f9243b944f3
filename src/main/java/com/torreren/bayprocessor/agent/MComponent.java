package com.torreren.bayprocessor.agent;

import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;

/**
 * Implemented by components a manager drives. States and operations arrive as wrapper objects
 * holding int codes from MComponentState and OperationType.
 */
public interface MComponent
{
	/**
	* A Manager will use this method to change the state of the Component
	*/ 
	public void changeState(MComponentState state)
		throws UnableToChangeStateException;
			
	/**
	* A Manager will use this method to update the configuration of the Component
	*/ 
	public void updateConfiguration(Pair[] parameters,OperationType operation)
		throws UnableToUpdateConfigException;
}
