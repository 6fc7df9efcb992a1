package com.brivanix.a.video;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The page the video browser shows last: the URL a download is cracked from, and whether it is
 * a page of the m.joy.cn mobile site, which lays a redirect page under each video page.
 */
public class UrlState {
    private static final String MJOY_HOST = "m.joy.cn";

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The current page's URL, or null while no page has loaded.
     */
    public String resolveUrl() {
        return TextUtils.isEmpty(url) ? null : url;
    }

    public boolean isMJoyUrl() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(MJOY_HOST);
    }
}
