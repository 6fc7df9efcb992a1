/*
 * Reads and clears the "system_message" preferences that MessageDispatcher fills when system
 * messages arrive: an unread flag, an optional forbid text and a JSON array of other texts.
 */
package com.brivanix.zapya.message;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.library.common.a.GlobalState;

import org.json.JSONArray;
import org.json.JSONException;

public class SystemMessageStore {

    public static boolean isSystemMessageRead() {
        SharedPreferences sharedPreferences = GlobalState.getContext().getSharedPreferences("system_message",
                Context.MODE_PRIVATE);

        // Defaults to false when nothing was stored.
        return sharedPreferences.getBoolean("read_system_message", false);
    }

    /**
     * Counts the forbid text as one item, plus each entry of the stored array; for example, a
     * forbid text and ["a","b"] give 3. If parsing fails partway, only entries copied before the
     * failure count.
     */
    public static int getSystemMessageCount() {
        SharedPreferences sharedPreferences = GlobalState.getContext().getSharedPreferences("system_message",
                Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        String forbidMessage = sharedPreferences.getString("forbid_message", null);
        if (forbidMessage != null) {
            jsonArray.put(forbidMessage);
        }
        String messageSet = sharedPreferences.getString("other_message", null);
        try {
            if (messageSet != null) {
                JSONArray stored = new JSONArray(messageSet);
                for (int i = 0; i < stored.length(); i++) {
                    jsonArray.put(stored.getString(i));
                }
            }
        } catch (JSONException e) {

        }

        return jsonArray.length();
    }

    public static void clearSystemMessages() {
        SharedPreferences sharedPreferences = GlobalState.getContext().getSharedPreferences("system_message",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing the whole file also drops the read flag and forbid_end_time, not just the
        // texts.
        editor.clear();
        editor.commit();
    }
}
