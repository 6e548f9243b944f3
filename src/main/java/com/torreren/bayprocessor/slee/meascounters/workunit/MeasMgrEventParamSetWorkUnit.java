/*
 * Work unit of type WORK_UNIT_EVENT_PARAM_SET that carries one parameter change for a service and
 * counter. The parameter is named by paramName or by paramIndex, mirroring the name and index
 * overloads of MfwInterface.
 */
package com.torreren.bayprocessor.slee.meascounters.workunit;

public class MeasMgrEventParamSetWorkUnit implements MeasMgrWorkUnit{
   public String serviceName;
   public String counterId;
   public String paramName;
   public int paramIndex;
   public int incr;
   public int valueToSet;
   public int dec;
   /**
    * Flags that mark which operation the unit holds; each pairs with its amount field (incr,
    * valueToSet, dec).
    */
   public boolean toIncrement;
   public boolean toSet;
   public boolean toDecrement;

   public int getType() {
      return MeasMgrWorkUnit.WORK_UNIT_EVENT_PARAM_SET;
   }


   public String toString() {
      return "MeasMgrEventParamSetWorkUnit{" +
         "serviceName='" + serviceName + '\'' +
         ", counterId='" + counterId + '\'' +
         ", paramName='" + paramName + '\'' +
         ", paramIndex=" + paramIndex +
         ", incr=" + incr +
         ", valueToSet=" + valueToSet +
         ", dec=" + dec +
         ", toIncrement=" + toIncrement +
         ", toSet=" + toSet +
         ", toDecrement=" + toDecrement +
      '}';
   }
}
