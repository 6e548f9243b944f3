/*
 * Holds the routing data for one call as a serializable value object: the destination address with
 * its type and nature, up to three trunk groups and three CICs, bgid and bgtype, an outpulse
 * number, an amaSlpId and an overflow billing indicator. Every constructor and setter that stores
 * a tracked value also ORs a fixed bit into routingInfoBitMask, so a reader can tell which values
 * were supplied. Bits are only ever added, never cleared. The trunk-group setters that take
 * treatment, flag and outpulse arguments fold them into a comma-separated prefix on the stored
 * group string. A main method serializes an instance and prints its bytes.
 */
package jain.application.services.jcc;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class RoutingInfo implements java.io.Serializable{
    /**
     * Fixed stream version; changing it makes previously serialized instances fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -430305676L;
    private int typeOfAddress;
    private String address;
    private int natureOfAddress;
    private String primaryTrunkGroup;
    private String firstAlternateTrunkGroup;
    private String secondAlternateTrunkGroup;
    private String primaryCIC;
    private String firstAlternateCIC;
    private String secondAlternateCIC;
    private String bgid;
    private int bgtype;
    // one bit per field that has been set
    private int routingInfoBitMask = 0;
    private String displayName;
    /**
     * Stays null unless the fifteen-argument constructor or setOutpulseNumber supplies it; both
     * set bit 11.
     */
    private com.torreren.bayprocessor.slee.genericdispatcher.Address outpulseNumber = null;
    private String amaSlpId;
    private String callType;
    private String serviceFeatureId;
    private String overflowBillingInd;
    /**
     * Treatment, sfg and outpulse values for each trunk group are kept here and also encoded into
     * the group string by the four-argument setters; the one-argument setters leave them at 0 and
     * false.
     */
    private int prmTrgCallTreatment;
    private boolean prmTrgSfg;
    private boolean prmTrgOutpulseInd;
    private int fstAltTrgCallTreatment;
    private boolean fstAltTrgSfg;
    private boolean fstAltTrgOutpulseInd;
    private int secAltTrgCallTreatment;
    private boolean secAltTrgSfg;
    private boolean secAltTrgOutpulseInd;

    /**
     * Lists most fields but not callType, serviceFeatureId or the per-trunk treatment and flag
     * fields; the first two appear inside overflowBillingInd.
     */
    public String toString(){
        return "RoutingInfo : type="+typeOfAddress+
                                ", address="+address+
								", natureOfAddress="+natureOfAddress+
								", primaryTrunkGroup="+primaryTrunkGroup+
								", firstAlternateTrunkGroup="+firstAlternateTrunkGroup+
								", secondAlternateTrunkGroup="+secondAlternateTrunkGroup+
								", primaryCIC="+primaryCIC+
								", firstAlternateCIC="+firstAlternateCIC+
								", secondAlternateCIC="+secondAlternateCIC+
								", bgid="+bgid+
								", bgtype="+bgtype+
								", outpulseNumber="+outpulseNumber+
								", amaSlpId="+amaSlpId+
								", overflowBillingInd="+overflowBillingInd+
								", routingInfoBitMask="+routingInfoBitMask+
								", displayName="+displayName;
    }

    /**
     * Marks bits 0 to 10, giving a mask of 2047. A null argument still sets its bit, because the
     * bit records that a value was passed, not that it is non-null.
     */
    public RoutingInfo(int typeOfAddress,
				       String address,
				       int natureOfAddress,
					   String primaryTrunkGroup,
					   String firstAlternateTrunkGroup,
					   String secondAlternateTrunkGroup,
					   String primaryCIC,
					   String firstAlternateCIC,
					   String secondAlternateCIC,
                       String bgid, int bgtype
            ){
		this.typeOfAddress = typeOfAddress;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 1);
		this.address       = address;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 0);
		this.natureOfAddress = natureOfAddress;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 2);
        this.bgid = bgid;
        routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 3);
        this.bgtype = bgtype;
        routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 4);
		this.primaryTrunkGroup = primaryTrunkGroup;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 5);
		this.firstAlternateTrunkGroup = firstAlternateTrunkGroup;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 6);
		this.secondAlternateTrunkGroup = secondAlternateTrunkGroup;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 7);
		this.primaryCIC = primaryCIC;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 8);
		this.firstAlternateCIC = firstAlternateCIC;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 9);
		this.secondAlternateCIC = secondAlternateCIC;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 10);
	}
	
	/**
	 * Marks bits 0 to 13, giving a mask of 16383. callType and serviceFeatureId have no bits of
	 * their own; both are covered by bit 13 through the combined overflow indicator.
	 */
	public RoutingInfo(int typeOfAddress,
				       String address,
				       int natureOfAddress,
					   String primaryTrunkGroup,
					   String firstAlternateTrunkGroup,
					   String secondAlternateTrunkGroup,
					   String primaryCIC,
					   String firstAlternateCIC,
					   String secondAlternateCIC,
                       String bgid,int bgtype,
                       com.torreren.bayprocessor.slee.genericdispatcher.Address outpulseNumber,
                       String amaSlpId,
                       String callType,
                       String serviceFeatureId
	){
        //type of address
        this.typeOfAddress = typeOfAddress;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 1);
		//address
        this.address       = address;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 0);
		//nature of address
        this.natureOfAddress = natureOfAddress;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 2);
		//bgid
        this.bgid = bgid;
        routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 3);
		//BGTYPE
        this.bgtype = bgtype;
        routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 4);
		//primary trunk group
        this.primaryTrunkGroup = primaryTrunkGroup;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 5);
		//first alternate trunk group
        this.firstAlternateTrunkGroup = firstAlternateTrunkGroup;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 6);
		//second alternate trunk group
        this.secondAlternateTrunkGroup = secondAlternateTrunkGroup;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 7);
		//primary circuit id code
        this.primaryCIC = primaryCIC;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 8);
		//first alternate circuit id code
        this.firstAlternateCIC = firstAlternateCIC;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 9);
		//second alternate circuit id code
        this.secondAlternateCIC = secondAlternateCIC;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 10);
		// outpulse number
        this.outpulseNumber = outpulseNumber;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 11);
		// ama slp id
		this.amaSlpId = amaSlpId;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 12);
		// call type
		this.callType = callType;
		// service feature
		this.serviceFeatureId	= serviceFeatureId;
		// set overflow billing indicator
		this.overflowBillingInd = callType + "," + serviceFeatureId;
		// Bit 13 stands for the combined indicator. A null callType or serviceFeatureId still
		// yields a string, because Java concatenation renders null as the text null, e.g.
		// "null,SF1".
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 13);
		
	}

    /**
     * Sets only bits 0, 1 and 2, so the mask is 7 and every trunk, CIC and billing field stays
     * null.
     */
    public RoutingInfo(int typeOfAddress,
				       String address,
				       int natureOfAddress){
		this.typeOfAddress = typeOfAddress;
		this.address       = address;
		this.natureOfAddress = natureOfAddress;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 0);
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 1);
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 2);
	}

    /**
     * Leaves the mask at 0, every reference field null and every number 0, so a caller must use
     * the setters to mark anything as present.
     */
    public RoutingInfo(){
	}
	
	public int getTypeofAddress() {
		return typeOfAddress;
	}

	public void setTypeofAddress(int aTypeofAddress) {
		typeOfAddress = aTypeofAddress;
		// Bit 1 has the value 2.
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 1);
	}
    
    public String getAddress() {
		return address;
	}

    /*
     * The display name is not kept separately; the value of the
     * address attribute is returned.
     */
    public String getDisplayName() {
		return address;
	}

	public int getNatureOfAddress() {
		return natureOfAddress;
	}

	public void setNatureOfAddress(int aNatureOfAddress) {
		natureOfAddress = aNatureOfAddress;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 2);
	}

	public String getPrimaryTrunkGroup() {
		return primaryTrunkGroup;
	}

    /**
     * Returns 0 unless setPrimaryTrunkGroup with four arguments was called; the same holds for the
     * matching flag getters below.
     */
    public int getPrimaryTrunkGroupTreatment() {
		return prmTrgCallTreatment;
	}
    
	public boolean getPrimaryTrunkGroupSGF() {
		return prmTrgSfg;
	}
    
	public boolean getPrimaryTrunkGroupOutpulseInd() {
		return prmTrgOutpulseInd;
	}

	/**
	 * Stores the string exactly as given, with no prefix, and leaves the treatment and flag fields
	 * untouched, so those may no longer match the string written by an earlier four-argument call.
	 */
	public void setPrimaryTrunkGroup(String primaryTrunkGroup) {
        this.primaryTrunkGroup = primaryTrunkGroup;
        routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 5);        
	}
	/**
	 * Builds "treatment,sfg,outpulse,group". For example (3, true, false, "TG1") stores
	 * "3,1,1,TG1": a true sfg writes 1, while the outpulse flag writes 0 when true and 1 when
	 * false. A null group gives the suffix "null".
	 */
	public void setPrimaryTrunkGroup(int callTreatment,boolean sfg,boolean outpulseInd,String primaryTrunkGroup) {
		this.prmTrgCallTreatment = callTreatment;
        this.prmTrgSfg = sfg;
        this.prmTrgOutpulseInd = outpulseInd;
        String trgParams = new String(callTreatment+",");
        if(this.prmTrgSfg){
            trgParams += "1,";
        }else{
            trgParams += "0,";
        }
        if(this.prmTrgOutpulseInd){
            trgParams += "0,";
        }else{
            trgParams += "1,";
        }
        this.primaryTrunkGroup=trgParams+primaryTrunkGroup;
        routingInfoBitMask = routingInfoBitMask | (int) Math.pow(2, 5);        
	}

	public String getFirstAlternateTrunkGroup() {
		return firstAlternateTrunkGroup;
	}
    
	public int getFirstAlternateTrunkGroupTreatment() {
		return fstAltTrgCallTreatment;
	}
    
	public boolean getFirstAlternateTrunkGroupSGF() {
		return fstAltTrgSfg;
	}
    
	public boolean getFirstAlternateTrunkGroupOutpulseInd() {
		return fstAltTrgOutpulseInd;
	}

	public void setFirstAlternateTrunkGroup(String firstAlternateTrunkGroup) {
        this.firstAlternateTrunkGroup = firstAlternateTrunkGroup;
        routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 6);
	}
    
	/**
	 * Same encoding as the primary group, under bit 6; (0, false, true, "TG2") stores "0,0,0,TG2".
	 */
	public void setFirstAlternateTrunkGroup(int callTreatment,boolean sfg,boolean outpulseInd,String firstAlternateTrunkGroup) {
		this.fstAltTrgCallTreatment = callTreatment;
        this.fstAltTrgSfg = sfg;
        this.fstAltTrgOutpulseInd = outpulseInd;
        String trgParams = new String(callTreatment+",");
        if(this.fstAltTrgSfg){
            trgParams += "1,";
        }else{
            trgParams += "0,";
        }
        if(this.fstAltTrgOutpulseInd){
            trgParams += "0,";
        }else{
            trgParams += "1,";
        }
        this.firstAlternateTrunkGroup=trgParams+firstAlternateTrunkGroup;
        routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 6);
	}

	public String getSecondAlternateTrunkGroup() {
		return secondAlternateTrunkGroup;
	}
    
	public int getSecondAlternateTrunkGroupTreatment() {
		return secAltTrgCallTreatment;
	}
    
	public boolean getSecondAlternateTrunkGroupSGF() {
		return secAltTrgSfg;
	}
    
	public boolean getSecondAlternateTrunkGroupOutpulseInd() {
		return secAltTrgOutpulseInd;
	}

	public void setSecondAlternateTrunkGroup(String secondAlternateTrunkGroup) {
        this.secondAlternateTrunkGroup = secondAlternateTrunkGroup;
        routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 7);
	}
    
	/**
	 * Same encoding again, under bit 7; (5, true, true, "TG3") stores "5,1,0,TG3".
	 */
	public void setSecondAlternateTrunkGroup(int callTreatment,boolean sfg,boolean outpulseInd,String secondAlternateTrunkGroup) {
        this.secAltTrgCallTreatment = callTreatment;
        this.secAltTrgSfg = sfg;
        this.secAltTrgOutpulseInd = outpulseInd;
        String trgParams = new String(callTreatment+",");
        if(this.secAltTrgSfg){
            trgParams += "1,";
        }else{
            trgParams += "0,";
        }
        if(this.secAltTrgOutpulseInd){
            trgParams += "0,";
        }else{
            trgParams += "1,";
        }
        this.secondAlternateTrunkGroup=trgParams+secondAlternateTrunkGroup;
        routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 7);
	}

	/**
	 * @return Returns the outpulseNumber.
	 */
	public com.torreren.bayprocessor.slee.genericdispatcher.Address getOutpulseNumber() {
		return outpulseNumber;
	}
	/**
	 * @param outpulseNumber The outpulseNumber to set.
	 */
	public void setOutpulseNumber(com.torreren.bayprocessor.slee.genericdispatcher.Address outpulseNumber) {
		// Bit 11, value 2048, is set even when the argument is null.
		this.outpulseNumber = outpulseNumber;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 11);
	}
	/**
	 * @return Returns the amaSlpId.
	 */
	public String getAMASlpId() {
		return amaSlpId;
	}
	/**
	 * @param amaSlpId The amaSlpId to set.
	 */
	public void setAMASlpId(String amaSlpId) {
		this.amaSlpId = amaSlpId;
		// Bit 12 has the value 4096.
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 12);
	}
	/**
	 * @return Returns the callType.
	 */
	public String getCallType() {
		return callType;
	}
	/**
	 * @return Returns the serviceFeatureId.
	 */
	public String getServiceFeatureIdentification() {
		return serviceFeatureId;
	}
	/**
	 * @return Returns the OverflowBillingInd.
	 */
	public String getOverflowBillingIndicator() {
		return overflowBillingInd;
	}
	/**
	 * Sets the call type and service feature id and builds the OverflowBillingInd from them.
	 */
	public void setOverflowBillingIndicator(String callType,String sfId) {
		// No shown method sets callType or serviceFeatureId on its own, so after construction this
		// is the only way to change them, and it always rebuilds the combined indicator.
		this.callType 		= 	callType;
		this.serviceFeatureId 	= 	sfId;
		// For example ("T1", "SF9") stores "T1,SF9".
		this.overflowBillingInd = this.callType + "," + this.serviceFeatureId;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 13);
	}

	public String getPrimaryCIC() {
		return primaryCIC;
	}

	public void setPrimaryCIC(String primaryCic) {
		this.primaryCIC = primaryCic;
		// The three CIC setters use bits 8, 9 and 10, with the values 256, 512 and 1024.
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 8);
	}

	public String getFirstAlternateCIC() {
		return firstAlternateCIC;
	}

	public void setFirstAlternateCIC(String firstAlternateCic) {
		this.firstAlternateCIC = firstAlternateCic;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 9);
	}

	public String getSecondAlternateCIC() {
		return secondAlternateCIC;
	}

	public void setSecondAlternateCIC(String secondAlternateCic) {
		this.secondAlternateCIC = secondAlternateCic;
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 10);
	}
    public String getBgid() {
		return bgid;
	}

	public void setBgid(String bgid) {
		this.bgid = bgid;
		// Bit 3 has the value 8.
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 3);
	}

    public int getBgtype() {
		return bgtype;
	}

	public void setBgtype(int bgtype) {
		this.bgtype = bgtype;
		// Bit 4 has the value 16.
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 4);
	} 
    
	/**
	 * Bit positions: 0 address, 1 type of address, 2 nature, 3 bgid, 4 bgtype, 5 to 7 the primary,
	 * first and second alternate trunk groups, 8 to 10 the three CICs, 11 outpulse number, 12
	 * amaSlpId, 13 overflow billing indicator. Math.pow returns exact doubles for these exponents,
	 * so each int cast gives the precise power of two.
	 */
	public int getRoutingInfoBitMask() {
		return routingInfoBitMask;
	}

	// the bit mask is maintained by the setters; this call has no effect
	public void setRoutingInfoBitMask(int aRoutingInfoBitMask) {
	}

    

	public void setAddress(String address) {
		this.address = address;
		// getDisplayName also returns this value, so setting the address changes both.
		routingInfoBitMask = routingInfoBitMask | (int)Math.pow(2, 0);
	}


    /**
     * Serializes an instance whose address is the first command-line argument and prints the
     * serialized bytes.
     */
    public static void main(String[] args) {
        try {
            RoutingInfo rInfo = new RoutingInfo();
            // Needs at least one argument, otherwise ArrayIndexOutOfBoundsException is raised and
            // handled below. Writing the field directly skips setAddress, so the serialized mask
            // stays 0.
            rInfo.address = args[0];
            ByteArrayOutputStream bastream = new ByteArrayOutputStream();
            ObjectOutputStream outStream = new ObjectOutputStream(bastream);
            outStream.writeObject(rInfo);
            // Closing flushes the object stream into the byte buffer before toByteArray reads it.
            outStream.close();
            byte[] barr = bastream.toByteArray();
            System.out.println("Routing Info"+rInfo.address+" is ");
            for(int i=0;i<barr.length;i++){
                // Java bytes are signed, so values print from -128 to 127, separated by commas
                // with one trailing comma.
                System.out.print(barr[i]+",");
            }
        }
        catch(Exception exp) {
            // Any failure, including a missing argument or a serialization error, is only printed,
            // and main then returns normally.
            exp.printStackTrace();
        }
    }

}
