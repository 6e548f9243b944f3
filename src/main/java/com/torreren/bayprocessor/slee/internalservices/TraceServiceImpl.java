/*
 * Formats trace messages and writes them to standard output, a log file or both, dropping those
 * below the configured level unless they are ERROR or higher. One initialize overload truncates
 * the file; the other appends and sets the rollover rules. Before each write, trace may roll the
 * file over, either when its size reaches a limit or after a set number of trace calls. The
 * current level, the log file and the call counter are static, so every instance shares them, and
 * file work is serialized on the class lock.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.SleeInternalContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TraceServiceImpl implements TraceService
{
	protected int traceLevel = TraceLevel.UNKNOWN_LEVEL;	
	/**
	 * Static copy of the level that getCurrentLevel returns, so it holds whatever level any
	 * instance set last.
	 */
	protected static int curTraceLevel = TraceLevel.UNKNOWN_LEVEL;
	protected boolean isStdOut = false;
	protected boolean isFileOut = false;
	protected boolean isTimeStamp = true;
	protected boolean isDateStamp = true;
	protected String traceFile;
	/**
	 * The size check requires a value of zero or more, so -1 turns size-based rollover off.
	 */
	protected long maxLogFileSize = -1;
	private PrintWriter pWriter;
	private OutputStream fos;
	private static File logFile;
	private static File logFileOld;
	/**
	 * In count mode, the number of trace calls between rollovers; the second initialize copies it
	 * from maxLogFileSize.
	 */
	private long MAX_LENGTH_SEEK_COUNTER = -1 ; 
	private static long lengthSeekCounter = -1 ; 
	private boolean Size_Mode = true;
	private boolean Single_Rollover = false;

	/**
	 * SimpleDateFormat is not thread-safe, so each use locks on this instance.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SSS");

	public TraceServiceImpl()
	{
	}
	
	/** Initializes the trace service without log rollover settings.**/
    public void initialize(String traceFile, int level, boolean stdOutTrace, boolean fileOutTrace, boolean timeStampFlag, boolean dateStampFlag) throws IOException
	{
		// The guard reads the level before it is replaced; on a first call it is still
		// UNKNOWN_LEVEL (7), so 1 >= 7 is false and nothing is logged.
		if (TraceLevel.VERBOSE >= getCurrentLevel()) 
    		trace(TraceLevel.VERBOSE, -1, "TraceServiceImpl.java", "initialize()", "INITIALIZING TRACE SERVICE ...");

		traceLevel = level;	
		curTraceLevel = level;
		curTraceLevel = level;
		isStdOut = stdOutTrace;
		// File output is only enabled when a file name is given.
		isFileOut = fileOutTrace && traceFile != null;
		isTimeStamp = timeStampFlag;
		isDateStamp = dateStampFlag;
		try 
		{ 
			if(null == traceFile) 
			{
				if (TraceLevel.ERROR >= getCurrentLevel()) 
    				trace(TraceLevel.ERROR, -1, "TraceServiceImpl.java" , "initialize()", "NO TRACE FILE SPECIFIED");
			}
			else
			{
        		this.traceFile = traceFile;
				logFile = new File(traceFile);
				// No append flag, so an existing file is truncated; the PrintWriter flushes on
				// every println.
				fos = new FileOutputStream(logFile);
				pWriter = new PrintWriter(fos, true);
        	}
		} catch(IOException e) {
			if (TraceLevel.PRINT >= getCurrentLevel()) 
    			System.err.println("Caught exception: " + e.toString());
        	isFileOut = false;
			// The stream is closed before the exception is rethrown, and isFileOut stays false, so
			// later traces go only to standard output if it is enabled.
			if(fos != null)
				fos.close();
			throw new IOException("INITIALIZATION OF TRACE SERVICE FAILED" +
			" - UNABLE TO GET HANDLE TO: "+traceFile+"::LOGGING ON TO STANDARD OUTPUT");
		}
		
	}
	
	/** Initializes the trace service together with the log rollover settings.**/
    public void initialize(String traceFile, int level, boolean stdOutTrace, boolean fileOutTrace, boolean timeStampFlag, boolean dateStampFlag,
	                       long maxLogFileSize, boolean Size_Mode, boolean Single_Rollover) throws IOException
	{
		if (TraceLevel.VERBOSE >= getCurrentLevel()) 
    		trace(TraceLevel.VERBOSE, -1, "TraceServiceImpl.java", "initialize()", "INITIALIZING TRACE SERVICE ...");

		traceLevel = level;	
		curTraceLevel = level;
		curTraceLevel = level;
		isStdOut = stdOutTrace;
		isFileOut = fileOutTrace && traceFile != null;
		isTimeStamp = timeStampFlag;
		isDateStamp = dateStampFlag;
		this.maxLogFileSize = maxLogFileSize;
		MAX_LENGTH_SEEK_COUNTER = this.maxLogFileSize;		
		this.Size_Mode = Size_Mode;
		this.Single_Rollover = Single_Rollover;
		try 
		{ 
			if(null == traceFile) 
			{
				if (TraceLevel.ERROR >= getCurrentLevel()) 
    				trace(TraceLevel.ERROR, -1, "TraceServiceImpl.java" , "initialize()", "NO TRACE FILE SPECIFIED");
			}
			else
			{
        		this.traceFile = traceFile;
				logFile = new File(traceFile);
				// Appends, so earlier content survives a restart.
				fos = new FileOutputStream(logFile, true);
				pWriter = new PrintWriter(fos, true);
        	}
		} catch(IOException e) {
			if (TraceLevel.PRINT >= getCurrentLevel()) 
    			System.err.println("Caught exception: " + e.toString());
        	isFileOut = false;
			if(fos != null)
				fos.close();
			throw new IOException("INITIALIZATION OF TRACE SERVICE FAILED" +
			" - UNABLE TO GET HANDLE TO: "+traceFile+"::LOGGING ON TO STANDARD OUTPUT");
		}
		
	}

	/**
	 * Closes the current writer and renames the file to a time-stamped ".Saved" name, or to ".old"
	 * in single-rollover mode, then opens a fresh file. If the rename fails, the file is reopened
	 * in append mode so nothing is lost. It is called while trace already holds the class lock,
	 * and the nested lock is reentrant.
	 */
	private void createNewFile()
	{
		if(isFileOut)
		{
			synchronized (TraceServiceImpl.class) 
			{
				try
				{
					pWriter.flush();
					pWriter.close();
					fos.close();
					String traceFileOld = "";
					if(!Single_Rollover)
					{
						traceFileOld = traceFile + "_" +
	                           new Date().toString().replaceAll(" ", "_") + ".Saved";
					}    
					else
					{
				    	traceFileOld = traceFile + ".old";
					}
					logFileOld = new File(traceFileOld);
					boolean renamed = logFile.renameTo(logFileOld);
					logFile = new File(traceFile);
					fos = new FileOutputStream(logFile, !renamed);
					pWriter = new PrintWriter(fos, true);
				}
				catch(Exception e)
				{
					// If rollover fails, output falls back to standard output.
					isStdOut = true;
					System.out.println("UNABLE TO CLOSE: "+traceFile
					+"::LOGGING ON TO STANDARD OUTPUT");
			   	}
			}
		}
	}
			
    public void trace(int level, int tId , String sourceFile, String methodName, String traceMessage) 
	{
		// ERROR and above always pass. At traceLevel 6, a level-5 message gives 5 < 5 false and is
		// written; at traceLevel 3, a level-2 message is dropped.
		if(level < traceLevel && level < TraceLevel.ERROR)
		{
			return;
		}
		
        synchronized (TraceServiceImpl.class) {
        if ( isFileOut && Size_Mode )
        {
           // For example, with a limit of 1000 and a file length of 1000, the file rolls over
           // before this line is written.
           if ( maxLogFileSize >= 0 && logFile.length() >= maxLogFileSize ) {
            	    createNewFile();
           }
        }
        else if ( isFileOut && !Size_Mode )
        {
           // The shared counter starts at -1; with a limit of 100 the first rollover happens on
           // the 101st call, then every 100 calls after the reset to 0.
           if ( (lengthSeekCounter+=1) >= MAX_LENGTH_SEEK_COUNTER ) {
                    lengthSeekCounter = 0;
            	    createNewFile();
           }
        }	
		 		
        }
		// The date is prepended after the time, so the final layout is date::time:: ( thread )
		// file::method::message.
		String trace = " ( " +Thread.currentThread().getName()+ " ) "+ sourceFile + "::" + methodName;
		Date d = new Date();
		if(isTimeStamp)
		{
			String timeFormatter;
			synchronized (format) { timeFormatter = format.format(d); }
    		trace = timeFormatter + "::" + trace;
		}
		
		if(isDateStamp)
		{
			// Short date style in the default locale.
			String dateFormatter = (DateFormat.getDateInstance(DateFormat.SHORT)).format(d);
        	trace = dateFormatter + "::" + trace;
		}
		
		trace = trace + "::" + traceMessage;

		if(isStdOut)
		{
			System.out.println(trace);			
		}
		if(isFileOut)
		{
        	synchronized (TraceServiceImpl.class) { 
                pWriter.println(trace);
            }
		}
	}

	public void trace(int level, int traceId, String sourceFile, String methodName, String traceMessage, TraceContext traceContext) 
	{
        if(level < traceLevel && level < TraceLevel.ERROR)
        {
            return;
        }
		
        synchronized (TraceServiceImpl.class) {
        if ( isFileOut && Size_Mode )
        {
           if ( maxLogFileSize >= 0 && logFile.length() >= maxLogFileSize ) {
            	    createNewFile();
           }
        }
        else if ( isFileOut && !Size_Mode )
        {
           if ( (lengthSeekCounter+=1) >= MAX_LENGTH_SEEK_COUNTER ) {
                    lengthSeekCounter = 0;
            	    createNewFile();
           }
        }	
		 
        }
        String trace = " ( " +Thread.currentThread().getName()+ " ) "+ sourceFile + "::" + methodName;
        Date d = new Date();
        if(isTimeStamp)
        {
			String timeFormatter;
			synchronized (format) { timeFormatter = format.format(d); }
			trace = timeFormatter + "::" + trace;
        }

        if(isDateStamp)
        {
            String dateFormatter = (DateFormat.getDateInstance(DateFormat.SHORT)).format(d);
            trace = dateFormatter + "::" + trace;
        }

        // traceContext is dereferenced here, so it must not be null.
        trace = trace + "::" + traceMessage + "::" + traceContext.toString();

        if(isStdOut)
        {
            System.out.println(trace); 
        }
        if(isFileOut)
        {
            synchronized (TraceServiceImpl.class) {
                pWriter.println(trace);
            }
        }
	}

	/**
	 * Updates both the instance filter and the shared static level.
	 */
	public void setTraceLevel(int level) 
	{
		this.traceLevel = level;
		this.curTraceLevel = level;
		this.curTraceLevel = level;
	}	
	public int getTraceLevel() 
	{
		return this.traceLevel;
	}

	public void setStdOutTrace(boolean flag) 
	{
		this.isStdOut = flag;	
	}	
    public void setFileOutTrace(boolean flag) 
	{
		this.isFileOut = flag;	
	}	

    public void setTimeStamp(boolean flag) 
	{
		this.isTimeStamp = flag;	
	}	
	
    public void setDateStamp(boolean flag) 
	{
		this.isDateStamp = flag;	
	}	
	
	public static int getCurrentLevel() 
	{
        return curTraceLevel;
	}

	/** post the messages as they are accepted to agent*/
	public void reportCallHistoryInfo(String callId,String message,int criteriaId,int testOrTraceIndicator)
	{
		if (TraceLevel.VERBOSE >= getCurrentLevel()) 
    		trace(TraceLevel.TRACE, -1, "TraceServiceImpl.java", "reportCallHistoryInfo()", "reportingCallHistoryInfo to Agent ...");
		SleeInternalContext.getAgent().reportCallHistoryInfo(callId,message,criteriaId,testOrTraceIndicator);
	}
}
