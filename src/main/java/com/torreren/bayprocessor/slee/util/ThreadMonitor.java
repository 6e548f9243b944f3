package com.torreren.bayprocessor.slee.util;

/**
 * This class serves usefull for monitoring the threads created by the Server to run
 * The server specific threads (without app specific threads)
 *
 */
public class ThreadMonitor {

    /**
     * Shared counters, guarded by the class lock in incWaitCount and decWaitCount.
     */
    static int miMaxThreadCount;

    static int miMMGRWaitCount;

    static int miCCMWaitCount;

    /**
     * Sets the total number threads that are hosted by the server.
     * @param aiThreadCount the total number of threads per server(at runtime)
     */
    public static void setMaxThreadCount(int aiThreadCount) {

        // Not synchronized, unlike the wait count methods.
        miMaxThreadCount = aiThreadCount;
    }

    /**
     * increment the appropriate waits count based on the arguments
     * @param aiCompId          Compnent Id - Container Id
     */
    public synchronized static void incWaitCount(int aiCompId)
    {

        // Component 0 counts MMGR waits and 1 counts CCM waits; any other id changes nothing.
        if( 0 == aiCompId )
            miMMGRWaitCount++;
        else if( 1 == aiCompId )
            miCCMWaitCount++;

        if( miMaxThreadCount == miMMGRWaitCount+miCCMWaitCount )
        {
        }
    }

    /**
     * decrement the appropriate waits count based on the arguments
     * @param aiCompId          Compnent Id - Container Id
     */
    public synchronized static void decWaitCount(int aiCompId)
    {

        // Counts never go below zero; a decrement at zero is ignored.
        if( 0 == aiCompId && miMMGRWaitCount > 0 )
            miMMGRWaitCount--;
        else if( 1 == aiCompId &&  miCCMWaitCount > 0 )
            miCCMWaitCount--;

        if( ( miMaxThreadCount - 1 )  == miMMGRWaitCount+miCCMWaitCount )
        {
        }
    }
}
