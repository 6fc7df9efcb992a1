/*
 * Turns incoming XMPP packets into app events on the manager. A delivery receipt updates the
 * stored status of the acknowledged message. A group chat message with a subject becomes a group
 * event and stops there. Other chat, group chat or headline messages with a body become DmMsg
 * objects for manager.callback.onMessage, after any receipt request is answered through
 * manager.sendReceipt.
 */
package com.brivanix.library.xmpp;

import com.brivanix.library.object.DmMsg;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.library.xmpp.util.XmppLog;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

class IncomingMessageListener implements PacketListener {
    final XmppManager manager;

    IncomingMessageListener(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void processPacket(Packet packet) {
        try {
            // The cast assumes only messages are routed here; any other packet throws and is
            // dropped by the outer catch after a log line.
            Message message = (Message) packet;
            String body = message.getBody();
            
            DeliveryReceipt dr = (DeliveryReceipt) message
                    .getExtension("received", "urn:xmpp:receipts");
            if (dr != null) {
                XmppLog.info(XmppManager.TAG, "got delivery receipt for " + message.getPacketID());
                // Processing continues afterwards, so a receipt that also carries a body is still
                // delivered below.
                manager.updateMessageStatus(message.getPacketID(), 2);
            }

            // Error messages are only logged; they fall through, but the type check below keeps
            // them from the callback.
            if (message.getType() == Message.Type.error) {
                String error = "<Error> " + body;
                XmppLog.debug(XmppManager.TAG, error);
            } else if (message.getType() == Message.Type.groupchat) {
                String chatroom = message.getSubject();
                if (chatroom != null) {
                    manager.callback.onGroupEvent(JabberUtils.stripDomain(message.getFrom()), chatroom);
                    // notify room name changed.
                    return;
                }
            }
            if (body != null) {
                if (message.getType() == Message.Type.chat
                        || message.getType() == Message.Type.groupchat
                        || message.getType() == Message.Type.headline) {
                    
                    // Starts as the receive time; a delayed message uses its stamp instead, trying
                    // urn:xmpp:delay and then jabber:x:delay, and any failure there keeps the
                    // receive time.
                    long time = System.currentTimeMillis();
                    try {
                        // get timestamp from message
                        DelayInformation delay = (DelayInformation) message.getExtension("delay",
                                "urn:xmpp:delay");
                        if (delay == null) {
                            delay = (DelayInfo) message.getExtension("x", "jabber:x:delay");
                        }
                        if (delay != null) {
                            time = delay.getStamp().getTime();
                        }
                    } catch (Exception e) {
                        // do nothing 
                    }
                    
                    // send receipts
                    if (message.getExtension("request", "urn:xmpp:receipts") != null) {
                        // Send Receipt
                        manager.sendReceipt(message.getFrom(), message.getPacketID());
                    }

                    DmMsg msg = new DmMsg();
                    msg.from = message.getFrom();
                    msg.content = body;
                    msg.timestamp = time;
                    msg.packetId = message.getPacketID();
                    msg.isGroup = message.getType() == Message.Type.groupchat;
                    if (msg.isGroup) {
                        // Room messages come from room/nick, so the resource is the sender's nick;
                        // when it equals this account's userId, the room is echoing our own post
                        // and it is not delivered.
                        String fromid = StringUtils.parseResource(msg.from);
                        if (!manager.accountInfo.userId.equals(fromid)) {
                            manager.callback.onMessage(msg);
                        }
                    } else {
                        manager.callback.onMessage(msg);
                    }

                }
            }
        } catch (Exception e) {
            XmppLog.error(XmppManager.TAG, "failed to process packet:");
        }
    }
}
