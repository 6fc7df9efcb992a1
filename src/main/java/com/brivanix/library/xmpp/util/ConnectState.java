/*
 * Integer codes for connection state, from idle through connecting to connected.
 */
package com.brivanix.library.xmpp.util;

public class ConnectState {
	// connection state
	public static final int STATE_IDLE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
}
