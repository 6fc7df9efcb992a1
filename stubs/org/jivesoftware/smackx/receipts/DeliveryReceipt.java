package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for aSmack's message delivery receipt (XEP-0184), absent from smack 3.2.1: the
 * "received" extension that acknowledges the message with the given id.
 */
public class DeliveryReceipt implements PacketExtension {

    static final String NAMESPACE = "urn:xmpp:receipts";
    static final String ELEMENT = "received";

    private final String id;

    public DeliveryReceipt(String id) {
        this.id = id;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" id=\"" + StringUtils.escapeForXML(id) + "\"/>";
    }

    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            DeliveryReceipt receipt = new DeliveryReceipt(parser.getAttributeValue("", "id"));
            while (parser.getEventType() != XmlPullParser.END_TAG || !ELEMENT.equals(parser.getName())) {
                parser.next();
            }
            return receipt;
        }
    }
}
