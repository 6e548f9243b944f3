/*
 * A single shared object that holds measurement counters and measurement sets loaded from XML,
 * either EMS configuration or a service deployment descriptor. It updates each set's per-parameter
 * values from event reports and from periodic usage scans, and reports each set when its
 * accumulation timer fires. Public calls only build a work unit and enqueue it on eq. The worker,
 * given eq and this instance, handles each unit through the package-private process methods, which
 * alone touch sets, counters, pendingAssociations and assocMgr. Timers carry a work unit, and a
 * fired unit counts only while its set or counter still holds it. initialize must run before any
 * other call.
 */
package com.torreren.bayprocessor.slee.meascounters;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.SleeDescriptor;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.genericdispatcher.EventQueue;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrEMSCfgInitWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrEmsReconfigWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrEventParamSetWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrRemoveDataWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrSDDWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrScanTimeoutWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrSetAccumTimeoutWorkUnit;
import com.torreren.bayprocessor.slee.meascounters.workunit.MeasMgrSleeCounterMapWorkUnit;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;
import com.torreren.bayprocessor.slee.threscounters.ThresholdMap;
import com.torreren.bayprocessor.slee.threscounters.ThresholdMgr;
import com.torreren.emsliteagent.EmsLiteAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The measurement manager. It keeps the measurement sets and counters configured by the EMS
 * (getMeasurementMgrConfig(), reconfigurations) and by the service deployment descriptors,
 * counts the events reported through the MfwInterface, scans the usage counters, and at the
 * end of each accumulation interval of a set reports the set's values to the MeasurementListener.
 * Every public call only queues a work unit; the MeasMgrWorkerThread processes them one by one,
 * so the data below is only touched by that thread.
 *
 * Configuration elements (in the EMS configuration and in a service deployment descriptor):
 *   meas-counter  id, entity-type (APPL), entity-id (the service name), mode (event|usage),
 *                 ref-type (name|index), oid, max-value, scan-interval (s), enable, supplier-class;
 *                 children meas-param name
 *   meas-set      id, version, accumulation-interval (s), enabled, reset;
 *                 children set-counter entity-id (the service name), counter-id
 * A counter is addressed as entity-id.counter-id; the MfwInterface's serviceName is the entity id.
 */
public class MeasMgr implements ThreadOwner, MfwInterface {

	/**
	 * Created eagerly, and the constructor is private, so initialize configures this one object
	 * for every caller.
	 */
	private static MeasMgr instance = new MeasMgr();

	private TraceService traceService;
	private MeasurementListener listener;
	private EmsLiteAgent emsliteAgent;
	/**
	 * initialize replaces this queue, so a unit enqueued before initialize never reaches the
	 * worker.
	 */
	private EventQueue eq = new EventQueue();
	MeasMgrWorkerThread worker;
	MeasMgrTimerSvc timerSvc;
	/**
	 * Shared by set accumulation timers and counter scan timers. Each new timer takes ++timerId,
	 * so ids do not repeat between the two kinds.
	 */
	private int timerId = 0;

	/**
	 * Set id to MeasSet. A set loaded again under the same id replaces the old one through
	 * removeSet.
	 */
	private HashMap sets = new HashMap();
	/**
	 * Keyed "entityId.counterId", so the same counter id under two entities gives two counters,
	 * for example "svcA.c1" and "svcB.c1".
	 */
	private HashMap counters = new HashMap();
	private SetCounterAssocMgr assocMgr = new SetCounterAssocMgr();
	/**
	 * Set-to-counter references whose set exists but whose counter is not loaded yet. Each
	 * loadMeasData retries all of them.
	 */
	private ArrayList pendingAssociations = new ArrayList();
	/**
	 * Entity id to usage parameter name to value source. readUsageParam uses it for counters
	 * without a supplier, and processSleeMeasurementCounterMap replaces it wholesale.
	 */
	private Map<String, HashMap<String, SleeMeasurementCounter>> sleeCounterMap = new HashMap<String, HashMap<String, SleeMeasurementCounter>>();

	private MeasMgr() {
	}

	public static MeasMgr instance() {
		return instance;
	}

