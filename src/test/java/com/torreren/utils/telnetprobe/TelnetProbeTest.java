/*
 * Starts a TelnetProbe on a free loopback port with a handler that answers "user:" plus the
 * command, then sends "help". It expects four lines in order: the prompt with the first built-in
 * help line, the second help line, "help" and the handler's "user:help". It then sends "quit".
 */
package com.torreren.utils.telnetprobe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class TelnetProbeTest
{
	@Test
	void answersHelpOnALoopbackPort() throws Exception
	{
		int port;
		// Binding port 0 lets the system choose a free port. The socket is closed right away so
		// that the probe can bind that same number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		TelnetProbe probe = new TelnetProbe(command -> "user:" + command);
		probe.setDaemon(true);	// the probe listens for ever
		probe.initialize(port, "T> ");

		try (Socket socket = connect(port)) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out.println("help");
			assertEquals("T> set-log-file <FileName> ", in.readLine());
			assertEquals("set-no-log ", in.readLine());
			assertEquals("help", in.readLine());
			assertEquals("user:help", in.readLine());
			out.println("quit");
		}
	}

	private static Socket connect(int port) throws Exception
	{
		// Makes up to 51 connection attempts, 100 ms apart (about five seconds), because the probe
		// may not be listening yet when initialize returns. The last failure is rethrown.
		for (int i = 0; ; i++) {
			try {
				return new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (ConnectException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}
}
