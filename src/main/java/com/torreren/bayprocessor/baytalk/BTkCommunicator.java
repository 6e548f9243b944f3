/*
 * Handles messaging between subsystems over TCP. The singleton's constructor binds a listening
 * socket, publishes its port through the agent and starts a listener thread. That thread accepts
 * peers and acts on the control code in each message's action_result. openConnection resolves a
 * peer's IP and port from the agent, establishes a channel, asks the fault manager to approve it
 * and starts a reader thread. Each reader blocks delivering messages to the sub-component manager,
 * then tears the channel down and reports the link state. Actions and version queries travel over
 * short-lived channels, and incoming actions go to the registered fault callback on their own
 * thread.
 */
package com.torreren.bayprocessor.baytalk;

import ImMediateTypes.NameValueType;

import RSIEmsTypes.ConfigurationDetail;
import RSIEmsTypes.ConnectionState;

import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.emsagent.EmsAgent;
import com.torreren.util.Logger;

import java.net.ServerSocket;

public class BTkCommunicator
{
	static final Logger logger = new Logger("BayTalk");

	/**
	 * Method numbers are fetched once from the logger and passed to every logMsg and isLoggable
	 * call, so log output can be filtered per method.
	 */
	static final int _mtd_listen = logger.getMethodNumber("_listen");
	static final int _mtd_read = logger.getMethodNumber("_read");
	static final int _mtdReaderThr = logger.getMethodNumber("InnReaderThread");
	static final int _mtdSendMessage = logger.getMethodNumber("sendMessage");
	static final int _mtdOpenConn = logger.getMethodNumber("openConn");
	static final int _mtdinit = logger.getMethodNumber("_initialize");
	static final int _mtdgetDetail = logger.getMethodNumber("_getBTkDetail");

	/**
	 * Codes below this value are internal control codes, such as 10 to 13 for requests and 25 to
	 * 30 for replies in _listen. sendAction refuses to send them, and _listen handles only 50 to
	 * 499 as application actions.
	 */
	public static final int BTK_MIN_APP_ACTION = 50;

	/**
	 * Created by whichever getInstance call runs first; every later call returns this same object
	 * and ignores its argument.
	 */
	private static BTkCommunicator _selfRef = null;

	/**
	 * versionInf takes effect only if this is the first call. If the no-argument overload ran
	 * first, _versionInf stays null and incoming version queries are answered with 0.
	 */
	public static BTkCommunicator getInstance(BTkVersionHandlerInf versionInf)
	{
		if(_selfRef==null)
		{
			_selfRef = new BTkCommunicator(versionInf);
		}
		return _selfRef;
	}

	public static BTkCommunicator getInstance()
	{
		if(_selfRef==null)
		{
			_selfRef = new BTkCommunicator(null);
		}
		return _selfRef;
	}

	protected BTkSubCompMgr _subCompMgr;
	protected BTkChannelManager _channelMgr;
	protected BTkFaultManager _faultMgr;
	/**
	 * Holds only version 1, added in the constructor; getVersionSet returns this object itself.
	 */
	private VersionSet _versionSet = new VersionSet();
	/**
	 * When null, _listen and VersionHandlerThread answer version queries with action_result 0.
	 */
	BTkVersionHandlerInf _versionInf;

	/**
	 * Parsed from the subsystem ID configuration value. Used to refuse connections to self and to
	 * choose the retry wait in openConnection.
	 */
	int _sysID;
	/**
	 * Describes this process to peers: its ID, its start time and, after _initialize, its listen
	 * address. Code sends or edits a locClone() of it rather than the field itself.
	 */
	BTkControlMsg _selfAbout;
	protected BTkFaultHandlerInf _faultCallback;

	/**
	 * Built on the server socket in _initialize. The listener thread accepts on it, and version
	 * handler threads read version info through it.
	 */
	BTkChannel _listenChannel;


	/**
	 * Order matters: _sysID must be parsed before _initialize, which looks up this process's own
	 * IP and port with _getBTkDetail(_sysID). A non-numeric ID throws from Integer.parseInt, and a
	 * failed _initialize exits the JVM with status 1.
	 */
	private BTkCommunicator(BTkVersionHandlerInf versionInf)
	{
		_subCompMgr=new BTkSubCompMgr();
		_channelMgr=new BTkChannelManager();
		_faultMgr = new BTkFaultManager();
		_selfAbout = new BTkControlMsg();

		_versionInf = versionInf;

		_versionSet.addVersion(1);

		// Read our own subsystem ID.
		_sysID = Integer.parseInt(SleeInternalContext.getConfigRepository().getValue(ParameterName.SUBSYSTEM_ID));
		_selfAbout = new BTkControlMsg();
		_selfAbout.peerID = _sysID;
		_selfAbout.action_result = 0;
		// startTime is the current time in whole seconds since the epoch, cast to int.
		_selfAbout.instanceID.startTime = 
				(int)(System.currentTimeMillis() / 1000);
		_faultCallback = null;
		if(_initialize()==-1)
		{
			System.exit(1);
		}
	}

