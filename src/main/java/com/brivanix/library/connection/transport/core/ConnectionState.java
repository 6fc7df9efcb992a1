package com.brivanix.library.connection.transport.core;

import com.brivanix.library.connection.config.ConnectionConfig;

/**
 * The state of the group's rules that the connection code asks about.
 */
public class ConnectionState {

	/**
	 * Whether the host's user must approve each device that asks to join.
	 */
	public static boolean isApprovalRequired() {
		ConnectionConfig config = ConnectionConfig.getInstance();
		return config == null || config.isApprovalRequired();
	}
}
