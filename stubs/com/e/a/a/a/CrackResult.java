/*
 * Stand-in for the video-URL resolver's result (com.e.a.a.a): the page that was resolved, its
 * title and thumbnail, and one entry per video link found, each a DefinitionKeyInfo JSON string
 * whose keyInfo is the link itself (see CrackManager).
 */
package com.e.a.a.a;

import android.text.TextUtils;

import com.rallero.video.crack.base.CrackInfo;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrackResult {

    private static final Pattern LINES = Pattern.compile("(\\d{3,4})[pP]?");

    private final String crackerName;
    private final CrackInfo crackInfo;
    private final String videoTitle;
    private final String thumbUrl;
    private final List<String> videoList;

    CrackResult(String crackerName, CrackInfo crackInfo, String videoTitle, String thumbUrl, List<String> videoList) {
        this.crackerName = crackerName;
        this.crackInfo = crackInfo;
        this.videoTitle = videoTitle;
        this.thumbUrl = thumbUrl;
        this.videoList = videoList;
    }

    /**
     * Rates a definition name: 2 for high definition (720 lines and up, "HD" or the Chinese
     * high-definition names), 1 for any other named definition, 0 for none.
     */
    public static int parseDefinition(String definition) {
        if (TextUtils.isEmpty(definition)) {
            return 0;
        }
        String name = definition.toUpperCase(Locale.ENGLISH);
        Matcher lines = LINES.matcher(name);
        if (lines.find() && Integer.parseInt(lines.group(1)) >= 720) {
            return 2;
        }
        if (name.contains("HD") || name.contains("\u9ad8\u6e05") || name.contains("\u8d85\u6e05")) {
            return 2;
        }
        return 1;
    }

    public CrackInfo getCrackInfo() {
        return crackInfo;
    }

    public String getCrackerName() {
        return crackerName;
    }

    public String getUrl() {
        return crackInfo.url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public List<String> getVideoList() {
        return videoList;
    }
}