	/**
	 * Returns null when the peer is this subsystem, when the sub-component is 0, or on any
	 * failure. The loop repeats only after a simultaneous-connection collision (status 3), for at
	 * most 5 collisions, and every other failure returns immediately.
	 */
	public BTkConnHandle openConnection(ObjectId peerId)
	{
		logger.logMsg(5,_mtdOpenConn,0,"Opening conn to "+peerId);

		if(peerId.getComponentId() == _sysID)
		{
			if(BTkCommunicator.logger.isLoggable(3,_mtdOpenConn))
				BTkCommunicator.logger.logMsg(3,
					_mtdOpenConn,0,
					"Connection attempt to self "+peerId);
			return null;
		}
		else if(peerId.getSubComponentId()==0)
		{
			if(BTkCommunicator.logger.isLoggable(3,_mtdOpenConn))
				BTkCommunicator.logger.logMsg(3,
					_mtdOpenConn,0,
					"SubComponent is 0 "+peerId);
			return null;
		}

		// Try the operation at a max of 5 times if a simultaneous connection occurs.
		int i =0 ; 
		while(i < 5)
		{
			// openChannel fills this status object; status 2 means a channel to this peer already
			// exists.
			BTkChannelManager.BTkCreationStatus retStatus = _channelMgr.getBTkCreationStatus();
			BTkChannel currChannel=_channelMgr.openChannel(peerId,null,retStatus);
			if(currChannel==null)
			{
				if(BTkCommunicator.logger.isLoggable(3,_mtdOpenConn))
					BTkCommunicator.logger.logMsg(3,
						_mtdOpenConn,0,
						"Null channel returned for "+peerId);
				
				return null;
			}

			// Channel exists for peerID.
			if(retStatus.status()==2)
			{
				BTkCommunicator.logger.logMsg(5,_mtdOpenConn,0,"Channel already exists for "+peerId);
				// Reuses the handle already attached to the existing channel, or attaches a new
				// one. No connection is established and no reader is started on this path.
				BTkConnHandle dupHandle = _channelMgr.getHandler(peerId);
				if(dupHandle == null)
				{
					BTkCommunicator.logger.logMsg(5,
						_mtdOpenConn,0,
						"Creating handler obj for "+peerId);
					BTkConnHandle handle = new BTkConnHandle(peerId);
					if(_channelMgr.setHandler(peerId,handle)==0)
					{
						BTkCommunicator.logger.logMsg(5,
							_mtdOpenConn,0,
							"Handle set properly "+handle);

						return handle;	
					}
					else return null;
				}
				else
				{
					BTkCommunicator.logger.logMsg(5,_mtdOpenConn,0,"Multiple openChannel request for "+peerId);
					return dupHandle;
				}
			}

			// Get the peer's IP and port.
			BTkEndPointInfo peerDetail = new BTkEndPointInfo();
			// If the lookup fails, the channel opened above is disconnected and removed from the
			// channel manager before returning null.
			if(_getBTkDetail(peerId.getComponentId(),peerDetail)==-1)
			{
				// Notify channel manager that channel has failed.
				currChannel.disconnect();
				_channelMgr.closeChannel(peerId.getComponentId());
				return null;
			}
			
			BTkCommunicator.logger.logMsg(5,
				_mtdOpenConn,0,
				"To establish conn to "+peerId+""+peerDetail);


			BTkChannel.BTkEstablishStatus estRetStatus = currChannel.getBTkEstablishStatus();
			// Status starts at 1. establishConnection updates it, and a value of 3 later triggers
			// the collision retry.
			estRetStatus.setStatus(1);
		
			currChannel.setEndPointInfo(peerDetail);
			if(currChannel.establishConnection(_selfAbout.locClone(),estRetStatus) ==0)
			{

				// Successfully established, Give hint to FaultMgr
				// if it is almost down.
				BTkCommunicator.logger.logMsg(5,
					_mtdOpenConn,0,
					"Successfully established conn to "+peerId+""+peerDetail);

				// The fault manager can veto a connection even after it was established
				// successfully.
				if(_faultMgr.checkEstablishSuccessResponse(currChannel.locClone()) == -1)
				{
					// Fault manager rejected us. Fail out by
					// setting up the Channel to be destroyed.
					BTkCommunicator.logger.logMsg(5,
						_mtdOpenConn,0,
						"FaultMgr rejects conn to "+peerId);

					currChannel.disconnect();
					_channelMgr.closeChannel(peerId.getComponentId());
					return null;
				}

				BTkConnHandle handle = new BTkConnHandle(peerId);
				// If setHandler does not return 0, control falls through to the failure path
				// below, which consults the fault manager and closes the channel.
				if(_channelMgr.setHandler(peerId,handle)==0)
				{
					// If the connection establishment was initiated and is
					// successful. A reader needs to be started here.
					BTkCommunicator.logger.logMsg(5,
						_mtdOpenConn,0,
						"Handler set "+peerId+""+handle);

					// The reader starts only after the handle is set, and _read finds the channel
					// by the peer's component ID through the channel manager.
					_startReader(peerId.getComponentId());
					return handle;
				}
			}
			
			BTkCommunicator.logger.logMsg(5,_mtdOpenConn,0,"Establishment failed. "+peerId);


			// A fault-manager rejection returns without retrying. Otherwise the channel is still
			// closed below, and the loop retries only on status 3.
			if(_faultMgr.checkEstablishFailedResponse(currChannel.locClone()) == -1)
			{
				// Fault mgr rejects. Close down.

				currChannel.disconnect();
				_channelMgr.closeChannel(peerId.getComponentId());
				return null;
			}



			currChannel.disconnect();
			_channelMgr.closeChannel(peerId.getComponentId());

			// Check for simultaneous connection and wait before
			// retrying. The wait depends on the ordering of the IDs
			// so that the collision gets resolved.
			if(estRetStatus.status() == 3)
			{

				BTkCommunicator.logger.logMsg(5,_mtdOpenConn,0,"Simultaneous conn for "+peerId);
				// Only collisions advance i. Example: with _sysID 7 and peer 3, this side waits
				// 2000 ms while the peer waits 4000 ms, so the higher ID retries first.
				i++;
				int sleepInterval = 4000;
				if(_sysID > peerId.getComponentId())
				{
					// Shorten the time interval if our ID is
					// higher than the peer system.
					sleepInterval = 2000;
				}
				
				try
				{
					// sleep is static, so this pauses the calling thread; an interrupt is
					// swallowed and the retry goes ahead.
					Thread.currentThread().sleep(sleepInterval);
				} catch(Exception exp){}

				continue;
			}
			return null;
		}
		return null;
	}

