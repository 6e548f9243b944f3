/*
 * Work unit of type WORK_UNIT_COUNTER_SCAN_TIMEOUT that ties a counter to a timer id and fire
 * time.
 */
package com.torreren.bayprocessor.slee.meascounters.workunit;

import com.torreren.bayprocessor.slee.meascounters.MeasCounter;

import java.util.Date;

public class MeasMgrScanTimeoutWorkUnit implements MeasMgrWorkUnit{
   public MeasCounter counter;
   /**
    * Defaults to 0 and counter and dateFire to null, since there is no constructor.
    */
   public int timerId;
   public Date dateFire;

   public int getType(){
      return WORK_UNIT_COUNTER_SCAN_TIMEOUT;
   }

   public String toString(){
      return "MeasMgrScanTimeoutWorkUnit{" +
         "counter=" + counter +
         ", timerId=" + timerId +
         ", dateFire=" + dateFire +
      '}';
   }
}
