package com.torreren.bayprocessor.slee.ccmproxy;

import RSIEmsTypes.ComponentSubType;
import com.torreren.bayprocessor.baytalk.BTkInterface;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeException;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.genericdispatcher.DispatcherImpl;
import com.torreren.bayprocessor.slee.genericdispatcher.EventRegMgr;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptor;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorAdapter;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.sleeft.common.MessageReceiver;
import com.torreren.bayprocessor.slee.sleeft.common.SleeFaultManager;
import com.torreren.bayprocessor.slee.threadmonitor.MonitoredThread;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;
import com.torreren.bayprocessor.slee.util.ThreadMonitor;
import com.torreren.utils.telnetprobe.ProbeUser;
import com.torreren.utils.telnetprobe.TelnetProbe;
import java.util.Hashtable;
import java.util.TreeSet;

public class bpCCMP extends ResourceAdaptorAdapter implements ResourceAdaptorSLEEInterface, bpEventTypeDef, bpMessageTypeDef, ProbeUser, ThreadOwner {
    private boolean isBulkCheckpotingEnabled = false;
    private int bulkCPWaitTime = 0;
	String MaxNoOfThreads;
	String CallEventQSize;
	String[] CCMIds;
	String CCMId; 
	String CCMPId;
	int iCCMPId;
	int perfTimePeriod = 5000;
	private int numOfThreads = 2;
    private int numOfActiveEventThreads = 2;
    private long eventAckThreadsTimeoutTime = 120;
    private int percentageMinEventAckThreads = 50;
	private int callEventQSize = 20;
	private boolean sleeCheckpointing;
	private boolean iscRequired;
	volatile int activeThreadCount;
	ConfigRepository configRepository;
	TraceService traceService = null;
	BTkInterface BayTalk;
	private int ccmProxyState;
	private ResourceAdaptorID resourceAdaptorId;
	MonitoredThread eventThreadPool[];
	bpFTClient ftClient;
	long TOTAL_WAIT_TIME_FOR_SHUTDOWN = 180000;
	volatile boolean shutdownFlag = false;
	String nwIpAddress = null;
	static int CALL_API_VERSION = 0;
	private static Hashtable CallReferenceTable;
	DispatcherImpl dispRef;
	EventRegMgr eventRegMgrRef;
		
	/**
	*Initializes the ccm proxy module
	*/
	public void initialize() throws SleeException {
        
		traceService.trace(5, -1, "bpCCMP.java", Thread.currentThread().getName()+"initialize()","Entering initialize()....");
        SleeInternalContext.setCCMProxy(this);
		if ( ccmProxyState == 3) {
			shutdownFlag = false;  
            try {
                sleeCheckpointing = new Boolean(configRepository.getValue(ParameterName.IS_SLEE_CHECKPOINTING)).booleanValue();
            }
            catch (Exception e){
                if (2 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for parameter "
	                        +ParameterName.IS_SLEE_CHECKPOINTING);
       	        }
					sleeCheckpointing = false;
            }
			try {
                iscRequired = new Boolean(configRepository.getValue(ParameterName.ISC_REQUIRED)).booleanValue();
            }
            catch (Exception e){
                if (2 >= TraceServiceImpl.getCurrentLevel()) {
                    traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for parameter "
	                        +ParameterName.ISC_REQUIRED);
                }
                    iscRequired = false;
            }
		
