/*
 * Receives BayTalk link-state callbacks, traces each one, prints a timestamp and the current stack
 * trace to the standard streams, and then passes the subsystem id and link state unchanged to
 * bpCCMP. bpFTClient also calls connectionUpdate directly with link state 3 when opening a
 * connection fails.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import com.torreren.bayprocessor.baytalk.BTkConnHandlerInf;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

import java.util.Calendar;

class btConnHandlerImpl implements BTkConnHandlerInf {

	private bpCCMP ccmp;
    private TraceService traceService;
	btConnHandlerImpl(bpCCMP ccmp, TraceService ts){
		this.ccmp = ccmp;
		this.traceService = ts;
	}

	public void connectionUpdate(int subsysID, int linkState){
                traceService.trace(5,-1,"bpFTClient.java","connectionUpdate()"
                                       ,"Connection Update Called for subsystem="+subsysID+" with linkState="+linkState);
                System.out.println("bpFTClient.java:connectionUpdate() called at=" + Calendar.getInstance().getTime().toString());
                new Throwable().printStackTrace();
		ccmp.btConnectionUpdate(subsysID,linkState);

	}
 
}
