/*
 * Carries one address string with two sets of int classifications. addressType and addressCategory
 * are filled by the three-argument constructor, and typeOfAddress, natureOfAddress, bgid and
 * bgtype by the five- and six-argument ones, which can also add a display name. getValue and
 * setValue read and write the same field as getAddress and setAddress. The class is Serializable,
 * and main serializes one instance and prints its bytes.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Address implements Serializable{

	/**
	 * Kept fixed so serialized Address data still matches after the class is recompiled, since
	 * Java serialization rejects a stream whose id differs.
	 */
	private static final long serialVersionUID = 516961236L;
	/**
	 * These values overlap with LOCAL and NATIONAL below, so an int such as 1 does not by itself
	 * show which constant it stands for.
	 */
	public static final int URL=1;
    public static final int E164=2;
    public static final int UNKNOWN=0;
    public static final int LOCAL=1;
    public static final int NATIONAL=2;
    public static final int INTERNATIONAL=3;

    /* The following are for tracking the number that caused the call to be sent
     * to the operator
     */
    public static final int OPRREQ_SUBSCRIBER=113;
    public static final int OPRREQ_NATIONAL=114;
    public static final int OPRREQ_INTERNATIONAL=115;
    public static final int OPRREQ_NO_NUM=116;
    public static final int CARRIER_NO_NUM=117;
    public static final int NOA_950_CALL=118;

    public static final int TEST_LINE_CODE=119;

    private String address;
    private int addressType;
    private int addressCategory;

    private int typeOfAddress;
    private int natureOfAddress;
    private String bgid;
    private int bgtype;
    private String displayName;
    
    public Address()
    {

    }

    /**
     * Leaves typeOfAddress, natureOfAddress and bgtype at 0, and bgid and displayName null.
     */
    public Address(String _address,int _addressType,int _addressCategory)
    {
	address=_address;
	addressType=_addressType;
	addressCategory=_addressCategory;
    }

    /**
     * Leaves addressType and addressCategory at 0.
     */
    public Address(int typeOfAddress,int natureOfAddress,String address,String bgid,int bgtype)
    {
	this.typeOfAddress = typeOfAddress;
	this.natureOfAddress = natureOfAddress;
	this.address=address;
	this.bgid=bgid;
	this.bgtype=bgtype;
    }

    public Address(int typeOfAddress,int natureOfAddress,String address,String bgid,int bgtype,String _dispName)
    {
    	this(typeOfAddress,natureOfAddress,address,bgid,bgtype);
    	this.displayName = _dispName;
    }

    public String getAddress()
    {
	return address;
    }

    public int getAddressType()
    {
	return addressType;
    }

    public int getAddressCategory()
    {
	return addressCategory;
    }


    public void setAddress(String _address)
    {
	address=_address;
    }

    public void setAddressType(int _addressType)
    {
	addressType=_addressType;
    }

    public void setAddressCategory(int _addressCategory)
    {
	addressCategory=_addressCategory;
    }

    public int getTypeOfAddress() {
	return typeOfAddress;
    }
    public int getNatureOfAddress() {
	return natureOfAddress;
    }

    public String getValue()
    {
	return address;
    }

    public String getBgid()
    {
	return bgid;
    }
    public int getBgtype()
    {
	return bgtype;
    }
    /**
     * Prints null fields as the word null and leaves out addressType and addressCategory, for
     * example 5551234 nature=3 type=2 bgid=null bgtype=0 displayName=null.
     */
    public String toString()
    {
    return address+" nature="+natureOfAddress+" type="+typeOfAddress+" bgid="+bgid+" bgtype="+bgtype+" displayName="+displayName;
	}
    public void setTypeOfAddress(int type)
    {
	typeOfAddress=type;
    }

    public void setNatureOfAddress(int nature)
    {
	natureOfAddress=nature;
    }

    public void setValue(String address)
    {
	this.address=address;
    }
    public void setBgid(String bgid)
    {
	this.bgid=bgid;
    }
    public void setBgtype(int bgtype)
    {
	this.bgtype=bgtype;
    }

    public void setDisplayName(String _dispName)
    {
    	displayName = _dispName;
    }
    public String getDisplayName()
    {
    	return displayName;
    }
    public static void main(String [] args)
    {
	try
	{
	    Address add=new Address();
	    // Sets the private field directly; with no argument, args[0] throws and the catch below
	    // prints the stack trace.
	    add.address=args[0];
	    ByteArrayOutputStream bastream = new ByteArrayOutputStream();
	    ObjectOutputStream outStream =  new ObjectOutputStream(bastream);
	    outStream.writeObject(add);
	    outStream.close();
	    byte barr[] = bastream.toByteArray();
	    System.out.println("Address "+add.address+ " is ");
	    // Java bytes are signed, so a byte of 0xAC prints as -84; every value, the last one
	    // included, is followed by a comma.
	    for(int i=0;i<barr.length;i++)
	    	System.out.print(barr[i]+ ",");
	}
	catch(Exception exp)
	{
	    exp.printStackTrace();
	}
    }
}
