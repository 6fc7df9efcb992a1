/*
 * Response listener for a request that yields an Album. On success it hands the album's name to
 * the conversation name handler and stores it for the conversation through
 * ConversationLoader.updateConversationName.
 */
package com.brivanix.zapya.message.profile;

import android.content.ContentResolver;

import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Album;
import com.google.volley.VolleyError;

final class SessionNameCallback implements ParsedRequest.ResponseListener<Album> {
    final ConversationLoader.ConversationNameHandler target;
    final ContentResolver resolver;
    final SessionKey key;

    SessionNameCallback(ConversationLoader.ConversationNameHandler target, ContentResolver resolver, SessionKey key) {
        this.target = target;
        this.resolver = resolver;
        this.key = key;
    }

    @Override
    public void onSuccess(Album album, String url, boolean isSoftError) {
        onSessionNameFetched(album,url,isSoftError);
    }

    @Override
    public void onError(String url, VolleyError error) {

    }

    public void onSessionNameFetched(Album album, String url, boolean isSoftError) {
        // The two checks are separate so the stored name is still updated when no handler is
        // waiting; a null album skips both.
        if (target != null  && album != null) {
            target.onNameLoaded(album.name);
        }
        if (album != null) {
            // The unique key is derived from the session key with MessageUtil before the name is
            // written.
            ConversationLoader.updateConversationName(resolver, MessageUtil.getUniqueKeyForSession(key), album.name);
        }
    }
}
