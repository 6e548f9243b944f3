package com.torreren.bayprocessor.baytalk;

/**
 * generatedEvent is called on the host monitor thread, without that monitor's lock.
 */
public interface BTkHostMonitorInf {
  //when any event in the matching mask is detected generate the action for the callers.
  public void generatedEvent( BTkHostEventDetail event );
}
