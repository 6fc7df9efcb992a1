/*
 * Sends one outgoing DmMessage over XMPP and records it through the content resolver. Its fields
 * are packed into a JSON body. The session key picks group chat or one-to-one chat, and only
 * one-to-one requests a delivery receipt. The stored status ends as 3 when sendPacket returns, or
 * 2 when it throws or the manager is not logged in.
 */
package com.brivanix.library.xmpp;

import android.net.Uri;

import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.xmpp.util.JabberUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONException;
import org.json.JSONObject;

class MessageSendTask implements Runnable {
    final XmppManager manager;
    final DmMessage message;
    
    MessageSendTask(XmppManager manager, DmMessage message) {
        this.manager = manager;
        this.message = message;
    }

    @Override
    public void run() {
        SessionKey sessionKey = MessageUtil.parseSessionKey(message.uniqueKey);
        boolean isGroupMsg = JabberUtils.hasMinimumLength(sessionKey.session);
        Message msg = new Message();
        JSONObject object = new JSONObject();
        try {
            object.put("unique_key", message.uniqueKey);
            object.put("body_type", message.bodyType);
            object.put("body", message.body);
            object.put("sender_name", message.senderName);
            object.put("sender", message.sender);
            object.put("create_at", message.getCreateTime());
        } catch (JSONException e) {
            // A JSON failure returns before anything is stored, so the message leaves no row.
            return;
        }
        
        msg.setBody(object.toString());
        
        if (isGroupMsg) {
            msg.setType(Message.Type.groupchat);
        } else {
            msg.setType(Message.Type.chat);
            msg.addExtension(new DeliveryReceiptRequest());
        }

        if (manager.isLoggedIn()) {
            // The row is inserted before sending so that the outcome can be written back to the
            // same URI afterwards.
            Uri mSendUri = manager.contentResolver.insert(MessageProvider.CONTENT_URI, message.toContentValues());
            msg.setTo(JabberUtils.toFullJid(sessionKey.session));
            try {
                manager.connection.sendPacket(msg);
                message.status = 3;
            } catch (Exception e) {
                message.status = 2;
            }
            manager.contentResolver.update(mSendUri, message.toContentValues(), null, null);
        } else {
            message.status = 2;
            manager.contentResolver.insert(MessageProvider.CONTENT_URI, message.toContentValues());
        }
    }
}
