package com.torreren.bayprocessor.slee.threscounters;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;
import com.torreren.emsliteagent.EmsLiteAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The threshold manager. It keeps the thresholds configured by the EMS and by the
 * service deployment descriptors in a ThresholdMap, runs their scan and mode timers
 * through the ThresholdWorkerThread, and reports the threshold alerts the thresholds
 * queue (getReprterQueue()) to the EMS: as alarms through the alarm service, and to the wEMS
 * agent when there is one.
 *
 * Configuration element (in the EMS configuration and in a service deployment descriptor):
 *   threshold  id, oid (the oid of the measurement counter that feeds it), type (0 absolute,
 *              1 time difference, 2 percent of associated-oid, 3 time difference percent),
 *              mode (0 reset, 1 leak, 2 none), leak, low-threshold, high-threshold,
 *              associated-oid, action (0 log, 1 alarm), alarm-id, alarm-msg, time-diff, entity-type,
 *              entity-id, scan-interval (s), mode-interval (s), deferred, enabled,
 *              effect-on-service, failure-location, failure-direction
 */
public class ThresholdMgr implements ThreadOwner
{
	private ThresholdMgr()
	{
	}

	public static ThresholdMgr getInstance()
	{
		return mInstance;
	}

	public static LinkedList getReprterQueue()
	{
		return mReporterQueue;
	}

	public static int getReporterQSize()
	{
		return REPORTER_Q_SIZE;
	}

	/**
	 * Creates the threshold table and starts the worker, timer and reporter threads.
	 * @param aEmsliteAgent wEMS agent the alerts are reported to as well (may be null)
	 */
	public void initialize(EmsLiteAgent aEmsliteAgent)
	{
		mTraceService = BaseContext.getTraceService();
		mConfigRepository = BaseContext.getConfigRepository();
		mEmsliteAgent = aEmsliteAgent;
		mThresholdMap = new ThresholdMap(MAX_THRESHOLDS);
		ThreadMonitor lThreadMonitor = SleeInternalContext.getThreadMonitor();
		mThresWorkerThread = new ThresholdWorkerThread(this, lThreadMonitor);
		mThresWorkerThread.mThresholdTimer.start();
		mThresWorkerThread.start();
		mReporterThread = new ReporterThread(this, lThreadMonitor);
		mReporterThread.start();
	}

	public void configureFromEMS(String astrXmlData) throws Exception
	{
		loadThresholds(parse(astrXmlData), false);
	}

	/**
	 * Enables or disables (attribute enabled) the thresholds already known, adds the others.
	 */
	public void reconfigureFromEMS(String astrXmlData) throws Exception
	{
		loadThresholds(parse(astrXmlData), true);
	}

	public void populateThresCounterListFromSDD(Document aDocument) throws Exception
	{
		loadThresholds(aDocument, false);
	}

	public int getThresholdIndex(String astrOid)
	{
		return mThresholdMap.getThresholdIndex(astrOid);
	}

	public long getThresholdValue(int aiIndex)
	{
		return mThresholdMap.getThresholdValue(aiIndex);
	}

	public int startTimer(Threshold aThreshold, int aiDuration, int aiTimerType)
	{
		return mThresWorkerThread.startTimer(aThreshold, aiDuration, aiTimerType);
	}

	public int handleTimeout(ThresholdTimerData aThresholdTimerData)
	{
		return mThresholdMap.handleTimeout(aThresholdTimerData);
	}

	public int threadExpired(MonitoredThread aThread)
	{
		mTraceService.trace(5, 0, "ThresholdMgr.java", "threadExpired()", "Threshold thread " + aThread.getName() + " expired");
		return 0;
	}

	/**
	 * Parses the measurement and threshold configuration XML (MeasMgr reads the same documents).
	 */
	public static Document parse(String astrXmlData) throws Exception
	{
		DocumentBuilder lBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		lBuilder.setErrorHandler(new ThresholdXmlErrorHandler());
		return lBuilder.parse(new InputSource(new StringReader(astrXmlData)));
	}