	/**
	 * Starts the worker thread and the timer service of the MeasMgr.
	 * @param ts trace service
	 * @param listener receives the sets at the end of their accumulation intervals
	 * @param emsliteAgent receives the sets too when the component reports to a wEMS (may be null)
	 */
	public static void initialize(TraceService ts, MeasurementListener listener, EmsLiteAgent emsliteAgent) {
		instance.traceService = ts;
		instance.listener = listener;
		instance.emsliteAgent = emsliteAgent;
		// The queue is made before the timer listener and the worker are built, so both are handed
		// the same queue.
		instance.eq = new EventQueue();
		instance.timerSvc = new MeasMgrTimerSvc(instance);
		instance.timerSvc.initialize(new MeasMgrTimerListener(instance.eq), SleeInternalContext.getThreadMonitor());
		instance.timerSvc.start();
		instance.worker = new MeasMgrWorkerThread(instance.eq, ts, instance);
		instance.worker.setThreadMonitor(SleeInternalContext.getThreadMonitor());
		instance.worker.start();
	}

	/**
	 * Parsing happens later on the worker, in processEmsCfgInit, so errors in the XML are only
	 * traced and never reach this caller.
	 */
	public void loadEmsCfgInitData(String xmlData) {
		MeasMgrEMSCfgInitWorkUnit wu = new MeasMgrEMSCfgInitWorkUnit();
		wu.emsCfgInitData = xmlData;
		eq.enqueue(wu);
	}

	public void loadEmsReconfigData(String xmlData) {
		MeasMgrEmsReconfigWorkUnit wu = new MeasMgrEmsReconfigWorkUnit();
		wu.xmlData = xmlData;
		eq.enqueue(wu);
	}

	/**
	 * classLoader loads any supplier-class of the descriptor; a null loader falls back to
	 * MeasMgr's own loader in loadMeasData.
	 */
	public void loadMeasDataFromServiceDeploymentDescriptor(String serviceName, Document doc, ClassLoader classLoader) {
		MeasMgrSDDWorkUnit wu = new MeasMgrSDDWorkUnit(serviceName, doc);
		wu.classLoader = classLoader;
		eq.enqueue(wu);
	}

	/**
	 * Hands the SLEE's usage service parameters to the MeasMgr: the usage counters of the
	 * entity "SLEE" are scanned from them.
	 */
	public void loadUsageServiceParameters() {
		// This map is built on the caller's thread. Each entry reads the usage service live
		// whenever it is scanned, so it holds names, not values.
		HashMap<String, SleeMeasurementCounter> sleeCounters = new HashMap<String, SleeMeasurementCounter>();
		try {
			// Passing false returns every registered SLEE parameter, including zero ones, so each
			// parameter gets an entry.
			Pair[] params = BaseContext.getUsageService().getAllValues(SleeDescriptor.SLEE_SERVICE_ID, false);
			for (int i = 0; i < params.length; i++) {
				// Final, so that the anonymous counter below captures the name.
				final String name = (String) params[i].getFirst();
				sleeCounters.put(name, new SleeMeasurementCounter() {
					public String getSleeMeasurementCounterName() {
						return name;
					}
					public String getSleeMeasurementCounterServiceName() {
						return "SLEE";
					}
					public long getSleeMeasurementCounterValue() {
						try {
							return BaseContext.getUsageService().getValue(SleeDescriptor.SLEE_SERVICE_ID, name);
						} catch (EntityNotFoundException e) {
							// A parameter that is no longer registered scans as 0 instead of
							// failing the scan.
							return 0;
						}
					}
				});
			}
		} catch (EntityNotFoundException e) {
			// Even after this failure, a map with an empty "SLEE" entry is still enqueued. It
			// replaces any earlier map, so SLEE usage counters then find no value.
			traceService.trace(5, 0, "MeasMgr.java", "loadUsageServiceParameters()", "SLEE usage parameters not found: " + e.getMessage());
		}
		Map<String, HashMap<String, SleeMeasurementCounter>> map = new HashMap<String, HashMap<String, SleeMeasurementCounter>>();
		map.put("SLEE", sleeCounters);
		MeasMgrSleeCounterMapWorkUnit wu = new MeasMgrSleeCounterMapWorkUnit();
		wu.setSleeMeasurementCounterMap(map);
		eq.enqueue(wu);
	}

	// MfwInterface: the second argument names the counter

