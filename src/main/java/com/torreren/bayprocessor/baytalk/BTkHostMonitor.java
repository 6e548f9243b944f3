/*
 * Keeps a bounded list of host events to watch and polls them on a background thread that the
 * constructor starts, reporting each event whose probed state matches its kind to one registered
 * callback. addMonitor and stopMonitor edit the shared list under the instance lock, while
 * _monitor copies the list and callback under that lock and then probes outside it. A
 * NOT_AVAILABLE reading is rechecked several times before it is reported. Reporting does not
 * remove an event, so it keeps being reported each round until a caller stops it.
 */
package com.torreren.bayprocessor.baytalk;

import com.torreren.util.Logger;

import java.net.InetAddress;

class BTkHostMonitor {

	static final Logger logger = new Logger("BayTalk"); 

	static final int _mtdBTkHostMonitor = logger.getMethodNumber( "Constructor" );
	static final int _mtdAddMonitor = logger.getMethodNumber( "addMonitor" );
	static final int _mtdStopMonitor = logger.getMethodNumber( "stopMonitor" );
	static final int _mtdMonitor = logger.getMethodNumber( "_monitor" );
	static final int _mtdMonitorThr = logger.getMethodNumber( "ImmMonitor" );



	public static final int BT_BOUND_PORT_PING = 5000;
	public static final int BTK_MAX_HOST_EVENT = 100;

	private static BTkHostMonitor _selfRef = null;

	/**
	 * Creates the single instance on first use; creating it also starts the polling thread.
	 */
	public static BTkHostMonitor getInstance(){
		if( _selfRef == null )
			_selfRef = new BTkHostMonitor();

		return _selfRef;
	}

	/**
	 * Entries fill indexes 0 to _no_of_events-1, with null above; stopMonitor shifts later entries
	 * down to keep them packed.
	 */
	BTkHostEventDetail _events[];
	int _no_of_events;
	/**
	 * Only one callback is held; registerCallback replaces any earlier one.
	 */
	BTkHostMonitorInf _callback;

	boolean _stopStatus;

	/**
	 * All addresses of the local host name, used to refuse NOT_AVAILABLE watches on this machine;
	 * if lookup fails it is empty, so no self check happens.
	 */
	InetAddress _selfIP[];

	public synchronized String toString( )
	{
		String ret = "HostMonitor:\n";

		for( int idx = 0 ; idx < _no_of_events ; ++idx )
		{
			ret +=  "\t" +_events[idx] + "\n";
		}

		return ret;
	}

	/**
	 * Calls _monitor again after any exception escapes it, so one failing probe or callback does
	 * not end polling.
	 */
	class HostMonitorThread implements Runnable {
		public void run()
		{
			while( !_stopStatus )
			{
				try{
					BTkHostMonitor.this._monitor();
				} catch(Exception exp ) 	{ 
					logger.logMsg(  5 ,_mtdMonitorThr, 0 ,
							"Exception: " + exp );
					exp.printStackTrace();
				}
			}
		}
	}

	BTkHostMonitor()
	{  
		super();

		_events = new BTkHostEventDetail[BTK_MAX_HOST_EVENT];
		_no_of_events = 0;
		_callback = null;



		try{
			_selfIP = InetAddress.getAllByName( InetAddress.getLocalHost().getHostName() );
		} catch( Exception exp )
		{
			logger.logMsg(  5 ,_mtdBTkHostMonitor, 0 ,
					"Exception: " + exp );
			exp.printStackTrace();
			_selfIP = new InetAddress[0];
		}

		// The thread starts before any callback is registered; rounds run until then probe hosts
		// but report nothing because localCbk is null.
		new Thread( new HostMonitorThread() ).start();


	}


	//add the host event to be tracked for.
	public synchronized int addMonitor( BTkHostEventDetail event )
	{
		logger.logMsg(  5 ,
				_mtdAddMonitor, 0 , "Adding : " +event );

		// Watching this machine for NOT_AVAILABLE is skipped but still returns 0; the check
		// compares the dotted string of hostIP with each local address string.
		if( event.interestedEvent == BTkHostEventDetail.NOT_AVAILABLE )
		{
			for( int idx = 0 ; idx < _selfIP.length ; ++idx )
			{
				if( _selfIP[idx].getHostAddress().equals( imUtils.ipToStr( event.hostIP ) ) )
				{
					logger.logMsg(  5 ,
							_mtdAddMonitor, 0 , "IP of "+ event +  "is self machine. So wont monitor for non available." );

					return 0;
				}
			}
		}

		// An existing entry of the same kind and host means nothing is added and 0 is returned, so
		// repeated calls from readerStarted or faultIdentified add one entry.
		for( int idx = 0 ; idx < _no_of_events ; ++idx )
		{
			if( _events[idx].equals( event ) )
				return 0;
		}


		// Once 100 events are held, the new event is not stored and -1 is returned.
		if( _no_of_events == BTK_MAX_HOST_EVENT )
		{
			logger.logMsg(  5 ,
					_mtdAddMonitor, 0 , "Cannot add " + event + ": maximum number of host events reached." );
			return -1;
		}

		// Stores a new copy, so later changes to the caller's object do not alter the watched
		// entry.
		_events[ _no_of_events ] = new BTkHostEventDetail();
		_events[_no_of_events].interestedEvent = event.interestedEvent;
		_events[_no_of_events].hostIP = event.hostIP;
		_no_of_events++;

		return 0;
	}
	//stop monitoring for that particular event.
	public synchronized int stopMonitor( BTkHostEventDetail event )
	{
		logger.logMsg(  5 ,
				_mtdStopMonitor, 0 , "Stopping : " +event );

		// Removes the first entry equal in kind and host and shifts the rest down; returns -1 when
		// nothing matched.
		for( int idx = 0 ; idx < _no_of_events ; ++idx )
		{
			if( _events[idx].equals( event ) )
			{
				for( int shiftIdx = idx ;  shiftIdx < _no_of_events-1 ; ++shiftIdx)
				{
					_events[shiftIdx] = _events[shiftIdx+1];
				}

				_no_of_events--;
				_events[_no_of_events] = null;
				return 0;
			}
		}

		return -1;

	}

