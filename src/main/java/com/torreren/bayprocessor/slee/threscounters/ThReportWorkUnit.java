/*
 * Carries one threshold report as six values fixed at construction: an id, effect on service,
 * failure location, failure direction, an affected subsystem and a subsystem. Only getters are
 * exposed, so a unit cannot change after it is built. toString summarises the report by id and
 * subsystem only.
 */
package com.torreren.bayprocessor.slee.threscounters;

public class ThReportWorkUnit {

    //Fields ----------------------------------------------------------------------------

    private String mstrId;
    private String mstrEffectOnService;
    private String mstrFailureLocation;
    private String astrFailureDirection;
    private int miAffectedSubsystem;
    private int miSubsystem;


    //Constructors ----------------------------------------------------------------------

    public ThReportWorkUnit(String strId, String strEffectOnService, String strFailureLocation, 
                            String strFailureDirection, int iAffectedSubsystem, int iSubsystem) {

        // Arguments are stored exactly as given, with no null or range checks; a null id later
        // prints as "null" in toString.
        this.mstrId = strId;
        this.mstrEffectOnService = strEffectOnService;
        this.mstrFailureLocation= strFailureLocation;
        this.astrFailureDirection= strFailureDirection;
        this.miAffectedSubsystem = iAffectedSubsystem;
        this.miSubsystem = iSubsystem;
    }

    //Getters -----------------------------------------------------------------------------

    public String getId() { 
        return this.mstrId;
    }

    public String getEffectOnService() { 
        return this.mstrEffectOnService;
    }

    public String getFailureLocation() {
        return this.mstrFailureLocation;
    }

    public String getFailureDirection() {
        return this.astrFailureDirection;
    }

    public int getAffectedSubsystem() {
        return this.miAffectedSubsystem;
    }

    public int getSubsystem() {
        return this.miSubsystem;
    }

    /** This method is overriden to provide a more relavant description of the threshold
        breach.
      * @return a description of the threshold breach.
    */
    public String toString(){
        // For id T1 and subsystem 4 this builds "Threshold [Id = T1, Subsystem = 4]"; effect,
        // location, direction and affected subsystem are left out of the text.
        StringBuffer sb = new StringBuffer();
        sb.append("Threshold [");
        sb.append("Id = ").append(this.mstrId);
        sb.append(", Subsystem = ").append(this.miSubsystem);
        sb.append("]");
        return sb.toString();
    }
}
