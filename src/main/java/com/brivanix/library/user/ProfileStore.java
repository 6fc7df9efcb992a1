package com.brivanix.library.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivanix.library.account.SearchManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The verified users (the server's top users, GET /v5/topdanas), kept on the device so the list
 * shows at once and is then completed from the server.
 */
public class ProfileStore {
    private static final String TAG = "ProfileStore";
    private static final String PREFS_NAME = "verified_users";
    private static final String KEY_USERS = "users";

    private static ProfileStore instance;

    private final SharedPreferences prefs;
    private final List<VerifiedUserEntry> users = new ArrayList<VerifiedUserEntry>();

    public static class VerifiedUserEntry {
        public String jabberId;
        public String nickname;

        VerifiedUserEntry(String jabberId, String nickname) {
            this.jabberId = jabberId;
            this.nickname = nickname;
        }
    }

    private ProfileStore() {
        prefs = GlobalState.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_USERS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                users.add(new VerifiedUserEntry(o.optString("_id"), o.optString("n")));
            }
        } catch (JSONException e) {
            users.clear();
        }
    }

    public static synchronized ProfileStore getInstance() {
        if (instance == null) {
            instance = new ProfileStore();
        }
        return instance;
    }

    public synchronized int getLocalCount() {
        return users.size();
    }

    /**
     * count users from start on out of the stored list; with count -1, the list is first fetched
     * from the server again (blocking), and all users from start on are returned.
     */
    public List<VerifiedUserEntry> getUsers(int start, int count) {
        if (count < 0) {
            fetch();
        }
        synchronized (this) {
            int end = count < 0 ? users.size() : Math.min(users.size(), start + count);
            List<VerifiedUserEntry> result = new ArrayList<VerifiedUserEntry>();
            for (int i = start; i < end; i++) {
                result.add(users.get(i));
            }
            return result;
        }
    }

    public synchronized void updateNickname(String jabberId, String nickname) {
        for (VerifiedUserEntry user : users) {
            if (TextUtils.equals(user.jabberId, jabberId)) {
                user.nickname = nickname;
            }
        }
        save();
    }

    /**
     * A failed request keeps the stored list.
     */
    private void fetch() {
        try {
            Response<String> response = RequestManager.executeSync(new BaseUrlStringRequest(0, SearchManager.TOP_DANAS_PATH));
            if (response.isSuccess() && !TextUtils.isEmpty(response.result)) {
                JSONArray array = new JSONArray(response.result);
                synchronized (this) {
                    users.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        users.add(new VerifiedUserEntry(o.optString("_id"), o.optString("n")));
                    }
                    save();
                }
            }
        } catch (VolleyError e) {
            DebugLog.errorWithException(TAG, "fetch", e);
        } catch (JSONException e) {
            DebugLog.errorWithException(TAG, "fetch", e);
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (VerifiedUserEntry user : users) {
                JSONObject o = new JSONObject();
                o.put("_id", user.jabberId);
                o.put("n", user.nickname);
                array.put(o);
            }
        } catch (JSONException e) {
        }
        prefs.edit().putString(KEY_USERS, array.toString()).commit();
    }
}
