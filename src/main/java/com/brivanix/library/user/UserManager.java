package com.brivanix.library.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.BindingManager;
import com.brivanix.library.account.ImageUploader;
import com.brivanix.library.account.ProfileApi;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.DmAccount;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.user.DmUserHandle.ConnectionRole;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user of the older screens: its account (DmUser), its profile (DmProfileV2), its
 * avatar, its wishes and shares, and its handle in a nearby connection. Logins and binds go through
 * AccountManager, which keeps the session; the profile and avatar through ProfileApi and
 * ImageUploader. Server failures come out as ApiException.
 */
public class UserManager {
    private static final String PREFS_NAME = "user_manager";
    private static final String KEY_USER = "user";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_AVATAR = "avatar";
    private static final String PATH_WISHES = "/v2/users/%s/wishes";
    /** Who took the user's shares: [{"user": id, "count": times}, ...]. */
    private static final String PATH_TRADES = "/v2/users/%s/trades";
    private static final String KEY_TRADES = "trades";

    private static UserManager instance;
    private static Context appContext;

    private final SharedPreferences prefs;
    private DmUserHandle localUser;

    /**
     * What the server holds for a user just logged in: whether it has a profile, and whether the
     * user existed before (an old user, whose profile is then complete).
     */
    public static class UserProfileState {
        public boolean hasProfile;
        public boolean isExistingUser;
        public boolean isOldUser;
        public boolean profileComplete;
    }