	/**
	 * When this handle owns the only channel to that component, the channel is marked app-closed
	 * and action 13 is sent over a separate channel. The peer's listener then marks its side
	 * app-closed, replies 29 and disconnects. In every case the handle's channel is closed in the
	 * channel manager.
	 */
	public void closeConnection(BTkConnHandle handle)
	{
		BTkChannel currChannel = _channelMgr.getChannel(handle);
		if(currChannel != null && currChannel.isChannelValid() )
		{
			if(_channelMgr.getChannelCount(handle.getPeerID().getComponentId())==1)
			{
				currChannel.setAppClose(true);
				BTkEndPointInfo peerInfo = currChannel.getEndPointInfo();
				// _sendAction is called directly because sendAction would reject 13, which is
				// below BTK_MIN_APP_ACTION.
				_sendAction(handle.getPeerID().getComponentId(),13,peerInfo);
			}
			_channelMgr.closeChannel(handle);
		}
		else	_channelMgr.closeChannel(handle);
	}

	/**
	 * Sends only on channels that negotiated version 1; other channels are logged and the message
	 * is dropped. On a send failure the channel is disconnected and closed, then reported to the
	 * fault manager.
	 */
	public void sendMessage(BTkConnHandle handle,short opCode,short dataStructureId,byte[] msg,int msgLen,int errorCode, int msgVersion)
	{
		if(BTkCommunicator.logger.isLoggable(0,_mtdSendMessage))
			BTkCommunicator.logger.logMsg(0,
				_mtdSendMessage,0,
				"Sending msg "+msgLen);
		BTkChannel currChannel = _channelMgr.getChannel(handle);
		if(currChannel==null)
		{
			BTkCommunicator.logger.logMsg(5,_mtdSendMessage,0,"Null Channel from Channel mgr.");
			return;
		}
		if(currChannel.getVersion()!=1)
		{
			BTkCommunicator.logger.logMsg(5,_mtdSendMessage,0,"Unsupported version negotiated.");
			return;
		}

		// Implementation specific messaging. 
		byte [] fullMsg = new byte[16+msgLen];
		imUtils.intToBytes(fullMsg,0,msgVersion);
		imUtils.shortToBytes(fullMsg,4,handle.getPeerID().getComponentId());
		imUtils.shortToBytes(fullMsg,6,handle.getPeerID().getSubComponentId());
		imUtils.shortToBytes(fullMsg,8,opCode);
		imUtils.shortToBytes(fullMsg,10,dataStructureId);
		imUtils.intToBytes(fullMsg,12,msgLen);

		// Copies msgLen bytes from msg, so msg must hold at least msgLen bytes.
		imUtils.bpmemcpy(fullMsg,16,msg,msgLen);

		if (currChannel.sendAry(fullMsg,fullMsg.length) == 0)
		{
			// The delivery callback runs only when sendAry returns 0, and it gets the original
			// payload rather than the framed bytes.
			BTkMsgHandlerInf msgInf = currChannel.getMessageHandler();
			if(msgInf!=null)
			{
				msgInf.messageDelivered(handle,opCode,dataStructureId,msgLen,msg);
			}

			if(BTkCommunicator.logger.isLoggable(0,_mtdSendMessage))
				BTkCommunicator.logger.logMsg(0,
					_mtdSendMessage,0,
					"Successfully sent message. "+msgLen);
	
		}
		else
		{
			if(BTkCommunicator.logger.isLoggable(3,_mtdSendMessage))
				BTkCommunicator.logger.logMsg(3,
					_mtdSendMessage,0,
					"Error sending message to " + handle.getPeerID());
			currChannel.disconnect();
			_channelMgr.closeChannel(handle.getPeerID().getComponentId());
			// The channel is passed to the fault manager after it has already been disconnected
			// and closed.
			_faultMgr.faultIdentified(currChannel.locClone());
		}
	}

