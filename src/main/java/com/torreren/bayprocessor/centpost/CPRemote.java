/*
 * RMI remote interface with one call, which asks the remote side to send a mail for a subscriber
 * and trunk.
 */
package com.torreren.bayprocessor.centpost;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CPRemote extends Remote{
	public int sendCPMail(String subscriberId, String bpServerHost,String trunkId, 
			String smtpHost,String mailTo, String mailFrom)
																 			throws RemoteException;	
}
