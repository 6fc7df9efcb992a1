package com.brivanix.library.relationship;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.UserAlias;
import com.android.volley.NetworkResponse;
import com.google.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's relationship to other users (3 = friend, anything else a stranger), as
 * read from the "r" of their profiles, and the album and user subscriptions. Relationships are
 * kept in memory and in the "relationship" preferences.
 */
public class RelationshipManager {
    public static final int RELATION_FRIEND = 3;

    private static final String PREFS_NAME = "relationship";
    private static final String USER_ALBUMS_PATH_FORMAT = "/v7/users/%s/albums";
    private static final String USER_SUBS_PATH_FORMAT = "/v7/users/%s/subs";

    private static RelationshipManager instance;

    private final Map<String, Integer> relations = new HashMap<String, Integer>();

    public static synchronized RelationshipManager getInstance() {
        if (instance == null) {
            instance = new RelationshipManager();
        }
        return instance;
    }

    private RelationshipManager() {
    }

    private SharedPreferences getPrefs() {
        return GlobalState.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String prefKey(String userId) {
        return AccountManager.getUserId() + "_" + userId;
    }

    private synchronized Integer getRelation(String userId) {
        Integer relation = relations.get(userId);
        if (relation == null) {
            SharedPreferences sp = getPrefs();
            String key = prefKey(userId);
            if (sp.contains(key)) {
                relation = sp.getInt(key, -1);
                relations.put(userId, relation);
            }
        }
        return relation;
    }

    /**
     * True for a user whose relationship is known and is not friend: a stranger.
     */
    public boolean isNotBlocked(String userId) {
        Integer relation = getRelation(userId);
        return relation != null && relation.intValue() != RELATION_FRIEND;
    }

    public synchronized void saveRelationInfo(UserAlias alias) {
        if (alias == null || alias.zid == null) {
            return;
        }
        relations.put(alias.zid, alias.relationship);
        getPrefs().edit().putInt(prefKey(alias.zid), alias.relationship).commit();
    }

    public synchronized void clearCache() {
        relations.clear();
    }

    /**
     * Hands the relationship to the listener as text ("3" for a friend), from a fresh profile.
     */
    public void fetchRelation(final String userId, final ParsedRequest.ResponseListener<String> listener) {
        ProfileApi.getInstance().fetchProfile(null, userId, new ParsedRequest.ResponseListener<DmProfile>() {
            @Override
            public void onSuccess(DmProfile profile, String url, boolean isSoftError) {
                int relation = profile != null ? profile.relation : -1;
                saveRelationInfo(new UserAlias(userId, "", relation));
                listener.onSuccess(String.valueOf(relation), url, isSoftError);
            }

            @Override
            public void onError(String url, VolleyError error) {
                listener.onError(url, error);
            }
        });
    }

    /**
     * Loads the profile on the calling thread and hands its relationship to the listener before
     * returning.
     */
    public void fetchRelationBlocking(String userId, ParsedRequest.ResponseListener listener) {
        try {
            DmProfile profile = ProfileApi.getInstance().loadProfile(userId, true);
            if (profile == null) {
                listener.onError(userId, new VolleyError());
                return;
            }
            listener.onSuccess(Integer.valueOf(profile.relation), userId, false);
        } catch (VolleyError e) {
            listener.onError(userId, e);
        }
    }

    /**
     * The listener gets 1 when subscribed, 2 when unsubscribed and -1 when the server refused.
     */
    public void updateAlbumSubscription(String albumId, boolean subscribe,
            ParsedRequest.ResponseListener listener) {
        String path = String.format(USER_ALBUMS_PATH_FORMAT, AccountManager.getUserId());
        sendSubscription(path, albumId, subscribe, -1, listener);
    }

    /**
     * Subscribes to or leaves a user's channel; the listener gets 1, 2 or -1 as for albums.
     */
    public void updateUserSubscription(String userId, boolean subscribe, int type,
            ParsedRequest.ResponseListener listener) {
        String path = String.format(USER_SUBS_PATH_FORMAT, AccountManager.getUserId());
        sendSubscription(path, userId, subscribe, type, listener);
    }

    private void sendSubscription(String path, String id, final boolean subscribe, int type,
            ParsedRequest.ResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", id);
            body.put("a", subscribe ? 1 : 0);
            if (type >= 0) {
                body.put("t", type);
            }
        } catch (JSONException e) {
        }
        ParsedRequest.ResponseParser<Integer> parser = new ParsedRequest.ResponseParser<Integer>() {
            @Override
            public Integer parse(String response, NetworkResponse networkResponse, String url) {
                if (networkResponse.statusCode >= 200 && networkResponse.statusCode < 300) {
                    return subscribe ? 1 : 2;
                }
                return -1;
            }
        };
        ParsedRequest<Integer> request = new ParsedRequest<Integer>(1, path, parser, listener);
        request.setBody(body.toString());
        RequestManager.enqueue(null, request);
    }
}
