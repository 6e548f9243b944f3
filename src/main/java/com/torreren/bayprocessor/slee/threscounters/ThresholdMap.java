/*
 * Keeps a fixed-capacity array of Threshold slots, where null marks a free slot and lookups scan
 * the array comparing each occupied slot's mstrOid. addThreshold places a threshold and has
 * processThresholdTimers start its scan and mode timers through ThresholdMgr. When a timer fires,
 * handleTimeout finds the slot again and dispatches to handleScanTimeout or handleModeTimeout,
 * which run the threshold's own handler and re-arm the timer while it stays enabled. The value
 * accessors delegate to the matching Threshold and use 3 as their failure code; only the add,
 * reconfigure and timeout methods are synchronized.
 */
package com.torreren.bayprocessor.slee.threscounters;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

public class ThresholdMap
{
	/**
	 * Taken from BaseContext once per instance; every trace call below is guarded by
	 * TraceServiceImpl.getCurrentLevel(), so message strings are only built when that level is 0
	 * or lower (1 or lower for the capacity-full message).
	 */
	private TraceService mTraceService = BaseContext.getTraceService();

	/**
	 * Timer-type codes: passed to startTimer and restartTimer, carried back in
	 * ThresholdTimerData.miTimerType, and compared in handleTimeout to pick the scan or mode
	 * handler; any other value makes handleTimeout return 0.
	 */
	public static final int SCAN_TIMER = 1;
	public static final int MODE_TIMER = 2;

	/*
	 * mThresholdList is a list of the thresholds managed by threshold handler
	 */
	public Threshold  mThresholdList[];
	/**
	 * Capacity set by the constructor; every scan in this class is bounded by this field rather
	 * than the array length, so the two must stay equal.
	 */
	public int miMaxThresholds;

