/*
 * Keeps a fixed table of 1000 channel slots and a table of 200 incoming-connection watchers, all
 * guarded by this manager's monitor. openChannel fills a slot with a peer's ObjectId and a
 * channel, setHandler then binds a handle and writes the slot index into it, and
 * getChannel(handle) and closeChannel(handle) use that index. A slot is free when its peerID is
 * (0,0) and its handle and channel are null, which is what both closeChannel methods restore.
 * Several slots can share one BTkChannel when a peer has more than one sub-component, so the
 * channel is only disconnected once no slot for that component remains.
 */
package com.torreren.bayprocessor.baytalk;

import com.torreren.util.Logger;

public class BTkChannelManager { 
	static final Logger logger = new Logger("BayTalk");
	static final int _mtdGetChannel = logger.getMethodNumber("getChannel");
	static final int _mtdOpenChannel = logger.getMethodNumber("openChannel");
	static final int _mtdConnEstNotifier = logger.getMethodNumber("ConnEstablishNotifier");
	public static final int CREATED = 1;
	public static final int ALREADY_EXIST = 2;
	public static final int BTK_PRE_CHANNEL_BUF = 1000;
	public static final int BTK_MAX_SUBSYS = 200;
	
	
	/**
	 * Out-parameter filled by openChannel with CREATED or ALREADY_EXIST. It is an inner class, so
	 * callers get one through getBTkCreationStatus.
	 */
	public class BTkCreationStatus {
		int _status;
		public int status() { return _status; };
		public void setStatus(int instatus) { _status = instatus; }
	}
	
	public BTkCreationStatus getBTkCreationStatus() {
		return new BTkCreationStatus();
	}
	
	private class BTkChannelHolder {
		public BTkChannel channel = null;
		public BTkConnHandle handle = null;
		public ObjectId peerID = new ObjectId(0,0);
	}
	
	/**
	 * Associates a peer component id with the callback told about accepted connections. A peerID
	 * of 0 marks an unused entry.
	 */
	private class BTkIncomingChannelHolder {
		public int peerID = 0;
		public BTkConnHandlerInf inf = null;
	}
	
	private BTkChannelHolder channels[] = new BTkChannelHolder[BTK_PRE_CHANNEL_BUF];
	private BTkIncomingChannelHolder watchers[] = new BTkIncomingChannelHolder[BTK_MAX_SUBSYS];
	
	public BTkChannelManager() {
		for(int idx = 0 ; idx < BTK_PRE_CHANNEL_BUF; idx++) {
			channels[idx] = new BTkChannelHolder();
		}
		for(int idx = 0 ; idx < BTK_MAX_SUBSYS; idx++) {
			watchers[idx] = new BTkIncomingChannelHolder();
		}
	}
	
