/*
 * Fetches, caches and updates user profiles, and lists a user's fans, cards and subscriptions over
 * the v7 users endpoints. Profiles go into profileCache, keyed by user id. Both loadProfile and
 * ProfileParser fill it, so later non-forced calls of either kind can skip the network.
 * Asynchronous calls enqueue a ParsedRequest with a parser from this package. loadProfile and
 * updateProfile use RequestManager.executeSync and block the calling thread.
 */
package com.brivanix.library.account;

import android.text.TextUtils;

import com.brivanix.library.common.util.MemoryCache;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.net.request.ResponseHeaders;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.FeedEntry;
import com.brivanix.library.object.UserInfo;
import com.brivanix.library.object.Video;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApi {
    private static ProfileApi instance;
    private static final String PROFILE_PATH_FORMAT = "/v7/users/%s/profile";
    private static final String PA_PATH_FORMAT = "/v7/users/%s/pa";
    private final String cardsPath;
    private final String fansPath;
    private final String subsSuffix;
    private final String usersPath;
    /**
     * ProfileParser also writes parsed profiles into this cache; keys are the raw user ids passed
     * in.
     */
    MemoryCache<String, DmProfile> profileCache;

    public static synchronized ProfileApi getInstance() {
        ProfileApi profileApi;
        synchronized (ProfileApi.class) {
            if (instance == null) {
                instance = new ProfileApi();
            }
            profileApi = instance;
        }
        return profileApi;
    }

    private ProfileApi() {
        this.fansPath = "/v7/users/%s/fans";
        this.cardsPath = "/v7/users/%S/cards";
        this.usersPath = "/v7/users/";
        this.subsSuffix = "/subs";
        this.profileCache = new MemoryCache<>(99);
    }

    private static String getProfilePath(String userId) {
        return String.format(PROFILE_PATH_FORMAT, new Object[]{userId});
    }

    private static String getPaPath(String userId) {
        return String.format(PA_PATH_FORMAT, new Object[]{userId});
    }

    /**
     * Always skips the cache and requests the profile path. The call chain runs fetchProfile, then
     * fetchProfileCached, then fetchProfileOrPa.
     */
    public void fetchProfile(String method, String userId, ParsedRequest.ResponseListener<DmProfile> listener) {
        fetchProfileCached(method, userId, listener, true);
    }

    public void fetchProfileCached(String method, String userId, ParsedRequest.ResponseListener<DmProfile> listener, boolean forceRefresh) {
        fetchProfileOrPa(method, userId, listener, forceRefresh, false);
    }

    /**
     * With forceRefresh false, a cached profile for userId goes straight to listener.onSuccess
     * with fromCache true and the chosen path, and nothing is enqueued. Otherwise, or on a cache
     * miss, the request is enqueued with method as the first argument.
     */
    public void fetchProfileOrPa(String method, String userId, ParsedRequest.ResponseListener<DmProfile> listener, boolean forceRefresh, boolean isPa) {
        String path = isPa ? getPaPath(userId) : getProfilePath(userId);
        // The cache is keyed only by userId, so profile and pa requests for the same user look up
        // the same entry.
        if (!forceRefresh) {
            if (this.profileCache == null) {
                return;
            }
            DmProfile profile = this.profileCache.get(userId);
            if (profile != null) {
                listener.onSuccess(profile, path, true);
                return;
            }
        }
        ParsedRequest<DmProfile> request = new ParsedRequest(0, path, new ProfileParser(this, userId), listener);
        request.setExpire(true);
        RequestManager.enqueue(method, request);
    }

    public DmProfile getProfile(String userId) throws VolleyError {
        return loadProfile(userId, false);
    }

    /**
     * Returns null without any request for the user id "default", and also for a non-success
     * response, an empty body or unparseable JSON. Only a successful, non-empty, parseable body is
     * cached and returned.
     */
    public DmProfile loadProfile(String userId, boolean forceRefresh) throws VolleyError {
        if (!"default".equals(userId)) {
            if (!forceRefresh) {
                DmProfile profile = this.profileCache.get(userId);
                if (profile != null) {
                    return profile;
                }
            }
            BaseUrlStringRequest request = new BaseUrlStringRequest(0, getProfilePath(userId));
            request.setExpire(true);
            Response<String> response = RequestManager.executeSync(request);
            if (response.isSuccess()) {
                try {
                    if (!TextUtils.isEmpty(response.result)) {
                        DmProfile result = new DmProfile(new JSONObject(response.result));
                        this.profileCache.put(userId, result);
                        return result;
                    }
                } catch (JSONException e) {
                }
            }
        }
        return null;
    }

    /**
     * Sends the profile JSON as the body with request method 2 and waits for the reply; returns
     * null when the response is not a success.
     */
    public ResponseHeaders.HeaderInfo updateProfile(String userId, JSONObject profile) throws VolleyError {
        BaseUrlStringRequest request = new BaseUrlStringRequest(2, getProfilePath(userId));
        request.setBody(profile.toString());
        Response<String> response = RequestManager.executeSync(request);
        ResponseHeaders.HeaderInfo info = null;
        if (response.isSuccess()) {
            // Starts empty so fileId can still be set when the body is null. fileId comes from
            // parseIdFromLocation applied to response.headers.
            info = new ResponseHeaders.HeaderInfo();
            if (response.result != null) {
                info = ResponseHeaders.parseHeaderInfo(response.result);
            }
            if (response.headers != null) {
                info.fileId = ResponseHeaders.parseIdFromLocation(response.headers);
            }
        }
        return info;
    }

    /**
     * Wraps the pa string and its version as {"pa": pa, "pver": version} and sends it through
     * updateProfile, so it targets the same profile path.
     */
    public ResponseHeaders.HeaderInfo updatePa(String userId, String pa, long version) throws VolleyError {
        JSONObject obj = new JSONObject();
        try {
            obj.put("pa", pa);
            obj.put("pver", version);
        } catch (JSONException e) {
        }
        return updateProfile(userId, obj);
    }

    public void getFans(String userId, int offset, int limit, ParsedRequest.ResponseListener<List<UserInfo>> listener) {
        FansParser responseParser = new FansParser(this);
        // For userId "u1", offset 0 and limit 20 the path is
        // "/v7/users/u1/fans?offset=0&limit=20&d=1".
        String path = String.format("/v7/users/%s/fans", new Object[]{userId});
        RequestManager.enqueue(null, new ParsedRequest(0, ((path + "?offset=" + offset + "&limit=" + limit) + "&d=1"), responseParser, listener));
    }

    public void getCards(String userId, int offset, int limit, ParsedRequest.ResponseListener<List<Video>> listener) {
        CardsParser responseParser = new CardsParser(this);
        // The %S conversion upper-cases the id, so "ab12" becomes "/v7/users/AB12/cards". zapyaId
        // is the signed-in user from AccountManager, not the userId whose cards are fetched.
        String path = String.format("/v7/users/%S/cards", new Object[]{userId});
        RequestManager.enqueue(null, new ParsedRequest(0, ((path + "?zapyaId=" + AccountManager.getUserId() + "&offset=" + offset + "&limit=" + limit) + ""), responseParser, listener));
    }

    public void getSubs(String userId, int offset, int limit, ParsedRequest.ResponseListener<List<FeedEntry>> listener) {
        SubsParser responseParser = new SubsParser(this);
        // Here zapyaId repeats the userId argument. For "u1", offset 0 and limit 10 the path is
        // "/v7/users/u1/subs?zapyaId=u1&offset=0&limit=10".
        RequestManager.enqueue(null, new ParsedRequest(0, ("/v7/users/" + userId + "/subs") + "?zapyaId=" + userId + "&offset=" + offset + "&limit=" + limit, responseParser, listener));
    }
}
