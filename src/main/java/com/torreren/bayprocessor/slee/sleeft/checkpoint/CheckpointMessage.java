package com.torreren.bayprocessor.slee.sleeft.checkpoint;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ServiceData;
import com.torreren.bayprocessor.slee.genericdispatcher.SessionData;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.sleeft.common.PeerMessage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries one checkpoint as a header, written through writeHeader/readHeader, and a body of
 * SessionData then ServiceData objects on the peer object streams. The body can only be read once
 * readHeader has set the counts.
 */
public class	CheckpointMessage extends PeerMessage
{
	private TraceService ts = BaseContext.getTraceService();				//Trace Service Handler; 
	
	//CheckpointMessage header is read from DataInput or written to DataOutput as follows:
	//MessageType = int
	//CheckpointMessageType = int
	//CheckpointMessageContext = CheckpointContext object
	//numbOfSessionDataObject = int
	//numbOfServiceDataObject = int
	//senderId = String
	
	private	int	chckMessageType;					//Type of the Checkpoint Message; Set by set/getCheckpointMessageType()				
	private	CheckpointContext checkpointContext = null;//Checkpoint Context
	private int chckNumbSessionData;			//Number of SessionData Objects
	private int chckNumbServiceData;			//Number of ServiceData Objects
	private String chckSenderId;				//Sender ID
	
	//CheckpointMessage Body is read from ObjectInputStream as follows:
	//SessionData[0]
	//SessionData[1]
	//.....
	//.....
	//ServiceData[0]
	//ServiceData[1]
	//.....
	//.....

 	private List	chckSessionData =	new		ArrayList();	//Session Data ArrayList.
	private List	chckServiceData =	new		ArrayList();	//Service Data ArrayList.
	
	
	public	CheckpointMessage(short	msgCode, short msgType)	throws Exception
	{
		super(msgCode, msgType);
		// Default checkpoint message type, kept until setCheckpointMessageType is called.
		chckMessageType		 =	200;
		checkpointContext	 =	null;
		chckNumbSessionData	 =	0;
		chckNumbServiceData	 =	0;
		chckSenderId 		 =	null;
	}	

//Checkpoint Message Type: Any arbitrary value which is set here by sender.
	public void setCheckpointMessageType(int chckType)
	{
		chckMessageType = chckType;
	}

	public 	int	getCheckpointMessageType()
	{
		return chckMessageType;
	}

//This is the Checkpoint Context which provides specific detail about the Checkpoint Message.
	public void setCheckpointContext(CheckpointContext ctxt)
	{
		checkpointContext = ctxt;
	}

//This is the Checkpoint Context which provides specific detail about the Checkpoint Message.
	public CheckpointContext getCheckpointContext()
	{
		return checkpointContext;
	}

//SENDER ID: Any arbitrary String is stored here which identifies the sender.
	public void setSenderId(String senderId)
	{
		chckSenderId = senderId;
	}

//SENDER ID: Any arbitrary String is stored here which identifies the sender.
	public String getSenderId()
	{
		return chckSenderId;
	}

//Adds checkpoint data of type SessionData(1)/ServiceData(2).
	public void setCheckpointData(int dataType, CheckpointData data)
	{
		// A null data throws NullPointerException here, before anything is added.
		ts.trace(0, -1, "CheckpointMessage.java", "setCheckpointData", "Enter: " + "dataType = " + dataType + " Data = " + data.toString());
		// 1 adds to the session list and 2 to the service list. Any other type is only traced and
		// dropped. Each count must stay equal to its list size, because writeCheckpointMessageBody
		// refuses to write otherwise.
		switch(dataType){
			case 1:
				this.chckSessionData.add(data);
				this.chckNumbSessionData +=1;
				break;
			case 2:
				this.chckServiceData.add(data);
				this.chckNumbServiceData +=1;
				break;
			default:
				ts.trace(0, -1, "CheckpointMessage.java", "setCheckpointData", "Wrong Checkpoint Data Type.");
				break;
		}
		ts.trace(0, -1, "CheckpointMessage.java", "setCheckpointData", "Exit.");				
	}

