package com.brivanix.library.xmpp;

import com.brivanix.library.xmpp.util.XmppLog;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Sees every message packet as it is sent and logs its id, type and addressee.
 */
class MessageSendingListener implements PacketListener {
    final XmppManager manager;

    MessageSendingListener(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void processPacket(Packet packet) {
        Message message = (Message) packet;
        XmppLog.debug(XmppManager.TAG, "sending " + message.getType() + " #" + message.getPacketID()
                + " to " + message.getTo());
    }
}
