/*
 * Builds an empty IQ result that answers a packet: it goes back to the sender with the same packet
 * ID and has no child element.
 */
package com.brivanix.library.xmpp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ResultIq extends IQ {

    public ResultIq(Packet packet) {
        setType(Type.RESULT);
        setTo(packet.getFrom());
        setPacketID(packet.getPacketID());
    }

    @Override
    public String getChildElementXML() {
        return null;
    }

}
