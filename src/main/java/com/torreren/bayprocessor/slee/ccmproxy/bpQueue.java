/*
 * First-in, first-out queue backed by a LinkedList with synchronized methods; dequeue on an empty
 * queue throws NoSuchElementException from removeFirst.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class bpQueue {

    LinkedList Q = new LinkedList();
    int size;
    public bpQueue(int size) {
	this();
    }

    public bpQueue(){
    }


    public synchronized void enqueue(Object obj) {
		Q.addLast(obj);		
    } 
  
    public synchronized Object dequeue()
	throws NullPointerException,NoSuchElementException {
		Object obj = Q.removeFirst();
	return obj;
    }
}
