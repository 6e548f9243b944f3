package com.torreren.bayprocessor.slee.threscounters;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.emsagent.EmsAgent;
import com.torreren.emsliteagent.EmsLiteAgent;

/**
 * Threshold represents a threshold counter monitored in the system.
 * Each threshold must have a unique well-known Identifier.
 * Each prticular Threshold type instance has an associated value to indicate 
 * number of occurances of that type
 * The threshold checking is performed at the arrival of the value
 */
public class Threshold {


	// Threshold property attributes
	public String mstrId;
	public String mstrOid;
	/**
	 * Type 0 is absolute, 1 is time difference, 2 is percent of the associated counter, and 3 is
	 * difference percent.
	 */
	public int miThresholdType;
	/**
	 * Mode 0 resets the value on mode timeout and mode 1 subtracts miLeak. Other modes leave it
	 * unchanged.
	 */
	public int miThresholdMode;
	private long mlValue;
	public int miLeak;
	public int miLowThreshold;
	public int miHighThreshold;
	public String mstrAssociatedOid;
	public int miThresholdAction;
	public String mstrEntityType;
	public String mstrEntityID;
	public int miTimeDiff;
	public int miScanInterval;
	public int miModeInterval;
	public int miPriority;
	public int miEnabled;
	public boolean mbDefered;
	public int miSubsystem;
	private int miAffectedSubsystem;

	
	// The Traceservice
	private TraceService mTraceService = BaseContext.getTraceService();

	// Internal attributes
	private boolean mbHighThreshReached;
	private int miValues;
	private int miCurrentValueIndex;
	/**
	 * Ring buffers are null unless the type is 1 or 3.
	 */
	private long[] malSelfValue;
	private long[] malAssocValue;
	protected    int miIndex; // Index of the counter in the thresholds Table

	// Constants
	public static final int THRES_OK = 1;
	public static final int THRES_FAIL = 0;
	
	// The alarm Id associated
	public int miAlarmId;

	// Associated OID's index in thresholds tables
	private int miAssociatedIndex;

	// EMS/Manager Related specific data

	// The Threshold timer data
	public ThresholdTimerData mThresholdTimerData = new ThresholdTimerData();

	// Alarm Message describing this rate limiting condition
	public String mstrAlarmMsg;

	// Alarm Failure Location value
	public String mstrFailureLocation;

	// Alarm Failure Direction value
	public String mstrFailureDirection;

	// Alarm supporting text
	public String mstrReportText;

	// EMS Related attributes
	private EmsAgent managerAgent;
	private EmsLiteAgent emsliteAgent;
	
	private String mstrEffectOnService;

