/*
 * Contract for a service that receives a context and an execution controller, reports billing text
 * and handles events. handleEvent returns an int and may throw ResourceRecoveryException; CONTINUE
 * and STOP are declared alongside it.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.dispatcher.ServiceContext;
import com.torreren.bayprocessor.slee.genericdispatcher.Event;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionController;

public interface NewService {
	public static final int CONTINUE = 0;
    public static final int STOP = 1;

    public void setContext(ServiceContext context);
    public String getBillingData();
    public void setServiceExecutionController(ServiceExecutionController exeController);
    public int handleEvent(Event e) throws ResourceRecoveryException;
}
