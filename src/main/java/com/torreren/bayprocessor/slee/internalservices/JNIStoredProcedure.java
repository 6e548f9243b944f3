/*
 * Lifecycle of a JNI stored procedure: initialize takes every DbParameterEntry, reInitialize takes
 * one, and shutdown closes it.
 */
package com.torreren.bayprocessor.slee.internalservices;

import com.torreren.bayprocessor.slee.common.DbException;

public interface JNIStoredProcedure
{
    public void initialize(DbParameterEntry[] dbParameterEntryArray) throws DbException;
    public void shutdown() throws DbException;
    public void reInitialize(DbParameterEntry node) throws DbException;
}
