package com.torreren.emsliteagent;

import com.torreren.bayprocessor.agent.AgentIface;
import com.torreren.bayprocessor.agent.JMXManagement;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.ConfigurationParamDetail;
import com.torreren.bayprocessor.slee.common.InitializationFailedException;
import com.torreren.bayprocessor.slee.common.ObjectPairImpl;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.ThreadAlreadyRegisteredException;
import com.torreren.bayprocessor.slee.common.ThreadNotRegisteredException;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToGetConfigurationParamsException;
import com.torreren.bayprocessor.slee.common.UnableToModifyConfigurationParamsException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.internalservices.AlarmListener;
import com.torreren.bayprocessor.slee.internalservices.BpAlarm;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.meascounters.EmsLiteMeasSet;
import com.torreren.bayprocessor.slee.meascounters.MeasMgr;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;
import com.torreren.bayprocessor.slee.threscounters.EmsLiteThresholdAlert;
import com.torreren.bayprocessor.slee.threscounters.ThresholdMgr;
import com.torreren.utils.calltracing.CallConstraint;
import com.torreren.utils.calltracing.CallTraceManager;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.ws.rs.core.MediaType;

/**
 * Class : EmsLiteAgent.java
 *
 * This class implements the interfaces ThreadOwner and AlarmListener. It
 * communicates with the primary and secondary wEMS over REST to report the
 * component state, alarms, measurements and call history, and to obtain
 * configuration parameters.
 */
public class EmsLiteAgent implements ThreadOwner, AlarmListener {

    /**
     * Local reference of configRepository of component
     */
    protected ConfigRepository configRepository;

    /**
     * wEMS URL Name.
     */
    protected static String WEB_EMS_URL_NAME = "wEMS";

    /* call trace parameters Index values */

    protected static int FROM_URI = 0;
    /**
     * These indices are compared with the parameter type of each call trace criterion in
     * addCallConstraint.
     */
    protected static int REQUEST_URI = 1;
    protected static int TO_URI = 2;
    protected static int DIVERSION_HEADER = 3;
    protected static int ORIGIN_GATEWAY = 4;

    /* call State values */
    protected static int CALL_STATE_IN_PROGRESS = 0; // in case call is in
                                                     // progress
    protected static int CALL_STATE_END = 1; // in case of call end

    /* Component version environment variable name */
    protected static final String COMPONENT_VERSION = "COMPONENT_VERSION";

    /**
     * Trace service instance to be used by EmsLiteAgent
     */
    protected TraceService traceService;

    /**
     * Tell thread monitor after some particular time of thread monitoring
     */
    protected int threadTimeoutTime = 100;
    /**
     * ThreadMonitor instance
     */
    protected ThreadMonitor threadMonitor = null;
    /**
     * primary wEMS IP Address
     */
    private String emsLitePrmIp = null;
    /**
     * configured port of primary wEMS
     */
    private String emsLitePrmPort = null;
    /**
     * secondary wEMS IP Address
     */
    private String emsLiteSecIp = null;
    /**
     * configured port of secondary wEMS
     */
    private String emsLiteSecPort = null;

    /**
     * MultivaluedMap object which is used to report state of component to E-MSlite
     */
    private MultivaluedMapImpl reportStateMvMap = null;
    /**
     * MultivaluedMap object which is used to pings for alive to E-MSlite
     */
    private MultivaluedMapImpl isAliveMvMap = null;
    /**
     * MultivaluedMap object which is used to report/request for common parameters
     * like user name,user password,sub system id
     * .This Multivalued map object will be used as a common parameter for
     * reporting alarms, reporting measurement sets,
     * getting measurement config etc.
     */
    private MultivaluedMapImpl commonMvMap = null;
    /**
     * MultivaluedMap object which is used to report measurement config to E-MSLite
     */
    private MultivaluedMapImpl reportMeasMvMap = null;
    /**
     * E-MSLite REST login User name
     */
    private String emsLRestUserName = null;
    /**
     * E-MSLite REST password
     */
    private String emsLiteUserPasswd = null;
    /**
     * wEMS Sub System ID
     */
    private String subSystemId = null;
    /**
     * To know whether component is to be shutdown or not
     */
    private boolean isShutdown = false;
    /**
     * To know whether E-MSlite is reachable or not
     */
    private boolean isEmsLiteAlive = true;
    /**
     *Pending updates related to configuration received while the component is LOADED
     */
    private List pendingUpdateConfig = Collections.synchronizedList(new ArrayList());
    /**
     * To Store state of Component
     */
    private int compState = -1;
    /**
     * REST client connection timeout for post req to E-MSlite
     */
    private int restReqConnectTimeOut = 10 * 1000;//10 sec
    /**
     * REST client read timeout for post req to E-MSlite
     */
    private int restReqReadTimeOut = 10 * 1000;//10 sec


    /*
     * To know whether primary EMS-Lite is down
     */
    private boolean primEMSLDown = false;
    /**
     * To know whether Secondary EMS Lite down
     */
    private boolean secEMSLDown = false;

    /**
     * Instance of EmsLiteServiceHandler
     */
    private EmsLiteServiceHandler installHandler;

    /**
     * Instance of wEMS Send Alive Thread
     */
    protected SendAliveThread sat;
    /**
     * Agent Callback Interface instance
     */
    protected AgentIface agentCallback;
    /**
     *Object notified when shutdown is invoked
     */
    protected Object shutdownObj;

    /*
     * Clients shared by the posts to EMS-Lite like reportstate, isalive,
     * alarm, report call history info, measurement config fetch and
     * report etc
     */

    /**
     * Common Client object for sending Ping messages to the E-MS lite
     */
    private Client pingEMSLClient = null;
    /**
     * Common Client object for reporting report state to E-MS lite
     */
    private Client reportStateClient = null;

    /* wEMS-light specific REST resources */
    private WebResource pingPrmEMSLResource = null;
    /**
     * The secondary resources stay null when no secondary IP and port are configured.
     */
    private WebResource pingSecEMSLResource = null;
    private WebResource reportPrimStateResource = null;
    private WebResource reportSecStateResource = null;

    /**
     * Each client serves both the primary and the secondary resource for its operation.
     */
    private Client reportAlarmClient = null;
    private Client reportJmxClient = null;
    private Client reportMeasClient = null;
    private Client getMeasClient = null;
    private Client reportMeasSetsClient = null;
    private Client reportThresholdAlertClient = null;
    private Client modifyCfgParamClient = null;
    private Client getAllCallTraceCriteriaClient = null;
    private Client reportCallHistoryInfoClient = null;

    private WebResource reportPrimMeasResource = null;
    private WebResource reportSecMeasResource = null;
    private WebResource getPrimMeasResource = null;
    private WebResource getSecMeasResource = null;
    private WebResource reportPrimMeasSetsResource = null;
    private WebResource reportSecMeasSetsResource = null;

    private WebResource reportPrimAlarmResource = null;
    private WebResource reportSecAlarmResource = null;
    private WebResource reportPrimJmxStateResource = null;
    private WebResource reportSecJmxStateResource = null;
    private WebResource reportPrimThrAlertResource = null;
    private WebResource reportSecThrAlertResource = null;
    private WebResource modifyPrimCfgParamResource = null;
    private WebResource modifySecCfgParamResource = null;
    private WebResource reportPrimCallHistoryInfoResource = null;
    private WebResource reportSecCallHistoryInfoResource = null;
    private WebResource getPrimCallTraceCriteriaInfo = null;
    private WebResource getSecCallTraceCriteriaInfo = null;
    /**
     * To track number of ping to primary E-MS lite goes un-answered
     */
    private int primEmsPingRetries = 0;
    /**
     * To track number of ping to secondary E-MS lite goes un-answered
     */
    private int secEmsPingRetries = 0;

    /**
     * It initializes the EmsLiteAgent
     *
     * @param agentIface
     *          Reference to interface for sending operations to component
     *          manager
     * @param configRepos
     *          The instance of ConfigurationRepository
     * @param args
     *          The arguments of the component
     * @param thMonitor
     *          Reference to ThreadMonitor interface to register a thread
     * @param thTimeout
     *          Thread timeout time after which thread monitor is invoked.
     */

