/*
 * Base class that creates a trace context when constructed and takes a trace service in
 * initialize, which stores it and logs a success message.
 */
package com.torreren.bayprocessor.centpost;

import com.torreren.bayprocessor.slee.internalservices.TraceContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

import java.rmi.RemoteException;

public class CPInterfaceImpl {
	
	
	protected TraceService traceService = null;
	TraceContext traceContext = null;
	
    public CPInterfaceImpl() throws RemoteException{
        traceContext = new TraceContext("CP Interface Service");
    }
    
    
    public void initialize(TraceService traceService)  {
    	
        // The service is stored and then used at once without a null check, so the caller must
        // pass a non-null one.
        this.traceService = traceService;
		traceService.trace(0, 0, "CPInterfaceImpl.java", "initialize",
				"CPInterface initialized successfully", traceContext);
    
    }
}
