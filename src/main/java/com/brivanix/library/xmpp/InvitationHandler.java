/*
 * Handles multi-user chat invitations when a callback is set. It strips the domain from the room
 * and takes the invitation time from a delay extension, or uses now. It then asks the manager to
 * join, and reports room, time and reason through onTimedEvent only if joinGroup returns true.
 */
package com.brivanix.library.xmpp;

import com.brivanix.library.xmpp.util.JabberUtils;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.packet.DelayInfo;
import org.jivesoftware.smackx.packet.DelayInformation;

class InvitationHandler implements InvitationListener {
    final XmppManager manager;

    InvitationHandler(XmppManager manager) {
        this.manager = manager;
    }

    @Override
    public void invitationReceived(Connection orgcon, String room, String inviter, String reason,
            String password, Message message) {
        if (manager.callback != null) {
            room = JabberUtils.stripDomain(room);
            // Receive time stays if neither urn:xmpp:delay nor jabber:x:delay is present, or if
            // reading them throws.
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
            if (manager.joinGroup(room, time)) {
                manager.callback.onTimedEvent(room, time, reason);
            }
            
        }
    }
}
