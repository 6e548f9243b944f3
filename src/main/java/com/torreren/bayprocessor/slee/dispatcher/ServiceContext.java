/*
 * Read-only view that gives a service its descriptor, its service profile, its subscriber profile
 * and its current state data. ServiceContextImpl provides these values.
 */
package com.torreren.bayprocessor.slee.dispatcher;

import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.common.ServiceProfile;
import com.torreren.bayprocessor.slee.common.ServiceStateData;
import com.torreren.bayprocessor.slee.common.SubscriberProfile;

public interface ServiceContext {

    public ServiceDescriptor getServiceDescriptor();
    public ServiceProfile getServiceProfile();
    public SubscriberProfile getSubscriberProfile();
    public ServiceStateData getServiceStateData();
}
