/*
 * Treats any packet routed here as the reply to our keepalive ping: its contents are ignored, the
 * pong-timeout alarm is cancelled and lastPingTime is updated.
 */
package com.brivanix.library.xmpp;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

class PingTimeoutCanceller implements PacketListener {
    final XmppManager manager;

    PingTimeoutCanceller(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void processPacket(final Packet packet) {
        // reply received: cancel the pending timeout and remember the time
        manager.alarmManager.cancel(manager.pongTimeoutPendingIntent);
        manager.lastPingTime = System.currentTimeMillis();
    }
}
