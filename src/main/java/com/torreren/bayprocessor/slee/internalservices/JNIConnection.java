/*
 * Pairs an int connection ID with a DbConnectionManager; DbAccessService.getJNIConnection returns
 * this pair.
 */
package com.torreren.bayprocessor.slee.internalservices;

public class JNIConnection
{

   public int connectionID;
   public DbConnectionManager dbConnectionManager;

   public JNIConnection(int _connectionID,DbConnectionManager _dbConnectionManager) {
       connectionID = _connectionID;
        dbConnectionManager = _dbConnectionManager;
        }
}
