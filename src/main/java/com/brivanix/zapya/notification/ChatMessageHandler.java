/*
 * Turns a pushed chat message into a stored DmMessage and into the parts of its notification.
 * parse reads the JSON content and builds the message. For session key types other than 3, it also
 * asks the relationship manager about the sender through a SenderCallback, which may mark this
 * handler as a stranger or as invalid. getTitle, getText and getIntent branch on that stranger
 * flag, and apply stores the message only while the handler is still valid.
 */
package com.brivanix.zapya.notification;

import android.content.Context;
import android.content.Intent;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.object.DmMsg;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.relationship.RelationshipManager;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.xmpp.service.ChatServiceProxy;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.StrangerSessionActivity;
import com.brivanix.zapya.message.MessageDispatcher;
import com.brivanix.zapya.message.profile.ConversationLoader;
import com.brivanix.zapya.message.view.SessionActivity;
import com.google.volley.VolleyError;

import org.json.JSONObject;

public class ChatMessageHandler extends BaseNotification {

    private SessionKey sessionKey;

    private DmMessage message;

    /**
     * Package-private so that SenderCallback can set it; it stays false unless that callback
     * reports a flag other than 3.
     */
    boolean isStranger;

    public ChatMessageHandler(Context context, DmMsg message) {
        super(context, message);
    }

    @Override
    public void parse() {
        try {
            DebugLog.debug("message", msg.content);
            JSONObject json = new JSONObject(msg.content);
            String uniqueKey = json.optString("unique_key");
            sessionKey = MessageUtil.parseSessionKey(uniqueKey);
            int bodyType = json.optInt("body_type");
            String body = json.optString("body");
            String sender = json.optString("sender");
            String senderName = json.optString("sender_name");
            long createAt = json.optLong("create_at");
            // optLong yields 0 when create_at is missing, so a missing or non-positive time falls
            // back to the local clock shifted by the server offset.
            if (createAt <= 0) {
                createAt = System.currentTimeMillis() + DmMessage.SERVER_TIME_OFFSET;
            }
            message = new DmMessage(uniqueKey, 2, bodyType, body,
                    sender, senderName, 3, 1,
                    createAt);
            // Key type 3 skips the relationship lookup and keeps the sender as a known contact;
            // other types leave the decision to SenderCallback.
            if (sessionKey.type == 3) {
                isStranger = false;
            } else
                RelationshipManager.getInstance().fetchRelationBlocking(sender, new SenderCallback(this, sender));
        } catch (Exception e) {
            // Any failure, including malformed JSON, marks the handler invalid, so apply stores
            // nothing.
            valid = false;
        }
    }

    @Override
    public String getTitle() {
        // Checked in order: the fixed system sender id, then strangers, then sessions long enough
        // for JabberUtils, whose title is the chat service's contact status, and last the sender's
        // profile display name.
        return "0234241".equals(message.sender) ?
                context.getResources().getString(R.string.message_box_system_message)
                : isStranger ?
                context.getResources().getString(R.string.message_box_stranger_message)
                : JabberUtils.hasMinimumLength(sessionKey.session) ?
                ChatServiceProxy.getInstance().getContactStatus(sessionKey.session)
                : resolveDisplayName(sessionKey.user);
    }

    @Override
    public String getText() {
        // Strangers get empty text, so no message content reaches the notification.
        return isStranger ? "" : ConversationLoader.buildSnippet(message.bodyType, message.body);
    }

    @Override
    public Intent getIntent() {
        Intent intent = null;
        if (isStranger) {
            intent = new Intent(context, StrangerSessionActivity.class);
        } else {
            intent = new Intent(context, SessionActivity.class);
            if (JabberUtils.hasMinimumLength(sessionKey.session)) {
                intent.putExtra("sessionMode", 3);
                intent.putExtra("uid", sessionKey.session);
            } else {
                intent.putExtra("sessionMode", 2);
                intent.putExtra("uid", sessionKey.user);
            }
            // getTitle runs again here, including its profile lookup for plain user sessions.
            intent.putExtra("nick", getTitle());
        }
        return intent;
    }

    @Override
    public void apply() {
        if (valid) {
            // The stored key is rebuilt from the local account's side: the session id, or the
            // sender user when the session is too short, paired with the current user id and the
            // original type.
            SessionKey key = JabberUtils.hasMinimumLength(sessionKey.session) ? new SessionKey(sessionKey.session,
                    AccountManager.getUserId(), sessionKey.type)
                    : new SessionKey(sessionKey.user, AccountManager.getUserId(), sessionKey.type);
            message.uniqueKey = MessageUtil.getUniqueKeyForSession(key);
            context.getContentResolver().insert(MessageProvider.CONTENT_URI, message.toContentValues());
        }
    }


    /**
     * resolve display name
     */
    private String resolveDisplayName(String user) {
        // Falls back to the raw user id when no profile comes back or the request fails.
        try {
            DmProfile profile = ProfileApi.getInstance().getProfile(user);
            if (profile != null) {
                user = profile.getDisplayName();
            }
        } catch (VolleyError e) {

        }
        return user;
    }

    @Override
    public int getId() {
        // Every chat message shares this fixed id, unlike SessionMessageHandler, which uses its
        // session id.
        return 2003;
    }

    @Override
    public int getNotifyFlags() {
        // Returns 14 only when the dispatcher does not allow the inherited sender, GlobalState is
        // not ready, and the per-session preference dm_room_notify_ plus the session id (default
        // true) is on; otherwise it returns 1.
        if ((!MessageDispatcher.isSessionAllowed(sender) && !GlobalState.isReady()
                && PrefsManager.getInstance().getBoolean("dm_room_notify_" + sessionKey.session, true))) {
            return 14;
        }
        return 1;
    }
}
