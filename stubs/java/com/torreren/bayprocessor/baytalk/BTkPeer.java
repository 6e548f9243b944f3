package com.torreren.bayprocessor.baytalk;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in helper (not part of the SLEE): the BayTalk framing of a peer host that the SLEE connects to - the CCM,
 * the HTTP resource server, the SMS agent. It listens at the peer's address, answers the SLEE's connection
 * preamble, OPEN (10), VERSION_NEGOTIATION (12), FAULT_QUERY (11), CLOSE (13) and application actions, keeps each
 * opened connection as the data channel to that SLEE, hands the data messages read from it to the listener and
 * sends data messages on it. It lives in the baytalk package to use the SLEE's own BTkControlMsg, BTkMesgHeader,
 * VersionSet and imUtils for the framing.
 */
public class BTkPeer {

	/**
	 * The options of a stand-in's command line (-f parameters -id id -h ip -p port ...) and, from BayManager's
	 * parameters file (-f, default stubs/baymanager/parameters), every OID of it under its name (the first line of
	 * that OID); -h and -p default to the 1.3.1 / 1.3.2 of the stand-in's id (-id, default defaultId).
	 */
	public static Map<String, String> options(String[] args, String defaultId) throws IOException {
		Map<String, String> opts = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			opts.put(args[i], args[i + 1]);
		}
		opts.putIfAbsent("-id", defaultId);
		try (java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(
				opts.getOrDefault("-f", "stubs/baymanager/parameters")))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.trim().split("\\s+", 3);
				if (f.length < 3 || f[0].startsWith("#")) continue;
				opts.putIfAbsent(f[1], f[2]);
				if (f[0].equals(opts.get("-id")) && f[1].equals("1.3.1")) opts.putIfAbsent("-h", f[2]);
				if (f[0].equals(opts.get("-id")) && f[1].equals("1.3.2")) opts.putIfAbsent("-p", f[2]);
			}
		}
		return opts;
	}

	/** What the peer is told; every call comes from a reader thread of the peer. */
	public interface Listener {
		void connected(int sleeId);
		void versionNegotiated(int sleeId, int subComponentId, int version);
		/** msg.instanceId / msg.subComponentId hold the destination ids of the header as sent by the SLEE */
		void received(int sleeId, btMessage msg);
		void closed(int sleeId);
	}

	private final int ownId;
	private final String ip;
	private final int port;
	private final Listener listener;
	private final VersionSet versions = new VersionSet();
	private final int startTime = (int)(System.currentTimeMillis() / 1000);
	private final Map<Integer, Socket> channels = new HashMap<Integer, Socket>();
	private ServerSocket listenSock;

	public BTkPeer(int ownId, String ip, int port, Listener listener) {
		this.ownId = ownId;
		this.ip = ip;
		this.port = port;
		this.listener = listener;
		versions.addVersion(1);
	}

	/** Binds ip:port and answers connections on a daemon thread. */
	public void listen() throws IOException {
		listenSock = new ServerSocket(port, 5, InetAddress.getByName(ip));
		Thread thr = new Thread(() -> {
			while (!listenSock.isClosed()) {
				try {
					Socket sock = listenSock.accept();
					sock.setTcpNoDelay(true);
					Thread handler = new Thread(() -> answer(sock), "BTkPeer-" + ownId + "-conn");
					handler.setDaemon(true);
					handler.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "BTkPeer-" + ownId + "-listen");
		thr.setDaemon(true);
		thr.start();
	}

	public int getLocalPort() {
		return listenSock.getLocalPort();
	}

	/** Sends one data message {version 1, destId, subComponentId, opCode 1, dataStructureId 3, len} + payload. */
	public boolean send(int sleeId, int destId, int subComponentId, byte[] payload) {
		return send(sleeId, destId, subComponentId, 1, payload);
	}

	/** The same with an opCode of the caller's (the SMS agent answers with the opCode of the request). */
	public boolean send(int sleeId, int destId, int subComponentId, int opCode, byte[] payload) {
		Socket sock;
		synchronized (channels) {
			sock = channels.get(sleeId);
		}
		if (sock == null) {
			return false;
		}
		BTkMesgHeader hdr = new BTkMesgHeader();
		hdr.version = 1;
		hdr.instanceID = (short)destId;
		hdr.subComponentID = (short)subComponentId;
		hdr.opCode = (short)opCode;
		hdr.dataStructureID = 3;
		hdr.msgLen = payload.length;
		byte[] buf = new byte[16 + payload.length];
		System.arraycopy(hdr.getBuf(1), 0, buf, 0, 16);
		System.arraycopy(payload, 0, buf, 16, payload.length);
		try {
			synchronized (sock) {
				sock.getOutputStream().write(buf);
				sock.getOutputStream().flush();
			}
			return true;
		} catch (IOException e) {
			drop(sleeId, sock);
			return false;
		}
	}

	/** The ids of the SLEEs with an open data channel. */
	public int[] connectedIds() {
		synchronized (channels) {
			return channels.keySet().stream().mapToInt(Integer::intValue).toArray();
		}
	}

	/** Drops the data channel of one SLEE (as a broken link). */
	public void disconnect(int sleeId) {
		Socket sock;
		synchronized (channels) {
			sock = channels.get(sleeId);
		}
		if (sock != null) {
			drop(sleeId, sock);
		}
	}

	/** Stops listening and drops every data channel. */
	public void close() {
		try {
			if (listenSock != null) listenSock.close();
		} catch (IOException e) {
		}
		for (int id : connectedIds()) {
			disconnect(id);
		}
	}

	private void drop(int sleeId, Socket sock) {
		boolean known;
		synchronized (channels) {
			known = channels.remove(sleeId, sock);
		}
		try {
			sock.close();
		} catch (IOException e) {
		}
		if (known) {
			listener.closed(sleeId);
		}
	}

	private BTkControlMsg reply(int actionResult) {
		BTkControlMsg msg = new BTkControlMsg();
		msg.peerID = ownId;
		msg.instanceID.startTime = startTime;
		msg.listenDetail.IP = imUtils.ipToInt(ip);
		msg.listenDetail.port = port;
		msg.action_result = actionResult;
		return msg;
	}

	/** One accepted connection: preamble, control message, then the action's answer (data phase for OPEN). */
	private void answer(Socket sock) {
		boolean keep = false;
		try {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			byte[] verData = new byte[in.readInt()];
			in.readFully(verData);
			int version = VersionSet.toVersionSet(new String(verData)).findVersion(versions);
			out.write(imUtils.intToBytes(version));
			if (version == 0) {
				return;
			}
			byte[] ctl = new byte[20];
			in.readFully(ctl);
			BTkControlMsg req = new BTkControlMsg();
			req.setBuf(ctl, version);
			switch (req.action_result) {
			case BTkControlMsg.BTK_OPEN_CONNECTION:
				Socket old;
				synchronized (channels) {
					old = channels.put(req.peerID, sock);
				}
				if (old != null) {
					drop(req.peerID, old);
				}
				out.write(reply(BTkControlMsg.BTK_CONN_ACCEPTED).getBuf(version));
				keep = true;
				listener.connected(req.peerID);
				read(req.peerID, sock, in);
				break;
			case BTkControlMsg.BTK_VERSION_NEGOTIATION:
				int subComp = in.readInt();
				byte[] list = new byte[in.readInt()];
				in.readFully(list);
				int negotiated = VersionSet.toVersionSet(new String(list)).findVersion(versions);
				out.write(reply(negotiated).getBuf(version));
				listener.versionNegotiated(req.peerID, subComp, negotiated);
				break;
			case BTkControlMsg.BTK_FAULT_MGR_QUERY:
				out.write(reply(BTkControlMsg.BTK_QUERY_SUCCESS).getBuf(version));
				break;
			case BTkControlMsg.BTK_CLOSE_CONNECTION:
				out.write(reply(BTkControlMsg.BTK_ACTION_ACCEPTED).getBuf(version));
				disconnect(req.peerID);
				break;
			default:
				out.write(reply(req.action_result >= BTkCommunicator.BTK_MIN_APP_ACTION
						? BTkControlMsg.BTK_ACTION_ACCEPTED : BTkControlMsg.BTK_CONN_REJECT).getBuf(version));
			}
		} catch (IOException e) {
			// connection ended
		} finally {
			if (!keep) {
				try {
					sock.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** The data phase: 16-byte header + payload, until the SLEE or we close the channel. */
	private void read(int sleeId, Socket sock, DataInputStream in) {
		try {
			byte[] hdrBuf = new byte[16];
			while (true) {
				in.readFully(hdrBuf);
				BTkMesgHeader hdr = new BTkMesgHeader();
				hdr.setBuf(hdrBuf, 1);
				btMessage msg = new btMessage();
				msg.version = hdr.version;
				msg.instanceId = hdr.instanceID;
				msg.subComponentId = hdr.subComponentID;
				msg.opCode = hdr.opCode;
				msg.dataStructureId = hdr.dataStructureID;
				msg.msgLen = hdr.msgLen;
				msg.msg = new byte[hdr.msgLen];
				in.readFully(msg.msg);
				listener.received(sleeId, msg);
			}
		} catch (IOException e) {
			drop(sleeId, sock);
		}
	}
}
