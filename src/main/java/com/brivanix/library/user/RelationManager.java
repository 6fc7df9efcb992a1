package com.brivanix.library.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.model.SnsFriend;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.DmUser;
import com.android.volley.NetworkResponse;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's follow relations: whom the user follows ("attention", with their
 * profiles), who follows the user (fans), and the social-network friends found to have accounts.
 * They are kept in the "relations" preferences of the user and brought up to date from the
 * server; follow and unfollow go to the server first.
 */
public class RelationManager {
    public static final String ACTION_FOLLOW_CHANGED = "com.brivanix.zapya.action..follow.changed";
    public static final String ACTION_FRIENDS_CHANGED = "com.brivanix.nana.action.FRIENDS.CHANGED";

    private static final String PREFS_NAME = "relations";
    private static final String FOLLOWS_PATH_FORMAT = "/v7/users/%s/follows";
    private static final String FANS_PATH_FORMAT = "/v7/users/%s/fans";
    private static final int FULL_LIST_LIMIT = 1000;

    /**
     * One followed user and the profile known for it (null when none is known).
     */
    public static class AttentionEntry {
        public String userId;
        public DmProfileV2 profile;

        AttentionEntry(String userId, DmProfileV2 profile) {
            this.userId = userId;
            this.profile = profile;
        }
    }

    private static RelationManager instance;

    private String userId;
    private final Map<String, DmProfileV2> follows = new LinkedHashMap<String, DmProfileV2>();
    private final Set<String> fans = new HashSet<String>();

    public static synchronized RelationManager getInstance() {
        if (instance == null) {
            instance = new RelationManager();
        }
        return instance;
    }

    private RelationManager() {
    }

