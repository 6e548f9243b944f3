/*
 * Describes one host condition to watch: a host address and whether it should be reported on
 * becoming AVAILABLE or NOT_AVAILABLE.
 */
package com.torreren.bayprocessor.baytalk;

class BTkHostEventDetail {

	public static final int AVAILABLE = 0;
	public static final int NOT_AVAILABLE = 1;

	public int interestedEvent = AVAILABLE;
	public int hostIP = 0;

	/**
	 * Takes a BTkHostEventDetail parameter, so this overload is what BTkHostMonitor's list scans
	 * call; two details match only when both kind and host are equal.
	 */
	public boolean equals( BTkHostEventDetail inevt )
	{
		if( (interestedEvent == inevt.interestedEvent) && (hostIP == inevt.hostIP) )
			return true;
		else return false;
	}

	/**
	 * Inner class holding one probe result, which the monitor sets and then compares with
	 * interestedEvent.
	 */
	public class  BTkHostEvent
	{
		int _status;

		public void setStatus( int instatus ){ _status = instatus; }
		public int status( ){ return _status; }
	}

	public BTkHostEvent getBTkHostEvent()
	{ return new BTkHostEvent(); }

	public String toString()
	{
		if( BTkHostEventDetail.AVAILABLE == interestedEvent  )
			return "IP " + imUtils.ipToStr( hostIP ) +" Evt : AVAILABLE";
		else
			return "IP " + imUtils.ipToStr( hostIP ) +" Evt : NOT_AVAILABLE";
	}
}