	//register the callback for which it will given the hostevent detail when the status of the add monitor has changed.
	public synchronized void registerCallback( BTkHostMonitorInf inf )
	{ _callback = inf; }

	/**
	 * Clears whatever callback is set; the argument is not compared.
	 */
	public synchronized void deregisterCallback( BTkHostMonitorInf inf )
	{ _callback = null; }

	/**
	 * Native probe; _monitor treats a return of 0 as reachable and any other value as not
	 * reachable.
	 */
	native int _getStatus( int hostIP, int timeOut);

	void _monitor( )
	{
		BTkHostMonitorInf localCbk = null;
		// The array is reused, but each round fills it with new objects, so the callback never
		// receives an entry of _events itself.
		BTkHostEventDetail localCpy[] = new BTkHostEventDetail[BTK_MAX_HOST_EVENT];
		int localEvntCnt = 0;
		// ridx runs from 1 to 4, giving up to four extra probes after a first not-reachable
		// reading.
		int max_retry_count = 5;


		while( !_stopStatus )
		{

			// Snapshot the events and callback under the lock so probes, which can block, run
			// without holding it.
			synchronized( this )
			{
				for( int idx1 = 0 ; idx1 < _no_of_events ; ++idx1 )
				{ 
					localCpy[idx1] = new BTkHostEventDetail(); 
					localCpy[idx1].interestedEvent = _events[idx1].interestedEvent;
					localCpy[idx1].hostIP = _events[idx1].hostIP;
				}
				localEvntCnt = _no_of_events;
				localCbk = _callback;
			}

			for( int idx = 0 ; idx < localEvntCnt ; ++idx )
			{
				// Timeout handed to the probe: 2 for NOT_AVAILABLE watches, 1 for AVAILABLE
				// watches.
				int timeOut = 2;
				if( localCpy[idx].interestedEvent == BTkHostEventDetail.AVAILABLE )
				{
					timeOut = 1;
				}
					if(logger.isLoggable(0, _mtdMonitor))
					      logger.logMsg(  0 , _mtdMonitor, 0, "Checking for " + localCpy[idx] );

					int ret = _getStatus( localCpy[idx].hostIP, timeOut );

					BTkHostEventDetail.BTkHostEvent result = localCpy[idx].getBTkHostEvent();

					if( ret == 0 )
					{
						result.setStatus(BTkHostEventDetail.AVAILABLE );
					} else {
						result.setStatus(BTkHostEventDetail.NOT_AVAILABLE );
					}



					// Only a NOT_AVAILABLE watch whose first probe failed is rechecked; each retry
					// waits about 1000 ms on this object, which releases the lock, and uses
					// timeout 1 for retries 1 to 3 and 5000 for the last. The status that counts
					// is that of the last probe, since the loop does not stop early.
					if( result.status() == localCpy[idx].interestedEvent )
					{
						for( int ridx = 1 ; ridx < max_retry_count && localCpy[idx].interestedEvent == BTkHostEventDetail.NOT_AVAILABLE ; ++ridx )
						{
							synchronized( this ){ try{ wait( 1000 ); } catch(Exception e) {} }
							//get the status again to confirm.
							if( ridx == (max_retry_count-1))
							{	timeOut = 5000; }
							else 
								timeOut = 1;
							ret = _getStatus( localCpy[idx].hostIP, timeOut );
							if( ret == 0 )
							{
								result.setStatus(BTkHostEventDetail.AVAILABLE );
							} else {
								result.setStatus(BTkHostEventDetail.NOT_AVAILABLE );
							}
							if( result.status() == BTkHostEventDetail.AVAILABLE )
							{
								logger.logMsg(  5 , _mtdMonitor, 0 , "TCP based host identification fails sometime though the host is alive." );
							}
						}
					}



					// The callback runs on this polling thread without the lock held, so it may
					// call addMonitor or stopMonitor; a slow callback delays the remaining probes
					// of the round.
					if( (result.status() == localCpy[idx].interestedEvent) && (localCbk != null ) )
					{
						logger.logMsg(  5 , _mtdMonitor, 0 , "Generating event " + localCpy[idx] );
						localCbk.generatedEvent( localCpy[idx] );
					}
			}

			//sleep before the next round.
			synchronized( this ) { 
				// Checked under the lock just before the 1000 ms pause between rounds, so no wait
				// starts once stopping is set.
				if( _stopStatus ) break;
				try
				{ wait( 1000 ); } catch(Exception e) {} 
			}
		}
	}
}
