/*
 * When Smack reports a new connection, checks the connection remembered in
 * XmppManager.lastConnection, logs a warning if it is still held, and disconnects it if it is
 * still connected. It then records the new connection there.
 */
package com.brivanix.library.xmpp;

import com.brivanix.library.xmpp.util.XmppLog;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;

/**
 * 用于跟踪是否意外产生多个连接
 */

final class ConnectionTracker implements ConnectionCreationListener {
    @Override
    public void connectionCreated(Connection connection) {
        // The old connection counts only while the weak reference still holds it, so a connection
        // that has been garbage-collected is not reported.
        if (XmppManager.lastConnection != null && XmppManager.lastConnection.get() != null) {
            final Connection oldConnection = XmppManager.lastConnection.get();
            XmppLog.warn(XmppManager.TAG, "The prev connection #" + oldConnection.getConnectionID() + " is not disconnect");
            if (oldConnection.isConnected()) {
                oldConnection.disconnect();
                XmppLog.warn(XmppManager.TAG, "disconnect old");
            }
        }
        XmppLog.warn(XmppManager.TAG, "new connection #" + connection.getConnectionID());
        // A weak reference is used so that tracking the connection does not keep it alive.
        XmppManager.lastConnection = new WeakReference<Connection>(connection);
    }
}
