/*
 * Runs one peer-to-peer BayTalk TCP link, either outbound or inbound. Outbound calls go through
 * _connect, which sends our version set as a length-prefixed string and takes back a 4-byte
 * version. They then swap one 20-byte BTkControlMsg with the peer. On the inbound side, listen
 * accepts clients on a server socket and checks each client's version handshake. The resulting
 * socket can be wrapped in a new channel whose readMsg loop reads header-plus-body messages into
 * sub-component queues. The flag _toCloseStatus marks the channel as usable, and disconnect clears
 * it once, closes the sockets and tells the connection handler on a separate thread.
 * setEndPointInfo must supply the peer address before any method that calls _connect.
 */
package com.torreren.bayprocessor.baytalk;

import com.torreren.util.Logger;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Holds the sockets, peer identity, handlers and last read/write times for one peer link. It is
 * built either around a listening server socket, with a peer ID only for outgoing calls, or around
 * a socket accepted by listen.
 */
class BTkChannel {
	/**
	 * Shared by every channel. Each _mtd number is fetched from the logger once, at class load,
	 * and tags log lines with the operation that wrote them.
	 */
	static final Logger logger			= new Logger("BayTalk");
	static final int _mtdListen			= logger.getMethodNumber("listen");
	static final int _mtdISockHolder	= logger.getMethodNumber("Inn.SockHolder");
	static final int _mtdDisconnect		= logger.getMethodNumber("disconnect");
	static final int _mtdSendAry		= logger.getMethodNumber("sendAry");
	static final int _mtdReadMsg		= logger.getMethodNumber("readMsg");
	static final int _mtdEstablish		= logger.getMethodNumber("establishConn");
	static final int _mtdConnBrkNotifier= logger.getMethodNumber("ConnBreakNotifierThr");
    static final int _mtdGeneric        = logger.getMethodNumber("_mtdGeneric");
	
	// Types of connection established
	public static final int ESTABLISHED				= 1;
	public static final int EST_SOCKET_ERROR		= 2;
	public static final int SIMULTANEOUS_OPEN		= 3;
	/**
	 * Mutable out-parameter. establishConnection writes ESTABLISHED, SIMULTANEOUS_OPEN or
	 * EST_SOCKET_ERROR into it, so a caller that gets -1 can tell a refused simultaneous open from
	 * a socket failure.
	 */
	public class BTkEstablishStatus {
		public void setStatus(int status) { _status = status; }
		public int status() { return _status ; }
		int _status;
	}
	/**
	 * BTkEstablishStatus is a non-static inner class, so code outside needs a channel instance to
	 * create one. This factory and the similar ones below supply that instance.
	 */
	public BTkEstablishStatus getBTkEstablishStatus() { return new BTkEstablishStatus(); }
	
	// BTk write() error types
	public static final int WR_SOCKET_ERROR	= 1;
	public static final int WR_TIMEDOUT		= 2;
	public class BTkWriteErrorState {
		public void setStatus(int status) { _status = status; }
		public int status() { return _status; }	
		int _status;
	}
	public BTkWriteErrorState getBTkWriteErrorState() { return new BTkWriteErrorState(); }
	
	// BTk read() error types
	public static final int RD_SOCKET_ERROR	= 1;
	/**
	 * readMsg sets RD_SOCKET_ERROR on entry and never clears it, because every way out of readMsg
	 * returns -1.
	 */
	public class BTkReadErrorState {
		public void setStatus(int status) { _status = status; }
		public int status() { return _status; }
		int _status;
	}
	public BTkReadErrorState getBTkReadErrorState() { return new BTkReadErrorState(); }

	// BTk listen() error types
	public static final int LIS_SOCKET_NOERROR	= 1;
	public static final int LIS_SOCKET_ERROR	= 2;
	public class BTkListenErrorState {
		public void setStatus(int status) { _status = status; }
		public int status() { return _status; }
		int _status;
	}
	public BTkListenErrorState getBTkListenErrorState() { return new BTkListenErrorState(); }
		
	// BTk sendAction() packet stat types
	public static final int ACT_SEND_SUCCESS	= 1;
	public static final int ACT_SEND_FAILED		= 2;
	/**
	 * Filled by sendAction. It is ACT_SEND_FAILED unless the peer's reply carries the success
	 * code.
	 */
	public class BTkActionSentState {
		public void setStatus(int status) { _status = status; }
		public int status() { return _status; }
		int _status;
	}
	public BTkActionSentState getBTkActionSentState() { return new BTkActionSentState(); }
	
	// BayTalk Fault Manager Query states.
	public static final int QUERY_SUCCESS	= 0;
	public static final int QUERY_FAILED	= 1;
	public static final int QUERY_TIMEOUT	= 2;
	/**
	 * Filled by makeFaultQuery, which writes either QUERY_FAILED or QUERY_SUCCESS.
	 */
	public class BTkFaultMgrQueryState {
		public void setStatus(int status) { _status = status; }
		public int status() { return _status; }
		int _status;
	}
	public BTkFaultMgrQueryState getBTkFaultMgrQueryState() { return new BTkFaultMgrQueryState(); }

	/**
	 * _rtimeLock and _wtimeLock guard only the two timestamps, so they can be polled without
	 * taking the channel monitor. _writeLock keeps each write-and-flush in sendAry whole when
	 * several threads send at once.
	 */
	Object _rtimeLock			= new Object();
	Object _wtimeLock			= new Object();
	Object _writeLock			= new Object();

