package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.ThreadAlreadyRegisteredException;
import com.torreren.bayprocessor.slee.common.ThreadNotRegisteredException;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThreadState;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadMonitor;

import java.util.Date;
import java.util.TreeMap;

/**
This is the elementary timer service which can be initialized to start as a seperate thread.
This class serves as a base class which can be extended to have other services running in the 
same thread. Timers are registered with the timer service by 
setTimer(int,Object,long), setTimer(int,Object,Date), setTimer(int,Object,Date,int,int) etc.
User needs to implement an interface named TimerListener and register it by passing it to
initialize() or by calling setTimerListener(). Setter methods such as setTimer() 
gets called from multiple threads gets funnelled into the internal data structure. The run method of the 
timer service runs in a seperate thread and takes events out of this data structure and delivers them
by invoking methods specified in the interface TimerListener.
*/
public abstract class TimerServiceImpl extends MonitoredThread implements TimerService
{

    /**
     * initialize must be called before the thread starts, because run reads timerMap and
     * timerListener, which are only set there.
     */
    protected TimerServiceImpl(String name)
    {
        super(name, DEFAULT_TIMEOUT_TIME, BaseContext.getTraceService());
    }

	/**
	This method has to be called before the timer service thread is started.
	It initializes the timer service without a ThreadMonitor.
	@param timerListener The instance of the class that implements callbacks on timer expiry.
	*/
    public void initialize(TimerListener timerListener) 
	{
		initialize(timerListener, null);
	}

	/**
	This method has to be called before the timer service thread is started.
	It initializes the timer service with a ThreadMonitor.
	@param timerListener The instance of the class that implements callbacks on timer expiry.
	@param threadMonitor The ThreadMonitor responsible for monitoring the timer thread in this Service
	*/
	public void initialize(TimerListener timerListener, ThreadMonitor threadMonitor) 
	{
		// Each key is an expiry time in milliseconds. The value is the head of a chain of
		// payloads, linked through getNextPayload, that all expire at that time. A fresh map drops
		// any timers left from an earlier run.
		timerMap = new TreeMap();
		// These record which keys run has already fired. removeRepeatTimer uses them to work out
		// where a repeating timer may now be stored.
		lastProcessedTimeout=0;
		maxProcessedTimeout=0;
		setTimerListener(timerListener);
		this.threadMonitor = threadMonitor;
    }

	/**
	This method is used to register the timer listener in the timer service
	@param timerListener The instance of the class that implements callbacks on timer expiry.
	*/
	public void setTimerListener(TimerListener timerListener) 
	{
		this.timerListener = timerListener;
	}

