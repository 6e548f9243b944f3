/*
 * Checks that a channel's listener keeps its server socket open, and the channel valid, after a
 * peer connects and closes at once.
 */
package com.torreren.bayprocessor.baytalk;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class BTkChannelTest
{
	@Test
	void listenerOutlivesAPeerThatClosesDuringTheHandshake() throws Exception
	{
		ServerSocket listenSock = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		BTkChannel channel = new BTkChannel(101, listenSock);
		Thread listener = new Thread(() -> channel.listen(channel.getSockHolder(), channel.getBTkListenErrorState()));
		listener.setDaemon(true);
		listener.start();

		new Socket(InetAddress.getLoopbackAddress(), listenSock.getLocalPort()).close();
		// Gives the daemon listener thread time to accept the peer and see it close before the
		// asserts.
		Thread.sleep(500);
		assertFalse(listenSock.isClosed());
		assertTrue(channel.isChannelValid());
		channel.disconnect();
	}
}
