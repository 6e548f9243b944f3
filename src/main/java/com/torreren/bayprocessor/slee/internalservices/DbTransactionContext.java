/*
 * Holds the JDBC connections of one transaction, one slot per database up to NUMBER_OF_DBS.
 * getConnection first checks each slot against the connection manager the service now reports for
 * that index. On any mismatch it swaps slots 0 and 1, then returns the first non-null connection.
 * getNextConnection returns the second non-null one, and getConnectionManager maps a connection
 * back to the manager that claims it.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.BaseContext;

import java.sql.Connection;

public class DbTransactionContext {

	private Connection connection[] = new Connection[ DbAccessServiceImpl.NUMBER_OF_DBS ];
    private DbConnectionManager[]	dbcmg = null;
	private TraceService traceService ;

	/* constructor used when the array of DbConnectmanager is not required */
	DbTransactionContext( Connection aConn[] ) {
		traceService = BaseContext.getTraceService();
		// aConn must not be longer than NUMBER_OF_DBS, because each element is copied by index
		// into the fixed-size array.
		for( int j = 0; j < aConn.length; j++ ) {
			connection[j] = aConn[j]; 
			if( 0 >= TraceServiceImpl.getCurrentLevel() ) {
				if( null != connection[j] )	{
					traceService.trace(0,0,"DbTransactionContext.java","DbTransactionContext(Connection)"	,"Storing connection["+j+"]" +connection[j].toString()	);
				}
			}
		}
	}

	/* constructor used when the array of DbConnectmanager is required */
	DbTransactionContext( Connection aConn[], DbConnectionManager[] aDbcmg ) {
		for( int j = 0; j < aConn.length; j++ )	{
			connection[j] = aConn[j]; 
		}
		dbcmg = aDbcmg;
		traceService = BaseContext.getTraceService();
	}

	public Connection getConnection() {
		// The swap changes this object's own array, so later calls see the swapped order. Only
		// slots 0 and 1 are ever exchanged.
		if( isCmgArrayFlipped() ) {
			flipConnectionArray();
		}	
		for (int i=0; i<( DbAccessServiceImpl.NUMBER_OF_DBS ); i++) {
			if( null != connection[ i ] ) {
				if( 0 >= TraceServiceImpl.getCurrentLevel() )	{
					traceService.trace(0,0,"DbTransactionContext.java","getConnection",": Retrning with conn  index "+i );
				}
				return connection[i];
			}
		}
		return null;
	}

	/**
	 * This method skips the flip check. Example: slots [c0, c1] give c1, while [null, c1] give
	 * null because there is no second non-null slot, even though getConnection would return c1.
	 */
	Connection getNextConnection() {
		int validConnections = 0;
		for (int i=0; i<( DbAccessServiceImpl.NUMBER_OF_DBS ); i++) {
			if( null != connection[ i ] ) {
				if( validConnections > 0 ) {
					if( 0 >= TraceServiceImpl.getCurrentLevel() ) {
						traceService.trace(0,0,"DbTransactionContext.java","getNextConnection",": Returning with conn  index "+i );
					}
					return connection[ i ];
				}
				validConnections++;
			}
		}
		return null;
	}

	/**
	 * A null connection gives null. An exception while looking up an index is swallowed and that
	 * index is skipped.
	 */
	DbConnectionManager getConnectionManager( Connection con ) {
		if( null == con ) {
			return null;
		}
		for (int i=0; i<( DbAccessServiceImpl.NUMBER_OF_DBS ); i++) {
			try	{
				DbConnectionManager cmg = ((DbAccessServiceImpl)BaseContext.getDbAccessService()).getConnectionManager( i );
				if( null != cmg && cmg.isMyConnection( con ) ) {
					return cmg;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * An index whose lookup throws counts as not flipped.
	 */
	private boolean isCmgArrayFlipped() {
		for( int i=0; i<(connection.length); i++ ) {
			try {
				DbConnectionManager cmg = ((DbAccessServiceImpl)BaseContext.getDbAccessService()).getConnectionManager( i );
				if( null != cmg && (!cmg.isMyConnection(connection[ i ])) )	{
					return true;
				}
			}
			catch( Exception e ) {		}
		}
		return false;
	}

	private void flipConnectionArray() {
		if( 0 >= TraceServiceImpl.getCurrentLevel() ) {
		traceService.trace(0,0,"DbTransactionContext.java","flipConnectionArray",": flipping the coonections in array" );
		}
		Connection temp = connection[0];
		connection[0] = connection[1];
		connection[1] = temp;
	}
}
