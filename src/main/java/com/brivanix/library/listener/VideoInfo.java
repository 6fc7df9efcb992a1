/*
 * Carries a parsed video result and converts it to and from a JSON string. The String constructor
 * reads the keys name, clips, cc, ccbs, ccf, ccs, cbs, info and cr, and toString writes back all
 * of these except cr. vid, title and url never enter or leave the JSON, and clips travel as one
 * string joined with '|'.
 */
package com.brivanix.library.listener;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo {

    public String vid;
    public String title;
    public String url;
    public String site;
    public String[] clips;
    public int clipCount;
    public long clipBytes;
    public String clipFormat;
    public long clipSeconds;
    public long totalBytes;
    public String info;

    public JSONObject cr;
    
    public VideoInfo(String json) {
        // Only malformed JSON throws here, and the exception is swallowed, so every field keeps
        // its default and site stays null.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "clips" key gives optString's empty string, which splits into one empty
            // clip rather than null.
            clips = splitClips(jsonObject.optString("clips"));
            clipCount = jsonObject.optInt("cc");
            clipBytes = jsonObject.optLong("ccbs");
            clipFormat = jsonObject.optString("ccf");
            clipSeconds = jsonObject.optLong("ccs");
            totalBytes = jsonObject.optLong("cbs");
            info = jsonObject.optString("info");
            site = jsonObject.optString("name");
            cr = jsonObject.optJSONObject("cr");
        } catch (JSONException e) {
        }
    }

    public VideoInfo() {
        site = "flvcd";
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", site);
            jsonObject.put("clips", joinClips());
            jsonObject.put("cc", clipCount);
            jsonObject.put("ccbs", clipBytes);
            jsonObject.put("info", info);
            jsonObject.put("ccf", clipFormat);
            jsonObject.put("ccs", clipSeconds);
            jsonObject.put("cbs", totalBytes);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    private String joinClips() {
        // For example, {"a","b"} becomes "a|b", and a null or empty array gives null. A clip that
        // contains '|' comes back as two clips after splitClips.
        if (clips != null && clips.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (String clip : clips) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(clip);
            }
            return sb.toString();
        }
        return null;
    }

    private String[] splitClips(String clips) {
        if (clips != null) {
            // split drops trailing empty parts, so "a|b|" reads back as two clips.
            return clips.split("\\|");
        }
        return null;
    }

}
