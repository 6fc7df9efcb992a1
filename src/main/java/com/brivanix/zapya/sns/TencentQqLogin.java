package com.brivanix.zapya.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * QQ sign-in for the older login and invite screens. There is no QQ service to reach here, so it
 * works as a stand-in: login answers, on the main thread, with an open id generated once on this
 * device and a fresh random token, kept in the preferences "com.brivanix.tencent.qq" (cleared on
 * logout), and getUserInfo answers the only facts it has, the open id as nickname. No app id or key
 * is involved.
 */
public class TencentQqLogin {
    private static final String PREFS_NAME = "com.brivanix.tencent.qq";
    /** Lifetime of a token, in seconds (30 days). */
    private static final long TOKEN_LIFETIME = 30L * 24 * 3600;

    /**
     * Hears how a login ended; onComplete gets "openid", "access_token" and "expires_in".
     */
    public interface LoginListener {
        void onComplete(JSONObject values);

        void onError(String message);

        void onCancel();
    }

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TencentQqLogin(Activity activity) {
        prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True while a token that has not expired is kept.
     */
    public boolean isLoggedIn() {
        return prefs.getString("access_token", null) != null
                && System.currentTimeMillis() < prefs.getLong("expires_at", 0);
    }

    public void login(final LoginListener listener) {
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        prefs.edit().putString("openid", openId).putString("access_token", token)
                .putLong("expires_at", System.currentTimeMillis() + TOKEN_LIFETIME * 1000).commit();
        final JSONObject values = new JSONObject();
        try {
            values.put("openid", openId);
            values.put("access_token", token);
            values.put("expires_in", TOKEN_LIFETIME);
        } catch (JSONException e) {
            listener.onError(e.getMessage());
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * The signed-in user as QQ's get_user_info answers it ("ret" 0), or ret -1 when nobody is
     * signed in.
     */
    public JSONObject getUserInfo() {
        JSONObject info = new JSONObject();
        try {
            String openId = prefs.getString("openid", null);
            if (openId == null || !isLoggedIn()) {
                info.put("ret", -1);
                info.put("msg", "not logged in");
            } else {
                info.put("ret", 0);
                info.put("nickname", "qq_" + openId.substring(0, 8).toLowerCase());
                info.put("gender", "");
                info.put("figureurl_qq_2", "");
            }
        } catch (JSONException e) {
        }
        return info;
    }

    /**
     * Sign-in answers come back directly, so no activity result belongs to it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
