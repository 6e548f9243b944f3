/*
 * Checks whether a host is reachable by opening TCP connections to port 4 of it, up to ten times.
 * The host counts as alive only when an attempt is actively refused or reported port-unreachable,
 * since either shows that something on the host answered. Timeouts, no-route, unknown-host and
 * other I/O errors all count as down, and the next attempt is tried. ping is static and
 * synchronized, so concurrent callers run one at a time through the shared imSocket field. main
 * runs a single check from the command line.
 */
package com.torreren.bayprocessor.agent;

import com.torreren.bayprocessor.slee.common.BaseContext;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class BpJavaPing
{

	private static BpJavaPing inst = null;
	/**
	 * Shared by all callers and rewritten on every attempt; ping sets it back to null before
	 * returning.
	 */
	public static Socket imSocket = null;

	private BpJavaPing()
	{
		BaseContext.getTraceService().trace(0, 0, "BpJavaPing.java", "BpJavaPing", "IN BpJavaPing");
	}

	/**
	 * Returns true only after a ConnectException or PortUnreachableException, which also ends the
	 * loop early; any other outcome of all ten attempts leaves false.
	 */
	public static synchronized boolean ping(String srvAddr)
	{
		BaseContext.getTraceService().trace(-1, 0, "BpJavaPing.java", "BpJavaPing", "IN ping");

		boolean retVal = false;
		int i = 0;
		// create an InetSocketAdress from conf address
		InetSocketAddress addr = new InetSocketAddress(srvAddr, 4); 

		// Bounds the check: ten timeouts of 5000 ms each can keep the caller blocked for about 50
		// seconds.
		for(i=0; i<10; i++)
		{
			try 
			{     

				imSocket = null;
				// A new unconnected socket is needed per attempt, because a Socket cannot be
				// connected twice.
				imSocket = new Socket();
				// Blocks up to 5000 ms; when the host does not answer, this ends in
				// SocketTimeoutException and the loop moves on to the next attempt.
				imSocket.connect(addr, 5000);

				// A successful connect does not mark the machine alive; only the
				// refused/unreachable exceptions below do.
				Thread.sleep(500);

			} catch (SocketTimeoutException stexception) 
			{	
				BaseContext.getTraceService().trace(5, 0, "BpJavaPing.java", "BpJavaPing", "SocketTimeoutException Exception , But M/C is Up:" + srvAddr);
				retVal = false;
			} catch (ConnectException e)
			{
				// A refusal means the host's network stack replied, so the host is treated as up
				// even though nothing listens on port 4.
				BaseContext.getTraceService().trace(-1, 0, "BpJavaPing.java", "BpJavaPing", "Connect Exception , But M/C is Up:" + srvAddr);
				retVal = true;
				break;
			}
			catch (PortUnreachableException puException)
			{
				BaseContext.getTraceService().trace(-1, 0, "BpJavaPing.java", "BpJavaPing", "PORT is Unreachable, But M/C is Up:" + srvAddr);
				retVal = true;
				break;
			}
			catch (NoRouteToHostException nrException) 
			{
				BaseContext.getTraceService().trace(5, 0, "BpJavaPing.java", "BpJavaPing", "No Route To Host exception while pinging :" + srvAddr);
				retVal = false;

			} catch (UnknownHostException uException) 
			{
				BaseContext.getTraceService().trace(5, 0, "BpJavaPing.java", "BpJavaPing", "Unknown Host exception while pinging :" + srvAddr);
				retVal = false;

			} catch (IOException ioException) 
			{
				BaseContext.getTraceService().trace(-1, 0, "BpJavaPing.java", "BpJavaPing", "IO Exception while pinging :" + srvAddr);
				retVal = false;

			} catch (InterruptedException iexception) 
			{
				BaseContext.getTraceService().trace(5, 0, "BpJavaPing.java", "BpJavaPing", "InterruptedException while pinging :" + srvAddr);
				retVal = false;
			}
		}//for loop
		try 
		{
			BaseContext.getTraceService().trace(-1, 0, "BpJavaPing.java", "BpJavaPing", "Closing the socket!!!:" + srvAddr);
			// Closes only the socket from the last attempt; a failure here is traced and does not
			// change the result.
			imSocket.close();
		} catch (Exception esocket)
		{
			BaseContext.getTraceService().trace(5, 0, "BpJavaPing.java", "BpJavaPing", "Exception closing socket ");
		}
		if(retVal)
		{
			BaseContext.getTraceService().trace(-1, 0, "BpJavaPing.java", "BpJavaPing", "Machine is alive!!!:" + srvAddr);
		}
		else
			BaseContext.getTraceService().trace(5, 0, "BpJavaPing.java", "BpJavaPing", "Machine is down!!!:" + srvAddr);

		imSocket = null;
		addr = null;
		return retVal;
	}

	public static void main(String[] args)
	{
		{
			// Needs the host as the first argument; with none, args[0] throws before any ping.
			if(BpJavaPing.ping(args[0]))
				System.out.println("Target :" + args[0] + "is alive!!!");
			else
				System.out.println("Target :" + args[0] + "is not alive!!!");
		}
	}
}
