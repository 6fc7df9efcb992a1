/*
 * Keeps the signed-in account and its cached profile in a multi-process SharedPreferences file,
 * reached through a lazily built singleton. Login, bind and verification calls build JSON bodies
 * and send them synchronously through RequestManager. On success, saveUserFromJson stores the
 * response cookies and the parsed account. saveLocalUser then persists that account, updates the
 * API user tag, recomputes the global ready flag and broadcasts ACTION_USER_CHANGED inside the
 * app's own package. Profile reads use the stored JSON and start a ProfileApi fetch when none is
 * stored, and logout wipes the whole preferences file.
 */
package com.brivanix.library.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brivanix.library.api.ApiConfig;
import com.brivanix.library.api.CookieHelper;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.AppVersionInfo;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.common.util.OperatorInfo;
import com.brivanix.library.account.JobScheduler.Job;
import com.brivanix.library.callback.ProfileChangeListener;
import com.brivanix.library.net.request.BaseUrlStringRequest;
import com.brivanix.library.net.request.RequestManager;
import com.brivanix.library.object.DmAccount;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.object.DmToggleState;
import com.google.volley.Response;
import com.google.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InlinedApi", "CommitPrefEdits"})
@SuppressWarnings("deprecation")
public class AccountManager {
    public static final String ACTION_USER_CHANGED = "com.brivanix.zapya.action.user.changed";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_DOMAIN = "domain";
    public static final String EXTRA_NICKNAME = "nickname";
    public static final String ACTION_SHARING_CHANGED = "com.brivanix.zapya.action.sharing.changed";
    public static final String VALUE_DEFAULT = "default";
    static final String TAG = AccountManager.class.getSimpleName();
    // Volatile so that the double-checked locking in getInstance never hands out a reference to a
    // half-built object.
    private static volatile AccountManager instance;
    private final String PREFS_NAME = "localUser";
    private final String KEY_USER = "user";
    private final String KEY_PROFILE = "profile";
    private final String KEY_PROFILE_FLAG = "profileFlag";

    private static final String PATH_USERS = "/v2/users";
    private static final String PATH_SESSIONS = "/v2/sessions";
    private static final String PATH_VERIFICATIONS = "/v2/verifications";

    private Context context;
    private DmAccount localUser;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    // Bound to this manager; it is registered with the preferences only when setListener is
    // called.
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefsChangeListener(this);


    ProfileChangeListener accountListener;

    // Restores the persisted account. A missing or unparsable user string leaves localUser null,
    // so the app starts out signed out.
    private AccountManager() {
        context = GlobalState.getContext();
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        String s = prefs.getString(KEY_USER, null);
        if (s != null) {
            try {
                JSONObject json = new JSONObject(s);
                localUser = new DmAccount(json);
            } catch (JSONException e) {
            }
        }
    }

