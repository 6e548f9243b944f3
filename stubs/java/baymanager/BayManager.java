// Stands in for the BayManager EMS, which commands the subsystems (SLEE, CCM, ...) of a Bay Processor
// domain and cannot be had here. It runs a transient CosNaming service, binds its AdminInterface there,
// serves the AgentSession of each subsystem from a plain parameter file, records and prints what the
// subsystems report and keeps the references they publish bound in the naming service.
//
// usage: BayManager -port <naming port> -l <BayManager_Context> -b <BayManager_Obj_Name> -f <parameter file>
//                   [-h <host: listen address and host in the references>] [-m <measurement config XML>] [-j <service jar directory>]
// Parameter file: one parameter a line, "<component id> <OID> <value>" (the value is the rest of the line);
// '#' starts a comment line. Besides OIDs a component may have "type" (an RSIEmsTypes.ComponentSubType
// name), "state" (LOADED, RUNNING or STOPPED) and "name"; component 0 holds the licence data
// (RSIEmsTypes.LicenseAttrib names as OIDs). Service jars of the EMS deployment are <serviceId>-<version>.jar.
package baymanager;

import ImMediateTypes.NameValueType;
import ImMediateTypes.Reject;

import RSIEms.Agent;
import RSIEms.AgentSession;
import RSIEms.AgentSessionHelper;
import RSIEms.AgentSessionPOA;
import RSIEms.ServiceMgmtSessionHelper;
import RSIEms.ServiceMgmtSessionInfo;
import RSIEms.ServiceMgmtSessionPOA;
import RSIEms.Admin.AdminInterfacePOA;

import RSIEmsTypes.AlarmInfo;
import RSIEmsTypes.AvailableServiceInfo;
import RSIEmsTypes.AvailableServiceInfoListHolder;
import RSIEmsTypes.ComponentDetail;
import RSIEmsTypes.ComponentSubType;
import RSIEmsTypes.ConfigurationDetail;
import RSIEmsTypes.ConnectionState;
import RSIEmsTypes.LicenseAttrib;
import RSIEmsTypes.MeasValue;
import RSIEmsTypes.NewAlarm;
import RSIEmsTypes.NewOid;
import RSIEmsTypes.OidName;
import RSIEmsTypes.ServiceDataStreamHolder;
import RSIEmsTypes.ServiceStateInfo;

import ServiceMgmtModule.ServiceMgmt;

