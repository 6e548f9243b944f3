package jain.application.services.jcc;

import com.torreren.bayprocessor.slee.ccmproxy.SIPSpecificAttributes;
import com.torreren.bayprocessor.slee.ccmproxy.bpInvalidConnectionIdException;
import com.torreren.bayprocessor.slee.common.ConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.IVRConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.ServiceDescriptor;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;

import java.util.Vector;

/**
 * JccCall is the top-level of the JCC call state model as described in the
 *  JCC API specification
 *
 */
public interface JccCall {


	// Originator of release/abort event
	static final int OP_ORG_SLEE	 = 0;
	/**
	 * Identifies who started a release or abort: 0 for the slee, 1 for the service.
	 */
	static final int OP_ORG_SERVICE  = 1;
        
	// Call states
	static final int ACTIVE			= 0;		// The call is in use.
	/**
	 * Call states are consecutive codes, not bits, unlike JccConnection states, so compare with
	 * ==.
	 */
	static final int IDLE			= 1;		// Neither the call nor its mailbox resources have been released, but callback actions cannot have any effect (e.g. release() will have no effect). Most interrogation actions still return service logic state information (e.g. connection list). The only behavior change is that resource allocations are not permitted. The release will be complete (and (synchronous) exception raised) after callback actions complete.
	static final int INVALID		= 2;		// The call is no longer supported. Callback actions will perform as per the IDLE state. In addition, interrogation actions return a result indicating an inactive state. The post release call completion indication, exception, or event has been sent to the BLO.

	// Call nature
	static final int CALL_NATURE_INTERNATIONAL = 0;
	/**
	 * Nature codes used by getNature and setNature: 0 international, 1 not.
	 */
	static final int CALL_NATURE__NOT_INTERNATIONAL = 1;
	
	// Optional Parameter Masks - specify associated object
	static final int BILLING_DATA_MASK	= 0x0001;  // byte array
	/**
	 * Each mask is one bit. The values 0x0001 to 0x0800 match BpConstants TAG_* and OP_ATTR_TAG_*
	 * values of the same bit.
	 */
	static final int BP_DUMMY_INT_MASK	= 0x0002;  // [ Not used
	static final int BP_DUMMY_LONG_MASK  	= 0x0004;  //   Dummy members
	static final int BP_DUMMY_STRING_MASK	= 0x0008;  //   provided for
	static final int OLI_MASK		= 0x0010;  //   future ]
	static final int MERGE_CALL_ID_MASK = 0x0020;
	static final int VXML_URL_MASK = 0x0040;
	static final int ACCOUNT_CODE_MASK = 0x0080;
	static final int REDIR_CALL_MASK = 0x0100;
	static final int LNP_QUERY_IND_MASK = 0x0200;
  static final int CONTEXT_IND_MASK = 0x0400;

  /**
   * Last mask declared here. Tags from 0x1000 upward exist only in BpConstants.
   */
  static final int MEDIA_SESSION_STATUS_MASK = 0x0800; 
	
	public Object createConnection( String originating_id, String target_id, String router_id, String target_id2);

	/**
	*
	*
	*  this method is used drop the connection,the connectionid with be passed as parameter
	*  it will remove the connection from the call.
	*
	*  Depending on when the action is executed after release of the call,
	*	one of following exceptions are thrown
	*
	*  <li> JccCallIdleException is raised if the call is supported but idle.
	*  Reissuing this action will result in same exception.
	*  <li> JccCallInvalidException is raised if the call is no longer supported.
	*  Reissuing this action can result in different exceptions or results.
	*  All actions must be invoked while the call is active and before the call
	*    is released.
	*/
        public int dropConnection(int connectionId) throws ConnectionNotExistException;

	
	/**
	*
	*
	* Returns String containing the call Id of this call.
	*/

	public String getCallId();

	/**
	 * Read counterpart of setCallTransferMode. Per that method's contract, 0 is transparent and 1
	 * is indirect.
	 */
	public int getCallTransferMode();

	/**
	*
	*
	* Returns the connections in this call.
	*/
        public Vector getConnection() throws ConnectionNotExistException;

        /**
         *
         *
         * Return the connection  belonging to this call.
         */

