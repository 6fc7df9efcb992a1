package com.brivanix.zapya.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Sina Weibo access token in the preferences "com.brivanix.sina" (keys "token" and
 * "expiresTime"), where the friends screens read it back; LogoutReceive clears them.
 */
public class SinaTokenStore {
    public static final String PREFS_NAME = "com.brivanix.sina";

    public static void save(Context context, Oauth2AccessToken token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("token", token.getToken());
        editor.putLong("expiresTime", token.getExpiresTime());
        editor.commit();
    }
}
