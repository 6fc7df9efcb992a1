package com.brivanix.library.user;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The sharing community at a glance, read from the trends JSON that TrendsApi fetches: how many
 * users, shares (in all and per day) and wishes there are, and the latest shares, wishes and
 * gains. Text that is not a trends object gives zero counts and no entries.
 */
public class TrendsInfo {

    public static final int TYPE_SHARE = 0;
    public static final int TYPE_WISH = 1;
    public static final int TYPE_GAIN = 2;

    /**
     * One share (with its item), wish (with the wish) or gain (with the giving user as
     * otherProfile) by the user of profile, timed in seconds.
     */
    public static class Entry {
        public int type;
        public DmProfileV2 profile;
        public DmProfileV2 otherProfile;
        public ShareItem shareItem;
        public UserInfo2 wish;
        public int startTime;
        public int endTime;

        Entry(JSONObject json) {
            type = json.optInt("type");
            JSONObject user = json.optJSONObject("user");
            profile = user != null ? new DmProfileV2(user) : null;
            JSONObject other = json.optJSONObject("other");
            otherProfile = other != null ? new DmProfileV2(other) : null;
            JSONObject share = json.optJSONObject("share");
            shareItem = share != null ? new ShareItem(share) : null;
            JSONObject wishJson = json.optJSONObject("wish");
            wish = wishJson != null ? new UserInfo2(wishJson) : null;
            startTime = json.optInt("start");
            endTime = json.optInt("end");
        }
    }

    public int totalUsers;
    public int totalSharing;
    public int sharesPerDay;
    public int totalWish;
    public List<Entry> entries = new ArrayList<Entry>();

    public TrendsInfo(String json) {
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (Exception e) {
            return;
        }
        totalUsers = root.optInt("users");
        totalSharing = root.optInt("shares");
        sharesPerDay = root.optInt("sharesPerDay");
        totalWish = root.optInt("wishes");
        JSONArray list = root.optJSONArray("entries");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                if (entry != null && entry.optJSONObject("user") != null) {
                    entries.add(new Entry(entry));
                }
            }
        }
    }
}
