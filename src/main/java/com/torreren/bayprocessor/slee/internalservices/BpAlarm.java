/*
 * Holds one alarm as public fields filled by the ten-argument constructor.
 * AlarmServiceImpl.sendAlarm builds one per call and queues it, and its run() hands it to an
 * AlarmListener. toString renders the alarm for trace output, and equals compares it field by
 * field.
 */
package com.torreren.bayprocessor.slee.internalservices;

/**
 * Class to specify the alarm to be sent out to the alarmListener interface
 */
public final class BpAlarm
{
	/*alarm ID*/
  public int alarmId;

  /*time of day when alarm was generated*/
  public long timeOfDay;

  /*error code*/
  public int errorCode;

  /*content i.e description of the alarm*/
  public java.lang.String alarmContent;

  /*type of subsystem which generated the alarm*/
  public BpSubsysTypeCode managedSubsystem;

  /*indentification number of subsystem*/
  public int subsystemId;

  /*name of subsystem*/
  public java.lang.String managedSubsystemName;

  /*status of alarm*/
  public char status;

  /*name of the agent that cleared the alarm*/
  public java.lang.String clearedBy; 
  
  /**
   * Subsystem id of the entity that raised the alarm; the two-argument and alarm-name sendAlarm
   * paths always pass 0.
   */
  public int troubleSubsysId;

  /**
   * Leaves references null and numbers zero, so toString prints null for each string field.
   */
  public BpAlarm()
  {
  }

  /**
   * AlarmServiceImpl passes 0 as alarmId, the caller's alarm id as errorCode, seconds since the
   * epoch as timeOfDay, (char)0 as status and "none" as clearedBy.
   */
  public BpAlarm(
    int alarmId,
    long timeOfDay,
    int errorCode,
    java.lang.String alarmContent,
    BpSubsysTypeCode managedSubsystem,
    int subsystemId,
    java.lang.String managedSubsystemName,
    char status,
    java.lang.String clearedBy
	,int troubleSubsysId
    )
  {
    this.alarmId = alarmId;
    this.timeOfDay = timeOfDay;
    this.errorCode = errorCode;
    this.alarmContent = alarmContent;
    this.managedSubsystem = managedSubsystem;
    this.subsystemId = subsystemId;
    this.managedSubsystemName = managedSubsystemName;
    this.status = status;
    this.clearedBy = clearedBy;
	this.troubleSubsysId=troubleSubsysId;
  }

  public String toString()
  {
    StringBuffer _ret = new StringBuffer ("struct BpAlarm {");
    _ret.append("\n");
    _ret.append ("int alarmId=");
    _ret.append (alarmId);
    _ret.append (",\n");
    _ret.append ("long timeOfDay=");
    _ret.append (timeOfDay);
    _ret.append (",\n");
    _ret.append ("int errorCode=");
    _ret.append (errorCode);
    _ret.append (",\n");
    _ret.append ("java.lang.String alarmContent=");
    // A present string is wrapped in double quotes and a null one is printed as null; for example,
    // content disk full prints as alarmContent="disk full".
    _ret.append ((alarmContent != null)?('"' + alarmContent + '"'):null);
    _ret.append (",\n");
    _ret.append ("BpSubsysTypeCode managedSubsystem=");
    _ret.append (managedSubsystem);
    _ret.append (",\n");
    _ret.append ("int subsystemId=");
    _ret.append (subsystemId);
    _ret.append (",\n");
    _ret.append ("java.lang.String managedSubsystemName=");
    _ret.append ((managedSubsystemName != null)?('"' + managedSubsystemName + '"'):null);
    _ret.append (",\n");
    _ret.append ("char status=");
    // The char is always quoted, so the (char)0 status set by AlarmServiceImpl appears as a NUL
    // character between single quotes.
    _ret.append (("'" + status + "'"));
    _ret.append (",\n");
    _ret.append ("java.lang.String clearedBy=");
    _ret.append ((clearedBy != null)?('"' + clearedBy + '"'):null);
    // troubleSubsysId is not written, so two alarms that differ only there print alike even though
    // equals tells them apart.
    _ret.append("\n");
    _ret.append("}");
    return _ret.toString();
  }

  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null)
      return false;

    if (o instanceof BpAlarm)
    {
      BpAlarm _o = (BpAlarm) o;

      boolean _ret = true;

      // Primitive fields compare with ==, and the method returns false at the first field that
      // differs.
      _ret = (alarmId == _o.alarmId);
      if (!_ret)
        return false;
      _ret = (timeOfDay == _o.timeOfDay);
      if (!_ret)
        return false;
      _ret = (errorCode == _o.errorCode);
      if (!_ret)
        return false;
      // Reference fields match when both are null, or when both are non-null and equal.
      _ret = ((this.alarmContent == _o.alarmContent) || (this.alarmContent != null && _o.alarmContent != null && this.alarmContent.equals(_o.alarmContent)));
      if (!_ret)
        return false;
      // BpSubsysTypeCode.equals compares the wrapped int, so a separate instance holding the Slee
      // code matches the shared SubsysTypeCode_Slee constant.
      _ret = ((this.managedSubsystem == _o.managedSubsystem) || (this.managedSubsystem != null && _o.managedSubsystem != null && this.managedSubsystem.equals(_o.managedSubsystem)));
      if (!_ret)
        return false;
      _ret = (subsystemId == _o.subsystemId);
      if (!_ret)
        return false;
      _ret = ((this.managedSubsystemName == _o.managedSubsystemName) || (this.managedSubsystemName != null && _o.managedSubsystemName != null && this.managedSubsystemName.equals(_o.managedSubsystemName)));
      if (!_ret)
        return false;
      _ret = (status == _o.status);
      if (!_ret)
        return false;
      _ret = (this.troubleSubsysId == _o.troubleSubsysId);
      if (!_ret)
		  return false;

      _ret = ((this.clearedBy == _o.clearedBy) || (this.clearedBy != null && _o.clearedBy != null && this.clearedBy.equals(_o.clearedBy)));
      if (!_ret)
        return false;

      return _ret;
    }
    else
    {
      return false;
    }
  }

}
