/*
 * Gives the SLEE subsystems one static registry for shared services: trace, database access,
 * alarm, usage, the EMS agent and the EMS Lite agent. Each static field starts null, so its setter
 * must run during startup before the getter is used, or callers receive null. The configuration
 * repository is not stored here but passed through to SleeInternalContext, and the measurement
 * interface is fetched from MeasMgr on each call.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.agent.ManagerAgentImpl;
import com.torreren.bayprocessor.slee.internalservices.AlarmService;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.UsageService;
import com.torreren.bayprocessor.slee.meascounters.MeasMgr;
import com.torreren.bayprocessor.slee.meascounters.MfwInterface;

/**
 * The BaseContext contains the reference to various services
 * used by all the SLEE subsystems.
 *
 */
public class BaseContext
{

    /**
     * The private constructor prevents instances, so all access goes through the static methods.
     */
    private BaseContext() {}

    public static TraceService getTraceService() {
        return traceService;
    }

    public static void setTraceService(TraceService ts) {
        traceService = ts;
    }

    public static DbAccessService getDbAccessService() {
        return dbAccessService;
    }


    public static void setDbAccessService(DbAccessService das) {
        dbAccessService = das;
    }

    public static AlarmService getAlarmService() {
        return alarmService;
    }

    public static void setAlarmService(AlarmService as) {
        alarmService = as;
    }

    public static com.torreren.bayprocessor.slee.internalservices.UsageService getUsageService() {
        return usageService;
    }


    public static void setUsageService(com.torreren.bayprocessor.slee.internalservices.UsageService us) {
        usageService = us;
    }

    /**
     * Both the getter and the setter delegate to SleeInternalContext, so the repository lives
     * there rather than in this class.
     */
    public static com.torreren.bayprocessor.slee.common.ConfigRepository getConfigRepository() {
        return SleeInternalContext.getConfigRepository();
    }

    public static void setConfigRepository(com.torreren.bayprocessor.slee.common.ConfigRepository cr) {
        SleeInternalContext.setConfigRepository(cr);
    }

    /**
     * Keeps any agent here but forwards it to SleeInternalContext only when it is a
     * ManagerAgentImpl; for other agent types, or null, SleeInternalContext is not called.
     */
    public static void setAgent( com.torreren.emsagent.EmsAgent a_agent ) {
        agent = a_agent ;
        if ( a_agent instanceof ManagerAgentImpl ){
            SleeInternalContext.setAgent((ManagerAgentImpl)a_agent);
        }
    }

    public static com.torreren.emsagent.EmsAgent getAgent(  ) {
        return agent ;
    }

    /**
     * This is not cached in a field; each call asks MeasMgr.instance().
     */
    public static MfwInterface getMfwInterface(){
        return MeasMgr.instance();
    }

    private static TraceService traceService = null;
    private static DbAccessService dbAccessService = null;
    private static AlarmService alarmService = null;
    private static UsageService usageService = null;
    private static com.torreren.emsagent.EmsAgent agent = null;
    private static com.torreren.emsliteagent.EmsLiteAgent emslagent = null;

    public static com.torreren.emsliteagent.EmsLiteAgent getEmslagent() {
        return emslagent;
    }

    public static void setEmslagent(com.torreren.emsliteagent.EmsLiteAgent emslagent) {
        BaseContext.emslagent = emslagent;
    }
}
