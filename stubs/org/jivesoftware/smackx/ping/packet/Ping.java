package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * Stand-in for aSmack's XMPP Ping (XEP-0199) request IQ, absent from smack 3.2.1.
 */
public class Ping extends IQ {

    @Override
    public String getChildElementXML() {
        return "<ping xmlns=\"urn:xmpp:ping\"/>";
    }
}