	int						_peerID				= 0;
	BTkEndPointInfo			_peerListenerInfo	= new BTkEndPointInfo();
	BTkInstanceID			_peerInstance		= new BTkInstanceID();
	int						_version			= 0;
	ServerSocket			_listenSock			= null;
	Socket					_sock				= null;
	/**
	 * True while this channel owns an open socket or server socket. isChannelValid returns it, the
	 * loops in readMsg and listen run only while it holds, and disconnect clears it so the close
	 * happens once.
	 */
	boolean					_toCloseStatus		= false;
	boolean					_appClose			= false;
	
	/**
	 * Read by disconnect to decide whether to start a break-notifier thread. Setters and getters
	 * go through the channel monitor.
	 */
	BTkMsgHandlerInf		_msgHandler			= null;
	BTkConnHandlerInf		_connHandler		= null;
	
	/**
	 * Reads both timestamps through their own locks. Each is 0 until the first successful write or
	 * read.
	 */
	public String toString() {
		return "Channel: " + _peerID + " LastWrite: " + getLastWriteTime() + " LastRead:" + getLastReadTime() + " " + _peerInstance + " " + _peerListenerInfo + " ToClose:" + _toCloseStatus;
	}
	
	public int getVersion() { return _version; }

	/**
	 * Wall-clock milliseconds from System.currentTimeMillis, set only after a full write or a full
	 * received message.
	 */
	long _lastReadTime	= 0;
	long _lastWriteTime	= 0;
	
	/**
	 * Used only by locClone. Both sockets stay null and _toCloseStatus stays false, so the copy
	 * cannot send until _connect succeeds on it.
	 */
	private BTkChannel() { }
	
	/**
	 * Listening channel. The flag starts true so that listen's accept loop runs and disconnect
	 * will close the server socket.
	 */
	public BTkChannel(int peerID, ServerSocket listenSock) {
    	_peerID			= peerID;
    	_listenSock		= listenSock;
    	_toCloseStatus	= true;
	}

	/**
	 * Outgoing channel with no socket yet. _connect opens one and sets the flag to true.
	 */
	public BTkChannel(int peerID) {
		_peerID			= peerID;
		_toCloseStatus	= false;
	}
	
	/**
	 * Wraps a socket that listen accepted and version-checked, keeping the version agreed there. A
	 * null holder gives a channel that reports itself invalid.
	 */
	public BTkChannel(int peerID, SockHolder sockHolder) {
		_peerID = peerID;
		if(sockHolder == null) {
			_sock			= null;
			_toCloseStatus	= false;
		}
		else {
			_sock			= sockHolder.sock;
			_version		= sockHolder.version;
			try {
				// Turns off Nagle's algorithm so small control and data frames go out at once. A
				// failure here is ignored and the socket is still used.
				_sock.setTcpNoDelay(true);
			} catch(Exception exp) {}
			_toCloseStatus	= true;
		}
	}
	
	/**
	 * Once the handlers are cleared, a later disconnect starts no notifier thread and readers get
	 * null from getMessageHandler.
	 */
	public void resetHandlers() {
		_msgHandler		= null;
		_connHandler	= null;
	}
	
	/**
	 * Copies only the identity fields (peer ID, listener address, instance start time, version and
	 * app-close flag) into a channel with no sockets, handlers or timestamps. The copy can then
	 * reconnect through _connect on its own.
	 */
	BTkChannel locClone() {
		BTkChannel	ret					= new BTkChannel();
		ret._peerID						= _peerID;
		ret._peerListenerInfo.IP		= _peerListenerInfo.IP;
		ret._peerListenerInfo.port		= _peerListenerInfo.port;
		ret._peerInstance.startTime		= _peerInstance.startTime;
		ret._version					= _version;
		ret._appClose					= _appClose;
		
		return ret;
	}
	
	/**
	 * Calls connectionUpdate on a thread of its own, so the thread that closed the socket never
	 * waits on handler code. Exceptions from the handler are logged and dropped.
	 */
	class BTkChannelBrkNotifierThread implements Runnable {
		BTkConnHandlerInf inf;
		int peerID;

		public BTkChannelBrkNotifierThread(int inpeerID, BTkConnHandlerInf ininf) {
			inf		= ininf;
			peerID	= inpeerID;
		}
		
		public void run() {
			try {
				inf.connectionUpdate(peerID, 3);
			} catch(Exception exp){
				logger.logMsg(5, _mtdConnBrkNotifier, 0, "Exception received : " + exp);
				exp.printStackTrace();
			}
		}
	}
		
