/*
 * Adapts the inherited trace service into a managed component whose settings come from a
 * ConfigRepository. On the first move to state 0, init reads every trace parameter, archives any
 * existing trace file and hands the results to the superclass initialize. Later moves to state 0
 * call reInit, which only rewrites the inherited level, output and stamp fields in place.
 * updateConfiguration applies name/value pairs to the same fields at run time and rejects bad
 * values instead of ignoring them. Each path that changes the level writes both the instance
 * curTraceLevel and the static TraceServiceImpl.curTraceLevel.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.agent.MComponent;
import com.torreren.bayprocessor.agent.MComponentState;
import com.torreren.bayprocessor.agent.OperationType;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.Pair;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.common.UnableToChangeStateException;
import com.torreren.bayprocessor.slee.common.UnableToUpdateConfigException;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class SleeTraceService extends TraceServiceImpl implements MComponent {

	//Local Data Members
    private ConfigRepository configReposit = null;
	/**
	 * Starts at 2, the only state from which a move to 0 runs the full init rather than reInit.
	 */
	private int state= 2;

	//Class Constructor
    public SleeTraceService(ConfigRepository p_configRep){
		// A null repository is accepted here; init falls back to the one from SleeInternalContext
		// on first use.
		configReposit = p_configRep;
    }

	//Reads the trace configuration and initializes the trace service
	private void init() throws IOException {
		if (null == configReposit){
			configReposit = SleeInternalContext.getConfigRepository();
		}
		String paramValue = null;
		// Starts from the inherited level, so a missing or unrecognised TR_TRACE_LEVEL keeps the
		// current level; text is matched ignoring case.
		int trLevel = traceLevel;
		paramValue = configReposit.getValue(ParameterName.TR_TRACE_LEVEL);
		if(null != paramValue){	
			// The alarm test stands apart from the chain below, but nothing later matches "alarm",
			// so it stays 6; "perf" (3) is recognised only here, not in reInit or
			// updateConfiguration.
			if(paramValue.equalsIgnoreCase("alarm")){		
				trLevel = 6;
			}
			if(paramValue.equalsIgnoreCase("perf")){		
				trLevel = 3;
			}
			else if(paramValue.equalsIgnoreCase("error")){		
				trLevel = 5;
			}
			else if(paramValue.equalsIgnoreCase("always")){		
				trLevel = 4;
			}
			else if(paramValue.equalsIgnoreCase("servicetrace")){		
				trLevel = 4;
			}
			else if(paramValue.equalsIgnoreCase("warning")){		
				trLevel = 2;
			}
			else if(paramValue.equalsIgnoreCase("verbose")){		
				trLevel = 1;
			}
			else if(paramValue.equalsIgnoreCase("trace")){		
				trLevel = 0;
			}
			else if(paramValue.equalsIgnoreCase("print")){		
				trLevel = -1;
			}

			// Both level fields are written only when the parameter is present.
			TraceServiceImpl.curTraceLevel = trLevel;
			curTraceLevel = trLevel;		
		}
        
		// Each flag below changes only on the text true or false in any case; an absent or other
		// value keeps the inherited setting.
		boolean stdOut = isStdOut;
		paramValue = configReposit.getValue(ParameterName.TR_STDOUT_FLAG);
		if(null != paramValue){	
			if(paramValue.equalsIgnoreCase("false")){
				stdOut = false;
			}
			else if(paramValue.equalsIgnoreCase("true")){
				stdOut = true;
			}
		}
		boolean fileOut = isFileOut;
		paramValue = configReposit.getValue(ParameterName.TR_FILEOUT_FLAG);
		if(null != paramValue){	
			if(paramValue.equalsIgnoreCase("false")){
				fileOut = false;
			}
			else if(paramValue.equalsIgnoreCase("true")){
				fileOut = true;
			}
		}
		boolean timeStamp = isTimeStamp;
		paramValue = configReposit.getValue(ParameterName.TR_TIMESTAMP_FLAG);
		if(null != paramValue){	
			if(paramValue.equalsIgnoreCase("false")){
				timeStamp = false;
			}
			else if(paramValue.equalsIgnoreCase("true")){
				timeStamp = true;
			}
		}
		boolean dateStamp = isDateStamp;
		paramValue = configReposit.getValue(ParameterName.TR_DATESTAMP_FLAG);
		if(null != paramValue){	
			if(paramValue.equalsIgnoreCase("false")){
				dateStamp = false;
			}
			else if(paramValue.equalsIgnoreCase("true")){
				dateStamp = true;
			}
		}
		String traceFilePath = null;
		String logDir = configReposit.getValue(ParameterName.TR_LOG_DIR);
		// Appending the separator makes "logs" and "logs/" both give "logs/trace.log" for a file
		// named trace.log on a system using '/'.
		if(null != logDir && !logDir.endsWith(File.separator))
			logDir = logDir + File.separator;

		String logFile = configReposit.getValue(ParameterName.TR_LOG_FILE_NAME);
		// File output needs both a directory and a file name; if either is missing it is forced
		// off regardless of TR_FILEOUT_FLAG, and traceFilePath stays null.
		if(null != logFile && null != logDir)
		{
			traceFilePath = logDir + logFile;
		}
		else
		{
			fileOut = false;
		}
		if(traceFilePath != null){
			File curFile = new File(traceFilePath);
			//Keep an existing trace file under a date-stamped name
			if(curFile.exists()){
				// The old file is renamed to the path plus the current date text with spaces
				// turned into underscores and ".Saved" appended, so tracing starts a fresh file at
				// the configured path; the renameTo result is not checked.
				String logFileOld = traceFilePath + "_" + new Date().toString().replaceAll(" ", "_") + ".Saved";
				File oldFile = new File(logFileOld);
				curFile.renameTo(oldFile);
			}
		}
		// Size mode defaults to on; only the text false turns it off.
		boolean Size_Mode = true;
		paramValue = configReposit.getValue(ParameterName.TR_SIZE_MODE);
		if(null != paramValue){	
			if(paramValue.equalsIgnoreCase("false")){
				Size_Mode = false;
			}
		}
//Changes for file size and Rollover
		long maxLogFileSize = 100*50;
		// The default is 5000 with size mode off and 10,000,000 with it on; both are only
		// fallbacks for the parse below.
		if(Size_Mode)
			maxLogFileSize = 10000*1000;
		
		try {
			// A missing MAX_LOG_FILE_SIZE makes parseLong fail on null, as does non-numeric text,
			// so the catch keeps the size-mode default and prints it; a parsed value overrides the
			// default in either mode.
			maxLogFileSize = Long.parseLong(configReposit.getValue(ParameterName.MAX_LOG_FILE_SIZE));
		} catch (Exception e) {
			System.out.println("Parsing problem with log file size using default "+maxLogFileSize);
		}
		// Single rollover is off unless the parameter reads true.
		boolean Single_Rollover = false;
		paramValue = configReposit.getValue(ParameterName.TR_SINGLE_ROLLOVER);
		if(null != paramValue){	
			if(paramValue.equalsIgnoreCase("true")){
				Single_Rollover = true;
			}
		}
		
		// All computed values reach the superclass in this one call; traceFilePath may be null
		// here, with fileOut already false.
		super.initialize(traceFilePath , trLevel , stdOut , fileOut, timeStamp ,dateStamp , maxLogFileSize , Size_Mode , Single_Rollover);
	}

	//API to re-initialize log level and file out path if required
	private void reInit(){
		// Unlike init, values go straight into the inherited fields, no file is archived and the
		// superclass is not re-initialised, so a changed log directory or file name has no effect
		// here.
		String paramValue = null;
		paramValue = configReposit.getValue(ParameterName.TR_TRACE_LEVEL);
		if(null != paramValue){	
			if(paramValue.equalsIgnoreCase("alarm")){		
				traceLevel = 6;
			}
			else if(paramValue.equalsIgnoreCase("error")){		
				traceLevel = 5;
			}
			else if(paramValue.equalsIgnoreCase("always")){		
				traceLevel = 4;
			}
			else if(paramValue.equalsIgnoreCase("servicetrace")){		
				traceLevel = 4;
			}
			else if(paramValue.equalsIgnoreCase("warning")){		
				traceLevel = 2;
			}
			else if(paramValue.equalsIgnoreCase("verbose")){		
				traceLevel = 1;
			}
			else if(paramValue.equalsIgnoreCase("trace")){		
				traceLevel = 0;
			}
			else if(paramValue.equalsIgnoreCase("print")){		
				traceLevel = -1;
			}

			TraceServiceImpl.curTraceLevel = traceLevel;
			curTraceLevel = traceLevel;		
		}

		paramValue = configReposit.getValue(ParameterName.TR_STDOUT_FLAG);
		if(null != paramValue){	
			if(paramValue.equalsIgnoreCase("false")){
				isStdOut = false;
			}
			else if(paramValue.equalsIgnoreCase("true")){
				isStdOut = true;
			}
		}
		
		paramValue = configReposit.getValue(ParameterName.TR_FILEOUT_FLAG);
		if(null != paramValue){	
			if(paramValue.equalsIgnoreCase("false")){
				isFileOut = false;
			}
			else if(paramValue.equalsIgnoreCase("true")){
				isFileOut = true;
			}
		}
		
		paramValue = configReposit.getValue(ParameterName.TR_TIMESTAMP_FLAG);
		if(null != paramValue){	
			if(paramValue.equalsIgnoreCase("false")){
				isTimeStamp = false;
			}
			else if(paramValue.equalsIgnoreCase("true")){
				isTimeStamp = true;
			}
		}
		boolean dateStamp = isDateStamp;
		paramValue = configReposit.getValue(ParameterName.TR_DATESTAMP_FLAG);
		if(null != paramValue){	
			if(paramValue.equalsIgnoreCase("false")){
				isDateStamp = false;
			}
			else if(paramValue.equalsIgnoreCase("true")){
				isDateStamp = true;
			}
		}

		// With no trace file from an earlier initialise, file output is forced off and a level-2
		// warning is traced.
		if(null == traceFile){
			isFileOut = false;
			if(2 >= TraceServiceImpl.getCurrentLevel())
				trace(2 , -1 , "SleeTraceService.java" , "reInit()" , "NO TARGET TRACE FILE SPECIFIED SO FAR");
		}
	}

	//Implementing MComponent interface
	public void changeState(MComponentState componentState) throws UnableToChangeStateException {
		// Case 0 runs init only from state 2 and reInit from any other state, so going from 1 back
		// to 0 reloads the settings. Case 2 is accepted from any state, and values not listed are
		// ignored without error.
		int newState = componentState.getValue();
		switch(newState){
			case 0:
				try{
					if(state == 2)
						init();
					else
						reInit();
					state = componentState.getValue();
				}catch(IOException ioe){
					// An IOException from init is wrapped, and the state stays unchanged because
					// the assignment above was skipped.
					throw new UnableToChangeStateException(ioe.getMessage());
				}
				break;
			case 1:
				if(state == 0){
					state = componentState.getValue();
				}else{
					throw new UnableToChangeStateException("ONLY STATE CHANGE FROM LOADED TO RUNNING ALLOWED");
				}
				break;
			case 2:
				state = componentState.getValue();
				break;
			case 5:
				throw new UnableToChangeStateException("CANNOT EXTERNALLY CHANGE STATE  TO ERROR");
		}
	}

	/**
	 * Only operation type 1 is handled; any other type is traced at level 2 and ignored.
	 */
	public void updateConfiguration(com.torreren.bayprocessor.slee.common.Pair[] configData, OperationType opType) throws UnableToUpdateConfigException {
		if(5 >= TraceServiceImpl.getCurrentLevel())
			BaseContext.getTraceService().trace(5, -1 , "SleeTraceService.java" , "updateConfiguration()" , "Entering the method");
		if(1 == opType.getValue()){
			// Entries are applied one by one, so an invalid value throws after earlier entries
			// have already taken effect; names are compared exactly and values ignoring case.
			for(int i = 0 ; i<configData.length ; i++){
				String tmpParamName = (String)configData[i].getFirst();
				String tmpParamValue = (String)configData[i].getSecond();
				
				if(tmpParamName.equals(ParameterName.TR_TRACE_LEVEL)){							
					if(tmpParamValue.equalsIgnoreCase("alarm")){		
						traceLevel = 6;
					}
					else if(tmpParamValue.equalsIgnoreCase("error")){		
						traceLevel = 5;
					}
					else if(tmpParamValue.equalsIgnoreCase("always")){		
						traceLevel = 4;
					}
					else if(tmpParamValue.equalsIgnoreCase("servicetrace")){		
						traceLevel = 4;
					}
					else if(tmpParamValue.equalsIgnoreCase("warning")){		
						traceLevel = 2;
					}
					else if(tmpParamValue.equalsIgnoreCase("verbose")){		
						traceLevel = 1;
					}
					else if(tmpParamValue.equalsIgnoreCase("trace")){		
						traceLevel = 0;
					}
					else if(tmpParamValue.equalsIgnoreCase("print")){		
						traceLevel = -1;
					}
					else{
						// Unlike init and reInit, unknown level text, including perf, is rejected
						// here rather than ignored.
						throw new UnableToUpdateConfigException("INVALID TRACE LEVEL");
					}
					TraceServiceImpl.curTraceLevel = traceLevel;
					curTraceLevel = traceLevel;
				}else if(tmpParamName.equals(ParameterName.TR_STDOUT_FLAG)){					
					if(tmpParamValue.equalsIgnoreCase("false")){
						isStdOut = false;
					}
					else if(tmpParamValue.equalsIgnoreCase("true")){
						isStdOut = true;
					}
					else {
						throw new UnableToUpdateConfigException("INVALID VALUE FOR THE STD_OUT FLAG");
					}
				}else if(tmpParamName.equals(ParameterName.TR_FILEOUT_FLAG)){					
					if(tmpParamValue.equalsIgnoreCase("false")){
						isFileOut = false;
					}
					else if(tmpParamValue.equalsIgnoreCase("true")){
						isFileOut = true;
					}
					else {
						throw new UnableToUpdateConfigException("INVALID VALUE FOR THE FILE_OUT FLAG");
					}
				}else if(tmpParamName.equals(ParameterName.TR_TIMESTAMP_FLAG)){					
					if(tmpParamValue.equalsIgnoreCase("false")){
						isTimeStamp = false;
					}
					else if(tmpParamValue.equalsIgnoreCase("true")){
						isTimeStamp = true;
					}
					else {
						throw new UnableToUpdateConfigException("INVALID VALUE FOR THE TIME_STAMP FLAG");
					}
				}else if(tmpParamName.equals(ParameterName.TR_DATESTAMP_FLAG)){					
					if(tmpParamValue.equalsIgnoreCase("false")){
						isDateStamp = false;
					}
					else if(tmpParamValue.equalsIgnoreCase("true")){
						isDateStamp = true;
					}
					else {
						throw new UnableToUpdateConfigException("INVALID VALUE FOR THE DATE_STAMP FLAG");
					}
				}
				else if(tmpParamName.equals(ParameterName.TR_LOG_DIR) || tmpParamName.equals(ParameterName.TR_LOG_FILE_NAME)){
					// The directory and file name are used only in init, so here they are just
					// traced as not changeable.
					if(5 >= TraceServiceImpl.getCurrentLevel())
						BaseContext.getTraceService().trace(5, -1 , "SleeTraceService.java" , "updateConfiguration()" , tmpParamName+" NOT MODIFIABLE AT RUN TIME");
				}
				else{
					if(2 >= TraceServiceImpl.getCurrentLevel())
						BaseContext.getTraceService().trace(2, -1 , "SleeTraceService.java" , "updateConfiguration()" , tmpParamName +" IS NOT A CONFIG PARAMETER OF TRACE SERVICE");
					// An unknown name ends the whole call, so any later entries are skipped and no
					// success message is traced for it.
					return;
				}
				if(2 >= TraceServiceImpl.getCurrentLevel())
					BaseContext.getTraceService().trace(2, -1 , "SleeTraceService.java" , "updateConfiguration()" , "THE CONFIG PARAMETER "+tmpParamName+"::"+tmpParamValue+" IS SUCCESSFULLY UPDATED");
			}
		}else{
			if(2 >= TraceServiceImpl.getCurrentLevel())
				BaseContext.getTraceService().trace(2, -1 , "SleeTraceService.java" , "updateConfiguration()" , "OPERATION TYPE :"+opType.getValue()+" NOT SUPPORTED BY TRACE SERVICE");
		}
	}
}
