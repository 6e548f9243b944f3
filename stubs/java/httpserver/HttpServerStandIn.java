package httpserver;

import com.sun.net.httpserver.HttpServer;
import com.torreren.bayprocessor.baytalk.BTkPeer;
import com.torreren.bayprocessor.baytalk.btMessage;
import com.torreren.bayprocessor.slee.ccmproxy.Utilities;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HTTP resource server (a subsystem of type Subsystem_HTTPResource such as 401, named by the SLEE's
 * 7.13.1), the peer of the SLEE's HttpRA over BayTalk (sub-component 51 on both sides). It listens at the server's
 * address from the BayManager stand-in's parameters (1.3.1 / 1.3.2 of its id) and prints decoded what HttpRA sends
 * (HttpRA, HttpSessionImpl, HttpBayTalk): the role query (7), answered with ROLE_QUERY_REPLY (64, role 1 = primary),
 * the style sheets and static files a service install pushes (1, 3) and their deletion (2, 4), submitXML (5),
 * answered with ACKNOWLEDGEMENT (63, status 1), redirects (6), data (8) and session ends (9). Operator lines on
 * stdin send INFO_COLLECTED, INFO_REQUESTED, TIMEOUT (60-62) to a session and SESSION_INITIATE (65, click-to-dial).
 * It also serves by HTTP GET, at the port of the SLEE's 7.13.3 (-w), the static files pushed to it
 * (/<path of 7.13.4>/<serviceId>/<file>) and the last XML submitted for a session (the session URL,
 * /<path of 7.13.3>/<serviceId>/<sessionId>).
 *
 * usage: HttpServerStandIn [-f parameters] [-id serverId] [-h ip] [-p port] [-w web port]   (bin/httpserver)
 */
public class HttpServerStandIn implements BTkPeer.Listener {

	static final String HELP = "operator lines:\n"
			+ "  collected <sessionId> [name=value ...]   INFO_COLLECTED (60)\n"
			+ "  requested <sessionId> [name=value ...]   INFO_REQUESTED (61)\n"
			+ "  timeout <sessionId>   TIMEOUT (62)\n"
			+ "  initiate <sessionId> [name=value ...]   SESSION_INITIATE (65, click-to-dial)\n"
			+ "  quit";

	final int serverId;
	final BTkPeer peer;
	final String ip;
	final int webPort;
	final Map<String, String> pages = new HashMap<String, String>();
	/** the paths of the SLEE's 7.13.3 (session URLs) and 7.13.4 (static content) after the port */
	String sessionPath = "/http";
	String staticPath = "/static";
	volatile int sleeId;
	HttpServer web;