	/**
	 * Only the first call made while _toCloseStatus is true closes whichever sockets exist, clears
	 * the flag and creates the notifier. Later calls only log. sendAry, _readToBuf, _readMsg and
	 * readMsg also call it on failure.
	 */
	public void disconnect() {
		if(logger.isLoggable(1, _mtdDisconnect))
			logger.logMsg(1, _mtdDisconnect, 0, "Disconnecting : " + _peerID);
		
		try {
			Thread thr 				= null;
			synchronized(this) {
				if(_toCloseStatus){
					
					if(_sock != null) {
						// The Throwable is created only to print the current call stack, so the
						// log shows which path closed the socket. It signals no error.
						logger.logMsg(5, _mtdDisconnect, 0, "Disconnected : " + _peerID);
						(new Throwable()).printStackTrace();
						_sock.close();
					}

					if(_listenSock != null) {
						_listenSock.close();
					}

					// To avoid duplicate calls to this method
					_toCloseStatus = false;

					// Notify the connection handler of the break on a separate thread.
					if(_connHandler != null) {
						// Only created here. It is started below, after the monitor is released,
						// so the notifier thread does not block on this channel's lock.
						thr = new Thread(new BTkChannelBrkNotifierThread(_peerID, _connHandler));
					}
				}
			}
			
			if(thr != null) {
				thr.start();
			}
		} catch (Exception exp) {
			// If a close throws, control jumps here before the flag is cleared. _toCloseStatus
			// then stays true, no notifier runs, and a later call tries the close again.
			logger.logMsg(5, _mtdDisconnect, 0, "BayTalk Exception encountered. Error disconnecting : Msg [" + exp.getMessage()+"]");
			exp.printStackTrace();
			logger.logMsg(1, _mtdDisconnect, 0, "BayTalk disconnect : Exiting PeerId ["+_peerID+"]");
		}
	}
	
	/**
	 * Handler accessors share the channel monitor with disconnect, so a handler swap and the
	 * notifier check in disconnect see each other's writes.
	 */
	public synchronized BTkMsgHandlerInf getMessageHandler() {
		return _msgHandler;
	}

	public synchronized void setMessageHandler(BTkMsgHandlerInf inHandler) {
		_msgHandler = inHandler;
	}
	
	public synchronized BTkConnHandlerInf getConnHandler() {
		return _connHandler;
	}

	public synchronized void setConnHandler(BTkConnHandlerInf inHandler) {
		_connHandler = inHandler;
	}
	
	/**
	 * Copies the start time into the channel's own object instead of keeping the caller's
	 * reference. Later changes to id do not reach the channel.
	 */
	public synchronized void setInstance(BTkInstanceID id) {
		_peerInstance.startTime = id.startTime;
	}

	/**
	 * Returns a fresh copy, so callers cannot change the channel's instance ID through it.
	 */
	public synchronized BTkInstanceID getInstance() {
		BTkInstanceID ret	= new BTkInstanceID();
		ret.startTime		= _peerInstance.startTime;
		return ret;
	}

	/**
	 * Sets the address that _connect dials. It must be called before establishConnection,
	 * sendAction, makeFaultQuery or negotiateVersion.
	 */
	public synchronized void setEndPointInfo(BTkEndPointInfo info) {
		_peerListenerInfo.IP	= info.IP;
		_peerListenerInfo.port	= info.port;
	}

	public synchronized BTkEndPointInfo getEndPointInfo() {
		BTkEndPointInfo ret	= new BTkEndPointInfo();
		ret.IP				= _peerListenerInfo.IP;
		ret.port			= _peerListenerInfo.port;
		return ret;
	}

	void _updateWriteTime() {
		synchronized(_wtimeLock) {
			_lastWriteTime = System.currentTimeMillis();
		}
	}

	void _updateReadTime() {
		synchronized(_rtimeLock) {
			_lastReadTime = System.currentTimeMillis();
		}
	}


	/**
	 * Returns 0 if no write has ever succeeded on this channel.
	 */
	public long getLastWriteTime() {
		synchronized(_wtimeLock) {
			return _lastWriteTime;
		}
	}

	public long getLastReadTime() {
		synchronized(_rtimeLock) {
			return _lastReadTime;
		}
	}

	/**
	 * True means a socket or server socket is still considered open, and sendAry checks it before
	 * writing.
	 */
	public synchronized boolean isChannelValid() {
		return _toCloseStatus;
	}

	public synchronized boolean isAppClose(){
		return _appClose;
	}

	public synchronized void setAppClose(boolean flag){
		_appClose = flag;
	}

