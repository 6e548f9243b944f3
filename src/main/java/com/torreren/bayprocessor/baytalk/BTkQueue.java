/*
 * Bounded blocking queue shared by producer and consumer threads, with all its state guarded by
 * the object's monitor. Producers wait while the queue holds at least the size limit, and
 * consumers wait while it is empty. Each wait times out after two seconds, so the loop rechecks
 * the size and the stop flag. stopQueue ends every wait loop for good: after it, enqueued objects
 * are dropped and reads return null or zero.
 */
package com.torreren.bayprocessor.baytalk;

import com.torreren.util.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class BTkQueue {
    static final Logger logger = new Logger("BayTalk");
    static final int _mtdStopQ = logger.getMethodNumber("stopQueue");
    static final int _mtdEnquue = logger.getMethodNumber("eventEnqueue");
    static final int _mtdGet = logger.getMethodNumber("get");
	static final int _mtdGeneric = logger.getMethodNumber("Generic");
    /**
     * Always touched under this object's monitor, because every method that reads or changes it is
     * synchronized.
     */
    List _queue;
    /**
     * Set once and never cleared, so a stopped queue cannot be restarted.
     */
    boolean stopFlag = false;

    /**
     * These count threads currently inside eventEnqueue or get/getBulk, including those parked in
     * wait; only toString reports them.
     */
    int _sleepingProducers;
    int _sleepingConsumers;
	int _maxBtkQueueSize;

    public BTkQueue() {
	logger.logMsg (5, _mtdGeneric, 0,
                "BayTalk BTkQueue() - Entering");

        _queue = Collections.synchronizedList(new LinkedList());
	_sleepingProducers = 0;
	_sleepingConsumers = 0;
	// This default is replaced by the SLEE_MAX_BTK_QUEUE_SIZE system property when that is set; a
	// non-numeric value makes the Integer constructor throw NumberFormatException out of this
	// constructor.
	_maxBtkQueueSize = 5000;
	String strMaxBtkQueueSize = null;
        try {
        	strMaxBtkQueueSize = java.lang.System.getProperty("SLEE_MAX_BTK_QUEUE_SIZE");
        }
        catch (Exception ex) {
              ex.printStackTrace();
        } 

        if (strMaxBtkQueueSize != null) {
		Integer lIntMaxBtkQueueSize = new Integer(strMaxBtkQueueSize);
		_maxBtkQueueSize = lIntMaxBtkQueueSize.intValue();
		logger.logMsg (5, _mtdGeneric, 0,
        	        "BayTalk Setting _maxBtkQueueSize to [" + _maxBtkQueueSize + "]");
        }
	else {
        	logger.logMsg (5, _mtdGeneric, 0,
               	 	"SLEE_MAX_BTK_QUEUE_SIZE not defined. BayTalk Setting _maxBtkQueueSize to default value [" + _maxBtkQueueSize + "]");
	}

	logger.logMsg (5, _mtdGeneric, 0,
                "BayTalk BTkQueue() - Exiting");
    }

    public synchronized void stopQueue() {
        logger.logMsg (5, _mtdStopQ, 0,
                "BayTalk Stopping Queue.");

        stopFlag = true;
        // Wakes every waiting producer and consumer so they see the flag and leave their loops.
        notifyAll();
    }

    /**
     * Blocks while the queue is full, and if the queue is stopped first, obj is discarded without
     * notice. Example with the default limit: at size 5000 the caller waits, rechecking every two
     * seconds until a consumer brings the size below 5000.
     */
    public synchronized void eventEnqueue(Object obj) {
      	int size;
	_sleepingProducers++; 
	while (!stopFlag){
		size = _queue.size();

		if (size >= _maxBtkQueueSize) {
        		try {
            			if (logger.isLoggable (1, _mtdEnquue)) {
                			logger.logMsg (1, _mtdEnquue, 0,
                    				"BayTalk Queue size [" + size + "] >= " + _maxBtkQueueSize + "Queue full sleeping.");
				}
				logger.logMsg (3, _mtdEnquue, 0,
                                	"BayTalk eventEnqueue() - Queue size [" + size + "] >= " + _maxBtkQueueSize + ", sleeping for 2 Sec.");

            			// wait releases the monitor so consumers can drain the queue meanwhile,
            			// and the timeout covers wake-ups that never come.
            			wait(2000);
        		}
        		catch (Exception exp) {
            			exp.printStackTrace();
				logger.logMsg (3, _mtdEnquue, 0,
                                	"BayTalk eventEnqueue() - Exception encountered in Sleep");
			}
		}
		else {
        		_queue.add(obj);
        		// wake consumers waiting on an empty queue
       			if (size == 0) {
            			notifyAll();
        		}
			break;
        	}
    	}
	_sleepingProducers--;
    }

    /**
     * Returns the oldest object, or null once the queue is stopped, waiting up to two seconds at a
     * time while the queue is empty.
     */
    public synchronized Object get() {
        int size;
	_sleepingConsumers++;
	while (!stopFlag) {
        	size = _queue.size();
        	if (size == 0) {
           	 try {
                	if (logger.isLoggable (1, _mtdGet)) {
                    		logger.logMsg (1, _mtdGet, 0,
                        		"BayTalk Queue empty sleeping.");
                	}
 
                	wait(2000);
            	    }
            
            	    catch (Exception exp) {
                	exp.printStackTrace();
                	logger.logMsg (3, _mtdGet, 0,
                                "BayTalk get() - Exception encountered in Sleep");
                    }
            	}
		else {
           		Object ret = _queue.remove(0);
    		    // Waiting producers are notified only when the size before removal was exactly
    		    // 1400; otherwise they rely on their two-second timeout.
    		    if (size == 1400) {
        			notifyAll();
		    }
	    	_sleepingConsumers--;
		return ret;
		}
	}
	_sleepingConsumers--;
	return (null);
    }

    /**
     * Moves up to objects.length of the oldest items into objects, starting at index 0, and
     * returns how many it moved; it waits only while the queue is empty. Example: with 7 queued
     * and an array of 5, it returns 5 and leaves 2 queued; once the queue is stopped it returns 0.
     */
    public synchronized int getBulk(Object[] objects) {
	int expObjects = objects.length;
	int objCount;
	objCount = 0;
        int size;
        int idx;
	_sleepingConsumers++;
	while (!stopFlag) {
        	size = _queue.size();
        	if (size == 0) {
           	 try {
                	if (logger.isLoggable (1, _mtdGet)) {
                    		logger.logMsg (1, _mtdGet, 0,
                        		"BayTalk Queue empty sleeping.");
                	}
 
                	wait(2000);
            	    }
            
            	    catch (Exception exp) {
                	exp.printStackTrace();
                	logger.logMsg (3, _mtdGeneric, 0,
                                "BayTalk getBulk() - Exception encountered in Sleep");
                    }
            	}
		else {
			idx = 0;
			while ((idx < size) && (objCount != expObjects)) {
				Object ret = _queue.remove(0);
				objects[objCount] = ret;
				objCount++;
				idx++;
			}
		    // Producers are notified only when this test on the pre-removal size passes; otherwise
		    // they recheck after their two-second wait.
		    if ((size <= 1400) && ((size + objCount) > 1400)) {
        			notifyAll();
		    }
	    	_sleepingConsumers--;
		return (objCount);
		}
	}
	_sleepingConsumers--;
	return (objCount);
    }

    public synchronized String toString() {
	return("BayTalk Size: [" + _queue.size() + "] Consumers: [" + _sleepingConsumers + "] Producers: [" + _sleepingProducers + "]");
    }
}
