package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.dispatcher.ServiceContext;

/**
 * Implemented by the service class of a deployed service that is not a NewService:
 * the dispatcher hands each new service instance its context.
 */
public interface Service {
	public void setContext(ServiceContext context);
}
