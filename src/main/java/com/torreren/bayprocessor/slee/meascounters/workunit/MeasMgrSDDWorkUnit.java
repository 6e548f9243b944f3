/*
 * Work unit of type WORK_UNIT_SERVICE_DEPLOYMENT that carries a parsed DOM document, a service
 * name and a class loader.
 */
package com.torreren.bayprocessor.slee.meascounters.workunit;

import org.w3c.dom.Document;

public class MeasMgrSDDWorkUnit implements MeasMgrWorkUnit{
   public Document doc;
   public String serviceName;
   public ClassLoader classLoader;

   public int getType() {
      return MeasMgrWorkUnit.WORK_UNIT_SERVICE_DEPLOYMENT;
   }

   public MeasMgrSDDWorkUnit() {
   }

   /**
    * Sets only the name and document; classLoader stays null until assigned directly.
    */
   public MeasMgrSDDWorkUnit(String serviceName, Document doc) {
      this.serviceName = serviceName;
      this.doc = doc;
   }

   public String toString() {
      return "MeasMgrSDDWorkUnit{" +
         "doc=" + doc +
         ", serviceName='" + serviceName + '\'' +
         ", classLoader=" + classLoader +
      '}';
   }
}
