/*
 * Exposes number-pattern routines that are implemented in the native library "digits", which is
 * loaded once when the class is initialised. Each method with a J suffix forwards to the native
 * method of the same name. setPrePostProcPattern stores the pattern both in a static holder, read
 * through getPrePostProcPattern, and on the native side; setPrePostProcessingPatternJ updates only
 * the native side. main calls initialize, inserts patterns (some with a payload), sets the default
 * country code and the pattern, and then runs its queries.
 */
package com.torreren.bayprocessor.slee.util;

public class DigitAnalyzer
{
	static 
	{
		// If the library cannot be found, this throws UnsatisfiedLinkError and the class cannot be
		// used.
		System.loadLibrary("digits");
	}	
	
	public native String  separatePatternFromNumber(String numberPassed, 
										   String emptyNumber) ;
	public native String  stripPatternFromNumber(String numberPassed, 
							 					 String emptyNumber) ;
	public native String  preProcessCli(String cli, String target);  
	public native String  preProcessTarget(String cli, String target) ;
	public native String  postProcessCli(String cli, String target) ;
	public native String  postProcessTarget(String cli, String target) ;  
	public native void setDefaultCountryCode(String defCC);  
	public native void setPrePostProcessingPattern(String prePostProcessingTableName);  
	public native void insert(String pattern);  
	public native void insert(String pattern, String payLoad);  
	public native void initialize();   
	
	/**
	 * Each call builds a new holder whose final field copies prePostProcPattern at that moment.
	 * Later direct writes to the public static field therefore do not change what
	 * getPrePostProcPattern returns.
	 */
	public static void setStaticPrePostProcPattern(String ppPattern){
		prePostProcPattern = ppPattern;
		pppH = new PrePostProcessingHolder();
		
	}
	
	public void setPrePostProcPattern(String ppPattern){
		setStaticPrePostProcPattern(ppPattern);
		setPrePostProcessingPattern(ppPattern);
	}
	
	/**
	 * Throws NullPointerException until a pattern has been set, because pppH starts as null.
	 */
	public static String getPrePostProcPattern() {
		return pppH.ppPattern;
	}
	

	public static class PrePostProcessingHolder{
		public final String ppPattern;
		
		public PrePostProcessingHolder(){
			ppPattern = prePostProcPattern;
			
		}
		
	}
	
	public static String prePostProcPattern;
	public static PrePostProcessingHolder pppH;

	public String separatePatternFromNumberJ(String numberPassed, 
										 String emptyString) {
		return separatePatternFromNumber(numberPassed, emptyString);
	}
	
	public String stripPatternFromNumberJ(String numberPassed, 
										 String emptyString){
		return stripPatternFromNumber(numberPassed, emptyString);
	}
	
	public String preProcessCliJ(String cli, String target){
		return preProcessCli(cli, target);
	}
	
	public String postProcessCliJ(String cli, String target){
		return postProcessCli(cli, target);
	}
	
	public String preProcessTargetJ(String cli,  String target){
		return preProcessTarget(cli, target);
	}
	
	public String postProcessTargetJ(String cli, String target){
		return postProcessTarget(cli, target);
	}
	
	public void setDefaultCountryCodeJ(String pattern){
	    setDefaultCountryCode(pattern);	
	
	}
	
	public void setPrePostProcessingPatternJ(String pattern){
		setPrePostProcessingPattern(pattern);
	
	}
	
	public void insertJ(String pattern){
		insert(pattern);
	}
	
	public void insertJ(String pattern, String payLoad){
		insert(pattern, payLoad);
	}
	
	public void initializeJ(){
		initialize();
	}
	
	public static void main(String []args)
	{
		DigitAnalyzer da = new DigitAnalyzer();
		 da.initialize();
		 da.insert("+81");
		 da.insert("+81050");
		 da.insert("+1");
		 da.insert("+91");
		 da.insert("+44");
		 da.insert("+49");
		 da.insert("+33");
		 da.insert("050");
		 da.insert("1111", "1");
		 da.insert("2222", "2");
		 da.setDefaultCountryCode("81");
		 da.setPrePostProcPattern("JAP");
	
		 System.out.println("+810501111234567::"+da.separatePatternFromNumber("+810501111234567","+810501111234567"));
		 System.out.println("0501111234567::"+da.separatePatternFromNumber("0501111234567","0501111234567"));
		 System.out.println("1111234567::"+da.separatePatternFromNumber("1111234567","1111234567"));
		 System.out.println("2222345678::"+da.separatePatternFromNumber("2222345678","2222345678"));
		 System.out.println("1211234567::"+da.separatePatternFromNumber("1211234567","1211234567"));
		 System.out.println("2223345678::"+da.separatePatternFromNumber("2223345678","2223345678"));
		 
		 System.out.println("Post Processing CLI = +81050666656789:: Target = +8105023456789 "
				 +da.postProcessTarget("+81050666656789", "+8105023456789"));
	}		
}
