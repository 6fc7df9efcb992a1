/*
 * Stand-in for the Sina Weibo SDK friendships API (app's customised synchronous calls). Nothing
 * is sent to Weibo and the stand-in knows no social graph: a valid token gets an empty list of
 * mutual friends, and following someone is not kept.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendshipsAPI {

    private final Oauth2AccessToken token;

    public FriendshipsAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /**
     * One page of the user's mutual friends as JSON, or null after telling the listener why not.
     */
    public String Syncbilateral(long uid, int count, int page, RequestListener listener) {
        if (!checkToken(listener)) {
            return null;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("users", new JSONArray());
            result.put("total_number", 0);
            return result.toString();
        } catch (JSONException e) {
            listener.onError(new WeiboException(e.getMessage()));
            return null;
        }
    }

    public String createSync(long uid, String screenName, RequestListener listener) {
        checkToken(listener);
        return null;
    }

    public String createSync(String screenName, RequestListener listener) {
        checkToken(listener);
        return null;
    }

    private boolean checkToken(RequestListener listener) {
        if (token == null || !token.isSessionValid()) {
            listener.onError(new WeiboException("invalid access token"));
            return false;
        }
        return true;
    }
}