	public void writeHeader(DataOutput dataOut) throws Exception
	{
		ts.trace(0, -1, "CheckpointMessage.java", "writeHeader", "IN");
		if(!(dataOut instanceof ObjectOutputStream)){
			ts.trace(0, -1, "CheckpointMessage.java", "writeHeader", "Argument dataOut is not instance of ObjectOutputStream.Cannot write Objects.");
			throw new Exception("Cannot write Objects.");
		}
		// A null checkpoint context throws NullPointerException here, before any byte is written.
		// Mode is traced but never written.
		ts.trace(0, -1, "CheckpointMessage.java", "writeHeader", "Checkpoint Message Header will be written to DataOutput as: " + "MessageType = " + type + " MessageMode = " + mode + " CheckpointMessageType = " + this.chckMessageType + 
			" CheckpointMessageContext = " + this.checkpointContext.toString() + " numbOfSessionDataObject = " + this.chckNumbSessionData + 
			" numbOfServiceDataObject = " + this.chckNumbServiceData + " senderId = " + this.chckSenderId);
		ObjectOutputStream output	= (ObjectOutputStream)dataOut;
		try
		{
			// This order must match readHeader exactly. Type goes out as an int and is cast back
			// to short on read.
			output.writeInt(this.type);
			output.writeInt(this.chckMessageType);
			output.writeObject(this.checkpointContext);
			output.writeInt(this.chckNumbSessionData);
			output.writeInt(this.chckNumbServiceData);
			output.writeObject(this.chckSenderId);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Only the message text of the original exception is kept; its type and stack are not
			// passed on.
			throw new Exception(ex.toString());				
		}
		ts.trace(0, -1, "CheckpointMessage.java", "writeHeader", "OUT");
	}//writeHeader ends

	public void readHeader(DataInput dataIn)	throws Exception
	{
		ts.trace(0, -1, "CheckpointMessage.java", "readHeader", "IN");
		if(!(dataIn instanceof ObjectInputStream)){
			ts.trace(0, -1, "CheckpointMessage.java", "readHeader", "Argument dataOut is not instance of ObjectInputStream.Cannot read Objects.");
			throw new Exception("Cannot read Objects.");
		}
		ObjectInputStream input	=	(ObjectInputStream)dataIn;
		try
		{
			this.type 					= (short)input.readInt();
			this.chckMessageType 		= input.readInt();
			this.checkpointContext 		= (CheckpointContext)input.readObject();
			// These counts decide how many objects readCheckpointMessageBody reads. A wrong count
			// shifts every object after it.
			this.chckNumbSessionData 	= input.readInt();
			this.chckNumbServiceData 	= input.readInt();
			this.chckSenderId 			= (String)input.readObject();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new Exception(ex.toString());				
		}
		ts.trace(0, -1, "CheckpointMessage.java", "writeHeader", "Checkpoint Message Header has been read from DataInput as: " + "MessageType = " + type + " MessageMode = " + mode + " CheckpointMessageType = " + this.chckMessageType + 
			" CheckpointMessageContext = " + this.checkpointContext.toString() + " numbOfSessionDataObject = " + this.chckNumbSessionData + 
			" numbOfServiceDataObject = " + this.chckNumbServiceData + " senderId = " + this.chckSenderId);
		ts.trace(0, -1, "CheckpointMessage.java", "readHeader", "OUT");
	}//readHeader ends
	
