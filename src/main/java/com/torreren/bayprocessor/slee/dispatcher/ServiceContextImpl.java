/*
 * Holds the descriptor and profiles passed in at construction and hands them out through the
 * ServiceContext getters. The state data is kept apart from them: it starts null and can only be
 * set by writing the public field directly, because no setter exists.
 */
package com.torreren.bayprocessor.slee.dispatcher;

import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.common.ServiceProfile;
import com.torreren.bayprocessor.slee.common.ServiceStateData;
import com.torreren.bayprocessor.slee.common.SubscriberProfile;

public class ServiceContextImpl implements ServiceContext
{
    private ServiceDescriptor serviceDescriptor;
    private ServiceProfile serviceProfile;
    private SubscriberProfile subscriberProfile;
    /**
     * Public so that code in other classes can attach state later. getServiceStateData returns
     * whatever was last stored here, or null.
     */
    public ServiceStateData serviceStateData;

    public ServiceContextImpl(ServiceDescriptor serviceDescriptor,
            ServiceProfile serviceProfile, SubscriberProfile subscriberProfile)
    {
        this.serviceDescriptor = serviceDescriptor;
        this.serviceProfile = serviceProfile;
        this.subscriberProfile = subscriberProfile;
        // No state exists when the context is first built.
        serviceStateData = null;
    }

    public ServiceDescriptor getServiceDescriptor()
    {
        return serviceDescriptor;
    }

    public ServiceProfile getServiceProfile()
    {
        return serviceProfile;
    }

    public SubscriberProfile getSubscriberProfile()
    {
        return subscriberProfile;
    }

    public ServiceStateData getServiceStateData()
    {
        return serviceStateData;
    }

}
