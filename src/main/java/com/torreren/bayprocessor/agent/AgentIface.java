package com.torreren.bayprocessor.agent;

import RSIEmsTypes.ComponentState;
import RSIEmsTypes.ComponentSubType;

import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;

/**
 * The AgentIface interface exposes methods for changing the state of a 
 * component, updating the config parameters and being notified of component state changes.
 */
public interface AgentIface
{	
    /**
     * Requests a state change for a component.
     *
     *@param mComponentstate the new state requested for the component.
     *
     *@throws UnableToChangeStateException if the state change request could not be satisfied.
     */
    void changeState(MComponentState mComponentstate)
	throws UnableToChangeStateException;

    /**
     * Updates config parameters.
     *@param name_value_pair The name field in each Pair signifies the name of the config parameter and
     *		 the value specifies the new value.
     *@param opType the operation (add, modify, delete) to be performed
     */
    void updateConfiguration(Pair name_value_pair[],OperationType opType)
	throws UnableToUpdateConfigException ;



   /**
     * Notifies that the state of a component has changed.
     *@param componentId  : Id of the changed component
     *@param subSystemType :Component Sub system 
     *@param componentState :Component State
    **/
    void notifyComponentStateChanged(int componentId, ComponentSubType subSystemType,ComponentState componentState);
}
