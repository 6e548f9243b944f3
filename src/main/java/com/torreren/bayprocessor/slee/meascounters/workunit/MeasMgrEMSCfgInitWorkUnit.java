/*
 * Work unit of type WORK_UNIT_EMS_CFG_INIT that carries initial configuration data as a string.
 */
package com.torreren.bayprocessor.slee.meascounters.workunit;

public class MeasMgrEMSCfgInitWorkUnit implements MeasMgrWorkUnit{
   /**
    * Public and unset by default, so it stays null until assigned.
    */
   public String emsCfgInitData;

   public int getType(){
      return WORK_UNIT_EMS_CFG_INIT;
   }

   public String toString(){
      return "MeasMgrEMSCfgInitWorkUnit{" +
         "emsCfgInitData='" + emsCfgInitData + '\'' +
      '}';
   }
}
