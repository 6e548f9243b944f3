/*
 * Concrete data channel: all behavior comes from the JGroups base, and the extra state and unblock
 * methods do nothing.
 */
package com.torreren.bayprocessor.slee.sleeft.channel;

import java.io.InputStream;
import java.io.OutputStream;

public class JGroupsDataChannelProvider extends JGroupsChannelProvider implements DataChannelProvider{

	public void getState(OutputStream ostream) throws Exception{}
	public void setState(InputStream istream)  throws Exception{}
	public void unblock() {}
}
