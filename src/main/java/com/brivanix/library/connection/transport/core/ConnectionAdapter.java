package com.brivanix.library.connection.transport.core;

import com.brivanix.library.common.session.ConnectionCallback;

/**
 * Joins one link to the ConnectionManager: the manager learns of the link once it is attached
 * and gets every message that arrives on it.
 */
public class ConnectionAdapter {
	private final ConnectionManager manager;

	public ConnectionAdapter(ConnectionManager manager) {
		this.manager = manager;
	}

	public void onAttached(ConnectionCallback link) {
		manager.addLink(link);
	}

	public void onMessage(ConnectionCallback link, String line) {
		manager.onMessage(link, line);
	}
}
