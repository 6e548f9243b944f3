package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.SleeException;

import java.util.Date;

/**
 *
 * Interface that describes the timer functionality required by SLEE components.
 */
public interface TimerService {

	/**
	 *
 	 * Used for programming a one time timer with a specified timeout period.
	 * @param eventId Event type id of the timer event
	 * @param activity The activity that the timer should be MAPPED to.
	 * @param timeInMillis The time in milliseconds that represents the timeout period.
	 * @throws SleeException if the timer cannot be set successfully
	 *
	 */
	public void setTimer(int eventId,Object activity,long timeInMillis)throws SleeException;

	/**
	 *
 	 * Used for programming a one time timer with a specified time and date at which the event has to be generated.
	 * @param eventId Event type id of the timer event.
	 * @param activity The activity that the timer should be MAPPED to.
	 * @param date A date object that represents the timeout period.
	 * @throws SleeException if the timer cannot be set successfully.
	 *
	 */
	public void setTimer(int eventId,Object activity,java.util.Date date)throws SleeException;

	/**
	 *
 	 * Used for programming a repeating timer with a specified time and date at which the event has to be generated.
	 * @param eventId Event type id of the timer event.
	 * @param activity The activity that the timer should be MAPPED to.
	 * @param date A date object that represents the timeout period.
	 * @param repeatCount The number of times the timer should repeat.
	 * @param timePeriod The period after which the timer event will repeat and also reported.
	 * @throws SleeException if the timer cannot be set successfully.
	 *
	 */
	public void setTimer(int eventId,Object activity,java.util.Date date,int repeatCount,int timePeriod)throws SleeException;




	/**
	 * Used for canceling previously set timers with specified timer parameters, i.e, all programmed timers with the specified
	 * parameters will get canceled.
	 * @param eventId Event type id of the timer event.
	 * @param activity An activity object of the specified type.
	 * @param date A date object that represents the timeout period.
	 * @throws SleeException if the timer cannot be cancelled successfully.
	 *
	 */

	public void cancelTimer(int eventId,Object activity,java.util.Date date)throws SleeException;

	/**
	 * Used for canceling previously set repeating timers with specified timer parameters, i.e, all programmed timers with the specified
	 * parameters will get canceled.
	 * @param eventId Event type id of the timer event.
	 * @param activity An activity object of the specified type.
	 * @param date A date object that represents to cancel the timers WHICH WERE PREVIOUSLY PROGRAMMED WITH THE SPECIFIED DATE.
	 * @param repeatCount The number of times the timer should repeat.
	 * @param timePeriod The period after which the timer event will repeat and also reported.
	 * @throws SleeException if the timer cannot be cancelled successfully.
	 */
	public void cancelTimer(int eventId, Object activity ,java.util.Date date,int repeatCount,int timePeriod)throws SleeException;
	
}
