package com.torreren.bayprocessor.slee.smsadp;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.baytalk.BTkInterface;
import com.torreren.bayprocessor.baytalk.btMessage;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.bayprocessor.slee.smsadp.util.LockNotAcquiredException;
import com.torreren.bayprocessor.slee.smsadp.util.MethodInfo;
import com.torreren.bayprocessor.slee.smsadp.util.PacketBuffer;
import com.torreren.bayprocessor.slee.smsadp.util.SmsAdpException;
import com.torreren.bayprocessor.slee.smsadp.util.SmsType;
import com.torreren.bayprocessor.slee.smsadp.util.UowHolder;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Bridges lock and provisioning requests to SMSAgent over bayTalk. The state of each user/service
 * unit of work is cached in UowHolder.
 */
public class SmsAdaptor implements MComponent{
     private TraceService traceService;
     //Component state: 0 = LOADED, 1 = RUNNING, 2 = STOPPED
     private int componentState = 2;

     private ConfigRepository configRepository;
     private BTkInterface bayTalk;
     
     //Threads which receive the messages from smsagent
     private ReceiverThread[] receivers;
     private SmsAdpBayTalk smsAgentBayTalk;
     
     //Configurable
     private int smsAgentIds[];
     private int smsAdpId;
     /**
      * Default only. initialize replaces both values from configuration.
      */
     private int noOfThreads = 2;
     private long lockTimeOut = 2000;
     
     //Variables
     private boolean shutdownFlag = false;

     
     /**
      * Public api, used to send locking request to SMSAgent
      * without waiting for the lock.
      * @param userId
      * @param serviceId
      * @throws SmsAdpException
      */
     public void acquireLock(long userId,int serviceId) throws SmsAdpException {
         acquireLock(userId,serviceId,false);
     }
     
     /**
      * Public api, used to send locking request to SMSAgent
      * and waits for the lock, up to the configured lock timeout.
      * @param userId
      * @param serviceId
      * @throws SmsAdpException
      */
     public void acquireLockBlocking(long userId,int serviceId) throws SmsAdpException {
         acquireLock(userId,serviceId,true);
     }    
     
     /**
      * Uses the cached status to decide whether to send a new lock request. 1 and 2 send nothing;
      * 3 resends; 4 throws; 5 drops the stale entry and resends; 6 resets the cached status to 2
      * without sending. Any other status, or no cached entry, sends a request.
      */
     protected void acquireLock(long userId,int serviceId , boolean blocking) throws SmsAdpException {
         boolean toSend = true;
         int status = -1;
         if(UowHolder.getInstance().isUowAvailable(userId,serviceId)){
             status = UowHolder.getInstance().getUowStatusForUser(userId,serviceId);
             
             //Decide from the cached status whether a new lock request is needed.
             switch(status) {
                 case 1 :
    	         case 2 :
                     toSend = false;
                     break;
                 case 3 :
        	         toSend = true;
                     break;
                 case 4 :
        	         throw new SmsAdpException("Provisioning operation already in-progress for this user:"+userId);
                 //If it is already unlocked, simply remove that entry.
                 case 5 :
                     toSend = true;
                     // Overwritten by addUow below, because toSend is true.
                     status = UowHolder.getInstance().removeUow(userId,serviceId);
                     break;
                 case 6 :
            	     toSend = false;
            	     status = UowHolder.getInstance().updateUow(userId,serviceId,2);
    	            break;
                 default :
                     break;
              }
         }
         
         // Lock request on opcode 1: a long userId followed by an int serviceId. The
         // acknowledgement is handled in processReceivedMessage.
         if(toSend) {
             PacketBuffer buffer = new PacketBuffer();
        	 buffer.addLong(userId);
        	 buffer.addInt(serviceId);
             
             byte[] packet = buffer.getPacket();
             
        	 smsAgentBayTalk.sendToSMSAgent((short) 1,packet,packet.length);
             // Cached with uow 0 and status 1 until the acknowledgement supplies the real unit of
             // work.
             status = UowHolder.getInstance().addUow(userId,serviceId,0L,1);
         }
         
         //Is rather complicated based on the status cached.
         //Need to re-think.
         if(blocking && status != 2) {
        	 if(0 >= TraceServiceImpl.getCurrentLevel()	)
         	 traceService.trace(0,-1, "SmsAdaptor.java","acquireLock","Calling wait on Uow : status="+status+", User="+userId);
        	 status = UowHolder.getInstance().waitOnUow(userId,serviceId,lockTimeOut);
        	 if(0 >= TraceServiceImpl.getCurrentLevel()	)
         	 traceService.trace(0,-1 ,"SmsAdaptor.java","acquireLock","Out of wait with status :"+status+", User="+userId);
        	 // After the wait, statuses 1 and 3 drop the entry, so the next acquireLock finds no
        	 // cache entry and sends a fresh request.
        	 if(status == 1 || status == 3) {
        		 UowHolder.getInstance().removeUow(userId,serviceId);
        	 }
         }
     }
     
     
     /**
      * Returns the unit of work id held for the user and service.
      * @param userId
      * @param serviceId
      * @return the unit of work id
      */
     public long getUowForUser(long userId,int serviceId) {
    	 // -1 means no unit of work is cached for this user and service.
    	 return ((long)UowHolder.getInstance().getUowForUser(userId,serviceId));
     }
     
