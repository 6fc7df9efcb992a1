package com.brivanix.zapya.connection;

import android.content.Context;

import com.brivanix.library.user.ShareItem;
import com.brivanix.library.xmpp.service.ChatServiceProxy;
import com.brivanix.library.xmpp.service.XmppServiceProxy;

/**
 * Share requests of the sharing screens sent over xmpp: a ShareRequest of type 1 with the
 * share's JSON as a chat message to the sharing user.
 */
public class XmppProxy {
    private final Context context;
    private ChatServiceProxy service;

    public XmppProxy(Context context) {
        this.context = context;
    }

    /**
     * Binds the xmpp service if it is not bound yet.
     */
    public void connect() {
        service = ChatServiceProxy.getInstance();
    }

    public void disconnect() {
        service = null;
    }

    public void requestShare(String userId, ShareItem item) {
        if (service == null) {
            connect();
        }
        XmppServiceProxy.getInstance().sendMessage(userId,
                new ShareRequest(1, item.toString()).toString());
    }
}
