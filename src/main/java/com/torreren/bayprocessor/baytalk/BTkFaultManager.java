package com.torreren.bayprocessor.baytalk;

import com.torreren.util.Logger;

//  Tracks the peers on which a fault has been identified and the readers running for each peer.
//
//  It is registered as callback to BTkHostMonitor.
//  When the machine of a stored fault becomes available, it queries the instance of the peer again.
//  In case the instance is same as the stored one then it informs a bogus fault, else it removes the entry.
//
//  When a machine becomes non available and no reader of a peer on that machine has read recently,
//  the peers on that machine are stored as faults and disconnected.
//
//  Successful and failed responses, accepted connections and sent or received actions are also
//  checked against the stored faults, to validate or remove them.

public class BTkFaultManager implements BTkHostMonitorInf {

	static final Logger logger = new Logger("BayTalk"); 

	static final int _mtdBTkFaultManager = logger.getMethodNumber("BTkFaultManager");
	static final int _mtdFaultIdentified = logger.getMethodNumber("faultIdentified");
	static final int _mtdCheckEstablishSuccessResponse = logger.getMethodNumber("checkEstablishSuccessResponse");
	static final int _mtdCheckEstablishFailedResponse = logger.getMethodNumber("checkEstablishFailedResponse");
	static final int _mtdCheckAcceptedConn = logger.getMethodNumber("checkAcceptedConn");
	static final int _mtdReceivedAction = logger.getMethodNumber("receivedAction");
	static final int _mtdSentAction = logger.getMethodNumber("sentAction");
	static final int _mtdReaderStarted = logger.getMethodNumber("readerStarted");
	static final int _mtdReaderStopped = logger.getMethodNumber("readerStopped");
	static final int _mtdGeneratedEvent = logger.getMethodNumber("generatedEvent");
	static final int _mtdBogusFault = logger.getMethodNumber("informBogusFault");



	/**
	 * Capacity of both the reader table and the fault table. Filling either one with a new peer
	 * ends the process with exit status 1.
	 */
	public static final int BTK_MAX_SUBSYS_CONN = 200;


	/**
	 * Both tables are packed. Entries [0, count) are non-null. A removal shifts the tail down and
	 * nulls the freed last slot.
	 */
	private BTkChannel[] _readers;
	private BTkChannel[] _faultChannel;
	private int _no_of_readers;
	private int _no_of_faultChannel;


	/**
	 * The host monitor text is appended after this lock is released, so the two monitors' locks
	 * are never held together here.
	 */
	public String toString()
	{
		String ret = "Readers:\n";
		synchronized( this ){
			for( int idx = 0 ; idx < _no_of_readers ; ++idx )
			{
				ret += "\t\t" + _readers[idx] + "\n";
			}

			ret += "\n\tFaults:";
			for( int idx = 0 ; idx < _no_of_faultChannel ; ++idx )
			{
				ret += "\t\t" + _faultChannel[idx] + "\n";
			}
		}

		ret += BTkHostMonitor.getInstance().toString();

		return ret;
	}

	/**
	 * registerCallback keeps a single callback. Constructing another manager replaces this one's
	 * registration.
	 */
	public BTkFaultManager()
	{

		_readers = new BTkChannel[BTK_MAX_SUBSYS_CONN];
		_faultChannel = new BTkChannel[BTK_MAX_SUBSYS_CONN];
		_no_of_readers = 0;
		_no_of_faultChannel = 0;


		BTkHostMonitor.getInstance().registerCallback( BTkFaultManager.this );
		logger.logMsg( 5 ,
				_mtdBTkFaultManager,0 , "Fault Manager constructed." );
	}



	//stores the faulty channel and monitors its machine for availability.
	public void faultIdentified( BTkChannel inChannel )
	{
		logger.logMsg(  5 ,
				_mtdFaultIdentified, 0 ,"Storing detail of Fault comp "
				+inChannel._peerID );

		//store the detail and check the connection in case of machine up
		synchronized( this ){

			// There is at most one entry per peer ID. A repeated fault replaces the stored
			// channel, so its instance becomes the one compared later.
			boolean foundFlag = false;

			for( int idx = 0 ; idx < _no_of_faultChannel ; ++idx )
			{
				BTkChannel currChannel = _faultChannel[ idx ];
				if( currChannel._peerID == inChannel._peerID )
				{
					_faultChannel[idx] = inChannel;
					foundFlag = true;
				}
			}

			if( !foundFlag )
			{
				if( _no_of_faultChannel == BTK_MAX_SUBSYS_CONN )
				{
					logger.logMsg(  5 ,
							_mtdFaultIdentified, 0, "Max faulty comp reached. " +BTK_MAX_SUBSYS_CONN );
					System.exit( 1 );
				}

				_faultChannel[_no_of_faultChannel] = inChannel;
				_no_of_faultChannel++;
			}

		}

		//track the machine availability.
		BTkHostEventDetail evt = new BTkHostEventDetail();
		// Done outside the lock. addMonitor ignores an event it already holds, so many faults on
		// one host add one AVAILABLE watch.
		evt.hostIP = inChannel._peerListenerInfo.IP;
		evt.interestedEvent = BTkHostEventDetail.AVAILABLE;

		BTkHostMonitor.getInstance().addMonitor( evt );

	}


