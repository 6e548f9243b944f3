/*
 * Manages a component's lifecycle state and forwards mail requests to a remote object found by an
 * RMI name lookup. changeState moves between numeric states: STOPPED (2) to LOADED (0) sets up
 * tracing through the base class, LOADED to RUNNING (1) is allowed, any state may go to STOPPED,
 * and ERROR (5) cannot be requested. setCPSimultor has to run successfully before sendCPMail,
 * because sendCPMail calls through cprem, which stays null until the lookup works.
 */
package com.torreren.bayprocessor.centpost;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;

public class CPInterface extends CPInterfaceImpl implements MComponent {

	// States: 0 = LOADED, 1 = RUNNING, 2 = STOPPED, 5 = ERROR
	private int componentState = 2;
	private ConfigRepository configRepository = null;
	private CPRemote cprem = null;
	String[] args = null;
	private TraceService ts =null;

	public CPInterface(ConfigRepository configRepository) throws RemoteException{
		this.configRepository = configRepository;			
		this.ts = BaseContext.getTraceService();

	}

	/**
	 * @see com.torreren.bayprocessor.agent.MComponent#changeState(MComponentState)
	 */
	@Override
	public void changeState(MComponentState state) throws UnableToChangeStateException {
		int i = state.getValue();
		if(i==0){
			if (componentState != 2) { 
				throw new UnableToChangeStateException("Only  Change  of Statefrom STOPPED to LOADED Allowed");
			}
			TraceService traceService = BaseContext.getTraceService();	
			// initialize traces through the given service before the state changes, so if it
			// throws, componentState stays STOPPED.
			initialize(traceService);
			componentState = 0;
			if(traceService != null)
				traceService.trace(0, 0, "SpsiManager.java", "changeState",
						"State of CPInterface changed successfully", traceContext);

		}
		else if(i==1){
			if (componentState != 0) { 
				throw new UnableToChangeStateException("Only state Change from LOADED to RUNNING Allowed");
			}
			componentState = 1;

		}
		else if (i==2){
			// STOPPED is accepted from any state without a check.
			componentState = 2;
		}
		else if(i==5){
			// Values other than 0, 1, 2 and 5 fall through and leave the state unchanged.
			throw new UnableToChangeStateException("Cannot externally Change state to ERROR");
		}
	}

	/**
	 * @see com.torreren.bayprocessor.agent.MComponent#updateConfiguration(Pair[], OperationType)
	 */
	@Override
	public void updateConfiguration(Pair[] configData, OperationType optype)
			throws UnableToUpdateConfigException {
	}

	public int sendCPMail(String subscriberId, String bpServerHost,String trunkId, 
			String smtpHost,String mailTo, String mailFrom)
									throws RemoteException  {

		try{
			// cprem is null until setCPSimultor has looked it up. The remote call's int result is
			// not kept, and this method returns 0.
			cprem.sendCPMail(subscriberId, bpServerHost, trunkId, smtpHost, mailTo, mailFrom);
		}
		catch(RemoteException e){  
			throw e;
		}
		return 0;
	}

	public int setCPSimultor(){
		// Looks the name up only once; later calls keep the stub already found.
		if(cprem!= null)
			return 0;
		try{
			// A bare name given to Naming.lookup resolves against the RMI registry on the local
			// host at the default port.
			this.cprem = (CPRemote)Naming.lookup("CPSimulator");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (Exception ex){
			// On any failure cprem stays null and the method still returns 0, so the result does
			// not show whether the lookup worked.
			ts.trace(5, 0, "CPInterface.java", "setSimulator()", "Error setting CPSimulator: "+ex.getMessage());
		}
		return 0;
	}



}
