/*
 * Holds one subsystem's identity, naming-context path, type code, agent session and lifecycle
 * state. Each state change keeps the previous state. This lets a move into state value 1 be
 * reported as the old state until markStateReported() is called.
 */
package com.torreren.emsagent;

import RSIEms.AgentSession;

import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.slee.internalservices.BpSubsysTypeCode;

import org.omg.CosNaming.NameComponent;

public class EmsBpSubSystem{
    
    protected String subSystemContext;
    protected int subSystemId;
    protected String subSystemName;
    protected String sharedSecretType;
    protected NameComponent[] mgrAgentContextName;
    protected BpSubsysTypeCode subSystemTypeCode;
    protected MComponentState subSystemState;
    /**
     * State before the latest setsubSystemState call; null until a state has been replaced.
     */
    private MComponentState prevSubSystemState;
    private boolean stateReported;
 
    protected AgentSession bayMgrAgentSession;
    public EmsBpSubSystem(){
    
    }


    public NameComponent[] getmgrAgentContextName(){
        return mgrAgentContextName;
    }
    
    public void setmgrAgentContextName(NameComponent[] mgrAgentContext){
        this.mgrAgentContextName= mgrAgentContext;
    }
    
    public String getsharedSecretType(){
        return sharedSecretType;
    }
    
    public void setsharedSecretType(String sharedSecret){
        this.sharedSecretType=sharedSecret;
    }   
    
    public String getsubSystemContext()
    {
        return subSystemContext;
    }
    public void setsubSystemContext(String subSysContext)
    {
        this.subSystemContext=subSysContext;
    }
    public String getsubSystemName()
    {
       return subSystemName;
    }
    public void setsubSystemName(String subSysName)
    {
        this.subSystemName = subSysName;
    }
    public int getsubSystemId()
    {
       return subSystemId;
    }
    public void setsubSystemId(int subSysId)
    {
       this.subSystemId= subSysId;
    }
    public BpSubsysTypeCode getsubSystemTypeCode()
    {
        return subSystemTypeCode;
    }
    public void setsubSystemTypeCode(BpSubsysTypeCode subSysTypeCode)
    {
        this.subSystemTypeCode=subSysTypeCode;
    }
 
    /**
     * Returns the raw current state, unlike getReportingSubSystemState.
     */
    public MComponentState getsubSystemState()
    {
        return subSystemState;
    }
    
    public MComponentState getReportingSubSystemState() {
        // Example: set state 0, then state 1; this returns state 0 until markStateReported(), then
        // state 1. Any other current value is returned at once.
        if(!stateReported && prevSubSystemState != null && subSystemState != null &&  subSystemState.getValue() == 1) {
            return prevSubSystemState;
        }
        return subSystemState;
    }

    public void setsubSystemState(MComponentState subSysState)
    {
        // The first call leaves prevSubSystemState null, so that first state is reported directly.
        prevSubSystemState = subSystemState;
        // Each new state must be confirmed again through markStateReported().
        stateReported = false;
        this.subSystemState=subSysState; 
    }
    
    public void markStateReported() {
        stateReported = true;
    }
    public AgentSession getbayMgrAgentSession()
    {
       return bayMgrAgentSession;
    }
    public void setbayMgrAgentSession(AgentSession agentSession)
    {
        this.bayMgrAgentSession=agentSession;
    }
}
