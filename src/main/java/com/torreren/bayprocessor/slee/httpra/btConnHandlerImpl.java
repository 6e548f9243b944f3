/*
 * Forwards link-state changes for one HTTP resource connection to the owning HttpRA, tagged with
 * the resource id given at construction.
 */
package com.torreren.bayprocessor.slee.httpra;

import com.torreren.bayprocessor.baytalk.BTkConnHandlerInf;

class btConnHandlerImpl implements BTkConnHandlerInf {

	private String m_HttpResId;
	private HttpRA m_httpRA;

	btConnHandlerImpl(String HttpResId, HttpRA httpRA ) {
		m_HttpResId = HttpResId;
		m_httpRA = httpRA;
	}

   	public String getHttpResId() {
	   	return m_HttpResId;
   	}

   	@Override
   	public void connectionUpdate(int subsystemID, int linkState) {

     	m_httpRA.connectionUpdate(m_HttpResId, linkState);

   	}
}
