package com.torreren.bayprocessor.slee.ccmproxy;

import RSIEmsTypes.ComponentSubType;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;
import com.torreren.bayprocessor.slee.genericdispatcher.EventProcInfo;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorAdapter;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorID;
import com.torreren.bayprocessor.slee.genericdispatcher.ResourceAdaptorSLEEInterface;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionEventID;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.threadmonitor.ThreadOwner;
import com.torreren.utils.telnetprobe.ProbeUser;

import jain.application.services.jcc.JccCall;
import jain.application.services.jcc.RoutingInfo;
import java.util.ArrayList;

public class bpCCMP extends ResourceAdaptorAdapter
    implements ResourceAdaptorSLEEInterface, bpEventTypeDef,
bpMessageTypeDef, ProbeUser , ThreadOwner
{

    TraceService traceService = null;
    private ResourceAdaptorID resourceAdaptorId;

    
    bpFTClient ftClient;

    BPCounter ftAuditAckCounter        = new BPCounter("-> FT Audit reply");
    BPCounter bulkEventProcessedCounter= new BPCounter("-> Bulk Event Processed");
    BPCounter flowControlCounter       = new BPCounter("-> Block/Unblock");    
    BPCounter eventFilterCounter       = new BPCounter("-> EventFilter");
    BPCounter loadFactorCounter        = new BPCounter("-> LoadFactor");
    BPCounter serviceCompleteCounter   = new BPCounter("-> ServiceComplete");
    BPCounter createConnectionCounter  = new BPCounter("-> CreateConnection");
    BPCounter routeCallCounter         = new BPCounter("-> RouteCall");
    BPCounter releaseCallCounter       = new BPCounter("-> ReleaseCall");


    private Object[] formatEventRegInfo(ArrayList eventProcArray)
        {
        // Count the registrations and deregistrations that belong to this resource adaptor
        int arrayLength = eventProcArray.size();
        
        int numOfRegistrations = 0;
        int numOfDeregistrations = 0;

        SessionEventID tempEventID = null;
        ResourceAdaptorID tempResAdaptorID = null;

        for(int i=0; i<arrayLength; i++)
        {
          EventProcInfo eventProc = (EventProcInfo)(EventProcInfo)eventProcArray.get(i);
          tempEventID = new SessionEventID(eventProc.eventHashValue);
          tempResAdaptorID = tempEventID.getResourceAdaptorID();
          if ( tempResAdaptorID.getResourceAdaptorMinorVersion() ==
               resourceAdaptorId.getResourceAdaptorMinorVersion() &&
               tempResAdaptorID.getResourceAdaptorMajorVersion() ==
               resourceAdaptorId.getResourceAdaptorMajorVersion() &&
               tempResAdaptorID.getResourceAdaptorType() ==
               resourceAdaptorId.getResourceAdaptorType() ) {
              if(eventProc.registerEvent) {
                  numOfRegistrations++;
              }
              else {
                  numOfDeregistrations++;
              }
          }
        }

        if ( (0 == numOfRegistrations ) && (0 == numOfDeregistrations) ) {
            return null;
        }

        int registerEventId[] = null;
        int deregisterEventId[] = null;
        boolean registerEventType[] = null;
        boolean registerEventInit[] = null;
        if(numOfRegistrations > 0) {
            registerEventId = new int[numOfRegistrations];
            registerEventType = new boolean[numOfRegistrations];
            registerEventInit = new boolean[numOfRegistrations];
        }

        if(numOfDeregistrations > 0) {
            deregisterEventId = new int[numOfDeregistrations];
        }

        int indexInRegisterArray = 0;
        int indexInDeregisterArray = 0;
        for(int j=0; j<arrayLength; j++) {
          EventProcInfo eventProc = (EventProcInfo)(EventProcInfo)eventProcArray.get(j);
          tempEventID = new SessionEventID(eventProc.eventHashValue);
          tempResAdaptorID = tempEventID.getResourceAdaptorID();

          if (tempResAdaptorID.getResourceAdaptorMinorVersion() ==
                  resourceAdaptorId.getResourceAdaptorMinorVersion() &&
                  tempResAdaptorID.getResourceAdaptorMajorVersion() ==
                  resourceAdaptorId.getResourceAdaptorMajorVersion() &&
                  tempResAdaptorID.getResourceAdaptorType() ==
                  resourceAdaptorId.getResourceAdaptorType() ) {
              if(eventProc.registerEvent) {

                  boolean isBlocking = false;
                  if ( eventProc.eventProc == 1 ) {
                      isBlocking = true;
                  }

                  registerEventId[indexInRegisterArray] = tempEventID.getEventType();
                  registerEventType[indexInRegisterArray] = isBlocking;
                  registerEventInit[indexInRegisterArray] = eventProc.initEvent;
                  indexInRegisterArray++;
              }
              else {
                  deregisterEventId[indexInDeregisterArray] = tempEventID.getEventType();
                  indexInDeregisterArray++;
              }
          }
        }


        if( (deregisterEventId != null) ) {
            for(int a=0; a<deregisterEventId.length; a++) {

                    if(1>=TraceServiceImpl.getCurrentLevel()) {
                        traceService.trace(1,
                                           0,
                                           "bpCCMP.java",
                                           "formatEventRegInfo()",
                                           "Deregistering event ID "+
                                           Integer.toString(deregisterEventId[a])+
                                           "."
                                           );
                    }

            }
        }

        if( (registerEventId != null)  ) {
            for(int b=0; b<registerEventId.length; b++) {
                    String eventProcStr = new String("Blocking");
                    if ( registerEventType[b] == false ) {
                        eventProcStr = new String("Non-blocking");
                    }

                    if(1>=TraceServiceImpl.getCurrentLevel()) {
                        traceService.trace(1,
                                           0,
                                           "bpCCMP.java",
                                           "formatEventRegInfo()",
                                           "Registering event ID "+
                                           Integer.toString(registerEventId[b])+
                                           " as  "+
                                           eventProcStr
                                           );

                    }

            }
        }



        Object[] eventRegArrays = new Object[4];
        eventRegArrays[0] =  deregisterEventId;
        eventRegArrays[1] =  registerEventId;
        eventRegArrays[2] =  registerEventType;
        eventRegArrays[3] =  registerEventInit;
        return eventRegArrays;
   }


   private void unRegisterFilter()
   {
       if(1>=TraceServiceImpl.getCurrentLevel()) {
           traceService.trace(1,
                              0,
                              "bpCCMP.java",
                              "unRegisterFilter()",
                              "Unregistering Event-Filter with CCM, registered by this ResourceAdaptor"
                              );
       }

       Object eventFilterArray[] = null;

       eventFilterArray = getEventRegInfo();

       if ( (eventFilterArray == null) ) {
           return;
       }
    
       int[] deregisterEventId = (int[])(int[])eventFilterArray[0];
       int[] registerEventId   = (int[])(int[])eventFilterArray[1];

       try {
           if( deregisterEventId != null ) {
               deregisterFilter( deregisterEventId );
           }

           if( registerEventId != null ) {
               deregisterFilter( registerEventId );
           }
       } catch(Exception exp) {
       }
   }


    int preparePacketForBlockNewCalls(boolean newCalls, int numCause,
                                       int ccmId,
                                       byte packet[]) throws bpCreatePacketFailedException
    {
        flowControlCounter.increment();

        int len = bpMsgBufHandler.preparePacketForBlockNewCalls(newCalls,
                                                                 numCause,
                                                                 packet);

        //If its ft mode and not ha mode then make sure that
    	//handshake is successfully completed before sending the BLOCK_EVENT. 
    	if (SleeInternalContext.getSleeFTMode() == 3) {
    		try {
    			String host="";
    			int myCCMId = (int)SleeInternalContext.getAgent().getComponentsOnHost(host,ComponentSubType.Subsystem_CMM);
    			if (false == ftClient.isVersionNegotiated(myCCMId)) {
    				//If the version negotiation has not happened. Then check
    				//the CCM state. If its not RUNNING then stop sending the BLOCK_EVENT.
    				//If CCM state is RUNNING that means the BP has just come up and version negotiation will happen soon.
    				//Wait for sometime.
    				if (SleeInternalContext.getSleeProvider().getComponentState(""+myCCMId) != 1) {
    					traceService.trace(0,
    							0,
    							"bpCCMP.java",
    							"preparePacketForBlockNewCalls",
    							"Version has not been  negotiated. Will not send UNBLOCK_EVENT.");
    					return 0;
    				} 
    				traceService.trace(0,
    						0,
    						"bpCCMP.java",
    						"preparePacketForBlockNewCalls",
    						"CCM is RUNINNG State. But version is not negotiated. Waiting for a sec.");
    				Thread.sleep(1000);
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    		traceService.trace(0,
    				0,
    				"bpCCMP.java",
    				"preparePacketForBlockNewCalls",
    				"Version Negotiation is successful.");
    	}

        if (ccmId == 0) {
        	ftClient.sendToAllCCM(packet, len);
        } else {
        	ftClient.sendToCCM(packet, len, ccmId);
        }

        return len;
    }

    int preparePacketForEventFilter(int eventId[], boolean eventProc[],
                                     boolean initiatingEvent[], byte packet[],
                                     boolean registerEvent) throws bpCreatePacketFailedException
    {
        eventFilterCounter.increment();

        int len = bpMsgBufHandler.preparePacketForEventFilter (eventId,
                                                                eventProc,
                                                                initiatingEvent,
                                                                packet,
                                                                registerEvent);

        //If its ft mode and not ha mode then make sure that
    	//handshake is successfully completed before sending the EVENT_FILTER. 
    	if (SleeInternalContext.getSleeFTMode() == 3) {
    		try {
    			String host="";
    			int myCCMId = (int)SleeInternalContext.getAgent().getComponentsOnHost(host,ComponentSubType.Subsystem_CMM);
    			if (false == ftClient.isVersionNegotiated(myCCMId)) {
    				//If the version negotiation has not happened. Then check
    				//the CCM state. If its not RUNNING then stop sending the EVENT_FILTER.
    				//If CCM state is RUNNING that means the BP has just come up and version negotiation will happen soon.
    				//Wait for sometime.
    				if (SleeInternalContext.getSleeProvider().getComponentState(""+myCCMId) != 1) {
    					traceService.trace(0,
    							0,
    							"bpCCMP.java",
    							"preparePacketForBlockNewCalls",
    							"Version has not been  negotiated. Will not send EVENT_FILTER.");
    					return 0;
    				} 
    				traceService.trace(0,
    						0,
    						"bpCCMP.java",
    						"preparePacketForBlockNewCalls",
    						"CCM is RUNINNG State. But version is not negotiated. Waiting for a sec.");
    				Thread.sleep(1000);
    			}
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    		traceService.trace(0,
    				0,
    				"bpCCMP.java",
    				"preparePacketForBlockNewCalls",
    				"Version Negotiation is successful.");
    	}

    	ftClient.sendToAllCCM(packet, len);    	
        return len;
    }

    int preparePacketForLoadFactor(int factor, byte packet[]) throws bpCreatePacketFailedException
    {
        loadFactorCounter.increment();

        int len = bpMsgBufHandler.preparePacketForLoadFactor(factor, packet);
        ftClient.sendToAllCCM(packet, len);

        return len;
    }



    int preparePacketForAck(int iCCMId,
                            int majorSequenceNumber,
                            int minorSequenceNumber,
                            int callIdLength,
                            String callId,
                            int status,
                            byte packet[] )
    {
        try
        {
            bulkEventProcessedCounter.increment();

            int len = bpMsgBufHandler.preparePacketForAck( iCCMId,
                                                           majorSequenceNumber,
                                                           minorSequenceNumber,
                                                           callIdLength,
                                                           callId,
                                                           status,
                                                           packet);
            ftClient.sendToCCM(packet, len, iCCMId);

            return len;
        } 
        catch(bpCreatePacketFailedException exp ) 
        {
            System.out.println("Exception creation packet " + exp.getMessage());
            exp.printStackTrace();
        }
        return 0;
    }

    int preparePacketForFTAck(int iCCMId, 
                                   int majorSequenceNumber,
                                   int minorSequenceNumber,
                                   int callIdLength, 
                                   String callId,
                                   int connId,
                                   int subMessageType,
                                   int eventId,
                                   int status,
                                   byte[] packet)  throws bpCreatePacketFailedException 
  {

    ftAuditAckCounter.increment();

    int len = bpMsgBufHandler.preparePacketForFTAck( iCCMId, 
                                                     majorSequenceNumber,
                                                     minorSequenceNumber, 
                                                     callIdLength, 
                                                     callId,
                                                     connId, 
                                                     subMessageType, 
                                                     eventId, 
                                                     status, 
                                                     packet);

    ftClient.sendToCCM(packet, len, iCCMId);

    return len;
    }


    public int preparePacketForCreateConnection(int iCCMId,
                                                 String tgtAddress,
                                                 String originatingAddress,
                                                 String originalCalledAddress,
                                                 String redirectingAddress,
                                                 byte[] packet, int opSource,
                                                 int payloadLength,
                                                 byte[] payload,
                                                 boolean piggySent,
                                                 JccCallImpl call)  throws bpCreatePacketFailedException 
    {
        boolean loggable = false;
        if (call.isLoggedCall()) {  
        	call.minorSequenceNumber++;
        	loggable = true;
        } 
        call.ftSafeFlag = false;

        try {	if(call.dispatchFlag)
         			{createConnectionCounter.increment(); }

            int len = bpMsgBufHandler.preparePacketForCreateConnection(iCCMId,
                                                                        call.majorSequenceNumber,
                                                                        call.minorSequenceNumber, 
                                                                        call.callId.length(),
                                                                        call.callId, 
                                                                        tgtAddress,
                                                                        originatingAddress,
                                                                        originalCalledAddress,
                                                                        redirectingAddress, 
                                                                        packet, 
                                                                        opSource,
                                                                        payloadLength, 
                                                                        payload, 
                                                                        piggySent,
                                                                        call);

            if(true == call.getCheckpointContext().isCheckpointTriggerred()) {
        	call.getCheckpointContext().setUnstableOperationInvoked();
            }

            if (loggable) {
                addPacket(call, packet, len);
            } else {
                ftClient.sendToCCM(packet, len, iCCMId);
            }

            if ( 4 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(4,
                                   0,
                                   "bpCCMP.java",
                                   "preparePacketForCreateConnection()",
                                   "CCMId="+iCCMId+":tgtAddress="+tgtAddress
                                   +":origAddress="+originatingAddress+":origCalledAddress="
                                   +originalCalledAddress+":redirectingAddress="+
                                   redirectingAddress+":callId="+call.getCallId() );
            }




            return len;
        } catch(bpCreatePacketFailedException exp ) {
            if (loggable) {
                call.minorSequenceNumber--;
            }
            traceService.trace(5,
                               0,
                               "bpCCMP.java",
                               "preparePacketForCreateConnection()",
                               "CCMId="+iCCMId+":tgtAddress="+tgtAddress+":origAddress="+originatingAddress
                               +":origCalledAddress="+originalCalledAddress+":redirectingAddress="+
                               redirectingAddress+":callId="+call.getCallId()
                               );
            throw exp;
        }

    }

    public int preparePacketForRouteCall(int iCCMId, 
                                          RoutingInfo routingInfo,
                                          int numExtraRoutes,
                                          RoutingInfo[] extraRoutes,
                                          Address origAddr,
                                          Address calledAddr,
                                          Address redirAddr, 
                                          byte[] packet,
                                          int opSource,
                                          JccCallImpl call)  throws bpCreatePacketFailedException 
    {
        boolean loggable = false;
        if (call.isLoggedCall()) {
            call.minorSequenceNumber++;
            loggable = true;
        } 
        call.ftSafeFlag = false;

        try {	if(call.dispatchFlag)
         			{routeCallCounter.increment(); }


            int len = bpMsgBufHandler.preparePacketForRouteCall(iCCMId,
                                                                 call.majorSequenceNumber,
                                                                 call.minorSequenceNumber, 
                                                                 call.callId.length(),
                                                                 call.callId,
                                                                 routingInfo,
                                                                 numExtraRoutes,
                                                                 extraRoutes, 
                                                                 origAddr,
                                                                 calledAddr,
                                                                 redirAddr,
                                                                 packet,
                                                                 opSource,
                                                                 call);

            if(true == call.getCheckpointContext().isCheckpointTriggerred()) {
        	call.getCheckpointContext().setUnstableOperationInvoked();
            }

            if (loggable) {
                addPacket(call, packet, len);
            } else {
                ftClient.sendToCCM(packet, len, iCCMId);
            }

            if ( 4 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(4,
                                   0,
                                   "bpCCMP.java",
                                   "preparePacketForRouteCall()",
                                   "CCMId="+iCCMId+":origAddr="+origAddr.getAddress()
                                   +":calledAddr="+calledAddr.getAddress()+":redirAddr="
                                   +redirAddr.getAddress()+":callId="+call.getCallId()
                                   );
            }

            return len;
        } catch(bpCreatePacketFailedException exp ) {
            if (loggable) {
                call.minorSequenceNumber--;
            }
            traceService.trace(5,
                               0,
                               "bpCCMP.java",
                               "preparePacketForRouteCall()",
                               "CCMId="+iCCMId+":origAddr="+origAddr.getAddress()+
                               ":calledAddr="+calledAddr.getAddress()+":redirAddr="
                               +redirAddr.getAddress()+":callId="+call.getCallId()
                               );
            throw exp;
        }
    }

    public int preparePacketForDialout(int iCCMId,
                                        RoutingInfo routingInfo,
                                        Address origAddr,
                                        Address calledAddr,
                                        Address redirAddr,
                                        byte packet[],
                                        int opSource,
                                        JccCall call) throws bpCreatePacketFailedException {

        boolean loggable = false;
        JccCallImpl callImpl = ((JccCallImpl)call);
        if (callImpl.isLoggedCall()) {
            callImpl.minorSequenceNumber++;
            loggable = true;
        }

        try {
            int len = bpMsgBufHandler.preparePacketForDialout(iCCMId,
                                                               callImpl.majorSequenceNumber,
                                                               callImpl.minorSequenceNumber, 
                                                               callImpl.callId.length(),
                                                               callImpl.callId,
                                                               routingInfo,
                                                               origAddr,
                                                               calledAddr,
                                                               redirAddr, packet, opSource,
                                                               (JccCallImpl)call);

            if(true == callImpl.getCheckpointContext().isCheckpointTriggerred()) {
        	callImpl.getCheckpointContext().setUnstableOperationInvoked();
            }

            if(loggable) {
                addPacket(callImpl, packet, len);
            } else {
                ftClient.sendToAllCCM(packet, len);
            }       

            if ( 4 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(4,
                                   0,
                                   "bpCCMP.java",
                                   "preparePacketForDialout()",
                                   "CCMId="+iCCMId+":origAddr="+origAddr.getAddress()
                                   +":calledAddr="+calledAddr.getAddress()+":redirAddr="
                                   +redirAddr.getAddress()+":callId="
                                   +((JccCallImpl)call).getCallId()
                                   );
            }


            return len;
        } catch(bpCreatePacketFailedException exp ) {
            if (loggable) {
                callImpl.minorSequenceNumber--;
            }
            traceService.trace(5,
                               0,
                               "bpCCMP.java",
                               "preparePacketForDialout()",
                               "CCMId="+iCCMId+":origAddr="+origAddr.getAddress()+
                               ":calledAddr="+calledAddr.getAddress()+":redirAddr="
                               +redirAddr.getAddress()+":callId="
                               +((JccCallImpl)call).getCallId()
                               );
            throw exp;
        }
    }

    public int preparePacketForReleaseCall(int iCCMId, 
                                            byte[] packet, 
                                            int opSource,
                                            int causeCode, 
                                            JccCallImpl call) throws bpCreatePacketFailedException {
        boolean loggable = false;
        if (call.isLoggedCall()) {
            call.minorSequenceNumber++;
            loggable = true;
        } 
        call.ftSafeFlag = false;
    
        try {       if(call.dispatchFlag)
                        {releaseCallCounter.increment(); }                      

            int len = bpMsgBufHandler.preparePacketForReleaseCall(iCCMId,
                                                                   call.majorSequenceNumber,
                                                                   call.minorSequenceNumber, 
                                                                   call.callId.length(),
                                                                   call.callId,
                                                                   packet,
                                                                   opSource,
                                                                   causeCode,
                                                                   call);

            if(true == call.getCheckpointContext().isCheckpointTriggerred()) {
        	call.getCheckpointContext().setStableOperationInvoked();
            }

            if (loggable) {
                addPacket(call, packet, len);
            } else {
                ftClient.sendToCCM(packet, len, iCCMId);
            }

            if ( 4 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(4,
                                   0,
                                   "bpCCMP.java",
                                   "preparePacketForReleaseCall()",
                                   "CCMId="+iCCMId+":opSource="+opSource+
                                   ":causeCode="+causeCode+":callId="+
                                   call.getCallId() 
                                   );
            }

            return len;
        } catch(bpCreatePacketFailedException exp ) {
            if (loggable) {
                call.minorSequenceNumber--;
            }
            traceService.trace(5,
                               0,
                               "bpCCMP.java",
                               "preparePacketForReleaseCall()",
                               "CCMId="+iCCMId+":opSource="+opSource+":causeCode="+causeCode+":callId="+
                               call.getCallId() 
                               );
            throw exp;
        }
    }


    public int preparePacketForServiceComplete(int iCCMId, 
                                                byte[]packet, 
                                                int opSource, 
                                                JccCallImpl call) throws bpCreatePacketFailedException {
        boolean loggable = false;
        if (call.isLoggedCall()) {
            call.minorSequenceNumber++;
            loggable = true;
        } 
        call.ftSafeFlag = false;


        try {	if(call.dispatchFlag)
                    serviceCompleteCounter.increment(); 



            int len = bpMsgBufHandler.preparePacketForServiceComplete(iCCMId,
                                                                       call.majorSequenceNumber,
                                                                       call.minorSequenceNumber, 
                                                                       call.callId.length(),
                                                                       call.callId, 
                                                                       packet, 
                                                                       opSource,
                                                                       call);

            if(true == call.getCheckpointContext().isCheckpointTriggerred()) {
        	call.getCheckpointContext().setStableOperationInvoked();
            }
            if (loggable) {
                addPacket(call, packet, len);
                dispatchComposite(call);
            } else {
                ftClient.sendToCCM(packet, len, iCCMId);
            }




            if ( 4 >= TraceServiceImpl.getCurrentLevel()) {
                traceService.trace(4,
                                   0,
                                   "bpCCMP.java",
                                   "preparePacketForServiceComplete()",
                                   "CCMId="+iCCMId+":opSource="+opSource
                                   +":callId="+call.getCallId() 
                                   );
            }

            return len;
        } catch(bpCreatePacketFailedException exp ) {
            if (loggable) {
              	call.minorSequenceNumber -= 1;
            }
            traceService.trace(5,
                               0,
                               "bpCCMP.java",
                               "preparePacketForServiceComplete()",
                               "CCMId="+iCCMId+":opSource="+opSource+
                               ":callId="+call.getCallId() 
                               );
            throw exp;
        }

    }



}
