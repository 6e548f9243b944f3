package com.torreren.bayprocessor.slee.sleeft.checkpoint;

import com.torreren.bayprocessor.slee.ccmproxy.bpEvent;
import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/*
CheckpointPolicyManager is a singleton Object and is an interface for checkpointing policy related information.
CheckpointPolicyManager provides
1. IF THE EVENT SHOULD BE REPLICATED OR NOT
2. IF THE SERVICE SHOULD BE REPLICATED OR NOT
3. IF THE SERVICE IS SUPPORTED BY THIS MACHINE OR NOT
Event criteria are read from the Configuration Repository.
*/

public class CheckpointPolicyManager{
	
	/**
	 * Created eagerly when the class loads, so BaseContext must already supply a trace service at
	 * that point.
	 */
	private	static	CheckpointPolicyManager		mgr		=	new CheckpointPolicyManager();
	/**
	 * Event IDs are kept as Strings and parsed on every match.
	 */
	private Vector checkpointCriteria = new Vector();			//Criteria for replication. Stores the Event IDs for which a message should be checkpointed.
	private String[] serviceCriteria = null;	//Services which should be replicated.
	private TraceService ts = BaseContext.getTraceService();	//TraceService
	private ArrayList serviceSupportedByMe = null;
	
	private CheckpointPolicyManager(){
	}
	
	//Get the singleton instance.
	public	static	CheckpointPolicyManager getInstance(){
		return mgr;
	}
	
	//Initialize the checkpoint criteria.
	public	void	initialize(){
		this.serviceSupportedByMe = new ArrayList(SleeInternalContext.getGenericDispatcher().getActiveServices());
			ts.trace(0, 0, "CheckpointPolicyManager.java", "initialize", "Service Supported By Me = " + this.serviceSupportedByMe);
		ConfigRepository cfgRep = SleeInternalContext.getConfigRepository();
		String cpCriteria = cfgRep.getValue(ParameterName.CHECKPOINT_CRITERIA_EVENTID);
			ts.trace(0, 0, "CheckpointPolicyManager.java", "initialize", "Checkpoint Criteria = " + cpCriteria);
		if(null == cpCriteria){
			this.checkpointCriteria.addElement(new String("64"));	//CONNECTION_CONNECTED	
			this.checkpointCriteria.addElement(new String("128"));	//CONNECTION_DISCONNECTED	
			this.checkpointCriteria.addElement(new String("8192"));	//OPERATION_EVENT
			ts.trace(0, 0, "CheckpointPolicyManager.java", "initialize", "Checkpoint Criteria is null. So using " +
				"the default checkpoint criteria as CONNECTION_CONNECTED, CONNECTION_DISCONNECTED and OPERATION_EVENT");
			// The defaults are used only when the parameter is absent. Returning here skips
			// parsing.
			return;		
		}
		this.parseCSCheckpointCriteria(cpCriteria);
	}

	//Takes CSV string as argument. Parses this and stores all the Checkpoint Criteria Event Id in the 
	//collection object called checkpointCriteria.
	//Each Event ID is inserted as objectized String.
	private	void	parseCSCheckpointCriteria(String csvCriteria){
		ts.trace(0, 0, "CheckpointPolicyManager.java", "parseCSCheckpointCriteria()", "IN: to parse = " + csvCriteria);
		String val = null;
		// Tokens are not trimmed: "64, 128" stores " 128", and that entry fails Integer.parseInt
		// later in matchCheckpointCriteria. Empty tokens such as the middle of "64,,128" are
		// skipped.
		StringTokenizer strTokenizer = new StringTokenizer(csvCriteria, ",");
		while(strTokenizer.hasMoreTokens()){
			val	= strTokenizer.nextToken();
			this.checkpointCriteria.addElement((String)val);
			ts.trace(0, 0, "CheckpointPolicyManager.java", "parseCSCheckpointCriteria", "Checkpoint Criteria" + " Event Id: " + val + "has been added.");					
		}//while ends
		ts.trace(0, 0, "CheckpointPolicyManager.java", "parseCSCheckpointCriteria()", "OUT");	
	}

