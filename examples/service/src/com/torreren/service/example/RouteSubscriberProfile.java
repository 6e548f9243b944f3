/*
 * Keeps a subscriber's attributes in an in-memory HashMap keyed by attribute name. The store,
 * restore, delete, audit and storeTable hooks have empty bodies, so nothing set here is written
 * out or read back by them. Reads go through getAttribute, which getAttributeFromCache also uses,
 * and an unknown name throws AttributeNotFoundException.
 */
package com.torreren.service.example;

import com.torreren.bayprocessor.slee.common.Subscriber;
import com.torreren.bayprocessor.slee.common.SubscriberProfile;
import com.torreren.bayprocessor.slee.internalservices.DbTransactionContext;
import com.torreren.service.utils.Attribute;
import com.torreren.service.utils.AttributeNotFoundException;

import java.util.HashMap;

/**
 * Subscriber profile of the example service: it keeps no subscriber data of its own, only the attributes set on it.
 */
public class RouteSubscriberProfile extends SubscriberProfile {

	public RouteSubscriberProfile(Subscriber subscriber, int serviceID) {
		super(subscriber, serviceID);
	}

	public RouteSubscriberProfile(int serviceID) {
		super(serviceID);
	}

	public void store(DbTransactionContext trans) {
	}

	public void restore() {
	}

	public void deleteSubscriptionInfo(DbTransactionContext trans) {
	}

	public void deleteAddressInfo(String addressId) {
	}

	public void audit() {
	}

	public Attribute getAttribute(String name) throws AttributeNotFoundException {
		Attribute attribute = (Attribute) attributes.get(name);
		if (attribute == null) throw new AttributeNotFoundException(name);
		return attribute;
	}

	public void setAttribute(Attribute attribute) {
		// A second attribute with the same name replaces the first one in the map.
		attributes.put(attribute.getName(), attribute);
	}

	public Attribute[] getAttributes() {
		return (Attribute[]) attributes.values().toArray(new Attribute[0]);
	}

	/**
	 * Each element is set in array order, so a later duplicate name wins; the returned array is
	 * always empty.
	 */
	public Attribute[] setAttributes(Attribute[] attributes) {
		for (int i = 0; i < attributes.length; i++) setAttribute(attributes[i]);
		return new Attribute[0];
	}

	public Attribute getAttributeFromCache(String name) throws AttributeNotFoundException {
		return getAttribute(name);
	}

	public void storeTable(String table) {
	}

	private HashMap attributes = new HashMap();
}
