/*
 * Plain record of an event ID, its processing code and two flags for registration and initial
 * events.
 */
package com.torreren.bayprocessor.slee.dispatcher;

class EventProcInfo
{
    public boolean registerEvent;
    public boolean initEvent;
    public int eventID;
    public int eventProc;
}
