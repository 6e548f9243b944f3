/*
 * Registers components under integer priorities, drives them together through a four-state
 * lifecycle, and forwards configuration updates to them before storing the values in a ConfigDb.
 * Components sit in a TreeMap from priority to an ArrayList kept in registration order, so the map
 * is walked in ascending priority. changeState checks the requested move against the current
 * subsystemState and calls each component in priority order: ascending when loading or starting,
 * descending when soft-stopping or stopping. The new state is recorded only if no component threw;
 * the inline comments name the codes 0 Loaded, 1 Running, 11 SoftStop and 2 Stopped.
 */
package com.torreren.emsagent;

import RSIEmsTypes.ComponentState;
import RSIEmsTypes.ComponentSubType;

import com.torreren.bayprocessor.agent.AgentIface;
import com.torreren.bayprocessor.agent.ComponentManager;
import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.agent.SubsystemStateChangeCallback;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigDb;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.EntityNotFoundException;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.internalservices.TraceContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class GenericComponentManager 
    implements AgentIface, ComponentManager 
{
    /**
     * Everything is created here, so registrations can be taken before initialize is called.
     */
    public GenericComponentManager() {
      configDb = new ConfigDb();
      comList = new TreeMap();
      traceContext = new TraceContext(" Generic Component Manager");
    }

    /**
     * Affects only the configuration store; registered components are not told.
     */
    public void initialize(String[] args) {
        configDb.initialize(args);
    }

    public void setValue ( Pair [] nameValueArray) {
        configDb.setValue(nameValueArray);
    }
    
    /**
     * Accepted moves are Stopped to Loaded, Loaded to Running, Running to SoftStop, and any state
     * to Stopped. Any other requested value is ignored without an exception and leaves the state
     * unchanged.
     */
    public  void changeState(MComponentState state) 
        throws UnableToChangeStateException {
	
       if(state.getValue() == 0){ // Signifies Loaded
           // Example: from Running, asking for Loaded throws here, and no component is called.
           if(subsystemState != 2){ // only change to Loaded from Stopped allowed
              throw new UnableToChangeStateException("Only Change of State from STOPPED to LOADED Allowed");
           }
           // The snapshot holds the lists in ascending priority key order.
           Object[] objArray = comList.values().toArray();
           if(objArray.length>0){

    	     for(int i=0;i<objArray.length;i++){
                 ArrayList arrList = (ArrayList)objArray[i];
		 Object[] priorityObjArray = arrList.toArray();
                   // If a component throws, the exception propagates before subsystemState is
                   // updated, after earlier components were already called.
                   changeStateOnObjectArray(priorityObjArray, state);
               }
           } // objArray is not empty

           subsystemState = 0;  
        }
        else if(state.getValue() == 1){ // Signifies Running
            if(subsystemState != 0){ // only change to Running from Loaded allowed
               throw new UnableToChangeStateException("Only Change State from LOADED TO RUNNING Allowed");
            }
            Object[] objArray = comList.values().toArray();
            if(objArray.length>0){
    	        for(int i=0;i<objArray.length;i++){
                    ArrayList arrList = (ArrayList)objArray[i];
		    Object[] priorityObjArray = arrList.toArray();
                    changeStateOnObjectArray(priorityObjArray, state);
                }
           }// objArray is not empty
           subsystemState = 1;
        }else if(state.getValue() == 11){ // Signifies SoftStop
              if(subsystemState != 1){ // only change to SoftStop from Running allowed
                 throw new UnableToChangeStateException("Only Change State from RUNNING TO SOFTSTOP Allowed");
              }
              Object[] objArray = comList.values().toArray();
              if(objArray.length>0){
    	           // Reverse order: the largest priority keys are soft-stopped first, the opposite
    	           // of the start order.
    	           for(int i=objArray.length - 1; i>=0;i--){
                       ArrayList arrList = (ArrayList)objArray[i];
           
		       Object[] priorityObjArray = arrList.toArray();


           
                       changeStateOnObjectArray(priorityObjArray, state);
                   }
              }// objArray is not empty
              subsystemState = 11;
        }else if(state.getValue() == 2){ // Signifies STOPPED
            // Stopped has no check on the current state, so it is always accepted, even when
            // already Stopped.
            Object[] objArray = comList.values().toArray();
            if(objArray.length>0){
    	          for(int i=objArray.length-1;i>=0;i--){
			 ArrayList arrList = (ArrayList)objArray[i];

			 Object[] priorityObjArray = arrList.toArray();

                         changeStateOnObjectArray(priorityObjArray, state);
                  }
            }
            subsystemState = 2;

        }
    }

   // If the Component does't accept change state call
   // it should throw an exception UnableToChangeStateException();   
   private void changeStateOnObjectArray(Object[] objArray, MComponentState state) throws UnableToChangeStateException 
   {
         if( objArray != null ) {
            if(objArray.length>0){
               for(int i=0;i<objArray.length;i++)
               {
                 // Within one priority, components are called in the order they were registered;
                 // every element must be an MComponent.
                 String traceMsg = "ChangeState Called on Component ="+objArray[i].getClass().getName()+
                                    "State ="+state.getValue();
                 // The trace service may be null, so it is checked on each call; the state change
                 // itself runs either way.
                 if (BaseContext.getTraceService() != null)
                 {
                     BaseContext.getTraceService().trace(0, 0, 
                      "GenericComponentManager.java", "BEFORE changeStateOnObjectArray", traceMsg, traceContext);
                 }
                 ((MComponent)objArray[i]).changeState(state);
                 if (BaseContext.getTraceService() != null)
                 {
                     BaseContext.getTraceService().trace(0, 0,
                     "GenericComponentManager.java", "AFTER changeStateOnObjectArray", traceMsg, traceContext);
                 } 
               } //for loop        
            }        
         } // object array not null        
   }

    public void updateConfiguration( Pair [] configdata,
                                     OperationType opTypeValue) 
        throws UnableToUpdateConfigException {

	    String paramName, paramValue;
            // A null array skips only the tracing; components below still receive it, and
            // ConfigDb.setValue is still called with it.
            if(configdata != null) {
                for(int i=0;i<configdata.length; i++) {
                    paramName = configdata[i].getFirst().toString();
                    paramValue = configdata[i].getSecond().toString();
                    String traceMsg = ":: Name : "+paramName+" : Value : "+paramValue;
                    if (BaseContext.getTraceService() != null) 
                    {    
                    BaseContext.getTraceService().trace(5, 0, "GenericComponentManager.java", 
                          "updateConfiguration", traceMsg, traceContext);
                    }
                }
 
            } // if configData not null
            // Components get the data in ascending priority order before it is stored, so an
            // exception from one leaves the ConfigDb unchanged.
            Object[] objArray = comList.values().toArray();
            // While updating configuration, pass the config Data to all
            // the Components as well...
            if(objArray.length>0){
                for(int i=0;i<objArray.length;i++){
                    ArrayList arrList = (ArrayList)objArray[i];
                    Iterator iterator = arrList.iterator();
                    while(iterator.hasNext()) {
                        MComponent comp = (MComponent)iterator.next();
                        comp.updateConfiguration(configdata, opTypeValue);
                    }
                }
            }
            // The whole array is stored in one call after every component accepted it.
            configDb.setValue(configdata);
    }

    // Not implemented.
    public void notifyComponentStateChanged(int componentID,
            ComponentSubType subSystemType, ComponentState componentState) {

    }  
    
    public void registerSubsystemStateChangeCallback(SubsystemStateChangeCallback _subsystemStateChangeCallback) {
        // Not implemented.
    }

    /**
     * Priority only sets the order for state changes and configuration updates; lower values come
     * first when loading, starting and updating.
     */
    public void registerComponent( MComponent component, 
                                   int priority) 
    {	
        Integer intPriority = new Integer(priority);
        if (BaseContext.getTraceService() != null) 
        {
            BaseContext.getTraceService().trace(0, 0, "GenericComponentManager.java", 
                                                                                 "registerComponent", "Inside registerComponent", traceContext);
        } 
        
	// A null component is ignored silently; the same component registered twice is stored twice.
	if(component != null){
	   // Example: registering a at 5, b at 1 and c at 5 gives {1:[b], 5:[a, c]}, so b is visited
	   // first on load.
	   if(comList.containsKey(intPriority)){
               if (BaseContext.getTraceService() != null) 
               {
                 BaseContext.getTraceService().trace(0, 0, "GenericComponentManager.java",  
                 "registerComponent", "Key exists, adding the obj in existing ArrayList", traceContext);
               }
  	       ArrayList arrList = (ArrayList)comList.get(intPriority);
               arrList.add(component);
           }
    	   else{ 
                if (BaseContext.getTraceService() != null) 
                {
                    BaseContext.getTraceService().trace(0, 0, "GenericComponentManager.java", 
                            "registerComponent", "The key doesnt exist ,so creating a new ArrayList", traceContext);
                }
    	       	       ArrayList arrList = new ArrayList();
                   arrList.add(component);
                   comList.put( intPriority, arrList);
           }
          String traceMsg = "Register Component Called on Component ="+component.getClass().getName()
                                    +"Priority="+priority;
          if (BaseContext.getTraceService() != null) 
          {
              BaseContext.getTraceService().trace(0, 0, "GenericComponentManager.java", 
              "registerComponent", traceMsg, traceContext);
          }
        }
    }

    public void deregisterComponent ( MComponent component) 
        throws EntityNotFoundException {
        // Removes every entry equal to the argument across all priorities; lists left empty stay
        // in the map.
        Object[] objArray = comList.values().toArray();
        if(objArray.length>0){

	     for(int i=0;i<objArray.length;i++){
	         ArrayList arrList = (ArrayList)objArray[i];
                 Iterator iterator = arrList.iterator();

                 while(iterator.hasNext()) {
                     MComponent listComponent = (MComponent)iterator.next();
                     // Matching calls the stored component's equals with the argument, so a null
                     // argument matches nothing.
                     if(listComponent.equals(component)){
                        try{  
                            iterator.remove();  
                            String traceMsg = "Deregistration of Component Called on Component ="+component.getClass().getName();
                            if (BaseContext.getTraceService() != null) 
                            {
                               BaseContext.getTraceService().trace(0, 0, "GenericComponentManager.java", 
                                    "deregisterComponent", traceMsg, traceContext);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            // EntityNotFoundException is raised only when removal fails, not when
                            // the component was never registered; that case returns normally.
                            throw new EntityNotFoundException("Component Could not be removed");
                        }
                     } // if true..check 
                 } //while loop for iterator....
             }// for loop. 
        } // for ObjectArray length
    }

    public ConfigRepository getConfigRepository() {
        return this.configDb;
    }
   
    /**
     * Returns the same value as getSubsystemState.
     */
    public int getSleeState() {   
        return this.subsystemState;
    }
    public int getSubsystemState() {
        return this.subsystemState;
    }

    /**
     * Starts at 2 (Stopped), so the first accepted change is to Loaded or Stopped.
     */
    protected int subsystemState = 2;
    protected ConfigDb configDb;
    /**
     * Keys are Integer priorities and values are ArrayLists of MComponent; TreeMap keeps the keys
     * sorted.
     */
    protected TreeMap comList;
    protected TraceContext traceContext = null;
}
