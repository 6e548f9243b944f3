package com.torreren.service.example;

import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.common.ServiceProfile;

/**
 * Service profile of the example service: its attributes are the descriptor's service-profile-params, which the
 * SLEE sets on it when it loads the jar.
 */
public class RouteServiceProfile extends ServiceProfile {

	public void initialize(ServiceDescriptor serviceDescriptor) {
	}
}
