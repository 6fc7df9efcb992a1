package com.brivanix.zapya.sns;

import android.content.Context;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.sns.UserProfile;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Tencent Weibo authorisation of the older login screens. An accepted authorisation is kept
 * as its answer text under "oauth" in the preferences "com.brivanix.tencent", from where the
 * friends screen restores it. There is no Tencent Weibo service to reach here, so getUserInfo
 * answers the only facts it has, the open id as name and nickname, and getFriends knows no
 * friends.
 */
public class TencentWeiboManager {
    private static OAuthV2 oAuth = new OAuthV2();

    public static synchronized OAuthV2 getOAuth() {
        return oAuth;
    }

    public static synchronized void setOAuth(OAuthV2 auth) {
        oAuth = auth != null ? auth : new OAuthV2();
        if (oAuth.getStatus() == 0) {
            GlobalState.getContext().getSharedPreferences("com.brivanix.tencent", Context.MODE_PRIVATE).edit()
                    .putString("oauth", oAuth.getMsg()).commit();
        }
    }

    /**
     * The signed-in user as the user/info call answers it ("data" with "name", "nick", "head" and
     * "sex"), or null without an authorisation.
     */
    public static synchronized JSONObject getUserInfo() {
        if (oAuth.getStatus() != 0 || oAuth.getOpenid() == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("name", oAuth.getOpenid());
            data.put("nick", "tx_" + oAuth.getOpenid());
            data.put("head", "");
            data.put("sex", 0);
            JSONObject info = new JSONObject();
            info.put("ret", 0);
            info.put("data", data);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The mutual friends of the user name, as ids and nicknames. Without the service no social
     * graph is known, so the list is empty.
     */
    public static synchronized List<UserProfile> getFriends(String name) {
        return new ArrayList<UserProfile>();
    }
}