     /**
      * Method to provision/invoke any methods on the provisioning application.
      * This implementation is just forwarding to the SmsAgent
      * and waits on the unit of work for the result.
      * @param userId
      * @param serviceId
      * @param beanName
      * @param methodName
      * @param paramType
      * @param paramValue
      * @throws LockNotAcquiredException
      */
     public void invokeProvisioningAPI(long userId,int serviceId,String beanName,String methodName,SmsType paramType[],Object[] paramValue) 
     					throws LockNotAcquiredException, SmsAdpException {
         //Retrieve the uowID for the user
     	 long uowId = UowHolder.getInstance().getUowForUser(userId,serviceId);
     	 int status = -1;
    	 if(uowId == -1) {
    	     throw new LockNotAcquiredException("SMS Lock not acquired");
    	 }

    	 //Publish X provisioning Api
    	 MethodInfo method = new MethodInfo(userId,serviceId,uowId,beanName,methodName,paramType,paramValue);
    	 byte[] packet = method.getPacket();
    	 // Opcode 100 carries MethodInfo calls. cancelLock uses the same opcode.
    	 smsAgentBayTalk.sendToSMSAgent((short) 100,packet,packet.length);
    	 // Marking status 4 before waiting makes a concurrent acquireLock throw and cancelLock
    	 // refuse while the call is in flight.
    	 status = UowHolder.getInstance().updateUow(userId,serviceId,uowId,4);
    	 
    	 //Wait on the UoWHolder for lock to get-unlocked or failed.
         status = UowHolder.getInstance().waitOnUow(userId,serviceId,lockTimeOut);
         
         //Remove the lock status :
         switch(status) {
           // For 4 and 6 the entry stays cached; only 5 removes it.
           case 4 :
    	   case 6 :
        	   throw new SmsAdpException("Failed to invoke the provisioning API");
    	   case 5 :
        	   UowHolder.getInstance().removeUow(userId,serviceId);
        	   break;
           default :
               break;
         }
     }
     
     /**
      * Cancels an Unit of work prematurely.
      * Incase an exception raised while processing the request.
      * @param userId
      * @param serviceId
      * @throws LockNotAcquiredException 
      * @throws SmsAdpException 
      */
     public void cancelLock(long userId,int serviceId) throws LockNotAcquiredException, SmsAdpException{
         //Retrieve the uowID for the user
     	 long uowId = UowHolder.getInstance().getUowForUser(userId,serviceId);
    	 if(uowId == -1) {
    	     throw new LockNotAcquiredException("SMS Lock not acquired");
    	 }
    	 
    	 //Check if the lock is already published to the provisioning stubs.
    	 //If yes, let it proceed and wait for the responses of the ejb sessions.
    	 int status = UowHolder.getInstance().getUowStatusForUser(userId,serviceId);
    	 // Once the call has been published with status 4, cancelling is refused.
    	 if(status == 4) {
    	     throw new LockNotAcquiredException("This operation is already published.");
    	 }
    	 
    	 //If not proceed with releasing the lock.
    	 cancelLock(userId,serviceId,uowId);
    }
     
