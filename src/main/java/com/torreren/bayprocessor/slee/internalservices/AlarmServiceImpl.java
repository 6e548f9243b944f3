package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.AlarmDescriptor;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.DeploymentException;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.common.UnableToSendAlarmException;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.emsagent.EmsAgent;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Actual implementation of the alarm service.Alarms are kept in a bounded queue and
 * delivered by run() to the registered alarmListener interface.
 */
public class AlarmServiceImpl implements AlarmService
{
		/*queue to store alarms at a certain point of time*/	
	    protected LinkedList alarmQueue = new LinkedList();
	    /*maximum size of the Alarm Queue*/
	    protected int maxQueueSize;
	    /*Index for the next Alarm obj to be added*/
		protected int queueIndex;
		/*subsystem id stamped on each alarm*/
	    protected int subSystemId;
	    /**
	     * Stamped on each alarm as the managed subsystem name.
	     */
	    protected String subSystemName;
	    
		/* trace service obj for tracing the events*/
	    protected TraceService trace;
	    /*Listener interface to which the queued alarms are delivered*/
	    protected AlarmListener alarmListener;	    
	    /**
	     * run() keeps looping only while this refers to the thread executing it. It is volatile,
	     * so a reassignment from another thread is seen at the next check.
	     */
	    protected volatile  MonitoredThread  report;	
	
							
        /**
		 * Initializes the alarm object
		 * @param mQueueSize int max Queue size
		 * @param subSysID int Subsystem ID
		 * @param subSysName String Subsystem name
		 * @param traceRef TraceService object reference
		 */
		public void initialize(int mQueueSize,int subSysID,String subSysName,TraceService traceRef)
		{
		  // maxQueueSize must be at least 1. With 0, sendAlarm calls remove on an empty list and
		  // throws IndexOutOfBoundsException.
		  maxQueueSize =mQueueSize;
		  subSystemId= subSysID;  
		  // new String throws NullPointerException on a null name, so subSysName must be non-null.
		  subSystemName=new String(subSysName);
		  trace=traceRef;
		  queueIndex=0;
		  // A trace message of level n is written only when the current level is n or lower. Level
		  // -1 also enables the console prints in run().
		  if(1 >= TraceServiceImpl.getCurrentLevel())
	 		trace.trace(1,1,"AlarmServiceImpl.java","initialize()",
	 		"Initialization of Alarm Service successful with maximum Queue Size"+ maxQueueSize);
		
			
			
		}
		
		
	
		/**
		 * Method is used by different components of JSLEE to send alarms
		 * @param alarmID int alarm id .corresponds to errorCodes
		 * @param troubleSubsystemID int subsystemID of the entity which generated the alarm.
		 * @param alarmContent String alarm description.
		 */		
		public void sendAlarm(int alarmID ,int troubleSubsystemID,String alarmContent)
		{
			/*Object with default values */
			BpAlarm newAlarm = new  BpAlarm(0, System.currentTimeMillis()/1000, alarmID,alarmContent,
			BpSubsysTypeCode.SubsysTypeCode_Slee,subSystemId,subSystemName,(char)0,new String("none"),troubleSubsystemID); 
			
			// The caller's alarmID goes into errorCode, alarmId is 0, and timeOfDay is whole
			// seconds: 5,999 ms gives 5.
			if(0 >= TraceServiceImpl.getCurrentLevel())
	 		trace.trace(0,1,"AlarmServiceImpl.java","sendAlarm()",newAlarm.toString());
				
				
				// The queue acts as a ring of maxQueueSize slots. queueIndex is the next write
				// slot and wraps to 0 at the limit. Example with a limit of 3: [a,b,c] with index
				// 3 wraps to 0, a is replaced by d, and the result is [d,b,c] with index 1.
				synchronized(this){
					if(queueIndex>=maxQueueSize)
					queueIndex=0;
					
					// The old alarm in the slot is dropped only when the queue is full, so a full
					// queue keeps its size instead of growing.
					if(alarmQueue.size()>=maxQueueSize)
					{
						BpAlarm tmpAlarm= (BpAlarm)alarmQueue.remove(queueIndex);   
						if(2 >= TraceServiceImpl.getCurrentLevel())
							trace.trace(2,1,"AlarmServiceImpl.java","sendAlarm()","Alarm overwritten"+tmpAlarm.toString());
					}
					
						alarmQueue.add(queueIndex,newAlarm);
						queueIndex++;
					
					if(1 >= TraceServiceImpl.getCurrentLevel())
					trace.trace(1,1,"AlarmServiceImpl.java","sendAlarm()","Alarm message added to the queue");
				}
				
				/*Condition has been changed,signalling  run method to move the alarm to the listener*/
				synchronized(alarmQueue){
					
					// The waiter in run() holds alarmQueue, not this, so notify needs that
					// monitor. It comes after the add, so the woken loop sees a non-empty queue.
					alarmQueue.notify();
				}
							
		}
	