	public void incrementEventParam(String serviceName, String counterId, String paramName, int incr) {
		// The index -1 is ignored: processSetEventParam matches by name whenever paramName is
		// non-null.
		MeasMgrEventParamSetWorkUnit wu = eventParamWorkUnit(serviceName, counterId, paramName, -1);
		wu.toIncrement = true;
		wu.incr = incr;
		eq.enqueue(wu);
	}

	public void incrementEventParam(String serviceName, String counterId, int paramIndex, int incr) {
		// A null paramName makes processSetEventParam match on paramIndex instead.
		MeasMgrEventParamSetWorkUnit wu = eventParamWorkUnit(serviceName, counterId, null, paramIndex);
		wu.toIncrement = true;
		wu.incr = incr;
		eq.enqueue(wu);
	}

	public void decrementEventParam(String serviceName, String counterId, String paramName, int dec) {
		MeasMgrEventParamSetWorkUnit wu = eventParamWorkUnit(serviceName, counterId, paramName, -1);
		wu.toDecrement = true;
		wu.dec = dec;
		eq.enqueue(wu);
	}

	public void decrementEventParam(String serviceName, String counterId, int paramIndex, int dec) {
		MeasMgrEventParamSetWorkUnit wu = eventParamWorkUnit(serviceName, counterId, null, paramIndex);
		wu.toDecrement = true;
		wu.dec = dec;
		eq.enqueue(wu);
	}

	public void setEventParam(String serviceName, String counterId, String paramName, int valueToSet) {
		MeasMgrEventParamSetWorkUnit wu = eventParamWorkUnit(serviceName, counterId, paramName, -1);
		wu.toSet = true;
		wu.valueToSet = valueToSet;
		eq.enqueue(wu);
	}

	public void setEventParam(String serviceName, String counterId, int paramIndex, int valueToSet) {
		MeasMgrEventParamSetWorkUnit wu = eventParamWorkUnit(serviceName, counterId, null, paramIndex);
		wu.toSet = true;
		wu.valueToSet = valueToSet;
		eq.enqueue(wu);
	}

	/**
	 * The caller sets exactly one of toIncrement, toDecrement or toSet. updateParam tests them in
	 * that order and treats none as a set.
	 */
	private static MeasMgrEventParamSetWorkUnit eventParamWorkUnit(String serviceName, String counterId, String paramName, int paramIndex) {
		MeasMgrEventParamSetWorkUnit wu = new MeasMgrEventParamSetWorkUnit();
		wu.serviceName = serviceName;
		wu.counterId = counterId;
		wu.paramName = paramName;
		wu.paramIndex = paramIndex;
		return wu;
	}

	/**
	 * The expiry is only traced; the return value is always 0.
	 */
	public int threadExpired(MonitoredThread thread) {
		traceService.trace(5, 0, "MeasMgr.java", "threadExpired()", "MeasMgr thread " + thread.getName() + " expired");
		return 0;
	}

	// Work units, processed by the MeasMgrWorkerThread

	void processSetAccumTimeout(MeasMgrSetAccumTimeoutWorkUnit wu) {
		MeasSet set = wu.set;
		// removeSet and removeCounter clear the unit, and a reload stores a new set object with a
		// new unit. A timer firing for a replaced set therefore stops here without rescheduling.
		if (set.setAccumWorkUnit != wu)
			return; // the set was removed or reconfigured
		long scanTime = wu.dateFire.getTime();
		// The next firing is the previous scheduled time plus the interval, not now plus the
		// interval, so late processing does not drift. For example, a unit due at 1,000,000 ms
		// with an interval of 300 s is next due at 1,300,000 ms.
		wu.dateFire = new Date(scanTime + set.accumulationInterval * 1000L);
		setTimer(wu.timerId, wu, wu.dateFire);
		// The timer is rescheduled before this check, so a disabled set keeps its timer but is
		// neither reported nor reset.
		if (!set.enabled)
			return;
		ArrayList list = new ArrayList();
		for (Iterator it = assocMgr.getAllCounters(set); it.hasNext(); )
			list.add(it.next());
		// The counters are copied to an array for the listener; only counters already linked to
		// the set appear.
		MeasCounter[] setCounters = (MeasCounter[]) list.toArray(new MeasCounter[list.size()]);
		if (0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 0, "MeasMgr.java", "processSetAccumTimeout()", "Reporting " + set + " with " + list.size() + " counters");
		if (listener != null)
			listener.reportMeasurementSets(set, setCounters, scanTime);
		if (emsliteAgent != null)
			emsliteAgent.reportMeasurementSets(toEmsLiteMeasSet(set, setCounters), (int) (scanTime / 1000));
		// Values are zeroed only after both reports, so the next interval counts from 0. Without
		// reset, the values accumulate across intervals.
		if (set.reset) {
			for (Iterator it = set.paramValueMap.values().iterator(); it.hasNext(); )
				((MeasParamValue) it.next()).value = 0;
		}
	}