     /**
      * This method is invoked to release any failed locking request or  the
      * locking request which not yet received any response, when the 
      * error handlers are called and equivalent to Unit of work management
      * rollback operation.
      * @param userId
      * @param serviceId
      * @param uowId
      */
     protected void cancelLock(long userId,int serviceId, long uowId) throws SmsAdpException{
    	 //Publish X method with cancelUnitOfWork.
    	 MethodInfo method = new MethodInfo(userId,serviceId,uowId,"ejb/UnitOfWorkSessionBean","cancelUnitOfWork",
    	         					new SmsType[]{SmsType.LONG_OBJ},new Object[]{new Long(uowId)});
    	 byte[] packet = method.getPacket();
    	 smsAgentBayTalk.sendToSMSAgent((short) 100,packet,packet.length);
    	 
     	 //Remove the entry from uow holder
    	 UowHolder.getInstance().removeUow(userId,serviceId);
     }
     
     //Message Processors
     /**
      * Updates the cached unit of work from an acknowledgement received from SMSAgent.
      * @param message
      */
     protected void processReceivedMessage(btMessage message){
    	 try {
    	     // Acknowledgement layout: long userId, int serviceId, long uowId, int status. It must
    	     // match the field order SMSAgent writes.
    	     PacketBuffer buffer = new PacketBuffer(message.msg);
    	     long userId = buffer.getLong();
    	     int serviceId = buffer.getInt();
    	     long uowId = buffer.getLong();
    	     int status = buffer.getInt();
    	     
    	     if(0 >= TraceServiceImpl.getCurrentLevel()	)
    	          traceService.trace(0,-1 ,"SmsAdaptor.java","processReceivedMessage","Got ACK for OPCODE :"+message.opCode+",UOW:"+uowId+","+status);
    	     int cacheUpdateStatus = UowHolder.getInstance().updateUow(userId,serviceId,uowId,status);
    		 
    		 //Take care when SMSAdaptor sends a lock-unlock request in a very short time, where it needs to handle a case
    		 //where at the receipt of ACK no entries are present in the UOW holder.
    	     if(message.opCode == 1 && cacheUpdateStatus == -1 && uowId > 0) {
    			 cancelLock(userId,serviceId,uowId);
    		 }
    	 }
    	 catch (Exception e) {
    	     // Exceptions are traced and swallowed, so one bad packet does not stop the receiver
    	     // thread.
    	     traceService.trace(5,0,"SmsAdaptor.java","processReceivedMessage",""+e);
    	 }
     }
     
     
     /**
      * Thread to receive the messages from SMSAgent and invoke
      * the appropriate function.
      * Separate instances of this are constructed when multiple
      * threads are to be used to read the messages.
      *
      */
     class ReceiverThread extends Thread {
         
         public ReceiverThread(String name) {
             super(name);
         }
         
         public void run() {
        	 if(0 >= TraceServiceImpl.getCurrentLevel()	)
             traceService.trace(0,-1 ,"SmsAdaptor.java",Thread.currentThread().getName()+"run()","");

             // Each thread reuses its own message object. The object is fully processed before the
             // next receiveEvent fills it.
             btMessage message = new btMessage();
             // The flag is only re-checked after receiveEvent returns.
             while(!shutdownFlag) {
            	 boolean retval = false;
            	 //Receive the message on the smsAgent Instances.
                 smsAgentBayTalk.receiveEvent(message);
                 
                 processReceivedMessage(message);
             }
        	 if(0 >= TraceServiceImpl.getCurrentLevel()	)
             traceService.trace(0,-1 ,"SmsAdaptor.java",Thread.currentThread().getName()+"End of run()","");             
         }
         
     }

