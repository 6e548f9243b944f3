/*
 * Enum-style subsystem type code: ten shared constants wrap the ints 0 to 9. from_int maps an int
 * back to its constant and toString gives the constant's name. Unlike BpAlarmStatus, this class
 * has a public no-arg constructor and set_value, so instances other than the constants can exist
 * and equality rests on the int, not on identity. AlarmServiceImpl stamps every alarm with
 * SubsysTypeCode_Slee.
 */
package com.torreren.bayprocessor.slee.internalservices;

import org.omg.CORBA.BAD_PARAM;

/**
 * List of subsystem type codes
 */
public final class BpSubsysTypeCode
{
  /**
   * Read by both value() and get_value(). The no-arg constructor leaves it 0, the BayMediator
   * code, until set_value is called.
   */
  private int _value;

  public static final int _SubsysTypeCode_BayMediator = 0;
  public static final int _SubsysTypeCode_BayCorrelator = 1;
  public static final int _SubsysTypeCode_BayNeAdapter = 2;
  public static final int _SubsysTypeCode_BayManager = 3;
  public static final int _SubsysTypeCode_DAIAdapter = 4;
  public static final int _SubsysTypeCode_TIBCOAdapter = 5;
  public static final int _SubsysTypeCode_Slee = 6;
  public static final int _SubsysTypeCode_Spsi = 7;
  public static final int _SubsysTypeCode_HTTPResource = 8;
  public static final int _SubsysTypeCode_Unknown = 9;

  public static final BpSubsysTypeCode SubsysTypeCode_BayMediator = new BpSubsysTypeCode(_SubsysTypeCode_BayMediator);
  public static final BpSubsysTypeCode SubsysTypeCode_BayCorrelator = new BpSubsysTypeCode(_SubsysTypeCode_BayCorrelator);
  public static final BpSubsysTypeCode SubsysTypeCode_BayNeAdapter = new BpSubsysTypeCode(_SubsysTypeCode_BayNeAdapter);
  public static final BpSubsysTypeCode SubsysTypeCode_BayManager = new BpSubsysTypeCode(_SubsysTypeCode_BayManager);
  public static final BpSubsysTypeCode SubsysTypeCode_DAIAdapter = new BpSubsysTypeCode(_SubsysTypeCode_DAIAdapter);
  public static final BpSubsysTypeCode SubsysTypeCode_TIBCOAdapter = new BpSubsysTypeCode(_SubsysTypeCode_TIBCOAdapter);
  public static final BpSubsysTypeCode SubsysTypeCode_Slee = new BpSubsysTypeCode(_SubsysTypeCode_Slee);
  public static final BpSubsysTypeCode SubsysTypeCode_Spsi = new BpSubsysTypeCode(_SubsysTypeCode_Spsi);
  public static final BpSubsysTypeCode SubsysTypeCode_HTTPResource = new BpSubsysTypeCode(_SubsysTypeCode_HTTPResource);
  public static final BpSubsysTypeCode SubsysTypeCode_Unknown = new BpSubsysTypeCode(_SubsysTypeCode_Unknown);

  /*Object can be initialized */
  public BpSubsysTypeCode(){

  }

  public int value()
  {
    return _value;
  }

  /**
   * Unlike BpAlarmStatus.from_int, an int outside 0 to 9, for example 10, throws CORBA BAD_PARAM
   * instead of mapping to Unknown.
   */
  public static BpSubsysTypeCode from_int(int _vis_value)
  {
    switch (_vis_value)
    {
      case _SubsysTypeCode_BayMediator:
        return SubsysTypeCode_BayMediator;
      case _SubsysTypeCode_BayCorrelator:
        return SubsysTypeCode_BayCorrelator;
      case _SubsysTypeCode_BayNeAdapter:
        return SubsysTypeCode_BayNeAdapter;
      case _SubsysTypeCode_BayManager:
        return SubsysTypeCode_BayManager;
      case _SubsysTypeCode_DAIAdapter:
        return SubsysTypeCode_DAIAdapter;
      case _SubsysTypeCode_TIBCOAdapter:
        return SubsysTypeCode_TIBCOAdapter;
      case _SubsysTypeCode_Slee:
        return SubsysTypeCode_Slee;
      case _SubsysTypeCode_Spsi:
        return SubsysTypeCode_Spsi;
      case _SubsysTypeCode_HTTPResource:
        return SubsysTypeCode_HTTPResource;
      case _SubsysTypeCode_Unknown:
        return SubsysTypeCode_Unknown;
      default:
        throw new BAD_PARAM();
    }
  }

  protected BpSubsysTypeCode(int _vis_value)
  {
    _value = _vis_value;
  }

  public String toString()
  {
    switch (_value)
    {
      case _SubsysTypeCode_BayMediator:
        return "SubsysTypeCode_BayMediator";
      case _SubsysTypeCode_BayCorrelator:
        return "SubsysTypeCode_BayCorrelator";
      case _SubsysTypeCode_BayNeAdapter:
        return "SubsysTypeCode_BayNeAdapter";
      case _SubsysTypeCode_BayManager:
        return "SubsysTypeCode_BayManager";
      case _SubsysTypeCode_DAIAdapter:
        return "SubsysTypeCode_DAIAdapter";
      case _SubsysTypeCode_TIBCOAdapter:
        return "SubsysTypeCode_TIBCOAdapter";
      case _SubsysTypeCode_Slee:
        return "SubsysTypeCode_Slee";
      case _SubsysTypeCode_Spsi:
        return "SubsysTypeCode_Spsi";
      case _SubsysTypeCode_HTTPResource:
        return "SubsysTypeCode_HTTPResource";
      case _SubsysTypeCode_Unknown:
        return "SubsysTypeCode_Unknown";
      // toString never fails: a value outside 0 to 9 set through set_value or the protected
      // constructor prints as SubsysTypeCode_Unknown, even though from_int throws for that same
      // int.
      default:
        return "SubsysTypeCode_Unknown";
    }
  }

  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null)
      return false;

    // Only the wrapped int is compared, so an instance built with the no-arg constructor and
    // set_value(6) equals SubsysTypeCode_Slee.
    if (o instanceof BpSubsysTypeCode)
      return _value == ((BpSubsysTypeCode)o)._value;
    else
      return false;
  }

	public int get_value() {
		return _value;
	}

	/**
	 * Changes the code in place; if called on a shared constant, the change is seen by every alarm
	 * that references that constant.
	 */
	public void set_value(int i) {
		_value = i;
	}

}
