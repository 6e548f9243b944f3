/*
 * Mutable public pair of a service state code and its descriptor.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.ServiceDescriptor;

public class ServiceInformation
{
	public int serviceState ;
	public ServiceDescriptor servDesc;
}
