package com.torreren.service.adaptortest;

import com.torreren.bayprocessor.slee.common.NewService;
import com.torreren.bayprocessor.slee.common.ServiceStateData;
import com.torreren.bayprocessor.slee.common.SleeContext;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.dispatcher.ServiceContext;
import com.torreren.bayprocessor.slee.genericdispatcher.Event;
import com.torreren.bayprocessor.slee.genericdispatcher.ServiceExecutionController;
import com.torreren.bayprocessor.slee.httpra.HttpEvent;
import com.torreren.bayprocessor.slee.httpra.HttpRA;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.SleeResourceAdaptorManager;
import com.torreren.bayprocessor.slee.smsadp.SmsAdaptor;
import com.torreren.bayprocessor.slee.smsadp.util.SmsType;

import jain.application.services.jcc.JccConnectionEvent;

import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import sdk.http.HttpSession;

/**
 * Test-only service (packed into a jar by AdaptorsTest, outside the SLEE's class path): on a call whose id begins
 * with "sms" it locks, provisions and cancels through the SmsAdaptor; on any other call it opens an HttpRA session,
 * submits XML, fetches the session URL with httpGet, submits XML with a non-ASCII character and waits for the
 * session's next HTTP event. Prints each result.
 */
public class AdaptorTestService implements NewService {

	public void setContext(ServiceContext context) {
	}

	public String getBillingData() {
		return null;
	}

	public void setServiceExecutionController(ServiceExecutionController exeController) {
		this.exeController = exeController;
	}

	public int handleEvent(Event e) {
		try {
			if (e instanceof JccConnectionEvent && ((JccConnectionEvent) e).getCallId().startsWith("sms")) {
				SmsAdaptor sms = SleeInternalContext.getSmsAdaptor();
				sms.acquireLockBlocking(7, 600);
				long uow = sms.getUowForUser(7, 600);
				sms.invokeProvisioningAPI(7, 600, "ejb/CommonSessionBean", "changePIN",
						new SmsType[] { SmsType.LONG, SmsType.STRING }, new Object[] { Long.valueOf(7), "1234" });
				sms.acquireLockBlocking(7, 600);
				sms.cancelLock(7, 600);
				System.out.println("AdaptorTestService: sms unit of work " + uow + " provisioned, " + sms.getUowForUser(7, 600));
				exeController.serviceComplete(this);
			} else if (e instanceof JccConnectionEvent) {
				HttpRA ra = (HttpRA) ((SleeResourceAdaptorManager) SleeContext.getResourceAdaptorManager())
						.getResourceAdaptorsByType(HttpRA.HTTPRA)[0];
				HttpSession session = (HttpSession) ra.createSession(((JccConnectionEvent) e).getCallId(), exeController);
				boolean acked = session.submitXML(600, new String[] { "menu.xsl" }, new String[] { "menu.html" },
						"<menu/>".getBytes());
				HashMap url = new HashMap();
				url.put("URL", session.getSessionURL(600));
				System.out.println("AdaptorTestService: http session " + session.getSessionID() + " acked " + acked
						+ " " + url.get("URL") + " returns " + session.httpGet(url, new HashMap()));
				session.submitXML(600, new String[] { "menu.xsl" }, new String[] { "menu.html" },
						"<menu>\u00e9</menu>".getBytes(StandardCharsets.UTF_8));
			} else if (e instanceof HttpEvent) {
				HttpEvent event = (HttpEvent) e;
				byte[] digits = (byte[]) event.getAttributes().get("digits");
				System.out.println("AdaptorTestService: http event " + event.getEventType() + " session "
						+ event.getSession().getSessionID() + " digits " + (digits == null ? null : new String(digits)));
				exeController.serviceComplete(this);
			}
		} catch (Exception ex) {
			System.out.println("AdaptorTestService: " + ex);
			exeController.serviceComplete(this);
		}
		return CONTINUE;
	}

	private ServiceExecutionController exeController;

	/** The service's state data (the dispatcher creates one for each service instance). */
	public static class State extends ServiceStateData {
		public ServiceStateData restoreObject(ObjectInputStream ois) {
			return this;
		}
	}
}
