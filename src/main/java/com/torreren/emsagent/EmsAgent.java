package com.torreren.emsagent;

import ImMediateTypes.NameValueType;
import ImMediateTypes.Reject;

import RSIEms.AdminManager;
import RSIEms.AgentHelper;
import RSIEms.AgentPOA;
import RSIEms.Admin.AdminInterfaceHelper;

import RSIEmsTypes.AlarmInfo;
import RSIEmsTypes.ComponentState;
import RSIEmsTypes.ComponentSubType;
import RSIEmsTypes.ConfigurationDetail;
import RSIEmsTypes.ConnectionState;
import RSIEmsTypes.MeasValue;
import RSIEmsTypes.NewAlarm;

import com.torreren.bayprocessor.agent.AgentIface;
import com.torreren.bayprocessor.agent.BpSubSystem;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.AlarmDescriptor;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.ObjectPairImpl;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToGetConfigurationParamsException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.internalservices.AlarmListener;
import com.torreren.bayprocessor.slee.internalservices.BpAlarm;
import com.torreren.bayprocessor.slee.internalservices.BpSubsysTypeCode;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.UsageService;
import com.torreren.bayprocessor.slee.meascounters.MeasCounter;
import com.torreren.bayprocessor.slee.meascounters.MeasParam;
import com.torreren.bayprocessor.slee.meascounters.MeasSet;
import com.torreren.bayprocessor.slee.meascounters.MeasurementListener;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The EMS agent of a subsystem: registers the subsystem with the BayManager over CORBA,
 * obtains its configuration, drives the component manager through the states ordered
 * (LOADED, RUNNING, STOPPED) and reports states, alarms, measurements, links and connections to the BayManager.
 * The subsystem specific work is done in the subclass through the subsysSpecific hooks.
 */
public abstract class EmsAgent extends AgentPOA implements AlarmListener, MeasurementListener {

	private static final String SRC_FILE = "EmsAgent.java";

	protected BpSubSystem bp_subsystem;
	protected TraceService traceService;
	protected ConfigRepository configRepository;
	protected UsageService usageService;
	protected POA _poa;
	protected ORB orb;
	protected BpBayManager bayManager;
	protected String mCurBayMgrIp;

	private AgentIface agentIface;
	private NamingContext namingContext;

	protected abstract void subsysSpecificChangeState(int newState) throws UnableToChangeStateException;

	protected abstract void subsysSpecific_orb_run();

	protected abstract void subsysSpecificShutdown() throws UnableToChangeStateException;

	protected abstract void subsysSpecificPerformance(Vector performancePairs) throws EntityNotFoundException;

	/**
	 * Starts the ORB and the root POA, finds the BayManager in the naming service under
	 * BayManager_Context / BayManager_Obj_Name (Retries attempts, Wait_Time seconds apart)
	 * and obtains the session of this subsystem from it.
	 *
	 * @param a_orb the ORB to use, or null to start one from the command line arguments
	 * @param defaultWaitTime seconds between attempts when Wait_Time is not configured
	 */
	public void initialize(AgentIface a_agentIface, ConfigRepository a_configRepository, ORB a_orb, String[] args,
			BpSubsysTypeCode subsysTypeCode, int defaultWaitTime) throws InitializationFailedException {
		traceService = BaseContext.getTraceService();
		agentIface = a_agentIface;
		configRepository = a_configRepository;
		try {
			bp_subsystem = new BpSubSystem();
			bp_subsystem.setsubSystemTypeCode(subsysTypeCode);
			bp_subsystem.setsubSystemId(Integer.parseInt(configRepository.getValue(ParameterName.SUBSYSTEM_ID)));
			bp_subsystem.setsubSystemState(new MComponentState(MComponentState.UNKNOWN));

			String bayMgrContext = configRepository.getValue("BayManager_Context");
			String bayMgrName = configRepository.getValue("BayManager_Obj_Name");
			String retries = configRepository.getValue("Retries");
			String waitTime = configRepository.getValue("Wait_Time");
			int maxAttempts = (retries == null) ? 1 : Integer.parseInt(retries);
			int waitSecs = (waitTime == null) ? defaultWaitTime : Integer.parseInt(waitTime);

			orb = (a_orb != null) ? a_orb : ORB.init(args, null);
			_poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
			_poa.the_POAManager().activate();

			NameComponent[] bayMgrPath = parseContextandName(bayMgrContext, bayMgrName);
			for (int attempt = 1; ; attempt++) {
				try {
					namingContext = NamingContextHelper.narrow(orb.resolve_initial_references("NameService"));
					bayManager = new BpBayManager(bayMgrContext, bayMgrName,
							AdminInterfaceHelper.narrow(namingContext.resolve(bayMgrPath)));
					break;
				} catch (Exception e) {
					traceService.trace(5, 1, SRC_FILE, "initialize()", "BayManager " + bayMgrContext + "/" + bayMgrName
							+ " not found (attempt " + attempt + " of " + maxAttempts + "): " + e);
					if (attempt >= maxAttempts) throw e;
					Thread.sleep(waitSecs * 1000L);
				}
			}
			mCurBayMgrIp = configRepository.getValue(ParameterName.PRIMARY_BM_IP);

			bp_subsystem.setbayMgrAgentSession(bayManager.getbayMgrAdmin().obtainAgentSession(
					bp_subsystem.getsubSystemId(), AgentHelper.narrow(_poa.servant_to_reference(this))));
			traceService.trace(1, 1, SRC_FILE, "initialize()", "Obtained the session of subsystem "
					+ bp_subsystem.getsubSystemId() + " from BayManager");
		} catch (Exception e) {
			traceService.trace(5, -1, SRC_FILE, "initialize()", "EMS Agent initialization failed: " + e);
			throw new InitializationFailedException("EMS Agent initialization failed: " + e, 1);
		}
	}

