/*
 * Holds one bay manager's string context, name and AdminInterface reference, with plain getters
 * and setters that read and replace each value on its own.
 */
package com.torreren.emsagent;

import RSIEms.Admin.AdminInterface;

public class BpBayManager
{
    private String bayMgrStringContext;
    private String bayMgrName;
    private AdminInterface bayMgrAdmin;

    /**
     * Leaves all three fields null until the setters are called.
     */
    public BpBayManager()
    {
    }
    /**
     * Stores the references as given; no null checks are made.
     */
    public BpBayManager(String bayMgrContext,String bayMgrStringName,AdminInterface bayMgrAdminRef)
    {
        this.bayMgrStringContext=bayMgrContext;
        this.bayMgrName=bayMgrStringName;
        this.bayMgrAdmin=bayMgrAdminRef;
    }
    public AdminInterface getbayMgrAdmin()
    {
        return this.bayMgrAdmin;
    }
    public void setbayMgrAdmin(AdminInterface bayMgrAdminRef)
    {
        this.bayMgrAdmin=bayMgrAdminRef;
    }
    public String getbayMgrName()
    {
        return this.bayMgrName;
    }
    public void setbayMgrName(String bayMgrStringName)
    {
        this.bayMgrName=bayMgrStringName;
    }
    public String getbayMgrStringContext()
    {
        return this.bayMgrStringContext;
    }
    public void setbayMgrStringContext(String bayMgrContext)
    {
        this.bayMgrStringContext=bayMgrContext;
    }
}