	public HttpServerStandIn(int serverId, String ip, int port, int webPort) {
		this.serverId = serverId;
		this.peer = new BTkPeer(serverId, ip, port, this);
		this.ip = ip;
		this.webPort = webPort;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> opts = BTkPeer.options(args, "401");
		int id = Integer.parseInt(opts.get("-id"));
		String ip = opts.get("-h");
		String port = opts.get("-p");
		String webPort = opts.get("-w");
		String sessionUrl = opts.get("7.13.3");
		String staticUrl = opts.get("7.13.4");
		if (webPort == null) webPort = sessionUrl.replaceAll("^:(\\d+).*", "$1");
		HttpServerStandIn server = new HttpServerStandIn(id, ip, Integer.parseInt(port), Integer.parseInt(webPort));
		if (sessionUrl != null) server.sessionPath = sessionUrl.replaceAll("^:\\d+", "");
		if (staticUrl != null) server.staticPath = staticUrl.replaceAll("^:\\d+", "");
		server.listen();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			try {
				server.command(line.trim().split("\\s+"));
			} catch (RuntimeException e) {
				server.out("? " + e + "\n" + HELP);
			}
		}
		server.close();
	}

	public void listen() throws IOException {
		peer.listen();
		web = HttpServer.create(new InetSocketAddress(ip, webPort), 5);
		web.createContext("/", exchange -> {
			String page;
			synchronized (pages) {
				page = pages.get(exchange.getRequestURI().getPath());
			}
			out("HTTP GET " + exchange.getRequestURI() + (page == null ? " -> 404" : " -> 200"));
			byte[] body = (page == null ? "not found" : page).getBytes();
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			try (OutputStream o = exchange.getResponseBody()) {
				o.write(body);
			}
		});
		web.start();
		out("listening at port " + peer.getLocalPort() + ", HTTP at port " + webPort + " (help: operator lines)");
	}

	public void close() {
		peer.close();
		if (web != null) web.stop(0);
	}

	/** Every line the stand-in prints. */
	protected synchronized void out(String s) {
		System.out.println("HTTP server " + serverId + ": " + s);
		System.out.flush();
	}

	// ---------- operator lines ----------

	/** Runs one operator line; returns false for an empty or unknown line. */
	public boolean command(String[] w) {
		int opcode;
		switch (w[0]) {
		case "collected": opcode = 60; break;
		case "requested": opcode = 61; break;
		case "timeout": opcode = 62; break;
		case "initiate": opcode = 65; break;
		case "": return false;
		default:
			out(HELP);
			return false;
		}
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		put(p, opcode);
		put(p, Integer.parseInt(w[1]));
		put(p, w.length - 2);
		for (int i = 2; i < w.length; i++) {
			String[] nv = w[i].split("=", 2);
			put(p, nv[0]);
			put(p, nv.length > 1 ? nv[1] : "");
		}
		boolean sent = peer.send(sleeId, sleeId, 51, p.toByteArray());
		out("-> SLEE " + sleeId + " " + w[0].toUpperCase() + " (" + opcode + ") session " + w[1]
				+ (sent ? "" : "  NOT SENT (no link to the SLEE)"));
		return true;
	}

	static void put(ByteArrayOutputStream p, int value) {
		byte[] b = new byte[4];
		Utilities.convertIntToByteArray(value, b, 0, 4);
		p.write(b, 0, 4);
	}

	static void put(ByteArrayOutputStream p, String value) {
		put(p, value.length());
		p.write(value.getBytes(), 0, value.length());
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
		byte[] p = msg.msg;
		int opcode = Utilities.convertToInt(p, 0, 4);
		int a = p.length >= 8 ? Utilities.convertToInt(p, 4, 4) : 0;
		String s;
		try {
			switch (opcode) {
			case 7:
				s = "ROLE_QUERY from SLEE " + a + " -> primary";
				answer(id, 64, serverId, 1);
				break;
			case 1:
			case 3: {
				StringBuilder sb = new StringBuilder(opcode == 1 ? "SUBMIT_STYLESHEETS" : "SUBMIT_STATIC_FILES");
				sb.append(" service " + a + ":");
				int n = Utilities.convertToInt(p, 8, 4);
				int i = 12;
				for (int k = 0; k < n; k++) {
					String name = string(p, i);
					i += 4 + name.length();
					String content = string(p, i);
					i += 4 + content.length();
					sb.append(" " + name + " (" + content.length() + " bytes)");
					if (opcode == 3) page(staticPath + "/" + a + "/" + name, content);
				}
				s = sb.toString();
				break;
			}
			case 2:
				s = "DELETE_STYLESHEETS service " + a;
				break;
			case 4:
				s = "DELETE_STATIC_FILES service " + a;
				synchronized (pages) {
					pages.keySet().removeIf(k -> k.startsWith(staticPath + "/" + a + "/"));
				}
				break;
			case 5: {
				int service = Utilities.convertToInt(p, 8, 4);
				String xml = string(p, 12);
				int i = 16 + xml.length();
				int n = Utilities.convertToInt(p, i, 4);
				StringBuilder sb = new StringBuilder("SUBMIT_XML session " + a + " service " + service + " xml " + xml
						+ " style sheets/presentation files:");
				i += 4;
				for (int k = 0; k < n; k++) {
					String sheet = string(p, i);
					i += 4 + sheet.length();
					String file = string(p, i);
					i += 4 + file.length();
					sb.append(" " + sheet + "/" + file);
				}
				s = sb.append(" -> ACK").toString();
				page(sessionPath + "/" + service + "/" + a, xml);
				answer(id, 63, a, 1);
				break;
			}
			case 6:
				s = "REDIRECT_URL session " + a + " service " + Utilities.convertToInt(p, 8, 4) + " url " + string(p, 12);
				break;
			case 8:
				s = "SUBMIT_DATA session " + a + " data " + string(p, 8);
				break;
			case 9:
				s = "SESSION_COMPLETE session " + a;
				break;
			default:
				s = "opcode " + opcode + ", " + p.length + " bytes";
			}
		} catch (RuntimeException e) {
			s = "opcode " + opcode + " cannot decode (" + e + "), " + p.length + " bytes";
		}
		out("<- SLEE " + id + " " + s);
	}

	static String string(byte[] p, int i) {
		return Utilities.convertToString(p, i + 4, Utilities.convertToInt(p, i, 4));
	}

	void page(String path, String content) {
		synchronized (pages) {
			pages.put(path, content);
		}
	}

	void answer(int id, int opcode, int a, int b) {
		byte[] p = new byte[12];
		Utilities.convertIntToByteArray(opcode, p, 0, 4);
		Utilities.convertIntToByteArray(a, p, 4, 4);
		Utilities.convertIntToByteArray(b, p, 8, 4);
		if (!peer.send(id, id, 51, p)) {
			out("-> SLEE " + id + " NOT SENT (no link to the SLEE)");
		}
	}
}
