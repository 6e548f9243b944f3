/*
 * Declares the HTTP operations a generic-dispatcher session must provide, mostly keyed by request
 * id: session URLs, XML or raw byte submissions, redirects and GET handling.
 */
package sdk.http;

import com.torreren.bayprocessor.slee.genericdispatcher.Session;

import java.util.HashMap;

public interface HttpSession extends Session{

	public String getSessionURL(int reqId);
	public String getStaticContentPath();
	public boolean submitXML(int reqId, String[] headerNames, String[] headerValues, byte[] body);
	public void redirectURL(int reqType,String toURL);
	public void submitData(int reqId, byte[] response);
	public String getRecordPath();
	public String httpGet(HashMap respMessage, HashMap respHeaders);

}
