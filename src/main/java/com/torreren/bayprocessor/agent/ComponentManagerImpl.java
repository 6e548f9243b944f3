/*
 * Turns component state change notifications into calls on the components that track those
 * subsystems. A state of 1 or 2 first goes to the registered callback, and then, chosen by
 * subsystem type, to the resource adaptor manager, the SMS adaptor or peer SLEE recovery. Any
 * other state value is only traced. Every failure inside the notification is caught and traced, so
 * the notifier never sees an exception.
 */
package com.torreren.bayprocessor.agent;

import RSIEmsTypes.ComponentState;
import RSIEmsTypes.ComponentSubType;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.SleeContext;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.genericdispatcher.PeerSLEEFaultHandler;
import com.torreren.bayprocessor.slee.internalservices.TraceContext;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.ResourceAdaptorManagerImpl;
import com.torreren.emsagent.GenericComponentManager;

public class ComponentManagerImpl extends GenericComponentManager
{
	public ComponentManagerImpl()
	{
	    // Sets the inherited traceContext, which the exception trace in
	    // notifyComponentStateChanged passes along.
	    traceContext = new TraceContext("Component Manager");
	}

    
    /**
     * Keeps one callback; a new call replaces the earlier one, and passing null stops the callback
     * notifications.
     */
    @Override
    public void registerSubsystemStateChangeCallback(SubsystemStateChangeCallback subsystemStateChangeCallback)
    {
	this.subsystemStateChangeCallback = subsystemStateChangeCallback;
    }

