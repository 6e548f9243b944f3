/*
 * Work unit of type WORK_UNIT_REMOVE_DATA that names the service whose data it concerns.
 */
package com.torreren.bayprocessor.slee.meascounters.workunit;

public class MeasMgrRemoveDataWorkUnit implements MeasMgrWorkUnit{
   public String serviceName;

   public int getType(){
      return WORK_UNIT_REMOVE_DATA;
   }

   public String toString(){
      return "MeasMgrRemoveDataWorkUnit{" +
         "serviceName='" + serviceName + '\'' +
      '}';
   }
}