    public void initialize(AgentIface agentIface, ConfigRepository configRepos, String[] args, ThreadMonitor thMonitor, int thTimeout) throws InitializationFailedException {
        traceService = BaseContext.getTraceService();

        /**
         * threadTimeoutTime is initialized
         */
        threadTimeoutTime = thTimeout;

        /**
         * threadMonitor is initialized
         */
        threadMonitor = thMonitor;

        /* Agent Callback Interface is initialized */
        agentCallback = agentIface;




        // A null repository fails initialization with code 1, and no client or thread is created.
        if (configRepos != null) {
            /* pointer to configRepository is initialized with local reference */
            configRepository = configRepos;

            /** configured primary and secondary wEMS IP,PORT,Login name,login password etc are fetched from configRepository and stored in local parameters */
            emsLitePrmIp = configRepository.getValue(ParameterName.PRIMARY_BM_IP);
            emsLitePrmPort = configRepository.getValue(ParameterName.PRIMARY_BM_PORT);
            emsLiteSecIp = configRepository.getValue(ParameterName.SECONDARY_BM_IP);
            emsLiteSecPort = configRepository.getValue(ParameterName.SECONDARY_BM_PORT);
            emsLRestUserName = configRepository.getValue(ParameterName.EMS_LITE_REST_USERNAME);
            emsLiteUserPasswd = configRepository.getValue(ParameterName.EMS_LITE_REST_USER_PASSWD);
            subSystemId = configRepository.getValue(ParameterName.SUBSYSTEM_ID);


            String connectTimeOut = configRepository.getValue("rest.req.connect.timeout.emsl");
            String readTimeOut = configRepository.getValue("rest.req.read.timeout.emsl");
            // A missing, empty or non-numeric value keeps the 10 000 ms default. The value is in
            // milliseconds, as the Jersey client timeouts expect.
            if (connectTimeOut != null && !connectTimeOut.equals("")) {
                try {
                    restReqConnectTimeOut = Integer.parseInt(connectTimeOut);
                } catch (NumberFormatException nfexp) {
                    traceService.trace(5, 0, "EmsLiteAgent.java", "initialize()", "Not able to pasrse REST Connect time out :" + connectTimeOut + " into integer");
                }
            }
            if (readTimeOut != null && !readTimeOut.equals("")) {
                try {
                    restReqReadTimeOut = Integer.parseInt(readTimeOut);
                } catch (NumberFormatException nfexpetion) {
                    traceService.trace(5, 0, "EmsLiteAgent.java", "initialize()", "Not able to pasrse REST read time out :" + readTimeOut + " into integer");
                }
            }



            traceService.trace(0, 1, "EmsLiteAgent.java", "initialize()", "REST REQ CONNECTION TIME OUT IS :" + restReqConnectTimeOut);
            traceService.trace(0, 1, "EmsLiteAgent.java", "initialize()", "REST REQ READ TIME OUT IS :" + restReqReadTimeOut);

            /** This Multivalued map object is used for pining wEMS to make sure it is up and running */
            this.isAliveMvMap = new MultivaluedMapImpl();
            this.isAliveMvMap.add("userName", this.emsLRestUserName);
            this.isAliveMvMap.add("userPasswd", this.emsLiteUserPasswd);
            // A missing or non-numeric subsystem id makes Integer.parseInt throw
            // NumberFormatException here. That is unchecked, so it leaves initialize before any
            // client is created or the send-alive thread is started.
            this.isAliveMvMap.add("subsystemId", Integer.parseInt(this.subSystemId));

            /** This Multivalued map object is used for reporting state of component
             * to wEMS
             */
            this.reportStateMvMap = new MultivaluedMapImpl();
            this.reportStateMvMap.add("userName", this.emsLRestUserName);
            this.reportStateMvMap.add("userPasswd", this.emsLiteUserPasswd);
            this.reportStateMvMap.add("subsystemId", Integer.parseInt(this.subSystemId));

            this.commonMvMap = new MultivaluedMapImpl();
            this.commonMvMap.add("userName", this.emsLRestUserName);
            this.commonMvMap.add("userPasswd", this.emsLiteUserPasswd);
            this.commonMvMap.add("subsystemId", Integer.parseInt(this.subSystemId));

            /** This Multivalued map object is used for reporting to wEMS, whenever
             * new measurement config is available in SLEE to be reported to wEMS
             */
            this.reportMeasMvMap = new MultivaluedMapImpl();
            this.reportMeasMvMap.add("userName", this.emsLRestUserName);
            this.reportMeasMvMap.add("userPasswd", this.emsLiteUserPasswd);
            this.reportMeasMvMap.add("subsystemId", Integer.parseInt(this.subSystemId));

            /** This block creates objects of different Clients, WebResource.
             * Clients and resources are created for each of the post operations like
             * reportstate,alarm,reportmeasurement etc
             */


            String reportPrimStateurl = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/reportState";
            this.reportStateClient = Client.create();
            this.reportPrimStateResource = this.reportStateClient.resource(reportPrimStateurl);
            setRestReqTimeouts(this.reportStateClient);

            String isPrimAliveurl = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/isAlive";
            this.pingEMSLClient = Client.create();
            this.pingPrmEMSLResource = this.pingEMSLClient.resource(isPrimAliveurl);
            setRestReqTimeouts(this.pingEMSLClient);

            String reportPrimAlarmurl = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/alarm/reportAlarm";
            // This config turns on JSON mapping of Java objects. It is shared by the clients that
            // post or read objects as JSON: alarms, measurement sets, threshold alerts, call
            // history, config changes and call trace criteria.
            ClientConfig clientConfig = new DefaultClientConfig();
            clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);
            this.reportAlarmClient = Client.create(clientConfig);
            this.reportPrimAlarmResource = this.reportAlarmClient.resource(reportPrimAlarmurl);
            setRestReqTimeouts(this.reportAlarmClient);

            String reportPrimJMXurl = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/reportJMXState";
            this.reportJmxClient = Client.create();
            this.reportPrimJmxStateResource = this.reportJmxClient.resource(reportPrimJMXurl);
            setRestReqTimeouts(this.reportJmxClient);

            String reportPrimMeasurl = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/reportMeasurementConfig";
            String reportPrimMeasSetsUrl = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/reportMeasurementSets";
            this.reportMeasSetsClient = Client.create(clientConfig);
            this.reportPrimMeasSetsResource = this.reportMeasSetsClient.resource(reportPrimMeasSetsUrl);
            setRestReqTimeouts(this.reportMeasSetsClient);

            this.reportMeasClient = Client.create();
            setRestReqTimeouts(this.reportMeasClient);
            this.reportPrimMeasResource = this.reportMeasClient.resource(reportPrimMeasurl);


            String getPrimMeasurl = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getMeasurementConfig";
            this.getMeasClient = Client.create();
            setRestReqTimeouts(this.getMeasClient);
            this.getPrimMeasResource = this.getMeasClient.resource(getPrimMeasurl);

            String reportPrimThrAlerturl = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/alarm/reportThresholdAlert";
            this.reportThresholdAlertClient = Client.create(clientConfig);
            setRestReqTimeouts(this.reportThresholdAlertClient);
            this.reportPrimThrAlertResource = this.reportThresholdAlertClient.resource(reportPrimThrAlerturl);
            this.reportCallHistoryInfoClient = Client.create(clientConfig);
            setRestReqTimeouts(this.reportCallHistoryInfoClient);
            String reportPrimCallHistoryInfourl = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/reportCallHistoryInfo";
            this.reportPrimCallHistoryInfoResource = this.reportCallHistoryInfoClient.resource(reportPrimCallHistoryInfourl);

            String modifyCfgParamPrimUrl = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/modifyConfigParam";
            this.modifyCfgParamClient = Client.create(clientConfig);
            setRestReqTimeouts(this.modifyCfgParamClient);
            this.modifyPrimCfgParamResource = this.modifyCfgParamClient.resource(modifyCfgParamPrimUrl);

            String getCallTraceCriteriaInfoPrimUrl = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getAllCallTraceCriteriaInfo";
            this.getAllCallTraceCriteriaClient = Client.create(clientConfig);
            setRestReqTimeouts(this.getAllCallTraceCriteriaClient);
            this.getPrimCallTraceCriteriaInfo = this.getAllCallTraceCriteriaClient.resource(getCallTraceCriteriaInfoPrimUrl);


            /* if Secondary E-MSLite IP and PORT is not null then create REST resources for secondary EMS Lite */

            if (this.emsLiteSecIp != null && this.emsLiteSecPort != null) {

                String isSecAliveurl = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/isAlive";
                // Each secondary resource is made from the same client as its primary, so both
                // servers get the same connect and read timeouts.
                this.pingSecEMSLResource = this.pingEMSLClient.resource(isSecAliveurl);

                String reportSecStateurl = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/reportState";
                this.reportSecStateResource = this.reportStateClient.resource(reportSecStateurl);

                String reportSecAlarmurl = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/alarm/reportAlarm";
                this.reportSecAlarmResource = this.reportAlarmClient.resource(reportSecAlarmurl);

                String reportSecMeasSetsUrl = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/reportMeasurementSets";
                this.reportSecMeasSetsResource = this.reportMeasSetsClient.resource(reportSecMeasSetsUrl);

                String reportSecJMXurl = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/reportJMXState";
                this.reportSecJmxStateResource = this.reportJmxClient.resource(reportSecJMXurl);

                String reportSecMeasurl = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/reportMeasurementConfig";
                this.reportSecMeasResource = this.reportMeasClient.resource(reportSecMeasurl);

                String getSecMeasurl = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getMeasurementConfig";
                this.getSecMeasResource = this.getMeasClient.resource(getSecMeasurl);

                String reportSecThrAlerturl = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/alarm/reportThresholdAlert";
                this.reportSecThrAlertResource = this.reportThresholdAlertClient.resource(reportSecThrAlerturl);

                String reportSecCallHistoryInfourl = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/reportCallHistoryInfo";
                this.reportSecCallHistoryInfoResource = this.reportCallHistoryInfoClient.resource(reportSecCallHistoryInfourl);

                String modifyCfgParamSecUrl = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/modifyConfigParam";
                // A second client replaces the field here. The primary resource made earlier stays
                // bound to the first client, and both have the timeouts set.
                this.modifyCfgParamClient = Client.create(clientConfig);
                setRestReqTimeouts(this.modifyCfgParamClient);
                this.modifySecCfgParamResource = this.modifyCfgParamClient.resource(modifyCfgParamSecUrl);

                String getCallTraceCriteriaInfoSecUrl = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getAllCallTraceCriteriaInfo";
                this.getSecCallTraceCriteriaInfo = this.getAllCallTraceCriteriaClient.resource(getCallTraceCriteriaInfoSecUrl);
            }


            /**
             * send-alive thread is initialized and started
             */
            this.sat = new SendAliveThread(this);
            // The send-alive thread is started before the active-since report, so its pings and
            // the ping inside modifyCfgParam can run at the same time.
            this.sat.start();

            // The current date's toString() text is sent as the value of oid 1.11.3, the
            // active-since parameter named in the trace below.
            EmsLiteConfigurationDetail configDetail = new EmsLiteConfigurationDetail("1.11.3", "" + new Date());
            try {
                // modifyCfgParam throws only when wEMS cannot be pinged. REST errors are traced
                // inside it. Either way, initialize goes on.
                this.modifyCfgParam(configDetail);
            } catch (Exception e) {
                traceService.trace(5, 0, "EmsLiteAgent.java", "k()", "Not able to update oid 1.11.3 i.e. active since param");
            }
        } else {
            /** InitializationFailedException is thrown if this configRepos object is null */
            throw new InitializationFailedException("wEMS Agent Init failed:null Configuration repository", 1);
        }
    }

    /**
     * This method is used to set read time out and connect timeout for REST requests
     * @param client
     */
    private void setRestReqTimeouts(Client client) {
        // Both values are in milliseconds. Clients that are set up before their resources are
        // created and clients that are set up after both carry the timeouts.
        client.setConnectTimeout(this.restReqConnectTimeOut);
        client.setReadTimeout(this.restReqReadTimeOut);
    }

    /**
     * This method is used to report state of Component to wEMS.
     */
    public void reportState(int compState) {
        // If any of the primary address, port, credentials or subsystem id is missing, nothing is
        // sent and the call is only traced.
        if (this.emsLitePrmIp != null && this.emsLitePrmPort != null && this.emsLRestUserName != null && this.emsLiteUserPasswd != null && this.subSystemId != null) {
            WebResource.Builder builder = null;
            ClientResponse response = null;
            // The lock on reportStateMvMap keeps concurrent callers (the send-alive thread and
            // changeComponentState) from mixing their state values in the shared map. Only the
            // builder is built under the lock, and the post happens outside it.
            synchronized (this.reportStateMvMap) {
                this.reportStateMvMap.remove("state");
                this.reportStateMvMap.add("state", compState);
                if (!this.primEMSLDown) {
                    /* Sending report state request to Primary E-MSlite */
                    builder = this.reportPrimStateResource.queryParams(this.reportStateMvMap).header("Content-Type", "application/xml");
                } else {
                    /* Sending report state request to Sec E-MSlite */
                    builder = this.reportSecStateResource.queryParams(this.reportStateMvMap).header("Content-Type", "application/xml");
                }
                // The state entry is removed again, so between calls the map holds only the user
                // name, password and subsystem id.
                this.reportStateMvMap.remove("state");
            }
            /* Post part started */
            response = builder.post(ClientResponse.class);
            // The body is read as text only for the trace. The status is not checked, and close()
            // frees the connection.
            String output = response.getEntity(String.class);
            response.close();
            traceService.trace(0, 0, "EmsLiteAgent.java", "reportState()", "Output from Server .... \n" + output);
        } else {
            traceService.trace(5, 0, "EmsLiteAgent.java", "k()", "Not found sufficient parameters to report state to wEMS");
        }
    }

    /**
     * This class is responsible for pinging wEMS to verify if it is up or not.
     * Every two seconds this thread will ping the wEMS and report the
     * component state when it is reachable.
     */
    class SendAliveThread extends MonitoredThread {
        private ThreadOwner threadOwner = null;

        /**
         * Constructor for SendAliveThread
         *
         * @param thOwner
         *          To set threadowner to self
         */

        SendAliveThread(ThreadOwner thOwner) {
            // traceService and threadTimeoutTime are read here. For that reason initialize assigns
            // them before it creates this thread.
            super("SendAlive", threadTimeoutTime, traceService);
            this.threadOwner = thOwner;
        }

        /**
         * Thread is run to keep on pinging wEMS for alive every two seconds.
         * Shutdown is invoked when isShutdown variable is set, as a
         * result thread comes out of the loop. After registering to thread
         * Monitor, updateTimeStamp is called so the thread monitor does not
         * inform the owner. The thread is unregistered from thread monitor on
         * exiting the run.
         */
        public void run() {
            try {
                updateTimeStamp();
                setThreadState(MonitoredThreadState.Running);
                // The timestamp and state are set before registering, so the monitor never sees
                // this thread with a stale timestamp. A duplicate registration is only traced, and
                // the loop still runs.
                threadMonitor.registerThread(this);
            } catch (ThreadAlreadyRegisteredException exp) {
                if (5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5, 0, "EmsLiteAgent.java", "run()", "This thread is already registered with Thread Monitor");
                }
                exp.printStackTrace();
            }

            try {
                //Ping EMS-Lite till isShutdown flag is true
                while (!isShutdown) {

                    try {
                        // Sleeping before the ping means the first ping goes out two seconds after
                        // the thread starts.
                        Thread.sleep(2 * 1000);
                        // The field set here is the only aliveness check in reportAlarm,
                        // reportJMXState, importMeasurementConfig, getMeasurementMgrConfig,
                        // getComponentsInSystem and reportCallHistoryInfo. Those methods send
                        // nothing, and do no ping of their own, when the last pass failed. The
                        // field starts true, so calls made before the first pass still try to
                        // post.
                        isEmsLiteAlive = pingEmsLite();
                        /**
                         * updateTimeStamp() is to ensure that the send alive
                         * thread is not considered timed out by the thread
                         * monitor
                         */
                        updateTimeStamp();

                        if (isEmsLiteAlive) {
                            // This is sent on every pass that reaches a server, so the current
                            // state is repeated about every two seconds. Until
                            // changeComponentState sets a state, compState is -1, and -1 is what
                            // gets reported.
                            reportState(compState);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        traceService.trace(5, 0, "EmsLiteAgent.java", "SendAliveThread.run()", e.getMessage());
                    }
                }
                if (5 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(5, 0, "EmsLiteAgent.java", "run()", "Shutdown called. Quitting send-alive.");
                }
            } finally {
                try {
                    // The thread unregisters on every exit from the loop, including one caused by
                    // a runtime exception that escapes the loop.
                    threadMonitor.unregisterThread(this);
                } catch (ThreadNotRegisteredException exp) {
                    if (5 >= TraceServiceImpl.getCurrentLevel()) {
                        traceService.trace(5, 0, "EmsLiteAgent.java", "run()", "This thread is not registered with Thread Monitor");
                    }
                    exp.printStackTrace();
                }
            }
        }

        public ThreadOwner getThreadOwner() {
            return this.threadOwner;
        }
    }

    /**
     * This method is used to Ping wEMS periodically.
     *
     * @return :true If wEMS could be pinged successfully otherwise returns
     *         false.
     */
    public boolean pingEmsLite() {
        try {
            // This calls the private isEmsLiteAlive() method, which does a network ping. It is not
            // the isEmsLiteAlive field that the report methods read.
            if (this.isEmsLiteAlive()) {
                return true;
            } else {
                // wait() needs the monitor of this object. The pause is 15 ms, and then a single
                // second ping decides the result. An InterruptedException is caught below and
                // gives false.
                synchronized (this) {
                    traceService.trace(5, 1, "EmsLiteAgent.java", "pingEmsLite", "wEMS not running , waiting for some time");
                    this.wait(15);
                }
                return this.isEmsLiteAlive() ? true : false;
            }
        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "pingEmsLite", "Exception = " + e.getMessage());
        }
        return false;
    }

    private ClientResponse pingPrimEmsLite(WebResource.Builder builder, ClientResponse response) throws Exception {
        builder = this.pingPrmEMSLResource.queryParams(this.isAliveMvMap).header("Content-Type", "application/xml");
        response = (ClientResponse) builder.post(ClientResponse.class);
        return response;
    }

    private ClientResponse pingSecEmsLite(WebResource.Builder builder, ClientResponse response) throws Exception {
        builder = this.pingSecEMSLResource.queryParams(this.isAliveMvMap).header("Content-Type", "application/xml");
        response = (ClientResponse) builder.post(ClientResponse.class);
        return response;
    }

    /**
     * This method will be called by pingEmsLite() to confirm if E-MSlite is alive or not.
     * Without a secondary E-MSlite only the primary is pinged.
     * Otherwise the primary is pinged, falling back to the secondary when the primary
     * does not answer. Once the primary has failed more than five pings only the secondary
     * is pinged, and once both have failed more than five pings both are tried again.
     * @return True:if there is any one of E-MSlite up and ping is acknowledged.
     *         False:if Both E-MSlite are not reachable.
     */
    private boolean isEmsLiteAlive() {
        traceService.trace(0, 1, "EmsLiteAgent.java", "isEmsLiteAlive", "isEmsLiteAlive IN,IPAddress = " + this.emsLitePrmIp);

        ClientResponse response = null;
        WebResource.Builder builder = null;

        try {
            // With no secondary configured, primEMSLDown is only ever assigned false, so every
            // method that picks a resource or URL with !primEMSLDown always uses the primary. The
            // secondary URLs and resources are only used when a secondary IP and port were given.
            if (this.pingSecEMSLResource == null) {
                //Means there is no EMS Lite secondary REST resource created, Ping
                // EMSlite
                try {
                    response = this.pingPrimEmsLite(builder, response);
                } catch (Exception ce1) {
                    return false;
                }
                // A reply with any status other than 200 falls through to the final trace and
                // returns false. It leaves the flags and counters as they were.
                if (response.getStatus() == 200) {
                    this.primEMSLDown = false;
                    return true;
                }
            } else {
                //Secondary EMS-Lite resource created
                //Check if prim is EMSLite is down or not

                if (this.primEMSLDown && this.primEmsPingRetries > 5) {
                    // This branch is reached when both counters are past 5. Neither counter is
                    // incremented here and each is reset only by a 200 reply, so every pass keeps
                    // trying both servers until one of them answers.
                    if (this.secEMSLDown && this.secEmsPingRetries > 5) {
                        //E-MSlites are down, trying both E-MSLites
                        traceService.trace(5, 1, "EmsLiteAgent.java", "isEmsLiteAlive", "isEmsLiteAlive ,Both Prim as well as Sec wEMS are down");

                        try {
                            response = this.pingPrimEmsLite(builder, response);
                        } catch (Exception ce5) {
                            //EMSLite not reachable, set Primary is down flag to true
                            this.primEMSLDown = true;
                            traceService.trace(5, 1, "EmsLiteAgent.java", "isEmsLiteAlive", "isEmsLiteAlive ,Prim wEMS is still down");

                            //Lets try EMS-Lite Secondary
                            try {
                                response = this.pingSecEmsLite(builder, response);
                            } catch (Exception ce6) {
                                //EMSLite not reachable, set Secondary is down flag to
                                // true
                                this.secEMSLDown = true;
                                traceService.trace(5, 1, "EmsLiteAgent.java", "isEmsLiteAlive", "isEmsLiteAlive ,Sec wEMS is still down");

                                return false;
                            }
                            if (response.getStatus() == 200) {
                                this.secEMSLDown = false;
                                this.secEmsPingRetries = 0;
                                return true;

                            }
                        }
                        //Got response...so one of EMS-Lite up...
                        if (response.getStatus() == 200) {
                            this.primEMSLDown = false;
                            this.primEmsPingRetries = 0;
                            return true;
                        }

                    } else {
                        //Primary keeps failing, try only the secondary
                        try {
                            response = this.pingSecEmsLite(builder, response);
                        } catch (Exception ce4) {
                            //EMSLite not reachable, set Secondary is down flag to
                            // true
                            this.secEMSLDown = true;
                            this.secEmsPingRetries++;
                            traceService.trace(5, 1, "EmsLiteAgent.java", "isEmsLiteAlive", "isEmsLiteAlive ,Sec wEMS ping " + this.secEmsPingRetries + " also fails");

                            return false;
                        }
                        if (response.getStatus() == 200) {
                            this.secEMSLDown = false;
                            this.secEmsPingRetries = 0;
                            return true;

                        }
                    }

                } else {
                    // This path is also taken while the primary is marked down but has failed no
                    // more than five times, so the primary is retried on each of those passes
                    // before the secondary is tried.
                    try {
                        response = this.pingPrimEmsLite(builder, response);
                    } catch (Exception ce2) {
                        //EMSLite not reachable, set Primary is down flag to
                        // true
                        this.primEMSLDown = true;
                        this.primEmsPingRetries++;
                        traceService.trace(5, 1, "EmsLiteAgent.java", "isEmsLiteAlive", "isEmsLiteAlive ,Prim wEMS ping (" + this.primEmsPingRetries + ") fails, trying for secondary one");

                        //Lets try EMS-Lite Secondary
                        try {
                            response = this.pingSecEmsLite(builder, response);
                        } catch (Exception ce3) {
                            //EMSLite not reachable, set Secondary is down
                            // flag to true
                            this.secEMSLDown = true;
                            this.secEmsPingRetries++;
                            traceService.trace(5, 1, "EmsLiteAgent.java", "isEmsLiteAlive", "isEmsLiteAlive ,Sec wEMS ping also fails");

                            return false;
                        }
                        // The null check guards the status read if the secondary post returns
                        // without a response object.
                        if (response != null && response.getStatus() == 200) {
                            this.secEMSLDown = false;
                            this.secEmsPingRetries = 0;
                            return true;
                        }
                    }
                    //Got response...so one of EMS-Lite up...
                    if (response.getStatus() == 200) {
                        this.primEMSLDown = false;
                        this.primEmsPingRetries = 0;
                        return true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            traceService.trace(5, 1, "EmsLiteAgent.java", "isEmsLiteAlive", "Exception encountered =" + e.getMessage());

        } finally {
            // Only the last response assigned is closed. This runs after the return value has been
            // decided, on every path.
            if (response != null) {
                response.close();
            }
        }
        traceService.trace(5, 1, "EmsLiteAgent.java", "isEmsLiteAlive", "isEmsLiteAlive ,wEMS ping fails");

        return false;
    }

    /**
     * This method directs the component to stop the processing of messages and
     * to shutdown gracefully.
     *
     * @param: none
     * @throw: Exception
     *
     * @return: boolean change SLEE state to STOPPED
     */
    public boolean stopProcessing() throws Exception {
        return this.changeComponentState(2);
    }

    /**
     * This method is used to change the component state.
     *
     * @param: state :
     *           0 = LOADED, 1 = RUNNING (pending configuration updates are
     *           applied), 2 = STOPPED. Any other value is rejected.
     *
     * @throw: Exception
     * @return : boolean
     */

    public boolean changeComponentState(int state) throws Exception {
        switch (state) {
            case 0:
                traceService.trace(5, 1, ");.java", "changeComponentState()", "Received Change State to LOADED");
                try {

                    // The first ping is made before anything changes. If it fails, the exception
                    // is wrapped and rethrown, and compState stays as it was.
                    if (false == this.isEmsLiteAlive()) {
                        traceService.trace(5, -1, "EmsLiteAgent.java", "changeComponentState()", "Slee State change to LOADED failed: Failed to ping wEMS at [");
                        throw new Exception("ping of wEMS failed");
                    }
                } catch (Exception e) {
                    traceService.trace(5, -1, "EmsLiteAgent.java", "changeComponentState()", "Slee State change to LOADED failed: " + e.getMessage());
                    throw new Exception(e);

                }
                try {
                    traceService.trace(0, 1, "EmsLiteAgent.java", "changeComponentState()", "Published the ref of wEMS Agent in the Naming Service");

                    // Once compState is 0, updateConfiguration queues changes instead of rejecting
                    // them, and the send-alive thread reports LOADED.
                    this.compState = 0;
                    JMXManagement.initialize();
                    /**
                     * Shutdown object is initialized. This object is used for
                     * wait and notify mechanism. When shutdown is invoked by
                     * wEMS, the shutdown object is notified.
                     */
                    this.shutdownObj = new Object();
                    traceService.trace(0, 1, "EmsLiteAgent.java", "changeComponentState()", "Reporting the LOADED state to wEMS");
                    // The second ping uses the private method directly, without the 15 ms retry
                    // that pingEmsLite adds.
                    if (!this.isEmsLiteAlive()) {
                        traceService.trace(0, 1, "EmsLiteAgent.java", "changeComponentState()", "ping of wEMS failed , To report Exception");
                        throw new Exception("ping of wEMS failed");
                    }
                    //EMSLite alive
                    this.reportState(this.compState);
                    traceService.trace(1, 1, "EmsLiteAgent.java", "changeComponentState()", "Subsys State changed to LOADED");
                    return true;
                } catch (Exception e) {
                    traceService.trace(5, -1, "EmsLiteAgent.java", "changeComponentState()", "Subsys State change to LOADED failed: " + e.getMessage());
                    throw new Exception(e);
                }
            case 1:
                traceService.trace(5, 1, "EmsLiteAgent.java", "changeComponentState()", "Received Change State to RUNNING from wEMS");
                try {
                    /**
                     * The MBean server is started and its JMX state is
                     * reported to wEMS.
                     */
                    JMXManagement.startMBeanServer();

                    this.reportJMXState();
                    // The component manager is told RUNNING before the ping check and before the
                    // queued changes are applied. If the ping below fails, the exception is
                    // rethrown, compState stays 0 and the queue is kept.
                    this.agentCallback.changeState(new MComponentState(1));

                    traceService.trace(0, 1, "EmsLiteAgent.java", "changeComponentState()", "Reported Change State to RUNNING to Component Manager");
                    traceService.trace(1, 1, "EmsLiteAgent.java", "changeComponentState()", "Subsys State changed to RUNNING");

                    if (!this.pingEmsLite()) {
                        traceService.trace(0, 1, "EmsLiteAgent.java", "changeComponentState()", "ping of wEMS failed , To report Exception");
                        throw new Exception("ping of wEMS failed");
                    }
                    // Each queued update takes two list entries, so the size is halved for the
                    // count. Two queued updates give 4 entries and a count of 2.
                    traceService.trace(0, 1, "EmsLiteAgent.java", "changeComponentState()", "reporting updateConfiguration to " + pendingUpdateConfig.size() / 2 + " systems");
                    // Entries alternate between the pair array at an even index and the op-type
                    // string at the following odd index, so the loop steps by 2 (i = 0, 2 for four
                    // entries).
                    for (int i = 0; i < pendingUpdateConfig.size(); i = i + 2) {
                        ObjectPairImpl arr[] = (ObjectPairImpl[]) pendingUpdateConfig.get(i);
                        String opStr = (String) pendingUpdateConfig.get(i + 1);
                        int opTypeValue = Integer.parseInt(opStr);
                        OperationType opType = new OperationType(opTypeValue);
                        this.agentCallback.updateConfiguration(arr, opType);
                    }
                    pendingUpdateConfig.clear();
                    // compState becomes 1 only after the queue is applied and cleared. Until then,
                    // new updateConfiguration calls are still queued.
                    this.compState = 1;
                    return true;
                } catch (Exception e) {
                    traceService.trace(5, 1, "EmsLiteAgent.java", "changeComponentState()", "Slee State change to RUNNING failed: " + e.getMessage());
                    e.printStackTrace();
                    throw new Exception(e);
                }

            case 2:
                try {
                    traceService.trace(5, 1, "EmsLiteAgent.java", "changeComponentState()", " (case 2)Received State Change to Stopped from wEMS");
                    /**
                     * On receipt of shutdown from wEMS, the shutdown
                     * thread is started.
                     */
                    ShutDown shutdown = new ShutDown(ShutDown.NORMAL_SHUTDOWN);
                    // The ShutDown thread is started at maximum priority, and this method returns
                    // true without waiting for it. The process ends when that thread calls
                    // System.exit.
                    shutdown.setPriority(Thread.MAX_PRIORITY);
                    shutdown.start();
                    traceService.trace(1, 1, "EmsLiteAgent.java", "changeComponentState()", "Slee State changed to STOPPED");
                    return true;
                } catch (Exception e) {
                    traceService.trace(5, 1, "EmsLiteAgent.java", "changeComponentState()", "Slee State changed to STOPPED failed:" + e.getMessage());
                    throw new Exception(e);
                }

            default:
                traceService.trace(5, 1, "EmsLiteAgent.java", "changeComponentState()", "Invalid Slee State" + state);
                // An unknown state is only traced and returns false. No exception is thrown.
                return false;
        }

    }

    /**
     * Thread responsible for the graceful shutdown of the wEMS agent subsystem.
     */
    class ShutDown extends MonitoredThread {
        private int shutdown_type;
        public static final int SOFT_SHUTDOWN = 1;
        public static final int NORMAL_SHUTDOWN = 2;

        /**
         * Constructor for the agent subsystem shutdown thread. The
         * shutdown_type variable is initialized with type.
         *
         * @param :type
         *          :The type of shutdown to close
         */
        public ShutDown(int type) {
            super("ShutDown", threadTimeoutTime, traceService);
            this.shutdown_type = type;
        }

        /**
         * This method is not supported
         */

        public ThreadOwner getThreadOwner() {
            return null;
        }

        /**
         *  The run method of the shutdown thread is responsible for orderly
         *  shutdown of the agent. The component Manager is informed about the
         *  agent state to stop. Finally,the process is stopped.
         */
        public void run() {

            /* This goes out of the loop send alive */
            isShutdown = true;
            try {
                // If LOADED was never reached, shutdownObj is null and this block throws
                // NullPointerException. The generic catch traces it, and finally still exits.
                synchronized (shutdownObj) {
                    // notify() wakes at most one check_shutdown waiter. Because compState only
                    // becomes 2 further down, a waiter woken early loops back into wait().
                    // System.exit ends the process either way.
                    shutdownObj.notify();
                }
                try {
                    // A RuntimeException from either call is traced here, so compState is still
                    // set to 2. UnableToChangeStateException goes to the outer catch, where
                    // compState is left unchanged.
                    agentCallback.changeState(new MComponentState(2));
                    JMXManagement.stopMBeanServer();
                } catch (RuntimeException re) {
                    traceService.trace(0, 1, "ShutDown", "run", "RuntimeException used for abortive shutdown " + re.getMessage());
                }
                traceService.trace(0, 1, "ShutDown", "ShutDown.run()", "Subsys State change to STOPPED reported to Component Manager");
                compState = 2;
                traceService.trace(0, 1, "ShutDown", "ShutDown.run()", "Subssys specific shutdown done");
                traceService.trace(0, 1, "EmsLiteAgent.java", "ShutDown.run()", "ORB Shutdown");
            } catch (UnableToChangeStateException cse) {
                cse.printStackTrace();
                traceService.trace(5, cse.getErrorCode(), "EmsLiteAgent.java", "ShutDown.run()", "Report Change State to STOPPED to Component Manager failed:" + cse.getMessage());
                return;
            } catch (Exception e) {
                e.printStackTrace();
                traceService.trace(5, 1, "EmsLiteAgent.java", "ShutDown.run()", "Change Slee State to STOPPED failed:" + e.getMessage());
                return;
            } finally {
                traceService.trace(5, 1, "EmsLiteAgent.java", "ShutDown.run()", "Everything is done now, exiting ..... ");
                // This runs after every path, including the returns in the catch blocks, so the
                // process always exits with status 0.
                System.exit(0);
            }

        }

    }

    /**
     * This method is used to update configuration related to wEMS.
     *
     * @param paramOid :
     *           The object identifier of the configuration parameter.
     * @param paramValue :
     *           The new value of the configuration parameter.
     * @param opTypeValue :
     *           The type of operation to be performed. The update is applied
     *           when RUNNING and kept pending when LOADED.
     * @throw: Exception
     */

    public void updateConfiguration(String paramOid, String paramValue, int opTypeValue) throws Exception {
        // Changes are accepted only in LOADED (0) or RUNNING (1). The initial -1 and STOPPED (2)
        // are rejected with an exception.
        if (compState != 1 && compState != 0) {
            traceService.trace(2, 1, "EmsLiteAgent.java", "updateConfiguration()", "Config change by wEMS rejected as subsys not running");
            throw new Exception("Config change by wEMS rejected as subsys not running");
        }
        traceService.trace(0, 1, "EmsLiteAgent.java", "updateConfiguration()", "Subsys is RUNNING:Config parameters will be updated");

        // This number should be decided based on parameters of interest for
        // agent
        int numberOfParams = 1;

        OperationType opType = new OperationType(opTypeValue);

        ObjectPairImpl[] usageNameValuePairArray = new ObjectPairImpl[numberOfParams];
        usageNameValuePairArray[0] = new ObjectPairImpl(paramOid, paramValue);
        traceService.trace(0, 1, "EmsLiteAgent.java", "updateConfiguration()", "Translated Configuration parameters to the subsys format");

        // In RUNNING the change goes straight to the component. An UnableToUpdateConfigException
        // is traced and rethrown wrapped in Exception.
        if (this.compState == 1) {
            try {
                this.agentCallback.updateConfiguration(usageNameValuePairArray, opType);
            } catch (UnableToUpdateConfigException e) {
                traceService.trace(5, e.getErrorCode(), "EmsLiteAgent.java", "updateConfiguration()", e.getMessage());
                throw new Exception(e);
            }
            traceService.trace(1, 1, "EmsLiteAgent.java", "updateConfiguration()", "Configuration changed by wEMS");
        } else if (this.compState == 0) {
            traceService.trace(0, 1, "EmsLiteAgent.java", "updateConfiguration()", "added to pendingUpdateConfig ");
            // The array and its op type are added as two consecutive entries, and the RUNNING case
            // of changeComponentState reads them in this order. The op type is stored as a string
            // and parsed back with Integer.parseInt.
            this.pendingUpdateConfig.add(usageNameValuePairArray);
            this.pendingUpdateConfig.add(opTypeValue + "");
        }
    }

    /**
     * This method is used to get a single configuration parameter of a
     * component from wEMS.
     *
     * @param componentId
     * @param paramOid
     * @return the configuration detail returned by wEMS
     * @throws UnableToGetConfigurationParamsException
     */
    public EmsLiteConfigurationDetail getConfigurationParam(int componentId, String paramOid) throws UnableToGetConfigurationParamsException {
        // The ping updates the primary and secondary down flags, and the URL below is chosen from
        // them.
        boolean flag = this.pingEmsLite();
        ClientResponse response = null;
        if (!flag) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getConfigParam(subsystemID,paramOid)", "Failed to connect to wEMS");
            throw new UnableToGetConfigurationParamsException("Unable to get configuration parameter : Failed to connect to wEMS");
        }
        try {
            ClientConfig clientConfig = new DefaultClientConfig();
            clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);
            // A new JSON-mapping client is created on every call, and the timeouts from initialize
            // are applied to it.
            Client client = Client.create(clientConfig);
            this.setRestReqTimeouts(client);
            WebResource webResource = null;
            String url = null;
            if (!this.primEMSLDown) {
                url = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getConfigurationParam";
                webResource = client.resource(url);
            } else {
                url = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getConfigurationParam";
                webResource = client.resource(url);
            }
            MultivaluedMapImpl mvMap = new MultivaluedMapImpl();
            mvMap.add("userName", emsLRestUserName);
            mvMap.add("userPasswd", emsLiteUserPasswd);
            mvMap.add("subsystemId", Integer.parseInt(subSystemId));
            mvMap.add("componentId", componentId);
            mvMap.add("oid", paramOid);


            WebResource.Builder builder = webResource.queryParams(mvMap).header("Content-Type", "application/xml");
            builder.accept(MediaType.APPLICATION_JSON);

            response = builder.post(ClientResponse.class);

            // The anonymous GenericType subclass carries the generic type argument into the JSON
            // reader at run time.
            EmsLiteConfigurationDetail configParam = response.getEntity(new GenericType<EmsLiteConfigurationDetail>() {
            });

            traceService.trace(0, 1, "EmsLiteAgent.java", "getConfigParam(subsystemID,paramOid)", "Obtained configuration parameter from wEMS");
            return configParam;
        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getConfigParams()", "Unable to get configuration parameters");
            // Every failure, including a bad reply or a parse error, is reported with code 1, and
            // the original exception is not attached.
            throw new UnableToGetConfigurationParamsException("Unable to get configuration parameters : 1", 1);
        } finally {
            if (response != null) {
                response.close();
            }
        }

    }

    /**
     * This method is used to get all configuration parameters.
     *
     * @return :in the form of name-value pairs.
     * @throws :
     *           UnableToGetConfigurationParamsException
     */

    public Pair[] getConfigParams() throws UnableToGetConfigurationParamsException {
        traceService.trace(0, 1, "EmsLiteAgent.java", "Pair []getConfigParams", "getConfigParams() IN");
        boolean flag = this.pingEmsLite();
        ClientResponse response = null;
        if (!flag) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getConfigParams", "Failed to connect to wEMS");
            throw new UnableToGetConfigurationParamsException("Unable to get configuration parameters : Failed to connect to wEMS");
        }
        try {
            ClientConfig clientConfig = new DefaultClientConfig();
            clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);
            Client client = Client.create(clientConfig);
            this.setRestReqTimeouts(client);
            WebResource webResource = null;
            String url = null;
            if (!this.primEMSLDown) {
                url = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getConfigParams";
                webResource = client.resource(url);
            } else {
                url = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getConfigParams";
                webResource = client.resource(url);
            }
            MultivaluedMapImpl mvMap = new MultivaluedMapImpl();
            mvMap.add("userName", emsLRestUserName);
            mvMap.add("userPasswd", emsLiteUserPasswd);
            mvMap.add("subsystemId", Integer.parseInt(subSystemId));


            WebResource.Builder builder = webResource.queryParams(mvMap).header("Content-Type", "application/xml");
            builder.accept(MediaType.APPLICATION_JSON);

            response = builder.post(ClientResponse.class);

            ArrayList<ConfigurationParamDetail> configParams = response.getEntity(new GenericType<ArrayList<ConfigurationParamDetail>>() {
            });

            traceService.trace(0, 1, "EmsLiteAgent.java", "getConfigParams()", "Obtained configuration parameters from wEMS");
            // An empty list from wEMS gives an empty array rather than null.
            int numberOfParams = configParams.size();
            ObjectPairImpl[] configNameValuePairArray = new ObjectPairImpl[numberOfParams];

            for (int jj = 0; jj < numberOfParams; jj++) {
                ConfigurationParamDetail param = configParams.get(jj);
                configNameValuePairArray[jj] = new ObjectPairImpl(param.getParamOid(), param.getParamValue());
            } // for loop

            traceService.trace(0, 1, "EmsLiteAgent.java", "getConfigParams()", "Translated configuration parameters for providing to Slee");
            return configNameValuePairArray;
        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getConfigParams()", "Unable to get configuration parameters");
            throw new UnableToGetConfigurationParamsException("Unable to get configuration parameters : 1", 1);
        } finally {
            if (response != null) {
                response.close();
            }
        }

    }

    /**
     * This method is used to get configuration parameters for particular
     * component.
     *
     * @param : componentId
     * @return :in the form of name-value pairs.
     * @throws :
     *           UnableToGetConfigurationParamsException
     */

    public Pair[] getConfigParam(int componentId) throws UnableToGetConfigurationParamsException {
        traceService.trace(0, 1, "EmsLiteAgent.java", "Pair []getConfigParam", "getConfigParam(componentId) IN");
        boolean flag = this.pingEmsLite();
        if (!flag) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getConfigParam", "Failed to connect to wEMS");
            throw new UnableToGetConfigurationParamsException("Unable to get configuration parameters : Failed to connect to wEMS");
        }
        ClientResponse response = null;
        try {
            ClientConfig clientConfig = new DefaultClientConfig();
            clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);
            Client client = Client.create(clientConfig);
            this.setRestReqTimeouts(client);
            WebResource webResource = null;
            String url = null;
            if (!this.primEMSLDown) {
                url = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getConfigParamByComponentId";
                webResource = client.resource(url);
            } else {
                url = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getConfigParamByComponentId";
                webResource = client.resource(url);
            }
            MultivaluedMapImpl mvMap = new MultivaluedMapImpl();
            mvMap.add("userName", emsLRestUserName);
            mvMap.add("userPasswd", emsLiteUserPasswd);
            mvMap.add("subsystemId", Integer.parseInt(subSystemId));
            mvMap.add("componentId", componentId);


            WebResource.Builder builder = webResource.queryParams(mvMap).header("Content-Type", "application/xml");
            builder.accept(MediaType.APPLICATION_JSON);

            response = builder.post(ClientResponse.class);

            ArrayList<ConfigurationParamDetail> configParams = response.getEntity(new GenericType<ArrayList<ConfigurationParamDetail>>() {
            });

            traceService.trace(0, 1, "EmsLiteAgent.java", "getConfigParams()", "Obtained configuration parameters from wEMS");
            int numberOfParams = configParams.size();
            ObjectPairImpl[] configNameValuePairArray = new ObjectPairImpl[numberOfParams];

            for (int jj = 0; jj < numberOfParams; jj++) {
                ConfigurationParamDetail param = configParams.get(jj);
                configNameValuePairArray[jj] = new ObjectPairImpl(param.getParamOid(), param.getParamValue());
            } // for loop

            traceService.trace(0, 1, "EmsLiteAgent.java", "getConfigParams()", "Translated configuration parameters for providing to Slee");
            return configNameValuePairArray;
        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getConfigParams()", "Unable to get configuration parameters");
            throw new UnableToGetConfigurationParamsException("Unable to get configuration parameters : 1", 1);
        } finally {
            if (response != null) {
                response.close();
            }
        }

    }

    /**
     * This method is used to get all the call trace criteria from EMS and send it to STP
     *
     *
     * @throws:Exception
     * @return:void
     */

    public void getAllCallTraceCriteria() throws Exception {
        traceService.trace(0, 1, "EmsLiteAgent.java", "getAllCallTraceCriteria", "getAllCallTraceCriteria() IN");
        boolean flag = this.pingEmsLite();
        ClientResponse response = null;
        if (!flag) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getAllCallTraceCriteria", "Failed to connect to wEMS");
            throw new Exception("Unable to get call trace criteria : Failed to connect to wEMS");
        }
        try {
            WebResource.Builder builder = null;
            if (!this.primEMSLDown) {
                // commonMvMap is only read by the methods that use it as query parameters.
                // reportState is the one that adds and removes entries, and it uses its own map.
                builder = this.getPrimCallTraceCriteriaInfo.queryParams(this.commonMvMap).header("Content-Type", "application/xml");
            } else {
                builder = this.getSecCallTraceCriteriaInfo.queryParams(this.commonMvMap).header("Content-Type", "application/xml");
            }
            builder.accept(MediaType.APPLICATION_JSON);

            response = builder.post(ClientResponse.class);

            ArrayList<EmsLiteCallTraceCriteriaInfo> traceInfo = response.getEntity(new GenericType<ArrayList<EmsLiteCallTraceCriteriaInfo>>() {
            });
            traceService.trace(0, 1, "EmsLiteAgent.java", "getAllCallTraceCriteria()", "Obtained EmsLiteCallTraceCriteriaInfo from wEMS");
            long criteriaID;
            int opTypeValue;
            boolean testCallFlag;
            boolean isSelectAll;
            List<EmsLiteCallTracingCriteria> criteria = null;
            for (EmsLiteCallTraceCriteriaInfo callTraceInfo : traceInfo) {
                criteriaID = callTraceInfo.getCriteriaId();
                opTypeValue = callTraceInfo.getOpTypeValue();
                testCallFlag = callTraceInfo.isTestCallFlag();
                isSelectAll = callTraceInfo.isSelectAll();
                criteria = callTraceInfo.getCriteria();
                traceService.trace(0, 0, "EmsLiteAgent.java", "getAllCallTraceCriteria()", "Invoking markCallForTrace with criteriaID:" + criteriaID + ",opTypeValue:" + opTypeValue + ",testcallFlag:" + testCallFlag + ",isSelectAll:" + isSelectAll + ", criteria:" + criteria);
                // markCallForTrace catches its own exceptions and returns false, so one bad
                // criterion does not stop the rest of the list.
                this.markCallForTrace(criteriaID, opTypeValue, testCallFlag, isSelectAll, criteria);
            }

        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getAllCallTraceCriteria()", "Unable to get call trace criteria");
            // The original exception is rethrown after tracing, unlike the config getters, which
            // replace it.
            throw e;
        } finally {
            if (response != null) {
                response.close();
            }
        }

    }

    /**
     * This method is used to modify particular configuration parameter or to report STP's active since time
     *
     * @param: configurationDetail
     *           This has EmsLiteConfigurationDetail object which has object identifier and value to be updated .
     * @throws: UnableToModifyConfigurationParamsException
     *
     * @return: void
     */
    public void modifyCfgParam(EmsLiteConfigurationDetail configurationDetail) throws UnableToModifyConfigurationParamsException {
        traceService.trace(0, 0, "EmsLiteAgent.java", "modifyCfgParam", "modifyCfgParam(EmsLiteConfigurationDetail) IN");
        boolean flag = this.pingEmsLite();
        ClientResponse response = null;
        if (!flag) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "modifyCfgParam", "Failed to connect to wEMS");
            throw new UnableToModifyConfigurationParamsException("Unable to modify configuration parameter : Failed to connect to wEMS");
        }

        try {
            WebResource.Builder builder = null;
            if (!this.primEMSLDown) {
                builder = this.modifyPrimCfgParamResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            } else {
                builder = this.modifySecCfgParamResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            }
            builder.accept(MediaType.APPLICATION_XML);

            // The detail object is written as JSON by the mapping client. The reply status is not
            // checked, and the reply text is only traced.
            response = builder.post(ClientResponse.class, configurationDetail);

            String output = response.getEntity(String.class);
            traceService.trace(0, 0, "EmsLiteAgent.java", "modifyCfgParam", "modifyCfgParam OUT " + output);
        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "modifyCfgParam()", e + "");
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     *This method is used to modify configuration parameter related to component given by component id
     *
     * @param: configurationDetail
     *           This has EmsLiteConfigurationDetail object which has object identifier and value to be updated.
     * @throws: UnableToModifyConfigurationParamsException
     *
     * @return: void
     */
    public void modifyCfgParamforComponent(int componentId, EmsLiteConfigurationDetail configurationDetail) throws UnableToModifyConfigurationParamsException {
        traceService.trace(0, 0, "EmsLiteAgent.java", "modifyCfgParamforComponent", "modifyCfgParamforComponent(componentid,EmsLiteConfigurationDetail) IN");
        boolean flag = this.pingEmsLite();
        ClientResponse response = null;
        if (!flag) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "modifyCfgParamforComponent", "Failed to connect to wEMS");
            throw new UnableToModifyConfigurationParamsException("Unable to modify configuration parameter : Failed to connect to wEMS");
        }
        try {
            ClientConfig clientConfig = new DefaultClientConfig();
            clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);

            Client client = Client.create(clientConfig);
            this.setRestReqTimeouts(client);
            WebResource webResource = null;
            String url = null;
            if (!this.primEMSLDown) {
                url = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/modifyParamForComponentId";
                webResource = client.resource(url);
            } else {
                url = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/modifyParamForComponentId";
                webResource = client.resource(url);
            }
            MultivaluedMapImpl mvMap = new MultivaluedMapImpl();
            mvMap.add("userName", emsLRestUserName);
            mvMap.add("userPasswd", emsLiteUserPasswd);
            mvMap.add("subsystemId", Integer.parseInt(subSystemId));
            mvMap.add("componentId", componentId);

            WebResource.Builder builder = webResource.queryParams(mvMap).header("Content-Type", "application/json");
            builder.accept(MediaType.APPLICATION_XML);

            // The body is written as JSON by a mapping client created for this call. The component
            // id goes in the query parameters.
            response = builder.post(ClientResponse.class, configurationDetail);


            String output = response.getEntity(String.class);
            traceService.trace(0, 0, "EmsLiteAgent.java", "modifyCfgParamforComponent", "modifyCfgParam OUT " + output);
        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "modifyCfgParamforComponent()", e + "");
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }


    /**
     * This method is used to get the state of a component from wEMS.
     *
     * @param: componentId
     *           This is the id of the component whose state is requested.
     *
     * @return: int
     *           This returns componentState in integer format, 4 if wEMS
     *           could not be reached or the request failed.
     */
    public int getComponentState(String componentId) {
        traceService.trace(0, 1, "EmsLiteAgent.java", "getComponentState", "getComponentState(componentId) IN");
        boolean flag = this.pingEmsLite();
        ClientResponse response = null;
        if (!flag) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getComponentState", "Failed to connect to wEMS");
            // 4 is returned both when wEMS cannot be reached and when the request fails.
            return 4;
        }
        try {
            Client client = Client.create();
            this.setRestReqTimeouts(client);
            WebResource webResource = null;
            String url = null;
            if (!this.primEMSLDown) {
                url = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getComponentState";
                webResource = client.resource(url);
            } else {
                url = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getComponentState";
                webResource = client.resource(url);
            }
            MultivaluedMapImpl mvMap = new MultivaluedMapImpl();
            mvMap.add("userName", emsLRestUserName);
            mvMap.add("userPasswd", emsLiteUserPasswd);
            mvMap.add("subsystemId", Integer.parseInt(subSystemId));
            mvMap.add("componentId", componentId);

            WebResource.Builder builder = webResource.queryParams(mvMap).header("Content-Type", "application/xml");

            builder.accept(MediaType.APPLICATION_XML);

            response = builder.post(ClientResponse.class);


            String output = response.getEntity(String.class);
            traceService.trace(0, 0, "EmsLiteAgent.java", "getComponentState", "getComponentState OUT " + output);
            // A reply that is not a plain integer throws NumberFormatException, which is caught
            // below and also ends in 4.
            return Integer.parseInt(output);
        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getComponentState()", e + "");
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return 4;
    }


    /**
     * This method is used to make sure thread is waiting for receiving notification of STP shutdown.
     *
     *
     * @return: void
     */
    public void check_shutdown() {
        // The loop re-checks compState after each wake-up, so only compState reaching 2 ends the
        // wait. An interrupt is traced, and the thread waits again.
        while (compState != 2) {
            try {
                synchronized (shutdownObj) {
                    shutdownObj.wait();
                }
            } catch (InterruptedException e) {
                traceService.trace(5, 1, "EmsLiteAgent.java", "check_shutdown()", "Subsys shutdown interrupted:" + e.getMessage());
            }
        }
    }


    /**
     * This method is implemented from AlarmListener.java class
     * used to report alarm to the E-MSlite by post request.
     *
     *
     * @return: void
     */
    public void reportAlarm(BpAlarm alarmObject) {
        traceService.trace(0, 0, "EmsLiteAgent.java", "reportAlarm", "reportAlarm IN");
        ClientResponse response = null;
        if (!this.isEmsLiteAlive) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "reportAlarm", "Failed to connect to wEMS");
            return;
        }
        try {
            WebResource.Builder builder = null;
            if (!this.primEMSLDown) {
                builder = this.reportPrimAlarmResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            } else {
                builder = this.reportSecAlarmResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            }
            builder.accept(MediaType.APPLICATION_XML);

            // The alarm object is written as JSON. Failures are only traced, so callers never see
            // an exception.
            response = builder.post(ClientResponse.class, alarmObject);

            String output = response.getEntity(String.class);
            traceService.trace(0, 0, "EmsLiteAgent.java", "reportAlarm", "reportAlarm OUT " + output);
        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "reportAlarm()", e + "");
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * This private method is used to inform wEMS about STP's JMX state.
     *
     *
     *
     * @return: void
     */

    private void reportJMXState() {
        ClientResponse response = null;
        try {
            /* Checks if we are able to ping E-MSLite or not */
            if (!this.isEmsLiteAlive) {
                traceService.trace(5, 1, "EmsLiteAgent.java", "reportJMXState", "Failed to connect to wEMS");
                return;
            }

            WebResource.Builder builder = null;
            if (!this.primEMSLDown) {
                /* Sending report JMX state request to Primary E-MSlite */
                builder = this.reportPrimJmxStateResource.queryParams(this.isAliveMvMap).header("Content-Type", "application/xml");
            } else {
                /* Sending report JMX state request to Sec E-MSlite */
                builder = this.reportSecJmxStateResource.queryParams(this.isAliveMvMap).header("Content-Type", "application/xml");
            }
            /* Post part is started */
            response = builder.post(ClientResponse.class);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            traceService.trace(5, 1, "EmsLiteAgent.java", "reportJMXState", "Exception encountered =" + e.getMessage());

        } finally {
            if (response != null) {
                response.close();
            }
        }

        traceService.trace(5, 1, "EmsLiteAgent.java", "reportJMXState", "reportJMXState ,reporting fails");
    }

    /**
     * This method is used to report the measurement config to the E-MSlite.
     * @param: 	astrXmlFile
     * 			The measurement config in the form of an XML string
     * @return:void
     */
    public void importMeasurementConfig(String astrXmlFile) {
        if (TraceServiceImpl.getCurrentLevel() <= 0) {
            traceService.trace(0, 0, "EmsLiteAgent.java", "importMeasurementConfig()", "Entering");
        }
        if (!this.isEmsLiteAlive) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "importMeasurementConfig", "Failed to connect to wEMS");
            return;
        }

        ClientResponse response = null;
        try {
            WebResource.Builder builder = null;
            if (!this.primEMSLDown) {
                builder = this.reportPrimMeasResource.queryParams(this.reportMeasMvMap).header("Content-Type", "application/xml");
            } else {
                builder = this.reportSecMeasResource.queryParams(this.reportMeasMvMap).header("Content-Type", "application/xml");
            }
            // The XML text is posted as the request body. The credentials and subsystem id go as
            // query parameters.
            response = builder.post(ClientResponse.class, astrXmlFile);
            String output = response.getEntity(String.class);
            if (TraceServiceImpl.getCurrentLevel() <= 0) {
                traceService.trace(0, 0, "EmsLiteAgent.java", "importMeasurementConfig()", "Exiting with status " + output);
            }
        } catch (Exception e) {
            e.printStackTrace();
            traceService.trace(5, 1, "EmsLiteAgent.java", "importMeasurementConfig", "Exception encountered =" + e.getMessage());
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * For getting current mapping of parameters in the measurement mgr.
     *
     *  @param: none
     *  @return:  String
     */
    public String getMeasurementMgrConfig() {
        String xmlData = null;
        ClientResponse response = null;
        if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, 0, "EmsLiteAgent.java", "getMeasurementMgrConfig()", "Entering");
        }
        if (!this.isEmsLiteAlive) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getMeasurementMgrConfig", "Failed to connect to wEMS");
            return null;
        }
        try {

            WebResource.Builder builder = null;
            if (!this.primEMSLDown) {
                builder = this.getPrimMeasResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            } else {
                builder = this.getSecMeasResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            }
            // On any failure, xmlData keeps its null value, so callers get null both when wEMS is
            // unreachable and when the request fails.
            response = builder.post(ClientResponse.class);
            xmlData = response.getEntity(String.class);
            if (0 >= TraceServiceImpl.getCurrentLevel()) {
                StringBuffer buffer = new StringBuffer(xmlData);
                int pos = buffer.indexOf("<");
                // A newline is inserted before every '<' for the trace. Searching from pos + 2
                // skips the inserted newline and the '<' just found. For example, "<a><b>" becomes
                // "\n<a>\n<b>".
                while (pos != -1) {
                    buffer.insert(pos, "\n");
                    pos = buffer.indexOf("<", pos + 2);
                }
                traceService.trace(0, 0, "EmsLiteAgent.java", "getMeasurementMgrConfig()", buffer.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, 0, "EmsAgent.java", "getMeasurementMgrConfig()", "Exiting");
        }

        return xmlData;
    }

    /**
     * For getting information regarding components in the SLEE system.
     *
     *  @param: none
     *  @return: Integer[]
     *          Set of all the component ids
     */
    public Integer[] getComponentsInSystem() {
        Integer[] subSysIds = null;
        if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, 0, "EmsLiteAgent.java", "getComponentsInSystem()", "Entering");
        }
        if (!this.isEmsLiteAlive) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getComponentsInSystem", "Failed to connect to wEMS");
            return null;
        }

        ClientResponse response = null;
        try {
            ClientConfig clientConfig = new DefaultClientConfig();
            clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);
            Client client = Client.create(clientConfig);
            this.setRestReqTimeouts(client);
            WebResource webResource = null;
            String url = null;
            if (!this.primEMSLDown) {
                url = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getComponentsInSystem";
                webResource = client.resource(url);
            } else {
                url = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getComponentsInSystem";
                webResource = client.resource(url);
            }
            MultivaluedMapImpl mvMap = new MultivaluedMapImpl();
            mvMap.add("userName", emsLRestUserName);
            mvMap.add("userPasswd", emsLiteUserPasswd);
            mvMap.add("subsystemId", Integer.parseInt(subSystemId));


            WebResource.Builder builder = webResource.queryParams(mvMap).header("Content-Type", "application/xml");

            builder.accept(MediaType.APPLICATION_JSON);

            response = builder.post(ClientResponse.class);

            List<Integer> subSysIdList = response.getEntity(new GenericType<ArrayList<Integer>>() {
            });
            subSysIds = new Integer[subSysIdList.size()];
            // toArray fills the array passed in because its size matches the list. An empty list
            // gives an empty array, and null is returned only when unreachable or on an exception.
            subSysIds = (Integer[]) subSysIdList.toArray(subSysIds);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, 0, "EmsAgent.java", "getComponentsInSystem()", "Exiting");
        }
        return subSysIds;
    }


    /**
     * This method is used for the reconfiguration of the measurement mgr
     * and the threshold mgr with the data received from the EMS.
     * @attributes: astrXMLFile
     *          complete measurement set sent from the E-MSlite in xml format
     * @return:   void
     */
    public void reconfigureMeasurementMgr(String astrXMLFile) {
        if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, 0, "EmsLiteAgent.java", "reconfigureMeasurementMgr()", "Entering, EMS DATA : \n" + astrXMLFile);
        }
        // The measurement mgr is loaded first. An exception from it leaves this method before the
        // threshold mgr is touched, while a threshold mgr failure is only printed.
        MeasMgr.instance().loadEmsReconfigData(astrXMLFile);

        ThresholdMgr lThresholdMgr = null;
        lThresholdMgr = ThresholdMgr.getInstance();
        try {
            lThresholdMgr.reconfigureFromEMS(astrXMLFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, 0, "EmsLiteAgent.java", "reconfigureMeasurementMgr()", "Exiting");
        }
    }

    /**
     * Used to send the measurement sets to E-MSlite.
     * This method will be called to send the measurement set from the measurement mgr to the EMS.
     *
     * @param measSetList
     *          the measurement sets to report
     * @param timestamp
     *          time of the measurement
     */
    public void reportMeasurementSets(EmsLiteMeasSet measSetList, int timestamp) {
        if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, 0, "EmsLiteAgent.java", "reportMeasurementSets()", "Entering");
        }
        ClientResponse response = null;
        try {
            WebResource.Builder builder = null;
            // There is no aliveness check here, so a post is tried even when the last ping failed.
            // A failure is only printed and traced.
            if (!this.primEMSLDown) {
                builder = this.reportPrimMeasSetsResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            } else {
                builder = this.reportSecMeasSetsResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            }
            builder.accept(MediaType.APPLICATION_XML);

            response = builder.post(ClientResponse.class, measSetList);

            String output = response.getEntity(String.class);
            traceService.trace(0, 0, "EmsLiteAgent.java", "reportMeasurementSets", "reportMeasurementSets OUT " + output);


            if (TraceServiceImpl.getCurrentLevel() <= 0) {
                traceService.trace(0, 0, "EmsLiteAgent.java", "reportMeasurementSets()", "reportMeasurementSets Reported to wEMS successfully");
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (TraceServiceImpl.getCurrentLevel() <= 5) {
                traceService.trace(5, 1, "\t.java", "reportMeasurementSets()", "Error Code : " + 1);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
        if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, 0, "EmsLiteAgent.java", "reportMeasurementSets()", "Exiting");
        }
    }

    /**
     *When any of the measurement counters crosses the configured threshold value this method will be called to inform the EMS
     * see reportMeasurementSets for the help
     *
     */
    public void reportThresholdAlert(String astrCounterId,
                                     String astrEffectOnService,
                                     String astrFailureLocation,
                                     String astrFailureDirection,
                                     int aiTroubleSubsysId,
                                     int aiSubsystem) {
        if (TraceServiceImpl.getCurrentLevel() <= 0) {
            traceService.trace(0, 0, "EmsLiteAgent.java", "reportThresholdAlert()", "Entering");
        }
        /* Prepare data object first */
        EmsLiteThresholdAlert thresholdAlert = new EmsLiteThresholdAlert();
        thresholdAlert.setAstrCounterId(astrCounterId);
        thresholdAlert.setAstrEffectOnService(astrEffectOnService);
        thresholdAlert.setAstrFailureLocation(astrFailureLocation);
        thresholdAlert.setAstrFailureDirection(astrFailureDirection);
        thresholdAlert.setAiTroubleSubsysId(aiTroubleSubsysId);
        thresholdAlert.setAiSubsystem(aiSubsystem);

        ClientResponse response = null;
        try {
            WebResource.Builder builder = null;
            if (!this.primEMSLDown) {
                builder = this.reportPrimThrAlertResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            } else {
                builder = this.reportSecThrAlertResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            }
            builder.accept(MediaType.APPLICATION_XML);

            // The alert is written as JSON by the mapping client. Failures are only printed and
            // traced.
            response = builder.post(ClientResponse.class, thresholdAlert);

            String output = response.getEntity(String.class);
            traceService.trace(0, 0, "EmsLiteAgent.java", "reportThresholdAlert", "reportThresholdAlert OUT " + output);


            if (TraceServiceImpl.getCurrentLevel() <= 0) {
                traceService.trace(0, 0, "EmsLiteAgent.java", "reportThresholdAlert()", "ThresholdAlert Reported to EMS successfully");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (TraceServiceImpl.getCurrentLevel() <= 5) {
                traceService.trace(5, 1, "\t.java", "reportThresholdAlert()", "Error Code : " + 1);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
        if (TraceServiceImpl.getCurrentLevel() <= 0) {
            traceService.trace(0, 0, "EmsAgent.java", "reportThresholdAlert()", "Exiting");
        }
    }


    /**
     * This method is implemented from ThreadOwner.java class
     * When the Monitored thread does not update the timestamp inside its loop before the timeout period
     * , the threadExpired method is called by the thread-manager
     * to inform the owner that the thread is timed out.
     */

    public int threadExpired(MonitoredThread thread) {
        traceService.trace(5, 0, "EmsLiteAgent.java", "threadExpired()", "Thread " + thread.getName() + " has expired");

        // The expiry is only traced, and the value 1 is handed back to the thread monitor.
        return 1;
    }

    /**
     *New service will be instructed to be activated using this method.
     */

    public boolean activateService(String serviceName, String version) {
        traceService.trace(0, 0, "EmsLiteAgent.java", "activateService()", "Activate service from wEMS with name: " + serviceName);
        // If no handler has been registered, the call is only traced and returns false. The other
        // service methods do the same.
        if (this.installHandler == null) {
            String msg = "Service activate failed.  No service handler registered with wEMS agent.";
            traceService.trace(5, 0, "EmsLiteAgent.java", "activateService()", msg);
            return false;
        }
        return this.installHandler.activateService(serviceName, version);
    }

    /**
     *To deactivate the service request from the EMS.
     */

    public boolean deactivateService(String serviceName, String version) {
        traceService.trace(0, 0, "EmsLiteAgent.java", "deactivateService()", "deactivate service from wEMS with name: " + serviceName);
        if (this.installHandler == null) {
            String msg = "Service deactivate failed.  No service handler registered with wEMS agent.";
            traceService.trace(5, 0, "EmsLiteAgent.java", "deactivateService()", msg);
            return false;
        }
        return this.installHandler.deactivateService(serviceName, version);
    }

    /**
     *Functionality for installing a Service
     */

    public boolean deployService(String serviceName, String version,
                                 String priority, String contextPath, HashMap m) {
        traceService.trace(0, 0, "EmsLiteAgent.java", "deployService()", "Installing service from wEMS with name: " + serviceName);
        if (this.installHandler == null) {
            String msg = "Service installation failed.  No service handler registered with wEMS agent.";
            traceService.trace(5, 0, "EmsLiteAgent.java", "deployService()", msg);
            return false;
        }
        return this.installHandler.deployService(serviceName, version, priority, contextPath, m);
    }

    /**
     *Functionality for starting a Service
     */

    public boolean startService(String serviceName, String version) {
        traceService.trace(0, 0, "EmsLiteAgent.java", "startService()", "Start service from wEMS with name: " + serviceName);
        if (this.installHandler == null) {
            String msg = "Service start failed.  No service handler registered with wEMS agent.";
            traceService.trace(5, 0, "EmsLiteAgent.java", "startService()", msg);
            return false;
        }
        return this.installHandler.startService(serviceName, version);
    }

    /**
     *Functionality for stopping a Service
     */

    public boolean stopService(String serviceName, String version) {
        traceService.trace(0, 0, "EmsLiteAgent.java", "startService()", "Stop service from wEMS with name: " + serviceName);
        if (this.installHandler == null) {
            String msg = "Service stop failed.  No service handler registered with wEMS agent.";
            traceService.trace(5, 0, "EmsLiteAgent.java", "startService()", msg);
            return false;
        }
        return this.installHandler.stopService(serviceName, version);
    }

    /**
     * To undeploy service
     */

    public boolean undeployService(String serviceName, String version) {
        traceService.trace(0, 0, "EmsLiteAgent.java", "startService()", "Undeploy service from wEMS with name: " + serviceName);
        if (this.installHandler == null) {
            String msg = "Service undeploy failed.  No service handler registered with wEMS agent.";
            traceService.trace(5, 0, "EmsLiteAgent.java", "startService()", msg);
            return false;
        }
        return this.installHandler.undeployService(serviceName, version);
    }

    /**
     * This method is used for registering the EMS Service Handler.
     */

    public void registerInstallHandler(EmsLiteServiceHandler handler) {
        // A later call replaces the handler. Passing null makes every service operation return
        // false.
        this.installHandler = handler;
    }


    /**
     * Method to get all deployed services from the server
     *
     * @return List<EmslServiceInfo> - List of services information.
     * @throws UnableToGetServiceException
     */
    public ArrayList<EmslServiceInfo> getDeployedServices() throws UnableToGetServiceException {
        traceService.trace(0, 1, "EmsLiteAgent.java", "getDeployedServices", "getDeployedServices() IN");
        boolean flag = this.pingEmsLite();
        ClientResponse response = null;
        if (!flag) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getDeployedServices", "Failed to connect to wEMS");
            // A ping failure and a REST failure both raise UnableToGetServiceException, and the
            // cause is not attached.
            throw new UnableToGetServiceException("Unable to get deployed services : Failed to connect to wEMS");
        }
        try {
            ClientConfig clientConfig = new DefaultClientConfig();
            clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);
            Client client = Client.create(clientConfig);
            this.setRestReqTimeouts(client);
            WebResource webResource = null;
            String url = null;
            if (!this.primEMSLDown) {
                url = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getDeployedService";
                webResource = client.resource(url);
            } else {
                url = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getDeployedService";
                webResource = client.resource(url);
            }
            MultivaluedMapImpl mvMap = new MultivaluedMapImpl();
            mvMap.add("userName", emsLRestUserName);
            mvMap.add("userPasswd", emsLiteUserPasswd);
            mvMap.add("subsystemId", Integer.parseInt(subSystemId));


            WebResource.Builder builder = webResource.queryParams(mvMap).header("Content-Type", "application/xml");
            builder.accept(MediaType.APPLICATION_JSON);

            response = builder.post(ClientResponse.class);

            ArrayList<EmslServiceInfo> services = response.getEntity(new GenericType<ArrayList<EmslServiceInfo>>() {
            });

            traceService.trace(0, 1, "EmsLiteAgent.java", "getDeployedServices()", "Obtained Services details from wEMS:" + services);
            return services;
        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getDeployedServices()", "Unable to get deployed services");
            throw new UnableToGetServiceException("Unable to get deployed services");
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }


    /**
     * This method is used for call trace from EMS.
     * Operation type 0 adds, 1 modifies and 2 removes the call constraint.
     *
     * @param criteriaID
     * @param opTypeValue
     * @param criteria
     * @param isSelectAll
     * @return false if the call constraint could not be processed
     */
    public boolean markCallForTrace(long criteriaID, int opTypeValue, boolean testCallFlag, boolean isSelectAll, List<EmsLiteCallTracingCriteria> criteria) {
        traceService.trace(0, 1, "EmsLiteAgent.java", "markCallForTrace()", "Inside markCallForTrace:" + criteriaID + " : opTypeValue:" + opTypeValue + " testCallFlag:" + testCallFlag + " isSelectAll:" + isSelectAll);

        try {
            OperationType opType = new OperationType(opTypeValue);
            // Op type 0 adds, 2 removes and 1 replaces. Any other value does nothing and still
            // returns true.
            if (0 == opType.getValue()) {
                this.addCallConstraint(String.valueOf(criteriaID), testCallFlag, isSelectAll, criteria);
            } else if (2 == opType.getValue()) {
                this.removeCallConstraint(String.valueOf(criteriaID));
            } else if (1 == opType.getValue())
                this.modifyCallConstraint(String.valueOf(criteriaID), testCallFlag, isSelectAll, criteria);
            return true;
        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "markCallForTrace()", "Error occured during markCallTrace execution:" + e);
            return false;
        }
    }

    /**
     * Adds a call constraint.
     *
     * @param constraintID
     * @param testCallFlag
     * @param isSelectAll
     * @param criteria
     */
    protected void addCallConstraint(String constraintID, boolean testCallFlag, boolean isSelectAll, List<EmsLiteCallTracingCriteria> criteria) {
        CallConstraint constraint = new CallConstraint();
        constraint.setConstraintID(constraintID);
        constraint.setTest(testCallFlag);

        // A null criteria list throws NullPointerException, which markCallForTrace catches and
        // turns into false.
        for (int i = 0; i < criteria.size(); i++) {
            long paramType = criteria.get(i).getParameterType();
            String paramValue = criteria.get(i).getParamValue();
            // The long parameter type is compared with the int index constants. Unknown types are
            // skipped, and a later criterion of the same type replaces the earlier pattern.
            if (paramType == FROM_URI) {
                // The value is inserted as regex text, not quoted. For example, "1234@host" gives
                // ".*sip:1234@host.*", where '.' matches any character. An invalid pattern throws
                // PatternSyntaxException, which reaches markCallForTrace.
                constraint.setFromURI(Pattern.compile(".*sip:" + paramValue + ".*"));
            } else if (paramType == REQUEST_URI) {
                constraint.setRequestURI(Pattern.compile(".*sip:" + paramValue + ".*"));

            } else if (paramType == TO_URI) {
                constraint.setToURI(Pattern.compile(".*sip:" + paramValue + ".*"));

            } else if (paramType == DIVERSION_HEADER) {
                constraint.setDiversionHeader(Pattern.compile(".*sip:" + paramValue + ".*"));

            } else if (paramType == ORIGIN_GATEWAY) {
                constraint.setOriginGateway(Pattern.compile(".*sip:" + paramValue + ".*"));

            }
        }
        // Match-all is set from isSelectAll. How the flag is applied to the patterns is decided by
        // CallConstraint.
        if (isSelectAll)
            constraint.setMatchAll(true);
        else
            constraint.setMatchAll(false);

        CallTraceManager.getInstance().addCallConstraint(constraint);
    }

    /**
     * Removes the call constraint.
     *
     * @param constraintID
     */
    protected void removeCallConstraint(String constraintID) {
        CallTraceManager.getInstance().removeCallConstraint(constraintID);
    }

    /**
     * Modifies the call constraint.
     *
     * @param constraintID
     * @param testCallFlag
     * @param isSelectAll
     * @param criteria
     */
    protected void modifyCallConstraint(String constraintID, boolean testCallFlag, boolean isSelectAll, List<EmsLiteCallTracingCriteria> criteria) {
        // The constraint is removed before it is added again. If the add fails, the old constraint
        // stays removed.
        this.removeCallConstraint(constraintID);
        this.addCallConstraint(constraintID, testCallFlag, isSelectAll, criteria);
    }


    /**
     * This method is used to send the trace information to wEMS
     *
     * @param callId               :unique SIP call id of a message
     * @param message              :SIP message content or status message string
     * @param traceId              :call trace id
     * @param testOrTraceIndicator :corresponds to Test or Trace call Indicator
     * @param callState            :corresponds to Intermediate or last message of a call
     * @return void
     */
    public void reportCallHistoryInfo(String callId, String message, int traceId, int testOrTraceIndicator, int callState) {
        if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, 0, "EmsLiteAgent.java", "reportCallHistoryInfo()", "Entering");
        }

        if (!this.isEmsLiteAlive) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "reportCallHistoryInfo", "Failed to connect to wEMS");
            return;
        }

        ClientResponse response = null;
        try {
            WebResource.Builder builder = null;
            // Seconds are the milliseconds divided by 1000, truncated and cast to int.
            int timeInSecs = (int) (System.currentTimeMillis() / 1000);

            // The microseconds are the part below one second, to millisecond precision. With a
            // clock of 5123 ms, timeInSecs is 5 and timeInMicroSecs is 5 123 000 − 5 000 000 = 123
            // 000. The clock is read twice, so a second boundary between the reads gives a value
            // of 1 000 000 or more.
            int timeInMicroSecs = (int) ((System.currentTimeMillis() * 1000) - ((long) timeInSecs * 1000000));

            // Any nonzero indicator marks a test call.
            boolean testFlag = testOrTraceIndicator == 0 ? false : true;
            EmsliteCallHistoryInfo callHistoryInfo = new EmsliteCallHistoryInfo();
            callHistoryInfo.setCallId(callId);
            // A call state other than 0 or 1 leaves the state on the object unset.
            if (callState == 0) {
                callHistoryInfo.setCallState(CALL_STATE_IN_PROGRESS);
            } else if (callState == 1) {
                callHistoryInfo.setCallState(CALL_STATE_END);
            }
            callHistoryInfo.setMessage(message);
            // Here the subsystem id goes into the body as the configured string. In the query
            // parameters it is sent as a parsed integer.
            callHistoryInfo.setSubsystemId(this.subSystemId);
            callHistoryInfo.setTestFlag(testFlag);
            callHistoryInfo.setTimeInMicroSecs(timeInMicroSecs);
            callHistoryInfo.setTimeInSecs(timeInSecs);
            callHistoryInfo.setTraceId(traceId);


            if (!this.primEMSLDown) {
                builder = this.reportPrimCallHistoryInfoResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            } else {
                builder = this.reportSecCallHistoryInfoResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            }
            builder.accept(MediaType.APPLICATION_XML);

            response = builder.post(ClientResponse.class, callHistoryInfo);

            String output = response.getEntity(String.class);
            traceService.trace(0, 0, "EmsAgent.java", "reportCallHistoryInfo", "reportCallHistoryInfo OUT:" + output);
        } catch (Exception e) {
            e.printStackTrace();
            traceService.trace(5, 1, "EmsLiteAgent.java", "reportCallHistoryInfo()", "1");

        } finally {
            if (response != null) {
                response.close();
            }
        }
    }


    /**
     * This method is used to send the trace information to wEMS.
     * The call state is always reported as in progress.
     *
     * @param callId               :unique SIP call id of a message
     * @param message              :SIP message content or status message string
     * @param traceId              :call trace id
     * @param testOrTraceIndicator :corresponds to Test or Trace call Indicator
     * @return void
     */
    public void reportCallHistoryInfo(String callId, String message, int traceId, int testOrTraceIndicator) {
        if (0 >= TraceServiceImpl.getCurrentLevel()) {
            traceService.trace(0, 0, "EmsLiteAgent.java", "reportCallHistoryInfo()", "Entering");
        }

        if (!this.isEmsLiteAlive) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "reportCallHistoryInfo", "Failed to connect to wEMS");
            return;
        }

        ClientResponse response = null;
        try {
            WebResource.Builder builder = null;
            int timeInSecs = (int) (System.currentTimeMillis() / 1000);
            // Same split as the five-argument overload: with a clock of 5123 ms, the result is 5 s
            // and 123 000 µs.
            int timeInMicroSecs = (int) ((System.currentTimeMillis() * 1000) - ((long) timeInSecs * 1000000));

            boolean testFlag = testOrTraceIndicator == 0 ? false : true;
            EmsliteCallHistoryInfo callHistoryInfo = new EmsliteCallHistoryInfo();
            callHistoryInfo.setCallId(callId);
            // This overload always reports the call as in progress, so the end of a call can only
            // be sent with the overload that takes a call state.
            callHistoryInfo.setCallState(CALL_STATE_IN_PROGRESS);
            callHistoryInfo.setMessage(message);
            callHistoryInfo.setSubsystemId(this.subSystemId);
            callHistoryInfo.setTestFlag(testFlag);
            callHistoryInfo.setTimeInMicroSecs(timeInMicroSecs);
            callHistoryInfo.setTimeInSecs(timeInSecs);
            callHistoryInfo.setTraceId(traceId);


            if (!this.primEMSLDown) {
                builder = this.reportPrimCallHistoryInfoResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            } else {
                builder = this.reportSecCallHistoryInfoResource.queryParams(this.commonMvMap).header("Content-Type", "application/json");
            }
            builder.accept(MediaType.APPLICATION_XML);

            response = builder.post(ClientResponse.class, callHistoryInfo);

            String output = response.getEntity(String.class);
            traceService.trace(0, 0, "EmsAgent.java", "reportCallHistoryInfo", "reportCallHistoryInfo OUT:" + output);
        } catch (Exception e) {
            e.printStackTrace();
            traceService.trace(5, 1, "EmsLiteAgent.java", "reportCallHistoryInfo()", "1");

        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public void notifyLink(int peerComponent, int connectionState) {
    }

    public void notifyDBConnection(String connectString, int connectionState) {
    }

    public String getLicenseInfo(String licenseAttribute) throws Exception {
        traceService.trace(0, 1, "EmsLiteAgent.java", "getLicenseInfo", "getLicenseInfo(licenseAttribute) IN");
        boolean flag = this.pingEmsLite();
        if (!flag) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getLicenseInfo", "Failed to connect to wEMS");
            throw new Exception("Unable to get license parameter:" + licenseAttribute);
        }
        ClientResponse response = null;
        try {
            // A plain client is enough because the reply is read as text.
            Client client = Client.create();
            this.setRestReqTimeouts(client);
            WebResource webResource = null;
            String url = null;
            if (!this.primEMSLDown) {
                url = "http://" + emsLitePrmIp + ":" + emsLitePrmPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getLicenseInfo";
                webResource = client.resource(url);
            } else {
                url = "http://" + emsLiteSecIp + ":" + emsLiteSecPort + "/"+ WEB_EMS_URL_NAME + "/rest/component/getLicenseInfo";
                webResource = client.resource(url);
            }
            MultivaluedMapImpl mvMap = new MultivaluedMapImpl();
            mvMap.add("userName", emsLRestUserName);
            mvMap.add("userPasswd", emsLiteUserPasswd);
            mvMap.add("subsystemId", Integer.parseInt(subSystemId));
            mvMap.add("licenseAttribute", licenseAttribute);

            WebResource.Builder builder = webResource.queryParams(mvMap).header("Content-Type", "application/xml");

            builder.accept(MediaType.APPLICATION_XML);

            response = builder.post(ClientResponse.class);


            String output = response.getEntity(String.class);
            traceService.trace(0, 0, "EmsLiteAgent.java", "getLicenseInfo", "getLicenseInfo OUT " + output);
            return output;
        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getLicenseInfo()", e + "");

            // The original exception is rethrown after tracing.
            throw e;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public String getComponentVersion() {
        try {
            // Null is returned when the variable is not set. A SecurityException from getenv is
            // traced and also gives null.
            String value = System.getenv(COMPONENT_VERSION);
            return value;

        } catch (Exception e) {
            traceService.trace(5, 1, "EmsLiteAgent.java", "getComponentVersion", e + "");
        }

        return null;

    }


}