    // Double-checked locking: the unsynchronized check keeps later calls cheap, and the second
    // check inside the lock stops two threads from both constructing the manager.
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }


    /**
     * A profile listener told only whether a user is signed in: a stored profile means signed in,
     * none (after logout) means signed out.
     */
    public static abstract class OnAccountChangeListener implements ProfileChangeListener {
        public abstract void onSignIn();

        public abstract void onSignOut();

        @Override
        public void onProfileChanged(DmProfile dmProfile) {
            if (dmProfile != null) {
                onSignIn();
            } else {
                onSignOut();
            }
        }
    }

    // Stores the listener and hooks prefsListener to this preferences file, so that preference
    // edits can reach the listener through PrefsChangeListener.
    public void setListener(ProfileChangeListener listener) {
        accountListener = listener;
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    // Synchronized because the shared editor field is reassigned here, in saveLocalUser and in
    // logout. For the default user only the flag is written, as false, and no profile JSON is
    // stored. For a real user the profile's toString output is stored, and getProfile must be able
    // to parse it back. A non-empty profile id then replaces the local username and goes through
    // saveLocalUser, which also fires a user-changed broadcast.
    public synchronized void saveProfile(DmProfile profile) {
        editor = prefs.edit();
        if (VALUE_DEFAULT.equalsIgnoreCase(getUserId())) {
            editor.putBoolean(KEY_PROFILE_FLAG, false);
        } else {
            editor.putBoolean(KEY_PROFILE_FLAG, true);
            editor.putString(KEY_PROFILE, profile.toString());
        }
        editor.commit();
        DmAccount account = AccountManager.getInstance().getLocalUser();
        if (account != null && !TextUtils.isEmpty(profile.getId())) {
            account.username = profile.getId();
            saveLocalUser(account);
        }
    }

    // Returns null in two cases. If nothing is stored, it starts an asynchronous cached fetch for
    // a real user and returns null for now. If the stored JSON does not parse, it also returns
    // null but starts no fetch.
    public DmProfile getProfile() {
        DmProfile result = null;
        String s = prefs.getString(KEY_PROFILE, null);
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject json = new JSONObject(s);
                result = new DmProfile(json);
            } catch (JSONException e) {
            }
        } else {
            if (!VALUE_DEFAULT.equalsIgnoreCase(getUserId())) {
                ProfileApi.getInstance().fetchProfileCached(null, getUserId(), new ProfileRefreshCallback(AccountManager.this), true);
            }
        }
        return result;
    }

    // For the default user it returns null without any network call. With refresh, it starts the
    // asynchronous fetch and then returns whatever is stored now, which can be stale or null; a
    // null result lets getProfile start another fetch.
    public DmProfile fetchProfile(boolean refresh) {
        DmProfile result = null;
        final String userId = getUserId();
        if (!VALUE_DEFAULT.equalsIgnoreCase(userId)) {
            if (refresh) {
                ProfileApi.getInstance().fetchProfileCached(null, userId, new ProfileSyncCallback(AccountManager.this), refresh);
            }
            result = getProfile();
        }
        return result;
    }

    // The returned state always carries the requested id as its label. It is enabled only when
    // ProfileApi returned a profile, and in that case the profile is also saved locally.
    public DmToggleState loadUserByUserId(final String userId) throws VolleyError {
        DmToggleState result = new DmToggleState();
        result.label = userId;
        DmProfile profile = ProfileApi.getInstance().loadProfile(userId, true);
        if (profile != null) {
            result.enabled = true;
            saveProfile(profile);
        }
        return result;
    }

    // Sends only the basic JSON form of the profile. It saves and returns the same object when the
    // server gave a non-null reply, and returns null otherwise.
    public DmProfile verifyProfile(DmProfile profile) throws VolleyError {
        String userId = getUserId();
        if (ProfileApi.getInstance().updateProfile(userId, profile.toBasicJson()) != null) {
            saveProfile(profile);
        } else {
            profile = null;
        }
        return profile;
    }

    // Returns null at once for the default user. A null profile means version 0 is sent to the
    // uploader, and the upload result is returned without being stored. With a profile, the result
    // goes to the server as the pa field, and the avatar is saved locally only if that update
    // succeeds. A JSON error turns the result into null.
    public String generateProfileKey(String nickname, DmProfile profile) throws VolleyError {
        String result = null;
        final String userId = AccountManager.getInstance().getUserId();
        if (VALUE_DEFAULT.equalsIgnoreCase(userId)) {
            return result;
        }
        long profileVersion = 0L;
        if (profile != null) {
            profileVersion = profile.getProfileVersion();
        }
        result = ImageUploader.getInstance().uploadClassImage(String.valueOf(profileVersion), nickname);
        if (profile != null && result != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("pa", result);
                if (ProfileApi.getInstance().updateProfile(userId, json) != null) {
                    profile.setAvatar(result);
                    saveProfile(profile);
                }
            } catch (JSONException e) {
                result = null;
            }
        }
        return result;
    }

    // Falls back to an empty string; the getProfile call may also start a background fetch.
    public static String getProfileName() {
        DmProfile profile = getInstance().getProfile();
        return profile != null ? profile.getDisplayName() : "";
    }

    // The intent is limited to this app's package. Id, password and domain extras are added only
    // for an account with a username, so the broadcast sent after logout carries none of them.
    private void notifyUserChanged() {
        Intent intent = new Intent(ACTION_USER_CHANGED);
        intent.setPackage(context.getPackageName());
        DmAccount account = getLocalUser();
        if (account != null) {
            if (account.username != null) {
                intent.putExtra(EXTRA_USER_ID, account.username);
                intent.putExtra(EXTRA_PASSWORD, account.password);
                intent.putExtra(EXTRA_DOMAIN, account.domain);
            }
        }
        context.sendBroadcast(intent);
        // The password is left out of this log line.
        DebugLog.debug(TAG,
                "notifyUserChanged " + intent.getAction() + " " + intent.getStringExtra(EXTRA_USER_ID) + " "
                        + intent.getStringExtra(EXTRA_DOMAIN));
    }

    // localUser is replaced even by null or by an account without a username, but only an account
    // with a username is persisted, tagged and broadcast. The commit happens before the broadcast,
    // so a receiver reading these preferences finds the new user.
    private synchronized void saveLocalUser(DmAccount dmAccount) {
        localUser = dmAccount;
        if (localUser != null && localUser.username != null) {
            editor = prefs.edit();
            editor.putString(KEY_USER, localUser.toString());
            editor.commit();
            ApiConfig.getInstance().setUserTag(localUser.usertag);
            checkUserState();
            notifyUserChanged();
        }
    }

    public DmAccount getLocalUser() {
        return localUser;
    }

    // Returns the sentinel value default when there is no account or no username; other methods
    // compare against it ignoring case.
    public static String getUserId() {
        DmAccount account = AccountManager.getInstance().getLocalUser();
        if (account != null) {
            if (account.username != null) {
                return account.username;
            }
        }
        return VALUE_DEFAULT;
    }

    // Cuts out the text between the fixed prefix and the last slash, so /v2/users/abc/profile
    // gives abc. The url must start with that prefix and have a slash after the id; /v2/users/abc
    // would make the end index 9, below the start of 10.
    public static String parseUserId(String url) {
        String s = "/v2/users/";
        return url.substring(s.length(), url.lastIndexOf("/"));
    }

    // An exact, case-sensitive comparison of the current id with the given string.
    public static boolean isCurrentUser(String url) {
        return getUserId().equals(url);
    }

    // True for any stored account, including the device-bound type 6 account that ensureUser
    // creates.
    public boolean isLoggedIn() {
        return getLocalUser() != null;
    }

    // Reads false when the flag was never written or was wiped by logout.
    public boolean hasCustomProfile() {
        return prefs.getBoolean(KEY_PROFILE_FLAG, false);
    }

    // Clears every key in the file, so the stored profile and the profile flag go too. The
    // broadcast is sent only if someone was signed in, but the user tag is reset every time.
    public synchronized void logout() {
        DmAccount oldUser = getLocalUser();
        // clear all user info
        editor = prefs.edit();
        editor.clear();
        editor.commit();
        localUser = null;
        if (oldUser != null) {
            notifyUserChanged();
        }
        ApiConfig.getInstance().setUserTag((String) null);
    }

    // Method 1 is POST in Volley's numbering. A JSONException only leaves fields out, and the
    // request is still sent. A successful reply is stored as account type 4; a failed reply, a
    // failed cookie save or a bad body gives null.
    public DmAccount login(String usr, String pwd) throws VolleyError {
        // POST /v2/sessions
        JSONObject json = new JSONObject();
        try {
            json.put("id", usr);
            json.put("zp", pwd);
            json.put("vc", NetworkUtil.getVersionCode());
            json.put("vn", NetworkUtil.getVersionName());
        } catch (JSONException e) {
        }
        BaseUrlStringRequest request = new BaseUrlStringRequest(1, PATH_SESSIONS);
        request.setSecure(true);
        request.setBody(json.toString());
        Response<String> response = RequestManager.executeSync(request);
        DmAccount result = null;
        if (response.isSuccess()) {
            result = saveUserFromJson(response.result, response.headers, 4);
        }
        return result;
    }

    // Binds without a verification code, using the account type the caller gives.
    public DmAccount bindByCode(String id, int type) throws VolleyError {
        return requestBind(id, type, null);
    }

    // Always binds as type 4, the only type for which requestBind sends the code.
    public DmAccount bindWithVerifyCode(String id, String verificationCode) throws VolleyError {
        return requestBind(id, 4, verificationCode);
    }

    // The vrc field is added only when the type is 4 and a code is given. Any JSONException
    // returns null before a request is made. A successful reply is stored with the account type
    // that was requested.
    private DmAccount requestBind(String id, int accountType, String verificationCode) throws VolleyError { // POST /v2/users
        DmAccount result = null;
        JSONObject json = new JSONObject();
        try {
            json.put("code", id);
            json.put("type", accountType);
            json.put("vc", AppVersionInfo.getVersionCode(context));
            json.put("vn", AppVersionInfo.getVersionName(context));
            json.put("ch", AppVersionInfo.getChannel(context));
            json.put("imei", NetworkUtil.getImei());
            json.put("mac", NetworkUtil.getMacAddress());
            json.put("pId", 11);
            json.put("dc", getOperatorName());
            json.put("tc", getRegionCode());
            if (verificationCode != null) {
                if (accountType == 4) {
                    json.put("vrc", verificationCode);
                }
            }
            DebugLog.debug(TAG, "privateBind()message=" + json.toString());
        } catch (JSONException e) {
            return result;
        }

        BaseUrlStringRequest request = new BaseUrlStringRequest(1, PATH_USERS);
        request.setSecure(true);
        request.setBody(json.toString());
        Response<String> response = RequestManager.executeSync(request);
        if (response.isSuccess()) {
            result = saveUserFromJson(response.result, response.headers, accountType);
        }
        return result;
    }

    // Method 2 is PUT in Volley's numbering. A successful response still counts as failed unless
    // its headers yield cookies that CookieHelper saves.
    private boolean putUser(String content, String userId) throws VolleyError {
        boolean result = false;
        BaseUrlStringRequest request = new BaseUrlStringRequest(2, PATH_USERS + "/" + userId);
        request.setSecure(true);
        request.setBody(content);
        Response<String> response = RequestManager.executeSync(request);
        if (response.isSuccess()) {
            result = isValidParams(response.headers);
        }
        return result;
    }

    public boolean updatePassword(String newPwd, String userId) throws VolleyError {
        boolean result = false;
        try {
            JSONObject json = new JSONObject();
            json.put("zp", newPwd);
            result = putUser(json.toString(), userId);
        } catch (JSONException e) {
        }
        return result;
    }

    // Nothing is sent here: a PUT job is queued on JobScheduler. So true means only that the job
    // was queued, not that the server accepted it.
    public boolean reportClientInfo() throws VolleyError {
        boolean result = false;
        // PUT /v2/users/{userid}
        DmAccount account = getLocalUser();
        if (account != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("vc", NetworkUtil.getVersionCode());
                json.put("vn", NetworkUtil.getVersionName());
                json.put("ch", AppVersionInfo.getChannel(context));
                Job job = new Job();
                job.url = PATH_USERS + "/" + account.username;
                job.body = json.toString();
                job.method = 2;
                JobScheduler.getInstance().submitJob(0, job);
                result = true;
            } catch (JSONException e) {
            }
        }
        return result;
    }

    // Success depends only on the HTTP result. For types 1 and 2, cookies from the headers are
    // saved, but whether that worked is ignored. Every public caller passes via type 4.
    private boolean requestVerification(String id, int viaType, int verifyType) throws VolleyError {
        boolean result = true;
        // POST /v2/verifications
        JSONObject json = new JSONObject();
        try {
            json.put("to", id);
            json.put("via", viaType);
            json.put("for", verifyType);
        } catch (JSONException e) {
        }
        BaseUrlStringRequest request = new BaseUrlStringRequest(1, PATH_VERIFICATIONS);
        request.setBody(json.toString());
        Response<String> response = RequestManager.executeSync(request);
        if (response.isSuccess()) {
            if (verifyType == 1 || verifyType == 2) {
                isValidParams(response.headers);
            }
        } else {
            result = false;
        }
        return result;
    }

    public boolean requestLoginCode(String id) throws VolleyError {
        return requestVerification(id, 4, 1);
    }

    public boolean requestRegisterCode(String id) throws VolleyError {
        return requestVerification(id, 4, 2);
    }

    public boolean requestResetCode(String id) throws VolleyError {
        return requestVerification(id, 4, 3);
    }

    // Binds the device id as a type 6 account only when no account exists and the network is up.
    // Offline with no account, it returns null.
    public DmAccount ensureUser() throws VolleyError {
        DmAccount account = getLocalUser();
        if (account == null) {
            if (NetworkUtil.isNetworkAvailable()) {
                account = bindByCode(NetworkUtil.getDeviceId(), 6);
            }
        }
        return account;
    }

    // The MCC is taken from the first three digits of the network operator, so 31026 gives 310. An
    // operator string that is empty, too short or not numeric throws, and the method falls back to
    // the lookup for -1.
    public String getOperatorName() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int operutor = -1;
        try {
            operutor = Integer.parseInt(tm.getNetworkOperator().substring(0, 3));
        } catch (Exception e) {
            e.printStackTrace();
            return OperatorInfo.getInstance().getByMcc(-1);
        }

        return OperatorInfo.getInstance().getByMcc(operutor);
    }

    /**
     * 取得当前的版本渠道中的国家信息标识
     */
    public String getRegionCode() {
        // The default when the version name has no region suffix. A version name of 2.1(US) has
        // the last four characters (US), which gives US. A name of four characters or fewer, or
        // one whose tail is not bracketed, keeps CN.
        String country = "CN";
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (versionName != null && versionName.length() > 4) {
            String region = versionName.substring(versionName.length() - 4, versionName.length());
            if (region.startsWith("(") && region.endsWith(")")) {
                country = region.substring(1, 3);
            }
        }
        return country;
    }

    // Parses nothing unless cookies from the headers are saved first. optString turns missing
    // fields into empty strings, so a reply without zapyaId still stores an account whose id is
    // empty, not the default. The dirty mark is set only when n equals 1.
    private DmAccount saveUserFromJson(String content, Map<String, String> headers, int type) {
        DmAccount result = null;
        if (CookieHelper.saveCookie(headers)) {
            try {
                JSONObject json = new JSONObject(content);
                DmAccount account = new DmAccount();
                account.password = json.optString("xp");
                account.username = json.optString("zapyaId");
                account.domain = json.optString("xd");
                account.usertag = json.optString("ut");
                if (json.has("n") && json.getInt("n") == 1) {
                    account.dirty = true;
                }
                account.type = type;
                DebugLog.debug(TAG, "local user changed:" + account.toString());
                saveLocalUser(account);
                result = account;
            } catch (JSONException e) {
            }
        }
        return result;
    }

    // Valid here means only that CookieHelper saved cookies from the headers.
    private boolean isValidParams(Map<String, String> headers) {
        return CookieHelper.saveCookie(headers);
    }

    // The global ready flag is true with no account or with the device-bound type 6 account, and
    // false for any other account type.
    public void checkUserState() {
        GlobalState.setReady(
                localUser == null || localUser.type == 6);
    }


}
