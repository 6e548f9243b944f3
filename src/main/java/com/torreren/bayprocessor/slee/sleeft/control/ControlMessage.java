/*
 * Carries a control message type and an optional ControlContext on top of a PeerMessage, and
 * serializes them over object streams. writeHeader writes the message type, the control type and
 * then the context. readHeader reads them back in that same order, so the two methods must change
 * together. The mode is not written, so a decoded message keeps the mode it was constructed with.
 * Both methods reject plain data streams because the context can only be written and read as an
 * object.
 */
package com.torreren.bayprocessor.slee.sleeft.control;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.TraceService;
import com.torreren.bayprocessor.slee.sleeft.common.PeerMessage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ControlMessage extends PeerMessage
{
    private TraceService ts = null;
    private ControlContext controlContext = null;
    /**
     * Defaults to 100 until setControlMessageType is called. The constructor assigns the same
     * value again.
     */
    private int controlMessageType = 100;

    /**
     * Takes the trace service from BaseContext once, which all later tracing uses. The context
     * stays null until set.
     */
    public ControlMessage(short type,short mode) throws Exception
    {
        super(type, mode);
        this.ts = BaseContext.getTraceService();
        this.controlMessageType = 100;
        this.controlContext = null;
    }

    public void setControlMessageType(int type)
    {
        this.controlMessageType = type;
    }

    public int getControlMessageType()
    {
        return this.controlMessageType;
    }

    public void setControlContext(ControlContext ctxt)
    {
        this.controlContext = ctxt;
    }

    public ControlContext getControlContext()
    {
        return this.controlContext;
    }

    public void writeHeader(DataOutput dataOut) throws Exception
    {
        this.ts.trace(0,   -1, "ControlMessage.java", "writeHeader", "IN");

        if(!(dataOut instanceof ObjectOutputStream))
        {
            this.ts.trace(0, -1,"ControlMessage.java", "writeHeader",
                          "Argument dataOut is not instance of ObjectOutputStream."
                          + "Cannot write Objects." );
            throw new Exception("Cannot write Objects.");
        }
        // Logged before the write, so the trace appears even when the write then fails.
        this.ts.trace(0, -1,"ControlMessage.java", "writeHeader",
                      "Control Message Header has been written to DataOutput as: " +
                      "MessageType = " + this.type + " MessageMode = " + this.mode +
                      " ControlMessageType = " + this.controlMessageType +
                      " ControlMessageContext = " + String.valueOf(this.controlContext));

        ObjectOutputStream output = (ObjectOutputStream) dataOut;
        try
        {
            // The message type is widened to a four-byte int. readHeader narrows it back to short,
            // so a value survives the round trip unchanged.
            output.writeInt(this.type);
            output.writeInt(this.controlMessageType);
            // A null context is written as a null reference, and readHeader will return null for
            // it.
            output.writeObject(this.controlContext);
        }
        catch (Exception ex)
        {
            // The original exception is printed, then rethrown as a plain Exception that keeps
            // only its toString text.
            ex.printStackTrace();
            throw new Exception(ex.toString());
        }

        this.ts.trace(0,   -1, "ControlMessage.java", "writeHeader", "OUT");
    }

    public void readHeader(DataInput dataIn)  throws Exception
    {
        this.ts.trace(0,   -1, "ControlMessage.java", "readHeader", "IN");

        if(!(dataIn instanceof ObjectInputStream))
        {
            this.ts.trace(0, -1,"ControlMessage.java", "readHeader",
                          "Argument dataOut is not instance of ObjectInputStream." +
                          "Cannot read Objects.");
            throw new Exception("Cannot read Objects.");
        }

        ObjectInputStream input = (ObjectInputStream) dataIn;
        try
        {
            this.type = (short) input.readInt();
            this.controlMessageType = input.readInt();
            // A null reference casts without error. Any other object type raises
            // ClassCastException, which the catch below wraps.
            this.controlContext = (ControlContext) input.readObject();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new Exception(ex.toString());
        }

        this.ts.trace(0, -1,"ControlMessage.java", "writeHeader",
                      "Control Message Header has been written to DataOutput as: " +
                      "MessageType = " + this.type + " MessageMode = " + this.mode +
                      " ControlMessageType = " + this.controlMessageType +
                      " ControlMessageContext = " + String.valueOf(this.controlContext));

        this.ts.trace(0,   -1, "ControlMessage.java", "readHeader", "OUT");
    }
}
