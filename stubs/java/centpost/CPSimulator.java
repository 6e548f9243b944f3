// Stands in for the CentPost server, which the SLEE's CPInterface reaches over RMI (Naming.lookup("CPSimulator"):
// the RMI registry on the default port 1099 of the local host) and which cannot be had here. It runs that registry
// on 127.0.0.1:1099, binds a CPRemote there as "CPSimulator" and prints each mail request it gets.
//
// usage: CPSimulator      (start it before the SLEE; bin/centpost)
package centpost;

import com.torreren.bayprocessor.centpost.CPRemote;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

public class CPSimulator implements CPRemote {

	// held here so that neither is collected while the stand-in runs
	private static Registry registry;
	private static CPSimulator simulator;

	public int sendCPMail(String subscriberId, String bpServerHost, String trunkId, String smtpHost, String mailTo,
			String mailFrom) {
		System.out.println("CPSimulator: sendCPMail subscriberId=" + subscriberId + " bpServerHost=" + bpServerHost
				+ " trunkId=" + trunkId + " smtpHost=" + smtpHost + " mailTo=" + mailTo + " mailFrom=" + mailFrom);
		return 0;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		RMIServerSocketFactory loopback = port -> new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT, null, loopback);
		simulator = new CPSimulator();
		registry.rebind("CPSimulator", UnicastRemoteObject.exportObject(simulator, 0, null, loopback));
		System.out.println("CPSimulator: bound CPSimulator at 127.0.0.1:" + Registry.REGISTRY_PORT);
	}
}