	//called when connection established response is being send to peer.
	public int checkEstablishSuccessResponse( BTkChannel newChannel )
	{
		// Returns 0 when the peer has no stored fault, or when its start time differs. A differing
		// start time also drops the entry. Returns -1 with an equal start time: the entry stays
		// and the fault is reported as bogus.
		BTkChannel currChannel = null;
		boolean foundFlag = false;


		//check if the instance sent to the peer matches with the stored instance of the component
		synchronized( this ) {

			for( int idx = 0 ; idx < _no_of_faultChannel ; ++idx )
			{
				currChannel = _faultChannel[ idx ];
				if( currChannel._peerID != newChannel._peerID )
					continue;

				foundFlag = true;
				if( newChannel._peerInstance.startTime != currChannel._peerInstance.startTime )
				{
					_removeFaultEntry( newChannel._peerID );
					return 0;
				}
				break;
			}
			if( !foundFlag )
				return 0;
		}

		//inform about bogus fault.
		_informBogusFault( newChannel._peerID );

		//return -1 as the fault is bogus.
		return -1;
	}


	//called when connection failed response is being send to the peer.
	public int checkEstablishFailedResponse( BTkChannel newChannel )
	{

		// A start time of 0 (the BTkInstanceID default) is never compared against stored faults.
		if( newChannel._peerInstance.startTime == 0 )
			return 0;


		BTkChannel currChannel = null;
		boolean foundFlag = false;

		//check if the instance sent to the peer matches with the stored instance of the component
		synchronized( this ) {

			for( int idx = 0 ; idx < _no_of_faultChannel ; ++idx )
			{
				currChannel = _faultChannel[ idx ];
				if( currChannel._peerID != newChannel._peerID )
					continue;

				foundFlag = true;
				if( newChannel._peerInstance.startTime != currChannel._peerInstance.startTime )
				{
					_removeFaultEntry( newChannel._peerID );
					return 0;
				}
				break;
			}
			if( !foundFlag )
				return 0;
		}

		//inform about bogus fault.
		_informBogusFault( newChannel._peerID );

		//return -1 as the fault is bogus.
		return -1;
	}

	//called when a connection is accepted by the framework.
	public int checkAcceptedConn( BTkControlMsg msg )
	{
		// Same rule as checkEstablishSuccessResponse, but it compares the instance carried in the
		// peer's control message.
		logger.logMsg(  5 ,
				_mtdCheckAcceptedConn, 0, "Checking " +msg.peerID + " " + msg.instanceID.startTime );

		BTkChannel currChannel = null;
		boolean foundFlag = false;

		//check if the msg sent by peer disagree with the known info
		synchronized( this )
		{

			for( int idx = 0 ; idx < _no_of_faultChannel ; ++idx )
			{
				currChannel = _faultChannel[ idx ];
				if( currChannel._peerID != msg.peerID )
					continue;

				foundFlag = true;
				if( currChannel._peerInstance.startTime != msg.instanceID.startTime )
				{

					if(logger.isLoggable(1, _mtdCheckAcceptedConn))
					      logger.logMsg(  1 ,_mtdCheckAcceptedConn, 0,
						"New connection validated. " +msg.peerID );

					_removeFaultEntry( msg.peerID );
					return 0;
				}
				break;
			}
			if( !foundFlag )
			{
				 if(logger.isLoggable(1, _mtdCheckAcceptedConn))
		                      logger.logMsg(  1 ,_mtdCheckAcceptedConn, 0,
					 "New connection validated. " +msg.peerID );

				return 0;
			}
		}

		// Reached only when the stored start time equals the message's. The entry is kept.
		logger.logMsg(  5 ,
				_mtdCheckAcceptedConn, 0, "Bogus fault of " + msg.peerID +" identified." );
		//inform bogus fault
		_informBogusFault( msg.peerID );

		return -1;
	}


	//Called when an action from BayTalk is received.
	public synchronized void receivedAction( int peerID )
	{
		_removeFaultEntry( peerID );
	}


	//called when sending action to the peer.
	public synchronized void sentAction( int peerID )
	{
		_removeFaultEntry( peerID );
	}

	//return true if reader is started.
	public synchronized boolean isReaderAvailable( int peerID )
	{
		for( int idx = 0 ; idx < _no_of_readers ; ++idx )
		{
			BTkChannel currChannel = _readers[idx];
			if( currChannel._peerID == peerID )
				return true;
		}
		return false;
	}

