/*
 * Takes the result of a profile load for one chat session and, when a profile arrives, passes its
 * display name to an optional on-screen handler and writes it into the stored conversation name
 * for that session. The resolver and session key are fixed at construction and used for the write.
 */
package com.brivanix.zapya.message.profile;

import android.content.ContentResolver;

import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.user.profile.loader.ProfileLoadListener;
import com.google.volley.VolleyError;

final class ProfileCallback implements ProfileLoadListener {
    final ConversationLoader.ConversationNameHandler listener;
    final ContentResolver resolver;
    final SessionKey sessionKey;

    ProfileCallback(ConversationLoader.ConversationNameHandler conversationNameHandler, ContentResolver contentResolver, SessionKey sessionKey) {
        this.listener = conversationNameHandler;
        this.resolver = contentResolver;
        this.sessionKey = sessionKey;
    }

    public void onSuccess(Object result, String url, boolean isSoftError) {
        // The result is cast without a check, so any non-null result that is not a DmProfile
        // throws ClassCastException here.
        handleProfile((DmProfile) result, url, isSoftError);
    }

    public void handleProfile(DmProfile profile, String url, boolean isSoftError) {
        if (profile != null) {
            if (this.listener != null) {
                this.listener.onNameLoaded(profile.getDisplayName());
            }
            // The stored name is updated even when no handler was given, and the session key is
            // first converted by MessageUtil.getUniqueKeyForSession.
            ConversationLoader.updateConversationName(this.resolver, MessageUtil.getUniqueKeyForSession(this.sessionKey), profile.getDisplayName());
        }
    }

    /**
     * A failed load leaves everything as it was: no name is reported or stored.
     */
    public void onError(String url, VolleyError error) {
    }
}