		/**
		 * Method is used by different components of JSLEE to send alarms
		 * @param alarmID int alarm id. corresponds to error Code
		 * @param alarmContent String alarm description
		 */
		public void sendAlarm(int alarmID,String alarmContent) throws UnableToSendAlarmException
		{
			// No trouble subsystem is given here, so 0 is recorded.
			sendAlarm(alarmID,0,alarmContent);
			
		}

		/**
		 * Method is used by different components of JSLEE to send application alarms.
		 * Method checks the ServiceDescriptor for the error code of the named alarm.
		 * @param alarmName Name of the alarm present in the service descriptor
		 * @param svcDesc ServiceDescriptor holding the alarms of the service
		 * @param desc alarm description
		 */
		public void sendAlarm(String alarmName, ServiceDescriptor svcDesc,String desc) throws UnableToSendAlarmException
		{
			// -1 marks no match, so an alarm whose registered code is -1 is reported as not
			// registered.
			int errorCode=-1;
			AlarmDescriptor alarmDesc=null;
			AlarmDescriptor[] theAlarms = svcDesc.getAlarmsList();
			// A service without an alarm list gets no alarm and no exception.
			if(theAlarms == null) return;

			for(int i=0; i <theAlarms.length; i++)
			{	
				alarmDesc = theAlarms[i];
				// Matches getActualAlarmName against the trimmed argument. A null alarmName throws
				// NullPointerException once any descriptor is checked.
				if(alarmDesc.getActualAlarmName().equals(alarmName.trim()))
				{ 
					errorCode=alarmDesc.getErrorCode();
					break;
				}
			}
			
			if(errorCode==-1){
				
				throw new UnableToSendAlarmException("Alarm " + alarmName + " not registered for service ");
			}
			else	
				sendAlarm(errorCode,0,desc);
		}
					
			/**
			 * Method is used to remove and return the oldest alarm from the Alarm Queue.
			 * @exception NoSuchElementException Thrown when the Alarm Queue is empty
			 */
			public BpAlarm getAlarm()throws NoSuchElementException
			{
				BpAlarm alarmTypeObj;
				synchronized(this){
						// removeFirst throws NoSuchElementException on an empty queue, leaving
						// queueIndex unchanged.
						alarmTypeObj =(BpAlarm)alarmQueue.removeFirst();
					// Removing the head shifts every slot down by one, so the write slot moves
					// down too. Example: [a,b] with index 2 becomes [b] with index 1.
					if(queueIndex>0)
					{
						queueIndex--;
					}
					else if(queueIndex<0){
						queueIndex=0;
					}
				}
				return alarmTypeObj;
			}

			/** 
			 * Method used to register the the alarmListener interface
			 * @param alarmListenerIface AlarmListener object which implements the interface
			 */			
		
			public void setAlarmListener(AlarmListener alarmListenerIface)
			{
				// Must be set before run() takes an alarm. A null listener throws
				// NullPointerException there, which is not caught and ends the loop.
				alarmListener=alarmListenerIface;
			}
			
			/**
			 * Method returns the number of elements in the alarmQueue
			 * @return int Size of the alarmQueue.
			 */
			  
			 public int getQueueSize(){
			 	return alarmQueue.size();
			 }
			 