    private SharedPreferences getPrefs() {
        return GlobalState.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Switches to the stored relations of the signed-in user when that user changed.
     */
    private synchronized void ensureLoaded() {
        String current = AccountManager.getUserId();
        if (current.equals(userId)) {
            return;
        }
        userId = current;
        follows.clear();
        fans.clear();
        SharedPreferences prefs = getPrefs();
        try {
            JSONArray array = new JSONArray(prefs.getString("follows_" + userId, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                JSONObject profile = o.optJSONObject("p");
                follows.put(o.getString("u"), profile != null ? new DmProfileV2(profile) : null);
            }
            array = new JSONArray(prefs.getString("fans_" + userId, "[]"));
            for (int i = 0; i < array.length(); i++) {
                fans.add(array.getString(i));
            }
        } catch (JSONException e) {
        }
    }

    private synchronized void store() {
        JSONArray followArray = new JSONArray();
        for (Map.Entry<String, DmProfileV2> entry : follows.entrySet()) {
            JSONObject o = new JSONObject();
            try {
                o.put("u", entry.getKey());
                if (entry.getValue() != null) {
                    o.put("p", entry.getValue().toJson());
                }
            } catch (JSONException e) {
            }
            followArray.put(o);
        }
        getPrefs().edit().putString("follows_" + userId, followArray.toString())
                .putString("fans_" + userId, new JSONArray(fans).toString()).commit();
    }

    private static void notifyChanged() {
        Context context = GlobalState.getContext();
        context.sendBroadcast(new Intent(ACTION_FOLLOW_CHANGED));
        context.sendBroadcast(new Intent(ACTION_FRIENDS_CHANGED));
    }

    public synchronized boolean isFollowing(String uid) {
        ensureLoaded();
        return uid != null && follows.containsKey(uid);
    }

    public boolean isAttended(String uid) {
        return isFollowing(uid);
    }

    public boolean hasAttention(String uid) {
        return isFollowing(uid);
    }

    /**
     * A friend is a user the signed-in user follows.
     */
    public boolean isFriend(String uid) {
        return isFollowing(uid);
    }

    public synchronized boolean isFollower(String uid) {
        ensureLoaded();
        return uid != null && fans.contains(uid);
    }

    /**
     * A user can be reached (sent files) when they follow the signed-in user back.
     */
    public boolean isReachable(String uid) {
        return isFollower(uid);
    }

    public boolean isMutualFollow(String uid) {
        return isFollowing(uid) && isFollower(uid);
    }

    public synchronized Map<String, DmProfileV2> getFollowMap() {
        ensureLoaded();
        return new LinkedHashMap<String, DmProfileV2>(follows);
    }

    public synchronized List<AttentionEntry> getAttentionList() {
        ensureLoaded();
        List<AttentionEntry> list = new ArrayList<AttentionEntry>();
        for (Map.Entry<String, DmProfileV2> entry : follows.entrySet()) {
            list.add(new AttentionEntry(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /**
     * Follows the user on the server, then keeps it; notify sends the change broadcasts.
     */
    public void addAttention(String uid, boolean notify) throws ApiException {
        JSONObject body = new JSONObject();
        try {
            body.put("id", uid);
        } catch (JSONException e) {
        }
        BaseUrlStringRequest request = new BaseUrlStringRequest(1,
                String.format(FOLLOWS_PATH_FORMAT, AccountManager.getUserId()));
        request.setBody(body.toString());
        execute(request);
        DmProfileV2 profile = ProfileManager.getInstance().getProfile(uid);
        synchronized (this) {
            ensureLoaded();
            follows.put(uid, profile);
            store();
        }
        if (notify) {
            notifyChanged();
        }
    }

    /**
     * Stops following the user on the server, then forgets it.
     */
    public void removeAttention(String uid) throws ApiException {
        execute(new BaseUrlStringRequest(3,
                String.format(FOLLOWS_PATH_FORMAT, AccountManager.getUserId()) + "/" + uid));
        synchronized (this) {
            ensureLoaded();
            follows.remove(uid);
            store();
        }
        notifyChanged();
    }

    /**
     * Loads both lists of the signed-in user from the server, on the calling thread, and keeps
     * them.
     */
    public void reload() throws ApiException {
        String me = AccountManager.getUserId();
        if (AccountManager.VALUE_DEFAULT.equals(me)) {
            return;
        }
        JSONArray followArray = getArray(String.format(FOLLOWS_PATH_FORMAT, me) + "?offset=0&limit="
                + FULL_LIST_LIMIT);
        JSONArray fanArray = getArray(String.format(FANS_PATH_FORMAT, me) + "?offset=0&limit="
                + FULL_LIST_LIMIT + "&d=1");
        ProfileManager profiles = ProfileManager.getInstance();
        synchronized (this) {
            ensureLoaded();
            follows.clear();
            for (int i = 0; i < followArray.length(); i++) {
                JSONObject o = followArray.optJSONObject(i);
                if (o != null && !TextUtils.isEmpty(o.optString("_id"))) {
                    DmProfileV2 profile = new DmProfileV2(o);
                    follows.put(o.optString("_id"), profile);
                    profiles.saveProfile(profile, null);
                }
            }
            fans.clear();
            for (int i = 0; i < fanArray.length(); i++) {
                JSONObject o = fanArray.optJSONObject(i);
                if (o != null && !TextUtils.isEmpty(o.optString("_id"))) {
                    fans.add(o.optString("_id"));
                }
            }
            store();
        }
        notifyChanged();
    }

    /**
     * Reloads the relations in the background.
     */
    public void refresh() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    reload();
                } catch (ApiException e) {
                }
            }
        }, "RelationRefresh").start();
    }

    /**
     * Reloads the relations of the signed-in user, whose id is given, in the background.
     */
    public void refresh(String uid) {
        refresh();
    }

    public void loadRelations(String uid) {
        refresh();
    }

    public void syncRelations(String uid) {
        refresh();
    }

    public void setCurrentUserId(String uid) {
        refresh();
    }

    public void setCurrentAccount(String account) {
        refresh();
    }

    public void sync() {
        refresh();
    }

    /**
     * After the user signed in with a social network (type): its friends may have become
     * followed users.
     */
    public void sync(int snsType) {
        refresh();
    }

    /**
     * One page of a user's fans (or, with fans false, of the users it follows); the callback gets
     * them as DmUser on the main thread.
     */
    public void fetchRelations(String uid, boolean fans, int offset, int limit,
            ParsedRequest.ResponseListener<List<DmUser>> callback) {
        String path = String.format(fans ? FANS_PATH_FORMAT : FOLLOWS_PATH_FORMAT, uid)
                + "?offset=" + offset + "&limit=" + limit + (fans ? "&d=1" : "");
        ParsedRequest.ResponseParser<List<DmUser>> parser = new ParsedRequest.ResponseParser<List<DmUser>>() {
            @Override
            public List<DmUser> parse(String response, NetworkResponse networkResponse, String url) {
                List<DmUser> users = new ArrayList<DmUser>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        DmUser user = new DmUser(o.optString("_id"),
                                TextCodec.decodeToString(o.optString("dn").toCharArray()));
                        user.avatar = o.optString("pa");
                        user.gender = o.optString("gd");
                        user.signature = o.optString("sig");
                        user.fansNum = o.optLong("#fes");
                        user.praiseNum = o.optLong("#g");
                        user.relation = o.optInt("r");
                        users.add(user);
                    }
                } catch (JSONException e) {
                }
                return users;
            }
        };
        RequestManager.enqueue(null, new ParsedRequest<List<DmUser>>(0, path, parser, callback));
    }

    /**
     * The stored friends of a social network (type) that have accounts, at most limit of them.
     */
    public synchronized List<SnsFriend> getFriends(int type, int limit) {
        List<SnsFriend> list = new ArrayList<SnsFriend>();
        try {
            JSONArray array = new JSONArray(getPrefs().getString(snsKey(type), "[]"));
            for (int i = 0; i < array.length() && list.size() < limit; i++) {
                list.add(new SnsFriend(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }
        return list;
    }

    /**
     * Keeps the friend, replacing a stored one of the same account.
     */
    public synchronized void saveFriend(SnsFriend friend) {
        String key = snsKey(friend.type);
        JSONArray result = new JSONArray();
        try {
            JSONArray array = new JSONArray(getPrefs().getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                if (!TextUtils.equals(o.optString("z", null), friend.zapyaId)) {
                    result.put(o);
                }
            }
        } catch (JSONException e) {
        }
        result.put(friend.toJson());
        getPrefs().edit().putString(key, result.toString()).commit();
    }

    private static String snsKey(int type) {
        return "sns_" + AccountManager.getUserId() + "_" + type;
    }

    private static JSONArray getArray(String path) throws ApiException {
        String body = execute(new BaseUrlStringRequest(0, path));
        try {
            return TextUtils.isEmpty(body) ? new JSONArray() : new JSONArray(body);
        } catch (JSONException e) {
            throw new ApiException(e.getMessage());
        }
    }

    private static String execute(BaseUrlStringRequest request) throws ApiException {
        try {
            Response<String> response = RequestManager.executeSync(request);
            if (!response.isSuccess()) {
                throw new ApiException("request failed: " + request.getUrl());
            }
            return response.result;
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
        }
    }
}
