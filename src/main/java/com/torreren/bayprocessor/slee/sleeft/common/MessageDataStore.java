/*
 * Thread-safe FIFO queue of arbitrary objects backed by an ArrayList; every method locks the store
 * instance itself.
 */
package com.torreren.bayprocessor.slee.sleeft.common;

import java.util.ArrayList;
import java.util.List;

public class MessageDataStore{

	private List queue = null;
    	
	public MessageDataStore() {
		this.queue = new ArrayList();
	}

	public synchronized void enqueue(Object obj) {
		queue.add(obj);
	}

	public synchronized Object dequeue() {
		Object obj = null;
		try {
			// Removing from an empty list throws, which is caught and printed, so dequeue returns
			// null when nothing is queued.
			obj = queue.remove(0);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return obj;
	}

	public synchronized boolean isEmpty() {
		return queue.isEmpty();
	}

	public synchronized int getSize() {
		return queue.size();
	}
}
//end of class
