package com.torreren.utils.telnetprobe;

/*This is the interface for the class to be written as 
 * part of the call back connect module.
*/

public interface ProbeUser
{
    /*Call back when a command is entered in the probe/telnet window*/
   String inputString (String upString);
}//end Interface ProbeUser