	/**
	 * Returns the configuration parameters of this subsystem held by the BayManager.
	 */
	public Pair[] getConfigParams() throws UnableToGetConfigurationParamsException {
		try {
			ConfigurationDetail[] details = bp_subsystem.getbayMgrAgentSession().getConfigParams(
					bp_subsystem.getsubSystemId());
			Pair[] pairs = new Pair[details.length];
			for (int i = 0; i < details.length; i++) {
				pairs[i] = new ObjectPairImpl(details[i].paramOid, details[i].paramValue);
			}
			return pairs;
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "getConfigParams()", "Unable to get configuration parameters: " + e);
			throw new UnableToGetConfigurationParamsException("Unable to get configuration parameters: " + e, 1);
		}
	}

	/**
	 * Returns one configuration parameter of any component from the BayManager.
	 */
	public ConfigurationDetail getConfigurationParam(int componentId, String paramOid)
			throws UnableToGetConfigurationParamsException {
		try {
			return bp_subsystem.getbayMgrAgentSession().getConfigParam(componentId, paramOid);
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "getConfigurationParam()", "Unable to get " + paramOid
					+ " of component " + componentId + ": " + e);
			throw new UnableToGetConfigurationParamsException("Unable to get configuration parameter " + paramOid
					+ " of component " + componentId + ": " + e, 1);
		}
	}

	/**
	 * Returns the measurement and threshold configuration (XML) of this subsystem, null if unavailable.
	 */
	public String getMeasurementMgrConfig() {
		try {
			return bp_subsystem.getbayMgrAgentSession().getMeasurementMgrConfig(bp_subsystem.getsubSystemId());
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "getMeasurementMgrConfig()", "Unable to get the measurement config: " + e);
			return null;
		}
	}

	/**
	 * Sends the values a measurement set accumulated to the BayManager.
	 */
	public void reportMeasurementSets(MeasSet set, MeasCounter[] counters, long scanTime) {
		Vector<MeasValue> values = new Vector<MeasValue>();
		for (int i = 0; i < counters.length; i++) {
			for (Iterator it = counters[i].params().iterator(); it.hasNext(); ) {
				MeasParam param = (MeasParam) it.next();
				values.add(new MeasValue(counters[i].getId(), param.getName(), set.getParamValue(param).getValue()));
			}
		}
		try {
			bp_subsystem.getbayMgrAgentSession().reportMeasurementSet(bp_subsystem.getsubSystemId(), set.getId(),
					set.getVersion(), scanTime, values.toArray(new MeasValue[0]));
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "reportMeasurementSets()", "Unable to report " + set.getId() + ": " + e);
		}
	}

	/**
	 * Changes the state of the subsystem: 0 = LOADED, 1 = RUNNING, 2 = STOPPED; the component
	 * manager is driven to RUNNING and STOPPED, the new state is reported to the BayManager.
	 * Other values are handed to the subsystem only.
	 */
	public void changeComponentState(int newState) throws Reject {
		traceService.trace(1, 1, SRC_FILE, "changeComponentState()", "Received Change State to " + newState);
		try {
			subsysSpecificChangeState(newState);
			if (newState == MComponentState.RUNNING || newState == MComponentState.STOPPED) {
				agentIface.changeState(new MComponentState(newState));
			} else if (newState != MComponentState.LOADED) {
				return;
			}
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "changeComponentState()", "Change State to " + newState + " failed: " + e);
			throw new Reject("Change State to " + newState + " failed: " + e.getMessage(), 1);
		}
		synchronized (this) {
			bp_subsystem.setsubSystemState(new MComponentState(newState));
			// reported before check_shutdown() is woken: on STOPPED it ends the process
			try {
				bp_subsystem.getbayMgrAgentSession().reportComponentState(bp_subsystem.getsubSystemId(), newState);
			} catch (Exception e) {
				traceService.trace(5, 1, SRC_FILE, "changeComponentState()", "Reporting state " + newState
						+ " to BayManager at [" + mCurBayMgrIp + "] failed: " + e);
			}
			notifyAll();
		}
		traceService.trace(1, 1, SRC_FILE, "changeComponentState()", "Subsys State changed to " + newState);
	}

	/**
	 * Stops the processing of the subsystem: changes its state to STOPPED.
	 */
	public void stopProcessing() throws Reject {
		if (getSubsystemState() != MComponentState.STOPPED) {
			changeComponentState(MComponentState.STOPPED);
		}
	}

	/**
	 * Connects the subsystem's objects; requests are then served by the ORB's threads.
	 */
	public void orb_run() {
		subsysSpecific_orb_run();
		traceService.trace(1, 1, SRC_FILE, "orb_run()", "Serving requests");
	}

	/**
	 * Waits until the subsystem is STOPPED, then shuts down the subsystem's objects and the ORB, and ends the process.
	 */
	public void check_shutdown() {
		synchronized (this) {
			while (getSubsystemState() != MComponentState.STOPPED) {
				try {
					wait();
				} catch (InterruptedException e) {
					traceService.trace(5, 1, SRC_FILE, "check_shutdown()", "Subsys shutdown interrupted: " + e);
				}
			}
		}
		try {
			subsysSpecificShutdown();
		} catch (UnableToChangeStateException e) {
			traceService.trace(5, 1, SRC_FILE, "check_shutdown()", "Subsys specific shutdown failed: " + e.getMessage());
		}
		orb.shutdown(true);
		traceService.trace(1, 1, SRC_FILE, "check_shutdown()", "ORB Shutdown, exiting");
		System.exit(0);
	}

	/**
	 * Configuration update pushed by the BayManager, handed to the component manager.
	 */
	public void updateConfiguration(NameValueType[] params, int opType) throws Reject {
		int state = getSubsystemState();
		if (state != MComponentState.LOADED && state != MComponentState.RUNNING) {
			throw new Reject("Config change rejected as subsys not running", 1);
		}
		Pair[] pairs = new Pair[params.length];
		for (int i = 0; i < params.length; i++) {
			pairs[i] = new ObjectPairImpl(params[i].oid, params[i].value.extract_string());
		}
		try {
			agentIface.updateConfiguration(pairs, new OperationType(opType));
		} catch (UnableToUpdateConfigException e) {
			traceService.trace(5, e.getErrorCode(), SRC_FILE, "updateConfiguration()", e.getMessage());
			throw new Reject(e.getMessage(), e.getErrorCode());
		}
		traceService.trace(1, 1, SRC_FILE, "updateConfiguration()", "Configuration changed by BayManager");
	}

	/**
	 * State change of another component, notified by the BayManager.
	 */
	public void notifyComponentStateChanged(int componentId, ComponentSubType subType, ComponentState state) {
		agentIface.notifyComponentStateChanged(componentId, subType, state);
	}

	/**
	 * Performance statistics of the subsystem, read by the BayManager.
	 */
	public NameValueType[] getPerformanceStatistics() throws Reject {
		if (usageService == null) usageService = BaseContext.getUsageService();
		Vector performancePairs = new Vector();
		try {
			subsysSpecificPerformance(performancePairs);
		} catch (EntityNotFoundException e) {
			throw new Reject(e.getMessage(), e.getErrorCode());
		}
		Vector<NameValueType> statistics = new Vector<NameValueType>();
		for (Object pairs : performancePairs) {
			for (Pair pair : (Pair[]) pairs) {
				Any value = orb.create_any();
				value.insert_string(String.valueOf(pair.getSecond()));
				statistics.add(new NameValueType(String.valueOf(pair.getFirst()), value));
			}
		}
		return statistics.toArray(new NameValueType[0]);
	}

	public boolean pingBayManager() {
		try {
			return !bayManager.getbayMgrAdmin()._non_existent();
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "pingBayManager()", "BayManager at [" + mCurBayMgrIp
					+ "] not reachable: " + e);
			return false;
		}
	}

	/**
	 * Builds the naming service path of the object 'name' in the context 'context' ("a/b/c").
	 */
	public NameComponent[] parseContextandName(String context, String name) {
		Vector<NameComponent> path = new Vector<NameComponent>();
		if (context != null) {
			StringTokenizer tokens = new StringTokenizer(context, "/");
			while (tokens.hasMoreTokens()) {
				path.add(new NameComponent(tokens.nextToken(), ""));
			}
		}
		path.add(new NameComponent(name, ""));
		return path.toArray(new NameComponent[0]);
	}

	/**
	 * Removes a reference from the naming service.
	 */
	public void removeRef(NameComponent[] name) throws UserException {
		namingContext.unbind(name);
	}

	/**
	 * Returns the state of the component with the given id as known by the BayManager
	 * (4 = UNKNOWN if it cannot be had).
	 */
	public int getComponentState(String componentId) {
		try {
			return bp_subsystem.getbayMgrAgentSession().getComponentState(Integer.parseInt(componentId));
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "getComponentState()", "Unable to get state of " + componentId + ": " + e);
			return MComponentState.UNKNOWN;
		}
	}

	public int getSubsystemState() {
		return bp_subsystem.getsubSystemState().getValue();
	}

	/**
	 * Returns the id of the component of the given type on the given host (this subsystem's
	 * host when empty), -1 if none.
	 */
	public long getComponentsOnHost(String hostName, ComponentSubType subType) {
		if (hostName == null || hostName.length() == 0) {
			hostName = configRepository.getValue(ParameterName.NW_IP_ADDRESS);
		}
		try {
			return bp_subsystem.getbayMgrAgentSession().getComponentsOnHost(hostName, subType);
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "getComponentsOnHost()", "Unable to get components on " + hostName + ": " + e);
			return -1;
		}
	}

	/**
	 * Registers a sub component (a service) of this subsystem; returns its oid base.
	 */
	public String addSubComponent(int subComponentId, String name, String version) throws Reject {
		return bp_subsystem.getbayMgrAgentSession().addSubComponent(bp_subsystem.getsubSystemId(), subComponentId,
				name, version);
	}

	public void deleteSubComponent(int subComponentId) throws Reject {
		bp_subsystem.getbayMgrAgentSession().deleteSubComponent(bp_subsystem.getsubSystemId(), subComponentId);
	}

	/**
	 * Registers alarms at the BayManager; returns (alarm name, Integer alarm code) pairs.
	 */
	public Pair[] addAlarms(AlarmDescriptor[] alarms) throws Reject {
		NewAlarm[] newAlarms = new NewAlarm[alarms.length];
		for (int i = 0; i < alarms.length; i++) {
			newAlarms[i] = new NewAlarm(alarms[i].getAlarmName(), alarms[i].getDescription(),
					alarms[i].getAlarmSeverity(), alarms[i].getTrapCategory(), alarms[i].getAutoClear());
		}
		int[] codes = bp_subsystem.getbayMgrAgentSession().addAlarms(bp_subsystem.getsubSystemId(), newAlarms);
		Pair[] nameCodes = new Pair[codes.length];
		for (int i = 0; i < codes.length; i++) {
			nameCodes[i] = new ObjectPairImpl(alarms[i].getAlarmName(), Integer.valueOf(codes[i]));
		}
		return nameCodes;
	}

	public void deleteAlarms(AlarmDescriptor[] alarms) throws Reject {
		String[] names = new String[alarms.length];
		for (int i = 0; i < alarms.length; i++) {
			names[i] = alarms[i].getAlarmName();
		}
		bp_subsystem.getbayMgrAgentSession().deleteAlarms(bp_subsystem.getsubSystemId(), names);
	}

	/**
	 * Sends an alarm of the alarm service to the BayManager.
	 */
	public void reportAlarm(BpAlarm alarm) {
		try {
			bp_subsystem.getbayMgrAgentSession().reportAlarm(new AlarmInfo(alarm.alarmId, alarm.timeOfDay,
					alarm.errorCode, alarm.alarmContent, alarm.managedSubsystem.value(), alarm.subsystemId,
					alarm.managedSubsystemName, alarm.status, alarm.clearedBy, alarm.troubleSubsysId));
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "reportAlarm()", "Unable to report alarm " + alarm.errorCode + ": " + e);
		}
	}

	public void reportCallHistoryInfo(String callId, String message, int traceId, int testOrTraceIndicator) {
		try {
			bp_subsystem.getbayMgrAgentSession().reportCallHistoryInfo(bp_subsystem.getsubSystemId(), callId, message,
					traceId, testOrTraceIndicator);
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "reportCallHistoryInfo()", "Unable to report call " + callId + ": " + e);
		}
	}

	public Any getAny() {
		return orb.create_any();
	}

	/**
	 * Changes a configuration parameter of this subsystem at the BayManager.
	 */
	public void modifyCfgParam(NameValueType param) throws Reject {
		bp_subsystem.getbayMgrAgentSession().modifyConfigParam(bp_subsystem.getsubSystemId(), param);
	}

	/**
	 * Returns the subnet mask of the local interface holding the given address
	 * (255.255.255.255 if there is none).
	 */
	public int getSubnetMask(String ipAddress) {
		try {
			InetAddress address = InetAddress.getByName(ipAddress);
			NetworkInterface nif = NetworkInterface.getByInetAddress(address);
			if (nif != null) {
				for (InterfaceAddress ifAddress : nif.getInterfaceAddresses()) {
					if (address.equals(ifAddress.getAddress())) {
						int prefix = ifAddress.getNetworkPrefixLength();
						return (prefix == 0) ? 0 : -1 << (32 - prefix);
					}
				}
			}
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "getSubnetMask()", "Unable to get the subnet of " + ipAddress + ": " + e);
		}
		return -1;
	}

	public void notifyLan(int ipAddress, int subnetMask, ConnectionState state) {
		try {
			bp_subsystem.getbayMgrAgentSession().notifyLan(bp_subsystem.getsubSystemId(), ipAddress, subnetMask, state);
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "notifyLan()", "Unable to notify LAN state: " + e);
		}
	}

	public void notifyLink(int peerId, ConnectionState state) {
		try {
			bp_subsystem.getbayMgrAgentSession().notifyLink(bp_subsystem.getsubSystemId(), peerId, state);
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "notifyLink()", "Unable to notify link to " + peerId + ": " + e);
		}
	}

	public void deleteLink(int peerId) {
		try {
			bp_subsystem.getbayMgrAgentSession().deleteLink(bp_subsystem.getsubSystemId(), peerId);
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "deleteLink()", "Unable to delete link to " + peerId + ": " + e);
		}
	}

	public void notifyDBConnection(String dbSid, ConnectionState state) {
		try {
			bp_subsystem.getbayMgrAgentSession().notifyDBConnection(bp_subsystem.getsubSystemId(), dbSid, state);
		} catch (Exception e) {
			traceService.trace(5, 1, SRC_FILE, "notifyDBConnection()", "Unable to notify DB connection " + dbSid + ": " + e);
		}
	}

	/**
	 * The BayManager (at bayMgrHostName) hands over its administration reference.
	 */
	public void setAdmin(AdminManager admin, String bayMgrHostName) {
		bayManager.setbayMgrAdmin(AdminInterfaceHelper.narrow(admin));
		mCurBayMgrIp = bayMgrHostName;
	}
}
