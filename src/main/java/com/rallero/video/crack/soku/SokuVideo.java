/*
 * One video search result read from JSON; parse turns an array of them into a filtered list. The
 * constructor reads every field with opt* calls, so a missing key gives "" or 0, and it turns the
 * seconds in "duration" into minute-and-second text.
 */
package com.rallero.video.crack.soku;

import android.text.TextUtils;

import com.rallero.video.crack.base.SiteTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SokuVideo {

    public String category;
    public String duration;
    public String id;
    public boolean isFirst;
    public String name;
    public String playlink;
    public long playtimes;
    public String released;
    public String tags;
    public String thumbnail;

    public SokuVideo() {
    }

    public SokuVideo(JSONObject json) {
        this.name = json.optString("name");
        this.id = json.optString("id");
        this.tags = json.optString("tags");
        this.category = json.optString("category");
        this.duration = parseDuration(json.optString("duration"));
        this.playtimes = json.optLong("playtimes");
        this.thumbnail = json.optString("thumbnail");
        this.released = json.optString("released");
        this.playlink = json.optString("playlink");
    }

    /**
     * Drops fractional seconds and never rolls minutes into hours: "125.7" gives 125 seconds and
     * "02:05", and "3725" gives "62:05". Empty or non-numeric input makes parseDouble throw, which
     * leaves "00:00".
     */
    private String parseDuration(String duration) {
        String result = "00:00";
        try {
            int d = (int) Double.parseDouble(duration);
            int minute = d / 60;
            int second = d - minute * 60;
            String min = minute < 10 ? ("0" + minute) : (minute + "");
            String sec = second < 10 ? ("0" + second) : (second + "");
            result = min + ":" + sec;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Keeps a video only if its element is a JSON object and its playlink is non-empty and, once
     * trimmed, is not mapped to "Unknown" by SiteTools.getSiteName. An element that is not an
     * object is logged and skipped.
     */
    public static List<SokuVideo> parse(JSONArray array) {
        List<SokuVideo> list = new ArrayList<SokuVideo>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObj = array.getJSONObject(i);
                SokuVideo video = new SokuVideo(jsonObj);
                if (video != null && !TextUtils.isEmpty(video.playlink)) {
                    if (!SiteTools.getSiteName(video.playlink.trim()).equals("Unknown")) {
                        list.add(video);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

}
