/*
 * Runs BTkChannel over loopback sockets. One test checks that the listening socket stays open when
 * a peer connects and closes at once. The other checks that readMsg returns -1 and marks the
 * channel invalid when a header's length field is negative.
 */
package com.torreren.bayprocessor.baytalk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BTkChannelTest
{
	@Test
	void listenerOutlivesAPeerThatClosesDuringTheHandshake() throws Exception
	{
		ServerSocket listenSock = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		BTkChannel channel = new BTkChannel(101, listenSock);
		// listen runs on its own thread with the channel's own holder and error state, so the test
		// can go on while it blocks; as a daemon thread it cannot keep the JVM alive.
		Thread listener = new Thread(() -> channel.listen(channel.getSockHolder(), channel.getBTkListenErrorState()));
		listener.setDaemon(true);
		listener.start();

		// The peer connects and closes straight away, so the listener accepts a socket that is
		// already gone before any handshake bytes arrive.
		new Socket(InetAddress.getLoopbackAddress(), listenSock.getLocalPort()).close();
		// Gives the listener time to accept and fail on the dead peer before the listening socket
		// is checked.
		Thread.sleep(500);
		assertFalse(listenSock.isClosed());
		assertTrue(channel.isChannelValid());
		channel.disconnect();
	}

	@Test
	void readerEndsOnAHeaderWithANegativeLength() throws Exception
	{
		ServerSocket listenSock = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Socket peer = new Socket(InetAddress.getLoopbackAddress(), listenSock.getLocalPort());
		BTkChannel.SockHolder accepted = new BTkChannel(101).getSockHolder();
		accepted.sock = listenSock.accept();
		accepted.version = 1;
		BTkChannel channel = new BTkChannel(201, accepted);

		byte[] header = new byte[16];
		// Bytes 12 to 15 are all 0xFF, which reads as -1 as a signed 32-bit int in either byte
		// order: the negative length the test name refers to.
		Arrays.fill(header, 12, 16, (byte) 0xFF);
		peer.getOutputStream().write(header);
		assertEquals(-1, channel.readMsg(new BTkSubCompMgr(), channel.getBTkReadErrorState()));
		// Besides the -1 return, the failed read must also mark the channel invalid.
		assertFalse(channel.isChannelValid());
		peer.close();
		listenSock.close();
	}
}