	/**
	 * Opens a socket to _peerListenerInfo and runs the version handshake. It writes a 4-byte
	 * length and then the version-set string, reads a 4-byte version chosen by the peer, and keeps
	 * it only if it is nonzero and in our set. It returns 0 on success and -1 otherwise, and every
	 * post-connect failure disconnects first.
	 */
	int _connect() {		
		logger.logMsg(0, _mtdGeneric, 0, "BayTalk _connect() - Entering");
		try {
			_sock				= new Socket(imUtils.ipToInet(_peerListenerInfo.IP), _peerListenerInfo.port);
			// Set before the first sendAry, because sendAry refuses to write on a channel that
			// isn't valid.
			_toCloseStatus		= true;
			
			VersionSet ourVer	= BTkCommunicator.getInstance().getVersionSet();
			String versionInfo = ourVer.toString();
			
			// The frame is the length word followed by the string bytes. For example, a
			// 10-character version string gives a 14-byte array: 4 length bytes at offset 0, then
			// the characters from offset 4.
			byte []ret = new byte[4 + versionInfo.length()];
			imUtils.intToBytes(ret, 0, versionInfo.length());
			System.arraycopy(versionInfo.getBytes(), 0, ret, 4, versionInfo.length());
			
			if(sendAry(ret) == -1) {
				logger.logMsg(3, _mtdGeneric, 0, "BayTalk _connect() - sendAry() returned ailure, So disconnecting BayTalk Channel.");
				disconnect();
				logger.logMsg(0, _mtdGeneric, 0, "BayTalk _connect() - Exiting.");
				return -1;
			}
			
			byte []buf	= new byte[4];
			if(_readToBuf(buf) != 4) {
				logger.logMsg(3, _mtdGeneric, 0, "BayTalk _connect() - _readToBuf() didn't retrned 4, So disconnecting BayTalk Channel.");
				disconnect();
				logger.logMsg(0, _mtdGeneric, 0, "BayTalk _connect() - Exiting.");
				return -1;
			}
			
			// The peer's choice becomes this channel's _version. Every later control message is
			// encoded and decoded with it.
			_version = imUtils.bytesToInt(buf);
			
			// Zero is rejected before the set lookup. On the listening side, the accept loop
			// closes the client without replying when it finds no common version.
			if(_version == 0) {
				logger.logMsg(3, _mtdGeneric, 0, "BayTalk _connect() - version == 0So disconnecting BayTalk Channel.");
				disconnect();
				logger.logMsg(0, _mtdGeneric, 0, "_connect() - Exiting.");
				return -1;
			}
			
			if(!ourVer.find(_version)) {
				logger.logMsg(3, _mtdGeneric, 0, "BayTalk _connect() - find() for version returned failure, So disconnecting BayTalk Channel.");
				disconnect();
				logger.logMsg(0, _mtdGeneric, 0, "BayTalk _connect() - Exiting.");
				return -1;
			}
		}catch(Exception e) {
			// Any exception, such as a refused or unreachable connection, ends here with -1.
			e.printStackTrace();
			logger.logMsg(3, _mtdGeneric, 0, "BayTalk Encountered Exception Msg ["+e.getMessage()+"]");
			logger.logMsg(0, _mtdGeneric, 0, "_connect() - Exiting.");
			return -1;
		}
		
		logger.logMsg(0, _mtdGeneric, 0, "BayTalk _connect() - Exiting. Returning success");
		return 0;
	}
	
	/**
	 * Connects, sends selfDetail with action code 10, and reads a 20-byte control reply. Reply
	 * code 25 keeps the socket open and sets ESTABLISHED. Code 28 disconnects and sets
	 * SIMULTANEOUS_OPEN, and any other code disconnects and leaves EST_SOCKET_ERROR. Only the
	 * accepted case returns 0.
	 */
	public int establishConnection(BTkControlMsg selfDetail, BTkEstablishStatus result) {
		logger.logMsg(0, _mtdEstablish, 0, "BayTalk establishConnection() - Entering.");
		// Cleared first so that a failed attempt leaves no start time from an earlier peer.
		_peerInstance.startTime		= 0;
		// Pessimistic default. It is overwritten only when the reply code is 25 or 28.
		result.setStatus(EST_SOCKET_ERROR);
		
		if(_connect() != 0) {
			if(logger.isLoggable(3, _mtdEstablish)) 
				logger.logMsg(3, _mtdEstablish, 0, "Error establish conn. " + _peerListenerInfo);
			logger.logMsg(0, _mtdEstablish, 0, "BayTalk establishConnection() - Exiting. Returning Failure");
			return -1;
		}
		
		// Connection has been established. Now send the control information to the 
		// peer entity.
		selfDetail.action_result		= 10;
		logger.logMsg(5, _mtdEstablish, 0, "BayTalk Sending control Info : " + selfDetail);
		if(sendAry(selfDetail.getBuf(_version)) == -1) {
			if(logger.isLoggable(3, _mtdEstablish)) 
				logger.logMsg(3, _mtdEstablish, 0, "BayTalk Error sending controlInfo to "+ _peerListenerInfo);
			disconnect();
			
			logger.logMsg(0, _mtdEstablish, 0, "BayTalk establishConnection() - Exiting. Returning Failure");
			return -1;
		}
		
		BTkControlMsg peerDetail	= new BTkControlMsg();
		byte []buf					= new byte[20];
		if(_readToBuf(buf) != 20) {
			if(logger.isLoggable(3, _mtdEstablish))
				logger.logMsg(3, _mtdEstablish, 0, "BayTalk Error reading response "+ _peerListenerInfo);
			disconnect();
			
			logger.logMsg(0, _mtdEstablish, 0, "BayTalk establishConnection() - Exiting. Returning Failure");
			return -1;
		}
		
		peerDetail.setBuf(buf, _version);
		logger.logMsg(5, _mtdEstablish, 0, "BayTalk Received control Msg: " + peerDetail);
		// Replaces the objects outright, even on refusal. Copies handed out earlier by
		// getEndPointInfo or getInstance keep the old values.
		_peerListenerInfo	= peerDetail.listenDetail;
		_peerInstance		= peerDetail.instanceID;
		if(peerDetail.action_result == 25) {
			logger.logMsg(5, _mtdEstablish, 0, "BayTalk Connection accepted. " + peerDetail);
			result.setStatus(ESTABLISHED);
			
			logger.logMsg(0, _mtdEstablish, 0, "BayTalk establishConnection() - Exiting. Returning Success");
			return 0;
		} else {
			disconnect();
			
			if(peerDetail.action_result == 28) {
				logger.logMsg(5, _mtdEstablish, 0, "BayTalk Simultaneous conn. " + peerDetail);
				result.setStatus(SIMULTANEOUS_OPEN);
				
				logger.logMsg(0, _mtdEstablish, 0, "BayTalk establishConnection() - Exiting. Returning Failure");
				return -1;
			} 
			
			if(logger.isLoggable(3, _mtdEstablish))
				logger.logMsg(3, _mtdEstablish, 0, "BayTalk Failure in establishConn. " + peerDetail);
		}
		
		logger.logMsg(0, _mtdEstablish, 0, "BayTalk establishConnection() - Exiting. Returning Failure");
		return -1;
	}
	
