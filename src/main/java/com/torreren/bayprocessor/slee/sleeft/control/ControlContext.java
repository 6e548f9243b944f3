/*
 * Holds a serializable snapshot of one process: its context ID, host and port, a role transition
 * recorded as old and new role, the process start and role-change timestamps, and a list of active
 * services. The copy constructor builds new strings and a new list, so two contexts never share
 * those containers, although list elements are still shared. The host-name and host accessors read
 * and write the same field.
 */
package com.torreren.bayprocessor.slee.sleeft.control;

import java.io.Serializable;
import java.util.ArrayList;

public class ControlContext implements Serializable
{
    private String contextID = null;
    private String host = null;
    private int    hostPort = 0;
    private int    newrole = 0;
    private int    oldrole = 0;
    private long   startTime = 0;
    private long   roleChangeTime = 0;
    /**
     * Starts as an empty list, so a context built by either constructor has a list to return or
     * print rather than null.
     */
    private ArrayList activeServices = new ArrayList();

    /**
     * Every field except the ID is reset to null or zero, and the active-services list stays
     * empty.
     */
    public ControlContext(String id)
    {
        this.contextID = id;
        this.host = null;
        this.hostPort = 0;
        this.newrole = 0;
        this.oldrole = 0;
        this.startTime = 0;
        this.roleChangeTime = 0;
    }

    /**
     * The source must be non-null. The list is copied with new ArrayList, so adding to one
     * context's list does not change the other, but the elements themselves are shared.
     */
    public ControlContext(ControlContext ctxt)
    {
        this.contextID = (ctxt.contextID == null) ? null : new String(ctxt.contextID);
        this.host = (ctxt.host == null) ? null : new String(ctxt.host);
        this.hostPort = ctxt.hostPort;
        this.newrole = ctxt.newrole;
        this.oldrole = ctxt.oldrole;
        this.startTime = ctxt.startTime;
        this.roleChangeTime = ctxt.roleChangeTime;
        this.activeServices = new ArrayList(ctxt.activeServices);
    }

    public String getProcessContextId()
    {
        return this.contextID;
    }

    public String getProcessHostName()
    {
        return this.host;
    }

    public String getProcessHost()
    {
        return this.host;
    }

    /**
     * The setter takes a short, so the stored int always holds a value in short range and this
     * cast returns it unchanged, including negative values.
     */
    public short getProcessPort()
    {
        return (short) this.hostPort;
    }

    public int getNewRole()
    {
        return this.newrole;
    }

    public int getOldRole()
    {
        return this.oldrole;
    }

    public long getProcessStartTime()
    {
        return this.startTime;
    }

    public long getRoleChangeTime()
    {
        return this.roleChangeTime;
    }

    public void setProcessContextId(String id)
    {
        this.contextID = id;
    }

    public void setProcessHostName(String host)
    {
        this.host = host;
    }

    public void setProcessHost(String host)
    {
        this.host = host;
    }

    public void setProcessPort(short port)
    {
        this.hostPort = port;
    }

    public void setNewRole(int role)
    {
        this.newrole = role;
    }

    public void setOldRole(int role)
    {
        this.oldrole = role;
    }

    public void setProcessStartTime(long time)
    {
        this.startTime = time;
    }

    public void setRoleChangeTime(long time)
    {
        this.roleChangeTime = time;
    }

    /**
     * Copies the given list, so later changes by the caller are not seen here. Passing null throws
     * NullPointerException from the ArrayList constructor.
     */
    public void setActiveServices(ArrayList actSvcs)
    {
        this.activeServices = new ArrayList(actSvcs);
    }

    /**
     * Returns the live list itself rather than a copy, unlike the setter.
     */
    public ArrayList getActiveServices()
    {
        return this.activeServices;
    }

    public String toString()
    {
        return new String("ContolContext Object: ContextID = " + this.contextID
                          + " HostName = " + this.host + " NewRole = " + this.newrole
                          + " OldRole = " + this.oldrole + " StartTime = "
                          + this.startTime + " RoleChangeTime = "
                          + this.roleChangeTime
                          + " ActiveServices = " + this.activeServices );
    }
}