	/**
	This is the elementary service that wakes up every time a timer is registered, 
	finds out who is the next time out, 
	goes to sleep until then and gives call back at expiry. The run method delivers the timer events for entities
	which have registered themselves.
	*/
    public synchronized void run() 
	{
		// run holds this object's monitor throughout and gives it up only inside wait. So
		// setTimer, cancelTimer and stopTimer take effect only while the thread sleeps.
		System.out.println("Starting the timer thread .......");
		try {
			setThreadState(MonitoredThreadState.Idle);
			// A registration failure is only printed, and the timer loop starts anyway.
			if (threadMonitor != null) {
				threadMonitor.registerThread(this);
			}
		} catch(ThreadAlreadyRegisteredException exp) {
			exp.printStackTrace();
		}
		stopTimer = false;
		TimerPayload payload = null;
		TimerPayload tempPayloadReference = null;
	
		try {
	    	while (!stopTimer) {
				// With nothing scheduled, the thread sleeps without a timeout until addEntry's
				// notify. An interrupt that is not a stop request just rechecks the map.
				while(timerMap.size() == 0) 
				{
					setThreadState(MonitoredThreadState.Idle);
					try
					{
				   		wait();
					}
					catch (InterruptedException ie)
					{
						if (stopTimer == true)
						{
							// Returning inside the try still runs the finally block, so the thread
							// is unregistered from the monitor.
							return;
						}
					}
				}
				long firstTimeout = ((Long)timerMap.firstKey()).longValue();
				Date presentDate = new Date();
	    		long presentTime = presentDate.getTime();
				// The wait ends early when addEntry registers an earlier timer, so the loop always
				// re-reads the first key instead of assuming the time has passed.
				if(firstTimeout > presentTime) 
				{
					long timeDifference = firstTimeout - presentTime;
					setThreadState(MonitoredThreadState.Idle);
					try
					{
						wait(timeDifference);
					} 
					catch (InterruptedException ie)
					{
						if (stopTimer == true)
						{
							return;
						}
					}
				} else {
					lastProcessedTimeout = firstTimeout;
					if(firstTimeout > maxProcessedTimeout) 
					{
						maxProcessedTimeout = firstTimeout;
					}
					Long firstTimeoutKey= new Long(firstTimeout);
					// The whole chain for this time is taken out at once. Payloads re-registered
					// under the same time while it fires form a new entry that the next pass picks
					// up.
					payload = (TimerPayload) timerMap.remove(firstTimeoutKey);
					int numOfRepetitions;
					boolean continueFiring=true;
					updateTimeStamp();
					setThreadState(MonitoredThreadState.Running);
					do {
						updateTimeStamp();
						tempPayloadReference = null;
						numOfRepetitions = payload.getNumOfRepetitions();
						try
						{
							// A listener exception is dropped so the rest of the chain still fires
							// and is rescheduled.
							timerListener.fireAsynchronousEvent(payload.getEventID(), payload.getActivity());
						} 
						catch (SleeException e)
						{
						}
						// The next link is saved before addEntry, which clears it and may link the
						// payload into another chain.
						tempPayloadReference = payload.getNextPayload();
						
						// 0 repeats without limit, and 1 means this was the last firing, so the
						// payload is dropped. Example: 3 repetitions fire at start, start+period
						// and start+2*period.
						if(numOfRepetitions == 0 || numOfRepetitions > 1) 
						{
							if(numOfRepetitions != 0)
							{
								payload.setNumOfRepetitions(numOfRepetitions -1);
							}
							payload.setNextPayloadStatus(false);
							payload.setNextPayload(null);
							// The next expiry is counted from the scheduled time, not the present
							// time, so a late thread fires missed repetitions back to back instead
							// of drifting.
							addEntry(firstTimeout + payload.getTimePeriod(), payload);
						} 
						if(tempPayloadReference != null) 
						{
							payload = tempPayloadReference;
						} else {
							continueFiring = false;
						}
					} while (continueFiring);
				} 
	    	}
		}
		finally {
			try {
				if (threadMonitor != null) {
					threadMonitor.unregisterThread(this);
				}
			} 
			catch(ThreadNotRegisteredException exp) {exp.printStackTrace();}
		}
    }

	/**
	Does any cleanups the timer thread wants to do before it dies.
	*/
	private void cleanup() {
	}

	/**
	This method informs the run method to stop the execution and 
	to die by itself. This method can be also used when the timer service
	is asked to hibernate .
	*/
	public synchronized void stopTimer(){
		// Only the first call interrupts. The interrupt wakes run out of wait, where it checks the
		// flag. While run is firing callbacks, this call blocks until run waits again.
		if(!stopTimer)
		{
			stopTimer = true;
			this.interrupt();
		}
		this.cleanup();
	}

	/**
	This method can be used to register a timer with an event id, activity, that timer is
	associated with and the date when the timer has to expire.
	@param eventID The event id of the call back event generated when the time gives up.
	@param activity The activity on which an event would be triggered when the timer expires.
	@param dateValue The date in milliseconds when the timer has to expire 
	@throws SleeException This exception is thrown when this method is called in an incorrect state of TimerService
	*/
	public void setTimer(int eventID, Object activity,long dateValue) throws SleeException
	{
		if(timerServiceState != 1)
		{
			throw new SleeException(new String("Timers can be registered only when the timer service is in running state."), 0);
		}

		// After stopTimer, registration returns quietly instead of throwing.
		if(stopTimer) 
		{
			return;
		}

		Date date = new Date(dateValue); 
		setTimer(eventID,activity,date);
	}
	
	/**
	This method can be used to register a timer with an event id, activity, that timer is
	associated with and the date when the timer has to expire.
	@param eventID The event id of the call back event generated when the time gives up.
	@param activity The activity on which an event would be triggered when the timer expires.
	@param date The date when the timer has to expire 
	@throws SleeException This exception is thrown when this method is called in an incorrect state of TimerService
	*/
	public void setTimer(int eventID, Object activity, Date date) throws SleeException
	{
		if(timerServiceState != 1)
		{
			throw new SleeException(new String("Timers can be registered only when the timer service is in running state."), 0);
		}

		if(stopTimer) 
		{
			return;
		}

		TimerPayload payload = new TimerPayload(eventID,activity,date);
		addEntry(date.getTime(), payload);
	}

