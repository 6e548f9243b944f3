package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.ccmproxy.JccCallImpl;
import com.torreren.bayprocessor.slee.ccmproxy.JccConnectionImpl;
import com.torreren.bayprocessor.slee.ccmproxy.bpCCMP;
import com.torreren.bayprocessor.slee.ccmproxy.bpInvalidConnectionIdException;
import com.torreren.bayprocessor.slee.common.AddressNotSubscribedException;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.EntityAlreadyExistsException;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.NewService;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.Service;
import com.torreren.bayprocessor.slee.common.ServiceData;
import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.common.ServiceExecutionControllerNotFoundException;
import com.torreren.bayprocessor.slee.common.ServiceStateData;
import com.torreren.bayprocessor.slee.common.SleeContext;
import com.torreren.bayprocessor.slee.common.SleeDescriptor;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.Subscriber;
import com.torreren.bayprocessor.slee.common.SubscriberProfile;
import com.torreren.bayprocessor.slee.common.SubscriptionManager;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import com.torreren.bayprocessor.slee.dispatcher.ServiceContext;
import com.torreren.bayprocessor.slee.dispatcher.ServiceContextImpl;
import com.torreren.bayprocessor.slee.dispatcher.SleeCallEventImpl;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.UsageService;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.ResourceAdaptorManagerImpl;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointMessage;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointPolicyManager;
import com.torreren.bayprocessor.slee.util.DataRecord;
import com.torreren.bayprocessor.slee.util.DigitAnalyzer;
import com.torreren.bayprocessor.slee.util.IPTree;

import jain.application.services.jcc.JccCall;
import jain.application.services.jcc.JccConnection;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The Dispatcher class.
 */
public class DispatcherImpl implements MComponent {

	/**
	 * Initialize internal variables.
	 */
	public DispatcherImpl(ConfigRepository _configRepository) {
                // Only the repository is kept here; trace service, maps, queue and pool stay null
                // until changeState moves to LOADED and calls initialize.
                this.configRepository = _configRepository;
	}

