/*
 * Work unit of type WORK_UNIT_SET_ACCUM_TIMEOUT that ties a measurement set to a timer id and fire
 * time. All fields are public with no constructor, so they default to null or 0.
 */
package com.torreren.bayprocessor.slee.meascounters.workunit;

import com.torreren.bayprocessor.slee.meascounters.MeasSet;

import java.util.Date;

public class MeasMgrSetAccumTimeoutWorkUnit implements MeasMgrWorkUnit{
   public MeasSet set;
   public int timerId;
   public Date dateFire;

   public int getType(){
      return WORK_UNIT_SET_ACCUM_TIMEOUT;
   }

   public String toString(){
      return "MeasMgrSetAccumTimeoutWorkUnit{" +
         "set=" + set +
         ", timerId=" + timerId +
         ", dateFire=" + dateFire +
      '}';
   }
}
