/*
 * Wraps a Session together with its type code and its major and minor version, so the session can
 * be checkpointed and serialized. The custom writeObject and readObject write, then read, the
 * three ints and then the session in that order, so the two methods must be changed together.
 * Writing holds the session's monitor while it is serialized, so changes made under that same lock
 * cannot interleave with the write. Any failure on either side is printed and rethrown as a
 * RuntimeException, and both sides trace entry and exit.
 */
package com.torreren.bayprocessor.slee.genericdispatcher;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.sleeft.checkpoint.CheckpointData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SessionData implements CheckpointData, Serializable {

    public SessionData(int type, int maj, int min, Session sess) {
	sessionType = type;
	sessionMajVersion = maj;
	sessionMinVersion = min;
	session = sess;
    }

    @Override
    public String toString() {
	// The session must be non-null here, because its toString is called.
	return new String("SessionType = "+sessionType+" SessionMajVer = "+sessionMajVersion+
	" SessionMinVer = "+sessionMinVersion+" Session = "+session.toString());
    }

    public int getSessionType() {
	return sessionType;
    }

    public int getSessionMajVersion() {
	return sessionMajVersion;
    }

    public int getSessionMinVersion() {
	return sessionMinVersion;
    }

    public Session getSession() {
	return session;
    }

    public void setSessionType( int val)
    {
	sessionType = val;
    }

    public void setSessionMajVersion( int val)
    {
	sessionMajVersion = val;
    }

    public void setSessionMinVersion( int val)
    {
	sessionMinVersion = val;
    }

    public void setSession(Session sess)
    {
	session = sess;
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {

      // The entry trace calls session.toString before anything is written, so a null session fails
      // at this point.
      BaseContext.getTraceService().trace(0, -1, "SessionData.java", "writeObject", "Enter: SessionType = "+sessionType+"  SessionMajVer = "+sessionMajVersion+
                "  SessionMinVer = "+sessionMinVersion+"  Session = "+session.toString());

      try
      {
        out.writeInt( sessionType );
        out.writeInt( sessionMajVersion );
        out.writeInt( sessionMinVersion );
        // Locking on the session keeps other code that synchronizes on it from changing it while
        // its state is written.
        synchronized(session)
        {
            out.writeObject(session);
        }
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
          throw  new RuntimeException("witeObject failed for SessionData.");
      }
      BaseContext.getTraceService().trace(0, -1, "SessionData.java", "writeObject", "Exit.");
    }

    private void readObject(ObjectInputStream in)
			 throws IOException, ClassNotFoundException
    {
      BaseContext.getTraceService().trace(0, -1, "SessionData.java", "readObject", "Enter.");

      try
      {
        // Reads in exactly the order writeObject wrote: type, major version, minor version, then
        // the session.
        sessionType = in.readInt();
        sessionMajVersion = in.readInt();
        sessionMinVersion = in.readInt();
        // If the stream holds an object that is not a Session, the cast throws, and the catch
        // below turns that into a RuntimeException.
        session = (Session)in.readObject();
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
          throw  new RuntimeException("readObject failed for SessionData.");
      }
      BaseContext.getTraceService().trace(0, -1, "SessionData.java", "readObject", "Exit: SessionType = "+sessionType+"  SessionMajVer = "+sessionMajVersion+
                "  SessionMinVer = "+sessionMinVersion+"  Session = "+session.toString());
    }

    private int sessionType;
    private int sessionMajVersion;
    private int sessionMinVersion;
    private Session session;

}
