/*
 * Declares how components are registered under an integer ID and removed again, with
 * EntityNotFoundException signalling a component that cannot be found. It also declares access to
 * the configuration repository and how a listener for subsystem state changes is registered.
 */
package com.torreren.bayprocessor.agent;

import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;

public interface ComponentManager
{

    public void registerComponent(MComponent component, int componentID);

    public void deregisterComponent(MComponent component) throws EntityNotFoundException;

    public ConfigRepository getConfigRepository();

    public void registerSubsystemStateChangeCallback(SubsystemStateChangeCallback subsystemStateChangeCallback);
}
