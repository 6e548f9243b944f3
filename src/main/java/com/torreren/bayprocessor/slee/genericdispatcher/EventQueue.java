/*
 * Unbounded FIFO shared by producers calling enqueue and consumer threads that block in dequeue;
 * every method locks the queue object, and shutdown wakes all waiters.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class EventQueue{
	LinkedList Q= new LinkedList();
	int size;
	boolean shutdownRequest = false;
	public EventQueue(int size)
	{
		this();
	}
	
	public EventQueue()
	{
	}
	
	
	public synchronized  void enqueue(Object obj){
		Q.addLast(obj);
		// notify wakes at most one waiting consumer, one for each item added.
		notify();
	}
	
	public synchronized  Object  dequeue() throws NoSuchElementException
	{
		while(Q.size()<=0){
			// After shutdown, an empty queue ends the wait and removeFirst throws
			// NoSuchElementException, which releases blocked consumers.
			if(shutdownRequest){
				break;
			}
			try{
				wait(); //blocking wait
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		Object obj = Q.removeFirst();
		return obj;
	}
	//Returns event if available on the Q, without waiting for an imminent event.
	public synchronized Object instantDequeue() throws NoSuchElementException{
		// Throws NoSuchElementException at once when the queue is empty.
		Object obj = Q.removeFirst();
		return obj;
	}
	
	public synchronized int size(){
		return Q.size();
	}

	public synchronized void shutdown(){
		shutdownRequest = true;
		notifyAll();
	}
	
}