        public JccConnection getConnection(int connectionId)throws bpInvalidConnectionIdException;

        /** 
         * Returns the so far added connections in this call
         */

        public JccConnection[] getConnections() throws ConnectionNotExistException;
	/**
	*
	*
	* Returns the IVR  handling this call
	*/
        public JccConnection getExistingIVRConnection() throws IVRConnectionNotExistException;
	
	/**
	*
	*
	* Return the connection  belonging to this call.
	*/
	public JccConnection getLastConnection() throws ConnectionNotExistException;
	

	/**
	*
	*
	* Returns the nature of this call.
	*/
	public int    getNature() ;			// Call Nature
	
	public int     getNoAnswerTimerValue();

	// Ret: The value (int or boolean) of an optional call feature, or -BP_INVALID_INT 
	//      or -BP_INVALID_LONG if the requested feature is not supported. No error is 
	//	returned.
	//      The call must be "active".
	//
	public boolean	getOptionalBooleanParameter(int type);
	/**
	 * The type argument is one of the optional parameter masks.
	 */
	public int		getOptionalIntParameter(int type);
	/**
	 * BP_INVALID_LONG is an int, so the sentinel compared against this result is -99L.
	 */
	public long	        getOptionalLongParameter(int type);
	public String   getOptionalStringParameter(int type);

   public int getRTPTunnelingIndicator();
   public int getSelectiveLoggingIndicator();

	/**
	*
	*
	* Puts this call on hold if CalllTransferMode --Transparent(YES)  .
	*/

	public int		holdCall(int connId);
	
	/*
	*  Indicates if the call's abort processing has been initiated or not
	*  Call won't continue if abort mask is set.
	*/
	public boolean isAbortMaskSet(); 

	/*
	 * 	Returns "true" if lastOperation for any of the associated connectionId
	 * 	was set by the service. 
	 */
	public boolean isLastOperation();
        public boolean isReplayedCall();


   /**
    *
    * Merges a secondary call(for the given callId) to
    * the primary call(for which the exchange application context is applicable) .
    *
    **/


   public Object mergeCall(String mergeCallId, String oci);

  /**
   *
   *
   *  Terminates the call. In case of an ISUP call this will cause the release of the trunk.
   * Depending on when the method is called after release of the call, it can raise
   * <li> bpCallIdleException if the call is supported but idle.
   * <li> bpCallInvalidException if the call is no longer supported.
   * All actions must be invoked while the call is active and before the call
   * is released. 
   * The release will be complete (plus exceptions raised) after event callback actions complete.
   */

	public int abort() ;

        public int release() ;
        
        public int release(int cause);     		// per ITU-T Q931 spec

        public int releaseCall();


	public int cancelRoute(); 

	public void restore();


	/**
	*
	*
	* Will be used to resync the call data between slee and the trunks.
	* Should not be used by services as per JAIN SPEC.
          *  connectionId  =   connection id of the connection on which the notify has come.
	*/
     public int resyncCall(int connectionId) throws ConnectionNotExistException;

     /**
      * Select routing of call
      */
     public Object routeCall(RoutingInfo routingAddress, Address dialledAddress, Address
         originatingAddress, Address redirectingAddress);

     /**
      * Same address arguments as the single RoutingInfo overload, but with several routes.
      */
     public Object routeCall(RoutingInfo[] routingAddresses, Address dialledAddress, Address
         originatingAddress, Address redirectingAddress);

        /**
        * This method will be used  when one or more connections  are to be setup
        * i.e. ,  the JCC-API instantiates a new Connection object  .
        * Since the order of summing up will be specified, the first argument specifies this.
        * It specifies connections should be created in which sequence the
        * the connections should be summed.
        * InvalidInputException will be thrown if input data given
        * by service is invalid
        *   Returns:
        *  < 0  for error.
        * > 0, it is the opaque connection id.
        * = 0 in case of success.
        */

	public Object routeCall(String originator, String dest, String origin, String redirect);

	/**
	 * Each overload appends one argument to the previous one: set, then num, then oci.
	 */
	public Object routeCall(String originator, String dest, String origin, String redirect, int set);

	public Object routeCall(String originator, String dest, String origin, String redirect, int set, int num);