	/**
	 * A negative aiMaxThresholds makes the array allocation throw NegativeArraySizeException; zero
	 * gives a map on which addThreshold always returns -1.
	 */
	public ThresholdMap ( int aiMaxThresholds )
	{
		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " ThresholdMap() : ", " Entering");
		}

		miMaxThresholds = aiMaxThresholds;

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " ThresholdMap() : ", " Total Thresholds : " + miMaxThresholds);
		}

		mThresholdList = new Threshold [ miMaxThresholds ];
		// Every slot starts as null, which the add path treats as free and every lookup skips.
		for ( int liCount = 0; liCount < miMaxThresholds; liCount++ )
		{
			mThresholdList[ liCount ] = null;
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " ThresholdMap() : ", " Exiting");
		}
	}

	/**
	 * Returns the slot index used, or -1 for a null threshold or a full map. Example with capacity
	 * 2 holding oids a and b: adding another a replaces slot 0 and returns 0, while adding c finds
	 * no null slot and returns -1.
	 */
	public synchronized int addThreshold ( Threshold aThreshold )
	{
		int liRetVal = 0, liCount = 0, liIndex = -1;
		
		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " addThreshold() : ", " Entering");

		}
		

		if ( aThreshold == null )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " addThreshold() : ", "The Threshold to be added is NULL.");
			}
			return -1;
		}

		// An oid already present is replaced in place instead of taking a new slot, so adding
		// never creates a second slot for one oid; the new object gets its timers started, and a
		// timer still pending for the replaced object is later dropped by handleTimeout's identity
		// check.
		if ( (liIndex = getThresholdIndex ( aThreshold.mstrOid )) != -1 )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " addThreshold() : ", "Threshold is being overwritten at Index : " + liIndex );
			}

			mThresholdList[ liIndex ] = aThreshold;
			processThresholdTimers ( aThreshold );
			return liIndex;
		}

		// First-fit: the lowest-numbered null slot is taken and its index is stored in the
		// threshold's miIndex before its timers start.
		for ( liCount = 0; liCount < miMaxThresholds; liCount++ )
		{
			if ( mThresholdList[ liCount ] == null )
			{
				if ( TraceServiceImpl.getCurrentLevel() <= 0 )
				{
				  mTraceService.trace(0, -1, "ThresholdMap.java", " addThreshold() : ", "Threshold is being added at Index : " + liCount);
				}

				mThresholdList[ liCount ] = aThreshold;
				aThreshold.miIndex = liCount;
				processThresholdTimers ( aThreshold );
				return liCount;
			}
		}

		// Reached only when the loop ran to the end without finding a free slot, so liCount equals
		// miMaxThresholds here and the result is -1.
		if ( liCount == miMaxThresholds )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 1 )
			{
			  mTraceService.trace(1, -1, "ThresholdMap.java", " addThreshold() : ", "MAXIMUM THRESHOLD COUNTERS ALREADY PROVISIONED" );
			}
			liRetVal = -1;
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " addThreshold() : ", " Exiting");
		}
		
		return liRetVal;
	}

	/*
	 * The reconfigThreshold() function should be called when the
	 * priority of a ThresholdCounter is reconfigured. It updates the
	 * priority of the threshold with the given id.
	 */
	public synchronized int reconfigThreshold ( String astrId, int aiPriority )
	{
		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " reconfigThreshold() : ", " Entering");
		}

		// Matches on mstrId, not the mstrOid used by every other lookup here. An empty id returns
		// 0 without searching; a null id throws NullPointerException from length().
		if ( astrId.length() == 0 )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(5, 0, "ThresholdMap.java", " reconfigThreshold() : ", "The Threshold to be added is NULL.");
			}
			return 0;
		}

		// Only the first slot with that id is updated, and the method returns 1 whether or not any
		// slot matched.
		for ( int liCount = 0; liCount < miMaxThresholds; liCount++ )
		{
			if ( mThresholdList[ liCount ] != null &&
				 mThresholdList[ liCount ].mstrId.compareTo ( astrId ) == 0 )
			{
				mThresholdList[ liCount ].miPriority = aiPriority;
				break;
			}
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " reconfigThreshold() : ", " Exiting");
		}
		
		return 1;
	}

	/**
	 * Returns 1 when a slot with the timer's oid was found, even if nothing was dispatched, and 0
	 * when no slot matches or the timer type is neither SCAN_TIMER nor MODE_TIMER.
	 */
	public synchronized int handleTimeout ( ThresholdTimerData aThresholdTimerData )
	{
		int liCount = 0;

		for ( liCount = 0; liCount < miMaxThresholds; liCount++ )
		{
			if ( mThresholdList[ liCount ] == null ||
				 aThresholdTimerData.mThreshold.mstrOid.compareTo ( mThresholdList[ liCount ].mstrOid ) != 0 )
			{
				continue;
			}

			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " handleTimeout() : ", " Threshold counter OID received in Timeout data : " + aThresholdTimerData.mThreshold.mstrOid );
			}

			// Identity, not just oid, must match: if addThreshold has since replaced the slot with
			// a new object of the same oid, a timer started for the old object falls through to
			// the break, is neither handled nor restarted, and the method still returns 1.
			if ( aThresholdTimerData.mThreshold == mThresholdList[ liCount ] )
			{
				if ( aThresholdTimerData.miTimerType == SCAN_TIMER )
				{
					if ( TraceServiceImpl.getCurrentLevel() <= 0 )
					{
					  mTraceService.trace(0, -1, "ThresholdMap.java", " handleTimeout() : ", " Scan Timeout data received :  TimerType(" + aThresholdTimerData.miTimerType + ") Timer ID(" + aThresholdTimerData.miScanTimerId + ") Time since 1970" + "(" + aThresholdTimerData.mDateScanTimer + ")");
					}

					handleScanTimeout ( liCount );
				}
				else if ( aThresholdTimerData.miTimerType == MODE_TIMER )
				{
					if ( TraceServiceImpl.getCurrentLevel() <= 0 )
					{
					  mTraceService.trace(0, -1, "ThresholdMap.java", " handleTimeout() : ", " Mode Timeout data received :  TimerType(" + aThresholdTimerData.miTimerType + ") Timer ID(" + aThresholdTimerData.miModeTimerId + ") Time since 1970" + "(" + aThresholdTimerData.mDateModeTimer + ")");
					}

					handleModeTimeout ( liCount );
				}
				else
				{
					if ( TraceServiceImpl.getCurrentLevel() <= 0 )
					{
					  mTraceService.trace(0, -1, "ThresholdMap.java", " handleTimeout() : ", " Invalid Timer Type received in Timeout Data");
					}
					return 0;
				}
			}

			// Stops at the first oid match, so liCount stays below miMaxThresholds and the
			// not-found check below is skipped.
			break;
		}

		// True only when the loop went through every slot without an oid match.
		if ( liCount == miMaxThresholds )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " handleTimeout() : ", " Threshold counter not found for the reported timeout.");
			}
			return 0;
		}

		return 1;
	}

	/**
	 * Runs the threshold's own scan handling and returns its result; an index at or above capacity
	 * returns 0, while a negative index or a null slot throws from the array access or the call.
	 */
	public synchronized int handleScanTimeout ( int aiIndex )
	{
		int liRetVal = 0;

		if ( aiIndex >=miMaxThresholds )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " handleScanTimeout() : ", "The index " + aiIndex + " is more than allowed size " + miMaxThresholds);
			}
			return 0;
		}

		liRetVal = mThresholdList[ aiIndex ].handleScanTimeout ( );

		// Because this check follows the handler call, the enabled flag and scan interval are read
		// as they stand after the handler has run. The timer is re-armed only when ThresholdMgr
		// has a worker thread and miEnabled is positive; otherwise this call leaves the scan timer
		// stopped.
		if ( ThresholdMgr.getInstance().mThresWorkerThread != null )
		{
			if ( mThresholdList[ aiIndex ].miEnabled > 0 )
			{
				ThresholdMgr.mThresWorkerThread.mThresholdTimer.restartTimer
					( mThresholdList[ aiIndex ], mThresholdList[ aiIndex ].miScanInterval, SCAN_TIMER );
			}
			else
			{
				if ( TraceServiceImpl.getCurrentLevel() <= 0 )
				{
				  mTraceService.trace(0, -1, "ThresholdMap.java", " handleScanTimeout() : ", " Threshold has been DISABLED");
				}
			}
		}
		return liRetVal;
	}

	/**
	 * Mirrors handleScanTimeout for the mode timer: runs the threshold's mode handling, then
	 * re-arms with miModeInterval and MODE_TIMER under the same worker-thread and enabled
	 * conditions.
	 */
	public synchronized int handleModeTimeout ( int aiIndex )
	{
		int liRetVal = 0;

		if ( aiIndex >=miMaxThresholds )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " handleModeTimeout() : ", "The index" + aiIndex + " is more than allowed size " + miMaxThresholds);
			}

			return 0;
		}

		liRetVal = mThresholdList[ aiIndex ].handleModeTimeout ( );

		if ( ThresholdMgr.getInstance().mThresWorkerThread != null )
		{
			if ( mThresholdList[ aiIndex ].miEnabled > 0 )
			{
				ThresholdMgr.mThresWorkerThread.mThresholdTimer.restartTimer
					( mThresholdList[ aiIndex ], mThresholdList[ aiIndex ].miModeInterval, MODE_TIMER );
			}
			else
			{
				if ( TraceServiceImpl.getCurrentLevel() <= 0 )
				{
				  mTraceService.trace(0, -1, "ThresholdMap.java", " handleModeTimeout() : ", " Threshold has been DISABLED");
				}
			}
		}

		return liRetVal;
	}

	/**
	 * Returns the index of the first occupied slot whose mstrOid equals astrOid, or -1. Not
	 * synchronized itself; addThreshold calls it while holding this object's lock. A null astrOid
	 * throws NullPointerException from compareTo once any slot is occupied.
	 */
	public int getThresholdIndex ( String  astrOid )
	{
		int liIndex = -1;

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " getThresholdIndex() : ", " Entering");
		}
		

		for ( int liCount = 0; liCount < miMaxThresholds; liCount++ )
		{
			if ( mThresholdList[ liCount ] != null &&
				 mThresholdList[ liCount ].mstrOid.compareTo ( astrOid ) == 0 )
			{
				liIndex = liCount;
				if ( TraceServiceImpl.getCurrentLevel() <= 0 )
				{
				  mTraceService.trace(0, -1, "ThresholdMap.java", " getThresholdIndex() : ", " Exiting");
				}
				
				return liIndex;
			}
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " getThresholdIndex() : ", " Exiting");
		}

		return liIndex;
	}

	/**
	 * Returns the matching threshold's getValue(), 3 for a null or empty oid, and 0 when no slot
	 * matches.
	 */
	public long getThresholdValue ( String  astrOid )
	{
		long llValue = 0;
		int liRetVal = 3;

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " getThresholdValue(String, long) : ", " Entering");
		}

		if ( astrOid == null || astrOid.length() == 0 )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(5, -1, "ThresholdMap.java", " getThresholdValue(String, long) : ", "The Threshold value to be retrieved is NULL.");
			}
			return 3L;
		}

		for ( int liCount = 0; liCount < miMaxThresholds; liCount++ )
		{
			if ( mThresholdList[ liCount ] != null &&
				 mThresholdList[ liCount ].mstrOid.compareTo ( astrOid ) == 0 )
					{
						llValue = mThresholdList[ liCount ].getValue ( );
						if ( TraceServiceImpl.getCurrentLevel() <= 0 )
						{
						  mTraceService.trace(0, -1, "ThresholdMap.java", " getThresholdValue(String, long) : ", " Exiting");
						}
						return llValue;
					}
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(5, 0, "ThresholdMap.java", " getThresholdValue(String, long) : ", "failed to get the value for " + astrOid + " Exiting");
		}
		return llValue;
	}

	/**
	 * Reads the slot directly with no search: an index at or above capacity returns 3, and a
	 * negative index or a null slot throws instead of returning a code.
	 */
	public long getThresholdValue ( int aiIndex )
	{
		long llValue = 0;

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " getThresholdValue(int, long) : ", " Entering");
		}
		

		if ( aiIndex >=miMaxThresholds )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " getThresholdValue(int, long) : ", " The index " + aiIndex + " is more than allowed size. Exiting." + miMaxThresholds);
			}

			return 3L;
		}

		llValue = mThresholdList[ aiIndex ].getValue ( );

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " getThresholdValue(int, long) : ", " Exiting");
		}
		

		return llValue;
	}

	/**
	 * Returns setValue's result for the first slot with this oid, or 3 for a null or empty oid or
	 * when no slot matches.
	 */
	public int setThresholdValue ( String  astrOid, long alValue )
	{
		int liRetVal = 3;

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " setThresholdValue(String, long) : ", " Entering");
		}
		

		if ( astrOid == null || astrOid.length() == 0 )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(5, -1, "ThresholdMap.java", " setThresholdValue(String, long) : ", "The Threshold to be set is NULL.");
			}
			return 3;
		}

		for ( int liCount = 0; liCount < miMaxThresholds; liCount++ )
		{
			if ( mThresholdList[ liCount ] != null &&
				 mThresholdList[ liCount ].mstrOid.compareTo ( astrOid ) == 0 )
					{
						liRetVal = mThresholdList[ liCount ].setValue ( alValue );
						if ( TraceServiceImpl.getCurrentLevel() <= 0 )
						{
						  mTraceService.trace(0, -1, "ThresholdMap.java", " setThresholdValue(String, long) : ", " Exiting");
						}
						

						return liRetVal;
					}
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(5, 0, "ThresholdMap.java", " setThresholdValue(String, long) : ", "failed to set the value for " + astrOid + " Exiting.");
		}
		return 3;
	}

	/**
	 * An index at or above capacity returns 3; otherwise setValue's result is returned unchanged
	 * in both branches below, and the comparison with 3 only picks the exit trace or the failure
	 * trace.
	 */
	public int setThresholdValue ( int aiIndex, long alValue )
	{
		int liRetVal = 3;

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " setThresholdValue(int, long) : ", " Entering");
		}
		

		if ( aiIndex >= miMaxThresholds )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " setThresholdValue(int, long) : ", " The index " + aiIndex + " is more than allowed size " + miMaxThresholds + " Exiting.");
			}
			return 3;
		}

		liRetVal = mThresholdList[ aiIndex ].setValue ( alValue );

		if ( liRetVal != 3 )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " setThresholdValue(int, long) : ", " Exiting");
			}
			return liRetVal;
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(5, 0, "ThresholdMap.java", " setThresholdValue(int, long) : ", "failed to get the value for " + aiIndex + " Exiting.");
		}
		return 3;
	}

	/**
	 * Same search and return codes as setThresholdValue(String, long), delegating to
	 * incrementValue.
	 */
	public int incrementThresholdValue ( String  astrOid, long alValue )
	{
		int liRetVal = 3;

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " incrementThresholdValue(String, long) : ", " Entering");
		}
		

		if ( astrOid == null || astrOid.length() == 0 )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(5, -1, "ThresholdMap.java", " incrementThresholdValue(String, long) : ", "The Threshold to be incremented is NULL.");
			}
			return 3;
		}

		for ( int liCount = 0; liCount < miMaxThresholds; liCount++ )
		{
			if ( mThresholdList[ liCount ] != null &&
				 mThresholdList[ liCount ].mstrOid.compareTo ( astrOid ) == 0 )
					{
						liRetVal = mThresholdList[ liCount ].incrementValue ( alValue );
						if ( TraceServiceImpl.getCurrentLevel() <= 0 )
						{
						  mTraceService.trace(0, -1, "ThresholdMap.java", " incrementThresholdValue(String, long) : ", " Exiting");
						}
						return liRetVal;
					}
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(5, 0, "ThresholdMap.java", " incrementThresholdValue(String, long) : ", "failed to get the value for " + astrOid + "Exiting.");
		}
		return 3;
	}

	/**
	 * Index form: 3 for an index at or above capacity, otherwise incrementValue's result, with a
	 * result of 3 only changing which trace is written.
	 */
	public int incrementThresholdValue ( int aiIndex, long alValue )
	{
		int liRetVal = 3;

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " incrementThresholdValue(int, long) : ", " Entering");
		}
		

		if ( aiIndex >= miMaxThresholds )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " incrementThresholdValue(int, long) : ", " The index " + aiIndex + " is more than allowed size " + miMaxThresholds + " Exiting.");
			}
			return 3;
		}

		liRetVal = mThresholdList[ aiIndex ].incrementValue ( alValue );

		if ( liRetVal != 3 )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " incrementThresholdValue(int, long) : ", " Exiting");
			}
			return liRetVal;
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(5, 0, "ThresholdMap.java", " incrementThresholdValue(int, long) : ", "failed to get the value for " + aiIndex + " Exiting.");
		}
		return 3;
	}

	/**
	 * Same search and return codes as setThresholdValue(String, long), delegating to
	 * decrementValue.
	 */
	public int decrementThresholdValue ( String  astrOid, long alValue )
	{
		int liRetVal = 3;

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " decrementThresholdValue(String, long) : ", " Entering");
		}
		

		if ( astrOid == null || astrOid.length() == 0 )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(5, -1, "ThresholdMap.java", " decrementThresholdValue(String, long) : ", "The Threshold to be decremented is NULL.");
			}
			return 3;
		}

		for ( int liCount = 0; liCount < miMaxThresholds; liCount++ )
		{
			if ( mThresholdList[ liCount ] != null &&
				 mThresholdList[ liCount ].mstrOid.compareTo ( astrOid ) == 0 )
					{
						liRetVal = mThresholdList[ liCount ].decrementValue ( alValue );
						if ( TraceServiceImpl.getCurrentLevel() <= 0 )
						{
						  mTraceService.trace(0, -1, "ThresholdMap.java", " decrementThresholdValue(String, long) : ", " Exiting");
						}
						return liRetVal;
					}
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(5, 0, "ThresholdMap.java", " decrementThresholdValue(String, long) : ", "failed to get the value for " + astrOid  );
		}
		return 3;
	}

	/**
	 * Index form: 3 for an index at or above capacity, otherwise decrementValue's result, with a
	 * result of 3 only changing which trace is written.
	 */
	public int decrementThresholdValue ( int aiIndex, long alValue )
	{
		int liRetVal = 3;

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " decrementThresholdValue(int, long) : ", " Entering");
		}
		

		if ( aiIndex >= miMaxThresholds )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " decrementThresholdValue(int, long) : ", " The index " + aiIndex + " is more than allowed size " + miMaxThresholds + " Exiting." );
			}
			return 3;
		}

		liRetVal = mThresholdList[ aiIndex ].decrementValue ( alValue );

		if ( liRetVal != 3 )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 )
			{
			  mTraceService.trace(0, -1, "ThresholdMap.java", " decrementThresholdValue(int, long) : ", " Exiting");
			}
			return liRetVal;
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(5, 0, "ThresholdMap.java", " decrementThresholdValue(int, long) : ", "failed to get the value for " + aiIndex + " Exiting." );
		}
		return 3;
	}

	/**
	 * Starts the scan and mode timers through ThresholdMgr.startTimer, each only when its interval
	 * is positive, so an interval of 0 leaves that timer off; a null threshold starts nothing.
	 * Always returns 1. After this first start, the timeout handlers keep the timers going with
	 * restartTimer.
	 */
	public int processThresholdTimers ( Threshold aThreshold )
	{
		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " processThresholdTimers() : ", " Entering");
		}
		

		if  ( aThreshold != null )
		{
			if ( aThreshold.miScanInterval > 0 )
			{
				ThresholdMgr.getInstance().startTimer ( aThreshold, aThreshold.miScanInterval, SCAN_TIMER );
			}

			if ( aThreshold.miModeInterval > 0 )
			{
				ThresholdMgr.getInstance().startTimer ( aThreshold, aThreshold.miModeInterval, MODE_TIMER );
			}
		}

		if ( TraceServiceImpl.getCurrentLevel() <= 0 )
		{
		  mTraceService.trace(0, -1, "ThresholdMap.java", " processThresholdTimers() : ", " Exiting");
		}
		

		return 1;
	}

}
