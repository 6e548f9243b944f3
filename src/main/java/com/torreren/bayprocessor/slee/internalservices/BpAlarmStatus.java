/*
 * Enum-style alarm status: four shared constants wrap the ints 0 to 3. from_int maps an int back
 * to its constant, toString names it, and equals compares the wrapped int.
 */
package com.torreren.bayprocessor.slee.internalservices;

public final class BpAlarmStatus
{
  private int _value;
  public final static int _AlarmStatus_New = 0;
  public final static int _AlarmStatus_Acked = 1;
  public final static int _AlarmStatus_Cleared = 2;
  public final static int _AlarmStatus_Unknown = 3;
  public static final BpAlarmStatus AlarmStatus_New = new BpAlarmStatus(_AlarmStatus_New);
  public static final BpAlarmStatus AlarmStatus_Acked = new BpAlarmStatus(_AlarmStatus_Acked);
  public static final BpAlarmStatus AlarmStatus_Cleared = new BpAlarmStatus(_AlarmStatus_Cleared);
  public static final BpAlarmStatus AlarmStatus_Unknown = new BpAlarmStatus(_AlarmStatus_Unknown);

  public int value ()
  {
    return _value;
  }

  /**
   * Any int outside 0 to 3, for example 7, maps to AlarmStatus_Unknown instead of failing.
   */
  public static BpAlarmStatus from_int (int _vis_value)
  {
    switch (_vis_value)
    {
      case _AlarmStatus_New:
        return AlarmStatus_New;
      case _AlarmStatus_Acked:
        return AlarmStatus_Acked;
      case _AlarmStatus_Cleared:
        return AlarmStatus_Cleared;
      case _AlarmStatus_Unknown:
        return AlarmStatus_Unknown;
      default:
        return AlarmStatus_Unknown;
    }
  }

  /**
   * The constructor is protected, so outside this package only subclasses can create new
   * instances; other code uses the four constants.
   */
  protected BpAlarmStatus (int _vis_value)
  {
    _value = _vis_value;
  }

  public String toString()
  {
    switch (_value)
    {
      case _AlarmStatus_New:
        return "AlarmStatus_New";
      case _AlarmStatus_Acked:
        return "AlarmStatus_Acked";
      case _AlarmStatus_Cleared:
        return "AlarmStatus_Cleared";
      case _AlarmStatus_Unknown:
        return "AlarmStatus_Unknown";
      default:
        return "AlarmStatus_Unknown";
    }
  }

  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null)
      return false;

    if (o instanceof BpAlarmStatus)
      return _value == ((BpAlarmStatus)o)._value;
    else
      return false;
  }
}