	/**
	 * One-shot exchange: connect, send selfDetail carrying the caller's action code, read one
	 * 20-byte reply, and disconnect in every case. It returns 0 and ACT_SEND_SUCCESS only when the
	 * reply code is 29.
	 */
	public int sendAction(BTkControlMsg selfDetail, int action, BTkActionSentState result) {
		logger.logMsg(0, _mtdGeneric, 0, "BayTalk sendAction() - Entering");
		_peerInstance.startTime		= 0;
		result.setStatus(ACT_SEND_FAILED);
		
		if(_connect() != 0)	{
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk sendAction() - Exiting");
			return -1;
		}
		
		// Connection has been established. Now send the action to peer.
		selfDetail.action_result		= action;
		if(sendAry(selfDetail.getBuf(_version)) == -1) {
			disconnect();
			
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk sendAction() - Exiting");
			return -1;
		}

		// Will also receive peers instance name.
		BTkControlMsg peerDetail	= new BTkControlMsg();
		byte []buf					= new byte[20];
		if(_readToBuf(buf) != 20) {
			disconnect();
			
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk sendAction() - Exiting");
			return -1;
		}

		// Closed before parsing because the reply is the last message on this connection. The
		// close also starts the break notifier if a connection handler is set.
		disconnect();
		peerDetail.setBuf(buf, _version);
		_peerListenerInfo	= peerDetail.listenDetail;
		_peerInstance		= peerDetail.instanceID;
		
		if(peerDetail.action_result == 29){
			result.setStatus(ACT_SEND_SUCCESS);
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk sendAction() - Exiting");
			return 0;
		} else {
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk sendAction() - Exiting");
			return -1;
		}
	}

	/**
	 * Same one-shot pattern as sendAction, with request code 11. Success, meaning a return of 0
	 * and QUERY_SUCCESS, needs reply code 30, and every other outcome leaves QUERY_FAILED.
	 */
	public int makeFaultQuery(BTkControlMsg selfDetail, BTkFaultMgrQueryState result) {
		logger.logMsg(0, _mtdGeneric, 0, "BayTalk makeFaultQuery() - Entering");
		_peerInstance.startTime	= 0;
		result.setStatus(QUERY_FAILED);
		
		if(_connect() == -1) {
			logger.logMsg(3, _mtdGeneric, 0, "BayTalk makeFaultQuery() - Exiting");
			return -1;
		}
		
		selfDetail.action_result		= 11;
		if(sendAry(selfDetail.getBuf(_version)) == -1) {
			disconnect();
			
			logger.logMsg(3, _mtdGeneric, 0, "BayTalk makeFaultQuery() - Exiting");
			return -1;
		}

		BTkControlMsg peerDetail	= new BTkControlMsg();
		byte []buf					= new byte[20];
		if(_readToBuf(buf) != 20) {
			disconnect();
			logger.logMsg(3, _mtdGeneric, 0, "BayTalk makeFaultQuery() - Exiting");
			return -1;
		}

		disconnect();
		peerDetail.setBuf(buf, _version);
		_peerListenerInfo	= peerDetail.listenDetail;
		_peerInstance		= peerDetail.instanceID;

		if(peerDetail.action_result == 30) {
			result.setStatus(QUERY_SUCCESS);
			logger.logMsg(3, _mtdGeneric, 0, "BayTalk makeFaultQuery() - Exiting");
			return 0;
		}
		
		logger.logMsg(0, _mtdGeneric, 0, "BayTalk makeFaultQuery() - Exiting");
		return -1;
	}

	/**
	 * Sends a control message with code 12, then a second frame holding the sub-component ID, the
	 * string length and the version string. The peer's reply code is read as its chosen version,
	 * and the method returns it only if supportedVersion contains it. It returns 0 when
	 * connecting, sending or matching fails, and -1 when the 20-byte reply cannot be read.
	 */
	public int negotiateVersion(BTkControlMsg selfDetail, int subCompID, VersionSet supportedVersion) {
		logger.logMsg(0, _mtdGeneric, 0, "BayTalk negotiateVersion() - Entering");
		_peerInstance.startTime	= 0;
		
		if(_connect() == -1) {
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk negotiateVersion() - Exiting");
			return 0;
		}

		selfDetail.action_result		= 12;
		String map	= supportedVersion.toString();
		// Layout: 4 bytes for subCompID at offset 0, 4 bytes for the length at offset 4, then the
		// string from offset 8. For example, a 7-character map gives a 15-byte buffer.
		// readVersionInfo parses this same layout on the receiving side.
		byte []buf	= new byte[8 + map.length()];
		imUtils.intToBytes(buf, 0, subCompID);
		imUtils.intToBytes(buf, 4, map.length());
		System.arraycopy(map.getBytes(), 0, buf, 8, map.length());
		
		// Both frames go out in order on the same socket, so the peer reads the control message
		// first and the version frame after it.
		if(sendAry(selfDetail.getBuf(_version)) == -1) {
			disconnect();
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk negotiateVersion() - Exiting");
			return 0;
		}
		
		if(sendAry(buf) == -1) {
			disconnect();
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk negotiateVersion() - Exiting");
			return 0;
		}

		BTkControlMsg peerDetail	= new BTkControlMsg();
		buf							= new byte[20];
		if(_readToBuf(buf) != 20) {
			disconnect();
			return -1;
		}

		// The connection is used only for this query and is closed once the reply is in hand.
		disconnect();
		peerDetail.setBuf(buf, _version);
		_peerListenerInfo	= peerDetail.listenDetail;
		_peerInstance		= peerDetail.instanceID;
		
		if(!supportedVersion.find(peerDetail.action_result)){
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk negotiateVersion() - Exiting");
			return 0;
		}
		
		logger.logMsg(0, _mtdGeneric, 0, "BayTalk negotiateVersion() - Exiting");
		return peerDetail.action_result;
	}

