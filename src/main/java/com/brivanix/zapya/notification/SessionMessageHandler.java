/*
 * Handles a session notification whose JSON text carries the session id, session name, message
 * type, sender, body, time and an encoded nickname. parse builds a DmMessage keyed to the session
 * from the current user's side, and clears valid when the time is missing or unreadable. apply
 * inserts the message into the message provider only if valid is still set. The notification's
 * title, text, id and target intent all come from the parsed session fields.
 */
package com.brivanix.zapya.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.message.DmMessage;
import com.brivanix.library.message.MessageProvider;
import com.brivanix.library.message.MessageUtil;
import com.brivanix.library.message.SessionKey;
import com.brivanix.library.object.DmMsg;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.AlbumShieldStore;
import com.brivanix.zapya.message.MessageDispatcher;
import com.brivanix.zapya.message.profile.ConversationLoader;
import com.brivanix.zapya.message.view.SessionActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionMessageHandler extends BaseNotification {
    private static final String KEY_SID = "sid";

    private static final String KEY_SN = "sn";

    private static final String KEY_TYPE = "type";

    private static final String KEY_MESSAGE = "m";

    private static final String KEY_FROM = "f";

    private static final String KEY_NICK = "dn";

    private static final String KEY_TIME = "time";

    private DmMessage message;

    private String body;

    private long timestamp;

    /**
     * Read with optLong, so it is 0 when sid is absent.
     */
    public long sessionId;

    private String sessionName;

    private Intent intent;

    private int messageType;

    private String senderId;

    private SessionKey sessionKey;

    public SessionMessageHandler(Context context, DmMsg message) {
        super(context, message);

    }

    @Override
    public void apply() {
        if (valid) {
            context.getContentResolver().insert(MessageProvider.CONTENT_URI, message.toContentValues());
        }
    }

    @Override
    public void parse() {
        String text = info.text;
        try {
            JSONObject json = new JSONObject(text);
            sessionId = json.optLong(KEY_SID);
            sessionName = json.optString(KEY_SN);
            messageType = json.optInt(KEY_TYPE);
            senderId = json.optString(KEY_FROM);
            body = json.optString(KEY_MESSAGE);
            String time = json.optString(KEY_TIME);
            // Time is the only required field; when it is missing, parsing stops before the
            // message is built.
            if (TextUtils.isEmpty(time)) {
                valid = false;
                return;
            }
            // A non-numeric "time" throws NumberFormatException, which the catch below also
            // handles.
            timestamp = Long.parseLong(time);
            String nickName = TextCodec.decodeToString(json.optString(KEY_NICK).toCharArray());
            sessionKey = new SessionKey(String.valueOf(sessionId), AccountManager.getUserId(), 1);
            message = new DmMessage(MessageUtil.getUniqueKeyForSession(sessionKey),
                    2, messageType, body, senderId, nickName,
                    3, 1, timestamp);
            // The inherited sender field is set to the session id as a string.
            sender = String.valueOf(sessionId);
        } catch (JSONException | NumberFormatException e) {
            valid = false;
        }
    }

    @Override
    public int getNotifyFlags() {
        // When isNewsTocaoNotify is on, the dispatcher does not allow the session and the session
        // is not shielded, the result is 0 if GlobalState is ready and 14 otherwise; every other
        // case returns 1.
        if (PrefsManager.getInstance().isNewsTocaoNotify() && !MessageDispatcher.isSessionAllowed(sessionId + "") && !AlbumShieldStore.isShielded(context, sessionId + "")) {
            if (GlobalState.isReady()) {
                return 0;
            }
            return 14;
        }
        return 1;
    }

    @Override
    public String getTitle() {
        // An empty or missing session name gives an empty title instead of a formatted one.
        return !TextUtils.isEmpty(sessionName) ? context.getString(R.string.message_type_album_title, sessionName) : "";
    }

    @Override
    public String getText() {
        return ConversationLoader.buildSnippet(message.bodyType, message.body);
    }

    @Override
    public int getId() {
        // The cast keeps only the low 32 bits, so a session id of 4294967297 gives notification id
        // 1.
        return (int) sessionId;
    }

    @Override
    public Intent getIntent() {
        // Built on the first call and cached, so every later call returns the same Intent with the
        // same extras.
        if (intent == null) {
            intent = new Intent(context, SessionActivity.class);
            intent.putExtra("sessionMode", 1);
            intent.putExtra("uid", sessionId + "");
            intent.putExtra("nick", sessionName);
            intent.putExtra("cameNotify", true);
        }
        return intent;
    }
}
