/*
 * Receives BayTalk link-state updates for the adapter's connections and forwards them to the
 * owning SmsAdpBayTalk. State 3 closes and clears that agent's handle; every other state is only
 * traced.
 */
package com.torreren.bayprocessor.slee.smsadp;

import com.torreren.bayprocessor.baytalk.BTkConnHandlerInf;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

class btConnHandlerImpl implements BTkConnHandlerInf {

	private SmsAdpBayTalk smsBayTalk;

	btConnHandlerImpl(SmsAdpBayTalk smsBayTalk) {
		this.smsBayTalk = smsBayTalk;
	}
	
	/**
	 * subsysID is used directly as the SMS agent id. addNewSMSAgentConnection also calls this with
	 * state 3 to undo a failed setup.
	 */
	public void connectionUpdate(int subsysID, int linkState) {

		if(1 >= TraceServiceImpl.getCurrentLevel()) {
			smsBayTalk.traceService.trace(1,0,
					"SmsAdpBayTalk.java",
					"btConnectionUpdate()", "Received a connection update for SMSAgent id "
							+ subsysID + " with link state = " + Integer.toString(linkState));
		}


		if( linkState == 3 )
			smsBayTalk.removeSMSAgentConnection(subsysID);
		else {
			// all other link states are ignored
			if(2 >= TraceServiceImpl.getCurrentLevel()) {
				smsBayTalk.traceService.trace(2,0,
						"SmsAdpBayTalk.java",
						"btConnectionUpdate()", "Ignoring the connection update with link state = "
								+ Integer.toString(linkState));
			}
		}
	}
}