	void processScanTimeout(MeasMgrScanTimeoutWorkUnit wu) {
		MeasCounter counter = wu.counter;
		if (counter.scanWorkUnit != wu)
			return; // the counter was removed or reconfigured
		// This uses the same drift-free rescheduling as the sets, with the counter's scan
		// interval.
		wu.dateFire = new Date(wu.dateFire.getTime() + counter.getScanInterval() * 1000L);
		setTimer(wu.timerId, wu, wu.dateFire);
		if (!counter.isEnable())
			return;
		for (Iterator it = counter.params().iterator(); it.hasNext(); ) {
			MeasParam param = (MeasParam) it.next();
			try {
				MeasMgrEventParamSetWorkUnit value = new MeasMgrEventParamSetWorkUnit();
				value.toSet = true;
				// Each parameter is overwritten with its current usage value through a set-type
				// unit. updateParam then caps it in every enabled set and sets the counter's
				// threshold value.
				value.valueToSet = readUsageParam(counter, param);
				updateParam(counter, param, value);
			} catch (EntityNotFoundException e) {
				traceService.trace(5, 0, "MeasMgr.java", "processScanTimeout()", "No usage value for " + param.getName() + " of " + counter.getId() + ": " + e.getMessage());
			}
		}
	}

	void loadFromSDD(MeasMgrSDDWorkUnit wu) {
		try {
			// Any failure, such as a bad number or an unloadable supplier class, is only traced.
			// Counters and sets added before the failure stay loaded.
			loadMeasData(wu.doc, wu.serviceName, wu.classLoader);
		} catch (Exception e) {
			traceService.trace(5, 0, "MeasMgr.java", "loadFromSDD()", "Measurement data of service " + wu.serviceName + " rejected: " + e);
		}
	}

	void processEmsReconfig(MeasMgrEmsReconfigWorkUnit wu) {
		loadEmsXml(wu.xmlData, "processEmsReconfig()");
	}

	void processEmsCfgInit(MeasMgrEMSCfgInitWorkUnit wu) {
		loadEmsXml(wu.emsCfgInitData, "processEmsCfgInit()");
	}

	void processSetEventParam(MeasMgrEventParamSetWorkUnit wu) {
		// The key is built as in addCounter, so the reporting service name must equal the
		// counter's entity id.
		MeasCounter counter = (MeasCounter) counters.get(wu.serviceName + "." + wu.counterId);
		// Usage-mode counters ignore event reports; they change only through scans. Unknown or
		// disabled counters are dropped silently, with tracing at level 0 only.
		if (counter == null || !counter.isEnable() || counter.getModeInt() != MeasCounter.MODE_EVENT) {
			if (0 >= TraceServiceImpl.getCurrentLevel())
				traceService.trace(0, 0, "MeasMgr.java", "processSetEventParam()", "No enabled event counter for " + wu);
			return;
		}
		for (Iterator it = counter.params().iterator(); it.hasNext(); ) {
			MeasParam param = (MeasParam) it.next();
			// Only the first parameter that matches is updated.
			if (wu.paramName != null ? wu.paramName.equals(param.getName()) : wu.paramIndex == param.getIndex()) {
				updateParam(counter, param, wu);
				return;
			}
		}
		traceService.trace(5, 0, "MeasMgr.java", "processSetEventParam()", "Counter " + counter.getId() + " has no such parameter: " + wu);
	}

	void processRemoveMeasData(MeasMgrRemoveDataWorkUnit wu) {
		// The values are copied to an array first, because removeCounter removes entries from
		// counters during the loop.
		Object[] all = counters.values().toArray();
		for (int i = 0; i < all.length; i++) {
			MeasCounter counter = (MeasCounter) all[i];
			// Any counter whose entity id equals the service name is removed, including
			// EMS-configured ones that named that entity.
			if (wu.serviceName.equals(counter.getEntity().getEntityId()))
				removeCounter(counter);
		}
	}

