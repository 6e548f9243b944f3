package com.torreren.utils.telnetprobe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Thread serving a line-based text console on one port, one client at a time.
 */
public class TelnetProbe extends Thread 
{
	private int mPort;
	private String mPrompt;
	private ProbeUser mProbeUser;
	

	public TelnetProbe (ProbeUser probeUser)
	{
		if (probeUser == null)
		{
			throw new NullPointerException ("null probe user object");
		}

		mProbeUser = probeUser;
	}
	
       /*Loads the native library, sets port and prompt and starts the server thread.*/

	public void initialize (int port, String prompt)
	{
		// Loads the native library behind _setOutputFile; this must happen before the thread can
		// handle log commands.
		System.loadLibrary ("javautil");
		mPort = port;
		if (prompt != null) {
			mPrompt = prompt;
		}
		else {
			mPrompt = new String("PROBE> ");
		}
		// start() runs once; a second initialize call throws IllegalThreadStateException.
		start();
	}	

	/** 
Server on receipt of a connection would 
wait on locking read method for a message 
immdeaitely after sending the prompt. After connection termination 
by the client, waits for next connect
    */
	public void run() 
	{
		try 
		{
			// Register service on port
			ServerSocket serverSocket = new ServerSocket (mPort);
			System.out.println("Server waiting for client on port " + 
							serverSocket.getLocalPort());

			String quitStr =  new String("quit");

			while(true) // keep listening to the port.
			{
				// Wait for connection from client.
				Socket socket = serverSocket.accept();
				// New connection created

				System.out.println("New connection accepted " + socket.getInetAddress() + ":" +socket.getPort() );
				BufferedReader input =new BufferedReader(new InputStreamReader(socket.getInputStream()));
				
				OutputStreamWriter output = new OutputStreamWriter(socket.getOutputStream());
				String newline = new String("\n");
				try
				{
					String message = null;
					String reply = null;
					while( true ) // Keep listening to socket input
					{
						//wait for client to send a message.
						output.write(mPrompt, 0, mPrompt.length());
						output.flush();
						// readLine returns null when the client closes the stream, which ends the
						// session.
						message = input.readLine(); 

						
                                                if ( (message == null)
							||(message.compareTo(quitStr) == 0) )
						{
							break;
						}
						
						// Every line is offered to the built-in commands first and then to the
						// probe user, so a line can get two replies.
						reply = _analyseCommand (message);
						if (null != reply)
						{
							output.write(reply, 0, reply.length());
							output.write(newline, 0, newline.length());
							output.flush();
						}

																		
						// Client has sent a message. Pass this message to
						// the client application, wait for response
						reply = mProbeUser.inputString(message);
						output.write(reply, 0, reply.length());
						output.write(newline, 0, newline.length());
						output.flush();
					}
				}
				catch (Exception e)
				{
					System.out.println(e);
				}
				
				// The client has terminated the session. Cleanup
				try 
				{
					socket.close();
					System.out.println("Connection closed by client"); 
				}
				catch (IOException e)
				{
					System.out.println(e); 
				}
			}
		}
		catch (IOException e) 
		{
			System.out.println(e);
		}
	}

   
    /**
     * Returns 0 on success; the native library must already be loaded.
     */
    private native int _setOutputFile(String fileName); 

  
/*Analyses command and accept the command if its about change 
     * of output from NULL to disc file and vise-versa. No other
     * command (including null command) is valid.
     */
    private String _analyseCommand (String message)
    {
	String usage =  "set-log-file <FileName> \n"
	+ "set-no-log \n"  
	+ "help";

	System.out.println("Received command : " + message);
	StringTokenizer st = new StringTokenizer(message);
	// A blank line yields null, so no built-in reply is written.
	if (!st.hasMoreTokens())
	{
		return null;
	}

	String command = st.nextToken();

	if (0 == command.compareToIgnoreCase("help"))
	{
		return usage;
	}
	else if (0 == command.compareToIgnoreCase ("set-log-file"))
	{
		// With no filename given, the usage text is returned.
		if (!st.hasMoreTokens())
		{
			return usage;
		}

		String filename = st.nextToken();

		if (0 == _setOutputFile (filename))
		{
			return "NewLogFile:" + filename;
		}
		return "Failed changing logFile";
	}
	else if (0 == command.compareToIgnoreCase ("set-no-log"))
	{
		// Passes the literal "NoLog" through the same native call.
		if (0 == _setOutputFile ("NoLog"))
		{
			return "No log output";
		}
		return "Failed changing logFile";
	}
	// Unknown commands return null, leaving the line to the probe user alone.
	return null;
    }


}//endclass
