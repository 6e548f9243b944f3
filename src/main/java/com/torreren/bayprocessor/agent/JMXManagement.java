/*
 * Exposes the application over JMX. initialize reads from configuration whether JMX is enabled and
 * which port to use, and resolves the local host address. startMBeanServer then registers an
 * EmsLiteCoordinator in the platform MBean server and opens a jmxmp connector server on that host
 * and port. All state is static and shared, so initialize must run before startMBeanServer.
 * stopMBeanServer closes the connector that startMBeanServer stored in cs.
 */
package com.torreren.bayprocessor.agent;

import com.torreren.bayprocessor.slee.common.BaseContext;
import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.internalservices.TraceService;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class JMXManagement {

	private static TraceService traceService;
	private static String localHost;
	private static int port;
	/**
	 * Set only once startMBeanServer gets as far as creating the connector; it stays null
	 * otherwise.
	 */
	private static JMXConnectorServer cs = null;

	public static void initialize() {
		traceService = BaseContext.getTraceService();
		ConfigRepository m_configRepository = BaseContext.getConfigRepository();
		// Parsed outside the try, so a non-numeric flag throws NumberFormatException out to the
		// caller. A value of 0 disables JMX and any other value enables it.
		int isJmxSupported = Integer.parseInt(m_configRepository.getValue(ParameterName.IS_COMP_SUP_JMX));

		if (isJmxSupported == 0) {
			traceService.trace(5, 0, "JMXManagement.java","initialize()", "Component doesn't supports JMX");
			return; 
		}

		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			localHost = inetAddress.getHostAddress().toString();
			traceService.trace(0, 0, "JMXManagement.java","initialize()", "Local Host " + localHost);
			String portString = m_configRepository.getValue(ParameterName.COMP_JMX_PORT);
			// A bad port string is caught below and only traced, which leaves port at its earlier
			// value (0 on first use).
			port =Integer.parseInt(portString);
		}
		catch (Exception e) {
			traceService.trace(5, 0, "JMXManagement.java","initialize()", "Not able to initialize JMX" +e);
		} 
	}

	public static void startMBeanServer() {
		// Get wellknown JMX Mbean server
		try {
			MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
			// Generate an Mbean Name for the application Mbean
			String domain = mbeanServer.getDefaultDomain();
			String mbeanClassName = "com.torreren.bayprocessor.agent.EmsLiteCoordinator";
			// With a default domain of DefaultDomain, the name is
			// DefaultDomain:type=com.torreren.bayprocessor.agent.EmsLiteCoordinator,index=1. The
			// index is fixed, so a second call builds the same name, and registerMBean then fails
			// with InstanceAlreadyExistsException, which is only traced.
			String mbeanObjectNameStr = domain + ":type=" + mbeanClassName + ",index=1";
			ObjectName  mbeanObjectName = new ObjectName(mbeanObjectNameStr);

			// Instantiate Emslite Coordinator and register it
			EmsLiteCoordinator emslCoordinator = new EmsLiteCoordinator();
			emslCoordinator.initialize();
			mbeanServer.registerMBean(emslCoordinator, mbeanObjectName);

			JMXServiceURL url = null;
			url = new JMXServiceURL("jmxmp", localHost,port);

			traceService.trace(0, 0, "JMXManagement.java","startMBeanServer()", "JMXServiceURL " + url);
			// The null environment map gives the connector default settings. It serves the same
			// platform MBean server that holds the coordinator.
			cs = JMXConnectorServerFactory.newJMXConnectorServer(url, null, mbeanServer);

			traceService.trace(0, 0, "JMXManagement.java","startMBeanServer()", "JMXConnectorServer " + cs);

			cs.start();
			traceService.trace(0, 0, "JMXManagement.java","startMBeanServer()", "Waiting FOR EVER JMX");

		}
		catch (Exception e) {
			traceService.trace(5, 0, "JMXManagement.java","startMBeanServer()", "Not able to start mbean server" +e);
		} 
	}

	public static void stopMBeanServer() {
		traceService.trace(0, 0, "JMXManagement.java","stopMBeanServer()", "Waiting FOR EVER JMX");
		try {
			// If startMBeanServer never created the connector, cs is null here, and the resulting
			// exception is caught and traced like any other stop failure.
			cs.stop();
		}
		catch (Exception e) {
			traceService.trace(5, 0, "JMXManagement.java","stopMBeanServer()", "error in stopping the mbean server"+e);
		}
	}

}
