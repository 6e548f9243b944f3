package com.torreren.bayprocessor.slee.sleeft.checkpoint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Per-call checkpoint bookkeeping: the sequence numbers of the last checkpoint, the stability
 * status and the services involved.
 */
public class CheckpointContext implements Serializable
{
	/**
	 * Denotes the call is in an undefined state as yet
	 */
	public static final int CALL_STABILITY_UNDEFINED = 0;
	
	/**
	 * Denotes the call is in a unstable state
	 */
	public static final int CALL_STABILITY_UNSTABLE = 1;

	/**
	 * Denotes the call is in a stable state
	 */
	public static final int CALL_STABILITY_STABLE = 2;
	
	/**
	 * Denotes the call is over ( call cleared ).
	 */
	public static final int CALL_STABILITY_OVER = 3;		

	private String callId;
	private int majorSequence;
	private int minorSequence;
	private int callStability;
	private long timeStamp;
	private boolean checkpointTriggerred;
	
	// List to record the IDs of the services involved in the call	
	private Vector serviceIDs =  new Vector();
	
	// Flags used to record the invocation of a service's stable/unstable operation.
	private boolean stableOperationInvoked = false;
	private boolean unstableOperationInvoked = false;
	
	/**
	 * Both sequences are -1 before any checkpoint, and stability starts as
	 * CALL_STABILITY_UNDEFINED.
	 */
	public CheckpointContext(String id)
	{
		this.callId = id;
		majorSequence = -1;
		minorSequence = -1;
		callStability = 0;
		timeStamp = 0;
		checkpointTriggerred = false;
	}

	/**
	 * Operation flags start false and no services are recorded.
	 */
	public CheckpointContext(String id, int major, int minor, int stability)
	{
		this.callId = id;
		majorSequence = major;
		minorSequence = minor;
		callStability = stability;
		timeStamp = 0;
		checkpointTriggerred = false;	
	}
	
	/**
	 * Copy constructor. The service list is a new Vector with the same ids, so adding to or
	 * removing from one leaves the other unchanged.
	 */
	public CheckpointContext(CheckpointContext ctxt)
	{
		// A null callId fails here with NullPointerException.
		this.callId = new String(ctxt.callId);
		this.majorSequence = ctxt.majorSequence;
		this.minorSequence = ctxt.minorSequence;	
		this.callStability = ctxt.callStability;
		this.timeStamp = ctxt.timeStamp;
		this.checkpointTriggerred = ctxt.checkpointTriggerred;
		this.stableOperationInvoked = ctxt.stableOperationInvoked;
		this.unstableOperationInvoked = ctxt.unstableOperationInvoked;
		this.serviceIDs = new Vector(ctxt.serviceIDs);
	}

	public String toString()
	{
		return new String("CallId = " + this.callId + " MajSeq = " +
				majorSequence + " MinSeq = " + minorSequence + " CallStability = " +
				callStability + " TimeStamp = " + timeStamp + " checkpointTriggerred = " +
				checkpointTriggerred + " stableOperationInvoked = " + stableOperationInvoked +
				" unstableOperationInvoked = " + unstableOperationInvoked + 
				" ServiceIDs Involved = " + serviceIDs);
	}	

	/**
	 * Method to return the callID
	 */
	public String getCallId()
	{
		return callId;
	}
	
	/**
	 * Method to return the last major sequence num for which the call object was checkpointed.
	 */
	public int getMajorSequence()
	{
		return majorSequence;
	}
	
	/**
	 * Method to return the last minor sequence number for which the call object was checkpointed.
	 */
	public int getMinorSequence()
	{
		return minorSequence;
	}

	/**
	 * Method to return the call stability status.
	 */	
	public int getCallStabilityStatus()
	{
		return callStability;
	}

	/**
	 * Method to return the timestamp put at the time of call checkpointing.
	 */	
	public long getTimeStamp()
	{
		return timeStamp;
	}

