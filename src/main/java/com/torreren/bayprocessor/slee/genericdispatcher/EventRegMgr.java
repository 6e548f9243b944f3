/*
 * Keeps the registry of which services receive which events, keyed by event hash value, and tracks
 * each service's numeric state. setServiceState and updateServiceVersion move services between
 * states. Moving an absent service into 1, 3 or 4 runs addEventReg, and moving a service to 0 runs
 * removeEventReg. Both return EventProcInfo lists describing changes in an event's registration,
 * blocking or init status, for the caller to apply. getInterestedServiceIDs and getServiceByName
 * answer dispatch queries from the priority-sorted EventRegInfo arrays, checking for state 2 where
 * required. Every method that locks both maps takes serviceInformationMap first, and destroy must
 * be the last call because later calls would synchronize on null.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.EventEntry;
import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.internalservices.UsageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class EventRegMgr 
{
	/**
	 * The map passed in is stored by reference, so the caller and this manager share it; only the
	 * event map is created here.
	 */
	public EventRegMgr(HashMap serviceInfoMap) throws SleeException 
	{
		serviceInformationMap = serviceInfoMap;
		eventHashValueMap = new HashMap();
		traceService = (TraceService)BaseContext.getTraceService();
		
		// Every trace call below dereferences traceService, so a missing trace service fails
		// construction here rather than at the first trace.
		if (traceService == null) 
		{
			throw new SleeException(new String("Got a null reference for trace service from the base context."), 0);
		}
		if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE,  "EventRegMgr()" , " Event registration manager created." ); }
		
		return;
	}
	
	
	/**
	 * After this, any method that synchronizes on a map throws NullPointerException, so it must be
	 * the last call on the manager.
	 */
	public void destroy()
	{
		serviceInformationMap = null;
		eventHashValueMap = null;
		
		return;
	}
	
	/**
	 * Applies a state transition and returns the EventProcInfo changes it caused, empty when no
	 * registration changed. An absent service may enter 1, 3 or 4, which registers its events from
	 * serviceDescriptor. A present service in 1, 3 or 4 may move among 1 to 4, or to 0, which
	 * unregisters its events, drops its entry and sets killAllInstances. From 2, only 1, 3 or 4
	 * are accepted. For a present service in 1, 3 or 4, any other value changes nothing and raises
	 * nothing.
	 */
	public synchronized ArrayList setServiceState
			(int serviceID, int newState, ServiceDescriptor serviceDescriptor,
				MutableBoolean killAllInstances) throws SleeException 
	{
		if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(5, 0, SRC_FILE,  "setServiceState()" , " For serviceId: " + serviceID + " state: " + newState ); }
		Integer serviceIDObject = new Integer(serviceID);
		// killAllInstances is an out parameter; resetting it here means it is true only when this
		// call removed the service.
		killAllInstances.boolvalue = false;
		String exceptionString = null;
		ArrayList eventProcInfoArray = new ArrayList();
		
		// Taking the maps in the same order as every other method that locks both keeps threads
		// from waiting on each other in a cycle.
		synchronized(serviceInformationMap) 
		{
			synchronized(eventHashValueMap) 
			{
				if (serviceInformationMap.containsKey(serviceIDObject) == false) 
				{
					// Moving an absent service to 0 changes nothing and returns the empty list.
					if (newState == 0) 
					{
						;
					}
					else if ((newState == 1) ||
							(newState == 3) ||
							(newState == 4)) 
					{
						// The service instance count is initialized to 0 in the UsageService.
						UsageService usageService = (UsageService)BaseContext.getUsageService();
						try
						{
							// The instance count is reset before the events are registered, so if
							// addEventReg throws, the count has already been set even though no
							// service entry is added.
							usageService.setValue(serviceID, "SERV_INST_COUNT", 0L);
						}
						catch(EntityNotFoundException enf)
						{
							throw new SleeException("Error initializing the service instance count in the service.: " +
							enf.getMessage() + ".  Cannot change the state of this service.", 0);
						}
						// addEventReg throws before touching the event map when the descriptor is
						// null or has a null or empty entry array, leaving serviceInformationMap
						// unchanged too.
						eventProcInfoArray = addEventReg(serviceID, serviceDescriptor) ;
						// Add this service entry.
						ServiceInformation newServiceInfo = new ServiceInformation();
						newServiceInfo.serviceState = newState;
						newServiceInfo.servDesc = serviceDescriptor;
						serviceInformationMap.put(serviceIDObject, newServiceInfo);
					}
					else 
					{
						// The error is only recorded here and thrown after the branches, still
						// inside the locks, with neither map changed.
						exceptionString = new String("Can only change service state from INSTALLED to one of READY, SUSPENDED, or FAULTY");
					}
				}
				else 
				{
					// Check current state and verify that changing to
					// new state is allowed or not.
					int oldState = ((ServiceInformation)serviceInformationMap.get(serviceIDObject)).serviceState;
					if ((oldState == 1) ||
							(oldState == 3) ||
							(oldState == 4)) 
					{
						if ((newState == 1) ||
								(newState == 3) ||
								(newState == 4)) 
						{
							ServiceInformation serviceInfo = (ServiceInformation)serviceInformationMap.get(serviceIDObject);
							serviceInfo.serviceState = newState;
						}
						else if (newState == 2) 
						{
							ServiceInformation serviceInfo =(ServiceInformation)serviceInformationMap.get(serviceIDObject);
							serviceInfo.serviceState = 2;
						}
						else if (newState == 0) 
						{
							// removeEventReg reads the stored descriptor from
							// serviceInformationMap, so the entry can be removed only after it has
							// run.
							eventProcInfoArray = removeEventReg(serviceID);
							killAllInstances.boolvalue = true;
							serviceInformationMap.remove(serviceIDObject);
						}
					}
					else if (oldState == 2) 
					{
						// A service in state 2 cannot go straight to 0; it must first move to 1, 3
						// or 4 before a second call can remove it.
						if ((newState == 1) ||
								(newState == 3) ||
								(newState == 4)) 
						{
							ServiceInformation serviceInfo = (ServiceInformation)serviceInformationMap.get(serviceIDObject);
							serviceInfo.serviceState = newState;
						}
						else 
						{
							exceptionString = new String("Can change state from ACTIVE to only READY, SUSPENDED, or FAULTY.");
						}
					}
				}
				if (exceptionString != null) 
				{
					throw new SleeException(exceptionString, 0);
				}
			}
		}
		return eventProcInfoArray;
	}
	
	
	/**
	 * Moves the service's standing from oldVersionID to newVersionID and returns the EventProcInfo
	 * list from registering the new version. Returns null when the old version is unknown, and
	 * also when the old version is in state 3 or 4, because then nothing is done. The old version
	 * keeps its entry and registrations; its state only drops from 2 to 1 when it was in state 2.
	 */
	public synchronized ArrayList updateServiceVersion
		(int newVersionID, int oldVersionID, ServiceDescriptor newServiceDescriptor) throws SleeException 
	{
		Integer oldVerIDObject = new Integer(oldVersionID);
		int oldVerOldState = 0;
		ArrayList eventProcArray = null;
		
		synchronized(serviceInformationMap) 
		{
			synchronized(eventHashValueMap) 
			{
				if (!(serviceInformationMap.containsKey(oldVerIDObject))) 
				{
					return null;
				}
				// Save off the old service version's state.
				oldVerOldState = ((ServiceInformation)serviceInformationMap.get(oldVerIDObject)).serviceState;
				// One flag object is passed to every nested call, and its value is never read
				// here.
				MutableBoolean killServInstances = new MutableBoolean(false);
				
				// The service needs to be suspended to update the version to 
				// the new version.
				if (oldVerOldState == 2) 
				{
					// The nested setServiceState calls re-enter this object's monitor and the two
					// map monitors already held, which Java monitors allow.
					setServiceState(oldVersionID, 1, null,
						killServInstances);
				}
				
				try 
				{
					if ((oldVerOldState == 1) ||
							(oldVerOldState == 2)) {
						// The new version enters state 1 from absence, which registers its events;
						// this list is the one handed back to the caller.
						eventProcArray = setServiceState(newVersionID, 1,
								newServiceDescriptor, killServInstances);
					}
					if (oldVerOldState == 2) 
					{
						// Make the new service version active.
						setServiceState(newVersionID, 2,
								null, killServInstances);
					}
				}
				catch (SleeException se) 
				{
					// Could not change state of the new version, so
					// throw the exception back up to the caller after
					// trying to bring back the old version into its
					// older state if it was ACTIVE before.
					if (5 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(5, 0, SRC_FILE,  "updateServiceVersion()" , "Error changing the state of the new version.  Not updating the service version" ); }
					// A restore is tried only when the old version was moved from 2 to 1 above;
					// with old state 1, nothing was changed on it.
					if (oldVerOldState == 2) 
					{
						// Try to bring back the old service version into
						// active state.
						if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE,  "updateServiceVersion()" , "Trying to bring back the older version to its older state since the service update failed." ); }
						try 
						{
							setServiceState(oldVersionID, oldVerOldState, null, killServInstances);
						}
						catch (SleeException oldse) 
						{
							// Could not bring back the state of the old service version.
							if (5 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(5, 0, SRC_FILE,  "updateServiceVersion()" , "Error bringing back the older version to its older state.  Services on slee could be in inconsistent state" ); }
							// When the restore also fails, both messages go into one new
							// exception; otherwise the original exception is rethrown below.
							throw new SleeException
									("Service version update failed: " +
									se.getMessage() + ".  Attempt to restore older version to" +
									" its older state also failed: " + 
									oldse.getMessage() + ".  Services on slee could now be in an" +
									" inconsistent state.", 0);
						}
					}
					throw se;
				}
			}
		}
		return eventProcArray;
	}
	
	
	/**
	 * Returns the registered hash values in key-set iteration order, or null rather than an empty
	 * array when none are registered, so callers must check for null as getEventReg does.
	 */
	int[] getAllEvents()
	{
		synchronized(eventHashValueMap)
		{
			int nEvents = eventHashValueMap.size();
			if (nEvents == 0)
			{
				return null;
			}
			int eventHashValueArray[] = new int[nEvents];
			Set eventHashValueSet = eventHashValueMap.keySet();
			Object[] eventHashValueObjectArray = eventHashValueSet.toArray();
			for (int i = 0; i < nEvents; i++)
			{
				Integer eventHashValueObject = (Integer)eventHashValueObjectArray[i];
				eventHashValueArray[i] = eventHashValueObject.intValue();
			}
			return eventHashValueArray;
		}
	}
	
	// Returns the event registrations interested in the given event; init-event
	// registrations are only included when their service is ACTIVE.
	public ArrayList getInterestedServiceIDs(int eventHashValue)
	{
		Integer eventHashValueObject = new Integer(eventHashValue);		
		ArrayList interestedServList = new ArrayList();
		
		if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE, "getInterestedServiceIDs", " Received a request to fetch interested service ids for event hash-value = " +
				Integer.toString(eventHashValue)); }
		synchronized(serviceInformationMap) 
		{
			synchronized(eventHashValueMap) 
			{
				Object eventRegInfoListObject = eventHashValueMap.get(eventHashValueObject);
				if (eventRegInfoListObject == null)
				{
					if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE, "getInterestedServiceIDs", " Did not find any EventRegInfo[] corr. to eventHashValue" ); }
					return interestedServList;
				}
				EventRegInfo[] eventRegInfoList = (EventRegInfo[])eventRegInfoListObject;
				int arrayLength = eventRegInfoList.length;
				if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE, "getInterestedServiceIDs", " Found EventRegInfo[] corr. to eventHashValue of len=" + arrayLength); }
				// Results keep array order, so the lowest eventPriority comes first; registrations
				// that are not init events are returned whatever their service's state.
				for (int i = 0; i < arrayLength; i++)
				{
					if (eventRegInfoList[i].isInitEvent)
					{
						Integer serviceIDObject = new Integer(eventRegInfoList[i].serviceID);
						// The service entry is looked up only for init registrations, using the
						// serviceID stored in the registration.
						ServiceInformation serviceInfo = (ServiceInformation)serviceInformationMap.get(serviceIDObject);
						if (serviceInfo.serviceState != 2)
						{
							continue;
						}
					}
					interestedServList.add(eventRegInfoList[i]);
					if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE, "getInterestedServiceIDs()" , 
						" Event HashValue = " + Integer.toString(eventRegInfoList[i].eventHashValue) + 
						", service ID = " + Integer.toString(eventRegInfoList[i].serviceID) + 
						", event priority = " + Integer.toString(eventRegInfoList[i].eventPriority)); }
				}
			}
		}
		return interestedServList;
	}
	
	
	
	/**
	 * Finds the named service's registration among those for eventHashValue and returns it in a
	 * one-element list only when that service is in state 2. An unknown hash, no name match, or a
	 * matching service in another state all give an empty list. Each registration examined is also
	 * printed to standard output.
	 */
	public ArrayList getServiceByName(int eventHashValue, String svcName)
	{
		Integer eventHashValueObject = new Integer(eventHashValue);		
		ArrayList interestedServList = new ArrayList();
		
		if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE, "getServiceByName", " Received a request to fetch service " + svcName); }
		synchronized(serviceInformationMap) 
		{
			synchronized(eventHashValueMap) 
			{
				Object eventRegInfoListObject = eventHashValueMap.get(eventHashValueObject);
				if (eventRegInfoListObject == null)
				{
					if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE, "getInterestedServiceIDs", " Did not find any EventRegInfo[] corr. to eventHashValue" ); }
					return interestedServList;
				}
				EventRegInfo[] eventRegInfoList = (EventRegInfo[])eventRegInfoListObject;
				int arrayLength = eventRegInfoList.length;
				if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE, "getInterestedServiceIDs", " Found EventRegInfo[] corr. to eventHashValue of len=" + arrayLength); }
				for (int i = 0; i < arrayLength; i++)
				{
					System.out.println("ServiceNmae passed in the argument is: "+svcName);
					System.out.println("EventRegInfo Hash Value is: "+eventRegInfoList[i].eventHashValue);
					System.out.println("EventRegInfo Service ID is: "+eventRegInfoList[i].serviceID);
					System.out.println("EventRegInfo Service Name is: "+eventRegInfoList[i].serviceName);
					System.out.println("EventRegInfo Service Priority is: "+eventRegInfoList[i].eventPriority);
					System.out.println("EventRegInfo InitFlag is: "+eventRegInfoList[i].isInitEvent);
					System.out.println("EventRegInfo EventProc is: "+eventRegInfoList[i].eventProc);


					// Names are compared with equals, so the match is exact and case-sensitive.
					if(!eventRegInfoList[i].serviceName.equals(svcName))
					{
						continue;
					}
					// Only the first registration with a matching name is considered.
					Integer serviceIDObject = new Integer(eventRegInfoList[i].serviceID);
					ServiceInformation serviceInfo = (ServiceInformation)serviceInformationMap.get(serviceIDObject);
					// State 2 is required for the matching registration whether or not it is an
					// init event, unlike getInterestedServiceIDs.
					if(serviceInfo.serviceState == 2){
						interestedServList.add(eventRegInfoList[i]);
						if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE, "getInterestedServiceIDs()" , 
							" Event HashValue = " + Integer.toString(eventRegInfoList[i].eventHashValue) + 
							", service ID = " + Integer.toString(eventRegInfoList[i].serviceID) + 
							", event priority = " + Integer.toString(eventRegInfoList[i].eventPriority)); }
					}else
						System.out.println("ServivceInfomation - Service is not in ACTIVE State. It is in : "+serviceInfo.serviceState +" State.");
                    break;
				}
			}
		}
		return interestedServList;
	}
	
	
	/**
	 * Builds a snapshot with one EventProcInfo per registered hash value, each marked for
	 * registration and carrying the combined status of all its registrations: eventProc 1 if any
	 * is blocking, else 2, and the init flag if any is an init event. getAllEvents takes the same
	 * monitor again, which is reentrant, so the key list and the arrays read here come from one
	 * state of the map.
	 */
	public ArrayList getEventReg() 
	{
		ArrayList eventRegList = new ArrayList();
		synchronized(eventHashValueMap)
		{
			int[] eventList = getAllEvents();
			if (eventList == null)
			{
				return eventRegList;
			}
			for (int i = 0; i < eventList.length; i++) 
			{
				EventRegInfo []tmpRegInfoArray   = (EventRegInfo[])eventHashValueMap.get(new Integer(eventList[i]));
				boolean blocking = isBlockingEvent(tmpRegInfoArray);
				boolean initEvent= isInitEvent(tmpRegInfoArray);
				EventProcInfo epi = new EventProcInfo();
				epi.registerEvent = true;
				epi.eventHashValue = eventList[i];
				if (blocking) 
				{
					// blocking
					epi.eventProc = 1;
				}
				else 
				{
					// non-blocking
					epi.eventProc = 2;
				}
				epi.initEvent = initEvent;
				eventRegList.add(epi);
			}
			return eventRegList;
		}
		
	}
	
	
	/**
	 * Adds one EventRegInfo per event entry of the descriptor to eventHashValueMap and returns an
	 * EventProcInfo for each entry that changes what the caller must register. It is called only
	 * from setServiceState, which already holds both map locks; the method takes none itself.
	 */
	private ArrayList addEventReg(int serviceID, ServiceDescriptor serviceDescriptor) throws SleeException 
	{
		String errString = null;
		if (serviceDescriptor == null) 
		{
			errString = new String(" Received a null service descriptor.");
			if (5 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(5, 0, SRC_FILE,  "addEventReg()" , errString ); }
			throw new SleeException(errString, 0);
		}
		
		EventEntry[] serviceEventEntries = serviceDescriptor.getEventEntries();
		if ( serviceEventEntries == null)
		{
			errString = new String(" Got a null array of event entries from the service descriptor for the service with id = "+ Integer.toString(serviceID));
			if (2 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(2, 0, SRC_FILE,  "addEventReg()" , errString ); }
			throw new SleeException(errString, 0);
		}
		
		ArrayList eventProcArray = new ArrayList();
		int arrayLength = serviceEventEntries.length;
		
		String registerEventStr = null;
		String initEventStr = null;
		
		if (arrayLength < 1)
		{
			errString = new String(" There should be atleast one event registered by a service." + 
						"  The service with id " + Integer.toString(serviceID) + " has only " + 
						Integer.toString(arrayLength) + " event registrations.");
			if (2 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(2, 0, SRC_FILE,  "addEventReg()" , errString ); }
			throw new SleeException(errString, 0);
		}
		for (int i = 0; i < arrayLength; i++) 
		{
			Integer eventHashValueObject = new Integer(serviceEventEntries[i].eventHashValue);
			EventRegInfo newEventRegInfo = null;
				
			// Init events carry a copy of the service's trigger criteria.
			int triggerCriterion[] = null;
			if (serviceEventEntries[i].initEventFlag == true)
			{
				int[] tempArray = serviceDescriptor.getTriggerCriterion();
				triggerCriterion = new int[tempArray.length];
				System.arraycopy(tempArray, 0, triggerCriterion, 0, tempArray.length);
				if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE, "addEventReg()" , " Service descriptor has " + Integer.toString(tempArray.length) + 
						" trigger criteria."); }
			}
					
			// Service id and name come from the descriptor, not from the serviceID argument, which
			// is used only in messages.
			newEventRegInfo = new EventRegInfo(serviceEventEntries[i].eventHashValue, serviceDescriptor.getServiceId(), 
									  serviceDescriptor.getServiceName(), serviceEventEntries[i].eventPriority, 
									  serviceEventEntries[i].initEventFlag, serviceEventEntries[i].eventProc, 
									  triggerCriterion);

			 boolean createEventProc = false;
			 Object existingArray = eventHashValueMap.get(eventHashValueObject);
			 EventRegInfo[] existingEventRegArray = null;	
			 if (existingArray == null)
			 {
				// If there is no event registered with this event hash-value so far,
				// then update the event processing information vector with the
				// information about the event being registered for this eventHashValue.
				createEventProc = true;
			 }
			 else
			 {
				// Send the event processing information only if the process type
				// of the event being registered for is BLOCKING AND there is no 
				// previous registration for this event which was BLOCKING.  OR 
				// if the event being registered for is an INIT event which was not so 
				// previously.
				existingEventRegArray = (EventRegInfo[])existingArray;
				// For example, if the hash has only non-blocking registrations and this entry has
				// eventProc 1, an update is sent; a second blocking registration after that sends
				// none.
				if (((serviceEventEntries[i].eventProc == 1) && 
					 (isBlockingEvent(existingEventRegArray) == false)) ||
					 ((serviceEventEntries[i].initEventFlag == true) &&
					 (isInitEvent(existingEventRegArray) == false)))
				{
					createEventProc = true;
				}
			}
			// The array is rebuilt rather than changed in place and the map value replaced, so an
			// array a reader obtained earlier stays as it was.
			EventRegInfo[] newEventRegArray = insertEventRegIntoArray(existingEventRegArray, newEventRegInfo);
			if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE,  "addEventReg()" , " EventRegInfo[] length = " + newEventRegArray.length ); }
			eventHashValueMap.put(eventHashValueObject, newEventRegArray);
			if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE,  "addEventReg()" , " EventHashValue Table size "+eventHashValueMap.size() ); }
			if (createEventProc)
			{
				EventProcInfo eventProcInfo = new EventProcInfo();
				eventProcInfo.registerEvent = true;
				eventProcInfo.eventHashValue =  serviceEventEntries[i].eventHashValue;
				// The info reports this entry's own eventProc and init flag, not the combined
				// status of the hash: a non-blocking init entry added beside a blocking one yields
				// this entry's eventProc with initEvent true.
				eventProcInfo.eventProc =  serviceEventEntries[i].eventProc;
				eventProcInfo.initEvent =  serviceEventEntries[i].initEventFlag;
				eventProcArray.add(eventProcInfo);
					
				registerEventStr = new String("false");
				initEventStr = new String("false");
					
				if (eventProcInfo.registerEvent)
				{
					registerEventStr = new String("true");
				}
				if (eventProcInfo.initEvent)
				{
					initEventStr = new String("true");
				}
				if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE,  "addEventReg()" , " An event processing information has been created with event ID = " + Integer.toString(eventProcInfo.eventHashValue) + ", registration flag = " + registerEventStr + ", event processing info = " + Integer.toString(eventProcInfo.eventProc) + " and init event = " + initEventStr + ". for serviceID = " + serviceID ); }
					
			}
		}
		return eventProcArray;
	}


	// Registrations for an EventHashValue are kept sorted by ascending eventPriority;
	// the new entry is placed before the first existing entry with an equal or higher value.
	EventRegInfo[] insertEventRegIntoArray(EventRegInfo[] existingArray, EventRegInfo newInfo)
	{
		// A null array means the hash has no registrations yet, so a one-element array is started.
		if (existingArray == null)
		{
			EventRegInfo[] newArray = new EventRegInfo[1];
			newArray[0] = newInfo;
			return newArray;
		}
		
		EventRegInfo[] newArray = new EventRegInfo[existingArray.length + 1];
		int indexInOldArray = 0;
		int indexInNewArray = 0;
		for (;indexInOldArray < existingArray.length; indexInOldArray++)
		{
			// Using <= puts a new entry ahead of older ones with equal priority: inserting
			// priority 3 into [1, 3, 5] gives [1, new 3, old 3, 5].
			if (newInfo.eventPriority <= existingArray[indexInOldArray].eventPriority)
			{
				break;
			}
			newArray[indexInNewArray] = existingArray[indexInOldArray];
			indexInNewArray++;
		}
		newArray[indexInNewArray] = newInfo;
		indexInNewArray++;
		while (indexInOldArray < existingArray.length)
		{
			newArray[indexInNewArray] = existingArray[indexInOldArray];
			indexInOldArray++;
			indexInNewArray++;
		}
		return newArray;
	}
	
	
	/**
	 * Returns the same array instance when the service has no entry in it; otherwise it returns a
	 * new array, one shorter, without that service's entries. The caller treats null or length 0
	 * as "no registrations left".
	 */
	EventRegInfo[] removeEventRegFromArray(EventRegInfo[] existingArray, int serviceID)
	{
		boolean serviceIDExists = false;
		for (int i = 0; i < existingArray.length; i++)
		{
			if (existingArray[i].serviceID == serviceID)
			{
				serviceIDExists = true;
				break;
			}
		}
		if (serviceIDExists == false)
		{
			return existingArray;
		}
		if (existingArray.length < 1)
		{
			return null;
		}
		EventRegInfo[] newArray = new EventRegInfo[(existingArray.length -1)];
		int indexInNewArray = 0;
		for (int i = 0; i < existingArray.length; i++)
		{
			if (existingArray[i].serviceID != serviceID)
			{
				newArray[indexInNewArray] = existingArray[i];
				indexInNewArray++;
			}
		}
		if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE,  "removeEventReg()" , " Removed event registration for event hash-value = " + Integer.toString(existingArray[0].eventHashValue) + " and service id = " + Integer.toString(serviceID)); }
		return newArray;
	}
			

	/**
	 * Reverses addEventReg for the service's stored descriptor and returns EventProcInfo updates.
	 * A hash that loses its last registration gets a deregistration with registerEvent false. A
	 * hash whose blocking or init status is cleared by losing this service gets a registration
	 * update. This is called only from setServiceState, under both map locks, before the service
	 * entry is removed.
	 */
	private ArrayList removeEventReg(int serviceID)
	{
		Integer serviceIDObject = new Integer(serviceID);
		ServiceDescriptor serviceDescriptor = ((ServiceInformation)serviceInformationMap.get(serviceIDObject)).servDesc;
		EventEntry[] serviceEventEntries = serviceDescriptor.getEventEntries();
		ArrayList eventProcArray = new ArrayList();
		String registerEventStr = null;
		String initEventStr = null;
		int arrayLength = serviceEventEntries.length;
		for (int i = 0; i < arrayLength; i++)
		{
			Integer eventHashValueObject = new Integer(serviceEventEntries[i].eventHashValue);
			Object existingArray = eventHashValueMap.get(eventHashValueObject);
			// A missing hash is only traced, and the loop goes on with the remaining entries.
			if (existingArray == null)
			{
				if (2 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(2, 0, SRC_FILE,  "removeEventReg()" , " Could not find event registration for service id = " + Integer.toString(serviceID) + " and event hash-value " + Integer.toString(serviceEventEntries[i].eventHashValue)); }
			}
			else
			{
				
				EventRegInfo[] existingEventRegArray = (EventRegInfo[])existingArray;
				EventRegInfo[] newArray = removeEventRegFromArray(existingEventRegArray, serviceID);
				if ((newArray == null) || (newArray.length == 0))
				{
					// No registrations left, remove the entry.
					eventHashValueMap.remove(eventHashValueObject);
					EventProcInfo eventProcInfo = new EventProcInfo();
					// remove the event so don't register the event.
					eventProcInfo.registerEvent = false;
					eventProcInfo.eventHashValue =  serviceEventEntries[i].eventHashValue;
					// For a deregistration, eventProc 1 and initEvent false are fixed values, not
					// taken from the removed registration.
					eventProcInfo.eventProc =  1;
					eventProcInfo.initEvent =  false;
					eventProcArray.add(eventProcInfo);
					
					registerEventStr = new String("false");
					
					if (eventProcInfo.registerEvent)
					{
						registerEventStr = new String("true");
					}
					if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE,  "removeEventReg()" , " An event processing information has been created with event ID = " + Integer.toString(eventProcInfo.eventHashValue) + ", registration flag = " + registerEventStr + ", event processing info = " + Integer.toString(eventProcInfo.eventProc) + "." ); }
		
				}
				else
				{
					// If the removed registration was blocking and no remaining
					// registration is blocking, or it was an init event and no
					// remaining registration is an init event, send an update
					// with the event's new blocking and init status.
					
					EventRegInfo removedEventRegInfo = null;
					// The old array is scanned to recover the removed entry, because newArray no
					// longer holds it.
					for (int k = 0; k < existingEventRegArray.length; k++)
					{
						if (serviceID == existingEventRegArray[k].serviceID)
						{
							removedEventRegInfo = existingEventRegArray[k];
						}
					}
					// For example, removing the only blocking registration while non-blocking ones
					// remain yields an update with eventProc 2 and the remaining registrations'
					// init status.
					if (((removedEventRegInfo.eventProc == 1)
							&& (isBlockingEvent(newArray) == false)) ||
						(removedEventRegInfo.isInitEvent && isInitEvent(newArray) == false))
					{
						EventProcInfo eventProcInfo = new EventProcInfo();
						// We have to register the event since we need to send an update about this event.
						eventProcInfo.registerEvent = true;
						eventProcInfo.eventHashValue =  serviceEventEntries[i].eventHashValue;
						eventProcInfo.eventProc =  2;
						if (isBlockingEvent(newArray))
						{
							eventProcInfo.eventProc =  1;
						}
						eventProcInfo.initEvent = isInitEvent(newArray);
						eventProcArray.add(eventProcInfo);
						registerEventStr = new String("false");
						initEventStr = new String("false");
					
						if (eventProcInfo.registerEvent)
						{
							registerEventStr = new String("true");
						}
						if (eventProcInfo.initEvent)
						{
							initEventStr = new String("true");
						}
						if (0 >= TraceServiceImpl.getCurrentLevel()) { traceService.trace(0, 0, SRC_FILE,  "removeEventReg()" , " An event processing information has been created with event ID = " + Integer.toString(eventProcInfo.eventHashValue) + ", registration flag = " + registerEventStr + ", event processing info = " + Integer.toString(eventProcInfo.eventProc) + " and init event flag = " + initEventStr + "." ); }
					}
					// The shortened array replaces the map value whether or not an update was
					// emitted.
					eventHashValueMap.put(eventHashValueObject, newArray);	
				}
			}
		}
		return eventProcArray;
	}
	
	
	/**
	 * True when any registration has eventProc 1; an empty array gives false.
	 */
	private boolean isBlockingEvent(EventRegInfo[] listOfEventRegs)
	{
		boolean result = false;
		int arrayLength = listOfEventRegs.length;
		for (int i = 0; i < arrayLength; i++)
		{
			if (listOfEventRegs[i].eventProc == 1)
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * True when any registration is an init event; an empty array gives false.
	 */
	private boolean isInitEvent(EventRegInfo[] listOfEventRegs)
	{
		boolean result = false;
		int arrayLength = listOfEventRegs.length;
		for (int i = 0; i < arrayLength; i++)
		{
			if (listOfEventRegs[i].isInitEvent)
			{
				result = true;
				break;
			}
		}
		return result;
	}


	/**
	 * Maps an Integer event hash value to an EventRegInfo array sorted by eventPriority; a hash
	 * whose last registration is removed is dropped from the map rather than kept with an empty
	 * array.
	 */
	private HashMap eventHashValueMap;
	/**
	 * Maps an Integer service id to the ServiceInformation holding its state and descriptor; the
	 * map object comes from the constructor's caller.
	 */
	private HashMap serviceInformationMap;
	private static String SRC_FILE = "EventRegMgr.java";
	TraceService traceService;
}
