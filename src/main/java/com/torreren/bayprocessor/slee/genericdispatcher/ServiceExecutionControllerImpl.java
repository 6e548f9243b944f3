/*
 * Acts as the per-call controller: it keeps parallel lists of sessions, service instances and
 * their state data, and delivers each incoming event to the active service instances registered
 * for it. `processEvent` walks the dispatcher's registrations for the event, swaps in a session of
 * the version each service expects, calls the service, and stops delivery once a session operation
 * marks the event consumed. Afterwards it either checkpoints the whole object to the database and
 * drains chained events, or completes every session and reports itself complete to the dispatcher.
 * `tryProcessEvent` and the `eventActive` flag let only one event run at a time, while later
 * arrivals wait in `eventQueue`. `restore` rebuilds the runtime references, service instances and
 * session bindings on an object read back from its serialized form.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.DbException;
import com.torreren.bayprocessor.slee.common.EntityAlreadyExistsException;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.InvalidArgumentException;
import com.torreren.bayprocessor.slee.common.NewService;
import com.torreren.bayprocessor.slee.common.ResourceAdaptorUsed;
import com.torreren.bayprocessor.slee.common.ResourceNotAvailableException;
import com.torreren.bayprocessor.slee.common.ServiceCleanupHandler;
import com.torreren.bayprocessor.slee.common.ServiceData;
import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.common.ServiceStateData;
import com.torreren.bayprocessor.slee.common.SleeContext;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.VersionTranslator;
import com.torreren.bayprocessor.slee.dispatcher.ServiceContext;
import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.ResourceAdaptorManagerImpl;
import com.torreren.bayprocessor.slee.resourceadaptordeployment.UnrecognisedResourceAdaptorException;
import com.torreren.bayprocessor.slee.sleeft.common.MessageReceiver;

import jain.application.services.jcc.JccCall;
import jain.application.services.jcc.JccConnectionEvent;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Vector;

/**
 * Implementation of the ServiceExecutionController interface, through which the
 * service can invoke operations supported by the SLEE.
 */
