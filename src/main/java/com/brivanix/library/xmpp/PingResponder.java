/*
 * Answers each ping the server sends by building a Pong from it and sending it on the manager's
 * connection; the cast assumes only Ping packets arrive.
 */
package com.brivanix.library.xmpp;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.packet.Pong;

class PingResponder implements PacketListener {

    final XmppManager manager;

    PingResponder(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void processPacket(final Packet packet) {
        Pong pong = new Pong((Ping) packet);
        manager.connection.sendPacket(pong);
    }
}
