/*
 * Gathers, as String constants, the keys under which configuration values and usage counters are
 * looked up: command line names, dotted OIDs, usage parameter names and properties file keys. A
 * key matches only when it is spelled exactly, case included, and no two constants here share a
 * value, so each one names a distinct entry.
 */
package com.torreren.bayprocessor.slee.common;

/**
 * Keys of the configuration parameters in the ConfigRepository: the names
 * ConfigDb gives to command line options, the keys of the properties file and
 * the OIDs of the parameters that BayManager sends (at start and in updates).
 * Usage parameter names of the SLEE are kept here as well.
 */
public class ParameterName
{
	/* Command line names stored by ConfigDb */
	public static final String SUBSYSTEM_ID = "Subsystem_Id";
	/**
	 * Command line names mix case, as in "Subsystem_Name", so they differ from the all upper-case
	 * properties keys even where the words are alike.
	 */
	public static final String SUBSYSTEM_NAME = "Subsystem_Name";
	/**
	 * The value drops the TR_ prefix of the constant name: the stored key is "LOG_DIR".
	 */
	public static final String TR_LOG_DIR = "LOG_DIR";
	/**
	 * These two values begin "EMSL_Rest_", not with the constant name, so search by value to find
	 * where the key is written.
	 */
	public static final String EMS_LITE_REST_USERNAME = "EMSL_Rest_Username";
	public static final String EMS_LITE_REST_USER_PASSWD = "EMSL_Rest_User_Password";

	/* BayManager OIDs: network (per component) */
	public static final String NW_IP_ADDRESS = "1.3.1";
	/**
	 * OIDs are compared as text, so "1.3.2" matches only that exact form; within each group the
	 * last part counts up from 1.
	 */
	public static final String NW_PORT_NUMBER = "1.3.2";

	/* BayManager OIDs: trace service */
	public static final String TR_TRACE_LEVEL = "1.4.1";
	/**
	 * The flags that follow the trace level take 1.4.2 to 1.4.5, in the order declared.
	 */
	public static final String TR_STDOUT_FLAG = "1.4.2";
	public static final String TR_FILEOUT_FLAG = "1.4.3";
	public static final String TR_TIMESTAMP_FLAG = "1.4.4";
	public static final String TR_DATESTAMP_FLAG = "1.4.5";

	/* BayManager OIDs: alarm service */
	public static final String AL_MAX_QUEUE_SIZE = "1.5.1";

	/* BayManager OIDs: SLEE, generic dispatcher */
	public static final String SLEE_MAX_SERVICE_INSTANCE_COUNT = "7.1.1";
	/**
	 * Numbers in a group run without gaps, here 7.1.1 to 7.1.6, so reusing one would make two
	 * constants name the same parameter.
	 */
	public static final String SLEE_DISPT_THREAD_COUNT = "7.1.2";
	public static final String COMMON_THREADS_TIMEOUT_TIME = "7.1.3";
	public static final String PERCENTAGE_MIN_COMMON_THREADS_REQUIRED = "7.1.4";
	/**
	 * IS_SLEE_CHECKPOINTING comes as an OID from BayManager, while SLEE_BULKCHECKPOINT_ENABLED
	 * below is a properties key; they are separate entries.
	 */
	public static final String IS_SLEE_CHECKPOINTING = "7.1.5";
	public static final String PERF_TIME_PERIOD = "7.1.6";

	/* BayManager OIDs: CCM proxy */
	public static final String SLEE_MAX_CCMP_THREAD_COUNT = "7.2.1";
	public static final String SLEE_MAX_CALL_EVENT_QUEUE_SIZE = "7.2.2";
	public static final String CCM_ID = "7.2.3";
	public static final String ISC_REQUIRED = "7.2.4";
	public static final String SHUTDOWN_TIME = "7.2.5";

	/* BayManager OIDs: DB access service */
	public static final String DB_WRITE_STATUS = "7.3.1";

