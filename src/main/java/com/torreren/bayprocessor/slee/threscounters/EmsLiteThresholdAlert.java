/*
 * Mutable holder for one alert's counter id, effect on service, failure location, failure
 * direction, trouble subsystem id and subsystem number, each read and written through its own
 * getter and setter. No setter checks or transforms its argument, so setters may run in any order,
 * and any value never set reads back as null for the strings or zero for the ints.
 */
package com.torreren.bayprocessor.slee.threscounters;

public class EmsLiteThresholdAlert {
	private String astrCounterId;
	private String astrEffectOnService;
	private String astrFailureLocation;
	private String astrFailureDirection;
	/**
	 * An unset value reads as zero, which looks the same as a value explicitly set to zero.
	 */
	private int aiTroubleSubsysId;
	private int aiSubsystem;

	public String getAstrCounterId() {
		return astrCounterId;
	}

	public void setAstrCounterId(String astrCounterId) {
		this.astrCounterId = astrCounterId;
	}

	public String getAstrEffectOnService() {
		return astrEffectOnService;
	}

	public void setAstrEffectOnService(String astrEffectOnService) {
		this.astrEffectOnService = astrEffectOnService;
	}

	public String getAstrFailureLocation() {
		return astrFailureLocation;
	}

	public void setAstrFailureLocation(String astrFailureLocation) {
		this.astrFailureLocation = astrFailureLocation;
	}

	public String getAstrFailureDirection() {
		return astrFailureDirection;
	}

	public void setAstrFailureDirection(String astrFailureDirection) {
		this.astrFailureDirection = astrFailureDirection;
	}

	public int getAiTroubleSubsysId() {
		return aiTroubleSubsysId;
	}

	public void setAiTroubleSubsysId(int aiTroubleSubsysId) {
		this.aiTroubleSubsysId = aiTroubleSubsysId;
	}

	public int getAiSubsystem() {
		return aiSubsystem;
	}

	public void setAiSubsystem(int aiSubsystem) {
		this.aiSubsystem = aiSubsystem;
	}
}
