/*
 * Collects wall-clock timings for named code sections per thread and prints running totals.
 * startTimer and endTimer must be called in pairs on the same thread with the same name. The first
 * records a start time in a per-thread table keyed by thread name; the second adds the elapsed
 * milliseconds and one call to that name's record. incrNumCalls counts calls and, on every
 * printFreq-th call, printAnalysis sums each name's figures over all threads and prints them to
 * standard output. A single shared instance is created lazily by getInstance through the
 * class-synchronized init.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.BaseContext;

import java.util.Date;

public class PerfAnalysis  {
	/**
	 * Single shared instance, set only by init, which is synchronized on the class so that two
	 * first callers cannot both build one.
	 */
	private static PerfAnalysis instance=null;

	protected TraceService traceService = null;
      /**
       * Timing record for one name on one thread. printAnalysis also reuses it to hold
       * cross-thread totals, filling only name, count and cumulativeTime.
       */
      public class perfDataStruct {
              public  long tbegin   = 0;
              public  long tend     = 0;
              public  String name   = null;
              public  int count     = 0;
	      public long cumulativeTime = 0;
	      public perfDataStruct(String name)
	      {
              this.name = name;
              this.count = 0;
              this.cumulativeTime = 0;
              this.tbegin = 0;
              this.tend = 0;
	      }
      };

     private int numCalls=0;
     private int printFreq=50;
	/**
	 * Maps a thread name to a Hashtable of section name to perfDataStruct. Because the key is the
	 * name rather than the Thread, two threads with the same name share one table and one start
	 * time per section.
	 */
	private java.util.Hashtable threadMap = new java.util.Hashtable();



       
	public PerfAnalysis() {
		// Each trace call is guarded by the current trace level, so a message at level N is only
		// built when the current level is N or lower.
		if(0 >= TraceServiceImpl.getCurrentLevel())
			BaseContext.getTraceService().trace(
			 0, 0,
                	 "PerfAnalysis.java", "PerfAnalysis()",
			 " entering PerfAnalysis() : ");

		// PERF_PRINT_FREQ, if set, is parsed in base 10 and replaces the default of 50. A
		// non-numeric value makes the constructor throw NumberFormatException.
		String printFreqStr = System.getProperty("PERF_PRINT_FREQ");
		if(printFreqStr != null)
		{
			printFreq= Integer.parseInt(printFreqStr,10);
			if(3 >= TraceServiceImpl.getCurrentLevel())
			   BaseContext.getTraceService().trace(3,
                                        0,
					"PerfAnalysis.java",
					 "PerfAnalysis()"," PERF_PRINT_FREQ is  " + printFreqStr);

		}
		if(3 >= TraceServiceImpl.getCurrentLevel())
			BaseContext.getTraceService().trace(3,
					0,
					 "PerfAnalysis.java",
				 "PerfAnalysis()"," printFreq is  " +printFreq);

		this.traceService = BaseContext.getTraceService();

		if(0 >= TraceServiceImpl.getCurrentLevel())
		 this.traceService.trace(0, 
		 0,
		 "PerfAnalysis.java", "PerfAnalysis() ",
		 " leaving PerfAnalysis() : ");

}

     public void startTimer(String name)
     {
	java.util.Hashtable perfDataTable=null;
	perfDataStruct t=null;
	Date d =null;

	String thrName = Thread.currentThread().getName();
	perfDataTable = (java.util.Hashtable)threadMap.get(thrName);

	// The calling thread's table, and below it the named record, are created on first use, so
	// startTimer does not fail for an unseen thread or name.
	if(perfDataTable == null) {
		if(0 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(0, 
		 	0,
		 	"PerfAnalysis.java", "startTimer", 
			" creating perfDataTable for thread " + thrName);
		perfDataTable = new java.util.Hashtable();
		threadMap.put(thrName, perfDataTable);
	}

	t = (perfDataStruct)perfDataTable.get(name);
	if(t == null) {
		if(3 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(3, 
		 	0,
		 	"PerfAnalysis.java", "startTimer", " creating perdDataStruct " + name);
		t = new perfDataStruct(name);
		perfDataTable.put(name,t);		
	}

     	d = new Date();
	// A second startTimer before endTimer overwrites the start time, so only the latest interval
	// is measured.
	t.tbegin = d.getTime();
     }

     public void endTimer(String name)
     {
	perfDataStruct t=null;
	java.util.Hashtable perfDataTable=null;
	Date d2 =new Date();
	String thrName = Thread.currentThread().getName();
	perfDataTable = (java.util.Hashtable)threadMap.get(thrName);

	// If this thread has no table, or no record for the name, endTimer only traces and returns;
	// nothing is counted.
	if(perfDataTable == null) {
		if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5, 
			 0,
			 "PerfAnalysis.java", "startTimer", 
			 " could not find perfDataTable for thread " + thrName);
		return;
	}

	t = (perfDataStruct)perfDataTable.get(name);
	if(t == null) 
         {
		if(5 >= TraceServiceImpl.getCurrentLevel())
			traceService.trace(5,
                        0,
                         "PerfAnalysis.java", "endTimer() ", 
			 " ERROR : name" + name + " not found  "); 
                return;

	}

	t.tend = d2.getTime();
	// Example: a start at 1000 ms and an end at 1250 ms add 250 to cumulativeTime and 1 to count.
	// A repeated endTimer without a new startTimer measures again from the same start.
	t.cumulativeTime= t.cumulativeTime + (t.tend- t.tbegin);
	t.count++;

      }

     public void printAnalysis()
     {
	// Totals are built in fresh perfDataStruct objects, so printing leaves the per-thread figures
	// unchanged and they keep accumulating.
	java.util.Hashtable totals= new java.util.Hashtable();
	perfDataStruct t;
	java.util.Hashtable tm;
	perfDataStruct tTotals;

	int i=1;

	System.out.println(" ****** PERFORMANCE MATRIX (number of Calls = "
		+ numCalls + " : **********");
	System.out.println("name \t\t count \t time (milliSec)\n");

	for(java.util.Enumeration thr = threadMap.elements(); thr.hasMoreElements();)
	{
		tm=(java.util.Hashtable)thr.nextElement();
		for( java.util.Enumeration e = tm.elements(); e.hasMoreElements(); )
		{
			t = (perfDataStruct)e.nextElement();

			// Records with the same name from different threads are merged. For example, counts 3
			// and 2 with times 40 and 60 print as 5 and 100.
			if( (tTotals =(perfDataStruct)totals.get(t.name)) == null) {
			   tTotals =new perfDataStruct(t.name);
			   tTotals.cumulativeTime = t.cumulativeTime;
			   tTotals.count = t.count;
			   totals.put(t.name, tTotals);
			} else {
			   tTotals.cumulativeTime+= t.cumulativeTime;
			   tTotals.count+= t.count;
			}
                }
	}

	i = 0;
	for( java.util.Enumeration e = totals.elements(); e.hasMoreElements(); )
	{
	   i++;
	   t = (perfDataStruct)e.nextElement();
	   if(t !=null)
		   System.out.println(t.name + "\t\t" + t.count + "\t"+ t.cumulativeTime);
	}

      }

     public void incrNumCalls()
     {
	if(0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,
			"PerfAnalysis.java", "incrNumCalls", " entering incrNumCalls()");

	// Only the increment itself is done under the instance lock.
	synchronized (this)
	{
        numCalls++;
	}

	// With the default printFreq of 50, totals are printed on the 50th call, the 100th call, and
	// so on.
	if((numCalls % printFreq) == 0)
	{
		printAnalysis();
	}

	if(0 >= TraceServiceImpl.getCurrentLevel())
		traceService.trace(0, 0,
			"PerfAnalysis.java", "incrNumCalls", " leaving incrNumCalls()");
      }

	static synchronized public void init()
	{

	 if(0 >= TraceServiceImpl.getCurrentLevel())
		BaseContext.getTraceService().trace(0,
			 0,
                	 "PerfAnalysis.java", "init ",
			 " entering init()");

	if( instance == null)
	{
	    instance = new PerfAnalysis();
	}

	if(0 >= TraceServiceImpl.getCurrentLevel())
		BaseContext.getTraceService().trace(0,
			 0,
                	 "PerfAnalysis.java", "init ",
			 " leaving init()");
	}

	public static PerfAnalysis getInstance()
	{
		// init repeats the null check under its class lock, so concurrent first calls still end up
		// with one instance.
		if (instance == null )
			init();

		return instance;
	}

//end class PerfAnalysis


}