	public BTkReceiverQueue registerMessageReceiver(ObjectId selfID)
	{
		// Sub-component 0 cannot register, matching openConnection's refusal of sub-component 0.
		if(selfID.getSubComponentId()==0) return null;
		else return _subCompMgr.registerMessageReceiver(selfID.getSubComponentId());
	}

	public void deregisterMessageReceiver(BTkReceiverQueue inQueue)
	{
		_subCompMgr.unregisterMessageReceiver(inQueue);
	}

	/**
	 * Only one callback is kept, so a new registration replaces the old one. _notifyAction uses it
	 * for incoming actions.
	 */
	public void registerFaultCallback(BTkFaultHandlerInf inCallBk)
	{
		_faultCallback = inCallBk;
	}

	public void deregisterFaultCallback()
	{
		_faultCallback = null;
	}

	int registerIncomingWatcher(int peerID,BTkConnHandlerInf inf)
	{
		return _channelMgr.registerIncomingWatcher(peerID,inf);
	}

	int deregisterIncomingWatcher(int peerID)
	{
		return _channelMgr.deregisterIncomingWatcher(peerID);
	}
	
	/**
	 * Example: actionID 13 returns -1 without sending, while 50 is sent. The fault manager is told
	 * about the action before the address lookup, so it is told even if the lookup fails.
	 */
	public int sendAction(int peerID, int actionID)
	{
		// The numbers below BTK_MIN_APP_ACTION 
		// are internal and it should not be sent
		// out.
		if(actionID < BTK_MIN_APP_ACTION) return -1;

		_faultMgr.sentAction(peerID);

		// Get the IP and port no from BayManager.
		BTkEndPointInfo peerDetail = new BTkEndPointInfo();
		if(_getBTkDetail(peerID,peerDetail)==-1) return -1;
		
		return _sendAction(peerID,actionID,peerDetail);
	}
	/**
	 * Uses a new BTkChannel that is never registered with the channel manager. Returns 0 only when
	 * the channel's sendAction reports 0.
	 */
	private int _sendAction(int peerID, int actionID,BTkEndPointInfo peerDetail)
	{
		
		BTkChannel currChannel = new BTkChannel(peerID);
		if(currChannel==null)
		{
			return -1;
		}

		currChannel.setEndPointInfo(peerDetail);
		BTkChannel.BTkActionSentState actRetStatus = currChannel.getBTkActionSentState();
		

		if(currChannel.sendAction(_selfAbout.locClone(),actionID,actRetStatus)==0)
		{
			// Action sent. 
			return 0;
		}

		return -1;

	}

	/**
	 * Returns 0 if the peer's address cannot be resolved, otherwise the channel's result. The
	 * peer's listener answers this query with code 12 handling.
	 */
	public int negotiateVersion(ObjectId peer, VersionSet supportedVer)
	{
		BTkEndPointInfo peerDetail = new BTkEndPointInfo();
		int peerID=peer.getComponentId();

		if(_getBTkDetail(peerID,peerDetail)==-1) return 0;

		BTkChannel currChannel = new BTkChannel(peerID);
		if(currChannel==null)
		{
			// Set Error State indicating no version.
			return 0;
		}
		
		currChannel.setEndPointInfo(peerDetail);
		currChannel.getBTkActionSentState();

		int ret = currChannel.negotiateVersion(_selfAbout.locClone(),peer.getSubComponentId(),supportedVer);
		if(ret==0) return 0;
		else return ret;
	}