	//1. Match the EVENT with its ID.
	//Return true if matches indicating the Session that occurred this EVENT should be replicated.
	public	boolean	matchCheckpointCriteria(bpEvent event){
		ts.trace(0, 0, "CheckpointPolicyManager.java", "matchCheckpointCriteria()", "IN: to Match = " + event.eventId);
		boolean	matched = false;
		String	criteria = null;
		for(int	i=0; i < this.checkpointCriteria.size(); i++){
			criteria =	(String)this.checkpointCriteria.get(i);
			ts.trace(0, 0, "CheckpointPolicyManager.java", "matchCheckpointCriteria()", "Event Criteria Id = " + criteria);
			// A non-numeric entry throws NumberFormatException to the caller, but only if no
			// earlier entry matched.
			if(event.eventId == Integer.parseInt(criteria)){
				matched = true;
				break;
			}
		}
		ts.trace(0, 0, "CheckpointPolicyManager.java", "matchCheckpointCriteria()", "OUT: Criteria Matched = " + matched);		
		return matched;
	}

	//Sets the preconfigured services which should be replicated.
	public	void	setServiceCriteria(String[] svcCriteria){
		ts.trace(0, 0, "CheckpointPolicyManager.java", "setServiceCriteria()", "IN: Service Criteria = " + svcCriteria);	
		// Copies the array; a null array or null element throws NullPointerException. Until this
		// runs, serviceCriteria is null and both matchServiceCriteria methods throw
		// NullPointerException.
		this.serviceCriteria = new String[svcCriteria.length];
		for(int i=0; i < svcCriteria.length; i++){
			this.serviceCriteria[i] = new String(svcCriteria[i]);
		}//for ends here.
		ts.trace(0, 0, "CheckpointPolicyManager.java", "setServiceCriteria()", "OUT: Active Services At Standby = " + this.serviceCriteria);
	}

	//True if the given service is within preconfigured list of service which should be replicated.
	public	boolean	matchServiceCriteria(String svc){
		ts.trace(0, 0, "CheckpointPolicyManager.java", "matchServiceCriteria()", "IN: to Match = " + svc);
		boolean	matched = false;
		String	criteria = null;
		for(int i=0; i < this.serviceCriteria.length; i++){
			criteria = this.serviceCriteria[i];
			ts.trace(0, 0, "CheckpointPolicyManager.java", "matchServiceCriteria()", "Service Criteria  = " + criteria);
			// Exact, case-sensitive match; a null svc throws NullPointerException.
			if(criteria.compareTo(svc) == 0){
				matched = true;
				break;
			}
		}
		ts.trace(0, 0, "CheckpointPolicyManager.java", "matchServiceCriteria()", "OUT: Service Criteria Matched = " + matched);
		return matched;
	}

	//True if all of the given services are within preconfigured list of service which should be replicated.
	public	boolean	matchServiceCriteria(String[] svc){
		ts.trace(0, 0, "CheckpointPolicyManager.java", "matchServiceCriteria()", "IN: to Match = " + svc);
		boolean	matched = false;
		// An empty array returns false, not true, since matched starts false.
		for(int i=0; i < svc.length; i++){
			matched = this.matchServiceCriteria(svc[i]);
			if(false == matched){
				break;
			}
		}
		ts.trace(0, 0, "CheckpointPolicyManager.java", "matchServiceCriteria()", "OUT: Service Criteria Matched = " + matched);		
		return matched;
	}

	//True if this service is supported by this machine.
	public	boolean	isServiceSupported(String svcId){
		ts.trace(0, 0, "CheckpointPolicyManager.java", "isServiceSupported()", "IN: Service ID = " + svcId);
		boolean	matched	=	false;
		// Throws NullPointerException if neither initialize nor updateServiceSupportedList has
		// run.
		matched = this.serviceSupportedByMe.contains(svcId);
		ts.trace(0, 0, "CheckpointPolicyManager.java", "isServiceSupported()", "OUT: Service Supported = " + matched);
		return matched;
	}

	//Updates the list of Services that are supported by me(real machine)
	public	void	updateServiceSupportedList(){	
		ts.trace(0, 0, "CheckpointPolicyManager.java", "updateServiceSupportedList", "IN");	
		if(null != this.serviceSupportedByMe)
			this.serviceSupportedByMe.clear();
			
		// Replaces the list with a fresh snapshot of the active services.
		this.serviceSupportedByMe = new ArrayList(SleeInternalContext.getGenericDispatcher().getActiveServices());	
		ts.trace(0, 0, "CheckpointPolicyManager.java", "updateServiceSupportedList", 
			"OUT: Service Supported By Me = " + this.serviceSupportedByMe);	
	}
}
