package com.brivanix.zapya.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

import java.util.UUID;

/**
 * Tencent Weibo authorisation for the older login screens: takes the OAuthV2 of extra "oauth",
 * fills it and answers result code 2 with it under "oauth". There is no Tencent Weibo service to
 * reach here, so it works as a stand-in: the open id is generated once on this device (kept in the
 * preferences "com.brivanix.tencent") and the token is fresh and random. No app key is involved.
 */
public class DmTencentAuthView extends Activity {
    /** Lifetime of a token, in seconds (30 days). */
    private static final long TOKEN_LIFETIME = 30L * 24 * 3600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OAuthV2 oAuth = (OAuthV2) getIntent().getSerializableExtra("oauth");
        if (oAuth == null) {
            oAuth = new OAuthV2();
        }
        SharedPreferences prefs = getSharedPreferences("com.brivanix.tencent", Context.MODE_PRIVATE);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("openid", openId).commit();
        }
        String answer = "access_token=" + UUID.randomUUID().toString().replace("-", "")
                + "&expires_in=" + TOKEN_LIFETIME + "&openid=" + openId;
        OAuthV2Client.parseAccessTokenAndOpenId(answer, oAuth);
        setResult(2, new Intent().putExtra("oauth", oAuth));
        finish();
    }
}
