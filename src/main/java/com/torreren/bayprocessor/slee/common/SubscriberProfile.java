/*
 * Abstract serializable base for one subscriber's profile within one service, holding the
 * subscriber, service ID, platform time zone, processing indicator, generic flag and the time and
 * date of a call. Subclasses supply persistence (store, restore and delete), audit and named
 * attribute access; store and deleteSubscriptionInfo run inside a caller's DbTransactionContext.
 * The call time and date are filled lazily. When either getter finds its field null, it runs
 * setCallTimeAndDateToCurrent, which reads the database clock through BaseContext's
 * DbAccessService and sets both fields together.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.internalservices.DbTransactionContext;
import com.torreren.bayprocessor.slee.internalservices.TraceServiceImpl;
import com.torreren.service.utils.Attribute;
import com.torreren.service.utils.AttributeNotFoundException;
import com.torreren.service.utils.InvalidAttributeValueException;

import java.io.Serializable;
import java.sql.ResultSet;

public abstract class SubscriberProfile 
                       implements Serializable {
                       
  /**
   * Stays null when the service-ID-only constructor is used, until setSubscriber is called.
   */
  private Subscriber subscriber = null;
  private int serviceID = 0;
  private String platformTimezone;
  private int mcProcessingIndicator;
  
  /**
   * Subclasses can read these directly, but a direct read sees null until a setter or getter has
   * filled the field.
   */
  protected String timeOfCall = null;
  protected String dateOfCall = null;

  private boolean generic;
  
  public SubscriberProfile(Subscriber subscriber, int serviceID) {
    this.subscriber = subscriber;
    this.serviceID = serviceID;
  }

  public SubscriberProfile(int serviceID) {
    this.serviceID = serviceID;
  }
  
  public void setSubscriber(Subscriber subscriber){
  this.subscriber=subscriber;
  }

  /**
  * Sets the time zone of the platform.
  *           
  * @param ptz The time zone.
  */

  public void setPlatformTimezone(String ptz) {
  	this.platformTimezone = ptz;
  	// Level-0 trace runs only when the current trace level is 0 or below; at level 2, for example,
  	// the message is skipped.
  	if (0 >= TraceServiceImpl.getCurrentLevel())	{
  		BaseContext.getTraceService().trace(0, 
  					0, 
  				   "SubscriberProfile.java", "setPlatformTimeZone",
  			        "Setting Platform TimeZone to " + ptz ); 
  	}
  }

  public void setMcProcessingIndicator(int mcProcessingIndicator){
  	this.mcProcessingIndicator=mcProcessingIndicator;
  	if (0 >= TraceServiceImpl.getCurrentLevel())	{
  		BaseContext.getTraceService().trace(0,
  					0,
  					"SubscriberProfile.java", "setMcProcessingIndicator",
  					"Setting mcProcessingIndicator to " + mcProcessingIndicator );
  	}

  }

  public int getMcProcessingIndicator()
  {
   	return mcProcessingIndicator;
  }

  /**
  * Gets the time zone of the platform.
  *           
  * @return String The timezone.
  */
  public String getPlatformTimezone() {
  	return this.platformTimezone;
  }

  public final void setGeneric(boolean generic) {
    this.generic = generic;
  }

  public final boolean isGeneric() {
    return this.generic;
  }

  public int getServiceID() {
    return this.serviceID;
  }

  public Subscriber getSubscriber() {
    return this.subscriber;
  }

  public abstract void store(DbTransactionContext trans) throws ResourceNotAvailableException,
  	                                                             DbException;

  public abstract void restore() throws ResourceNotAvailableException,
                                              DbException;

  public abstract void deleteSubscriptionInfo(DbTransactionContext trans) throws ResourceNotAvailableException,
                                              DbException;

  public abstract void deleteAddressInfo(String addressId) throws ResourceNotAvailableException,
                                              DbException;

  public abstract void audit();

  public abstract Attribute getAttribute(String name) throws AttributeNotFoundException;

  public abstract void setAttribute(Attribute attribute) throws AttributeNotFoundException,
	                                                                      InvalidAttributeValueException;

  public abstract Attribute[] getAttributes();

  public abstract Attribute[] setAttributes(Attribute[] attributes);

  public abstract Attribute getAttributeFromCache(String name) throws AttributeNotFoundException;

  /**
   * Does nothing in this class; subclasses may override it.
   */
  public void initializeForSPSI(String loginId, String levelId){
  }


public abstract void storeTable ( String table ) throws Exception ;

/**
 * If timeOfCall is null, setCallTimeAndDateToCurrent is called first.
 */
public String getTimeOfCall(){
	// Filling a null time also overwrites dateOfCall, because the refresh sets both fields, so a
	// date set earlier by setDateOfCall is replaced.
	if(timeOfCall==null) setCallTimeAndDateToCurrent();
	
	return timeOfCall;
}
public void setTimeOfCall(String callStartTime){
		timeOfCall = callStartTime;
	}
	
	/**
	 * If dateOfCall is null, setCallTimeAndDateToCurrent is called first.
	 */

	public String getDateOfCall(){
		if(dateOfCall==null) setCallTimeAndDateToCurrent();
		return dateOfCall;
	}
	
	public void setDateOfCall(String callStartDate){
			dateOfCall = callStartDate;
	}
	
	public void setCallTimeAndDateToCurrent(){
		// Starts null so the finally block can hand it to releaseResultSet even when executeQuery
		// throws before assigning it.
		ResultSet rs=null;
		try{
			// Takes the time, in 24-hour form such as 14:05:09, and the day-month-year date from
			// the database clock rather than from this JVM.
			String query ="select to_char(sysdate, 'HH24:MI:SS') , "+ 
						" to_char(sysdate, 'DD-MON-YY') from dual ";
			// These locals shadow the fields; if the query returns no row, they stay empty strings
			// and those are stored.
			String timeOfCall = new String( );
			String dateOfCall = new String( );
			rs = BaseContext.getDbAccessService().executeQuery(query);
			if(rs.next()){
				timeOfCall = rs.getString(1);
				dateOfCall = rs.getString(2);
				if(0 >= TraceServiceImpl.getCurrentLevel()) 
		    	  BaseContext.getTraceService().trace(0,
		    	  		0, "SubscriberProfile.java",
		    	  		"setCallTimeAndDateToCurrent", " setting timeOfCall to " +
							timeOfCall + " and dateOfCall to " + dateOfCall );
				}
				// Reached only if the query and row reads succeed. On an exception both fields
				// keep their previous values, so a getter can return null and the next getter call
				// retries the query.
				setTimeOfCall(timeOfCall);
				setDateOfCall(dateOfCall);
				} catch(Exception e){
			   	e.toString();
				e.printStackTrace();
			} finally {
				BaseContext.getDbAccessService().releaseResultSet(rs);
			}
		}
}
