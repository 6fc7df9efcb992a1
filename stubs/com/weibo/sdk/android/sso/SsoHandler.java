/*
 * Stand-in for the Sina Weibo SDK single sign-on. Nothing is sent to Weibo: authorize answers
 * through WeiboAuthListener.onComplete, on the main thread, with the values the SDK gives
 * ("uid", "access_token", "expires_in" in seconds, as strings). The uid is a number generated
 * once on this device and kept; the token is random for each sign-in. No app key or secret is
 * involved.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

    /** Lifetime of a stand-in token, in seconds (30 days). */
    private static final long TOKEN_LIFETIME = 30L * 24 * 3600;

    private final Activity activity;

    public SsoHandler(Activity activity, Weibo weibo) {
        this.activity = activity;
    }

    public void authorize(final WeiboAuthListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("weibo_sdk", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L));
            prefs.edit().putString("uid", uid).commit();
        }
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", Long.toString(TOKEN_LIFETIME));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * The stand-in starts no activity for a result, so there is nothing to finish here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
