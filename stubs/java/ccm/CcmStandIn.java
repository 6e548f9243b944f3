/*
 * Runs one end of the BayTalk link as a call-control peer: main reads the options through
 * BTkPeer.options (default id 201), listens, then turns each stdin line into a command until
 * "quit" or end of input, and on a RuntimeException prints the error and the help. Each command
 * builds a packet that starts with the 18-byte header() and sends it through the peer to a Call's
 * SLEE on sub-component 10. sleeId holds the last connected SLEE, or the one chosen with a "slee"
 * line, and new calls, status and change go to it. Messages from the SLEE arrive on the peer's
 * reader threads, and decode prints them. decode also calls seen() to raise a call's major, so
 * ftack and delete use the higher of compositeMajor and major by default. command and decode both
 * lock the instance, which keeps the calls map consistent between the stdin thread and the reader
 * threads.
 */
package ccm;

import com.torreren.bayprocessor.baytalk.BTkPeer;
import com.torreren.bayprocessor.baytalk.btMessage;
import com.torreren.bayprocessor.slee.ccmproxy.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the CCM (call-control module, a subsystem of type Subsystem_CMM such as 201), the call-control peer
 * of the SLEE's CCM proxy bpCCMP over BayTalk. It listens at the CCM's address from the BayManager stand-in's
 * parameters (1.3.1 / 1.3.2 of the CCM id), answers the SLEE's connection and version negotiation (BTkPeer),
 * prints decoded what the SLEE sends and, on operator lines from stdin, sends call events, FT_ACK, DELETE_CALL and
 * CCM_STATUS; it serves two SLEEs, an active and a standby (slee, CHANGE_CCM). Packets as in bpMsgBufHandler
 * (built and read with ccmproxy.Utilities).
 *
 * usage: CcmStandIn [-f parameters] [-id ccmId] [-h ip] [-p port]   (bin/ccm)
 */
public class CcmStandIn implements BTkPeer.Listener {

	static final String HELP = "operator lines:\n"
			+ "  call <callId> <calling> <dialled> <target> [<event>] [log]   new call: blocking initial event"
			+ " (default analyze), log = logged call (answers come in a COMPOSITE)\n"
			+ "  event <callId> <event> [noblock] [cause <n>]   later event of the call (blocking unless noblock)\n"
			+ "  ftack <callId> [<major>]   FT_ACK (105)\n"
			+ "  delete <callId>   DELETE_CALL (106)\n"
			+ "  status active|standby|inactive   CCM_STATUS (108)\n"
			+ "  slee <sleeId>   the next lines (new calls, status, change) go to this SLEE (default: the last connected)\n"
			+ "  change <callId>...   CHANGE_CCM (103) of this CCM's calls to that SLEE; their later lines go to it\n"
			+ "  quit\n"
			+ "events: created authorize collect analyze delivery alerting connected disconnected failed suspended"
			+ " inprogress unknown abort operation ivr info, or a number";

	static final String[] EVENT_NAMES = { "created", "authorize", "collect", "analyze", "delivery", "alerting",
			"connected", "disconnected", "failed", "suspended", "inprogress", "unknown", "abort", "operation", "ivr",
			"info" };

	static final Map<Integer, String> SUB_TYPES = new HashMap<Integer, String>();
	static {
		String[] names = { "1 ROUTE_CALL", "2 CONTINUE_PROCESSING", "3 DROP_CONNECTION", "4 RELEASE_CALL",
				"5 SERVICE_COMPLETE", "6 CREATE_CONNECTION", "7 SELECT_ROUTE", "10 SELECT_IVR", "11 PLAY_MSG",
				"12 PLAY_AND_COLLECT", "13 IVR_CANCEL", "14 PLAY_AND_RECORD", "15 MANAGE_AUDIO", "16 BILLING_INFO",
				"17 START_TIMER", "18 HOLD_CALL", "19 RESYNC_CALL", "22 DIAL_OUT", "23 CANCEL_ROUTE" };
		for (String n : names) {
			SUB_TYPES.put(Integer.valueOf(n.substring(0, n.indexOf(' '))), n.substring(n.indexOf(' ') + 1));
		}
	}

	/** What the stand-in knows of a call: the SLEE it went to and the sequence numbers. */
	static class Call {
		int sleeId;
		int major;
		int minor;
		int compositeMajor = -1;
		boolean logged;
	}

