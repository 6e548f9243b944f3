package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.SleeException;

/**
 *
 * Interface that must be implemented by the container specific class
 * that implements the TimerService interface in order to accept timer requests 
 * by the containes implementation of the Timer Service.
 */
public interface TimerListener{

	/**
 	 * Method that must be implemented by the cotnainer specific class that implements the TimerListener interface in order
 	 * to fire a timer event to the core container.
 	 *
 	 * @param eventId - Event type of the timer event that must be sent to the core container.
 	 * @param activity - The timer activity object that must be sent as argument for the fired event.
 	 */
	public void fireAsynchronousEvent(int eventId,Object activity)throws SleeException;

}
