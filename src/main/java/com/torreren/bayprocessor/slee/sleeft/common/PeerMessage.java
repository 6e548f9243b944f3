/*
 * Serializes a peer message into one length-prefixed byte packet and rebuilds it on the receiving
 * side. An outgoing instance (MESSAGE_OUT) owns two in-memory object streams: one for the header,
 * which subclasses fill through writeHeader, and one for the body, which callers fill through
 * getObjectOutput; getPacket then frames both behind three big-endian ints. An incoming instance
 * (MESSAGE_IN) gets its streams only when setPacket splits a packet, after which readHeader runs
 * and getObjectInput exposes the body. The mode fixed at construction decides which side's methods
 * may be called.
 */
package com.torreren.bayprocessor.slee.sleeft.common;

import com.torreren.bayprocessor.slee.common.SleeInternalContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/*
 *  Base class for messages passed between SLEE peers.
 * 
 *  Class structure:
 *  - Base class wraps out and in streams with ObjectStream capability for 
 *    header and body
 *  - Derived classes write and read their own header elements through
 *    2 abstract methods:
 *          > void writeHeader()
 *          > void readHeader()
 *  - Body is empty initially; it is filled through getObjectOutput() and
 *    read through getObjectInput(). The body is not known to the base
 *    class, it is the derived class which understands it.
 * 
 *  Packet FORMAT:
 *   | Total Length | MsgType | HeaderSize | HeaderState | BodyState (opt)|
 *   |   4 Bytes    | 4 Bytes |   4 Bytes  | <HeaderSize>|   <Variable>   |
 */
public abstract class PeerMessage
{
    public static final short MESSAGE_IN       = 1;
    public static final short MESSAGE_OUT      = 2;


    /**
     * Three 4-byte ints come before the header (total length, type and header length), which makes
     * 12 bytes.
     */
    private static final short OVERHEAD = 12; 


    private MessageIn              in;
    private MessageOut             out;

    /**
     * Set once in the constructor; checkOutMsg and checkInMsg compare against it, so output and
     * input methods cannot be mixed on one instance.
     */
    protected short  mode;
    protected short  type;


    /**
     * Only MESSAGE_OUT builds its streams here. A MESSAGE_IN instance keeps in null until
     * setPacket, and any other mode value is rejected.
     */
    public PeerMessage(short type, short mode) throws Exception
    {
        this.type = type; 
        this.mode = mode;

        if(this.mode == MESSAGE_OUT)
        {
            out = new MessageOut();
        }
        else if(this.mode != MESSAGE_IN)
        {
            throw new Exception("Undefined mode for the message");
        }
    }

    /**
     * getPacket calls this each time it builds a packet, so subclass header fields go into the
     * header stream; readHeader, called from setPacket, must read them back in the same order.
     */
    public abstract void writeHeader(DataOutput out) throws Exception;

    public abstract void readHeader( DataInput in) throws Exception;

    
    class MessageOut
    {
        ByteArrayOutputStream headerBout = null;
        ObjectOutputStream    headerDout = null;

        ByteArrayOutputStream bodyBout   = null;
        ObjectOutputStream    bodyDout   = null;
        
        /**
         * Each ObjectOutputStream writes its serialization stream header into its byte buffer on
         * construction, so both buffers are non-empty before anything else is written, and the
         * matching ObjectInputStream in MessageIn expects that header at the start of its bytes.
         */
        MessageOut() throws Exception
        {
            try
            {
                this.headerBout = new ByteArrayOutputStream();
                this.headerDout = new ObjectOutputStream(this.headerBout);

                this.bodyBout   = new ByteArrayOutputStream();
                this.bodyDout   = new ObjectOutputStream(this.bodyBout);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                throw new Exception(e.getMessage());
            }
        }
    }
    
    class MessageIn 
    {
        ByteArrayInputStream headerBin = null;
        ObjectInputStream    headerDin = null;

        ByteArrayInputStream bodyBin   = null;
        ObjectInputStream    bodyDin   = null;

        /**
         * Current ClassLoader needs to be set so that the object
         * deserialization uses current ClassLoader instance.
         */
        MessageIn(byte[] header, byte[] body) throws Exception
        {
            try
            {
                this.headerBin = new ByteArrayInputStream(header);
                this.headerDin = new ObjectInputStream(this.headerBin);

                this.bodyBin   = new ByteArrayInputStream(body);
                this.bodyDin   = new MessageObjectInputStream(this.bodyBin);
                ((MessageObjectInputStream)this.bodyDin).setClassLoader(
                    SleeInternalContext.getJarClassLoader());
            }
            catch(Exception e)
            {
                e.printStackTrace();
                throw new Exception(e.getMessage());
            }
        }
    }

