package com.brivanix.zapya.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.brivanix.library.account.BindingManager;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.sns.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, per login type, the uid the user signed in with (type 4 is the phone number) and whether
 * the phone account still has to set its password; uploads the phone contacts as bindings. Each
 * type has its own preferences file, which LogoutReceive clears on logout.
 */
public class SnsManager2 {
    private static final String TAG = "SnsManager2";
    private static final String KEY_UID = "uid";
    private static final String KEY_PASSWORD_ENABLED = "password_enabled";

    /** Login type of a phone number, also the bindings type of phone contacts. */
    private static final int TYPE_PHONE = 4;
    /** Action code sent with an upload ("a" of the bindings payload). */
    private static final int ACTION_UPLOAD = 1;

    private Context context;

    public SnsManager2(Context context) {
        this.context = context;
    }

    /**
     * Sina Weibo is type 2 (0 in the older screens), Tencent Weibo 3 (1), the phone 4, QQ 7.
     */
    static SharedPreferences getPrefs(Context context, int type) {
        String name;
        switch (type) {
            case 0:
            case 2:
                name = "com.brivanix.sina";
                break;
            case 1:
            case 3:
                name = "com.brivanix.tencent";
                break;
            case 4:
                name = "com.brivanix.phone";
                break;
            case 7:
                name = "com.brivanix.tencent.qq";
                break;
            default:
                name = "com.brivanix.sns." + type;
                break;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setSnsUid(Context context, String uid, int type) {
        getPrefs(context, type).edit().putString(KEY_UID, uid).commit();
    }

    /**
     * Returns null when no uid of that type was saved.
     */
    public static String getSnsUid(Context context, int type) {
        return getPrefs(context, type).getString(KEY_UID, null);
    }

    public static void removeSnsUid(Context context, int type) {
        getPrefs(context, type).edit().remove(KEY_UID).commit();
    }

    public static void setPasswordEnabled(Context context, boolean enabled) {
        getPrefs(context, TYPE_PHONE).edit().putBoolean(KEY_PASSWORD_ENABLED, enabled).commit();
    }

    public static boolean isPasswordEnabled(Context context) {
        return getPrefs(context, TYPE_PHONE).getBoolean(KEY_PASSWORD_ENABLED, false);
    }

    /**
     * The phone contacts matching key, each as its number (digits and a leading plus only, so "138
     * 0013-8000" becomes "13800138000") and its name.
     */
    static List<UserProfile> readContacts(String key) {
        List<UserProfile> contacts = new ArrayList<UserProfile>();
        Cursor cursor = NetworkUtil.queryContacts(key);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String number = cursor.getString(1);
                    if (!TextUtils.isEmpty(number)) {
                        contacts.add(new UserProfile(number.replaceAll("[^0-9+]", ""), cursor.getString(0)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Blocks: reads the phone contacts matching key and posts them as bindings of phoneNumber, the
     * group named userName. Failures are only logged.
     */
    public void uploadPhoneContacts(String userName, String phoneNumber, String key) {
        List<UserProfile> contacts = readContacts(key);
        if (contacts.isEmpty()) {
            return;
        }
        try {
            BindingManager.getInstance().addBinding(
                    BindingManager.buildBindPayload(contacts, TYPE_PHONE, userName, phoneNumber, ACTION_UPLOAD));
        } catch (Exception e) {
            DebugLog.errorWithException(TAG, "uploadPhoneContacts", e);
        }
    }
}
