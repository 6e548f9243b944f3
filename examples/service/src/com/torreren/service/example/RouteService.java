package com.torreren.service.example;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.NewService;
import com.torreren.bayprocessor.slee.common.ResourceRecoveryException;
import com.torreren.bayprocessor.slee.dispatcher.ServiceContext;
import com.torreren.bayprocessor.slee.dispatcher.SleeCallEvent;
import com.torreren.bayprocessor.slee.genericdispatcher.Event;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionController;

import jain.application.services.jcc.JccConnection;
import jain.application.services.jcc.JccConnectionEvent;

/**
 * The README's example service: on its initial call event it counts the usage parameter CALLS_ROUTED and routes
 * the call to the number that its service profile gives (ROUTE_NUMBER, from the descriptor's service-profile-param).
 * It stays on the call until the call is disconnected (or the SLEE shuts down softly: an OPERATION_EVENT), then
 * tells its execution controller that it is complete.
 */
public class RouteService implements NewService {

	public void setContext(ServiceContext context) {
		this.context = context;
	}

	public String getBillingData() {
		return null;
	}

	public void setServiceExecutionController(ServiceExecutionController exeController) {
		this.exeController = exeController;
	}

	public int handleEvent(Event e) throws ResourceRecoveryException {
		if (!(e instanceof JccConnectionEvent)) return CONTINUE;
		JccConnectionEvent event = (JccConnectionEvent) e;
		BaseContext.getTraceService().trace(2, 0, "RouteService.java", "handleEvent()",
				"call " + event.getCallId() + " event " + event.getID() + " cause " + event.getCause());
		if (event.getID() != JccConnectionEvent.CONNECTION_ADDRESS_ANALYZE) {
			// the call ends (disconnected, or the SLEE's soft shutdown): the service is done with it; a connected call
			// that the CCM holds (blocking event) goes on (a stable call, checkpointed to a standby SLEE)
			if (event.getID() != JccConnectionEvent.CONNECTION_CONNECTED) exeController.serviceComplete(this);
			else if (((SleeCallEvent) e).getEventProc() == 1) {
				try {
					event.getConnection().continueProcessing();
				} catch (Exception ex) {
					BaseContext.getTraceService().trace(5, 0, "RouteService.java", "handleEvent()", ex.getMessage());
				}
			}
			return CONTINUE;
		}
		String number = context.getServiceProfile().getAttrib("ROUTE_NUMBER");
		try {
			BaseContext.getUsageService().increment(context.getServiceDescriptor().getServiceId(), "CALLS_ROUTED", 1);
		} catch (Exception ex) {
			BaseContext.getTraceService().trace(5, 0, "RouteService.java", "handleEvent()", ex.getMessage());
		}
		JccConnection connection = event.getConnection();
		event.getCall().routeCall(number, connection.getOriginatingAddress(), connection.getDialledAddress(),
				connection.getRedirectingAddress());
		return STOP;
	}

	private ServiceContext context;
	private ServiceExecutionController exeController;
}