	/**
	 * Sends the whole array. A null buf throws NullPointerException here, because buf.length is
	 * read before any check.
	 */
	public int sendAry(byte[] buf) {
		return sendAry(buf, buf.length);
	}

	/**
	 * Writes the first length bytes of buf and flushes them. It returns 0 on success and -1 if the
	 * channel is invalid or the write throws. A failed write disconnects the channel, so every
	 * later send also returns -1.
	 */
	public int sendAry(byte []buf, int length) {
		if(!isChannelValid()) {			
			logger.logMsg(0, _mtdSendAry, 0, "BayTalk sendAry(byte[], int) - Exiting");
			return -1;
		}
		
        // Uses _writeLock instead of the channel monitor, so a long write does not block the
        // synchronized getters or the close step in disconnect.
        synchronized(_writeLock) {
        	try {
				_sock.getOutputStream().write(buf, 0, length);
				_sock.getOutputStream().flush();
				_updateWriteTime();
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				if(logger.isLoggable(3, _mtdSendAry))
					logger.logMsg(3, _mtdSendAry, 0, "BayTalk Error writing message to " + _peerID);
				logger.logMsg(3, _mtdSendAry, 0, "BayTalk Error writing message to " + _peerID);
				disconnect();
				logger.logMsg(0, _mtdSendAry, 0, "BayTalk sendAry(byte[], int) - Exiting");
				return -1;
			}
        }
	}
	
	/**
	 * Makes one read call on the raw socket stream and returns the byte count it got. Callers
	 * compare that count to buf.length. An exception disconnects the channel and returns -1.
	 */
	int _readToBuf(byte []buf) {
		try {
			return _sock.getInputStream().read(buf, 0, buf.length);
		} catch(Exception exp){
			disconnect();
			return -1;
		}
	}

	/**
	 * Loops until buf is full and then returns buf.length. At end of stream it returns the bytes
	 * read so far; for example, a peer that closes after 10 of 16 header bytes yields 10, and
	 * callers treat any count short of the buffer length as failure.
	 */
	int _readMsg(InputStream bis, byte []buf) {
		int toRead	= buf.length;
		int offset = 0;
		
		while(toRead != 0) {
			try {
				int currRead = bis.read(buf, offset, toRead);
				// A negative count means end of stream, so no more bytes will arrive on this
				// socket.
				if(currRead < 0)
					return offset;
				
				if(logger.isLoggable(0, _mtdReadMsg))
					logger.logMsg(0, _mtdReadMsg, 0, "Read :" + currRead);
				
				toRead -= currRead;
				offset += currRead;
			}catch(Exception e) {
				e.printStackTrace();
				logger.logMsg(3, _mtdGeneric, 0, "BayTalk _readMsg(InputStream, byte[]) - Exception encountered in read(), Disconnect the BayTalk channel");
				// Listening channels read accepted client sockets through this method. A failed
				// client read must close only that client, not the server socket that disconnect
				// would close.
				if(_listenSock == null)
					disconnect();
				logger.logMsg(3, _mtdGeneric, 0, "BayTalk _readMsg(InputStream, byte[]) - Exiting. Return failure");
				return -1;
			}
		}
		
		return offset;
		
	}
	
