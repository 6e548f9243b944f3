/*
 * Identifies an event by the resource adaptor that raises it and a 16-bit event type.
 * getEventHashValue packs both with the bit layout ResourceAdaptorID uses, putting the event type
 * where the adaptor's instance ID would go. The one-int constructor reverses this and leaves the
 * instance ID at 0.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

public class SessionEventID extends EventID
{

	

	public SessionEventID(ResourceAdaptorID _resourceAdaptorID,int _eventType)
	{
		resourceAdaptorID = _resourceAdaptorID;
		// Only the low 16 bits are kept, so 0x12345 becomes 0x2345.
		eventType = (_eventType & 0x0000ffff);
	}

	public SessionEventID()
	{
		// An ID built this way must get an adaptor ID through setResourceAdaptorID before
		// getEventHashValue is called, which reads the adaptor's versions and type.
		resourceAdaptorID = null;
		eventType =0 ;
	}

	/**
	 * For example, 0x05320007 gives event type 7 and an adaptor with type 5, major 3, minor 2 and
	 * instance 0.
	 */
	public SessionEventID(int eventHashVal) {
		eventType = ((eventHashVal) & 0x0000ffff);		
                int resourceAdaptorMinorVersion = ((eventHashVal >> 16) & 0x0000000f);
                int resourceAdaptorMajorVersion = ((eventHashVal >> 20) & 0x0000000f);
                int resourceAdaptorType = ((eventHashVal >> 24) & 0x0000007f);
                resourceAdaptorID = new ResourceAdaptorID(resourceAdaptorType, resourceAdaptorMajorVersion,
                         resourceAdaptorMinorVersion, 0);
	}

	   public ResourceAdaptorID getResourceAdaptorID()
	   {
	      return resourceAdaptorID;
	   }

	   @Override
	   public int getEventType()
	   {
		  return ((int)eventType & 0x0000ffff);
	   }

	   @Override
	   public int getEventHashValue()
	   {
		int eventHashValue=0;

		// Adaptor fields are masked to 4, 4 and 7 bits as they are ORed in, so the packed value
		// never has bit 31 set.
		eventHashValue |=  ((int)eventType) & 0x0000ffff ;

        	int tempResAdptMinorVersion = resourceAdaptorID.getResourceAdaptorMinorVersion();
        	eventHashValue |= (tempResAdptMinorVersion & 0x0000000f)<<16;

        	int tempResAdptMajorVersion = resourceAdaptorID.getResourceAdaptorMajorVersion();
        	eventHashValue |= (tempResAdptMajorVersion & 0x0000000f)<<20;


       		int tempResAdptType = resourceAdaptorID.getResourceAdaptorType();
        	eventHashValue |= (tempResAdptType & 0x0000007f)<<24;

		return eventHashValue; 
	   } 

	public void setResourceAdaptorID(ResourceAdaptorID _resourceAdaptorID)
	{
		resourceAdaptorID = _resourceAdaptorID;
	}

	@Override
	public void setEventType(int _eventType)
	{
		eventType = (_eventType & 0x0000ffff);
	}

   	@Override
   	public boolean isCustomEvent() 
   	{
      		return false;
   	}

	/*
		RESOURCE ADAPTOR ID
	*/
	private  ResourceAdaptorID		resourceAdaptorID;


	/*
		EVENT TYPE DEFINED BY THE RESOURCEADAPTOR.
	*/
	private int eventType;


}