     /**
      * Reads the adaptor configuration and creates the SMSAgent bayTalk
      * used to exchange messages. Failures are printed and not rethrown.
      */
     protected void initialize() {
    	 // Any exception here is only printed. changeState still moves to LOADED, and fields not
    	 // yet assigned keep their previous values.
    	 try {
	
	         //Initialize the configuration variables.
	         configRepository = SleeInternalContext.getConfigRepository();	         
	         String strSmsAdpId = configRepository.getValue(ParameterName.SUBSYSTEM_ID);
	         String strSmsAgentCsv = (String)configRepository.getValue("7.15.1");
	         String strRecvThreads = (String)configRepository.getValue("7.15.2");
	         String strWaitTime = (String)configRepository.getValue("7.15.3");
	
	         // Blank tokens are skipped but the others are not trimmed. "1,2,,3" gives {1,2,3},
	         // while "1, 2" fails in parseInt.
	         StringTokenizer tokenizer = new StringTokenizer(strSmsAgentCsv,",");
	         ArrayList tokens = new ArrayList();
	         while(tokenizer.hasMoreTokens()) {
	        	 String token = tokenizer.nextToken();
	        	 if(!token.trim().equals("")) {
	        		 tokens.add(token);
	        	 }
	         }
	         //Create and assign;
	         smsAgentIds = new int[tokens.size()];
	         for(int i=0; i< tokens.size(); i++) {
	        	 smsAgentIds[i] = Integer.parseInt((String)tokens.get(i));
	         }
    
	         //Parse the remaining settings.
	         smsAdpId = Integer.parseInt(strSmsAdpId);
	         noOfThreads = Integer.parseInt(strRecvThreads);
	         lockTimeOut = Long.parseLong(strWaitTime);
	         
	         //Get the bayTalk instance from sleeinternalcontext
	         traceService = BaseContext.getTraceService();
	         bayTalk = SleeInternalContext.getBayTalk(); 
	         smsAgentBayTalk = new SmsAdpBayTalk(smsAdpId,smsAgentIds,bayTalk,traceService);
         }
         catch(Exception exp) 
         {
        	 exp.printStackTrace();
         }
     }

     
     /**
      * Starts the SMSAgent bayTalk and the receiver threads.
      */
     protected void start() {
    	 //Starts the smsAgent bayTalk
    	 smsAgentBayTalk.start();
    	 // Reset before the threads are created, so a start after shutdown runs the receive loops
    	 // again.
    	 shutdownFlag = false;
	         
         //Create and start the ReceiverThreads(if there are any)
         receivers = new ReceiverThread[noOfThreads];
         for(int i=0; i< noOfThreads; i++) {
        	 receivers[i] = new ReceiverThread("Sms Adaptor Receiver Thread "+(i+1));
        	 receivers[i].start();
	     }
     }

     /**
      * Stops the servers and close the connection
      * with the incoming message handler.
      */
     protected void shutdown() {
    	 //Shutdown the smsAgent bayTalk.
    	 smsAgentBayTalk.shutdown();
    	 //Signal the receiver threads to stop.
    	 shutdownFlag = true;
     }

