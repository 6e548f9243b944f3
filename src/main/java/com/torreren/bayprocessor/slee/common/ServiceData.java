/*
 * Carries a service's id, major and minor version and its ServiceStateData, and serializes them
 * for checkpointing through its own writeObject and readObject. writeObject puts the three ints on
 * the stream in the order id, major, minor, then the state object, and readObject must read them
 * back in exactly that order. Both methods trace on entry and exit, and they turn any failure
 * inside their try block into a RuntimeException.
 */
package com.torreren.bayprocessor.slee.common;

import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ServiceData implements CheckpointData,Serializable
{
   public ServiceData(  int servId, int servMajVer, int servMinVer,
                        ServiceStateData servStateData) {
      this.serviceId = servId;
      this.serviceMajVersion = servMajVer;
      this.serviceMinVersion = servMinVer;
      this.serviceStateData = servStateData;
   }
   
   public String toString() {
      // Calls toString on the state data, so a ServiceData built with a null ServiceStateData
      // throws NullPointerException here.
      return(new String("ServiceId = "+ this.serviceId+ " ServiceMajVer = "+
                         this.serviceMajVersion+" ServiceMinVer = "+
                         this.serviceMinVersion+" ServiceStateData = "+
                         this.serviceStateData.toString()) ); 
   }
   
   public int getServiceId() { return this.serviceId; }
   public int getServiceMajVersion() { return this.serviceMajVersion; }
   public int getServiceMinVersion() { return this.serviceMinVersion; }
   public ServiceStateData getServiceStateData() { return this.serviceStateData; }
   
   public void setServiceId(int val) { this.serviceId = val; }
   public void setServiceMajVersion(int val) { this.serviceMajVersion = val; }
   public void setServiceMinVersion(int val) { this.serviceMinVersion = val; }
   public void setServiceStateData(ServiceStateData val) { 
      this.serviceStateData = val; 
   }
      
   /**
    * The entry trace message already calls serviceStateData.toString(), so a null state fails with
    * NullPointerException before anything is written.
    */
   private void writeObject(ObjectOutputStream oos) throws IOException {
      BaseContext.getTraceService().trace
                                (0,
                                 -1,
                                 "ServiceData.java",
                                 "writeObject",
                                 "Enter: ServiceId = "+ this.serviceId+ " ServiceMajVer = "+
                                          this.serviceMajVersion+" ServiceMinVer = "+
                                          this.serviceMinVersion+" ServiceStateData = "+
                                          this.serviceStateData.toString());
      try {
         oos.writeInt(serviceId);
         oos.writeInt(serviceMajVersion);
         oos.writeInt(serviceMinVersion);
         // The state object's monitor is held while it is serialized, so other code that
         // synchronizes on the same object cannot run during the write.
         synchronized(serviceStateData) {
            oos.writeObject(serviceStateData);
         }
               
      } catch(Exception exp) {
         exp.printStackTrace();
         throw new RuntimeException("witeObject failed for ServiceData.");
      }
      BaseContext.getTraceService().trace
                                 (0,
                                  -1,
                                 "ServiceData.java",
                                 "writeObject",
                                 "Exit.");
                       
   }
   
   /**
    * Mirrors writeObject: three readInt calls for id, major and minor version, then one readObject
    * for the state.
    */
   private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
      BaseContext.getTraceService().trace
                                 (0,
                                  -1,
                                  "ServiceData.java",
                                  "readObject",
                                  "Enter.");
      try {
         serviceId = ois.readInt();
         serviceMajVersion = ois.readInt();
         serviceMinVersion = ois.readInt();
         // A stream object of another type raises ClassCastException, which the catch below also
         // turns into RuntimeException.
         serviceStateData = (ServiceStateData) ois.readObject();
      } catch(Exception exp) {
         exp.printStackTrace();
         throw new RuntimeException("readObject failed for ServiceData.");
      }
      // If the stream held a null state, this exit trace throws NullPointerException from
      // toString.
      BaseContext.getTraceService().trace
                                  (0,
                                   -1,
                                   "ServiceData.java",
                                   "readObject",
                                   "Exit: ServiceId = "+ this.serviceId + " ServiceMajVer = "+
                                           this.serviceMajVersion+" ServiceMinVer = "+
                                           this.serviceMinVersion+" ServiceStateData = "+
                                           this.serviceStateData.toString());
   }
   
   private int serviceId;
   private int serviceMajVersion;
   private int serviceMinVersion;
   private ServiceStateData serviceStateData;
}