	/**
	 * Reads every threshold element of the document; nothing is added unless all are valid.
	 */
	private void loadThresholds(Document aDocument, boolean abReconfigure) throws Exception
	{
		NodeList lList = aDocument.getElementsByTagName("threshold");
		ArrayList lThresholds = new ArrayList();
		for (int liCount = 0; liCount < lList.getLength(); liCount++)
		{
			Element e = (Element) lList.item(liCount);
			Threshold lThreshold = new Threshold(e.getAttribute("id"), intAttribute(e, "type", 0),
					intAttribute(e, "mode", ThresholdMode.THRES_NONE), intAttribute(e, "leak", 0),
					intAttribute(e, "low-threshold", 0), Integer.parseInt(e.getAttribute("high-threshold")),
					e.getAttribute("oid"), e.hasAttribute("associated-oid") ? e.getAttribute("associated-oid") : null,
					intAttribute(e, "action", ThresholdAction.THRES_LOG), e.getAttribute("alarm-msg"),
					intAttribute(e, "time-diff", 0), e.getAttribute("entity-type"), e.getAttribute("entity-id"),
					intAttribute(e, "scan-interval", 0), intAttribute(e, "mode-interval", 0),
					Boolean.parseBoolean(e.getAttribute("deferred")), intAttribute(e, "enabled", 1),
					e.getAttribute("effect-on-service"), e.getAttribute("failure-location"), e.getAttribute("failure-direction"));
			lThreshold.miAlarmId = intAttribute(e, "alarm-id", 0);
			lThreshold.setManagerAgent(BaseContext.getAgent());
			lThreshold.setEmsliteAgent(mEmsliteAgent);
			lThresholds.add(lThreshold);
		}
		for (int liCount = 0; liCount < lThresholds.size(); liCount++)
		{
			Threshold lThreshold = (Threshold) lThresholds.get(liCount);
			if (abReconfigure && mThresholdMap.getThresholdIndex(lThreshold.mstrOid) != -1)
				mThresholdMap.reconfigThreshold(lThreshold.mstrId, lThreshold.miEnabled);
			else
				mThresholdMap.addThreshold(lThreshold);
		}
		if (1 >= TraceServiceImpl.getCurrentLevel())
			mTraceService.trace(1, 0, "ThresholdMgr.java", "loadThresholds()", lThresholds.size() + " thresholds loaded");
	}

	private static int intAttribute(Element e, String astrName, int aiDefault)
	{
		String lstrValue = e.getAttribute(astrName);
		return lstrValue.length() == 0 ? aiDefault : Integer.parseInt(lstrValue);
	}

	/**
	 * Reports the queued threshold alerts to the EMS.
	 */
	class ReporterThread extends ThresholdThread
	{
		ReporterThread(ThreadOwner thOwner, ThreadMonitor thMonitor)
		{
			super(thOwner, thMonitor);
		}

		@Override
		public void proxyRun() throws Exception
		{
			while (mRunStatus)
			{
				ThReportWorkUnit lWorkUnit;
				synchronized (mReporterQueue)
				{
					setThreadState(MonitoredThreadState.Idle);
					while (mRunStatus && mReporterQueue.isEmpty())
						mReporterQueue.wait();
					if (!mRunStatus)
						return;
					lWorkUnit = (ThReportWorkUnit) mReporterQueue.removeFirst();
				}
				updateTimeStamp();
				setThreadState(MonitoredThreadState.Running);
				try
				{
					if (BaseContext.getAgent() != null)
						reportAlarm(lWorkUnit);
					if (mEmsliteAgent != null)
						mEmsliteAgent.reportThresholdAlert(lWorkUnit.getId(), lWorkUnit.getEffectOnService(), lWorkUnit.getFailureLocation(),
								lWorkUnit.getFailureDirection(), lWorkUnit.getAffectedSubsystem(), lWorkUnit.getSubsystem());
				}
				catch (Exception exp)
				{
					mTraceService.trace(5, 0, "ThresholdMgr.java", "ReporterThread.proxyRun()", "Could not report " + lWorkUnit + ": " + exp);
				}
			}
		}

		/**
		 * Sends the alarm of the threshold (attributes alarm-id, alarm-msg) through the alarm service to the EMS.
		 */
		private void reportAlarm(ThReportWorkUnit aWorkUnit) throws Exception
		{
			Threshold lThreshold = null;
			for (int liCount = 0; liCount < mThresholdMap.miMaxThresholds && lThreshold == null; liCount++)
			{
				if (mThresholdMap.mThresholdList[liCount] != null && mThresholdMap.mThresholdList[liCount].mstrId.equals(aWorkUnit.getId()))
					lThreshold = mThresholdMap.mThresholdList[liCount];
			}
			if (lThreshold == null)
				return;
			BaseContext.getAlarmService().sendAlarm(lThreshold.miAlarmId, aWorkUnit.getAffectedSubsystem(), "Threshold " + aWorkUnit.getId()
					+ " exceeded: " + lThreshold.mstrAlarmMsg + " (effect on service: " + aWorkUnit.getEffectOnService() + ", failure location: "
					+ aWorkUnit.getFailureLocation() + ", failure direction: " + aWorkUnit.getFailureDirection() + ")");
		}

		@Override
		public void shutdown()
		{
			mRunStatus = false;
			synchronized (mReporterQueue)
			{
				mReporterQueue.notifyAll();
			}
		}
	}

	private static final int MAX_THRESHOLDS = 256;
	private static final int REPORTER_Q_SIZE = 100;
	private static ThresholdMgr mInstance = new ThresholdMgr();
	private static LinkedList mReporterQueue = new LinkedList();

	public static ThresholdWorkerThread mThresWorkerThread = null;
	public ConfigRepository mConfigRepository;
	public ThresholdMap mThresholdMap;
	ReporterThread mReporterThread;
	private EmsLiteAgent mEmsliteAgent;
	private TraceService mTraceService;
}
