/*
 * Plain holder that links a service, a set and a counter.
 */
package com.torreren.bayprocessor.slee.meascounters;

class PendingSetCounterAssociationData {
	String serviceName;
	String setId;
	String counterId;
}
