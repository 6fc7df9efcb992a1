package com.brivanix.library.common.session;

import com.brivanix.library.connection.transport.core.ConnectionAdapter;

/**
 * One link with another device. The adapter attached to it receives each message that arrives.
 */
public interface ConnectionCallback {
	void attach(ConnectionAdapter adapter);

	String getRemoteAddress();

	/**
	 * Sends one message line; false when the link is gone.
	 */
	boolean send(String line);

	void close();
}
