/*
 * Bridges the timer service to the MeasMgr event queue: each fired timer event is put on the
 * queue, where MeasMgrWorkerThread takes it as a MeasMgrWorkUnit.
 */
package com.torreren.bayprocessor.slee.meascounters;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.genericdispatcher.EventQueue;
import com.torreren.bayprocessor.slee.internalservices.TimerListener;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

class MeasMgrTimerListener implements TimerListener {

    private EventQueue eq;
    private TraceService traceService;

    public MeasMgrTimerListener(EventQueue eq) {
        this.eq = eq;
		this.traceService=BaseContext.getTraceService();
    }
    
    @Override
    public void fireAsynchronousEvent(int type, Object genObject) {
            // The type argument is ignored; the worker dispatches on the work unit's own
            // getType().
            eq.enqueue(genObject);
    }
}
