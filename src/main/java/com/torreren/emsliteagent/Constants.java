/*
 * Integer codes for three connection states: down, up, partially degraded.
 */
package com.torreren.emsliteagent;

public interface Constants {
	
	int ConnectionState_DOWN = 0;
	int ConnectionState_UP = 1;
	int ConnectionState_PARTIALLY_DEGRADED = 2;
}
