package com.torreren.emsagent;

/**
 * This is the Interface needed to be implemented by any Application
 * In case wants to to prevent soft lock shutdown in certain scenarios..
 */
public interface SoftShutdownInterface {
  /**
   * Returning false refuses the soft shutdown. Any exception is passed up to the caller.
   */
  public boolean isShutdownAllowed() throws Exception;
}