	//called when reader is being started.
	public void readerStarted( BTkChannel inChannel )
	{
		// There is at most one reader per peer ID. A restart replaces the stored channel.
		logger.logMsg(  5 ,
				_mtdReaderStarted, 0 ,"Reader registering: " +inChannel._peerID );

		synchronized( this ){

			boolean foundFlag = false;

			for( int idx = 0 ; idx < _no_of_readers ; ++idx )
			{
				BTkChannel currChannel = _readers[ idx ];
				if( currChannel._peerID == inChannel._peerID )
				{
					_readers[idx] = inChannel;
					foundFlag = true;
				}
			}

			if( !foundFlag )
			{
				if( _no_of_readers == BTK_MAX_SUBSYS_CONN )
				{
					System.exit( 1 );
				}

				_readers[_no_of_readers] = inChannel;
				_no_of_readers++;
			}

		}

		BTkHostEventDetail evt = new BTkHostEventDetail();
		evt.hostIP = inChannel._peerListenerInfo.IP;
		//interested in the case when machine becomes non available.
		evt.interestedEvent = BTkHostEventDetail.NOT_AVAILABLE;
		logger.logMsg(  5 ,
				_mtdReaderStarted, 0 ,"Adding event: " +evt );
		BTkHostMonitor.getInstance().addMonitor( evt );
	}



	//called when the reader gets stopped. So that its state is maintained updated.
	public void readerStopped( BTkChannel inChannel )
	{
		//	1. Maintain reader state
		synchronized( this ) {

			// A registered reader is only removed. No fault is stored on this path.
			for( int idx = 0 ; idx < _no_of_readers ; ++idx )
			{
				BTkChannel currChannel = _readers[ idx ];
				if( currChannel._peerID == inChannel._peerID )
				{
					for( int shiftIdx = idx ;  shiftIdx < _no_of_readers-1 ; ++shiftIdx)
					{
						_readers[shiftIdx] = _readers[shiftIdx+1];
					}

					_no_of_readers--;
					_readers[_no_of_readers] = null;

					return;
				}
			}
		}

		//	2. Reader was not registered: if the connection was appclosed of by user, then dont track else store the fault.
		if( !inChannel.isAppClose() )
		{
			// Only a reader that was not registered, and was not closed by the application, is
			// stored as a fault.
			faultIdentified( inChannel.locClone() );
		}
	}

	//Removes the entry from the fault list.
	void _removeFaultEntry( int peerID )
	{
		for( int idx = 0 ; idx < _no_of_faultChannel ; ++idx )
		{
			BTkChannel currChannel = _faultChannel[ idx ];
			if( currChannel._peerID == peerID )
			{
				for( int shiftIdx = idx ;  shiftIdx < _no_of_faultChannel-1 ; ++shiftIdx)
				{
					_faultChannel[shiftIdx] = _faultChannel[shiftIdx+1];
				}

				_no_of_faultChannel--;
				_faultChannel[_no_of_faultChannel] = null;
				break;
			}
		}
		return;
	}


	/**
	 * Runs the handler on its own thread so the caller, possibly the host monitor thread, does not
	 * wait on it. The callback is read again at run time. If it was deregistered meanwhile,
	 * nothing is called.
	 */
	class BogusFaultNotifierThread implements Runnable
	{
		int peerID;

		BogusFaultNotifierThread( int inpeerID )
		{ peerID = inpeerID; }

		public void run()
		{
			BTkFaultHandlerInf callback =  BTkCommunicator.getInstance()._faultCallback;
			if( callback != null )
			{
				callback.bogusFault( peerID );
			}
		}
	}

	/**
	 * Without a fault callback this ends the VM, unless system property NO_FAULT_KILL is set to
	 * any value.
	 */
	void _informBogusFault( int peerID )
	{
		logger.logMsg(  5 , _mtdBogusFault, 0 , "Bogus fault identified for " +peerID );

		if( BTkCommunicator.getInstance()._faultCallback == null ){

			logger.logMsg(  5 , _mtdBogusFault, 0 , "No Handler to process bogus fault " +peerID );

			// check for a system defined property "NO_FAULT_KILL"
			// If this property set then we will not kill the VM.
			if (System.getProperty("NO_FAULT_KILL") == null)
			{
				System.exit( 1 );
			}
			return;
		}
		new Thread( new BogusFaultNotifierThread( peerID ) ).start();
	}

	/**
	 * Called on the host monitor thread. Any event other than AVAILABLE is handled as unavailable.
	 */
	public void generatedEvent( BTkHostEventDetail event )
	{
		if( event.interestedEvent == BTkHostEventDetail.AVAILABLE )
		{
			_handleMachAvailable( event.hostIP );
		} else {
			_handleMachUnavailable( event.hostIP );
		}
	}

