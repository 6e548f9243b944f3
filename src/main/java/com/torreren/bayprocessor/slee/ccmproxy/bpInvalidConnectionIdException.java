/*
 * Checked exception whose toString always returns a fixed name.
 */
package com.torreren.bayprocessor.slee.ccmproxy;

public class bpInvalidConnectionIdException extends Exception {
  public String toString(){
    return "InvalidConnectionIdException";
  }

}
