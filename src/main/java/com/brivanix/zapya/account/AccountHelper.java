package com.brivanix.zapya.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.account.BindingManager;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.sns.UserProfile;
import com.brivanix.zapya.sns.ShareUtils;
import com.brivanix.zapya.sns.SnsManager2;
import com.google.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts of the account screens: per login type the id the user signed in or bound with (0
 * Sina Weibo, 1 Tencent Weibo, 4 phone), kept in SnsManager2's store; the phone binding, the SMS
 * code, the contacts upload and the Weibo friends upload.
 */
public class AccountHelper {
    private static final String TAG = "AccountHelper";
    private static final String KEY_SHARE_PREFIX = "share_enabled_";

    private Context context;

    public AccountHelper(Context context) {
        this.context = context;
    }

    public static void saveAccount(Context context, String uid, int type) {
        SnsManager2.setSnsUid(context, uid, type);
    }

    public static String getUid(Context context, int type) {
        return SnsManager2.getSnsUid(context, type);
    }

    public static boolean isBound(Context context, int type) {
        return getUid(context, type) != null;
    }

    public static void removeBindAccount(Context context, int type) {
        SnsManager2.removeSnsUid(context, type);
    }

    /**
     * Marks the phone account as signed in with its SMS code but still without its own password.
     */
    public static void setLoggedIn(Context context, boolean loggedIn) {
        SnsManager2.setPasswordEnabled(context, loggedIn);
    }

    /**
     * Whether posts go to the social network of the given key too; on unless turned off.
     */
    public static boolean isShareEnabled(String key) {
        return PreferenceManager.getDefaultSharedPreferences(GlobalState.getContext())
                .getBoolean(KEY_SHARE_PREFIX + key, true);
    }

    public static void setShareEnabled(String key, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GlobalState.getContext()).edit();
        editor.putBoolean(KEY_SHARE_PREFIX + key, enabled);
        editor.commit();
    }

    public static JSONObject parseJson(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * Turns one page of Weibo friends ("users") into the bindings payload of the user meId; null
     * when the page has no users.
     */
    public static JSONObject buildSnsJson(JSONObject page, int type, String name, String meId, int action)
            throws JSONException {
        JSONArray users = page.optJSONArray("users");
        if (users == null || users.length() == 0) {
            return null;
        }
        List<UserProfile> friends = new ArrayList<UserProfile>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user != null) {
                friends.add(ShareUtils.parseSinaUser(user));
            }
        }
        return BindingManager.buildBindPayload(friends, type, name, meId, action);
    }

    /**
     * Reports the phone login by uploading the phone contacts of the user name.
     */
    public void reportLogin(String name, String phone, String key) {
        new SnsManager2(context).uploadPhoneContacts(name, phone, key);
    }

    /**
     * Asks the server to send an SMS code to the phone; a failure is only logged.
     */
    public void sendCode(String userId, String phone, String key) {
        try {
            AccountManager.getInstance().requestLoginCode(phone);
        } catch (VolleyError e) {
            DebugLog.errorWithException(TAG, "sendCode " + userId, e);
        }
    }

    /**
     * Binds the phone with its SMS code, then uploads the contacts; a failure is only logged, and
     * false is returned.
     */
    public boolean bindPhone(String name, String phone, String code) {
        try {
            if (AccountManager.getInstance().bindWithVerifyCode(phone, code) != null) {
                saveAccount(context, phone, 4);
                reportLogin(name, phone, "");
                return true;
            }
        } catch (VolleyError e) {
            DebugLog.errorWithException(TAG, "bindPhone", e);
        }
        return false;
    }
}