			 /**
			  * Method is used to set the maximum Queue size
			  * @param size int size to be set
			  */
			  public void setQueueMaxSize(int size){
			  	// Lowering the limit does not trim the queue. Each later send replaces one entry,
			  	// so the size stays above the new limit until alarms are drained.
			  	maxQueueSize=size;
			  }
			 
			 /**
			  * Delivery loop, run on the thread held in report. To stop it, point report elsewhere
			  * and interrupt the thread. The interrupt ends the wait, getAlarm on the empty queue
			  * throws NoSuchElementException, that is caught, and the loop test then fails.
			  */
			 public void run(){
				Thread thisThread=Thread.currentThread();
				 while( report == thisThread)
				 {
				 	try{
							
							// The size check and the wait share the alarmQueue monitor with the
							// notify in sendAlarm, so a notify cannot slip in between the check
							// and the wait.
							synchronized(alarmQueue){
								try{
								while(alarmQueue.size()==0)
								{
									if(-1>= TraceServiceImpl.getCurrentLevel())
									System.out.println("Waiting");
								
									alarmQueue.wait();
								}
								}
								catch(InterruptedException ie){
									ie.printStackTrace();
								}
							}
				 			/*Move the alarm obj from the Alarm Queue to the reportAlarm  */
				 			BpAlarm tmpAlarmTypeObj= getAlarm();
				 		
				 			/*Send the alarm obj to the listener*/
				 			if(-1>= TraceServiceImpl.getCurrentLevel())
				 			System.out.println("Inside run");
				 			 if(1 >= TraceServiceImpl.getCurrentLevel())
	 						trace.trace(1,1,"AlarmServiceImpl.java","run()",tmpAlarmTypeObj.toString());	
				 			// The listener is called outside both locks, so a slow listener does
				 			// not block sendAlarm.
				 			alarmListener.reportAlarm(tmpAlarmTypeObj);
									
				 			
				    
				 	}
				 	catch(NoSuchElementException e)
				 	{
				 		e.printStackTrace();
				 	}
				 }
			 }

							
	
