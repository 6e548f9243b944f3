package smsagent;

import com.torreren.bayprocessor.baytalk.BTkPeer;
import com.torreren.bayprocessor.baytalk.btMessage;
import com.torreren.bayprocessor.slee.smsadp.util.MethodInfo;
import com.torreren.bayprocessor.slee.smsadp.util.PacketBuffer;
import com.torreren.bayprocessor.slee.smsadp.util.SmsAdpConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the SMS agent (a subsystem of type Subsystem_SMSAgt such as 301, 7.15.1 of the SLEE), the peer of the
 * SLEE's SmsAdaptor over BayTalk (sub-component 67; the adaptor is sub-component 15). It listens at the agent's
 * address from the BayManager stand-in's parameters (1.3.1 / 1.3.2 of its id), answers a lock request (opCode 1:
 * long user, int service) with a new unit of work in status created (2) and a provisioning invocation (opCode 100,
 * a MethodInfo) with status done (5), printing the bean, method and arguments; a cancel (cancelUnitOfWork) is
 * printed and needs no answer. Answers as SmsAdaptor.processReceivedMessage reads them: long user, int service,
 * long unit of work, int status (PacketBuffer).
 *
 * usage: SmsAgentStandIn [-f parameters] [-id agentId] [-h ip] [-p port]   (bin/smsagent)
 */
public class SmsAgentStandIn implements BTkPeer.Listener {

	final int agentId;
	final BTkPeer peer;
	long nextUow = 1000;

	public SmsAgentStandIn(int agentId, String ip, int port) {
		this.agentId = agentId;
		this.peer = new BTkPeer(agentId, ip, port, this);
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> opts = BTkPeer.options(args, "301");
		int id = Integer.parseInt(opts.get("-id"));
		String ip = opts.get("-h");
		String port = opts.get("-p");
		SmsAgentStandIn agent = new SmsAgentStandIn(id, ip, Integer.parseInt(port));
		agent.listen();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
		}
		agent.close();
	}

	public void listen() throws IOException {
		peer.listen();
		out("listening at port " + peer.getLocalPort() + " (quit ends)");
	}

	public void close() {
		peer.close();
	}

	/** Every line the stand-in prints. */
	protected synchronized void out(String s) {
		System.out.println("SMS agent " + agentId + ": " + s);
		System.out.flush();
	}

	public void connected(int id) {
		out("SLEE " + id + " connected");
	}

	public void versionNegotiated(int id, int subComponentId, int version) {
		out("SLEE " + id + " negotiated version " + version + " for sub-component " + subComponentId);
	}

	public void closed(int id) {
		out("SLEE " + id + " link closed");
	}

	public synchronized void received(int id, btMessage msg) {
		try {
			if (msg.opCode == SmsAdpConstants.OPCODE_ACQUIRE_LOCK) {
				PacketBuffer in = new PacketBuffer(msg.msg);
				long user = in.getLong();
				int service = in.getInt();
				long uow = nextUow++;
				out("<- SLEE " + id + " lock request user " + user + " service " + service + " -> unit of work " + uow
						+ " created");
				answer(id, msg.opCode, user, service, uow, SmsAdpConstants.STATUS_UOW_CREATED);
			} else if (msg.opCode == SmsAdpConstants.OPCODE_INVOKE_API) {
				MethodInfo m = new MethodInfo(msg.msg);
				String call = m.getBeanName() + " " + m.getMethodName() + " " + Arrays.deepToString(m.getValues())
						+ " user " + m.getUserId() + " service " + m.getServiceId() + " unit of work " + m.getUowId();
				if (SmsAdpConstants.CANCEL_METHOD.equals(m.getMethodName())) {
					out("<- SLEE " + id + " cancel: " + call);
				} else {
					out("<- SLEE " + id + " invoke " + call + " -> done");
					answer(id, msg.opCode, m.getUserId(), m.getServiceId(), m.getUowId(),
							SmsAdpConstants.STATUS_OP_REQ_COMPLETED);
				}
			} else {
				out("<- SLEE " + id + " opCode " + msg.opCode + ", " + msg.msgLen + " bytes");
			}
		} catch (Exception e) {
			out("<- SLEE " + id + " opCode " + msg.opCode + " cannot decode (" + e + ")");
		}
	}

	void answer(int id, int opCode, long user, int service, long uow, int status) {
		PacketBuffer p = new PacketBuffer();
		p.addLong(user);
		p.addInt(service);
		p.addLong(uow);
		p.addInt(status);
		if (!peer.send(id, id, Integer.parseInt(SmsAdpConstants.SMSADP_BT_SUBCOMPONENT_ID), opCode, p.getPacket())) {
			out("-> SLEE " + id + " NOT SENT (no link to the SLEE)");
		}
	}
}