	public	void	writeCheckpointMessageBody()
	{
		ts.trace(0, -1, "CheckpointMessage.java", "writeCheckpointMessageBody", "IN");
		Object[]	list	= null;
		// This cast sits outside the try, so a ClassCastException reaches the caller unwrapped.
		ObjectOutputStream outout 	= (ObjectOutputStream)this.getObjectOutput();
		try
		{
			//SessionData
			//SessionData[0], SessionData[1].... are written one after another.
			//Exactly this.chckNumbSessionData objects are written.

			ts.trace(0, -1, "CheckpointMessage.java", "writeCheckpointMessageBody", "Number of SessionData entry = " + this.chckNumbSessionData);
			list	= this.chckSessionData.toArray();
			// If the count does not match the list, nothing is written for that list. A mismatch
			// on the service list still leaves the session objects already written. Either
			// mismatch surfaces only as the generic write failure.
			if(list.length == this.chckNumbSessionData)
			{
				for(int i=0; i < this.chckNumbSessionData; i++)
				{
					outout.writeObject(list[i]);
				}
			}
			else
			{
				throw new RuntimeException("Number of SessionData does not match.");
			}

			//ServiceData
			//ServiceData[0], ServiceData[1].... are written one after another.
			//Exactly this.chckNumbServiceData objects are written.

			ts.trace(0, -1, "CheckpointMessage.java", "writeCheckpointMessageBody", "Number of ServiceData entry = " + this.chckNumbServiceData);
			// Service objects follow all session objects; the reader relies on this order.
			list = this.chckServiceData.toArray();
			if(list.length == this.chckNumbServiceData)
			{
				for(int i = 0; i < this.chckNumbServiceData; i++)
				{
					outout.writeObject(list[i]);
				}
			}
			else
			{
				throw new RuntimeException("Number of ServiceData does not match.");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			ts.trace(0, -1, "CheckpointMessage.java", "writeCheckpointMessageBody", "Couldn't write message body.");
			throw new RuntimeException("Couldn't write message body.");
		}
		ts.trace(0, -1, "CheckpointMessage.java", "writeCheckpointMessageBody", "OUT");				
	}
	
	/**
	 * Appends to the existing lists without clearing them or changing the counts. Call it once, on
	 * a message filled only by readHeader.
	 */
	public	void	readCheckpointMessageBody()
	{
		ts.trace(0, -1, "CheckpointMessage.java", "readCheckpointMessageBody", "IN");
		ObjectInputStream input  = (ObjectInputStream)getObjectInput();
		try
		{
			//SessionData
			//SessionData[0], SessionData[1].... are read one after another.
			//Exactly this.chckNumbSessionData objects are read.

			ts.trace(0, -1, "CheckpointMessage.java", "readCheckpointMessageBody", "Number of SessionData entry = " + this.chckNumbSessionData);
			for(int i = 0; i < this.chckNumbSessionData; i++)
			{
				// An object that is not a SessionData throws ClassCastException, rethrown as the
				// generic read failure.
				chckSessionData.add((SessionData)input.readObject());
			}

			//ServiceData
			//ServiceData[0], ServiceData[1].... are read one after another.
			//Exactly this.chckNumbServiceData objects are read.
			ts.trace(0, -1, "CheckpointMessage.java", "readCheckpointMessageBody", "Number of ServiceData entry = " + this.chckNumbServiceData);
			for(int i = 0; i < this.chckNumbServiceData; i++)
			{
				chckServiceData.add((ServiceData)input.readObject());
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			ts.trace(0, -1, "CheckpointMessage.java", "readCheckpointMessageBody", "Couldn't read message body.");
			throw new RuntimeException("Couldn't read message body.");
		}
		ts.trace(0, -1, "CheckpointMessage.java", "readCheckpointMessageBody", "OUT");
	}
	
	/**
	 * Returns null, not an empty array, when there are no entries. Every entry must be a
	 * SessionData or the cast fails.
	 */
	public	SessionData[] getAllSessionData()
	{
		int	arrSize			=	this.chckSessionData.size();
		ts.trace(0, -1, "CheckpointMessage.java", "getAllSessionData", "IN: " + "Size of SessionData Array = " + arrSize);
		SessionData[] sesDataArr	=	null;
		if(arrSize > 0)
		{
			sesDataArr 	=	new SessionData[arrSize];
			Object[] 	objArray	=	this.chckSessionData.toArray();
			for(int i=0;	i < arrSize; i++)
			{
				sesDataArr[i]	=	(SessionData)objArray[i];
			}
		}
		ts.trace(0, -1, "CheckpointMessage.java", "getAllSessionData", "OUT");
		return	sesDataArr;
	}
	
	/**
	 * Returns null, not an empty array, when there are no entries. Every entry must be a
	 * ServiceData or the cast fails.
	 */
	public	ServiceData[] getAllServiceData()
	{	
		int	arrSize				=	this.chckServiceData.size();
		ts.trace(0, -1, "CheckpointMessage.java", "getAllServiceData", "IN: " + "Size of ServiceData Array = " + arrSize);
		ServiceData[] svcDataArr	=	null;
		if(arrSize > 0)
		{
			svcDataArr	=	new ServiceData[arrSize];
			Object[]	objArray	=	this.chckServiceData.toArray();
			for(int i=0;	i < arrSize; i++)
			{
				svcDataArr[i]	=	(ServiceData)objArray[i];
			}
		}
		ts.trace(0, -1, "CheckpointMessage.java", "getAllServiceData", "OUT");
		return	svcDataArr;
	}	
}