import com.sun.corba.se.impl.naming.cosnaming.TransientNameService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.omg.CORBA.ORB;
import org.omg.CORBA.StringHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class BayManager extends AgentSessionPOA {

	private static final String[] STATES = { "LOADED", "RUNNING", "STOPPED" };

	/** Keys of the parameter file that describe a component instead of being one of its parameters. */
	private static final List<String> DESCRIPTORS = Arrays.asList("type", "state", "name");

	private final Map<Integer, Map<String, String>> params = new LinkedHashMap<Integer, Map<String, String>>();
	private final Map<Integer, Integer> reportedStates = new HashMap<Integer, Integer>();
	private final Map<String, AvailableServiceInfo> services = new LinkedHashMap<String, AvailableServiceInfo>();
	private final Map<String, Integer> alarmCodes = new HashMap<String, Integer>();
	private final Map<String, Integer> oidCounts = new HashMap<String, Integer>();
	private String measConfigFile;
	private String jarDir;
	private String context;
	private ORB orb;
	private POA poa;
	private NamingContext naming;
	private AgentSession session;

	public static void main(String[] args) throws Exception {
		start(args).run();
	}

	/**
	 * Starts the naming service and the BayManager on it; returns the ORB serving them.
	 */
	public static ORB start(String[] args) throws Exception {
		Map<String, String> opts = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			opts.put(args[i], args[i + 1]);
		}
		if (opts.get("-port") == null || opts.get("-l") == null || opts.get("-b") == null || opts.get("-f") == null) {
			throw new IllegalArgumentException("usage: BayManager -port <naming port> -l <context> -b <name> "
					+ "-f <parameter file> [-h <host>] [-m <measurement config>] [-j <jar directory>]");
		}
		Properties props = new Properties();
		props.put("com.sun.CORBA.POA.ORBPersistentServerPort", opts.get("-port"));
		props.put("com.sun.CORBA.ORBServerId", "1000000");
		if (opts.get("-h") != null) props.put("com.sun.CORBA.ORBServerHost", opts.get("-h"));

		BayManager bm = new BayManager();
		bm.measConfigFile = opts.get("-m");
		bm.jarDir = opts.get("-j");
		bm.context = opts.get("-l");
		bm.load(opts.get("-f"));
		bm.orb = ORB.init(new String[0], props);
		bm.naming = NamingContextHelper.narrow(
				new TransientNameService((com.sun.corba.se.spi.orb.ORB) bm.orb).initialNamingContext());
		bm.poa = POAHelper.narrow(bm.orb.resolve_initial_references("RootPOA"));
		bm.poa.the_POAManager().activate();
		bm.session = AgentSessionHelper.narrow(bm.poa.servant_to_reference(bm));
		bm.bind(bm.context, opts.get("-b"), bm.poa.servant_to_reference(bm.new Admin()));
		bm.report("serving " + bm.context + "/" + opts.get("-b") + " on naming port " + opts.get("-port")
				+ " with the parameters of " + opts.get("-f"));
		return bm.orb;
	}

	private void load(String file) throws Exception {
		for (String line : Files.readAllLines(new File(file).toPath())) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			String[] f = line.split("\\s+", 3);
			put(Integer.parseInt(f[0]), f[1], (f.length > 2) ? f[2] : "");
		}
	}

	private synchronized void put(int componentId, String oid, String value) {
		Map<String, String> comp = params.get(componentId);
		if (comp == null) {
			comp = new LinkedHashMap<String, String>();
			params.put(componentId, comp);
		}
		comp.put(oid, value);
	}

	private synchronized String get(int componentId, String oid) {
		Map<String, String> comp = params.get(componentId);
		return (comp == null) ? null : comp.get(oid);
	}

	/** Binds obj under context ("a/b") / name, making the contexts on the way. */
	private void bind(String ctx, String name, org.omg.CORBA.Object obj) throws Exception {
		NamingContext nc = naming;
		StringTokenizer tokens = new StringTokenizer(ctx, "/");
		while (tokens.hasMoreTokens()) {
			NameComponent[] part = { new NameComponent(tokens.nextToken(), "") };
			try {
				nc = nc.bind_new_context(part);
			} catch (AlreadyBound e) {
				nc = NamingContextHelper.narrow(nc.resolve(part));
			}
		}
		nc.rebind(new NameComponent[] { new NameComponent(name, "") }, obj);
	}

	private void report(String msg) {
		System.out.println("BayManager: " + msg);
	}

	private static String ip(int ip) {
		return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
	}

	/** Label of an IDL enum value (also used by BayManagerCommand). */
	static String name(Object idlEnum) {
		for (java.lang.reflect.Field f : idlEnum.getClass().getFields()) {
			try {
				if (f.get(null) == idlEnum) return f.getName();
			} catch (Exception e) {
				// not a static field
			}
		}
		return String.valueOf(idlEnum);
	}

	/** BayManager's administration interface, found by the subsystems in the naming service. */
	class Admin extends AdminInterfacePOA {

		public AgentSession obtainAgentSession(int subsystemId, Agent agentRef) throws Reject {
			try {
				bind(context + "/Agent", "" + subsystemId, agentRef);
			} catch (Exception e) {
				throw new Reject("Unable to bind the agent of " + subsystemId + ": " + e, 4035);
			}
			report("subsystem " + subsystemId + " registered");
			return session;
		}

		public ServiceMgmtSessionInfo obtainServiceMgmtSession(int subsystemId, ServiceMgmt serviceMgmtRef)
				throws Reject {
			try {
				bind(context + "/ServiceMgmt", "" + subsystemId, serviceMgmtRef);
				report("subsystem " + subsystemId + " registered its service management");
				return new ServiceMgmtSessionInfo(ServiceMgmtSessionHelper.narrow(
						poa.servant_to_reference(new ServiceMgmtSessionPOA() { })));
			} catch (Exception e) {
				throw new Reject("Unable to register the service management of " + subsystemId + ": " + e, 4035);
			}
		}

		public void bindRef(String contextName, String objName, String ior) throws Reject {
			try {
				bind(contextName, objName, orb.string_to_object(ior));
			} catch (Exception e) {
				throw new Reject("Unable to bind " + contextName + "/" + objName + ": " + e, 4035);
			}
			report("bound " + contextName + "/" + objName);
		}
	}

	public synchronized ConfigurationDetail[] getConfigParams(int subsystemId) throws Reject {
		Map<String, String> comp = params.get(subsystemId);
		if (comp == null) throw new Reject("No parameters for component " + subsystemId, 4034);
		List<ConfigurationDetail> details = new ArrayList<ConfigurationDetail>();
		for (Map.Entry<String, String> e : comp.entrySet()) {
			if (!DESCRIPTORS.contains(e.getKey())) details.add(new ConfigurationDetail(e.getKey(), e.getValue()));
		}
		report("sent " + details.size() + " parameters to " + subsystemId);
		return details.toArray(new ConfigurationDetail[0]);
	}

	public ConfigurationDetail getConfigParam(int componentId, String paramOid) throws Reject {
		String value = get(componentId, paramOid);
		if (value == null) throw new Reject("No parameter " + paramOid + " for component " + componentId, 4034);
		return new ConfigurationDetail(paramOid, value);
	}

	public void modifyConfigParam(int subsystemId, NameValueType param) throws Reject {
		String value = param.value.extract_string();
		put(subsystemId, param.oid, value);
		report("subsystem " + subsystemId + " set " + param.oid + " = " + value);
	}

	public synchronized void reportComponentState(int subsystemId, int state) throws Reject {
		reportedStates.put(subsystemId, state);
		report("subsystem " + subsystemId + " state " + ((state < STATES.length) ? STATES[state] : "" + state));
	}

	public synchronized int getComponentState(int componentId) throws Reject {
		Integer state = reportedStates.get(componentId);
		if (state != null) return state;
		String listed = get(componentId, "state");
		for (int i = 0; listed != null && i < STATES.length; i++) {
			if (STATES[i].equalsIgnoreCase(listed)) return i;
		}
		throw new Reject("No state known for component " + componentId, 4034);
	}

	public synchronized int getComponentsOnHost(String hostName, ComponentSubType subType) throws Reject {
		for (int id : params.keySet()) {
			if (name(subType).equals(get(id, "type")) && hostName.equals(get(id, "1.3.1"))) return id;
		}
		throw new Reject("No " + name(subType) + " on " + hostName, 4034);
	}

	public synchronized ComponentDetail[] getComponentsInDomain(int componentType, ComponentSubType subType)
			throws Reject {
		List<ComponentDetail> found = new ArrayList<ComponentDetail>();
		for (int id : params.keySet()) {
			if (name(subType).equals(get(id, "type"))) {
				found.add(new ComponentDetail(id, (get(id, "name") == null) ? "" : get(id, "name")));
			}
		}
		return found.toArray(new ComponentDetail[0]);
	}

	public void reportAlarm(AlarmInfo alarm) throws Reject {
		report("alarm " + alarm.errorCode + " (id " + alarm.alarmId + ", status " + alarm.status + ") from "
				+ alarm.subsystemId + " " + alarm.subsystemName + ": " + alarm.alarmContent);
	}

	public synchronized int[] addAlarms(int subsystemId, NewAlarm[] alarms) throws Reject {
		int[] codes = new int[alarms.length];
		for (int i = 0; i < alarms.length; i++) {
			Integer code = alarmCodes.get(alarms[i].alarmName);
			if (code == null) {
				code = 10001 + alarmCodes.size();
				alarmCodes.put(alarms[i].alarmName, code);
			}
			codes[i] = code;
			report("subsystem " + subsystemId + " added alarm " + alarms[i].alarmName + " = " + code);
		}
		return codes;
	}

	public void deleteAlarms(int subsystemId, String[] alarmNames) throws Reject {
		report("subsystem " + subsystemId + " deleted alarms " + String.join(", ", alarmNames));
	}

	public String addSubComponent(int subsystemId, int subComponentId, String name, String version) throws Reject {
		report("subsystem " + subsystemId + " added sub component " + subComponentId + " " + name + " " + version);
		return subsystemId + "." + subComponentId;
	}

	public void deleteSubComponent(int subsystemId, int subComponentId) throws Reject {
		report("subsystem " + subsystemId + " deleted sub component " + subComponentId);
	}

	public synchronized OidName[] addNewOid(NewOid[] oidList, int subsystemId, int serviceId) throws Reject {
		OidName[] names = new OidName[oidList.length];
		for (int i = 0; i < oidList.length; i++) {
			Integer count = oidCounts.get(oidList[i].parentOid);
			count = (count == null) ? 1 : count + 1;
			oidCounts.put(oidList[i].parentOid, count);
			names[i] = new OidName(oidList[i].englishName, oidList[i].parentOid + "." + count);
			report("subsystem " + subsystemId + " service " + serviceId + " added oid " + names[i].newOid
					+ " " + names[i].englishName);
		}
		return names;
	}

	public void notifyLan(int subsystemId, int ipAddress, int subnetMask, ConnectionState state) throws Reject {
		report("subsystem " + subsystemId + " LAN " + ip(ipAddress) + "/" + ip(subnetMask) + " " + name(state));
	}

	public void notifyLink(int subsystemId, int peerId, ConnectionState state) throws Reject {
		report("subsystem " + subsystemId + " link to " + peerId + " " + name(state));
	}

	public void deleteLink(int subsystemId, int peerId) throws Reject {
		report("subsystem " + subsystemId + " link to " + peerId + " deleted");
	}

	public void notifyDBConnection(int subsystemId, String dbSid, ConnectionState state) throws Reject {
		report("subsystem " + subsystemId + " DB connection " + dbSid + " " + name(state));
	}

	public String getMeasurementMgrConfig(int subsystemId) throws Reject {
		if (measConfigFile == null) return "";
		try {
			return new String(Files.readAllBytes(new File(measConfigFile).toPath()), "UTF-8");
		} catch (Exception e) {
			throw new Reject("Unable to read " + measConfigFile + ": " + e, 4034);
		}
	}

	public void reportMeasurementSet(int subsystemId, String setId, String version, long scanTime, MeasValue[] values)
			throws Reject {
		StringBuilder text = new StringBuilder();
		for (MeasValue v : values) {
			text.append(' ').append(v.counterId).append('/').append(v.paramName).append('=').append(v.value);
		}
		report("subsystem " + subsystemId + " measurement set " + setId + " " + version + " at " + scanTime + ":" + text);
	}

	public void reportCallHistoryInfo(int subsystemId, String callId, String message, int traceId,
			int testOrTraceIndicator) throws Reject {
		report("subsystem " + subsystemId + " call " + callId + " (trace " + traceId + "): " + message);
	}

	public String getLicenseInfo(LicenseAttrib attrib) throws Reject {
		String value = get(0, name(attrib));
		if (value == null) throw new Reject("No licence data " + name(attrib), 4034);
		return value;
	}

	public void getServiceElementNK(int serviceId, String serviceVersion, String archiveLabel,
			StringHolder archiveName, ServiceDataStreamHolder serviceData) throws Reject {
		File jar = new File(jarDir, serviceId + "-" + serviceVersion + ".jar");
		try {
			serviceData.value = Files.readAllBytes(jar.toPath());
		} catch (Exception e) {
			throw new Reject("No " + archiveLabel + " archive " + jar + ": " + e, 4034);
		}
		archiveName.value = jar.getName();
		report("sent " + jar + " (" + archiveLabel + ")");
	}

	public synchronized void updateServiceStateInfoNK(ServiceStateInfo info) throws Reject {
		services.put(info.ServiceId + "-" + info.ServiceVersion,
				new AvailableServiceInfo(info.ServiceId, info.ServiceVersion, info.ServiceState));
		report("subsystem " + info.SubsytemId + " service " + info.ServiceId + " " + info.ServiceVersion + " "
				+ name(info.ServiceState));
	}

	public synchronized void getAvailableServiceInfoNK(AvailableServiceInfoListHolder serviceList) throws Reject {
		serviceList.value = services.values().toArray(new AvailableServiceInfo[0]);
	}
}
