package com.brivanix.library.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.common.api.ApiException;
import com.google.volley.z;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other users' profiles for the older screens. Profiles met once (fetched from the server or
 * received from a nearby device) are kept in memory and in the "profiles" preferences, so the
 * get/find methods answer without the network; load/fetch ask the server on the calling thread.
 */
public class ProfileManager {
    private static final String PREFS_NAME = "profiles";
    private static final String USERS_SEGMENT = "/users/";

    private static ProfileManager instance;

    private final Map<String, DmProfileV2> profiles = new HashMap<String, DmProfileV2>();
    private final SharedPreferences prefs;

    public static synchronized ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    private ProfileManager() {
        prefs = GlobalState.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The user id in a request path such as "/v7/users/abc/profile"; a text without such a path is
     * taken as the id itself.
     */
    public static String extractUserId(String path) {
        if (path == null) {
            return null;
        }
        int start = path.indexOf(USERS_SEGMENT);
        if (start < 0) {
            return path;
        }
        start += USERS_SEGMENT.length();
        int end = path.indexOf('/', start);
        return end < 0 ? path.substring(start) : path.substring(start, end);
    }

    public static String normalizeId(String path) {
        return extractUserId(path);
    }

    /**
     * The stored profile of the user, or null when none is stored.
     */
    public synchronized DmProfileV2 getProfile(String userId) {
        if (userId == null) {
            return null;
        }
        DmProfileV2 profile = profiles.get(userId);
        if (profile == null) {
            String json = prefs.getString(userId, null);
            if (json != null) {
                try {
                    profile = new DmProfileV2(new JSONObject(json));
                    profiles.put(userId, profile);
                } catch (JSONException e) {
                }
            }
        }
        return profile;
    }

    public DmProfileV2 getCachedProfile(String userId) {
        return getProfile(userId);
    }

    public DmProfileV2 findProfile(String userId) {
        return getProfile(userId);
    }

    public DmProfileV2 getLocalProfile(String userId) {
        return getProfile(userId);
    }

    public DmProfileV2 getProfileV2(String userId) {
        return getProfile(userId);
    }

    /**
     * Keeps the profile under the user id; deviceId names the device it came from when the user id
     * is not known.
     */
    public synchronized void saveProfile(DmProfileV2 profile, String deviceId) {
        String userId = profile.getId();
        if (userId == null || userId.length() == 0) {
            userId = deviceId;
        }
        if (userId == null || userId.length() == 0) {
            return;
        }
        profiles.put(userId, profile);
        prefs.edit().putString(userId, profile.toString()).commit();
    }

    /**
     * Asks the server for the profile, on the calling thread, and keeps it. Null when the server
     * has none or cannot be reached.
     */
    public DmProfileV2 loadProfile(String userId) {
        try {
            return fetchProfile(userId);
        } catch (ApiException e) {
            return null;
        }
    }

    /**
     * As loadProfile, but a server that cannot be reached or refuses throws.
     */
    public DmProfileV2 fetchProfile(String userId) throws ApiException {
        DmProfileV2 profile;
        try {
            DmProfile loaded = ProfileApi.getInstance().loadProfile(userId, true);
            if (loaded == null) {
                return null;
            }
            profile = new DmProfileV2(new JSONObject(loaded.toString()));
        } catch (z e) {
            throw new ApiException(e.c, e.getMessage());
        } catch (JSONException e) {
            return null;
        }
        synchronized (this) {
            profiles.put(userId, profile);
            prefs.edit().putString(userId, profile.toString()).commit();
        }
        return profile;
    }

    /**
     * Asks for the profile in the background; the listener gets it on the main thread. Requests
     * are tagged with tag so that they can be cancelled.
     */
    public void loadProfile(Object tag, String userId, ParsedRequest.ResponseListener<DmProfile> listener) {
        ProfileApi.getInstance().fetchProfileCached((String) tag, userId, listener, false);
    }

    /**
     * As loadProfile, with forceRefresh true skipping the profile held in memory.
     */
    public void loadProfile(Object tag, String userId, ParsedRequest.ResponseListener<DmProfile> listener,
            boolean forceRefresh) {
        ProfileApi.getInstance().fetchProfileCached((String) tag, userId, listener, forceRefresh);
    }

    public void fetchProfile(String tag, String userId, ParsedRequest.ResponseListener<DmProfile> listener,
            boolean forceRefresh) {
        loadProfile(tag, userId, listener, forceRefresh);
    }
}