    // **************************************************************************
    // Message handling methods 
    // **************************************************************************

    public ObjectOutput getObjectOutput()
    {
        // Throws IllegalStateException on an incoming message; objects written here land in the
        // body buffer and are only counted once getPacket flushes.
        this.checkOutMsg();
        return
        (this.out.bodyDout);
    }

    public ObjectInput getObjectInput()
    {
        // Valid only on an incoming message after setPacket, because in is created there.
        this.checkInMsg();
        return
        (this.in.bodyDin);
    }

    public final byte[] getPacket() throws Exception
    {
        byte[] packet = null;

        try
        {
            this.checkOutMsg();

            // reset clears the stream's table of already written objects, so writeHeader
            // serializes its objects in full rather than as back-references to a previous call.
            this.out.headerDout.reset();
            writeHeader(this.out.headerDout);

            // Both object streams buffer block data internally; flushing before size() makes the
            // lengths match the bytes that toByteArray copies.
            this.out.headerDout.flush();
            this.out.bodyDout.flush();

            int headerLength = this.out.headerBout.size();
            int bodyLength   = this.out.bodyBout.size();
            // For a 20-byte header and a 30-byte body, length is 62: bytes 0-11 hold 62, the type
            // and 20, the header fills 12-31 and the body fills 32-61.
            int length = headerLength + bodyLength + OVERHEAD;

            packet = new byte[length];
            writeInt(packet, 0, length);
            writeInt(packet, 4, this.type);
            writeInt(packet, 8, headerLength);
            
            System.arraycopy(this.out.headerBout.toByteArray(), 
                             0, packet, OVERHEAD, headerLength);
            System.arraycopy(this.out.bodyBout.toByteArray(), 
                             0, packet, OVERHEAD + headerLength, bodyLength);
            return packet;
        }

        catch(Exception e)
        {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    public final void setPacket(byte[] packet) throws Exception
    {
        // Reverses getPacket: with length 62 and header length 20, the body length is 62 - 20 - 12
        // = 30.
        int length = readInt(packet, 0);
        readInt(packet, 4);
        int headerLength = readInt(packet, 8);
        int bodyLength = length - headerLength - OVERHEAD;

        // Only a packet shorter than its declared length is refused; extra trailing bytes are
        // ignored.
        if(packet.length < length)
        {
            throw new Exception("Packet Corrupted.");
        }

        byte[] headerPacket = new byte[headerLength];
        byte[] bodyPacket   = new byte[bodyLength];

        System.arraycopy(packet, OVERHEAD, headerPacket, 0, headerLength);
        System.arraycopy(packet, OVERHEAD + headerLength, bodyPacket, 0, bodyLength);
    
        // Replaces any previously parsed streams, then hands the header stream to the subclass.
        this.in = new MessageIn(headerPacket, bodyPacket);
        readHeader(this.in.headerDin);
    }


    // **************************************************************************

    public static void writeInt(byte[] buffer, int index, int value)
    {
        final int length = 4 ;

        for (int i = 0; i < length; i++)
        {
            // Writes the most significant byte first, so 258 becomes 0, 0, 1, 2 at index through
            // index+3.
            buffer[index + i] = (byte) (value >>> (length - i - 1) * 8);
        }
    }

    public static int readInt(byte[] buffer, int index)
    {
        int value = 0;
        final int length = 4 ;

        for (int i = 0; i < length; i++)
        {
            // Masking with 0xff stops negative bytes from sign-extending; the bytes 0, 0, 1, 2
            // rebuild 258.
            value += (buffer[index + i] & 0xff) << (length-i-1) * 8;
        }
        return value;
    }

    // **************************************************************************
    // Assert methods 
    // **************************************************************************

    private void checkOutMsg()
    {
        if(this.mode != MESSAGE_OUT)
        {
            throw new IllegalStateException();
        }
    }

    private void checkInMsg()
    {
        if(this.mode != MESSAGE_IN)
        {
            throw new IllegalStateException();
        }
    }

    public short getMode() {
        return mode;
    }

    public short getType() {
        return type;
    }
}
