/*
 * Value object passing a database SID, an up/down status and a primary/secondary role to
 * DbStatusCallback listeners. Both are plain ints meant to match the constants below, and no
 * setter checks that they do.
 */
package com.torreren.bayprocessor.slee.internalservices;

public class DbStatusCallbackInfo 
{
     /**
      * Leaves the SID null and both ints 0, which read as DB_UP and DB_PRIMARY.
      */
     public DbStatusCallbackInfo(){};
	public DbStatusCallbackInfo(String _sid,int _status,int _primary)
	{
		dbSID = _sid;
		dbStatus = _status;
		isPrimary = _primary;
	}
	
    private String dbSID ;

    private int dbStatus;
    public static final int DB_UP = 0;
    public static final int DB_DOWN = 1;
		
	private int isPrimary;
    public static final int DB_PRIMARY = 0;
    public static final int DB_SECONDARY = 1;
 	
	public String getDBSID()
	{
		return dbSID;
	}
	public void setDBSID(String _sid)
	{
	   dbSID = _sid;
	}	
	public int getDBStatus()
	{
		return dbStatus;
	}
	public void setDBStatus(int _status)
	{
	   dbStatus = _status;
	}		
	   
    public int getPrimaryStatus()
    {
		return isPrimary;
	}
	
    public void setPrimaryStatus(int _primary)
	{
		isPrimary = _primary;
	}	
 
	public String toString()
	{
		return new String("[ DbACInfo: "+dbSID+", "+dbStatus+", "+isPrimary+" ]");
	}
}
