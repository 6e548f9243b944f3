package jain.application.services.jcc;

import com.torreren.bayprocessor.slee.common.ConnectionNotExistException;
import com.torreren.bayprocessor.slee.common.InvalidCollectSpecException;
import com.torreren.bayprocessor.slee.common.InvalidLangCodeException;
import com.torreren.bayprocessor.slee.common.InvalidMessageSpecException;
import com.torreren.bayprocessor.slee.common.InvalidRecordSpecException;
import com.torreren.bayprocessor.slee.common.OperationInvalidException;
import com.torreren.bayprocessor.slee.genericdispatcher.Address;

/**
 * One leg of a JccCall, reachable through getCall.
 */
public interface JccConnection {


	/**
	 * Connection states are single bits, 0x01 to 0x800, so callers can OR them into a mask. Each
	 * equals the JccConnectionEvent ID of the same bit, with IDLE paired to CONNECTION_CREATED.
	 */
	static final int IDLE = 0x01;
	static final int AUTHORIZE_CALL_ATTEMPT = 0x02;
	static final int ADDRESS_COLLECT = 0x04;
	static final int ADDRESS_ANALYZE = 0x08;
	static final int CALL_DELIVERY = 0x10;
	static final int ALERTING = 0x20;
	static final int CONNECTED = 0x40;
	static final int DISCONNECTED = 0x80;
	static final int FAILED = 0x100;
	static final int SUSPENDED = 0x200;
	static final int INPROGRESS = 0x400;
	static final int UNKNOWN = 0x800;

    public String getChargeNumber();
    public int getConnId();

    public void continueProcessing() throws OperationInvalidException;

    public void continueProcessing(int suppressNotification) throws OperationInvalidException;

    public JccCall getCall();

    public int getJccState();			// Returns current connection state.

    public String getDestinationAddress();

        public String getOriginatingAddress();

        public String getRedirectingAddress();

        public String getDialledAddress();
        public String getOriginalAddress();
        public String getLastAddress();

    public Address getDialledAddressStruct();
    public Address getOriginatingAddressStruct();
    public Address getRedirectingAddressStruct();

/**
 * Takes the BpConstants PROVIDER_TYPE_* codes: SIP 2, AIN 3, MGCP 100.
 */
public int getProviderType();           // Unspecified, SIP, IVR, or AIN
	
    public String getTargetAddress();

    public Address  getTargetAddressStruct();

    public int  getTrunkId();
	
	public int ivrCancel();
    public String getOriginalTargetAddress();
    public String getCIC();
    public short getNatureOfCall();
    public int getFCI();
	public int 		    manageAudio(String audioSpec);
	public int 		    playAndCollect(String messageSpec, String audioSpec, int tokenId ) throws InvalidCollectSpecException, 
		        		   			InvalidMessageSpecException, InvalidLangCodeException;	
	public int 		    playAndRecord(String messageSpec, String audioSpec, int tokenId ) throws InvalidMessageSpecException, 
										   InvalidRecordSpecException ,InvalidLangCodeException;	
	
	public int 		        playMsg(String messageSpec, int tokenId ) throws InvalidMessageSpecException, InvalidLangCodeException;	

	public void release() throws ConnectionNotExistException;	
	
	public void selectRoute(RoutingInfo txDest)throws OperationInvalidException;		
	public void selectRoute(RoutingInfo[] r_info)throws OperationInvalidException;		
	/** 
	 * To support Notify timer only on leg B.
	 */
	public void selectRoute(String dest, int level, boolean decrement)
			throws OperationInvalidException;

	/**
	 * Same as the three-argument selectRoute without the decrement flag.
	 */
	public void selectRoute( String dest,int level)throws OperationInvalidException;
	/**
	 * Same as the level variant without a level.
	 */
	public void selectRoute(String dest)throws OperationInvalidException;

public String getLRN();
        public int getNoAnswerTimer();

   // in case of IVRConnection
   public boolean isIVRConnection();

   public int getMediaServerMode();

   public void setMediaServerMode(int mode);

   public String getMediaServerEndPoint();

   public void setMediaServerEndPoint(String iPPort);

   public String getSSPPointCode();

  public  String getConnectionCallId();
  /**
   * This method returns the Ingress ipAddress to which IncomingConnection is attached.
   * If the Connections is outgoing connection it returns the invalid string.
   *
   * @return String ipAddress,  Invalid_String if connection is outgoing and IvrConnection.
   */
  public String getIngressIpAddress();
  /**
   * This method returns the Ingress Port to which IncomingConnection is attached.
   * If the Connections is outgoing connection it returns the invalid string.
   *
   * @return int Port ,  Invalid_String if connection is outgoing and IvrConnection.
   */
  public int getIngressPort();
  /**
   * This method returns the Egress ipAddress to which IncomingConnection is attached.
   * If the Connections is outgoing connection it returns the invalid string.
   *
   * @return String ipAddress ,  Invalid_String if connection is outgoing and IvrConnection.
   */
  public String getEgressIpAddress();
  /**
   * This method returns the Egress Port to which IncomingConnection is attached.
   * If the Connections is outgoing connection it returns the invalid string.
   *
   * @return int port ,  Invalid_String if connection is outgoing and IvrConnection.
   */
  public int getEgressPort();
}