	void processSleeMeasurementCounterMap(MeasMgrSleeCounterMapWorkUnit wu) {
		sleeCounterMap = wu.getSleeMeasurementCounterMap();
	}

	// Helpers of the worker

	private void loadEmsXml(String xmlData, String method) {
		try {
			// EMS XML is parsed with ThresholdMgr.parse and has no default entity. A counter
			// without entity-id therefore gets a null entity and the key "null.<id>".
			loadMeasData(ThresholdMgr.parse(xmlData), null, null);
		} catch (Exception e) {
			traceService.trace(5, 0, "MeasMgr.java", method, "Measurement configuration rejected: " + e);
		}
	}

	/**
	 * Loads (or replaces) the counters and sets a document holds. serviceName is the default
	 * entity id (the service of a deployment descriptor, null for the EMS configuration).
	 */
	private void loadMeasData(Document doc, String serviceName, ClassLoader classLoader) throws Exception {
		// Counters are loaded before sets, so the association pass at the end can link sets to
		// counters from the same document.
		NodeList list = doc.getElementsByTagName("meas-counter");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			MeasCounter counter = new MeasCounter();
			counter.setId(e.getAttribute("id"));
			MeasEntity entity = new MeasEntity();
			entity.setEntityType(attribute(e, "entity-type", "APPL"));
			entity.setEntityId(attribute(e, "entity-id", serviceName));
			counter.setEntity(entity);
			counter.setMode(attribute(e, "mode", "event"));
			counter.setRefType(attribute(e, "ref-type", "name"));
			counter.setOid(attribute(e, "oid", null));
			// A max-value of 0 means no cap, since updateParam caps only when the value is above
			// 0. A scan-interval of -1 means no scan timer. A non-numeric value throws and aborts
			// the rest of the document.
			counter.setMaxValue(Integer.parseInt(attribute(e, "max-value", "0")));
			counter.setScanInterval(Integer.parseInt(attribute(e, "scan-interval", "-1")));
			counter.setEnable(Boolean.parseBoolean(attribute(e, "enable", "true")));
			NodeList params = e.getElementsByTagName("meas-param");
			for (int j = 0; j < params.getLength(); j++)
				counter.addParam(new MeasParam(((Element) params.item(j)).getAttribute("name"), j));
			String supplierClass = attribute(e, "supplier-class", null);
			if (supplierClass != null) {
				// The supplier is created and initialized before the counter is added. A failure
				// here aborts this and all later elements of the document.
				UsageParamSupplier supplier = (UsageParamSupplier) Class.forName(supplierClass, true,
						classLoader != null ? classLoader : getClass().getClassLoader()).getDeclaredConstructor().newInstance();
				supplier.initialize();
				counter.setSupplier(supplier);
			}
			addCounter(counter);
		}
		list = doc.getElementsByTagName("meas-set");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			MeasSet set = new MeasSet();
			set.id = e.getAttribute("id");
			set.version = attribute(e, "version", "1");
			// accumulation-interval has no default: a missing attribute makes parseInt("") throw,
			// rejecting the rest of the document.
			set.accumulationInterval = Integer.parseInt(e.getAttribute("accumulation-interval"));
			set.enabled = Boolean.parseBoolean(attribute(e, "enabled", "true"));
			set.reset = Boolean.parseBoolean(attribute(e, "reset", "false"));
			// The old set with this id loses its associations, its pending references and, through
			// its cleared unit, its timer before the new set is stored.
			removeSet(set.id);
			sets.put(set.id, set);
			NodeList refs = e.getElementsByTagName("set-counter");
			for (int j = 0; j < refs.getLength(); j++) {
				PendingSetCounterAssociationData pending = new PendingSetCounterAssociationData();
				pending.serviceName = attribute((Element) refs.item(j), "entity-id", serviceName);
				pending.setId = set.id;
				pending.counterId = ((Element) refs.item(j)).getAttribute("counter-id");
				pendingAssociations.add(pending);
			}
			// A set whose interval is 0 or less gets no timer and is never reported.
			if (set.accumulationInterval > 0) {
				set.setAccumWorkUnit = new MeasMgrSetAccumTimeoutWorkUnit();
				set.setAccumWorkUnit.set = set;
				// timerId is incremented once here, and setTimer below uses that same new value.
				set.setAccumWorkUnit.timerId = ++timerId;
				set.setAccumWorkUnit.dateFire = new Date(System.currentTimeMillis() + set.accumulationInterval * 1000L);
				setTimer(timerId, set.setAccumWorkUnit, set.setAccumWorkUnit.dateFire);
			}
		}
		// Associate the sets with the counters now known; the others wait for their service
		for (Iterator it = pendingAssociations.iterator(); it.hasNext(); ) {
			PendingSetCounterAssociationData pending = (PendingSetCounterAssociationData) it.next();
			MeasSet set = (MeasSet) sets.get(pending.setId);
			MeasCounter counter = (MeasCounter) counters.get(pending.serviceName + "." + pending.counterId);
			if (set != null && counter != null) {
				assocMgr.register(set, counter);
				// Each of the counter's parameters gets a fresh value in the set, keyed by the
				// MeasParam object, so a re-linked counter counts again from 0.
				for (Iterator p = counter.params().iterator(); p.hasNext(); )
					set.paramValueMap.put(p.next(), new MeasParamValue());
			}
			// A reference stays pending only while its set exists but its counter does not. For
			// example, a set naming svcB.c1 before service svcB is deployed waits until svcB's
			// descriptor adds c1.
			if (set == null || counter != null)
				it.remove();
		}
	}

	private static String attribute(Element e, String name, String defaultValue) {
		String value = e.getAttribute(name);
		// getAttribute returns an empty string for an absent attribute, so absent and empty
		// attributes both take the default.
		return value.length() == 0 ? defaultValue : value;
	}

	private void addCounter(MeasCounter counter) {
		String key = counter.getEntity().getEntityId() + "." + counter.getId();
		MeasCounter old = (MeasCounter) counters.get(key);
		// Removing the old counter queues pending references for its sets. The association pass of
		// the same loadMeasData then links those sets to the new counter.
		if (old != null)
			removeCounter(old);
		counters.put(key, counter);
		// Only usage-mode counters with a positive scan interval are scanned; event counters
		// change only by reports.
		if (counter.getModeInt() == MeasCounter.MODE_USAGE && counter.getScanInterval() > 0) {
			counter.scanWorkUnit = new MeasMgrScanTimeoutWorkUnit();
			counter.scanWorkUnit.counter = counter;
			counter.scanWorkUnit.timerId = ++timerId;
			counter.scanWorkUnit.dateFire = new Date(System.currentTimeMillis() + counter.getScanInterval() * 1000L);
			setTimer(timerId, counter.scanWorkUnit, counter.scanWorkUnit.dateFire);
		}
	}

	/** Removes a counter; its sets wait for a counter of the same name again. */
	private void removeCounter(MeasCounter counter) {
		for (Iterator it = assocMgr.getAllSets(counter); it.hasNext(); ) {
			MeasSet set = (MeasSet) it.next();
			// This counter's values are dropped from each set and queued to be re-linked by entity
			// id and counter id, not by object.
			set.paramValueMap.keySet().removeAll(counter.params());
			PendingSetCounterAssociationData pending = new PendingSetCounterAssociationData();
			pending.serviceName = counter.getEntity().getEntityId();
			pending.setId = set.id;
			pending.counterId = counter.getId();
			pendingAssociations.add(pending);
		}
		assocMgr.removeAllAssociationsForCounter(counter);
		counters.remove(counter.getEntity().getEntityId() + "." + counter.getId());
		// Clearing the unit makes a pending scan timer stop at the check in processScanTimeout.
		counter.scanWorkUnit = null;
	}

	private void removeSet(String setId) {
		MeasSet old = (MeasSet) sets.remove(setId);
		if (old == null)
			return;
		assocMgr.removeAllAssociationsForSet(old);
		old.setAccumWorkUnit = null;
		// Pending references of the removed set are dropped; loadMeasData queues the new set's own
		// references after this.
		for (Iterator it = pendingAssociations.iterator(); it.hasNext(); )
			if (((PendingSetCounterAssociationData) it.next()).setId.equals(setId))
				it.remove();
	}

	private void setTimer(int id, Object workUnit, Date date) {
		try {
			timerSvc.setTimer(id, workUnit, date);
		} catch (SleeException e) {
			// Setting the timer fails only with a trace. The unit then never fires, so that set is
			// never reported, or that counter never scanned.
			traceService.trace(5, 0, "MeasMgr.java", "setTimer()", "Could not set the timer of " + workUnit + ": " + e.getMessage());
		}
	}

	/** Applies an increment, decrement or new value to the parameter in every enabled set and to the counter's threshold. */
	private void updateParam(MeasCounter counter, MeasParam param, MeasMgrEventParamSetWorkUnit wu) {
		for (Iterator it = assocMgr.getAllSets(counter); it.hasNext(); ) {
			MeasSet set = (MeasSet) it.next();
			// Disabled sets keep their values unchanged.
			if (!set.enabled)
				continue;
			MeasParamValue value = set.getParamValue(param);
			if (wu.toIncrement)
				value.value += wu.incr;
			else if (wu.toDecrement)
				value.value = Math.max(0, value.value - wu.dec);
			else
				value.value = wu.valueToSet;
			// The cap applies after each update; for example, with max-value 100, a value of 98
			// incremented by 5 becomes 100.
			if (counter.getMaxValue() > 0 && value.value > counter.getMaxValue())
				value.value = counter.getMaxValue();
		}
		ThresholdMap thresholdMap = ThresholdMgr.getInstance().mThresholdMap;
		// The threshold is updated once per report, whatever the number of sets, with the raw
		// uncapped amount. This happens only when the counter has an oid and ThresholdMgr has a
		// map.
		if (counter.getOid() != null && thresholdMap != null) {
			if (wu.toIncrement)
				thresholdMap.incrementThresholdValue(counter.getOid(), wu.incr);
			else if (wu.toDecrement)
				thresholdMap.decrementThresholdValue(counter.getOid(), wu.dec);
			else
				thresholdMap.setThresholdValue(counter.getOid(), wu.valueToSet);
		}
	}

	private int readUsageParam(MeasCounter counter, MeasParam param) throws EntityNotFoundException {
		UsageParamSupplier supplier = counter.getSupplier();
		if (supplier != null)
			return counter.getRefTypeInt() == MeasCounter.REF_TYPE_NAMED ? supplier.getUsageParam(param.getName()) : supplier.getUsageParam(param.getIndex());
		// Without a supplier, the value comes from sleeCounterMap by entity id. Only the "SLEE"
		// entity is filled by loadUsageServiceParameters.
		HashMap<String, SleeMeasurementCounter> entityCounters = sleeCounterMap.get(counter.getEntity().getEntityId());
		SleeMeasurementCounter sleeCounter = entityCounters == null ? null : entityCounters.get(param.getName());
		if (sleeCounter == null)
			throw new EntityNotFoundException("no usage parameter " + param.getName());
		// The long usage value is narrowed to int.
		return (int) sleeCounter.getSleeMeasurementCounterValue();
	}

	private static EmsLiteMeasSet toEmsLiteMeasSet(MeasSet set, MeasCounter[] setCounters) {
		EmsLiteMeasSet emsSet = new EmsLiteMeasSet();
		emsSet.setMeasurementSetID(set.getId());
		emsSet.setVersion(set.getVersion());
		List<EmsLiteMeasCounter> emsCounters = new ArrayList<EmsLiteMeasCounter>();
		for (int i = 0; i < setCounters.length; i++) {
			EmsLiteMeasCounter emsCounter = new EmsLiteMeasCounter();
			emsCounter.setMeasurementID(setCounters[i].getId());
			emsCounter.setCounterType(setCounters[i].getModeInt());
			List<EmsLiteMeasCounterValue> values = new ArrayList<EmsLiteMeasCounterValue>();
			for (Iterator it = setCounters[i].params().iterator(); it.hasNext(); ) {
				MeasParam param = (MeasParam) it.next();
				EmsLiteMeasCounterValue value = new EmsLiteMeasCounterValue();
				value.setValueID(param.getName());
				// The held values come from this set's own map, so the same counter can show
				// different values in different sets.
				value.setHeldValue(set.getParamValue(param).getValue());
				values.add(value);
			}
			emsCounter.setListOfCounterValues(values);
			emsCounters.add(emsCounter);
		}
		emsSet.setMeasCounterList(emsCounters);
		return emsSet;
	}
}