	/**
	 * Uses the slot index stored in the handle by setHandler. The identity check on the slot's
	 * handle rejects a handle whose slot has since been cleared or rebound, so only the exact
	 * object last passed to setHandler succeeds.
	 */
	public BTkChannel getChannel(BTkConnHandle handle) {
		int idx = handle._locID;
		if(logger.isLoggable(0, _mtdGetChannel)) {
			logger.logMsg(0, _mtdGetChannel, 0, "Handle refers " + idx + " In handle " + handle);
		}
		if(idx >= BTK_PRE_CHANNEL_BUF) {
			if(logger.isLoggable(3, _mtdGetChannel)) {
				logger.logMsg(3, _mtdGetChannel, 0, "Out of range" + idx + " Max " + BTK_PRE_CHANNEL_BUF);
			}
			return null;
		}
		synchronized(this) {
			BTkChannelHolder currholder = channels[idx];
			if(currholder.handle != handle) {
				if(logger.isLoggable(3, _mtdGetChannel)) {
					logger.logMsg(3, _mtdGetChannel, 0, "Handle mismatch. " + currholder.handle + " IN " + handle);
				}
				return null;
			}
			if(logger.isLoggable(0, _mtdGetChannel)) {
				logger.logMsg(0, _mtdGetChannel, 0, "Handle found Return Channel " + currholder.channel);
			}
			return currholder.channel;
		}
	}
	/**
	 * Matches on component id only, so every sub-component slot of a peer is counted. Free slots
	 * have component id 0, so passing 0 counts them.
	 */
	synchronized public int getChannelCount(int peerID) {
		int ret = 0;
		for(int idx = 0 ; idx < BTK_PRE_CHANNEL_BUF; idx++) {
			if(channels[idx].peerID.getComponentId() == peerID) {
				ret++;
			}
		}
		return ret;
	}
	/**
	 * Returns the channel of the lowest-indexed slot whose component id matches, whatever its
	 * sub-component.
	 */
	synchronized public BTkChannel getChannel(int peerID) {
		for(int idx = 0 ; idx < BTK_PRE_CHANNEL_BUF; idx++) {
			if(channels[idx].peerID.getComponentId() == peerID) {
				return channels[idx].channel;
			}
		}
		return null;
	}
	/**
	 * The first getChannel check validates the handle. The slot is then checked again under the
	 * lock, because it may have been cleared between the two steps.
	 */
	public int closeChannel(BTkConnHandle handle) {
		BTkChannel currchannel = getChannel(handle);
		if(currchannel == null) {
			return -1;
		}
		int idx = handle._locID;
		synchronized(this) {
			BTkChannelHolder currholder = channels[idx];
			if(currholder.handle != handle) {
				return -1;
			}
			currholder.peerID = new ObjectId(0,0);
			currholder.handle = null;
			currholder.channel = null;
		}
		
		// Another slot for the same component may still share this channel object, so disconnect
		// only when none is left.
		BTkChannel lookupChannel = getChannel(handle._peerID.getComponentId());
		if(lookupChannel == null) {
			currchannel.resetHandlers();
			currchannel.disconnect();
		}
		
		return 0;
	}
	/**
	 * Disconnects first, then clears every slot for the component. It returns -1 if no slot
	 * matched at clearing time.
	 */
	public int closeChannel(int peerID) {
		BTkChannel currchannel = getChannel(peerID);
		if(currchannel == null) {
			return -1;
		}
		currchannel.resetHandlers();
		currchannel.disconnect();
		synchronized(this) {
			boolean found = false;
			for(int idx = 0 ; idx < BTK_PRE_CHANNEL_BUF; idx++) {
				if(channels[idx].peerID.getComponentId() == peerID) {
					channels[idx].peerID = new ObjectId(0,0);
					channels[idx].handle = null;
					channels[idx].channel = null;
					found = true;
				}
			}
			if(found) {
				return 0;
			} else return -1;
		}		
	}
	/**
	 * Picks one of four outcomes. An exact ObjectId match returns the existing channel. A
	 * component match whose slot has sub-component 0 is claimed by writing in the new
	 * sub-component. Any other component match makes a new slot share that channel. Otherwise a
	 * new BTkChannel is built on sock. For example, with slot 0 holding (7,0), opening (7,3)
	 * rewrites slot 0 to (7,3) and returns its channel with ALREADY_EXIST.
	 */
	synchronized public BTkChannel openChannel(ObjectId peerID, BTkChannel.SockHolder sock, BTkCreationStatus creationStatus) {
		for(int idx = 0 ; idx < BTK_PRE_CHANNEL_BUF; idx++) {
			if(channels[idx].peerID.equals(peerID)) {
				logger.logMsg(5, _mtdOpenChannel, 0, "Exact entry present " + channels[idx].peerID);
				creationStatus.setStatus(ALREADY_EXIST);
				return channels[idx].channel;
			}
		}
		
		BTkChannel newChannel = null;
		// CREATED holds only if no slot for this component exists; the loop overwrites it
		// otherwise.
		creationStatus.setStatus(CREATED);
		for(int idx = 0 ; idx < BTK_PRE_CHANNEL_BUF; idx++) {
			if(channels[idx].peerID.getComponentId() == peerID.getComponentId()) {
				logger.logMsg(5, _mtdOpenChannel, 0, "Channel exists but for differnt subComp" + channels[idx].peerID);
				creationStatus.setStatus(ALREADY_EXIST);
				if(channels[idx].peerID.getSubComponentId() == 0) {
					channels[idx].peerID.setSubComponentId(peerID.getSubComponentId());
					logger.logMsg(5, _mtdOpenChannel, 0, "Accepted Channel reused." + channels[idx].peerID);
					return channels[idx].channel;
				} else {
					newChannel = channels[idx].channel;
					break;
				}
			}
		}
		if(newChannel == null) {
			logger.logMsg(5, _mtdOpenChannel, 0, "New channel obj created. " + peerID);
			newChannel = new BTkChannel(peerID.getComponentId(), sock);
		}
		for(int idx = 0 ; idx < BTK_PRE_CHANNEL_BUF; idx++) {
			if(channels[idx].peerID.equals(new ObjectId(0,0))) {
				channels[idx].peerID.setComponentId(peerID.getComponentId());
				channels[idx].peerID.setSubComponentId(peerID.getSubComponentId());
				channels[idx].handle = null;
				channels[idx].channel = newChannel;
				logger.logMsg(5, _mtdOpenChannel, 0, "New obj is stored at " + idx);
				return channels[idx].channel;
			}
		}
		// The process terminates when all 1000 slots are taken.
		logger.logMsg(5, _mtdOpenChannel, 0, "No storage left. Quitting.");
		System.exit(1);
		return null;
	}
	/**
	 * Returns null when the exact peer is absent, and also when the slot exists but setHandler has
	 * not yet run for it.
	 */
	synchronized public BTkConnHandle getHandler(ObjectId peerID) {
		for(int idx = 0 ; idx < BTK_PRE_CHANNEL_BUF; idx++) {
			if(channels[idx].peerID.equals(peerID)) {
				return channels[idx].handle;
			}
		}
		return null;
	}
	/**
	 * The peer must already have a slot from openChannel. The handle learns its slot index here,
	 * which getChannel(handle) depends on.
	 */
	public int setHandler(ObjectId peerID, BTkConnHandle handle) {
		BTkChannel currchannel = getChannel(peerID.getComponentId());
		if(currchannel == null) {
			return -1;
		}
		synchronized(this) {
			for(int idx = 0 ; idx < BTK_PRE_CHANNEL_BUF; idx++) {
				if(channels[idx].peerID.equals(peerID)) {
					handle._locID = idx;
					channels[idx].handle = handle;
					return 0;
				}
			}
			return -1;
		}
	}
	/**
	 * Re-registering an existing id replaces its callback. A new id takes the first entry with
	 * peerID 0, and the process exits if all 200 are taken.
	 */
	synchronized public int registerIncomingWatcher(int peerID, BTkConnHandlerInf inf) {
		for(int idx = 0 ; idx < BTK_MAX_SUBSYS; idx++) {
			if(watchers[idx].peerID == peerID) {
				watchers[idx].inf = inf;
				return 0;
			}
		}
		for(int idx = 0 ; idx < BTK_MAX_SUBSYS; idx++) {
			if(watchers[idx].peerID == 0) {
				watchers[idx].inf = inf;
				watchers[idx].peerID = peerID;
				return 0;
			}
		}
		System.exit(1);
		return -1;
	}
	/**
	 * Only the callback is cleared, so the entry keeps its id and is reused if the same id
	 * registers again.
	 */
	synchronized public int deregisterIncomingWatcher(int peerID) {
		for(int idx = 0 ; idx < BTK_MAX_SUBSYS; idx++) {
			if(watchers[idx].peerID == peerID) {
				watchers[idx].inf = null;
				return 0;
			}
		}
		return -1;
	}
	/**
	 * Runs one CONNECTED callback on its own thread, so an exception thrown by the handler is
	 * logged and does not reach channelAccepted's caller.
	 */
	class BTkConnAcceptNotifier implements Runnable {
		BTkConnHandlerInf _inf;
		int _peerID = 0;
		BTkConnAcceptNotifier(int peerID, BTkConnHandlerInf inf) {
			_inf = inf;
			_peerID = peerID;
		}
		
