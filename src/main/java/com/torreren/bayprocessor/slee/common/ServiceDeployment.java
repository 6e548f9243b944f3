package com.torreren.bayprocessor.slee.common;

/**
 * Callbacks a service receives as it moves through its deployment states.
 */
public interface ServiceDeployment
{      
   public void installed(); //Invoked when service is in Installed state.
   public void uninstalled(); //Invoked when service is in Uninstalled state.
   public void activated();   //Invoked when service is in Active state.
   public void deactivated(); //Invoked when service is deactivated.
   public void started();  //Invoked when service is in started state.
   public void stopped();	//Invoked when service moves from started to stopped state.
}
