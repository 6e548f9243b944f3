package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

/**
 * Manageable component wrapping <code>SubscriptionManagerImpl</code>.
 * State values: 0 = LOADED, 1 = RUNNING, 2 = STOPPED, 5 = ERROR.
 */

public class SubscriptionManager extends SubscriptionManagerImpl
						implements MComponent{

	/**
	 * Starts as STOPPED (2), so the only first transition accepted is to LOADED.
	 */
	private int componentState = 2;
	private ConfigRepository configRepository = null;

	public SubscriptionManager(ConfigRepository configRepository){
		this.configRepository = configRepository;
	}


	/**
	 * Change component state. 
	 * @param mcomponentState the requested state
	 * @exception UnableToChangeStateException if the transition is not allowed
	 * or initialization fails
	 */ 
	public void changeState(MComponentState mcomponentState) 
		throws UnableToChangeStateException{
		int newState = mcomponentState.getValue();
		
		// Allowed path is STOPPED to LOADED to RUNNING. STOPPED can be entered from any state.
		if (newState == 0) {
				if(this.componentState != 2) {
					throw new UnableToChangeStateException
						("Only  Change  of State"
						+ "from STOPPED to LOADED Allowed");
				}

				//Initialise the Subscription Manager Object 
				DbAccessService dbAccessService = null;
				SubscriberProfileFactory subsProfileFactory = null;
				TraceService traceService = null;

				dbAccessService = BaseContext.getDbAccessService();
				subsProfileFactory = SleeInternalContext
								.getSubscriberProfileFactory();
				traceService = BaseContext.getTraceService();
				// If initialize fails, the state stays STOPPED, so LOADED can be requested again.
				try {
					super.initialize(dbAccessService,
							subsProfileFactory, traceService);
				} catch (Exception e) {
					if (5 >= TraceServiceImpl.getCurrentLevel())	{
						traceService.trace(5, 
						-1,
					     "SubscriptionManager.java", "changeState",
					     "Exception="+e.getMessage(), traceContext); 
					}
					throw new UnableToChangeStateException
						("Initialization of Subscription "
						+ "Manager failed");
				}
				
				// Set only after initialize returned without throwing.
				this.componentState = 0;
				if ((traceService != null) && (0 >= TraceServiceImpl.getCurrentLevel())){
					traceService.trace(0, 
						0,
					   "SubscriptionManager.java", "changeState",
					   "State of Subscription Manager "
					   + "changed successfully", traceContext); 
				}

		} else if (newState == 1) {
			if(this.componentState != 0) {
				throw new UnableToChangeStateException
					("Only state Change from"
					+ " LOADED to RUNNING Allowed");
			}
			this.componentState = 1;

		} else if (newState == 2) {
			// Accepted from every state, including RUNNING and ERROR, and nothing else is done
			// here.
			this.componentState = 2;

		} else if (newState == 5) {
			// ERROR can never be requested. Values other than 0, 1, 2 and 5 fall through and leave
			// the state unchanged.
			throw new UnableToChangeStateException
				("Cannot externally Change state to ERROR");
		}
	}


	/**
	 * Updates the configuration . 
	 * @param configData Name-Value Pair array containing configdata
	 * @param opType the operation type
	 * @throws UnableToUpdateConfigException declared by the interface
	 */ 
	public void updateConfiguration (Pair[] configData, OperationType opType) 
							throws UnableToUpdateConfigException {
		
		//Log Info
		if (0 >= TraceServiceImpl.getCurrentLevel())	{
			traceService.trace(0,
				0,
				"SubscriptionManager.java", "updateConfiguration",
				"", traceContext); 
		}

		/** Loop thru config data array; the parameters are only logged and ignored */
		for	(int i = 0 ; configData != null && i < configData.length; i++) {
			// Both parts of every entry must be Strings, or the cast throws ClassCastException.
			String key   = (String)configData[i].getFirst();
			String value = (String)configData[i].getSecond();
			if(key != null && value != null) {
				//Log Info 
				if (0 >= TraceServiceImpl.getCurrentLevel())	{
					traceService.trace(0,
						0,
						"SubscriptionManager.java", "updateConfiguration",
						"Received Config Param key=" + key + "value=" + value
						+ ":Ignored", traceContext); 
				}
			}
		}
	}
}	 //End of Class SubscriptionManager
