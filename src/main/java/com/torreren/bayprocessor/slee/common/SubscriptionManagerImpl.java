package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.DbAccessService;
import com.torreren.bayprocessor.slee.internalservices.DbTransactionContext;
import com.torreren.bayprocessor.slee.internalservices.PerfAnalysis;
import com.torreren.bayprocessor.slee.internalservices.TraceContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

/**
 * The class <code>SubscriptionManagerImpl</code> manages subscribers,
 * their addresses and their subscriptions to services.
 */

public class SubscriptionManagerImpl  {
	
	protected  DbAccessService 	 dbAccessService 	= null;
	protected SubscriberProfileFactory  subsProfileFactory 	= null;
	protected  TraceService traceService 	= null;
	TraceContext traceContext = null;
	
	public SubscriptionManagerImpl() {
		traceContext= new TraceContext("Subscription Manager Service");
	}
	
	/**
	 * The method 'initialize' initializes the Subscription Manager.
	 *
	 * @param dbAccessService database access service
	 * @param subsProfileFactory subscriber profile factory
	 * @param traceService trace service
	 */
	public void initialize( DbAccessService      dbAccessService ,
                                SubscriberProfileFactory subsProfileFactory ,
                                TraceService traceService ) 
	{
		// This method must run before any other method, which all use these fields. The trace
		// below already needs traceService to be non-null.
		this.dbAccessService 	= dbAccessService;
		this.subsProfileFactory	= subsProfileFactory;
		this.traceService = traceService;
		// Level 0 messages are built and sent only when the current trace level is 0 or lower.
		// Level 5 errors are sent when it is 5 or lower.
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace( 0 , 0 , "SubscriptionManagerImpl.java", "initialize" , 
					"Subscriber Manager initialized successfully" , traceContext);
		}
	}

	/**
	 * The method 'getSubscriber' returns subscriber object for the
	 * specified subscriber id.
	 *
	 * @param subscriberID subscriber identifier
	 * @return subscriber object
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
	 * @throws DbException <i>Subscription Manager</i> unable to access
	 *         persistent storage
	 */
	public Subscriber getSubscriber( int subscriberID ) throws ResourceNotAvailableException, DbException 
	{
		int checkValue = 0;
		ResultSet rs = null;
		String subscriberName = null;
		Subscriber subscriber = null;
		
		Object[] objArray = new Object[1];
		objArray[0] = new Integer( subscriberID );
		
		int[] intArray = new int[1];
		intArray[0] = Types.INTEGER; 
		
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
        	traceService.trace(0, 0 , 
        			"SubscriptionManagerImpl.java", 
        			"getSubscriber", "-----Inside getSubscriber---", traceContext);
		}
		
		try
		{
	    	rs = dbAccessService.executeParamQuery( "SUBSMGMT.1" , objArray ,  intArray );
			if (rs.next())	
			{
				subscriberName 	= rs.getString( "SUBSCRIBER_NAME" );
				int spId	= rs.getInt( "SERVICEPROVIDER_ID");
				subscriber = new Subscriber( subscriberID , subscriberName, spId);
				if ( TraceServiceImpl.getCurrentLevel() <= 0 ) { 
					String traceMsg = "SUBSCRIBER_NAME" + subscriberName + "SUBSCRIBER_ID" + subscriberID ;
					traceService.trace( 0, 0 , 
							"SubscriptionManagerImpl.java" , 
							"getSubscriber" , traceMsg , traceContext);
				}
			}
		} catch ( Exception e )
		{
			if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 , -1 , 
						"SubscriptionManagerImpl.java" , 
						"getSubscriber(int)" , "Exception=" + e.getMessage() , traceContext);
			}
			// checkValue carries a caught failure into the finally block, so the result set is
			// released before DbException is thrown. Any failure, including
			// ResourceNotAvailableException from the query, is reported as DbException. When no
			// row matches, null is returned.
			checkValue = -1;
		}
		finally
		{
                        dbAccessService.releaseResultSet(rs);
			if ( checkValue == -1 ) throw new DbException( "ResultSet Wrong method=getSubscriber " );
			return ( subscriber );
		}
	}

	/**
	 * The method 'getAllSubscribers' returns all the subscriber 
	 * objects present in persistent storage.
	 *
	 * @return all subscribers
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage
	 */
	public Subscriber[] getAllSubscribers( ) throws ResourceNotAvailableException, DbException 
	{
	    	ArrayList arrayList	= null;
	    	Subscriber[] subsArray  = null;
	    	ResultSet rs		= null;
		int i = 0;
		int checkValue = 0;
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java" , 
					"getAllSubscribers", "-----Inside getAllSubscribers---", traceContext);
		}
		arrayList = new ArrayList(); 

		try
		{	
			rs = dbAccessService.executeParamQuery( "SUBSMGMT.3" , null  , null );

			while ( rs.next() )
			{
		
				Subscriber loopSubscriber = null;
			 	String subsName = rs.getString( "SUBSCRIBER_NAME" );
           			int  subsID = rs.getInt( "SUBSCRIBER_ID" );		
				int spId = rs.getInt( "SERVICEPROVIDER_ID" );
				loopSubscriber = new Subscriber( subsID , subsName, spId );
				// add the subscriber to the arrayList
				arrayList.add( loopSubscriber );
				i++;
			}	
			// With no rows the method returns null, not an empty array. Callers must check for
			// null.
			if ( arrayList.size() > 0 )
			{
				subsArray = new Subscriber[arrayList.size()];
				for ( i = 0; i < arrayList.size() ; i++ )
					subsArray[i] = (Subscriber)arrayList.get(i);
			}
		}catch ( Exception e )
		{
			if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 ,-1 , 
						"SubscriptionManagerImpl.java", 
						"getAllSubscribers" , "Exception=" + e.getMessage() , traceContext);
			}
			checkValue = -1;
		}finally
		{
			dbAccessService.releaseResultSet(rs);
			if ( checkValue == -1 ) throw new DbException( "Result Set Wrong method=getAllSubscribers()" );
			return (subsArray);
		}
	}

