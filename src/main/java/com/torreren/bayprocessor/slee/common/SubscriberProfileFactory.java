package com.torreren.bayprocessor.slee.common;

/**
 * This interface has to be implemented to create the 
 * <code>SubscriberProfile</code> instances.
 */

public interface SubscriberProfileFactory {

	/**
	 * Mirrors the two SubscriberProfile constructors, with and without a Subscriber.
	 */
	public SubscriberProfile createSubscriberProfile(
					Subscriber subscriber, int serviceId)
					throws UnrecognisedServiceException;

	public SubscriberProfile createSubscriberProfile(int serviceId)
					throws UnrecognisedServiceException;

}
