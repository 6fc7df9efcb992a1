package com.brivanix.zapya.message.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a type 100 CustomMessage: "ty" category (0 a page or text), "tl" title, "sub"
 * display type (1 shows the content as a web page), "cnt" content, which is the page url of a web
 * body, "a" action, "th" thumbnail url and "top" whether it is pinned as active.
 */
public class CustomMessageBody {
    public int category;
    public int displayType;
    public String title;
    public String content;
    public String url;
    public String action;
    public String thumbUrl;
    public boolean active;

    public CustomMessageBody(String json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject(json);
            category = body.optInt("ty");
            displayType = body.optInt("sub");
            title = body.optString("tl", null);
            content = body.optString("cnt", null);
            url = content;
            action = body.optString("a", null);
            thumbUrl = body.optString("th", null);
            active = body.optBoolean("top");
        } catch (JSONException e) {
            content = json;
        }
    }

    /**
     * The action is a web address, opened by a viewer, or a class name of this app followed by
     * "?key=value&..." extras.
     */
    public Intent toIntent(Context context) {
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        if (action.startsWith("http://") || action.startsWith("https://")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(action));
        }
        int query = action.indexOf('?');
        String className = query < 0 ? action : action.substring(0, query);
        Intent intent = new Intent();
        intent.setClassName(context, className);
        if (query >= 0) {
            Uri uri = Uri.parse("extras:/?" + action.substring(query + 1));
            for (String key : uri.getQueryParameterNames()) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
        }
        return intent;
    }
}