	final int ccmId;
	final BTkPeer peer;
	final Map<String, Call> calls = new HashMap<String, Call>();
	volatile int sleeId;

	public CcmStandIn(int ccmId, String ip, int port) {
		this.ccmId = ccmId;
		this.peer = new BTkPeer(ccmId, ip, port, this);
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> opts = BTkPeer.options(args, "201");
		int id = Integer.parseInt(opts.get("-id"));
		String ip = opts.get("-h");
		String port = opts.get("-p");
		CcmStandIn ccm = new CcmStandIn(id, ip, Integer.parseInt(port));
		ccm.listen();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			try {
				ccm.command(line.trim().split("\\s+"));
			} catch (RuntimeException e) {
				ccm.out("? " + e + "\n" + HELP);
			}
		}
		ccm.close();
	}

	public void listen() throws IOException {
		peer.listen();
		out("listening at port " + peer.getLocalPort() + " (help: operator lines)");
	}

	public void close() {
		peer.close();
	}

	/** Every line the stand-in prints. */
	protected synchronized void out(String s) {
		System.out.println("CCM " + ccmId + ": " + s);
		System.out.flush();
	}

	// ---------- operator lines ----------

	/** Runs one operator line; returns false for an empty or unknown line. */
	public synchronized boolean command(String[] w) {
		switch (w[0]) {
		case "call": {
			Call c = new Call();
			c.sleeId = sleeId;
			c.major = 1;
			c.minor = 1;
			c.logged = w.length > 6 && w[6].equals("log") || w.length > 5 && w[5].equals("log");
			int event = w.length > 5 && !w[5].equals("log") ? eventId(w[5]) : 8;
			calls.put(w[1], c);
			send(c, "EVENT " + eventName(event) + " (new call " + w[1] + ")",
					event(w[1], c, event, true, 0, w[2], w[3], w[4]));
			return true;
		}
		case "event": {
			Call c = call(w[1]);
			int cause = 0;
			boolean block = true;
			for (int i = 3; i < w.length; i++) {
				if (w[i].equals("noblock")) block = false;
				if (w[i].equals("cause")) cause = Integer.decode(w[++i]);
			}
			c.major++;
			c.minor = 1;
			int event = eventId(w[2]);
			send(c, "EVENT " + eventName(event) + " of call " + w[1], event(w[1], c, event, block, cause, "", "", ""));
			return true;
		}
		case "ftack":
		case "delete": {
			Call c = call(w[1]);
			int major = w.length > 2 ? Integer.parseInt(w[2]) : Math.max(c.compositeMajor, c.major);
			short type = (short)(w[0].equals("ftack") ? 105 : 106);
			byte[] p = new byte[18 + 2 + w[1].length()];
			int i = header(p, type, c.sleeId, major, 0, 0);
			Utilities.convertIntToByteArray(w[1].length(), p, i, 2);
			Utilities.convertStringToByteArray(w[1], p, i + 2, w[1].length());
			send(c, (type == 105 ? "FT_ACK" : "DELETE_CALL") + " call " + w[1] + " major " + major, p);
			if (type == 106) calls.remove(w[1]);
			return true;
		}
		case "status": {
			int state = w[1].equals("active") ? 1 : w[1].equals("standby") ? 2 : 0;
			byte[] p = new byte[18 + 4];
			int i = header(p, (short)108, sleeId, 0, 0, 0);
			Utilities.convertIntToByteArray(state, p, i, 4);
			Call c = new Call();
			c.sleeId = sleeId;
			send(c, "CCM_STATUS " + state + " " + w[1], p);
			return true;
		}
		case "slee":
			sleeId = Integer.parseInt(w[1]);
			out("next lines go to SLEE " + sleeId);
			return true;
		case "change": {
			int size = 18 + 4;
			for (int k = 1; k < w.length; k++) {
				size += 2 + w[k].length();
				call(w[k]).sleeId = sleeId;
			}
			byte[] p = new byte[size];
			int i = header(p, (short)103, sleeId, 0, 0, 0);
			Utilities.convertIntToByteArray(ccmId, p, i, 2);
			Utilities.convertIntToByteArray(w.length - 1, p, i + 2, 2);
			i += 4;
			for (int k = 1; k < w.length; k++) {
				Utilities.convertIntToByteArray(w[k].length(), p, i, 2);
				Utilities.convertStringToByteArray(w[k], p, i + 2, w[k].length());
				i += 2 + w[k].length();
			}
			Call c = new Call();
			c.sleeId = sleeId;
			send(c, "CHANGE_CCM old CCM " + ccmId + ", " + (w.length - 1) + " calls", p);
			return true;
		}
		case "":
			return false;
		default:
			out(HELP);
			return false;
		}
	}

	Call call(String callId) {
		Call c = calls.get(callId);
		if (c == null) throw new IllegalArgumentException("no call " + callId);
		return c;
	}

	void send(Call c, String what, byte[] packet) {
		boolean sent = peer.send(c.sleeId, c.sleeId, 10, packet);
		out("-> SLEE " + c.sleeId + " " + what + (sent ? "" : "  NOT SENT (no link to the SLEE)"));
	}

	static int eventId(String s) {
		for (int i = 0; i < EVENT_NAMES.length; i++) {
			if (EVENT_NAMES[i].equals(s)) return 1 << i;
		}
		return Integer.decode(s);
	}

	static String eventName(int id) {
		for (int i = 0; i < EVENT_NAMES.length; i++) {
			if (id == 1 << i) return EVENT_NAMES[i];
		}
		return "0x" + Integer.toHexString(id);
	}

	/** The 18-byte CCMP header: msgType, source (this CCM), destination, major, minor, time, eventBitSet. */
	int header(byte[] p, short msgType, int dest, int major, int minor, int bitSet) {
		Utilities.convertIntToByteArray(msgType, p, 0, 2);
		Utilities.convertIntToByteArray(ccmId, p, 2, 2);
		Utilities.convertIntToByteArray(dest, p, 4, 2);
		Utilities.convertIntToByteArray(major, p, 6, 2);
		Utilities.convertIntToByteArray(minor, p, 8, 2);
		Utilities.convertIntToByteArray((int)(System.currentTimeMillis() / 1000), p, 10, 4);
		Utilities.convertIntToByteArray(bitSet, p, 14, 4);
		return 18;
	}

	/** EVENT (1), as bpMsgBufHandler.depacketize reads it: 953 bytes + the call id. */
	byte[] event(String callId, Call c, int eventId, boolean blocking, int cause, String calling, String dialled, String target) {
		byte[] p = new byte[953 + callId.length()];
		int i = header(p, (short)1, c.sleeId, c.major, c.minor, c.logged ? 1 : 0);
		Utilities.convertIntToByteArray(callId.length(), p, i, 2);
		Utilities.convertStringToByteArray(callId, p, i + 2, callId.length());
		i += 2 + callId.length();
		// connId 0, ivrFlag 0
		Utilities.convertIntToByteArray(eventId, p, i + 4, 4);
		Utilities.convertIntToByteArray(blocking ? 1 : 0, p, i + 8, 2);
		Utilities.convertIntToByteArray(cause, p, i + 10, 4);
		Utilities.convertIntToByteArray(eventId, p, i + 14, 4);	// state
		Utilities.convertIntToByteArray(2, p, i + 18, 4);	// provider type SIP
		Utilities.convertStringToByteArray(calling, p, i + 40, 128);
		Utilities.convertStringToByteArray(dialled, p, i + 230, 128);
		Utilities.convertStringToByteArray(target, p, i + 420, 128);
		// the rest (redirecting address, trunk, CIC, .., status, return and optional lengths) 0
		return p;
	}

	// ---------- what the SLEE sends ----------

	public void connected(int id) {
		sleeId = id;
		out("SLEE " + id + " connected");
	}

	public void versionNegotiated(int id, int subComponentId, int version) {
		out("SLEE " + id + " negotiated version " + version + " for sub-component " + subComponentId);
	}

	public void closed(int id) {
		out("SLEE " + id + " link closed");
	}

	public void received(int id, btMessage msg) {
		StringBuilder sb = new StringBuilder("<- SLEE " + id + " ");
		try {
			decode(msg.msg, 0, sb, "");
		} catch (RuntimeException e) {
			sb.append(" .. cannot decode (" + e + "), " + msg.msgLen + " bytes");
		}
		out(sb.toString());
	}

	/** Appends the decoded packet at p[start]; returns its length where known. */
	synchronized int decode(byte[] p, int start, StringBuilder sb, String indent) {
		int type = Utilities.convertToInt(p, start, 2);
		int major = Utilities.convertToInt(p, start + 6, 2);
		int minor = Utilities.convertToInt(p, start + 8, 2);
		int i = start + 18;
		switch (type) {
		case 51:
			sb.append("EVENT_FILTER " + (p[i] == 0 ? "register" : "deregister") + " events 0x"
					+ Integer.toHexString(Utilities.convertToInt(p, i + 2, 4)));
			if (p[i] == 0) {
				sb.append(" blocking 0x" + Integer.toHexString(Utilities.convertToInt(p, i + 6, 4)) + " initial 0x"
						+ Integer.toHexString(Utilities.convertToInt(p, i + 10, 4)));
			}
			return 32;
		case 52:
			sb.append("LOAD_FACTOR " + Utilities.convertToInt(p, i, 2));
			return 20;
		case 53:
			sb.append("CALL_BLOCK_UNBLOCK " + (Utilities.convertToInt(p, i, 2) == 1 ? "block" : "unblock") + " reason "
					+ Utilities.convertToInt(p, i + 2, 4));
			return 24;
		case 4: {
			// all sub-types but CREATE_CONNECTION start with the call id
			int len = Utilities.convertToInt(p, i, 2);
			String callId = Utilities.convertToString(p, i + 2, len);
			int j = i + 2 + len;
			int sub = Utilities.convertToInt(p, j + 2, 2);
			if (sub != 6 && SUB_TYPES.containsKey(sub) && len > 0 && len < 200) {
				int opSource = Utilities.convertToInt(p, j + 6, 2);
				sb.append("CALL_PROCESS " + SUB_TYPES.get(sub) + " call " + callId + " conn "
						+ Utilities.convertToInt(p, j, 2) + " seq " + major + "." + minor + " opSource " + opSource
						+ (opSource == 0 ? " (SLEE)" : opSource == 1 ? " (service)" : " (last op)"));
				if (sub == 1 || sub == 22) {
					sb.append(" routed to " + Utilities.convertToString(p, j + 8 + 16 + 3 * 190 + 4, 128));
				}
				seen(callId, major);
			} else {
				// CREATE_CONNECTION: int16 tlvLen + TLV, then the call id
				int tlv = Utilities.convertToInt(p, i, 2);
				len = Utilities.convertToInt(p, i + 2 + tlv, 2);
				callId = Utilities.convertToString(p, i + 4 + tlv, len);
				sb.append("CALL_PROCESS " + SUB_TYPES.get(6) + " call " + callId + " seq " + major + "." + minor);
				seen(callId, major);
			}
			return -1;
		}
		case 6: {
			int len = Utilities.convertToInt(p, i, 2);
			String callId = Utilities.convertToString(p, i + 2, len);
			int j = i + 2 + len;
			int n = Utilities.convertToInt(p, j, 2);
			sb.append("COMPOSITE call " + callId + " major " + major + ", " + n + " packets:");
			int data = j + 2 + 2 * n;
			for (int k = 0; k < n; k++) {
				int plen = Utilities.convertToInt(p, j + 2 + 2 * k, 2);
				sb.append("\n" + indent + "    ");
				decode(p, data, sb, indent + "    ");
				data += plen;
			}
			Call c = calls.get(callId);
			if (c != null) c.compositeMajor = major;
			seen(callId, major);
			return data - start;
		}
		case 3: {
			int len = Utilities.convertToInt(p, i, 2);
			sb.append("CCMP_ACK call " + Utilities.convertToString(p, i + 2, len) + " status "
					+ Utilities.convertToInt(p, i + 2 + len, 2));
			return 22 + len;
		}
		case 101: {
			int len = Utilities.convertToInt(p, i, 2);
			int j = i + 2 + len;
			sb.append("CCMP_FT_ACK call " + Utilities.convertToString(p, i + 2, len) + " conn "
					+ Utilities.convertToInt(p, j, 2) + " sub-type " + Utilities.convertToInt(p, j + 2, 2) + " event 0x"
					+ Integer.toHexString(Utilities.convertToInt(p, j + 4, 4)) + " status "
					+ Utilities.convertToInt(p, j + 8, 2));
			return 30 + len;
		}
		default:
			sb.append("message type " + type + " seq " + major + "." + minor);
			return -1;
		}
	}

	/** A packet of the call came with this major: the next event has to go above it. */
	void seen(String callId, int major) {
		Call c = calls.get(callId);
		if (c != null && major > c.major) {
			c.major = major;
		}
	}
}