	private String mstrTimeDiff;
	/**
	 * A threshold is identified by its unique Oid, has a type and mode
	 * associated. Threshold values are provided along with the periodic
	 * leak value (to decrement the threshold counter value)
	 * Each threshold instance is associated with a specific alarm condition
	 * If a threshold value exceeds an action should be taken by the system
	 */
	public Threshold(String astrId, int aiThresholdType, int aiThresholdMode, 
					 int aiLeak, int aiLowThreshold, int aiHighThreshold,
					 String astrOid, String astrAssocOid, int aiThresholdAction,
					 String astrAlarmMsg, int aiTimeDiff, String astrEntityType, 
					 String astrEntityID, int aiScanInterval, int aiModeInterval,
					 boolean abDeferedProceessing, int aiEnabled, String astrEffectOnService,
					 String astrFailureLocation, String astrFailureDirection) {

		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " Threshold() : ", " Entering");
		}
		
		this.mstrId = astrId;
		this.mlValue = 0; //Default to zero
		this.miThresholdType = aiThresholdType;
		this.miThresholdMode = aiThresholdMode;
		this.miThresholdAction = aiThresholdAction;
		this.miLeak = aiLeak;
		this.miLowThreshold = aiLowThreshold;
		this.miHighThreshold = aiHighThreshold;

		// Inconsistent limits are only traced; construction continues with the values as given.
		if (miLowThreshold >= miHighThreshold) {
			if (TraceServiceImpl.getCurrentLevel() <= 5) {
				mTraceService.trace(5, 0, "Threshold.java", " Threshold() : "
									, " LowThreshold : "+miLowThreshold
									+ " HighThreshold : "+miHighThreshold
									+" LowThreshold value is >= HighThreshold value.");
			}
		}
		
		this.mstrAlarmMsg = astrAlarmMsg;
		this.mstrOid = astrOid;
		this.mstrAssociatedOid = astrAssocOid;
		this.mstrEntityType = astrEntityType;
		this.mstrEntityID = astrEntityID;
		this.miTimeDiff = aiTimeDiff;
		this.miScanInterval = aiScanInterval;
		this.miModeInterval = aiModeInterval;
		this.mbDefered = abDeferedProceessing;
		this.mbHighThreshReached = false;
		this.miEnabled = aiEnabled;
		// The enabled flag is also used as the priority, and checkThreshold treats a priority of
		// zero or less as disabled. Passing aiEnabled <= 0 therefore turns off every check for
		// this threshold.
		this.miPriority = miEnabled;
		this.mstrEffectOnService = astrEffectOnService;
		this.mstrFailureLocation = astrFailureLocation;
		this.mstrFailureDirection = astrFailureDirection;
		miIndex = 0;
		this.miAssociatedIndex = -1;
		
		// A missing or non-numeric subsystem ID makes parseInt throw, and the threshold is not
		// constructed.
		String lstrSubsystem = ThresholdMgr.getInstance().mConfigRepository.getValue(ParameterName.SUBSYSTEM_ID);
		miSubsystem = Integer.parseInt(lstrSubsystem);
		if (TraceServiceImpl.getCurrentLevel() <= 1) {
			mTraceService.trace(1, -1, "Threshold.java", " Threshold() : ", " Subsystem ID : "+miSubsystem);
		}
		// The affected subsystem starts equal to this subsystem and is passed with every alarm
		// work unit.
		miAffectedSubsystem = miSubsystem;
		
		// Types 1 (THRES_TIMEDIFF) and 3 (THRES_TIMEDIFF_PERCENT) keep previous values
		if(miThresholdType == 1 || miThresholdType == 3) {

			// set the the number of values requried for checking threshold
			miValues = 2;
			if (TraceServiceImpl.getCurrentLevel() <= 1) {
				mTraceService.trace(1, -1, "Threshold.java", " Threshold() : ", " Number of values : "+miValues);
			}

			// Two slots hold the current and the previous reading. The index alternates between 0
			// and 1.
			miCurrentValueIndex = 0;
			malSelfValue = new long[miValues];
			malAssocValue = new long[miValues];

			// Set default values
			for(int liCount = 0; liCount < miValues; liCount++)
				malSelfValue[liCount] = malAssocValue[liCount] = 0;

		} else {

			miCurrentValueIndex = 0;
			// The arrays exist only for types 1 and 3. checkThreshold indexes them only for those
			// types, so the type must not change after construction.
			malSelfValue = null;
			malAssocValue = null;

		}
		
		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " Threshold() : ", " Exiting");
		}
	}

	/**
	 * 
	 * @param aiValue  value of the threshold type, instance
	 * @return int
	 * Sets the value of the Counter
	 * The threshold is checked unless it is of a time difference type.
	 */
	public synchronized int setValue(long aiValue) {


		int liRetVal = 0;
		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " setValue() : ",
								" Threshold counter(" + mstrOid + ") Value before setting to newvalue : " + mlValue);
		}
		
		// Types 1 and 3 are not checked here. Their new value is only picked up by the next scan
		// timeout.
		mlValue = aiValue;
		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " setValue() : ",
								" Threshold counter(" + mstrOid + ") Value after setting to newvalue : " + mlValue);
		}
		
		// Check threshold
		if(miThresholdType != 1 && 
		   miThresholdType != 3)
			liRetVal = checkThreshold(true);
		
		return liRetVal;
	}

	/**
	 * Gets the value of the threshold
	 */
	public synchronized long getValue () {
		
		int liRetVal = 0;
		long llValue = 0;
		
		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " getValue() : ",
								" Threshold counter(" + mstrOid + ") Value : " + mlValue);
		}
		
		// Reading the value also runs the check for types 0 and 2. That may set or clear the high
		// flag and queue an alarm.
		llValue = mlValue;
		
		// Check threshold
		if(miThresholdType != 1 && 
		   miThresholdType != 3)
			liRetVal = checkThreshold(true);
		
		
		return llValue;
	}

	
	/**
	 * Increments the value of the Counter and checks the threshold
	 */
	public synchronized int incrementValue(long alValue) {


		int liRetVal = 0;
		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " incrementValue() : ", 
								" Threshold counter(" + mstrOid + ") Value before increment : " + mlValue);
		}
		
		mlValue += alValue;
		
		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " incrementValue() : ", 
								" Threshold counter(" + mstrOid + ") Value after increment : " + mlValue);
		}
		
		// Check threshold
		if(miThresholdType != 1 && 
		   miThresholdType != 3)
			liRetVal = checkThreshold(true);
		
		return liRetVal;
	}

	/**
	 * Decrements the value of the Counter, not below zero,
	 * and checks the threshold
	 */
	public synchronized int decrementValue(long alValue) {


		int liRetVal = 0;
		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " decrementValue() : ", 
								" Threshold counter(" + mstrOid + ") Value before decrement : " + mlValue);
		}
		
		// The result is floored at zero. For example, 3 minus 5 gives 0, and an equal decrement
		// also lands in the else branch with the same result.
		if (mlValue > alValue)
			mlValue -= alValue;
		else {
			
			long tmp = mlValue;
			mlValue = 0;			

			if (TraceServiceImpl.getCurrentLevel() <= 0) {
				// The would-be negative value is computed only for the trace message.
				tmp -= alValue;
				if(tmp < 0)
					mTraceService.trace(0, -1, "Threshold.java", " decrementValue() : ", 
										" Negative Threshold counter(" + mstrOid + ") Value  : " + tmp 
										+ " being set to zero.");

			}
			
		}

		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " decrementValue() : ", 
								" Threshold counter(" + mstrOid + ") Value after decrement : " + mlValue);
		}
		
		// Check threshold
		if(miThresholdType != 1 && 
		   miThresholdType != 3)
			liRetVal = checkThreshold(true);
		
		return liRetVal;
	}

	/**
	 * This is the method to be called called to check
	 * for a threshold. First, it checks wether the threhold
	 * needs to be processed in deferred way or defered mode
	 * for an on going snapshot.
	 */
	public int checkThreshold(boolean abSnapShotCheck) {

		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
								, " Entering.");
		}		
		
		// THRES_FAIL and ThresholdIndication.NO_THRES_EXCEEDED are both 0, so a caller cannot tell
		// "not checked" from "checked, no crossing". This method is not synchronized; every caller
		// shown holds this instance's lock, and the ring-buffer and flag updates below rely on
		// that.
		int liRetVal = THRES_FAIL;

		// If the threshold is disabled, just return
		if(miPriority <= 0) {

			if (TraceServiceImpl.getCurrentLevel() <= 0) {
				mTraceService.trace(1, -1, "Threshold.java", "checkThreshold()",
									"This Threshold "+ mstrId +" has been disabled for checking");
				mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
									, " Exiting.");
			}		
			
			return liRetVal;
		}

		// If the threshold needs defered processing and one is in process
		// don't process this one
		if (abSnapShotCheck && mbDefered) {
			
			// Value-change paths pass true, so a deferred threshold is evaluated only from
			// handleScanTimeout, which passes false.
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
				mTraceService.trace(1, -1, "Threshold.java", "checkThreshold()",
									"This Threshold "+ mstrId +" has been defered for checking");
				mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
									, " Exiting.");
			}		
			
			return liRetVal;
		}

		// The value for comparison
		long llValueForComparison = 0;
			
		if(miThresholdType == 0) {

			// For THRES_ABSOLUTE type, just check for higher threshold
			llValueForComparison = mlValue;

		} else if(miThresholdType == 1) {
			
			// Set the value in the current slot/index
			malSelfValue[miCurrentValueIndex] = mlValue;
			
			// Now get the index of the previous slot value to be compared
			int liComparisionIndex = miCurrentValueIndex - 1;
			if(liComparisionIndex < 0)
				liComparisionIndex = miValues - 1;
			
			// On the first check the previous slot still holds its default 0, so the whole value
			// is compared. For example, a first value of 500 gives 500. After that, 100 then 130
			// gives 30, and a drop (for instance a counter reset) gives 0.
			if(malSelfValue[miCurrentValueIndex] > malSelfValue[liComparisionIndex])
				llValueForComparison = (malSelfValue[miCurrentValueIndex] - 
										malSelfValue[liComparisionIndex]);
			else
				llValueForComparison = 0;
			
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
				mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
									,"\n\tThreshold Type       : THRES_TIMEDIFF"
									+"\n\tPrevious Self Value  : "+malSelfValue[liComparisionIndex]
									+"\n\tCurrent Self Value   : "+malSelfValue[miCurrentValueIndex]
									+"\n\tValue for comparison : "+llValueForComparison);
			}
			
			// The next value will be insert in next slot
			miCurrentValueIndex++;
			
			// If the current index reaches the end of the array, 
			// set to next to zero
			// If the amx index gets decreased, can be made to "=", instead of "%="
			if(miCurrentValueIndex >= miValues)
				miCurrentValueIndex %= miValues;
			
		} else if(miThresholdType == 2 ||
				  miThresholdType == 3) {

			// Get the associated OID's value
			long llassocValue = -1;
			
			// Locate associated OID's table index
			if(miAssociatedIndex == -1) {
				// The associated index is looked up once and cached. While it stays -1, the lookup
				// is retried on every check.
				if(mstrAssociatedOid == null) {
					if (TraceServiceImpl.getCurrentLevel() <= 0) {
						mTraceService.trace(1, -1, "Threshold.java", "checkThreshold()", "AssociatedOid is NULL");
					}
				} else if((miAssociatedIndex = ThresholdMgr.getInstance().getThresholdIndex(mstrAssociatedOid)) == -1){
					if (TraceServiceImpl.getCurrentLevel() <= 5) {
						mTraceService.trace(5, -1, "Threshold.java", "checkThreshold()",
											"Failed to get Threshold Index for Associated OID "+mstrAssociatedOid);
					}
				}
			}

			// A returned -1 is treated as "no value", and nothing is stored in the ring buffers in
			// that case.
			if(miAssociatedIndex == -1 || 
			   (llassocValue = ThresholdMgr.getInstance().getThresholdValue(miAssociatedIndex)) == -1) {
				if (TraceServiceImpl.getCurrentLevel() <= 0) {
					mTraceService.trace(1, -1, "Threshold.java", "checkThreshold()",
										"Failed to get value for Associated OID "+mstrAssociatedOid+". Exiting");
				}
				return liRetVal;
			}
			
			if(miThresholdType == 2) { // THRES_PERCENT

			   	// A zero or negative base would make the percentage meaningless or divide by zero.
			   	// For example, 30 over 200 gives 3000/200 = 15. Integer division truncates, so 1
			   	// over 3 gives 33.
			   	if(llassocValue <= 0) {
					if (TraceServiceImpl.getCurrentLevel() <= 0) {
						mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
											, " llassocValue <= 0. Exiting.");
					}		
			   		return THRES_FAIL;
				}
			   
				// Set the value for comparison
				llValueForComparison = ((mlValue * 100)/ llassocValue);
				
				if (TraceServiceImpl.getCurrentLevel() <= 0) {
					mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
										,"\n\tThreshold Type       : THRES_PERCENT"
										+"\n\tThreshold Value      : "+mlValue
										+"\n\tAssociated OID       : "+mstrAssociatedOid
										+"\n\tAssociated Value     : "+llassocValue
										+"\n\tValue for comparison : "+llValueForComparison);
				}

			} else { // THRES_TIMEDIFF_PERCENT
			
				// This type of thresholds need more than on value for comparison
				
				// Set the values in the current slot/index
				malSelfValue[miCurrentValueIndex] = mlValue;
				// The difference percent compares movement of both counters since the last check.
				// For example, self 40 to 55 (15) and associated 1000 to 1300 (300) gives
				// 15*100/300 = 5. The first check compares against the zero defaults.
				malAssocValue[miCurrentValueIndex] = llassocValue;
				
				// Now get the index of the previous slot value to be compared
				int liComparisionIndex = miCurrentValueIndex - 1;
				
				if(liComparisionIndex < 0)
					liComparisionIndex = miValues - 1;
				
				// Now compute value for comparison
				long llSelfDiff = 
					malSelfValue[miCurrentValueIndex] - malSelfValue[liComparisionIndex];

				long llAssocDiff = 
					malAssocValue[miCurrentValueIndex] - malAssocValue[liComparisionIndex];


				// Absolute values make a falling counter count as movement the same as a rising
				// one.
				if(llSelfDiff < 0) 
					llSelfDiff *= -1;

				if(llAssocDiff < 0)
					llAssocDiff *= -1;

				if(llAssocDiff <= 0) {
					if (TraceServiceImpl.getCurrentLevel() <= 0) {
						mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
											, "llAssocDifference <= 0. Exiting.");
					}		
					// This returns before the slot index advances, so the next check overwrites
					// the same slot. The previous slot stays the baseline until the associated
					// counter moves.
					return THRES_FAIL;
				}
			   
				// Set the value for comparison
				llValueForComparison = ((llSelfDiff * 100)/ llAssocDiff);
				
				if (TraceServiceImpl.getCurrentLevel() <= 0) {
					mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
										,"\n\tThreshold Type              : THRES_TIMEDIFF_PERCENT"
										+"\n\tPrevious Self Value         : "+malSelfValue[liComparisionIndex]
										+"\n\tCurrent Self Value          : "+malSelfValue[miCurrentValueIndex]
										+"\n\tSelf Value difference       : "+llSelfDiff
										+"\n\tPrevious Associated Value   : "+malAssocValue[liComparisionIndex]
										+"\n\tCurrent Associated Value    : "+malAssocValue[miCurrentValueIndex]
										+"\n\tAssociated Value difference : "+llAssocDiff
										+"\n\tValue for comparison        : "+llValueForComparison);
				}

				// The next value will be insert in next slot
				miCurrentValueIndex++;

				// If the current index reaches the end of the array, 
				// set to next to zero
				// If the amx index gets decreased, can be made to "=", instead of "%="
				if(miCurrentValueIndex >= miValues)
					miCurrentValueIndex %= miValues;
				
			}
		}

		// If the comparision index is negative, return,
		if(llValueForComparison < 0) {
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
				mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
									, " Exiting.");
			}
			// Only a negative counter reaches this (type 0, or type 2 with a positive base). Such
			// a value neither raises nor clears the alarm state.
			return THRES_FAIL;
		}

		// Check for higher threshold reached
		if(llValueForComparison > miHighThreshold) {

			liRetVal = ThresholdIndication.UPPER_THRES_EXCEEDED;

			boolean lbTakeAction = false;
    
			// The action is taken only on the first crossing. Later values above high still return
			// UPPER_THRES_EXCEEDED but do nothing until the flag is cleared by a low crossing or a
			// mode timeout.
			if(mbHighThreshReached == false) {
				
				if (TraceServiceImpl.getCurrentLevel() <= 0) {
					mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
										, " SETING mbHighThreshReached to TRUE.");
				}		
				
				// Set the flag
				mbHighThreshReached = true;
				lbTakeAction = true;
				
			} 

			if (lbTakeAction) {

				if (miThresholdAction == ThresholdAction.THRES_LOG) {

					if (TraceServiceImpl.getCurrentLevel() <= 5) {
						mTraceService.trace(5, -1, "Threshold.java", "checkThreshold(): ", 
											" Exceeded higher threshold for " + mstrId 
											+ ". THRESHOLD ACTION IS LOG TYPE");
					}

				} else if (miThresholdAction == ThresholdAction.THRES_ALARM) {
					try {
						
						if(1 >= TraceServiceImpl.getCurrentLevel())
							mTraceService.trace(1, 1, "Threshold.java", "checkThreshold(): ", 
												"Going to add work in the Queue");
						
						// With neither agent set, the crossing is only traced. The flag is already
						// set, so no report is retried for this crossing.
						if(managerAgent != null || emsliteAgent != null) {
							ThReportWorkUnit workUnit = new ThReportWorkUnit(mstrId,
																			 mstrEffectOnService,
																			 mstrFailureLocation,
																			 mstrFailureDirection,
																			 miAffectedSubsystem,
																			 miSubsystem);
							// Now add the Work in the Q.
							synchronized(ThresholdMgr.getReprterQueue())
							{
								 
								// The queue is bounded by the reporter queue size. When full, the
								// newest unit replaces the tail entry, so units queued earlier are
								// kept.
								int qSize = ThresholdMgr.getReprterQueue().size();
								if(qSize >= ThresholdMgr.getReporterQSize())
									ThresholdMgr.getReprterQueue().set(qSize-1,workUnit); //last element in the queue is always replaced									
								else
									ThresholdMgr.getReprterQueue().addLast(workUnit);
								if(1 >= TraceServiceImpl.getCurrentLevel())
									mTraceService.trace(1, 1, "Threshold.java", "checkThreshold(): ", 
									"Threshold work added in the Queue");
							}
							//Notify all the the threads trying to fetch work out of the Queue.
							synchronized(ThresholdMgr.getReprterQueue()) {
								// notifyAll must be called while holding the queue's monitor.
								// Consumers waiting on it wake and find the unit added above.
								ThresholdMgr.getReprterQueue().notifyAll();
							}
						} else {
							mTraceService.trace(5, -1, "Threshold.java", "checkThreshold(): ", 
													"wEMS/EMS not available to report Threshold exceeded for : " +mstrId);
							mTraceService.trace(5, -1, "Threshold.java", "checkThreshold(): ", 
									mstrId + " Exceeded higher threshold: " +mstrAlarmMsg);
						}
						
						
					} catch (Exception ex) {
						
						// Any failure while queuing is only logged. The high flag stays set, so
						// the report is not attempted again for this crossing.
						ex.printStackTrace();
						if (TraceServiceImpl.getCurrentLevel() <= 0) {
							mTraceService.trace(5, -1, "Threshold.java", "checkThreshold(): ", 
									mstrId + " Exceeded higher threshold: " +mstrAlarmMsg);
							mTraceService.trace(5, -1, "Threshold.java", "checkThreshold(): ", 
												"Error reporting ThresholdAlert to EMS, Error Code : " + ex.getMessage());
						}
						
						
					}
				}
			}

		} else if((miLowThreshold >= 0) && 
				  llValueForComparison < miLowThreshold && 
				  mbHighThreshReached) {

			// The gap between the two limits gives hysteresis. With low 20 and high 80, the state
			// is raised above 80 and cleared below 20, and values from 20 to 80 keep the current
			// state. Clearing takes no action besides the return value.
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
				mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
									, " RESETING mbHighThreshReached to FALSE.");
			}		
			
			// End the Alarm Condition
			mbHighThreshReached = false;
			
			liRetVal = ThresholdIndication.LOWER_THRES_EXCEEDED;
		}
		
		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " checkThreshold() : "
								, " Exiting.");
		}		
		
		return liRetVal;
	}

	/**
	 * getPriority returns the priority value of the threshold. The 
	 * threshold service may use the value to determine which threshold
	 * is to be processed first.
	 */
	public int getPriority() {

	   	return miPriority;
	}

	/**
	 * getInterval returns the scan interval value of the threshold. The 
	 * threshold service may use the value to determine the timer interval
	 * for checking threshold value.
	 */

	public int getInterval() {
	   	return miScanInterval;
	}

	/**
	 * getId returns the id of the threshold. 
	 */
	public String getId() {

	   	return mstrId;
	}

	/**
	 * handleScanTimeout method is called in apllication context if the 
	 * threshold was defered and the user is supposed to check if the thresold
	 * has been exceeded.
	 */
	
	public synchronized int handleScanTimeout() {

		// Time difference types and defered thresholds are checked on scan timeout
		if((miThresholdType != 0 &&
		    miThresholdType != 2) || mbDefered) {
			// For types 1 and 3, each call advances the two-slot buffer, so their difference is
			// measured between consecutive scan timeouts. The check result is discarded and 1 is
			// always returned.
			checkThreshold(false);
		} else {
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
				mTraceService.trace(0, -1, "Threshold.java", "handleScanTimeout() : "
									, "The threshold("+mstrOid+") doesn't need defered processing");
			}
		}
		
		return 1;
	}

	/**
	 * handleModeTimeout method is called in apllication context interval
	 * is greater than zero. The application developer is suppose to reset
	 * a threshold timer whenever there is any update on the threshold value
	 */
	public synchronized int handleModeTimeout() {

		// The timer for leaking the threshold value is mode time

		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
								, " Current Threshold value : "+mlValue);
		}		

		if(miThresholdMode == 0) {
			if (TraceServiceImpl.getCurrentLevel() <= 0) {
				mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
									, " ThresholdType : RESET");
			}		

			if(mlValue > 0) {
				if (TraceServiceImpl.getCurrentLevel() <= 0) {
					mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
										, " Reseting Threshold Value to zero");
				}		
			
				mlValue = 0;
			} else if (TraceServiceImpl.getCurrentLevel() <= 0) {

				mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
									, " Threshold Value is already zero");

			}		
		} else if(miThresholdMode == 1) {
			
			// Leak mode lowers the value toward zero but never below it. For example, with a leak
			// of 10: 25 becomes 15, then 5, then 0.
			if(mlValue > miLeak) {
				mlValue -= miLeak;
				if (TraceServiceImpl.getCurrentLevel() <= 0) {
					mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
										, " Decrementing Threshold Value by : "+miLeak);
				}		
			} else if(mlValue > 0) {
				if (TraceServiceImpl.getCurrentLevel() <= 0) {
					mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
										, " Reseting Threshold Value to zero");
				}		

				mlValue = 0;
			} else if (TraceServiceImpl.getCurrentLevel() <= 0) {

				mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
									, " Threshold Value is already zero");

			}		
		}

		// If the low threshold is <= 0, just reset the flag
		if(miLowThreshold <= 0) {
			
			if(mbHighThreshReached) {
				if (TraceServiceImpl.getCurrentLevel() <= 0) {
					mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
										, " RESETING mbHighThreshReached to FALSE.");
				}		
			
				mbHighThreshReached = false;
			} else if (TraceServiceImpl.getCurrentLevel() <= 0) {
				mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
									, " mbHighThreshReached is already FALSE.");
			}		
			
		} else if(mlValue <= miLowThreshold){ 
			if(mbHighThreshReached) {
			
				if (TraceServiceImpl.getCurrentLevel() <= 0) {
					mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
										, " RESETING mbHighThreshReached to FALSE.");
				}		
			
				mbHighThreshReached = false;
			} else if (TraceServiceImpl.getCurrentLevel() <= 0) {
				mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
									, " mbHighThreshReached is already FALSE.");
			}		
		}
		
		if (TraceServiceImpl.getCurrentLevel() <= 0) {
			mTraceService.trace(0, -1, "Threshold.java", " handleModeTimeout() : "
								, " New Threshold value : "+mlValue);
		}		
		
		return 1;
	}
	
	public EmsAgent getManagerAgent() {
		return managerAgent;
	}

	/**
	 * An alarm action can only queue work once at least one agent is set.
	 */
	public void setManagerAgent(EmsAgent managerAgent) {
		this.managerAgent = managerAgent;
	}

	public void setEmsliteAgent(EmsLiteAgent emsliteAgent) {
		this.emsliteAgent = emsliteAgent;
	}
	public EmsLiteAgent getEmslAgent() {
		return emsliteAgent;
	}
	
	
}
