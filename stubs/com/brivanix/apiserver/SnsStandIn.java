/*
 * Plain stand-in for the sign-in services' user APIs that SnsManager calls (QQ's graph.qq.com
 * /user/get_user_info, Sina Weibo's api.weibo.com /2/users/show.json and /2/friendships/friends.json),
 * served by LocalApiServer on the same port; the app reaches it through the setting
 * "brivanix.sns.url" (see ApiConfig.resolveSnsUrl). It is not those services: it knows only the uid
 * and token that the sign-in stand-in (stubs/com/umeng/socialize, com/weibo) issued and the app
 * passes on. A request with both gets a profile made from that uid; one without them gets the
 * service's error. It knows no pictures, genders or social graph: the friends list is empty.
 */
package com.brivanix.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class SnsStandIn implements HttpHandler {

    /** The paths this stand-in answers, as LocalApiServer registers them. */
    static final String[] PATHS = {"/user/get_user_info", "/2/users/show.json", "/2/friendships/friends.json"};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = ex.getRequestURI().getPath();
        byte[] out;
        try {
            out = answer(path, q).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject answer(String path, Map<String, String> q) throws JSONException {
        String token = q.get("access_token");
        if (path.equals(PATHS[0])) {
            String uid = q.get("openid");
            if (isEmpty(token) || isEmpty(uid)) {
                return new JSONObject().put("ret", -1).put("msg", "client request's parameters are invalid");
            }
            return new JSONObject().put("ret", 0).put("msg", "").put("nickname", "qq_" + uid);
        }
        String uid = q.get("uid");
        if (isEmpty(token) || isEmpty(uid)) {
            return new JSONObject().put("error", "invalid_access_token").put("error_code", 21332);
        }
        if (path.equals(PATHS[1])) {
            return new JSONObject().put("idstr", uid).put("screen_name", "weibo_" + uid);
        }
        return new JSONObject().put("users", new JSONArray()).put("next_cursor", 0).put("total_number", 0);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
