/*
 * Holds a network endpoint with the IP stored as an int. The IP is rendered through
 * imUtils.ipToStr for display.
 */
package com.torreren.bayprocessor.baytalk;

class BTkEndPointInfo {
	public int IP = 0;
	public int port = 0;
	public String toString() {
		return "IP: " + imUtils.ipToStr(IP) + ":" + port;
	}
}
