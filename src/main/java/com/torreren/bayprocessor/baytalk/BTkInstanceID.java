/*
 * Peer run identity; fault checks compare startTime to spot a restarted peer.
 */
package com.torreren.bayprocessor.baytalk;

class BTkInstanceID {

  //start time...
  public int startTime = 0;
  
  public String toString()
  {
    return "InstanceID: " +startTime;
  }
}
