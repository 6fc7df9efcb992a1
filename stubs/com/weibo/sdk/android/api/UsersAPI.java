/*
 * Stand-in for the Sina Weibo SDK users API (app's customised synchronous "show"). Nothing is
 * sent to Weibo: with a valid token it answers the user object for the uid asked, holding the
 * id and a screen name made from it, the only facts the stand-in has.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    private final Oauth2AccessToken token;

    public UsersAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /**
     * Returns the user as JSON, or null after telling the listener why not.
     */
    public String syncshow(long uid, RequestListener listener) {
        if (token == null || !token.isSessionValid()) {
            listener.onError(new WeiboException("invalid access token"));
            return null;
        }
        try {
            JSONObject user = new JSONObject();
            user.put("id", uid);
            user.put("idstr", Long.toString(uid));
            user.put("screen_name", "weibo_" + uid);
            return user.toString();
        } catch (JSONException e) {
            listener.onError(new WeiboException(e.getMessage()));
            return null;
        }
    }
}
