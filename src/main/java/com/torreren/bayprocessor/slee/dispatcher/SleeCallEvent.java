/*
 * Call event contract that joins the SLEE event type with a JCC connection event. It adds the
 * event processing code, SIP-specific attributes and a flag that marks recovered calls.
 */
package com.torreren.bayprocessor.slee.dispatcher;

import com.torreren.bayprocessor.slee.ccmproxy.SIPSpecificAttributes;

import jain.application.services.jcc.JccConnectionEvent;

public interface SleeCallEvent extends SleeEvent, JccConnectionEvent{

	public int getEventProc();
	public SIPSpecificAttributes getSpecificAttributes();

        public boolean getRecoveredCallFlag();
}
