/*
 * Performs one HTTP GET on its own thread and hands the outcome to the HttpSessionImpl that asked
 * for it. run() calls sendGetMsg, sets the session's ack return code and ack-received flag, then
 * stores the response body and calls notify() while holding the session's monitor, which wakes one
 * thread waiting on that object. sendGetMsg returns the body only for a 200 response and null for
 * any other code or any exception.
 */
package com.torreren.bayprocessor.slee.httpra;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient extends Thread {

	private static String SRC_FILE ="HttpClient.java";
	private TraceService ts = null;
	HttpSessionImpl m_requestingHttpSession = null;
	String m_urlStr = null;

	/**
	 * Only stores the URL and session. The request is made when the thread is started and run()
	 * executes.
	 */
	HttpClient (String urlStr, HttpSessionImpl httpSession) {
		ts = BaseContext.getTraceService();
		m_requestingHttpSession = httpSession;
		m_urlStr = urlStr;
	}

	public void run() {

		if ( 0 >= TraceServiceImpl.getCurrentLevel() ) {
			ts.trace(0,-1,SRC_FILE, Thread.currentThread().getName()+"run()","");
		}
		String responseMsg = sendGetMsg(m_urlStr);
		// Status becomes 1 for any non-null body, including an empty 200 response, and stays 0 for
		// every failure.
		int Status = 0;
		if ( null == responseMsg ) {
			ts.trace(1,0,SRC_FILE, "HttpClient.java","200 OK rxed is NULL, status: " + Status);
		}
		else {
			Status = 1;
			ts.trace(1,0,SRC_FILE, "HttpPresentationTextBuilder.processGetMsg()","200 OK rxed: " + responseMsg);
		}
		HttpSessionImpl tmpObj = m_requestingHttpSession;
		// Without a session there is no one to notify, so the result is dropped.
		if ( null == tmpObj ) {
    			ts.trace(5,-1,SRC_FILE, Thread.currentThread().getName()+"Alex - No session Object for session ID: ","null");
    			return;
		}
		//Set Ack Received Flag in HttpSession
    		if ( Status == 1 ) {
			tmpObj.setAckRetCode(true);
    		}
    		else {
			tmpObj.setAckRetCode(false);
    		}
		// The ack code and flag are set before the synchronized block, so they are already in
		// place when the notified thread wakes.
		tmpObj.setAckRxedFlag();
    		if ( 0 >= TraceServiceImpl.getCurrentLevel() ) {
    			ts.trace(0,-1,SRC_FILE, Thread.currentThread().getName()+"run()()", "Session ID: " + m_requestingHttpSession.getSessionID() + " Status: " + Status);
    		}
		// notify() must be called while holding the session's monitor, otherwise it throws
		// IllegalMonitorStateException. Storing the response in the same block keeps it with the
		// wakeup.
		synchronized (tmpObj) {
    			try { 
				tmpObj.setGetMsgResponse(responseMsg);
				tmpObj.notify();
    			}
    			catch (Exception e) {
                               	if ( 0 >= TraceServiceImpl.getCurrentLevel() ) {
					ts.trace(0,0,SRC_FILE, "run()"," Exception occurred in notifying session");
                                    	e.printStackTrace();
				}
			}
		}

		
	}

	public String sendGetMsg(String urlStr) {

		String retValue = null;
		StringBuffer sb1 = null;
		BufferedReader br = null;
		HttpURLConnection conn = null;
      		URL url = null;

                try {
                        String line;
                        url = new URL(urlStr.toString());
                        conn = (HttpURLConnection) url.openConnection();
			// This is a static setting, so it changes the redirect default for every
			// HttpURLConnection created afterwards in the JVM, not only this one.
			HttpURLConnection.setFollowRedirects(false);
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("user-agent","Mozilla(MSIE)");

                        conn.connect();
                        if ( 200 == conn.getResponseCode() ) {
                                sb1 = new StringBuffer();
                                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                line = null;
                                // readLine() drops line terminators, so a body of "a", newline,
                                // "b" comes back as "ab".
                                while ((line = br.readLine()) != null) {
                                        sb1.append(line);
                                }
                        }
			else {
				ts.trace(1,0,SRC_FILE, "HttpClient.sendGetMsg()","Response COde received: " + conn.getResponseCode());
				// Jumps to the catch below, leaving sb1 null, so a non-200 response returns null
				// just like a connection error.
				throw new Exception("200 OK not received");
			}
                }
                catch (Exception e){
			ts.trace(1,0,SRC_FILE, "HttpClient.sendGetMsg()","Exception, in Http Client connection establishment");
                }
		finally {
			// The close and the disconnect each have their own catch, so a failure closing the
			// reader does not stop the disconnect.
			try {
				br.close();
			}
			catch (Exception e1) {
				ts.trace(1,0,SRC_FILE, "HttpClient.sendGetMsg()","Exception, in Closing Http Connection");
			}
			try {
				conn.disconnect();
			}
			catch (Exception e1) {
				ts.trace(1,0,SRC_FILE, "HttpClient.sendGetMsg()","Exception, in Disconnecting Http Connection");
			}
		}
		return (sb1 == null)?null:sb1.toString(); 
	}

}