/**
	 * The method 'getAllSubscribers' returns all the subscriber 
	 * objects present in persistent storage for the particular Service.
	 *
	 * @param serviceID service id
	 * @return susbcribers present for the particular service ID
	 * @throws ResourceNotAvailableException 
	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage
	 */

	public Subscriber[] getAllSubscribers(int serviceID  ) throws ResourceNotAvailableException, DbException 
	{
		ArrayList arrayList	= null;
	    	Subscriber[] subsArray  = null;
	    	ResultSet rs		= null;
		int i = 0;
		int checkValue = 0;
		Object[] objArray = new Object[1];
		objArray[0] = new Integer( serviceID );

	    	int[] intArray = new int[1]; 
		intArray[0] = Types.INTEGER;
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java" , 
					"getAllSubscribers", "Start of method getAllSubscribers(serviceID)", traceContext);
		}
		
		arrayList = new ArrayList(); 

		try
		{	

			rs = dbAccessService.executeParamQuery("SUBSMGMT.2" , objArray, intArray);

			while ( rs.next() )
			{
				Subscriber loopSubscriber = null;
			 	int subsID = rs.getInt( "SUBSCRIBER_ID" );		
				// Each ID is resolved with its own getSubscriber query while this result set is
				// still open. IDs with no subscriber row are left out rather than failing the
				// call.
				loopSubscriber = this.getSubscriber(subsID);
				if(loopSubscriber != null)	
					arrayList.add( loopSubscriber );
			}	
			if ( arrayList.size() > 0 )
			{
				subsArray = new Subscriber[arrayList.size()];
				for ( i = 0; i < arrayList.size() ; i++ )
					subsArray[i] = (Subscriber)arrayList.get(i);
			}
		}catch ( Exception e )
		{
			if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 , -1,
						"SubscriptionManagerImpl.java",  
						"getAllSubscribers(int)" , "Exception=" + e.getMessage() ,  traceContext);
			}
			checkValue = -1;
		}finally
		{
			dbAccessService.releaseResultSet(rs);
			// A DbException from the nested getSubscriber calls is also reported under this
			// message.
			if ( checkValue == -1 ) throw new DbException( "Result Set Wrong method=getAllSubscribers(serviceID)" );
			return (subsArray);
		}
			
	}
	
	/**
	 * The method 'deleteSubscriber' deletes the specified subscriber
	 * object from persistent storage.
	 *
	 * @param subscriberID susbcriber identifier
	 * @param ctx transaction context to be used, or null
	 * @return <i>SUCCESS</i> if the subscriber is successfully removed,
	 *         <i>FAILED</i> otherwise.
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage
	 */
	public  int deleteSubscriber( int subscriberID , DbTransactionContext ctx  ) 
	throws ResourceNotAvailableException, DbException
	{
		Object[] objArray = new Object[1];
		objArray[0] = new Integer( subscriberID );
		int[] intArray = new int[1];
		intArray[0] = Types.INTEGER; 

		int retValue = 0;
		if ( ctx == null )
			retValue = dbAccessService.executeParamUpdate( "SUBSMGMT.4" ,objArray, intArray );
		else
			retValue = dbAccessService.executeParamUpdate( "SUBSMGMT.4" ,objArray, intArray , ctx );
		// 0 means exactly one row was deleted. No matching row, or more than one, gives -1.
		if ( retValue == 1 )
			return ( 0 );
		else
			return ( -1 );
		
	}
	/**
	 * The method 'deleteSubscriber' deletes the specified subscriber
	 * object from persistent storage.
	 *
	 * @param subscriberID susbcriber identifier
	 * @return <i>SUCCESS</i> if the subscriber is successfully removed,
	 *         <i>FAILED</i> otherwise.
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage
	 */
	public  int deleteSubscriber( int subscriberID ) 
	throws ResourceNotAvailableException, DbException
	{
		int retValue = this.deleteSubscriber( subscriberID ,null );
		return ( retValue );
	
	}

	/**
	 * The method 'deleteSubscriber' deletes the specified subscriber
	 * object from persistent storage.
	 *
	 * @param subscriber subscriber to be removed
	 * @param ctx transaction context to be used, or null
	 * @return <i>SUCCESS</i> if the subscriber is successfully removed,
	 *         <i>FAILED</i> otherwise.
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage
	 */
	public int deleteSubscriber( Subscriber subscriber , DbTransactionContext ctx ) 
	throws ResourceNotAvailableException, DbException
	{
		// A null subscriber returns -1 rather than throwing, unlike addSubscribedAddress.
		if ( subscriber == null )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
				traceService.trace(0, 0, 
						"SubscriptionManagerImpl.java", 
						"deleteSubscriber(Subscriber)" , "Subscriber passed is null" , traceContext);
			}
			return ( -1 );
		}	
		int retValue = this.deleteSubscriber( subscriber.getID() , ctx );
		subscriber = null;
		return ( retValue );
	}
			

	/**
	 * The method 'deleteSubscriber' deletes the specified subscriber
	 * object from persistent storage.
	 *
	 * @param subscriber subscriber to be removed
	 * @return <i>SUCCESS</i> if the subscriber is successfully removed,
	 *         <i>FAILED</i> otherwise.
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage
	 */
	public int deleteSubscriber( Subscriber subscriber ) 
	throws ResourceNotAvailableException, DbException
	{
		return deleteSubscriber( subscriber , null );
	}
	
	/**
	 * The method 'addSubscribedAddress' adds the specified address to
	 * this subscriber, for the specified service.
	 *
	 * @param subscriber subscriber
	 * @param addressName subscriber address name
	 * @param addressType subscriber address type
	 * @param serviceID service ID
	 * @param ctx transaction context to be used, or null
	 * @return <i>SUCCESS</i> if the address is successfully added,
	 *         <i>FAILED</i> otherwise.
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage
	 */
	public int addSubscribedAddress( Subscriber subscriber ,  String addressName , char addressType , int serviceID , DbTransactionContext ctx )  
	throws ResourceNotAvailableException, DbException
	{
		Object[] objArray = new Object[4];
		int[] intArray = new int[4];
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0 , 0 , 
					"SubscriptionManagerImpl.java", 
					"addSubscribedAddress", "Start of method  addSubscribedAddress(Subscriber,addressName,addressType)", traceContext);
		}
		if ( subscriber == null )
			throw new DbException ( "Subscriber passed is null");
		if ( addressName == null ) throw new DbException ( "Address passed is null");
		// Checks run in this order: null subscriber, null address, subscription to the service,
		// then no existing record of this address for the subscriber and service. Each failure
		// throws DbException rather than returning -1.
		int count = ( this.getCountOfSubscription( serviceID , subscriber.getID() ) );
		if (count <= 0) throw new DbException ("Subscription not found for the given Subscriber");
		count = this.getCountOfSingleAddress( addressName, subscriber.getID() , serviceID ); 
		
		if ( count > 0 )
			throw new DbException ( "Record Exists for the given Address" );

		objArray[0] = addressName;	
		// The one-character address type is bound as a CHAR string of length one.
		char[] charaddrType = new char[1];
		charaddrType[0] = addressType;		
		String stringaddrType = new String( charaddrType );
		objArray[1] = stringaddrType;
		objArray[2] = new Integer( subscriber.getID() );
		objArray[3] = new Integer(serviceID);
			
		intArray[0] = Types.VARCHAR;	
		intArray[1] = Types.CHAR;	
		intArray[2] = Types.INTEGER;
		intArray[3] = Types.INTEGER;
		int retValue = 0;

		if ( ctx == null )
			retValue = dbAccessService.executeParamUpdate( "SUBSMGMT.14" , objArray  , intArray );
		else
			retValue = dbAccessService.executeParamUpdate( "SUBSMGMT.14"  , objArray  , intArray , ctx );
		
		if ( retValue == 1 ) return ( 0 );
		else return ( -1 ) ;
	}

	/**
	 * The method 'addSubscribedAddress' adds the specified address to
	 * this subscriber, for the specified service.
	 *
	 * @param subscriber subscriber
	 * @param addressName subscriber address name
	 * @param addressType subscriber address type
	 * @param serviceID service ID
	 * @return <i>SUCCESS</i> if the address is successfully added,
	 *         <i>FAILED</i> otherwise.
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage
	 */
	public int addSubscribedAddress( Subscriber subscriber ,  String addressName , char addressType , int serviceID ) 
	throws ResourceNotAvailableException, DbException
	{
		return this.addSubscribedAddress( subscriber , addressName , addressType , serviceID , null);
	}

	/**
	 * Used only inside addSubscribedAddressRange, which has already checked the subscription and
	 * supplies the transaction. It throws instead of returning -1 so that a failure aborts the
	 * whole range.
	 */
	private void addSubscribedAddress( Subscriber subscriber ,  String addressName , char addressType , DbTransactionContext transContext , int serviceID )  
	throws ResourceNotAvailableException, DbException
	{
		Object[] objArray = new Object[4];
		int[] intArray = new int[4];
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java", 
					"addSubscribedAddress", "Start of method  addSubscribedAddress(Subscriber,addressName,addressType,DbTransactionContext)", traceContext);
		}
		objArray[0] = addressName;	
		char[] charaddrType = new char[1];
		charaddrType[0] = addressType;		
		String stringaddrType = new String( charaddrType );
		objArray[1] = stringaddrType;
		objArray[2] = new Integer( subscriber.getID() );
		objArray[3] = new Integer(serviceID);
			
		intArray[0] = Types.VARCHAR;	
		intArray[1] = Types.CHAR;	
		intArray[2] = Types.INTEGER;
		intArray[3] = Types.INTEGER;
		int retValue = dbAccessService.executeParamUpdate( "SUBSMGMT.14" , objArray  , intArray , transContext );
		if ( retValue != 1 )
			throw new DbException ( "Could not insert" );
	}


	/**
	 * The method 'addSubscribedAddressRange' adds a set of addresses
	 * to a subscriber, for the specified service, starting from
	 * a <i>startingAddress</i> to an <i>endAddress</i>
	 * @param subscriber susbcriber object to which the range is to be added
	 * @param startingAddressName starting address
	 * @param endAddressName ending address
	 * @param addressType type of the address
	 * @param serviceID service id
	 * @param ctx transaction context to be used, or null
	 * @return number of addresses added, or <i>FAILED</i> if the
	 *         end address is lower than the starting address.
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage or to add any address in the range
	 */
	public int addSubscribedAddressRange( Subscriber subscriber , String startingAddressName , String endAddressName, char addressType, int serviceID , DbTransactionContext ctx ) 
	throws ResourceNotAvailableException, DbException
	{
		int checkValue = 0;
		// Both names must parse as long values because the range is built numerically.
		Long startingLong = Long.valueOf( startingAddressName );
		Long endLong = Long.valueOf( endAddressName );
		if ( subscriber == null ) throw new DbException( "Subscriber passed is null" );
		if ( startingAddressName == null ) throw new DbException( "Starting Address passed is null" );
		if ( endAddressName == null ) throw new DbException( "End Address passed is null" );
		long differenceAddress = endLong - startingLong ;
		if ( differenceAddress < 0 ) return ( -1 );

		int count = ( this.getCountOfSubscription( serviceID, subscriber.getID() ) );
		if ( count <= 0 ) throw new DbException( "Subscription not found for the given Subscriber" );
		// Transaction ownership: when ctx is null this method starts, commits or rolls back, and
		// stops its own transaction. When ctx is given, the caller owns it, and this method never
		// commits, rolls back or stops it, even on failure.
		DbTransactionContext transContext = null;
		if ( ctx != null )
			transContext = ctx;
		else
			transContext = dbAccessService.startTransaction();

		// The range is inclusive, so differenceAddress + 1 addresses are inserted. "5000" to
		// "5003" gives a difference of 3, runs four inserts and returns 4.
		for ( long i = 0; i <  differenceAddress + 1 ; i++ )
		{
			String addrName = Long.toString( startingLong.longValue() + i );
			try
			{
				// The argument order (transContext before serviceID) selects the private overload.
				// That overload inserts directly without the subscription and duplicate checks
				// made by the public addSubscribedAddress, and it throws unless exactly one row is
				// inserted. The subscription check is done once before the loop; no per-address
				// duplicate check is made here.
				this.addSubscribedAddress( subscriber , addrName , addressType , transContext , serviceID );
				checkValue = 0;
			}catch ( Exception e )
			{
				if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
					e.printStackTrace();
					traceService.trace( 5 , -1 , 
							"SubscriptionManagerImpl.java" , 
							"addSubscribedAddressRange" , "Exception=" + e.getMessage() , traceContext);
				}
				checkValue = -1;
			}finally
			{
				// One failed address aborts the whole range. With its own transaction the rollback
				// also undoes the addresses already inserted in this call. With a caller's context
				// those inserts stay pending in that context.
				if ( checkValue == -1 )
				{
					if ( ctx == null )
					{
						dbAccessService.rollbackTransaction( transContext );
						dbAccessService.stopTransaction( transContext );
					}	
					throw new DbException( "Could not insert method =addSubscribedAddressRange" );
				}
			}
		}
		if ( ctx == null )
		{
			dbAccessService.commitTransaction( transContext );
			dbAccessService.stopTransaction( transContext );
		}
		return ( ((int)differenceAddress) + 1 );
	}


	/**
	 * The method 'addSubscribedAddressRange' adds a set of addresses
	 * to a subscriber, for the specified service, starting from
	 * a <i>startingAddress</i> to an <i>endAddress</i>
	 * @param subscriber susbcriber object to which the range is to be added
	 * @param startingAddressName starting address
	 * @param endAddressName ending address
	 * @param addressType type of the address
	 * @param serviceID service id
	 * @return number of addresses added, or <i>FAILED</i> if the
	 *         end address is lower than the starting address.
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage or to add any address in the range
	 */
	public int addSubscribedAddressRange( Subscriber subscriber , String startingAddressName , String endAddressName, char addressType, int serviceID ) 
	throws ResourceNotAvailableException, DbException
	{
		return this.addSubscribedAddressRange( subscriber , startingAddressName , endAddressName , addressType , serviceID, null );
	}
	
	/**
	 * The method 'removeSubscribedAddress' removes the specified subscriber address.
	 *
	 * @param subscriber susbcriber object
	 * @param addressName address name
	 * @param serviceID service id
	 * @param ctx transaction context to be used, or null
	 * @return number of removed records, or <i>FAILED</i> if nothing was removed
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage
	 */
	public int removeSubscribedAddress( Subscriber subscriber, String addressName , int serviceID , DbTransactionContext ctx ) 
	throws ResourceNotAvailableException, DbException
	{
		// Null input returns -1 here rather than throwing. The same -1 is returned when no row
		// matches.
		if ( subscriber == null )
		{	
			if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
				traceService.trace(0, 0 , 
						"SubscriptionManagerImpl.java", 
						"removeSubscribedAddress", "Subscriber passed null", traceContext);
			}
			return ( -1 );
		}
		if ( addressName == null ) 
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
				traceService.trace(0 , 0 , 
						"SubscriptionManagerImpl.java", 
						"removeSubscribedAddress" , "Address null", traceContext);
			}
			return ( -1 );
		}
		Object[] objArray = new Object[3];
		objArray[0] = addressName;	
		objArray[1] = new Integer( subscriber.getID() );
		objArray[2] = new Integer(serviceID);
			
		int[] intArray = new int[3];
		intArray[0] = Types.VARCHAR;	
		intArray[1] = Types.INTEGER;
		intArray[2] = Types.INTEGER;
		int retValue = 0;

		if ( ctx == null )
			retValue = dbAccessService.executeParamUpdate( "SUBSMGMT.19" , objArray  , intArray );
		else
			retValue = dbAccessService.executeParamUpdate( "SUBSMGMT.19" , objArray  , intArray , ctx );
	
		// Returns the number of rows deleted, which can exceed 1 if the address is stored more
		// than once for this subscriber and service.
		if ( retValue > 0 ) 
			return ( retValue );

		else return ( -1 );
	}

	/**
	 * The method 'removeSubscribedAddress' removes the specified subscriber address.
	 *
	 * @param subscriber susbcriber object
	 * @param addressName address name
	 * @param serviceID service id
	 * @return number of removed records, or <i>FAILED</i> if nothing was removed
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		   to access persistent storage
	 */
	public int removeSubscribedAddress ( Subscriber subscriber, String addressName , int serviceID ) 
	throws ResourceNotAvailableException, DbException
	{
		return ( this.removeSubscribedAddress( subscriber , addressName , serviceID , null ) );
	}
	
	/**
	 * The method 'removeSubscribedAddressRange' removes a set of addresses
	 * from a subscriber, for the specified service, starting from
	 * a <i>startingAddress</i> to an <i>endAddress</i>
	 * @param subscriber susbcriber object from which the range is to be removed
	 * @param startingAddressName starting address
	 * @param endAddressName ending address
	 * @param serviceID service id
	 * @param ctx transaction context to be used, or null
	 * @return number of removed addresses, <i>FAILED</i> if nothing was removed,
	 *         -2 if the end address is lower than the starting address.
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public int removeSubscribedAddressRange ( Subscriber subscriber , String startingAddressName , String endAddressName, int serviceID , DbTransactionContext ctx ) 
	throws ResourceNotAvailableException, DbException
	{
	
		if ( subscriber == null ) 
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
				traceService.trace(0, 0 , 
						"SubscriptionManagerImpl.java" , 
						"removeSubscribedAddressRange" , "Subscriber passed null", traceContext);
			}
			return ( -1 );
		}
		if ( startingAddressName == null )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
				traceService.trace(0 , 0 , 
						"SubscriptionManagerImpl.java", 
						"removeSubscribedAddressRange" , "Starting address null", traceContext);
			}
			return ( -1 );
		}
		if ( endAddressName == null ) 
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
				traceService.trace(0 , 0 , 
						"SubscriptionManagerImpl.java", 
						"removeSubscribedAddressRange" , "End address null", traceContext);
			}
			return ( -1 );
		}
		// Address names are parsed as long values and rebuilt from those numbers, so leading zeros
		// are not kept. "00120" to "00122" matches '120','121','122'.
		Long startingLong = Long.valueOf( startingAddressName );
		Long endLong = Long.valueOf( endAddressName );
		long differenceAddress = endLong - startingLong ;
		// -2 is kept apart from -1 so callers can tell a reversed range from null input or from
		// nothing deleted. When start equals end the difference is 0 and exactly one address is
		// targeted.
		if ( differenceAddress < 0 ) return ( -2 );

		long endValue = endLong.longValue();
		long longStart = startingLong.longValue();
		String concatAddr = "";
		// Builds the quoted value list for the IN clause, one entry per address from start to end
		// inclusive. After every 1000th value the current list is closed and a new one is opened
		// with ") OR ADDRESS_NAME IN (", so no single IN list holds more than the 1000 values
		// Oracle accepts. For "100" to "102" the text is '100','101','102'. For 2500 addresses it
		// becomes three IN lists of 1000, 1000 and 500 values.
		for ( int  j = 0; j <=  differenceAddress ; j++ )
		{
			long num = longStart + j;
			if ( j != differenceAddress ) 
				concatAddr = concatAddr + "'" + num + "'" + ( ( j + 1 ) % 1000 == 0 ? ") OR ADDRESS_NAME IN (" : "," );
			else
				concatAddr = concatAddr + "'" + num + "'" ;
		}
		// The closing "))" ends the last IN list and the parenthesised OR group opened here. Each
		// earlier list is closed by the leading ")" of the separator added in the loop. This
		// inline statement passes the service ID through VersionTranslator.getActualServiceID, as
		// the other inline SQL in this class does. The named SUBSMGMT statements receive serviceID
		// unchanged.
		String deleteString = "DELETE FROM ADDRESS WHERE SUBSCRIBER_ID=" + subscriber.getID() + " AND SERVICE_ID=" + VersionTranslator.getActualServiceID(serviceID) + " AND (ADDRESS_NAME IN (" + concatAddr + "))";
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace( 0 , 0 , 
					"SubscriptionManagerImpl.java", 
					"addSubscribedAddressRange", "DELETE STRING   =" + deleteString, traceContext);
		}
		int retValue = 0;
		if ( ctx == null )
			retValue = dbAccessService.executeUpdate( deleteString );
		else
			retValue = dbAccessService.executeUpdate( deleteString , ctx);

		if ( retValue > 0 )
			return ( retValue );
		else
			return ( -1 );
				
	}

	/**
	 * The method 'removeSubscribedAddressRange' removes a set of addresses
	 * from a subscriber, for the specified service, starting from
	 * a <i>startingAddress</i> to an <i>endAddress</i>
	 *
	 * @param subscriber susbcriber object from which the range is to be removed
	 * @param startingAddressName starting address
	 * @param endAddressName end address
	 * @param serviceID service id
	 * @return number of removed addresses, <i>FAILED</i> if nothing was removed,
	 *         -2 if the end address is lower than the starting address.
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public int removeSubscribedAddressRange ( Subscriber subscriber , String startingAddressName , String endAddressName, int serviceID ) 
	throws ResourceNotAvailableException, DbException
	{
		return ( this.removeSubscribedAddressRange( subscriber , startingAddressName , endAddressName, serviceID , null ) );
	}
	

	/**
	 * The method 'createSubscriber' creates a new subscriber.
	 *
	 * @param subId identifier of the new subscriber
	 * @param subscriberName name of the subscriber
	 * @param serviceProviderId service provider id
	 * @param ctx transaction context to be used, or null
	 * @return newly created subscriber, or null if it could not be inserted
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public Subscriber createSubscriber( int subId , String subscriberName  , int serviceProviderId  , DbTransactionContext ctx ) 
	throws ResourceNotAvailableException, DbException
	{
		int newSubscriberID = subId;
		Object[] objArray = new Object[3];
		objArray[0] = subscriberName;
		objArray[1] = new Integer( newSubscriberID ); 	
		objArray[2] = new Integer( serviceProviderId); 	
		
		int[] intArray = new int[3];
		intArray[0] = Types.VARCHAR; 
		intArray[1] = Types.INTEGER; 
		intArray[2] = Types.INTEGER; 
		int retValue = 0;
		if ( ctx == null )
			retValue = dbAccessService.executeParamUpdate( "SUBSMGMT.11" , objArray  , intArray );
		else
			retValue = dbAccessService.executeParamUpdate( "SUBSMGMT.11" , objArray  , intArray , ctx );
		
		// Returns null rather than throwing when the insert does not affect exactly one row.
		if ( retValue == 1 )
		{
			Subscriber subscriber = new Subscriber(newSubscriberID, subscriberName , serviceProviderId );
			return ( subscriber );
		}
		else return ( null );
		
	}

	/**
	 * The method 'createSubscriber' creates a new subscriber.
	 *
	 * @param subscriberName name of the subscriber
	 * @return newly created subscriber
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public Subscriber createSubscriber( String subscriberName  ) 
	throws ResourceNotAvailableException, DbException
	{
		// -1 is passed as the service provider ID when none is given.
		return ( this.createSubscriber( subscriberName , -1 ) );
	}

	/**
	 * The method 'createSubscriber' creates a new subscriber.
	 *
	 * @param subscriberName name of the subscriber
	 * @param serviceProviderId service provider id
	 * @return newly created subscriber
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public Subscriber createSubscriber( String subscriberName  , int serviceProviderId) 
	throws ResourceNotAvailableException, DbException
	{
		// The ID is drawn from PK_SEQ before the insert. A sequence value is not returned when the
		// insert fails, so IDs can have gaps.
		int subId = this.getNextId();
		
		return ( this.createSubscriber(subId, subscriberName , serviceProviderId , null) );
	}


	/**
	 * The method 'getAddresses' returns all addresses owned by
	 * the specified subscriber.
	 *
	 * @param subscriber subscriber object
	 * @param serviceID service id
	 * @return array of address objects
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public Address[] getAddresses( Subscriber subscriber , int serviceID) 
	throws ResourceNotAvailableException, DbException
	{
	    	Address[] addressArray	= null;
		String addressName = null;
		char addressType = '\0';
		int checkValue = 0;
		if ( subscriber == null ) throw new DbException( "Subscriber Passed is null" );

		Object[] objArray = new Object[2];
		objArray[0] = new Integer(subscriber.getID() );	
		objArray[1] = new Integer(serviceID);	
			
		int[] intArray = new int[2];
		intArray[0] = Types.INTEGER;	
		intArray[1] = Types.INTEGER;	

		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0 , 0 , 
					"SubscriptionManagerImpl.java" , 
					"getAddresses" , "Starting of getAddresses(Subscriber)", traceContext);
		}
		ResultSet rs = null;

		ArrayList arrayList = new ArrayList();
		try
		{
			rs = dbAccessService.executeParamQuery( "SUBSMGMT.13" , objArray  , intArray );

			while ( rs.next() )
			{
				Address loopAddress = null;
				addressName = rs.getString( "ADDRESS_NAME" );
				String addressTypeArr = rs.getString( "ADDRESS_TYPE" );
				// Only the first character of ADDRESS_TYPE is used. An empty or null value throws
				// inside the loop and the whole call ends in DbException.
				addressType = addressTypeArr.toCharArray()[0];
				loopAddress = new Address( addressName, addressType );
				arrayList.add( loopAddress );
			}
			if ( arrayList.size() > 0 )
			{
				addressArray = new Address[arrayList.size()];
				for ( int i = 0; i < arrayList.size(); i++ )
				{
					addressArray[i] = (Address)arrayList.get(i);
				}
			}	
               	}catch ( Exception e )
                	{
				if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
					e.printStackTrace();
					traceService.trace( 5 , -1 , 
							"SubscriptionManagerImpl.java" , 
							"getAddresses" , "Exception=" + e.getMessage()  , traceContext);
				}
				checkValue = -1;
                	}finally
                	{
				dbAccessService.releaseResultSet(rs);
				if ( checkValue == -1 ) throw new DbException( "Result Set Wrong method=getAddresse(Subscriber)" );
				// Null, not an empty array, is returned when the subscriber has no addresses for
				// the service.
				return ( addressArray );	
                	}

	}
	/**
	 * The method 'getServices' returns all services to which the 
	 * subscriber has subscribed.
	 *
	 * @param subscriberID subscriber id
	 * @return array of services
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public  int[] getServices( int subscriberID ) 
	throws ResourceNotAvailableException, DbException
	{
		int[] serviceIDArray = null;
		int checkValue = 0;
		
		Object[] objArray = new Object[1];
		objArray[0] = new Integer( subscriberID );

		int[] intArray = new int[1];
		intArray[0] = Types.INTEGER;

		ResultSet rs = null;
		ArrayList arrayList = new ArrayList();
		try
		{

			rs = dbAccessService.executeParamQuery( "SUBSMGMT.8" , objArray , intArray );
			while ( rs.next() ) 
			{
				Integer loopInteger = null;
				int serviceID = rs.getInt( "SERVICE_ID" );
				loopInteger = new Integer( serviceID );
				arrayList.add( loopInteger );
			}
			// Null, not an empty array, is returned when nothing is found. The same holds for
			// getServices(String).
			if ( arrayList.size() > 0 )
			{
				serviceIDArray = new int[arrayList.size()];	
				for ( int i = 0; i < arrayList.size(); i++ )
				{
					serviceIDArray[i] = ((Integer)arrayList.get(i)).intValue();
				}
			}
               	}catch ( Exception e )
                	{
				if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
					e.printStackTrace();
					traceService.trace( 5 , -1 , 
							"SubscriptionManagerImpl.java" , 
							"getServices(int)" , "Exception=" + e.getMessage() , traceContext);
				}
				checkValue = -1;
                	}finally
                	{
				dbAccessService.releaseResultSet(rs);
				if ( checkValue == -1 ) throw new DbException( "Result Set Wrong method=getServices(Subscriber) " );
				return ( serviceIDArray );
                	}
	}
	
	/**
	 * The method 'getServices' returns all services to which the 
	 * subscriber has subscribed. 
	 *
	 * @param addressName the subscriber address
	 * @return array of services
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public  int[] getServices( String addressName ) 
	throws ResourceNotAvailableException, DbException
	{
		int[] serviceIDArray = null;
		int checkValue = 0;
		
		Object[] objArray = new Object[1];
		objArray[0] = addressName ;

		int[] intArray = new int[1];
		intArray[0] = Types.VARCHAR;

		// A null address throws DbException, whereas getServices(int) has no such input.
		if ( addressName == null )
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				traceService.trace(5 , -1 , 
						"SubscriptionManagerImpl.java" , 
						"getServices(String)" , "Address passed is null" , traceContext);
			}
			throw new DbException( "Address name passed is null" );
		}

		ResultSet rs = null;
		ArrayList arrayList = new ArrayList();
		try
		{

			rs = dbAccessService.executeParamQuery( "SUBSMGMT.20" , objArray , intArray );
			while ( rs.next() ) 
			{
				Integer loopInteger = null;
				int serviceID = rs.getInt( "SERVICE_ID" );
				loopInteger = new Integer( serviceID );
				arrayList.add( loopInteger );
			}
			if ( arrayList.size() > 0 )
			{
				serviceIDArray = new int[arrayList.size()];	
				for ( int i = 0; i < arrayList.size(); i++ )
				{
					serviceIDArray[i] = ((Integer)arrayList.get(i)).intValue();
				}
			}
               	}catch ( Exception e )
                	{
				if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
					e.printStackTrace();
					traceService.trace( 5 , -1 ,
							"SubscriptionManagerImpl.java" , 
							"getServices(int)" , "Exception=" + e.getMessage()  , traceContext);
				}
				checkValue = -1;
                	}finally
                	{
				dbAccessService.releaseResultSet(rs);
				if ( checkValue == -1 ) throw new DbException( "Result Set Wrong method=getServices(Subscriber) " );
				return ( serviceIDArray );
                	}
	}

	/**
	 * The method 'getServices' returns all services to which the 
	 * subscriber has subscribed.
	 *
	 * @param subscriber subscriber object
	 * @return array of services
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public int[] getServices( Subscriber subscriber ) 
	throws ResourceNotAvailableException, DbException
	{
		if ( subscriber == null ) 
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				traceService.trace(5 , -1 , 
						"SubscriptionManagerImpl.java", 
						"getServices(Subscriber)" , "Subscriber null", traceContext);
			}
			throw new DbException( "Subscriber passed is null" );
		}
		// A null subscriber throws DbException before the lookup by ID.
		int[] serviceArr =  this.getServices( subscriber.getID() );
		return ( serviceArr );
	}

	/**
	 * The method 'getSubscriberProfile' retrieves the subscriber 
	 * profile for the specified subscriber for different services. 
	 * The <i>SubscriberProfile</i> object contains data associated 
	 * with the subscriber for that particular service. If the 
	 * subscriber has not subscribed to the given service, an 
	 * <i>UnrecognizedSubscriberException</i> is thrown.
	 * <br><br>
	 * Once the profile is retrieved, Applications can cache the 
	 * profile information instead of retrieving from the database 
	 * everytime. 
	 *
	 * @param subscriber subscriber object
	 * @param serviceID service id
	 * @return subscriber profile object
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 * @throws UnrecognisedServiceException if the service id is invalid
	 * @throws UnrecognizedSubscriberException if the subscriber
	 *		  is not recognized
	 */
	public SubscriberProfile getSubscriberProfile( Subscriber subscriber , int serviceID )
                throws ResourceNotAvailableException , DbException , 
                        UnrecognizedSubscriberException , UnrecognisedServiceException
	{
		if ( subscriber == null )
		{
			throw new UnrecognizedSubscriberException( "Subscriber passed is null" );
		}
		// The subscriber is looked up again by ID only. The profile is still built from the
		// caller's object, not from subscriber2.
		Subscriber subscriber2 = this.getSubscriber( subscriber.getID() );
		if ( subscriber2 == null ) throw new UnrecognizedSubscriberException( "Subscriber Not found" );
		int count = ( this.getCountOfSubscription( serviceID, subscriber.getID() ) );
		if ( count <= 0 ) throw new UnrecognizedSubscriberException( "Subscription not found for the given Subscriber" );
		
	
		// Each endTimer key must match its startTimer key character for character, including the
		// trailing ") " on the restore timer, or the timings are not paired.
		PerfAnalysis.getInstance().startTimer("getSubscriberProfile(subscriber).createSubscriberProfile");
		SubscriberProfile subscriberProfile = subsProfileFactory.createSubscriberProfile(subscriber,serviceID);
		PerfAnalysis.getInstance().endTimer("getSubscriberProfile(subscriber).createSubscriberProfile");

		// A null profile from the factory is returned as null without restore().
		if ( subscriberProfile != null )
		{
			PerfAnalysis.getInstance().startTimer("getSubscriberProfile(subscriber).restore() ");
			subscriberProfile.restore();
			PerfAnalysis.getInstance().endTimer("getSubscriberProfile(subscriber).restore() ");
		}
		return ( subscriberProfile );
	}
	
	/**
	 * The method 'getSubscriberProfile' returns subscriber 
	 * profile for the specified subscriber identified using the
	 * specified address name. 
	 *
	 * @param addressName address name
	 * @param serviceID service id
	 * @return subscriber profile
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 * @throws UnrecognisedServiceException if the service id is invalid
	 * @throws UnrecognizedSubscriberException if the subscriber
	 *		  is not recognized
	 */
	public SubscriberProfile getSubscriberProfile( String addressName , int serviceID ) 
                throws ResourceNotAvailableException , DbException , 
                        UnrecognizedSubscriberException, 
                        UnrecognisedServiceException 
	{
		SubscriberProfile subscriberProfile = null;
		if ( addressName == null )
		{
			throw new DbException( "Address Name null" );
		}
		PerfAnalysis.getInstance().startTimer("getSubscriberProfile(address).getSubscriber)");
		// The address is wrapped in a one-element array to reuse the four-slot address lookup.
		// DbException from that lookup propagates unchanged; only a missing subscriber becomes
		// UnrecognizedSubscriberException.
		Subscriber subscriber = this.getSubscriber( new String[] { addressName } , serviceID );
		PerfAnalysis.getInstance().endTimer("getSubscriberProfile(address).getSubscriber)");
		
		if ( subscriber != null )
		{
			PerfAnalysis.getInstance().startTimer("getSubscriberProfile(address).getSubscriberProfile(subscriber))");
			subscriberProfile = this.getSubscriberProfile( subscriber , serviceID );
			PerfAnalysis.getInstance().endTimer("getSubscriberProfile(address).getSubscriberProfile(subscriber))");
			return ( subscriberProfile );
		}else
		{
			throw new UnrecognizedSubscriberException( "Subscriber not found for the given Address Name" );
		}
	}
	
        private static final String PERF_SUBSCRIBER_SWITCH = "PERF_SUBSCRIBER_SWITCH";
        // -1: not read yet, 0: disabled, 1: enabled
        private static int perf_subscriber_switch_val  = -1;
        private static final String ENABLED_STR = "enabled";
        
        private static final String PERF_SERVICE_ID = "PERF_SERVICE_ID";
        private static int perf_service_id_val  = 0;
        
        private static final String PERF_SUBSCRIBER_ID = "PERF_SUBSCRIBER_ID";
        private static int perf_subscriber_id_val  = 0;

        private static final String PERF_SUBSCRIBER_NAME = "PERF_SUBSCRIBER_NAME";
        private static String perf_subscriber_name_val  = "";
        
	public SubscriberProfile getSubscriberProfile( String [] addressNameArr , int [] partialTrigModeArr, int serviceID ) 
                throws ResourceNotAvailableException , DbException , 
                        UnrecognizedSubscriberException, 
                        UnrecognisedServiceException 
	{
            SubscriberProfile subscriberProfile = null;
            String profileData = null;
            
            // The PERF_SUBSCRIBER_SWITCH settings are read lazily on the first call.
            // updateStaticPerfParams always leaves the switch at 0 or 1, so the configuration is
            // read only once for the life of the class.
            if(-1 == perf_subscriber_switch_val){
                updateStaticPerfParams();
            }
            
            // When the switch is on, the profile is built from the configured subscriber ID and
            // name without any database lookup of the addresses. Any exception on this path,
            // including a service ID mismatch, is traced and the call falls through to the stored
            // procedure lookup below.
            if(1 == perf_subscriber_switch_val){
                try{
                    traceService.trace( 0, 0 , 
                                        "SubscriptionManagerImpl.java", 
                                        "getSubscriberProfile(String [], String [], int)", 
                                        "Creating Subscriber from PERF_SUBSCRIBER_SWITCH params."
                                        , traceContext);
                    // The configured PERF_SERVICE_ID is compared with the translated service ID,
                    // so it must hold the value returned by VersionTranslator.getActualServiceID,
                    // not the ID passed in.
                    if(VersionTranslator.getActualServiceID(serviceID) != perf_service_id_val){
                        traceService.trace( 0, 0 , 
                                            "SubscriptionManagerImpl.java", 
                                            "getSubscriberProfile(String [], String [], int)", 
                                            "Srv ID = " + VersionTranslator.getActualServiceID(serviceID) + ", PERF Srv ID = " + perf_service_id_val
                                            , traceContext);
                        throw new Exception("Either their are multiple services deployed or the serviceId configured in Properties file is wrong!");
                    }
                    Subscriber subscriber = new Subscriber(perf_subscriber_id_val, perf_subscriber_name_val);
                    // Neither this path nor the one below calls restore() on the profile, unlike
                    // getSubscriberProfile(Subscriber, int).
                    subscriberProfile = this.subsProfileFactory.createSubscriberProfile(subscriber, serviceID);
                    return ( subscriberProfile );
                }catch(Exception ex){
                    traceService.trace( 5 , 0 , 
                                        "SubscriptionManagerImpl.java", 
                                        "getSubscriberProfile(String [], int)" , ex.getMessage() , traceContext);
                    ex.printStackTrace();
                }
            }
            
            // A non-null result carries the Subscriber at index 1. A null result makes this method
            // return null rather than throw, unlike getSubscriberProfile(String, int), which
            // throws UnrecognizedSubscriberException.
            Object [] retVal = dbAccessService.callGetSubsProfile(addressNameArr, partialTrigModeArr, serviceID);
             
            if(null != retVal){
                subscriberProfile = this.subsProfileFactory.createSubscriberProfile((Subscriber)retVal[1], serviceID);
                return ( subscriberProfile );
            }

            return null;
	}

        private void updateStaticPerfParams(){
            try{
                traceService.trace( 0, 0 , 
                        "SubscriptionManagerImpl.java", 
                        "getSubscriberProfile(String [], int)", 
                        "Going to update static PERF_SUBSCRIBER_SWITCH params."
                                            , traceContext);
                ConfigRepository cfgRep = BaseContext.getConfigRepository();
                String switchStr = cfgRep.getValue(PERF_SUBSCRIBER_SWITCH);
                // The switch value is trimmed and compared without regard to case, so " Enabled "
                // turns it on. Any other value turns it off. A missing value fails on trim() and
                // is handled by the catch, which also turns it off.
                if(0 == ENABLED_STR.compareToIgnoreCase(switchStr.trim())){
                    // The switch is set to 1 before the three values are read. A missing or
                    // non-numeric value throws into the catch, which resets the switch to 0, so
                    // the switch is never left on after a failed read.
                    perf_subscriber_switch_val = 1;
                    perf_service_id_val = Integer.parseInt(cfgRep.getValue(PERF_SERVICE_ID).trim());
                    perf_subscriber_id_val = Integer.parseInt(cfgRep.getValue(PERF_SUBSCRIBER_ID).trim());
                    perf_subscriber_name_val = (cfgRep.getValue(PERF_SUBSCRIBER_NAME)).trim();
                } else{
                    perf_subscriber_switch_val = 0;
                }
            } catch(Exception ex){
                traceService.trace( 5 , 0 , 
                                    "SubscriptionManagerImpl.java", 
                                    "getSubscriberProfile(String [], int)" , ex.getMessage() , traceContext);
                ex.printStackTrace();
                traceService.trace( 5 , 0 , 
                        "SubscriptionManagerImpl.java", 
                        "getSubscriberProfile(String [], int)" , 
                        "PERF_SUBSCRIBER_SWITCH params in properties file shall be ignored.!" 
                        , traceContext);
                perf_subscriber_switch_val = 0;
            }
            StringBuffer mesg1 = new StringBuffer("perf_subscriber_switch_val= ");
            mesg1.append(perf_subscriber_switch_val);
            StringBuffer mesg2 = new StringBuffer("perf_service_id_val= ");
            mesg2.append(perf_service_id_val);
            StringBuffer mesg3 = new StringBuffer("perf_subscriber_id_val= ");
            mesg3.append(perf_subscriber_id_val);
            StringBuffer mesg4 = new StringBuffer("perf_subscriber_name_val= ");
            mesg4.append(perf_subscriber_name_val);
            traceService.trace( 0, 0 , 
                    "SubscriptionManagerImpl.java", 
                    "getSubscriberProfile(String [], int)", 
                    mesg1.append(mesg2).append(mesg3).append(mesg4).toString()
                    , traceContext);
        }

	private Subscriber getSubscriber( String [] addrNameArr , int serviceID ) 
                throws ResourceNotAvailableException , DbException
	{
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java", 
					"getSubscriber(String [])" , "-----Inside getSubscriber(String [])---", traceContext);
		}
		// Matches the four address slots bound to SUBSMGMT.18. The parameter arrays below are
		// sized MAX_ADDRESSES + 1 to hold the service ID as well.
		int MAX_ADDRESSES = 4;
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			String traceMsg = "Address Array Length=" + addrNameArr.length + "Max Addresses" + MAX_ADDRESSES;
			traceService.trace(0 , 0 , 
					"SubscriptionManagerImpl.java", 
					"getSubscriber(String [])" , traceMsg, traceContext);
		}
		String msg = "";
		for ( int i = 0; i < addrNameArr.length; i++ )
		{
			msg = msg + "Address[" + i + "]= " + addrNameArr[i] + "\n";
		}
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java",
					"getSubscriber(String [])" , msg, traceContext);
		}
                ResultSet rs = null;
		// At most four addresses are looked up in one query. A longer array skips the try block
		// entirely and ends in the "Array Length exceeds" DbException below. A shorter one still
		// binds all four address slots, so SUBSMGMT.18 always gets five parameters.
		if ( addrNameArr.length <= MAX_ADDRESSES )
		{
			try
			{
					// unused address slots are bound as empty strings
					Object[] objArray = new Object[MAX_ADDRESSES + 1 ];
					int[] intArray = new int[ MAX_ADDRESSES +  1 ];
					for ( int i = 0; i < MAX_ADDRESSES; i++ )
					{
						objArray[i] = new String("");
						intArray[i] = Types.VARCHAR;
					}
					// A null entry is skipped, so its slot keeps the empty string set above.
					// Entries keep their array positions: { null, "123" } binds "" to slot 0 and
					// "123" to slot 1.
					for ( int i = 0 ; i < addrNameArr.length; i++ )
					{
						if ( addrNameArr[i] == null )
							continue;
						else
							objArray[i] = addrNameArr[i];
					}
					// The service ID is always the last parameter, at index MAX_ADDRESSES (4),
					// whatever the number of addresses passed. It is bound as given, not passed
					// through VersionTranslator.
					objArray[MAX_ADDRESSES] = new Integer(serviceID);
					intArray[MAX_ADDRESSES] = Types.INTEGER;

					PerfAnalysis.getInstance().startTimer("getSubscriber(String[]) executeQuery");
					rs = dbAccessService.executeParamQuery( "SUBSMGMT.18", objArray , intArray );
					PerfAnalysis.getInstance().endTimer("getSubscriber(String[]) executeQuery");
					if ( rs.next() )
					{
						int subsID = rs.getInt( "SUBSID" );
						String subscriberName = rs.getString( "SUBSCRIBER_NAME" );
						int spId = rs.getInt( "SERVICEPROVIDER_ID" );
						Subscriber subscriber = new Subscriber( subsID , subscriberName, spId );
						return ( subscriber );
					}else
					{
						return ( null );
					}
			}catch (ResourceNotAvailableException e ) {
				if ( TraceServiceImpl.getCurrentLevel() <= 5 ) {
					e.printStackTrace();
					traceService.trace( 5 ,-1 , 
							"SubscriptionManagerImpl.java",
							"getSubscriber(String []" , "Exception=" + e.getMessage(), traceContext);
				}
				throw e;
			}catch ( Exception e )				
			{
				if ( TraceServiceImpl.getCurrentLevel() <= 5 ) {
					e.printStackTrace();
					traceService.trace( 5 ,-1 , 
							"SubscriptionManagerImpl.java",
							"getSubscriber(String []" , "Exception=" + e.getMessage(), traceContext);
				}
				throw ( new DbException ( "Subscriber not found for the given addresses" ) );
			}finally
			{
				dbAccessService.releaseResultSet(rs);
			}
		}
		throw new DbException( "Array Length exceeds the maximum array length" );
	}

	/**
	 * The method 'getSubscriber' returns the subscriber object for
	 * the given address name.
	 *
	 * @param addressName address name
	 * @return susbcriber corresponding to the specified address
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	private Subscriber getSubscriber ( String addressName ) 
	throws ResourceNotAvailableException , DbException
	{
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java", 
					"getSubscriber(String)" , "-------Inside getSubscriber(String)----------", traceContext);
		}

		// Same quote doubling as getCountOfSingleAddress. The subscriber ID is selected under the
		// alias SUBSID, which the reading code below depends on. This query does not filter by
		// service, so with several matching rows only the first row returned is used.
		String queryString = "select subscriber.subscriber_id SUBSID,subscriber_name,serviceprovider_id from subscriber,address where subscriber.SUBSCRIBER_ID=address.SUBSCRIBER_ID and ADDRESS_NAME='" + ( addressName == null ? null : addressName.replace( "'", "''" ) ) + "'";

		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
        	String traceMsg = "The queryString is=  " +  queryString;
        	traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java",
					"getSubscriber(String)" , traceMsg , traceContext);
		} 
	
		ResultSet rs = null;
		try
		{
			rs = dbAccessService.executeQuery( queryString );
			if ( rs.next() )
			{
				int subsID = rs.getInt( "SUBSID" );
				String subscriberName = rs.getString( "SUBSCRIBER_NAME" );
                int spId = rs.getInt( "SERVICEPROVIDER_ID" );
				Subscriber subscriber = new Subscriber( subsID , subscriberName, spId);
				return ( subscriber );
			}else
			{
				return ( null );
			}
		}catch (ResourceNotAvailableException e ) {
			if ( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 ,-1 , 
						"SubscriptionManagerImpl.java",
						"getSubscriber(String)" , "Exception=" + e.getMessage() , traceContext);
			}
			throw e;
		}catch ( Exception e )				
		{
			if ( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 ,-1 , 
						"SubscriptionManagerImpl.java" , 
						"getSubscriber(String)" , "Exception=" + e.getMessage() , traceContext);
			}
			throw ( new DbException ( "Subscriber not found for the given Address Name" ) );
		}
		finally {
			// rs stays null when executeQuery throws, so release is attempted only for a result
			// set that was obtained.
			if ( rs != null ) dbAccessService.releaseResultSet(rs);
		}
	}

	/**
	 * The method 'subscribe' adds a new service to the subscriber.
	 *
	 * @param subscriberProfile subscriber profile object 
	 * @param ctx transaction context to be used, or null
	 * @return <i>SUCCESS</i> if the subscriber subscribes successfully,
	 *         <i>FAILED</i> otherwise
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public int subscribe( SubscriberProfile subscriberProfile , DbTransactionContext ctx ) 
	throws ResourceNotAvailableException, DbException
	{
		int checkValue = 0;
		if ( subscriberProfile == null ) throw new DbException ( "Subscriber profile passed is null" );
		Subscriber subscriber = subscriberProfile.getSubscriber();
		if ( subscriber == null ) throw new DbException( "Subscriber inside Subscriber Profile is null" );
		// Preconditions in order: a profile with a subscriber, no existing subscription to this
		// service, and an existing service. Each failure throws DbException before any transaction
		// is started.
		int count = ( this.getCountOfSubscription( subscriberProfile.getServiceID() , subscriberProfile.getSubscriber().getID() ) );
		if ( count > 0 ) throw new DbException( "Subscriber Already subscribed to the Service" );
		count = this.getServiceExists( subscriberProfile.getServiceID() );
		if ( count <= 0 ) throw new DbException( "Service does not exist" );
		DbTransactionContext transContext = null;
		int retValue;
		if ( ctx != null )
			transContext = ctx;
		else
			transContext = dbAccessService.startTransaction();
		// The subscription row and the profile data written by store() share one transaction. When
		// this method owns that transaction, both are committed together or both are rolled back.
		try{	
			retValue = this.insertDeleteServiceRecord( "SUBSMGMT.9" , subscriberProfile.getSubscriber().getID(),subscriberProfile.getServiceID() , transContext );
		}catch ( Exception e )
		{
        		if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 ,-1 , 
						"SubscriptionManagerImpl.java" , 
						"subscribe(SubscriberProfile)" , "Exception=" + e.getMessage() , traceContext);
			}
			if ( ctx == null )
			{
				dbAccessService.rollbackTransaction( transContext );
				dbAccessService.stopTransaction( transContext );
			}	
			throw new DbException( "Error in inserting the record" );
		}
		if ( retValue == 0 )
		{
			try
			{
				subscriberProfile.store( transContext );
				checkValue = 0;
			}catch ( Exception e )
			{
        			if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
					e.printStackTrace();
					traceService.trace( 5 , -1 , 
							"SubscriptionManagerImpl.java" , 
							"subscribe(SubscriberProfile)" , "Exception=" + e.getMessage() , traceContext);
				}
				checkValue = -1;
			}finally
			{
				if ( checkValue == -1 ) 
				{
					if ( ctx == null )
					{
						dbAccessService.rollbackTransaction( transContext );
						dbAccessService.stopTransaction( transContext );
					}	
					throw new DbException( "SubscriberProfile error method=store" );
				}
				if ( ctx == null )
				{
					dbAccessService.commitTransaction( transContext );
					dbAccessService.stopTransaction( transContext );
				}
			}
			return ( 0 );
		}else
		{
			// With a caller's context nothing is rolled back here. The caller must roll back after
			// a -1 return or a thrown DbException.
			if ( ctx == null )
			{
				dbAccessService.rollbackTransaction( transContext );
				dbAccessService.stopTransaction( transContext );
			}	
			return -1;
		}
	}

	/**
	 * The method 'subscribe' adds a new service to the subscriber.
	 *
	 * @param subscriberProfile subscriber profile object 
	 * @return <i>SUCCESS</i> if the subscriber subscribes successfully,
	 *         <i>FAILED</i> otherwise
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public int subscribe( SubscriberProfile subscriberProfile ) 
	throws ResourceNotAvailableException, DbException
	{
		return this.subscribe( subscriberProfile , null );
	}

	/**
	 * The method 'unsubscribe' removes the subscription information 
	 * of this subscriber for the specified service. When this method 
	 * is executed all the user profile will be lost for that
	 * subscriber and for that particular service provider.
	 *
	 * @param subscriberProfile subscriber profile object to be unsubscribed
	 * @param ctx transaction context to be used, or null
	 * @return <i>SUCCESS</i> if the subscriber successfully unsubscribes,
	 *         <i>FAILED</i> otherwise
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public int unsubscribe( SubscriberProfile subscriberProfile , DbTransactionContext ctx ) 
	throws ResourceNotAvailableException, DbException
	{
		int retValue;
		int checkValue = 0;
		if ( subscriberProfile == null ) throw new DbException ( "Subscriber Profile passed is null" );
		Subscriber subscriber = subscriberProfile.getSubscriber();	
		if ( subscriber == null ) throw new DbException( "Subscriber inside Subscriber Profile is null" );
		// Unlike subscribe, no check is made that the subscription exists. A missing subscription
		// shows up as SUBSMGMT.10 not deleting exactly one row, which returns -1.
		DbTransactionContext transContext = null;
		if ( ctx != null )
			transContext = ctx;
		else
			transContext	= dbAccessService.startTransaction();
		try{
			retValue = insertDeleteServiceRecord( "SUBSMGMT.10" , subscriberProfile.getSubscriber().getID() , subscriberProfile.getServiceID() , transContext  );
		}catch ( Exception e )
		{
        		if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 , -1 , 
						"SubscriptionManagerImpl.java", 
						"unsubscribe(SubscriberProfile)" , "Exception=" + e.getMessage(), traceContext );
			}
			if ( ctx == null )
			{
				dbAccessService.rollbackTransaction( transContext );
				dbAccessService.stopTransaction( transContext );
			}
			throw new DbException( "Error deleting the record" );
		}
		try{
			// The result of this second delete is not checked; only the row count of SUBSMGMT.10
			// decides success. Both deletes run in the same transaction, so a -1 return after an
			// owned transaction also rolls this one back. With a caller's context both remain
			// pending.
			insertDeleteServiceRecord( "SUBSMGMT.17" , subscriberProfile.getSubscriber().getID() , subscriberProfile.getServiceID() , transContext  );
		}catch ( Exception e )
		{
        		if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 , -1 , 
						"SubscriptionManagerImpl.java", 
						"unsubscribe(SubscriberProfile)" , "Exception=" + e.getMessage() , traceContext);
			}
			if ( ctx == null )
			{
				dbAccessService.rollbackTransaction( transContext );
				dbAccessService.stopTransaction( transContext );
			}	
			throw new DbException( "Error deleting the record" );
		}
		if ( retValue == 0 )
		{
			try
			{
				// Profile data is removed in the same transaction as the subscription rows, after
				// both deletes have run.
				subscriberProfile.deleteSubscriptionInfo( transContext );
				checkValue = 0;
			}catch ( Exception e )
			{
        			if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
					e.printStackTrace();
					traceService.trace( 5 , -1 ,
							"SubscriptionManagerImpl.java" , 
							"unsubscribe(SubscriberProfile)" , "Exception=" + e.getMessage() , traceContext);
				}
				checkValue = -1;
			}finally
			{
				if ( checkValue == -1 )
				{
					if ( ctx == null )
					{
						dbAccessService.rollbackTransaction( transContext );
						dbAccessService.stopTransaction( transContext );
					}
					throw new DbException( "SubscriberProfile error method=deleteSubscriptionInfo" );
				}
				if ( ctx == null )
				{
					dbAccessService.commitTransaction( transContext );
					dbAccessService.stopTransaction( transContext );
				}
			}
			return ( 0 );
		}else
		{
			if ( ctx == null )
			{
				dbAccessService.rollbackTransaction( transContext );
				dbAccessService.stopTransaction( transContext );
			}
			return ( -1 );
		}
	}

	/**
	 * The method 'unsubscribe' removes the subscription information 
	 * of this subscriber for the specified service. When this method 
	 * is executed all the user profile will be lost for that
	 * subscriber and for that particular service provider.
	 *
	 * @param subscriberProfile subscriber profile object to be unsubscribed
	 * @return <i>SUCCESS</i> if the subscriber successfully unsubscribes,
	 *         <i>FAILED</i> otherwise
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public int unsubscribe( SubscriberProfile subscriberProfile ) 
	throws ResourceNotAvailableException, DbException
	{
		return this.unsubscribe( subscriberProfile , null );
	}

	/**
	 * The method 'modifySubscriberProfile' saves any changes to the 
	 * subscriber profile values back to persistent store.
	 *
	 * @param subscriberProfile subscriber profile with updated data
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public void modifySubscriberProfile( SubscriberProfile subscriberProfile ) 
	throws ResourceNotAvailableException, DbException
	{
		if ( subscriberProfile != null )
		{
			Subscriber subs = subscriberProfile.getSubscriber();	
			if ( subs != null )
			{
				// The profile is stored only when a subscription already exists. This method never
				// creates one.
				int count = ( this.getCountOfSubscription( subscriberProfile.getServiceID() , subscriberProfile.getSubscriber().getID() ) );
				if ( count > 0 )
				{
					// A null context leaves the profile to write outside any caller transaction.
					subscriberProfile.store( null );
					return;
				}else
					throw new DbException( "Subscription not found for the Subscriber" );
			}else
				throw new DbException( "Subscriber inside Subscriber Profile is null" );
		}else
			throw new DbException( "SubscriberProfile null" );
	}

	/**
	 * The method 'modifySubscriberProfile' saves any changes to the 
	 * subscriber profile values back to persistent store, using the
	 * given transaction context. Implementations of the SubscriberProfile 
	 * interface could use the context to obtain a transaction
	 * for updating their internal data.
	 *
	 * @param subscriberProfile subscriber profile with updated data
	 * @param transactionContext transaction context to be used
	 * @throws ResourceNotAvailableException If SLEE cannot provide resource.
  	 * @throws DbException <i>Subscription Manager</i> unable
	 *		  to access persistent storage
	 */
	public void modifySubscriberProfile( SubscriberProfile subscriberProfile , DbTransactionContext transactionContext ) 
	throws ResourceNotAvailableException, DbException
	{
		if ( subscriberProfile != null )
		{
			Subscriber subs = subscriberProfile.getSubscriber();	
			if ( subs != null )
			{
				int count = ( this.getCountOfSubscription( subscriberProfile.getServiceID() , subscriberProfile.getSubscriber().getID() ) );
				if ( count > 0 )
				{
					subscriberProfile.store( transactionContext );
					return;
				}else
					throw new DbException( "Subscription not found for the Subscriber" );
			}else
				throw new DbException( "Subscriber inside Subscriber Profile is null" );
		}else
			throw new DbException( "Subscriber Profile null" );
	}
	
	// **** private utility methods here ****

	// insert or remove a service for this particular subscriber
	private int insertDeleteServiceRecord( String preparedStmtID , int subscriberID , int serviceID , DbTransactionContext transContext) 
	throws ResourceNotAvailableException, DbException
	{
		Object[] objectArray = new Object[2];
		// The service ID is bound first and the subscriber ID second, the reverse of this method's
		// parameter order. SUBSMGMT.9, .10 and .17 are all bound this way.
		objectArray[0] = new Integer(serviceID);
		objectArray[1] = new Integer(subscriberID);

		
		int[] intArray = new int[2];
		intArray[0] = Types.INTEGER;
		intArray[1] = Types.INTEGER;
		 int retValue = dbAccessService.executeParamUpdate( preparedStmtID , objectArray , intArray , transContext );
		
		// Exactly one affected row counts as success (0). Zero or several rows give -1.
		if ( retValue == 1 )
			return ( 0 );
		else
			return ( -1 );
	}

	// get the count of addresses between a range and a subscriber 
	private int getCountOfAddresses( String startingAddress , String endAddress , int subsID , int serviceID )
	throws ResourceNotAvailableException, DbException
	{
		int count = 0;
		// COUNT(*) always yields exactly one row, so the single rs.next() below finds it. Both
		// bounds are inclusive and compared numerically through TO_NUMBER.
		String queryString = "SELECT nvl( COUNT(*),0 ) COUNT FROM ADDRESS" + " WHERE TO_NUMBER(ADDRESS_NAME) >" + 
							 "='" + startingAddress + "'" + 
						   " AND TO_NUMBER( ADDRESS_NAME) <=" + 
							 "'" + endAddress + "'" + 
							 " AND SUBSCRIBER_ID =" + subsID + " AND SERVICE_ID=" + VersionTranslator.getActualServiceID(serviceID);
		if ( TraceServiceImpl.getCurrentLevel() <= 0 )			                {
			traceService.trace(0, 0 ,
					"SubscriptionManagerImpl.java", 
					"getCountOfAddresses", "QueryString =" + queryString, traceContext);
		}
		ResultSet rs = null;
		try
		{
			rs = dbAccessService.executeQuery( queryString );
			rs.next();
			count = rs.getInt( 1 );
		}catch ( Exception e )
		{
        		if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 ,-1 ,
						"SubscriptionManagerImpl.java", 
						"getCountOfAddresses" , "Exception=" + e.getMessage() , traceContext);
			}
			throw new DbException( "Address query could not be retrieved" );
		}finally
		{
                       dbAccessService.releaseResultSet(rs);
		}
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java", 
					"getCountOfAddresses", "Count =" + count, traceContext);
		}
		return ( count );
	}

	private int getCountOfSingleAddress( String addressName, int subsID , int serviceID) 
	throws ResourceNotAvailableException, DbException
	{
		int count = 0;
		// Single quotes in the address are doubled to keep it inside the SQL literal: "O'Neil"
		// becomes 'O''Neil'. A null address is concatenated as the text null.
		String queryString = "SELECT nvl( COUNT(*),0 ) COUNT FROM ADDRESS" + " WHERE ADDRESS_NAME" + 
							 " = '" + ( addressName == null ? null : addressName.replace( "'", "''" ) ) + 
							 "' AND SUBSCRIBER_ID =" + subsID + " AND SERVICE_ID ="+VersionTranslator.getActualServiceID(serviceID);
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java",
					"getCountOfSingleAddress", "QueryString =" + queryString, traceContext);
		}
		ResultSet rs = null;
		try
		{
			rs = dbAccessService.executeQuery( queryString );
			rs.next();
			count = rs.getInt( 1 );
		}catch ( Exception e )
		{
        		if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 , -1, 
						"SubscriptionManagerImpl.java",
						"getCountOfSingleAddress" , "Exception=" + e.getMessage() , traceContext);
			}
			throw new DbException( "Address query could not be retrieved" );
		}finally
		{
			dbAccessService.releaseResultSet(rs);
		}
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java", 
					"getCountOfSingleAddress", "Count =" + count, traceContext);
		}
		return ( count );
	}

		
	// get the count of subscriptions of a subscriber to a service
	private int getCountOfSubscription( int serviceID , int subsID )
	throws ResourceNotAvailableException, DbException
	{
		int count = 0;
		// Used as an existence check: callers treat any count above 0 as subscribed.
		String queryString = "SELECT nvl( COUNT(*),0 ) COUNT FROM SUBSCRIPTION" + " WHERE SERVICE_ID=" + VersionTranslator.getActualServiceID(serviceID)
							 + " AND " + "SUBSCRIBER_ID" + "="+subsID;
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java", 
					"getCountOfSubscription", "QueryString =" + queryString, traceContext);
		}
		ResultSet rs = null;
		try
		{
			rs = dbAccessService.executeQuery( queryString );
			rs.next();
			count = rs.getInt( 1 );
		}catch ( Exception e )
		{
        		if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 , -1 , 
						"SubscriptionManagerImpl.java",
						"getCountOfSubscription" , "Exception=" + e.getMessage() , traceContext);
			}
			throw new DbException( "Subscription count could not be retrieved" );
		}finally
		{
                       dbAccessService.releaseResultSet(rs);
		}
		return ( count );
	}
		
	// get the count of services with the given id
	private int getServiceExists( int serviceID )
	throws ResourceNotAvailableException, DbException
	{
		int count = 0;
		// Any count above 0 means the service exists. subscribe rejects 0.
		String queryString = "SELECT nvl( COUNT(*),0) COUNT FROM SERVICE" + " WHERE SERVICE_ID=" + VersionTranslator.getActualServiceID(serviceID);
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java", 
					"getServiceExists", "QueryString =" + queryString, traceContext);
		}
		ResultSet rs = null;
		try
		{
			rs = dbAccessService.executeQuery( queryString );
			rs.next();
			count = rs.getInt( 1 );
		}catch ( Exception e )
		{
        		if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 , -1 , 
						"SubscriptionManagerImpl.java", 
						"getCountOfSubscription" , "Exception=" + e.getMessage() , traceContext);
			}
			throw new DbException( "Subscription count could not be retrieved" );
		}finally
		{
                       dbAccessService.releaseResultSet(rs);
		}
		return ( count );
	}
	public Subscriber[] getAllServiceProviderSubscribers(int serviceProviderID ) throws ResourceNotAvailableException, DbException 
	{
	    	ArrayList arrayList	= null;
	    	Subscriber[] subsArray  = null;
	    	ResultSet rs		= null;
		int i = 0;
		int checkValue = 0;

		Object[] objArray = new Object[1];
		objArray[0] = new Integer( serviceProviderID );

	    	int[] intArray = new int[1]; 
		intArray[0] = Types.INTEGER;

		
		if ( TraceServiceImpl.getCurrentLevel() <= 0 ) {
			traceService.trace(0, 0 , 
					"SubscriptionManagerImpl.java" , 
					"getAllServiceProviderSubscribers", "-----Inside getAllServiceProviderSubscribers---", traceContext);
		}
		arrayList = new ArrayList(); 

		try
		{	
			rs = dbAccessService.executeParamQuery( "SUBSMGMT.26" , objArray , intArray );

			while ( rs.next() )
			{
				// This trace runs once per row regardless of the current trace level.
				traceService.trace(0, 0 , 
						"SubscriptionManagerImpl.java" , 
						"getAllServiceProviderSubscribers", "-----Inside rs.next loop---", traceContext);
		
				Subscriber loopSubscriber = null;
			 	String subsName = rs.getString( "SUBSCRIBER_NAME" );
           			// The subscriber ID is read from the LEVELID column of SUBSMGMT.26's result,
           			// and the service provider ID is not set.
           			int  subsID = rs.getInt( "LEVELID" );		
				loopSubscriber = new Subscriber( subsID , subsName );
				// add the subscriber to the arrayList
				arrayList.add( loopSubscriber );
				i++;
			}	
			if ( arrayList.size() > 0 )
			{
				subsArray = new Subscriber[arrayList.size()];
				for ( i = 0; i < arrayList.size() ; i++ )
					subsArray[i] = (Subscriber)arrayList.get(i);
			}
		}catch ( Exception e )
		{
			if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 ,-1 , 
						"SubscriptionManagerImpl.java", 
						"getAllServiceProviderSubscribers" , "Exception=" + e.getMessage() , traceContext);
			}
			checkValue = -1;
		}finally
		{
			dbAccessService.releaseResultSet(rs);
			if ( checkValue == -1 ) throw new DbException( "Result Set Wrong method=getAllServiceProviderSubscribers()" );
			return (subsArray);
		}
	}
	/**
	 * getNextId retrieves the next value from the specified 
	 * sequence in the database represented by seqName.
     *@return int id 
	*/
	public int getNextId(String seqName) throws DbException 
	{
		int id = 0;
        ResultSet rs = null;
		try {
			// seqName is placed unquoted into the statement, so it must be a plain sequence name.
			// Each call consumes one value from the sequence.
			rs = dbAccessService.executeQuery("SELECT " + seqName + ".nextval FROM DUAL");
			rs.next();
			id = rs.getInt(1);
		} catch (Exception e) {
            if( TraceServiceImpl.getCurrentLevel() <= 5 ) {
				e.printStackTrace();
				traceService.trace( 5 , -1 , 
						"SubscriptionManagerImpl.java", 
						"getNextId" , "Exception=" + e.getMessage() , traceContext);
			}
			throw new DbException("Error in getting the NextValue from sequence :"+seqName);
		}finally {
			if ( rs != null ) 
				dbAccessService.releaseResultSet(rs); 
		}
		
		return id;
	}
	/**
	 * getNextId retrieves the next value from the primary key
	 * sequence in the database.
     *@return int id 
	*/
	public int getNextId() throws DbException 
	{
         return getNextId("PK_SEQ");
	}
	
	
}
