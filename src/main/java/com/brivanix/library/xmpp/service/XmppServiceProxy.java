package com.brivanix.library.xmpp.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.object.DmMessage;
import com.brivanix.library.provider.contract.MessageContract;
import com.brivanix.library.xmpp.util.JabberUtils;

/**
 * Chat client of the older chat screens, which show the MessageContract table: each outgoing
 * message is stored there and handed to the xmpp service through ChatServiceProxy. The row stays
 * pending while it is handed on, then becomes done, or failed while the service is offline.
 */
public class XmppServiceProxy {

    private static XmppServiceProxy instance = null;

    private final ContentResolver resolver;

    private XmppServiceProxy() {
        resolver = GlobalState.getContext().getContentResolver();
    }

    public static synchronized XmppServiceProxy getInstance() {
        if (instance == null) {
            instance = new XmppServiceProxy();
        }
        return instance;
    }

    /**
     * Sends content to the user or room uid; nick is stored as the name of the chat.
     */
    public void sendMessage(String uid, String nick, String content) {
        Uri row = JabberUtils.insertMessage(resolver, uid, content, System.currentTimeMillis(), uid, nick);
        send(uid, content, row);
    }

    public void sendMessage(String uid, String content) {
        sendMessage(uid, null, content);
    }

    public void resendMessage(DmMessage message) {
        Uri row = ContentUris.withAppendedId(MessageContract.CONTENT_URI, message.messageId);
        setStatus(row, MessageContract.STATUS_PENDING);
        send(message.fromUser, message.content, row);
    }

    public void deleteMessage(DmMessage message) {
        resolver.delete(ContentUris.withAppendedId(MessageContract.CONTENT_URI, message.messageId), null, null);
    }

    private void send(String uid, String content, Uri row) {
        String session = JabberUtils.stripDomain(uid);
        int mode = JabberUtils.hasMinimumLength(session) ? SessionKey.SESSION_MODE_GROUP_CHAT
                : SessionKey.SESSION_MODE_PRIVATE_TRANSFER;
        String uniqueKey = MessageUtil.getUniqueKeyForSession(new SessionKey(session,
                AccountManager.getUserId(), mode));
        ChatServiceProxy proxy = ChatServiceProxy.getInstance();
        boolean online = proxy.isServiceConnected();
        proxy.sendMessage(com.brivanix.library.message.DmMessage.newTextMessage(uniqueKey,
                com.brivanix.library.message.DmMessage.SOURCE_XMPP, content));
        if (row != null) {
            setStatus(row, online ? MessageContract.STATUS_DONE : MessageContract.STATUS_FAILED);
        }
    }

    private void setStatus(Uri row, int status) {
        ContentValues values = new ContentValues();
        values.put(MessageContract.COLUMN_STATUS, status);
        resolver.update(row, values, null, null);
    }
}
