package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for aSmack's provider of "ping" IQs in the "urn:xmpp:ping" namespace (XEP-0199),
 * absent from smack 3.2.1.
 */
public class PingProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        while (parser.getEventType() != XmlPullParser.END_TAG || !"ping".equals(parser.getName())) {
            parser.next();
        }
        return new Ping();
    }
}
