/*
 * Turns system broadcasts into FeedBackService messages. A connectivity change with an active
 * network queues message code 3 after three seconds, and a media-mount event sends message code 2
 * at once.
 */
package com.brivanix.zapya.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

class ConnectivityReceiver extends BroadcastReceiver {
    final FeedBackService service;

    ConnectivityReceiver(FeedBackService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
            // If the active-network lookup throws, the exception is swallowed and nothing is
            // queued; a null NetworkInfo (no active network) also sends nothing.
            try {
                NetworkInfo networkInfo = this.service.connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    this.service.sendMessageDelayed(3, 0, 0, null, 3000L);
                }
            } catch (Exception e) {
            }
        } else if ("android.intent.action.MEDIA_MOUNTED".equals(action)) {
            this.service.sendMessage(2, 0, 0, null, false);
        }
    }
}
