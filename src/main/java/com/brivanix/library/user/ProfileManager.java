package com.brivanix.library.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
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

    /**
     * Pages of a user's shares and wishes, and of those of the users the user follows: GET with
     * offset (shares) or start (wishes) and count, answering {"summary": {...}, "shares" or
     * "wishes": [...]}.
     */
    private static final String PATH_SHARES = "/v2/users/%s/shares";
    private static final String PATH_FOLLOWS_SHARES = "/v2/users/%s/follows/shares";
    private static final String PATH_WISHES = "/v2/users/%s/wishes";
    private static final String PATH_FOLLOWS_WISHES = "/v2/users/%s/follows/wishes";

    /** The cursors kept per user while the process lives, so local adds and removes stay. */
    private final Map<String, ShareCursor> shareCursors = new HashMap<String, ShareCursor>();
    private final Map<String, ShareCursor> wishCursors = new HashMap<String, ShareCursor>();
    /** The list each cursor walks. */
    private final Map<ShareCursor, String> cursorPaths = new WeakHashMap<ShareCursor, String>();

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
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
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

    /**
     * The kept cursor of the user's shares, made at first use.
     */
    public synchronized ShareCursor getShareCursor(String userId) {
        ShareCursor cursor = shareCursors.get(userId);
        if (cursor == null) {
            cursor = newCursor(userId, PATH_SHARES);
            shareCursors.put(userId, cursor);
        }
        return cursor;
    }

    /**
     * The kept cursor of the user's shares, with the counts asked of the server now.
     */
    public ShareCursor fetchShareCursor(String userId) throws ApiException {
        ShareCursor cursor = getShareCursor(userId);
        requestPage(cursor, cursor.getOffset(), 0, "shares");
        return cursor;
    }

    /**
     * A new cursor over the user's shares, from the first.
     */
    public ShareCursor createShareCursor(String userId) {
        return newCursor(userId, PATH_SHARES);
    }

    /**
     * A new cursor over the shares of the users that the user follows.
     */
    public ShareCursor createOtherShareCursor(String userId) {
        return newCursor(userId, PATH_FOLLOWS_SHARES);
    }

    /**
     * A new cursor over the user's wishes, from the first.
     */
    public ShareCursor getWishCursor(String userId) {
        return newCursor(userId, PATH_WISHES);
    }

    /**
     * The kept cursor of the user's wishes, made at first use.
     */
    public synchronized ShareCursor getCachedWishCursor(String userId) {
        ShareCursor cursor = wishCursors.get(userId);
        if (cursor == null) {
            cursor = getWishCursor(userId);
            wishCursors.put(userId, cursor);
        }
        return cursor;
    }

    /**
     * A new cursor over the wishes of the users that the user follows.
     */
    public ShareCursor getOtherWishCursor(String userId) {
        return newCursor(userId, PATH_FOLLOWS_WISHES);
    }

    /**
     * Blocks: up to count shares from the cursor's offset, which then moves past them.
     */
    public List<ShareItem> loadShares(ShareCursor cursor, int count) throws ApiException {
        int offset = cursor.getOffset();
        JSONArray array = requestPage(cursor, offset, count, "shares");
        List<ShareItem> items = new ArrayList<ShareItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new ShareItem(item));
            }
        }
        if (!items.isEmpty()) {
            cursor.setOffset(offset + items.size());
        }
        cursor.setHasMore(items.size() >= count);
        return items;
    }

    /**
     * Blocks: up to count wishes (UserInfo2) from the cursor's start, which then moves past them.
     */
    public List getWishes(ShareCursor cursor, int count) throws ApiException {
        int start = cursor.getStart();
        JSONArray array = requestPage(cursor, start, count, "wishes");
        List<UserInfo2> wishes = new ArrayList<UserInfo2>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject wish = array.optJSONObject(i);
            if (wish != null) {
                wishes.add(new UserInfo2(wish));
            }
        }
        if (!wishes.isEmpty()) {
            cursor.setStart(start + wishes.size());
        }
        cursor.setHasMore(wishes.size() >= count);
        return wishes;
    }

    private synchronized ShareCursor newCursor(String userId, String pathFormat) {
        ShareCursor cursor = new ShareCursor(userId);
        cursorPaths.put(cursor, String.format(pathFormat, userId));
        return cursor;
    }

    /**
     * Asks for one page of the cursor's list and takes the summary and counts it answers; returns
     * the page's items under key (empty when none).
     */
    private JSONArray requestPage(ShareCursor cursor, int position, int count, String key) throws ApiException {
        String path;
        synchronized (this) {
            path = cursorPaths.get(cursor);
        }
        if (path == null) {
            path = String.format("wishes".equals(key) ? PATH_WISHES : PATH_SHARES, cursor.userId);
        }
        String positionName = "wishes".equals(key) ? "start" : "offset";
        BaseUrlStringRequest request = new BaseUrlStringRequest(0, path + "?" + positionName + "=" + position
                + "&count=" + count);
        JSONObject page;
        try {
            Response<String> response = RequestManager.executeSync(request);
            if (!response.isSuccess()) {
                throw new ApiException("page of " + path + " not loaded");
            }
            page = new JSONObject(response.result);
        } catch (VolleyError e) {
            throw new ApiException(e.errorCode, e.getMessage());
        } catch (JSONException e) {
            throw new ApiException(e.getMessage());
        }
        JSONObject summary = page.optJSONObject("summary");
        if (summary != null) {
            ShareItem.ShareSummary shareSummary = new ShareItem.ShareSummary(summary.toString());
            cursor.setSummary(shareSummary);
            if ("shares".equals(key)) {
                cursor.stats.totalCount = shareSummary.count;
                cursor.stats.takenCount = shareSummary.total;
            }
        }
        JSONArray items = page.optJSONArray(key);
        return items != null ? items : new JSONArray();
    }
}
