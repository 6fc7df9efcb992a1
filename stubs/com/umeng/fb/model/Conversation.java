/*
 * Stand-in for the Umeng feedback SDK conversation. It keeps what the user writes in the app's
 * preferences so the feedback screens show it again; sync() sends nothing, it hands the replies
 * written since the last sync to onSendUserReply, and no developer reply ever comes.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Conversation {

    public interface SyncListener {
        void onReceiveDevReply(List<DevReply> replies);

        void onSendUserReply(List<Reply> replies);
    }

    private static final String PREFS = "umeng_fb";
    private static final String KEY_REPLIES = "conversation";
    private static Conversation defaultConversation;

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();
    private final List<Reply> unsent = new ArrayList<Reply>();

    private Conversation(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                replies.add(new Reply(item.optString("content"), new Date(item.optLong("time"))));
            }
        } catch (JSONException e) {
            replies.clear();
        }
    }

    public static synchronized Conversation getDefault(Context context) {
        if (defaultConversation == null) {
            defaultConversation = new Conversation(context);
        }
        return defaultConversation;
    }

    public synchronized List<Reply> getReplyList() {
        return new ArrayList<Reply>(replies);
    }

    public synchronized void addUserReply(String content) {
        Reply reply = new Reply(content, new Date());
        replies.add(reply);
        unsent.add(reply);
        save();
    }

    public void sync(SyncListener listener) {
        List<Reply> sent;
        synchronized (this) {
            sent = new ArrayList<Reply>(unsent);
            unsent.clear();
        }
        if (listener != null) {
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(Collections.<DevReply>emptyList());
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                JSONObject item = new JSONObject();
                item.put("content", reply.content);
                item.put("time", reply.datetime.getTime());
                array.put(item);
            }
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(KEY_REPLIES, array.toString()).commit();
    }
}
