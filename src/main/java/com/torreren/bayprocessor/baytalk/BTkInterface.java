/*
 * Public entry point that forwards connection, messaging, receiver, fault-callback, watcher,
 * action and version calls to the BTkCommunicator singleton. The first instance call creates the
 * host monitor, starting its polling thread, and then the communicator with the given version
 * handler. Later calls return the same object and ignore any handler argument.
 */
package com.torreren.bayprocessor.baytalk;

public class BTkInterface {


	private static BTkInterface _selfRef = null;

	public static BTkInterface instance()
	{
		if( _selfRef == null )
		{
			BTkHostMonitor.getInstance();
			_selfRef = new BTkInterface( null );
		}
		return _selfRef;
	}

	/**
	 * The handler takes effect only if this is the first call to either instance method.
	 */
	public static BTkInterface instance( BTkVersionHandlerInf inf )
	{
		if( _selfRef == null )
		{
			BTkHostMonitor.getInstance();
			_selfRef = new BTkInterface( inf );
		}
		return _selfRef;
	}


	private BTkInterface( BTkVersionHandlerInf inf )
	{
		//create communicator.
		BTkCommunicator.getInstance( inf );
	}







	/**
	 * selfID is not used; only peerID is passed on.
	 */
	public BTkConnHandle openConnection( ObjectId selfID, ObjectId peerID )
	{
		return BTkCommunicator.getInstance().openConnection( peerID );
	}

	public void closeConnection( BTkConnHandle handle )
	{
		// A null handle is ignored silently, as are null handles and queues in the other methods.
		if( handle == null )
		{
			return;
		}

		BTkCommunicator.getInstance().closeConnection( handle );
	}

	/**
	 * The communicator takes msg before msgLen, the reverse of this method's order.
	 */
	public void sendMessage( BTkConnHandle handle, short opCode ,
			short dataStructureId , int msgLen , byte[] msg
			, int errorCode, int version )
	{
		if( handle == null )
		{

			return;
		}

		//Send the message
		BTkCommunicator.getInstance()
		.sendMessage( handle , opCode ,dataStructureId ,
				msg , msgLen , errorCode, version );
	}


	public BTkReceiverQueue registerMessageReceiver( ObjectId selfID )
	{
		return BTkCommunicator.getInstance().registerMessageReceiver( selfID );
	}

	public void deregisterMessageReceiver( BTkReceiverQueue queue )
	{
		if( queue == null )
		{

			return;
		}

		BTkCommunicator.getInstance().deregisterMessageReceiver( queue );
	}

	/**
	 * The fault manager reads the communicator's _faultCallback; while it is null a bogus fault
	 * exits the VM unless the NO_FAULT_KILL property is set.
	 */
	public void registerFaultCallback( BTkFaultHandlerInf inf )
	{ BTkCommunicator.getInstance().registerFaultCallback( inf ); }

	public void deregisterFaultCallback()
	{ BTkCommunicator.getInstance().deregisterFaultCallback(); }

	public int registerIncomingWatcher( int peerID , BTkConnHandlerInf inf  )
	{
		return BTkCommunicator.getInstance().registerIncomingWatcher( peerID , inf );
	}

	public int deregisterIncomingWatcher( int peerID  )
	{
		return BTkCommunicator.getInstance().deregisterIncomingWatcher( peerID );
	}




	//ctrl call for action send
	public void sendAction( int peerID , int actionID )
	{
		BTkCommunicator.getInstance().sendAction( peerID , actionID );

	}


	public int negotiateVersion( ObjectId peer, VersionSet supportedVer )
	{
		return BTkCommunicator.getInstance().negotiateVersion( peer, supportedVer );
	}



	public String toString()
	{
		return BTkCommunicator.getInstance().toString();
	}


}