	/**
	 * Reads the peer's IP and port from the agent's configuration and fills peerDetail in place.
	 * Returns -1 if the IP converts to -1, if the port is 0, or if anything throws, such as a
	 * non-numeric port. On failure peerDetail may be partly filled.
	 */
	private int _getBTkDetail(int peerID,BTkEndPointInfo peerDetail)
	{
		try
		{
			// Query the BMgr for the peer's IP and port.

			ConfigurationDetail ipDetail = 
				SleeInternalContext.getAgent().getConfigurationParam(peerID, "1.3.1");
			ConfigurationDetail portDetail=
				SleeInternalContext.getAgent().getConfigurationParam(peerID, "1.3.2");
	
			peerDetail.IP = imUtils.ipToInt(ipDetail.paramValue);
			peerDetail.port = Integer.parseInt(portDetail.paramValue);
			// If we cannot find ip or port then we log the error and return. 
			if( (peerDetail.IP == -1) || (peerDetail.port == 0))
			{
				if(BTkCommunicator.logger.isLoggable(3,_mtdgetDetail))
					BTkCommunicator.logger.logMsg(3,
						_mtdgetDetail,0,
						"Not proper detail from BayManager."+peerDetail);
				return -1;
			}

			logger.logMsg(5,_mtdgetDetail,0,"Received "+peerDetail+" For subsys "+peerID);
		}
		catch(Exception exp)
		{
			logger.logMsg(5,_mtdgetDetail,0,"Error getting detail of "+peerID+" "+exp);
			exp.printStackTrace();
			return -1;
		}

		return 0;

	}



	/**
	 * _listen returns only when a listen reports status 2, and the process then exits with status
	 * 0.
	 */
	class ListenerThreadStart implements Runnable
	{
		public void run()
		{
			_listen();
			// Comes here only if the listen was aborted.
			System.exit(0);
		}
	}
	/**
	 * Steps: look up this process's own address, bind a server socket on that IP, record the
	 * chosen port, start the listener, write the port back to configuration, then report the LAN
	 * as up. Any failure returns -1 and the constructor exits. The listener is already running
	 * before the port is published.
	 */
	int _initialize()
	{
		logger.logMsg(5,_mtdinit,0,"Initializing Communicator.");
	
	
		//  Get network parameters.
		BTkEndPointInfo myInfo = new BTkEndPointInfo();
		if(_getBTkDetail(_sysID,myInfo)==-1)
		{
			logger.logMsg(5,_mtdinit,0,"Error getting network details for "+_sysID);
			return -1;
		}

		// Bring up the listening socket.
		ServerSocket listenSock = null;
		try
		{
			// Port 0 lets the OS choose a free port, and the backlog is 5.
			listenSock = new ServerSocket(0,5,imUtils.ipToInet(myInfo.IP));

		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			logger.logMsg(5,_mtdinit,0,"Unable to listen on "+myInfo);
			return -1; 
		}

		// The real port is stored in _selfAbout.listenDetail, so control messages sent to peers
		// advertise where this process listens.
		myInfo.port = listenSock.getLocalPort();
		_selfAbout.listenDetail = myInfo;

		_listenChannel = new BTkChannel(_sysID,listenSock);

		// Set our instance and end point on the listen channel.
		_listenChannel.setInstance(_selfAbout.instanceID);
		_listenChannel.setEndPointInfo(myInfo);

		// Create a thread that runs the listen routine.
		(new Thread(new ListenerThreadStart())).start();


		// We'll be needing to change the port number in BTkMgr.
		NameValueType nvType = new NameValueType();
		nvType.oid = ParameterName.NW_PORT_NUMBER;
		// The agent creates the value, and the port is stored in it as a decimal string.
		nvType.value = SleeInternalContext.getAgent().getAny();
		nvType.value.insert_string(""+myInfo.port);

		try
		{
			SleeInternalContext.getAgent().modifyCfgParam(nvType);
		}
		catch(Exception exp)
		{
			logger.logMsg(5,_mtdinit,0,"Unable to change port in BMgr "+exp);
			exp.printStackTrace();
			return -1;
		}

		EmsAgent agent = SleeInternalContext.getAgent(); 
		int mask = agent.getSubnetMask(imUtils.ipToStr(myInfo.IP));
		// The network is IP AND mask. Example: IP 0x0A000105 with mask 0xFFFFFF00 gives
		// 0x0A000100.
		logger.logMsg(5,_mtdinit,0,"IP: "+myInfo.IP+" Subnet "+mask+" Network "+(myInfo.IP&mask));
		agent.notifyLan(myInfo.IP,mask,ConnectionState.ConnectionState_UP);

		logger.logMsg(5,_mtdinit,0,"Successfully initialized BMgr.");
		return 0;
	}

	/**
	 * Calls _read again whenever it throws and stops once it returns normally. Each retry looks
	 * the channel up again by peer ID.
	 */
	class ReaderThreadStart implements Runnable
	{
		int peerID;
	
		public ReaderThreadStart(int inpeerID)
		{
			peerID = inpeerID;
		}
		public void run()
		{
			while(true) 
			{
				try
				{
					_read(peerID);
					break;
				}
				catch(Exception exp) 
				{
					logger.logMsg(5,_mtdReaderThr,0,"Exception "+exp);
					exp.printStackTrace();
				}
			}
		}
	}
	/**
	 * Each call starts a new thread for the given peer.
	 */
	void _startReader(int peerID)
	{
		(new Thread(new ReaderThreadStart(peerID))).start();
	}

