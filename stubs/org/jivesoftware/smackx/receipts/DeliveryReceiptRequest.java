package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for aSmack's delivery receipt request (XEP-0184), absent from smack 3.2.1: the
 * "request" extension that asks the recipient to send a DeliveryReceipt back.
 */
public class DeliveryReceiptRequest implements PacketExtension {

    static final String ELEMENT = "request";

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return DeliveryReceipt.NAMESPACE;
    }

    @Override
    public String toXML() {
        return "<" + ELEMENT + " xmlns=\"" + DeliveryReceipt.NAMESPACE + "\"/>";
    }

    public static class Provider implements PacketExtensionProvider {

        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            while (parser.getEventType() != XmlPullParser.END_TAG || !ELEMENT.equals(parser.getName())) {
                parser.next();
            }
            return new DeliveryReceiptRequest();
        }
    }
}