	//called when a machine becomes non available.
	void _handleMachUnavailable( int IP )
	{
		//collect the peers whose readers run on the host; if any of them has read recently, dont do anymore processing.
		int peerIDs[] = new int[BTK_MAX_SUBSYS_CONN];
		// Reader peer IDs are copied under the lock. Channel lookups and disconnects run after it
		// is released.
		int count = 0;

		synchronized( this ) {
			for( int idx = 0 ; idx < _no_of_readers ; ++idx )
			{
				if( IP == _readers[idx]._peerListenerInfo.IP )
				{
					peerIDs[ count ] = _readers[idx]._peerID;
					count++;
				}
			}
		}

		// No reader left on this host, so its NOT_AVAILABLE watch is dropped.
		if( count == 0 )
		{
			BTkHostEventDetail event = new BTkHostEventDetail();
			event.interestedEvent = BTkHostEventDetail.NOT_AVAILABLE;
			event.hostIP = IP;
			BTkHostMonitor.getInstance().stopMonitor( event );
			return;
		}

		long currTime = System.currentTimeMillis();
		// If any reader on the host read within the last 5000 ms, the host is taken as up and
		// nothing changes. The watch stays, so the check repeats on later rounds. Example: now
		// 100000, last read 96000 > 95000, so return.
		long boundry = currTime - 5000;
		long maxTime = 0;

		BTkChannel currChannel;
		BTkCommunicator btk = BTkCommunicator.getInstance();


		for( int idx= 0 ; idx < count ; ++idx )
		{
			currChannel = btk._channelMgr.getChannel( peerIDs[idx] );
			if( currChannel != null )
			{
				long rdTime = currChannel.getLastReadTime();
				if( maxTime < rdTime )
					maxTime = rdTime;
			}
		}

		// maxTime stays 0 when none of the peers has a channel, so processing goes on.
		if( maxTime > boundry )
		{
			return;
		}

		//stop monitoring
		BTkHostEventDetail event = new BTkHostEventDetail();
		event.interestedEvent = BTkHostEventDetail.NOT_AVAILABLE;
		event.hostIP = IP;
		// The NOT_AVAILABLE watch ends here. faultIdentified below adds an AVAILABLE watch for the
		// same host.
		BTkHostMonitor.getInstance().stopMonitor( event );

		for( int idx= 0 ; idx < count ; ++idx )
		{
			currChannel = btk._channelMgr.getChannel( peerIDs[idx] );
			if( currChannel != null )
			{
				faultIdentified( currChannel.locClone() );
				currChannel.disconnect();
			}
		}
	}

	//called when a machine becomes available.
	void _handleMachAvailable( int IP )
	{
		//as machine becomes available, if any fault is identified, check its instance and generate event to the external handler.
		BTkChannel faultsStored[] = new BTkChannel[ BTK_MAX_SUBSYS_CONN ];

		// Matching faults are copied under the lock, so the table is not locked during the
		// per-peer queries below.
		int count = 0;

		synchronized( this ){
			for( int idx = 0 ; idx < _no_of_faultChannel ; ++idx )
			{
				if( IP == _faultChannel[idx]._peerListenerInfo.IP )
				{
					faultsStored[count] = _faultChannel[idx];
					count++;
				}
			}
		}

		// No fault remains on this host, so its AVAILABLE watch is dropped.
		if( count == 0 )
		{
			BTkHostEventDetail event = new BTkHostEventDetail();
			event.interestedEvent = BTkHostEventDetail.AVAILABLE;
			event.hostIP = IP;
			BTkHostMonitor.getInstance().stopMonitor( event );
			return;
		}

		for( int idx = 0 ; idx < count ; ++idx )
		{
			BTkChannel currChannel = faultsStored[idx];

			//do a clone and try to get the fault query details from the peer.
			BTkChannel newChannel = new BTkChannel( currChannel._peerID );
			newChannel.setEndPointInfo( currChannel.getEndPointInfo() );
			BTkChannel.BTkFaultMgrQueryState result = newChannel.getBTkFaultMgrQueryState();
			newChannel.makeFaultQuery( BTkCommunicator.getInstance()._selfAbout.locClone(), result );

			//if connection could not be established remove the entry.
			if( result.status() == 1 )
			{
				synchronized( this ){
					_removeFaultEntry( currChannel._peerID );
				}
				continue;
			}

			//if the instance of remote to the containing fault is same then inform external handler with the fault
			if( newChannel._peerInstance.startTime == currChannel._peerInstance.startTime )
			{
				_informBogusFault( currChannel._peerID );
			}
			else {
				synchronized( this ){
					_removeFaultEntry( currChannel._peerID );
				}
			}
		}
	}
}
