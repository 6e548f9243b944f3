/*
 * Describes one managed subsystem: the constructor fills the fields it inherits from
 * EmsBpSubSystem and adds the details of a linked SPSi agent. A second set of fields, for a
 * resource adaptor deployment agent, is set only through its setters. The NameComponent arrays are
 * CORBA naming paths, and the string contexts are kept beside them.
 */
package com.torreren.bayprocessor.agent;

import RSIEms.AgentSession;

import com.torreren.bayprocessor.slee.internalservices.BpSubsysTypeCode;
import com.torreren.emsagent.EmsBpSubSystem;

import org.omg.CosNaming.NameComponent;

public class BpSubSystem extends EmsBpSubSystem
{
	private NameComponent[] spsiAgentContextName;
	private int spsiAgentId;
	private String spsiAgentContext;
	/**
	 * The constructors never set these three fields, so they stay null or 0 until their setters
	 * are called.
	 */
	private NameComponent[] resourceAdaptorAgentContextName;
	private int resourceAdaptorAgentID;
	private String resourceAdaptorAgentContext;

	/**
	 * Sets nothing itself; every field declared here keeps its Java default until a setter runs.
	 */
	public BpSubSystem()
	{
		//empty constructor.
	}

	/**
	 * Copies the first eight arguments into protected fields of the superclass and the last two
	 * into the SPSi fields declared here.
	 */
	public BpSubSystem(String subSysContext,
			int subSysId, 
			String subSysName,
			BpSubsysTypeCode subSysTypeCode,
			MComponentState subSysState,
			AgentSession agentSession,
			String sharedSecret,
			NameComponent[] mgrAgentContext,
			NameComponent[] spsiAgentContext,
			int spsi_Agent_Id)
	{
		super.subSystemContext = subSysContext;
		super.subSystemId = subSysId;
		super.subSystemName = subSysName;
		super.subSystemTypeCode = subSysTypeCode;
		super.subSystemState = subSysState;
		super.bayMgrAgentSession = agentSession;
		super.sharedSecretType = sharedSecret;
		super.mgrAgentContextName = mgrAgentContext;

		// SPSi agent details
		this.spsiAgentContextName = spsiAgentContext;
		this.spsiAgentId = spsi_Agent_Id;
		// The string form of the SPSi context is not known at construction time and stays null
		// until setspsiAgentContext supplies it.
		this.spsiAgentContext = null;
	}

	/**
	 * Returns the stored array itself, so a caller that changes its elements also changes this
	 * object's state.
	 */
	public NameComponent[] getResourceAdaptorDeploymentAgentContextName()
	{
		return this.resourceAdaptorAgentContextName;
	}

	public void setResourceAdaptorDeploymentAgentContextName(NameComponent[] _resourceAdaptorAgentContext)
	{
		this.resourceAdaptorAgentContextName = _resourceAdaptorAgentContext;
	}

	public int getResourceAdaptorDeploymentAgentID()
	{
		return this.resourceAdaptorAgentID;
	}

	public void setResourceAdaptorDeploymentAgentID(int _agentID)
	{
		this.resourceAdaptorAgentID = _agentID;
	}

	public String getResourceAdaptorDeploymentAgentContext()
	{
		return this.resourceAdaptorAgentContext;
	}

	public void setResourceAdaptorDeploymentAgentContext(String _agentContext)
	{
		this.resourceAdaptorAgentContext = _agentContext;
	}

	// SPSi agent accessors
	public NameComponent[] getspsiAgentContextName()
	{
		return this.spsiAgentContextName;
	}

	public void setspsiAgentContextName(NameComponent[] spsiAgentContext)
	{
		this.spsiAgentContextName = spsiAgentContext;
	}

	public int getspsiAgentId()
	{
		return this.spsiAgentId;
	}

	public String getspsiAgentContext()
	{
		return this.spsiAgentContext;
	}


	public void setspsiAgentId(int spsi_Agent_Id)
	{
		this.spsiAgentId = spsi_Agent_Id;
	}

	public void setspsiAgentContext(String context)
	{
		this.spsiAgentContext = context;
	}
}
