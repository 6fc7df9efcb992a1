/*
 * Closes the manager's XMPP connection as a Runnable, disconnecting first and only then clearing
 * manager.connection so that disconnect still has the reference.
 */
package com.brivanix.library.xmpp;

import com.brivanix.library.xmpp.util.XmppLog;

class ShutdownTask implements Runnable {
    final XmppManager manager;

    ShutdownTask(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        XmppLog.info(XmppManager.TAG, "shutDown thread started");
        manager.connection.disconnect();
        manager.connection = null;
        XmppLog.info(XmppManager.TAG, "shutDown thread finished");
    }

}
