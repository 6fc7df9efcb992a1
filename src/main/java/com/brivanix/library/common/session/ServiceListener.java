package com.brivanix.library.common.session;

/**
 * Told about each link with another device: when it opens and when it closes.
 */
public interface ServiceListener {
	void attachConnection(ConnectionCallback callback);

	void onConnectionClosed(ConnectionCallback callback);
}