	/**
	This method can be used  to register a timer with an event id, activity, that timer is
	associated, first expiry date, time period and the number of repetitions
	@param eventID The event id of the call back event generated when the time gives up.
	@param activity The activity on which an event would be triggered when the timer expires.
	@param date The first date when the timer has to expire 
	@param timePeriod The time period after which the timer has to expire again and again
	@param numOfRepetitions The number of times the timer should expire starting from first time
	@throws SleeException This exception is thrown when this method is called in an incorrect state of TimerService
	*/
	public void setTimer(int eventID, Object activity, Date date, int timePeriod, int numOfRepetitions) throws SleeException
	{
		if(timerServiceState != 1)
		{
			throw new SleeException(new String("Timers can be registered only when the timer service is in running state."), 0);
		}

		if(stopTimer) 
		{
			return;
		}

		// Negative values are ignored silently, and so is period 0 with 0 repetitions, which would
		// fire without limit at one instant. Period 0 with N repetitions fires N times in a row.
		if(timePeriod >= 0 && numOfRepetitions >= 0 && !(timePeriod == 0 && numOfRepetitions == 0))
		{
			TimerPayload payload = new TimerPayload(eventID,activity,date,timePeriod,numOfRepetitions);
			addEntry(date.getTime(), payload);
		}
	}

	/**
	This method can be used to cancel a timer that is registered with an event id, activity, that timer is
	associated with and the date when the timer has to expire.
	@param eventID The event id of the call back event generated when the time gives up.
	@param activity The activity on which an event would be triggered when the timer expires.
	@param date The date when the timer has to expire 
	@throws SleeException This exception is thrown when this method is called in an incorrect state of TimerService
	*/
	public void cancelTimer(int eventID, Object activity, Date date) throws SleeException
	{
		if(timerServiceState != 1)
		{
			throw new SleeException(new String("Registered timers can only be canceled when the timer service is in RUNNING state."), 0);
		}

		if(stopTimer) 
		{
			return;
		} 
	
		// This payload only serves to match stored ones with equals, so the arguments must equal
		// those given to setTimer.
		TimerPayload payload = new TimerPayload(eventID,activity,date);
		removeEntry(date.getTime(), payload);
	}

	/**
	This method can be used to cancel a timer which is repeating. One has to go in vain when that timer 
	has expired for the last time.
	@param eventID The event id of the call back event generated when the time gives up.
	@param activity The activity on which an event would be triggered when the timer expires.
	@param date The date when the timer has to expire 
	@param timePeriod The time period after which the timer expires again and again
	@param numOfRepetitions The number of times the timer should expire starting from first time
	@throws SleeException This exception is thrown when this method is called in an incorrect state of TimerService
	*/

	public void cancelTimer(int eventID, Object activity, Date date, int timePeriod, int numOfRepetitions) throws SleeException
	{
		if(timerServiceState != 1)
		{
			throw new SleeException(new String("Registered timers can only be canceled when the timer service is in RUNNING state."), 0);
		}

		if(stopTimer) 
		{
			return;
		}

		if(timePeriod >= 0 && numOfRepetitions >= 0)
		{
			TimerPayload payload = new TimerPayload(eventID,activity,date,timePeriod,numOfRepetitions);
			// A repeating timer moves to a new key after each firing, so a plain removeEntry at
			// its start date could miss it.
			removeRepeatTimer(date.getTime(), payload);
		}
	}

	/**
	This internal method is used to add the timer payload into the data structure under 
	a specified time.
	@param timeValue The time in milliseconds under which the payload id to be entered into the 
			timer data structure
	@param payload The new timer's payload which should be entered into the datastructure
	*/
	private synchronized void addEntry(long timeValue, TimerPayload payload)
	{
		Long timeKey = new Long(timeValue);
		Object oldPayload = timerMap.get(timeKey);
		if(oldPayload != null) 
		{
			// Payloads with the same time are chained with the newest at the head.
			payload.setNextPayloadStatus(true);
			payload.setNextPayload((TimerPayload)oldPayload);
		}
		timerMap.put(timeKey,payload);
		// Only a new earliest timer shortens run's sleep; later ones are found when run wakes. run
		// is the only code here that waits.
		if(((Long)timerMap.firstKey()).longValue() == timeValue)
		{
			notify();
		}
	}

