/*
 * Callback with two notifications, started and stopped, each passing a component subtype and an
 * integer component id.
 */
package com.torreren.bayprocessor.agent;

import RSIEmsTypes.ComponentSubType;

public interface SubsystemStateChangeCallback
{
  public void started(ComponentSubType compObject,
                      int compId);

  public void stopped(ComponentSubType compObject,
                      int compId);
 
}
