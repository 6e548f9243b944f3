/*
 * Keeps string attribute name-value pairs for one service and copies them to and from the
 * SERVICE_PROFILE table. Rows are scoped by the subsystem id read from the config repository and
 * by the service id passed through VersionTranslator. Subclasses fill the map in initialize.
 * setServiceId must be called before the database methods, or the default -1 is translated
 * instead. populateDb deletes the current rows and then inserts one row per attribute, loadFromDb
 * replaces the map with the stored rows, and removeFromDb deletes the service's rows.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;

import java.sql.ResultSet;
import java.util.HashMap;

public abstract class ServiceProfile 
{
	public abstract void initialize(ServiceDescriptor serviceDescriptor) throws SleeException;
	
	/**
	 * Returns null when the name is absent or was stored with a null value; any other stored value
	 * is cast to String.
	 */
	public final String getAttrib(String attribName) 
	{
		Object valObj = attribMap.get(attribName);
		if (valObj != null) 
			return (String) valObj;
		
		return null;
	}
	
	/**
	 * Replaces any earlier value for the same name; the map is only written to the database when
	 * populateDb runs.
	 */
	public final void setAttrib(String attribName, String attribValue) 
	{
		attribMap.put(attribName, attribValue);	
	}

	public final void setServiceId(int id) 
	{
		this.serviceId = id;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for a null or non-numeric setting, and that
	 * becomes a SleeException; exceptions from getValue itself are not caught here.
	 */
	private int getSubsystemId() throws SleeException 
	{
		int subsysId = -1;     

		try {
			String subsysIdStr = SleeInternalContext.getConfigRepository().getValue(ParameterName.SUBSYSTEM_ID);

			// Trace output appears when the current level is at or below the message level, so
			// this console print happens only at level -1 or lower.
			if (-1 >= TraceServiceImpl.getCurrentLevel()) 
				System.out.println("xxxxx: Got sub sys id "+subsysIdStr);

			subsysId = Integer.parseInt(subsysIdStr);
		} catch (NumberFormatException nfe) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				BaseContext.getTraceService().trace(5, -1, "ServiceProfile.java",
						"getSubsystemId()", "Error fetching the subsystem id from the config repository.");
			}

			throw new SleeException("Error fetching susbystem id from the config repository.");
		}

		if (-1 >= TraceServiceImpl.getCurrentLevel()) 
			System.out.println("xxxxx: Returning sub sys id "+subsysId);

		return subsysId;
	}

	// Doubles single quotes so the value can be used inside an SQL string literal.
	private static String escapeSql(String s)
	{
		// For example O'Brien becomes O''Brien, so the quote no longer ends the SQL literal.
		return s == null ? null : s.replace("'", "''");
	}

	public void populateDb() throws SleeException 
	{
		// Read first, so a bad subsystem id aborts before any row is deleted.
		final int subsysId = this.getSubsystemId();

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			BaseContext.getTraceService().trace(1, -1, "ServiceProfile.java",
					"populateDb()", "Trying to remove the existing database entries before populating the new entries."
					);
		}
		
		ResultSet rslt = null;
		
		try {
			// Only rows with ACTIVE_SCP_VER=1 are deleted. A failure here throws before any
			// insert, and the result set is released in finally on both paths.
			rslt = BaseContext.getDbAccessService().executeQuery("DELETE FROM SERVICE_PROFILE " +
											   "WHERE SLEE_ID = " + Integer.toString(subsysId) + " " +
											   "AND ACTIVE_SCP_VER=1 AND SERVICE_ID = "+VersionTranslator.getActualServiceID(serviceId));
		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				BaseContext.getTraceService().trace(5, -1, "ServiceProfile.java",
						"populateDb()", "Error removing existing service profile entries.  Not populating the new entries:" + e.getMessage());
			}

			throw new SleeException("Error removing existing service profile entries." + e.getMessage());
		} finally {
			if (rslt != null) {
				BaseContext.getDbAccessService().releaseResultSet(rslt);
			}
		}
		
		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			BaseContext.getTraceService().trace(1, -1, "ServiceProfile.java", "populateDb()"
					, "Successfully removed the existing database entries before populating the new entries.");
		}

		if (1 >= TraceServiceImpl.getCurrentLevel()) {
			BaseContext.getTraceService().trace(1, -1, "ServiceProfile.java", "populateDb()"
					, "Trying to populate the database with the service profile entries (" + Integer.toString(attribMap.size()) + ") entries.");
		}

		// Keys are copied to an array first and then looked up one by one. The loop stops at the
		// first failing insert, and later keys are not attempted.
		Object [] keyArray = attribMap.keySet().toArray();
		for (int i = 0; i < keyArray.length; ++i) {
			String key = (String) keyArray[i];
			String value = (String) attribMap.get(key);
			// With a translated id of 7, subsystem 3, key lang and value it's, this builds: INSERT
			// ... VALUES (7 , 3 , 'lang' , 'it''s',1 ). A null value concatenates as the text null
			// inside the quotes.
			String insertStr = "INSERT INTO SERVICE_PROFILE(service_id,slee_id,attrib_name,attrib_value,ACTIVE_SCP_VER) VALUES ("
								+ VersionTranslator.getActualServiceID(serviceId) + " , "
								+ Integer.toString(subsysId) + " , " 
							    + "'" + escapeSql(key) + "' , "
								+ "'" + escapeSql(value) + "',1 )";

			if (1 >= TraceServiceImpl.getCurrentLevel()) {
				BaseContext.getTraceService().trace(1, 0, "ServiceProfile.java",
						"populateDb()", "Trying to insert entry into db with stmt " + insertStr);
			}

			try {
				BaseContext.getDbAccessService().executeUpdate(insertStr);
			} catch (Exception e) {
				if (5 >= TraceServiceImpl.getCurrentLevel()) {
					BaseContext.getTraceService().trace(5, -1, "ServiceProfile.java",
							"populateDb()", "Error inserting key " + key + " and value " + value + " in service profile table: "+e.getMessage());
				}

				throw new SleeException("Error inserting entries into service profile table: " + e.getMessage());
			}
		}
	}    

	public void loadFromDb() throws SleeException 
	{
		final int subsysId = this.getSubsystemId();

		// Cleared before the query, so a failed read leaves the map empty or holding only the rows
		// read so far.
		attribMap.clear();

		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			BaseContext.getTraceService().trace(0, -1, "ServiceProfile.java", "loadFromDb()",
					"Trying to read service profile parameters from the database.");
		}

		ResultSet rslt = null;
		
		try {
			rslt = BaseContext.getDbAccessService().executeQuery("SELECT * FROM SERVICE_PROFILE WHERE SLEE_ID = " + 
										 Integer.toString(subsysId)+" AND ACTIVE_SCP_VER=1 AND SERVICE_ID = "+
										 VersionTranslator.getActualServiceID(serviceId));

			while (rslt.next()) {
				String key = rslt.getString("ATTRIB_NAME");
				String value = rslt.getString("ATTRIB_VALUE");

				// Null columns are stored as empty strings. If two rows share a name, the one read
				// later overwrites the earlier one.
				if (key == null) 
					key = new String("");

				if (value == null) 
					value = new String("");

				attribMap.put(key, value);

				if (1 >= TraceServiceImpl.getCurrentLevel()) {
					BaseContext.getTraceService().trace(1, -1, "ServiceProfile.java",
							"loadFromDb()", "Read key = " + key + " and value = " + value + " from the db.");
				}
			}
		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				BaseContext.getTraceService().trace(5, -1, "ServiceProfile.java",
						"loadFromDb()", "Error reading from the database: " + e.getMessage());
			}

			throw new SleeException("Error reading from database: " + e.getMessage());
		} finally {
			if (rslt != null) {
				BaseContext.getDbAccessService().releaseResultSet(rslt);
			}
		}
	}

	public void removeFromDb() throws SleeException
	{
		int subsysId = this.getSubsystemId();
	
		if (0 >= TraceServiceImpl.getCurrentLevel()) {
			BaseContext.getTraceService().trace(0, -1, "ServiceProfile.java", "removeFromDb()",
					"Trying to remove existing service profile parameters from the database.");
		}
		
		// Unlike populateDb and loadFromDb, this has no ACTIVE_SCP_VER filter, so rows of every
		// version for this subsystem and service are deleted.
		String deleteStr = "DELETE FROM SERVICE_PROFILE WHERE SLEE_ID = " + Integer.toString(subsysId) + 
						   " AND SERVICE_ID = "+VersionTranslator.getActualServiceID(serviceId);

		try {
			BaseContext.getDbAccessService().executeUpdate(deleteStr);
		} catch (Exception e) {
			if (5 >= TraceServiceImpl.getCurrentLevel()) {
				BaseContext.getTraceService().trace(5, -1, "ServiceProfile.java",
						"removeFromDb()", "Error executing db query: " + e.getMessage());
			}

			throw new SleeException("Error deleting entries from database: " + e.getMessage());
		}	
	}    

	/**
	 * Untyped map whose keys and values are expected to be Strings; getAttrib, populateDb and
	 * loadFromDb all cast them.
	 */
	private HashMap attribMap = new HashMap();
	/**
	 * -1 until setServiceId is called.
	 */
	private int serviceId = -1;
}