	/**
	 * Method to indicate if a checkpoint has been triggered for the call. 
	 */
	public boolean isCheckpointTriggerred()
	{
		return checkpointTriggerred;
	}
	
	/**
	 * Method to set the last major sequence number for which the call object was checkpointed.
	 * @param sequence
	 */
	public void setMajorSequence(int sequence)
	{
		majorSequence = sequence;
	}
	
	/**
	 * Method to set the last minor sequence number for which the call object was checkpointed.
	 * @param sequence
	 */	
	public void setMinorSequence(int sequence)
	{
		minorSequence = sequence;
	}
	
	/**
	 * Method to set the call stability status.
	 * @param status
	 */
	public void setCallStabilityStatus(int status)
	{
		callStability = status;
	}
	
	/**
	 * Method to mark current timestamp.
	 */
	public void markTimeStamp()
	{
		timeStamp = System.currentTimeMillis();
	}	
	
	/**
	 *  Method to set whether a checkpoint has been triggered for the call.
	 */	
	public void setCheckpointTrigger(boolean trigger)
	{
		checkpointTriggerred = trigger;
	}

	// Custom serialization of the context fields.
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
	{
		// Fields must be read in exactly the order writeObject writes them; a new field has to be
		// added to both methods.
		this.callId = (String)in.readObject();
		this.majorSequence = in.readInt();
		this.minorSequence = in.readInt();
		this.callStability = in.readInt();
		this.timeStamp = in.readLong();
		this.checkpointTriggerred = in.readBoolean();		
		this.stableOperationInvoked = in.readBoolean();		
		this.unstableOperationInvoked = in.readBoolean();	
		this.serviceIDs = (Vector)in.readObject();
	}

	private void writeObject(ObjectOutputStream out) throws IOException 
	{
		out.writeObject(callId);
		out.writeInt(majorSequence);
		out.writeInt(minorSequence);
		out.writeInt(callStability);
		out.writeLong(timeStamp);
		out.writeBoolean(checkpointTriggerred);
		out.writeBoolean(stableOperationInvoked);
		out.writeBoolean(unstableOperationInvoked);
		out.writeObject(serviceIDs);
 	}

 	
 	public void setUnstableOperationInvoked()
 	{
 		unstableOperationInvoked = true;
	}

	public void resetUnstableOperationInvoked()
	{
		unstableOperationInvoked = false;
	}
	
 	
 	public void setStableOperationInvoked()
 	{
 		stableOperationInvoked = true;
	}

	public void resetStableOperationInvoked()
	{
		stableOperationInvoked = false;
	}	

	/**
	 * An unstable operation wins over a stable one, and with neither flag set the status is left
	 * as it was. The flags are not cleared here, so they keep counting until reset.
	 */
	public int markCallStability()
	{		

		if(true == unstableOperationInvoked)  // CASE: Both or Unstable Operation invoked.
		{
			callStability = CALL_STABILITY_UNSTABLE;
			return callStability;
		}
		else if((false == unstableOperationInvoked) && (true == stableOperationInvoked)) // CASE: Only stable Operation invoked!
		{
			callStability = CALL_STABILITY_STABLE;
			return callStability;
		}  
		else if((false == unstableOperationInvoked) && (false == stableOperationInvoked)) //CASE: Case none of the operations were invoked.
		{
			return callStability;  // Might be denoting a null call, or a call which had just been retrieved.
		}
		else    //CASE: Indeterminate  !
		{
			callStability = CALL_STABILITY_UNDEFINED;
			return callStability;
		}
 	}	
 	
 	public void addServiceInvolved(String serviceId)
 	{
 		// Duplicates are kept; removeServiceInvolved removes only the first occurrence.
 		serviceIDs.add(serviceId);	
	}
	
	public boolean removeServiceInvolved(String serviceId)
	{
		return serviceIDs.remove(serviceId);
	}

	/**
	 * Returns the live list, so changes made by callers change this context.
	 */
	public Vector getServiceInvolved()
	{
		return serviceIDs;
	}
	
}
