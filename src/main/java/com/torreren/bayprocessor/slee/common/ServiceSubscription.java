package com.torreren.bayprocessor.slee.common;

/**
 * Callbacks for a subscriber subscribing to or unsubscribing from the service, identified by
 * external address.
 */
public interface ServiceSubscription
{	
   public boolean subscribed(SubscriberProfile subsProfile, Address extAddr); //Invoked when a subscriber subscribes to the service
   public void unsubscribed(Address extAddr);	//Invoked when a subscriber unsubscribes from the service
}
