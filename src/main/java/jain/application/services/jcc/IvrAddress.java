/*
 * IvrAddress wraps one announcement-set string as a Serializable value. Its main method serializes
 * an instance built from the first argument and prints the resulting bytes, comma-separated.
 */
package jain.application.services.jcc;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class IvrAddress implements Serializable{

    private static final long serialVersionUID = 1636997999L;
	String annSet;

	public IvrAddress(){
	}
	
	public IvrAddress(String annSet){
		this.annSet = annSet;
	}
    public String getAnnSet(){
        return annSet;
    }
    public void setAnnSet(String annSet){
        this.annSet = annSet;
    }
	public static void main(String[] args){
		try{
			// With no argument, args[0] throws ArrayIndexOutOfBoundsException, which the catch
			// below prints.
			IvrAddress add = new IvrAddress(args[0]);
			ByteArrayOutputStream bastream = new ByteArrayOutputStream(); 
			ObjectOutputStream outStream = new ObjectOutputStream(bastream);
			outStream.writeObject(add);
			// Closing flushes buffered object data, so toByteArray returns the complete stream.
			outStream.close();
			byte barr[] = bastream.toByteArray();
			System.out.println("IvrAddress "+add.getAnnSet()+" is ");
			for(int i=0; i<barr.length; i++){
				// Java bytes are signed, so values print in the range -128 to 127.
				System.out.print(barr[i]+",");
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
	}
}
