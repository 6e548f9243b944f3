/*
 * Serializable holder that pairs a service ID with that service's state data, already in
 * serialized byte form. The fields are filled by the two-argument constructor or by the setters.
 * The byte array is stored and returned as the same reference, so changes made to it later show
 * through.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import java.io.Serializable;

public class ServiceStateDataInf implements Serializable
{
     public ServiceStateDataInf()
     {
     }

     public ServiceStateDataInf(int _serviceID, byte [] _serializedServiceStateData)
     {
         serviceID = _serviceID;
         serializedServiceStateData = _serializedServiceStateData ;
     }

     public void setServiceID(int _serviceID)
     {
         serviceID = _serviceID;
     }

     public void setSerializedServiceStateData(byte [] _serializedServiceStateData)
     {
         serializedServiceStateData = _serializedServiceStateData;
     }

     public int getServiceID()
     {
         return serviceID;
     }

     public byte [] getSerializedServiceStateData()
     {
         return serializedServiceStateData;
     }

     private int serviceID;
     private byte [] serializedServiceStateData;
}
