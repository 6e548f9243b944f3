package com.torreren.bayprocessor.slee.internalservices;

import java.sql.SQLException;

/**
 * Event hooks keyed by pool key or by connection manager, covering read and write failures,
 * reconnects and resync. Only reconnectSuccessful may throw, and then only SQLException.
 */
public interface DbControllerInterface 
{
	/*
     * For handling the failure of read operation.
     */
    public void readFailed(String poolKey);

    /* 
         * For handling the failure of write operation.
         */
        public void writeFailed(String poolKey);

        /* 
         * For handling the reconnecting of db connection.
         */
        public void reconnectStarted(DbConnectionManager cmgArray);

        /* 
         * For synchronizing the data  with others.
         */    
        public void reconnectSuccessful(DbConnectionManager cmgArray) throws SQLException;

        /* 
         * For synchronizing the data  with others.
         */ 
        public void synchCompleted(String poolKey);

    /* 
     * For closing the OCI connections of the given connection manager.
     */
    public void closeOCIConnections(DbConnectionManager cmgArray);
 
	
}
