/*
 * A small TCP client that frames its outgoing message with a 4-byte length prefix and reads back
 * one text line. The call order is fixed: construct with host and port, call connectToServer to
 * open the socket and set the streams, then sendBuf and recvBuf. Without connectToServer the
 * streams stay null, and sendBuf returns -1 and recvBuf returns "" through their catch blocks.
 * Errors are reported as -1 or as the returned string rather than thrown.
 */
package com.torreren.bayprocessor.agent;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.internalservices.MMUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class BpJavaTcpClient
{
	public String serverHost=null;
	public int serverPort=0;
	private Socket imSocket=null;
	/**
	 * in and out are the raw socket streams that sendBuf and recvBuf use; rx and tx are built on
	 * them as well.
	 */
	public InputStream in;
	public OutputStream out;
	public BufferedReader rx;
	public PrintWriter tx;

	public BpJavaTcpClient(String host, int port) 
	{
		BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "BpJavaTcpClient", "IN BpJavaTcpClient");
		serverHost = host;
		serverPort = port;
		BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "BpJavaTcpClient", "OUT BpJavaTcpClient");
	}


	/**
	 * Returns 0 once the socket and all four streams exist, and -1 if the host cannot be resolved
	 * or reached; no connect timeout is set.
	 */
	public int connectToServer()
	{
		int retVal = 0;

		BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "connectToServer", "IN connectToServer");

		try {
			imSocket = new Socket(serverHost,serverPort);
			in = imSocket.getInputStream();
			out = imSocket.getOutputStream();
			rx = new BufferedReader(new InputStreamReader(in));
			tx = new PrintWriter(new OutputStreamWriter(out), true);

			BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "connectToServer", "Connecting to server at Ip:" + serverHost + " and Port:" + Integer.toString(serverPort));
		} catch (Exception e) 
		{
			e.printStackTrace();
			BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "connectToServer", "Error Connecting to server at Ip:" + serverHost + " and Port:" + Integer.toString(serverPort));
			retVal = -1;
		} 

		BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "connectToServer", "OUT connectToServer");

		return retVal;
	}
	
	
	/**
	 * Appends a NUL, encodes with the platform charset, then writes the byte count and the bytes.
	 * For "abc" the body is "abc\0", 4 bytes, so the prefix holds 4 and 8 bytes go out in total.
	 */
	public int sendBuf(String msg)
	{
		BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "sendBuf", "IN sendBuf");
		int retVal = 0;	

		//add the null for C usage
		msg += '\0';

		byte data[] = msg.getBytes();
		// The length counts encoded bytes, including the NUL, not characters.
		byte len[] = MMUtils.intToBytes(data.length);
		//Send the length prefix, then the data

		try
		{
			out.write(len,0,4);
			out.write(data,0,data.length);
			out.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			retVal = -1;
			BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "sendBuf", "Eception while sending data");
		}

		BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "sendBuf", "OUT sendBuf");

		return retVal;	
	}

	

	/**
	 * Returns the reply line without its line ending, null if the stream ended before any byte, or
	 * "" if reading threw before anything was read.
	 */
	public String recvBuf()
	{
		BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "recvBuf", "IN recvBuf");
		int retVal = 0;
		String buf="";

		try
		{
			// skip the 4-byte length prefix
			byte len[] = new byte[4];
			int n = 0;
			// Loops because one read may return fewer than 4 bytes; stops early at end of stream.
			while (n < 4) { int r = in.read(len, n, 4 - n); if (r < 0) break; n += r; }
			
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1 && c != '\n') line.write(c);
			// The prefix is not used to size the body; the reply ends at the first '\n' or at end
			// of stream, which keeps a partial line.
			buf = (c == -1 && line.size() == 0) ? null : line.toString();
			if (buf != null && buf.endsWith("\r")) buf = buf.substring(0, buf.length() - 1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			retVal = -1;
			BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "recvBuf", "Eception while reading data");
		}


		BaseContext.getTraceService().trace(0, 0, "BpJavaTcpClient.java", "", "OUT recvBuf");

		return buf;
	}

	public static void main(String[] args)
	{
		// Expects host and port as the first two arguments; a port that is not a number makes
		// parseInt throw.
		BpJavaTcpClient tcpClient = new BpJavaTcpClient(args[0], Integer.parseInt(args[1]) );	

		{
			tcpClient.connectToServer();
			// The 26 letters plus the NUL make a 27-byte body when the platform charset encodes
			// each letter as one byte.
			tcpClient.sendBuf("abcdefghijklmnopqrstuvwxyz");
			String buf = tcpClient.recvBuf();
			System.out.println("Received this msg :" + buf);
		}
	}
}
