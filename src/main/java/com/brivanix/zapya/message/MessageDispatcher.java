/*
 * Turns an incoming DmMsg into a notification object chosen by its numeric message type. System
 * messages return no notification; instead their content is recorded in the "system_message"
 * shared preferences, which SystemMessageStore reads back with the same keys. It also keeps a
 * static set of normalized session identifiers under its own lock. startPullSession and
 * stopPullSession add and remove entries and forward the raw session to the chat room service
 * proxy, while isSessionAllowed reads the set.
 */
package com.brivanix.zapya.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.message.ChatRoomServiceProxy;
import com.brivanix.library.object.DmMsg;
import com.brivanix.library.object.ChatMessage;
import com.brivanix.library.relationship.RelationshipManager;
import com.brivanix.library.xmpp.util.JabberUtils;
import com.brivanix.zapya.notification.AlbumNotification;
import com.brivanix.zapya.notification.AlbumNotificationVariant;
import com.brivanix.zapya.notification.BaseNotification;
import com.brivanix.zapya.notification.CallbackNotification;
import com.brivanix.zapya.notification.ChatMessageHandler;
import com.brivanix.zapya.notification.NewFansNotification;
import com.brivanix.zapya.notification.SessionMessageHandler;
import com.brivanix.zapya.notification.StarMessageHandler;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDispatcher {

    /**
     * Holds normalized session identifiers, and each of the three methods touches it only inside
     * synchronized(pullingSessions). The literal "STRANGER" entry acts as a wildcard in
     * isSessionAllowed.
     */
    private static HashSet<String> pullingSessions = new HashSet<String>();

    /**
     * These values are compared with DmMsg.msgType or the parsed content type; values such as 4 to
     * 101 or 104 reach the default branch and yield no notification.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_SHARE = 102;
    public static final int TYPE_GROUP = 103;
    public static final int TYPE_NOTIFICATION = 105;
    public static final int TYPE_SYSTEM = 106;


    /**
     * Returns null for system and unknown types, so callers must handle a null result.
     */
    public static BaseNotification createHandler(Context context, DmMsg msg) {
        BaseNotification notification = null;
        // a type of -1 means the type has to be read from the message content
        int type = msg.msgType == -1 ? ChatMessage.parse(msg.content).type : msg.msgType;
        switch (type) {
            case TYPE_TEXT:
                notification = new ChatMessageHandler(context, msg);
                break;
            case TYPE_FILE:
                notification = new CallbackNotification(context, msg);
                break;
            case TYPE_PICTURE:
                notification = new AlbumNotification(context, msg);
                break;
            case TYPE_VIDEO:
                notification = new AlbumNotificationVariant(context, msg);
                break;
            case TYPE_GROUP:
                notification = new StarMessageHandler(context, msg);
                break;
            case TYPE_SHARE:
                notification = new NewFansNotification(context, msg);
                break;
            case TYPE_NOTIFICATION:
                notification = new SessionMessageHandler(context, msg);
                break;
            case TYPE_SYSTEM:
                ChatMessage chatMessage = ChatMessage.parse(msg.content);
                // These defaults survive a malformed payload: the JSON failure is swallowed and t
                // stays 0, so the message lands in the other_message list with an empty text.
                int t = 0;
                String m = "";
                try {
                    JSONObject jsonObject = new JSONObject(chatMessage.text);
                    t = jsonObject.optInt("t");
                    m = jsonObject.optString("m");
                } catch (JSONException e) {

                }
                SharedPreferences sharedPreferences = GlobalState.getContext().getSharedPreferences(
                        "system_message", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Every system message, whatever its kind, marks the system messages as unread.
                editor.putBoolean("read_system_message", false);
                if (t == 1) {
                    // Type 1 overwrites the single stored forbid text, so only the latest one is
                    // kept.
                    editor.putString("forbid_message", m);
                    // The duration is read from the text. "24" is checked first, so text
                    // containing both numbers gets 24 hours (now + 86,400,000 ms). Text with
                    // neither leaves any earlier forbid_end_time in place.
                    if (m.contains("24")) {
                        editor.putLong("forbid_end_time", System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                    } else if (m.contains("48")) {
                        editor.putLong("forbid_end_time", System.currentTimeMillis() + 48 * 60 * 60 * 1000);
                    }
                } else {
                    // Other kinds are appended to a JSON array kept as a string; for example,
                    // stored ["a"] plus m "b" becomes ["a","b"], and a missing key starts a fresh
                    // array.
                    String messageSet = sharedPreferences.getString("other_message", null);
                    JSONArray jsonArray = null;
                    try {
                        if (messageSet != null) {
                            jsonArray = new JSONArray(messageSet);
                        } else {
                            jsonArray = new JSONArray();
                        }
                        jsonArray.put(m);
                    } catch (JSONException e) {

                    }
                    editor.putString("other_message", jsonArray.toString());
                }
                // commit writes synchronously, so the new values are on disk before this method
                // returns.
                editor.commit();
                break;
            default:
                break;
        }

        return notification;
    }

    public static void startPullSession(String session, int flags) {
        synchronized (pullingSessions) {
            // Only a flags value of 1 asks the proxy to start pulling; any other value just
            // registers the session so isSessionAllowed accepts it.
            if (flags == 1)
                ChatRoomServiceProxy.getInstance().startPullSessionMessage(session);
            pullingSessions.add(JabberUtils.normalize(session));
        }
    }


    public static void stopPullSession(String session) {
        synchronized (pullingSessions) {
            pullingSessions.remove(JabberUtils.normalize(session));
            // The proxy is told to stop even when the session was never registered.
            ChatRoomServiceProxy.getInstance().stopPullSessionMessage(session);
        }
    }

    public static boolean isSessionAllowed(String session) {
        synchronized (pullingSessions) {
            session = JabberUtils.normalize(session);
            // A session passes if it was registered itself, or if "STRANGER" is registered and
            // RelationshipManager reports it not blocked. The relationship check runs only when
            // the direct lookup fails.
            return pullingSessions.contains(session) ||
                    (pullingSessions.contains("STRANGER")
                            && RelationshipManager.getInstance().isNotBlocked(session));
        }
    }
}
