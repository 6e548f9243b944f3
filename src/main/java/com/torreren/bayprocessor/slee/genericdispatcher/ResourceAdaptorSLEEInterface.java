package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;

/**
 * Contract between the SLEE and a resource adaptor: lifecycle, configuration, state, identity,
 * event registration and session handling. Each lifecycle step may fail with SleeException.
 */
public interface ResourceAdaptorSLEEInterface
{
	public void initialize() throws SleeException;
	public void shutdown() throws SleeException;
	public void start() throws SleeException;
	public void stop() throws SleeException;
	/**
	 * Applies the given pairs under the given operation. A rejected update is reported as
	 * UnableToUpdateConfigException.
	 */
	public void updateConfiguration(Pair[] pairs,
								OperationType operation ) 
											throws UnableToUpdateConfigException;

	public void setConfigRepository(ConfigRepository _configRepository);
	public int getState();
	public void setState(int _newState);
	/**
	 * This ID's type and version fields are the ones packed into session event hash values.
	 */
	public ResourceAdaptorID getResourceAdaptorID();
	public void setResourceAdaptorID(ResourceAdaptorID _resourceAdaptorID);
	public void restoreSession( Session session );
	public void registerEventRegInfo(
		com.torreren.bayprocessor.slee.genericdispatcher.
			ResourceAdaptorEventRegInfo [] eventRegInfo);
	public void deregisterEventRegInfo(
		com.torreren.bayprocessor.slee.genericdispatcher.
			ResourceAdaptorEventDeregInfo [] eventDeregInfo);

	public void resourceStateChangedToRunning(String stateID);
	public void resourceStateChangedToStopped(String stateID);

	public void triggerResourceAdaptorServerForSLEERecovery(
		int crahsedSleeID, boolean amICluster ) ;

	/** 
		GENERIC DISPATCHER USES THIS INTERFACE TO GET THE RA. THIS IS
		USED IN ASYNC EVENT SCENARIO
	*/
	public ResourceAdaptor getRA();
	/**
		RA MUST IMPLEMENTA AND RETURN THE CORRECT SESSION EXTENSION
		DEPENDING ON TYPE AND EXISTIGN HISTORY. APPLICATIOn CAN INCREMENT
		SESSION INFO THEREFORE DISPATCHER SHOULD NOT CHANGE THE TYPE.
		TYPE CHANGE IS POSSIBLE IF THE OLD AND NEW SESSION HAS SOEM
		COMMONALITY.
	**/
	public Session decorateSession(Session inSession,  int refAndEventType) ;
} // end ResourceAdaptorSLEEInterface