	/**
	 * Initialize state of the dispatcher. 1. Initialize internal variables. 2.
	 * Create and initialize EventRegMgr. 3. Create and initialize Thread Pool.
	 *
	 * @exception InitializationFailedException
	 */
	public void initialize(TraceService _traceService, UsageService _usageService,
			SubscriptionManager _subscriptionManager, int numberOfThreads, int _subsystemID,
			boolean _isSleeCheckPointing) throws InitializationFailedException {
		// The trace service is stored first because every later step of this method traces through
		// the field.
		this.traceService = _traceService;
		this.subscriptionManager = _subscriptionManager;
		this.usageService = _usageService;
		this.subsystemID = _subsystemID;
		this.isSleeCheckPointing = _isSleeCheckPointing;
		if(0>=TraceServiceImpl.getCurrentLevel())
		this.traceService.trace(0, 0, "DispatcherImpl", "initialize()",
				"initializing the Generic dispatcher.... with No.of Threads=" + numberOfThreads + " SubSystemId="
						+ _subsystemID + " SleeCheckPtingFlag=" + _isSleeCheckPointing);

		// A new map is created on every initialize and handed to the new EventRegMgr below, so
		// both share this one object; createService, createAndAssociateService, loadCheckpointData
		// and getActiveServices read whatever is stored in it.
		this.serviceInformationMap = new HashMap();

		try {
			this.eventRegMgr = new EventRegMgr(this.serviceInformationMap);
		} catch (Exception e) {
			if(0>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(5, 0, "DispatcherImpl", "initialize()",
					"Exception in creating EventRegMgr,Exception =" + e.getMessage());
			// Any failure building EventRegMgr becomes InitializationFailedException, which
			// changeState turns into UnableToChangeStateException without changing the state.
			throw new InitializationFailedException("EventRegMgr could not be created");
		}

		// initial capacity of 100000 and a load factor of 1.0
		this.serviceExecutionControllerInstanceMap = new Hashtable(100000, 1f);

		// The tree must exist before reloadTree runs, because reloadTree locks the current ipTree
		// object before swapping in the newly loaded tree, and locking a null field would throw.
		try {
			this.ipTree = new IPTree();
			reloadTree();
		} catch (Exception e) {
			if(0>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(5, 0, "DispatcherImpl", "initialize()",
					"Exception in creating IPTree" + e.getMessage());
			throw new InitializationFailedException("IpTree Could not be initialized");
		}

		// Set up the digit analyzer from the configuration.
		digitAnalyzer.initialize();
		// PREFIXED_PATTERNS is split on commas and each token is inserted into the shared static
		// analyzer; a value "p1,p2" gives two insert calls, while a null or empty value inserts
		// nothing.
		String patterns = SleeInternalContext.getConfigRepository().getValue(ParameterName.PREFIXED_PATTERNS);
		if (patterns != null && patterns.length() != 0) {
			StringTokenizer strtok = new StringTokenizer(patterns, ",");
			while (strtok.hasMoreTokens()) {
				digitAnalyzer.insert(strtok.nextToken());
			}
		}
		// A null value leaves the analyzer's default country code as it is.
		String defaultCountryCode = SleeInternalContext.getConfigRepository()
				.getValue(ParameterName.DEFAULT_COUNTRY_CODE);
		if (null != defaultCountryCode) {
			digitAnalyzer.setDefaultCountryCode(defaultCountryCode);
		}
		// This pattern is what createSubscriberProfile later compares with "USA" and "DT" to
		// decide how call numbers are rewritten; null keeps the analyzer's current pattern.
		String prePostProcessingPattern = SleeInternalContext.getConfigRepository()
				.getValue(ParameterName.PRE_POST_PROCESSING_PATTERN);
		if (null != prePostProcessingPattern) {
			digitAnalyzer.setPrePostProcPattern(prePostProcessingPattern);
		}

		// Get the maximum number of service instances.
		String maxServInstStr = this.configRepository.getValue(ParameterName.SLEE_MAX_SERVICE_INSTANCE_COUNT);
		// The default is assigned before parsing, so a missing or non-numeric value
		// (Integer.parseInt throws NumberFormatException for null too) leaves 100. The range check
		// below then replaces anything outside 1..10000: "20000" parses but becomes 100, and so
		// does "0".
		this.maxNumOfServInstances = DEFAULT_MAX_SERV_INST_COUNT;
		try {
			this.maxNumOfServInstances = Integer.parseInt(maxServInstStr);
		} catch (NumberFormatException nfe) {
			if(5>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(5, 0, "DispatcherImpl", "initialize()",
					"Error intializing the dispatcher: Unrecognized value \"" + maxServInstStr
							+ "\" received for OID " + ParameterName.SLEE_MAX_SERVICE_INSTANCE_COUNT + ".");
			if(2>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(2, 0, "DispatcherImpl", "initialize()",
					"Using a default value for maximum number of service instances = " + DEFAULT_MAX_SERV_INST_COUNT);
		}
		// Same bounds as updateConfiguration enforces, so the limit can be changed later at run
		// time within the same range.
		if (this.maxNumOfServInstances <= 0 || this.maxNumOfServInstances > SERV_INST_UPPER_LIMIT) {
			if(5>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(5, 0, "DispatcherImpl", "initialize()",
					"The value " + this.maxNumOfServInstances
							+ " is not permissible for the max number of service instances. Using the default value "
							+ DEFAULT_MAX_SERV_INST_COUNT + " instead.");
			this.maxNumOfServInstances = DEFAULT_MAX_SERV_INST_COUNT;
		}

		// Get the thread pool parameters.
		try {
			// A missing or unparseable value here is only traced, leaving the field initializer in
			// place: 120 for this timeout and 50 for the percentage below.
			this.commonThreadsTimeoutTime = Long
					.parseLong(this.configRepository.getValue(ParameterName.COMMON_THREADS_TIMEOUT_TIME));
		} catch (Exception e) {
			this.traceService.trace(5, 0, "DispatcherImpl", "initialize()",
					"Error in initializing the Dispatcher,VALUE UNKNOWN ,OID ="
							+ ParameterName.COMMON_THREADS_TIMEOUT_TIME);
		}
		try {
			this.percentageMinCommonThreadsReq = Integer
					.parseInt(this.configRepository.getValue(ParameterName.PERCENTAGE_MIN_COMMON_THREADS_REQUIRED));
		} catch (Exception e) {
			this.traceService.trace(5, 0, "DispatcherImpl", "initialize()",
					"Error in initializing the Dispatcher,VALUE UNKNOWN ,OID ="
							+ ParameterName.PERCENTAGE_MIN_COMMON_THREADS_REQUIRED);
		}

		// Get the processEvent deadlock timeout.
		String processEventDeadlockTimeoutStr = this.configRepository
				.getValue(ParameterName.PROCESSEVENT_DEADLOCK_TIMEOUT_SEC);
		// Same default-then-parse pattern: missing or non-numeric gives 240 seconds. Only negative
		// values are replaced afterwards, so 0 is kept, which makes isProcessEventAllowed fail at
		// once whenever another synchronous event holds the gate.
		this.processEventDeadlockTimeout = DEFAULT_PROCESSEVENT_DEADLOCK_TIMEOUT_SEC;
		try {
			this.processEventDeadlockTimeout = Integer.parseInt(processEventDeadlockTimeoutStr);
		} catch (NumberFormatException nfe) {
			if(5>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(5, 0, "DispatcherImpl", "initialize()",
					"Error intializing the dispatcher: Unrecognized value \"" + processEventDeadlockTimeoutStr
							+ "\" received for  " + ParameterName.PROCESSEVENT_DEADLOCK_TIMEOUT_SEC + ".");
			if(2>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(2, 0, "DispatcherImpl", "initialize()",
					"Using a default value for processEvent Deadlock timeout = "
							+ DEFAULT_PROCESSEVENT_DEADLOCK_TIMEOUT_SEC + " seconds.");
		}
		if (this.processEventDeadlockTimeout < 0) {
			if(5>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(5, 0, "DispatcherImpl", "initialize()",
					"The value " + this.processEventDeadlockTimeout
							+ " is not permissible for the processEvent Deadlock timeout. Using the default value "
							+ DEFAULT_PROCESSEVENT_DEADLOCK_TIMEOUT_SEC + " seconds instead.");
			this.processEventDeadlockTimeout = DEFAULT_PROCESSEVENT_DEADLOCK_TIMEOUT_SEC;
		}
		if(5>=TraceServiceImpl.getCurrentLevel())
		this.traceService.trace(5, 0, "DispatcherImpl", "initialize()",
				"Using processEvent Deadlock timeout = " + this.processEventDeadlockTimeout + " seconds.");

		// Create the event queue and the thread pool.
		this.eventQueue = new EventQueue();
		// The queue has to exist first, since the pool's initialize receives it together with this
		// dispatcher, the thread count and the two thread-pool settings parsed above.
		this.threadPool = new ThreadPool();
		this.threadPool.initialize(this, this.eventQueue, numberOfThreads, this.commonThreadsTimeoutTime,
				this.percentageMinCommonThreadsReq);

		if(0>=TraceServiceImpl.getCurrentLevel())
		this.traceService.trace(0, 0, "DispatcherImpl", "initialize()", "End of Dispatcher initialize()");
	}

	/**
	 * Delete the objects created by this class. 1. Delete every thread in Thread
	 * Pool, then delete Thread Pool. 2. Delete EventRegMgr.
	 */
	public void shutdown() {

                // All cleanup steps share one try block, so the first step that throws skips the
                // rest; the exception is only traced, and changeState still records STOPPED
                // afterwards.
                if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 0, "DispatcherImpl", "shutdown()", "shutting down the Generic dispatcher....");

		try {

			// delete Thread Pool first
		    threadPool.shutdown();
		    // Workers are stopped before the queue, and both before the SEC map, EventRegMgr and
		    // service map are emptied.
		    eventQueue.shutdown();

			// removing SEC from the map
		    this.serviceExecutionControllerInstanceMap.clear();

			// delete EventRegMgr
			this.eventRegMgr.destroy();

			// delete the HashMap of ServiceInformation
			this.serviceInformationMap.clear();
		} catch (Exception e) {
			if(0>=TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0, "DispatcherImpl", "shutdown",
					"Exception in Dispatcher shutown ,Exception =" + e.getMessage());
		}
                if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 0, "DispatcherImpl", "shutdown()", "Generic Dispatcher shutdown Complete");
	}

	/**
	 * M-Component specific functions to support (1) Change State, (2) Update
	 * Configuration
	 */
	/**
	 * This method is called upon receiving an instruction to change the state of
	 * the dispatchers. Only change the state after performing the necessary
	 * constraints checking. Throw an UnableToChangeStateException if no change to
	 * state is possible.
	 *
	 * @param mcomponentState
	 *            The requested new state of the component.
	 * @exception UnableToChangeStateException
	 */
	@Override
	public void changeState(MComponentState mcomponentState) throws UnableToChangeStateException {
		// Allowed moves: to LOADED only from STOPPED, with full initialization; to RUNNING only
		// from LOADED; to STOPPED from any state through shutdown; never to ERROR. Any other value
		// matches no branch and returns without change or error.
		int newState = mcomponentState.getValue();
		// Refetched from BaseContext because on the first move to LOADED initialize has not yet
		// set the field, and the traces below need it.
		traceService = BaseContext.getTraceService();
		if (0>=TraceServiceImpl.getCurrentLevel())
		this.traceService.trace(0, 0, "DispatcherImpl", "changeState",
				"Change state instruction received. Attempting to change state from "
						+ Integer.toString(this.dispatcherState) + " to " + Integer.toString(newState) + ".");

		// 0 = LOADED, 1 = RUNNING, 2 = STOPPED, 5 = ERROR
		if (newState == 0) {
			// dispatcherState starts at 2, so the first accepted transition is always to 0.
			if (this.dispatcherState != 2) {
				// Dispatcher should only be started if it has been STOPPED.
				throw new UnableToChangeStateException("Only state change from STOPPED to LOADED Allowed");
			}

			// Initialize the Dispatcher.
			try {

				// Get the subsystem ID from the config repository.
				String subsysIdStr = this.configRepository.getValue(ParameterName.SUBSYSTEM_ID);
				// A missing or non-numeric subsystem ID throws here and is caught by the outer
				// catch, failing the whole transition with UnableToChangeStateException.
				int subsysId = Integer.parseInt(subsysIdStr);

				// Get SLEE check-pointing flag from the config repository.
				boolean sleeCheckPointing = false;
				try {
					// new Boolean(String) yields true only for "true" in any letter case; every
					// other string, null included, gives false without throwing.
					sleeCheckPointing = new Boolean(this.configRepository.getValue(ParameterName.IS_SLEE_CHECKPOINTING))
							.booleanValue();
				} catch (Exception e) {
					if (2 >= TraceServiceImpl.getCurrentLevel())
						this.traceService.trace(2, -1, "bpCCMP.java", "initialize()",
								"Unrecognized value " + " received for parameter " + ParameterName.IS_SLEE_CHECKPOINTING);
					sleeCheckPointing = false;
				}

				sleeCheckPointing = false;

				// Get the number of dispatcher threads.
				String numOfDispThrdsStr = this.configRepository.getValue(ParameterName.SLEE_DISPT_THREAD_COUNT);
				try {

					// An unparseable count falls back to DEFAULT_DISPATCHER_THREAD_COUNT, 4, and
					// the result is kept in numOfDispThrds and passed to initialize.
					this.numOfDispThrds = Integer.parseInt(numOfDispThrdsStr);
				} catch (NumberFormatException nfe) {
					if(5>=TraceServiceImpl.getCurrentLevel())
					this.traceService.trace(5, 0, "DispatcherImpl", "initialize()",
							"Error intializing the dispatcher: Unrecognized value=" + numOfDispThrdsStr
									+ ", received for OID=" + ParameterName.SLEE_DISPT_THREAD_COUNT);
					if(2>=TraceServiceImpl.getCurrentLevel())
					this.traceService.trace(2, 0, "DispatcherImpl", "initialize()", "Using a default value for number of dispatcher threads = "
							+ DEFAULT_DISPATCHER_THREAD_COUNT);
					this.numOfDispThrds = DEFAULT_DISPATCHER_THREAD_COUNT;
				}

				// Initialize the dispatcher.
				this.initialize(this.traceService, BaseContext.getUsageService(),
						SleeInternalContext.getSubscriptionManager(), this.numOfDispThrds, subsysId, sleeCheckPointing);
			} catch (Exception e) {
				if(5>=TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1, "DispatcherImpl", "changeState",
						"Exception in the initialization of Dispatcher ,Exception =" + e.getMessage());
				throw new UnableToChangeStateException("Exception in initialization of DispatcherImpl");
			}

			// LOADED is recorded only after initialize returned normally; any failure above throws
			// first and leaves the state at STOPPED.
			this.dispatcherState = 0;

		} else if (newState == 1) {
			if (this.dispatcherState != 0) {
				// Dispatcher should only be moved to the running state from the loaded
				// state.
				throw new UnableToChangeStateException("Only state Change from LOADED to RUNNING Allowed");
			}

			// Only the flag changes here; handleEvent and handleChainedEvent accept events once it
			// is 1.
			this.dispatcherState = 1;

		} else if (newState == 2) {
			// Shutdown the dispatcher...
			this.shutdown();
			// STOPPED is recorded even if shutdown hit an exception, since shutdown traces and
			// swallows it.
			this.dispatcherState = 2;

		} else if (newState == 5) {
			throw new UnableToChangeStateException("Cannot externally Change state to ERROR");
		}
	}

	/**
	 * This method is called upon receiving an instruction to update
	 * configuration parameters. If configuration is changed successfully then do
	 * nothing.
	 * 
	 * If configuration cannot be changed whilst the Dispatcher is in its current
	 * state then throw an UnableToUpdateConfigException.
	 *
	 * @param configData
	 *            Array of configuration name-value pairs.
	 * @param optype
	 *            An enumerated type describing what sort of operation is to be
	 *            performed on the configuration data.
	 * @exception UnableToUpdateConfigException
	 */
	@Override
	public void updateConfiguration(Pair[] configData, OperationType optype) throws UnableToUpdateConfigException {
                // Accepted only in LOADED or RUNNING. Only SLEE_MAX_SERVICE_INSTANCE_COUNT is
                // applied; other names are traced and ignored, and a null pair, name or value is
                // skipped.
                if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 0, "DispatcherImpl", "updateConfiguration", "updateConfiguration Request");

		if ((this.dispatcherState != 1) && (this.dispatcherState != 0)) {
			String errString = new String("Dispatcher is in state" + this.dispatcherState
					+ ". Configuration cannot be updated.");
			throw new UnableToUpdateConfigException(errString, 0);
		} else {
			/*
			 * NOTE : The configuration parameter will be changed only in the case of the
			 * Maximum Number of Sevice Instances which belongs to the State, LOADED and
			 * RUNNING. The Number of Dispatcher Threads should be changed in the state
			 * LOADED but that does not make sense as the changes cannot be immediately
			 * reflected while the ThreadPool is in existence.
			 */

			// Check if the parameter received is null.
			if (configData == null) {
				String errString = new String(
						"Received a null array of name-value pairs for configuration updation. "
								+ "Could not update configuration.");
				if(5>=TraceServiceImpl.getCurrentLevel())
				this.traceService.trace(5, 0, "DispatcherImpl", "updateConfiguration()", errString);
				// A null array is traced and ignored rather than rejected, so the caller sees a
				// normal return.
				return;
			}

			// Iterate through the list of config parameters and update.
			for (int i = 0; i < configData.length; i++) {

				// Check if the parameter is null.
				if ((configData[i] == null) || (configData[i].getFirst() == null)
						|| (configData[i].getSecond() == null)) {
					if(2>=TraceServiceImpl.getCurrentLevel())
					this.traceService.trace(2, 0, "DispatcherImpl", "updateConfiguration()",
							"Received null configuration parameters. " + "Could not update configuration");
					continue;
				}

				String oidStr = (String) configData[i].getFirst();
				String valueStr = (String) configData[i].getSecond();
                                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "updateConfiguration()",
						"Received configuration updation with name = " + oidStr + " and value = " + valueStr);

				try {

					if (oidStr.compareTo(ParameterName.SLEE_MAX_SERVICE_INSTANCE_COUNT) == 0) {

						// Example: "500" sets the limit to 500; "0" or "10001" is traced and the
						// old value stays; "abc" throws NumberFormatException, turned into
						// UnableToUpdateConfigException, which ends the loop, so pairs earlier in
						// the array stay applied and later ones are never looked at.
						int maxServInst = Integer.parseInt(valueStr);
						if (maxServInst > 0 && maxServInst <= SERV_INST_UPPER_LIMIT) {
							this.maxNumOfServInstances = maxServInst;

							if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "updateConfiguration()",
									"set the oid : " + oidStr + " to " + valueStr);
						} else
						
							if(2>=TraceServiceImpl.getCurrentLevel())
							this.traceService.trace(2, 0, "DispatcherImpl", "updateConfiguration()",
								"No changes are made to the maximum number of service instances. "
										+ "As the value " + Integer.toString(maxServInst)
										+ " is not permissible for the max number of service instances. "
										+ "It should be between 1 and " + SERV_INST_UPPER_LIMIT + " both inclusive." );
					} else {
						if(0>=TraceServiceImpl.getCurrentLevel())
						this.traceService.trace(0, 0, "DispatcherImpl", "updateConfiguration()",
								"Received a configuration name: " + oidStr
										+ " which does not belong to the dispatcher.");
					}
				} catch (NumberFormatException nfe) {
					throw new UnableToUpdateConfigException("Unrecognized configuration parameter received.", 0);
				}

			}

		}
	}

	/**
	 * Service Deployment specific functions to support (1) Service State Changed,
	 * (2) Service Version Updated Done by invoking the function on EventRegMngr
	 */
	public synchronized void serviceStateChanged(int serviceID, int newState, ServiceDescriptor serviceDescriptor)
			throws SleeException {

		// Synchronized on this dispatcher together with updateServiceVersion, so deployment
		// changes reach EventRegMgr one at a time. EventRegMgr returns the event registrations to
		// add or drop, which are then pushed to the resource adaptors.
		if(0>=TraceServiceImpl.getCurrentLevel())
		this.traceService.trace(0, 0, "DispatcherImpl", "serviceStateChanged()",
				"received service state changed indication from deployment manager " + "with service id = "
						+ Integer.toString(serviceID) + " and new state = " + Integer.toString(newState) + ".");

		// Check if the dispatcher is in the correct state for performing this
		// operation.
		if ((this.dispatcherState != 1) && (this.dispatcherState != 0)) {
			throw new SleeException(
					"Service state indication should be given only" + "when dispatcher is in either RUNNING or LOADED state");
		}

		MutableBoolean killServInstances = new MutableBoolean(false);

		// notify the event registration manager of the state change.
		ArrayList eventProcArray = this.eventRegMgr.setServiceState(serviceID, newState, serviceDescriptor,
				killServInstances);

		try {
			// A failure pushing registrations to the adaptors is printed and dropped, so the
			// checkpoint policy manager is updated below in either case.
			registerEventRegInfoWithResourceAdaptors(eventProcArray);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs last, after EventRegMgr has applied the new state and the adaptors have been told.
		CheckpointPolicyManager.getInstance().updateServiceSupportedList();
	}

	public synchronized void updateServiceVersion(int newVersionID, int oldVersionID,
			ServiceDescriptor newServiceDescriptor) throws SleeException {

		if(0>=TraceServiceImpl.getCurrentLevel())
		this.traceService.trace(0, 0, "DispatcherImpl", "updateServiceVersion()",
				"received service version update indication from deployment manager " + "with old version id = "
						+ Integer.toString(oldVersionID) + " and new version id = " + Integer.toString(newVersionID)
						+ ".");

		// Check if the dispatcher is in the correct state for performing this
		// operation.
		if ((this.dispatcherState != 1) && (this.dispatcherState != 0)) {
			throw new SleeException("Service version update indication should be given only "
					+ "when dispatcher is in either RUNNING or LOADED state");
		}

		// notify the event registration manager of the version update.
		ArrayList eventProcArray = this.eventRegMgr.updateServiceVersion(newVersionID, oldVersionID,
				newServiceDescriptor);
		// Unlike serviceStateChanged, an exception from adaptor registration reaches the caller
		// here, and the checkpoint service list is not updated.
		this.registerEventRegInfoWithResourceAdaptors(eventProcArray);
	}

	/**
	 * Internal utility methods for handling events (sync and async).
	 */
	/**
	 * This is the core event handler. All the synchronous and asynchronous events
	 * come here.
	 *
	 * @param event
	 * @param svcName
	 * @param isSynchronus
	 * @throws AddressNotSubscribedException
	 * @throws SleeException
	 * @throws ServiceExecutionControllerNotFoundException
	 */
	public void handleEvent(Event event, String svcName, boolean isSynchronus)
			throws AddressNotSubscribedException, SleeException, ServiceExecutionControllerNotFoundException {
		// Order of work: find the registrations for the event hash, create and attach a service
		// instance for each initial-event registration, find the event's SEC, then process through
		// the synchronous gate or tryProcessEvent; the finally block releases the gate if still
		// held and drains the SEC's queued events.
		if (4 >= TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(4, 0, "DispatcherImpl", "handleEvent()",
					"IN : EventType=" + event.getEventID().getEventType() + " : Service=" + svcName + " : callId="
							+ (event.getEventID().isCustomEvent() ? "" : ((SessionEvent) event).getSession().getSessionID()));
		if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 0, "DispatcherImpl", "handleEvent()", "Entering handle Event");
		ServiceExecutionControllerImpl serviceExecutionController = null;
		boolean processEventHeld = false;
		try {

			// Check if the dispatcher is in RUNNING state.
			if (this.dispatcherState != 1) {
				throw new SleeException("Dispatcher not in State : Running");
			}

			if (event == null) {
				throw new SleeException("Event Passed is null");
			}

			ArrayList eventRegArr;
			// A service name restricts dispatch to that service and also turns off subscriber
			// lookup below, because createSub is true only when svcName is null.
			if (null != svcName) {
				eventRegArr = this.eventRegMgr.getServiceByName(event.getEventID().getEventHashValue(), svcName);
			} else {
				eventRegArr = this.eventRegMgr.getInterestedServiceIDs(event.getEventID().getEventHashValue());
			}

			if (0>=TraceServiceImpl.getCurrentLevel())
				this.traceService.trace(0, 0, "DispatcherImpl", "handleEvent()", " with "
						+ eventRegArr.size() + " interested svcs. Thd=" + Thread.currentThread().getName());
			if ((eventRegArr == null) || (eventRegArr.size() <= 0)) {
				throw new SleeException("No Service Registered for the Given Event");
			}

			if(0>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(0, 0, "DispatcherImpl", "handleEvent()",
					"Number of Interested ServiceIDs =" + eventRegArr.size());
			Iterator eventRegArrIter = eventRegArr.iterator();
			while (eventRegArrIter.hasNext()) {
				EventRegInfo eventRegInfo = (EventRegInfo) eventRegArrIter.next();
				try {
					// Initial-event registrations create a new service instance; the JCC part just
					// before only traces and, for test calls, records call history.
					if (eventRegInfo.isInitEvent == true) {
						if (event.getEventID().isCustomEvent() == false) {
							Session _session = ((SessionEvent) event).getSession();
							// session type 2 is a JCC call
							if (_session.getSessionType() == 2) {
								JccCallImpl call = (JccCallImpl) _session;
								if (4 >= TraceServiceImpl.getCurrentLevel())
									traceService.trace(4, 0, "DispatcherImpl", "handleEvent()",
											"Creating the service instance on an initial event. The event type is a JCC Event."
													+ " The number of services interested in this event are " + eventRegArr.size()
													+ " :callId=" + call.getCallId());
								if (call.isTraceTestCall()) {
									traceService.reportCallHistoryInfo(call.getCallId(),
											"SLEE:Creating the service instance on an initial event"
													+ " The event type is a JCC Event."
													+ " The number of services interested in this event are "
													+ eventRegArr.size(),
											call.getCriteriaId(), call.getTraceCallFlag());

								}
							}
						}
						// With svcName null the subscriber is resolved from the event addresses; a
						// named dispatch creates the service with no subscriber profile.
						this.createAndAssociateService(event, eventRegInfo, null == svcName);
					} else {
						if (event.getEventID().isCustomEvent() == false) {
							Session _session = ((SessionEvent) event).getSession();
							if (_session.getSessionType() == 2) {
								JccCallImpl call = (JccCallImpl) _session;
								// A non-initial event on a JCC call already marked complete ends
								// handling here: sessionComplete is called and the method returns
								// before any SEC lookup, so the finally block finds no SEC and
								// does nothing.
								if (call.getSessionCompleteStatus() == true) {
									call.sessionComplete(null);
									if (4 >= TraceServiceImpl.getCurrentLevel())
										this.traceService.trace(4, 0, "DispatcherImpl", "handleEvent()",
												"OUT : EventType=" + event.getEventID().getEventType() + " : Service="
														+ svcName + " : callId="
														+ ((JccCallImpl) ((SessionEvent) event).getSession()).getCallId());
									return;
								}
							}
						}
					}
				} catch (SleeException e) {
					// A SleeException for one registration is traced and the loop moves on, so one
					// service failing to start does not stop the others interested in the same
					// event.
					if(0>=TraceServiceImpl.getCurrentLevel())
					this.traceService.trace(0, -1, "DispatcherImpl", "handleEvent()",
							"Exception Encountered in creating Service ,Exception =" + e.getMessage());
				}

			}

			// Get the SEC before processing the event, synchronously or asynchronously.
			if (event.getEventID().isCustomEvent()) {
				// Custom events carry their SEC; session events are looked up by session ID in the
				// map that createAndAssociateService filled above for initial events.
				serviceExecutionController = (ServiceExecutionControllerImpl) ((CustomEvent) event)
						.getServiceExecutionController();
			} else {
				try {
					serviceExecutionController = getServiceExecutionController(
							((SessionEvent) event).getSession().getSessionID());
                                } catch (ServiceExecutionControllerNotFoundException secNF) {
                                    // Not-found is rethrown unchanged; any other lookup failure is
                                    // reported as AddressNotSubscribedException after the
                                    // call-history trace.
                                    throw secNF;
				} catch (Exception e) {
                                    e.printStackTrace();
                                        
					Session _session = ((SessionEvent) event).getSession();
					if (_session.getSessionType() == 2) {
						JccCallImpl call = (JccCallImpl) _session;
						if (4 >= TraceServiceImpl.getCurrentLevel())
							traceService.trace(4, 0, "DispatcherImpl", "handleEvent()",
									"Creating the service instance on an initial event. The event type is a JCC Event."
											+ " The number of services interested in this event are " + eventRegArr.size()
											+ " : callId=" + call.getCallId());
						if (call.isTraceTestCall()) {
							traceService.reportCallHistoryInfo(call.getCallId(),
									"SLEE:Creating the service instance on an initial event"
											+ " The event type is a JCC Event."
											+ " The number of services interested in this event are "
											+ eventRegArr.size(),
									call.getCriteriaId(), call.getTraceCallFlag());

						}
					}
					throw new AddressNotSubscribedException("No Service Interested in the Event");
				}
			}
			// Synchronous path: isProcessEventAllowed waits up to processEventDeadlockTimeout
			// seconds for the one synchronous event in progress; if it still holds the gate,
			// SleeException is thrown without calling processEvent.
			if (isSynchronus) {
				// to check two or more events are trying to call processEvent synchronously
				boolean processEventAllowed = isProcessEventAllowed();
				if (!processEventAllowed) {
					if(5>=TraceServiceImpl.getCurrentLevel())
					this.traceService.trace(5, -1, "DispatcherImpl", "handleEvent()",
							"processEvent Entered into Deadlock.");
					throw new SleeException("Could'n processEvent");
				}
				// Marks that this thread owns the gate, so the finally block can release it when
				// processEvent throws.
				processEventHeld = true;
				serviceExecutionController.processEvent(event);
				// Allow the next event into processEvent
				eventProcessingDone();
				// Cleared after the normal release so the finally block does not release the gate
				// a second time.
				processEventHeld = false;

			} else {
				// Asynchronous path: tryProcessEvent decides what to do with the event, and
				// whatever is queued on the SEC afterwards is drained by handlePendingEvents in
				// the finally block.
				serviceExecutionController.tryProcessEvent(event);
			}

		} finally {
			// Runs on success and on exception, as long as an SEC was found: the gate is released
			// if still held, then the SEC's queued events are processed on this thread.
			if (serviceExecutionController != null) {
				if (processEventHeld)
					eventProcessingDone();
				handlePendingEvents(serviceExecutionController);
			}
		}
		if (4 >= TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(4, 0, "DispatcherImpl", "handleEvent()",
					"OUT : EventType=" + event.getEventID().getEventType() + " : Service=" + svcName + " : callId="
							+ (event.getEventID().isCustomEvent() ? "" : ((SessionEvent) event).getSession().getSessionID()));
	}

	/**
	 * Fires to every interested service; the caller blocks until handleEvent has processed the
	 * event on its SEC.
	 */
	public void fireSynchronousEvent(Event event)
			throws AddressNotSubscribedException, SleeException, ServiceExecutionControllerNotFoundException {

		if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, -1, "DispatcherImpl", "fireSynchronousEvent()", "called");
		// sync event, so isSynchronus is set to true
		this.handleEvent(event, null, true);
	}

	/**
	 * Same, limited to the named service, and newly created instances get no subscriber profile.
	 */
	public void fireSynchronousEvent(Event event, String svcName)
			throws AddressNotSubscribedException, SleeException, ServiceExecutionControllerNotFoundException {

		if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, -1, "DispatcherImpl", "fireSynchronousEvent()", "called");
		// sync event, so isSynchronus is set to true
		this.handleEvent(event, svcName, true);
	}

	/**
	 * Only appends to the queue and returns; the dispatcher state is not checked here.
	 */
	public void fireAsynchronousEvent(Event event) {
		if(0>=TraceServiceImpl.getCurrentLevel())
		this.traceService.trace(0, -1, "DispatcherImpl", "fireAsynchronousEvent()", "called");
		this.eventQueue.enqueue(event);
	}

	public void fireChainedEvent(Event event) {
		
		if(0>=TraceServiceImpl.getCurrentLevel())
		this.traceService.trace(0, -1, "DispatcherImpl", "fireChainedEvent()", "called");
		
		// Finds the SEC the same way handleEvent does and adds the event to the SEC's
		// chained-event queue; lookup failures are only printed.
		ServiceExecutionControllerImpl serviceExecutionController = null;

		if (event.getEventID().isCustomEvent()) {
			serviceExecutionController = (ServiceExecutionControllerImpl) ((CustomEvent) event)
					.getServiceExecutionController();
		} else {
			try {
				serviceExecutionController = getServiceExecutionController(
						((SessionEvent) event).getSession().getSessionID());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		serviceExecutionController.enqueueChainedEvent(event);
	}

	public void addSession(ServiceExecutionControllerImpl _serviceExecutionController, Session _session)
			throws SleeException {
		// Binds one more session to an existing SEC and maps its ID to that SEC, so later events
		// on that session reach the same SEC. A failure inside the SEC's addSession is traced, but
		// the mapping is still added.
		traceService.trace(0, -1, "DispatcherImpl", "addSession: IN",
				"Going to add Session. Session ID is: " + ((Session) _session).getSessionID());

		if ((_serviceExecutionController != null) && (_session != null)) {

			try {
				_serviceExecutionController.addSession(_session);
			} catch (Exception e) {
				if(5>=TraceServiceImpl.getCurrentLevel())
				traceService.trace(5, -1, "DispatcherImpl", "addSession()",
						"Exception in addSession ,Exception =" + e.getMessage());
			}

			// update the Session IDs instance Map
			this.serviceExecutionControllerInstanceMap.put(((Session) _session).getSessionID(),
					_serviceExecutionController);

			traceService.trace(0, -1, "DispatcherImpl", "addSession: OUT",
					"Added Session. Session ID is: " + ((Session) _session).getSessionID());
		} else {
			if(2>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(2, -1, "DispatcherImpl", "addSession()",
					"ServiceExecutionController or Session or Service passed is null");
			throw new SleeException("ServiceExecutionController or Session or Service passed is null");
		}
	}

	/**
	 * Mirror of addSession: the map entry is removed even if the SEC fails to drop the session,
	 * and a missing entry is only traced.
	 */
	public void removeSession(ServiceExecutionControllerImpl _serviceExecutionController, Session _session) {
		if ((_serviceExecutionController != null) && (_session != null)) {
			try {
				_serviceExecutionController.removeSession(_session);
			} catch (Exception e) {
				if(5>=TraceServiceImpl.getCurrentLevel())
				this.traceService.trace(5, -1, "DispatcherImpl", "removeSession()",
						"Could not remove Session from ServiceExecutionController");
			}
			if (this.serviceExecutionControllerInstanceMap.remove(((Session) _session).getSessionID()) == null) {
				if(5>=TraceServiceImpl.getCurrentLevel())
				this.traceService.trace(5, -1, "DispatcherImpl", "removeSession()",
						"Could not remove ServiceExecutionController from sessionServiceExecutionControllerMap");
			}
		} else {
			if(2>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(2, -1, "DispatcherImpl", "removeSession()",
					"ServiceExecutionController or Session passed is null");
		}
	}

	/**
	 * Only the routing map is updated here; the SEC's own session list is not touched, unlike
	 * addSession.
	 */
	public void restoreSession(ServiceExecutionController _serviceExecutionController, Session _session)
			throws SleeException {
		if ((_serviceExecutionController != null) && (_session != null)) {
			this.serviceExecutionControllerInstanceMap.put(((Session) _session).getSessionID(),
					_serviceExecutionController);
		} else {
			if(2>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(2, -1, "DispatcherImpl", "addSession()",
					"ServiceExecutionController or Session or Service passed is null");
			throw new SleeException("ServiceExecutionController or Session or Service passed is null");
		}
	}

	/**
	 * Tears down an SEC: removes the map entry for each of its sessions, detaches all sessions and
	 * services, and then flags it complete.
	 */
	public void serviceExecutionControllerComplete(ServiceExecutionControllerImpl _serviceExecutionController) {
		if(0>=TraceServiceImpl.getCurrentLevel())
		this.traceService.trace(0, 0, "DispatcherImpl", "serviceExecutionControllerComplete()",
				"serviceExecutionControllerComplete IN");

		try {
			// A session ID may be null here, so it is checked before removal.
			Session arr[] = _serviceExecutionController.getAllSessions();

			if (arr != null && arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					try {
						// The null test comes first because Hashtable.remove throws
						// NullPointerException for a null key; with the short-circuit, a null ID
						// is traced and never passed to remove.
						if ((arr[i].getSessionID() == null) || (serviceExecutionControllerInstanceMap
								.remove(((Session) arr[i]).getSessionID()) == null)) {
                                                        if(0>=TraceServiceImpl.getCurrentLevel())
							this.traceService.trace(5, -1, "DispatcherImpl", "removeSession()",
									"Could not remove ServiceExecutionController from serviceExecutionControllerInstanceMap");
						}
					} catch (Exception ex) {
						// We can ignore the exception.
					}
				}
			}
			// Detach all sessions and services from the SEC.
			_serviceExecutionController.removeAllSessions();
			_serviceExecutionController.removeAllServices();
		} catch (Exception e) {
			if(5>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(5, 0, "DispatcherImpl", "serviceExecutionControllerComplete()",
					"Exception in serviceExecutionControllerComplete," + "Exception =" + e.getMessage());
		}
		// Outside the try block, so the SEC is flagged complete even when teardown above threw.
		_serviceExecutionController.setCompleteCalled();
		if(0>=TraceServiceImpl.getCurrentLevel())
		this.traceService.trace(0, 0, "DispatcherImpl", "serviceExecutionControllerComplete()",
				"serviceExecutionControllerComplete OUT");
	}

	/**
	 * Miscellaneous methods. These are public methods.
	 */
	public ArrayList getInterestedServiceIDs(int _eventHashValue) {

		// Returns EventRegMgr's list as it is; handleEvent treats null or empty as no interested
		// service.
		return this.eventRegMgr.getInterestedServiceIDs(_eventHashValue);

	}

	public ArrayList getServiceByName(int _eventHashValue, String svcName) {

		return this.eventRegMgr.getServiceByName(_eventHashValue, svcName);

	}

	public EventRegMgr getEventRegMgrRef() {
		return this.eventRegMgr;
	}

	/**
	 * Returns the live shared map, not a copy; createService and createAndAssociateService
	 * synchronize on this same object while reading it.
	 */
	public HashMap getServiceInformationMap() {
		return this.serviceInformationMap;
	}

	/**
	 * Finds the SEC by call ID and tells it the service instance is finished; the service ID
	 * argument is not used, and a missing SEC or any error is printed and ignored.
	 */
	public void deassign(Service serviceInstance, String callID, int serviceID) {

		try {
			ServiceExecutionController serviceExecutionController = this.getServiceExecutionController(callID);
			serviceExecutionController.serviceComplete(serviceInstance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reloadTree() throws SleeException {
		// Builds a complete new tree before touching the field, so lookups never see a half-built
		// tree, and a failed query or read leaves the old tree in use.
		IPTree tempIPTree = new IPTree();
		// json_table expands each subscription's prefix list column into rows; only entries whose
		// status is 1 come back, each as subscriber ID, service ID and prefix.
		String treeQuery = "select p.subscriber_id, p.service_id, n.prefix from subscription p, "
				+ "json_table(p.prefix_ntab, '$[*]' columns(prefix varchar2(32) path '$.prefix', status number path '$.status')) n where n.status=1";

                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "reloadTree", "Calling the Tree Query to database");
		ResultSet treeResult = null;

		try {
			treeResult = BaseContext.getDbAccessService().executeQuery(treeQuery);
			int serviceId = 0;
			String subscriberId = null;
			String prefixNumber = null;

                        if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "reloadTree", "Tree Query succesful");
			while (treeResult.next()) {
				serviceId = treeResult.getInt("service_id");
				// The integer ID is turned into text for insert; createSubscriberProfile parses it
				// back with Integer.parseInt.
				subscriberId = "" + treeResult.getInt("subscriber_id");
				prefixNumber = treeResult.getString("prefix");

                                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "reloadTree",
						"Result got is " + serviceId + " " + subscriberId + " " + prefixNumber);
				// Rows whose prefix is null or empty are not inserted.
				if (prefixNumber != null && prefixNumber.length() != 0)
					tempIPTree.insert(prefixNumber, subscriberId, serviceId);
			}

			// Replace the inmemory copy by a new copy.
			synchronized (this.ipTree) {
				// ipTree is static, so the new tree replaces it for every instance and for the
				// static reapplyTrigger; the lock taken is the one on the tree being replaced.
				this.ipTree = tempIPTree;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SleeException(e.getMessage());
		} finally {
			// Released on success and failure alike; a failure is rethrown as SleeException with
			// the same message.
			BaseContext.getDbAccessService().releaseResultSet(treeResult);
		}
	}

	public int getSubsystemID() {
		return this.subsystemID;
	}

	public boolean isSleeCheckPointing() {
		return this.isSleeCheckPointing;
	}

	/**
	 * Recreates a service instance from saved state data: the service is found by the data's
	 * service ID, the saved addresses and state data are reused, and createSub is false, so the
	 * context gets no subscriber profile.
	 */
	public ServiceInstanceInfo createService(ServiceStateData _serviceStateData)
			throws AddressNotSubscribedException, SleeException {

                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "createService(ServiceStateData)", "createService IN");
		ServiceInformation serviceInformation = null;

		synchronized (this.serviceInformationMap) {
			// Looked up under the map's lock; a missing entry throws. The entry's state is checked
			// later by createServiceInstanceInfo, which rejects anything but 2.
			serviceInformation = (ServiceInformation) this.serviceInformationMap
					.get(new Integer(_serviceStateData.getServiceID()));
			if (serviceInformation == null)
				throw new SleeException("Service not installed for the given Service ID");
		}

		ServiceInstanceInfo serviceInstanceInfo = this.createService(serviceInformation.serviceState,
				serviceInformation.servDesc, _serviceStateData.getInitialAddresses(), _serviceStateData, false);

                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "createService(ServiceStateData)", "createService OUT");
		return serviceInstanceInfo;
	}

	/** **************************** Private Methods ******************************** */
	private void createAndAssociateService(Event _event, EventRegInfo _eventRegInfo, boolean createSub)
			throws EntityAlreadyExistsException, AddressNotSubscribedException, SleeException {

		// Creates one service instance for an initial event and attaches it to an SEC: custom
		// events reuse or replace the SEC they carry, session events get the SEC already mapped to
		// the session or a new one, and for session events the session ID is then mapped to that
		// SEC.
		ServiceInformation serviceInformation = null;
		ServiceDescriptor serviceDescriptor = null;
                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "createAndAssociateService()", "createAndAssociateService called");
		synchronized (this.serviceInformationMap) {
			try {
				serviceInformation = (ServiceInformation) this.serviceInformationMap
						.get(new Integer(_eventRegInfo.serviceID));
			} catch (Exception e) {
				if(2>=TraceServiceImpl.getCurrentLevel())
				this.traceService.trace(2, 0, "DispatcherImpl", "createAndAssociateService()",
						"Service Information could not be retrieved :for given Event Type");
				throw new SleeException("Service not found for the given Event Type");
			}
			// An unknown service ID gives null from get rather than an exception, so this check is
			// what normally rejects it.
			if(serviceInformation == null) {
				if(2>=TraceServiceImpl.getCurrentLevel())
					this.traceService.trace(2, 0, "DispatcherImpl", "createAndAssociateService()",
						"Service Information could not be retrieved :for given Event Type");
				throw new SleeException("Service not found for the given Event Type");
			}
			serviceDescriptor = serviceInformation.servDesc;
		}

		// The instance is built before the SEC is chosen; addresses come from the event, and
		// createSub decides whether a subscriber profile is resolved.
		ServiceInstanceInfo serviceInstInfo = (ServiceInstanceInfo) this.createService(serviceInformation.serviceState,
				serviceDescriptor, _event.getAllAddresses(), null, createSub);

                Session session=null;
                String sessionId=null;                
                ServiceExecutionControllerImpl serviceExecutionController=null;
                int iIvrId = -1;
                if(_event.getEventID().isCustomEvent()) {
                    serviceExecutionController = (ServiceExecutionControllerImpl) ((CustomEvent)_event).getServiceExecutionController();
                    // With newSECRequired the carried SEC must exist; its IVR ID is copied onto a
                    // fresh SEC and a new session of the event's initial session type is opened.
                    // Only session type 2 is handled; any other type throws.
                    if(true == ((CustomEvent)_event).isNewSECRequired()) {
                        if(null == serviceExecutionController) {
                            traceService.trace(0, 0, "DispatcherImpl", "createAndAssociateService()",
                            " NewSECRequired flag is true in Custom Event. Peer SEC shouldn't be NULL Throwing the Exception.");
                            throw new SleeException(" NewSECRequired flag is true in Custom Event. Peer SEC shouldn't be NULL. Throwing the Exception.");
                        }
                        //in case of custom event if NewSECRequired is set to true then create new SEC
                        //with new Session and pass the same, keeping the IvrId of the peer SEC
                        iIvrId = serviceExecutionController.getIvrId();
                        int sessionType = ((CustomEvent)_event).getInitialSessionType();
                        traceService.trace(0, 0, "DispatcherImpl", "createAndAssociateService()" ," Jordan - Peer SEC is not null and NewSECRequired flag is true in Custom Event. "+
                                                                  " IVR_ID Obtained from Peer SEC ["+iIvrId+"]. Now Going to create new Session on RA = "+
                                                                  sessionType);
                                                                                                                                                
                        switch(sessionType) {
                            case 2:
                                                serviceExecutionController = new ServiceExecutionControllerImpl();
                                                serviceExecutionController.setIvrId(iIvrId);
                                                // The session ID and session come from the CCM
                                                // proxy, bound to the new SEC; the event is then
                                                // updated to carry both, so handleEvent's later SEC
                                                // lookup, which reads getServiceExecutionController
                                                // from the custom event, uses the new SEC instead of
                                                // the peer.
                                                sessionId = SleeInternalContext.getCCMProxy().createSessionId();    
                                                session = SleeInternalContext.getCCMProxy().createSession(sessionId, serviceExecutionController);
                                                ((CustomEvent)_event).setServiceExecutionController(serviceExecutionController);
                                                ((CustomEvent)_event).setInitialSession(session);
                                                traceService.trace(0, 0, "DispatcherImpl", "createAndAssociateService()",
                                                                  " Peer SEC is not null and NewSECRequired flag is true in Custom Event. "+
                                                                  " New SEC and New Session on CCMPRA is created and put in new SEC.");

                                                traceService.trace(0, 0, "DispatcherImpl", "createAndAssociateService()",
                                                                  " Jordan - New JccCall created and IVR_ID for the New Call set to ["+serviceExecutionController.getIvrId()+"]");
                                                break;

                            default:            traceService.trace(0, 0, "DispatcherImpl", "createAndAssociateService()",
                                                        " Wrong Session/Resource Adaptor Type : "+sessionType+" Throwing the Exception.");
                                                throw new SleeException("Peer SEC is not null and newSECRequired flag is true, But wrong Session/RA Type in Custom Event.");
                        }
                    }
                    else {
                        // Without newSECRequired the service joins the carried SEC, so several
                        // services can share one SEC.
                        if(null == serviceExecutionController) {
                            traceService.trace(0, 0, "DispatcherImpl", "createAndAssociateService()",
                            " NewSECRequired flag is false and also Peer SEC is null in Custom Event. Throwing the Exception.");
                            throw new SleeException(" NewSECRequired flag is false and also Peer SEC is null in Custom Event. Throwing the Exception.");
                        }
                        //use only same SEC and do nothing.
                        traceService.trace(0, 0, "DispatcherImpl", "createAndAssociateService()",
                        " NewSECRequired flag is false and Peer SEC is not null in Custom Event. "+
                        "So using the existing SEC.");                     
                    }
                }
                else {
                    // Returns the SEC already mapped to this session if there is one, otherwise a
                    // new SEC holding the session; the mapping is added at the end of this method.
                    serviceExecutionController = this.createServiceExecutionController(((SessionEvent) _event).getSession());
                }
                
		if(-1 >= TraceServiceImpl.getCurrentLevel())
			System.out.println("Just before Calling setServiceExecutionController on the NewService");

		// Service and SEC are linked both ways: the instance gets its SEC, and the SEC records the
		// instance with its info.
		NewService newService = (NewService) serviceInstInfo.servInstRef;
		newService.setServiceExecutionController(serviceExecutionController);

		serviceExecutionController.addService(serviceInstInfo.servInstRef, serviceInstInfo);

                // Map the initial session of a session event to its SEC.
                if(!_event.getEventID().isCustomEvent()) { 
                    // Custom events are never mapped here, even when a new session was created for
                    // them above.
                    this.serviceExecutionControllerInstanceMap.put(((SessionEvent) _event).getSession().getSessionID(),
                                      serviceExecutionController);
                }
	}

	/**
	 * Builds the service context from the service profile in the jar, an optional subscriber
	 * profile, and state data that is either fresh, holding the initial addresses, or the saved
	 * data passed in.
	 */
	private ServiceInstanceInfo createService(int _serviceState, ServiceDescriptor _serviceDescriptor,
			Address[] _addressArr, ServiceStateData _serviceStateData, boolean createSub)
			throws AddressNotSubscribedException, SleeException {
		if(0>=TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0, "DispatcherImpl", "createService()", "createService called");
		SubscriberProfile subscriberProfile = null;
		// the service state keeps the addresses as the call gave them (the subscriber lookup may rewrite the
		// target and called numbers): a checkpointed call finds its subscriber again from them on the standby
		Address[] initialAddresses = _addressArr;
		if (true == createSub) {
			// Each Address is rebuilt field by field, so setAddress calls made by
			// createSubscriberProfile on the originals do not reach these copies. When createSub
			// is false there is no copy and no lookup, and the event's own array is stored.
			initialAddresses = new Address[_addressArr.length];
			for (int i = 0; i < _addressArr.length; i++) {
				initialAddresses[i] = new Address(_addressArr[i].getTypeOfAddress(), _addressArr[i].getNatureOfAddress(),
						_addressArr[i].getAddress(), _addressArr[i].getBgid(), _addressArr[i].getBgtype(), _addressArr[i].getDisplayName());
				initialAddresses[i].setAddressType(_addressArr[i].getAddressType());
				initialAddresses[i].setAddressCategory(_addressArr[i].getAddressCategory());
			}
			subscriberProfile = this.createSubscriberProfile(_addressArr, _serviceDescriptor);
		}
		ServiceContextImpl serviceContext = new ServiceContextImpl(_serviceDescriptor,
				_serviceDescriptor.getServiceJar().getServiceProfile(), subscriberProfile);

		// Null means a new instance, which gets fresh state data with the initial addresses.
		// Non-null comes from createService(ServiceStateData) and is used unchanged, so the
		// addresses passed alongside are not stored again.
		if (_serviceStateData == null) {
			serviceContext.serviceStateData = _serviceDescriptor.getServiceJar().createServiceStateData();
			serviceContext.serviceStateData.setInitialAddresses(initialAddresses);
		} else {
			serviceContext.serviceStateData = _serviceStateData;
		}

		ServiceInstanceInfo serviceInstInfo = this.createServiceInstanceInfo(_serviceState, _serviceDescriptor,
				serviceContext);
		return serviceInstInfo;
	}

	/**
	 * Resolves the subscriber for a service from call addresses, trying in order the subscription
	 * manager with the trigger addresses, an IPTree prefix match on the target number, and a
	 * subscriber-0 profile for the one configured service ID; otherwise it throws
	 * AddressNotSubscribedException. It may rewrite calling, called and target numbers inside the
	 * passed array.
	 */
	private SubscriberProfile createSubscriberProfile(Address[] addressArr, ServiceDescriptor _serviceDescriptor)
			throws AddressNotSubscribedException {

                if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 0, "DispatcherImpl", "createSubscriberProfile()", "createSubscriberProfile called");

		if ((addressArr == null) || (addressArr.length <= 0)) {
			if(2>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(2, 0, "DispatcherImpl", "createSubscriberProfile()",
					"No Addresses found in the Event Object");
			throw new AddressNotSubscribedException(" No Addresses found in Event Object");
		}

		// Each trigger criterion is an address type compared with getAddressType; the partial
		// criterion at the same index is read alongside it, so the partial array must be at least
		// as long as this one.
		int[] triggerCriteria = _serviceDescriptor.getTriggerCriterion();

		// The triggerCriteria needs to be tested for null, else ...
		if ((triggerCriteria == null) || (triggerCriteria.length <= 0)) {
			if(2>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(2, 0, "DispatcherImpl", "createSubscriberProfile()",
					"Triggering Criterion not found in the ServiceDescriptor");
			throw new AddressNotSubscribedException(
					" Triggering Criteria not found in " + "Service Descriptor");
		}

		// The triggerCriteria and addressArr var should be present
		Address targetAddr = null;
		Address callingPartyAddr = null;
		Address calledPartyAddr = null;

		// Get the target Address (4), calling party (0) and called party (1) address
		for (int i = 0; i < addressArr.length; i++) {
			// If several addresses share a type, the last one in the array wins.
			if (addressArr[i].getAddressType() == 4) {
				targetAddr = addressArr[i];
			} else if (addressArr[i].getAddressType() == 0) {
				callingPartyAddr = addressArr[i];
			} else if (addressArr[i].getAddressType() == 1) {
				calledPartyAddr = addressArr[i];
			}
		}

		if ((targetAddr == null) && (0 >= TraceServiceImpl.getCurrentLevel()))
                        traceService.trace(0, 0, "DispatcherImpl", "createSubscriberProfile()", "targetAddress String is NULL");
		if ((callingPartyAddr == null) && (0 >= TraceServiceImpl.getCurrentLevel()))
			traceService.trace(0, 0, "DispatcherImpl", "createSubscriberProfile()", "callingPartyAddr String is NULL");
		if ((calledPartyAddr == null) && (0 >= TraceServiceImpl.getCurrentLevel()))
			traceService.trace(0, 0, "DispatcherImpl", "createSubscriberProfile()", "calledPartyAddr String is NULL");

		// Pre-process the CLI or the target number depending on the configured pattern.
		if (DigitAnalyzer.getPrePostProcPattern().equalsIgnoreCase("USA")) {
			// The analyzer's pattern chooses the rewrite. Under "USA", which needs a non-empty
			// calling number and a target, the calling number becomes preProcessCliJ's result.
			// Patterns other than "USA" and "DT" rewrite nothing, and a null or empty result
			// always leaves the address unchanged.
			if ((callingPartyAddr != null) && (targetAddr != null)
					&& (callingPartyAddr.getAddress() != null) && (targetAddr.getAddress() != null)
					&& (callingPartyAddr.getAddress().length() != 0)) {
                                if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 0, "DispatcherImpl", "createSubscriberProfile()",
						"Calling digitAnalyzer.preProcessCliJ for cli: " + callingPartyAddr.getAddress());
				String cli = DispatcherImpl.digitAnalyzer.preProcessCliJ(callingPartyAddr.getAddress(),
						targetAddr.getAddress());
                                if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 0, "DispatcherImpl", "createSubscriberProfile()",
						"After digitAnalyzer.preProcessCliJ for cli: " + cli);
				if ((null == cli) || (0 == cli.length()))
					;
				else {
					callingPartyAddr.setAddress(cli);
				}
			} else {
                                if(2>=TraceServiceImpl.getCurrentLevel()) traceService.trace(2, 0, "DispatcherImpl", "createSubscriberProfile()",
						"NULL Cli received.");
			}

		} else if (DigitAnalyzer.getPrePostProcPattern().equalsIgnoreCase("DT")) {
			// Under "DT" both numbers must be non-empty; preProcessTargetJ's result replaces the
			// target and, when present, the called number.
			if ((callingPartyAddr != null) && (targetAddr != null)
					&& (callingPartyAddr.getAddress() != null) && (callingPartyAddr.getAddress().length() != 0)
					&& (targetAddr.getAddress() != null) && (targetAddr.getAddress().length() != 0)) {
                                if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 0, "DispatcherImpl", "createSubscriberProfile()",
						"Calling digitAnalyzer.preProcessTargetJ for cli: " + callingPartyAddr.getAddress()
								+ " target:" + targetAddr.getAddress());
				String target = DispatcherImpl.digitAnalyzer.preProcessTargetJ(callingPartyAddr.getAddress(),
						targetAddr.getAddress());
				if ((null == target) || (0 == target.length()))
					;
				else {
					if (calledPartyAddr != null)
						calledPartyAddr.setAddress(target);
					targetAddr.setAddress(target);
				}
			} else {
				if (2 >= TraceServiceImpl.getCurrentLevel())
					traceService.trace(2, 0, "DispatcherImpl", "createSubscriberProfile()", "NULL Cli or targert received.");
			}
		}

		// Arrive at what triggering criteria is needed and populate the
		// formal parameters
		int[] partialTriggerCriteriaTMP = _serviceDescriptor.getPartialTriggerCriterion();
		// Both arrays always hold MAX_TRIG_LEN, 4, entries, filled from slot 0 in address-array
		// order, so the total matches must not exceed 4. Example: addresses of types 0, 1 and 4
		// with criteria {4, 0} and partial values {a, b} give slot 0 = calling number with b, slot
		// 1 = target with a, and slots 2 and 3 as filler.
		int[] partialTriggerCriteriaArray = new int[MAX_TRIG_LEN];
		String[] addressArray = new String[MAX_TRIG_LEN];
		int count = 0; // Address count

		for (int i = 0; i < addressArr.length; i++) {
			for (int j = 0; j < triggerCriteria.length; j++) {

				if (addressArr[i].getAddressType() == triggerCriteria[j]) {
					addressArray[count] = addressArr[i].getAddress();
					partialTriggerCriteriaArray[count] = partialTriggerCriteriaTMP[j];
					count++;
				}
			}
		}

		// fill the unused slots with empty addresses to be ignored
		for (int i = count; i < MAX_TRIG_LEN; i++) {
			// Unused slots get emptyStr with partial value 1.
			addressArray[i] = this.emptyStr;
			partialTriggerCriteriaArray[i] = 1;
		}

		SubscriberProfile subscriberProfile = null;

		try {
			// Exceptions from the subscription manager are traced and treated like a null result,
			// so the fallbacks below still run.
			subscriberProfile = this.subscriptionManager.getSubscriberProfile(addressArray, partialTriggerCriteriaArray,
					_serviceDescriptor.getServiceId());
		} catch (Exception e) {
			if(2>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(2, -1, "DispatcherImpl", "createSubscriberProfile()",
					"Exception in Subscription Manager getSubscriber Profile," + "Exception =" + e.getMessage());
		}

		if (subscriberProfile == null) {

			// The prefix fallback needs target, calling and called addresses. The tree record must
			// carry the same actual service ID, version removed by VersionTranslator; the
			// subscriber is then loaded by the record's ID, and target and called numbers become
			// the record's getPn value.
			if ((targetAddr != null) && (callingPartyAddr != null) && (calledPartyAddr != null)) {
				DataRecord dr = ipTree.stripPatternFromNumber(targetAddr.getAddress());
				if (dr != null && dr.getServiceId() == VersionTranslator.getActualServiceID(_serviceDescriptor.getServiceId())) {
					try {
                                                if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 0, "DispatcherImpl", "Tree Pattern found", "treeQuery");
						subscriberProfile = SleeInternalContext.getSubscriptionManager().getSubscriberProfile(
								new Subscriber(Integer.parseInt(dr.getSubscriberId()), " "), _serviceDescriptor.getServiceId());
						// Addresses are rewritten only after the profile lookup succeeded, since
						// an exception there skips these lines.
						targetAddr.setAddress(dr.getPn());
						calledPartyAddr.setAddress(dr.getPn());

						if(0>=TraceServiceImpl.getCurrentLevel())
						traceService.trace(0, 0, "DispatcherImpl", "Created SubsProf & ch. addresses", "treeQuery");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (subscriberProfile != null) {
				return subscriberProfile;
			}

			// SERVICE_REQ_NO_SUBS_TRIGGER may name one service ID that runs without a real
			// subscriber, and for it the subscriber-0 profile is fetched. Example: "42" with
			// service ID 42 gets that profile; "42,43" is traced as unsupported; a non-numeric
			// value leaves givenServiceId at -1.
			String serviceIDsWithNoSubsTrtmnt = (String) SleeInternalContext.getConfigRepository()
					.getValue(ParameterName.SERVICE_REQ_NO_SUBS_TRIGGER);
                        if(0>=TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0, "DispatcherImpl", "createSubscriberProfile()",
					"Services with No SubscriberProfile traetment are " + serviceIDsWithNoSubsTrtmnt);

			if (serviceIDsWithNoSubsTrtmnt != null) {
				int givenServiceId = -1;
				if (serviceIDsWithNoSubsTrtmnt.indexOf(',') == -1) {
					try {
						givenServiceId = Integer.parseInt(serviceIDsWithNoSubsTrtmnt);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(0>=TraceServiceImpl.getCurrentLevel())
					this.traceService.trace(0, 0, "DispatcherImpl", "createSubscriberProfile()",
							"Service ID retrieved with No SubscriberProfile traetment is " + givenServiceId);
					if (givenServiceId == _serviceDescriptor.getServiceId()) {
						if(0>=TraceServiceImpl.getCurrentLevel())
						this.traceService.trace(0, 0, "DispatcherImpl", "createSubscriberProfile()",
								"Creating a dummy subscriberprofile for service " + givenServiceId);
						try {
							subscriberProfile = SleeInternalContext.getSubscriptionManager()
									.getSubscriberProfile(new Subscriber(0, " "), _serviceDescriptor.getServiceId());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else {
					this.traceService.trace(5, 0, "DispatcherImpl", "createSubscriberProfile()",
							"More than one services specified in env. Not supported. "
									+ serviceIDsWithNoSubsTrtmnt);
				}
			}

			if (subscriberProfile != null) {
				return subscriberProfile;
			}

			if(2>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(2, 0, "DispatcherImpl", "createSubscriberProfile()",
					"getSubscriberProfile returns null");
			// Reached only when every fallback above produced no profile.
			throw new AddressNotSubscribedException("Subscriber not subscribed for the Given Service");
		}

		return subscriberProfile;
	}

	/**
	 * Only services in state 2 get instances. Architecture "resourceframework" uses
	 * createNewServiceInstance with NewService.setContext and records 1, 1 in the info; any other
	 * architecture uses createServiceInstance with Service.setContext and records 1, 2. A null
	 * instance from the jar throws SleeException.
	 */
	private ServiceInstanceInfo createServiceInstanceInfo(int _serviceState, ServiceDescriptor _serviceDescriptor,
			ServiceContext _serviceContext) throws SleeException{
		if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "createServiceInstanceInfo()",
				"createServiceInstanceInfo called");

		// service state 2 means the service is active
		if (_serviceState != 2) {
			if(5>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(5, 0, "DispatcherImpl", "createServiceInstanceInfo()",
					"Service not ACTIVE to perform Event Handling:" + "Service ID = "
							+ _serviceDescriptor.getServiceId());
			throw new SleeException("Service not ACTIVE to perform Event Handling");
		}

		Object service = null;
		ServiceInstanceInfo serviceInstInfo = null;
		if (_serviceDescriptor.getSleeArchitectureType().equals("resourceframework")) {
			service = _serviceDescriptor.getServiceJar().createNewServiceInstance();
			if (service == null) {
				if(2>=TraceServiceImpl.getCurrentLevel())
				this.traceService.trace(2, 0, "DispatcherImpl", "createServiceInstanceInfo()",
						"New Service Instance Returned is null by Service Descriptor");
				throw new SleeException("New Service Instance Returned is null by Service Descriptor");
			}

			((NewService) service).setContext(_serviceContext); // NEW SERVICE

			serviceInstInfo = new ServiceInstanceInfo(_serviceDescriptor.getServiceId(),
					1, 1, service, _serviceContext);
		} else {
			service = _serviceDescriptor.getServiceJar().createServiceInstance();
			if (service == null) {
				if(2>=TraceServiceImpl.getCurrentLevel())
				this.traceService.trace(2, 0, "DispatcherImpl", "createServiceInstanceInfo()",
						"Service Instance Returned is null by Service Descriptor");
				throw new SleeException("Service Instance Returned is null by Service Descriptor");
			}

			((Service) service).setContext(_serviceContext);

			serviceInstInfo = new ServiceInstanceInfo(_serviceDescriptor.getServiceId(),
					1, 2, service, _serviceContext);
		}
		return serviceInstInfo;

	}

	/**
	 * The new SEC is not put in the routing map here; createAndAssociateService adds that mapping
	 * after attaching the service. A failing addSession becomes SleeException.
	 */
	private ServiceExecutionControllerImpl createServiceExecutionController(Session _session) throws SleeException{
                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "createServiceExecutionController()",
				"createServiceExecutionController called");

		ServiceExecutionControllerImpl serviceExecutionController = null;

		serviceExecutionController = (ServiceExecutionControllerImpl) this.serviceExecutionControllerInstanceMap
				.get(_session.getSessionID());

		if (serviceExecutionController != null) {
			if(0>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(0, 0, "DispatcherImpl", "createServiceExecutionController()",
					"ServiceExecutionController exists for the given Session ,so returning the same");
			return serviceExecutionController;
		} else {
			serviceExecutionController = new ServiceExecutionControllerImpl();
			try {
				serviceExecutionController.addSession(_session);
			} catch (Exception e) {
				if(5>=TraceServiceImpl.getCurrentLevel())
				this.traceService.trace(5, -1, "DispatcherImpl", "createServiceExecutionController()",
						"Exception in Associating Session with ServiceExecutionController,Exception =" + e.getMessage());
				throw new SleeException("ServiceExecutionController could not be created");
			}
		}

		return serviceExecutionController;
	}

	/**
	 * Returns a service execution controller corresponding to the session id.
         * throws ServiceExecutionControllerNotFound Exception if not found.
	 *
	 */
	public ServiceExecutionControllerImpl getServiceExecutionController(String _sessionID) throws ServiceExecutionControllerNotFoundException {
		// Pure lookup in the session-ID map that throws
		// ServiceExecutionControllerNotFoundException on a miss instead of returning null; a null
		// ID makes Hashtable.get throw NullPointerException.
		if(0>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(0, 0, "DispatcherImpl", "getServiceExecutionController()",
					"getServiceExecutionController called for " + _sessionID);

		ServiceExecutionControllerImpl serviceExecutionController = (ServiceExecutionControllerImpl) this.serviceExecutionControllerInstanceMap
				.get(_sessionID);

		if (serviceExecutionController != null) {
			if(0>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(0, 0, "DispatcherImpl", "getServiceExecutionController()",
					"ServiceExecutionController exists for the given Session ,so returning the same");
			return serviceExecutionController;
			
		} else {
			throw new ServiceExecutionControllerNotFoundException("ServiceExecutionController not found for "+_sessionID);
                }

	}

	/**
	 * Groups EventRegMgr's changes by resource adaptor, then gives each adaptor of that type one
	 * registerEventRegInfo call with all additions and one deregisterEventRegInfo call with all
	 * removals. Custom events are skipped.
	 */
	private void registerEventRegInfoWithResourceAdaptors(ArrayList eventProcArray) {
		if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "registerEventRegInfoWithResourceAdaptors()",
				"registerEventRegInfoWithResourceAdaptors Called for " + eventProcArray.size() + " events");
		// Create a HashMap with ResourceAdaptorID as key.....
		// The Value would be a struct consisting of an array of resourceAdaptors, one
		// array
		// of ResourceAdaptorEventRegInfo and one array of ResourceAdaptorEventDeregInfo
		HashMap resourceAdaptorEventRegMap = new HashMap();
		Object tempArr[];
		if ((eventProcArray != null) && (eventProcArray.size() > 0)) {
			for (int i = 0; i < eventProcArray.size(); i++) {
				EventProcInfo eventProcInfo = (EventProcInfo) eventProcArray.get(i);

				if (EventID.isCustomEvent(eventProcInfo.eventHashValue)) {
					if(0>=TraceServiceImpl.getCurrentLevel())
					this.traceService.trace(0, 0, "DispatcherImpl", "registerEventRegInfoWithResourceAdaptors()",
							"skipping a custom event with hashValue = " + eventProcInfo.eventHashValue);
					continue;
				}

				SessionEventID eventID = new SessionEventID(eventProcInfo.eventHashValue);
				ResourceAdaptorID resourceAdaptorID = eventID.getResourceAdaptorID();

				Integer raIntObj = null;

				ResourceAdaptorEventRegDeregStruct value;
				// The loop body runs at most once; the loop lets a failed adaptor lookup break out
				// and skip this event. No row is stored in that case, so the next event for the
				// same adaptor repeats the lookup.
				while (true) {

					// Rows are keyed by the adaptor ID's hash value, so events with the same hash
					// share one row and one adaptor lookup.
					raIntObj = (Integer) new Integer(resourceAdaptorID.getResourceAdaptorHashValue());

					if (resourceAdaptorEventRegMap.containsKey(raIntObj) == false) {

						// case 1 : New ResourceAdaptor encountered in eventProcInfo
						value = new ResourceAdaptorEventRegDeregStruct();
						try {
							value.resourceAdaptorArr = ((ResourceAdaptorManagerImpl) SleeContext.getResourceAdaptorManager())
									.getResourceAdaptorsByType(resourceAdaptorID.getResourceAdaptorType(),
											resourceAdaptorID.getResourceAdaptorMajorVersion(),
											resourceAdaptorID.getResourceAdaptorMinorVersion());
						} catch (Exception e) {

							e.printStackTrace();
							break;
						}
						value.regEventArrayList = new ArrayList();
						value.deregEventArrayList = new ArrayList();
						resourceAdaptorEventRegMap.put(raIntObj, value);
						if(0>=TraceServiceImpl.getCurrentLevel())
						this.traceService.trace(0, 0, "DispatcherImpl", "registerEventRegInfoWithResourceAdaptors()",
								"Added a row for ResourceAdaptorID with hashvalue: " + resourceAdaptorID.hashCode()
										+ " in hash map");

					}

					// case 2 : ResourceAdaptor already in the map. Only EventReg/DeregInfo to be
					// added
					if (eventProcInfo.registerEvent == true) {
						boolean isBlocking;
						// event processing type 1 is blocking
						if (eventProcInfo.eventProc == 1) {
							isBlocking = true;
						} else {
							isBlocking = false;
						}
						ResourceAdaptorEventRegInfo resourceAdaptorEventRegInfo = new ResourceAdaptorEventRegInfo(
								eventID.getEventType(), isBlocking, eventProcInfo.initEvent);

						((ResourceAdaptorEventRegDeregStruct) resourceAdaptorEventRegMap.get(raIntObj)).regEventArrayList
								.add(resourceAdaptorEventRegInfo);
					} else {
						ResourceAdaptorEventDeregInfo resourceAdaptorEventDeregInfo = new ResourceAdaptorEventDeregInfo(
								eventID.getEventType());
						((ResourceAdaptorEventRegDeregStruct) resourceAdaptorEventRegMap.get(raIntObj)).deregEventArrayList
								.add(resourceAdaptorEventDeregInfo);
					}
					break;
				}
			}

			// Example: three events, a register and a deregister for adaptor A and a register for
			// adaptor B, give two rows; each adaptor of A receives a one-element register array
			// and a one-element deregister array, and each adaptor of B only a register array.
			tempArr = resourceAdaptorEventRegMap.keySet().toArray();
			Integer raIdArr[] = new Integer[tempArr.length];

			for (int j = 0; j < tempArr.length; j++) {
				raIdArr[j] = (Integer) tempArr[j];
			}
			if(0>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(0, 0, "DispatcherImpl", "registerEventRegInfoWithResourceAdaptors()",
					"No of rows in HashTable = " + tempArr.length + " and no. of RA-ID's in raIdArra = "
							+ raIdArr.length);
			for (int j = 0; j < raIdArr.length; j++) {

				ResourceAdaptorEventRegInfo regArr[];
				ResourceAdaptorEventDeregInfo deregArr[];

				ResourceAdaptorSLEEInterface raArr[] = ((ResourceAdaptorEventRegDeregStruct) resourceAdaptorEventRegMap
						.get(raIdArr[j])).resourceAdaptorArr;
				tempArr = ((ResourceAdaptorEventRegDeregStruct) resourceAdaptorEventRegMap.get(raIdArr[j])).regEventArrayList
										 .toArray();
                                if(0>=TraceServiceImpl.getCurrentLevel())
				this.traceService.trace(0, 0, "DispatcherImpl", "registerEventRegInfoWithResourceAdaptors()",
										"For RegMap No of RAs = " + raArr.length + " and tempArr of sz = " + tempArr.length
												+ " for RAID = " + raIdArr[j]);

				regArr = new ResourceAdaptorEventRegInfo[tempArr.length];
				for (int k = 0; k < tempArr.length; k++) {
					regArr[k] = (ResourceAdaptorEventRegInfo) tempArr[k];
				}
				tempArr = ((ResourceAdaptorEventRegDeregStruct) resourceAdaptorEventRegMap.get(raIdArr[j])).deregEventArrayList
										 .toArray();
                                if(0>=TraceServiceImpl.getCurrentLevel())
				this.traceService.trace(0, 0, "DispatcherImpl", "registerEventRegInfoWithResourceAdaptors()",
										"For DeRegMap No of RAs = " + raArr.length + " and tempArr of sz = " + tempArr.length
												+ " for RAID = " + raIdArr[j]);

				deregArr = new ResourceAdaptorEventDeregInfo[tempArr.length];
				for (int k = 0; k < tempArr.length; k++) {
					deregArr[k] = (ResourceAdaptorEventDeregInfo) tempArr[k];
				}
				if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "registerEventRegInfoWithResourceAdaptors()",
						"No of ResourceAdaptor's: " + raArr.length + " RegnEvts: "
								+ regArr.length + " DeregnEvts: " + deregArr.length + "in this row of HashTable");

				// Empty arrays are never sent, and a row with no adaptors sends nothing.
				if (regArr.length > 0) {
					if ((raArr != null) && (raArr.length > 0)) {

						for (int k = 0; k < raArr.length; k++)
							raArr[k].registerEventRegInfo(regArr);
					}
				}
				if (deregArr.length > 0) {
					if ((raArr != null) && (raArr.length > 0)) {
						for (int k = 0; k < raArr.length; k++) {
							raArr[k].deregisterEventRegInfo(deregArr);
						}
					}
				}
			}
		}
		if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "registerEventRegInfoWithResourceAdaptors()", "DONE");
	}

	/**
	 * Drains the SEC's queue on the calling thread until hasEvent is false. For session events the
	 * session is told whether each event was handled; a failing dequeue leaves event null, which
	 * is skipped, and the loop checks hasEvent again.
	 */
	private void handlePendingEvents(ServiceExecutionControllerImpl _serviceExecutionController) {
                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "handlePendingEvents()", "handlePendingEvents IN");
		while (_serviceExecutionController.hasEvent()) {
			Event event = null;
			try {
                                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "handlePendingEvents()", "dequinuing from ServiceExecutionController");
				event = _serviceExecutionController.dequeue();
			} catch (Exception e) {
                                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "handlePendingEvents()",
						"Exception in Event dequeue from " + "ServiceExecutionController,Exception =" + e.getMessage());
				e.printStackTrace();
			}

			try {
				if (event != null) {
                                        if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "handlePendingEvents()",
							"Just before Calling processEvent on ServiceExecutionController");
					// Goes straight to processEvent without the synchronous gate, so queued events
					// never wait in isProcessEventAllowed.
					_serviceExecutionController.processEvent(event);
                                        if(!event.getEventID().isCustomEvent()) 
                                            ((SessionEvent) event).getSession().asyncEventHandled((SessionEvent) event);
				}
			} catch (Exception e) {
                            if(!event.getEventID().isCustomEvent())
				((SessionEvent) event).getSession().asyncEventNotHandled((SessionEvent) event);
			}

		}
                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "handlePendingEvents()", "handlePendingEvents OUT");
	}

	public DigitAnalyzer getDigitAnalyzer() {
		return this.digitAnalyzer;
	}

	/**
	 * Works like handleEvent, for an event chained on a known SEC: initial-event registrations
	 * create services without subscriber lookup, then processEvent(event, true) runs on the given
	 * SEC outside the synchronous gate. Queued events are not drained here.
	 */
	public void handleChainedEvent(ServiceExecutionControllerImpl serviceExecutionController, Event event)
			throws AddressNotSubscribedException, SleeException {

		if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "handleChainedEvent()", "Entering handle Event");

		// Check if the dispatcher is in RUNNING state.
		if (this.dispatcherState != 1) {
			throw new SleeException("Dispatcher not in State : Running");
		}

		if (event == null)
			throw new SleeException("Event Passed is null");

		// Unlike handleEvent there is no named-service form and no early exit for completed calls.
		ArrayList eventRegArr = this.eventRegMgr.getInterestedServiceIDs(event.getEventID().getEventHashValue());
		if ((eventRegArr != null) && (eventRegArr.size() > 0)) {
			if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "handleChainedEvent()",
					"Number of Interested ServiceIDs =" + eventRegArr.size());

			Iterator eventRegArrIter = eventRegArr.iterator();
			while (eventRegArrIter.hasNext()) {
				EventRegInfo eventRegInfo = (EventRegInfo) eventRegArrIter.next();
				try {
					if (eventRegInfo.isInitEvent == true) {

						Session _session = ((SessionEvent) event).getSession();
						if (_session.getSessionType() == 2) {
							JccCallImpl call = (JccCallImpl) _session;
							if (4 >= TraceServiceImpl.getCurrentLevel())
								traceService.trace(4, 0, "DispatcherImpl", "handleEvent()",
										"Creating the service instance on an initial event."
												+ " The event type is a JCC Event."
												+ " The number of services interested in this event are " + eventRegArr.size()
												+ " :callId=" + call.getCallId());
							if (call.isTraceTestCall()) {
								traceService.reportCallHistoryInfo(call.getCallId(),
										"SLEE:Creating the service instance on an initial event"
												+ " The event type is a JCC Event."
												+ " The number of services interested in this event are "
												+ eventRegArr.size(),
										call.getCriteriaId(), call.getTraceCallFlag());

							}
						}

						this.createAndAssociateService(event, eventRegInfo, false);

					}
				} catch (SleeException e) {
					if(5>=TraceServiceImpl.getCurrentLevel())
					this.traceService.trace(5, -1, "DispatcherImpl", "handleChainedEvent()",
							"Exception Encountered in creating Service ,Exception =" + e.getMessage());
				}
			}
			serviceExecutionController.processEvent(event, true);

		} else {
			throw new SleeException("No Service Registered for the Given Event");
		}
        }


        /**
         * This method is used to check the high level trigger condition on the string based target number.
         *
         * @Return String[]
         *                [0] - target party subscriber id
         *                [1] - target party telephone number
         *                [2] - flag to indicate whether trigger pattern found or not
         */

        public static String[] reapplyTrigger(JccCall callObj, String targetAddress, String currSubsId, ServiceDescriptor serviceDescriptor) {
            // Re-resolves the subscriber for a new target number during a call. An IPTree prefix
            // match gives the record's subscriber and number; otherwise a database lookup on the
            // plain target gives the subscriber and keeps the target. Index 2 is "false" on both
            // paths, and null is returned when the call or its connection 0 is missing, nothing is
            // found, or anything throws.
            if (0>=TraceServiceImpl.getCurrentLevel()) {
                BaseContext.getTraceService().trace(0, 0, "DispatcherImpl", "reapplyTrigger()",
                        "Target = " + targetAddress + ": current subsId = " + currSubsId);
            }

            String retValue[] = new String[3];

            if (null == callObj ) {
                if (5 >= TraceServiceImpl.getCurrentLevel()) {
                    BaseContext.getTraceService().trace(5, 0, "DispatcherImpl", "reapplyTrigger()", "Null CallObject");
                }
                return null;
            }
            
            callObj.getCallId();
            JccConnection connObj = null;
            
            try {
                connObj = (JccConnection) callObj.getConnection(0);
            } catch (bpInvalidConnectionIdException ice) {
                if (5 >= TraceServiceImpl.getCurrentLevel()) {
                        BaseContext.getTraceService().trace(5, 0, "DispatcherImpl", "reapplyTrigger()", "bpInvalidConnectionIdException: " + ice.getMessage()
                           + ", conn id = " + 0);
                }
                return null;
            }
            if (null == connObj ) {
                if (5 >= TraceServiceImpl.getCurrentLevel()) {
                        BaseContext.getTraceService().trace(5, 0, "DispatcherImpl", "reapplyTrigger()", "null connection object, conn id = " + 0);
                }
                return null;
            }
            
            // First check whether the target matches a pattern in the in-memory tree
            DataRecord dr= ipTree.stripPatternFromNumber(targetAddress);

            // ipTree is the static tree, so this works without an instance but needs initialize to
            // have loaded it first.
            if (dr != null) {
                if (0>=TraceServiceImpl.getCurrentLevel()) {
                    BaseContext.getTraceService().trace(0, 0, "DispatcherImpl", "Tree Pattern found in reapply", "treeQuery");
                }
                retValue[0] = dr.getSubscriberId();
                retValue[1] = dr.getPn();
                retValue[2] = "false";
                
                if (0>=TraceServiceImpl.getCurrentLevel()) {
                    BaseContext.getTraceService().trace(0, 0, "DispatcherImpl", "reapplyTrigger()",
                            "Subscriber found " + dr.getSubscriberId() + "::" + retValue[1]);
                }
                return retValue;
            } else {

                try {
                    // No pattern matched, so look the subscriber up in the database.
                    String addressArray[] = new String[4];
                    // Same four-slot layout as createSubscriberProfile with only the target
                    // filled; element 1 of the returned array is read as the Subscriber.
                    addressArray[0] = targetAddress;
                    addressArray[1] = emptyStr; // Empty String is Taken
                    addressArray[2] = emptyStr; // Empty String is Taken
                    addressArray[3] = emptyStr; // Empty String is Taken

                    Object retVal[] = BaseContext.getDbAccessService().callGetSubsProfile(addressArray, serviceDescriptor.getServiceId());
                    if (retVal == null) {
                        return null;
                    }

                    retValue[0] = String.valueOf(((Subscriber)retVal[1]).getID());
                    retValue[1] = targetAddress;
                    retValue[2] = "false";
                    return retValue;

                } catch (Exception e) {
                    e.printStackTrace();
                    BaseContext.getTraceService().trace(5, 0, "DispatcherImpl", "reapplyTrigger()", "Exception = "+e.getMessage());
                    return null;
                }
                
            }
        }
        
	/**
	 * Counts live instances and keeps highWaterMarkReached with hysteresis: it is set when the
	 * count passes highWaterMark percent of the maximum minus one and cleared below lowWaterMark
	 * percent. With 100 and 90 and a maximum of 100, it sets at 100 instances and clears at 89.
	 */
	public void incrementServiceInstanceCount() {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0, "DispatcherImpl", "incrementServiceInstanceCount()", " IN");
		this.numberOfServiceInstances++;

		// No check when the count has just become 1; with a maximum of 1 the threshold works out
		// to 0, so the flag is only set at the second instance.
		if (this.numberOfServiceInstances != 1) {
			if (!this.highWaterMarkReached && this.numberOfServiceInstances > ((this.highWaterMark * this.maxNumOfServInstances / 100) - 1))
				this.highWaterMarkReached = true;
		}
		try {
			// Usage counter and MFW event parameter each go up by one per instance; only
			// EntityNotFoundException is caught here.
			this.usageService.increment(SleeDescriptor.SLEE_SERVICE_ID,
					ParameterName.PR_SLEE_SERVICE_INSTANCE_COUNT, 1L);
                        // This is a peg, so value 1 is passed.
			BaseContext.getMfwInterface().incrementEventParam("SLEE",
					"Number of Service Instances", "Number of Service Instances", 1);
		} catch (EntityNotFoundException enfe) {
			if(2>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(2, 0, "DispatcherImpl", "incrementServiceInstanceCount()",
					"EntityNotFoundException : " + enfe.getMessage());
			enfe.printStackTrace();
		}
		if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "incrementServiceInstanceCount()", " OUT");
	}

	public void decrementServiceInstanceCount() {
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0, "DispatcherImpl", "decrementServiceInstanceCount()", " IN");
		// A decrement that lands exactly on 0 skips the check and leaves highWaterMarkReached as
		// it was.
		this.numberOfServiceInstances--;
		if (this.numberOfServiceInstances != 0) {
			if (this.highWaterMarkReached && this.numberOfServiceInstances < ((this.lowWaterMark * this.maxNumOfServInstances) / 100))
				this.highWaterMarkReached = false;
		}

		try {
			this.usageService.decrement(SleeDescriptor.SLEE_SERVICE_ID,
					ParameterName.PR_SLEE_SERVICE_INSTANCE_COUNT, 1L);
                        // This is a peg, so value 1 is passed.
			BaseContext.getMfwInterface().decrementEventParam("SLEE",
					"Number of Service Instances", "Number of Service Instances", 1);
		} catch (EntityNotFoundException enfe) {
			if(2>=TraceServiceImpl.getCurrentLevel())
			this.traceService.trace(2, 0, "DispatcherImpl", "decrementServiceInstanceCount()",
					"EntityNotFoundException : " + enfe.getMessage());
			enfe.printStackTrace();
		}
		if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "decrementServiceInstanceCount()", " IN");
	}

	/**
	 * Bulk form: the count can drop several steps at once, for example from 100 to 85 with count
	 * 15, clearing the flag under the default 90 percent mark. Usage and MFW are updated only for
	 * a positive count, and any exception there is caught.
	 */
	public void decrementServiceInstanceCount(int count) {
		if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "decrementServiceInstanceCount(count)", " IN");
		this.numberOfServiceInstances = this.numberOfServiceInstances - count;
		if (this.numberOfServiceInstances != 0)
			if (this.highWaterMarkReached && this.numberOfServiceInstances < ((this.lowWaterMark * this.maxNumOfServInstances) / 100))
				this.highWaterMarkReached = false;
		if (count > 0) {
			try {
				BaseContext.getUsageService().decrement(SleeDescriptor.SLEE_SERVICE_ID,
						ParameterName.PR_SLEE_SERVICE_INSTANCE_COUNT, count);
                                BaseContext.getMfwInterface().decrementEventParam("SLEE",
                                                                                  "Number of Service Instances", "Number of Service Instances",
                                                                                  count);
			} catch (Exception e) {
				e.printStackTrace();
				this.traceService.trace(5, 0, "DispatcherImpl", "decrementServiceInstanceCount(count)",
						" Exception =" + e.getMessage());
			}
		}
		if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, 0, "DispatcherImpl", "decrementServiceInstanceCount(count)", " OUT");
	}

	public int getMaxServInstCount() {
		if(0>=TraceServiceImpl.getCurrentLevel()) traceService.trace(0, 0, "DispatcherImpl", "getMaxServInstCount()", " Called. Count = "
				+ this.maxNumOfServInstances);
		return this.maxNumOfServInstances;
	}

	/**
	 * Returns the live routing map, not a copy.
	 */
	public Hashtable getSECInstanceMap() {
		return this.serviceExecutionControllerInstanceMap;
	}

	// to check two or more events are trying to call processEvent synchronously
	// cant many events are come into processEvent as processEvent processes just
	// one session which is created
	public boolean isProcessEventAllowed() {
		// Claims the single synchronous slot, waiting on processEventSyncObj while another event
		// holds it. Elapsed time is measured after every wake, so early wakeups never stretch the
		// total wait past the timeout. Example: 240 seconds waits at most 240000 ms and then
		// returns false if the slot is still taken; with 0 the loop never waits and a busy slot
		// fails at once.
		synchronized (processEventSyncObj) {
			if (alreadyProcessingEvent) {
				long waitTimeMsec = processEventDeadlockTimeout * 1000;
				long timeBeforeWait = System.currentTimeMillis();
				long waitedTimeDur = 0;
				while (alreadyProcessingEvent && waitedTimeDur < waitTimeMsec) {
					// wait gives up the monitor, which lets eventProcessingDone take it and call
					// notify.
					try {
						// wait until the event being processed is done
						processEventSyncObj.wait(waitTimeMsec - waitedTimeDur);
					} catch (Exception e) {
					}
					waitedTimeDur = System.currentTimeMillis() - timeBeforeWait;
				}
                if(0>=TraceServiceImpl.getCurrentLevel()) this.traceService.trace(0, -1, "DispatcherImpl", "isProcessEventAllowed()",
						"waitedTimeDur : " + waitedTimeDur + " Millis,  processEventDeadlockTimeout : " + waitTimeMsec + " Millis.");
				if (alreadyProcessingEvent)
					return false;
				else {
					alreadyProcessingEvent = true;
					return true;
				}
			} else {
				alreadyProcessingEvent = true;
				return true;
			}
		}
	}

	/**
	 * Frees the slot and wakes one waiter; each true result from isProcessEventAllowed must be
	 * matched by exactly one call here, as handleEvent does on its normal path and in its finally
	 * block.
	 */
	public void eventProcessingDone() {
		// If flag alreadyProcessingEvent is made false, then another event can be
		// processed
		// in processEvent
		synchronized (processEventSyncObj) {
			alreadyProcessingEvent = false;
			processEventSyncObj.notify();
		}
	}

	/**
	 * load checkpoint data
	 */
	public void loadCheckpointData(CheckpointMessage msg) {

		// Rebuilds an SEC from a checkpoint message: sessions are added to a new SEC, JCC calls
		// restored on the CCM proxy with stability status and checkpoint context; then each saved
		// service, matched to an active installed version, gets a new instance with its saved
		// state data on that SEC, mapped under the call ID. Any failure destroys the restored JCC
		// sessions, empties the SEC and throws RuntimeException.
		this.traceService.trace(0,0, "DispatcherImpl", "loadCheckpointData", "IN");

		String callId = msg.getCheckpointContext().getCallId();
		this.traceService.trace(1,0, "DispatcherImpl", "loadCheckpointData", "Going to load SEC for callID = " + callId);

		ServiceExecutionControllerImpl sec = new ServiceExecutionControllerImpl();

		// load session data

		SessionData[] session = msg.getAllSessionData();
		this.traceService.trace(1,0, "DispatcherImpl", "loadCheckpointData", "Number of SessionData Objects = " + session.length);

		try {

			SessionData data = null;

			for (int i = 0; i < session.length; i++) {
				data = session[i];
				try {
					// The session joins the SEC before the proxy restore, so the cleanup in the
					// catch block below also reaches the session that failed.
					sec.addSession((Session) data.getSession());

					// session type 2 is a JCC call
					if (data.getSessionType() == 2) {
						this.traceService.trace(1,0, "DispatcherImpl", "loadCheckpointData", "Going to load JccCall callID = " + callId);
						SleeInternalContext.getCCMProxy().restoreSession((Session) data.getSession());

						// Set the "Call Stability Status" and "CheckpointContext" into the loaded JccCall
						int callStable = msg.getCheckpointContext().getCallStabilityStatus();
						((JccCallImpl) data.getSession()).setCallStabilityStatus(callStable);
						((JccCallImpl) data.getSession()).setCheckpointContext(msg.getCheckpointContext());

						this.traceService.trace(1,0, "DispatcherImpl", "loadCheckpointData",
								"Loaded JccCall callID = " + callId + " Call Stability Status = " + callStable);
					}
				} catch (Exception ex) {
					this.traceService.trace(5,0, "DispatcherImpl.java", "loadCheckpointData",
							"Load Checkpoint Data Failed in Sessions.");
					ex.printStackTrace();

					try {
						Session[] sessArr = sec.getAllSessions();
						for (int j = 0; j < sessArr.length; j++) {
							if (sessArr[j].getSessionType() == 2) {
								SleeInternalContext.getCCMProxy().destroySession(sessArr[j].getSessionID());
							}
						}
					} catch (Exception exp) {
						this.traceService.trace(5,0, "DispatcherImpl.java", "loadCheckpointData",
								"Load Checkpoint Data Failed in destroy Sessions.");
						exp.printStackTrace();
					}

					sec.removeAllSessions();

					// This exception is caught by the outer catch, which throws a new
					// RuntimeException with the same message.
					throw new RuntimeException(
							"For CallId = " + callId + " Load Checkpoint Data Failed in Sessions.");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("For CallId = " + callId + " Load Checkpoint Data Failed in Sessions.");
		}

		// load service

		ServiceData[] service = msg.getAllServiceData();
		this.traceService.trace(1,0, "DispatcherImpl", "loadCheckpointData", "Number of ServiceData Objects = " + service.length);

		ServiceData svc = null;
		int serviceID = 0;
		ServiceInformation svcInfo = null;
		ServiceDescriptor svcDesc = null;
		SubscriberProfile subsPro = null;
		ServiceContextImpl svcCtxt = null;
		ServiceInstanceInfo svcInstInfo = null;

		try {
			for (int i = 0; i < service.length; i++) {

				try {
					svc = service[i];
					serviceID = svc.getServiceId();
					svcInfo = null;

					// The saved service ID may carry another version; any installed ID with the
					// same actual ID is a candidate, and the loop stops at the first active one.
					// If none is active, loading fails even when an inactive match exists.
					int svID = VersionTranslator.getActualServiceID(serviceID);
					for (Iterator it = this.serviceInformationMap.keySet().iterator(); it.hasNext();) {

						Integer integratedServiceID = (Integer) it.next();
						if (VersionTranslator.getActualServiceID(
								integratedServiceID.intValue()) != svID)
							continue;

						svcInfo = (ServiceInformation) this.serviceInformationMap.get(integratedServiceID);
						if (svcInfo.serviceState == 2) {
							break;
						}
					}

					if ((null == svcInfo) || (svcInfo.serviceState != 2)) {
						this.traceService.trace(5,0, "DispatcherImpl", "loadCheckpointData",
								"ServiceInformation object does not exist for ServiceID = " + serviceID);
						throw new RuntimeException("ServiceInformation does not exist.");
					}

					svcDesc = svcInfo.servDesc;
					// A subscriber lookup failure here throws AddressNotSubscribedException, which
					// the catch below turns into a failed load with full cleanup.
					Address[] initAddr = svc.getServiceStateData().getInitialAddresses();

					// Creates a SubscriberProfile object

					subsPro = this.createSubscriberProfile(initAddr, svcDesc);

					// Creates a ServiceContext object

					svcCtxt = new ServiceContextImpl(svcDesc, svcDesc.getServiceJar().getServiceProfile(), subsPro);
					svcCtxt.serviceStateData = svc.getServiceStateData();

					// Creates a ServiceInstanceInfo object
					svcInstInfo = this.createServiceInstanceInfo(svcInfo.serviceState, svcDesc, svcCtxt);

					// Add service to SEC

					// Same as createAndAssociateService()

					NewService newService = (NewService) svcInstInfo.servInstRef;
					newService.setServiceExecutionController(sec);
					sec.addService(svcInstInfo.servInstRef, svcInstInfo);
					// Written once per service, always with the same call ID and the same SEC.
					this.serviceExecutionControllerInstanceMap.put(callId, sec);

				} catch (Exception ex) {
					this.traceService.trace(5,0, "DispatcherImpl.java", "loadCheckpointData",
							"Load Checkpoint Data Failed in ServiceData.");
					ex.printStackTrace();

					try {
						Session[] sessArr = sec.getAllSessions();
						for (int j = 0; j < sessArr.length; j++) {
							if (sessArr[j].getSessionType() == 2) {
								SleeInternalContext.getCCMProxy().destroySession(sessArr[j].getSessionID());
							}
						}
					} catch (Exception exp) {
						this.traceService.trace(5,0, "DispatcherImpl.java", "loadCheckpointData",
								"Load Checkpoint Data Failed in destroy session.");
						exp.printStackTrace();
					}

					try {
						sec.removeAllSessions();
						sec.removeAllServices();
						// On failure the call-ID mapping is removed again, so no partly restored
						// SEC stays routable.
						this.serviceExecutionControllerInstanceMap.remove(callId);
					} catch (Exception exp) {
						this.traceService.trace(5,0, "DispatcherImpl.java", "loadCheckpointData",
								"Load Checkpoint Data Failed in remove session, service.");
						exp.printStackTrace();
					}

					throw new RuntimeException(
							"For CallId = " + callId + " Load Checkpoint Data Failed in ServiceData.");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException("For CallId = " + callId + " Load Checkpoint Data Failed in ServiceData.");
		}

		this.traceService.trace(0,0, "DispatcherImpl", "loadCheckpointData", "OUT");
	}

	/**
	 * Notifies the call's unstable status to the corresponding session's Service
         * by creating a call event and calling processEvent() method of SEC.
	 */
        public void notifyCallUnstable(JccCallImpl call) {
            // Builds a call event on the CCM proxy's adaptor with the recovered-call flag set,
            // stores it on the call, and runs it directly through the SEC's processEvent, outside
            // the synchronous gate. A missing SEC makes getServiceExecutionController throw, which
            // the catch below prints and traces.
            traceService.trace(0, 0, "DispatcherImpl", "notfiyCallUnstable", "IN");
            try {
                String callId = call.getCallId();

                // Get SEC
                ServiceExecutionControllerImpl sec = getServiceExecutionController(callId);
                if(null == sec) {
                    traceService.trace(0, 0, "DispatcherImpl", "notfiyCallUnstable", "No SEC exist for the Call. Couldn't notify.");
                    return;
                }

                 else traceService.trace(0, 0, "DispatcherImpl", "notfiyCallUnstable", "SEC exist for the Call. Going to notify.");                

                bpCCMP CCMP = SleeInternalContext.getCCMProxy();

                // Creates an Event.
                SessionEventID eventId =
                new SessionEventID(
                CCMP.getResourceAdaptorID(),
                8192);

                // Connection 0 of the call becomes the event's connection; the timestamp is in
                // whole seconds.
                SleeCallEventImpl event = new SleeCallEventImpl(
                                          eventId.getEventHashValue(), 1,
                                          0, 4369,
                                          call, null, (JccConnectionImpl)call.getConnection(0), null,
                                          0,
                                          false, (System.currentTimeMillis()/1000L));

                event.setRecoveredCallFlag(true);
                call.setCallEvent(event);

                // Notifies the call's unstable status to the corresponding session's Service.

                sec.processEvent(event);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                traceService.trace(0, 0, "DispatcherImpl", "notfiyCallUnstable", "Couldn't notify Call-Unstability to Service.");
            }
      
            traceService.trace(0, 0, "DispatcherImpl", "notfiyCallUnstable", "OUT");
        }

        /**
         *
         * @param call
         */
        public void notifySoftShutdown(JccCallImpl call) {
            // Same construction as notifyCallUnstable, except for the fourth event argument and
            // the recovered-call flag, which is cleared; errors, a missing SEC included, are
            // printed and traced, never thrown.
            traceService.trace(0, 0, "DispatcherImpl", "notifySoftShutdown", "IN:CallId = "+call.getCallId());
            try {
                String callId = call.getCallId();

                // Get SEC
                ServiceExecutionControllerImpl sec = getServiceExecutionController(callId);
                if(null == sec) {
                    traceService.trace(0, 0, "DispatcherImpl", "notifySoftShutdown", "No SEC exist for the CallId = "+callId+". Couldn't notify SoftShutdown to Service.");
                    return;
                }

                traceService.trace(0, 0, "DispatcherImpl", "notifySoftShutdown", "SEC exist for the CallId = "+callId+". Going to notify SoftShutdown.");

                bpCCMP CCMP = SleeInternalContext.getCCMProxy();

                // Creates an Event.
                SessionEventID eventId =
                new SessionEventID(
                CCMP.getResourceAdaptorID(),
                8192);

                SleeCallEventImpl event = new SleeCallEventImpl(
                                          eventId.getEventHashValue(), 1,
                                          0, 4096,
                                          call, null, (JccConnectionImpl)call.getConnection(0), null,
                                          0,
                                          false, (System.currentTimeMillis()/1000L));
                event.setRecoveredCallFlag(false);
                call.setCallEvent(event);

                // Notifies the call's shutdown to the corresponding session's Service.
                sec.processEvent(event);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                traceService.trace(0, 0, "DispatcherImpl", "notifySoftShutdown", "Couldn't notify SoftShutdown to Service.");
            }

            traceService.trace(0, 0, "DispatcherImpl", "notifySoftShutdown", "OUT");
        }

        /**
         * Lists each service in state 2 as "actualId:actualVersion", both parts decoded by
         * VersionTranslator from the integrated map key; a key whose actual ID is 12 yields a
         * string starting "12:".
         */
        public ArrayList getActiveServices() {
            traceService.trace(0, 0, "DispatcherImpl", "getActiveServices", "IN");

            ArrayList activeServices = new ArrayList();
            Set svcKeys = serviceInformationMap.keySet();
            Iterator svcItr = svcKeys.iterator();
            while(svcItr.hasNext()) {
                Integer key = (Integer)svcItr.next();
                ServiceInformation svcInfo = (ServiceInformation)serviceInformationMap.get(key);
                if (svcInfo.serviceState == 2) {
                    int integSvcId = key.intValue();
                    int actualSvcId = VersionTranslator.getActualServiceID(integSvcId);
                    int integSvcVer = VersionTranslator.getIntegerVersion(integSvcId);
                    String actualSvcVer = VersionTranslator.getActualVersion(integSvcVer);
                    traceService.trace(0, 0, "DispatcherImpl", "getActiveServices", "Active Service Details: \n"+
                                       "integSvcId = "+integSvcId+
                                       " actualSvcId = "+actualSvcId+
                                       " integSvcVer = "+integSvcVer+
                                       " actualSvcVer = "+actualSvcVer);
                    String service = ""+actualSvcId+":"+actualSvcVer;
                    activeServices.add(service);
                }
            }
            traceService.trace(0, 0, "DispatcherImpl", "getActiveServices", "OUT: Active Services: "+activeServices);
            return activeServices;
        }

	/**
	 * Private member variables.
	 */

	/**
	 * Reference to the trace service.
	 */
	private TraceService traceService;

	/**
	 * Set by initialize; incrementServiceInstanceCount and the single-step decrement report
	 * through it, while the bulk decrement uses BaseContext's usage service.
	 */
	private UsageService usageService = null;

	/**
	 * Reference to local subscription manager.
	 */
	private SubscriptionManager subscriptionManager;

        /**
         * Kept from the constructor; changeState and initialize read dispatcher settings from it,
         * while digit analyzer settings come from SleeInternalContext's repository.
         */
        private ConfigRepository configRepository;

	/**
	 * Recreated by every initialize; fireAsynchronousEvent only appends to it.
	 */
	private EventQueue eventQueue = null;

	/**
	 * The thread pool.
	 */
	private ThreadPool threadPool = null;

	/**
	 * Map containing currently executing ServiceExecutionControllers.
	 */
	private Hashtable serviceExecutionControllerInstanceMap;

	/**
	 * Time for which checking for idle threads in ThreadPool will be done.
	 */
	private long commonThreadsTimeoutTime = 120;

	/**
	 * Minimum % of common threads that should be kept idle if it falls below there
	 * will be an attempt to increase number of common threads to see if this system
	 * load can actually be handled(Demand tested).
	 */
	private int percentageMinCommonThreadsReq = 50;

	/**
	 * The state of the dispatcher: 0 = LOADED, 1 = RUNNING, 2 = STOPPED. The
	 * default state of the dispatcher is STOPPED.
	 */
	private int dispatcherState = 2;

	/**
	 * Map of service IDs to their ServiceInformation.
	 */
	private HashMap serviceInformationMap;

	/**
	 * The instance of event registration manager contained in the generic
	 * dispatcher
	 */
	private EventRegMgr eventRegMgr;

	/**
	 * Static, so one tree serves every instance and the static reapplyTrigger; reloadTree replaces
	 * it as a whole.
	 */
	private static IPTree ipTree;

	/** Digit analyzer */
	public static DigitAnalyzer digitAnalyzer = new DigitAnalyzer();

	/**
	 * Set by initialize and only read back through getSubsystemID.
	 */
	private int subsystemID;
	/**
	 * Set by initialize and only read back through isSleeCheckPointing.
	 */
	private boolean isSleeCheckPointing;

	/**
	 * Constants.
	 */
	private static final int MAX_TRIG_LEN = 4;
	/**
	 * Filler for unused subscriber lookup slots in createSubscriberProfile and reapplyTrigger.
	 */
	private static final String emptyStr = new String("");

	/**
	 * Range 1..10000, set by initialize and updateConfiguration; the water marks are percentages
	 * of this value.
	 */
	private int maxNumOfServInstances;

	/**
	 * Number of service instances currently being executed.
	 */
	private int numberOfServiceInstances;

	/**
	 * Upper threshold, as a percentage of maxNumOfServInstances, above which
	 * highWaterMarkReached is set.
	 */
	private int highWaterMark = 100;

	/**
	 * Lower threshold, as a percentage of maxNumOfServInstances, below which
	 * highWaterMarkReached is cleared.
	 */
	private int lowWaterMark = 90;

	/**
	 * This flag will be set to true as soon as numberOfServiceInstances becomes
	 * more than highWaterMark% of maxNumOfServInstances.
	 */
	private boolean highWaterMarkReached = false;

	/**
	 * The number of dispatcher threads
	 */
	private int numOfDispThrds;
	
        /**
         * Static monitor for the synchronous gate; it guards alreadyProcessingEvent and carries
         * the wait and notify calls.
         */
        private static Object processEventSyncObj=new Object();
        /**
         * True while one synchronous event holds the gate.
         */
        private boolean alreadyProcessingEvent=false;
        /**
         * In seconds; kept at zero or above, 240 when the setting is missing or invalid.
         */
        private int processEventDeadlockTimeout;
        
        /**
	 * The default number of dispatcher threads
	 */
	private final static int DEFAULT_DISPATCHER_THREAD_COUNT = 4;

	/**
	 * Default Maximum number of Service Instances
	 */
	private final static int DEF_MAX_NUM_OF_SERV_INSTANCES = 1000;

	/**
	 * Minimum Value for maximum number of Service Instances
	 */
	private final static int MIN_VALUE_FOR_MAX_NUM_OF_SERV_INSTANCES = 10;

	/**
	 * Default value for Max Number of Service Instances
	 */
	private final static int DEFAULT_MAX_SERV_INST_COUNT = 100;

	/**
	 * Default value for High Water Mark, expressed as percentage of Maximum number
	 * of Service Instances
	 */
	private final static int DEFAULT_SERV_INST_HIGH_WATER_MARK = 90;

	/**
	 * Default value for Low Water Mark, expressed as percentage of Maximum number
	 * of Service Instances
	 */
	private final static int DEFAULT_SERV_INST_LOW_WATER_MARK = 80;

	/**
	 * Upper limit for the maximum number of service instances
	 */
	private final static int SERV_INST_UPPER_LIMIT = 10000;

	/**
	 * Used when the configured deadlock timeout is missing, non-numeric or negative.
	 */
	private final static int DEFAULT_PROCESSEVENT_DEADLOCK_TIMEOUT_SEC = 240;// In seconds
}