			try{
				perfTimePeriod = Integer.parseInt(configRepository.getValue(ParameterName.PERF_TIME_PERIOD));
			} catch(Exception e) {
                if (2 >= TraceServiceImpl.getCurrentLevel()) {
                	traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for parameter "
                        +ParameterName.PERF_TIME_PERIOD);
                }
			}
		
			try{
				this.eventAckThreadsTimeoutTime = Long.parseLong(configRepository.getValue(ParameterName.EVENT_ACK_THREADS_TIMEOUT_TIME));
		    	traceService.trace(2, -1, "bpCCMP.java", "initialize()","Parameter EVENT_ACK_THREADS_TIMEOUT_TIME =" +eventAckThreadsTimeoutTime);
			} catch(Exception e) {
	            traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for parameter "
	                        +ParameterName.EVENT_ACK_THREADS_TIMEOUT_TIME);
			}
 			
			try{
				this.percentageMinEventAckThreads = Integer.parseInt(configRepository.getValue(ParameterName.PERCENTAGE_MIN_EVENT_ACK_THREADS_REQUIRED));
		    	traceService.trace(2, -1, "bpCCMP.java", "initialize()","Parameter PERCENTAGE_MIN_EVENT_ACK_THREADS_REQUIRED ="
						+percentageMinEventAckThreads);
			} catch(Exception e) {
                    traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for parameter "
	                        +ParameterName.PERCENTAGE_MIN_EVENT_ACK_THREADS_REQUIRED);
			}

			try{
				TOTAL_WAIT_TIME_FOR_SHUTDOWN = Long.parseLong(configRepository.getValue(ParameterName.SHUTDOWN_TIME));
			} catch(Exception e) {
                    if (2 >= TraceServiceImpl.getCurrentLevel()) {
                    	traceService.trace(2, -1, "bpCCMP.java" , "initialize()", "Unrecognized value  received for parameter " +
	                        ParameterName.SHUTDOWN_TIME);
                    }
			}

			try{
				String valStr = configRepository.getValue(this.MaxNoOfThreads);
				this.numOfThreads = Integer.parseInt(valStr);		
				if( numOfThreads < 2)
					numOfThreads = 2;			
			} catch(NumberFormatException nfe) {
			if (2 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value  received for OID "
							+this.MaxNoOfThreads);
			}
            ThreadMonitor.setMaxThreadCount(numOfThreads);
			numOfThreads = 2;
			}
			try{
				String valStr = configRepository.getValue(this.CallEventQSize);
				this.callEventQSize = Integer.parseInt(valStr);		
				if( callEventQSize < 20)
					callEventQSize = 20;	
			System.out.println("Call Q Size "+this.callEventQSize);
			} catch(NumberFormatException nfe) {
				this.callEventQSize = 20;
				if (2 >= TraceServiceImpl.getCurrentLevel()) {
					traceService.trace(2, -1, "bpCCMP.java", "initialize()", "Unrecognized value received for OID "
						+this.CallEventQSize);
				}
		    
			}
            if (0 >= TraceServiceImpl.getCurrentLevel()) {
               traceService.trace(0, -1, "bpCCMP.java","initialize()","configRepository.getValue(CCMId: "+CCMId+" ) is "+configRepository.getValue(CCMId));
		    }
            try {
	            CALL_API_VERSION = Integer.parseInt(configRepository.getValue(ParameterName.DEFAULT_CALL_API_VERSION));
            }
            catch (Exception e){
                if (2 >= TraceServiceImpl.getCurrentLevel()) {
                       traceService.trace(2, -1, "bpCCMP.java","initialize()",
							"Unrecognized value received for parameter "+ParameterName.DEFAULT_CALL_API_VERSION);
                }
            }
            if (2 >= TraceServiceImpl.getCurrentLevel()) {
                   traceService.trace(2, -1, "bpCCMP.java","initialize()","CALL_API_VERSION  is "+CALL_API_VERSION);
            }
			if ( SleeInternalContext.getSleeFTMode() == 3) {
                String hostName = "";
                long myCCMId = SleeInternalContext.getAgent().getComponentsOnHost(hostName,ComponentSubType.Subsystem_CMM);
                CCMIds = new String[1];
                CCMIds[0]=""+myCCMId;
         	    SleeInternalContext.setMyCCMComponentID(""+myCCMId);
            }else{
			    CCMIds = Utilities.parseCSVString(configRepository.getValue(CCMId));
            }
            
            for(int i=0;i<CCMIds.length;i++){
             traceService.trace(0, -1, "bpCCMP.java","initialize","CCM IDs to connect with : "+CCMIds[i]);
            }
            try{
            	int bulkCPAllowed = Integer.parseInt(configRepository.getValue(ParameterName.SLEE_BULKCHECKPOINT_ENABLED));
             	isBulkCheckpotingEnabled = (bulkCPAllowed == 1) ? true : false;
        		bulkCPWaitTime = Integer.parseInt(configRepository.getValue(ParameterName.SLEE_BULKCHECKPOINT_WAITTIME));
				if(0 == bulkCPWaitTime){
					bulkCPWaitTime = 180; 
				}
				traceService.trace(0, -1, "bpCCMP.java","initialize","BulkCheckpoint Flag = "+isBulkCheckpotingEnabled+ " BulkCheckpoint Wait Time = "+bulkCPWaitTime);
			}catch(Exception ex){
            	ex.printStackTrace();
            	isBulkCheckpotingEnabled = false;
            	bulkCPWaitTime = 180;
            }
			CCMPId = configRepository.getValue(ParameterName.SUBSYSTEM_ID);
			this.iCCMPId = Integer.parseInt(CCMPId);

			bpMsgBufHandler.setSleeID(this.iCCMPId);
			nwIpAddress = configRepository.getValue(ParameterName.NW_IP_ADDRESS);
			if (nwIpAddress == null || nwIpAddress.length() == 0)
			if (2 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(2, -1, "bpCCMP.java","initialize()","SLEE nw ip address unavailable");
			}
			SleeInternalContext.setSignalingIPAddress(nwIpAddress);

			CallReferenceTable = (Hashtable)new Hashtable(100000);
			eventThreadPool = new MonitoredThread[numOfThreads];         
            
            numOfActiveEventThreads = numOfThreads;
            
            //setting active thread count to numOfThreads
            activeThreadCount  = numOfThreads;
			
            BayTalk = SleeInternalContext.getBayTalk();	
			
            int ccmids[] = new int[CCMIds.length];
        for(int idx=0;idx<CCMIds.length;idx++) {
        try {
			ccmids[idx] = Integer.parseInt(CCMIds[idx]);
		}catch(Exception exp){
			traceService.trace(0, -1, "bpCCMP.java", "initialize()", "Invalid CCMID " + CCMIds[idx]);
		throw new SleeException("Invalid CCMID "+ CCMIds[idx]); 
		}
		}
			ftClient = new bpFTClient(this, iCCMPId, ccmids , BayTalk, traceService);
            
		
			ccmProxyState = 1;

			//
			// Setup reference to generic dispatcher.
			//
			dispRef = SleeInternalContext.getGenericDispatcher();
            eventRegMgrRef = dispRef.getEventRegMgrRef();
		
			int port = 23233;
   
           		if(0 >= TraceServiceImpl.getCurrentLevel())
            	traceService.trace(0, -1, "bpCCMP.java","initialize()","LOADED->RUNNING : Creating telnet probe");
            	TelnetProbe tp = new TelnetProbe(this);
            	tp.initialize(port, new String("SLEE> "));
            	if(0 >= TraceServiceImpl.getCurrentLevel())
            	traceService.trace(0, -1, "bpCCMP.java","initialize()","Created telnet probe");

            	if(0 >= TraceServiceImpl.getCurrentLevel())
            	traceService.trace(0, -1, "bpCCMP.java","initialize()","CCMP state changed from STOPPED->READY");
	
			if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, -1, "bpCCMP.java" , Thread.currentThread().getName()+"initialize()","Exiting initialize()....");
		} else {
			throw new SleeException("this CCMP state change request in inappropriate state");		
		}		
	}
    public ResourceAdaptorID getResourceAdaptorID(){
			return resourceAdaptorId;
		}

    public ResourceAdaptor getRA(){
			return this;
		}

	public void setResourceAdaptorID(ResourceAdaptorID resAdaptorId)
    {
        resourceAdaptorId = resAdaptorId;
    }
 
	public int getState() {
    	return  this.ccmProxyState;
  	}

	public void setState(int state){
		
	}

    public void cleanCallInSLEE(String callId){
        JccCallImpl tmpCall = (JccCallImpl )CallReferenceTable.get(callId);
        if(tmpCall == null) return;
        tmpCall.setCallInvalid(true);

        try{
            if( dispRef.getServiceExecutionController(callId).isCompleteCalled() == false){
                traceService.trace(5, 0, "bpCCMP.java", Thread.currentThread().getName()+"ChangeCCMPacket()",
                "Call ID: "+callId+" isCompleteCalled() was not true so calling sec.complete");
                dispRef.getServiceExecutionController(callId).notifyServicesOfCallDeletion(callId);
                dispRef.serviceExecutionControllerComplete( dispRef.getServiceExecutionController(callId));
            }
        }catch(Exception  e){
            e.printStackTrace();
        }

        // send delete call to standby
        if( SleeInternalContext.getSleeFTMode() == 3 ){
            sendDeleteCallToStandby(callId); 
        }

        CallReferenceTable.remove(callId);
    }

    public void processChangeCCM( bpEvent event){
         if(event.msgType != 103) {
             return;
         }
       traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "IN");
         
       int ftMode = SleeInternalContext.getSleeFTMode();
       int connectMode = SleeInternalContext.getSleeConnectMode();
       if( (connectMode == 0) && (ftMode == 3 || ftMode == 2) ) {
           if( SleeInternalContext.getMyRole()== 2 && SleeInternalContext.isCheckpointEnable() == true) {
                traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "CHANGE_CCMID received. Checkpointing is enabled. Going to load Checkpoint Data for the failed CCMID = " + event.oldCCMId + " My CCMID = " + event.srcId);
                SleeFaultManager.getInstance().changeRole();
                MessageReceiver.getInstance().loadCheckpointData( new String( event.oldCCMId + ""));
            }else {
                traceService.trace(5, 0, "bpCCMP.java" , Thread.currentThread().getName()+"processChangeCCM","CHANGE_CCMID received. Checkpoint data cannot be loaded. Either Checkpointing is not  enabled "+SleeInternalContext.isCheckpointEnable() + "OR My Role is not STANDBY "+ SleeInternalContext.getMyRole() );
            }
        }


         String []callIdArray = event.callIdArray;

         if(1 >= TraceServiceImpl.getCurrentLevel()) {
			traceService.trace(1, 0, "bpCCMP.java" , Thread.currentThread().getName()+"run()","Change CCM Id packet is received");
		 }

         traceService.trace(5, 0, "bpCCMP.java" ,Thread.currentThread().getName()+"processChangeCCM","Size of the Call set Received from CCM = "+ callIdArray.length );
         TreeSet ccmCallSet = new TreeSet();
         int callsNotInSlee = 0;
         int unstableCallCount = 0;
         int stableCallCount = 0;
         for ( int i = 0; i < callIdArray.length; i++ ){
                 ccmCallSet.add(callIdArray[i]);
                 JccCallImpl changedCall = null;
                 if( ( changedCall = (JccCallImpl)CallReferenceTable.get( callIdArray[i] ) ) == null ) {
         	  			if(1 >= TraceServiceImpl.getCurrentLevel()) {
                    		traceService.trace(1, 0, "bpCCMP.java" , Thread.currentThread().getName()+"run()","Call id "+callIdArray[i]+" not found in SLEE");
         	  			}  				
            	
                        byte[] packet = new byte[32 + callIdArray[i].length() ];
                        int len = 0;
		               	try {
		               		len = preparePacketForFTAck(event.srcId, 0, 0, callIdArray[i].length() , 
                        callIdArray[i], 0, 0, 0, 0, packet);
		               	} catch(Exception e) {
		               		e.printStackTrace();
		               		traceService.trace(5, -1, "bpCCMP.java" , Thread.currentThread().getName()+"sendingFTAck()",
		               		"Sending Packet Failed for call not found.." + e.getMessage() );
		               	}
                        callsNotInSlee++;
                } else {
                        if(1 >= TraceServiceImpl.getCurrentLevel()) {
                            traceService.trace(1, -1, "bpCCMP.java", Thread.currentThread().getName()+"sendingFTAck()",  "Re-transmitting outstanding"+
									     " packet for call id "+changedCall.getCallId()+" in CHANGE_CCM processing.");
                        }
        			changedCall.setCCMId(event.srcId);
               
                        if( changedCall.makeLastBillingInfo() == true){
                        ftClient.sendToCCM(changedCall.lastBillingPacket, changedCall.lastBillingPacket.length, event.srcId);
                        }
                        int callIdLength = changedCall.getCallId().length();
            		    byte[] packet = new byte[32 + callIdLength];
                        int len = 0;
			
			           	try {
			           		String callid = changedCall.getCallId();
                          traceService.trace(1, -1, "bpCCMP.java", "processChangeCCM", "CallId = "+callid+
                                             " Call Transient Status = "+changedCall.isTransient() + " Call Stability = "+changedCall.getCallStabilityStatus());
							if(changedCall.isTransient() || 1 == changedCall.getCallStabilityStatus()) {
				                unstableCallCount++; 	
                            ((MonitoredThread) (Thread.currentThread())).updateTimeStamp();
                     
			                   	traceService.trace(1, -1, "bpCCMP.java", "processChangeCCM", "Call = "+callid+" will be dropped.") ;
		                  	changedCall.majorSequenceNumber = 0;
		                   	changedCall.minorSequenceNumber = 0;
		                   	dispRef.notifyCallUnstable(changedCall);
		                   	cleanCallInSLEE(changedCall.getCallId());		                   	
						} else {
                    	stableCallCount++;
                    	len = preparePacketForFTAck(event.srcId, changedCall.majorSequenceNumber, 
                        changedCall.minorSequenceNumber, callIdLength, callid, 0, 0, 0, 1, packet);
                    }
			         } catch(Exception e) {
			             	e.printStackTrace();
			             	traceService.trace(0, -1, "bpCCMP.java" , Thread.currentThread().getName()+"sendingFTAck()",
			             	"Sending Packet Failed for call found with no OBM.." + e.getMessage());
			        }
                } 
        }
        Object []callIdList;
        if( (callIdList = (Object [] )CallReferenceTable.keySet().toArray()) == null ) {
			return;
        }
        int listSize = callIdList.length;
		traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "No of calls in CallReference Table of Slee = "+listSize);
        
        int extraCallsInSlee = 0;
 
        for ( int idx = 0 ; idx < listSize ; idx++ ) {
  		JccCallImpl tmpCall = (JccCallImpl )CallReferenceTable.get(callIdList[idx]);
		if(tmpCall == null ) continue;
		((MonitoredThread) (Thread.currentThread())).updateTimeStamp();
		if(ccmCallSet.contains( tmpCall.getCallId() ) == false && tmpCall.iCCMId == event.oldCCMId ){
			extraCallsInSlee++;	
			cleanCallInSLEE((String )callIdList[idx]);
		}
	}
     traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "Count of calls present in SLEE but not in CCM = "+extraCallsInSlee);    
     traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "Count of calls present in CCM but not in SLEE = "+callsNotInSlee);    
     traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "Count of calls present in SLEE but in unstable state = "+unstableCallCount);    
     traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "Count of calls present in SLEE in stable state = "+stableCallCount);
     traceService.trace(5, 0, "bpCCMP.java" , "processChangeCCM", "OUT");
 }

   void processDropCallMsg(bpEvent event){
        if(event.msgType != 106) {
			return;
		}
        if(0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0, "bpCCMP.java", "DeleteCall", "Received a DELETE_CALL indication from CCM for call id " + event.callId);
    				
		cleanCallInSLEE(event.callId);
  }

}
