package com.brivanix.library.xmpp.chat;

import android.content.ContentValues;
import android.content.Context;

import com.brivanix.library.common.provider.DmProviderContract;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat with one user of the older message list, whose messages are the type 2 rows of the
 * transfer table (field17 0 unread, 2 read).
 */
public class ChatSession {
    private static final Map<String, ChatSession> sessions = new HashMap<String, ChatSession>();

    final String userId;

    private ChatSession(String userId) {
        this.userId = userId;
    }

    public static synchronized ChatSession get(String userId) {
        ChatSession session = sessions.get(userId);
        if (session == null) {
            session = new ChatSession(userId);
            sessions.put(userId, session);
        }
        return session;
    }

    /**
     * Marks the unread incoming messages from userId read, off the calling thread.
     */
    public void markRead(Context context, final String userId) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("field17", 2);
                app.getContentResolver().update(DmProviderContract.MESSAGE_URI, values,
                        "direction=0 AND field17=0 AND userid=?", new String[]{userId});
            }
        }).start();
    }
}
