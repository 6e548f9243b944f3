/*
 * Holds the settings of one alarm as a mutable value object: name, description, severity, trap
 * category, auto-clear value, error code and the name of a dependent alarm. The constructor fills
 * them all, and each has a plain getter and setter.
 */
package com.torreren.bayprocessor.slee.common;

public class AlarmDescriptor {

    private String alarmName;
    private String actualAlarmName;
    private String alarmDescription;
    private int alarmSeverity;
    private int trapCategory;
    private int autoClear;
    private int errorCode;
    private String dependentAlarm;

    public AlarmDescriptor(String  theAlarmName,
	    String theAlarmDescription,
	    int theSeverity,
	    int theTrapCategory,
	    int theAutoClear,
	    String dependentAlarmName,
	    int theServiceId) {

	actualAlarmName = theAlarmName;
	// The stored alarm name has the service id appended, so "LinkDown" with service id 7 becomes
	// "LinkDown7", while actualAlarmName keeps "LinkDown".
	alarmName = theAlarmName + theServiceId;
	alarmDescription = theAlarmDescription;
	alarmSeverity = theSeverity;
	trapCategory = theTrapCategory;
	autoClear = theAutoClear;
	// The error code is not a constructor argument; it starts at -1 until setErrorCode is called.
	errorCode = -1;
        dependentAlarm =  dependentAlarmName;
    }


    public String getActualAlarmName(){
       return actualAlarmName;
    }

    public void setActualAlarmName(String theAlarmName){
        actualAlarmName = theAlarmName;
    }

    public String getAlarmName(){
       return alarmName;
    }

    /**
     * Replaces the suffixed name without touching actualAlarmName, so a caller that needs the
     * service-id suffix must add it itself.
     */
    public void setAlarmName(String theAlarmName){
        alarmName = theAlarmName;
    }

    public String getDescription(){
        return alarmDescription;
    }


    public void setDescription(String theDescription){
        alarmDescription = theDescription;
    }

    public int getAlarmSeverity(){
       return alarmSeverity;
    }


    public void setAlarmSeverity(int theAlarmSeverity){
        alarmSeverity = theAlarmSeverity;
    }

    public int getTrapCategory(){
        return trapCategory;
    }


    public void setTrapCategory(int theTrapCategory){
        trapCategory = theTrapCategory;
    }

    public int getAutoClear(){
        return autoClear;
    }

    public void setAutoClear(int theAutoClear){
        autoClear = theAutoClear;
    }

    public String getDependentAlarm(){
        return dependentAlarm;
    }

    public void setDependentAlarm(String theDependentAlarm){
        dependentAlarm = theDependentAlarm;
    }

    public int getErrorCode(){
        return errorCode;
    }

    public void setErrorCode(int theErrorCode){
        errorCode = theErrorCode;
    }


}