	/**
	 * Descriptors with autoClear 0 are auto-clear alarms and the rest are dependent. At least one
	 * auto-clear alarm is required. Any failure reaches the caller as DeploymentException.
	 */
	public void registerService(ServiceDescriptor svcDesc)throws DeploymentException
	{
		Vector alarmCodeVector = null;
		try{
			
			TraceService traceService = (TraceService) BaseContext.getTraceService();
			AlarmDescriptor alarmDescriptors[] = svcDesc.getAlarmsList();
			if(alarmDescriptors == null || alarmDescriptors.length == 0) return;
			
			/*Fill up the auto clear and the dependent alarms*/
			Vector autoClearAlarms = new Vector();
			Vector dependentAlarms = new Vector();
			for(int i =0; i < alarmDescriptors.length; i++)
			{
				if(alarmDescriptors[i].getAutoClear() == 0)autoClearAlarms.addElement(alarmDescriptors[i]);
				else  dependentAlarms.addElement(alarmDescriptors[i]);	
			}

			/*Register the auto clear alarms on the manager*/
			if(autoClearAlarms.size() == 0)
				throw new DeploymentException("Error in alarm description in deployment descriptor, no auto clear alarms found"); 
			
			alarmCodeVector = new Vector();
			EmsAgent managerAgent = BaseContext.getAgent();

			/*Note that the auto clear alarms are registered first*/

			/*Convert the auto clear alarms vector to array and register on the manager*/
			System.out.println("Calling addAlarm on the manager 1");
			// Auto-clear alarms are registered first because the codes the manager returns for
			// them are needed to fill in the dependent alarms.
			AlarmDescriptor[] autoClearAlarmsArray = new AlarmDescriptor[autoClearAlarms.size()];
			autoClearAlarmsArray = (AlarmDescriptor[])autoClearAlarms.toArray(autoClearAlarmsArray); 
			Pair autoClearNameCodePair[] =  managerAgent.addAlarms(autoClearAlarmsArray);
			for(int k =0; k < autoClearNameCodePair.length; k++){
				 alarmCodeVector.addElement(autoClearNameCodePair[k]);
			}	
					
			
			/*Register the dependent alarms on the manager*/
			if(dependentAlarms.size() > 0)
			{	
				/*Convert the dependent alarms vector to array*/
				AlarmDescriptor dependentAlarmArray[] = new AlarmDescriptor[dependentAlarms.size()];
				dependentAlarmArray = (AlarmDescriptor[])dependentAlarms.toArray(dependentAlarmArray); 
		
				/*Update the dependent alarms with the auto clear alarm codes*/
				for(int i =0;i < autoClearNameCodePair.length;  i++)
				{
						// Each returned pair holds the alarm name first and its assigned Integer
						// code second.
						String alName = (String) autoClearNameCodePair[i].getFirst();
						Integer alarmCode =(Integer) autoClearNameCodePair[i].getSecond();
						for(int j = 0;j < dependentAlarmArray.length; j++)
						{
							// A dependent alarm whose getDependentAlarm names this auto-clear
							// alarm gets its code as autoClear. One naming no auto-clear alarm
							// keeps its value, and a null name throws inside the try.
							if(dependentAlarmArray[j].getDependentAlarm().equals(alName))
							{
								System.out.println("Alarm " + dependentAlarmArray[j].getAlarmName() + " depends on alarm " + alName + " with error code " + alarmCode);
								dependentAlarmArray[j].setAutoClear(alarmCode);
							}
						}
				}
				
				/*Register dependent alarms on the manager*/
				Pair dependentAlarmCodePair[] =  managerAgent.addAlarms(dependentAlarmArray);
				for(int k =0; k < dependentAlarmCodePair.length; k++)
				 	alarmCodeVector.addElement(dependentAlarmCodePair[k]);
			}
		
			/*Get StringName and oid pair*/
			Pair alarmNameCodePair[] = new Pair[alarmCodeVector.size()];
			alarmNameCodePair = (Pair[])alarmCodeVector.toArray(alarmNameCodePair);
			if(0 >= TraceServiceImpl.getCurrentLevel()) 
				traceService.trace(0,-1,"AlarmServiceImpl.java","registerService()","returned size of alarm pair: "+alarmNameCodePair.length);
			// Each assigned code is written back as the errorCode of the descriptor matched on
			// getAlarmName. Returned names with no matching descriptor are ignored.
			for(int i=0; i < alarmNameCodePair.length; i++ )
			{
				String alName = (String) alarmNameCodePair[i].getFirst();
				Integer alarmCode =(Integer) alarmNameCodePair[i].getSecond();
				for(int j =0; j < alarmDescriptors.length; j++)
				{
					System.out.println("Alarm name from  alarm desc" + alarmDescriptors[j].getAlarmName());
					if(alarmDescriptors[j].getAlarmName().equals(alName))
					{
						if(0 >= TraceServiceImpl.getCurrentLevel())traceService.trace(0,-1,"ServiceDescriptor.java","populateAlarmList()"," alrm Name match found for  "+alName+" setting oid code "+alarmCode.intValue());
						alarmDescriptors[j].setErrorCode(alarmCode.intValue());
						break;
					}
				}
			}


		}catch(Exception ex){
			ex.printStackTrace();
			throw new DeploymentException("Failed to register alarms on the EMS" + ex.getMessage());
		}
	}


	public void unregisterService(ServiceDescriptor svcDesc)throws DeploymentException
	{
		try{
			AlarmDescriptor[] alarmDescriptors = svcDesc.getAlarmsList();
			// A null or empty alarm list does nothing; otherwise all of the service's descriptors
			// are removed in one call.
			if(alarmDescriptors == null || alarmDescriptors.length == 0) return;
			EmsAgent managerAgent = BaseContext.getAgent();
			managerAgent.deleteAlarms(alarmDescriptors);	
		}catch(Exception ex){
			ex.printStackTrace();
			throw new DeploymentException("Failed to unregister alarms on the EMS" + ex.getMessage());
		}
	}
}
