/*
 * Handles the two alarm broadcasts that XmppManager schedules. A ping alarm sends an XMPP ping and
 * arms a one-shot pong-timeout alarm. A pong-timeout alarm reports an error to the callback. It
 * reads and writes the manager's package-private connection, timing and alarm fields directly.
 */
package com.brivanix.library.xmpp;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.ping.packet.Ping;

class PingAlarmReceiver extends BroadcastReceiver {
    final XmppManager manager;

    PingAlarmReceiver(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("xmpp.PING_ALARM".equals(intent.getAction())) {
            // The repeating alarm fires about every 59995 ms, so this check skips early firings.
            // For example, an alarm 60 s after the last ping does nothing, and one at 120 s sends
            // a ping.
            if (System.currentTimeMillis() - manager.lastPingTime >= 109990L
                    && null != manager.connection
                    && manager.connection.isConnected()) {
                Ping ping = new Ping();
                ping.setType(IQ.Type.GET);
                ping.setTo(manager.connectionConfig.getServiceName());
                manager.lastPingTime = System.currentTimeMillis();
                manager.connection.sendPacket(ping);
                // Setting an alarm again with the same PendingIntent replaces the pending one, so
                // each ping moves the timeout to 40000 ms after it.
                manager.alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 20000L + 20000L, manager.pongTimeoutPendingIntent);
            }
        } else if ("xmpp.PONG_TIMEOUT_ALARM".equals(intent.getAction())) {
            if (manager.callback != null) {
                manager.callback.onError(new Exception("Ping timeout"));
            }
        }

    }
}
