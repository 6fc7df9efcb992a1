/*
 * Resends one stored message, found by row ID, once the manager is logged in. It loads the row
 * through the content resolver and marks it status 3 with a fresh create time. It then rebuilds
 * the JSON body and chat type as a new send does. The final status goes back to the same row: 3
 * when sendPacket returns, 2 when it throws or login is lost. Other exceptions are logged, and the
 * cursor is closed in finally.
 */
package com.brivanix.library.xmpp;

import android.database.Cursor;
import android.net.Uri;

import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.library.xmpp.util.XmppLog;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONException;
import org.json.JSONObject;

class OfflineMessageTask implements Runnable {
    final XmppManager manager;
    final long rowId;
    
    OfflineMessageTask(XmppManager manager, long rowId) {
        this.manager = manager;
        this.rowId = rowId;
    }

    @Override
    public void run() {
        // The row URI is the provider's content URI with the row ID appended; if no row matches,
        // moveToFirst is false and nothing happens.
        Uri uri = Uri.parse(MessageProvider.CONTENT_URI + "/" + rowId);
        Cursor cursor = manager.contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                // check again 
                if (!manager.isLoggedIn()) {
                    // offline again
                    return;
                }
                
                DmMessage msg = new DmMessage(cursor);
                // Writing status 3 and the current time before sending moves the row's timestamp
                // to the resend moment; the outcome below then overwrites only the status.
                msg.status = 3;
                msg.setCreateTime(System.currentTimeMillis());
                manager.contentResolver.update(uri, msg.toContentValues(), null, null);
                
                SessionKey sessionKey = MessageUtil.parseSessionKey(msg.uniqueKey);
                boolean isGroupMsg = JabberUtils.hasMinimumLength(sessionKey.session);
                Message message = new Message();
                // Unlike a fresh send, this body has no create_at field; the row's create time is
                // kept only locally.
                JSONObject object = new JSONObject();
                try {
                    object.put("unique_key", msg.uniqueKey);
                    object.put("body_type", msg.bodyType);
                    object.put("body", msg.body);
                    object.put("sender", msg.sender);
                    object.put("sender_name", msg.senderName);
                } catch (JSONException e) {
                    // A JSON failure returns without sending, and the row is marked with status 2.
                    msg.status = 2;
                    manager.contentResolver.update(uri, msg.toContentValues(), null, null);
                    return;
                }
                
                message.setBody(object.toString());
                
                if (isGroupMsg) {
                    message.setType(Message.Type.groupchat);
                } else {
                    message.setType(Message.Type.chat);
                    // Only one-to-one messages request a delivery receipt; group messages go
                    // without one.
                    message.addExtension(new DeliveryReceiptRequest());
                }
    
                // Login is checked again because it may drop while the row is rewritten. If it has
                // dropped, nothing is sent and the row is marked with status 2.
                if (manager.isLoggedIn()) {
                    message.setTo(JabberUtils.toFullJid(sessionKey.session));
                    try {
                        manager.connection.sendPacket(message);
                        msg.status = 3;
                    } catch (Exception e) {
                        msg.status = 2;
                    }
                    manager.contentResolver.update(uri, msg.toContentValues(), null, null);
                } else {
                    msg.status = 2;
                    manager.contentResolver.update(uri, msg.toContentValues(), null, null);
                }
                
            }
        } catch (Exception e) {
            XmppLog.error(XmppManager.TAG, "sendOfflineMessage", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