     /**
      * Change of state of complete subsystem.
      */
	 public void changeState(MComponentState mcomponentState) throws UnableToChangeStateException{
	     // Allowed moves are STOPPED to LOADED, LOADED to RUNNING, and any state to STOPPED.
	     // Unknown states are ignored, and only UnableToChangeStateException reaches the caller.
	     try {
	         int newState = mcomponentState.getValue();
	         TraceService traceService = null;

	         //0 = LOADED, 1 = RUNNING, 2 = STOPPED, 5 = ERROR
	         if(newState == 0) {
	        	 if(componentState != 2) 
	        		 throw new UnableToChangeStateException("Only  Change  of State" +
	        				"from STOPPED to LOADED Allowed");

	        	 initialize();
	        	 componentState = 0;
	         }
	         else if(newState == 1) {
	        	 if(componentState != 0) {
	        		throw new UnableToChangeStateException("Only state Change from LOADED to RUNNING Allowed");
	        	 }
	
	        	 start();
	        	 componentState = 1;
	         }
	         else if(newState == 2) {
		    	 shutdown();
		    	 componentState = 2;
	         }
	         else if(newState == 5) {
	        	 throw new UnableToChangeStateException("Cannot externally Change state to ERROR");
	    	 }
	     }
	     catch(Exception exp) {
    		 exp.printStackTrace();
    		 if(exp instanceof UnableToChangeStateException)
    			 throw (UnableToChangeStateException) exp;
	     }
     }

	 //Update Configuration - for any future implementations.
	 public void updateConfiguration(Pair[] configData,OperationType optype) throws UnableToUpdateConfigException{
		 if(0 >= TraceServiceImpl.getCurrentLevel()	)
		 traceService.trace(0,0,"SmsAdaptor.java","updateConfiguration","");
	 }

	public void resourceStateChangedToRunning(int smsAgentId) {
		if(0 >= TraceServiceImpl.getCurrentLevel()	)
		traceService.trace(0,0,"SmsAdaptor.java","resourceStateChangedToStopped()"," for SMS Agent = " +smsAgentId);
		//If the SMS Adp is in Running state add the new smsagent connection
		if(this.componentState == 1) {
			this.smsAgentBayTalk.addNewSMSAgentConnection(smsAgentId);
		}
	}
	
	
    public void resourceStateChangedToStopped(int smsAgentId) {
    	if(0 >= TraceServiceImpl.getCurrentLevel()	)
        traceService.trace(0, 0,"SmsAdaptor.java","resourceStateChangedToStopped()"," for SMS Agent = " +smsAgentId);
    	// Agent removals likewise apply only while RUNNING.
    	if(this.componentState == 1) this.smsAgentBayTalk.removeSMSAgentConnection(smsAgentId);
    }
    
    //Test runner exercising the lock and provisioning calls.
    class TestSmsAdaptor implements Runnable{
    	public void run() {
    		try {
    			// Exercises acquireLockBlocking, invokeProvisioningAPI and cancelLock in order for
    			// one fixed user.
    			final long USER_ID = 168l;
    			final int SERVICE_ID = 1;
    			traceService.trace(0, 0,"SmsAdaptor.java","TestSmsAdaptor.run()","Start of the Test thread");
    			Thread.sleep(6000l);
    			traceService.trace(0, 0,"SmsAdaptor.java","TestSmsAdaptor.run()","After waking up from Sleep");
    			SmsAdaptor smsadp = SleeInternalContext.getSmsAdaptor();
    			traceService.trace(0, 0,"SmsAdaptor.java","TestSmsAdaptor.run()","Invoking the acquire lock method");
    			smsadp.acquireLockBlocking(USER_ID,SERVICE_ID);
    			traceService.trace(0, 0,"SmsAdaptor.java","TestSmsAdaptor.run()","Invoking the getAccount method using invokeAPI method");
    			smsadp.invokeProvisioningAPI(USER_ID,SERVICE_ID, "ejb/CommonSessionBean","getUserAccount", 
    					new SmsType[] {SmsType.INT},new Object[] {new Integer((int)USER_ID)});
    			traceService.trace(0, 0,"SmsAdaptor.java","TestSmsAdaptor.run()","Invoking the cancel lock method");
    			smsadp.cancelLock(USER_ID,SERVICE_ID);
    			traceService.trace(0, 0,"SmsAdaptor.java","TestSmsAdaptor.run()","End of the run method");
    		}catch(Exception e) {
    			traceService.trace(0, 0,"SmsAdaptor.java","TestSmsAdaptor.run()","Exception in tester.");
    			e.printStackTrace();
    		}
    	}
    }
}
