/*
 * Stand-in for the Tencent Weibo OAuth v2 SDK client: reads an authorisation answer
 * ("access_token=...&openid=...") into an OAuthV2. Contacts no service.
 */
package com.tencent.weibo.oauthv2;

import android.net.Uri;
import android.text.TextUtils;

public class OAuthV2Client {

    public static boolean parseAccessTokenAndOpenId(String responseData, OAuthV2 oAuth) {
        oAuth.msg = responseData;
        if (TextUtils.isEmpty(responseData)) {
            oAuth.status = OAuthV2.STATUS_FAILED;
            return false;
        }
        Uri answer = Uri.parse("?" + responseData);
        String token = answer.getQueryParameter("access_token");
        if (TextUtils.isEmpty(token)) {
            oAuth.status = OAuthV2.STATUS_FAILED;
            return false;
        }
        oAuth.accessToken = token;
        oAuth.openid = answer.getQueryParameter("openid");
        oAuth.status = OAuthV2.STATUS_OK;
        return true;
    }
}
