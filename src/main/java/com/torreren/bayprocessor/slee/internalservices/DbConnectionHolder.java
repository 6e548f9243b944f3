package com.torreren.bayprocessor.slee.internalservices;

import java.sql.Connection;

/**
 * this class is a holder for each connection that we maintain
 * in the connection pool.
 * It contains a connection object & a boolean flag
 * that says whether a connection is being used or not.
 * Connections that are in use will have this flag set to true;
 */

public class DbConnectionHolder
{
	private Connection connection = null;
	/**
	 * The flag is a plain field with no locking here. A check-and-claim across threads has to be
	 * done under the caller's own lock.
	 */
	private boolean inUse;

	/**
	 * The connection is fixed at construction; only the in-use flag changes afterwards.
	 */
	public DbConnectionHolder(Connection con,boolean flagInUse) {
		connection = con;
		inUse = flagInUse;
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean getinUse() {
		return inUse;
	}

	public void setinUse(boolean iinUse) {
		inUse = iinUse;
	}
}