	public Object routeCall(String originator, String dest, String origin, String redirect, int set, int num, String oci);


        /**
         *
         *
         */
        public Object selectIVR(IvrAddress ivrAddress);
        

	public Object selectIVR(String calledNum);

	public Object selectIVR(String action, int key, int dtmf);	

	    public Object selectIVR(String callingId, int dtmf);

	/**
	 * Overload resolution depends on the second argument: a String selects this one, an int
	 * selects the action/key/dtmf variant.
	 */
	public Object selectIVR(String dest, String origination_id, int mode) ;
        
	// API Extension 
        // To select vxml enabled IVR
        public Object selectVXMLEnabledIVR(String console_address);
 
	/**
	 * isAbortMaskSet reports this flag, and the call does not continue while it is set.
	 */
	public void setAbortMask();

	/**
	 * Clears the flag set by setAbortMask.
	 */
	public void unsetAbortMask();

        /**
          * Depending on what value is passed by service, the Media Transfer Mode
          * is set. 
          * If the value set is BP_TRANSFER_INDIR(1), media session will not be 
          * established between originating and terminating devices.
          * If the value set is  BP_TRANSFER_TRNSPR(0),media session is allowed
          * between originating and terminating devices 
          *
          */
      public void setCallTransferMode(int indicator);   

   public void setChargeIndicator(int indicator);
   
        public void setDNISFlag(boolean flag);
        public void setFCI(int backward_indicator);


		// API Extension : For RTP Tunneling

		public void	setRTPTunnelingIndicator(int indicator);
		public void setSelectiveLoggingIndicator(int indicator);

    public int startTimer(int duration);
    
        public void setNature(int nature);

        public void setOLI(int oli);

        /**
         * The parameter names fit only one use each. paramType is what picks the optional
         * parameter.
         */
        public void setOptionalBooleanParameter(int paramType, boolean accountCodeMask);
        public void setOptionalStringParameter(int paramType, String vxmlUrl);
        public void setOptionalIntParameter(int paramType, int paramValue);
        public void setOptionalLongParameter(int paramType, long paramValue);
        public void setNoAnswerTimerValue(int timerValue); 

	/*
	 * 	Clears the lastOperation flag on all the associated connections.
	 *	This method is provided so that call server can reset the lastOperation value
	 *	before resuming servicing after reply for resync available event received
	 *	from trunk.
	 */
	public void unsetLogMask();

      /**
       * setLastOperationFlag, setLastOperation and unsetLogMask all drive what isLastOperation
       * reports.
       */
      public void setLastOperationFlag(); 
      public void setLastOperation(boolean lastOp);

	public int		getCriteriaId();
	public boolean isTraceTestCall();
	public int getTraceCallFlag();

	public short getStatus();

   public void sendBillingInfo(String billing_data);
 /*sending billing info on disconnected connections*/
   public void sendBillingInfo(String billing_data, boolean disConnectedFlag);
   public void sendFreeFormatBillingInfo(String freeFormatData, ServiceDescriptor serviceDesc);
	/**
	  * Dials out a new leg of this call to the given routing address.
	  */
    public int dialOut(RoutingInfo routingAddress, Address dialledAddress, 
             Address originatingAddress, Address redirectingAddress);

    /**
     * This api is used when service wants to set the some of the 
     * sip speicific attributes to be sent in nexr call dilaout/connectionComplete 
     * which are not present in RoutingInfo object. This is used in case 
     * of phone transfer scenarios.
     */

    public void setNextOperationAttributes(
        SIPSpecificAttributes oper_attrs);

    /**
     * Counterpart of setNextOperationAttributes.
     */
    public SIPSpecificAttributes getNextOperationAttributes();

    public void setPrivacy(boolean identity);

    /**
     * Matches the BpConstants OP_ATTR_TAG_SSN attribute.
     */
    public int getSSN();

    public void setTreatmentCode(byte treatCode);

    /**
     * A byte CALL_TRTMNT_* constant binds to the byte overload, while an int literal or int
     * expression binds here.
     */
    public void setTreatmentCode(int treatCode);

   /**
   * This api is added to support updating the Operation
     * information of servlet replication.To update the data
     * from CallImpl to converged session.
   */
  public  void doCheckpoint();

	
}