	/**
	 * Request codes below 25: 10 opens a channel, 11 queries the fault manager, 12 queries the
	 * version, 13 asks to disconnect. Replies: 25 accepted, 26 rejected, 27 refused by the fault
	 * manager, 28 channel exists, 29 acknowledged, 30 fault-query reply, 0 no version. The same
	 * response clone is reused, so every branch sets action_result before writing it.
	 */
	void _listen()
	{

		// Accept a client and exchange control messages to identify each other.
		// No AAA mecahnisms here. 
		// This thread loops forever accepting connections and handling the
		// control message received from the peer.

		BTkControlMsg msg = null;
		BTkControlMsg response = _selfAbout.locClone();

		// We loop forever listening.
		while(true)
		{
			BTkChannel.SockHolder acceptedSock = _listenChannel.getSockHolder();
			BTkChannel.BTkListenErrorState retStatus = _listenChannel.getBTkListenErrorState();
			msg = _listenChannel.listen(acceptedSock,retStatus);

			// The reply is encoded with the version recorded on the accepted socket.
			int ver=acceptedSock.version;
			// The listen was aborted; exit this thread.
			if(retStatus.status() == 2)
				return;

			try
			{
	
				// A socket has been established and a control message
				// has been received from the peer.
	
				if(msg.peerID==_selfAbout.peerID)
				{
					if(BTkCommunicator.logger.isLoggable(3,_mtd_listen))
						BTkCommunicator.logger.logMsg(3,
							_mtd_listen,0,
	  						"Message from self. "+msg.peerID);
					// A peer that claims this process's own ID is rejected with 26.
					response.action_result = 26;
					acceptedSock.sock.getOutputStream().write(response.getBuf(ver));
					acceptedSock.sock.getOutputStream().flush();
					acceptedSock.close();
					continue;
				}

			
				// Codes from 25 to 49 and codes of 500 or more fall to the final else and get 26.
				if(msg.action_result < 25)
				{
					if(msg.action_result == 10)
					{
						// So far so good. Now we need to determine if
						// we already have a channel to this peer.
						BTkCommunicator.logger.logMsg(5,_mtd_listen,0,"Open connection request. "+msg);
		
						// The fault manager is consulted before any channel is created for the
						// peer.
						if(_faultMgr.checkAcceptedConn(msg) == -1)
						{
							if(BTkCommunicator.logger.isLoggable(3,_mtd_listen))
								BTkCommunicator.logger.logMsg(3,
									_mtd_listen,0,
									"Fault Mgr rejects "+msg);

							response.action_result = 27;
							acceptedSock.sock.getOutputStream().write(response.getBuf(ver));
							acceptedSock.sock.getOutputStream().flush();
							acceptedSock.close();
							continue;
						}
	

		
						// Incoming channels are keyed by component ID only, with sub-component 0.
						ObjectId peerObj = new ObjectId(msg.peerID,0);
		
						BTkChannelManager.BTkCreationStatus creationStatus = _channelMgr.getBTkCreationStatus();
						BTkChannel currChannel = _channelMgr.openChannel(	peerObj, acceptedSock,creationStatus);
						
						if(currChannel==null)
						{
							if(BTkCommunicator.logger.isLoggable(3,_mtd_listen))
								BTkCommunicator.logger.logMsg(3,
									_mtd_listen,0,
									"Channel mgr returned null channel");
							response.action_result = 26;
							acceptedSock.sock.getOutputStream().write(response.getBuf(ver));
							acceptedSock.sock.getOutputStream().flush();
							acceptedSock.close();
							continue;
						}

						if(creationStatus.status() == 2)
						{
							if(BTkCommunicator.logger.isLoggable(3,_mtd_listen))
								BTkCommunicator.logger.logMsg(3,
									_mtd_listen,0,
									"Channel exists simulataneous conn"+msg);
							// Reply 28 tells the peer a channel already exists. If a reader for
							// that peer is still running, the process exits with status 1 unless
							// the NO_FAULT_KILL system property is set.
							response.action_result = 28;
							acceptedSock.sock.getOutputStream().write(response.getBuf(ver));
							acceptedSock.sock.getOutputStream().flush();
							acceptedSock.close();

							// A peer initiating a connection for which
							// we already have a channel with an active
							// reader may have restarted without notifying
							// us. Exit unless fault kill is disabled.

							if(_faultMgr.isReaderAvailable(msg.peerID))
							{
								BTkCommunicator.logger.logMsg(3,_mtd_listen,0,"Open connection request received from the subsystem whose channel is still open. "+msg);
								if(System.getProperty("NO_FAULT_KILL")==null)
								{
									BTkCommunicator.logger.logMsg(5,_mtd_listen,0,"Quitting deliberatly");
									System.exit(1);
								}
							}
							continue;
							
						}

						// Existing reader to msg request.
						if(_faultMgr.isReaderAvailable(msg.peerID))
						{
							try
							{
								// A new channel was created but a reader from an earlier one is
								// still up. The listener waits 2 s for it to stop, and if it is
								// still up, rejects the peer and tears down the new channel.
								Thread.currentThread().sleep(2000);
							} catch(Exception exp){}
	
							// Reader still active after 2 secs.
							if(_faultMgr.isReaderAvailable(msg.peerID))
							{
								response.action_result = 26;
								acceptedSock.sock.getOutputStream().write(response.getBuf(ver));
								acceptedSock.sock.getOutputStream().flush();
								acceptedSock.close();

								BTkCommunicator.logger.logMsg(3,_mtd_listen,0,"Open connection request received from the subsystem whose channel is closed but reader is active. "+msg);
								if(System.getProperty("NO_FAULT_KILL")==null)
								{
									BTkCommunicator.logger.logMsg(5,_mtd_listen,0,"Quitting deliberatly");
									System.exit(1);
								}
								currChannel.disconnect();
								_channelMgr.closeChannel(msg.peerID);
								continue;
							}
						}
					
						// Accept the other side.
		
						BTkCommunicator.logger.logMsg(5,
							_mtd_listen,0,
							"Connection accepted."+msg);
							
						// The socket is kept open here because it now carries the accepted
						// channel. Reply 25 is sent first, then the channel is marked accepted,
						// and only then is the reader started, since _read finds the channel by
						// ID.
						currChannel.setInstance(msg.instanceID);
						currChannel.setEndPointInfo(msg.listenDetail);
	
						response.action_result = 25;
						acceptedSock.sock.getOutputStream().write(response.getBuf(ver));
						acceptedSock.sock.getOutputStream().flush();
						
						_channelMgr.channelAccepted(msg.peerID);
						_startReader(msg.peerID);
					}
					else if(msg.action_result == 11)
					{
						BTkCommunicator.logger.logMsg(5,_mtd_listen,0,"Fault mgr query. "+msg);
		
						// Just pass it through !! Get a status.
						_faultMgr.checkAcceptedConn(msg);
						response.action_result = 30;
						acceptedSock.sock.getOutputStream().write(response.getBuf(ver));
						acceptedSock.sock.getOutputStream().flush();
						acceptedSock.close();
						continue;
					}
					else if(msg.action_result == 12) 
					{

						if(_versionInf==null)
						{
							response.action_result = 0;
							acceptedSock.sock.getOutputStream().write(response.getBuf(ver));
							acceptedSock.sock.getOutputStream().flush();
							acceptedSock.close();
							continue;
						}
						// Read version info and respond back.
						_handleVersionQuery(msg.peerID,acceptedSock);
						continue;
					}
					else if(msg.action_result == 13)
					{
						BTkChannel currChannel = _channelMgr.getChannel(msg.peerID);
						if(currChannel!=null)
						{
							// The channel is marked app-closed before disconnect, so its reader
							// calls deleteLink instead of reporting the link DOWN. The ack 29 goes
							// out before the disconnect.
							currChannel.setAppClose(true);
						}
	
						// Acknowledge the disconnect request.
						response.action_result = 29;
						acceptedSock.sock.getOutputStream().write(response.getBuf(ver));
						acceptedSock.sock.getOutputStream().flush();
						acceptedSock.close();
	
						if(currChannel!=null)
							currChannel.disconnect();
					}
				}
				// Action to be done.
				else if((msg.action_result >= BTK_MIN_APP_ACTION) && 
							(msg.action_result < 500))
				{
	
					BTkCommunicator.logger.logMsg(5,
						_mtd_listen,0,
						"Action request "+msg.action_result+" From "+msg.peerID);

					// Alert fault manager as a hint.
					_faultMgr.receivedAction(msg.peerID);

					response.action_result = 29;
					acceptedSock.sock.getOutputStream().write(response.getBuf(ver));
					acceptedSock.sock.getOutputStream().flush();
					acceptedSock.close();
		
					// Notify the client who has subscribed
					// and then just let go.
					_notifyAction(msg.peerID,msg.action_result);
	
				}
				else	
				{
					if(BTkCommunicator.logger.isLoggable(3,_mtd_listen))
						BTkCommunicator.logger.logMsg(3,
							_mtd_listen,0,
							"Unexpeceted action : "+msg.action_result);
					response.action_result = 26;
					acceptedSock.sock.getOutputStream().write(response.getBuf(ver));
					acceptedSock.sock.getOutputStream().flush();
					acceptedSock.close();
				}
			}
			catch(Exception exp)
			{
				// FaultMgr will get the problem from the reader end.
				if(BTkCommunicator.logger.isLoggable(3,_mtd_listen))
				{
					// Exceptions, such as a failed write, are logged only at level 3 and the loop
					// goes on accepting.
					BTkCommunicator.logger.logMsg(3,
						_mtd_listen,0,
						"Exception "+exp);
					exp.printStackTrace();
				}
			}
	}	
	}