public class ServiceExecutionControllerImpl
    implements ServiceExecutionController,Serializable{

    /**
     * `sessionArr` holds Session objects, including version decorators appended by `getSession`.
     * `serviceInstanceArr` holds ServiceInstanceInfo entries. `serviceStateDataArr` receives each
     * added instance's ServiceStateData at the same time in `addService`, and it is what gets
     * checkpointed and rebuilt on restore.
     */
    private Vector sessionArr,serviceInstanceArr,serviceStateDataArr;
    /**
     * Incremented by `addService`, decremented by `serviceComplete` when an instance leaves state
     * 1, and zeroed by `removeAllServices`. When it reaches zero, `processEvent` takes the
     * completion path instead of checkpointing.
     */
    private int numberOfActiveServices=0;
    /**
     * Static, so one counter is shared by every controller in the JVM; it is read and advanced
     * only through the class-synchronized `generateServiceExecutionControllerID`.
     */
    private static int serviceExecutionControllerSeqNumber=0;
    /**
     * Together with `subsystemID`, identifies this controller's checkpoint row in the
     * SERVICEEXECUTIONCONTROLLER table.
     */
    private int serviceExecutionControllerID;
    private DispatcherImpl dispatcherImpl;
    private DbAccessService dbAccessService;
    private TraceService traceService;
    /**
     * Filled by `constructSerailizedServiceStateDataObjects` just before this object is
     * serialized, so each service's state travels as raw bytes plus its service ID.
     * `constructServiceStateDataObjects` reads it back during `restore`. It stays null until the
     * first checkpoint that has state data.
     */
    private ServiceStateDataInf serviceStateDataInfArr[];
    /**
     * Events that arrive while another event is being processed wait here until taken through
     * `hasEvent`/`dequeue`.
     */
    private EventQueue eventQueue;
    /**
     * Lock object guarding `eventActive`. Each constructor creates a distinct Boolean instance, so
     * controllers do not share one monitor.
     */
    private Boolean eventActiveMonitor;
    /**
     * True while an event is being processed. `tryProcessEvent` tests and sets it under
     * `eventActiveMonitor`, and `processEvent` clears it in its finally block.
     */
    private boolean eventActive;
    /**
     * Copied from the dispatcher; when false, `persistObject` and `deleteObject` do nothing beyond
     * tracing.
     */
    private boolean isSleeCheckPointing = false;
    /**
     * Written as the SLEEID column value in every insert, update, count and delete this class
     * issues.
     */
    private int subsystemID;
    /**
     * Separate lock for `attribMap`, so attribute calls do not contend for the object monitor held
     * by the synchronized event and service methods.
     */
    private Boolean attribMapMonitor;
    private HashMap attribMap;


    /**
     * This field contains all the chained events raised by Service Invoked Services.
     * These chained events to deliverd after the Current event processing is over.
     */
    private Vector chainedEventQueue;
    /**
     * Overwritten from each event at the start of `processEvent`, so it reflects the most recent
     * event delivered.
     */
    private boolean isReplayed;
    /**
     * Set only by `setCompleteCalled`; no method here resets it.
     */
    private boolean completeCalled;
    
    /**
     * IVR unique id per IVR session.
     */
    public int mIvrId = -1;
    
    /**
     * Getter method for the IVR Id.
     * 
     * @return int: the IVR Id.
     */
    public int getIvrId() {
		return mIvrId;
	}

    /**
     * Setter method for the IVR Id.
     * @param aiIvrId the IVR Id to set.
     */
    public void setIvrId(int aiIvrId) {
		this.mIvrId = aiIvrId;
	}

	/**
     * Constructor
     */
    public ServiceExecutionControllerImpl(){
        // Dispatcher and services come from static contexts, so the generic dispatcher must
        // already be registered there, because `getSubsystemID` is called on it further down. The
        // ID is drawn from the shared static counter.
        dispatcherImpl=SleeInternalContext.getGenericDispatcher();
        dbAccessService=BaseContext.getDbAccessService();
        traceService=BaseContext.getTraceService();
        serviceExecutionControllerID = generateServiceExecutionControllerID();
        sessionArr=new Vector();
        serviceInstanceArr=new Vector();
        serviceStateDataArr=new Vector();
        eventQueue=new EventQueue();
        eventActiveMonitor = new Boolean(false);
        eventActive=false;
        subsystemID=dispatcherImpl.getSubsystemID();
        isSleeCheckPointing = dispatcherImpl.isSleeCheckPointing();
        // No serialized state exists until the first checkpoint builds this array.
        serviceStateDataInfArr=null;
        attribMapMonitor=new Boolean(false);
        attribMap=new HashMap();
        chainedEventQueue=new Vector();
    }

    /**
     * Same setup as the default constructor, but it uses the given ID and does not advance the
     * shared counter.
     */
    public ServiceExecutionControllerImpl(int _serviceExecutionControllerID){
        dispatcherImpl=SleeInternalContext.getGenericDispatcher();
        dbAccessService=BaseContext.getDbAccessService();
        traceService=BaseContext.getTraceService();
        serviceExecutionControllerID = _serviceExecutionControllerID;
        sessionArr=new Vector();
        serviceInstanceArr=new Vector();
        serviceStateDataArr=new Vector();
        eventQueue=new EventQueue();
        eventActiveMonitor = new Boolean(false);
        eventActive=false;
        subsystemID=dispatcherImpl.getSubsystemID();
        isSleeCheckPointing = dispatcherImpl.isSleeCheckPointing();
        serviceStateDataInfArr=null;
        attribMapMonitor=new Boolean(false);
        attribMap=new HashMap();
        chainedEventQueue=new Vector();
    }


    /**
     * add the session object to the list of sessions
     * currently being handled by this service execution controller instance.
     *
     * @param _session
     * The session object which is being responded to by the service.
     *
     * @exception EntityAlreadyExistsException
     *
     * @see #removeSession
     */
    public synchronized void addSession(Session _session) throws EntityAlreadyExistsException{
        // Appends the session to the end of the list; sessions are later visited in insertion
        // order when aborting, completing or choosing a version.
        traceService.trace(0,
                0,
                "ServiceExecutionControllerImpl",
                "addSession: IN",
                "Going to add Session. Session Id: " + _session.getSessionID());
        boolean flag=true;
        if (!(flag=sessionArr.add(_session)))
            throw new EntityAlreadyExistsException(" Session Already Exists ");

        traceService.trace(0,
                0,
                "ServiceExecutionControllerImpl",
                "addSession: OUT",
                "Added Session. Session Id: " + _session.getSessionID());
    }



    /**
     * remove the session object from the list of sessions currently
     * being handled by this service execution controller instance.
     *
     * @param _session
     * The session object to remove.
     *
     * @exception EntityNotFoundException
     *
     *
     * @see #addSession
     */
    public synchronized void removeSession(Session _session) throws EntityNotFoundException{
        // `Vector.remove(Object)` drops only the first element equal to the argument and returns
        // false when none matches, which becomes EntityNotFoundException.
        boolean flag=true;
        if (!(flag=sessionArr.remove(_session)))
            throw new EntityNotFoundException("Session does not exist ");
    }

    /**
     * Only empties the local list; neither the sessions nor the dispatcher are told. Any exception
     * is printed and swallowed.
     */
    public synchronized void removeAllSessions(){
	    try{
	        sessionArr.removeAllElements();
	    }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * get all the sessions currently being handled by the
     * service.
     *
     *
     * @exception EntityNotFoundException
     *
     * @return Session[]
     *
     */
    public synchronized Session[] getAllSessions() throws EntityNotFoundException {
        // Copies the list into a typed array. An empty list raises EntityNotFoundException rather
        // than returning an empty array, so callers must handle that case.
        Session[] sessionArrayType;

        if (sessionArr.size() > 0) {
            sessionArrayType = new Session[sessionArr.size()];
            Object[] objArray = (Object[]) sessionArr.toArray();
            for (int i = 0; i < sessionArr.size(); i++) {
                sessionArrayType[i] = (Session) objArray[i];
            }
            return sessionArrayType;
        }
        throw new EntityNotFoundException("No Session found in the ServiceExecutionControllerImpl");

    }



    /**
     * Calls `operationsEnabled` or `operationsDisabled` on every session. Disabling happens once
     * an event is consumed, and enabling happens after delivery and again in the finally block of
     * `processEvent`.
     */
    private void setOperationEnabledDisableOnAllSessions(boolean enable) {

        if (sessionArr.size() > 0) {
            Session[] sessionArrayType = new Session[sessionArr.size()];
            Object[] objArray = (Object[]) sessionArr.toArray();
            for (int i = 0; i < sessionArr.size(); i++) {
                sessionArrayType[i] = (Session) objArray[i];
                if(enable){
                    sessionArrayType[i].operationsEnabled();
                }else{
                    sessionArrayType[i].operationsDisabled();
                }
            }
        }
    }

    /**
     * Clears each session's operation-performed flag before a service is called, so the later
     * `isOperationPerformed` check reflects only that one service call.
     */
    private void resetOperationPerformed(){
        if(sessionArr.size() > 0) {
            Session[] sessionArrayType = new Session[sessionArr.size()];
            Object[] objArray = (Object[]) sessionArr.toArray();
            for (int i = 0; i < sessionArr.size(); i++) {
                sessionArrayType[i] = (Session) objArray[i];
                sessionArrayType[i].resetOperationPerformed();
            }
        }
    }

    /**
     * Returns true as soon as any session reports an operation performed since the last reset;
     * with no sessions the result is false.
     */
    private boolean isOperationPerformed(Event event){
        if(sessionArr.size() > 0) {
            Session[] sessionArrayType = new Session[sessionArr.size()];
            Object[] objArray = (Object[]) sessionArr.toArray();
            for (int i = 0; i < sessionArr.size(); i++) {
                sessionArrayType[i] = (Session) objArray[i];
                if(sessionArrayType[i].isOperationPerformed()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
      * Adds a newly-instanciated service object to the list of currently
      * existing service object instances.
      *
      * @param _serviceInstance the target object
      * @param _serviceInstanceInfo the info object.
      */
    public synchronized void addService(Object _serviceInstance,ServiceInstanceInfo _serviceInstanceInfo) throws EntityAlreadyExistsException{

        // Registers the instance info, appends its state data to the parallel list, and counts it
        // both locally and in the dispatcher-wide total.
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "addService()",
                    "addService IN");
        boolean flag=serviceInstanceArr.add(_serviceInstanceInfo);
        if (!flag){
            if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                        0,
                        "ServiceExecutionControllerImpl",
                        "addService()",
                        "addService unsuccessfull");
            throw new EntityAlreadyExistsException("service Instance Already Exists");
        }else{
            // Keeps the state data beside the instance, so a checkpoint can serialize it and
            // `restore` can recreate the service from it.
            serviceStateDataArr.add(_serviceInstanceInfo.serviceStateData);
            numberOfActiveServices++;
            // The dispatcher's total must move in step with this list; `removeService` and
            // `removeAllServices` decrement it correspondingly.
            dispatcherImpl.incrementServiceInstanceCount();

            if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                        0,
                        "ServiceExecutionControllerImpl",
                        "addService()",
                        "addService OUT");

        }
    }






    /**
     * Removes the service from the list of currently existing service
     * object instances.
     */
   public synchronized void removeService(Object _serviceInstance) throws EntityNotFoundException{
        // Matches on `equals` against each stored instance reference and removes only the first
        // match. `numberOfActiveServices` is not adjusted here; it drops only in `serviceComplete`
        // or `removeAllServices`.
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "removeservice()",
                    "removeService IN");
        if (serviceInstanceArr != null && serviceInstanceArr.size() > 0){
            for(int i=0;i<serviceInstanceArr.size();i++){
                ServiceInstanceInfo serviceInstanceInfo=(ServiceInstanceInfo)serviceInstanceArr.get(i);
                if(serviceInstanceInfo.servInstRef.equals(_serviceInstance)){
                    // State 2 is set before removal, so any other holder of this info object sees
                    // it as inactive; `processEvent` delivers only to state 1.
                    serviceInstanceInfo.serviceInstState=2;
                    boolean flag=serviceInstanceArr.remove(serviceInstanceInfo);
                    if(flag){
                         if(0>=TraceServiceImpl.getCurrentLevel())
                            traceService.trace(0,
                                    0,
                                    "ServiceExecutionControllerImpl",
                                    "removeservice()",
                                    "Service removed successfully");
                         dispatcherImpl.decrementServiceInstanceCount();
                         return;
                    }
                }
            }
             // Reached when the list is non-empty but no instance matched; the statement after the
             // if covers the empty-list case with the same exception.
             throw new EntityNotFoundException("Service Instance not found in ServiceExecutionControllerImpl");
       }
       throw new EntityNotFoundException("Service Instance not found in ServiceExecutionControllerImpl");
   }
   
	  /***
	   * Loop through all the services in this SEC and if the service has subscribed
	   * for call callbacks, notify the service of the the call drop.
	   * @param callId - Id of the call that has been dropped.
	   */
	  public synchronized void notifyServicesOfCallDeletion(String callId){
	      // Offers `callDropped` to each instance in list order. Instances that do not implement
	      // ServiceCleanupHandler fail the cast and are skipped with a trace. Any other exception
	      // is printed and the loop moves on to the next service.
	      traceService.trace(0,
	              0,
	              "ServiceExecutionControllerImpl",
	              "notifyServicesOfCallDeletion",
	              "Entered..");
	
	      if (serviceInstanceArr != null && serviceInstanceArr.size() > 0){
	          for(int i=0;i<serviceInstanceArr.size();i++){
	              ServiceInstanceInfo serviceInstanceInfo=(ServiceInstanceInfo)serviceInstanceArr.get(i);
	                try{
	                    ServiceCleanupHandler sch=
	                        (ServiceCleanupHandler)serviceInstanceInfo.servInstRef;
	                    traceService.trace(5,
	                            0,
	                            "ServiceExecutionControllerImpl",
	                            "notifyServicesOfCallDeletion()",
	                            "Got the ServiceCleanupHandler for callId " + callId + " calling callDropped() callback");
	                      sch.callDropped(callId);
	                }catch(ClassCastException cce){
	                    traceService.trace(5,
	                           0,
	                           "ServiceExecutionControllerImpl",
	                           "notifyServicesOfCallDeletion()",
	                           "Unable to get ServiceCleanupHandler for callId " + callId + " service has not subscribed for callbk");
	                  }catch(Exception e){
	                      traceService.trace(5,
	                            0,
	                            "ServiceExecutionControllerImpl",
	                            "notifyServicesOfCallDeletion()",
	                            "Unknown exception in getting ServiceCleanupHandler for callId " + callId);
	                      e.printStackTrace();
	                }
	            }
	        }
	    }


    /**
     * Removes all service objects from the list of currently existing service
     * object instances.
     */
    public synchronized void removeAllServices() {
        // Subtracts the whole list size from the dispatcher's count in one call, zeroes the local
        // active count and clears both parallel lists. Sessions are left untouched, and exceptions
        // are logged rather than thrown.
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "removeAllServices()",
                    "removeAllServices IN");

        try{
            if(serviceInstanceArr.size()>0){
                dispatcherImpl.decrementServiceInstanceCount(serviceInstanceArr.size());
                numberOfActiveServices=0;
                serviceInstanceArr.removeAllElements();
                serviceStateDataArr.removeAllElements();
            }
        }catch(Exception e){
            if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                        0,
                        "ServiceExecutionControllerImpl",
                        "removeAllServices()",
                        "Exception =" + e.getMessage());
            e.printStackTrace();
        }
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "DispatcherImpl",
                    "removeAllServices()",
                    "ServiceExecutionControllerImpl OUT");
    }

    /**
     * Gets all currently existing service object instances that this execution controller
     * controls.
     */
    public synchronized ServiceInstanceInfo[] getAllServices() throws EntityNotFoundException{
        // Typed copy of the instance list; as with `getAllSessions`, an empty list throws
        // EntityNotFoundException instead of returning an empty array.
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "getAllServices()",
                    "getAllServices IN");

        if (serviceInstanceArr.size() > 0){
            ServiceInstanceInfo[] serviceInstanceInfoArr=new ServiceInstanceInfo[serviceInstanceArr.size()];
            Object[] objArray=(Object[])serviceInstanceArr.toArray();
            for (int i=0;i<serviceInstanceArr.size();i++){
                serviceInstanceInfoArr[i]=(ServiceInstanceInfo)objArray[i];
            }
            if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                        0,
                        "ServiceExecutionControllerImpl",
                        "getAllServices()",
                        "getAllServices OUT");

            return serviceInstanceInfoArr;
        }
        throw new EntityNotFoundException("No Service found in the ServiceExecutionControllerImpl");

    }




    /**
     * This method is invoked so that the SEC services the given event. Once the
     * given event is consumed, it is not delivered to further services.
     *
     */
     public synchronized void processEvent(Event _event) throws SleeException{
        // Runs as a top-level call, so chained events, history deletion and session completion are
        // all handled before returning.
        this.processEvent(_event, false);
     }

    /**
     * Delivers one event under the object lock. A nested call skips chained-event processing and
     * completion, leaving them to the outer call. Throws SleeException when no service is
     * registered for the event or no active instance matched; in both cases the finally block
     * still clears `eventActive`.
     */
    public synchronized void processEvent(Event _event, boolean isNestedCall) throws SleeException{
               boolean isBreak=false;

            if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                        0,
                        "ServiceExecutionControllerImpl",
                        "processEvent()",
                        "processEvent IN");

            // Marking the controller busy under the monitor makes a concurrent `tryProcessEvent`
            // queue its event instead of waiting for this object's lock.
            synchronized (eventActiveMonitor) {
                eventActive = true;
            }
            
            isReplayed = _event.isReplayed();
            
            try {
                // Registrations are looked up by the event ID's hash value, and their iteration
                // order decides which service sees the event first.
                ArrayList eventRegArr = dispatcherImpl.getInterestedServiceIDs(_event.getEventID().getEventHashValue());

                if(eventRegArr!=null && eventRegArr.size() > 0){
                    int numberOfHandledServices=0;
                    Iterator eventRegArrIter=eventRegArr.iterator();
                    // The outer loop stops as soon as an instance consumes the event (`isBreak`).
                    // Otherwise every registration is tried, and every active instance with a
                    // matching service ID receives the event.
                    while(eventRegArrIter.hasNext() && !isBreak){
                        EventRegInfo eventRegInfo=(EventRegInfo)eventRegArrIter.next();
                        // Only instances in state 1 receive events; completed or removed instances
                        // (state 2) are passed over even when their service ID matches.
                        if (serviceInstanceArr != null && serviceInstanceArr.size() > 0){
                            for(int i=0;i<serviceInstanceArr.size();i++){
                                ServiceInstanceInfo serviceInstInfo=(ServiceInstanceInfo)serviceInstanceArr.get(i);
                                Object _serviceInstance=serviceInstInfo.servInstRef;
                                if(serviceInstInfo.serviceID==eventRegInfo.serviceID &&
                                   serviceInstInfo.serviceInstState==1
                                  ){
                                        if(0>=TraceServiceImpl.getCurrentLevel())
                                            traceService.trace(0,
                                                    0,
                                                    "ServiceExecutionControllerImpl",
                                                    "processEvent()",
                                                    "Just before calling handleEvent on Service,ServiceID="+serviceInstInfo.serviceID);

                                    // Counted before the call, so an instance whose `handleEvent`
                                    // throws still counts as handled and prevents the "No Service
                                    // handled this Event" exception.
                                    numberOfHandledServices++;

                                    try{
                                    // Only type 1 instances, treated as NewService, are invoked;
                                    // any other type is traced and not called.
                                    if(serviceInstInfo.serviceInstType==1){

                                        NewService newService=(NewService)serviceInstInfo.servInstRef;

                                        int retVal = 0;
                                        // Must precede `handleEvent` so the consumption check
                                        // below sees only operations done by this service.
                                        resetOperationPerformed();

                                            // For a JCC connection event, count this service on the event.
                                            if(_event instanceof JccConnectionEvent)
                                            {
                                                // JCC connection events also record how many
                                                // services they were delivered to.
                                                if(0>=TraceServiceImpl.getCurrentLevel())
                                                    traceService.trace(0,
                                                            0,
                                                            "ServiceExecutionControllerImpl",
                                                            "processEvent()",
                                                            "Event is a JCC event, incr service cnt");
                                                ((JccConnectionEvent)_event).incrementServiceCountOnEvent();
                                            }else {
                                                if(0>=TraceServiceImpl.getCurrentLevel())
                                                traceService.trace(0,
                                                        0,
                                                        "ServiceExecutionControllerImpl",
                                                        "processEvent()",
                                                        "Event is a non-JCC event");
                                            }

                                        // Custom events skip versioning. Every other event is
                                        // treated as a SessionEvent with a SessionEventID, and its
                                        // session is replaced by one of the version this service
                                        // declared for the event's resource adaptor type. Any
                                        // failure is printed and the event keeps its current
                                        // session.
                                        if(!_event.getEventID().isCustomEvent()) {
                                            try {
                                                  // Get the ra types of this severics
                                                  // get the decorator from appropriate modules
                                                int raType = ((SessionEventID)_event.getEventID()).getResourceAdaptorID().getResourceAdaptorType();
                                                if(0>=TraceServiceImpl.getCurrentLevel())
                                                	traceService.trace(0,
                                                            0,
                                                            "ServiceExecutionControllerImpl",
                                                            "processEvent()",
                                                            "raType is"+raType);
                                                // The service's descriptor gives the resource
                                                // adaptor usage entry, and that entry's version
                                                // selects the session in `getSession`.
                                                ServiceContext aserviceContext =  serviceInstInfo.serviceContext;
                                                ServiceDescriptor aServiceDescriptor = aserviceContext.getServiceDescriptor();
                                                ResourceAdaptorUsed raUsed = aServiceDescriptor.getRAUsed(raType);
                                                if(0>=TraceServiceImpl.getCurrentLevel())
                                                	traceService.trace(0,
                                                            0,
                                                            "ServiceExecutionControllerImpl",
                                                            "processEvent()",
                                                            "Invoking setSession");
                                                 ((SessionEvent)_event).setSession(getSession(((SessionEvent)_event).getSession(), raUsed));
                                            }catch(Exception exp){
                                                if(5>=TraceServiceImpl.getCurrentLevel())
                                                    traceService.trace(0,
                                                            0,
                                                            "ServiceExecutionControllerImpl",
                                                            "processEvent()",
                                                            "Error in API Versioning");
                                                    exp.printStackTrace();
                                            }                    
                                        }
                                        // The service's return value is used only for the trace
                                        // checks below. Whether delivery continues depends solely
                                        // on whether a session operation was performed.
                                        try {
                                            retVal = newService.handleEvent(_event);
                                        }
                                        catch (Exception sre) {
                                            // On a service exception, every session is aborted
                                            // with the combined billing data (computed only while
                                            // services are still active), and the dispatcher is
                                            // told this controller is complete. The post-call
                                            // bookkeeping below still runs.
                                            sre.printStackTrace();
                                            if (this.sessionArr.size() > 0) {
                                                String billingData = null;
                                                if(this.getNumberOfActiveServices() > 0){
                                                    billingData = getBillingData();
                                                }
                                                for (int j = 0; j < sessionArr.size(); j++) {
                                                    ((Session)this.sessionArr.get(j)).abort(
                                                            billingData);
                                                }
                                            }
                                            dispatcherImpl.serviceExecutionControllerComplete(this);
                                        }

                                        if(0>=TraceServiceImpl.getCurrentLevel())
                                        traceService.trace(0,0,
                                                "ServiceExecutionControllerImpl","processEvent"," Before update -- isHandledByService:"+_event.isHandledByService()+" event.isConsumed:"+_event.isConsumed()+" event.eventType:"+_event.getEventID().getEventType());


                                        // Set after every invoked service, whatever it returned or
                                        // threw.
                                        _event.setHandledByService(true);
                                        // An operation on any session consumes the event. Sessions
                                        // are then disabled until the re-enable after delivery or
                                        // in the finally block, so nothing further acts on them
                                        // for this event.
                                        if(isOperationPerformed(_event) && !_event.isConsumed()){
                                            _event.setConsumed(true);
                                            setOperationEnabledDisableOnAllSessions(false);
                                        }

                                        // Compares the return value with the observed outcome only
                                        // for tracing. From the trace texts, 1 pairs with an
                                        // operation performed and 0 with none; a mismatch is
                                        // reported as a discrepancy but changes nothing.
                                        if(numberOfActiveServices != 0){
                                            if(isOperationPerformed(_event)){
                                                if (retVal != 1){
                                                    if(2>=TraceServiceImpl.getCurrentLevel())
                                                    traceService.trace(2, 0,
                                                            "ServiceExecutionControllerImpl", "processEvent", "DISCREPENCY IN RETURN VALUE,OPERATION PERFORMED = TRUE,SERVICE RETURN = CONTINUE");
                                                }else{
                                                    if(1>=TraceServiceImpl.getCurrentLevel())
                                                    traceService.trace(1, 0,
                                                            "ServiceExecutionControllerImpl", "processEvent", "OPERATION PERFORMED = TRUE");
                                                }
                                            }else{
                                                if (retVal != 0){
                                                    if(2>=TraceServiceImpl.getCurrentLevel())
                                                     traceService.trace(2, 0,
                                                            "ServiceExecutionControllerImpl", "processEvent", "DISCREPENCY IN RETURN VALUE,OPERATION PERFORMED = FALSE,SERVICE RETURN = STOP");
                                                }else{
                                                    if(1>=TraceServiceImpl.getCurrentLevel())
                                                    traceService.trace(1, 0,
                                                            "ServiceExecutionControllerImpl", "processEvent", "OPERATION PERFORMED = FALSE");
                                                }
                                            }
                                        }

                                            // Any value other than 0 or 1 is traced at level 5
                                            // without checking the current trace level.
                                            if(retVal!=0 && retVal!=1 )
				                                traceService.trace(5,0,
                                                "ServiceExecutionControllerImpl","processEvent","The retva of handleEvent by svc is not correct neither STOP/CONTINUE :"+retVal);

                                        if(0>=TraceServiceImpl.getCurrentLevel())
                                        traceService.trace(0,0,
                                                "ServiceExecutionControllerImpl","processEvent"," After update -- isHandledByService:"+_event.isHandledByService()+" event.isConsumed:"+_event.isConsumed()+" event.eventType:"+_event.getEventID().getEventType());
                                    }
                                    else{
                                         if(0>=TraceServiceImpl.getCurrentLevel())
                                            traceService.trace(0, 0,
                                                    "ServiceExecutionControllerImpl", "processEvent", "Services not conforming to Resource Framework not supported");
                                    }
                                    }catch(Exception e){
                                        // Exceptions from versioning setup, casting or bookkeeping
                                        // for one instance are printed and traced, and delivery
                                        // moves on to the next instance.
                                        e.printStackTrace();
                                        if(0>=TraceServiceImpl.getCurrentLevel())
                                            traceService.trace(0, 0,
                                                    "ServiceExecutionControllerImpl", "processEvent", "Exception in processEvent, Exception =" + e.getMessage());

                                    }

                                }
                                // Checked after every instance, matched or not. Consumption breaks
                                // the instance loop, and `isBreak` stops the registration loop.
                                if (_event.isConsumed()) {
                                    isBreak = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Post-processing runs only if at least one active instance matched; otherwise
                    // a SleeException is thrown.
                    if(numberOfHandledServices > 0){
                        // Re-enable operations on all the sessions once the event has been handled.

                        setOperationEnabledDisableOnAllSessions(true);

                        // While services remain active, the controller checkpoints itself before
                        // chained events run, so the stored copy reflects the state right after
                        // this event.
                        if(this.getNumberOfActiveServices() > 0){
                            persistObject();
                            // A nested call returns here, so chained events and history deletion
                            // are left to the outermost call; the finally block still runs.
                            if (isNestedCall) {
                                //nested call, chained events are not processed here
            					return;
                            }
                            else {
                                //process chained events, if any.
                                while (chainedEventQueue.size() > 0) {
                                    // Chained events are removed from the front, first in, first
                                    // out. The size is rechecked on each pass, so events chained
                                    // during this loop are also delivered. A non-custom event's
                                    // session is told whether it was handled or an exception
                                    // occurred.
                                    Event chainedEvent = null;
                                    try {
                                	    chainedEvent = (Event)chainedEventQueue.remove(0);
                                	    if(chainedEvent != null) dispatcherImpl.handleChainedEvent(this, chainedEvent);
                                        if(!chainedEvent.getEventID().isCustomEvent()) ((SessionEvent)chainedEvent).getSession().chainedEventHandled(chainedEvent);
			                        } catch (Exception e) {
                                        if(!chainedEvent.getEventID().isCustomEvent()) ((SessionEvent)chainedEvent).getSession().chainedEventNotHandled(chainedEvent);
                                    }
                                }
                                // Delete session history.
                                if((this.sessionArr.size() > 0) && (!_event.getEventID().isCustomEvent()))
                                {
                                	// After the chained events, history is deleted only on the
                                	// current event's session, and only if that session is in
                                	// `sessionArr`. That session may be a version decorator
                                	// installed by `getSession`, which was appended to the list.
                                	String billingData = getBillingData();
                               	 	Session tmpSession = ((SessionEvent)_event).getSession();	 
                                	
                                	if(0>=TraceServiceImpl.getCurrentLevel())
                                    traceService.trace(0, 0,
                                	        "ServiceExecutionControllerImpl",
                                	        "processEvent",
                                	        " abt to call deleteHistory() on session type: " + tmpSession.getSessionType()  +
                                	        " , with billing info: " + billingData);
		    
                                	if((this.sessionArr.contains(tmpSession)) && !(_event.getEventID().isCustomEvent()))
		                                tmpSession.deleteHistory(billingData);
                                }
                            }
                        }else  // No active services, complete the process.
                        {
                            // With no active services left, a nested call again returns. The outer
                            // call completes every session with the combined billing data, then
                            // reports this controller complete to the dispatcher.
                            if (isNestedCall){
                                //nested call, chained events are not processed here
            					return;
                            }else{
                                 if(sessionArr.size() > 0){
                                    String billingData = getBillingData();
                                    if(0>=TraceServiceImpl.getCurrentLevel())
                                        traceService.trace(0, 0,
                                            "ServiceExecutionControllerImpl",
                                            "processEvent",
                                            " abt to call sessionComplete() on " + sessionArr.size() +
                                            " sessions, with billing info: " + billingData);

                                    for(int i=0;i<sessionArr.size();i++){
                                         ((Session)sessionArr.get(i)).sessionComplete(billingData);
                                    }
                                }
                                // Reached even when there are no sessions, so the dispatcher is
                                // always told of completion on this path.
                                dispatcherImpl.serviceExecutionControllerComplete(this);
                            }
                        }
                    }else throw new SleeException("No Service handled this Event");
                }else throw new SleeException("No Service Registered for the Given Event");
            } finally {
                // Runs on every exit, including exceptions and early returns. It frees the
                // controller for the next event and re-enables sessions that a consumed event
                // disabled. Events already waiting in `eventQueue` are left for
                // `hasEvent`/`dequeue`.
                synchronized (eventActiveMonitor) {
                    eventActive = false;
                    setOperationEnabledDisableOnAllSessions(true);
                }
            }
    }






    /**
     * This method tries to process the received event. If SEC is in a position
     * of servicing the event, it does so, otherwise, it queues it up for the
     * events to be processed later.
     *
     *
     */
    public void tryProcessEvent(Event _event) throws SleeException{
           // The test and set of `eventActive` happen together under the monitor, so only one
           // caller proceeds to `processEvent`; any other caller's event is enqueued and the
           // method returns at once.
           boolean processEventNow = false;
           synchronized(eventActiveMonitor) {
               if (eventActive)
                   eventQueue.enqueue(_event);
               else {
                   processEventNow = true;
                   eventActive = true;
               }
           }
           if(processEventNow) {
               try {
                   // Any exception, including the SleeException for an unhandled event, is caught.
                   // A non-custom event's session is then told the event was not handled, and
                   // nothing propagates to the caller.
                   processEvent(_event);
                   if(!_event.getEventID().isCustomEvent()) ((SessionEvent)_event).getSession().asyncEventHandled((SessionEvent)_event);
               }
			   catch (Exception e) {
                    e.printStackTrace();
                    if(!_event.getEventID().isCustomEvent()) ((SessionEvent)_event).getSession().asyncEventNotHandled((SessionEvent)_event);
               }
           }
    }
    
    /** 
     * This adds a received event to the chained event queue. The event will be delivered
     * to the appropriate services at the end of current event processing, instead of
     * being handed from one service to another synchronously.
     * @param _event the event to deliver later
     */
    public void enqueueChainedEvent(Event _event){
        // Not synchronized on this object and relies on Vector's own locking, so services may add
        // events while `processEvent` holds the object lock. The queue is drained at the end of
        // the outer `processEvent`.
        chainedEventQueue.add(_event);
    }
    
    /**
     * Whether this ServiceExecutionControllerImpl has more event to service.
     *
     * @return boolean - true if there are more events to be serviced,
     * otherwise false.
     *
     */
    public boolean hasEvent(){
        // Reads only the queue size; a later `dequeue` can still find the queue emptied by another
        // thread.
        if(eventQueue.size()>0)
            return true;
        else
            return false;
    }


    /**
     * dequeues and returns the next event to be serviced. This is assumed
     * to be called only if hasEvent, and ("synchronized" on self)
     * had been called and returned true.
     *
     * @return Event event to be serviced
     *
     * @exception NoSuchElementException thrown when there is
     * no more events to be serviced.
     *
     */
    public Event dequeue() throws NoSuchElementException{
           Event event=null;

           // Takes the next queued event through EventQueue's non-blocking dequeue.
           event = (Event)eventQueue.instantDequeue();
           return event;
    }


    /**
     * Get the billing data of all the services that are contributing to this call.
     *
     * @return String - service billing data.
     */
    public String getBillingData(){
         // Joins non-null billing strings from type 1 services with ':' in list order. For
         // example, "A", null and "B" give "A:B". An empty piece adds nothing, so "" then "B"
         // gives "B". When nothing is collected, or the list is empty, the result is null rather
         // than "".
         if(0>=TraceServiceImpl.getCurrentLevel())
              traceService.trace(0, 0,
                    "ServiceExecutionControllerImpl", "getBillingData()", "getBillingData IN");
         String allServiceBillingData=new String();
         if (serviceInstanceArr != null && serviceInstanceArr.size() > 0){
             for(int i=0;i<serviceInstanceArr.size();i++){
                 ServiceInstanceInfo serviceInstInfo=(ServiceInstanceInfo)serviceInstanceArr.get(i);
                 String serviceBillingData=null;

                  if(serviceInstInfo!=null){
                      if(serviceInstInfo.serviceInstType==1){
                              NewService newService=(NewService)serviceInstInfo.servInstRef;
                               serviceBillingData=newService.getBillingData();
                       }else{
                              // Non-type-1 instances are cast to Service here but contribute no
                              // billing data.
                              com.torreren.bayprocessor.slee.common.Service servInstRef=(com.torreren.bayprocessor.slee.common.Service)serviceInstInfo.servInstRef;
                       }
                   }
                   if(serviceBillingData!=null){
                        if(allServiceBillingData.length() >0){
                            allServiceBillingData=allServiceBillingData.concat(":");
                            allServiceBillingData=allServiceBillingData.concat(serviceBillingData);
                        }else{
                            allServiceBillingData=allServiceBillingData.concat(serviceBillingData);
                        }
                   }
               }
               if(allServiceBillingData.length() >0){
                       if(0>=TraceServiceImpl.getCurrentLevel())
                           traceService.trace(0, 0,
                                "ServiceExecutionControllerImpl", "getBillingData()", "Billing Data = " + allServiceBillingData);
                       return allServiceBillingData;
               }else{
                         return null;
                }
            }
                return null;
    }





    /**
     * This method must be invoked by a service at the end of its on-going process
     * of servicing an event. Upon recieving this, the Service Execution
     * Controller knows that no more events shall be presented to this service
     * instance.
     */
    @Override
    public synchronized void serviceComplete(Object _service){

        // Rejects null with InvalidArgumentException and looks up the first instance equal to the
        // argument. Only an instance still in state 1 moves to state 2 and lowers the active
        // count, so repeated calls do not double-count. An unknown service is ignored silently,
        // and the instance stays in the list.
        if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                        0,
                        "ServiceExecutionControllerImpl",
                        "serviceComplete()",
                        "serviceComplete IN");
        if (_service==null)
            throw new InvalidArgumentException("_service is null");
        if (serviceInstanceArr != null && serviceInstanceArr.size() > 0){
            for(int i=0;i<serviceInstanceArr.size();i++){
                ServiceInstanceInfo serviceInstanceInfo=(ServiceInstanceInfo)serviceInstanceArr.get(i);
                if(serviceInstanceInfo.servInstRef.equals(_service)){
                    if(serviceInstanceInfo.serviceInstState==1){
                            serviceInstanceInfo.serviceInstState=2;
                            numberOfActiveServices--;
                    }
                    if(0>=TraceServiceImpl.getCurrentLevel())
                        traceService.trace(0,
                                0,
                                "ServiceExecutionControllerImpl",
                                "serviceComplete()",
                                "serviceComplete OUT,Number Of Activite Services :"+numberOfActiveServices);

                    return;
                }
            }
        }
    }


    /**
     * Runs only when checkpointing. Service state is first turned into the byte array held by this
     * object, so it is included when the whole controller is written with Java serialization. The
     * resulting blob is inserted or updated under this ID and SLEEID. Failures are printed and
     * traced, not thrown, so event processing carries on.
     */
    private void persistObject(){
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "persistObject()",
                    "persistObject IN");
        if(isSleeCheckPointing){
                try{
                    constructSerailizedServiceStateDataObjects();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                    oos.writeObject(this);
                    byte[] blobData = baos.toByteArray();

                    // Blob size and state count go to standard output only when the trace level is
                    // -1 or lower.
                    if(-1>=TraceServiceImpl.getCurrentLevel())
                    {
                    System.out.println("The length of Byte Array of ServiceExecutionControllerImpl = " + blobData.length);
                    System.out.println("ServiceStateData Arr Size =" + serviceStateDataArr.size());
                    }
                    // When the existence check itself fails it reports false, so an insert is
                    // attempted.
                    if(!isWriteDone(serviceExecutionControllerID,dbAccessService)){
                        insertServiceExecutionControllerImplInDB(serviceExecutionControllerID,blobData,dbAccessService);
                    }else{
                        updateServiceExecutionControllerImplInDB(serviceExecutionControllerID,blobData,dbAccessService);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if(0>=TraceServiceImpl.getCurrentLevel())
                        traceService.trace(0,
                            0,
                            "ServiceExecutionControllerImpl",
                            "persistObject()",
                            "Exception=" + e.getMessage());
                }
        }
        if(0>=TraceServiceImpl.getCurrentLevel())
        traceService.trace(0,
                0,
                "ServiceExecutionControllerImpl",
                "persistObject()",
                "persistObject OUT");
    }


    /**
     * Removes this controller's checkpoint row when checkpointing is on; database errors are
     * printed and traced, not thrown.
     */
    private void deleteObject(){
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "deleteObject()",
                    "deleteObject IN");
        if(isSleeCheckPointing){
                try{
                    deleteServiceExecutionControllerImplFromDB(serviceExecutionControllerID,dbAccessService);
                }catch(Exception e){
                    if(0>=TraceServiceImpl.getCurrentLevel())
                        traceService.trace(0,
                                0,
                                "serviceExecutionController",
                                "deleteObject()",
                                "Exception =" + e.getMessage());
                    e.printStackTrace();
                }
        }
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "deleteObject()",
                    "deleteObject OUT");
    }






   /**
    * Meant for an instance read back from its serialized form. It re-fetches context services and
    * resets the queues, flags and instance list, but keeps the deserialized `sessionArr`,
    * `attribMap` and `serviceStateDataInfArr`. It takes a new ID from the counter, rebuilds
    * services from the saved state bytes, rebinds each session, then checkpoints under the new ID.
    * Any exception is printed and traced, and restoration stops at that point.
    */
   public void restore(){
        dispatcherImpl=SleeInternalContext.getGenericDispatcher();
        dbAccessService=BaseContext.getDbAccessService();
        traceService=BaseContext.getTraceService();
        eventQueue=new EventQueue();
        eventActiveMonitor = new Boolean(false);
        eventActive=false;
        serviceInstanceArr=new Vector();
        serviceStateDataArr=new Vector();
        subsystemID=dispatcherImpl.getSubsystemID();
        serviceExecutionControllerID = generateServiceExecutionControllerID();
        isSleeCheckPointing = dispatcherImpl.isSleeCheckPointing();
        attribMapMonitor=new Boolean(false);
        chainedEventQueue=new Vector();

        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "restore()",
                    "restore IN");
        try{
            // Refills `serviceStateDataArr` from the saved byte array; services are then created
            // from it in the same order.
            constructServiceStateDataObjects();
            // restore all Service Instance objects
            if( serviceStateDataArr!=null && serviceStateDataArr.size() > 0 ){
                    for(int i=0;i<serviceStateDataArr.size();i++){
                            // The dispatcher builds a live instance from each state object. A null
                            // result is traced and skipped, so that service is neither listed nor
                            // counted.
                            ServiceInstanceInfo serviceInstanceInfo=dispatcherImpl.createService((ServiceStateData)serviceStateDataArr.get(i));
                            if(serviceInstanceInfo!=null){
                                if(serviceInstanceInfo.serviceInstType==1){
                                    NewService newService=(NewService)serviceInstanceInfo.servInstRef;
                                    // Restored NewService instances are pointed back at this
                                    // controller so their calls reach the restored object.
                                    newService.setServiceExecutionController(this);
                                }
                                serviceInstanceArr.add(serviceInstanceInfo);
                                dispatcherImpl.incrementServiceInstanceCount();
                            }else if(0>=TraceServiceImpl.getCurrentLevel())
                                traceService.trace(0,
                                        0,
                                        "ServiceExecutionControllerImpl",
                                        "restore()",
                                        "createService produced null Service Instance");
                    }
            }


            if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                        0,
                        "ServiceExecutionControllerImpl",
                        "restore()",
                        "About to start restoring the Sessions");

            if( sessionArr!=null && sessionArr.size() > 0 ){
                    for(int i=0;i<sessionArr.size();i++){
                            Session session=(Session)sessionArr.get(i);
                            // Order per session: the session restores itself, its resource adaptor
                            // (found by the ID's hash value) restores it, and then the dispatcher
                            // associates it with this controller.
                            session.restore();
                            ResourceAdaptorID id=session.getResourceAdaptorID();
                            ResourceAdaptorSLEEInterface resAdaptor = ((ResourceAdaptorManagerImpl)SleeContext.getResourceAdaptorManager())
                                  .getResourceAdaptor(id.getResourceAdaptorHashValue());
                              resAdaptor.restoreSession(session);
                            dispatcherImpl.restoreSession(this,session);
                    }
            }

            // Writes a checkpoint row keyed by the newly generated ID and this SLEE's subsystem
            // ID.
            persistObject();
        }catch(Exception e){
            e.printStackTrace();
            if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                        0,
                        "ServiceExecutionControllerImpl",
                        "restore()",
                        "Exception in restoration of ServiceExecutionControllerImpl,Exception =" + e.getMessage());
        }
   }



    /**
     * Runs the named statement SECINSERT with parameters in the order ID, blob, subsystem ID; the
     * types array must keep the same order.
     */
    private void insertServiceExecutionControllerImplInDB(int _serviceExecutionControllerID,byte[] _serviceExecutionControllerData,
                DbAccessService _dbAccessService) throws DbException,ResourceNotAvailableException{

        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "insertServiceExecutionControllerImplInDB()",
                    "insertServiceExecutionControllerImplInDB IN");
        Object [] params = new Object[3];
        int [] paramTypes = new int[3];
        params[0] =  new Integer(_serviceExecutionControllerID);
        params[1] =  _serviceExecutionControllerData;
        params[2] =  new Integer(subsystemID);

        paramTypes[0] = Types.INTEGER;
        paramTypes[1] = Types.VARBINARY;
        paramTypes[2] = Types.INTEGER;
        _dbAccessService.executeParamUpdate("SECINSERT",params,paramTypes);
        if(0>=TraceServiceImpl.getCurrentLevel())
        traceService.trace(0,
                0,
                "ServiceExecutionControllerImpl",
                "insertServiceExecutionControllerImplInDB()",
                "insertServiceExecutionControllerImplInDB OUT");
    }




    /**
     * Runs SECUPDATE with the blob first, then the ID and subsystem ID; this order differs from
     * the insert and must match that statement's placeholders.
     */
    private void updateServiceExecutionControllerImplInDB(int _serviceExecutionControllerID,byte[] _serviceExecutionControllerData,
                DbAccessService _dbAccessService) throws DbException,ResourceNotAvailableException{
        if(0>=TraceServiceImpl.getCurrentLevel())
        traceService.trace(0,
                0,
                "ServiceExecutionControllerImpl",
                "updateServiceExecutionControllerImplInDB()",
                "updateServiceExecutionControllerImplInDB IN");

        Object [] params = new Object[3];
        int [] paramTypes = new int[3];
        params[0] = _serviceExecutionControllerData;
        params[1] =  new Integer(_serviceExecutionControllerID);
        params[2] = new Integer(subsystemID);

        paramTypes[0] = Types.VARBINARY;
        paramTypes[1] = Types.INTEGER;
        paramTypes[2] = Types.INTEGER;
        _dbAccessService.executeParamUpdate("SECUPDATE",params,paramTypes);

        if(0>=TraceServiceImpl.getCurrentLevel())
        traceService.trace(0,
                0,
                "ServiceExecutionControllerImpl",
                "updateServiceExecutionControllerImplInDB()",
                "updateServiceExecutionControllerImplInDB OUT");
    }

    /**
     * Counts the rows for this ID and SLEEID; any count above zero means a row exists. Any
     * exception returns false. The result set is released in the finally block on every path, even
     * when the query failed and `rs` is still null.
     */
    private boolean isWriteDone(int _serviceExecutionControllerID,DbAccessService _dbAccessService){
        ResultSet rs=null;
        try{
            String countStmtString="SELECT nvl(count(*),0)  FROM SERVICEEXECUTIONCONTROLLER WHERE SERVICEEXECUTIONCONTROLLERID="+_serviceExecutionControllerID+ " AND SLEEID="+subsystemID;
            rs = _dbAccessService.executeQuery(countStmtString);
            rs.next();
            int count=rs.getInt(1);
            if(count<=0)
                return false;
            else
                return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }finally{
		_dbAccessService.releaseResultSet(rs);
	}
    }



    /**
     * Builds the DELETE text from the two int keys and runs it as a plain update.
     */
    private void deleteServiceExecutionControllerImplFromDB(int serviceExecutionControllerID,DbAccessService _dbAccessService) throws DbException,ResourceNotAvailableException{
            String deleteStmt = "DELETE FROM SERVICEEXECUTIONCONTROLLER WHERE SERVICEEXECUTIONCONTROLLERID="+serviceExecutionControllerID+" AND SLEEID="+subsystemID;
            _dbAccessService.executeUpdate(deleteStmt);
    }



    /**
     * Serializes each ServiceStateData separately into a new array at the same index, tagged with
     * its service ID. With an empty list the previous array is kept as it was. Any failure becomes
     * a SleeException, which `persistObject` catches.
     */
    private void constructSerailizedServiceStateDataObjects() throws SleeException{
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "constructSerailizedServiceStateDataObjects()",
                    "constructSerailizedServiceStateDataObjects IN");
        if(serviceStateDataArr.size() > 0){
            try{
                    serviceStateDataInfArr=new ServiceStateDataInf[serviceStateDataArr.size()];
                    for(int i=0;i<serviceStateDataArr.size();i++){
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            ObjectOutputStream oos = new ObjectOutputStream(baos);
                            oos.writeObject((ServiceStateData)serviceStateDataArr.get(i));
                            byte[] serializedServiceStateData = baos.toByteArray();
                            int serviceID=((ServiceStateData)serviceStateDataArr.get(i)).getServiceID();
                            ServiceStateDataInf serviceStateDataInf=new ServiceStateDataInf(serviceID,serializedServiceStateData);
                            serviceStateDataInfArr[i]=serviceStateDataInf;
                    }

            }catch(Exception e){
                e.printStackTrace();
                throw new SleeException("Exception in constructing the SerializedSerailizedServiceStateDataObjects"+e.getMessage());
            }
        }
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "constructSerailizedServiceStateDataObjects()",
                    "constructSerailizedServiceStateDataObjects OUT");
    }


    /**
     * Reverses the step above: for each saved entry, the service's ServiceInformation is found by
     * service ID in the dispatcher's map, and that service's jar turns the bytes back into state,
     * so its own classes are used. A missing map entry surfaces as a SleeException. Results are
     * appended to `serviceStateDataArr`.
     */
    private void constructServiceStateDataObjects() throws SleeException{
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "constructServiceStateDataObjects()",
                    "constructServiceStateDataObjects IN");
        try{
                if (serviceStateDataInfArr.length > 0){
                    for(int i=0;i<serviceStateDataInfArr.length;i++){
                        int serviceID=serviceStateDataInfArr[i].getServiceID();
                        byte[] serializeServiceStateData=serviceStateDataInfArr[i].getSerializedServiceStateData();
                        //Get the ServiceJar Reference from the ServiceDescriptor and restore the ServiceStateData
                        ServiceStateData serviceStateData=((ServiceInformation)dispatcherImpl.getServiceInformationMap()
                                                             .get(new Integer(serviceID))).servDesc.getServiceJar().restoreServiceStateData(serializeServiceStateData);
                        serviceStateDataArr.add(serviceStateData);
                    }
                }
        }catch(Exception e){
            e.printStackTrace();
            throw new SleeException("Exception in constructServiceStateDataObjects,Exception = "+e.getMessage());
        }
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "constructServiceStateDataObjects()",
                    "constructServiceStateDataObjects OUT");
    }


    /**
     * Unsynchronized read, used by `processEvent` and the exception path to choose between
     * checkpointing and completion.
     */
    public int getNumberOfActiveServices(){
         if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "getNumberOfActiveServices()",
                    "value = " + numberOfActiveServices);
         return numberOfActiveServices;
    }

    /**
     * Trivial synchronized accessors for the checkpoint key.
     */
    public synchronized int getServiceExecutionControllerImplID(){
        return serviceExecutionControllerID;
    }

    public synchronized void setServiceExecutionControllerImplID(int _serviceExecutionControllerID){
           serviceExecutionControllerID = _serviceExecutionControllerID;
    }

    /**
     * Post-increment: the first call returns 0, then 1, and so on. A static field is not part of
     * the serialized object, so the counter starts again at 0 in each JVM.
     */
    public static synchronized int generateServiceExecutionControllerID(){
           return serviceExecutionControllerSeqNumber++;
    }



    /**
     * A null name raises InvalidArgumentException. A null value is stored, because HashMap accepts
     * it. A repeated name replaces the earlier value.
     */
    @Override
    public void setAttribute(String attribName, Object attribValue){
         if(0>=TraceServiceImpl.getCurrentLevel())
              traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "setAttribute()",
                    "IN");
        if(attribName==null){
            if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                        0,
                        "ServiceExecutionControllerImpl",
                        "setAttribute()",
                        "attribName: Null is unacceptable");
            throw new InvalidArgumentException("attribName cannot be Null");
        }

        synchronized(attribMapMonitor){
            attribMap.put(attribName,attribValue);
        }

        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "setAttribute()",
                    "OUT");
    }

    /**
     * Returns null both for a missing name and for a name stored with a null value; callers cannot
     * tell the two apart.
     */
    @Override
    public Object getAttribute(String attribName){
        Object retVal=null;
        if(0>=TraceServiceImpl.getCurrentLevel())
           traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "getAttribute()",
                    "IN");
        if(attribName==null){
            if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                        0,
                        "ServiceExecutionControllerImpl",
                        "getAttribute()",
                        "attribName: Null is unacceptable");
            throw new InvalidArgumentException("attribName cannot be Null");
        }

        synchronized(attribMapMonitor){
            retVal=attribMap.get(attribName);
        }

        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "getAttribute()",
                    "OUT");

        return retVal;
    }


    /**
     * Removing a name that is not present does nothing; a null name is rejected as in
     * `setAttribute`.
     */
    @Override
    public void deleteAttribute(String attribName){
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "deleteAttribute()",
                    "IN");
        if(attribName==null){
            if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                        0,
                        "ServiceExecutionControllerImpl",
                        "deleteAttribute()",
                        "attribName: Null is unacceptable");
            throw new InvalidArgumentException("attribName cannot be Null");
        }
        synchronized(attribMapMonitor){
            attribMap.remove(attribName);
        }

        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "deleteAttribute()",
                    "OUT");
    }

    /**
     * Clears every attribute under the attribute lock; sessions and services are unaffected.
     */
    @Override
    public void deleteAllAttributes(){
        if(0>=TraceServiceImpl.getCurrentLevel())
            traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "deleteAllAttributes()",
                    "IN");
        synchronized(attribMapMonitor){
            attribMap.clear();
        }
            if(0>=TraceServiceImpl.getCurrentLevel())
                traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "deleteAllAttributes()",
                    "OUT");
    }

    /** 
     * Removes and returns the first event in the chained event queue.
     *
     * @return the first chained event
     */
    private Event getNextChainedEvent() {
        // `Vector.remove(0)` on an empty queue throws ArrayIndexOutOfBoundsException, so check the
        // size first.
        return (Event)chainedEventQueue.remove(0);
    }

    /**
     * Value taken from the last event passed to `processEvent`.
     */
    public boolean isReplayed() {
        return isReplayed;
    }

    public boolean isCompleteCalled() {
        return completeCalled;
    }
    
    public void setCompleteCalled() {
        completeCalled = true;
    }
    
   /**
    * Declines, returning false, while more than one service is active. Otherwise it finds the
    * first session whose ID equals the argument (`Objects.equals` also matches two nulls), removes
    * it from the dispatcher and completes it with no billing data. For example, with one active
    * service and a session "s1", a call with "s1" returns true, and an unknown ID returns false.
    */
   @Override
   public synchronized boolean sessionComplete(String aSessionId){
       if(this.numberOfActiveServices > 1)
       {
             if (1 >= TraceServiceImpl.getCurrentLevel()) {
                 traceService.trace(1,
                            0,
                            "ServiceExecutionController",
                            "sessionComplete",
                            "more than 1 servinst exists for session id " + aSessionId + " so not calling sessionComplete");
           }

                return false;
       }
       Session session = null;
       Object[] objArray=(Object[])sessionArr.toArray();
	   for(int i=0; i<sessionArr.size(); i++)
	   {
       		if( Objects.equals(((Session)objArray[i]).getSessionID(), aSessionId) ) 
			{
       			session = (Session)objArray[i];
		        dispatcherImpl.removeSession(this,session);
		        break;
			}
	   }	    
		if(session != null) 
			{
			session.sessionComplete(null);
			return true;
			}//if
		return false;
    	}//sessionComplete


    /**
     * Picks the session version the service expects. If the event's session already has that
     * version it is used. Otherwise the first session in `sessionArr` with that version is reused.
     * If there is none, the resource adaptor builds a decorator, which is appended so later events
     * find it. For example, a version 2 session for a service declaring 1 creates a version 1
     * decorator once, and later events reuse it.
     */
    private Session getSession(Session session, ResourceAdaptorUsed raUsed){

            if(0>=TraceServiceImpl.getCurrentLevel())
            	traceService.trace(0,
                            0,
                            "ServiceExecutionControllerImpl",
                            "getSession()",
                            "Service version "+raUsed.getVersion()+" CCM version "+session.getVersion());


            int version=raUsed.getVersion();
            if(session.getVersion() == version)
                return session;
            else{
            Session tempSession=null;
            int i=0;
            int size=sessionArr.size();
            for(;i<size;i++){
               tempSession = (Session)sessionArr.get(i);
              if(0>=TraceServiceImpl.getCurrentLevel())
            	traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "getSession()",
                    "tempSession version is "+tempSession.getVersion());
	          if(version == tempSession.getVersion()){
          			return tempSession;
          }

        }
		   if(0>=TraceServiceImpl.getCurrentLevel())
            	traceService.trace(0,
                    0,
                    "ServiceExecutionControllerImpl",
                    "getSession()",
                    "version  not found in sessionArr ");
       		     //Create new Decorator Session
                    ResourceAdaptorSLEEInterface ra = null;
                    try{
                       ra = ((ResourceAdaptorManagerImpl)SleeContext.getResourceAdaptorManager()).
			      														getResourceAdaptor(session.getResourceAdaptorID().getResourceAdaptorHashValue());
                    }catch(UnrecognisedResourceAdaptorException exp){
                        exp.printStackTrace();
                    }

                    // If the adaptor lookup above failed, `ra` is still null. The resulting
                    // exception leaves this method, and the caller in `processEvent` catches it
                    // and keeps the event's original session.
                    Session decorator = ra.decorateSession(session,version);
                    traceService.trace(0, 0,
                         "ServiceExecutionControllerImpl","getSession",
                         "Going to add Decorator. Session Id: " + session.getSessionID() + "Vesrsion = "+decorator.getVersion());

                    sessionArr.add(decorator);
                    return decorator;
            }
	}
    
    @Override
    public SessionData[] getSessionData(){
        // One SessionData per listed session, including any version decorators, carrying the
        // session's type and major and minor versions.
        int numbSessionData=sessionArr.size(); 
   		traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getSessionData","IN: Size of SessionArray = " + 
                        numbSessionData);
       SessionData[] data=new SessionData[numbSessionData];
       for(int i=0;i<numbSessionData;i++){
    	   Session sess = (Session)sessionArr.get(i);
    	   data[i]=new SessionData(sess.getSessionType(),sess.getMajorVersion(),sess.getMinorVersion(),sess);
       }

        traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getSessionData","OUT: Size of SessionData = " + 
                        data.length);
    	return data;   
    }
    
    @Override
    public ServiceData[] getServiceData(){
        // Built from the state data list, so it can include entries for services that have already
        // completed; both version fields are passed as 0.
        int numbServiceData=serviceStateDataArr.size();
    	traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getServiceData","IN: Size of ServiceArray = " + 
                        numbServiceData);
            	
       ServiceData[] data=new ServiceData[numbServiceData];
	   for (int i=0;i<numbServiceData;i++){
    	   ServiceStateData state = (ServiceStateData)serviceStateDataArr.get(i);
    	   data[i]=new ServiceData(state.getServiceID(),0,0,state);
       }//for

	   traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getServiceData","OUT: Size of ServiceData = " + 
                        data.length);
       return data; 
     }
    
    /*
     * Returns an array of (appId:appVersion) entries.
     */
    public String[] getCallProcessingServices(){
    	traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getCallProcessingServices","IN");
    	// Each entry is "serviceId:version": VersionTranslator splits the stored integrated
    	// service ID into the actual ID and an integer version, then renders that version as text.
    	int numbServiceData=serviceStateDataArr.size();
    	String[] svcs = new String[numbServiceData];
    	
		for (int i=0;i<numbServiceData;i++){
    	    ServiceStateData state = (ServiceStateData)serviceStateDataArr.get(i);
    		int integSvcId = state.getServiceID();
    		int actualSvcId = VersionTranslator.getActualServiceID(integSvcId);
    		int integSvcVer = VersionTranslator.getIntegerVersion(integSvcId);
    		String actualSvcVer = VersionTranslator.getActualVersion(integSvcVer);
    		svcs[i]=new String(""+actualSvcId+":"+actualSvcVer);
    	}
    	
    	traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getCallProcessingServices","OUT: Services Involved = " + 
                        svcs);
    	return svcs;
    }
    
    @Override
    public String getSleeContext(){
    	traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getSleeContext","IN");
    	// Returns the context string held by SleeInternalContext, traced on entry and exit.
    	String sleeContext=SleeInternalContext.getSleeContext();
    	traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getSleeContext","OUT. SleeContext = " + 
                        sleeContext);
    	return sleeContext;
    }
    
    @Override
    public boolean checkSleeContext(String sleeContext){
    	traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "checkSleeContext","IN. Context = " + 
                        sleeContext);
    	// A context equal to this SLEE's own is accepted at once; otherwise the answer comes from
    	// the message receiver's list of active contexts.
    	String myContext=SleeInternalContext.getSleeContext();
    	//comapre local sleecontext with passed sleecontext
    	if(myContext.compareTo(sleeContext) == 0)
    		return true;
    	//contexts not identicalk check in activecontextlist now
    	boolean result=false;
    	result =MessageReceiver.getInstance().doesActiveContextExist(sleeContext);
    	traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "checkSleeContext","OUT. Result = " + 
                        result);
    	return result;
    }
    
    @Override
    public Date getSleeActiveTransitionTime(){
    	traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getSleeActiveTransitionTime","IN");
        // The stored transition time is a millisecond value, wrapped unchanged in a Date.
        long transitionTime=SleeInternalContext.getActiveTransitionTime();
        traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getSleeActiveTransitionTime","Before Date Time = "
                        +transitionTime);
        Date date=new Date(transitionTime);
        traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getSleeActiveTransitionTime","After Date Time = " + 
                        date.getTime());
    	traceService.trace(0,0,
                        "ServiceExecutionControllerImpl", "getSleeActiveTransitionTime","OUT");
    	return date;
    }
    
    /***
	  * Loop through all the services in this SEC and trace the ServiceCleanupHandler
	  * of each service for the recovered call.
	  *@param call - JccCall that has been recovered.
	  */
	 public synchronized void notifyCallRecoveredUnstable(JccCall call){
	     // Casts each instance to ServiceCleanupHandler and traces the recovered call's ID. The
	     // first instance that fails the cast throws ClassCastException, which is caught outside
	     // the loop, so the remaining services are not visited.
	     traceService.trace(0,
	             0,
	             "ServiceExecutionControllerImpl",
	             "notifyCallRecoveredUnstable",
	             "IN");
	
	     try{
	     if (serviceInstanceArr != null && serviceInstanceArr.size() > 0){
	         for(int i=0;i<serviceInstanceArr.size();i++){
	              ServiceInstanceInfo serviceInstanceInfo=(ServiceInstanceInfo)serviceInstanceArr.get(i);
	                ServiceCleanupHandler sch=
	                   (ServiceCleanupHandler)serviceInstanceInfo.servInstRef;
	                traceService.trace(0,
	                      0,
	                      "ServiceExecutionControllerImpl",
	                      "notifyCallRecoveredUnstable",
	                      "Got the ServiceCleanupHandler for callId " +  call.getCallId() + ". Calling " +
	                      "callRecoveredUnstable callback.");
	        }
	    }
	    }catch(Exception ex){
		    ex.printStackTrace();
		    traceService.trace(0,
		         0,
	             "ServiceExecutionControllerImpl",
	             "notifyCallRecoveredUnstable",
	             "Exception is caught.");
	}
    
	traceService.trace(0,
	     0,
	     "ServiceExecutionControllerImpl",
	     "notifyCallRecoveredUnstable",
	     "OUT");
   }
	      
}
