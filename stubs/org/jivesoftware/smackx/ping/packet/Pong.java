package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * Stand-in for aSmack's XMPP Ping (XEP-0199) answer, absent from smack 3.2.1: an empty result IQ
 * sent back to the pinging entity under the ping's id.
 */
public class Pong extends IQ {

    public Pong(Ping ping) {
        setType(IQ.Type.RESULT);
        setFrom(ping.getTo());
        setTo(ping.getFrom());
        setPacketID(ping.getPacketID());
    }

    @Override
    public String getChildElementXML() {
        return null;
    }
}
