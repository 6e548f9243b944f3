package com.torreren.bayprocessor.slee.sleeft.common;

/**
 * A peer SLEE of the fault-tolerance group: its id (process context id, or host
 * name for a channel member), the host it runs on, its control channel port, its
 * role (1 = active, 2 = standby) and its start time.
 */
public class PeerSubsystem
{
	private String id = null;
	private String host = null;
	private short port = 0;
	private int role = 0;
	private long startTime = 0;

	public PeerSubsystem(String id, String host, short port, int role, long startTime)
	{
		this.id = id;
		this.host = host;
		this.port = port;
		this.role = role;
		this.startTime = startTime;
	}

	public String getId()
	{
		return this.id;
	}

	public String getHost()
	{
		return this.host;
	}

	public short getPort()
	{
		return this.port;
	}
}
