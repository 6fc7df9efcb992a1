/*
 * Looks up one conversation's name in the message provider by unique key. Any name found is stored
 * in ConversationLoader.nameCache, and the callback is sent MSG_NAME_LOADED with the name or with
 * null.
 */
package com.brivanix.zapya.message.profile;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.brivanix.library.message.MessageProvider;

final class ConversationNameQuery implements Runnable {
    final String uniqueKey;
    final ContentResolver resolver;
    final ConversationLoader.ConversationNameHandler callback;

    ConversationNameQuery(String uniqueKey, ContentResolver resolver, ConversationLoader.ConversationNameHandler callback) {
        this.uniqueKey = uniqueKey;
        this.resolver = resolver;
        this.callback = callback;
    }

    @Override
    public void run() {
        Uri uri = MessageProvider.CONVERSATION_URI;
        // Only the name column is projected, so column index 0 below is that name.
        String[] projection = {"name"};
        String selection = "unique_key = ? ";
        String[] selectionArgs = {uniqueKey};
        Cursor conversations = resolver.query(uri, projection, selection, selectionArgs, null);
        try {
            // If several rows share the key, only the first is used.
            if (conversations.moveToFirst()) {
                String name = conversations.getString(0);
                // The cache is filled before the callback check, so a found name is cached even
                // when callback is null.
                ConversationLoader.nameCache.put(uniqueKey, name);
                if (callback != null) {
                    callback.sendMessage(callback.obtainMessage(ConversationLoader.MSG_NAME_LOADED, name));
                }
            } else {
                if (callback != null) {
                    // A missing row still sends MSG_NAME_LOADED, with null as its object, so a
                    // waiting callback gets an answer either way.
                    callback.sendMessage(callback.obtainMessage(ConversationLoader.MSG_NAME_LOADED, null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally whether the read succeeded or threw.
            if (conversations != null) {
                conversations.close();
            }
        }
    }
}
