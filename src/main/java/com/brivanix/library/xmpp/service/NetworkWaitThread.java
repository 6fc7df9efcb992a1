/*
 * Background thread that polls network availability up to 10 times at 500 ms intervals, about five
 * seconds in all. It starts a connection on the first success, then clears the connection state's
 * waitThread reference.
 */
package com.brivanix.library.xmpp.service;

import com.brivanix.library.common.util.NetworkUtil;

class NetworkWaitThread extends Thread {
    final XMPPService.ConnectionState connection;

    /**
     * 构造函数
     */
    NetworkWaitThread(XMPPService.ConnectionState connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        int max = 10;
        // max-- tests before decrementing, so the body runs exactly 10 times when the network
        // never appears.
        while (max-- > 0) {
            if (NetworkUtil.isNetworkAvailable()) {
                this.connection.service.connectState = XMPPService.STATE_CONNECTING;
                this.connection.service.connect(false);
                break;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        if (this.connection.waitThread != null) {
            synchronized (this.connection.waitThread) {
                this.connection.waitThread = null;
            }
        }
    }
}
