package com.torreren.bayprocessor.slee.internalservices;

/**
 * This class stores the DBSID and number of connections of a
 * particular DB.
 */

public class DbParameterEntry {

/**
 * The fields are public and mutable, so the getters return whatever was last assigned.
 */
public String dbSid;
public int numberOfConnections;
public DbConnectionManager dbConnectionManager;


	/**
	 * The argument order (manager, count, sid) differs from the field order, so keep call sites
	 * aligned.
	 */
	public DbParameterEntry(DbConnectionManager _dbConnectionManager,int _numberOfConnections,String _dbSid) {
		dbSid = _dbSid;
		dbConnectionManager = _dbConnectionManager;
		numberOfConnections = _numberOfConnections;
		}

    public String getSid() {
			return dbSid;
	}

	public int getNumberOfConnections() {
			 return numberOfConnections;
	}
}
