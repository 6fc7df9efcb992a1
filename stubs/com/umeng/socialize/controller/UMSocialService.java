/*
 * Stand-in for the Umeng social SDK service (QQ and Sina Weibo sign-in). Nothing is sent to
 * those services: doOauthVerify answers through UMAuthListener, on the main thread as the SDK
 * does, with a user id generated once on this device and kept per platform, and a fresh random
 * token. No app key or secret is involved.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.UUID;

public class UMSocialService {

    /** Lifetime of a stand-in token, in seconds (30 days). */
    private static final long TOKEN_LIFETIME = 30L * 24 * 3600;

    private final SocializeEntity entity = new SocializeEntity();
    private final SocializeConfig config = new SocializeConfig();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SocializeConfig getConfig() {
        return config;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform,
                              final SocializeListeners.UMAuthListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("umeng_social", Context.MODE_PRIVATE);
        String key = "uid_" + platform.name();
        String uid = prefs.getString(key, null);
        if (uid == null) {
            uid = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L));
            prefs.edit().putString(key, uid).commit();
        }
        final Bundle value = new Bundle();
        value.putString("uid", uid);
        value.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        value.putLong("expires_in", TOKEN_LIFETIME);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(value, platform);
            }
        });
    }

    /**
     * Forgets nothing but the token, which the stand-in does not keep: it only reports success.
     */
    public void deleteOauth(Context context, SHARE_MEDIA platform,
                            final SocializeListeners.SocializeClientListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(200, entity);
            }
        });
    }

    public static class SocializeConfig {

        /**
         * The stand-in starts no activity for a result, so it has no use for the handler, and no
         * request code belongs to one.
         */
        public void setSsoHandler(UMSsoHandler handler) {
        }

        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }
    }
}
