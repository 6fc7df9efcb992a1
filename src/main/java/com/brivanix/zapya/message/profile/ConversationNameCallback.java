/*
 * Name-loaded step in the conversation name lookup. A non-empty name is forwarded to the wrapped
 * handler as MSG_NAME_LOADED, while an empty or null one starts a fetch through ConversationLoader
 * using the stored session key and resolver.
 */
package com.brivanix.zapya.message.profile;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.brivanix.library.message.SessionKey;

final class ConversationNameCallback extends ConversationLoader.ConversationNameHandler {
    final ConversationLoader.ConversationNameHandler target;
    final SessionKey key;
    final ContentResolver resolver;

    ConversationNameCallback(ConversationLoader.ConversationNameHandler target, SessionKey key, ContentResolver resolver) {
        this.target = target;
        this.key = key;
        this.resolver = resolver;
    }

    @Override
    public void onNameLoaded(String s) {
        // fall back to fetching the name when the cached conversation has none
        if (!TextUtils.isEmpty(s)) {
            target.sendMessage(target.obtainMessage(ConversationLoader.MSG_NAME_LOADED, s));
        } else {
            ConversationLoader.fetchSessionName(key, resolver, target);
        }

    }
}
