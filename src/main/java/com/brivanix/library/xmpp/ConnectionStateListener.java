/*
 * Connection lifecycle listener that surfaces only an abnormal close: connectionClosedOnError
 * hands the exception to manager.callback.onError, while normal closes and every reconnection
 * event are ignored.
 */
package com.brivanix.library.xmpp;

import org.jivesoftware.smack.ConnectionListener;

class ConnectionStateListener implements ConnectionListener {
    final XmppManager manager;

    ConnectionStateListener(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        manager.callback.onError(e);
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    @Override
    public void reconnectionSuccessful() {
    }
}