	/**
	This internal method is used to remove an existing timer which was entered into the data 
	structure.
	@param timeValue The time in milliseconds under which the payload is stored in the 
			timer data structure
	@param timerPayload The payload to be removed
	@return boolean Returns true if the entry is removed from the timer data structure.
	*/
	private synchronized boolean removeEntry(long timeValue, TimerPayload timerPayload)
	{
		boolean returnResult = false;
		Long timeKey = new Long(timeValue);
		Object existingPayload = timerMap.get(timeKey);
		TimerPayload newPayload = null;
		TimerPayload previousPayload = null;
		if(existingPayload != null) 
		{
			TimerPayload payloadIterate = (TimerPayload)existingPayload;
			boolean continueSearching = true;
			do 
			{
				// Every payload equal to the given one is dropped, not only the first. The rest
				// are relinked in their old order.
				boolean foundMatchingPayload = payloadIterate.equals(timerPayload);
				if(!foundMatchingPayload)
				{
					if(newPayload == null)
					{
						newPayload = payloadIterate;
					}
					if(previousPayload != null) 
					{
						previousPayload.setNextPayloadStatus(true);
						previousPayload.setNextPayload(payloadIterate);
					}
				} else {
					returnResult = true;
				} 
				if(payloadIterate.isNextPayloadPresent()) 
				{
					if(!foundMatchingPayload)
					{
						previousPayload = payloadIterate;
					}
					// The next link is read before the previous node's link is cleared below. The
					// link is set again when the next non-matching payload is found.
					payloadIterate = payloadIterate.getNextPayload();
					if(!foundMatchingPayload)
					{
						previousPayload.setNextPayloadStatus(false);
						previousPayload.setNextPayload(null);	
					}
				} else {
					continueSearching = false;
				}	
			} while(continueSearching);
			// If every payload matched, the key is removed so run never meets an empty chain.
			if(newPayload == null)
			{
				timerMap.remove(timeKey);
			} else {
				timerMap.put(timeKey,newPayload);
			}
		} 
		return returnResult;
	}

	/**
	This internal method is used to remove an existing repeating timer which was entered into the data 
	structure. The timer is searched at every time it could still be registered under.
	@param timeValue The time in milliseconds of the first expiry of the timer
	@param timerPayload The payload to be removed
	@return boolean Returns true if the entry is removed from the timer data structure.
	*/
	private synchronized boolean removeRepeatTimer(long timeValue, TimerPayload timerPayload)
	{
		boolean returnResult = false;
		long payloadStartingTime = timerPayload.getDate().getTime();
		Long timeKey = new Long(payloadStartingTime);
		int payloadTimePeriod = timerPayload.getTimePeriod();
		long firstPossibleTimeout = payloadStartingTime;
		// A start after the largest fired key means the timer has not fired yet, so it can only be
		// under its start time.
		if(payloadStartingTime > maxProcessedTimeout)
		{
			return removeEntry(payloadStartingTime,timerPayload);	
		} else {
			returnResult = removeEntry(payloadStartingTime, timerPayload);
			if(returnResult)
			{
				return returnResult;
			}
		}
		// With period 0 every repetition reuses the start key, which was already searched.
		if(payloadTimePeriod == 0)
		{
			return returnResult;
		}
		if(lastProcessedTimeout > payloadStartingTime)
		{
			// Integer division always leaves nIntervals*period <= the difference, so this gives
			// the first occurrence strictly after lastProcessedTimeout. Example: start 1000,
			// period 300, lastProcessedTimeout 1700 gives 700/300 = 2, then 3, so the first
			// candidate is 1900.
			long nIntervals =((lastProcessedTimeout - payloadStartingTime)/payloadTimePeriod);
			if((nIntervals * payloadTimePeriod) <= (lastProcessedTimeout - payloadStartingTime))
			{
				nIntervals++;
			} 
			firstPossibleTimeout = payloadStartingTime + (nIntervals * payloadTimePeriod);
		}		
		// Same bound past maxProcessedTimeout. Continuing the example with maxProcessedTimeout
		// 2500: 1500/300 = 5, then 6, so the last candidate is 2800 and the candidates are 1900,
		// 2200, 2500 and 2800.
		long nIntervals =((maxProcessedTimeout - payloadStartingTime)/payloadTimePeriod);
		if((nIntervals * payloadTimePeriod) <= (maxProcessedTimeout - payloadStartingTime))
		{
			nIntervals++;
		} 
		long lastPossibleTimeout = payloadStartingTime + (nIntervals *payloadTimePeriod);
		long candidateTimeout = firstPossibleTimeout;
		// At least one candidate is always probed, and probing stops at the first successful
		// removal.
		do 
		{
			returnResult = removeEntry(candidateTimeout, timerPayload);
			candidateTimeout = candidateTimeout + payloadTimePeriod;
		} while(!returnResult && candidateTimeout <= lastPossibleTimeout);
		return returnResult;
	}

	private ThreadMonitor threadMonitor = null;
	private static final int DEFAULT_TIMEOUT_TIME = 20;
	private TreeMap timerMap;
	private TimerListener timerListener;
	private boolean stopTimer;
	private long maxProcessedTimeout;
	private long lastProcessedTimeout;
	/**
	 * Registration and cancellation throw unless this is 1; nothing in this class assigns it.
	 */
	protected int timerServiceState;
}
