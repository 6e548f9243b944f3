/*
 * Singleton that loads one properties file and builds the control and data channel providers from
 * it. Each provider gets the entries whose keys start with its interface's full name, plus a
 * defaultPort read from the config repository. The entry whose key equals the interface name names
 * the class to instantiate.
 */
package com.torreren.bayprocessor.slee.sleeft.channel;

import com.torreren.bayprocessor.slee.common.ConfigRepository;
import com.torreren.bayprocessor.slee.common.ParameterName;
import com.torreren.bayprocessor.slee.common.SleeInternalContext;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

public class ChannelProviderFactory 
{

	private Properties _props = new Properties();
	private DataChannelProvider _dataChannelProvider = null;
	private ControlChannelProvider _controlChannelProvider = null;

	private static ChannelProviderFactory _instance = new ChannelProviderFactory();

	private ChannelProviderFactory() {}

	/**
	 * Must run before the getters, which return null until it does. A null name throws a checked
	 * Exception, while any later failure is printed and rethrown as a RuntimeException carrying
	 * only the message text.
	 */
	public void initialize(String propFileName) throws Exception 
	{
		if (null == propFileName) 
		{
			throw new Exception("Properties File Name for JChannel is null");
		}

		try 
		{
			File configFile = new File(propFileName);
			try (FileInputStream in = new FileInputStream(configFile))
			{
				_props.load(in);
			}
			// The file is loaded first because create() reads _props.
			_controlChannelProvider = (ControlChannelProvider)
				ChannelProviderFactory.getInstance().create(
						ControlChannelProvider.class.getName());

			_dataChannelProvider = (DataChannelProvider)
				ChannelProviderFactory.getInstance().create(
						DataChannelProvider.class.getName());
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
			throw new RuntimeException(ex.toString());
		}
	}

	public static ChannelProviderFactory getInstance() 
	{
		return _instance;
	}

	public ControlChannelProvider getControlChannelProvider() 
	{
		return _controlChannelProvider;
	}

	public DataChannelProvider getDataChannelProvider() 
	{
		return _dataChannelProvider;
	}

	private ChannelProvider create(String providerType) throws Exception 
	{
		Properties props = new Properties();
		Enumeration names = _props.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (name.startsWith(providerType)) {
				// Keeps only the text after the last dot, so the key <interface name>.channelName
				// is passed on as channelName.
				props.setProperty(name.substring(name.lastIndexOf(".") + 1),
						_props.getProperty(name));
			}
		}

		ConfigRepository cfgRep = SleeInternalContext.getConfigRepository();
		String port = null;
		// Only the two known interface names get a port; for any other type port stays null, no
		// defaultPort is set and the stack keeps its own ports.
		if (providerType.compareTo(ControlChannelProvider.class.getName()) == 0) {
			port = cfgRep.getValue(ParameterName.JGROUP_CONTROL_CHANNEL_PORT);

		}
		else if (providerType.compareTo(DataChannelProvider.class.getName()) == 0) {
			port = cfgRep.getValue(ParameterName.JGROUP_DATA_CHANNEL_PORT);

		}

		System.out.println("MY PORT = " + port);

		if (port != null) {
			props.setProperty("defaultPort", port);
		}

		ChannelProvider provider = null;
		provider = (ChannelProvider)
			Class.forName(_props.getProperty(providerType)).newInstance();
		provider.initialize(props);
		return provider;
	}
}