    private UserManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sets the context the state is kept with; without it GlobalState's is used.
     */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager(appContext != null ? appContext : GlobalState.getContext());
        }
        return instance;
    }

    /**
     * "default" while nobody is logged in.
     */
    public static String getUserId() {
        return AccountManager.getUserId();
    }

    public static boolean isCurrentUser(String userId) {
        return userId != null && userId.equals(getUserId());
    }

    private static ApiException toApiException(VolleyError error) {
        return new ApiException(error.errorCode, error.getMessage());
    }

    public static void setPassword(String password, String userId) throws ApiException {
        try {
            if (!AccountManager.getInstance().updatePassword(password, userId)) {
                throw new ApiException("password not changed");
            }
        } catch (VolleyError e) {
            throw toApiException(e);
        }
    }

    /**
     * Asks the server to send the registration code by SMS.
     */
    public static void sendVerificationCode(String phone) throws ApiException {
        try {
            if (!AccountManager.getInstance().requestRegisterCode(phone)) {
                throw new ApiException("code not sent");
            }
        } catch (VolleyError e) {
            throw toApiException(e);
        }
    }

    /**
     * Asks the server to send the login code by SMS; true when it was sent.
     */
    public static Boolean sendVerifyCode(String phone) throws VolleyError {
        return AccountManager.getInstance().requestLoginCode(phone);
    }

    public void requestVerifyCode(String phone) throws ApiException {
        try {
            if (!AccountManager.getInstance().requestLoginCode(phone)) {
                throw new ApiException("code not sent");
            }
        } catch (VolleyError e) {
            throw toApiException(e);
        }
    }

    /**
     * Phone login with the SMS code the server sent.
     */
    public DmUser loginBySms(String phone, String code) throws ApiException {
        try {
            return DmUser.fromAccount(AccountManager.getInstance().bindWithVerifyCode(phone, code), phone);
        } catch (VolleyError e) {
            throw toApiException(e);
        }
    }

    /**
     * Binds an id of a social network (or another login type) to a user.
     */
    public DmUser bindSnsAccount(String snsId, int type) throws ApiException {
        try {
            return DmUser.fromAccount(AccountManager.getInstance().bindByCode(snsId, type), snsId);
        } catch (VolleyError e) {
            throw toApiException(e);
        }
    }

    /**
     * Removes the bindings of the given login type from the current user, in the background.
     */
    public void unbind(int type) {
        RequestManager.enqueue(null, new BaseUrlStringRequest(3, BindingManager.BINDINGS_PATH + "?t=" + type
                + "&i=" + getUserId()));
    }

    public synchronized void setCurrentUser(DmUser user) {
        prefs.edit().putString(KEY_USER, user.toString()).commit();
        localUser = null;
    }

    /**
     * The user set last, or else the one AccountManager keeps; null while nobody is logged in.
     */
    public synchronized DmUser getCurrentUser() {
        DmAccount account = AccountManager.getInstance().getLocalUser();
        if (account == null) {
            return null;
        }
        DmUser user = null;
        String s = prefs.getString(KEY_USER, null);
        if (s != null) {
            try {
                user = new DmUser(new JSONObject(s));
            } catch (JSONException e) {
            }
        }
        if (user == null || !TextUtils.equals(user.userId, account.username)) {
            user = new DmUser(account.username, null);
            user.userType = account.type;
        }
        user.setToken(account.password);
        return user;
    }

    /**
     * Loads the user's profile from the server and keeps it as this user's profile.
     */
    public UserProfileState getProfileState(String userId) throws ApiException {
        UserProfileState state = new UserProfileState();
        try {
            DmProfile profile = ProfileApi.getInstance().loadProfile(userId, true);
            if (profile != null && !TextUtils.isEmpty(profile.getDisplayName())) {
                prefs.edit().putString(KEY_PROFILE, profile.toString()).commit();
                state.hasProfile = true;
            }
        } catch (VolleyError e) {
            throw toApiException(e);
        }
        state.isExistingUser = state.hasProfile;
        state.isOldUser = state.hasProfile;
        state.profileComplete = state.hasProfile;
        return state;
    }

    /**
     * The stored profile, or an empty one to fill in.
     */
    public synchronized DmProfileV2 getProfile() {
        JSONObject json = null;
        String s = prefs.getString(KEY_PROFILE, null);
        if (s != null) {
            try {
                json = new JSONObject(s);
            } catch (JSONException e) {
            }
        }
        return new DmProfileV2(json != null ? json : new JSONObject());
    }

    /**
     * Sends the profile to the server and keeps it; without a signed-in user (offline mode) it is
     * only kept.
     */
    public void updateProfile(DmProfileV2 profile) throws ApiException {
        try {
            JSONObject json = new JSONObject(String.valueOf(profile.toJson()));
            if (AccountManager.getInstance().getLocalUser() != null
                    && ProfileApi.getInstance().updateProfile(getUserId(), json) == null) {
                throw new ApiException("profile not saved");
            }
            synchronized (this) {
                prefs.edit().putString(KEY_PROFILE, json.toString()).commit();
            }
        } catch (JSONException e) {
            throw new ApiException(e.getMessage());
        } catch (VolleyError e) {
            throw toApiException(e);
        }
    }

    /**
     * Uploads the image file as the avatar and sets it on the profile; the file is kept as the
     * local avatar.
     */
    public String uploadAvatar(String path) throws ApiException, UserException {
        if (AccountManager.getInstance().getLocalUser() == null) {
            throw new UserException("not logged in");
        }
        if (path == null || BitmapFactory.decodeFile(path) == null) {
            throw new UserException("not an image: " + path);
        }
        try {
            String key = ImageUploader.getInstance().uploadImage(path);
            if (key == null) {
                throw new ApiException("avatar not uploaded");
            }
            JSONObject json = new JSONObject();
            json.put("pa", key);
            if (ProfileApi.getInstance().updateProfile(getUserId(), json) == null) {
                throw new ApiException("avatar not set");
            }
            synchronized (this) {
                prefs.edit().putString(KEY_AVATAR, path).commit();
            }
            return key;
        } catch (JSONException e) {
            throw new ApiException(e.getMessage());
        } catch (VolleyError e) {
            throw toApiException(e);
        }
    }

    /**
     * The local file of the user's avatar, which also serves as its cache key; null without one.
     */
    public String getAvatarUrl() {
        return prefs.getString(KEY_AVATAR, null);
    }

    public Bitmap getAvatar() {
        String path = getAvatarUrl();
        return path != null ? BitmapFactory.decodeFile(path) : null;
    }

    public ShareCursor getMyShareCursor() {
        return ProfileManager.getInstance().getShareCursor(getUserId());
    }

    public ShareCursor getFriendShareCursor() {
        return ProfileManager.getInstance().createOtherShareCursor(getUserId());
    }

    public ShareCursor newMyWishCursor() {
        return ProfileManager.getInstance().getWishCursor(getUserId());
    }

    public ShareCursor newOtherWishCursor() {
        return ProfileManager.getInstance().getOtherWishCursor(getUserId());
    }

    public List<ShareItem> loadShares(ShareCursor cursor, int count) throws ApiException {
        return ProfileManager.getInstance().loadShares(cursor, count);
    }

    public List getWishes(ShareCursor cursor, int count) throws ApiException {
        return ProfileManager.getInstance().getWishes(cursor, count);
    }

    /**
     * The users who took the user's shares, as last fetched; empty before the first fetch.
     */
    public List<TradeRecord> getCachedTradeList() {
        return parseTrades(prefs.getString(KEY_TRADES, "[]"));
    }

    /**
     * Blocks: asks the server who took the user's shares, and keeps the answer.
     */
    public List<TradeRecord> fetchTradeList() throws ApiException {
        try {
            Response<String> response = RequestManager.executeSync(
                    new BaseUrlStringRequest(0, String.format(PATH_TRADES, getUserId())));
            if (!response.isSuccess()) {
                throw new ApiException("trades not loaded");
            }
            List<TradeRecord> trades = parseTrades(response.result);
            prefs.edit().putString(KEY_TRADES, response.result).commit();
            return trades;
        } catch (VolleyError e) {
            throw toApiException(e);
        }
    }

    private static List<TradeRecord> parseTrades(String json) {
        List<TradeRecord> trades = new ArrayList<TradeRecord>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject trade = array.getJSONObject(i);
                trades.add(new TradeRecord(trade.optString("user"), trade.optInt("count")));
            }
        } catch (JSONException e) {
        }
        return trades;
    }

    /**
     * Sends the changed wish; answers the user's new wish counts.
     */
    public UserInfo2.WishSummary modifyWish(UserInfo2 wish) throws ApiException, UserException {
        if (TextUtils.isEmpty(wish.getId())) {
            throw new UserException("wish without id");
        }
        BaseUrlStringRequest request = new BaseUrlStringRequest(2,
                String.format(PATH_WISHES, getUserId()) + "/" + wish.getId());
        request.setBody(wish.toJson().toString());
        return sendWishRequest(request);
    }

    public UserInfo2.WishSummary deleteWish(String wishId) throws UserException, ApiException {
        if (TextUtils.isEmpty(wishId)) {
            throw new UserException("wish without id");
        }
        return sendWishRequest(new BaseUrlStringRequest(3, String.format(PATH_WISHES, getUserId()) + "/" + wishId));
    }

    private UserInfo2.WishSummary sendWishRequest(BaseUrlStringRequest request) throws ApiException, UserException {
        if (AccountManager.getInstance().getLocalUser() == null) {
            throw new UserException("not logged in");
        }
        try {
            Response<String> response = RequestManager.executeSync(request);
            if (!response.isSuccess()) {
                throw new ApiException("wish request failed");
            }
            return new UserInfo2.WishSummary(response.result);
        } catch (VolleyError e) {
            throw toApiException(e);
        }
    }

    /**
     * This device's user in a nearby connection, made from the profile at first use.
     */
    public synchronized DmUserHandle getLocalUser() {
        if (localUser == null) {
            DmUserProfile profile = new DmUserProfile(getProfile());
            profile.setIdentity(getCurrentUser());
            localUser = new DmUserHandle(profile);
            localUser.setOrigin(DmUserHandle.Origin.ME);
        }
        return localUser;
    }

    public ConnectionRole getRole() {
        return getLocalUser().getRole();
    }

    public void setRole(ConnectionRole role) {
        getLocalUser().setRole(role);
    }

    /**
     * Drops the connection handle; the next use makes a new one with no role.
     */
    public synchronized void clear() {
        localUser = null;
    }

    /**
     * The name of the Wi-Fi hotspot this device runs, in quotes as saved networks have it when
     * quoted is set; null when there is none.
     */
    public String getCurrentSsid(Context context, boolean quoted) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            Method getConfig = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            WifiConfiguration config = (WifiConfiguration) getConfig.invoke(wifiManager);
            if (config == null || config.SSID == null) {
                return null;
            }
            return quoted ? "\"" + config.SSID + "\"" : config.SSID;
        } catch (Exception e) {
            return null;
        }
    }

    public void logout() {
        AccountManager.getInstance().logout();
        synchronized (this) {
            prefs.edit().clear().commit();
            localUser = null;
        }
    }
}