		public void run() {
			try {
				_inf.connectionUpdate(_peerID, BTkConnState.CONNECTED);
			}
			catch(Exception exp) {
				logger.logMsg(5, _mtdConnEstNotifier, 0, "Exception received : " + exp);
				exp.printStackTrace();
			}
		}
	}
	/**
	 * The callback is read under the lock but invoked on a new thread outside it, so a handler may
	 * call back into this manager without blocking on its own caller. No thread starts if the id
	 * is unknown or deregistered.
	 */
	public void channelAccepted(int peerID) {
		BTkConnHandlerInf inf = null;
		synchronized(this) {
			for(int idx = 0 ; idx < BTK_MAX_SUBSYS; idx++) {
				if(watchers[idx].peerID == peerID) {
					inf = watchers[idx].inf;
				}
			}
		}
		if(inf != null) {
			new Thread(new BTkConnAcceptNotifier(peerID, inf)).start();
		}

	}
	/**
	 * Lists slots with a non-zero component id and watcher entries with a non-zero id. It reads
	 * the tables without taking the lock.
	 */
	public String toString() {
		String ret = "ChannelManager\n";
		for(int idx = 0 ; idx < BTK_PRE_CHANNEL_BUF; idx++) {
			if(channels[idx].peerID.getComponentId() != 0) {
				ret += "\t\tPeer :" + channels[idx].peerID + "\n\t\t" +
						"Channel:" + channels[idx].channel + " Handle:" +
						channels[idx].handle + "\n";
			}
		}
		ret += "\tWatchers :\n";
		for(int idx = 0 ; idx < BTK_MAX_SUBSYS; idx++) {
			if(watchers[idx].peerID != 0) {
				ret += "\t\t" + watchers[idx].peerID + "\n";
			}
		}
		return ret;
	}
}