	/* Usage parameter names of the SLEE (param-name in the SLEE descriptor) */
	public static final String PR_SLEE_CALL_COUNT = "PR_SLEE_CALL_COUNT";
	/**
	 * PerfParams reads this counter and the two beside it under SleeDescriptor.SLEE_SERVICE_ID.
	 * UsageServiceImpl adds only SERV_INST_COUNT by itself, so each of the three must be a
	 * param-name of the SLEE descriptor. Otherwise getValue throws EntityNotFoundException, and
	 * PerfParams traces that instead of the counts.
	 */
	public static final String PR_SLEE_SERVICE_INSTANCE_COUNT = "PR_SLEE_SERVICE_INSTANCE_COUNT";
	public static final String PR_SLEE_TOTAL_CALL_COUNT = "PR_SLEE_TOTAL_CALL_COUNT";

	/* Properties file keys */
	public static final String TR_LOG_FILE_NAME = "LOG_FILE_NAME";
	/**
	 * From here on each value equals its constant name, and the keys run in ASCII order, where '_'
	 * sorts after letters. So PREFIXED_PATTERNS comes before PRE_POST_PROCESSING_PATTERN, and
	 * SECONDARY_BM_IP comes before SEC_DB_IP_ADDRESS. TR_LOG_FILE_NAME above is the one key in
	 * this group whose value, "LOG_FILE_NAME", lacks the prefix.
	 */
	public static final String ACTIVE_DATA_GUARD = "ACTIVE_DATA_GUARD";
	public static final String CHECKPOINT_CRITERIA_EVENTID = "CHECKPOINT_CRITERIA_EVENTID";
	public static final String COMP_JMX_PORT = "COMP_JMX_PORT";
	public static final String DB_DRIVER_NAME = "DB_DRIVER_NAME";
	public static final String DB_HBTHREAD_DELAY = "DB_HBTHREAD_DELAY";
	public static final String DB_INC_CON_PERCENT = "DB_INC_CON_PERCENT";
	public static final String DB_IP_ADDRESS = "DB_IP_ADDRESS";
	public static final String DB_MAX_CON_COUNT = "DB_MAX_CON_COUNT";
	public static final String DB_MIN_CON_THRESHOLD = "DB_MIN_CON_THRESHOLD";
	public static final String DB_PASSWORD = "DB_PASSWORD";
	public static final String DB_SERVICE_REPOSITORY = "DB_SERVICE_REPOSITORY";
	public static final String DB_SID = "DB_SID";
	public static final String DB_SID_SEC = "DB_SID_SEC";
	public static final String DB_UNIX_PASSWORD = "DB_UNIX_PASSWORD";
	public static final String DB_UNIX_USER = "DB_UNIX_USER";
	public static final String DB_URL = "DB_URL";
	public static final String DB_URL_SEC = "DB_URL_SEC";
	public static final String DB_USER_NAME = "DB_USER_NAME";
	public static final String DEFAULT_CALL_API_VERSION = "DEFAULT_CALL_API_VERSION";
	public static final String DEFAULT_COUNTRY_CODE = "DEFAULT_COUNTRY_CODE";
	public static final String EVENT_ACK_THREADS_TIMEOUT_TIME = "EVENT_ACK_THREADS_TIMEOUT_TIME";
	public static final String FIXED_TARGET_PREFIX = "FIXED_TARGET_PREFIX";
	public static final String IS_COMP_SUP_JMX = "IS_COMP_SUP_JMX";
	public static final String JGROUP_CHANNEL_CONFIG = "JGROUP_CHANNEL_CONFIG";
	public static final String JGROUP_CONTROL_CHANNEL_PORT = "JGROUP_CONTROL_CHANNEL_PORT";
	public static final String JGROUP_DATA_CHANNEL_PORT = "JGROUP_DATA_CHANNEL_PORT";
	public static final String MAX_LOG_FILE_SIZE = "MAX_LOG_FILE_SIZE";
	public static final String MAX_NUM_CHECKPOINT_RECEIVER_THREADS = "MAX_NUM_CHECKPOINT_RECEIVER_THREADS";
	public static final String MAX_NUM_CHECKPOINT_SENDER_THREADS = "MAX_NUM_CHECKPOINT_SENDER_THREADS";
	public static final String MC_PROCESSING_INDICATOR = "MC_PROCESSING_INDICATOR";
	public static final String MIN_PERCENT_CHECKPOINT_RECEIVER_THREADS = "MIN_PERCENT_CHECKPOINT_RECEIVER_THREADS";
	public static final String MIN_PERCENT_CHECKPOINT_SENDER_THREADS = "MIN_PERCENT_CHECKPOINT_SENDER_THREADS";
	public static final String OPS = "OPS";
	public static final String PERCENTAGE_MIN_EVENT_ACK_THREADS_REQUIRED = "PERCENTAGE_MIN_EVENT_ACK_THREADS_REQUIRED";
	public static final String PLATFORM_TIMEZONE = "PLATFORM_TIMEZONE";
	public static final String PREFIXED_PATTERNS = "PREFIXED_PATTERNS";
	public static final String PRE_POST_PROCESSING_PATTERN = "PRE_POST_PROCESSING_PATTERN";
	public static final String PRIMARY_BM_IP = "PRIMARY_BM_IP";
	public static final String PRIMARY_BM_PORT = "PRIMARY_BM_PORT";
	public static final String PROCESSEVENT_DEADLOCK_TIMEOUT_SEC = "PROCESSEVENT_DEADLOCK_TIMEOUT_SEC";
	public static final String READ_MANIFEST = "READ_MANIFEST";
	public static final String RESOURCEADAPTOR_DEPLOYMENT_AGENT_CONTEXT = "RESOURCEADAPTOR_DEPLOYMENT_AGENT_CONTEXT";
	public static final String RESOURCEADAPTOR_DEPLOYMENT_AGENT_NAME = "RESOURCEADAPTOR_DEPLOYMENT_AGENT_NAME";
	public static final String RESOURCEADAPTOR_DEPLOYMENT_DIR = "RESOURCEADAPTOR_DEPLOYMENT_DIR";
	public static final String SECONDARY_BM_IP = "SECONDARY_BM_IP";
	public static final String SECONDARY_BM_PORT = "SECONDARY_BM_PORT";
	public static final String SEC_DB_IP_ADDRESS = "SEC_DB_IP_ADDRESS";
	public static final String SERVICE_REQ_NO_SUBS_TRIGGER = "SERVICE_REQ_NO_SUBS_TRIGGER";
	public static final String SLEE_BULKCHECKPOINT_ENABLED = "SLEE_BULKCHECKPOINT_ENABLED";
	public static final String SLEE_BULKCHECKPOINT_WAITTIME = "SLEE_BULKCHECKPOINT_WAITTIME";
	public static final String SLEE_CCM_CONNECT_MODE = "SLEE_CCM_CONNECT_MODE";
	public static final String SLEE_FT_MODE = "SLEE_FT_MODE";
	public static final String SLEE_MAX_RULE_INSTANCES = "SLEE_MAX_RULE_INSTANCES";
	public static final String SLEE_RULES_REPOSITORY = "SLEE_RULES_REPOSITORY";
	public static final String SLEE_SERVICE_DIR = "SLEE_SERVICE_DIR";
	public static final String SLEE_SLEE_DESC_FILE_NAME = "SLEE_SLEE_DESC_FILE_NAME";
	/**
	 * This properties key is separate from the BayManager OID SHUTDOWN_TIME ("7.2.5"); they are
	 * two distinct entries.
	 */
	public static final String SOFT_SHUTDOWN_WAITTIME = "SOFT_SHUTDOWN_WAITTIME";
	public static final String SPEC_VALIDATION = "SPEC_VALIDATION";
	public static final String SPSI_AGENT_CONTEXT = "SPSI_AGENT_CONTEXT";
	public static final String SPSI_AGENT_NAME = "SPSI_AGENT_NAME";
	public static final String THREAD_TIMEOUT_TIME = "THREAD_TIMEOUT_TIME";
	public static final String TR_SINGLE_ROLLOVER = "TR_SINGLE_ROLLOVER";
	/**
	 * TR_SINGLE_ROLLOVER and TR_SIZE_MODE keep the TR_ prefix in their values, unlike TR_LOG_DIR
	 * and TR_LOG_FILE_NAME.
	 */
	public static final String TR_SIZE_MODE = "TR_SIZE_MODE";
}
