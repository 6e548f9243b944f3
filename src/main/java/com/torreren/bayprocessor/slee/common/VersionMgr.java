/*
 * Singleton dispatcher for version negotiation. Handlers are registered per sub-component ID, and
 * the peer's sub-component ID picks which handler answers. Registering an ID again replaces the
 * earlier handler.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.baytalk.BTkVersionHandlerInf;
import com.torreren.bayprocessor.baytalk.ObjectId;
import com.torreren.bayprocessor.baytalk.VersionSet;

import java.util.TreeMap;

public class VersionMgr implements BTkVersionHandlerInf {
	private VersionMgr() {
	}

	public void register(int subCompID, BTkVersionHandlerInf inf) {
		_components.put(new Integer(subCompID), inf);
	}

	public synchronized int negotiateVersion(ObjectId peer, VersionSet versions) {
		int ret = 0;
		Integer key = new Integer(peer.getSubComponentId());
		// A peer with no registered handler gets 0 back.
		if(!_components.containsKey(key)) return ret;

		BTkVersionHandlerInf inf = (BTkVersionHandlerInf) _components.get(key);
		return inf.negotiateVersion(peer, versions);
	}

	private TreeMap _components = new TreeMap();
	public static VersionMgr _instance = new VersionMgr();

	public static VersionMgr getInstance() {
		return _instance;
	}
}