	// Gets the channel from the channel manager and
	// reads from it.
	void _read(int peerID)
	{
		logger.logMsg(5,_mtd_read,0,"Reader started : "+peerID);
		BTkChannel currChannel=_channelMgr.getChannel(peerID);
		if(currChannel==null)
		{
			BTkCommunicator.logger.logMsg(5,
				_mtd_read,0,
				"Null reader: "+peerID);
			return;
		}

		// Notify the FaultMgr that a reader has just come up.
		_faultMgr.readerStarted(currChannel.locClone());
		
		SleeInternalContext.getAgent().notifyLink(peerID, ConnectionState.ConnectionState_UP);

		// Blocks reading messages from the channel.
		// Returns when a fault is encountered.
		BTkChannel.BTkReadErrorState retStatus = currChannel.getBTkReadErrorState();
		currChannel.readMsg(_subCompMgr,retStatus);

		BTkCommunicator.logger.logMsg(5,
			_mtd_read,0,
			"Reader quits : "+peerID);
		logger.logMsg(4,_mtd_read, 10000, "Link to peer ["+peerID+"] up");

					

		// Get the fault manager to deactivate this channel.
		currChannel.disconnect();
		_channelMgr.closeChannel(peerID);

		_faultMgr.readerStopped(currChannel.locClone());
		// An app-initiated close, from closeConnection or a received code 13, deletes the link
		// instead of marking it DOWN.
		if(currChannel.isAppClose())
		{
			SleeInternalContext.getAgent().deleteLink(peerID);
		}
		else
		{
			SleeInternalContext.getAgent().notifyLink(peerID, ConnectionState.ConnectionState_DOWN);
		}
		logger.logMsg(4,_mtd_read, 9000, "Link to peer ["+peerID+"] down");
	}