	/**
	 * Blocking receive loop used only for version 1. Each message is a 16-byte header decoded by
	 * header.setBuf, then msgLen body bytes, and the complete message goes to the queue registered
	 * for its subComponentID. It returns only -1: after a failed read, which disconnects, or once
	 * another thread has made the channel invalid. Any other version returns -1 at once.
	 */
	public int readMsg(BTkSubCompMgr subCompMgr, BTkReadErrorState result) {
		byte []hdr;
		BufferedInputStream bis;
		result.setStatus(RD_SOCKET_ERROR);

		try {
			// Wrapped once and reused for the whole loop. A new wrapper per message could lose
			// bytes the old one had already buffered from the socket.
			bis = new BufferedInputStream(_sock.getInputStream());
		}catch(Exception exp) {
			exp.printStackTrace();
			logger.logMsg(3, _mtdReadMsg, 0, "BayTalk Exception encountered in  BufferedInputStream");
			logger.logMsg(0, _mtdReadMsg, 0, "BayTalk readMsg(BTkSubCompMgr, BTkReadErrorState) - Exiting");			
			return -1;
		}
		
		hdr = null;
		if(_version == 1) {
			// Fixed-size message header buffer, reused for every message.
			hdr = new byte[16];
			
			while(isChannelValid()) {
				// A new message object on each pass, because once enqueued it belongs to the
				// receiver queue.
				BTkReceivedMsg	currMsg	= new BTkReceivedMsg();
				
				if(_readMsg(bis, hdr) != hdr.length) {
					logger.logMsg(3, _mtdReadMsg, 0, "BayTalk readMsg(BTkSubCompMgr, BTkReadErrorState) - _readMsg() for Header read less than 16 bytes. So disconnecting BayTalk Channel");
					disconnect();
					
					logger.logMsg(0, _mtdReadMsg, 0, "BayTalk readMsg(BTkSubCompMgr, BTkReadErrorState) - Exiting");
					return -1;
				}
				
				currMsg.header.setBuf(hdr, _version);
				// new byte[] with a negative size would throw NegativeArraySizeException, so a
				// negative length is treated as a broken stream. A length of 0 is allowed: the
				// empty body makes _readMsg return 0 at once, which matches the expected length.
				if(currMsg.header.msgLen < 0) {
					logger.logMsg(3, _mtdReadMsg, 0, "BayTalk readMsg(BTkSubCompMgr, BTkReadErrorState) - Negative message length in header. So disconnecting BayTalk Channel");
					disconnect();
					return -1;
				}
				currMsg.messageBuf	= new byte[currMsg.header.msgLen];
				if(logger.isLoggable(0, _mtdReadMsg))
					logger.logMsg(0, _mtdReadMsg, 0, "Read : " + currMsg.header);
				
				if(_readMsg(bis, currMsg.messageBuf) != currMsg.messageBuf.length) {
					disconnect();
					
					logger.logMsg(3, _mtdReadMsg, 0, "BayTalk readMsg(BTkSubCompMgr, BTkReadErrorState) - _readMsg() failed");
					logger.logMsg(0, _mtdReadMsg, 0, "BayTalk readMsg(BTkSubCompMgr, BTkReadErrorState) - Exiting");
					return -1;
				}
				
				// Stamped only after a full header and body have arrived, so partial reads never
				// count as activity.
				_updateReadTime();
				
				// A message whose sub-component has no queue is dropped and logged, and the loop
				// goes on to the next message.
				BTkReceiverQueue queue	= subCompMgr.getQueue(currMsg.header.subComponentID);
				if(queue == null) {
					logger.logMsg(5, _mtdReadMsg, 0, "BayTalk No receiver for subComponentID [" + currMsg.header.subComponentID + "], So Continuing");
				} else {
					// Before enqueueing, the header is rewritten: instanceID carries this
					// channel's peer ID cast to short, and subComponentID is set to 0.
					currMsg.header.instanceID			= (short)_peerID;
					currMsg.header.subComponentID	= 0;
					queue._msgQueue.eventEnqueue(currMsg);
				}
			}
			// Reached when isChannelValid turns false between messages, for example after
			// disconnect is called from another thread.
			return -1;
		} else {
			if(logger.isLoggable(3, _mtdReadMsg))
				logger.logMsg(3, _mtdReadMsg, 0, "BayTalk Unsupported version " + _version + " negotiated.");
			logger.logMsg(3, _mtdReadMsg, 0, "BayTalk Unsupported version " + _version + " negotiated.");
		}
		
		logger.logMsg(0, _mtdReadMsg, 0, "BayTalk readMsg(BTkSubCompMgr, BTkReadErrorState) - Exiting");
		return -1;
	}

	/**
	 * Filled by listen with the accepted client socket and the version agreed with that client. It
	 * is then passed to the socket-taking constructor or shut with close(), which logs any
	 * exception instead of throwing it.
	 */
	public class SockHolder {
		public Socket sock		= null;
		public int version		= 0;
		public void close(){
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk close() - Entering");
			try {
				sock.close(); 
			}catch(Exception exp) {
				exp.printStackTrace();
				if(logger.isLoggable(3, _mtdISockHolder))
					logger.logMsg(3, _mtdISockHolder, 0, "BayTalk Exception closing sock. " + exp);
			}
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk close() - Exiting");
		}
	}
	
	/**
	 * SockHolder is an inner class, so this factory gives callers an instance bound to this
	 * channel.
	 */
	public SockHolder getSockHolder() {
		logger.logMsg(0, _mtdGeneric, 0, "BayTalk getSockHolder()");
		return new SockHolder();
	}
	
