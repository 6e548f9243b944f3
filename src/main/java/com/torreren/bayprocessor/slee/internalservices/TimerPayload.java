/*
 * Holds one programmed timer: the event id and activity to deliver, the expiry date and, for
 * repeating timers, the period and the repetitions still outstanding. Payloads can be linked
 * through nextPayload, while nextPayloadPresent is a separate flag that callers set through
 * setNextPayloadStatus. timerAlive starts true and changes only through setTimerAlive.
 */
package com.torreren.bayprocessor.slee.internalservices;

import java.util.Date;

public class TimerPayload {

	private Object activity;
	private int eventId;
	private int numOfRepetitions;
	private int timePeriod;
	private Date date;
	private int numOfOutstandingRepetitions;
	private boolean nextPayloadPresent;
	private TimerPayload nextPayload;
	private boolean repeatTimer;
	private boolean timerAlive;


	/**
	 * Constructor for repeating timers.
	 */
	public TimerPayload(int eventID_a,Object activity_a,java.util.Date date_a,int timePeriod_a,int numOfRepetitions_a){
		activity = activity_a;
		// The date is copied, so later changes to the caller's Date object do not move this timer.
		date = new Date(date_a.getTime());
		eventId = eventID_a;
		nextPayloadPresent = false;
		numOfRepetitions = numOfRepetitions_a;
		numOfOutstandingRepetitions = numOfRepetitions_a;
		timePeriod = timePeriod_a;
		repeatTimer = true;
		timerAlive = true;
	}

	/**
	 * Constructor for one time events.
	 */
	public TimerPayload(int eventId_a,Object activity_a,java.util.Date date_a){
		activity = activity_a;
		date = new Date(date_a.getTime());
		eventId = eventId_a;
		nextPayloadPresent = false;
		// -1 marks the count and period as unused for a one-time timer.
		numOfRepetitions = -1;
		numOfOutstandingRepetitions = -1;
		timePeriod = -1;
		repeatTimer = false;
		timerAlive = true;
	}

	/**
	 * Compares activity, date, event id, the original repetition count and the period; the
	 * outstanding count, link and alive flag are ignored, so a partly fired timer still matches
	 * the values it was set with.
	 */
	public boolean equals(Object obj){

		TimerPayload tempPayload = (TimerPayload)obj;

		if(activity.equals(tempPayload.activity)==false)
			return false;

		if(date.equals(tempPayload.date)==false)
			return false;

		if(eventId!=tempPayload.eventId)
			return false;

		if(numOfRepetitions!=tempPayload.numOfRepetitions)
			return false;

		if(timePeriod!=tempPayload.timePeriod)
			return false;

		return true;

	}

	public int getEventID(){
		return eventId;
	}

	public Object getActivity(){
		return activity;
	}

	/**
	 * Returns the outstanding count, which starts equal to the constructor's count and changes
	 * only through setNumOfRepetitions.
	 */
	public int getNumOfRepetitions(){
		return numOfOutstandingRepetitions;
	}

	public void setNumOfRepetitions(int nReps){
		numOfOutstandingRepetitions = nReps;
	}

	public int getTimePeriod(){
		return timePeriod;
	}

	Date getDate(){
		return date;
	}

	public boolean isNextPayloadPresent(){
		return nextPayloadPresent;
	}

	public void setNextPayloadStatus(boolean status_a){
		nextPayloadPresent = status_a;
	}

	public void setNextPayload(TimerPayload payload_a){
		nextPayload = payload_a;
	}

	public TimerPayload getNextPayload(){
		return nextPayload;
	}	

	public boolean isRepeatTimer(){
		return  repeatTimer;
	}

	public boolean isTimerAlive(){
		return  timerAlive;
	}


	public void setTimerAlive(boolean status){
		timerAlive = status;
	}

	
}