	/**
	 * Checks _faultCallback again when the thread runs, so a callback cleared after _notifyAction
	 * was called is skipped.
	 */
	class ActionNotifierThread implements Runnable
	{
		int peerID;
		int actionID;

		public ActionNotifierThread(int inpeerID,int inactionID)
		{
			peerID = inpeerID;
			actionID = inactionID;
		}
		public void run()
		{
			if(_faultCallback!=null)
				_faultCallback.doAction(peerID,actionID);
		}
	}
	/**
	 * With no callback, the process exits with status 1 unless NO_FAULT_KILL is set. Otherwise
	 * each action runs on its own thread, so the listener is not blocked.
	 */
	void _notifyAction(int peerID,int actionID)
	{
		if(_faultCallback==null)
		{
			// No callback registered; exit unless fault kill is disabled.
			if(System.getProperty("NO_FAULT_KILL")==null)
			{
				System.exit(1);
			}
			return;
		}

		(new Thread(new ActionNotifierThread(peerID,actionID))).start();
	}

	public VersionSet getVersionSet()
	{
		return _versionSet;
	}

	/**
	 * Asks _versionInf to choose from the peer's offered versions and replies 0 if the choice is
	 * not among them. Example: the peer offers {1,2}; a choice of 2 is sent back as 2, a choice of
	 * 3 is sent back as 0. The thread owns the socket it was given.
	 */
	class VersionHandlerThread implements Runnable
	{

		int peerID;
		BTkChannel.SockHolder holder;

		public VersionHandlerThread(int inpeerID,BTkChannel.SockHolder inHolder)
		{
			peerID=inpeerID;
			holder=inHolder;
		}

		public void run()
		{
			VersionSet peerVersions;
			try
			{
				int ver=holder.version;
				BTkControlMsg response = _selfAbout.locClone();

				//Read Version Info
				BTkVersionInfoHolder info = _listenChannel.readVersionInfo(holder);
				if (info == null || _versionInf == null)
				{
					response.action_result=0;
					holder.sock.getOutputStream().write(response.getBuf(ver));
					holder.sock.getOutputStream().flush();
					holder.close();
					return;
				}

				peerVersions=info.versionSet;

				// Negotiate Version
				
				ObjectId id = new ObjectId(peerID,info.subComponentID);

				response.action_result=_versionInf.negotiateVersion(id,peerVersions);

				if(!peerVersions.find(response.action_result))
				{
					// The negotiated version is not supported by the peer.
					response.action_result= 0;
				}

				//Send the negotiated version back
				holder.sock.getOutputStream().write(response.getBuf(ver));
				holder.sock.getOutputStream().flush();
				holder.close();
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}

		}
	}



	void _handleVersionQuery(int peerID, BTkChannel.SockHolder acceptedSock)
	{
			(new Thread(new VersionHandlerThread(peerID,acceptedSock))).start();
	}

	/**
	 * Summarises the three managers through their own toString output.
	 */
	public String toString()
	{
		return "\nBayTalk\n"+
			"\t"+_subCompMgr+"\n"+
			"\t"+_channelMgr+"\n"+
			"\t"+_faultMgr+"\n";
	}
}