	/**
	 * Accept loop on the server socket. For each client it reads a 4-byte length and that many
	 * bytes of version string, picks a version common to both sides, and writes it back as 4
	 * bytes. It then reads one 20-byte control message and returns it decoded with that version. A
	 * bad step closes only that client, exceptions set LIS_SOCKET_ERROR and loop again, and null
	 * comes back once the channel is invalid.
	 */
	BTkControlMsg listen(SockHolder acceptedSock, BTkListenErrorState retStatus) {
		logger.logMsg(0, _mtdGeneric, 0, "BayTalk listen() - Entering");
		retStatus.setStatus(LIS_SOCKET_NOERROR);
		
		while(isChannelValid()) {
			try {
				// Reset on every pass, so an error from an earlier client does not stick once a
				// later accept succeeds.
				retStatus.setStatus(LIS_SOCKET_NOERROR);
				acceptedSock.sock	= _listenSock.accept();
				acceptedSock.sock.setTcpNoDelay(true);
				
				byte []verLenBuf = new byte[4];
				if(_readMsg(acceptedSock.sock.getInputStream(), verLenBuf) != 4){
					if(logger.isLoggable(3, _mtdListen))
						logger.logMsg(3, _mtdListen, 0, "BayTalk Error reading Version len.");
					acceptedSock.sock.close();	
					continue;
				}
					
				int versionInfoLen = imUtils.bytesToInt(verLenBuf);
				
				// Keeps the allocation bounded: lengths outside 1 to 500 are rejected before any
				// buffer is made. For example, a length of 0 or 100000 closes that client and the
				// loop accepts the next one.
				if(versionInfoLen <= 0 || versionInfoLen > 500) {
					if(logger.isLoggable(3, _mtdListen))
						logger.logMsg(3, _mtdListen, 0, "BayTalk Invalid Version len " + versionInfoLen);
					acceptedSock.sock.close();	
					continue;
				}
				
				byte []versionData = new byte[versionInfoLen];
				if(_readMsg(acceptedSock.sock.getInputStream(), versionData) != versionInfoLen){
					if(logger.isLoggable(3, _mtdListen))
						logger.logMsg(3, _mtdListen, 0, "BayTalk Error reading Version Data.");
					acceptedSock.sock.close();	
					continue;
				}
				
				String peerVersionInfo = new String(versionData);
				
				logger.logMsg(5, _mtdListen, 0, "BayTalk Received Version Data " + peerVersionInfo);
				VersionSet peerVersions = VersionSet.toVersionSet(peerVersionInfo);
				// Zero from findVersion means the two sets share no version, and the client is
				// closed without a reply.
				acceptedSock.version = peerVersions.findVersion(BTkCommunicator.getInstance().getVersionSet()); 
				if(acceptedSock.version == 0){
					acceptedSock.sock.close();
					continue;
				}
				
				// Written without an explicit flush. This is the 4-byte reply that the client's
				// _connect reads and checks against its own set.
				byte []toSendVer = imUtils.intToBytes(acceptedSock.version); 
				acceptedSock.sock.getOutputStream().write(toSendVer);
				
				byte []buf	= new byte[20];
				
				if(_readMsg(acceptedSock.sock.getInputStream(), buf) != 20){
					if(logger.isLoggable(3, _mtdListen))
						logger.logMsg(0, _mtdListen, 0, "BayTalk Error reading accepted sock.");
					acceptedSock.sock.close();	
					continue;
				}
				
				BTkControlMsg msg = new BTkControlMsg();
				// Decoded with the version agreed for this client, not with the listening
				// channel's own _version, which stays 0.
				msg.setBuf(buf, acceptedSock.version);
				logger.logMsg(5, _mtdListen, 0, "BayTalk Received control msg : " + msg);
				
				logger.logMsg(0, _mtdGeneric, 0, "BayTalk listen() - Exiting");
				return msg;
			}catch(Exception exp) {
				exp.printStackTrace();
				retStatus.setStatus(LIS_SOCKET_ERROR);
				logger.logMsg(5, _mtdListen, 0, "BayTalk Exception " + exp);
			}
		}
		
		logger.logMsg(0, _mtdGeneric, 0, "BayTalk listen() - Exiting");
		return null;
	}
	
	/**
	 * Receiving side of the version frame that negotiateVersion sends. It reads 8 bytes (the
	 * sub-component ID, then the string length), checks that the length is between 1 and 500, and
	 * parses the string into a VersionSet. It returns null on a short read, a bad length or an
	 * exception, and acceptedSock is not closed here.
	 */
	BTkVersionInfoHolder readVersionInfo(SockHolder acceptedSock) {
		logger.logMsg(0, _mtdGeneric, 0, "BayTalk readVersionInfo() - Entering");
		BTkVersionInfoHolder ret;
		
		try {
			byte []verLenBuf = new byte[8];
			if(_readMsg(acceptedSock.sock.getInputStream(), verLenBuf) != 8) { 
				logger.logMsg(0, _mtdGeneric, 0, "BayTalk readVersionInfo() - Exiting. Returning Failure");
				return null;
			}
				
			ret 				= new BTkVersionInfoHolder();
			// Both words are decoded from the same 8-byte buffer: offset 0 holds the sub-component
			// ID and offset 4 holds the string length.
			ret.subComponentID	= imUtils.bytesToInt(verLenBuf, 0, 4);
			int versionInfoLen	= imUtils.bytesToInt(verLenBuf, 4, 4);
			
			if(versionInfoLen <= 0 || versionInfoLen > 500) {
				logger.logMsg(0, _mtdGeneric, 0, "BayTalk readVersionInfo() - Exiting. Returning Failure");
				return null;
			}
			
			byte []versionData = new byte[versionInfoLen];
			if(_readMsg(acceptedSock.sock.getInputStream(), versionData) != versionInfoLen) {
				logger.logMsg(0, _mtdGeneric, 0, "BayTalk readVersionInfo() - Exiting. Returning Failure");
				return null;
			}

			String peerVersionInfo = new String(versionData);
			ret.versionSet	= VersionSet.toVersionSet(peerVersionInfo);
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk readVersionInfo() - Exiting. Returning Success");
			return ret;
		}catch(Exception exp) {
			exp.printStackTrace();
			logger.logMsg(3, _mtdGeneric, 0, "BayTalk readVersionInfo() - Encountered exception");
			logger.logMsg(0, _mtdGeneric, 0, "BayTalk readVersionInfo() - Exiting. Returning Failure");
			return null;
		}
	}
}