    @Override
    public void notifyComponentStateChanged(int componentID, ComponentSubType subSystemType,
	    ComponentState componentState)
    {
	// The try block covers the trace, the callback and the routing, so a null subSystemType, an
	// exception thrown by the callback, or a resource adaptor manager that is not a
	// ResourceAdaptorManagerImpl ends up in the catch below.
	try
	{
	    BaseContext.getTraceService().trace(0, 0, "ComponentManagerImpl.java", "notifyComponentStateChanged",
	            "ComponentID =" + componentID + " ComponentSubType =" + subSystemType.value()
	            + "ComponentState =" + componentState.value());
	    
	    // 1 = running
	    if (componentState.value() == 1)
	    {
		BaseContext.getTraceService().trace(0, 0, "ComponentManagerImpl.java", "notifyComponentStateChanged", " : STATE IS RUNNING");
		// The callback runs before the routing below, so if it throws, the adaptor for this event
		// is not told.
		if (this.subsystemStateChangeCallback != null)
		{
		    this.subsystemStateChangeCallback.started(subSystemType, componentID);
		}
		// Each subtype is passed on with a fixed code, and the stopped branch uses the same ones:
		// CMM 2, PopUpServer 3, HTTPResource 4, MessagingManager 5. All of them are skipped when
		// no resource adaptor manager exists yet.
		if (subSystemType.equals(ComponentSubType.Subsystem_CMM))
		{
		    if(SleeContext.getResourceAdaptorManager()!=null)
		    		((ResourceAdaptorManagerImpl)SleeContext.getResourceAdaptorManager()).resourceStateChangedToRunning(2, String.valueOf(componentID));
		}
		else if (subSystemType.equals(ComponentSubType.Subsystem_MessagingManager))
		{
		    if(SleeContext.getResourceAdaptorManager()!=null)
			((ResourceAdaptorManagerImpl)SleeContext.getResourceAdaptorManager()).resourceStateChangedToRunning(5, String.valueOf(componentID));
		}
		else if (subSystemType.equals(ComponentSubType.Subsystem_PopUpServer))
		{
		    if(SleeContext.getResourceAdaptorManager()!=null)
		    	((ResourceAdaptorManagerImpl)SleeContext.getResourceAdaptorManager()).resourceStateChangedToRunning(3, String.valueOf(componentID));
		}else if(subSystemType.equals(ComponentSubType.Subsystem_HTTPResource)){
		    BaseContext.getTraceService().trace(0, 0, "ComponentManagerImpl.java", "notifyComponentStateChanged", "Component is HttpResource.");
		    if(SleeContext.getResourceAdaptorManager()!=null)
		    		((ResourceAdaptorManagerImpl)SleeContext.getResourceAdaptorManager()).resourceStateChangedToRunning(4, String.valueOf(componentID));
		}
		else if(subSystemType.equals(ComponentSubType.Subsystem_SMSAgt)){
		    BaseContext.getTraceService().trace(0, 0, "ComponentManagerImpl.java", "notifyComponentStateChanged", "Component is SMS Agent.");
        	// The SMS adaptor takes the ID as an int, while the resource adaptor manager gets it
        	// as a String.
        	if(SleeInternalContext.getSmsAdaptor() != null) SleeInternalContext.getSmsAdaptor().resourceStateChangedToRunning(componentID);

    	}
	    // 2 = stopped
	    } else if (componentState.value() == 2)
	    {
			BaseContext.getTraceService().trace(0, 0, "ComponentManagerImpl.java", "notifyComponentStateChanged", " : STATE IS STOPPED");
			if (this.subsystemStateChangeCallback != null)
			{
			    this.subsystemStateChangeCallback.stopped(subSystemType, componentID);
			}
			
			// SLEE has no adaptor route; a stopped peer SLEE triggers recovery of its activities,
			// but only once a generic dispatcher exists. A running SLEE reaches the callback only.
			if(subSystemType.equals(ComponentSubType.Subsystem_SLEE)){
				BaseContext.getTraceService().trace(0, 0, "ComponentManagerImpl.java", "notifyComponentStateChanged", "Component is SLEE.");
			    if(SleeInternalContext.getGenericDispatcher() != null) 
			    {
			    	System.out.println("About to call PeerSLEEFaultHandler for Peer SLEE Recovery");
			    	PeerSLEEFaultHandler.instance().recoverPeerSLEEActivities(componentID);
			    }
			}else if (subSystemType.equals(ComponentSubType.Subsystem_MessagingManager))
			{
			    if(SleeContext.getResourceAdaptorManager()!=null)
			    	((ResourceAdaptorManagerImpl)SleeContext.getResourceAdaptorManager()).resourceStateChangedToStopped(5, String.valueOf(componentID));
			}
			else if (subSystemType.equals(ComponentSubType.Subsystem_CMM))
			{
			    if(SleeContext.getResourceAdaptorManager()!=null)
			    	((ResourceAdaptorManagerImpl)SleeContext.getResourceAdaptorManager()).resourceStateChangedToStopped(2, String.valueOf(componentID));
			}
			else if (subSystemType.equals(ComponentSubType.Subsystem_PopUpServer))
			{
			    if(SleeContext.getResourceAdaptorManager()!=null)
			    	((ResourceAdaptorManagerImpl)SleeContext.getResourceAdaptorManager()).resourceStateChangedToStopped(3, String.valueOf(componentID));
			}else if(subSystemType.equals(ComponentSubType.Subsystem_HTTPResource)){
			    if(SleeContext.getResourceAdaptorManager()!=null)
			    	((ResourceAdaptorManagerImpl)SleeContext.getResourceAdaptorManager()).resourceStateChangedToStopped(4, String.valueOf(componentID));
			} else if(subSystemType.equals(ComponentSubType.Subsystem_SMSAgt)){
				BaseContext.getTraceService().trace(0, 0, "ComponentManagerImpl.java", "notifyComponentStateChanged", "Component is SMS Agent.");
				if(SleeInternalContext.getSmsAdaptor() != null) 
					SleeInternalContext.getSmsAdaptor().resourceStateChangedToStopped(componentID);
			}
	    }
	}
	catch (Exception e)
	{
		// The exception is printed and traced and then dropped; the caller gets no signal.
		e.printStackTrace();
	    BaseContext.getTraceService().trace(0, 0, "ComponentManagerImpl.java", "notifyComponentStateChanged", "Exception : " + e.getMessage(), traceContext);
	}

    }

    /**
     * Null until registerSubsystemStateChangeCallback is called, and each use checks for null
     * first.
     */
    private SubsystemStateChangeCallback subsystemStateChangeCallback = null;
}
