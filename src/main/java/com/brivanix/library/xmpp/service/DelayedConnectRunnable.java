/*
 * Delayed task that retries the XMPP connection through the service held by its connection state.
 */
package com.brivanix.library.xmpp.service;

import com.brivanix.library.common.util.DebugLog;

class DelayedConnectRunnable implements java.lang.Runnable {
    final XMPPService.ConnectionState connection;

    /**
     * 构造函数
     */
    DelayedConnectRunnable(XMPPService.ConnectionState connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        DebugLog.info(XMPPService.LOG_TAG, "postDelayed run");

        // Marks a connect as pending, then starts it with true, unlike NetworkWaitThread, which
        // passes false.
        this.connection.service.connectPending.set(true);
        this.connection.service.connect(true);
    }
}
