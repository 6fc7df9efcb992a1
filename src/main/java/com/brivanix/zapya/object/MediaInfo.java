package com.brivanix.zapya.object;

import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A video site of the site list: its id, name (text, or a string resource for a built-in
 * site), icon (a drawable resource, or a URL), start page and whether it is offered.
 */
public class MediaInfo {
    public int id;
    public String name;
    public int nameResId;
    public int iconResId;
    public String iconUrl;
    public String url;
    public boolean enabled;

    /**
     * An entry of the online site configuration: {"id", "name", "icon", "url", "enabled"}; a
     * missing "enabled" means enabled.
     */
    public MediaInfo(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name", null);
        iconUrl = json.optString("icon", null);
        url = json.optString("url", null);
        enabled = json.optBoolean("enabled", true);
    }

    public String getName(Resources resources) {
        if (!TextUtils.isEmpty(name) || nameResId == 0) {
            return name;
        }
        return resources.getString(nameResId);
    }
}
